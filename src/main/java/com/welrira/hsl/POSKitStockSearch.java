/*
 * Builds a search form for POS kit stock: three auto-complete combo boxes for brand, POS kit and
 * warehouse, and an Active box offering blank, Yes or No. loadDropdowns fills each combo box from
 * its lookup table through Params.db_statement and keeps parallel ID and name Vectors, so a chosen
 * name can be turned back into its row ID. In each pair, index 0 is a blank entry with ID 0 that
 * means "no filter". getWhereClause turns the non-blank choices into a SQL where clause joined
 * with "and", or returns null when nothing is chosen. init loads the lists before clear resets
 * every box to its first entry.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;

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

/**
 * Panel of filter fields only; it has no buttons, and the owning window reads the result through
 * getWhereClause.
 */
class POSKitStockSearch extends JPanel {

    /**
     * The constructor only builds the layout, so the combo boxes stay empty until init or
     * loadDropdowns runs.
     */
    POSKitStockSearch(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame=parentFrame;
        setupPanel();
    }

    private void setupPanel() {

        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setStrict(true);
        posKitName.setEditable(true);
        posKitName.setBackground(Color.white);
        posKitName.setStrict(true);
        warehouseName.setEditable(true);
        warehouseName.setBackground(Color.white);
        warehouseName.setStrict(true);

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Brand:"));
        // The run of spaces is a fixed-width spacer that pushes the "POS kit:" label roughly over
        // the second combo box; if the combo widths set in getBrands change, this spacer has to
        // change with them.
        row0Panel.add(new JLabel("                                                                                          "));
        row0Panel.add(new JLabel("POS kit:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(brand);
        row1Panel.add(posKitName);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Warehouse:"));
        // Same spacer trick, sized so "Active:" lines up over the Active box that follows the
        // 300-pixel warehouse combo.
        row2Panel.add(new JLabel("                                                                                "));
        row2Panel.add(new JLabel("Active:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(warehouseName);
        row3Panel.add(active);

        // Stacks the label row, the combo row, the second label row and the second combo row, with
        // 2-pixel gaps between them.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);

        // A left-aligned FlowLayout keeps the box at its preferred size instead of stretching it
        // across the NORTH region.
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        setLayout(new BorderLayout(0, 10));
        add(titlePanel, BorderLayout.NORTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Looks up the name at the same position as the ID in the parallel Vectors; indexOf autoboxes
     * the int, so it matches by value. Example: brandIDs [0, 7, 3] gives getBrandName(3) =
     * brandNames[2]; an unknown ID returns null.
     */
    private String getBrandName(int brandID) {
        String brandName = null;
        int i = brandIDs.indexOf(brandID);
        if (i >= 0) {
            brandName = (String) brandNames.elementAt(i);
        }
        return brandName;
    }

    /**
     * Reverse lookup by name. An unknown name returns 0, the same ID as the blank entry. With
     * duplicate names, indexOf returns the first one in Name order.
     */
    private int getBrandID(String brandName) {
        Integer brandID = new Integer(0);
        int i = brandNames.indexOf(brandName);
        if (i >= 0) {
            brandID = (Integer) brandIDs.elementAt(i);
        }
        return brandID.intValue();
    }

    /**
     * Rebuilds both brand Vectors from scratch on every call, so repeated loads never pile up
     * duplicate entries.
     */
    private void getBrands() throws Exception {
        ResultSet resultSet = null;
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        // The blank entry with ID 0 has to come first: clear selects index 0, and getWhereClause
        // treats index 0 as "no brand filter".
        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");
        String query = " select ID,"
                + "\t Name from"
                + "\t tblBrand order by Name";
        try {
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                // Names are trimmed so they match the text shown in the combo box; a null name is
                // added as null.
                if (brandName != null) {
                    brandName = brandName.trim();
                }
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // Wraps the driver error in a plain Exception whose message includes the SQL state and
            // vendor code; loadDropdowns shows that message in a dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The current text is saved before the data list is replaced and then reapplied, so
        // reloading, which happens each time the window is shown, keeps the user's choice.
        String currValue = (String) brand.getSelectedItem();
        brand.setDataList(brandNames);
        if (currValue != null) {
            brand.setSelectedItem(currValue);
        }
        // This width decides where the spacer label in row0Panel must end.
        brand.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * Same position-based lookup as getBrandName, over the POS kit Vectors.
     */
    private String getPOSKitName(int posKitID) {
        String posKitName = null;
        int i = posKitIDs.indexOf(posKitID);
        if (i >= 0) {
            posKitName = (String) posKitNames.elementAt(i);
        }
        return posKitName;
    }

    /**
     * Returns 0 for a name not in the list, which getWhereClause would then use as the kit ID.
     */
    private int getPOSKitID(String posKitName) {
        Integer posKitID = new Integer(0);
        int i = posKitNames.indexOf(posKitName);
        if (i >= 0) {
            posKitID = (Integer) posKitIDs.elementAt(i);
        }
        return posKitID.intValue();
    }

    /**
     * Same rebuild as getBrands, but against tblPOSKit, with a 400-pixel combo box.
     */
    private void getPOSKits() throws Exception {
        ResultSet resultSet = null;
        posKitIDs.removeAllElements();
        posKitNames.removeAllElements();
        posKitIDs.addElement(new Integer(0));
        posKitNames.addElement("");
        String query = " select ID,"
                + "\t Name from"
                + "\t tblPOSKit order by Name";
        try {
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int posKitID = resultSet.getInt(1);
                String posKitName = resultSet.getString(2);
                if (posKitName != null) {
                    posKitName = posKitName.trim();
                }
                posKitIDs.addElement(new Integer(posKitID));
                posKitNames.addElement(posKitName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        String currValue = (String) posKitName.getSelectedItem();
        posKitName.setDataList(posKitNames);
        if (currValue != null) {
            posKitName.setSelectedItem(currValue);
        }
        posKitName.setPreferredSize(new Dimension(400, 20));
    }

    /**
     * Same position-based lookup as getBrandName, over the warehouse Vectors.
     */
    private String getWarehouseName(int warehouseID) {
        String warehouseName = null;
        int i = warehouseIDs.indexOf(warehouseID);
        if (i >= 0) {
            warehouseName = (String) warehouseNames.elementAt(i);
        }
        return warehouseName;
    }

    /**
     * Returns 0 for an unknown warehouse name.
     */
    private int getWarehouseID(String warehouseName) {
        Integer warehouseID = new Integer(0);
        int i = warehouseNames.indexOf(warehouseName);
        if (i >= 0) {
            warehouseID = (Integer) warehouseIDs.elementAt(i);
        }
        return warehouseID.intValue();
    }

    /**
     * Same rebuild as getBrands, against tblWarehouse.
     */
    private void getWarehouses() throws Exception {
        ResultSet resultSet = null;
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");
        String query = " select ID,"
                + "\t Name from"
                + "\t tblWarehouse order by Name";
        try {
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);
                if (warehouseName != null) {
                    warehouseName = warehouseName.trim();
                }
                warehouseIDs.addElement(new Integer(warehouseID));
                warehouseNames.addElement(warehouseName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        String currValue = (String) warehouseName.getSelectedItem();
        warehouseName.setDataList(warehouseNames);
        if (currValue != null) {
            warehouseName.setSelectedItem(currValue);
        }
        warehouseName.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * Loads the three lists in order; an exception stops the remaining loads and shows a single
     * error dialog.
     */
    public void loadDropdowns() {
        try {
            getBrands();
            getPOSKits();
            getWarehouses();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void init() {
        loadDropdowns();
        clear();
        brand.requestFocus();
    }

    /**
     * Index 1 of active is "Yes", so a cleared form still filters to active kits and
     * getWhereClause is not null by default.
     */
    public void clear() {
        brand.setSelectedIndex(0);
        posKitName.setSelectedIndex(0);
        warehouseName.setSelectedIndex(0);
        active.setSelectedIndex(1);
        brand.requestFocus();
    }

    /**
     * Key listeners go to the input controls instead of the panel, because key events reach the
     * focused child and not this container.
     */
    @Override
    public void addKeyListener(KeyListener l) {
        brand.addKeyListener(l);
        posKitName.addKeyListener(l);
        warehouseName.addKeyListener(l);
        active.addKeyListener(l);
    }

    @Override
    public void requestFocus() {
        brand.requestFocus();
    }

    /**
     * Every condition starts with " where " if it is the first one and with " and " otherwise.
     * Example: brand ID 7, warehouse ID 2 and Active Yes give " where tblPOSKit.BrandID = 7 and
     * tblPOSKitStock.WarehouseID = 2 and tblPOSKit.Active = 'T'". Callers treat a null result as
     * "no criteria".
     */
    public String getWhereClause() throws Exception {
        String whereClause = null;
        // Index 0 is the blank entry; any other index, including -1 for text not in the list, adds
        // a condition.
        if (brand.getSelectedIndex() != 0) {
            if (whereClause == null) {
                // The ID is found from the selected name; text not in brandNames becomes ID 0.
                whereClause = " where tblPOSKit.BrandID = " + getBrandID((String) brand.getSelectedItem());
            } else {
                whereClause += " and tblPOSKit.BrandID = " + getBrandID((String) brand.getSelectedItem());
            }
        }
        if (posKitName.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblPOSKit.ID = " + getPOSKitID((String) posKitName.getSelectedItem());
            } else {
                whereClause += " and tblPOSKit.ID = " + getPOSKitID((String) posKitName.getSelectedItem());
            }
        }
        if (warehouseName.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblPOSKitStock.WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem());
            } else {
                whereClause += " and tblPOSKitStock.WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem());
            }
        }
        // Index 0 (blank) adds nothing, 1 adds Active = 'T' and 2 adds Active = 'F'.
        if (active.getSelectedIndex() > 0) {
            if (active.getSelectedIndex() == booleanValue_YES) {
                if (whereClause == null) {
                    whereClause = " where tblPOSKit.Active = 'T'";
                } else {
                    whereClause += " and tblPOSKit.Active = 'T'";
                }
            } else {
                if (active.getSelectedIndex() == booleanValue_NO) {
                    if (whereClause == null) {
                        whereClause = " where tblPOSKit.Active = 'F'";
                    } else {
                        whereClause += " and tblPOSKit.Active = 'F'";
                    }
                }
            }
        }
        return whereClause;
    }
    /**
     * The positions in booleanValues must agree with booleanValue_YES and booleanValue_NO, because
     * getWhereClause compares indexes and not text.
     */
    public static final String[] booleanValues = {"", "Yes", "No"};
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO = 2;
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL = "No";
    public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
    public static final int matchingValue_STARTS_WITH = 0;
    public static final int matchingValue_CONTAINS = 1;
    public static final int matchingValue_ENDS_WITH = 2;
    private Object parent;
    private JFrame parentFrame;
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox posKitName = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector());
    private JComboBox active = new JComboBox(booleanValues);
    /**
     * Each pair of Vectors is indexed together: brandIDs[i] is the ID of brandNames[i]. The lists
     * are refilled by the get* loaders.
     */
    private Vector brandIDs = new Vector();
    private Vector brandNames = new Vector();
    private Vector posKitIDs = new Vector();
    private Vector posKitNames = new Vector();
    private Vector warehouseIDs = new Vector();
    private Vector warehouseNames = new Vector();
}
