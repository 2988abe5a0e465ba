/*
 * Builds a window that hosts an ExpenseSearch criteria panel beside a column of Ok, Cancel and
 * Clear buttons, centred over Params.frame. The constructor wires the Enter key, initialises the
 * panel, builds the window and empties the fields. show reloads the dropdowns and then displays
 * it. Ok checks for criteria and then calls the parent's public expenseSearch(String) by
 * reflection, passing the where clause. The window closes only when that call succeeds; any
 * failure is shown in an error box.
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

public class ExpenseSearchDetails {

	/**
	 * Typed as Object because the search is reached by reflection; nothing is checked until a
	 * search runs.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	private ExpenseSearch expenseSearchDetails;

	public ExpenseSearchDetails(Object parent) {
		this.parent = parent;
		expenseSearchDetails = new ExpenseSearch(this, dialog);
		// Enter typed in the search panel acts as Ok, and the key event is consumed.
		expenseSearchDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					ke.consume();
					okayAction();
				}
			}
		});
		init();
		// The panel is initialised before the window is built and cleared afterwards, so the
		// window always opens with empty criteria.
		createDialog();
		expenseSearchDetails.clear();
	}

	public void show() {
		// Dropdowns are reloaded on every show, not just once at construction.
		expenseSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	private void createDialog() {
		dialog = new JFrame("Find Expense(s)");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Focus goes to the criteria panel once the window first appears, so typing and
				// Enter go there.
				expenseSearchDetails.requestFocus();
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
				// Cancel closes the window without searching.
				dialog.dispose();
			}
		});
		clear.setMnemonic(KeyEvent.VK_L);
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				expenseSearchDetails.clear();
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
		// Ok, Cancel and Clear are stacked with a 2 pixel gap after Ok and a 5 pixel gap before
		// Clear.
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		// Placing the box at NORTH keeps the buttons at their preferred height at the top instead
		// of stretching them.
		buttonPanel.add(buttonBox, BorderLayout.NORTH);
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(expenseSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// Pack must run before the size is read below.
		dialog.pack();
		// center over Params.frame
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// For an 800x600 frame and a 400x300 window, the offsets are 200 and 150 from the frame's
		// top-left, so the two centres line up.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	private void init() {
		expenseSearchDetails.init();
	}

	private void okayAction() {
		try {
			// A null where clause means no criteria; only Yes runs the search, so closing the
			// confirm box aborts as No does.
			if (expenseSearchDetails.getWhereClause() == null) {
				int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all expense records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
			}
			expenseSearch();
			// If the search throws, this is skipped, so the window stays open behind the error
			// box.
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void expenseSearch() throws Exception {
		try {
			Class[] parameterTypes = { String.class };
			Object[] arguments = { expenseSearchDetails.getWhereClause() };
			// getMethod matches only a public method with exactly one String parameter, inherited
			// ones included.
			Method expenseSearchMethod = parent.getClass().getMethod("expenseSearch", parameterTypes);
			expenseSearchMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No expenseSearch method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The expenseSearch method could not be accessed");
		} catch (InvocationTargetException e) {
			// Rethrows the target's own exception so its message, not the reflection wrapper's,
			// reaches the error box.
			throw (Exception) e.getCause();
		}
	}

}
