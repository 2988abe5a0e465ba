/*
 * Builds a search form for credit notes and turns what the user has entered into an SQL where
 * clause. The constructor lays out a header block (number, warehouse, customer, customer group)
 * and two tabs: one for raised date and customer reference, one for product attributes. init()
 * fills every drop-down from database tables into pairs of parallel ID and name vectors, then
 * clears the form. Those vectors are shared with the name-to-ID lookups used by getWhereClause and
 * getProductWhereClause. A brand listener reloads product categories and varieties and sets the
 * brand owner, so getBrands and getBrandOwners must have run before a brand is picked.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * A Swing panel that holds its own input widgets and lookup lists; callers read the search only
 * through getWhereClause, which returns null when nothing is entered.
 */
class CreditNoteSearch extends JPanel {
    
    /**
     * Index 0 is a blank entry meaning "no filter"; the YES and NO constants below are positions
     * in this array, so its order must stay in step with them.
     */
    public final static String[] booleanValues = new String[] { "", "Yes", "No" };
    public final static int booleanValue_YES = 1;
    public final static int booleanValue_NO = 2;
    
    public final static String booleanValue_YES_VAL = "Yes";
    public final static String booleanValue_NO_VAL = "No";
    
    /**
     * The three constants below are positions in this array, so reordering it changes which
     * constant names which entry.
     */
    public final static String[] matchingValues = new String[] { "Starts with", "Contains", "Ends with" };
    public final static int matchingValue_STARTS_WITH = 0;
    public final static int matchingValue_CONTAINS = 1;
    public final static int matchingValue_ENDS_WITH = 2;
    
    /**
     * Each constant below is the position of its operator in this array; getWhereClause maps the
     * selected index back to an SQL operator through these constants, and index 0 ("=") is the one
     * clear() selects.
     */
    public final static String[] dateValues = new String[] { "=", "<", "<=", ">", ">=", "between" };
    public final static int dateValue_EQUAL = 0;
    public final static int dateValue_LESS_THAN = 1;
    public final static int dateValue_LESS_THAN_OR_EQUAL = 2;
    public final static int dateValue_GREATER_THAN = 3;
    public final static int dateValue_GREATER_THAN_OR_EQUAL = 4;
    public final static int dateValue_BETWEEN = 5;
    
    private Object parent;
    /**
     * Used as the owner of every error dialog this panel shows.
     */
    private JFrame parentFrame;
    
    private FormattedTextField creditNoteNumber = new FormattedTextField(8);
    private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector<Object>());
    private JComboBox raisedDateValue = new JComboBox(dateValues);
    private JDatePicker raisedDateFrom;
    private JLabel raisedDateToLabel = new JLabel("  and: ");
    private JDatePicker raisedDateTo;
    private TextField customerReference = new TextField(10);
    private TextField productCode = new TextField(6);
    private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<Object>());
    private JComboBox inactive = new JComboBox(booleanValues);
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<Object>());
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector<Object>());
    private TextField commodityCode = new TextField(15);
    private TextField bottleBarcode = new TextField(15);
    private TextField caseBarcode = new TextField(15);
    private TextField sageProductCodeBottle = new TextField(15);
    private TextField sageProductCodeCase = new TextField(15);
    private JComboBox legalDueDiligence = new JComboBox(booleanValues);
    
    /**
     * Each ID vector is kept in step with its name vector: position i of one holds the ID whose
     * display text is at position i of the other. Every loader puts ID 0 and "" at position 0,
     * which lines up with the blank first entry in each combo box.
     */
    private Vector<Integer> warehouseIDs = new Vector<Integer>();
    private Vector<String> warehouseNames = new Vector<String>();
    private Vector<Integer> customerIDs = new Vector<Integer>();
    private Vector<String> customerNames = new Vector<String>();
    private Vector<Integer> customerGroupIDs = new Vector<Integer>();
    private Vector<String> customerGroupNames = new Vector<String>();
    private Vector<Integer> productIDs = new Vector<Integer>();
    private Vector<String> productDescriptions = new Vector<String>();
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    private Vector<String> supplierNames = new Vector<String>();
    private Vector<Integer> brandIDs = new Vector<Integer>();
    private Vector<String> brandNames = new Vector<String>();
    private Vector<Integer> brandOwnerIDs = new Vector<Integer>();
    private Vector<String> brandOwnerNames = new Vector<String>();
    private Vector<Integer> productCategoryIDs = new Vector<Integer>();
    private Vector<String> productCategoryNames = new Vector<String>();
    /**
     * Varieties and variants have no ID vector, because their filters match on the text itself
     * rather than on an ID.
     */
    private Vector<String> varieties = new Vector<String>();
    private Vector<String> variants = new Vector<String>();
    private Vector<Integer> productLevelIDs = new Vector<Integer>();
    private Vector<String> productLevelNames = new Vector<String>();
    private Vector<Integer> palletTypeIDs = new Vector<Integer>();
    private Vector<String> palletTypeNames = new Vector<String>();
    
    /**
     * Index of the brand the listeners last acted on; it starts at 0 to match the blank entry, so
     * re-selecting the same brand does not reload anything.
     */
    private int currentBrandIndex = 0;

    CreditNoteSearch(Object p, JFrame pF) {
        parent = p;
        parentFrame = pF;
        
        // Builds all the widgets and layouts; no data is loaded here, so the drop-downs stay empty
        // until init() or loadDropdowns() runs.
        setupPanel();
    }
    
    /**
     * Builds the header block that sits above the tabs, then adds the two tabs below it. The local
     * panel named detailsPanel is a different panel from the one the detailsPanel() method
     * returns.
     */
    private void setupPanel() {
        
        warehouseName.setEditable(true);
        warehouseName.setBackground(Color.white);
        warehouseName.setStrict(true);
        
        customerName.setEditable(true);
        customerName.setBackground(Color.white);
        customerName.setStrict(true);
        
        customerGroup.setEditable(true);
        customerGroup.setBackground(Color.white);
        customerGroup.setStrict(true);
        
        // set up the title panel
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Number:"));
        // A blank label used as spacing, so that the "Warehouse:" heading sits roughly above the
        // warehouse box in the row below; changing the number field's width means adjusting this
        // spacer.
        row0Panel.add(new JLabel("                 "));
        row0Panel.add(new JLabel("Warehouse:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(creditNoteNumber);
        row1Panel.add(warehouseName);
        
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Customer:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(customerName);
        
        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Customer group:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(customerGroup);
        
        // Heading rows and field rows alternate. The struts give 2 pixels between a heading and
        // its field, and 5 pixels before the next heading.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row4Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row5Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);
        
        JTabbedPane creditNotePane = new JTabbedPane();
        // The "Details" tab comes from detailsPanel(), which also creates both raised-date
        // pickers. Those pickers must exist before clear() or addKeyListener touch them.
        creditNotePane.add("Details", detailsPanel());
        creditNotePane.add("Product(s)", productsPanel());
        
        // The header block goes in NORTH and the tabs in CENTER, so extra vertical space goes to
        // the tabs.
        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        add(creditNotePane, BorderLayout.CENTER);
        
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    /**
     * Builds the raised-date and customer-reference rows. It also creates the two date pickers and
     * wires the operator box so that the second picker only shows for "between".
     */
    private JPanel detailsPanel() {
        
        raisedDateValue.setEditable(false);
        // Takes the default background of a new plain panel, so this non-editable combo blends in
        // with the form instead of looking like a text entry box.
        raisedDateValue.setBackground(new JPanel().getBackground());
        raisedDateValue.setPreferredSize(new Dimension(70, 20));
        // Shows the "and:" label and the second date picker only when "between" (index 5) is
        // selected. Every other operator hides them, and getWhereClause then reads only the first
        // picker.
        raisedDateValue.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               if (raisedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
                   raisedDateToLabel.setVisible(true);
                   raisedDateTo.setVisible(true);
               } else {
                   raisedDateToLabel.setVisible(false);
                   raisedDateTo.setVisible(false);
               }
           }
        });
        
        // An anonymous subclass that, before committing typed text, fills in any month or year the
        // user left out from Params.getCurrentDate(). For example, typing only a day gives that
        // day in the current month and year.
        raisedDateFrom = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    // A failure while reading the current date is swallowed, so the field stays
                    // unset and super.commitEdit() still runs.
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {}
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        raisedDateFrom.setPreferredSize(new Dimension(110, 20));
        raisedDateFrom.setEditable(true);
        
        // Same month and year defaulting as the first picker; the two anonymous classes must be
        // kept in step by hand.
        raisedDateTo = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {}
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        raisedDateTo.setPreferredSize(new Dimension(110, 20));
        raisedDateTo.setEditable(true);
        
        // Starts hidden to match the initial operator, because the action listener only runs once
        // the selection changes.
        raisedDateToLabel.setVisible(false);
        raisedDateTo.setVisible(false);
        
        JPanel raisedDatePanel = new JPanel();
        raisedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        raisedDatePanel.add(raisedDateValue);
        raisedDatePanel.add(new JLabel("  "));
        raisedDatePanel.add(raisedDateFrom);
        raisedDatePanel.add(raisedDateToLabel);
        raisedDatePanel.add(raisedDateTo);
        
        JPanel customerReferencePanel = new JPanel();
        customerReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerReferencePanel.add(customerReference);
        
        // Labels and fields are two separate grids with the same number of rows. Each label lines
        // up with its field by position, so adding a row means adding to both grids in the same
        // order.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Raised date: "));
        labelsPanel.add(new JLabel("Customer reference: "));
   
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(raisedDatePanel);
        fieldsPanel.add(customerReferencePanel);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
       
        return detailsPanel;
    }
    
    /**
     * Builds the "Product(s)" tab: code, description, supplier and inactive at the top, and a
     * nested tab holding the remaining product attributes.
     */
    private JPanel productsPanel() {
        
        productDescription.setEditable(true);
        productDescription.setBackground(Color.white);
        productDescription.setStrict(true);
        
        supplier.setEditable(true);
        supplier.setBackground(Color.white);
        supplier.setStrict(true);
        
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Code:"));
        // A blank spacer label that places the "Description:" heading over the description box
        // next to the 6-column code field.
        row0Panel.add(new JLabel("              "));
        row0Panel.add(new JLabel("Description:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(productCode);
        row1Panel.add(productDescription);
        
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Supplier:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(supplier);
        row3Panel.add(new JLabel("     Inactive: "));
        row3Panel.add(inactive);
        
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);
        
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);
        
        // The nested tab pane has a single "Details" tab, built by setupProductDetailsPanel().
        JTabbedPane productPane = new JTabbedPane();
        productPane.add("Details", setupProductDetailsPanel());
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        
        JPanel productsPanel = new JPanel();
        productsPanel.setLayout(new BorderLayout(0, 10));
        productsPanel.add(topPanel, BorderLayout.NORTH);
        productsPanel.add(productPane, BorderLayout.CENTER);
        productsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
       
        return productsPanel;
    }
    
    /**
     * Configures the product attribute combo boxes and lays them out as two label/field column
     * pairs. It also installs the brand listeners that keep owner, category and variety in step
     * with the chosen brand.
     */
    private JPanel setupProductDetailsPanel() {
        
        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
        brand.setStrict(true);
        // Brand changes are handled from both an action event and an item event, and each listener
        // checks and updates currentBrandIndex first. Whichever fires first does the reload; the
        // other then sees an equal index and does nothing.
        brand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (brand.getSelectedIndex() != currentBrandIndex) {
                    currentBrandIndex = brand.getSelectedIndex();
                    
                    // Saves the current category and variety before the lists are rebuilt for the
                    // new brand, so that the user's choice can be put back if it still exists.
                    String currProductCategory = (String)productCategory.getSelectedItem();
                    String currVariety = (String)variety.getSelectedItem();
                    
                    // setBrandOwner needs the brand owner list to be loaded, and both loaders read
                    // the brand selection, so all three depend on getBrands and getBrandOwners
                    // having run. The first failure skips the rest and shows the message.
                    try {
                        setBrandOwner();
                        getProductCategories();
                        getVarieties();
                    } catch(Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    
                    // A blank or null saved value is not restored, so switching brand never forces
                    // an empty selection back onto a list that has just been reloaded.
                    if (currProductCategory != null && !currProductCategory.equals("")) {
                        productCategory.setSelectedItem(currProductCategory);
                    }
                    if (currVariety != null && !currVariety.equals("")) {
                        variety.setSelectedItem(currVariety);
                    }
                }
            }
        });
        brand.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // Only the SELECTED half of an item change counts. The DESELECTED event for the
                // old brand is ignored, so one change leads to at most one reload.
                if (ie.getStateChange() == ItemEvent.SELECTED && brand.getSelectedIndex() != currentBrandIndex) {
                    currentBrandIndex = brand.getSelectedIndex();
                    
                    String currProductCategory = (String)productCategory.getSelectedItem();
                    String currVariety = (String)variety.getSelectedItem();
                    
                    try {
                        setBrandOwner();
                        getProductCategories();
                        getVarieties();
                    } catch(Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    
                    if (currProductCategory != null && !currProductCategory.equals("")) {
                        productCategory.setSelectedItem(currProductCategory);
                    }
                    if (currVariety != null && !currVariety.equals("")) {
                        variety.setSelectedItem(currVariety);
                    }
                }
            }
        });
        
        brandOwner.setEditable(true);
        brandOwner.setBackground(Color.white);
        brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
        brandOwner.setStrict(true);
        
        productCategory.setEditable(true);
        productCategory.setBackground(Color.white);
        productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
        productCategory.setStrict(true);
        
        variety.setEditable(true);
        variety.setBackground(Color.white);
        variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
        // Variety and variant are set up differently from the other lists, and their filters in
        // getProductWhereClause read the selected text rather than an index.
        variety.setStrict(false);
        
        variant.setEditable(true);
        variant.setBackground(Color.white);
        variant.setFont(variant.getFont().deriveFont(Font.PLAIN));
        variant.setStrict(false);
        
        productLevel.setEditable(true);
        productLevel.setBackground(Color.white);
        productLevel.setFont(productLevel.getFont().deriveFont(Font.PLAIN));
        productLevel.setStrict(true);
        
        palletType.setEditable(true);
        palletType.setBackground(Color.white);
        palletType.setFont(palletType.getFont().deriveFont(Font.PLAIN));
        palletType.setStrict(true);
        
        dutyType.setEditable(true);
        dutyType.setBackground(Color.white);
        dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
        dutyType.setStrict(true);
        // Duty types come from a fixed list rather than a table. getProductWhereClause writes the
        // selected position in this list as DutyTypeID, so the list's order defines the IDs;
        // position 0 counts as no filter.
        dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
        dutyType.setPreferredSize(new Dimension(120, 20));
        
        legalDueDiligence.setPreferredSize(new Dimension(50, 20));
        
        JPanel brandPanel = new JPanel();
        brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandPanel.add(brand);
        
        JPanel brandOwnerPanel = new JPanel();
        brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandOwnerPanel.add(brandOwner);
        
        JPanel productCategoryPanel = new JPanel();
        productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productCategoryPanel.add(productCategory);
        
        JPanel varietyPanel = new JPanel();
        varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        varietyPanel.add(variety);
        
        JPanel variantPanel = new JPanel();
        variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        variantPanel.add(variant);
        
        JPanel productLevelPanel = new JPanel();
        productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productLevelPanel.add(productLevel);
        
        JPanel palletTypePanel = new JPanel();
        palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        palletTypePanel.add(palletType);
        
        JPanel dutyTypePanel = new JPanel();
        dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dutyTypePanel.add(dutyType);
        
        JPanel commodityCodePanel = new JPanel();
        commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        commodityCodePanel.add(commodityCode);
        
        JPanel bottleBarcodePanel = new JPanel();
        bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        bottleBarcodePanel.add(bottleBarcode);
        
        JPanel caseBarcodePanel = new JPanel();
        caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        caseBarcodePanel.add(caseBarcode);
        
        JPanel sageProductCodeBottlePanel = new JPanel();
        sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sageProductCodeBottlePanel.add(sageProductCodeBottle);
        
        JPanel sageProductCodeCasePanel = new JPanel();
        sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sageProductCodeCasePanel.add(sageProductCodeCase);
        
        JPanel legalDueDiligencePanel = new JPanel();
        legalDueDiligencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        legalDueDiligencePanel.add(legalDueDiligence);
        
        // Seven label rows beside seven field rows. The counts passed to GridLayout must match the
        // number of components added to each grid.
        JPanel labelsPanel1 = new JPanel();
        labelsPanel1.setLayout(new GridLayout(7, 0, 0, 7));
        labelsPanel1.add(new JLabel("Brand: "));
        labelsPanel1.add(new JLabel("Owner: "));
        labelsPanel1.add(new JLabel("Category: "));
        labelsPanel1.add(new JLabel("Variety: "));
        labelsPanel1.add(new JLabel("Variant: "));
        labelsPanel1.add(new JLabel("Level: "));
        labelsPanel1.add(new JLabel("Pallet type: "));
   
        JPanel fieldsPanel1 = new JPanel();
        fieldsPanel1.setLayout(new GridLayout(7, 0, 0, 3));
        fieldsPanel1.add(brandPanel);
        fieldsPanel1.add(brandOwnerPanel);
        fieldsPanel1.add(productCategoryPanel);
        fieldsPanel1.add(varietyPanel);
        fieldsPanel1.add(variantPanel);
        fieldsPanel1.add(productLevelPanel);
        fieldsPanel1.add(palletTypePanel);
        
        JPanel detailsPanel1 = new JPanel();
        detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel1.add(labelsPanel1);
        detailsPanel1.add(fieldsPanel1);
        // The 40-pixel right border separates the first label/field pair from the second.
        detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));
        
        JPanel labelsPanel2 = new JPanel();
        labelsPanel2.setLayout(new GridLayout(7, 0, 0, 7));
        labelsPanel2.add(new JLabel("Duty type: "));
        labelsPanel2.add(new JLabel("Commodity code: "));
        labelsPanel2.add(new JLabel("Bottle barcode: "));
        labelsPanel2.add(new JLabel("Case barcode: "));
        labelsPanel2.add(new JLabel("Sage product code (bottle): "));
        labelsPanel2.add(new JLabel("Sage product code (case): "));
        labelsPanel2.add(new JLabel("Legal due diligence: "));
   
        JPanel fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(7, 0, 0, 3));
        fieldsPanel2.add(dutyTypePanel);
        fieldsPanel2.add(commodityCodePanel);
        fieldsPanel2.add(bottleBarcodePanel);
        fieldsPanel2.add(caseBarcodePanel);
        fieldsPanel2.add(sageProductCodeBottlePanel);
        fieldsPanel2.add(sageProductCodeCasePanel);
        fieldsPanel2.add(legalDueDiligencePanel);
        
        JPanel detailsPanel2 = new JPanel();
        detailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel2.add(labelsPanel2);
        detailsPanel2.add(fieldsPanel2);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(detailsPanel1);
        detailsPanel.add(detailsPanel2);
        detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
       
        return detailsPanel;
    }
    
    // function to get warehouse name
    private String getWarehouseName(int warehouseID) {
        // Reverse lookup from an ID to its display name through the parallel vectors. It returns
        // null when the ID is not loaded; ID 0 gives "" because of the sentinel at position 0.
        String warehouseName = null;
        
        int i = warehouseIDs.indexOf(new Integer(warehouseID));
        if (i >= 0) {
            warehouseName = warehouseNames.elementAt(i);
        }
        
        return warehouseName;
    }
    
    // function to get warehouse ID
    private int getWarehouseID(String warehouseName) {
        // Returns 0 when the name is not in the list, the same value as the blank entry. If two
        // warehouses share a name, indexOf finds the first one, so its ID is returned.
        Integer warehouseID = new Integer(0);
        
        int i = warehouseNames.indexOf(warehouseName);
        if (i >= 0) {
            warehouseID = warehouseIDs.elementAt(i);
        }
        
        return warehouseID.intValue();
    }
       
    // function to get the warehouses from the table
    private void getWarehouses() throws Exception {
        // Rebuilds both vectors from scratch on each call, so calling it again after the table
        // changes refreshes the list instead of appending to it.
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        
        // The sentinel keeps position 0 blank. clear() relies on this when it selects index 0, and
        // getWhereClause treats index 0 as "no filter".
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblWarehouse "
            + "order by Name";
        
        try {
            // Reads through the shared statement in Params. The rows come back ordered by name,
            // and that order becomes the order of the drop-down.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);
                
                // Names are trimmed so that the text shown matches the text later passed to
                // getWarehouseID. A null name is stored as null, which keeps the two vectors the
                // same length.
                if (warehouseName != null) {
                    warehouseName = warehouseName.trim();
                }
                
                warehouseIDs.addElement(new Integer(warehouseID));
                warehouseNames.addElement(warehouseName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // A database failure is rethrown as a plain Exception whose message carries the SQL
            // state and error code. loadDropdowns shows that message in a dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        // The previous selection is put back after the list is replaced, so reloading keeps the
        // user's choice if that name still exists.
        String currValue = (String)warehouseName.getSelectedItem();
        warehouseName.setDataList(warehouseNames);
        if (currValue != null) {
            warehouseName.setSelectedItem(currValue);
        }
        // The width is set after the data is loaded, each time a load happens.
        warehouseName.setPreferredSize(new Dimension(300, 20));
    }
    
    // function to get customer name
    private String getCustomerName(int customerID) {
        String customerName = null;
        
        // Same lookup as for warehouses; the key here is the combined display text built in
        // getCustomers, not the bare trading name.
        int i = customerIDs.indexOf(new Integer(customerID));
        if (i >= 0) {
            customerName = customerNames.elementAt(i);
        }
        
        return customerName;
    }
    
    // function to get customer ID
    private int getCustomerID(String customerName) {
        Integer customerID = new Integer(0);
        
        // Searches with the full display text. A name typed without the address part that
        // getCustomers appends will not match, and the method returns 0.
        int i = customerNames.indexOf(customerName);
        if (i >= 0) {
            customerID = customerIDs.elementAt(i);
        }
        
        return customerID.intValue();
    }
       
    // function to get the customers from the table
    private void getCustomers() throws Exception {
        // Loads customers whose type is 1 or 2, pairing each ID with a display name built from the
        // trading name and part of the address.
        customerIDs.removeAllElements();
        customerNames.removeAllElements();
        
        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");
        
        // A left join, so customers without an address row are still listed; their address columns
        // come back null.
        String query = " select tblCustomer.ID,"
            + "\t tblCustomer.TradingName, "
            + "       tblAddress.Line1, "
            + "       tblAddress.Line2, "
            + "       tblAddress.Line3, "
            + "       tblAddress.Town, "
            + "       tblAddress.County, "
            + "       tblAddress.Postcode, "
            + "       tblAddress.Country "
            + "from   tblCustomer left join tblAddress on "
            + "    tblAddress.ID = tblCustomer.AddressID "
            + "where  tblCustomer.CustomerTypeID in (1,2) "
            + "order by tblCustomer.TradingName";


        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);

                String addressLine1 = resultSet.getString(3);
                resultSet.getString(4);
                resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                resultSet.getString(9);
                
                // Unlike the other loaders, a row with a null trading name is left out of both
                // vectors entirely, so the vectors stay aligned and such customers cannot be
                // chosen.
                if (customerName != null) {
                    // Params.getCustomerName builds the display text. Because getCustomerID
                    // matches on this exact text, two customers whose built text is the same
                    // cannot be told apart.
                    customerName = Params.getCustomerName(customerName.trim(), addressLine1,
                                          addressTown, addressPostcode);
                
                    customerIDs.addElement(new Integer(customerID));
                    customerNames.addElement(customerName);
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)customerName.getSelectedItem();
        customerName.setDataList(customerNames);
        if (currValue != null) {
            customerName.setSelectedItem(currValue);
        }
        // Wider than the other boxes, to fit the name with its address.
        customerName.setPreferredSize(new Dimension(700, 20));
    }
    
    // function to get customer group ID
    private int getCustomerGroupID(String customerGroupName) {
        // Returns 0 when the group name is not found, the same as the blank entry.
        Integer customerGroupID = new Integer(0);
        
        int i = customerGroupNames.indexOf(customerGroupName);
        if (i >= 0) {
            customerGroupID = customerGroupIDs.elementAt(i);
        }
        
        return customerGroupID.intValue();
    }
    
    // function to get customer group name
    private String getCustomerGroupName(int customerGroupID) {
        // Unlike the other name lookups, a missing ID returns "" here rather than null.
        String customerGroupName = "";
        
        int i = customerGroupIDs.indexOf(new Integer(customerGroupID));
        if (i >= 0) {
            customerGroupName = customerGroupNames.elementAt(i);
        }
        
        return customerGroupName;
    }
       
    // function to get the customer groups from the table
    private void getCustomerGroups() throws Exception {
        // Rebuilds the customer group list with the blank sentinel at position 0, ordered by name.
        customerGroupIDs.removeAllElements();
        customerGroupNames.removeAllElements();
        
        customerGroupIDs.addElement(new Integer(0));
        customerGroupNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblCustomerGroup "
            + "order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int customerGroupID = resultSet.getInt(1);
                String customerGroupName = resultSet.getString(2);
                
                if (customerGroupName != null) {
                    customerGroupName = customerGroupName.trim();
                }
                
                customerGroupIDs.addElement(new Integer(customerGroupID));
                customerGroupNames.addElement(customerGroupName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)customerGroup.getSelectedItem();
        customerGroup.setDataList(customerGroupNames);
        if (currValue != null) {
            customerGroup.setSelectedItem(currValue);
        }
        customerGroup.setPreferredSize(new Dimension(250, 20));
    }
    
    // function to get product description
    private String getProductDescription(int productID) {
        String productDescription = null;
        
        // ID-to-description lookup; it returns null for an ID that is not loaded.
        int i = productIDs.indexOf(new Integer(productID));
        if (i >= 0) {
            productDescription = productDescriptions.elementAt(i);
        }
        
        return productDescription;
    }
    
    // function to get product ID
    private int getProductID(String productDescription) {
        Integer productID = new Integer(0);
        
        // Products are looked up by description. If two products share a description, the first
        // one in description order wins.
        int i = productDescriptions.indexOf(productDescription);
        if (i >= 0) {
            productID = productIDs.elementAt(i);
        }
        
        return productID.intValue();
    }
       
    // function to get the products from the table
    private void getProducts() throws Exception {
        // Loads every product from the table, ordered by description. Unlike getSuppliers, this
        // query has no filter.
        productIDs.removeAllElements();
        productDescriptions.removeAllElements();
        
        productIDs.addElement(new Integer(0));
        productDescriptions.addElement("");
        
        String query = " select ID,"
            + "\t Description "
            + "from"
            + "\t tblProduct "
            + "order by Description";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productID = resultSet.getInt(1);
                String productDescription = resultSet.getString(2);
                
                if (productDescription != null) {
                    productDescription = productDescription.trim();
                }
                
                productIDs.addElement(new Integer(productID));
                productDescriptions.addElement(productDescription);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)productDescription.getSelectedItem();
        productDescription.setDataList(productDescriptions);
        if (currValue != null) {
            productDescription.setSelectedItem(currValue);
        }
        productDescription.setPreferredSize(new Dimension(500, 20));
    }
    
    // function to get supplier name
    private String getSupplierName(int supplierID) {
        String supplierName = null;
        
        // ID-to-name lookup over the supplier vectors; it returns null for an unknown ID.
        int i = supplierIDs.indexOf(new Integer(supplierID));
        if (i >= 0) {
            supplierName = supplierNames.elementAt(i);
        }
        
        return supplierName;
    }
    
    // function to get supplier ID
    private int getSupplierID(String supplierName) {
        Integer supplierID = new Integer(0);
        
        // Returns 0 for an unknown name, or for the blank entry.
        int i = supplierNames.indexOf(supplierName);
        if (i >= 0) {
            supplierID = supplierIDs.elementAt(i);
        }
        
        return supplierID.intValue();
    }
       
    // function to get the suppliers from the table
    private void getSuppliers() throws Exception {
        // Loads only suppliers whose SupplierType is 1, so a supplier of any other type can never
        // be chosen as a filter.
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblSupplier "
            + "where "
            + " SupplierType = 1 "
            + "order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int supplierID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                
                if (supplierName != null) {
                    supplierName = supplierName.trim();
                }
                
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)supplier.getSelectedItem();
        supplier.setDataList(supplierNames);
        if (currValue != null) {
            supplier.setSelectedItem(currValue);
        }
        supplier.setPreferredSize(new Dimension(400, 20));
    }
    
    // function to get brand name
    private String getBrandName(int brandID) {
        String brandName = null;
        
        // ID-to-name lookup over the brand vectors.
        int i = brandIDs.indexOf(new Integer(brandID));
        if (i >= 0) {
            brandName = brandNames.elementAt(i);
        }
        
        return brandName;
    }
    
    // function to get brand ID
    private int getBrandID(String brandName) {
        // Used by the brand filter, by the brand-dependent loaders and by setBrandOwner. For the
        // blank entry it returns 0, because "" sits at position 0 with ID 0.
        Integer brandID = new Integer(0);
        
        int i = brandNames.indexOf(brandName);
        if (i >= 0) {
            brandID = brandIDs.elementAt(i);
        }
        
        return brandID.intValue();
    }
       
    // function to get the brands from the table
    private void getBrands() throws Exception {
        // Loads all brands. The brand listeners and the category and variety loaders all read the
        // resulting selection.
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        
        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblBrand "
            + "order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                
                if (brandName != null) {
                    brandName = brandName.trim();
                }
                
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)brand.getSelectedItem();
        brand.setDataList(brandNames);
        if (currValue != null) {
            brand.setSelectedItem(currValue);
        }
        brand.setPreferredSize(new Dimension(200, 20));
    }
    
    // function to get brand owner name
    private String getBrandOwnerName(int brandOwnerID) {
        String brandOwnerName = null;
        
        // ID-to-name lookup over the brand owner vectors. setBrandOwner uses it, and an ID of 0
        // gives the blank entry.
        int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
        if (i >= 0) {
            brandOwnerName = brandOwnerNames.elementAt(i);
        }
        
        return brandOwnerName;
    }
    
    // function to get brand owner ID
    private int getBrandOwnerID(String brandOwnerName) {
        Integer brandOwnerID = new Integer(0);
        
        // Returns 0 for an unknown or blank owner name.
        int i = brandOwnerNames.indexOf(brandOwnerName);
        if (i >= 0) {
            brandOwnerID = brandOwnerIDs.elementAt(i);
        }
        
        return brandOwnerID.intValue();
    }
       
    // function to get the brand owners from the table
    private void getBrandOwners() throws Exception {
        // Must run before any brand is picked, because setBrandOwner turns the owner ID it finds
        // into a name through these vectors.
        brandOwnerIDs.removeAllElements();
        brandOwnerNames.removeAllElements();
        
        brandOwnerIDs.addElement(new Integer(0));
        brandOwnerNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblBrandOwner "
            + "order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandOwnerID = resultSet.getInt(1);
                String brandOwnerName = resultSet.getString(2);
                
                if (brandOwnerName != null) {
                    brandOwnerName = brandOwnerName.trim();
                }
                
                brandOwnerIDs.addElement(new Integer(brandOwnerID));
                brandOwnerNames.addElement(brandOwnerName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)brandOwner.getSelectedItem();
        brandOwner.setDataList(brandOwnerNames);
        if (currValue != null) {
            brandOwner.setSelectedItem(currValue);
        }
        brandOwner.setPreferredSize(new Dimension(200, 20));
    }
    
    // function to get product category name
    private String getProductCategoryName(int productCategoryID) {
        String productCategoryName = null;
        
        // ID-to-name lookup over the category vectors.
        int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
        if (i >= 0) {
            productCategoryName = productCategoryNames.elementAt(i);
        }
        
        return productCategoryName;
    }
    
    // function to get product category ID
    private int getProductCategoryID(String productCategoryName) {
        Integer productCategoryID = new Integer(0);
        
        // Searches the category list as it was last loaded. After a brand change, a category that
        // does not belong to that brand is no longer in the list and maps to 0.
        int i = productCategoryNames.indexOf(productCategoryName);
        if (i >= 0) {
            productCategoryID = productCategoryIDs.elementAt(i);
        }
        
        return productCategoryID.intValue();
    }
       
    // function to get the product categories from the table
    private void getProductCategories() throws Exception {
        // Loads the product categories. When a brand is selected, only categories used by at least
        // one product of that brand are loaded. The brand listeners call this again whenever the
        // brand changes.
        productCategoryIDs.removeAllElements();
        productCategoryNames.removeAllElements();
        
        productCategoryIDs.addElement(new Integer(0));
        productCategoryNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblProductCategory";
            
        // Index 0 is the blank brand, so only a real selection adds the filter. For example, with
        // brand IDs [0, 7, 9] and "B" at index 2 selected, the subquery filters on BrandID = 9.
        if (brand.getSelectedIndex() > 0) {
            query += " where "
                + " ID in (select DISTINCT ProductCategoryID from tblProduct "
                + "where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
        }
        query += " order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productCategoryID = resultSet.getInt(1);
                String productCategoryName = resultSet.getString(2);
                
                if (productCategoryName != null) {
                    productCategoryName = productCategoryName.trim();
                }
                
                productCategoryIDs.addElement(new Integer(productCategoryID));
                productCategoryNames.addElement(productCategoryName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)productCategory.getSelectedItem();
        productCategory.setDataList(productCategoryNames);
        if (currValue != null) {
            productCategory.setSelectedItem(currValue);
        }
        productCategory.setPreferredSize(new Dimension(200, 20));
    }
    
    // function to get the varieties from the table
    private void getVarieties() throws Exception {
        // Builds the list of distinct non-null varieties from products, narrowed to the selected
        // brand in the same way as getProductCategories. It has no ID vector.
        varieties.removeAllElements();
        
        varieties.addElement("");
        
        String query = " select DISTINCT Variety from\t tblProduct "
            + "where  Variety is not null";
        // The filter is appended to a where clause that already exists, so it starts with "and"
        // rather than "where".
        if (brand.getSelectedIndex() > 0) {
            query += " and    BrandID = " + getBrandID((String)brand.getSelectedItem());
        }
        query += " order by Variety";
        
        try {
            // Uses the second statement in Params, db_statement2, where most other loaders use
            // db_statement.
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next()) {
                String variety = resultSet.getString(1);
                
                if (variety != null) {
                    variety = variety.trim();
                }
                
                varieties.addElement(variety);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)variety.getSelectedItem();
        variety.setDataList(varieties);
        if (currValue != null) {
            variety.setSelectedItem(currValue);
        }
        variety.setPreferredSize(new Dimension(200, 20));
    }
    
    // function to get the variants from the table
    private void getVariants() throws Exception {
        // Distinct variants across all products. Unlike varieties, this list is never narrowed by
        // brand.
        variants.removeAllElements();
        
        variants.addElement("");
        
        String query = " select DISTINCT Variant from\t tblProduct "
            + "where  Variant is not null "
            + "order by Variant";
        
        try {
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next()) {
                String variant= resultSet.getString(1);
                
                if (variant != null) {
                    variant = variant.trim();
                }
                
                variants.addElement(variant);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)variant.getSelectedItem();
        variant.setDataList(variants);
        if (currValue != null) {
            variant.setSelectedItem(currValue);
        }
        variant.setPreferredSize(new Dimension(200, 20));
    }
    
    // function to get product level name
    private String getProductLevelName(int productLevelID) {
        String productLevelName = null;
        
        // ID-to-name lookup over the product level vectors.
        int i = productLevelIDs.indexOf(new Integer(productLevelID));
        if (i >= 0) {
            productLevelName = productLevelNames.elementAt(i);
        }
        
        return productLevelName;
    }
    
    // function to get product level ID
    private int getProductLevelID(String productLevelName) {
        Integer productLevelID = new Integer(0);
        
        // Returns 0 for an unknown or blank level name.
        int i = productLevelNames.indexOf(productLevelName);
        if (i >= 0) {
            productLevelID = productLevelIDs.elementAt(i);
        }
        
        return productLevelID.intValue();
    }
       
    // function to get the product levels from the table
    private void getProductLevels() throws Exception {
        // Rebuilds the product level list with the blank sentinel first, ordered by name.
        productLevelIDs.removeAllElements();
        productLevelNames.removeAllElements();
        
        productLevelIDs.addElement(new Integer(0));
        productLevelNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblProductLevel "
            + "order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productLevelID = resultSet.getInt(1);
                String productLevelName = resultSet.getString(2);
                
                if (productLevelName != null) {
                    productLevelName = productLevelName.trim();
                }
                
                productLevelIDs.addElement(new Integer(productLevelID));
                productLevelNames.addElement(productLevelName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)productLevel.getSelectedItem();
        productLevel.setDataList(productLevelNames);
        if (currValue != null) {
            productLevel.setSelectedItem(currValue);
        }
        productLevel.setPreferredSize(new Dimension(200, 20));
    }
    
    // function to get pallet type name
    private String getPalletTypeName(int palletTypeID) {
        String palletTypeName = null;
        
        // ID-to-name lookup over the pallet type vectors.
        int i = palletTypeIDs.indexOf(new Integer(palletTypeID));
        if (i >= 0) {
            palletTypeName = palletTypeNames.elementAt(i);
        }
        
        return palletTypeName;
    }
    
    // function to get pallet type ID
    private int getPalletTypeID(String palletTypeName) {
        Integer palletTypeID = new Integer(0);
        
        // Returns 0 for an unknown or blank pallet type name.
        int i = palletTypeNames.indexOf(palletTypeName);
        if (i >= 0) {
            palletTypeID = palletTypeIDs.elementAt(i);
        }
        
        return palletTypeID.intValue();
    }
       
    // function to get the pallet types from the table
    private void getPalletTypes() throws Exception {
        // Rebuilds the pallet type list with the blank sentinel first, ordered by name.
        palletTypeIDs.removeAllElements();
        palletTypeNames.removeAllElements();
        
        palletTypeIDs.addElement(new Integer(0));
        palletTypeNames.addElement("");
        
        String query = " select ID,"
            + "\t Name "
            + "from"
            + "\t tblPalletType "
            + "order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int palletTypeID = resultSet.getInt(1);
                String palletTypeName = resultSet.getString(2);
                
                if (palletTypeName != null) {
                    palletTypeName = palletTypeName.trim();
                }
                
                palletTypeIDs.addElement(new Integer(palletTypeID));
                palletTypeNames.addElement(palletTypeName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        String currValue = (String)palletType.getSelectedItem();
        palletType.setDataList(palletTypeNames);
        if (currValue != null) {
            palletType.setSelectedItem(currValue);
        }
        palletType.setPreferredSize(new Dimension(200, 20));
    }
    
    // set the brand owner based on the brand
    private void setBrandOwner() throws Exception {
        // Stays 0 when no brand row matches, and 0 then selects the blank owner.
        int brandOwnerID = 0;
        // The blank brand maps to ID 0, so clearing the brand queries for ID 0, and with no such
        // row the owner is reset to blank.
        int brandID = getBrandID((String)brand.getSelectedItem());
        
        String query = " select BrandOwnerID from   tblBrand "
            + "where  ID = " + brandID;
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // At most one row is expected, and only the first is read.
            if (resultSet.next()) {
                brandOwnerID = resultSet.getInt(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        
        // If the owner ID is not in the loaded owner list, getBrandOwnerName returns null, and
        // that null is what gets selected.
        brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
    }
    
    /**
     * Loads every drop-down in order. Brands and brand owners come before categories and
     * varieties, because those loaders and the brand listener read them. Everything runs in one
     * try, so the first failure leaves the later lists unloaded and shows a single error dialog.
     */
    public void loadDropdowns() {
        try {
            getWarehouses();
            getCustomers();
            getCustomerGroups();
            getProducts();
            getSuppliers();
            getBrands();
            getBrandOwners();
            getProductCategories();
            getVarieties();
            getVariants();
            getProductLevels();
            getPalletTypes();
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void init() {
        // Configures the number field's format before the form is filled.
        creditNoteNumber.setFormatStyle((byte) 0);
        
        // Lists must be loaded before clear(), because clear() selects index 0 in each combo, and
        // that index only exists once a loader has added its blank sentinel.
        loadDropdowns();
        clear();
        
        // clear() asks for focus on the number field. This later request is for the warehouse box,
        // so the warehouse box is the last one asked for.
        warehouseName.requestFocus();
    }
    
    /**
     * Resets every input to its blank or first entry: empty text, index 0 in each combo, and no
     * dates. It does not reload any list.
     */
    public void clear() {
        // Details
        creditNoteNumber.setText("");
        warehouseName.setSelectedIndex(0);
        customerName.setSelectedIndex(0);
        customerGroup.setSelectedIndex(0);
        // Index 0 is "=", which also hides the second date picker through the operator listener.
        raisedDateValue.setSelectedIndex(0);
        raisedDateFrom.setSelectedDate(null);
        raisedDateTo.setSelectedDate(null);
        customerReference.setText("");
        
        // Products
        productCode.setText("");
        productDescription.setSelectedIndex(0);
        supplier.setSelectedIndex(0);
        inactive.setSelectedIndex(0);
        // If a different brand was selected, this fires the brand listeners, which reload
        // categories and varieties and reset the owner before the lines below blank them.
        brand.setSelectedIndex(0);
        brandOwner.setSelectedIndex(0);
        productCategory.setSelectedIndex(0);
        variety.setSelectedIndex(0);
        variant.setSelectedIndex(0);
        productLevel.setSelectedIndex(0);
        palletType.setSelectedIndex(0);
        // The duty type list is filled during setup rather than by loadDropdowns, so it already
        // has a position 0 here.
        dutyType.setSelectedIndex(0);
        commodityCode.setText("");
        bottleBarcode.setText("");
        caseBarcode.setText("");
        sageProductCodeBottle.setText("");
        sageProductCodeCase.setText("");
        legalDueDiligence.setSelectedIndex(0);
        
        creditNoteNumber.requestFocus();
    }
    
    /**
     * Overrides the panel's own method and passes the listener to every input field and combo box
     * instead of the panel. Any key typed in the form reaches the listener, so a new field must be
     * added here as well.
     */
    public void addKeyListener(KeyListener l) {
        creditNoteNumber.addKeyListener(l);
        warehouseName.addKeyListener(l);
        customerName.addKeyListener(l);
        customerGroup.addKeyListener(l);
        raisedDateValue.addKeyListener(l);
        raisedDateFrom.addKeyListener(l);
        raisedDateTo.addKeyListener(l);
        customerReference.addKeyListener(l);
        
        productCode.addKeyListener(l);
        productDescription.addKeyListener(l);
        supplier.addKeyListener(l);
        inactive.addKeyListener(l);
        brand.addKeyListener(l);
        brandOwner.addKeyListener(l);
        productCategory.addKeyListener(l);
        variety.addKeyListener(l);
        variant.addKeyListener(l);
        productLevel.addKeyListener(l);
        palletType.addKeyListener(l);
        dutyType.addKeyListener(l);
        commodityCode.addKeyListener(l);
        bottleBarcode.addKeyListener(l);
        caseBarcode.addKeyListener(l);
        sageProductCodeBottle.addKeyListener(l);
        sageProductCodeCase.addKeyListener(l);
        legalDueDiligence.addKeyListener(l);
    }
    
    /**
     * Sends focus straight to the credit note number field rather than to the panel.
     */
    public void requestFocus() {
        creditNoteNumber.requestFocus();
    }
    
    /**
     * Builds a clause from every criterion that has been filled in. The first criterion starts the
     * clause with " where " and each later one adds " and ". The result is null when nothing is
     * entered, so the caller must handle null.
     */
    public String getWhereClause() throws Exception {
        String whereClause = null;
        
        // Details
        if (!creditNoteNumber.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblCreditNote.CreditNoteNumber = '" + StringManager.SQLStringFormat(creditNoteNumber.getText()) + "'";
            } else {
                whereClause += " and tblCreditNote.CreditNoteNumber = '" + StringManager.SQLStringFormat(creditNoteNumber.getText()) + "'";
            }
        }
        // Index 0 is the blank entry. Any other selection is turned into its ID by getWarehouseID.
        if (warehouseName.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblCreditNote.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
            } else {
                whereClause += " and tblCreditNote.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
            }
        }
        if (customerName.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblCreditNote.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
            } else {
                whereClause += " and tblCreditNote.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
            }
        }
        // Refers to tblCustomer rather than tblCreditNote, so the query this clause is added to
        // must have tblCustomer in scope.
        if (customerGroup.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
                              + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
            } else {
                whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
                              + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
            }
        }
        // For "between", both dates must be set. If either is missing, no date condition is added
        // at all, rather than a one-sided one.
        if (raisedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
            if (raisedDateFrom.getSelectedDate() != null && raisedDateTo.getSelectedDate() != null) {
                // Each date goes through a LightDateField set up with the formats in Params, and
                // getDBQueryDate supplies the literal written into the SQL.
                LightDateField raisedDtFrom = new LightDateField();
                raisedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                raisedDtFrom.setDate(raisedDateFrom.getSelectedDate());
               
                LightDateField raisedDtTo = new LightDateField();
                raisedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                raisedDtTo.setDate(raisedDateTo.getSelectedDate());
               
                String raisedDateSearch = "tblCreditNote.RaisedDate between " + raisedDtFrom.getDBQueryDate() + " and " + raisedDtTo.getDBQueryDate();
                if (whereClause == null) {
                    whereClause = " where " + raisedDateSearch;
                } else {
                    whereClause += " and " + raisedDateSearch;
                }
            }
        } else if (raisedDateFrom.getSelectedDate() != null) {
            // For any other operator, only the first picker counts, and the second is ignored even
            // if it still holds a date.
            LightDateField raisedDt = new LightDateField();
            raisedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            raisedDt.setDate(raisedDateFrom.getSelectedDate());
           
            // Stays null if the selected index matches none of the operator constants, and then no
            // date condition is added.
            String raisedDateSearch = null;
            if (raisedDateValue.getSelectedIndex() == dateValue_EQUAL) {
                raisedDateSearch = "tblCreditNote.RaisedDate = " + raisedDt.getDBQueryDate();
            } else if (raisedDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
                raisedDateSearch = "tblCreditNote.RaisedDate < " + raisedDt.getDBQueryDate();
            } else if (raisedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
                raisedDateSearch = "tblCreditNote.RaisedDate <= " + raisedDt.getDBQueryDate();
            } else if (raisedDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
                raisedDateSearch = "tblCreditNote.RaisedDate > " + raisedDt.getDBQueryDate();
            } else if (raisedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
                raisedDateSearch = "tblCreditNote.RaisedDate >= " + raisedDt.getDBQueryDate();
            }
            if (raisedDateSearch != null) {
                if (whereClause == null) {
                    whereClause = " where " + raisedDateSearch;
                } else {
                    whereClause += " and " + raisedDateSearch;
                }
            }
        }
        // Customer reference is an exact match, with the text formatted the same way as the credit
        // note number.
        if (!customerReference.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblCreditNote.CustomerReference = '" + StringManager.SQLStringFormat(customerReference.getText()) + "'";
            } else {
                whereClause += " and tblCreditNote.CustomerReference = '" + StringManager.SQLStringFormat(customerReference.getText()) + "'";
            }
        }
        
        // Products
        String productWhereClause = getProductWhereClause();
        // The product criteria become a subquery on credit note items. A credit note matches when
        // at least one of its items joins to a product that meets every product condition.
        if (productWhereClause != null) {
            if (whereClause == null) {
                whereClause = " where tblCreditNote.ID in (select tblCreditNoteItem.CreditNoteID from tblCreditNoteItem " +
                               "left join tblProduct on tblProduct.ID = tblCreditNoteItem.ProductID " + productWhereClause + ")";
            } else {
                whereClause += " and tblCreditNote.ID in (select tblCreditNoteItem.CreditNoteID from tblCreditNoteItem " +
                               "left join tblProduct on tblProduct.ID = tblCreditNoteItem.ProductID " + productWhereClause + ")";
            }
        }
        
        // Null when no criterion on either tab was entered.
        return whereClause;
    }
    
    /**
     * Builds a clause against tblProduct in the same "where" then "and" style. It returns null
     * when no product field is filled in, and getWhereClause then adds no product subquery.
     */
    public String getProductWhereClause() throws Exception {
        String whereClause = null;
        
        // Product code is an exact match, while the codes and barcodes further down are matched
        // with like '%text%', that is, "contains".
        if (!productCode.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
            } else {
                whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
            }
        }
        // A product description is turned into a single product ID, so this filter selects exactly
        // one product.
        if (productDescription.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
            } else {
                whereClause += " and tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
            }
        }
        if (supplier.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
            } else {
                whereClause += " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
            }
        }
        // Index 1 ("Yes") gives 'T' and index 2 ("No") gives 'F'; index 0 adds nothing.
        if (inactive.getSelectedIndex() > 0) {
            if (inactive.getSelectedIndex() == booleanValue_YES) {
                if (whereClause == null) {
                    whereClause = " where tblProduct.Inactive = 'T'";
                } else {
                    whereClause += " and tblProduct.Inactive = 'T'";
                }
            } else if (inactive.getSelectedIndex() == booleanValue_NO) {
                if (whereClause == null) {
                    whereClause = " where tblProduct.Inactive = 'F'";
                } else {
                    whereClause += " and tblProduct.Inactive = 'F'";
                }
            }
        }
        if (brand.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
            } else {
                whereClause += " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
            }
        }
        // Brand owner is not a product column, so the filter goes through the owner's brands. With
        // owner ID 5, it keeps products whose BrandID is among the brands having BrandOwnerID = 5.
        if (brandOwner.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = "
                              + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
            } else {
                whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = "
                              + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
            }
        }
        if (productCategory.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.ProductCategoryID = "
                              + getProductCategoryID((String)productCategory.getSelectedItem());
            } else {
                whereClause += " and tblProduct.ProductCategoryID = "
                              + getProductCategoryID((String)productCategory.getSelectedItem());
            }
        }
        // Variety and variant are filtered on their selected text, not on an index, and a null or
        // blank selection adds nothing.
        if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.Variety = '"
                    + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
            } else {
                whereClause += " and tblProduct.Variety = '"
                    + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
            }
        }
        if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.Variant = '"
                    + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
            } else {
                whereClause += " and tblProduct.Variant = '"
                    + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
            }
        }
        if (productLevel.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.ProductLevelID = "
                              + getProductLevelID((String)productLevel.getSelectedItem());
            } else {
                whereClause += " and tblProduct.ProductLevelID = "
                              + getProductLevelID((String)productLevel.getSelectedItem());
            }
        }
        if (palletType.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.PalletTypeID = "
                              + getPalletTypeID((String)palletType.getSelectedItem());
            } else {
                whereClause += " and tblProduct.PalletTypeID = "
                              + getPalletTypeID((String)palletType.getSelectedItem());
            }
        }
        // The list position is used directly as the ID. Picking the third entry (index 2) gives
        // DutyTypeID = 2.
        if (dutyType.getSelectedIndex() != 0) {
            if (whereClause == null) {
                whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
            } else {
                whereClause += " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
            }
        }
        // Wrapped in % on both sides, so for example "2204" matches any commodity code that
        // contains 2204.
        if (!commodityCode.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.CommodityCode like '%"
                    + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
            } else {
                whereClause += " and tblProduct.CommodityCode like '%"
                    + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
            }
        }
        if (!bottleBarcode.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.BottleBarcode like '%"
                    + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
            } else {
                whereClause += " and tblProduct.BottleBarcode like '%"
                    + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
            }
        }
        if (!caseBarcode.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.CaseBarcode like '%"
                    + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
            } else {
                whereClause += " and tblProduct.CaseBarcode like '%"
                    + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
            }
        }
        if (!sageProductCodeBottle.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.SageProductCodeBottle like '%"
                    + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
            } else {
                whereClause += " and tblProduct.SageProductCodeBottle like '%"
                    + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
            }
        }
        if (!sageProductCodeCase.getText().equals("")) {
            if (whereClause == null) {
                whereClause = " where tblProduct.SageProductCodeCase like '%"
                    + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
            } else {
                whereClause += " and tblProduct.SageProductCodeCase like '%"
                    + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
            }
        }
        // Same Yes/No mapping as the inactive filter: index 1 gives 'T', index 2 gives 'F', and
        // the blank entry adds nothing.
        if (legalDueDiligence.getSelectedIndex() > 0) {
            if (legalDueDiligence.getSelectedIndex() == booleanValue_YES) {
                if (whereClause == null) {
                    whereClause = " where tblProduct.LegalDueDiligence = 'T'";
                } else {
                    whereClause += " and tblProduct.LegalDueDiligence = 'T'";
                }
            } else if (legalDueDiligence.getSelectedIndex() == booleanValue_NO) {
                if (whereClause == null) {
                    whereClause = " where tblProduct.LegalDueDiligence = 'F'";
                } else {
                    whereClause += " and tblProduct.LegalDueDiligence = 'F'";
                }
            }
        }
        
        // Null when no product criterion is set.
        return whereClause;
    }
}
