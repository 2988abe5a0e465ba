/*
 * Builds a search panel of filters for raw-material stock and turns the user's choices into an SQL
 * WHERE clause. The top rows filter on the stock and raw-material fields, and the "Associated
 * Product(s)" tab filters on the finished products that use the raw material. The get* loaders
 * fill each dropdown from the database through Params.db_statement or Params.db_statement2, and
 * each keeps a pair of parallel ID and name vectors. The ID lookups later turn a selected name
 * back into an ID. init() must run before the clause builders so that the lists exist, and
 * getWhereClause() nests getProductWhereClause() inside a subquery.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class RawMaterialStockSearch extends JPanel
{
  /**
   * Index 0 is a blank "no choice" entry, so booleanValue_YES and booleanValue_NO are the
   * positions of "Yes" and "No" in this array.
   */
  public static final String[] booleanValues = {"", "Yes", "No"};
  public static final int booleanValue_YES = 1;
  public static final int booleanValue_NO = 2;
  public static final String booleanValue_YES_VAL = "Yes";
  public static final String booleanValue_NO_VAL = "No";
  /**
   * The matchingValue_* constants are the positions of these three labels, from 0 to 2.
   */
  public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
  public static final int matchingValue_STARTS_WITH = 0;
  public static final int matchingValue_CONTAINS = 1;
  public static final int matchingValue_ENDS_WITH = 2;

  private Object parent;
  /**
   * Used as the owner of every error dialog this panel shows.
   */
  private JFrame parentFrame;

  /**
   * The filter dropdowns start empty and are filled later by the matching get* loader, except
   * dutyType, whose list is set once in setupProductDetailsPanel.
   */
  private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector());
  /**
   * The numbers are the column widths the text fields are built with. Each text field becomes a
   * filter only when its text is not empty.
   */
  private TextField rotationNumber = new TextField(14);
  private TextField rawMaterialProductCode = new TextField(7);
  private AutoCompleteComboBox rawMaterialDescription = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox rawMaterialSupplier = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox rawMaterialBrand = new AutoCompleteComboBox(new Vector());
  private TextField commodityCode = new TextField(15);
  private TextField bottleBarcode = new TextField(15);
  private TextField caseBarcode = new TextField(15);
  private TextField sageProductCodeBottle = new TextField(15);
  private TextField sageProductCodeCase = new TextField(15);
  private TextField productCode = new TextField(7);
  private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector());

  /**
   * Each ID vector is kept in step with its name vector: element i of one belongs to element i of
   * the other. Every loader puts ID 0 with a blank name at index 0, so a dropdown at index 0 means
   * "no filter".
   */
  private Vector<Integer> warehouseIDs = new Vector();
  private Vector<String> warehouseNames = new Vector();
  private Vector<Integer> rawMaterialProductIDs = new Vector();
  private Vector<String> rawMaterialProductDescriptions = new Vector();
  private Vector<Integer> rawMaterialSupplierIDs = new Vector();
  private Vector<String> rawMaterialSupplierNames = new Vector();
  private Vector<Integer> brandIDs = new Vector();
  private Vector<String> brandNames = new Vector();
  private Vector<Integer> productIDs = new Vector();
  private Vector<String> productDescriptions = new Vector();
  private Vector<Integer> supplierIDs = new Vector();
  private Vector<String> supplierNames = new Vector();
  private Vector<Integer> brandOwnerIDs = new Vector();
  private Vector<String> brandOwnerNames = new Vector();
  private Vector<Integer> productCategoryIDs = new Vector();
  private Vector<String> productCategoryNames = new Vector();
  /**
   * Varieties and variants are plain text values with no ID vector, so they go into the SQL as
   * quoted strings rather than as IDs.
   */
  private Vector<String> varieties = new Vector();
  private Vector<String> variants = new Vector();
  private Vector<Integer> productLevelIDs = new Vector();
  private Vector<String> productLevelNames = new Vector();
  private Vector<Integer> palletTypeIDs = new Vector();
  private Vector<String> palletTypeNames = new Vector();

  /**
   * Last brand index that triggered a reload of owner, categories and varieties. Starting at 0
   * means the blank entry causes no reload; both brand listeners compare against it so that only a
   * real change runs the queries.
   */
  private int currentBrandIndex = 0;

  /**
   * Only builds the components; no query runs here, so the dropdowns stay empty until init() or
   * loadDropdowns() is called.
   */
  RawMaterialStockSearch(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;
    setupPanel();
  }

  /**
   * Lays out the raw-material filters as label rows above field rows in a vertical box, with the
   * product tabs placed beneath them.
   */
  private void setupPanel()
  {
    warehouseName.setEditable(true);
    warehouseName.setBackground(Color.white);
    warehouseName.setStrict(true);

    rawMaterialDescription.setEditable(true);
    rawMaterialDescription.setBackground(Color.white);
    rawMaterialDescription.setStrict(true);

    rawMaterialSupplier.setEditable(true);
    rawMaterialSupplier.setBackground(Color.white);
    rawMaterialSupplier.setStrict(true);

    rawMaterialBrand.setEditable(true);
    rawMaterialBrand.setBackground(Color.white);
    rawMaterialBrand.setStrict(true);

    // top panel
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row0Panel.add(new JLabel("Warehouse:"));
    // A run of spaces used as a spacer, so that "Rotation number:" sits roughly above the rotation
    // field, which follows the 300-pixel warehouse box.
    row0Panel.add(new JLabel("                                                                                "));
    row0Panel.add(new JLabel("Rotation number:"));
    row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row1Panel.add(warehouseName);
    row1Panel.add(rotationNumber);
    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row2Panel.add(new JLabel("Product code:"));
    row2Panel.add(new JLabel("    "));
    row2Panel.add(new JLabel("Description:"));
    row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row3Panel.add(rawMaterialProductCode);
    row3Panel.add(rawMaterialDescription);
    JPanel row4Panel = new JPanel();
    row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row4Panel.add(new JLabel("Supplier:"));
    row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row5Panel = new JPanel();
    row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row5Panel.add(rawMaterialSupplier);
    JPanel row6Panel = new JPanel();
    row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row6Panel.add(new JLabel("Brand:"));
    row6Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    JPanel row7Panel = new JPanel();
    row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    row7Panel.add(rawMaterialBrand);

    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row3Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row4Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row5Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row6Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row7Panel);
    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.add(titleBox1);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());
    detailsPanel.add(titlePanel, BorderLayout.NORTH);

    // Panes
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(detailsPanel, BorderLayout.NORTH);

    // Holds a single tab whose contents come from productsPanel(), which in turn builds the
    // product details tab.
    JTabbedPane rawMaterialStockPane = new JTabbedPane();
    rawMaterialStockPane.add("Associated Product(s)", productsPanel());

    // The 10-pixel vertical gap separates the raw-material filters in NORTH from the product tabs
    // in SOUTH.
    setLayout(new BorderLayout(0, 10));
    add(topPanel, BorderLayout.NORTH);
    add(rawMaterialStockPane, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  /**
   * Builds the product code, description and supplier filter rows above a nested "Details" tab,
   * and returns the whole block for the outer tab.
   */
  private JPanel productsPanel()
  {
    productDescription.setEditable(true);
    productDescription.setBackground(Color.white);
    productDescription.setFont(productDescription.getFont().deriveFont(Font.PLAIN));
    productDescription.setStrict(true);
    supplier.setEditable(true);
    supplier.setBackground(Color.white);
    supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));
    supplier.setStrict(true);

    // top panel
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    row0Panel.add(new JLabel("Code:"));
    row0Panel.add(new JLabel("                  "));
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

    // The nested tab holds the brand, category, barcode and other product filters from
    // setupProductDetailsPanel().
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
   * Styles the remaining product filter boxes, wires the brand listeners and lays the fields out
   * in two label-and-field columns of seven rows each.
   */
  private JPanel setupProductDetailsPanel()
  {
    productDescription.setEditable(true);
    productDescription.setBackground(Color.white);
    productDescription.setFont(productDescription.getFont().deriveFont(Font.PLAIN));
    productDescription.setStrict(true);
    supplier.setEditable(true);
    supplier.setBackground(Color.white);
    supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));
    supplier.setStrict(true);

    brand.setEditable(true);
    brand.setBackground(Color.white);
    brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
    brand.setStrict(true);
    // A brand change reloads the brand owner, and narrows the category and variety lists to that
    // brand.
    brand.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae)
      {
        // The index guard stops a repeat event for a brand that is already handled from querying
        // the database again.
        if (brand.getSelectedIndex() != currentBrandIndex) {
          currentBrandIndex = brand.getSelectedIndex();
          // These selections are read before the lists are reloaded, so that a category or variety
          // chosen earlier can be put back afterwards if it still appears in the narrowed list.
          String currProductCategory = (String)productCategory.getSelectedItem();
          String currVariety = (String)variety.getSelectedItem();
          try {
            setBrandOwner();
            getProductCategories();
            getVarieties();
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
          // Only a non-empty earlier choice is put back, so a blank stays blank after the brand
          // change.
          if ((currProductCategory != null) && (!currProductCategory.equals("")))
            productCategory.setSelectedItem(currProductCategory);
          if ((currVariety != null) && (!currVariety.equals("")))
            variety.setSelectedItem(currVariety);
        }
      }
    });
    // Does the same work as the action listener for selection changes. The state check skips the
    // DESELECTED event that comes with each switch, and currentBrandIndex stops the work being
    // done twice for one change.
    brand.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie)
      {
        if ((ie.getStateChange() == ItemEvent.SELECTED) && (brand.getSelectedIndex() != currentBrandIndex)) {
          currentBrandIndex = brand.getSelectedIndex();
          String currProductCategory = (String)productCategory.getSelectedItem();
          String currVariety = (String)variety.getSelectedItem();
          try {
            setBrandOwner();
            getProductCategories();
            getVarieties();
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
          if ((currProductCategory != null) && (!currProductCategory.equals("")))
            productCategory.setSelectedItem(currProductCategory);
          if ((currVariety != null) && (!currVariety.equals(""))) {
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
    // Unlike the ID-backed boxes, variety and variant are set non-strict. getProductWhereClause
    // tests their item text, not their index.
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
    // The duty type list comes straight from Duty.dutyTypes, and no loader refreshes it. Its
    // selected index is later used as the DutyTypeID, so the array order must match those IDs,
    // with a blank at index 0.
    dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
    // The size is set here because no loader runs for this box to set it.
    dutyType.setPreferredSize(new Dimension(120, 20));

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

    JPanel labelsPanel1 = new JPanel();
    // The labels use a 7-pixel row gap and the fields a 3-pixel gap so that the short label rows
    // line up with the taller combo and text rows beside them.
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
    // The right border of 40 pixels keeps the first column apart from the second.
    detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

    JPanel labelsPanel2 = new JPanel();
    labelsPanel2.setLayout(new GridLayout(7, 0, 0, 7));
    labelsPanel2.add(new JLabel("Duty type: "));
    labelsPanel2.add(new JLabel("Commodity code: "));
    labelsPanel2.add(new JLabel("Bottle barcode: "));
    labelsPanel2.add(new JLabel("Case barcode: "));
    labelsPanel2.add(new JLabel("Sage product code (bottle): "));
    labelsPanel2.add(new JLabel("Sage product code (case): "));
    // The blank label, and the empty JPanel added to the fields grid, make the second column seven
    // rows tall so that its rows line up with the first column.
    labelsPanel2.add(new JLabel(""));
    JPanel fieldsPanel2 = new JPanel();
    fieldsPanel2.setLayout(new GridLayout(7, 0, 0, 3));
    fieldsPanel2.add(dutyTypePanel);
    fieldsPanel2.add(commodityCodePanel);
    fieldsPanel2.add(bottleBarcodePanel);
    fieldsPanel2.add(caseBarcodePanel);
    fieldsPanel2.add(sageProductCodeBottlePanel);
    fieldsPanel2.add(sageProductCodeCasePanel);
    fieldsPanel2.add(new JPanel());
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

  /**
   * Finds the position of the ID in warehouseIDs and returns the name at the same position. It
   * returns null for an unknown ID and the blank placeholder for ID 0.
   */
  private String getWarehouseName(int warehouseID)
  {
    String warehouseName = null;
    int i = warehouseIDs.indexOf(new Integer(warehouseID));
    if (i >= 0) {
      warehouseName = warehouseNames.elementAt(i);
    }
    return warehouseName;
  }

  /**
   * Reverse lookup by name. indexOf gives the first match, so if two warehouses share a name, the
   * earlier ID in name order wins; an unknown name gives 0.
   */
  private int getWarehouseID(String warehouseName)
  {
    Integer warehouseID = new Integer(0);
    int i = warehouseNames.indexOf(warehouseName);
    if (i >= 0) {
      warehouseID = warehouseIDs.elementAt(i);
    }
    return warehouseID.intValue();
  }

  /**
   * Rebuilds the warehouse vectors from tblWarehouse, sorted by name, and hands the name list to
   * the warehouse box while keeping the current choice where it can.
   */
  private void getWarehouses()
    throws Exception
  {
    // Both vectors are emptied together so that their positions stay paired.
    warehouseIDs.removeAllElements();
    warehouseNames.removeAllElements();

    // The 0 and blank pair at index 0 is what lets clear() pick index 0 and lets getWhereClause
    // read index 0 as "any warehouse".
    warehouseIDs.addElement(new Integer(0));
    warehouseNames.addElement("");

    String query = " select ID,\t Name from\t tblWarehouse order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int warehouseID = resultSet.getInt(1);
        String warehouseName = resultSet.getString(2);
        // Names are trimmed so that padded values still match the dropdown text in the name-to-ID
        // lookup; a null name is added as null.
        if (warehouseName != null) {
          warehouseName = warehouseName.trim();
        }
        warehouseIDs.addElement(new Integer(warehouseID));
        warehouseNames.addElement(warehouseName);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      // The SQLException is wrapped in a plain Exception whose message carries the text, the SQL
      // state and the vendor error code, which loadDropdowns shows in its dialog.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The selection is read before the list is replaced and set again afterwards. For example,
    // "Main" stays selected if it is still in the new list.
    String currValue = (String)warehouseName.getSelectedItem();
    warehouseName.setDataList(warehouseNames);
    if (currValue != null) {
      warehouseName.setSelectedItem(currValue);
    }
    // The width is set after the data is in, so each loader decides its own box size.
    warehouseName.setPreferredSize(new Dimension(300, 20));
  }

  /**
   * Same paired lookup as getWarehouseName, over the raw-material product vectors: null for an
   * unknown ID.
   */
  private String getRawMaterialProductDescription(int rawMaterialProductID)
  {
    String rawMaterialProductDescription = null;
    int i = rawMaterialProductIDs.indexOf(new Integer(rawMaterialProductID));
    if (i >= 0) {
      rawMaterialProductDescription = rawMaterialProductDescriptions.elementAt(i);
    }
    return rawMaterialProductDescription;
  }

  /**
   * Turns a description back into its ID; the first match wins, and an unknown description gives
   * 0.
   */
  private int getRawMaterialProductID(String rawMaterialProductDescription)
  {
    Integer rawMaterialProductID = new Integer(0);
    int i = rawMaterialProductDescriptions.indexOf(rawMaterialProductDescription);
    if (i >= 0) {
      rawMaterialProductID = rawMaterialProductIDs.elementAt(i);
    }
    return rawMaterialProductID.intValue();
  }

  /**
   * Loads every raw-material product from tblRawMaterialProduct, sorted by description, into the
   * description box. The box is widened to 700 pixels because the descriptions are long.
   */
  private void getRawMaterialProducts()
    throws Exception
  {
    rawMaterialProductIDs.removeAllElements();
    rawMaterialProductDescriptions.removeAllElements();

    rawMaterialProductIDs.addElement(new Integer(0));
    rawMaterialProductDescriptions.addElement("");

    String query = " select ID,\t Description from\t tblRawMaterialProduct order by Description";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int rawMaterialProductID = resultSet.getInt(1);
        String rawMaterialProductDescription = resultSet.getString(2);
        if (rawMaterialProductDescription != null) {
          rawMaterialProductDescription = rawMaterialProductDescription.trim();
        }
        rawMaterialProductIDs.addElement(new Integer(rawMaterialProductID));
        rawMaterialProductDescriptions.addElement(rawMaterialProductDescription);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)rawMaterialDescription.getSelectedItem();
    rawMaterialDescription.setDataList(rawMaterialProductDescriptions);
    if (currValue != null) {
      rawMaterialDescription.setSelectedItem(currValue);
    }
    rawMaterialDescription.setPreferredSize(new Dimension(700, 20));
  }

  /**
   * Paired lookup over the raw-material supplier vectors: null for an unknown ID.
   */
  private String getRawMaterialSupplierName(int rawMaterialSupplierID)
  {
    String rawMaterialSupplierName = null;
    int i = rawMaterialSupplierIDs.indexOf(new Integer(rawMaterialSupplierID));
    if (i >= 0) {
      rawMaterialSupplierName = rawMaterialSupplierNames.elementAt(i);
    }
    return rawMaterialSupplierName;
  }

  /**
   * Name to ID for raw-material suppliers, with 0 when the name is not found.
   */
  private int getRawMaterialSupplierID(String rawMaterialSupplierName)
  {
    Integer rawMaterialSupplierID = new Integer(0);
    int i = rawMaterialSupplierNames.indexOf(rawMaterialSupplierName);
    if (i >= 0) {
      rawMaterialSupplierID = rawMaterialSupplierIDs.elementAt(i);
    }
    return rawMaterialSupplierID.intValue();
  }

  /**
   * Fills the raw-material supplier box from tblSupplier, and only with rows whose SupplierType is
   * 4.
   */
  private void getRawMaterialSuppliers()
    throws Exception
  {
    rawMaterialSupplierIDs.removeAllElements();
    rawMaterialSupplierNames.removeAllElements();

    rawMaterialSupplierIDs.addElement(new Integer(0));
    rawMaterialSupplierNames.addElement("");

    // getSuppliers reads the same table with SupplierType = 1, so each of the two supplier boxes
    // holds a separate set of IDs.
    String query = " select ID,\t Name from\t tblSupplier where  SupplierType = 4 order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int rawMaterialSupplierID = resultSet.getInt(1);
        String rawMaterialSupplierName = resultSet.getString(2);
        if (rawMaterialSupplierName != null) {
          rawMaterialSupplierName = rawMaterialSupplierName.trim();
        }
        rawMaterialSupplierIDs.addElement(new Integer(rawMaterialSupplierID));
        rawMaterialSupplierNames.addElement(rawMaterialSupplierName);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)rawMaterialSupplier.getSelectedItem();
    rawMaterialSupplier.setDataList(rawMaterialSupplierNames);
    if (currValue != null) {
      rawMaterialSupplier.setSelectedItem(currValue);
    }
    rawMaterialSupplier.setPreferredSize(new Dimension(500, 20));
  }

  /**
   * Paired lookup over brandIDs and brandNames: null for an unknown ID.
   */
  private String getBrandName(int brandID)
  {
    String brandName = null;
    int i = brandIDs.indexOf(new Integer(brandID));
    if (i >= 0) {
      brandName = brandNames.elementAt(i);
    }
    return brandName;
  }

  /**
   * Used by both brand boxes and by the category and variety loaders; an unknown or null name
   * gives 0.
   */
  private int getBrandID(String brandName)
  {
    Integer brandID = new Integer(0);
    int i = brandNames.indexOf(brandName);
    if (i >= 0) {
      brandID = brandIDs.elementAt(i);
    }
    return brandID.intValue();
  }

  /**
   * One query on tblBrand feeds two dropdowns, the raw-material brand and the product brand, since
   * both read the same brand vectors.
   */
  private void getBrands()
    throws Exception
  {
    brandIDs.removeAllElements();
    brandNames.removeAllElements();

    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");

    String query = " select ID,\t Name from\t tblBrand order by Name";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Each box keeps its own current choice across the refresh.
    String currValue = (String)rawMaterialBrand.getSelectedItem();
    rawMaterialBrand.setDataList(brandNames);
    if (currValue != null) {
      rawMaterialBrand.setSelectedItem(currValue);
    }
    rawMaterialBrand.setPreferredSize(new Dimension(300, 20));

    // Restoring the product brand can fire the brand listeners, which then reload the owner,
    // categories and varieties if the index differs from currentBrandIndex.
    currValue = (String)brand.getSelectedItem();
    brand.setDataList(brandNames);
    if (currValue != null) {
      brand.setSelectedItem(currValue);
    }
    brand.setPreferredSize(new Dimension(200, 20));
  }

  /**
   * Paired lookup over the product vectors: null for an unknown ID.
   */
  private String getProductDescription(int productID)
  {
    String productDescription = null;
    int i = productIDs.indexOf(new Integer(productID));
    if (i >= 0) {
      productDescription = productDescriptions.elementAt(i);
    }
    return productDescription;
  }

  /**
   * Product description to ID, with 0 when the description is not found.
   */
  private int getProductID(String productDescription)
  {
    Integer productID = new Integer(0);
    int i = productDescriptions.indexOf(productDescription);
    if (i >= 0) {
      productID = productIDs.elementAt(i);
    }
    return productID.intValue();
  }

  /**
   * Loads only products that appear in tblProductRawMaterial, so the product description filter
   * offers just those products linked to some raw material.
   */
  private void getProducts()
    throws Exception
  {
    productIDs.removeAllElements();
    productDescriptions.removeAllElements();

    productIDs.addElement(new Integer(0));
    productDescriptions.addElement("");

    String query = " select ID,\t Description from\t tblProduct where  ID in (select DISTINCT ProductID from tblProductRawMaterial) order by Description";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productDescription.getSelectedItem();
    productDescription.setDataList(productDescriptions);
    if (currValue != null) {
      productDescription.setSelectedItem(currValue);
    }
    productDescription.setPreferredSize(new Dimension(700, 20));
  }

  /**
   * Paired lookup over the product supplier vectors: null for an unknown ID.
   */
  private String getSupplierName(int supplierID)
  {
    String supplierName = null;
    int i = supplierIDs.indexOf(new Integer(supplierID));
    if (i >= 0) {
      supplierName = supplierNames.elementAt(i);
    }
    return supplierName;
  }

  /**
   * Product supplier name to ID, with 0 when the name is not found.
   */
  private int getSupplierID(String supplierName)
  {
    Integer supplierID = new Integer(0);
    int i = supplierNames.indexOf(supplierName);
    if (i >= 0) {
      supplierID = supplierIDs.elementAt(i);
    }
    return supplierID.intValue();
  }

  /**
   * Fills the product supplier box with tblSupplier rows whose SupplierType is 1.
   */
  private void getSuppliers()
    throws Exception
  {
    supplierIDs.removeAllElements();
    supplierNames.removeAllElements();

    supplierIDs.addElement(new Integer(0));
    supplierNames.addElement("");

    String query = " select ID,\t Name from\t tblSupplier where  SupplierType = 1 order by Name";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)supplier.getSelectedItem();
    supplier.setDataList(supplierNames);
    if (currValue != null) {
      supplier.setSelectedItem(currValue);
    }
    supplier.setPreferredSize(new Dimension(500, 20));
  }

  /**
   * Used by setBrandOwner. ID 0 maps to the blank placeholder, and an ID missing from the list
   * gives null.
   */
  private String getBrandOwnerName(int brandOwnerID)
  {
    String brandOwnerName = null;
    int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
    if (i >= 0) {
      brandOwnerName = brandOwnerNames.elementAt(i);
    }
    return brandOwnerName;
  }

  /**
   * Owner name to ID, with 0 when the name is not found; getProductWhereClause uses it for the
   * owner subquery.
   */
  private int getBrandOwnerID(String brandOwnerName)
  {
    Integer brandOwnerID = new Integer(0);
    int i = brandOwnerNames.indexOf(brandOwnerName);
    if (i >= 0) {
      brandOwnerID = brandOwnerIDs.elementAt(i);
    }
    return brandOwnerID.intValue();
  }

  /**
   * Loads every brand owner from tblBrandOwner, sorted by name.
   */
  private void getBrandOwners()
    throws Exception
  {
    brandOwnerIDs.removeAllElements();
    brandOwnerNames.removeAllElements();

    brandOwnerIDs.addElement(new Integer(0));
    brandOwnerNames.addElement("");

    String query = " select ID,\t Name from\t tblBrandOwner order by Name";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)brandOwner.getSelectedItem();
    brandOwner.setDataList(brandOwnerNames);
    if (currValue != null) {
      brandOwner.setSelectedItem(currValue);
    }
    brandOwner.setPreferredSize(new Dimension(200, 20));
  }

  /**
   * Paired lookup over the product category vectors: null for an unknown ID.
   */
  private String getProductCategoryName(int productCategoryID)
  {
    String productCategoryName = null;
    int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
    if (i >= 0) {
      productCategoryName = productCategoryNames.elementAt(i);
    }
    return productCategoryName;
  }

  /**
   * Category name to ID, with 0 when the name is not found.
   */
  private int getProductCategoryID(String productCategoryName)
  {
    Integer productCategoryID = new Integer(0);
    int i = productCategoryNames.indexOf(productCategoryName);
    if (i >= 0) {
      productCategoryID = productCategoryIDs.elementAt(i);
    }
    return productCategoryID.intValue();
  }

  /**
   * Loads product categories, limited to those used by products of the selected brand when one is
   * chosen. It reads brand and the brand vectors, so getBrands must have run first.
   */
  private void getProductCategories()
    throws Exception
  {
    productCategoryIDs.removeAllElements();
    productCategoryNames.removeAllElements();

    productCategoryIDs.addElement(new Integer(0));
    productCategoryNames.addElement("");

    String query = " select ID,\t Name from\t tblProductCategory";
    // Index 0 is the blank brand, so no brand filter is added. For example, a brand with ID 7 adds
    // "where ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = 7)".
    if (brand.getSelectedIndex() > 0) {
      query = query + " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
    }
    query = query + " order by Name";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productCategory.getSelectedItem();
    productCategory.setDataList(productCategoryNames);
    if (currValue != null) {
      productCategory.setSelectedItem(currValue);
    }
    productCategory.setPreferredSize(new Dimension(200, 20));
  }

  /**
   * Builds the distinct, non-null Variety values from tblProduct, limited to the selected brand
   * when one is chosen, after a blank first entry.
   */
  private void getVarieties()
    throws Exception
  {
    varieties.removeAllElements();

    varieties.addElement("");

    String query = " select DISTINCT Variety from\t tblProduct where  Variety is not null";
    if (brand.getSelectedIndex() > 0) {
      query = query + " and    BrandID = " + getBrandID((String)brand.getSelectedItem());
    }
    query = query + " order by Variety";

    try {
      // This query uses the second shared statement, Params.db_statement2, as getVariants does,
      // while the ID-based loaders use Params.db_statement.
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      while (resultSet.next()) {
        String variety = resultSet.getString(1);
        if (variety != null) {
          variety = variety.trim();
        }
        varieties.addElement(variety);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)variety.getSelectedItem();
    variety.setDataList(varieties);
    if (currValue != null) {
      variety.setSelectedItem(currValue);
    }
    variety.setPreferredSize(new Dimension(200, 20));
  }

  /**
   * Variants are loaded across all products with no brand filter, so a brand change leaves this
   * list as it is.
   */
  private void getVariants()
    throws Exception
  {
    variants.removeAllElements();

    variants.addElement("");

    String query = " select DISTINCT Variant from\t tblProduct where  Variant is not null order by Variant";

    try {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      while (resultSet.next()) {
        String variant = resultSet.getString(1);
        if (variant != null) {
          variant = variant.trim();
        }
        variants.addElement(variant);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)variant.getSelectedItem();
    variant.setDataList(variants);
    if (currValue != null) {
      variant.setSelectedItem(currValue);
    }
    variant.setPreferredSize(new Dimension(200, 20));
  }

  private String getProductLevelName(int productLevelID)
  {
    String productLevelName = null;
    int i = productLevelIDs.indexOf(new Integer(productLevelID));
    if (i >= 0) {
      productLevelName = productLevelNames.elementAt(i);
    }
    return productLevelName;
  }

  private int getProductLevelID(String productLevelName)
  {
    Integer productLevelID = new Integer(0);
    int i = productLevelNames.indexOf(productLevelName);
    if (i >= 0) {
      productLevelID = productLevelIDs.elementAt(i);
    }
    return productLevelID.intValue();
  }

  private void getProductLevels()
    throws Exception
  {
    productLevelIDs.removeAllElements();
    productLevelNames.removeAllElements();

    productLevelIDs.addElement(new Integer(0));
    productLevelNames.addElement("");

    String query = " select ID,\t Name from\t tblProductLevel order by Name";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productLevel.getSelectedItem();
    productLevel.setDataList(productLevelNames);
    if (currValue != null) {
      productLevel.setSelectedItem(currValue);
    }
    productLevel.setPreferredSize(new Dimension(200, 20));
  }

  private String getPalletTypeName(int palletTypeID)
  {
    String palletTypeName = null;
    int i = palletTypeIDs.indexOf(new Integer(palletTypeID));
    if (i >= 0) {
      palletTypeName = palletTypeNames.elementAt(i);
    }
    return palletTypeName;
  }

  private int getPalletTypeID(String palletTypeName)
  {
    Integer palletTypeID = new Integer(0);
    int i = palletTypeNames.indexOf(palletTypeName);
    if (i >= 0) {
      palletTypeID = palletTypeIDs.elementAt(i);
    }
    return palletTypeID.intValue();
  }

  private void getPalletTypes()
    throws Exception
  {
    palletTypeIDs.removeAllElements();
    palletTypeNames.removeAllElements();

    palletTypeIDs.addElement(new Integer(0));
    palletTypeNames.addElement("");

    String query = " select ID,\t Name from\t tblPalletType order by Name";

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
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)palletType.getSelectedItem();
    palletType.setDataList(palletTypeNames);
    if (currValue != null) {
      palletType.setSelectedItem(currValue);
    }
    palletType.setPreferredSize(new Dimension(200, 20));
  }

  /**
   * Selects the owner of the chosen product brand in the owner box. With no brand, the ID is 0 and
   * no row is found, so the owner becomes blank.
   */
  private void setBrandOwner()
    throws Exception
  {
    int brandOwnerID = 0;

    // A blank or unknown brand name gives ID 0 here.
    int brandID = getBrandID((String)brand.getSelectedItem());

    String query = " select BrandOwnerID from   tblBrand where  ID = " + brandID;

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      // Only the first row is read; if there is none, brandOwnerID stays 0, which maps to the
      // blank placeholder.
      if (resultSet.next()) {
        brandOwnerID = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The name comes from the brand owner vectors, so getBrandOwners must have loaded them first,
    // or the lookup gives null.
    brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
  }

  /**
   * Runs the loaders in order. The brands come before the categories and varieties, which read the
   * brand selection, and the owners come before any brand change that looks up an owner name. The
   * first failure stops the rest and is shown once in a dialog.
   */
  public void loadDropdowns()
  {
    try
    {
      getWarehouses();
      getRawMaterialProducts();
      getRawMaterialSuppliers();
      getBrands();
      getProducts();
      getSuppliers();
      getBrandOwners();
      getProductCategories();
      getVarieties();
      getVariants();
      getProductLevels();
      getPalletTypes();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Loads the lists before clear(), which selects index 0 in every dropdown and so needs the blank
   * entry the loaders add.
   */
  public void init() {
    loadDropdowns();
    clear();
    rawMaterialProductCode.requestFocus();
  }

  /**
   * Resets every filter to "no filter": index 0 is the blank placeholder in each box, and each
   * text field is set to an empty string.
   */
  public void clear()
  {
    warehouseName.setSelectedIndex(0);
    rotationNumber.setText("");
    rawMaterialProductCode.setText("");
    rawMaterialDescription.setSelectedIndex(0);
    rawMaterialSupplier.setSelectedIndex(0);
    rawMaterialBrand.setSelectedIndex(0);
    productCode.setText("");
    productDescription.setSelectedIndex(0);
    supplier.setSelectedIndex(0);
    // Moving the brand back to index 0 from another brand makes the brand listeners reload the
    // owner, categories and varieties without a brand filter.
    brand.setSelectedIndex(0);
    brandOwner.setSelectedIndex(0);
    productCategory.setSelectedIndex(0);
    variety.setSelectedIndex(0);
    variant.setSelectedIndex(0);
    productLevel.setSelectedIndex(0);
    palletType.setSelectedIndex(0);
    dutyType.setSelectedIndex(0);
    commodityCode.setText("");
    bottleBarcode.setText("");
    caseBarcode.setText("");
    sageProductCodeBottle.setText("");
    sageProductCodeCase.setText("");

    rawMaterialProductCode.requestFocus();
  }

  /**
   * Overrides JPanel.addKeyListener so that the listener goes on each input field of the panel,
   * rather than on the panel.
   */
  public void addKeyListener(KeyListener l) {
    warehouseName.addKeyListener(l);
    rotationNumber.addKeyListener(l);
    rawMaterialProductCode.addKeyListener(l);
    rawMaterialDescription.addKeyListener(l);
    rawMaterialSupplier.addKeyListener(l);
    rawMaterialBrand.addKeyListener(l);
    productCode.addKeyListener(l);
    productDescription.addKeyListener(l);
    supplier.addKeyListener(l);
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
  }

  /**
   * Overrides the panel's focus request to send focus to the warehouse box, while init() and
   * clear() focus the raw-material product code field.
   */
  public void requestFocus() {
    warehouseName.requestFocus();
  }

  /**
   * Joins each active raw-material filter with " and " after a leading " where ", and returns null
   * when no filter is set. The clause names both tblRawMaterialStock and tblRawMaterialProduct, so
   * the query it is appended to must include both tables.
   */
  public String getWhereClause()
    throws Exception
  {
    // A null value marks "no condition yet", so the first active filter adds " where " and each
    // later one adds " and ".
    String whereClause = null;

    // For example, warehouse ID 3 alone gives " where tblRawMaterialStock.WarehouseID = 3"; adding
    // rotation "R1" then appends " and tblRawMaterialStock.ID in (... RotationNumber = 'R1')".
    if (warehouseName.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblRawMaterialStock.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
      else {
        whereClause = whereClause + " and tblRawMaterialStock.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
      }
    }
    if (!rotationNumber.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblRawMaterialStock.ID in (select RawMaterialStockID from tblRawMaterialStockItem where RotationNumber = '" + StringManager.SQLStringFormat(rotationNumber.getText()) + "')";
      else {
        whereClause = whereClause + " and tblRawMaterialStock.ID in (select RawMaterialStockID from tblRawMaterialStockItem where RotationNumber = '" + StringManager.SQLStringFormat(rotationNumber.getText()) + "')";
      }
    }
    // The product code is matched through tblRawMaterialProductSupplier, so a raw material matches
    // if any of its supplier rows has that exact code.
    if (!rawMaterialProductCode.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where ProductCode = '" + StringManager.SQLStringFormat(rawMaterialProductCode.getText()) + "')";
      else {
        whereClause = whereClause + " and tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where ProductCode = '" + StringManager.SQLStringFormat(rawMaterialProductCode.getText()) + "')";
      }
    }
    if (rawMaterialDescription.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblRawMaterialStock.RawMaterialProductID = " + getRawMaterialProductID((String)rawMaterialDescription.getSelectedItem());
      else {
        whereClause = whereClause + " and tblRawMaterialStock.RawMaterialProductID = " + getRawMaterialProductID((String)rawMaterialDescription.getSelectedItem());
      }
    }
    // The supplier filter also goes through tblRawMaterialProductSupplier, so it keeps raw
    // materials that have that supplier among their suppliers.
    if (rawMaterialSupplier.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = " + getRawMaterialSupplierID((String)rawMaterialSupplier.getSelectedItem()) + ")";
      else {
        whereClause = whereClause + " and tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = " + getRawMaterialSupplierID((String)rawMaterialSupplier.getSelectedItem()) + ")";
      }
    }
    if (rawMaterialBrand.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblRawMaterialProduct.BrandID = " + getBrandID((String)rawMaterialBrand.getSelectedItem());
      else {
        whereClause = whereClause + " and tblRawMaterialProduct.BrandID = " + getBrandID((String)rawMaterialBrand.getSelectedItem());
      }
    }

    // The product filters are built first. If any are set, they become the WHERE part of a
    // subquery that keeps raw materials linked through tblProductRawMaterial to a matching
    // product.
    String productWhereClause = getProductWhereClause();
    if (productWhereClause != null) {
      // The product clause starts with its own " where ", which is why it goes straight after the
      // join inside the subquery.
      if (whereClause == null)
        whereClause = " where tblRawMaterialProduct.ID in (select RawMaterialProductID from tblProductRawMaterial left join tblProduct on tblProduct.ID = tblProductRawMaterial.ProductID " + productWhereClause + ")";
      else {
        whereClause = whereClause + " and tblRawMaterialProduct.ID in (select RawMaterialProductID from tblProductRawMaterial left join tblProduct on tblProduct.ID = tblProductRawMaterial.ProductID " + productWhereClause + ")";
      }
    }

    // Returns null when every filter is blank.
    return whereClause;
  }

  /**
   * Builds the product-level conditions on tblProduct with the same null-then-" and " pattern, and
   * returns null when none apply. getWhereClause places the result inside a subquery joined to
   * tblProduct.
   */
  public String getProductWhereClause()
    throws Exception
  {
    String whereClause = null;

    // The product code is compared for exact equality, unlike the barcode fields further down,
    // which match on part of the value.
    if (!productCode.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
      else {
        whereClause = whereClause + " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
      }
    }
    if (productDescription.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
      else {
        whereClause = whereClause + " and tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
      }
    }
    if (supplier.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
      else {
        whereClause = whereClause + " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
      }
    }
    if (brand.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
      else {
        whereClause = whereClause + " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
      }
    }
    // The owner filter goes through tblBrand, so it matches products of any brand that belongs to
    // the chosen owner.
    if (brandOwner.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
      else {
        whereClause = whereClause + " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
      }
    }
    if (productCategory.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
      else {
        whereClause = whereClause + " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
      }
    }
    // Variety and variant are tested by their item text, not their index, so any non-blank value
    // in the box becomes a filter, compared by exact equality.
    if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
      else {
        whereClause = whereClause + " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
      }
    }
    if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
      else {
        whereClause = whereClause + " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
      }
    }
    if (productLevel.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
      else {
        whereClause = whereClause + " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
      }
    }
    if (palletType.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
      else {
        whereClause = whereClause + " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
      }
    }
    // The selected index itself is written as the DutyTypeID. For example, index 2 gives
    // "tblProduct.DutyTypeID = 2", so the order of Duty.dutyTypes sets the ID.
    if (dutyType.getSelectedIndex() != 0) {
      if (whereClause == null)
        whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
      else {
        whereClause = whereClause + " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
      }
    }
    // These code and barcode fields are wrapped in % on both sides, so the typed text matches
    // anywhere in the stored value.
    if (!commodityCode.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
      else {
        whereClause = whereClause + " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
      }
    }
    if (!bottleBarcode.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
      else {
        whereClause = whereClause + " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
      }
    }
    if (!caseBarcode.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
      else {
        whereClause = whereClause + " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
      }
    }
    if (!sageProductCodeBottle.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
      else {
        whereClause = whereClause + " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
      }
    }
    if (!sageProductCodeCase.getText().equals("")) {
      if (whereClause == null)
        whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
      else {
        whereClause = whereClause + " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
      }
    }
    // Returns null when no product filter is set, and getWhereClause then adds no product
    // subquery.
    return whereClause;
  }
}
