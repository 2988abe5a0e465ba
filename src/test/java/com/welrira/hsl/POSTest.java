/*
 * Drives the point-of-sale screens through the running application, the way a user would, and
 * checks the results both on screen and in the database. The tests run in name order, and each
 * test builds on the rows the earlier ones saved. Products and a kit come first, then a purchase
 * order is received into stock. Next, kit stock draws items from that stock, an order takes a kit
 * and an item, and that order is then picked and dispatched. Shared look-up rows are inserted
 * once, before any test. The private helpers wrap repeated steps: the wizard pages, the chooser
 * rows, the menu items and the stock totals.
 */
package com.welrira.hsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.AmountField;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The POS menu and the toolbar's POS buttons, run as a user runs them, one job after another on
 * the data the earlier jobs entered. Look-up rows that the Setup and Suppliers menus set up are put
 * in by SQL.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class POSTest {

    /**
     * Runs once before the first test, so the rows it inserts are shared by every test and are
     * never removed.
     */
    @BeforeClass
    public static void start() throws Exception {

        TestApp.start();
        // The generated owner ID becomes the brand's foreign key, and the brand's kit prefix "PB"
        // is what gives products the codes PB001 and PB002 and gives the kit the code PB001.
        long owner = SuppliersAndTransportTest.insert("tblBrandOwner", "Name", "POS Owner");
        SuppliersAndTransportTest.insert("tblBrand", "BrandOwnerID, Name, POSKitPrefix", owner, "POS Brand", "PB");
        SuppliersAndTransportTest.insert("tblPOSProductCategory", "Name", "Tee");
        SuppliersAndTransportTest.insert("tblPOSProductColour", "Name", "Red");
        SuppliersAndTransportTest.insert("tblPOSProductSize", "Name", "Large");
        // The supplier is inserted with type 2 and not inactive, and the wizard's supplier list
        // offers it under the name "Printers".
        SuppliersAndTransportTest.insert("tblSupplier", "Name, SupplierType, Inactive", "Printers", 2, "F");
        SuppliersAndTransportTest.insert("tblShippingCompany", "Name", "POS Haulage");
        SuppliersAndTransportTest.insert("tblWarehouse", "Name", "Store");
        SuppliersAndTransportTest.insert("tblCustomer", "TradingName", "Pub");
        SuppliersAndTransportTest.insert("tblCourier", "Name, ParcelCost", "Parcels", 4.5);
    }

    /**
     * Two products go through the wizard: PB001 with colour and size at 2.5, and PB002 without
     * them at 4. The description is built from the choices, so the second one has only brand and
     * category.
     */
    @Test
    public void a_productsAreAddedThroughTheWizardNumberedAndPriced() throws Exception {

        SuppliersAndTransportTest.menu("POS", "POS products");
        addProduct(true, 2.5);
        addProduct(false, 4);
        assertEquals("POS Brand Tee Red Large", TestApp.query("select Description from tblPOSProduct where ProductCode = 'PB001'"));
        assertEquals("POS Brand Tee", TestApp.query("select Description from tblPOSProduct where ProductCode = 'PB002'"));
        assertEquals(4.0, (Double) TestApp.query("select PurchasePrice from tblPOSProduct where ProductCode = 'PB002'"), 0.001);
        // The exported sheet must hold a row for PB002, which shows that the saved product reaches
        // the export as well.
        ReportData.row(export("POS Products").getSheetAt(0), 0, "PB002");
    }

    /**
     * Must run right after the first test and before the kit and order tests, because it adds and
     * then removes a thousand throwaway products.
     */
    @Test
    public void aa_exportClosedBeforeItEndsOpensNoWorkbook() throws Exception {

        // enough products for the export to take over a second
        for (int i = 0; i < 1000; i++) SuppliersAndTransportTest.insert("tblPOSProduct", "ProductCode, Description, Inactive", "PX" + i, "Export Product", "F");
        SuppliersAndTransportTest.menu("POS", "POS products");
        String shown = WarehouseMenuTest.exportClosed(SuppliersAndTransportTest.screen(), "Export POS Products");
        // The rows are deleted before the assertion, so a failed check still leaves only PB001 and
        // PB002 for the later tests, whose choosers select rows 0 and 1.
        ImportDataTest.update("delete from tblPOSProduct where ProductCode like 'PX%'");
        // An empty string means that closing the export part-way through showed nothing and opened
        // no workbook.
        assertEquals("", shown);
    }

    /** Presses the screen's Export button and reads the workbook it writes under this name. */
    private static XSSFWorkbook export(String name) throws Exception {

        TestApp.click(TestApp.button(SuppliersAndTransportTest.screen(), "Export"));
        // The export is read under the given name, so the caller chooses which workbook it
        // expects.
        return ReportData.start(new JDialog(), name, false);
    }

    /** Runs the wizard (refusing a missing brand on the first run), then prices the product it opens. */
    private void addProduct(boolean colourAndSize, double price) throws Exception {

        // Adding is started through the shared navigation action on the event thread, as the
        // toolbar's add button would start it.
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window wizard = TestApp.window("Add POS Product - Brand");
        // Running an empty task on the event thread lets the wizard finish building before its
        // list boxes are collected.
        TestApp.onEdt(() -> { });
        // The list boxes are collected once, from the whole wizard, so their indexes hold across
        // all pages: 0 is brand, 1 is category, 2 and 3 are colour and size, and 5 is supplier.
        List<JComboBox> lists = TestApp.all(wizard, JComboBox.class);
        // Only the first run presses Next with no brand chosen, so the refusal is checked once and
        // the second product goes straight through.
        if (colourAndSize) {
            TestApp.click(TestApp.button(wizard, "Next >"));
            assertTrue(TestApp.answer("Error", "OK").startsWith("Select a brand"));
        }
        step(wizard, () -> lists.get(0).setSelectedItem("POS Brand"), "Add POS Product - Category");
        step(wizard, () -> lists.get(1).setSelectedItem("Tee"), "Add POS Product - Colour / Size");
        // When colourAndSize is false, the page is passed with nothing chosen, which gives the
        // shorter description.
        step(wizard, () -> {
            if (colourAndSize) lists.get(2).setSelectedItem("Red");
            if (colourAndSize) lists.get(3).setSelectedItem("Large");
        }, "Add POS Product - Supplier");
        step(wizard, () -> lists.get(5).setSelectedItem("Printers"), "Add POS Product - Description");
        // The description page is accepted as generated, so the description asserted later is the
        // one built from the choices.
        step(wizard, () -> { }, "Add POS Product");
        TestApp.click(TestApp.button(wizard, "Finish"));

        // Finishing the wizard opens the product's details, and the price can only be entered
        // there.
        Window details = TestApp.window("POS Product Details");
        POSProduct product = TestApp.find(details, POSProduct.class, 0);
        TestApp.onEdt(() -> ((AmountField) SuppliersAndTransportTest.field(product, "purchasePrice")).setAmount(price));
        TestApp.click(TestApp.button(details, "Ok"));
        // Waiting for the details to close makes sure the save is done before the caller queries
        // the table.
        SuppliersAndTransportTest.waitUntilClosed(details);
    }

    /**
     * Builds a kit of two PB001 and one PB002, so the total is 2 × 2.5 + 1 × 4 = 9.0.
     */
    @Test
    public void b_kitOfBothProductsIsSavedWithItsCodeAndTotal() throws Exception {

        SuppliersAndTransportTest.menu("POS", "POS kits");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("POS Kit Details");
        POSKit kit = TestApp.find(details, POSKit.class, 0);
        POSKitItems items = SuppliersAndTransportTest.field(kit, "items");
        TestApp.onEdt(() -> {
            ((JComboBox<?>) SuppliersAndTransportTest.field(kit, "brand")).setSelectedItem("POS Brand");
            SuppliersAndTransportTest.text(kit, "name", "Summer kit");
        });
        // The checked exception from add() is wrapped because a lambda on the event thread cannot
        // throw it.
        TestApp.onEdt(() -> { try { items.add(); } catch (Exception e) { throw new AssertionError(e); } });
        Window products = TestApp.window("POS Products");
        // Rows 0 and 1 are the only products at this point, because the export test deleted its
        // rows.
        TestApp.onEdt(() -> TestApp.find(products, JTable.class, 0).setRowSelectionInterval(0, 1));
        TestApp.click(TestApp.button(products, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(products);
        JTable table = TestApp.find(items, JTable.class, 0);
        TestApp.onEdt(() -> {
            // The order of the rows is not fixed, so each row is checked by code: column 3, the
            // quantity, is set to 2 for PB001 and 1 for the other product.
            for (int row = 0; row < 2; row++) table.setValueAt("PB001".equals(table.getValueAt(row, 0)) ? "2" : "1", row, 3);
        });
        TestApp.click(TestApp.button(details, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(details);
        Object id = TestApp.query("select ID from tblPOSKit where Name = 'Summer kit'");
        // The kit's code is PB001, taken from the brand's prefix, the same way product codes are
        // numbered.
        assertEquals("PB001", TestApp.query("select KitCode from tblPOSKit where ID = ?", id));
        assertEquals(9.0, (Double) TestApp.query("select sum(TotalPrice) from tblPOSKitItem where POSKitID = ?", id), 0.001);
    }

    /**
     * Raises a purchase order from the toolbar, finds it again through the search, and marks both
     * items as received, so each product ends with 20 in stock.
     */
    @Test
    public void c_purchaseOrderRaisedFromTheToolbarIsFoundAndReceivedIntoStock() throws Exception {

        TestApp.click(TestApp.button(Params.frame, "POS P.O."));
        Window raised = TestApp.window("POS Purchase Order Details");
        POSPurchaseOrder order = TestApp.find(raised, POSPurchaseOrder.class, 0);
        // The order number is read before saving, because it is the only key the later search and
        // query can use.
        String number = ((JTextComponent) SuppliersAndTransportTest.field(order, "purchaseOrderNumber")).getText();
        TestApp.onEdt(() -> {
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "supplierName")).setSelectedItem("Printers");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "shippingCompanyName")).setSelectedItem("POS Haulage");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "warehouseName")).setSelectedItem("Store");
            ((AmountField) SuppliersAndTransportTest.field(order, "transportCost")).setAmount(15);
            ((POSPurchaseOrderItems) SuppliersAndTransportTest.field(order, "items")).add();
        });
        Window products = TestApp.window("POS Products");
        TestApp.onEdt(() -> TestApp.find(products, JTable.class, 0).setRowSelectionInterval(0, 1));
        TestApp.click(TestApp.button(products, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(products);
        JTable items = TestApp.find((Container) SuppliersAndTransportTest.field(order, "items"), JTable.class, 0);
        TestApp.onEdt(() -> {
            // Column 3 is the quantity ordered; 20 of each is ordered.
            for (int row = 0; row < 2; row++) items.setValueAt("20", row, 3);
        });
        TestApp.click(TestApp.button(raised, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(raised);
        Object id = TestApp.query("select ID from tblPOSPurchaseOrder where PurchaseOrderNumber = ?", number);
        // 20 × 2.5 + 20 × 4 = 130, so the item totals do not include the transport cost of 15.
        assertEquals(130.0, (Double) TestApp.query("select sum(TotalCost) from tblPOSPurchaseOrderItem where PurchaseOrderID = ?", id), 0.001);

        SuppliersAndTransportTest.menu("POS", "POS item purchase orders");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find POS Purchase Order(s)");
        TestApp.onEdt(() -> TestApp.find(search, JTextComponent.class, 0).setText(number));
        TestApp.click(TestApp.button(search, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(search);
        JTable orders = TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0);
        // The search by exact number must narrow the list to this one order.
        assertEquals(1, orders.getRowCount());

        // Received: the landed date and the quantity of each item, which fills in a rotation number.
        SuppliersAndTransportTest.doubleClick(orders, 0);
        Window found = TestApp.window("POS Purchase Order Details");
        POSPurchaseOrder received = TestApp.find(found, POSPurchaseOrder.class, 0);
        JTable receivedItems = TestApp.find((Container) SuppliersAndTransportTest.field(received, "items"), JTable.class, 0);
        TestApp.onEdt(() -> {
            ((JDatePicker) SuppliersAndTransportTest.field(received, "landedAtWarehouseDate")).setSelectedDate(new Date());
            // Column 6 is the quantity received. Together with the landed date, it is what moves
            // items into stock.
            for (int row = 0; row < 2; row++) receivedItems.setValueAt("20", row, 6);
        });
        TestApp.click(TestApp.button(found, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(found);
        assertEquals(20, stock("PB001"));
        // One stock item is made for each received line, and each carries a rotation number.
        assertEquals(2, TestApp.query("select count(*) from tblPOSStockItem where POSPurchaseOrderID = ? and Quantity = 20 and RotationNumber is not null", id));
    }

    /**
     * Builds a throwaway order of two items by SQL, one of them tied to a stock item. Deleting
     * both items in the screen must fail with an error and leave both rows in place.
     */
    @Test
    public void ca_itemsDeletedBeforeAnItemInStockStayWhenItsDeleteFails() throws Exception {

        Object warehouse = TestApp.query("select ID from tblWarehouse where Name = 'Store'");
        long order = SuppliersAndTransportTest.insert("tblPOSPurchaseOrder", "PurchaseOrderNumber, WarehouseID, PlacedWithSupplierDate",
                "DEL", warehouse, new java.sql.Date(System.currentTimeMillis()));
        java.sql.Statement st = Params.db.createStatement();
        // Both items are copied from the product rows in one insert, with item and product IDs
        // taken from the product ID and a received quantity of 0.
        st.executeUpdate("insert into tblPOSPurchaseOrderItem (PurchaseOrderID, ItemID, ProductID, UnitCost, QuantityOrdered, TotalCost, QuantityReceived)"
                       + " select " + order + ", ID, ID, 1, 1, 1, 0 from tblPOSProduct where ProductCode in ('PB001', 'PB002')");
        long stockItem = SuppliersAndTransportTest.insert("tblPOSStockItem", "POSPurchaseOrderID, POSPurchaseOrderItemID, Quantity",
                order, TestApp.query("select ID from tblPOSProduct where ProductCode = 'PB001'"), 0);
        // The finally block removes every inserted row and commits, whatever the outcome, so later
        // stock totals are not changed by this order.
        try {
            SuppliersAndTransportTest.menu("POS", "POS item purchase orders");
            TestApp.click(TestApp.button(Params.frame, "Find"));
            Window search = TestApp.window("Find POS Purchase Order(s)");
            TestApp.onEdt(() -> TestApp.find(search, JTextComponent.class, 0).setText("DEL"));
            TestApp.click(TestApp.button(search, "Ok"));
            SuppliersAndTransportTest.waitUntilClosed(search);
            SuppliersAndTransportTest.doubleClick(TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0), 0);
            Window found = TestApp.window("POS Purchase Order Details");
            POSPurchaseOrder details = TestApp.find(found, POSPurchaseOrder.class, 0);
            JTable items = TestApp.find((Container) SuppliersAndTransportTest.field(details, "items"), JTable.class, 0);
            TestApp.onEdt(items::selectAll);
            TestApp.click(SuppliersAndTransportTest.field(details, "deleteItemButton"));
            // The delete is confirmed first, and only then is the refusal for the stock-linked
            // item shown.
            TestApp.answer("Delete", "Yes");
            assertTrue(TestApp.answer("Error", "OK").contains("assigned to a stock item"));
            // Both rows still exist, so the item deleted before the failing one was not removed on
            // its own.
            assertEquals(2, TestApp.query("select count(*) from tblPOSPurchaseOrderItem where PurchaseOrderID = ?", order));
            TestApp.click(TestApp.button(found, "Cancel"));
            // Closing without saving stops the screen from writing back any change it holds in
            // memory.
            TestApp.answer("Save Changes", "No");
            SuppliersAndTransportTest.waitUntilClosed(found);
        } finally {
            st.executeUpdate("delete from tblPOSStockItem where ID = " + stockItem);
            st.executeUpdate("delete from tblPOSPurchaseOrderItem where PurchaseOrderID = " + order);
            st.executeUpdate("delete from tblPOSPurchaseOrder where ID = " + order);
            st.close();
            Params.db.commit();
        }
    }

    /**
     * Checks the received stock through the export and the search, then adds two kits to kit
     * stock. Each kit takes 2 of PB001 and 1 of PB002, so the counts go 20 → 16 and 20 → 18.
     */
    @Test
    public void d_itemStockIsFoundAndKitStockTakesTheKitsItemsFromIt() throws Exception {

        SuppliersAndTransportTest.menu("POS", "POS item stock");
        // Column 6 of the exported PB001 row is the quantity received earlier, 20.
        assertEquals("20", ReportData.text(ReportData.row(export("POS Stock").getSheetAt(0), 0, "PB001"), 6));
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find POS Stock");
        TestApp.onEdt(() -> SuppliersAndTransportTest.text(TestApp.find(search, POSStockSearch.class, 0), "productCode", "PB001"));
        TestApp.click(TestApp.button(search, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(search);
        JTable stock = TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0);
        assertEquals(1, stock.getRowCount());
        // Column 2 is the warehouse and column 3 the quantity. The value is compared as a string,
        // because its type in the model is not fixed here.
        assertEquals("Store", stock.getValueAt(0, 2));
        assertEquals("20", String.valueOf(stock.getValueAt(0, 3)));

        // Two kits: each takes two of PB001 and one of PB002 from the free stock.
        SuppliersAndTransportTest.menu("POS", "POS kit stock");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("POS Kit Stock Details");
        POSKitStockItem kitStock = TestApp.find(details, POSKitStockItem.class, 0);
        TestApp.onEdt(() -> {
            ((JComboBox<?>) SuppliersAndTransportTest.field(kitStock, "posKitName")).setSelectedItem("Summer kit");
            ((JComboBox<?>) SuppliersAndTransportTest.field(kitStock, "warehouseName")).setSelectedItem("Store");
            ((JSpinner) SuppliersAndTransportTest.field(kitStock, "addStockQuantity")).setValue(2);
        });
        TestApp.click(TestApp.button(details, "Add"));
        // The empty event-thread task lets Add finish its work before Ok is pressed.
        TestApp.onEdt(() -> { });
        TestApp.click(TestApp.button(details, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(details);
        assertEquals(2, TestApp.query("select k.TotalQuantity from tblPOSKitStock k join tblPOSKit p on p.ID = k.POSKitID where p.Name = 'Summer kit'"));
        assertEquals(16, stock("PB001"));
        assertEquals(18, stock("PB002"));
    }

    @Test
    public void da_stockExportClosedBeforeItEndsOpensNoWorkbook() throws Exception {

        // enough stock items for the export to take over a second
        long product = SuppliersAndTransportTest.insert("tblPOSProduct", "ProductCode, Description, Inactive", "PSX", "Export Stock", "F");
        // One stock row of 1000 is backed by 1000 stock items of 1, so the export has enough rows
        // to still be running when it is closed.
        long stock = SuppliersAndTransportTest.insert("tblPOSStock", "ProductID, WarehouseID, TotalQuantity", product, TestApp.query("select ID from tblWarehouse where Name = 'Store'"), 1000);
        for (int i = 0; i < 1000; i++) SuppliersAndTransportTest.insert("tblPOSStockItem", "POSStockID, Quantity", stock, 1);
        SuppliersAndTransportTest.menu("POS", "POS item stock");
        String shown = WarehouseMenuTest.exportClosed(SuppliersAndTransportTest.screen(), "Export POS Stock");
        // The rows are removed children first, because the stock items point at the stock row and
        // the stock row points at the product.
        ImportDataTest.update("delete from tblPOSStockItem where POSStockID = ?", stock);
        ImportDataTest.update("delete from tblPOSStock where ID = ?", stock);
        ImportDataTest.update("delete from tblPOSProduct where ID = ?", product);
        assertEquals("", shown);
    }

    /** A gender typed into the stock search's Gender box is completed to the gender it starts. */
    @Test
    public void db_genderTypedIntoTheStockSearchIsCompleted() throws Exception {

        SuppliersAndTransportTest.menu("POS", "POS item stock");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find POS Stock");
        JComboBox<?> gender = SuppliersAndTransportTest.field(TestApp.find(search, POSStockSearch.class, 0), "gender");
        JTextComponent editor = (JTextComponent) gender.getEditor().getEditorComponent();
        TestApp.onEdt(editor::requestFocusInWindow);
        // Waits up to 50 × 100 ms = 5 s for the editor to take focus, because the posted keys go
        // to whichever component owns focus.
        for (int i = 0; i < 50 && !editor.isFocusOwner(); i++) Thread.sleep(100);
        // A full press, typed and release sequence of 'w' is posted. The typed event must carry
        // VK_UNDEFINED, as KeyEvent requires for KEY_TYPED.
        for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED}) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(search, id, System.currentTimeMillis(), 0,
                                                                                     id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.VK_W, 'w'));
        }
        // The empty event-thread task makes sure the posted keys and the completion have been
        // handled before the text is read.
        TestApp.onEdt(() -> { });
        String typed = editor.getText();
        TestApp.click(TestApp.button(search, "Cancel"));
        SuppliersAndTransportTest.waitUntilClosed(search);
        // The assertion comes after the window is closed, so a failure does not leave the search
        // open for the next test.
        assertEquals("Women's", typed);
    }

    /**
     * Raises an order for one kit and three PB002 items. Kit stock goes from 2 to 1 and PB002
     * stock from 18 to 15, and the order can then be found by its number.
     */
    @Test
    public void e_orderRaisedFromTheToolbarTakesAKitAndAnItemFromStock() throws Exception {

        // The button is searched for only inside the toolbar.
        TestApp.click(TestApp.button(TestApp.find(Params.frame, JToolBar.class, 0), "POS"));
        Window raised = TestApp.window("POS Order Details");
        POSOrder order = TestApp.find(raised, POSOrder.class, 0);
        TestApp.onEdt(() -> {
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "warehouseName")).setSelectedItem("Store");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "customerName")).setSelectedItem("Pub");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "courierName")).setSelectedItem("Parcels");
        });
        TestApp.click(TestApp.button(raised, "Kit"));
        Window kits = TestApp.window("POS Kits");
        select(kits, "PB001");
        TestApp.click(TestApp.button(kits, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(kits);
        TestApp.click(TestApp.button(raised, "Item"));
        Window products = TestApp.window("POS Products");
        select(products, "PB002");
        TestApp.click(TestApp.button(products, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(products);
        Window stockItems = TestApp.window("POS Stock Items");
        // PB002 has one stock item, made when the purchase order was received, so the stock
        // chooser lists exactly one row.
        TestApp.onEdt(() -> assertEquals(1, TestApp.find(stockItems, JTable.class, 0).getRowCount()));
        TestApp.click(TestApp.button(stockItems, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(stockItems);

        // More kits than are in stock: refused, as the screen says; then one kit and three items.
        JTable items = TestApp.find((Container) SuppliersAndTransportTest.field(order, "items"), JTable.class, 0);
        // An open editor is cancelled first, so it cannot write its own value over the quantity
        // that is set next.
        TestApp.onEdt(() -> { if (items.isEditing()) items.getCellEditor().cancelCellEditing(); });
        // invokeLater is used because the stock error is modal and would block a waiting call; the
        // test thread then answers it. Three kits are refused because only 2 are in kit stock.
        SwingUtilities.invokeLater(() -> items.setValueAt("3", 0, 3));
        assertTrue(TestApp.answer("Error", "OK").startsWith("There is not enough stock available"));
        TestApp.onEdt(() -> {
            items.setValueAt("1", 0, 3);
            // Row 0 is the kit and row 1 the item, in the order they were added: 1 kit and 3 of
            // PB002.
            items.setValueAt("3", 1, 3);
        });
        String number = ((JTextComponent) SuppliersAndTransportTest.field(order, "posOrderNumber")).getText();
        TestApp.click(TestApp.button(raised, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(raised);
        Object id = TestApp.query("select ID from tblPOSOrder where POSOrderNumber = ?", number);
        // The order is saved with two lines, one for the kit and one for the item.
        assertEquals(2, TestApp.query("select count(*) from tblPOSOrderItem where POSOrderID = ?", id));
        assertEquals(1, TestApp.query("select k.TotalQuantity from tblPOSKitStock k join tblPOSKit p on p.ID = k.POSKitID where p.Name = 'Summer kit'"));
        assertEquals(15, stock("PB002"));

        SuppliersAndTransportTest.menu("POS", "POS orders");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find POS Order(s)");
        TestApp.onEdt(() -> SuppliersAndTransportTest.text(TestApp.find(search, POSOrderSearch.class, 0), "posOrderNumber", number));
        TestApp.click(TestApp.button(search, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(search);
        JTable orders = TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0);
        assertEquals(1, orders.getRowCount());
        // Column 3 of the order list is the customer.
        assertEquals("Pub", orders.getValueAt(0, 3));
    }

    /** A saved line is checked against the stock left after it: the order took 3 of PB002, 15 are left, so 16 in all is enough. */
    @Test
    public void ea_savedOrderLineIsRaisedByNoMoreThanTheStockLeft() throws Exception {

        SuppliersAndTransportTest.doubleClick(TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0), 0);
        Window found = TestApp.window("POS Order Details");
        JTable items = TestApp.find((Container) SuppliersAndTransportTest.field(TestApp.find(found, POSOrder.class, 0), "items"), JTable.class, 0);
        TestApp.onEdt(() -> { });
        // The row holding the item line, rather than the kit line, is found by the type in column
        // 0.
        int row = "POS Item".equals(items.getValueAt(0, 0)) ? 0 : 1;
        // Set through invokeLater so that, if an error dialog did open, it could not block the
        // test thread; the check after this expects none.
        SwingUtilities.invokeLater(() -> items.setValueAt("16", row, 3));
        TestApp.onEdt(() -> { });
        assertFalse(SetupListScreensTest.showing("Error"));
        TestApp.click(TestApp.button(found, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(found);
        // 18 before the order − 16 now on the line = 2 left.
        assertEquals(2, stock("PB002"));
    }

    /** Selects the chooser's row with this code in its first column. */
    private static void select(Window chooser, String code) throws Exception {

        TestApp.onEdt(() -> {
            JTable table = TestApp.find(chooser, JTable.class, 0);
            // Each row with a matching code is selected alone; if no row matches, nothing is
            // selected.
            for (int row = 0; row < table.getRowCount(); row++) if (code.equals(table.getValueAt(row, 0))) table.setRowSelectionInterval(row, row);
        });
    }

    /**
     * Ticks the order's picked box on the picking list, previews it, and then prints it, choosing
     * picked items only each time. The preview saves the tick.
     */
    @Test
    public void f_orderIsPickedOnThePickingListAndItsReportPreviewedAndPrinted() throws Exception {

        SuppliersAndTransportTest.menu("POS", "POS picking list");
        assertTrue(Params.navigation.printAction.isEnabled());
        JTable list = TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0);
        // At this point, the only order for Pub is the one the order test raised.
        Object id = TestApp.query("select o.ID from tblPOSOrder o join tblCustomer c on c.ID = o.CustomerID where c.TradingName = 'Pub'");
        String number = (String) TestApp.query("select POSOrderNumber from tblPOSOrder where ID = ?", id);
        TestApp.onEdt(() -> {
            // Column 6 is the picked tick, and the row is matched on the order number in column 0.
            for (int row = 0; row < list.getRowCount(); row++) if (number.equals(list.getValueAt(row, 0))) list.setValueAt(Boolean.TRUE, row, 6);
        });

        // Preview, then print, the picked items only; each saves the picking first.
        TestApp.click(menuItem("File", "Print preview"));
        pickedItemsOnly();
        Window report = TestApp.window("HSL - Report");
        // The report's text shows the picked-items-only parameter, which proves the choice reached
        // the report.
        assertTrue(((ReportClientDocument) SuppliersAndTransportTest.field(report, "reportClientDoc")).getReportText().contains("PickedItemsOnly: true"));
        TestApp.onEdt(report::dispose);
        // The order is marked picked ("T") once the preview has run, so the picking was saved
        // first.
        assertEquals("T", TestApp.query("select Picked from tblPOSOrder where ID = ?", id));
        TestApp.click(menuItem("File", "Print"));
        pickedItemsOnly();
        // The print path is expected to end in the no-default-printer error on a machine with no
        // printer set up.
        assertTrue(TestApp.answer("Error", "OK").startsWith("No default printer installed"));
    }

    @Test
    public void g_endOfDayWorkbookListsThePickedOrderByCourierAndDispatchesIt() throws Exception {

        TestApp.click(menuItem("POS", "POS end of day report"));
        Dialog dialog = (Dialog) TestApp.window("POS End Of Day Report");
        XSSFWorkbook workbook = ReportData.start(dialog);
        // The sheet is named after the courier, and row 1 holds the picked order for Pub.
        ReportData.row(workbook.getSheet("Parcels"), 1, "Pub");
        // Running the report marks the listed order with a dispatched date.
        assertNotNull(TestApp.query("select o.OrderDispatchedDate from tblPOSOrder o join tblCustomer c on c.ID = o.CustomerID where c.TradingName = 'Pub'"));
    }

    @Test
    public void h_endOfDayWorkbookListsAPickedOrderWithNoCourier() throws Exception {

        // The order has no courier, is picked ("T") and is not on hold, so the report must place
        // it on its "No Courier" sheet.
        SuppliersAndTransportTest.insert("tblPOSOrder", "POSOrderNumber, CustomerID, Picked, OnHold", "NC",
            TestApp.query("select ID from tblCustomer where TradingName = 'Pub'"), "T", "F");
        TestApp.click(menuItem("POS", "POS end of day report"));
        XSSFWorkbook workbook = ReportData.start((Dialog) TestApp.window("POS End Of Day Report"));
        ReportData.row(workbook.getSheet("No Courier"), 1, "Pub");
    }

    @Test
    public void i_pickedTickIsOfferedForSavingBeforeThePickingListIsSorted() throws Exception {

        // The new order starts unpicked ("F"), so its tick is an unsaved change.
        long id = SuppliersAndTransportTest.insert("tblPOSOrder", "POSOrderNumber, CustomerID, Picked, OnHold", "PICK",
            TestApp.query("select ID from tblCustomer where TradingName = 'Pub'"), "F", "F");
        SuppliersAndTransportTest.menu("POS", "POS picking list");
        JTable list = TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0);
        TestApp.onEdt(() -> {
            for (int row = 0; row < list.getRowCount(); row++) if ("PICK".equals(list.getValueAt(row, 0))) list.setValueAt(Boolean.TRUE, row, 6);
        });

        JTableHeader header = list.getTableHeader();
        Rectangle column = header.getHeaderRect(0);
        // A click on the first header cell is dispatched through invokeLater, so the test thread
        // is free to answer the save prompt that sorting raises.
        SwingUtilities.invokeLater(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, column.x + 2, column.y + 2, 1, false)));
        TestApp.answer("Save Changes", "Yes");
        TestApp.onEdt(() -> { });
        // After the answer is Yes, the tick is saved as "T" before the list is sorted.
        assertEquals("T", TestApp.query("select Picked from tblPOSOrder where ID = ?", id));
    }

    /** An order whose only item is a product no longer active is found by its number; the search's Inactive box starts blank. */
    @Test
    public void j_orderOfAnInactiveProductIsFoundByItsNumber() throws Exception {

        long product = SuppliersAndTransportTest.insert("tblPOSProduct", "ProductCode, Description, Inactive", "OLD1", "Old tee", "T");
        long order = SuppliersAndTransportTest.insert("tblPOSOrder", "POSOrderNumber, Picked, OnHold", "OLDTEE", "F", "F");
        // The order's single item points at the inactive product, so a search that dropped
        // inactive products would find nothing.
        CustomerJobs.row("tblPOSOrderItem", "POSOrderID, ItemID, ItemType, POSProductID, QuantityOrdered", order, 1, 2, product, 1);
        SuppliersAndTransportTest.menu("POS", "POS orders");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find POS Order(s)");
        TestApp.onEdt(() -> SuppliersAndTransportTest.text(TestApp.find(search, POSOrderSearch.class, 0), "posOrderNumber", "OLDTEE"));
        TestApp.click(TestApp.button(search, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(search);
        assertEquals(1, TestApp.find(SuppliersAndTransportTest.screen(), JTable.class, 0).getRowCount());
    }

    /** The item stock of the product in all warehouses. */
    private static Object stock(String productCode) throws Exception {
        // Sums TotalQuantity over every warehouse's stock row for the product. It returns the
        // query's own value, which is compared directly with an int in the tests.
        return TestApp.query("select sum(s.TotalQuantity) from tblPOSStock s join tblPOSProduct p on p.ID = s.ProductID where p.ProductCode = ?", productCode);
    }

    private void pickedItemsOnly() throws Exception {

        Window choice = TestApp.window("Export Picking List");
        // Only the first list box in the dialog is used, and it chooses what the export covers.
        TestApp.onEdt(() -> TestApp.find(choice, JComboBox.class, 0).setSelectedItem("Picked items only"));
        TestApp.click(TestApp.button(choice, "OK"));
    }

    /** The item of a top-level menu, to click later on the event thread as a user does. */
    private static JMenuItem menuItem(String menuText, String itemText) {

        JMenuBar bar = Params.frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            // The menu text is part of the loop test, so the items of other menus are never
            // checked. Null entries from JMenu.getItem, which stand for separators, are skipped.
            for (int j = 0; menu.getText().equals(menuText) && j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && itemText.equals(menu.getItem(j).getText())) return menu.getItem(j);
            }
        }
        // A missing item fails the test with its menu path, instead of returning null for the
        // click to fail on.
        throw new AssertionError("No menu item " + menuText + " > " + itemText);
    }

    /**
     * Runs one wizard page: it makes the entry on the event thread, presses Next, and waits for
     * the next page's title. A page that refuses the entry therefore fails at that wait.
     */
    private void step(Window wizard, Runnable entry, String nextTitle) throws Exception {

        TestApp.onEdt(entry);
        TestApp.click(TestApp.button(wizard, "Next >"));
        TestApp.window(nextTitle);
    }
}
