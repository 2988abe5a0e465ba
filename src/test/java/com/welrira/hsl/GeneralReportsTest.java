/*
 * Checks report items under Reports against the shared data that ReportData inserts once for the
 * class, with ReportData.close run after each test. Each test opens a report dialog by title and
 * menu item, sets the 2019 range through open2019 where the report takes dates, and picks a
 * warehouse or distillery where it needs one. It then starts the report and reads the XSSFWorkbook
 * it returns. row finds the row whose cell in a given column holds a text, and number and text
 * read cells from that row. The expected figures follow from the orders listed in the class
 * comment.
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

import java.awt.Dialog;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The items directly under Reports over the shared report data for 2019: sales orders RSO1
 * (10 cases of gin at 60.00 with 20.00 duty a case), RSO2 (a breaker, 5 cases of rum at 80.00),
 * RSO3 (1 case of gin free of charge), credit note RCN1 (1 case of gin) and transfer RTO1.
 */
public class GeneralReportsTest {

    @BeforeClass
    public static void data() throws Exception {
        // Runs once before every test in the class, so all tests read the same rows and must leave
        // them unchanged.
        ReportData.insert();
    }

    @After
    public void close() throws Exception {
        ReportData.close();
    }

    private static Dialog open2019(String title, String item) throws Exception {

        Dialog dialog = open(title, item);
        // The first date is the start and the second the end; the refusal test below passes them
        // the other way round.
        dates(dialog, date(2019, 1, 1), date(2019, 12, 31));
        return dialog;
    }

    @Test
    public void nationalAccountMatrix() throws Exception {

        // Opened without open2019, so no date range is set before the start.
        Row account = row(start(open("National Account Matrix Report", "National account matrix")).getSheetAt(0), 0, "Report National");
        assertEquals("Yes", text(account, 3));
        assertEquals(7, number(account, 5), 0);
    }

    /** The transfer of 2 cases of bonded rum into a duty paid warehouse owes 40.00 duty. */
    @Test
    public void duty() throws Exception {

        Dialog dialog = open2019("Duty Report", "Duty");
        choose(dialog, "Report Warehouse");
        XSSFWorkbook workbook = start(dialog);
        // RSO1 owes 10 cases × 20.00 duty = 200, read from column 4 of the Sales Orders sheet.
        assertEquals(200, number(row(workbook.getSheet("Sales Orders"), 0, "RSO1"), 4), 0.001);
        assertEquals(40, number(row(workbook.getSheet("Transfer Orders"), 0, "RTO1"), 4), 0.001);
    }

    @Test
    public void orderIncidents() throws Exception {
        assertEquals("late delivery", text(row(start(open2019("Order Incidents Report", "Order incidents")).getSheetAt(0), 3, "RSO1"), 4));
    }

    @Test
    public void breakerSalesOrders() throws Exception {

        Row order = row(start(open2019("Breaker Sales Order Report", "Breaker sales orders")).getSheetAt(0), 0, "RSO2");
        // 400 is RSO2's 5 cases at 80.00.
        assertEquals(400, number(order, 3), 0.001);
        assertEquals(100, number(order, 4), 0.001);
    }

    @Test
    public void freeOfChargeSalesOrders() throws Exception {

        Row order = row(start(open2019("Free Of Charge Sales Order Report", "Free of charge sales orders")).getSheetAt(0), 0, "RSO3");
        assertEquals(1, number(order, 6), 0);
        assertEquals(25, number(order, 8), 0.001);
    }

    /** Gin: 20.00 a case, shipping 2.00, pallet 0.50, RH&D 1.00 and rent 1.00 in bond, plus 20.00 duty. */
    @Test
    public void productPriceBuild() throws Exception {

        Dialog dialog = open("Product Price Build Report", "Product price build");
        choose(dialog, "Report Distillery");
        Row gin = row(start(dialog).getSheetAt(0), 2, "Report Gin 70cl");
        // 20.00 + 2.00 + 0.50 + 1.00 + 1.00 = 24.50 in column 13; adding the 20.00 duty gives
        // 44.50 in column 15.
        assertEquals(24.5, number(gin, 13), 0.001);
        assertEquals(44.5, number(gin, 15), 0.001);
    }

    @Test
    public void salesFigures() throws Exception {

        Sheet sheet = start(open2019("Sales Figures Report", "Sales figures")).getSheetAt(0);
        Row march = row(sheet, 0, "Mar 2019");
        assertEquals(10, number(march, 2), 0.001);
        // 600 is RSO1's 10 cases at 60.00, placed against Mar 2019.
        assertEquals(600, number(march, 3), 0.001);
        assertEquals(400, number(march, 5), 0.001);
        assertEquals(40, number(row(sheet, 0, "Jun 2019"), 10), 0.001);
    }

    @Test
    public void salesFiguresRefusesAnEndDateBeforeTheStartDate() throws Exception {

        Dialog dialog = open("Sales Figures Report", "Sales figures");
        dates(dialog, date(2019, 12, 31), date(2019, 1, 1));
        // An end date before the start date is refused with a message instead of producing a
        // workbook.
        assertEquals("The end date cannot be earlier than the start date", ReportData.refused(dialog));
    }

    @Test
    public void top20StockYearOnYear() throws Exception {

        Row gin = row(start(open2019("Top 20 Stock YOY Report", "Top 20 stock YOY")).getSheetAt(0), 1, "RGIN");
        assertEquals(11, number(gin, 3), 0.001);
        assertEquals(8, number(gin, 4), 0.001);
        assertEquals(400, number(gin, 7), 0.001);
        assertEquals(320, number(gin, 8), 0.001);
    }

    @Test
    public void profitAndLoss() throws Exception {

        Sheet sheet = start(open2019("Profit & Loss Report", "Profit & loss")).getSheetAt(0);
        // Sales of 600 match RSO1's 10 cases at 60.00.
        assertEquals(600, number(row(sheet, 0, "Sales"), 3), 0.001);
        assertEquals(250, number(row(sheet, 0, "Cost of sales"), 3), 0.001);
        assertEquals(-40, number(row(sheet, 0, "Net revenue"), 6), 0.001);
        assertEquals(50, number(row(sheet, 0, "Marketing & support"), 7), 0.001);
    }

    @Test
    public void salesDataExtract() throws Exception {

        Row item = row(start(open2019("Sales Data Extract Report", "Sales data extract")).getSheetAt(0), 1, "912201");
        assertEquals(24.5, number(item, 15), 0.001);
        assertEquals(1.5, number(item, 16), 0.001);
        assertEquals(40, number(item, 19), 0.001);
    }

    @Test
    public void netOfDutySales() throws Exception {

        Sheet sheet = start(open2019("Net Of Duty Sales Report", "Net of duty sales")).getSheetAt(0);
        // RSO1 net of duty: 600 of sales less 10 × 20.00 duty = 400.
        assertEquals(400, number(row(sheet, 0, "RSO1"), 6), 0.001);
        assertEquals(40, number(row(sheet, 0, "RCN1"), 6), 0.001);
    }
}
