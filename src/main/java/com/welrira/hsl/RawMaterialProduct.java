/*
 * Shows and edits one raw material product: its description, brand, purchase price, price unit and
 * per-quantity figure, plus a supplier list kept in a RawMaterialProductSuppliers panel. A caller
 * runs init() once to load the brand list and permissions. It then calls find() to load a row of
 * tblRawMaterialProduct by ID, or clear() to start a new one. save() and modified() write or
 * compare the fields through the shared statement and connection in Params, and save() commits or
 * rolls back the product and supplier writes together. When requested, previous and next buttons
 * offer to save pending changes and then pass control to public methods on the owning object,
 * found by reflection, while the static deleteRawMaterialProduct refuses to delete a product still
 * referenced by products, stock or purchase orders.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Manages raw material product data.
*/

class RawMaterialProduct extends JPanel {
    
    /**
     * Text for each purchase price unit, indexed by the integer stored in PurchasePriceUnit. The
     * unit combo box is filled from this array, so its selected index is the value saved and
     * reloaded. Index 0 is the blank choice and the constants below name indices 1 to 3: for
     * example "Kg" sits at index 2, which equals purchasePriceUnit_KG.
     */
    public static final String purchasePriceUnits[] = { "", "Each", "Kg", "Ltr" };
    public static final int purchasePriceUnit_EACH = 1;
    public static final int purchasePriceUnit_KG = 2;
    public static final int purchasePriceUnit_LTR = 3;
    
    /**
     * Owner whose public no-argument actionSave, previousRecord and nextRecord methods are found
     * and called by reflection from the navigation buttons. If one is not declared, the click ends
     * in an error dialog carrying the NoSuchMethodException message.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * When false, the previous and next buttons are never added to the layout, though clear() and
     * find() still enable and disable them.
     */
    private boolean showNavigation;
    /**
     * Key of the record on screen. clear() sets it to 0, find(long, ...) sets it from the caller,
     * and save() replaces it with a newly generated ID when it inserts.
     */
    private long rawMaterialProductID;
 
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    private TextField description = new TextField(50);
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());
    private AmountField purchasePrice = new AmountField(5);
    private AutoCompleteComboBox purchasePriceUnit = new AutoCompleteComboBox(new Vector<String>());
    private NumberField purchasePricePerQty = new NumberField(5);
    
    private RawMaterialProductSuppliers rawMaterialProductSuppliers;
    /**
     * Set when find() loads a row or save() succeeds, and reset by clear(). While it is true,
     * modified() compares the screen with the stored row; otherwise it compares with blanks and
     * zeros.
     */
    private boolean foundRawMaterialProduct = false;
    /**
     * Parallel to brandNames: the brand name at index i has its ID at index i of this vector.
     * getBrands() refills both, with a blank name and ID 0 at index 0.
     */
    private Vector<Integer> brandIDs = new Vector<Integer>();
    private Vector<String> brandNames = new Vector<String>();
    
    //Set user rights/permissions parameters
    private JButton deleteSuppliersButton = new JButton(Images.deleteIcon);
    
    /* All arguments are input arguments except where specified otherwise */
    RawMaterialProduct(Object parent, JFrame parentFrame, boolean showNavigation) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;
        // The suppliers panel is created before setupPanel() because setupSuppliersPanel() places
        // this object into the layout, and it must exist by then.
        rawMaterialProductSuppliers = new RawMaterialProductSuppliers(this, this.parentFrame);
        setupPanel();
    }
    
    /* Setup RawMaterialProduct panel */
    private void setupPanel() {
        
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Choosing No in the dialog does not save, and navigation still goes
                        // ahead; Cancel stays. If the save throws, previousRecord() is skipped and
                        // the error is shown.
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(parentFrame,
                            "Do you want to save the changes made", "Save Changes",
                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                actionSave();
                            } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                                return;
                            }
                        }
                        previousRecord();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        next.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Same prompt and outcomes as the previous button's handler. A save that
                        // throws stops the move, and its message is shown.
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(parentFrame,
                            "Do you want to save the changes made", "Save Changes",
                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                actionSave();
                            } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                                return;
                            }
                        }
                        nextRecord();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        
        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setStrict(true);

        // The navigation buttons sit right of the description field on the same row, and only when
        // showNavigation is set.
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT , 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        
        // Setup descriptive fields panel
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Description:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(description);
        if (showNavigation) {
            row1Panel.add(navigationPanel);
        }
        
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Brand:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(brand);

        // Stacks the label and field rows vertically, with 2 pixels between a label and its field
        // and 5 after each field.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);
        
        // Tab panel for details
        JTabbedPane rawMaterialProductPane = new JTabbedPane();
        // The tabbed pane holds a single tab, with the price fields on the left and the supplier
        // list filling the rest.
        rawMaterialProductPane.add("Details", setupDetailsPanel());
        
        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        add(rawMaterialProductPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    /* Setup details panel */
    private JPanel setupDetailsPanel() {

        // The unit box is filled straight from purchasePriceUnits, so selected index and array
        // index match. find() and save() depend on this to read and write the unit as a number.
        purchasePriceUnit.setEditable(true);
        purchasePriceUnit.setBackground(Color.white);
        purchasePriceUnit.setFont(purchasePriceUnit.getFont().deriveFont(Font.PLAIN));
        purchasePriceUnit.setStrict(true);
        purchasePriceUnit.setDataList(Arrays.asList(purchasePriceUnits));
        purchasePriceUnit.setPreferredSize(new Dimension(60, 20));
                
        JPanel purchasePricePanel = new JPanel();
        purchasePricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        purchasePricePanel.add(purchasePrice);
        
        JPanel purchasePriceUnitPanel = new JPanel();
        purchasePriceUnitPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        purchasePriceUnitPanel.add(purchasePriceUnit);
        
        JPanel purchasePricePerQtyPanel = new JPanel();
        purchasePricePerQtyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        purchasePricePerQtyPanel.add(purchasePricePerQty);

        JPanel rawMaterialProductLabelsPanel = new JPanel();
        // Labels and fields are two separate three-row grids placed side by side, so the label in
        // row i stands beside the field in row i. A new field must be added to both grids at the
        // same position.
        rawMaterialProductLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        rawMaterialProductLabelsPanel.add(new JLabel("Purchase price: "));
        rawMaterialProductLabelsPanel.add(new JLabel("Purchase price unit: "));
        rawMaterialProductLabelsPanel.add(new JLabel("Purchase price per qty: "));
        
        JPanel rawMaterialProductFieldsPanel = new JPanel();
        rawMaterialProductFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        rawMaterialProductFieldsPanel.add(purchasePricePanel);
        rawMaterialProductFieldsPanel.add(purchasePriceUnitPanel);
        rawMaterialProductFieldsPanel.add(purchasePricePerQtyPanel);

        JPanel rawMaterialProductPanel = new JPanel();
        rawMaterialProductPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rawMaterialProductPanel.add(rawMaterialProductLabelsPanel);
        rawMaterialProductPanel.add(rawMaterialProductFieldsPanel);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10, 0));
        detailsPanel.add(rawMaterialProductPanel, BorderLayout.WEST);
        detailsPanel.add(setupSuppliersPanel(), BorderLayout.CENTER);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        return detailsPanel;
    }
    
    /* Setup supplier panel */
    private JPanel setupSuppliersPanel() {

        JButton addSuppliersButton = new JButton(Images.addIcon);
        addSuppliersButton.setMaximumSize(new Dimension(22, 22));
        addSuppliersButton.setPreferredSize(new Dimension(22, 22));
        addSuppliersButton.setToolTipText("Add record");
        addSuppliersButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rawMaterialProductSuppliers.add();
                }
            }
        );
        
        // This button is a field, unlike the local add button, because init() enables or disables
        // it from Params.deleteRecordsEnabled().
        deleteSuppliersButton.setMaximumSize(new Dimension(22, 22));
        deleteSuppliersButton.setPreferredSize(new Dimension(22, 22));
        deleteSuppliersButton.setToolTipText("Delete record");
        deleteSuppliersButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Any exception from deleting a supplier row is shown in an error dialog
                        // instead of escaping the event handler.
                        rawMaterialProductSuppliers.delete();
                    } catch (Exception ex) { 
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                        "Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addSuppliersButton);
        buttonPanel.add(deleteSuppliersButton);
        buttonPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        JPanel suppliersPanel = new JPanel();
        suppliersPanel.setLayout(new BorderLayout());
        suppliersPanel.add(buttonPanel, BorderLayout.NORTH);
        suppliersPanel.add(rawMaterialProductSuppliers, BorderLayout.CENTER);

        TitledBorder suppliersBorder = new TitledBorder(" Supplier(s) ");
        suppliersBorder.setTitleColor(Params.titleColour);
        suppliersBorder.setTitleFont(Params.titleFont);
        suppliersPanel.setBorder(new CompoundBorder(suppliersBorder, new EmptyBorder(5, 5, 5, 5)));
        return suppliersPanel;
    }
    
    /* Gets brand name based on ID.
     * NOTE: brandIDs vector must be filled before calling this routine
    */
    private String getBrandName(int brandID) {
        String brandName = null;
        // Searches brandIDs and returns the name at the same index. An ID not in the list gives
        // null. indexOf compares with equals, so the boxed value is matched, not the object.
        int i = brandIDs.indexOf(new Integer(brandID));
        if (i >= 0) {
            brandName = brandNames.elementAt(i);
        }
        return brandName;
    }
    
    /* Gets brand ID based on name.
     * NOTE: brandNames vector must be filled before calling this routine
    */
    private int getBrandID(String brandName) {
        Integer brandID = null;
        // Reverse of getBrandName. With names ["", "Red", "Blue"] and IDs [0, 7, 12], "Blue" is
        // found at index 2 and gives 12, and the blank name gives 0.
        int i = brandNames.indexOf(brandName);
        if (i >= 0) {
            brandID = brandIDs.elementAt(i);
        }
        return brandID;
    }
    
    /* Gets list of brands */
    private void getBrands() throws Exception {
        // Both lists are emptied together and refilled in the same order, so their indices stay
        // paired.
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        // Add a blank
        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");
        // Sorted by name, so the combo box lists brands alphabetically after the blank.
        String query =
        " select ID," +
        "	 Name " +
        "from" +
        "	 tblBrand " +
        "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                // Names are trimmed before storing; a null name is kept as null.
                if (brandName != null) {
                    brandName = brandName.trim();
                }
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // SQL errors are rewrapped as a plain Exception whose message carries the SQL state
            // and vendor error code. Every query in this class uses the same pattern.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + 
            ex.getErrorCode());
        }
        // Reached only when the query succeeds; the combo box then offers the names just loaded.
        brand.setDataList(brandNames);
        brand.setPreferredSize(new Dimension(300, 20));
    }
    
    /* Call parent class save button event */
    private void actionSave() throws Exception {
        try {
            // Reflection treats null parameter types and null arguments as empty arrays, so this
            // finds and calls the public no-argument actionSave of the owner's class. An exception
            // thrown inside that method arrives wrapped in InvocationTargetException and is
            // unwrapped, so callers see the owner's own message.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException e) {
            throw e;
        } catch(IllegalAccessException e) {
            throw e;
        } catch(InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
    
    /* Call parent class previous record button event */
    private void previousRecord() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same reflective call as actionSave(), made to the owner's previousRecord().
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord",
            parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException e) {
            throw e;
        } catch(IllegalAccessException e) {
            throw e;
        } catch(InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
    
    /* Call parent class next record button event */
    private void nextRecord() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same reflective call as actionSave(), made to the owner's nextRecord().
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException e) {
            throw e;
        } catch(IllegalAccessException e) {
            throw e;
        } catch(InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
    
    /******************************** PUBLIC METHODS ************************************/
    
    /* Check mandatory fields */
    public void checkMand() throws Exception {
        // The description must not be the empty string. Focus moves to the failing field before
        // the exception is thrown, so the user is placed there when the error dialog closes.
        if (description.getText().equals("")) {
            description.requestFocus();
            throw new Exception("Please enter a product description");
        }
        // Index 0 is the blank brand added by getBrands(), so it counts as no brand chosen.
        if (brand.getSelectedIndex() == 0) {
            brand.requestFocus();
            throw new Exception("Please select a brand");
        }
    }
    
    /* Initialise screen */
    public void init() {
        
        // The amount format is set before clear() or any find() fills the price field.
        purchasePrice.setAmountFormat(Params.amountFormat);
        rawMaterialProductSuppliers.init();
        try {
            // The brand list must be loaded before clear(), which selects its index 0, and before
            // any find(), save() or modified(), which translate between brand IDs and names
            // through it.
            getBrands();  // Get brands
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
        }
        try {
            // Failures in loading brands or reading permissions are each shown in a dialog, and
            // neither stops the rest of initialisation.
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteSuppliersButton.setEnabled(deleteEnabled);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
        }
        clear();
        description.requestFocus();
    }
    
    /* Clear screen fields */
    public void clear() {
        // ID 0 marks a new record: unless a row with ID 0 exists, the next save() inserts under a
        // fresh ID.
        rawMaterialProductID = 0;
        // Navigation stays disabled until find(long, ...) enables it.
        previous.setEnabled(false);
        next.setEnabled(false);
        description.setText("");
        brand.setSelectedIndex(0);
        try {
            // Errors from clearing the price and quantity fields are ignored, so the rest of the
            // screen still clears.
            purchasePrice.setAmount("");
        } catch (Exception e) { }  // Ignore
        purchasePriceUnit.setSelectedIndex(0);
        try {
            purchasePricePerQty.setNumber("");
        } catch (Exception e) { }  // Ignore
        
        rawMaterialProductSuppliers.clear();
        // With this false, modified() compares the screen with blanks and zeros, not a stored row.
        foundRawMaterialProduct = false;
        description.requestFocus();
    }
    
    /* Find raw material product using supplied raw material product ID */
    public void find(long rawMaterialProductID, boolean enablePrevious, boolean enableNext)
    throws Exception {
        // clear() runs first because it resets the ID and disables navigation. The values passed
        // in are set afterwards so they survive.
        clear();
        this.rawMaterialProductID = rawMaterialProductID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }
    
    /* Find raw material product using existing raw material product ID */
    public void find() throws Exception {
        // Reset first so that an ID with no matching row leaves the flag false and the supplier
        // list is not loaded.
        foundRawMaterialProduct = false;
        String query = 
        " select Description," +
        "	 BrandID," +
        "	 PurchasePrice," +
        "	 PurchasePriceUnit," +
        "	 PurchasePricePerQty " +
        "from" +
        "	 tblRawMaterialProduct " +
        "where" +
        "	 ID = " + rawMaterialProductID;

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // At most one row is read, and the fields are filled in query column order. The unit
            // integer picks the combo box index directly; for example, 2 selects "Kg".
            if (resultSet.next()) {
                description.setText(resultSet.getString(1));
                int brandID = resultSet.getInt(2);
                purchasePrice.setAmount(resultSet.getFloat(3));
                int purchasePriceUnit = resultSet.getInt(4);
                purchasePricePerQty.setNumber(resultSet.getInt(5));
                // Stored text may carry surrounding spaces; they are trimmed off before display.
                if (!description.getText().equals("")) {
                    description.setText(description.getText().trim());
                }
                // The brand ID is turned back into a name through the lists from getBrands(), so
                // those must already be loaded.
                brand.setSelectedItem(getBrandName(brandID));
                this.purchasePriceUnit.setSelectedIndex(purchasePriceUnit);
                foundRawMaterialProduct = true;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
            "] Database error code:" + ex.getErrorCode());
        }
        // Suppliers are loaded only for a product row that exists.
        if (foundRawMaterialProduct) {
            try {
                rawMaterialProductSuppliers.find(rawMaterialProductID);
            } catch (Exception ex) {
                throw ex;
            } 
        }
        description.requestFocus();
    }
    
    /* Add new raw material product (no action) */
    public void add() {
    }
    
    /* Save details
     * Throws exception if an error occured during save
     *
     * Returns: saved raw material product ID
    */
    public long save() throws Exception {
        // Starts as an insert and switches to an update when the existence check below finds the
        // row.
        boolean insert = true;
        
        try {
            // Mandatory fields are checked before any database work, so a failed check changes
            // nothing.
            checkMand();
        } catch(Exception me) {
            throw me;
        }
        // A row already stored under rawMaterialProductID means update; no row means insert.
        String select =
        "select 0 from tblRawMaterialProduct where ID = " + rawMaterialProductID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
            "] Database error code:" + ex.getErrorCode());
        }
        // An empty description would concatenate as the SQL literal null. Otherwise the text is
        // quoted after StringManager.SQLStringFormat formats it.
        String description = null;
        if (!this.description.getText().equals("")) {
            description = "'" + StringManager.SQLStringFormat(this.description.getText()) + "'";
        }
        String saveStatement = "";
        if (insert) {
            try {
                // A new ID is obtained only for inserts and written into the field, so a later
                // save of the same screen updates this row.
                rawMaterialProductID = IDGenerator.getID("tblRawMaterialProduct", "ID");
            } catch (Exception ex) {
                throw ex;
            }
            // Values follow the column list: the brand is stored as its ID through getBrandID()
            // and the unit as the combo index. For example, brand "Blue" with ID 12 and unit "Ltr"
            // put 12 and 3 into those two positions.
            saveStatement =
            " insert into tblRawMaterialProduct" +
            "	(ID," +
            "	 Description," +
            "	 BrandID," +
            "	 PurchasePrice," +
            "    PurchasePriceUnit," +
            "	 PurchasePricePerQty) values (" +
            rawMaterialProductID + "," + description + "," +
            getBrandID((String) brand.getSelectedItem()) + "," + purchasePrice.getAmount() + "," +
            purchasePriceUnit.getSelectedIndex() + "," + purchasePricePerQty.getNumber() + ")";
        } else {
            saveStatement =
            " update tblRawMaterialProduct set" +
            "    Description = " + description + "," +
            "	     BrandID = " + getBrandID((String) brand.getSelectedItem()) + "," +
            "	     PurchasePrice = " + purchasePrice.getAmount() + "," +
            "        PurchasePriceUnit = " + purchasePriceUnit.getSelectedIndex() + "," +
            "	     PurchasePricePerQty = " + purchasePricePerQty.getNumber() +
            " where " +
            " ID = " + rawMaterialProductID;
        }
        // The product statement and the supplier save run before a single commit. If either
        // throws, a rollback is issued before the error is rethrown, with SQL errors rewrapped as
        // elsewhere.
        try {
            Params.db_statement.executeUpdate(saveStatement);
            rawMaterialProductSuppliers.save(rawMaterialProductID);
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) { }  // Ignore
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
            "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) { }  // Ignore
            throw ex;
        }
        // A saved record counts as found, so modified() now compares against the stored row.
        foundRawMaterialProduct = true;
        return rawMaterialProductID;
    }
    
    /* Check if any fields have been modified
     *
     * Returns true if any fields have been modified, else false is returned
    */
    public boolean modified() {
        // These defaults stand in when no record was found: the screen is then compared with an
        // empty description and zeros.
        boolean modifiedFlag = false;
        String description = "";
        int brandID = 0;
        float purchasePrice = 0;
        int purchasePriceUnit = 0;
        int purchasePricePerQty = 0;

        // Only a found record is reread, and this query runs on every call. Each navigation click
        // therefore costs one query.
        if (foundRawMaterialProduct) {
            String query =
            " select Description," +
            "	     BrandID," +
            "	     PurchasePrice," +
            "	     PurchasePriceUnit," +
            "	     PurchasePricePerQty " +
            "from " +
            "  tblRawMaterialProduct " +
            "where " +
            " ID = " + rawMaterialProductID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    description = resultSet.getString(1);
                    brandID = resultSet.getInt(2);
                    purchasePrice = resultSet.getFloat(3);
                    purchasePriceUnit = resultSet.getInt(4);
                    purchasePricePerQty = resultSet.getInt(5);
                    // A null description becomes "" and stored text is trimmed, as is the screen
                    // text below, so surrounding spaces never count as a change.
                    if (description != null) {
                        description = description.trim();
                    } else {
                        description = "";
                    }
                }
                resultSet.close();
            } catch (Exception ex) {
                // A failed read reports no changes, so the navigation handlers move on without
                // asking to save.
                return false;
            }
        }
        if (!description.equals(this.description.getText().trim())) {
            modifiedFlag = true;
        }
        // The selected brand name is mapped back to its ID before comparing; the blank brand maps
        // to 0.
        if (brandID != getBrandID((String) brand.getSelectedItem())) {
            modifiedFlag = true;
        }
        // The screen amount is cast to float, so both sides are compared at the float precision
        // the row was read with.
        if (purchasePrice != (float) this.purchasePrice.getAmount()) {
            modifiedFlag = true;
        }
        if (purchasePriceUnit != this.purchasePriceUnit.getSelectedIndex()) {
            modifiedFlag = true;
        }
        if (purchasePricePerQty != this.purchasePricePerQty.getNumber()) {
            modifiedFlag = true;
        }
        // A change in the supplier list also counts as a modification.
        if (rawMaterialProductSuppliers.modified()) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }
    
    /* Add key listener to all components */
    public void addKeyListener(KeyListener l) {
        // Overrides the panel's own addKeyListener. The listener goes to each input field and the
        // suppliers panel instead of the panel itself.
        description.addKeyListener(l);
        brand.addKeyListener(l);
        purchasePrice.addKeyListener(l);
        purchasePriceUnit.addKeyListener(l);
        purchasePricePerQty.addKeyListener(l);
        rawMaterialProductSuppliers.addKeyListener(l);
    }
    
    /* Delete raw material product
     *
     * rawMaterialProductID - raw material product ID to delete
    */
    public static void deleteRawMaterialProduct(long rawMaterialProductID) throws Exception {
        String query = "";
        String delete = "";
        String description = "";

        try {
            // The description is read only to name the product in the refusal messages; with no
            // row it stays empty.
            query =
            " select Description " +
            "from " +
            "  tblRawMaterialProduct " +
            "where " +
            " ID = " + rawMaterialProductID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                description = resultSet.getString(1);
                if (description != null) {
                    description = description.trim();
                }
            }
            resultSet.close();
            
            // Check if raw material product has been assigned to a product
            boolean assigned = false;
            // Each of the three checks looks for any referencing row, and a single row is enough
            // to refuse.
            query =
            " select 0 " +
            "from " +
            "  tblProductRawMaterial " +
            "where " +
            " RawMaterialProductID = " + rawMaterialProductID;
            try {
                resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    assigned = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                // The wrapped exception reaches the outer catch(Exception), which rolls back
                // before rethrowing.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                "] Database error code:" + ex.getErrorCode());
            }
            
            // A refusal also passes through the outer catch, so a rollback is issued and nothing
            // is deleted. For example, a stock row for this ID gives a message ending "has been
            // assigned to stock".
            if (assigned) {
                throw new Exception("Raw material product '" + description +
                "' has been assigned to one or more product(s)");
            }
            
            // Check if raw material product has been assigned to stock
            assigned = false;
            query =
            " select 0 " +
            "from " +
            "  tblRawMaterialStock " +
            "where " +
            " RawMaterialProductID = " + rawMaterialProductID;
            try {
                resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    assigned = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                "] Database error code:" + ex.getErrorCode());
            }
            
            if (assigned) {
                throw new Exception("Raw material product '" + description +
                "' has been assigned to stock");
            }
            
            // Check if raw material product has been assigned to a purchase order
            assigned = false;
            query =
            " select 0 " +
            "from " +
            "  tblRawMaterialPOItem " +
            "where " +
            " RawMaterialProductID = " + rawMaterialProductID;
            try {
                resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    assigned = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                "] Database error code:" + ex.getErrorCode());
            }
            
            if (assigned) {
                throw new Exception("Raw material product '" + description +
                "' has been assigned to one or more purchase order(s)");
            }
            
            // Supplier links are removed before the product row they refer to, and one commit
            // covers both deletes.
            delete =
            " delete from tblRawMaterialProductSupplier " +
            "where " +
            " RawMaterialProductID = " + rawMaterialProductID;
            Params.db_statement.executeUpdate(delete);
            
            delete =
            " delete from tblRawMaterialProduct " +
            "where " +
            " ID = " + rawMaterialProductID;
            Params.db_statement.executeUpdate(delete);
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) { }  // Ignore
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
            "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) { }  // Ignore
            throw ex;
        }
    }
    
    /* Set component focus to this panel when dialog is closed */
    public void dialogClosed() {
        // Moves keyboard focus to the panel itself.
        requestFocus();
    }
    
    /* Get product description */
    public String getDescription() {
        return description.getText();
    }
    
    /* Get brand */
    public String getBrand() {
        // Returns the selected brand's name, not its ID.
        return (String) brand.getSelectedItem();
    }
    
    /* Get supplier names */
    public String getSuppliers() {
        // The names come from the suppliers panel as one string.
        return rawMaterialProductSuppliers.getSupplierNames();
    }
}
