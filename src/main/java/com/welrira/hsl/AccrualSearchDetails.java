/*
 * Builds a window that wraps an AccrualSearch panel with Ok, Cancel and Clear buttons, and on Ok
 * passes the panel's where clause to the parent's accrualSearch(String) method, looked up by
 * reflection. The constructor routes Enter in the panel to the Ok action, builds the window and
 * clears the panel. show reloads the dropdowns before each display. A null where clause needs the
 * user's confirmation first, and any failure is shown in an error box while the window stays open.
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
 *
 *  Description: Holds the AccrualSearch component.  Adds the ok/cancel/clear buttons and <br>
 				  interfaces with the parent to dynamically call the accrualSearch method of <br>
				  the parent.
 *
 */

public class AccrualSearchDetails
{
	/**
	 * Any object; it only needs a public accrualSearch(String) method, which is checked when Ok
	 * runs, not here.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	private AccrualSearch accrualSearchDetails;

	public AccrualSearchDetails(Object parent)
	{
		this.parent = parent;
		accrualSearchDetails = new AccrualSearch(this, dialog);
		accrualSearchDetails.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Enter typed in the panel acts like pressing Ok; consuming it stops other
				// listeners from handling it too.
				if (ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					ke.consume();
					okayAction();
				}
			}
		});
		init();
		createDialog();
		// Runs after the window is built, so the panel starts out empty.
		accrualSearchDetails.clear();
	}
	
	
	public void show()
	{
		// Dropdowns are reloaded on every show, so reopening the window picks up current values.
		accrualSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}
	
	
	private void createDialog()
	{
		// A JFrame, not a modal dialog, so setVisible in show returns at once and the search runs
		// later from okayAction.
		dialog = new JFrame("Find Accrual(s)");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// Focus goes to the panel so its Enter key listener receives typed keys straight
				// away.
				accrualSearchDetails.requestFocus();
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
				// Closes without searching; the parent is not called.
				dialog.dispose();
			}
		});
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				accrualSearchDetails.clear();
			}
		});
		
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);
		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		clearPanel.add(clear);
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				
		dialog.getContentPane().add(accrualSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);	
		dialog.pack();
		
		//centre dialog 
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Example: an 800x600 frame and a 300x200 window give offsets of 250 and 200 from the
		// frame's top-left corner.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		// getLocation returns a new Point, so translating it does not move the main frame.
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	
	private void init()
	{
		accrualSearchDetails.init();
	}

	
	private void okayAction()
	{
		try
		{
			// A null where clause means no criteria were entered, so the search would return every
			// record.
			if (accrualSearchDetails.getWhereClause() == null)
			{
				int option = 
					JOptionPane.showConfirmDialog(dialog,
												  "No search criteria has been specified, all accrual records will be found.\nDo you want to continue?",
												  "No Search Criteria",
												   JOptionPane.YES_NO_OPTION,
												   JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION) return;
			}
			// dispose is reached only if the search throws nothing; on failure the catch below
			// shows the message and the window stays open.
			accrualSearch();	
			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(),
										  "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	public void accrualSearch() throws Exception
	{
		try
		{
			Class[] parameterTypes = new Class[] {String.class};
			Object[] arguments = new Object[] {accrualSearchDetails.getWhereClause()};
			// getMethod finds only public methods, including inherited ones, whose single
			// parameter is exactly String.
			Method accrualSearchMethod = parent.getClass().getMethod("accrualSearch", parameterTypes);
			accrualSearchMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No accrualSearch method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The accrualSearch method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			// Rethrows the parent's own exception, so okayAction shows its message instead of the
			// reflection wrapper.
			throw (Exception)e.getCause();
		}
	}
}
