/*
 * Shows and edits one row of the tblPOSProduct table in a Swing panel. Combo boxes cover supplier,
 * brand, category, colour, size and gender. init() must run first: it fills parallel ID and name
 * vectors for each lookup from the database, hands the names to the combo boxes, and then clears
 * the form. find() reads a row by productID into the fields and turns stored IDs into names, while
 * save() turns the selected names back into IDs and inserts or updates the row. modified()
 * re-reads the stored row and compares it field by field, and the previous and next buttons use it
 * to prompt before calling back into the parent object by reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

//==============================================================================
//	Description:
//	------------
//		Details of a POS product.
//==============================================================================
class POSProduct extends JPanel
{
	// Constants
    public static final String[] genders      = {"", "Men's", "Women's"};
    /**
     * Gender is stored as the selected index of the gender combo, which is filled from genders, so
     * index 0 is the blank entry and these two constants match the positions of "Men's" and
     * "Women's".
     */
    public static final int      gender_MALE   = 1;
    public static final int      gender_FEMALE = 2;

	// Attributes
	private Object 				parent;
	/**
	 * Owner window for the error, confirm and save dialogs. The separate parent object receives
	 * actionSave, previousRecord and nextRecord by reflection, so it must declare them as public
	 * methods without parameters.
	 */
	private JFrame 				parentFrame;
	/**
	 * Only decides whether the previous and next buttons are laid out; clear() and find(long,
	 * boolean, boolean) still disable and enable them either way.
	 */
	private boolean 			showNavigation;
	/**
	 * Key of the row shown. It is 0 after clear(), so save() normally finds no row and inserts,
	 * after which this holds the generated ID.
	 */
	private long   				productID;
	private JButton 			previous      = new JButton(Images.upIcon);
	private JButton 			next          = new JButton(Images.downIcon);
	private TextField 			productCode   = new TextField(7);
	private TextField 			description   = new TextField(50);
	private AutoCompleteComboBox supplier     = new AutoCompleteComboBox(new Vector<String>());
	private JCheckBox 			inactive      = new JCheckBox("Inactive", false);
	private AutoCompleteComboBox brand        = new AutoCompleteComboBox(new Vector<String>());
	private TextField 			brandOwnerName = new TextField(18);
	private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productColour = new AutoCompleteComboBox(new Vector<String>());
	private TextField 			sloganText    = new TextField(20);
	private AutoCompleteComboBox productSize  = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox gender       = new AutoCompleteComboBox(Arrays.asList(genders));
	private AmountField 		productWeight = new AmountField(6);
	private AmountField 		purchasePrice = new AmountField(6);
	/**
	 * Each lookup keeps an ID vector and a name vector in step: the ID at index i pairs with the
	 * name at index i. Once its loader has run, index 0 always holds ID 0 with an empty name.
	 */
	private Vector<Integer>		supplierIDs		  = new Vector<Integer>();
	private Vector<String>		supplierNames	  = new Vector<String>();
	private Vector<Integer>		brandIDs		  = new Vector<Integer>();
	private Vector<String>		brandNames		  = new Vector<String>();
	/**
	 * A third column kept in step with brandIDs and brandNames, holding the owner joined to each
	 * brand, which is null when the join found no owner.
	 */
	private Vector<String>		brandOwnerNames   = new Vector<String>();
	private Vector<Integer>		productCategoryIDs= new Vector<Integer>();
	private Vector<String>		productCategoryNames= new Vector<String>();
	private Vector<Integer>		productColourIDs  = new Vector<Integer>();
	private Vector<String>		productColourNames= new Vector<String>();
	private Vector<Integer>		productSizeIDs	  = new Vector<Integer>();
	private Vector<String>		productSizeNames  = new Vector<String>();
	/**
	 * Set to true while find() copies a row into the fields, and back to false when the load
	 * finishes without an exception.
	 */
	private boolean 			finding   		= false;
	/**
	 * True once find() has loaded a row or save() has written one. modified() only reads the
	 * database while this is set; otherwise it compares the fields against blank defaults.
	 */
	private boolean 			foundProduct	  = false;

	//--------------------------------------------------------------------------
	// Create the panel
	//--------------------------------------------------------------------------
	POSProduct(Object parent, JFrame parentFrame, boolean showNavigation)
	{
		// The constructor only builds the components; no lookup data or record is loaded until
		// init() and find() are called.
		this.parent         = parent;
		this.parentFrame    = parentFrame;
		this.showNavigation = showNavigation;
		setupPanel();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Creates the panel to be displayed.
	//--------------------------------------------------------------------------
	private void setupPanel()
	{
		//-- Setup the navigation buttons
		previous.setPreferredSize(new Dimension(22, 22));
		// The fixed 22 by 22 size keeps the icon buttons square in the right-aligned navigation
		// row.
		previous.setMaximumSize  (new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// When the panel differs from the stored row the user is asked to save.
						// Yes saves first, No moves on without saving, and Cancel stays on this
						// record.
						if  (modified() == true)
						{
						    // Closing the dialog with its window control returns CLOSED_OPTION,
						    // which is handled the same as Cancel below.
						    int option = JOptionPane.showConfirmDialog(parentFrame,
								       						          "Do you want to save the changes made",
								       						          "Save Changes",
								       						          JOptionPane.YES_NO_CANCEL_OPTION,
								       						          JOptionPane.WARNING_MESSAGE);
							// If the parent's save throws, the exception jumps to the catch below,
							// so the move to the previous record is skipped and the error is
							// shown.
							if  (option == JOptionPane.YES_OPTION)
							    // Save the changes
							    actionSave();
							else if  (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							    return;
						}

						// Reached when nothing changed, or when the prompt was answered Yes after
						// a successful save, or No.
						previousRecord();
					}
					catch (Exception ex)
					{
						// Every failure, including a NoSuchMethodException when the parent lacks
						// the method, is shown in a dialog instead of escaping the event handler.
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize  (new Dimension(22, 22));
		next.setToolTipText("Next record");
		next.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// Uses the same save prompt as the previous button: Cancel or closing the
						// dialog leaves the panel on this record without calling nextRecord.
						if  (modified() == true)
						{
						    int option = JOptionPane.showConfirmDialog(parentFrame,
								       						          "Do you want to save the changes made",
								       						          "Save Changes",
								       						          JOptionPane.YES_NO_CANCEL_OPTION,
								       						          JOptionPane.WARNING_MESSAGE);
							if  (option == JOptionPane.YES_OPTION)
							    // Save the changes
							    actionSave();
							else if  (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							    return;
						}

						nextRecord();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// The supplier combo starts empty and gets its names from getSuppliers() during init().
		supplier.setEditable(true);
		supplier.setBackground(Color.white);
        supplier.setStrict(true);

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Code:"));
		// A label made of spaces pushes "Description:" to the right, so it sits roughly above the
		// description field that follows the 7-column code field in row1Panel.
		row0Panel.add(new JLabel("                  "));
		row0Panel.add(new JLabel("Description:"));

		// Add a border to the panel
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(productCode);
		row1Panel.add(description);
		// With showNavigation false the buttons are never added to the layout, but their listeners
		// stay attached.
		if  (showNavigation == true)
		    row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Supplier:"));

		// Add a border to the panel
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(supplier);
		row3Panel.add(new JLabel("  "));
		row3Panel.add(inactive);

		// Rows stack top to bottom: the code and description labels, their fields with navigation,
		// the supplier label, and then the supplier combo with the inactive check box. Each row is
		// separated by a 2-pixel strut.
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

		// Create panels within tabs
		JTabbedPane productPane = new JTabbedPane();
		// Only one tab, "Details", is created, and its contents come from setupDetailsPanel().
		productPane.add("Details", setupDetailsPanel());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);

		// Add to the panel
		setLayout(new BorderLayout(0, 10));
		// The header goes north and the tabs fill the centre, with the 10-pixel vertical gap given
		// by BorderLayout(0, 10).
		add(topPanel, BorderLayout.NORTH);
		add(productPane, BorderLayout.CENTER);

		// Add a border to the panel
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Creates the panel to specify the details of the product.
	//--------------------------------------------------------------------------
	private JPanel setupDetailsPanel()
	{
		// Set up the brand fields
		brand.setEditable(true);
		// Each lookup combo is editable and uses a plain font. The loaders set their preferred
		// sizes once the names are known, except gender, whose height is fixed below.
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
        brand.setStrict(true);
		// Both brand listeners find the brand's ID by its name and show the owner at the same
		// index. An unknown name gives ID 0 and so the empty owner of the blank entry.
		brand.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					int brandID = getBrandID((String)brand.getSelectedItem());
					brandOwnerName.setText(getBrandOwnerName(brandID));
				}
			});
		// Only SELECTED events are handled, so each change of selection updates the owner once
		// from this listener rather than also on DESELECTED.
		brand.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					if  (ie.getStateChange() == ItemEvent.SELECTED)
					{
						int brandID = getBrandID((String)brand.getSelectedItem());
						brandOwnerName.setText(getBrandOwnerName(brandID));
					}
				}
			});
		// Leaving the brand editor rebuilds the description from the current selections and
		// replaces any text typed into the description field. The category, colour and size
		// editors do the same below, but the slogan text field and the gender combo have no such
		// listener.
		brand.getEditor().getEditorComponent().addFocusListener(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent fe)
				{
					description.setText(getProductDescription());
				}
			});
		// The owner name only mirrors the chosen brand, so the user cannot edit it.
		brandOwnerName.setEditable(false);
	
		productCategory.setEditable(true);
		productCategory.setBackground(Color.white);
		productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
        productCategory.setStrict(true);
		productCategory.getEditor().getEditorComponent().addFocusListener(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent fe)
				{
					description.setText(getProductDescription());
				}
			});
		
		productColour.setEditable(true);
		productColour.setBackground(Color.white);
		productColour.setFont(productColour.getFont().deriveFont(Font.PLAIN));
        productColour.setStrict(true);
		productColour.getEditor().getEditorComponent().addFocusListener(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent fe)
				{
					description.setText(getProductDescription());
				}
			});
		
		productSize.setEditable(true);
		productSize.setBackground(Color.white);
		productSize.setFont(productSize.getFont().deriveFont(Font.PLAIN));
        productSize.setStrict(true);
		productSize.getEditor().getEditorComponent().addFocusListener(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent fe)
				{
					description.setText(getProductDescription());
				}
			});
		
		gender.setEditable(true);
		gender.setBackground(Color.white);
		gender.setFont(gender.getFont().deriveFont(Font.PLAIN));
        gender.setStrict(true);
		// The computed preferred width is kept and only the height is forced to 20, which is the
		// height the loaders give the other lookup combos.
		gender.setPreferredSize(new Dimension((int)gender.getPreferredSize().getWidth(), 20));

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandPanel.add(brand);

		JPanel brandOwnerPanel = new JPanel();
		brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandOwnerPanel.add(brandOwnerName);

		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productCategoryPanel.add(productCategory);

		JPanel productColourPanel = new JPanel();
		productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productColourPanel.add(productColour);

		JPanel sloganTextPanel = new JPanel();
		sloganTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sloganTextPanel.add(sloganText);

		JPanel productSizePanel = new JPanel();
		productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productSizePanel.add(productSize);

		JPanel genderPanel = new JPanel();
		genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		genderPanel.add(gender);

		JPanel productWeightPanel = new JPanel();
		productWeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productWeightPanel.add(productWeight);
		// Weight is shown beside a "Kg" label, and save() stores the amount as entered.
		productWeightPanel.add(new JLabel(" Kg"));

		JPanel purchasePricePanel = new JPanel();
		purchasePricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchasePricePanel.add(purchasePrice);

		JPanel labelsPanel = new JPanel();
		// Labels and fields are two separate 9-row grids placed side by side, so rows are matched
		// by position. Adding or removing a field means changing both grids at the same index. The
		// "Description: " label sits beside the sloganText field.
		labelsPanel.setLayout(new GridLayout(9, 0, 0, 7));
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Owner: "));
		labelsPanel.add(new JLabel("Category: "));
		labelsPanel.add(new JLabel("Colour: "));
		labelsPanel.add(new JLabel("Description: "));
		labelsPanel.add(new JLabel("Size: "));
		labelsPanel.add(new JLabel("Gender: "));
		labelsPanel.add(new JLabel("Weight: "));
		labelsPanel.add(new JLabel("Purchase price: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(9, 0, 0, 3));
		fieldsPanel.add(brandPanel);
		fieldsPanel.add(brandOwnerPanel);
		fieldsPanel.add(productCategoryPanel);
		fieldsPanel.add(productColourPanel);
		fieldsPanel.add(sloganTextPanel);
		fieldsPanel.add(productSizePanel);
		fieldsPanel.add(genderPanel);
		fieldsPanel.add(productWeightPanel);
		fieldsPanel.add(purchasePricePanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		return detailsPanel;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a name from a supplier ID.
	//
	// 	Params:
	// 	-------
	//		supplierID - Supplier ID.
	//--------------------------------------------------------------------------
	private String getSupplierName(int supplierID)
	{
		String supplierName = null;

		// indexOf compares by value after autoboxing the int, so the first matching ID wins. An ID
		// not in the list returns null, which find() passes straight to setSelectedItem.
		int i = supplierIDs.indexOf(supplierID);
		if  (i >= 0)
			supplierName = supplierNames.elementAt(i);

		return supplierName;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a supplier ID from a name.
	//
	// 	Params:
	// 	-------
	//		supplierName - Supplier name.
	//--------------------------------------------------------------------------
	private int getSupplierID(String supplierName)
	{
		Integer supplierID = new Integer(0);

		// Reverse lookup by name. The blank entry and any name not in the list both give 0. If two
		// suppliers share a name, the first one in the list, which is in name order, wins.
		int i = supplierNames.indexOf(supplierName);
		if  (i >= 0)
			supplierID = supplierIDs.elementAt(i);

		return supplierID.intValue();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads the suppliers.
	//--------------------------------------------------------------------------
	private void getSuppliers() throws Exception
	{
        int     supplierID;
        String  supplierName;
        ResultSet resultSet;

		// Initialise
		supplierIDs.removeAllElements();
		// Clearing first lets init() reload without duplicating entries. The blank entry with ID 0
		// is what clear() selects and what a product stored with supplier 0 maps to.
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

        // Select all POS suppliers ordered by name
        String query = " select ID,\t Name "+
                       " from\t tblSupplier "+
                       " where  SupplierType = 2" +
                       " order by Name";

        // Only suppliers with SupplierType 2 are listed, in name order after the blank entry.
        try { 
        	// ...Execute the query
			resultSet = Params.db_statement.executeQuery(query);

	        while (resultSet.next() == true)
	        {
	        	// Columns are read by position, so they must follow the select list order of ID
	        	// and then Name.
	        	supplierID = resultSet.getInt(1);
	        	supplierName = resultSet.getString(2);
	
	        	// Trim strings
	        	if  (supplierName != null)
	        		supplierName = supplierName.trim();
	    	    
	        	// Load the supplier arrays
	        	supplierIDs.addElement(new Integer(supplierID));
	        	supplierNames.addElement(supplierName);
	        }
	
	        // Any SQLException above is rewrapped as a plain Exception that carries the message,
	        // SQL state and vendor error code. init() shows it in a dialog.
	        resultSet.close();
        }
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		
		// The combo is given supplierNames after the reload, so it holds the same names that
		// getSupplierID searches. It is sized 500 by 20, wider than the 202 used for the other
		// lookups.
		supplier.setDataList(supplierNames);
		supplier.setPreferredSize(new Dimension(500, 20));
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a name from a brand ID.
	//
	// 	Params:
	// 	-------
	//		brandID - Brand ID.
	//--------------------------------------------------------------------------
	private String getBrandName(int brandID)
	{
		// Returns the name paired with the ID, or null for an ID that was not loaded. find()
		// passes the result to setSelectedItem.
		String brandName = null;

		int i = brandIDs.indexOf(brandID);
		if  (i >= 0)
			brandName = brandNames.elementAt(i);

		return brandName;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a brand owner name from a brand ID.
	//
	// 	Params:
	// 	-------
	//		brandID - Brand ID.
	//--------------------------------------------------------------------------
	private String getBrandOwnerName(int brandID)
	{
		// Locates the brand ID in brandIDs and returns the owner at the same index. ID 0 gives ""
		// from the blank entry, an unknown ID gives null, and so does a listed brand whose left
		// join found no owner.
		String brandOwnerName = null;

		int i = brandIDs.indexOf(brandID);
		if  (i >= 0)
			brandOwnerName = brandOwnerNames.elementAt(i);

		return brandOwnerName;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a brand ID from a name.
	//
	// 	Params:
	// 	-------
	//		brandName - Brand name.
	//--------------------------------------------------------------------------
	private int getBrandID(String brandName)
	{
		// Name to ID for brands. The blank entry and unknown names give 0, and duplicate names
		// resolve to the first in name order.
		Integer brandID = new Integer(0);

		int i = brandNames.indexOf(brandName);
		if  (i >= 0)
			brandID = brandIDs.elementAt(i);

		return brandID.intValue();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads the brands.
	//--------------------------------------------------------------------------
	private void getBrands() throws Exception
	{
        int     brandID;
        String  brandName;
        String  brandOwnerName;
        ResultSet resultSet;

		// Initialise
		brandIDs.removeAllElements();
		// All three brand vectors are cleared and seeded together so their indexes stay aligned.
		// If they drifted apart, a brand would be paired with another brand's ID or owner.
		brandNames.removeAllElements();
		brandOwnerNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		brandOwnerNames.addElement("");

        // Select all brands and brand owners ordered by brand name
        String query = " select tblBrand.ID,\t tblBrand.Name, "+
					   "        tblBrandOwner.Name "+
            		   " from\t tblBrand left join tblBrandOwner on " +
					   "     tblBrandOwner.ID = tblBrand.BrandOwnerID "+    
                	   " order by tblBrand.Name";

        // The left join keeps brands that have no owner. For those, getString(3) returns null and
        // null is stored in brandOwnerNames.
        try { 
        	// ...Execute the query
			resultSet = Params.db_statement.executeQuery(query);

	        while (resultSet.next() == true)
	        {
	        	brandID        = resultSet.getInt(1);
	        	brandName      = resultSet.getString(2);
	        	brandOwnerName = resultSet.getString(3);
	
	        	// Trim strings
	        	if  (brandName != null)
	        		brandName = brandName.trim();
	        	// Names are trimmed only when present, so a null owner stays null rather than
	        	// becoming "".
	        	if  (brandOwnerName != null)
	        		brandOwnerName = brandOwnerName.trim();
	
	        	// Load the brand arrays
	        	brandIDs.addElement(new Integer(brandID));
	        	brandNames.addElement(brandName);
	        	brandOwnerNames.addElement(brandOwnerName);
	        }
	
	        resultSet.close();
        }
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		
		// The brand combo takes brandNames with the blank first, sized 202 by 20 like the
		// category, colour and size combos.
		brand.setDataList(brandNames);
		brand.setPreferredSize(new Dimension(202, 20));
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a name from a product category ID.
	//
	// 	Params:
	// 	-------
	//		productCategoryID - ProductCategory ID.
	//--------------------------------------------------------------------------
	private String getProductCategoryName(int productCategoryID)
	{
		// Returns the category name at the index of the ID, or null when the ID was not loaded.
		String productCategoryName = null;

		int i = productCategoryIDs.indexOf(productCategoryID);
		if  (i >= 0)
			productCategoryName = productCategoryNames.elementAt(i);

		return productCategoryName;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a product category ID from a name.
	//
	// 	Params:
	// 	-------
	//		productCategoryName - ProductCategory name.
	//--------------------------------------------------------------------------
	private int getProductCategoryID(String productCategoryName)
	{
		// Category name to ID. Blank or unknown gives 0, which save() stores and modified()
		// compares against.
		Integer productCategoryID = new Integer(0);

		int i = productCategoryNames.indexOf(productCategoryName);
		if  (i >= 0)
			productCategoryID = productCategoryIDs.elementAt(i);

		return productCategoryID.intValue();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads the product categories.
	//--------------------------------------------------------------------------
	private void getProductCategories() throws Exception
	{
        int     productCategoryID;
        String  productCategoryName;
        ResultSet resultSet;

		// Initialise
		productCategoryIDs.removeAllElements();
		// Same reset as the other loaders: the blank entry with ID 0 sits at index 0 ahead of the
		// categories in name order.
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

        // Select all product categories
        String query = " select ID,\t Name "+
            		   " from\t tblPOSProductCategory "+    
                	   " order by Name";

        // Every row of tblPOSProductCategory is listed, with no filter.
        try { 
        	// ...Execute the query
			resultSet = Params.db_statement.executeQuery(query);

	        while (resultSet.next() == true)
	        {
	        	productCategoryID   = resultSet.getInt(1);
	        	productCategoryName = resultSet.getString(2);
	
	        	// Trim strings
	        	if  (productCategoryName != null)
	        		productCategoryName = productCategoryName.trim();
	
	        	// Load the product category arrays
	        	productCategoryIDs.addElement(new Integer(productCategoryID));
	        	productCategoryNames.addElement(productCategoryName);
	        }
	
	        resultSet.close();
        }
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		
		// Category names go to the combo after the reload, sized 202 by 20.
		productCategory.setDataList(productCategoryNames);
		productCategory.setPreferredSize(new Dimension(202, 20));
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a name from a product colour ID.
	//
	// 	Params:
	// 	-------
	//		productColourID - ProductColour ID.
	//--------------------------------------------------------------------------
	private String getProductColourName(int productColourID)
	{
		// Colour ID to name, null when not loaded.
		String productColourName = null;

		int i = productColourIDs.indexOf(productColourID);
		if  (i >= 0)
			productColourName = productColourNames.elementAt(i);

		return productColourName;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a product colour ID from a name.
	//
	// 	Params:
	// 	-------
	//		productColourName - ProductColour name.
	//--------------------------------------------------------------------------
	private int getProductColourID(String productColourName)
	{
		// Colour name to ID, 0 for the blank entry or a name that is not in the list.
		Integer productColourID = new Integer(0);

		int i = productColourNames.indexOf(productColourName);
		if  (i >= 0)
			productColourID = productColourIDs.elementAt(i);

		return productColourID.intValue();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads the product colours.
	//--------------------------------------------------------------------------
	private void getProductColours() throws Exception
	{
        int     productColourID;
        String  productColourName;
        ResultSet resultSet;

		// Initialise
		productColourIDs.removeAllElements();
		// Resets colours with the blank entry at index 0. getProductDescription() relies on index
		// 0 meaning "no colour".
		productColourNames.removeAllElements();
		productColourIDs.addElement(new Integer(0));
		productColourNames.addElement("");

        // Select all product colours
        String query = " select ID,\t Name "+
            		   " from\t tblPOSProductColour "+    
                	   " order by Name";

        // Every colour row is read in name order, and its trimmed name is appended together with
        // its ID.
        try { 
        	// ...Execute the query
			resultSet = Params.db_statement.executeQuery(query);

	  		while (resultSet.next() == true)
	  		{
				productColourID   = resultSet.getInt(1);
				productColourName = resultSet.getString(2);
	
				// Trim strings
				if  (productColourName != null)
					productColourName = productColourName.trim();
	
				// Load the product colour arrays
				productColourIDs.addElement(new Integer(productColourID));
				productColourNames.addElement(productColourName);
			}
	
	  		resultSet.close();
        }
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		
		// Colour names go to the combo, sized 202 by 20.
		productColour.setDataList(productColourNames);
		productColour.setPreferredSize(new Dimension(202, 20));
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a name from a product size ID.
	//
	// 	Params:
	// 	-------
	//		productSizeID - ProductSize ID.
	//--------------------------------------------------------------------------
	private String getProductSizeName(int productSizeID)
	{
		// Size ID to name, null when not loaded.
		String productSizeName = null;

		int i = productSizeIDs.indexOf(productSizeID);
		if  (i >= 0)
			productSizeName = productSizeNames.elementAt(i);

		return productSizeName;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads a product size ID from a name.
	//
	// 	Params:
	// 	-------
	//		productSizeName - ProductSize name.
	//--------------------------------------------------------------------------
	private int getProductSizeID(String productSizeName)
	{
		// Size name to ID, 0 for the blank entry or a name that is not in the list.
		Integer productSizeID = new Integer(0);

		int i = productSizeNames.indexOf(productSizeName);
		if  (i >= 0)
			productSizeID = productSizeIDs.elementAt(i);

		return productSizeID.intValue();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Loads the product sizes.
	//--------------------------------------------------------------------------
	private void getProductSizes() throws Exception
	{
        int     productSizeID;
        String  productSizeName;
        ResultSet resultSet;

		// Initialise
		productSizeIDs.removeAllElements();
		// Resets sizes with the blank entry at index 0, which getProductDescription() treats as
		// "no size".
		productSizeNames.removeAllElements();
		productSizeIDs.addElement(new Integer(0));
		productSizeNames.addElement("");

        // Select all product sizes
        String query = " select ID,\t Name "+
            		   " from\t tblPOSProductSize "+    
                	   " order by Name";

        // Sizes are listed in name order, which orders them as text rather than by any size rank.
        try { 
        	// ...Execute the query
			resultSet = Params.db_statement.executeQuery(query);

	  		while (resultSet.next() == true)
	  		{
				productSizeID   = resultSet.getInt(1);
				productSizeName = resultSet.getString(2);
	
				// Trim strings
				if  (productSizeName != null)
					productSizeName = productSizeName.trim();
	
				// Load the product size arrays
				productSizeIDs.addElement(new Integer(productSizeID));
				productSizeNames.addElement(productSizeName);
			}
	
	  		resultSet.close();
        }
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
		
		// Size names go to the combo, sized 202 by 20.
		productSize.setDataList(productSizeNames);
		productSize.setPreferredSize(new Dimension(202, 20));
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Load a descriptive name for the product.
	//--------------------------------------------------------------------------
	private String getProductDescription()
	{
		// For example, brand "Alpha", category "Shirt", colour "Red", an empty slogan, gender
		// "Men's" and size "M" give "Alpha Shirt Red Men's M". Brand and category are always
		// joined with a space whatever their values, so the string is never empty and each
		// optional part below gets a leading space.
		String description = "";

		// Build from the brand and category of product
		description = (String)brand.getSelectedItem() + " " +
			          (String)productCategory.getSelectedItem();
		// If there is a colour
		if  (productColour.getSelectedIndex() > 0)
		{
			// Colour is added only when an entry other than the blank one at index 0 is selected.
			if  (description.equals("") == false)
				description += " ";
			description += (String)productColour.getSelectedItem();
		}
		// If there is some sloganText
		if  (sloganText.getText().equals("") == false)
		{
			// The slogan text is appended as typed, without trimming.
			if  (description.equals("") == false)
				description += " ";
			description += sloganText.getText();
		}
		// If there is a gender
		if  (gender.getSelectedIndex() > 0)
		{
			// Gender index 0 is the blank entry of genders, so only "Men's" or "Women's" is ever
			// added.
			if  (description.equals("") == false)
				description += " ";
			description += (String)gender.getSelectedItem();
		}
		// If there is a product size
		if  (productSize.getSelectedIndex() > 0)
		{
			// Size is added last and only when a non-blank entry is selected, so it always ends
			// the description.
			if  (description.equals("") == false)
				description += " ";
			description += (String)productSize.getSelectedItem();
		}

		return description;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Starts the save process.
	//--------------------------------------------------------------------------
	private void actionSave() throws Exception
	{
		// getMethod with a null parameter array looks up a public method named "actionSave" that
		// takes no parameters, including inherited ones, and invoke with null arguments calls it
		// on the parent. A missing method surfaces as NoSuchMethodException. An exception thrown
		// inside the parent's method arrives wrapped in InvocationTargetException and is
		// unwrapped, so callers see the parent's own message.
		try
		{
		    @SuppressWarnings("rawtypes")
			Class []    parameterTypes = null;
			Object []   arguments      = null;
			Method      actionSaveMethod;

			// Perform save
			actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)          {throw e;}
		catch (IllegalAccessException e)         {throw e;}
		catch (InvocationTargetException e)      {throw (Exception)e.getCause();}
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Starts the previous record process.
	//--------------------------------------------------------------------------
	private void previousRecord() throws Exception
	{
		// Same reflective pattern as actionSave, naming "previousRecord". Which record comes
		// before is decided by the parent's method, not by this panel.
		try
		{
		    @SuppressWarnings("rawtypes")
			Class []    parameterTypes = null;
			Object []   arguments      = null;
			Method      previousRecordMethod;

			// Move to the previous record
			previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)          {throw e;}
		catch (IllegalAccessException e)         {throw e;}
		catch (InvocationTargetException e)      {throw (Exception)e.getCause();}
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Starts the next record process.
	//--------------------------------------------------------------------------
	private void nextRecord() throws Exception
	{
		// Same reflective pattern again for "nextRecord", with the parent's own exceptions
		// unwrapped before being rethrown.
		try
		{
		    @SuppressWarnings("rawtypes")
			Class []    parameterTypes = null;
			Object []   arguments      = null;
			Method      nextRecordMethod;

			// Move to the next record
			nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)          {throw e;}
		catch (IllegalAccessException e)         {throw e;}
		catch (InvocationTargetException e)      {throw (Exception)e.getCause();}
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Check that any mandatory fields have been entered, and throw an
	//      exception if not entered.
	//--------------------------------------------------------------------------
	public void checkMand() throws Exception
	{
		// Product code must be entered
		if  (productCode.getText().equals(""))
		{
			// Focus moves to the code field before the exception, so when the caller shows the
			// message the user is already on the field to fill in. The test uses the untrimmed
			// text.
			productCode.requestFocus();
			throw new Exception("Enter a product code");
		}
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Initialise.
	//--------------------------------------------------------------------------
	public void init()
	{
		// The amount format from Params is applied only to the purchase price; productWeight keeps
		// its own formatting.
		purchasePrice.setAmountFormat(Params.amountFormat);
    
		try
		{
			// The loaders run in this order and the first failure stops the rest, so later lookups
			// keep whatever they held before. The error is then shown and the form is still
			// cleared.
			getSuppliers();
			getBrands();
			getProductCategories();
			getProductColours();
			getProductSizes();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// clear() must follow the loaders because it selects index 0, the blank entry each loader
		// adds, in every lookup combo.
		clear();
		productCode.requestFocus();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Clear all fields.
	//--------------------------------------------------------------------------
	public void clear()
	{
		// With productID 0, the next save() inserts a new row unless a row with ID 0 exists.
		productID        = 0;

		// Navigation stays disabled until find(long, boolean, boolean) enables it for a loaded
		// record.
		previous.setEnabled(false);
		next.setEnabled(false);

		productCode.setText("");
		description.setText("");
		// Index 0 selects the blank entry, so each lookup maps back to ID 0 and gender to 0.
		supplier.setSelectedIndex(0);
		inactive.setSelected(false);
		brand.setSelectedIndex(0);
		brandOwnerName.setText("");
		productCategory.setSelectedIndex(0);
		productColour.setSelectedIndex(0);
		sloganText.setText("");
		productSize.setSelectedIndex(0);
		gender.setSelectedIndex(0);
		// Any exception from blanking the amount fields is ignored so the remaining fields are
		// still cleared.
		try {productWeight.setAmount("");} catch (Exception ex) {}
		try {purchasePrice.setAmount("");} catch (Exception ex) {}
		// A cleared form counts as holding no product, so modified() compares it against blanks
		// and reports false until the user enters something.
		foundProduct        = false;
		productCode.requestFocus();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Find a product.
	//
	//	Params:
	//	-------
	//		productID    - ID of product to find
	//
	//--------------------------------------------------------------------------
	public void find(long productID, boolean enablePrevious, boolean enableNext) throws Exception
	{
        // Clear all fields
        clear();
        // Assign the ID
        this.productID = productID;
        // The ID is assigned after clear(), which resets it to 0. The button states likewise
        // replace the disabled state that clear() leaves, and then find() reads the row.
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        // Find the product
        find();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Find a product.
	//--------------------------------------------------------------------------
	public void find() throws Exception
	{
		// foundProduct starts false, so if no row matches, the panel is treated as a new product.
		finding      = true;
		foundProduct = false;

		// Load the product
        String query = " select ProductCode,\t Description, "+
                	   "        SupplierID,        Inactive, "+
                	   "        BrandID,        ProductCategoryID, "+
                	   "        ProductColourID,        SloganText, "+
                	   "        ProductSizeID,        GenderID, "+
                	   "        ProductWeight,        PurchasePrice "+
                       " from\t tblPOSProduct "+
                       " where\t ID = " + productID;

        // productID is a long concatenated into the SQL, so the where clause compares a plain
        // number.
        try { 
        	// ...Execute the query
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            // Only the first matching row is read. When none matches, the fields keep their
            // current values, which are blank after find(long, boolean, boolean), and foundProduct
            // stays false.
            if  (resultSet.next() == true)
            {
				int    supplierID;
				String inactive;
				int    brandID;
				int    productCategoryID;
				int    productColourID;
				int    productSizeID;
				int    genderID;

				// Text columns go straight into the fields and are trimmed just below, so
				// surrounding spaces stored in the columns do not appear on screen.
				productCode.setText(resultSet.getString(1));
				description.setText(resultSet.getString(2));
				supplierID = resultSet.getInt(3);
				inactive   = resultSet.getString(4);
				brandID    = resultSet.getInt(5);
				productCategoryID = resultSet.getInt(6);
				productColourID = resultSet.getInt(7);
				sloganText.setText(resultSet.getString(8));
				productSizeID = resultSet.getInt(9);
				genderID = resultSet.getInt(10);
				// getFloat returns 0 for a SQL NULL, so a missing weight or price shows as 0.
				productWeight.setAmount(resultSet.getFloat(11));
				purchasePrice.setAmount(resultSet.getFloat(12));

	        	// Trim strings
	        	if  (productCode.getText().equals("") == false)
	        		productCode.setText(productCode.getText().trim());
	        	if  (description.getText().equals("") == false)
	        		description.setText(description.getText().trim());
	        	if  (sloganText.getText().equals("") == false)
	        		sloganText.setText(sloganText.getText().trim());

	        	// Set the inactive indicator
	        	if  (inactive != null && inactive.equals("T") == true)
	        		this.inactive.setSelected(true);

	        	// Load selections
	        	supplier.setSelectedItem(getSupplierName(supplierID));
	        	// Each stored ID becomes the name at the same index of its vectors. An ID that is
	        	// not loaded gives null. The inactive box was ticked above only for the value "T";
	        	// otherwise it keeps the unticked state set by clear().
	        	brand.setSelectedItem(getBrandName(brandID));
	        	productCategory.setSelectedItem(getProductCategoryName(productCategoryID));
	        	productColour.setSelectedItem(getProductColourName(productColourID));
	        	productSize.setSelectedItem(getProductSizeName(productSizeID));
	        	// The gender ID is used directly as the combo index, so it has to be 0, 1 or 2 to
	        	// match the positions in genders.
	        	gender.setSelectedIndex(genderID);

		       	// Moving the caret to 0 makes a long description show from its start.
		       	description.setCaretPosition(0);

	        	// Found the product
	        	foundProduct = true;
            }

            resultSet.close();
        }
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

        // Reached only when the query succeeded; focus then returns to the code field.
        finding = false;
		productCode.requestFocus();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Add a new product.
	//--------------------------------------------------------------------------
	public void add()
	{
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Saves the product details to the database.
	//--------------------------------------------------------------------------
	public long save() throws Exception
	{
		// Initialise
		boolean insert  = true;

		// Validate the data
		try  { checkMand();}
        catch (Exception me) {throw me;}

		// An existing row with this ID means update. No row, as after clear() with ID 0, means
		// insert.
		String select = "select 0 from tblPOSProduct where ID = " + productID;

		try
		{
			// Only the existence of the row matters, so the query selects a constant rather than
			// any columns.
			ResultSet resultSet = Params.db_statement.executeQuery(select);

			if  (resultSet.next() == true)
				insert = false;

			resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

		// Format text fields
	    String productCode = null;
	    // Empty text becomes null so setText binds SQL NULL instead of an empty string. Inactive
	    // is stored as "T" or "F", the same letters find() and modified() test for.
	    String description = null;
	    String inactive = "F";
	    String sloganText = null;
	    if  (this.productCode.getText().equals("") == false)
	      productCode = this.productCode.getText();
	    if  (this.description.getText().equals("") == false)
	      description = this.description.getText();
	    if  (this.sloganText.getText().equals("") == false)
	      sloganText = this.sloganText.getText();
	    if  (this.inactive.isSelected() == true)
	      inactive = "T";

		// Check that the product code has not already been allocated
	    if  (productCode != null)
	    {
		    // The duplicate check runs only when a code was entered, which checkMand already
		    // requires. On update, the row's own ID is excluded so re-saving the same code does
		    // not clash with itself.
		    boolean productCodeExists   = false;
		    String  productDescription = "";
            String query = " select Description "+
			               " from   tblPOSProduct "+
			               " where  ProductCode = ?";
	
			// Updating an existing product
			if  (insert == false)
			    query += " and    ID <> ?";

			try
			{
	            // Parameter 1 is the code. Parameter 2, the ID, is bound only when the " and ID <>
	            // ?" clause was appended for an update.
	            PreparedStatement statement = Params.db.prepareStatement(query);
	            statement.setString(1, productCode);
	            if  (insert == false)
	                statement.setLong(2, productID);
	            ResultSet resultSet = statement.executeQuery();
	
	            if  (resultSet.next() == true)
	            {
	                productDescription = resultSet.getString(1);

	                // Trim strings
	                if  (productDescription != null)
	                	productDescription = productDescription.trim();

	                // Product code already exists
	                productCodeExists = true;
	            }

	            resultSet.close();
	            statement.close();
			}
			catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
			
			// The message names the product found with the code, using its trimmed description,
			// and the save stops before anything is written.
			if  (productCodeExists == true)
			    throw new Exception("Product code:" + this.productCode.getText() + " has already been allocated to product: "+productDescription);
	    }

		// Build the sql statement
		String saveStatement = "";
		// For an insert, IDGenerator.getID supplies a new ID for column ID of tblPOSProduct and
		// stores it in productID before binding. If that call throws, the exception propagates and
		// no statement is run.
		if  (insert == true)
		{
			// Inserting a product - generate a product ID
			try {productID = IDGenerator.getID("tblPOSProduct", "ID");}
			catch (Exception ex) {throw ex;}

			// The insert and update list the same twelve columns in the same order, apart from ID,
			// which lets one binding sequence below serve both.
			saveStatement = " insert into tblPOSProduct\t(ID,\t ProductCode,\t Description, "+
							"		SupplierID,\t Inactive,\t BrandID, "+
							"		ProductCategoryID,\t ProductColourID,\t SloganText, "+
							"		ProductSizeID,\t GenderID,\t ProductWeight, "+
							"		PurchasePrice) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		else
		{
			// Update of existing product
			saveStatement = " update tblPOSProduct "+
		                    " set    ProductCode = ?,\t"+
		                    "     Description = ?,\t"+
		                    "     SupplierID = ?,\t"+
		                    "     Inactive = ?,\t"+
		                    "     BrandID = ?,\t"+
		                    "     ProductCategoryID = ?,\t"+
		                    "     ProductColourID = ?,\t"+
		                    "     SloganText = ?,\t"+
		                    "     ProductSizeID = ?,\t"+
		                    "     GenderID = ?,\t"+
		                    "     ProductWeight = ?,\t"+
		                    "     PurchasePrice = ?" +
			                " where  ID = ?";
		}

		try
		{
			PreparedStatement statement = Params.db.prepareStatement(saveStatement);
			// index counts placeholders. For an insert, ID takes 1 and the twelve fields take 2 to
			// 13. For an update, the fields take 1 to 12 and the ID binds 13 in the where clause.
			int index = 1;
			if  (insert == true)
				statement.setLong(index++, productID);
			setText(statement, index++, productCode);
			setText(statement, index++, description);
			// Selected names go back to IDs through the lookup vectors, so a blank or unknown name
			// saves ID 0.
			statement.setInt(index++, getSupplierID((String)supplier.getSelectedItem()));
			statement.setString(index++, inactive);
			statement.setInt(index++, getBrandID((String)brand.getSelectedItem()));
			statement.setInt(index++, getProductCategoryID((String)productCategory.getSelectedItem()));
			statement.setInt(index++, getProductColourID((String)productColour.getSelectedItem()));
			setText(statement, index++, sloganText);
			statement.setInt(index++, getProductSizeID((String)productSize.getSelectedItem()));
			// Gender is saved as the combo index, matching gender_MALE and gender_FEMALE.
			statement.setInt(index++, gender.getSelectedIndex());
			// Amounts are bound as doubles; find() and modified() read them back with getFloat.
			statement.setDouble(index++, productWeight.getAmount());
			statement.setDouble(index++, purchasePrice.getAmount());
			if  (insert == false)
				statement.setLong(index++, productID);
			statement.executeUpdate();
			statement.close();
			// The write is committed explicitly here. On any failure, rollback is attempted and
			// its own error ignored, so the original error is the one thrown.
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try { Params.db.rollback(); } catch (SQLException sqlex){}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException sqlex){}
			throw ex;
		}

		// After a save the panel counts as holding a stored row, so modified() now compares
		// against the database.
		foundProduct        = true;
	    return(productID);
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Binds a text value to a statement, binding NULL when absent.
	//--------------------------------------------------------------------------
	private static void setText(PreparedStatement statement, int index, String value) throws SQLException
	{
		// A null value binds SQL NULL typed as VARCHAR; anything else, including text with spaces,
		// is bound as given.
		if  (value == null)
			statement.setNull(index, Types.VARCHAR);
		else
			statement.setString(index, value);
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Determines if any of the fields on the panel have been modified.
	//--------------------------------------------------------------------------
	public boolean modified()
	{
		// Without a found product, the baseline is these blank defaults, so a cleared panel
		// reports false and any entry reports true.
		boolean modifiedFlag = false;

		// Compare against the fields read from the database
	    // Initialise
	    String  productCode   = "";
	    String  description   = "";
	    int		supplierID = 0;
	    boolean	inactive   = false;
	    int     brandID = 0;
	    int     productCategoryID = 0;
	    int     productColourID = 0;
	    String  sloganText    = "";
	    int     productSizeID = 0;
	    int     genderID = 0;
	    float   productWeight = 0;
	    float   purchasePrice = 0;

	    if  (foundProduct == true)
	    {
            String query = " select ProductCode,        Description, "+
                           "        SupplierID,        Inactive, "+
                           "        BrandID,        ProductCategoryID, "+
                           "        ProductColourID,        SloganText, "+
                           "        ProductSizeID,        GenderID, "+
                           "        ProductWeight,        PurchasePrice "+
                           " from   tblPOSProduct "+
                           " where  ID = " + productID;

            // If the row has disappeared since it was loaded, resultSet.next() is false and the
            // blank defaults remain the baseline.
            try { 
	        	// ...Execute the query
	            ResultSet resultSet = Params.db_statement.executeQuery(query);

	            if  (resultSet.next() == true)
	            {
	        		String inactiveStr;

	            	productCode   = resultSet.getString(1);
	        		description   = resultSet.getString(2);
	        		supplierID = resultSet.getInt(3);
	        		inactiveStr   = resultSet.getString(4);
	        		brandID = resultSet.getInt(5);
	        		productCategoryID = resultSet.getInt(6);
	        		productColourID = resultSet.getInt(7);
	        		sloganText    = resultSet.getString(8);
	        		productSizeID = resultSet.getInt(9);
	        		genderID = resultSet.getInt(10);
	        		productWeight = resultSet.getFloat(11);
	        		purchasePrice = resultSet.getFloat(12);

					// Trim strings
	            	if  (productCode != null)
	            		productCode = productCode.trim();
	            	else
	            		productCode = "";
	            	// Null text columns become "" because the screen fields are compared as
	            	// trimmed strings. Trimming both sides means differences in surrounding spaces
	            	// do not count as changes.
	            	if  (description != null)
	            		description = description.trim();
	            	else
	            		description = "";
	            	if  (sloganText != null)
	            		sloganText = sloganText.trim();
	            	else
	            		sloganText = "";
	
	            	// Assign the boolean flag
	            	if  (inactiveStr != null && inactiveStr.equals("T") == true)
	            		inactive = true;
	            }

	            // Any error while reading the row makes the method report unchanged, so the
	            // navigation buttons then move on without prompting.
	            resultSet.close();
	        }
			catch (Exception ex) {return false;}
	    }

    	// Compare against the screen fields
    	if  (productCode.equals(this.productCode.getText().trim()) == false)
    		modifiedFlag = true;
    	if  (description.equals(this.description.getText().trim()) == false)
    		modifiedFlag = true;
	    // Selections are compared as IDs through the lookup vectors, so choosing the blank entry
	    // equals a stored 0.
	    if  (supplierID != getSupplierID((String)supplier.getSelectedItem()))
    		modifiedFlag = true;
    	if  (inactive != this.inactive.isSelected())
    		modifiedFlag = true;
	    if  (brandID != getBrandID((String)brand.getSelectedItem()))
    		modifiedFlag = true;
	    if  (productCategoryID != getProductCategoryID((String)productCategory.getSelectedItem()))
    		modifiedFlag = true;
	    if  (productColourID != getProductColourID((String)productColour.getSelectedItem()))
    		modifiedFlag = true;
    	if  (sloganText.equals(this.sloganText.getText().trim()) == false)
    		modifiedFlag = true;
	    if  (productSizeID != getProductSizeID((String)productSize.getSelectedItem()))
    		modifiedFlag = true;
	    if  (genderID != gender.getSelectedIndex())
    		modifiedFlag = true;
	    // The screen amounts are cast to float because the stored values were read with getFloat.
	    // For example, a stored 0.1 read as 0.1f equals (float)0.1 from the field.
	    if  (productWeight != (float)this.productWeight.getAmount())
    		modifiedFlag = true;
	    if  (purchasePrice != (float)this.purchasePrice.getAmount())
    		modifiedFlag = true;

	    // Every field is checked even after a difference is found; the result only says whether
	    // any differed.
	    return modifiedFlag;
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Adds a KeyListener to the panel.
	//
	// 	Params:
	// 	-------
	//		l - the KeyListener to be added.
	//--------------------------------------------------------------------------
	public void addKeyListener(KeyListener l)
	{
		// Overrides JPanel.addKeyListener to attach the listener to each input field, so keys
		// typed in any field reach it. The panel itself gets no listener because super is not
		// called.
		productCode.addKeyListener(l);
		description.addKeyListener(l);
		supplier.addKeyListener(l);
		inactive.addKeyListener(l);
		brand.addKeyListener(l);
		brandOwnerName.addKeyListener(l);
		productCategory.addKeyListener(l);
		productColour.addKeyListener(l);
		sloganText.addKeyListener(l);
		productSize.addKeyListener(l);
		gender.addKeyListener(l);
		productWeight.addKeyListener(l);
		purchasePrice.addKeyListener(l);
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Delete a product.
	//
	// 	Params:
	// 	-------
	//		productID  - product to delete
	//--------------------------------------------------------------------------
	public static void deletePOSProduct(long productID) throws Exception
	{
  		// This static method needs no panel. The product code is read only for the messages. If
  		// the ID has no row, the code stays "" and the delete below removes nothing.
  		String query  = "";
  		String delete = "";
  		String productCode = "";

  		try
  		{
  			// Load the product code
  			query = " select ProductCode from   tblPOSProduct "+
			        " where  ID = " + productID;
  	
  			// Load the data
            ResultSet resultSet = Params.db_statement.executeQuery(query);
  	
  			// Only the first row is used; the ID is expected to match at most one product.
  			if  (resultSet.next() == true)
  			{
  			    productCode = resultSet.getString(1);
  	
  	        	// Trim strings
  				if  (productCode != null)
			       		productCode = productCode.trim();
	        }

            resultSet.close();
	
  			// Check that the product has not been assigned to stock
  			boolean assigned = false;
            // Each check looks for any row that refers to the product and refuses the delete with
            // a message naming the code. Stock is checked first, then purchase order items, then
            // kit items.
            query = " select 0 from   tblPOSStock "+
                    " where  ProductID = " + productID;
  	
  			try
  			{
  				// Exequte the query
  				resultSet = Params.db_statement.executeQuery(query);
  	
  				if  (resultSet.next() == true)
  				    assigned = true;
	
  				resultSet.close();
  			}
  			catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
  			
  			// This Exception lands in the outer catch, which rolls back before rethrowing it.
  			if  (assigned == true)
  			    throw new Exception("Product code '"+productCode+"' has been assigned to stock");
  	
  			// Check that the product has not been assigned to a purchase order
  			assigned = false;
            query = " select 0 from   tblPOSPurchaseOrderItem "+
                    " where  ProductID = " + productID;
  	
  			try
  			{
  				// Exequte the query
  				resultSet = Params.db_statement.executeQuery(query);
  	
  				if  (resultSet.next() == true)
  				    assigned = true;
	
  				resultSet.close();
  			}
  			catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
  			
  			if  (assigned == true)
  			    throw new Exception("Product '"+productCode+"' has been assigned to one or more purchase order(s)");
  	
  			// Check that the product has not been assigned to a kit
  			assigned = false;
            query = " select 0 from   tblPOSKitItem "+
                    " where  ProductID = " + productID;
  	
  			try
  			{
  				// Exequte the query
  				resultSet = Params.db_statement.executeQuery(query);
  	
  				if  (resultSet.next() == true)
  				    assigned = true;
	
  				resultSet.close();
  			}
  			catch (SQLException ex) {throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
  			
  			if  (assigned == true)
  			    throw new Exception("Product '"+productCode+"' has been assigned to one or more POS kit(s)");
  	
  			// Delete the POS product
  	    	delete = 	" delete from tblPOSProduct "+
  	    	        	" where  ID = " + productID;
  	    	// The delete runs only after all three checks found no references, and it is committed
  	    	// at once.
  	    	Params.db_statement.executeUpdate(delete);
  	    	Params.db.commit();
  		}
  		catch (SQLException ex)
  		{
  			// Rollback errors are ignored so the original SQL error, wrapped with its state and
  			// code, is what the caller sees.
  			try { Params.db.rollback(); } catch (SQLException sqlex){}
  			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
  		}
  		catch (Exception ex)
  		{
  			try { Params.db.rollback(); } catch (SQLException sqlex){}
  			throw ex;
  		}
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		After a dialog has been closed, the focus is moved to this
	//      component.
	//--------------------------------------------------------------------------
	public void dialogClosed()
	{
		// Focus goes to the panel itself rather than to any particular field.
		requestFocus();
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Returns the product code of the panel
	//--------------------------------------------------------------------------
	public String getProductCode()
	{
		// Returns the raw text without trimming.
		return (productCode.getText());
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Returns the description of the panel
	//--------------------------------------------------------------------------
	public String getDescription()
	{
		return (description.getText());
	}

	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Returns the supplier ID of the panel
	//--------------------------------------------------------------------------
	public Integer getSupplierID()
	{
		// Returned as an Integer; 0 when the blank entry or an unknown name is selected.
		return ( getSupplierID((String) supplier.getSelectedItem()) );
	}
	
	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Returns the supplier name of the panel
	//--------------------------------------------------------------------------
	public String getSupplierName()
	{
		// The selected name exactly as the combo holds it, "" for the blank entry.
		return ( (String) supplier.getSelectedItem() );
	}
	
	//--------------------------------------------------------------------------
	// 	Description:
	// 	------------
	// 		Returns the brand ID of the panel
	//--------------------------------------------------------------------------
	public Integer getBrandID()
	{
		// The selected brand's ID, 0 for the blank entry or an unknown name.
		return (getBrandID((String) brand.getSelectedItem()));
	}
}
