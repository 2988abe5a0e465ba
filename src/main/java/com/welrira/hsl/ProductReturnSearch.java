/*
 * Builds a Swing search form for product returns and turns the criteria entered into it into the
 * text of an SQL where clause. Construction only lays out the widgets. init() then loads every
 * lookup list from the database into paired ID and name vectors and into the matching combo boxes,
 * and clear() resets each input to its blank first entry. getWhereClause() reads the inputs and
 * maps the chosen names back to IDs through those vectors. It folds the product criteria from
 * getProductWhereClause() into a subquery on the return items. Changing the brand reloads the
 * owner, category and variety lists, so the dependent choices follow the brand.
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
 * Overrides addKeyListener and requestFocus, so a host window can treat the whole panel like one
 * input: key events are wired to each field, and focus goes to the return number.
 */
class ProductReturnSearch extends JPanel {

	/**
	 * Position 0 is the blank entry, which means "no filter" in every where clause. The YES and NO
	 * constants below are the positions of "Yes" and "No" in this array, and the code compares
	 * selected indexes against them rather than the strings.
	 */
	public static final String[] booleanValues = new String[] { "", "Yes", "No" };

	public static final int booleanValue_YES = 1;

	public static final int booleanValue_NO = 2;

	public static final String booleanValue_YES_VAL = "Yes";

	public static final String booleanValue_NO_VAL = "No";

	/**
	 * The three constants that follow are positions in this array and have to stay in step with
	 * its order.
	 */
	public static final String[] matchingValues = new String[] { "Starts with", "Contains", "Ends with" };

	public static final int matchingValue_STARTS_WITH = 0;

	public static final int matchingValue_CONTAINS = 1;

	public static final int matchingValue_ENDS_WITH = 2;

	/**
	 * Each dateValue constant is the index of its operator here, and the where-clause builders
	 * compare getSelectedIndex() against them. Only BETWEEN (index 5) uses the second "to" picker;
	 * every other choice reads just the first picker.
	 */
	public static final String[] dateValues = new String[] { "=", "<", "<=", ">", ">=", "between" };

	public static final int dateValue_EQUAL = 0;

	public static final int dateValue_LESS_THAN = 1;

	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;

	public static final int dateValue_GREATER_THAN = 3;

	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;

	public static final int dateValue_BETWEEN = 5;

	private Object parent;
	/**
	 * Owner window for the error dialogs shown when a lookup query fails.
	 */
	private JFrame parentFrame;

	/**
	 * Matched as exact text against tblReturn.ReturnNumber; init() sets its format style before
	 * the first use.
	 */
	private FormattedTextField returnNumber = new FormattedTextField(6);
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector());
	private TextField returnReference = new TextField(25);
	/**
	 * Chooses the comparison applied to placedDateFrom. Its action listener shows or hides the
	 * "and:" label and placedDateTo.
	 */
	private JComboBox placedDateValue = new JComboBox(dateValues);
	private JDatePicker placedDateFrom;
	private JLabel placedDateToLabel = new JLabel("  and: ");
	private JDatePicker placedDateTo;
	private AutoCompleteComboBox placedBy = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector());
	private JComboBox collectionDateValue = new JComboBox(dateValues);
	private JDatePicker collectionDateFrom;
	private JLabel collectionDateToLabel = new JLabel("  and: ");
	private JDatePicker collectionDateTo;
	private TextField collectionReference = new TextField(25);
	private TextField transportInvoiceNo = new TextField(15);
	private JComboBox transportInvoicedDateValue = new JComboBox(dateValues);
	private JDatePicker transportInvoicedDateFrom;
	private JLabel transportInvoicedDateToLabel = new JLabel("  and: ");
	private JDatePicker transportInvoicedDateTo;
	private TextField customerCreditNo = new TextField(15);
	/**
	 * Uses booleanValues: blank, Yes or No. It maps to 'T' or 'F' in the where clause.
	 */
	private JComboBox receivedByWarehouse = new JComboBox(booleanValues);
	/**
	 * Uses booleanValues, but "Yes" tests that a customer credit number is present rather than a
	 * flag column.
	 */
	private JComboBox credited = new JComboBox(booleanValues);

	private TextField productCode = new TextField(6);
	private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
	/**
	 * Uses booleanValues and maps to tblProduct.Inactive 'T' or 'F' inside the product subquery.
	 */
	private JComboBox inactive = new JComboBox(booleanValues);

	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector());
	private TextField commodityCode = new TextField(15);
	private TextField bottleBarcode = new TextField(15);
	private TextField caseBarcode = new TextField(15);
	private TextField sageProductCodeBottle = new TextField(15);
	private TextField sageProductCodeCase = new TextField(15);
	private JComboBox legalDueDiligence = new JComboBox(booleanValues);

	/**
	 * Parallel to warehouseNames: the same index holds one warehouse's ID and its trimmed name.
	 * Index 0 is always the 0 / "" placeholder added by getWarehouses(), which lines up with the
	 * blank first item of the combo box.
	 */
	private Vector<Integer> warehouseIDs = new Vector<>();

	private Vector<String> warehouseNames = new Vector<>();

	private Vector<Integer> customerIDs = new Vector<>();

	private Vector<String> customerNames = new Vector<>();

	private Vector<Integer> customerGroupIDs = new Vector<>();

	private Vector<String> customerGroupNames = new Vector<>();

	/**
	 * Parallel to userNames, but user IDs are strings, so the placeholder at index 0 is "" rather
	 * than 0.
	 */
	private Vector<String> userIDs = new Vector<>();

	private Vector<String> userNames = new Vector<>();

	private Vector<Integer> productIDs = new Vector<>();

	private Vector<String> productDescriptions = new Vector<>();

	private Vector<Integer> supplierIDs = new Vector<>();

	private Vector<String> supplierNames = new Vector<>();

	private Vector<Integer> brandIDs = new Vector<>();

	private Vector<String> brandNames = new Vector<>();

	private Vector<Integer> brandOwnerIDs = new Vector<>();

	private Vector<String> brandOwnerNames = new Vector<>();

	private Vector<Integer> productCategoryIDs = new Vector<>();

	private Vector<String> productCategoryNames = new Vector<>();

	/**
	 * Varieties have no ID list; the selected text itself is matched against tblProduct.Variety.
	 */
	private Vector<String> varieties = new Vector<>();

	private Vector<String> variants = new Vector<>();

	private Vector<Integer> productLevelIDs = new Vector<>();

	private Vector<String> productLevelNames = new Vector<>();

	private Vector<Integer> palletTypeIDs = new Vector<>();

	private Vector<String> palletTypeNames = new Vector<>();

	/**
	 * Index of the brand whose dependent lists were last loaded. Both brand listeners compare
	 * against it and update it, so a brand change reloads owner, category and variety only once,
	 * even when both the action event and the item event fire. It starts at 0, the blank brand.
	 */
	private int currentBrandIndex = 0;

	/**
	 * Only builds the widgets; no database work happens until init() or loadDropdowns() is called.
	 */
	ProductReturnSearch(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;

		setupPanel();
	}

	/**
	 * Lays out the header block of return number, warehouse, customer and customer group above a
	 * tabbed pane that holds the details and product criteria.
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

		// Label rows use hgap 0 with a 5-pixel left border, and field rows use FlowLayout hgap 5,
		// which FlowLayout also puts before the first component. Both kinds of row therefore start
		// 5 pixels in, so each label sits flush over its field.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(returnNumber);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Warehouse:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(warehouseName);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Customer:"));
		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(customerName);

		JPanel row6Panel = new JPanel();
		row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row6Panel.add(new JLabel("Customer group:"));
		row6Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row7Panel = new JPanel();
		row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row7Panel.add(customerGroup);

		// A 2-pixel strut separates each label from its field, and a 5-pixel strut separates one
		// label/field pair from the next.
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
		titleBox1.add(row6Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row7Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// Building the tabs calls detailsPanel() and productsPanel(), which create the date
		// pickers and attach the brand listeners. Those pickers are null until this line has run.
		JTabbedPane productReturnPane = new JTabbedPane();

		productReturnPane.add("Details", detailsPanel());
		productReturnPane.add("Product(s)", productsPanel());

		setLayout(new BorderLayout(0, 10));

		// The local detailsPanel here is the header block wrapper, not the "Details" tab returned
		// by detailsPanel(). The header stays fixed in NORTH while the tabbed pane takes the
		// remaining CENTER space.
		add(detailsPanel, BorderLayout.NORTH);
		add(productReturnPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the "Details" tab: one column of eleven labels beside one column of eleven input
	 * rows. It also creates the three pairs of date pickers with their comparator combos.
	 */
	private JPanel detailsPanel() {

		// Placed by and authorised by both draw their items from the same userNames vector once
		// getUsers() runs.
		placedBy.setEditable(true);
		placedBy.setBackground(Color.white);
		placedBy.setFont(placedBy.getFont().deriveFont(Font.PLAIN));
		placedBy.setStrict(true);

		authorisedBy.setEditable(true);
		authorisedBy.setBackground(Color.white);
		authorisedBy.setFont(authorisedBy.getFont().deriveFont(Font.PLAIN));
		authorisedBy.setStrict(true);

		// The comparator list is fixed to the six dateValues entries, so no free text can be typed
		// in.
		placedDateValue.setEditable(false);
		placedDateValue.setBackground(new JPanel().getBackground());
		placedDateValue.setPreferredSize(new Dimension(70, 20));
		// The "and:" label and the second picker are visible only while BETWEEN is selected.
		// Picking "=" after "between" hides them again, but the "to" date keeps its value;
		// getWhereClause ignores it unless BETWEEN is chosen.
		placedDateValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (placedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					placedDateToLabel.setVisible(true);
					placedDateTo.setVisible(true);
				}
				else {
					placedDateToLabel.setVisible(false);
					placedDateTo.setVisible(false);
				}
			}
		});

		// Before the typed text is committed, any month or year left unset in the date model is
		// filled from Params.getCurrentDate(). For example, typing only a day such as 14 commits
		// as the 14th of the current month and year. Any failure while filling in is swallowed,
		// and the commit still runs with whatever the model holds.
		placedDateFrom = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		placedDateFrom.setPreferredSize(new Dimension(110, 20));
		placedDateFrom.setEditable(true);

		// Same month/year defaulting as placedDateFrom, so a partial "to" date resolves the same
		// way as a partial "from" date.
		placedDateTo = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		placedDateTo.setPreferredSize(new Dimension(110, 20));
		placedDateTo.setEditable(true);

		// Hidden at start because the comparator begins on "=" (index 0), which needs only one
		// date.
		placedDateToLabel.setVisible(false);
		placedDateTo.setVisible(false);

		collectionDateValue.setEditable(false);
		collectionDateValue.setBackground(new JPanel().getBackground());
		collectionDateValue.setPreferredSize(new Dimension(70, 20));
		collectionDateValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (collectionDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					collectionDateToLabel.setVisible(true);
					collectionDateTo.setVisible(true);
				}
				else {
					collectionDateToLabel.setVisible(false);
					collectionDateTo.setVisible(false);
				}
			}
		});

		// Collection date pickers repeat the placed-date pattern: defaulting of a missing
		// month/year on commit, and a second picker shown only for BETWEEN.
		collectionDateFrom = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		collectionDateFrom.setPreferredSize(new Dimension(110, 20));
		collectionDateFrom.setEditable(true);

		collectionDateTo = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		collectionDateTo.setPreferredSize(new Dimension(110, 20));
		collectionDateTo.setEditable(true);

		// Hidden initially for the same reason as the placed-date "to" picker.
		collectionDateToLabel.setVisible(false);
		collectionDateTo.setVisible(false);

		transportInvoicedDateValue.setEditable(false);
		transportInvoicedDateValue.setBackground(new JPanel().getBackground());
		transportInvoicedDateValue.setPreferredSize(new Dimension(70, 20));
		transportInvoicedDateValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (transportInvoicedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					transportInvoicedDateToLabel.setVisible(true);
					transportInvoicedDateTo.setVisible(true);
				}
				else {
					transportInvoicedDateToLabel.setVisible(false);
					transportInvoicedDateTo.setVisible(false);
				}
			}
		});

		// Transport-invoiced date pickers follow the same defaulting and show/hide rules as the
		// other two date pairs.
		transportInvoicedDateFrom = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		transportInvoicedDateFrom.setPreferredSize(new Dimension(110, 20));
		transportInvoicedDateFrom.setEditable(true);

		transportInvoicedDateTo = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		transportInvoicedDateTo.setPreferredSize(new Dimension(110, 20));
		transportInvoicedDateTo.setEditable(true);

		transportInvoicedDateToLabel.setVisible(false);
		transportInvoicedDateTo.setVisible(false);

		// Narrow fixed width suits the short blank/Yes/No choices.
		receivedByWarehouse.setPreferredSize(new Dimension(50, 20));
		credited.setPreferredSize(new Dimension(50, 20));

		JPanel returnReferencePanel = new JPanel();
		returnReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		returnReferencePanel.add(returnReference);

		JPanel placedDatePanel = new JPanel();
		placedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		placedDatePanel.add(placedDateValue);
		placedDatePanel.add(new JLabel("  "));
		placedDatePanel.add(placedDateFrom);
		placedDatePanel.add(placedDateToLabel);
		placedDatePanel.add(placedDateTo);

		JPanel placedByPanel = new JPanel();
		placedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		placedByPanel.add(placedBy);

		JPanel authorisedByPanel = new JPanel();
		authorisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		authorisedByPanel.add(authorisedBy);

		JPanel collectionDatePanel = new JPanel();
		collectionDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		collectionDatePanel.add(collectionDateValue);
		collectionDatePanel.add(new JLabel("  "));
		collectionDatePanel.add(collectionDateFrom);
		collectionDatePanel.add(collectionDateToLabel);
		collectionDatePanel.add(collectionDateTo);

		JPanel collectionReferencePanel = new JPanel();
		collectionReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		collectionReferencePanel.add(collectionReference);

		JPanel transportInvoiceNoPanel = new JPanel();
		transportInvoiceNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportInvoiceNoPanel.add(transportInvoiceNo);

		JPanel transportInvoicedDatePanel = new JPanel();
		transportInvoicedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportInvoicedDatePanel.add(transportInvoicedDateValue);
		transportInvoicedDatePanel.add(new JLabel("  "));
		transportInvoicedDatePanel.add(transportInvoicedDateFrom);
		transportInvoicedDatePanel.add(transportInvoicedDateToLabel);
		transportInvoicedDatePanel.add(transportInvoicedDateTo);

		JPanel customerCreditNoPanel = new JPanel();
		customerCreditNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerCreditNoPanel.add(customerCreditNo);

		JPanel receivedByWarehousePanel = new JPanel();
		receivedByWarehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		receivedByWarehousePanel.add(receivedByWarehouse);

		JPanel creditedPanel = new JPanel();
		creditedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		creditedPanel.add(credited);

		// The labels grid and the fields grid below both have 11 rows in the same order, so each
		// label lines up with the field at the same position. Adding a criterion means adding to
		// both grids and raising both row counts.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(11, 0, 0, 7));
		labelsPanel.add(new JLabel("Return reference: "));
		labelsPanel.add(new JLabel("Placed by: "));
		labelsPanel.add(new JLabel("Authorised by: "));
		labelsPanel.add(new JLabel("Placed date: "));
		labelsPanel.add(new JLabel("Collection date: "));
		labelsPanel.add(new JLabel("Collection reference: "));
		labelsPanel.add(new JLabel("Transport invoice no: "));
		labelsPanel.add(new JLabel("Transport invoiced date: "));
		labelsPanel.add(new JLabel("Customer credit no: "));
		labelsPanel.add(new JLabel("Received by warehouse: "));
		labelsPanel.add(new JLabel("Credited: "));

		JPanel fieldsPanel = new JPanel();
		// The smaller vertical gap here than in the labels grid allows for the taller input rows,
		// which keeps each label level with its field.
		fieldsPanel.setLayout(new GridLayout(11, 0, 0, 3));
		fieldsPanel.add(returnReferencePanel);
		fieldsPanel.add(placedByPanel);
		fieldsPanel.add(authorisedByPanel);
		fieldsPanel.add(placedDatePanel);
		fieldsPanel.add(collectionDatePanel);
		fieldsPanel.add(collectionReferencePanel);
		fieldsPanel.add(transportInvoiceNoPanel);
		fieldsPanel.add(transportInvoicedDatePanel);
		fieldsPanel.add(customerCreditNoPanel);
		fieldsPanel.add(receivedByWarehousePanel);
		fieldsPanel.add(creditedPanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

		return detailsPanel;
	}

	/**
	 * Builds the "Product(s)" tab: code, description, supplier and inactive at the top, with a
	 * nested tabbed pane of further product attributes beneath.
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
		// A blank label used as a spacer, so "Description:" sits roughly above the description
		// combo, which follows the 6-column code field.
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

		// Holds only one "Details" tab, built by setupProductDetailsPanel().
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
	 * Builds the two-column product attribute grid and wires the brand listeners that keep the
	 * owner, category and variety lists consistent with the chosen brand.
	 */
	private JPanel setupProductDetailsPanel() {
		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// Handles selection of a brand through an action event. The method keeps the same rules as
		// the item listener below, and the shared currentBrandIndex check makes sure only one of
		// the two performs the reload.
		brand.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (brand.getSelectedIndex() != currentBrandIndex) {

					// Recorded before the reload, so any events raised while the lists are being
					// refilled see no change and do not start a second reload.
					currentBrandIndex = brand.getSelectedIndex();

					// The current category and variety texts are captured before
					// getProductCategories() and getVarieties() replace the lists, so that they
					// can be reapplied afterwards.
					String currProductCategory = (String) productCategory.getSelectedItem();
					String currVariety = (String) variety.getSelectedItem();

					try {
						// setBrandOwner() selects the owner of the new brand. The two loaders that
						// follow narrow their lists to the new brand, or show all entries when the
						// blank brand is chosen. A database error stops the rest of the reload and
						// is shown in a dialog, but the captured values are still reapplied.
						setBrandOwner();
						getProductCategories();
						getVarieties();
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// reset the product category and variety if possible

					if (currProductCategory != null && !currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
					if (currVariety != null && !currVariety.equals("")) {
						variety.setSelectedItem(currVariety);
					}
				}
			}
		});
		// Reacts only to SELECTED item events, ignoring the DESELECTED event for the old brand. It
		// then applies the same guarded reload as the action listener, whichever of the two
		// arrives first.
		brand.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					if (brand.getSelectedIndex() != currentBrandIndex) {
						currentBrandIndex = brand.getSelectedIndex();

						String currProductCategory = (String) productCategory.getSelectedItem();
						String currVariety = (String) variety.getSelectedItem();

						try {
							setBrandOwner();
							getProductCategories();
							getVarieties();
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}

						// reset the product category and variety if possible

						if (currProductCategory != null && !currProductCategory.equals("")) {
							productCategory.setSelectedItem(currProductCategory);
						}
						if (currVariety != null && !currVariety.equals("")) {
							variety.setSelectedItem(currVariety);
						}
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

		// Variety and variant are set non-strict, unlike the other lookups, and
		// getProductWhereClause reads their selected text rather than their index.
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
		// The duty types are set once here instead of in loadDropdowns(). The selected position in
		// Duty.dutyTypes is later written directly as tblProduct.DutyTypeID, so the order of that
		// list has to match the stored IDs, with the blank entry at 0.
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

		// Seven labels matched by the seven rows of fieldsPanel1, in the same order.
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
		// The 40-pixel right border separates the first attribute column from the second.
		detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

		// Second column: duty type, commodity code, the two barcodes, the two product codes and
		// legal due diligence. It holds seven rows, matched one-to-one by fieldsPanel2.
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

	/**
	 * Reverse lookup through the parallel vectors. Returns null for an ID that was not loaded, and
	 * "" for ID 0 because of the placeholder at index 0.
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
	 * Maps a displayed name back to its ID by position. The blank entry and unknown names give 0.
	 * If two warehouses share a name, indexOf returns the first match, so the ID of the first one
	 * in name order is used.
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
	 * Reloads the warehouse lists from tblWarehouse in name order. The placeholder at index 0 is
	 * added first so that it keeps index 0 and lines up with the combo box's blank first item.
	 */
	private void getWarehouses() throws Exception {
		String query;
		ResultSet resultSet;

		String warehouseName;
		int warehouseID;

		// Both vectors are emptied and refilled together; every later lookup relies on them
		// staying the same length.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblWarehouse" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				warehouseID = resultSet.getInt(1);
				warehouseName = resultSet.getString(2);
				// Null names are stored as null rather than skipped, so the IDs and names still
				// advance in step.
				if (warehouseName != null) {
					warehouseName = warehouseName.trim();
				}

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}

			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Unlike the other loaders, this one does not save and restore the current selection
		// around setDataList.
		this.warehouseName.setDataList(warehouseNames);
		this.warehouseName.setPreferredSize(new Dimension(300, 20));
	}

	private String getCustomerName(int customerID) {
		String customerName = null;

		int i = customerIDs.indexOf(new Integer(customerID));

		if (i >= 0) {
			customerName = customerNames.elementAt(i);
		}

		return customerName;
	}

	private int getCustomerID(String customerName) {
		Integer customerID = new Integer(0);

		int i = customerNames.indexOf(customerName);

		if (i >= 0) {
			customerID = customerIDs.elementAt(i);
		}

		return customerID.intValue();
	}

	/**
	 * Reloads customers with their address fields from tblCustomer left-joined to tblAddress, in
	 * trading-name order. The displayed text is built by Params.getCustomerName rather than taken
	 * straight from one column.
	 */
	private void getCustomers() throws Exception {
		String query;
		ResultSet resultSet;

		int customerID;
		String customerName;
		String addressLine1;
		String addressTown;
		String addressPostcode;

		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		query = " select tblCustomer.ID," + "	tblCustomer.TradingName," + "        tblAddress.Line1," + "        tblAddress.Line2," + "        tblAddress.Line3,"
				+ "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country"
				+ " from" + "   tblCustomer" + " left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID" + " order by tblCustomer.TradingName";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				customerID = resultSet.getInt(1);
				customerName = resultSet.getString(2);
				addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				addressTown = resultSet.getString(6);
				resultSet.getString(7);
				addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Rows with a null trading name are skipped entirely. Both the ID and the name are
				// left out together, so the two vectors stay aligned.
				if (customerName != null) {
					// The displayed name is built from the trimmed trading name plus the first
					// address line, town and postcode. getCustomerID therefore has to receive this
					// same built text to find the ID.
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}

			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The selected text is captured before the list is replaced and reselected afterwards, so
		// a reload does not lose the user's choice. A null selection is left alone.
		String currValue = (String) this.customerName.getSelectedItem();

		this.customerName.setDataList(customerNames);

		if (currValue != null) {
			this.customerName.setSelectedItem(currValue);
		}

		this.customerName.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Name-to-ID lookup; returns 0 for the blank entry or an unknown name.
	 */
	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID = new Integer(0);

		int i = customerGroupNames.indexOf(customerGroupName);

		if (i >= 0) {
			customerGroupID = customerGroupIDs.elementAt(i);
		}

		return customerGroupID.intValue();
	}

	/**
	 * Unlike the other ID-to-name lookups, an unknown ID gives "" rather than null.
	 */
	private String getCustomerGroupName(int customerGroupID) {
		String customerGroupName = "";

		int i = customerGroupIDs.indexOf(new Integer(customerGroupID));

		if (i >= 0) {
			customerGroupName = customerGroupNames.elementAt(i);
		}

		return customerGroupName;
	}

	/**
	 * Reloads customer groups from tblCustomerGroup in name order, with the usual 0 / ""
	 * placeholder at index 0, and keeps the current selection across the reload.
	 */
	private void getCustomerGroups() throws Exception {
		String query;
		ResultSet resultSet;

		int customerGroupID;
		String customerGroupName;

		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblCustomerGroup" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				customerGroupID = resultSet.getInt(1);
				customerGroupName = resultSet.getString(2);
				if (customerGroupName != null) {
					customerGroupName = customerGroupName.trim();
				}

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}

			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String) customerGroup.getSelectedItem();

		customerGroup.setDataList(customerGroupNames);

		if (currValue != null) {
			customerGroup.setSelectedItem(currValue);
		}

		customerGroup.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * A null ID is treated as "", which finds the placeholder at index 0 and so returns "". An
	 * unknown ID also returns "".
	 */
	private String getUserName(String userID) {
		String userName = "";

		if (userID == null)
			userID = "";

		int i = userIDs.indexOf(userID);

		if (i >= 0) {
			userName = userNames.elementAt(i);
		}

		return userName;
	}

	/**
	 * A null name is treated as "". That matches the placeholder, and the user ID returned is "".
	 */
	private String getUserID(String userName) {
		String userID = "";

		if (userName == null) {
			userName = "";
		}

		int i = userNames.indexOf(userName);

		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}

		return userID;
	}

	/**
	 * Reloads users from tblUser in user-name order into both user combo boxes. Each list starts
	 * with the "" / "" placeholder.
	 */
	private void getUsers() throws Exception {
		String query;
		ResultSet resultSet;

		String userID;
		String userName;

		userIDs.removeAllElements();
		userNames.removeAllElements();

		userIDs.addElement("");
		userNames.addElement("");

		query = " select UserID," + "	UserName" + " from" + "	tblUser" + " order by UserName";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				userID = resultSet.getString(1);
				userName = resultSet.getString(2);

				// Unlike the other loaders, both columns are strings, so each is trimmed when
				// present.
				if (userID != null) {
					userID = userID.trim();
				}

				if (userName != null) {
					userName = userName.trim();
				}

				// A user with no name is listed under their ID. For example, a row with ID "jb"
				// and a blank name appears as "jb", and getUserID("jb") maps back to "jb".
				if (userName == null || userName.equals("")) {
					if (userID != null) {
						userName = userID;
					}
				}

				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Both combo boxes receive the same userNames vector. Each keeps its own selection across
		// the reload.
		String currValue = (String) placedBy.getSelectedItem();

		placedBy.setDataList(userNames);

		if (currValue != null) {
			placedBy.setSelectedItem(currValue);
		}

		placedBy.setPreferredSize(new Dimension(150, 20));

		currValue = (String) authorisedBy.getSelectedItem();

		authorisedBy.setDataList(userNames);

		if (currValue != null) {
			authorisedBy.setSelectedItem(currValue);
		}

		authorisedBy.setPreferredSize(new Dimension(150, 20));
	}

	/**
	 * ID-to-description lookup; returns null for an ID that was not loaded.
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
	 * Description-to-ID lookup; the blank entry or unknown text gives 0, and duplicate
	 * descriptions resolve to the first.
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
	 * Reloads products from tblProduct in description order, keeping the current description
	 * selection.
	 */
	private void getProducts() throws Exception {
		String query;
		ResultSet resultSet;

		int productID;
		String productDescription;

		productIDs.removeAllElements();
		productDescriptions.removeAllElements();

		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");

		query = " select ID," + "	Description" + " from" + "	tblProduct" + " order by Description";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				productID = resultSet.getInt(1);
				productDescription = resultSet.getString(2);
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

		String currValue = (String) this.productDescription.getSelectedItem();

		this.productDescription.setDataList(productDescriptions);

		if (currValue != null) {
			this.productDescription.setSelectedItem(currValue);
		}

		this.productDescription.setPreferredSize(new Dimension(700, 20));
	}

	private String getSupplierName(int supplierID) {
		String supplierName = null;

		int i = supplierIDs.indexOf(new Integer(supplierID));

		if (i >= 0) {
			supplierName = supplierNames.elementAt(i);
		}

		return supplierName;
	}

	private int getSupplierID(String supplierName) {
		Integer supplierID = new Integer(0);

		int i = supplierNames.indexOf(supplierName);

		if (i >= 0) {
			supplierID = supplierIDs.elementAt(i);
		}

		return supplierID.intValue();
	}

	private void getSuppliers() throws Exception {
		String query;
		ResultSet resultSet;

		int supplierID;
		String supplierName;

		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		// Only suppliers with SupplierType = 1 are listed, so a product's supplier outside that
		// type cannot be chosen as a filter.
		query = " select ID," + "	Name" + " from" + "	tblSupplier" + " where" + "	SupplierType = 1" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				supplierID = resultSet.getInt(1);
				supplierName = resultSet.getString(2);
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

		String currValue = (String) supplier.getSelectedItem();

		supplier.setDataList(supplierNames);

		if (currValue != null) {
			supplier.setSelectedItem(currValue);
		}

		supplier.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * ID-to-name lookup over brandIDs and brandNames; null when the ID is not loaded.
	 */
	private String getBrandName(int brandID) {
		String brandName = null;

		int i = brandIDs.indexOf(new Integer(brandID));

		if (i >= 0) {
			brandName = brandNames.elementAt(i);
		}

		return brandName;
	}

	private int getBrandID(String brandName) {
		Integer brandID = new Integer(0);

		int i = brandNames.indexOf(brandName);

		if (i >= 0) {
			brandID = brandIDs.elementAt(i);
		}

		return brandID.intValue();
	}

	/**
	 * Reloads brands in name order. getProductCategories() and getVarieties() read the brand
	 * selection to narrow their own lists, so loadDropdowns() calls this method before them.
	 */
	private void getBrands() throws Exception {
		String query;
		ResultSet resultSet;

		int brandID;
		String brandName;

		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblBrand" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				brandID = resultSet.getInt(1);
				brandName = resultSet.getString(2);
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

		String currValue = (String) brand.getSelectedItem();

		brand.setDataList(brandNames);

		if (currValue != null) {
			brand.setSelectedItem(currValue);
		}

		brand.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Used by setBrandOwner(); ID 0 maps to the "" placeholder, which clears the owner selection.
	 */
	private String getBrandOwnerName(int brandOwnerID) {
		String brandOwnerName = null;

		int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));

		if (i >= 0) {
			brandOwnerName = brandOwnerNames.elementAt(i);
		}

		return brandOwnerName;
	}

	private int getBrandOwnerID(String brandOwnerName) {
		Integer brandOwnerID = new Integer(0);

		int i = brandOwnerNames.indexOf(brandOwnerName);

		if (i >= 0) {
			brandOwnerID = brandOwnerIDs.elementAt(i);
		}

		return brandOwnerID.intValue();
	}

	/**
	 * Reloads brand owners in name order. It has to run before setBrandOwner() can turn an owner
	 * ID into a name.
	 */
	private void getBrandOwners() throws Exception {
		String query;
		ResultSet resultSet;

		int brandOwnerID;
		String brandOwnerName;

		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();

		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblBrandOwner" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
				brandOwnerName = resultSet.getString(2);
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

		String currValue = (String) brandOwner.getSelectedItem();

		brandOwner.setDataList(brandOwnerNames);

		if (currValue != null) {
			brandOwner.setSelectedItem(currValue);
		}

		brandOwner.setPreferredSize(new Dimension(200, 20));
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

		return productCategoryID.intValue();
	}

	/**
	 * Reloads product categories. When a brand is chosen, only the categories used by at least one
	 * product of that brand are listed.
	 */
	private void getProductCategories() throws Exception {
		String query;
		ResultSet resultSet;

		int productCategoryID;
		String productCategoryName;

		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();

		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblProductCategory";

		// Index 0 is the blank brand, which leaves the list unfiltered. For example, a brand whose
		// ID resolves to 7 appends "where ID in (select DISTINCT ProductCategoryID from tblProduct
		// where BrandID = 7)" before the ordering.
		if (brand.getSelectedIndex() > 0) {
			query += " where" + "  ID in" + " (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String) brand.getSelectedItem()) + ")";
		}

		query += " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				productCategoryID = resultSet.getInt(1);
				productCategoryName = resultSet.getString(2);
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

		String currValue = (String) productCategory.getSelectedItem();

		productCategory.setDataList(productCategoryNames);

		if (currValue != null) {
			productCategory.setSelectedItem(currValue);
		}

		productCategory.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Reloads the distinct non-null varieties found on products, narrowed to the chosen brand when
	 * there is one. This query goes through Params.db_statement2 rather than db_statement.
	 */
	private void getVarieties() throws Exception {
		String query;
		ResultSet resultSet;

		String variety;

		varieties.removeAllElements();

		varieties.addElement("");

		query = " select DISTINCT Variety" + " from" + "	tblProduct" + " where" + "  Variety is not null";

		// Appended with "and" because the base query already has a where for the null check. For
		// example, brand ID 7 gives "where Variety is not null and BrandID = 7 order by Variety".
		if (brand.getSelectedIndex() > 0) {
			query += " and" + "    BrandID = " + getBrandID((String) brand.getSelectedItem());
		}

		query += " order by Variety";

		try {
			resultSet = Params.db_statement2.executeQuery(query);

			while (resultSet.next()) {
				variety = resultSet.getString(1);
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

		String currValue = (String) this.variety.getSelectedItem();

		this.variety.setDataList(varieties);

		if (currValue != null) {
			this.variety.setSelectedItem(currValue);
		}

		this.variety.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Loads all distinct non-null variants from products. Unlike varieties, this list is not
	 * narrowed by brand or reloaded when the brand changes.
	 */
	private void getVariants() throws Exception {
		String query;
		ResultSet resultSet;

		String variant;

		variants.removeAllElements();

		variants.addElement("");

		query = " select DISTINCT Variant" + " from" + "	tblProduct" + " where" + "  Variant is not null" + " order by Variant";

		try {
			resultSet = Params.db_statement2.executeQuery(query);

			while (resultSet.next()) {
				variant = resultSet.getString(1);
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

		String currValue = (String) this.variant.getSelectedItem();

		this.variant.setDataList(variants);

		if (currValue != null) {
			this.variant.setSelectedItem(currValue);
		}

		this.variant.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * ID-to-name lookup for product levels; null for an ID that was not loaded.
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
	 * Name-to-ID lookup for product levels; the blank entry or unknown name gives 0.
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
	 * Reloads product levels in name order, keeping the current selection.
	 */
	private void getProductLevels() throws Exception {
		String query;
		ResultSet resultSet;

		int productLevelID;
		String productLevelName;

		productLevelIDs.removeAllElements();
		productLevelNames.removeAllElements();

		productLevelIDs.addElement(new Integer(0));
		productLevelNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblProductLevel" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				productLevelID = resultSet.getInt(1);
				productLevelName = resultSet.getString(2);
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

		String currValue = (String) productLevel.getSelectedItem();

		productLevel.setDataList(productLevelNames);

		if (currValue != null) {
			productLevel.setSelectedItem(currValue);
		}

		productLevel.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * ID-to-name lookup for pallet types; null when the ID is not loaded.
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
	 * Name-to-ID lookup for pallet types; the blank entry or unknown name gives 0.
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
	 * Reloads pallet types in name order, keeping the current selection.
	 */
	private void getPalletTypes() throws Exception {
		String query;
		ResultSet resultSet;

		int palletTypeID;
		String palletTypeName;

		palletTypeIDs.removeAllElements();
		palletTypeNames.removeAllElements();

		palletTypeIDs.addElement(new Integer(0));
		palletTypeNames.addElement("");

		query = " select ID," + "	Name" + " from" + "	tblPalletType" + " order by Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				palletTypeID = resultSet.getInt(1);
				palletTypeName = resultSet.getString(2);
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

		String currValue = (String) palletType.getSelectedItem();

		palletType.setDataList(palletTypeNames);

		if (currValue != null) {
			palletType.setSelectedItem(currValue);
		}

		palletType.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Selects the owner of the currently chosen brand in the owner combo box, by reading
	 * tblBrand.BrandOwnerID for that brand's ID.
	 */
	private void setBrandOwner() throws Exception {
		String query;
		ResultSet resultSet;
		int brandID;
		int brandOwnerID = 0;

		// The blank brand or an unknown name gives ID 0. No tblBrand row is expected for ID 0, so
		// brandOwnerID stays 0.
		brandID = getBrandID((String) brand.getSelectedItem());

		query = " select BrandOwnerID" + " from" + "   tblBrand" + " where" + "  ID = " + brandID;

		try {
			resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}

			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Owner ID 0, whether from no row or from the placeholder, maps to "", which resets the
		// owner to its blank entry. This relies on getBrandOwners() having loaded the owner
		// vectors.
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

	/**
	 * Loads every lookup list in sequence. The first failing query stops the remaining loads, and
	 * only that one error is shown in a dialog. Brands are loaded before categories and varieties
	 * because those two filter on the brand selection.
	 */
	public void loadDropdowns() {
		try {
			getWarehouses();
			getCustomers();
			getCustomerGroups();
			getUsers();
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
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Call this once the panel is built and before it is used for searching.
	 */
	public void init() {
		returnNumber.setFormatStyle((byte) 0);

		// The lists are loaded before clear() runs because clear() calls setSelectedIndex(0) on
		// each combo box. JComboBox throws IllegalArgumentException for an index past the end of
		// an empty list.
		loadDropdowns();
		clear();

		returnNumber.requestFocus();
	}

	/**
	 * Resets each input to empty text, the blank first entry or no date. The result makes
	 * getWhereClause return null and getProductWhereClause return null.
	 */
	public void clear() {
		returnNumber.setText("");
		warehouseName.setSelectedIndex(0);
		customerName.setSelectedIndex(0);
		customerGroup.setSelectedIndex(0);
		returnReference.setText("");
		placedBy.setSelectedIndex(0);
		authorisedBy.setSelectedIndex(0);
		// Putting each comparator back on "=" (index 0) also fires its listener, which hides the
		// "and:" label and the second picker.
		placedDateValue.setSelectedIndex(0);
		placedDateFrom.setSelectedDate(null);
		placedDateTo.setSelectedDate(null);
		collectionDateValue.setSelectedIndex(0);
		collectionDateFrom.setSelectedDate(null);
		collectionDateTo.setSelectedDate(null);
		collectionReference.setText("");
		transportInvoiceNo.setText("");
		transportInvoicedDateValue.setSelectedIndex(0);
		transportInvoicedDateFrom.setSelectedDate(null);
		transportInvoicedDateTo.setSelectedDate(null);
		customerCreditNo.setText("");
		receivedByWarehouse.setSelectedIndex(0);
		credited.setSelectedIndex(0);

		productCode.setText("");
		productDescription.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(0);

		// If currentBrandIndex was not 0, moving the brand back to the blank entry fires the brand
		// listeners. They reload owner, category and variety unfiltered before those combo boxes
		// are reset just below.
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

		// Focus returns to the return number so a new search can start there.
		returnNumber.requestFocus();
	}

	/**
	 * Forwards the listener to each input instead of registering it on the panel, because key
	 * events go to the focused field. Any new input added to the form has to be added here too, or
	 * its keys will not reach the listener.
	 */
	@Override
	public void addKeyListener(KeyListener l) {
		returnNumber.addKeyListener(l);
		warehouseName.addKeyListener(l);
		customerName.addKeyListener(l);
		customerGroup.addKeyListener(l);
		returnReference.addKeyListener(l);
		placedBy.addKeyListener(l);
		authorisedBy.addKeyListener(l);
		placedDateValue.addKeyListener(l);
		placedDateFrom.addKeyListener(l);
		placedDateTo.addKeyListener(l);
		collectionDateValue.addKeyListener(l);
		collectionDateFrom.addKeyListener(l);
		collectionDateTo.addKeyListener(l);
		collectionReference.addKeyListener(l);
		transportInvoiceNo.addKeyListener(l);
		transportInvoicedDateValue.addKeyListener(l);
		transportInvoicedDateFrom.addKeyListener(l);
		transportInvoicedDateTo.addKeyListener(l);
		customerCreditNo.addKeyListener(l);
		receivedByWarehouse.addKeyListener(l);
		credited.addKeyListener(l);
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
	 * Sends focus straight to the return number rather than to the panel.
	 */
	@Override
	public void requestFocus() {
		returnNumber.requestFocus();
	}

	/**
	 * Builds the where text for a return search, one condition per filled criterion, all joined
	 * with "and". For example, warehouse ID 4 plus received = Yes gives " where
	 * tblReturn.WarehouseID = 4 and tblReturn.ReceivedByWarehouse = 'T'". The ID lookups need the
	 * vectors loaded by loadDropdowns().
	 */
	public String getWhereClause() throws Exception {

		// Stays null when nothing is filled in. Each block below tests it to choose between
		// starting the clause with " where" and appending " and".
		String whereClause = null;

		// ReturnNumber

		if (!returnNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.ReturnNumber = '" + StringManager.SQLStringFormat(returnNumber.getText()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.ReturnNumber = '" + StringManager.SQLStringFormat(returnNumber.getText()) + "'";
			}
		}

		// WarehouseName

		if (warehouseName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem());
			}
			else {
				whereClause += " and" + " tblReturn.WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem());
			}
		}

		// CustomerName

		if (customerName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.CustomerID = " + getCustomerID((String) customerName.getSelectedItem());
			}
			else {
				whereClause += " and" + " tblReturn.CustomerID = " + getCustomerID((String) customerName.getSelectedItem());
			}
		}

		// CustomerGroup

		if (customerGroup.getSelectedIndex() != 0) {
			// Matches through the tblCustomerGroups membership table. The condition names
			// tblCustomer.ID, so the query this clause is appended to has to have tblCustomer in
			// scope.
			if (whereClause == null) {
				whereClause = " where" + " tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
						+ getCustomerGroupID((String) customerGroup.getSelectedItem()) + ")";
			}
			else {
				whereClause += " and" + " tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
						+ getCustomerGroupID((String) customerGroup.getSelectedItem()) + ")";
			}
		}

		// ReturnReference

		if (!returnReference.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.ReturnReference = '" + StringManager.SQLStringFormat(returnReference.getText()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.ReturnReference = '" + StringManager.SQLStringFormat(returnReference.getText()) + "'";
			}
		}

		// PlacedBy

		if (placedBy.getSelectedIndex() != 0) {
			// The user ID is a string and is placed between quotes.
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.PlacedByUserID = '" + getUserID((String) placedBy.getSelectedItem()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.PlacedByUserID = '" + getUserID((String) placedBy.getSelectedItem()) + "'";
			}
		}

		// AuthorisedBy

		if (authorisedBy.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.AuthorisedByUserID = '" + getUserID((String) authorisedBy.getSelectedItem()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.AuthorisedByUserID = '" + getUserID((String) authorisedBy.getSelectedItem()) + "'";
			}
		}

		// PlacedDate

		if (placedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (placedDateFrom.getSelectedDate() != null && placedDateTo.getSelectedDate() != null) {
				LightDateField orderPlacedDtFrom = new LightDateField();
				orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDtFrom.setDate(placedDateFrom.getSelectedDate());

				LightDateField orderPlacedDtTo = new LightDateField();
				orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDtTo.setDate(placedDateTo.getSelectedDate());

				String placedDateSearch = "tblReturn.PlacedDate" + " between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();

				if (whereClause == null) {
					whereClause = " where " + placedDateSearch;
				}
				else {
					whereClause += " and " + placedDateSearch;
				}
			}
		}
		else {
			if (placedDateFrom.getSelectedDate() != null) {
				LightDateField orderPlacedDt = new LightDateField();
				orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDt.setDate(placedDateFrom.getSelectedDate());

				String placedDateSearch = null;

				if (placedDateValue.getSelectedIndex() == dateValue_EQUAL) {
					placedDateSearch = "tblReturn.PlacedDate = " + orderPlacedDt.getDBQueryDate();
				}
				else if (placedDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
					placedDateSearch = "tblReturn.PlacedDate < " + orderPlacedDt.getDBQueryDate();
				}
				else if (placedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
					placedDateSearch = "tblReturn.PlacedDate <= " + orderPlacedDt.getDBQueryDate();
				}
				else if (placedDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
					placedDateSearch = "tblReturn.PlacedDate > " + orderPlacedDt.getDBQueryDate();
				}
				else if (placedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
					placedDateSearch = "tblReturn.PlacedDate >= " + orderPlacedDt.getDBQueryDate();
				}

				if (placedDateSearch != null) {
					if (whereClause == null) {
						whereClause = " where " + placedDateSearch;
					}
					else {
						whereClause += " and " + placedDateSearch;
					}
				}
			}
		}

		// CollectionDate

		if (collectionDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (collectionDateFrom.getSelectedDate() != null && collectionDateTo.getSelectedDate() != null) {
				LightDateField orderCollectionDtFrom = new LightDateField();
				orderCollectionDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderCollectionDtFrom.setDate(collectionDateFrom.getSelectedDate());

				LightDateField orderCollectionDtTo = new LightDateField();
				orderCollectionDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderCollectionDtTo.setDate(collectionDateTo.getSelectedDate());

				String collectionDateSearch = "tblReturn.CollectionDate" + " between " + orderCollectionDtFrom.getDBQueryDate() + " and " + orderCollectionDtTo.getDBQueryDate();

				if (whereClause == null) {
					whereClause = " where " + collectionDateSearch;
				}
				else {
					whereClause += " and " + collectionDateSearch;
				}
			}
		}
		else {
			if (collectionDateFrom.getSelectedDate() != null) {
				LightDateField orderCollectionDt = new LightDateField();
				orderCollectionDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderCollectionDt.setDate(collectionDateFrom.getSelectedDate());

				String collectionDateSearch = null;

				if (collectionDateValue.getSelectedIndex() == dateValue_EQUAL) {
					collectionDateSearch = "tblReturn.CollectionDate = " + orderCollectionDt.getDBQueryDate();
				}
				else if (collectionDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
					collectionDateSearch = "tblReturn.CollectionDate < " + orderCollectionDt.getDBQueryDate();
				}
				else if (collectionDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
					collectionDateSearch = "tblReturn.CollectionDate <= " + orderCollectionDt.getDBQueryDate();
				}
				else if (collectionDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
					collectionDateSearch = "tblReturn.CollectionDate > " + orderCollectionDt.getDBQueryDate();
				}
				else if (collectionDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
					collectionDateSearch = "tblReturn.CollectionDate >= " + orderCollectionDt.getDBQueryDate();
				}

				if (collectionDateSearch != null) {
					if (whereClause == null) {
						whereClause = " where " + collectionDateSearch;
					}
					else {
						whereClause += " and " + collectionDateSearch;
					}
				}
			}
		}

		// CollectionReference

		if (!collectionReference.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.CollectionReference = '" + StringManager.SQLStringFormat(collectionReference.getText()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.CollectionReference = '" + StringManager.SQLStringFormat(collectionReference.getText()) + "'";
			}
		}

		// TransportInvoiceNo

		if (!transportInvoiceNo.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.TransportInvoiceNo = '" + StringManager.SQLStringFormat(transportInvoiceNo.getText()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.TransportInvoiceNo = '" + StringManager.SQLStringFormat(transportInvoiceNo.getText()) + "'";
			}
		}

		// TransportInvoicedDate

		if (transportInvoicedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (transportInvoicedDateFrom.getSelectedDate() != null && transportInvoicedDateTo.getSelectedDate() != null) {
				LightDateField orderTransportInvoicedDtFrom = new LightDateField();
				orderTransportInvoicedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderTransportInvoicedDtFrom.setDate(transportInvoicedDateFrom.getSelectedDate());

				LightDateField orderTransportInvoicedDtTo = new LightDateField();
				orderTransportInvoicedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderTransportInvoicedDtTo.setDate(transportInvoicedDateTo.getSelectedDate());

				String transportInvoicedDateSearch = "tblReturn.TransportInvoicedDate" + " between " + orderTransportInvoicedDtFrom.getDBQueryDate() + " and "
						+ orderTransportInvoicedDtTo.getDBQueryDate();

				if (whereClause == null) {
					whereClause = " where " + transportInvoicedDateSearch;
				}
				else {
					whereClause += " and " + transportInvoicedDateSearch;
				}
			}
		}
		else {
			if (transportInvoicedDateFrom.getSelectedDate() != null) {
				LightDateField orderTransportInvoicedDt = new LightDateField();
				orderTransportInvoicedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderTransportInvoicedDt.setDate(transportInvoicedDateFrom.getSelectedDate());

				String transportInvoicedDateSearch = null;

				if (transportInvoicedDateValue.getSelectedIndex() == dateValue_EQUAL) {
					transportInvoicedDateSearch = "tblReturn.TransportInvoicedDate = " + orderTransportInvoicedDt.getDBQueryDate();
				}
				else if (transportInvoicedDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
					transportInvoicedDateSearch = "tblReturn.TransportInvoicedDate < " + orderTransportInvoicedDt.getDBQueryDate();
				}
				else if (transportInvoicedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
					transportInvoicedDateSearch = "tblReturn.TransportInvoicedDate <= " + orderTransportInvoicedDt.getDBQueryDate();
				}
				else if (transportInvoicedDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
					transportInvoicedDateSearch = "tblReturn.TransportInvoicedDate > " + orderTransportInvoicedDt.getDBQueryDate();
				}
				else if (transportInvoicedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
					transportInvoicedDateSearch = "tblReturn.TransportInvoicedDate >= " + orderTransportInvoicedDt.getDBQueryDate();
				}

				if (transportInvoicedDateSearch != null) {
					if (whereClause == null) {
						whereClause = " where " + transportInvoicedDateSearch;
					}
					else {
						whereClause += " and " + transportInvoicedDateSearch;
					}
				}
			}
		}

		// CustomerCreditNo

		if (!customerCreditNo.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.CustomerCreditNo = '" + StringManager.SQLStringFormat(customerCreditNo.getText()) + "'";
			}
			else {
				whereClause += " and" + " tblReturn.CustomerCreditNo = '" + StringManager.SQLStringFormat(customerCreditNo.getText()) + "'";
			}
		}

		// ReceivedByWarehouse

		if (receivedByWarehouse.getSelectedIndex() > 0) {
			if (receivedByWarehouse.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblReturn.ReceivedByWarehouse = 'T'";
				}
				else {
					whereClause += " and" + " tblReturn.ReceivedByWarehouse = 'T'";
				}
			}
			else if (receivedByWarehouse.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblReturn.ReceivedByWarehouse = 'F'";
				}
				else {
					whereClause += " and" + " tblReturn.ReceivedByWarehouse = 'F'";
				}
			}
		}

		// Credited

		if (credited.getSelectedIndex() > 0) {
			if (credited.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblReturn.CustomerCreditNo is not null";
				}
				else {
					whereClause += " and" + " tblReturn.CustomerCreditNo is not null";
				}
			}
			else if (credited.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblReturn.CustomerCreditNo is null";
				}
				else {
					whereClause += " and" + " tblReturn.CustomerCreditNo is null";
				}
			}
		}

		// Product criteria cannot be tested on tblReturn directly. Instead they keep the returns
		// that have at least one item whose product matches, via a subquery over tblReturnItem
		// left-joined to tblProduct.
		String productWhereClause = getProductWhereClause();

		if (productWhereClause != null) {
			if (whereClause == null) {
				whereClause = " where" + " tblReturn.ID in"
						+ " (select tblReturnItem.ReturnID from tblReturnItem left join tblProduct on tblProduct.ID = tblReturnItem.ProductID " + productWhereClause + ")";
			}
			else {
				whereClause += " and" + " tblReturn.ID in" + " (select tblReturnItem.ReturnID from tblReturnItem left join tblProduct on tblProduct.ID = tblReturnItem.ProductID "
						+ productWhereClause + ")";
			}
		}

		return whereClause;
	}

	/**
	 * Builds the where text for the product criteria alone, starting with " where" so it fits
	 * after the join inside getWhereClause's subquery. Returns null when no product criterion is
	 * set.
	 */
	public String getProductWhereClause() throws Exception {
		String whereClause = null;

		// ProductCode

		if (!productCode.getText().equals("")) {
			// Product code is an exact, quoted match, while the barcode and code fields further
			// down use a contains match.
			if (whereClause == null) {
				whereClause = " where" + " tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			}
			else {
				whereClause += " and" + " tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			}
		}

		// ProductDescription

		if (productDescription.getSelectedIndex() != 0) {
			// Picking a description filters on that product's ID, looked up through
			// productDescriptions.
			if (whereClause == null) {
				whereClause = " where tblProduct.ID = " + getProductID((String) productDescription.getSelectedItem());
			}
			else {
				whereClause += " and tblProduct.ID = " + getProductID((String) productDescription.getSelectedItem());
			}
		}

		// Supplier

		if (supplier.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.SupplierID = " + getSupplierID((String) supplier.getSelectedItem());
			}
			else {
				whereClause += " and tblProduct.SupplierID = " + getSupplierID((String) supplier.getSelectedItem());
			}
		}

		// Inactive

		if (inactive.getSelectedIndex() > 0) {
			if (inactive.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblProduct.Inactive = 'T'";
				}
				else {
					whereClause += " and" + " tblProduct.Inactive = 'T'";
				}
			}
			else if (inactive.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblProduct.Inactive = 'F'";
				}
				else {
					whereClause += " and" + " tblProduct.Inactive = 'F'";
				}
			}
		}

		// Brand

		if (brand.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.BrandID = " + getBrandID((String) brand.getSelectedItem());
			}
			else {
				whereClause += " and tblProduct.BrandID = " + getBrandID((String) brand.getSelectedItem());
			}
		}

		// BrandOwner

		if (brandOwner.getSelectedIndex() != 0) {
			// Filters on the owner through the brands it owns, since products reference a brand
			// and not an owner directly.
			if (whereClause == null) {
				whereClause = " where" + " tblProduct.BrandID in" + " (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String) brandOwner.getSelectedItem()) + ")";
			}
			else {
				whereClause += " and" + " tblProduct.BrandID in" + " (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String) brandOwner.getSelectedItem()) + ")";
			}
		}

		// ProductCategory

		if (productCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String) productCategory.getSelectedItem());
			}
			else {
				whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String) productCategory.getSelectedItem());
			}
		}

		// Variety

		if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
			// Typed text not in the list filters too; only the blank entry adds no filter.
			if (whereClause == null) {
				whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String) variety.getSelectedItem()) + "'";
			}
			else {
				whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String) variety.getSelectedItem()) + "'";
			}
		}

		// Variant

		if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String) variant.getSelectedItem()) + "'";
			}
			else {
				whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String) variant.getSelectedItem()) + "'";
			}
		}

		// ProductLevel

		if (productLevel.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String) productLevel.getSelectedItem());
			}
			else {
				whereClause += " and tblProduct.ProductLevelID = " + getProductLevelID((String) productLevel.getSelectedItem());
			}
		}

		// PalletType

		if (palletType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String) palletType.getSelectedItem());
			}
			else {
				whereClause += " and tblProduct.PalletTypeID = " + getPalletTypeID((String) palletType.getSelectedItem());
			}
		}

		// DutyType

		if (dutyType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.DutyTypeID = " + (dutyType.getSelectedIndex());
			}
			else {
				whereClause += " and tblProduct.DutyTypeID = " + (dutyType.getSelectedIndex());
			}
		}

		// CommodityCode

		if (!commodityCode.getText().equals("")) {
			// Wrapped in % on both sides for a contains match: typing 2204 matches any commodity
			// code containing 2204.
			if (whereClause == null) {
				whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
			}
			else {
				whereClause += " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
			}
		}

		// BottleBarcode

		if (!bottleBarcode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
			}
			else {
				whereClause += " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
			}
		}

		// CaseBarcode

		if (!caseBarcode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
			}
			else {
				whereClause += " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
			}
		}

		// SageProductCodeBottle

		if (!sageProductCodeBottle.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
			}
			else {
				whereClause += " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
			}
		}

		// SageProductCodeCase

		if (!sageProductCodeCase.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
			}
			else {
				whereClause += " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
			}
		}

		// LegalDueDiligence

		if (legalDueDiligence.getSelectedIndex() > 0) {
			if (legalDueDiligence.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblProduct.LegalDueDiligence = 'T'";
				}
				else {
					whereClause += " and" + " tblProduct.LegalDueDiligence = 'T'";
				}
			}
			else if (legalDueDiligence.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblProduct.LegalDueDiligence = 'F'";
				}
				else {
					whereClause += " and" + " tblProduct.LegalDueDiligence = 'F'";
				}
			}
		}

		// Null means no product criterion was set, and getWhereClause then adds no subquery.
		return whereClause;
	}
}
