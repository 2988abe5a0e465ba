/*
 * Builds and runs a "Find Product(s)" window around a ProductSearch panel, then hands the panel's
 * where clause to an object supplied by the caller. The constructor sets up Enter-key handling,
 * initialises the panel, builds the frame with Ok, Cancel and Clear buttons centred over
 * Params.frame, and empties the fields. show() reloads the dropdowns and displays the frame. Ok or
 * Enter goes through okayAction, which confirms an empty search and then calls productSearch,
 * which finds the parent's public productSearch(String) by reflection and invokes it. The frame is
 * disposed on success or Cancel and stays open on error.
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

public class ProductSearchDetails {

	/**
	 * Receives the search result; only its runtime class is used, to look up productSearch(String)
	 * by reflection.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	/**
	 * Search criteria panel; it sits in the centre of the frame and supplies the where clause.
	 */
	private ProductSearch productSearchDetails;
	
	/**
	 * Creates a new <code>JFrame</code>, that will pass a where clause
	 * to the specified parent, used to find certain <code>Product</code>'s in the system.
	 * @param parent a parent <code>Object</code> that must have a public <code>productSearch(String)</code> <code>Method</code>
	 */
	public ProductSearchDetails(Object parent) {
		this.parent = parent;
		productSearchDetails = new ProductSearch(this, dialog);
		productSearchDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Enter typed in the panel submits the search the same way as the Ok button.
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					ke.consume();
					okayAction();
				}
			}
		});
		init();
		createDialog();
		productSearchDetails.clear();
	}
	
	public void show() {
		// Dropdowns are reloaded on every call, before the frame becomes visible.
		productSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}
	
	private void createDialog() {
		dialog = new JFrame("Find Product(s)");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Gives the search panel focus on opening, so its Enter-key listener receives
				// typed keys.
				productSearchDetails.requestFocus();
			}
			public void windowClosing(WindowEvent e) {
			}
			public void windowClosed(WindowEvent e) {
			}
		});
		okay.setMnemonic(KeyEvent.VK_O);
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});
		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Closes without searching; the parent is not called.
				dialog.dispose();
			}
		});
		clear.setMnemonic(KeyEvent.VK_L);
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				productSearchDetails.clear();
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
		dialog.getContentPane().add(productSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// Packing first gives the frame its real size, which the centring below reads.
		dialog.pack();
		// Centres the frame over Params.frame: for an 800x600 frame at (100,50) and a 300x200
		// dialog, the offset is (250,200), which places it at (350,250).
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}
	
	private void init() {
		productSearchDetails.init();
	}
	
	private void okayAction() {
		try {
			// A null where clause means no criteria. Any answer other than Yes, including closing
			// the prompt, leaves the frame open without searching.
			if (productSearchDetails.getWhereClause() == null) {
				int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, " +
				"all product records will be found.\nDo you want to continue?",	"No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
			}
			productSearch();
			// Reached only after the parent returns normally. Any exception skips this line and is
			// shown as an error message, so the frame stays open.
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void productSearch() throws Exception {
		try {
			@SuppressWarnings("rawtypes")
			Class [] params = {String.class};
			Object [] args = {productSearchDetails.getWhereClause()};
			// getMethod only finds a public method, declared or inherited, that takes exactly one
			// String. The where clause is passed even when it is null.
			Method method = parent.getClass().getMethod("productSearch",params);
			method.invoke(parent, args);
		} catch(NoSuchMethodException e) {
			throw new Exception("No productSearch method found");
		} catch(IllegalAccessException e) {
			throw new Exception("The productSearch method could not be accessed");
		} catch(InvocationTargetException e) {
			// Rethrows the exception raised inside the parent's method, so callers see its message
			// rather than the reflection wrapper.
			throw (Exception)e.getCause();
		}		
	}
}
