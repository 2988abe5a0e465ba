/*
 * Maintains one user's access rights in a Swing panel. The rights are a set of yes/no flags and
 * three three-level access choices held in one tblAccessRights row keyed by UserID, plus three
 * tabbed sub-panels for task, customer and accrual rights. find clears the controls, loads the row
 * into them and then asks each sub-panel to load the same user. save builds an update or an insert
 * depending on whether a row exists, saves each sub-panel and commits them together, rolling back
 * on a SQLException. modified re-reads the row, compares it with the controls and adds in each
 * sub-panel's own result; the no-argument find and save use the userID stored by the one-argument
 * versions.
 */
package com.welrira.hsl;

import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

//========================================================
//	Class:			AccessRights
//
// 	Description:	Defines the panel used to maintain user
//					access rights.
//
//==========================================================

class AccessRights extends JPanel implements ApplicationScreenInterface {
	
	// 
	// Access right types.
	//
	public static final String[] accessTypes = {"None", "Read-only", "Read-Write"};
	
	/**
	 * Level values stored in the PriceBuildAccess, CustomerAccountAdminAccess and
	 * AccrualInvoiceAccess columns. Each equals the position of its label in accessTypes, so 1
	 * selects "Read-only" in the combo boxes.
	 */
	public static final int accessType_NONE = 0;
	public static final int accessType_READ_ONLY = 1;
	public static final int accessType_READ_WRITE = 2;
	
	// 
	// The currently selected user.
	//
	private String userID;
	
	//
	// Controls on the output panel
	//
	private JCheckBox deleteRecords = new JCheckBox("", false);
	/**
	 * Each combo box lists accessTypes, and its selected index is both what is saved and what
	 * modified compares, so reordering or inserting entries in accessTypes changes the meaning of
	 * values already stored.
	 */
	private JComboBox priceBuildAccess = new JComboBox(accessTypes);
	private JComboBox customerAccountAdminAccess = new JComboBox(accessTypes);
	private JComboBox accrualInvoiceAccess = new JComboBox(accessTypes);
	/**
	 * Each check box maps to one T/F column of tblAccessRights. A new flag needs a field here, a
	 * label and wrapper in setupDetailPanel, a reset in clear, and matching entries in the select,
	 * update, insert and modified comparisons, all kept in the same column order.
	 */
	private JCheckBox updateParentCustomer = new JCheckBox("", false);
	private JCheckBox approveOfficePO = new JCheckBox("", false);
	private JCheckBox addFOCSalesOrders = new JCheckBox("", false);
	private JCheckBox restrictCustomerBySalesRep = new JCheckBox("", false);
	private JCheckBox restrictAccrualByOwner = new JCheckBox("", false);
	private JCheckBox allocateAccrualBudgetCategory = new JCheckBox("", false);
	private JCheckBox approveAccrualsMargin = new JCheckBox("", false);
	private JCheckBox approveAccrualsMarketing = new JCheckBox("", false);
	private JCheckBox restrictSalesByMonthReportBySalesRep = new JCheckBox("", false);
	private JCheckBox restrictYearOnYearReportBySalesRep = new JCheckBox("", false);
	private JCheckBox restrictCustomerPLReportBySalesRep = new JCheckBox("", false);
	private JCheckBox changePOExchangeRates = new JCheckBox("", false);
	private JCheckBox changeNationalAccountBrandsStocked = new JCheckBox("", false);
	private JCheckBox editProducts = new JCheckBox("", false);
	private JCheckBox viewInactiveProducts = new JCheckBox("", false);
	
	/**
	 * Sub-panels shown as the three tabs; the init, clear, find, save and modified methods here
	 * each forward to them after handling this panel's own row.
	 */
	private TaskAccessRights taskAccessRights = new TaskAccessRights();
	private CustomerAccessRights customerAccessRights = new CustomerAccessRights();
	private AccrualAccessRights accrualAccessRights  = new AccrualAccessRights();
	
	//------------------------------------------------
	// 	Method:			AccessRights (Constructor)
	//  
	// 	Description:	Instantiate the class.
	//------------------------------------------------
	
	AccessRights() {

		//
		// Draw the border for the task access rights panel.
		// 
		TitledBorder taskAccessRightsBorder = new TitledBorder(" Access Tasks For ");
		// Each tab panel gets a titled border in the shared Params colour and font, wrapped around
		// a 5-pixel empty border so its contents keep clear of the title line.
		taskAccessRightsBorder.setTitleColor(Params.titleColour);
		taskAccessRightsBorder.setTitleFont(Params.titleFont);
		taskAccessRights.setBorder(new CompoundBorder(taskAccessRightsBorder, new EmptyBorder(5, 5, 5, 5)));
		
		//
		// Draw the border for the customer access rights panel.
		// 
		TitledBorder customerAccessRightsBorder = new TitledBorder(" Access Customers For ");
		customerAccessRightsBorder.setTitleColor(Params.titleColour);
		customerAccessRightsBorder.setTitleFont(Params.titleFont);
		customerAccessRights.setBorder(new CompoundBorder(customerAccessRightsBorder, new EmptyBorder(5, 5, 5, 5)));
		
		//
		// Draw the border for the accrual access rights panel.
		// 
		TitledBorder accrualAccessRightsBorder = new TitledBorder(" Access Accruals For ");
		accrualAccessRightsBorder.setTitleColor(Params.titleColour);
		accrualAccessRightsBorder.setTitleFont(Params.titleFont);
		accrualAccessRights.setBorder(new CompoundBorder(accrualAccessRightsBorder, new EmptyBorder(5, 5, 5, 5)));
		
		// Layout the output panel.
		// 
		JTabbedPane accessRightsPane = new JTabbedPane();
		// The order of these adds fixes the tab order the user sees: Tasks, Customers, Accruals.
		accessRightsPane.add("Tasks", taskAccessRights);
		accessRightsPane.add("Customers", customerAccessRights);
		accessRightsPane.add("Accruals", accrualAccessRights);
		
		// The flag and access-level grid sits at the top at its preferred height, while the tabbed
		// pane takes the CENTER area and so receives any extra space when the panel is resized.
		setLayout(new BorderLayout(0, 0));
		add(setupDetailPanel(),BorderLayout.NORTH);
		add(accessRightsPane, BorderLayout.CENTER);

		// Outer 5-pixel margin on all four sides of the whole panel.
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	//------------------------------------------------
	// 	Method:			setupDetailPanel
	//  
	// 	Description:	Layout the panel at the top 
	//					of the output window that
	//					allows the user to modify the
	//					access details that apply to all
	//					of a users accesses.
	//------------------------------------------------
	private JPanel setupDetailPanel() {
		
		// Layout the panels.
		JPanel deleteRecordsPanel = new JPanel();
		// Each control is wrapped in its own left-aligned FlowLayout panel, so the GridLayout cell
		// it is later placed in stretches the wrapper rather than the check box or combo box
		// itself.
		deleteRecordsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		deleteRecordsPanel.add(deleteRecords);	
		
		JPanel priceBuildAccessPanel = new JPanel();
		// Combo-box wrappers use a 4-pixel horizontal gap, which FlowLayout also applies at the
		// leading edge, so each combo box sits slightly in from its cell edge, unlike the check
		// boxes whose wrappers use no gap.
		priceBuildAccessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		priceBuildAccessPanel.add(priceBuildAccess);
		
		JPanel customerAccountAdminAccessPanel = new JPanel();
		customerAccountAdminAccessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		customerAccountAdminAccessPanel.add(customerAccountAdminAccess);
		
		JPanel accrualInvoiceAccessPanel = new JPanel();
		accrualInvoiceAccessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		accrualInvoiceAccessPanel.add(accrualInvoiceAccess);
		
		JPanel updateParentCustomerPanel = new JPanel();
		updateParentCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		updateParentCustomerPanel.add(updateParentCustomer);	
		
		JPanel approveOfficePOPanel = new JPanel();
		approveOfficePOPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		approveOfficePOPanel.add(approveOfficePO);	
		
		JPanel addFOCSalesOrdersPanel = new JPanel();
		addFOCSalesOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addFOCSalesOrdersPanel.add(addFOCSalesOrders);	
		
		JPanel restrictCustomerBySalesRepPanel = new JPanel();
		restrictCustomerBySalesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		restrictCustomerBySalesRepPanel.add(restrictCustomerBySalesRep);	
		
		JPanel restrictAccrualByOwnerPanel = new JPanel();
		restrictAccrualByOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		restrictAccrualByOwnerPanel.add(restrictAccrualByOwner);
		
		JPanel allocateAccrualBudgetCategoryPanel = new JPanel();
		allocateAccrualBudgetCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		allocateAccrualBudgetCategoryPanel.add(allocateAccrualBudgetCategory);	
		
		JPanel approveAccrualsMarginPanel = new JPanel();
		approveAccrualsMarginPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		approveAccrualsMarginPanel.add(approveAccrualsMargin);
		
		JPanel approveAccrualsMarketingPanel = new JPanel();
		approveAccrualsMarketingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		approveAccrualsMarketingPanel.add(approveAccrualsMarketing);
		
		JPanel restrictSalesByMonthReportBySalesRepPanel = new JPanel();
		restrictSalesByMonthReportBySalesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		restrictSalesByMonthReportBySalesRepPanel.add(restrictSalesByMonthReportBySalesRep);
		
		JPanel restrictYearOnYearReportBySalesRepPanel = new JPanel();
		restrictYearOnYearReportBySalesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		restrictYearOnYearReportBySalesRepPanel.add(restrictYearOnYearReportBySalesRep);
		
		JPanel restrictCustomerPLReportBySalesRepPanel = new JPanel();
		restrictCustomerPLReportBySalesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		restrictCustomerPLReportBySalesRepPanel.add(restrictCustomerPLReportBySalesRep);
		
		JPanel changePOExchangeRatesPanel = new JPanel();
		changePOExchangeRatesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		changePOExchangeRatesPanel.add(changePOExchangeRates);
		
		JPanel changeNationalAccountBrandsStockedPanel = new JPanel();
		changeNationalAccountBrandsStockedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		changeNationalAccountBrandsStockedPanel.add(changeNationalAccountBrandsStocked);
		
		JPanel editProductsPanel = new JPanel();
		editProductsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		editProductsPanel.add(editProducts);
		
		JPanel viewInactiveProductsPanel = new JPanel();
		viewInactiveProductsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		viewInactiveProductsPanel.add(viewInactiveProducts);
		
		JPanel labelsPanel1 = new JPanel();
		// GridLayout with 8 rows and 0 columns gives one column of eight cells. The label at
		// position i lines up with the wrapper at position i of fieldsPanel1, so the two lists
		// must stay in the same order.
		labelsPanel1.setLayout(new GridLayout(8, 0, 0, 7));
		labelsPanel1.add(new JLabel("Delete records: "));
		labelsPanel1.add(new JLabel("Update parent customer: "));
		labelsPanel1.add(new JLabel("Approve office PO: "));
		labelsPanel1.add(new JLabel("Add free of charge sales orders: "));
		labelsPanel1.add(new JLabel("Restrict customers by sales rep: "));
		labelsPanel1.add(new JLabel("Restrict accruals by sales rep: "));
		labelsPanel1.add(new JLabel("Allocate accrual budget categories: "));
		labelsPanel1.add(new JLabel("Approve accruals - Margin budget: "));
		
		JPanel labelsPanel2 = new JPanel();
		// Second column pair: these eight labels match fieldsPanel2 in order, starting with the
		// marketing-budget approval flag and ending with viewing inactive products.
		labelsPanel2.setLayout(new GridLayout(8, 0, 0, 7));
		labelsPanel2.add(new JLabel("Approve accruals - Marketing budget: "));
		labelsPanel2.add(new JLabel("Restrict sales by month report by sales rep: "));
		labelsPanel2.add(new JLabel("Restrict year on year report by sales rep: "));
		labelsPanel2.add(new JLabel("Restrict customer PL report by sales rep: "));
		labelsPanel2.add(new JLabel("Change PO exchange rates: "));
		labelsPanel2.add(new JLabel("Change national account outlet brands stocked: "));
		labelsPanel2.add(new JLabel("Edit product details: "));
		labelsPanel2.add(new JLabel("View inactive products: "));
				
		JPanel labelsPanel3 = new JPanel();
		// Three rows for the combo-box settings, matched in order with fieldsPanel3: price build,
		// customer account admin, accrual invoice.
		labelsPanel3.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel3.add(new JLabel("Price build access: "));
		labelsPanel3.add(new JLabel("Customer account admin access: "));
		labelsPanel3.add(new JLabel("Accrual invoice access: "));
		
		JPanel fieldsPanel1 = new JPanel();
		// Order must match labelsPanel1: delete records first, margin-budget approval eighth.
		fieldsPanel1.setLayout(new GridLayout(8, 0, 0, 0));
		fieldsPanel1.add(deleteRecordsPanel);
		fieldsPanel1.add(updateParentCustomerPanel);
		fieldsPanel1.add(approveOfficePOPanel);
		fieldsPanel1.add(addFOCSalesOrdersPanel);
		fieldsPanel1.add(restrictCustomerBySalesRepPanel);
		fieldsPanel1.add(restrictAccrualByOwnerPanel);
		fieldsPanel1.add(allocateAccrualBudgetCategoryPanel);
		fieldsPanel1.add(approveAccrualsMarginPanel);
		
		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(8, 0, 0, 0));
		fieldsPanel2.add(approveAccrualsMarketingPanel);
		fieldsPanel2.add(restrictSalesByMonthReportBySalesRepPanel);
		fieldsPanel2.add(restrictYearOnYearReportBySalesRepPanel);
		fieldsPanel2.add(restrictCustomerPLReportBySalesRepPanel);
		fieldsPanel2.add(changePOExchangeRatesPanel);
		fieldsPanel2.add(changeNationalAccountBrandsStockedPanel);
		fieldsPanel2.add(editProductsPanel);
		fieldsPanel2.add(viewInactiveProductsPanel);
				
		JPanel fieldsPanel3 = new JPanel();
		fieldsPanel3.setLayout(new GridLayout(3, 0, 0, 0));
		fieldsPanel3.add(priceBuildAccessPanel);
		fieldsPanel3.add(customerAccountAdminAccessPanel);
		fieldsPanel3.add(accrualInvoiceAccessPanel);
		
		JPanel detailPanel1 = new JPanel();
		// Left-aligned flow with no gaps keeps each label grid directly against its field grid.
		detailPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel1.add(labelsPanel1);
		detailPanel1.add(fieldsPanel1);
		// A label made of spaces serves only as a horizontal spacer between the two label/field
		// column pairs.
		detailPanel1.add(new JLabel("     "));
		detailPanel1.add(labelsPanel2);
		detailPanel1.add(fieldsPanel2);
		
		JPanel detailPanel2 = new JPanel();
		detailPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel2.add(labelsPanel3);
		detailPanel2.add(fieldsPanel3);
		
		JPanel detailPanel = new JPanel();
		// Two rows, one for the sixteen check boxes and one for the three combo boxes; GridLayout
		// gives every cell the same size, so the combo row is as tall as the check-box row.
		detailPanel.setLayout(new GridLayout(2, 0, 0, 5));
		detailPanel.add(detailPanel1);
		detailPanel.add(detailPanel2);
		// Left inset of 5 pixels only; top, bottom and right are zero.
		detailPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
		return detailPanel;
	}
	
	
	//------------------------------------------------
	// 	Method:			init	
	//  
	// 	Description:	Initialise the panel.
	//------------------------------------------------

	public void init() {

		// Only forwards to the sub-panels; this panel's own controls need no setup beyond
		// construction.
		taskAccessRights.init();
		customerAccessRights.init();
		accrualAccessRights.init();
	}
	
	//------------------------------------------------
	// 	Method:			clearFilter	
	//  
	// 	Description:	Clears the find filter.
	//------------------------------------------------

	public void clearFilter() {
	}
	
	//------------------------------------------------
	// 	Method:			clear	
	//  
	// 	Description:	Clears the panel
	//------------------------------------------------

	public void clear() {

		// Every flag is unticked and every level set to index 0 ("None"). These are the same
		// values modified uses as the stored state when no row exists.
		deleteRecords.setSelected(false);
		priceBuildAccess.setSelectedIndex(0);
		customerAccountAdminAccess.setSelectedIndex(0);
		accrualInvoiceAccess.setSelectedIndex(0);
		updateParentCustomer.setSelected(false);
		approveOfficePO.setSelected(false);
		addFOCSalesOrders.setSelected(false);
		restrictCustomerBySalesRep.setSelected(false);
		restrictAccrualByOwner.setSelected(false);
		allocateAccrualBudgetCategory.setSelected(false);
		approveAccrualsMargin.setSelected(false);
		approveAccrualsMarketing.setSelected(false);
		restrictSalesByMonthReportBySalesRep.setSelected(false);
		restrictYearOnYearReportBySalesRep.setSelected(false);
		restrictCustomerPLReportBySalesRep.setSelected(false);
		changePOExchangeRates.setSelected(false);
		changeNationalAccountBrandsStocked.setSelected(false);
		editProducts.setSelected(false);
		viewInactiveProducts.setSelected(false);
		// Sub-panels are cleared as well, so find starts from an empty state on every tab.
		taskAccessRights.clear();
		customerAccessRights.clear();
		accrualAccessRights.clear();
	}
	
	//------------------------------------------------
	// 	Method:			find	
	//  
	// 	Description:	Find a record for the given
	//					user id.
	//
	//	Arguments:		userID	The ID of the user.
	//------------------------------------------------

	public void find(String userID) {
		
		// Stores the user so that later no-argument find, save and modified calls act on the same
		// row.
		this.userID = userID;
		find();
	}
	
	//------------------------------------------------
	// 	Method:			find	
	//  
	// 	Description:	Find the record for the
	//					current user.
	//------------------------------------------------

	public void find() {

		//
		// Clear any current values.
		//
		clear();

		// Column order in this select fixes the result-set indexes read below, 1 for DeleteRecords
		// through 19 for ViewInactiveProducts; inserting a column shifts every later index. The
		// user ID goes through StringManager.SQLStringFormat before it is placed between the
		// quotes.
		String query = 
			" select " +
			"	DeleteRecords, " +
			"	PriceBuildAccess, " +
			"	CustomerAccountAdminAccess, " +
			"	AccrualInvoiceAccess, " +
			"	UpdateParentCustomer, " +
			"	ApproveOfficePO, " +
			"	AddFOCSalesOrders, " +
			"	RestrictCustomerBySalesRep, " +
			"	RestrictAccrualByOwner, " +
			"	AllocateAccrualBudgetCategory, " +
			"	ApproveAccrualsMargin, " +
			"	ApproveAccrualsMarketing, " +
			"	RestrictSalesByMonthReportBySalesRep, " +
			"	RestrictYearOnYearReportBySalesRep, " +
			"	RestrictCustomerPLReportBySalesRep, " +
			"	ChangePOExchangeRates, " +
			"	ChangeNationalAccountBrandsStocked, " +
			"	EditProducts, " +
			"	ViewInactiveProducts " +
			"from " +
			"	tblAccessRights " +
			"where " +
			"	UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		
		try {

			// Only the first matching row is read. With no row the controls keep the values clear
			// set above, so a user without a row shows all flags off and all levels at None. The
			// result set is read completely and closed before the sub-panel finds, because a JDBC
			// Statement keeps only one open ResultSet.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// 
			// Populate the controls from the result set.
			//
			if(resultSet.next()) {
				// Flags arrive as text and levels as integers. These locals shadow the fields, so
				// the controls are reached through this. below.
				String deleteRecords = resultSet.getString(1);
				// getInt returns 0 for a SQL NULL, so a null level shows as "None".
				int priceBuildAccess = resultSet.getInt(2);
				int customerAccountAdminAccess = resultSet.getInt(3);
				int accrualInvoiceAccess = resultSet.getInt(4);
				String updateParentCustomer = resultSet.getString(5);
				String approveOfficePO = resultSet.getString(6);
				String addFOCSalesOrders = resultSet.getString(7);
				String restrictCustomerBySalesRep = resultSet.getString(8);
				String restrictAccrualByOwner = resultSet.getString(9);
				String allocateAccrualBudgetCategory = resultSet.getString(10);
				String approveAccrualsMargin = resultSet.getString(11);
				String approveAccrualsMarketing = resultSet.getString(12);
				String restrictSalesByMonthReportBySalesRep = resultSet.getString(13);
				String restrictYearOnYearReportBySalesRep = resultSet.getString(14);
				String restrictCustomerPLReportBySalesRep = resultSet.getString(15);
				String changePOExchangeRates = resultSet.getString(16);
				String changeNationalAccountBrandsStocked = resultSet.getString(17);
				String editProducts = resultSet.getString(18);
				String viewInactiveProducts = resultSet.getString(19);
				
				// A flag is ticked only when the column holds exactly "T"; null, "F", lowercase
				// "t" or any other text leaves it unticked. The same rule applies to every flag
				// below.
				if(deleteRecords != null && deleteRecords.equals("T")) {
					this.deleteRecords.setSelected(true);
				}
				else {
					this.deleteRecords.setSelected(false);
				}
					
				if(updateParentCustomer != null && updateParentCustomer.equals("T")) {
					this.updateParentCustomer.setSelected(true);
				}
				else {
					this.updateParentCustomer.setSelected(false);
				}
					
				if(approveOfficePO != null && approveOfficePO.equals("T")) {
					this.approveOfficePO.setSelected(true);
				}
				else {
					this.approveOfficePO.setSelected(false);
				}
					
				if(addFOCSalesOrders != null && addFOCSalesOrders.equals("T")) {
					this.addFOCSalesOrders.setSelected(true);
				}
				else {
					this.addFOCSalesOrders.setSelected(false);
				}
					
				if(restrictCustomerBySalesRep != null && restrictCustomerBySalesRep.equals("T")) {
					this.restrictCustomerBySalesRep.setSelected(true);
				}
				else {
					this.restrictCustomerBySalesRep.setSelected(false);
				}
					
				if(restrictAccrualByOwner != null && restrictAccrualByOwner.equals("T")) {
					this.restrictAccrualByOwner.setSelected(true);
				}
				else {
					this.restrictAccrualByOwner.setSelected(false);
				}
					
				if(allocateAccrualBudgetCategory != null && allocateAccrualBudgetCategory.equals("T")) {
					this.allocateAccrualBudgetCategory.setSelected(true);
				}
				else {
					this.allocateAccrualBudgetCategory.setSelected(false);
				}
					
				if(approveAccrualsMargin != null && approveAccrualsMargin.equals("T")) {
					this.approveAccrualsMargin.setSelected(true);
				}
				else {
					this.approveAccrualsMargin.setSelected(false);
				}
					
				if(approveAccrualsMarketing != null && approveAccrualsMarketing.equals("T")) {
					this.approveAccrualsMarketing.setSelected(true);
				}
				else {
					this.approveAccrualsMarketing.setSelected(false);
				}
					
				if(restrictSalesByMonthReportBySalesRep != null && restrictSalesByMonthReportBySalesRep.equals("T")) {
					this.restrictSalesByMonthReportBySalesRep.setSelected(true);
				}
				else {
					this.restrictSalesByMonthReportBySalesRep.setSelected(false);
				}
					
				if(restrictYearOnYearReportBySalesRep != null && restrictYearOnYearReportBySalesRep.equals("T")) {
					this.restrictYearOnYearReportBySalesRep.setSelected(true);
				}
				else {
					this.restrictYearOnYearReportBySalesRep.setSelected(false);
				}
					
				if(restrictCustomerPLReportBySalesRep != null && restrictCustomerPLReportBySalesRep.equals("T")) {
					this.restrictCustomerPLReportBySalesRep.setSelected(true);
				}
				else {
					this.restrictCustomerPLReportBySalesRep.setSelected(false);
				}
					
				if(changePOExchangeRates != null && changePOExchangeRates.equals("T")) {
					this.changePOExchangeRates.setSelected(true);
				}
				else {
					this.changePOExchangeRates.setSelected(false);
				}
					
				if(changeNationalAccountBrandsStocked != null && changeNationalAccountBrandsStocked.equals("T")) {
					this.changeNationalAccountBrandsStocked.setSelected(true);
				}
				else {
					this.changeNationalAccountBrandsStocked.setSelected(false);
				}
					
				if(editProducts != null && editProducts.equals("T")) {
					this.editProducts.setSelected(true);
				}
				else {
					this.editProducts.setSelected(false);
				}
					
				if(viewInactiveProducts != null && viewInactiveProducts.equals("T")) {
					this.viewInactiveProducts.setSelected(true);
				}
				else {
					this.viewInactiveProducts.setSelected(false);
				}
					
				// A stored level must be 0, 1 or 2. setSelectedIndex throws
				// IllegalArgumentException for an index outside the list, and only SQLException is
				// caught here. For example, 2 selects "Read-Write".
				this.priceBuildAccess.setSelectedIndex(priceBuildAccess);
				this.customerAccountAdminAccess.setSelectedIndex(customerAccountAdminAccess);
				this.accrualInvoiceAccess.setSelectedIndex(accrualInvoiceAccess);
			}	
			
			// 
			// Close the result set.
			//
			resultSet.close();
			
			// 
			// Find the task access records.
			//
			taskAccessRights.find(userID);
			
			// 
			// Find the customer access records.
			//
			customerAccessRights.find(userID);
			
			// 
			// Find the accrual access records.
			//
			accrualAccessRights.find(userID);
		}
		catch(SQLException ex) {
			// A database error is shown in a dialog with its message, SQL state and vendor code
			// and is not rethrown. A failure in the select or while reading the row also skips the
			// three sub-panel finds, so those tabs stay cleared.
			JOptionPane.showMessageDialog(
				Params.frame, 
				ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);
		}	
	}
	
	//------------------------------------------------
	// 	Method:			add
	//  
	// 	Description:	Add a new record using the
	//					current values in the detail
	//					panel.
	//------------------------------------------------
	
	public void add() {
	}
		
	//------------------------------------------------
	// 	Method:			delete
	//  
	// 	Description:	Delete the current record.
	//------------------------------------------------
	
	public void delete() throws Exception {
	
	}
	
	//------------------------------------------------
	// 	Method:			save
	//  
	// 	Description:	Save the record for the supplied
	//					user.
	//
	//	Arguments:		userID		The ID of the user.
	//
	//	Exceptions:		Exception	If any error occurs.
	//
	//------------------------------------------------
	
	public void save(String userID) throws Exception {
	
		// Sets the stored user before saving so the no-argument save writes that user's row; the
		// ID stays set afterwards even if the save fails.
		this.userID = userID;
		save();
	}
	
	//------------------------------------------------
	// 	Method:			save
	//  
	// 	Description:	Updates or inserts the current
	//					record.
	//
	//	Exceptions:		Exception	If any error occurs.
	//
	//------------------------------------------------
	
	
	public void save() throws Exception {
	
		// Each flag becomes a quoted SQL literal, 'T' when ticked and 'F' otherwise, with the
		// single quotes included so it can be concatenated straight into the statement. For
		// example, a ticked delete-records box yields DeleteRecords = 'T'.
		String deleteRecords = "'F'";
		if(this.deleteRecords.isSelected()) {
			deleteRecords = "'T'";
		}
		
		String updateParentCustomer = "'F'";
		if(this.updateParentCustomer.isSelected()) {
			updateParentCustomer = "'T'";
		}
		
		String approveOfficePO = "'F'";
		if(this.approveOfficePO.isSelected()) {
			approveOfficePO = "'T'";
		}
		
		String addFOCSalesOrders = "'F'";
		if(this.addFOCSalesOrders.isSelected()) {
			addFOCSalesOrders = "'T'";
		}
		
		String restrictCustomerBySalesRep = "'F'";
		if(this.restrictCustomerBySalesRep.isSelected()) {
			restrictCustomerBySalesRep = "'T'";
		}
		
		String restrictAccrualByOwner = "'F'";
		if(this.restrictAccrualByOwner.isSelected()) {
			restrictAccrualByOwner = "'T'";
		}
		
		String allocateAccrualBudgetCategory = "'F'";
		if(this.allocateAccrualBudgetCategory.isSelected()) {
			allocateAccrualBudgetCategory = "'T'";
		}
		
		String approveAccrualsMargin = "'F'";
		if(this.approveAccrualsMargin.isSelected()) {
			approveAccrualsMargin = "'T'";
		}
		
		String approveAccrualsMarketing = "'F'";
		if(this.approveAccrualsMarketing.isSelected()) {
			approveAccrualsMarketing = "'T'";
		}
		
		String restrictSalesByMonthReportBySalesRep = "'F'";
		if(this.restrictSalesByMonthReportBySalesRep.isSelected()) {
			restrictSalesByMonthReportBySalesRep = "'T'";
		}
		
		String restrictYearOnYearReportBySalesRep = "'F'";
		if(this.restrictYearOnYearReportBySalesRep.isSelected()) {
			restrictYearOnYearReportBySalesRep = "'T'";
		}
		
		String restrictCustomerPLReportBySalesRep = "'F'";
		if(this.restrictCustomerPLReportBySalesRep.isSelected()) {
			restrictCustomerPLReportBySalesRep = "'T'";
		}
		
		String changePOExchangeRates = "'F'";
		if(this.changePOExchangeRates.isSelected()) {
			changePOExchangeRates = "'T'";
		}
		
		String changeNationalAccountBrandsStocked = "'F'";
		if(this.changeNationalAccountBrandsStocked.isSelected()) {
			changeNationalAccountBrandsStocked = "'T'";
		}
		
		String editProducts = "'F'";
		if(this.editProducts.isSelected()) {
			editProducts = "'T'";
		}
		
		String viewInactiveProducts = "'F'";
		if(this.viewInactiveProducts.isSelected()) {
			viewInactiveProducts = "'T'";
		}
		
		//
		// Does a record for the specified user already exist?
		//
		boolean update = false;
		
		// Existence check only. Selecting the constant 0 returns one row per matching record, and
		// any row at all switches the save to an update.
		String query =
			" select 0 from " +
			"	tblAccessRights where " +
			"	UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		
		// The existence query runs on the shared Params.db_statement, and its result set is closed
		// before the save statement is executed on the same statement.
		try {

			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			if(resultSet.next()) {
				// Several rows for one user would still just set this flag; the update's where
				// clause then applies to every one of them.
				update = true;
			}	
			
			// 
			// Close the result set.
			//
			resultSet.close();
		}	
		catch(SQLException ex) {	
			// A failure of the existence check is rethrown as a plain Exception with message, SQL
			// state and vendor code. No rollback is attempted because this method has written
			// nothing yet.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}	
		
		// 
		// Setup the save statement.
		//
		String saveStatement = "";

		// The update rewrites every column for the user; the insert also supplies UserID. Access
		// levels are written unquoted as the combo-box index, 0 to 2.
		if(update) {
			
			// For a user with only delete records ticked and price build at Read-only, the set
			// clause begins DeleteRecords = 'T', PriceBuildAccess = 1, CustomerAccountAdminAccess
			// = 0, and every later flag is 'F'.
			saveStatement = 
				" update " +
				"	tblAccessRights " +
				"set " +
				"	DeleteRecords = " + deleteRecords + ", " +
				"	PriceBuildAccess = " + priceBuildAccess.getSelectedIndex() + ", " +
				"	CustomerAccountAdminAccess = " + customerAccountAdminAccess.getSelectedIndex() + ", " +	
				"	AccrualInvoiceAccess = " + accrualInvoiceAccess.getSelectedIndex() + ", " +
                "	UpdateParentCustomer = " + updateParentCustomer + ", " +
				"	ApproveOfficePO = " + approveOfficePO + ", " +
				"	AddFOCSalesOrders = " + addFOCSalesOrders + ", " +	
				"	RestrictCustomerBySalesRep = " + restrictCustomerBySalesRep + ", " +
				"	RestrictAccrualByOwner = " + restrictAccrualByOwner + ", " +
				"	AllocateAccrualBudgetCategory = " + allocateAccrualBudgetCategory + ", " +	
				"	ApproveAccrualsMargin = " + approveAccrualsMargin + ", " +
				"	ApproveAccrualsMarketing = " + approveAccrualsMarketing + ", " +
				"	RestrictSalesByMonthReportBySalesRep = " + restrictSalesByMonthReportBySalesRep + ", " +	
				"	RestrictYearOnYearReportBySalesRep = " + restrictYearOnYearReportBySalesRep + ", " +
				"	RestrictCustomerPLReportBySalesRep = " + restrictCustomerPLReportBySalesRep + ", " +
				"	ChangePOExchangeRates = " + changePOExchangeRates + ", " +	
				"	ChangeNationalAccountBrandsStocked = " + changeNationalAccountBrandsStocked + ", " +
				"	EditProducts = " + editProducts + ", " +
				"	ViewInactiveProducts = " + viewInactiveProducts + " " +
				"where " +
				"	 UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		}
		else {
			// The column list and the values list must stay in the same order. Most values are 'T'
			// or 'F' text, so a value placed under the wrong flag column would be stored without
			// any database error.
			saveStatement = 
				" insert into tblAccessRights" +
				"	(UserID, " +
				"	DeleteRecords, " +
				"	PriceBuildAccess, " +
				"	CustomerAccountAdminAccess, " +
				"	AccrualInvoiceAccess, " +
				"	UpdateParentCustomer, " +
				"	ApproveOfficePO, " +
				"	AddFOCSalesOrders, " +
				"	RestrictCustomerBySalesRep, " +
				"	RestrictAccrualByOwner, " +
				"	AllocateAccrualBudgetCategory, " +
				"	ApproveAccrualsMargin, " +
				"	ApproveAccrualsMarketing, " +
				"	RestrictSalesByMonthReportBySalesRep, " +
				"	RestrictYearOnYearReportBySalesRep, " +
				"	RestrictCustomerPLReportBySalesRep, " +
				"	ChangePOExchangeRates, " +
				"	ChangeNationalAccountBrandsStocked, " +
				"	EditProducts, " +
				"	ViewInactiveProducts) " +
				"values" +
				"	('" + StringManager.SQLStringFormat(userID) + "'," +
				deleteRecords  + ", " +
				priceBuildAccess.getSelectedIndex() + ", " +
				customerAccountAdminAccess.getSelectedIndex() + ", " +
				accrualInvoiceAccess.getSelectedIndex() + ", " +
				updateParentCustomer  + ", " +
				approveOfficePO  + ", " +
				addFOCSalesOrders  + ", " +
				restrictCustomerBySalesRep  + ", " +
				restrictAccrualByOwner  + ", " +
				allocateAccrualBudgetCategory  + ", " +
				approveAccrualsMargin  + ", " +
				approveAccrualsMarketing  + ", " +
				restrictSalesByMonthReportBySalesRep  + ", " +
				restrictYearOnYearReportBySalesRep  + ", " +
				restrictCustomerPLReportBySalesRep  + ", " +
				changePOExchangeRates  + ", " +
				changeNationalAccountBrandsStocked  + ", " +
				editProducts  + ", " +
				viewInactiveProducts + ")";
		}
	
		// The row write and the three sub-panel saves are followed by one commit on Params.db, so
		// they are committed together. Any SQLException raised in this block leads to a rollback
		// attempt and a rethrow, and the commit is never reached.
		try {
		
			// 
			// Execute the statement.
			//
			Params.db_statement.executeUpdate(saveStatement);
			
			
			// 
			// Save the task access records.
			//
			taskAccessRights.save(userID);
			
			// 
			// Save the customer access records.
			//
			customerAccessRights.save(userID);
			
			// 
			// Save the accrual access records.
			//
			accrualAccessRights.save(userID);
			
			//
			// Commit.
			//
			Params.db.commit();
		}
		catch(SQLException ex) {
		
			// 
	        // Try and rollback.
	        // 
		    try {
		        // A rollback failure is swallowed, so the caller receives the original database
		        // error and not the rollback error.
		        Params.db.rollback();
		    }
		    catch(SQLException ex_rollback) {
		        // Ignore rollback exception.
		    }

			// Callers receive a plain Exception carrying the original message, SQL state and
			// vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + 
				"Database error code:" + ex.getErrorCode());
		}
	}
	
	//------------------------------------------------
	// 	Method:			modified
	//  
	// 	Description:	Determines whether the current
	//					record has been updated.
	//
	//	Returns:		true	If the record has
	//							changed.
	//------------------------------------------------
	
	public boolean modified() {

		// Starts false and is only ever set to true below, so any single difference marks the
		// record as modified. It is returned as false if the select fails.
		boolean modified = false;	
			
		// Defaults match clear: flags false and levels 0. When no row exists the controls are
		// compared against these defaults, so an untouched cleared panel for a new user counts as
		// unmodified, while ticking any box counts as a change.
		boolean deleteRecords = false;
		int priceBuildAccess = 0;
		int customerAccountAdminAccess = 0;
		int accrualInvoiceAccess = 0;
		boolean updateParentCustomer = false;
		boolean approveOfficePO = false;
		boolean addFOCSalesOrders = false;
		boolean restrictCustomerBySalesRep = false;
		boolean restrictAccrualByOwner = false;
		boolean allocateAccrualBudgetCategory = false;
		boolean approveAccrualsMargin = false;
		boolean approveAccrualsMarketing = false;
		boolean restrictSalesByMonthReportBySalesRep = false;
		boolean restrictYearOnYearReportBySalesRep = false;
		boolean restrictCustomerPLReportBySalesRep = false;
		boolean changePOExchangeRates = false;
		boolean changeNationalAccountBrandsStocked = false;
		boolean editProducts = false;
		boolean viewInactiveProducts = false;
		
		// Same column list and order as in find, so indexes 1 to 19 read below mean the same
		// columns.
		String query = 
			" select " +
			"	DeleteRecords, " +
			"	PriceBuildAccess, " +
			"	CustomerAccountAdminAccess, " +
			"	AccrualInvoiceAccess, " +
			"	UpdateParentCustomer, " +
			"	ApproveOfficePO, " +
			"	AddFOCSalesOrders, " +
			"	RestrictCustomerBySalesRep, " +
			"	RestrictAccrualByOwner, " +
			"	AllocateAccrualBudgetCategory, " +
			"	ApproveAccrualsMargin, " +
			"	ApproveAccrualsMarketing, " +
			"	RestrictSalesByMonthReportBySalesRep, " +
			"	RestrictYearOnYearReportBySalesRep, " +
			"	RestrictCustomerPLReportBySalesRep, " +
			"	ChangePOExchangeRates, " +
			"	ChangeNationalAccountBrandsStocked, " +
			"	EditProducts, " +
			"	ViewInactiveProducts " +
			"from " +
			"	tblAccessRights " +
			"where " +
			"	UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		
		try {

			// A row is read only when one is present; without one the defaults above stand. An SQL
			// NULL level reads as 0 through getInt, matching the None index find shows for it.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// 
			// Populate the variables from the result set.
			//
			if(resultSet.next()) {
				String deleteRecordsStr = resultSet.getString(1);
				priceBuildAccess = resultSet.getInt(2);
				customerAccountAdminAccess = resultSet.getInt(3);
				accrualInvoiceAccess = resultSet.getInt(4);
				String updateParentCustomerStr = resultSet.getString(5);
				String approveOfficePOStr = resultSet.getString(6);
				String addFOCSalesOrdersStr = resultSet.getString(7);
				String restrictCustomerBySalesRepStr = resultSet.getString(8);
				String restrictAccrualByOwnerStr = resultSet.getString(9);
				String allocateAccrualBudgetCategoryStr = resultSet.getString(10);
				String approveAccrualsMarginStr = resultSet.getString(11);
				String approveAccrualsMarketingStr = resultSet.getString(12);
				String restrictSalesByMonthReportBySalesRepStr = resultSet.getString(13);
				String restrictYearOnYearReportBySalesRepStr = resultSet.getString(14);
				String restrictCustomerPLReportBySalesRepStr = resultSet.getString(15);
				String changePOExchangeRatesStr = resultSet.getString(16);
				String changeNationalAccountBrandsStockedStr = resultSet.getString(17);
				String editProductsStr = resultSet.getString(18);
				String viewInactiveProductsStr = resultSet.getString(19);
				
				// Same rule as find: only an exact "T" is true. A stored value that find showed as
				// unticked therefore compares as false here and is not reported as a change.
				if(deleteRecordsStr != null && deleteRecordsStr.equals("T")) {
					deleteRecords = true;
				}
				else {
					deleteRecords = false;
				}
					
				if(updateParentCustomerStr != null && updateParentCustomerStr.equals("T")) {
					updateParentCustomer = true;
				}
				else {
					updateParentCustomer = false;
				}
					
				if(approveOfficePOStr != null && approveOfficePOStr.equals("T")) {
					approveOfficePO = true;
				}
				else {
					approveOfficePO = false;
				}
					
				if(addFOCSalesOrdersStr != null && addFOCSalesOrdersStr.equals("T")) {
					addFOCSalesOrders = true;
				}
				else {
					addFOCSalesOrders = false;
				}
					
				if(restrictCustomerBySalesRepStr != null && restrictCustomerBySalesRepStr.equals("T")) {
					restrictCustomerBySalesRep = true;
				}
				else {
					restrictCustomerBySalesRep = false;
				}
					
				if(restrictAccrualByOwnerStr != null && restrictAccrualByOwnerStr.equals("T")) {
					restrictAccrualByOwner = true;
				}
				else {
					restrictAccrualByOwner = false;
				}
					
				if(allocateAccrualBudgetCategoryStr != null && allocateAccrualBudgetCategoryStr.equals("T")) {
					allocateAccrualBudgetCategory = true;
				}
				else {
					allocateAccrualBudgetCategory = false;
				}
					
				if(approveAccrualsMarginStr != null && approveAccrualsMarginStr.equals("T")) {
					approveAccrualsMargin = true;
				}
				else {
					approveAccrualsMargin = false;
				}
					
				if(approveAccrualsMarketingStr != null && approveAccrualsMarketingStr.equals("T")) {
					approveAccrualsMarketing = true;
				}
				else {
					approveAccrualsMarketing = false;
				}
					
				if(restrictSalesByMonthReportBySalesRepStr != null && restrictSalesByMonthReportBySalesRepStr.equals("T")) {
					restrictSalesByMonthReportBySalesRep = true;
				}
				else {
					restrictSalesByMonthReportBySalesRep = false;
				}
					
				if(restrictYearOnYearReportBySalesRepStr != null && restrictYearOnYearReportBySalesRepStr.equals("T")) {
					restrictYearOnYearReportBySalesRep = true;
				}
				else {
					restrictYearOnYearReportBySalesRep = false;
				}
					
				if(restrictCustomerPLReportBySalesRepStr != null && restrictCustomerPLReportBySalesRepStr.equals("T")) {
					restrictCustomerPLReportBySalesRep = true;
				}
				else {
					restrictCustomerPLReportBySalesRep = false;
				}
					
				if(changePOExchangeRatesStr != null && changePOExchangeRatesStr.equals("T")) {
					changePOExchangeRates = true;
				}
				else {
					changePOExchangeRates = false;
				}
					
				if(changeNationalAccountBrandsStockedStr != null && changeNationalAccountBrandsStockedStr.equals("T")) {
					changeNationalAccountBrandsStocked = true;
				}
				else {
					changeNationalAccountBrandsStocked = false;
				}
					
				if(editProductsStr != null && editProductsStr.equals("T")) {
					editProducts = true;
				}
				else {
					editProducts = false;
				}
					
				if(viewInactiveProductsStr != null && viewInactiveProductsStr.equals("T")) {
					viewInactiveProducts = true;
				}
				else {
					viewInactiveProducts = false;
				}
			}	

			// 
			// Close the result set.
			//
			resultSet.close();
		}
		catch(SQLException ex) {
			// On a database error the user sees a dialog, and the method returns false without
			// comparing the controls or asking the sub-panels.
			JOptionPane.showMessageDialog(
				Params.frame, 
				ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode(), 
				"Error", 
				JOptionPane.ERROR_MESSAGE);
			
			return modified;
		}	
		
		// Each stored value is compared with its live control. The checks do not stop at the first
		// difference, so every comparison and all three sub-panel checks run.
		if(deleteRecords != this.deleteRecords.isSelected()) {
			modified = true;
		}
		
		// Access levels are compared as indexes. For example, a stored 1 against a combo box now
		// showing "Read-Write" (index 2) reports a change.
		if(priceBuildAccess != this.priceBuildAccess.getSelectedIndex()) {
			modified = true;
		}
		
		if(customerAccountAdminAccess != this.customerAccountAdminAccess.getSelectedIndex()) {
			modified = true;
		}
		
		if(accrualInvoiceAccess != this.accrualInvoiceAccess.getSelectedIndex()) {
			modified = true;
		}
		
		if(updateParentCustomer != this.updateParentCustomer.isSelected()) {
			modified = true;
		}
		
		if(approveOfficePO != this.approveOfficePO.isSelected()) {
			modified = true;
		}
		
		if(addFOCSalesOrders != this.addFOCSalesOrders.isSelected()) {
			modified = true;
		}
		
		if(restrictCustomerBySalesRep != this.restrictCustomerBySalesRep.isSelected()) {
			modified = true;
		}
		
		if(restrictAccrualByOwner != this.restrictAccrualByOwner.isSelected()) {
			modified = true;
		}
		
		if(allocateAccrualBudgetCategory != this.allocateAccrualBudgetCategory.isSelected()) {
			modified = true;
		}
		
		if(approveAccrualsMargin != this.approveAccrualsMargin.isSelected()) {
			modified = true;
		}
		
		if(approveAccrualsMarketing != this.approveAccrualsMarketing.isSelected()) {
			modified = true;
		}
		
		if(restrictSalesByMonthReportBySalesRep != this.restrictSalesByMonthReportBySalesRep.isSelected()) {
			modified = true;
		}
		
		if(restrictYearOnYearReportBySalesRep != this.restrictYearOnYearReportBySalesRep.isSelected()) {
			modified = true;
		}
		
		if(restrictCustomerPLReportBySalesRep != this.restrictCustomerPLReportBySalesRep.isSelected()) {
			modified = true;
		}
		
		if(changePOExchangeRates != this.changePOExchangeRates.isSelected()) {
			modified = true;
		}
		
		if(changeNationalAccountBrandsStocked != this.changeNationalAccountBrandsStocked.isSelected()) {
			modified = true;
		}
		
		if(editProducts != this.editProducts.isSelected()) {
			modified = true;
		}
		
		if(viewInactiveProducts != this.viewInactiveProducts.isSelected()) {
			modified = true;
		}
		
		//
		// Check task access rights for modifications.
		//
		if(taskAccessRights.modified()) {
			// Each sub-panel reports its own changes, and a change in any one tab is enough to
			// mark the whole access record as modified.
			modified = true;
		}
		
		//
		// Check customer access rights for modifications.
		//
		if(customerAccessRights.modified()) {
			modified = true;
		}
		
		//
		// Check accrual access rights for modifications.
		//
		if(accrualAccessRights.modified()) {
			modified = true;
		}
		
		// True if any flag, level or sub-panel differs from what is stored; false when everything
		// matches.
		return modified;
	}
}
