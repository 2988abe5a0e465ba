/*
 * Manages a frame for adding a new pallet service company or viewing and editing an existing one,
 * around a PalletServiceCompany panel with Ok and Cancel buttons. add() and find() set the mode
 * and record IDs and then show the frame. Ok saves through the panel, commits Params.db, and then
 * reports the result to the parent. It calls palletServiceCompanyAdded in add mode and
 * palletServiceCompanySaved in view mode, both through reflection. Cancel and the window events
 * share one rule: if the panel reports changes, ask whether to save, and either save or roll back.
 * The checkModified flag stops the prompt once the close has been decided. Record navigation and
 * close notification are also passed to the parent by reflection.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

public class PalletServiceCompanyDetails {
	/**
	 * Chooses which parent callback okayAction and actionSave call after a save.
	 */
	private final static byte mode_ADD = 0;
	private final static byte mode_VIEW = 1;
	
	private Object parent;
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	
	private PalletServiceCompany palletServiceCompanyDetails;
	/**
	 * Zero in add mode until save() stores the ID returned by the panel.
	 */
	private long palletServiceCompanyID = 0;
	/**
	 * Row identifier shared with the parent. It is passed in by find, returned by
	 * palletServiceCompanyAdded, and sent back with saves and navigation calls.
	 */
	private int rowID = 0;
	
	private byte mode;
	//True if the row needs to be checked
	private boolean checkModified = true;
	
	public PalletServiceCompanyDetails(Object parent) {
		this.parent = parent;
	}
	
	public void add() {
		rowID = 0;
		palletServiceCompanyID = 0;
		mode = mode_ADD;
		// A new frame and panel are built on every add, while find reuses the frame when one
		// exists.
		createDialog();
		palletServiceCompanyDetails.clear();
		palletServiceCompanyDetails.add();
		dialog.setVisible(true);
	}
	
	public void find(int rowID,long palletServiceCompanyID,boolean enablePrevious,boolean enableNext) throws Exception {
		this.rowID = rowID;
		this.palletServiceCompanyID = palletServiceCompanyID;
		mode = mode_VIEW;
		if (dialog == null) {
			createDialog();
		}
		// The two flags are passed on to the panel, which decides whether previous and next
		// navigation are offered.
		palletServiceCompanyDetails.find(this.palletServiceCompanyID,enablePrevious,enableNext);
		dialog.setVisible(true);
	}
	
	private void createDialog() {
		dialog = new JFrame("Pallet Service Company Details");
		dialog.setIconImage(Images.iconImage);
		// The close button only fires windowClosing, so the frame stays open until the handler
		// below decides to dispose it.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		palletServiceCompanyDetails = new PalletServiceCompany(this,dialog,true);
		
		init();
		
		dialog.addWindowListener(new WindowAdapter() 
									{
										public void windowOpened(WindowEvent e) 
										{
											palletServiceCompanyDetails.requestFocus();
										}
										
										public void windowClosing(WindowEvent e) 
										{
											// Unsaved changes lead to a Save prompt. Yes saves
											// through okayAction. No rolls back the open
											// transaction and closes the frame without notifying
											// the parent of a save.
											if (checkModified) 
											{
												if (modified()) 
												{
													int option = JOptionPane.showConfirmDialog(dialog,
																							   "Do you want to save the changes made",
																							   "Save Changes",
																							   JOptionPane.YES_NO_OPTION,
																							   JOptionPane.QUESTION_MESSAGE);
			
													if (option == JOptionPane.YES_OPTION ) 
													{
														okayAction();
													} else 
													{
														try 
														{
															// A failed rollback is ignored so that the frame
															// still closes.
															Params.db.rollback();
														} catch (SQLException e1) {
													
														}
														checkModified = false;
														dialog.dispose();
														dialogClosed();
													}
												} else 
												{
													checkModified = false;
													dialog.dispose();
													dialogClosed();
												}
											}
											
										}
										
										public void windowClosed(WindowEvent e) 
										{
											// okayAction disposes the frame without clearing
											// checkModified, so this handler repeats the modified
											// check when a frame closed by Ok is disposed.
											if (checkModified) 
											{
												if (modified()) 
												{
													int option = JOptionPane.showConfirmDialog(dialog,
															   "Do you want to save the changes made",
															   "Save Changes",
															   JOptionPane.YES_NO_OPTION,
															   JOptionPane.QUESTION_MESSAGE);
	
													if (option == JOptionPane.YES_OPTION ) 
													{
														okayAction();
													} else 
													{
														try 
														{
															Params.db.rollback();
														} catch (SQLException e1) {
											
														}
														checkModified = false;
														dialog.dispose();
														dialogClosed();
													}
												} else 
												{
													checkModified = false;
													dialog.dispose();
													dialogClosed();
												}
											}		
										}
									});
		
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
												// Applies the same save-or-discard decision as the
												// close button, so Cancel with unsaved changes can
												// still save.
												if (checkModified) 
												{
													if (modified()) 
													{
														int option = JOptionPane.showConfirmDialog(dialog,
																"Do you want to save the changes made",
																"Save Changes",
																JOptionPane.YES_NO_OPTION,
																JOptionPane.QUESTION_MESSAGE);

														if (option == JOptionPane.YES_OPTION ) 
														{
															okayAction();
														} else 
														{
															try 
															{
																Params.db.rollback();
															} catch (SQLException e) {
												
															}
															checkModified = false;
															dialog.dispose();
															dialogClosed();
														}
													} else 
													{
														checkModified = false;
														dialog.dispose();
														dialogClosed();
													}
												}
											}
										}
									);
		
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
		buttonPanel.add(buttonBox,BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		dialog.getContentPane().add(palletServiceCompanyDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		
		dialog.pack();
		
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		
	}
	
	private void init() {
		palletServiceCompanyDetails.init();
	}
	
	private boolean modified() {
		boolean modifiedFlag = false;
		
		// Only the panel's own modified() result decides, so a change made only in this class
		// never counts as a modification.
		if (palletServiceCompanyDetails.modified()) {
			modifiedFlag = true;
		}
		
		return modifiedFlag;
	}
	
	private void okayAction() {
		try {
			// The parent is notified only after the commit succeeds. Any failure skips the
			// callback and dispose, reports the error, and leaves the frame open with its edits.
			save();
			if (mode == mode_VIEW) {
				palletServiceCompanySaved();
			}
			if (mode == mode_ADD) {
				palletServiceCompanyAdded();
			}
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Saves without closing the frame and lets any exception reach the caller.
	 */
	public void actionSave() throws Exception {
		try {
			save();
			if (mode == mode_VIEW) {
				palletServiceCompanySaved();
			}
			// After the first save in add mode, the returned row ID is kept and the mode switches.
			// A second save then calls palletServiceCompanySaved for the same row instead of
			// adding a duplicate row to the parent.
			if (mode == mode_ADD) {
				/* Set the state to mode_VIEW so that any more
				 * changes will be saved in update mode 
				 */
				rowID = palletServiceCompanyAdded();
				mode = mode_VIEW;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void save() throws Exception {
		try {
			// The panel's save returns the stored company ID. The commit follows only if that save
			// succeeds, so the work is committed as a single unit.
			palletServiceCompanyID = palletServiceCompanyDetails.save();
			Params.db.commit();
		} catch (SQLException ex) {
			try 
			{
				Params.db.rollback();
			} catch (SQLException e) {
			
			}
			// Adds the SQL state and vendor code to the message. For example, message "Duplicate
			// key", state 23000 and code 1062 give "Duplicate key [23000] Database error
			// code:1062".
			throw new Exception(ex.getMessage() + 
					" [" + 
					ex.getSQLState() + 
					"] Database error code:" +
					ex.getErrorCode());
		} catch (Exception ex) {
			try 
			{
				// Other failures also roll back, but they are rethrown unchanged.
				Params.db.rollback();
			} catch (SQLException e) {
			
			}
			throw ex;
		}
	}
	
	public void palletServiceCompanySaved() throws Exception {
		//Get details from the pallet service company details
		String palletServiceCompanyName = palletServiceCompanyDetails.getPalletServiceCompanyName();
		
		String address = Params.formatAddress(palletServiceCompanyDetails.getAddress().getLine1(),
											 palletServiceCompanyDetails.getAddress().getLine2(),
											 palletServiceCompanyDetails.getAddress().getLine3(),
											 palletServiceCompanyDetails.getAddress().getTown(),
											 palletServiceCompanyDetails.getAddress().getCounty(),
											 palletServiceCompanyDetails.getAddress().getPostcode(),
											 palletServiceCompanyDetails.getAddress().getCountry());

		
		
		String phoneNumber = palletServiceCompanyDetails.getPhoneNumber();
		
		String faxNumber = palletServiceCompanyDetails.getFaxNumber();
		
		String emailAddress = palletServiceCompanyDetails.getEmailAddress();
		
		// Builds one line per non-empty value, in the order phone, fax, email. For example, phone
		// 123 with an empty fax and no email gives just "Phone: 123". An empty string results when
		// all three are null or empty.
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
			// getMethod matches the boxed Integer and Long types exactly, so the parent's method
			// must declare Integer and Long, not int and long.
			Class[] parameterTypes = new Class[]{Integer.class,Long.class,String.class,String.class,String.class};
			Object[] arguments = new Object[] {new Integer(rowID),new Long(palletServiceCompanyID),palletServiceCompanyName,address,contactDetails};
		
			Method palletServiceCompanySavedMethod = parent.getClass().getMethod("palletServiceCompanySaved",parameterTypes);
			palletServiceCompanySavedMethod.invoke(parent,arguments);

		} catch (NoSuchMethodException e) {
			throw new Exception ("No palletServiceCompanySaved method found");
		} catch (IllegalAccessException e) {
			throw new Exception ("The palletServiceCompanySaved method could not be accessed");
		} catch (InvocationTargetException e) {
			// Unwraps the parent's own exception so the caller's error dialog shows its message.
			throw (Exception)e.getCause();
		}		
	}
	
	public int palletServiceCompanyAdded() throws Exception {
		String palletServiceCompanyName = palletServiceCompanyDetails.getPalletServiceCompanyName();
		
		String address = Params.formatAddress(palletServiceCompanyDetails.getAddress().getLine1(),
											 palletServiceCompanyDetails.getAddress().getLine2(),
											 palletServiceCompanyDetails.getAddress().getLine3(),
											 palletServiceCompanyDetails.getAddress().getTown(),
											 palletServiceCompanyDetails.getAddress().getCounty(),
											 palletServiceCompanyDetails.getAddress().getPostcode(),
											 palletServiceCompanyDetails.getAddress().getCountry());
		
		
		String phoneNumber = palletServiceCompanyDetails.getPhoneNumber();
		
		String faxNumber = palletServiceCompanyDetails.getFaxNumber();
		
		String emailAddress = palletServiceCompanyDetails.getEmailAddress();
		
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
			// Unlike the saved callback, no row ID is sent, because the parent creates the row and
			// returns its identifier.
			Class[] parameterTypes = new Class[]{Long.class,String.class,String.class,String.class};
			Object[] arguments = new Object[] {new Long(palletServiceCompanyID),palletServiceCompanyName,address,contactDetails};
		
			Method palletServiceCompanyAddedMethod = parent.getClass().getMethod("palletServiceCompanyAdded",parameterTypes);
			// The parent's return value becomes this object's rowID when actionSave calls this
			// method.
			Integer rowId = (Integer)palletServiceCompanyAddedMethod.invoke(parent,arguments);

			return rowId;
		} catch (NoSuchMethodException e) {
			throw new Exception ("No palletServiceCompanyAdded method found");
		} catch (IllegalAccessException e) {
			throw new Exception ("The palletServiceCompanyAdded method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}		
	}
	
	private void dialogClosed() {
		try {
			// Null parameter types and arguments select and invoke a no-argument dialogClosed
			// method.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			dialogClosedMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException e) {
			// Failures are only printed, so the frame has already closed whether or not the parent
			// is told.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}
	
	public void previousRecord() throws Exception {
		try {
			// Passes this details object and the current rowID so the parent can work out which
			// record is adjacent.
			Class[] parameterTypes = new Class[]{PalletServiceCompanyDetails.class,Integer.class};
			Object[] arguments = new Object[] {this,new Integer(rowID)};
			
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
			previousRecordMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException e) {
			// Reflection failures are rethrown unchanged, unlike the save callbacks, which turn
			// them into messages.
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	public void nextRecord() throws Exception {
		try {
			Class[] parameterTypes = new Class[]{PalletServiceCompanyDetails.class,Integer.class};
			Object[] arguments = new Object[] {this,new Integer(rowID)};
			
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
			nextRecordMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

}
