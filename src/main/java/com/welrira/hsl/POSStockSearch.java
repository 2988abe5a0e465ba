/*
 * Builds a stock search panel: a set of filter fields whose drop-down lists are loaded from lookup
 * tables, and whose current selections are turned into a SQL where clause over tblPOSStock and
 * tblPOSProduct. Each lookup has a pair of parallel vectors, IDs and trimmed names, filled by a
 * loader that first inserts an ID 0 / empty-name entry at index 0 and then adds the table rows in
 * name order, so index 0 in every list combo means "no filter". The expected order is init, which
 * runs loadDropdowns and then clear, and afterwards getWhereClause whenever a search is run.
 * Changing the brand fills in that brand's owner and narrows the category list, and changing the
 * inactive choice reloads the description list.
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class POSStockSearch extends JPanel {
  /**
   * Choices for the two yes/no filters; index 0 is the blank "no filter" entry and indices 1 and 2
   * are the YES and NO constants below, because the combos are built straight from this array.
   */
  public static final String booleanValues[] = { "", "Yes", "No" };
  public static final int booleanValue_YES = 1;
  public static final int booleanValue_NO = 2;
  public static final String booleanValue_YES_VAL = "Yes";
  public static final String booleanValue_NO_VAL = "No";
  
  /**
   * Labels for three text-match modes; the constants that follow are their positions in this
   * array.
   */
  public static final String matchingValues[] = { "Starts with", "Contains", "Ends with" };
  public static final int matchingValue_STARTS_WITH = 0;
  public static final int matchingValue_CONTAINS = 1;
  public static final int matchingValue_ENDS_WITH = 2;
  
  private Object parent;
  /**
   * Owner window for every error dialog shown by the listeners and by loadDropdowns.
   */
  private JFrame parentFrame;
  
  /**
   * Created with an empty list; getWarehouses supplies the names after construction.
   */
  private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector());
  private TextField rotationNumber = new TextField(14);
  
  private TextField productCode = new TextField(7);
  private AutoCompleteComboBox description = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
  
  private JComboBox inactive = new JComboBox(booleanValues);
  private JComboBox outOfStock = new JComboBox(booleanValues);
  
  private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productColour = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productSize = new AutoCompleteComboBox(new Vector());
  /**
   * Built from POSProduct.genders; getWhereClause uses the selected index itself as the GenderID,
   * so position in that array is the stored ID and index 0 is the blank entry.
   */
  private AutoCompleteComboBox gender = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));
  
  /**
   * Element i of an ID vector pairs with element i of the matching name vector; every loader keeps
   * index 0 as ID 0 with an empty name so that it lines up with the blank first entry of the
   * combo.
   */
  private Vector<Integer> warehouseIDs = new Vector<Integer>();
  private Vector<String> warehouseNames = new Vector<String>();
  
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
  
  private Vector<Integer> productColourIDs = new Vector<Integer>();
  private Vector<String> productColourNames = new Vector<String>();
  
  private Vector<Integer> productSizeIDs = new Vector<Integer>();
  private Vector<String> productSizeNames = new Vector<String>();
  
  // Last handled brand selection, so the brand listeners only react to real changes
  private int currentBrandIndex = 0;
  
  /**
   * Builds the layout only; the lookup lists stay empty until init or loadDropdowns is called.
   */
  POSStockSearch(Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;
    setupPanel();
  }

  /**
   * Lays out the header filters as label rows above field rows, stacks them in a vertical box, and
   * puts the brand-related filters in a tab underneath.
   */
  private void setupPanel() {
    warehouseName.setEditable(true);
    warehouseName.setBackground(Color.white);
    warehouseName.setStrict(true);
    
    description.setEditable(true);
    description.setBackground(Color.white);
    description.setStrict(true);
    
    supplier.setEditable(true);
    supplier.setBackground(Color.white);
    supplier.setStrict(true);
    
    // The description list depends on the inactive choice (getProducts filters on it), so any
    // action on this combo reloads it; a load failure is shown in a dialog instead of being passed
    // on.
    inactive.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          try {
            getProducts();
          } catch(Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
              JOptionPane.ERROR_MESSAGE
            );
          }
        }
      }
    );

    // Only the SELECTED event is handled, because switching items also sends a DESELECTED event
    // for the old item.
    inactive.addItemListener(
      new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
          if(ie.getStateChange() == ItemEvent.SELECTED) {
            try {
              getProducts();
            } catch(Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                            JOptionPane.ERROR_MESSAGE
              );
            }
          }
        }
      }
    );
    
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    row0Panel.add(new JLabel("Warehouse:"));
    // A run of spaces used as a spacer so that the rotation label sits further right than the
    // warehouse label, over the rotation field.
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
    // Shorter spacer between the product code and description labels.
    row2Panel.add(new JLabel("     "));
    row2Panel.add(new JLabel("Description:"));
    row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    
    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    row3Panel.add(productCode);
    row3Panel.add(description);

    JPanel row4Panel = new JPanel();
    row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    row4Panel.add(new JLabel("Supplier:"));
    row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
    
    JPanel row5Panel = new JPanel();
    row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    row5Panel.add(supplier);
    row5Panel.add(new JLabel("  Inactive: "));
    row5Panel.add(inactive);
    row5Panel.add(new JLabel("  Out of stock: "));
    row5Panel.add(outOfStock);
    
    // Six rows stacked top to bottom with 2-pixel struts between them; the label rows have a
    // 5-pixel side border while the field rows use a 5-pixel flow gap.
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
    
    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.add(titleBox1);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());
    detailsPanel.add(titlePanel, BorderLayout.NORTH);
    
    // Single tab holding the brand, owner, category, colour, size and gender filters built by
    // setupDetailsPanel.
    JTabbedPane productPane = new JTabbedPane();
    productPane.add("Product Details", setupDetailsPanel());

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(detailsPanel, BorderLayout.NORTH);
    
    // A 10-pixel vertical gap separates the header filters from the tabbed pane.
    setLayout(new BorderLayout(0, 10));
    add(topPanel, BorderLayout.NORTH);
    add(productPane, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }
  
  /**
   * Sets up the six detail combos, wires the brand combo so it updates owner and category, and
   * returns a panel with a grid of labels on the left and a matching grid of fields on the right.
   */
  private JPanel setupDetailsPanel() {
    brand.setEditable(true);
    brand.setBackground(Color.white);
    brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
    brand.setStrict(true);
    
    // Both this listener and the item listener below can fire for a single brand pick; each
    // updates currentBrandIndex before doing any work, so whichever runs second sees no change and
    // does nothing.
    brand.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if(brand.getSelectedIndex() != currentBrandIndex) {
            currentBrandIndex = brand.getSelectedIndex();
            // The category text is saved first because getProductCategories replaces the category
            // list, and it is selected again afterwards if it was not blank.
            String currProductCategory = (String)productCategory.getSelectedItem();
            
            try {
              // Both calls read the current brand selection: the owner is looked up from tblBrand
              // and the categories are narrowed to those used by the brand's products; if either
              // fails, a dialog is shown and the category restore below still runs.
              setBrandOwner();
              getProductCategories();
            } catch(Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                            JOptionPane.ERROR_MESSAGE
              );
            }
            
            if(currProductCategory != null &&
               !currProductCategory.equals("")
              ) {
              productCategory.setSelectedItem(currProductCategory);
            }
          }
        }
      }
    );

    brand.addItemListener(
      new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
          // Same work as the action listener, limited to a real selection that differs from the
          // last one handled.
          if(ie.getStateChange() == ItemEvent.SELECTED &&
             brand.getSelectedIndex() != currentBrandIndex
            ) {
            currentBrandIndex = brand.getSelectedIndex();
            String currProductCategory = (String)productCategory.getSelectedItem();
            
            try {
              setBrandOwner();
              getProductCategories();
            } catch(Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                            JOptionPane.ERROR_MESSAGE
              );
            }
            
            if(currProductCategory != null &&
               !currProductCategory.equals("")
              ) {
              productCategory.setSelectedItem(currProductCategory);
            }
          }
        }
      }
    );
    
    brandOwner.setEditable(true);
    brandOwner.setBackground(Color.white);
    brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
    brandOwner.setStrict(true);
    
    productCategory.setEditable(true);
    productCategory.setBackground(Color.white);
    productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
    productCategory.setStrict(true);
    
    productColour.setEditable(true);
    productColour.setBackground(Color.white);
    productColour.setFont(productColour.getFont().deriveFont(Font.PLAIN));
    productColour.setStrict(true);
    
    productSize.setEditable(true);
    productSize.setBackground(Color.white);
    productSize.setFont(productSize.getFont().deriveFont(Font.PLAIN));
    productSize.setStrict(true);
    
    // Unlike the other combos, gender is not made editable; its list is fixed at construction and
    // never reloaded.
    gender.setBackground(Color.white);
    gender.setFont(gender.getFont().deriveFont(Font.PLAIN));
    gender.setStrict(true);
    // Keeps the computed width but fixes the height at 20 pixels, the same height the loaders give
    // the other combos.
    gender.setPreferredSize(new Dimension((int)gender.getPreferredSize().getWidth(),
                                          20
                                          )
    );
    
    JPanel brandPanel = new JPanel();
    brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    brandPanel.add(brand);
    
    JPanel brandOwnerPanel = new JPanel();
    brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    brandOwnerPanel.add(brandOwner);
    
    JPanel productCategoryPanel = new JPanel();
    productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    productCategoryPanel.add(productCategory);
    
    JPanel productColourPanel = new JPanel();
    productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    productColourPanel.add(productColour);
    
    JPanel productSizePanel = new JPanel();
    productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    productSizePanel.add(productSize);
    
    JPanel genderPanel = new JPanel();
    genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    genderPanel.add(gender);
    
    JPanel labelsPanel = new JPanel();
    // Six rows with the column count worked out by the layout; labels are added in the same order
    // as the field panels below, so a change to one grid must be mirrored in the other for each
    // label to stay beside its field.
    labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
    labelsPanel.add(new JLabel("Brand: "));
    labelsPanel.add(new JLabel("Owner: "));
    labelsPanel.add(new JLabel("Category: "));
    labelsPanel.add(new JLabel("Colour: "));
    labelsPanel.add(new JLabel("Size: "));
    labelsPanel.add(new JLabel("Gender: "));
    
    JPanel fieldsPanel = new JPanel();
    // The field grid uses a 3-pixel row gap against the label grid's 7, since the two grids are
    // laid out separately and only line up through these gaps.
    fieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
    fieldsPanel.add(brandPanel);
    fieldsPanel.add(brandOwnerPanel);
    fieldsPanel.add(productCategoryPanel);
    fieldsPanel.add(productColourPanel);
    fieldsPanel.add(productSizePanel);
    fieldsPanel.add(genderPanel);
    
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
    detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    
    return detailsPanel;
  }
  
  /**
   * Finds the name at the same position as the given ID; returns null when the ID is not in the
   * list.
   */
  private String getWarehouseName(int warehouseID) {
    String warehouseName = null;
    
    int i = warehouseIDs.indexOf(new Integer(warehouseID));
    if(i >= 0) {
      warehouseName = warehouseNames.elementAt(i);
    }
    
    return warehouseName;
  }

  /**
   * Maps a shown name back to its ID through the parallel vectors; an unknown name gives 0, the
   * same as the blank entry, and when names repeat the first match wins. For example, names ["",
   * "Main", "Store"] with IDs [0, 4, 9] give 9 for "Store".
   */
  private int getWarehouseID(String warehouseName) {
    Integer warehouseID = new Integer(0);
    
    int i = warehouseNames.indexOf(warehouseName);
    if(i >= 0) {
      warehouseID = warehouseIDs.elementAt(i);
    }
    
    return warehouseID.intValue();
  }
  
  /**
   * Reloads the warehouse list from tblWarehouse, sorted by name, keeping the current selection
   * where it still exists.
   */
  private void getWarehouses() throws Exception {
    warehouseIDs.removeAllElements();
    warehouseNames.removeAllElements();

    // Blank entry at index 0, matching the "no filter" position that clear selects and
    // getWhereClause skips.
    warehouseIDs.addElement(new Integer(0));
    warehouseNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblWarehouse" +
                   " order by Name";

    try {
      // Runs on the shared statement in Params; if a SQLException is thrown part way, the vectors
      // keep only the rows read so far while the combo keeps its old list, since setDataList is
      // not reached.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int warehouseID_ = resultSet.getInt(1);
        String warehouseName_ = resultSet.getString(2);
        // Names are trimmed so they match the combo text in later lookups; a null name is stored
        // as null.
        if(warehouseName_ != null) {
          warehouseName_ = warehouseName_.trim();
        }

        warehouseIDs.addElement(new Integer(warehouseID_));
        warehouseNames.addElement(warehouseName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      // The SQL error is rethrown as a plain Exception whose message carries the SQLState and
      // vendor error code, and callers show that message in a dialog.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    // The selection is read before the list is replaced and set again afterwards, so a reload
    // keeps what the user had chosen.
    String currValue = (String)warehouseName.getSelectedItem();
    
    warehouseName.setDataList(warehouseNames);
    if(currValue != null) {
      warehouseName.setSelectedItem(currValue);
    }
    warehouseName.setPreferredSize(new Dimension(300, 20));
  }

  private String getProductDescription(int productID) {
    String productDescription = null;
    
    int i = productIDs.indexOf(new Integer(productID));
    if(i >= 0) {
      productDescription = productDescriptions.elementAt(i);
    }
    
    return productDescription;
  }

  private int getProductID(String productDescription) {
    Integer productID = new Integer(0);
    
    int i = productDescriptions.indexOf(productDescription);
    if(i >= 0) {
      productID = productIDs.elementAt(i);
    }
    
    return productID.intValue();
  }
  
  /**
   * Reloads product descriptions from tblPOSProduct, limited by the inactive choice. For example,
   * with "No" (index 2) selected the query becomes "... from tblPOSProduct where Inactive = 'F'
   * order by Description", and with the blank entry it has no where part.
   */
  private void getProducts() throws Exception {
    productIDs.removeAllElements();
    productDescriptions.removeAllElements();

    productIDs.addElement(new Integer(0));
    productDescriptions.addElement("");

    String query = " select ID," +
                   "\t Description" +
                   " from" +
                   "\t tblPOSProduct";
    
    // Stays null until a first condition is added, so that condition starts with "where" and any
    // later one would be joined with "and".
    String whereClause = null;
    
    // Inactive
    if(inactive.getSelectedIndex() > 0) {
      if(inactive.getSelectedIndex() == booleanValue_YES) {
        if(whereClause == null) {
          whereClause = " where Inactive = 'T'";
        }else {
          whereClause += " and Inactive = 'T'";
        }
      }else if(inactive.getSelectedIndex() == booleanValue_NO) {
        if(whereClause == null) {
          whereClause = " where Inactive = 'F'";
        }else {
          whereClause += " and Inactive = 'F'";
        }
      }
    }
    
    if(whereClause != null) {
      query += whereClause;
    }
    
    query += " order by Description";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int productID_ = resultSet.getInt(1);
        String productDescription_ = resultSet.getString(2);
        if(productDescription_ != null) {
          productDescription_ = productDescription_.trim();
        }

        productIDs.addElement(new Integer(productID_));
        productDescriptions.addElement(productDescription_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    // The description selection is carried across the reload, in the same way as the other
    // loaders.
    String currValue = (String)description.getSelectedItem();
    
    description.setDataList(productDescriptions);
    if(currValue != null) {
      description.setSelectedItem(currValue);
    }
    // The description combo is given a 600-pixel width, wider than the other lookups.
    description.setPreferredSize(new Dimension(600, 20));
  }

  private String getSupplierName(int supplierID) {
    String supplierName = null;
    
    int i = supplierIDs.indexOf(new Integer(supplierID));
    if(i >= 0) {
      supplierName = supplierNames.elementAt(i);
    }
    
    return supplierName;
  }

  /**
   * Same lookup as getWarehouseID: 0 for an unknown name, first match when names repeat.
   */
  private int getSupplierID(String supplierName) {
    Integer supplierID = new Integer(0);
    
    int i = supplierNames.indexOf(supplierName);
    if(i >= 0) {
      supplierID = supplierIDs.elementAt(i);
    }
    
    return supplierID.intValue();
  }
  
  /**
   * Reloads the supplier list, limited to rows whose SupplierType is 2, sorted by name.
   */
  private void getSuppliers() throws Exception {
    supplierIDs.removeAllElements();
    supplierNames.removeAllElements();

    supplierIDs.addElement(new Integer(0));
    supplierNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblSupplier" +
                   " where " +
                   " SupplierType = 2" +
                   " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int supplierID_ = resultSet.getInt(1);
        String supplierName_ = resultSet.getString(2);
        if(supplierName_ != null) {
          supplierName_ = supplierName_.trim();
        }

        supplierIDs.addElement(new Integer(supplierID_));
        supplierNames.addElement(supplierName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    String currValue = (String)supplier.getSelectedItem();
    
    supplier.setDataList(supplierNames);
    if(currValue != null) {
      supplier.setSelectedItem(currValue);
    }
    supplier.setPreferredSize(new Dimension(500, 20));
  }

  private String getBrandName(int brandID) {
    String brandName = null;
    
    int i = brandIDs.indexOf(new Integer(brandID));
    if(i >= 0) {
      brandName = brandNames.elementAt(i);
    }
    
    return brandName;
  }

  /**
   * Same lookup as getWarehouseID; used both by the category query and by the brand filter in
   * getWhereClause.
   */
  private int getBrandID(String brandName) {
    Integer brandID = new Integer(0);
    
    int i = brandNames.indexOf(brandName);
    if(i >= 0) {
      brandID = brandIDs.elementAt(i);
    }
    
    return brandID.intValue();
  }
  
  /**
   * Reloads the brand list from tblBrand in name order; the brand listeners react to any resulting
   * change of selection.
   */
  private void getBrands() throws Exception {
    brandIDs.removeAllElements();
    brandNames.removeAllElements();

    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblBrand" +
                   " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int brandID_ = resultSet.getInt(1);
        String brandName_ = resultSet.getString(2);
        if(brandName_ != null) {
          brandName_ = brandName_.trim();
        }

        brandIDs.addElement(new Integer(brandID_));
        brandNames.addElement(brandName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    String currValue = (String)brand.getSelectedItem();
    
    brand.setDataList(brandNames);
    if(currValue != null) {
      brand.setSelectedItem(currValue);
    }
    brand.setPreferredSize(new Dimension(200, 20));
  }
  
  private String getBrandOwnerName(int brandOwnerID) {
    String brandOwnerName = null;
    
    int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
    if(i >= 0) {
      brandOwnerName = brandOwnerNames.elementAt(i);
    }
    
    return brandOwnerName;
  }

  /**
   * Same lookup as getWarehouseID; the ID it returns is used in the brand owner subquery of
   * getWhereClause.
   */
  private int getBrandOwnerID(String brandOwnerName) {
    Integer brandOwnerID = new Integer(0);
    
    int i = brandOwnerNames.indexOf(brandOwnerName);
    if(i >= 0) {
      brandOwnerID = brandOwnerIDs.elementAt(i);
    }
    
    return brandOwnerID.intValue();
  }
  
  /**
   * Reloads the brand owner list; setBrandOwner depends on this list to turn an owner ID into a
   * name it can select.
   */
  private void getBrandOwners() throws Exception {
    brandOwnerIDs.removeAllElements();
    brandOwnerNames.removeAllElements();

    brandOwnerIDs.addElement(new Integer(0));
    brandOwnerNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblBrandOwner" +
                   " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int brandOwnerID_ = resultSet.getInt(1);
        String brandOwnerName_ = resultSet.getString(2);
        if(brandOwnerName_ != null) {
          brandOwnerName_ = brandOwnerName_.trim();
        }

        brandOwnerIDs.addElement(new Integer(brandOwnerID_));
        brandOwnerNames.addElement(brandOwnerName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    String currValue = (String)brandOwner.getSelectedItem();
    
    brandOwner.setDataList(brandOwnerNames);
    if(currValue != null) {
      brandOwner.setSelectedItem(currValue);
    }
    brandOwner.setPreferredSize(new Dimension(200, 20));
  }
  
  private String getProductCategoryName(int productCategoryID) {
    String productCategoryName = null;
    
    int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
    if(i >= 0) {
      productCategoryName = productCategoryNames.elementAt(i);
    }
    
    return productCategoryName;
  }

  private int getProductCategoryID(String productCategoryName) {
    Integer productCategoryID = new Integer(0);
    
    int i = productCategoryNames.indexOf(productCategoryName);
    if(i >= 0) {
      productCategoryID = productCategoryIDs.elementAt(i);
    }
    
    return productCategoryID.intValue();
  }
  
  /**
   * Reloads categories; with a brand chosen, only categories that appear on that brand's products
   * are listed. For example, a brand with ID 7 gives "... where ID in (select DISTINCT
   * ProductCategoryID from tblPOSProduct where BrandID = 7) order by Name".
   */
  private void getProductCategories() throws Exception {
    productCategoryIDs.removeAllElements();
    productCategoryNames.removeAllElements();

    productCategoryIDs.addElement(new Integer(0));
    productCategoryNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblPOSProductCategory";
    
    // Index 0 is the blank entry, so with no brand chosen every category is listed.
    if(brand.getSelectedIndex() > 0) {
      query += " where " +
               " ID in (select DISTINCT ProductCategoryID from tblPOSProduct where BrandID = " +
               getBrandID((String)brand.getSelectedItem()) +
               ")";
    }
    
    query += " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int productCategoryID_ = resultSet.getInt(1);
        String productCategoryName_ = resultSet.getString(2);
        if(productCategoryName_ != null) {
          productCategoryName_ = productCategoryName_.trim();
        }

        productCategoryIDs.addElement(new Integer(productCategoryID_));
        productCategoryNames.addElement(productCategoryName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    String currValue = (String)productCategory.getSelectedItem();
    
    productCategory.setDataList(productCategoryNames);
    if(currValue != null) {
      productCategory.setSelectedItem(currValue);
    }
    productCategory.setPreferredSize(new Dimension(200, 20));
  }
  
  private String getProductColourName(int productColourID) {
    String productColourName = null;
    
    int i = productColourIDs.indexOf(new Integer(productColourID));
    if(i >= 0) {
      productColourName = productColourNames.elementAt(i);
    }
    
    return productColourName;
  }

  private int getProductColourID(String productColourName) {
    Integer productColourID = new Integer(0);
    
    int i = productColourNames.indexOf(productColourName);
    if(i >= 0) {
      productColourID = productColourIDs.elementAt(i);
    }
    
    return productColourID.intValue();
  }
  
  /**
   * Reloads the colour list from tblPOSProductColour in name order; the combo is 120 pixels wide.
   */
  private void getProductColours() throws Exception {
    productColourIDs.removeAllElements();
    productColourNames.removeAllElements();

    productColourIDs.addElement(new Integer(0));
    productColourNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblPOSProductColour" +
                   " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int productColourID_ = resultSet.getInt(1);
        String productColourName_ = resultSet.getString(2);
        if(productColourName_ != null) {
          productColourName_ = productColourName_.trim();
        }

        productColourIDs.addElement(new Integer(productColourID_));
        productColourNames.addElement(productColourName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    String currValue = (String)productColour.getSelectedItem();
    
    productColour.setDataList(productColourNames);
    if(currValue != null) {
      productColour.setSelectedItem(currValue);
    }
    productColour.setPreferredSize(new Dimension(120, 20));
  }
  
  private String getProductSizeName(int productSizeID) {
    String productSizeName = null;
    
    int i = productSizeIDs.indexOf(new Integer(productSizeID));
    if(i >= 0) {
      productSizeName = productSizeNames.elementAt(i);
    }
    
    return productSizeName;
  }

  private int getProductSizeID(String productSizeName) {
    Integer productSizeID = new Integer(0);
    
    int i = productSizeNames.indexOf(productSizeName);
    if(i >= 0) {
      productSizeID = productSizeIDs.elementAt(i);
    }
    
    return productSizeID.intValue();
  }
  
  /**
   * Reloads the size list from tblPOSProductSize in name order, in the same way as colours.
   */
  private void getProductSizes() throws Exception {
    productSizeIDs.removeAllElements();
    productSizeNames.removeAllElements();

    productSizeIDs.addElement(new Integer(0));
    productSizeNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from" +
                   "\t tblPOSProductSize" +
                   " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int productSizeID_ = resultSet.getInt(1);
        String productSizeName_ = resultSet.getString(2);
        if(productSizeName_ != null) {
          productSizeName_ = productSizeName_.trim();
        }

        productSizeIDs.addElement(new Integer(productSizeID_));
        productSizeNames.addElement(productSizeName_);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }
    
    String currValue = (String)productSize.getSelectedItem();
    
    productSize.setDataList(productSizeNames);
    if(currValue != null) {
      productSize.setSelectedItem(currValue);
    }
    productSize.setPreferredSize(new Dimension(120, 20));
  }
  
  /**
   * Selects the owner of the chosen brand. The brand's BrandOwnerID is read from tblBrand; if no
   * row matches, or the column is SQL NULL (for which JDBC getInt returns 0), the ID stays 0 and
   * getBrandOwnerName maps it to the blank entry, which clears the owner.
   */
  private void setBrandOwner() throws Exception {
    int brandOwnerID = 0;
    
    int brandID = getBrandID((String)brand.getSelectedItem());
    String query = " select BrandOwnerID" +
                   " from" +
                   "   tblBrand" +
                   " where " +
                   " ID = " + brandID;

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next()) {
        brandOwnerID = resultSet.getInt(1);
      }
      resultSet.close();
    } catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode()
      );
    }

    // The name comes from the owner list loaded by getBrandOwners, so that loader must have run
    // for the lookup to find anything.
    brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
  }

  /**
   * Loads every lookup list in turn; the first failure stops the remaining loaders and is shown in
   * one error dialog. Brands are loaded before categories because getProductCategories reads the
   * brand selection.
   */
  public void loadDropdowns() {
    try {
      getWarehouses();
      getProducts();
      getSuppliers();
      getBrands();
      getBrandOwners();
      getProductCategories();
      getProductColours();
      getProductSizes();
    } catch(Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE
      );
    }
  }
  
  /**
   * Loading comes first so that clear, which selects index 0 in every list combo, finds the blank
   * entries the loaders insert.
   */
  public void init() {
    loadDropdowns();
    clear();
    productCode.requestFocus();
  }
  
  /**
   * Resets every filter to "no filter", except inactive and out of stock, which are set to "No";
   * with these defaults getWhereClause still returns active products that have a nonzero total
   * quantity.
   */
  public void clear() {
    warehouseName.setSelectedIndex(0);
    rotationNumber.setText("");
    
    productCode.setText("");
    description.setSelectedIndex(0);
    supplier.setSelectedIndex(0);
    
    // Setting inactive to "No" goes through the inactive listeners, so the description list is
    // reloaded to active products only.
    inactive.setSelectedIndex(booleanValue_NO);
    outOfStock.setSelectedIndex(booleanValue_NO);
    
    // Brand is reset before owner and category because the brand listeners set both of them;
    // resetting them afterwards leaves them blank.
    brand.setSelectedIndex(0);
    brandOwner.setSelectedIndex(0);
    productCategory.setSelectedIndex(0);
    productColour.setSelectedIndex(0);
    productSize.setSelectedIndex(0);
    gender.setSelectedIndex(0);
    
    productCode.requestFocus();
  }

  /**
   * Forwards the listener to each filter field instead of the panel itself (super is not called),
   * so keys typed in any field reach it.
   */
  public void addKeyListener(KeyListener l) {
    warehouseName.addKeyListener(l);
    rotationNumber.addKeyListener(l);
    
    productCode.addKeyListener(l);
    description.addKeyListener(l);
    supplier.addKeyListener(l);
    
    inactive.addKeyListener(l);
    outOfStock.addKeyListener(l);
    
    brand.addKeyListener(l);
    brandOwner.addKeyListener(l);
    productCategory.addKeyListener(l);
    productColour.addKeyListener(l);
    productSize.addKeyListener(l);
    gender.addKeyListener(l);
  }

  /**
   * Sends focus to the warehouse combo rather than the panel; init and clear focus the product
   * code field instead.
   */
  public void requestFocus() {
    warehouseName.requestFocus();
  }
  
  /**
   * Joins every active filter with "and", the first one starting with "where"; columns are
   * qualified as tblPOSStock and tblPOSProduct, so the caller's query must use both tables by
   * those names. For example, warehouse "Main" (ID 4) plus out of stock "Yes", with everything
   * else blank, gives " where tblPOSStock.WarehouseID = 4 and tblPOSStock.TotalQuantity = 0".
   */
  public String getWhereClause() throws Exception {
    String whereClause = null;
    
    // Warehouse
    if(warehouseName.getSelectedIndex() != 0) {
      // The chosen name is turned back into its ID through the parallel vectors; the blank entry
      // at index 0 is skipped by the test above.
      if(whereClause == null) {
        whereClause = " where tblPOSStock.WarehouseID = " +
                      getWarehouseID((String)warehouseName.getSelectedItem());
      }else {
        whereClause += " and tblPOSStock.WarehouseID = " +
                       getWarehouseID((String)warehouseName.getSelectedItem());
      }
    }
    
    // Rotation number
    if(!rotationNumber.getText().equals("")) {
      // Matches stock that has at least one item with exactly this rotation number; the text goes
      // through StringManager.SQLStringFormat and is put between single quotes.
      if(whereClause == null) {
        whereClause = " where tblPOSStock.ID in " +
                      "(select POSStockID from tblPOSStockItem where RotationNumber = '" +
                      StringManager.SQLStringFormat(rotationNumber.getText()) + "'" +
                      ")";
      }else {
        whereClause += " and tblPOSStock.ID in " +
                       "(select POSStockID from tblPOSStockItem where RotationNumber = '" +
                       StringManager.SQLStringFormat(rotationNumber.getText()) + "'" +
                       ")";
      }
    }
    
    // Product code
    if(!productCode.getText().equals("")) {
      // Exact equality on the product code, with the same formatting and quoting as the rotation
      // number.
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.ProductCode = '" +
                      StringManager.SQLStringFormat(productCode.getText()) + "'";
      }else {
        whereClause += " and tblPOSProduct.ProductCode = '" +
                       StringManager.SQLStringFormat(productCode.getText()) + "'";
      }
    }
    
    // Description
    if(description.getSelectedIndex() != 0) {
      if(whereClause == null) {
        // The description is turned into a product ID; if two products share a description, the
        // first one in name order is used.
        whereClause = " where tblPOSStock.ProductID = " +
                      getProductID((String)description.getSelectedItem());
      }else {
        whereClause += " and tblPOSStock.ProductID = " +
                       getProductID((String)description.getSelectedItem());
      }
    }
    
    // Supplier
    if(supplier.getSelectedIndex() != 0) {
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.SupplierID = " +
                      getSupplierID((String)supplier.getSelectedItem());
      }else {
        whereClause += " and tblPOSProduct.SupplierID = " +
                       getSupplierID((String)supplier.getSelectedItem());
      }
    }
    
    // Inactive
    if(inactive.getSelectedIndex() > 0) {
      // Same T/F mapping as getProducts, but qualified with tblPOSProduct for the caller's joined
      // query.
      if(inactive.getSelectedIndex() == booleanValue_YES) {
        if(whereClause == null) {
          whereClause = " where tblPOSProduct.Inactive = 'T'";
        }else {
          whereClause += " and tblPOSProduct.Inactive = 'T'";
        }
      }else if(inactive.getSelectedIndex() == booleanValue_NO) {
        if(whereClause == null) {
          whereClause = " where tblPOSProduct.Inactive = 'F'";
        }else {
          whereClause += " and tblPOSProduct.Inactive = 'F'";
        }
      }
    }
    
    // Out of stock
    if(outOfStock.getSelectedIndex() > 0) {
      // "Yes" means a total quantity of exactly 0 and "No" means anything other than 0, negative
      // values included.
      if(outOfStock.getSelectedIndex() == booleanValue_YES) {
        if(whereClause == null) {
          whereClause = " where tblPOSStock.TotalQuantity = 0";
        }else {
          whereClause += " and tblPOSStock.TotalQuantity = 0";
        }
      }else if(outOfStock.getSelectedIndex() == booleanValue_NO) {
        if(whereClause == null) {
          whereClause = " where tblPOSStock.TotalQuantity <> 0";
        }else {
          whereClause += " and tblPOSStock.TotalQuantity <> 0";
        }
      }
    }
    
    // Brand
    if(brand.getSelectedIndex() != 0) {
      // The brand ID is matched directly on the product.
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.BrandID = " +
                      getBrandID((String)brand.getSelectedItem());
      }else {
        whereClause += " and tblPOSProduct.BrandID = " +
                       getBrandID((String)brand.getSelectedItem());
      }
    }
    
    // Brand owner
    if(brandOwner.getSelectedIndex() != 0) {
      if(whereClause == null) {
        // Matches products whose brand belongs to the chosen owner through a subquery on tblBrand;
        // together with a brand filter, both conditions must hold.
        whereClause = " where " +
                      "tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " +
                      getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
      }else {
        whereClause += " and " +
                       "tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " +
                       getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
      }
    }
    
    // Product category
    if(productCategory.getSelectedIndex() != 0) {
      // Category, colour and size all translate the chosen name to an ID and compare it with the
      // matching column on tblPOSProduct.
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.ProductCategoryID = " +
                      getProductCategoryID((String)productCategory.getSelectedItem());
      }else {
        whereClause += " and tblPOSProduct.ProductCategoryID = " +
                       getProductCategoryID((String)productCategory.getSelectedItem());
      }
    }
    
    // Product colour
    if(productColour.getSelectedIndex() != 0) {
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.ProductColourID = " +
                      getProductColourID((String)productColour.getSelectedItem());
      }else {
        whereClause += " and tblPOSProduct.ProductColourID = " +
                       getProductColourID((String)productColour.getSelectedItem());
      }
    }
    
    // Product size
    if(productSize.getSelectedIndex() != 0) {
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.ProductSizeID = " +
                      getProductSizeID((String)productSize.getSelectedItem());
      }else {
        whereClause += " and tblPOSProduct.ProductSizeID = " +
                       getProductSizeID((String)productSize.getSelectedItem());
      }
    }
    
    // Gender
    if(gender.getSelectedIndex() > 0) {
      // The selected index is used as the ID itself, so index 2 gives " GenderID = 2"; this relies
      // on the order of POSProduct.genders.
      if(whereClause == null) {
        whereClause = " where tblPOSProduct.GenderID = " +
                      gender.getSelectedIndex();
      }else {
        whereClause += " and tblPOSProduct.GenderID = " +
                       gender.getSelectedIndex();
      }
    }
    
    // Null when no filter is set (for example, after inactive and out of stock are set to blank),
    // so callers must check for null before appending it; otherwise the string starts with a space
    // and can be appended directly.
    return whereClause;
  }
}
