/*
 * Builds a Swing panel of seven expense search filters (customer, customer group, parent customer,
 * brand, date, sales rep and expense type) and turns the filled-in ones into a SQL where clause.
 * Each loader runs a query through Params.db_statement and fills a pair of parallel Vectors, one
 * of IDs and one of display names, that both begin with a blank placeholder (ID 0, or user ID "").
 * The combos show the names, and getWhereClause maps each non-blank selection back to its ID by
 * position, adding one condition per filter. init loads the lists before clear selects index 0,
 * because index 0 is the blank placeholder that both clear and getWhereClause treat as "no
 * filter".
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class ExpenseSearch extends JPanel {
    /**
     * Options for a blank/Yes/No choice. The int constants are indices into booleanValues, so
     * YES=1 and NO=2 must stay in step with the array order, with index 0 as the blank entry.
     */
    public static final String[] booleanValues = { "", "Yes", "No" };
    public static final int      booleanValue_YES = 1;
    public static final int      booleanValue_NO  = 2;
    public static final String   booleanValue_YES_VAL = "Yes";
    public static final String   booleanValue_NO_VAL  = "No";

    /**
     * Text-matching modes; each constant is the array index of its label.
     */
    public static final String[] matchingValues = { "Starts with", "Contains", "Ends with" };
    public static final int      matchingValue_STARTS_WITH = 0;
    public static final int      matchingValue_CONTAINS    = 1;
    public static final int      matchingValue_ENDS_WITH   = 2;

    /**
     * Comparison operators for the date filter. The listener in setupPanel and getWhereClause both
     * compare getSelectedIndex() against these constants, so reordering the array changes which
     * SQL operator each label produces.
     */
    public static final String[] dateValues = { "=", "<", "<=", ">", ">=", "between" };
    public static final int      dateValue_EQUAL                 = 0;
    public static final int      dateValue_LESS_THAN             = 1;
    public static final int      dateValue_LESS_THAN_OR_EQUAL    = 2;
    public static final int      dateValue_GREATER_THAN          = 3;
    public static final int      dateValue_GREATER_THAN_OR_EQUAL = 4;
    public static final int      dateValue_BETWEEN               = 5;

    private Object                  parent;
    /**
     * Owner window for the error dialog that loadDropdowns shows when a query fails.
     */
    private JFrame                  parentFrame;

    // Search fields.
    private AutoCompleteComboBox customerName       = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox customerGroupName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox parentCustomerName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox brand             = new AutoCompleteComboBox(new Vector<String>());
    private JComboBox         expenseDateValue         = new JComboBox(dateValues);
    private JDatePicker       expenseDateFrom;
    private JLabel            expenseDateToLabel       = new JLabel("  and: ");
    private JDatePicker       expenseDateTo;
    private AutoCompleteComboBox salesRep          = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox expenseType       = new AutoCompleteComboBox(new Vector<String>());

    // Drop down data.
    private Vector<Integer>       customerIDs        = new Vector<Integer>();
    private Vector<String>        customerNames      = new Vector<String>();
    private Vector<Integer>       customerGroupIDs   = new Vector<Integer>();
    private Vector<String>        customerGroupNames = new Vector<String>();
    private Vector<Integer>       parentCustomerIDs  = new Vector<Integer>();
    private Vector<String>        parentCustomerNames = new Vector<String>();
    private Vector<Integer>       brandIDs           = new Vector<Integer>();
    private Vector<String>        brandNames         = new Vector<String>();
    private Vector<String>        userIDs            = new Vector<String>();
    private Vector<String>        userNames          = new Vector<String>();
    private Vector<Integer>       expenseTypeIDs     = new Vector<Integer>();
    private Vector<String>        expenseTypeNames   = new Vector<String>();

    /**
     * Stores the owners and builds the widgets; the drop-downs hold no data until loadDropdowns or
     * init runs.
     */
    ExpenseSearch (Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        setupPanel ();
    } // ExpenseSearch constructor.

    /**
     * Configures each input, creates the two date pickers as commitEdit overrides, wires the
     * operator listener and lays out one labelled row per filter.
     */
    private void setupPanel () {
      customerName.setEditable (true);
      customerName.setBackground (Color.white);
      customerName.setStrict (true);
      customerGroupName.setEditable (true);
      customerGroupName.setBackground (Color.white);
      customerGroupName.setStrict (true);
      parentCustomerName.setEditable (true);
      parentCustomerName.setBackground (Color.white);
      parentCustomerName.setStrict (true);
      brand.setEditable (true);
      brand.setBackground (Color.white);
      brand.setStrict (true);
      expenseDateValue.setEditable (false);
      expenseDateValue.setBackground (new JPanel ().getBackground ());
      expenseDateValue.setPreferredSize (new Dimension (70, 20));
      // Shows the "and:" label and the second picker only while "between" is selected. For every
      // other operator getWhereClause reads only expenseDateFrom, so the visible fields match what
      // the query will use.
      expenseDateValue.addActionListener (new ActionListener () {
        @Override
        public void actionPerformed (ActionEvent ae) {
          if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_BETWEEN) {
            expenseDateToLabel.setVisible (true);
            expenseDateTo.setVisible (true);
          }
          else {
            expenseDateToLabel.setVisible (false);
            expenseDateTo.setVisible (false);
          }
        }
      });
      // Missing month and year default to the current date.
      expenseDateFrom = new JDatePicker () {
        @Override
        public void commitEdit() {
          // Runs before the parent commit so that a partly typed date, such as a day alone, gets
          // the month and year from Params.getCurrentDate for any field dateModel reports as
          // unset. An exception while filling a field is swallowed, so the commit still goes ahead
          // with whatever fields are set.
          if (!dateModel.isSet (Calendar.MONTH)) {
            try {
              dateModel.set (Calendar.MONTH, Params.getCurrentDate ().get (Calendar.MONTH));
            } catch (Exception ex) { }
          }
          if (!dateModel.isSet (Calendar.YEAR)) {
            try {
              dateModel.set (Calendar.YEAR, Params.getCurrentDate ().get (Calendar.YEAR));
            } catch (Exception ex) { }
          }
          super.commitEdit ();
        }
      };
      expenseDateFrom.setPreferredSize (new Dimension (110, 20));
      expenseDateFrom.setEditable (true);
      // Same defaulting as expenseDateFrom, applied to the upper bound that only "between" mode
      // reads.
      expenseDateTo = new JDatePicker () {
        @Override
        public void commitEdit() {
          if (!dateModel.isSet (Calendar.MONTH)) {
            try {
              dateModel.set (Calendar.MONTH, Params.getCurrentDate ().get (Calendar.MONTH));
            } catch (Exception ex) { }
          }
          if (!dateModel.isSet (Calendar.YEAR)) {
            try {
              dateModel.set (Calendar.YEAR, Params.getCurrentDate ().get (Calendar.YEAR));
            } catch (Exception ex) { }
          }
          super.commitEdit ();
        }
      };
      expenseDateTo.setPreferredSize (new Dimension (110, 20));
      expenseDateTo.setEditable (true);
      // Start hidden to match the initial operator at index 0 ("="); the listener reveals them
      // when "between" is picked.
      expenseDateToLabel.setVisible (false);
      expenseDateTo.setVisible (false);
      salesRep.setEditable (true);
      salesRep.setBackground (Color.white);
      salesRep.setFont (salesRep.getFont ().deriveFont (Font.PLAIN));
      salesRep.setStrict (true);
      expenseType.setEditable (true);
      expenseType.setBackground (Color.white);
      expenseType.setStrict (true);

      // Display.
      JPanel customerPanel = new JPanel ();
      // Each field is wrapped in a left-aligned FlowLayout panel with no gaps, because GridLayout
      // stretches its children to fill the cell. The wrapper lets each combo keep the preferred
      // width its loader sets.
      customerPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      customerPanel.add (customerName);
      JPanel customerGroupPanel = new JPanel ();
      customerGroupPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      customerGroupPanel.add (customerGroupName);
      JPanel parentCustomerPanel = new JPanel ();
      parentCustomerPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      parentCustomerPanel.add (parentCustomerName);
      JPanel brandPanel = new JPanel ();
      brandPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      brandPanel.add (brand);
      JPanel expenseDatePanel = new JPanel ();
      expenseDatePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      expenseDatePanel.add (expenseDateValue);
      expenseDatePanel.add (new JLabel ("  "));
      expenseDatePanel.add (expenseDateFrom);
      expenseDatePanel.add (expenseDateToLabel);
      expenseDatePanel.add (expenseDateTo);
      JPanel salesRepPanel = new JPanel ();
      salesRepPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      salesRepPanel.add (salesRep);
      JPanel expenseTypePanel = new JPanel ();
      expenseTypePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      expenseTypePanel.add (expenseType);
      JPanel labelsPanel = new JPanel ();
      // Labels and fields sit in two separate seven-row grids side by side. The label order here
      // must match the order fields are added to fieldsPanel below, or labels will sit beside the
      // wrong inputs.
      labelsPanel.setLayout (new GridLayout (7, 0, 0, 7));
      labelsPanel.add (new JLabel ("Customer: "));
      labelsPanel.add (new JLabel ("Customer group: "));
      labelsPanel.add (new JLabel ("Parent customer: "));
      labelsPanel.add (new JLabel ("Brand: "));
      labelsPanel.add (new JLabel ("Date: "));
      labelsPanel.add (new JLabel ("Sales rep: "));
      labelsPanel.add (new JLabel ("Type: "));
      JPanel fieldsPanel = new JPanel ();
      fieldsPanel.setLayout (new GridLayout (7, 0, 0, 3));
      fieldsPanel.add (customerPanel);
      fieldsPanel.add (customerGroupPanel);
      fieldsPanel.add (parentCustomerPanel);
      fieldsPanel.add (brandPanel);
      fieldsPanel.add (expenseDatePanel);
      fieldsPanel.add (salesRepPanel);
      fieldsPanel.add (expenseTypePanel);
      // Put the main part together.
      JPanel detailsPanel = new JPanel ();
      detailsPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      detailsPanel.add (labelsPanel);
      detailsPanel.add (fieldsPanel);
      // Put it all together.
      setLayout (new BorderLayout (0, 10));
      add (detailsPanel, BorderLayout.NORTH);
      setBorder (new EmptyBorder (5, 5, 5, 5));
    } // setupPanel method.

    /**
     * Reverse lookup from ID to display name; it returns null when the ID is not in the loaded
     * list.
     */
    private String getCustomerName (int customerID) {
        String customerName = null;
        int i = customerIDs.indexOf (customerID);
        if (i >= 0) {
            customerName = customerNames.elementAt (i);
        }
        return (customerName);
    } // getCustomerName method.

    /**
     * Maps a display name back to its ID by finding the first matching position in customerNames.
     * If two customers share a display string, the first one's ID wins, and an unknown name yields
     * 0, the placeholder's ID. Example: names ["", "X, Town"] with IDs [0, 42] give
     * getCustomerID("X, Town") = 42.
     */
    private int getCustomerID (String customerName) {
        Integer customerID = new Integer (0);
        int i = customerNames.indexOf (customerName);
        if (i >= 0) {
            customerID = customerIDs.elementAt (i);
        }
        return (customerID.intValue ());
    } // getCustomerID method.

    /**
     * Rebuilds the customer lists from tblCustomer left-joined to its address, ordered by trading
     * name, then refreshes the combo. Because of the left join, customers without an address row
     * still appear, with null address columns.
     */
    private void getCustomers () throws Exception {
        customerIDs.removeAllElements ();
        customerNames.removeAllElements ();
        // This placeholder at index 0 is what clear selects and what getWhereClause treats as no
        // customer filter.
        customerIDs.addElement (new Integer (0));
        customerNames.addElement ("");
        String query = 
            " select tblCustomer.ID," +
            "\t tblCustomer.TradingName," +
            "        tblAddress.Line1," +
            "        tblAddress.Line2," +
            "        tblAddress.Line3," +
            "        tblAddress.Town," +
            "        tblAddress.County," +
            "        tblAddress.Postcode," +
            "        tblAddress.Country " +
            "from   tblCustomer " +
            "left join tblAddress on " +
            "    tblAddress.ID = tblCustomer.AddressID " +
            "order by tblCustomer.TradingName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            while (resultSet.next ()) {
                int    customerID = resultSet.getInt (1);
                String customerName = resultSet.getString (2);
                String addressLine1 = resultSet.getString (3);
                String addressLine2 = resultSet.getString (4);
                String addressLine3 = resultSet.getString (5);
                String addressTown = resultSet.getString (6);
                String addressCounty = resultSet.getString (7);
                String addressPostcode = resultSet.getString (8);
                String addressCountry = resultSet.getString (9);
                // A row with a null trading name is skipped entirely and added to neither Vector,
                // so the two stay aligned.
                if (customerName != null) {
                    customerName = Params.getCustomerName (customerName.trim (), addressLine1, addressTown, addressPostcode);
                    customerIDs.addElement (new Integer (customerID));
                    customerNames.addElement (customerName);
                }
            }
            resultSet.close ();
        }
        catch (SQLException ex) {
            // SQL failures are rewrapped as plain Exceptions whose message carries the SQL state
            // and vendor error code; loadDropdowns shows that text in its dialog.
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
        // The current text is captured before setDataList and passed back to setSelectedItem
        // afterwards, so the choice made before a reload is requested again on the new list.
        String currValue = (String) customerName.getSelectedItem ();
        customerName.setDataList (customerNames);
        if (currValue != null) {
            customerName.setSelectedItem (currValue);
        }
        customerName.setPreferredSize (new Dimension (700, 20));
    } // getCustomers method.

    /**
     * Group name to ID, or 0 when not found. Groups whose name column is null are stored as null,
     * so a null name passed in matches the first such row.
     */
    private int getCustomerGroupID (String customerGroupName) {
        Integer customerGroupID = new Integer (0);
        int i = customerGroupNames.indexOf (customerGroupName);
        if (i >= 0) {
            customerGroupID = customerGroupIDs.elementAt (i);
        }
        return (customerGroupID.intValue ());
    } // getCustomerGroupID method.

    /**
     * Unlike getCustomerName, this returns an empty string rather than null when the ID is not
     * loaded.
     */
    private String getCustomerGroupName (int customerGroupID) {
        String customerGroupName = "";
        int i = customerGroupIDs.indexOf (customerGroupID);
        if (i >= 0) {
            customerGroupName = customerGroupNames.elementAt (i);
        }
        return (customerGroupName);
    } // getCustomerGroupName method.

    /**
     * Loads tblCustomerGroup ordered by name. Unlike customers, a row with a null name is still
     * added (as null), so every row keeps a slot in both Vectors.
     */
    private void getCustomerGroups () throws Exception {
        customerGroupIDs.removeAllElements ();
        customerGroupNames.removeAllElements ();
        customerGroupIDs.addElement (new Integer (0));
        customerGroupNames.addElement ("");
        String query = 
            " select ID," +
            "\t Name " +
            "from\t tblCustomerGroup " +
            "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            while (resultSet.next ()) {
                int    customerGroupID = resultSet.getInt (1);
                String customerGroupName = resultSet.getString (2);
                if (customerGroupName != null) {
                    customerGroupName = customerGroupName.trim ();
                }
                customerGroupIDs.addElement (new Integer (customerGroupID));
                customerGroupNames.addElement (customerGroupName);
            }
            resultSet.close ();
        }
        catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
        String currValue = (String) customerGroupName.getSelectedItem ();
        customerGroupName.setDataList (customerGroupNames);
        if (currValue != null) {
            customerGroupName.setSelectedItem (currValue);
        }
        // Width is set after loading; each loader gives its combo its own fixed width (700, 300,
        // 400, 200, 150 and 200 pixels).
        customerGroupName.setPreferredSize (new Dimension (300, 20));
    } // getCustomerGroups method.

    /**
     * Returns null for an ID that is not in the loaded parent list.
     */
    private String getParentCustomerName (int parentCustomerID) {
        String parentCustomerName = null;
        int i = parentCustomerIDs.indexOf (parentCustomerID);
        if (i >= 0) {
            parentCustomerName = parentCustomerNames.elementAt (i);
        }
        return (parentCustomerName);
    } // getParentCustomerName method.

    /**
     * Parent name to ID by first matching position, or 0 when the name is not loaded.
     */
    private int getParentCustomerID (String parentCustomerName) {
        Integer parentCustomerID = new Integer (0);
        int i = parentCustomerNames.indexOf (parentCustomerName);
        if (i >= 0) {
            parentCustomerID = parentCustomerIDs.elementAt (i);
        }
        return (parentCustomerID.intValue ());
    } // getParentCustomerID method.

    /**
     * Loads tblParentCustomer ordered by name. Names are stored exactly as returned, without
     * trimming or a null check, so getParentCustomerID compares against the untrimmed text.
     */
    private void getParentCustomers () throws Exception {
        parentCustomerIDs.removeAllElements ();
        parentCustomerNames.removeAllElements ();
        parentCustomerIDs.addElement (new Integer (0));
        parentCustomerNames.addElement ("");
        String query = 
            " select ID," +
            "        Name " +
            "from   tblParentCustomer " +
            "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            while (resultSet.next ()) {
                int    parentCustomerID = resultSet.getInt (1);
                String parentCustomerName = resultSet.getString (2);
                parentCustomerIDs.addElement (new Integer (parentCustomerID));
                parentCustomerNames.addElement (parentCustomerName);
            }
            resultSet.close ();
        }
        catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
        parentCustomerName.setDataList (parentCustomerNames);
        parentCustomerName.setPreferredSize (new Dimension (400, 20));
    } // getParentCustomers method.

    /**
     * Returns null for a brand ID that is not loaded.
     */
    private String getBrandName (int brandID) {
        String brandName = null;
        int i = brandIDs.indexOf (brandID);
        if (i >= 0) {
            brandName = brandNames.elementAt (i);
        }
        return (brandName);
    } // getBrandName method.

    /**
     * Brand name to ID by first matching position, or 0 when unknown.
     */
    private int getBrandID (String brandName) {
        Integer brandID = new Integer (0);
        int i = brandNames.indexOf (brandName);
        if (i >= 0) {
            brandID = brandIDs.elementAt (i);
        }
        return (brandID.intValue ());
    } // getBrandID method.

    /**
     * Loads tblBrand ordered by name, trimming names and keeping null names in place so the two
     * Vectors stay aligned.
     */
    private void getBrands () throws Exception {
        brandIDs.removeAllElements ();
        brandNames.removeAllElements ();
        brandIDs.addElement (new Integer (0));
        brandNames.addElement ("");
        String query = 
            " select ID," +
            "\t Name " +
            "from\t tblBrand " +
            "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            while (resultSet.next ()) {
                int    brandID = resultSet.getInt (1);
                String brandName = resultSet.getString (2);
                if (brandName != null) {
                    brandName = brandName.trim ();
                }
                brandIDs.addElement (new Integer (brandID));
                brandNames.addElement (brandName);
            }
            resultSet.close ();
        }
        catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
        String currValue = (String) brand.getSelectedItem ();
        brand.setDataList (brandNames);
        if (currValue != null) {
            brand.setSelectedItem (currValue);
        }
        brand.setPreferredSize (new Dimension (200, 20));
    } // getBrands method.

    /**
     * Null is treated as "" so the lookup lands on the blank placeholder at index 0; an unknown ID
     * also gives "".
     */
    private String getUserName (String userID) {
        String userName = "";
        if (userID == null) {
            userID = "";
        }
        int i = userIDs.indexOf (userID);
        if (i >= 0) {
            userName = userNames.elementAt (i);
        }
        return (userName);
    } // getUserName method.

    /**
     * Applies the same null-to-blank rule. The result is the raw user ID string, which
     * getWhereClause quotes into the SQL.
     */
    private String getUserID (String userName) {
        String userID = "";
        if (userName == null) {
            userName = "";
        }
        int i = userNames.indexOf (userName);
        if (i >= 0) {
            userID = userIDs.elementAt (i);
        }
        return (userID);
    } // getUserID method.

    /**
     * Loads tblUser ordered by user name. IDs here are strings, so the placeholder is "" rather
     * than 0.
     */
    private void getUsers () throws Exception {
        userIDs.removeAllElements ();
        userNames.removeAllElements ();
        userIDs.addElement ("");
        userNames.addElement ("");
        String query = 
            " select UserID," +
            "\t UserName " +
            "from\t tblUser " +
            "order by UserName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            while (resultSet.next ()) {
                String userID = resultSet.getString (1);
                String userName = resultSet.getString (2);
                if (userID != null) {
                    userID = userID.trim ();
                }
                if (userName != null) {
                    userName = userName.trim ();
                }
                // A user with a blank or null name is listed under their ID: ID "jb" with a null
                // name appears as "jb" and maps back to "jb". If one user's ID equals another's
                // name, getUserID returns whichever comes first in the list.
                if ((userName == null || userName.equals ("")) && userID != null) {
                    userName = userID;
                }
                userIDs.addElement (userID);
                userNames.addElement (userName);
            }
            resultSet.close ();
        }
        catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
        String currValue = (String) salesRep.getSelectedItem ();
        salesRep.setDataList (userNames);
        if (currValue != null) {
            salesRep.setSelectedItem (currValue);
        }
        salesRep.setPreferredSize (new Dimension (150, 20));
    } // getUsers method.

    /**
     * Expense type name to ID by first matching position, or 0 when unknown.
     */
    private int getExpenseTypeID (String expenseTypeName) {
        Integer expenseTypeID = new Integer (0);
        int i = expenseTypeNames.indexOf (expenseTypeName);
        if (i >= 0) {
            expenseTypeID = expenseTypeIDs.elementAt (i);
        }
        return (expenseTypeID.intValue ());
    } // getExpenseTypeID method.

    /**
     * Loads tblExpenseType ordered by name. It trims names and keeps null names in place, like the
     * brand and group loaders.
     */
    private void getExpenseTypes () throws Exception {
        expenseTypeIDs.removeAllElements ();
        expenseTypeNames.removeAllElements ();
        expenseTypeIDs.addElement (new Integer (0));
        expenseTypeNames.addElement ("");
        String query = 
            " select ID," +
            "\t Name " +
            "from\t tblExpenseType " +
            "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            while (resultSet.next ()) {
                int    expenseTypeID = resultSet.getInt (1);
                String expenseTypeName = resultSet.getString (2);
                if (expenseTypeName != null) {
                    expenseTypeName = expenseTypeName.trim ();
                }
                expenseTypeIDs.addElement (new Integer (expenseTypeID));
                expenseTypeNames.addElement (expenseTypeName);
            }
            resultSet.close ();
        }
        catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
        String currValue = (String) expenseType.getSelectedItem ();
        expenseType.setDataList (expenseTypeNames);
        if (currValue != null) {
            expenseType.setSelectedItem (currValue);
        }
        expenseType.setPreferredSize (new Dimension (200, 20));
    } // getExpenseTypes method.

    /**
     * Runs the six loaders in a fixed order inside one try. The first failure stops the rest and
     * leaves any lists already loaded in place. The message is shown in an error dialog owned by
     * parentFrame rather than passed to the caller.
     */
    public void loadDropdowns () {
        // Pick up the individual dropdowns.
        try {
            getCustomers ();
            getCustomerGroups ();
            getParentCustomers ();
            getBrands ();
            getUsers ();
            getExpenseTypes ();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
        }
    } // loadDropdowns method.

    /**
     * Order matters: the lists must be filled, giving each combo its blank entry at index 0,
     * before clear selects index 0.
     */
    public void init () {
        // Set up the dropdowns.
        loadDropdowns ();
        // Default settings for things
        clear ();
        // Put focus on the first field.
        customerName.requestFocus ();        
    } // init method.

    /**
     * Resets every filter to its blank index-0 entry, sets the operator back to "=" and clears
     * both pickers, so each test in getWhereClause finds nothing chosen.
     */
    public void clear () {
        // Clear out all the fields for a new search.
        customerName.setSelectedIndex (0);
        customerGroupName.setSelectedIndex (0);
        parentCustomerName.setSelectedIndex (0);
        brand.setSelectedIndex (0);
        expenseDateValue.setSelectedIndex (0);
        expenseDateFrom.setSelectedDate (null);
        expenseDateTo.setSelectedDate (null);
        salesRep.setSelectedIndex (0);
        expenseType.setSelectedIndex (0);
        // Put focus on the first field.
        customerName.requestFocus ();        
    } // clear method.

    @Override
    public void addKeyListener (KeyListener l) {
        // The listener is attached to every input instead of to the panel; super is not called, so
        // the panel itself is never registered. Keys typed in any field reach the caller's
        // listener.
        customerName.addKeyListener (l);
        customerGroupName.addKeyListener (l);
        parentCustomerName.addKeyListener (l);
        brand.addKeyListener (l);
        expenseDateValue.addKeyListener (l);
        expenseDateFrom.addKeyListener (l);
        expenseDateTo.addKeyListener (l);
        salesRep.addKeyListener (l);
        expenseType.addKeyListener (l);
    } // addKeyListener method.

    @Override
    public void requestFocus () {
        // Focus requests on the panel are redirected to the customer combo, the first field in the
        // form.
        customerName.requestFocus ();
    } // requestFocus method.

    /**
     * Example: ab'c becomes ab''c. A null value passes through as null.
     */
    private static String escapeQuotes (String value) {
        // Double any single quotes so the value can sit inside a SQL string literal.
        return (value == null ? null : value.replace ("'", "''"));
    } // escapeQuotes method.

    /**
     * Builds the clause filter by filter in a fixed order. The first condition opens with " where
     * " and each later one is joined with " and "; the result is null when nothing is chosen.
     * Example: customer ID 42 plus brand ID 7 give " where (tblExpense.CustomerID = 42 or
     * tblExpense.CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where
     * CustomerID = 42)) and tblExpense.BrandID = 7".
     */
    public String getWhereClause () throws Exception {
        String whereClause = null;
                
        // Table foreign key combo dropdowns first.
        if (customerName.getSelectedIndex () != 0) {
            if (whereClause == null) {
                // A customer matches its own expenses and also expenses booked to any group linked
                // to it in tblCustomerGroups. The parentheses keep the "or" inside this one
                // condition when later conditions are joined with "and".
                whereClause = 
                    " where (tblExpense.CustomerID = " + getCustomerID ((String) customerName.getSelectedItem ()) + " or tblExpense.CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + getCustomerID ((String) customerName.getSelectedItem ()) + "))";
            }
            else {
                whereClause = 
                    whereClause + " and (tblExpense.CustomerID = " + getCustomerID ((String) customerName.getSelectedItem ()) + " or tblExpense.CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + getCustomerID ((String) customerName.getSelectedItem ()) + "))";
            }
        }
        if (customerGroupName.getSelectedIndex () != 0) {
            if (whereClause == null) {
                // The reverse of the customer case: an expense booked to the group itself, or to
                // any customer linked to the group in tblCustomerGroups.
                whereClause = 
                    " where (tblExpense.CustomerGroupID = " + getCustomerGroupID ((String) customerGroupName.getSelectedItem ()) + " or tblExpense.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID ((String) customerGroupName.getSelectedItem ()) + "))";
            }
            else {
                whereClause = 
                    whereClause + " and (tblExpense.CustomerGroupID = " + getCustomerGroupID ((String) customerGroupName.getSelectedItem ()) + " or tblExpense.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID ((String) customerGroupName.getSelectedItem ()) + "))";
            }
        }
        if (parentCustomerName.getSelectedIndex () != 0) {
            if (whereClause == null) {
                // Matches expenses booked to the parent directly, or to any customer in
                // tblCustomer whose ParentCustomerID is the selected parent.
                whereClause = 
                    " where (tblExpense.ParentCustomerID = " + getParentCustomerID ((String) parentCustomerName.getSelectedItem ()) + " or tblExpense.CustomerID in (select ID from tblCustomer where ParentCustomerID = " + getParentCustomerID ((String) parentCustomerName.getSelectedItem ()) + "))";
            }
            else {
                whereClause = 
                    whereClause + " and (tblExpense.ParentCustomerID = " + getParentCustomerID ((String) parentCustomerName.getSelectedItem ()) + " or tblExpense.CustomerID in (select ID from tblCustomer where ParentCustomerID = " + getParentCustomerID ((String) parentCustomerName.getSelectedItem ()) + "))";
            }
        }
        if (brand.getSelectedIndex () != 0) {
            if (whereClause == null) {
                // Brand is a plain equality test on the ID looked up from the selected name.
                whereClause = 
                    " where tblExpense.BrandID = " + getBrandID ((String) brand.getSelectedItem ());
            }
            else {
                whereClause = 
                    whereClause + " and tblExpense.BrandID = " + getBrandID ((String) brand.getSelectedItem ());
            }
        }
        if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_BETWEEN) {
            // In "between" mode both pickers must hold a date. If either is empty, no date
            // condition is added at all rather than a one-sided range.
            if (expenseDateFrom.getSelectedDate () != null && expenseDateTo.getSelectedDate () != null) {
                // Each picker's date goes through a LightDateField set to Params' display and
                // database formats, and getDBQueryDate supplies the literal placed in the SQL.
                LightDateField orderPlacedDtFrom = new LightDateField ();
                orderPlacedDtFrom.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDtFrom.setDate (expenseDateFrom.getSelectedDate ());
                LightDateField orderPlacedDtTo = new LightDateField ();
                orderPlacedDtTo.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDtTo.setDate (expenseDateTo.getSelectedDate ());
                String expenseDateSearch = "tblExpense.ExpenseDate between " + orderPlacedDtFrom.getDBQueryDate () + " and " + orderPlacedDtTo.getDBQueryDate ();
                if (whereClause == null) {
                    whereClause = " where " + expenseDateSearch;
                }
                else {
                    whereClause = whereClause + " and " + expenseDateSearch;
                }
            }
        }
        else {
            // Any other operator reads only expenseDateFrom. expenseDateTo is ignored even if it
            // still holds a date from an earlier "between" search, and an empty expenseDateFrom
            // adds no date condition.
            if (expenseDateFrom.getSelectedDate () != null) {
                LightDateField orderPlacedDt = new LightDateField ();
                orderPlacedDt.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                orderPlacedDt.setDate (expenseDateFrom.getSelectedDate ());
                String expenseDateSearch = null;
                if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_EQUAL) {
                    expenseDateSearch = "tblExpense.ExpenseDate = " + orderPlacedDt.getDBQueryDate ();
                }
                else if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_LESS_THAN) {
                    expenseDateSearch = "tblExpense.ExpenseDate < " + orderPlacedDt.getDBQueryDate ();
                }
                else if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_LESS_THAN_OR_EQUAL) {
                    expenseDateSearch = "tblExpense.ExpenseDate <= " + orderPlacedDt.getDBQueryDate ();
                }
                else if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_GREATER_THAN) {
                    expenseDateSearch = "tblExpense.ExpenseDate > " + orderPlacedDt.getDBQueryDate ();
                }
                else if (expenseDateValue.getSelectedIndex () == ExpenseSearch.dateValue_GREATER_THAN_OR_EQUAL) {
                    expenseDateSearch = "tblExpense.ExpenseDate >= " + orderPlacedDt.getDBQueryDate ();
                }
                // Indices 0 to 4 each set a condition; this check only matters for an index
                // outside those.
                if (expenseDateSearch != null) {
                    if (whereClause == null) {
                        whereClause = " where " + expenseDateSearch;
                    }
                    else {
                        whereClause = whereClause + " and " + expenseDateSearch;
                    }
                }
            }
        }
        if (salesRep.getSelectedIndex () != 0) {
            if (whereClause == null) {
                // User IDs are strings, so the value is quoted and any single quote is doubled by
                // escapeQuotes; ID ab'c becomes 'ab''c'. A user listed by their ID because their
                // name was blank still resolves back to that ID.
                whereClause = " where tblExpense.SalesRepUserID = '" + escapeQuotes (getUserID ((String) salesRep.getSelectedItem ())) + "'";
            }
            else {
                whereClause = whereClause + " and tblExpense.SalesRepUserID = '" + escapeQuotes (getUserID ((String) salesRep.getSelectedItem ())) + "'";
            }
        }
        if (expenseType.getSelectedIndex () != 0) {
            if (whereClause == null) {
                // Expense type is a plain equality test on the ID looked up from the selected
                // name.
                whereClause = " where tblExpense.ExpenseTypeID = " + getExpenseTypeID ((String) expenseType.getSelectedItem ());
            }
            else {
                whereClause = whereClause + " and tblExpense.ExpenseTypeID = " + getExpenseTypeID ((String) expenseType.getSelectedItem ());
            }
        }
        // Null, not an empty string, when no filter applies; concatenating it into a query without
        // a check would insert the text "null".
        return (whereClause);
    } // getWhereClause method.
} // ExpenseSearch class.
