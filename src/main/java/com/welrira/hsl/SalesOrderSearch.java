/*
 * Builds a Swing search form for sales orders and turns whatever the user fills in into an SQL
 * where clause. The form has order criteria at the top and a tab pane below it holding the
 * remaining order criteria and the product criteria. Drop-down choices come from queries run
 * through the Params statements. Each loader fills a pair of parallel vectors, IDs and display
 * names, that both start with a blank entry, and the where-clause builders map the selected name
 * back to its ID through those vectors. The expected order is construction, which lays out the
 * widgets, then init(), which loads the lists, resets the fields and sets focus; after that
 * getWhereClause() can be called whenever a search runs. Picking a brand reloads the owner,
 * category and variety choices for that brand, with currentBrandIndex recording the last brand
 * handled.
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
 * Panel for searching sales orders.
 */
class SalesOrderSearch extends JPanel {
    /**
     * Options for the tri-state filters. Position 0 is the blank entry meaning no filter, so every
     * Yes/No combo built from this array adds nothing to the where clause after clear() selects
     * index 0.
     */
    public static final String[] booleanValues = {"", "Yes", "No"};
    /**
     * Positions of Yes and No in booleanValues. The criteria builders compare the selected index
     * against these two numbers, so reordering the array without changing them would swap which
     * choice produces 'T' and which produces 'F'.
     */
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO = 2;
    /**
     * Display texts at the YES and NO positions; the criteria builders in this class decide by
     * index, not by comparing these strings.
     */
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL = "No";

    /**
     * Labels for text matching modes; the three constants that follow give each label's position
     * in this array.
     */
    public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
    public static final int matchingValue_STARTS_WITH = 0;
    public static final int matchingValue_CONTAINS = 1;
    public static final int matchingValue_ENDS_WITH = 2;

    /**
     * Comparison operators for the two date criteria, indexed by the dateValue_ constants. Only
     * "between", at position 5, uses the second date picker; every other operator compares against
     * the first picker alone.
     */
    public static final String[] dateValues = {"=", "<", "<=", ">", ">=", "between"};
    /**
     * Position 0 is "=", which clear() selects, so a date entered after a reset is matched exactly
     * unless the operator is changed.
     */
    public static final int dateValue_EQUAL = 0;
    public static final int dateValue_LESS_THAN = 1;
    public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
    public static final int dateValue_GREATER_THAN = 3;
    public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
    /**
     * Checked by the operator listeners to show or hide the "and:" label and the second picker,
     * and by getWhereClause to build a between range from both pickers.
     */
    public static final int dateValue_BETWEEN = 5;


    private Object parent;
    /**
     * Owner window for the error dialogs shown when loading the lists or reacting to a brand
     * change fails.
     */
    private JFrame parentFrame;

    // Order related data
    private FormattedTextField salesOrderNumber = new FormattedTextField(6);  
    /**
     * Editable auto-complete combo whose items are replaced by getWarehouses; its selected text is
     * turned back into a warehouse ID through the parallel warehouseIDs and warehouseNames
     * vectors.
     */
    private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Yes/No filters built on booleanValues; each maps Yes to 'T' and No to 'F' on the matching
     * tblSalesOrder column.
     */
    private JComboBox breaker = new JComboBox(booleanValues);
    private JComboBox porterage = new JComboBox(booleanValues);
    private JComboBox anomaly = new JComboBox(booleanValues);
    /**
     * Its items are composed names from Params.getCustomerName, not raw trading names, and
     * getCustomerID must be given that composed text to find the ID.
     */
    private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector<String>());
    private JComboBox freeOfCharge = new JComboBox(booleanValues);
    /**
     * requestedBy, authorisedBy and orderPlacedBy all get their items from the userNames vector
     * loaded by getUsers, and each maps back to a string user ID.
     */
    private AutoCompleteComboBox requestedBy = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox freeOfChargeReason = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox costCentre = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox orderPlacedBy = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Operator selector for the order-placed date; its listener decides whether orderPlacedDateTo
     * and its label are shown.
     */
    private JComboBox orderPlacedDateValue = new JComboBox(dateValues);
    /**
     * Created in detailsPanel() rather than here because each picker is an anonymous subclass
     * overriding commitEdit. It stays null until that method runs, so clear() and addKeyListener
     * depend on the constructor having built the panels first.
     */
    private JDatePicker orderPlacedDateFrom;
    /**
     * Shown only while the operator is "between"; the same holds for bookedDeliveryDateToLabel
     * below.
     */
    private JLabel orderPlacedDateToLabel = new JLabel("  and: ");
    private JDatePicker orderPlacedDateTo;
    private JComboBox bookedDeliveryDateValue = new JComboBox(dateValues);
    private JDatePicker bookedDeliveryDateFrom;
    private JLabel bookedDeliveryDateToLabel = new JLabel("  and: ");
    private JDatePicker bookedDeliveryDateTo;
    /**
     * Exact-match text criteria; the typed text goes through StringManager.SQLStringFormat and is
     * placed between single quotes in the where clause.
     */
    private TextField bookingInReference = new TextField(10);
    private TextField customerReference = new TextField(10);
    /**
     * transportInvoiced and emailedToWarehouse test whether a date column is null, not a 'T'/'F'
     * flag, and transmittedToLCB tests a file ID against zero.
     */
    private JComboBox transportInvoiced = new JComboBox(booleanValues);
    private JComboBox customerToCollect = new JComboBox(booleanValues);
    /**
     * These two are laid out only when Params.location is 0, and emailedToWarehouse only when it
     * is 1, but getWhereClause reads all three; a combo that is not laid out stays at index 0
     * after clear() and so adds no criterion.
     */
    private JComboBox transmittedToLCB = new JComboBox(booleanValues);
    private JComboBox receivedByLCB = new JComboBox(booleanValues);
    private JComboBox emailedToWarehouse = new JComboBox(booleanValues);


    // Product text details
    private TextField productCode = new TextField(6);
    /**
     * Filled by getProducts. The chosen description is mapped to tblProduct.ID through productIDs,
     * so two products with the same description both resolve to the first one in the list.
     */
    private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Lists only suppliers with SupplierType = 1, as selected by getSuppliers.
     */
    private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Yes/No filter on tblProduct.Inactive, applied inside the product subquery built by
     * getWhereClause.
     */
    private JComboBox inactive = new JComboBox(booleanValues);
    /**
     * Matched exactly against tblStockItem.RotationNumber through the order items; it is a
     * sales-order criterion, not part of getProductWhereClause.
     */
    private TextField rotationNumber = new TextField(14);
    /**
     * Changing the selection triggers the listeners added in setupProductDetailsPanel, which
     * select that brand's owner and narrow the category and variety lists to it.
     */
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Variety and variant carry plain strings with no ID vector, and the text itself becomes the
     * search value.
     */
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Its items are Duty.dutyTypes, set once in setupProductDetailsPanel, and the selected
     * position is used directly as tblProduct.DutyTypeID.
     */
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector<String>());
    /**
     * These five, through sageProductCodeCase, are matched with like '%text%', so any stored value
     * containing the typed text counts.
     */
    private TextField commodityCode = new TextField(15);
    private TextField bottleBarcode = new TextField(15);
    private TextField caseBarcode = new TextField(15);
    private TextField sageProductCodeBottle = new TextField(15);
    private TextField sageProductCodeCase = new TextField(15);
    private JComboBox legalDueDiligence = new JComboBox(booleanValues);


    /**
     * Parallel vectors: element i of an ID vector belongs to element i of the name vector declared
     * beside it. Each loader clears both and puts ID 0 with a blank name at position 0, so combo
     * index 0 is the no-filter choice and looking up the blank name returns 0.
     */
    private Vector<Integer> warehouseIDs = new Vector<Integer>();
    private Vector<String> warehouseNames = new Vector<String>();
    private Vector<Integer> customerIDs = new Vector<Integer>();
    private Vector<String> customerNames = new Vector<String>();
    private Vector<Integer> customerGroupIDs = new Vector<Integer>();
    private Vector<String> customerGroupNames = new Vector<String>();
    private Vector<Integer> freeOfChargeReasonIDs = new Vector<Integer>();
    private Vector<String> freeOfChargeReasonNames = new Vector<String>();
    private Vector<Integer> costCentreIDs = new Vector<Integer>();
    private Vector<String> costCentreNames = new Vector<String>();
    /**
     * User IDs are strings, so this pair starts with "" for both the ID and the name rather than
     * 0.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();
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
     * No ID vectors here: getProductWhereClause compares tblProduct.Variety and tblProduct.Variant
     * with the selected text.
     */
    private Vector<String> varieties = new Vector<String>();
    private Vector<String> variants = new Vector<String>();
    private Vector<Integer> productLevelIDs = new Vector<Integer>();
    private Vector<String> productLevelNames = new Vector<String>();
    private Vector<Integer> palletTypeIDs = new Vector<Integer>();
    private Vector<String> palletTypeNames = new Vector<String>();

    /**
     * Index of the brand last handled by the brand listeners. It starts at 0, the blank entry, so
     * the first real brand choice counts as a change. Both the action and the item listener update
     * it before reloading, which makes whichever of them runs second for the same selection see no
     * change and skip the reload.
     */
    private int currentBrandIndex = 0;


    /**
     * Constructor.
     * @param parent The parent object.
     * @param parentFrame The parent frame.
     */
    SalesOrderSearch(Object parent, JFrame parentFrame) {
	this.parent = parent;
	this.parentFrame = parentFrame;
	// Builds the whole widget tree, including the four date pickers; the auto-complete combos are
	// still empty afterwards, and init() loads them before clear() resets the selections.
	setupPanel();
    }


    /**
     * Setup panel.
     */
    private void setupPanel() {
	// Order number area
	warehouseName.setEditable(true);
	warehouseName.setBackground(Color.white);
	// The same editable, white, setStrict(true) set-up is repeated for each auto-complete lookup
	// combo below and in the other panel builders.
	warehouseName.setStrict(true);

	// A fixed 50 by 20 size keeps the Yes/No combos narrow; the captions in row0Panel are padded
	// with spaces to sit above them.
	breaker.setPreferredSize(new Dimension(50, 20));
	porterage.setPreferredSize(new Dimension(50, 20));
	anomaly.setPreferredSize(new Dimension(50, 20));

	customerName.setEditable(true);
	customerName.setBackground(Color.white);
	customerName.setStrict(true);

	customerGroup.setEditable(true);
	customerGroup.setBackground(Color.white);
	customerGroup.setStrict(true);

	freeOfCharge.setPreferredSize(new Dimension(50, 20));

	requestedBy.setEditable(true);
	requestedBy.setBackground(Color.white);
        // deriveFont(Font.PLAIN) keeps the current font and size but sets the style to plain; the
        // user and lookup combos in this row get that treatment, the warehouse and customer combos
        // do not.
        requestedBy.setFont(requestedBy.getFont().deriveFont(Font.PLAIN));
	requestedBy.setStrict(true);

	authorisedBy.setEditable(true);
	authorisedBy.setBackground(Color.white);
        authorisedBy.setFont(authorisedBy.getFont().deriveFont(Font.PLAIN));
	authorisedBy.setStrict(true);

	freeOfChargeReason.setEditable(true);
	freeOfChargeReason.setBackground(Color.white);
        freeOfChargeReason.setFont(freeOfChargeReason.getFont().deriveFont(Font.PLAIN));
	freeOfChargeReason.setStrict(true);

	costCentre.setEditable(true);
	costCentre.setBackground(Color.white);
        costCentre.setFont(costCentre.getFont().deriveFont(Font.PLAIN));
	costCentre.setStrict(true);


	// Captions and fields sit in alternating rows: row0Panel holds the captions, padded with
	// labels made only of spaces so each caption lines up over its field in row1Panel. Caption
	// rows use zero gaps and field rows a 5-pixel horizontal gap, so changing a field's width
	// means retuning these spacer strings.
	JPanel row0Panel = new JPanel();
	row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	row0Panel.add(new JLabel("Number:"));
	row0Panel.add(new JLabel("          "));
	row0Panel.add(new JLabel("Warehouse:"));
	// Wide spacer that spans the warehouse combo, which getWarehouses sets to 300 pixels wide.
	row0Panel.add(new JLabel("                                                                                  "));
	row0Panel.add(new JLabel("Breaker:"));
	row0Panel.add(new JLabel("       "));
	row0Panel.add(new JLabel("Porterage:"));
	row0Panel.add(new JLabel("   "));
	row0Panel.add(new JLabel("Anomaly:"));

	// The 5-pixel side insets on caption rows match the 5-pixel gap FlowLayout leaves before the
	// first component in the field rows, aligning the first caption with its field.
	row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));


	JPanel row1Panel = new JPanel();
	row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

	row1Panel.add(salesOrderNumber);
	row1Panel.add(warehouseName);
	// Two-space labels add extra horizontal room between the fields in this row.
	row1Panel.add(new JLabel("  "));
	row1Panel.add(breaker);
	row1Panel.add(new JLabel("  "));
	row1Panel.add(porterage);
	row1Panel.add(new JLabel("  "));
	row1Panel.add(anomaly);


	JPanel row2Panel = new JPanel();
	row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	// The customer caption and combo take two rows of their own because getCustomers makes the
	// combo 700 pixels wide.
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


	JPanel row6Panel = new JPanel();
	row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	// Captions for the free-of-charge row, spaced to sit above freeOfCharge, requestedBy,
	// authorisedBy, freeOfChargeReason and costCentre in row7Panel, in that order.
	row6Panel.add(new JLabel("F.O.C."));
	row6Panel.add(new JLabel("           "));
	row6Panel.add(new JLabel("Requested by:"));
	row6Panel.add(new JLabel("                   "));
	row6Panel.add(new JLabel("Authorised by:"));
	row6Panel.add(new JLabel("                    "));
	row6Panel.add(new JLabel("Reason:"));
	row6Panel.add(new JLabel("                                                        "));
	row6Panel.add(new JLabel("Cost centre:"));

	row6Panel.setBorder(new EmptyBorder(0, 5, 0, 5));


	JPanel row7Panel = new JPanel();
	row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

	row7Panel.add(freeOfCharge);
	row7Panel.add(new JLabel("  "));
	row7Panel.add(requestedBy);
	row7Panel.add(new JLabel("  "));
	row7Panel.add(authorisedBy);
	row7Panel.add(new JLabel("  "));
	row7Panel.add(freeOfChargeReason);
	row7Panel.add(new JLabel("  "));
	row7Panel.add(costCentre);


	// The vertical box stacks the rows with 2-pixel struts between a caption row and its field row
	// and 5-pixel struts between one pair and the next.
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


	// Wrapping the box in a left-aligned FlowLayout panel keeps the rows at their preferred width
	// instead of stretching across the window.
	JPanel titlePanel = new JPanel();
	titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	titlePanel.add(titleBox1);


	// This local shares its name with the detailsPanel() method; the call two lines below still
	// invokes the method, so the header built here and the "Details" tab are different panels.
	JPanel detailsPanel = new JPanel();
	detailsPanel.setLayout(new BorderLayout());
	detailsPanel.add(titlePanel, BorderLayout.NORTH);


	// "Details" holds the further order criteria built by detailsPanel(), and "Product(s)" the
	// product criteria built by productsPanel().
	JTabbedPane salesOrderPane = new JTabbedPane();
	salesOrderPane.add("Details", detailsPanel());
	salesOrderPane.add("Product(s)", productsPanel());


	// The header goes north and the tab pane takes the remaining space, with a 10-pixel vertical
	// gap between them.
	setLayout(new BorderLayout(0, 10));

	add(detailsPanel, BorderLayout.NORTH);
	add(salesOrderPane, BorderLayout.CENTER);

	setBorder(new EmptyBorder(5, 5, 5, 5));
    }


    /**
     * Details panel.
     * @return The panel.
     */
    private JPanel detailsPanel() {
	// orderPlacedBy is prepared here instead of in setupPanel because it lives on the "Details"
	// tab; getUsers sets its width once the names are loaded.
	orderPlacedBy.setEditable(true);
	orderPlacedBy.setBackground(Color.white);
        orderPlacedBy.setFont(orderPlacedBy.getFont().deriveFont(Font.PLAIN));
	orderPlacedBy.setStrict(true);

	// The Yes/No combos on this tab get the same fixed 50 by 20 size as those in the header.
	transportInvoiced.setPreferredSize(new Dimension(50, 20));
	customerToCollect.setPreferredSize(new Dimension(50, 20));
	transmittedToLCB.setPreferredSize(new Dimension(50, 20));
	receivedByLCB.setPreferredSize(new Dimension(50, 20));
	emailedToWarehouse.setPreferredSize(new Dimension(50, 20));

	// The operator selectors are not editable and take the default background of a fresh JPanel,
	// unlike the white used for the editable lookup combos.
	orderPlacedDateValue.setEditable(false);
	orderPlacedDateValue.setBackground(new JPanel().getBackground());
	orderPlacedDateValue.setPreferredSize(new Dimension(70, 20));
	// Shows the second date only for "between". With any other operator getWhereClause reads only
	// orderPlacedDateFrom, so hiding the second picker keeps the form in step with how the
	// criterion is built.
	orderPlacedDateValue.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
		    orderPlacedDateToLabel.setVisible(true);
		    orderPlacedDateTo.setVisible(true);
		}
		else {
		    orderPlacedDateToLabel.setVisible(false);
		    orderPlacedDateTo.setVisible(false);
		}
	    }
	});
	// Overrides commitEdit so a partly typed date is completed before it is committed: an unset
	// month or year is filled in from Params.getCurrentDate(). For example, typing only a day
	// gives that day in the current month of the current year. An exception while filling a part
	// is swallowed and the commit still goes ahead.
	orderPlacedDateFrom = new JDatePicker() {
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
	    
		    // Runs after the fills so the picker's own commit sees the completed month and year.
		    super.commitEdit();
		}
	    };
	orderPlacedDateFrom.setPreferredSize(new Dimension(110, 20));
	orderPlacedDateFrom.setEditable(true);
	// Same completion steps as orderPlacedDateFrom; each of the four pickers in this method
	// carries its own copy, so a change to the rule has to be made in all four.
	orderPlacedDateTo = new JDatePicker() {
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
	orderPlacedDateTo.setPreferredSize(new Dimension(110, 20));
	orderPlacedDateTo.setEditable(true);
	// Hidden at start to match the initial "=" operator, because the listener only reacts to later
	// changes of the selection.
	orderPlacedDateToLabel.setVisible(false);
	orderPlacedDateTo.setVisible(false);

	bookedDeliveryDateValue.setEditable(false);
	bookedDeliveryDateValue.setBackground(new JPanel().getBackground());
	bookedDeliveryDateValue.setPreferredSize(new Dimension(70, 20));
	// Same show-or-hide rule for the booked delivery range as for the order-placed range above.
	bookedDeliveryDateValue.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_BETWEEN) {
		    bookedDeliveryDateToLabel.setVisible(true);
		    bookedDeliveryDateTo.setVisible(true);
		}
		else {
		    bookedDeliveryDateToLabel.setVisible(false);
		    bookedDeliveryDateTo.setVisible(false);
		}
	    }
	});
	// Booked delivery pickers complete a partial date from Params.getCurrentDate() in the same way
	// as the order-placed pickers.
	bookedDeliveryDateFrom = new JDatePicker() {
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
	bookedDeliveryDateFrom.setPreferredSize(new Dimension(110, 20));
	bookedDeliveryDateFrom.setEditable(true);
	bookedDeliveryDateTo = new JDatePicker() {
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
	bookedDeliveryDateTo.setPreferredSize(new Dimension(110, 20));
	bookedDeliveryDateTo.setEditable(true);
	// Hidden at start for the same reason as the order-placed pair.
	bookedDeliveryDateToLabel.setVisible(false);
	bookedDeliveryDateTo.setVisible(false);


	// Each field sits in its own left-aligned FlowLayout panel; GridLayout stretches a cell's
	// component to fill it, so the wrapper is stretched and the field keeps its preferred size.
	JPanel orderPlacedByPanel = new JPanel();
	orderPlacedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	orderPlacedByPanel.add(orderPlacedBy);

	JPanel orderPlacedPanel = new JPanel();
	orderPlacedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	// The operator, the first date, the "and:" label and the second date share one row, so showing
	// the second picker widens that row rather than adding one.
	orderPlacedPanel.add(orderPlacedDateValue);
	orderPlacedPanel.add(new JLabel("  "));
	orderPlacedPanel.add(orderPlacedDateFrom);
	orderPlacedPanel.add(orderPlacedDateToLabel);
	orderPlacedPanel.add(orderPlacedDateTo);

	JPanel bookedDeliveryPanel = new JPanel();
	bookedDeliveryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	bookedDeliveryPanel.add(bookedDeliveryDateValue);
	bookedDeliveryPanel.add(new JLabel("  "));
	bookedDeliveryPanel.add(bookedDeliveryDateFrom);
	bookedDeliveryPanel.add(bookedDeliveryDateToLabel);
	bookedDeliveryPanel.add(bookedDeliveryDateTo);

	JPanel bookingInReferencePanel = new JPanel();
	bookingInReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	bookingInReferencePanel.add(bookingInReference);

	JPanel customerReferencePanel = new JPanel();
	customerReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	customerReferencePanel.add(customerReference);

	JPanel transportInvoicedPanel = new JPanel();
	transportInvoicedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	transportInvoicedPanel.add(transportInvoiced);

	JPanel customerToCollectPanel = new JPanel();
	customerToCollectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	customerToCollectPanel.add(customerToCollect);

	JPanel transmittedToLCBPanel = new JPanel();
	transmittedToLCBPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	transmittedToLCBPanel.add(transmittedToLCB);

	JPanel receivedByLCBPanel = new JPanel();
	receivedByLCBPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	receivedByLCBPanel.add(receivedByLCB);

	JPanel emailedToWarehousePanel = new JPanel();
	emailedToWarehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	emailedToWarehousePanel.add(emailedToWarehouse);


	// Labels and fields go into two single-column grids with the same row count, so label n sits
	// beside field n. Location 0 has the seven common rows plus two LCB rows, giving 9; location 1
	// has the seven plus the warehouse-email row, giving 8.
	JPanel labelsPanel = new JPanel();
	if (Params.location == 0) {
	    labelsPanel.setLayout(new GridLayout(9, 0, 0, 7));
	}
	else if (Params.location == 1) {
	    labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
	}

	labelsPanel.add(new JLabel("Order placed by: "));
	labelsPanel.add(new JLabel("Order placed: "));
	labelsPanel.add(new JLabel("Booked delivery: "));
	labelsPanel.add(new JLabel("Booking in reference: "));
	labelsPanel.add(new JLabel("Customer reference: "));
	labelsPanel.add(new JLabel("Transport invoiced: "));
	labelsPanel.add(new JLabel("Customer to collect: "));
	// The labels added under each location test must match the fields added under the same test
	// further down, in the same order, or captions end up beside the wrong fields.
	if (Params.location == 0) {
	    labelsPanel.add(new JLabel("Transmitted to LCB: "));
	    labelsPanel.add(new JLabel("Received by LCB: "));
	}
	else if (Params.location == 1) {
	    labelsPanel.add(new JLabel("Emailed to warehouse: "));
	}


	// Uses the same row counts as labelsPanel; only the vertical gap differs, so any row added to
	// one grid needs the same row added to the other.
	JPanel fieldsPanel = new JPanel();
	if (Params.location == 0) {
	    fieldsPanel.setLayout(new GridLayout(9, 0, 0, 3));
	}
	else if (Params.location == 1) {
	    fieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
	}

	fieldsPanel.add(orderPlacedByPanel);
	fieldsPanel.add(orderPlacedPanel);
	fieldsPanel.add(bookedDeliveryPanel);
	fieldsPanel.add(bookingInReferencePanel);
	fieldsPanel.add(customerReferencePanel);
	fieldsPanel.add(transportInvoicedPanel);
	fieldsPanel.add(customerToCollectPanel);
	if (Params.location == 0) {
	    fieldsPanel.add(transmittedToLCBPanel);
	    fieldsPanel.add(receivedByLCBPanel);
	}
	else if (Params.location == 1) {
	    fieldsPanel.add(emailedToWarehousePanel);
	}


	// Another local named detailsPanel; this one is what the method returns and what becomes the
	// "Details" tab.
	JPanel detailsPanel = new JPanel();
	detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	detailsPanel.add(labelsPanel);
	detailsPanel.add(fieldsPanel);

	// No right inset, unlike the other three sides.
	detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

	return detailsPanel;
    }


    /**
     * Products panel.
     * @return The panel.
     */
    private JPanel productsPanel() {
	// The product description and supplier combos are filled by getProducts and getSuppliers,
	// which also give them their widths of 700 and 500 pixels.
	productDescription.setEditable(true);
	productDescription.setBackground(Color.white);
	productDescription.setStrict(true);

	supplier.setEditable(true);
	supplier.setBackground(Color.white);
	supplier.setStrict(true);


	// Same caption-row and field-row scheme as the header in setupPanel, with the caption spacers
	// sized to this panel's fields.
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
	// The Inactive filter shares the supplier's field row and carries its caption inline instead
	// of in a caption row.
	row3Panel.add(new JLabel("     Inactive: "));
	row3Panel.add(inactive);


	JPanel row4Panel = new JPanel();
	row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	row4Panel.add(new JLabel("Rotation number:"));

	row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));


	JPanel row5Panel = new JPanel();
	row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

	row5Panel.add(rotationNumber);


	// Struts here are 2 pixels throughout, unlike the header's alternating 2 and 5.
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


	// Inner tab pane with a single "Details" tab holding the brand, category, duty and code
	// criteria.
	JTabbedPane productPane = new JTabbedPane();
	productPane.add("Details", setupProductDetailsPanel());


	JPanel topPanel = new JPanel();
	topPanel.setLayout(new BorderLayout());

	topPanel.add(detailsPanel, BorderLayout.NORTH);


	JPanel productsPanel = new JPanel();

	productsPanel.setLayout(new BorderLayout(0, 10));

	// The code/description/supplier rows sit north and the inner tab pane fills the rest, 10
	// pixels below them.
	productsPanel.add(topPanel, BorderLayout.NORTH);
	productsPanel.add(productPane, BorderLayout.CENTER);

	productsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

	return productsPanel;
    }


    /**
     * Setup product details panel.
     * @return The panel.
     */
    private JPanel setupProductDetailsPanel() {
	brand.setEditable(true);
	brand.setBackground(Color.white);
        brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
	brand.setStrict(true);
	// When the brand changes, the owner is set to that brand's owner and the category and variety
	// lists are reloaded for it. The category and variety texts are saved first and selected again
	// afterwards, so a choice still present in the narrowed list survives; an empty or null choice
	// is not restored. A failed reload shows an error dialog, and the restore still runs.
	brand.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		// Compares with the last handled index; this listener and the item listener below run the
		// same steps, and whichever records the change first makes the other skip it.
		if (brand.getSelectedIndex() != currentBrandIndex) {
		    currentBrandIndex = brand.getSelectedIndex();

		    String currProductCategory = (String)productCategory.getSelectedItem();
		    String currVariety = (String)variety.getSelectedItem();

		    try {
			setBrandOwner();
			getProductCategories();
			getVarieties();
		    }
		    catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    }

		    // Restored only when something was chosen before, so a blank choice leaves whatever
		    // the reload selected.
		    if ((currProductCategory != null) && !currProductCategory.equals("")) {
			productCategory.setSelectedItem(currProductCategory);
		    }
		    if ((currVariety != null) && !currVariety.equals("")) {
			variety.setSelectedItem(currVariety);
		    }
		}
	    }
	});
	// Repeats the action listener's steps for item events, acting only on SELECTED so the
	// DESELECTED event for the previous brand is ignored.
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
			}
			catch (Exception e) {
			    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			if ((currProductCategory != null) && !currProductCategory.equals("")) {
			    productCategory.setSelectedItem(currProductCategory);
			}
			if ((currVariety != null) && !currVariety.equals("")) {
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

	variety.setEditable(true);
	variety.setBackground(Color.white);
        variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
	// Variety and variant use setStrict(false), unlike the other lookups; getProductWhereClause
	// therefore tests their text rather than their selected index.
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
	// Duty types come from the static Duty.dutyTypes array rather than from a query; clear()
	// selects index 0, and getProductWhereClause uses the selected index as the ID.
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


	// Two seven-row label and field grid pairs placed side by side; each pair has equal row counts
	// so labels and fields line up.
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

	// The 40-pixel right border separates the first column pair from the second.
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

	// A 10-pixel margin on every side inside the inner "Details" tab.
	detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

	return detailsPanel;
    }



    /**
     * Retrieve the warehouse name for the given ID.
     * @param warehouseID The warehouse ID.
     * @return The warehouse name.
     */
    private String getWarehouseName(int warehouseID) {
	// Returns the name at the position of the ID in warehouseIDs, or null when the ID is not
	// loaded; ID 0 gives "" once getWarehouses has run.
	String warehouseName = null;

	// Vector.indexOf compares with equals, so a new Integer with the same value finds the stored
	// entry.
	int i = warehouseIDs.indexOf(new Integer(warehouseID));

	if (i >= 0) {
	    warehouseName = warehouseNames.elementAt(i);
	}

	return warehouseName;
    }


    /**
     * Retrieve the warehouse ID for the given name.
     * @param warehouseName The warehouse name.
     * @return The warehouse ID.
     */
    private int getWarehouseID(String warehouseName) {
	// Falls back to 0 when the name is not in the list, and the blank first entry also maps to 0;
	// with duplicate names the first match wins.
	Integer warehouseID = new Integer(0);

	int i = warehouseNames.indexOf((Object)warehouseName);

	if (i >= 0) {
	    warehouseID = warehouseIDs.elementAt(i);
	}

	return warehouseID.intValue();
    }


    /**
     * Populate warehouse drop down list.
     */
    private void getWarehouses() throws Exception {
	int warehouseID;
	String warehouseName;
	// Both vectors are emptied and refilled together so their positions stay aligned, and the
	// blank entry goes back in first so index 0 remains the no-filter choice.
	warehouseIDs.removeAllElements();
	warehouseNames.removeAllElements();

	warehouseIDs.addElement(new Integer(0));
	warehouseNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblWarehouse"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    // Rows arrive in name order; names are trimmed, and a null name is stored as null with its
	    // ID still added, keeping the pair aligned.
	    while (resultSet.next()) {
		warehouseID = resultSet.getInt(1);
		warehouseName = resultSet.getString(2);
		if (warehouseName != null) {
		    warehouseName = warehouseName.trim();
		}

		warehouseIDs.addElement(new Integer(warehouseID));
		warehouseNames.addElement(warehouseName);
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    // SQL errors are rethrown as a plain Exception whose message adds the SQL state and the
	    // vendor error code; loadDropdowns shows that message in a dialog.
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	// The current text is read before setDataList and selected again afterwards, so reloading the
	// list tries to keep what the user had chosen.
	String currValue = (String)this.warehouseName.getSelectedItem();
	this.warehouseName.setDataList(warehouseNames);
	if (currValue != null) {
	    this.warehouseName.setSelectedItem(currValue);
	}
	// The width is set here, after the data is in, rather than when the panel is built.
	this.warehouseName.setPreferredSize(new Dimension(300, 20));
    }


    /**
     * Retrieve the customer name for the given ID.
     * @param customerID The customer ID.
     * @return The customer name.
     */
    private String getCustomerName(int customerID) {
	// Customer names here are the composed texts built in getCustomers, so the result is that text
	// rather than the trading name.
	String customerName = null;

	int i = customerIDs.indexOf(new Integer(customerID));

	if (i >= 0) {
	    customerName = customerNames.elementAt(i);
	}

	return customerName;
    }


    /**
     * Retrieve the customer ID for the given name.
     * @param customerName The customer name.
     * @return The customer ID.
     */
    private int getCustomerID(String customerName) {
	// Falls back to 0 when the text is not found; getWhereClause only calls it for a selection
	// other than the blank entry.
	Integer customerID = new Integer(0);

	int i = customerNames.indexOf((Object)customerName);

	if (i >= 0) {
	    customerID = customerIDs.elementAt(i);
	}

	return customerID.intValue();
    }


    /**
     * Populate customer drop down list.
     * @exception Exception Thrown if an error occurs.
     */
    private void getCustomers() throws Exception {
	int customerID;
	String customerName;
	String addressLine1;
	String addressLine2;
	String addressLine3;
	String addressTown;
	String addressCounty;
	String addressPostcode;
	String addressCountry;
	customerIDs.removeAllElements();
	customerNames.removeAllElements();

	customerIDs.addElement(new Integer(0));
	customerNames.addElement("");

	// The left join keeps customers that have no address row; their address columns come back null
	// and are passed on as null.
	String query = " select tblCustomer.ID,"
	    + "	 tblCustomer.TradingName,"
	    + "        tblAddress.Line1,"
	    + "        tblAddress.Line2,"
	    + "        tblAddress.Line3,"
	    + "        tblAddress.Town,"
	    + "        tblAddress.County,"
	    + "        tblAddress.Postcode,"
	    + "        tblAddress.Country"
	    + " from"
	    + "   tblCustomer left join tblAddress on"
	    + "     tblAddress.ID = tblCustomer.AddressID"
	    + " order by"
	    + "	 tblCustomer.TradingName";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    while (resultSet.next()) {
		customerID = resultSet.getInt(1);
		customerName = resultSet.getString(2);
		addressLine1 = resultSet.getString(3);
		addressLine2 = resultSet.getString(4);
		addressLine3 = resultSet.getString(5);
		addressTown = resultSet.getString(6);
		addressCounty = resultSet.getString(7);
		addressPostcode = resultSet.getString(8);
		addressCountry = resultSet.getString(9);

		if (customerName != null) {
		    customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

		    customerIDs.addElement(new Integer(customerID));
		    customerNames.addElement(customerName);
		}
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)this.customerName.getSelectedItem();
	this.customerName.setDataList(customerNames);
	if (currValue != null) {
	    this.customerName.setSelectedItem(currValue);
	}
	// 700 pixels wide to leave room for the composed names.
	this.customerName.setPreferredSize(new Dimension(700, 20));
    }

    /**
     * Retrieve the customer group ID for the given name.
     * @param customerGroupName The customer group name.
     * @return The customer group ID.
     */
    private int getCustomerGroupID(String customerGroupName) {
	// Name-to-ID lookup with 0 as the result for the blank entry or an unknown name.
	Integer customerGroupID = new Integer(0);

	int i = customerGroupNames.indexOf(customerGroupName);
	if (i >= 0) {
	    customerGroupID = customerGroupIDs.elementAt(i);
	}

	return customerGroupID.intValue();
    }


    /**
     * Retrieve the customer group name for the given ID.
     * @param customerGroupID The customer group ID.
     * @return The customer group name.
     */
    private String getCustomerGroupName(int customerGroupID) {
	// Unlike the other ID-to-name lookups, this one returns "" rather than null when the ID is not
	// loaded.
	String customerGroupName = "";

	int i = customerGroupIDs.indexOf(new Integer(customerGroupID));
	if (i >= 0) {
	    customerGroupName = customerGroupNames.elementAt(i);
	}

	return customerGroupName;
    }


    /**
     * Populate customer group drop down lists.
     */
    private void getCustomerGroups() throws Exception {
	int customerGroupID;
	String customerGroupName;
	// Same clear-and-refill scheme as the other loaders, with ID 0 and a blank name first.
	customerGroupIDs.removeAllElements();
	customerGroupNames.removeAllElements();

	customerGroupIDs.addElement(new Integer(0));
	customerGroupNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblCustomerGroup"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)customerGroup.getSelectedItem();
	customerGroup.setDataList(customerGroupNames);
	if (currValue != null) {
	    customerGroup.setSelectedItem(currValue);
	}
	customerGroup.setPreferredSize(new Dimension(300, 20));
    }


    /**
     * Retrieve the user name for the given ID.
     * @param userID The user ID.
     * @return The user name.
     */
    private String getUserName(String userID) {
	// A null ID is treated as "", which matches the blank first entry, so both null and "" give
	// the blank name; an unknown ID also gives "".
	String userName = "";

	if (userID == null) {
	    userID = "";
	}

	int i = userIDs.indexOf(userID);
	if (i >= 0) {
	    userName = userNames.elementAt(i);
	}

	return userName;
    }


    /**
     * Retrieve the user ID for the given name.
     * @param userName The user name.
     * @return The user ID.
     */
    private String getUserID(String userName) {
	// A null name becomes "" and matches the blank entry; an unknown name also returns "", so
	// getWhereClause then compares the user column with ''.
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
     * Populate user drop down lists.
     * @exception Exception Thrown if an error occurs.
     */
    private void getUsers() throws Exception {
	String userID;
	String userName;

	userIDs.removeAllElements();
	userNames.removeAllElements();

	// The blank entry for users is a pair of empty strings rather than ID 0.
	userIDs.addElement("");
	userNames.addElement("");

	String query = " select UserID,"
	    + "	 UserName"
	    + " from"
	    + "	 tblUser"
	    + " order by"
	    + "	 UserName";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    while (resultSet.next()) {
		userID = resultSet.getString(1);
		userName = resultSet.getString(2);
		if (userID != null) {
		    userID = userID.trim();
		}
		if (userName != null) {
		    userName = userName.trim();
		}

		// A user with no name is listed under the user ID; for example ID "abc" with a blank name
		// appears as "abc", and getUserID maps that text back to "abc".
		if (((userName == null) || userName.equals("")) && (userID != null)) {
		    userName = userID;
		}

		userIDs.addElement(userID);
		userNames.addElement(userName);
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	// orderPlacedBy keeps its previous selection across the reload, while requestedBy and
	// authorisedBy are simply given the same names vector.
	String currValue1 = (String)orderPlacedBy.getSelectedItem();
	orderPlacedBy.setDataList(userNames);
	if (currValue1 != null) {
	    orderPlacedBy.setSelectedItem(currValue1);
	}
	orderPlacedBy.setPreferredSize(new Dimension(110, 20));

	requestedBy.setDataList(userNames);
	authorisedBy.setDataList(userNames);

	// Width is set here, after loading, as with the other lookup combos.
	requestedBy.setPreferredSize(new Dimension(120, 20));
	authorisedBy.setPreferredSize(new Dimension(120, 20));
    }


    /**
     * Retrieve the free of charge reason name for the given ID.
     * @param freeOfChargeReasonID The free of charge reason ID.
     * @return The free of charge reason name.
     */
    private String getFreeOfChargeReasonName(int freeOfChargeReasonID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String freeOfChargeReasonName = null;

	int i = freeOfChargeReasonIDs.indexOf(new Integer(freeOfChargeReasonID));

	if (i >= 0) {
	    freeOfChargeReasonName = freeOfChargeReasonNames.elementAt(i);
	}

	return freeOfChargeReasonName;
    }


    /**
     * Retrieve the free of charge reason ID for the given name.
     * @param freeOfChargeReasonName The free of charge reason name.
     * @return The free of charge reason ID.
     */
    private int getFreeOfChargeReasonID(String freeOfChargeReasonName) {
	// Name-to-ID lookup with 0 as the fallback, the value used for the blank entry.
	Integer freeOfChargeReasonID = new Integer(0);

	int i = freeOfChargeReasonNames.indexOf((Object)freeOfChargeReasonName);

	if (i >= 0) {
	    freeOfChargeReasonID = freeOfChargeReasonIDs.elementAt(i);
	}

	return freeOfChargeReasonID.intValue();
    }


    /**
     * Populate Free of Charge reason drop down list.
     */
    private void getFreeOfChargeReasons() throws Exception {
	int freeOfChargeReasonID;
	String freeOfChargeReasonName;
	// Same clear-and-refill scheme as getWarehouses, reading tblFOCReason in name order.
	freeOfChargeReasonIDs.removeAllElements();
	freeOfChargeReasonNames.removeAllElements();

	freeOfChargeReasonIDs.addElement(new Integer(0));
	freeOfChargeReasonNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblFOCReason"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    while (resultSet.next()) {
		freeOfChargeReasonID = resultSet.getInt(1);
		freeOfChargeReasonName = resultSet.getString(2);
		if (freeOfChargeReasonName != null) {
		    freeOfChargeReasonName = freeOfChargeReasonName.trim();
		}

		freeOfChargeReasonIDs.addElement(new Integer(freeOfChargeReasonID));
		freeOfChargeReasonNames.addElement(freeOfChargeReasonName);
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	// Here the new list is set without reading and reselecting the previous choice first.
	freeOfChargeReason.setDataList(freeOfChargeReasonNames);
	freeOfChargeReason.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Retrieve the cost centre name for the given ID.
     * @param costCentreID The cost centre ID.
     * @return The cost centre name.
     */
    private String getCostCentreName(int costCentreID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String costCentreName = null;

	int i = costCentreIDs.indexOf(new Integer(costCentreID));

	if (i >= 0) {
	    costCentreName = costCentreNames.elementAt(i);
	}

	return costCentreName;
    }


    /**
     * Retrieve the cost centre ID for the given name.
     * @param costCentreName The cost centre name.
     * @return The costCentre ID.
     */
    private int getCostCentreID(String costCentreName) {
	// Name-to-ID lookup with 0 as the fallback, the value used for the blank entry.
	Integer costCentreID = new Integer(0);

	int i = costCentreNames.indexOf((Object)costCentreName);

	if (i >= 0) {
	    costCentreID = costCentreIDs.elementAt(i);
	}

	return costCentreID.intValue();
    }


    /**
     * Populate cost centre drop down list.
     */
    private void getCostCentres() throws Exception {
	int costCentreID;
	String costCentreName;
	// Same clear-and-refill scheme, reading tblCostCentre in name order.
	costCentreIDs.removeAllElements();
	costCentreNames.removeAllElements();

	costCentreIDs.addElement(new Integer(0));
	costCentreNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblCostCentre"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    while (resultSet.next()) {
		costCentreID = resultSet.getInt(1);
		costCentreName = resultSet.getString(2);
		if (costCentreName != null) {
		    costCentreName = costCentreName.trim();
		}

		costCentreIDs.addElement(new Integer(costCentreID));
		costCentreNames.addElement(costCentreName);
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	costCentre.setDataList(costCentreNames);
	costCentre.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Retrieve the product description for the given ID.
     * @param productID The product ID.
     * @return The product description.
     */
    private String getProductDescription(int productID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String productDescription = null;

	int i = productIDs.indexOf(new Integer(productID));

	if (i >= 0) {
	    productDescription = productDescriptions.elementAt(i);
	}

	return productDescription;
    }


    /**
     * Retrieve the product ID for the given description.
     * @param productDescription The product description.
     * @return The product ID.
     */
    private int getProductID(String productDescription) {
	// With repeated descriptions the first matching position wins, so the ID of the first such
	// product in description order is returned.
	Integer productID = new Integer(0);

	int i = productDescriptions.indexOf((Object)productDescription);

	if (i >= 0) {
	    productID = productIDs.elementAt(i);
	}

	return productID.intValue();
    }


    /**
     * Populate product drop down list.
     * @exception Exception Thrown if an error occurs.
     */
    private void getProducts() throws Exception {
	int productID;
	String productDescription;
	// Loads every product in description order, with no brand or supplier filter.
	productIDs.removeAllElements();
	productDescriptions.removeAllElements();

	productIDs.addElement(new Integer(0));
	productDescriptions.addElement("");

	String query = " select ID,"
	    + "	 Description"
	    + " from"
	    + "	 tblProduct"
	    + " order by"
	    + "	 Description";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)this.productDescription.getSelectedItem();
	this.productDescription.setDataList(productDescriptions);
	if (currValue != null) {
	    this.productDescription.setSelectedItem(currValue);
	}
	this.productDescription.setPreferredSize(new Dimension(700, 20));
    }


    /**
     * Retrieve the supplier name for the given ID.
     * @param supplierID The supplier ID.
     * @return The supplier name.
     */
    private String getSupplierName(int supplierID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String supplierName = null;

	int i = supplierIDs.indexOf(new Integer(supplierID));

	if (i >= 0) {
	    supplierName = supplierNames.elementAt(i);
	}

	return supplierName;
    }


    /**
     * Retrieve the supplier ID for the given name.
     * @param supplierName The supplier name.
     * @return The supplier ID.
     */
    private int getSupplierID(String supplierName) {
	// Only suppliers loaded by getSuppliers can be found; any other name yields 0.
	Integer supplierID = new Integer(0);

	int i = supplierNames.indexOf((Object)supplierName);

	if (i >= 0) {
	    supplierID = supplierIDs.elementAt(i);
	}

	return supplierID.intValue();
    }


    /**
     * Populate supplier drop down list.
     */
    private void getSuppliers() throws Exception {
	int supplierID;
	String supplierName;
	supplierIDs.removeAllElements();
	supplierNames.removeAllElements();

	supplierIDs.addElement(new Integer(0));
	supplierNames.addElement("");

	// Only rows with SupplierType = 1 are offered as suppliers.
	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblSupplier"
	    + " where"
	    + "  SupplierType = 1"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)supplier.getSelectedItem();
	supplier.setDataList(supplierNames);
	if (currValue != null) {
	    supplier.setSelectedItem(currValue);
	}
	supplier.setPreferredSize(new Dimension(500, 20));
    }


    /**
     * Retrieve the brand name for the given ID.
     * @param brandID The brand ID.
     * @return The brand name.
     */
    private String getBrandName(int brandID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String brandName = null;

	int i = brandIDs.indexOf(new Integer(brandID));

	if (i >= 0) {
	    brandName = brandNames.elementAt(i);
	}

	return brandName;
    }


    /**
     * Retrieve the brand ID for the given name.
     * @param brandName The brand name.
     * @return The brand ID.
     */
    private int getBrandID(String brandName) {
	// Used by getProductCategories, getVarieties, setBrandOwner and getProductWhereClause to turn
	// the brand text into the ID placed in their SQL.
	Integer brandID = new Integer(0);

	int i = brandNames.indexOf((Object)brandName);

	if (i >= 0) {
	    brandID = brandIDs.elementAt(i);
	}

	return brandID.intValue();
    }


    /**
     * Populate brand drop down list.
     */
    private void getBrands() throws Exception {
	int brandID;
	String brandName;
	brandIDs.removeAllElements();
	brandNames.removeAllElements();

	brandIDs.addElement(new Integer(0));
	brandNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblBrand"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	// Reselecting the previous brand after setDataList may fire the brand listeners, which read
	// the brand owner and category lists.
	String currValue = (String)brand.getSelectedItem();
	brand.setDataList(brandNames);
	if (currValue != null) {
	    brand.setSelectedItem(currValue);
	}
	brand.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Retrieve the brand owner name for the given ID.
     * @param brandOwnerID The brand owner ID.
     * @return The brand owner name.
     */
    private String getBrandOwnerName(int brandOwnerID) {
	// Returns null when the ID is not loaded; setBrandOwner passes this result straight to the
	// owner combo, so an unknown owner ID selects null and ID 0 selects the blank entry.
	String brandOwnerName = null;

	int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));

	if (i >= 0) {
	    brandOwnerName = brandOwnerNames.elementAt(i);
	}

	return brandOwnerName;
    }


    /**
     * Retrieve the brand owner ID for the given name.
     * @param brandOwnerName The brand owner name.
     * @return The brand owner ID.
     */
    private int getBrandOwnerID(String brandOwnerName) {
	// Name-to-ID lookup with 0 as the fallback, the value used for the blank entry.
	Integer brandOwnerID = new Integer(0);

	int i = brandOwnerNames.indexOf((Object)brandOwnerName);

	if (i >= 0) {
	    brandOwnerID = brandOwnerIDs.elementAt(i);
	}

	return brandOwnerID.intValue();
    }


    /**
     * Populate brand owner drop down list.
     */
    private void getBrandOwners() throws Exception {
	int brandOwnerID;
	String brandOwnerName;
	// Same clear-and-refill scheme, reading tblBrandOwner in name order.
	brandOwnerIDs.removeAllElements();
	brandOwnerNames.removeAllElements();

	brandOwnerIDs.addElement(new Integer(0));
	brandOwnerNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblBrandOwner"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)brandOwner.getSelectedItem();
	brandOwner.setDataList(brandOwnerNames);
	if (currValue != null) {
	    brandOwner.setSelectedItem(currValue);
	}
	brandOwner.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Retrieve the product category name for the given ID.
     * @param productCategoryID The product category ID.
     * @return The product category name.
     */
    private String getProductCategoryName(int productCategoryID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String productCategoryName = null;

	int i = productCategoryIDs.indexOf(new Integer(productCategoryID));

	if (i >= 0) {
	    productCategoryName = productCategoryNames.elementAt(i);
	}

	return productCategoryName;
    }


    /**
     * Retrieve the product category ID for the given name.
     * @param productCategoryName The product category name.
     * @return The product category ID.
     */
    private int getProductCategoryID(String productCategoryName) {
	// Name-to-ID lookup against the list as last loaded, which may be narrowed to the current
	// brand.
	Integer productCategoryID = new Integer(0);

	int i = productCategoryNames.indexOf((Object)productCategoryName);

	if (i >= 0) {
	    productCategoryID = productCategoryIDs.elementAt(i);
	}

	return productCategoryID.intValue();
    }


    /**
     * Populate product category drop down list.
     */
    private void getProductCategories() throws Exception {
	int productCategoryID;
	String productCategoryName;
	productCategoryIDs.removeAllElements();
	productCategoryNames.removeAllElements();

	productCategoryIDs.addElement(new Integer(0));
	productCategoryNames.addElement("");

	// Without a brand selected the query lists every category.
	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblProductCategory";

	// With a brand other than the blank entry selected, only categories used by that brand's
	// products are kept. For example, a brand whose ID is 12 appends " where ID in (select
	// DISTINCT ProductCategoryID from tblProduct where BrandID = 12)".
	if (brand.getSelectedIndex() > 0) {
	    query += " where"
		+ "  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
	}

	// The order by is appended after the optional filter so the clause order stays valid whether
	// or not the filter was added.
	query += " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	// The previous category is reselected; whether it remains depends on it still being among the
	// narrowed names.
	String currValue = (String)productCategory.getSelectedItem();
	productCategory.setDataList(productCategoryNames);
	if (currValue != null) {
	    productCategory.setSelectedItem(currValue);
	}
	productCategory.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Populate variety drop down list.
     */
    private void getVarieties() throws Exception {
	varieties.removeAllElements();
	varieties.addElement("");

	// The base query already has a where, so the brand filter below is joined with "and" and rows
	// with a null variety are always left out.
	String query = " select DISTINCT Variety"
	    + " from"
	    + "	 tblProduct"
	    + " where"
	    + "  Variety is not null";

	// With a brand selected, only varieties of that brand's products are listed; with the blank
	// brand, all distinct varieties.
	if (brand.getSelectedIndex() > 0) {
	    query += " and"
		+ "    BrandID = " + getBrandID((String)brand.getSelectedItem());
	}

	query += " order by"
	    + "	 Variety";

	try {
	    // Runs on Params.db_statement2 instead of Params.db_statement, as does getVariants.
	    ResultSet resultSet = Params.db_statement2.executeQuery(query);

	    while (resultSet.next()) {
		// This local shadows the variety field only inside the loop; the field is used again once
		// the loop ends.
		String variety = resultSet.getString(1);
		if (variety != null) {
		    variety = variety.trim();
		}

		varieties.addElement(variety);
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)variety.getSelectedItem();
	variety.setDataList(varieties);
	if (currValue != null) {
	    variety.setSelectedItem(currValue);
	}
	variety.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Populate variant drop down list.
     */
    private void getVariants() throws Exception {
	variants.removeAllElements();
	variants.addElement("");

	// Unlike varieties, variants are never narrowed by brand; this list is loaded only by
	// loadDropdowns.
	String query = " select DISTINCT Variant"
	    + " from"
	    + "	 tblProduct"
	    + " where"
	    + "  Variant is not null"
	    + " order by"
	    + "	 Variant";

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)variant.getSelectedItem();
	variant.setDataList(variants);
	if (currValue != null) {
	    variant.setSelectedItem(currValue);
	}
	variant.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Retrieve the product level name for the given ID.
     * @param productLevelID The product level ID.
     * @return The product level name.
     */
    private String getProductLevelName(int productLevelID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String productLevelName = null;

	int i = productLevelIDs.indexOf(new Integer(productLevelID));

	if (i >= 0) {
	    productLevelName = productLevelNames.elementAt(i);
	}

	return productLevelName;
    }


    /**
     * Retrieve the product level ID for the given name.
     * @param productLevelName The product level name.
     * @return The product level ID.
     */
    private int getProductLevelID(String productLevelName) {
	// Name-to-ID lookup with 0 as the fallback, the value used for the blank entry.
	Integer productLevelID = new Integer(0);

	int i = productLevelNames.indexOf((Object)productLevelName);

	if (i >= 0) {
	    productLevelID = productLevelIDs.elementAt(i);
	}

	return productLevelID.intValue();
    }


    /**
     * Populate product level drop down list.
     */
    private void getProductLevels() throws Exception {
	int productLevelID;
	String productLevelName;
	// Same clear-and-refill scheme, reading tblProductLevel in name order.
	productLevelIDs.removeAllElements();
	productLevelNames.removeAllElements();

	productLevelIDs.addElement(new Integer(0));
	productLevelNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblProductLevel"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)productLevel.getSelectedItem();
	productLevel.setDataList(productLevelNames);
	if (currValue != null) {
	    productLevel.setSelectedItem(currValue);
	}
	productLevel.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Retrieve the pallet type name for the given ID.
     * @param palletTypeID The pallet type ID.
     * @return The pallet type name.
     */
    private String getPalletTypeName(int palletTypeID) {
	// Returns null when the ID is not loaded; ID 0 gives the blank entry.
	String palletTypeName = null;

	int i = palletTypeIDs.indexOf(new Integer(palletTypeID));

	if (i >= 0) {
	    palletTypeName = palletTypeNames.elementAt(i);
	}

	return palletTypeName;
    }


    /**
     * Retrieve the pallet type ID for the given name.
     * @param palletTypeName The pallet type name.
     * @return The pallet type ID.
     */
    private int getPalletTypeID(String palletTypeName) {
	// Name-to-ID lookup with 0 as the fallback, the value used for the blank entry.
	Integer palletTypeID = new Integer(0);

	int i = palletTypeNames.indexOf((Object)palletTypeName);

	if (i >= 0) {
	    palletTypeID = palletTypeIDs.elementAt(i);
	}

	return palletTypeID.intValue();
    }


    /**
     * Populate pallet type drop down list.
     */
    private void getPalletTypes() throws Exception {
	int palletTypeID;
	String palletTypeName;
	// Same clear-and-refill scheme, reading tblPalletType in name order.
	palletTypeIDs.removeAllElements();
	palletTypeNames.removeAllElements();

	palletTypeIDs.addElement(new Integer(0));
	palletTypeNames.addElement("");

	String query = " select ID,"
	    + "	 Name"
	    + " from"
	    + "	 tblPalletType"
	    + " order by"
	    + "	 Name";

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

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
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	String currValue = (String)palletType.getSelectedItem();
	palletType.setDataList(palletTypeNames);
	if (currValue != null) {
	    palletType.setSelectedItem(currValue);
	}
	palletType.setPreferredSize(new Dimension(200, 20));
    }


    /**
     * Set brand owner drop down list.
     */
    private void setBrandOwner() throws Exception {
	// Looks up the owner of the selected brand and selects that owner's name. With the blank brand
	// getBrandID gives 0; if no tblBrand row has ID 0 the owner ID stays 0 and the owner combo
	// goes back to its blank entry. Only the first returned row is read.
	int brandOwnerID = 0;
	int brandID = getBrandID((String)brand.getSelectedItem());

	String query = " select BrandOwnerID"
	    + " from"
	    + "	 tblBrand"
	    + " where"
	    + "  ID = " + brandID;

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    if (resultSet.next()) {
		brandOwnerID = resultSet.getInt(1);
	    }

	    resultSet.close();
	}
	catch(SQLException sqle) {
	    throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
	}

	// The owner name comes from the already loaded brandOwner vectors, so getBrandOwners must have
	// run before a brand change reaches here.
	brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
    }


    /**
     * Load drop down lists from the database.
     */
    public void loadDropdowns() {
	// Brands and owners load before categories and varieties, which read the brand selection. The
	// first exception stops the sequence, so the lists after the failing one keep their earlier
	// contents, and one dialog shows the message.
	try {
	    getWarehouses();
	    getCustomers();
	    getCustomerGroups();
	    getUsers();
	    getFreeOfChargeReasons();
	    getCostCentres();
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
	catch (Exception e) {
	    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
    }


    /**
     * Initialise the form.
     */
    public void init() {
	// The order number field is given format style 0 before anything is loaded.
	salesOrderNumber.setFormatStyle((byte)0);

	// Populate drop down lists
	loadDropdowns();

	// clear() runs after the lists are loaded because it selects index 0 of every combo, which is
	// the blank entry each loader puts first.
	clear();
	// clear() has already asked for focus on salesOrderNumber; this later request moves it to the
	// warehouse combo.
	warehouseName.requestFocus();
    }


    /**
     * Clear the panel.
     */
    public void clear() {
	// Clear the fields
	salesOrderNumber.setText("");
	// Index 0 is the blank entry on every lookup combo and the empty option on every Yes/No combo,
	// so each reset removes that criterion from the where clause.
	warehouseName.setSelectedIndex(0);
	breaker.setSelectedIndex(0);
	porterage.setSelectedIndex(0);
	anomaly.setSelectedIndex(0);
	customerName.setSelectedIndex(0);
	customerGroup.setSelectedIndex(0);
	freeOfCharge.setSelectedIndex(0);
	requestedBy.setSelectedIndex(0);
	authorisedBy.setSelectedIndex(0);
	freeOfChargeReason.setSelectedIndex(0);
	costCentre.setSelectedIndex(0);
	orderPlacedBy.setSelectedIndex(0);
	// The operator goes back to "=", which also fires its listener and hides the second picker.
	orderPlacedDateValue.setSelectedIndex(0);
	// With no from-date, getWhereClause adds no date criterion whatever the operator.
	orderPlacedDateFrom.setSelectedDate(null);
	orderPlacedDateTo.setSelectedDate(null);
	bookedDeliveryDateValue.setSelectedIndex(0);
	bookedDeliveryDateFrom.setSelectedDate(null);
	bookedDeliveryDateTo.setSelectedDate(null);
	bookingInReference.setText("");
	customerReference.setText("");
	transportInvoiced.setSelectedIndex(0);
	customerToCollect.setSelectedIndex(0);
	transmittedToLCB.setSelectedIndex(0);
	receivedByLCB.setSelectedIndex(0);
	emailedToWarehouse.setSelectedIndex(0);

	productCode.setText("");
	productDescription.setSelectedIndex(0);
	supplier.setSelectedIndex(0);
	inactive.setSelectedIndex(0);
	rotationNumber.setText("");
	// Resetting the brand fires the brand listeners when a brand was selected, reloading the
	// owner, category and variety lists for no brand before the lines below blank them.
	brand.setSelectedIndex(0);
	brandOwner.setSelectedIndex(0);
	productCategory.setSelectedIndex(0);
	variety.setSelectedIndex(0);
	variant.setSelectedIndex(0);
	productLevel.setSelectedIndex(0);
	palletType.setSelectedIndex(0);
	// Needs Duty.dutyTypes to have at least one entry, as index 0 is selected here.
	dutyType.setSelectedIndex(0);
	commodityCode.setText("");
	bottleBarcode.setText("");
	caseBarcode.setText("");
	sageProductCodeBottle.setText("");
	sageProductCodeCase.setText("");
	legalDueDiligence.setSelectedIndex(0);

	// Focus goes to the order number last; init() then moves it to the warehouse combo.
	salesOrderNumber.requestFocus();
    }


    /**
     * Add a KeyListener to all the search fields.
     * @param kl The KeyListener.
     */
    public void addKeyListener(KeyListener kl) {
	// Add KeyListeners to objects.
	salesOrderNumber.addKeyListener(kl);
	// Overrides the inherited addKeyListener: the listener is added to each search input rather
	// than to the panel, so a key pressed in any field reaches it.
	warehouseName.addKeyListener(kl);
	breaker.addKeyListener(kl);
	porterage.addKeyListener(kl);
	anomaly.addKeyListener(kl);
	customerName.addKeyListener(kl);
	customerGroup.addKeyListener(kl);
	freeOfCharge.addKeyListener(kl);
	requestedBy.addKeyListener(kl);
	authorisedBy.addKeyListener(kl);
	freeOfChargeReason.addKeyListener(kl);
	costCentre.addKeyListener(kl);
	orderPlacedBy.addKeyListener(kl);
	orderPlacedDateValue.addKeyListener(kl);
	// The date pickers receive the listener too, alongside their operator selectors.
	orderPlacedDateFrom.addKeyListener(kl);
	orderPlacedDateTo.addKeyListener(kl);
	bookedDeliveryDateValue.addKeyListener(kl);
	bookedDeliveryDateFrom.addKeyListener(kl);
	bookedDeliveryDateTo.addKeyListener(kl);
	bookingInReference.addKeyListener(kl);
	customerReference.addKeyListener(kl);
	transportInvoiced.addKeyListener(kl);
	customerToCollect.addKeyListener(kl);
	transmittedToLCB.addKeyListener(kl);
	receivedByLCB.addKeyListener(kl);
	emailedToWarehouse.addKeyListener(kl);

	// The product criteria on the "Product(s)" tab get the same listener as the order criteria.
	productCode.addKeyListener(kl);
	productDescription.addKeyListener(kl);
	supplier.addKeyListener(kl);
	inactive.addKeyListener(kl);
	rotationNumber.addKeyListener(kl);
	brand.addKeyListener(kl);
	brandOwner.addKeyListener(kl);
	productCategory.addKeyListener(kl);
	variety.addKeyListener(kl);
	variant.addKeyListener(kl);
	productLevel.addKeyListener(kl);
	palletType.addKeyListener(kl);
	dutyType.addKeyListener(kl);
	commodityCode.addKeyListener(kl);
	bottleBarcode.addKeyListener(kl);
	caseBarcode.addKeyListener(kl);
	sageProductCodeBottle.addKeyListener(kl);
	sageProductCodeCase.addKeyListener(kl);
	legalDueDiligence.addKeyListener(kl);
    }


    /**
     * Request focus to the search criteria panel.
     */
    public void requestFocus() {
	// Overrides the inherited requestFocus to send focus straight to the order number field.
	salesOrderNumber.requestFocus();
    }


    /**
     * Assemble the 'where' clause of the SQL query.
     * @return The 'where' clause, or null if no criteria have been entered.
     */
    public String getWhereClause() throws Exception {
	// Criteria are built in a fixed order; each one is prefixed with " where" when it is the first
	// and " and" otherwise, so the result is null or a string starting with " where". For example,
	// warehouse ID 7 plus Breaker Yes gives " where tblSalesOrder.WarehouseID = 7 and
	// tblSalesOrder.Breaker = 'T'".
	String whereClause = null;

	// Exact match on the order number, compared as a quoted string after
	// StringManager.SQLStringFormat.
	if (!salesOrderNumber.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.SalesOrderNumber = '" + StringManager.SQLStringFormat(salesOrderNumber.getText()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.SalesOrderNumber = '" + StringManager.SQLStringFormat(salesOrderNumber.getText()) + "'";
	    }
	}

	// Any entry but the blank one counts; the selected text is mapped to its ID, and a text not in
	// the list gives 0, so the clause then tests WarehouseID = 0.
	if (warehouseName.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
	    }
	}

	// Yes/No pattern used throughout: index 1 adds the 'T' test, index 2 the 'F' test, and index 0
	// adds nothing.
	if (breaker.getSelectedIndex() > 0) {
	    if (breaker.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.Breaker = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.Breaker = 'T'";
		}
	    }
	    else if (breaker.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.Breaker = 'F'";
		}
		else {
		    whereClause += " and" 
			+ " tblSalesOrder.Breaker = 'F'";
		}
	    }
	}

	if (porterage.getSelectedIndex() > 0) {
	    if (porterage.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.Porterage = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.Porterage = 'T'";
		}
	    }
	    else if (porterage.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.Porterage = 'F'";
		}
		else {
		    whereClause += " and" 
			+ " tblSalesOrder.Porterage = 'F'";
		}
	    }
	}

	if (anomaly.getSelectedIndex() > 0) {
	    if (anomaly.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.Anomaly = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.Anomaly = 'T'";
		}
	    }
	    else if (anomaly.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.Anomaly = 'F'";
		}
		else {
		    whereClause += " and" 
			+ " tblSalesOrder.Anomaly = 'F'";
		}
	    }
	}

	// Compares the customer ID found for the composed display name chosen in the combo.
	if (customerName.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
	    }
	}

	// Filters by group membership through tblCustomerGroups. The clause refers to tblCustomer.ID,
	// so the query it is appended to must include tblCustomer.
	if (customerGroup.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
	    }
	    else {
		whereClause += " and"
		    + " tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
	    }
	}

	if (freeOfCharge.getSelectedIndex() > 0) {
	    if (freeOfCharge.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.FreeOfCharge = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.FreeOfCharge = 'T'";
		}
	    }
	    else if (freeOfCharge.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.FreeOfCharge = 'F'";
		}
		else {
		    whereClause += " and" 
			+ " tblSalesOrder.FreeOfCharge = 'F'";
		}
	    }
	}

	// User criteria compare string IDs in single quotes; the ID comes from getUserID and is placed
	// in the SQL without SQLStringFormat.
	if (requestedBy.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.RequestedBy = '" + getUserID((String)requestedBy.getSelectedItem()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.RequestedBy = '" + getUserID((String)requestedBy.getSelectedItem()) + "'";
	    }
	}

	if (authorisedBy.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.AuthorisedBy = '" + getUserID((String)authorisedBy.getSelectedItem()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.AuthorisedBy = '" + getUserID((String)authorisedBy.getSelectedItem()) + "'";
	    }
	}

	if (freeOfChargeReason.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.FreeOfChargeReasonID = " + getFreeOfChargeReasonID((String)freeOfChargeReason.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.FreeOfChargeReasonID = " + getFreeOfChargeReasonID((String)freeOfChargeReason.getSelectedItem());
	    }
	}

	if (costCentre.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.CostCentreID = " + getCostCentreID((String)costCentre.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.CostCentreID = " + getCostCentreID((String)costCentre.getSelectedItem());
	    }
	}

	if (orderPlacedBy.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.OrderPlacedBy = '" + getUserID((String)orderPlacedBy.getSelectedItem()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.OrderPlacedBy = '" + getUserID((String)orderPlacedBy.getSelectedItem()) + "'";
	    }
	}

	// "between" needs both dates; if either is empty, the order-placed date adds no criterion at
	// all.
	if (orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
	    if ((orderPlacedDateFrom.getSelectedDate() != null) && (orderPlacedDateTo.getSelectedDate() != null)) {
		// Each date is rendered through a LightDateField set up with the Params display and
		// database formats, and its getDBQueryDate text is placed in the SQL as it is, with no
		// quotes added here.
		LightDateField orderPlacedDtFrom = new LightDateField();
		orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		orderPlacedDtFrom.setDate(orderPlacedDateFrom.getSelectedDate());
		LightDateField orderPlacedDtTo = new LightDateField();
		orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		orderPlacedDtTo.setDate(orderPlacedDateTo.getSelectedDate());
		String orderPlacedDateSearch = "tblSalesOrder.OrderPlacedDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();

		if (whereClause == null) {
		    whereClause = " where"
			+ " " + orderPlacedDateSearch;
		}
		else {
		    whereClause += " and"
			+ " " + orderPlacedDateSearch;
		}
	    }
	}
	else {
	    // Every other operator uses only the from-date, and the second picker is ignored even if
	    // it holds a date. For example, ">=" gives "tblSalesOrder.OrderPlacedDate >= " followed by
	    // the formatted from-date.
	    if (orderPlacedDateFrom.getSelectedDate() != null) {
		LightDateField orderPlacedDt = new LightDateField();
		orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		orderPlacedDt.setDate(orderPlacedDateFrom.getSelectedDate());
		String orderPlacedDateSearch = null;
		if (orderPlacedDateValue.getSelectedIndex() == dateValue_EQUAL) {
		    orderPlacedDateSearch = "tblSalesOrder.OrderPlacedDate = " + orderPlacedDt.getDBQueryDate();
		}
		else if (orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
		    orderPlacedDateSearch = "tblSalesOrder.OrderPlacedDate < " + orderPlacedDt.getDBQueryDate();
		}
		else if (orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
		    orderPlacedDateSearch = "tblSalesOrder.OrderPlacedDate <= " + orderPlacedDt.getDBQueryDate();
		}
		else if (orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
		    orderPlacedDateSearch = "tblSalesOrder.OrderPlacedDate > " + orderPlacedDt.getDBQueryDate();
		}
		else if (orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
		    orderPlacedDateSearch = "tblSalesOrder.OrderPlacedDate >= " + orderPlacedDt.getDBQueryDate();
		}

		// Left null only for an operator index other than 0 to 4, and then nothing is added.
		if (orderPlacedDateSearch != null) {
		    if (whereClause == null) {
			whereClause = " where"
			    + " " + orderPlacedDateSearch;
		    }
		    else {
			whereClause += " and"
			    + " " + orderPlacedDateSearch;
		    }
		}
	    }
	}

	// Booked delivery follows the same rules as the order-placed date: both dates for "between",
	// otherwise the from-date alone.
	if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_BETWEEN) {
	    if ((bookedDeliveryDateFrom.getSelectedDate() != null) && (bookedDeliveryDateTo.getSelectedDate() != null)) {
		LightDateField bookedDeliveryDtFrom = new LightDateField();
		bookedDeliveryDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		bookedDeliveryDtFrom.setDate(bookedDeliveryDateFrom.getSelectedDate());
		LightDateField bookedDeliveryDtTo = new LightDateField();
		bookedDeliveryDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		bookedDeliveryDtTo.setDate(bookedDeliveryDateTo.getSelectedDate());
		String bookedDeliveryDateSearch = "tblSalesOrder.BookedDeliveryDate between " + bookedDeliveryDtFrom.getDBQueryDate() + " and " + bookedDeliveryDtTo.getDBQueryDate();

		if (whereClause == null) {
		    whereClause = " where"
			+ " " + bookedDeliveryDateSearch;
		}
		else {
		    whereClause += " and"
			+ " " + bookedDeliveryDateSearch;
		}
	    }
	}
	else {
	    if (bookedDeliveryDateFrom.getSelectedDate() != null) {
		LightDateField bookedDeliveryDt = new LightDateField();
		bookedDeliveryDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		bookedDeliveryDt.setDate(bookedDeliveryDateFrom.getSelectedDate());
		String bookedDeliveryDateSearch = null;
		if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_EQUAL) {
		    bookedDeliveryDateSearch = "tblSalesOrder.BookedDeliveryDate = " + bookedDeliveryDt.getDBQueryDate();
		}
		else if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
		    bookedDeliveryDateSearch = "tblSalesOrder.BookedDeliveryDate < " + bookedDeliveryDt.getDBQueryDate();
		}
		else if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
		    bookedDeliveryDateSearch = "tblSalesOrder.BookedDeliveryDate <= " + bookedDeliveryDt.getDBQueryDate();
		}
		else if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
		    bookedDeliveryDateSearch = "tblSalesOrder.BookedDeliveryDate > " + bookedDeliveryDt.getDBQueryDate();
		}
		else if (bookedDeliveryDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
		    bookedDeliveryDateSearch = "tblSalesOrder.BookedDeliveryDate >= " + bookedDeliveryDt.getDBQueryDate();
		}

		if (bookedDeliveryDateSearch != null) {
		    if (whereClause == null) {
			whereClause = " where"
			    + " " + bookedDeliveryDateSearch;
		    }
		    else {
			whereClause += " and"
			    + " " + bookedDeliveryDateSearch;
		    }
		}
	    }
	}

	// Exact, quoted match on the booking-in reference after StringManager.SQLStringFormat.
	if (!bookingInReference.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.BookingInReference = '" + StringManager.SQLStringFormat(bookingInReference.getText()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.BookingInReference = '" + StringManager.SQLStringFormat(bookingInReference.getText()) + "'";
	    }
	}

	if (!customerReference.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.CustomerReference = '" + StringManager.SQLStringFormat(customerReference.getText()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.CustomerReference = '" + StringManager.SQLStringFormat(customerReference.getText()) + "'";
	    }
	}

	// Transport invoicing is recorded as a date, so Yes means the date is set and No means it is
	// null.
	if (transportInvoiced.getSelectedIndex() > 0) {
	    if (transportInvoiced.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.TransportInvoicedDate is not null";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.TransportInvoicedDate is not null";
		}
	    }
	    else if (transportInvoiced.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.TransportInvoicedDate is null";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.TransportInvoicedDate is null";
		}
	    }
	}

	if (customerToCollect.getSelectedIndex() > 0) {
	    if (customerToCollect.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.CustomerToCollect = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.CustomerToCollect = 'T'";
		}
	    }
	    else if (customerToCollect.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.CustomerToCollect = 'F'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.CustomerToCollect = 'F'";
		}
	    }
	}

	// Yes means a nonzero file ID and No means zero, rather than a 'T'/'F' flag.
	if (transmittedToLCB.getSelectedIndex() > 0) {
	    if (transmittedToLCB.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.TransmittedToLCBFileID != 0";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.TransmittedToLCBFileID != 0";
		}
	    }
	    else if (transmittedToLCB.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.TransmittedToLCBFileID = 0";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.TransmittedToLCBFileID = 0";
		}
	    }
	}

	if (receivedByLCB.getSelectedIndex() > 0) {
	    if (receivedByLCB.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.ReceivedByLCB = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.ReceivedByLCB = 'T'";
		}
	    }
	    else if (receivedByLCB.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.ReceivedByLCB = 'F'";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.ReceivedByLCB = 'F'";
		}
	    }
	}

	// Like transport invoicing, Yes and No test whether the emailed date-time is set.
	if (emailedToWarehouse.getSelectedIndex() > 0) {
	    if (emailedToWarehouse.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.EmailedToWarehouseDateTime is not null";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.EmailedToWarehouseDateTime is not null";
		}
	    }
	    else if (emailedToWarehouse.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblSalesOrder.EmailedToWarehouseDateTime is null";
		}
		else {
		    whereClause += " and"
			+ " tblSalesOrder.EmailedToWarehouseDateTime is null";
		}
	    }
	}

	// Orders qualify when one of their items' stock items has this exact rotation number; the
	// where on tblStockItem drops items with no matching stock item despite the left join.
	if (!rotationNumber.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblSalesOrder.ID in (select tblSalesOrderItem.SalesOrderID from tblSalesOrderItem left join tblStockItem on tblStockItem.ID = tblSalesOrderItem.StockItemID where tblStockItem.RotationNumber = '" + StringManager.SQLStringFormat(rotationNumber.getText()) + "')";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.ID in (select tblSalesOrderItem.SalesOrderID from tblSalesOrderItem left join tblStockItem on tblStockItem.ID = tblSalesOrderItem.StockItemID where tblStockItem.RotationNumber = '" + StringManager.SQLStringFormat(rotationNumber.getText()) + "')";
	    }
	}

	// Product criteria go into a subquery: an order qualifies when at least one of its items has a
	// product matching all product criteria together. For example, brand ID 12 with Inactive No
	// adds "tblSalesOrder.ID in (select ... where tblProduct.BrandID = 12 and tblProduct.Inactive
	// = 'F')".
	String productWhereClause = getProductWhereClause(); 
	if (productWhereClause != null) {
	    if (whereClause == null) {
		// The product clause already begins with " where", so it is placed straight after the join
		// inside the subquery.
		whereClause = " where"
		    + " tblSalesOrder.ID in (select tblSalesOrderItem.SalesOrderID from tblSalesOrderItem left join tblProduct on tblProduct.ID = tblSalesOrderItem.ProductID " + productWhereClause + ")";
	    }
	    else {
		whereClause += " and"
		    + " tblSalesOrder.ID in (select tblSalesOrderItem.SalesOrderID from tblSalesOrderItem left join tblProduct on tblProduct.ID = tblSalesOrderItem.ProductID " + productWhereClause + ")";
	    }
	}

	// null when no criterion was entered, which the caller has to handle before appending it to a
	// query.
	return whereClause;
    }


    /**
     * Assemble the 'where' clause of the SQL query for products.
     * @return The 'where' clause.
     */
    public String getProductWhereClause() throws Exception {
	// Same prefix scheme as getWhereClause, but on tblProduct columns; it returns null when no
	// product criterion is set, and its " where ..." text is meant to follow a join that brings in
	// tblProduct.
	String whereClause = null;

	// Exact, quoted match on the product code after StringManager.SQLStringFormat.
	if (!productCode.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
	    }
	}

	// The description is mapped to a single product ID, so this criterion selects one product.
	if (productDescription.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
	    }
	}

	// Only suppliers of type 1 can be chosen, as loaded by getSuppliers.
	if (supplier.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
	    }
	}

	if (inactive.getSelectedIndex() > 0) {
	    if (inactive.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblProduct.Inactive = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblProduct.Inactive = 'T'";
		}
	    }
	    else if (inactive.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblProduct.Inactive = 'F'";
		}
		else {
		    whereClause += " and"
			+ " tblProduct.Inactive = 'F'";
		}
	    }
	}

	// Mapped through the brand vectors; combined with an owner choice, both tests apply.
	if (brand.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
	    }
	}

	// Matches products whose brand belongs to the owner through tblBrand; on its own it covers
	// every brand of that owner.
	if (brandOwner.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
	    }
	}

	// The ID is looked up in the category list as last loaded, which may be narrowed to the
	// current brand.
	if (productCategory.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
	    }
	}

	// The text is tested, not the index, because the non-strict combo can hold text that is not
	// in the list.
	if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
	    }
	}

	// Variant is tested by its text too, as its combo is also set up with setStrict(false).
	if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
	    }
	}

	// Same index test and name-to-ID lookup as the other lookup combos.
	if (productLevel.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
	    }
	}

	// Same index test and name-to-ID lookup as the other lookup combos.
	if (palletType.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
	    }
	}

	// The selected position itself is the DutyTypeID, so the order of Duty.dutyTypes has to line
	// up with the stored IDs; the third entry, index 2, gives "tblProduct.DutyTypeID = 2".
	if (dutyType.getSelectedIndex() != 0) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
	    }
	}

	// Contains match: the text is wrapped in % on both sides, so "123" also matches "A1234".
	if (!commodityCode.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
	    }
	}

	// Barcodes use the same contains match, so a partial barcode finds every product containing
	// it.
	if (!bottleBarcode.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
	    }
	}

	if (!caseBarcode.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
	    }
	}

	// The bottle and case product codes in this block and the next use the same contains match.
	if (!sageProductCodeBottle.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
	    }
	}

	if (!sageProductCodeCase.getText().equals("")) {
	    if (whereClause == null) {
		whereClause = " where"
		    + " tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
	    }
	    else {
		whereClause += " and"
		    + " tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
	    }
	}

	// Yes/No pattern on tblProduct.LegalDueDiligence, with index 0 adding nothing.
	if (legalDueDiligence.getSelectedIndex() > 0) {
	    if (legalDueDiligence.getSelectedIndex() == booleanValue_YES) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblProduct.LegalDueDiligence = 'T'";
		}
		else {
		    whereClause += " and"
			+ " tblProduct.LegalDueDiligence = 'T'";
		}
	    }
	    else if (legalDueDiligence.getSelectedIndex() == booleanValue_NO) {
		if (whereClause == null) {
		    whereClause = " where"
			+ " tblProduct.LegalDueDiligence = 'F'";
		}
		else {
		    whereClause += " and"
			+ " tblProduct.LegalDueDiligence = 'F'";
		}
	    }
	}

	// null when no product criterion was set, in which case getWhereClause adds no product
	// subquery.
	return whereClause;
    }
}
