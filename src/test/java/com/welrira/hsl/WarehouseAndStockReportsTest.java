/*
 * Runs Warehouse and Stock reports against the rows ReportData.insert adds before the class,
 * reading each produced workbook with Apache POI and checking numbers in the row picked out by a
 * key such as RSO1 or RGIN. Most reports are opened by title and menu path, given 2019 as their
 * date range or a warehouse choice, then started, and ReportData.close runs after every test.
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

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reports > Warehouse and Reports > Stock over the shared report data (stock: 40 cases of gin, 5 of rum). */
public class WarehouseAndStockReportsTest {

    /**
     * Inserted once for the whole class, before any test opens a report.
     */
    @BeforeClass
    public static void data() throws Exception {
        ReportData.insert();
    }

    /**
     * Runs after every test, failing ones included.
     */
    @After
    public void close() throws Exception {
        ReportData.close();
    }

    /**
     * Opens the report by title and menu path and sets its from and to dates to the whole of 2019.
     */
    private static Dialog open2019(String title, String... path) throws Exception {

        Dialog dialog = open(title, path);
        dates(dialog, date(2019, 1, 1), date(2019, 12, 31));
        return dialog;
    }

    /** 10 cases of 6 bottles of 0.7 litres. */
    @Test
    public void warehouseDelivery() throws Exception {

        Dialog dialog = open2019("Warehouse Delivery Report", "Warehouse", "Warehouse delivery");
        choose(dialog, "Report Warehouse");
        Row order = row(start(dialog).getSheetAt(0), 0, "RSO1");
        assertEquals(10, number(order, 3), 0.001);
        // Litres: 10 cases × 6 bottles × 0.7 = 42.
        assertEquals(42, number(order, 4), 0.001);
        assertEquals(15, number(order, 7), 0.001);
    }

    /** The 2018 gin order was delivered before the gin had a cost price. */
    @Test
    public void missingPriceBuildSalesOrderItems() throws Exception {

        Dialog dialog = open("Missing Price Build Sales Order Items Report", "Warehouse", "Missing price build sales order items");
        // Its own 2018 range, since the order it looks for is the 2018 one, outside the year
        // open2019 sets.
        dates(dialog, date(2018, 1, 1), date(2018, 12, 31));
        Row item = row(start(dialog).getSheetAt(0), 1, "RSO0");
        assertEquals("Report Gin 70cl", ReportData.text(item, 8));
        assertEquals(8, number(item, 9), 0);
    }

    @Test
    public void deliveryCharges() throws Exception {

        XSSFWorkbook workbook = start(open2019("Delivery Charges Report", "Warehouse", "Delivery charges"));
        // The workbook holds separate sheets for sales and transfer orders, each looked up by its
        // name.
        Row order = row(workbook.getSheet("Sales Orders"), 0, "RSO1");
        assertEquals(15, number(order, 6), 0.001);
        assertEquals(12, number(order, 9), 0.001);
        assertEquals(30, number(row(workbook.getSheet("Transfer Orders"), 0, "RTO1"), 6), 0.001);
    }

    @Test
    public void hslDeliveryCharges() throws Exception {

        Dialog dialog = open2019("HSL Delivery Charges Report", "Warehouse", "HSL delivery charges");
        choose(dialog, "Report Warehouse");
        // RSO2 is looked up in the second column here, not the first as in the other order
        // reports.
        Row order = row(start(dialog).getSheetAt(0), 1, "RSO2");
        assertEquals(5, number(order, 5), 0);
        assertEquals(15, number(order, 6), 0.001);
    }

    /** Gin: 10 and 1 cases over 2019's 52 weeks. */
    @Test
    public void warehouseStockUsage() throws Exception {

        Dialog dialog = open2019("Warehouse Stock Usage Report", "Stock", "Warehouse stock usage");
        choose(dialog, "Report Warehouse");
        Row gin = row(start(dialog).getSheetAt(0), 0, "RGIN");
        assertEquals(2, number(gin, 2), 0);
        // 11 is the 10 and 1 cases added together.
        assertEquals(11, number(gin, 3), 0.001);
        assertEquals(40, number(gin, 5), 0.001);
    }

    /** The last twelve whole months hold last month's 3 cases of gin; 10 cases of rum are on order. */
    @Test
    public void rollingStock() throws Exception {

        Dialog dialog = open("Rolling Stock Report", "Stock", "Rolling stock");
        choose(dialog, "Report Warehouse");
        Sheet sheet = start(dialog).getSheetAt(0);
        Row gin = row(sheet, 0, "RGIN");
        assertEquals(40, number(gin, 2), 0.001);
        assertEquals(3, number(gin, 16), 0.001);
        // 160 is the 40 cases in stock divided by 3 cases over 12 months: 40 / (3 / 12).
        assertEquals(160, number(gin, 18), 0.01);
        assertEquals(10, number(row(sheet, 0, "RRUM"), 3), 0.001);
    }

    /** Storage is 0.10 a case a week, RH&D 1.00 a case; the gin is valued at 20.00 a case. */
    @Test
    public void warehouseStock() throws Exception {

        Dialog dialog = open("Warehouse Stock Report", "Stock", "Warehouse stock");
        choose(dialog, "Report Warehouse");
        XSSFWorkbook workbook = start(dialog);
        Row gin = row(workbook.getSheet("Summary"), 0, "RGIN");
        assertEquals(40, number(gin, 2), 0);
        assertEquals(799.2, number(gin, 5), 0.01);
        // The Detail sheet's rotation rows are keyed in the third column, index 2.
        Row rotation = row(workbook.getSheet("Detail"), 2, "RR1");
        assertEquals(1, number(rotation, 11), 0.001);
        assertEquals(0.1, number(rotation, 12), 0.001);
        // Column 13 is the number of weeks charged: with 10 weeks the charge is (0.1 × 10 + 1) ×
        // 40 = 80.
        assertEquals((0.1 * number(rotation, 13) + 1) * 40, number(rotation, 14), 0.01);
    }

    @Test
    public void outOfStock() throws Exception {

        Row item = row(start(open2019("Out Of Stock Report", "Stock", "Out of stock")).getSheetAt(0), 0, "RSO2");
        assertEquals("RGIN", ReportData.text(item, 4));
        assertEquals(2, number(item, 6), 0);
    }

    /** 40 cases of gin with 6 bottles each. */
    @Test
    public void stockDeconstruction() throws Exception {

        Dialog dialog = open("Stock Deconstruction Report", "Stock", "Stock deconstruction");
        choose(dialog, "Report Warehouse");
        // The Summary sheet has a Bottle row whose second column counts the bottles.
        assertEquals(240, number(row(start(dialog).getSheet("Summary"), 0, "Bottle"), 1), 0.001);
    }

    /** 3 cases of gin sold in the last 13 weeks; weeks of stock allow 10% over that rate. 10 cases of rum are due next week. */
    @Test
    public void stockCover() throws Exception {

        Dialog dialog = open("Stock Cover Report", "Stock", "Stock cover");
        choose(dialog, "Report Warehouse");
        Sheet sheet = start(dialog).getSheetAt(0);
        Row gin = row(sheet, 0, "RGIN");
        assertEquals(40, number(gin, 3), 0.001);
        // Cases sold a week: 3 / 13 ≈ 0.231.
        assertEquals(3 / 13.0, number(gin, 5), 0.001);
        // Weeks of cover: 40 / (0.231 × 1.1) ≈ 157.6, checked to within 0.1.
        assertEquals(40 / (3 / 13.0 * 1.1), number(gin, 6), 0.1);
        assertEquals(10, number(row(sheet, 0, "RRUM"), 4), 0.001);
    }
}
