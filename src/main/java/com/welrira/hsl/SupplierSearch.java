/*
 * Provides a Swing panel that gathers supplier search criteria and turns them into an SQL where
 * clause over tblSupplier. The criteria are name, type, inactive flag, address, postcode, phone,
 * fax, email and brand. getSuppliers and getBrands fill the name and brand dropdowns through the
 * shared Params.db_statement. Each load rebuilds a pair of parallel ID and name vectors whose
 * index 0 is a blank entry with ID 0, so a selected name can be mapped back to its ID. Changing
 * the inactive combo reloads the supplier names filtered by that flag. init loads both lists
 * before clear resets the inputs, and getWhereClause then reads the inputs and returns null when
 * no criterion is set.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class SupplierSearch extends JPanel {

    /**
     * Index 0 is blank and means no filter. Index 1 ("Yes") maps to Inactive = 'T' and index 2
     * ("No") to Inactive = 'F'; getSuppliers and getWhereClause compare against the literal
     * indexes 1 and 2, so this order must not change.
     */
    public static final String[] booleanValues = { "", "Yes", "No" };
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO  = 2;
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL  = "No";

    /**
     * Labels for the text matching modes; the constants below are indexes into this array, for
     * example matchingValue_CONTAINS = 1 selects "Contains".
     */
    public static final String[] matchingValues = { "Starts with",
                                                    "Contains",
                                                    "Ends with"
                                                  };
    public static final int matchingValue_STARTS_WITH = 0;
    public static final int matchingValue_CONTAINS    = 1;
    public static final int matchingValue_ENDS_WITH   = 2;

    private Object parent;
    /**
     * Owner window for every error dialog this panel shows.
     */
    private JFrame parentFrame;

    /**
     * Starts empty; getSuppliers later fills it from supplierNames, whose first entry is the blank
     * "any supplier" choice.
     */
    private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector());
    /**
     * getWhereClause uses the selected index itself as the SupplierType value, so the order of
     * Supplier.supplierTypes defines the codes searched for, and index 0 means no type filter.
     */
    private JComboBox supplierType            = new JComboBox(Supplier.supplierTypes);
    private JComboBox inactive                = new JComboBox(booleanValues);
    private TextField supplierAddress         = new TextField(20);
    private TextField supplierPostcode        = new TextField(8);
    private TextField supplierPhoneNumber     = new TextField(14);
    private TextField supplierFaxNumber       = new TextField(14);
    private TextField supplierEmailAddress    = new TextField(20);
    private AutoCompleteComboBox brand        = new AutoCompleteComboBox(new Vector());

    /**
     * Parallel lists: supplierIDs[i] and supplierNames[i] describe the same row. After each load,
     * index 0 holds ID 0 and the empty name. The brand pair below follows the same rule.
     */
    private Vector<Integer> supplierIDs       = new Vector<Integer>();
    private Vector<String> supplierNames       = new Vector<String>();
    private Vector<Integer> brandIDs          = new Vector<Integer>();
    private Vector<String> brandNames          = new Vector<String>();

    /**
     * Only builds the controls; the dropdown lists stay empty until loadDropdowns or init is
     * called.
     */
    SupplierSearch(Object parent,
                   JFrame parentFrame) {

        this.parent = parent;
        this.parentFrame = parentFrame;

        setupPanel();
    }

    // ------------------------------------------------------------------------
    // setupPanel
    // ------------------------------------------------------------------------
    private void setupPanel() {

        supplierName.setEditable(true);
        supplierName.setBackground(Color.white);
        supplierName.setStrict(true);

        supplierType.setEditable(false);
        supplierType.setBackground(Color.white);
        supplierType.setPreferredSize(new Dimension(150, 20));

        // Listen for changes in the inactive combo box.
        inactive.addActionListener(new ActionListener() {
            // A selection change in a JComboBox fires both an item event and an action event, so
            // getSuppliers can run twice for one change. Each run rebuilds the lists from scratch,
            // so the final list is the same. Errors go to a dialog because listener methods cannot
            // throw checked exceptions.
            public void actionPerformed(ActionEvent ae) {
                try {
                    getSuppliers();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        inactive.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // A change also fires a DESELECTED event for the old item; reacting only to
                // SELECTED avoids a further reload for that event.
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    try {
                        getSuppliers();
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });


        // Setup the details panel for the top part of the screen.
        JPanel row0Panel = new JPanel();
        // Heading row placed above the three combos. The blank-text labels are spacers that push
        // "Type:" and "Inactive:" over their controls, since the name combo is widened to 500
        // pixels in getSuppliers.
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Name:"));
        row0Panel.add(new JLabel("                                                                                                                                                            "));
        row0Panel.add(new JLabel("Type:"));
        row0Panel.add(new JLabel("                                          "));
        row0Panel.add(new JLabel("Inactive: "));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(supplierName);
        row1Panel.add(supplierType);
        row1Panel.add(inactive);

        // Stacks the headings over the controls with a 2-pixel gap.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        // Setup panel
        setLayout(new BorderLayout(0, 10));
        // The local detailsPanel holds the name, type and inactive row. The detailsPanel() call on
        // the next line is a separate method that builds the address, contact and brand sections
        // for the centre.
        add(detailsPanel, BorderLayout.NORTH);
        add(detailsPanel(), BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    // ------------------------------------------------------------------------
    // detailsPanel
    // ------------------------------------------------------------------------
    private JPanel detailsPanel() {

        // The brand combo is configured here, not in setupPanel; its plain font differs from the
        // supplier name combo, which keeps the default.
        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
        brand.setStrict(true);

        // Setup address panels.
        JPanel supplierAddressPanel = new JPanel();
        supplierAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierAddressPanel.add(supplierAddress);

        JPanel supplierPostcodePanel = new JPanel();
        supplierPostcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierPostcodePanel.add(supplierPostcode);

        JPanel supplierPhoneNumberPanel = new JPanel();
        supplierPhoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierPhoneNumberPanel.add(supplierPhoneNumber);

        JPanel supplierFaxNumberPanel = new JPanel();
        supplierFaxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierFaxNumberPanel.add(supplierFaxNumber);

        JPanel supplierEmailAddressPanel = new JPanel();
        supplierEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierEmailAddressPanel.add(supplierEmailAddress);

        JPanel brandPanel = new JPanel();
        brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandPanel.add(brand);

        // Setup address label and fields
        JPanel supplierAddressLabelsPanel = new JPanel();
        // Rows = 2 with columns = 0 lets GridLayout compute the columns, so the two labels stack
        // in one column. The label grid uses a 7-pixel gap and the field grid below uses 3, so
        // both must be kept in step if a row is added.
        supplierAddressLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        supplierAddressLabelsPanel.add(new JLabel("Address: "));
        supplierAddressLabelsPanel.add(new JLabel("Postcode: "));

        JPanel supplierAddressFieldsPanel = new JPanel();
        supplierAddressFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        supplierAddressFieldsPanel.add(supplierAddressPanel);
        supplierAddressFieldsPanel.add(supplierPostcodePanel);

        JPanel supplierAddressDetailsPanel = new JPanel();
        supplierAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierAddressDetailsPanel.add(supplierAddressLabelsPanel);
        supplierAddressDetailsPanel.add(supplierAddressFieldsPanel);

        // Each section gets a titled border coloured and styled from Params, wrapped in a
        // CompoundBorder that adds 5 pixels of inner padding.
        TitledBorder addTitleBorder = new TitledBorder(" Address ");
        addTitleBorder.setTitleColor(Params.titleColour);
        addTitleBorder.setTitleFont(Params.titleFont);
        supplierAddressDetailsPanel.setBorder(new CompoundBorder(addTitleBorder,
                                                       new EmptyBorder(5, 5, 5, 5)));

        // Setup supplier label and fields
        JPanel supplierLabelsPanel = new JPanel();
        supplierLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        // The trailing spaces widen the label column beyond the text itself.
        supplierLabelsPanel.add(new JLabel("Telephone:     "));
        supplierLabelsPanel.add(new JLabel("Fax: "));
        supplierLabelsPanel.add(new JLabel("Email: "));

        JPanel supplierFieldsPanel = new JPanel();
        supplierFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        supplierFieldsPanel.add(supplierPhoneNumberPanel);
        supplierFieldsPanel.add(supplierFaxNumberPanel);
        supplierFieldsPanel.add(supplierEmailAddressPanel);

        JPanel supplierPanel = new JPanel();
        supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierPanel.add(supplierLabelsPanel);
        supplierPanel.add(supplierFieldsPanel);

        TitledBorder supplierTitleBorder = new TitledBorder(" Contact ");
        supplierTitleBorder.setTitleColor(Params.titleColour);
        supplierTitleBorder.setTitleFont(Params.titleFont);
        supplierPanel.setBorder(new CompoundBorder(supplierTitleBorder,
                                               new EmptyBorder(5, 5, 5, 5)));

        // Setup brand label and fields
        JPanel brandLabelsPanel = new JPanel();
        // A one-row grid that mirrors the address and contact sections, so a second brand field
        // could be added the same way.
        brandLabelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
        brandLabelsPanel.add(new JLabel("Brand: "));

        JPanel brandFieldsPanel = new JPanel();
        brandFieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
        brandFieldsPanel.add(brandPanel);

        JPanel brandDetailsPanel = new JPanel();
        brandDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandDetailsPanel.add(brandLabelsPanel);
        brandDetailsPanel.add(brandFieldsPanel);

        TitledBorder brandTitleBorder = new TitledBorder(" Brand ");
        brandTitleBorder.setTitleColor(Params.titleColour);
        brandTitleBorder.setTitleFont(Params.titleFont);
        brandDetailsPanel.setBorder(new CompoundBorder(brandTitleBorder,
                                          new EmptyBorder(5, 5, 5, 5)));

        //////////////////////////////////////////////////////
        // Add all the panels to setup the supplier details.
        //
        Box supplierAddressBox = Box.createVerticalBox();
        // Address section above the contact section, separated by 10 pixels.
        supplierAddressBox.add(supplierAddressDetailsPanel);
        supplierAddressBox.add(Box.createVerticalStrut(10));
        supplierAddressBox.add(supplierPanel);

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0, 0));
        // Placing the box in NORTH keeps it at its preferred height instead of stretching to fill
        // the panel.
        leftPanel.add(supplierAddressBox, BorderLayout.NORTH);
        leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add(brandDetailsPanel, BorderLayout.NORTH);
        rightPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 0));
        // WEST and EAST pin the address/contact column to the left and the brand section to the
        // right; any extra width falls between them.
        detailsPanel.add(leftPanel, BorderLayout.WEST);
        detailsPanel.add(rightPanel, BorderLayout.EAST);

        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return detailsPanel;
    }

    // ------------------------------------------------------------------------
    // getSupplierName
    // ------------------------------------------------------------------------
    private String getSupplierName(int supplierID) {

        // Reverse of getSupplierID, found by a linear search of supplierIDs. It returns null when
        // the ID is not in the current list, for example after an inactive filter removed it.
        // Example: IDs [0, 12, 5] with names ["", "Alpha", "Beta"] give getSupplierName(5) =
        // "Beta".
        String supplierName = null;

        int i = supplierIDs.indexOf(Integer.valueOf(supplierID));
        if (i >= 0)
            supplierName = supplierNames.elementAt(i);

        return supplierName;
    }

    // ------------------------------------------------------------------------
    // getSupplierID
    // ------------------------------------------------------------------------
    private int getSupplierID(String supplierName) {

        // Returns 0 for a name not in the list, the same ID as the blank entry. indexOf finds the
        // first match, so with two suppliers of the same name only the first one's ID is returned.
        // Example: names ["", "Alpha", "Beta"] with IDs [0, 12, 5] give "Beta" → index 2 → 5, and
        // "Gamma" → -1 → 0.
        Integer supplierID = new Integer(0);

        int i = supplierNames.indexOf(supplierName);
        if (i >= 0)
            supplierID = supplierIDs.elementAt(i);

        return supplierID.intValue();
    }

    // ------------------------------------------------------------------------
    // getSuppliers
    // ------------------------------------------------------------------------
    private void getSuppliers() throws Exception {

        // The lists are cleared and the blank entry is re-added first, so index 0 is always the
        // "any supplier" choice that clear selects and getWhereClause skips.
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        supplierIDs.addElement(Integer.valueOf(0));
        supplierNames.addElement("");

        String query = " select ID," +
                       "\t Name" +
                       " from" +
                       "\t tblSupplier";

        // Build where statement
        if (inactive.getSelectedIndex() > 0) {

            if (inactive.getSelectedIndex() == 1)
                query += " where" +
                         "     Inactive = 'T'";

            else if (inactive.getSelectedIndex() == 2)
                query += " where" +
                         "     Inactive = 'F'";
        }

        // Build order by statement
        query += " order by Name";

        try {
            // Runs on the shared Params.db_statement. Under JDBC, a new query on the same
            // Statement closes its previous ResultSet, so this and getBrands must run one after
            // the other, not interleaved.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int supplierID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                // Names are trimmed so the combo text and lookups match without padding; a null
                // name is stored as null.
                if (supplierName != null) supplierName = supplierName.trim();
                supplierIDs.addElement(Integer.valueOf(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            // The SQLException is rethrown as a plain Exception whose message carries the SQL
            // state and vendor error code, which callers show in a dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                ex.getErrorCode());
        }
        // Remembers the typed or selected text, swaps in the new list and selects that text again,
        // so a change to the inactive filter keeps the user's choice.
        String currValue = (String)supplierName.getSelectedItem();
        supplierName.setDataList(supplierNames);
        if (currValue != null) supplierName.setSelectedItem(currValue);
        // Gives the name combo its 500-pixel width, which the spacer labels in the heading row are
        // laid out against.
        supplierName.setPreferredSize(new Dimension(500, 20));
    }

    // ------------------------------------------------------------------------
    // getBrandName
    // ------------------------------------------------------------------------
    private String getBrandName(int brandID) {

        // Same lookup as getSupplierName over the brand lists; returns null for an ID that was not
        // loaded.
        String brandName = null;

        int i = brandIDs.indexOf(Integer.valueOf(brandID));
        if (i >= 0)
            brandName = brandNames.elementAt(i);

        return brandName;
    }

    // ------------------------------------------------------------------------
    // getBrandID
    // ------------------------------------------------------------------------
    private int getBrandID(String brandName) {

        // Returns 0 for an unknown name, the same ID as the blank entry; the first of any
        // duplicate names wins.
        Integer brandID = new Integer(0);

        int i = brandNames.indexOf(brandName);
        if (i >= 0)
            brandID = brandIDs.elementAt(i);

        return brandID.intValue();
    }

    // ------------------------------------------------------------------------
    // getBrands
    // ------------------------------------------------------------------------
    private void getBrands() throws Exception {

        // Same rebuild pattern as getSuppliers, but with no filter: every row of tblBrand is
        // loaded, sorted by name, after the blank entry.
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        brandIDs.addElement(Integer.valueOf(0));
        brandNames.addElement("");

        String query = " select ID," +
                       "\t Name" +
                       " from" +
                       "\t tblBrand" +
                       " order by" +
                       " Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                if (brandName != null) brandName = brandName.trim();
                brandIDs.addElement(Integer.valueOf(brandID));
                brandNames.addElement(brandName);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                ex.getErrorCode());
        }
        // Keeps the current brand text selected across a reload, as getSuppliers does for names.
        String currValue = (String)brand.getSelectedItem();
        brand.setDataList(brandNames);
        if (currValue != null) brand.setSelectedItem(currValue);
        brand.setPreferredSize(new Dimension(250, 20));
    }

    // ------------------------------------------------------------------------
    // loadDropdowns
    // ------------------------------------------------------------------------
    public void loadDropdowns() {

        // Suppliers load first. If that load throws, getBrands is skipped and a single error
        // dialog reports the failure.
        try {
            getSuppliers();
            getBrands();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // ------------------------------------------------------------------------
    // init
    // ------------------------------------------------------------------------
    public void init() {

        // Loading must come before clear, which selects index 0 of lists that are only filled by
        // the load. On a fresh panel the inactive combo starts at its blank entry, so clear's
        // switch to "No" fires the listeners and reloads the names, limited to Inactive = 'F'.
        loadDropdowns();
        clear();
        supplierName.requestFocus();
    }

    // ------------------------------------------------------------------------
    // clear
    // ------------------------------------------------------------------------
    public void clear() {

        // Index 0 is the blank "any supplier" entry.
        supplierName.setSelectedIndex(0);
        // Index 1, not 0, so after clear the type filter is active and getWhereClause adds
        // SupplierType = 1.
        supplierType.setSelectedIndex(1);
        // Defaults to "No", so a fresh search covers suppliers with Inactive = 'F'. Changing this
        // index reloads the name list through the listeners.
        inactive.setSelectedIndex(2);
        supplierAddress.setText("");
        supplierPostcode.setText("");
        supplierPhoneNumber.setText("");
        supplierFaxNumber.setText("");
        supplierEmailAddress.setText("");
        brand.setSelectedIndex(0);

        supplierName.requestFocus();
    }

    // ------------------------------------------------------------------------
    // addKeyListener
    // ------------------------------------------------------------------------
    @Override
    public void addKeyListener(KeyListener l) {

        // The listener is forwarded to each input rather than registered on the panel itself,
        // because key events go to the focused child component.
        supplierName.addKeyListener(l);
        supplierType.addKeyListener(l);
        inactive.addKeyListener(l);
        supplierAddress.addKeyListener(l);
        supplierPostcode.addKeyListener(l);
        supplierPhoneNumber.addKeyListener(l);
        supplierFaxNumber.addKeyListener(l);
        supplierEmailAddress.addKeyListener(l);
        brand.addKeyListener(l);
    }

    // ------------------------------------------------------------------------
    // requestFocus
    // ------------------------------------------------------------------------
    @Override
    public void requestFocus() {

        // Sends focus to the name combo rather than to the panel, which has no input of its own.
        supplierName.requestFocus();
    }

    // ------------------------------------------------------------------------
    // quoteSafe
    // ------------------------------------------------------------------------
    // Doubles single quotes so user text stays inside an SQL string literal.
    private static String quoteSafe(String text) {

        // Example: O'Neil becomes O''Neil. The % and _ characters are left as they are, so they
        // still act as wildcards inside the LIKE patterns.
        return text.replace("'", "''");
    }

    // ------------------------------------------------------------------------
    // getWhereClause
    // ------------------------------------------------------------------------
    public String getWhereClause() throws Exception {

        // Starts as null. The first criterion found opens the clause with " where" and each later
        // one is joined with " and", so the result is null when nothing is set.
        String whereClause = null;

        // Index 0 is the blank entry. Otherwise the selected name is turned back into its ID
        // through the parallel lists.
        if (supplierName.getSelectedIndex() != 0) {
            if (whereClause == null)
                whereClause = " where tblSupplier.ID = " + getSupplierID((String)supplierName.getSelectedItem());
            else
                whereClause += " and tblSupplier.ID = " + getSupplierID((String)supplierName.getSelectedItem());
        }

        // Compares against the combo index, not the label text.
        if (supplierType.getSelectedIndex() != 0) {
            if (whereClause == null)
                whereClause = " where tblSupplier.SupplierType = " + supplierType.getSelectedIndex();
            else
                whereClause += " and tblSupplier.SupplierType = " + supplierType.getSelectedIndex();
        }

        // Same index mapping as getSuppliers, but with the column qualified by tblSupplier so the
        // clause still works when the caller's query joins other tables.
        if (inactive.getSelectedIndex() > 0) {

            if (inactive.getSelectedIndex() == 1) {
                if (whereClause == null)
                    whereClause = " where tblSupplier.Inactive = 'T'";
                else
                    whereClause += " and tblSupplier.Inactive = 'T'";
            }

            else if (inactive.getSelectedIndex() == 2) {
                if (whereClause == null)
                    whereClause = " where tblSupplier.Inactive = 'F'";
                else
                    whereClause += " and tblSupplier.Inactive = 'F'";
            }

        }

        // The address text is matched as a substring against any of six address columns through a
        // subquery on AddressID. The ORs are kept inside the subquery's brackets, so the other
        // criteria still combine with AND. Example: "Mill" gives Line1 like '%Mill%' or Line2 like
        // '%Mill%' … or Country like '%Mill%'.
        if (!supplierAddress.getText().equals("")) {
            if (whereClause == null)
                whereClause = " where tblSupplier.AddressID in (select ID from tblAddress where Line1 like '%" +
                               quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Line2 like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Line3 like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Town like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "County like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Country like '%" + quoteSafe(supplierAddress.getText()) + "%')";
            else
                whereClause += " and tblSupplier.AddressID in (select ID from tblAddress where Line1 like '%" +
                               quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Line2 like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Line3 like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Town like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "County like '%" + quoteSafe(supplierAddress.getText()) + "%' or " +
                                      "Country like '%" + quoteSafe(supplierAddress.getText()) + "%')";
        }

        // Postcode is matched as a substring, so a partial postcode finds every address containing
        // it.
        if (!supplierPostcode.getText().equals("")) {
            if (whereClause == null)
                whereClause = " where tblSupplier.AddressID in (select ID from tblAddress where Postcode like '%" +
                               quoteSafe(supplierPostcode.getText()) + "%')";
            else
                whereClause += " and tblSupplier.AddressID in (select ID from tblAddress where Postcode like '%" +
                               quoteSafe(supplierPostcode.getText()) + "%')";
        }

        // Telephone, fax and email below are all contains-matches: the text is wrapped in % on
        // both sides after quotes are doubled.
        if (!supplierPhoneNumber.getText().equals("")) {
            if (whereClause == null)
                whereClause = " where tblSupplier.Telephone like '%" + quoteSafe(supplierPhoneNumber.getText()) + "%'";
            else
                whereClause += " and tblSupplier.Telephone like '%" + quoteSafe(supplierPhoneNumber.getText()) + "%'";
        }

        if (!supplierFaxNumber.getText().equals("")) {
            if (whereClause == null)
                whereClause = " where tblSupplier.Fax like '%" + quoteSafe(supplierFaxNumber.getText()) + "%'";
            else
                whereClause += " and tblSupplier.Fax like '%" + quoteSafe(supplierFaxNumber.getText()) + "%'";
        }

        if (!supplierEmailAddress.getText().equals("")) {
            if (whereClause == null)
                whereClause = " where tblSupplier.EmailAddress like '%" + quoteSafe(supplierEmailAddress.getText()) + "%'";
            else
                whereClause += " and tblSupplier.EmailAddress like '%" + quoteSafe(supplierEmailAddress.getText()) + "%'";
        }

        // Goes through the tblSupplierBrand link table, so a supplier matches if any of its brand
        // rows has the chosen BrandID. Only an entry past the blank one adds this filter.
        if (brand.getSelectedIndex() > 0) {
            if (whereClause == null)
                whereClause = " where tblSupplier.ID in (select SupplierID from tblSupplierBrand where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
            else
                whereClause += " and tblSupplier.ID in (select SupplierID from tblSupplierBrand where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
        }

        // Example: blank name, type index 1, inactive "No" and phone "0113" give " where
        // tblSupplier.SupplierType = 1 and tblSupplier.Inactive = 'F' and tblSupplier.Telephone
        // like '%0113%'".
        return whereClause;
    }
}
