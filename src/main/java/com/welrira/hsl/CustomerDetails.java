/*
 * Shows a Customer editing panel in its own window with Ok and Cancel buttons, used either to add
 * a new customer or to view and edit an existing one. add() or find() set the mode and IDs and
 * build the window, then Ok saves through Customer.save and commits on the shared Params.db
 * connection. After a save, the parent object is told by reflection through customerSaved or
 * customerAdded. Closing or cancelling asks whether to save when the panel reports changes;
 * declining rolls the connection back and calls the parent's dialogClosed. Previous and next
 * record requests are also passed to the parent by reflection.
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

public class CustomerDetails
{
	/**
	 * The mode decides which parent callback runs after a save: customerAdded in add mode,
	 * customerSaved in view mode.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	
	/**
	 * The parent gets its callbacks by reflection, so its runtime class needs public methods with
	 * exactly these boxed types: customerSaved(Integer, Long, String, String, String, String),
	 * customerAdded(Long, String, String, String, String) returning Integer, dialogClosed(),
	 * previousRecord(CustomerDetails, Integer) and nextRecord(CustomerDetails, Integer).
	 */
	private Object parent;
	private JFrame dialog;
	
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private Customer customerDetails;
	
	/**
	 * Overwritten by the key that Customer.save returns, so after an add the callbacks receive the
	 * new customer's key rather than 0.
	 */
	private long customerID = 0;
	/**
	 * The row position sent back to the parent; it stays 0 in add mode until customerAdded returns
	 * a row.
	 */
	private int rowID = 0;
	private byte mode;
	/**
	 * Cleared by the discard paths before dispose, so the windowClosed event that follows dispose
	 * does not prompt a second time.
	 */
	private boolean checkModified = true;
	
	public CustomerDetails(Object parent)
	{
		this.parent = parent;
	}
	
	public void add()
	{
		// Resets both IDs and builds a fresh window every time, whereas find reuses an existing
		// one.
		rowID = 0;
		customerID = 0;
		mode = mode_ADD;
		
		createDialog();
		
		customerDetails.clear();
		customerDetails.add();
		
		dialog.setVisible(true);
	}
	
	public void find(int rowID, long customerID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		this.rowID = rowID;
		this.customerID = customerID;
		mode = mode_VIEW;
		
		// find builds the window only on its first call, so a parent can reuse one instance while
		// it steps through records.
		if(dialog == null)
		{
			createDialog();
		}
		
		customerDetails.find(this.customerID, enablePrevious, enableNext);
		
		dialog.setVisible(true);
	}
	
	private void createDialog()
	{
		dialog = new JFrame("Customer Details");
		dialog.setIconImage(Images.iconImage);
		// The close button does nothing by itself, so every close goes through windowClosing,
		// which decides whether to save or discard.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		customerDetails = new Customer(this, dialog, true);
		init();
		
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				customerDetails.requestFocus();
			}
			
			// If there are changes, Yes runs okayAction, which disposes the window only when the
			// save succeeds and leaves it open after an error. No rolls back uncommitted database
			// work, disposes the window and notifies the parent.
			public void windowClosing(WindowEvent e)
			{
				if(checkModified)
				{
					if(modified())
					{
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if(option == JOptionPane.YES_OPTION)
						{
							okayAction();
						}
						else
						{
							try
							{
								// A failed rollback is ignored so that the window still closes.
								Params.db.rollback();
							}
							catch(SQLException ex){}

							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}
					}
					else
					{
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}
				}
			}
			
			// Runs after dispose. It repeats the closing logic but does nothing once a discard
			// path has cleared checkModified.
			public void windowClosed(WindowEvent e)
			{
				if(checkModified)
				{
					if(modified())
					{
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if(option == JOptionPane.YES_OPTION)
						{
							okayAction();
						}
						else
						{
							try
							{
								Params.db.rollback();
							}
							catch(SQLException ex){}

							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}
					}
					else
					{
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}
				}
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
				// Cancel follows the same save-or-discard rules as closing the window.
				if(checkModified)
				{
					if(modified())
					{
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if(option == JOptionPane.YES_OPTION)
						{
							okayAction();
						}
						else
						{
							try
							{
								Params.db.rollback();
							}
							catch(SQLException ex){}

							checkModified = false;
							dialog.dispose();
							dialogClosed();
						}
					}
					else
					{
						checkModified = false;
						dialog.dispose();
						dialogClosed();
					}
				}
			}
		});
		
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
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
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(customerDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();
		// Centres the window over the main frame using integer division. For example, a frame at
		// (100,50) sized 800x600 and a window sized 400x300 give a shift of (200,150), placing the
		// window at (300,200).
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
	
	private void init()
	{
		customerDetails.init();
	}
	
	/**
	 * Reports whatever Customer.modified reports.
	 */
	private boolean modified()
	{
		boolean modifiedFlag = false;
		
		if(customerDetails.modified())
		{
			modifiedFlag = true;
		}
		
		return modifiedFlag;
	}
	
	/**
	 * Saves, notifies the parent for the current mode, then disposes the window. Any exception,
	 * including one thrown by the parent's callback after the commit, is shown in an error box and
	 * the window stays open.
	 */
	private void okayAction()
	{
		try
		{
			save();
			
			if(mode == mode_VIEW)
			{
				customerSaved();
			}
			
			if(mode == mode_ADD)
			{
				customerAdded();
			}
			
			dialog.dispose();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Like okayAction, but it leaves the window open and rethrows errors to the caller. After a
	 * first add it keeps the returned row and switches to view mode, so a later save goes through
	 * customerSaved instead of adding the customer again.
	 */
	public void actionSave() throws Exception
	{
		try
		{
			save();
			
			if(mode == mode_VIEW)
			{
				customerSaved();
			}
			
			if(mode == mode_ADD)
			{
				rowID = customerAdded();
				mode = mode_VIEW;
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	/**
	 * The commit runs only after Customer.save returns a key. Any failure rolls back first and is
	 * then rethrown, with an SQLException rewrapped so that its message carries the SQL state and
	 * vendor error code.
	 */
	private void save() throws Exception
	{
		try
		{
			customerID = customerDetails.save();
			Params.db.commit();
		}
		catch(SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch(SQLException exRB){}
			
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch(Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch(SQLException exRB){}
			
			throw ex;
		}
	}
	
	/**
	 * Builds the display strings that are sent to the parent. The address is formatted by
	 * Params.formatAddress, and contact details list only the non-null, non-empty phone, fax and
	 * email values. For example, phone "123", no fax and email "a@b" give "Phone: 123\nEmail:
	 * a@b".
	 */
	public void customerSaved() throws Exception
	{
		String customerName = customerDetails.getCustomerName();
		String address = Params.formatAddress
			(
				customerDetails.getAddress().getLine1(),
				customerDetails.getAddress().getLine2(),
				customerDetails.getAddress().getLine3(),
				customerDetails.getAddress().getTown(),
				customerDetails.getAddress().getCounty(),
				customerDetails.getAddress().getPostcode(),
				customerDetails.getAddress().getCountry()
			);
		
		String phoneNumber = customerDetails.getPhoneNumber();
		String faxNumber = customerDetails.getFaxNumber();
		String emailAddress = customerDetails.getEmailAddress();
		String customerType = customerDetails.getCustomerTypeName();
		
		String contactDetails = "";
		
		if((phoneNumber != null) && (!phoneNumber.equals("")))
		{
			// A newline goes only before the second and later entries, so the text never starts or
			// ends with one.
			if(!contactDetails.equals(""))
			{
				contactDetails += "\n";
			}
			contactDetails += "Phone: "+phoneNumber;
		}
		
		if((faxNumber != null) && (!faxNumber.equals("")))
		{
			if(!contactDetails.equals(""))
			{
				contactDetails += "\n";
			}
			contactDetails += "Fax: "+faxNumber;
		}
		
		if((emailAddress != null) && (!emailAddress.equals("")))
		{
			if(!contactDetails.equals(""))
			{
				contactDetails += "\n";
			}
			contactDetails += "Email:   "+emailAddress;
		}
		
		try
		{
			Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class};
			Object[] arguments = {new Integer(rowID), new Long(customerID), customerName, address, contactDetails, customerType};
			// getMethod finds only public methods and matches the parameter types exactly, so a
			// parent that declares int or long parameters would not match and this throws "No
			// customerSaved method found".
			Method customerSavedMethod = parent.getClass().getMethod("customerSaved", parameterTypes);
			customerSavedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException ex)
		{
			throw new Exception("No customerSaved method found");
		}
		catch(IllegalAccessException ex)
		{
			throw new Exception("The customerSaved method could not be accessed");
		}
		catch(InvocationTargetException ex)
		{
			// Rethrows the exception raised inside the parent's method so that its own message
			// reaches the user.
			throw (Exception)ex.getCause();
		}
	}
	
	/**
	 * Builds the same strings as customerSaved but sends no row, and returns the row index that
	 * the parent's customerAdded gives back.
	 */
	public int customerAdded() throws Exception
	{
		String customerName = customerDetails.getCustomerName();
		String address = Params.formatAddress
			(
				customerDetails.getAddress().getLine1(),
				customerDetails.getAddress().getLine2(),
				customerDetails.getAddress().getLine3(),
				customerDetails.getAddress().getTown(),
				customerDetails.getAddress().getCounty(),
				customerDetails.getAddress().getPostcode(),
				customerDetails.getAddress().getCountry()
			);
		
		String phoneNumber = customerDetails.getPhoneNumber();
		String faxNumber = customerDetails.getFaxNumber();
		String emailAddress = customerDetails.getEmailAddress();
		String customerType = customerDetails.getCustomerTypeName();
		
		String contactDetails = "";
		
		if((phoneNumber != null) && (!phoneNumber.equals("")))
		{
			if(!contactDetails.equals(""))
			{
				contactDetails += "\n";
			}
			contactDetails += "Phone: "+phoneNumber;
		}
		
		if((faxNumber != null) && (!faxNumber.equals("")))
		{
			if(!contactDetails.equals(""))
			{
				contactDetails += "\n";
			}
			contactDetails += "Fax: "+faxNumber;
		}
		
		if((emailAddress != null) && (!emailAddress.equals("")))
		{
			if(!contactDetails.equals(""))
			{
				contactDetails += "\n";
			}
			contactDetails += "Email:   "+emailAddress;
		}
		
		try
		{
			Class[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
			Object[] arguments = {new Long(customerID), customerName, address, contactDetails, customerType};
			Method customerAddedMethod = parent.getClass().getMethod("customerAdded", parameterTypes);
			Integer rowId = (Integer)customerAddedMethod.invoke(parent, arguments);
			return rowId.intValue();
		}
		catch(NoSuchMethodException ex)
		{
			throw new Exception("No customerAdded method found");
		}
		catch(IllegalAccessException ex)
		{
			throw new Exception("The customerAdded method could not be accessed");
		}
		catch(InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}
	
	/**
	 * Null parameter types make this look up a no-argument dialogClosed. Lookup or invocation
	 * failures are only printed, so closing never throws.
	 */
	private void dialogClosed()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException ex)
		{
			ex.printStackTrace();
		}
		catch(IllegalAccessException ex)
		{
			ex.printStackTrace();
		}
		catch(InvocationTargetException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends this instance and the current row to the parent's previousRecord. Lookup and access
	 * exceptions propagate unchanged, and exceptions from inside the parent are unwrapped.
	 */
	public void previousRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = {CustomerDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException ex)
		{
			throw ex;
		}
		catch(IllegalAccessException ex)
		{
			throw ex;
		}
		catch(InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}
	
	/**
	 * Mirrors previousRecord, calling the parent's nextRecord with the same arguments.
	 */
	public void nextRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = {CustomerDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException ex)
		{
			throw ex;
		}
		catch(IllegalAccessException ex)
		{
			throw ex;
		}
		catch(InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}
}
