/*
 * Runs each report under Reports > Supplier from its menu item and checks chosen cells of the
 * workbook it produces. ReportData.insert loads the shared data once for the class, and
 * ReportData.close runs after each test. A typical test opens the report's dialog by title and
 * menu path, sets the dates to all of 2019 through open2019, and may choose a distillery. start
 * then runs the report and returns an XSSFWorkbook, row looks up a row by its text, and number
 * reads a numeric cell by column index.
 */
package com.welrira.hsl;

import static com.welrira.hsl.ReportData.choose;
import static com.welrira.hsl.ReportData.date;
import static com.welrira.hsl.ReportData.dates;
import static com.welrira.hsl.ReportData.number;
import static com.welrira.hsl.ReportData.open;
import static com.welrira.hsl.ReportData.row;
import static com.welrira.hsl.ReportData.start;
import static org.junit.Assert.assertEquals;

import java.awt.Dialog;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.welrira.textfields.TextField;

/** Reports > Supplier, each run from its menu item over the shared report data for 2019. */
public class SupplierReportsTest {

    @BeforeClass
    public static void data() throws Exception {
        // Runs once before any test, so every test reads the same data.
        ReportData.insert();
    }

    @After
    public void close() throws Exception {
        // Runs after each test, whether it passed or failed.
        ReportData.close();
    }

    private static Dialog open2019(String title, String item) throws Exception {

        // open takes the dialog's title, then the menu path below Reports.
        Dialog dialog = open(title, "Supplier", item);
        dates(dialog, date(2019, 1, 1), date(2019, 12, 31));
        return dialog;
    }

    @Test
    public void supplierDelivery() throws Exception {

        Dialog dialog = open2019("Supplier Delivery Report", "Supplier delivery");
        // Limits the report to the one distillery in the shared data.
        choose(dialog, "Report Distillery");
        Row po = row(start(dialog).getSheetAt(0), 0, "RPO1");
        assertEquals(1200, number(po, 7), 0.001);
        assertEquals(100, number(po, 9), 0.001);
    }

    @Test
    public void purchaseOrderDeliveryCosts() throws Exception {

        Row po = row(start(open2019("Purchase Order Delivery Costs Report", "Purchase order delivery costs")).getSheetAt(0), 0, "RPO1");
        assertEquals(60, number(po, 6), 0);
        assertEquals(100, number(po, 7), 0.001);
    }

    /** The order's transport (100.00) is shared over its two items. */
    @Test
    public void purchaseOrderCost() throws Exception {

        Dialog dialog = open("Purchase Order Costs Report", "Supplier", "Purchase order cost");
        // This report takes an order number instead of dates, typed into the first text field of
        // the dialog.
        TestApp.onEdt(() -> TestApp.find(dialog, TextField.class, 0).setText("RPO1"));
        Sheet sheet = start(dialog).getSheetAt(0);
        Row gin = row(sheet, 0, "RGIN");
        // The 100.00 of transport over two items gives 50 to each, and the Total row adds the
        // shares back to 100.
        assertEquals(50, number(gin, 7), 0.001);
        assertEquals(1051.5, number(gin, 10), 0.001);
        assertEquals(100, number(row(sheet, 1, "Total:"), 7), 0.001);
    }

    @Test
    public void purchaseOrderDetails() throws Exception {

        Row po = row(start(open2019("Purchase Order Detail Report", "Purchase order details")).getSheetAt(0), 0, "RPO1");
        assertEquals(60, number(po, 7), 0);
        assertEquals(3, number(po, 21), 0.001);
    }

    @Test
    public void purchaseOrderLanding() throws Exception {

        Row gin = row(start(open2019("Purchase Order Landing Report", "Purchase order landing")).getSheetAt(0), 7, "RGIN");
        assertEquals(50, number(gin, 9), 0);
        assertEquals(300, number(gin, 10), 0);
    }

    /** Gin: 10 cases in March and 1 free of charge in May 2019, 8 cases in 2018. */
    @Test
    public void productSalesByMonth() throws Exception {

        Dialog dialog = open2019("Product Sales By Month", "Product sales by month");
        choose(dialog, "Report Distillery");
        Sheet sheet = start(dialog, "HSL - Product Sales By Month", true).getSheetAt(0);
        // 10 is the March figure, and the 11 further along includes the free case from May.
        assertEquals(10, number(row(sheet, 0, "Report Gin 70cl"), 3), 0.001);
        assertEquals(11, number(row(sheet, 0, "Report Gin 70cl"), 13), 0.001);
        assertEquals(8, number(row(sheet, 0, "Report Gin 70cl (previous period)"), 13), 0.001);
    }

    @Test
    public void productSalesByMonthYearOnYear() throws Exception {

        Dialog dialog = open2019("Product Sales By Month YOY Report", "Product sales by month YOY");
        choose(dialog, "Report Distillery");
        Sheet sheet = start(dialog).getSheetAt(0);
        assertEquals(11, number(row(sheet, 0, "Report Gin 70cl"), 13), 0.001);
        // The previous-year row shows the 8 cases of 2018.
        assertEquals(8, number(row(sheet, 0, "Report Gin 70cl (previous year)"), 13), 0.001);
    }

    /** Arrivals: the purchase order from France (360 bottles of 1.25 kg); dispatches: the rum sold to France. */
    @Test
    public void intrastat() throws Exception {

        XSSFWorkbook workbook = start(open2019("Intrastat Report", "Intrastat"));
        Row arrivals = row(workbook.getSheet("Arrivals"), 0, "Feb 2019");
        assertEquals(1200, number(arrivals, 4), 0.01);
        // 360 bottles of 1.25 kg give 360 × 1.25 = 450 kg.
        assertEquals(450, number(arrivals, 5), 0.01);
        Row dispatches = row(workbook.getSheet("Dispatches"), 0, "Apr 2019");
        assertEquals(300, number(dispatches, 4), 0.01);
        assertEquals(8.4, number(dispatches, 7), 0.01);
    }

    /** April 2019 dispatches the rum but has no arrivals: that sheet's total is 0, not a sum over itself. */
    @Test
    public void intrastatWithAnEmptySheet() throws Exception {

        Dialog dialog = open("Intrastat Report", "Supplier", "Intrastat");
        // April alone has dispatches but no arrivals.
        dates(dialog, date(2019, 4, 1), date(2019, 4, 30));
        Cell total = row(start(dialog).getSheet("Arrivals"), 0, "Total").getCell(4);
        // evaluateFormulaCell returns the type of the result, so numeric shows that the total is a
        // formula and that it evaluates to a number rather than an error.
        assertEquals(Cell.CELL_TYPE_NUMERIC, total.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(total));
        assertEquals(0, number(total.getRow(), 4), 0);
    }

    @Test
    public void intrastatRefusesAnEndDateBeforeTheStartDate() throws Exception {

        Dialog dialog = open("Intrastat Report", "Supplier", "Intrastat");
        dates(dialog, date(2019, 12, 31), date(2019, 1, 1));
        // refused returns the message the dialog shows instead of starting the report.
        assertEquals("The end date cannot be earlier than the start date", ReportData.refused(dialog));
    }

    @Test
    public void officePurchaseOrders() throws Exception {

        Row po = row(start(open2019("Office Purchase Orders Report", "Office purchase orders")).getSheetAt(0), 0, "ROPO1");
        assertEquals("Leaflets", ReportData.text(po, 11));
        assertEquals(120, number(po, 15), 0.001);
    }

    /** Gin net of duty: 400.00 sold less 40.00 credited. */
    @Test
    public void brandManager() throws Exception {

        Row gin = row(start(open2019("Brand Manager Report", "Brand manager")).getSheetAt(0), 3, "RGIN");
        assertEquals(11, number(gin, 5), 0.001);
        // 400.00 sold less 40.00 credited gives 360.
        assertEquals(360, number(gin, 10), 0.001);
    }

    /** Starts as it opens, without a dialog to fill. */
    @Test
    public void primelineProducts() throws Exception {

        // The item is clicked directly, as the report needs no dates.
        TestApp.click(ReportData.menuItem("Supplier", "Primeline products"));
        Dialog dialog = (Dialog) TestApp.window("Export Primeline Products");
        Row gin = row(start(dialog, "Primeline Products", false).getSheetAt(0), 2, "RGIN");
        assertEquals(50, number(gin, 4), 0);
        assertEquals(1.25, number(gin, 16), 0.001);
    }
}
