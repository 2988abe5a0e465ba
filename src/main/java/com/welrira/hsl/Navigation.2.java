package com.welrira.hsl;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * Builds and holds the table of application screens, each keyed by a name and paired with its
 * title, help page and toolbar actions.
 */
public class Navigation
{
    /**
     * Screens are keyed by a name that is not always the same as the screen title, so lookups must
     * use the key given to put, not the title text. Hashtable rejects null keys and values, and a
     * second put under the same key silently replaces the first screen.
     */
    private Hashtable<String, ApplicationScreen> applicationScreens = new Hashtable<String, ApplicationScreen>();

    // Toolbar actions
    public AbstractAction closeAction;
    /**
     * The action fields are read when each screen's action array is built, not when the toolbar is
     * used. Any action still null at that moment stays null inside every array that lists it.
     */
    public AbstractAction clearAction;
    public AbstractAction clearFilterAction;
    public AbstractAction findAction;
    public AbstractAction saveAction;
    public AbstractAction addAction;
    public AbstractAction deleteAction;
    public AbstractAction screenHelpAction;

    /**
     * Creates every screen panel at once and registers it. The toolbar action fields must be
     * assigned before this runs, or the arrays below capture nulls. Calling it again builds new
     * panels and replaces every entry under the same keys.
     */
    private void applicationScreens()
    {
        // Title Screen
        JPanel _titlePanel = setupTitleScreen();

        // The title screen gets a null help page and an empty action array, so code reading
        // screens must allow both for this entry.
        ApplicationScreen _titleScreen = new ApplicationScreen(_titlePanel, "HSL", null, new AbstractAction[] {});
        // The key "Title" differs from the displayed title "HSL".
        applicationScreens.put("Title", _titleScreen);

        // Menu Accelerators
        ApplicationScreen _menuAcceleratorsScreen = new ApplicationScreen(new MenuAccelerators(), "Menu Accelerators", "MenuAccelerators.html",
                                                    new AbstractAction[] {closeAction, saveAction, screenHelpAction});
        // This screen allows only close, save and help, with no add, delete or find, like the
        // parameter screens.
        applicationScreens.put("Menu Accelerators", _menuAcceleratorsScreen);

        // User Type
        ApplicationScreen _userTypeScreen = new ApplicationScreen(new UserType(), "User Types", "UserType.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        // Full maintenance action set without clearFilter: close, clear, find, save, add, delete
        // and help.
        applicationScreens.put("User Types", _userTypeScreen);
        
        // User Details
        ApplicationScreen _userDetailsScreen = new ApplicationScreen(new UserDetails(), "System Users", "UserDetails.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        // The key "User Details" is registered for a screen titled "System Users", so it must be
        // looked up by key.
        applicationScreens.put("User Details", _userDetailsScreen);

        // Menu Access
        ApplicationScreen _menuAccessScreen = new ApplicationScreen(new MenuAccess(), "Menu Access", "MenuAccess.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        // Same action set as User Types.
        applicationScreens.put("Menu Access", _menuAccessScreen);

        // Logged On Users
        ApplicationScreen _loggedOnUsersScreen = new ApplicationScreen(new LoggedOnUsers(), "Logged On Users", "LoggedOnUsers.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, screenHelpAction});
        // Read-only views such as this one get close, clear, find and help, with no save, add or
        // delete.
        applicationScreens.put("Logged On Users", _loggedOnUsersScreen);

        // User Activity
        ApplicationScreen _userActivityScreen = new ApplicationScreen(new UserActivity(), "User Activity", "UserActivity.html",
                                                    new AbstractAction[] {closeAction, clearAction, findAction, screenHelpAction});
        applicationScreens.put("User Activity", _userActivityScreen);

        // System Parameters Details
        ApplicationScreen _parameterDetailsScreen = new ApplicationScreen(new ParameterDetails(), "System Parameters", "SystemParameters.html",
                                                                                   new AbstractAction[] {closeAction, saveAction, screenHelpAction});
        // The key "Parameter Details" differs from the title "System Parameters" and from the help
        // page name SystemParameters.html.
        applicationScreens.put("Parameter Details", _parameterDetailsScreen);

        // Parameters
        ApplicationScreen _parametersScreen = new ApplicationScreen(new Parameters(), "Parameters", "Parameters.html",
                                                                                new AbstractAction[] {closeAction, saveAction, screenHelpAction});
        // Close, save and help only, the same as Parameter Details.
        applicationScreens.put("Parameters", _parametersScreen);

        // Address Types
        ApplicationScreen _addressTypeScreen = new ApplicationScreen(new AddressType(), "Address Types", "AddressType.html",
                                                    new AbstractAction[] {closeAction, saveAction, addAction, deleteAction, screenHelpAction});
        // Standard reference-data action set: close, save, add, delete and help, with no find or
        // clear. Most lookup tables below reuse it.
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
        // Exchange Rates is the only screen in this group with clearFilterAction. It comes after
        // deleteAction, so array order differs from most screens. Toolbar order, if taken from the
        // array, follows it.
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
        // The help page name is plural, DistributionBandRates.html, although the screen class name
        // is singular.
        applicationScreens.put("Distribution Band Rates", _distributionBandRateScreen);

        // Distribution Tariffs
        ApplicationScreen _distributionTariffScreen = new ApplicationScreen(new DistributionTariff(), "Distribution Tariffs", "DistributionTariff.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction});
        // Full action set including clearFilter, for screens that can filter a list.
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
        // The key and title are both plural, "Actions Required", while the help page is
        // ActionRequired.html.
        applicationScreens.put("Actions Required", _actionRequiredScreen);

        // Delivery Locations
        ApplicationScreen _deliveryLocationScreen = new ApplicationScreen(new DeliveryLocation(), "Delivery Locations", "DeliveryLocation.html",
                                                    new AbstractAction[] {closeAction, addAction, deleteAction, screenHelpAction});
        // No save action here. Delivery Locations lists only close, add, delete and help.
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
        // Standard Letters, like Delivery Locations, has add and delete but no save or find.
        applicationScreens.put("Standard Letters", _standardLetterScreen);

        // Marketing Accruals
        ApplicationScreen _marketingAccrualsScreen = new ApplicationScreen(new MarketingAccruals(), "Marketing Accruals", "MarketingAccruals.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        // Transactional screens from here onward mostly use close, find, add, delete and help, and
        // leave saving to the screen itself rather than the toolbar.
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
        // Stock views are read-only: close, find and help only.
        applicationScreens.put("Stock", _stockScreen);
        
     // Held Stock
        ApplicationScreen _heldStockScreen = new ApplicationScreen(new HeldStock(), "Held Stock", "HeldStock.html",
                                                    new AbstractAction[] {closeAction, findAction, saveAction, addAction, deleteAction,screenHelpAction});
        // Held Stock is the one stock screen with save, add and delete.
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
        // POS Kit Stock adds addAction to the read-only stock set but has no delete.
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
        // Credit notes can be found and deleted but not added from the toolbar.
        applicationScreens.put("Credit Notes", _creditNotesScreen);

        // Transfer Orders
        ApplicationScreen _transferOrdersScreen = new ApplicationScreen(new TransferOrders(), "Warehouse Stock Transfers", "WarehouseStockTransfers.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        // The key "Transfer Orders" differs from the title "Warehouse Stock Transfers" and from
        // the help page WarehouseStockTransfers.html.
        applicationScreens.put("Transfer Orders", _transferOrdersScreen);

        // Porterage Sales Orders
        ApplicationScreen _porterageSalesOrdersScreen = new ApplicationScreen(new PorterageSalesOrders(), "Porterage Sales Orders", "PorterageSalesOrders.html",
                new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Porterage Sales Orders", _porterageSalesOrdersScreen);

        // Porterage Credit Notes
        ApplicationScreen _porterageCreditNotesScreen = new ApplicationScreen(new PorterageCreditNotes(), "Porterage Credit Notes", "PorterageCreditNotes.html",
                new AbstractAction[] {closeAction, findAction, deleteAction, screenHelpAction});
        // Same restricted set as Credit Notes: no add or save.
        applicationScreens.put("Porterage Credit Notes", _porterageCreditNotesScreen);

     // POS Orders
        ApplicationScreen _posOrdersScreen = new ApplicationScreen(new POSOrders(), "POS Orders", "POSOrders.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("POS Orders", _posOrdersScreen);
        
     // LCB Transmission Files
        ApplicationScreen _LCBTransmissionFilesScreen = new ApplicationScreen(new LCBTransmissionFiles(), "Sales Order Transmission Files", "LCBTransmissionFiles.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction,clearAction, findAction, deleteAction, screenHelpAction});
        // The key "LCB Transmission Files" differs from the title "Sales Order Transmission
        // Files". Here clearFilterAction is listed before clearAction, the reverse of other
        // screens.
        applicationScreens.put("LCB Transmission Files", _LCBTransmissionFilesScreen);
        
     // POS Picking List
        ApplicationScreen _posPickingListScreen = new ApplicationScreen(new POSPickingList(), "POS Picking List", "POSPickingList.html",
                                                    new AbstractAction[] {closeAction, findAction, screenHelpAction});
        // The picking list is view-only: close, find and help.
        applicationScreens.put("POS Picking List", _posPickingListScreen);

        // Customers
        ApplicationScreen _customersScreen = new ApplicationScreen(new Customers(), "Customers", "Customers.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction});
        // Customers has clearFilter but no clear or save.
        applicationScreens.put("Customers", _customersScreen);


        // National Accounts
        ApplicationScreen _nationalAccountsScreen = new ApplicationScreen(new NationalAccounts(), "National Accounts", "NationalAccount.html",
                                                    new AbstractAction[] {closeAction, findAction, deleteAction,screenHelpAction});
        // The help page is singular, NationalAccount.html, while key and title are plural. There
        // is no add action.
        applicationScreens.put("National Accounts", _nationalAccountsScreen);

        // Parent Customers
        ApplicationScreen _parentCustomersScreen = new ApplicationScreen(new ParentCustomers(), "Parent Customers", "ParentCustomers.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Parent Customers", _parentCustomersScreen);

        // Price Lists
        ApplicationScreen _priceListsScreen = new ApplicationScreen(new PriceLists(), "Price Lists", "PriceLists.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction});
        // Filterable list with clear and clearFilter but no save.
        applicationScreens.put("Price Lists", _priceListsScreen);

        // Sales Discount
        ApplicationScreen _salesDiscountScreen = new ApplicationScreen(new SalesDiscount(), "Sales Discount", "SalesDiscount.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, saveAction, screenHelpAction});
        // The key "Sales Discounts" is plural while the title "Sales Discount" is singular, so a
        // lookup by title would miss. saveAction comes after deleteAction in this array.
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
        // Indirect Sales carries every action. saveAction is placed after deleteAction, unlike the
        // maintenance screens.
        applicationScreens.put("Indirect Sales", _indirectSalesScreen);

        // Tasks
        ApplicationScreen _tasksScreen = new ApplicationScreen(new Tasks(), "Tasks", "Tasks.html",
                                                    new AbstractAction[] {closeAction, clearAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Tasks", _tasksScreen);

        // Task Calendar
        ApplicationScreen _taskDiaryScreen = new ApplicationScreen(new TaskDiary(), "Task Calendar", "TaskCalendar.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, deleteAction, screenHelpAction});
        // The key "Task Diary" differs from the title "Task Calendar" and the help page
        // TaskCalendar.html.
        applicationScreens.put("Task Diary", _taskDiaryScreen);

        // Complaints
        ApplicationScreen _complaintsScreen = new ApplicationScreen(new Complaints(), "Complaints", "Complaints.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Complaints", _complaintsScreen);

        // Sales Order Delivery Charges
        ApplicationScreen _salesOrderDeliveryChargesScreen = new ApplicationScreen(new SalesOrderDeliveryCharges(), "Sales Order Delivery Charges", "SalesOrderDeliveryCharges.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, saveAction, screenHelpAction});
        // Delivery charge screens have filter, find and save but no add or delete.
        applicationScreens.put("Sales Order Delivery Charges", _salesOrderDeliveryChargesScreen);

        // Transfer Order Delivery Charges
        ApplicationScreen _transferOrderDeliveryChargesScreen = new ApplicationScreen(new TransferOrderDeliveryCharges(), "Transfer Order Delivery Charges", "TransferOrderDeliveryCharges.html",
                new AbstractAction[] {closeAction, clearFilterAction, findAction, saveAction, screenHelpAction});
        // Same action set as Sales Order Delivery Charges.
        applicationScreens.put("Transfer Order Delivery Charges", _transferOrderDeliveryChargesScreen);

     // Product Return Delivery Charges
        ApplicationScreen _returnDeliveryChargesScreen = new ApplicationScreen(new ProductReturnDeliveryCharges(), "Return Delivery Charges", "ReturnDeliveryCharges.html",
                                                    new AbstractAction[] {closeAction, clearFilterAction, findAction, saveAction, screenHelpAction});
        // The key and title "Return Delivery Charges" differ from the class
        // ProductReturnDeliveryCharges.
        applicationScreens.put("Return Delivery Charges", _returnDeliveryChargesScreen);
        
        // Returns
        ApplicationScreen _productReturnsScreen = new ApplicationScreen(new ProductReturns(), "Returns", "Returns.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        // The key "Product Returns" differs from the title "Returns" and the help page
        // Returns.html.
        applicationScreens.put("Product Returns", _productReturnsScreen);
        
     // Expenses
        ApplicationScreen _expensesScreen = new ApplicationScreen(new Expenses(), "Expenses", "Expenses.html",
                                                    new AbstractAction[] {closeAction, findAction, addAction, deleteAction, screenHelpAction});
        applicationScreens.put("Expenses", _expensesScreen);
        
    }
    
    
}
