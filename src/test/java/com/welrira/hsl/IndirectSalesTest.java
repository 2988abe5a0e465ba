/*
 * Drives the Customers > Indirect sales screen, which is edited in its table. Rows added with
 * addAction are filled cell by cell and saved, found through a customer filter, changed and
 * deleted. Each step is checked with SQL on tblIndirectSales joined to tblCustomer for the
 * wholesaler. The outlet is made with CustomersTest.customer and the wholesaler through the wizard
 * as an RTM customer.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Customers > Indirect sales: two periods of an outlet's sales through a wholesaler added and
 * saved (refused first without a number of bottles), found by outlet, one changed (keeping its
 * outlet and wholesaler) and one deleted.
 */
public class IndirectSalesTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        product();
        open("Customers", "Customers");
        CustomersTest.customer("INDIRECT OUTLET", "LS6 7AA");
        CustomersTest.wizard("WHOLESALER", "RTM customer", "1 Depot Road", "LS6 7AB", null);
        // The wizard leaves Customer Details open for the wholesaler; Cancel closes it without
        // further changes.
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Cancel"));
        long outletID = ((Number) TestApp.query("select ID from tblCustomer where TradingName = ?", "INDIRECT OUTLET")).longValue();

        Object screen = open("Customers", "Indirect sales");
        JTable table = field(screen, "indirectSalesTable");
        // The first row has no bottles, so the save is refused; 36 is then typed into the
        // still-selected row.
        add(table, 1, null);
        run(Params.navigation.saveAction);
        assertTrue(TestApp.answer("Error", "OK").contains("Select a number of bottles"));
        edit(table, table.getSelectedRow(), 5, "36");
        add(table, 2, "12");
        save();
        // 36 + 12 = 48 bottles of the product, both through WHOLESALER.
        assertEquals(48, count("select sum(NumberOfBottles) from tblIndirectSales s join tblCustomer r on r.ID = s.RTMCustomerID"
                               + " where s.CustomerID = ? and s.ProductID = ? and r.TradingName = 'WHOLESALER'", outletID, PRODUCT));

        choose(screen, "customerFilter", "INDIRECT OUTLET");
        run(Params.navigation.findAction);
        assertEquals(2, table.getRowCount());

        // The row is found by its bottles, 36 in column 5, and changed to 30.
        edit(table, row(table, 5, "36"), 5, "30");
        save();

        assertEquals(1, count("select count(*) from tblIndirectSales s join tblCustomer r on r.ID = s.RTMCustomerID"
                              + " where s.CustomerID = ? and s.NumberOfBottles = 30 and r.TradingName = 'WHOLESALER'", outletID));

        TestApp.onEdt(() -> table.setRowSelectionInterval(row(table, 5, "12"), row(table, 5, "12")));
        run(Params.navigation.deleteAction);
        // The delete asks twice, and both questions are answered Yes.
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        // Only the changed row of 30 bottles remains after the 12-bottle row is deleted.
        assertEquals(30, count("select sum(NumberOfBottles) from tblIndirectSales where CustomerID = ?", outletID));
    }

    /** Adds a row of the outlet's sales of Gin 70cl through WHOLESALER for the month of 2021, with the bottles or none. */
    private static void add(JTable table, int month, String bottles) throws Exception {

        run(Params.navigation.addAction);
        // Assumes that the row just added is the selected one.
        int row = table.getSelectedRow();
        edit(table, row, 0, "INDIRECT OUTLET");
        edit(table, row, 1, "WHOLESALER");
        edit(table, row, 2, "Gin 70cl");
        // The period runs from the 1st to the 28th, a day that exists in every month.
        edit(table, row, 3, date(2021, month, 1));
        edit(table, row, 4, date(2021, month, 28));
        if (bottles != null) edit(table, row, 5, bottles);
    }
}
