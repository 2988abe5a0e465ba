/*
 * Builds a search frame that wraps a MarketingAccrualSearch panel with Ok, Cancel and Clear
 * buttons and hands the panel's where clause to the owner object by reflection. The constructor
 * wires the panel, runs its init, builds and centres the frame, then clears the panel; show()
 * reloads the panel's dropdowns before making the frame visible. Typing Enter in the panel or
 * clicking Ok runs okayAction, which asks for confirmation when the where clause is null, then
 * calls the owner's marketingAccrualSearch(String) and disposes the frame. Any exception from that
 * path is shown in an error box and the frame stays open.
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
 * Details of the marketing accrual search dialog.
 */

public class MarketingAccrualSearchDetails {
	/**
	 * Receives the search; its class must have a public marketingAccrualSearch(String) method,
	 * which is looked up at run time.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	private MarketingAccrualSearch marketingAccrualSearchDetails;
	
	public MarketingAccrualSearchDetails(Object parent) {
		this.parent = parent;

		// The panel is created before createDialog because that method adds it to the frame's
		// content pane and the frame's listeners refer to it.
		marketingAccrualSearchDetails = new MarketingAccrualSearch(this, dialog);
		marketingAccrualSearchDetails.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(KeyEvent ke) {
					// Enter typed in the panel follows the same path as the Ok button; the event
					// is consumed so it is not treated as handled input elsewhere.
					if (ke.getKeyChar() == '\n') {
						ke.consume();
						okayAction();
					}
				}
			}
		);
		
		init();
		createDialog();
		// Runs last, after init and layout, so the form starts with no criteria.
		marketingAccrualSearchDetails.clear();
	}
	
	public void show() {
		// Dropdowns are reloaded on every call to show, not once at construction.
		marketingAccrualSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}
	
	private void createDialog() {
		dialog = new JFrame("Find Marketing Accrual(s)");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					marketingAccrualSearchDetails.requestFocus();
				}
				public void windowClosing(WindowEvent e) {
				}
				public void windowClosed(WindowEvent e) {
				}
			}
		);

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					okayAction();
				}
			}
		);
		
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					dialog.dispose();
				}
			}
		);
		
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					marketingAccrualSearchDetails.clear();
				}
			}
		);
		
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
		
		dialog.getContentPane().add(marketingAccrualSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		
		dialog.pack();
		
		// getLocation returns a new Point, so translating it leaves the main frame in place.
		// Example: frame at (100, 50) sized 800x600 and a 400x300 dialog give a shift of (200,
		// 150) and a location of (300, 200).
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = (frameWidth/2 - dialogWidth/2);
		int translateY = (frameHeight/2 - dialogHeight/2);
		point.translate(translateX, translateY);

		dialog.setLocation(point);	
	}

	private void init() {
		marketingAccrualSearchDetails.init();
	}
	
	private void okayAction() {
		boolean findAll = true;
		
		try {
			// A null where clause means no criteria were entered. Answering No or closing the
			// confirmation box returns something other than YES_OPTION, so the frame stays open
			// and no search runs.
			if (marketingAccrualSearchDetails.getWhereClause() == null) {
				int option = JOptionPane.showConfirmDialog(dialog, 
						"No search criteria has been specified, all marketing accrual records will be found.\n" + 
						"Do you want to continue?", 
						"No Search Criteria", 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.WARNING_MESSAGE);
				
				if (option != JOptionPane.YES_OPTION) {
					findAll = false;
				}
			}
			
			if (findAll) {
				marketingAccrualSearch();
				dialog.dispose();
			}
		} catch (Exception ex) {
			// Shows the message of any failure, including the owner's own exception unwrapped by
			// marketingAccrualSearch.
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	* Search for the marketing accruals.
	*/
	
	public void marketingAccrualSearch() throws Exception {
		// getWhereClause is read again here, so the clause passed on is whatever the panel holds
		// at the moment of the call.
		try {
			Class[] parameterTypes = {java.lang.String.class};
			Object[] arguments = {marketingAccrualSearchDetails.getWhereClause()};
			
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly String.
			Method marketingAccrualSearchMethod = parent.getClass().getMethod("marketingAccrualSearch", parameterTypes);
			marketingAccrualSearchMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No marketingAccrualSearch method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The marketingAccrualSearch method could not be accessed");
		} catch (InvocationTargetException e) {
			// Unwraps the owner's exception so okayAction reports the owner's message rather than
			// the reflection wrapper's.
			throw (Exception) e.getCause();
		}
	}
}
