/*
 * Builds a Swing search form for complaints and turns the user's choices into SQL where text. The
 * constructor only lays out the controls. init then fills the lookup dropdowns from the database
 * through loadDropdowns, clears the form and focuses the number field. Each lookup dropdown has a
 * pair of parallel vectors, one of IDs and one of display names, and the lookup methods match them
 * by position; a blank row at index 0 means no filter. getWhereClause reads the controls and joins
 * the chosen criteria with and, nesting the product criteria from getProductWhereClause in a
 * subquery over complaint items, while a brand change re-queries the owner, category and variety
 * lists.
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
 * A panel of search inputs over complaints and their products. It holds no results itself; a
 * caller reads the criteria back as SQL through getWhereClause.
 */
class ComplaintSearch extends JPanel {
	
	// boolean values
	public static final String[] booleanValues = {"", "Yes", "No"};
	/**
	 * Positions in booleanValues. Index 0 is the blank entry, which each Yes/No filter treats as
	 * no filter; index 1 adds a comparison with 'T' and index 2 a comparison with 'F' in the where
	 * clauses.
	 */
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	/**
	 * Display text of entries 1 and 2 of booleanValues.
	 */
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	
	// matching values
	public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
	/**
	 * Positions in matchingValues, in the same order as that array.
	 */
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;
	
	// date values
	public static final String[] dateValues = {"=", "<", "<=", ">", ">=", "between"};
	/**
	 * Positions in dateValues. getWhereClause reads them to choose the comparison operator, and
	 * the combo reports only an index, so these numbers must stay in step with the array order.
	 * dateValue_BETWEEN is also the index that makes the second date picker visible.
	 */
	public static final int dateValue_EQUAL = 0;
	public static final int dateValue_LESS_THAN = 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
	public static final int dateValue_GREATER_THAN = 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
	public static final int dateValue_BETWEEN = 5;

	// parent
	private Object parent = null;
	/**
	 * Owner window for the error dialogs shown when a dropdown load or a brand refresh fails.
	 */
	private JFrame parentFrame = null;

	// controls
	private FormattedTextField complaintNumber = new FormattedTextField(6);
	/**
	 * Lookup combos whose lists start empty and are filled by the loader methods further down.
	 * clear selects index 0 of each, which relies on the blank row that every loader adds first.
	 */
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox raisedBy = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Chooses the operator applied to complaintDateFrom. Its action listener, added in
	 * detailsPanel, shows complaintDateTo and its label only while between is selected.
	 */
	private JComboBox complaintDateValue = new JComboBox<Object>(dateValues);
	/**
	 * Created in detailsPanel rather than here, because each one is an anonymous subclass that
	 * completes a partly typed date before committing it. Both stay null until that method has
	 * run.
	 */
	private JDatePicker complaintDateFrom;
	private JLabel complaintDateToLabel = new JLabel("  and: ");
	private JDatePicker complaintDateTo;
	private TextField complaintReference = new TextField(25);
	private TextField customerCreditNo = new TextField(15);
	private TextField supplierInvoiceNo = new TextField(15);
	/**
	 * Yes/No filters built from booleanValues, so index 0 is blank and means no filter.
	 */
	private JComboBox operations = new JComboBox<Object>(booleanValues);
	private JComboBox accounts = new JComboBox<Object>(booleanValues);
	private JComboBox closed = new JComboBox<Object>(booleanValues);
	private TextField productCode = new TextField(6);
	private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<String>());
	private JComboBox inactive = new JComboBox<Object>(booleanValues);
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector<String>());
	private TextField commodityCode = new TextField(15);
	private TextField bottleBarcode = new TextField(15);
	private TextField caseBarcode = new TextField(15);
	private TextField sageProductCodeBottle = new TextField(15);
	private TextField sageProductCodeCase = new TextField(15);
	private JComboBox legalDueDiligence = new JComboBox<Object>(booleanValues);

	// dropdowns
	private Vector<Integer> customerIDs = new Vector<Integer>();
	/**
	 * IDs and display names kept as parallel vectors: the name at position i belongs to the ID at
	 * position i. Every loader clears both and adds the pair (0, "") first, so index 0 of each
	 * combo is the blank no-filter row and a name that is not found maps to ID 0.
	 */
	private Vector<String> customerNames = new Vector<String>();

	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();

	/**
	 * User IDs are strings, so the placeholder pair here is ("", "") rather than (0, "").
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
	 * Varieties and variants have no ID column; their filters match on the text itself.
	 */
	private Vector<String> varieties = new Vector<String>();
	private Vector<String> variants = new Vector<String>();

	private Vector<Integer> productLevelIDs = new Vector<Integer>();
	private Vector<String> productLevelNames = new Vector<String>();
	
	private Vector<Integer> palletTypeIDs = new Vector<Integer>();
	private Vector<String> palletTypeNames = new Vector<String>();

	// misc
	private int currentBrandIndex = 0;
	
	/**
	 * Builds the controls only. No database query runs until init or loadDropdowns is called.
	 */
	ComplaintSearch(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// setup panel
		setupPanel();
	}

	/**
	 * Lays out the number, customer and customer group inputs above a tab pane holding the
	 * complaint Details tab and the Product(s) tab. Each caption sits in its own row above its
	 * input inside a vertical Box, with a strut of 2 between a caption and its input and 5 between
	 * pairs. The local detailsPanel holds this top section only.
	 */
	private void setupPanel() {
		customerName.setEditable(true);
		customerName.setBackground(Color.white);
		customerName.setStrict(true);
		customerGroup.setEditable(true);
		customerGroup.setBackground(Color.white);
		customerGroup.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(complaintNumber);
		
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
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
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		JTabbedPane complaintPane = new JTabbedPane();
		// detailsPanel() here is the method that builds the Details tab, not the local panel of
		// the same name declared above.
		complaintPane.add("Details", detailsPanel());
		complaintPane.add("Product(s)", productsPanel());
		
		setLayout(new BorderLayout(0, 10));
		add(detailsPanel, BorderLayout.NORTH);
		add(complaintPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	/**
	 * Builds the Details tab: raised by, complaint date operator and range, reference, credit and
	 * invoice numbers, and the three Yes/No flags. Captions and inputs go into two separate
	 * eight-row GridLayouts placed side by side, so a caption lines up with its input only by
	 * position; adding a row means adding to both grids at the same place.
	 */
	private JPanel detailsPanel() {
		raisedBy.setEditable(true);
		raisedBy.setBackground(Color.white);
		raisedBy.setFont(raisedBy.getFont().deriveFont(Font.PLAIN));
		raisedBy.setStrict(true);
		
		complaintDateValue.setEditable(false);
		complaintDateValue.setBackground(new JPanel().getBackground());
		complaintDateValue.setPreferredSize(new Dimension(70, 20));
		// Shows the second date only for between. For every other operator the to-date is hidden,
		// and getWhereClause ignores it even if it still holds a date.
		complaintDateValue.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				if (complaintDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					complaintDateToLabel.setVisible(true);
					complaintDateTo.setVisible(true);
				} else {
					complaintDateToLabel.setVisible(false);
					complaintDateTo.setVisible(false);
				}
			}
		});
		
		// Before the typed text is committed, a month or year that dateModel reports as not set is
		// taken from Params.getCurrentDate(). A failure while filling either part is swallowed, so
		// super.commitEdit still runs with whatever the model holds.
		complaintDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						// ignore
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						// ignore
					}
				}
				super.commitEdit();
			}
		};
		complaintDateFrom.setPreferredSize(new Dimension(110, 20));
		complaintDateFrom.setEditable(true);
		// Same completion rule as complaintDateFrom, repeated in a second anonymous subclass.
		complaintDateTo = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						// ignore
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						// ignore
					}
				}
				super.commitEdit();
			}
		};
		complaintDateTo.setPreferredSize(new Dimension(110, 20));
		complaintDateTo.setEditable(true);
		// Hidden at start to match the operator combo, whose first entry is =, not between.
		complaintDateToLabel.setVisible(false);
		complaintDateTo.setVisible(false);	

		operations.setPreferredSize(new Dimension(50, 20));
		accounts.setPreferredSize(new Dimension(50, 20));
		closed.setPreferredSize(new Dimension(50, 20));

		JPanel raisedByPanel = new JPanel();
		raisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		raisedByPanel.add(raisedBy);
		JPanel complaintDatePanel = new JPanel();
		complaintDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		complaintDatePanel.add(complaintDateValue);
		complaintDatePanel.add(new JLabel("  "));
		complaintDatePanel.add(complaintDateFrom);
		complaintDatePanel.add(complaintDateToLabel);
		complaintDatePanel.add(complaintDateTo);
		JPanel complaintReferencePanel = new JPanel();
		complaintReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		complaintReferencePanel.add(complaintReference);
		JPanel customerCreditNoPanel = new JPanel();
		customerCreditNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerCreditNoPanel.add(customerCreditNo);
		JPanel supplierInvoiceNoPanel = new JPanel();
		supplierInvoiceNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierInvoiceNoPanel.add(supplierInvoiceNo);
		JPanel operationsPanel = new JPanel();
		operationsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		operationsPanel.add(operations);
		JPanel accountsPanel = new JPanel();
		accountsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		accountsPanel.add(accounts);
		JPanel closedPanel = new JPanel();
		closedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		closedPanel.add(closed);

		JPanel labelsPanel = new JPanel();
		// Eight rows, matching the eight input panels added to fieldsPanel in the same order; the
		// row gap is 7 here and 3 in fieldsPanel.
		labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
		labelsPanel.add(new JLabel("Raised by: "));
		labelsPanel.add(new JLabel("Complaint date: "));
		labelsPanel.add(new JLabel("Complaint reference: "));
		labelsPanel.add(new JLabel("Customer credit no.: "));
		labelsPanel.add(new JLabel("Supplier invoice no.: "));
		labelsPanel.add(new JLabel("Operations: "));
		labelsPanel.add(new JLabel("Accounts: "));
		labelsPanel.add(new JLabel("Closed: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
		fieldsPanel.add(raisedByPanel);
		fieldsPanel.add(complaintDatePanel);
		fieldsPanel.add(complaintReferencePanel);
		fieldsPanel.add(customerCreditNoPanel);
		fieldsPanel.add(supplierInvoiceNoPanel);
		fieldsPanel.add(operationsPanel);
		fieldsPanel.add(accountsPanel);
		fieldsPanel.add(closedPanel);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		return detailsPanel;
	}

	/**
	 * Builds the Product(s) tab: code, description, supplier and the inactive flag on top, and a
	 * nested tab pane with the detailed product inputs below. Every criterion on this tab is read
	 * by getProductWhereClause rather than by getWhereClause directly.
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
		
		// A nested tab pane holding a single Details tab.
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
	 * Builds the two-column product detail form and wires the brand combo so that choosing a brand
	 * reloads and narrows the owner, category and variety inputs.
	 */
	private JPanel setupProductDetailsPanel() {
		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
		brand.setStrict(true);
		// Both an action listener and an item listener react to a brand change, and each compares
		// the selected index with currentBrandIndex before doing anything, then stores the new
		// index. Whichever fires first does the refresh; the other sees the same index and
		// returns, so the dependent queries run once per change. Example: moving from index 0 to 3
		// sets currentBrandIndex to 3 in the first handler, and the second finds 3 equal to 3.
		brand.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				if (brand.getSelectedIndex() != currentBrandIndex) {
					currentBrandIndex = brand.getSelectedIndex();
					
					// The current category and variety are saved before their lists are reloaded
					// and, when not null or blank, re-selected by text afterwards.
					String currProductCategory = (String)productCategory.getSelectedItem();
					String currVariety = (String)variety.getSelectedItem();
					try {
						// setBrandOwner reads the brand selection to pick the owner, then
						// categories and varieties are re-queried with the brand as filter. An
						// exception from any of the three skips the rest and is shown in a dialog,
						// but the saved selections are still restored below.
						setBrandOwner();
						getProductCategories();
						getVarieties();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
					if (currProductCategory != null && !currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
					if (currVariety != null && !currVariety.equals("")) {
						variety.setSelectedItem(currVariety);
					}
				}
			}
		});
		// Same refresh as the action listener, run only for SELECTED events, so the deselect event
		// of a change does nothing.
		brand.addItemListener(new ItemListener() {
			public void itemStateChanged (ItemEvent ie) {
				if (ie.getStateChange() == ItemEvent.SELECTED && brand.getSelectedIndex() != currentBrandIndex) {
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
					if (currProductCategory != null && !currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
					if (currVariety != null && !currVariety.equals("")) {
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
		// Variety and variant are set non-strict while the other lookup combos here are strict;
		// getProductWhereClause reads these two by their selected text instead of by index.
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
		// The duty type list comes from Duty.dutyTypes rather than a query, and
		// getProductWhereClause uses the selected position in this list as tblProduct.DutyTypeID,
		// so the array order decides which IDs are searched for.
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

		JPanel labelsPanel1 = new JPanel();
		// Seven rows each in labelsPanel1 and fieldsPanel1, matched by position as on the Details
		// tab.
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
		// A right border of 40 separates the first column from the second.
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
		detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		return detailsPanel;
	}

	/**
	 * Reverse lookup from ID to name by position in the parallel vectors. It returns null when the
	 * ID is absent, and "" for ID 0 because the placeholder pair sits at index 0.
	 */
	private String getCustomerName(int customerID)
	{
		String customerName = null;
		int i = customerIDs.indexOf(Integer.valueOf(customerID));
		if (i >= 0) customerName = customerNames.elementAt(i);
		return customerName;
	}

	/**
	 * Finds the name's position in customerNames and returns the ID at the same position. indexOf
	 * takes the first match, so if two customers share one display name the earlier one wins; an
	 * unknown name, or the blank row, gives 0.
	 */
	private int getCustomerID(String customerName)
	{
		Integer customerID = new Integer(0);
		int i = customerNames.indexOf(customerName);
		if (i >= 0) customerID = customerIDs.elementAt(i);
		return customerID;
	}

	private void getCustomers() throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," +
				"\t tblCustomer.TradingName," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country" +
				" from   tblCustomer" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID" +
				" order by tblCustomer.TradingName";
		// An SQLException is rethrown as a plain Exception whose message carries the SQL state and
		// error code. On failure the vectors keep whatever rows were added before the error, and
		// the setDataList call below is not reached.
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The previous selection is read before setDataList swaps the list and is then re-selected
		// by its text, so a reload tries to keep the user's choice.
		String currValue = (String)customerName.getSelectedItem();
		customerName.setDataList(customerNames);
		if (currValue != null) customerName.setSelectedItem(currValue);
		customerName.setPreferredSize(new Dimension(700, 20));
	}

	private int getCustomerGroupID(String customerGroupName)
	{
		Integer customerGroupID = new Integer(0);
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) customerGroupID = customerGroupIDs.elementAt(i);
		return customerGroupID;
	}

	private String getCustomerGroupName(int customerGroupID)
	{
		String customerGroupName = "";
		int i = customerGroupIDs.indexOf(Integer.valueOf(customerGroupID));
		if (i >= 0) customerGroupName = customerGroupNames.elementAt(i);
		return customerGroupName;
	}

	/**
	 * Same pattern as getCustomers for customer groups, ordered by name. Unlike customers, a group
	 * with a null name is still added, with a null entry, keeping IDs and names aligned.
	 */
	private void getCustomerGroups() throws Exception
	{
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblCustomerGroup" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerGroupID = resultSet.getInt(1);
				String customerGroupName = resultSet.getString(2);
				if (customerGroupName != null) customerGroupName = customerGroupName.trim();
				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)customerGroup.getSelectedItem();
		customerGroup.setDataList(customerGroupNames);
		if (currValue != null) customerGroup.setSelectedItem(currValue);
		customerGroup.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Null is treated as the empty string, so a null ID finds the placeholder at index 0 and
	 * returns its name, "".
	 */
	private String getUserName(String userID)
	{
		String userName = "";
		if (userID == null) userID = "";
		int i = userIDs.indexOf(userID);
		if (i >= 0) userName = userNames.elementAt(i);
		return userName;
	}

	/**
	 * Returns the string ID for a display name; an unknown name, null, or the blank row gives "".
	 */
	private String getUserID(String userName)
	{
		String userID = "";
		if (userName == null) userName = "";
		int i = userNames.indexOf(userName);
		if (i >= 0) userID = userIDs.elementAt(i);
		return userID;
	}

	/**
	 * Loads users ordered by name, trimming both columns. A user whose name is null or empty after
	 * trimming is listed under their ID instead, so such a user still gets visible text: ID 'U7'
	 * with a null name appears as 'U7', and getUserID('U7') then returns 'U7'.
	 */
	private void getUsers() throws Exception
	{
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID," +
				"\t UserName" +
				" from\t tblUser" +
				" order by UserName";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				if ((userName == null || userName.equals("")) && userID != null) userName = userID;
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)raisedBy.getSelectedItem();
		raisedBy.setDataList(userNames);
		if (currValue != null) raisedBy.setSelectedItem(currValue);
		raisedBy.setPreferredSize(new Dimension(150, 20));
	}

	private String getProductDescription(int productID)
	{
		String productDescription = null;
		int i = productIDs.indexOf(Integer.valueOf(productID));
		if (i >= 0) productDescription = productDescriptions.elementAt(i);
		return productDescription;
	}

	private int getProductID(String productDescription)
	{
		Integer productID = new Integer(0);
		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0) productID = productIDs.elementAt(i);
		return productID;
	}

	/**
	 * Loads every product ordered by description. The ID behind the chosen description becomes the
	 * tblProduct.ID filter in getProductWhereClause.
	 */
	private void getProducts() throws Exception
	{
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");

		String query = " select ID," +
				"\t Description" +
				" from\t tblProduct" +
				" order by Description";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);
				if (productDescription != null) productDescription = productDescription.trim();
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)productDescription.getSelectedItem();
		productDescription.setDataList(productDescriptions);
		if (currValue != null) productDescription.setSelectedItem(currValue);
		productDescription.setPreferredSize(new Dimension(700, 20));
	}

	private String getSupplierName(int supplierID)
	{
		String supplierName = null;
		int i = supplierIDs.indexOf(Integer.valueOf(supplierID));
		if (i >= 0) supplierName = supplierNames.elementAt(i);
		return supplierName;
	}

	private int getSupplierID(String supplierName)
	{
		Integer supplierID = new Integer(0);
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0) supplierID = supplierIDs.elementAt(i);
		return supplierID;
	}

	/**
	 * Only rows with SupplierType = 1 are loaded, so the supplier filter offers only those
	 * suppliers.
	 */
	private void getSuppliers() throws Exception
	{
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblSupplier" +
				" where  SupplierType = 1" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				if (supplierName != null) supplierName = supplierName.trim();
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)supplier.getSelectedItem();
		supplier.setDataList(supplierNames);
		if (currValue != null) supplier.setSelectedItem(currValue);
		supplier.setPreferredSize(new Dimension(500, 20));
	}

	private String getBrandName(int brandID)
	{
		String brandName = null;
		int i = brandIDs.indexOf(Integer.valueOf(brandID));
		if (i >= 0) brandName = brandNames.elementAt(i);
		return brandName;
	}

	private int getBrandID(String brandName)
	{
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if (i >= 0) brandID = brandIDs.elementAt(i);
		return brandID;
	}

	/**
	 * Loads all brands. getBrandID reads these vectors when the brand listeners and the category
	 * and variety loaders build their brand-filtered queries.
	 */
	private void getBrands() throws Exception
	{
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblBrand" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				if (brandName != null) brandName = brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)brand.getSelectedItem();
		brand.setDataList(brandNames);
		if (currValue != null) brand.setSelectedItem(currValue);
		brand.setPreferredSize(new Dimension(200, 20));
	}

	private String getBrandOwnerName(int brandOwnerID)
	{
		String brandOwnerName = null;
		int i = brandOwnerIDs.indexOf(Integer.valueOf(brandOwnerID));
		if (i >= 0) brandOwnerName = brandOwnerNames.elementAt(i);
		return brandOwnerName;
	}

	private int getBrandOwnerID(String brandOwnerName)
	{
		Integer brandOwnerID = new Integer(0);
		int i = brandOwnerNames.indexOf(brandOwnerName);
		if (i >= 0) brandOwnerID = brandOwnerIDs.elementAt(i);
		return brandOwnerID;
	}

	private void getBrandOwners() throws Exception
	{
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();
		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblBrandOwner" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandOwnerID = resultSet.getInt(1);
				String brandOwnerName = resultSet.getString(2);
				if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();
				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)brandOwner.getSelectedItem();
		brandOwner.setDataList(brandOwnerNames);
		if (currValue != null) brandOwner.setSelectedItem(currValue);
		brandOwner.setPreferredSize(new Dimension(200, 20));
	}

	private String getProductCategoryName(int productCategoryID)
	{
		String productCategoryName = null;
		int i = productCategoryIDs.indexOf(Integer.valueOf(productCategoryID));
		if (i >= 0) productCategoryName = productCategoryNames.elementAt(i);
		return productCategoryName;
	}

	private int getProductCategoryID(String productCategoryName)
	{
		Integer productCategoryID = new Integer(0);
		int i = productCategoryNames.indexOf(productCategoryName);
		if (i >= 0) productCategoryID = productCategoryIDs.elementAt(i);
		return productCategoryID;
	}

	/**
	 * Loads product categories, limited to those used by products of the selected brand when a row
	 * other than the blank one is chosen. Example: with a brand whose ID is 12 selected, the query
	 * gains 'where ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = 12)';
	 * with the blank row it lists every category.
	 */
	private void getProductCategories() throws Exception
	{
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblProductCategory";
		if (brand.getSelectedIndex() > 0) {
			// The brand's ID is found from the selected name through getBrandID and written into
			// the SQL as a number.
			query += " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
		}
		query += " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productCategoryID = resultSet.getInt(1);
				String productCategoryName = resultSet.getString(2);
				if (productCategoryName != null) productCategoryName = productCategoryName.trim();
				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)productCategory.getSelectedItem();
		productCategory.setDataList(productCategoryNames);
		if (currValue != null) productCategory.setSelectedItem(currValue);
		productCategory.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Builds the variety list from the distinct non-null Variety values in tblProduct, narrowed to
	 * the selected brand's products in the same way as getProductCategories. It runs on
	 * Params.db_statement2 rather than db_statement.
	 */
	private void getVarieties() throws Exception
	{
		varieties.removeAllElements();
		varieties.addElement("");
		
		String query = " select DISTINCT Variety from\t tblProduct" +
					   " where  Variety is not null";
		if (brand.getSelectedIndex() > 0) {
			query += " and    BrandID = " + getBrandID((String)brand.getSelectedItem());
		}
		query += " order by Variety";
			
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				String variety = resultSet.getString(1);
				if (variety != null) variety = variety.trim();
				varieties.addElement(variety);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)variety.getSelectedItem();
		variety.setDataList(varieties);
		if (currValue != null) variety.setSelectedItem(currValue);
		variety.setPreferredSize(new Dimension(200, 20));
	}
	
	/**
	 * Variants are not narrowed by brand; the list holds every distinct non-null Variant in
	 * tblProduct.
	 */
	private void getVariants() throws Exception
	{
		variants.removeAllElements();
		variants.addElement("");
		
		String query = " select DISTINCT Variant from\t tblProduct" +
					   " where  Variant is not null order by Variant";
			
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				String variant = resultSet.getString(1);
				if (variant != null) variant = variant.trim();
				variants.addElement(variant);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)variant.getSelectedItem();
		variant.setDataList(variants);
		if (currValue != null) variant.setSelectedItem(currValue);
		variant.setPreferredSize(new Dimension(200, 20));
	}
	
	private String getProductLevelName(int productLevelID)
	{
		String productLevelName = null;
		int i = productLevelIDs.indexOf(Integer.valueOf(productLevelID));
		if (i >= 0) productLevelName = productLevelNames.elementAt(i);
		return productLevelName;
	}

	private int getProductLevelID(String productLevelName)
	{
		Integer productLevelID = new Integer(0);
		int i = productLevelNames.indexOf(productLevelName);
		if (i >= 0) productLevelID = productLevelIDs.elementAt(i);
		return productLevelID;
	}

	private void getProductLevels() throws Exception
	{
		productLevelIDs.removeAllElements();
		productLevelNames.removeAllElements();
		productLevelIDs.addElement(new Integer(0));
		productLevelNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblProductLevel" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productLevelID = resultSet.getInt(1);
				String productLevelName = resultSet.getString(2);
				if (productLevelName != null) productLevelName = productLevelName.trim();
				productLevelIDs.addElement(new Integer(productLevelID));
				productLevelNames.addElement(productLevelName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)productLevel.getSelectedItem();
		productLevel.setDataList(productLevelNames);
		if (currValue != null) productLevel.setSelectedItem(currValue);
		productLevel.setPreferredSize(new Dimension(200, 20));
	}

	private String getPalletTypeName(int palletTypeID)
	{
		String palletTypeName = null;
		int i = palletTypeIDs.indexOf(Integer.valueOf(palletTypeID));
		if (i >= 0) palletTypeName = palletTypeNames.elementAt(i);
		return palletTypeName;
	}

	private int getPalletTypeID(String palletTypeName)
	{
		Integer palletTypeID = new Integer(0);
		int i = palletTypeNames.indexOf(palletTypeName);
		if (i >= 0) palletTypeID = palletTypeIDs.elementAt(i);
		return palletTypeID;
	}

	private void getPalletTypes() throws Exception
	{
		palletTypeIDs.removeAllElements();
		palletTypeNames.removeAllElements();
		palletTypeIDs.addElement(new Integer(0));
		palletTypeNames.addElement("");

		String query = " select ID," +
				"\t Name" +
				" from\t tblPalletType" +
				" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int palletTypeID = resultSet.getInt(1);
				String palletTypeName = resultSet.getString(2);
				if (palletTypeName != null) palletTypeName = palletTypeName.trim();
				palletTypeIDs.addElement(new Integer(palletTypeID));
				palletTypeNames.addElement(palletTypeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue = (String)palletType.getSelectedItem();
		palletType.setDataList(palletTypeNames);
		if (currValue != null) palletType.setSelectedItem(currValue);
		palletType.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Selects the owner of the chosen brand in brandOwner. The brand's ID comes from its display
	 * name; if the query returns no row, brandOwnerID stays 0 and getBrandOwnerName(0) finds the
	 * placeholder at index 0, so the owner box goes to the blank row. An owner ID not in the
	 * loaded list gives null, which is passed straight to setSelectedItem.
	 */
	private void setBrandOwner() throws Exception
	{
		int brandOwnerID = 0;
		int brandID = getBrandID((String)brand.getSelectedItem());
		
		String query = " select BrandOwnerID from   tblBrand" +
					   " where  ID = " + brandID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Relies on getBrandOwners having run, since the owner name is looked up in the loaded
		// vectors rather than queried.
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

	/**
	 * Reloads the twelve lookup lists in a fixed order. Brands load before categories and
	 * varieties, which read the brand selection to build their filters. The first failure stops
	 * the sequence, so the lists after it keep their previous contents, and the error is shown in
	 * a dialog instead of being thrown to the caller.
	 */
	public void loadDropdowns()
	{
		try {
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
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Prepares the form for use: loads the dropdowns, then clears every input, which relies on
	 * each lookup list already containing its index-0 blank row.
	 */
	public void init() {
		complaintNumber.setFormatStyle((byte) 0);
		
		loadDropdowns();
		
		clear();
		
		// request focus
		complaintNumber.requestFocus();
	}
	
	/**
	 * Resets each input to empty text or index 0. brand is reset before productCategory and
	 * variety: a brand change can run the listener that restores their previous selections, and
	 * resetting them afterwards leaves them blank.
	 */
	public void clear() {
		complaintNumber.setText("");
		customerName.setSelectedIndex(0);
		customerGroup.setSelectedIndex(0);
		raisedBy.setSelectedIndex(0);
		complaintDateValue.setSelectedIndex(0);
		// A null date empties the pickers, so getWhereClause adds no date filter until a date is
		// chosen again.
		complaintDateFrom.setSelectedDate(null);
		complaintDateTo.setSelectedDate(null);
		complaintReference.setText("");
		customerCreditNo.setText("");
		supplierInvoiceNo.setText("");
		operations.setSelectedIndex(0);
		accounts.setSelectedIndex(0);
		closed.setSelectedIndex(0);
		productCode.setText("");
		productDescription.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		inactive.setSelectedIndex(0);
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
		complaintNumber.requestFocus();
	}
	
	/**
	 * Overrides the panel's addKeyListener to attach the listener to the listed input controls
	 * themselves, since Swing delivers keystrokes to the focused child component rather than to
	 * its container.
	 */
	public void addKeyListener(KeyListener l) {
		complaintNumber.addKeyListener(l);
		customerName.addKeyListener(l);
		customerGroup.addKeyListener(l);
		raisedBy.addKeyListener(l);
		complaintDateValue.addKeyListener(l);
		complaintDateFrom.addKeyListener(l);
		complaintDateTo.addKeyListener(l);
		complaintReference.addKeyListener(l);
		operations.addKeyListener(l);
		accounts.addKeyListener(l);
		closed.addKeyListener(l);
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
	 * Overridden so that focusing the panel puts the cursor in the complaint number field.
	 */
	public void requestFocus() {
		complaintNumber.requestFocus();
	}
	
	/**
	 * Returns the filter for a complaint query, or null when no criterion is set. Each active
	 * criterion is appended with ' where ' if it is the first and ' and ' otherwise, so all of
	 * them must hold together. Example: with only Operations = Yes and Closed = No chosen, the
	 * result is " where tblComplaint.Operations = 'T' and tblComplaint.Closed = 'F'". The text
	 * refers to tblComplaint and, for the customer group filter, tblCustomer, so the query it is
	 * appended to must expose both names.
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;
		
		// Free text is passed through StringManager.SQLStringFormat and then placed inside single
		// quotes. The complaint number, reference, credit and invoice numbers are exact matches,
		// unlike the like filters on the product tab.
		if (!complaintNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.ComplaintNumber = '" + StringManager.SQLStringFormat(complaintNumber.getText()) + "'";
			} else {
				whereClause += " and tblComplaint.ComplaintNumber = '" + StringManager.SQLStringFormat(complaintNumber.getText()) + "'";
			}
		}
		// Index 0 is the blank row; any other selection is turned back into its ID through the
		// parallel vectors.
		if (customerName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
			} else {
				whereClause += " and tblComplaint.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
			}
		}
		// Groups are matched through tblCustomerGroups, which pairs customers with groups, so a
		// complaint matches when its customer is in the chosen group.
		if (customerGroup.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
			} else {
				whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
			}
		}
		// RaisedByUserID is compared as text, so the user ID is quoted, unlike the numeric IDs
		// used for the other lookups.
		if (raisedBy.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.RaisedByUserID = '" + getUserID((String)raisedBy.getSelectedItem()) + "'";
			} else {
				whereClause += " and tblComplaint.RaisedByUserID = '" + getUserID((String)raisedBy.getSelectedItem()) + "'";
			}
		}
		// A between search needs both dates; with either one missing, no date filter is added at
		// all.
		if (complaintDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (complaintDateFrom.getSelectedDate() != null && complaintDateTo.getSelectedDate() != null) {
				// LightDateField is used only to render the picker's date as a database literal,
				// using the display and database formats held in Params.
				LightDateField orderPlacedDtFrom = new LightDateField();
				orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDtFrom.setDate(complaintDateFrom.getSelectedDate());

				LightDateField orderPlacedDtTo = new LightDateField();
				orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDtTo.setDate(complaintDateTo.getSelectedDate());

				String complaintDateSearch = "tblComplaint.ComplaintDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();

				if (whereClause == null) {
					whereClause = " where " + complaintDateSearch;
				} else {
					whereClause += " and " + complaintDateSearch;
				}
			}
		} else {
			// For the other operators only the from-date counts, and the selected index picks the
			// operator: index 2, for example, yields 'tblComplaint.ComplaintDate <= ' followed by
			// the date literal. An index outside 0 to 4 leaves complaintDateSearch null and
			// nothing is added.
			if (complaintDateFrom.getSelectedDate() != null) {
				LightDateField orderPlacedDt = new LightDateField();
				orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDt.setDate(complaintDateFrom.getSelectedDate());

				String complaintDateSearch = null;
				if (complaintDateValue.getSelectedIndex() == dateValue_EQUAL) {
					complaintDateSearch = "tblComplaint.ComplaintDate = " + orderPlacedDt.getDBQueryDate();
				} else if (complaintDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
					complaintDateSearch = "tblComplaint.ComplaintDate < " + orderPlacedDt.getDBQueryDate();
				} else if (complaintDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
					complaintDateSearch = "tblComplaint.ComplaintDate <= " + orderPlacedDt.getDBQueryDate();
				} else if (complaintDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
					complaintDateSearch = "tblComplaint.ComplaintDate > " + orderPlacedDt.getDBQueryDate();
				} else if (complaintDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
					complaintDateSearch = "tblComplaint.ComplaintDate >= " + orderPlacedDt.getDBQueryDate();
				}
				if (complaintDateSearch != null) {
					if (whereClause == null) {
						whereClause = " where " + complaintDateSearch;
					} else {
						whereClause += " and " + complaintDateSearch;
					}
				}
			}
		}
		// Matches the reference exactly, after the same SQLStringFormat step as the number.
		if (!complaintReference.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.ComplaintReference = '" + StringManager.SQLStringFormat(complaintReference.getText()) + "'";
			} else {
				whereClause += " and tblComplaint.ComplaintReference = '" + StringManager.SQLStringFormat(complaintReference.getText()) + "'";
			}
		}
		if (!customerCreditNo.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.CustomerCreditNo = '" + StringManager.SQLStringFormat(customerCreditNo.getText()) + "'";
			} else {
				whereClause += " and tblComplaint.CustomerCreditNo = '" + StringManager.SQLStringFormat(customerCreditNo.getText()) + "'";
			}
		}
		if (!supplierInvoiceNo.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.SupplierInvoiceNo = '" + StringManager.SQLStringFormat(supplierInvoiceNo.getText()) + "'";
			} else {
				whereClause += " and tblComplaint.SupplierInvoiceNo = '" + StringManager.SQLStringFormat(supplierInvoiceNo.getText()) + "'";
			}
		}
		// Yes/No combos add nothing at index 0, a comparison with 'T' at booleanValue_YES and with
		// 'F' at booleanValue_NO.
		if (operations.getSelectedIndex() > 0) {
			if (operations.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblComplaint.Operations = 'T'";
				} else {
					whereClause += " and tblComplaint.Operations = 'T'";
				}
			} else if (operations.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblComplaint.Operations = 'F'";
				} else {
					whereClause += " and tblComplaint.Operations = 'F'";
				}
			}
		}
		if (accounts.getSelectedIndex() > 0) {
			if (accounts.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblComplaint.Accounts = 'T'";
				} else {
					whereClause += " and tblComplaint.Accounts = 'T'";
				}
			} else if (accounts.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblComplaint.Accounts = 'F'";
				} else {
					whereClause += " and tblComplaint.Accounts = 'F'";
				}
			}
		}
		if (closed.getSelectedIndex() > 0) {
			if (closed.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblComplaint.Closed = 'T'";
				} else {
					whereClause += " and tblComplaint.Closed = 'T'";
				}
			} else if (closed.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblComplaint.Closed = 'F'";
				} else {
					whereClause += " and tblComplaint.Closed = 'F'";
				}
			}
		}
		// Product criteria are nested: the product clause, which begins with its own ' where ',
		// follows the join of complaint items to products, and a complaint is kept when its ID
		// appears among the matching items. A complaint with several items therefore matches if
		// any one item meets all the product criteria together.
		String productWhereClause = getProductWhereClause();
		if (productWhereClause != null) {
			if (whereClause == null) {
				whereClause = " where tblComplaint.ID in (select tblComplaintItem.ComplaintID from tblComplaintItem left join tblProduct on tblProduct.ID = tblComplaintItem.ProductID " + productWhereClause + ")";
			} else {
				whereClause += " and tblComplaint.ID in (select tblComplaintItem.ComplaintID from tblComplaintItem left join tblProduct on tblProduct.ID = tblComplaintItem.ProductID " + productWhereClause + ")";
			}
		}
		return whereClause;
	}
	
	/**
	 * Builds the product part of the search from the Product(s) tab, with the same rule as
	 * getWhereClause: the first criterion opens with ' where ', later ones with ' and ', and null
	 * comes back when nothing is set. The text refers only to tblProduct, so it can follow any
	 * query that joins products under that name.
	 */
	public String getProductWhereClause() throws Exception {
		String whereClause = null;
		
		// The product code is an exact match; the commodity code, barcodes and the two
		// sageProductCode inputs further down use like with % on both sides and so match anywhere
		// in the column.
		if (!productCode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			} else {
				whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			}
		}
		if (productDescription.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
			} else {
				whereClause += " and tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
			}
		}
		if (supplier.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
			} else {
				whereClause += " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
			}
		}
		// This flag tests the product's Inactive column, not anything on the complaint itself.
		if (inactive.getSelectedIndex() > 0) {
			if (inactive.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblProduct.Inactive = 'T'";
				} else {
					whereClause += " and tblProduct.Inactive = 'T'";
				}
			} else if (inactive.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblProduct.Inactive = 'F'";
				} else {
					whereClause += " and tblProduct.Inactive = 'F'";
				}
			}
		}
		// The selected brand name is turned back into its ID, as in getProductCategories.
		if (brand.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
			} else {
				whereClause += " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
			}
		}
		// The owner filter goes through tblBrand, keeping products whose brand belongs to that
		// owner. It combines with the brand filter by and, so a brand together with an owner that
		// is not that brand's owner finds nothing.
		if (brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
			} else {
				whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
			}
		}
		if (productCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
			} else {
				whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
			}
		}
		// Variety and variant are non-strict combos, so typed text that is not in the list
		// filters too. Only the blank row adds no filter.
		if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
			} else {
				whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
			}
		}
		// Compared with equals against the empty string only, so text made of spaces still becomes
		// a filter.
		if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
			} else {
				whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
			}
		}
		// Product level and pallet type map back to IDs the same way as brand and category.
		if (productLevel.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
			} else {
				whereClause += " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
			}
		}
		if (palletType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
			} else {
				whereClause += " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
			}
		}
		// The selected position is written as the ID: the entry at index 3 of Duty.dutyTypes
		// searches for DutyTypeID = 3, and index 0 adds no filter.
		if (dutyType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
			} else {
				whereClause += " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
			}
		}
		// The formatted text is wrapped in % on both sides, so it matches the value anywhere in
		// the column rather than only as a whole.
		if (!commodityCode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
			} else {
				whereClause += " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
			}
		}
		if (!bottleBarcode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
			} else {
				whereClause += " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
			}
		}
		if (!caseBarcode.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
			} else {
				whereClause += " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
			}
		}
		if (!sageProductCodeBottle.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
			} else {
				whereClause += " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
			}
		}
		if (!sageProductCodeCase.getText().equals("")) {
			if (whereClause == null) {
				whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
			} else {
				whereClause += " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
			}
		}
		// Same Yes/No mapping as the complaint flags, applied to the product's LegalDueDiligence
		// column.
		if (legalDueDiligence.getSelectedIndex() > 0) {
			if (legalDueDiligence.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null) {
					whereClause = " where tblProduct.LegalDueDiligence = 'T'";
				} else {
					whereClause += " and tblProduct.LegalDueDiligence = 'T'";
				}
			} else if (legalDueDiligence.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null) {
					whereClause = " where tblProduct.LegalDueDiligence = 'F'";
				} else {
					whereClause += " and tblProduct.LegalDueDiligence = 'F'";
				}
			}
		}
		// A null result tells getWhereClause to add no product subquery.
		return whereClause;
	}
}
