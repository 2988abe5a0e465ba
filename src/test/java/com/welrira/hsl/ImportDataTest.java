package com.welrira.hsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Database > Import data: each import is fed a workbook of two good rows, one that its
 * checks refuse, which the log names, and one that changes a good row; the rows are then read back.
 */
public class ImportDataTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the application once, before any test in the class.
        TestApp.start();
    }

    @Test
    public void customerBrandsStocked() throws Exception {

        // The first row names this listing type by its name, "Listing".
        long listing = insert("tblListingType", "Name", "Listing");
        long customer = insert("tblCustomer", "TradingName", "Brands Customer");
        long brandA = insert("tblBrand", "Name", "Brand A");
        long brandB = insert("tblBrand", "Name", "Brand B");
        // The columns are customer ID, brand name, variety, stock type, does stock, listing type
        // and support agreement. The fourth row repeats customer and Brand B, so it changes the
        // second row rather than adding one.
        String log = importRows("Customer brands stocked", "Import Customer Brands Stocked",
                                new Object[] {customer, "Brand A", "Red", "Must Stock", "Yes", "Listing", "Agreed"},
                                new Object[] {customer, "Brand B", null, "May Stock", "No"},
                                new Object[] {customer, "Brand C", null, "May Stock", "No"},
                                new Object[] {customer, "Brand B", null, "Must Stock", "Yes"});

        // The log is passed as the message, so a failure shows all of it.
        assertTrue(log, log.contains("Error on line 6: No matching brand found for: Brand C"));
        assertEquals(2, count("tblCustomerBrandStocked where CustomerID = ?", customer));
        // "Must Stock" is expected to be stored as StockTypeID 1, and "Yes" as 'T'.
        assertEquals(1, count("tblCustomerBrandStocked where CustomerID = ? and BrandID = ? and Variety = 'Red' and StockTypeID = 1"
                              + " and DoesStock = 'T' and ListingTypeID = ? and SupportAgreement = 'Agreed'", customer, brandA, listing));
        assertEquals(1, count("tblCustomerBrandStocked where CustomerID = ? and BrandID = ? and StockTypeID = 1 and DoesStock = 'T'", customer, brandB));
    }

    @Test
    public void posProducts() throws Exception {

        long supplier = insert("tblSupplier", "Name, SupplierType", "POS Supplier", 2);
        long size = insert("tblPOSProductSize", "Name", "Import Large");
        // The columns are code, description, supplier name, three empty columns, size name,
        // gender, slogan, weight, price and inactive. POS2 appears twice, and the second row gives
        // it a new description.
        String log = importRows("POS products", "Import POS Products",
                                new Object[] {"POS1", "Cap", "POS Supplier", null, null, null, "Import Large", "Men's", "Cheers", 0.25, 3.5, "No"},
                                new Object[] {"POS2", "Mat"},
                                new Object[] {"POS3", "Shirt", null, null, null, null, null, "Unisex"},
                                new Object[] {"POS2", "Mouse Mat"});

        assertTrue(log, log.contains("Error on line 6: No matching gender found for: Unisex"));
        // "Men's" is expected as GenderID 1, and "No" for inactive as 'F'.
        assertEquals(1, count("tblPOSProduct where ProductCode = 'POS1' and Description = 'Cap' and SupplierID = ?"
                              + " and ProductSizeID = ? and GenderID = 1 and SloganText = 'Cheers' and ProductWeight = 0.25"
                              + " and PurchasePrice = 3.5 and Inactive = 'F'", supplier, size));
        // Only one POS2 row exists, so the second import row updated the first.
        assertEquals(1, count("tblPOSProduct where ProductCode = 'POS2'"));
        assertEquals(1, count("tblPOSProduct where ProductCode = 'POS2' and Description = 'Mouse Mat'"));
        assertEquals(0, count("tblPOSProduct where ProductCode = 'POS3'"));
    }

    @Test
    public void customerPriceList() throws Exception {

        long priceList = insert("tblPriceList", "Code", "IPL");
        // The customer's price list is where the imported prices are expected to land.
        long customer = insert("tblCustomer", "TradingName, PriceListID", "Price Customer", priceList);
        long product = insert("tblProduct", "ProductCode", "PRICE");
        // Dates are given either as real date cells or as text such as "01-Jul-2024". The fourth
        // row has the same start date as the second, so it replaces it with an end date and a
        // price of 58.
        String log = importRows("Customer price list", "Import Customer Price List",
                                new Object[] {customer, "PRICE", Date.valueOf("2024-01-01"), Date.valueOf("2024-06-30"), 55.5},
                                new Object[] {customer, "PRICE", "01-Jul-2024", null, 57},
                                new Object[] {customer, "MISSING", "01-Jul-2024", null, 57},
                                new Object[] {customer, "PRICE", "01-Jul-2024", "31-Dec-2024", 58});

        assertTrue(log, log.contains("Error on line 6: No product found for product code: MISSING"));
        assertEquals(1, count("tblPriceListProduct where PriceListID = ? and ProductID = ? and StartDate = '2024-01-01'"
                              + " and EndDate = '2024-06-30' and CasePrice = 55.5", priceList, product));
        assertEquals(1, count("tblPriceListProduct where PriceListID = ? and StartDate = '2024-07-01' and EndDate = '2024-12-31' and CasePrice = 58", priceList));
        assertEquals(2, count("tblPriceListProduct where PriceListID = ?", priceList));
    }

    @Test
    public void fullProductDetails() throws Exception {

        long brand = insert("tblBrand", "Name", "Full Brand");
        insert("tblProductCategory", "Name", "Gin");
        // Thirty-three columns: 0 is the code, 6 the brand, 7 the category, 10 the volume, 11 the
        // strength, 15 the bottles per case and 32 the bottle height.
        Object[] product = new Object[33];
        product[0] = "FULL1";
        product[6] = "Full Brand";
        product[7] = "Gin";
        product[10] = 70;
        product[11] = 40;
        product[15] = 6;
        product[32] = 30.5;
        // "six" in column 15 is not a number of bottles per case, so the whole row is refused.
        Object[] wrong = {"FULL3", "Wrong", null, null, null, null, null, null, null, null, null, null, null, null, null, "six"};
        // clone copies the array, so product keeps 30.5 while changed carries 31.5.
        Object[] changed = product.clone();
        changed[32] = 31.5;
        // FULL2 has only a code and a description, yet a nutrition row is expected for it as well.
        String log = importRows("Full product details", "Import Product Details", product, new Object[] {"FULL2", "Import Second"}, wrong, changed);

        assertTrue(log, log.contains("Error on line 6: Invalid format for bottles per case:six"));
        // The description is built from brand, category, strength, bottles per case and volume:
        // "Full Brand Gin 40% 6 x 70cl". Bottle height is compared as text.
        assertEquals(1, count("tblProduct where ProductCode = 'FULL1' and Description = 'Full Brand Gin 40% 6 x 70cl'"
                              + " and BrandID = ? and BottlesPerCase = 6 and BottleHeight = '31.5'", brand));
        assertEquals(1, count("tblProductNutrition where ProductID = (select ID from tblProduct where ProductCode = 'FULL2')"));
        assertEquals(0, count("tblProduct where ProductCode = 'FULL3'"));
    }

    @Test
    public void fullProductDetailsKeepTheDecimalsOfAFormula() throws Exception {

        // The leading "=" makes importRows write column 32 as the formula 63/2, whose value is
        // 31.5.
        Object[] product = {"FULL4", "Formula", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "=63/2"};
        importRows("Full product details", "Import Product Details", product);

        assertEquals(1, count("tblProduct where ProductCode = 'FULL4' and BottleHeight = '31.5'"));
    }

    @Test
    public void fullProductDetailsKeepTheInnerPackBarcode() throws Exception {

        // Twenty-four columns, with the inner pack barcode in the last one, column 23.
        Object[] product = new Object[24];
        product[0] = "FULL5";
        product[1] = "Barcodes";
        // Written as a string cell, so all 13 digits reach the import.
        product[23] = "5012345000017";
        importRows("Full product details", "Import Product Details", product);
        assertEquals(1, count("tblProduct where ProductCode = 'FULL5' and InnerCaseBarcode = '5012345000017'"));

        // The same code imported again must update its barcode rather than keep the old one.
        product[23] = "5012345000024";
        importRows("Full product details", "Import Product Details", product);
        assertEquals(1, count("tblProduct where ProductCode = 'FULL5' and InnerCaseBarcode = '5012345000024'"));
    }

    @Test
    public void productPriceBuildDetails() throws Exception {

        long product = insert("tblProduct", "ProductCode", "BUILD");
        // The columns are code, effective date, purchase price, shipping, RH&D, rent, pallet, duty
        // stamping and margin adjustment. The fourth row reuses 01-Mar-2024, so it replaces 62
        // with 63.
        String log = importRows("Product price build details", "Import Product Price Build Details",
                                new Object[] {"BUILD", Date.valueOf("2024-02-01"), 60, 1.5, 0.75, 0.5, 0.25, 0.1, 2},
                                new Object[] {"BUILD", "01-Mar-2024", 62},
                                new Object[] {"BUILD", "01-Apr-2024", "sixty"},
                                new Object[] {"BUILD", "01-Mar-2024", 63});

        assertTrue(log, log.contains("Error on line 6: Invalid purchase price: sixty"));
        assertEquals(1, count("tblProductCostPrice where ProductID = ? and EffectiveDate = '2024-02-01' and PurchasePricePerCase = 60"
                              + " and ShippingCost = 1.5 and RHDCost = 0.75 and RentCost = 0.5 and PalletCost = 0.25"
                              + " and DutyStampingCost = 0.1 and MarginAdjustment = 2", product));
        assertEquals(1, count("tblProductCostPrice where ProductID = ? and EffectiveDate = '2024-03-01' and PurchasePricePerCase = 63", product));
        assertEquals(2, count("tblProductCostPrice where ProductID = ?", product));
    }

    @Test
    public void distributionTariffs() throws Exception {

        long warehouse = insert("tblWarehouse", "Name", "Import Warehouse");
        long bandRate = insert("tblDistributionBandRate", "BandRateCode", "IA");
        insert("tblDistributionBandRate", "BandRateCode", "IC");
        // The columns are warehouse name, postcode and band rate code. The fourth row has the same
        // warehouse and postcode as the second and moves it from IA to IC.
        String log = importRows("Distribution tariffs", "Import Distribution Tariffs",
                                new Object[] {"Import Warehouse", "LS12 1AA", "IA"},
                                new Object[] {"Import Warehouse", "LS12 2BB", "IA"},
                                new Object[] {"Import Warehouse", "LS12 3CC", "IZ"},
                                new Object[] {"Import Warehouse", "LS12 2BB", "IC"});

        assertTrue(log, log.contains("Error on line 6: No matching band rate found for: IZ"));
        // After that change only LS12 1AA keeps band rate IA.
        assertEquals(1, count("tblDistributionTariff where WarehouseID = ? and BandRateID = ?", warehouse, bandRate));
        assertEquals(2, count("tblDistributionTariff where WarehouseID = ?", warehouse));

        DatabaseTransferTest.menu("Setup", "Sales Orders & Credits", "Distribution tariffs");
        TestApp.onEdt(() -> { });
        // The screen object is searched as a Container, so that its combo box and table can be
        // found.
        Container screen = (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        TestApp.onEdt(() -> {
            // The warehouse is chosen in the screen's first combo box and the find action then
            // fills the table.
            TestApp.find(screen, JComboBox.class, 0).setSelectedItem("Import Warehouse");
            Params.navigation.findAction.actionPerformed(null);
        });
        JTable table = TestApp.find(screen, JTable.class, 0);
        Set<String> shown = new TreeSet<String>();
        // Columns 1 and 2 hold the postcode and band code. The TreeSet sorts them, so the order of
        // the table's rows does not matter.
        for (int row = 0; row < table.getRowCount(); row++) shown.add(table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
        assertEquals("[LS12 1AA IA, LS12 2BB IC]", shown.toString());
    }

    @Test
    public void distributionBandRateCost() throws Exception {

        long bandRate = insert("tblDistributionBandRate", "BandRateCode", "IB");
        // The columns are band rate code, "Litres" or "Cases", value from, value to and cost. The
        // fourth row shares band, unit and from value with the second and changes its upper bound
        // to 200 and its cost to 35.
        String log = importRows("Distribution band rate cost", "Import Distribution Band Rate Cost",
                                new Object[] {"IB", "Cases", 1, 10, 25.5},
                                new Object[] {"IB", "Litres", 0, 100, 30},
                                new Object[] {"IB", "Gallons", 0, 100, 30},
                                new Object[] {"IB", "Litres", 0, 200, 35});

        assertTrue(log, log.contains("Error on line 6: Invalid value for litres or cases (Litres or Cases expected): Gallons"));
        // "Cases" is expected to be stored as LitresOrCases 2, and "Litres" as 1.
        assertEquals(1, count("tblDistributionBandRateCost where BandRateID = ? and LitresOrCases = 2 and ValueFrom = 1"
                              + " and ValueTo = 10 and DistributionCost = 25.5", bandRate));
        assertEquals(1, count("tblDistributionBandRateCost where BandRateID = ? and LitresOrCases = 1 and ValueTo = 200 and DistributionCost = 35", bandRate));
        assertEquals(2, count("tblDistributionBandRateCost where BandRateID = ?", bandRate));
    }

    /**
     * Writes the rows to a workbook from its fourth row, where the imports start, runs the import
     * from its menu item and returns its log once it has said it is complete.
     */
    static String importRows(String item, String title, Object[]... rows) throws Exception {

        // For example, "Customer price list" becomes target/import-Customer-price-list.xlsx. The
        // absolute path is what gets typed into the dialog.
        File file = new File("target/import-" + item.replace(' ', '-') + ".xlsx").getAbsoluteFile();
        // Both the workbook and the stream are closed when the block ends, after the write.
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Data");
            CellStyle dateStyle = workbook.createCellStyle();
            // Date values are given this format, so they show as dates rather than bare day
            // numbers.
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 3);
                for (int c = 0; c < rows[r].length; c++) {
                    Object value = rows[r][c];
                    // A null leaves the cell absent, so columns can be skipped.
                    if (value == null) continue;
                    Cell cell = row.createCell(c);
                    // Numbers are stored as doubles, dates get the date style, strings starting
                    // with "=" become formulas and other strings stay text. A value of any other
                    // type fails the String cast.
                    if (value instanceof Number) cell.setCellValue(((Number) value).doubleValue());
                    else if (value instanceof Date) { cell.setCellValue((Date) value); cell.setCellStyle(dateStyle); }
                    else if (((String) value).startsWith("=")) cell.setCellFormula(((String) value).substring(1));
                    else cell.setCellValue((String) value);
                }
            }
            workbook.write(out);
        }

        Window dialog = DatabaseTransferTest.open(title, "File", "Database", "Import data", item);
        // The file's path goes into the dialog's first text field.
        TestApp.onEdt(() -> TestApp.find(dialog, JTextField.class, 0).setText(file.getPath()));
        TestApp.click(TestApp.button(dialog, "Start"));
        // Waits for the completion message and presses its OK, so the log is finished before it is
        // read.
        TestApp.answer("Import Completed", "OK");
        // A one-element array lets the lambda run on the event thread hand the text back, since a
        // lambda can only capture effectively final locals.
        String[] log = new String[1];
        TestApp.onEdt(() -> { log[0] = TestApp.find(dialog, JTextArea.class, 0).getText(); dialog.dispose(); });
        return log[0];
    }

    /** Adds a row with a new ID and the given columns, and returns its ID. */
    static long insert(String table, String columns, Object... values) throws Exception {

        // Gets the new row's ID from IDGenerator for the table's ID column, and puts it first in
        // the row.
        long id = IDGenerator.getID(table, "ID");
        Object[] row = new Object[values.length + 1];
        row[0] = id;
        System.arraycopy(values, 0, row, 1, values.length);
        // new String(new char[n]) is n NUL characters, each turned into ", ?"; for two values this
        // gives "(?, ?, ?)". The columns list must name as many columns as there are values.
        update("insert into " + table + " (ID, " + columns + ") values (?" + new String(new char[values.length]).replace("\0", ", ?") + ")", row);
        return id;
    }

    /** Runs the statement and commits. */
    static void update(String sql, Object... values) throws Exception {

        PreparedStatement ps = Params.db.prepareStatement(sql);
        // JDBC parameters are numbered from 1.
        for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
        ps.executeUpdate();
        ps.close();
        // Committing here means a later rollback in DatabaseUtilitiesTest.run cannot undo the rows
        // a test set up.
        Params.db.commit();
    }

    /**
     * from is a table name with its where clause. Its ? marks take the values in order, and the
     * count comes back as a Number and is turned into an int.
     */
    static int count(String from, Object... values) throws Exception {
        return ((Number) TestApp.query("select count(*) from " + from, values)).intValue();
    }
}
