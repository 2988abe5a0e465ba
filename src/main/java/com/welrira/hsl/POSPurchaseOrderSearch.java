/*
 * Builds a Swing search form for purchase orders and turns what the user enters into an SQL
 * condition string. The constructor lays out a header block, then tabs for order dates and for
 * product criteria. loadDropdowns, called by init, fills each lookup from its table through the
 * shared Params.db_statement. Each lookup keeps parallel ID and name vectors, which the name-to-ID
 * helpers read when criteria are turned into SQL. getWhereClause reads every field, joins the
 * active criteria after a single " where ", and wraps the product criteria from
 * getProductWhereClause in a subquery over order items; position 0 of each name list and Yes/No
 * list means no filter.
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
 * 
 * Panel containing all display and processing relating to searching POS purchase orders.
 *
 */
class POSPurchaseOrderSearch extends JPanel {
	
	/**
	 * Choices for the three-state filters; the blank at position 0 means the criterion is ignored.
	 * The two index constants below must stay equal to the positions of "Yes" and "No" here,
	 * because getWhereClause and getProductWhereClause compare selected indexes against them
	 * rather than the text.
	 */
	public static final String[] booleanValues = { "", "Yes", "No" };
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	/**
	 * Text forms of the Yes and No entries, equal to booleanValues[1] and booleanValues[2].
	 */
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	/**
	 * Match-mode labels; each constant below is the position of its label in this array, so the
	 * two must be changed together.
	 */
	public static final String[] matchingValues = { "Starts with", "Contains", "Ends with" };
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;
	/**
	 * Comparison operators for the date criteria. getWhereClause tests positions 0 to 4 by literal
	 * number in this same order, so reordering the array changes which operator a selection
	 * generates. Position 5, "between", is the only one that reads the second date picker.
	 */
	public static final String[] dateValues = { "=", "<", "<=", ">", ">=", "between" };
	public static final int dateValue_EQUAL = 0;
	public static final int dateValue_LESS_THAN = 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
	public static final int dateValue_GREATER_THAN = 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
	/**
	 * Choosing this position shows the "and:" caption and the second picker of a date row; any
	 * other position hides them.
	 */
	public static final int dateValue_BETWEEN = 5;

	private Object parent;
	/**
	 * Owner window for the error dialogs shown when a lookup query fails.
	 */
	private JFrame parentFrame;
	
	// Purchase order details
	private FormattedTextField purchaseOrderNumber = new FormattedTextField(6);
	/**
	 * Purchase-order supplier filter; its list is filled by getSuppliers, which also fills the
	 * product supplier filter from the same vectors.
	 */
	private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox shippingCompanyName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Yes/No/blank filter that getWhereClause maps to Anomaly 'T' or 'F'.
	 */
	private JComboBox anomaly = new JComboBox(booleanValues);
	private TextField warehouseReference = new TextField(12);
	/**
	 * Operator selector for the placed date: its index picks the comparison in getWhereClause and
	 * controls whether the To picker is shown.
	 */
	private JComboBox placedWithSupplierDateValue = new JComboBox(dateValues);
	/**
	 * Created in detailsPanel rather than here, because each picker is an anonymous subclass; it
	 * is set by the time the constructor returns, which clear and getWhereClause depend on.
	 */
	private JDatePicker placedWithSupplierDateFrom;
	/**
	 * Caption between the two dates of a row, visible only while "between" is selected.
	 */
	private JLabel placedWithSupplierDateToLabel = new JLabel("  and: ");
	/**
	 * Upper bound of the placed-date range, read only when the operator is "between".
	 */
	private JDatePicker placedWithSupplierDateTo;
	/**
	 * Operator, From, caption and To for the collection date, arranged and handled like the placed
	 * date.
	 */
	private JComboBox collectedByShippingCoDateValue = new JComboBox(dateValues);
	private JDatePicker collectedByShippingCoDateFrom;
	private JLabel collectedByShippingCoDateToLabel = new JLabel("  and: ");
	private JDatePicker collectedByShippingCoDateTo;
	/**
	 * Operator, From, caption and To for the expected delivery date, handled the same way.
	 */
	private JComboBox expectedDeliveryDateValue = new JComboBox(dateValues);
	private JDatePicker expectedDeliveryDateFrom;
	private JLabel expectedDeliveryDateToLabel = new JLabel("  and: ");
	private JDatePicker expectedDeliveryDateTo;
	/**
	 * Operator, From, caption and To for the date delivered to the warehouse, handled the same
	 * way.
	 */
	private JComboBox deliveredToWarehouseDateValue = new JComboBox(dateValues);
	private JDatePicker deliveredToWarehouseDateFrom;
	private JLabel deliveredToWarehouseDateToLabel = new JLabel("  and: ");
	private JDatePicker deliveredToWarehouseDateTo;
	/**
	 * Operator, From, caption and To for the landing date, handled the same way.
	 */
	private JComboBox landedAtWarehouseDateValue = new JComboBox(dateValues);
	private JDatePicker landedAtWarehouseDateFrom;
	private JLabel landedAtWarehouseDateToLabel = new JLabel("  and: ");
	private JDatePicker landedAtWarehouseDateTo;
	/**
	 * Yes/No filters on whether the collection, delivery and landing dates are recorded at all,
	 * tested in getWhereClause as not null or null.
	 */
	private JComboBox collected = new JComboBox(booleanValues);
	private JComboBox delivered = new JComboBox(booleanValues);
	private JComboBox landed = new JComboBox(booleanValues);

	// Products
	private TextField productCode = new TextField(6);
	/**
	 * Product description filter, turned into a product ID through the parallel lists filled by
	 * getProducts.
	 */
	private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Supplier filter applied to the product itself; it shares supplierNames and supplierIDs with
	 * the order's supplierName field.
	 */
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Yes/No/blank filter mapped to the product's Inactive flag 'T' or 'F'.
	 */
	private JComboBox inactive = new JComboBox(booleanValues);
	/**
	 * Brand filter; a change of selection re-selects the owner and narrows the category list
	 * through the listeners added in setupProductDetailsPanel.
	 */
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productColour = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productSize = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Gender choices come from POSProduct.genders, and the selected position is written directly
	 * as GenderID, so that array's order must match the stored IDs, with position 0 meaning no
	 * filter.
	 */
	private AutoCompleteComboBox gender = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));

	// Lists
	private Vector<Integer> shippingCompanyIDs = new Vector<Integer>();
	/**
	 * Names parallel to shippingCompanyIDs: the name at an index belongs to the ID at the same
	 * index. After loading, index 0 holds the blank placeholder paired with ID 0, and both vectors
	 * are cleared and refilled together so the pairs stay aligned.
	 */
	private Vector<String> shippingCompanyNames = new Vector<String>();

	/**
	 * Parallel warehouse ID and name lists, rebuilt together by getWarehouses.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	
	/**
	 * Parallel product ID and description lists, rebuilt together by getProducts.
	 */
	private Vector<Integer> productIDs = new Vector<Integer>();
	private Vector<String> productDescriptions = new Vector<String>();
	/**
	 * Parallel supplier ID and name lists, rebuilt by getSuppliers and read by both supplier
	 * filters.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
	
	/**
	 * Brand, owner, category, colour and size lists use the same parallel layout; each pair is
	 * cleared and refilled together by its own loader.
	 */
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

	/**
	 * Index of the brand last handled by the brand listeners. Starting at 0 matches the blank
	 * entry, so no reload happens until a real brand is chosen. Keeping it lets the action and
	 * item listeners recognise a selection the other one has already handled.
	 */
	private int currentBrandIndex = 0;

	
	/**
	 * Stores both references and builds the whole layout at once; the lookups stay empty until
	 * loadDropdowns or init runs.
	 */
	POSPurchaseOrderSearch(Object parent, JFrame parentFrame) {
		
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		setupPanel();
	}


	private void setupPanel() {
		
		// Each name lookup is made editable so the user can type into it, and setStrict is applied
		// to every lookup in this class alike.
		supplierName.setEditable(true);
		supplierName.setBackground(Color.white);
		supplierName.setStrict(true);
		shippingCompanyName.setEditable(true);
		shippingCompanyName.setBackground(Color.white);
		shippingCompanyName.setStrict(true);
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		anomaly.setBackground(Color.white);
		warehouseReference.setBackground(Color.white);
		
		// Caption rows use no horizontal gap and the field rows below use 5; the blank labels act
		// as spacers so each caption sits above its field.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.add(new JLabel("         "));
		row0Panel.add(new JLabel("Supplier:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(purchaseOrderNumber);
		row1Panel.add(supplierName);
		
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Shipping company:"));
		// This long run of spaces pushes the Anomaly caption past the shipping company field,
		// whose 500-pixel width is set in getShippingCompanies; changing that width means
		// re-padding this label.
		row2Panel.add(new JLabel("                                                                                                                                            "));
		row2Panel.add(new JLabel("Anomaly:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(shippingCompanyName);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(anomaly);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Warehouse:"));
		// Spacer that moves the Reference caption past the warehouse field, whose 300-pixel width
		// is set in getWarehouses.
		row4Panel.add(new JLabel("                                                                                      "));
		row4Panel.add(new JLabel("Reference:"));
		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(warehouseName);
		row5Panel.add(new JLabel("     "));
		row5Panel.add(warehouseReference);
		
		// Stacks each caption row over its field row with a 2-pixel strut inside a pair and 5
		// pixels between pairs.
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
		
		// Wrapping the box in a left-aligned FlowLayout panel keeps it at its preferred width
		// instead of letting it stretch across the panel.
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		// The two tabs are built here; detailsPanel() returns the date tab and has nothing to do
		// with the local variable of the same name above.
		JTabbedPane purchaseOrderPane = new JTabbedPane();
		purchaseOrderPane.add("Details", detailsPanel());
		purchaseOrderPane.add("Product(s)", productsPanel());

		// Header criteria sit above the tabs with a 10-pixel gap, and the tabbed pane takes the
		// remaining space.
		setLayout(new BorderLayout(0, 10));
		add(detailsPanel, BorderLayout.NORTH);
		add(purchaseOrderPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}


	/**
	 * Creates the details panel.
	 * @return javax.swing.JPanel
	 */
	private JPanel detailsPanel() {
		
		// The three Yes/No combos get a fixed 50 by 20 size so they line up in their grid cells.
		collected.setPreferredSize(new Dimension(50, 20));
		delivered.setPreferredSize(new Dimension(50, 20));
		landed.setPreferredSize(new Dimension(50, 20));

		// Not editable, so only the six listed operators can be chosen. The listener below runs
		// whenever a selection is set, including by code, such as when clear() resets the
		// selection to position 0. The second date therefore shows only while "between" is chosen.
		placedWithSupplierDateValue.setEditable(false);
		placedWithSupplierDateValue.setBackground((new JPanel()).getBackground());
		placedWithSupplierDateValue.setPreferredSize(new Dimension(70, 20));
		placedWithSupplierDateValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					placedWithSupplierDateToLabel.setVisible(true);
					placedWithSupplierDateTo.setVisible(true);
				}  else {
					placedWithSupplierDateToLabel.setVisible(false);
					placedWithSupplierDateTo.setVisible(false);
				}
			}
		}
		);
		
		// Anonymous subclass that completes a partly typed date before committing. A month or year
		// left out is taken from Params.getCurrentDate(), so typing only a day gives that day in
		// the current month and year. An exception from the lookup is ignored, and the commit goes
		// ahead with whatever fields are set.
		placedWithSupplierDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						// Copies the Calendar.MONTH field as Calendar stores it, so the value is
						// zero-based both where it is read and where it is set.
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				// Called only after the missing fields are filled, so the superclass commits the
				// completed date.
				super.commitEdit();
			}
		};
		// 110 pixels wide and editable, so a date can be typed as well as picked.
		placedWithSupplierDateFrom.setPreferredSize(new Dimension(110, 20));
		placedWithSupplierDateFrom.setEditable(true);

		// Upper-bound picker with the same month and year completion as the From picker.
		placedWithSupplierDateTo = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		placedWithSupplierDateTo.setPreferredSize(new Dimension(110, 20));
		placedWithSupplierDateTo.setEditable(true);

		// Collection-date operator, wired like the placed-date one: only "between" reveals the
		// second picker and its caption.
		collectedByShippingCoDateValue.setEditable(false);
		collectedByShippingCoDateValue.setBackground((new JPanel()).getBackground());
		collectedByShippingCoDateValue.setPreferredSize(new Dimension(70, 20));
		collectedByShippingCoDateValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					collectedByShippingCoDateToLabel.setVisible(true);
					collectedByShippingCoDateTo.setVisible(true);
				}  else {
					collectedByShippingCoDateToLabel.setVisible(false);
					collectedByShippingCoDateTo.setVisible(false);
				}
			}
		}
		);
		
		// The collection From and To pickers repeat the month and year completion used by the
		// placed-date pickers.
		collectedByShippingCoDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		collectedByShippingCoDateFrom.setPreferredSize(new Dimension(110, 20));
		collectedByShippingCoDateFrom.setEditable(true);

		collectedByShippingCoDateTo = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		collectedByShippingCoDateTo.setPreferredSize(new Dimension(110, 20));
		collectedByShippingCoDateTo.setEditable(true);

		// Expected-delivery operator; the same listener pattern toggles its To picker.
		expectedDeliveryDateValue.setEditable(false);
		expectedDeliveryDateValue.setBackground((new JPanel()).getBackground());
		expectedDeliveryDateValue.setPreferredSize(new Dimension(70, 20));
		expectedDeliveryDateValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					expectedDeliveryDateToLabel.setVisible(true);
					expectedDeliveryDateTo.setVisible(true);
				}  else {
					expectedDeliveryDateToLabel.setVisible(false);
					expectedDeliveryDateTo.setVisible(false);
				}
			}
		}
		);
		
		// Expected-delivery pickers with the same completion of missing month and year on commit.
		expectedDeliveryDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		expectedDeliveryDateFrom.setPreferredSize(new Dimension(110, 20));
		expectedDeliveryDateFrom.setEditable(true);

		expectedDeliveryDateTo = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		expectedDeliveryDateTo.setPreferredSize(new Dimension(110, 20));
		expectedDeliveryDateTo.setEditable(true);

		// Operator for the date delivered to the warehouse; "between" alone shows the second
		// picker.
		deliveredToWarehouseDateValue.setEditable(false);
		deliveredToWarehouseDateValue.setBackground((new JPanel()).getBackground());
		deliveredToWarehouseDateValue.setPreferredSize(new Dimension(70, 20));
		deliveredToWarehouseDateValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					deliveredToWarehouseDateToLabel.setVisible(true);
					deliveredToWarehouseDateTo.setVisible(true);
				}  else {
					deliveredToWarehouseDateToLabel.setVisible(false);
					deliveredToWarehouseDateTo.setVisible(false);
				}
			}
		}
		);
		
		// Delivered-date pickers, completing a missing month or year from the current date before
		// commit.
		deliveredToWarehouseDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		deliveredToWarehouseDateFrom.setPreferredSize(new Dimension(110, 20));
		deliveredToWarehouseDateFrom.setEditable(true);

		deliveredToWarehouseDateTo = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		deliveredToWarehouseDateTo.setPreferredSize(new Dimension(110, 20));
		deliveredToWarehouseDateTo.setEditable(true);

		// Landing-date operator, toggling its To picker the same way.
		landedAtWarehouseDateValue.setEditable(false);
		landedAtWarehouseDateValue.setBackground((new JPanel()).getBackground());
		landedAtWarehouseDateValue.setPreferredSize(new Dimension(70, 20));
		landedAtWarehouseDateValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					landedAtWarehouseDateToLabel.setVisible(true);
					landedAtWarehouseDateTo.setVisible(true);
				}  else {
					landedAtWarehouseDateToLabel.setVisible(false);
					landedAtWarehouseDateTo.setVisible(false);
				}
			}
		}
		);
		
		// Landing-date pickers with the same month and year completion.
		landedAtWarehouseDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		landedAtWarehouseDateFrom.setPreferredSize(new Dimension(110, 20));
		landedAtWarehouseDateFrom.setEditable(true);

		landedAtWarehouseDateTo = new JDatePicker() {
			public void commitEdit() {
				if (! dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, com.welrira.hsl.Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) { }
				}
				if (! dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, com.welrira.hsl.Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		landedAtWarehouseDateTo.setPreferredSize(new Dimension(110, 20));
		landedAtWarehouseDateTo.setEditable(true);

		// Each date row reads operator, a small gap, From date, then the "and:" caption and To
		// date. The last two always stay in the row and are only shown or hidden.
		JPanel placedWithSupplierDatePanel = new JPanel();
		placedWithSupplierDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		placedWithSupplierDatePanel.add(placedWithSupplierDateValue);
		placedWithSupplierDatePanel.add(new JLabel("  "));
		placedWithSupplierDatePanel.add(placedWithSupplierDateFrom);
		placedWithSupplierDatePanel.add(placedWithSupplierDateToLabel);
		placedWithSupplierDatePanel.add(placedWithSupplierDateTo);

		JPanel collectedByShippingCoDatePanel = new JPanel();
		collectedByShippingCoDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateValue);
		collectedByShippingCoDatePanel.add(new JLabel("  "));
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateFrom);
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateToLabel);
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateTo);

		JPanel expectedDeliveryDatePanel = new JPanel();
		expectedDeliveryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		expectedDeliveryDatePanel.add(expectedDeliveryDateValue);
		expectedDeliveryDatePanel.add(new JLabel("  "));
		expectedDeliveryDatePanel.add(expectedDeliveryDateFrom);
		expectedDeliveryDatePanel.add(expectedDeliveryDateToLabel);
		expectedDeliveryDatePanel.add(expectedDeliveryDateTo);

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

		// Each Yes/No combo gets its own left-aligned panel so the grid cell does not stretch it.
		JPanel collectedPanel = new JPanel();
		collectedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		collectedPanel.add(collected);

		JPanel deliveredPanel = new JPanel();
		deliveredPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		deliveredPanel.add(delivered);

		JPanel landedPanel = new JPanel();
		landedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		landedPanel.add(landed);

		// Eight caption rows, matching the eight field rows added to fieldsPanel in the same
		// order. The larger vertical gap here (7 against 3) makes up for the field rows being
		// taller than plain labels, which keeps each caption level with its field. Adding a row
		// means adding it to both grids at the same position.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
		labelsPanel.add(new JLabel("Placed date: "));
		labelsPanel.add(new JLabel("Collected date: "));
		labelsPanel.add(new JLabel("Expected delivery date: "));
		labelsPanel.add(new JLabel("Delivered date: "));
		labelsPanel.add(new JLabel("Landed date: "));
		labelsPanel.add(new JLabel("Collected: "));
		labelsPanel.add(new JLabel("Delivered: "));
		labelsPanel.add(new JLabel("Landed: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
		fieldsPanel.add(placedWithSupplierDatePanel);
		fieldsPanel.add(collectedByShippingCoDatePanel);
		fieldsPanel.add(expectedDeliveryDatePanel);
		fieldsPanel.add(deliveredToWarehouseDatePanel);
		fieldsPanel.add(landedAtWarehouseDatePanel);
		fieldsPanel.add(collectedPanel);
		fieldsPanel.add(deliveredPanel);
		fieldsPanel.add(landedPanel);

		// Captions and fields side by side; this panel becomes the order Details tab.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		return detailsPanel;
	}	
	

	/**
	 * Creates the product search panel.
	 * @return javax.swing.JPanel
	 */
	private JPanel productsPanel() {

		// Both product lookups are editable, white and strict, like the header lookups.
		productDescription.setEditable(true);
		productDescription.setBackground(Color.white);
		productDescription.setStrict(true);
		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		supplier.setStrict(true);
				
		// Same caption-over-field pattern as the header, with spacer labels aligning the captions.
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
		// The Inactive caption sits inline in the field row rather than in the caption row above.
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
		
		// A single Details tab holds the brand, owner, category, colour, size and gender filters.
		JTabbedPane productPane = new JTabbedPane();		
		productPane.add("Details", setupProductDetailsPanel());
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		
		// Code, description, supplier and inactive filters sit above the tab, with a 10-pixel gap
		// and a 5-pixel border.
		JPanel productsPanel = new JPanel();
		productsPanel.setLayout(new BorderLayout(0, 10));
		productsPanel.add(topPanel, BorderLayout.NORTH);
		productsPanel.add(productPane, BorderLayout.CENTER);
		productsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return productsPanel;
	}


	/**
	 * Creates the product details panel.
	 * @return javax.swing.JPanel
	 */
	private JPanel setupProductDetailsPanel() {
		
		// The brand lookup uses a plain font, like the other lookups on this tab, and is strict.
		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// Action and item listeners both watch the brand. Whichever fires first for a new
		// selection updates currentBrandIndex, so the other sees no change and does nothing, and
		// the owner and categories are reloaded once per selection.
		brand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// If brand selection has changed
				if (brand.getSelectedIndex() != currentBrandIndex) {
					currentBrandIndex = brand.getSelectedIndex();
					// The category chosen before the reload is kept by name so it can be selected
					// again after getProductCategories replaces the list.
					String currProductCategory = (String) productCategory.getSelectedItem();
					try {
						// Owner first, then categories; both read the brand's current selection,
						// and a failure in setBrandOwner skips the category reload.
						setBrandOwner();
						getProductCategories();
					} catch (Exception ex) {
						// Errors are shown in a dialog rather than passed on, and the saved
						// category is still restored afterwards.
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
					// A null or blank previous category is not restored, leaving whatever the
					// reload selected.
					if (currProductCategory != null && ! currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
				}
			}
		}
		);
		// Reacts only to the SELECTED event of a change, not to the DESELECTED event that comes
		// with it, and otherwise does the same work as the action listener.
		brand.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				// If brand selection has changed
				if (ie.getStateChange() == ItemEvent.SELECTED && brand.getSelectedIndex() != currentBrandIndex) {
					currentBrandIndex = brand.getSelectedIndex();
					String currProductCategory = (String) productCategory.getSelectedItem();
					try {
						setBrandOwner();
						getProductCategories();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
					if (currProductCategory != null && ! currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
				}
			}
		}
		);

		// Owner, category, colour and size lookups share the plain font and strict setting; their
		// widths are set later by their loaders.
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
		// Keeps the computed width but fixes the height at 20 to match the other fields.
		gender.setPreferredSize(new Dimension((int) gender.getPreferredSize().getWidth(), 20));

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
		
		// Six caption rows in the same order as the six field rows below, with the same 7 and 3
		// pixel gaps as the order date tab.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Owner: "));
		labelsPanel.add(new JLabel("Category: "));
		labelsPanel.add(new JLabel("Colour: "));
		labelsPanel.add(new JLabel("Size: "));
		labelsPanel.add(new JLabel("Gender: "));
		
		JPanel fieldsPanel = new JPanel();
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
	 * Finds the ID's position in shippingCompanyIDs and returns the name at that position; an ID
	 * that was not loaded gives null, and 0 gives the blank placeholder.
	 */
	private String getShippingCompanyName(int shippingCompanyID) {
		
		String shippingCompanyName = null;
		int index = shippingCompanyIDs.indexOf(new Integer(shippingCompanyID));
		if (index >= 0) {
			shippingCompanyName = shippingCompanyNames.elementAt(index);
		}
		return shippingCompanyName;
	}

	
	/**
	 * Reverse lookup by exact name. indexOf returns the first match, so duplicate names resolve to
	 * the first ID, and an unknown name gives 0, the placeholder ID. Example: with names ["",
	 * "Alpha", "Beta"] and IDs [0, 12, 7], "Beta" gives 7 and "Gamma" gives 0.
	 */
	private int getShippingCompanyID(String shippingCompanyName) {
		
		Integer shippingCompanyID = new Integer(0);
		int index = shippingCompanyNames.indexOf(shippingCompanyName);
		if (index >= 0) {
			shippingCompanyID = shippingCompanyIDs.elementAt(index);
		}
		return shippingCompanyID.intValue();
	}

		
	/**
	 * Loads the shipping company list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getShippingCompanies() throws Exception {

		// Both lists are emptied and reseeded with the pair (0, "") before querying, so after a
		// load position 0 is the blank entry that clear() selects and getWhereClause treats as no
		// filter.
		shippingCompanyIDs.removeAllElements();
		shippingCompanyNames.removeAllElements();
		shippingCompanyIDs.addElement(new Integer(0));
		shippingCompanyNames.addElement("");

		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblShippingCompany" +
			" order by" +
			" Name";
	
		try {
			// Uses the shared statement from Params. Under JDBC, running another query on that
			// statement closes this result set, so all rows are read here before the method
			// returns.
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int shippingCompanyID = resultSet.getInt(1);
				String shippingCompanyName = resultSet.getString(2);
				// Trimming makes the stored name and the dropdown text the same string, which the
				// indexOf lookups need; a null name is kept as null.
				if (shippingCompanyName != null)
					shippingCompanyName = shippingCompanyName.trim();
				shippingCompanyIDs.addElement(new Integer(shippingCompanyID));
				shippingCompanyNames.addElement(shippingCompanyName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// SQL errors are rethrown as a plain Exception carrying message, SQL state and vendor
			// code. The dropdown refresh below is then skipped, while the lists keep only the rows
			// read so far.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// The previous selection is read before the data list is replaced and set back afterwards,
		// so a reload keeps the user's choice when that name still exists.
		String currValue = (String) shippingCompanyName.getSelectedItem();
		shippingCompanyName.setDataList(shippingCompanyNames);
		if (currValue != null) {
			shippingCompanyName.setSelectedItem(currValue);
		}
		// The width is set here rather than at layout time, fixing the field at 500 by 20.
		shippingCompanyName.setPreferredSize(new Dimension(500, 20));
	}


	/**
	 * Name for a warehouse ID; null when the ID was not loaded, blank for 0.
	 */
	private String getWarehouseName(int warehouseID) {
		
		String warehouseName = null;
		int index = warehouseIDs.indexOf(new Integer(warehouseID));
		if (index >= 0) {
			warehouseName = warehouseNames.elementAt(index);
		}
		return warehouseName;
	}


	/**
	 * Warehouse ID for an exact name; the first match wins, and an unknown name gives 0.
	 */
	private int getWarehouseID(String warehouseName) {
		
		Integer warehouseID = new Integer(0);
		int index = warehouseNames.indexOf(warehouseName);
		if (index >= 0) {
			warehouseID = warehouseIDs.elementAt(index);
		}
		return warehouseID.intValue();
	}


	/**
	 * Loads the warehouse list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getWarehouses() throws Exception {

		// Reseeds the warehouse lists with the blank pair (0, "") before querying.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
	
		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblWarehouse" +
			" order by" +
			" Name";
	
		try {
			// Same read-then-close pattern on the shared statement as the other loaders.
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);
				if (warehouseName != null)
					warehouseName = warehouseName.trim();
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// Keeps the user's warehouse choice across the reload, then fixes the field at 300 by 20.
		String currValue = (String) warehouseName.getSelectedItem();
		warehouseName.setDataList(warehouseNames);
		if (currValue != null) {
			warehouseName.setSelectedItem(currValue);
		}
		warehouseName.setPreferredSize(new Dimension(300, 20));
	}


	/**
	 * Description for a product ID; null when the ID was not loaded.
	 */
	private String getProductDescription(int productID) {
		
		String productDescription = null;
		int index = productIDs.indexOf(new Integer(productID));
		if (index >= 0) {
			productDescription = productDescriptions.elementAt(index);
		}
		return productDescription;
	}


	/**
	 * Product ID for an exact description; the first match wins, and an unknown description gives
	 * 0.
	 */
	private int getProductID(String productDescription) {
		
		Integer productID = new Integer(0);
		int index = productDescriptions.indexOf(productDescription);
		if (index >= 0) {
			productID = productIDs.elementAt(index);
		}
		return productID.intValue();
	}


	/**
	 * Loads the product list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getProducts() throws Exception {

		// Reseeds the product lists with the blank pair before querying descriptions in
		// alphabetical order.
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");
	
		String query =
			" select ID,\t" +
			" Description" +
			" from\t" +
			" tblPOSProduct" +
			" order by" +
			" Description";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);
				if (productDescription != null)
					productDescription = productDescription.trim();
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// Restores the previous description, then fixes the field at 600 by 20.
		String currValue = (String) productDescription.getSelectedItem();
		productDescription.setDataList(productDescriptions);
		if (currValue != null) {
			productDescription.setSelectedItem(currValue);
		}
		productDescription.setPreferredSize(new Dimension(600, 20));
	}


	/**
	 * Supplier name for an ID; null when the ID was not loaded.
	 */
	private String getSupplierName(int supplierID) {
		
		String supplierName = null;
		int index = supplierIDs.indexOf(new Integer(supplierID));
		if (index >= 0) {
			supplierName = supplierNames.elementAt(index);
		}
		return supplierName;
	}


	/**
	 * Supplier ID for an exact name; used by both supplier filters, so both resolve a name to the
	 * same ID.
	 */
	private int getSupplierID(String supplierName) {
		
		Integer supplierID = new Integer(0);
		int index = supplierNames.indexOf(supplierName);
		if (index >= 0) {
			supplierID = supplierIDs.elementAt(index);
		}
		return supplierID.intValue();
	}


	/**
	 * Loads the POS supplier list and refreshes both supplier dropdowns.
	 * @throws Exception
	 */
	private void getSuppliers() throws Exception {

		// Reseeds the supplier lists with the blank pair before querying.
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		// Only rows with SupplierType 2 are listed, and both supplier dropdowns draw from this one
		// filtered list.
		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblSupplier" +
			" where " +
			" SupplierType = 2" +
			" order by" +
			" Name";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				if (supplierName != null)
					supplierName = supplierName.trim();
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String) supplierName.getSelectedItem();
		supplierName.setDataList(supplierNames);
		if (currValue != null) {
			supplierName.setSelectedItem(currValue);
		}
		supplierName.setPreferredSize(new Dimension(500, 20));

		// The product supplier filter is refreshed from the same list and keeps its own previous
		// selection, independently of the header supplier.
		currValue = (String) supplier.getSelectedItem();
		supplier.setDataList(supplierNames);
		if (currValue != null) {
			supplier.setSelectedItem(currValue);
		}
		supplier.setPreferredSize(new Dimension(500, 20));
	}


	/**
	 * Brand name for an ID; null when the ID was not loaded.
	 */
	private String getBrandName(int brandID) {
		
		String brandName = null;
		int index = brandIDs.indexOf(new Integer(brandID));
		if (index >= 0) {
			brandName = brandNames.elementAt(index);
		}
		return brandName;
	}


	/**
	 * Brand ID for an exact name. Used by the category query, the brand owner lookup and the
	 * product brand filter, so a blank or unknown brand resolves to 0 in all three.
	 */
	private int getBrandID(String brandName) {
		
		Integer brandID = new Integer(0);
		int index = brandNames.indexOf(brandName);
		if (index >= 0) {
			brandID = brandIDs.elementAt(index);
		}
		return brandID.intValue();
	}


	/**
	 * Loads the brand list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getBrands() throws Exception {

		// Reseeds the brand lists with the blank pair before querying.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
	
		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblBrand" +
			" order by" +
			" Name";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				if (brandName != null)
					brandName = brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// Selecting the previous brand again can run the brand listeners if its position has
		// moved, which reloads the owner selection and the category list.
		String currValue = (String) brand.getSelectedItem();
		brand.setDataList(brandNames);
		if (currValue != null) {
			brand.setSelectedItem(currValue);
		}
		brand.setPreferredSize(new Dimension(200, 20));
	}


	/**
	 * Owner name for an ID. ID 0 gives the blank placeholder, which setBrandOwner relies on to
	 * clear the owner.
	 */
	private String getBrandOwnerName(int brandOwnerID) {
		
		String brandOwnerName = null;
		int index = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
		if (index >= 0) {
			brandOwnerName = brandOwnerNames.elementAt(index);
		}
		return brandOwnerName;
	}


	/**
	 * Owner ID for an exact name; an unknown name gives 0.
	 */
	private int getBrandOwnerID(String brandOwnerName) {
		
		Integer brandOwnerID = new Integer(0);
		int index = brandOwnerNames.indexOf(brandOwnerName);
		if (index >= 0) {
			brandOwnerID = brandOwnerIDs.elementAt(index);
		}
		return brandOwnerID.intValue();
	}


	/**
	 * Loads the brand owner list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getBrandOwners() throws Exception {

		// Reseeds the owner lists with the blank pair before querying.
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();
		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");
	
		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblBrandOwner" +
			" order by" +
			" Name";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandOwnerID = resultSet.getInt(1);
				String brandOwnerName = resultSet.getString(2);
				if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();
				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// Keeps the previous owner choice, then fixes the field at 200 by 20.
		String currValue = (String) brandOwner.getSelectedItem();
		brandOwner.setDataList(brandOwnerNames);
		if (currValue != null) {
			brandOwner.setSelectedItem(currValue);
		}
		brandOwner.setPreferredSize(new Dimension(200, 20));
	}


	/**
	 * Category name for an ID; null when the ID is absent from the current, possibly
	 * brand-filtered, list.
	 */
	private String getProductCategoryName(int productCategoryID) {
		
		String productCategoryName = null;
		int index = productCategoryIDs.indexOf(new Integer(productCategoryID));
		if (index >= 0) {
			productCategoryName = productCategoryNames.elementAt(index);
		}
		return productCategoryName;
	}


	/**
	 * Category ID for an exact name within the list as last loaded; a name dropped by brand
	 * filtering gives 0.
	 */
	private int getProductCategoryID(String productCategoryName) {
		
		Integer productCategoryID = new Integer(0);
		int index = productCategoryNames.indexOf(productCategoryName);
		if (index >= 0) {
			productCategoryID = productCategoryIDs.elementAt(index);
		}
		return productCategoryID.intValue();
	}


	/**
	 * Loads the product category list, restricted to the selected brand if any,
	 * and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getProductCategories() throws Exception {

		// Reseeds the category lists with the blank pair; the query is then assembled in steps.
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblPOSProductCategory";
		// Position 0 is the blank brand, so categories are narrowed only when a real brand is
		// chosen: to categories used by products of that brand. Example: a brand with ID 7 adds "
		// where  ID in (select DISTINCT ProductCategoryID from tblPOSProduct where BrandID = 7)"
		// before the ordering.
		if (brand.getSelectedIndex() > 0) {
			query += " where  ID in (select DISTINCT ProductCategoryID from tblPOSProduct where BrandID = " + 
				getBrandID((String) brand.getSelectedItem()) + ")";
		}
		// Ordering is appended last so that it follows the optional where condition.
		query += " order by Name";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productCategoryID = resultSet.getInt(1);
				String productCategoryName = resultSet.getString(2);
				if (productCategoryName != null)
					productCategoryName = productCategoryName.trim();
				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// The previous category is set back after the list changes; under a brand filter its name
		// may no longer be in the list.
		String currValue = (String) productCategory.getSelectedItem();
		productCategory.setDataList(productCategoryNames);
		if (currValue != null) {
			productCategory.setSelectedItem(currValue);
		}
		productCategory.setPreferredSize(new Dimension(200, 20));
	}


	/**
	 * Colour name for an ID; null when the ID was not loaded.
	 */
	private String getProductColourName(int productColourID) {
		
		String productColourName = null;
		int index = productColourIDs.indexOf(new Integer(productColourID));
		if (index >= 0) {
			productColourName = productColourNames.elementAt(index);
		}
		return productColourName;
	}


	/**
	 * Colour ID for an exact name; an unknown name gives 0.
	 */
	private int getProductColourID(String productColourName) {
		
		Integer productColourID = new Integer(0);
		int index = productColourNames.indexOf(productColourName);
		if (index >= 0) {
			productColourID = productColourIDs.elementAt(index);
		}
		return productColourID.intValue();
	}


	/**
	 * Loads the product colour list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getProductColours() throws Exception {

		// Reseeds the colour lists, then queries colours in name order.
		productColourIDs.removeAllElements();
		productColourNames.removeAllElements();
		productColourIDs.addElement(new Integer(0));
		productColourNames.addElement("");
	
		String query =
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblPOSProductColour" +
			" order by" +
			" Name";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productColourID = resultSet.getInt(1);
				String productColourName =  resultSet.getString(2);
				if (productColourName != null) productColourName = productColourName.trim();
				productColourIDs.addElement(new Integer(productColourID));
				productColourNames.addElement(productColourName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// Keeps the previous colour choice, then fixes the field at 120 by 20.
		String currValue = (String) productColour.getSelectedItem();
		productColour.setDataList(productColourNames);
		if (currValue != null) {
			productColour.setSelectedItem(currValue);
		}
		productColour.setPreferredSize(new Dimension(120, 20));
	}


	/**
	 * Size name for an ID; null when the ID was not loaded.
	 */
	private String getProductSizeName(int productSizeID) {
		
		String productSizeName = null;
		int index = productSizeIDs.indexOf(new Integer(productSizeID));
		if (index >= 0) {
			productSizeName = productSizeNames.elementAt(index);
		}
		return productSizeName;
	}


	/**
	 * Size ID for an exact name; an unknown name gives 0.
	 */
	private int getProductSizeID(String productSizeName) {
		
		Integer productSizeID = new Integer(0);
		int index = productSizeNames.indexOf(productSizeName);
		if (index >= 0) {
			productSizeID = productSizeIDs.elementAt(index);
		}
		return productSizeID.intValue();
	}


	/**
	 * Loads the product size list and refreshes its dropdown.
	 * @throws Exception
	 */
	private void getProductSizes() throws Exception {

		// Reseeds the size lists, then queries sizes in name order.
		productSizeIDs.removeAllElements();
		productSizeNames.removeAllElements();
		productSizeIDs.addElement(new Integer(0));
		productSizeNames.addElement("");
	
		String query = 
			" select ID,\t" +
			" Name" +
			" from\t" +
			" tblPOSProductSize" +
			" order by" +
			" Name";
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productSizeID = resultSet.getInt(1);
				String productSizeName = resultSet.getString(2);
				if (productSizeName != null) productSizeName = productSizeName.trim();
				productSizeIDs.addElement(new Integer(productSizeID));
				productSizeNames.addElement(productSizeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// Keeps the previous size choice, then fixes the field at 120 by 20.
		String currValue = (String) productSize.getSelectedItem();
		productSize.setDataList(productSizeNames);
		if (currValue != null) {
			productSize.setSelectedItem(currValue);
		}
		productSize.setPreferredSize(new Dimension(120, 20));
	}


	/**
	 * Selects the owner of the currently selected brand.
	 * @throws Exception
	 */
	private void setBrandOwner() throws Exception {

		// Stays 0 when the brand has no row, as when the blank brand resolves to ID 0;
		// getBrandOwnerName(0) then returns the blank placeholder and the owner is cleared.
		int brandOwnerID = 0;
		int brandID = getBrandID((String) brand.getSelectedItem());
		
		String query =
			" select BrandOwnerID" +
			" from   tblBrand" +
			" where  ID = " + brandID;
	
		try {
			ResultSet resultSet = com.welrira.hsl.Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				// Only the first row is read; a null BrandOwnerID reads as 0 through getInt, which
				// also selects the blank owner.
				brandOwnerID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() 
				+ "] Database error code:" + ex.getErrorCode());
		}
		// The ID is turned back into a name through the owner lists, so getBrandOwners must have
		// run first; an ID missing from those lists yields null.
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}


	/**
	 * Fills every lookup in a fixed order. Brands load before categories because the category
	 * query reads the brand selection through getBrandID, and owners load before any brand change
	 * needs them. The first failure stops the remaining loaders and is reported once in a dialog.
	 */
	public void loadDropdowns() {
		try {
			getShippingCompanies();
			getWarehouses();
			getProducts();
			getSuppliers();
			getBrands();
			getBrandOwners();
			getProductCategories();
			getProductColours();
			getProductSizes();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Sets the default values for all fields.
	 */
	public void init() {

		// Format style 0 is applied to the number field before the lookups are loaded.
		purchaseOrderNumber.setFormatStyle((byte) 0);
		// Lookups must be filled before clear(), because clear() selects position 0 of each list.
		loadDropdowns();
		clear();
		// Requested after clear(), which asks for focus on the number field; this later request is
		// the one left standing.
		warehouseName.requestFocus();
	}


	/**
	 * Resets every criterion to its blank state: text to "", lists to position 0 and dates to
	 * null, so getWhereClause then returns null.
	 */
	public void clear() {
		
		// Purchase order panel
		purchaseOrderNumber.setText("");
		supplierName.setSelectedIndex(0);
		shippingCompanyName.setSelectedIndex(0);
		warehouseName.setSelectedIndex(0);
		anomaly.setSelectedIndex(0);
		warehouseReference.setText("");
		// Resetting an operator to position 0 ("=") runs its listener, which hides the To picker
		// and its caption.
		placedWithSupplierDateValue.setSelectedIndex(0);
		placedWithSupplierDateFrom.setSelectedDate(null);
		placedWithSupplierDateTo.setSelectedDate(null);
		collectedByShippingCoDateValue.setSelectedIndex(0);
		collectedByShippingCoDateFrom.setSelectedDate(null);
		collectedByShippingCoDateTo.setSelectedDate(null);
		expectedDeliveryDateValue.setSelectedIndex(0);
		expectedDeliveryDateFrom.setSelectedDate(null);
		expectedDeliveryDateTo.setSelectedDate(null);
		deliveredToWarehouseDateValue.setSelectedIndex(0);
		deliveredToWarehouseDateFrom.setSelectedDate(null);
		deliveredToWarehouseDateTo.setSelectedDate(null);
		landedAtWarehouseDateValue.setSelectedIndex(0);
		landedAtWarehouseDateFrom.setSelectedDate(null);
		landedAtWarehouseDateTo.setSelectedDate(null);
		collected.setSelectedIndex(0);
		delivered.setSelectedIndex(0);
		landed.setSelectedIndex(0);

		// Products panel
		productCode.setText("");
		productDescription.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(0);
		// Resetting the brand to position 0 can run the brand listeners when a brand was chosen,
		// reloading an unfiltered category list. The owner and category resets that follow then
		// replace whatever the listeners selected.
		brand.setSelectedIndex(0);
		brandOwner.setSelectedIndex(0);
		productCategory.setSelectedIndex(0);
		productColour.setSelectedIndex(0);
		productSize.setSelectedIndex(0);
		gender.setSelectedIndex(0);
		// Leaves the cursor in the number field after a reset.
		purchaseOrderNumber.requestFocus();
	}

	 
	/**
	 * Adds the key listener to every input field.
	 * @param l java.awt.event.KeyListener
	 */
	public void addKeyListener(KeyListener l) {
		
		// Overrides the panel's own addKeyListener and attaches the listener to each input instead
		// of to the panel, so key presses reach it whichever field has focus. Any new input field
		// must be added to this list too.
		purchaseOrderNumber.addKeyListener(l);
		supplierName.addKeyListener(l);
		shippingCompanyName.addKeyListener(l);
		warehouseName.addKeyListener(l);
		anomaly.addKeyListener(l);
		warehouseReference.addKeyListener(l);
		placedWithSupplierDateValue.addKeyListener(l);
		placedWithSupplierDateFrom.addKeyListener(l);
		placedWithSupplierDateTo.addKeyListener(l);
		collectedByShippingCoDateValue.addKeyListener(l);
		collectedByShippingCoDateFrom.addKeyListener(l);
		collectedByShippingCoDateTo.addKeyListener(l);
		expectedDeliveryDateValue.addKeyListener(l);
		expectedDeliveryDateFrom.addKeyListener(l);
		expectedDeliveryDateTo.addKeyListener(l);
		deliveredToWarehouseDateValue.addKeyListener(l);
		deliveredToWarehouseDateFrom.addKeyListener(l);
		deliveredToWarehouseDateTo.addKeyListener(l);
		landedAtWarehouseDateValue.addKeyListener(l);
		landedAtWarehouseDateFrom.addKeyListener(l);
		landedAtWarehouseDateTo.addKeyListener(l);
		collected.addKeyListener(l);
		delivered.addKeyListener(l);
		landed.addKeyListener(l);
		productCode.addKeyListener(l);
		productDescription.addKeyListener(l);
		supplier.addKeyListener(l);
		inactive.addKeyListener(l);
		brand.addKeyListener(l);
		brandOwner.addKeyListener(l);
		productCategory.addKeyListener(l);
		productColour.addKeyListener(l);
		productSize.addKeyListener(l);
		gender.addKeyListener(l);
	}
	

	/**
	 * Overrides requestFocus so that focusing the panel puts the cursor in the purchase order
	 * number.
	 */
	public void requestFocus() {
		purchaseOrderNumber.requestFocus();
	}


	/**
	 * Builds the purchase order search condition from the entered criteria.
	 * @return java.lang.String, or null if no criteria are set
	 */
	public String getWhereClause() throws Exception {
		
		// Stays null until the first criterion is met. The first criterion then starts the clause
		// with " where " and each later one appends " and ...", so the result is either null or a
		// string starting with a space, ready to follow a from clause.
		String whereClause = null;
		
		String placedWithSupplierDateSearch = null;
		String collectedByShippingCoDateSearch = null;
		String expectedDeliveryDateSearch = null;
		String deliveredToWarehouseDateSearch = null;
		String landedAtWarehouseDateSearch = null;

		// Exact match on the number text, passed through StringManager.SQLStringFormat and wrapped
		// in quotes.
		if (! purchaseOrderNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblPOSPurchaseOrder.PurchaseOrderNumber = '" +
					StringManager.SQLStringFormat(purchaseOrderNumber.getText()) + "'";
			} else {
				whereClause += " and tblPOSPurchaseOrder.PurchaseOrderNumber = '" +
					StringManager.SQLStringFormat(purchaseOrderNumber.getText()) + "'";
			}
		}
		// Position 0 is the blank entry; any other selection is turned into an ID through the
		// supplier lists. Example: supplier ID 4 with anomaly Yes gives " where
		// tblPOSPurchaseOrder.SupplierID = 4 and tblPOSPurchaseOrder.Anomaly = 'T'".
		if (supplierName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSPurchaseOrder.SupplierID = " + 
					getSupplierID((String) supplierName.getSelectedItem());
			} else {
				whereClause += " and tblPOSPurchaseOrder.SupplierID = " + 
					getSupplierID((String) supplierName.getSelectedItem());
			}
		}
		// Shipping company and warehouse follow the same name-to-ID mapping on their own columns.
		if (shippingCompanyName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSPurchaseOrder.ShippingCompanyID = " + 
					getShippingCompanyID((String) shippingCompanyName.getSelectedItem());
			} else {
				whereClause += " and tblPOSPurchaseOrder.ShippingCompanyID = " + 
					getShippingCompanyID((String) shippingCompanyName.getSelectedItem());
			}
		}
		if (warehouseName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSPurchaseOrder.WarehouseID = " + 
					getWarehouseID((String) warehouseName.getSelectedItem());
			} else {
				whereClause += " and tblPOSPurchaseOrder.WarehouseID = " + 
					getWarehouseID((String) warehouseName.getSelectedItem());
			}
		}
 		// Yes maps to 'T' and No to 'F'; blank adds nothing.
 		if (anomaly.getSelectedIndex() > 0) {
			if (anomaly.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.Anomaly = 'T'";
				} else {
					whereClause += " and tblPOSPurchaseOrder.Anomaly = 'T'";
				}
			} else if (anomaly.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.Anomaly = 'F'";
				} else {
					whereClause += " and tblPOSPurchaseOrder.Anomaly = 'F'";
				}
			}
		}
		// Exact match on the warehouse reference, formatted and quoted like the order number.
		if (! warehouseReference.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblPOSPurchaseOrder.WarehouseReference = '" +
					StringManager.SQLStringFormat(warehouseReference.getText()) + "'";
			} else {
				whereClause += " and tblPOSPurchaseOrder.WarehouseReference = '" +
					StringManager.SQLStringFormat(warehouseReference.getText()) + "'";
			}
		}

		// With "between", both dates are required; if either is missing, this date adds no
		// condition at all.
		if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (placedWithSupplierDateFrom.getSelectedDate() != null && placedWithSupplierDateTo.getSelectedDate() != null) {
				// Each date is formatted through LightDateField using the display and DB formats
				// from Params, and the text from getDBQueryDate is inserted as is, with no quotes
				// added here.
				LightDateField placedWithSupplierDtFrom = new LightDateField();
				placedWithSupplierDtFrom.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				placedWithSupplierDtFrom.setDate(placedWithSupplierDateFrom.getSelectedDate());
				LightDateField placedWithSupplierDtTo = new LightDateField();
				placedWithSupplierDtTo.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				placedWithSupplierDtTo.setDate(placedWithSupplierDateTo.getSelectedDate());
				placedWithSupplierDateSearch = "tblPOSPurchaseOrder.PlacedWithSupplierDate between " + 
					placedWithSupplierDtFrom.getDBQueryDate() + " and " + placedWithSupplierDtTo.getDBQueryDate();
				if (whereClause == null) {
					whereClause = " where " + placedWithSupplierDateSearch;
				} else {
					whereClause += " and " + placedWithSupplierDateSearch;
				}
			}
		} else if (placedWithSupplierDateFrom.getSelectedDate() != null) {
			// Any other operator uses only the From date, and a To date left over from an earlier
			// "between" choice is ignored; with no From date this row adds nothing.
			LightDateField placedWithSupplierDt = new LightDateField();
			placedWithSupplierDt.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
				com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
			placedWithSupplierDt.setDate(placedWithSupplierDateFrom.getSelectedDate());
			// Literal positions 0 to 4 follow the dateValues order: =, <, <=, >, >=.
			if (placedWithSupplierDateValue.getSelectedIndex() == 0) {
				placedWithSupplierDateSearch = "tblPOSPurchaseOrder.PlacedWithSupplierDate = " + placedWithSupplierDt.getDBQueryDate();
			} else if (placedWithSupplierDateValue.getSelectedIndex() == 1) {
				placedWithSupplierDateSearch = "tblPOSPurchaseOrder.PlacedWithSupplierDate < " + placedWithSupplierDt.getDBQueryDate();
			} else if (placedWithSupplierDateValue.getSelectedIndex() == 2) {
				placedWithSupplierDateSearch = "tblPOSPurchaseOrder.PlacedWithSupplierDate <= " + placedWithSupplierDt.getDBQueryDate();
			} else if (placedWithSupplierDateValue.getSelectedIndex() == 3) {
				placedWithSupplierDateSearch = "tblPOSPurchaseOrder.PlacedWithSupplierDate > " + placedWithSupplierDt.getDBQueryDate();
			} else if (placedWithSupplierDateValue.getSelectedIndex() == 4) {
				placedWithSupplierDateSearch = "tblPOSPurchaseOrder.PlacedWithSupplierDate >= " + placedWithSupplierDt.getDBQueryDate();
			}
			// Null only when the position is outside 0 to 4, in which case nothing is added.
			if (placedWithSupplierDateSearch != null) {
				if (whereClause == null) {
					whereClause = " where " + placedWithSupplierDateSearch;
				} else {
					whereClause += " and " + placedWithSupplierDateSearch;
				}
			}
		}		

		// The collection date repeats the same "between" and single-date logic on
		// CollectedByShippingCoDate.
		if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (collectedByShippingCoDateFrom.getSelectedDate() != null && collectedByShippingCoDateTo.getSelectedDate() != null) {
				LightDateField collectedByShippingCoDtFrom = new LightDateField();
				collectedByShippingCoDtFrom.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				collectedByShippingCoDtFrom.setDate(collectedByShippingCoDateFrom.getSelectedDate());
				LightDateField collectedByShippingCoDtTo = new LightDateField();
				collectedByShippingCoDtTo.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				collectedByShippingCoDtTo.setDate(collectedByShippingCoDateTo.getSelectedDate());
				collectedByShippingCoDateSearch = "tblPOSPurchaseOrder.CollectedByShippingCoDate between " + 
					collectedByShippingCoDtFrom.getDBQueryDate() + " and " + collectedByShippingCoDtTo.getDBQueryDate();
				if (whereClause == null) {
					whereClause = " where " + collectedByShippingCoDateSearch;
				} else {
					whereClause += " and " + collectedByShippingCoDateSearch;
				}
			}
		} else if (collectedByShippingCoDateFrom.getSelectedDate() != null) {
			LightDateField collectedByShippingCoDt = new LightDateField();
			collectedByShippingCoDt.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
				com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
			collectedByShippingCoDt.setDate(collectedByShippingCoDateFrom.getSelectedDate());
			if (collectedByShippingCoDateValue.getSelectedIndex() == 0) {
				collectedByShippingCoDateSearch = "tblPOSPurchaseOrder.CollectedByShippingCoDate = " + collectedByShippingCoDt.getDBQueryDate();
			} else if (collectedByShippingCoDateValue.getSelectedIndex() == 1) {
				collectedByShippingCoDateSearch = "tblPOSPurchaseOrder.CollectedByShippingCoDate < " + collectedByShippingCoDt.getDBQueryDate();
			} else if (collectedByShippingCoDateValue.getSelectedIndex() == 2) {
				collectedByShippingCoDateSearch = "tblPOSPurchaseOrder.CollectedByShippingCoDate <= " + collectedByShippingCoDt.getDBQueryDate();
			} else if (collectedByShippingCoDateValue.getSelectedIndex() == 3) {
				collectedByShippingCoDateSearch = "tblPOSPurchaseOrder.CollectedByShippingCoDate > " + collectedByShippingCoDt.getDBQueryDate();
			} else if (collectedByShippingCoDateValue.getSelectedIndex() == 4) {
				collectedByShippingCoDateSearch = "tblPOSPurchaseOrder.CollectedByShippingCoDate >= " + collectedByShippingCoDt.getDBQueryDate();
			}
			if (collectedByShippingCoDateSearch != null) {
				if (whereClause == null) {
					whereClause = " where " + collectedByShippingCoDateSearch;
				} else {
					whereClause += " and " + collectedByShippingCoDateSearch;
				}
			}
		}		

		// The expected delivery date repeats the same logic on ExpectedDeliveryDate.
		if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (expectedDeliveryDateFrom.getSelectedDate() != null && expectedDeliveryDateTo.getSelectedDate() != null) {
				LightDateField expectedDeliveryDtFrom = new LightDateField();
				expectedDeliveryDtFrom.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				expectedDeliveryDtFrom.setDate(expectedDeliveryDateFrom.getSelectedDate());
				LightDateField expectedDeliveryDtTo = new LightDateField();
				expectedDeliveryDtTo.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				expectedDeliveryDtTo.setDate(expectedDeliveryDateTo.getSelectedDate());
				expectedDeliveryDateSearch = "tblPOSPurchaseOrder.ExpectedDeliveryDate between " + 
					expectedDeliveryDtFrom.getDBQueryDate() + " and " + expectedDeliveryDtTo.getDBQueryDate();
				if (whereClause == null) {
					whereClause = " where " + expectedDeliveryDateSearch;
				} else {
					whereClause += " and " + expectedDeliveryDateSearch;
				}
			}
		} else if (expectedDeliveryDateFrom.getSelectedDate() != null) {
			LightDateField expectedDeliveryDt = new LightDateField();
			expectedDeliveryDt.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
				com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
			expectedDeliveryDt.setDate(expectedDeliveryDateFrom.getSelectedDate());
			if (expectedDeliveryDateValue.getSelectedIndex() == 0) {
				expectedDeliveryDateSearch = "tblPOSPurchaseOrder.ExpectedDeliveryDate = " + expectedDeliveryDt.getDBQueryDate();
			} else if (expectedDeliveryDateValue.getSelectedIndex() == 1) {
				expectedDeliveryDateSearch = "tblPOSPurchaseOrder.ExpectedDeliveryDate < " + expectedDeliveryDt.getDBQueryDate();
			} else if (expectedDeliveryDateValue.getSelectedIndex() == 2) {
				expectedDeliveryDateSearch = "tblPOSPurchaseOrder.ExpectedDeliveryDate <= " + expectedDeliveryDt.getDBQueryDate();
			} else if (expectedDeliveryDateValue.getSelectedIndex() == 3) {
				expectedDeliveryDateSearch = "tblPOSPurchaseOrder.ExpectedDeliveryDate > " + expectedDeliveryDt.getDBQueryDate();
			} else if (expectedDeliveryDateValue.getSelectedIndex() == 4) {
				expectedDeliveryDateSearch = "tblPOSPurchaseOrder.ExpectedDeliveryDate >= " + expectedDeliveryDt.getDBQueryDate();
			}
			if (expectedDeliveryDateSearch != null) {
				if (whereClause == null) {
					whereClause = " where " + expectedDeliveryDateSearch;
				} else {
					whereClause += " and " + expectedDeliveryDateSearch;
				}
			}
		}		

		// The warehouse delivery date repeats the same logic on DeliveredToWarehouseDate.
		if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (deliveredToWarehouseDateFrom.getSelectedDate() != null && deliveredToWarehouseDateTo.getSelectedDate() != null) {
				LightDateField deliveredToWarehouseDtFrom = new LightDateField();
				deliveredToWarehouseDtFrom.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				deliveredToWarehouseDtFrom.setDate(deliveredToWarehouseDateFrom.getSelectedDate());
				LightDateField deliveredToWarehouseDtTo = new LightDateField();
				deliveredToWarehouseDtTo.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				deliveredToWarehouseDtTo.setDate(deliveredToWarehouseDateTo.getSelectedDate());
				deliveredToWarehouseDateSearch = "tblPOSPurchaseOrder.DeliveredToWarehouseDate between " + 
					deliveredToWarehouseDtFrom.getDBQueryDate() + " and " + deliveredToWarehouseDtTo.getDBQueryDate();
				if (whereClause == null) {
					whereClause = " where " + deliveredToWarehouseDateSearch;
				} else {
					whereClause += " and " + deliveredToWarehouseDateSearch;
				}
			}
		} else if (deliveredToWarehouseDateFrom.getSelectedDate() != null) {
			LightDateField deliveredToWarehouseDt = new LightDateField();
			deliveredToWarehouseDt.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
				com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
			deliveredToWarehouseDt.setDate(deliveredToWarehouseDateFrom.getSelectedDate());
			if (deliveredToWarehouseDateValue.getSelectedIndex() == 0) {
				deliveredToWarehouseDateSearch = "tblPOSPurchaseOrder.DeliveredToWarehouseDate = " + deliveredToWarehouseDt.getDBQueryDate();
			} else if (deliveredToWarehouseDateValue.getSelectedIndex() == 1) {
				deliveredToWarehouseDateSearch = "tblPOSPurchaseOrder.DeliveredToWarehouseDate < " + deliveredToWarehouseDt.getDBQueryDate();
			} else if (deliveredToWarehouseDateValue.getSelectedIndex() == 2) {
				deliveredToWarehouseDateSearch = "tblPOSPurchaseOrder.DeliveredToWarehouseDate <= " + deliveredToWarehouseDt.getDBQueryDate();
			} else if (deliveredToWarehouseDateValue.getSelectedIndex() == 3) {
				deliveredToWarehouseDateSearch = "tblPOSPurchaseOrder.DeliveredToWarehouseDate > " + deliveredToWarehouseDt.getDBQueryDate();
			} else if (deliveredToWarehouseDateValue.getSelectedIndex() == 4) {
				deliveredToWarehouseDateSearch = "tblPOSPurchaseOrder.DeliveredToWarehouseDate >= " + deliveredToWarehouseDt.getDBQueryDate();
			}
			if (deliveredToWarehouseDateSearch != null) {
				if (whereClause == null) {
					whereClause = " where " + deliveredToWarehouseDateSearch;
				} else {
					whereClause += " and " + deliveredToWarehouseDateSearch;
				}
			}
		}		

		// The landing date repeats the same logic on LandedAtWarehouseDate.
		if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (landedAtWarehouseDateFrom.getSelectedDate() != null && landedAtWarehouseDateTo.getSelectedDate() != null) {
				LightDateField landedAtWarehouseDtFrom = new LightDateField();
				landedAtWarehouseDtFrom.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				landedAtWarehouseDtFrom.setDate(landedAtWarehouseDateFrom.getSelectedDate());
				LightDateField landedAtWarehouseDtTo = new LightDateField();
				landedAtWarehouseDtTo.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
					com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
				landedAtWarehouseDtTo.setDate(landedAtWarehouseDateTo.getSelectedDate());
				landedAtWarehouseDateSearch = "tblPOSPurchaseOrder.LandedAtWarehouseDate between " + 
					landedAtWarehouseDtFrom.getDBQueryDate() + " and " + landedAtWarehouseDtTo.getDBQueryDate();
				if (whereClause == null) {
					whereClause = " where " + landedAtWarehouseDateSearch;
				} else {
					whereClause += " and " + landedAtWarehouseDateSearch;
				}
			}
		} else if (landedAtWarehouseDateFrom.getSelectedDate() != null) {
			LightDateField landedAtWarehouseDt = new LightDateField();
			landedAtWarehouseDt.setDisplayFormat(com.welrira.hsl.Params.dateFormat, 
				com.welrira.hsl.Params.dateDelimiter, com.welrira.hsl.Params.dateDBFormat);
			landedAtWarehouseDt.setDate(landedAtWarehouseDateFrom.getSelectedDate());
			if (landedAtWarehouseDateValue.getSelectedIndex() == 0) {
				landedAtWarehouseDateSearch = "tblPOSPurchaseOrder.LandedAtWarehouseDate = " + landedAtWarehouseDt.getDBQueryDate();
			} else if (landedAtWarehouseDateValue.getSelectedIndex() == 1) {
				landedAtWarehouseDateSearch = "tblPOSPurchaseOrder.LandedAtWarehouseDate < " + landedAtWarehouseDt.getDBQueryDate();
			} else if (landedAtWarehouseDateValue.getSelectedIndex() == 2) {
				landedAtWarehouseDateSearch = "tblPOSPurchaseOrder.LandedAtWarehouseDate <= " + landedAtWarehouseDt.getDBQueryDate();
			} else if (landedAtWarehouseDateValue.getSelectedIndex() == 3) {
				landedAtWarehouseDateSearch = "tblPOSPurchaseOrder.LandedAtWarehouseDate > " + landedAtWarehouseDt.getDBQueryDate();
			} else if (landedAtWarehouseDateValue.getSelectedIndex() == 4) {
				landedAtWarehouseDateSearch = "tblPOSPurchaseOrder.LandedAtWarehouseDate >= " + landedAtWarehouseDt.getDBQueryDate();
			}
			if (landedAtWarehouseDateSearch != null) {
				if (whereClause == null) {
					whereClause = " where " + landedAtWarehouseDateSearch;
				} else {
					whereClause += " and " + landedAtWarehouseDateSearch;
				}
			}
		}

		// Collected Yes means a collection date is recorded (not null), and No means it is empty.
		// This does not depend on the collected-date comparison above, so both can apply at once.
		if (collected.getSelectedIndex() > 0) {
			if (collected.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.CollectedByShippingCoDate is not null";
				} else {
					whereClause += " and tblPOSPurchaseOrder.CollectedByShippingCoDate is not null";
				}
			} else if (collected.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.CollectedByShippingCoDate is null";
				} else {
					whereClause += " and tblPOSPurchaseOrder.CollectedByShippingCoDate is null";
				}
			}
		}

		// Delivered Yes or No tests whether DeliveredToWarehouseDate is filled in.
		if (delivered.getSelectedIndex() > 0) {
			if (delivered.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.DeliveredToWarehouseDate is not null";
				} else {
					whereClause += " and tblPOSPurchaseOrder.DeliveredToWarehouseDate is not null";
				}
			} else if (delivered.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.DeliveredToWarehouseDate is null";
				} else {
					whereClause += " and tblPOSPurchaseOrder.DeliveredToWarehouseDate is null";
				}
			}
		}

		// Landed Yes or No tests whether LandedAtWarehouseDate is filled in.
		if (landed.getSelectedIndex() > 0) {
			if (landed.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.LandedAtWarehouseDate is not null";
				} else {
					whereClause += " and tblPOSPurchaseOrder.LandedAtWarehouseDate is not null";
				}
			} else if (landed.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblPOSPurchaseOrder.LandedAtWarehouseDate is null";
				} else {
					whereClause += " and tblPOSPurchaseOrder.LandedAtWarehouseDate is null";
				}
			}
		}

		// Product criteria become a subquery: an order matches if at least one of its items joins
		// to a product meeting them. The left join keeps items with no product row, but their
		// product columns are null and fail every product condition.
		String productWhereClause = getProductWhereClause();
		if (productWhereClause != null) {
			if (whereClause == null) {
				// The product clause already begins with " where ", so it goes straight after the
				// join. Example: brand ID 3 alone gives " where tblPOSPurchaseOrder.ID in (select
				// tblPOSPurchaseOrderItem.PurchaseOrderID from ... ProductID  where
				// tblPOSProduct.BrandID = 3)".
				whereClause = " where tblPOSPurchaseOrder.ID in (select tblPOSPurchaseOrderItem.PurchaseOrderID from tblPOSPurchaseOrderItem left join tblPOSProduct on tblPOSProduct.ID = tblPOSPurchaseOrderItem.ProductID " + productWhereClause + ")";
			} else {
				whereClause += " and tblPOSPurchaseOrder.ID in (select tblPOSPurchaseOrderItem.PurchaseOrderID from tblPOSPurchaseOrderItem left join tblPOSProduct on tblPOSProduct.ID = tblPOSPurchaseOrderItem.ProductID " + productWhereClause + ")";
			}
		}
		// Null means no order or product criteria were entered.
		return whereClause;
	}

		
	/**
	 * Builds the product search condition from the entered product criteria.
	 * @return java.lang.String, or null if no product criteria are set
	 */
	public String getProductWhereClause() throws Exception {
		
		// Built the same way as getWhereClause: null until the first product criterion, then "
		// where " followed by conditions joined with " and " on tblPOSProduct columns.
		String whereClause = null;
		
		// Exact match on the product code, formatted by StringManager.SQLStringFormat and quoted.
		if (! productCode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.ProductCode = '" +
					StringManager.SQLStringFormat(productCode.getText()) + "'";
			} else {
				whereClause += " and tblPOSProduct.ProductCode = '" +
					StringManager.SQLStringFormat(productCode.getText()) + "'";
			}
		}
		// The selected description is turned into a product ID through the lists filled by
		// getProducts.
		if (productDescription.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.ID = " + 
					getProductID((String) productDescription.getSelectedItem());
			} else {
				whereClause += " and tblPOSProduct.ID = " + 
					getProductID((String) productDescription.getSelectedItem());
			}
		}
 		// Reads the product tab's supplier filter, not the order's supplierName, though both
 		// resolve names through the same lists.
 		if (supplier.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.SupplierID = " + 
					getSupplierID((String) supplier.getSelectedItem());
			} else {
				whereClause += " and tblPOSProduct.SupplierID = " + 
					getSupplierID((String) supplier.getSelectedItem());
			}
		}
 		// Yes maps to Inactive 'T' and No to 'F'; blank adds nothing.
 		if (inactive.getSelectedIndex() > 0) {
			if (inactive.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblPOSProduct.Inactive = 'T'";
				} else {
					whereClause += " and tblPOSProduct.Inactive = 'T'";
				}
			} else if (inactive.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblPOSProduct.Inactive = 'F'";
				} else {
					whereClause += " and tblPOSProduct.Inactive = 'F'";
				}
			}
		}
 		// The selected brand is resolved through getBrandID and compared with the product's
 		// BrandID.
 		if (brand.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.BrandID = " + getBrandID((String) brand.getSelectedItem());
			} else {
				whereClause += " and tblPOSProduct.BrandID = " + getBrandID((String) brand.getSelectedItem());
			}
		}
 		// The owner filter matches products whose brand belongs to that owner, through a subquery
 		// on tblBrand, so it applies even when no brand is chosen.
 		if (brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + 
					getBrandOwnerID((String) brandOwner.getSelectedItem()) + ")";
			} else {
				whereClause += " and tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + 
					getBrandOwnerID((String) brandOwner.getSelectedItem()) + ")";
			}
		}
 		// Category, colour and size each resolve the selected name through their own lists; the
 		// category ID comes from the list as last loaded for the current brand.
 		if (productCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.ProductCategoryID = " + 
					getProductCategoryID((String) productCategory.getSelectedItem());
			} else {
				whereClause += " and tblPOSProduct.ProductCategoryID = " + 
					getProductCategoryID((String) productCategory.getSelectedItem());
			}
		}
 		if (productColour.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.ProductColourID = " + 
					getProductColourID((String) productColour.getSelectedItem());
			} else {
				whereClause += " and tblPOSProduct.ProductColourID = " + 
					getProductColourID((String) productColour.getSelectedItem());
			}
		}
 		if (productSize.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.ProductSizeID = " + 
					getProductSizeID((String) productSize.getSelectedItem());
			} else {
				whereClause += " and tblPOSProduct.ProductSizeID = " + 
					getProductSizeID((String) productSize.getSelectedItem());
			}
		}
		// GenderID is the selected position in POSProduct.genders itself, not an ID looked up from
		// a table, so position 1 gives GenderID = 1.
		if (gender.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause = " where tblPOSProduct.GenderID = " + gender.getSelectedIndex();
			} else {
				whereClause += " and tblPOSProduct.GenderID = " + gender.getSelectedIndex();
			}
		}
		// Null when no product criteria were entered, which tells getWhereClause to skip the item
		// subquery.
		return whereClause;
	}

}
