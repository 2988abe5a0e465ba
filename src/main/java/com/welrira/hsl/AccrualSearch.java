/*
 * Builds a search form for accruals and turns whatever the user picks into the text of an SQL
 * where clause that starts with " where " and filters tblAccrual. Deal, customer, owner and title
 * fields sit above two tabs: "Details" holds the start and end date operators, the rolling flag
 * and the status checkboxes, and "Product(s)" holds the product fields. loadDropdowns fills pairs
 * of ID and name vectors from the database and hands each name list to its combo box, and it sets
 * two owner-restriction flags that later calls read. getWhereClause and getProductWhereClause turn
 * the selected names back into IDs through those same vectors, so the lists must be loaded before
 * a clause is built. init runs loadDropdowns first and then clear, because clear selects index 0
 * in each list and relies on the blank first entry that the loaders add.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class AccrualSearch extends javax.swing.JPanel
{
	/**
	 * Index 0 is blank and means no filter; the Yes and No positions 1 and 2 are the numbers that
	 * getWhereClause and getProductWhereClause compare against for rolling, inactive and legal due
	 * diligence, so the order of this array must not change.
	 */
	public static final String[] booleanValues = new String[]{"","Yes","No"};
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";

	/**
	 * Each constant is the position of its label in matchingValues: 0 for "Starts with", 1 for
	 * "Contains", 2 for "Ends with".
	 */
	public static final String[] matchingValues = new String[]{"Starts with","Contains","Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;

	/**
	 * The position of an operator in this array is the index that getWhereClause compares with the
	 * dateValue_ constants. The two date-operator listeners test the literal 5, which equals
	 * dateValue_BETWEEN, so reordering the array means changing both places.
	 */
	public static final String[] dateValues = new String[]{"=","<","<=",">",">=","between"};
	public static final int dateValue_EQUAL = 0;
	public static final int dateValue_LESS_THAN = 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
	public static final int dateValue_GREATER_THAN = 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
	public static final int dateValue_BETWEEN = 5;

	private Object parent;
	private javax.swing.JFrame parentFrame;

	/**
	 * Its text is passed to Integer.parseInt in getWhereClause, so anything other than blank or a
	 * whole number makes that call throw.
	 */
	private TextField dealNumber = new TextField(7);
	private AutoCompleteComboBox investmentCategory = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerGroupName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox parentCustomerName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox commissionCompanyName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox accrualTitle = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox owner = new AutoCompleteComboBox(new Vector());
	/**
	 * The checkboxes carry no text because their labels come from labelsPanel in detailsPanel. In
	 * getWhereClause they map, in declaration order, to status codes 1 through 7.
	 */
	private JCheckBox status_REQUESTED = new JCheckBox("",false);
	private JCheckBox status_PART_APPROVED = new JCheckBox("",false);
	private JCheckBox status_APPROVED = new JCheckBox("",false);
	private JCheckBox status_PENDING_FINAL_APPROVAL = new JCheckBox("",false);
	private JCheckBox status_LIVE = new JCheckBox("",false);
	private JCheckBox status_REJECTED = new JCheckBox("",false);
	private JCheckBox status_EXPIRED = new JCheckBox("",false);
	/**
	 * The operator chosen here decides how startDateFrom is compared. startDateTo is read only
	 * when "between" is chosen, which is also the only time it is visible.
	 */
	private JComboBox startDateValue = new JComboBox(dateValues);
	private JDatePicker startDateFrom;
	private JLabel startDateToLabel = new JLabel("  and: ");
	private JDatePicker startDateTo;
	private JComboBox endDateValue = new JComboBox(dateValues);
	private JDatePicker endDateFrom;
	private JLabel endDateToLabel = new JLabel("  and: ");
	private JDatePicker endDateTo;
	/**
	 * The selected index is read directly: 0 adds no filter, 1 matches Rolling 'T' and 2 matches
	 * 'F'.
	 */
	private JComboBox rolling = new JComboBox(booleanValues);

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
	private TextField bottleBarcode = new TextField(15);
	private TextField caseBarcode = new TextField(15);
	private TextField sageProductCodeBottle = new TextField(15);
	private TextField sageProductCodeCase = new TextField(15);
	private JComboBox legalDueDiligence = new JComboBox(booleanValues);
	
	/**
	 * Each ID vector and its name vector form a pair kept in step by position, so names.get(i)
	 * belongs to ids.get(i). The loaders always put a blank name with ID 0 at index 0 (the user
	 * pair uses "" for both), which lets a selected index of 0 stand for "no filter".
	 */
	private Vector<Integer> investmentCategoryIDs = new Vector<Integer>();
	private Vector<String> investmentCategoryNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	private Vector<Integer> parentCustomerIDs = new Vector<Integer>();
	private Vector<String> parentCustomerNames = new Vector<String>();
	private Vector<Integer> commissionCompanyIDs = new Vector<Integer>();
	private Vector<String> commissionCompanyNames = new Vector<String>();
	private Vector<Integer> accrualIDs = new Vector<Integer>();
	private Vector<String> accrualTitles = new Vector<String>();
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
	 * Varieties and variants have no IDs; the text itself is quoted into the query by
	 * getProductWhereClause.
	 */
	private Vector<String> varieties = new Vector<String>();
	private Vector<String> variants = new Vector<String>();
	private Vector<Integer> productLevelIDs = new Vector<Integer>();
	private Vector<String> productLevelNames = new Vector<String>();
	private Vector<Integer> palletTypeIDs = new Vector<Integer>();
	private Vector<String> palletTypeNames = new Vector<String>();
	
	/**
	 * Holds the brand index the brand listeners last acted on. Both the action listener and the
	 * item listener compare against it and update it, so one brand change triggers one refresh of
	 * the dependent lists, not two.
	 */
	private int currentBrandIndex = 0;

	/**
	 * Set by loadDropdowns from tblAccessRights. When true, the owner box is fixed to the current
	 * user and disabled, and clear leaves it alone.
	 */
	private boolean restrictAccrualByOwner = false;
	/**
	 * Set by loadDropdowns only when restrictAccrualByOwner is false and the current user has rows
	 * in tblAccrualAccessRights. When true, getUsers, getAccruals and getWhereClause limit owners
	 * to the user and the owners granted to them.
	 */
	private boolean restrictAccrualByOwnerList = false;

	/**
	 * Builds the widgets only. Every list stays empty until loadDropdowns runs, which init does.
	 */
	AccrualSearch(Object parent,javax.swing.JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		setupPanel();
	}

	/**
	 * Sets up the combo boxes for the header fields, then lays out label rows and field rows in a
	 * vertical box above the tab pane. The two tabs are built by detailsPanel and productsPanel
	 * during this call.
	 */
	private void setupPanel() {
		this.investmentCategory.setEditable(true);
		this.investmentCategory.setBackground(java.awt.Color.white);
		this.investmentCategory.setStrict(true);
				
		this.customerName.setEditable(true);
		this.customerName.setBackground(java.awt.Color.white);
		this.customerName.setStrict(true);

		this.customerGroupName.setEditable(true);
		this.customerGroupName.setBackground(java.awt.Color.white);
		this.customerGroupName.setStrict(true);

		this.parentCustomerName.setEditable(true);
		this.parentCustomerName.setBackground(java.awt.Color.white);
		this.parentCustomerName.setStrict(true);

		this.commissionCompanyName.setEditable(true);
		this.commissionCompanyName.setBackground(java.awt.Color.white);
		this.commissionCompanyName.setStrict(true);

		this.accrualTitle.setEditable(true);
		this.accrualTitle.setBackground(java.awt.Color.white);
		this.accrualTitle.setStrict(true);

		this.owner.setEditable(true);
		this.owner.setBackground(java.awt.Color.white);
		this.owner.setStrict(true);

                // Label rows use a FlowLayout with no gap plus a 5 px left border, and field rows
                // use a FlowLayout with a 5 px horizontal gap. Both therefore start 5 px from the
                // left, which lines each label up with the field beneath it.
                JPanel row0Panel = new JPanel();
                row0Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row0Panel.add(new JLabel("Deal number:"));
        	row0Panel.add(new JLabel("        "));
        	row0Panel.add(new JLabel("Investment category:"));
        	row0Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row1Panel = new JPanel();
                row1Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row1Panel.add(dealNumber);
        	row1Panel.add(new JLabel("  "));
        	row1Panel.add(investmentCategory);

                JPanel row2Panel = new JPanel();
                row2Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row2Panel.add(new JLabel("Customer:"));
        	row2Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row3Panel = new JPanel();
                row3Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row3Panel.add(customerName);

                JPanel row4Panel = new JPanel();
                row4Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row4Panel.add(new JLabel("Customer group:"));
        	row4Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row5Panel = new JPanel();
                row5Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row5Panel.add(customerGroupName);

                JPanel row6Panel = new JPanel();
                row6Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row6Panel.add(new JLabel("Parent customer:"));
        	row6Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row7Panel = new JPanel();
                row7Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row7Panel.add(parentCustomerName);

                JPanel row8Panel = new JPanel();
                row8Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row8Panel.add(new JLabel("Commission company:"));
        	row8Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row9Panel = new JPanel();
                row9Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row9Panel.add(commissionCompanyName);

                JPanel row10Panel = new JPanel();
                row10Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row10Panel.add(new JLabel("Title:"));
        	row10Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row11Panel = new JPanel();
                row11Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row11Panel.add(accrualTitle);

                JPanel row12Panel = new JPanel();
                row12Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row12Panel.add(new JLabel("Owner:"));
        	row12Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row13Panel = new JPanel();
                row13Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row13Panel.add(owner);

		// The struts put 2 px between a label and its field and 5 px after each field, so the form
		// reads as label-and-field pairs.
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
		titleBox1.add(row8Panel); 
        	titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row9Panel); 
        	titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row10Panel); 
        	titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row11Panel); 
        	titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row12Panel); 
        	titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row13Panel); 
        	titleBox1.add(Box.createVerticalStrut(5));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
                titlePanel.add(titleBox1);

                // This local panel, holding the header rows, shares its name with the method
                // detailsPanel(). The method's result is what goes into the "Details" tab below,
                // while this local panel is placed North of the whole form.
                JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new java.awt.BorderLayout());
                detailsPanel.add(titlePanel, "North");

                // The tabs are built after the header combo boxes are configured; each builder
                // method also configures the widgets it lays out.
                JTabbedPane accrualPane = new JTabbedPane();
		accrualPane.add("Details", detailsPanel());
		accrualPane.add("Product(s)", productsPanel());

		// The 10 px vertical gap separates the header fields from the tab pane.
		setLayout(new java.awt.BorderLayout(0,10));
		add(detailsPanel, "North");
		add(accrualPane, "Center");
		setBorder(new EmptyBorder(5,5,5,5));
	}

	/**
	 * Configures the two date-operator combos and their four pickers, then lays out ten label rows
	 * beside ten field rows. The label grid and the field grid both have ten rows, so the n-th
	 * label lines up with the n-th field only as long as the two add sequences stay in the same
	 * order.
	 */
	private JPanel detailsPanel() {
		this.startDateValue.setEditable(false);
		// A fresh JPanel is used only to read the default panel colour, so the non-editable combo
		// matches its surroundings.
		this.startDateValue.setBackground(new JPanel().getBackground());
		this.startDateValue.setPreferredSize(new java.awt.Dimension(70, 20));
		// Shows the "and:" label and the second picker only for "between" (index 5). startDateTo
		// is assigned further down this method, which works because the listener reads the field
		// only when an event fires, after construction has finished.
		this.startDateValue.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if (startDateValue.getSelectedIndex() == 5) {
					startDateToLabel.setVisible(true);
					startDateTo.setVisible(true);
				} else {
					startDateToLabel.setVisible(false);
					startDateTo.setVisible(false);
				}
			}
		});

		// Missing month or year in a typed date is taken from the current date
		this.startDateFrom = new JDatePicker()
		{
			@Override
			public void commitEdit() {
				if (!this.dateModel.isSet(java.util.Calendar.MONTH)) {
					try {
						this.dateModel.set(java.util.Calendar.MONTH,
								Params.getCurrentDate().get(java.util.Calendar.MONTH));
					} catch (Exception e){
					}
				}
				if (!this.dateModel.isSet(java.util.Calendar.YEAR)) {
					try {
						this.dateModel.set(java.util.Calendar.YEAR,
								Params.getCurrentDate().get(java.util.Calendar.YEAR));
					} catch (Exception e){
					}
				}
				// The month and year fill-ins run before super.commitEdit, so the completed date
				// is the one committed. Any exception while reading the current date is swallowed,
				// and the commit still goes ahead with the date as typed.
				super.commitEdit();
			};
		};
		this.startDateFrom.setPreferredSize(new java.awt.Dimension(110,20));
		this.startDateFrom.setEditable(true);

		// Completes a partly typed date in the same way as startDateFrom before committing it.
		this.startDateTo = new JDatePicker()
		{
			@Override
			public void commitEdit() {
				if (!this.dateModel.isSet(java.util.Calendar.MONTH)) {
					try {
						this.dateModel.set(java.util.Calendar.MONTH,
								Params.getCurrentDate().get(java.util.Calendar.MONTH));
					} catch (Exception e){
					}
				}
				if (!this.dateModel.isSet(java.util.Calendar.YEAR)) {
					try {
						this.dateModel.set(java.util.Calendar.YEAR,
								Params.getCurrentDate().get(java.util.Calendar.YEAR));
					} catch (Exception e){
					}
				}
				super.commitEdit();
			};
		};
		this.startDateTo.setPreferredSize(new java.awt.Dimension(110,20));
		this.startDateTo.setEditable(true);
		
		// Hidden at start because the operator combo opens on "=", and the listener above only
		// shows these when "between" is selected.
		this.startDateToLabel.setVisible(false);
		this.startDateTo.setVisible(false);

		this.endDateValue.setEditable(false);
		this.endDateValue.setBackground(new JPanel().getBackground());
		this.endDateValue.setPreferredSize(new java.awt.Dimension(70, 20));
		// Same visibility rule as for the start date: the second picker appears only at index 5,
		// "between".
		this.endDateValue.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if (endDateValue.getSelectedIndex() == 5) {
					endDateToLabel.setVisible(true);
					endDateTo.setVisible(true);
				} else {
					endDateToLabel.setVisible(false);
					endDateTo.setVisible(false);
				}
			}
		});

		// Fills in missing month and year the same way as the start-date pickers.
		this.endDateFrom = new JDatePicker()
		{
			@Override
			public void commitEdit() {
				if (!this.dateModel.isSet(java.util.Calendar.MONTH)) {
					try {
						this.dateModel.set(java.util.Calendar.MONTH,
								Params.getCurrentDate().get(java.util.Calendar.MONTH));
					} catch (Exception e){
					}
				}
				if (!this.dateModel.isSet(java.util.Calendar.YEAR)) {
					try {
						this.dateModel.set(java.util.Calendar.YEAR,
								Params.getCurrentDate().get(java.util.Calendar.YEAR));
					} catch (Exception e){
					}
				}
				super.commitEdit();
			};
		};
		this.endDateFrom.setPreferredSize(new java.awt.Dimension(110,20));
		this.endDateFrom.setEditable(true);

		// Fills in missing month and year the same way as the other three pickers.
		this.endDateTo = new JDatePicker()
		{
			@Override
			public void commitEdit() {
				if (!this.dateModel.isSet(java.util.Calendar.MONTH)) {
					try {
						this.dateModel.set(java.util.Calendar.MONTH,
								Params.getCurrentDate().get(java.util.Calendar.MONTH));
					} catch (Exception e){
					}
				}
				if (!this.dateModel.isSet(java.util.Calendar.YEAR)) {
					try {
						this.dateModel.set(java.util.Calendar.YEAR,
								Params.getCurrentDate().get(java.util.Calendar.YEAR));
					} catch (Exception e){
					}
				}
				super.commitEdit();
			};
		};
		this.endDateTo.setPreferredSize(new java.awt.Dimension(110,20));
		this.endDateTo.setEditable(true);
		this.endDateToLabel.setVisible(false);
		this.endDateTo.setVisible(false);

		this.rolling.setPreferredSize(new java.awt.Dimension(50, 20));

	        JPanel startDatePanel = new JPanel();
                startDatePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	startDatePanel.add(startDateValue);
        	startDatePanel.add(new JLabel("  "));
        	startDatePanel.add(startDateFrom);
        	startDatePanel.add(startDateToLabel);
        	startDatePanel.add(startDateTo);

	        JPanel endDatePanel = new JPanel();
                endDatePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	endDatePanel.add(endDateValue);
        	endDatePanel.add(new JLabel("  "));
        	endDatePanel.add(endDateFrom);
        	endDatePanel.add(endDateToLabel);
        	endDatePanel.add(endDateTo);

	        JPanel rollingPanel = new JPanel();
                rollingPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	rollingPanel.add(rolling);

	        JPanel status_REQUESTEDPanel = new JPanel();
                status_REQUESTEDPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	status_REQUESTEDPanel.add(this.status_REQUESTED);

	        JPanel status_PART_APPROVEDPanel = new JPanel();
                status_PART_APPROVEDPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	status_PART_APPROVEDPanel.add(this.status_PART_APPROVED);

	        JPanel status_APPROVEDPanel = new JPanel();
                status_APPROVEDPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	status_APPROVEDPanel.add(this.status_APPROVED);

	        JPanel status_PENDING_FINAL_APPROVALPanel = new JPanel();
                status_PENDING_FINAL_APPROVALPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		status_PENDING_FINAL_APPROVALPanel.add(this.status_PENDING_FINAL_APPROVAL);

		JPanel status_LIVEPanel = new JPanel();
                status_LIVEPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		status_LIVEPanel.add(this.status_LIVE);

		JPanel status_REJECTEDPanel = new JPanel();
                status_REJECTEDPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		status_REJECTEDPanel.add(this.status_REJECTED);

		JPanel status_EXPIREDPanel = new JPanel();
                status_EXPIREDPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		status_EXPIREDPanel.add(this.status_EXPIRED);

		// The vertical gap of 7 is set on the labels only; the field grid uses no gap.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new java.awt.GridLayout(10, 0, 0, 7));
		labelsPanel.add(new JLabel("Start date: "));
		labelsPanel.add(new JLabel("End date: "));
		labelsPanel.add(new JLabel("Rolling: "));
		labelsPanel.add(new JLabel("Requested: "));
		labelsPanel.add(new JLabel("Part approved: "));
		labelsPanel.add(new JLabel("Approved: "));
		labelsPanel.add(new JLabel("Pending final approval: "));
		labelsPanel.add(new JLabel("Live: "));
		labelsPanel.add(new JLabel("Rejected: "));
		labelsPanel.add(new JLabel("Expired: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new java.awt.GridLayout(10, 0, 0, 0));
		fieldsPanel.add(startDatePanel);
		fieldsPanel.add(endDatePanel);
		fieldsPanel.add(rollingPanel);
		fieldsPanel.add(status_REQUESTEDPanel);
		fieldsPanel.add(status_PART_APPROVEDPanel);
		fieldsPanel.add(status_APPROVEDPanel);
		fieldsPanel.add(status_PENDING_FINAL_APPROVALPanel);
		fieldsPanel.add(status_LIVEPanel);
		fieldsPanel.add(status_REJECTEDPanel);
		fieldsPanel.add(status_EXPIREDPanel);

		JPanel detailsPanel = new JPanel();
                detailsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5,5,5,0));
		return detailsPanel;
	}

	/**
	 * Builds the "Product(s)" tab: code, description, supplier and inactive fields on top, then a
	 * nested tab pane holding the detail grid from setupProductDetailsPanel.
	 */
	private JPanel productsPanel() {
		this.productDescription.setEditable(true);
		this.productDescription.setBackground(java.awt.Color.white);
		this.productDescription.setStrict(true);

		this.supplier.setEditable(true);
		this.supplier.setBackground(java.awt.Color.white);
		this.supplier.setStrict(true);

                // Uses the same alignment as setupPanel: the label row has no gap and a 5 px
                // border, and the field row has a 5 px gap.
                JPanel row0Panel = new JPanel();
                row0Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row0Panel.add(new JLabel("Code:"));
        	row0Panel.add(new JLabel("              "));
        	row0Panel.add(new JLabel("Description:"));
        	row0Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row1Panel = new JPanel();
                row1Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
        	row1Panel.add(productCode);
        	row1Panel.add(productDescription);

                JPanel row2Panel = new JPanel();
                row2Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	row2Panel.add(new JLabel("Supplier:"));
        	row2Panel.setBorder(new EmptyBorder(0,5,0,5));

                JPanel row3Panel = new JPanel();
                row3Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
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
		titlePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
                titlePanel.add(titleBox1);

                JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new java.awt.BorderLayout());
                detailsPanel.add(titlePanel, "North");

                // The nested pane holds a single "Details" tab.
                JTabbedPane productPane = new JTabbedPane();
		productPane.add("Details", setupProductDetailsPanel());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new java.awt.BorderLayout());
                topPanel.add(detailsPanel, "North");

		JPanel productsPanel = new JPanel();
		productsPanel.setLayout(new java.awt.BorderLayout(0,10));
		productsPanel.add(topPanel, "North");
		productsPanel.add(productPane, "Center");
		productsPanel.setBorder(new EmptyBorder(5,5,5,5));
		return productsPanel;
	}

	/**
	 * Configures the brand-related combos and the remaining product fields, and lays them out as
	 * two label-and-field columns of seven rows each. The brand listeners added here keep the
	 * brand owner, category and variety lists tied to the chosen brand.
	 */
	private JPanel setupProductDetailsPanel() {
		this.brand.setEditable(true);
		this.brand.setBackground(java.awt.Color.white);
		this.brand.setFont(this.brand.getFont().deriveFont(java.awt.Font.PLAIN));
		this.brand.setStrict(true);
		// On a brand change, looks up the brand's owner and reloads categories and varieties
		// filtered to that brand. Any failure is shown in a dialog, and the earlier category and
		// variety choices are still put back.
		this.brand.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// Comparing with and updating currentBrandIndex stops the item listener below from
				// repeating a refresh this listener has already done for the same selection.
				if (brand.getSelectedIndex() != currentBrandIndex) {
					currentBrandIndex = brand.getSelectedIndex();
					// These values are read before the lists are reloaded, because reloading can
					// change what is selected.
					String currProductCategory = (String)productCategory.getSelectedItem();
					String currVariety = (String)variety.getSelectedItem();

					// setBrandOwner runs first. The category and variety reloads then read the new
					// brand selection, so their queries use the new brand's ID.
					try {
						setBrandOwner();
						getProductCategories();
						getVarieties();
					} catch (Exception ex) {
						javax.swing.JOptionPane.showMessageDialog(parentFrame,
								ex.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
					}
					// The earlier choice is set again only when it was not blank. Whether it
					// sticks depends on it still being in the brand-filtered list.
					if (currProductCategory != null && !currProductCategory.equals("")) {
						productCategory.setSelectedItem(currProductCategory);
					}
					if (currVariety != null && !currVariety.equals("")) {
						variety.setSelectedItem(currVariety);
					}
				}
			}
		});
		// Does the same work as the action listener, but only for SELECTED events. This ignores
		// the DESELECTED event that Swing sends for the previous item, and the shared index guard
		// keeps the two listeners from refreshing twice.
		this.brand.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent ie) {
				if (ie.getStateChange() == java.awt.event.ItemEvent.SELECTED &&
						brand.getSelectedIndex() != currentBrandIndex) {
					currentBrandIndex = brand.getSelectedIndex();
					String currProductCategory = (String)productCategory.getSelectedItem();
					String currVariety = (String)variety.getSelectedItem();

					try {
						setBrandOwner();
						getProductCategories();
						getVarieties();
					} catch (Exception ex) {
						javax.swing.JOptionPane.showMessageDialog(parentFrame,
								ex.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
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

		this.brandOwner.setEditable(true);
		this.brandOwner.setBackground(java.awt.Color.white);
		this.brandOwner.setFont(this.brandOwner.getFont().deriveFont(java.awt.Font.PLAIN));
		this.brandOwner.setStrict(true);

		this.productCategory.setEditable(true);
		this.productCategory.setBackground(java.awt.Color.white);
		this.productCategory.setFont(this.productCategory.getFont().deriveFont(java.awt.Font.PLAIN));
		this.productCategory.setStrict(true);

		this.variety.setEditable(true);
		this.variety.setBackground(java.awt.Color.white);
		this.variety.setFont(this.variety.getFont().deriveFont(java.awt.Font.PLAIN));
		// Variety and variant are non-strict, unlike the other lists here. A value typed into one
		// of them that is not in its list gives index -1, which getProductWhereClause skips.
		this.variety.setStrict(false);

		this.variant.setEditable(true);
		this.variant.setBackground(java.awt.Color.white);
		this.variant.setFont(this.variant.getFont().deriveFont(java.awt.Font.PLAIN));
		this.variant.setStrict(false);

		this.productLevel.setEditable(true);
		this.productLevel.setBackground(java.awt.Color.white);
		this.productLevel.setFont(this.productLevel.getFont().deriveFont(java.awt.Font.PLAIN));
		this.productLevel.setStrict(true);

		this.palletType.setEditable(true);
		this.palletType.setBackground(java.awt.Color.white);
		this.palletType.setFont(this.palletType.getFont().deriveFont(java.awt.Font.PLAIN));
		this.palletType.setStrict(true);

		this.dutyType.setEditable(true);
		this.dutyType.setBackground(java.awt.Color.white);
		this.dutyType.setFont(this.dutyType.getFont().deriveFont(java.awt.Font.PLAIN));
		this.dutyType.setStrict(true);
		// The list comes from Duty.dutyTypes and is never reloaded. getProductWhereClause uses the
		// selected position as the DutyTypeID, so that array's order fixes the IDs.
		this.dutyType.setDataList(java.util.Arrays.asList(Duty.dutyTypes));
		this.dutyType.setPreferredSize(new java.awt.Dimension(120,20));

		this.legalDueDiligence.setPreferredSize(new java.awt.Dimension(50,20));

	        JPanel brandPanel = new JPanel();
                brandPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	brandPanel.add(brand);

	        JPanel brandOwnerPanel = new JPanel();
                brandOwnerPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	brandOwnerPanel.add(brandOwner);

	        JPanel productCategoryPanel = new JPanel();
                productCategoryPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	productCategoryPanel.add(productCategory);

	        JPanel varietyPanel = new JPanel();
                varietyPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	varietyPanel.add(variety);

	        JPanel variantPanel = new JPanel();
                variantPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	variantPanel.add(variant);

	        JPanel productLevelPanel = new JPanel();
                productLevelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	productLevelPanel.add(productLevel);

	        JPanel palletTypePanel = new JPanel();
                palletTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	palletTypePanel.add(palletType);

	        JPanel dutyTypePanel = new JPanel();
                dutyTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	dutyTypePanel.add(dutyType);

	        JPanel commodityCodePanel = new JPanel();
                commodityCodePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	commodityCodePanel.add(commodityCode);

	        JPanel bottleBarcodePanel = new JPanel();
                bottleBarcodePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	bottleBarcodePanel.add(bottleBarcode);

	        JPanel caseBarcodePanel = new JPanel();
                caseBarcodePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	caseBarcodePanel.add(caseBarcode);

	        JPanel sageProductCodeBottlePanel = new JPanel();
                sageProductCodeBottlePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	sageProductCodeBottlePanel.add(sageProductCodeBottle);

	        JPanel sageProductCodeCasePanel = new JPanel();
                sageProductCodeCasePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	sageProductCodeCasePanel.add(sageProductCodeCase);

	        JPanel legalDueDiligencePanel = new JPanel();
                legalDueDiligencePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
        	legalDueDiligencePanel.add(legalDueDiligence);

		// Both columns have seven labels and seven fields, added in matching order so each label
		// sits beside its field.
		JPanel labelsPanel1 = new JPanel();
		labelsPanel1.setLayout(new java.awt.GridLayout(7, 0, 0, 7));
		labelsPanel1.add(new JLabel("Brand: "));
		labelsPanel1.add(new JLabel("Owner: "));
		labelsPanel1.add(new JLabel("Category: "));
		labelsPanel1.add(new JLabel("Variety: "));
		labelsPanel1.add(new JLabel("Variant: "));
		labelsPanel1.add(new JLabel("Level: "));
		labelsPanel1.add(new JLabel("Pallet type: "));

		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new java.awt.GridLayout(7, 0, 0, 3));
		fieldsPanel1.add(brandPanel);
		fieldsPanel1.add(brandOwnerPanel);
		fieldsPanel1.add(productCategoryPanel);
		fieldsPanel1.add(varietyPanel);
		fieldsPanel1.add(variantPanel);
		fieldsPanel1.add(productLevelPanel);
		fieldsPanel1.add(palletTypePanel);

		JPanel detailsPanel1 = new JPanel();
                detailsPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		detailsPanel1.add(labelsPanel1);
		detailsPanel1.add(fieldsPanel1);
		// The 40 px right border separates the first column from the second.
		detailsPanel1.setBorder(new EmptyBorder(0,0,0,40));

		JPanel labelsPanel2 = new JPanel();
		labelsPanel2.setLayout(new java.awt.GridLayout(7, 0, 0, 7));
		labelsPanel2.add(new JLabel("Duty type: "));
		labelsPanel2.add(new JLabel("Commodity code: "));
		labelsPanel2.add(new JLabel("Bottle barcode: "));
		labelsPanel2.add(new JLabel("Case barcode: "));
		labelsPanel2.add(new JLabel("Sage product code (bottle): "));
		labelsPanel2.add(new JLabel("Sage product code (case): "));
		labelsPanel2.add(new JLabel("Legal due diligence: "));

		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new java.awt.GridLayout(7, 0, 0, 3));
		fieldsPanel2.add(dutyTypePanel);
		fieldsPanel2.add(commodityCodePanel);
		fieldsPanel2.add(bottleBarcodePanel);
		fieldsPanel2.add(caseBarcodePanel);
		fieldsPanel2.add(sageProductCodeBottlePanel);
		fieldsPanel2.add(sageProductCodeCasePanel);
		fieldsPanel2.add(legalDueDiligencePanel);

		JPanel detailsPanel2 = new JPanel();
                detailsPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		detailsPanel2.add(labelsPanel2);
		detailsPanel2.add(fieldsPanel2);

		JPanel detailsPanel = new JPanel();
                detailsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
		detailsPanel.add(detailsPanel1);
		detailsPanel.add(detailsPanel2);
		detailsPanel.setBorder(new EmptyBorder(10,10,10,10));
		return detailsPanel;
	}

	/**
	 * Finds the ID's position in the ID vector and returns the name at the same position. An ID
	 * that is not loaded returns null. For example, with IDs [0, 7, 3] and names ["", "A", "B"], 3
	 * gives "B" and 99 gives null.
	 */
	private String getInvestmentCategoryName(int investmentCategoryID) {
		String investmentCategoryName = null;

		int i = this.investmentCategoryIDs.indexOf(Integer.valueOf(investmentCategoryID));
		if (i >= 0) {
			investmentCategoryName = this.investmentCategoryNames.elementAt(i);
		}

		return investmentCategoryName;
	}

	/**
	 * Looks up the name and returns the ID at the same position, or 0 when the name is absent.
	 * Because indexOf takes the first match, two categories with the same name both resolve to the
	 * earlier ID.
	 */
	private int getInvestmentCategoryID(String investmentCategoryName) {
		Integer investmentCategoryID = new Integer(0);

		int i = this.investmentCategoryNames.indexOf(investmentCategoryName);
		if (i >= 0) {
			investmentCategoryID = this.investmentCategoryIDs.elementAt(i);
		}

		return investmentCategoryID;
	}

	/**
	 * Rebuilds the category pair: a blank entry with ID 0, then every row ordered by name. The
	 * current text is kept across the reload.
	 */
	private void getInvestmentCategories() throws Exception {
		this.investmentCategoryIDs.removeAllElements();
		this.investmentCategoryNames.removeAllElements();

		// This blank first entry is what lets clear select index 0 and getWhereClause treat index
		// 0 as no filter.
		this.investmentCategoryIDs.addElement(new Integer(0));
		this.investmentCategoryNames.addElement("");

		String query =
				" select ID,        " +
				"        Name " +
				"from   tblInvestmentCategory " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int investmentCategoryID = resultSet.getInt(1);
				String investmentCategoryName = resultSet.getString(2);

				this.investmentCategoryIDs.addElement(new Integer(investmentCategoryID));
				this.investmentCategoryNames.addElement(investmentCategoryName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			// SQL failures are rethrown as a plain Exception whose message carries the SQLState
			// and vendor error code. loadDropdowns catches it and shows it in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		// The selection is read before setDataList and set again afterwards, so reloading does not
		// lose what the user had picked.
		String currValue = (String)this.investmentCategory.getSelectedItem();
		this.investmentCategory.setDataList(this.investmentCategoryNames);
		if (currValue != null) {
			this.investmentCategory.setSelectedItem(currValue);
		}
		this.investmentCategory.setPreferredSize(new java.awt.Dimension(200, 20));
	}

	/**
	 * Returns the display name stored for the ID, or null if the ID was not loaded.
	 */
	private String getCustomerName(int customerID) {
		String customerName = null;

		int i = this.customerIDs.indexOf(Integer.valueOf(customerID));
		if (i >= 0) {
			customerName = this.customerNames.elementAt(i);
		}

		return customerName;
	}

	/**
	 * Resolves a display name as built in getCustomers back to its ID, giving 0 when absent. Two
	 * customers whose display names come out the same both resolve to the first one's ID.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = new Integer(0);

		int i = this.customerNames.indexOf(customerName);
		if (i >= 0) {
			customerID = this.customerIDs.elementAt(i);
		}

		return customerID;
	}

	private void getCustomers() throws Exception {
		this.customerIDs.removeAllElements();
		this.customerNames.removeAllElements();

		this.customerIDs.addElement(new Integer(0));
		this.customerNames.addElement("");

		String query =
				" select tblCustomer.ID,	" +
				" tblCustomer.TradingName, " +
				"       tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country " +
				"from   tblCustomer " +
				"left join tblAddress on " +
				"    tblAddress.ID = tblCustomer.AddressID " +
				"order by tblCustomer.TradingName";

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

				// Rows with a null trading name are left out of both vectors, so the pair stays
				// aligned.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(),addressLine1,addressTown,addressPostcode);
					this.customerIDs.addElement(new Integer(customerID));
					this.customerNames.addElement(customerName);
				}
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.customerName.getSelectedItem();
		this.customerName.setDataList(this.customerNames);
		if (currValue != null) {
			this.customerName.setSelectedItem(currValue);
		}
		// The width of 700 px leaves room for names with address parts added.
		this.customerName.setPreferredSize(new java.awt.Dimension(700, 20));
	}

	/**
	 * Returns the group name for the ID, or null if the ID was not loaded.
	 */
	private String getCustomerGroupName(int customerGroupID) {
		String customerGroupName = null;

		int i = this.customerGroupIDs.indexOf(Integer.valueOf(customerGroupID));
		if (i >= 0) {
			customerGroupName = this.customerGroupNames.elementAt(i);
		}

		return customerGroupName;
	}

	/**
	 * Returns the group ID for the name, or 0 when absent; duplicate names resolve to the first
	 * match.
	 */
	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID = new Integer(0);

		int i = this.customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) {
			customerGroupID = this.customerGroupIDs.elementAt(i);
		}

		return customerGroupID;
	}

	/**
	 * Rebuilds the customer group pair with a blank entry first, then groups in name order,
	 * keeping the current selection.
	 */
	private void getCustomerGroups() throws Exception {
		this.customerGroupIDs.removeAllElements();
		this.customerGroupNames.removeAllElements();

		this.customerGroupIDs.addElement(new Integer(0));
		this.customerGroupNames.addElement("");

		String query =
				" select ID,        " +
				"        Name " +
				"from   tblCustomerGroup " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int customerGroupID = resultSet.getInt(1);
				String customerGroupName = resultSet.getString(2);

				this.customerGroupIDs.addElement(new Integer(customerGroupID));
				this.customerGroupNames.addElement(customerGroupName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.customerGroupName.getSelectedItem();
		this.customerGroupName.setDataList(this.customerGroupNames);
		if (currValue != null) {
			this.customerGroupName.setSelectedItem(currValue);
		}
		this.customerGroupName.setPreferredSize(new java.awt.Dimension(400, 20));
	}

	/**
	 * Returns the parent customer name for the ID, or null if the ID was not loaded.
	 */
	private String getParentCustomerName(int parentCustomerID) {
		String parentCustomerName = null;

		int i = this.parentCustomerIDs.indexOf(Integer.valueOf(parentCustomerID));
		if (i >= 0) {
			parentCustomerName = this.parentCustomerNames.elementAt(i);
		}

		return parentCustomerName;
	}

	/**
	 * Returns the parent customer ID for the name, or 0 when absent.
	 */
	private int getParentCustomerID(String parentCustomerName) {
		Integer parentCustomerID = new Integer(0);

		int i = this.parentCustomerNames.indexOf(parentCustomerName);
		if (i >= 0) {
			parentCustomerID = this.parentCustomerIDs.elementAt(i);
		}

		return parentCustomerID;
	}

	/**
	 * Rebuilds the parent customer pair. Unlike most loaders here, it does not save and restore
	 * the current selection around setDataList.
	 */
	private void getParentCustomers() throws Exception {
		this.parentCustomerIDs.removeAllElements();
		this.parentCustomerNames.removeAllElements();

		this.parentCustomerIDs.addElement(new Integer(0));
		this.parentCustomerNames.addElement("");

		String query =
				" select ID,        " +
				"        Name " +
				"from   tblParentCustomer " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int parentCustomerID = resultSet.getInt(1);
				String parentCustomerName = resultSet.getString(2);

				this.parentCustomerIDs.addElement(new Integer(parentCustomerID));
				this.parentCustomerNames.addElement(parentCustomerName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		this.parentCustomerName.setDataList(this.parentCustomerNames);
		this.parentCustomerName.setPreferredSize(new java.awt.Dimension(400, 20));
	}

	/**
	 * Returns the commission company name for the ID, or null if the ID was not loaded.
	 */
	private String getCommissionCompanyName(int commissionCompanyID) {
		String commissionCompanyName = null;

		int i = this.commissionCompanyIDs.indexOf(Integer.valueOf(commissionCompanyID));
		if (i >= 0) {
			commissionCompanyName = this.commissionCompanyNames.elementAt(i);
		}

		return commissionCompanyName;
	}

	/**
	 * Returns the commission company ID for the name, or 0 when absent.
	 */
	private int getCommissionCompanyID(String commissionCompanyName) {
		Integer commissionCompanyID = new Integer(0);

		int i = this.commissionCompanyNames.indexOf(commissionCompanyName);
		if (i >= 0) {
			commissionCompanyID = this.commissionCompanyIDs.elementAt(i);
		}

		return commissionCompanyID;
	}

	/**
	 * Rebuilds the commission company pair without saving and restoring the selection, as in
	 * getParentCustomers.
	 */
	private void getCommissionCompanies() throws Exception {
		this.commissionCompanyIDs.removeAllElements();
		this.commissionCompanyNames.removeAllElements();

		this.commissionCompanyIDs.addElement(new Integer(0));
		this.commissionCompanyNames.addElement("");

		String query =
				" select ID,        " +
				"        Name " +
				"from   tblCommissionCompany " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int commissionCompanyID = resultSet.getInt(1);
				String commissionCompanyName = resultSet.getString(2);

				this.commissionCompanyIDs.addElement(new Integer(commissionCompanyID));
				this.commissionCompanyNames.addElement(commissionCompanyName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		this.commissionCompanyName.setDataList(this.commissionCompanyNames);
		this.commissionCompanyName.setPreferredSize(new java.awt.Dimension(700, 20));
	}

	/**
	 * Returns the trimmed title stored for the accrual ID, or null if the ID was not loaded.
	 */
	private String getAccrualTitle(int accrualID) {
		String accrualTitle = null;

		int i = this.accrualIDs.indexOf(Integer.valueOf(accrualID));
		if (i >= 0) {
			accrualTitle = this.accrualTitles.elementAt(i);
		}

		return accrualTitle;
	}

	/**
	 * Returns the accrual ID for a title, or 0 when absent. Titles are not unique keys, so a
	 * repeated title resolves to the first ID in title order.
	 */
	private int getAccrualID(String accrualTitle) {
		Integer accrualID = new Integer(0);

		int i = this.accrualTitles.indexOf(accrualTitle);
		if (i >= 0) {
			accrualID = this.accrualIDs.elementAt(i);
		}

		return accrualID;
	}

	/**
	 * Lists accrual titles, filtered by owner. It depends on getUsers having run, because it turns
	 * the selected owner name into a user ID through userNames.
	 */
	private void getAccruals() throws Exception {
		this.accrualIDs.removeAllElements();
		this.accrualTitles.removeAllElements();

		this.accrualIDs.addElement(new Integer(0));
		this.accrualTitles.addElement("");

		String query =
				" select ID,	" +
				" Title " +
				"from	tblAccrual";
		// An owner chosen in the box wins. For example, selecting a name at index 2 passes it to
		// getUserID, and the matching user ID is quoted into the where clause.
		if (this.owner.getSelectedIndex() > 0) {
			query += " where  OwnerUserID = '" +
					StringManager.SQLStringFormat(getUserID((String)this.owner.getSelectedItem())) + "'";
		} else if (Params.securityEnabled && !Params.userID.equals("SYSTEM") && this.restrictAccrualByOwnerList) {
			query += " where (OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "' " +
					"or OwnerUserID in (" +
                                         "select AccrualOwnerUserID from tblAccrualAccessRights " +
                                         "where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
		}
		query += " order by Title";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int accrualID = resultSet.getInt(1);
				String accrualTitle = resultSet.getString(2);

				// Titles are trimmed before storing, so getAccrualID must be given the trimmed
				// text that the combo box shows.
				if (accrualTitle != null) {
					accrualTitle = accrualTitle.trim();
				}

				this.accrualIDs.addElement(new Integer(accrualID));
				this.accrualTitles.addElement(accrualTitle);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.accrualTitle.getSelectedItem();
		this.accrualTitle.setDataList(this.accrualTitles);
		if (currValue != null) {
			this.accrualTitle.setSelectedItem(currValue);
		}
		this.accrualTitle.setPreferredSize(new java.awt.Dimension(700, 20));
	}

	/**
	 * A null ID is looked up as "", which matches the blank first entry and so returns "". Any ID
	 * that is not found also returns "", never null.
	 */
	private String getUserName(String userID) {
		String userName = "";

		if (userID == null) {
			userID = "";
		}
		int i = this.userIDs.indexOf(userID);
		if (i >= 0) {
			userName = this.userNames.elementAt(i);
		}

		return userName;
	}

	/**
	 * Turns a null name into "" and returns the matching user ID. An unknown name gives "", the
	 * same as the blank entry.
	 */
	private String getUserID(String userName) {
		String userID = "";

		if (userName == null) {
			userName = "";
		}
		int i = this.userNames.indexOf(userName);
		if (i >= 0) {
			userID = this.userIDs.elementAt(i);
		}

		return userID;
	}

	/**
	 * Rebuilds the user pair with a blank first entry and keeps the owner selection. User IDs are
	 * strings, so the blank entry is "" and not 0.
	 */
	private void getUsers() throws Exception {
		this.userIDs.removeAllElements();
		this.userNames.removeAllElements();

		this.userIDs.addElement("");
		this.userNames.addElement("");

		String query =
				" select UserID,	" +
				" UserName " +
				"from	tblUser";
		// With the list flag set, the owner box offers only the current user and the owners
		// granted to them, the same set that getAccruals and getWhereClause allow.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM") && this.restrictAccrualByOwnerList) {
			query += " where    (UserID = '" + StringManager.SQLStringFormat(Params.userID) + "' " +
					"or UserID in (" +
                                         "select AccrualOwnerUserID from tblAccrualAccessRights " +
                                         "where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
		}
		query += " order by UserName";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if (userID != null) {
					userID = userID.trim();
				}
				if (userName != null) {
					userName = userName.trim();
				}

				// A user with a blank or null name is listed under their ID, so every loaded user
				// has a visible name that getUserID can map back.
				if ((userName == null || userName.equals("")) && userID != null) {
					userName = userID;
				}

				this.userIDs.addElement(userID);
				this.userNames.addElement(userName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.owner.getSelectedItem();
		this.owner.setDataList(this.userNames);
		if (currValue != null) {
			this.owner.setSelectedItem(currValue);
		}
		this.owner.setPreferredSize(new java.awt.Dimension(120, 20));
	}

	/**
	 * Returns the trimmed description for the product ID, or null if the ID was not loaded.
	 */
	private String getProductDescription(int productID) {
		String productDescription = null;

		int i = this.productIDs.indexOf(Integer.valueOf(productID));
		if (i >= 0) {
			productDescription = this.productDescriptions.elementAt(i);
		}

		return productDescription;
	}

	/**
	 * Returns the product ID for a description, or 0 when absent; duplicate descriptions resolve
	 * to the first match.
	 */
	private int getProductID(String productDescription) {
		Integer productID = new Integer(0);

		int i = this.productDescriptions.indexOf(productDescription);
		if (i >= 0) {
			productID = this.productIDs.elementAt(i);
		}

		return productID;
	}

	/**
	 * Lists only products whose Inactive flag is null or 'F', so the description box never offers
	 * a product marked 'T'.
	 */
	private void getProducts() throws Exception {
		this.productIDs.removeAllElements();
		this.productDescriptions.removeAllElements();

		this.productIDs.addElement(new Integer(0));
		this.productDescriptions.addElement("");

		String query =
				" select ID,	" +
				" Description " +
				"from	tblProduct " +
				"where  (Inactive is null or Inactive = 'F') " +
				"order by Description";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);

				if (productDescription != null) {
					productDescription = productDescription.trim();
				}

				this.productIDs.addElement(new Integer(productID));
				this.productDescriptions.addElement(productDescription);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.productDescription.getSelectedItem();
		this.productDescription.setDataList(this.productDescriptions);
		if (currValue != null) {
			this.productDescription.setSelectedItem(currValue);
		}
		this.productDescription.setPreferredSize(new java.awt.Dimension(700, 20));
	}

	/**
	 * Returns the supplier name for the ID, or null if the ID was not loaded.
	 */
	private String getSupplierName(int supplierID) {
		String supplierName = null;

		int i = this.supplierIDs.indexOf(Integer.valueOf(supplierID));
		if (i >= 0) {
			supplierName = this.supplierNames.elementAt(i);
		}

		return supplierName;
	}

	/**
	 * Returns the supplier ID for the name, or 0 when absent.
	 */
	private int getSupplierID(String supplierName) {
		Integer supplierID = new Integer(0);

		int i = this.supplierNames.indexOf(supplierName);
		if (i >= 0) {
			supplierID = this.supplierIDs.elementAt(i);
		}

		return supplierID;
	}

	/**
	 * Lists only suppliers with SupplierType 1, trimmed, in name order, keeping the current
	 * selection.
	 */
	private void getSuppliers() throws Exception {
		this.supplierIDs.removeAllElements();
		this.supplierNames.removeAllElements();

		this.supplierIDs.addElement(new Integer(0));
		this.supplierNames.addElement("");

		String query =
				" select ID,	" +
				" Name " +
				"from	tblSupplier " +
				"where  SupplierType = 1 " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);

				if (supplierName != null) {
					supplierName = supplierName.trim();
				}

				this.supplierIDs.addElement(new Integer(supplierID));
				this.supplierNames.addElement(supplierName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.supplier.getSelectedItem();
		this.supplier.setDataList(this.supplierNames);
		if (currValue != null) {
			this.supplier.setSelectedItem(currValue);
		}
		this.supplier.setPreferredSize(new java.awt.Dimension(500, 20));
	}

	/**
	 * Returns the brand name for the ID, or null if the ID was not loaded.
	 */
	private String getBrandName(int brandID) {
		String brandName = null;

		int i = this.brandIDs.indexOf(Integer.valueOf(brandID));
		if (i >= 0) {
			brandName = this.brandNames.elementAt(i);
		}

		return brandName;
	}

	/**
	 * Returns the brand ID for the name, or 0 for the blank entry or an unknown name. The brand
	 * listeners, setBrandOwner and both clause builders all rely on it.
	 */
	private int getBrandID(String brandName) {
		Integer brandID = new Integer(0);

		int i = this.brandNames.indexOf(brandName);
		if (i >= 0) {
			brandID = this.brandIDs.elementAt(i);
		}

		return brandID;
	}

	/**
	 * Rebuilds the brand pair and restores the selection. Setting the selection again can fire the
	 * brand listeners, which refresh the dependent lists when the index differs from
	 * currentBrandIndex.
	 */
	private void getBrands() throws Exception {
		this.brandIDs.removeAllElements();
		this.brandNames.removeAllElements();

		this.brandIDs.addElement(new Integer(0));
		this.brandNames.addElement("");

		String query =
				" select ID,	" +
				" Name " +
				"from	tblBrand " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);

				if (brandName != null) {
					brandName = brandName.trim();
				}

				this.brandIDs.addElement(new Integer(brandID));
				this.brandNames.addElement(brandName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.brand.getSelectedItem();
		this.brand.setDataList(this.brandNames);
		if (currValue != null) {
			this.brand.setSelectedItem(currValue);
		}
		this.brand.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Returns the brand owner name for the ID. ID 0 gives the blank entry's "", and an ID that was
	 * not loaded gives null.
	 */
	private String getBrandOwnerName(int brandOwnerID) {
		String brandOwnerName = null;

		int i = this.brandOwnerIDs.indexOf(Integer.valueOf(brandOwnerID));
		if (i >= 0) {
			brandOwnerName = this.brandOwnerNames.elementAt(i);
		}

		return brandOwnerName;
	}

	/**
	 * Returns the brand owner ID for the name, or 0 when absent.
	 */
	private int getBrandOwnerID(String brandOwnerName) {
		Integer brandOwnerID = new Integer(0);

		int i = this.brandOwnerNames.indexOf(brandOwnerName);
		if (i >= 0) {
			brandOwnerID = this.brandOwnerIDs.elementAt(i);
		}

		return brandOwnerID;
	}

	/**
	 * Rebuilds the brand owner pair with a blank first entry, keeping the selection.
	 */
	private void getBrandOwners() throws Exception {
		this.brandOwnerIDs.removeAllElements();
		this.brandOwnerNames.removeAllElements();

		this.brandOwnerIDs.addElement(new Integer(0));
		this.brandOwnerNames.addElement("");

		String query =
				" select ID,	" +
				" Name " +
				"from	tblBrandOwner " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int brandOwnerID = resultSet.getInt(1);
				String brandOwnerName = resultSet.getString(2);

				if (brandOwnerName != null) {
					brandOwnerName = brandOwnerName.trim();
				}

				this.brandOwnerIDs.addElement(new Integer(brandOwnerID));
				this.brandOwnerNames.addElement(brandOwnerName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.brandOwner.getSelectedItem();
		this.brandOwner.setDataList(this.brandOwnerNames);
		if (currValue != null) {
			this.brandOwner.setSelectedItem(currValue);
		}
		this.brandOwner.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Returns the category name for the ID, or null if the ID was not loaded.
	 */
	private String getProductCategoryName(int productCategoryID) {
		String productCategoryName = null;

		int i = this.productCategoryIDs.indexOf(Integer.valueOf(productCategoryID));
		if (i >= 0) {
			productCategoryName = this.productCategoryNames.elementAt(i);
		}

		return productCategoryName;
	}

	/**
	 * Returns the category ID for the name, or 0 when absent.
	 */
	private int getProductCategoryID(String productCategoryName) {
		Integer productCategoryID = new Integer(0);

		int i = this.productCategoryNames.indexOf(productCategoryName);
		if (i >= 0) {
			productCategoryID = this.productCategoryIDs.elementAt(i);
		}

		return productCategoryID;
	}

	/**
	 * Rebuilds the category list. When a brand is chosen, the list is narrowed to categories used
	 * by at least one product of that brand.
	 */
	private void getProductCategories() throws Exception {
		this.productCategoryIDs.removeAllElements();
		this.productCategoryNames.removeAllElements();

		this.productCategoryIDs.addElement(new Integer(0));
		this.productCategoryNames.addElement("");

		String query =
				" select ID,	" +
				" Name " +
				"from	tblProductCategory";
		// Index 0, the blank brand, adds no filter, so all categories are listed.
		if (this.brand.getSelectedIndex() > 0) {
			query += " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " +
					getBrandID((String)this.brand.getSelectedItem()) + ")";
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

				this.productCategoryIDs.addElement(new Integer(productCategoryID));
				this.productCategoryNames.addElement(productCategoryName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.productCategory.getSelectedItem();
		this.productCategory.setDataList(this.productCategoryNames);
		if (currValue != null) {
			this.productCategory.setSelectedItem(currValue);
		}
		this.productCategory.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Builds the distinct, non-null varieties from tblProduct, narrowed to the chosen brand when
	 * there is one. The list has no IDs; the text itself is the value.
	 */
	private void getVarieties() throws Exception {
		this.varieties.removeAllElements();

		this.varieties.addElement("");

		String query =
				" select DISTINCT Variety from	tblProduct " +
				"where  Variety is not null";
		if (this.brand.getSelectedIndex() > 0) {
			query += " and    BrandID = " + getBrandID((String)this.brand.getSelectedItem());
		}
		query += " order by Variety";

		try {
			// This query and getVariants run on Params.db_statement2, while every other query here
			// uses Params.db_statement.
			ResultSet resultSet = Params.db_statement2.executeQuery(query);

			while (resultSet.next()) {
				String variety = resultSet.getString(1);

				if (variety != null) {
					variety = variety.trim();
				}

				this.varieties.addElement(variety);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.variety.getSelectedItem();
		this.variety.setDataList(this.varieties);
		if (currValue != null) {
			this.variety.setSelectedItem(currValue);
		}
		this.variety.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Builds the distinct, non-null variants across all products. This list is not narrowed by
	 * brand and is not refreshed by the brand listeners.
	 */
	private void getVariants() throws Exception {
		this.variants.removeAllElements();

		this.variants.addElement("");

		String query =
				" select DISTINCT Variant from	tblProduct " +
				"where  Variant is not null " +
				"order by Variant";

		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);

			while (resultSet.next()) {
				String variant = resultSet.getString(1);

				if (variant != null) {
					variant = variant.trim();
				}

				this.variants.addElement(variant);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.variant.getSelectedItem();
		this.variant.setDataList(this.variants);
		if (currValue != null) {
			this.variant.setSelectedItem(currValue);
		}
		this.variant.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Returns the level name for the ID, or null if the ID was not loaded.
	 */
	private String getProductLevelName(int productLevelID) {
		String productLevelName = null;

		int i = this.productLevelIDs.indexOf(Integer.valueOf(productLevelID));
		if (i >= 0) {
			productLevelName = this.productLevelNames.elementAt(i);
		}

		return productLevelName;
	}

	/**
	 * Returns the level ID for the name, or 0 when absent.
	 */
	private int getProductLevelID(String productLevelName) {
		Integer productLevelID = new Integer(0);

		int i = this.productLevelNames.indexOf(productLevelName);
		if (i >= 0) {
			productLevelID = this.productLevelIDs.elementAt(i);
		}

		return productLevelID;
	}

	/**
	 * Rebuilds the product level pair, blank entry first, keeping the selection.
	 */
	private void getProductLevels() throws Exception {
		this.productLevelIDs.removeAllElements();
		this.productLevelNames.removeAllElements();

		this.productLevelIDs.addElement(new Integer(0));
		this.productLevelNames.addElement("");

		String query =
				" select ID,	" +
				" Name " +
				"from	tblProductLevel " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int productLevelID = resultSet.getInt(1);
				String productLevelName = resultSet.getString(2);

				if (productLevelName != null) {
					productLevelName = productLevelName.trim();
				}

				this.productLevelIDs.addElement(new Integer(productLevelID));
				this.productLevelNames.addElement(productLevelName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.productLevel.getSelectedItem();
		this.productLevel.setDataList(this.productLevelNames);
		if (currValue != null) {
			this.productLevel.setSelectedItem(currValue);
		}
		this.productLevel.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Returns the pallet type name for the ID, or null if the ID was not loaded.
	 */
	private String getPalletTypeName(int palletTypeID) {
		String palletTypeName = null;

		int i = this.palletTypeIDs.indexOf(Integer.valueOf(palletTypeID));
		if (i >= 0) {
			palletTypeName = this.palletTypeNames.elementAt(i);
		}

		return palletTypeName;
	}

	/**
	 * Returns the pallet type ID for the name, or 0 when absent.
	 */
	private int getPalletTypeID(String palletTypeName) {
		Integer palletTypeID = new Integer(0);

		int i = this.palletTypeNames.indexOf(palletTypeName);
		if (i >= 0) {
			palletTypeID = this.palletTypeIDs.elementAt(i);
		}

		return palletTypeID;
	}

	/**
	 * Rebuilds the pallet type pair, blank entry first, keeping the selection.
	 */
	private void getPalletTypes() throws Exception {
		this.palletTypeIDs.removeAllElements();
		this.palletTypeNames.removeAllElements();

		this.palletTypeIDs.addElement(new Integer(0));
		this.palletTypeNames.addElement("");

		String query =
				" select ID,	" +
				" Name " +
				"from	tblPalletType " +
				"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int palletTypeID = resultSet.getInt(1);
				String palletTypeName = resultSet.getString(2);

				if (palletTypeName != null) {
					palletTypeName = palletTypeName.trim();
				}

				this.palletTypeIDs.addElement(new Integer(palletTypeID));
				this.palletTypeNames.addElement(palletTypeName);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		String currValue = (String)this.palletType.getSelectedItem();
		this.palletType.setDataList(this.palletTypeNames);
		if (currValue != null) {
			this.palletType.setSelectedItem(currValue);
		}
		this.palletType.setPreferredSize(new java.awt.Dimension(200,20));
	}

	/**
	 * Reads the chosen brand's BrandOwnerID and selects that owner by name. With the blank brand,
	 * the query asks for ID 0; if no row matches, brandOwnerID stays 0 and the owner box returns
	 * to its blank entry.
	 */
	private void setBrandOwner() throws Exception {
		int brandOwnerID = 0;

		int brandID = getBrandID((String)this.brand.getSelectedItem());

		String query =
				" select BrandOwnerID from   tblBrand " +
				"where  ID = " + brandID;

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}

			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                              "] Database error code:" + ex.getErrorCode());
		}

		// The owner is selected by name, so the brand owner list must already be loaded. An ID
		// that is not in that list gives a null name.
		this.brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
	}

	/**
	 * Loads every list and works out the owner restrictions. Any exception thrown by a loader
	 * stops the loaders after it and shows one error dialog, while SQL errors in the two
	 * access-rights queries only show a dialog and loading continues.
	 */
	public void loadDropdowns() {
		try {
			getInvestmentCategories();
			getCustomers();
			getCustomerGroups();
			getParentCustomers();
			getCommissionCompanies();

			// Restrictions apply only when security is on and the user is not SYSTEM; otherwise
			// both flags are cleared below.
			if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
				String query =
						" select RestrictAccrualByOwner " +
						"from   tblAccessRights " +
						"where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()) {
						String restrictAccrualByOwnerStr = resultSet.getString(1);

						// Only the exact value "T" turns the restriction on. If the user has no
						// row in tblAccessRights, the flag keeps whatever value it had.
						if (restrictAccrualByOwnerStr != null && restrictAccrualByOwnerStr.equals("T")) {
							this.restrictAccrualByOwner = true;
						} else {
							this.restrictAccrualByOwner = false;
						}
					}

					resultSet.close();
				} catch(SQLException ex) {
					javax.swing.JOptionPane.showMessageDialog(parentFrame,
							ex.getMessage() + " [" + ex.getSQLState() +
                                                        "] Database error code:" + ex.getErrorCode(),
							"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
				}

				// The access-list check runs only when the stricter single-owner restriction is
				// off. When that restriction is on, restrictAccrualByOwnerList is left as it was.
				if (!this.restrictAccrualByOwner) {
					boolean exists = false;

					query =
							" select 0 " +
							"from   tblAccrualAccessRights " +
							"where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);

						if (resultSet.next()) {
							exists = true;
						}

						resultSet.close();
					} catch(SQLException ex) {
						javax.swing.JOptionPane.showMessageDialog(parentFrame,
								ex.getMessage() + " [" + ex.getSQLState() +
                                                        "] Database error code:" + ex.getErrorCode(),
								"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
					}

					// Any row in tblAccrualAccessRights for this user is enough to turn on the
					// list restriction.
					this.restrictAccrualByOwnerList = exists;
				}
			} else {
				this.restrictAccrualByOwner = false;
				this.restrictAccrualByOwnerList = false;
			}

			// The order matters: the flags above must be set before getUsers and getAccruals read
			// them, and getUsers must run before the owner is fixed and before getAccruals maps
			// the owner name to an ID.
			getUsers();
			// The owner is selected by the name looked up for Params.userID and then disabled.
			// Because the owner index is then above 0, getAccruals lists only that owner's
			// accruals.
			if (this.restrictAccrualByOwner) {
				this.owner.setSelectedItem(getUserName(Params.userID));
				this.owner.setEnabled(false);
			}
			getAccruals();

			// The product lists come last. getBrands runs before getProductCategories and
			// getVarieties, which read the brand selection.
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
			// One dialog reports the first loader failure; lists after it keep their earlier
			// contents.
			javax.swing.JOptionPane.showMessageDialog(this.parentFrame,
					ex.getMessage(),"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads the lists, resets every field to its default and puts the caret in the deal number
	 * field.
	 */
	public void init() {
		loadDropdowns();

		clear();

		this.dealNumber.requestFocus();
	}

	/**
	 * Resets each field. It selects index 0 in every combo box, which needs the blank first
	 * entries that loadDropdowns adds.
	 */
	public void clear() {
		this.dealNumber.setText("");
		this.investmentCategory.setSelectedIndex(0);
		this.customerName.setSelectedIndex(0);
		this.customerGroupName.setSelectedIndex(0);
		this.parentCustomerName.setSelectedIndex(0);
		this.commissionCompanyName.setSelectedIndex(0);
		this.accrualTitle.setSelectedIndex(0);
		// When the owner is fixed by restrictAccrualByOwner, it is not reset, so the forced owner
		// survives a clear.
		if (!this.restrictAccrualByOwner) {
			this.owner.setSelectedIndex(0);
		}
		this.startDateValue.setSelectedIndex(0);
		this.startDateFrom.setSelectedDate(null);
		this.startDateTo.setSelectedDate(null);
		this.endDateValue.setSelectedIndex(0);
		this.endDateFrom.setSelectedDate(null);
		this.endDateTo.setSelectedDate(null);
		this.rolling.setSelectedIndex(0);
		// The default status set is Requested, Pending final approval and Live, so a cleared form
		// searches status codes 1, 4 and 5.
		this.status_REQUESTED.setSelected(true);
		this.status_PART_APPROVED.setSelected(false);
		this.status_APPROVED.setSelected(false);
		this.status_PENDING_FINAL_APPROVAL.setSelected(true);
		this.status_LIVE.setSelected(true);
		this.status_REJECTED.setSelected(false);
		this.status_EXPIRED.setSelected(false);

		this.productCode.setText("");
		this.productDescription.setSelectedIndex(0);
		this.supplier.setSelectedIndex(0);
		this.inactive.setSelectedIndex(0);
		// Going back to the blank brand fires the brand listeners if the previous index was not 0,
		// so the brand owner, categories and varieties are reloaded without a brand filter.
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

		this.dealNumber.requestFocus();
	}

	/**
	 * Replaces JPanel.addKeyListener without calling super: the listener goes onto each input
	 * field instead, so key presses in whichever field has focus reach it. A field added to the
	 * form later also needs to be added here.
	 */
	public void addKeyListener(java.awt.event.KeyListener l) {
		this.dealNumber.addKeyListener(l);
		this.investmentCategory.addKeyListener(l);
		this.customerName.addKeyListener(l);
		this.customerGroupName.addKeyListener(l);
		this.parentCustomerName.addKeyListener(l);
		this.commissionCompanyName.addKeyListener(l);
		this.accrualTitle.addKeyListener(l);
		this.owner.addKeyListener(l);
		this.startDateValue.addKeyListener(l);
		this.startDateFrom.addKeyListener(l);
		this.startDateTo.addKeyListener(l);
		this.endDateValue.addKeyListener(l);
		this.endDateFrom.addKeyListener(l);
		this.endDateTo.addKeyListener(l);
		this.rolling.addKeyListener(l);
		this.status_REQUESTED.addKeyListener(l);
		this.status_PART_APPROVED.addKeyListener(l);
		this.status_APPROVED.addKeyListener(l);
		this.status_PENDING_FINAL_APPROVAL.addKeyListener(l);
		this.status_LIVE.addKeyListener(l);
		this.status_REJECTED.addKeyListener(l);
		this.status_EXPIRED.addKeyListener(l);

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
	 * Sends focus to the deal number field instead of the panel.
	 */
	public void requestFocus() {
		this.dealNumber.requestFocus();
	}

	/**
	 * Builds the accrual filter one criterion at a time. The first criterion starts the text with
	 * " where " and each later one is appended with " and ". It returns null when nothing is
	 * selected, but with clear's defaults the result is " where tblAccrual.Status in (1, 4, 5)".
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;


		// Non-numeric text makes Integer.parseInt throw NumberFormatException, which propagates to
		// the caller. Both a deal number and a title can be set, and each adds its own
		// tblAccrual.ID condition.
		if (!this.dealNumber.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.ID = " +
						(Integer.parseInt(this.dealNumber.getText()));
			} else {
				whereClause +=
						" and tblAccrual.ID = " +
						(Integer.parseInt(this.dealNumber.getText()));
			}
		}

		// Index 0 is the blank entry. Otherwise the selected name is mapped back to its ID through
		// the loaded vectors.
		if (this.investmentCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.InvestmentCategoryID = " +
						(getInvestmentCategoryID((String)this.investmentCategory.getSelectedItem()));
			} else {
				whereClause +=
						" and tblAccrual.InvestmentCategoryID = " +
						(getInvestmentCategoryID((String)this.investmentCategory.getSelectedItem()));
			}
		}

		// An accrual matches a customer when its CustomerType is 4, when it names the customer
		// directly, or when its customer group is one the customer belongs to in
		// tblCustomerGroups. The customer ID is looked up twice from the same display name.
		if (this.customerName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where (tblAccrual.CustomerType = 4 or " +
						"tblAccrual.CustomerID = " +
						(getCustomerID((String)this.customerName.getSelectedItem())) +
                                                " or tblAccrual.CustomerGroupID in " +
                                                "(select CustomerGroupID from tblCustomerGroups where CustomerID = " +
                                                getCustomerID((String)this.customerName.getSelectedItem()) + "))";
			} else {
				whereClause +=
						" and (tblAccrual.CustomerType = 4 or " +
						"tblAccrual.CustomerID = " +
						(getCustomerID((String)this.customerName.getSelectedItem())) +
                                                " or tblAccrual.CustomerGroupID in " +
                                                "(select CustomerGroupID from tblCustomerGroups where CustomerID = " +
                                                getCustomerID((String)this.customerName.getSelectedItem()) + "))";
			}
		}

		// An accrual matches a group either by its own CustomerGroupID or because its customer
		// belongs to that group.
		if (this.customerGroupName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where (tblAccrual.CustomerGroupID = " +
						(getCustomerGroupID((String)this.customerGroupName.getSelectedItem())) +
                                                " or tblAccrual.CustomerID in " +
                                                "(select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                                                getCustomerGroupID((String)this.customerGroupName.getSelectedItem()) + "))";
			} else {
				whereClause +=
						" and (tblAccrual.CustomerGroupID = " +
						(getCustomerGroupID((String)this.customerGroupName.getSelectedItem())) +
                                                " or tblAccrual.CustomerID in " +
                                                "(select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                                                getCustomerGroupID((String)this.customerGroupName.getSelectedItem()) + "))";
			}
		}

		// An accrual matches a parent customer either directly or because its customer's
		// ParentCustomerID is that parent.
		if (this.parentCustomerName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where (tblAccrual.ParentCustomerID = " +
						(getParentCustomerID((String)this.parentCustomerName.getSelectedItem())) +
                                                " or tblAccrual.CustomerID in " +
                                                "(select ID from tblCustomer where ParentCustomerID = " +
                                                getParentCustomerID((String)this.parentCustomerName.getSelectedItem())+ "))";
			} else {
				whereClause +=
						" and (tblAccrual.ParentCustomerID = " +
						(getParentCustomerID((String)this.parentCustomerName.getSelectedItem())) +
                                                " or tblAccrual.CustomerID in " +
                                                "(select ID from tblCustomer where ParentCustomerID = " +
                                                getParentCustomerID((String)this.parentCustomerName.getSelectedItem())+ "))";
			}
		}

		// An accrual matches a commission company either directly, or through a customer whose
		// parent customer is linked to that company in tblParentCustomerCommission.
		if (this.commissionCompanyName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where (tblAccrual.CommissionCompanyID = " +
						(getCommissionCompanyID((String)this.commissionCompanyName.getSelectedItem())) +
                                                " or tblAccrual.CustomerID in " +
                                                "(select ID from tblCustomer where ParentCustomerID in " +
                                                "(select ParentCustomerID from tblParentCustomerCommission where CommissionCompanyID = " +
                                                getCommissionCompanyID((String)this.commissionCompanyName.getSelectedItem())+ ")))";
			} else {
				whereClause +=
						" and (tblAccrual.CommissionCompanyID = " +
						(getCommissionCompanyID((String)this.commissionCompanyName.getSelectedItem())) +
                                                " or tblAccrual.CustomerID in " +
                                                "(select ID from tblCustomer where ParentCustomerID in " +
                                                "(select ParentCustomerID from tblParentCustomerCommission where CommissionCompanyID = " +
                                                getCommissionCompanyID((String)this.commissionCompanyName.getSelectedItem())+ ")))";
			}
		}

		// Filters by the ID of the chosen title, so it narrows to the single accrual that
		// getAccrualID returns.
		if (this.accrualTitle.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.ID = " +
						getAccrualID((String)this.accrualTitle.getSelectedItem());
			} else {
				whereClause +=
						" and tblAccrual.ID = " +
						getAccrualID((String)this.accrualTitle.getSelectedItem());
			}
		}

		// An explicit owner is quoted in by user ID. With no owner chosen, the same access-list
		// condition as in getAccruals keeps restricted users to their own accruals and those of
		// owners granted to them.
		if (this.owner.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.OwnerUserID = '" +
						StringManager.SQLStringFormat(getUserID((String)this.owner.getSelectedItem())) + "'";
			} else {
				whereClause +=
						" and tblAccrual.OwnerUserID = '" +
						StringManager.SQLStringFormat(getUserID((String)this.owner.getSelectedItem())) + "'";
			}
		} else if (Params.securityEnabled && !Params.userID.equals("SYSTEM") && this.restrictAccrualByOwnerList) {
			if (whereClause == null) {
				whereClause =
						" where    (tblAccrual.OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "' " +
						"or tblAccrual.OwnerUserID in (" +
                                                "select AccrualOwnerUserID from tblAccrualAccessRights " +
                                                "where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
			} else {
				whereClause +=
						" and    (tblAccrual.OwnerUserID = '" + StringManager.SQLStringFormat(Params.userID) + "' " +
						"or tblAccrual.OwnerUserID in (" +
                                                "select AccrualOwnerUserID from tblAccrualAccessRights " +
                                                "where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
			}
		}

		// Status codes of the selected checkboxes, comma separated
		String status = "";
		// Each checked box adds its code after a comma when the text is not empty; the codes
		// follow the checkbox order from 1 to 7.
		if (this.status_REQUESTED.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 1;
		}
		if (this.status_PART_APPROVED.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 2;
		}
		if (this.status_APPROVED.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 3;
		}
		if (this.status_PENDING_FINAL_APPROVAL.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 4;
		}
		if (this.status_LIVE.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 5;
		}
		if (this.status_REJECTED.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 6;
		}
		if (this.status_EXPIRED.isSelected()) {
			if (!status.equals("")) {
				status += ", ";
			}
			status += 7;
		}
		// Nothing is added when no box is checked, so every status then matches. For example,
		// checking only Approved and Expired builds "3, 7", which gives "tblAccrual.Status in (3,
		// 7)".
		if (!status.equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.Status in (" +
						status +
						")";
			} else {
				whereClause +=
						" and tblAccrual.Status in (" +
						status +
						")";
			}
		}

		// "between" needs both pickers set. If either is empty, no start-date condition is added
		// at all.
		if (this.startDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (this.startDateFrom.getSelectedDate() != null && this.startDateTo.getSelectedDate() != null) {
				LightDateField startDtFrom = new LightDateField();
				// The date is formatted with the application's date format, delimiter and database
				// format. The getDBQueryDate text is inserted as it is, with no quotes added here.
				startDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				startDtFrom.setDate(this.startDateFrom.getSelectedDate());

				LightDateField startDtTo = new LightDateField();
				startDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				startDtTo.setDate(this.startDateTo.getSelectedDate());

				String startDateSearch =
						"tblAccrual.StartDate between " + startDtFrom.getDBQueryDate() +
						" and " + startDtTo.getDBQueryDate();

				if (whereClause == null) {
					whereClause = " where " + startDateSearch;
				} else {
					whereClause += " and " + startDateSearch;
				}
			}
		} else {
			// For every operator other than "between", only startDateFrom is used, and startDateTo
			// is ignored even if it holds a date.
			if (this.startDateFrom.getSelectedDate() != null) {
				LightDateField startDt = new LightDateField();
				startDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				startDt.setDate(this.startDateFrom.getSelectedDate());

				String startDateSearch = null;
				if (this.startDateValue.getSelectedIndex() == dateValue_EQUAL) {
					startDateSearch = "tblAccrual.StartDate = " + startDt.getDBQueryDate();
				} else if (this.startDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
					startDateSearch = "tblAccrual.StartDate < " + startDt.getDBQueryDate();
				} else if (this.startDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
					startDateSearch = "tblAccrual.StartDate <= " + startDt.getDBQueryDate();
				} else if (this.startDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
					startDateSearch = "tblAccrual.StartDate > " + startDt.getDBQueryDate();
				} else if (this.startDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
					startDateSearch = "tblAccrual.StartDate >= " + startDt.getDBQueryDate();
				}

				// If the operator index matches none of the branches, no condition is added.
				if (startDateSearch != null) {
					if (whereClause == null) {
						whereClause = " where " + startDateSearch;
					} else {
						whereClause += " and " + startDateSearch;
					}
				}
			}
		}

		// The end date follows the same rules as the start date, applied to tblAccrual.EndDate.
		if (this.endDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			if (this.endDateFrom.getSelectedDate() != null && this.endDateTo.getSelectedDate() != null) {
				LightDateField endDtFrom = new LightDateField();
				endDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				endDtFrom.setDate(this.endDateFrom.getSelectedDate());

				LightDateField endDtTo = new LightDateField();
				endDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				endDtTo.setDate(this.endDateTo.getSelectedDate());

				String endDateSearch =
						"tblAccrual.EndDate between " + endDtFrom.getDBQueryDate() +
						" and " + endDtTo.getDBQueryDate();

				if (whereClause == null) {
					whereClause = " where " + endDateSearch;
				} else {
					whereClause += " and " + endDateSearch;
				}
			}
		} else {
			// Only endDateFrom is compared for single-date operators.
			if (this.endDateFrom.getSelectedDate() != null) {
				LightDateField endDt = new LightDateField();
				endDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				endDt.setDate(this.endDateFrom.getSelectedDate());

				String endDateSearch = null;
				if (this.endDateValue.getSelectedIndex() == dateValue_EQUAL) {
					endDateSearch = "tblAccrual.EndDate = " + endDt.getDBQueryDate();
				} else if (this.endDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
					endDateSearch = "tblAccrual.EndDate < " + endDt.getDBQueryDate();
				} else if (this.endDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
					endDateSearch = "tblAccrual.EndDate <= " + endDt.getDBQueryDate();
				} else if (this.endDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
					endDateSearch = "tblAccrual.EndDate > " + endDt.getDBQueryDate();
				} else if (this.endDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
					endDateSearch = "tblAccrual.EndDate >= " + endDt.getDBQueryDate();
				}

				if (endDateSearch != null) {
					if (whereClause == null) {
						whereClause = " where " + endDateSearch;
					} else {
						whereClause += " and " + endDateSearch;
					}
				}
			}
		}

		// Index 1 ("Yes") matches 'T' and index 2 ("No") matches 'F'; index 0 adds nothing.
		if (this.rolling.getSelectedIndex() > 0) {
			if (this.rolling.getSelectedIndex() == 1) {
				if (whereClause == null) {
					whereClause =
							" where tblAccrual.Rolling = 'T'";
				} else {
					whereClause +=
							" and tblAccrual.Rolling = 'T'";
				}
			} else if (this.rolling.getSelectedIndex() == 2) {
				if (whereClause == null) {
					whereClause =
							" where tblAccrual.Rolling = 'F'";
				} else {
					whereClause +=
							" and tblAccrual.Rolling = 'F'";
				}
			}
		}

		// The product clause begins with " where " and is placed inside a subquery over accrual
		// items, left-joined to products, so an accrual matches when at least one of its items
		// passes every product condition.
		String productWhereClause = getProductWhereClause();
		if (productWhereClause != null) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.ID in " +
						"(select tblAccrualItem.AccrualID from tblAccrualItem " +
						"left join tblProduct on " +
						"tblProduct.ID = tblAccrualItem.ProductID " +
						productWhereClause +
                                                ")";
			} else {
				whereClause +=
						" and tblAccrual.ID in " +
						"(select tblAccrualItem.AccrualID from tblAccrualItem " +
						"left join tblProduct on " +
						"tblProduct.ID = tblAccrualItem.ProductID " +
						productWhereClause +
                                                ")";
			}
		}

		// The brand is matched on the accrual item's own BrandID as well as, through
		// getProductWhereClause, on the product's BrandID for items that have a product. Both
		// conditions are applied with "and".
		if (this.brand.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblAccrual.ID in " +
						"(select tblAccrualItem.AccrualID from tblAccrualItem " +
						"where tblAccrualItem.BrandID = " +
						(getBrandID((String)this.brand.getSelectedItem())) +
                                                ")";
			} else {
				whereClause +=
						" and tblAccrual.ID in " +
						"(select tblAccrualItem.AccrualID from tblAccrualItem " +
						"where tblAccrualItem.BrandID = " +
						(getBrandID((String)this.brand.getSelectedItem())) +
                                                ")";
			}
		}

		// A null result means no criteria, so the caller must handle null as well as a clause.
		return whereClause;
	}

	/**
	 * Builds the conditions on tblProduct that getWhereClause nests in its accrual-item subquery,
	 * using the same where-then-and pattern. It returns null when no product field is set, and
	 * getWhereClause then adds no product subquery.
	 */
	public String getProductWhereClause() throws Exception {
		String whereClause = null;

		// The product code must match exactly, unlike the barcode and code fields further down,
		// which match anywhere in the text.
		if (!this.productCode.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.ProductCode = '" +
						StringManager.SQLStringFormat(this.productCode.getText()) + "'";
			} else {
				whereClause +=
						" and tblProduct.ProductCode = '" +
						StringManager.SQLStringFormat(this.productCode.getText()) + "'";
			}
		}

		// Matches the one product whose description was chosen, through its loaded ID.
		if (this.productDescription.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.ID = " +
						getProductID((String)this.productDescription.getSelectedItem());
			} else {
				whereClause +=
						" and tblProduct.ID = " +
						getProductID((String)this.productDescription.getSelectedItem());
			}
		}

		if (this.supplier.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.SupplierID = " +
						getSupplierID((String)this.supplier.getSelectedItem());
			} else {
				whereClause +=
						" and tblProduct.SupplierID = " +
						getSupplierID((String)this.supplier.getSelectedItem());
			}
		}

		// Index 1 ("Yes") matches Inactive 'T' and index 2 ("No") matches 'F'. A null Inactive
		// value matches neither.
		if (this.inactive.getSelectedIndex() > 0) {
			if (this.inactive.getSelectedIndex() == 1) {
				if (whereClause == null) {
					whereClause =
							" where tblProduct.Inactive = 'T'";
				} else {
					whereClause +=
							" and tblProduct.Inactive = 'T'";
				}
			} else if (this.inactive.getSelectedIndex() == 2) {
				if (whereClause == null) {
					whereClause =
							" where tblProduct.Inactive = 'F'";
				} else {
					whereClause +=
							" and tblProduct.Inactive = 'F'";
				}
			}
		}

		// "tblProduct.ID is null" also accepts accrual items with no product, which the left join
		// in getWhereClause leaves with a null product row. getWhereClause separately checks the
		// item's own BrandID.
		if (this.brand.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where (tblProduct.BrandID = " +
						getBrandID((String)this.brand.getSelectedItem()) + " or tblProduct.ID is null)";
			} else {
				whereClause +=
						" and (tblProduct.BrandID = " +
						getBrandID((String)this.brand.getSelectedItem()) + " or tblProduct.ID is null)";
			}
		}

		// Matches products whose brand belongs to the chosen brand owner. Unlike the brand
		// condition, items without a product do not pass here.
		if (this.brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.BrandID in " +
						"(select ID from tblBrand where BrandOwnerID = " +
						getBrandOwnerID((String)this.brandOwner.getSelectedItem()) + ")";
			} else {
				whereClause +=
						" and tblProduct.BrandID in " +
						"(select ID from tblBrand where BrandOwnerID = " +
						getBrandOwnerID((String)this.brandOwner.getSelectedItem()) + ")";
			}
		}

		if (this.productCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.ProductCategoryID = " +
						getProductCategoryID((String)this.productCategory.getSelectedItem());
			} else {
				whereClause +=
						" and tblProduct.ProductCategoryID = " +
						getProductCategoryID((String)this.productCategory.getSelectedItem());
			}
		}

		// Using "> 0" skips both the blank entry and index -1, which a typed value not in this
		// non-strict list gives.
		if (this.variety.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.Variety = '" +
						StringManager.SQLStringFormat((String)this.variety.getSelectedItem()) + "'";
			} else {
				whereClause +=
						" and tblProduct.Variety = '" +
						StringManager.SQLStringFormat((String)this.variety.getSelectedItem()) + "'";
			}
		}

		// Same rule as variety: only an entry picked from the list, past the blank one, adds a
		// condition.
		if (this.variant.getSelectedIndex() > 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.Variant = '" +
						StringManager.SQLStringFormat((String)this.variant.getSelectedItem()) + "'";
			} else {
				whereClause +=
						" and tblProduct.Variant = '" +
						StringManager.SQLStringFormat((String)this.variant.getSelectedItem()) + "'";
			}
		}

		if (this.productLevel.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.ProductLevelID = " +
						getProductLevelID((String)this.productLevel.getSelectedItem());
			} else {
				whereClause +=
						" and tblProduct.ProductLevelID = " +
						getProductLevelID((String)this.productLevel.getSelectedItem());
			}
		}

		if (this.palletType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.PalletTypeID = " +
						getPalletTypeID((String)this.palletType.getSelectedItem());
			} else {
				whereClause +=
						" and tblProduct.PalletTypeID = " +
						getPalletTypeID((String)this.palletType.getSelectedItem());
			}
		}

		// The position selected in Duty.dutyTypes is written as the DutyTypeID. For example,
		// choosing the third entry, index 2, searches for DutyTypeID 2.
		if (this.dutyType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.DutyTypeID = " +
						this.dutyType.getSelectedIndex();
			} else {
				whereClause +=
						" and tblProduct.DutyTypeID = " +
						this.dutyType.getSelectedIndex();
			}
		}

		// The % on both sides makes this a contains match, so "12" finds any commodity code with
		// 12 anywhere in it.
		if (!this.commodityCode.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.CommodityCode like '%" +
						StringManager.SQLStringFormat(this.commodityCode.getText()) + "%'";
			} else {
				whereClause +=
						" and tblProduct.CommodityCode like '%" +
						StringManager.SQLStringFormat(this.commodityCode.getText()) + "%'";
			}
		}

		// Contains match on the bottle barcode, as for the commodity code.
		if (!this.bottleBarcode.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.BottleBarcode like '%" +
						StringManager.SQLStringFormat(this.bottleBarcode.getText()) + "%'";
			} else {
				whereClause +=
						" and tblProduct.BottleBarcode like '%" +
						StringManager.SQLStringFormat(this.bottleBarcode.getText()) + "%'";
			}
		}

		// Contains match on the case barcode.
		if (!this.caseBarcode.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.CaseBarcode like '%" +
						StringManager.SQLStringFormat(this.caseBarcode.getText()) + "%'";
			} else {
				whereClause +=
						" and tblProduct.CaseBarcode like '%" +
						StringManager.SQLStringFormat(this.caseBarcode.getText()) + "%'";
			}
		}

		// Contains match on the bottle product code.
		if (!this.sageProductCodeBottle.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.SageProductCodeBottle like '%" +
						StringManager.SQLStringFormat(this.sageProductCodeBottle.getText()) + "%'";
			} else {
				whereClause +=
						" and tblProduct.SageProductCodeBottle like '%" +
						StringManager.SQLStringFormat(this.sageProductCodeBottle.getText()) + "%'";
			}
		}

		// Contains match on the case product code.
		if (!this.sageProductCodeCase.getText().equals("")) {
			if (whereClause == null) {
				whereClause =
						" where tblProduct.SageProductCodeCase like '%" +
						StringManager.SQLStringFormat(this.sageProductCodeCase.getText()) + "%'";
			} else {
				whereClause +=
						" and tblProduct.SageProductCodeCase like '%" +
						StringManager.SQLStringFormat(this.sageProductCodeCase.getText()) + "%'";
			}
		}

		// Index 1 matches LegalDueDiligence 'T' and index 2 matches 'F'; index 0 adds nothing.
		if (this.legalDueDiligence.getSelectedIndex() > 0) {
			if (this.legalDueDiligence.getSelectedIndex() == 1) {
				if (whereClause == null) {
					whereClause =
							" where tblProduct.LegalDueDiligence = 'T'";
				} else {
					whereClause +=
							" and tblProduct.LegalDueDiligence = 'T'";
				}
			} else if (this.legalDueDiligence.getSelectedIndex() == 2) {
				if (whereClause == null) {
					whereClause =
							" where tblProduct.LegalDueDiligence = 'F'";
				} else {
					whereClause +=
							" and tblProduct.LegalDueDiligence = 'F'";
				}
			}
		}

		// Returns null when no product field is set.
		return whereClause;
	}
}
