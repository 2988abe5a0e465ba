/*
 * Builds a Swing search form for transfer orders and turns what the user enters into SQL
 * where-clause text. The constructor lays out the form once. init then loads every dropdown from
 * database tables through Params.db_statement and Params.db_statement2, clears the fields and
 * moves focus into the form. Each lookup dropdown is backed by two parallel vectors of IDs and
 * names, and index 0 of each holds ID 0 with a blank name meaning no filter. Choosing a brand
 * selects its brand owner and reloads the category and variety lists for that brand.
 * getWhereClause combines the order criteria with a product subquery built by
 * getProductWhereClause, and returns null when nothing is entered.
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
 * Panel holding the search fields; it keeps no search results itself, only the field values and
 * the ID/name lookup vectors that map dropdown text back to database IDs.
 */
class TransferOrderSearch extends JPanel{

	/**
	 * Choices for the yes/no filters; index 0 is blank so the default selection adds no condition,
	 * and positions 1 and 2 match booleanValue_YES and booleanValue_NO.
	 */
	public static final String[] booleanValues = {"", "Yes", "No"};

	/**
	 * Positions in booleanValues, compared with getSelectedIndex(); getProductWhereClause turns
	 * YES into the column value 'T' and NO into 'F'.
	 */
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;

	/**
	 * Display strings for positions 1 and 2 of booleanValues.
	 */
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";

	/**
	 * Labels for text-matching modes, indexed by the matchingValue_ constants below, e.g.
	 * matchingValue_CONTAINS = 1 selects "Contains".
	 */
	public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};

	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;

	/**
	 * Comparison operators for the three date filters; getWhereClause compares the position
	 * selected in each operator combo with the dateValue_ constants.
	 */
	public static final String[] dateValues = {"=", "<", "<=", ">", ">=", "between"};

	/**
	 * Each constant is the position of its operator in dateValues, so reordering that array
	 * changes which SQL operator a selection produces.
	 */
	public static final int dateValue_EQUAL = 0;
	public static final int dateValue_LESS_THAN = 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
	public static final int dateValue_GREATER_THAN = 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
	/**
	 * Only this choice shows the second date picker and builds a between-range; every other choice
	 * uses the first picker alone.
	 */
	public static final int dateValue_BETWEEN = 5;

//---------------------------------------------------------------------
	private Object parent;
	/**
	 * Owner window for the error dialogs shown when a dropdown load or brand refresh fails.
	 */
	private JFrame parentFrame;

	/**
	 * Exact-match criterion on tblTransferOrder.TransferOrderNumber; empty text adds no condition.
	 */
	private FormattedTextField	transferOrderNumber	= new FormattedTextField(6);
	/**
	 * Old and new warehouse selectors share the warehouseIDs/warehouseNames vectors, and the
	 * chosen name is mapped back to an ID by getWarehouseID.
	 */
	private AutoCompleteComboBox	oldWarehouseName	= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox	newWarehouseName	= new AutoCompleteComboBox(new Vector());
	private TextField		warehouseReference	= new TextField(10);
	/**
	 * Each date criterion has an operator combo, a From picker, and a To picker with its label;
	 * the pickers are created in detailsPanel(), so they stay null until setupPanel has run.
	 */
	private JComboBox		orderPlacedDateValue = new JComboBox((Object[])dateValues);
	private JDatePicker		orderPlacedDateFrom;
	private JLabel			orderPlacedDateToLabel	= new JLabel("  and: ");
	private JDatePicker		orderPlacedDateTo;
	private JComboBox		deliveredToWarehouseDateValue = new JComboBox((Object[])dateValues);
	private JDatePicker		deliveredToWarehouseDateFrom;
	private JLabel			deliveredToWarehouseDateToLabel	= new JLabel("  and: ");
	private JDatePicker		deliveredToWarehouseDateTo;
	private JComboBox		landedAtWarehouseDateValue = new JComboBox((Object[])dateValues);
	private JDatePicker		landedAtWarehouseDateFrom;
	private JLabel			landedAtWarehouseDateToLabel	= new JLabel("  and: ");
	private JDatePicker		landedAtWarehouseDateTo;
	private TextField		AADNumber	= new TextField(10);
	/**
	 * Exact-match product code; this and the product fields below feed getProductWhereClause
	 * rather than the order-level conditions.
	 */
	private TextField			productCode	= new TextField(6);
	private AutoCompleteComboBox			productDescription	= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox			supplier			= new AutoCompleteComboBox(new Vector());
	/**
	 * Blank/Yes/No filter on tblProduct.Inactive, using the shared booleanValues options.
	 */
	private JComboBox		inactive 			= new JComboBox(booleanValues);
	private AutoCompleteComboBox			brand				= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox			brandOwner			= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox			productCategory		= new AutoCompleteComboBox(new Vector());
	/**
	 * Variety and variant are filled from distinct tblProduct text values rather than ID lists, so
	 * they are filtered by text.
	 */
	private AutoCompleteComboBox			variety				= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox			variant				= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox			productLevel		= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox			palletType			= new AutoCompleteComboBox(new Vector());
	/**
	 * Filled from Duty.dutyTypes, and its selected position is used directly as DutyTypeID in the
	 * product filter.
	 */
	private AutoCompleteComboBox			dutyType			= new AutoCompleteComboBox(new Vector());
	private TextField			commodityCode		= new TextField(15);
	private TextField			bottleBarcode		= new TextField(15);
	private TextField			caseBarcode			= new TextField(15);
	private TextField			sageProductCodeBottle = new TextField(15);
	private TextField			sageProductCodeCase	= new TextField(15);
	private JComboBox		legalDueDiligence	= new JComboBox((Object[])booleanValues);

	/**
	 * Parallel lookup vectors: the ID at index i pairs with the name at index i, and every loader
	 * refills both together with ID 0 and a blank name at index 0.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String>  warehouseNames = new Vector<String>();
	private Vector<Integer> productIDs = new Vector<Integer>();
	private Vector<String>  productDescriptions = new Vector<String>();
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String>  supplierNames = new Vector<String>();
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String>  brandNames = new Vector<String>();
	private Vector<Integer> brandOwnerIDs = new Vector<Integer>();
	private Vector<String>  brandOwnerNames = new Vector<String>();
	private Vector<Integer> productCategoryIDs = new Vector<Integer>();
	private Vector<String>  productCategoryNames = new Vector<String>();
	/**
	 * Varieties and variants have no IDs; their vectors hold only the distinct text values, with a
	 * blank first entry.
	 */
	private Vector<String>  varieties = new Vector<String>();
	private Vector<String>  variants = new Vector<String>();
	private Vector<Integer> productLevelIDs = new Vector<Integer>();
	private Vector<String>  productLevelNames = new Vector<String>();
	private Vector<Integer> palletTypeIDs = new Vector<Integer>();
	private Vector<String>  palletTypeNames = new Vector<String>();

	/**
	 * Brand index last handled by the brand listeners; both the action and item listeners compare
	 * against it, so one brand change refreshes the dependent lists only once.
	 */
	private int currentBrandIndex = 0;

//---------------------------------------------------------------------
	TransferOrderSearch(Object parent, JFrame parentFrame){

		// Both references are stored first, then the layout is built; setupPanel creates the date
		// pickers that clear, addKeyListener and getWhereClause use later, so no public method
		// works before the constructor finishes.
		this.parent = parent;
		this.parentFrame = parentFrame;

		setupPanel();
	}

//---------------------------------------------------------------------
/** DESIGNER METHODS ***/
/** Set up display panel **/
	private void setupPanel(){

		// Both warehouse combos are editable and strict, while variety and variant are set
		// non-strict; the warehouse value is later looked up by name, so text not in
		// warehouseNames maps to ID 0.
		oldWarehouseName.setEditable(true);
		oldWarehouseName.setBackground(Color.white);
		oldWarehouseName.setStrict(true);

		newWarehouseName.setEditable(true);
		newWarehouseName.setBackground(Color.white);
		newWarehouseName.setStrict(true);

		warehouseReference.setBackground(Color.white);

		// Heading row for the fields in row1Panel; the padded second label shifts its heading over
		// the old-warehouse combo.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.add(new JLabel("         Old Warehouse:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(transferOrderNumber);
		row1Panel.add(oldWarehouseName);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("New Warehouse:"));
		// Blank spacer label that pushes the Reference heading over the reference field in
		// row3Panel.
		row2Panel.add(new JLabel("                                                                      "));
		row2Panel.add(new JLabel("Reference:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(newWarehouseName);
		row3Panel.add(warehouseReference);

		// Stacks the heading rows and field rows vertically with small struts between them.
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		// Wrapping the box in a left-aligned FlowLayout keeps it at its preferred width instead of
		// stretching it across the panel.
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// The tab content comes from the detailsPanel() and productsPanel() methods, not from the
		// local detailsPanel variable above, which holds the number and warehouse rows shown above
		// the tabs.
		JTabbedPane transferOrderPane = new JTabbedPane();
		transferOrderPane.add("Details", detailsPanel());
		transferOrderPane.add("Product(s)", productsPanel());

		// The number and warehouse rows sit at NORTH, and the tab pane fills the rest with a
		// 10-pixel vertical gap.
		setLayout(new BorderLayout(0, 10));
		add(detailsPanel, BorderLayout.NORTH);
		add(transferOrderPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the Details tab with the three date criteria and the AAD number, and creates the six
	 * date pickers as a side effect, so it must run before any method that reads them.
	 */
	private JPanel detailsPanel(){
/** TRANSFER ORDER - DETAILS TAB **/

		/** ORDER PLACED DATE **/
		orderPlacedDateValue.setEditable(false);
		// Takes its background from a fresh JPanel so the non-editable operator combo matches the
		// panel colour.
		orderPlacedDateValue.setBackground((new JPanel()).getBackground());
		orderPlacedDateValue.setPreferredSize(new Dimension(70, 20));
		// Shows the To label and picker only for the between operator; getWhereClause ignores the
		// To picker for every other operator, so hiding it matches what is searched.
		orderPlacedDateValue.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae){

				if(orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN){
					orderPlacedDateToLabel.setVisible(true);
					orderPlacedDateTo.setVisible(true);
				}
				else{
					orderPlacedDateToLabel.setVisible(false);
					orderPlacedDateTo.setVisible(false);
				}
			}
		});

		// Anonymous JDatePicker subclass: before committing, it fills an unset month or year in
		// dateModel from Params.getCurrentDate(), so an entry that leaves them unset takes the
		// current ones; a failure in either fill is ignored and the commit still proceeds.
		orderPlacedDateFrom = new JDatePicker(){
			public void commitEdit(){

				if(!dateModel.isSet(Calendar.MONTH)) try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception e){}
				if(!dateModel.isSet(Calendar.YEAR)) try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception e){}

				super.commitEdit();
			}
		};

		orderPlacedDateFrom.setPreferredSize(new Dimension(110, 20));
		orderPlacedDateFrom.setEditable(true);

		// Same month and year completion as the From picker; this one starts hidden until the
		// operator is set to between.
		orderPlacedDateTo = new JDatePicker(){
			public void commitEdit(){

				if(!dateModel.isSet(Calendar.MONTH)) try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception e){}
				if(!dateModel.isSet(Calendar.YEAR)) try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception e){}

				super.commitEdit();
			}
		};

		orderPlacedDateTo.setPreferredSize(new Dimension(110, 20));
		orderPlacedDateTo.setEditable(true);

		// Hidden at the start because the operator combo starts at index 0, the = operator, and
		// the listener only reacts to later changes.
		orderPlacedDateToLabel.setVisible(false);
		orderPlacedDateTo.setVisible(false);

		/** DELIVERED TO WAREHOUSE DATE **/
		deliveredToWarehouseDateValue.setEditable(false);
		// The delivered-to-warehouse criterion repeats the order-placed setup with its own combo,
		// pickers and label.
		deliveredToWarehouseDateValue.setBackground((new JPanel()).getBackground());
		deliveredToWarehouseDateValue.setPreferredSize(new Dimension(70, 20));
		deliveredToWarehouseDateValue.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae){

				if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN){
					deliveredToWarehouseDateToLabel.setVisible(true);
					deliveredToWarehouseDateTo.setVisible(true);
				}
				else{
					deliveredToWarehouseDateToLabel.setVisible(false);
					deliveredToWarehouseDateTo.setVisible(false);
				}
			}
		});

		// Same month and year completion before commit as the order-placed pickers.
		deliveredToWarehouseDateFrom = new JDatePicker(){
			public void commitEdit(){

				if(!dateModel.isSet(Calendar.MONTH)) try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception e){}
				if(!dateModel.isSet(Calendar.YEAR)) try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception e){}

				super.commitEdit();
			}
		};

		deliveredToWarehouseDateFrom.setPreferredSize(new Dimension(110, 20));
		deliveredToWarehouseDateFrom.setEditable(true);

		deliveredToWarehouseDateTo = new JDatePicker(){
			public void commitEdit(){

				if(!dateModel.isSet(Calendar.MONTH)) try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception e){}
				if(!dateModel.isSet(Calendar.YEAR)) try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception e){}

				super.commitEdit();
			}
		};

		deliveredToWarehouseDateTo.setPreferredSize(new Dimension(110, 20));
		deliveredToWarehouseDateTo.setEditable(true);

		/** LANDED AT WAREHOUSE DATE **/
		landedAtWarehouseDateValue.setEditable(false);
		// The landed-at-warehouse criterion follows the same operator, picker and label pattern.
		landedAtWarehouseDateValue.setBackground((new JPanel()).getBackground());
		landedAtWarehouseDateValue.setPreferredSize(new Dimension(70, 20));
		landedAtWarehouseDateValue.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae){

				if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN){
					landedAtWarehouseDateToLabel.setVisible(true);
					landedAtWarehouseDateTo.setVisible(true);
				}
				else{
					landedAtWarehouseDateToLabel.setVisible(false);
					landedAtWarehouseDateTo.setVisible(false);
				}
			}
		});

		// Same month and year completion before commit as the other From pickers.
		landedAtWarehouseDateFrom = new JDatePicker(){
			public void commitEdit(){

				if(!dateModel.isSet(Calendar.MONTH)) try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception e){}
				if(!dateModel.isSet(Calendar.YEAR)) try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception e){}

				super.commitEdit();
			}
		};

		landedAtWarehouseDateFrom.setPreferredSize(new Dimension(110, 20));
		landedAtWarehouseDateFrom.setEditable(true);

		landedAtWarehouseDateTo = new JDatePicker(){
			public void commitEdit(){

				if(!dateModel.isSet(Calendar.MONTH)) try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception e){}
				if(!dateModel.isSet(Calendar.YEAR)) try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception e){}

				super.commitEdit();
			}
		};

		landedAtWarehouseDateTo.setPreferredSize(new Dimension(110, 20));
		landedAtWarehouseDateTo.setEditable(true);

		/** LOAD PANELS **/
		JPanel orderPlacedPanel = new JPanel();
		// Each date row holds operator, spacer, From picker, To label and To picker from left to
		// right; FlowLayout lays out only visible components, so the row shrinks when the operator
		// is not between.
		orderPlacedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		orderPlacedPanel.add(orderPlacedDateValue);
		orderPlacedPanel.add(new JLabel("  "));
		orderPlacedPanel.add(orderPlacedDateFrom);
		orderPlacedPanel.add(orderPlacedDateToLabel);
		orderPlacedPanel.add(orderPlacedDateTo);

		JPanel deliveredToWarehouseDatePanel = new JPanel();
		deliveredToWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateValue);
		deliveredToWarehouseDatePanel.add(new JLabel("  "));
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateFrom);
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateToLabel);
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateTo);

		JPanel landedAtWarehouseDatePanel = new JPanel();
		landedAtWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateValue);
		landedAtWarehouseDatePanel.add(new JLabel("  "));
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateFrom);
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateToLabel);
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateTo);

		JPanel AADNumberPanel = new JPanel();
		AADNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		AADNumberPanel.add(AADNumber);

		JPanel labelsPanel = new JPanel();
		// Labels and field rows sit in two parallel four-row grids; adding a criterion means
		// adding one entry to each grid in the same position and raising the row count in both.
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
		labelsPanel.add(new JLabel("Order placed: "));
		labelsPanel.add(new JLabel("Delivered to warehouse: "));
		labelsPanel.add(new JLabel("Landed at warehouse: "));
		labelsPanel.add(new JLabel("AAD number: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel.add(orderPlacedPanel);
		fieldsPanel.add(deliveredToWarehouseDatePanel);
		fieldsPanel.add(landedAtWarehouseDatePanel);
		fieldsPanel.add(AADNumberPanel);

		/** LOAD DETAILS PANEL **/
		JPanel detailsPanel = new JPanel();
		// A left-aligned FlowLayout places the label grid beside the field grid at their preferred
		// sizes.
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

		return detailsPanel;
	}

	/**
	 * Builds the Product(s) tab: product code, description, supplier and inactive rows on top,
	 * with a nested tab pane holding the product detail fields.
	 */
	private JPanel productsPanel(){
/** TRANSFER ORDER - PRODUCT(S) TAB **/

		productDescription.setEditable(true);
		// Description and supplier combos are editable and strict; their selections are turned
		// back into IDs by getProductID and getSupplierID.
		productDescription.setBackground(Color.white);
		productDescription.setStrict(true);

		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		supplier.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Code:"));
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

		// Same vertical stacking as the transfer order heading rows in setupPanel.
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

		// Nested pane with a single Details tab built by setupProductDetailsPanel.
		JTabbedPane productPane = new JTabbedPane();
		productPane.add("Details", setupProductDetailsPanel());

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, BorderLayout.NORTH);

		// Header rows at NORTH and the nested tab pane in CENTER, mirroring the outer panel's
		// layout.
		JPanel productsPanel = new JPanel();
        productsPanel.setLayout(new BorderLayout(0, 10));
		productsPanel.add(topPanel, BorderLayout.NORTH);
        productsPanel.add(productPane, BorderLayout.CENTER);
		productsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return productsPanel;
	}

	/**
	 * Builds the product detail grid as two label/field column pairs of seven rows each, and wires
	 * the brand combo so that a brand change refreshes the brand owner, categories and varieties.
	 */
	private JPanel setupProductDetailsPanel(){
/** TRANSFER ORDER - PRODUCT(S) - DETAILS TAB **/

		/** BRAND **/
		brand.setEditable(true);
		brand.setBackground(Color.white);
		// deriveFont(Font.PLAIN) keeps the current family and size but removes bold or italic
		// styling for these combos.
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// Runs the brand refresh when the selected index differs from currentBrandIndex. The
		// current category and variety are saved first because getProductCategories and
		// getVarieties rebuild those lists, and they are reapplied by text afterwards.
		brand.addActionListener(new ActionListener(){

        	public void actionPerformed(ActionEvent ae){

				// Updating currentBrandIndex before the reloads stops a second refresh for the
				// same change. For example, in a move from index 0 to 3, whichever listener sees
				// it first stores 3, and the other then finds 3 equal and does nothing.
				if(brand.getSelectedIndex() != currentBrandIndex){
        	        currentBrandIndex = brand.getSelectedIndex();

					String currProductCategory = (String)productCategory.getSelectedItem();
	                String currVariety = (String)variety.getSelectedItem();

					// A failure in any of the three steps skips the later ones and shows one error
					// dialog; the saved category and variety are still reapplied afterwards.
					try{
						setBrandOwner();
						getProductCategories();
						getVarieties();
            	    }

            	    catch(Exception ex){
                		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                	}

	                // Blank or null saved values are not reapplied, leaving whatever the rebuilt
	                // list selects.
	                if(currProductCategory != null && !currProductCategory.equals(""))	productCategory.setSelectedItem(currProductCategory);
	                if(currVariety != null && !currVariety.equals(""))	variety.setSelectedItem(currVariety);
				}
         	}
		});

		// Item listener for the same refresh; only SELECTED events are handled, because a
		// selection change also fires a DESELECTED event for the old item.
		brand.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent	ie){
/** Refresh brand owner, categories and varieties for the selected brand **/

				if(ie.getStateChange() == ItemEvent.SELECTED){

       			    // Same guard as the action listener, so the refresh body runs once per brand
       			    // change.
       			    if(brand.getSelectedIndex() != currentBrandIndex){
           	    	    currentBrandIndex = brand.getSelectedIndex();

						String currProductCategory = (String)productCategory.getSelectedItem();
        	            String currVariety = (String)variety.getSelectedItem();

						try{
							setBrandOwner();
							getProductCategories();
							getVarieties();
                		}

                		catch(Exception ex){
                    		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    	}

                    	if(currProductCategory != null && !currProductCategory.equals(""))	productCategory.setSelectedItem(currProductCategory);
                    	if(currVariety != null && !currVariety.equals(""))	variety.setSelectedItem(currVariety);
                    }
                }
			}
		});

		/** BRAND OWNER **/
		brandOwner.setEditable(true);
		// setBrandOwner selects the brand owner after a brand change, but the owner remains a
		// separate filter in getProductWhereClause.
		brandOwner.setBackground(Color.white);
		brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
		brandOwner.setStrict(true);

		/** PRODUCT CATEGORY **/
		productCategory.setEditable(true);
		productCategory.setBackground(Color.white);
		productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
		productCategory.setStrict(true);

		/** VARIETY **/
		variety.setEditable(true);
		// Variety and variant are non-strict, and getProductWhereClause reads their selected text
		// rather than an index.
		variety.setBackground(Color.white);
		variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
		variety.setStrict(false);

		/** VARIANT **/
		variant.setEditable(true);
		variant.setBackground(Color.white);
		variant.setFont(variant.getFont().deriveFont(Font.PLAIN));
		variant.setStrict(false);

		/** PRODUCT LEVEL **/
		productLevel.setEditable(true);
		productLevel.setBackground(Color.white);
		productLevel.setFont(productLevel.getFont().deriveFont(Font.PLAIN));
		productLevel.setStrict(true);

		/** PALLET TYPE **/
		palletType.setEditable(true);
		palletType.setBackground(Color.white);
		palletType.setFont(palletType.getFont().deriveFont(Font.PLAIN));
		palletType.setStrict(true);

		/** DUTY TYPE **/
		dutyType.setEditable(true);
		// Duty types come from Duty.dutyTypes instead of a database table; the selected position
		// becomes DutyTypeID in getProductWhereClause, and index 0 adds no condition.
		dutyType.setBackground(Color.white);
		dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
		dutyType.setStrict(true);
		dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
		dutyType.setPreferredSize(new Dimension(120, 20));

		/** LEGAL DUE DILIGENCE **/
		legalDueDiligence.setPreferredSize(new Dimension(50, 20));

		/** LOAD PANELS **/
		JPanel brandPanel = new JPanel();
		// Each field sits in its own left-aligned FlowLayout panel so the GridLayout cell does not
		// stretch it to the cell width.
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

		/** LOAD DETAILS PANELS **/
		JPanel labelsPanel1 = new JPanel();
		// Seven label rows that match the seven field panels in fieldsPanel1 by position.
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
		// Right padding of 40 pixels separates the first label/field column pair from the second.
		detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

		JPanel labelsPanel2 = new JPanel();
		// Second seven-row column; its labels match fieldsPanel2 by position.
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

		// The two column pairs sit side by side in a left-aligned row with a 10-pixel margin.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(detailsPanel1);
		detailsPanel.add(detailsPanel2);
		detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		return detailsPanel;
	}

//---------------------------------------------------------------------
/** LOOK UP TABLES **/
	private String getWarehouseName(int warehouseID){

		// Reverse lookup by ID: returns the name at the same index in warehouseNames, or null when
		// the ID is not loaded; ID 0 gives the blank entry once getWarehouses has run.
		String warehouseName = null;

		int i = warehouseIDs.indexOf(new Integer(warehouseID));

		if(i >= 0)	warehouseName = warehouseNames.elementAt(i);

		return warehouseName;
	}

//---------------------------------------------------------------------
	private int getWarehouseID(String warehouseName){

		// Finds the name in warehouseNames and returns the ID at that index; an unknown name
		// yields 0, and with duplicate names indexOf returns the ID of the first match.
		Integer warehouseID = new Integer(0);
		int i = warehouseNames.indexOf(warehouseName);

		if(i >= 0)	warehouseID = warehouseIDs.elementAt(i);

		return warehouseID.intValue();
	}

//---------------------------------------------------------------------
	private void getWarehouses()throws Exception{
/** Get warehouse names to populate old and new warehouse dropdown selector boxes **/

		warehouseIDs.removeAllElements();
		// Both vectors are cleared and reseeded together so index i keeps pairing an ID with its
		// name; index 0 holds ID 0 and a blank name, which the where-clause builders treat as no
		// filter.
		warehouseNames.removeAllElements();

		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");

		// Rows come back ordered by name, so the dropdown lists warehouses alphabetically after
		// the blank entry.
		String query = " select ID,\t Name from\t tblWarehouse order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    warehouseID = resultSet.getInt(1);
            	String warehouseName = resultSet.getString(2);

				// Names are trimmed so that the combo text later passed to getWarehouseID matches
				// the stored entry; a null name is stored as null.
				if(warehouseName != null)	warehouseName = warehouseName.trim();

				warehouseIDs.addElement(new Integer(warehouseID));
            	warehouseNames.addElement(warehouseName);
			}

        	resultSet.close();
        }

		catch(SQLException ex){
			// Wraps the SQLException in a plain Exception whose message holds the text, SQL state
			// and error code, which loadDropdowns shows in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The current selection text is saved before setDataList replaces the list and is then
		// reapplied, so a reload keeps a non-null choice.
		String currValue = (String)oldWarehouseName.getSelectedItem();

		oldWarehouseName.setDataList(warehouseNames);

		if(currValue != null)	oldWarehouseName.setSelectedItem(currValue);
		// The width is set after the list is loaded; both warehouse combos are 300 pixels wide.
		oldWarehouseName.setPreferredSize(new Dimension(300, 20));

		currValue = (String)newWarehouseName.getSelectedItem();

		newWarehouseName.setDataList(warehouseNames);

		if(currValue != null)	newWarehouseName.setSelectedItem(currValue);
		newWarehouseName.setPreferredSize(new Dimension(300, 20));
	}

//---------------------------------------------------------------------
	private String getProductDescription(int productID){

		// ID-to-description lookup by parallel index; returns null if the ID was not loaded.
		String productDescription = null;

		int i = productIDs.indexOf(new Integer(productID));

		if(i >= 0)	productDescription = productDescriptions.elementAt(i);

		return productDescription;
	}

//---------------------------------------------------------------------
	private int getProductID(String productDescription){

		// Description-to-ID lookup; unknown text gives 0, which the caller never reaches for index
		// 0 because that selection is skipped.
		Integer productID = new Integer(0);
		int i = productDescriptions.indexOf(productDescription);

		if(i >= 0)	productID = productIDs.elementAt(i);

		return productID.intValue();
	}

//---------------------------------------------------------------------
	private void getProducts()throws Exception{
/** Get product descriptions to populate product dropdown selector box **/

		productIDs.removeAllElements();
		// Reseeds both vectors together with ID 0 and a blank description at index 0.
		productDescriptions.removeAllElements();

		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");

		// Every product is listed regardless of brand or supplier, sorted by description.
		String query = " select ID,\t Description from\t tblProduct order by Description";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    productID = resultSet.getInt(1);
            	String productDescription = resultSet.getString(2);

				if(productDescription != null)	productDescription = productDescription.trim();

				productIDs.addElement(new Integer(productID));
            	productDescriptions.addElement(productDescription);
			}

        	resultSet.close();
        }

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Saves the current description so it can be reapplied after the list is replaced.
		String currValue = (String)productDescription.getSelectedItem();

		productDescription.setDataList(productDescriptions);

		if(currValue != null)	productDescription.setSelectedItem(currValue);
		// Product descriptions get a 700-pixel combo, wider than the other lookups.
		productDescription.setPreferredSize(new Dimension(700, 20));
	}

//---------------------------------------------------------------------
	private String getSupplierName(int supplierID){

		// ID-to-name lookup by parallel index; returns null if the ID was not loaded.
		String supplierName = null;

		int i = supplierIDs.indexOf(new Integer(supplierID));

		if(i >= 0)	supplierName = supplierNames.elementAt(i);

		return supplierName;
	}

//---------------------------------------------------------------------
	private int getSupplierID(String supplierName){

		// Name-to-ID lookup; unknown names give 0.
		Integer supplierID = new Integer(0);
		int i = supplierNames.indexOf(supplierName);

		if(i >= 0)	supplierID = supplierIDs.elementAt(i);

		return supplierID.intValue();
	}

//---------------------------------------------------------------------
	private void getSuppliers()throws Exception{
/** Get product suppliers to populate supplier dropdown selector box **/

		supplierIDs.removeAllElements();
		// Same paired reseeding as the other loaders.
		supplierNames.removeAllElements();

		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		// Only rows with SupplierType = 1 are listed, so getSupplierID returns 0 for any other
		// supplier name.
		String query = " select ID,\t Name from\t tblSupplier where  SupplierType = 1 order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    supplierID = resultSet.getInt(1);
            	String supplierName = resultSet.getString(2);

				if(supplierName != null)	supplierName = supplierName.trim();

				supplierIDs.addElement(new Integer(supplierID));
            	supplierNames.addElement(supplierName);
			}

        	resultSet.close();
        }

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)supplier.getSelectedItem();

		supplier.setDataList(supplierNames);

		if(currValue != null)	supplier.setSelectedItem(currValue);
		supplier.setPreferredSize(new Dimension(500, 20));
	}

//---------------------------------------------------------------------
	private String getBrandName(int brandID){

		// ID-to-name lookup by parallel index; returns null if the ID was not loaded.
		String brandName = null;

		int i = brandIDs.indexOf(new Integer(brandID));

		if(i >= 0)	brandName = brandNames.elementAt(i);

		return brandName;
	}

//---------------------------------------------------------------------
	private int getBrandID(String brandName){

		// Name-to-ID lookup; getProductCategories, getVarieties and setBrandOwner all use it on
		// the brand combo's text.
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);

		if(i >= 0)	brandID = brandIDs.elementAt(i);

		return brandID.intValue();
	}

//---------------------------------------------------------------------
	private void getBrands()throws Exception{
/** Get brand names to populate brand dropdown selector box **/

		brandIDs.removeAllElements();
		// Same paired reseeding as the other loaders.
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		String query = " select ID,\t Name from\t tblBrand order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    brandID = resultSet.getInt(1);
            	String brandName = resultSet.getString(2);

				if(brandName != null)	brandName = brandName.trim();

				brandIDs.addElement(new Integer(brandID));
            	brandNames.addElement(brandName);
			}

        	resultSet.close();
        }

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Reapplying the brand selection after setDataList may fire the brand listeners; their
		// currentBrandIndex guard decides whether a refresh runs.
		String currValue = (String)brand.getSelectedItem();

		brand.setDataList(brandNames);

		if(currValue != null)	brand.setSelectedItem(currValue);
		brand.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private String getBrandOwnerName(int brandOwnerID){

		// ID-to-name lookup used by setBrandOwner; returns null if the ID is not in brandOwnerIDs.
		String brandOwnerName = null;

		int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));

		if(i >= 0)	brandOwnerName = brandOwnerNames.elementAt(i);

		return brandOwnerName;
	}

//---------------------------------------------------------------------
	private int getBrandOwnerID(String brandOwnerName){

		// Name-to-ID lookup for the brand owner filter; unknown names give 0.
		Integer brandOwnerID = new Integer(0);
		int i = brandOwnerNames.indexOf(brandOwnerName);

		if(i >= 0)	brandOwnerID = brandOwnerIDs.elementAt(i);

		return brandOwnerID.intValue();
	}

//---------------------------------------------------------------------
	private void getBrandOwners()throws Exception{
/** Get brand owners to populate brand owner dropdown selector box **/

		brandOwnerIDs.removeAllElements();
		// Same paired reseeding as the other loaders.
		brandOwnerNames.removeAllElements();

		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");

		String query = " select ID,\t Name from\t tblBrandOwner order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    brandOwnerID = resultSet.getInt(1);
            	String brandOwnerName = resultSet.getString(2);

				if(brandOwnerName != null)	brandOwnerName = brandOwnerName.trim();

				brandOwnerIDs.addElement(new Integer(brandOwnerID));
            	brandOwnerNames.addElement(brandOwnerName);
			}

        	resultSet.close();
        }

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)brandOwner.getSelectedItem();

		brandOwner.setDataList(brandOwnerNames);

		if(currValue != null)	brandOwner.setSelectedItem(currValue);
		brandOwner.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private String getProductCategoryName(int productCategoryID){

		// ID-to-name lookup by parallel index; returns null if the ID was not loaded.
		String productCategoryName = null;

		int i = productCategoryIDs.indexOf(new Integer(productCategoryID));

		if(i >= 0)	productCategoryName = productCategoryNames.elementAt(i);

		return productCategoryName;
	}

//---------------------------------------------------------------------
	private int getProductCategoryID(String productCategoryName){

		// Name-to-ID lookup; unknown names give 0.
		Integer productCategoryID = new Integer(0);
		int i = productCategoryNames.indexOf(productCategoryName);

		if(i >= 0)	productCategoryID = productCategoryIDs.elementAt(i);

		return productCategoryID.intValue();
	}

//---------------------------------------------------------------------
	private void getProductCategories()throws Exception{
/** Get product categories to populate product category dropdown selector box **/

		productCategoryIDs.removeAllElements();
		// Same paired reseeding; this list is rebuilt on every brand change, not only at init.
		productCategoryNames.removeAllElements();

		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query = " select ID,\t Name from\t tblProductCategory";

		// With a brand selected (index above 0), only categories used by that brand's products are
		// listed. For example, brand ID 7 appends " where  ID in (select DISTINCT
		// ProductCategoryID from tblProduct where BrandID = 7)".
		if(brand.getSelectedIndex() > 0)	query = query + " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";

		// order by is appended last so it follows the optional where clause.
		query = query + " order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    productCategoryID = resultSet.getInt(1);
            	String productCategoryName = resultSet.getString(2);

				if(productCategoryName != null)	productCategoryName = productCategoryName.trim();

				productCategoryIDs.addElement(new Integer(productCategoryID));
            	productCategoryNames.addElement(productCategoryName);
			}

	    	resultSet.close();
       	}

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The saved category is reapplied after the brand-filtered list replaces the old one.
		String currValue = (String)productCategory.getSelectedItem();

		productCategory.setDataList(productCategoryNames);

		if(currValue != null)	productCategory.setSelectedItem(currValue);
		productCategory.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private void getVarieties()throws Exception{
/** Get product variety types to populate variety dropdown selector box **/

		varieties.removeAllElements();

		// A blank first entry stands for the no-filter choice; unlike the ID lookups, there is no
		// ID vector to keep in step.
		varieties.addElement("");

		String query = " select DISTINCT Variety from\t tblProduct where  Variety is not null";

		// The brand filter is appended with and because the base query already has a where clause;
		// with no brand selected, every distinct variety is listed.
		if(brand.getSelectedIndex() > 0)	query = query + " and    BrandID = " + getBrandID((String)brand.getSelectedItem());

		query = query + " order by Variety";

		try{
			// Runs on Params.db_statement2, not db_statement. Under JDBC, a statement's open
			// ResultSet closes when that statement runs another query, so each loop here reads all
			// its rows before any other query runs on the same statement.
			ResultSet resultSet = Params.db_statement2.executeQuery(query);

			while(resultSet.next()){

        	    String variety = resultSet.getString(1);

				if(variety != null)	variety = variety.trim();

    			varieties.addElement(variety);
			}

	    	resultSet.close();
       	}

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The saved variety text is reapplied after the list is replaced.
		String currValue = (String)variety.getSelectedItem();

		variety.setDataList(varieties);

		if(currValue != null)	variety.setSelectedItem(currValue);
		variety.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private void getVariants()throws Exception{
/** Get product variants to populate variant dropdown selector box **/

		variants.removeAllElements();

		// Variants are listed for every product with no brand filter, and the brand listeners do
		// not call this loader, so a brand change leaves this list as it is.
		variants.addElement("");

		String query = " select DISTINCT Variant from\t tblProduct where  Variant is not null order by Variant";

		try{
			ResultSet resultSet = Params.db_statement2.executeQuery(query);

			while(resultSet.next()){

                String variant = resultSet.getString(1);

				if(variant != null)	variant = variant.trim();

    			variants.addElement(variant);
			}

	    	resultSet.close();
       	}

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The saved variant text is reapplied after the list is replaced.
		String currValue = (String)variant.getSelectedItem();

		variant.setDataList(variants);

		if(currValue != null)	variant.setSelectedItem(currValue);
		variant.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private String getProductLevelName(int productLevelID){

		// ID-to-name lookup by parallel index; returns null if the ID was not loaded.
		String productLevelName = null;

		int i = productLevelIDs.indexOf(new Integer(productLevelID));

		if(i >= 0)	productLevelName = productLevelNames.elementAt(i);

		return productLevelName;
	}

//---------------------------------------------------------------------
	private int getProductLevelID(String productLevelName){

		// Name-to-ID lookup; unknown names give 0.
		Integer productLevelID = new Integer(0);
		int i = productLevelNames.indexOf(productLevelName);

		if(i >= 0)	productLevelID = productLevelIDs.elementAt(i);

		return productLevelID.intValue();
	}

//---------------------------------------------------------------------
	private void getProductLevels()throws Exception{
/** Get product levels to populate product level dropdown selector box **/

		productLevelIDs.removeAllElements();
		// Same paired reseeding as the other loaders.
		productLevelNames.removeAllElements();

		productLevelIDs.addElement(new Integer(0));
		productLevelNames.addElement("");

		String query = " select ID,\t Name from\t tblProductLevel order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    productLevelID = resultSet.getInt(1);
            	String productLevelName = resultSet.getString(2);

				if(productLevelName != null)	productLevelName = productLevelName.trim();

				productLevelIDs.addElement(new Integer(productLevelID));
            	productLevelNames.addElement(productLevelName);
			}

	    	resultSet.close();
       	}

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)productLevel.getSelectedItem();

		productLevel.setDataList(productLevelNames);

		if(currValue != null)	productLevel.setSelectedItem(currValue);
		productLevel.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private String getPalletTypeName(int palletTypeID){

		// ID-to-name lookup by parallel index; returns null if the ID was not loaded.
		String palletTypeName = null;

		int i = palletTypeIDs.indexOf(new Integer(palletTypeID));

		if(i >= 0)	palletTypeName = palletTypeNames.elementAt(i);

		return palletTypeName;
	}

//---------------------------------------------------------------------
	private int getPalletTypeID(String palletTypeName){

		// Name-to-ID lookup; unknown names give 0.
		Integer palletTypeID = new Integer(0);
		int i = palletTypeNames.indexOf(palletTypeName);

		if(i >= 0)	palletTypeID = palletTypeIDs.elementAt(i);

		return palletTypeID.intValue();
	}

//---------------------------------------------------------------------
	private void getPalletTypes()throws Exception{
/** Get pallet types to populate pallet type dropdown selector box **/

		palletTypeIDs.removeAllElements();
		// Same paired reseeding as the other loaders.
		palletTypeNames.removeAllElements();

		palletTypeIDs.addElement(new Integer(0));
		palletTypeNames.addElement("");

		String query = " select ID,\t Name from\t tblPalletType order by Name";

		try{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next()){

        	    int    palletTypeID = resultSet.getInt(1);
            	String palletTypeName = resultSet.getString(2);

				if(palletTypeName != null)	palletTypeName = palletTypeName.trim();

				palletTypeIDs.addElement(new Integer(palletTypeID));
            	palletTypeNames.addElement(palletTypeName);
			}

        	resultSet.close();
        }

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)palletType.getSelectedItem();

		palletType.setDataList(palletTypeNames);

		if(currValue != null)	palletType.setSelectedItem(currValue);
		palletType.setPreferredSize(new Dimension(200, 20));
	}

//---------------------------------------------------------------------
	private void setBrandOwner()throws Exception{

		// Starts at 0, so if the query returns no row, getBrandOwnerName(0) selects the blank
		// owner entry once the owners are loaded.
		int brandOwnerID = 0;
		int brandID = getBrandID((String)brand.getSelectedItem());

		String query = " select BrandOwnerID from   tblBrand where  ID = " + brandID;

		try{
			ResultSet	resultSet = Params.db_statement.executeQuery(query);

			// Only the first row is read.
			if(resultSet.next()){
				brandOwnerID = resultSet.getInt(1);
			}

			resultSet.close();
		}

		catch(SQLException ex){
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The owner is selected by name, so getBrandOwners must already have filled
		// brandOwnerNames; before that, every lookup returns null.
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

//---------------------------------------------------------------------
	public void loadDropdowns(){
/** Load dropdown components **/
		try{
			// Loaders run in a fixed order, and getBrands comes before getProductCategories and
			// getVarieties because both read the brand selection. The first exception stops the
			// chain, leaving the later lists as they were, and is shown once in an error dialog.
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
		}
		catch(Exception ex){
           	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

//---------------------------------------------------------------------
	public void init(){
/** Reset panel **/

       	transferOrderNumber.setFormatStyle((byte)0);

		// Dropdowns are loaded before clear, because clear selects index 0 in each combo, which is
		// the blank entry the loaders put first.
		loadDropdowns();
		clear();

		// Focus goes to the old warehouse combo after clear has put it on the number field.
		oldWarehouseName.requestFocus();
    }

//---------------------------------------------------------------------
	public void clear(){
/** Clear all fields **/

		transferOrderNumber.setText("");
		// Index 0 is the blank entry in every lookup combo; in the date combos it is the =
		// operator, which also hides the To pickers, and the null dates below remove the date
		// filters.
		oldWarehouseName.setSelectedIndex(0);
		newWarehouseName.setSelectedIndex(0);
		warehouseReference.setText("");
		orderPlacedDateValue.setSelectedIndex(0);
		orderPlacedDateFrom.setSelectedDate(null);
		orderPlacedDateTo.setSelectedDate(null);
		deliveredToWarehouseDateValue.setSelectedIndex(0);
		deliveredToWarehouseDateFrom.setSelectedDate(null);
		deliveredToWarehouseDateTo.setSelectedDate(null);
		landedAtWarehouseDateValue.setSelectedIndex(0);
		landedAtWarehouseDateFrom.setSelectedDate(null);
		landedAtWarehouseDateTo.setSelectedDate(null);
		AADNumber.setText("");
		productCode.setText("");
		productDescription.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(0);
		// Resetting the brand to index 0 may fire the brand listeners, reloading categories and
		// varieties with no brand filter before those combos are reset below.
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
		legalDueDiligence.setSelectedIndex(0);

		// Focus lands on the transfer order number field.
		transferOrderNumber.requestFocus();
    }

//---------------------------------------------------------------------
	public void addKeyListener(KeyListener l){

		// Overrides JPanel.addKeyListener to register the listener on each input component,
		// because key events go to the focused component rather than the enclosing panel; the
		// panel itself does not receive it, and any new field must be added here to be covered.
		transferOrderNumber.addKeyListener(l);
        oldWarehouseName.addKeyListener(l);
		newWarehouseName.addKeyListener(l);
        warehouseReference.addKeyListener(l);
		orderPlacedDateValue.addKeyListener(l);
        orderPlacedDateFrom.addKeyListener(l);
        orderPlacedDateTo.addKeyListener(l);
		deliveredToWarehouseDateValue.addKeyListener(l);
        deliveredToWarehouseDateFrom.addKeyListener(l);
        deliveredToWarehouseDateTo.addKeyListener(l);
		landedAtWarehouseDateValue.addKeyListener(l);
        landedAtWarehouseDateFrom.addKeyListener(l);
        landedAtWarehouseDateTo.addKeyListener(l);
        AADNumber.addKeyListener(l);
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

//---------------------------------------------------------------------
	public void requestFocus(){

		// Focus requests on the panel are redirected to the number field.
		transferOrderNumber.requestFocus();
	}

//---------------------------------------------------------------------
	public String getWhereClause()throws Exception{

		// Starts as null; each criterion opens the clause with " where " if nothing came before
		// and otherwise appends " and ". For example, order number 123, unchanged by
		// StringManager.SQLStringFormat, and old warehouse ID 4 give " where
		// tblTransferOrder.TransferOrderNumber = '123' and tblTransferOrder.OldWarehouseID = 4".
		String whereClause = null;

		if(!transferOrderNumber.getText().equals(""))	if(whereClause == null){
			// Text criteria are exact matches inside single quotes, after passing through
			// StringManager.SQLStringFormat.
			whereClause = " where tblTransferOrder.TransferOrderNumber = '" + StringManager.SQLStringFormat(transferOrderNumber.getText()) + "'";
		}else{
			whereClause = whereClause + " and tblTransferOrder.TransferOrderNumber = '" + StringManager.SQLStringFormat(transferOrderNumber.getText()) + "'";
		}

		// Index 0 is the blank warehouse; any other selection is converted to its ID by name.
		if(oldWarehouseName.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblTransferOrder.OldWarehouseID = " + getWarehouseID((String)oldWarehouseName.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblTransferOrder.OldWarehouseID = " + getWarehouseID((String)oldWarehouseName.getSelectedItem());
		}

		if(newWarehouseName.getSelectedIndex() != 0)	if(whereClause == null){
			// The new warehouse is compared against WarehouseID, and the old one against
			// OldWarehouseID.
			whereClause = " where tblTransferOrder.WarehouseID = " + getWarehouseID((String)newWarehouseName.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblTransferOrder.WarehouseID = " + getWarehouseID((String)newWarehouseName.getSelectedItem());
		}

		if(!warehouseReference.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblTransferOrder.WarehouseReference = '" + StringManager.SQLStringFormat(warehouseReference.getText()) + "'";
		}else{
			whereClause = whereClause + " and tblTransferOrder.WarehouseReference = '" + StringManager.SQLStringFormat(warehouseReference.getText()) + "'";
		}

		// Between needs both dates; if either is unset, this criterion adds nothing and no
		// single-date fallback is tried.
		if(orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN){
			if(orderPlacedDateFrom.getSelectedDate() != null && orderPlacedDateTo.getSelectedDate() != null){

				// Each date is converted through a LightDateField set up with the Params date
				// formats, and getDBQueryDate supplies the text placed into the SQL.
				LightDateField orderPlacedDtFrom = new LightDateField();
				orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDtFrom.setDate(orderPlacedDateFrom.getSelectedDate());

				LightDateField orderPlacedDtTo = new LightDateField();
				orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDtTo.setDate(orderPlacedDateTo.getSelectedDate());

				// Yields "tblTransferOrder.OrderPlacedDate between <from> and <to>"; SQL between
				// includes both ends.
				String orderPlacedDateSearch = "tblTransferOrder.OrderPlacedDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();

				if(whereClause == null){
					whereClause = " where " + orderPlacedDateSearch;
				}else{
					whereClause = whereClause + " and " + orderPlacedDateSearch;
				}
			}
		}

		else if(orderPlacedDateFrom.getSelectedDate() != null){

			// For the other operators only the From date is used, mapped to =, <, <=, > or >= by
			// the operator index; for example, index 3 gives "OrderPlacedDate > <date>".
			LightDateField orderPlacedDt = new LightDateField();
			orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			orderPlacedDt.setDate(orderPlacedDateFrom.getSelectedDate());

			String orderPlacedDateSearch = null;

			if(orderPlacedDateValue.getSelectedIndex() == dateValue_EQUAL)	orderPlacedDateSearch = "tblTransferOrder.OrderPlacedDate = " + orderPlacedDt.getDBQueryDate();
			else if(orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN)	orderPlacedDateSearch = "tblTransferOrder.OrderPlacedDate < " + orderPlacedDt.getDBQueryDate();
			else if(orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)	orderPlacedDateSearch = "tblTransferOrder.OrderPlacedDate <= " + orderPlacedDt.getDBQueryDate();
			else if(orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN)	orderPlacedDateSearch = "tblTransferOrder.OrderPlacedDate > " + orderPlacedDt.getDBQueryDate();
			else if(orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)	orderPlacedDateSearch = "tblTransferOrder.OrderPlacedDate >= " + orderPlacedDt.getDBQueryDate();

			// orderPlacedDateSearch stays null only for an operator index outside 0 to 4, in which
			// case nothing is added.
			if(orderPlacedDateSearch != null)	if(whereClause == null){
				whereClause = " where " + orderPlacedDateSearch;
			}else{
				whereClause = whereClause + " and " + orderPlacedDateSearch;
			}
		}

		// The delivered-to-warehouse date follows the same rules as the order-placed date, applied
		// to DeliveredToWarehouseDate.
		if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN){
			if(deliveredToWarehouseDateFrom.getSelectedDate() != null && deliveredToWarehouseDateTo.getSelectedDate() != null){

				LightDateField deliveredToWarehouseDtFrom = new LightDateField();
				deliveredToWarehouseDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				deliveredToWarehouseDtFrom.setDate(deliveredToWarehouseDateFrom.getSelectedDate());

				LightDateField deliveredToWarehouseDtTo = new LightDateField();
				deliveredToWarehouseDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				deliveredToWarehouseDtTo.setDate(deliveredToWarehouseDateTo.getSelectedDate());

				String deliveredToWarehouseDateSearch = "tblTransferOrder.DeliveredToWarehouseDate between " + deliveredToWarehouseDtFrom.getDBQueryDate() + " and " + deliveredToWarehouseDtTo.getDBQueryDate();

				if(whereClause == null){
					whereClause = " where " + deliveredToWarehouseDateSearch;
				}else{
					whereClause = whereClause + " and " + deliveredToWarehouseDateSearch;
				}
			}
		}

		else if(deliveredToWarehouseDateFrom.getSelectedDate() != null){

			LightDateField deliveredToWarehouseDt = new LightDateField();
			deliveredToWarehouseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveredToWarehouseDt.setDate(deliveredToWarehouseDateFrom.getSelectedDate());

			String deliveredToWarehouseDateSearch = null;

			if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_EQUAL)	deliveredToWarehouseDateSearch = "tblTransferOrder.DeliveredToWarehouseDate = " + deliveredToWarehouseDt.getDBQueryDate();
			else if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN)	deliveredToWarehouseDateSearch = "tblTransferOrder.DeliveredToWarehouseDate < " + deliveredToWarehouseDt.getDBQueryDate();
			else if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)	deliveredToWarehouseDateSearch = "tblTransferOrder.DeliveredToWarehouseDate <= " + deliveredToWarehouseDt.getDBQueryDate();
			else if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN)	deliveredToWarehouseDateSearch = "tblTransferOrder.DeliveredToWarehouseDate > " + deliveredToWarehouseDt.getDBQueryDate();
			else if(deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)	deliveredToWarehouseDateSearch = "tblTransferOrder.DeliveredToWarehouseDate >= " + deliveredToWarehouseDt.getDBQueryDate();

			if(deliveredToWarehouseDateSearch != null)	if(whereClause == null){
				whereClause = " where " + deliveredToWarehouseDateSearch;
			}else{
				whereClause = whereClause + " and " + deliveredToWarehouseDateSearch;
			}
		}

		// The landed-at-warehouse date follows the same rules, applied to LandedAtWarehouseDate.
		if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN){
			if(landedAtWarehouseDateFrom.getSelectedDate() != null && landedAtWarehouseDateTo.getSelectedDate() != null){

				LightDateField landedAtWarehouseDtFrom = new LightDateField();
				landedAtWarehouseDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				landedAtWarehouseDtFrom.setDate(landedAtWarehouseDateFrom.getSelectedDate());

				LightDateField landedAtWarehouseDtTo = new LightDateField();
				landedAtWarehouseDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				landedAtWarehouseDtTo.setDate(landedAtWarehouseDateTo.getSelectedDate());

				String landedAtWarehouseDateSearch = "tblTransferOrder.LandedAtWarehouseDate between " + landedAtWarehouseDtFrom.getDBQueryDate() + " and " + landedAtWarehouseDtTo.getDBQueryDate();

				if(whereClause == null){
					whereClause = " where " + landedAtWarehouseDateSearch;
				}else{
					whereClause = whereClause + " and " + landedAtWarehouseDateSearch;
				}
			}
		}

		else if(landedAtWarehouseDateFrom.getSelectedDate() != null){

			LightDateField landedAtWarehouseDt = new LightDateField();
			landedAtWarehouseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			landedAtWarehouseDt.setDate(landedAtWarehouseDateFrom.getSelectedDate());

			String landedAtWarehouseDateSearch = null;

			if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_EQUAL)	landedAtWarehouseDateSearch = "tblTransferOrder.LandedAtWarehouseDate = " + landedAtWarehouseDt.getDBQueryDate();
			else if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN)	landedAtWarehouseDateSearch = "tblTransferOrder.LandedAtWarehouseDate < " + landedAtWarehouseDt.getDBQueryDate();
			else if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)	landedAtWarehouseDateSearch = "tblTransferOrder.LandedAtWarehouseDate <= " + landedAtWarehouseDt.getDBQueryDate();
			else if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN)	landedAtWarehouseDateSearch = "tblTransferOrder.LandedAtWarehouseDate > " + landedAtWarehouseDt.getDBQueryDate();
			else if(landedAtWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)	landedAtWarehouseDateSearch = "tblTransferOrder.LandedAtWarehouseDate >= " + landedAtWarehouseDt.getDBQueryDate();

			if(landedAtWarehouseDateSearch != null)	if(whereClause == null){
				whereClause = " where " + landedAtWarehouseDateSearch;
			}else{
				whereClause = whereClause + " and " + landedAtWarehouseDateSearch;
			}
		}

		// The AAD number is an exact quoted match, like the order number and the reference.
		if(!AADNumber.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblTransferOrder.AADNumber = '" + StringManager.SQLStringFormat(AADNumber.getText()) + "'";
		}else{
			whereClause = whereClause + " and tblTransferOrder.AADNumber = '" + StringManager.SQLStringFormat(AADNumber.getText()) + "'";
		}

		// Product criteria are built separately and, if any are set, attached as a subquery on
		// transfer order items.
		String productWhereClause = getProductWhereClause();

		if(productWhereClause != null)	if(whereClause == null){
			// An order matches when at least one of its items has a product that meets all product
			// criteria together; for example, brand 7 and Inactive Yes must hold for the same
			// product. The left join keeps items with no product, but any comparison on a
			// tblProduct column is not true for them under SQL null rules.
			whereClause = " where tblTransferOrder.ID in (select tblTransferOrderItem.TransferOrderID from tblTransferOrderItem left join tblProduct on tblProduct.ID = tblTransferOrderItem.ProductID " + productWhereClause + ")";
		}else{
			whereClause = whereClause + " and tblTransferOrder.ID in (select tblTransferOrderItem.TransferOrderID from tblTransferOrderItem left join tblProduct on tblProduct.ID = tblTransferOrderItem.ProductID " + productWhereClause + ")";
		}

		return whereClause;
	}

//---------------------------------------------------------------------
	public String getProductWhereClause()throws Exception{

		// Builds the clause with the same null start and where/and pattern as getWhereClause, but
		// on tblProduct columns. It is public and returns null when no product criterion is set.
		String whereClause = null;

		if(!productCode.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
		}else{
			whereClause = whereClause + " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
		}

		// Description, supplier, brand, owner, category, level and pallet type filter by the ID
		// found for the selected text, skipping index 0.
		if(productDescription.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
		}

		if(supplier.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
		}

		// Inactive: Yes (1) adds Inactive = 'T', No (2) adds Inactive = 'F', and blank (0) adds
		// nothing.
		if(inactive.getSelectedIndex() > 0){
			if(inactive.getSelectedIndex() == booleanValue_YES){
				if(whereClause == null){
					whereClause = " where tblProduct.Inactive = 'T'";
				}else{
					whereClause = whereClause + " and tblProduct.Inactive = 'T'";
				}
			}
			else if(inactive.getSelectedIndex() == booleanValue_NO) if(whereClause == null){
				whereClause = " where tblProduct.Inactive = 'F'";
			}else{
				whereClause = whereClause + " and tblProduct.Inactive = 'F'";
			}
		}

		if(brand.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
		}

		if(brandOwner.getSelectedIndex() != 0)	if(whereClause == null){
			// The brand owner filter goes through tblBrand, matching products whose brand belongs
			// to that owner; it is combined with any brand filter, so a brand outside the chosen
			// owner matches nothing.
			whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
		}else{
			whereClause = whereClause + " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
		}

		if(productCategory.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
		}

		// Variety is matched on the selected text rather than an index, so whatever text the combo
		// holds is searched for exactly.
		if(variety.getSelectedItem() != null && !variety.getSelectedItem().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
		}else{
			whereClause = whereClause + " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
		}

		// Variant uses the same test as variety, where the blank entry adds no filter.
		if(variant.getSelectedItem() != null && !variant.getSelectedItem().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
		}else{
			whereClause = whereClause + " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
		}

		if(productLevel.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
		}

		if(palletType.getSelectedIndex() != 0)	if(whereClause == null){
			whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
		}else{
			whereClause = whereClause + " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
		}

		if(dutyType.getSelectedIndex() != 0)	if(whereClause == null){
			// The position in Duty.dutyTypes is written as the ID: selecting the entry at index 2
			// adds DutyTypeID = 2.
			whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
		}else{
			whereClause = whereClause + " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
		}

		if(!commodityCode.getText().equals(""))	if(whereClause == null){
			// Commodity code and barcodes are contains matches: text 5012 becomes like '%5012%',
			// matching it anywhere in the column.
			whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
		}else{
			whereClause = whereClause + " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
		}

		if(!bottleBarcode.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
		}else{
			whereClause = whereClause + " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
		}

		if(!caseBarcode.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
		}else{
			whereClause = whereClause + " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
		}

		// The bottle and case product codes use the same contains match.
		if(!sageProductCodeBottle.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
		}else{
			whereClause = whereClause + " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
		}

		if(!sageProductCodeCase.getText().equals(""))	if(whereClause == null){
			whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
		}else{
			whereClause = whereClause + " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
		}

		// Legal due diligence uses the same blank/Yes/No mapping to 'T' and 'F' as Inactive.
		if(legalDueDiligence.getSelectedIndex() > 0){
			if(legalDueDiligence.getSelectedIndex() == booleanValue_YES){
				if(whereClause == null){
					whereClause = " where tblProduct.LegalDueDiligence = 'T'";
				}else{
					whereClause = whereClause + " and tblProduct.LegalDueDiligence = 'T'";
				}
			}
			else if(legalDueDiligence.getSelectedIndex() == booleanValue_NO){
				if(whereClause == null){
					whereClause = " where tblProduct.LegalDueDiligence = 'F'";
				}else{
					whereClause = whereClause + " and tblProduct.LegalDueDiligence = 'F'";
				}
			}
		}

		// The returned text starts with " where ", so getWhereClause can append it directly after
		// the join in its subquery.
		return whereClause;
	}
}
