/*
 * Displays and edits one national account row from tblNationalAccount, with the account's sites
 * shown in an embedded NationalAccountCustomers panel. init() loads head office customers and
 * users into parallel ID/name vectors that back two combo boxes, then clear() resets the form.
 * find() reads a row by ID into the fields, save() inserts or updates it and commits on the Params
 * connection, and modified() re-reads the row and compares it with the screen. Saving and moving
 * between records are passed by reflection to public no-argument methods on the parent object. The
 * static deleteNationalAccount() deletes a record and clears a flag on linked customers in one
 * transaction.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class NationalAccount extends JPanel {
    /**
     * Object whose public no-argument methods actionSave, previousRecord and nextRecord are looked
     * up by name and invoked by reflection; if one is missing, the navigation buttons show the
     * NoSuchMethodException message in an error dialog.
     */
    private Object parent;
    /**
     * Owner of every confirmation and error dialog this panel shows; it is also handed to the
     * sites panel.
     */
    private JFrame parentFrame;
    /**
     * Read only while building the layout: when false the previous/next buttons are never added,
     * though clear() and find() still enable and disable them.
     */
    private boolean showNavigation;
    /**
     * ID of the record on screen. clear() sets it to 0, find(long, boolean, boolean) sets it to
     * the requested ID, and save() replaces it with a newly generated ID when it inserts. find(),
     * save() and modified() all build their WHERE clause from it.
     */
    private long nationalAccountID;

    private JButton previous = new JButton(Images.upIcon);
    private JButton next     = new JButton(Images.downIcon);

    /**
     * Editable fields, one per column of tblNationalAccount after ID; find() fills them, save()
     * writes them and modified() compares them, all in the same twelve-column order. The check
     * boxes map to 'T' when ticked.
     */
    private TextField nationalAccountName = new TextField (50);
    /**
     * Shows head office customer display names; the selected name is turned back into a customer
     * ID through headOfficeCustomerNames and headOfficeCustomerIDs, and index 0 is the blank
     * placeholder.
     */
    private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector<>());
    /**
     * Shows user display names; getUserID maps the selection back to the user ID stored in the
     * AccountManager column.
     */
    private AutoCompleteComboBox accountManager = new AutoCompleteComboBox(new Vector<>());
    private JCheckBox active = new JCheckBox("Active", false);
    private TextArea accountBrand = new TextArea (5, 5);
    private TextField coverage = new TextField (20);
    private NumberField numberOfSites = new NumberField (6);
    private JCheckBox callAllowed = new JCheckBox ("", false);
    private JCheckBox posAvailable = new JCheckBox ("", false);
    private TextArea notes = new TextArea (5, 5);
    private TextArea marketingActivationPlan = new TextArea (5, 5);
    private TextArea customerActivationPlan = new TextArea (5, 5);

    /**
     * Sites for this account. It is created in the constructor because setupDetailsPanel() sets
     * its border and places it. It is cleared, loaded and checked for edits alongside the main
     * fields.
     */
    private NationalAccountCustomers sites;

    // Flag to indicate if the record contained in this panel
    // has been read from the database
    private boolean foundNationalAccount = false;

    /**
     * Parallel lists: the ID at index i belongs to the display name at index i. After
     * getHeadOfficeCustomers(), index 0 holds ID 0 with an empty name, which checkMand() and
     * clear() rely on when they treat index 0 as none selected.
     */
    private Vector<Integer> headOfficeCustomerIDs  = new Vector<Integer>();
    private Vector<String> headOfficeCustomerNames = new Vector<String>();

    /**
     * Parallel to userNames by index; after getUsers(), index 0 pairs an empty ID with an empty
     * name, meaning no account manager.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();

    /**
     * Stores the collaborators, builds the sites panel and then the layout. No data is loaded
     * here, so init() must be called before the combo boxes have entries.
     */
    NationalAccount (Object parent, JFrame parentFrame,  
        boolean showNavigation) {
        super();

        // Set the parent class to process dbase IO
        this.parent = parent;
        // Setup the frame to receive messages from
        this.parentFrame = parentFrame;
        // Do we want to use the navigation buttons?
        this.showNavigation = showNavigation;

        // Setup the sites panel
        sites = new NationalAccountCustomers (
            this, this.parentFrame
        );

        // Must follow the creation of sites, since setupDetailsPanel(), reached from here, sets a
        // border on it and adds it to the layout.
        setupPanel();
    }

    /**
     * Builds the component tree. The name field and navigation buttons go on top, then the two
     * combo boxes and the Active flag. Below them is a tabbed pane with Details, Notes and the two
     * activation plans. It also wires the navigation and head office listeners.
     */
    private void setupPanel() {
        previous.setPreferredSize (new Dimension (22, 22));
        previous.setMaximumSize (new Dimension (22, 22));
        previous.setToolTipText ("Previous record");
        // Navigation first offers to save unsaved edits. Answering No skips the save and still
        // moves on; Cancel or closing the dialog stays on the record. Only YES_OPTION triggers
        // actionSave(). An exception from the save stops the move and is shown in a dialog.
        previous.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Check if the record has been changed
                    // since it was loaded, and save the 
                    // changes if the user wants to
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog (
                            parentFrame,
                            "Do you want to save the changes made",
                            "Save Changes",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE
                        );
                        if (option == JOptionPane.YES_OPTION) {
                            actionSave();
                        } else if (option != JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                    // Reached when nothing was edited, after a successful save, or when the user
                    // answered No.
                    previousRecord();
                } catch (Exception ex) {
                    // Errors from the reflective save or move end up here, including the parent's
                    // own exception unwrapped from InvocationTargetException. Their message is
                    // shown and no move takes place.
                    JOptionPane.showMessageDialog (
                        parentFrame, 
                        ex.getMessage(), 
                        "Error",
                        JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        });
        next.setPreferredSize (new Dimension (22, 22));
        next.setMaximumSize (new Dimension (22, 22));
        next.setToolTipText ("Next record");
        // Same save-then-move sequence as the previous button, ending in nextRecord() instead.
        next.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Check if the record has been changed
                    // since it was loaded, and save the 
                    // changes if the user wants to
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog (
                           parentFrame,
                            "Do you want to save the changes made",
                           "Save Changes",
                           JOptionPane.YES_NO_CANCEL_OPTION,
                           JOptionPane.QUESTION_MESSAGE
                        );
                        if (option == JOptionPane.YES_OPTION) {
                            actionSave();
                        } else if (option != JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                    nextRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog (
                         parentFrame, 
                         ex.getMessage(), 
                         "Error",
                         JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        });
        
        // Editable so text can be typed into the box; its list is supplied later by
        // getHeadOfficeCustomers().
        headOfficeCustomer.setEditable(true);
        headOfficeCustomer.setBackground (Color.white);
        headOfficeCustomer.setStrict (true);
        // Both the action event and the SELECTED item event run the same lookup of the chosen name
        // in the parallel lists. The item listener ignores DESELECTED, so the pair of item events
        // fired by a change of selection runs the lookup once.
        headOfficeCustomer.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent ae) {
                getHeadOfficeCustomerID(
                    (String)headOfficeCustomer.getSelectedItem()
                );
            }
        });
        headOfficeCustomer.addItemListener (new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    getHeadOfficeCustomerID(
                        (String)headOfficeCustomer.getSelectedItem()
                    );
                } 
            }
        });

        // Set up the same way as the head office box; its list comes from getUsers().
        accountManager.setEditable(true);
        accountManager.setBackground (Color.white);
        accountManager.setStrict (true);

        // Wraps at word boundaries so long text flows onto the next line instead of extending
        // sideways inside its scroll pane.
        notes.setWrapStyleWord (true);
        notes.setLineWrap (true);
        marketingActivationPlan.setWrapStyleWord (true);
        marketingActivationPlan.setLineWrap (true);
        customerActivationPlan.setWrapStyleWord (true);
        customerActivationPlan.setLineWrap (true);

        // Right-aligned pair of fixed 22 by 22 pixel buttons, placed beside the name field only
        // when showNavigation is true.
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(
            FlowLayout.RIGHT, 5, 0)
        );
        navigationPanel.add (previous);
        navigationPanel.add (next);
        navigationPanel.setBorder (
            new EmptyBorder (0, 10, 0, 0)
        );

        // Rows 0 to 3 alternate caption rows and field rows so each caption sits above its input;
        // row0 holds the Name caption and row1 the name field.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(
            new FlowLayout(FlowLayout.LEFT, 0, 0)
        );
        row0Panel.add(new JLabel ("Name:"));
        row0Panel.setBorder (
            new EmptyBorder (0, 5, 0, 5)
        );
    
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout (
            new FlowLayout (FlowLayout.LEFT, 5, 0)
        );
        row1Panel.add (nationalAccountName);
        if (showNavigation) {
            row1Panel.add (navigationPanel);
        }
    
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(
            new FlowLayout(FlowLayout.LEFT, 0, 0)
        );
        row2Panel.add(
            new JLabel("Head office customer:")
        );
        // A label made only of spaces acts as a spacer. It pushes the Account manager caption
        // right, above the second combo box in row3; the head office box before it gets a 600
        // pixel preferred width in getHeadOfficeCustomers().
        row2Panel.add (
            new JLabel ("                                                                                                                                                                  ")
        );
        row2Panel.add(
            new JLabel("Account manager:")
        );
        row2Panel.setBorder (
            new EmptyBorder (0, 5, 0, 5)
        );
    
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(
            new FlowLayout(FlowLayout.LEFT, 5, 0)
        );
        row3Panel.add(headOfficeCustomer);
        row3Panel.add(accountManager);
        // A five-space label separates the account manager box from the Active check box.
        row3Panel.add(new JLabel ("     "));
        row3Panel.add(active);

        // Stacks the four rows with struts: 2 pixels between a caption and its field, 5 after each
        // field row.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add (row0Panel);
        titleBox1.add (Box.createVerticalStrut(2));
        titleBox1.add (row1Panel);
        titleBox1.add (Box.createVerticalStrut(5));
        titleBox1.add (row2Panel);
        titleBox1.add (Box.createVerticalStrut(2));
        titleBox1.add (row3Panel);
        titleBox1.add (Box.createVerticalStrut(5));

        // A left-aligned FlowLayout keeps the box at its preferred width instead of stretching it
        // across the panel.
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout (
            new FlowLayout(FlowLayout.LEFT, 0, 0)
        );
        titlePanel.add (titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout (new BorderLayout());
        detailsPanel.add (titlePanel, BorderLayout.NORTH);

        // Create panel to display the notes
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout (new BorderLayout (0, 0));            
        notesPanel.add (
            new JScrollPane(notes), BorderLayout.CENTER
        );
        notesPanel.setBorder (
            new EmptyBorder (5, 5, 5, 5)
        );

        // Create panel to display the marketing activation plan 
        JPanel marketingActivationPlanPanel = new JPanel();
        marketingActivationPlanPanel.setLayout (new BorderLayout (0, 0));            
        marketingActivationPlanPanel.add (
            new JScrollPane(marketingActivationPlan), BorderLayout.CENTER
        );
        marketingActivationPlanPanel.setBorder (
            new EmptyBorder (5, 5, 5, 5)
        );
        
        // Create panel to display the customer activation plan 
        JPanel customerActivationPlanPanel = new JPanel();
        customerActivationPlanPanel.setLayout (new BorderLayout (0, 0));            
        customerActivationPlanPanel.add (
            new JScrollPane(customerActivationPlan), BorderLayout.CENTER
        );
        customerActivationPlanPanel.setBorder (
            new EmptyBorder (5, 5, 5, 5)
        );
        
        // Details is built by setupDetailsPanel(), which also places the sites panel; each of the
        // other three tabs holds one wrapped text area.
        JTabbedPane nationalAccountPane = new JTabbedPane();
        nationalAccountPane.add("Details", setupDetailsPanel());
        nationalAccountPane.add("Notes", notesPanel);
        nationalAccountPane.add("Marketing Activation Plan", marketingActivationPlanPanel);
        nationalAccountPane.add("Customer Activation Plan", customerActivationPlanPanel);

        // The header keeps its preferred height in NORTH while the tabbed pane takes the remaining
        // space in CENTER.
        JPanel topPanel = new JPanel();
        topPanel.setLayout (new BorderLayout ());
        topPanel.add (detailsPanel, BorderLayout.NORTH);
        topPanel.add (nationalAccountPane, BorderLayout.CENTER);

        setLayout (new BorderLayout (0, 10));
        add (topPanel, BorderLayout.CENTER);
        setBorder (new EmptyBorder (5, 5, 5, 5));
    }

    /**
     * Lays out the Details tab: brand text and four small fields on the left, and the sites panel
     * filling the rest. It must run after sites has been created, because it sets that panel's
     * border and adds it here.
     */
    private JPanel setupDetailsPanel() {
        accountBrand.setWrapStyleWord (true);
        accountBrand.setLineWrap (true);

        JPanel accountBrandPanel = new JPanel();
        accountBrandPanel.setLayout (new BorderLayout (0, 0));            
        accountBrandPanel.add(
            new JScrollPane(accountBrand), BorderLayout.CENTER
        );
        TitledBorder accountBrandBorder = new TitledBorder (
            " Brand(s) "
        );
        // Title colour and font come from the shared Params values, the same ones used for the
        // Sites border below.
        accountBrandBorder.setTitleColor (Params.titleColour);
        accountBrandBorder.setTitleFont (Params.titleFont);
        accountBrandPanel.setBorder(
            new CompoundBorder (
                accountBrandBorder, new EmptyBorder (5, 5, 5, 5)
            )
        );

        JPanel coveragePanel = new JPanel();
        coveragePanel.setLayout (
            new FlowLayout (FlowLayout.LEFT, 4, 0)
        );
        coveragePanel.add (coverage);

        JPanel numberOfSitesPanel = new JPanel();
        numberOfSitesPanel.setLayout (
            new FlowLayout (FlowLayout.LEFT, 4, 0)
        );
        numberOfSitesPanel.add (numberOfSites);

        JPanel callAllowedPanel = new JPanel();
        callAllowedPanel.setLayout (
            new FlowLayout (FlowLayout.LEFT, 0, 0)
        );
        callAllowedPanel.add (callAllowed);

        JPanel posAvailablePanel = new JPanel();
        posAvailablePanel.setLayout (
            new FlowLayout (FlowLayout.LEFT, 0, 0)
        );
        posAvailablePanel.add (posAvailable);

        // Labels and fields are two separate four-row grids placed side by side, so the Nth label
        // lines up with the Nth field panel. The label grid has a 7-pixel gap between rows; the
        // field grid has none.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout (new GridLayout (4, 0, 0, 7));
        labelsPanel.add (new JLabel ("Coverage: "));
        labelsPanel.add (new JLabel ("Number of sites: "));
        labelsPanel.add (new JLabel ("Call allowed: "));
        labelsPanel.add (new JLabel ("POS available: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout (new GridLayout (4, 0, 0, 0));
        fieldsPanel.add (coveragePanel);
        fieldsPanel.add (numberOfSitesPanel);
        fieldsPanel.add (callAllowedPanel);
        fieldsPanel.add (posAvailablePanel);

        JPanel bottomLeftPanel = new JPanel();
        bottomLeftPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        bottomLeftPanel.add (labelsPanel);
        bottomLeftPanel.add (fieldsPanel);

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout (new BorderLayout (0, 10));
        leftPanel.add (accountBrandPanel, BorderLayout.CENTER);
        leftPanel.add (bottomLeftPanel, BorderLayout.SOUTH);

        TitledBorder sitesBorder = new TitledBorder (
            " Sites "
        );
        sitesBorder.setTitleColor (Params.titleColour);
        sitesBorder.setTitleFont (Params.titleFont);
        sites.setBorder (
            new CompoundBorder (
                sitesBorder, new EmptyBorder (5, 5, 5, 5)
            )
        );

        JPanel panel = new JPanel();
        // The left column keeps its preferred width in WEST, with a 10-pixel gap, and the sites
        // panel in CENTER receives all remaining width.
        panel.setLayout (new BorderLayout (10, 0));
        panel.add (leftPanel, BorderLayout.WEST);
        panel.add (sites, BorderLayout.CENTER);
        panel.setBorder (new EmptyBorder (5, 5, 5, 5));

        return panel;
    }

    /**
     * Looks up the display name for an ID in the parallel lists. It returns null when the ID is
     * not loaded, for example when a stored HOCustomerID is not in the head office list. ID 0 maps
     * to the empty placeholder at index 0.
     */
    private String getHeadOfficeCustomerName(int headOfficeCustomerID) {
        String headOfficeCustomerName = null;

        int i = headOfficeCustomerIDs.indexOf(
            Integer.valueOf (headOfficeCustomerID)
        );
        if (i >= 0) {
            headOfficeCustomerName = headOfficeCustomerNames.elementAt(i);
        }
        return headOfficeCustomerName;
    }

    /**
     * Reverse lookup by exact display name. It returns 0 for the placeholder and for a name that
     * is not in the list. If two customers share a display name, the first one listed wins.
     */
    private int getHeadOfficeCustomerID(String headOfficeCustomerName) {
        Integer headOfficeCustomerID = new Integer(0);

        int i = headOfficeCustomerNames.indexOf(headOfficeCustomerName);
        if (i >= 0) {
            headOfficeCustomerID = headOfficeCustomerIDs.elementAt(i);
        }
        return headOfficeCustomerID;
    }

    // Get list of head office customers
    private void getHeadOfficeCustomers() throws Exception {
        // Both lists are rebuilt from scratch so repeated init() calls do not pile up entries. The
        // placeholder is added first so it stays at index 0, and the query rows follow from index
        // 1.
        headOfficeCustomerIDs.removeAllElements();
        headOfficeCustomerNames.removeAllElements();

        headOfficeCustomerIDs.addElement(new Integer(0));
        headOfficeCustomerNames.addElement("");

        // Get the list of head office customers from the
        // database
        String query = " select tblCustomer.ID," +
                "\t tblCustomer.TradingName, " +  
                "       tblAddress.Line1, " +
                "       tblAddress.Line2, " +
                "       tblAddress.Line3, " +
                "       tblAddress.Town, " +
                "       tblAddress.County, " +
                "       tblAddress.Postcode, " +
                "       tblAddress.Country " +   
                "from   tblCustomer left join tblAddress on " +
                "    tblAddress.ID = tblCustomer.AddressID " +
                "where  tblCustomer.CustomerTypeID = 4 " +
                "order by tblCustomer.TradingName";

        // The query is restricted to one fixed CustomerTypeID and sorted by trading name, so
        // entries appear in trading-name order after the blank one.
        try {
            // Get the list of head office customers from the
            // database
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            // Process the results from the query
            while (resultSet.next()) {
                int headOfficeCustomerID = resultSet.getInt(1);
                String headOfficeCustomerName = resultSet.getString(2);
                String addressLine1 = resultSet.getString(3);
                resultSet.getString(4);
                resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                resultSet.getString(9);
                // Rows with a null trading name are skipped entirely, so the ID and name lists
                // always grow together and stay aligned.
                if (headOfficeCustomerName != null) {
                    headOfficeCustomerName = Params.getCustomerName (
                        headOfficeCustomerName.trim(),
                        addressLine1, addressTown, addressPostcode
                    );
                    headOfficeCustomerIDs.addElement(new Integer(headOfficeCustomerID));
                    headOfficeCustomerNames.addElement(headOfficeCustomerName);
                }
            }
            // Close the result set
            resultSet.close();
        } catch (SQLException ex) {
            // SQL errors are rethrown as a plain Exception carrying the driver message, SQL state
            // and vendor code. For example, message M, state S and code 5 become "M [S] Database
            // error code:5". Every query in this class uses the same pattern.
            throw new Exception(
                ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode()
            );
        }

        // Reached only when the query succeeded, so the combo box gets the list once it is fully
        // built.
        headOfficeCustomer.setDataList(headOfficeCustomerNames);
        headOfficeCustomer.setPreferredSize (new Dimension (600, 20));
    }

    /**
     * Maps a stored user ID to its display name. A null ID is treated as empty, which matches the
     * placeholder at index 0 and yields the empty name. An unknown ID also gives an empty string
     * rather than null.
     */
    private String getUserName(String userID) {
        String userName = "";

        if (userID == null) {
            userID = "";
        }
        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }
        return userName;
    }

    /**
     * Inverse of getUserName: exact match on the display name, first match wins, and an empty
     * string when the name is not found or the blank entry is chosen. Because blank names fall
     * back to the ID, a user with no name maps back through the ID itself.
     */
    private String getUserID(String userName) {
        String userID = "";
        
        if (userName == null) {
            userName = "";
        }
        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }
        return userID;
    }

    // Get list of users showing the name of the user if available and
    // the user ID otherwise
    private void getUsers() throws Exception {
        // Rebuilt like the head office lists, with an empty ID and name at index 0 standing for no
        // account manager.
        userIDs.removeAllElements();
        userNames.removeAllElements();

        userIDs.addElement("");
        userNames.addElement("");

        // Get the list of users from the tblUser table
        String query = " select UserID," +
               "\t UserName " + 
               "from\t tblUser " +
               "order by UserName";

        try {
            // Get the list of users from the database
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            // Process the results from the query
            while (resultSet.next()) {
                // Values are trimmed, and a missing or blank name falls back to the ID: a row ("
                // u01 ", "  ") becomes ID "u01" with display name "u01". Every row is appended,
                // even with a null ID, so the two lists stay aligned.
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                if (userID != null) {
                    userID = userID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }
                if ((userName == null || userName.equals("")) && 
                    userID != null) {
                    userName = userID;
                }
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            // Close the result set
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(
                ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode()
            );
        }

        // The width is fixed at 200 pixels after loading, whatever the longest user name.
        accountManager.setDataList(userNames);
        accountManager.setPreferredSize (new Dimension (200, 20));
    }

    // Saves the current record through the parent object
    private void actionSave() throws Exception {
        // Looks up a public no-argument actionSave on the parent's runtime class and calls it;
        // null parameter types and null arguments both mean no parameters. Lookup and access
        // failures are rethrown as they are. An exception thrown inside the parent's method is
        // unwrapped from InvocationTargetException, so callers see the parent's own message.
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            // Call the actionSave method in the parent object
            Method actionSaveMethod = parent.getClass().getMethod(
                "actionSave", parameterTypes
            );
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e1) {
            throw e1;
        } catch (IllegalAccessException e2) {
            throw e2;
        } catch (InvocationTargetException e3) {
            throw (Exception)e3.getCause();
        }
    }

    // Moves to the previous record through the parent object
    private void previousRecord() throws Exception {
        // Same reflective dispatch as actionSave(), aimed at the parent's previousRecord().
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            // Call the previousRecord method in the parent object
            Method previousRecordMethod = parent.getClass().getMethod(
                "previousRecord", parameterTypes
            );
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e1) {
            throw e1;
        } catch (IllegalAccessException e2) {
            throw e2;
        } catch (InvocationTargetException e3) {
            throw (Exception)e3.getCause();
        }
    }

    // Moves to the next record through the parent object
    private void nextRecord() throws Exception {
        // Same reflective dispatch as actionSave(), aimed at the parent's nextRecord().
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            // Call the nextRecord method in the parent object
            Method nextRecordMethod = parent.getClass().getMethod(
                "nextRecord", parameterTypes
            );
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e1) {
            throw e1;
        } catch (IllegalAccessException e2) {
            throw e2;
        } catch (InvocationTargetException e3) {
            throw (Exception)e3.getCause();
        }
    }

    // Checks the mandatory fields are not left blank
    public void checkMand() throws Exception {
        // Validation stops at the first problem and moves focus to that field before throwing, so
        // the caller's error dialog leaves the cursor there. Only an exactly empty name fails.
        // Index 0 of the head office box is the blank placeholder, so it counts as no selection.
        if (nationalAccountName.getText().equals("")) {
            nationalAccountName.requestFocus();
            throw new Exception ("Enter a national account name");
        }
        if (headOfficeCustomer.getSelectedIndex() == 0) {
            headOfficeCustomer.requestFocus();
            throw new Exception ("Select a head office customer");
        }
    }

    // Initialise all of the fields to their default values
    public void init() {
        // Initialise the list of sites
        sites.init();

        // Loads both lookup lists; a failure in the first skips the second. Errors are shown here
        // rather than thrown, and clear() still runs afterwards.
        try {
            // Get the list of head office customers
            getHeadOfficeCustomers();
            // Get the list of users 
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog (
                parentFrame, 
                ex.getMessage(), 
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }

        // clear() selects index 0 in both combo boxes, so it comes after the lists are loaded.
        clear();

        // Set the focus to the national account name field
        nationalAccountName.requestFocus();
    }

    /**
     * Resets the form to a new record. The ID becomes 0 and both navigation buttons are disabled.
     * Every field is blanked or unticked and the sites are emptied. The found flag is dropped, so
     * modified() compares against empty defaults and save() inserts unless a row with ID 0 exists.
     */
    public void clear() {
        nationalAccountID = 0;

        // Disable the previous and next buttons
        previous.setEnabled(false);
        next.setEnabled(false);

        nationalAccountName.setText ("");
        headOfficeCustomer.setSelectedIndex(0);
        accountManager.setSelectedIndex(0);
        active.setSelected (false);
        accountBrand.setText ("");
        coverage.setText ("");
        // Any exception from blanking the number field is ignored so the remaining fields are
        // still reset.
        try {
            numberOfSites.setNumber ("");
        } catch (Exception ex) { }
        callAllowed.setSelected (false);
        posAvailable.setSelected (false);
        notes.setText ("");
        marketingActivationPlan.setText ("");
        customerActivationPlan.setText ("");

        sites.clear();

        foundNationalAccount = false;

        // Set the focus to the national account name field
        nationalAccountName.requestFocus();
    }

    /**
     * Shows the record with the given ID. clear() runs first because it zeroes the ID and disables
     * both buttons; the ID and button states are set afterwards so they survive.
     */
    public void find(
        long nationalAccountID,
        boolean enablePrevious,
        boolean enableNext
    ) 
        throws Exception 
    {
        // Clear the fields on the form
        clear();

        // Remember the ID of the national account to display
        this.nationalAccountID = nationalAccountID;

        // Enable the previous and next buttons
        previous.setEnabled (enablePrevious);
        next.setEnabled (enableNext);

        // Find the national account and get the details and 
        // display them
        find(); 
    }
    
    // Finds a record and displays the fields
    public void find() 
        throws Exception 
    {
        // The flag is dropped first, so if no row matches, the fields are left as they were but
        // modified() and the sites load treat the record as not found.
        foundNationalAccount = false;

        // Get the national account details
        String query = " select Name," +
                		"\t HOCustomerID," +
                		"\t AccountManager," +
                		"\t Active," +
                		"\t Coverage," +
                		"\t NumberOfSites," +
                		"\t CallAllowed," +
                		"\t POSAvailable," +
                		"\t AccountBrand," +
                		"\t Notes," +
                		"\t MarketingActivationPlan," +
                		"\t CustomerActivationPlan " +
                		"from\t tblNationalAccount " +
                		"where\t ID = " + nationalAccountID;

        try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            // Process the results from the query
            if (resultSet.next()) {
                // Only the first matching row is read, straight into the fields, with flag and ID
                // columns held in locals for the mapping below.
                nationalAccountName.setText (resultSet.getString(1));
                int headOfficeCustomerID = resultSet.getInt(2);
                String accountManagerUserID = resultSet.getString(3);
                String active = resultSet.getString(4);
                coverage.setText (resultSet.getString(5));
                numberOfSites.setNumber (resultSet.getInt(6));
                String callAllowed = resultSet.getString(7);
                String posAvailable = resultSet.getString(8);
                accountBrand.setText (resultSet.getString(9));
                notes.setText (resultSet.getString(10));
                marketingActivationPlan.setText (resultSet.getString(11));
                customerActivationPlan.setText (resultSet.getString(12));
                                    
                // Text values are trimmed after being placed in the fields, and only when
                // non-empty. modified() trims both sides too, so leading or trailing spaces alone
                // never count as an edit.
                if (!nationalAccountName.getText().equals("")) {
                     nationalAccountName.setText(
                        nationalAccountName.getText().trim()
                     );
                } 
                // A null account manager becomes empty so getUserName maps it to the blank entry.
                if (accountManagerUserID != null) {
                    accountManagerUserID = accountManagerUserID.trim();
                } else {
                    accountManagerUserID = "";
                }
                if (!coverage.getText().equals("")) {
                     coverage.setText(
                        coverage.getText().trim()
                     );
                } 
                if (!accountBrand.getText().equals("")) {
                     accountBrand.setText(
                        accountBrand.getText().trim()
                     );
                }
                if (!notes.getText().equals("")) {
                     notes.setText(
                        notes.getText().trim()
                     );
                }
                if (!marketingActivationPlan.getText().equals("")) {
                     marketingActivationPlan.setText(
                        marketingActivationPlan.getText().trim()
                     );
                }
                if (!customerActivationPlan.getText().equals("")) {
                     customerActivationPlan.setText(
                        customerActivationPlan.getText().trim()
                     );
                }

                // Select the head office customer
                headOfficeCustomer.setSelectedItem(
                    getHeadOfficeCustomerName(headOfficeCustomerID)
                );
                // A user ID missing from the list gives an empty name, so the blank entry is
                // selected.
                accountManager.setSelectedItem(
                     getUserName(accountManagerUserID)
                );

                // Set the caret to the start of the head office
                // customers (required where the head office 
                // customer name is very long)
                headOfficeCustomer.getAutoTextFieldEditor().setCaretPosition(
                    0
                );
    
                // These boxes are only ever ticked here, never unticked; this depends on clear()
                // having reset them, as find(long, boolean, boolean) does. A stored value other
                // than 'T', including null, leaves a box as it is.
                if (active != null && active.equals("T")) {
                    this.active.setSelected(true);
                }
                if (callAllowed != null && callAllowed.equals("T")) {
                    this.callAllowed.setSelected(true);
                }
                if (posAvailable != null && posAvailable.equals("T")) {
                    this.posAvailable.setSelected(true);
                }

                // Set only after every field has been filled, so a SQL error part-way leaves the
                // record counted as not found.
                foundNationalAccount = true;
            }
            // Close the result set
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(
                ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode()
            );
        }

        // If we have found a national account then we can display any
        // sites assigned to this national account
        if (foundNationalAccount) {
            // Sites are loaded only for a record that was found; their errors pass straight to the
            // caller.
            try {
                sites.find(nationalAccountID);
            } catch (Exception ex) {
                throw ex;
            }
        }

        // Set the focus to the national account name field
        nationalAccountName.requestFocus();
    }

    public void add() {
    }

    // Saves the data from the fields on the form to the database
    public long save() 
        throws Exception 
    {
        // Saves the form and returns the record's ID. For a new record that is the freshly
        // generated ID, which is also kept in nationalAccountID so later find() and modified()
        // calls use it.
        boolean insert = true;

        try {
            // Validation runs before any database access, so a missing name or head office
            // customer changes nothing.
            checkMand();
        } catch (Exception me) {
            throw me;
        }

        // Check if we need to perform an insert (new record)
        // or an update given nationalAccountID
        String select = "select 0 from tblNationalAccount where ID = " +
            nationalAccountID;

        // Insert or update is decided by whether a row with the current ID exists. After clear()
        // the ID is 0, so a new record is inserted unless a row with ID 0 is present.
        try {
            ResultSet resultSet = Params.db_statement.executeQuery (select);
            if (resultSet.next()) {
                insert = false;
            } 
            // Close the result set
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(
                ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode()
            );
        }

        // Get the details from the fields
        String nationalAccountName = null;
        // Each value is prepared as an SQL literal to splice in. Text goes through
        // StringManager.SQLStringFormat and is wrapped in quotes, while an empty field stays null,
        // which string concatenation writes as the word null and so stores SQL NULL. For example,
        // an empty coverage gives "Coverage = null". Flags default to 'F'.
        String accountManager = null;
        String active = "'F'";
        String coverage = null;
        String callAllowed = "'F'";
        String posAvailable = "'F'";
        String accountBrand = null;
        String notes = null;
        String marketingActivationPlan = null;
        String customerActivationPlan = null;

        if (!this.nationalAccountName.getText().equals("")) {
            nationalAccountName = "'" + 
                StringManager.SQLStringFormat(
                    this.nationalAccountName.getText()
                ) + "'"; 
        }
        // Index 0 is the blank entry, so it leaves the manager null and stored as NULL. Any other
        // selection is mapped back to its user ID; a name not found maps to an empty string, which
        // is stored as ''.
        if (this.accountManager.getSelectedIndex() > 0) {
            accountManager = getUserID(
                (String)this.accountManager.getSelectedItem()
            );
        }
        if (accountManager != null) {
            accountManager = "'" +
                StringManager.SQLStringFormat(accountManager) + "'";
        }
            
        if (!this.coverage.getText().equals("")) {
            coverage = "'" + 
                StringManager.SQLStringFormat(this.coverage.getText()) + "'"; 
        }
        if (!this.accountBrand.getText().equals("")) {
            accountBrand = "'" + 
                StringManager.SQLStringFormat(this.accountBrand.getText()) + "'"; 
        }
        if (!this.notes.getText().equals("")) {
            notes = "'" + 
                StringManager.SQLStringFormat(this.notes.getText()) + "'"; 
        }
        if (!this.marketingActivationPlan.getText().equals("")) {
            marketingActivationPlan = "'" + 
                StringManager.SQLStringFormat(this.marketingActivationPlan.getText()) + "'"; 
        }
        if (!this.customerActivationPlan.getText().equals("")) {
            customerActivationPlan = "'" + 
                StringManager.SQLStringFormat(this.customerActivationPlan.getText()) + "'"; 
        }

        // Ticked boxes are stored as 'T' and unticked ones keep the 'F' default, matching the 'T'
        // test in find() and modified().
        if (this.active.isSelected()) {
            active = "'T'";
        }
        if (this.callAllowed.isSelected()) {
            callAllowed = "'T'";
        }
        if (this.posAvailable.isSelected()) {
            posAvailable = "'T'";
        }

        String saveStatement = "";
 
        if (insert) {
            // If performing an insert then we need to get the 
            // next ID to assign to the record
            try {
                // The generated ID is stored in nationalAccountID before the INSERT is built,
                // since both the statement and the return value read that field.
                nationalAccountID = IDGenerator.getID (
                    "tblNationalAccount", "ID"
                );
            } catch (Exception ex) {
                throw ex;
            }

            // The head office ID is looked up from the displayed name when saving, and the number
            // of sites is written unquoted from getNumber().
            saveStatement = 
                " insert into tblNationalAccount" +
                "\t(ID," +
                "\t Name," +
                "\t HOCustomerID," +
                "\t AccountManager," +
                "    Active," +  
                "    Coverage," +  
                "    NumberOfSites," +  
                "    CallAllowed," +
                "    POSAvailable," +
                "    AccountBrand," +
                "    Notes," +
                "    MarketingActivationPlan," +
                "    CustomerActivationPlan" +
                ") values (" +
                nationalAccountID + "," +
                nationalAccountName + "," +
                getHeadOfficeCustomerID(
                    (String)headOfficeCustomer.getSelectedItem()
                ) + "," +
                accountManager + "," +
                active + "," +
                coverage + "," +
                numberOfSites.getNumber() + "," +
                callAllowed + "," +
                posAvailable + "," +
                accountBrand + "," +
                notes + "," +
                marketingActivationPlan + "," +
                customerActivationPlan + ")";
        } else {
            // Writes every column of the row, so a field the user left blank becomes NULL rather
            // than keeping its old value.
            saveStatement = 
                " update tblNationalAccount set" +
                "    Name = " + nationalAccountName + "," +
                "\t     HOCustomerID = " + 
                getHeadOfficeCustomerID((String)headOfficeCustomer.getSelectedItem()) + "," +
                "\t     AccountManager = " + accountManager + "," +
                "        Active = " + active + "," +   
                "        Coverage = " + coverage + "," +     
                "        NumberOfSites = " + numberOfSites.getNumber() + "," +   
                "        CallAllowed = " + callAllowed + "," +      
                "        POSAvailable = " + posAvailable + "," +   
                "        AccountBrand = " + accountBrand + "," +       
                "        Notes = " + notes + "," +  
                "        MarketingActivationPlan = " + marketingActivationPlan + "," +  
                "        CustomerActivationPlan = " + customerActivationPlan +   
                " where  ID = " + nationalAccountID;
        }

        // The statement runs in the connection's open transaction. Success commits; any failure
        // rolls back, ignoring errors from the rollback itself, and rethrows.
        try {
            Params.db_statement.executeUpdate (saveStatement);
            // Commit the open transaction
            Params.db.commit();
        } catch (SQLException ex) {
            // Roll back the open transaction
            try {
                Params.db.rollback();
            } catch (SQLException ex2) { }
            throw new Exception(
                ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode()
            );
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException ex2) { }
            throw ex;
        }

        // This is no longer a new record
        foundNationalAccount = true;

        // From here on, modified() re-reads this row instead of comparing against empty defaults.
        return nationalAccountID;
    }

    // Check if the details have been modified since
    // they were read from the database
    public boolean modified() {
        // Starts from a baseline of empty strings, 0 and false, which the stored row replaces when
        // the record was found. Each field is then compared with the form, using trimmed text, IDs
        // mapped from the selected names, and the sites panel's own check. For a new record any
        // entry counts: typing "Acme" as the name compares "" with "Acme" and reports a change.
        // Every comparison runs even after one has matched.
        boolean modifiedFlag = false;
        String nationalAccountName = "";
        int headOfficeCustomerID = 0;
        String accountManager = "";
        boolean active = false;
        String coverage = "";
        int numberOfSites = 0;
        boolean callAllowed = false;
        boolean posAvailable = false;
        String accountBrand = "";
        String notes = "";
        String marketingActivationPlan = "";
        String customerActivationPlan = "";

        // Only a found record is re-read; a new record keeps the defaults, and so does one whose
        // row no longer exists.
        if (foundNationalAccount) {
            // Get the national account details
            String query =  " select Name," +
                "\t     HOCustomerID," +
                "        AccountManager," +
                "        Active," +
                "        Coverage," +
                "        NumberOfSites," +
                "        CallAllowed," +
                "        POSAvailable," +
                "        AccountBrand," +
                "        Notes," +
                "        MarketingActivationPlan," +
                "        CustomerActivationPlan" +
                " from   tblNationalAccount" +
                " where  ID = " + nationalAccountID;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery (query);
                // Process the results from the query
                if (resultSet.next()) {
                    nationalAccountName = resultSet.getString(1);
                    headOfficeCustomerID = resultSet.getInt(2);
                    accountManager = resultSet.getString(3);
                    String activeStr = resultSet.getString(4);
                    coverage = resultSet.getString(5);
                    numberOfSites = resultSet.getInt(6);
                    String callAllowedStr = resultSet.getString(7);
                    String posAvailableStr = resultSet.getString(8);
                    accountBrand = resultSet.getString(9);
                    notes = resultSet.getString(10);
                    marketingActivationPlan = resultSet.getString(11);
                    customerActivationPlan = resultSet.getString(12);

                    // Nulls become empty strings and values are trimmed the same way find() trims
                    // them, so text that comes back unchanged compares equal.
                    if (nationalAccountName != null) {
                        nationalAccountName = nationalAccountName.trim();
                    } else {
                        nationalAccountName = "";
                    }
                            
                    if (accountManager != null) {
                        accountManager = accountManager.trim();
                    } else {
                        accountManager = "";
                    }

                    if (coverage != null) {
                        coverage = coverage.trim();
                    } else {
                        coverage = "";
                    }
                            
                    if (accountBrand != null) {
                        accountBrand = accountBrand.trim();
                    } else {
                        accountBrand = "";
                    }
                            
                    if (notes != null) {
                        notes = notes.trim();
                    } else {
                        notes = "";
                    }
                            
                    if (marketingActivationPlan != null) {
                        marketingActivationPlan = marketingActivationPlan.trim();
                    } else {
                        marketingActivationPlan = "";
                    }
                            
                    if (customerActivationPlan != null) {
                        customerActivationPlan = customerActivationPlan.trim();
                    } else {
                        customerActivationPlan = "";
                    }
                            
                    // Same rule as find(): only 'T' reads as true, and null or any other value
                    // reads as false.
                    if (activeStr != null) {
                        if (activeStr.equals("T")) {
                            active = true;
                        }
                    }
                    if (callAllowedStr != null) {
                        if (callAllowedStr.equals("T")) {
                            callAllowed = true;
                        }
                    }
                    if (posAvailableStr != null) {
                        if (posAvailableStr.equals("T")) {
                            posAvailable = true;
                        }
                    }
                }
                // Close the result set
                resultSet.close();
            } catch (Exception ex) {
                // Any error while re-reading reports the record as unmodified, so navigation goes
                // ahead without offering to save.
                return false;
            }
        }

        if (!nationalAccountName.equals(this.nationalAccountName.getText().trim())) {
            modifiedFlag = true;
        }
        // Compares IDs rather than names; the blank selection maps to 0, matching a stored 0.
        if (headOfficeCustomerID != getHeadOfficeCustomerID(
                 (String)headOfficeCustomer.getSelectedItem())) {
            modifiedFlag = true;
        }
        // The stored manager was trimmed with null mapped to '', and the blank entry maps back to
        // '', so an account with no manager left blank compares equal.
        if (!accountManager.equals(getUserID((String)this.accountManager.getSelectedItem()))) {
            modifiedFlag = true;
        }
        if (active != this.active.isSelected()) {
            modifiedFlag = true;
        }
        if (!accountBrand.equals(this.accountBrand.getText().trim())) {
            modifiedFlag = true;
        }
        if (!coverage.equals(this.coverage.getText().trim())) {
            modifiedFlag = true;
        }
        // getInt turns a NULL NumberOfSites into 0, so an empty stored count matches a field whose
        // number is 0.
        if (numberOfSites != this.numberOfSites.getNumber()) {
            modifiedFlag = true;
        }
        if (callAllowed != this.callAllowed.isSelected()) {
            modifiedFlag = true;
        }
        if (posAvailable != this.posAvailable.isSelected()) {
            modifiedFlag = true;
        }
        if (!notes.equals(this.notes.getText().trim())) {
            modifiedFlag = true;
        }
        if (!marketingActivationPlan.equals(this.marketingActivationPlan.getText().trim())) {
            modifiedFlag = true;
        }
        if (!customerActivationPlan.equals(this.customerActivationPlan.getText().trim())) {
            modifiedFlag = true;
        }
        // Edits in the sites panel alone are enough to report the record as modified.
        if (sites.modified()) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }

    @Override
    public void addKeyListener(KeyListener l) {
        // The listener is attached to each input and to the sites panel instead of the panel
        // itself, since super is not called. Keystrokes typed in any field therefore reach it.
        nationalAccountName.addKeyListener(l);
        headOfficeCustomer.addKeyListener(l);
        accountManager.addKeyListener(l);
        active.addKeyListener(l);
        accountBrand.addKeyListener(l);
        coverage.addKeyListener(l);
        numberOfSites.addKeyListener(l);
        callAllowed.addKeyListener(l);
        posAvailable.addKeyListener(l);
        notes.addKeyListener(l);
        marketingActivationPlan.addKeyListener(l);
        customerActivationPlan.addKeyListener(l);
        // Now add the key listener to the sites
        sites.addKeyListener(l);
    }

    /**
    * Deletes the national account with the given ID
    *
    * @param nationalAccountID the ID of the national account 
    * to delete
    *
    * @throws Exception if an error occurs during deletion of the
    * national account                 
    */
    public static void deleteNationalAccount (long nationalAccountID)
        throws Exception
    {
        // Runs as one transaction on the Params connection. It reads the record's head office
        // customer, resets the flag on customers linked to it, deletes the row, then commits once.
        // A failure at any step rolls back both changes.
        String query = "";
        String delete = "";
        String nationalAccountName = "";
        long headOfficeCustomerID = 0; 

        try {
            // Get the details on the national account to delete
            query = " select Name," +
                    "        HOCustomerID" +
                    " from   tblNationalAccount" +
                    " where  ID = " + nationalAccountID;

            // If no row matches, the head office ID stays 0, the customer update is skipped and
            // the delete affects no rows.
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            // Process the results from the query
            if (resultSet.next()) {
                nationalAccountName = resultSet.getString(1);
                headOfficeCustomerID = resultSet.getLong(2);
                if (nationalAccountName != null) {
                    nationalAccountName = nationalAccountName.trim();
                }
            }
            // Close the result set
            resultSet.close();

            // Update the associated head office customer
            if (headOfficeCustomerID != 0) {
                // Customers whose HOCustomerID equals this account's head office customer get
                // NationalAccount set to 'F'.
                String saveStatement = "" +
                    " update tblCustomer set" +
                    "    NationalAccount = 'F'" +
                    " where  HOCustomerID = " + headOfficeCustomerID;
                // A SQL error here is wrapped as a plain Exception, so it reaches the outer
                // general catch, which still rolls back before rethrowing.
                try {
                    Params.db_statement.executeUpdate (saveStatement);
                } catch (SQLException ex) {
                    throw new Exception(
                        ex.getMessage() + 
                        " [" + ex.getSQLState() + "]" +
                        " Database error code:" + ex.getErrorCode()
                    );
                }
            }

            // Delete the national account
            delete = " delete from tblNationalAccount where  ID = " +
                nationalAccountID;
            Params.db_statement.executeUpdate (delete);

            // Commit the open transaction
            Params.db.commit();
        }
        catch (SQLException ex) {
            // Roll back the open transaction
            try {
                // Rollback errors are ignored so that the original database error is the one
                // reported.
                Params.db.rollback();
            } catch (SQLException ex2) { }
            throw new Exception(
                ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode()
            );
        }
        catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException ex2) { }
            throw ex;
        }
    }

    /**
     * Puts keyboard focus back on this panel once a dialog has closed.
     */
    public void dialogClosed() {
        requestFocus();
    }

    /**
     * These three getters return what is currently shown, including unsaved edits; the two combo
     * box getters return display names, not IDs.
     */
    public String getNationalAccountName() {
        return nationalAccountName.getText();
    }

    public String getHeadOffice() {
        return (String)headOfficeCustomer.getSelectedItem();
    }

    public String getAccountManager() {
        return (String)accountManager.getSelectedItem();
    }
}
