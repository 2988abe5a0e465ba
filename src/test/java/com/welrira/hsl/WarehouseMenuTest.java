/*
 * Exercises the Warehouse menu and the order toolbar buttons of the running application. start
 * writes the warehouses, customer, products and landed stock straight to the database; each test
 * opens a screen through menu, menuLater or a toolbar button, fills private fields reached through
 * field, confirms with ok or message, then checks rows with TestApp.query. No test order is fixed,
 * so raiseOrder raises the shared order lazily, and stock tests compare bottles with a count read
 * just before. Helpers poll in 100 ms steps and put the showing dialogs, from shown, into failure
 * messages.
 */
package com.welrira.hsl;

import static org.junit.Assert.*;

import java.awt.Window;
import java.lang.reflect.Field;
import javax.swing.*;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

import com.welrira.textfields.AutoCompleteComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class WarehouseMenuTest {

    /**
     * IDs of the rows start inserts, shared by all tests.
     */
    static long mainWarehouse, secondWarehouse, customer, product1, product2, stockItem1, stockItem2;

    /**
     * Each product gets one rotation of 10 cases in the main warehouse, 10 × 12 = 120 bottles; the
     * credit, complaint and return reasons are inserted so screens can choose them by name.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
        // set-up data: two warehouses, a customer, two products, each with 10 cases of 12 bottles landed in the main warehouse
        mainWarehouse = insert("tblWarehouse", "ID, Name, SalesOrderNumberCode, TransferOrderNumberCode, EmailSalesOrderTo", "Main", "7", "8", "orders@main.test");
        secondWarehouse = insert("tblWarehouse", "ID, Name", "Second");
        customer = insert("tblCustomer", "ID, TradingName", "Warehouse Customer");
        product1 = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive", "P1", "Warehouse Gin", 12, 10.0, "F");
        product2 = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive", "P2", "Warehouse Rum", 12, 10.0, "F");
        stockItem1 = stock(product1, mainWarehouse, 10);
        stockItem2 = stock(product2, mainWarehouse, 10);
        insert("tblCreditReason", "ID, Name, CreditReasonCategoryID", "Short delivered", 1);
        insert("tblComplaintReason", "ID, Name", "Broken");
        insert("tblReturnReason", "ID, Name", "Wrong product");
    }

    /**
     * Takes a new ID from IDGenerator and binds it to the first placeholder, so columns must name
     * ID first; one "?" plus ", ?" per value gives the rest, e.g. two values build "values (?, ?,
     * ?)". Each insert commits on Params.db, and the new ID is returned.
     */
    static long insert(String table, String columns, Object... values) throws Exception {
        long id = IDGenerator.getID(table, "ID");
        java.sql.PreparedStatement ps = Params.db.prepareStatement("insert into " + table + " (" + columns + ") values (?" + ", ?".repeat(values.length) + ")");
        ps.setLong(1, id);
        for (int i = 0; i < values.length; i++) ps.setObject(i + 2, values[i]);
        ps.executeUpdate();
        ps.close();
        Params.db.commit();
        return id;
    }

    /**
     * Lands full cases of a product as one tblStock row and one tblStockItem rotation named "R"
     * plus the product ID, dated today, nothing held, not frozen or duty paid. Bottles are cases ×
     * 12, matching the products inserted here: 10 cases give 120. Returns the stock item ID.
     */
    static long stock(long product, long warehouse, int cases) throws Exception {
        long stock = insert("tblStock", "ID, ProductID, WarehouseID, WholeCases, LooseBottles, TotalBottles, WholeCasesHeld, LooseBottlesHeld, TotalBottlesHeld",
                            product, warehouse, cases, 0, cases * 12, 0, 0, 0);
        return insert("tblStockItem", "ID, StockID, RotationNumber, LandedAtWarehouseDate, TotalBottlesLanded, WholeCases, LooseBottles, TotalBottles, WholeCasesHeld, LooseBottlesHeld, TotalBottlesHeld, Frozen, DutyPaid",
                      stock, "R" + product, new java.sql.Date(System.currentTimeMillis()), cases * 12, cases, 0, cases * 12, 0, 0, 0, "F", "F");
    }

    /** Clicks Warehouse > item and returns the screen it shows; no error may be shown. */
    static Object menu(String item) throws Exception {
        // menuLater queues the click, the empty onEdt call follows it, and any dialog showing then
        // fails the test with its text as the message.
        menuLater(item);
        TestApp.onEdt(() -> { });
        assertEquals(shown(), "", shown());
        return Params.navigation.getCurrentApplicationScreen().getScreenObject();
    }

    /** The titles and texts of the dialogs showing, for failure messages. */
    static String shown() {
        // Each showing dialog adds "title: text" and a newline; frames are left out, so an empty
        // string means no dialog is open.
        StringBuilder text = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof java.awt.Dialog) text.append(((java.awt.Dialog) w).getTitle()).append(": ").append(TestApp.text(w)).append('\n');
        return text.toString();
    }

    /** Presses the screen's Export and closes its progress dialog at once, as a user cancels it; returns the dialogs then showing, after closing them. */
    static String exportClosed(Object screen, String title) throws Exception {
        // The progress window, found by its title, is disposed as soon as it appears; the dialogs
        // still showing are read before ReportData.close and a half-second pause, and a non-empty
        // result tells the caller the closed export went on to show something.
        TestApp.click(TestApp.button((java.awt.Container) screen, "Export"));
        TestApp.onEdt(TestApp.window(title)::dispose);
        TestApp.onEdt(() -> { });
        String shown = shown();
        ReportData.close();
        Thread.sleep(500);
        return shown;
    }

    /** The value of a (private) field of the object. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass is not found and NoSuchFieldException is thrown; the cast to T is unchecked,
        // so a wrong type fails where the caller uses the value.
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(object);
    }

    /**
     * The text is set on the event thread, where Swing components must be changed.
     */
    static void type(Object object, String name, String text) throws Exception {
        JTextComponent c = field(object, name);
        TestApp.onEdt(() -> c.setText(text));
    }

    @Test
    public void warehouseIsAddedThroughItsScreen() throws Exception {
        menu("Warehouses");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Warehouse Details");
        Object panel = TestApp.find(details, Warehouse.class, 0);
        type(panel, "warehouseName", "Warehouse A");
        ok(details);
        assertEquals(1, ((Number) TestApp.query("select count(*) from tblWarehouse where Name = ?", "Warehouse A")).intValue());
    }

    static Object orderID;
    static String orderNumber;

    /** Raises the sales order with two items from the toolbar (once), refusing more than the free stock first. */
    static synchronized void raiseOrder() throws Exception {
        // synchronized and guarded by orderID being null, so the order is raised once however many
        // tests call it and in whatever order; 2 and 3 cases make the 5 cases the first test sums.
        if (orderID == null) orderID = TestApp.query("select ID from tblSalesOrder where SalesOrderNumber = ?", orderNumber = raise("S.O.", "2", "3"));
    }

    /** Raises an order of the two products from the toolbar button with these cases and returns its number. */
    static String raise(String button, String cases1, String cases2) throws Exception {
        // The toolbar button is found by its text (S.O. or Breaker); Main and Warehouse Customer
        // are chosen by prefix through select.
        TestApp.click(TestApp.button(Params.navigation.getToolBar(), button));
        Window details = TestApp.window("Sales Order Details");
        SalesOrder order = TestApp.find(details, SalesOrder.class, 0);
        select(order, "warehouseName", "Main");
        select(order, "customerName", "Warehouse Customer");
        SalesOrderItems items = field(order, "items");
        // Adding an item opens a Products chooser, which is disposed; every row of the Stock Items
        // chooser that follows is selected, giving one order row per rotation listed there.
        TestApp.onEdt(() -> items.add());
        TestApp.window("Products").dispose();
        Window stockItems = TestApp.window("Stock Items");
        JTable table = field(field(items, "chooseStockItem"), "chooseStockItemTable");
        TestApp.onEdt(() -> table.selectAll());
        TestApp.click(TestApp.button(stockItems, "Ok"));
        javax.swing.table.AbstractTableModel model = field(items, "salesOrderItemModel");
        // The rows arrive after Ok, so the model is polled for up to five seconds for two rows.
        for (int i = 0; i < 50 && model.getRowCount() < 2; i++) Thread.sleep(100);
        assertEquals(shown(), 2, model.getRowCount());

        // more than the free stock of the rotation is refused
        SwingUtilities.invokeLater(() -> model.setValueAt("11", 0, 3));
        assertTrue(TestApp.answer("Error", "OK").contains("There is not enough stock available on the stock item"));
        // Column 3 holds the cases; the number is read before ok, which waits for the window to
        // close.
        TestApp.onEdt(() -> { model.setValueAt(cases1, 0, 3); model.setValueAt(cases2, 1, 3); });
        String number = ((JTextComponent) field(order, "salesOrderNumber")).getText();
        ok(details);
        return number;
    }

    @Test
    public void salesOrderIsRaisedFromTheToolbarFoundAndPrinted() throws Exception {
        raiseOrder();
        // 2 + 3 cases from raiseOrder; a plain S.O. order is marked for transmission and not as a
        // breaker.
        assertEquals(5, ((Number) TestApp.query("select sum(CasesOrdered) from tblSalesOrderItem where SalesOrderID = ?", orderID)).intValue());
        assertEquals("T", TestApp.query("select TransmitToLCB from tblSalesOrder where ID = ?", orderID));
        assertEquals("F", TestApp.query("select Breaker from tblSalesOrder where ID = ?", orderID));

        // the Breaker button raises a breaker order, which takes its stock
        int before = bottles(stockItem1);
        String breaker = raise("Breaker", "1", "0");
        assertEquals(before - 12, bottles(stockItem1));
        assertEquals("T", TestApp.query("select Breaker from tblSalesOrder where SalesOrderNumber = ?", breaker));
        assertEquals(1, ((Number) TestApp.query("select count(*) from tblSalesOrder where SalesOrderNumber = ?", breaker)).intValue());

        // an order without a warehouse is refused, once
        TestApp.click(TestApp.button(Params.navigation.getToolBar(), "S.O."));
        Window empty = TestApp.window("Sales Order Details");
        TestApp.click(TestApp.button(empty, "Ok"));
        assertTrue(message("Error").contains("Please select a warehouse"));
        Thread.sleep(500);
        assertEquals("", shown());
        TestApp.click(TestApp.button(empty, "Cancel"));
        TestApp.answer("Save Changes", "No");

        Object screen = menu("Sales orders");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Sales Order(s)");
        // Finding by the order number must give one row with that number in column 0; the model is
        // polled for up to five seconds.
        type(TestApp.find(find, SalesOrderSearch.class, 0), "salesOrderNumber", orderNumber);
        TestApp.click(TestApp.button(find, "Ok"));
        javax.swing.table.AbstractTableModel found = field(screen, "salesOrdersModel");
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        assertEquals(shown(), 1, found.getRowCount());
        assertEquals(orderNumber, found.getValueAt(0, 0));

        // open it as a double click does and preview it through the report stand-in
        java.lang.reflect.Method open = screen.getClass().getDeclaredMethod("salesOrderDetails", int.class);
        open.setAccessible(true);
        TestApp.onEdt(() -> { try { open.invoke(screen, 0); } catch (Exception e) { throw new RuntimeException(e); } });
        Window details = TestApp.window("Sales Order Details");
        SalesOrder order = TestApp.find(details, SalesOrder.class, 0);
        // Print preview asks for confirmation; the report window's document text must name
        // SalesOrder.rpt and pass the order ID as SalesOrderID.
        TestApp.click(field(order, "printPreview"));
        TestApp.answer("Print Preview", "Yes");
        Window report = TestApp.window("HSL - Report");
        String text = ((com.crystaldecisions.reports.sdk.ReportClientDocument) field(report, "reportClientDoc")).getReportText();
        assertTrue(text, text.contains("SalesOrder.rpt") && text.contains("SalesOrderID: " + orderID));
        TestApp.onEdt(() -> { report.dispose(); details.dispose(); });
    }

    /** Clicks Warehouse > item later on the event thread (the item opens a modal dialog). */
    static void menuLater(String item) throws Exception {
        // Looks in every menu titled Warehouse and clicks each item with this text; getItem
        // returns null for separators, hence the check, and when nothing matches nothing is
        // clicked and no error is raised.
        JMenuBar bar = ((Application) Params.frame).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if ("Warehouse".equals(bar.getMenu(i).getText()))
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                    if (bar.getMenu(i).getItem(j) != null && item.equals(bar.getMenu(i).getItem(j).getText()))
                        TestApp.click(bar.getMenu(i).getItem(j));
    }

    /** Waits for a message box with this title (other windows may share it), presses its OK and returns its text. */
    static String message(String title) throws Exception {
        // Polls every 100 ms for up to 30 seconds; a dialog counts only when it holds a
        // JOptionPane, so another window with the same title is skipped. Its text is read before
        // OK is pressed, and a timeout throws an AssertionError listing the dialogs showing.
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle())
                        && !TestApp.all(w, JOptionPane.class).isEmpty()) {
                    String text = TestApp.text(w);
                    TestApp.click(TestApp.button(w, "OK"));
                    return text;
                }
            Thread.sleep(100);
        }
        throw new AssertionError("No message " + title + "\n" + shown());
    }

    /** Closes the dialogs left showing (the picking report that the desktop may fail to open, the load's progress). */
    static void closeDialogs() throws Exception {
        // Disposes every showing dialog in one pass on the event thread; frames stay open.
        TestApp.onEdt(() -> { for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof java.awt.Dialog) w.dispose(); });
    }

    /**
     * Polls the query up to 100 times, 10 seconds in all, then asserts; expected is compared with
     * equals, so it must be of the same class as the value the query returns.
     */
    static void waitFor(String sql, Object expected, Object... values) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(TestApp.query(sql, values)); i++) Thread.sleep(100);
        assertEquals(shown(), expected, TestApp.query(sql, values));
    }

    @Test
    public void salesOrderIsTransmittedByFtpAndItsPickingAndInvoiceAreLoaded() throws Exception {
        raiseOrder();
        // A local FTP server on a temporary home directory, user lcb and password secret, receives
        // the transmission; finally stops it whatever happens.
        java.io.File home = java.nio.file.Files.createTempDirectory("lcb").toFile();
        org.apache.ftpserver.FtpServer server = TestApp.ftpServer("lcb", "secret", home);
        try {
            // The parameters row with ID 1 is pointed at the local server and committed before the
            // transmit screen runs.
            java.sql.PreparedStatement ps = Params.db.prepareStatement("update tblParameters set LCBFTPHostname = ?, LCBFTPUsername = ?, LCBFTPPassword = ? where ID = 1");
            ps.setString(1, "127.0.0.1"); ps.setString(2, "lcb"); ps.setString(3, "secret");
            ps.executeUpdate(); ps.close(); Params.db.commit();

            menuLater("Transmit sales orders");
            Window transmit = TestApp.window("HSL - Transmit Sales Orders");
            JComboBox<?> fileType = TestApp.find(transmit, JComboBox.class, 0);
            // With the LCB file type chosen, Start sends the pending orders and the message box
            // must report success.
            TestApp.onEdt(() -> fileType.setSelectedIndex(TransmitSalesOrdersToLCB.fileType_LCB));
            TestApp.click(TestApp.button(transmit, "Start"));
            String done = message("HSL - Transmit Sales Orders");
            assertTrue(done, done.contains("The sales orders have been transmitted"));
        } finally {
            server.stop();
        }
        // The order links to its file row through TransmittedToLCBFileID; only the file name is
        // taken from the stored path to find the upload in the FTP home, whose text must hold the
        // order number and both product codes.
        Object fileID = TestApp.query("select TransmittedToLCBFileID from tblSalesOrder where ID = ?", orderID);
        String sent = new java.io.File((String) TestApp.query("select Filename from tblLCBTransmissionFile where ID = ?", fileID)).getName();
        java.io.File uploaded = new java.io.File(home, sent);
        assertTrue(uploaded.getPath(), uploaded.isFile());
        String content = new String(java.nio.file.Files.readAllBytes(uploaded.toPath()));
        assertTrue(content, content.contains(orderNumber) && content.contains("P1") && content.contains("P2"));

        // the warehouse confirms the picking of both rotations
        java.io.File picking = java.io.File.createTempFile("picking", ".csv");
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        try (java.io.PrintWriter w = new java.io.PrintWriter(picking)) {
            w.println("a,b,Order,Product,Rotation,Cases,Bottles,Line,Date,Excise,Customs,VAT,Charge,InvoiceCases,LineInvoiceCases,p,TotalBottles");
            w.println("x,y," + orderNumber + ",P1,R" + product1 + ",2,0,1," + date + ",0,0,0,0,2,2,z,24");
            w.println("x,y," + orderNumber + ",P2,R" + product2 + ",3,0,2," + date + ",0,0,0,0,3,3,z,36");
        }
        menuLater("Load order picking confirmation file");
        Window choose = TestApp.window("Order Picking Confirmation");
        JFileChooser chooser = TestApp.find(choose, JFileChooser.class, 0);
        TestApp.onEdt(() -> chooser.setSelectedFile(picking));
        TestApp.click(TestApp.button(choose, "Okay"));
        // Loading must mark the order received and both its items picked.
        waitFor("select ReceivedByLCB from tblSalesOrder where ID = ?", "T", orderID);
        waitFor("select count(*) from tblSalesOrderItem where SalesOrderID = ? and PickedByWarehouse = 'T'", 2, orderID);
        // Any error dialog of the load is given up to five seconds to show, then closeDialogs
        // disposes whatever is left.
        for (int i = 0; i < 50 && shown().indexOf("Error") < 0; i++) Thread.sleep(100);
        closeDialogs();

        // and its invoice
        java.io.File invoice = java.io.File.createTempFile("invoice", ".xlsx");
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(); java.io.FileOutputStream out = new java.io.FileOutputStream(invoice)) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet();
            String[] cells = {orderNumber, "0", "INV" + orderNumber, date};
            org.apache.poi.ss.usermodel.Row row = sheet.createRow(0);
            for (int i = 0; i < cells.length; i++) row.createCell(i).setCellValue(cells[i]);
            book.write(out);
        }
        menuLater("Import order invoice details");
        Window importer = TestApp.window("Import Sales Order Invoice Details");
        TestApp.onEdt(() -> TestApp.find(importer, JTextField.class, 0).setText(invoice.getPath()));
        TestApp.click(TestApp.button(importer, "Start"));
        // Importing it must mark the order invoiced and store that invoice number.
        waitFor("select Invoiced from tblSalesOrder where ID = ?", "T", orderID);
        assertEquals("INV" + orderNumber, TestApp.query("select SageInvoiceNumber from tblSalesOrder where ID = ?", orderID));
        TestApp.onEdt(importer::dispose);
    }

    /** Extracts the pending orders to an LCB-XML file without transmitting it and returns the file's text; the orders of the other cases stay pending. */
    static String extractXml(long salesOrder) throws Exception {
        menuLater("Transmit sales orders");
        Window transmit = TestApp.window("HSL - Transmit Sales Orders");
        JComboBox<?> fileType = TestApp.find(transmit, JComboBox.class, 0);
        JCheckBox send = TestApp.find(transmit, JCheckBox.class, 0);
        // The XML file type is chosen with the send box cleared, so the file is only written; the
        // message box is answered whatever it says.
        TestApp.onEdt(() -> { fileType.setSelectedIndex(TransmitSalesOrdersToLCB.fileType_LCB_XML); send.setSelected(false); });
        TestApp.click(TestApp.button(transmit, "Start"));
        message("HSL - Transmit Sales Orders");
        // The file row is found through the given sales order; every sales and transfer order
        // linked to it is unlinked and committed, so the next call extracts them again, and the
        // text is read from the path stored on the file row.
        Object fileID = TestApp.query("select TransmittedToLCBFileID from tblSalesOrder where ID = ?", salesOrder);
        for (String table : new String[] {"tblSalesOrder", "tblTransferOrder"}) {
            java.sql.PreparedStatement ps = Params.db.prepareStatement("update " + table + " set TransmittedToLCBFileID = null where TransmittedToLCBFileID = ?");
            ps.setObject(1, fileID); ps.executeUpdate(); ps.close();
        }
        Params.db.commit();
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get((String) TestApp.query("select Filename from tblLCBTransmissionFile where ID = ?", fileID))));
    }

    @Test
    public void xmlOrdersGiveTheExciseAndCustomsDefermentAccountsEachInItsOwnTag() throws Exception {
        // The customer's excise and customs accounts end in 1 and the warehouse's in 2; a transfer
        // into that warehouse and a sales order for that customer are extracted together, and the
        // loop checks each pair, i = 1 and i = 2, in its own tag.
        long c = insert("tblCustomer", "ID, TradingName, LCBExciseDutyAccount, LCBCustomsDutyAccount", "Deferment Customer", "EXC1", "CUS1");
        long w = insert("tblWarehouse", "ID, Name, LCBExciseDutyAccount, LCBCustomsDutyAccount", "Deferment Bond", "EXC2", "CUS2");
        insert("tblTransferOrder", "ID, TransferOrderNumber, WarehouseID, TransmitToLCB", "D2", w, "T");
        String xml = extractXml(insert("tblSalesOrder", "ID, SalesOrderNumber, CustomerID, TransmitToLCB", "D1", c, "T"));
        for (int i = 1; i <= 2; i++)
            assertTrue(xml, xml.contains("<ExciseDefermentNumber>EXC" + i + "<") && xml.contains("<CustomsDefermentNumber>CUS" + i + "<"));
    }

    @Test
    public void aTransferToAWarehouseWithAnAmpersandInItsNameIsExtractedAsWellFormedXml() throws Exception {
        long w = insert("tblWarehouse", "ID, Name", "Smith & Sons");
        insert("tblTransferOrder", "ID, TransferOrderNumber, WarehouseID, TransmitToLCB", "D3", w, "T");
        String xml = extractXml(insert("tblSalesOrder", "ID, SalesOrderNumber, CustomerID, TransmitToLCB", "D4", customer, "T"));
        // parse throws on XML that is not well formed, failing the test; the name must also appear
        // escaped as &amp;.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        assertTrue(xml, xml.contains("<DeliveryName>Smith &amp; Sons</DeliveryName>"));
    }

    static int bottles(long stockItem) throws Exception {
        // TotalBottles of a rotation now, the figure the stock tests compare before and after.
        return ((Number) TestApp.query("select TotalBottles from tblStockItem where ID = ?", stockItem)).intValue();
    }

    /** Picks the stock item in the open Stock Items chooser of the screen (choosing the warehouse when it is free) and presses Ok. */
    static void choose(Object owner, String warehouse, long stockItem) throws Exception {
        // The warehouse is set only when its box is enabled; the selection is cleared and each row
        // whose column 0 key equals the stock item ID, compared as a Long, is selected, so only
        // that rotation is chosen.
        Window stockItems = TestApp.window("Stock Items");
        ChooseStockItem chooser = field(owner, "chooseStockItem");
        AutoCompleteComboBox warehouseBox = field(chooser, "warehouseName");
        if (warehouseBox.isEnabled()) TestApp.onEdt(() -> warehouseBox.setSelectedItem(warehouse));
        JTable table = field(chooser, "chooseStockItemTable");
        javax.swing.table.AbstractTableModel model = field(chooser, "chooseStockItemModel");
        TestApp.onEdt(() -> {
            table.clearSelection();
            for (int i = 0; i < table.getRowCount(); i++)
                if (Long.valueOf(stockItem).equals(((ChooseStockItem.ChooseStockItemModel) model).getKeyValueAt(i, 0))) table.addRowSelectionInterval(i, i);
        });
        TestApp.click(TestApp.button(stockItems, "Ok"));
    }

    @Test
    public void stockIsFoundHeldAndTransferredBetweenWarehouses() throws Exception {
        // the landed stock is found on the Stock screen
        Object stock = menu("Stock");
        // Finding by product code P2 must give exactly one stock row.
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Stock");
        type(TestApp.find(find, StockSearch.class, 0), "productCode", "P2");
        TestApp.click(TestApp.button(find, "Ok"));
        javax.swing.table.AbstractTableModel found = field(stock, "stockModel");
        for (int i = 0; i < 50 && found.getRowCount() != 1; i++) Thread.sleep(100);
        assertEquals(shown(), 1, found.getRowCount());

        // one case of it is held
        int before = bottles(stockItem2);
        Object held = menu("Held stock");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        choose(held, "Main", stockItem2);
        javax.swing.table.AbstractTableModel heldModel = field(held, "heldStockModel");
        for (int i = 0; i < 50 && heldModel.getRowCount() == 0; i++) Thread.sleep(100);
        // The new hold is the last row; column 0 takes the date, 5 the cases, 7 the user and 8 the
        // reason.
        int row = heldModel.getRowCount() - 1;
        JTable heldTable = field(held, "heldStockTable");
        TestApp.onEdt(() -> {
            heldModel.setValueAt(new java.util.Date(), row, 0);
            heldModel.setValueAt("1", row, 5);
            heldModel.setValueAt("System", row, 7);
            // the reason is still in its multi-line editor when Save is pressed
            heldTable.editCellAt(row, 8);
            ((javax.swing.JTextArea) ((com.welrira.utils.MultiLineCellEditor) heldTable.getCellEditor()).getComponent()).setText("Damaged label");
        });
        // The reason is still in its open cell editor, so saving must take the editor's text; save
        // is queued with invokeLater and the empty onEdt call follows it.
        SwingUtilities.invokeLater(() -> Params.navigation.saveAction.actionPerformed(null));
        TestApp.onEdt(() -> { });
        // Holding 1 case moves 12 bottles off the rotation into TotalBottlesHeld, and the user
        // chosen as System is stored as SYSTEM.
        assertEquals(shown(), before - 12, bottles(stockItem2));
        assertEquals(12, ((Number) TestApp.query("select TotalBottlesHeld from tblStockItem where ID = ?", stockItem2)).intValue());
        assertEquals("SYSTEM", TestApp.query("select HeldByUserID from tblHeldStock where StockItemID = ?", stockItem2));
        assertEquals("Damaged label", TestApp.query("select ReasonHeld from tblHeldStock where StockItemID = ?", stockItem2));

        // one case of the other product goes to the second warehouse
        before = bottles(stockItem1);
        menu("Warehouse stock transfers");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Warehouse Stock Transfer Details");
        TransferOrder transfer = TestApp.find(details, TransferOrder.class, 0);
        AutoCompleteComboBox from = field(transfer, "oldWarehouseName"), to = field(transfer, "newWarehouseName");
        TestApp.onEdt(() -> { from.setSelectedItem("Main"); to.setSelectedItem("Second"); });
        TransferOrderItems items = field(transfer, "items");
        TestApp.onEdt(() -> items.add());
        TestApp.window("Products").dispose();
        choose(items, "Main", stockItem1);
        javax.swing.table.AbstractTableModel model = field(items, "transferOrderItemModel");
        for (int i = 0; i < 50 && model.getRowCount() == 0; i++) Thread.sleep(100);
        TestApp.onEdt(() -> {
            // Column 3 takes the cases, 8 the rotation number NEW for the stock landed in the
            // second warehouse and 9 its cases; the first Ok must be refused for want of a landed
            // date.
            model.setValueAt("1", 0, 3);
            model.setValueAt("NEW", 0, 8);
            model.setValueAt("1", 0, 9);
        });
        TestApp.click(TestApp.button(details, "Ok"));
        assertTrue(message("Error").contains("Please enter a landed at warehouse date"));

        // the read-only date pickers take their dates from the drop-down month
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        chooseDay(field(transfer, "deliveredToWarehouseDate"), today);
        chooseDay(field(transfer, "landedAtWarehouseDate"), today);
        ok(details);
        java.sql.Date date = java.sql.Date.valueOf(java.time.LocalDate.now());
        // One transfer must reach the second warehouse dated today both ways, its source rotation
        // must lose 12 bottles and rotation NEW there must hold 12.
        assertEquals(1, ((Number) TestApp.query("select count(*) from tblTransferOrder where WarehouseID = ? and DeliveredToWarehouseDate = ? and LandedAtWarehouseDate = ?",
                                                secondWarehouse, date, date)).intValue());
        assertEquals(before - 12, bottles(stockItem1));
        assertEquals(12, ((Number) TestApp.query("select tblStockItem.TotalBottles from tblStockItem join tblStock on tblStock.ID = tblStockItem.StockID"
                                                  + " where RotationNumber = 'NEW' and WarehouseID = ?", secondWarehouse)).intValue());
    }

    @Test
    public void aHoldEditedAndDeletedBeforeSavingReleasesItsStoredAmount() throws Exception {
        int before = bottles(stockItem2);
        Object held = menu("Held stock");
        javax.swing.table.AbstractTableModel heldModel = field(held, "heldStockModel");
        // The count before adding is also the index of the new hold's row.
        int rows = heldModel.getRowCount();
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        choose(held, "Main", stockItem2);
        for (int i = 0; i < 50 && heldModel.getRowCount() == rows; i++) Thread.sleep(100);
        TestApp.onEdt(() -> {
            heldModel.setValueAt(new java.util.Date(), rows, 0);
            heldModel.setValueAt("1", rows, 5);
            heldModel.setValueAt("System", rows, 7);
            // Saving on the event thread right after the edits stores a hold of 1 case, 12 bottles
            // taken off.
            Params.navigation.saveAction.actionPerformed(null);
        });
        assertEquals(shown(), before - 12, bottles(stockItem2));

        // three cases typed over the one held, then the row is deleted unsaved: the one case held comes back
        JTable table = field(held, "heldStockTable");
        // 3 cases are typed over the saved 1 without saving, the row is selected and deleted, and
        // the confirmation is answered Yes; the rotation must get back the 12 bottles stored, not
        // the 36 typed, ending at the count read before.
        TestApp.onEdt(() -> { heldModel.setValueAt("3", rows, 5); table.setRowSelectionInterval(rows, rows); });
        SwingUtilities.invokeLater(() -> Params.navigation.deleteAction.actionPerformed(null));
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(shown(), before, bottles(stockItem2));
    }

    /** Presses the "..." of the date picker and the day in its drop-down month. */
    static void chooseDay(com.standbysoft.component.date.swing.JDatePicker picker, int day) throws Exception {
        // Presses the picker's "..." button, then in every window presses the button labelled with
        // the day in each showing popup menu.
        TestApp.click(TestApp.button(picker, "..."));
        TestApp.onEdt(() -> { });
        for (Window w : Window.getWindows())
            for (JPopupMenu month : TestApp.all(w, JPopupMenu.class))
                if (month.isShowing()) TestApp.click(TestApp.button(month, String.valueOf(day)));
        TestApp.onEdt(() -> { });
    }

    /** Selects the first entry of the combo box that starts with the text. */
    static void select(Object owner, String combo, String text) throws Exception {
        JComboBox<?> box = field(owner, combo);
        // The first item whose String.valueOf starts with text is selected and the lambda returns;
        // if none matches, fail names the box and the text.
        TestApp.onEdt(() -> {
            for (int i = 0; i < box.getItemCount(); i++)
                if (String.valueOf(box.getItemAt(i)).startsWith(text)) { box.setSelectedIndex(i); return; }
            fail(combo + " has no " + text);
        });
    }

    /** Picks the product in the open Products chooser of the owner and presses Ok. */
    static void chooseProduct(Object owner, long product) throws Exception {
        Window products = TestApp.window("Products");
        ChooseProduct chooser = field(owner, "chooseProduct");
        JTable table = field(chooser, "chooseProductTable");
        ChooseProduct.ChooseProductModel model = field(chooser, "chooseProductModel");
        // Waits up to five seconds for the chooser's rows, then selects, after clearing, each row
        // whose key equals the product ID, and presses Ok.
        for (int i = 0; i < 50 && table.getRowCount() == 0; i++) Thread.sleep(100);
        TestApp.onEdt(() -> {
            table.clearSelection();
            for (int i = 0; i < table.getRowCount(); i++)
                if (model.getKeyValueAt(i) == product) table.addRowSelectionInterval(i, i);
        });
        TestApp.click(TestApp.button(products, "Ok"));
    }

    static void ok(Window details) throws Exception {
        TestApp.click(TestApp.button(details, "Ok"));
        // Waits up to 10 seconds for the window to close; if it stays open the test fails with the
        // dialogs showing, where a refused save's message appears.
        for (int i = 0; i < 100 && details.isShowing(); i++) Thread.sleep(100);
        assertFalse(shown(), details.isShowing());
    }

    @Test
    public void creditNoteComplaintAndReturnAreRaisedAgainstTheOrder() throws Exception {
        raiseOrder();
        SalesOrderDetails opened = new SalesOrderDetails(Params.navigation);
        // The order is opened through SalesOrderDetails.find with its ID on the event thread;
        // every item row is selected before Credit.
        TestApp.onEdt(() -> { try { opened.find(0, ((Number) orderID).longValue(), false, false); } catch (Exception e) { throw new RuntimeException(e); } });
        Window order = TestApp.window("Sales Order Details");
        JTable orderItems = field(field(TestApp.find(order, SalesOrder.class, 0), "items"), "salesOrderItemTable");
        TestApp.onEdt(orderItems::selectAll);
        TestApp.click(TestApp.button(order, "Credit"));
        Window details = TestApp.window("Credit Note Details");
        CreditNote creditNote = TestApp.find(details, CreditNote.class, 0);
        select(creditNote, "raisedBy", "System");
        javax.swing.table.AbstractTableModel credited = field(field(creditNote, "items"), "creditNoteItemModel");
        assertEquals(2, credited.getRowCount());
        // Each of the two credit rows gets Short delivered in column 5, 1 case in 6 and a claim
        // reference in 12; the note is numbered CN plus the order number and must credit 1 + 1
        // cases.
        TestApp.onEdt(() -> {
            for (int row = 0; row < 2; row++) {
                credited.setValueAt("Short delivered", row, 5);
                credited.setValueAt("1", row, 6);
                credited.setValueAt("CLM" + row, row, 12);
            }
        });
        ok(details);
        TestApp.onEdt(order::dispose);
        Object creditNoteID = TestApp.query("select ID from tblCreditNote where CreditNoteNumber = ?", "CN" + orderNumber);
        assertEquals(2, ((Number) TestApp.query("select sum(CasesCredited) from tblCreditNoteItem where CreditNoteID = ?", creditNoteID)).intValue());

        menu("Complaints");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        details = TestApp.window("Complaint Details");
        Complaint complaint = TestApp.find(details, Complaint.class, 0);
        // Include-all-customers is ticked before the customer is chosen; the product 1 row takes 2
        // in column 3, which must be stored as QuantityBottles, L1 in 4, a price in 5 and the
        // reason in 7.
        TestApp.onEdt(((JCheckBox) field(complaint, "includeAllCustomers"))::doClick);
        select(complaint, "customerName", "Warehouse Customer");
        select(complaint, "raisedBy", "System");
        type(complaint, "complaintReference", orderNumber);
        type(complaint, "notes", "Two bottles broken in sales order " + orderNumber);
        ComplaintItems complaintItems = field(complaint, "items");
        TestApp.onEdt(complaintItems::add);
        chooseProduct(complaintItems, product1);
        javax.swing.table.AbstractTableModel complained = field(complaintItems, "complaintItemModel");
        for (int i = 0; i < 50 && complained.getRowCount() == 0; i++) Thread.sleep(100);
        TestApp.onEdt(() -> {
            complained.setValueAt("2", 0, 3);
            complained.setValueAt("L1", 0, 4);
            complained.setValueAt("10.00", 0, 5);
            complained.setValueAt("Broken", 0, 7);
        });
        ok(details);
        assertEquals(2, ((Number) TestApp.query("select QuantityBottles from tblComplaintItem join tblComplaint on tblComplaint.ID = ComplaintID where ComplaintReference = ?", orderNumber)).intValue());

        menu("Returns");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        details = TestApp.window("Return Details");
        ProductReturn productReturn = TestApp.find(details, ProductReturn.class, 0);
        select(productReturn, "warehouseName", "Main");
        select(productReturn, "customerName", "Warehouse Customer");
        type(productReturn, "returnReference", orderNumber);
        ProductReturnItems returnItems = field(productReturn, "items");
        TestApp.onEdt(returnItems::add);
        // The return row for product 2 takes 1 case in column 3 and the reason in 13, and
        // CasesToReturn must be 1.
        chooseProduct(returnItems, product2);
        javax.swing.table.AbstractTableModel returned = field(returnItems, "productReturnItemModel");
        for (int i = 0; i < 50 && returned.getRowCount() == 0; i++) Thread.sleep(100);
        TestApp.onEdt(() -> {
            returned.setValueAt("1", 0, 3);
            returned.setValueAt("Wrong product", 0, 13);
        });
        ok(details);
        assertEquals(1, ((Number) TestApp.query("select CasesToReturn from tblReturnItem join tblReturn on tblReturn.ID = ReturnID where ReturnReference = ?", orderNumber)).intValue());
    }

    @Test
    public void complaintItemsAreSavedWithTheirOwnCasesAndBottles() throws Exception {
        menu("Complaints");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Complaint Details");
        Complaint complaint = TestApp.find(details, Complaint.class, 0);
        TestApp.onEdt(((JCheckBox) field(complaint, "includeAllCustomers"))::doClick);
        select(complaint, "customerName", "Warehouse Customer");
        select(complaint, "raisedBy", "System");
        type(complaint, "complaintReference", "two items");
        type(complaint, "notes", "One case and one bottle broken");
        ComplaintItems complaintItems = field(complaint, "items");
        javax.swing.table.AbstractTableModel complained = field(complaintItems, "complaintItemModel");
        // Products are added in turn, waiting for the row count to grow after each add, so both
        // rows exist before they are edited.
        for (long product : new long[] {product1, product2}) {
            int rows = complained.getRowCount();
            TestApp.onEdt(complaintItems::add);
            chooseProduct(complaintItems, product);
            for (int i = 0; i < 50 && complained.getRowCount() == rows; i++) Thread.sleep(100);
        }
        // one row in cases only, the other in bottles only
        TestApp.onEdt(() -> {
            // The P1 row gets 1 in column 2, cases, and the other 1 in column 3, bottles; each
            // must keep 0 in the quantity it was not given, P1 no bottles and P2 no cases.
            for (int row = 0; row < 2; row++) {
                complained.setValueAt("1", row, "P1".equals(complained.getValueAt(row, 0)) ? 2 : 3);
                complained.setValueAt("L1", row, 4);
                complained.setValueAt("10.00", row, 5);
            }
        });
        ok(details);
        String item = "select %s from tblComplaintItem join tblComplaint on tblComplaint.ID = ComplaintID where ComplaintReference = 'two items' and ProductID = ?";
        assertEquals(0, ((Number) TestApp.query(String.format(item, "QuantityBottles"), product1)).intValue());
        assertEquals(0, ((Number) TestApp.query(String.format(item, "QuantityCases"), product2)).intValue());
    }

    @Test
    public void creditNoteRaisedAgainFromTheSameOrderStillClosesOnCancel() throws Exception {
        String number = raise("S.O.", "1", "1");
        Object id = TestApp.query("select ID from tblSalesOrder where SalesOrderNumber = ?", number);
        SalesOrderDetails opened = new SalesOrderDetails(Params.navigation);
        TestApp.onEdt(() -> { try { opened.find(0, ((Number) id).longValue(), false, false); } catch (Exception e) { throw new RuntimeException(e); } });
        Window order = TestApp.window("Sales Order Details");
        JTable orderItems = field(field(TestApp.find(order, SalesOrder.class, 0), "items"), "salesOrderItemTable");
        TestApp.onEdt(orderItems::selectAll);
        // Credit is opened and cancelled twice on the same order; each time the window must close
        // after No to Save Changes, and no credit note may be saved.
        for (int i = 0; i < 2; i++) {
            TestApp.click(TestApp.button(order, "Credit"));
            Window details = TestApp.window("Credit Note Details");
            TestApp.click(TestApp.button(details, "Cancel"));
            TestApp.answer("Save Changes", "No");
            SuppliersAndTransportTest.waitUntilClosed(details);
        }
        TestApp.onEdt(order::dispose);
        assertEquals(0, ((Number) TestApp.query("select count(*) from tblCreditNote where CreditNoteNumber = ?", "CN" + number)).intValue());
    }

    @Test
    public void stockReturnCreditSavedTwiceKeepsTheCasesEnteredOnTheReLandedStock() throws Exception {
        // Category 2 reason Back to stock; the order holds 2 cases of the first product and none
        // of the second.
        insert("tblCreditReason", "ID, Name, CreditReasonCategoryID", "Back to stock", 2);
        String number = raise("S.O.", "2", "0");
        Object id = TestApp.query("select ID from tblSalesOrder where SalesOrderNumber = ?", number);
        SalesOrderDetails opened = new SalesOrderDetails(Params.navigation);
        TestApp.onEdt(() -> { try { opened.find(0, ((Number) id).longValue(), false, false); } catch (Exception e) { throw new RuntimeException(e); } });
        Window order = TestApp.window("Sales Order Details");
        SalesOrder salesOrder = TestApp.find(order, SalesOrder.class, 0);
        JTable orderItems = field(field(salesOrder, "items"), "salesOrderItemTable");
        TestApp.onEdt(() -> orderItems.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(order, "Credit"));
        Window details = TestApp.window("Credit Note Details");
        CreditNote creditNote = TestApp.find(details, CreditNote.class, 0);
        select(creditNote, "raisedBy", "System");
        javax.swing.table.AbstractTableModel credited = field(field(creditNote, "items"), "creditNoteItemModel");
        CreditNoteDetails saver = field(salesOrder, "creditNoteDetails");
        // The same credit row is saved three times through actionSave with 1, 2 and 2 cases
        // returned to Main as rotation RELAND; after each save the rotation must hold the cases
        // last entered, 1 then 2 then 2, rather than a running total of 5.
        for (String cases : new String[] {"1", "2", "2"}) {
            TestApp.onEdt(() -> {
                credited.setValueAt("Back to stock", 0, 5);
                credited.setValueAt(cases, 0, 6);
                credited.setValueAt("Main", 0, 11);
                credited.setValueAt("RELAND", 0, 13);
                credited.setValueAt(new java.util.Date(), 0, 14);
                try { saver.actionSave(); } catch (Exception e) { throw new RuntimeException(e); }
            });
            assertEquals(cases, String.valueOf(TestApp.query("select WholeCases from tblStockItem where RotationNumber = 'RELAND'")));
        }
        TestApp.onEdt(() -> { details.dispose(); order.dispose(); });
        // The RELAND rotation is deleted and committed so other stock tests do not find it.
        Params.db_statement.executeUpdate("delete from tblStockItem where RotationNumber = 'RELAND'");
        Params.db.commit();
    }

    /** Finds the order by its number on the delivery charges screen, enters its transport invoice and saves it. */
    static void enterDeliveryCharge(String item, String model, String numberFilter, String number, int dateColumn) throws Exception {
        Object screen = menu(item);
        // The number filter is typed before find, and exactly one row must come back.
        type(screen, numberFilter, number);
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        javax.swing.table.AbstractTableModel charges = field(screen, model);
        assertEquals(shown(), 1, charges.getRowCount());
        TestApp.onEdt(() -> {
            // Relative to dateColumn the row takes the invoice date, the reference TI plus the
            // number, the amount 12.50 and TRUE four columns on; after save, modifiedRows must be
            // empty.
            charges.setValueAt(new java.util.Date(), 0, dateColumn);
            charges.setValueAt("TI" + number, 0, dateColumn + 1);
            charges.setValueAt("12.50", 0, dateColumn + 2);
            charges.setValueAt(Boolean.TRUE, 0, dateColumn + 4);
            Params.navigation.saveAction.actionPerformed(null);
        });
        assertEquals(shown(), 0, ((java.util.Vector<?>) field(charges, "modifiedRows")).size());
    }

    @Test
    public void deliveryChargesAreEnteredAndFound() throws Exception {
        raiseOrder();
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        // Transfer TO1 from main to second and return R1 give each screen one row to charge; the
        // date column is 8 for sales orders, 7 for transfers and 8 for returns.
        long transfer = insert("tblTransferOrder", "ID, TransferOrderNumber, OldWarehouseID, WarehouseID, OrderPlacedDate", "TO1", mainWarehouse, secondWarehouse, today);
        long productReturn = insert("tblReturn", "ID, ReturnNumber, CustomerID, WarehouseID, PlacedDate", "R1", customer, mainWarehouse, today);

        enterDeliveryCharge("Sales order delivery charges", "salesOrderDeliveryChargesModel", "salesOrderNumberFilter", orderNumber, 8);
        enterDeliveryCharge("Transfer order delivery charges", "transferOrderDeliveryChargesModel", "transferOrderNumberFilter", "TO1", 7);
        enterDeliveryCharge("Return delivery charges", "productReturnDeliveryChargesModel", "returnNumberFilter", "R1", 8);
        assertEquals(12.5, ((Number) TestApp.query("select TransportInvoiceAmount from tblSalesOrder where ID = ? and TransportInvoiceApproved = 'T'", orderID)).doubleValue(), 0);
        assertEquals("TITO1", TestApp.query("select TransportInvoiceReference from tblTransferOrder where ID = ?", transfer));
        assertEquals("TIR1", TestApp.query("select TransportInvoiceNo from tblReturn where ID = ?", productReturn));

        // entered charges are found by the invoiced filter
        Object screen = menu("Sales order delivery charges");
        type(screen, "salesOrderNumberFilter", orderNumber);
        JComboBox<?> invoiced = field(screen, "invoicedFilter");
        // With the invoiced filter at No, the order whose charge was just entered must not be
        // listed.
        TestApp.onEdt(() -> { invoiced.setSelectedItem("No"); Params.navigation.findAction.actionPerformed(null); });
        assertEquals(0, ((javax.swing.table.AbstractTableModel) field(screen, "salesOrderDeliveryChargesModel")).getRowCount());
    }

    @Test
    public void transferOrderDeliveryChargesAreSortedByTheColumnClicked() throws Exception {
        String columns = "ID, TransferOrderNumber, OldWarehouseID, WarehouseID, OrderPlacedDate, DeliveredToWarehouseDate";
        // TSA is placed first but delivered last, so the first click must put TSA above TSB and
        // the second TSB above TSA, each ordered by its own column's dates.
        insert("tblTransferOrder", columns, "TSA", mainWarehouse, secondWarehouse, java.sql.Date.valueOf("2016-01-02"), java.sql.Date.valueOf("2016-02-02"));
        insert("tblTransferOrder", columns, "TSB", mainWarehouse, secondWarehouse, java.sql.Date.valueOf("2016-01-03"), java.sql.Date.valueOf("2016-02-01"));
        JTable table = field(menu("Transfer order delivery charges"), "transferOrderDeliveryChargesTable");
        clickHeader(table, 1);
        assertEquals("TSA", table.getValueAt(0, 0));
        assertEquals("TSB", table.getValueAt(1, 0));
        clickHeader(table, 2);
        assertEquals("TSB", table.getValueAt(0, 0));
        assertEquals("TSA", table.getValueAt(1, 0));
    }

    /** Clicks the header of the table's column, as a user sorts the list by it; no error may be shown. */
    static void clickHeader(JTable table, int column) throws Exception {
        JTableHeader header = table.getTableHeader();
        // A single click 5 pixels inside the column's header rectangle is queued on the event
        // thread; once it has run no dialog may be showing.
        SwingUtilities.invokeLater(() -> header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED,
                                         System.currentTimeMillis(), 0, header.getHeaderRect(column).x + 5, 5, 1, false)));
        TestApp.onEdt(() -> { });
        assertEquals(shown(), "", shown());
    }

    @Test
    public void theOtherWarehouseScreensFindWithoutError() throws Exception {
        String[] items = {"Warehouses", "Raw material stock", "Porterage stock", "Credit notes", "Warehouse stock transfers", "Porterage sales orders",
                          "Porterage credit notes", "Sales order transmission files", "Complaints", "Returns"};
        for (String item : items) {
            // For each screen the find action is queued; a Find frame that opens gets Ok and a No
            // Search Criteria question gets Yes, each after half a second, and no dialog may then
            // show, the screen's name being the failure message.
            menu(item);
            SwingUtilities.invokeLater(() -> Params.navigation.findAction.actionPerformed(null));
            Thread.sleep(500);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof java.awt.Frame && ((java.awt.Frame) w).getTitle().startsWith("Find")) {
                    TestApp.click(TestApp.button(w, "Ok"));
                    Thread.sleep(500);
                }
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof java.awt.Dialog && "No Search Criteria".equals(((java.awt.Dialog) w).getTitle()))
                    TestApp.click(TestApp.button(w, "Yes"));
            TestApp.onEdt(() -> { });
            assertEquals(item, "", shown());
        }
    }

    /** Builds the menu bar again for the location, as the program does at logon. */
    static void rebuildMenuBar() throws Exception {
        // createMenuBar builds the menus for Params.location and the frame takes the new bar, so
        // menuLater sees that location's items.
        TestApp.onEdt(() -> {
            Params.navigation.createMenuBar();
            ((Application) Params.frame).setJMenuBar(Params.navigation.getMenuBar());
        });
    }

    @Test
    public void inIrelandSalesOrdersAreEmailedToTheWarehouse() throws Exception {
        // Location 1 holds for this test only; finally restores 0 and rebuilds the menus so later
        // tests see the usual items.
        Params.location = 1;
        try {
            rebuildMenuBar();
            String number = raise("S.O.", "1", "1");
            // Orders raised at this location are marked EmailToWarehouse.
            assertEquals("T", TestApp.query("select EmailToWarehouse from tblSalesOrder where SalesOrderNumber = ?", number));
            menuLater("Email sales orders");
            Window email = TestApp.window("Email Sales Orders To Warehouse");
            TestApp.click(TestApp.button(email, "Start"));
            // Start must close the window within 10 seconds and stamp EmailedToWarehouseDateTime.
            for (int i = 0; i < 100 && email.isShowing(); i++) Thread.sleep(100);
            assertFalse(shown(), email.isShowing());
            assertNotNull(TestApp.query("select EmailedToWarehouseDateTime from tblSalesOrder where SalesOrderNumber = ?", number));
            boolean sent = false;
            // The Sent Items folder is read through the mail connector; one mail must have the
            // subject Sales Order plus the number, go to the main warehouse's address from start
            // and carry one attachment.
            for (Object item : new com.moyosoft.connector.ms.outlook.Outlook().getDefaultFolder(com.moyosoft.connector.ms.outlook.folder.FolderType.SENT_ITEMS).getItems()) {
                com.moyosoft.connector.ms.outlook.mail.OutlookMail mail = (com.moyosoft.connector.ms.outlook.mail.OutlookMail) item;
                sent |= ("Sales Order " + number).equals(mail.getSubject()) && "orders@main.test".equals(mail.getTo()) && mail.getAttachmentsCount() == 1;
            }
            assertTrue(sent);
        } finally {
            Params.location = 0;
            rebuildMenuBar();
        }
    }

    @Test
    public void ordersMailedBeforeACancelKeepTheirStamp() throws Exception {
        Params.location = 1;
        try {
            rebuildMenuBar();
            raise("S.O.", "1", "1");
            String pending = "select count(*) from tblSalesOrder where EmailToWarehouse = 'T' and EmailedToWarehouseDateTime is null";
            // Counts orders marked for mailing but not yet stamped.
            int before = ((Number) TestApp.query(pending)).intValue();
            menuLater("Email sales orders");
            Window email = TestApp.window("Email Sales Orders To Warehouse");
            AbstractButton start = TestApp.button(email, "Start"), cancel = TestApp.button(email, "Cancel");
            // Start and Cancel run in one event-thread task; once the window closes, fewer orders
            // must be pending, so those mailed before the cancel keep their stamp.
            TestApp.onEdt(() -> { start.doClick(); cancel.doClick(); });
            for (int i = 0; i < 100 && email.isShowing(); i++) Thread.sleep(100);
            assertFalse(shown(), email.isShowing());
            assertTrue(((Number) TestApp.query(pending)).intValue() < before);
        } finally {
            Params.location = 0;
            rebuildMenuBar();
        }
    }

    @Test
    public void returnIsSavedWhileItsAdditionalInformationIsBeingEdited() throws Exception {
        menu("Returns");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Return Details");
        ProductReturn productReturn = TestApp.find(details, ProductReturn.class, 0);
        select(productReturn, "warehouseName", "Main");
        select(productReturn, "customerName", "Warehouse Customer");
        type(productReturn, "returnReference", "gate");
        ProductReturnItems returnItems = field(productReturn, "items");
        TestApp.onEdt(returnItems::add);
        chooseProduct(returnItems, product1);
        javax.swing.table.AbstractTableModel returned = field(returnItems, "productReturnItemModel");
        for (int i = 0; i < 50 && returned.getRowCount() == 0; i++) Thread.sleep(100);
        JTable table = field(returnItems, "productReturnItemTable");
        TestApp.onEdt(() -> {
            returned.setValueAt("1", 0, 3);
            returned.setValueAt("Wrong product", 0, 13);
            // The additional information cell, column 14, is left open in its editor with text
            // when Ok is pressed, and the saved return item must hold that text.
            table.editCellAt(0, 14);
            ((JTextComponent) ((com.welrira.utils.MultiLineCellEditor) table.getCellEditor()).getComponent()).setText("Left at the gate");
        });
        ok(details);
        assertEquals("Left at the gate", TestApp.query("select AdditionalInformation from tblReturnItem join tblReturn on tblReturn.ID = ReturnID where ReturnReference = ?", "gate"));
    }

    @Test
    public void salesOrderNumberFollowsTheHighestSequenceOfTheMonthPast999() throws Exception {
        // The stem is S plus the current yyMM; with 999 and 1000 stored, the next number must be
        // 1001, the highest of the month by number, whereas by text 999 sorts after 1000. The
        // order is cancelled unsaved and both rows are deleted in finally.
        String stem = "S" + new java.text.SimpleDateFormat("yyMM").format(Params.getCurrentDate().getTime());
        long last3 = insert("tblSalesOrder", "ID, SalesOrderNumber", stem + "999");
        long last4 = insert("tblSalesOrder", "ID, SalesOrderNumber", stem + "1000");
        try {
            TestApp.click(TestApp.button(Params.navigation.getToolBar(), "S.O."));
            Window details = TestApp.window("Sales Order Details");
            String number = ((JTextComponent) field(TestApp.find(details, SalesOrder.class, 0), "salesOrderNumber")).getText();
            TestApp.click(TestApp.button(details, "Cancel"));
            TestApp.answer("Save Changes", "No");
            SuppliersAndTransportTest.waitUntilClosed(details);
            assertEquals(stem + "1001", number);
        } finally {
            java.sql.Statement st = Params.db.createStatement();
            st.executeUpdate("delete from tblSalesOrder where ID in (" + last3 + ", " + last4 + ")");
            st.close();
            Params.db.commit();
        }
    }

    @Test
    public void stockOfOneRotationEachIsExportedAndAClosedExportOpensNoWorkbook() throws Exception {
        long category = insert("tblProductCategory", "ID, Name", "Export Spirits");
        long product = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive, ProductCategoryID", "EXP", "Export Gin", 12, 10.0, "F", category);
        long warehouse = insert("tblWarehouse", "ID, Name", "Export");
        // enough stocks for an export to take over a second
        for (int i = 0; i < 1000; i++) stock(product, warehouse, 1);
        // 1000 stocks of 1 case each in a new warehouse make the export slow enough to be closed
        // while running; the find polls until row 0 shows Export Gin.
        Object stock = menu("Stock");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Stock");
        type(TestApp.find(find, StockSearch.class, 0), "productCode", "EXP");
        TestApp.click(TestApp.button(find, "Ok"));
        javax.swing.table.AbstractTableModel found = field(stock, "stockModel");
        for (int i = 0; i < 50 && !"Export Gin".equals(found.getRowCount() > 0 ? found.getValueAt(0, 0) : null); i++) Thread.sleep(100);

        TestApp.click(TestApp.button((java.awt.Container) stock, "Export"));
        // getLastRowNum is zero-based, so 1002 means 1003 rows on the first sheet of the Stock
        // workbook that ReportData.start returns.
        assertEquals(1002, ReportData.start(new JDialog(), "Stock", false).getSheetAt(0).getLastRowNum());

        // A second export, closed at once, must leave no dialog showing.
        assertEquals("", exportClosed(stock, "Export Stock"));
    }

    @Test
    public void totalStockCountsTheFrozenStock() throws Exception {
        long product = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive", "FRZ", "Frozen Gin", 12, 10.0, "F");
        // 2 cases, 24 bottles, free and 1 case, 12 bottles, frozen: the stock row must show 3
        // cases in column 2 and 36 bottles in column 4.
        insert("tblStock", "ID, ProductID, WarehouseID, WholeCases, LooseBottles, TotalBottles, WholeCasesFrozen, LooseBottlesFrozen, TotalBottlesFrozen",
               product, insert("tblWarehouse", "ID, Name", "Frozen"), 2, 0, 24, 1, 0, 12);
        Object stock = menu("Stock");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Stock");
        type(TestApp.find(find, StockSearch.class, 0), "productCode", "FRZ");
        TestApp.click(TestApp.button(find, "Ok"));
        javax.swing.table.AbstractTableModel found = field(stock, "stockModel");
        for (int i = 0; i < 50 && !"Frozen Gin".equals(found.getRowCount() == 1 ? found.getValueAt(0, 0) : null); i++) Thread.sleep(100);
        assertEquals(shown(), 1, found.getRowCount());
        assertEquals("3", found.getValueAt(0, 2));
        assertEquals("36", found.getValueAt(0, 4));
    }

    @Test
    public void aRotationFrozenBeforeTheFinishedFilterIsTickedIsSavedWhenAsked() throws Exception {
        long stockItem = stock(insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, Inactive", "FRF", "Filter Gin", 12, "F"), mainWarehouse, 2);
        Object stock = menu("Stock");
        TestApp.onEdt(() -> Params.navigation.findAction.actionPerformed(null));
        Window find = TestApp.window("Find Stock");
        type(TestApp.find(find, StockSearch.class, 0), "productCode", "FRF");
        TestApp.click(TestApp.button(find, "Ok"));
        javax.swing.table.AbstractTableModel found = field(stock, "stockModel");
        for (int i = 0; i < 50 && !"Filter Gin".equals(found.getRowCount() == 1 ? found.getValueAt(0, 0) : null); i++) Thread.sleep(100);
        SuppliersAndTransportTest.doubleClick(field(stock, "stockTable"), 0);
        Window details = TestApp.window("Stock Details");
        StockItems rotations = field(TestApp.find(details, StockItem.class, 0), "items");
        javax.swing.table.AbstractTableModel model = field(rotations, "stockItemsModel");
        // Column 7 of the first rotation freezes it without saving.
        TestApp.onEdt(() -> model.setValueAt(Boolean.TRUE, 0, 7));
        // Ticking show finished items is queued because it asks about unsaved changes; Yes must
        // save the freeze, Frozen T on the rotation and 2 frozen cases on the stock row.
        SwingUtilities.invokeLater(((JCheckBox) field(rotations, "showFinishedItems"))::doClick);
        TestApp.answer("Save Changes", "Yes");
        waitFor("select Frozen from tblStockItem where ID = ?", "T", stockItem);
        assertEquals(2, ((Number) TestApp.query("select WholeCasesFrozen from tblStock where ProductID = (select ID from tblProduct where ProductCode = 'FRF')")).intValue());
        TestApp.click(TestApp.button(details, "Cancel"));
        SuppliersAndTransportTest.waitUntilClosed(details);
    }

    @Test
    public void aSavedTransferItemIsRaisedWithinTheStockItsRequestTook() throws Exception {
        long product = insert("tblProduct", "ID, ProductCode, Description, BottlesPerCase, CaseWeight, Inactive", "P3", "Vodka", 12, 10.0, "F");
        // 10 cases, 120 bottles, land in Source; moving 8 out as rotation MOVED leaves 120 − 96 =
        // 24.
        long stockItem = stock(product, insert("tblWarehouse", "ID, Name, TransferOrderNumberCode", "Source", "9"), 10);
        insert("tblWarehouse", "ID, Name", "Destination");
        Object screen = menu("Warehouse stock transfers");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Warehouse Stock Transfer Details");
        TransferOrder transfer = TestApp.find(details, TransferOrder.class, 0);
        AutoCompleteComboBox from = field(transfer, "oldWarehouseName"), to = field(transfer, "newWarehouseName");
        TestApp.onEdt(() -> { from.setSelectedItem("Source"); to.setSelectedItem("Destination"); });
        TransferOrderItems items = field(transfer, "items");
        TestApp.onEdt(() -> items.add());
        TestApp.window("Products").dispose();
        choose(items, "Source", stockItem);
        javax.swing.table.AbstractTableModel model = field(items, "transferOrderItemModel");
        for (int i = 0; i < 50 && model.getRowCount() == 0; i++) Thread.sleep(100);
        TestApp.onEdt(() -> { model.setValueAt("8", 0, 3); model.setValueAt("MOVED", 0, 8); model.setValueAt("8", 0, 9); });
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        chooseDay(field(transfer, "deliveredToWarehouseDate"), today);
        chooseDay(field(transfer, "landedAtWarehouseDate"), today);
        ok(details);
        assertEquals(24, bottles(stockItem));

        // the saved 8 cases plus the 2 left cover a request of 9
        long order = ((Number) TestApp.query("select TransferOrderID from tblTransferOrderItem where OldStockItemID = ?", stockItem)).longValue();
        JTable orders = field(screen, "transferOrdersTable");
        TestApp.onEdt(() -> { try { new TransferOrderDetails(screen).find(orders.getSelectedRow(), order, false, false); } catch (Exception e) { throw new RuntimeException(e); } });
        details = TestApp.window("Warehouse Stock Transfer Details");
        javax.swing.table.AbstractTableModel reopened = field(field(TestApp.find(details, TransferOrder.class, 0), "items"), "transferOrderItemModel");
        for (int i = 0; i < 50 && reopened.getRowCount() == 0; i++) Thread.sleep(100);
        SwingUtilities.invokeLater(() -> reopened.setValueAt("9", 0, 3));
        TestApp.onEdt(() -> { });
        assertEquals(shown(), "", shown());
        ok(details);
        assertEquals(12, bottles(stockItem));
        assertEquals(9, ((Number) TestApp.query("select CasesRequested from tblTransferOrderItem where OldStockItemID = ?", stockItem)).intValue());
    }

    @Test
    public void aWarehouseWhoseAddressTypeIsNoLongerListedIsSaved() throws Exception {
        // The warehouse gets an AddressTypeID the screen's list does not hold; it is found by ID,
        // opened by a double click on the first row and renamed, and the new name must be saved.
        long warehouse = insert("tblWarehouse", "ID, Name, AddressTypeID", "Old type", 987654L);
        Warehouses warehouses = (Warehouses) menu("Warehouses");
        TestApp.onEdt(() -> warehouses.warehouseSearch(" where tblWarehouse.ID = " + warehouse));
        JTable table = field(warehouses, "warehousesTable");
        TestApp.onEdt(() -> table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
                                                                              System.currentTimeMillis(), 0, 5, 5, 2, false)));
        Window details = TestApp.window("Warehouse Details");
        type(TestApp.find(details, Warehouse.class, 0), "warehouseName", "Old type renamed");
        ok(details);
        assertEquals("Old type renamed", TestApp.query("select Name from tblWarehouse where ID = ?", warehouse));
    }

    @Test
    public void anAddressAddedToAWarehouseIsKeptWhenItsListHeaderIsClicked() throws Exception {
        menu("Warehouses");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Warehouse Details");
        Warehouse panel = TestApp.find(details, Warehouse.class, 0);
        type(panel, "warehouseName", "Warehouse With Address");
        WarehouseAddresses addresses = field(panel, "otherAddresses");
        // An address is added to the other addresses; the header click brings an Addresses
        // message, answered OK, and after ok exactly one address row must be saved for the
        // warehouse.
        TestApp.onEdt(() -> addresses.addressAdded(0, "", new Address("1 Dock Road", "", "", "Hull", "", "HU1 1AA", ""), "", "", ""));
        JTable table = field(addresses, "addressesTable");
        SwingUtilities.invokeLater(() -> table.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(table.getTableHeader(),
                                         java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        TestApp.answer("Addresses", "OK");
        ok(details);
        assertEquals(1, ((Number) TestApp.query("select count(*) from tblWarehouseAddress where WarehouseID = "
                                                + "(select ID from tblWarehouse where Name = ?)", "Warehouse With Address")).intValue());
    }
}
