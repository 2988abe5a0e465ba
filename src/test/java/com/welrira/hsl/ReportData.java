/*
 * Builds, once per run, a fixed data set for the report tests, then drives report dialogs and
 * reads the Excel workbooks they write. insert fills related tables with SQL inserts made through
 * row; salesOrder derives each order's totals from its cases and case price. A report runs in this
 * order: open from its menu path, then dates and choose to fill the dialog, then start to press
 * Start and load the workbook. After that, row, number and text read cells from it. refused runs a
 * report expected to fail, and close disposes dialogs left showing.
 */
package com.welrira.hsl;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.standbysoft.component.date.swing.JDatePicker;

/**
 * The data set the report tests share (rows with IDs from 911000, codes starting "R", orders in
 * 2018 and 2019) and the helper that runs a report as its menu item does.
 */
final class ReportData {

    /**
     * Set once insert starts filling, so every later call returns without inserting the rows
     * again.
     */
    private static boolean inserted;

    /**
     * Synchronized so that two callers cannot both see inserted as false and insert the same IDs
     * twice.
     */
    static synchronized void insert() throws Exception {

        // Runs on every call, so a test that calls only insert still has the application and its
        // database.
        TestApp.start();
        if (inserted) return;
        inserted = true;

        row("tblCurrency", "ID,Code,Name,Symbol", 911001, "GBP", "Pound", "£");
        row("tblAddress", "ID,Line1,Town,Postcode,Country", 911101, "1 High Street", "Leeds", "LS1 1AA", "United Kingdom");
        row("tblAddress", "ID,Line1,Town,Postcode,Country", 911102, "2 Rue Haute", "Lyon", "69001", "France");
        row("tblAddress", "ID,Line1,Town,Postcode,Country", 911103, "Chai 3", "Cognac", "16100", "France");
        row("tblAddress", "ID,Line1,Town,Postcode,Country", 911104, "4 Dock Road", "Hull", "HU1 1AA", "United Kingdom");

        row("tblCustomerGroup", "ID,Name", 911201, "Report Group");
        row("tblCustomer", "ID,TradingName,LegalName,CustomerTypeID,IncludeInReports,SalesRep,SalesRepUserID,AddressID,SalesOrderCurrencyID,CreatedDate,Archived",
            911301, "Arms", "Arms Ltd", 2, "T", "SYSTEM", "SYSTEM", 911101, 911001, date(2018, 1, 1), "F");
        row("tblCustomer", "ID,TradingName,LegalName,CustomerTypeID,IncludeInReports,SalesRep,SalesRepUserID,AddressID,SalesOrderCurrencyID,CreatedDate,Archived",
            911302, "Wholesale", "Wholesale SA", 1, "T", "SYSTEM", "SYSTEM", 911102, 911001, date(2018, 1, 1), "F");
        row("tblCustomerGroups", "CustomerID,CustomerGroupID,MainGroup", 911301, 911201, "T");
        row("tblCustomerGroups", "CustomerID,CustomerGroupID,MainGroup", 911302, 911201, "T");

        row("tblSupplier", "ID,Name,SupplierType,CurrencyID,AddressID,Inactive", 911401, "Report Distillery", 1, 911001, 911103, "F");
        row("tblBrandOwner", "ID,Name", 911501, "Report Owner");
        row("tblBrand", "ID,BrandOwnerID,Name,BrandManager", 911502, 911501, "Report Brand", "SYSTEM");
        row("tblProductCategory", "ID,Name", 911601, "Spirits");
        row("tblProductLevel", "ID,Name,SortOrder", 911602, "Level", 1);
        // Two products from one set of values: i = 0 gives gin 911701 (RGIN), i = 1 gives rum
        // 911702 (RRUM). Both have 6 bottles to a case.
        for (int i = 0; i < 2; i++) {
            row("tblProduct", "ID,ProductCode,Description,SupplierID,BrandID,ProductCategoryID,ProductLevelID,Inactive,PrimarySKU,IncludeOnRollingStockRpt,"
                + "BottlesPerCase,AlcoholByVolume,VolumeOfLiquid,BottleWeight,CommodityCode,CountryOfOrigin,CaseDuty,CasesPerPalletOutbound,LeadTimeInWeeks,ProductType",
                911701 + i, i == 0 ? "RGIN" : "RRUM", i == 0 ? "Report Gin 70cl" : "Report Rum 70cl", 911401, 911502, 911601, 911602, "F", "T", "T",
                6, 40.0, 0.7, 1.25, "22085011", "France", 20.0, 50, 6.0, 0);
        }
        row("tblWarehouse", "ID,Name,AddressID,DutyStatusID,HalfRateVolume", 911801, "Report Warehouse", 911104, 2, 0.0);
        row("tblWarehouse", "ID,Name,AddressID,DutyStatusID,HalfRateVolume", 911803, "Depot", 911104, 1, 0.0);
        row("tblWarehouseRHD", "ID,WarehouseID,EffectiveDate,Cost,CostPer", 911804, 911801, date(2018, 1, 1), 1.0, 1);
        row("tblWarehouseWeeklyStorage", "ID,WarehouseID,EffectiveDate,Cost,CostPer", 911805, 911801, date(2018, 1, 1), 0.1, 1);
        row("tblShippingCompany", "ID,Name,CurrencyID", 911802, "Report Shipping", 911001);

        // a purchase order landed in February 2019: 50 cases of gin at 20.00 and 10 cases of rum at 20.00
        row("tblPurchaseOrder", "ID,PurchaseOrderNumber,SupplierID,ShippingCompanyID,WarehouseID,PlacedWithSupplierDate,CollectedByShippingCoDate,ExpectedDeliveryDate,"
            + "DeliveredToWarehouseDate,LandedAtWarehouseDate,SupplierTotalItemCost,SupplierPalletCost,TransportCost,SupplierCurrencyExchangeRate,ShippingCoCurrencyExchangeRate,"
            + "TotalItemCostGBP,PalletCostGBP,TransportCostGBP,SupplierInvoiceComplete,TransportInvoiceComplete,TransportInvoiceNumber,WarehouseReference",
            911901, "RPO1", 911401, 911802, 911801, date(2019, 1, 10), date(2019, 1, 20), date(2019, 2, 1), date(2019, 2, 1), date(2019, 2, 2),
            1200.0, 0.0, 100.0, 1.0, 1.0, 1200.0, 0.0, 100.0, "T", "F", "RTI1", "RWR1");
        // Gin: 50 cases at 20.00 gives a total of 1000.00 and 50 × 6 = 300 bottles. With rum's
        // 200.00, the order's item cost is 1200.00.
        row("tblPurchaseOrderItem", "PurchaseOrderID,ItemID,ProductID,StockID,UnitCost,CasesOrdered,BottlesOrdered,TotalCost,WholeCasesReceived,LooseBottlesReceived,TotalBottlesReceived",
            911901, 1, 911701, 912001, 20.0, 50, 300, 1000.0, 50, 0, 300);
        row("tblPurchaseOrderItem", "PurchaseOrderID,ItemID,ProductID,StockID,UnitCost,CasesOrdered,BottlesOrdered,TotalCost,WholeCasesReceived,LooseBottlesReceived,TotalBottlesReceived",
            911901, 2, 911702, 912002, 20.0, 10, 60, 200.0, 10, 0, 60);
        // an open purchase order of 10 cases of rum (60 bottles), due next week
        row("tblPurchaseOrder", "ID,PurchaseOrderNumber,SupplierID,WarehouseID,PlacedWithSupplierDate,ExpectedDeliveryDate", 911902, "RPO2", 911401, 911801,
            new java.sql.Date(Params.getCurrentDate().getTimeInMillis()), new java.sql.Date(Params.getCurrentDate().getTimeInMillis() + 7 * 86400000L));
        row("tblPurchaseOrderItem", "PurchaseOrderID,ItemID,ProductID,UnitCost,CasesOrdered,BottlesOrdered,TotalCost", 911902, 1, 911702, 20.0, 10, 60, 200.0);
        // in stock: 40 cases of gin, 5 cases of rum
        row("tblStock", "ID,ProductID,WarehouseID,WholeCases,LooseBottles,TotalBottles", 912001, 911701, 911801, 40, 0, 240);
        row("tblStock", "ID,ProductID,WarehouseID,WholeCases,LooseBottles,TotalBottles", 912002, 911702, 911801, 5, 0, 30);
        // The rotations RR1 and RR2 tie each stock row back to its purchase order item. The sales
        // orders below draw on them.
        row("tblStockItem", "ID,StockID,PurchaseOrderID,PurchaseOrderItemID,RotationNumber,LandedAtWarehouseDate,TotalBottlesLanded,WholeCases,LooseBottles,TotalBottles,RHAndDCost,DutyPaid,Frozen",
            912101, 912001, 911901, 1, "RR1", date(2019, 2, 2), 300, 40, 0, 240, 1.5, "F", "F");
        row("tblStockItem", "ID,StockID,PurchaseOrderID,PurchaseOrderItemID,RotationNumber,LandedAtWarehouseDate,TotalBottlesLanded,WholeCases,LooseBottles,TotalBottles,RHAndDCost,DutyPaid,Frozen",
            912102, 912002, 911901, 2, "RR2", date(2019, 2, 2), 60, 5, 0, 30, 1.5, "F", "F");

        // sales orders: 2018 gin 8 cases at 60.00; 2019 gin 10 cases at 60.00 (Arms), rum 5 cases at 80.00 (breaker, Wholesale),
        // gin 1 case free of charge (Arms)
        salesOrder(912204, "RSO0", 911301, date(2018, 3, 10), "F", "F", 911701, 8, 60.0);
        salesOrder(912201, "RSO1", 911301, date(2019, 3, 10), "F", "F", 911701, 10, 60.0);
        salesOrder(912202, "RSO2", 911302, date(2019, 4, 15), "F", "T", 911702, 5, 80.0);
        salesOrder(912203, "RSO3", 911301, date(2019, 5, 5), "T", "F", 911701, 1, 0.0);
        // and 3 cases of gin on the 15th of last month
        java.util.Calendar lastMonth = Params.getCurrentDate();
        lastMonth.add(java.util.Calendar.MONTH, -1);
        lastMonth.set(java.util.Calendar.DAY_OF_MONTH, 15);
        // Falls inside the previous month whenever the tests run, unlike the 2018 and 2019 orders.
        salesOrder(912205, "RSO4", 911301, new java.sql.Date(lastMonth.getTimeInMillis()), "F", "F", 911701, 3, 60.0);

        row("tblCreditReason", "ID,Name,CreditReasonCategoryID", 912302, "Damaged", 1);
        row("tblCreditNote", "ID,CreditNoteNumber,WarehouseID,CustomerID,RaisedDate,TotalCreditNotePrice,TotalCreditNoteDuty,RaisedByUserID",
            912301, "RCN1", 911801, 911301, date(2019, 6, 1), 60.0, 20.0, "SYSTEM");
        row("tblCreditNoteItem", "CreditNoteID,ItemID,ProductID,StockItemID,SalesOrderID,SalesOrderItemID,UnitPrice,UnitDuty,CasesCredited,BottlesCredited,CreditCaseAmount,"
            + "TotalPrice,TotalDuty,CreditReasonID,WarehouseID,ProductCost,ShippingCost,RHDCost,RentCost,AdditionalCost,MarketingAccrualTotal",
            912301, 1, 911701, 912101, 912201, 1, 60.0, 20.0, 1, 0, 60.0, 60.0, 20.0, 912302, 911801, 20.0, 2.0, 1.0, 1.0, 1.0, 0.0);

        // a retro of 2.00 a case on gin for Arms through 2019
        row("tblAccrual", "ID,CustomerType,CustomerID,OwnerUserID,StartDate,EndDate,Status,Title,Rolling", 912401, 0, 911301, "SYSTEM", date(2019, 1, 1), date(2019, 12, 31), 1, "Report Retro", "F");
        row("tblAccrualItem", "AccrualID,ItemID,ProductType,ProductID,BrandID,AccrualCategory,AccrualType,RetroPerCase,Description,Closed",
            912401, 1, 0, 911701, 911502, 0, 0, 2.0, "Report retro", "F");
        row("tblCustomerAccrual", "AccrualDate,AccrualID,CustomerID,ProductID,FixedFeeTotal,FixedFeeTotalForecast,FixedFeeTotalInvoiced", date(2019, 3, 31), 912401, 911301, 911701, 30.0, 30.0, 10.0);
        row("tblSalesOrderItemAccrual", "SalesOrderID,ItemID,AccrualID,AccrualItemID,RetroPerCaseTotal,PctOnSalesInvoiceTotal,PctOnSalesNetOfDutyTotal,SupplierSupportTotal",
            912201, 1, 912401, 1, 20.0, 0.0, 0.0, 0.0);
        row("tblMarketingInvoice", "ID,CustomerID,InvoiceDate,InvoiceNumber,InvoiceAmount,Notes", 912402, 911301, date(2019, 7, 1), "RMI1", 50.0, "Report retro invoice");

        row("tblContact", "ID,ParentID,ParentType,Salutation,Forenames,Surname", 912501, 911301, 4, "Ms", "Ann", "Jones");
        row("tblTask", "ID,ContactID,TaskType,TaskDate,TaskDuration,UserID,Closed,Notes,PostTaskNotes", 912601, 912501, 5, date(2019, 3, 5), 60, "SYSTEM", "T", "Report visit", "Report done");

        row("tblTransferOrder", "ID,TransferOrderNumber,OldWarehouseID,WarehouseID,OrderPlacedDate,DeliveredToWarehouseDate,TransportCost,TransportInvoiceAmount,TransportInvoiceReference,TransportInvoicedDate,TransportInvoiceApproved",
            912701, "RTO1", 911801, 911803, date(2019, 3, 20), date(2019, 3, 22), 30.0, 30.0, "RTI2", date(2019, 3, 25), "T");
        row("tblTransferOrderItem", "TransferOrderID,ItemID,ProductID,OldStockItemID,CasesRequested,BottlesRequested,CasesTransferred,BottlesTransferred,CaseDuty",
            912701, 1, 911702, 912102, 2, 0, 2, 0, 20.0);

        row("tblOrderIncident", "ID,SalesOrderID,IncidentDate,IncidentSummary,IncidentClosedLogistics,IncidentClosedAccounts", 912801, 912201, date(2019, 3, 15), "late delivery", "F", "F");
        row("tblOrderIncidentItem", "OrderIncidentID,ItemID,ItemDate,UserID,Notes", 912801, 1, date(2019, 3, 15), "SYSTEM", "chased");

        row("tblDepartment", "ID,Name", 912901, "Report Marketing");
        row("tblPaymentMethod", "ID,Name", 912902, "Card");
        row("tblOfficePOCategory", "ID,Name,DepartmentID", 912903, "Print", 912901);
        row("tblOfficePOSubCategory", "ID,Name,OfficePOCategoryID", 912904, "Leaflets", 912903);
        row("tblOfficePO", "ID,PurchaseOrderNumber,SupplierID,OrderedByUserID,DepartmentID,OfficePOCategoryID,CustomerID,RaisedDate,PlacedDate,TotalOrderPrice,PaymentMethodID",
            912905, "ROPO1", 911401, "SYSTEM", 912901, 912903, 911301, date(2019, 3, 1), date(2019, 3, 1), 120.0, 912902);
        row("tblOfficePOItem", "OfficePOID,ItemID,Description,OfficePOCategoryID,OfficePOSubCategoryID,BrandID,UnitPrice,Quantity,TotalPrice,SupplierChargeBack",
            912905, 1, "flyers", 912903, 912904, 911502, 12.0, 10, 120.0, "F");

        row("tblNationalAccount", "ID,Name,HOCustomerID,AccountManager,Active,NumberOfSites", 913001, "Report National", 911301, "SYSTEM", "T", 7);
        row("tblListingType", "ID,Name", 913102, "Listed");
        row("tblCustomerBrandStocked", "ID,CustomerID,BrandID,ListingTypeID,CreatedByUserID,CreatedDate", 913101, 911302, 911502, 913102, "SYSTEM", date(2019, 2, 1));
        row("tblCustomerSalePrice", "CustomerID,EffectiveDate,ProductID,SaleUnitPrice", 911301, date(2019, 1, 1), 911701, 60.0);
        row("tblProductCostPrice", "ID,ProductID,EffectiveDate,PurchasePricePerCase,ShippingCost,RHDCost,RentCost,PalletCost,DutyStampingCost,MarginAdjustment",
            913201, 911701, date(2019, 1, 1), 20.0, 2.0, 1.0, 1.0, 0.5, 0.0, 0.0);
        row("tblPriceList", "ID,Code,CurrencyID", 913501, "RPL", 911001);
        row("tblPriceListProduct", "ID,PriceListID,ProductID,StartDate,CasePrice", 913502, 913501, 911701, date(2019, 1, 1), 58.0);
        row("tblPriceListProduct", "ID,PriceListID,ProductID,StartDate,CasePrice", 913503, 913501, 911702, date(2019, 1, 1), 78.0);
        // Done after the customer row exists, which links Arms to the RPL price list.
        update("update tblCustomer set PriceListID = 913501 where ID = 911301");
        row("tblRawMaterialProduct", "ID,Description,BrandID", 913401, "Bottle", 911502);
        // Each case of gin uses 6 bottles of the raw material product.
        row("tblProductRawMaterial", "ID,ProductID,RawMaterialProductID,CaseQuantity", 913402, 911701, 913401, 6);
        row("tblOutOfStockItem", "ID,SalesOrderID,ProductID,CasesRequested,BottlesRequested", 913301, 912202, 911701, 2, 0);
    }

    /** A sales order placed on the date and delivered two days later, with one item of whole cases (duty 20.00 a case, none when free). */
    private static void salesOrder(int id, String number, int customerID, java.sql.Date placed, String freeOfCharge, String breaker, int productID, int cases, double casePrice) throws Exception {

        // For example, RSO1 has 10 cases at 60.00, giving a price of 600.00, duty of 200.00 and
        // 400.00 net of duty. RSO3 is free of charge, so both its price and duty are 0.
        double price = cases * casePrice, duty = freeOfCharge.equals("T") ? 0 : cases * 20.0;
        // The delivery date is two days after the placed date, given in milliseconds.
        java.sql.Date delivered = new java.sql.Date(placed.getTime() + 2 * 86400000L);
        row("tblSalesOrder", "ID,SalesOrderNumber,CustomerID,WarehouseID,TotalOrderPrice,TotalOrderDuty,TotalNetOfDuty,TotalProductDuty,DistributionCharge,OrderPlacedDate,"
            + "DeliveryReportDate,BookedDeliveryDate,FreeOfCharge,Breaker,Anomaly,StockTransfer,Porterage,Invoiced,TransportInvoiceAmount,TransportInvoiceReference,TransportInvoicedDate,"
            + "TransportInvoiceApproved,FreeOfChargeReasonID,RequestedBy,AuthorisedBy,OrderPlacedBy",
            id, number, customerID, 911801, price, duty, price - duty, duty, 15.0, placed, delivered, delivered, freeOfCharge, breaker, "F", "F", "F", "T", 12.0, "RTI" + id,
            delivered, "T", null, "SYSTEM", "SYSTEM", "SYSTEM");
        // The stock item is chosen by product: gin draws on rotation RR1 (912101), and rum on RR2
        // (912102). Each call here has at least one case, so duty / cases is a per-case figure.
        // For RSO1 that is 20.00.
        row("tblSalesOrderItem", "SalesOrderID,ItemID,ProductID,StockItemID,UnitCost,UnitPrice,UnitProductDuty,UnitDuty,CasesOrdered,BottlesOrdered,TotalCost,TotalPrice,"
            + "TotalProductDuty,TotalDuty,TotalNetOfDuty,NetTotalBottlesOrdered,ProductCost,ShippingCost,RHDCost,RentCost,AdditionalCost,MarketingAccrualTotal",
            id, 1, productID, productID == 911701 ? 912101 : 912102, 25.0, casePrice, duty / cases, duty / cases, cases, 0, cases * 25.0, price, duty, duty, price - duty, cases * 6,
            cases * 20.0, cases * 2.0, cases * 1.0, cases * 1.0, cases * 1.0, 0.0);
    }

    /**
     * Runs one statement that takes no parameters.
     */
    private static void update(String sql) throws Exception {
        java.sql.Statement statement = Params.db.createStatement();
        statement.executeUpdate(sql);
        statement.close();
    }

    static java.sql.Date date(int year, int month, int day) {
        // GregorianCalendar counts months from 0, so month − 1 is needed. date(2019, 2, 2) is the
        // 2nd of February 2019 at local midnight.
        return new java.sql.Date(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
    }

    static void row(String table, String columns, Object... values) throws Exception {

        // With 3 values the placeholders are "?," repeated twice plus "?", giving "?,?,?". The
        // values must match the columns one for one.
        PreparedStatement ps = Params.db.prepareStatement("insert into " + table + " (" + columns + ") values (" + "?,".repeat(values.length - 1) + "?)");
        for (int i = 0; i < values.length; i++) {
            // A null value is bound as a typed SQL null, as for a sales order's
            // FreeOfChargeReasonID.
            if (values[i] == null) ps.setNull(i + 1, java.sql.Types.BIGINT);
            else ps.setObject(i + 1, values[i]);
        }
        ps.executeUpdate();
        ps.close();
    }

    // ---------------------------------------------------------------- running a report

    /** The menu item under Reports with this path, e.g. "Supplier", "Intrastat". */
    static JMenuItem menuItem(String... path) {

        JMenuItem item = null;
        // Starts from the menu bar's Reports menu. If two menus have that text, the last one wins.
        javax.swing.JMenuBar bar = ((Application) Params.frame).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) if ("Reports".equals(bar.getMenu(i).getText())) item = bar.getMenu(i);
        for (String text : path) {
            // Every step but the last must name a submenu, because the current item is cast to
            // JMenu before it is searched.
            JMenu menu = (JMenu) item;
            item = null;
            for (int i = 0; i < menu.getItemCount(); i++) {
                // getItem returns null for separators, so those entries are skipped. Duplicate
                // texts resolve to the last match.
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) item = menu.getItem(i);
            }
            // Stops at the first step that matches nothing, naming that step.
            if (item == null) throw new AssertionError("No menu item " + text);
        }
        return item;
    }

    /** Opens the report from its menu item and returns its parameter dialog. */
    static Dialog open(String title, String... path) throws Exception {

        TestApp.click(menuItem(path));
        // The report's parameter dialog, found by its window title.
        return (Dialog) TestApp.window(title);
    }

    /** Sets the dialog's date pickers, in order, to these dates. */
    static void dates(Dialog dialog, Date... dates) throws Exception {

        TestApp.onEdt(() -> {
            List<JDatePicker> pickers = TestApp.all(dialog, JDatePicker.class);
            // Dates go to the pickers in the order TestApp.all finds them. Passing fewer dates
            // leaves the remaining pickers unchanged.
            for (int i = 0; i < dates.length; i++) pickers.get(i).setSelectedDate(dates[i]);
        });
    }

    /** Selects the first item that starts with this text in the dialog's combo boxes. */
    static void choose(Dialog dialog, String text) throws Exception {

        TestApp.onEdt(() -> {
            for (JComboBox<?> combo : TestApp.all(dialog, JComboBox.class)) {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    // Items are compared through String.valueOf, so combo boxes of any item type
                    // can be searched by their shown text.
                    if (String.valueOf(combo.getItemAt(i)).startsWith(text)) {
                        combo.setSelectedIndex(i);
                        // Leaves the lambda at the first match, so later combo boxes are never
                        // changed.
                        return;
                    }
                }
            }
            throw new AssertionError("Nothing to choose starts with " + text);
        });
    }

    /** Presses Start and returns the workbook the report writes under its title. */
    static XSSFWorkbook start(Dialog dialog) throws Exception {
        // Uses the dialog's title as the workbook file name prefix.
        return start(dialog, dialog.getTitle(), true);
    }

    /**
     * Presses Start (or, for a report that starts as it opens, not) and waits for the report to
     * close its dialog and write the workbook whose name starts with the prefix. The program then
     * opens it; where the desktop has no program for it, it says so in an error, answered here.
     */
    static XSSFWorkbook start(Dialog dialog, String prefix, boolean press) throws Exception {

        File folder = new File(System.getProperty("java.io.tmpdir"));
        // Clears earlier workbooks with the same prefix, so that a file from an earlier run is not
        // taken as this report's output.
        for (File old : folder.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".xlsx"))) old.delete();
        if (press) TestApp.click(TestApp.button(dialog, "Start"));
        File file = null;
        boolean answered = false;
        // Polls up to 1200 × 100 ms, about two minutes.
        for (int i = 0, settled = 0; i < 1200; i++) {
            for (Window w : Window.getWindows()) {
                // Only one error is answered. The ones expected come from the desktop failing to
                // open the workbook, and any other error fails the test with its text.
                if (w.isShowing() && w instanceof Dialog && "Error".equals(((Dialog) w).getTitle()) && !answered) {
                    String message = TestApp.text((Dialog) w);
                    if (!message.startsWith("Cannot open") && !message.contains("does not support")) throw new AssertionError(message);
                    TestApp.click(TestApp.find(w, AbstractButton.class, 0));
                    answered = true;
                }
            }
            File[] written = folder.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".xlsx"));
            // A workbook counts only once the dialog has closed. After an answered error the loop
            // ends at once. Otherwise the loop waits 30 further polls, about three seconds, so
            // that an open error shown late is still answered.
            if (written.length > 0 && !dialog.isShowing()) {
                file = written[0];
                if (answered || ++settled == 30) break;
            }
            Thread.sleep(100);
        }
        if (file == null) throw new AssertionError("No workbook " + prefix);
        // The stream is closed once POI has read the whole workbook.
        try (FileInputStream in = new FileInputStream(file)) {
            return new XSSFWorkbook(in);
        }
    }

    /** Closes the dialogs a failed test leaves open. */
    static void close() throws Exception {

        for (Window w : Window.getWindows()) {
            // Disposed on the event thread, as required for Swing windows.
            if (w.isShowing() && w instanceof Dialog) TestApp.onEdt(w::dispose);
        }
    }

    /** Presses Start, answers the error the report shows and closes the dialog; returns the error. */
    static String refused(Dialog dialog) throws Exception {

        TestApp.click(TestApp.button(dialog, "Start"));
        // The answered message's first line is returned, and the dialog is disposed, because the
        // refusal leaves it open.
        String message = TestApp.answer("Error", "OK");
        TestApp.onEdt(dialog::dispose);
        return message.split("\n")[0];
    }

    /** The first row of the sheet whose cell in the column shows this text. */
    static Row row(Sheet sheet, int column, String text) {

        // Compares cells as they would be displayed, after trimming, so numbers and dates match
        // their shown text.
        DataFormatter formatter = new DataFormatter();
        for (Row row : sheet) {
            Cell cell = row.getCell(column);
            // Rows without a cell in the column are skipped.
            if (cell != null && text.equals(formatter.formatCellValue(cell).trim())) return row;
        }
        throw new AssertionError("No row with " + text + " in " + sheet.getSheetName());
    }

    /** The number in the cell, worked out where it is a formula. */
    static double number(Row row, int column) {

        Cell cell = row.getCell(column);
        // A formula cell is evaluated with the workbook's own evaluator. Any other cell must be
        // numeric, or POI throws when reading it.
        return cell.getCellType() == Cell.CELL_TYPE_FORMULA
            ? cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(cell).getNumberValue()
            : cell.getNumericCellValue();
    }

    static String text(Row row, int column) {
        // The cell's displayed text, trimmed. A missing cell gives an empty string.
        return new DataFormatter().formatCellValue(row.getCell(column)).trim();
    }
}
