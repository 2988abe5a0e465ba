/*
 * Builds a Swing search form for point-of-sale products and turns what the user enters into a SQL
 * where clause over tblPOSProduct. Each lookup dropdown is backed by a pair of parallel vectors,
 * one of IDs and one of names, which a get... loader refills from the database through
 * Params.db_statement; index 0 holds ID 0 and an empty name, meaning "no filter". Callers must run
 * init, or loadDropdowns then clear, before getWhereClause, because the name-to-ID lookups only
 * find names a loader has stored. Changing the Inactive box reloads the product descriptions, and
 * changing the brand sets the owner and narrows the category list to that brand's products.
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
 * All state is per instance: the filter widgets, the ID/name vector pairs that translate
 * selections into IDs, and the last brand index the listeners handled.
 */
class POSProductSearch extends JPanel {
	/**
	 * Index 0 is blank so the Inactive box can mean "either". Indices 1 and 2 equal
	 * booleanValue_YES and booleanValue_NO, and the code compares those indices with
	 * getSelectedIndex, not the displayed text.
	 */
	public static final String[] booleanValues = { "", "Yes", "No" };
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	/**
	 * Positions in matchingValues: 0 is Starts with, 1 is Contains, 2 is Ends with, matching the
	 * three constants below.
	 */
	public static final String[] matchingValues = { "Starts with", "Contains","Ends with" };
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;
	
	private Object parent;
	/**
	 * Owner window for every error dialog this panel shows.
	 */
	private JFrame parentFrame;
	
	/**
	 * Free text matched exactly against ProductCode in getWhereClause; an empty field adds no
	 * condition.
	 */
	private TextField productCode = new TextField(7);
	/**
	 * Lists the descriptions loaded by getProducts; getProductID maps the chosen text back to a
	 * product ID.
	 */
	private AutoCompleteComboBox description = new AutoCompleteComboBox(new Vector());	
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
	/**
	 * A plain combo with only the three fixed booleanValues entries, so its index is always one of
	 * 0, 1 or 2 once an item is selected.
	 */
	private JComboBox inactive = new JComboBox(booleanValues);
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());	
	private AutoCompleteComboBox productColour = new AutoCompleteComboBox(new Vector());
	private TextField sloganText = new TextField(20);
	private AutoCompleteComboBox productSize = new AutoCompleteComboBox(new Vector());
	/**
	 * Filled once from POSProduct.genders and never reloaded. getWhereClause writes its selected
	 * index directly as GenderID, so the order of that array fixes the IDs searched for.
	 */
	private AutoCompleteComboBox gender = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));	
	
	/**
	 * Each ID vector and its name vector stay aligned by index: each loader clears both and
	 * appends to both in the same loop. Example: brandIDs [0, 7, 3] with brandNames ["", "A", "B"]
	 * makes getBrandID("B") return 3.
	 */
	private Vector<Integer> productIDs = new Vector();
	private Vector<String> productDescriptions = new Vector();
	private Vector<Integer> supplierIDs = new Vector();
	private Vector<String> supplierNames = new Vector();
	private Vector<Integer> brandIDs = new Vector();
	private Vector<String> brandNames = new Vector();
	private Vector<Integer> brandOwnerIDs = new Vector();
	private Vector<String> brandOwnerNames = new Vector();
	private Vector<Integer> productCategoryIDs = new Vector();
	private Vector<String> productCategoryNames = new Vector();
	private Vector<Integer> productColourIDs = new Vector();
	private Vector<String> productColourNames = new Vector();
	private Vector<Integer> productSizeIDs = new Vector();
	private Vector<String> productSizeNames = new Vector();

	/**
	 * Last brand index the brand listeners acted on. It starts at 0, the blank entry, so a
	 * listener reacts only when the index really changes, and the action and item events for one
	 * selection trigger a single reload.
	 */
	private int currentBrandIndex = 0;	
	
	/**
	 * Only builds and lays out the widgets; no query runs here, so every database-backed list is
	 * empty until loadDropdowns or init is called.
	 */
	POSProductSearch(Object parent, JFrame parentFrame) {
		this.parent = parent;				
		this.parentFrame = parentFrame;
				
		setupPanel();
	}
		
	/**
	 * Lays out the header rows (code and description, then supplier and inactive) above a tabbed
	 * pane that holds the detail filters.
	 */
	private void setupPanel() {				
		description.setEditable(true);
		description.setBackground(Color.white);
		description.setStrict(true);
		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		supplier.setStrict(true);

		// Reloads the description list whenever the Inactive choice changes, so it offers only
		// products matching that filter. Listeners cannot throw checked exceptions, so failures
		// are shown in a dialog.
		inactive.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				try {
					getProducts();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);						
				}
			}
		});
		// Reacts only to SELECTED, because a change of item also fires a DESELECTED event for the
		// old item.
		inactive.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent ie) {	
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					try {
						getProducts();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);						
					}					
				}
			}
		});

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Code:"));
		// A label made of spaces acts as a spacer that pushes "Description:" to the right along
		// the row.
		row0Panel.add(new JLabel("                  "));
		row0Panel.add(new JLabel("Description:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));
		
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(productCode);
		row1Panel.add(description);
				
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		row2Panel.add(new JLabel("Supplier:"));			
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));
		
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));		
		row3Panel.add(supplier);			
		row3Panel.add(new JLabel("  Inactive: "));			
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
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		titlePanel.add(titleBox1);		

		JPanel detailsPanel = new JPanel();		
		detailsPanel.setLayout(new BorderLayout());				
		detailsPanel.add(titlePanel,BorderLayout.NORTH);
		
		// A tabbed pane with a single Details tab built by setupDetailsPanel.
		JTabbedPane productPane = new JTabbedPane();		
		productPane.add("Details",setupDetailsPanel());				
				
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel,BorderLayout.NORTH);
		
		// The 10-pixel vertical gap separates the header block from the Details tab.
		setLayout(new BorderLayout(0,10));				
		add(topPanel,BorderLayout.NORTH);		
		add(productPane,BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));						
	}

	/**
	 * Configures the detail filter combos, wires the brand cascade, and returns a panel with a
	 * label column beside a field column.
	 */
	private JPanel setupDetailsPanel() {
		brand.setEditable(true); 
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// The current category text is read before the reload, because getProductCategories
		// replaces that combo's list. After the owner and categories are refreshed, the text is
		// reselected if it was not empty.
		brand.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (brand.getSelectedIndex() != currentBrandIndex) {					
					currentBrandIndex = brand.getSelectedIndex();
					String currProductCategory = (String) productCategory.getSelectedItem(); 
					try {
						setBrandOwner();
						getProductCategories();					
					}
					catch(Exception ex) {
						JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}					
					// A null or empty text means no category was chosen, so there is nothing to
					// restore.
					if (currProductCategory != null && ! currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
				}				
			}
		});
		// Repeats the action listener's logic. Whichever event arrives first updates
		// currentBrandIndex, so the other one sees no change and does nothing.
		brand.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent ie) {	
				if (ie.getStateChange() == ItemEvent.SELECTED && brand.getSelectedIndex() != currentBrandIndex) {				
					currentBrandIndex = brand.getSelectedIndex();
					String currProductCategory = (String) productCategory.getSelectedItem(); 
					try {
						setBrandOwner();
						getProductCategories();					
					}
					catch(Exception ex) {
						JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}					
					if (currProductCategory != null && ! currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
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
		
		productColour.setEditable(true); 
		productColour.setBackground(Color.white);
		productColour.setFont(productColour.getFont().deriveFont(Font.PLAIN));
		productColour.setStrict(true);
		
		productSize.setEditable(true); 
		productSize.setBackground(Color.white);
		productSize.setFont(productSize.getFont().deriveFont(Font.PLAIN));
		productSize.setStrict(true);
		
		gender.setBackground(Color.white);
		gender.setFont(gender.getFont().deriveFont(Font.PLAIN));		
		gender.setStrict(true);
		// Fixes the gender combo height at 20, the height the loaders give the other combos, while
		// keeping its own preferred width.
		gender.setPreferredSize(new Dimension((int) gender.getPreferredSize().getWidth(),20));		

		JPanel brandPanel = new JPanel();				
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		brandPanel.add(brand);
		JPanel brandOwnerPanel = new JPanel();				
		brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		brandOwnerPanel.add(brandOwner);
		JPanel productCategoryPanel = new JPanel();				
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		productCategoryPanel.add(productCategory);
		JPanel productColourPanel = new JPanel();				
		productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		productColourPanel.add(productColour);
		JPanel sloganTextPanel = new JPanel();				
		sloganTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		sloganTextPanel.add(sloganText);
		JPanel productSizePanel = new JPanel();				
		productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		productSizePanel.add(productSize);
		JPanel genderPanel = new JPanel();				
		genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		genderPanel.add(gender);
			
		JPanel labelsPanel = new JPanel();				
		// Rows in the label grid and the field grid line up by position, so the order of labels
		// must match the order of panels added to fieldsPanel.
		labelsPanel.setLayout(new GridLayout(7,0,0,7));				
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Owner: "));
		labelsPanel.add(new JLabel("Category: "));
		labelsPanel.add(new JLabel("Colour: "));
		labelsPanel.add(new JLabel("Slogan text: "));
		labelsPanel.add(new JLabel("Size: "));				
		labelsPanel.add(new JLabel("Gender: "));				
		
		JPanel fieldsPanel = new JPanel();				
		fieldsPanel.setLayout(new GridLayout(7,0,0,3));
		fieldsPanel.add(brandPanel);				
		fieldsPanel.add(brandOwnerPanel);				
		fieldsPanel.add(productCategoryPanel);				
		fieldsPanel.add(productColourPanel);				
		fieldsPanel.add(sloganTextPanel);				
		fieldsPanel.add(productSizePanel);				
		fieldsPanel.add(genderPanel);				

		JPanel detailsPanel = new JPanel();				
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));		
		detailsPanel.add(labelsPanel);		
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(10,10,10,10));
		
		return detailsPanel;
	}
	
		
	/**
	 * Reverse lookup from ID to description; returns null when the ID is not among the loaded
	 * products.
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
	 * Returns the ID at the first position holding this description, or 0 when it is not found.
	 * The blank entry at index 0 also maps to 0, and with duplicate descriptions the earliest row
	 * in description order wins.
	 */
	private int getProductID(String productDescription)	{
		Integer productID = new Integer(0);
		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0) {
			productID = productIDs.elementAt(i);
		}
		return productID;
	}	
	
	/**
	 * Rebuilds the product ID/description pair, filtered only by the Inactive box, then refreshes
	 * the description combo while keeping its current text.
	 */
	private void getProducts() throws Exception {
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();
		// The blank sentinel goes in first so index 0 always means "no product".
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");
		
		String query;

		// The tab characters are the only whitespace between some words, for example between
		// "from" and the table name; removing them would join the tokens.
		query = " select ID,"
						+"\t Description "
						+"from"
						+"\t tblPOSProduct";

		// A null whereClause means no condition has been added yet: the first condition opens with
		// " where " and later ones are added with " and ".
		String whereClause = null;
		// Index 0 adds no condition; index 1 (Yes) selects Inactive = 'T' and index 2 (No) selects
		// Inactive = 'F'.
		if (inactive.getSelectedIndex() > 0) {
			if (inactive.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where Inactive = 'T'";
				}
				else {
					whereClause += " and Inactive = 'T'";
				}
			}
			else {
				if (inactive.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where Inactive = 'F'";
					}
					else {
						whereClause += " and Inactive = 'F'";
					}
				}
			}		
		}					
		if (whereClause != null) {
			query += whereClause;
		}

		query += " order by Description";		
		
		try {		
			// Runs on the shared statement. Under JDBC, executing a new query on a statement
			// closes any result set it had open, so these loaders must run one after another.
			ResultSet resultSet =  Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);
				// Names are trimmed so they match the combo text exactly. A null value is still
				// appended, so the two vectors keep the same length.
				if (productDescription != null) {
					productDescription = productDescription.trim();
				}						
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}				
			resultSet.close();		
		}		
		catch (SQLException ex) {
			// Wraps the SQLException in a plain Exception whose message carries the text, SQL
			// state and vendor error code; the callers show that message in a dialog.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		// The current text is saved before setDataList replaces the list and then reselected, so a
		// refresh does not lose the user's choice.
		String currValue = (String) description.getSelectedItem(); 		
		description.setDataList(productDescriptions);
		if (currValue != null) {
			description.setSelectedItem(currValue);
		}
		description.setPreferredSize(new Dimension(700,20));				
	}	
	
	private String getSupplierName(int supplierID) {
		String supplierName = null;
		int i = supplierIDs.indexOf(new Integer(supplierID));
		if (i >= 0) {
			supplierName = supplierNames.elementAt(i);
		}
		return supplierName;
	}
	
	/**
	 * Same first-match lookup as getProductID; an unknown or blank name returns 0.
	 */
	private int getSupplierID(String supplierName)	{
		Integer supplierID = new Integer(0);
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0) {
			supplierID = supplierIDs.elementAt(i);
		}
		return supplierID;
	}	

	private void getSuppliers() throws Exception {
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
				
		// Only suppliers with SupplierType 2 are offered, sorted by name.
		String query = " select ID,"
						+"\t Name "
						+"from"
						+"\t tblSupplier"
						+" where "
						+" SupplierType = 2"
						+" order by Name";		
		
		try {		
			ResultSet resultSet =  Params.db_statement.executeQuery(query);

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
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String) supplier.getSelectedItem(); 		
		supplier.setDataList(supplierNames);
		if (currValue != null) {
			supplier.setSelectedItem(currValue);
		}		
		supplier.setPreferredSize(new Dimension(500,20));				
	}		
	
	private String getBrandName(int brandID) {
		String brandName = null;
		int i = brandIDs.indexOf(new Integer(brandID));
		if (i >= 0) {
			brandName = brandNames.elementAt(i);
		}
		return brandName;
	}
	
	/**
	 * Used by the category restriction, by setBrandOwner and by getWhereClause; a name not in
	 * brandNames gives 0.
	 */
	private int getBrandID(String brandName)	{
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if (i >= 0) {
			brandID = brandIDs.elementAt(i);
		}
		return brandID;
	}	
	
	private void getBrands() throws Exception {
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
				
		String query = " select ID,"
						+"\t Name "
						+"from"
						+"\t tblBrand"
						+" order by Name";		
		
		try {		
			ResultSet resultSet =  Params.db_statement.executeQuery(query);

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
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String) brand.getSelectedItem(); 		
		brand.setDataList(brandNames);
		if (currValue != null) {
			brand.setSelectedItem(currValue);
		}		
		brand.setPreferredSize(new Dimension(200,20));				
	}		

	private String getBrandOwnerName(int brandOwnerID) {
		String brandOwnerName = null;
		int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
		if (i >= 0) {
			brandOwnerName = brandOwnerNames.elementAt(i);
		}
		return brandOwnerName;
	}
	
	private int getBrandOwnerID(String brandOwnerName)	{
		Integer brandOwnerID = new Integer(0);
		int i = brandOwnerNames.indexOf(brandOwnerName);
		if (i >= 0) {
			brandOwnerID = brandOwnerIDs.elementAt(i);
		}
		return brandOwnerID;
	}	
	
	/**
	 * Owner names must be loaded before setBrandOwner can turn an owner ID into a name to select.
	 */
	private void getBrandOwners() throws Exception {
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();
		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");
				
		String query = " select ID,"
						+"\t Name "
						+"from"
						+"\t tblBrandOwner"
						+" order by Name";		
		
		try {		
			ResultSet resultSet =  Params.db_statement.executeQuery(query);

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
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String) brandOwner.getSelectedItem(); 		
		brandOwner.setDataList(brandOwnerNames);
		if (currValue != null) {
			brandOwner.setSelectedItem(currValue);
		}		
		brandOwner.setPreferredSize(new Dimension(200,20));				
	}			

	private String getProductCategoryName(int productCategoryID) {
		String productCategoryName = null;
		int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
		if (i >= 0) {
			productCategoryName = productCategoryNames.elementAt(i);
		}
		return productCategoryName;
	}

	private int getProductCategoryID(String productCategoryName) {
		Integer productCategoryID = new Integer(0);
		int i = productCategoryNames.indexOf(productCategoryName);
		if (i >= 0) {
			productCategoryID = productCategoryIDs.elementAt(i);
		}
		return productCategoryID;
	}

	/**
	 * Rebuilds the category list, restricted to the selected brand when one is chosen, and keeps
	 * the current selection text.
	 */
	private void getProductCategories() throws Exception {
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query = " select ID,\t Name from\t tblPOSProductCategory";
		// Restrict categories to those used by the selected brand
		if (brand.getSelectedIndex() > 0) {
			// Example: if brand "B" with ID 3 is selected, the query becomes "...
			// tblPOSProductCategory where ID in (select DISTINCT ProductCategoryID from
			// tblPOSProduct where BrandID = 3) order by Name".
			query += " where " +
								" ID in (select DISTINCT ProductCategoryID from tblPOSProduct where BrandID = "+getBrandID((String)brand.getSelectedItem())+")";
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
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String) productCategory.getSelectedItem();
		productCategory.setDataList(productCategoryNames);
		if (currValue != null) {
			productCategory.setSelectedItem(currValue);
		}
		productCategory.setPreferredSize(new Dimension(200, 20));
	}				

	private String getProductColourName(int productColourID) {
		String productColourName = null;
		int i = productColourIDs.indexOf(new Integer(productColourID));
		if (i >= 0) {
			productColourName = productColourNames.elementAt(i);
		}
		return productColourName;
	}
	
	private int getProductColourID(String productColourName)	{
		Integer productColourID = new Integer(0);
		int i = productColourNames.indexOf(productColourName);
		if (i >= 0) {
			productColourID = productColourIDs.elementAt(i);
		}
		return productColourID;
	}	
	
	/**
	 * Same pattern as the other loaders: blank sentinel, rows sorted by Name, trimmed names, then
	 * the combo refreshed at a width of 120.
	 */
	private void getProductColours() throws Exception {
		productColourIDs.removeAllElements();
		productColourNames.removeAllElements();
		productColourIDs.addElement(new Integer(0));
		productColourNames.addElement("");
				
		String query = " select ID,"
						+"\t Name "
						+"from"
						+"\t tblPOSProductColour"
						+" order by Name";		
		
		try {		
			ResultSet resultSet =  Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productColourID = resultSet.getInt(1);
				String productColourName = resultSet.getString(2);
				if (productColourName != null) {
					productColourName = productColourName.trim();
				}						
				productColourIDs.addElement(new Integer(productColourID));
				productColourNames.addElement(productColourName);
			}				
			resultSet.close();		
		}		
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String) productColour.getSelectedItem(); 		
		productColour.setDataList(productColourNames);
		if (currValue != null) {
			productColour.setSelectedItem(currValue);
		}		
		productColour.setPreferredSize(new Dimension(120,20));				
	}		

	private String getProductSizeName(int productSizeID) {
		String productSizeName = null;
		int i = productSizeIDs.indexOf(new Integer(productSizeID));
		if (i >= 0) {
			productSizeName = productSizeNames.elementAt(i);
		}
		return productSizeName;
	}
	
	private int getProductSizeID(String productSizeName)	{
		Integer productSizeID = new Integer(0);
		int i = productSizeNames.indexOf(productSizeName);
		if (i >= 0) {
			productSizeID = productSizeIDs.elementAt(i);
		}
		return productSizeID;
	}	
	
	/**
	 * Sizes use the same blank-first, name-ordered rebuild as colours, with the same width of 120.
	 */
	private void getProductSizes() throws Exception {
		productSizeIDs.removeAllElements();
		productSizeNames.removeAllElements();
		productSizeIDs.addElement(new Integer(0));
		productSizeNames.addElement("");
				
		String query = " select ID,"
						+"\t Name "
						+"from"
						+"\t tblPOSProductSize"
						+" order by Name";		
		
		try {		
			ResultSet resultSet =  Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productSizeID = resultSet.getInt(1);
				String productSizeName = resultSet.getString(2);
				if (productSizeName != null) {
					productSizeName = productSizeName.trim();
				}						
				productSizeIDs.addElement(new Integer(productSizeID));
				productSizeNames.addElement(productSizeName);
			}				
			resultSet.close();		
		}		
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue = (String) productSize.getSelectedItem(); 		
		productSize.setDataList(productSizeNames);
		if (currValue != null) {
			productSize.setSelectedItem(currValue);
		}		
		productSize.setPreferredSize(new Dimension(120,20));				
	}		
	
	/**
	 * Selects the owner of the chosen brand. A blank or unknown brand gives ID 0. If no tblBrand
	 * row matches, brandOwnerID stays 0, and getBrandOwnerName(0) returns "", the blank entry at
	 * index 0.
	 */
	private void setBrandOwner() throws Exception {
		int brandOwnerID = 0;
		int brandID = getBrandID((String) brand.getSelectedItem());		
		String query = " select BrandOwnerID from   tblBrand where  ID = "+brandID;		
		try {		
			ResultSet resultSet = Params.db_statement.executeQuery(query);				
			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}
			resultSet.close();		
		}		
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}		
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}	
	
	/**
	 * The loaders run in a fixed order inside one try. The first failure skips the remaining
	 * loaders, which keep their previous contents, and shows a single error dialog.
	 */
	public void loadDropdowns() {		
		try {
			getProducts();
			getSuppliers();
			getBrands();
			getBrandOwners();
			getProductCategories();
			getProductColours();
			getProductSizes();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);						
		}					
	}
	
	/**
	 * Loads every list first so that clear's index-0 selections land on the blank sentinels, then
	 * puts the cursor in the code field.
	 */
	public void init() {
		loadDropdowns();
		clear();
		productCode.requestFocus();
	}
	
	/**
	 * Every combo returns to its blank index 0 except Inactive, which is set to No (index 2), so a
	 * fresh search excludes inactive products. That selection fires the Inactive listeners, which
	 * reload the descriptions. Resetting the brand to 0 can likewise fire the brand cascade.
	 */
	public void clear() {
		productCode.setText("");
		description.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(booleanValue_NO);
		brand.setSelectedIndex(0);
		brandOwner.setSelectedIndex(0);
		productCategory.setSelectedIndex(0);
		productColour.setSelectedIndex(0);
		sloganText.setText("");
		productSize.setSelectedIndex(0);
		gender.setSelectedIndex(0);	
		productCode.requestFocus();
	}

	/**
	 * Overrides the panel method to attach the listener to each input field, so keys typed in any
	 * field reach it. The panel itself is not given the listener.
	 */
	public void addKeyListener(KeyListener l) {
		productCode.addKeyListener(l);  
		description.addKeyListener(l);
		supplier.addKeyListener(l);
		inactive.addKeyListener(l);
		brand.addKeyListener(l);
		brandOwner.addKeyListener(l);
		productCategory.addKeyListener(l);
		productColour.addKeyListener(l);
		sloganText.addKeyListener(l);
		productSize.addKeyListener(l);
		gender.addKeyListener(l);		
	}

	/**
	 * Sends focus straight to the product code field instead of the panel.
	 */
	public void requestFocus() {
		productCode.requestFocus();
	}
	
	/**
	 * Joins one condition per filled-in filter with " and " and returns null when nothing is set,
	 * so the caller must handle a missing clause. Text fields are compared for exact equality
	 * after StringManager.SQLStringFormat; combos go through the name-to-ID lookups. Example:
	 * Inactive No and brand "B" with ID 3 give " where tblPOSProduct.Inactive = 'F' and
	 * tblPOSProduct.BrandID = 3".
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;
				
		if (!productCode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.ProductCode = '"+StringManager.SQLStringFormat(productCode.getText())+"'";				
			}
			else {
				whereClause += " and tblPOSProduct.ProductCode = '"+StringManager.SQLStringFormat(productCode.getText())+"'";
			}						
		}						
		
		// The test is != 0, so an index of -1 (no list item selected) also adds a condition;
		// getProductID then returns 0 for a name that is not in the list.
		if (description.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.ID = "+getProductID((String)description.getSelectedItem());
			}
			else {
				whereClause += " and tblPOSProduct.ID = "+getProductID((String)description.getSelectedItem());
			}			
		}
		
		if (supplier.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.SupplierID = "+getSupplierID((String)supplier.getSelectedItem());
			}
			else {
				whereClause += " and tblPOSProduct.SupplierID = "+getSupplierID((String)supplier.getSelectedItem());
			}										
		}
				
		if (inactive.getSelectedIndex() > 0) {
			if (inactive.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblPOSProduct.Inactive = 'T'";
				}
				else {
					whereClause += " and tblPOSProduct.Inactive = 'T'";
				}
			}
			else {
				if (inactive.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where tblPOSProduct.Inactive = 'F'";
					}
					else {
						whereClause += " and tblPOSProduct.Inactive = 'F'";
					}
				}			
			}		
		}		
		
		if (brand.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.BrandID = "+getBrandID((String)brand.getSelectedItem());
			}
			else {
				whereClause += " and tblPOSProduct.BrandID = "+getBrandID((String)brand.getSelectedItem());
			}						
		}
		
		// The owner is matched indirectly: any product whose BrandID belongs to a tblBrand row
		// with that BrandOwnerID.
		if (brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = "+getBrandOwnerID((String)brandOwner.getSelectedItem())+")";
			}
			else {
				whereClause += " and tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = "+getBrandOwnerID((String)brandOwner.getSelectedItem())+")";
			}						
		}
		
		if (productCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.ProductCategoryID = "+getProductCategoryID((String)productCategory.getSelectedItem());
			}
			else {
				whereClause += " and tblPOSProduct.ProductCategoryID = "+getProductCategoryID((String)productCategory.getSelectedItem());
			}						
		}
					
		if (productColour.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.ProductColourID = "+getProductColourID((String)productColour.getSelectedItem());
			}
			else {
				whereClause += " and tblPOSProduct.ProductColourID = "+getProductColourID((String)productColour.getSelectedItem());
			}						
		}
		
		if (!sloganText.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.SloganText = '"+StringManager.SQLStringFormat(sloganText.getText())+"'";				
			}
			else {
				whereClause += " and tblPOSProduct.SloganText = '"+StringManager.SQLStringFormat(sloganText.getText())+"'";
			}						
		}				
		
		if (productSize.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.ProductSizeID = "+getProductSizeID((String)productSize.getSelectedItem());
			}
			else {
				whereClause += " and tblPOSProduct.ProductSizeID = "+getProductSizeID((String)productSize.getSelectedItem());
			}						
		}
		
		// The gender index is used directly as the ID; for example, selecting index 2 adds
		// GenderID = 2.
		if (gender.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where " +
											"tblPOSProduct.GenderID = "+gender.getSelectedIndex();
			}
			else {
				whereClause += " and tblPOSProduct.GenderID = "+gender.getSelectedIndex();
			}						
		}		
		
		// null when no filter was set; otherwise the clause begins with " where ".
		return whereClause;
	}
}
