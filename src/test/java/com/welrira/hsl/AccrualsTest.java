/*
 * Drives the Accruals screens through the running application and checks each result by querying
 * the tables those screens save to. Each test sets up its customers either through the Customers
 * screen or by inserting rows directly. It then raises an accrual in Accrual Details, adds items
 * through Accrual Item Details with the item helpers, and presses Ok, Confirm or Approve. The
 * shared helpers come from the statically imported CustomerJobs and from TestApp, and tidy runs
 * after every test. The static item and live helpers also give other tests an accrual that is
 * already Live.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.welrira.textfields.AmountField;

import org.junit.After;
import org.junit.Test;

/**
 * Customers > Accruals: an accrual for a customer raised with an item, found by its title and
 * moved from Requested through Confirm and Approve to Live; one without a title is refused. A margin
 * approval that the save refuses is not stored later, and saving a parent customer's accrual leaves
 * each of its customers' primary RTMs as they were. An invoice total of millions keeps its cents.
 * Invoices are imported from a workbook for a supplier support per case item, which has no invoice
 * number, and a basket item, which has no product.
 */
public class AccrualsTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void raiseFindAndApprove() throws Exception {

        open("Customers", "Customers");
        CustomersTest.customer("ACCRUAL CUSTOMER", "LS6 3AA");

        open("Customers", "Accruals");
        run(Params.navigation.addAction);
        Accrual accrual = in("Accrual Details", Accrual.class);
        choose(accrual, "customerName", "ACCRUAL CUSTOMER");
        index(accrual, "owner", 1);
        pick(accrual, "startDate", new Date());
        // Ok is pressed before any title has been typed, so the save is refused with an error that
        // is closed through its OK button. The title is then typed on the form, which is still
        // open.
        TestApp.click(TestApp.button(TestApp.window("Accrual Details"), "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Please enter a title"));
        type(accrual, "title", "Accrual One");

        // Adds one all-products retro-per-case item at 0.50 a case on direct sales, which is read
        // back below by its description "retro".
        item(accrual, "retro", AccrualItem.salesType_DIRECT, "0.50");
        TestApp.click(TestApp.button(TestApp.window("Accrual Details"), "Ok"));
        // An empty task is run on the event thread before the database is read, as a barrier
        // behind the events the Ok click queued.
        TestApp.onEdt(() -> { });
        Object accrualID = TestApp.query("select ID from tblAccrual where Title = ?", "Accrual One");
        // A newly saved accrual starts in the Requested status.
        assertEquals(Accrual.accrualStatus_REQUESTED, TestApp.query("select Status from tblAccrual where ID = ?", accrualID));
        assertEquals("retro", TestApp.query("select Description from tblAccrualItem where AccrualID = ?", accrualID));

        run(Params.navigation.findAction);
        choose(in("Find Accrual(s)", AccrualSearch.class), "accrualTitle", "Accrual One");
        TestApp.click(TestApp.button(TestApp.window("Find Accrual(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        // After the search, the results table is read from the accrualsTable field of whichever
        // screen is now current.
        JTable table = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "accrualsTable");
        assertEquals(1, table.getRowCount());

        doubleClick(table, 0);
        Window details = TestApp.window("Accrual Details");
        // Confirm and Approve sit on the Approval tab, so that tab is selected first.
        tab(details, "Approval");
        TestApp.click(TestApp.button(details, "Confirm"));
        TestApp.onEdt(() -> { });
        assertEquals(Accrual.accrualStatus_PENDING_FINAL_APPROVAL, TestApp.query("select Status from tblAccrual where ID = ?", accrualID));
        TestApp.click(TestApp.button(details, "Approve"));
        TestApp.onEdt(() -> { });
        assertEquals(Accrual.accrualStatus_LIVE, TestApp.query("select Status from tblAccrual where ID = ?", accrualID));
        // There are three history rows, one for each status the accrual has held: Requested,
        // Pending Final Approval and Live.
        assertEquals(3, count("select count(*) from tblAccrualStatusHistory where AccrualID = ?", accrualID));
        TestApp.click(TestApp.button(details, "Ok"));
    }

    @Test
    public void refusedMarginApprovalIsNotStored() throws Exception {

        open("Customers", "Customers");
        CustomersTest.customer("MARGIN CUSTOMER", "LS6 3AB");
        // Inserts a budget in the margin category, so the item dialog can then choose it by its
        // name "Margin".
        row("tblAccrualBudget", "ID,Name,BudgetCategoryID", 961410, "Margin", Accrual.budgetCategory_MARGIN);

        open("Customers", "Accruals");
        run(Params.navigation.addAction);
        Accrual accrual = in("Accrual Details", Accrual.class);
        choose(accrual, "customerName", "MARGIN CUSTOMER");
        index(accrual, "owner", 1);
        pick(accrual, "startDate", new Date());
        type(accrual, "title", "Margin Accrual");
        item(accrual, "margin retro", AccrualItem.salesType_DIRECT, "0.50");
        // Reopens the item just added, row 0 of the items table, to set its budget to the margin
        // one.
        doubleClick(field(field(accrual, "items"), "accrualItemsTable"), 0);
        choose(in("Accrual Item Details", AccrualItem.class), "accrualBudget", "Margin");
        TestApp.click(TestApp.button(TestApp.window("Accrual Item Details"), "Ok"));
        TestApp.onEdt(() -> { });

        Window details = TestApp.window("Accrual Details");
        tab(details, "Approval");
        // The title is blanked before Approve - Margin is pressed, so the approval's own save is
        // refused with the missing-title error.
        type(accrual, "title", "");
        TestApp.click(TestApp.button(details, "Approve - Margin"));
        assertTrue(TestApp.answer("Error", "OK").contains("Please enter a title"));
        type(accrual, "title", "Margin Accrual");
        // With the title back, a plain Ok must save the accrual still Requested and with
        // ApprovedMargin "F", so the refused approval left nothing behind.
        TestApp.click(TestApp.button(details, "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(Accrual.accrualStatus_REQUESTED, TestApp.query("select Status from tblAccrual where Title = ?", "Margin Accrual"));
        assertEquals("F", TestApp.query("select ApprovedMargin from tblAccrual where Title = ?", "Margin Accrual"));
    }

    @Test
    public void parentAccrualKeepsItsCustomersRTMs() throws Exception {

        product();
        row("tblParentCustomer", "ID,Name", 961420, "RTM PARENT");
        row("tblCustomer", "ID,TradingName,CustomerTypeID", 961421, "RTM ONE", 1);
        row("tblCustomer", "ID,TradingName,CustomerTypeID", 961422, "RTM TWO", 1);
        // Two outlets sit under the parent, each with a different primary RTM customer, 961421 and
        // 961422; saving the parent's accrual must leave both links as they are.
        row("tblCustomer", "ID,TradingName,CustomerTypeID,PrimaryRTMCustomerID,ParentCustomerID", 961423, "RTM OUTLET ONE", 3, 961421, 961420);
        row("tblCustomer", "ID,TradingName,CustomerTypeID,PrimaryRTMCustomerID,ParentCustomerID", 961424, "RTM OUTLET TWO", 3, 961422, 961420);

        open("Customers", "Accruals");
        run(Params.navigation.addAction);
        Accrual accrual = in("Accrual Details", Accrual.class);
        // The customer type is set to parent customer before a parent name is chosen in
        // parentCustomerName.
        index(accrual, "customerType", Accrual.customerType_PARENT_CUSTOMER);
        choose(accrual, "parentCustomerName", "RTM PARENT");
        index(accrual, "owner", 1);
        pick(accrual, "startDate", new Date());
        type(accrual, "title", "Parent Accrual");
        TestApp.click(TestApp.button(TestApp.window("Accrual Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(Accrual.accrualStatus_REQUESTED, TestApp.query("select Status from tblAccrual where Title = ?", "Parent Accrual"));
        // The expected IDs are long literals because this assertEquals compares objects, so the
        // query result must be a Long to be equal.
        assertEquals(961421L, TestApp.query("select PrimaryRTMCustomerID from tblCustomer where ID = 961423"));
        assertEquals(961422L, TestApp.query("select PrimaryRTMCustomerID from tblCustomer where ID = 961424"));
    }

    @Test
    public void invoicesImportWithoutAnInvoiceNumberOrAProductWhereTheLayoutHasNone() throws Exception {

        product();
        open("Customers", "Customers");
        CustomersTest.customer("IMPORT CUSTOMER", "LS6 3AC");

        open("Customers", "Accruals");
        run(Params.navigation.addAction);
        Accrual accrual = in("Accrual Details", Accrual.class);
        choose(accrual, "customerName", "IMPORT CUSTOMER");
        index(accrual, "owner", 1);
        pick(accrual, "startDate", new Date());
        type(accrual, "title", "Import Accrual");
        // The support item uses the supplier-support-per-case accrual type with no retro rate. The
        // basket item sets its basket type in the basketType list instead of accrualType.
        item(accrual, "support", AccrualItem.productType_ALL, "accrualType", Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE, AccrualItem.salesType_DIRECT, null);
        item(accrual, "basket", AccrualItem.productType_BASKET, "basketType", Accrual.basketType_CASH_VALUE, AccrualItem.salesType_DIRECT, null);
        TestApp.click(TestApp.button(TestApp.window("Accrual Details"), "Ok"));
        TestApp.onEdt(() -> { });
        Object accrualID = TestApp.query("select ID from tblAccrual where Title = ?", "Import Accrual");

        run(Params.navigation.findAction);
        choose(in("Find Accrual(s)", AccrualSearch.class), "accrualTitle", "Import Accrual");
        TestApp.click(TestApp.button(TestApp.window("Find Accrual(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        doubleClick(field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "accrualsTable"), 0);

        // The support row starts with a date where the basket row has its invoice number. It must
        // be stored with a null InvoiceNumber, the PRODUCT fixture, 120 bottles and
        // InvoiceRequired "T".
        importInvoice("support", "30/06/2020", "01/06/2020", "30/06/2020", "GIN", 120, 0.5, 5, "01/07/2020", "NOM", "Yes");
        assertEquals(1, count("select count(*) from tblAccrualItemInvoice where AccrualID = ? and InvoiceNumber is null and ProductID = ?"
                              + " and BottlesPurchased = 120 and InvoiceRequired = 'T'", accrualID, PRODUCT));
        // The basket row carries invoice number BINV1, 3 baskets and a total of 30, and must be
        // stored with ProductID 0.
        importInvoice("basket", "BINV1", "30/06/2020", "01/06/2020", "30/06/2020", 3, 30, "01/07/2020", "NOM", "Outstanding");
        assertEquals(1, count("select count(*) from tblAccrualItemInvoice where AccrualID = ? and InvoiceNumber = 'BINV1' and ProductID = 0"
                              + " and NumBaskets = 3 and TotalAmount = 30", accrualID));
    }

    /** Imports a workbook of the one row through the invoices' import button of the open accrual's item, waits for the invoice to show and closes the item. */
    private static void importInvoice(String item, Object... cells) throws Exception {

        // The path is made absolute because it is typed into the import dialog's text field as it
        // stands.
        File file = new File("target/accrual-invoices.xlsx").getAbsoluteFile();
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Row row = workbook.createSheet("Invoices").createRow(0);
            // Numbers are written as numeric cells through their double value, so 120 becomes
            // 120.0. Every other cell is cast to String, which every non-number passed here is.
            for (int c = 0; c < cells.length; c++) {
                if (cells[c] instanceof Number) row.createCell(c).setCellValue(((Number) cells[c]).doubleValue());
                else row.createCell(c).setCellValue((String) cells[c]);
            }
            workbook.write(out);
        }
        JTable items = field(field(in("Accrual Details", Accrual.class), "items"), "accrualItemsTable");
        // The item's row is looked up by its description in column 1 of the items table, so
        // support and basket are opened by name, not by position.
        doubleClick(items, row(items, 1, item));
        Window itemDetails = TestApp.window("Accrual Item Details");
        TestApp.click(TestApp.button(itemDetails, "Show Invoices"));
        TestApp.onEdt(() -> { });
        AccrualItemInvoices invoices = field(in("Accrual Item Details", AccrualItem.class), "invoices");
        TestApp.click((JButton) field(invoices, "importButton"));
        Window dialog = TestApp.window("Import Accrual Item Invoice Details");
        // The workbook's path goes into the dialog's first text field, and it is set on the event
        // thread as Swing requires.
        TestApp.onEdt(() -> TestApp.find(dialog, JTextField.class, 0).setText(file.getPath()));
        TestApp.click(TestApp.button(dialog, "Start"));
        JTable table = field(invoices, "accrualItemInvoicesTable");
        // Polls every 100 ms for the first invoice row and gives up after 100 tries, about 10
        // seconds; the count asserts that follow then fail.
        for (int i = 0; i < 100 && table.getRowCount() == 0; i++) Thread.sleep(100);
        // The dialog is disposed through later before the item is closed with Ok.
        later(dialog::dispose);
        TestApp.click(TestApp.button(itemDetails, "Ok"));
        TestApp.onEdt(() -> { });
    }

    @Test
    public void invoiceTotalsKeepTheirCents() throws Exception {

        open("Customers", "Customers");
        CustomersTest.customer("INVOICE CUSTOMER", "LS6 3AC");
        long accrualID = live("INVOICE CUSTOMER", "Invoice Accrual", new Date());
        // Inserts the invoice row straight into tblAccrualItemInvoice for the Live accrual's ID,
        // with a total of 1234567.89.
        row("tblAccrualItemInvoice", "AccrualID,ItemID,InvoiceID,InvoiceNumber,TotalAmount", accrualID, 1, 1, "BIG1", 1234567.89);

        run(Params.navigation.findAction);
        choose(in("Find Accrual(s)", AccrualSearch.class), "accrualTitle", "Invoice Accrual");
        TestApp.click(TestApp.button(TestApp.window("Find Accrual(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        doubleClick(field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "accrualsTable"), 0);
        Accrual accrual = in("Accrual Details", Accrual.class);
        JTable invoices = field(field(accrual, "invoiceSummary"), "accrualInvoiceSummaryTable");
        // Both the summary table's column 4 and the total field must show the amount with grouping
        // and both decimals, 1,234,567.89.
        assertEquals("1,234,567.89", invoices.getValueAt(0, 4));
        assertEquals("1,234,567.89", ((AmountField) field(accrual, "totalInvoiceAmount")).getText());
    }

    /** Adds an all-products retro-per-case item of the rate a case on sales of the type to the accrual through its items' Add button. */
    static void item(Accrual accrual, String description, int salesType, String rate) throws Exception {

        // Fixes the product type to all products and the accrual type to retro per case, leaving
        // the description, sales type and rate to the caller.
        item(accrual, description, AccrualItem.productType_ALL, "accrualType", Accrual.accrualType_RETRO_PER_CASE, salesType, rate);
    }

    /** Adds an item of the product type, with the entry of the accrual or basket type list, and a retro rate a case unless null, through the items' Add button. */
    private static void item(Accrual accrual, String description, int productType, String typeList, int type, int salesType, String retroPerCase) throws Exception {

        // The items' Add button is found as the first button of the accrual whose tooltip is "Add
        // record".
        TestApp.click(TestApp.all(accrual, JButton.class).stream().filter(b -> "Add record".equals(b.getToolTipText())).findFirst().get());
        AccrualItem item = in("Accrual Item Details", AccrualItem.class);
        index(item, "productType", productType);
        index(item, "accrualCategory", Accrual.accrualCategory_NORMAL);
        // typeList names the list field that takes type, "accrualType" or "basketType", so one
        // helper serves both kinds of item.
        index(item, typeList, type);
        index(item, "volumeDuration", AccrualItem.volumeDuration_YEAR);
        index(item, "paymentTo", Accrual.paymentTo_CUSTOMER);
        index(item, "salesType", salesType);
        // A null rate leaves the retroPerCase field as the dialog opened it.
        if (retroPerCase != null) type(item, "retroPerCase", retroPerCase);
        type(item, "estimatedAnnualVolume", "100");
        type(item, "description", description);
        TestApp.click(TestApp.button(TestApp.window("Accrual Item Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }

    /** Raises an accrual for the customer from the start date with a direct and an indirect item and makes it Live, as the test above does. */
    static long live(String customer, String title, Date start) throws Exception {

        open("Customers", "Accruals");
        run(Params.navigation.addAction);
        Accrual accrual = in("Accrual Details", Accrual.class);
        choose(accrual, "customerName", customer);
        index(accrual, "owner", 1);
        pick(accrual, "startDate", start);
        type(accrual, "title", title);
        // Adds one direct item at 0.50 a case and one indirect item at 0.25. Each is described by
        // the title plus " direct" or " indirect".
        item(accrual, title + " direct", AccrualItem.salesType_DIRECT, "0.50");
        item(accrual, title + " indirect", AccrualItem.salesType_INDIRECT, "0.25");
        Window details = TestApp.window("Accrual Details");
        tab(details, "Approval");
        // Confirm and then Approve move the accrual through Pending Final Approval to Live before
        // Ok closes the form.
        TestApp.click(TestApp.button(details, "Confirm"));
        TestApp.click(TestApp.button(details, "Approve"));
        TestApp.click(TestApp.button(details, "Ok"));
        TestApp.onEdt(() -> { });
        // The ID is read as a Number and widened to long, whatever numeric type the query returns.
        long accrualID = ((Number) TestApp.query("select ID from tblAccrual where Title = ?", title)).longValue();
        assertEquals(Accrual.accrualStatus_LIVE, TestApp.query("select Status from tblAccrual where ID = ?", accrualID));
        return accrualID;
    }
}
