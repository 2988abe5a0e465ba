/*
 * Runs a window for adding or viewing one shipping company record, built around a ShippingCompany
 * panel with Ok and Cancel buttons. Saving calls the panel's save and then commits on Params.db,
 * rolling back on failure. After a save the result goes back to the parent object by reflection:
 * in add mode parent.shippingCompanyAdded returns the new row index, and in view mode
 * parent.shippingCompanySaved receives the row index. Closing without saving rolls back and calls
 * parent.dialogClosed, and record navigation is passed on to parent.previousRecord and
 * parent.nextRecord. add and find set the mode, rowID and shippingCompanyID before the window is
 * shown, and the save callbacks read those fields.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ShippingCompanyDetails {
	/**
	 * The mode field holds one of these two values, and it decides which parent callback runs
	 * after a save.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	/**
	 * Receives every callback, looked up with getMethod, so its class needs public methods whose
	 * declared parameter types exactly match the boxed types used here, for example Integer rather
	 * than int.
	 */
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private ShippingCompany shippingCompanyDetails;
	/**
	 * This is 0 for a new record until save stores the id returned by the panel's save.
	 */
	private long shippingCompanyID = 0L;
	/**
	 * The parent's row index for this record, 0 when adding; it is sent back in
	 * shippingCompanySaved and in the navigation calls.
	 */
	private int rowID = 0;
	private byte mode;
	/**
	 * Set to false just before dispose, so the windowClosed event that dispose fires does not
	 * prompt a second time.
	 */
	private boolean checkModified = true;
	
	public ShippingCompanyDetails(Object parent) {
		this.parent = parent;
	}

	/**
	 * Unlike find, this always builds a new window, then clears the panel and puts it into add
	 * mode before showing it.
	 */
	public void add() {
		this.rowID = 0;
		shippingCompanyID = 0;
		mode = mode_ADD;
		createDialog();
		
		shippingCompanyDetails.clear();
		shippingCompanyDetails.add();
		
		dialog.setVisible(true);
	}
	
	/**
	 * The window is built on the first call only, so later calls, such as those for previous and
	 * next record, refill the same window; the two flags go to the panel.
	 */
	public void find(int rowID, long shippingCompanyID, boolean enablePrevious, boolean enableNext) throws Exception {
		this.rowID = rowID;
		this.shippingCompanyID = shippingCompanyID;
		mode = mode_VIEW;
		if (dialog == null) {
			createDialog();
		}
		shippingCompanyDetails.find(this.shippingCompanyID, enablePrevious, enableNext);
		dialog.setVisible(true);
	}

	private void createDialog() {
		dialog = new JFrame("Shipping Company Details");
		dialog.setIconImage(Images.iconImage);
		// Closing is left to the windowClosing handler, which can ask whether to save and choose
		// between saving and discarding.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		shippingCompanyDetails = new ShippingCompany(this, dialog, true);
		init();

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				shippingCompanyDetails.requestFocus();
			}
			
			// Yes calls okayAction, which disposes the window only if the save succeeds, so on
			// error the window stays open. No rolls back, ignoring any rollback failure, then
			// disposes the window and notifies the parent.
			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(
								dialog,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException ex1) {
							}
							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}
					} else {
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}
				}
			}
			// Runs the same check when the window closes while checkModified is still true.
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(
								dialog,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException ex1) {
							}
							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}
					} else {
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}
				}
			}
		});

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(new ActionListener() {//ActionListener class
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}//actionPerformed method
		});//ActionListener class

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		// Cancel goes through the same save-or-discard prompt as closing the window.
		cancel.addActionListener(new ActionListener() {//ActionListener class
			public void actionPerformed(ActionEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(
								dialog,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException ex) {
							}
							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}
					} else {//!modified
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}
				}
			}//actionPerformed method
		});//ActionListener class

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));

		dialog.getContentPane().add(shippingCompanyDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);		
		dialog.pack();

		// Centres the window over Params.frame. For example, a frame at (100,50) sized 800x600
		// with a 400x300 window gives a shift of (200,150) and a location of (300,200).
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth/2) - (dialogWidth/2);
		int translateY = (frameHeight/2) - (dialogHeight/2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}
		
	private void init() {
		shippingCompanyDetails.init();
	}
	
	/**
	 * Reports only what the panel's modified check says.
	 */
	private boolean modified() {
		boolean modifiedFlag = false;
		if (shippingCompanyDetails.modified()) {
			modifiedFlag = true;
		}
		return modifiedFlag;
	}

	/**
	 * Saves, notifies the parent according to the mode, then closes the window. Any exception is
	 * shown in an error box and the window stays open, even when the commit has already succeeded
	 * and only the callback failed.
	 */
	private void okayAction() {
		try {
			save();
			if (mode == mode_VIEW) {
				shippingCompanySaved();				
			}
			if (mode == mode_ADD) {
				shippingCompanyAdded();				
			}
			
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(
					dialog, 
					ex.getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
		}		
	}
	
	/**
	 * Saves without closing the window and passes exceptions to the caller. After an add it keeps
	 * the row index the parent returns and switches to view mode, so a later save calls
	 * shippingCompanySaved with that row instead of adding the record again.
	 */
	public void actionSave() throws Exception {
		try {
			save();
			if (mode == mode_VIEW) {
				shippingCompanySaved();				
			}
			if (mode == mode_ADD) {
				rowID = shippingCompanyAdded();				
				mode = mode_VIEW;
			}
		} catch (Exception ex) {
			throw ex;
		}		
	}
	
	/**
	 * The commit comes only after the panel's save returns the id. Any failure rolls back first.
	 * An SQLException is rewrapped with its SQL state and vendor code, giving for example "msg
	 * [42000] Database error code:100"; other exceptions are rethrown unchanged.
	 */
	private void save() throws Exception {
		try {
			shippingCompanyID = shippingCompanyDetails.save();
			Params.db.commit();
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException ex1) {
			}
			throw new Exception(
					ex.getMessage() +  
					" [" + ex.getSQLState() + "] " +
					"Database error code:" + 
					ex.getErrorCode());
		} catch (Exception ex) {
			try {
				Params.db.rollback();
			} catch (SQLException ex1) {
			}
			throw ex;
		}
	}
	
	public void shippingCompanySaved() throws Exception {
		String shippingCompanyName = shippingCompanyDetails.getShippingCompanyName();
		String address = 
			Params.formatAddress(
					shippingCompanyDetails.getAddress().getLine1(),
					shippingCompanyDetails.getAddress().getLine2(),
					shippingCompanyDetails.getAddress().getLine3(),
					shippingCompanyDetails.getAddress().getTown(),
					shippingCompanyDetails.getAddress().getCounty(),
					shippingCompanyDetails.getAddress().getPostcode(),
					shippingCompanyDetails.getAddress().getCountry());
		String phoneNumber = shippingCompanyDetails.getPhoneNumber();
		String faxNumber = shippingCompanyDetails.getFaxNumber();
		String emailAddress = shippingCompanyDetails.getEmailAddress();
		// Only non-empty fields are added, joined by newlines with no leading newline. For
		// example, phone 0123 and fax 0456 give "Phone: 0123\nFax: 0456", and a lone fax gives
		// just "Fax: 0456".
		String contactDetails = "";
		if (phoneNumber != null && !phoneNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Phone: " + phoneNumber;
		}
		if (faxNumber != null && !faxNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Fax: " + faxNumber;
		}
		if (emailAddress != null && !emailAddress.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Email:   " + emailAddress;
		}
		try {
			// The order of the arguments must match these types: row, id, name, formatted address,
			// contact text. Lookup and access failures become plain messages, and an exception
			// thrown inside the parent's method is unwrapped and rethrown.
			Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class};
			Object arguments[] = 
			{new Integer(rowID), new Long(shippingCompanyID), shippingCompanyName, address, contactDetails};    		
			Method shippingCompanySavedMethod = 
				parent.getClass().getMethod("shippingCompanySaved", parameterTypes);
			shippingCompanySavedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No shippingCompanySaved method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The shippingCompanySaved method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Builds the same name, address and contact text as shippingCompanySaved but sends no row
	 * index, and returns the row index from the parent's Integer result.
	 */
	public int shippingCompanyAdded() throws Exception {
		String shippingCompanyName = shippingCompanyDetails.getShippingCompanyName();
		String address = 
			Params.formatAddress(
					shippingCompanyDetails.getAddress().getLine1(),
					shippingCompanyDetails.getAddress().getLine2(),
					shippingCompanyDetails.getAddress().getLine3(),
					shippingCompanyDetails.getAddress().getTown(),
					shippingCompanyDetails.getAddress().getCounty(),
					shippingCompanyDetails.getAddress().getPostcode(),
					shippingCompanyDetails.getAddress().getCountry());
		String phoneNumber = shippingCompanyDetails.getPhoneNumber();
		String faxNumber = shippingCompanyDetails.getFaxNumber();
		String emailAddress = shippingCompanyDetails.getEmailAddress();
		String contactDetails = "";
		// Uses the same joining rule as in shippingCompanySaved: only non-empty fields, separated
		// by newlines.
		if (phoneNumber != null && !phoneNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Phone: " + phoneNumber;
		}
		if (faxNumber != null && !faxNumber.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Fax: " + faxNumber;
		}
		if (emailAddress != null && !emailAddress.equals("")) {
			if (!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Email:   " + emailAddress;
		}
		try {
			// The parent's method must take exactly these four boxed or String types, in this
			// order.
			Class[] parameterTypes = {Long.class, String.class, String.class, String.class};
			Object arguments[] = 
			{new Long(shippingCompanyID), shippingCompanyName, address, contactDetails};    		
			Method shippingCompanyAddedMethod = 
				parent.getClass().getMethod("shippingCompanyAdded", parameterTypes);
			Integer rowId = (Integer)shippingCompanyAddedMethod.invoke(parent, arguments);
			return rowId.intValue();
		} catch (NoSuchMethodException e) {
			throw new Exception("No shippingCompanyAdded method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The shippingCompanyAdded method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Calls the parent's public no-argument dialogClosed; null types and arguments mean no
	 * parameters. Failures are only printed, so the close still goes ahead.
	 */
	private void dialogClosed() {
		try {
			Class[] parameterTypes = null;
			Object arguments[] = null;    		
			Method dialogClosedMethod = 
				parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes this editor and the current rowID to the parent. Lookup and access exceptions are
	 * rethrown as they are, and an exception from the parent's method is unwrapped.
	 */
	public void previousRecord() throws Exception {
		try {
			Class[] parameterTypes = {ShippingCompanyDetails.class, Integer.class};
			Object arguments[] = {this, new Integer(rowID)};    		
			Method previousRecordMethod = 
				parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Works like previousRecord, but calls the parent's nextRecord with the same two arguments.
	 */
	public void nextRecord() throws Exception {
		try {
			Class[] parameterTypes = {ShippingCompanyDetails.class, Integer.class};
			Object arguments[] = {this, new Integer(rowID)};    		
			Method nextRecordMethod = 
				parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
}
