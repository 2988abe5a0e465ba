/*
 * Wraps the shipping-company search panel in a window with Ok, Cancel and Clear buttons and hands
 * the resulting where clause to the owning object. Ok or Enter in any field runs okayAction, which
 * warns when no criteria are set and then passes the clause by reflection to a public
 * shippingCompanySearch(String) method on the parent. The window closes only after that call
 * succeeds. show reloads the name list each time before displaying the window.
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

public class ShippingCompanySearchDetails
{
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok"), cancel = new JButton("Cancel"), 
		              clear = new JButton("Clear");
	
	private ShippingCompanySearch shippingCompanySearchDetails;
	
	public ShippingCompanySearchDetails(Object parent)
	{
		this.parent = parent;
		// Passing this as the panel's parent; the panel stores it but its shown code never reads
		// it.
		shippingCompanySearchDetails = new ShippingCompanySearch(this, dialog);
		shippingCompanySearchDetails.addKeyListener(new KeyAdapter() 
		{
    	public void keyTyped(KeyEvent ke)
    	{
    		// VK_ENTER equals the newline character, so comparing it with getKeyChar in keyTyped
    		// catches the Enter key. Consuming the event stops the key from also reaching the
    		// field.
    		if(ke.getKeyChar() == KeyEvent.VK_ENTER)
    		{
    			ke.consume();
    			okayAction();
    		}
    	}
		});
		// The panel is initialised before the frame is built, then cleared again so it starts
		// blank.
		init();
		createDialog();

		shippingCompanySearchDetails.clear();
	}
	
	public void show()
	{
		// Reloads the names every time the window is shown, so companies added since the last
		// search appear.
		shippingCompanySearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	private void createDialog()
	{
		// Create the dialog and add the components
		dialog = new JFrame("Find Shipping Companies");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter() 
		{
			public void windowOpened(WindowEvent e) 
			{
				// Focus is set once the window is open, because requesting it earlier has no
				// visible effect.
				shippingCompanySearchDetails.requestFocus();
			}
			public void windowClosing(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		});
		
		// Set up the buttons
		okay.setMnemonic(KeyEvent.VK_O);
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				okayAction();
			}
		});
		
		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				// Closes without searching; the parent receives nothing.
				dialog.dispose();
			}
		});

		clear.setMnemonic(KeyEvent.VK_L);
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				shippingCompanySearchDetails.clear();
			}
		});
		
		// Put the buttons in their panels
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);
		
		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		clearPanel.add(clear);
		
		// Add the buttons to the button list
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);

		// Create a panel to add the button box to for correct placement
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);
		
		// Organise the buttons into a holding panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		//Add the components to the interface
		dialog.getContentPane().add(shippingCompanySearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		
		// Packing first gives the frame its real size, which the centring maths below needs.
		dialog.pack();

		// Place the dialog in the centre of the main window
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight(), frameWidth = Params.frame.getWidth(),
		    dialogHeight = dialog.getHeight(), dialogWidth = dialog.getWidth();
		
		// Example: a main frame of 800x600 at (100,50) and a window of 400x300 give an offset of
		// (200,150), so the window is placed at (300,200).
		int translateX = (frameWidth / 2) - (dialogWidth / 2),
	      translateY = (frameHeight / 2) - (dialogHeight / 2);
		
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	private void init()
	{
		shippingCompanySearchDetails.init();
	}

	private void okayAction()
	{
		try
		{
			// The clause is built here only to test for null; shippingCompanySearch builds it
			// again for the actual call.
			if(shippingCompanySearchDetails.getWhereClause() == null)
			{
				int option = 
					JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, " +              
				                                "all shipping company records will be found.\nDo you want " +
				                                "to continue?", "No Search Criteria", 
				                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				
				// Closing the confirmation box or choosing No cancels the search and leaves the
				// window open.
				if(option != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			shippingCompanySearch();
			// Reached only when the parent call returns normally. On any exception the error is
			// shown and the window stays open so the criteria can be corrected.
			dialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// And pass back these filters for viewing
	public void shippingCompanySearch() throws Exception
	{
		// getMethod finds only public methods, so the parent must declare a public
		// shippingCompanySearch taking one String. A null clause means every record.
		try
		{
			Class<?>[] parameterTypes = {String.class};
			Object[] arguments = {shippingCompanySearchDetails.getWhereClause()};
			Method shippingCompanySearchMethod = 
				parent.getClass().getMethod("shippingCompanySearch", parameterTypes);
			shippingCompanySearchMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw new Exception("No shippingCompanySearch method found");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("The shippingCompanySearch method could not be accessed");
		}
		catch(InvocationTargetException e)
		{
			// Unwraps the reflection wrapper so the caller sees the parent method's own exception
			// and message.
			throw (Exception)e.getCause();
		}
	}
}
