/*
 * Builds the search-criteria panel for national accounts and turns its selections into an SQL
 * where clause. The panel has three auto-complete dropdowns (name, head office customer, account
 * manager) and a blank/Yes/No active selector. Each dropdown is backed by a pair of parallel
 * vectors, IDs and display names at matching indexes, which a loader method refills from the
 * database through Params.db_statement. Every loader puts a blank entry at index 0, so index 0
 * means "no criterion": clear() selects it and getWhereClause() skips it. init() loads the
 * dropdowns before clearing them.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class NationalAccountSearch  extends JPanel {
	/**
	 * The blank first entry means no active filter; indexes 1 and 2 equal booleanValue_YES and
	 * booleanValue_NO, which getWhereClause compares against the selected index.
	 */
	public static final String[] booleanValues = {"", "Yes", "No"};
    public static final int booleanValue_YES    = 1;
    public static final int booleanValue_NO     = 2;

    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL  = "No";

	/**
	 * Each index constant below is the position of its label in this array, e.g.
	 * matchingValue_CONTAINS = 1 picks "Contains".
	 */
	public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS    = 1;
	public static final int matchingValue_ENDS_WITH   = 2;
	
	private Object  parent;
	private JFrame  parentFrame;

	private AutoCompleteComboBox    nationalAccountName      = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox    headOfficeCustomer       = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox    accountManager           = new AutoCompleteComboBox(new Vector());
	private JComboBox               active                   = new JComboBox(booleanValues);

	/**
	 * Parallel to nationalAccountNames: the name at index i belongs to the ID at index i, and the
	 * two lookup methods translate between them with indexOf.
	 */
	private Vector<Integer>         nationalAccountIDs       = new Vector<Integer>();
	private Vector<String>          nationalAccountNames     = new Vector<String>();
	
	/**
	 * Parallel pair like the one above; the names are the composed display strings from
	 * Params.getCustomerName, not the bare trading names.
	 */
	private Vector<Integer>         headOfficeCustomerIDs    = new Vector<Integer>();
	private Vector<String>          headOfficeCustomerNames  = new Vector<String>();
	
	/**
	 * Parallel pair whose IDs are strings; index 0 holds "" in both vectors.
	 */
	private Vector<String>          userIDs                  = new Vector<String>();
	private Vector<String>          userNames                = new Vector<String>();

  	/**
  	 * Only builds the layout; the dropdowns stay empty until init() or loadDropdowns() runs.
  	 */
  	NationalAccountSearch(Object parent, JFrame parentFrame) {
  		this.parent      = parent;
  		this.parentFrame = parentFrame;
  		
      	setupPanel();
  	}
  	
 	/**
 	 * Stacks four rows in a vertical box: the name caption, the name dropdown, a caption row, then
 	 * the head office, account manager and active controls side by side.
 	 */
 	private void setupPanel() {
		nationalAccountName.setEditable(true);
		nationalAccountName.setBackground(Color.white);
		nationalAccountName.setStrict(true);

		headOfficeCustomer.setEditable(true);
		headOfficeCustomer.setBackground(Color.white);
		headOfficeCustomer.setStrict(true);

		accountManager.setEditable(true);
		accountManager.setBackground(Color.white);
		accountManager.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(nationalAccountName);

	    JPanel row2Panel = new JPanel();
	    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Head office customer:"));
		// Space-filled labels pad the caption row so each caption sits roughly over its control in
		// row3Panel, whose dropdowns the loaders size to 600 and 200 pixels wide.
		row2Panel.add(new JLabel("                                                                                                                                                                  "));
		row2Panel.add(new JLabel("Account manager:"));
		row2Panel.add(new JLabel("                                   "));
		row2Panel.add(new JLabel("Active: "));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(headOfficeCustomer);
		row3Panel.add(accountManager);
		row3Panel.add(active);

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel,"North");

		// BorderLayout keeps the criteria at their preferred height in North, with 10 pixels
		// between North and Center.
		setLayout(new BorderLayout(0,10));
		add(detailsPanel, "North");
		add(detailsPanel(), "Center");

		setBorder(new EmptyBorder(5,5,5,5));
	}

	private JPanel detailsPanel() {
		JPanel detailsPanel = new JPanel();
		
		return detailsPanel;
	}

  	/**
  	 * Returns null when the ID was never loaded; ID 0 returns "" because the blank sentinel sits
  	 * at index 0.
  	 */
  	private String getNationalAccountName(int nationalAccountID) {
  		String nationalAccountName = null;
  		Integer nationalAccountIDInteger = nationalAccountID;
  		int index = nationalAccountIDs.indexOf(nationalAccountIDInteger);
  		if (index >= 0) nationalAccountName = nationalAccountNames.elementAt(index);
  		
  		return nationalAccountName;
  	}

	/**
	 * An unknown name returns 0, the same ID as the blank entry; with duplicate names indexOf
	 * picks the first, i.e. the earliest in the query's name order.
	 */
	private int getNationalAccountID(String nationalAccountName) {
        Integer nationalAccountID = 0;
        
        int index = nationalAccountNames.indexOf(nationalAccountName);
        if (index >= 0) nationalAccountID = nationalAccountIDs.elementAt(index);

        return nationalAccountID;
	}

    /**
     * Refills the ID/name pair with the blank sentinel first and then every row ordered by name,
     * so dropdown index i always matches vector index i. An SQLException is rethrown as a plain
     * Exception carrying its message, SQL state and error code.
     */
    private void getNationalAccounts() throws Exception {
        nationalAccountIDs.removeAllElements();
        nationalAccountNames.removeAllElements();

        nationalAccountIDs.addElement(0);
        nationalAccountNames.addElement("");

        String          query = " select ID,"
        					  + "\t Name "
        					  + "from"
        					  + "\t tblNationalAccount "
        					  + "order by Name";

        try {
            ResultSet rs = Params.db_statement.executeQuery(query);
            while (rs.next()) {
            	int        nationalAccountID   = rs.getInt(1);
                // Names are trimmed so trailing padding from the column does not leak into display
                // or lookup; a null name is stored as null.
                String     nationalAccountName = rs.getString(2); if (nationalAccountName != null) nationalAccountName = nationalAccountName.trim();

                nationalAccountIDs.addElement(nationalAccountID);
                nationalAccountNames.addElement(nationalAccountName);
            }
            rs.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The current text is captured before setDataList replaces the list and reapplied
        // afterwards, so reloading on each show() keeps the user's choice.
        String currValue = (String) nationalAccountName.getSelectedItem();
        nationalAccountName.setDataList(nationalAccountNames);
        if (currValue != null) nationalAccountName.setSelectedItem(currValue);

        nationalAccountName.setPreferredSize(new Dimension(600,20));
    }

  	/**
  	 * Same lookup rule as getNationalAccountName: null for an unknown ID, "" for ID 0.
  	 */
  	private String getHeadOfficeCustomerName(int headOfficeCustomerID) {
  		String headOfficeCustomerName = null;
  		Integer headOfficeCustomerIDInteger = headOfficeCustomerID;
  		int index = headOfficeCustomerIDs.indexOf(headOfficeCustomerIDInteger);
  		if (index >= 0) headOfficeCustomerName = headOfficeCustomerNames.elementAt(index);
  		
  		return headOfficeCustomerName;
  	}

	/**
	 * Same lookup rule as getNationalAccountID; the argument must be the composed display string,
	 * not a bare trading name.
	 */
	private int getHeadOfficeCustomerID(String headOfficeCustomerName) {
        Integer headOfficeCustomerID = 0;
        
        int index = headOfficeCustomerNames.indexOf(headOfficeCustomerName);
        if (index >= 0) headOfficeCustomerID = headOfficeCustomerIDs.elementAt(index);

        return headOfficeCustomerID;
	}

    /**
     * Loads head office customers with their address parts and follows the same sentinel, rethrow
     * and selection-restoring steps as getNationalAccounts.
     */
    private void getHeadOfficeCustomers() throws Exception {
        headOfficeCustomerIDs.removeAllElements();
        headOfficeCustomerNames.removeAllElements();

        headOfficeCustomerIDs.addElement(0);
        headOfficeCustomerNames.addElement("");

        // customer type 4 is a head office
        String query = " select tblCustomer.ID,"
        		     + "\t tblCustomer.TradingName,"
                	 + "        tblAddress.Line1,"
                	 + "        tblAddress.Line2,"
                	 + "        tblAddress.Line3,"
                	 + "        tblAddress.Town,"
                	 + "        tblAddress.County,"
                	 + "        tblAddress.Postcode,"
                	 + "        tblAddress.Country"
 		             + " from"
		             + "   tblCustomer left join tblAddress on"
        		     + "     tblAddress.ID = tblCustomer.AddressID"
        		     + " where"
        		     + "  tblCustomer.CustomerTypeID = 4"
        		     + " order by tblCustomer.TradingName";

        try {
            ResultSet rs = Params.db_statement.executeQuery(query);
            while (rs.next()) {
            	int        headOfficeCustomerID = rs.getInt(1);
                String     headOfficeCustomerName = rs.getString(2);

                String     addressLine1    = rs.getString(3);
			                 rs.getString(4);
			                 rs.getString(5);
                String     addressTown     = rs.getString(6);
                             rs.getString(7);
                String     addressPostcode = rs.getString(8);
                             rs.getString(9);
                
                // Rows without a trading name are skipped for both vectors together, keeping IDs
                // and names the same length. The display name is built by Params.getCustomerName
                // from the trimmed name, first address line, town and postcode.
                if (headOfficeCustomerName != null) {
                	headOfficeCustomerName = Params.getCustomerName(headOfficeCustomerName.trim(), addressLine1, addressTown, addressPostcode);
                	headOfficeCustomerIDs.addElement(headOfficeCustomerID);
                	headOfficeCustomerNames.addElement(headOfficeCustomerName);
                }
            }
            rs.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        String currValue = (String) headOfficeCustomer.getSelectedItem();
        headOfficeCustomer.setDataList(headOfficeCustomerNames);
        if (currValue != null) headOfficeCustomer.setSelectedItem(currValue);

        headOfficeCustomer.setPreferredSize(new Dimension(600,20));
    }

    /**
     * A null ID is treated as "", which matches the sentinel at index 0 and so returns ""; an
     * unknown ID also returns "".
     */
    private String getUserName(String userID) {
  		String userName = "";

  		if (userID == null) userID = "";
  		int index = userIDs.indexOf(userID);
  		if (index >= 0) userName = userNames.elementAt(index);
  		
  		return userName;
  	}

	/**
	 * Mirror of getUserName: null becomes "", and an unmatched name yields "".
	 */
	private String getUserID(String userName) {
        String userID = "";

        if (userName == null) userName = "";
        int index = userNames.indexOf(userName);
        if (index >= 0) userID = userIDs.elementAt(index);

        return userID;
	}

    /**
     * The sentinel here is the string "" in both vectors, unlike the integer 0 used by the other
     * two loaders.
     */
    private void getUsers() throws Exception {
        userIDs.removeAllElements();
        userNames.removeAllElements();

        userIDs.addElement("");
        userNames.addElement("");

        String          query = " select UserID," +
                                "\t UserName " +
                                "from" +
                                "\t tblUser " +
                                "order by UserName";
        try {
            ResultSet rs = Params.db_statement.executeQuery(query);
            while (rs.next()) {
            	String     userID = rs.getString(1); if (userID != null) userID = userID.trim();
                String     userName = rs.getString(2); if (userName != null) userName = userName.trim();

                // A user with a missing or blank name is listed under the ID, e.g. UserID "jb "
                // with an empty UserName becomes "jb" in both vectors, so every row has visible
                // text.
                if ((userName == null || userName.equals("")) && userID != null) userName = userID;

                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            rs.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        String currValue = (String) accountManager.getSelectedItem();
        accountManager.setDataList(userNames);
        if (currValue != null) accountManager.setSelectedItem(currValue);

        accountManager.setPreferredSize(new Dimension(200,20));
    }
    
    /**
     * Loads in a fixed order; the first failure skips the remaining loaders and shows the message
     * in a dialog instead of propagating.
     */
    public void loadDropdowns() {
    	try {
	    	this.getNationalAccounts();
	    	this.getHeadOfficeCustomers();
	    	this.getUsers();
    	} catch (Exception ex) {
        	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * Loading comes before clear() so that index 0 exists to select in each dropdown.
     */
    public void init() {
    	loadDropdowns();
    	clear();
    	nationalAccountName.requestFocus();
    }

    /**
     * Index 0 is the blank entry in every control, so this removes all criteria.
     */
    public void clear() {
    	nationalAccountName.setSelectedIndex(0);
    	headOfficeCustomer.setSelectedIndex(0);
    	accountManager.setSelectedIndex(0);
    	active.setSelectedIndex(0);
    	nationalAccountName.requestFocus();
    }

    /**
     * Attaches the listener to each input control rather than to the panel itself, so keys typed
     * inside any field reach it, e.g. the Enter handling in NationalAccountSearchDetails.
     */
    public void addKeyListener(KeyListener l) {
    	nationalAccountName.addKeyListener(l);
    	headOfficeCustomer.addKeyListener(l);
    	accountManager.addKeyListener(l);
    	active.addKeyListener(l);
    }
   
    public void requestFocus() {
    	nationalAccountName.requestFocus();
    }
    
	/**
	 * Returns null when no control is set; otherwise the first condition opens with " where " and
	 * each later one is joined with " and ", in the order name, head office, manager, active. For
	 * example, head office ID 12 with Active Yes gives " where tblNationalAccount.HOCustomerID =
	 * 12 and tblNationalAccount.Active = 'T'".
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;
    	
		if (nationalAccountName.getSelectedIndex()!= 0) {
	    	if (whereClause == null) whereClause = " where tblNationalAccount.ID = " + getNationalAccountID((String) nationalAccountName.getSelectedItem());
	    	else                     whereClause = whereClause + " and tblNationalAccount.ID = " + getNationalAccountID((String) nationalAccountName.getSelectedItem());
	    }

		if (headOfficeCustomer.getSelectedIndex()!= 0) {
	    	if (whereClause == null) whereClause = " where tblNationalAccount.HOCustomerID = " + getHeadOfficeCustomerID((String) headOfficeCustomer.getSelectedItem());
	    	else                     whereClause = whereClause + " and tblNationalAccount.HOCustomerID = " + getHeadOfficeCustomerID((String) headOfficeCustomer.getSelectedItem());
	    }

		if (accountManager.getSelectedIndex()!= 0) {
	    	// The manager is matched on the user ID, not the display name, passed through
	    	// StringManager.SQLStringFormat and wrapped in single quotes.
	    	if (whereClause == null) whereClause = " where tblNationalAccount.AccountManager = '" + StringManager.SQLStringFormat(getUserID((String) accountManager.getSelectedItem())) + "'";
	    	else                     whereClause = whereClause + " and tblNationalAccount.AccountManager = '" + StringManager.SQLStringFormat(getUserID((String) accountManager.getSelectedItem())) + "'";
	    }

		// Yes maps to 'T' and No to 'F'; index 0 adds no condition.
		if (active.getSelectedIndex() > 0) {
			if (active.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) whereClause = " where tblNationalAccount.Active = 'T'";
				else                     whereClause = whereClause + " and tblNationalAccount.Active = 'T'";
			} else if (active.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) whereClause = " where tblNationalAccount.Active = 'F'";
				else                     whereClause = whereClause + " and tblNationalAccount.Active = 'F'";
			}
	    }
    	
		return whereClause;
 	}
}
