/*
 * Builds a Swing search form for stock records and turns whatever the user has filled in into an
 * SQL where clause. The lookup combo boxes are filled from database tables by loader methods. Each
 * loader keeps a pair of index-aligned vectors that map the displayed names back to row IDs, with
 * a blank entry at index 0 that means no filter. Callers run init, which loads every list, resets
 * the fields and applies the default warehouse, before reading the form. getWhereClause then walks
 * the fields in a fixed order and joins one condition per field that is set. Choosing a brand
 * reloads the owner, category and variety lists so they narrow to that brand.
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

/**
 * Keeps each lookup pair in step: for every table, position i of the ID vector and of the name
 * vector describe the same row, and the matching combo box shows the name vector in that same
 * order.
 */
class StockSearch extends JPanel {
	/**
	 * Choices for the two yes/no filters. The blank at index 0 turns the filter off, and
	 * getWhereClause reads positions 1 and 2 as yes and no, the same numbers held in
	 * booleanValue_YES and booleanValue_NO.
	 */
	public final static String[] booleanValues = {"", "Yes", "No"}; 	
	public final static int booleanValue_YES = 1;	
	public final static int booleanValue_NO = 2;		
	public final static String booleanValue_YES_VAL = "Yes"; 	
	public final static String booleanValue_NO_VAL = "No"; 	
	/**
	 * Labels for a text-matching mode, indexed 0 to 2 by the three matchingValue constants that
	 * follow.
	 */
	public final static String[] matchingValues = {"Starts with", "Contains", "Ends with"}; 	
	public final static int matchingValue_STARTS_WITH = 0; 	
	public final static int matchingValue_CONTAINS = 1; 	
	public final static int matchingValue_ENDS_WITH = 2; 	
	private Object parent;
	/**
	 * Owner window for every error dialog raised by the loaders, the brand listeners and clear.
	 */
	private JFrame parentFrame;
	/**
	 * Combo boxes start on empty lists and only get items from the loaders called by
	 * loadDropdowns, so selecting index 0 has no entry to select until that has run.
	 */
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<>()); 	
	private TextField rotationNumber = new TextField(14); 	
	private TextField productCode = new TextField(7); 	
	private AutoCompleteComboBox description = new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<>()); 	
	/**
	 * Plain JComboBox over booleanValues, so a selected index of 0, 1 or 2 maps straight to blank,
	 * Yes or No.
	 */
	private JComboBox inactive= new JComboBox(booleanValues); 	
	private JComboBox inStock = new JComboBox(booleanValues); 	
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox productLevel= new AutoCompleteComboBox(new Vector<>()); 	
	private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<>()); 	
	/**
	 * Filled from Duty.dutyTypes rather than from the database, and its selected position is sent
	 * as the duty type ID.
	 */
	private AutoCompleteComboBox dutyType= new AutoCompleteComboBox(new Vector<>()); 	
	private TextField commodityCode= new TextField(15); 	
	private TextField bottleBarcode= new TextField(15); 	
	private TextField caseBarcode= new TextField(15); 	
	private TextField sageProductCodeBottle= new TextField(15); 	
	private TextField sageProductCodeCase= new TextField(15); 	
	/**
	 * Parallel vectors: warehouseIDs.get(i) is the ID of warehouseNames.get(i). getWarehouses
	 * rebuilds both with ID 0 and a blank name at index 0. Every ID and name pair below follows
	 * the same rule with its own loader.
	 */
	private Vector<Integer> warehouseIDs;
	private Vector<String> warehouseNames;
	private Vector<Integer> productIDs;
	private Vector<String> productDescriptions;
	private Vector<Integer> supplierIDs; 	
	private Vector<String> supplierNames; 	
	private Vector<Integer> brandIDs; 	
	private Vector<String> brandNames; 	
	private Vector<Integer> brandOwnerIDs; 	
	private Vector<String> brandOwnerNames; 	
	private Vector<Integer> productCategoryIDs; 	
	private Vector<String> productCategoryNames; 	
	/**
	 * Varieties and variants carry no IDs, because the text itself is the value compared in the
	 * filter.
	 */
	private Vector<String> varieties; 	
	private Vector<String> variants; 	
	private Vector<Integer> productLevelIDs; 	
	private Vector<String> productLevelNames; 	
	private Vector<Integer> palletTypeIDs; 	
	private Vector<String> palletTypeNames; 	
	/**
	 * Brand index that the brand listeners last acted on. Comparing against it stops the reload
	 * from running twice when one selection change reaches both the action listener and the item
	 * listener.
	 */
	private int currentBrandIndex = 0; 	

	/**
	 * Creates the vectors empty and lays out the form but reads nothing from the database, so the
	 * lists stay empty until loadDropdowns or init runs.
	 */
	StockSearch(Object parent, JFrame parentFrame) {
		warehouseIDs = new Vector<>();
		warehouseNames = new Vector<>();
		productIDs = new Vector<>();
		productDescriptions = new Vector<>();
		supplierIDs = new Vector<>();
		supplierNames = new Vector<>();
		brandIDs = new Vector<>();
		brandNames = new Vector<>();
		brandOwnerIDs = new Vector<>();
		brandOwnerNames = new Vector<>();
		productCategoryIDs = new Vector<>();
		productCategoryNames = new Vector<>();
		varieties = new Vector<>();
		variants = new Vector<>();
		productLevelIDs = new Vector<>();
		productLevelNames = new Vector<>();
		palletTypeIDs = new Vector<>();
		palletTypeNames = new Vector<>();
		this.parent = parent;
		this.parentFrame = parentFrame;
		setupPanel();
	}

	/**
	 * Lays out a header block of six stacked rows, caption rows alternating with field rows, above
	 * a tabbed pane whose single tab holds the product detail fields.
	 */
	private void setupPanel() {
		// Warehouse, description and supplier are editable with strict matching turned on; the
		// product detail combos are configured separately in setupDetailsPanel.
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		description.setEditable(true);
		description.setBackground(Color.white);
		description.setStrict(true);
		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		supplier.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Warehouse:"));
		// Captions and fields sit in separate FlowLayout rows rather than in a grid, so this label
		// of spaces spreads the two captions apart within their own row.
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
		row3Panel.add(productCode);
		row3Panel.add(description);
		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Supplier:"));
		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(supplier);
		row5Panel.add(new JLabel("     Inactive: "));
		row5Panel.add(inactive);
		row5Panel.add(new JLabel("  In stock: "));
		row5Panel.add(inStock);
		// The vertical box stacks the six rows with a 2-pixel strut between each pair.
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
		// Wrapping the box in a left-aligned FlowLayout keeps it at its preferred width instead of
		// letting it stretch across the panel.
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		JTabbedPane productPane = new JTabbedPane();
		productPane.add("Product Details", setupDetailsPanel());
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		// The 10-pixel vertical gap separates the header block in NORTH from the tabbed pane,
		// which takes the remaining space in CENTER.
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(productPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the two-column detail tab and wires the brand combo so that a new brand refreshes the
	 * lists that depend on it.
	 */
	private JPanel setupDetailsPanel() {
		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// On a real brand change this saves the current category and variety, reloads owner,
		// categories and varieties for the new brand, then sets the saved values again by name. A
		// failure shows a dialog, and the restore still runs. For example, with category Red
		// selected and a switch to another brand, getProductCategories narrows the list to that
		// brand and Red is then set again.
		brand.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (brand.getSelectedIndex() != currentBrandIndex) {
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
						if (currProductCategory != null && !currProductCategory.equals(""))
							productCategory.setSelectedItem(currProductCategory);
						if (currVariety != null && !currVariety.equals(""))
							variety.setSelectedItem(currVariety);
					}
				}
		});
		// Runs the same refresh as the action listener, but reacts only to SELECTED events. The
		// shared currentBrandIndex check means whichever listener sees the change first does the
		// work, and the other returns without reloading.
		brand.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (ie.getStateChange() == ItemEvent.SELECTED) {
						if (brand.getSelectedIndex() != currentBrandIndex) {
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
							if (currProductCategory != null && !currProductCategory.equals(""))
								productCategory.setSelectedItem(currProductCategory);
							if (currVariety != null && !currVariety.equals(""))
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
		// Variety and variant are non-strict, so free text can be typed into them; getWhereClause
		// therefore tests their selected item rather than their index.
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
		// The duty list keeps the array order of Duty.dutyTypes. getWhereClause relies on that
		// order because it sends the selected position as the DutyTypeID.
		dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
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
		// Seven-row grids on both sides keep each caption level with its field. The labels use a
		// 7-pixel vertical gap against 3 pixels for the field rows.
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
		// The 40-pixel right border separates the first column of details from the second.
		detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));
		JPanel labelsPanel2 = new JPanel();
		labelsPanel2.setLayout(new GridLayout(7, 0, 0, 7));
		labelsPanel2.add(new JLabel("Duty type: "));
		labelsPanel2.add(new JLabel("Commodity code: "));
		labelsPanel2.add(new JLabel("Bottle barcode: "));
		labelsPanel2.add(new JLabel("Case barcode: "));
		labelsPanel2.add(new JLabel("Sage product code (bottle): "));
		labelsPanel2.add(new JLabel("Sage product code (case): "));
		// A blank filler takes the seventh grid row, so the second column has the same row count
		// as the first and its rows line up with it.
		labelsPanel2.add(new JLabel(""));
		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(7, 0, 0, 3));
		fieldsPanel2.add(dutyTypePanel);
		fieldsPanel2.add(commodityCodePanel);
		fieldsPanel2.add(bottleBarcodePanel);
		fieldsPanel2.add(caseBarcodePanel);
		fieldsPanel2.add(sageProductCodeBottlePanel);
		fieldsPanel2.add(sageProductCodeCasePanel);
		fieldsPanel2.add(new JLabel(""));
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
	 * Returns the name stored at the same position as warehouseID, or null when that ID was not
	 * loaded; ID 0 gives the blank placeholder.
	 */
	private String getWarehouseName(int warehouseID) {
		String warehouseName = null;
		int i = warehouseIDs.indexOf(new Integer(warehouseID));
		if (i >= 0) {
			warehouseName = warehouseNames.elementAt(i);
		}
		return warehouseName;
	}

	/**
	 * Reverse lookup by name. indexOf uses equals, so the first matching entry wins when two
	 * warehouses share a name, and an unknown name gives 0, the same as the blank.
	 */
	private int getWarehouseID(String warehouseName) {
		Integer warehouseID = new Integer(0);
		int i = warehouseNames.indexOf(warehouseName);
		if (i >= 0) {
			warehouseID = warehouseIDs.elementAt(i);
		}
		return warehouseID.intValue();
	}

	/**
	 * Reloads warehouses from tblWarehouse, placeholder first and then sorted by name, and swaps
	 * the new list into the combo. The current selection is read before setDataList and set again
	 * afterwards, so a reload tries to keep the user's choice.
	 */
	private void getWarehouses() throws Exception {
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
		String query = null, warehouseName;
		int warehouseID;
		query = " select ID,	 Name from	 tblWarehouse order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				warehouseID = resultSet.getInt(1);
				warehouseName = resultSet.getString(2);
				// Names are trimmed so that padded database values match the text shown and looked
				// up; a null name is stored as null.
				if (warehouseName != null)
					warehouseName = warehouseName.trim();
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)this.warehouseName.getSelectedItem();
		this.warehouseName.setDataList(warehouseNames);
		if (currValue != null)
			this.warehouseName.setSelectedItem(currValue);
		this.warehouseName.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Same lookup pattern as for warehouses, mapping a product ID to its description.
	 */
	private String getProductDescription(int productID) {
		String productDescription = null;
		int i = productIDs.indexOf(new Integer(productID));
		if (i >= 0) {
			productDescription = productDescriptions.elementAt(i);
		}
		return productDescription;
	}

	/**
	 * An unknown or blank description maps to product ID 0.
	 */
	private int getProductID(String productDescription) {
		Integer productID = new Integer(0);
		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0) {
			productID = productIDs.elementAt(i);
		}
		return productID.intValue();
	}

	/**
	 * Loads every product description from tblProduct. The description combo gets a 700-pixel
	 * preferred width, the widest on the form.
	 */
	private void getProducts() throws Exception {
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");
		String query = null, productDescription;
		int productID;
		query = " select ID,	 Description from	 tblProduct order by Description";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				productID = resultSet.getInt(1);
				productDescription = resultSet.getString(2);
				if (productDescription != null)
					productDescription = productDescription.trim();
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)description.getSelectedItem();
		description.setDataList(productDescriptions);
		if (currValue != null)
			description.setSelectedItem(currValue);
		description.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Supplier ID to name, with null for an ID outside the loaded list.
	 */
	private String getSupplierName(int supplierID) {
		String supplierName = null;
		int i = supplierIDs.indexOf(new Integer(supplierID));
		if (i >= 0) {
			supplierName = supplierNames.elementAt(i);
		}
		return supplierName;
	}

	/**
	 * Supplier name to ID, with 0 for a name that is not found.
	 */
	private int getSupplierID(String supplierName) {
		Integer supplierID = new Integer(0);
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0) {
			supplierID = supplierIDs.elementAt(i);
		}
		return supplierID.intValue();
	}

	/**
	 * Loads only suppliers whose SupplierType is 1, so a supplier of any other type cannot be
	 * picked from this list.
	 */
	private void getSuppliers() throws Exception {
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		String query = null, supplierName;
		int supplierID;
		query = " select ID,	 Name from	 tblSupplier where  SupplierType = 1 order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				supplierID = resultSet.getInt(1);
				supplierName = resultSet.getString(2);
				if (supplierName != null)
					supplierName = supplierName.trim();
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)supplier.getSelectedItem();
		supplier.setDataList(supplierNames);
		if (currValue != null)
			supplier.setSelectedItem(currValue);
		supplier.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * Brand ID to name, with null when the ID is not loaded.
	 */
	private String getBrandName(int brandID) {
		String brandName = null;
		int i = brandIDs.indexOf(new Integer(brandID));
		if (i >= 0) {
			brandName = brandNames.elementAt(i);
		}
		return brandName;
	}

	/**
	 * Used both when building filters and by the brand refresh queries to turn the shown brand
	 * name into its ID.
	 */
	private int getBrandID(String brandName) {
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if (i >= 0) {
			brandID = brandIDs.elementAt(i);
		}
		return brandID.intValue();
	}

	/**
	 * Brands load before brand owners, categories and varieties in loadDropdowns, because the
	 * category and variety queries read the brand selection.
	 */
	private void getBrands() throws Exception {
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		String query = null, brandName;
		int brandID;
		query = " select ID,	 Name from	 tblBrand order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				brandID = resultSet.getInt(1);
				brandName = resultSet.getString(2);
				if (brandName != null)
					brandName = brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)brand.getSelectedItem();
		brand.setDataList(brandNames);
		if (currValue != null)
			brand.setSelectedItem(currValue);
		brand.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * getBrandOwnerName(0) returns the blank placeholder, which setBrandOwner relies on to empty
	 * the owner field.
	 */
	private String getBrandOwnerName(int brandOwnerID) {
		String brandOwnerName = null;
		int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
		if (i >= 0) {
			brandOwnerName = brandOwnerNames.elementAt(i);
		}
		return brandOwnerName;
	}

	/**
	 * Owner name to ID, with 0 for the blank entry or an unknown name.
	 */
	private int getBrandOwnerID(String brandOwnerName) {
		Integer brandOwnerID = new Integer(0);
		int i = brandOwnerNames.indexOf(brandOwnerName);
		if (i >= 0) {
			brandOwnerID = brandOwnerIDs.elementAt(i);
		}
		return brandOwnerID.intValue();
	}

	/**
	 * Loads all brand owners without narrowing; on a brand change only the selected owner changes,
	 * not this list.
	 */
	private void getBrandOwners() throws Exception {
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();
		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");
		String query = null, brandOwnerName;
		int brandOwnerID;
		query = " select ID,	 Name from	 tblBrandOwner order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
				brandOwnerName = resultSet.getString(2);
				if (brandOwnerName != null)
					brandOwnerName = brandOwnerName.trim();
				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)brandOwner.getSelectedItem();
		brandOwner.setDataList(brandOwnerNames);
		if (currValue != null)
			brandOwner.setSelectedItem(currValue);
		brandOwner.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Category ID to name, looked up in the list as it was last loaded, which may be narrowed by
	 * brand.
	 */
	private String getProductCategoryName(int productCategoryID) {
		String productCategoryName = null;
		int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
		if (i >= 0) {
			productCategoryName = productCategoryNames.elementAt(i);
		}
		return productCategoryName;
	}

	/**
	 * A category missing from the current, possibly brand-narrowed, list gives 0.
	 */
	private int getProductCategoryID(String productCategoryName) {
		Integer productCategoryID = new Integer(0);
		int i = productCategoryNames.indexOf(productCategoryName);
		if (i >= 0) {
			productCategoryID = productCategoryIDs.elementAt(i);
		}
		return productCategoryID.intValue();
	}

	/**
	 * Builds its query in three pieces. When any brand other than the blank is chosen, only
	 * categories used by that brand's products are listed. With brand ID 12 the query ends in
	 * where ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = 12) order by
	 * Name; with no brand it lists every category.
	 */
	private void getProductCategories() throws Exception {
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");
		String query = null, productCategoryName;
		int productCategoryID;
		query = " select ID,	 Name from	 tblProductCategory";
		if (brand.getSelectedIndex() > 0)
			query += " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
		query += " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				productCategoryID = resultSet.getInt(1);
				productCategoryName = resultSet.getString(2);
				if (productCategoryName != null)
					productCategoryName = productCategoryName.trim();
				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)productCategory.getSelectedItem();
		productCategory.setDataList(productCategoryNames);
		if (currValue != null)
			productCategory.setSelectedItem(currValue);
		productCategory.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Lists the distinct non-null varieties found in tblProduct, narrowed to the chosen brand the
	 * same way as categories. There is no ID vector, and the query runs on Params.db_statement2
	 * instead of db_statement.
	 */
	private void getVarieties() throws Exception {
		varieties.removeAllElements();
		varieties.addElement("");
		String query = null, variety;
		query = " select DISTINCT Variety from	 tblProduct where  Variety is not null";
		if (brand.getSelectedIndex() > 0)
			query += " and    BrandID = " + getBrandID((String)brand.getSelectedItem());
		query += " order by Variety";
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				variety = resultSet.getString(1);
				if (variety != null)
					variety = variety.trim();
				varieties.addElement(variety);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)this.variety.getSelectedItem();
		this.variety.setDataList(varieties);
		if (currValue != null)
			this.variety.setSelectedItem(currValue);
		this.variety.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Variants are not narrowed by brand and are reloaded only by loadDropdowns, not on a brand
	 * change. Like varieties, the query runs on db_statement2.
	 */
	private void getVariants() throws Exception {
		variants.removeAllElements();
		variants.addElement("");
		String query = null, variant;
		query = " select DISTINCT Variant from	 tblProduct where  Variant is not null order by Variant";
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				variant = resultSet.getString(1);
				if (variant != null)
					variant = variant.trim();
				variants.addElement(variant);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)this.variant.getSelectedItem();
		this.variant.setDataList(variants);
		if (currValue != null)
			this.variant.setSelectedItem(currValue);
		this.variant.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Level ID to name, with null for an ID that was not loaded.
	 */
	private String getProductLevelName(int productLevelID) {
		String productLevelName = null;
		int i = productLevelIDs.indexOf(new Integer(productLevelID));
		if (i >= 0) {
			productLevelName = productLevelNames.elementAt(i);
		}
		return productLevelName;
	}

	/**
	 * Level name to ID, with 0 for the blank or an unknown name.
	 */
	private int getProductLevelID(String productLevelName) {
		Integer productLevelID = new Integer(0);
		int i = productLevelNames.indexOf(productLevelName);
		if (i >= 0) {
			productLevelID = productLevelIDs.elementAt(i);
		}
		return productLevelID.intValue();
	}

	/**
	 * Loads product levels from tblProductLevel, sorted by name, with the blank placeholder first.
	 */
	private void getProductLevels() throws Exception {
		productLevelIDs.removeAllElements();
		productLevelNames.removeAllElements();
		productLevelIDs.addElement(new Integer(0));
		productLevelNames.addElement("");
		String query = null, productLevelName;
		int productLevelID;
		query = " select ID,	 Name from	 tblProductLevel order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				productLevelID = resultSet.getInt(1);
				productLevelName = resultSet.getString(2);
				if (productLevelName != null)
					productLevelName = productLevelName.trim();
				productLevelIDs.addElement(new Integer(productLevelID));
				productLevelNames.addElement(productLevelName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)productLevel.getSelectedItem();
		productLevel.setDataList(productLevelNames);
		if (currValue != null)
			productLevel.setSelectedItem(currValue);
		productLevel.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Pallet type ID to name, with null for an ID that was not loaded.
	 */
	private String getPalletTypeName(int palletTypeID) {
		String palletTypeName = null;
		int i = palletTypeIDs.indexOf(new Integer(palletTypeID));
		if (i >= 0) {
			palletTypeName = palletTypeNames.elementAt(i);
		}
		return palletTypeName;
	}

	/**
	 * Pallet type name to ID, with 0 for the blank or an unknown name.
	 */
	private int getPalletTypeID(String palletTypeName) {
		Integer palletTypeID = new Integer(0);
		int i = palletTypeNames.indexOf(palletTypeName);
		if (i >= 0) {
			palletTypeID = palletTypeIDs.elementAt(i);
		}
		return palletTypeID.intValue();
	}

	/**
	 * Loads pallet types from tblPalletType, sorted by name, with the blank placeholder first.
	 */
	private void getPalletTypes() throws Exception {
		palletTypeIDs.removeAllElements();
		palletTypeNames.removeAllElements();
		palletTypeIDs.addElement(new Integer(0));
		palletTypeNames.addElement("");
		String query = null, palletTypeName;
		int palletTypeID;
		query = " select ID,	 Name from	 tblPalletType order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				palletTypeID = resultSet.getInt(1);
				palletTypeName = resultSet.getString(2);
				if (palletTypeName != null)
					palletTypeName = palletTypeName.trim();
				palletTypeIDs.addElement(new Integer(palletTypeID));
				palletTypeNames.addElement(palletTypeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)palletType.getSelectedItem();
		palletType.setDataList(palletTypeNames);
		if (currValue != null)
			palletType.setSelectedItem(currValue);
		palletType.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Looks up the owner of the selected brand and selects that owner's name. If no row comes
	 * back, or the column is null (getInt reads null as 0), brandOwnerID stays 0, and
	 * getBrandOwnerName(0) selects the blank. An owner ID that is missing from the loaded list
	 * gives null instead.
	 */
	private void setBrandOwner() throws Exception {
		int brandOwnerID = 0;
		int brandID = getBrandID((String)brand.getSelectedItem());
		String query = " select BrandOwnerID from   tblBrand where  ID = " + brandID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

	/**
	 * Loads all lookup lists in order inside a single try block. The first failure shows one error
	 * dialog, and the lists after it in the sequence are not reloaded.
	 */
	public void loadDropdowns() {
		try {
			getWarehouses();
			getProducts();
			getSuppliers();
			getBrands();
			getBrandOwners();
			getProductCategories();
			getVarieties();
			getVariants();
			getProductLevels();
			getPalletTypes();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Order matters here: clear selects index 0 in each combo and finds the default warehouse by
	 * ID, and both need the lists that loadDropdowns fills.
	 */
	public void init() {
		loadDropdowns();
		clear();
		productCode.requestFocus();
	}

	/**
	 * Resets every field to no filter except In stock, which defaults to Yes, so a fresh search
	 * returns only stock with a non-zero TotalBottles. It then picks the default warehouse from
	 * row 1 of tblParameters; a stored 0 leaves the warehouse blank.
	 */
	public void clear() {
		warehouseName.setSelectedIndex(0);
		rotationNumber.setText("");
		productCode.setText("");
		description.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(0);
		inStock.setSelectedIndex(1);
		// Resetting brand to index 0 may reach the brand listeners, but they reload only if
		// currentBrandIndex was not already 0.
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
		String query = " select DefaultStockWarehouseID from   tblParameters where  ID = 1";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				int warehouseID = resultSet.getInt(1);
				if (warehouseID != 0) {
					// A default warehouse ID that is not among the loaded warehouses yields null
					// here.
					warehouseName.setSelectedItem(getWarehouseName(warehouseID));
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		productCode.requestFocus();
	}

	/**
	 * Overrides JPanel's method to register the listener on each input field instead of on the
	 * panel itself, so key presses reach it from whichever field has focus.
	 */
	public void addKeyListener(KeyListener l) {
		warehouseName.addKeyListener(l);
		rotationNumber.addKeyListener(l);
		productCode.addKeyListener(l);
		description.addKeyListener(l);
		supplier.addKeyListener(l);
		inactive.addKeyListener(l);
		inStock.addKeyListener(l);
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
	 * Sends focus to the warehouse combo, not to the panel; init and clear focus the product code
	 * field instead.
	 */
	public void requestFocus() {
		warehouseName.requestFocus();
	}

	/**
	 * Returns null when no filter is set, otherwise text starting with " where" and joining the
	 * conditions with " and". The conditions name both tblStock and tblProduct, so the caller's
	 * query must include both tables. For example, warehouse ID 3 with product code AB1 gives "
	 * where tblStock.WarehouseID = 3 and tblProduct.ProductCode = 'AB1'".
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;
		// Every block follows one pattern: start the clause with where while it is still null,
		// otherwise append with and. The combo filters skip index 0, the blank entry, and then map
		// the shown name back to its ID.
		if (warehouseName.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblStock.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
			else
				whereClause += " and tblStock.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
		}
		// Rotation numbers live on tblStockItem, so this keeps stock rows that have any item with
		// exactly this rotation number.
		if (!rotationNumber.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblStock.ID in (select StockID from tblStockItem where RotationNumber = '" + StringManager.SQLStringFormat(rotationNumber.getText()) + "')";
			else
				whereClause += " and tblStock.ID in (select StockID from tblStockItem where RotationNumber = '" + StringManager.SQLStringFormat(rotationNumber.getText()) + "')";
		}
		// Product code must match exactly, unlike the code and barcode fields further down, which
		// match anywhere in the stored value.
		if (!productCode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			else
				whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
		}
		if (description.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblStock.ProductID = " + getProductID((String)description.getSelectedItem());
			else
				whereClause += " and tblStock.ProductID = " + getProductID((String)description.getSelectedItem());
		}
		if (supplier.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
			else
				whereClause += " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
		}
		// Index 1 (Yes) keeps products with Inactive 'T', and index 2 (No) keeps those with 'F'.
		if (inactive.getSelectedIndex() > 0) {
			if (inactive.getSelectedIndex() == 1) {
				if (whereClause == null)
					whereClause = " where tblProduct.Inactive = 'T'";
				else
					whereClause += " and tblProduct.Inactive = 'T'";
			} else if (inactive.getSelectedIndex() == 2) {
				if (whereClause == null)
					whereClause = " where tblProduct.Inactive = 'F'";
				else
					whereClause += " and tblProduct.Inactive = 'F'";
			}
		}
		// Yes keeps rows with a non-zero bottle total, and No keeps only rows whose total is zero.
		if (inStock.getSelectedIndex() > 0) {
			if (inStock.getSelectedIndex() == 1) {
				if (whereClause == null)
					whereClause = " where tblStock.TotalBottles <> 0";
				else
					whereClause += " and tblStock.TotalBottles <> 0";
			} else if (inStock.getSelectedIndex() == 2) {
				if (whereClause == null)
					whereClause = " where tblStock.TotalBottles = 0";
				else
					whereClause += " and tblStock.TotalBottles = 0";
			}
		}
		if (brand.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
			else
				whereClause += " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
		}
		// The owner filter goes through tblBrand, keeping products whose brand belongs to that
		// owner; combined with a brand filter, both conditions must hold.
		if (brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
			else
				whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
		}
		if (productCategory.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
			else
				whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
		}
		// Tested by selected item rather than index, because text typed into these non-strict
		// combos may not be a list entry. The text passes through StringManager.SQLStringFormat
		// before it is quoted.
		if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
			else
				whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
		}
		if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
			else
				whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
		}
		if (productLevel.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
			else
				whereClause += " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
		}
		if (palletType.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
			else
				whereClause += " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
		}
		// The selected position itself is the ID: the entry at index 2 of Duty.dutyTypes yields
		// DutyTypeID = 2.
		if (dutyType.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
			else
				whereClause += " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
		}
		// Wraps the text in % wildcards, so ABC matches any commodity code that contains ABC
		// anywhere in it.
		if (!commodityCode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
			else
				whereClause += " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
		}
		if (!bottleBarcode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
			else
				whereClause += " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
		}
		if (!caseBarcode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
			else
				whereClause += " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
		}
		// Both Sage product code fields use the same contains match as the barcode fields.
		if (!sageProductCodeBottle.getText().equals("")) { 
			if (whereClause == null) 
				whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'"; 
			else 
				whereClause += " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'"; 
		} 
		if (!sageProductCodeCase.getText().equals("")) { 
			if (whereClause == null) 
				whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'"; 
			else 
				whereClause += " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'"; 
		} 
		// Returns null rather than an empty string when nothing was set, and concatenating it
		// directly into a query would insert the text null.
		return whereClause;
	}

}
