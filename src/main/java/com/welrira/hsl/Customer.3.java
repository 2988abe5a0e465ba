package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/*
 * Customer panel. Builds the address and contact tabs with their buttons,
 * and loads the lookup lists (address types, channels, sales reps, head
 * offices, RTM customers) from the database.
 */
class Customer extends JPanel {
	
	private JFrame parentFrame;



	private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector());
	
	private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector());
	
	private CustomerAddresses otherAddresses;
	private CustomerContacts contacts;
	private ContactHistory contactHistory;

	private JButton deleteAddressButton = new JButton(Images.deleteIcon);
	private JButton deleteContactButton = new JButton(Images.deleteIcon);
	

	private Vector<Integer> addressTypeIDs = new Vector();
	private Vector<String> addressTypeNames = new Vector();
	private Vector<Integer> customerChannelIDs = new Vector();
	private Vector<String> customerChannelNames = new Vector();
	private Vector<String> userIDs = new Vector();
	private Vector<String> userNames = new Vector();
	private Vector<Integer> headOfficeCustomerIDs = new Vector();
	private Vector<String> headOfficeCustomerNames = new Vector();
	private Vector<Integer> rtmCustomerIDs = new Vector();
	private Vector<String> rtmCustomerNames = new Vector();
	


	private JPanel setupOtherAddressesPanel() {
		JButton addAddressButton = new JButton(Images.addIcon);
		addAddressButton.setMaximumSize(new Dimension(22,22));
		addAddressButton.setPreferredSize(new Dimension(22,22));
		addAddressButton.setToolTipText("Add record");
		addAddressButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				otherAddresses.add();
			}
		});
		
		// The delete buttons are fields rather than locals, unlike the add buttons, so they remain
		// reachable from elsewhere in the class.
		deleteAddressButton.setMaximumSize(new Dimension(22,22));
		deleteAddressButton.setPreferredSize(new Dimension(22,22));
		deleteAddressButton.setToolTipText("Delete record");
		// Any exception from delete is shown as an error dialog over parentFrame with only its
		// message. A null message shows an empty dialog.
		deleteAddressButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					otherAddresses.delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		buttonPanel.add(addAddressButton);
		buttonPanel.add(deleteAddressButton);
		buttonPanel.setBorder(new EmptyBorder(5,5,0,0)); 
		
		JPanel addressDetailsPanel = new JPanel();
		addressDetailsPanel.setLayout(new BorderLayout());
		addressDetailsPanel.add(buttonPanel,BorderLayout.NORTH);
		// otherAddresses must already be set before this runs, or BorderLayout is handed a null
		// component. The same applies to contacts and contactHistory in setupContactsPanel.
		addressDetailsPanel.add(otherAddresses,BorderLayout.CENTER);

		return addressDetailsPanel;
	}

	private JPanel setupContactsPanel() {
		JButton addContactButton = new JButton(Images.addIcon);
		addContactButton.setMaximumSize(new Dimension(22,22));
		addContactButton.setPreferredSize(new Dimension(22,22));
		addContactButton.setToolTipText("Add record");
		addContactButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contacts.add();
			}
		});
		
		deleteContactButton.setMaximumSize(new Dimension(22,22));
		deleteContactButton.setPreferredSize(new Dimension(22,22));
		deleteContactButton.setToolTipText("Delete record");
		deleteContactButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					contacts.delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton emailContact = new JButton("Email");
		emailContact.setFont(emailContact.getFont().deriveFont(11f));
		emailContact.setPreferredSize(new Dimension(60,20));
		emailContact.setToolTipText("Email the contact");
		emailContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The wait cursor is reset on both the success path and the exception path, so
					// a failure cannot leave the button showing busy. An Error thrown by the call
					// is not caught and would leave it set.
					emailContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					emailContact();
					emailContact.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					emailContact.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		final JButton contactLetter = new JButton("Letter");
		contactLetter.setFont(contactLetter.getFont().deriveFont(11f));
		contactLetter.setPreferredSize(new Dimension(60,20));
		contactLetter.setToolTipText("Write a letter to the contact");
		contactLetter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					contactLetter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactLetter();
					contactLetter.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					contactLetter.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton addressLabel = new JButton("Label");
		addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
		addressLabel.setPreferredSize(new Dimension(60,20));
		addressLabel.setToolTipText("Create an address label for the contact");
		addressLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addressLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactAddressLabel();
					addressLabel.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					addressLabel.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton manualContact = new JButton("Contact");
		manualContact.setFont(manualContact.getFont().deriveFont(11f));
		manualContact.setPreferredSize(new Dimension(62,20));
		manualContact.setToolTipText("Record a manual contact");
		manualContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					manualContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					manualContact();
					manualContact.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					manualContact.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The Import Emails button is set up with its handler but is not added to buttonPanel
		// below, so it never appears on screen.
		final JButton importEmails = new JButton("Import Emails ...");
		importEmails.setFont(importEmails.getFont().deriveFont(11f));
		importEmails.setMaximumSize(new Dimension(90,20));
		importEmails.setPreferredSize(new Dimension(90,20));
		importEmails.setToolTipText("Import emails");
		importEmails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					importEmails.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					importEmails();
					importEmails.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					importEmails.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton addTask = new JButton("Task");
		addTask.setFont(addTask.getFont().deriveFont(11f));
		addTask.setPreferredSize(new Dimension(60,20));
		addTask.setToolTipText("Create a new task for the contact");
		addTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addTask.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					addTask();
					addTask.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					addTask.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton addToOutlookContacts = new JButton("Outlook");
		addToOutlookContacts.setFont(addToOutlookContacts.getFont().deriveFont(11f));
		addToOutlookContacts.setPreferredSize(new Dimension(60,20));
		addToOutlookContacts.setToolTipText("Create an Outlook contact for the contact");
		addToOutlookContacts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addToOutlookContacts.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					addToOutlookContacts();
					addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		buttonPanel.add(addContactButton);
		buttonPanel.add(deleteContactButton);
		// A two-space label acts as a spacer between the add/delete buttons and the action
		// buttons.
		buttonPanel.add(new JLabel("  "));
		buttonPanel.add(emailContact);
		buttonPanel.add(contactLetter);
		buttonPanel.add(addressLabel);
		buttonPanel.add(manualContact);
		buttonPanel.add(addTask);
		buttonPanel.add(addToOutlookContacts);
		buttonPanel.setBorder(new EmptyBorder(5,5,0,0)); 
		
		JPanel contactDetailsPanel = new JPanel();
		contactDetailsPanel.setLayout(new BorderLayout());
		contactDetailsPanel.add(buttonPanel,BorderLayout.NORTH);
		contactDetailsPanel.add(contacts,BorderLayout.CENTER);

		JTabbedPane contactsPane = new JTabbedPane();
		contactsPane.add("Contacts",contactDetailsPanel);
		contactsPane.add("History",contactHistory);
		
		JPanel contactsPanel = new JPanel();
		contactsPanel.setLayout(new BorderLayout());
		// The tabs are placed WEST so they keep their preferred width. The empty CENTER panel
		// takes up the leftover space instead of stretching the tabs.
		contactsPanel.add(contactsPane,BorderLayout.WEST);
		contactsPanel.add(new JPanel(),BorderLayout.CENTER);

		return contactsPanel;
	}


	
	/**
	 * Returns null when the ID is not loaded, unlike getCustomerChannelName, which returns an
	 * empty string, so callers must allow for null here. ID 0 finds the blank entry at index 0 and
	 * yields "".
	 */
	private String getAddressTypeName(int addressTypeID) {
		String addressTypeName = null;
		int index = addressTypeIDs.indexOf(new Integer(addressTypeID));
		if (index >= 0) {
			addressTypeName = addressTypeNames.elementAt(index);
		}
		return addressTypeName;
	}
	
	/**
	 * Falls back to 0, the ID of the blank entry, when the name is not found. If two types share a
	 * name, indexOf returns the first, so the later ID can never be selected by name.
	 */
	private int getAddressTypeID(String addressTypeName) {
		Integer addressTypeID = new Integer(0);
		int index = addressTypeNames.indexOf(addressTypeName);
		if (index >= 0) {
			addressTypeID = addressTypeIDs.elementAt(index);
		}
		return addressTypeID;
	}
	
	/**
	 * Refills the parallel lists addressTypeIDs and addressTypeNames, which must stay the same
	 * length so that an index found in one is valid in the other. The first entry is always ID 0
	 * with an empty name, so the combo box offers a blank choice and getAddressTypeID("") maps
	 * back to 0.
	 */
	private void getAddressTypes() throws Exception {
		String query;
		// Both lists are cleared before reloading so that calling this again does not pile
		// duplicate rows behind the old ones.
		addressTypeIDs.removeAllElements();
		addressTypeNames.removeAllElements();
		addressTypeIDs.addElement(new Integer(0));
		addressTypeNames.addElement("");
		
		query = 
			" select ID," +
			"	 Name" +
			" from" +
			"	 tblAddressType" +
			" order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int addressTypeID = resultSet.getInt(1);
				String addressTypeName = resultSet.getString(2);
				// A null name is kept as null rather than skipped, so each ID still has a matching
				// slot in the name list and the two lists stay aligned.
				if (addressTypeName != null) addressTypeName = addressTypeName.trim();
				addressTypeIDs.addElement(new Integer(addressTypeID));
				addressTypeNames.addElement(addressTypeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		// The list is handed to the combo box before its size is read, so the preferred width
		// reflects the loaded names. The width has a floor of 100 pixels, so an empty or short
		// list still gets a usable box; for example a computed 64 becomes 100, while 180 is kept.
		addressType.setDataList(addressTypeNames);
		int width = (int)addressType.getPreferredSize().getWidth();
		if (width < 100) width = 100;
		addressType.setPreferredSize(new Dimension(width,20));
	}
	
	private int getCustomerChannelID(String customerChannelName) {
		Integer customerChannelID = new Integer(0);
		int index = customerChannelNames.indexOf(customerChannelName);
		if (index >= 0) customerChannelID = customerChannelIDs.elementAt(index);
		return customerChannelID;
	}
	
	/**
	 * An unknown ID gives "" rather than null, which matches the blank entry's name.
	 */
	private String getCustomerChannelName(int customerChannelID) {
		String customerChannelName = "";
		int index = customerChannelIDs.indexOf(new Integer(customerChannelID));
		if (index >= 0) customerChannelName = customerChannelNames.elementAt(index);
		return customerChannelName;
	}
	
	/**
	 * Same parallel-list rule as getAddressTypes: ID 0 paired with "" comes first, and null names
	 * keep their slot. The box is given a fixed width of 300 pixels instead of a measured one.
	 */
	private void getCustomerChannels() throws Exception {
		String query;
		customerChannelIDs.removeAllElements();
		customerChannelNames.removeAllElements();
		customerChannelIDs.addElement(new Integer(0));
		customerChannelNames.addElement("");
		
		query = 
			" select ID," +
			"	 Name" +
			" from" +
			"	 tblCustomerChannel" +
			" order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerChannelID = resultSet.getInt(1);
				String customerChannelName = resultSet.getString(2);
				if (customerChannelName != null) customerChannelName = customerChannelName.trim();
				customerChannelIDs.addElement(new Integer(customerChannelID));
				customerChannelNames.addElement(customerChannelName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		customerChannel.setDataList(customerChannelNames);
		customerChannel.setPreferredSize(new Dimension(300,20));
	}
	
	/**
	 * A null userID is treated as "", so it resolves to the blank entry instead of failing the
	 * lookup.
	 */
	private String getUserName(String userID) {
		String userName = "";
		if (userID == null) userID = "";
		int index = userIDs.indexOf(userID);
		if (index >= 0) userName = userNames.elementAt(index);
		return userName;
	}
	
	/**
	 * A null name becomes "" and resolves to the blank user ID "". Since unnamed users are listed
	 * under their ID, looking up that ID as a name returns that user.
	 */
	private String getUserID(String userName) {
		String userID = "";
		if (userName == null) userName = "";
		int index = userNames.indexOf(userName);
		if (index >= 0) userID = userIDs.elementAt(index);
		return userID;
	}
	
	/**
	 * User IDs are strings, so the blank entry is "" paired with "" rather than 0. A user with a
	 * null or blank name is listed under their ID, so no row shows as empty apart from the leading
	 * blank one. An ID that is null after the query still takes a slot, keeping both lists
	 * aligned.
	 */
	private void getUsers() throws Exception {
		String query;
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");
		
		query = 
			" select UserID," +
			"	 UserName" +
			" from" +
			"	 tblUser" +
			" order by UserName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				// Runs after trimming, so a name made only of spaces also falls back to the ID.
				if ((userName == null || userName.equals("")) && userID != null) userName = userID;
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		salesRep.setDataList(userNames);
		salesRep.setPreferredSize(new Dimension(170,20));
	}
	
	/**
	 * Returns null for an ID that is not loaded, for example a customer whose trading name was
	 * null and so was skipped.
	 */
	private String getHeadOfficeCustomerName(int headOfficeCustomerID) {
		String headOfficeCustomerName = null;
		int index = headOfficeCustomerIDs.indexOf(new Integer(headOfficeCustomerID));
		if (index >= 0) {
			headOfficeCustomerName = headOfficeCustomerNames.elementAt(index);
		}
		return headOfficeCustomerName;
	}
	
	private int getHeadOfficeCustomerID(String headOfficeCustomerName) {
		Integer headOfficeCustomerID = new Integer(0);
		int index = headOfficeCustomerNames.indexOf(headOfficeCustomerName);
		if (index >= 0) headOfficeCustomerID = headOfficeCustomerIDs.elementAt(index);
		return headOfficeCustomerID;
	}
	
	/**
	 * Loads customers whose CustomerTypeID is 4 into the head office lists, blank entry first. The
	 * address is fetched by a left join, so a customer with no address row is still listed, with
	 * null address fields passed on.
	 */
	private void getHeadOfficeCustomers() throws Exception {
		String query;
		headOfficeCustomerIDs.removeAllElements();
		headOfficeCustomerNames.removeAllElements();
		headOfficeCustomerIDs.addElement(new Integer(0));
		headOfficeCustomerNames.addElement("");
		
		query = 
			" select tblCustomer.ID," +
			"	 tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country" +
			" from" +
			"   tblCustomer left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID" +
			" where" +
			"  tblCustomer.CustomerTypeID = 4" +    // 4 = Head Office
			" order by tblCustomer.TradingName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int headOfficeCustomerID = resultSet.getInt(1);
				String headOfficeCustomerName = resultSet.getString(2);
				// Only lines 1, town and postcode feed the display name. The other address columns
				// are read but not used.
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				// Rows with a null TradingName are left out of both lists together, so the IDs and
				// names stay aligned. This is unlike the address type and channel loaders, which
				// keep null names.
				if (headOfficeCustomerName != null) {
					// The shown name is built by Params.getCustomerName from the trading name plus
					// line 1, town and postcode. getHeadOfficeCustomerID does an exact match on
					// this built string, so a name typed in any other form maps to 0.
					headOfficeCustomerName = Params.getCustomerName(headOfficeCustomerName.trim(),addressLine1,addressTown,addressPostcode);
					headOfficeCustomerIDs.addElement(new Integer(headOfficeCustomerID));
					headOfficeCustomerNames.addElement(headOfficeCustomerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		headOfficeCustomer.setDataList(headOfficeCustomerNames);
		headOfficeCustomer.setPreferredSize(new Dimension(400,20));
	}
	
	private String getRTMCustomerName(int rtmCustomerID) {
		String rtmCustomerName = null;
		int index = rtmCustomerIDs.indexOf(new Integer(rtmCustomerID));
		if (index >= 0) {
			rtmCustomerName = rtmCustomerNames.elementAt(index);
		}
		return rtmCustomerName;
	}
	
	/**
	 * Falls back to 0, the blank entry. Two RTM customers whose built names match exactly both
	 * resolve to the first one's ID.
	 */
	private int getRTMCustomerID(String rtmCustomerName) {
		Integer rtmCustomerID = new Integer(0);
		int index = rtmCustomerNames.indexOf(rtmCustomerName);
		if (index >= 0) rtmCustomerID = rtmCustomerIDs.elementAt(index);
		return rtmCustomerID;
	}
	
	/**
	 * Same as getHeadOfficeCustomers but for CustomerTypeID 1, with the same null-name skip and
	 * built display names.
	 */
	private void getRTMCustomers() throws Exception {
		String query;
		rtmCustomerIDs.removeAllElements();
		rtmCustomerNames.removeAllElements();
		rtmCustomerIDs.addElement(new Integer(0));
		rtmCustomerNames.addElement("");
		
		query = 
			" select tblCustomer.ID," +
			"	 tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country" +
			" from" +
			"   tblCustomer left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID" +
			" where" +
			"  tblCustomer.CustomerTypeID = 1" +    // 1 = RTM
			" order by tblCustomer.TradingName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int rtmCustomerID = resultSet.getInt(1);
				String rtmCustomerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				if (rtmCustomerName != null) {
					rtmCustomerName = Params.getCustomerName(rtmCustomerName.trim(),addressLine1,addressTown,addressPostcode);
					rtmCustomerIDs.addElement(new Integer(rtmCustomerID));
					rtmCustomerNames.addElement(rtmCustomerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		// The primary and secondary boxes are given the same Vector. A later reload clears and
		// refills that one Vector, so both boxes always offer the same list.
		primaryRTMCustomer.setDataList(rtmCustomerNames);
		secondaryRTMCustomer.setDataList(rtmCustomerNames);
		primaryRTMCustomer.setPreferredSize(new Dimension(400,20));
		secondaryRTMCustomer.setPreferredSize(new Dimension(400,20));
	}
	

}
