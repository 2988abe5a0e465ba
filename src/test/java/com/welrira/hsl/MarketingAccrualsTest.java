/*
 * Drives the Marketing accruals screen through its toolbar actions and details window to add,
 * find, rename and delete accruals, checking each step against tblMarketingAccrual. The test calls
 * add twice, then works on the screen's results table, where the row opened by the double click is
 * the one the rename and delete act on. Each click is followed by an empty task on the event
 * thread before the next check reads the screen or the database.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Budget > Marketing accruals: two marketing accruals of a brand's supplier added (an end before its start is
 * refused when picked and again on Ok), found by title, one renamed and deleted.
 */
public class MarketingAccrualsTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        product();
        open("Budget", "Marketing accruals");
        // The end 2020-12-31 is before the 2021-01-01 start that add picks, so it is refused once
        // when picked and stays in the field. The Ok at the end of add is then refused as well,
        // and the error answered on the next line is that second refusal.
        add("Launch", date(2020, 12, 31));
        assertTrue(TestApp.answer("Error", "OK").contains("The start date is after the end date"));
        // The refused Ok leaves the details window open with its title typed, so a valid end and
        // the title again let the same window save on Ok.
        MarketingAccrual launch = in("Marketing Accrual Details", MarketingAccrual.class);
        pick(launch, "endDate", date(2021, 12, 31));
        type(launch, "title", "Launch");
        TestApp.click(TestApp.button(TestApp.window("Marketing Accrual Details"), "Ok"));
        TestApp.onEdt(() -> { });
        add("Relaunch", null);
        // Only Launch is checked for the 500 typed by add, against the brand, supplier and
        // supplier currency IDs the query fixes.
        assertEquals(500.0, ((Number) TestApp.query("select SupplierContribution from tblMarketingAccrual where Title = ? and BrandID = 961001 and SupplierID = 961004"
                                                    + " and SupplierCurrencyID = 961003", "Launch")).doubleValue(), 0.001);

        run(Params.navigation.findAction);
        choose(in("Find Marketing Accrual(s)", MarketingAccrualSearch.class), "marketingAccrualTitle", "Relaunch");
        TestApp.click(TestApp.button(TestApp.window("Find Marketing Accrual(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        JTable table = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "marketingAccrualsTable");
        assertEquals(1, table.getRowCount());
        // Column 3 of the results holds the title; the search by title left one row.
        assertEquals("Relaunch", table.getValueAt(0, 3));

        doubleClick(table, 0);
        type(in("Marketing Accrual Details", MarketingAccrual.class), "title", "Second Launch");
        TestApp.click(TestApp.button(TestApp.window("Marketing Accrual Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals("Second Launch", table.getValueAt(0, 3));
        assertEquals(1, count("select count(*) from tblMarketingAccrual where Title = ?", "Second Launch"));

        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(0, count("select count(*) from tblMarketingAccrual where Title = ?", "Second Launch"));
        // Launch is still there, so the delete removed only the row that was opened.
        assertEquals(1, count("select count(*) from tblMarketingAccrual where Title = ?", "Launch"));
    }

    /** Adds a marketing accrual of Brand by Distillery (in its currency C) from 2021, first refusing an end date before that if given, with the title and 500 from the supplier, with Ok. */
    private static void add(String title, java.util.Date end) throws Exception {

        run(Params.navigation.addAction);
        MarketingAccrual accrual = in("Marketing Accrual Details", MarketingAccrual.class);
        choose(accrual, "brandName", "Brand");
        choose(accrual, "supplierName", "Distillery");
        // The start is picked before any end, so an end earlier than it is refused as soon as it
        // is picked.
        pick(accrual, "startDate", date(2021, 1, 1));
        if (end != null) {
            pick(accrual, "endDate", end);
            assertTrue(TestApp.answer("Error", "OK").contains("The end date is before the start date"));
        }
        type(accrual, "supplierContribution", "500");
        type(accrual, "title", title);
        TestApp.click(TestApp.button(TestApp.window("Marketing Accrual Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }
}
