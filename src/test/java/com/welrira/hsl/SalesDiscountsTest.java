/*
 * Checks the Sales discounts screen against the database for one customer. The test adds the
 * customer, adds two discount rows and first expects a refusal while one row has no reduction. It
 * then finds the rows again by customer name, changes one row's price and deletes that row. Row
 * positions are always looked up by a cell value, never assumed.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Customers > Sales discounts: a discount by price and one by percentage on a brand for a customer
 * added and saved together (the second takes no price from the first), one without a reduction
 * refused first, found by customer, one changed and the other deleted.
 */
public class SalesDiscountsTest {

    /**
     * Runs the shared tidy step after each test so the next one starts from a settled screen.
     */
    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        product();
        open("Customers", "Customers");
        CustomersTest.customer("DISCOUNT CUSTOMER", "LS6 6AA");
        // The customer's ID narrows every later query to this customer's discounts.
        long customerID = ((Number) TestApp.query("select ID from tblCustomer where TradingName = ?", "DISCOUNT CUSTOMER")).longValue();

        Object screen = open("Customers", "Sales discounts");
        JTable table = field(screen, "salesDiscountTable");
        // This row has no percentage and, as yet, no price, so saving it must be refused.
        add(table, null);
        run(Params.navigation.saveAction);
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a price or percentage reduction"));
        // Column 9 holds the price reduction; typing it into the still-selected row makes that row
        // valid.
        edit(table, table.getSelectedRow(), 9, "1.50");
        add(table, "10");
        save();
        assertEquals(2, count("select count(*) from tblSalesDiscount where CustomerID = ? and BrandID = 961001", customerID));
        // The percentage row was saved with a zero price.
        assertEquals(0.0, ((Number) TestApp.query("select PriceReduction from tblSalesDiscount where CustomerID = ? and PercentageReduction = 10", customerID)).doubleValue(), 0.001);

        run(Params.navigation.findAction);
        choose(in("Find Sales Discount(s)", SalesDiscountSearch.class), "customerName", "DISCOUNT CUSTOMER");
        TestApp.click(TestApp.button(TestApp.window("Find Sales Discount(s)"), "Ok"));
        // An empty task on the event thread, so the search's results are loaded before the rows
        // are counted.
        TestApp.onEdt(() -> { });
        assertEquals(2, table.getRowCount());

        int priced = row(table, 9, "1.50");
        edit(table, priced, 9, "2.00");
        save();

        // A percentage of 0 picks out the priced row.
        assertEquals(2.0, ((Number) TestApp.query("select PriceReduction from tblSalesDiscount where CustomerID = ? and PercentageReduction = 0", customerID)).doubleValue(), 0.001);

        TestApp.onEdt(() -> table.setRowSelectionInterval(row(table, 9, "2.00"), row(table, 9, "2.00")));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(1, count("select count(*) from tblSalesDiscount where CustomerID = ?", customerID));
        assertEquals(10.0, ((Number) TestApp.query("select PercentageReduction from tblSalesDiscount where CustomerID = ?", customerID)).doubleValue(), 0.001);
    }

    /** Adds a row for the customer on Brand through 2021 with the percentage reduction, or none. */
    private static void add(JTable table, String percentage) throws Exception {

        // The add action selects the new row, so the cells below go into that row.
        run(Params.navigation.addAction);
        int row = table.getSelectedRow();
        edit(table, row, 0, "DISCOUNT CUSTOMER");
        edit(table, row, 2, "Brand");
        edit(table, row, 7, date(2021, 1, 1));
        edit(table, row, 8, date(2021, 12, 31));
        if (percentage != null) edit(table, row, 10, percentage);
    }
}
