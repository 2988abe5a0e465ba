/*
 * Builds and drives a "Find Complaint(s)" window made of a ComplaintSearch panel that holds the
 * criteria, with Ok, Cancel and Clear buttons stacked on its right. Ok, or Enter typed in the
 * panel, reads the panel's where clause, asks for confirmation when it is null, and passes it to
 * the parent by calling the parent's public complaintSearch(String) method through reflection. The
 * constructor builds the panel, initialises it and lays out the frame before show() fills the
 * dropdowns and displays it.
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

public class ComplaintSearchDetails {
	/**
	 * The parent can be any object, but a search needs it to have a public complaintSearch(String)
	 * method, which is looked up by reflection each time a search runs.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton clear = new JButton("Clear");
	private ComplaintSearch complaintSearchDetails;

	/**
	 * Find Complaints Details with methods for producing query list upon performing query search.
	 * @param parent The parent Object.
	 */
	public ComplaintSearchDetails(Object parent) {
		this.parent = parent;
		complaintSearchDetails = new ComplaintSearch(this, dialog);
		// Enter typed in the criteria panel acts like Ok, and consuming the event keeps the
		// newline from reaching any other listener.
		complaintSearchDetails.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					ke.consume();
					okayAction();
				}
			}

		});
		// The panel is initialised before it is placed in the frame and cleared afterwards, so the
		// window first opens with empty criteria.
		init();
		createDialog();
		complaintSearchDetails.clear();
	}

	public void show() {
		// The dropdowns are reloaded on every show, so their values are fetched again each time
		// the window is shown.
		complaintSearchDetails.loadDropdowns();
		dialog.setVisible(true);
	}

	/**
	 * Used to create a dialog to be used as the Find Complaint dialog.
	 */
	private void createDialog() {
		dialog = new JFrame("Find Complaint(s)");
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				// Giving the panel focus when the window opens lets its key listener receive Enter
				// without a click first.
				complaintSearchDetails.requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

		});
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}

		});
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Cancel only disposes the window, so no search runs and the parent is never
				// called.
				dialog.dispose();
			}

		});
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				complaintSearchDetails.clear();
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
		dialog.getContentPane().add(complaintSearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// pack sizes the frame to its contents, so the centring below works from the real width
		// and height.
		dialog.pack();
		// Find middle of parent.
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// The offsets are measured from the main frame's top-left corner; for an 800x600 frame and
		// a 400x300 dialog they are 200 and 150, which puts both centres at the same point, and a
		// dialog larger than the frame gets negative offsets.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	/**
	 * Initializes the Find Complaint Details.
	 */
	private void init() {
		complaintSearchDetails.init();
	}

	/**
	 * Used to verify and initiate the Search that was specified within the Find Complaints Details.
	 */
	private void okayAction() {
		try {
			// A null where clause means no criteria were entered, so the search would match every
			// record and the user must confirm first.
			if (complaintSearchDetails.getWhereClause() == null) {
				int option = JOptionPane.showConfirmDialog(dialog,
						"No search criteria has been specified, all complaint records will be found."
						+ "\nDo you want to continue?",
						"No Search Criteria",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// Proceed with query search for [Complaint] Records.
			complaintSearch();
			// The window is disposed only after the search returns; if the search throws, the
			// message is shown and the window stays open with its criteria.
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Search for [Complaint] Records that meet the specified Search Criteria.
	 * @throws Exception Unable to invoke search method on the parent or
	 * the exception thrown by the invoked parent method.
	 */
	public void complaintSearch() throws Exception {
		try {
			Class[] parameterTypes = {String.class};
			// The where clause is read again here, so null is passed on when the user agreed to
			// search with no criteria.
			Object[] arguments = {complaintSearchDetails.getWhereClause()};
			// getMethod finds only public methods, including inherited ones, whose single
			// parameter is a String.
			Method complaintSearchMethod = parent.getClass().getMethod("complaintSearch", parameterTypes);
			complaintSearchMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No complaintSearch method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The complaintSearch method could not be accessed");
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the parent's method, so the error dialog shows
			// its own message rather than the reflection wrapper's.
			throw (Exception)e.getCause();
		}
	}
}
