/*
 * Tests porterage sales orders, credit notes and porterage stock against data seeded once for the
 * class. start inserts a warehouse, a porterage customer, an ordinary customer on a price list,
 * two products at 50 a case and a credit reason, and puts 10 cases of each product into porterage
 * stock. raiseOrder raises one shared sales order the first time a test needs it, and openOrder
 * reopens it by its number. Tests that use them therefore share that order and the stock it took.
 * Screens are driven through the navigation actions, and search results are polled until they
 * arrive.
 */
package com.welrira.hsl;

import static com.welrira.hsl.WarehouseMenuTest.*;
import static org.junit.Assert.*;

import java.awt.Window;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

public class PorterageTest {

    /**
     * Set in start and read by the tests; the IDs are those returned by insert.
     */
    static long porterageCustomer, product1, product2;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
        insert("tblWarehouse", "ID, Name", "H8 Main");
        porterageCustomer = insert("tblCustomer", "ID, TradingName, Porterage", "H8 Porterage", "T");
        long priceList = insert("tblPriceList", "ID, Code", "H8PL");
        insert("tblCustomer", "ID, TradingName, PriceListID", "H8 Customer", priceList);
        // Both products have 12 bottles a case, so each case moves 12 in TotalBottles.
        product1 = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive", "H8P1", "H8 Gin", 12, 10.0, "F");
        product2 = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive", "H8P2", "H8 Rum", 12, 10.0, "F");
        // Both products cost 50 a case on the price list from 2000-01-01; the order and credit
        // totals below come from this price.
        for (long product : new long[] {product1, product2})
            insert("tblPriceListProduct", "ID, PriceListID, ProductID, StartDate, CasePrice", priceList, product, java.sql.Date.valueOf("2000-01-01"), 50.0);
        insert("tblCreditReason", "ID, Name, CreditReasonCategoryID", "H8 Back to porterage", PorterageCreditNote.creditReasonCategory_STOCK_RETURN);
        // 10 cases of each go into the porterage stock of the porterage customer, as a sales order ticked Porterage moves them;
        // the default price list gives the case cost
        SalesOrderItems.updatePorterageStock(product1, porterageCustomer, 10, 0);
        SalesOrderItems.updatePorterageStock(product2, porterageCustomer, 10, 0);
        // The seeded price list becomes the default in the tblParameters row with ID 1, and the
        // change is committed before any screen is opened.
        java.sql.PreparedStatement ps = Params.db.prepareStatement("update tblParameters set DefaultPriceListID = ? where ID = 1");
        ps.setLong(1, priceList);
        ps.executeUpdate();
        ps.close();
        Params.db.commit();
    }

    static int porterageBottles(long product) throws Exception {
        // Bottles held for the porterage customer; right after start each product has 10 × 12 =
        // 120.
        return ((Number) TestApp.query("select TotalBottles from tblPorterageStock where CustomerID = ? and ProductID = ?", porterageCustomer, product)).intValue();
    }

    /**
     * orderID stays null until the preview has saved the order, so a failure before that point
     * lets the next caller run raiseOrder again, and synchronized keeps two callers from raising
     * two orders.
     */
    static Object orderID;
    static String orderNumber;

    /** Raises the porterage sales order of 2 and 3 cases from its screen (once), refusing more than the porterage stock first. */
    static synchronized void raiseOrder() throws Exception {
        // Later calls return at once and reuse the order raised first.
        if (orderID != null) return;
        menu("Porterage sales orders");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Porterage Sales Order Details");
        PorterageSalesOrder order = TestApp.find(details, PorterageSalesOrder.class, 0);
        select(order, "porterageCustomerName", "H8 Porterage");
        select(order, "customerName", "H8 Customer");
        select(order, "originatingWarehouseName", "H8 Main");
        PorterageSalesOrderItems items = field(order, "items");
        TestApp.onEdt(items::add);
        // Adding opens a Products window as well as the Porterage Stock Items chooser; the
        // Products window is closed and the stock chooser used.
        TestApp.window("Products").dispose();
        Window stock = TestApp.window("Porterage Stock Items");
        JTable table = field(field(items, "chooseStockItem"), "chooseStockItemTable");
        // Polls up to 50 times at 100 ms, about 5 seconds, for the two porterage stock rows; each
        // later search waits the same way.
        for (int i = 0; i < 50 && table.getRowCount() < 2; i++) Thread.sleep(100);
        TestApp.onEdt(table::selectAll);
        TestApp.click(TestApp.button(stock, "Ok"));
        AbstractTableModel model = field(items, "porterageSalesOrderItemModel");
        for (int i = 0; i < 50 && model.getRowCount() < 2; i++) Thread.sleep(100);
        assertEquals(shown(), 2, model.getRowCount());

        // more than the porterage stock is refused
        javax.swing.SwingUtilities.invokeLater(() -> model.setValueAt("11", 0, 2));
        assertTrue(TestApp.answer("Error", "OK").contains("There is not enough stock available on the porterage stock"));
        // Column 2 holds the cases ordered: 2 of the gin and 1 of the rum.
        TestApp.onEdt(() -> { model.setValueAt("2", 0, 2); model.setValueAt("1", 1, 2); });
        orderNumber = ((javax.swing.text.JTextComponent) field(order, "salesOrderNumber")).getText();

        // the preview saves the order and goes through the report stand-in; a quantity changed after it is saved on Ok
        TestApp.click(field(order, "printPreview"));
        // The order is saved once the preview is confirmed, which is why its ID can be read next.
        TestApp.answer("Print Preview", "Yes");
        Window report = TestApp.window("HSL - Report");
        orderID = TestApp.query("select ID from tblPorterageSalesOrder where SalesOrderNumber = ?", orderNumber);
        String text = ((com.crystaldecisions.reports.sdk.ReportClientDocument) field(report, "reportClientDoc")).getReportText();
        // The report text must name the report file and the saved order's ID.
        assertTrue(text, text.contains("PorterageSalesOrder.rpt") && text.contains("SalesOrderID: " + orderID));
        // Row 1 goes from 1 to 3 after the order was saved, so the sum of 5 below shows that Ok
        // saved the change: 2 + 3 = 5 cases.
        TestApp.onEdt(() -> { report.dispose(); model.setValueAt("3", 1, 2); });
        ok(details);
        assertEquals(5, ((Number) TestApp.query("select sum(CasesOrdered) from tblPorterageSalesOrderItem where PorterageSalesOrderID = ?", orderID)).intValue());
        // 5 cases at 50 make 250, and the lowest unit cost is the list price of 50.
        assertEquals(50.0 * 5, ((Number) TestApp.query("select TotalOrderPrice from tblPorterageSalesOrder where ID = ?", orderID)).doubleValue(), 0);
        assertEquals(50.0, ((Number) TestApp.query("select min(UnitCost) from tblPorterageSalesOrderItem where PorterageSalesOrderID = ?", orderID)).doubleValue(), 0);
        // the cases ordered are taken off the porterage stock
        assertEquals(120 - 24, porterageBottles(product1));
        assertEquals(120 - 36, porterageBottles(product2));
    }

    /** Finds the order by its number on the Porterage sales orders screen and opens it as a double click does. */
    static Window openOrder() throws Exception {
        Object screen = menu("Porterage sales orders");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Porterage Sales Order(s)");
        type(TestApp.find(find, PorterageSalesOrderSearch.class, 0), "porterageSalesOrderNumber", orderNumber);
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = field(screen, "porterageSalesOrdersModel");
        // The search is by order number, so exactly one row is awaited, and column 0 holds that
        // number.
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        assertEquals(shown(), 1, found.getRowCount());
        assertEquals(orderNumber, found.getValueAt(0, 0));
        // The details open through the screen's private method for row 0, reached by reflection
        // and run on the event thread; checked exceptions from invoke are rethrown unchecked.
        java.lang.reflect.Method open = screen.getClass().getDeclaredMethod("porterageSalesOrderDetails", int.class);
        open.setAccessible(true);
        TestApp.onEdt(() -> { try { open.invoke(screen, 0); } catch (Exception e) { throw new RuntimeException(e); } });
        return TestApp.window("Porterage Sales Order Details");
    }

    @Test
    public void porterageSalesOrderIsRaisedPrintedAndFound() throws Exception {
        raiseOrder();
        Window details = openOrder();
        assertEquals("H8 Porterage", ((PorterageSalesOrder) TestApp.find(details, PorterageSalesOrder.class, 0)).getPorterageCustomer());
        TestApp.onEdt(details::dispose);
    }

    @Test
    public void porterageCreditNoteReturnsStockAndIsFound() throws Exception {
        raiseOrder();
        // Stock is read before crediting because other tests and the shared order may already have
        // changed it.
        int before1 = porterageBottles(product1), before2 = porterageBottles(product2);
        Window order = openOrder();
        JTable orderItems = field(field(TestApp.find(order, PorterageSalesOrder.class, 0), "items"), "porterageSalesOrderItemTable");
        // Both order lines are selected, and the credit note then shows two rows.
        TestApp.onEdt(orderItems::selectAll);
        TestApp.click(TestApp.button(order, "Credit"));
        Window details = TestApp.window("Porterage Credit Note Details");
        PorterageCreditNote creditNote = TestApp.find(details, PorterageCreditNote.class, 0);
        select(creditNote, "raisedBy", "System");
        AbstractTableModel credited = field(field(creditNote, "items"), "porterageCreditNoteItemModel");
        assertEquals(2, credited.getRowCount());
        TestApp.onEdt(() -> {
            for (int row = 0; row < 2; row++) {
                // Column 4 takes the credit reason seeded in start, and column 5 takes the cases
                // credited, one per line.
                credited.setValueAt("H8 Back to porterage", row, 4);
                credited.setValueAt("1", row, 5);
            }
        });
        ok(details);
        TestApp.onEdt(order::dispose);
        // The credit note's number is CN followed by the order number.
        Object creditNoteID = TestApp.query("select ID from tblPorterageCreditNote where CreditNoteNumber = ?", "CN" + orderNumber);
        assertEquals(2, ((Number) TestApp.query("select sum(CasesCredited) from tblPorterageCreditNoteItem where PorterageCreditNoteID = ?", creditNoteID)).intValue());
        // One case back per product adds 12 bottles to each, and two cases at 50 make the total of
        // 100.
        assertEquals(before1 + 12, porterageBottles(product1));
        assertEquals(before2 + 12, porterageBottles(product2));
        assertEquals(2 * 50.0, ((Number) TestApp.query("select TotalCreditNotePrice from tblPorterageCreditNote where ID = ?", creditNoteID)).doubleValue(), 0);

        Object screen = menu("Porterage credit notes");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Porterage Credit Note(s)");
        type(TestApp.find(find, PorterageCreditNoteSearch.class, 0), "creditNoteNumber", "CN" + orderNumber);
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = field(screen, "porterageCreditNotesModel");
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        assertEquals(shown(), 1, found.getRowCount());
    }

    @Test
    public void porterageStockIsFoundByCustomer() throws Exception {
        // This test does not raise the order, so the bottles shown are compared with what
        // tblPorterageStock holds now, not with a fixed count.
        Object screen = menu("Porterage stock");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Porterage Stock");
        select(TestApp.find(find, PorterageStockSearch.class, 0), "customerName", "H8 Porterage");
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = field(screen, "porterageStockModel");
        for (int i = 0; i < 50 && found.getRowCount() != 2; i++) Thread.sleep(100);
        assertEquals(shown(), 2, found.getRowCount());
        // Row 0 is the gin, and column 4 shows its total bottles.
        assertEquals("H8 Gin", found.getValueAt(0, 0));
        assertEquals(String.valueOf(porterageBottles(product1)), String.valueOf(found.getValueAt(0, 4)));
    }

    @Test
    public void porterageStockExportClosedBeforeItEndsOpensNoWorkbook() throws Exception {
        long product = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive, ProductCategoryID",
                "H8EX", "H8 Export Gin", 12, 10.0, "F", insert("tblProductCategory", "ID, Name", "H8 Spirits"));
        // enough porterage stocks for the export to take over a second
        for (int i = 0; i < 1000; i++) insert("tblPorterageStock", "ID, CustomerID, ProductID, WholeCases, LooseBottles, TotalBottles", porterageCustomer, product, 1, 0, 12);
        String shown = exportClosed(menu("Porterage stock"), "Export Porterage Stock");
        // The extra rows are deleted before the check, so the porterage customer keeps only the
        // two stock rows the find test expects.
        ImportDataTest.update("delete from tblPorterageStock where ProductID = ?", product);
        assertEquals("", shown);
    }

    @Test
    public void porterageStockExportThatCannotWriteItsFileSaysWhy() throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        java.io.File folder = java.nio.file.Files.createTempDirectory("porterage").toFile();
        // a folder where the workbook should go
        new java.io.File(folder, "Stock.xlsx").mkdir();
        System.setProperty("java.io.tmpdir", folder.getPath());
        try {
            TestApp.click(TestApp.button((java.awt.Container) menu("Porterage stock"), "Export"));
            assertTrue(TestApp.answer("Error", "OK").contains("Stock.xlsx"));
        } finally {
            // java.io.tmpdir is restored for later tests, and the inner directory is deleted
            // before its folder, since File.delete removes only an empty directory.
            System.setProperty("java.io.tmpdir", tmp);
            new java.io.File(folder, "Stock.xlsx").delete();
            folder.delete();
        }
    }

    @Test
    public void porterageCreditNoteRaisedAgainFromTheSameOrderStillClosesOnCancel() throws Exception {
        raiseOrder();
        Window order = openOrder();
        JTable orderItems = field(field(TestApp.find(order, PorterageSalesOrder.class, 0), "items"), "porterageSalesOrderItemTable");
        TestApp.onEdt(orderItems::selectAll);
        // Credit is pressed twice on the same order; each credit note window is cancelled without
        // saving and must close both times.
        for (int i = 0; i < 2; i++) {
            TestApp.click(TestApp.button(order, "Credit"));
            Window details = TestApp.window("Porterage Credit Note Details");
            TestApp.click(TestApp.button(details, "Cancel"));
            TestApp.answer("Save Changes", "No");
            SuppliersAndTransportTest.waitUntilClosed(details);
        }
        TestApp.onEdt(order::dispose);
    }

    @Test
    public void porterageCreditNoteWhoseCustomerIsNoLongerPorterageKeepsItOnSave() throws Exception {
        // The customer has Porterage F, and the credit note inserted below names it as both its
        // porterage customer and its customer.
        long former = insert("tblCustomer", "ID, TradingName, Porterage", "H8 Former porterage", "F");
        Object system = TestApp.query("select UserID from tblUser where UserName like 'System%'");
        long creditNote = insert("tblPorterageCreditNote", "ID, CreditNoteNumber, PorterageCustomerID, CustomerID, RaisedDate, RaisedByUserID",
                "H8CNFORMER", former, former, java.sql.Date.valueOf("2020-01-01"), system);
        Object screen = menu("Porterage credit notes");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Porterage Credit Note(s)");
        type(TestApp.find(find, PorterageCreditNoteSearch.class, 0), "creditNoteNumber", "H8CNFORMER");
        TestApp.click(TestApp.button(find, "Ok"));
        AbstractTableModel found = field(screen, "porterageCreditNotesModel");
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        assertEquals(shown(), 1, found.getRowCount());
        java.lang.reflect.Method open = screen.getClass().getDeclaredMethod("porterageCreditNoteDetails", int.class);
        open.setAccessible(true);
        TestApp.onEdt(() -> { try { open.invoke(screen, 0); } catch (Exception e) { throw new RuntimeException(e); } });
        Window details = TestApp.window("Porterage Credit Note Details");
        // Typing a note changes the credit note, so Ok tries to save it.
        type(TestApp.find(details, PorterageCreditNote.class, 0), "notes", "H8 note");
        TestApp.click(TestApp.button(details, "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Please select a porterage customer"));
        TestApp.click(TestApp.button(details, "Cancel"));
        TestApp.answer("Save Changes", "No");
        SuppliersAndTransportTest.waitUntilClosed(details);
        // Cancelling without saving leaves the stored PorterageCustomerID as it was.
        assertEquals(former, ((Number) TestApp.query("select PorterageCustomerID from tblPorterageCreditNote where ID = ?", creditNote)).longValue());
    }
}
