/*
 * Builds national accounts through the customer screens, then works on them on the National
 * accounts screen. A parent customer is added first because headOffice picks "National Parent" on
 * each new customer. headOffice then makes the customer a national account through the dialog that
 * the National Account tick opens. The test checks the results in tblNationalAccount and
 * tblCustomer, then finds National B, renames it and deletes it, leaving National A.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import com.welrira.textfields.TextField;
import org.junit.After;
import org.junit.Test;

/** Customers > National accounts: national accounts made from head office customers, found, changed and deleted; one without an account manager is refused. */
public class NationalAccountsTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        open("Customers", "Parent customers");
        ParentCustomersTest.add("National Parent");
        open("Customers", "Customers");
        headOffice("HEAD OFFICE A", "National A", true);
        headOffice("HEAD OFFICE B", "National B", false);
        assertEquals("National A", TestApp.query("select n.Name from tblNationalAccount n join tblCustomer c on c.ID = n.HOCustomerID where c.TradingName = ?", "Head Office A"));
        // Head Office B became a national account with no refusal first, and its customer row
        // carries the flag T.
        assertEquals("T", TestApp.query("select NationalAccount from tblCustomer where TradingName = ?", "Head Office B"));

        open("Customers", "National accounts");
        run(Params.navigation.findAction);
        choose(in("Find National Accounts", NationalAccountSearch.class), "nationalAccountName", "National B");
        TestApp.click(TestApp.button(TestApp.window("Find National Accounts"), "Ok"));
        TestApp.onEdt(() -> { });
        JTable table = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "nationalAccountsTable");
        assertEquals(1, table.getRowCount());
        // Column 0 of the results holds the national account name.
        assertEquals("National B", table.getValueAt(0, 0));

        doubleClick(table, 0);
        NationalAccount details = in("National Account Details", NationalAccount.class);
        // The details opened by the double click show the found account's name before it is
        // changed.
        assertEquals("National B", ((JTextComponent) field(details, "nationalAccountName")).getText());
        type(details, "nationalAccountName", "National C");
        TestApp.click(TestApp.button(TestApp.window("National Account Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals("National C", table.getValueAt(0, 0));
        assertEquals(1, count("select count(*) from tblNationalAccount where Name = ?", "National C"));

        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(0, count("select count(*) from tblNationalAccount where Name = ?", "National C"));
        // National A remains, so the delete took only the account that was opened.
        assertEquals(1, count("select count(*) from tblNationalAccount where Name = ?", "National A"));
    }

    /**
     * Adds a head office customer through the wizard and makes it a national account from its details, as the National
     * Account tick does; refused first without an account manager when asked.
     */
    private static void headOffice(String customer, String nationalAccount, boolean refuseFirst) throws Exception {

        Customer details = CustomersTest.wizard(customer, "Outlet head office", "1 Head Street", "LS6 2NA", null);
        choose(details, "parentCustomer", "National Parent");
        TestApp.click(field(details, "nationalAccount"));
        Window dialog = TestApp.window("National Account");
        // The name goes straight into the dialog's first text field on the event thread; the first
        // combo box is where the manager is picked, as the refusal without one shows.
        TestApp.onEdt(() -> TestApp.find(dialog, TextField.class, 0).setText(nationalAccount));
        if (refuseFirst) {
            TestApp.click(TestApp.button(dialog, "Okay"));
            // With no manager picked, Okay is refused and the dialog stays open for the choice
            // below.
            assertTrue(TestApp.answer("Error", "OK").contains("Please select a national account manager"));
        }
        // Index 1 picks the entry after index 0 of the dialog's first combo box.
        TestApp.onEdt(() -> TestApp.find(dialog, JComboBox.class, 0).setSelectedIndex(1));
        TestApp.click(TestApp.button(dialog, "Okay"));
        TestApp.onEdt(() -> { });
        // The customer details are saved only by their own Ok, after the dialog has closed.
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }
}
