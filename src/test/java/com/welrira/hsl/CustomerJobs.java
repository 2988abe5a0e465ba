package com.welrira.hsl;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.standbysoft.component.date.swing.JDatePicker;

/** Helpers the Customers and Budget menu tests share: menus, toolbar actions, the fields of a screen or details frame. */
final class CustomerJobs {

    /** The product the accrual and price tests sell (12 bottles a case), its supplier and a currency, entered through the Setup and Suppliers menus and so inserted here. */
    static final long PRODUCT = 961002;
    private static boolean productInserted;

    static synchronized void product() throws Exception {

        TestApp.start();
        if (productInserted) return;
        productInserted = true;
        row("tblBrandOwner", "ID,Name", 961000, "Owner");
        row("tblBrand", "ID,BrandOwnerID,Name", 961001, 961000, "Brand");
        row("tblProduct", "ID,ProductCode,Description,BrandID,BottlesPerCase,Inactive", PRODUCT, "GIN", "Gin 70cl", 961001, 12, "F");
        row("tblCurrency", "ID,Code,Name,Symbol", 961003, "C", "Crowns", "C");
        row("tblSupplier", "ID,Name,SupplierType,CurrencyID,Inactive", 961004, "Distillery", 1, 961003, "F");
        row("tblSupplierBrand", "SupplierID,BrandID", 961004, 961001);
    }

    /** Inserts a row of data that other menus enter, and commits it. */
    static void row(String table, String columns, Object... values) throws Exception {

        PreparedStatement statement = Params.db.prepareStatement("insert into " + table + " (" + columns + ") values ("
                                                                 + String.join(",", java.util.Collections.nCopies(values.length, "?")) + ")");
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        statement.executeUpdate();
        statement.close();
        Params.db.commit();
    }

    static java.sql.Date date(int year, int month, int day) {
        return java.sql.Date.valueOf(java.time.LocalDate.of(year, month, day));
    }

    /** Clicks the menu item on this path of the menu bar and returns the screen it shows. */
    static Container open(String... path) throws Exception {

        TestApp.start();
        Component[] items = ((Application) Params.frame).getJMenuBar().getComponents();
        for (int i = 0; i < path.length; i++) {
            final String text = path[i];
            Component found = Arrays.stream(items).filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())).findFirst()
                                    .orElseThrow(() -> new AssertionError("No menu item " + text));
            if (i == path.length - 1) TestApp.click((JMenuItem) found);
            else items = ((JMenu) found).getMenuComponents();
        }
        TestApp.onEdt(() -> { });
        return (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
    }

    /** Runs the enabled toolbar action later on the event thread and waits until it is done or shows a dialog. */
    static void run(AbstractAction action) throws Exception {

        assertTrue(action.getValue(AbstractAction.NAME) + " is not enabled", action.isEnabled());
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        TestApp.onEdt(() -> { });
    }

    /** Saves through the toolbar; an error it shows fails the test. */
    static void save() throws Exception {

        run(Params.navigation.saveAction);
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Dialog && "Error".equals(((Dialog) w).getTitle())) throw new AssertionError(TestApp.answer("Error", "OK"));
        }
    }

    /** The value of a field of the object, found by its name in the class or its superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {

        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("No field " + name);
    }

    /** Runs the change later on the event thread and waits until it is done or shows a dialog, as a user's change would. */
    static void later(Runnable change) throws Exception {
        SwingUtilities.invokeLater(change);
        TestApp.onEdt(() -> { });
    }

    /** Types the text into the object's text field of that name and leaves the field, as a user tabs out of it. */
    static void type(Object object, String name, String text) throws Exception {

        JTextComponent field = field(object, name);
        later(() -> {
            field.setText(text);
            for (FocusListener l : field.getFocusListeners()) l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        });
    }

    /** Selects the entry at the index of the object's list of that name (its blank entry is 0). */
    static void index(Object object, String name, int index) throws Exception {
        JComboBox<?> box = field(object, name);
        later(() -> box.setSelectedIndex(index));
    }

    /** Picks the date in the object's date field of that name. */
    static void pick(Object object, String name, java.util.Date date) throws Exception {
        JDatePicker picker = field(object, name);
        later(() -> picker.setSelectedDate(date));
    }

    /** Adds the parent customer, then the customer through the Add wizard with that parent chosen; returns its open details. */
    static Customer customer(String name, String parent, String street, String postcode) throws Exception {

        open("Customers", "Parent customers");
        ParentCustomersTest.add(parent);
        open("Customers", "Customers");
        Customer details = CustomersTest.wizard(name, "Customer", street, postcode, null);
        choose(details, "parentCustomer", parent);
        return details;
    }

    /** Chooses the item in the object's list of that name: the item itself, else the first that starts with it (as a list shows a customer with its address). */
    static void choose(Object object, String name, String item) throws Exception {

        JComboBox<?> box = field(object, name);
        later(() -> pick(box, item));
    }

    private static void pick(JComboBox<?> box, String item) {

        for (int i = 0; i < box.getItemCount(); i++) {
            if (item.equals(box.getItemAt(i))) {
                box.setSelectedIndex(i);
                return;
            }
        }
        for (int i = 0; i < box.getItemCount(); i++) {
            if (String.valueOf(box.getItemAt(i)).startsWith(item)) {
                box.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError("No item " + item);
    }

    /** Answers OK to the message of this title, where the window it belongs to has the same title, and returns its text. */
    static String message(String title) throws Exception {

        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()) && !TestApp.all(w, JOptionPane.class).isEmpty()) {
                    String text = TestApp.text(w);
                    TestApp.click(TestApp.button(w, "OK"));
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No message " + title);
    }

    /** Selects the tab of this title, as a user clicks it. */
    static void tab(Container container, String title) throws Exception {

        TestApp.onEdt(() -> {
            for (JTabbedPane pane : TestApp.all(container, JTabbedPane.class)) {
                if (pane.indexOfTab(title) >= 0) pane.setSelectedIndex(pane.indexOfTab(title));
            }
        });
    }

    /** The first component of this type in the showing window of this title. */
    static <T> T in(String title, Class<T> type) throws Exception {
        return TestApp.find(TestApp.window(title), type, 0);
    }

    /** Selects the row and double-clicks it later on the event thread, as a user opens a row's details. */
    static void doubleClick(JTable table, int row) throws Exception {

        TestApp.onEdt(() -> table.setRowSelectionInterval(row, row));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                                            5, table.getCellRect(row, 0, true).y + 2, 2, false)));
        TestApp.onEdt(() -> { });
    }

    /** Types the value into the table's cell through its editor, as a user does; for a list, the item chosen as choose() does; a date goes in as its date picker puts it. */
    static void edit(JTable table, int row, int column, Object value) throws Exception {

        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            assertTrue(table.editCellAt(row, column));
            Component editor = table.getEditorComponent();
            if (value instanceof java.util.Date) {
                table.getCellEditor().cancelCellEditing();
                table.setValueAt(value, row, column);
                return;
            }
            if (editor instanceof JComboBox) pick((JComboBox<?>) editor, (String) value);
            else if (editor instanceof JCheckBox) ((JCheckBox) editor).setSelected((Boolean) value);
            else ((JTextComponent) editor).setText((String) value);
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
        });
    }

    /** The row showing this value in the column, or -1. */
    static int row(JTable table, int column, Object value) {

        for (int row = 0; row < table.getRowCount(); row++) {
            if (value.equals(table.getValueAt(row, column))) return row;
        }
        return -1;
    }

    static int count(String sql, Object... values) throws Exception {
        return ((Number) TestApp.query(sql, values)).intValue();
    }

    /** Closes what a test left open, dropping what it did not save, and goes back to the title screen. */
    static void tidy() throws Exception {

        for (int round = 0; round < 3; round++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w != Params.frame && (w instanceof Dialog || w instanceof Frame)) later(w::dispose);
            }
        }
        TestApp.onEdt(() -> { try { Params.db.rollback(); } catch (Exception e) { } });
        TestApp.onEdt(() -> Params.navigation.actionClear(false));
        TestApp.onEdt(Params.navigation::closeAll);
    }
}
