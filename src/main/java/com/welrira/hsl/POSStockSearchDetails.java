/*
 * Shows a "Find POS Stock" frame that wraps a POSStockSearch criteria panel beside a column of Ok,
 * Cancel and Clear buttons. The constructor builds the panel, initialises it, lays out the frame
 * and clears the criteria, and show() reloads the panel's dropdowns each time before displaying
 * the frame. Ok, or Enter typed in the panel, reads the panel's where clause and passes it to the
 * parent's posStockSearch(String) method by reflection. The parent is only an Object, so it needs
 * no shared interface, but a missing method only shows up at run time.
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

public class POSStockSearchDetails {
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	
	private POSStockSearch posStockSearchDetails;
	
	public POSStockSearchDetails(Object parent) {
		this.parent = parent;
		posStockSearchDetails = new POSStockSearch(this,dialog);
		posStockSearchDetails.addKeyListener
			(
				new KeyAdapter() 
				{
					public void keyTyped(KeyEvent ke) 
					{
						// getKeyChar() gives '\n' for Enter, which equals VK_ENTER. Consuming the
						// event stops the panel from also handling the key.
						if (ke.getKeyChar() == KeyEvent.VK_ENTER)
						 {
							ke.consume();
							okayAction();
						 }
					}
				 }
			 );
		
		init();
		
		createDialog();
		
		// Clearing runs after init() and createDialog(), so the frame always first shows with
		// empty criteria.
		posStockSearchDetails.clear();
		
	}
	
	public void show() {
		// Dropdowns are reloaded on every show, not once in the constructor, so values added
		// elsewhere since the last search appear.
		posStockSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}
	
	private void createDialog() {
		dialog = new JFrame("Find POS Stock");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(
									new WindowAdapter() 
									{
										public void windowOpened(WindowEvent e) 
										{
											// Gives the criteria panel keyboard focus once the
											// frame is first displayed, so the Enter key listener
											// works without a click.
											posStockSearchDetails.requestFocus();
										}
										
										public void windowClosing(WindowEvent e) 
										{
										}
										
										public void windowClosed(WindowEvent e) 
										{
										}
									}
				 				);
		
		
		okay.setMnemonic(KeyEvent.VK_O);
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener
										(
											new ActionListener()
											{
												public void actionPerformed(ActionEvent ae) 
												{
													okayAction();
												}
											}
										);
		
		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener
										(
											new ActionListener()
											{
												public void actionPerformed(ActionEvent ae) 
												{
													// Closes the frame without searching. The parent is
													// not told.
													dialog.dispose();
												}
											}
										);
		
		clear.setMnemonic(KeyEvent.VK_L);
		clear.setPreferredSize(new Dimension(80,25));
		clear.addActionListener
									(
										new ActionListener()
										{
											public void actionPerformed(ActionEvent ae) 
											{
												posStockSearchDetails.clear();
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
		
		dialog.getContentPane().add(posStockSearchDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		
		
		dialog.pack();
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		// Centres the packed frame over Params.frame. For example, an 800x600 frame at (100,50)
		// and a 400x300 dialog give offsets 200 and 150, so the dialog is placed at (300,200). A
		// dialog larger than the frame gets negative offsets.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		
	}
	
	private void init() {
		posStockSearchDetails.init();
	}
	
	private void okayAction() {
		try {
			// A null where clause means no criteria were entered. Any answer but Yes, including
			// closing the box, returns and leaves the frame open.
			if (posStockSearchDetails.getWhereClause() == null) {
				int option = JOptionPane.showConfirmDialog(dialog,
														   "No search criteria has been specified, all POS stock records will be found.\nDo you want to continue?",
														   "No Search Criteria",
														   JOptionPane.YES_NO_OPTION,
														   JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
			}
			
			posStockSearch();
			dialog.dispose();
		} catch (Exception ex) {
			// A failed search is reported here and the frame stays open, so the user can change
			// the criteria and try again.
			JOptionPane.showMessageDialog(dialog,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void posStockSearch() throws Exception {
		try {
			// getMethod matches parameter types exactly, so the parent must declare posStockSearch
			// with a single String parameter.
			Class[] parameterTypes = new Class[]{String.class};
			Object[] arguments = new Object[] {posStockSearchDetails.getWhereClause()};
			
			Method posStockSearchMethod = parent.getClass().getMethod("posStockSearch",parameterTypes);
			posStockSearchMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception ("No posStockSearch method found");
		} catch (IllegalAccessException e) {
			throw new Exception ("The posStockSearch method could not be accessed");
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the parent's method, so the caller sees the real
			// error rather than the reflection wrapper.
			throw (Exception)e.getCause();
		}		
	}
	
}
