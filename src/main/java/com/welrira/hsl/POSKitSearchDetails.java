/*
 * Builds a window that pairs a search-criteria panel with Ok, Cancel and Clear buttons, centred
 * over Params.frame. Pressing Ok, or typing Enter in the panel, reads the panel's where clause and
 * asks for confirmation if it is null. It then calls the parent's public posKitSearch(String) by
 * reflection and disposes the window. Any failure is shown in an error message and the window
 * stays open. The constructor builds and clears the panel, and show reloads its dropdowns on each
 * display.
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

/**
 * Dialog for entering the criteria to search for POS kits
 */
public class POSKitSearchDetails
{
	/**
	 * Built in createDialog; Ok and Cancel dispose it rather than hide it.
	 */
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	/**
	 * The criteria panel; it supplies the where clause passed to the parent's search.
	 */
	private POSKitSearch posKitSearchDetails;
	/**
	 * Any object with a public posKitSearch(String) method; it is located by name at search time,
	 * so no interface binds it.
	 */
	private Object parent;
	
	/**
	 * Constructor
	 * @param parent
	 */
	public POSKitSearchDetails(Object parent)
	{
		this.parent=parent;
		posKitSearchDetails = new POSKitSearch(this,dialog);
		// Enter typed while the panel has focus acts like Ok; consuming the event stops it from
		// being handled further.
		posKitSearchDetails.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					ke.consume();
					okayAction();
				}
			}
		});
		// Panel init runs before the window is assembled, and clear runs last so the panel starts
		// empty.
		init();
		createDialog();
		posKitSearchDetails.clear();
	}
	
	/**
	 * Method to show the dialog
	 *
	 */
	public void show()
	{
		// Dropdowns are reloaded on every show, not once at construction.
		posKitSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	/** 
	 * Method to create the dialog
	 * 
	 */
	private void createDialog()
	{
		dialog = new JFrame("Find POS Kits");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// Focus goes to the panel when the window opens, so the Enter shortcut works at
				// once.
				posKitSearchDetails.requestFocus();
			}
			
			public void windowClosing(WindowEvent e)
			{
			}
			
			public void windowClosed(WindowEvent e)
			{
			}
		});
		
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});
		
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});

		// 'L' is used because 'C' is already Cancel's mnemonic.
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				posKitSearchDetails.clear();
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));		
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);

		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		clearPanel.add(clear);
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox,BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		dialog.getContentPane().add(posKitSearchDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		
		dialog.pack();
		
		// Worked example: frame at (100,50) sized 800x600 and dialog 300x200 give translate
		// (250,200), placing the dialog at (350,250); getLocation returns a copy, so the frame
		// itself does not move.
		Point point = Params.frame.getLocation();
		
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = (frameWidth/2) - (dialogWidth/2);
		int translateY = (frameHeight/2) - (dialogHeight/2);
		
		point.translate(translateX,translateY);
		
		dialog.setLocation(point);
	}

	/**
	 * Method to initialise
	 */
	private void init()
	{
		posKitSearchDetails.init();
	}

	/**
	 * Okay action
	 */
	private void okayAction()
	{
		try
		{
			// A null where clause means no criteria were entered, so the search would return every
			// record.
			if (posKitSearchDetails.getWhereClause() == null)
			{
				int option = JOptionPane.showConfirmDialog(dialog,"No search criteria has been specified, all POS kit records will be found.\nDo you want to continue?","No Search Criteria",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);						
				if (option!=javax.swing.JOptionPane.YES_OPTION)return;
			}
			// Dispose only after the search returns; if it throws, the catch below reports it and
			// the window remains.
			posKitSearch();
			dialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Calls the parent's posKitSearch(String) method with the current where clause
	 */
	public void posKitSearch() throws Exception
	{
		try
		{
			Class[] parameterTypes = { String.class };
			Object[] arguments = { posKitSearchDetails.getWhereClause() };
			// getMethod finds only public methods, including inherited ones, with exactly one
			// String parameter.
			Method posKitSearchMethod = parent.getClass().getMethod("posKitSearch",parameterTypes);
			posKitSearchMethod.invoke(parent,arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No posKitSearch method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The posKitSearch method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// Rethrows the exception raised inside the parent's method, so okayAction shows its
			// own message.
			throw (Exception)e.getCause();
		}
	}
}
