/*
 * A parameterized test that runs one complete pass over each Setup list screen in screens(). The
 * constructor stores one row of parameters, and the test uses them to type rows, count them in the
 * named table and read them back. If the row names a using table, the test briefly puts in a row
 * that points at the entry, to check that the entry cannot be deleted while it is used. If the row
 * names another screen, the test checks that the renamed entry is offered there and the deleted
 * one is not. The static helpers open screens from the menu, run toolbar actions and edit cells
 * through their editors. They also answer or close dialogs, and SecurityTest reuses them.
 */
package com.welrira.hsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import com.standbysoft.component.date.swing.JDatePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The Setup list screens that share one form, a table of names with add, save and delete: each run
 * opens its screen from the Setup menu, adds two rows, saves, finds them again, renames one,
 * deletes the other and has a row without a name refused.
 */
@RunWith(Parameterized.class)
public class SetupListScreensTest {

    /**
     * Setup menu, item, table, name column in the table, refusal of an empty name, the cells of a new row ("%s" is the
     * name, "*" the first choice of a list), the menu path of a screen that offers the list (then " +": in what Add opens, " ?": in what Find
     * opens) and a table.column whose rows that use an entry keep it from being deleted.
     */
    @Parameters(name = "{1}")
    public static Object[][] screens() {
        // Each inner array is one run, with its values in the order of the constructor's
        // parameters; "{1}" names each run after its menu item.
        return new Object[][] {
            {"General", "Address types", "tblAddressType", "Name", "Please enter a address type", new String[] {"%s"}, "Setup/Parameters", "tblSupplierAddress.AddressTypeID"},
            {"General", "Contact positions", "tblContactPosition", "Name", "Please enter a contact position", new String[] {"%s"}, "Suppliers/Suppliers", "tblSupplierContact.ContactPositionID"},
            {"General", "Currencies", "tblCurrency", "Code", "Please enter a currency code", new String[] {"%s", "Name", "$"}, "Setup/General/Exchange rates", "tblExchangeRate.CurrencyID"},
            {"General", "Regions", "tblRegion", "Name", "Please enter a region", new String[] {"%s", "*", "*"}, null, null},
            {"General", "Actions required", "tblActionRequired", "Name", "Please enter a action required", new String[] {"%s"}, null, "tblOrderIncidentItem.ActionRequiredID"},
            {"General", "Departments", "tblDepartment", "Name", "Please enter a department", new String[] {"%s"}, "Suppliers/Office purchase orders ?", "tblOfficePO.DepartmentID"},
            {"General", "Expense types", "tblExpenseType", "Name", "Please enter an expense type", new String[] {"%s"}, "Customers/Expenses ?", "tblExpense.ExpenseTypeID"},
            {"General", "Payment methods", "tblPaymentMethod", "Name", "Please enter a payment method", new String[] {"%s"}, "Suppliers/Office purchase orders +", "tblOfficePO.PaymentMethodID"},
            {"General", "Projects", "tblProject", "Name", "Please enter a project", new String[] {"%s"}, "Suppliers/Office purchase orders +", "tblOfficePOItem.ProjectID"},
            {"Products & Stock", "Product categories", "tblProductCategory", "Name", "Please enter a product category", new String[] {"%s", "Q"}, "Suppliers/Products ?", "tblProduct.ProductCategoryID"},
            {"Products & Stock", "Product levels", "tblProductLevel", "Name", "Please enter a product level", new String[] {"%s", "3"}, "Suppliers/Products ?", "tblProduct.ProductLevelID"},
            {"Products & Stock", "Pallet types", "tblPalletType", "Name", "Please enter a pallet type", new String[] {"%s"}, "Suppliers/Products ?", "tblProduct.PalletTypeID"},
            {"Products & Stock", "Brand owners", "tblBrandOwner", "Name", "Please enter a brand owner", new String[] {"%s"}, "Setup/Products & Stock/Brands", "tblBrand.BrandOwnerID"},
            {"Products & Stock", "Brands", "tblBrand", "Name", "Please enter a brand", new String[] {"%s", "*", "*", "PK", "true"}, "Suppliers/Products ?", "tblProduct.BrandID"},
            {"Products & Stock", "Stock transfer reasons", "tblStockTransferReason", "Name", "Please enter a stock transfer reason", new String[] {"%s", "true"}, "Warehouse/Warehouse stock transfers +", "tblTransferOrderItem.TransferReasonID"},
            {"POS & Office", "POS product categories", "tblPOSProductCategory", "Name", "Please enter a product category", new String[] {"%s", "Q"}, "POS/POS products ?", "tblPOSProduct.ProductCategoryID"},
            {"POS & Office", "POS product colours", "tblPOSProductColour", "Name", "Please enter a colour", new String[] {"%s"}, "POS/POS products ?", "tblPOSProduct.ProductColourID"},
            {"POS & Office", "POS product sizes", "tblPOSProductSize", "Name", "Please enter a size", new String[] {"%s"}, "POS/POS products ?", "tblPOSProduct.ProductSizeID"},
            {"POS & Office", "Office PO categories", "tblOfficePOCategory", "Name", "Enter a category", new String[] {"%s", "4000", "*"}, "Suppliers/Office purchase orders ?", "tblOfficePOItem.OfficePOCategoryID"},
            {"POS & Office", "Office PO sub-categories", "tblOfficePOSubCategory", "Name", "Enter a sub-category", new String[] {"%s", "4001", "*"}, null, "tblOfficePOItem.OfficePOSubCategoryID"},
            {"Customer", "Customer channels", "tblCustomerChannel", "Name", "Please enter a customer channel", new String[] {"%s"}, "Customers/Customers ?", "tblCustomer.CustomerChannelID"},
            {"Customer", "Customer groups", "tblCustomerGroup", "Name", "Please enter a customer group", new String[] {"%s"}, "Customers/Customers ?", "tblCustomerGroups.CustomerGroupID"},
            {"Customer", "Listing types", "tblListingType", "Name", "Please enter a listing type", new String[] {"%s"}, null, "tblCustomerBrandStocked.ListingTypeID"},
            {"Customer", "Accrual budgets", "tblAccrualBudget", "Name", "Please enter an accrual budget", new String[] {"%s", "*"}, null, "tblAccrualItem.AccrualBudgetID"},
            {"Customer", "Commission companies", "tblCommissionCompany", "Name", "Please enter a commission company", new String[] {"%s"}, "Customers/Accruals ?", "tblAccrual.CommissionCompanyID"},
            {"Customer", "Investment categories", "tblInvestmentCategory", "Name", "Please enter an investment category", new String[] {"%s"}, "Customers/Accruals ?", "tblAccrual.InvestmentCategoryID"},
            {"Sales Orders & Credits", "Distribution band rates", "tblDistributionBandRate", "BandRateCode", "Please enter a band rate code", new String[] {"%s", "12.50"},
             "Setup/Sales Orders & Credits/Distribution tariffs", "tblDistributionTariff.BandRateID"},
            {"Sales Orders & Credits", "Free of charge reasons", "tblFOCReason", "Name", "Please enter a free of charge reason", new String[] {"%s"}, "Warehouse/Sales orders ?", "tblSalesOrder.FreeOfChargeReasonID"},
            {"Sales Orders & Credits", "Cost centres", "tblCostCentre", "Name", "Please enter a cost centre", new String[] {"%s"}, "Warehouse/Sales orders ?", "tblSalesOrder.CostCentreID"},
            {"Sales Orders & Credits", "Return reasons", "tblReturnReason", "Name", "Please enter a return reason", new String[] {"%s"}, "Warehouse/Returns +", "tblReturnItem.ReturnReasonID"},
            {"Sales Orders & Credits", "Actions to take", "tblActionToTake", "Name", "Please enter an action to take", new String[] {"%s"}, null, "tblComplaint.ActionToTakeID"},
            {"Sales Orders & Credits", "Credit reasons", "tblCreditReason", "Name", "Please enter a credit reason", new String[] {"%s", "*"}, null, "tblCreditNoteItem.CreditReasonID"},
            {"Sales Orders & Credits", "Complaint reasons", "tblComplaintReason", "Name", "Please enter a complaint reason", new String[] {"%s"}, "Warehouse/Complaints +", "tblComplaintItem.ComplaintReasonID"},
        };
    }

    private final String menu, item, table, nameColumn, refusal;
    private final String[] cells;
    private final String shownIn, usedBy;

    public SetupListScreensTest(String menu, String item, String table, String nameColumn, String refusal, String[] cells, String shownIn, String usedBy) {
        this.menu = menu;
        this.item = item;
        this.table = table;
        this.nameColumn = nameColumn;
        this.refusal = refusal;
        this.cells = cells;
        this.shownIn = shownIn;
        this.usedBy = usedBy;
    }

    @Test
    public void addSaveFindChangeDeleteAndRefuseAnEmptyName() throws Exception {

        TestApp.start();
        // The names are upper case because that is how they are found again in the table and the
        // database; for example, "Regions" gives "REGIONS 1", "REGIONS 2" and "REGIONS 3".
        String first = (item + " 1").toUpperCase(), second = (item + " 2").toUpperCase(), changed = (item + " 3").toUpperCase();
        // The name column is where "%s" sits among the cells; for Currencies, {"%s", "Name", "$"},
        // it is column 0.
        int column = Arrays.asList(cells).indexOf("%s");

        JTable added = open(menu, item);
        addRow(added, first);
        // The new row's cells are read before saving, to compare them with the row the screen
        // reloads later.
        List<String> typed = cells(added, row(added, column, first));
        addRow(added, second);
        save();
        assertEquals(1, count(first));
        assertEquals(1, count(second));

        // Opening the screen again reloads it from the database, so the comparison below checks
        // what was stored.
        JTable list = open(menu, item);
        assertEquals(typed, cells(list, row(list, column, first)));
        edit(list, row(list, column, first), column, changed);
        save();
        assertEquals(0, count(first));
        assertEquals(1, count(changed));

        TestApp.onEdt(() -> list.setRowSelectionInterval(row(list, column, second), row(list, column, second)));
        run(Params.navigation.deleteAction);
        // The Delete question is answered for as long as a dialog with that title is showing.
        while (showing("Delete")) {
            TestApp.answer("Delete", "Yes");
            TestApp.onEdt(() -> { });
        }
        assertEquals(0, count(second));
        assertEquals(-1, row(list, column, second));

        if (usedBy != null) {
            // For example, "tblOfficePO.DepartmentID" splits into the table tblOfficePO and the
            // column DepartmentID.
            String[] user = usedBy.split("\\.");
            Object id = TestApp.query("select ID from " + table + " where " + nameColumn + " = ?", changed);
            // A row in the using table now points at the renamed entry, so deleting the entry must
            // fail. The row is taken out again afterwards.
            use(user[0], user[1], id, true);
            TestApp.onEdt(() -> list.setRowSelectionInterval(row(list, column, changed), row(list, column, changed)));
            run(Params.navigation.deleteAction);
            TestApp.answer("Delete", "Yes");
            assertTrue(TestApp.answer("Error", "OK").contains("has been assigned"));
            assertEquals(1, count(changed));
            use(user[0], user[1], id, false);
        }

        // With an empty name, only the name cell is typed; all other cells are left alone.
        addRow(list, "");
        run(Params.navigation.saveAction);
        assertTrue(TestApp.answer("Error", "OK").contains(refusal));
        assertEquals(0, count(""));

        if (shownIn == null) return;
        // The trailing " +" or " ?" is dropped from the menu path; for example, "Warehouse/Returns
        // +" opens Returns and then runs Add.
        screen(shownIn.replaceAll(" [+?]$", ""));
        if (shownIn.endsWith(" +")) run(Params.navigation.addAction);
        if (shownIn.endsWith(" ?")) run(Params.navigation.findAction);
        assertTrue(changed + " not in " + shownIn, offered(changed));
        // The deleted second entry must no longer be offered.
        assertTrue(!offered(second));
    }

    @After
    public void tidy() throws Exception {
        leave();
    }

    private int count(String name) throws Exception {
        // Counts the rows of the screen's table whose name column equals the name.
        return ((Number) TestApp.query("select count(*) from " + table + " where " + nameColumn + " = ?", name)).intValue();
    }

    /** Puts in (or takes out again) a row of the table that uses the entry; a table with an ID column gets a new ID. */
    private static void use(String table, String column, Object entry, boolean use) throws Exception {

        // The table has an ID column exactly when the metadata lookup, with the table name in
        // upper case, returns a row.
        boolean keyed = Params.db.getMetaData().getColumns(null, null, table.toUpperCase(), "ID").next();
        PreparedStatement ps = Params.db.prepareStatement(!use ? "delete from " + table + " where " + column + " = ?"
                                                          : keyed ? "insert into " + table + " (" + column + ", ID) values (?, ?)"
                                                          : "insert into " + table + " (" + column + ") values (?)");
        ps.setObject(1, entry);
        // A keyed table gets a new ID from the generator as the second parameter.
        if (use && keyed) ps.setLong(2, IDGenerator.getID(table, "ID"));
        ps.executeUpdate();
        ps.close();
        // Commits on the program's connection, so the row is stored before the program's next
        // query.
        Params.db.commit();
    }

    /** What the row shows, numbers in their shortest form and nothing as "". */
    private static List<String> cells(JTable list, int row) {

        List<String> cells = new ArrayList<String>();
        for (int column = 0; column < list.getColumnCount(); column++) {
            String cell = list.getValueAt(row, column) == null ? "" : list.getValueAt(row, column).toString().trim();
            // Strings that look like numbers are normalised through BigDecimal. For example,
            // "12.50" becomes "12.5", and "4000" stays "4000" because toPlainString avoids "4E+3".
            // Typed and reloaded cells therefore compare equal.
            cells.add(cell.matches("-?[0-9]*\\.?[0-9]+") ? new BigDecimal(cell).stripTrailingZeros().toPlainString() : cell);
        }
        return cells;
    }

    /** Adds a row through the toolbar and fills its cells as a user would. */
    private void addRow(JTable list, String name) throws Exception {

        run(Params.navigation.addAction);
        int row = list.getSelectedRow();
        for (int column = 0; column < cells.length; column++) {
            // "%s" is replaced by the name. When the name is empty, every other cell gets null and
            // is left alone; otherwise it gets its parameter value.
            edit(list, row, column, cells[column].equals("%s") ? name : name.isEmpty() ? null : cells[column]);
        }
    }

    /** Opens a screen by its menu path, "Setup/General/Address types", dropping what the screen shown before did not save. */
    static Container screen(String path) throws Exception {

        // The path is split on "/" and the items are followed from the menu bar down.
        TestApp.click(menuItem(((Application) Params.frame).getJMenuBar(), path.split("/")));
        TestApp.onEdt(() -> { });
        // Each Save Changes question is answered No, so the screen shown before is dropped without
        // saving.
        while (showing("Save Changes")) {
            TestApp.answer("Save Changes", "No");
            TestApp.onEdt(() -> { });
        }
        Container screen = (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        assertTrue(path, screen.isShowing());
        return screen;
    }

    /** Opens the Setup menu's item and returns the table of the screen it shows. */
    static JTable open(String menu, String item) throws Exception {
        // The returned table is the first one found in the screen.
        return TestApp.find(screen("Setup/" + menu + "/" + item), JTable.class, 0);
    }

    static boolean showing(String title) {

        for (Window w : Window.getWindows()) {
            // True only for a showing Dialog whose title is exactly the given one.
            if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) return true;
        }
        return false;
    }

    /** Whether a list of the current screen or of another showing window, or the list a table cell of them drops down, holds the name. */
    static boolean offered(String name) {

        List<Container> shown = new ArrayList<Container>();
        // The current screen is searched, together with every other showing window except the main
        // frame.
        shown.add((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject());
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w != Params.frame) shown.add(w);
        }
        for (Container c : shown) {
            List<JComboBox> boxes = TestApp.all(c, JComboBox.class);
            for (JTable t : TestApp.all(c, JTable.class)) {
                for (int i = 0; i < t.getColumnCount(); i++) {
                    // Table columns whose editor is a DefaultCellEditor around a combo box add
                    // that combo's list to the boxes searched.
                    TableCellEditor editor = t.getColumnModel().getColumn(i).getCellEditor();
                    if (editor instanceof DefaultCellEditor && ((DefaultCellEditor) editor).getComponent() instanceof JComboBox) {
                        boxes.add((JComboBox) ((DefaultCellEditor) editor).getComponent());
                    }
                }
            }
            for (JComboBox<?> box : boxes) {
                for (int i = 0; i < box.getItemCount(); i++) {
                    // Items are compared as trimmed text, so items padded with spaces still match.
                    if (name.equals(String.valueOf(box.getItemAt(i)).trim())) return true;
                }
            }
        }
        return false;
    }

    static JMenuItem menuItem(Container bar, String... path) {

        Component[] items = bar.getComponents();
        for (int i = 0; i < path.length; i++) {
            final String text = path[i];
            // At each level, the first menu item with that text is taken; if none has it, an
            // AssertionError names the text.
            Component found = Arrays.stream(items).filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())).findFirst()
                                    .orElseThrow(() -> new AssertionError("No menu item " + text));
            if (i == path.length - 1) return (JMenuItem) found;
            // Each level below the last must be a JMenu; the search continues among its menu
            // components.
            items = ((JMenu) found).getMenuComponents();
        }
        // Reached only when the path is empty.
        throw new AssertionError();
    }

    /** Runs the enabled toolbar action later on the event thread and waits until it is done or shows a dialog. */
    static void run(AbstractAction action) throws Exception {

        // A disabled action fails the test with its name, rather than doing nothing.
        assertTrue(action.getValue(AbstractAction.NAME) + " is not enabled", action.isEnabled());
        // Posting the action, rather than running it and waiting, keeps this thread free to answer
        // a dialog the action shows.
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        TestApp.onEdt(() -> { });
    }

    /** Saves through the toolbar; an error it shows fails the test. */
    static void save() throws Exception {

        run(Params.navigation.saveAction);
        // An Error dialog after saving is answered, and its text becomes the failure message.
        if (showing("Error")) throw new AssertionError(TestApp.answer("Error", "OK"));
    }

    /** Types into a cell through its editor: text, a choice of its list ("*" the first), a date (yyyy-mm-dd) or a tick; null leaves the cell alone. */
    static void edit(JTable list, int row, int column, String value) throws Exception {

        // Null leaves the cell untouched; no row is selected and no editor opened.
        if (value == null) return;
        TestApp.onEdt(() -> {
            list.setRowSelectionInterval(row, row);
            // The cell must accept editing; otherwise the value could not be typed.
            assertTrue(list.editCellAt(row, column));
            Component editor = list.getEditorComponent();
            if (editor instanceof JComboBox) {
                JComboBox<?> box = (JComboBox<?>) editor;
                int first = 0;
                while (first < box.getItemCount() - 1 && String.valueOf(box.getItemAt(first)).trim().isEmpty()) first++;
                if (value.equals("*")) box.setSelectedIndex(first);
                else box.setSelectedItem(value);
            } else if (editor instanceof JDatePicker) {
                ((JDatePicker) editor).setSelectedDate(java.sql.Date.valueOf(value));
            } else if (editor instanceof JCheckBox) {
                ((JCheckBox) editor).setSelected(Boolean.parseBoolean(value));
            } else {
                ((JTextComponent) editor).setText(value);
            }
            // Stopping the edit puts the editor's value into the table's model. The check skips
            // this when the cell is no longer being edited.
            if (list.isEditing()) list.getCellEditor().stopCellEditing();
        });
    }

    /** The row showing this value in the column, or -1. */
    static int row(JTable list, int column, String value) {

        for (int row = 0; row < list.getRowCount(); row++) {
            // The cell value is compared with equals against a String, so a cell holding a
            // non-String object never matches.
            if (value.equals(list.getValueAt(row, column))) return row;
        }
        return -1;
    }

    /** Goes back to the title screen, dropping what is not saved: every window on the way is closed by its close box, a message is answered No. */
    static void leave() throws Exception {

        // closeAll is posted, and each round below checks whether the program has settled.
        SwingUtilities.invokeLater(Params.navigation::closeAll);
        for (int i = 0; i < 100; i++) {
            CountDownLatch idle = new CountDownLatch(1);
            SwingUtilities.invokeLater(idle::countDown);
            // done is true only when the event thread runs the latch within 200 ms, meaning no
            // earlier work was still queued.
            boolean done = idle.await(200, TimeUnit.MILLISECONDS);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w != Params.frame) {
                    // For the first 50 rounds, a window without a message gets a WINDOW_CLOSING
                    // event, as a click on its close box would send. After that, and for any
                    // window with a message, the first message is answered No and the window is
                    // disposed.
                    if (TestApp.all(w, JOptionPane.class).isEmpty() && i < 50) {
                        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
                    } else {
                        List<JOptionPane> messages = TestApp.all(w, JOptionPane.class);
                        SwingUtilities.invokeLater(() -> { if (!messages.isEmpty()) messages.get(0).setValue(JOptionPane.NO_OPTION); w.dispose(); });
                    }
                    // Any window still showing means another round is needed.
                    done = false;
                }
            }
            if (done) return;
        }
        // After 100 rounds with windows still appearing or the event thread busy, the test fails.
        throw new AssertionError("The program does not settle");
    }
}
