/*
 * Exercises the Parent customers screen. Two parents are added through add, an unnamed one is
 * refused, then Parent B is found, renamed to Parent C and deleted. Checks read tblParentCustomer
 * by name, and they also read the screen's results table, which the rename updates in place.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** Customers > Parent customers: add, find, change and delete parent customers; a parent without a name or still in use is refused. */
public class ParentCustomersTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        open("Customers", "Parent customers");
        add("Parent A");
        add("Parent B");
        // Each name is saved once.
        assertEquals(1, count("select count(*) from tblParentCustomer where Name = ?", "Parent A"));

        run(Params.navigation.addAction);
        TestApp.click(TestApp.button(TestApp.window("Parent Customer Details"), "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a parent customer name"));
        // After the error the refused details window stays open, so it is closed on the event
        // thread before the next action.
        TestApp.onEdt(TestApp.window("Parent Customer Details")::dispose);

        run(Params.navigation.findAction);
        ParentCustomerSearch search = in("Find Parent Customers", ParentCustomerSearch.class);
        choose(search, "parentCustomerName", "Parent B");
        TestApp.click(TestApp.button(TestApp.window("Find Parent Customers"), "Ok"));
        TestApp.onEdt(() -> { });
        JTable table = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "parentCustomersTable");
        assertEquals(1, table.getRowCount());
        // Column 0 of the results holds the name.
        assertEquals("Parent B", table.getValueAt(0, 0));

        doubleClick(table, 0);
        ParentCustomer details = in("Parent Customer Details", ParentCustomer.class);
        assertEquals("Parent B", ((javax.swing.text.JTextComponent) field(details, "parentCustomerName")).getText());
        type(details, "parentCustomerName", "Parent C");
        TestApp.click(TestApp.button(TestApp.window("Parent Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals("Parent C", table.getValueAt(0, 0));
        assertEquals(1, count("select count(*) from tblParentCustomer where Name = ?", "Parent C"));
        // The rename changed the row rather than adding one, and no Parent B is left.
        assertEquals(0, count("select count(*) from tblParentCustomer where Name = ?", "Parent B"));

        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(0, count("select count(*) from tblParentCustomer where Name = ?", "Parent C"));
        // Parent C was the only row found, so the table is empty after the delete.
        assertEquals(0, table.getRowCount());
    }

    /** Adds a parent customer through the toolbar's Add and its details frame. */
    static void add(String name) throws Exception {

        // Both callers open the Parent customers screen first; NationalAccountsTest uses this to
        // make the parent that its head office customers pick.
        run(Params.navigation.addAction);
        type(in("Parent Customer Details", ParentCustomer.class), "parentCustomerName", name);
        TestApp.click(TestApp.button(TestApp.window("Parent Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }
}
