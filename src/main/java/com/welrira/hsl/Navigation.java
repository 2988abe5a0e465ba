/*
 * Builds the main window's navigation: a card panel holding every application screen, plus the
 * menu bar, tool bar, status bar and the shared Swing actions that act on whichever screen is
 * showing. Menu items call navigateTo, which clears the current screen (after offering to save),
 * switches the card by its string key, enables that screen's listed actions and calls its init
 * method. Toolbar and menu actions reach the screen through reflection, looking up public methods
 * such as save, find or delete by name, and a missing method means nothing to do. While the menus
 * are built, every configurable item is checked against the accelerator and access lists and
 * recorded with its help page.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.JOptionPane;
import java.awt.event.InputEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.SaveOutput;
import java.io.File;
import javax.swing.JFrame;

/**
 * Handles menu navigation.
 */
public class Navigation {

	/**
	 * The panel that holds one card for every entry in applicationScreens, each added under its
	 * map key. Switching screens only changes which card is visible; no screen component is
	 * created or dropped after startup.
	 */
	private JPanel navigationPanel = new JPanel();

	/**
	 * Built by createMenuBar during construction and handed to the caller through getMenuBar; menu
	 * items added here share their enabled state with the public actions below.
	 */
	private JMenuBar menuBar = null;

	/**
	 * Built by createToolBar; its buttons are created from the same action objects as the menu
	 * items, so disabling an action greys out both the button and the menu entry.
	 */
	private JToolBar toolBar = null;
	
	/**
	 * Built by createStatusBar; holds the statusMessage field on the left and the user, user type,
	 * location and environment fields on the right.
	 */
	private JToolBar statusBar = null;

	/**
	 * Layout of navigationPanel. showScreen calls show with the screen key, so the key passed to
	 * navigateTo must match the name used when the card was added in createNavigationPanel.
	 */
	private CardLayout navigationLayout = new CardLayout();

	/**
	 * The screen object that reflection calls are made on (save, find, clear and the rest). It
	 * stays null until the first showScreen, and every action method returns early while it is
	 * null.
	 */
	private Object currentScreen;
	
	//This is a reference to the current application screen.
	private ApplicationScreen currentApplicationScreen;

	/**
	 * Key of the screen now showing. showScreen pushes the previous value onto screenStack before
	 * replacing it, and screenHelpAction and refreshEnabledActions read it when they run.
	 */
	private String thisScreen;

	/**
	 * Keys of screens to go back to when Close is used. After any menu navigation navigateTo
	 * resets it to just Title, so Close from a menu screen always returns to the title card.
	 * actionClose pops the last entry.
	 */
	private Vector<String> screenStack = new Vector<String>();
	
	/**
	 * Maps each screen key to its ApplicationScreen (component, frame title, help page and enabled
	 * actions). Menus, help lookups and showScreen all fetch by key, so a key used anywhere else
	 * must be spelled exactly as it is registered here.
	 */
	private Hashtable<String,ApplicationScreen> applicationScreens = new Hashtable<String,ApplicationScreen>();

	/**
	 * The actions from here down are public and shared. Menu items and toolbar buttons are built
	 * from the same objects, so one setEnabled call updates every control bound to that action.
	 * Each one is created in createActions and must exist before applicationScreens builds the
	 * per-screen action arrays.
	 */
	public AbstractAction closeAction;

	public AbstractAction clearAction;

	public AbstractAction clearFilterAction;

	public AbstractAction findAction;

	public AbstractAction saveAction;

	public AbstractAction printAction;

	public AbstractAction printPreviewAction;

	public AbstractAction addAction;

	public AbstractAction deleteAction;

	/**
	 * Stays enabled on every screen; setEnabledActions switches it back on after turning the
	 * others off.
	 */
	public AbstractAction helpContentsAction;

	/**
	 * Runs help for whichever screen key is held in thisScreen at the moment it is clicked, not
	 * the screen that was showing when the action was created.
	 */
	public AbstractAction screenHelpAction;

	public AbstractAction exportToExcelAction;

	public AbstractAction chartAction;

	public AbstractAction emailAction;

	/**
	 * The raise-order actions are never touched by setEnabledActions. Their enabled state comes
	 * only from setActionAccess while the menus are built, so it follows the user's access to the
	 * matching menu item and stays the same from screen to screen.
	 */
	public AbstractAction raisePurchaseOrderAction;

	public AbstractAction raisePOSPurchaseOrderAction;
	public AbstractAction raiseRawMaterialPurchaseOrderAction;
	public AbstractAction raiseOfficePurchaseOrderAction;

	public AbstractAction raiseSalesOrderAction;
	
	public AbstractAction raiseBreakerSalesOrderAction;

	public AbstractAction raisePOSOrderAction;

	/**
	 * Edit actions from the utils package. setEnabledActions leaves them alone, and they keep
	 * whatever state their own classes give them.
	 */
	public ClearAllAction clearAllAction;

	public SelectAllAction selectAllAction;

	public CutAction cutAction;

	public CopyAction copyAction;

	public PasteAction pasteAction;
	
	/**
	 * Left part of the status bar. setStatus writes into it with a leading space, and actionInit,
	 * actionClear and actionFind blank it before they act.
	 */
	public TextField statusMessage = new TextField();
	
	/**
	 * This field and the three below are created empty. createStatusBar only styles and lays them
	 * out; no text is put into them in this class.
	 */
	public TextField userId = new TextField();
	
	public TextField userType = new TextField();
	
	public TextField location = new TextField();
	
	public TextField environment = new TextField();
	
	/**
	 * Kept as a field so the same check box exists from menu build to menu build.
	 * createSecurityMenu replaces the false given here with Params.securityEnabled before the item
	 * is shown.
	 */
	public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security",false);

	/**
	 * Each element is a three-element Vector of path, menu name and item name, added by
	 * setMenuItemAccelerator for every configurable item. createMenuBar replaces it with a new
	 * Vector on each call, so rebuilding the menus does not duplicate entries.
	 */
	public Vector<Object> configurableAcceleratorMenuItems = null;
	
	/**
	 * Same path, menu and item triples as the accelerator list, added by setMenuItemAccess, so it
	 * holds only the items whose access can be granted or withheld.
	 */
	public Vector<Vector> configurableAccessMenuItems = null;

	/**
	 * One MenuItemHelpTopic per item passed to setMenuItemHelp, carrying the help page with the
	 * same menu path used by the other two lists.
	 */
	public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;

	/**
	 * The order-details screens below are created the first time their raise action runs and are
	 * reused afterwards, so one instance serves every later click.
	 */
	private PurchaseOrderDetails purchaseOrderDetails;
	private OfficePurchaseOrderDetails officePurchaseOrderDetails;
	
	private POSPurchaseOrderDetails posPurchaseOrderDetails;
	
	private RawMaterialPurchaseOrderDetails rawMaterialPurchaseOrderDetails;
	
	private SalesOrderDetails salesOrderDetails;
	
	private POSOrderDetails posOrderDetails;

	/**
	 * The order of these calls matters. Images must load first because the actions take their
	 * icons; the actions must exist before applicationScreens stores them in each screen's array;
	 * the screen map must be filled before the menus call getScreenHelpURL; the panel needs the
	 * screen map; and navigateTo needs the actions and the cards to show the title screen.
	 */
	public Navigation() {
		Images.loadImages();
		createActions();
		applicationScreens();
		createMenuBar();
		createToolBar();
		createStatusBar();
		createNavigationPanel();
		// With no screen yet current, actionClear returns true at once, so this simply shows the
		// Title card, sets the frame title and enables only help topics. Passing false keeps Title
		// off the stack.
		navigateTo("Title",false);
	}

	/**
	 * Adds each registered screen's component to the card panel under its key. Hashtable
	 * enumeration order is not fixed, but that does not matter because cards are shown by name,
	 * and the constructor picks the Title card right after.
	 */
	private void createNavigationPanel() {
		navigationPanel.setLayout(navigationLayout);
		Enumeration screens = applicationScreens.keys();
		while(screens.hasMoreElements()) {
			String screenName = (String)screens.nextElement();
			ApplicationScreen screen = applicationScreens.get(screenName);
			// getScreenObject is cast to Component here because the card layout needs a component,
			// while currentScreen keeps it as a plain Object for reflection.
			Component screenObject = (Component)screen.getScreenObject();
			navigationPanel.add(screenObject,screenName);
		}
	}

	/**
	 * The title card is just the title image centred on a white panel. It has no modified, clear
	 * or init methods, so every reflective call against it falls into the missing-method branches.
	 */
	private JPanel setupTitleScreen() {
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		titlePanel.setBackground(Color.white);
		titlePanel.add(new JLabel(Images.titleIcon), BorderLayout.CENTER);
		return titlePanel;
	}

    /**
     * Registers every screen once, at startup: each gets its component, the title shown in the
     * frame, its help page, and the actions that setEnabledActions switches on while it is
     * showing. The map key is what menus, navigateTo and getScreenHelpURL use, and it does not
     * always match the frame title. None of these arrays lists print, preview, Excel export, email
     * or chart, so setEnabledActions leaves those actions disabled on every screen registered
     * here.
     */
    private void applicationScreens()
    {
        // Title Screen
        JPanel _titlePanel = setupTitleScreen();

        // The title screen has no help page and an empty action array, so on it only Help topics
        // is enabled; Close, Clear and the rest are off, and Close cannot fire there.
        ApplicationScreen _titleScreen = new ApplicationScreen(_titlePanel, "HSL", null, new AbstractAction[] {});
        applicationScreens.put("Title", _titleScreen);

        // Menu Accelerators
        ApplicationScreen _menuAcceleratorsScreen = new ApplicationScreen(new MenuAccelerators(), "Menu Accelerators", "MenuAccelerators.html",
                                                    new AbstractAction[] {closeAction, saveAction, screenHelpAction});
        // Reached from Edit > Menu shortcuts; its help page is also looked up from this entry when
        // the Edit menu is built.
        applicationScreens.put("Menu Accelerators", _menuAcceleratorsScreen);

        // User Type
        ApplicationScreen _userTypeScreen = new ApplicationScreen(new UserType(), "User Types", "UserType.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        // Lookup screens such as this one list Clear, Find, Save, Add and Delete. Delete is still
        // subject to Params.deleteRecordsEnabled in setEnabledActions, so it may stay off even
        // though it is listed.
        applicationScreens.put("User Types", _userTypeScreen);
        
        // User Details
        ApplicationScreen _userDetailsScreen = new ApplicationScreen(new UserDetails(), "System Users", "UserDetails.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        // Stored under the key User Details while the frame shows System Users; the Security
        // menu's System users item navigates with this key.
        applicationScreens.put("User Details", _userDetailsScreen);

        // Menu Access
        ApplicationScreen _menuAccessScreen = new ApplicationScreen(new MenuAccess(), "Menu Access", "MenuAccess.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Menu Access", _menuAccessScreen);

        // Logged On Users
        ApplicationScreen _loggedOnUsersScreen = new ApplicationScreen(new LoggedOnUsers(), "Logged On Users", "LoggedOnUsers.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, screenHelpAction});
        applicationScreens.put("Logged On Users", _loggedOnUsersScreen);

        // User Activity
        ApplicationScreen _userActivityScreen = new ApplicationScreen(new UserActivity(), "User Activity", "UserActivity.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, screenHelpAction});
        applicationScreens.put("User Activity", _userActivityScreen);

        // System Parameters Details
        ApplicationScreen _parameterDetailsScreen = new ApplicationScreen(new ParameterDetails(), "System Parameters", "SystemParameters.html",
                                                                                   new AbstractAction[] {closeAction, saveAction, screenHelpAction});
        // The key Parameter Details is what Setup > System configuration uses; the frame title
        // reads System Parameters.
        applicationScreens.put("Parameter Details", _parameterDetailsScreen);

        // Parameters
        ApplicationScreen _parametersScreen = new ApplicationScreen(new Parameters(), "Parameters", "Parameters.html",
                                                                                new AbstractAction[] {closeAction, saveAction, screenHelpAction});
        applicationScreens.put("Parameters", _parametersScreen);

        // Address Types
        ApplicationScreen _addressTypeScreen = new ApplicationScreen(new AddressType(), "Address Types", "AddressType.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Address Types", _addressTypeScreen);

        // Contact Positions
        ApplicationScreen _contactPositionScreen = new ApplicationScreen(new ContactPosition(), "Contact Positions", "ContactPosition.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Contact Positions", _contactPositionScreen);

        // Product Categories
        ApplicationScreen _productCategoryScreen = new ApplicationScreen(new ProductCategory(), "Product Categories", "ProductCategory.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Product Categories", _productCategoryScreen);

        // Product Level
        ApplicationScreen _productLevelScreen = new ApplicationScreen(new ProductLevel(), "Product Levels", "ProductLevel.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Product Levels", _productLevelScreen);

        // Pallet Types
        ApplicationScreen _palletTypeScreen = new ApplicationScreen(new PalletType(), "Pallet Types", "PalletType.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Pallet Types", _palletTypeScreen);

        // Brand Owners
        ApplicationScreen _brandOwnerScreen = new ApplicationScreen(new BrandOwner(), "Brand Owners", "BrandOwner.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Brand Owners", _brandOwnerScreen);

        // Brands
        ApplicationScreen _brandScreen = new ApplicationScreen(new Brand(), "Brands", "Brand.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Brands", _brandScreen);

        // Listing Types
        ApplicationScreen _listingTypeScreen = new ApplicationScreen(new ListingType(), "Listing Types", "ListingType.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Listing Types", _listingTypeScreen);
        
        // POS Product Categories
        ApplicationScreen _posProductCategoryScreen = new ApplicationScreen(new POSProductCategory(), "POS Product Categories", "POSProductCategory.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Product Categories", _posProductCategoryScreen);
        
        // POS Product Colours
        ApplicationScreen _posProductColourScreen = new ApplicationScreen(new POSProductColour(), "POS Product Colours", "POSProductColour.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Product Colours", _posProductColourScreen);
        
        // POS Product Sizes
        ApplicationScreen _posProductSizeScreen = new ApplicationScreen(new POSProductSize(), "POS Product Sizes", "POSProductSize.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Product Sizes", _posProductSizeScreen);

        // Currencies
        ApplicationScreen _currencyScreen = new ApplicationScreen(new Currency(), "Currencies", "Currency.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Currencies", _currencyScreen);

        // Exchange Rates
        ApplicationScreen _exchangeRateScreen = new ApplicationScreen(new ExchangeRate(), "Exchange Rates", "ExchangeRate.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, clearFilterAction, screenHelpAction});
        // Unlike the neighbouring lookups, exchange rates also enable Clear filter, which calls
        // the screen's clearFilter method when pressed.
        applicationScreens.put("Exchange Rates", _exchangeRateScreen);

        // Duty
        ApplicationScreen _dutyScreen = new ApplicationScreen(new Duty(), "Duty", "Duty.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Duty", _dutyScreen);

        // Region
        ApplicationScreen _regionScreen = new ApplicationScreen(new Region(), "Region", "Region.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Region", _regionScreen);
        
        // Distribution Band Rates
        ApplicationScreen _distributionBandRateScreen = new ApplicationScreen(new DistributionBandRate(), "Distribution Band Rates", "DistributionBandRates.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Distribution Band Rates", _distributionBandRateScreen);

        // Distribution Tariffs
        ApplicationScreen _distributionTariffScreen = new ApplicationScreen(new DistributionTariff(), "Distribution Tariffs", "DistributionTariff.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Distribution Tariffs", _distributionTariffScreen);

        // Customer Channels
        ApplicationScreen _customerChannelScreen = new ApplicationScreen(new CustomerChannel(), "Customer Channels", "CustomerChannels.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Customer Channels", _customerChannelScreen);
        
        // Customer Groups
        ApplicationScreen _customerGroupScreen = new ApplicationScreen(new CustomerGroup(), "Customer Groups", "CustomerGroups.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Customer Groups", _customerGroupScreen);

        // Action Required
        ApplicationScreen _actionRequiredScreen = new ApplicationScreen(new ActionRequired(), "Actions Required", "ActionRequired.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Actions Required", _actionRequiredScreen);

        // Delivery Locations
        ApplicationScreen _deliveryLocationScreen = new ApplicationScreen(new DeliveryLocation(), "Delivery Locations", "DeliveryLocation.html",
                                                    new AbstractAction[] {closeAction, addAction, deleteAction, screenHelpAction});
        // No Save here: a screen listed without saveAction can still be asked to save by
        // checkModifications if its modified method returns true, because that path calls
        // actionSave directly rather than through the action.
        applicationScreens.put("Delivery Locations", _deliveryLocationScreen);

        // Departments
        ApplicationScreen _departmentScreen = new ApplicationScreen(new Department(), "Departments", "Department.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Departments", _departmentScreen);

        // Office PO Category
        ApplicationScreen _officePOCategoryScreen = new ApplicationScreen(new OfficePOCategory(), "Office PO Categories", "OfficePOCategory.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Office PO Categories", _officePOCategoryScreen);

        // Office PO Sub-Category
        ApplicationScreen _officePOSubCategoryScreen = new ApplicationScreen(new OfficePOSubCategory(), "Office PO Sub-Categories", "OfficePOSubCategory.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Office PO Sub-Categories", _officePOSubCategoryScreen);

        // Free Of Charge Reason
        ApplicationScreen _freeOfChargeReasonScreen = new ApplicationScreen(new FreeOfChargeReason(), "Free Of Charge Reasons", "FreeOfChargeReason.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Free Of Charge Reasons", _freeOfChargeReasonScreen);

        // Cost Centres
        ApplicationScreen _costCentresScreen = new ApplicationScreen(new CostCentre(), "Cost Centres", "CostCentres.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Cost Centres", _costCentresScreen);

        // Accrual Budgets
        ApplicationScreen _accrualBudgetsScreen = new ApplicationScreen(new AccrualBudget(), "Accrual Budgets", "AccrualBudgets.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Accrual Budgets", _accrualBudgetsScreen);

        // Investment Categories
        ApplicationScreen _investmentCategoriesScreen = new ApplicationScreen(new InvestmentCategory(), "Investment Categories", "InvestmentCategories.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Investment Categories", _investmentCategoriesScreen);

        // Complaint Reasons
        ApplicationScreen _complaintReasonsScreen = new ApplicationScreen(new ComplaintReason(), "Complaint Reasons", "ComplaintReasons.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Complaint Reasons", _complaintReasonsScreen);

        // Return Reasons
        ApplicationScreen _returnReasonsScreen = new ApplicationScreen(new ReturnReason(), "Return Reasons", "ReturnReasons.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Return Reasons", _returnReasonsScreen);

        // Expense Types
        ApplicationScreen _expenseTypesScreen = new ApplicationScreen(new ExpenseType(), "Expense Types", "ExpenseTypes.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Expense Types", _expenseTypesScreen);
        
        // Payment Methods
        ApplicationScreen _paymentMethodsScreen = new ApplicationScreen(new PaymentMethod(), "Payment Methods", "PaymentMethods.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Payment Methods", _paymentMethodsScreen);

        // Projects
        ApplicationScreen _projectsScreen = new ApplicationScreen(new Project(), "Projects", "Projects.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Projects", _projectsScreen);

        // Actions To Take
        ApplicationScreen _actionsToTakeScreen = new ApplicationScreen(new ActionToTake(), "Actions To Take", "ActionsToTake.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Actions To Take", _actionsToTakeScreen);

        // Credit Reasons
        ApplicationScreen _creditReasonsScreen = new ApplicationScreen(new CreditReason(), "Credit Reasons", "CreditReasons.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Credit Reasons", _creditReasonsScreen);
        
        // Stock Transfer Reasons
        ApplicationScreen _stockTransferReasonsScreen = new ApplicationScreen(new StockTransferReason(), "Stock Transfer Reasons", "StockTransferReasons.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Stock Transfer Reasons", _stockTransferReasonsScreen);        

        // Commission Companies
        ApplicationScreen _commissionCompanyScreen = new ApplicationScreen(new CommissionCompany(), "Commission Companies", "CommissionCompany.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Commission Companies", _commissionCompanyScreen);

        // Standard Letters
        ApplicationScreen _standardLetterScreen = new ApplicationScreen(new StandardLetter(), "Standard Letters", "StandardLetter.html",
                                                    new AbstractAction[] {closeAction, addAction, deleteAction, screenHelpAction});
        // Standard letters enable only Close, Add, Delete and Help, so the toolbar's Save, Find
        // and Clear stay grey on this screen.
        applicationScreens.put("Standard Letters", _standardLetterScreen);

        // Marketing Accruals
        ApplicationScreen _marketingAccrualsScreen = new ApplicationScreen(new MarketingAccruals(), "Marketing Accruals", "MarketingAccruals.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        // The record screens from here on list Find, Add and Delete but no Save or Clear, so the
        // toolbar cannot trigger those methods on them.
        applicationScreens.put("Marketing Accruals", _marketingAccrualsScreen);

        // Suppliers
        ApplicationScreen _suppliersScreen = new ApplicationScreen(new Suppliers(), "Suppliers", "Suppliers.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Suppliers", _suppliersScreen);

        // Products
        ApplicationScreen _productsScreen = new ApplicationScreen(new Products(), "Products", "Products.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Products", _productsScreen);
        
        // Raw Material Products
        ApplicationScreen _rawMaterialProductsScreen = new ApplicationScreen(new RawMaterialProducts(), "Raw Material Products", "RawMaterialProducts.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Raw Material Products", _rawMaterialProductsScreen);
        
     // POS Products
        ApplicationScreen _posProductsScreen = new ApplicationScreen(new POSProducts(), "POS Products", "POSProducts.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Products", _posProductsScreen);
        
     // POS Kits
        ApplicationScreen _POSKitsScreen = new ApplicationScreen(new POSKits(), "POS Kits", "POSKits.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Kits", _POSKitsScreen);

        // Purchase Orders
        ApplicationScreen _purchaseOrdersScreen = new ApplicationScreen(new PurchaseOrders(), "Purchase Orders", "PurchaseOrders.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Purchase Orders", _purchaseOrdersScreen);
        
        // POS Purchase Orders
        ApplicationScreen _posPurchaseOrdersScreen = new ApplicationScreen(new POSPurchaseOrders(), "POS Purchase Orders", "POSPurchaseOrders.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Purchase Orders", _posPurchaseOrdersScreen);
        
     // Raw Material Purchase Orders
        ApplicationScreen _rawMaterialPurchaseOrdersScreen = new ApplicationScreen(new RawMaterialPurchaseOrders(), "Raw Material Purchase Orders", "RawMaterialPurchaseOrders.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Raw Material Purchase Orders", _rawMaterialPurchaseOrdersScreen);
        
     // Office Purchase Orders
        ApplicationScreen _officePurchaseOrdersScreen = new ApplicationScreen(new OfficePurchaseOrders(), "Office Purchase Orders", "OfficePurchaseOrders.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Office Purchase Orders", _officePurchaseOrdersScreen);

        // Shipping Companies
        ApplicationScreen _shippingCompaniesScreen = new ApplicationScreen(new ShippingCompanies(), "Shipping Companies", "ShippingCompanies.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Shipping Companies", _shippingCompaniesScreen);

        //Pallet Service Companies
        ApplicationScreen _palletServiceCompaniesScreen = new ApplicationScreen(new PalletServiceCompanies(), "Pallet Service Companies", "PalletServiceCompanies.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Pallet Service Companies", _palletServiceCompaniesScreen);
        
        // Couriers
        ApplicationScreen _couriersScreen = new ApplicationScreen(new Couriers(), "Couriers", "Couriers.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Couriers", _couriersScreen);

        // Warehouses
        ApplicationScreen _warehousesScreen = new ApplicationScreen(new Warehouses(), "Warehouses", "Warehouses.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Warehouses", _warehousesScreen);

        // Stock
        ApplicationScreen _stockScreen = new ApplicationScreen(new Stock(), "Stock", "Stock.html",
                                                    new AbstractAction[] {closeAction, findAction, screenHelpAction});
        // Stock screens are read-only from the toolbar: only Close, Find and Help are enabled.
        applicationScreens.put("Stock", _stockScreen);
        
     // Held Stock
        ApplicationScreen _heldStockScreen = new ApplicationScreen(new HeldStock(), "Held Stock", "HeldStock.html",
                                                    new AbstractAction[] {closeAction, findAction, saveAction, addAction, deleteAction,screenHelpAction});
        applicationScreens.put("Held Stock", _heldStockScreen);
        
     // POS Stock
        ApplicationScreen _posStockScreen = new ApplicationScreen(new POSStock(), "POS Stock", "POSStock.html",
                new AbstractAction[] {closeAction, findAction, screenHelpAction});
        applicationScreens.put("POS Stock", _posStockScreen);
        
        // Raw Material Stock
        ApplicationScreen _rawMaterialStockScreen = new ApplicationScreen(new RawMaterialStock(), "Raw Material Stock", "RawMaterialStock.html",
                                                    new AbstractAction[] {closeAction, findAction, screenHelpAction});
        applicationScreens.put("Raw Material Stock", _rawMaterialStockScreen);
        
        // POS Kit Stock
        ApplicationScreen _posKitStockScreen = new ApplicationScreen(new POSKitStock(), "POS Kit Stock", "POSKitStock.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction,screenHelpAction});
        // POS kit stock adds Add to the read-only stock set, so actionAdd will call this screen's
        // add method.
        applicationScreens.put("POS Kit Stock", _posKitStockScreen);

     // Porterage Stock
        ApplicationScreen _porterageStockScreen = new ApplicationScreen(new PorterageStock(), "Porterage Stock", "PorterageStock.html",
                                                    new AbstractAction[] {closeAction, findAction, screenHelpAction});
        applicationScreens.put("Porterage Stock", _porterageStockScreen);

        // Sales Orders
        ApplicationScreen _salesOrdersScreen = new ApplicationScreen(new SalesOrders(), "Sales Orders", "SalesOrders.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Sales Orders", _salesOrdersScreen);

        // Credit Notes
        ApplicationScreen _creditNotesScreen = new ApplicationScreen(new CreditNotes(), "Credit Notes", "CreditNotes.html",
                new AbstractAction[] {closeAction, findAction, deleteAction, screenHelpAction});
        // Credit notes allow Find and Delete but not Add; new credit notes cannot be started from
        // the toolbar here.
        applicationScreens.put("Credit Notes", _creditNotesScreen);

        // Transfer Orders
        ApplicationScreen _transferOrdersScreen = new ApplicationScreen(new TransferOrders(), "Warehouse Stock Transfers", "WarehouseStockTransfers.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        // Registered as Transfer Orders although the frame shows Warehouse Stock Transfers; the
        // Warehouse menu item uses this key.
        applicationScreens.put("Transfer Orders", _transferOrdersScreen);

        // Porterage Sales Orders
        ApplicationScreen _porterageSalesOrdersScreen = new ApplicationScreen(new PorterageSalesOrders(), "Porterage Sales Orders", "PorterageSalesOrders.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Porterage Sales Orders", _porterageSalesOrdersScreen);

        // Porterage Credit Notes
        ApplicationScreen _porterageCreditNotesScreen = new ApplicationScreen(new PorterageCreditNotes(), "Porterage Credit Notes", "PorterageCreditNotes.html",
                new AbstractAction[] {closeAction, findAction, deleteAction, screenHelpAction});
        applicationScreens.put("Porterage Credit Notes", _porterageCreditNotesScreen);

     // POS Orders
        ApplicationScreen _posOrdersScreen = new ApplicationScreen(new POSOrders(), "POS Orders", "POSOrders.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Orders", _posOrdersScreen);
        
     // LCB Transmission Files
        ApplicationScreen _LCBTransmissionFilesScreen = new ApplicationScreen(new LCBTransmissionFiles(), "Sales Order Transmission Files", "LCBTransmissionFiles.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction,clearAction, findAction, deleteAction, screenHelpAction});
        // Only reachable through the Warehouse menu branch built when Params.location is 0; the
        // frame title differs from the key.
        applicationScreens.put("LCB Transmission Files", _LCBTransmissionFilesScreen);
        
     // POS Picking List
        ApplicationScreen _posPickingListScreen = new ApplicationScreen(new POSPickingList(), "POS Picking List", "POSPickingList.html",
                                                    new AbstractAction[] {closeAction, findAction, screenHelpAction});
        applicationScreens.put("POS Picking List", _posPickingListScreen);

        // Customers
        ApplicationScreen _customersScreen = new ApplicationScreen(new Customers(), "Customers", "Customers.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction});
        // Customers enable Clear filter but not Save; edits on this screen are saved only through
        // the modified check when leaving.
        applicationScreens.put("Customers", _customersScreen);


        // National Accounts
        ApplicationScreen _nationalAccountsScreen = new ApplicationScreen(new NationalAccounts(), "National Accounts", "NationalAccount.html",
                                                    new AbstractAction[] {closeAction, findAction, deleteAction,screenHelpAction});
        applicationScreens.put("National Accounts", _nationalAccountsScreen);

        // Parent Customers
        ApplicationScreen _parentCustomersScreen = new ApplicationScreen(new ParentCustomers(), "Parent Customers", "ParentCustomers.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Parent Customers", _parentCustomersScreen);

        // Price Lists
        ApplicationScreen _priceListsScreen = new ApplicationScreen(new PriceLists(), "Price Lists", "PriceLists.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Price Lists", _priceListsScreen);

        // Sales Discount
        ApplicationScreen _salesDiscountScreen = new ApplicationScreen(new SalesDiscount(), "Sales Discount", "SalesDiscount.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, saveAction, screenHelpAction});
        // Stored under Sales Discounts, plural, while the frame title is singular; the Customers
        // menu uses the plural key.
        applicationScreens.put("Sales Discounts", _salesDiscountScreen);

        // Accruals
        ApplicationScreen _accrualsScreen = new ApplicationScreen(new Accruals(), "Accruals", "Accruals.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Accruals", _accrualsScreen);

        // Accrual Log
        ApplicationScreen _accrualLogScreen = new ApplicationScreen(new AccrualLog(), "Accrual Log", "AccrualLog.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Accrual Log", _accrualLogScreen);

        // Indirect Sales
        ApplicationScreen _indirectSalesScreen = new ApplicationScreen(new IndirectSales(), "Indirect Sales", "IndirectSales.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, addAction, deleteAction, saveAction, screenHelpAction});
        applicationScreens.put("Indirect Sales", _indirectSalesScreen);

        // Tasks
        ApplicationScreen _tasksScreen = new ApplicationScreen(new Tasks(), "Tasks", "Tasks.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Tasks", _tasksScreen);

        // Task Calendar
        ApplicationScreen _taskDiaryScreen = new ApplicationScreen(new TaskDiary(), "Task Calendar", "TaskCalendar.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, deleteAction, screenHelpAction});
        // The key is Task Diary and the frame title Task Calendar; the Tasks menu's Task calendar
        // item navigates with this key.
        applicationScreens.put("Task Diary", _taskDiaryScreen);

        // Complaints
        ApplicationScreen _complaintsScreen = new ApplicationScreen(new Complaints(), "Complaints", "Complaints.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Complaints", _complaintsScreen);

        // Sales Order Delivery Charges
        ApplicationScreen _salesOrderDeliveryChargesScreen = new ApplicationScreen(new SalesOrderDeliveryCharges(), "Sales Order Delivery Charges", "SalesOrderDeliveryCharges.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, saveAction, screenHelpAction});
        // Delivery-charge screens enable Save and Clear filter but not Add or Delete; the three of
        // them share that set.
        applicationScreens.put("Sales Order Delivery Charges", _salesOrderDeliveryChargesScreen);

        // Transfer Order Delivery Charges
        ApplicationScreen _transferOrderDeliveryChargesScreen = new ApplicationScreen(new TransferOrderDeliveryCharges(), "Transfer Order Delivery Charges", "TransferOrderDeliveryCharges.html",
                new AbstractAction[] {closeAction, clearFilterAction, findAction, saveAction, screenHelpAction});
        applicationScreens.put("Transfer Order Delivery Charges", _transferOrderDeliveryChargesScreen);

     // Product Return Delivery Charges
        ApplicationScreen _returnDeliveryChargesScreen = new ApplicationScreen(new ProductReturnDeliveryCharges(), "Return Delivery Charges", "ReturnDeliveryCharges.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, saveAction, screenHelpAction});
        applicationScreens.put("Return Delivery Charges", _returnDeliveryChargesScreen);
        
        // Returns
        ApplicationScreen _productReturnsScreen = new ApplicationScreen(new ProductReturns(), "Returns", "Returns.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        // Registered as Product Returns, titled Returns; the Warehouse menu's Returns item uses
        // this key.
        applicationScreens.put("Product Returns", _productReturnsScreen);
        
     // Expenses
        ApplicationScreen _expensesScreen = new ApplicationScreen(new Expenses(), "Expenses", "Expenses.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Expenses", _expensesScreen);
        
    }
    
    

    /**
     * Creates the shared actions. Each one's actionPerformed just calls the matching action method
     * of this Navigation, so a menu item, a toolbar button or an accelerator all end up in the
     * same code. The action name becomes the default menu text; the toolbar later overrides button
     * text.
     */
    private void createActions()
    {
        closeAction	        = new AbstractAction("Close",Images.closeIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionClose();
                    }
                };

        clearAction	        = new AbstractAction("Clear",Images.clearIcon)
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        // True makes the Clear button offer to save changes first;
                                        // navigateTo passes its own flag to the same method.
                                        actionClear(true);
                                    }
                                };

        clearFilterAction	= new AbstractAction("Clear filter",Images.clearFilterIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionClearFilter();
                    }
                };

        findAction	        = new AbstractAction("Find",Images.findIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionFind();
                    }
                };

        saveAction     	        = new AbstractAction("Save",Images.saveIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionSave();
                    }
                };

        printAction 	        = new AbstractAction("Print",Images.printIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionPrint();
                    }
                };

        printPreviewAction	= new AbstractAction("Print preview",Images.previewIcon)
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        actionPrintPreview();
                                    }
                                };

        addAction	        = new AbstractAction("Add record",Images.addIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionAdd();
                    }
                };

        deleteAction	        = new AbstractAction("Delete record",Images.deleteIcon)
				{
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        actionDelete();
                                    }
                                };

        helpContentsAction	= new AbstractAction("Help topics",Images.helpContentsIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        // Contents is a special key: actionHelp skips the screen lookup for it and
                        // opens the help window without a page URL.
                        actionHelp("Contents");
                    }
                };
        screenHelpAction	= new AbstractAction("Help using this screen",Images.screenHelpIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        // thisScreen is read when the action fires, so help always follows the
                        // screen currently showing.
                        actionHelp(thisScreen);
                    }
                };

        exportToExcelAction  = new AbstractAction("Export to Excel",Images.excelIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionExportToExcel();
                    }
                };

        chartAction  = new AbstractAction("Chart",Images.chartIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionChart();
                    }
                };

        emailAction  = new AbstractAction("Email",Images.emailIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionEmail();
                    }
                };

        raisePurchaseOrderAction = new AbstractAction("Product PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaisePurchaseOrder();
                                       }
                                   };

        raisePOSPurchaseOrderAction = new AbstractAction("POS PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaisePOSPurchaseOrder();
                                       }
                                   };

        raiseRawMaterialPurchaseOrderAction = new AbstractAction("Material PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseRawMaterialPurchaseOrder();
                                       }
                                   };

        raiseOfficePurchaseOrderAction = new AbstractAction("Office PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseOfficePurchaseOrder();
                                       }
                                   };

        raiseSalesOrderAction = new AbstractAction("SO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           // Both sales-order actions share one SalesOrderDetails
                                           // instance; the boolean passed to add distinguishes the
                                           // breaker order.
                                           actionRaiseSalesOrder();
                                       }
                                   };

        raiseBreakerSalesOrderAction = new AbstractAction("Breaker SO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseBreakerSalesOrder();
                                       }
                                   };

        raisePOSOrderAction = new AbstractAction("POS",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaisePOSOrder();
                                       }
                                   };

        // The edit actions are built from utils classes rather than anonymous actions, and only
        // the cut, copy and paste ones take icons.
        cutAction	                = new CutAction(Images.cutIcon);
        copyAction	                = new CopyAction(Images.copyIcon);
        pasteAction	                = new PasteAction(Images.pasteIcon);
        clearAllAction	            = new ClearAllAction();
        selectAllAction	            = new SelectAllAction();
    }

    /**
     * Rebuilds the whole menu bar. The three configurable lists are reset first, then each menu
     * builder appends to them through setMenuItemAccelerator, setMenuItemAccess and
     * setMenuItemHelp. Because the builders call getScreenHelpURL, the screen map must already be
     * filled when this runs.
     */
    public void createMenuBar()
    {
        JMenuItem menuItem = null;

        // Params.setupMenuItemAccelerators runs after the list is reset and before any menu item
        // is built, so the accelerator lookups that follow see whatever it prepares.
        configurableAcceleratorMenuItems = new Vector<Object>();
        Params.setupMenuItemAccelerators();

        // Params.setupMenuItemAccess likewise runs before the menu builders, whose
        // setMenuItemAccess and setActionAccess calls read Params.menuItemAccess.
        configurableAccessMenuItems = new Vector<Vector>();
        Params.setupMenuItemAccess();

        menuItemHelpTopics = new Vector<MenuItemHelpTopic>();

        menuBar = new JMenuBar();

        JMenu   fileMenu          = createFileMenu();
        JMenu   editMenu          = createEditMenu();
        JMenu   viewMenu          = createViewMenu();
        JMenu   setupMenu         = createSetupMenu();
        JMenu   budgetMenu        = createBudgetMenu();
        JMenu   suppliersMenu     = createSuppliersMenu();
        JMenu   transportMenu     = createTransportMenu();
        JMenu   warehouseMenu     = createWarehouseMenu();
        JMenu   customersMenu     = createCustomersMenu();
        JMenu   posMenu           = createPOSMenu();
        JMenu   reportsMenu       = createReportsMenu();
        JMenu   tasksMenu         = createTasksMenu();
        JMenu   helpMenu          = createHelpMenu();

        // Only when Params.opSystem is 5 and Params.applicationLF is 1 are the bar and every
        // top-level menu painted with a plain panel's background colour; otherwise the look and
        // feel's own colours are kept.
        if ((Params.opSystem == 5) && (Params.applicationLF == 1))
        {
            // ensure background colours are the same for in-built menubars
            Color   menuColour = (new JPanel()).getBackground();

            menuBar.setBackground(menuColour);
            fileMenu.setBackground(menuColour);
            editMenu.setBackground(menuColour);
            viewMenu.setBackground(menuColour);
            setupMenu.setBackground(menuColour);
            budgetMenu.setBackground(menuColour);
            suppliersMenu.setBackground(menuColour);
            transportMenu.setBackground(menuColour);
            warehouseMenu.setBackground(menuColour);
            customersMenu.setBackground(menuColour);
            posMenu.setBackground(menuColour);
            reportsMenu.setBackground(menuColour);
            tasksMenu.setBackground(menuColour);
            helpMenu.setBackground(menuColour);
        }

        // Menus appear left to right in this order; the builders above run in the same order, so
        // entries in the configurable lists follow the same sequence.
        menuBar.add(fileMenu);
	menuBar.add(editMenu);
	menuBar.add(viewMenu);
        menuBar.add(setupMenu);
        menuBar.add(budgetMenu);
        menuBar.add(suppliersMenu);
        menuBar.add(transportMenu);
        menuBar.add(warehouseMenu);
        menuBar.add(customersMenu);
        menuBar.add(posMenu);
        menuBar.add(reportsMenu);
        menuBar.add(tasksMenu);
        menuBar.add(helpMenu);
    }

    /**
     * The File menu's first items come from shared actions and get fixed accelerators set
     * directly, not through setMenuItemAccelerator, so they are neither configurable nor recorded.
     * Only the Database submenu and its children are registered.
     */
    private JMenu createFileMenu()
    {
        JMenuItem	menuItem	= null;

        JMenu	fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        fileMenu.setIcon(Images.fileMenuIcon);

        menuItem = fileMenu.add(clearAction);
        menuItem.setMnemonic('L');
	// Ctrl+L clears the screen; it routes to actionClear(true), so unsaved changes are offered for
	// saving first.
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(clearFilterAction);
        menuItem.setMnemonic('T');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(findAction);
        menuItem.setMnemonic('F');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(closeAction);
        menuItem.setMnemonic('C');
	// Close uses Shift+Escape rather than a Ctrl key; the accelerator only fires while closeAction
	// is enabled.
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,ActionEvent.SHIFT_MASK));

        fileMenu.add(new JSeparator());

	menuItem = fileMenu.add(saveAction);
        menuItem.setMnemonic('S');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(printAction);
        menuItem.setMnemonic('P');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(printPreviewAction);
        menuItem.setMnemonic('W');
	// Print preview sits on Ctrl+W; printAction and printPreviewAction are never enabled by the
	// screen arrays registered in this class.
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,ActionEvent.CTRL_MASK));

        fileMenu.add(new JSeparator());

        // The Database submenu receives File as its parent name, so its items get paths such as
        // File|Database|Export database in the configurable lists.
        menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));
        menuItem.setIcon(Images.databaseIcon);

        fileMenu.add(new JSeparator());

	// Exit is a plain item, not an action, so it stays enabled on every screen; Alt+F4 reaches the
	// same AppExit.
	menuItem = fileMenu.add("Exit");
        menuItem.setMnemonic('X');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,ActionEvent.ALT_MASK));
        menuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        AppExit();
                    }
                });

        return fileMenu;
    }
    
    /**
     * Each item is registered for accelerators, access and help using Database as menu name and
     * the parent passed in, then opens its dialog by constructing it. Nested submenus get Database
     * as their parent, so the File level is not part of their paths.
     */
    private JMenu createDatabaseMenu(String parentMenu)
    {
        JMenuItem   menuItem  = null;

	JMenu	databaseMenu = new JMenu("Database");
        databaseMenu.setMnemonic('D');

        menuItem = databaseMenu.add("Export database");
        menuItem.setMnemonic('E');
        setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp("ExportDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Constructing the dialog is the whole action; no reference is kept.
                new ExportDatabaseDialog();
            }
        });

        menuItem = databaseMenu.add("Import database");
        menuItem.setMnemonic('I');
        setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp("ImportDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new ImportDatabaseDialog();
            }
        });

        databaseMenu.add(new JSeparator());

        menuItem = databaseMenu.add("Clear down database");
        menuItem.setMnemonic('C');
        setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
	setMenuItemHelp("DeleteDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
	menuItem.addActionListener(new ActionListener()
		{
                    public void actionPerformed(ActionEvent e)
                    {
                        new DeleteDatabaseDialog();
                    }
		});

        databaseMenu.add(new JSeparator());

        // The import submenu's items get paths like Database|Import data|POS products, with the
        // parent one level up only.
        menuItem = databaseMenu.add(createImportDataMenu(databaseMenu.getText()));

        databaseMenu.add(new JSeparator());

        // Utilities items also use Database as their parent name in their paths.
        menuItem = databaseMenu.add(createUtilitiesMenu(databaseMenu.getText()));

        return databaseMenu;
    }

    
    /**
     * Builds a submenu of check-box items, each running one migration or update when clicked and
     * then ticking itself. Every item is registered for accelerators, access and help with
     * Migration as its menu name and the given parent.
     */
    private JMenu createDatabaseMigrationMenu(String parentMenu) {
        JMenuItem menuItem = null;
        
        /**
         * Create the database migration menu and menu items
         */

        JMenu databaseMigrationMenu = new JMenu("Migration");
        databaseMigrationMenu.setMnemonic('M');

        JCheckBoxMenuItem migrateUsersMenuOption = new JCheckBoxMenuItem("Users", false);
        databaseMigrationMenu.add(migrateUsersMenuOption);
        migrateUsersMenuOption.setMnemonic('U');
        setMenuItemAccelerator(migrateUsersMenuOption, databaseMigrationMenu.getText(), migrateUsersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateUsersMenuOption, databaseMigrationMenu.getText(), migrateUsersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateUsers.html", databaseMigrationMenu.getText(), migrateUsersMenuOption.getText(), parentMenu);
        migrateUsersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateUsers users = new MigrateUsers();
                // A click on a check box flips its tick before listeners run, so setting it true
                // here keeps the item ticked after a run even if it was already ticked and got
                // unticked by the click.
                migrateUsersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateSuppliersMenuOption = new JCheckBoxMenuItem("Suppliers", false);
        databaseMigrationMenu.add(migrateSuppliersMenuOption);
        migrateSuppliersMenuOption.setMnemonic('S');
        setMenuItemAccelerator(migrateSuppliersMenuOption, databaseMigrationMenu.getText(), migrateSuppliersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateSuppliersMenuOption, databaseMigrationMenu.getText(), migrateSuppliersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateSuppliers.html", databaseMigrationMenu.getText(), migrateSuppliersMenuOption.getText(), parentMenu);
        migrateSuppliersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The migration object is created and dropped; constructing it is what runs the
                // migration.
                MigrateSuppliers suppliers = new MigrateSuppliers();
                migrateSuppliersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateProductsMenuOption = new JCheckBoxMenuItem("Products", false);
        databaseMigrationMenu.add(migrateProductsMenuOption);
        migrateProductsMenuOption.setMnemonic('P');
        setMenuItemAccelerator(migrateProductsMenuOption, databaseMigrationMenu.getText(), migrateProductsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateProductsMenuOption, databaseMigrationMenu.getText(), migrateProductsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateProducts.html", databaseMigrationMenu.getText(), migrateProductsMenuOption.getText(), parentMenu);
        migrateProductsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // MigrateProducts products = new MigrateProducts();
                migrateProductsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateBrandOwnersMenuOption = new JCheckBoxMenuItem("Brand owners", false);
        databaseMigrationMenu.add(migrateBrandOwnersMenuOption);
        migrateBrandOwnersMenuOption.setMnemonic('O');
        setMenuItemAccelerator(migrateBrandOwnersMenuOption, databaseMigrationMenu.getText(), migrateBrandOwnersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateBrandOwnersMenuOption, databaseMigrationMenu.getText(), migrateBrandOwnersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateBrandOwners.html", databaseMigrationMenu.getText(), migrateBrandOwnersMenuOption.getText(), parentMenu);
        migrateBrandOwnersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // MigrateBrandOwners brandOwners = new MigrateBrandOwners();
                migrateBrandOwnersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateWarehousesMenuOption = new JCheckBoxMenuItem("Warehouses", false);
        databaseMigrationMenu.add(migrateWarehousesMenuOption);
        migrateWarehousesMenuOption.setMnemonic('W');
        setMenuItemAccelerator(migrateWarehousesMenuOption, databaseMigrationMenu.getText(), migrateWarehousesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateWarehousesMenuOption, databaseMigrationMenu.getText(), migrateWarehousesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateWarehouses.html", databaseMigrationMenu.getText(), migrateWarehousesMenuOption.getText(), parentMenu);
        migrateWarehousesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateWarehouses warehouses = new MigrateWarehouses();
                migrateWarehousesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCouriersMenuOption = new JCheckBoxMenuItem("Couriers", false);
        databaseMigrationMenu.add(migrateCouriersMenuOption);
        migrateCouriersMenuOption.setMnemonic('R');
        setMenuItemAccelerator(migrateCouriersMenuOption, databaseMigrationMenu.getText(), migrateCouriersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCouriersMenuOption, databaseMigrationMenu.getText(), migrateCouriersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCouriers.html", databaseMigrationMenu.getText(), migrateCouriersMenuOption.getText(), parentMenu);
        migrateCouriersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCouriers couriers = new MigrateCouriers();
                migrateCouriersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migratePalletServiceCompaniesMenuOption = new JCheckBoxMenuItem("Pallet service companies", false);
        databaseMigrationMenu.add(migratePalletServiceCompaniesMenuOption);
        migratePalletServiceCompaniesMenuOption.setMnemonic('L');
        setMenuItemAccelerator(migratePalletServiceCompaniesMenuOption, databaseMigrationMenu.getText(), migratePalletServiceCompaniesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migratePalletServiceCompaniesMenuOption, databaseMigrationMenu.getText(), migratePalletServiceCompaniesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigratePalletServiceCompanies.html", databaseMigrationMenu.getText(), migratePalletServiceCompaniesMenuOption.getText(), parentMenu);
        migratePalletServiceCompaniesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigratePalletServiceCompanies palletServiceCompanies = new MigratePalletServiceCompanies();
                migratePalletServiceCompaniesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateShippingCompaniesMenuOption = new JCheckBoxMenuItem("Shipping companies", false);
        databaseMigrationMenu.add(migrateShippingCompaniesMenuOption);
        migrateShippingCompaniesMenuOption.setMnemonic('H');
        setMenuItemAccelerator(migrateShippingCompaniesMenuOption, databaseMigrationMenu.getText(), migrateShippingCompaniesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateShippingCompaniesMenuOption, databaseMigrationMenu.getText(), migrateShippingCompaniesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateShippingCompanies.html", databaseMigrationMenu.getText(), migrateShippingCompaniesMenuOption.getText(), parentMenu);
        migrateShippingCompaniesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateShippingCompanies shippingCompanies = new MigrateShippingCompanies();
                migrateShippingCompaniesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateRegionsMenuOption = new JCheckBoxMenuItem("Regions", false);
        databaseMigrationMenu.add(migrateRegionsMenuOption);
        migrateRegionsMenuOption.setMnemonic('G');
        setMenuItemAccelerator(migrateRegionsMenuOption, databaseMigrationMenu.getText(), migrateRegionsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateRegionsMenuOption, databaseMigrationMenu.getText(), migrateRegionsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateRegions.html", databaseMigrationMenu.getText(), migrateRegionsMenuOption.getText(), parentMenu);
        migrateRegionsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateRegions regions = new MigrateRegions();
                migrateRegionsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateDistributionCostsMenuOption = new JCheckBoxMenuItem("Distribution costs", false);
        databaseMigrationMenu.add(migrateDistributionCostsMenuOption);
        migrateDistributionCostsMenuOption.setMnemonic('D');
        setMenuItemAccelerator(migrateDistributionCostsMenuOption, databaseMigrationMenu.getText(), migrateDistributionCostsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateDistributionCostsMenuOption, databaseMigrationMenu.getText(), migrateDistributionCostsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateDistributionCosts.html", databaseMigrationMenu.getText(), migrateDistributionCostsMenuOption.getText(), parentMenu);
        migrateDistributionCostsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateDistributionCosts distributionCosts = new MigrateDistributionCosts();
                migrateDistributionCostsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCustomersMenuOption = new JCheckBoxMenuItem("Customers", false);
        databaseMigrationMenu.add(migrateCustomersMenuOption);
        migrateCustomersMenuOption.setMnemonic('C');
        setMenuItemAccelerator(migrateCustomersMenuOption, databaseMigrationMenu.getText(), migrateCustomersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCustomersMenuOption, databaseMigrationMenu.getText(), migrateCustomersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCustomers.html", databaseMigrationMenu.getText(), migrateCustomersMenuOption.getText(), parentMenu);
        migrateCustomersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCustomers customers = new MigrateCustomers();
                migrateCustomersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migratePurchaseOrdersMenuOption = new JCheckBoxMenuItem("Purchase orders", false);
        databaseMigrationMenu.add(migratePurchaseOrdersMenuOption);
        migratePurchaseOrdersMenuOption.setMnemonic('O');
        setMenuItemAccelerator(migratePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migratePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigratePurchaseOrders.html", databaseMigrationMenu.getText(), migratePurchaseOrdersMenuOption.getText(), parentMenu);
        migratePurchaseOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigratePurchaseOrders migratePurchaseOrders = new MigratePurchaseOrders();
                migratePurchaseOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateStockMenuOption = new JCheckBoxMenuItem("Stock", false);
        databaseMigrationMenu.add(migrateStockMenuOption);
        migrateStockMenuOption.setMnemonic('T');
        setMenuItemAccelerator(migrateStockMenuOption, databaseMigrationMenu.getText(), migrateStockMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateStockMenuOption, databaseMigrationMenu.getText(), migrateStockMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateStock.html", databaseMigrationMenu.getText(), migrateStockMenuOption.getText(), parentMenu);
        migrateStockMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateStock migrateStock = new MigrateStock();
                migrateStockMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateSalesOrdersMenuOption = new JCheckBoxMenuItem("Sales orders", false);
        databaseMigrationMenu.add(migrateSalesOrdersMenuOption);
        migrateSalesOrdersMenuOption.setMnemonic('A');
        setMenuItemAccelerator(migrateSalesOrdersMenuOption, databaseMigrationMenu.getText(), migrateSalesOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateSalesOrdersMenuOption, databaseMigrationMenu.getText(), migrateSalesOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateSalesOrders.html", databaseMigrationMenu.getText(), migrateSalesOrdersMenuOption.getText(), parentMenu);
        migrateSalesOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateSalesOrders migrateSalesOrders = new MigrateSalesOrders();
                migrateSalesOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCreditNotesMenuOption = new JCheckBoxMenuItem("Credit notes", false);
        databaseMigrationMenu.add(migrateCreditNotesMenuOption);
        migrateCreditNotesMenuOption.setMnemonic('N');
        setMenuItemAccelerator(migrateCreditNotesMenuOption, databaseMigrationMenu.getText(), migrateCreditNotesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCreditNotesMenuOption, databaseMigrationMenu.getText(), migrateCreditNotesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCreditNotes.html", databaseMigrationMenu.getText(), migrateCreditNotesMenuOption.getText(), parentMenu);
        migrateCreditNotesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCreditNotes migrateCreditNotes = new MigrateCreditNotes();
                migrateCreditNotesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateTransferOrdersMenuOption = new JCheckBoxMenuItem("Transfer orders", false);
        databaseMigrationMenu.add(migrateTransferOrdersMenuOption);
        migrateTransferOrdersMenuOption.setMnemonic('F');
        setMenuItemAccelerator(migrateTransferOrdersMenuOption, databaseMigrationMenu.getText(), migrateTransferOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateTransferOrdersMenuOption, databaseMigrationMenu.getText(), migrateTransferOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateTransferOrders.html", databaseMigrationMenu.getText(), migrateTransferOrdersMenuOption.getText(), parentMenu);
        migrateTransferOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateTransferOrders migrateTransferOrders = new MigrateTransferOrders();
                migrateTransferOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateStockAuditTrailMenuOption = new JCheckBoxMenuItem("Stock audit trail", false);
        databaseMigrationMenu.add(migrateStockAuditTrailMenuOption);
        migrateStockAuditTrailMenuOption.setMnemonic('U');
        setMenuItemAccelerator(migrateStockAuditTrailMenuOption, databaseMigrationMenu.getText(), migrateStockAuditTrailMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateStockAuditTrailMenuOption, databaseMigrationMenu.getText(), migrateStockAuditTrailMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateStockAuditTrail.html", databaseMigrationMenu.getText(), migrateStockAuditTrailMenuOption.getText(), parentMenu);
        migrateStockAuditTrailMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateStockAuditTrail migrateStockAuditTrail = new MigrateStockAuditTrail();
                migrateStockAuditTrailMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateUpdateFinishedStockItemsMenuOption = new JCheckBoxMenuItem("Update finished stock items", false);
        databaseMigrationMenu.add(migrateUpdateFinishedStockItemsMenuOption);
        migrateUpdateFinishedStockItemsMenuOption.setMnemonic('F');
        setMenuItemAccelerator(migrateUpdateFinishedStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateFinishedStockItemsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateUpdateFinishedStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateFinishedStockItemsMenuOption.getText(), parentMenu);
        setMenuItemHelp("UpdateFinishedStockItems.html", databaseMigrationMenu.getText(), migrateUpdateFinishedStockItemsMenuOption.getText(), parentMenu);
        migrateUpdateFinishedStockItemsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // This one is wrapped in a try block: if the constructor throws, the message
                    // is shown and setState is skipped, leaving the tick as the click left it.
                    UpdateFinishedStockItems uFSI = new UpdateFinishedStockItems();
                    migrateUpdateFinishedStockItemsMenuOption.setState(true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JCheckBoxMenuItem migrateOfficePurchaseOrdersMenuOption = new JCheckBoxMenuItem("Office purchase orders", false);
        databaseMigrationMenu.add(migrateOfficePurchaseOrdersMenuOption);
        migrateOfficePurchaseOrdersMenuOption.setMnemonic('F');
        setMenuItemAccelerator(migrateOfficePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migrateOfficePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateOfficePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migrateOfficePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateOfficePurchaseOrders.html", databaseMigrationMenu.getText(), migrateOfficePurchaseOrdersMenuOption.getText(), parentMenu);
        migrateOfficePurchaseOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateOfficePurchaseOrders migrateOfficePurchaseOrders = new MigrateOfficePurchaseOrders();
                migrateOfficePurchaseOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateImportPriceListDataMenuOption = new JCheckBoxMenuItem("Import price list data", false);
        databaseMigrationMenu.add(migrateImportPriceListDataMenuOption);
        migrateImportPriceListDataMenuOption.setMnemonic('L');
        setMenuItemAccelerator(migrateImportPriceListDataMenuOption, databaseMigrationMenu.getText(), migrateImportPriceListDataMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateImportPriceListDataMenuOption, databaseMigrationMenu.getText(), migrateImportPriceListDataMenuOption.getText(), parentMenu);
        setMenuItemHelp("ImportPriceListData.html", databaseMigrationMenu.getText(), migrateImportPriceListDataMenuOption.getText(), parentMenu);
        migrateImportPriceListDataMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the same price-list import dialog as Customers > Import price list data,
                // then ticks this item.
                ImportPriceListDataDialog priceListDialog = new ImportPriceListDataDialog();
                migrateImportPriceListDataMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCustomerPriceListsMenuOption = new JCheckBoxMenuItem("Customer price lists", false);
        databaseMigrationMenu.add(migrateCustomerPriceListsMenuOption);
        migrateCustomerPriceListsMenuOption.setMnemonic('L');
        setMenuItemAccelerator(migrateCustomerPriceListsMenuOption, databaseMigrationMenu.getText(), migrateCustomerPriceListsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCustomerPriceListsMenuOption, databaseMigrationMenu.getText(), migrateCustomerPriceListsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCustomerPriceLists.html", databaseMigrationMenu.getText(), migrateCustomerPriceListsMenuOption.getText(), parentMenu);
        migrateCustomerPriceListsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // MigrateCustomerPriceLists customerPriceLists = new MigrateCustomerPriceLists();
                migrateCustomerPriceListsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateDirectCustomerTypesMenuOption = new JCheckBoxMenuItem("Direct customer types", false);
        databaseMigrationMenu.add(migrateDirectCustomerTypesMenuOption);
        migrateDirectCustomerTypesMenuOption.setMnemonic('D');
        setMenuItemAccelerator(migrateDirectCustomerTypesMenuOption, databaseMigrationMenu.getText(), migrateDirectCustomerTypesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateDirectCustomerTypesMenuOption, databaseMigrationMenu.getText(), migrateDirectCustomerTypesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateDirectCustomerTypes.html", databaseMigrationMenu.getText(), migrateDirectCustomerTypesMenuOption.getText(), parentMenu);
        migrateDirectCustomerTypesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // MigrateDirectCustomerTypes directCustomerTypes = new MigrateDirectCustomerTypes();
                migrateDirectCustomerTypesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateParametersMenuOption = new JCheckBoxMenuItem("Parameters", false);
        databaseMigrationMenu.add(migrateParametersMenuOption);
        migrateParametersMenuOption.setMnemonic('P');
        setMenuItemAccelerator(migrateParametersMenuOption, databaseMigrationMenu.getText(), migrateParametersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateParametersMenuOption, databaseMigrationMenu.getText(), migrateParametersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateParameters.html", databaseMigrationMenu.getText(), migrateParametersMenuOption.getText(), parentMenu);
        migrateParametersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateParameters parameters = new MigrateParameters();
                migrateParametersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateUpdateZeroBottleStockItemsMenuOption = new JCheckBoxMenuItem("Update zero bottle stock items", false);
        databaseMigrationMenu.add(migrateUpdateZeroBottleStockItemsMenuOption);
        migrateUpdateZeroBottleStockItemsMenuOption.setMnemonic('Z');
        setMenuItemAccelerator(migrateUpdateZeroBottleStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateZeroBottleStockItemsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateUpdateZeroBottleStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateZeroBottleStockItemsMenuOption.getText(), parentMenu);
        setMenuItemHelp("UpdateZeroBottleStockItems.html", databaseMigrationMenu.getText(), migrateUpdateZeroBottleStockItemsMenuOption.getText(), parentMenu);
        migrateUpdateZeroBottleStockItemsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    UpdateZeroBottleStockItems uZBSI = new UpdateZeroBottleStockItems();
                    migrateUpdateZeroBottleStockItemsMenuOption.setState(true);
                } catch (Exception ex) {
                    // Any exception from building the updater becomes an error dialog, and the
                    // item keeps whatever tick the click gave it.
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JCheckBoxMenuItem migrateImportParentCustomersMenuOption = new JCheckBoxMenuItem("Import parent customers", false);
        databaseMigrationMenu.add(migrateImportParentCustomersMenuOption);
        migrateImportParentCustomersMenuOption.setMnemonic('P');
        setMenuItemAccelerator(migrateImportParentCustomersMenuOption, databaseMigrationMenu.getText(), migrateImportParentCustomersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateImportParentCustomersMenuOption, databaseMigrationMenu.getText(), migrateImportParentCustomersMenuOption.getText(), parentMenu);
        setMenuItemHelp("ImportParentCustomers.html", databaseMigrationMenu.getText(), migrateImportParentCustomersMenuOption.getText(), parentMenu);
        migrateImportParentCustomersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // ImportParentCustomers iPARCs = new ImportParentCustomers();
                    migrateImportParentCustomersMenuOption.setState(true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JCheckBoxMenuItem migrateCustomerCreatedDatesMenuOption = new JCheckBoxMenuItem("Customer created dates", false);
        databaseMigrationMenu.add(migrateCustomerCreatedDatesMenuOption);
        migrateCustomerCreatedDatesMenuOption.setMnemonic('D');
        setMenuItemAccelerator(migrateCustomerCreatedDatesMenuOption, databaseMigrationMenu.getText(), migrateCustomerCreatedDatesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCustomerCreatedDatesMenuOption, databaseMigrationMenu.getText(), migrateCustomerCreatedDatesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCustomerCreatedDates.html", databaseMigrationMenu.getText(), migrateCustomerCreatedDatesMenuOption.getText(), parentMenu);
        migrateCustomerCreatedDatesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCustomerCreatedDates customerCreatedDates = new MigrateCustomerCreatedDates();
                migrateCustomerCreatedDatesMenuOption.setState(true);
            }
        });

         JCheckBoxMenuItem migrateSalesOrderAnomaliesMenuOption = new JCheckBoxMenuItem("Sales order anomalies", false);
        databaseMigrationMenu.add(migrateSalesOrderAnomaliesMenuOption);
        migrateSalesOrderAnomaliesMenuOption.setMnemonic('S');
        setMenuItemAccelerator(migrateSalesOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migrateSalesOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateSalesOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migrateSalesOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateSalesOrderAnomalies.html", databaseMigrationMenu.getText(), migrateSalesOrderAnomaliesMenuOption.getText(), parentMenu);
        migrateSalesOrderAnomaliesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // MigrateSalesOrderAnomalies salesOrderAnomalies = new MigrateSalesOrderAnomalies();
                migrateSalesOrderAnomaliesMenuOption.setState(true);
            }
        });
        
      JCheckBoxMenuItem migratePurchaseOrderAnomaliesMenuOption = new JCheckBoxMenuItem("Purchase order anomalies", false);
        databaseMigrationMenu.add(migratePurchaseOrderAnomaliesMenuOption);
        migratePurchaseOrderAnomaliesMenuOption.setMnemonic('S');
        setMenuItemAccelerator(migratePurchaseOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migratePurchaseOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigratePurchaseOrderAnomalies.html", databaseMigrationMenu.getText(), migratePurchaseOrderAnomaliesMenuOption.getText(), parentMenu);
        migratePurchaseOrderAnomaliesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // MigratePurchaseOrderAnomalies purchaseOrderAnomalies = new MigratePurchaseOrderAnomalies();
                migratePurchaseOrderAnomaliesMenuOption.setState(true);
            }
        });

        // Items here share mnemonics in several places, so keyboard selection may need repeated
        // presses to reach the wanted entry.
        return databaseMigrationMenu;
    }

    /**
     * Each import item constructs its importer on click; the object is not kept. All are
     * registered with Import data as menu name and the given parent, which is Database when built
     * from createDatabaseMenu.
     */
    private JMenu createImportDataMenu(String parentMenu) {
        JMenuItem menuItem = null;
        JMenu importDataMenu = new JMenu("Import data");
        importDataMenu.setMnemonic('I');

        menuItem = importDataMenu.add("Customer brands stocked");
        menuItem.setMnemonic('B');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportBrandsStocked.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Construction performs the import; the local variable is unused afterwards.
                ImportBrandsStocked importBrandsStocked = new ImportBrandsStocked();
            }
        });

        menuItem = importDataMenu.add("POS products");
        menuItem.setMnemonic('O');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportPOSProducts.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportPOSProducts importPOSProducts = new ImportPOSProducts();
            }
        });

        menuItem = importDataMenu.add("Customer price list");
        menuItem.setMnemonic('P');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportCustomerPriceList.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportCustomerPriceList importCustomerPriceList = new ImportCustomerPriceList();
            }
        });

        menuItem = importDataMenu.add("Full product details");
        menuItem.setMnemonic('F');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportFullProductDetails.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportFullProductDetails importFullProductDetails = new ImportFullProductDetails();
            }
        });

        menuItem = importDataMenu.add("Product price build details");
        menuItem.setMnemonic('L');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportProductPriceBuildDetails.html", importDataMenu.getText(), menuItem.getText(),
                parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The menu says price build details, but the class constructed is the Excel
                // price-build importer.
                ImportProductPriceBuildFromExcel importProductPriceBuildDetails = new ImportProductPriceBuildFromExcel();
            }
        });

        menuItem = importDataMenu.add("Distribution tariffs");
        menuItem.setMnemonic('T');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportDistributionTariffs.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportDistributionTariffs importDistributionTariffs = new ImportDistributionTariffs();
            }
        });

        menuItem = importDataMenu.add("Distribution band rate cost");
        menuItem.setMnemonic('C');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportDistributionBandRateCost.html", importDataMenu.getText(), menuItem.getText(),
                parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportDistributionBandRateCost importDistributionBandRateCost = new ImportDistributionBandRateCost();
            }
        });

        return importDataMenu;
    }

    /**
     * The two utilities wrap construction in try blocks, so any exception thrown while the update
     * runs is shown as an error dialog instead of escaping the event handler.
     */
    private JMenu createUtilitiesMenu(String parentMenu) {
        JMenuItem menuItem = null;
        JMenu utilitiesMenu = new JMenu("Utilities");
        utilitiesMenu.setMnemonic('U');

        menuItem = utilitiesMenu.add("Update product report costs");
        menuItem.setMnemonic('C');
        setMenuItemAccelerator(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("UpdateProductReportCosts.html", utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    // The update runs during construction; the reference is never used.
                    UpdateProductReportCosts updateProductCosts = new UpdateProductReportCosts();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        menuItem = utilitiesMenu.add("Update sales transaction details");
        menuItem.setMnemonic('S');
        setMenuItemAccelerator(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("UpdateSalesTransactionDetails.html", utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    // The class name is spelled as it is in the codebase; the menu text differs in
                    // spelling.
                    UpdateSalesTrasactionDetails updateSalesTransactionDetails = new UpdateSalesTrasactionDetails();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        return utilitiesMenu;
    }

    /**
     * The Edit menu mixes shared actions with fixed accelerators and two plain items. Add and
     * Delete follow the current screen's enabled actions; the clipboard items use the utils
     * actions; Menu shortcuts and Change password are plain items.
     */
    private JMenu createEditMenu() {
        JMenuItem menuItem = null;
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic('E');
        editMenu.setIcon(Images.editMenuIcon);

        menuItem = editMenu.add(addAction);
        menuItem.setMnemonic('D');
        // Ctrl+D adds a record and Ctrl+E deletes; both fire only while the current screen enables
        // those actions.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));

        menuItem = editMenu.add(deleteAction);
        menuItem.setMnemonic('E');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));

        editMenu.add(new JSeparator());

        // Clear all and Select all get mnemonics but no accelerators.
        menuItem = editMenu.add(clearAllAction);
        menuItem.setMnemonic('L');

        menuItem = editMenu.add(selectAllAction);
        menuItem.setMnemonic('A');

        editMenu.add(new JSeparator());

        menuItem = editMenu.add(cutAction);
        menuItem.setMnemonic('T');

        menuItem = editMenu.add(copyAction);
        menuItem.setMnemonic('C');

        menuItem = editMenu.add(pasteAction);
        menuItem.setMnemonic('P');

        editMenu.add(new JSeparator());

        menuItem = editMenu.add("Menu shortcuts");
        menuItem.setMnemonic('M');
        // A null parent gives the path Edit|Menu shortcuts. No setMenuItemAccess call is made, so
        // this item is enabled for every user.
        setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
        // Looks up the help page registered for the Menu Accelerators screen; the key must already
        // exist in applicationScreens.
        setMenuItemHelp(getScreenHelpURL("Menu Accelerators"), editMenu.getText(), menuItem.getText(), null);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Menu Accelerators", true);
            }
        });

        // Decided once, when the menu is built: the item exists only if security was on at that
        // moment and the user is not SYSTEM; toggling security later does not add or remove it
        // until the menus are rebuilt.
        if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
            menuItem = editMenu.add("Change password");
            menuItem.setMnemonic('P');
            setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
            setMenuItemHelp("ChangePassword.html", editMenu.getText(), menuItem.getText(), null);
            menuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    changePassword();
                }
            });
        }

        return editMenu;
    }

    /**
     * The View menu has only Refresh, which is not registered in any configurable list, so every
     * user gets it with no accelerator.
     */
    private JMenu createViewMenu() {
        JMenuItem menuItem = null;
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic('V');
        viewMenu.setIcon(Images.viewMenuIcon);

        menuItem = viewMenu.add("Refresh");
        menuItem.setMnemonic('F');
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Repaints the main frame only; no screen data is reloaded.
                Params.frame.repaint();
            }
        });

        return viewMenu;
    }

    /**
     * Setup holds the Security submenu, two screen items and five grouped submenus, each given
     * Setup as parent so their items get paths like Setup|General|Currencies.
     */
    private JMenu createSetupMenu() {
        JMenuItem menuItem = null;
        JMenu setupMenu = new JMenu("Setup");
        setupMenu.setMnemonic('U');
        setupMenu.setIcon(Images.setupMenuIcon);

        menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));

        setupMenu.add(new JSeparator());

        menuItem = setupMenu.add("System configuration");
        menuItem.setMnemonic('F');
        setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
        // The help page comes from the Parameter Details screen registration, the same key the
        // item navigates to.
        setMenuItemHelp(getScreenHelpURL("Parameter Details"), setupMenu.getText(), menuItem.getText(), null);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Parameter Details", true);
            }
        });

        menuItem = setupMenu.add("Parameters");
        menuItem.setMnemonic('P');
        setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemHelp(getScreenHelpURL("Parameters"), setupMenu.getText(), menuItem.getText(), null);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Parameters", true);
            }
        });

        setupMenu.add(new JSeparator());

        // The nested submenus each register their items with Setup as parent; the returned menu
        // item is not used.
        menuItem = setupMenu.add(createSetupGeneralMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupProductsAndStockMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupPOSAndOfficeMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupCustomerMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupSalesOrdersAndCreditsMenu(setupMenu.getText()));

        return setupMenu;
    }

    /**
     * Builds Security with the security check box and five screen items, all registered under
     * Security with the given parent. The check box is the shared field, so its state persists
     * between menu builds.
     */
    private JMenu createSecurityMenu(String parentMenu) {
        JMenuItem menuItem = null;
        JMenu securityMenu = new JMenu("Security");
        securityMenu.setMnemonic('S');

        // Sets the box from the current setting before the listener is attached, so this initial
        // state change does not run the listener.
        securityEnabledMenuOption.setState(Params.securityEnabled);
        securityMenu.add(securityEnabledMenuOption);
        setMenuItemAccelerator(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(),
                parentMenu);
        setMenuItemAccess(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(),
                parentMenu);
        setMenuItemHelp("EnableSecurity.html", securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
        // On a click the box has already flipped. When it turns on, at least one row must exist in
        // tblUser; turning it off skips the check. Either way Params.setSecurityEnabled then
        // receives the box's new state.
        securityEnabledMenuOption.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Security can only be switched on once at least one user exists
                if (securityEnabledMenuOption.getState()) {
                    boolean usersExist = false;
                    // Selects a constant from every user row; only whether a first row exists is
                    // used.
                    String users = " select 0 from\t tblUser";
                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(users);
                        if (resultSet.next()) {
                            usersExist = true;
                        }
                        resultSet.close();
                    } catch (SQLException ex) {
                        // On a database error the message, SQL state and error code are shown and
                        // the method returns before Params is changed.
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " ["
                                + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // With no users the box is unticked again and Params is left unchanged, so
                    // security cannot be switched on with an empty user table.
                    if (!usersExist) {
                        JOptionPane.showMessageDialog(Params.frame, "No users have been setup", "Error", JOptionPane.ERROR_MESSAGE);
                        securityEnabledMenuOption.setState(false);
                        return;
                    }
                }
                try {
                    // Reached when switching off, or when switching on with at least one user; any
                    // exception from saving the setting is shown as an error.
                    Params.setSecurityEnabled(securityEnabledMenuOption.getState());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        menuItem = securityMenu.add("User types");
        menuItem.setMnemonic('T');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        // Help and navigation both use the User Types key; other items in this menu pair a label
        // with a different key, such as System users with User Details.
        setMenuItemHelp(getScreenHelpURL("User Types"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("User Types", true);
            }
        });

        menuItem = securityMenu.add("System users");
        menuItem.setMnemonic('U');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("User Details"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("User Details", true);
            }
        });

        menuItem = securityMenu.add("Menu access");
        menuItem.setMnemonic('A');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("Menu Access"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Menu Access", true);
            }
        });

        securityMenu.add(new JSeparator());

        menuItem = securityMenu.add("Logged on users");
        menuItem.setMnemonic('L');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("Logged On Users"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Logged On Users", true);
            }
        });

        menuItem = securityMenu.add("User activity");
        menuItem.setMnemonic('Y');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("User Activity"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("User Activity", true);
            }
        });

        return securityMenu;
    }

    
    /**
     * General setup items each open one lookup screen. Mnemonics are given as KeyEvent constants
     * here; for letters these equal the upper-case character codes, so they behave like the char
     * mnemonics used elsewhere.
     */
    private JMenu createSetupGeneralMenu(String parentMenu) {
        JMenuItem menuItem = null;
        
        JMenu setupGeneralMenu = new JMenu("General");
        setupGeneralMenu.setMnemonic(KeyEvent.VK_G);
        
        menuItem = setupGeneralMenu.add("Address types");
        menuItem.setMnemonic(KeyEvent.VK_A);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Address Types"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Address Types" , true ); 
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Contact positions");
        menuItem.setMnemonic(KeyEvent.VK_P);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Contact Positions"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Contact Positions" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Currencies");
        menuItem.setMnemonic(KeyEvent.VK_U);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Currencies"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Currencies" , true ); 
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Exchange rates");
        menuItem.setMnemonic(KeyEvent.VK_X);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Exchange Rates"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Exchange Rates" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Regions");
        menuItem.setMnemonic(KeyEvent.VK_R);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        // The menu text says Regions but the screen key is Region, used for both help lookup and
        // navigation.
        setMenuItemHelp(getScreenHelpURL("Region"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Region" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Actions required");
        menuItem.setMnemonic(KeyEvent.VK_Q);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Actions Required"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Actions Required" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Departments");
        menuItem.setMnemonic(KeyEvent.VK_D);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Departments"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Departments" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Expense types");
        menuItem.setMnemonic(KeyEvent.VK_E);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Expense Types"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Expense Types" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Payment methods");
        menuItem.setMnemonic(KeyEvent.VK_M);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Payment Methods"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Payment Methods" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Projects");
        menuItem.setMnemonic(KeyEvent.VK_P);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Projects"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Projects" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Standard letters");
        menuItem.setMnemonic(KeyEvent.VK_L);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Standard Letters"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Standard Letters" , true );
                }
            }
        );
        return setupGeneralMenu;
    }
    
    /**
     * Products and stock lookups, registered with Products & Stock as menu name; the ampersand is
     * part of the name stored in each path.
     */
    private JMenu createSetupProductsAndStockMenu(String parentMenu) {
        JMenuItem menuItem = null;
        
        JMenu setupProductsAndStockMenu = new JMenu("Products & Stock");
        setupProductsAndStockMenu.setMnemonic(KeyEvent.VK_R);
        
        menuItem = setupProductsAndStockMenu.add("Duty");
        menuItem.setMnemonic(KeyEvent.VK_D);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Duty"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Duty" , true );
                }
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Product categories");
        menuItem.setMnemonic(KeyEvent.VK_C);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Product Categories"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Product Categories" , true );
                }
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Product levels");
        menuItem.setMnemonic(KeyEvent.VK_V);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Product Levels"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Product Levels" , true ); 
                }                                             
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Pallet types");
        // Pallet types navigate to the Pallet Types key; keys and labels differ only in case here.
        menuItem.setMnemonic(KeyEvent.VK_L); 
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Pallet Types"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Pallet Types" , true );
                }                   
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Brand owners");
        menuItem.setMnemonic(KeyEvent.VK_O);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Brand Owners"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Brand Owners", true );
                }                   
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Brands");
        menuItem.setMnemonic(KeyEvent.VK_B);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Brands"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Brands", true );
                }                   
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Stock transfer reasons");
        menuItem.setMnemonic(KeyEvent.VK_F);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Stock Transfer Reasons"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Stock Transfer Reasons", true );
                }                   
            }
        );
        return setupProductsAndStockMenu;
    }
    
    /**
     * POS and office purchase-order lookups, registered under the menu name POS & Office.
     */
    private JMenu createSetupPOSAndOfficeMenu(String parentMenu) {
        JMenuItem menuItem = null;        
        
        JMenu setupPOSAndOfficeMenu = new JMenu("POS & Office");
        setupPOSAndOfficeMenu.setMnemonic(KeyEvent.VK_P);
        
        menuItem = setupPOSAndOfficeMenu.add("POS product categories");
        menuItem.setMnemonic(KeyEvent.VK_A);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("POS Product Categories"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "POS Product Categories" , true );
                }                   
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("POS product colours");
        menuItem.setMnemonic(KeyEvent.VK_L);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("POS Product Colours"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "POS Product Colours" , true );
                }                   
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("POS product sizes");
        menuItem.setMnemonic(KeyEvent.VK_Z);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("POS Product Sizes"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "POS Product Sizes" , true );
                }           
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("Office PO categories");
        menuItem.setMnemonic(KeyEvent.VK_O);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Office PO Categories"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Office PO Categories" , true );
                }                   
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("Office PO sub-categories");
        menuItem.setMnemonic(KeyEvent.VK_S); 
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Office PO Sub-Categories"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Office PO Sub-Categories" , true );
                }           
            }
        );
        return setupPOSAndOfficeMenu;
    }

    /**
     * Customer lookups including accrual budgets and commission companies, registered under
     * Customer with the given parent.
     */
    private JMenu createSetupCustomerMenu(String parentMenu) {
        JMenuItem menuItem = null;        
        
        JMenu setupCustomerMenu = new JMenu("Customer");
        setupCustomerMenu.setMnemonic(KeyEvent.VK_C);
        
        menuItem = setupCustomerMenu.add("Customer channels");
        menuItem.setMnemonic(KeyEvent.VK_H);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Customer Channels"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Customer Channels", true ); 
                }                   
            }
        );
        
        menuItem = setupCustomerMenu.add("Customer groups");
        menuItem.setMnemonic(KeyEvent.VK_G);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Customer Groups"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Customer Groups", true );
                }                   
            }
        );
        
        menuItem = setupCustomerMenu.add("Listing types");
        menuItem.setMnemonic(KeyEvent.VK_L);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Listing Types"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Listing Types", true );
                }                   
            }
        );
        
        menuItem = setupCustomerMenu.add("Accrual budgets");
        menuItem.setMnemonic(KeyEvent.VK_B);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Accrual Budgets"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Accrual Budgets", true  );
                }           
            }
        );
        
        menuItem = setupCustomerMenu.add("Commission companies");
        menuItem.setMnemonic(KeyEvent.VK_M);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Commission Companies"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Commission Companies" , true );
                }           
            }
        );
        
        menuItem = setupCustomerMenu.add("Investment categories");
        menuItem.setMnemonic(KeyEvent.VK_I);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Investment Categories"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Investment Categories" , true );
                }           
            }
        );      
        return setupCustomerMenu;
    }
   

/**
 * Lookups for sales orders, credits and returns. Calls qualified with Navigation.this reach the
 * same methods as the unqualified calls in other builders; the parent name is final but used only
 * in direct calls.
 */
private JMenu createSetupSalesOrdersAndCreditsMenu(final String parentMenu)
   {
      JMenuItem menuItem = null;

      JMenu setupSalesOrdersAndCreditsMenu = new JMenu("Sales Orders & Credits");
      setupSalesOrdersAndCreditsMenu.setMnemonic('S');

      menuItem = setupSalesOrdersAndCreditsMenu.add("Distribution band rates");
      // Both this item and Credit reasons below use R as mnemonic, so the key cycles between them.
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Distribution Band Rates"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Distribution Band Rates", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Distribution tariffs");
      menuItem.setMnemonic('T');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Distribution Tariffs"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Distribution Tariffs", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Delivery locations");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Delivery Locations"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Delivery Locations", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Free of charge reasons");
      menuItem.setMnemonic('F');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Free Of Charge Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Free Of Charge Reasons", true);
         }
      });

      menuItem = setupSalesOrdersAndCreditsMenu.add("Cost centres");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Cost Centres"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Cost Centres", true);
         }
      });

      menuItem = setupSalesOrdersAndCreditsMenu.add("Return reasons");
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Return Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Return Reasons", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Actions to take");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Actions To Take"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Actions To Take", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Credit reasons");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Credit Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Credit Reasons", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Complaint reasons");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Complaint Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Complaint Reasons", true);
         }
      });

      return setupSalesOrdersAndCreditsMenu;
   }
   
   /**
    * Budget has one item, marketing accruals, registered with no parent, so its path is
    * Budget|Marketing accruals.
    */
   private JMenu createBudgetMenu()
   {
      JMenuItem menuItem = null;

      JMenu budgetMenu = new JMenu("Budget");
      budgetMenu.setMnemonic('B');
      budgetMenu.setIcon(Images.budgetMenuIcon);

      menuItem = budgetMenu.add("Marketing accruals");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem, budgetMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, budgetMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Marketing Accruals"), budgetMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Marketing Accruals", true);
         }
      });

      return budgetMenu;
   }

   /**
    * Suppliers menu. Besides registering each item, the three purchase-order items call
    * setActionAccess so the matching toolbar raise action is enabled only for users who may open
    * that purchase-order screen.
    */
   private JMenu createSuppliersMenu()
   {
      JMenuItem menuItem = null;

      JMenu suppliersMenu = new JMenu("Suppliers");
      suppliersMenu.setMnemonic('S');
      suppliersMenu.setIcon(Images.suppliersMenuIcon);

      menuItem = suppliersMenu.add("Suppliers");
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Suppliers"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Suppliers", true);
         }
      });

      menuItem = suppliersMenu.add("Products");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Products"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Products", true);
         }
      });

      menuItem = suppliersMenu.add("Raw material products");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Raw Material Products"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Raw Material Products", true);
         }
      });

      suppliersMenu.add(new JSeparator());

      menuItem = suppliersMenu.add("Purchase orders");
      menuItem.setMnemonic('O');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      // Access for raising a product purchase order is taken from the Suppliers|Purchase orders
      // entry; a user without that item also loses the Product P.O. toolbar button.
      setActionAccess(raisePurchaseOrderAction, menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Purchase Orders"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Purchase Orders", true);
         }
      });

      menuItem = suppliersMenu.add("Raw materials purchase orders");
      menuItem.setMnemonic('W');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      // Raw material raise access follows this menu item's access entry in the same way.
      setActionAccess(raiseRawMaterialPurchaseOrderAction, menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Raw Material Purchase Orders"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Raw Material Purchase Orders", true);
         }
      });

      menuItem = suppliersMenu.add("Office purchase orders");
      menuItem.setMnemonic('F');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      // Office purchase-order raise access follows the Office purchase orders item.
      setActionAccess(raiseOfficePurchaseOrderAction, menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Office Purchase Orders"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Office Purchase Orders", true);
         }
      });

      return suppliersMenu;
   }

   /**
    * Transport has three company screens, each registered under Transport with no parent.
    */
   private JMenu createTransportMenu()
   {
      JMenuItem  menuItem = null;
   
      JMenu transportMenu = new JMenu("Transport");
      transportMenu.setMnemonic('T');
      transportMenu.setIcon(Images.transportMenuIcon);
   
      menuItem = transportMenu.add("Shipping companies");
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Shipping Companies"), transportMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Shipping Companies", true);
         }
      });
   
      menuItem = transportMenu.add("Pallet service companies");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Pallet Service Companies"), transportMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Pallet Service Companies", true);
         }
      });
   
      menuItem = transportMenu.add("Couriers");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Couriers"), transportMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Couriers", true);
         }
      });
   
      return transportMenu;
   }


   /**
    * Warehouse builds stock, order and returns items. One block depends on Params.location at
    * build time: location 0 gets transmission and import items, location 1 gets the email item,
    * and any other value gets neither.
    */
   private JMenu createWarehouseMenu()
   {
      JMenuItem menuItem = null;
      JMenu warehouseMenu = new JMenu("Warehouse");
      warehouseMenu.setMnemonic('W');
      warehouseMenu.setIcon(Images.warehouseMenuIcon);

      menuItem = warehouseMenu.add("Warehouses");
      menuItem.setMnemonic('W');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Warehouses"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Warehouses", true);
         }
      });

      menuItem = warehouseMenu.add("Stock");
      menuItem.setMnemonic('K');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Stock", true);
         }
      });

      menuItem = warehouseMenu.add("Held stock");
      menuItem.setMnemonic('H');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Held Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Held Stock", true);
         }
      });

      menuItem = warehouseMenu.add("Raw material stock");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Raw Material Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Raw Material Stock", true);
         }
      });

      menuItem = warehouseMenu.add("Porterage stock");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Porterage Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Porterage Stock", true);
         }
      });
      
      warehouseMenu.add(new JSeparator());      
      
      menuItem = warehouseMenu.add("Sales orders");
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      // One access entry, Warehouse|Sales orders, decides both the S.O. and Breaker toolbar
      // actions.
      setActionAccess(raiseSalesOrderAction, menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setActionAccess(raiseBreakerSalesOrderAction, menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Sales Orders"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Sales Orders", true);
         }
      });

      menuItem = warehouseMenu.add("Credit notes");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Credit Notes"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Credit Notes", true);
         }
      });

      menuItem = warehouseMenu.add("Warehouse stock transfers");
      menuItem.setMnemonic('T');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Transfer Orders"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Transfer Orders", true);
         }
      });

      menuItem = warehouseMenu.add("Porterage sales orders");
      menuItem.setMnemonic('G');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Porterage Sales Orders"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Porterage Sales Orders", true);
         }
      });

      menuItem = warehouseMenu.add("Porterage credit notes");
      menuItem.setMnemonic('D');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Porterage Credit Notes"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Porterage Credit Notes", true);
         }
      });

      warehouseMenu.add(new JSeparator());

      // Read once while building; a later change to Params.location does not alter the menu until
      // it is rebuilt.
      if (Params.location == 0)
      {
         menuItem = warehouseMenu.add("Transmit sales orders");
         menuItem.setMnemonic('M');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         // This item's help is a fixed page rather than a screen lookup because it opens a dialog,
         // not a card.
         setMenuItemHelp("TransmitSalesOrdersToLCB.html", warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               new TransmitSalesOrdersToLCBDialog();
            }
         });

         menuItem = warehouseMenu.add("Sales order transmission files");
         menuItem.setMnemonic('F');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemHelp(getScreenHelpURL("LCB Transmission Files"), warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               navigateTo("LCB Transmission Files", true);
            }
         });

         // This item and the next have no setMenuItemHelp call, so no help topic is recorded for
         // them.
         menuItem = warehouseMenu.add("Load order picking confirmation file");
         menuItem.setMnemonic('L');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  // Construction does the loading; any exception it throws is shown as an error
                  // dialog.
                  new LoadLCBOrderPickingConfirmationFile();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });

         menuItem = warehouseMenu.add("Import order invoice details");
         menuItem.setMnemonic('V');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  new ImportSalesOrderInvoiceDetails();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });
      }
      else if (Params.location == 1)
      {
         // The location 1 branch offers emailing orders instead of the transmission items above.
         menuItem = warehouseMenu.add("Email sales orders");
         menuItem.setMnemonic('E');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemHelp("EmailSalesOrdersToWarehouse.html", warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               new EmailSalesOrdersToWarehouse();
            }
         });
      }

      warehouseMenu.add(new JSeparator());   

      menuItem = warehouseMenu.add("Complaints");
      menuItem.setMnemonic('O');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Complaints"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Complaints", true);
         }
      });

      menuItem = warehouseMenu.add("Returns");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Product Returns"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Product Returns", true);
         }
      });
      
      warehouseMenu.add(new JSeparator());         
      
      // The three delivery-charge items have no mnemonic, so they can be reached only by arrow
      // keys, the mouse or a configured accelerator.
      menuItem = warehouseMenu.add("Sales order delivery charges");
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Sales Order Delivery Charges"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Sales Order Delivery Charges", true);
         }
      });

      menuItem = warehouseMenu.add("Transfer order delivery charges");
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Transfer Order Delivery Charges"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Transfer Order Delivery Charges", true);
         }
      });

      menuItem = warehouseMenu.add("Return delivery charges");
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Return Delivery Charges"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Return Delivery Charges", true);
         }
      });
      
      return warehouseMenu;
   }

   /**
    * Customers menu: account screens, price lists, accrual screens and update jobs, and indirect
    * sales and expenses. Update jobs run by constructing their class and are registered with fixed
    * help pages.
    */
   private JMenu createCustomersMenu()
   {
      JMenuItem menuItem = null;
      JMenu customersMenu = new JMenu("Customers");
      customersMenu.setMnemonic('C');
      customersMenu.setIcon(Images.customersMenuIcon);

      menuItem = customersMenu.add("Customers");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Customers"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Customers", true);
         }
      });

      menuItem = customersMenu.add("National accounts");
      menuItem.setMnemonic('N');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("National Accounts"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("National Accounts", true);
         }
      });

      menuItem = customersMenu.add("Parent customers");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Parent Customers"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Parent Customers", true);
         }
      });
      
      customersMenu.add(new JSeparator());         
      
      menuItem = customersMenu.add("Price lists");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Price Lists"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Price Lists", true);
         }
      });

      // The same dialog is also reachable from the migration submenu's Import price list data
      // check box.
      menuItem = customersMenu.add("Import price list data");
      menuItem.setMnemonic('I');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("ImportPriceListData.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new ImportPriceListDataDialog();
         }
      });

      menuItem = customersMenu.add("Sales discounts");
      menuItem.setMnemonic('D');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      // The key here is Sales Discounts, plural, matching the map entry rather than the screen
      // title.
      setMenuItemHelp(getScreenHelpURL("Sales Discounts"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Sales Discounts", true);
         }
      });
            
      customersMenu.add(new JSeparator());            
      
      menuItem = customersMenu.add("Accruals");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Accruals"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Accruals", true);
         }
      });

      menuItem = customersMenu.add("Accrual log");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Accrual Log"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Accrual Log", true);
         }
      });

      menuItem = customersMenu.add("Update accruals");
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateCustomerAccruals.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The job runs on construction; nothing here catches its exceptions, unlike the
            // utilities submenu.
            new UpdateCustomerAccruals();
         }
      });

      menuItem = customersMenu.add("Update sales order accruals");
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateSalesOrderAccruals.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new UpdateSalesOrderAccruals();
         }
      });

      menuItem = customersMenu.add("Update credit note accruals");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateCreditNoteAccruals.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new UpdateCreditNoteAccruals();
         }
      });

      menuItem = customersMenu.add("Update sales order accrual summary");
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateSalesOrderAccrualSummary.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new UpdateSalesOrderAccrualSummary();
         }
      });
      
      customersMenu.add(new JSeparator());
      
      menuItem = customersMenu.add("Indirect sales");
      menuItem.setMnemonic('I');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Indirect Sales"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Indirect Sales", true);
         }
      });
      
      menuItem = customersMenu.add("Expenses");
      menuItem.setMnemonic('X');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Expenses"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Expenses", true);
         }
      });

      return customersMenu;
   }

	/**
	 * POS menu: product, kit, order and stock screens plus the end-of-day export. Two items also
	 * govern toolbar raise actions through setActionAccess.
	 */
	private JMenu createPOSMenu() {
		JMenu posMenu = null;
		JMenuItem menuItem = null;

		posMenu = new JMenu("POS");
		posMenu.setMnemonic('P');
		posMenu.setIcon(Images.posMenuIcon);

		menuItem = posMenu.add("POS products");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Products"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Products", true);
			}
		});

		menuItem = posMenu.add("POS kits");
		menuItem.setMnemonic('K');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Kits"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Kits", true);
			}
		});

		posMenu.add(new JSeparator());

		menuItem = posMenu.add("POS item purchase orders");
		menuItem.setMnemonic('R');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		// The POS P.O. toolbar action is enabled only if the user may open POS item purchase
		// orders.
		setActionAccess(raisePOSPurchaseOrderAction, menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Purchase Orders"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Purchase Orders", true);
			}
		});

		posMenu.add(new JSeparator());

		menuItem = posMenu.add("POS item stock");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Stock"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Stock", true);
			}
		});

		menuItem = posMenu.add("POS kit stock");
		menuItem.setMnemonic('T');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Kit Stock"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Kit Stock", true);
			}
		});

		posMenu.add(new JSeparator());

		menuItem = posMenu.add("POS orders");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		// The POS toolbar action follows the POS orders item's access entry.
		setActionAccess(raisePOSOrderAction, menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Orders"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Orders", true);

			}
		});

		menuItem = posMenu.add("POS picking list");
		menuItem.setMnemonic('L');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Picking List"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Picking List", true);
			}
		});

		menuItem = posMenu.add("POS end of day report");
		menuItem.setMnemonic('Y');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ExportPOSEndOfDayReportToExcel.html", posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The export runs by construction; no help screen lookup is needed because it is
				// not a card.
				new ExportPOSEndOfDayReportToExcel();
			}
		});

		return posMenu;
	}

	/**
	 * Reports holds five grouped submenus, each given Reports as parent, followed by top-level
	 * report items registered with no parent. Every report runs by constructing its export class.
	 */
	private JMenu createReportsMenu() {
		JMenu reportsMenu = null;
		JMenuItem menuItem = null;

		reportsMenu = new JMenu("Reports");
		reportsMenu.setMnemonic('R');
		reportsMenu.setIcon(Images.reportsMenuIcon);

		// Submenu items get paths such as Reports|Supplier|Intrastat.
		menuItem = reportsMenu.add(createSupplierReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createWarehouseReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createStockReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createCustomerReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createTasksReportsMenu(reportsMenu.getText()));

		// Top-level report items have paths like Reports|National account matrix.
		menuItem = reportsMenu.add("National account matrix");
		menuItem.setMnemonic('N');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("NationalAccountMatrixReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportNationalAccountMatrixToExcel();
			}
		});

		menuItem = reportsMenu.add("Duty");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("DutyReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportDutyToExcel();
			}
		});

		menuItem = reportsMenu.add("Order incidents");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("OrderIncidentsReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportOrderIncidentsToExcel();
			}
		});

		menuItem = reportsMenu.add("Breaker sales orders");
		menuItem.setMnemonic('B');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("BreakerSalesOrdersReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportBreakerSalesOrdersToExcel();
			}
		});

		menuItem = reportsMenu.add("Free of charge sales orders");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("FreeOfChargeSalesOrdersReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportFreeOfChargeSalesOrdersToExcel();
			}
		});

		menuItem = reportsMenu.add("Product price build");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ProductPriceBuildReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportProductPriceBuildToExcel();
			}
		});

		menuItem = reportsMenu.add("Sales figures");
		menuItem.setMnemonic('G');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("SalesFiguresReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportSalesFiguresToExcel();
			}
		});

		menuItem = reportsMenu.add("Top 20 stock YOY");
		// Top 20 stock and Product price build both use P as mnemonic, and Profit & loss shares F
		// with Free of charge sales orders, so pressing those letters cycles between items.
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("Top20StockYOYReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportTop20StockYOYToExcel();
			}
		});

		menuItem = reportsMenu.add("Profit & loss");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ProfitAndLoss.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportProfitAndLossToExcel();
			}
		});

		menuItem = reportsMenu.add("Sales data extract");
		menuItem.setMnemonic('X');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("SalesDataExtract.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportSalesDataExtractToExcel();
			}
		});

		menuItem = reportsMenu.add("Net of duty sales");
		menuItem.setMnemonic('N');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("NetOfDutySales.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportNetOfDutySalesToExcel();
			}
		});

		return reportsMenu;
	}

	/**
	 * Supplier reports submenu; each item registers with Supplier as menu name and the passed
	 * parent, then runs an export class.
	 */
	private JMenu createSupplierReportsMenu(String parentMenu) {
		JMenu supplierReportsMenu = null;
		JMenuItem menuItem = null;

		supplierReportsMenu = new JMenu("Supplier");
		supplierReportsMenu.setMnemonic('S');

		menuItem = supplierReportsMenu.add("Supplier delivery");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("SupplierDeliveryReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportSupplierDeliveryToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order delivery costs");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderDeliveryCostsReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportDeliveryCostsToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order cost");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderCostReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPurchaseOrderCostToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order details");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderDetailsReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPurchaseOrderDetailToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order landing");
		menuItem.setMnemonic('L');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderLandingReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPurchaseOrderLandingDetailToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Product sales by month");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ProductSalesByMonthReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This export and the customer sales-by-month export take the main frame, unlike
				// the other exports that take no argument.
				new ExportProductSalesByMonth(Params.frame);
			}
		});

		menuItem = supplierReportsMenu.add("Product sales by month YOY");
		menuItem.setMnemonic('Y');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ProductSalesByMonthYOYReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportProductSalesByMonthYOYToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Intrastat");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("IntrastatReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportIntrastatToExcel();
			}
		});

		// The same label appears in the Suppliers menu, but under menu name Supplier rather than
		// Suppliers, so accelerator and access entries for the two are kept apart.
		menuItem = supplierReportsMenu.add("Office purchase orders");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("OfficePurchaseOrdersReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportOfficePurchaseOrdersToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Brand manager");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("BrandManagerReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportBrandManagerReportToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Primeline products");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PrimelineProductsReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPrimelineProductsToExcel();
			}
		});

		return supplierReportsMenu;
	}

	/**
	 * Warehouse reports submenu. Its menu name Warehouse matches the top-level Warehouse menu, so
	 * an access or accelerator entry with the same menu and item name would apply to both; the
	 * item names here do not overlap with that menu.
	 */
	private JMenu createWarehouseReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu warehouseReportsMenu = new JMenu("Warehouse");
		warehouseReportsMenu.setMnemonic('W');
		menuItem = warehouseReportsMenu.add("Warehouse delivery");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WarehouseDeliveryReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWarehouseDeliveryToExcel();
			}
		});
		menuItem = warehouseReportsMenu.add("Missing price build sales order items");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("MissingPriceBuildSalesOrderItemsReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportMissingPriceBuildItemsToExcel();
			}
		});
		menuItem = warehouseReportsMenu.add("Delivery charges");
		menuItem.setMnemonic('C');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("DeliveryChargesReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportDeliveryChargesToExcel();
			}
		});
		menuItem = warehouseReportsMenu.add("HSL delivery charges");
		menuItem.setMnemonic('H');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("HSLDeliveryChargesReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportHSLDeliveryChargesToExcel();
			}
		});
		return warehouseReportsMenu;
	}
	/**
	 * Stock reports submenu; each item registers under Stock with the Reports parent and opens one
	 * export.
	 */
	private JMenu createStockReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu stockReportsMenu = new JMenu("Stock");
		stockReportsMenu.setMnemonic('S');
		menuItem = stockReportsMenu.add("Warehouse stock usage");
		menuItem.setMnemonic('U');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WarehouseStockUsageReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWarehouseStockUsageToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Rolling stock");
		menuItem.setMnemonic('R');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("RollingStockReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportRollingStockToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Warehouse stock");
		menuItem.setMnemonic('W');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WarehouseStockReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWarehouseStockToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Out of stock");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("OutOfStockReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportOutOfStockToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Stock deconstruction");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("StockDeconstructionReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportStockDeconstructionToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Stock cover");
		menuItem.setMnemonic('V');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("StockCoverReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportStockCoverToExcel();
			}
		});
		return stockReportsMenu;
	}
	/**
	 * Customer reports submenu. Several items reuse mnemonics, for example P and D, so the letter
	 * cycles between them.
	 */
	private JMenu createCustomerReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu customerReportsMenu = new JMenu("Customer");
		customerReportsMenu.setMnemonic('C');
		menuItem = customerReportsMenu.add("Customer sale price summary");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerSalePriceSummaryReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerSalePriceSummaryToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer delivery charges");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerDeliveryChargesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerDeliveryChargesToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer sales by month");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerSalesByMonthReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerSalesByMonth(Params.frame);
			}
		});
		menuItem = customerReportsMenu.add("Customer year on year sales");
		menuItem.setMnemonic('Y');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerYearOnYearSalesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerYearOnYearToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer product year on year sales");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerProductYearOnYearSalesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerProductYearOnYearToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer profit and loss");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerPLReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerPLToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Brand stockists");
		menuItem.setMnemonic('B');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("BrandStockistsReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportBrandStockistsToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Wholesale listings");
		menuItem.setMnemonic('W');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WholesaleListingsReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWholesaleListingsToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Detailed sales");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("DetailedSalesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportDetailedSalesToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Order frequency");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("OrderFrequencyReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerOrderFrequencyToExcel();
			}
		});
		// The menu name Customer keeps this Accruals entry apart from the Accruals item in the
		// Customers menu when access and accelerators are matched.
		menuItem = customerReportsMenu.add("Accruals");
		menuItem.setMnemonic('A');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerAccrualsReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerAccrualsToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Accrual summary");
		menuItem.setMnemonic('S');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("AccrualSummaryReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportAccrualSummaryToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Accrual with outstanding invoices");
		menuItem.setMnemonic('V');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("AccrualsWithOutstandingInvoicesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportAccrualsWithOutstandingInvoicesToExcel();
			}
		});
		return customerReportsMenu;
	}
	/**
	 * Tasks reports submenu with task and visit summaries.
	 */
	private JMenu createTasksReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu tasksReportsMenu = new JMenu("Tasks");
		tasksReportsMenu.setMnemonic('T');
		menuItem = tasksReportsMenu.add("Task summary");
		menuItem.setMnemonic('S');
		setMenuItemAccelerator(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("TaskSummaryReport.html", tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportTaskSummaryToExcel();
			}
		});
		menuItem = tasksReportsMenu.add("Visit summary");
		menuItem.setMnemonic('V');
		setMenuItemAccelerator(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("VisitSummaryReport.html", tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportVisitSummaryToExcel();
			}
		});
		return tasksReportsMenu;
	}
	/**
	 * Tasks menu: My tasks, the tasks screen and the task calendar screen.
	 */
	private JMenu createTasksMenu()
	{
		JMenuItem menuItem = null;
		final JMenu tasksMenu = new JMenu("Tasks");
		tasksMenu.setMnemonic('K');
		tasksMenu.setIcon(Images.tasksMenuIcon);
		menuItem = tasksMenu.add("My tasks");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("MyTasks.html", tasksMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The MyTasks window is created on first use and stored in Params, so later clicks
				// show the same instance.
				if (Params.myTasks == null)
				{
					// The byte argument is passed as given; its meaning is defined by MyTasks.
					Params.myTasks = new MyTasks((byte)0);
				}
				Params.myTasks.show();
			}
		});
		menuItem = tasksMenu.add("Tasks");
		menuItem.setMnemonic('T');
		setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		// Task calendar below navigates with the key Task Diary; this item uses Tasks for both
		// help and navigation.
		setMenuItemHelp(getScreenHelpURL("Tasks"), tasksMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				navigateTo("Tasks", true);
			}
		});
		menuItem = tasksMenu.add("Task calendar");
		menuItem.setMnemonic('C');
		setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("Task Diary"), tasksMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				navigateTo("Task Diary", true);
			}
		});
		return tasksMenu;
	}
	/**
	 * Help menu with the two help actions and About. These use fixed accelerators and are not
	 * registered in the configurable lists.
	 */
	private JMenu createHelpMenu()
	{
		JMenuItem menuItem = null;
		final JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');
		helpMenu.setIcon(Images.helpMenuIcon);
		menuItem = helpMenu.add(helpContentsAction);
		menuItem.setMnemonic('T');
		// F1 with no modifier opens the help contents; Alt+F1 below opens help for the current
		// screen.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		menuItem = helpMenu.add(screenHelpAction);
		menuItem.setMnemonic('S');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK));
		helpMenu.add(new JSeparator());
		menuItem = helpMenu.add("About HSL...");
		menuItem.setMnemonic('A');
		menuItem.setIcon(Images.smallAboutIcon);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The About dialog is constructed with the main frame each time; nothing is kept.
				new About(Params.frame);
			}
		});
		return helpMenu;
	}

  /**
   * Builds the non-floating tool bar from the shared actions in groups separated by fixed gaps.
   * Each button gets short text, a fixed preferred size and an 11-point font; enabled state comes
   * from the action, so setEnabledActions and setActionAccess control the buttons.
   */
  private void createToolBar()
  {
    JButton button = null;

    toolBar = new JToolBar();

    // A 5-pixel gap before the first button; later groups use 10, 20 or 50 pixel gaps.
    toolBar.addSeparator(new Dimension(5, 0));

    // Clear.

    button = toolBar.add(clearAction);
    // Setting the text overrides the action name, which otherwise would be the button label.
    button.setText("Clear");
    // Standard buttons are 50 by 42 pixels; Clear Filter is 65 wide, and the raise buttons are 45
    // tall.
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Clear");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Find.

    button = toolBar.add(findAction);
    button.setText("Find");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Find");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Close.

    button = toolBar.add(closeAction);
    button.setText("Close");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Close");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(10, 0));

    // Save.

    button = toolBar.add(saveAction);
    button.setText("Save");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Save");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Print.

    button = toolBar.add(printAction);
    button.setText("Print");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Print");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Print preview.

    button = toolBar.add(printPreviewAction);
    button.setText("Preview");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Print preview");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(10, 0));

    // Add record.

    button = toolBar.add(addAction);
    button.setText("Add");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Add record");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Delete record.

    button = toolBar.add(deleteAction);
    button.setText("Delete");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Delete record");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(10, 0));

    // Clear filter.

    button = toolBar.add(clearFilterAction);
    button.setText("Clear Filter");
    button.setPreferredSize(new Dimension(65, 42));
    button.setToolTipText("Clear filter");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(20, 0));

    // Help.

    button = toolBar.add(screenHelpAction);
    button.setText("Help");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Help using this screen");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(20, 0));

    // Raise purchase order.

    button = toolBar.add(raisePurchaseOrderAction);
    button.setText("Product P.O.");
    // Raise buttons are enabled by user access rather than by the current screen.
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise a product purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise POS purchase order.

    button = toolBar.add(raisePOSPurchaseOrderAction);
    button.setText("POS P.O.");
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise a POS purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise raw material purchase order.

    button = toolBar.add(raiseRawMaterialPurchaseOrderAction);
    button.setText("Material P.O.");
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise a raw material purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise office purchase order.

    button = toolBar.add(raiseOfficePurchaseOrderAction);
    button.setText("Office P.O.");
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise an office purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(20, 0));

    // Raise sales order.

    button = toolBar.add(raiseSalesOrderAction);
    button.setText("S.O.");
    button.setPreferredSize(new Dimension(50, 45));
    button.setToolTipText("Raise a sales order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise breaker sales order.

    button = toolBar.add(raiseBreakerSalesOrderAction);
    button.setText("Breaker");
    button.setPreferredSize(new Dimension(50, 45));
    button.setToolTipText("Raise a breaker sales order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise POS order.

    button = toolBar.add(raisePOSOrderAction);
    button.setText("POS");
    button.setPreferredSize(new Dimension(50, 45));
    button.setToolTipText("Raise a POS order");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(50, 0));

    // Right-aligned panel at the end of the bar; nothing is added to it here.
    JPanel logoPanel = new JPanel();
    logoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 3));

    toolBar.add(logoPanel);

    // A raised bevel frames the bar; setFloatable(false) keeps it docked.
    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolBar.setFloatable(false);
  }

  /**
   * Builds the status bar: a message field that stretches in the centre and, to its right, a row
   * of four fixed-width read-only fields. All use an 11-point CourierNew font and lowered bevels.
   */
  private void createStatusBar()
  {
    JPanel statusMessagePanel = null;
    JPanel statusBarPanel2 = null;

    // Message.

    statusMessage.setFont(new Font("CourierNew", Font.PLAIN, 11));
    userId.setFont(new Font("CourierNew", Font.PLAIN, 11));
    userType.setFont(new Font("CourierNew", Font.PLAIN, 11));
    location.setFont(new Font("CourierNew", Font.PLAIN, 11));
    environment.setFont(new Font("CourierNew", Font.PLAIN, 11));
    // The environment field alone is drawn in red.
    environment.setForeground(Color.red);

    // Preferred widths range from 75 to 90 pixels, all 20 high; the message field still stretches
    // because BorderLayout's centre takes the spare width.
    statusMessage.setPreferredSize(new Dimension(80, 20));
    userId.setPreferredSize(new Dimension(80, 20));
    userType.setPreferredSize(new Dimension(75, 20));
    location.setPreferredSize(new Dimension(80, 20));
    environment.setPreferredSize(new Dimension(90, 20));

    // All five fields are read-only; only code, through setStatus or the public fields, changes
    // them.
    statusMessage.setEditable(false);
    userId.setEditable(false);
    userType.setEditable(false);
    location.setEditable(false);
    environment.setEditable(false);

    statusMessage.setBorder(new BevelBorder(BevelBorder.LOWERED));
    userId.setBorder(new BevelBorder(BevelBorder.LOWERED));
    userType.setBorder(new BevelBorder(BevelBorder.LOWERED));
    location.setBorder(new BevelBorder(BevelBorder.LOWERED));
    environment.setBorder(new BevelBorder(BevelBorder.LOWERED));

    statusMessage.setToolTipText("Status message");
    userId.setToolTipText("User ID");
    userType.setToolTipText("User type");
    location.setToolTipText("Location");
    environment.setToolTipText("Environment");

    // The right-hand group uses a left-aligned FlowLayout with 5-pixel gaps.
    statusBarPanel2 = new JPanel();
    statusBarPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    statusBarPanel2.add(userId);
    statusBarPanel2.add(userType);
    statusBarPanel2.add(location);
    statusBarPanel2.add(environment);

    statusMessagePanel = new JPanel();
    statusMessagePanel.setLayout(new BorderLayout());
    statusMessagePanel.add(statusMessage, BorderLayout.CENTER);
    statusMessagePanel.add(statusBarPanel2, BorderLayout.EAST);

    // The status bar is also a non-floating JToolBar with a raised soft bevel and a 5-pixel
    // leading gap.
    statusBar = new JToolBar();

    statusBar.addSeparator(new Dimension(5, 0));
    statusBar.add(statusMessagePanel);

    statusBar.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
    statusBar.setFloatable(false);
  }

  /**
   * Applies any configured accelerator and records the item as configurable. It takes the first
   * entry in Params.menuItemAccelerators whose menu and item names match, ignoring the parent,
   * then appends a path, menu, item triple to configurableAcceleratorMenuItems. The item is
   * recorded even when no accelerator matched.
   */
  private void setMenuItemAccelerator(
      JMenuItem menuItem,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    Vector<Object> configurableAcceleratorMenuItem = null;
    MenuItemAccelerator menuItemAccelerator = null;
    String menuItemPath = null;

    int i;

    for (i = 0; i < Params.menuItemAccelerators.size(); i++)
    {
      menuItemAccelerator = Params.menuItemAccelerators.elementAt(i);

      // Matching ignores parentMenuName, so items with the same menu and item names under
      // different parents would share one accelerator entry.
      if (menuItemAccelerator.getMenuName().equals(menuName)
          && menuItemAccelerator.getMenuItemName().equals(menuItemName))
      {
        menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());
        // Only the first match is used; later duplicates are ignored.
        break;
      }
    }

    // Builds the path from optional parent, menu and item joined by |. With parent File, menu
    // Database and item Export database the path is File|Database|Export database; without a
    // parent it is Edit|Menu shortcuts.
    menuItemPath = "";

    if (parentMenuName != null)
    {
      menuItemPath += parentMenuName + "|";
    }

    menuItemPath += menuName + "|" + menuItemName;

    configurableAcceleratorMenuItem = new Vector<Object>();
    configurableAcceleratorMenuItem.addElement(menuItemPath);
    configurableAcceleratorMenuItem.addElement(menuName);
    configurableAcceleratorMenuItem.addElement(menuItemName);

    // Assumes createMenuBar has already created the list; the triple is appended in menu build
    // order.
    configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);
  }

  /**
   * Enables the item for SYSTEM, otherwise only if Params.menuItemAccess has an entry with the
   * same menu and item names; then records a path, menu, item triple in
   * configurableAccessMenuItems. As with accelerators, the parent name is not used for matching.
   */
  private void setMenuItemAccess(
      JMenuItem menuItem,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    Vector<Object> configurableAccessMenuItem = null;
    MenuItemAccess menuItemAccess = null;
    String menuItemPath = null;

    int i;

    if (!Params.userID.equals("SYSTEM"))
    {
      // Disabled first so that a user with no matching entry ends with the item off.
      menuItem.setEnabled(false);

      for (i = 0; i < Params.menuItemAccess.size(); i++)
      {
        menuItemAccess = Params.menuItemAccess.elementAt(i);

        if (menuItemAccess.getMenuName().equals(menuName)
            && menuItemAccess.getMenuItemName().equals(menuItemName))
        {
          menuItem.setEnabled(true);
          break;
        }
      }
    }
    else
    // SYSTEM user gets all access.
    {
      menuItem.setEnabled(true);
    }

    menuItemPath = "";

    if (parentMenuName != null)
    {
      menuItemPath += parentMenuName + "|";
    }

    menuItemPath += menuName + "|" + menuItemName;

    configurableAccessMenuItem = new Vector<Object>();
    configurableAccessMenuItem.addElement(menuItemPath);
    configurableAccessMenuItem.addElement(menuName);
    configurableAccessMenuItem.addElement(menuItemName);

    // Recorded whether or not the user has access, so the list covers every item that can be
    // granted.
    configurableAccessMenuItems.addElement(configurableAccessMenuItem);
  }

  /**
   * Same access rule as setMenuItemAccess, applied to a toolbar action rather than the menu item.
   * Nothing is recorded, so the action shares the menu item's access entry instead of having its
   * own.
   */
  private void setActionAccess(
      AbstractAction action,
      JMenuItem menuItem,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    MenuItemAccess menuItemAccess = null;

    int i;

    // For a non-SYSTEM user with no matching entry the action ends disabled, which also greys out
    // any menu item built from it.
    if (!Params.userID.equals("SYSTEM"))
    {
      action.setEnabled(false);

      for (i = 0; i < Params.menuItemAccess.size(); i++)
      {
        menuItemAccess = Params.menuItemAccess.elementAt(i);

        if (menuItemAccess.getMenuName().equals(menuName)
            && menuItemAccess.getMenuItemName().equals(menuItemName))
        {
          action.setEnabled(true);
          break;
        }
      }
    }
    else
    // SYSTEM user gets all access.
    {
      action.setEnabled(true);
    }
  }

  /**
   * Records the help page for a menu item together with the same path format used by the
   * accelerator and access lists. A null URL is stored as given; no lookup is done here.
   */
  private void setMenuItemHelp(
      String helpURL,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    MenuItemHelpTopic menuItemHelpTopic = null;
    String menuItemPath = null;

    menuItemPath = "";

    if (parentMenuName != null)
    {
      menuItemPath += parentMenuName + "|";
    }

    menuItemPath += menuName + "|" + menuItemName;

    // One topic is added per call, so an item registered twice would appear twice.
    menuItemHelpTopic = new MenuItemHelpTopic(helpURL, menuName, menuItemName, menuItemPath);

    menuItemHelpTopics.addElement(menuItemHelpTopic);
  }

  /**
   * Asks whether to save. Cancel keeps the user on the screen (false). Yes returns the outcome of
   * actionSave, so a failed save also blocks navigation. No discards the changes (true). Closing
   * the dialog gives CLOSED_OPTION, which keeps the user on the screen like Cancel.
   */
  private boolean checkModifications()
  {
    // Yes, No and Cancel are offered; closing the window returns CLOSED_OPTION.
    int option = JOptionPane.showConfirmDialog(
        Params.frame,
        "Do you want to save the changes made",
        "Save Changes",
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);

    if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
      return false;

    if (option == JOptionPane.YES_OPTION)
    {
      // actionSave commits Params.db on success and rolls it back if the screen's save throws, so
      // the answer to leave the screen depends on that outcome.
      return actionSave();
    }

    return true;
  }

  /**
   * Returns true when it is fine to leave or clear the current screen. It calls the screen's
   * public no-argument modified method by reflection; false means leave now, true asks the user
   * through checkModifications. A screen without such a method counts as unmodified, and a
   * reflection failure is shown and blocks leaving.
   */
  public boolean saveModifications()
  {
    // With no screen yet shown there is nothing to save.
    if (currentScreen == null)
      return true;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      // getMethod finds only public methods, including inherited ones, and treats the null
      // parameter array as empty, so a non-public modified method counts as missing.
      Method modifiedMethod = currentScreen.getClass().getMethod("modified", parameterTypes);

      // The result is unboxed from Boolean; a screen must return a boolean or Boolean.
      boolean returnValue = (Boolean) modifiedMethod.invoke(currentScreen, arguments);

      if (!returnValue)
        return true;

      return checkModifications();
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a modified method so is considered to be unmodified!

      return true;
    }
    catch (IllegalAccessException e)
    {
      // Failing to call the method blocks navigation and clearing, so the screen's data is not
      // discarded.
      JOptionPane.showMessageDialog(Params.frame, "Could not access the modified method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Goes back to the last screen key on the stack. Changes are checked here first, and navigateTo
   * is then told not to check again, so the user is asked only once.
   */
  public void actionClose()
  {
    String lastScreenName = null;
    int lastScreenId = 0;

    // Check if the details have been modified and should be saved.

    if (!saveModifications())
      return;

    // After menu navigation the stack holds only Title, so Close returns to the title card; the
    // Title screen itself enables no Close action.
    lastScreenId = screenStack.size() - 1;
    lastScreenName = screenStack.elementAt(lastScreenId);

    screenStack.removeElementAt(lastScreenId);

    // The third argument false skips the save prompt inside actionClear, which still calls the
    // screen's clear method, and false for the stack means the popped screen is not pushed back.
    navigateTo(lastScreenName, false, false);
  }

  /**
   * Calls the current screen's public no-argument init method after navigation. A missing method
   * is fine; an access or invocation failure is shown, but navigation has already happened.
   */
  public void actionInit()
  {
    // The status line is blanked before init, so only messages set during init remain visible.
    setStatus("");

    if (currentScreen == null)
      return;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method initMethod = currentScreen.getClass().getMethod("init", parameterTypes);

      initMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have an init method so do nothing!

      return;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the init method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  /**
   * Same pattern as actionInit, calling a public menuInit method if the current screen has one.
   */
  public void actionMenuInit()
  {
    setStatus("");

    if (currentScreen == null)
      return;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method menuInitMethod = currentScreen.getClass().getMethod("menuInit", parameterTypes);

      menuInitMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a menuInit method so do nothing!

      return;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the menuInit method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  /**
   * Clears the current screen through its public clear method. With saveMods true the user is
   * first asked about unsaved changes and a refusal returns false. navigateTo stops when this
   * returns false, so the old screen stays showing.
   */
  public boolean actionClear(boolean saveMods)
  {
    setStatus("");

    // True with no screen lets the first navigateTo proceed.
    if (currentScreen == null)
      return true;

    // Check if the details have been modified and should be saved.

    if (saveMods && !saveModifications())
      return false;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method clearMethod = currentScreen.getClass().getMethod("clear", parameterTypes);

      clearMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a clear method so do nothing!

      return true;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the clear method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      // A failure to call clear returns false, which also stops any navigation in progress.
      return false;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  /**
   * Calls the screen's public clearFilter method; unlike the other actions it neither blanks the
   * status line nor asks about unsaved changes.
   */
  public void actionClearFilter()
  {
    if (currentScreen == null)
      return;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method clearFilterMethod = currentScreen.getClass().getMethod("clearFilter", parameterTypes);

      clearFilterMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a clear filter method so do nothing!

      return;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the clearFilter method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  /**
   * Runs the screen's public no-argument find method after offering to save changes, showing a
   * wait cursor while it runs. Each exit path restores the default cursor, and it returns false
   * when the find could not run.
   */
  public boolean actionFind()
  {
    setStatus("");

    if (currentScreen == null)
      return true;

    // Check if the details have been modified and should be saved.

    if (!saveModifications())
      return false;

    // Set only after the save prompt, so the dialog appears with the normal cursor.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a find method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  }

  /**
   * Calls a public find(String) on the current screen for callers that pass a search value. It
   * does not check for unsaved changes or blank the status line, and an exception thrown by find
   * is passed back to the caller wrapped as InvocationTargetException instead of being shown.
   */
  public boolean actionFind(String paramValue) throws Exception
  {
    if (currentScreen == null)
      return true;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      // getMethod needs an exact parameter match, so only find(String) qualifies, not find with
      // other argument types.
      Class[] parameterTypes =
      {
        String.class
      };
      Object[] arguments =
      {
        paramValue
      };

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a find method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      // The cursor is restored before rethrowing, so the caller handles the error with a normal
      // cursor.
      throw e;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  }

  /**
   * Two-argument form of find, looked up as find(String, String). Errors are shown here and give
   * false; as with the one-argument form, no save prompt is offered.
   */
  public boolean actionFind(String param1, String param2)
  {
    if (currentScreen == null)
      return true;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes =
      {
          String.class, String.class
      };
      Object[] arguments =
      {
          param1, param2
      };

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a find method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  }

  /**
   * Calls the screen's public save method and then commits Params.db. If save throws, the error is
   * shown and the transaction is rolled back; a failed commit is shown and returns false. Only a
   * full success sets the status to Details saved.
   */
  public boolean actionSave()
  {
    if (currentScreen == null)
      return true;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method saveMethod = currentScreen.getClass().getMethod("save", parameterTypes);

      saveMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a save method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      // A screen with no save method returns true without any commit.
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the save method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      // The cursor is already back to normal when the error and any rollback failure appear.
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);

      try
      {
        // Rollback undoes whatever the screen's save did on Params.db before it failed.
        Params.db.rollback();
      }
      catch (Exception re)
      {
        JOptionPane.showMessageDialog(Params.frame,
            "Could not rollback the transaction\n" + re.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
      }

      return false;
    }

    try
    {
      // The commit runs only after save returned normally, so a screen's save writes and this
      // commit form one transaction.
      Params.db.commit();
    }
    catch (Exception ce)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
          "Could not commit the transaction\n" + ce.getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    setStatus("Details saved");
    return true;
  }


  public boolean actionDelete()
  {
    if (currentScreen == null) return true;

    // Only a Yes answer goes on to delete. No or closing the dialog returns true with nothing
    // changed.
    int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

    if (option == JOptionPane.YES_OPTION)
    {
      // Every exit path below resets the wait cursor to the default before
      // returning or showing a message.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        Class[] argTypes = null;
        Object[] args = null;
        // The screen's public no-argument delete runs only after the user answered Yes.
        Method method = currentScreen.getClass().getMethod("delete", argTypes);
        method.invoke(currentScreen, args);
      }
      catch (NoSuchMethodException nsme)
      {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException iae)
      {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the delete method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException ite)
      {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        // A screen can throw an exception whose message is exactly DELETE ABORTED to cancel
        // without an error dialog; the transaction is still rolled back and false is returned.
        if (!"DELETE ABORTED".equals(ite.getTargetException().getMessage()))
          JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        try
        {
          Params.db.rollback(); } catch (Exception re) {
          JOptionPane.showMessageDialog(Params.frame, "Could not rollback the transaction\n" + re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        return false;

      }

      try
      {
        // Commit runs only when delete returned normally; success sets the status to Details
        // deleted.
        Params.db.commit(); } catch (Exception ce) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      Params.frame.setCursor(Cursor.getDefaultCursor());
      setStatus("Details deleted");
    }
    return true;
  }

  /**
   * Calls the screen's public add method with a wait cursor. Unlike save and delete there is no
   * commit or rollback here, so any database work is left to the screen.
   */
  public void actionAdd()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("add", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the add method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
    catch (InvocationTargetException ite)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Calls the screen's public print method with a wait cursor; errors are shown and the cursor is
   * restored on every path.
   */
  public void actionPrint()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("print", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the print method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
    catch (InvocationTargetException ite)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Calls the screen's public printPreview method in the same way as actionPrint.
   */
  public void actionPrintPreview()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("printPreview", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the printPreview method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
    catch (InvocationTargetException ite)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Calls the screen's public exportToExcel method. No wait cursor is set, so long exports run
   * with the normal cursor.
   */
  public void actionExportToExcel()
  {
    if (currentScreen == null) return;

    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("exportToExcel", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme) {
      return;
    }
    catch (IllegalAccessException iae) {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the exportToExcel method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
    catch (InvocationTargetException ite) {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
  }

  /**
   * Calls the screen's public chart method with a wait cursor.
   */
  public void actionChart()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("chart", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      // Here the error dialog is shown before the cursor is restored, so the wait cursor stays up
      // while the message is on screen.
      JOptionPane.showMessageDialog(Params.frame, "Could not access the chart method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (InvocationTargetException ite)
    {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Calls the screen's public email method without a wait cursor; errors are shown.
   */
  public void actionEmail()
  {
    if (currentScreen == null) return;

    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("email", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme) {
      return;
    }
    catch (IllegalAccessException iae) {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the email method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
    catch (InvocationTargetException ite) {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
  }

  /**
   * Calls the screen's public goTo method if it has one; no action in this class is bound to it.
   */
  public void actionGoTo()
  {
    if (currentScreen == null) return;

    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("goTo", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      return;
    }
    catch (IllegalAccessException iae)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the goTo method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
    catch (InvocationTargetException ite)
    {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

      return;
    }
  }

  /**
   * Opens a new product purchase order. The details screen is created on first use with this
   * Navigation as owner and kept, so later clicks reuse it and call its add again.
   */
  public void actionRaisePurchaseOrder()
  {
    if (purchaseOrderDetails == null) purchaseOrderDetails = new PurchaseOrderDetails(this);

    purchaseOrderDetails.add();
  }

  /**
   * Same lazy creation and reuse for the POS purchase-order details screen.
   */
  public void actionRaisePOSPurchaseOrder() {
	    if (posPurchaseOrderDetails == null) posPurchaseOrderDetails = new POSPurchaseOrderDetails(this);
	    posPurchaseOrderDetails.add();
	  }

  /**
   * Same lazy creation and reuse for raw material purchase orders.
   */
  public void actionRaiseRawMaterialPurchaseOrder()
  {
    if (rawMaterialPurchaseOrderDetails == null) rawMaterialPurchaseOrderDetails = new RawMaterialPurchaseOrderDetails(this);

    rawMaterialPurchaseOrderDetails.add();
  }
  
  /**
   * Same lazy creation and reuse for office purchase orders.
   */
  public void actionRaiseOfficePurchaseOrder()
  {
    if (officePurchaseOrderDetails == null) officePurchaseOrderDetails = new OfficePurchaseOrderDetails(this);

    officePurchaseOrderDetails.add();
  }

  /**
   * Shares salesOrderDetails with the breaker action; false asks add for a normal sales order.
   */
  public void actionRaiseSalesOrder()
  {
    if (salesOrderDetails == null) salesOrderDetails = new SalesOrderDetails(this);

    salesOrderDetails.add(false);
  }

  /**
   * Uses the same details instance; true asks add for a breaker sales order. Whichever raise
   * action runs first creates it.
   */
  public void actionRaiseBreakerSalesOrder()
  {
    if (salesOrderDetails == null) salesOrderDetails = new SalesOrderDetails(this);

    salesOrderDetails.add(true);
  }

  /**
   * Same lazy creation and reuse for POS orders.
   */
  public void actionRaisePOSOrder()
  {
    if (posOrderDetails == null) posOrderDetails = new POSOrderDetails(this);

    posOrderDetails.add();
  }

  /**
   * Empty: a closing details dialog leaves nothing to refresh here.
   */
  public void dialogClosed()
  {
  }

  /**
   * Row-id callback in the shape a list screen would supply. Navigation keeps no list of orders,
   * so it stores nothing and returns row id 0.
   */
  public Integer purchaseOrderAdded(Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, Boolean delivered)
    throws Exception
  {
    return new Integer(0);
  }

  /**
   * Matching save callback; nothing is stored or refreshed here.
   */
  public void purchaseOrderSaved(Integer rowId, Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, Boolean delivered)
    throws Exception
  {
  }

  /** The POS purchase order details also pass the expected delivery date. */
  public Integer purchaseOrderAdded(Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, String expectedDeliveryDate, Boolean delivered)
    throws Exception
  {
    // As with the other added callbacks, the row id is always 0.
    return new Integer(0);
  }

  /**
   * Save callback for the form that includes an expected delivery date; nothing is done with the
   * values.
   */
  public void purchaseOrderSaved(Integer rowId, Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, String expectedDeliveryDate, Boolean delivered)
    throws Exception
  {
  }
  
  /**
   * Office purchase-order added callback; returns row id 0 and stores nothing.
   */
  public Integer officePurchaseOrderAdded(Long officePurchaseOrderID,String purchaseOrderNumber,String placedDate,String supplier,String deliveryLocation,String department,Boolean invoiced) 
    throws Exception
  {
    return new Integer(0);
  }

  /**
   * Office purchase-order save callback; empty.
   */
  public void officePurchaseOrderSaved(Integer rowId, Long officePurchaseOrderID, String purchaseOrderNumber, String placedDate, String supplier, String deliveryLocation, String department, Boolean invoiced) 
    throws Exception
  {
  }
  
  /**
   * Sales-order added callback; returns 0 and ignores its flags.
   */
  public Integer salesOrderAdded(Long salesOrderID, String salesOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean transportInvoiced, Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline, Boolean confirmedByPrimeline)
    throws Exception
  {
    return new Integer(0);
  }

  /**
   * Sales-order save callback; empty.
   */
  public void salesOrderSaved(Integer rowId, Long salesOrderID, String salesOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean transportInvoiced, Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline, Boolean confirmedByPrimeline)
    throws Exception
  {
  }

  /**
   * POS-order added callback; returns 0. No matching save callback exists in this class.
   */
  public Integer posOrderAdded(Long posOrderID, String posOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean onHold, Boolean picked, Boolean dispatched)
    throws Exception
  {
    return new Integer(0);
  }

  /**
   * Opens help for a screen key. For a normal key the screen's registered help page is passed to
   * the current screen's public help(String) method if it has one, otherwise a Help window is
   * opened on that page. The key Contents skips the lookup.
   */
  public void actionHelp(String screen)
  {
    String helpURL = null;

    if (!screen.equals("Contents"))
    {
      // The key must be registered; screenHelpAction passes thisScreen, which always comes from a
      // key shown through showScreen.
      ApplicationScreen appScreen = applicationScreens.get(screen);
      helpURL = appScreen.getHelpURL();

      try
      {
        Class[] argTypes = { String.class };
        Object[] args = { helpURL };
        // Reflection goes to currentScreen while the URL comes from the key, so both should refer
        // to the same screen, as they do when called from screenHelpAction.
        Method method = currentScreen.getClass().getMethod("help", argTypes);
        method.invoke(currentScreen, args);
      }
      catch (NoSuchMethodException nsme)
      {
        // Screens without their own help method fall back to the shared Help window opened on the
        // registered page.
        new Help(Params.frame, helpURL);
      }
      catch (IllegalAccessException iae)
      {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the help method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (InvocationTargetException ite)
      {
        JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

    }
    else
    {
      // In this branch helpURL is still null, so the Help window is opened without a page.
      new Help(Params.frame, helpURL);
    }
  }

  /**
   * Opens a Help window owned by the given dialog; the wait cursor is shown on the main frame only
   * while the window is being constructed.
   */
  public void showHelpPage(EscapeDialog dialog, String helpURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    new Help(dialog, helpURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Opens help on helpURL, then points it at linkURL, so a caller can open a page and jump to a
   * link within the help.
   */
  public void showHelpPageLink(EscapeDialog dialog, String helpURL, String linkURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Help help = new Help(dialog, helpURL);
    help.setHelpURL(linkURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Frame-owned version of showHelpPage, with the same cursor handling.
   */
  public void showHelpPage(JFrame frame, String helpURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    new Help(frame, helpURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Frame-owned version of showHelpPageLink.
   */
  public void showHelpPageLink(JFrame frame, String helpURL, String linkURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Help help = new Help(frame, helpURL);
    help.setHelpURL(linkURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Re-applies the enabled actions for the screen now showing, for example after the
   * delete-records setting may have changed.
   */
  public void refreshEnabledActions()
  {
    setEnabledActions(thisScreen);
  }

  /**
   * Turns the fixed set of screen actions off, keeps Help topics on, then turns on the actions
   * listed for the screen key. Delete is turned on only if Params.deleteRecordsEnabled returns
   * true. The raise and edit actions are not touched, so their access-based state is kept.
   */
  private void setEnabledActions(String screen) {
    closeAction.setEnabled(false);
    clearAction.setEnabled(false);
    clearFilterAction.setEnabled(false);
    findAction.setEnabled(false);
    saveAction.setEnabled(false);
    addAction.setEnabled(false);
    deleteAction.setEnabled(false);
    printAction.setEnabled(false);
    printPreviewAction.setEnabled(false);
    // Help topics is the one screen action that is on for every screen, including Title with its
    // empty list.
    helpContentsAction.setEnabled(true);
    screenHelpAction.setEnabled(false);
    exportToExcelAction.setEnabled(false);
    emailAction.setEnabled(false);
    chartAction.setEnabled(false);

    // getEnabledActions gives the screen's action list; the screen key must be registered.
    ApplicationScreen appScreen = applicationScreens.get(screen);
    AbstractAction[] enabledActions = appScreen.getEnabledActions();

    boolean deleteRecords = false;
    try
    {
      // If checking the setting throws, the error is shown and deleteRecords stays false, so
      // Delete is left off.
      deleteRecords = Params.deleteRecordsEnabled();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    for (int i = 0; i < enabledActions.length; i++)
    {
      // Every listed action except Delete is enabled; Delete needs the setting as well. For User
      // Types, seven actions are listed: with deletion off six are enabled, with it on all seven.
      if ((!enabledActions[i].equals(deleteAction)) || (deleteRecords))
      {
        enabledActions[i].setEnabled(true);
      }
    }
  }

  /**
   * Returns the help page registered for a screen key; menu builders use it so each item shares
   * its screen's page. The key must exist in applicationScreens.
   */
  private String getScreenHelpURL(String screen)
  {
    String helpURL = null;

    ApplicationScreen appScreen = applicationScreens.get(screen);
    helpURL = appScreen.getHelpURL();

    return helpURL;
  }

  /**
   * Menu navigation always offers to save the current screen's changes before leaving it.
   */
  private void navigateTo(String screen, boolean addToStack)
  {
    navigateTo(screen, addToStack, true);
  }

  /**
   * Leaves the current screen and shows another. It clears the current screen first, offering to
   * save if asked, and stops if that fails. After the switch, a stacked navigation resets the
   * stack to just Title, and the new screen's init runs.
   */
  private void navigateTo(String screen, boolean addToStack, boolean saveModifications)
  {
    // A refused save or a failed clear keeps the current screen, stack and actions unchanged.
    if (!actionClear(saveModifications)) return;

    showScreen(screen, addToStack);

    // showScreen has just pushed the previous key, but the stack is then replaced by Title alone.
    // Going from Customers to Suppliers by menu leaves the stack holding only Title, so Close
    // returns to the title card.
    if (addToStack)
    {
      this.screenStack.removeAllElements();
      this.screenStack.addElement("Title");
    }

    // init runs after the card is visible and the actions are set, so the screen can rely on being
    // current.
    actionInit();
  }

  /**
   * Makes a registered screen current without clearing or init: sets its actions and the frame
   * title, updates the current fields, optionally pushes the previous key, and shows the card.
   * Public so other code can switch cards directly.
   */
  public void showScreen(String screen, boolean addToStack)
  {
    // Actions are set before anything else, so even a screen shown directly gets the right
    // buttons.
    setEnabledActions(screen);

    ApplicationScreen appScreen = applicationScreens.get(screen);

    // The title screen shows only the licensed application title; any other screen appends its own
    // title after a dash, such as the title followed by - System Users.
    if (screen.equals("Title"))
      Params.frame.setTitle(Params.licensedApplicationTitle);
    else
      Params.frame.setTitle(Params.licensedApplicationTitle + " - " + appScreen.getScreenTitle());

    this.currentApplicationScreen = appScreen;
    this.currentScreen = appScreen.getScreenObject();

    // The key pushed is the previous thisScreen; on the very first screen it is null.
    if (addToStack) {
      this.screenStack.addElement(this.thisScreen);
    }
    this.thisScreen = screen;

    // Works only if the key matches the name the card was added under.
    this.navigationLayout.show(this.navigationPanel, screen);
  }

  /**
   * Returns the card panel, which the frame places as its main content.
   */
  public JPanel getNavigationPanel()
  {
    return navigationPanel; }

  public JMenuBar getMenuBar() { return menuBar; }

  public JToolBar getToolBar() {
    return toolBar;
  }

  public JToolBar getStatusBar() { return this.statusBar; }

  /**
   * The ApplicationScreen registered for the card now showing, or null before the first
   * showScreen.
   */
  public ApplicationScreen getCurrentApplicationScreen()
  {
    return currentApplicationScreen; }

  /**
   * The leading space keeps the text off the field's bevel; an empty message leaves one space.
   */
  public void setStatus(String statusMessage) {
    this.statusMessage.setText(" " + statusMessage);
  }

  /**
   * Passes the current user id to the logon component's change-password routine.
   */
  public void changePassword()
  {
    Params.userLogon.changePassword(Params.userID);
  }

  /**
   * Shuts the application down: logs the user out, closes the database connections, stops log
   * capture if on, deletes the listed temporary files and exits with status 0. No check for
   * unsaved screen changes is made first.
   */
  public void AppExit()
  {
    try
    {
      // Logout failures are ignored so that shutdown always continues.
      Params.userLogon.logoutUser(Params.userID);
    } catch (Exception e) {
    }
    Params.CloseDBConnections();
    if (Params.logFile) SaveOutput.stop();

    // Each temporary file's delete result is ignored; a file that cannot be removed is skipped.
    for (int file = 0; file < Params.tempFiles.size(); file++) {
      File tempFile = Params.tempFiles.elementAt(file);
      tempFile.delete();
    }

    System.exit(0);
  }

  /**
   * Returns to the title card through navigateTo, so unsaved changes are still offered for saving,
   * and Title is not pushed onto the stack.
   */
  public void closeAll()
  {
    navigateTo("Title", false);
  }
}
