/*
 * Opens customer and task reports from the Reports menu over data that ReportData inserts once for
 * the class, runs each report and checks cells of the workbook it produces. Most tests pick Arms,
 * or a brand, group or product, in the report's dialog. They then start the report, find a row by
 * the text in a given column and compare its numeric cells within a small tolerance. open2019 sets
 * the range to the whole of 2019, and tests that need another range set their own dates.
 * ReportData.close runs after each test.
 */
package com.welrira.hsl;

import static com.welrira.hsl.ReportData.choose;
import static com.welrira.hsl.ReportData.date;
import static com.welrira.hsl.ReportData.dates;
import static com.welrira.hsl.ReportData.number;
import static com.welrira.hsl.ReportData.open;
import static com.welrira.hsl.ReportData.row;
import static com.welrira.hsl.ReportData.start;
import static com.welrira.hsl.ReportData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reports > Customer and Reports > Tasks over the shared report data: Arms bought 8 cases of
 * gin at 60.00 in March 2018, 10 in March 2019 and 1 free in May 2019, and was credited 1 case in
 * June 2019; Wholesale bought 5 cases of rum at 80.00 in April 2019.
 */
public class CustomerReportsTest {

    /**
     * Arms as the report dialogs list it: its trading name followed by its address in brackets.
     */
    private static final String ARMS = "Arms (1 High Street, Leeds, LS1 1AA)";

    @BeforeClass
    public static void data() throws Exception {
        // Runs once before all the tests, so any row a test adds itself, as the millions test
        // does, stays in place for the tests after it.
        ReportData.insert();
    }

    @After
    public void close() throws Exception {
        ReportData.close();
    }

    private static Dialog open2019(String title, String... path) throws Exception {

        Dialog dialog = open(title, path);
        // The range covers all of 2019, which takes in the March and May 2019 orders but leaves
        // out March 2018.
        dates(dialog, date(2019, 1, 1), date(2019, 12, 31));
        return dialog;
    }

    /** Arms's price list: gin at 58.00 in bond, plus 20.00 duty. */
    @Test
    public void customerSalePriceSummary() throws Exception {

        Dialog dialog = open("Customer Sale Price Summary Report", "Customer", "Customer sale price summary");
        choose(dialog, ARMS);
        Row gin = row(start(dialog).getSheetAt(0), 3, "RGIN");
        // The in-bond price of 58 is in column 6, and with the 20.00 duty added, 78 is in column
        // 8.
        assertEquals(58, number(gin, 6), 0.001);
        assertEquals(78, number(gin, 8), 0.001);
    }

    /** 15.00 a delivery: over 10 cases in March, over 1 case in May. */
    @Test
    public void customerDeliveryCharges() throws Exception {

        Dialog dialog = open2019("Customer Avg Delivery Charges Per Case Report", "Customer", "Customer delivery charges");
        choose(dialog, "Report Group");
        Row arms = row(start(dialog).getSheet("Averages"), 0, "Arms");
        // 15.00 over the 10 March cases is 1.5 a case. Two deliveries of 15.00 over 11 cases is
        // 30/11, about 2.73.
        assertEquals(1.5, number(arms, 3), 0.001);
        assertEquals(30 / 11.0, number(arms, 13), 0.01);
    }

    @Test
    public void customerSalesByMonth() throws Exception {

        Dialog dialog = open2019("Customer Sales By Month", "Customer", "Customer sales by month");
        choose(dialog, ARMS);
        Row gin = row(start(dialog, "HSL - Customer Sales By Month", true).getSheetAt(0), 0, "Report Gin 70cl");
        // Over the full year March is column 3, after January and February, and here it holds the
        // 10 March cases.
        assertEquals(10, number(gin, 3), 0.001);
    }

    /** A range of the one day of the March order still has March's column. */
    @Test
    public void customerSalesByMonthOfOneDay() throws Exception {

        Dialog dialog = open("Customer Sales By Month", "Customer", "Customer sales by month");
        dates(dialog, date(2019, 3, 10), date(2019, 3, 10));
        choose(dialog, ARMS);
        Row gin = row(start(dialog, "HSL - Customer Sales By Month", true).getSheetAt(0), 0, "Report Gin 70cl");
        // With a one-day range, March is the only month, so its 10 cases are in column 1.
        assertEquals(10, number(gin, 1), 0.001);
    }

    @Test
    public void customerYearOnYearSales() throws Exception {

        Dialog dialog = open2019("Customer Year On Year Report", "Customer", "Customer year on year sales");
        choose(dialog, ARMS);
        Row arms = row(start(dialog).getSheet("Summary"), 0, "Arms");
        assertEquals(2, number(arms, 3), 0.001);
        assertEquals(3, number(arms, 13), 0.001);
    }

    @Test
    public void customerProductYearOnYearSales() throws Exception {

        Dialog dialog = open2019("Customer Product Year On Year Report", "Customer", "Customer product year on year sales");
        choose(dialog, ARMS);
        Row gin = row(start(dialog).getSheetAt(0), 1, "RGIN");
        // 8 cases in 2018 and 11 in 2019, which is the 10 sold plus the free one.
        assertEquals(8, number(gin, 3), 0.001);
        assertEquals(11, number(gin, 4), 0.001);
    }

    /**
     * Gin costs 21.72 in bond (with its share of the purchase order's costs) and 20.00 duty; the
     * 10 cases sold at 60.00 and the free case each have their line; less the 50.00 invoice.
     */
    @Test
    public void customerProfitAndLoss() throws Exception {

        Dialog dialog = open2019("Customer P&L Report", "Customer", "Customer profit and loss");
        choose(dialog, ARMS);
        Sheet sheet = start(dialog).getSheetAt(0);
        Row gin = row(sheet, 6, "60.00");
        assertEquals(21.72, number(gin, 1), 0.001);
        // 16.78 a case times the 10 cases sold gives the 167.8 that the total after marketing and
        // support starts from. The 36.72 and the 50.00 invoice are then taken off.
        assertEquals(16.78, number(gin, 7), 0.001);
        assertEquals(10, number(gin, 8), 0.001);
        assertEquals(167.8 - 36.72 - 50, number(row(sheet, 0, "Arms After Marketing & Support"), 9), 0.001);
    }

    @Test
    public void brandStockists() throws Exception {

        Dialog dialog = open("Brand Stockists Report", "Customer", "Brand stockists");
        choose(dialog, "Report Brand");
        Row stockist = row(start(dialog).getSheetAt(0), 0, "Report Brand");
        assertTrue(text(stockist, 3).endsWith("Wholesale"));
        assertEquals("Listed", text(stockist, 12));
    }

    @Test
    public void wholesaleListings() throws Exception {

        Dialog dialog = open("Wholesale Listings Report", "Customer", "Wholesale listings");
        choose(dialog, "Wholesale");
        Row listing = row(start(dialog).getSheetAt(0), 0, "Wholesale");
        assertEquals("Report Brand", text(listing, 4));
        assertEquals("Listed", text(listing, 6));
    }

    @Test
    public void detailedSales() throws Exception {

        Dialog dialog = open2019("Detailed Sales Report", "Customer", "Detailed sales");
        choose(dialog, "Report Gin 70cl");
        Row order = row(start(dialog).getSheetAt(0), 0, "RSO1");
        assertEquals(10, number(order, 3), 0.001);
        assertEquals(400, number(order, 4), 0.001);
        assertEquals(200, number(order, 5), 0.001);
    }

    @Test
    public void detailedSalesAsksForAProduct() throws Exception {
        // No product is chosen, so starting the report must be refused with this message.
        assertEquals("Select a product", ReportData.refused(open2019("Detailed Sales Report", "Customer", "Detailed sales")));
    }

    /** Gin orders of 8, 10, 1 and (last month) 3 cases: three gaps, in whole days, from 10 March 2018 to the 15th of last month. */
    @Test
    public void orderFrequency() throws Exception {

        Dialog dialog = open("Customer Order Frequency Report", "Customer", "Order frequency");
        choose(dialog, ARMS);
        Row gin = row(start(dialog).getSheetAt(0), 0, "Report Gin 70cl");
        assertEquals(3, number(gin, 3), 0.001);
        // The 4 orders are compared exactly. 22 cases over those 4 orders gives the 5.5 average in
        // column 5.
        assertEquals(4, number(gin, 4), 0);
        assertEquals(5.5, number(gin, 5), 0.001);
        java.util.Calendar last = Params.getCurrentDate();
        last.add(java.util.Calendar.MONTH, -1);
        last.set(java.util.Calendar.DAY_OF_MONTH, 15);
        // The span from 10 March 2018 to the 15th of last month is rounded to whole days, which
        // absorbs any daylight-saving hour. It is then divided by the 3 gaps between the 4 orders.
        assertEquals(Math.round((last.getTimeInMillis() - date(2018, 3, 10).getTime()) / 86400000.0) / 3.0, number(gin, 6), 0.01);
    }

    /** A retro of 20.00 on the March order and a fixed fee of 30.00 accrued for March. */
    @Test
    public void accruals() throws Exception {

        Dialog dialog = open2019("Customer Accruals Report", "Customer", "Accruals");
        choose(dialog, ARMS);
        Row march = row(start(dialog).getSheetAt(0), 0, "Mar 2019");
        // The March row holds the 20.00 retro in column 3 and the 30.00 fixed fee in column 6.
        assertEquals(20, number(march, 3), 0.001);
        assertEquals(30, number(march, 6), 0.001);
    }

    @Test
    public void accrualSummary() throws Exception {

        Dialog dialog = open2019("Accrual Summary Report", "Customer", "Accrual summary");
        choose(dialog, ARMS);
        choose(dialog, "Report Brand");
        Row arms = row(start(dialog).getSheetAt(0), 0, ARMS);
        assertEquals(20, number(arms, 8), 0.001);
        assertEquals(30, number(arms, 9), 0.001);
        assertEquals(0, number(arms, 11), 0.001);
    }

    /** 15 January to 10 March still takes in March. */
    @Test
    public void accrualSummaryTakesInTheLastMonth() throws Exception {

        Dialog dialog = open("Accrual Summary Report", "Customer", "Accrual summary");
        // The range ends on 10 March, in the middle of the month, yet the March accrual must still
        // be counted.
        dates(dialog, date(2019, 1, 15), date(2019, 3, 10));
        choose(dialog, ARMS);
        choose(dialog, "Report Brand");
        Row arms = row(start(dialog).getSheetAt(0), 0, ARMS);
        assertEquals(20, number(arms, 8), 0.001);
        assertEquals(30, number(arms, 9), 0.001);
    }

    /** A fixed fee of millions keeps its cents. */
    @Test
    public void accrualSummaryKeepsTheCentsOfMillions() throws Exception {

        // The row is dated June 2017, outside the 2019 ranges that the other accrual tests use.
        row("tblCustomerAccrual", "AccrualDate,CustomerID,ProductID,FixedFeeTotal", date(2017, 6, 30), 911301, 911701, 1234567.89);
        Dialog dialog = open("Accrual Summary Report", "Customer", "Accrual summary");
        dates(dialog, date(2017, 6, 1), date(2017, 6, 30));
        choose(dialog, ARMS);
        choose(dialog, "Report Brand");
        // Column 4 must hold 1234567.89 to within 0.001, so the cents must come through.
        assertEquals(1234567.89, number(row(start(dialog).getSheetAt(0), 0, ARMS), 4), 0.001);
    }

    /** Of the 30.00 fixed fee forecast for March, 10.00 is invoiced. */
    @Test
    public void accrualsWithOutstandingInvoices() throws Exception {

        Row march = row(start(open2019("Accruals With Outstanding Invoices Report", "Customer", "Accrual with outstanding invoices")).getSheetAt(0), 6, "Mar-2019");
        assertEquals("Arms", text(march, 0));
        assertEquals(30, number(march, 7), 0.001);
        assertEquals(10, number(march, 8), 0.001);
        // The 30.00 forecast less the 10.00 invoiced leaves 20.00 outstanding in column 9.
        assertEquals(20, number(march, 9), 0.001);
    }

    @Test
    public void taskSummary() throws Exception {

        Row task = row(start(open2019("Task Summary Report", "Tasks", "Task summary")).getSheetAt(0), 2, "Ms Ann Jones");
        assertEquals("Arms", text(task, 1));
        assertEquals("Sales visit", text(task, 4));
    }

    @Test
    public void visitSummary() throws Exception {

        Row visit = row(start(open2019("Visit Summary Report", "Tasks", "Visit summary")).getSheet("System"), 3, "Ms Ann Jones");
        assertEquals("Arms", text(visit, 1));
        // The visit date is compared as text, in day, month name and year form.
        assertEquals("05-Mar-2019", text(visit, 4));
    }
}
