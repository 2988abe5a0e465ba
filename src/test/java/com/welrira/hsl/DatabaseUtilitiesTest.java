/*
 * Tests the database utilities through the application's own menus and dialogs. Each test builds
 * its rows with the insert and update helpers of ImportDataTest, which commit each statement at
 * once. It then opens a utility's dialog, sets its from and to dates, presses Start and waits for
 * the dialog to close before checking the tables with count. Each test uses dates in a month of
 * its own, so rows left by other tests fall outside the range being run. TestApp.start must run
 * before any dialog is opened.
 */
package com.welrira.hsl;

import static com.welrira.hsl.ImportDataTest.count;
import static com.welrira.hsl.ImportDataTest.insert;
import static com.welrira.hsl.ImportDataTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.standbysoft.component.date.swing.JDatePicker;

/**
 * File > Database > Utilities, each run over orders of a month of its own: the costs stored on
 * sales order items, and the sales transaction details and summaries made from them.
 */
public class DatabaseUtilitiesTest {

    /**
     * Runs once, before any test in the class, because every test drives the running application's
     * menus.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void updateProductReportCostsCostsTheItemsOfOrdersPlacedInTheRange() throws Exception {

        // Six bottles per case, so a count of bottles on an order item is turned into part of a
        // case (3 bottles = 0.5 case).
        long product = insert("tblProduct", "ProductCode, Description, BottlesPerCase, VolumeOfLiquid", "COST", "Cost Product", 6, 0.7);
        // Effective from 2001-01-01, before both orders. Its cost parts add up to 10 + 1 + 0.5 +
        // 0.25 + 0.2 + 0.05 = 12, the StandardCaseCost the assertion expects, and its margin
        // adjustment is 2 a case.
        update("insert into tblProductCostPrice (ProductID, ID, EffectiveDate, PurchasePricePerCase, ShippingCost, RHDCost, RentCost,"
               + " PalletCost, DutyStampingCost, MarginAdjustment) values (?, 1, ?, 10, 1, 0.5, 0.25, 0.2, 0.05, 2)", product, Date.valueOf("2001-01-01"));
        long purchaseOrder = insert("tblPurchaseOrder", "PurchaseOrderNumber, TransportCostGBP", "CPO", 60);
        update("insert into tblPurchaseOrderItem (PurchaseOrderID, ItemID, ProductID, UnitCost, CasesOrdered) values (?, 1, ?, 12, 10)", purchaseOrder, product);
        // The stock item points at purchase order item 1, and its 120 of RH&D over 600 bottles
        // gives 0.2 a bottle.
        long stockItem = insert("tblStockItem", "PurchaseOrderID, PurchaseOrderItemID, TotalBottlesLanded, RHAndDCost", purchaseOrder, 1, 600, 120);
        long customer = insert("tblCustomer", "TradingName", "Cost Customer");
        // Placed inside the March range that is run below; the other order, placed in May, lies
        // outside it.
        long placed = order("COST1", customer, "2001-03-10");
        long later = order("COST2", customer, "2001-05-10");
        for (long order : new long[] {placed, later}) {
            // Each item is 2 cases and 3 bottles, which is 15 bottles or 2.5 cases. So 2.5 × 12 =
            // 30 product cost, 2.5 × 6 = 15 shipping, 15 × 0.2 = 3 RH&D and 2.5 × 2 = 5 margin
            // adjustment.
            update("insert into tblSalesOrderItem (SalesOrderID, ItemID, ProductID, StockItemID, CasesOrdered, BottlesOrdered) values (?, 1, ?, ?, 2, 3)",
                   order, product, stockItem);
        }

        // March 2001 takes in only the order placed on 2001-03-10.
        run("Update product report costs", "Update Product Report Costs", "2001-03-01", "2001-03-31");

        // 2.5 cases: 12.00 a case bought, 60.00 transport over 10 cases, 120.00 RH&D over 600 bottles,
        // a standard cost of 12.00 a case, the order's 25.00 distribution and 2.00 margin adjustment a case
        assertEquals(1, count("tblSalesOrderItem where SalesOrderID = ? and ProductCost = 30 and ShippingCost = 15 and RHDCost = 3"
                              + " and StandardCaseCost = 12 and StandardTotalCost = 30 and AverageTotalDistributionCharge = 25"
                              + " and MarginAdjustmentTotalCost = 5", placed));
        // The May order lies outside the range, so its cost columns are left null.
        assertEquals(1, count("tblSalesOrderItem where SalesOrderID = ? and ProductCost is null", later));
    }

    @Test
    public void updateSalesTransactionDetailsSumsEachOrderAndProductAndTheMonth() throws Exception {

        long productA = insert("tblProduct", "ProductCode, Description, BottlesPerCase", "SALEA", "Sale A", 6);
        long productB = insert("tblProduct", "ProductCode, Description, BottlesPerCase", "SALEB", "Sale B", 6);
        long customer = insert("tblCustomer", "TradingName, IncludeInReports", "Sales Customer", "T");
        long order = order("SALE1", customer, "2002-04-08");
        // The expected TransactionDate is this delivery report date, not the 2002-04-08 on which
        // the order was placed.
        update("update tblSalesOrder set DeliveryReportDate = ? where ID = ?", Date.valueOf("2002-04-10"), order);
        // Each row gives ItemID, product, cases, bottles, TotalPrice, TotalNetOfDuty and
        // StandardTotalCost. Product A's two items sum to 3 cases, 3 bottles, 160 turnover, 130
        // net and 100 cost, and product B's single item gives 4, 200, 150 and 120.
        Object[][] items = {{1, productA, 2, 0, 100, 80, 60}, {2, productA, 1, 3, 60, 50, 40}, {3, productB, 4, 0, 200, 150, 120}};
        for (Object[] item : items) {
            update("insert into tblSalesOrderItem (SalesOrderID, ItemID, ProductID, CasesOrdered, BottlesOrdered, TotalPrice, TotalNetOfDuty,"
                   + " StandardTotalCost) values (?, ?, ?, ?, ?, ?, ?, ?)", order, item[0], item[1], item[2], item[3], item[4], item[5], item[6]);
        }

        // A second run replaces the figures of the first
        run("Update sales transaction details", "Update Sales Transaction Details", "2002-04-01", "2002-04-30");
        // If the second run added to the first, the counts below would come out as 4, not 2.
        run("Update sales transaction details", "Update Sales Transaction Details", "2002-04-01", "2002-04-30");

        // One detail row for each order and product, so A's two items share a single row.
        assertEquals(2, count("tblSalesTransactionDetail where CustomerID = ?", customer));
        assertEquals(1, count("tblSalesTransactionDetail where CustomerID = ? and ProductID = ? and TransactionDate = '2002-04-10'"
                              + " and TransactionType = 'Sales Order' and TransactionNumber = 'SALE1' and NumCases = 3 and NumBottles = 3"
                              + " and Turnover = 160 and NetTurnover = 130 and GrossCostOfGoods = 100", customer, productA));
        // One summary row for each product in the month, starting from the first day of that
        // month.
        assertEquals(2, count("tblSalesTransactionSummary where CustomerID = ?", customer));
        assertEquals(1, count("tblSalesTransactionSummary where CustomerID = ? and ProductID = ? and MonthCommencing = '2002-04-01'"
                              + " and Type = 'Actual' and NumCases = 4 and Turnover = 200 and GrossCostOfGoods = 120", customer, productB));
    }

    @Test
    public void updateSalesTransactionDetailsAsksForBothDates() throws Exception {

        // Start is pressed with neither date set, so the from date is checked first.
        Window dialog = DatabaseTransferTest.open("Update Sales Transaction Details", "File", "Database", "Utilities", "Update sales transaction details");
        TestApp.click(TestApp.button(dialog, "Start"));
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a from date"));
        // Only the first picker, the from date, is set, so the next Start is refused for the to
        // date. Swing components are changed on the event dispatch thread.
        TestApp.onEdt(() -> TestApp.all(dialog, JDatePicker.class).get(0).setSelectedDate(Date.valueOf("2002-05-01")));
        TestApp.click(TestApp.button(dialog, "Start"));
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a to date"));
        // No run has begun, so the dialog is still open and is closed here by hand.
        TestApp.onEdt(dialog::dispose);
    }

    @Test
    public void updateSalesTransactionDetailsCancelledWritesNothing() throws Exception {

        long product = insert("tblProduct", "ProductCode, Description, BottlesPerCase", "SALEC", "Sale C", 6);
        long customer = insert("tblCustomer", "TradingName, IncludeInReports", "Cancel Customer", "T");
        // Two hundred orders give the run enough work that Cancel lands before it finishes. They
        // all share the number SALE2 and the delivery date 2002-06-10.
        for (int i = 0; i < 200; i++) {
            long order = order("SALE2", customer, "2002-06-08");
            update("update tblSalesOrder set DeliveryReportDate = ? where ID = ?", Date.valueOf("2002-06-10"), order);
            update("insert into tblSalesOrderItem (SalesOrderID, ItemID, ProductID, CasesOrdered, TotalPrice) values (?, 1, ?, 1, 10)", order, product);
        }

        // Cancel pressed as soon as Start has begun the run, long before 200 orders are done
        run("Update sales transaction details", "Update Sales Transaction Details", "2002-06-10", "2002-06-10", "Cancel");

        // A cancelled run leaves neither detail rows nor summary rows for this customer.
        assertEquals(0, count("tblSalesTransactionDetail where CustomerID = ?", customer));
        assertEquals(0, count("tblSalesTransactionSummary where CustomerID = ?", customer));
    }

    /**
     * Every order carries a distribution charge of 25, which the first test expects as
     * AverageTotalDistributionCharge, and is marked as neither free of charge nor a breaker.
     */
    private static long order(String number, long customer, String placed) throws Exception {
        return insert("tblSalesOrder", "SalesOrderNumber, CustomerID, OrderPlacedDate, DistributionCharge, FreeOfCharge, Breaker",
                      number, customer, Date.valueOf(placed), 25, "F", "F");
    }

    /**
     * Runs the utility from its menu item over the dates, pressing the buttons given after Start,
     * and waits for its dialog to close, as it does when done; what it has not committed is then
     * rolled back.
     */
    private static void run(String item, String title, String from, String to, String... then) throws Exception {

        // The title is the one the dialog opens with. The rest is the menu path, ending in the
        // item.
        Window dialog = DatabaseTransferTest.open(title, "File", "Database", "Utilities", item);
        // The first picker found is taken as the from date and the second as the to date.
        List<JDatePicker> dates = TestApp.all(dialog, JDatePicker.class);
        TestApp.onEdt(() -> {
            dates.get(0).setSelectedDate(Date.valueOf(from));
            dates.get(1).setSelectedDate(Date.valueOf(to));
        });
        TestApp.click(TestApp.button(dialog, "Start"));
        // The extra buttons are pressed straight after Start, while the run is still going.
        for (String button : then) TestApp.click(TestApp.button(dialog, button));
        // Polls up to 600 times every 100 ms, which is at most about 60 seconds.
        for (int i = 0; i < 600 && dialog.isShowing(); i++) Thread.sleep(100);
        assertFalse(dialog.isShowing());
        Params.db.rollback();
    }
}
