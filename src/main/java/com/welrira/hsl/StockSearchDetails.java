/*
 * Builds a "Find Stock" window that puts a StockSearch panel beside Ok, Cancel and Clear buttons.
 * Ok, or Enter typed in the panel, reads the panel's where clause and asks for confirmation when
 * it is null. It then passes the clause by reflection to a public stockSearch(String) method on
 * the parent and closes the window. show() reloads the panel's dropdowns before each display, and
 * search errors appear in a message box while the window stays open.
 */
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

public class StockSearchDetails
{
	/**
	 * Any object with a public stockSearch(String) method, found at run time rather than through
	 * an interface.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");

	private StockSearch stockSearchDetails;

	public StockSearchDetails(Object parent)
	{
		this.parent = parent;

		stockSearchDetails = new StockSearch(this, dialog);
		stockSearchDetails.addKeyListener(
			new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					// KeyEvent.VK_ENTER equals '\n' (10), the character a typed Enter produces,
					// and consuming the event stops the panel from handling it as well.
					if(ke.getKeyChar() == KeyEvent.VK_ENTER)
					{
						ke.consume();
						okayAction();
					}
				}
			}
		);

		// The order matters: the panel is initialised, then the window is built around it, and
		// then its fields are reset.
		init();
		createDialog();
		stockSearchDetails.clear();
	}

	//--------------------------------------------------------------------------------------------
	public void show()
	{
		// Reloading here means values added since the last search appear in the dropdowns.
		stockSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	//--------------------------------------------------------------------------------------------
	private void createDialog()
	{
		dialog = new JFrame("Find Stock");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					// Gives the panel focus so its Enter listener gets keys at once.
					stockSearchDetails.requestFocus();
				}

				// Closing uses JFrame's default action, which hides the window, unlike Cancel,
				// which disposes it.
				public void windowClosing(WindowEvent e){}
				public void windowClosed(WindowEvent e){}
			}
		);

		// Clear takes L as its mnemonic because C belongs to Cancel.
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					okayAction();
				}
			}
		);

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					dialog.dispose();
				}
			}
		);

		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80,25));
		clear.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					stockSearchDetails.clear();
				}
			}
		);

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);

		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		clearPanel.add(clear);

		// The North slots keep the stacked buttons at the top instead of stretching them to the
		// panel's height.
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, "North");

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel, "North");
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));

		dialog.getContentPane().add(stockSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// pack must run before the centring below, which needs the window's real size.
		dialog.pack();

		// Centre the dialog over the main application frame
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();

		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		// For a frame at (100,50) sized 800x600 and a window of 400x300, the point moves by
		// (200,150) to (300,200); getLocation returns a new Point, so the main frame stays put.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	//--------------------------------------------------------------------------------------------
	private void init()
	{
		stockSearchDetails.init();
	}

	//--------------------------------------------------------------------------------------------
	private void okayAction()
	{
		try
		{
			// A null clause means no criteria were entered, so the search would return every stock
			// record.
			if(stockSearchDetails.getWhereClause() == null)
			{
				int option = JOptionPane.showConfirmDialog(dialog,
					"No search criteria has been specified, all stock records will be found.\nDo you want to continue?",
					"No Search Criteria",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				if(option != JOptionPane.YES_OPTION)
				{
					return;
				}
			}

			stockSearch();

			// This line runs only when the search returns normally.
			dialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	//--------------------------------------------------------------------------------------------
	public void stockSearch() throws Exception
	{
		try
		{
			// Pass the where clause to the parent's stockSearch(String) method
			Class[] parameterTypes = {String.class};
			Object[] arguments = {stockSearchDetails.getWhereClause()};
			// getMethod matches only public methods, inherited ones included, that take exactly
			// one String parameter.
			Method stockSearchMethod = parent.getClass().getMethod("stockSearch", parameterTypes);
			stockSearchMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No stockSearch method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The stockSearch method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// The exception thrown inside the parent's method is rethrown so that its own message
			// reaches okayAction's error box.
			throw (Exception) e.getCause();
		}
	}
}
