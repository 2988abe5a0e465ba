/*
 * Runs the Suppliers and Transport menus and the main toolbar's purchase order buttons through the
 * running program, then checks the database. start runs once for the class, starting the program
 * and inserting a currency and an address type that all tests share. Each test inserts its own
 * look-up rows with insert, picks menu items, sets form fields on the event thread, presses
 * buttons and answers prompts, and waits with waitUntilClosed before querying what a window saved.
 * Private fields of the forms are reached by reflection with field, and several of the static
 * helpers are used by other test classes of the package as well.
 */
package com.welrira.hsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.NumberField;

import org.apache.ftpserver.FtpServer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Suppliers and Transport menus and the toolbar's purchase order buttons, run as a user runs
 * them. Look-up rows that other menus set up (currency, address type) are put in by SQL.
 */
public class SuppliersAndTransportTest {

    /**
     * The currency code given to suppliers and shipping companies in these tests; its ID is set
     * once by start.
     */
    static final String CURRENCY = "SUP";
    static long currencyID;

    @BeforeClass
    public static void start() throws Exception {

        // Starts the shared program, then inserts look-up rows that no test here makes through a
        // screen.
        TestApp.start();
        currencyID = insert("tblCurrency", "Code, Name, Symbol", CURRENCY, "Supplier currency", "£");
        insert("tblAddressType", "Name", "Supplier office");
    }

    @Test
    public void supplierWithAddressAndContactIsSavedAndFound() throws Exception {

        menu("Suppliers", "Suppliers");
        // Run on the event thread as a toolbar press; the dialog it opens is then found by its
        // title.
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window dialog = TestApp.window("Supplier Details");
        // The form inside the dialog, whose private fields are reached by name with field.
        Supplier supplier = TestApp.find(dialog, Supplier.class, 0);
        SupplierContacts contacts = field(supplier, "contacts");
        TestApp.onEdt(() -> {
            text(supplier, "supplierName", "Vintners");
            ((JComboBox<?>) field(supplier, "currency")).setSelectedItem(CURRENCY);
            ((JComboBox<?>) field(supplier, "addressType")).setSelectedItem("Supplier office");
            ((AddressDetails) field(supplier, "address")).setAddress(new Address("1 Vine Street", null, null, "Bristol", null, "BS1 1AA", null));
            contacts.add();
        });
        // The first contact row gets title, forename and surname in columns 0 to 2.
        edit(TestApp.find(contacts, JTable.class, 0), 0, "Ms", "Jane", "Smith");

        // No supplier type yet: the save is refused and the dialog stays open.
        TestApp.click(TestApp.button(dialog, "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Please select a supplier type"));
        // Nothing may be stored while the save is refused.
        assertNull(TestApp.query("select ID from tblSupplier where Name = 'Vintners'"));

        TestApp.onEdt(() -> ((JComboBox<?>) field(supplier, "supplierType")).setSelectedIndex(Supplier.supplierType_PRODUCT));
        TestApp.click(TestApp.button(dialog, "Ok"));
        waitUntilClosed(dialog);
        Object id = TestApp.query("select ID from tblSupplier where Name = 'Vintners' and SupplierType = 1");
        // The save must store the address, found through the supplier's AddressID, and the
        // contact, found through the link table.
        assertEquals("Bristol", TestApp.query("select a.Town from tblAddress a join tblSupplier s on s.AddressID = a.ID where s.ID = ?", id));
        assertEquals("Smith", TestApp.query("select c.Surname from tblContact c join tblSupplierContact s on s.ContactID = c.ID where s.SupplierID = ?", id));

        // Find on the main toolbar with the name chosen in the search combo must leave the screen
        // listing that one supplier.
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find Supplier(s)");
        TestApp.onEdt(() -> TestApp.find(search, JComboBox.class, 0).setSelectedItem("Vintners"));
        TestApp.click(TestApp.button(search, "Ok"));
        waitUntilClosed(search);
        JTable suppliers = TestApp.find(screen(), JTable.class, 0);
        assertEquals(1, suppliers.getRowCount());
        assertEquals("Vintners", suppliers.getValueAt(0, 0));
    }

    @Test
    public void couriersShippingAndPalletServiceCompaniesAreAddedFoundChangedAndDeleted() throws Exception {

        // Each kind of company runs through the same add, find, rename and delete steps with its
        // own titles, table and a name no other step uses.
        addFindChangeAndDelete("Couriers", "Courier Details", "Find Courier(s)", "tblCourier", "Transport Couriers");
        addFindChangeAndDelete("Shipping companies", "Shipping Company Details", "Find Shipping Companies", "tblShippingCompany", "Transport Shipping");
        addFindChangeAndDelete("Pallet service companies", "Pallet Service Company Details", "Find Pallet Service Companies", "tblPalletServiceCompany", "Transport Pallets");
    }

    @Test
    public void couriersFoundInOneFullPageCannotBePagedForward() throws Exception {

        // Names Page 000 to Page 199; %03d pads the number so every name starts with Page and is
        // matched by the search below.
        for (int i = 0; i < 200; i++) insert("tblCourier", "Name", String.format("Page %03d", i));
        menu("Transport", "Couriers");
        Couriers couriers = (Couriers) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        // The search is called directly with a where clause, so only these 200 rows are listed.
        TestApp.onEdt(() -> couriers.courierSearch(" where tblCourier.Name like 'Page%'"));
        assertEquals(200, TestApp.find(screen(), JTable.class, 0).getRowCount());
        // A page filled to exactly 200 rows with none behind it must leave Forward disabled.
        assertFalse(((javax.swing.JButton) field(couriers, "navigateForward")).isEnabled());
    }

    @Test
    public void closingTheSavePromptOfNextKeepsTheCourierEdited() throws Exception {

        insert("tblCourier", "Name", "Close A");
        insert("tblCourier", "Name", "Close B");
        menu("Transport", "Couriers");
        Couriers couriers = (Couriers) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        TestApp.onEdt(() -> couriers.courierSearch(" where tblCourier.Name like 'Close%'"));
        // A double click on the first found row opens its details.
        doubleClick(TestApp.find(screen(), JTable.class, 0), 0);
        Window details = TestApp.window("Courier Details");
        JTextComponent name = TestApp.find(details, JTextComponent.class, 0);
        TestApp.onEdt(() -> name.setText("Close edited"));
        // The form's Next button, reached by its field name, must ask whether to save the edited
        // name.
        TestApp.click(field(TestApp.find(details, Courier.class, 0), "next"));
        Window prompt = TestApp.window("Save Changes");
        // Closing the prompt's window instead of pressing a button is posted with invokeLater;
        // afterwards the edited name must still be in the field.
        SwingUtilities.invokeLater(() -> prompt.dispatchEvent(new java.awt.event.WindowEvent(prompt, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        TestApp.onEdt(() -> { });
        assertEquals("Close edited", name.getText());
        // Cancel asks again, and No drops the edit so the dialog can close.
        TestApp.click(TestApp.button(details, "Cancel"));
        TestApp.answer("Save Changes", "No");
        waitUntilClosed(details);
    }

    @Test
    public void aShippingContactEditedBeforeNextIsOfferedForSaving() throws Exception {

        long company = insert("tblShippingCompany", "Name, CurrencyID", "Paged Haulage", currencyID);
        // 201 contacts, one more than the 200 that fill a page in the paging tests, so the
        // contacts table has a further page.
        for (int i = 0; i < 201; i++) insert("tblContact", "Forenames, Surname", "Ann", String.format("Paged %03d", i));
        // Every Paged contact is linked to the company in one insert-select, then committed.
        Params.db.createStatement().executeUpdate("insert into tblShippingCompanyContact (ShippingCompanyID, ContactID) select " + company + ", ID from tblContact where Surname like 'Paged %'");
        Params.db.commit();
        menu("Transport", "Shipping companies");
        ShippingCompanies companies = (ShippingCompanies) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        TestApp.onEdt(() -> companies.shippingCompanySearch(" where tblShippingCompany.Name = 'Paged Haulage'"));
        doubleClick(TestApp.find(screen(), JTable.class, 0), 0);
        Window details = TestApp.window("Shipping Company Details");
        ShippingCompanyContacts contacts = TestApp.find(details, ShippingCompanyContacts.class, 0);
        JTable table = field(contacts, "contactsTable");
        // The first row's surname identifies the contact whose column 3 is given a new telephone
        // number.
        Object surname = table.getValueAt(0, 2);
        TestApp.onEdt(() -> table.setValueAt("0123", 0, 3));
        // Moving forward with the change pending must ask to save, and Yes must store the
        // telephone number.
        TestApp.click(field(contacts, "navigateForward"));
        TestApp.answer("Save Changes", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals("0123", TestApp.query("select Telephone from tblContact where Surname = ?", surname));
        TestApp.click(TestApp.button(details, "Cancel"));
        waitUntilClosed(details);
    }

    private void addFindChangeAndDelete(String item, String detailsTitle, String findTitle, String table, String name) throws Exception {

        menu("Transport", item);
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window added = TestApp.window(detailsTitle);
        // The first text component in the dialog is taken as the name field.
        TestApp.onEdt(() -> TestApp.find(added, JTextComponent.class, 0).setText(name));
        TestApp.click(TestApp.button(added, "Ok"));
        waitUntilClosed(added);
        Object id = TestApp.query("select ID from " + table + " where Name = ?", name);
        assertNotNull(item, id);

        // Find with the new name must list exactly that one row.
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window(findTitle);
        TestApp.onEdt(() -> TestApp.find(search, JComboBox.class, 0).setSelectedItem(name));
        TestApp.click(TestApp.button(search, "Ok"));
        waitUntilClosed(search);
        JTable rows = TestApp.find(screen(), JTable.class, 0);
        assertEquals(item, 1, rows.getRowCount());
        assertEquals(item, name, rows.getValueAt(0, 0));

        // The row is reopened and renamed with Ltd added; both the database and the listed row
        // must show the new name.
        doubleClick(rows, 0);
        Window changed = TestApp.window(detailsTitle);
        TestApp.onEdt(() -> TestApp.find(changed, JTextComponent.class, 0).setText(name + " Ltd"));
        TestApp.click(TestApp.button(changed, "Ok"));
        waitUntilClosed(changed);
        assertEquals(item, name + " Ltd", TestApp.query("select Name from " + table + " where ID = ?", id));
        assertEquals(item, name + " Ltd", rows.getValueAt(0, 0));

        // Delete on the toolbar acts on the listed row; after Yes the row is gone from the
        // database and the list is empty.
        TestApp.click(TestApp.button(Params.frame, "Delete"));
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertNull(item, TestApp.query("select ID from " + table + " where ID = ?", id));
        assertEquals(item, 0, rows.getRowCount());
    }

    @Test
    public void productAddedWithTheWizardGetsItsCodeAndCaseDutyAndIsSaved() throws Exception {

        // Look-up rows the wizard chooses from: a brand with its owner, a category with code X7, a
        // duty rate of 50 per hectolitre and a supplier.
        long owner = insert("tblBrandOwner", "Name", "Supplier Owner");
        insert("tblBrand", "BrandOwnerID, Name", owner, "Supplier Brand");
        insert("tblProductCategory", "Name, ProductCodeID", "Cider", "X7");
        insert("tblDuty", "DutyTypeID, AlcoholByVolumeFrom, AlcoholByVolumeTo, Rate, RatePer", 4, 0.0, 0.0, 50.0, Duty.ratePer_HECTOLITRE);
        insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Cider Mill", 1, currencyID, "F");

        menu("Suppliers", "Products");
        // Posted with invokeLater, not onEdt, so this thread can go on to find and fill the wizard
        // while it is up.
        SwingUtilities.invokeLater(() -> Params.navigation.addAction.actionPerformed(null));
        Window wizard = TestApp.window("Add Product - Brand");
        TestApp.onEdt(() -> { });
        // All combo boxes of the wizard are collected once, on its first page, and each step sets
        // the one for its page by index.
        List<JComboBox> lists = TestApp.all(wizard, JComboBox.class);
        step(wizard, () -> lists.get(0).setSelectedItem("Supplier Brand"), "Add Product - Category");
        step(wizard, () -> lists.get(1).setSelectedItem("Cider"), "Add Product - Variety / Variant");
        step(wizard, () -> lists.get(2).setSelectedItem("Medium Dry"), "Add Product - ABV & Volume");
        step(wizard, () -> {
            try {
                // The setters can throw checked exceptions, which a Runnable may not, so any
                // failure is rethrown as an AssertionError.
                TestApp.find(wizard, AmountField.class, 0).setAmount("5.5");
                TestApp.find(wizard, AmountField.class, 1).setAmount("0.5");
                TestApp.find(wizard, NumberField.class, 0).setNumber("12");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "Add Product - Duty Type");
        step(wizard, () -> lists.get(4).setSelectedIndex(4), "Add Product - Supplier");
        step(wizard, () -> lists.get(5).setSelectedItem("Cider Mill"), "Add Product");
        TestApp.click(TestApp.button(wizard, "Finish"));

        // Code: "1" + the category's code + the next reference, then the first variant. Duty: 12 x
        // 0.5 litres is 0.06 hectolitres, at 50 a hectolitre.
        Window details = TestApp.window("Product Details");
        // Saved as the wizard finishes, before the details dialog's Ok; the description joins
        // brand, category, variant, ABV and 12 x 0.5 litres shown as 50cl.
        assertEquals("Supplier Brand Cider Medium Dry 5.5% 12 x 50cl", TestApp.query("select Description from tblProduct where ProductCode = '1X7001/01'"));
        assertEquals(3.0, (Double) TestApp.query("select CaseDuty from tblProduct where ProductCode = '1X7001/01'"), 0.001);

        // No commodity code: refused, as the screen says.
        TestApp.click(TestApp.button(details, "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a commodity code"));
        TestApp.onEdt(() -> text(TestApp.find(details, Product.class, 0), "commodityCode", "22060031"));
        TestApp.click(TestApp.button(details, "Ok"));
        waitUntilClosed(details);
        assertEquals("22060031", TestApp.query("select CommodityCode from tblProduct where ProductCode = '1X7001/01'"));
        JTable products = TestApp.find(screen(), JTable.class, 0);
        boolean listed = false;
        // |= checks every row, so the new code may be listed anywhere on the screen.
        for (int row = 0; row < products.getRowCount(); row++) listed |= "1X7001/01".equals(products.getValueAt(row, 0));
        assertTrue(listed);
    }

    private void step(Window wizard, Runnable entry, String nextTitle) throws Exception {

        // Makes the page's choice on the event thread, presses Next and waits for the title of the
        // following page, so each step starts only once the wizard has moved on.
        TestApp.onEdt(entry);
        TestApp.click(TestApp.button(wizard, "Next >"));
        TestApp.window(nextTitle);
    }

    @Test
    public void purchaseOrderRaisedFromTheToolbarIsSavedFoundAndReceivedIntoStock() throws Exception {

        // Setup > Currencies saves a currency with only its code: the item prices then carry no symbol.
        JTable currencies = SetupListScreensTest.open("General", "Currencies");
        SetupListScreensTest.run(Params.navigation.addAction);
        SetupListScreensTest.edit(currencies, currencies.getSelectedRow(), 0, "N");
        SetupListScreensTest.save();
        // The lookup also requires the Symbol to be null, so the supplier below gets the currency
        // the screen saved without one.
        Object noSymbol = TestApp.query("select ID from tblCurrency where Code = 'N' and Symbol is null");
        long supplier = insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Supplier Distillery", 1, noSymbol, "F");
        long gin = insert("tblProduct", "ProductCode, Description, SupplierID, Inactive, BottlesPerCase", "SGIN", "Gin 6 x 70cl", supplier, "F", 6);
        long rum = insert("tblProduct", "ProductCode, Description, SupplierID, Inactive, BottlesPerCase", "SRUM", "Rum 6 x 70cl", supplier, "F", 6);
        insert("tblWarehouse", "Name", "Bond");
        insert("tblShippingCompany", "Name, CurrencyID", "Haulage", currencyID);

        TestApp.click(TestApp.button(Params.frame, "Product P.O."));
        Window raised = TestApp.window("Purchase Order Details");
        PurchaseOrder order = TestApp.find(raised, PurchaseOrder.class, 0);
        // The number the form shows when raised is kept to find the saved order later.
        String number = ((JTextComponent) field(order, "purchaseOrderNumber")).getText();
        // Supplier, shipping company, warehouse and transport cost are chosen in one event-thread
        // task; the items add opens the Products picker.
        TestApp.onEdt(() -> {
            ((JComboBox<?>) field(order, "supplierName")).setSelectedItem("Supplier Distillery");
            ((JComboBox<?>) field(order, "shippingCompanyName")).setSelectedItem("Haulage");
            ((JComboBox<?>) field(order, "warehouseName")).setSelectedItem("Bond");
            ((AmountField) field(order, "transportCost")).setAmount(50);
            ((PurchaseOrderItems) field(order, "items")).add();
        });
        Window products = TestApp.window("Products");
        // Rows 0 and 1 picked, giving one item for each product.
        TestApp.onEdt(() -> TestApp.find(products, JTable.class, 0).setRowSelectionInterval(0, 1));
        TestApp.click(TestApp.button(products, "Ok"));
        waitUntilClosed(products);
        // One of them a second time: its two items share its one stock row.
        TestApp.onEdt(() -> ((PurchaseOrderItems) field(order, "items")).add());
        Window again = TestApp.window("Products");
        TestApp.onEdt(() -> TestApp.find(again, JTable.class, 0).setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(again, "Ok"));
        waitUntilClosed(again);
        JTable items = TestApp.find((Container) field(order, "items"), JTable.class, 0);
        TestApp.onEdt(() -> {
            // Each of the three items gets 60 in column 2 and 10 in column 3; the sums below
            // expect 3 × 60 × 10 = 1800 in total cost and 3 × 60 = 180 bottles.
            for (int row = 0; row < 3; row++) {
                items.setValueAt("60", row, 2);
                items.setValueAt("10", row, 3);
            }
        });
        TestApp.click(TestApp.button(raised, "Ok"));
        waitUntilClosed(raised);
        Object id = TestApp.query("select ID from tblPurchaseOrder where PurchaseOrderNumber = ?", number);
        assertEquals(1800.0, (Double) TestApp.query("select sum(TotalCost) from tblPurchaseOrderItem where PurchaseOrderID = ?", id), 0.001);
        assertEquals(180, TestApp.query("select sum(BottlesOrdered) from tblPurchaseOrderItem where PurchaseOrderID = ?", id));

        // Find with the order number must list that single order on the Purchase orders screen.
        menu("Suppliers", "Purchase orders");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find Purchase Order(s)");
        TestApp.onEdt(() -> TestApp.find(search, JTextComponent.class, 0).setText(number));
        TestApp.click(TestApp.button(search, "Ok"));
        waitUntilClosed(search);
        JTable orders = TestApp.find(screen(), JTable.class, 0);
        assertEquals(1, orders.getRowCount());
        assertEquals(number, orders.getValueAt(0, 0));

        // Received: landed date, a rotation number and the whole cases for each item.
        doubleClick(orders, 0);
        Window found = TestApp.window("Purchase Order Details");
        PurchaseOrder received = TestApp.find(found, PurchaseOrder.class, 0);
        JTable receivedItems = TestApp.find((Container) field(received, "items"), JTable.class, 0);
        // The preview opens a report window, which is closed at once while the order stays open.
        TestApp.click(field(received, "previewPurchaseOrder"));
        Window report = TestApp.window("HSL - Report");
        TestApp.onEdt(report::dispose);
        // A landed date, then rotation numbers ROT0 to ROT2 in column 8 and 10 in column 9 for
        // each of the three items.
        TestApp.onEdt(() -> {
            ((JDatePicker) field(received, "landedAtWarehouseDate")).setSelectedDate(new Date());
            for (int row = 0; row < 3; row++) {
                receivedItems.setValueAt("ROT" + row, row, 8);
                receivedItems.setValueAt("10", row, 9);
            }
        });
        TestApp.click(TestApp.button(found, "Ok"));
        waitUntilClosed(found);
        // Two stock rows for two products although there are three items, holding 180 bottles: 10
        // cases of 6 for each item; each item keeps its own stock item with its rotation number.
        assertEquals(2, TestApp.query("select count(*) from tblStock where ProductID in (?, ?)", gin, rum));
        assertEquals(180, TestApp.query("select sum(TotalBottles) from tblStock where ProductID in (?, ?)", gin, rum));
        assertEquals(3, TestApp.query("select count(*) from tblStockItem where PurchaseOrderID = ? and RotationNumber like 'ROT%'", id));
    }

    @Test
    public void productAttachmentIsUploadedByFtpSavedAndDeleted() throws Exception {

        long supplier = insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Label Supplier", 1, currencyID, "F");
        long product = insert("tblProduct", "ProductCode, Description, SupplierID, Inactive, BottlesPerCase, CommodityCode", "LBL", "Labelled 6 x 70cl", supplier, "F", 6, "22060031");
        // A temporary directory is the FTP server's home, with hsl/products made beforehand; the
        // file must arrive under the product's ID with its own name.
        File home = Files.createTempDirectory("ftp").toFile();
        new File(home, "hsl/products").mkdirs();
        File label = File.createTempFile("artwork", ".pdf");
        File uploaded = new File(home, "hsl/products/" + product + "/" + label.getName());
        FtpServer server = TestApp.ftpServer("ftp_user", "FTP_PASSWORD", home);
        try {
            menu("Suppliers", "Products");
            JTable products = TestApp.find(screen(), JTable.class, 0);
            int row = 0;
            while (!"LBL".equals(products.getValueAt(row, 0))) row++;
            doubleClick(products, row);
            Window details = TestApp.window("Product Details");
            // The rear label artwork slot inside the attachments panel, reached through two
            // private fields.
            Object slot = field(field(TestApp.find(details, Product.class, 0), "attachments"), "rearLabelArtworkImage");
            TestApp.click(field(slot, "addButton"));
            Window choose = TestApp.window("Choose A File");
            TestApp.onEdt(() -> TestApp.find(choose, JFileChooser.class, 0).setSelectedFile(label));
            TestApp.click(TestApp.button(choose, "Ok"));
            waitUntilClosed(choose);
            assertTrue(uploaded.getPath(), uploaded.isFile());
            assertEquals(label.getName(), TestApp.query("select RearLabelArtwork from tblProductAttachments where ProductID = ?", product));

            // Deleting must remove both the uploaded file and the stored name.
            TestApp.click(field(slot, "deleteButton"));
            TestApp.onEdt(() -> { });
            assertTrue(!uploaded.exists());
            assertNull(TestApp.query("select RearLabelArtwork from tblProductAttachments where ProductID = ?", product));
            TestApp.click(TestApp.button(details, "Ok"));
            waitUntilClosed(details);
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            server.stop();
        }
    }

    @Test
    public void rawMaterialProductIsAddedAndBoughtFromTheToolbarIntoStock() throws Exception {

        long owner = insert("tblBrandOwner", "Name", "RM Owner");
        insert("tblBrand", "BrandOwnerID, Name", owner, "RM Brand");
        insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Corks", Supplier.supplierType_RAW_MATERIAL, currencyID, "F");
        insert("tblWarehouse", "Name", "RM Bond");
        insert("tblShippingCompany", "Name, CurrencyID", "RM Haulage", currencyID);

        menu("Suppliers", "Raw material products");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window details = TestApp.window("Raw Material Product Details");
        RawMaterialProduct product = TestApp.find(details, RawMaterialProduct.class, 0);
        RawMaterialProductSuppliers suppliers = field(product, "rawMaterialProductSuppliers");
        TestApp.onEdt(() -> {
            text(product, "description", "cork");
            ((JComboBox<?>) field(product, "brand")).setSelectedItem("RM Brand");
            ((AmountField) field(product, "purchasePrice")).setAmount(0.12);
            ((JComboBox<?>) field(product, "purchasePriceUnit")).setSelectedIndex(RawMaterialProduct.purchasePriceUnit_EACH);
            ((NumberField) field(product, "purchasePricePerQty")).setNumber(1);
            // The suppliers add opens a row, which gets supplier Corks and its product code TC-1
            // in columns 0 and 1.
            suppliers.add();
        });
        edit(TestApp.find(suppliers, JTable.class, 0), 0, "Corks", "TC-1");
        TestApp.click(TestApp.button(details, "Ok"));
        waitUntilClosed(details);
        Object productID = TestApp.query("select ID from tblRawMaterialProduct where Description = 'cork'");
        assertEquals("TC-1", TestApp.query("select ProductCode from tblRawMaterialProductSupplier where RawMaterialProductID = ?", productID));

        // Raised from the toolbar, and received on the same order: 1000 corks at 0.12 each.
        TestApp.click(TestApp.button(Params.frame, "Material P.O."));
        Window raised = TestApp.window("Raw Material Purchase Order Details");
        RawMaterialPurchaseOrder order = TestApp.find(raised, RawMaterialPurchaseOrder.class, 0);
        // The landed date is set as the order is raised, so the one save both orders and receives.
        TestApp.onEdt(() -> {
            ((JComboBox<?>) field(order, "supplierName")).setSelectedItem("Corks");
            ((JComboBox<?>) field(order, "shippingCompanyName")).setSelectedItem("RM Haulage");
            ((JComboBox<?>) field(order, "warehouseName")).setSelectedItem("RM Bond");
            ((AmountField) field(order, "transportCost")).setAmount(20);
            ((JDatePicker) field(order, "landedAtWarehouseDate")).setSelectedDate(new Date());
            ((RawMaterialPurchaseOrderItems) field(order, "items")).add();
        });
        Window products = TestApp.window("Raw Material Products");
        TestApp.click(TestApp.button(products, "Ok"));
        waitUntilClosed(products);
        JTable items = TestApp.find((Container) field(order, "items"), JTable.class, 0);
        TestApp.onEdt(() -> {
            // The one item gets 1000 in column 4, RM1 in column 6 and 1000 in column 7.
            items.setValueAt("1000", 0, 4);
            items.setValueAt("RM1", 0, 6);
            items.setValueAt("1000", 0, 7);
        });
        TestApp.click(TestApp.button(raised, "Ok"));
        waitUntilClosed(raised);
        // 1000 corks at 0.12 each cost 120, and stock holds 1000.
        assertEquals(120.0, (Double) TestApp.query("select TotalCost from tblRawMaterialPOItem where RawMaterialProductID = ?", productID), 0.001);
        assertEquals(1000, TestApp.query("select TotalQuantity from tblRawMaterialStock where RawMaterialProductID = ?", productID));
    }

    @Test
    public void officePurchaseOrderRaisedFromTheToolbarIsSavedAndFound() throws Exception {

        insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Stationers", Supplier.supplierType_OTHER, currencyID, "F");
        insert("tblDepartment", "Name", "Marketing");

        TestApp.click(TestApp.button(Params.frame, "Office P.O."));
        Window raised = TestApp.window("Office Purchase Order Details");
        OfficePurchaseOrder order = TestApp.find(raised, OfficePurchaseOrder.class, 0);
        OfficePurchaseOrderItems items = field(order, "items");
        String number = ((JTextComponent) field(order, "purchaseOrderNumber")).getText();
        TestApp.onEdt(() -> {
            ((JComboBox<?>) field(order, "supplierName")).setSelectedItem("Stationers");
            ((JComboBox<?>) field(order, "departmentName")).setSelectedItem("Marketing");
            items.add();
        });
        JTable table = TestApp.find(items, JTable.class, 0);
        // The item's first cell gets toner; 12.50 in column 5 and 4 in column 6 must be saved as a
        // total of 12.50 × 4 = 50.
        edit(table, 0, "toner");
        TestApp.onEdt(() -> {
            table.setValueAt("12.50", 0, 5);
            table.setValueAt("4", 0, 6);
        });
        // Column 8 must read 100 before the order is saved.
        assertEquals("100", table.getValueAt(0, 8));
        TestApp.click(TestApp.button(raised, "Ok"));
        waitUntilClosed(raised);
        assertEquals(50.0, (Double) TestApp.query("select TotalOrderPrice from tblOfficePO where PurchaseOrderNumber = ?", number), 0.001);

        menu("Suppliers", "Office purchase orders");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find Office Purchase Order(s)");
        TestApp.onEdt(() -> TestApp.find(search, JTextComponent.class, 0).setText(number));
        TestApp.click(TestApp.button(search, "Ok"));
        waitUntilClosed(search);
        JTable orders = TestApp.find(screen(), JTable.class, 0);
        assertEquals(1, orders.getRowCount());
        assertEquals(number, orders.getValueAt(0, 0));
    }

    @Test
    public void officePurchaseOrderSavedByItsPreviewIsBroughtToTheFrontWhenRaisedAgain() throws Exception {

        insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Copier Hire", Supplier.supplierType_OTHER, currencyID, "F");
        insert("tblDepartment", "Name", "Front Office");

        TestApp.click(TestApp.button(Params.frame, "Office P.O."));
        Window raised = TestApp.window("Office Purchase Order Details");
        OfficePurchaseOrder order = TestApp.find(raised, OfficePurchaseOrder.class, 0);
        String number = ((JTextComponent) field(order, "purchaseOrderNumber")).getText();
        TestApp.onEdt(() -> {
            ((JComboBox<?>) field(order, "supplierName")).setSelectedItem("Copier Hire");
            ((JComboBox<?>) field(order, "departmentName")).setSelectedItem("Front Office");
        });
        // the preview saves the order, which stays open in view mode
        TestApp.click(field(order, "printPreview"));
        Window report = TestApp.window("HSL - Report");
        TestApp.onEdt(report::dispose);
        // One row with the number shows that the preview saved the order.
        assertEquals(1, TestApp.query("select count(*) from tblOfficePO where PurchaseOrderNumber = ?", number));

        // Pressing Office P.O. again while the saved order is open must not open another window:
        // exactly one showing frame has its title.
        TestApp.click(TestApp.button(Params.frame, "Office P.O."));
        TestApp.onEdt(() -> { });
        int open = 0;
        for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof java.awt.Frame && "Office Purchase Order Details".equals(((java.awt.Frame) w).getTitle())) open++;
        assertEquals(1, open);
        TestApp.click(TestApp.button(raised, "Cancel"));
        waitUntilClosed(raised);
    }

    @Test
    public void palletTariffChargeThatIsNotAnAmountIsRefusedNotSavedAsTheRowAbove() throws Exception {

        menu("Transport", "Pallet service companies");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window dialog = TestApp.window("Pallet Service Company Details");
        PalletServiceCompany company = TestApp.find(dialog, PalletServiceCompany.class, 0);
        PalletServiceCompanyTariff tariff = field(company, "palletServiceCompanyTariff");
        JTable rows = TestApp.find(tariff, JTable.class, 0);
        TestApp.onEdt(() -> TestApp.find(dialog, JTextComponent.class, 0).setText("Tariffs"));
        TestApp.onEdt(tariff::add);
        // Row 0 gets zone A, a name and three amounts in columns 2 to 4; row 1 gets zone B and a
        // name.
        edit(rows, 0, "A", "First", "10.00", "20.00", "30.00");
        TestApp.onEdt(tariff::add);
        edit(rows, 1, "B", "Second");
        // x in row 1's column 2 is posted with invokeLater, and the Error it raises is answered
        // before the rest of the row is filled.
        SwingUtilities.invokeLater(() -> rows.setValueAt("x", 1, 2));
        TestApp.answer("Error", "OK");
        TestApp.onEdt(() -> { rows.setValueAt("20.00", 1, 3); rows.setValueAt("30.00", 1, 4); });

        // Ok must refuse row 1's amount rather than save it with the value from the row above, so
        // zone B has no stored charge.
        TestApp.click(TestApp.button(dialog, "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Invalid Format For An Amount"));
        assertNull(TestApp.query("select QuarterPalletCharge from tblPalletServiceCompanyTariff where Zone = 'B'"));
        // Cancel and No close the dialog without saving.
        TestApp.click(TestApp.button(dialog, "Cancel"));
        TestApp.answer("Save Changes", "No");
        waitUntilClosed(dialog);
    }

    @Test
    public void palletServiceCompanyWithAnAddressTypeNoLongerListedIsSaved() throws Exception {

        // The address type ID is one this class never inserts into tblAddressType.
        long id = insert("tblPalletServiceCompany", "Name, AddressTypeID", "Lost Type", 987654321L);
        menu("Transport", "Pallet service companies");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find Pallet Service Companies");
        TestApp.onEdt(() -> TestApp.find(search, JComboBox.class, 0).setSelectedItem("Lost Type"));
        TestApp.click(TestApp.button(search, "Ok"));
        waitUntilClosed(search);
        doubleClick(TestApp.find(screen(), JTable.class, 0), 0);
        Window changed = TestApp.window("Pallet Service Company Details");
        TestApp.onEdt(() -> TestApp.find(changed, JTextComponent.class, 0).setText("Lost Type Ltd"));
        TestApp.click(TestApp.button(changed, "Ok"));
        waitUntilClosed(changed);
        // Renaming and saving must still work with that address type.
        assertEquals("Lost Type Ltd", TestApp.query("select Name from tblPalletServiceCompany where ID = ?", id));
    }

    @Test
    public void supplierCertificateWithOnlyAnIssuanceDateIsSaved() throws Exception {

        long id = insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Certified", Supplier.supplierType_PRODUCT, currencyID, "F");
        menu("Suppliers", "Suppliers");
        TestApp.click(TestApp.button(Params.frame, "Find"));
        Window search = TestApp.window("Find Supplier(s)");
        TestApp.onEdt(() -> TestApp.find(search, JComboBox.class, 0).setSelectedItem("Certified"));
        TestApp.click(TestApp.button(search, "Ok"));
        waitUntilClosed(search);
        doubleClick(TestApp.find(screen(), JTable.class, 0), 0);
        Window dialog = TestApp.window("Supplier Details");
        Supplier supplier = TestApp.find(dialog, Supplier.class, 0);
        JTable certificates = TestApp.find((Container) field(supplier, "certification"), JTable.class, 0);
        // An address is set and only a date goes into row 1, column 2 of the certificates.
        TestApp.onEdt(() -> {
            ((JComboBox<?>) field(supplier, "addressType")).setSelectedItem("Supplier office");
            ((AddressDetails) field(supplier, "address")).setAddress(new Address("2 Vine Street", null, null, "Bristol", null, "BS1 1AA", null));
            certificates.setValueAt(new Date(), 1, 2);
        });
        TestApp.click(TestApp.button(dialog, "Ok"));
        waitUntilClosed(dialog);
        // The saved certificate must have its date and a null Available.
        assertNotNull(TestApp.query("select IssuanceDate from tblSupplierCertification where SupplierID = ? and ID = 1 and Available is null", id));
    }

    /** Drops the cell editor a new row opens with, then enters the row's first cells. */
    static void edit(JTable table, int row, String... values) throws Exception {

        // An empty task first lets queued events run, such as the editor a new row starts, before
        // the values go in.
        TestApp.onEdt(() -> { });
        TestApp.onEdt(() -> {
            // Cancelling rather than stopping the editor keeps its value from overwriting the
            // cells set next.
            if (table.isEditing()) table.getCellEditor().cancelCellEditing();
            // Values go into columns 0, 1 and on of the row through setValueAt, not by typing.
            for (int column = 0; column < values.length; column++) table.setValueAt(values[column], row, column);
        });
    }

    /** Clicks the item of a top-level menu of the main window, as a user picks it. */
    static void menu(String menuText, String itemText) throws Exception {

        JMenuBar bar = Params.frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            // Menus and items are matched by exact text, and the first matching item is clicked on
            // the event thread.
            if (!menu.getText().equals(menuText)) continue;
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                // getItem returns null for entries that are not menu items, such as separators, so
                // those are skipped.
                if (item != null && item.getText().equals(itemText)) {
                    TestApp.onEdt(item::doClick);
                    return;
                }
            }
        }
        // Fails when no menu holds the item.
        throw new AssertionError("No menu item " + menuText + " > " + itemText);
    }

    static Container screen() {
        return (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
    }

    /** A row with a new ID from the program's own ID generator, committed; returns the ID. */
    static long insert(String table, String columns, Object... values) throws Exception {

        long id = IDGenerator.getID(table, "ID");
        // One ? for the ID and one per value: for columns Name and one value the text is insert
        // into tblCourier (ID, Name) values (?, ?).
        PreparedStatement ps = Params.db.prepareStatement("insert into " + table + " (ID, " + columns + ") values (?" + ", ?".repeat(values.length) + ")");
        ps.setLong(1, id);
        // Values are bound from index 2 with setObject, so the driver picks the SQL type from each
        // Java type.
        for (int i = 0; i < values.length; i++) ps.setObject(i + 2, values[i]);
        ps.executeUpdate();
        ps.close();
        // Committed at once so the screens and the queries that follow see the row.
        Params.db.commit();
        return id;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {

        try {
            // getDeclaredField looks only in the object's own class, so the field must be declared
            // there and not in a superclass; setAccessible opens private fields, and the unchecked
            // cast lets the caller assign the result to any type.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A wrong name fails the test with the reflective error as its cause.
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text of a private text component field; callers run it on the event thread.
     */
    static void text(Object owner, String name, String value) {
        ((JTextComponent) field(owner, name)).setText(value);
    }

    static void doubleClick(JTable table, int row) throws Exception {

        TestApp.onEdt(() -> table.setRowSelectionInterval(row, row));
        // The click falls 2 pixels inside the row's cell in column 0.
        Rectangle cell = table.getCellRect(row, 0, true);
        // A single MOUSE_CLICKED with a click count of 2 stands for the double click; invokeLater
        // keeps the caller free to handle the window it opens.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false)));
    }

    static void waitUntilClosed(Window window) throws Exception {

        // Waits up to 30 seconds (300 tries of 100 ms) for the window to close.
        for (int i = 0; i < 300 && window.isShowing(); i++) Thread.sleep(100);
        TestApp.onEdt(() -> { });
        // The text of dialogs still showing, ownerless ones and those the window owns, goes into
        // the failure message, so a failure shows what may be keeping the window open.
        StringBuilder dialogs = new StringBuilder();
        for (Window w : Window.getOwnerlessWindows()) if (w.isShowing() && w instanceof java.awt.Dialog) dialogs.append(TestApp.text(w));
        for (Window w : window.getOwnedWindows()) if (w.isShowing()) dialogs.append(TestApp.text(w));
        assertTrue("still open: " + window.getName() + " " + dialogs, !window.isShowing());
    }

    @Test
    public void purchaseOrderTakesTheRateOfTheSupplierChosenLast() throws Exception {

        long euro = insert("tblCurrency", "Code, Name, Symbol", "E", "euro", "E");
        long dollar = insert("tblCurrency", "Code, Name, Symbol", "D", "dollar", "D");
        // A rate for each currency, 0.75 and 1.5, both effective well before the order is raised.
        insert("tblExchangeRate", "CurrencyID, EffectiveDate, ExchangeRate", euro, java.sql.Date.valueOf("2000-01-01"), 0.75);
        insert("tblExchangeRate", "CurrencyID, EffectiveDate, ExchangeRate", dollar, java.sql.Date.valueOf("2000-01-01"), 1.5);
        insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Euro Wines", 1, euro, "F");
        insert("tblSupplier", "Name, SupplierType, CurrencyID, Inactive", "Dollar Wines", 1, dollar, "F");

        TestApp.click(TestApp.button(Params.frame, "Product P.O."));
        Window raised = TestApp.window("Purchase Order Details");
        PurchaseOrder order = TestApp.find(raised, PurchaseOrder.class, 0);
        AmountField rate = field(order, "supplierCurrencyExchangeRate");
        double[] rates = new double[2];
        // Both suppliers are chosen in one event-thread task and the rate read right after each,
        // so the rate field must follow the choice during setSelectedItem itself.
        TestApp.onEdt(() -> {
            ((JComboBox<?>) field(order, "supplierName")).setSelectedItem("Euro Wines");
            rates[0] = rate.getAmount();
            ((JComboBox<?>) field(order, "supplierName")).setSelectedItem("Dollar Wines");
            rates[1] = rate.getAmount();
        });
        TestApp.click(TestApp.button(raised, "Cancel"));
        TestApp.answer("Save Changes", "No");
        waitUntilClosed(raised);
        assertEquals(0.75, rates[0], 0.0001);
        assertEquals(1.5, rates[1], 0.0001);
    }

    @Test
    public void purchaseOrderCostThatIsNotAnAmountIsRefusedAgainWhenLeftUnchanged() throws Exception {

        TestApp.click(TestApp.button(Params.frame, "Product P.O."));
        Window raised = TestApp.window("Purchase Order Details");
        AmountField cost = field(TestApp.find(raised, PurchaseOrder.class, 0), "palletCost");
        // The field must own the focus before the focus is moved off it; the loops wait up to 5
        // seconds for it.
        TestApp.onEdt(cost::requestFocus);
        for (int i = 0; i < 50 && !cost.isFocusOwner(); i++) Thread.sleep(100);
        TestApp.onEdt(() -> cost.setText("abc"));
        // invokeLater because leaving the field raises the Error dialog answered next.
        SwingUtilities.invokeLater(cost::transferFocus);
        assertTrue(TestApp.answer("Error", "OK").contains("Invalid Format For An Amount"));
        // Leaving the field again with the same text must be refused a second time.
        TestApp.onEdt(cost::requestFocus);
        for (int i = 0; i < 50 && !cost.isFocusOwner(); i++) Thread.sleep(100);
        SwingUtilities.invokeLater(cost::transferFocus);
        assertTrue(TestApp.answer("Error", "OK").contains("Invalid Format For An Amount"));
        // Cleared so that Cancel and No can close the order.
        TestApp.onEdt(() -> cost.setText(""));
        TestApp.click(TestApp.button(raised, "Cancel"));
        TestApp.answer("Save Changes", "No");
        waitUntilClosed(raised);
    }

    @Test
    public void anAddressAddedToASupplierIsKeptWhenItsListHeaderIsClicked() throws Exception {

        menu("Suppliers", "Suppliers");
        TestApp.onEdt(() -> Params.navigation.addAction.actionPerformed(null));
        Window dialog = TestApp.window("Supplier Details");
        Supplier supplier = TestApp.find(dialog, Supplier.class, 0);
        SupplierAddresses addresses = field(supplier, "otherAddresses");
        JTable table = field(addresses, "addressesTable");
        TestApp.onEdt(() -> {
            text(supplier, "supplierName", "Addressed Wines");
            ((JComboBox<?>) field(supplier, "currency")).setSelectedItem(CURRENCY);
            ((JComboBox<?>) field(supplier, "supplierType")).setSelectedIndex(Supplier.supplierType_PRODUCT);
            ((JComboBox<?>) field(supplier, "addressType")).setSelectedItem("Supplier office");
            ((AddressDetails) field(supplier, "address")).setAddress(new Address("3 Vine Street", null, null, "Bristol", null, "BS1 1AA", null));
            // A second address is put straight into the list through the panel's callback.
            addresses.addressAdded(0, "", new Address("1 Dock Road", "", "", "Hull", "", "HU1 1AA", ""), "", "", "");
        });
        // The click at 5, 5 falls in the header's first column; it is posted later because it
        // raises an Addresses message, answered with OK.
        SwingUtilities.invokeLater(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
                                         MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        TestApp.answer("Addresses", "OK");
        TestApp.click(TestApp.button(dialog, "Ok"));
        waitUntilClosed(dialog);
        // After Ok, the address added before the header click must be saved as the supplier's one
        // row in tblSupplierAddress.
        assertEquals(1, ((Number) TestApp.query("select count(*) from tblSupplierAddress where SupplierID = "
                                                + "(select ID from tblSupplier where Name = ?)", "Addressed Wines")).intValue());
    }
}
