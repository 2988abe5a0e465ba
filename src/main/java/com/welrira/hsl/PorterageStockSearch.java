/*
 * Builds a Swing search form for porterage stock whose only result is an SQL where clause, with
 * one condition for each filled-in field on tblPorterageStock or tblProduct. The drop-down lists
 * are filled from the database through Params.db_statement, and through db_statement2 for
 * varieties and variants. Each list backed by IDs keeps a pair of parallel vectors, so a displayed
 * name can be turned back into its row ID when the clause is built. Callers construct the panel,
 * call init to load the lists and reset the fields, and later call getWhereClause. Choosing a
 * brand reloads the owner, the categories and the varieties to match it, and database failures
 * become Exceptions that carry the SQL state and vendor code.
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

class PorterageStockSearch extends JPanel 
{
	/**
	 * Choices for the inactive and in-stock filters. Position 0 is the blank entry, for which
	 * getWhereClause adds no condition; positions 1 and 2 are Yes and No.
	 */
	public static final String[] booleanValues = {"","Yes","No"};
	/**
	 * Positions of "Yes" and "No" in booleanValues; getWhereClause tests the same positions with
	 * the literals 1 and 2.
	 */
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO  = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL  = "No";

	/**
	 * Positions in matchingValues line up with the three constants below: 0 is Starts with, 1 is
	 * Contains and 2 is Ends with.
	 */
	public static final String[] matchingValues = {"Starts with","Contains","Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS    = 1;
	public static final int matchingValue_ENDS_WITH   = 2;

	private Object    parent    = null;
	/**
	 * Owner frame for every error dialog this panel shows.
	 */
	private JFrame    parentFrame = null;

	/**
	 * Customer list. Its entries are the composed display names built in getCustomers, so
	 * getCustomerID has to look up that same composed text.
	 */
	private AutoCompleteComboBox		customerName			= 	new AutoCompleteComboBox(new Vector());
	private TextField					productCode				= 	new TextField(7);
	private AutoCompleteComboBox		description				= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		supplier				= 	new AutoCompleteComboBox(new Vector());
	/**
	 * Inactive and inStock share booleanValues and have no backing vectors, because getWhereClause
	 * reads their selected index directly.
	 */
	private JComboBox					inactive				= 	new JComboBox(booleanValues);
	private JComboBox					inStock					= 	new JComboBox(booleanValues);
	private AutoCompleteComboBox		brand					= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		brandOwner				= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		productCategory			= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		variety					= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		variant					= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		productLevel			= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		palletType				= 	new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox		dutyType				= 	new AutoCompleteComboBox(new Vector());
	private TextField					commodityCode			=	new TextField(15);
	private TextField					bottleBarcode			=	new TextField(15);
	private TextField					caseBarcode				=	new TextField(15);
	private TextField					sageProductCodeBottle	=	new TextField(15);
	private TextField					sageProductCodeCase		=	new TextField(15);


	// Index vectors
	private Vector<Integer>	customerIDs					= 	new Vector<Integer>();
	/**
	 * Each IDs/Names pair is kept in step: element i of the name vector is the text shown in the
	 * combo box, and element i of the ID vector is that row's ID. Position 0 always holds ID 0 and
	 * the empty string, which stands for no filter. Every loader clears both vectors and rebuilds
	 * them together, so they never differ in length.
	 */
	private Vector<String>	customerNames				= 	new Vector<String>();
	private Vector<Integer>	productIDs					= 	new Vector<Integer>();
	private Vector<String>	productDescriptions			= 	new Vector<String>();
	private Vector<Integer>	supplierIDs					= 	new Vector<Integer>();
	private Vector<String>	supplierNames				= 	new Vector<String>();
	private Vector<Integer> brandIDs					= 	new Vector<Integer>();
	private Vector<String>	brandNames					= 	new Vector<String>();
	private Vector<Integer> brandOwnerIDs				= 	new Vector<Integer>();
	private Vector<String>	brandOwnerNames				= 	new Vector<String>();
	private Vector<Integer> productCategoryIDs			= 	new Vector<Integer>();
	private Vector<String>	productCategoryNames		= 	new Vector<String>();
	/**
	 * Varieties and variants are plain text with a blank first entry and no IDs, because their
	 * filters compare the text itself.
	 */
	private Vector<String>	varieties					= 	new Vector<String>();
	private Vector<String>	variants					= 	new Vector<String>();
	private Vector<Integer> productLevelIDs				= 	new Vector<Integer>();
	private Vector<String>	productLevelNames			= 	new Vector<String>();
	private Vector<Integer> palletTypeIDs				= 	new Vector<Integer>();
	private Vector<String>	palletTypeNames				= 	new Vector<String>();

	/**
	 * Index of the brand last acted on. It starts at 0, the blank entry, and lets the two brand
	 * listeners tell a real change from a repeated event for the same selection.
	 */
	private int			currentBrandIndex = 0;       

		/**
		 * Builds the whole layout at once. The lists stay empty until loadDropdowns runs, apart
		 * from dutyType and the two Yes/No boxes.
		 */
		PorterageStockSearch (Object parent, JFrame parentFrame)
		{
			super();

			this.parent      = parent;
			this.parentFrame = parentFrame;

			setupPanel();
		}

	/**
	 * Lays out the header filters as label rows over field rows, stacked in a vertical Box, and
	 * places the product attributes from setupDetailsPanel in a tab beneath them.
	 */
	private void setupPanel ()
	{
		// The three header lists are editable and strict, the same setup used for the ID-backed
		// lists in the details tab.
		customerName.setEditable(true);
		customerName.setBackground(Color.white);
		customerName.setStrict(true);

		description.setEditable(true);
		description.setBackground(Color.white);
		description.setStrict(true);

		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		supplier.setStrict(true);

		// Label rows and field rows are separate panels that alternate down the box: row0, row2
		// and row4 hold labels, and row1, row3 and row5 hold the matching fields.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Customer:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(customerName);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.add(new JLabel("Product code:"));
		// The blank label pushes "Description:" to the right, towards the description box in the
		// row below.
		row2Panel.add(new JLabel("    "));
		row2Panel.add(new JLabel("Description:"));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(productCode);
		row3Panel.add(description);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row4Panel.add(new JLabel("Supplier:"));
		row4Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row5Panel.add(supplier);
		row5Panel.add(new JLabel("     Inactive: "));
		row5Panel.add(inactive);
		row5Panel.add(new JLabel("  In stock: "));
		row5Panel.add(inStock);

		// Rows are stacked top to bottom with a 2-pixel strut between each pair.
		Box  titleBox1 = Box.createVerticalBox();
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

		// The left-aligned FlowLayout wrapper keeps the box at its preferred size instead of
		// stretching it across the panel.
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		titlePanel.add(titleBox1);

		JPanel	detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// The tabbed pane holds a single tab with the product attribute fields.
		JTabbedPane productPane = new JTabbedPane();
		productPane.add("Product Details",setupDetailsPanel());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);

		// The header in NORTH keeps its preferred height, and the tabbed pane in CENTER takes the
		// remaining space, with 10 pixels between them.
		setLayout(new BorderLayout(0,10)); 
		add(topPanel, BorderLayout.NORTH);
		add(productPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5,5,5,5));	
	}

	/**
	 * Configures the product attribute fields, wires the brand listeners and returns two
	 * label/field column pairs side by side. dutyType is the only auto-complete list filled here,
	 * from Duty.dutyTypes rather than the database.
	 */
	private JPanel setupDetailsPanel ()
	{ 
		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// The action listener and the item listener run the same refresh. Whichever sees the new
		// index first updates currentBrandIndex, so the other finds no change and returns without
		// querying again.
		brand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				if(brand.getSelectedIndex() != currentBrandIndex)
				{
					currentBrandIndex = brand.getSelectedIndex();
					// The current category and variety are saved first because reloading their
					// lists can replace the selection. They are put back afterwards if they were
					// not blank.
					String currProductCategory = (String)productCategory.getSelectedItem(); 
					String currVariety         = (String)variety.getSelectedItem(); 

					try
					{
						// The owner is set before the lists are reloaded; getProductCategories and
						// getVarieties both read the brand selection to narrow their queries.
						setBrandOwner();
						getProductCategories();
						getVarieties();
					}
					catch (Exception ex)
					{
						// A failure is shown but not rethrown, so the saved selections below are
						// still reapplied to whatever lists did load.
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
					// A null or blank saved value is not reapplied, which leaves whatever
					// selection the reload produced.
					if(currProductCategory != null && !currProductCategory.equals(""))
						productCategory.setSelectedItem(currProductCategory);
					if(currVariety != null && !currVariety.equals(""))
						variety.setSelectedItem(currVariety);
				}
			}
		});

		brand.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie)
			{
				// An ItemEvent fires on deselection as well as selection. Only SELECTED is
				// handled, so one brand change triggers this refresh at most once here.
				if(ie.getStateChange() == ItemEvent.SELECTED)
				{
					if(brand.getSelectedIndex() != currentBrandIndex)
					{
						currentBrandIndex = brand.getSelectedIndex();
						// Saves category and variety for the same reason as in the action listener
						// above.
						String currProductCategory = (String)productCategory.getSelectedItem(); 
						String currVariety         = (String)variety.getSelectedItem(); 

						try
						{
							setBrandOwner();
							getProductCategories();
							getVarieties();
						}
						catch (Exception ex)
						{
							// As in the action listener, the error is shown and the restore below
							// still runs.
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
						if(currProductCategory != null && !currProductCategory.equals(""))
							productCategory.setSelectedItem(currProductCategory);
						if(currVariety != null && !currVariety.equals(""))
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

		// Variety and variant are set non-strict, unlike every other auto-complete list on the
		// panel.
		variety.setEditable(true);
		variety.setBackground(Color.white);
		variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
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
		// The list comes from Duty.dutyTypes, and getWhereClause uses the selected position
		// directly as DutyTypeID.
		dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
		dutyType.setPreferredSize(new Dimension(120,20));

		// Each field sits in its own left-aligned FlowLayout panel so that its GridLayout cell
		// doesn't stretch it to the width of the column.
		JPanel brandPanel = new JPanel();
			brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			brandPanel.add(brand);

		JPanel brandOwnerPanel = new JPanel();
			brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			brandOwnerPanel.add(brandOwner);

		JPanel productCategoryPanel = new JPanel();
			productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			productCategoryPanel.add(productCategory);

		JPanel varietyPanel = new JPanel();
			varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			varietyPanel.add(variety);

		JPanel variantPanel = new JPanel();
			variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			variantPanel.add(variant);

		JPanel productLevelPanel = new JPanel();
			productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			productLevelPanel.add(productLevel);

		JPanel palletTypePanel = new JPanel();
			palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			palletTypePanel.add(palletType);

		JPanel dutyTypePanel = new JPanel();
			dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			dutyTypePanel.add(dutyType);

		JPanel commodityCodePanel = new JPanel();
			commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			commodityCodePanel.add(commodityCode);

		JPanel bottleBarcodePanel = new JPanel();
			bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			bottleBarcodePanel.add(bottleBarcode);

		JPanel caseBarcodePanel = new JPanel();
			caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			caseBarcodePanel.add(caseBarcode);

		JPanel sageProductCodeBottlePanel = new JPanel();
			sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			sageProductCodeBottlePanel.add(sageProductCodeBottle);

		JPanel sageProductCodeCasePanel = new JPanel();
			sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			sageProductCodeCasePanel.add(sageProductCodeCase);

		JPanel labelsPanel1 = new JPanel();
		// GridLayout(7,0) fixes seven rows and lets the column count follow. Label columns use a
		// 7-pixel vertical gap and field columns use 3 pixels.
		labelsPanel1.setLayout(new GridLayout(7,0,0,7));
		labelsPanel1.add(new JLabel("Brand: "));
		labelsPanel1.add(new JLabel("Owner: "));
		labelsPanel1.add(new JLabel("Category: "));
		labelsPanel1.add(new JLabel("Variety: "));
		labelsPanel1.add(new JLabel("Variant: "));
		labelsPanel1.add(new JLabel("Level: "));
		labelsPanel1.add(new JLabel("Pallet type: "));

		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new GridLayout(7,0,0,3));
		fieldsPanel1.add(brandPanel);
		fieldsPanel1.add(brandOwnerPanel);
		fieldsPanel1.add(productCategoryPanel);
		fieldsPanel1.add(varietyPanel);
		fieldsPanel1.add(variantPanel);
		fieldsPanel1.add(productLevelPanel);
		fieldsPanel1.add(palletTypePanel);

		JPanel detailsPanel1 = new JPanel();
		detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailsPanel1.add(labelsPanel1);
		detailsPanel1.add(fieldsPanel1);
		// The 40-pixel right border separates the first label/field pair from the second.
		detailsPanel1.setBorder(new EmptyBorder(0,0,0,40));

		JPanel labelsPanel2 = new JPanel();
		labelsPanel2.setLayout(new GridLayout(7,0,0,7));
		labelsPanel2.add(new JLabel("Duty type: "));
		labelsPanel2.add(new JLabel("Commodity code: "));
		labelsPanel2.add(new JLabel("Bottle barcode: "));
		labelsPanel2.add(new JLabel("Case barcode: "));
		labelsPanel2.add(new JLabel("Sage product code (bottle): "));
		labelsPanel2.add(new JLabel("Sage product code (case): "));
		// The blank label fills the seventh row so that this column has as many rows as the first
		// pair.
		labelsPanel2.add(new JLabel(""));

		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(7,0,0,3));
		fieldsPanel2.add(dutyTypePanel);
		fieldsPanel2.add(commodityCodePanel);
		fieldsPanel2.add(bottleBarcodePanel);
		fieldsPanel2.add(caseBarcodePanel);
		fieldsPanel2.add(sageProductCodeBottlePanel);
		fieldsPanel2.add(sageProductCodeCasePanel);
		// The blank seventh cell matches the blank label opposite it.
		fieldsPanel2.add(new JLabel(""));

		JPanel detailsPanel2 = new JPanel();
		detailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailsPanel2.add(labelsPanel2);
		detailsPanel2.add(fieldsPanel2);

		JPanel detailsPanel  = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailsPanel.add(detailsPanel1);
		detailsPanel.add(detailsPanel2);
		detailsPanel.setBorder(new EmptyBorder(10,10,10,10));

		return detailsPanel;
	}

	/**
	 * Returns the name at the position of the first matching ID, or null when the ID is not in the
	 * list; ID 0 gives "" from the blank entry.
	 */
	private String getCustomerName (int customerID)
	{
		String	customerName = null;

		int i = customerIDs.indexOf(new Integer(customerID));
		if(i >= 0) customerName = customerNames.elementAt(i);
		return customerName;
	}

	/**
	 * Reverse lookup by exact text. An unknown name gives 0, the same ID as the blank entry, and
	 * duplicate names resolve to the first ID. Example: with names ["", "A", "B"] and IDs [0, 7,
	 * 12], "B" is at index 2, so the result is 12.
	 */
	private int getCustomerID (String customerName)
	{
		Integer customerID = new Integer(0);

		int i = customerNames.indexOf(customerName);
		if(i >= 0) customerID = customerIDs.elementAt(i);
		return customerID.intValue();
	}

	/**
	 * Rebuilds both customer vectors from customers whose Porterage flag is 'T', ordered by
	 * trading name, then hands the name list to the combo box. The address comes from a left join,
	 * so a customer without an address row is still listed, with null address parts.
	 */
	private void getCustomers () throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		// The blank entry goes in first so that index 0 means no customer filter in clear and
		// getWhereClause.
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," +
	                   "	 tblCustomer.TradingName, " +
	                   "       tblAddress.Line1, " +
					   "       tblAddress.Line2, " +
					   "       tblAddress.Line3, " +
					   "       tblAddress.Town, " +
					   "       tblAddress.County, " +
					   "       tblAddress.Postcode, " +
					   "       tblAddress.Country" +
	                   " from   tblCustomer left join tblAddress" +
					   " on     tblAddress.ID = tblCustomer.AddressID" +
	                   " where  tblCustomer.Porterage = 'T'" +
	                   " order by tblCustomer.TradingName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	customerID = resultSet.getInt(1);
				String	customerName = resultSet.getString(2);
				String	addressLine1 = resultSet.getString(3);
						resultSet.getString(4);
						resultSet.getString(5);
				String	addressTown  = resultSet.getString(6);
						resultSet.getString(7);
				String	addressPostcode  = resultSet.getString(8);
						resultSet.getString(9);

				if(customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as a plain Exception whose message adds the SQL state and
			// the vendor error code; every loader in this class wraps them the same way.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// The current text is read before setDataList and reapplied after it, so a reload tries to
		// keep the user's choice.
		String currValue = (String)customerName.getSelectedItem();
		customerName.setDataList(customerNames);
		if(currValue != null) customerName.setSelectedItem(currValue);
		customerName.setPreferredSize(new Dimension(700,20));
	}

	/**
	 * Same ID-to-name lookup as getCustomerName, over the product vectors.
	 */
	private String getProductDescription (int productID)
	{
		String	productDescription = null;

		int i = productIDs.indexOf(new Integer(productID));
		if(i >= 0) productDescription = productDescriptions.elementAt(i);
		return productDescription;
	}

	/**
	 * Same name-to-ID lookup as getCustomerID; an unknown description gives 0.
	 */
	private int getProductID (String productDescription)
	{
		Integer productID = new Integer(0);

		int i = productDescriptions.indexOf(productDescription);
		if(i >= 0) productID = productIDs.elementAt(i);
		return productID.intValue();
	}

	/**
	 * Loads every product ordered by description. Unlike getCustomers, a null description is
	 * stored as a null entry rather than skipped, which keeps the ID and name vectors aligned.
	 */
	private void getProducts () throws Exception
	{
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();

		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");

		String query = " select ID," +
	                   "	 Description" +
	                   " from	 tblProduct" +
	                   " order by Description";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	productID = resultSet.getInt(1);
				String	productDescription = resultSet.getString(2);
				if(productDescription != null) productDescription = productDescription.trim();

				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// The selection is preserved across the reload as in getCustomers.
		String currValue = (String)description.getSelectedItem();
		description.setDataList(productDescriptions);
		if(currValue != null) description.setSelectedItem(currValue);
		description.setPreferredSize(new Dimension(700,20));
	}

	/**
	 * Same ID-to-name lookup over the supplier vectors.
	 */
	private String getSupplierName (int supplierID)
	{
		String	supplierName = null;

		int i = supplierIDs.indexOf(new Integer(supplierID));
		if(i >= 0) supplierName = supplierNames.elementAt(i);
		return supplierName;
	}

	/**
	 * Same name-to-ID lookup; an unknown name gives 0.
	 */
	private int getSupplierID (String supplierName)
	{
		Integer supplierID = new Integer(0);

		int i = supplierNames.indexOf(supplierName);
		if(i >= 0) supplierID = supplierIDs.elementAt(i);
		return supplierID.intValue();
	}

	/**
	 * Only suppliers with SupplierType = 1 are listed, ordered by name.
	 */
	private void getSuppliers () throws Exception
	{
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		String query = " select ID," +
	                   "	 Name" +
	                   " from	 tblSupplier" +
	                   " where  SupplierType = 1" +
	                   " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	supplierID = resultSet.getInt(1);
				String	supplierName = resultSet.getString(2);
				if(supplierName != null) supplierName = supplierName.trim();

				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)supplier.getSelectedItem();
		supplier.setDataList(supplierNames);
		if(currValue != null) supplier.setSelectedItem(currValue);
		supplier.setPreferredSize(new Dimension(500,20));
	}

	/**
	 * Same ID-to-name lookup over the brand vectors.
	 */
	private String getBrandName (int brandID)
	{
		String	brandName = null;

		int i = brandIDs.indexOf(new Integer(brandID));
		if(i >= 0) brandName = brandNames.elementAt(i);
		return brandName;
	}

	/**
	 * Same name-to-ID lookup. The brand listeners, setBrandOwner and the brand-narrowed queries
	 * all rely on it, and the blank brand maps to 0.
	 */
	private int getBrandID (String brandName)
	{
		Integer brandID = new Integer(0);

		int i = brandNames.indexOf(brandName);
		if(i >= 0) brandID = brandIDs.elementAt(i);
		return brandID.intValue();
	}

	/**
	 * Loads every brand by name. Replacing the brand list here can change the brand selection,
	 * which would run the brand listeners.
	 */
	private void getBrands () throws Exception
	{
		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		String query = " select ID," +
	                   "	 Name" +
	                   " from	 tblBrand" +
	                   " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	brandID = resultSet.getInt(1);
				String	brandName = resultSet.getString(2);
				if(brandName != null) brandName = brandName.trim();

				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)brand.getSelectedItem();
		brand.setDataList(brandNames);
		if(currValue != null) brand.setSelectedItem(currValue);
		brand.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Used by setBrandOwner to turn the owner ID stored on a brand into the text to select.
	 */
	private String getBrandOwnerName (int brandOwnerID)
	{
		String	brandOwnerName = null;

		int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
		if(i >= 0) brandOwnerName = brandOwnerNames.elementAt(i);
		return brandOwnerName;
	}

	/**
	 * Same name-to-ID lookup over the owner vectors; an unknown owner gives 0.
	 */
	private int getBrandOwnerID (String brandOwnerName)
	{
		Integer brandOwnerID = new Integer(0);

		int i = brandOwnerNames.indexOf(brandOwnerName);
		if(i >= 0) brandOwnerID = brandOwnerIDs.elementAt(i);
		return brandOwnerID.intValue();
	}

	/**
	 * Must run before setBrandOwner can select an owner, because setBrandOwner maps the owner ID
	 * through these vectors.
	 */
	private void getBrandOwners () throws Exception
	{
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();

		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");

		String query = " select ID," +
	                   "	 Name" +
	                   " from	 tblBrandOwner" +
	                   " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	brandOwnerID = resultSet.getInt(1);
				String	brandOwnerName = resultSet.getString(2);
				if(brandOwnerName != null) brandOwnerName = brandOwnerName.trim();

				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)brandOwner.getSelectedItem();
		brandOwner.setDataList(brandOwnerNames);
		if(currValue != null) brandOwner.setSelectedItem(currValue);
		brandOwner.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Same ID-to-name lookup over the category vectors.
	 */
	private String getProductCategoryName (int productCategoryID)
	{
		String	productCategoryName = null;

		int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
		if(i >= 0) productCategoryName = productCategoryNames.elementAt(i);
		return productCategoryName;
	}

	/**
	 * Same name-to-ID lookup over the category vectors.
	 */
	private int getProductCategoryID (String productCategoryName)
	{
		Integer productCategoryID = new Integer(0);

		int i = productCategoryNames.indexOf(productCategoryName);
		if(i >= 0) productCategoryID = productCategoryIDs.elementAt(i);
		return productCategoryID.intValue();
	}

	/**
	 * With a brand chosen (index above 0), only categories used by at least one product of that
	 * brand are listed; with the blank brand every category is listed. Example: brand ID 12 adds
	 * "where ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = 12)" before
	 * the ordering.
	 */
	private void getProductCategories () throws Exception
	{
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();

		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query = " select ID," +
	                   "	 Name" +
	                   " from	 tblProductCategory";

		if(brand.getSelectedIndex() > 0)
			query = query + " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = "+getBrandID((String)brand.getSelectedItem())+")";
		query = query + " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	productCategoryID = resultSet.getInt(1);
				String	productCategoryName = resultSet.getString(2);
				if(productCategoryName != null) productCategoryName = productCategoryName.trim();

				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)productCategory.getSelectedItem();
		productCategory.setDataList(productCategoryNames);
		if(currValue != null) productCategory.setSelectedItem(currValue);
		productCategory.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Lists the distinct non-null varieties from tblProduct, narrowed to the selected brand's
	 * products when a brand is chosen. It runs on db_statement2 rather than db_statement.
	 */
	private void getVarieties () throws Exception
	{
		varieties.removeAllElements();
		varieties.addElement("");

		String query = " select DISTINCT Variety from	 tblProduct" +
	                   " where  Variety is not null";

		// The brand condition joins the existing where with "and", because "Variety is not null"
		// is always present.
		if(brand.getSelectedIndex() > 0)
			query = query + " and    BrandID = "+getBrandID((String)brand.getSelectedItem());

		query = query + " order by Variety";

		try
		{
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while(resultSet.next())
			{
				String variety = resultSet.getString(1);
				if(variety != null) variety = variety.trim();
				varieties.addElement(variety);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)variety.getSelectedItem();
		variety.setDataList(varieties);
		if(currValue != null) variety.setSelectedItem(currValue);
		variety.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Lists the distinct non-null variants across all products; the brand selection is not
	 * consulted here.
	 */
	private void getVariants () throws Exception
	{
		variants.removeAllElements();
		variants.addElement("");

		String query = " select DISTINCT Variant from	 tblProduct" +
	                   " where  Variant is not null" +
	                   " order by Variant";
		try
		{
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while(resultSet.next())
			{
				String variant = resultSet.getString(1);
				if(variant != null) variant = variant.trim();
				variants.addElement(variant);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)variant.getSelectedItem();
		variant.setDataList(variants);
		if(currValue != null) variant.setSelectedItem(currValue);
		variant.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Same ID-to-name lookup over the product level vectors.
	 */
	private String getProductLevelName (int productLevelID)
	{
		String	productLevelName = null;

		int i = productLevelIDs.indexOf(new Integer(productLevelID));
		if(i >= 0) productLevelName = productLevelNames.elementAt(i);
		return productLevelName;
	}

	/**
	 * Same name-to-ID lookup over the product level vectors.
	 */
	private int getProductLevelID (String productLevelName)
	{
		Integer productLevelID = new Integer(0);

		int i = productLevelNames.indexOf(productLevelName);
		if(i >= 0) productLevelID = productLevelIDs.elementAt(i);
		return productLevelID.intValue();
	}

	/**
	 * Loads every product level by name with the usual blank first entry.
	 */
	private void getProductLevels () throws Exception
	{
		productLevelIDs.removeAllElements();
		productLevelNames.removeAllElements();

		productLevelIDs.addElement(new Integer(0));
		productLevelNames.addElement("");

		String query = " select ID," +
	                   "	 Name" +
	                   " from	 tblProductLevel" +
	                   " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	productLevelID = resultSet.getInt(1);
				String	productLevelName = resultSet.getString(2);
				if(productLevelName != null) productLevelName = productLevelName.trim();

				productLevelIDs.addElement(new Integer(productLevelID));
				productLevelNames.addElement(productLevelName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)productLevel.getSelectedItem();
		productLevel.setDataList(productLevelNames);
		if(currValue != null) productLevel.setSelectedItem(currValue);
		productLevel.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Same ID-to-name lookup over the pallet type vectors.
	 */
	private String getPalletTypeName (int palletTypeID)
	{
		String	palletTypeName = null;

		int i = palletTypeIDs.indexOf(new Integer(palletTypeID));
		if(i >= 0) palletTypeName = palletTypeNames.elementAt(i);
		return palletTypeName;
	}

	/**
	 * Same name-to-ID lookup over the pallet type vectors.
	 */
	private int getPalletTypeID (String palletTypeName)
	{
		Integer palletTypeID = new Integer(0);

		int i = palletTypeNames.indexOf(palletTypeName);
		if(i >= 0) palletTypeID = palletTypeIDs.elementAt(i);
		return palletTypeID.intValue();
	}

	/**
	 * Loads every pallet type by name with the usual blank first entry.
	 */
	private void getPalletTypes () throws Exception
	{
		palletTypeIDs.removeAllElements();
		palletTypeNames.removeAllElements();

		palletTypeIDs.addElement(new Integer(0));
		palletTypeNames.addElement("");

		String query = " select ID," +
	                   "	 Name" +
	                   " from	 tblPalletType" +
	                   " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int 	palletTypeID = resultSet.getInt(1);
				String	palletTypeName = resultSet.getString(2);
				if(palletTypeName != null) palletTypeName = palletTypeName.trim();

				palletTypeIDs.addElement(new Integer(palletTypeID));
				palletTypeNames.addElement(palletTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String)palletType.getSelectedItem();
		palletType.setDataList(palletTypeNames);
		if(currValue != null) palletType.setSelectedItem(currValue);
		palletType.setPreferredSize(new Dimension(200,20));
	}

	/**
	 * Reads BrandOwnerID for the selected brand and selects the matching owner name. If no row
	 * comes back, the ID stays 0 and getBrandOwnerName(0) returns "" from the blank entry, so the
	 * owner field goes blank. An owner ID missing from the loaded list gives null instead.
	 */
	private void setBrandOwner () throws Exception
	{
		int brandOwnerID = 0;
		int brandID      = getBrandID((String)brand.getSelectedItem());

		String query = " select BrandOwnerID from   tblBrand" +
	                   " where  ID = "+brandID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
				brandOwnerID = resultSet.getInt(1);
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

	/**
	 * Order matters: brands load before categories and varieties, which read the brand selection.
	 * The first failure skips every later loader, leaving those lists as they were, and is shown
	 * in a dialog rather than thrown.
	 */
	public void loadDropdowns ()
	{
		try
		{
			getCustomers();
			getProducts();
			getSuppliers();
			getBrands();
			getBrandOwners();
			getProductCategories();
			getVarieties();
			getVariants();
			getProductLevels();
			getPalletTypes();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The lists are loaded before clear, which selects index 0 in each and expects the blank first
	 * entry to be there.
	 */
	public void init()
	{
      	loadDropdowns();
		clear();
		productCode.requestFocus();
	}

	/**
	 * Resets every filter. The in-stock box goes to index 1 ("Yes"), so a fresh search is limited
	 * to TotalBottles <> 0 by default. Resetting the brand to index 0 can fire the brand listeners
	 * and reload the owner, categories and varieties.
	 */
	public void clear()
	{
		customerName.setSelectedIndex(0);
		productCode.setText("");
		description.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(0);
		inStock.setSelectedIndex(1);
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
		productCode.requestFocus();
	}

	/**
	 * Registers the listener on each input field instead of on the panel, so key presses in any
	 * field reach it. The panel itself is not registered.
	 */
	public void addKeyListener(KeyListener l)
	{
		customerName.addKeyListener(l);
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
	 * Focus goes to the customer list, whereas init and clear focus the product code field
	 * directly.
	 */
	public void requestFocus()
	{
		customerName.requestFocus();
	}

	/**
	 * Each active filter adds one condition: the first starts with " where " and the rest with "
	 * and ". The caller's query must make both tblPorterageStock and tblProduct available, and the
	 * method returns null when no filter is set.
	 */
	public String getWhereClause() throws Exception
	{
		String whereClause = null;		

		// The nested ifs have no braces, so each else pairs with the inner null test; the outer
		// test only decides whether the condition is added at all.
		if(customerName.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblPorterageStock.CustomerID = "+getCustomerID((String)customerName.getSelectedItem());
		else
			whereClause += " and tblPorterageStock.CustomerID = "+getCustomerID((String)customerName.getSelectedItem());

		// The product code is matched exactly, with the text passed through
		// StringManager.SQLStringFormat inside quotes.
		if(!productCode.getText().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.ProductCode = '"+	StringManager.SQLStringFormat(productCode.getText())+"'";
		else
			whereClause += " and tblProduct.ProductCode = '"+	StringManager.SQLStringFormat(productCode.getText())+"'";

		// The description filter maps the selected text back to a product ID with getProductID.
		if(description.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblPorterageStock.ProductID = "+getProductID((String)description.getSelectedItem());
		else
			whereClause += " and tblPorterageStock.ProductID = "+getProductID((String)description.getSelectedItem());

		if(supplier.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.SupplierID = "+getSupplierID((String)supplier.getSelectedItem());
		else
			whereClause += " and tblProduct.SupplierID = "+getSupplierID((String)supplier.getSelectedItem());

		// Index 1 (Yes) gives Inactive = 'T', index 2 (No) gives 'F', and index 0 adds nothing.
		if(inactive.getSelectedIndex() > 0)
		{
		  if(inactive.getSelectedIndex() == 1)
		  if(whereClause == null)
			whereClause = " where tblProduct.Inactive = 'T'";
		  else
			whereClause += " and tblProduct.Inactive = 'T'";
		  else
		  if(inactive.getSelectedIndex() == 2)
		  if(whereClause == null)
			whereClause = " where tblProduct.Inactive = 'F'";
		  else
			whereClause += " and tblProduct.Inactive = 'F'";
		}

		// Yes matches any non-zero TotalBottles, No matches exactly zero.
		if(inStock.getSelectedIndex() > 0)
		{
		  if(inStock.getSelectedIndex() == 1)
		  if(whereClause == null)
			whereClause = " where tblPorterageStock.TotalBottles <> 0";
		  else
			whereClause += " and tblPorterageStock.TotalBottles <> 0";
		  else
		  if(inStock.getSelectedIndex() == 2)
		  if(whereClause == null)
			whereClause = " where tblPorterageStock.TotalBottles = 0";
		  else
			whereClause += " and tblPorterageStock.TotalBottles = 0";
		}

		// The brand and brand owner filters can both be set and are combined with "and".
		if(brand.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.BrandID = "+getBrandID((String) brand.getSelectedItem());
		else
			whereClause += " and tblProduct.BrandID = "+getBrandID((String) brand.getSelectedItem());

		// The owner filter goes through tblBrand and keeps products whose brand belongs to the
		// owner. Example: owner ID 4 gives "tblProduct.BrandID in (select ID from tblBrand where
		// BrandOwnerID = 4)".
		if(brandOwner.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = "+getBrandOwnerID((String)brandOwner.getSelectedItem())+")";
		else
			whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = "+getBrandOwnerID((String)brandOwner.getSelectedItem())+")";

		if(productCategory.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.ProductCategoryID = "+getProductCategoryID((String)productCategory.getSelectedItem());
		else
			whereClause += " and tblProduct.ProductCategoryID = "+getProductCategoryID((String)productCategory.getSelectedItem());

		// Variety and variant are tested by their selected text rather than by index, and null or
		// blank means no filter.
		if(variety.getSelectedItem() != null && !variety.getSelectedItem().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.Variety = '"+StringManager.SQLStringFormat((String)variety.getSelectedItem())+"'";
		else
			whereClause += " and tblProduct.Variety = '"+StringManager.SQLStringFormat((String)variety.getSelectedItem())+"'";

		if(variant.getSelectedItem() != null && !variant.getSelectedItem().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.Variant = '"+StringManager.SQLStringFormat((String)variant.getSelectedItem())+"'";
		else
			whereClause += " and tblProduct.Variant = '"+StringManager.SQLStringFormat((String)variant.getSelectedItem())+"'";

		if(productLevel.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.ProductLevelID = "+getProductLevelID((String)productLevel.getSelectedItem());
		else
			whereClause += " and tblProduct.ProductLevelID = "+getProductLevelID((String)productLevel.getSelectedItem());

		if(palletType.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.PalletTypeID = "+getPalletTypeID((String)palletType.getSelectedItem());
		else
			whereClause += " and tblProduct.PalletTypeID = "+getPalletTypeID((String)palletType.getSelectedItem());

		// The selected position itself is written as the DutyTypeID, so position 3 gives
		// "tblProduct.DutyTypeID = 3".
		if(dutyType.getSelectedIndex() != 0)
		if(whereClause == null)
			whereClause = " where tblProduct.DutyTypeID = "+dutyType.getSelectedIndex();
		else
			whereClause += " and tblProduct.DutyTypeID = "+dutyType.getSelectedIndex();

		// The code and barcode fields match anywhere in the column with like '%text%', unlike the
		// exact product code match.
		if(!commodityCode.getText().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.CommodityCode like '%"+StringManager.SQLStringFormat(commodityCode.getText())+"%'";
		else
			whereClause += " and tblProduct.CommodityCode like '%"+StringManager.SQLStringFormat(commodityCode.getText())+"%'";

		if(!bottleBarcode.getText().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.BottleBarcode like '%"+StringManager.SQLStringFormat(bottleBarcode.getText())+"%'";
		else
			whereClause += " and tblProduct.BottleBarcode like '%"+StringManager.SQLStringFormat(bottleBarcode.getText())+"%'";

		if(!caseBarcode.getText().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.CaseBarcode like '%"+StringManager.SQLStringFormat(caseBarcode.getText())+"%'";
		else
			whereClause += " and tblProduct.CaseBarcode like '%"+StringManager.SQLStringFormat(caseBarcode.getText())+"%'";

		if(!sageProductCodeBottle.getText().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.SageProductCodeBottle like '%"+StringManager.SQLStringFormat(sageProductCodeBottle.getText())+"%'";
		else
			whereClause += " and tblProduct.SageProductCodeBottle like '%"+StringManager.SQLStringFormat(sageProductCodeBottle.getText())+"%'";

		if(!sageProductCodeCase.getText().equals(""))
		if(whereClause == null)
			whereClause = " where tblProduct.SageProductCodeCase like '%"+StringManager.SQLStringFormat(sageProductCodeCase.getText())+"%'";
		else
			whereClause += " and tblProduct.SageProductCodeCase like '%"+StringManager.SQLStringFormat(sageProductCodeCase.getText())+"%'";

		// Example: customer ID 5 with in stock set to Yes gives " where
		// tblPorterageStock.CustomerID = 5 and tblPorterageStock.TotalBottles <> 0".
		return whereClause;
	}
}
