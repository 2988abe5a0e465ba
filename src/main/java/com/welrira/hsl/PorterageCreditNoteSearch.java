/*
 * Builds a Swing search form for porterage credit notes and turns what the user enters into SQL
 * where-clause text for a caller to run. init() must run before the form is used: it fills every
 * lookup combo from the database through Params.db_statement (varieties and variants through
 * Params.db_statement2) and then resets all fields. Each lookup keeps two parallel vectors, IDs
 * and display names, aligned index by index with a 0/"" placeholder first; the combo shows the
 * names, and a chosen name is turned back into an ID. Changing the brand reloads the owner,
 * categories and varieties for that brand. getWhereClause() joins each filled criterion with
 * "and", and nests the product criteria from getProductWhereClause() in a subquery over credit
 * note items.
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
 * Panel with a header and two tabs of criteria. Its fields hold the widgets, plus the ID/name
 * vectors that the loaders fill and the where-clause builders read.
 */
class PorterageCreditNoteSearch extends JPanel {

	/**
	 * Choices for the Yes/No combos. The empty entry at index 0 means no filter, and the positions
	 * match booleanValue_YES (1) and booleanValue_NO (2).
	 */
	public final static String[] booleanValues = {
		"",
		"Yes",
		"No"
	};
	public final static int booleanValue_YES = 1;
	public final static int booleanValue_NO = 2;
	public final static String booleanValue_YES_VAL = "Yes";
	public final static String booleanValue_NO_VAL = "No";

	/**
	 * Labels for a text-matching choice, indexed by the matchingValue_ constants below: Starts
	 * with is 0, Contains is 1, Ends with is 2.
	 */
	public final static String[] matchingValues = {
		"Starts with",
		"Contains",
		"Ends with"
	};
	public final static int matchingValue_STARTS_WITH = 0;
	public final static int matchingValue_CONTAINS = 1;
	public final static int matchingValue_ENDS_WITH = 2;

	/**
	 * Operators for the raised-date combo. getWhereClause compares the selected index with the
	 * dateValue_ constants, so this order must stay in step with them; for example, index 5 is
	 * between.
	 */
	public final static String[] dateValues = {
		"=",
		"<",
		"<=",
		">",
		">=",
		"between"
	};
	public final static int dateValue_EQUAL = 0;
	public final static int dateValue_LESS_THAN = 1;
	public final static int dateValue_LESS_THAN_OR_EQUAL = 2;
	public final static int dateValue_GREATER_THAN = 3;
	public final static int dateValue_GREATER_THAN_OR_EQUAL = 4;
	public final static int dateValue_BETWEEN = 5;

	private Object parent;

	/**
	 * Credit note number; getWhereClause matches it exactly when it is not empty.
	 */
	private FormattedTextField creditNoteNumber = new FormattedTextField(8);

	private AutoCompleteComboBox porterageCustomerName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector());

	/**
	 * Operator for the raised date. Choosing between (index 5) shows raisedDateToLabel and
	 * raisedDateTo, and any other choice hides them.
	 */
	private JComboBox raisedDateValue = new JComboBox(dateValues);
	private JDatePicker raisedDateFrom;
	private JLabel raisedDateToLabel = new JLabel("  and: ");
	private JDatePicker raisedDateTo;

	/**
	 * Matched exactly against tblPorterageCreditNote.CustomerReference when not empty.
	 */
	private TextField customerReference = new TextField(10);

	/**
	 * Product code, matched exactly on tblProduct.ProductCode.
	 */
	private TextField productCode = new TextField(6);
	private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());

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

	/**
	 * Barcode and Sage code fields are matched as substrings with like '%text%', unlike the exact
	 * product code.
	 */
	private TextField bottleBarcode = new TextField(15);
	private TextField caseBarcode = new TextField(15);

	private TextField sageProductCodeBottle = new TextField(15);
	private TextField sageProductCodeCase = new TextField(15);

	private JComboBox legalDueDiligence = new JComboBox(booleanValues);

	/**
	 * Parallel lookup vectors: for each pair, element i of the ID vector is the database ID for
	 * element i of the name vector. Every loader clears both vectors and adds 0 and "" first, so
	 * index 0 in each combo is the no-filter placeholder. varieties and variants have no ID vector
	 * because they are matched by text.
	 */
	private Vector<Integer> porterageCustomerIDs = new Vector();
	private Vector<String> porterageCustomerNames = new Vector();
	private Vector<Integer> customerIDs = new Vector();
	private Vector<String> customerNames = new Vector();
	private Vector<Integer> customerGroupIDs = new Vector();
	private Vector<String> customerGroupNames = new Vector();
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
	private Vector<String> varieties = new Vector();
	private Vector<String> variants = new Vector();
	private Vector<Integer> productLevelIDs = new Vector();
	private Vector<String> productLevelNames = new Vector();
	private Vector<Integer> palletTypeIDs = new Vector();
	private Vector<String> palletTypeNames = new Vector();

	/**
	 * Brand index that the brand listeners last acted on. A listener reloads the dependent lists
	 * only when the selection differs from this value, so when the action and item listeners both
	 * fire for one choice, the second finds nothing changed. Starts at 0, the placeholder.
	 */
	private int currentBrandIndex = 0;

	private JFrame parentFrame;

	/**
	 * All widgets are built here, but the lookup lists stay empty until init() or loadDropdowns()
	 * runs.
	 */
	PorterageCreditNoteSearch(Object parent, JFrame parentFrame) {

		this.parent = parent;
		this.parentFrame = parentFrame;

		setupPanel();
	}

	/**
	 * Lays out the header (number, porterage customer, customer, customer group) above the two
	 * sub-tabs. Each criterion uses a label row with no horizontal gap above a field row with a
	 * 5-pixel gap. The label row's 5-pixel side border keeps the captions in line with the fields
	 * below them.
	 */
	private void setupPanel() {

		this.porterageCustomerName.setEditable(true);
		this.porterageCustomerName.setBackground(Color.white);
		this.porterageCustomerName.setStrict(true);

		this.customerName.setEditable(true);
		this.customerName.setBackground(Color.white);
		this.customerName.setStrict(true);

		this.customerGroup.setEditable(true);
		this.customerGroup.setBackground(Color.white);
		this.customerGroup.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		// A blank label of spaces pushes the Porterage Customer: caption across so it sits above
		// the porterage customer combo in the next row.
		row0Panel.add(new JLabel("                 "));
		row0Panel.add(new JLabel("Porterage Customer:"));

		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(this.creditNoteNumber);
		row1Panel.add(this.porterageCustomerName);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Customer:"));

		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(this.customerName);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Customer group:"));

		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(this.customerGroup);

		// Vertical struts of 2 pixels separate a caption from its field, and struts of 5 pixels
		// separate one criterion from the next.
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

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		// This local panel holds the header box and is placed at the top of the form. The Details
		// tab comes from the detailsPanel() method, which only shares the name.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// Sub tabs
		JTabbedPane porterageCreditNotePane = new JTabbedPane();
		porterageCreditNotePane.add("Details", detailsPanel());
		porterageCreditNotePane.add("Product(s)", productsPanel());

		// Header at the top, with the tabs filling the rest below a 10-pixel vertical gap.
		setLayout(new BorderLayout(0, 10));
		add(detailsPanel, BorderLayout.NORTH);
		add(porterageCreditNotePane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the Details tab: the raised-date operator with one or two date pickers, and the
	 * customer reference. Captions and fields sit in two 2-row GridLayout columns, with gaps of 7
	 * and 3 pixels, so each caption lines up with its field row.
	 */
	private JPanel detailsPanel() {

		// Raised date
		this.raisedDateValue.setEditable(false);
		// Takes its background from a fresh JPanel, so this non-editable combo matches the panel
		// colour rather than the white used by the editable combos.
		this.raisedDateValue.setBackground((new JPanel()).getBackground());
		this.raisedDateValue.setPreferredSize(new Dimension(70, 20));
		// Shows or hides the second date picker. getWhereClause reads raisedDateTo only when
		// between is selected, so hiding the picker matches what the query uses.
		this.raisedDateValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (raisedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					raisedDateToLabel.setVisible(true);
					raisedDateTo.setVisible(true);
				} else {
					raisedDateToLabel.setVisible(false);
					raisedDateTo.setVisible(false);
				}
			}
		});

		// Date picker whose commitEdit fills in any month or year that the typed date leaves
		// unset, using Params.getCurrentDate(), before committing. For example, typing only a day
		// commits that day in the current month and year. Errors while filling in are swallowed,
		// so the commit still goes ahead.
		this.raisedDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (!this.dateModel.isSet(Calendar.MONTH)) {
					try {
						this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!this.dateModel.isSet(Calendar.YEAR)) {
					try {
						this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		this.raisedDateFrom.setPreferredSize(new Dimension(110, 20));
		this.raisedDateFrom.setEditable(true);

		// Same fill-in behaviour as raisedDateFrom; used as the upper bound of a between search.
		this.raisedDateTo = new JDatePicker() {
			public void commitEdit() {
				if (!this.dateModel.isSet(Calendar.MONTH)) {
					try {
						this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!this.dateModel.isSet(Calendar.YEAR)) {
					try {
						this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		this.raisedDateTo.setPreferredSize(new Dimension(110, 20));
		this.raisedDateTo.setEditable(true);

		// Hidden at start because the operator combo starts on =; the listener above shows them
		// once between is chosen.
		this.raisedDateToLabel.setVisible(false);
		this.raisedDateTo.setVisible(false);

		JPanel raisedDatePanel = new JPanel();
		raisedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		raisedDatePanel.add(this.raisedDateValue);
		raisedDatePanel.add(new JLabel("  "));
		raisedDatePanel.add(this.raisedDateFrom);
		raisedDatePanel.add(this.raisedDateToLabel);
		raisedDatePanel.add(this.raisedDateTo);

		// Customer reference
		JPanel customerReferencePanel = new JPanel();
		customerReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerReferencePanel.add(this.customerReference);

		JPanel labelsPanel = new JPanel();
		// A row count of 2 with 0 columns lets GridLayout stack the two captions vertically, one
		// cell per row.
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Raised date: "));
		labelsPanel.add(new JLabel("Customer reference: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(raisedDatePanel);
		fieldsPanel.add(customerReferencePanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);

		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		return detailsPanel;
	}

	/**
	 * Builds the Product(s) tab: a header with code, description, supplier and inactive, above an
	 * inner tab pane whose single Details page comes from setupProductDetailsPanel().
	 */
	private JPanel productsPanel() {

		this.productDescription.setEditable(true);
		this.productDescription.setBackground(Color.white);
		this.productDescription.setStrict(true);

		this.supplier.setEditable(true);
		this.supplier.setBackground(Color.white);
		this.supplier.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Code:"));
		row0Panel.add(new JLabel("              "));
		row0Panel.add(new JLabel("Description:"));

		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(this.productCode);
		row1Panel.add(this.productDescription);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Supplier:"));

		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(this.supplier);
		// Inactive uses booleanValues (blank, Yes, No), so its index maps straight to the
		// booleanValue_ constants.
		row3Panel.add(new JLabel("     Inactive: "));
		row3Panel.add(this.inactive);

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

		// Sub tabs
		JTabbedPane productPane = new JTabbedPane();

		// Details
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
	 * Builds the product attribute grid: seven brand-related fields on the left and seven code and
	 * flag fields on the right. It also wires the brand combo so that choosing a brand refreshes
	 * the owner, categories and varieties.
	 */
	private JPanel setupProductDetailsPanel() {

		// Brand
		this.brand.setEditable(true);
		this.brand.setBackground(Color.white);
		this.brand.setFont(this.brand.getFont().deriveFont(Font.PLAIN));
		this.brand.setStrict(true);
		// Reacts to a brand chosen through the combo's action. It records the new index and keeps
		// the current category and variety text. It then reloads the brand owner, the
		// brand-filtered categories and the brand-filtered varieties, and restores the kept
		// category and variety when they were not empty. A database error stops the reload at that
		// step and is shown in a dialog, but the kept values are still restored afterwards.
		this.brand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (brand.getSelectedIndex() != currentBrandIndex) {
					currentBrandIndex = brand.getSelectedIndex();

					String currProductCategory = (String) productCategory.getSelectedItem();
					String currVariety = (String) variety.getSelectedItem();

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
		// Runs the same reload as the action listener, but only on the SELECTED half of an item
		// change, so deselection events do nothing. Example: picking the brand at index 3 sets
		// currentBrandIndex to 3 in whichever listener runs first; the other then finds 3 equal to
		// 3 and skips the reload.
		this.brand.addItemListener(new ItemListener() {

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

		// Brand owner
		this.brandOwner.setEditable(true);
		this.brandOwner.setBackground(Color.white);
		this.brandOwner.setFont(this.brandOwner.getFont().deriveFont(Font.PLAIN));
		this.brandOwner.setStrict(true);

		// Category
		this.productCategory.setEditable(true);
		this.productCategory.setBackground(Color.white);
		this.productCategory.setFont(this.productCategory.getFont().deriveFont(Font.PLAIN));
		this.productCategory.setStrict(true);

		// Variety
		this.variety.setEditable(true);
		this.variety.setBackground(Color.white);
		this.variety.setFont(this.variety.getFont().deriveFont(Font.PLAIN));
		this.variety.setStrict(false);

		// Variant
		this.variant.setEditable(true);
		this.variant.setBackground(Color.white);
		this.variant.setFont(this.variant.getFont().deriveFont(Font.PLAIN));
		this.variant.setStrict(false);

		// Level
		this.productLevel.setEditable(true);
		this.productLevel.setBackground(Color.white);
		this.productLevel.setFont(this.productLevel.getFont().deriveFont(Font.PLAIN));
		this.productLevel.setStrict(true);

		// Pallet type
		this.palletType.setEditable(true);
		this.palletType.setBackground(Color.white);
		this.palletType.setFont(this.palletType.getFont().deriveFont(Font.PLAIN));
		this.palletType.setStrict(true);

		// Duty type
		this.dutyType.setEditable(true);
		this.dutyType.setBackground(Color.white);
		this.dutyType.setFont(this.dutyType.getFont().deriveFont(Font.PLAIN));
		this.dutyType.setStrict(true);
		this.dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
		this.dutyType.setPreferredSize(new Dimension(120, 20));

		// Legal due diligence
		this.legalDueDiligence.setPreferredSize(new Dimension(50, 20));

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandPanel.add(this.brand);

		JPanel brandOwnerPanel = new JPanel();
		brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandOwnerPanel.add(this.brandOwner);

		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productCategoryPanel.add(this.productCategory);

		JPanel varietyPanel = new JPanel();
		varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		varietyPanel.add(this.variety);

		JPanel variantPanel = new JPanel();
		variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		variantPanel.add(this.variant);

		JPanel productLevelPanel = new JPanel();
		productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productLevelPanel.add(this.productLevel);

		JPanel palletTypePanel = new JPanel();
		palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletTypePanel.add(this.palletType);

		JPanel dutyTypePanel = new JPanel();
		dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dutyTypePanel.add(this.dutyType);

		JPanel commodityCodePanel = new JPanel();
		commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		commodityCodePanel.add(this.commodityCode);

		JPanel bottleBarcodePanel = new JPanel();
		bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bottleBarcodePanel.add(this.bottleBarcode);

		JPanel caseBarcodePanel = new JPanel();
		caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		caseBarcodePanel.add(this.caseBarcode);

		JPanel sageProductCodeBottlePanel = new JPanel();
		sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sageProductCodeBottlePanel.add(this.sageProductCodeBottle);

		JPanel sageProductCodeCasePanel = new JPanel();
		sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sageProductCodeCasePanel.add(this.sageProductCodeCase);

		JPanel legalDueDiligencePanel = new JPanel();
		legalDueDiligencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		legalDueDiligencePanel.add(this.legalDueDiligence);

		// Left side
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

		// A 40-pixel right border separates the left column from the right one.
		detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

		// Right side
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

		// Both columns sit side by side in one left-aligned row, inside a 10-pixel border on every
		// side.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(detailsPanel1);
		detailsPanel.add(detailsPanel2);

		detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		return detailsPanel;
	}

	/**
	 * Lookup helpers. getXName finds the ID's position in the ID vector and returns the name at
	 * that position, or null when the ID is absent; getXID does the reverse and returns 0 when the
	 * name is not listed. indexOf returns the first match, so a repeated name maps to the first ID
	 * loaded for it. Example: with IDs [0, 12, 40] and names ["", "A", "B"], name B gives 40 and
	 * ID 7 gives null.
	 */
	private String getPorterageCustomerName(int porterageCustomerID) {
		String porterageCustomerName = null;

		int i = porterageCustomerIDs.indexOf(porterageCustomerID);
		if (i >= 0) {
			porterageCustomerName = porterageCustomerNames.elementAt(i);
		}

		return porterageCustomerName;
	}

	private int getPorterageCustomerID(String porterageCustomerName) {
		// Defaults to 0, the placeholder's ID, when the name is not in the list.
		Integer porterageCustomerID = new Integer(0);

		int i = porterageCustomerNames.indexOf(porterageCustomerName);
		if (i >= 0) {
			porterageCustomerID = porterageCustomerIDs.elementAt(i);
		}

		return porterageCustomerID.intValue();
	}

	/**
	 * Reloads porterage customers (tblCustomer rows with Porterage = 'T'), sorted by trading name.
	 * The displayed name comes from Params.getCustomerName, given the trimmed trading name, first
	 * address line, town and postcode. Columns 4, 5, 7 and 9 are fetched and discarded.
	 */
	private void getPorterageCustomers() throws Exception {

		// Reset, then seed with the placeholder, so index 0 is the no-filter entry even if the
		// query returns no rows.
		this.porterageCustomerIDs.removeAllElements();
		this.porterageCustomerNames.removeAllElements();
		this.porterageCustomerIDs.addElement(new Integer(0));
		this.porterageCustomerNames.addElement("");

		String query = " select tblCustomer.ID,"
						+ "	 tblCustomer.TradingName, "
						+ "       tblAddress.Line1, "
						+ "       tblAddress.Line2, "
						+ "       tblAddress.Line3, "
						+ "       tblAddress.Town, "
						+ "       tblAddress.County, "
						+ "       tblAddress.Postcode, "
						+ "       tblAddress.Country "
						+ "from   tblCustomer "
						+ "left join tblAddress on "
						+ "    tblAddress.ID = tblCustomer.AddressID "
						+ "where  tblCustomer.Porterage = 'T' "
						+ "order by tblCustomer.TradingName";

		try {
			// Reads columns by position, so the select list order above must match the
			// getInt/getString indexes below.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Rows with a null trading name are left out entirely, so the ID and name vectors
				// stay paired.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

					this.porterageCustomerIDs.addElement(new Integer(customerID));
					this.porterageCustomerNames.addElement(customerName);
				}
			}

			resultSet.close();
		} catch (SQLException ex) {
			// SQL failures are rethrown as a plain Exception carrying the message, SQL state and
			// vendor code. The vectors then hold the placeholder plus any rows added before the
			// failure, and the combo is not reloaded.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.porterageCustomerName.getSelectedItem();
		this.porterageCustomerName.setDataList(this.porterageCustomerNames);
		if (currValue != null)
			this.porterageCustomerName.setSelectedItem(currValue);
		// The width is set after the list is loaded, and the same happens in each loader below.
		this.porterageCustomerName.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Same paired lookup as for porterage customers, over the customer vectors.
	 */
	private String getCustomerName(int customerID) {
		String customerName = null;

		int i = customerIDs.indexOf(customerID);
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
	 * Same load as getPorterageCustomers, but for customers whose CustomerTypeID is 1 or 2; fills
	 * the customer combo.
	 */
	private void getCustomers() throws Exception {

		this.customerIDs.removeAllElements();
		this.customerNames.removeAllElements();
		this.customerIDs.addElement(new Integer(0));
		this.customerNames.addElement("");

		String query = " select tblCustomer.ID,"
						+ "	 tblCustomer.TradingName, "
						+ "       tblAddress.Line1, "
						+ "       tblAddress.Line2, "
						+ "       tblAddress.Line3, "
						+ "       tblAddress.Town, "
						+ "       tblAddress.County, "
						+ "       tblAddress.Postcode, "
						+ "       tblAddress.Country "
						+ "from   tblCustomer "
						+ "left join tblAddress on "
						+ "    tblAddress.ID = tblCustomer.AddressID "
						+ "where  tblCustomer.CustomerTypeID in (1,2) "
						+ "order by tblCustomer.TradingName";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

					this.customerIDs.addElement(new Integer(customerID));
					this.customerNames.addElement(customerName);
				}
			}

			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.customerName.getSelectedItem();
		this.customerName.setDataList(this.customerNames);
		if (currValue != null)
			this.customerName.setSelectedItem(currValue);
		this.customerName.setPreferredSize(new Dimension(700, 20));
	}

	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID = new Integer(0);

		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) {
			customerGroupID = customerGroupIDs.elementAt(i);
		}

		return customerGroupID.intValue();
	}

	/**
	 * Unlike the other name lookups, this one returns an empty string, not null, for an unknown
	 * ID.
	 */
	private String getCustomerGroupName(int customerGroupID) {
		String customerGroupName = "";

		int i = customerGroupIDs.indexOf(customerGroupID);
		if (i >= 0) {
			customerGroupName = customerGroupNames.elementAt(i);
		}

		return customerGroupName;
	}

	/**
	 * Loads every customer group sorted by name. A null name is kept as null rather than skipped,
	 * so the vectors stay aligned with the rows returned.
	 */
	private void getCustomerGroups() throws Exception {

		this.customerGroupIDs.removeAllElements();
		this.customerGroupNames.removeAllElements();
		this.customerGroupIDs.addElement(new Integer(0));
		this.customerGroupNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblCustomerGroup "
						+ "order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int customerGroupID = resultSet.getInt(1);
				String customerGroupName = resultSet.getString(2);

				if (customerGroupName != null) {
					customerGroupName = customerGroupName.trim();
				}

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}

			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.customerGroup.getSelectedItem();
		this.customerGroup.setDataList(this.customerGroupNames);
		if (currValue != null)
			this.customerGroup.setSelectedItem(currValue);
		this.customerGroup.setPreferredSize(new Dimension(250, 20));
	}

	private String getProductDescription(int productID) {
		String productDescription = null;

		int i = productIDs.indexOf(productID);
		if (i >= 0) {
			productDescription = productDescriptions.elementAt(i);
		}

		return productDescription;
	}

	private int getProductID(String productDescription) {
		Integer productID = new Integer(0);

		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0) {
			productID = productIDs.elementAt(i);
		}

		return productID.intValue();
	}

	/**
	 * Loads every product sorted by description. getProductWhereClause turns the chosen
	 * description back into tblProduct.ID.
	 */
	private void getProducts() throws Exception {

		this.productIDs.removeAllElements();
		this.productDescriptions.removeAllElements();
		this.productIDs.addElement(new Integer(0));
		this.productDescriptions.addElement("");

		String query = " select ID,"
						+ "	 Description "
						+ "from	 tblProduct "
						+ "order by Description";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.productDescription.getSelectedItem();
		this.productDescription.setDataList(this.productDescriptions);
		if (currValue != null)
			this.productDescription.setSelectedItem(currValue);
		this.productDescription.setPreferredSize(new Dimension(500, 20));
	}

	private String getSupplierName(int supplierID) {
		String supplierName = null;

		int i = supplierIDs.indexOf(supplierID);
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

	/**
	 * Loads only suppliers with SupplierType = 1, sorted by name.
	 */
	private void getSuppliers() throws Exception {

		this.supplierIDs.removeAllElements();
		this.supplierNames.removeAllElements();
		this.supplierIDs.addElement(new Integer(0));
		this.supplierNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblSupplier "
						+ "where  SupplierType = 1 "
						+ "order by Name";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.supplier.getSelectedItem();
		this.supplier.setDataList(this.supplierNames);
		if (currValue != null)
			this.supplier.setSelectedItem(currValue);
		this.supplier.setPreferredSize(new Dimension(400, 20));
	}

	private String getBrandName(int brandID) {
		String brandName = null;

		int i = brandIDs.indexOf(brandID);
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
	 * Loads all brands. The brand selection drives the owner, category and variety reloads through
	 * the listeners, and the brand filters in getProductCategories and getVarieties.
	 */
	private void getBrands() throws Exception {

		this.brandIDs.removeAllElements();
		this.brandNames.removeAllElements();
		this.brandIDs.addElement(new Integer(0));
		this.brandNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblBrand "
						+ "order by Name";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load brand drop down
		String currValue = (String) this.brand.getSelectedItem();
		this.brand.setDataList(this.brandNames);
		if (currValue != null)
			this.brand.setSelectedItem(currValue);
		this.brand.setPreferredSize(new Dimension(200, 20));
	}

	private String getBrandOwnerName(int brandOwnerID) {
		String brandOwnerName = null;

		int i = brandOwnerIDs.indexOf(brandOwnerID);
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
	 * Loads all brand owners; setBrandOwner needs this list in place to turn an owner ID into a
	 * name.
	 */
	private void getBrandOwners() throws Exception {

		this.brandOwnerIDs.removeAllElements();
		this.brandOwnerNames.removeAllElements();
		this.brandOwnerIDs.addElement(new Integer(0));
		this.brandOwnerNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblBrandOwner "
						+ "order by Name";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load brand owner drop down
		String currValue = (String) this.brandOwner.getSelectedItem();
		this.brandOwner.setDataList(this.brandOwnerNames);
		if (currValue != null)
			this.brandOwner.setSelectedItem(currValue);
		this.brandOwner.setPreferredSize(new Dimension(200, 20));
	}

	private String getProductCategoryName(int productCategoryID) {
		String productCategoryName = null;

		int i = productCategoryIDs.indexOf(productCategoryID);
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
	 * Loads categories, limited to those used by products of the selected brand when a brand other
	 * than the placeholder is chosen. Example: with the brand whose ID is 17 selected, the query
	 * gains where ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = 17); at
	 * index 0, every category is listed.
	 */
	private void getProductCategories() throws Exception {

		this.productCategoryIDs.removeAllElements();
		this.productCategoryNames.removeAllElements();
		this.productCategoryIDs.addElement(new Integer(0));
		this.productCategoryNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblProductCategory";
		// Index 0 is the empty brand, so the list stays unfiltered; otherwise the brand name is
		// mapped to its ID through brandIDs.
		if (this.brand.getSelectedIndex() > 0)
			query += " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String) this.brand.getSelectedItem()) + ")";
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
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.productCategory.getSelectedItem();
		this.productCategory.setDataList(this.productCategoryNames);
		if (currValue != null)
			this.productCategory.setSelectedItem(currValue);
		this.productCategory.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Loads distinct non-null varieties from tblProduct, narrowed to the selected brand when one
	 * is chosen. Runs through Params.db_statement2 rather than db_statement.
	 */
	private void getVarieties() throws Exception {

		this.varieties.removeAllElements();
		this.varieties.addElement("");

		String query = " select DISTINCT Variety from"
						+ "	 tblProduct "
						+ "where  Variety is not null";

		// Adds the brand condition to the existing where clause with and, since Variety is not
		// null is always present.
		if (this.brand.getSelectedIndex() > 0)
			query += " and    BrandID = " + getBrandID((String) this.brand.getSelectedItem());

		query += " order by Variety";

		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);

			while (resultSet.next()) {
				String variety = resultSet.getString(1);

				if (variety != null) {
					variety = variety.trim();
				}

				varieties.addElement(variety);
			}

			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.variety.getSelectedItem();
		this.variety.setDataList(this.varieties);
		if (currValue != null)
			this.variety.setSelectedItem(currValue);
		this.variety.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Loads distinct non-null variants from all products; unlike varieties, this list does not
	 * follow the brand selection.
	 */
	private void getVariants() throws Exception {

		this.variants.removeAllElements();
		this.variants.addElement("");

		String query = " select DISTINCT Variant from"
						+ "	 tblProduct "
						+ "where  Variant is not null "
						+ "order by Variant";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.variant.getSelectedItem();
		this.variant.setDataList(this.variants);
		if (currValue != null)
			this.variant.setSelectedItem(currValue);
		this.variant.setPreferredSize(new Dimension(200, 20));
	}

	private String getProductLevelName(int productLevelID) {
		String productLevelName = null;

		int i = productLevelIDs.indexOf(productLevelID);
		if (i >= 0) {
			productLevelName = productLevelNames.elementAt(i);
		}

		return productLevelName;
	}

	private int getProductLevelID(String productLevelName) {
		Integer productLevelID = new Integer(0);

		int i = productLevelNames.indexOf(productLevelName);
		if (i >= 0) {
			productLevelID = productLevelIDs.elementAt(i);
		}

		return productLevelID.intValue();
	}

	/**
	 * Loads all product levels sorted by name, with the usual placeholder first.
	 */
	private void getProductLevels() throws Exception {

		this.productLevelIDs.removeAllElements();
		this.productLevelNames.removeAllElements();
		this.productLevelIDs.addElement(new Integer(0));
		this.productLevelNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblProductLevel "
						+ "order by Name";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.productLevel.getSelectedItem();
		this.productLevel.setDataList(this.productLevelNames);
		if (currValue != null)
			this.productLevel.setSelectedItem(currValue);
		this.productLevel.setPreferredSize(new Dimension(200, 20));
	}

	private String getPalletTypeName(int palletTypeID) {
		String palletTypeName = null;

		int i = palletTypeIDs.indexOf(palletTypeID);
		if (i >= 0) {
			palletTypeName = palletTypeNames.elementAt(i);
		}

		return palletTypeName;
	}

	private int getPalletTypeID(String palletTypeName) {
		Integer palletTypeID = new Integer(0);

		int i = palletTypeNames.indexOf(palletTypeName);
		if (i >= 0) {
			palletTypeID = palletTypeIDs.elementAt(i);
		}

		return palletTypeID.intValue();
	}

	/**
	 * Loads all pallet types sorted by name, with the usual placeholder first.
	 */
	private void getPalletTypes() throws Exception {

		this.palletTypeIDs.removeAllElements();
		this.palletTypeNames.removeAllElements();
		this.palletTypeIDs.addElement(new Integer(0));
		this.palletTypeNames.addElement("");

		String query = " select ID,"
						+ "	 Name "
						+ "from	 tblPalletType "
						+ "order by Name";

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
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Load drop down
		String currValue = (String) this.palletType.getSelectedItem();
		this.palletType.setDataList(this.palletTypeNames);
		if (currValue != null)
			this.palletType.setSelectedItem(currValue);
		this.palletType.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Selects the owner of the chosen brand in the owner combo. The brand name becomes its ID (0
	 * for the placeholder), tblBrand supplies that brand's BrandOwnerID, and the owner name is
	 * looked up in the loaded owner list. If no row comes back, the ID stays 0, which selects the
	 * empty placeholder. getBrandOwners() must have run first.
	 */
	private void setBrandOwner() throws Exception {

		int brandOwnerID = 0;
		int brandID = getBrandID((String) this.brand.getSelectedItem());

		String query = " select BrandOwnerID "
						+ "from   tblBrand "
						+ "where  ID = " + brandID;

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// At most the first row is read.
			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		this.brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

	/**
	 * Reloads every lookup in a fixed order inside one try block; brands come before categories
	 * and varieties because those two read the brand selection. The first failure ends the
	 * sequence, so the later lists keep their previous contents, and the failure's message is
	 * shown over the parent frame.
	 */
	public void loadDropdowns() {

		try {
			getPorterageCustomers();
			getCustomers();
			getCustomerGroups();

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
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Prepares the panel for use by loading the lookup lists and then clearing all fields.
	 */
	public void init() {

		this.creditNoteNumber.setFormatStyle((byte) 0);

		// Loading must come before clear(), which selects index 0 in each combo and so relies on
		// the placeholder that each loader adds first.
		loadDropdowns();
		clear();

		// clear() leaves focus on the credit note number; this later request moves it to the
		// porterage customer combo instead.
		this.porterageCustomerName.requestFocus();
	}

	/**
	 * Resets every criterion to its no-filter state: empty text, index 0 in each combo and no
	 * dates. When the brand was set to something else, resetting it to index 0 fires the brand
	 * listeners, which reload owner, categories and varieties for all brands.
	 */
	public void clear() {
		this.creditNoteNumber.setText("");
		this.porterageCustomerName.setSelectedIndex(0);
		this.customerName.setSelectedIndex(0);
		this.customerGroup.setSelectedIndex(0);
		// Operator back to =, whose action listener hides the second date picker.
		this.raisedDateValue.setSelectedIndex(0);
		this.raisedDateFrom.setSelectedDate(null);
		this.raisedDateTo.setSelectedDate(null);
		this.customerReference.setText("");

		this.productCode.setText("");
		this.productDescription.setSelectedIndex(0);
		this.supplier.setSelectedIndex(0);
		this.inactive.setSelectedIndex(0);
		this.brand.setSelectedIndex(0);
		this.brandOwner.setSelectedIndex(0);
		this.productCategory.setSelectedIndex(0);
		this.variety.setSelectedIndex(0);
		this.variant.setSelectedIndex(0);
		this.productLevel.setSelectedIndex(0);
		this.palletType.setSelectedIndex(0);
		this.dutyType.setSelectedIndex(0);
		this.commodityCode.setText("");
		this.bottleBarcode.setText("");
		this.caseBarcode.setText("");
		this.sageProductCodeBottle.setText("");
		this.sageProductCodeCase.setText("");
		this.legalDueDiligence.setSelectedIndex(0);

		this.creditNoteNumber.requestFocus();
	}

	/**
	 * Overrides the panel's own addKeyListener to attach the listener to each input widget
	 * instead. The panel itself does not receive the listener, since super is not called. A new
	 * field must be added here to get the same key handling.
	 */
	public void addKeyListener(KeyListener l) {

		this.creditNoteNumber.addKeyListener(l);
		this.porterageCustomerName.addKeyListener(l);
		this.customerName.addKeyListener(l);
		this.customerGroup.addKeyListener(l);
		this.raisedDateValue.addKeyListener(l);
		this.raisedDateFrom.addKeyListener(l);
		this.raisedDateTo.addKeyListener(l);
		this.customerReference.addKeyListener(l);

		this.productCode.addKeyListener(l);
		this.productDescription.addKeyListener(l);
		this.supplier.addKeyListener(l);
		this.inactive.addKeyListener(l);
		this.brand.addKeyListener(l);
		this.brandOwner.addKeyListener(l);
		this.productCategory.addKeyListener(l);
		this.variety.addKeyListener(l);
		this.variant.addKeyListener(l);
		this.productLevel.addKeyListener(l);
		this.palletType.addKeyListener(l);
		this.dutyType.addKeyListener(l);
		this.commodityCode.addKeyListener(l);
		this.bottleBarcode.addKeyListener(l);
		this.caseBarcode.addKeyListener(l);
		this.sageProductCodeBottle.addKeyListener(l);
		this.sageProductCodeCase.addKeyListener(l);
		this.legalDueDiligence.addKeyListener(l);
	}

	/**
	 * Sends focus to the credit note number field rather than to the panel.
	 */
	public void requestFocus() {
		this.creditNoteNumber.requestFocus();
	}

	/**
	 * Builds the SQL criteria for the credit note search. Each filled criterion is appended as "
	 * where ..." if it is the first, or " and ..." otherwise, so the result starts with a space
	 * and where, or is null when nothing is filled in. Example: number 123 and reference ABC give
	 * " where tblPorterageCreditNote.CreditNoteNumber = '123' and
	 * tblPorterageCreditNote.CustomerReference = 'ABC'", with each text passed through
	 * StringManager.SQLStringFormat.
	 */
	public String getWhereClause() throws Exception {

		String whereClause = null;

		// Exact match on the credit note number text, quoted as a string.
		if (!this.creditNoteNumber.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblPorterageCreditNote.CreditNoteNumber = '" + StringManager.SQLStringFormat(this.creditNoteNumber.getText()) + "'";
			else
				whereClause += " and tblPorterageCreditNote.CreditNoteNumber = '" + StringManager.SQLStringFormat(this.creditNoteNumber.getText()) + "'";
		}

		// Index 0 is the empty placeholder, so only a real choice adds a filter; the chosen name
		// is mapped back to its ID.
		if (this.porterageCustomerName.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblPorterageCreditNote.PorterageCustomerID = " + getPorterageCustomerID((String) this.porterageCustomerName.getSelectedItem());
			else
				whereClause += " and tblPorterageCreditNote.PorterageCustomerID = " + getPorterageCustomerID((String) this.porterageCustomerName.getSelectedItem());
		}

		if (this.customerName.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblPorterageCreditNote.CustomerID = " + getCustomerID((String) this.customerName.getSelectedItem());
			else
				whereClause += " and tblPorterageCreditNote.CustomerID = " + getCustomerID((String) this.customerName.getSelectedItem());
		}

		// The group test names tblCustomer.ID rather than a credit note column, so the query this
		// clause is appended to has to include tblCustomer.
		if (this.customerGroup.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String) this.customerGroup.getSelectedItem()) + ")";
			else
				whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String) this.customerGroup.getSelectedItem()) + ")";
		}

		//**********************
		// RaisedDate
		//**********************

		if (this.raisedDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			// Between needs both dates; if either one is missing, no date condition is added at
			// all.
			if (this.raisedDateFrom.getSelectedDate() != null && this.raisedDateTo.getSelectedDate() != null) {
				// Each date is set into a LightDateField configured with the date format,
				// delimiter and DB format from Params, and its getDBQueryDate() text goes straight
				// into the SQL.
				LightDateField raisedDtFrom = new LightDateField();
				raisedDtFrom.setDisplayFormat(Params.dateFormat,
																Params.dateDelimiter,
																Params.dateDBFormat);
				raisedDtFrom.setDate(this.raisedDateFrom.getSelectedDate());

				LightDateField raisedDtTo = new LightDateField();
				raisedDtTo.setDisplayFormat(Params.dateFormat,
																Params.dateDelimiter,
																Params.dateDBFormat);
				raisedDtTo.setDate(this.raisedDateTo.getSelectedDate());

				// SQL between includes both ends, so notes raised on either chosen date match.
				String raisedDateSearch = "tblPorterageCreditNote.RaisedDate between " + raisedDtFrom.getDBQueryDate() + " and " + raisedDtTo.getDBQueryDate();
				if (whereClause == null)
					whereClause = " where " + raisedDateSearch;
				else
					whereClause += " and " + raisedDateSearch;
			}
		} else {
			// Every other operator uses only the from date; the to date is ignored even if it was
			// set before being hidden.
			if (this.raisedDateFrom.getSelectedDate() != null) {
				LightDateField raisedDt = new LightDateField();
				raisedDt.setDisplayFormat(Params.dateFormat,
																Params.dateDelimiter,
																Params.dateDBFormat);
				raisedDt.setDate(this.raisedDateFrom.getSelectedDate());

				String raisedDateSearch = null;
				// The selected index picks the operator: 0 gives =, 1 gives <, 2 gives <=, 3 gives
				// >, 4 gives >=. Example: > with a from date gives
				// tblPorterageCreditNote.RaisedDate > followed by the DB-formatted date.
				if (this.raisedDateValue.getSelectedIndex() == dateValue_EQUAL)
					raisedDateSearch = "tblPorterageCreditNote.RaisedDate = " + raisedDt.getDBQueryDate();
				else if (this.raisedDateValue.getSelectedIndex() == dateValue_LESS_THAN)
					raisedDateSearch = "tblPorterageCreditNote.RaisedDate < " + raisedDt.getDBQueryDate();
				else if (this.raisedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
					raisedDateSearch = "tblPorterageCreditNote.RaisedDate <= " + raisedDt.getDBQueryDate();
				else if (this.raisedDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
					raisedDateSearch = "tblPorterageCreditNote.RaisedDate > " + raisedDt.getDBQueryDate();
				else if (this.raisedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
					raisedDateSearch = "tblPorterageCreditNote.RaisedDate >= " + raisedDt.getDBQueryDate();

				// Null only when the selected index matches none of the operators above; then no
				// date filter is added.
				if (raisedDateSearch != null) {
					if (whereClause == null)
						whereClause = " where " + raisedDateSearch;
					else
						whereClause += " and " + raisedDateSearch;
				}
			}
		}
		//**********************

		if (!this.customerReference.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblPorterageCreditNote.CustomerReference = '" + StringManager.SQLStringFormat(this.customerReference.getText()) + "'";
			else
				whereClause += " and tblPorterageCreditNote.CustomerReference = '" + StringManager.SQLStringFormat(this.customerReference.getText()) + "'";
		}

		//**********************
		// Products

		String productWhereClause = getProductWhereClause();
		// A credit note matches when at least one of its item rows joins to a product that meets
		// every product criterion. The product clause already starts with where, so it goes
		// straight after the join inside the subquery.
		if (productWhereClause != null) {
			if (whereClause == null)
				whereClause = " where tblPorterageCreditNote.ID in (select tblPorterageCreditNoteItem.PorterageCreditNoteID from tblPorterageCreditNoteItem left join tblProduct on tblProduct.ID = tblPorterageCreditNoteItem.ProductID " + productWhereClause + ")";
			else
				whereClause += " and tblPorterageCreditNote.ID in (select tblPorterageCreditNoteItem.PorterageCreditNoteID from tblPorterageCreditNoteItem left join tblProduct on tblProduct.ID = tblPorterageCreditNoteItem.ProductID " + productWhereClause + ")";
		}
		//**********************

		return whereClause;
	}

	/**
	 * Builds the product criteria the same way as getWhereClause, using only tblProduct columns,
	 * and returns null when none are set.
	 */
	public String getProductWhereClause() throws Exception {

		String whereClause = null;

		// Exact match on product code.
		if (!this.productCode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(this.productCode.getText()) + "'";
			else
				whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(this.productCode.getText()) + "'";
		}

		// Product description, supplier, brand, category, level and pallet type each add a filter
		// only away from index 0, using the ID found for the chosen name.
		if (this.productDescription.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.ID = " + getProductID((String) this.productDescription.getSelectedItem());
			else
				whereClause += " and tblProduct.ID = " + getProductID((String) this.productDescription.getSelectedItem());
		}

		if (this.supplier.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.SupplierID = " + getSupplierID((String) this.supplier.getSelectedItem());
			else
				whereClause += " and tblProduct.SupplierID = " + getSupplierID((String) this.supplier.getSelectedItem());
		}

		// Index 1 (Yes) adds Inactive = 'T', index 2 (No) adds 'F', and index 0 adds nothing.
		if (this.inactive.getSelectedIndex() > 0) {
			if (this.inactive.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null)
					whereClause = " where tblProduct.Inactive = 'T'";
				else
					whereClause += " and tblProduct.Inactive = 'T'";
			} else if (this.inactive.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null)
					whereClause = " where tblProduct.Inactive = 'F'";
				else
					whereClause += " and tblProduct.Inactive = 'F'";
			}
		}

		if (this.brand.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.BrandID = " + getBrandID((String) this.brand.getSelectedItem());
			else
				whereClause += " and tblProduct.BrandID = " + getBrandID((String) this.brand.getSelectedItem());
		}

		// The owner is matched through tblBrand: products whose brand belongs to the chosen owner.
		if (this.brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String) this.brandOwner.getSelectedItem()) + ")";
			else
				whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String) this.brandOwner.getSelectedItem()) + ")";
		}

		if (this.productCategory.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String) this.productCategory.getSelectedItem());
			else
				whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String) this.productCategory.getSelectedItem());
		}

		// Variety and variant are tested on the selected text, not the index, because these lists
		// have no ID vector; null or empty text means no filter.
		if (this.variety.getSelectedItem() != null && !this.variety.getSelectedItem().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String) this.variety.getSelectedItem()) + "'";
			else
				whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String) this.variety.getSelectedItem()) + "'";
		}

		if (this.variant.getSelectedItem() != null && !this.variant.getSelectedItem().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String) this.variant.getSelectedItem()) + "'";
			else
				whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String) this.variant.getSelectedItem()) + "'";
		}

		if (this.productLevel.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String) this.productLevel.getSelectedItem());
			else
				whereClause += " and tblProduct.ProductLevelID = " + getProductLevelID((String) this.productLevel.getSelectedItem());
		}

		if (this.palletType.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String) this.palletType.getSelectedItem());
			else
				whereClause += " and tblProduct.PalletTypeID = " + getPalletTypeID((String) this.palletType.getSelectedItem());
		}

		// The position in Duty.dutyTypes is used directly as the ID; for example, position 2 gives
		// DutyTypeID = 2.
		if (this.dutyType.getSelectedIndex() != 0) {
			if (whereClause == null)
				whereClause = " where tblProduct.DutyTypeID = " + this.dutyType.getSelectedIndex();
			else
				whereClause += " and tblProduct.DutyTypeID = " + this.dutyType.getSelectedIndex();
		}

		// Substring match: text 1234 becomes like '%1234%', and the barcode and Sage code fields
		// below work the same way.
		if (!this.commodityCode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(this.commodityCode.getText()) + "%'";
			else
				whereClause += " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(this.commodityCode.getText()) + "%'";
		}

		if (!this.bottleBarcode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(this.bottleBarcode.getText()) + "%'";
			else
				whereClause += " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(this.bottleBarcode.getText()) + "%'";
		}

		if (!this.caseBarcode.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(this.caseBarcode.getText()) + "%'";
			else
				whereClause += " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(this.caseBarcode.getText()) + "%'";
		}

		if (!this.sageProductCodeBottle.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(this.sageProductCodeBottle.getText()) + "%'";
			else
				whereClause += " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(this.sageProductCodeBottle.getText()) + "%'";
		}

		if (!this.sageProductCodeCase.getText().equals("")) {
			if (whereClause == null)
				whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(this.sageProductCodeCase.getText()) + "%'";
			else
				whereClause += " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(this.sageProductCodeCase.getText()) + "%'";
		}

		// Same blank/Yes/No mapping as Inactive, applied to LegalDueDiligence.
		if (this.legalDueDiligence.getSelectedIndex() > 0) {
			if (this.legalDueDiligence.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null)
					whereClause = " where tblProduct.LegalDueDiligence = 'T'";
				else
					whereClause += " and tblProduct.LegalDueDiligence = 'T'";
			} else if (this.legalDueDiligence.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null)
					whereClause = " where tblProduct.LegalDueDiligence = 'F'";
				else
					whereClause += " and tblProduct.LegalDueDiligence = 'F'";
			}
		}

		// Null when no product field is filled in, which tells getWhereClause to leave out the
		// item subquery.
		return whereClause;
	}
}
