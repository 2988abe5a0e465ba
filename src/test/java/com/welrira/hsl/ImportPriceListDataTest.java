/*
 * Writes an xlsx worksheet of a header and two price rows to target, then drives the Import Price
 * List Data dialog. A first Import, with only the file and start row set, is refused for want of a
 * price list code column. After the columns are mapped to letters A to E, a second Import creates
 * one price and logs the row whose product code is unknown. The price list PLI with the fixed ID
 * 961020 is inserted beforehand, and the GIN row is expected to resolve to PRODUCT.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.welrira.textfields.LightNumberField;

/**
 * Customers > Import price list data: a worksheet of case prices is read into a price list, a
 * row for an unknown product is logged, and an import without its columns chosen is refused.
 */
public class ImportPriceListDataTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void importsCasePricesAndLogsUnknownProducts() throws Exception {

        product();
        row("tblPriceList", "ID,Code,CurrencyID,RestrictionType", 961020, "PLI", 961003, 2);
        File file = new File("target/price-list.xlsx");
        // The try-with-resources closes the stream and workbook, so the file is complete before
        // the dialog reads it.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Prices");
            // Every cell is written as a string, the dates in day/month/year form and the price as
            // text.
            String[][] cells = {{"Price list", "Product", "From", "To", "Price"},
                                {"PLI", "GIN", "01/01/2021", "31/12/2021", "61.50"},
                                {"PLI", "NONE", "01/01/2021", "31/12/2021", "9.99"}};
            for (int r = 0; r < cells.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < cells[r].length; c++) row.createCell(c).setCellValue(cells[r][c]);
            }
            workbook.write(out);
        }

        open("Customers", "Import price list data");
        Window dialog = TestApp.window("HSL - Import Price List Data");
        TestApp.onEdt(() -> {
            TestApp.find(dialog, JTextField.class, 0).setText(file.getAbsolutePath());
            // A start row of 2 skips the header in row 1, so the NONE row is row 3 in the logged
            // message.
            TestApp.find(dialog, LightNumberField.class, 0).setNumber(2);
        });
        TestApp.click(TestApp.button(dialog, "Import"));
        assertTrue(message("HSL - Import Price List Data").contains("Select a price list code column"));

        // The combo boxes are picked by their position in the dialog's component order; boxes 0
        // and 2 are left as they are.
        List<JComboBox> boxes = TestApp.all(dialog, JComboBox.class);
        TestApp.onEdt(() -> {
            boxes.get(1).setSelectedItem("A");
            boxes.get(3).setSelectedItem("B");
            boxes.get(4).setSelectedItem("C");
            boxes.get(5).setSelectedItem("D");
            boxes.get(6).setSelectedItem("E");
        });
        TestApp.click(TestApp.button(dialog, "Import"));
        // Only the GIN row creates a record; the NONE row is logged in the text area instead.
        assertTrue(TestApp.answer("Import Price List Data", "OK").contains("1 record(s) created"));
        assertTrue(TestApp.find(dialog, JTextArea.class, 0).getText().contains("Row 3: No product found for product code: NONE"));
        assertEquals(61.5, ((Number) TestApp.query("select CasePrice from tblPriceListProduct where PriceListID = 961020 and ProductID = ?", PRODUCT)).doubleValue(), 0.001);
        // "31/12/2021" must be read day first to give 31 December 2021.
        assertEquals(date(2021, 12, 31), TestApp.query("select EndDate from tblPriceListProduct where PriceListID = 961020"));
        TestApp.onEdt(dialog::dispose);
    }
}
