/*
 * Walks one user path through the UI with the CustomerJobs helpers. It adds a customer and a Live
 * accrual, finds the accrual and enters an invoice on one of its items. The first Ok is refused
 * because the invoice number is blank, and after the number is filled in the saved total is
 * checked in the database. The test then searches the Accrual log for that invoice number and
 * opens the item from the row it finds. Each empty onEdt call waits until the event thread has
 * handled the click before the next step reads the screen.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Customers > Accrual log: an invoice entered on a Live accrual's item (refused without an invoice
 * number) and posted to Sage is found in the log by its number and opens its item.
 */
public class AccrualLogTest {

    @After
    public void after() throws Exception {
        // Closes leftover windows and rolls back unsaved data, so the next test starts from the
        // title screen.
        tidy();
    }

    @Test
    public void invoiceOfAnItemIsFoundInTheLog() throws Exception {

        // Starts the application and inserts the product data only on the first call in the run.
        product();
        open("Customers", "Customers");
        CustomersTest.customer("LOG CUSTOMER", "LS6 5AA");
        // The returned ID ties the database check below to this accrual.
        long accrualID = AccrualsTest.live("LOG CUSTOMER", "Log Accrual", date(2020, 1, 1));

        run(Params.navigation.findAction);
        choose(in("Find Accrual(s)", AccrualSearch.class), "accrualTitle", "Log Accrual");
        TestApp.click(TestApp.button(TestApp.window("Find Accrual(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        doubleClick(field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "accrualsTable"), 0);
        JTable items = field(field(in("Accrual Details", Accrual.class), "items"), "accrualItemsTable");
        // Finds the item row by its column 1 text rather than assuming its position.
        doubleClick(items, row(items, 1, "Log Accrual direct"));

        Window itemDetails = TestApp.window("Accrual Item Details");
        TestApp.click(TestApp.button(itemDetails, "Show Invoices"));
        TestApp.onEdt(() -> { });
        AccrualItemInvoices invoices = field(in("Accrual Item Details", AccrualItem.class), "invoices");
        TestApp.click((JButton) field(invoices, "addButton"));
        TestApp.onEdt(() -> { });
        JTable table = field(invoices, "accrualItemInvoicesTable");
        // Column 0, the invoice number, is left blank for the first attempt; the null at column 7
        // leaves that cell unedited.
        String[] cells = {"", "30/06/2020", "01/06/2020", "30/06/2020", "Gin 70cl", "120", "0.50", null, "01/07/2020", "NOM"};
        for (int column = 0; column < cells.length; column++) if (cells[column] != null) edit(table, 0, column, cells[column]);
        TestApp.click(TestApp.button(itemDetails, "Ok"));
        // answer closes the error dialog and returns its text, so the table stays open for the
        // number to be filled in.
        assertTrue(TestApp.answer("Error", "OK").contains("Please enter an invoice number"));
        edit(table, 0, 0, "INV1");
        TestApp.click(TestApp.button(itemDetails, "Ok"));
        TestApp.onEdt(() -> { });
        // Read from the database, so it shows the invoice was saved and not only displayed.
        assertEquals(5.0, (Double) TestApp.query("select TotalAmount from tblAccrualItemInvoice where AccrualID = ? and InvoiceNumber = 'INV1'", accrualID), 0.001);

        open("Customers", "Accrual log");
        run(Params.navigation.findAction);
        type(in("Find Accrual Log Item(s)", AccrualLogSearch.class), "invoiceNumber", "INV1");
        TestApp.click(TestApp.button(TestApp.window("Find Accrual Log Item(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        JTable log = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "accrualLogTable");
        // Exactly one log row matches INV1, and its first column holds the invoice number.
        assertEquals(1, log.getRowCount());
        assertEquals("INV1", log.getValueAt(0, 0));
        doubleClick(log, 0);
        // The description shows that the double-click opened the item the invoice was entered on.
        assertEquals("Log Accrual direct", ((javax.swing.text.JTextComponent) field(in("Accrual Item Details", AccrualItem.class), "description")).getText());
    }
}
