/*
 * Drives the running Swing application through its toolbar buttons, menus and dialogs, then checks
 * the database rows and screen models that result. The rows inserted in start, the IDs kept in
 * warehouse and vodka, and the orders raised by materialOrder are shared by the tests. Each test
 * follows the same order of steps: raise or insert data, open a screen, search through the
 * navigation find action, open the details by double-clicking, then check the saved result.
 * Dialogs that block are queued with invokeLater and answered separately, and slow updates are
 * polled for up to about five seconds.
 */
package com.welrira.hsl;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Warehouse > Raw material stock, on stock received through a raw material purchase order and used
 * by a product purchase order, both raised from the toolbar; and the Credit notes and Sales order
 * transmission files screens, which other tests only open.
 */
public class RawMaterialStockTest {

    /**
     * IDs set once in start; the frozen rotation, credit note, transmission file and delete tests
     * all read warehouse, and the credit note test reads vodka.
     */
    static long warehouse, vodka;

    @BeforeClass
    public static void start() throws Exception {
        // The application, and with it the database connection, must be up before any insert runs.
        // Each insert's returned value is then used as that row's ID in the rows that follow.
        TestApp.start();
        long currency = WarehouseMenuTest.insert("tblCurrency", "ID, Code, Name, Symbol", "M", "Material currency", "£");
        long supplier = WarehouseMenuTest.insert("tblSupplier", "ID, Name, SupplierType, CurrencyID, Inactive", "Labels", Supplier.supplierType_RAW_MATERIAL, currency, "F");
        // A label costs 0.1 each, priced per single unit (PurchasePricePerQty 1).
        long label = WarehouseMenuTest.insert("tblRawMaterialProduct", "ID, Description, PurchasePrice, PurchasePriceUnit, PurchasePricePerQty", "label", 0.1, RawMaterialProduct.purchasePriceUnit_EACH, 1);
        // Links the label to the Labels supplier under product code M-1, so the label goes with
        // that supplier's raw material orders.
        WarehouseMenuTest.insert("tblRawMaterialProductSupplier", "ID, RawMaterialProductID, SupplierID, ProductCode", label, supplier, "M-1");
        long distillery = WarehouseMenuTest.insert("tblSupplier", "ID, Name, SupplierType, CurrencyID, Inactive", "Material Distillery", Supplier.supplierType_PRODUCT, currency, "F");
        vodka = WarehouseMenuTest.insert("tblProduct", "ID, ProductCode, Description, SupplierID, Inactive, BottlesPerCase", "VOD", "Material Vodka 6 x 70cl", distillery, "F", 6);
        // Each case of vodka uses 2 labels. The product order in the first test takes 5 cases, so
        // it allocates 5 × 2 = 10 labels.
        WarehouseMenuTest.insert("tblProductRawMaterial", "ID, ProductID, RawMaterialProductID, CaseQuantity", vodka, label, 2);
        warehouse = WarehouseMenuTest.insert("tblWarehouse", "ID, Name", "Material Bond");
        // Every raw material and product order in this class is raised with this shipping company.
        WarehouseMenuTest.insert("tblShippingCompany", "ID, Name, CurrencyID", "Material Haulage", currency);
    }

    /** Raises a raw material purchase order of labels from the toolbar; with a rotation it is received into stock. */
    static void materialOrder(String quantity, String rotation) throws Exception {
        // Each call opens a new order window from the main frame's toolbar.
        TestApp.click(TestApp.button(Params.frame, "Material P.O."));
        Window raised = TestApp.window("Raw Material Purchase Order Details");
        RawMaterialPurchaseOrder order = TestApp.find(raised, RawMaterialPurchaseOrder.class, 0);
        // The order's combo boxes and fields are set on the event thread, because they are Swing
        // components owned by it.
        TestApp.onEdt(() -> {
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "supplierName")).setSelectedItem("Labels");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "shippingCompanyName")).setSelectedItem("Material Haulage");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "warehouseName")).setSelectedItem("Material Bond");
            ((AmountField) SuppliersAndTransportTest.field(order, "transportCost")).setAmount(5);
            // The landed date is set only when a rotation is given. Without one, the order stays
            // outstanding and nothing is received into stock.
            if (rotation != null) ((JDatePicker) SuppliersAndTransportTest.field(order, "landedAtWarehouseDate")).setSelectedDate(new Date());
            ((RawMaterialPurchaseOrderItems) SuppliersAndTransportTest.field(order, "items")).add();
        });
        Window products = TestApp.window("Raw Material Products");
        TestApp.click(TestApp.button(products, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(products);
        // The items JTable sits inside the items component, so it is found as the first JTable
        // within that container.
        JTable items = TestApp.find((Container) SuppliersAndTransportTest.field(order, "items"), JTable.class, 0);
        TestApp.onEdt(() -> {
            // Column 4 takes the quantity ordered. The failed-save test shows that a blank value
            // there is refused with "Please enter a quantity ordered".
            items.setValueAt(quantity, 0, 4);
            // For a received order, column 6 takes the rotation and column 7 takes the same
            // quantity as was ordered, so the whole order lands.
            if (rotation != null) { items.setValueAt(rotation, 0, 6); items.setValueAt(quantity, 0, 7); }
        });
        // Saves the order through its Ok button.
        WarehouseMenuTest.ok(raised);
    }

    @Test
    public void rawMaterialStockIsFoundItsUsageCorrectedAndFrozen() throws Exception {
        // Lands 100 labels as rotation M1. The second order, of 50 with no rotation, stays
        // outstanding and later shows as the one purchase order in the stock details.
        materialOrder("100", "M1");
        materialOrder("50", null);

        // a product purchase order of 5 cases uses 2 labels a case
        TestApp.click(TestApp.button(Params.frame, "Product P.O."));
        // The product order is raised from its own toolbar button and opens a separate details
        // window.
        Window raised = TestApp.window("Purchase Order Details");
        PurchaseOrder order = TestApp.find(raised, PurchaseOrder.class, 0);
        WarehouseMenuTest.select(order, "supplierName", "Material Distillery");
        WarehouseMenuTest.select(order, "shippingCompanyName", "Material Haulage");
        WarehouseMenuTest.select(order, "warehouseName", "Material Bond");
        TestApp.onEdt(() -> ((AmountField) SuppliersAndTransportTest.field(order, "transportCost")).setAmount(5));
        PurchaseOrderItems orderItems = WarehouseMenuTest.field(order, "items");
        TestApp.onEdt(orderItems::add);
        // The product is chosen by the ID looked up from its code, VOD.
        WarehouseMenuTest.chooseProduct(orderItems, (Long) TestApp.query("select ID from tblProduct where ProductCode = 'VOD'"));
        JTable orderTable = TestApp.find(orderItems, JTable.class, 0);
        // Waits up to 50 × 100 ms for the chosen product's row to appear before editing it.
        for (int i = 0; i < 50 && orderTable.getRowCount() == 0; i++) Thread.sleep(100);
        // Column 3 takes the 5 cases. At 2 labels a case, this allocates 10 labels from rotation
        // M1.
        TestApp.onEdt(() -> { orderTable.setValueAt("20", 0, 2); orderTable.setValueAt("5", 0, 3); });
        WarehouseMenuTest.ok(raised);
        Object stockItem = TestApp.query("select ID from tblRawMaterialStockItem where RotationNumber = 'M1'");
        // The rotation's quantity drops to 100 − 10 = 90, even though the product order has not
        // landed.
        assertEquals(90, TestApp.query("select Quantity from tblRawMaterialStockItem where ID = ?", stockItem));

        // found by its warehouse and rotation
        Object screen = WarehouseMenuTest.menu("Raw material stock");
        // The find action opens the search dialog of whichever screen is current, here the raw
        // material stock screen.
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Raw Material Stock");
        RawMaterialStockSearch search = TestApp.find(find, RawMaterialStockSearch.class, 0);
        WarehouseMenuTest.select(search, "warehouseName", "Material Bond");
        WarehouseMenuTest.type(search, "rotationNumber", "M1");
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = WarehouseMenuTest.field(screen, "rawMaterialStockModel");
        // Polls until the search result holds exactly one row, since the search fills the model
        // after the dialog closes.
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        // shown() is given as the failure message, so a wrong count reports what the screen holds.
        assertEquals(WarehouseMenuTest.shown(), 1, found.getRowCount());
        assertEquals("label", found.getValueAt(0, 0));
        // Column 2 shows the free quantity as text, "90".
        assertEquals("90", found.getValueAt(0, 2));

        // its details: 90 free, 10 allocated to the order not yet landed, the outstanding material order
        SuppliersAndTransportTest.doubleClick(WarehouseMenuTest.field(screen, "rawMaterialStockTable"), 0);
        Window details = TestApp.window("Raw Material Stock Details");
        RawMaterialStockItem stock = TestApp.find(details, RawMaterialStockItem.class, 0);
        // The 10 allocated and the 90 free add up to the 100 total checked next.
        assertEquals(10, ((NumberField) WarehouseMenuTest.field(stock, "totalQuantityAllocated")).getNumber());
        assertEquals(100, ((NumberField) WarehouseMenuTest.field(stock, "totalQuantityTotal")).getNumber());
        // The one row is the outstanding order of 50 labels raised without a rotation.
        assertEquals(1, ((AbstractTableModel) WarehouseMenuTest.field(WarehouseMenuTest.field(stock, "purchaseOrders"), "rawMaterialStockPurchaseOrdersModel")).getRowCount());

        // the rotation's history: a quantity used that is no number is refused, then 4 used instead of 10
        RawMaterialStockItems rotations = WarehouseMenuTest.field(stock, "items");
        TestApp.click(TestApp.button(rotations, "History"));
        Window history = TestApp.window("Raw Material Stock Item History");
        RawMaterialStockItemHistory usage = TestApp.find(history, RawMaterialStockItemHistory.class, 0);
        AbstractTableModel used = WarehouseMenuTest.field(usage, "rawMaterialStockItemHistoryModel");
        // The history's first row shows the 10 labels used by the product order, in column 4.
        assertEquals("10", used.getValueAt(0, 4));
        // Queued rather than run and waited for, because the refusal raises a modal error dialog
        // that would hold the call until someone answers it.
        SwingUtilities.invokeLater(() -> used.setValueAt("ten", 0, 4));
        // message waits for the Error dialog and returns its text.
        assertTrue(WarehouseMenuTest.message("Error").contains("Invalid Format For A Number"));
        JTable usedTable = WarehouseMenuTest.field(usage, "rawMaterialStockItemHistoryTable");
        // After the refusal, the cell goes back into editing; the test waits for that before
        // typing.
        for (int i = 0; i < 50 && !usedTable.isEditing(); i++) Thread.sleep(100);
        // Typing 4 into the open editor replaces the refused value, and Ok then commits it.
        TestApp.onEdt(() -> ((JTextComponent) usedTable.getEditorComponent()).setText("4"));
        TestApp.click(TestApp.button(history, "Ok"));
        SuppliersAndTransportTest.waitUntilClosed(history);
        // With 4 used instead of 10, the rotation holds 100 − 4 = 96, and the stock total below
        // follows it.
        assertEquals(96, TestApp.query("select Quantity from tblRawMaterialStockItem where ID = ?", stockItem));
        assertEquals(96, TestApp.query("select TotalQuantity from tblRawMaterialStock where ID = (select RawMaterialStockID from tblRawMaterialStockItem where ID = ?)", stockItem));

        // the rotation is frozen and saved
        AbstractTableModel rotationModel = WarehouseMenuTest.field(rotations, "rawMaterialRawMaterialStockItemsModel");
        // Column 5 of the rotations table is the frozen flag.
        TestApp.onEdt(() -> rotationModel.setValueAt(Boolean.TRUE, 0, 5));
        WarehouseMenuTest.ok(details);
        assertEquals("T", TestApp.query("select Frozen from tblRawMaterialStockItem where ID = ?", stockItem));
        // Freezing the rotation freezes its whole 96.
        assertEquals(96, TestApp.query("select TotalQuantityFrozen from tblRawMaterialStock where ID = (select RawMaterialStockID from tblRawMaterialStockItem where ID = ?)", stockItem));
        // The list model found earlier is updated by the save, and with everything frozen it shows
        // 0 free.
        assertEquals("0", found.getValueAt(0, 2));
    }

    @Test
    public void aRotationFrozenBeforeItsListIsSortedIsSavedWhenAsked() throws Exception {
        long stopper = WarehouseMenuTest.insert("tblRawMaterialProduct", "ID, Description, PurchasePrice, PurchasePriceUnit, PurchasePricePerQty", "stopper", 0.1, RawMaterialProduct.purchasePriceUnit_EACH, 1);
        // Stock and rotation are inserted directly, with 30 landed and 30 held and nothing frozen,
        // so no order is needed.
        long stock = WarehouseMenuTest.insert("tblRawMaterialStock", "ID, RawMaterialProductID, WarehouseID, TotalQuantity, TotalQuantityFrozen", stopper, warehouse, 30, 0);
        long item = WarehouseMenuTest.insert("tblRawMaterialStockItem", "ID, RawMaterialStockID, RotationNumber, LandedAtWarehouseDate, QuantityLanded, Quantity, Frozen",
                                             stock, "FZ9", new java.sql.Date(System.currentTimeMillis()), 30, 30, "F");
        Object screen = WarehouseMenuTest.menu("Raw material stock");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Raw Material Stock");
        WarehouseMenuTest.type(TestApp.find(find, RawMaterialStockSearch.class, 0), "rotationNumber", "FZ9");
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = WarehouseMenuTest.field(screen, "rawMaterialStockModel");
        // Waits until the list holds one row and that row is the stopper. The conditional reads
        // row 0 only when exactly one row is there.
        for (int i = 0; i < 50 && !"stopper".equals(found.getRowCount() == 1 ? found.getValueAt(0, 0) : null); i++) Thread.sleep(100);
        SuppliersAndTransportTest.doubleClick(WarehouseMenuTest.field(screen, "rawMaterialStockTable"), 0);
        Window details = TestApp.window("Raw Material Stock Details");
        RawMaterialStockItems rotations = WarehouseMenuTest.field(TestApp.find(details, RawMaterialStockItem.class, 0), "items");
        AbstractTableModel model = WarehouseMenuTest.field(rotations, "rawMaterialRawMaterialStockItemsModel");
        // The frozen flag is changed but not saved before the header is clicked.
        TestApp.onEdt(() -> model.setValueAt(Boolean.TRUE, 0, 5));
        javax.swing.table.JTableHeader header = ((JTable) WarehouseMenuTest.field(rotations, "rawMaterialStockItemsTable")).getTableHeader();
        // Clicking the header to sort the rotations while a change is unsaved raises a modal Save
        // Changes question. The click is queued so that the question can be answered below.
        SwingUtilities.invokeLater(() -> header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        TestApp.answer("Save Changes", "Yes");
        // Polls until the answered question has saved the frozen flag.
        WarehouseMenuTest.waitFor("select Frozen from tblRawMaterialStockItem where ID = ?", "T", item);
        // Freezing the rotation freezes its whole 30.
        assertEquals(30, TestApp.query("select TotalQuantityFrozen from tblRawMaterialStock where ID = ?", stock));
        // Cancel closes the details after the save, leaving the saved rows as they are.
        TestApp.click(TestApp.button(details, "Cancel"));
        SuppliersAndTransportTest.waitUntilClosed(details);
    }

    @Test
    public void creditNoteIsFoundOpenedAndDeleted() throws Exception {
        long customer = WarehouseMenuTest.insert("tblCustomer", "ID, TradingName", "Material Customer");
        long note = WarehouseMenuTest.insert("tblCreditNote", "ID, CreditNoteNumber, WarehouseID, CustomerID, RaisedDate", "MCN1", warehouse, customer, new java.sql.Date(System.currentTimeMillis()));
        // The credit note item is written with its own statement. The row is keyed by CreditNoteID
        // and ItemID, with no ID column to fill, and references the vodka product set up in start.
        java.sql.PreparedStatement ps = Params.db.prepareStatement("insert into tblCreditNoteItem (CreditNoteID, ItemID, ProductID, CasesCredited, BottlesCredited) values (?, 1, ?, 1, 0)");
        ps.setLong(1, note);
        ps.setLong(2, vodka);
        ps.executeUpdate();
        ps.close();
        // Committed before the screen searches, so that the rows are there when the credit notes
        // are looked up.
        Params.db.commit();

        Object screen = WarehouseMenuTest.menu("Credit notes");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Credit Note(s)");
        WarehouseMenuTest.type(TestApp.find(find, CreditNoteSearch.class, 0), "creditNoteNumber", "MCN1");
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = WarehouseMenuTest.field(screen, "creditNotesModel");
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        // shown() is the failure message when the search does not find exactly one note.
        assertEquals(WarehouseMenuTest.shown(), 1, found.getRowCount());
        assertEquals("MCN1", found.getValueAt(0, 0));

        SuppliersAndTransportTest.doubleClick(WarehouseMenuTest.field(screen, "creditNotesTable"), 0);
        Window details = TestApp.window("Credit Note Details");
        // The items model sits in the items component of the credit note panel, two reflective
        // steps down.
        AbstractTableModel items = WarehouseMenuTest.field(WarehouseMenuTest.field(TestApp.find(details, CreditNote.class, 0), "items"), "creditNoteItemModel");
        assertEquals(1, items.getRowCount());
        TestApp.click(TestApp.button(details, "Cancel"));
        SuppliersAndTransportTest.waitUntilClosed(details);

        // Deletes the credit note left selected on the list. It is queued because the confirmation
        // dialog is modal.
        SwingUtilities.invokeLater(() -> Params.navigation.deleteAction.actionPerformed(null));
        TestApp.answer("Delete", "Yes");
        // Waits until the items are gone, then checks the note itself and the list model.
        WarehouseMenuTest.waitFor("select count(*) from tblCreditNoteItem where CreditNoteID = ?", 0, note);
        assertNull(TestApp.query("select ID from tblCreditNote where ID = ?", note));
        assertEquals(0, found.getRowCount());
    }

    @Test
    public void salesOrderTransmissionFileIsFoundNotSentTwiceAndDeleted() throws Exception {
        // A real temporary file, so that deleting its record can be seen to remove the file from
        // disk.
        java.io.File file = java.io.File.createTempFile("transmitted", ".csv");
        // A TransmittedDateTime marks the file as already sent. The sales order below points to it
        // through TransmittedToLCBFileID.
        long sent = WarehouseMenuTest.insert("tblLCBTransmissionFile", "ID, Filename, FileType, TransmittedDateTime", file.getPath(), 1, new java.sql.Timestamp(System.currentTimeMillis()));
        long order = WarehouseMenuTest.insert("tblSalesOrder", "ID, SalesOrderNumber, WarehouseID, TransmittedToLCBFileID", "M001", warehouse, sent);

        Object screen = WarehouseMenuTest.menu("Sales order transmission files");
        // This screen is searched by typing the order number into its own field before the find
        // action runs.
        WarehouseMenuTest.type(screen, "salesOrderNumber", "M001");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        AbstractTableModel files = WarehouseMenuTest.field(screen, "lcbTransmissionFilesModel");
        assertEquals(WarehouseMenuTest.shown(), 1, files.getRowCount());
        // Column 0 shows the file's name only, not its full path.
        assertEquals(file.getName(), files.getValueAt(0, 0));

        // a file already transmitted is not transmitted again
        TestApp.click(TestApp.button((Container) screen, "Transmit"));
        assertTrue(WarehouseMenuTest.message("Error").contains("The file has already been transmitted"));

        SwingUtilities.invokeLater(() -> Params.navigation.deleteAction.actionPerformed(null));
        TestApp.answer("Delete", "Yes");
        // Deleting the file record sets the sales order's link back to 0, and the row and the file
        // on disk go too.
        WarehouseMenuTest.waitFor("select TransmittedToLCBFileID from tblSalesOrder where ID = ?", 0L, order);
        assertNull(TestApp.query("select ID from tblLCBTransmissionFile where ID = ?", sent));
        assertFalse(file.exists());
    }

    @Test
    public void materialOrderSavedAgainAfterAFailedSaveReceivesItsStock() throws Exception {
        // A separate warehouse, so the caps' stock row cannot be confused with stock in Material
        // Bond.
        WarehouseMenuTest.insert("tblWarehouse", "ID, Name", "Material Store");
        // The currency is looked up by its code, M, as inserted in start.
        long supplier = WarehouseMenuTest.insert("tblSupplier", "ID, Name, SupplierType, CurrencyID, Inactive", "Caps", Supplier.supplierType_RAW_MATERIAL, TestApp.query("select ID from tblCurrency where Code = 'M'"), "F");
        long cap = WarehouseMenuTest.insert("tblRawMaterialProduct", "ID, Description, PurchasePrice, PurchasePriceUnit, PurchasePricePerQty", "cap", 0.1, RawMaterialProduct.purchasePriceUnit_EACH, 1);
        WarehouseMenuTest.insert("tblRawMaterialProductSupplier", "ID, RawMaterialProductID, SupplierID, ProductCode", cap, supplier, "M-2");
        TestApp.click(TestApp.button(Params.frame, "Material P.O."));
        Window raised = TestApp.window("Raw Material Purchase Order Details");
        RawMaterialPurchaseOrder order = TestApp.find(raised, RawMaterialPurchaseOrder.class, 0);
        RawMaterialPurchaseOrderItems orderItems = SuppliersAndTransportTest.field(order, "items");
        TestApp.onEdt(() -> {
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "supplierName")).setSelectedItem("Caps");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "shippingCompanyName")).setSelectedItem("Material Haulage");
            ((JComboBox<?>) SuppliersAndTransportTest.field(order, "warehouseName")).setSelectedItem("Material Store");
            ((AmountField) SuppliersAndTransportTest.field(order, "transportCost")).setAmount(5);
            ((JDatePicker) SuppliersAndTransportTest.field(order, "landedAtWarehouseDate")).setSelectedDate(new Date());
        });
        // two rows of caps; the second has no quantity ordered, so the first save fails after the first row
        for (int n = 0; n < 2; n++) {
            // Each pass adds a row through the product chooser, so the table ends with two rows of
            // caps.
            TestApp.onEdt(orderItems::add);
            Window products = TestApp.window("Raw Material Products");
            TestApp.click(TestApp.button(products, "Ok"));
            SuppliersAndTransportTest.waitUntilClosed(products);
        }
        JTable items = TestApp.find((Container) orderItems, JTable.class, 0);
        // Only row 0 gets a quantity ordered (100), rotation M2 and a received quantity (100). Row
        // 1 is left without a quantity ordered.
        TestApp.onEdt(() -> { items.setValueAt("100", 0, 4); items.setValueAt("M2", 0, 6); items.setValueAt("100", 0, 7); });
        // Clicked directly instead of through ok, because this save is expected to fail with an
        // error.
        TestApp.click(TestApp.button(raised, "Ok"));
        assertTrue(WarehouseMenuTest.message("Error").contains("Please enter a quantity ordered"));
        // Filling row 1's quantity ordered lets the second save go through.
        TestApp.onEdt(() -> items.setValueAt("10", 1, 4));
        WarehouseMenuTest.ok(raised);
        // After the second save, both the rotation and its stock total hold 100, the quantity of
        // row 0.
        assertEquals(100, TestApp.query("select Quantity from tblRawMaterialStockItem where RotationNumber = 'M2'"));
        assertEquals(100, TestApp.query("select TotalQuantity from tblRawMaterialStock where ID = (select RawMaterialStockID from tblRawMaterialStockItem where RotationNumber = 'M2')"));
    }

    @Test
    public void deletingAMaterialOrderLeavesTheProductOrderOfTheSameID() throws Exception {
        // A product order and a raw material order share ID 990000. This shows that deleting one
        // does not remove the other.
        java.sql.PreparedStatement ps = Params.db.prepareStatement("insert into tblPurchaseOrder (ID, PurchaseOrderNumber) values (990000, ?)");
        ps.setString(1, "MPO");
        ps.executeUpdate();
        ps = Params.db.prepareStatement("insert into tblRawMaterialPO (ID, PurchaseOrderNumber, WarehouseID) values (990000, ?, ?)");
        ps.setString(1, "MRPO");
        ps.setLong(2, warehouse);
        ps.executeUpdate();
        ps.close();
        Params.db.commit();

        SuppliersAndTransportTest.menu("Suppliers", "Raw materials purchase orders");
        JTable orders = WarehouseMenuTest.field(SuppliersAndTransportTest.screen(), "rawMaterialPurchaseOrdersTable");
        TestApp.onEdt(() -> {
            // Selects the raw material order by its number in column 0, wherever it sorts on the
            // list.
            for (int row = 0; row < orders.getRowCount(); row++)
                if ("MRPO".equals(orders.getValueAt(row, 0))) orders.setRowSelectionInterval(row, row);
        });
        // Queued because the delete confirmation is modal.
        SwingUtilities.invokeLater(() -> Params.navigation.deleteAction.actionPerformed(null));
        TestApp.answer("Delete", "Yes");
        WarehouseMenuTest.waitFor("select count(*) from tblRawMaterialPO where ID = 990000", 0);
        // The product order with the same ID is still there.
        assertEquals("MPO", TestApp.query("select PurchaseOrderNumber from tblPurchaseOrder where ID = 990000"));
        // Removes the product order so that the shared ID does not stay in the database after the
        // test.
        Params.db.createStatement().executeUpdate("delete from tblPurchaseOrder where ID = 990000");
        Params.db.commit();
    }
}
