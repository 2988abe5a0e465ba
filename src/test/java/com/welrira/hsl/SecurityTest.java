/*
 * Drives Setup > Security through its screens and dialogs and checks each result in the database
 * or in the menus. The tests run in name order (a_ to d_), and each one relies on what the
 * previous one saved. Rows go in through the toolbar, cell by cell, using the list helpers
 * statically imported from SetupListScreensTest. The logon helper posts the Logon dialog without
 * waiting for it, so this thread can fill in the dialog and click Login. The menu access test
 * always logs back on as SYSTEM in a finally block, so the user left logged on is the same
 * whatever the test's outcome.
 */
package com.welrira.hsl;

import static com.welrira.hsl.SetupListScreensTest.edit;
import static com.welrira.hsl.SetupListScreensTest.menuItem;
import static com.welrira.hsl.SetupListScreensTest.open;
import static com.welrira.hsl.SetupListScreensTest.row;
import static com.welrira.hsl.SetupListScreensTest.run;
import static com.welrira.hsl.SetupListScreensTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Setup > Security, in the order a user sets it up: user types, then users of those types with
 * their access rights, then the types' menu access, which the menus follow when the new user logs
 * on; then the logons seen in Logged on users and User activity. Each test uses the data the one
 * before it entered.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityTest {

    /**
     * Leaves every screen and dialog after each test, dropping anything unsaved.
     */
    @After
    public void tidy() throws Exception {
        SetupListScreensTest.leave();
    }

    @Test
    public void a_userTypesAreSavedAndOneWithoutANameIsRefused() throws Exception {

        TestApp.start();
        JTable types = open("Security", "User types");
        // Column 0 is the name and column 1 the Sales tick; true passes through toString and
        // edit's parseBoolean and is stored as "T".
        addRow(types, "Team Rep", true);
        addRow(types, "Team Office", false);
        // A row with an empty name makes the save below fail, even though the other two rows are
        // valid.
        addRow(types, "", false);
        run(Params.navigation.saveAction);
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a name"));

        // The delete removes the empty row that is still selected, so the next save stores just
        // the two named types.
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        save();
        assertEquals("T", TestApp.query("select Sales from tblUserType where Name = 'Team Rep'"));
        assertEquals("F", TestApp.query("select Sales from tblUserType where Name = 'Team Office'"));
    }

    @Test
    public void b_systemUsersGetATypeAPasswordAndAccessRights() throws Exception {

        TestApp.start();
        JTable users = open("Security", "System users");
        // Columns 2 and 3 are left alone, and column 4 is the user type; the office row gets none,
        // so the save is refused.
        addRow(users, "rep", "Team Rep User", null, null, "Team Rep");
        addRow(users, "office", "Team Office User", null, null, null);
        run(Params.navigation.saveAction);
        assertTrue(TestApp.answer("Error", "OK").contains("Select a user type"));
        // The user ID typed as "office" is found as "OFFICE", because the screen shows user IDs in
        // upper case.
        edit(users, row(users, 0, "OFFICE"), 4, "Team Office");
        save();
        assertEquals(TestApp.query("select ID from tblUserType where Name = 'Team Rep'"),
                     TestApp.query("select UserTypeID from tblUser where UserID = 'REP'"));
        // No password cell was typed, yet the stored password decrypts to "PASSWORD".
        assertEquals("PASSWORD", Crypto.decrypt((String) TestApp.query("select Password from tblUser where UserID = 'REP'")));

        // The Access button: delete records, and the tasks, customers and accruals of OFFICE.
        TestApp.onEdt(() -> users.setRowSelectionInterval(row(users, 0, "REP"), row(users, 0, "REP")));
        TestApp.click(TestApp.button(screen(), "Access"));
        Window rights = TestApp.window("User Access Rights");
        TestApp.onEdt(() -> { }); // the rights load when the window opens; tick only after that
        // The first check box of the rights window is the delete records right, as the query at
        // the end of this block shows.
        TestApp.onEdt(() -> TestApp.find(rights, JCheckBox.class, 0).setSelected(true));
        // For each of the three rights panels, its Add record button opens a Users list, and the
        // office user is picked from it. Each panel therefore ends with one row for REP.
        for (Class<?> panel : new Class<?>[] {TaskAccessRights.class, CustomerAccessRights.class, AccrualAccessRights.class}) {
            Container rightsPanel = (Container) TestApp.find(rights, panel, 0);
            for (JButton button : TestApp.all(rightsPanel, JButton.class)) {
                if ("Add record".equals(button.getToolTipText())) TestApp.click(button);
            }
            Window list = TestApp.window("Users");
            TestApp.onEdt(() -> TestApp.find(list, JList.class, 0).setSelectedValue("Team Office User", false));
            TestApp.click(TestApp.button(list, "Ok"));
            TestApp.onEdt(() -> { });
        }
        TestApp.click(TestApp.button(rights, "Okay"));
        TestApp.onEdt(() -> { });
        // Okay both saves the rights and closes the window.
        assertFalse(rights.isShowing());
        assertEquals("T", TestApp.query("select DeleteRecords from tblAccessRights where UserID = 'REP'"));
        for (String table : new String[] {"tblTaskAccessRights", "tblCustomerAccessRights", "tblAccrualAccessRights"}) {
            assertEquals(table, 1, ((Number) TestApp.query("select count(*) from " + table + " where UserID = 'REP'")).intValue());
        }

        // A type that users have is not deleted.
        JTable types = open("Security", "User types");
        // Team Rep is now held by REP, so deleting the type must fail with the assignment error.
        TestApp.onEdt(() -> types.setRowSelectionInterval(row(types, 0, "Team Rep"), row(types, 0, "Team Rep")));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        assertTrue(TestApp.answer("Error", "OK").contains("User type 'Team Rep' has been assigned to one or more users"));
    }

    @Test
    public void c_menuAccessOfTheUserTypeRulesTheMenusAtTheNextLogon() throws Exception {

        TestApp.start();
        JTable rules = open("Security", "Menu access");
        // The user type is chosen first, so the rows added below belong to Team Rep.
        TestApp.onEdt(() -> TestApp.find(screen(), JComboBox.class, 0).setSelectedItem("Team Rep"));
        addRow(rules, null, "Setup > Parameters");
        addRow(rules, null, "Suppliers > Purchase orders");
        // The duplicate path makes the save fail; the delete then removes that duplicate, which is
        // still selected, so two rules are saved.
        addRow(rules, null, "Setup > Parameters");
        run(Params.navigation.saveAction);
        assertTrue(TestApp.answer("Error", "OK").contains("User type 'Team Rep' already has access to Setup > Parameters"));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        save();
        assertEquals(2, ((Number) TestApp.query("select count(*) from tblMenuAccess where UserType = (select ID from tblUserType where Name = 'Team Rep')")).intValue());

        // Whatever fails in here, the finally block logs back on as SYSTEM with full menus, so the
        // later tests and the leave step work.
        try {
            // The new user logs on with the password System users gave and must set a new one.
            logon("rep", "password");
            TestApp.answer("New User", "OK");
            Window change = TestApp.window("Change Password");
            // The fields are filled in order: current password, new password, then the new one
            // again; here the two new ones differ.
            changePassword(change, "password", "secret", "other");
            assertTrue(TestApp.answer("Error", "OK").contains("The passwords do not match"));
            changePassword(change, "password", "secret", "secret");
            TestApp.onEdt(() -> { });
            assertEquals("REP", Params.userID);

            logon("rep", "secret");
            TestApp.onEdt(() -> { });
            assertEquals("REP", Params.userID);
            // REP's type was given Setup > Parameters and Suppliers > Purchase orders only. Those
            // two stay enabled and the rest of the menu is disabled, including Security.
            assertTrue(menuItem(Params.navigation.getMenuBar(), "Setup", "Parameters").isEnabled());
            assertFalse(menuItem(Params.navigation.getMenuBar(), "Setup", "System configuration").isEnabled());
            assertFalse(menuItem(Params.navigation.getMenuBar(), "Setup", "Security", "User types").isEnabled());
            assertTrue(Params.navigation.raisePurchaseOrderAction.isEnabled());
            assertFalse(Params.navigation.raiseSalesOrderAction.isEnabled());
            assertTrue(Params.deleteRecordsEnabled());

            // A shortcut can only be given to an item the user may use.
            TestApp.click(menuItem(Params.navigation.getMenuBar(), "Edit", "Menu shortcuts"));
            TestApp.onEdt(() -> { });
            // Ctrl+Shift+K is aimed at System configuration, which REP may not use, so OK is
            // refused.
            Window assignment = pressShortcut(KeyEvent.VK_K, "Setup", "System configuration");
            TestApp.click(TestApp.button(assignment, "Ok"));
            assertTrue(TestApp.answer("Error", "OK").contains("You do not have access to this menu item"));
            TestApp.click(TestApp.button(assignment, "Cancel"));
        } finally {
            logon("SYSTEM", "hsl");
            TestApp.onEdt(() -> { });
        }
        assertEquals("SYSTEM", Params.userID);
        assertTrue(menuItem(Params.navigation.getMenuBar(), "Setup", "System configuration").isEnabled());
    }

    @Test
    public void d_loggedOnUsersAndUserActivityShowTheLogons() throws Exception {

        TestApp.start();
        JTable loggedOn = open("Security", "Logged on users");
        // REP logged on twice in the previous test, so both the filter here and the one on User
        // activity find two rows.
        filter("REP");
        assertEquals(2, loggedOn.getRowCount());
        assertEquals("Team Rep User", loggedOn.getValueAt(0, 1));
        filter("NOBODY");
        assertEquals(0, loggedOn.getRowCount());
        // An ID with no logons empties the table and shows the status message.
        assertEquals(" No matching entries found", Params.navigation.statusMessage.getText());

        JTable activity = open("Security", "User activity");
        filter("REP");
        assertEquals(2, activity.getRowCount());
        assertEquals("", activity.getValueAt(0, 3));
    }

    static Container screen() {
        // Returns the container of the application screen that is showing now.
        return (Container) Params.navigation.getCurrentApplicationScreen().getScreenObject();
    }

    /** Adds a row through the toolbar and types its cells; null leaves a cell alone. */
    private static void addRow(JTable table, Object... cells) throws Exception {

        // The add action selects the new row. Each non-null argument is typed into the column at
        // its position, using toString, so a Boolean becomes "true" or "false" for a tick.
        run(Params.navigation.addAction);
        int row = table.getSelectedRow();
        for (int column = 0; column < cells.length; column++) {
            if (cells[column] != null) edit(table, row, column, cells[column].toString());
        }
    }

    /**
     * Types the user ID into the screen's first text field, then runs Find so the table holds only
     * that user's rows.
     */
    private static void filter(String userID) throws Exception {
        TestApp.onEdt(() -> TestApp.find(screen(), JTextComponent.class, 0).setText(userID));
        run(Params.navigation.findAction);
    }

    /** Logs on again as Application does at its start: the Logon dialog, then the menus built for the user. */
    private static void logon(String userID, String password) throws Exception {

        // Posted to the event thread and not waited for, so this thread can find the Logon window
        // below, fill it in and click Login. The user ID is set and the menu bar rebuilt only when
        // logonUser returns nonzero.
        SwingUtilities.invokeLater(() -> {
            Params.userLogon = new Logon((JFrame) Params.frame);
            if (Params.userLogon.logonUser() != 0) {
                Params.userID = Params.userLogon.getUserID();
                Params.navigation.createMenuBar();
                ((JFrame) Params.frame).setJMenuBar(Params.navigation.getMenuBar());
            }
        });
        Window logon = TestApp.window("Logon");
        TestApp.onEdt(() -> {
            TestApp.find(logon, JTextComponent.class, 0).setText(userID);
            TestApp.find(logon, JPasswordField.class, 0).setText(password);
        });
        TestApp.click(TestApp.button(logon, "Login"));
    }

    /**
     * The i-th password field gets the i-th argument, then OK is clicked.
     */
    private static void changePassword(Window change, String... passwords) throws Exception {
        TestApp.onEdt(() -> {
            for (int i = 0; i < passwords.length; i++) TestApp.find(change, JPasswordField.class, i).setText(passwords[i]);
        });
        TestApp.click(TestApp.button(change, "Ok"));
    }

    /**
     * On the Menu shortcuts screen, presses Ctrl+Shift and the key on the list and picks the menu
     * item (if given) in the assignment dialog it opens, which is returned.
     */
    static Window pressShortcut(int keyCode, String... menuItemPath) throws Exception {

        // The key event is built by hand with both Ctrl and Shift held down.
        JTable list = TestApp.find(screen(), JTable.class, 0);
        KeyEvent key = new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED);
        // The event goes only to the table's listeners from the program's own package, so Swing's
        // own key handling of the table never sees it.
        TestApp.onEdt(() -> {
            for (KeyListener listener : list.getKeyListeners()) {
                if (listener.getClass().getName().startsWith("com.welrira")) listener.keyPressed(key);
            }
        });
        Window assignment = TestApp.window("HSL - Menu Shortcut Assignment");
        if (menuItemPath.length == 0) return assignment;
        JTree tree = TestApp.find(assignment, JTree.class, 0);
        TestApp.onEdt(() -> {
            // Walks down from the root, moving at each step to the first child whose text matches.
            // For example, "Setup" then "System configuration" ends on that item. If a step finds
            // no match, the node stays where it is, and the assertion checks that the last text
            // was reached.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (String text : menuItemPath) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    if (text.equals(node.getChildAt(i).toString())) {
                        node = (DefaultMutableTreeNode) node.getChildAt(i);
                        break;
                    }
                }
            }
            assertEquals(menuItemPath[menuItemPath.length - 1], node.toString());
            tree.setSelectionPath(new TreePath(node.getPath()));
        });
        return assignment;
    }
}
