/*
 * Drives the Setup screens through the running program as a user would, then checks the database
 * by counting rows. Each test starts the shared program, opens a screen with the list-screen
 * helpers imported from SetupListScreensTest, and works its cells, toolbar actions and dialogs.
 * The private helpers below add or delete rows through the toolbar, fill the rows of a detail
 * window, type into name dialogs and answer the Error prompts whose text they check. Look-up data
 * the screens choose from is put in first with SuppliersAndTransportTest.insert, and tidy leaves
 * the screen after every test.
 */
package com.welrira.hsl;

import static com.welrira.hsl.SetupListScreensTest.edit;
import static com.welrira.hsl.SetupListScreensTest.leave;
import static com.welrira.hsl.SetupListScreensTest.offered;
import static com.welrira.hsl.SetupListScreensTest.open;
import static com.welrira.hsl.SetupListScreensTest.row;
import static com.welrira.hsl.SetupListScreensTest.run;
import static com.welrira.hsl.SetupListScreensTest.save;
import static com.welrira.hsl.SetupListScreensTest.screen;
import static com.welrira.hsl.SetupListScreensTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.DateField;
import com.welrira.textfields.TextField;

import org.junit.After;
import org.junit.Test;

/**
 * The Setup screens whose form is not the plain list of names: exchange rates, duty, distribution
 * tariffs, the postcodes of a region, the costs of a band rate, and the standard letters and
 * delivery locations that are edited in a dialog of their own.
 */
public class SetupOtherScreensTest {

    /**
     * Runs after every test, passing or failing, so each test begins from the state leave puts the
     * program in rather than from the screen the last test opened.
     */
    @After
    public void tidy() throws Exception {
        leave();
    }

    @Test
    public void exchangeRatesAreAddedFoundByCurrencyChangedDeletedAndNeedADate() throws Exception {

        TestApp.start();
        // The currency's ID is kept so that the counts below look only at this currency's rates,
        // not at rates other tests have committed.
        long currency = SuppliersAndTransportTest.insert("tblCurrency", "Code, Name", "SX", "Setup currency");

        JTable rates = open("General", "Exchange rates");
        addRow(rates, "SX", "2024-01-31", "1.25");
        addRow(rates, "SX", "2024-02-29", "1.5");
        save();
        assertEquals(2, count("tblExchangeRate where CurrencyID = ?", currency));

        // The screen is looked up again by its path to reach its first table; choosing SX in its
        // first auto-complete combo box narrows the rows to that currency, so the two rates just
        // saved must be its only rows.
        Container screen = screen("Setup/General/Exchange rates");
        JTable found = TestApp.find(screen, JTable.class, 0);
        TestApp.onEdt(() -> TestApp.find(screen, AutoCompleteComboBox.class, 0).setSelectedItem("SX"));
        assertEquals(2, found.getRowCount());
        // dated finds each row by its formatted date, so the edit and the delete do not depend on
        // the order the rows are listed in; column 2 is the rate.
        edit(found, dated(found, "2024-01-31"), 2, "1.3");
        save();
        assertEquals(1, count("tblExchangeRate where CurrencyID = ? and ExchangeRate = 1.3", currency));

        delete(found, dated(found, "2024-02-29"));
        assertEquals(1, count("tblExchangeRate where CurrencyID = ?", currency));

        // The date cell is passed as null, which addRow leaves alone, so the row has no effective
        // date.
        addRow(found, "SX", null, "2");
        // The save action is run on its own here so that refused can answer the Error dialog the
        // save raises.
        run(Params.navigation.saveAction);
        refused("Please enter an effective date");
    }

    @Test
    public void aRateThatIsNotANumberIsRefusedOnceAndTheCellIsEditedAgain() throws Exception {

        TestApp.start();
        long currency = SuppliersAndTransportTest.insert("tblCurrency", "Code, Name", "SN", "Setup currency N");

        JTable rates = open("General", "Exchange rates");
        // Only the currency and date are given, leaving the rate cell to be typed below.
        addRow(rates, "SN", "2024-03-31");
        int row = rates.getSelectedRow();
        // Starts editing the rate cell, puts text that is not a number in its field and asks for
        // the focus; the loop below waits for that focus, up to 5 seconds (50 tries of 100 ms),
        // because it arrives later on the event thread.
        TestApp.onEdt(() -> {
            rates.editCellAt(row, 2);
            ((JTextField) rates.getEditorComponent()).setText("abc");
            rates.getEditorComponent().requestFocusInWindow();
        });
        for (int i = 0; i < 50 && !rates.getEditorComponent().isFocusOwner(); i++) Thread.sleep(100);
        assertTrue(rates.getEditorComponent().isFocusOwner());
        // Posted with invokeLater rather than onEdt: firing the field's action raises the Error
        // dialog, and this thread must be free to answer it in refused.
        SwingUtilities.invokeLater(((JTextField) rates.getEditorComponent())::postActionEvent);
        refused("Invalid Format For An Amount");
        // An empty task on the event thread returns only after everything queued before it has
        // run, so the checks below see the state after the dialog was answered.
        TestApp.onEdt(() -> { });
        // The error must show once only: after it is answered no second Error dialog is up, and
        // the rate cell is still being edited so the value can be corrected.
        assertTrue(!showing("Error"));
        assertEquals(2, rates.getEditingColumn());

        // A valid rate fired the same way must end the edit, so the row saves with 1.75.
        TestApp.onEdt(() -> {
            ((JTextField) rates.getEditorComponent()).setText("1.75");
            ((JTextField) rates.getEditorComponent()).postActionEvent();
        });
        assertTrue(!rates.isEditing());
        save();
        assertEquals(1, count("tblExchangeRate where CurrencyID = ? and ExchangeRate = 1.75", currency));
    }

    @Test
    public void dutyRatesAreAddedFoundChangedDeletedAndNeedADutyType() throws Exception {

        TestApp.start();
        JTable duty = open("Products & Stock", "Duty");
        // Cells in column order: duty type, ABV from, ABV to, rate, and what the rate is per; the
        // two rows share a type and unit and differ in ABV band and rate.
        addRow(duty, "Still cider", "1.2", "7.5", "40.38", "Hectolitre of product");
        addRow(duty, "Still cider", "7.5", "8.5", "61.04", "Hectolitre of product");
        save();
        assertEquals(2, count("tblDuty where DutyTypeID = 3 and RatePer = 2 and Rate in (40.38, 61.04)"));

        // Opened again after the save; from here rows are found by their rate in column 3, not by
        // position.
        JTable found = open("Products & Stock", "Duty");
        edit(found, row(found, 3, "40.38"), 3, "40.5");
        save();
        assertEquals(1, count("tblDuty where DutyTypeID = 3 and Rate = 40.5"));

        delete(found, row(found, 3, "61.04"));
        assertEquals(0, count("tblDuty where Rate = 61.04"));

        // The duty type is passed as null and so stays empty, which the save must refuse.
        addRow(found, null, "1", "2", "3", "Litre");
        run(Params.navigation.saveAction);
        refused("Please select a duty type");
    }

    @Test
    public void tabFromTheDutyTypeGoesIntoABVFromWhoseNumberIsSavedAndShiftTabGoesBack() throws Exception {

        TestApp.start();
        JTable duty = open("Products & Stock", "Duty");
        addRow(duty, "Beer", "1.2", "2.8", "9.27", "Litre");
        save();
        // The row is saved first and then found by its rate, so the keys below edit a stored row.
        int row = row(duty, 3, "9.27");
        // Selects the row, starts editing its duty type and gives the focus to the combo box's
        // text editor, which is where keys waits for it in column 0.
        TestApp.onEdt(() -> {
            duty.setRowSelectionInterval(row, row);
            duty.editCellAt(row, 0);
            ((JComboBox<?>) duty.getEditorComponent()).getEditor().getEditorComponent().requestFocusInWindow();
        });
        // Tab from the type must move editing to column 1, ABV from; four backspaces erase the
        // value shown there and 1.3 is typed in its place.
        keys(duty, 0, "\t", 0);
        keys(duty, 1, "\b\b\b\b1.3", 0);
        // Shift+Tab must move editing back to column 0; the empty key string only waits for that
        // focus, and the save must then keep the 1.3 typed into the ABV cell.
        keys(duty, 1, "\t", InputEvent.SHIFT_DOWN_MASK);
        keys(duty, 0, "", 0);
        save();
        assertEquals(1, count("tblDuty where Rate = 9.27 and AlcoholByVolumeFrom = 1.3"));
    }

    @Test
    public void twoHundredDutyRatesFillOnePageAndForwardStaysOff() throws Exception {

        TestApp.start();
        try {
            // Adds rows until tblDuty holds 200, however many earlier tests left; each added row
            // has type 6 and rate 0.5.
            while (count("tblDuty") < 200) {
                SuppliersAndTransportTest.insert("tblDuty", "DutyTypeID, AlcoholByVolumeFrom, AlcoholByVolumeTo, Rate, RatePer", 6, 0.0, 0.0, 0.5, Duty.ratePer_HECTOLITRE);
            }
            JTable duty = open("Products & Stock", "Duty");
            // Two hundred rows fill one page, and with none beyond it the Forward button, read
            // from the screen's navigateForward field, must be disabled.
            assertEquals(200, duty.getRowCount());
            AbstractButton forward = SuppliersAndTransportTest.field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "navigateForward");
            assertTrue(!forward.isEnabled());
        } finally {
            // Removes every row of type 6 with rate 0.5, the ones this test may have added among
            // them, and commits so later counts do not include them.
            Params.db_statement.executeUpdate("delete from tblDuty where DutyTypeID = 6 and Rate = 0.5");
            Params.db.commit();
        }
    }

    /** Waits until the field editing the column has the focus, then posts the keys, which go to the focus owner as typed keys do. */
    private static void keys(JTable table, int column, String keys, int modifiers) throws Exception {

        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Focused holds when the column is the one being edited and the focus owner lies inside
        // that cell's editor; for a combo box the focus is on a child of the editor component,
        // hence isDescendingFrom.
        BooleanSupplier focused = () -> table.getEditingColumn() == column && focus.getFocusOwner() != null
                                        && SwingUtilities.isDescendingFrom(focus.getFocusOwner(), table.getEditorComponent());
        // Polls for up to 5 seconds (50 tries of 100 ms) before failing with the column in the
        // message.
        for (int i = 0; i < 50 && !focused.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue("editing column " + column, focused.getAsBoolean());
        for (char c : keys.toCharArray()) {
            // Each character is posted as the pressed, typed and released events a keyboard
            // produces; the typed event must carry VK_UNDEFINED as its key code, as KeyEvent
            // requires of KEY_TYPED, while the other two get the code for the character.
            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED}) {
                int code = id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.getExtendedKeyCodeForChar(c);
                // Going through the system event queue keeps the keys in order after the work
                // already queued; the frame is only the nominal source.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(Params.frame, id, System.currentTimeMillis(), modifiers, code, c));
            }
        }
    }

    @Test
    public void distributionTariffsAreAddedChangedDeletedAndNeedAWarehouse() throws Exception {

        TestApp.start();
        // A warehouse and a band rate to choose from; the band rate's ID narrows the counts to
        // this test's tariffs.
        SuppliersAndTransportTest.insert("tblWarehouse", "Name", "Setup Warehouse");
        long bandRate = SuppliersAndTransportTest.insert("tblDistributionBandRate", "BandRateCode, MinimumCost", "SB", 10.0);

        JTable tariffs = open("Sales Orders & Credits", "Distribution tariffs");
        // Cells: warehouse, postcode and band rate code.
        addRow(tariffs, "Setup Warehouse", "LS5 1", "SB");
        addRow(tariffs, "Setup Warehouse", "LS5 2", "SB");
        save();
        assertEquals(2, count("tblDistributionTariff where BandRateID = ?", bandRate));

        JTable found = open("Sales Orders & Credits", "Distribution tariffs");
        // Found by postcode in column 1 and changed from LS5 1 to LS5 3.
        edit(found, row(found, 1, "LS5 1"), 1, "LS5 3");
        save();
        assertEquals(1, count("tblDistributionTariff where BandRateID = ? and Postcode = 'LS5 3'", bandRate));

        delete(found, row(found, 1, "LS5 2"));
        assertEquals(0, count("tblDistributionTariff where Postcode = 'LS5 2'"));

        // The warehouse is passed as null and stays empty, which the save must refuse.
        addRow(found, null, "LS5 4", "SB");
        run(Params.navigation.saveAction);
        refused("Please select a warehouse");
    }

    @Test
    public void aRegionKeepsItsPostcodes() throws Exception {

        TestApp.start();
        JTable regions = open("General", "Regions");
        // A region is stored with only its name here; its postcodes are kept in a window of their
        // own, which details drives.
        addRow(regions, "POSTCODE REGION");
        save();
        // The region's ID narrows the counts below to its postcodes.
        Object region = TestApp.query("select ID from tblRegion where Name = 'POSTCODE REGION'");

        // LS5 1AA and LS5 2BB are added, the first changed to LS5 3CC and the second deleted, so
        // one postcode, LS5 3CC, remains; an empty row is then refused.
        details(regions, "POSTCODE REGION", "Postcodes", "Region Postcodes", "Please enter a postcode", "LS5 1AA", "LS5 2BB", "LS5 3CC");
        assertEquals(1, count("tblRegionPostcode where RegionID = ?", region));
        assertEquals(1, count("tblRegionPostcode where RegionID = ? and PostCode = 'LS5 3CC'", region));
    }

    @Test
    public void aBandRateKeepsItsCosts() throws Exception {

        TestApp.start();
        JTable bandRates = open("Sales Orders & Credits", "Distribution band rates");
        addRow(bandRates, "SC", "5");
        save();
        Object bandRate = TestApp.query("select ID from tblDistributionBandRate where BandRateCode = 'SC'");

        // Each cost is litres or cases, from, to and cost joined by |; the first row's 12.50
        // becomes 15.00 and the 20.00 row is deleted, leaving one cost of 15.
        details(bandRates, "SC", "Costs", "Distribtion Band Rate Costs", "Please select litres or cases", "Cases|1|10|12.50", "Cases|11|20|20.00", "Cases|1|10|15.00");
        assertEquals(1, count("tblDistributionBandRateCost where BandRateID = ?", bandRate));
        assertEquals(1, count("tblDistributionBandRateCost where BandRateID = ? and DistributionCost = 15", bandRate));
    }

    @Test
    public void aSortOfCostsOrPostcodesCancelledInTheSavePromptKeepsThePage() throws Exception {

        TestApp.start();
        // The band rate gets two costs, 20.00 and 12.50, for the sort of the cost column to
        // reorder.
        long bandRate = SuppliersAndTransportTest.insert("tblDistributionBandRate", "BandRateCode, MinimumCost", "SS", 5.0);
        SuppliersAndTransportTest.insert("tblDistributionBandRateCost", "BandRateID, LitresOrCases, ValueFrom, ValueTo, DistributionCost", bandRate, 2, 11.0, 20.0, 20.0);
        SuppliersAndTransportTest.insert("tblDistributionBandRateCost", "BandRateID, LitresOrCases, ValueFrom, ValueTo, DistributionCost", bandRate, 2, 1.0, 10.0, 12.5);
        // The first cost is edited to 13.00 and the band rate's column 1 to 6 before the sort;
        // after No the first three cost cells must read 13.00, 12.50 and 20.00.
        sortCancelled(open("Sales Orders & Credits", "Distribution band rates"), "SS", 1, "6", "Costs", "Distribtion Band Rate Costs", 3, "13.00", "12.50", "20.00");

        // Leaves the band rate screen before the same steps are run on a region's postcodes.
        leave();
        long region = SuppliersAndTransportTest.insert("tblRegion", "Name", "SORT REGION");
        SuppliersAndTransportTest.insert("tblRegionPostcode", "RegionID, PostCode", region, "LS6 1AA");
        SuppliersAndTransportTest.insert("tblRegionPostcode", "RegionID, PostCode", region, "LS6 2BB");
        // Here the region's name in column 0 is edited, and after No the postcodes must read LS6
        // 3CC, LS6 2BB, LS6 1AA.
        sortCancelled(open("General", "Regions"), "SORT REGION", 0, "SORT REGION B", "Postcodes", "Region Postcodes", 0, "LS6 3CC", "LS6 2BB", "LS6 1AA");
    }

    /**
     * With edits in the window of rows and in the list behind it, a header click of the rows
     * answered Cancel keeps the page, its edit and its sort, so Forward stays off; the same click
     * answered No then sorts as the first would have, giving the sorted cells.
     */
    private static void sortCancelled(JTable list, String owner, int listColumn, String listValue, String button, String title, int column, String edited, String... sorted) throws Exception {

        // Selecting the owner's row makes the button open that row's window.
        TestApp.onEdt(() -> list.setRowSelectionInterval(row(list, 0, owner), row(list, 0, owner)));
        Window window = openDetails((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), button, title);
        JTable rows = TestApp.find(window, JTable.class, 0);
        // Edits both the window's first row and the list row behind it, so the sort meets changes
        // in two places when it asks to save.
        edit(rows, 0, column, edited);
        edit(list, row(list, 0, owner), listColumn, listValue);
        // The click is posted with invokeLater, so this thread can answer the Save Changes prompt
        // it raises.
        clickHeader(rows, column);
        TestApp.answer("Save Changes", "Cancel");
        TestApp.onEdt(() -> { });
        // Next group of records is found by its tool tip; staying disabled shows the page was not
        // reloaded after Cancel.
        assertTrue(!tip(window, "Next group of records").isEnabled());
        assertEquals(edited, rows.getValueAt(0, column));

        clickHeader(rows, column);
        TestApp.answer("Save Changes", "No");
        TestApp.onEdt(() -> { });
        for (int i = 0; i < sorted.length; i++) assertEquals(sorted[i], rows.getValueAt(i, column));
    }

    private static void clickHeader(JTable table, int column) {

        // The click lands 5 pixels inside the column's header cell, so it hits that column and not
        // its neighbour.
        Rectangle cell = table.getTableHeader().getHeaderRect(column);
        // Dispatched later on the event thread, so a prompt the click raises does not hold up the
        // caller, which answers it next.
        SwingUtilities.invokeLater(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
                                         MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false)));
    }

    @Test
    public void standardLettersAreWrittenInTheirDialog() throws Exception {

        TestApp.start();
        // With no screen passed, dialogJob stops before the offered check; it leaves a letter
        // named Standard Letter 3 holding the placeholder text writeInDialog typed in.
        dialogJob("General/Standard letters", "Standard Letter", "tblStandardLetter", "Enter a standard letter name", null);

        // A letter to a customer's contact offers the standard letter (a price change one) and fills in its fields.
        CustomerJobs.row("tblProductType", "ID,Description", 975001, "Wine");
        // Fixed IDs tie the product to its type and the price rows below to the product.
        CustomerJobs.row("tblProduct", "ID,Name,BottlesPerCase,VolumeOfLiquid,ProductType", 975002, "Claret", 6, 0.75, 975001);
        CustomerJobs.row("tblParentCustomer", "ID,Name", 975003, "Setup Parent");
        leave();
        screen("Customers/Customers");
        // CustomersTest.wizard makes the customer; its ID is then read back by trading name for
        // the price rows.
        Customer customer = CustomersTest.wizard("Letter Customer", "Customer", "1 Letter Street", "LS5 9ZZ", null);
        Object id = TestApp.query("select ID from tblCustomer where TradingName = 'Letter Customer'");
        // An older price of 10.00 and a newer one of 12.50; the price change date set below falls
        // between their effective dates, so the letter must show 10.00 as the old price and 12.50
        // as the new.
        CustomerJobs.row("tblCustomerSalePrice", "CustomerID,EffectiveDate,ProductID,SaleUnitPrice", id, CustomerJobs.date(2024, 1, 1), 975002, 10.0);
        CustomerJobs.row("tblCustomerSalePrice", "CustomerID,EffectiveDate,ProductID,SaleUnitPrice", id, CustomerJobs.date(2024, 3, 1), 975002, 12.5);
        CustomerJobs.choose(customer, "parentCustomer", "Setup Parent");
        CustomerContacts contacts = CustomerJobs.field(customer, "contacts");
        // A contact row is added and given its forename and surname in columns 1 and 2; these fill
        // @ContactName in the letter.
        TestApp.onEdt(contacts::add);
        JTable people = CustomerJobs.field(contacts, "contactsTable");
        edit(people, 0, 1, "Jane");
        edit(people, 0, 2, "Smith");
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Letter"));
        Window letter = TestApp.window("Send A Letter");
        // Choosing the letter is posted with invokeLater so that this thread can handle the Price
        // Change Details window it brings up.
        SwingUtilities.invokeLater(() -> TestApp.find(letter, JComboBox.class, 0).setSelectedItem("Standard Letter 3"));
        Window prices = TestApp.window("Price Change Details");
        TestApp.onEdt(() -> {
            TestApp.find(prices, JComboBox.class, 0).setSelectedItem("Wine");
            TestApp.find(prices, DateField.class, 0).setDate(CustomerJobs.date(2024, 2, 1));
        });
        TestApp.click(TestApp.button(prices, "Okay"));
        TestApp.onEdt(() -> { });
        String text = TestApp.find(letter, JEditorPane.class, 0).getText();
        // The template from writeInDialog filled in: contact name, product name, case volume as 6
        // x 75cl from 6 bottles of 0.75, then the old and new price.
        assertTrue(text, text.contains("Dear Jane Smith: Claret 6 x 75cl 10.00 12.50"));
        TestApp.click(TestApp.button(letter, "Save"));
        TestApp.onEdt(() -> { });
        // Saving the letter must record exactly one contact history note naming the letter.
        assertEquals(1, count("tblContactHistory where ContactNotes = 'Standard Letter 3 letter sent to the contact'"));
    }

    @Test
    public void deliveryLocationsAreWrittenInTheirDialogAndOfferedForOfficeOrders() throws Exception {

        TestApp.start();
        // Delivery locations go one step further than letters: after the list checks, an office
        // purchase order must offer the renamed location.
        dialogJob("Sales Orders & Credits/Delivery locations", "Delivery Location", "tblDeliveryLocation", "Enter a location",
                  "Suppliers/Office purchase orders");
    }

    /**
     * The list of names whose rows are made in a dialog: two are added through it, found again and
     * opened with a double click, one renamed there, one deleted from the list, and a dialog without a
     * name is refused; then a screen that offers the list shows the new name.
     */
    private static void dialogJob(String path, String title, String table, String refusal, String shownIn) throws Exception {

        // With the title Delivery Location the names are Delivery Location 1, 2 and 3; the third
        // replaces the first.
        String first = title + " 1", second = title + " 2", changed = title + " 3";
        JTable added = TestApp.find(screen("Setup/" + path), JTable.class, 0);
        writeInDialog(Params.navigation.addAction, title, first);
        writeInDialog(Params.navigation.addAction, title, second);
        assertEquals(1, count(table + " where Name = ?", first));
        assertEquals(1, count(table + " where Name = ?", second));
        // The list shows what the dialog saved, the address too.
        for (int column = 1; column < added.getColumnCount(); column++) assertEquals("1 " + second + " Street", added.getValueAt(row(added, 0, second), column));

        // The screen is looked up again for the list that is double-clicked.
        JTable list = TestApp.find(screen("Setup/" + path), JTable.class, 0);
        SuppliersAndTransportTest.doubleClick(list, row(list, 0, first));
        // Null action: the double click already opened the first row's dialog, where the name is
        // replaced with the third.
        writeInDialog(null, title, changed);
        // The first name must be gone from the table and the list must show the new name with its
        // new address in every other column.
        assertEquals(0, count(table + " where Name = ?", first));
        assertEquals(changed, list.getValueAt(row(list, 0, changed), 0));
        for (int column = 1; column < list.getColumnCount(); column++) assertEquals("1 " + changed + " Street", list.getValueAt(row(list, 0, changed), column));

        delete(list, row(list, 0, second));
        assertEquals(0, count(table + " where Name = ?", second));

        // A dialog left without a name must be refused with the screen's own message.
        writeInDialog(Params.navigation.addAction, title, "");
        refused(refusal);

        if (shownIn == null) return;
        leave();
        screen(shownIn);
        // Adding on the screen that offers the list opens its form, whose choices must include the
        // renamed row.
        run(Params.navigation.addAction);
        assertTrue(offered(changed));
    }

    /** Opens the dialog by the action (null: it is open), types the name (and a letter's text) and presses Ok. */
    private static void writeInDialog(AbstractAction action, String title, String name) throws Exception {

        if (action != null) run(action);
        Window dialog = TestApp.window(title);
        TestApp.onEdt(() -> {
            // Fields are filled by kind, not by name: the first TextField takes the name, a second
            // one an address built from it, every editor pane the letter template, and every check
            // box is ticked.
            List<TextField> fields = TestApp.all(dialog, TextField.class);
            fields.get(0).setText(name);
            if (fields.size() > 1) fields.get(1).setText("1 " + name + " Street");
            for (JEditorPane text : TestApp.all(dialog, JEditorPane.class)) text.setText("Dear @ContactName: @ProductName @CaseVolume @OldPrice @NewPrice");
            for (JCheckBox priceChange : TestApp.all(dialog, JCheckBox.class)) priceChange.setSelected(true);
        });
        // Ok, then an empty event-thread task, so the dialog's save has run before the caller
        // counts rows.
        TestApp.click(TestApp.button(dialog, "Ok"));
        TestApp.onEdt(() -> { });
    }

    /**
     * The table of rows that belong to the selected row of a list, kept in a window of its own
     * that the button opens: two rows added and kept with Ok, opened again, one changed, one
     * deleted, and an empty row refused. A row is given as its cells joined by "|"; its last cell
     * tells it apart.
     */
    private static void details(JTable list, String owner, String button, String title, String refusal, String first, String second, String changed) throws Exception {

        // The owner's row must be selected before the button is pressed, so the window holds that
        // row's details.
        TestApp.onEdt(() -> list.setRowSelectionInterval(row(list, 0, owner), row(list, 0, owner)));
        Container screen = (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        Window window = openDetails(screen, button, title);
        addDetail(window, first);
        addDetail(window, second);
        // Ok keeps both new rows; the window is then opened again to check that they were stored.
        TestApp.click(TestApp.button(window, "Ok"));
        TestApp.onEdt(() -> { });

        window = openDetails(screen, button, title);
        JTable rows = TestApp.find(window, JTable.class, 0);
        assertEquals(2, rows.getRowCount());
        // Index of the last cell: 0 for a postcode, 3 for a cost such as Cases|1|10|15.00.
        int last = changed.split("\\|").length - 1;
        // The first row is found by its last cell and only that cell is changed, for example 12.50
        // to 15.00.
        edit(rows, rowOf(rows, last, first), last, lastCell(changed));
        // The second row is found after the edit, by its own last cell, then selected and deleted
        // with the window's Delete record button and Yes.
        int gone = rowOf(rows, last, second);
        TestApp.onEdt(() -> rows.setRowSelectionInterval(gone, gone));
        TestApp.click(tip(window, "Delete record"));
        TestApp.answer("Delete", "Yes");
        TestApp.click(TestApp.button(window, "Ok"));
        TestApp.onEdt(() -> { });

        window = openDetails(screen, button, title);
        // Reopened, exactly one row must remain; an empty row added next must be refused on Ok.
        assertEquals(1, TestApp.find(window, JTable.class, 0).getRowCount());
        addDetail(window, "");
        TestApp.click(TestApp.button(window, "Ok"));
        refused(refusal);
    }

    private static Window openDetails(Container screen, String button, String title) throws Exception {

        TestApp.click(TestApp.button(screen, button));
        Window window = TestApp.window(title);
        // Lets the window finish loading its table before the caller reads it.
        TestApp.onEdt(() -> { });
        return window;
    }

    private static String lastCell(String cells) {
        // lastIndexOf gives -1 when there is no |, so the whole string comes back: LS5 3CC stays
        // LS5 3CC, while Cases|1|10|15.00 gives 15.00.
        return cells.substring(cells.lastIndexOf('|') + 1);
    }

    /** The row whose cell holds the last cell of the given ones, as text or as the same number. */
    private static int rowOf(JTable table, int column, String cells) {

        String value = lastCell(cells);
        for (int row = 0; row < table.getRowCount(); row++) {
            // String.valueOf turns a null cell into the text null, which is how addDetail finds
            // the new, empty row.
            String cell = String.valueOf(table.getValueAt(row, column)).trim();
            // && binds before ||, so the number test runs only when the texts differ and both are
            // made only of digits and points; 15.0 and 15.00 then match as equal doubles, while
            // LS5 3CC never reaches parseDouble.
            if (cell.equals(value) || (cell + value).matches("[0-9.]+") && Double.parseDouble(cell) == Double.parseDouble(value)) return row;
        }
        // -1 when no row matches.
        return -1;
    }

    private static void addDetail(Window window, String cells) throws Exception {

        JTable rows = TestApp.find(window, JTable.class, 0);
        // The window's own Add record button, found by its tool tip, adds the row; the empty task
        // waits for it to appear.
        TestApp.click(tip(window, "Add record"));
        TestApp.onEdt(() -> { });
        String[] values = cells.split("\\|");
        // The new row is the one whose first cell is still null.
        int added = rowOf(rows, 0, "null");
        // An empty string splits into one empty cell, so the isEmpty check leaves the row blank,
        // which Ok must then refuse.
        for (int i = 0; i < values.length && !cells.isEmpty(); i++) edit(rows, added, i, values[i]);
    }

    private static AbstractButton tip(Container container, String toolTip) {
        // The first button in the container whose tool tip is exactly the text; get throws when
        // none matches, failing the test.
        return TestApp.all(container, AbstractButton.class).stream().filter(b -> toolTip.equals(b.getToolTipText())).findFirst().get();
    }

    /** Adds a row through the toolbar and fills its cells (null leaves one alone). */
    private static void addRow(JTable table, String... cells) throws Exception {

        run(Params.navigation.addAction);
        // Each cell is written into the row the add left selected, column by column from 0; a null
        // value is handed to edit as it stands.
        for (int i = 0; i < cells.length; i++) edit(table, table.getSelectedRow(), i, cells[i]);
    }

    /** Deletes the row through the toolbar, answering every question with Yes. */
    private static void delete(JTable table, int row) throws Exception {

        TestApp.onEdt(() -> table.setRowSelectionInterval(row, row));
        run(Params.navigation.deleteAction);
        // Answers Yes to each Delete prompt while one shows, however many the delete raises,
        // letting the event thread catch up after each.
        while (showing("Delete")) {
            TestApp.answer("Delete", "Yes");
            TestApp.onEdt(() -> { });
        }
    }

    private static int dated(JTable table, String date) {

        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 1 holds the date; each non-null value is formatted as year-month-day and
            // compared as text.
            if (table.getValueAt(row, 1) != null && date.equals(new SimpleDateFormat("yyyy-MM-dd").format(table.getValueAt(row, 1)))) return row;
        }
        // -1 when no row has that date.
        return -1;
    }

    private static void refused(String message) throws Exception {
        // Answers the Error dialog with OK and checks that the text answer returns contains the
        // message.
        assertTrue(TestApp.answer("Error", "OK").contains(message));
    }

    private static int count(String from, Object... values) throws Exception {
        // The table and where clause are joined after select count(*) and the values bound to its
        // ? marks; reading the result through Number accepts whatever numeric type the driver
        // returns.
        return ((Number) TestApp.query("select count(*) from " + from, values)).intValue();
    }
}
