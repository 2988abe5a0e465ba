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
        TestApp.start();
    }

    @Test
    public void customerBrandsStocked() throws Exception {

        long listing = insert("tblListingType", "Name", "T12 Listing");
        long customer = insert("tblCustomer", "TradingName", "T12 Brands Customer");
        long brandA = insert("tblBrand", "Name", "T12 Brand A");
        long brandB = insert("tblBrand", "Name", "T12 Brand B");
        String log = importRows("Customer brands stocked", "Import Customer Brands Stocked",
                                new Object[] {customer, "T12 Brand A", "Red", "Must Stock", "Yes", "T12 Listing", "Agreed"},
                                new Object[] {customer, "T12 Brand B", null, "May Stock", "No"},
                                new Object[] {customer, "T12 Brand C", null, "May Stock", "No"},
                                new Object[] {customer, "T12 Brand B", null, "Must Stock", "Yes"});

        assertTrue(log, log.contains("Error on line 6: No matching brand found for: T12 Brand C"));
        assertEquals(2, count("tblCustomerBrandStocked where CustomerID = ?", customer));
        assertEquals(1, count("tblCustomerBrandStocked where CustomerID = ? and BrandID = ? and Variety = 'Red' and StockTypeID = 1"
                              + " and DoesStock = 'T' and ListingTypeID = ? and SupportAgreement = 'Agreed'", customer, brandA, listing));
        assertEquals(1, count("tblCustomerBrandStocked where CustomerID = ? and BrandID = ? and StockTypeID = 1 and DoesStock = 'T'", customer, brandB));
    }

    @Test
    public void posProducts() throws Exception {

        long supplier = insert("tblSupplier", "Name, SupplierType", "T12 POS Supplier", 2);
        long size = insert("tblPOSProductSize", "Name", "T12 Large");
        String log = importRows("POS products", "Import POS Products",
                                new Object[] {"T12POS1", "T12 Cap", "T12 POS Supplier", null, null, null, "T12 Large", "Men's", "Cheers", 0.25, 3.5, "No"},
                                new Object[] {"T12POS2", "T12 Mat"},
                                new Object[] {"T12POS3", "T12 Shirt", null, null, null, null, null, "Unisex"},
                                new Object[] {"T12POS2", "T12 Mouse Mat"});

        assertTrue(log, log.contains("Error on line 6: No matching gender found for: Unisex"));
        assertEquals(1, count("tblPOSProduct where ProductCode = 'T12POS1' and Description = 'T12 Cap' and SupplierID = ?"
                              + " and ProductSizeID = ? and GenderID = 1 and SloganText = 'Cheers' and ProductWeight = 0.25"
                              + " and PurchasePrice = 3.5 and Inactive = 'F'", supplier, size));
        assertEquals(1, count("tblPOSProduct where ProductCode = 'T12POS2'"));
        assertEquals(1, count("tblPOSProduct where ProductCode = 'T12POS2' and Description = 'T12 Mouse Mat'"));
        assertEquals(0, count("tblPOSProduct where ProductCode = 'T12POS3'"));
    }

    @Test
    public void customerPriceList() throws Exception {

        long priceList = insert("tblPriceList", "Code", "T12PL");
        long customer = insert("tblCustomer", "TradingName, PriceListID", "T12 Price Customer", priceList);
        long product = insert("tblProduct", "ProductCode", "T12PRICE");
        String log = importRows("Customer price list", "Import Customer Price List",
                                new Object[] {customer, "T12PRICE", Date.valueOf("2024-01-01"), Date.valueOf("2024-06-30"), 55.5},
                                new Object[] {customer, "T12PRICE", "01-Jul-2024", null, 57},
                                new Object[] {customer, "T12NONE", "01-Jul-2024", null, 57},
                                new Object[] {customer, "T12PRICE", "01-Jul-2024", "31-Dec-2024", 58});

        assertTrue(log, log.contains("Error on line 6: No product found for product code: T12NONE"));
        assertEquals(1, count("tblPriceListProduct where PriceListID = ? and ProductID = ? and StartDate = '2024-01-01'"
                              + " and EndDate = '2024-06-30' and CasePrice = 55.5", priceList, product));
        assertEquals(1, count("tblPriceListProduct where PriceListID = ? and StartDate = '2024-07-01' and EndDate = '2024-12-31' and CasePrice = 58", priceList));
        assertEquals(2, count("tblPriceListProduct where PriceListID = ?", priceList));
    }

    @Test
    public void fullProductDetails() throws Exception {

        long brand = insert("tblBrand", "Name", "T12 Full Brand");
        insert("tblProductCategory", "Name", "T12 Gin");
        Object[] product = new Object[33];
        product[0] = "T12FULL1";
        product[6] = "T12 Full Brand";
        product[7] = "T12 Gin";
        product[10] = 70;
        product[11] = 40;
        product[15] = 6;
        product[32] = 30.5;
        Object[] wrong = {"T12FULL3", "T12 Wrong", null, null, null, null, null, null, null, null, null, null, null, null, null, "six"};
        Object[] changed = product.clone();
        changed[32] = 31.5;
        String log = importRows("Full product details", "Import Product Details", product, new Object[] {"T12FULL2", "T12 Second"}, wrong, changed);

        assertTrue(log, log.contains("Error on line 6: Invalid format for bottles per case:six"));
        assertEquals(1, count("tblProduct where ProductCode = 'T12FULL1' and Description = 'T12 Full Brand T12 Gin 40% 6 x 70cl'"
                              + " and BrandID = ? and BottlesPerCase = 6 and BottleHeight = '31.5'", brand));
        assertEquals(1, count("tblProductNutrition where ProductID = (select ID from tblProduct where ProductCode = 'T12FULL2')"));
        assertEquals(0, count("tblProduct where ProductCode = 'T12FULL3'"));
    }

    @Test
    public void fullProductDetailsKeepTheDecimalsOfAFormula() throws Exception {

        Object[] product = {"T12FULL4", "T12 Formula", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "=63/2"};
        importRows("Full product details", "Import Product Details", product);

        assertEquals(1, count("tblProduct where ProductCode = 'T12FULL4' and BottleHeight = '31.5'"));
    }

    @Test
    public void productPriceBuildDetails() throws Exception {

        long product = insert("tblProduct", "ProductCode", "T12BUILD");
        String log = importRows("Product price build details", "Import Product Price Build Details",
                                new Object[] {"T12BUILD", Date.valueOf("2024-02-01"), 60, 1.5, 0.75, 0.5, 0.25, 0.1, 2},
                                new Object[] {"T12BUILD", "01-Mar-2024", 62},
                                new Object[] {"T12BUILD", "01-Apr-2024", "sixty"},
                                new Object[] {"T12BUILD", "01-Mar-2024", 63});

        assertTrue(log, log.contains("Error on line 6: Invalid purchase price: sixty"));
        assertEquals(1, count("tblProductCostPrice where ProductID = ? and EffectiveDate = '2024-02-01' and PurchasePricePerCase = 60"
                              + " and ShippingCost = 1.5 and RHDCost = 0.75 and RentCost = 0.5 and PalletCost = 0.25"
                              + " and DutyStampingCost = 0.1 and MarginAdjustment = 2", product));
        assertEquals(1, count("tblProductCostPrice where ProductID = ? and EffectiveDate = '2024-03-01' and PurchasePricePerCase = 63", product));
        assertEquals(2, count("tblProductCostPrice where ProductID = ?", product));
    }

    @Test
    public void distributionTariffs() throws Exception {

        long warehouse = insert("tblWarehouse", "Name", "T12 Warehouse");
        long bandRate = insert("tblDistributionBandRate", "BandRateCode", "T12A");
        insert("tblDistributionBandRate", "BandRateCode", "T12C");
        String log = importRows("Distribution tariffs", "Import Distribution Tariffs",
                                new Object[] {"T12 Warehouse", "T12 1AA", "T12A"},
                                new Object[] {"T12 Warehouse", "T12 2BB", "T12A"},
                                new Object[] {"T12 Warehouse", "T12 3CC", "T12Z"},
                                new Object[] {"T12 Warehouse", "T12 2BB", "T12C"});

        assertTrue(log, log.contains("Error on line 6: No matching band rate found for: T12Z"));
        assertEquals(1, count("tblDistributionTariff where WarehouseID = ? and BandRateID = ?", warehouse, bandRate));
        assertEquals(2, count("tblDistributionTariff where WarehouseID = ?", warehouse));

        DatabaseTransferTest.menu("Setup", "Sales Orders & Credits", "Distribution tariffs");
        TestApp.onEdt(() -> { });
        Container screen = (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        TestApp.onEdt(() -> {
            TestApp.find(screen, JComboBox.class, 0).setSelectedItem("T12 Warehouse");
            Params.navigation.findAction.actionPerformed(null);
        });
        JTable table = TestApp.find(screen, JTable.class, 0);
        Set<String> shown = new TreeSet<String>();
        for (int row = 0; row < table.getRowCount(); row++) shown.add(table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
        assertEquals("[T12 1AA T12A, T12 2BB T12C]", shown.toString());
    }

    @Test
    public void distributionBandRateCost() throws Exception {

        long bandRate = insert("tblDistributionBandRate", "BandRateCode", "T12B");
        String log = importRows("Distribution band rate cost", "Import Distribution Band Rate Cost",
                                new Object[] {"T12B", "Cases", 1, 10, 25.5},
                                new Object[] {"T12B", "Litres", 0, 100, 30},
                                new Object[] {"T12B", "Gallons", 0, 100, 30},
                                new Object[] {"T12B", "Litres", 0, 200, 35});

        assertTrue(log, log.contains("Error on line 6: Invalid value for litres or cases (Litres or Cases expected): Gallons"));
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

        File file = new File("target/t12-" + item.replace(' ', '-') + ".xlsx").getAbsoluteFile();
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Data");
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 3);
                for (int c = 0; c < rows[r].length; c++) {
                    Object value = rows[r][c];
                    if (value == null) continue;
                    Cell cell = row.createCell(c);
                    if (value instanceof Number) cell.setCellValue(((Number) value).doubleValue());
                    else if (value instanceof Date) { cell.setCellValue((Date) value); cell.setCellStyle(dateStyle); }
                    else if (((String) value).startsWith("=")) cell.setCellFormula(((String) value).substring(1));
                    else cell.setCellValue((String) value);
                }
            }
            workbook.write(out);
        }

        Window dialog = DatabaseTransferTest.open(title, "File", "Database", "Import data", item);
        TestApp.onEdt(() -> TestApp.find(dialog, JTextField.class, 0).setText(file.getPath()));
        TestApp.click(TestApp.button(dialog, "Start"));
        TestApp.answer("Import Completed", "OK");
        String[] log = new String[1];
        TestApp.onEdt(() -> { log[0] = TestApp.find(dialog, JTextArea.class, 0).getText(); dialog.dispose(); });
        return log[0];
    }

    /** Adds a row with a new ID and the given columns, and returns its ID. */
    static long insert(String table, String columns, Object... values) throws Exception {

        long id = IDGenerator.getID(table, "ID");
        Object[] row = new Object[values.length + 1];
        row[0] = id;
        System.arraycopy(values, 0, row, 1, values.length);
        update("insert into " + table + " (ID, " + columns + ") values (?" + new String(new char[values.length]).replace("\0", ", ?") + ")", row);
        return id;
    }

    /** Runs the statement and commits. */
    static void update(String sql, Object... values) throws Exception {

        PreparedStatement ps = Params.db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
        ps.executeUpdate();
        ps.close();
        Params.db.commit();
    }

    static int count(String from, Object... values) throws Exception {
        return ((Number) TestApp.query("select count(*) from " + from, values)).intValue();
    }
}
