-- HSL database schema for Apache Derby 10.14.
-- Every table and column that the program's SQL reads or writes, typed from how the Java code
-- reads and writes each column (quoted values: VARCHAR/CHAR/DATE/TIMESTAMP, bare numbers: numeric).
-- Plain tables: a primary key only on the ID that IDGenerator hands out, tblParameters.ID,
-- tblUser.UserID and tblNextID's counter name; no foreign keys, no other indexes, no triggers.
-- Notes:
--   tblOfficePOPeriod.YEAR is quoted because YEAR is a Derby reserved word.
--   Date columns are DATE where the code writes or compares 'yyyy-mm-dd' (Derby rejects a date-only
--   string for a TIMESTAMP), TIMESTAMP where it writes 'yyyy-mm-dd hh:mm:ss'.
--   Long free text is VARCHAR(32672) (Derby's longest comparable string); e-mail and letter bodies
--   are CLOB, which the code only inserts and reads.
-- Format: one statement per line group, ending with ';' at the end of a line. The start-up rows
-- (database version, parameters, first user) go in the marked section at the end of the file.

CREATE TABLE tblAccessRights (
    UserID VARCHAR(255),
    DeleteRecords VARCHAR(255),
    PriceBuildAccess INT,
    CustomerAccountAdminAccess INT,
    AccrualInvoiceAccess INT,
    UpdateParentCustomer CHAR(1),
    ApproveOfficePO VARCHAR(255),
    AddFOCSalesOrders CHAR(1),
    RestrictCustomerBySalesRep VARCHAR(255),
    RestrictAccrualByOwner VARCHAR(255),
    AllocateAccrualBudgetCategory CHAR(1),
    ApproveAccrualsMargin CHAR(1),
    ApproveAccrualsMarketing CHAR(1),
    RestrictSalesByMonthReportBySalesRep CHAR(1),
    RestrictYearOnYearReportBySalesRep CHAR(1),
    RestrictCustomerPLReportBySalesRep CHAR(1),
    ChangePOExchangeRates CHAR(1),
    ChangeNationalAccountBrandsStocked CHAR(1),
    EditProducts CHAR(1),
    ViewInactiveProducts CHAR(1)
);

CREATE TABLE tblAccrual (
    ID BIGINT NOT NULL,
    InvestmentCategoryID BIGINT,
    CustomerType INT,
    CustomerID BIGINT,
    CustomerGroupID BIGINT,
    ParentCustomerID BIGINT,
    CommissionCompanyID BIGINT,
    OwnerUserID VARCHAR(255),
    StartDate DATE,
    EndDate DATE,
    Rolling CHAR(1),
    Status INT,
    PaymentFrequencyID BIGINT,
    ApprovedMargin CHAR(1),
    ApprovedMarketing CHAR(1),
    Title VARCHAR(255),
    ReasonForRejection VARCHAR(1000),
    Notes VARCHAR(32672),
    LastUpdatedDate DATE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblAccrualAccessRights (
    UserID VARCHAR(255),
    AccrualOwnerUserID VARCHAR(255)
);

CREATE TABLE tblAccrualBudget (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    BudgetCategoryID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblAccrualItem (
    AccrualID BIGINT,
    ItemID BIGINT,
    ProductType INT,
    ProductID BIGINT,
    BrandID BIGINT,
    BrandOwnerID BIGINT,
    AccrualCategory INT,
    AccrualType INT,
    RetroPerCase DOUBLE,
    PercentageOnSales DOUBLE,
    PercentageOnSalesType INT,
    FixedFee DOUBLE,
    FreeStockPurchase INT,
    FreeStockReceive INT,
    SupplierSupportPerCase DOUBLE,
    BasketType INT,
    BasketFreeProductID BIGINT,
    BasketCashValue DOUBLE,
    EstimatedAnnualVolume INT,
    ContractedAnnualVolume INT,
    VolumeDuration INT,
    PaymentTo INT,
    Description VARCHAR(1000),
    AccrualBudgetID BIGINT,
    SalesTypeID BIGINT,
    Closed CHAR(1),
    LastUpdatedDate DATE
);

CREATE TABLE tblAccrualItemBasket (
    ID BIGINT,
    AccrualID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    Quantity INT
);

CREATE TABLE tblAccrualItemException (
    ID BIGINT,
    AccrualID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT
);

CREATE TABLE tblAccrualItemInvoice (
    AccrualID BIGINT,
    ItemID BIGINT,
    InvoiceID BIGINT,
    InvoiceNumber VARCHAR(255),
    InvoiceDate DATE,
    FromDate DATE,
    ToDate DATE,
    ProductID BIGINT,
    BottlesPurchased INT,
    BottlesSent INT,
    SalesAmount DOUBLE,
    RatePerCase DOUBLE,
    PercentageOnSales DOUBLE,
    NumBaskets INT,
    TotalAmount DOUBLE,
    SageDate DATE,
    NominalCode VARCHAR(255),
    InvoiceRequired VARCHAR(255),
    Status INT,
    LastUpdatedDate DATE
);

CREATE TABLE tblAccrualItemMixedProduct (
    ID BIGINT,
    AccrualID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    ProductAmount DOUBLE,
    ProductPercentage DOUBLE
);

CREATE TABLE tblAccrualStatusHistory (
    ID BIGINT,
    AccrualID BIGINT,
    ChangeDateTime TIMESTAMP,
    ChangedByUserID VARCHAR(255),
    Status INT
);

CREATE TABLE tblAccrualUnsupportedMustStock (
    AccrualID BIGINT,
    ProductID BIGINT,
    EstimatedAnnualVolume INT
);

CREATE TABLE tblActionRequired (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblActionToTake (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblAddress (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    Line1 VARCHAR(255),
    Line2 VARCHAR(255),
    Line3 VARCHAR(255),
    Town VARCHAR(255),
    County VARCHAR(255),
    Postcode VARCHAR(255),
    Country VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblAddressLabel (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    NumberOfRows INT,
    NumberOfColumns INT,
    TopMargin DOUBLE,
    BottomMargin DOUBLE,
    LeftMargin DOUBLE,
    RightMargin DOUBLE,
    LabelHeight DOUBLE,
    LabelWidth DOUBLE,
    LabelHorizontalSpacing DOUBLE,
    LabelVerticalSpacing DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblAddressType (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblBrand (
    ID BIGINT NOT NULL,
    BrandOwnerID BIGINT,
    Name VARCHAR(255),
    BrandManager VARCHAR(255),
    POSKitPrefix VARCHAR(255),
    KeyBrand VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblBrandOwner (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCommissionCompany (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblComplaint (
    ID BIGINT NOT NULL,
    ComplaintNumber VARCHAR(255),
    CustomerID BIGINT,
    RaisedByUserID VARCHAR(255),
    ComplaintDate DATE,
    ComplaintReference VARCHAR(255),
    ActionToTakeID BIGINT,
    ActionToTakeNotes VARCHAR(32672),
    ActionToTakeCompletedDate DATE,
    CustomerCreditNo VARCHAR(255),
    SupplierInvoiceNo VARCHAR(255),
    SageCreditNoteNumber VARCHAR(255),
    SageCreditNoteDate DATE,
    TotalCases INT,
    TotalBottles INT,
    TotalCharge DOUBLE,
    TotalMiscCost DOUBLE,
    TotalAmount DOUBLE,
    Operations CHAR(1),
    Accounts CHAR(1),
    Closed CHAR(1),
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblComplaintAction (
    ComplaintID BIGINT,
    ItemID BIGINT,
    ActionDate DATE,
    UserID VARCHAR(255),
    Notes VARCHAR(32672),
    ActionRequired VARCHAR(255),
    RequiredByUserID VARCHAR(255),
    Actioned CHAR(1),
    MiscCost DOUBLE
);

CREATE TABLE tblComplaintItem (
    ComplaintID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    QuantityCases INT,
    QuantityBottles INT,
    LotNo VARCHAR(255),
    CasePrice DOUBLE,
    ProductCharge DOUBLE,
    ComplaintReasonID BIGINT,
    AdditionalInformation VARCHAR(1000)
);

CREATE TABLE tblComplaintReason (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblContact (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    ParentID BIGINT,
    ParentType INT,
    Salutation VARCHAR(255),
    Forenames VARCHAR(255),
    Surname VARCHAR(255),
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    Mobile VARCHAR(255),
    EmailAddress VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblContactHistory (
    ID BIGINT,
    ContactID BIGINT,
    ContactDateTime TIMESTAMP,
    ContactType INT,
    MadeOrReceived INT,
    UserID VARCHAR(255),
    ContactNotes VARCHAR(32672),
    Filename VARCHAR(1000),
    EmailID BIGINT,
    LetterID BIGINT,
    TaskID BIGINT,
    ParentID BIGINT
);

CREATE TABLE tblContactPosition (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCostCentre (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCourier (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    AddressTypeID BIGINT,
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    ParcelCost DOUBLE,
    DefaultWeightFrom DOUBLE,
    DefaultWeightTo DOUBLE,
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblCourierAddress (
    CourierID BIGINT,
    AddressID BIGINT,
    AddressTypeID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255)
);

CREATE TABLE tblCourierContact (
    CourierID BIGINT,
    ContactID BIGINT,
    ContactPositionID BIGINT
);

CREATE TABLE tblCreditNote (
    ID BIGINT NOT NULL,
    CreditNoteNumber VARCHAR(255),
    WarehouseID BIGINT,
    CustomerID BIGINT,
    CustomerReference VARCHAR(255),
    RaisedDate DATE,
    RaisedByUserID VARCHAR(255),
    AuthorisedByUserID VARCHAR(255),
    SageCreditNoteNumber VARCHAR(255),
    SageCreditNoteDate DATE,
    TotalCreditNotePrice DOUBLE,
    TotalCreditNoteDuty DOUBLE,
    DistributionCharge DOUBLE,
    Notes VARCHAR(32672),
    OldID BIGINT,
    ExportToSage VARCHAR(255),
    ExportedToSageFileID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblCreditNoteItem (
    CreditNoteID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    StockItemID BIGINT,
    SalesOrderID BIGINT,
    SalesOrderItemID BIGINT,
    UnitPrice DOUBLE,
    UnitDuty DOUBLE,
    CasesCredited INT,
    BottlesCredited INT,
    CreditCaseAmount DOUBLE,
    TotalPrice DOUBLE,
    TotalDuty DOUBLE,
    CreditReasonID BIGINT,
    LCBClaimReference VARCHAR(255),
    ReLandStockItemID BIGINT,
    ReLandedDutyAmount DOUBLE,
    WarehouseID BIGINT,
    StandardCaseCost DOUBLE,
    StandardTotalCost DOUBLE,
    MarginAdjustmentCaseCost DOUBLE,
    MarginAdjustmentTotalCost DOUBLE,
    ProductCost DOUBLE,
    ShippingCost DOUBLE,
    RHDCost DOUBLE,
    RentCost DOUBLE,
    AdditionalCost DOUBLE,
    MarketingAccrualTotal DOUBLE
);

CREATE TABLE tblCreditNoteItemAccrual (
    CreditNoteID BIGINT,
    ItemID BIGINT,
    AccrualID BIGINT,
    AccrualItemID BIGINT,
    RetroPerCaseTotal DOUBLE,
    PctOnSalesInvoiceTotal DOUBLE,
    PctOnSalesNetOfDutyTotal DOUBLE,
    SupplierSupportTotal DOUBLE
);

CREATE TABLE tblCreditReason (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    CreditReasonCategoryID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblCurrency (
    ID BIGINT NOT NULL,
    Code VARCHAR(255),
    Name VARCHAR(255),
    Symbol VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCustomer (
    ID BIGINT NOT NULL,
    TradingName VARCHAR(255),
    LegalName VARCHAR(255),
    CustomerTypeID BIGINT,
    CustomerStatusID BIGINT,
    CustomerChannelID BIGINT,
    NationalAccount VARCHAR(255),
    RepVisitAllowed CHAR(1),
    Porterage CHAR(1),
    ChepAccount CHAR(1),
    Archived CHAR(1),
    SalesRep VARCHAR(255),
    HOCustomerID BIGINT,
    PrimaryRTMCustomerID BIGINT,
    SecondaryRTMCustomerID BIGINT,
    AddressTypeID BIGINT,
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    AccountOnHold VARCHAR(255),
    ProForma CHAR(1),
    CollectOrders VARCHAR(255),
    IncludeInReports CHAR(1),
    DutyStatusID BIGINT,
    LCBExciseDutyAccount VARCHAR(255),
    LCBCustomsDutyAccount VARCHAR(255),
    PalletServiceZone VARCHAR(255),
    SageAccountNumber VARCHAR(255),
    SageDeliveryAddressCode VARCHAR(255),
    SalesOrderCurrencyID BIGINT,
    PriceListID BIGINT,
    ParentCustomerID BIGINT,
    MinSalesOrderCases INT,
    WarehouseNumber VARCHAR(255),
    ExciseNumber VARCHAR(255),
    WOWGRNumber VARCHAR(255),
    HMRCWOWGRApproved CHAR(1),
    HMRCSEEDApproved CHAR(1),
    AWRSNumber VARCHAR(255),
    CreatedDate DATE,
    DeliveryNotes VARCHAR(32672),
    Notes VARCHAR(32672),
    OldID BIGINT,
    LastTransactionDate DATE,
    SalesRepUserID VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCustomerAccessRights (
    UserID VARCHAR(255),
    CustomerSalesRepUserID VARCHAR(255)
);

CREATE TABLE tblCustomerAccrual (
    AccrualDate DATE,
    AccrualID BIGINT,
    CustomerID BIGINT,
    FixedFeeTotal DOUBLE,
    FixedFeeTotalForecast DOUBLE,
    FixedFeeTotalInvoiced DOUBLE,
    FreeStockTotal DOUBLE,
    FreeStockTotalForecast DOUBLE,
    FreeStockTotalInvoiced DOUBLE,
    ProductID BIGINT,
    RetroPerCaseTotal DOUBLE,
    RetroPerCaseTotalForecast DOUBLE,
    RetroPerCaseTotalInvoiced DOUBLE,
    SupplierSupportTotal DOUBLE,
    SupplierSupportTotalForecast DOUBLE,
    SupplierSupportTotalInvoiced DOUBLE
);

CREATE TABLE tblCustomerAccrualReport (
    ReportID BIGINT,
    ItemID BIGINT,
    AccrualDate DATE,
    CustomerID BIGINT,
    ProductID BIGINT,
    RetroPerCaseTotal DOUBLE,
    FreeStockTotal DOUBLE,
    SupplierSupportTotal DOUBLE,
    FixedFeeTotal DOUBLE,
    PctOnSalesInvoiceTotal DOUBLE,
    PctOnSalesNetOfDutyTotal DOUBLE,
    MarketingAccrualTotal DOUBLE
);

CREATE TABLE tblCustomerAddress (
    CustomerID BIGINT,
    AddressID BIGINT,
    AddressTypeID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255)
);

CREATE TABLE tblCustomerBrandStocked (
    ID BIGINT,
    CustomerID BIGINT,
    BrandID BIGINT,
    Variety VARCHAR(255),
    StockTypeID BIGINT,
    DoesStock VARCHAR(255),
    ListingTypeID BIGINT,
    SupportAgreement VARCHAR(255),
    CreatedByUserID VARCHAR(255),
    CreatedDate DATE
);

CREATE TABLE tblCustomerChannel (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCustomerContact (
    CustomerID BIGINT,
    ContactID BIGINT,
    ContactPositionID BIGINT
);

CREATE TABLE tblCustomerGroup (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblCustomerGroups (
    CustomerID BIGINT,
    CustomerGroupID BIGINT,
    MainGroup CHAR(1)
);

CREATE TABLE tblCustomerSalePrice (
    CustomerID BIGINT,
    EffectiveDate DATE,
    ProductID BIGINT,
    SaleUnitPrice DOUBLE
);

CREATE TABLE tblCustomerSOAuthority (
    ID BIGINT,
    CustomerID BIGINT,
    AuthorisedName VARCHAR(255)
);

CREATE TABLE tblCustomerWarehouse (
    WarehouseID BIGINT
);

CREATE TABLE tblDatabaseVersion (
    ReleaseNumber VARCHAR(255),
    Version VARCHAR(255)
);

CREATE TABLE tblDeliveryLocation (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblDepartment (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblDistributionBandRate (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    BandRateCode VARCHAR(255),
    MinimumCost DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblDistributionBandRateCost (
    ID BIGINT,
    BandRateID BIGINT,
    LitresOrCases INT,
    ValueFrom DOUBLE,
    ValueTo DOUBLE,
    DistributionCost DOUBLE
);

CREATE TABLE tblDistributionTariff (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    WarehouseID BIGINT,
    Postcode VARCHAR(255),
    BandRateID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblDuty (
    ID BIGINT NOT NULL,
    DutyTypeID BIGINT,
    AlcoholByVolumeFrom DOUBLE,
    AlcoholByVolumeTo DOUBLE,
    Rate DOUBLE,
    RatePer INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblEmail (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    FromList VARCHAR(32672),
    ToList VARCHAR(32672),
    CCList VARCHAR(32672),
    BCCList VARCHAR(32672),
    Subject VARCHAR(1000),
    SentReceivedDate TIMESTAMP,
    MessageContentType VARCHAR(255),
    Attachments VARCHAR(32672),
    Importance INT,
    MessageText CLOB,
    PRIMARY KEY (ID)
);

CREATE TABLE tblEmailAttachment (
    EmailID BIGINT,
    AttachmentID BIGINT,
    Filename VARCHAR(1000)
);

CREATE TABLE tblExchangeRate (
    ID BIGINT NOT NULL,
    CurrencyID BIGINT,
    EffectiveDate DATE,
    ExchangeRate DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblExpense (
    ID BIGINT NOT NULL,
    CustomerType INT,
    CustomerID BIGINT,
    CustomerGroupID BIGINT,
    ParentCustomerID BIGINT,
    BrandID BIGINT,
    ExpenseDate DATE,
    SalesRepUserID VARCHAR(255),
    ExpenseAmount DOUBLE,
    ExpenseTypeID BIGINT,
    NominalCode VARCHAR(255),
    Description VARCHAR(1000),
    PRIMARY KEY (ID)
);

CREATE TABLE tblExpenseType (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblFOCReason (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblHeldStock (
    ID BIGINT NOT NULL,
    HeldDate DATE,
    WarehouseID BIGINT,
    ProductID BIGINT,
    StockItemID BIGINT,
    CasesHeld INT,
    BottlesHeld INT,
    HeldByUserID VARCHAR(255),
    ReasonHeld VARCHAR(1000),
    PRIMARY KEY (ID)
);

CREATE TABLE tblIndirectSales (
    ID BIGINT NOT NULL,
    CustomerID BIGINT,
    RTMCustomerID BIGINT,
    ProductID BIGINT,
    FromDate DATE,
    ToDate DATE,
    NumberOfBottles INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblInvestmentCategory (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblLCBTransmissionFile (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    Filename VARCHAR(1000),
    FileType INT,
    TransmittedDateTime TIMESTAMP,
    PRIMARY KEY (ID)
);

CREATE TABLE tblLetter (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    LetterText CLOB,
    PRIMARY KEY (ID)
);

CREATE TABLE tblListingType (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblMarketingAccrual (
    ID BIGINT NOT NULL,
    BrandID BIGINT,
    SupplierID BIGINT,
    Title VARCHAR(255),
    StartDate DATE,
    EndDate DATE,
    SupplierContribution DOUBLE,
    SupplierCurrencyID BIGINT,
    HSLContribution DOUBLE,
    HSLCurrencyID BIGINT,
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblMarketingAccrualContribution (
    ID BIGINT,
    AccrualID BIGINT,
    ContributorType INT,
    AmountPerCase DOUBLE,
    CurrencyID BIGINT,
    AmountBasedOn INT
);

CREATE TABLE tblMarketingAccrualContributionProduct (
    AccrualID BIGINT,
    AccrualContributionID BIGINT,
    ProductID BIGINT
);

CREATE TABLE tblMarketingAccrualProduct (
    AccrualID BIGINT,
    ProductID BIGINT
);

CREATE TABLE tblMarketingAccrualSales (
    ID BIGINT,
    AccrualID BIGINT,
    SalesMonth DATE,
    Cases INT
);

CREATE TABLE tblMarketingAccrualSalesProduct (
    AccrualID BIGINT,
    AccrualSalesID BIGINT,
    ProductID BIGINT
);

CREATE TABLE tblMarketingInvoice (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    CustomerID BIGINT,
    InvoiceDate DATE,
    InvoiceNumber VARCHAR(255),
    InvoiceAmount DOUBLE,
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblMenuAccelerator (
    UserID VARCHAR(255),
    MenuName VARCHAR(255),
    MenuItemName VARCHAR(255),
    Accelerator VARCHAR(255)
);

CREATE TABLE tblMenuAccess (
    UserType BIGINT,
    MenuName VARCHAR(255),
    MenuItemName VARCHAR(255),
    MenuItemPath VARCHAR(1000)
);

CREATE TABLE tblNationalAccount (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    HOCustomerID BIGINT,
    AccountManager VARCHAR(255),
    Active CHAR(1),
    Coverage VARCHAR(1000),
    NumberOfSites INT,
    CallAllowed CHAR(1),
    POSAvailable CHAR(1),
    AccountBrand VARCHAR(4000),
    Notes VARCHAR(32672),
    MarketingActivationPlan VARCHAR(32672),
    CustomerActivationPlan VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblNextID (
    TableName VARCHAR(255) NOT NULL,
    ColumnName VARCHAR(255) NOT NULL,
    NextID BIGINT,
    PRIMARY KEY (TableName, ColumnName)
);

CREATE TABLE tblOfficePO (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    PurchaseOrderNumber VARCHAR(255),
    SupplierID BIGINT,
    DeliveryLocationID BIGINT,
    OrderedByUserID VARCHAR(255),
    DepartmentID BIGINT,
    OfficePOCategoryID BIGINT,
    CustomerID BIGINT,
    RaisedDate DATE,
    PlacedDate DATE,
    DeliveryDate DATE,
    ReOrderDate DATE,
    InvoicedDate DATE,
    InvoiceReference VARCHAR(255),
    TotalOrderPrice DOUBLE,
    DeliveryCost DOUBLE,
    Approved VARCHAR(255),
    ApprovedByUserID VARCHAR(255),
    Notes VARCHAR(32672),
    CustomerGroupID BIGINT,
    CustomerType INT,
    ParentCustomerID BIGINT,
    PaymentMethodID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblOfficePOCategory (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    NominalCode VARCHAR(255),
    DepartmentID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblOfficePOItem (
    OfficePOID BIGINT,
    ItemID BIGINT,
    Description VARCHAR(1000),
    OfficePOCategoryID BIGINT,
    OfficePOSubCategoryID BIGINT,
    BrandID BIGINT,
    ProjectID BIGINT,
    UnitPrice DOUBLE,
    Quantity INT,
    TotalPrice DOUBLE,
    InvoiceNo VARCHAR(255),
    SupplierChargeBack CHAR(1)
);

CREATE TABLE tblOfficePOPeriod (
    Month INT,
    OfficePOID BIGINT,
    "YEAR" INT
);

CREATE TABLE tblOfficePOSubCategory (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    NominalCode VARCHAR(255),
    OfficePOCategoryID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblOfficePurchaseOrder (
    SupplierID BIGINT
);

CREATE TABLE tblOrderIncident (
    ID BIGINT NOT NULL,
    PurchaseOrderID BIGINT,
    POSPurchaseOrderID BIGINT,
    RawMaterialPOID BIGINT,
    SalesOrderID BIGINT,
    ComplaintID BIGINT,
    ReturnID BIGINT,
    PorterageSalesOrderID BIGINT,
    IncidentDate DATE,
    IncidentSummary VARCHAR(32672),
    IncidentClosedLogistics VARCHAR(255),
    IncidentClosedAccounts VARCHAR(255),
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblOrderIncidentItem (
    OrderIncidentID BIGINT,
    ItemID BIGINT,
    ItemDate DATE,
    UserID VARCHAR(255),
    ActionRequiredID BIGINT,
    ActionRequiredByUserID VARCHAR(255),
    Actioned VARCHAR(255),
    Notes VARCHAR(32672)
);

CREATE TABLE tblOutOfStockItem (
    ID BIGINT,
    SalesOrderID BIGINT,
    ProductID BIGINT,
    CasesRequested INT,
    BottlesRequested INT
);

CREATE TABLE tblPalletServiceCompany (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    AddressTypeID BIGINT,
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    CurrencyID BIGINT,
    Num6PackItemsPerPallet INT,
    Num12PackItemsPerPallet INT,
    Notes VARCHAR(32672),
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPalletServiceCompanyAddress (
    PalletServiceCompanyID BIGINT,
    AddressID BIGINT,
    AddressTypeID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255)
);

CREATE TABLE tblPalletServiceCompanyContact (
    PalletServiceCompanyID BIGINT,
    ContactID BIGINT,
    ContactPositionID BIGINT
);

CREATE TABLE tblPalletServiceCompanyTariff (
    ID BIGINT,
    PalletServiceCompanyID BIGINT,
    Zone VARCHAR(255),
    Description VARCHAR(1000),
    QuarterPalletCharge DOUBLE,
    HalfPalletCharge DOUBLE,
    FullPalletCharge DOUBLE
);

CREATE TABLE tblPalletType (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblParameters (
    ID BIGINT NOT NULL,
    FinancialYearStartMonth INT,
    DefaultPriceListID BIGINT,
    DefaultStockWarehouseID BIGINT,
    DefaultPOSWarehouseID BIGINT,
    DefaultPOSCourierID BIGINT,
    SupplierPurchaseOrderAddressTypeID BIGINT,
    WarehousePurchaseOrderAddressTypeID BIGINT,
    WarehouseSalesOrderAddressTypeID BIGINT,
    WarehouseTransferOrderAddressTypeID BIGINT,
    WarehouseTransferOrderContactPositionID BIGINT,
    ShippingCoPurchaseOrderAddressTypeID BIGINT,
    CustomerSalesOrderAddressTypeID BIGINT,
    CustomerSalesOrderContactPositionID BIGINT,
    LCBFTPHostname VARCHAR(255),
    LCBFTPUsername VARCHAR(255),
    LCBFTPPassword VARCHAR(255),
    LCBEmailAddress VARCHAR(255),
    CCEmailAddress VARCHAR(255),
    POSPurchaseOrderNotes VARCHAR(32672),
    UseDesktopEmail VARCHAR(255),
    RemoveReLandedStockFromSalesOrder VARCHAR(255),
    SecurityEnabled VARCHAR(255),
    CustomerPOSOrderAddressTypeID BIGINT,
    WarehousePOSOrderAddressTypeID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblParentCustomer (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    AccountManager VARCHAR(255),
    CustomerChannelID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblParentCustomerCommission (
    ParentCustomerID BIGINT,
    CommissionCompanyID BIGINT,
    StartDate DATE,
    EndDate DATE
);

CREATE TABLE tblPaymentMethod (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPORawMaterialStockItem (
    PurchaseOrderID BIGINT,
    PurchaseOrderItemID BIGINT,
    RawMaterialStockItemID BIGINT,
    Quantity INT
);

CREATE TABLE tblPorterageCreditNote (
    ID BIGINT NOT NULL,
    CreditNoteNumber VARCHAR(255),
    PorterageCustomerID BIGINT,
    CustomerID BIGINT,
    CustomerReference VARCHAR(255),
    RaisedDate DATE,
    RaisedByUserID VARCHAR(255),
    AuthorisedByUserID VARCHAR(255),
    SageCreditNoteNumber VARCHAR(255),
    SageCreditNoteDate DATE,
    TotalCreditNotePrice DOUBLE,
    TotalCreditNoteDuty DOUBLE,
    DistributionCharge DOUBLE,
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPorterageCreditNoteItem (
    PorterageCreditNoteID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    PorterageStockID BIGINT,
    PorterageSalesOrderID BIGINT,
    PorterageSalesOrderItemID BIGINT,
    UnitPrice DOUBLE,
    UnitDuty DOUBLE,
    CasesCredited INT,
    BottlesCredited INT,
    CreditCaseAmount DOUBLE,
    TotalPrice DOUBLE,
    TotalDuty DOUBLE,
    CreditReasonID BIGINT,
    LCBClaimReference VARCHAR(255),
    StandardCaseCost DOUBLE,
    StandardTotalCost DOUBLE,
    MarginAdjustmentCaseCost DOUBLE,
    MarginAdjustmentTotalCost DOUBLE,
    ProductCost DOUBLE,
    ShippingCost DOUBLE,
    RHDCost DOUBLE,
    RentCost DOUBLE,
    AdditionalCost DOUBLE,
    MarketingAccrualTotal DOUBLE
);

CREATE TABLE tblPorterageCreditNoteItemAccrual (
    PorterageCreditNoteID BIGINT,
    ItemID BIGINT,
    AccrualID BIGINT,
    AccrualItemID BIGINT,
    RetroPerCaseTotal DOUBLE,
    PctOnSalesInvoiceTotal DOUBLE,
    PctOnSalesNetOfDutyTotal DOUBLE,
    SupplierSupportTotal DOUBLE
);

CREATE TABLE tblPorterageSalesOrder (
    ID BIGINT,
    AuthorisedBy VARCHAR(255),
    CostCentreID BIGINT,
    CustomerID BIGINT,
    CustomerReference VARCHAR(255),
    FreeOfCharge CHAR(1),
    FreeOfChargeReasonID BIGINT,
    OrderPlacedBy VARCHAR(255),
    OrderPlacedDate DATE,
    OriginatingWarehouseID BIGINT,
    PorterageCustomerID BIGINT,
    RequestedBy VARCHAR(255),
    SalesOrderNumber VARCHAR(255),
    TotalNetOfDuty DOUBLE,
    TotalOrderDuty DOUBLE,
    TotalOrderPrice DOUBLE,
    TotalProductDuty DOUBLE
);

CREATE TABLE tblPorterageSalesOrderItem (
    PorterageSalesOrderID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    PorterageStockID BIGINT,
    UnitCost DOUBLE,
    UnitPrice DOUBLE,
    UnitProductDuty DOUBLE,
    UnitDuty DOUBLE,
    CasesOrdered INT,
    BottlesOrdered INT,
    TotalCost DOUBLE,
    TotalPrice DOUBLE,
    TotalProductDuty DOUBLE,
    TotalDuty DOUBLE,
    TotalNetOfDuty DOUBLE,
    CasesRemaining INT,
    UnitTransferPrice DOUBLE,
    TotalTransferPrice DOUBLE,
    StandardCaseCost DOUBLE,
    StandardTotalCost DOUBLE,
    MarginAdjustmentCaseCost DOUBLE,
    MarginAdjustmentTotalCost DOUBLE,
    ProductCost DOUBLE,
    ShippingCost DOUBLE,
    RHDCost DOUBLE,
    RentCost DOUBLE,
    AdditionalCost DOUBLE,
    MarketingAccrualTotal DOUBLE
);

CREATE TABLE tblPorterageSalesOrderItemAccrual (
    PorterageSalesOrderID BIGINT,
    ItemID BIGINT,
    AccrualID BIGINT,
    AccrualItemID BIGINT,
    RetroPerCaseTotal DOUBLE,
    PctOnSalesInvoiceTotal DOUBLE,
    PctOnSalesNetOfDutyTotal DOUBLE,
    SupplierSupportTotal DOUBLE
);

CREATE TABLE tblPorterageStock (
    ID BIGINT NOT NULL,
    CustomerID BIGINT,
    ProductID BIGINT,
    WholeCases INT,
    LooseBottles INT,
    TotalBottles INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSKit (
    ID BIGINT NOT NULL,
    BrandID BIGINT,
    Name VARCHAR(255),
    SalesRep VARCHAR(255),
    KitCode VARCHAR(255),
    ExpiryDate DATE,
    TotalPrice DOUBLE,
    PostagePrice DOUBLE,
    Active CHAR(1),
    TotalQuantity INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSKitItem (
    POSKitID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    UnitPrice DOUBLE,
    Quantity INT,
    TotalPrice DOUBLE
);

CREATE TABLE tblPOSKitStock (
    ID BIGINT,
    POSKitID BIGINT,
    WarehouseID BIGINT,
    TotalQuantity INT
);

CREATE TABLE tblPOSKitStockAllocation (
    POSKitStockID BIGINT,
    AllocationDate DATE,
    UserID VARCHAR(255),
    QuantityAllocated INT
);

CREATE TABLE tblPOSKitStockItem (
    ID BIGINT NOT NULL,
    POSKitStockID BIGINT,
    POSKitID BIGINT,
    POSKitItemID BIGINT,
    POSStockItemID BIGINT,
    Quantity INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSOrder (
    ID BIGINT NOT NULL,
    POSOrderNumber VARCHAR(255),
    WarehouseID BIGINT,
    CustomerID BIGINT,
    CourierID BIGINT,
    RequestedBy VARCHAR(255),
    OrderPlacedDate DATE,
    OrderDispatchedDate DATE,
    TotalWeight DOUBLE,
    Postage DOUBLE,
    Picked CHAR(1),
    OnHold CHAR(1),
    Returned CHAR(1),
    ReturnedDate DATE,
    NewConsignmentNumber VARCHAR(255),
    ClaimMadeToCourier CHAR(1),
    ClaimPaid CHAR(1),
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSOrderItem (
    POSOrderID BIGINT,
    ItemID BIGINT,
    ItemType INT,
    POSKitID BIGINT,
    POSKitStockID BIGINT,
    POSProductID BIGINT,
    POSStockItemID BIGINT,
    QuantityOrdered INT
);

CREATE TABLE tblPOSProduct (
    ID BIGINT NOT NULL,
    ProductCode VARCHAR(255),
    Description VARCHAR(1000),
    SupplierID BIGINT,
    Inactive CHAR(1),
    BrandID BIGINT,
    ProductCategoryID BIGINT,
    ProductColourID BIGINT,
    SloganText VARCHAR(32672),
    ProductSizeID BIGINT,
    GenderID BIGINT,
    ProductWeight DOUBLE,
    PurchasePrice DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSProductCategory (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    ProductCodeID VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSProductColour (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSProductSize (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSPurchaseOrder (
    ID BIGINT NOT NULL,
    PurchaseOrderNumber VARCHAR(255),
    SupplierID BIGINT,
    ShippingCompanyID BIGINT,
    WarehouseID BIGINT,
    Anomaly CHAR(1),
    WarehouseReference VARCHAR(255),
    PlacedWithSupplierDate DATE,
    CollectedByShippingCoDate DATE,
    ExpectedDeliveryDate DATE,
    DeliveredToWarehouseDate DATE,
    LandedAtWarehouseDate DATE,
    SupplierTotalItemCost DOUBLE,
    SupplierPalletCost DOUBLE,
    TransportCost DOUBLE,
    SupplierCurrencyExchangeRate DOUBLE,
    ShippingCoCurrencyExchangeRate DOUBLE,
    OrderDate DATE,
    TransportDate DATE,
    GoodsInDate DATE,
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSPurchaseOrderItem (
    PurchaseOrderID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    POSStockID BIGINT,
    UnitCost DOUBLE,
    QuantityOrdered INT,
    TotalCost DOUBLE,
    QuantityReceived INT
);

CREATE TABLE tblPOSStock (
    ID BIGINT NOT NULL,
    ProductID BIGINT,
    WarehouseID BIGINT,
    TotalQuantity INT,
    TotalQuantityFrozen INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPOSStockItem (
    ID BIGINT NOT NULL,
    POSStockID BIGINT,
    POSPurchaseOrderID BIGINT,
    POSPurchaseOrderItemID BIGINT,
    RotationNumber VARCHAR(255),
    LandedAtWarehouseDate DATE,
    QuantityLanded INT,
    Quantity INT,
    Frozen CHAR(1),
    RHAndDCost DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPriceList (
    ID BIGINT NOT NULL,
    Code VARCHAR(255),
    CurrencyID BIGINT,
    RestrictionType INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPriceListProduct (
    ID BIGINT,
    PriceListID BIGINT,
    ProductID BIGINT,
    StartDate DATE,
    EndDate DATE,
    CasePrice DOUBLE
);

CREATE TABLE tblProduct (
    ID BIGINT NOT NULL,
    ProductCode VARCHAR(255),
    StemCode VARCHAR(255),
    Description VARCHAR(1000),
    ShortDescription VARCHAR(255),
    SazeracDescription VARCHAR(255),
    SupplierID BIGINT,
    Inactive CHAR(1),
    PrimarySKU CHAR(1),
    IncludeOnRollingStockRpt CHAR(1),
    BrandID BIGINT,
    ProductCategoryID BIGINT,
    Variety VARCHAR(255),
    Variant VARCHAR(255),
    AlcoholByVolume DOUBLE,
    VolumeOfLiquid DOUBLE,
    ProductLevelID BIGINT,
    PalletTypeID BIGINT,
    BottlesPerInnerPack INT,
    InnerPacksPerCase INT,
    BottlesPerCase INT,
    CasesPerLayer INT,
    LayersPerPalletInbound INT,
    CasesPerPalletInbound INT,
    LayersPerPalletOutbound INT,
    CasesPerPalletOutbound INT,
    DutyTypeID BIGINT,
    CaseDuty DOUBLE,
    LeadTimeInWeeks DOUBLE,
    CommodityCode VARCHAR(255),
    BottleBarcode VARCHAR(255),
    InnerCaseBarcode VARCHAR(255),
    CaseBarcode VARCHAR(255),
    BottleDutyStampCode VARCHAR(255),
    SageProductCodeBottle VARCHAR(255),
    SageProductCodeCase VARCHAR(255),
    SupplierCode VARCHAR(255),
    StorageTemperature VARCHAR(255),
    LegalName VARCHAR(255),
    CountryOfOrigin VARCHAR(255),
    LotNumberLocation VARCHAR(255),
    LotNumberSequence VARCHAR(255),
    ShelfLifeDaysFromProduction INT,
    ShelfLifeDaysOnceOpened INT,
    LegalDueDiligence CHAR(1),
    DetailsComplete CHAR(1),
    BottleWeight DOUBLE,
    BottleHeight VARCHAR(255),
    BottleWidth VARCHAR(255),
    BottleDepth VARCHAR(255),
    InnerPackWeight DOUBLE,
    InnerPackHeight VARCHAR(255),
    InnerPackWidth VARCHAR(255),
    InnerPackDepth VARCHAR(255),
    CaseWeight DOUBLE,
    CaseHeight VARCHAR(255),
    CaseWidth VARCHAR(255),
    CaseDepth VARCHAR(255),
    PalletWeight DOUBLE,
    PalletHeight VARCHAR(255),
    PalletWidth VARCHAR(255),
    PalletDepth VARCHAR(255),
    GlassWeightBottle DOUBLE,
    CardboardWeightBottle DOUBLE,
    MetalWeightBottle DOUBLE,
    CorkWeightBottle DOUBLE,
    PlasticWeightBottle DOUBLE,
    WoodWeightBottle DOUBLE,
    SteelWeightBottle DOUBLE,
    WaxWeightBottle DOUBLE,
    CeramicWeightBottle DOUBLE,
    RubberWeightBottle DOUBLE,
    OtherWeightBottleDescription VARCHAR(255),
    OtherWeightBottle DOUBLE,
    OtherWeightBottleDescription2 VARCHAR(255),
    OtherWeightBottle2 DOUBLE,
    OtherWeightBottleDescription3 VARCHAR(255),
    OtherWeightBottle3 DOUBLE,
    CardboardWeightInnerPack DOUBLE,
    PlasticWeightInnerPack DOUBLE,
    WoodWeightInnerPack DOUBLE,
    SteelWeightInnerPack DOUBLE,
    AluminiumWeightInnerPack DOUBLE,
    OtherWeightInnerPackDescription VARCHAR(255),
    OtherWeightInnerPack DOUBLE,
    OtherWeightInnerPackDescription2 VARCHAR(255),
    OtherWeightInnerPack2 DOUBLE,
    OtherWeightInnerPackDescription3 VARCHAR(255),
    OtherWeightInnerPack3 DOUBLE,
    CardboardWeightCase DOUBLE,
    PlasticWeightCase DOUBLE,
    WoodWeightCase DOUBLE,
    CardboardLabelWeightCase DOUBLE,
    OtherWeightCaseDescription VARCHAR(255),
    OtherWeightCase DOUBLE,
    OtherWeightCaseDescription2 VARCHAR(255),
    OtherWeightCase2 DOUBLE,
    OtherWeightCaseDescription3 VARCHAR(255),
    OtherWeightCase3 DOUBLE,
    WoodWeightOther DOUBLE,
    PlasticWeightOther DOUBLE,
    LiquidCostPerLitre DOUBLE,
    RawMaterialCost DOUBLE,
    Name VARCHAR(255),
    OldID BIGINT,
    OldProductCode VARCHAR(255),
    ProductDescription VARCHAR(255),
    ProductType INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblProductAttachments (
    ProductID BIGINT,
    FrontLabelArtwork VARCHAR(255),
    RearLabelArtwork VARCHAR(255),
    NeckLabelArtwork VARCHAR(255),
    InnerPackArtwork VARCHAR(255),
    OuterCaseArtwork VARCHAR(255),
    BottleImage VARCHAR(255),
    BottleImage2 VARCHAR(255),
    BottleBarcodeImage VARCHAR(255),
    InnerPackImage VARCHAR(255),
    InnerPackBarcodeImage VARCHAR(255),
    OuterCaseImage VARCHAR(255),
    OuterCaseImage2 VARCHAR(255),
    OuterCaseImage3 VARCHAR(255),
    OuterCaseBarcodeImage VARCHAR(255),
    AllergenRiskAssessment VARCHAR(255),
    AllergenTestResults VARCHAR(255),
    IFSCertificate VARCHAR(255),
    FSSC2200 VARCHAR(255),
    HygienicDeclarationCertificate VARCHAR(255),
    BRCCertificate VARCHAR(255),
    ISOCertificate VARCHAR(255),
    BRCGSCertificate VARCHAR(255),
    BiodynamicallyCertification VARCHAR(255),
    FairTradeCertification VARCHAR(255),
    HalalCertification VARCHAR(255),
    KosherCertification VARCHAR(255),
    OrganicCertification VARCHAR(255),
    GMOCertification VARCHAR(255)
);

CREATE TABLE tblProductCategory (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    ProductCodeID VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblProductCostPrice (
    ID BIGINT,
    ProductID BIGINT,
    EffectiveDate DATE,
    PurchasePricePerCase DOUBLE,
    ShippingCost DOUBLE,
    RHDCost DOUBLE,
    RentCost DOUBLE,
    PalletCost DOUBLE,
    DutyStampingCost DOUBLE,
    MarginAdjustment DOUBLE
);

CREATE TABLE tblProductIngredient (
    ID BIGINT,
    ProductID BIGINT,
    Description VARCHAR(1000),
    Percentage DOUBLE
);

CREATE TABLE tblProductLevel (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    SortOrder INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblProductMarketingAccrual (
    ID BIGINT,
    ProductID BIGINT,
    EffectiveDate DATE,
    AccrualPerCase DOUBLE
);

CREATE TABLE tblProductNutrition (
    ProductID BIGINT,
    Vegetarian VARCHAR(255),
    Vegan VARCHAR(255),
    Coeliac VARCHAR(255),
    LactoseIntolerant VARCHAR(255),
    NutAllergy VARCHAR(255),
    SesameAllergy VARCHAR(255),
    Organic VARCHAR(255),
    Kosher VARCHAR(255),
    Halal VARCHAR(255),
    OrganicallyCertified VARCHAR(255),
    KosherCertified VARCHAR(255),
    HalalCertified VARCHAR(255),
    BiodynamicallyCertified VARCHAR(255),
    FairtradeCertified VARCHAR(255),
    GMOCertified VARCHAR(255),
    PresenceOfGMO VARCHAR(255),
    PresenceOfIrradiation VARCHAR(255),
    ContainsEgg VARCHAR(255),
    ContainsFish VARCHAR(255),
    ContainsCrustacean VARCHAR(255),
    ContainsMollusc VARCHAR(255),
    ContainsMilk VARCHAR(255),
    ContainsPeanut VARCHAR(255),
    ContainsTreeNut VARCHAR(255),
    ContainsSesameSeed VARCHAR(255),
    ContainsCelery VARCHAR(255),
    ContainsMustard VARCHAR(255),
    ContainsSoyabeans VARCHAR(255),
    ContainsSulphite VARCHAR(255),
    ContainsGluten VARCHAR(255),
    ContainsLupin VARCHAR(255),
    ContainsWheatRyeBarleyOats VARCHAR(255),
    ContainsMaize VARCHAR(255),
    ContainsAdditives VARCHAR(255),
    ContainsGMAdditives VARCHAR(255),
    ContainsArtificialFlavours VARCHAR(255),
    ContainsPreservatives VARCHAR(255),
    ContainsGlutamates VARCHAR(255),
    ContainsMRM VARCHAR(255),
    ContainsGMFoodstuffs VARCHAR(255),
    ContainsIrradiatedFoodstuffs VARCHAR(255),
    ContainsPalmOil VARCHAR(255),
    ContainsAspartame VARCHAR(255),
    ContainsBenzoates VARCHAR(255),
    ContainsCacao VARCHAR(255),
    ContainsCaffeine VARCHAR(255),
    ContainsEggBasedFiningAgent VARCHAR(255),
    ContainsGlycyrrhizinicAcid VARCHAR(255),
    ContainsHydrogenatedVegetableOils VARCHAR(255),
    ContainsECCompliantEgg VARCHAR(255),
    ContainsMilkBasedFiningAgent VARCHAR(255),
    ContainsSulphiteAmmoniaCaramel VARCHAR(255),
    ContainsTitaniumDioxide VARCHAR(255),
    ContaminationRiskEgg VARCHAR(255),
    ContaminationRiskFish VARCHAR(255),
    ContaminationRiskCrustacean VARCHAR(255),
    ContaminationRiskMollusc VARCHAR(255),
    ContaminationRiskMilk VARCHAR(255),
    ContaminationRiskPeanut VARCHAR(255),
    ContaminationRiskTreeNut VARCHAR(255),
    ContaminationRiskSesameSeed VARCHAR(255),
    ContaminationRiskCelery VARCHAR(255),
    ContaminationRiskMustard VARCHAR(255),
    ContaminationRiskSoyabeans VARCHAR(255),
    ContaminationRiskSulphite VARCHAR(255),
    ContaminationRiskGluten VARCHAR(255),
    ContaminationRiskLupin VARCHAR(255),
    ContaminationRiskWheatRyeBarleyOats VARCHAR(255),
    ContaminationRiskMaize VARCHAR(255),
    ContaminationRiskAdditives VARCHAR(255),
    ContaminationRiskGMAdditives VARCHAR(255),
    ContaminationRiskArtificialFlavours VARCHAR(255),
    ContaminationRiskPreservatives VARCHAR(255),
    ContaminationRiskGlutamates VARCHAR(255),
    ContaminationRiskMRM VARCHAR(255),
    ContaminationRiskGMFoodstuffs VARCHAR(255),
    ContaminationRiskIrradiatedFoodstuffs VARCHAR(255),
    ContaminationRiskPalmOil VARCHAR(255),
    ProcessedUsingEggBasedFiningAgents VARCHAR(255),
    ProcessedUsingMilkBasedFiningAgents VARCHAR(255),
    ProcessedUsingFishBasedFiningAgents VARCHAR(255),
    ProcessedUsingPorkBasedFiningAgents VARCHAR(255),
    ProcessedUsingCrustaceanBasedFiningAgents VARCHAR(255),
    SuitabilityAndAllergensChecked VARCHAR(255),
    LastReviewedDate DATE,
    EnergyKCal DOUBLE,
    EnergyKJ DOUBLE,
    TotalFat DOUBLE,
    SaturatedFat DOUBLE,
    Carbohydrates DOUBLE,
    TotalSugars DOUBLE,
    Sodium DOUBLE,
    Protein DOUBLE,
    Fibre DOUBLE,
    Salt DOUBLE
);

CREATE TABLE tblProductRawMaterial (
    ID BIGINT,
    ProductID BIGINT,
    RawMaterialProductID BIGINT,
    CaseQuantity INT
);

CREATE TABLE tblProductRawMaterialCost (
    ID BIGINT,
    ProductID BIGINT,
    Description VARCHAR(1000),
    UnitCost DOUBLE,
    CaseQuantity INT,
    CaseCost DOUBLE
);

CREATE TABLE tblProductRecyclability (
    ProductID BIGINT,
    Item INT,
    Material INT,
    TypeOfPlastic VARCHAR(255),
    PreConsumerRecycledContent DOUBLE,
    PostConsumerRecycledContent DOUBLE,
    RenewableSource VARCHAR(255),
    OnPackRecyclingLabelDisplayed VARCHAR(255),
    GreenDotSymbol VARCHAR(255)
);

CREATE TABLE tblProductType (
    ID BIGINT,
    Description VARCHAR(1000)
);

CREATE TABLE tblProject (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblPurchaseOrder (
    ID BIGINT NOT NULL,
    PurchaseOrderNumber VARCHAR(255),
    SupplierID BIGINT,
    ShippingCompanyID BIGINT,
    WarehouseID BIGINT,
    DutyPaid CHAR(1),
    Anomaly VARCHAR(255),
    WarehouseReference VARCHAR(255),
    PlacedWithSupplierDate DATE,
    CollectedByShippingCoDate DATE,
    ExpectedDeliveryDate DATE,
    DeliveredToWarehouseDate DATE,
    LandedAtWarehouseDate DATE,
    AADNumber VARCHAR(255),
    SupplierTotalItemCost DOUBLE,
    SupplierPalletCost DOUBLE,
    TransportCost DOUBLE,
    SupplierCurrencyExchangeRate DOUBLE,
    ShippingCoCurrencyExchangeRate DOUBLE,
    TotalItemCostGBP DOUBLE,
    PalletCostGBP DOUBLE,
    TransportCostGBP DOUBLE,
    ContainerType INT,
    OrderDate DATE,
    TransportDate DATE,
    GoodsInDate DATE,
    SupplierInvoiceNumber VARCHAR(255),
    SupplierInvoiceDate DATE,
    SupplierSageReference VARCHAR(255),
    SupplierInvoiceComplete CHAR(1),
    TransportInvoiceNumber VARCHAR(255),
    TransportInvoiceDate DATE,
    TransportSageReference VARCHAR(255),
    TransportInvoiceComplete CHAR(1),
    Notes VARCHAR(32672),
    SupplierNotes VARCHAR(32672),
    TransportNotes VARCHAR(32672),
    OldID BIGINT,
    PalletServiceCompanyID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblPurchaseOrderItem (
    PurchaseOrderID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    StockID BIGINT,
    UnitCost DOUBLE,
    CasesOrdered INT,
    BottlesOrdered INT,
    TotalCost DOUBLE,
    WholeCasesReceived INT,
    LooseBottlesReceived INT,
    TotalBottlesReceived INT
);

CREATE TABLE tblRawMaterialPO (
    ID BIGINT NOT NULL,
    PurchaseOrderNumber VARCHAR(255),
    SupplierID BIGINT,
    ShippingCompanyID BIGINT,
    WarehouseID BIGINT,
    Anomaly CHAR(1),
    WarehouseReference VARCHAR(255),
    PlacedWithSupplierDate DATE,
    CollectedByShippingCoDate DATE,
    ExpectedDeliveryDate DATE,
    DeliveredToWarehouseDate DATE,
    LandedAtWarehouseDate DATE,
    SupplierTotalItemCost DOUBLE,
    SupplierTotalReceivedItemCost DOUBLE,
    SupplierPalletCost DOUBLE,
    TransportCost DOUBLE,
    SupplierCurrencyExchangeRate DOUBLE,
    ShippingCoCurrencyExchangeRate DOUBLE,
    OrderDate DATE,
    TransportDate DATE,
    GoodsInDate DATE,
    Notes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblRawMaterialPOItem (
    RawMaterialPOID BIGINT,
    ItemID BIGINT,
    RawMaterialProductID BIGINT,
    RawMaterialStockID BIGINT,
    UnitCost DOUBLE,
    QuantityOrdered INT,
    TotalCost DOUBLE,
    QuantityReceived INT,
    TotalReceivedCost DOUBLE
);

CREATE TABLE tblRawMaterialProduct (
    ID BIGINT NOT NULL,
    Description VARCHAR(1000),
    BrandID BIGINT,
    PurchasePrice DOUBLE,
    PurchasePriceUnit INT,
    PurchasePricePerQty INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblRawMaterialProductSupplier (
    ID BIGINT,
    RawMaterialProductID BIGINT,
    SupplierID BIGINT,
    ProductCode VARCHAR(255)
);

CREATE TABLE tblRawMaterialPurchaseOrder (
    SupplierID BIGINT
);

CREATE TABLE tblRawMaterialStock (
    ID BIGINT NOT NULL,
    RawMaterialProductID BIGINT,
    WarehouseID BIGINT,
    TotalQuantity INT,
    TotalQuantityFrozen INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblRawMaterialStockItem (
    ID BIGINT NOT NULL,
    RawMaterialStockID BIGINT,
    RawMaterialPurchaseOrderID BIGINT,
    RawMaterialPurchaseOrderItemID BIGINT,
    RotationNumber VARCHAR(255),
    LandedAtWarehouseDate DATE,
    QuantityLanded INT,
    Quantity INT,
    Frozen CHAR(1),
    RHAndDCost DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblRegion (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    SalesRep VARCHAR(255),
    CourierID BIGINT,
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblRegionPostcode (
    ID BIGINT NOT NULL,
    RegionID BIGINT,
    PostCode VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblReLandedHistory (
    SalesOrderID BIGINT,
    SalesOrderItemID BIGINT,
    ReLandedStockItemID BIGINT,
    CasesReLanded INT,
    BottlesReLanded INT
);

CREATE TABLE tblReturn (
    ID BIGINT,
    AuthorisedByUserID VARCHAR(255),
    CollectionDate DATE,
    CollectionReference VARCHAR(255),
    CustomerCreditNo VARCHAR(255),
    CustomerID BIGINT,
    HSLCollection DOUBLE,
    PlacedByUserID VARCHAR(255),
    PlacedDate DATE,
    ReceivedByWarehouse CHAR(1),
    ReturnNumber VARCHAR(255),
    ReturnReference VARCHAR(255),
    TransportCreditReference VARCHAR(255),
    TransportInvoiceAmount DOUBLE,
    TransportInvoiceApproved CHAR(1),
    TransportInvoicedDate DATE,
    TransportInvoiceNo VARCHAR(255),
    WarehouseID BIGINT
);

CREATE TABLE tblReturnItem (
    ReturnID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    CasesToReturn INT,
    BottlesToReturn INT,
    CasePrice DOUBLE,
    CaseDuty DOUBLE,
    CasesReturned INT,
    BottlesReturned INT,
    DutyPaid CHAR(1),
    RotationNo VARCHAR(255),
    StockItemID BIGINT,
    TotalPrice DOUBLE,
    TotalDuty DOUBLE,
    TotalNetOfDuty DOUBLE,
    ReturnReasonID BIGINT,
    AdditionalInformation VARCHAR(1000)
);

CREATE TABLE tblReturnReason (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblSalesDiscount (
    ID BIGINT NOT NULL,
    CustomerID BIGINT,
    CustomerGroupID BIGINT,
    BrandID BIGINT,
    ProductCategoryID BIGINT,
    Variety VARCHAR(255),
    VolumeOfLiquid DOUBLE,
    AlcoholByVolume DOUBLE,
    FromDate DATE,
    ToDate DATE,
    PriceReduction DOUBLE,
    PercentageReduction DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblSalesOrder (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    SalesOrderNumber VARCHAR(255),
    CustomerID BIGINT,
    WarehouseID BIGINT,
    CustomerReference VARCHAR(255),
    TotalOrderPrice DOUBLE,
    TotalOrderDuty DOUBLE,
    WarehouseDistributionCharge DOUBLE,
    PalletServiceDistributionCharge DOUBLE,
    UseWarehouseDistributionCharge VARCHAR(255),
    UsePalletServiceDistributionCharge VARCHAR(255),
    DistributionCharge DOUBLE,
    TimedDeliveryCharge DOUBLE,
    OrderPlacedBy VARCHAR(255),
    OrderPlacedDate DATE,
    TransmitToLCB VARCHAR(255),
    TransmittedToLCBFileID BIGINT,
    ReceivedByLCB VARCHAR(255),
    BookedDeliveryDate DATE,
    EarliestDeliveryTime TIMESTAMP,
    LatestDeliveryTime TIMESTAMP,
    BookingInReference VARCHAR(255),
    TransportInvoicedDate DATE,
    CustomerToCollect VARCHAR(255),
    StockTransfer VARCHAR(255),
    ExportToSage VARCHAR(255),
    ExportedToSageFileID BIGINT,
    DeliveryInstructions VARCHAR(32672),
    Notes VARCHAR(32672),
    Anomaly CHAR(1),
    AuthorisedBy VARCHAR(255),
    BookingInRequired VARCHAR(255),
    Breaker CHAR(1),
    ConfirmedByPrimeline CHAR(1),
    CostCentreID BIGINT,
    CustomerDistributionCharge DOUBLE,
    DeliveryReportDate DATE,
    EmailedToWarehouseDateTime TIMESTAMP,
    EmailToWarehouse CHAR(1),
    FreeOfCharge CHAR(1),
    FreeOfChargeReasonID BIGINT,
    Invoiced CHAR(1),
    Porterage CHAR(1),
    RequestedBy VARCHAR(255),
    SageInvoiceDate DATE,
    SageInvoiceNumber VARCHAR(255),
    SentToPrimeline CHAR(1),
    TotalNetOfDuty DOUBLE,
    TotalProductDuty DOUBLE,
    TransportCreditReference VARCHAR(255),
    TransportInvoiceAmount DOUBLE,
    TransportInvoiceApproved CHAR(1),
    TransportInvoiceReference VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblSalesOrderItem (
    SalesOrderID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    StockItemID BIGINT,
    UnitCost DOUBLE,
    UnitPrice DOUBLE,
    UnitProductDuty DOUBLE,
    UnitDuty DOUBLE,
    CasesOrdered INT,
    BottlesOrdered INT,
    TotalCost DOUBLE,
    TotalPrice DOUBLE,
    TotalProductDuty DOUBLE,
    TotalDuty DOUBLE,
    TotalNetOfDuty DOUBLE,
    CasesRemaining INT,
    TotalBottlesReLanded INT,
    ReLandedDutyAmount DOUBLE,
    NetTotalBottlesOrdered INT,
    StandardCaseCost DOUBLE,
    StandardTotalCost DOUBLE,
    AverageCaseDistributionCharge DOUBLE,
    AverageTotalDistributionCharge DOUBLE,
    MarginAdjustmentCaseCost DOUBLE,
    MarginAdjustmentTotalCost DOUBLE,
    ProductCost DOUBLE,
    ShippingCost DOUBLE,
    RHDCost DOUBLE,
    RentCost DOUBLE,
    AdditionalCost DOUBLE,
    PickedByWarehouse VARCHAR(255),
    MarketingAccrualTotal DOUBLE
);

CREATE TABLE tblSalesOrderItemAccrual (
    SalesOrderID BIGINT,
    ItemID BIGINT,
    AccrualID BIGINT,
    AccrualItemID BIGINT,
    RetroPerCaseTotal DOUBLE,
    PctOnSalesInvoiceTotal DOUBLE,
    PctOnSalesNetOfDutyTotal DOUBLE,
    SupplierSupportTotal DOUBLE
);

CREATE TABLE tblSalesTransactionDetail (
    ID BIGINT NOT NULL,
    CustomerID BIGINT,
    ProductID BIGINT,
    TransactionDate DATE,
    TransactionType VARCHAR(255),
    TransactionNumber VARCHAR(255),
    NumCases INT,
    NumBottles INT,
    Turnover DOUBLE,
    NetTurnover DOUBLE,
    GrossCostOfGoods DOUBLE,
    SupplierSupport DOUBLE,
    Delivery DOUBLE,
    MarginAdjustment DOUBLE,
    Marketing DOUBLE,
    DirectAccrual DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblSalesTransactionSummary (
    ID BIGINT NOT NULL,
    CustomerID BIGINT,
    ProductID BIGINT,
    MonthCommencing DATE,
    Type VARCHAR(255),
    NumCases INT,
    NumBottles INT,
    Turnover DOUBLE,
    NetTurnover DOUBLE,
    GrossCostOfGoods DOUBLE,
    SupplierSupport DOUBLE,
    IndirectSupplierSupport DOUBLE,
    Delivery DOUBLE,
    MarginAdjustment DOUBLE,
    Marketing DOUBLE,
    Discount DOUBLE,
    FreeStockDiscount DOUBLE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblShippingCompany (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    AddressTypeID BIGINT,
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    CurrencyID BIGINT,
    EmailPurchaseOrderTo VARCHAR(255),
    EmailPurchaseOrderCC VARCHAR(255),
    EmailedPurchaseOrderDirectory VARCHAR(1000),
    Notes VARCHAR(32672),
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblShippingCompanyAddress (
    ShippingCompanyID BIGINT,
    AddressID BIGINT,
    AddressTypeID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255)
);

CREATE TABLE tblShippingCompanyContact (
    ShippingCompanyID BIGINT,
    ContactID BIGINT,
    ContactPositionID BIGINT
);

CREATE TABLE tblShippingCompanyCost (
    ID BIGINT,
    ShippingCompanyID BIGINT,
    SupplierID BIGINT,
    WarehouseID BIGINT,
    ContainerType INT,
    ShippingCost DOUBLE
);

CREATE TABLE tblStandardLetter (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    PriceChange CHAR(1),
    LetterText CLOB,
    PRIMARY KEY (ID)
);

CREATE TABLE tblStock (
    ID BIGINT NOT NULL,
    ProductID BIGINT,
    WarehouseID BIGINT,
    WholeCases INT,
    LooseBottles INT,
    TotalBottles INT,
    WholeCasesFrozen INT,
    LooseBottlesFrozen INT,
    TotalBottlesFrozen INT,
    WholeCasesHeld INT,
    LooseBottlesHeld INT,
    TotalBottlesHeld INT,
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblStockAuditTrail (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    EntryDateTime TIMESTAMP,
    Description VARCHAR(1000),
    StockItemID BIGINT,
    SalesOrderID BIGINT,
    SalesOrderItemID BIGINT,
    TransferOrderID BIGINT,
    TransferOrderItemID BIGINT,
    StockItemCasesOld INT,
    StockItemLooseBottlesOld INT,
    StockItemTotalBottlesOld INT,
    StockCasesOld INT,
    StockLooseBottlesOld INT,
    StockTotalBottlesOld INT,
    StockItemCasesNew INT,
    StockItemLooseBottlesNew INT,
    StockItemTotalBottlesNew INT,
    StockCasesNew INT,
    StockLooseBottlesNew INT,
    StockTotalBottlesNew INT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblStockItem (
    ID BIGINT NOT NULL,
    StockID BIGINT,
    PurchaseOrderID BIGINT,
    PurchaseOrderItemID BIGINT,
    RotationNumber VARCHAR(255),
    LandedAtWarehouseDate DATE,
    TotalBottlesLanded INT,
    WholeCases INT,
    LooseBottles INT,
    TotalBottles INT,
    RHAndDCost DOUBLE,
    DutyPaid VARCHAR(255),
    WholeCasesHeld INT,
    LooseBottlesHeld INT,
    TotalBottlesHeld INT,
    Frozen CHAR(1),
    BestBeforeDate DATE,
    TransferStockItemID BIGINT,
    OldID BIGINT,
    FinishedDate DATE,
    PRIMARY KEY (ID)
);

CREATE TABLE tblStockItemAdditionalCost (
    ID BIGINT,
    StockItemID BIGINT,
    Description VARCHAR(1000),
    TotalCost DOUBLE,
    ApplyToEntireRotation CHAR(1),
    EffectiveDate DATE,
    CostPerBottle DOUBLE
);

CREATE TABLE tblStockTransferReason (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    NewProduct CHAR(1),
    PRIMARY KEY (ID)
);

CREATE TABLE tblSupplier (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    SupplierType INT,
    AddressTypeID BIGINT,
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    CurrencyID BIGINT,
    AWRSNumber VARCHAR(255),
    DutyPaid CHAR(1),
    Inactive CHAR(1),
    EmailPurchaseOrderTo VARCHAR(255),
    EmailPurchaseOrderCC VARCHAR(255),
    EmailedPurchaseOrderDirectory VARCHAR(1000),
    Notes VARCHAR(32672),
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblSupplierAddress (
    SupplierID BIGINT,
    AddressID BIGINT,
    AddressTypeID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255)
);

CREATE TABLE tblSupplierBrand (
    SupplierID BIGINT,
    BrandID BIGINT
);

CREATE TABLE tblSupplierCertification (
    ID BIGINT,
    SupplierID BIGINT,
    Available VARCHAR(255),
    IssuanceDate DATE,
    ExpirationDate DATE
);

CREATE TABLE tblSupplierContact (
    SupplierID BIGINT,
    ContactID BIGINT,
    ContactPositionID BIGINT
);

CREATE TABLE tblSupplierShipping (
    ID BIGINT,
    SupplierID BIGINT,
    WarehouseID BIGINT,
    EffectiveDate DATE,
    CaseShippingCost DOUBLE
);

CREATE TABLE tblTask (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    ContactID BIGINT,
    TaskType INT,
    TaskDate DATE,
    TaskTime TIMESTAMP,
    TaskDuration INT,
    UserID VARCHAR(255),
    Reminder VARCHAR(255),
    ReminderValue INT,
    ReminderDateTime TIMESTAMP,
    ReminderDismissed VARCHAR(255),
    Closed VARCHAR(255),
    Notes VARCHAR(32672),
    PostTaskNotes VARCHAR(32672),
    PRIMARY KEY (ID)
);

CREATE TABLE tblTaskAccessRights (
    UserID VARCHAR(255),
    TaskUserID VARCHAR(255)
);

CREATE TABLE tblTaskBrand (
    TaskID BIGINT,
    BrandID BIGINT
);

CREATE TABLE tblTransferOrder (
    ID BIGINT NOT NULL,
    OldID BIGINT,
    TransferOrderNumber VARCHAR(255),
    OldWarehouseID BIGINT,
    WarehouseID BIGINT,
    WarehouseReference VARCHAR(255),
    AADNumber VARCHAR(255),
    OrderPlacedDate DATE,
    DeliveredToWarehouseDate DATE,
    LandedAtWarehouseDate DATE,
    TransportCost DOUBLE,
    TransmitToLCB VARCHAR(255),
    TransmittedToLCBFileID BIGINT,
    Notes VARCHAR(32672),
    BookedDeliveryDate DATE,
    EarliestDeliveryTime TIMESTAMP,
    LatestDeliveryTime TIMESTAMP,
    TotalDuty DOUBLE,
    TotalMiscCost DOUBLE,
    TransportCreditReference VARCHAR(255),
    TransportInvoiceAmount DOUBLE,
    TransportInvoiceApproved CHAR(1),
    TransportInvoicedDate DATE,
    TransportInvoiceReference VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE tblTransferOrderItem (
    TransferOrderID BIGINT,
    ItemID BIGINT,
    ProductID BIGINT,
    NewProductID BIGINT,
    OldStockItemID BIGINT,
    StockItemID BIGINT,
    CasesRequested INT,
    BottlesRequested INT,
    TransferReasonID BIGINT,
    CasesTransferred INT,
    BottlesTransferred INT,
    CaseDuty DOUBLE,
    DutyElement DOUBLE,
    MiscCost DOUBLE,
    DutyPaid CHAR(1)
);

CREATE TABLE tblUser (
    UserID VARCHAR(255) NOT NULL,
    UserName VARCHAR(255),
    Password VARCHAR(255),
    EmailAddress VARCHAR(255),
    LineManager VARCHAR(255),
    UserTypeID BIGINT,
    PRIMARY KEY (UserID)
);

CREATE TABLE tblUserActivity (
    UserID VARCHAR(255),
    Logon TIMESTAMP,
    Logout TIMESTAMP
);

CREATE TABLE tblUserType (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    Sales CHAR(1),
    PRIMARY KEY (ID)
);

CREATE TABLE tblWarehouse (
    ID BIGINT NOT NULL,
    Name VARCHAR(255),
    AddressTypeID BIGINT,
    AddressID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255),
    WarehouseNumber VARCHAR(255),
    ExciseNumber VARCHAR(255),
    VATNumber VARCHAR(255),
    DirectDelivery CHAR(1),
    PalletServiceAvailable VARCHAR(255),
    TransmitOrdersToEDI VARCHAR(255),
    ExportToSage VARCHAR(255),
    SalesOrderNumberCode VARCHAR(255),
    TransferOrderNumberCode VARCHAR(255),
    DutyStatusID BIGINT,
    LCBExciseDutyAccount VARCHAR(255),
    LCBCustomsDutyAccount VARCHAR(255),
    HalfRateVolume DOUBLE,
    EmailPurchaseOrderTo VARCHAR(255),
    EmailPurchaseOrderCC VARCHAR(255),
    EmailedPurchaseOrderDirectory VARCHAR(1000),
    EmailSalesOrderTo VARCHAR(255),
    EmailSalesOrderCC VARCHAR(255),
    EmailedSalesOrderDirectory VARCHAR(1000),
    Notes VARCHAR(32672),
    OldID BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE tblWarehouseAddress (
    WarehouseID BIGINT,
    AddressID BIGINT,
    AddressTypeID BIGINT,
    Telephone VARCHAR(255),
    Fax VARCHAR(255),
    EmailAddress VARCHAR(255)
);

CREATE TABLE tblWarehouseContact (
    WarehouseID BIGINT,
    ContactID BIGINT,
    ContactPositionID BIGINT
);

CREATE TABLE tblWarehouseRHD (
    ID BIGINT,
    WarehouseID BIGINT,
    SupplierID BIGINT,
    EffectiveDate DATE,
    Cost DOUBLE,
    CostPer INT
);

CREATE TABLE tblWarehouseWeeklyStorage (
    ID BIGINT,
    WarehouseID BIGINT,
    SupplierID BIGINT,
    EffectiveDate DATE,
    Cost DOUBLE,
    CostPer INT
);

-- ==================== START-UP ROWS (filled in by the lead) ====================
INSERT INTO tblDatabaseVersion (Version, ReleaseNumber) VALUES ('3.02', '3.02.000');

INSERT INTO tblParameters (ID, SecurityEnabled, UseDesktopEmail, RemoveReLandedStockFromSalesOrder) VALUES (1, 'T', 'T', 'F');

INSERT INTO tblUser (UserID, UserName, Password) VALUES ('SYSTEM', 'System', 'nIfbAs3btQJBkChImWs85iNsJsSdj/5+qqTWGZRXQ+M=');

-- ==================== END OF START-UP ROWS ====================
