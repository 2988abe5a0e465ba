package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SalesOrderSearchDetails
{
	private Object parent = null;
	private JFrame dialog = null;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	private SalesOrderSearch salesOrderSearchDetails = null; 
	
	/**
	 * The search panel is built while the dialog field is still null, because createDialog runs
	 * afterwards, so the panel receives a null frame reference.
	 */
	public SalesOrderSearchDetails(Object parent)
	{
		// Record the parent
		this.parent = parent;
		// Create the sales order search panel
		this.salesOrderSearchDetails = new SalesOrderSearch(this, this.dialog);
		// Add a key listener to the sales order search page
		this.salesOrderSearchDetails.addKeyListener(
			new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					// Enter typed anywhere in the search panel acts like pressing Ok; consuming
					// the event stops the key from also reaching the focused field.
					if (ke.getKeyChar() == '\n')
					{
						ke.consume();
						SalesOrderSearchDetails.this.okayAction();
					}
				}
			}
		);
		// Initialise the page
		init();
		// Create the dialog window
		createDialog();
		// Clear the page
		salesOrderSearchDetails.clear();
	}
	
	/** Open the dialog */
	public void show()
	{
		// Load the dropdowns for this page
		salesOrderSearchDetails.loadDropdowns();
		// Make the dialog visible
		this.dialog.setVisible(true);
	}
	
	/** Create the dialog window */
	private void createDialog()
	{
		// Create the dialog
		this.dialog = new JFrame("Find Sales Order(s)");
		// Set the icon image
		dialog.setIconImage(Images.iconImage);
		// Add window listener
		this.dialog.addWindowListener(
			new WindowAdapter()
			{
				// Focus moves to the search panel once the window opens so the Enter key listener
				// receives typed keys.
				public void windowOpened(WindowEvent e)
				{
					// Move focus to the search page
					salesOrderSearchDetails.requestFocus();
				}
				
				// Closing the window takes the frame's default close operation; no cleanup is done
				// here.
				public void windowClosing(WindowEvent e)
				{
				}
				
				public void windowClosed(WindowEvent e)
				{
				}
			}
		);
		// Create the okay button
		this.okay.setMnemonic('O');
		this.okay.setPreferredSize(new Dimension(80, 25));
		this.okay.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					okayAction();
				}
			}
		);
		// Create the cancel button
		this.cancel.setMnemonic('C');
		this.cancel.setPreferredSize(new Dimension(80, 25));
		this.cancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Cancel only disposes the window, so the parent never receives a where
					// clause.
					dialog.dispose();
				}
			}
		);
		// Create the clear button
		this.clear.setMnemonic('L');
		this.clear.setPreferredSize(new Dimension(80, 25));
		this.clear.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					salesOrderSearchDetails.clear();
				}
			}
		);
		// Create the okay button panel
		JPanel okayPanel = new JPanel();
		// Each button sits in its own zero-gap FlowLayout panel so the box keeps the buttons at
		// their 80 by 25 preferred size instead of stretching them.
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(this.okay);
		// Create the cancel button panel
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(this.cancel);
		// Create the clear button panel
		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		clearPanel.add(this.clear);
		// Create the button panel
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		// Ok and Cancel are 2 pixels apart, and Clear sits 5 pixels lower to set it apart from the
		// other two.
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);
		// Create the button top panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		// Placing the box at NORTH keeps the buttons at the top of the east column rather than
		// spread over its full height.
		buttonPanel.add(buttonBox, BorderLayout.NORTH);
		// Create the control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Add the main panel
		this.dialog.getContentPane().add(this.salesOrderSearchDetails, BorderLayout.CENTER);
		this.dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// Set window size
		this.dialog.pack();
		// Get the parent window information
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		// Get the dialog statistics
		int dialogHeight = this.dialog.getHeight();
		int dialogWidth = this.dialog.getWidth();
		// Calculate the translation values
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		// Translate the point to a location, based on the parent window
		point.translate(translateX, translateY);
		// Set the dialog location
		this.dialog.setLocation(point);
	}
	
	/** Initialise the page */
	private void init()
	{
		this.salesOrderSearchDetails.init();
	}
	
	/** Okay button action */
	private void okayAction()
	{
		try
		{
			// Check to see if a search is to be performed
			if (this.salesOrderSearchDetails.getWhereClause() == null)
			{
				int option = JOptionPane.showConfirmDialog(dialog,
					"No search criteria has been specified, all sales order records will be found.\nDo you want to continue?",
					"No Search Criteria",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION)
				{
					// Exit without performing a search
					return;
				}
			}
			// Pass the search back to the parent
			salesOrderSearch();
			// Dispose of the dialog window
			dialog.dispose();
		}
		catch(Exception ex)
		{
			// Errors from the parent's search show in a message box and leave the dialog open for
			// another try.
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** Pass the where clause back to the parent screen */
	public void salesOrderSearch() throws Exception
	{
		// The parent is typed as Object, so it must offer a public salesOrderSearch(String) method
		// found by reflection; the where clause passed in may be null.
		try
		{
			// Define the method parameter types
			Class[] parameterTypes = {String.class};
			// Create a list of parameters
			Object[] arguments = { this.salesOrderSearchDetails.getWhereClause() };
			// Get the salesOrderSearch method
			Method salesOrderSearchMethod = parent.getClass().getMethod("salesOrderSearch", parameterTypes);
			// Invoke the salesOrderSearch method
			salesOrderSearchMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No salesOrderSearch method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The salesOrderSearch method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// The parent's own exception is rethrown so its message reaches the error box; a cause
			// that is an Error rather than an Exception fails the cast here.
			throw (Exception) e.getCause();
		}
	}
}
