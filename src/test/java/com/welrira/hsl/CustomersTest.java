package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JTable;

import com.welrira.textfields.TextField;

import org.junit.After;
import org.junit.Test;

/**
 * Customers > Customers: two customers added through the wizard with an address, a contact and a
 * parent, found by name (a Find without criteria that is answered No leaves the list alone), one
 * changed (Cancel in the save question on Next keeps the record and its change) and one deleted; a
 * customer without a trading name and a parent customer still in use are refused.
 */
public class CustomersTest {

    /**
     * Runs after every test, including a failed one, so the next test starts from a tidied state.
     */
    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        // add() picks "Customers Parent" as the parent, so it has to exist before the first
        // customer is added.
        open("Customers", "Parent customers");
        ParentCustomersTest.add("Customers Parent");

        Customers customers = (Customers) open("Customers", "Customers");
        add("NEW CUSTOMER ONE", "1 High Street", "Tom", null);
        // Both customers share the postcode LS6 1AA, so the wizard offers NEW CUSTOMER ONE as a
        // possible duplicate of the second.
        add("NEW CUSTOMER TWO", "2 Low Street", "Ann", "NEW CUSTOMER ONE");
        assertEquals("1 High Street", TestApp.query("select Line1 from tblCustomer c join tblAddress a on a.ID = c.AddressID where c.TradingName = ?", "NEW CUSTOMER ONE"));
        assertEquals("Ann", TestApp.query("select Forenames from tblCustomer c join tblCustomerContact cc on cc.CustomerID = c.ID"
                                          + " join tblContact t on t.ID = cc.ContactID where c.TradingName = ?", "NEW CUSTOMER TWO"));

        // The wizard refuses Next without a trading name. Its Cancel asks for confirmation, which
        // is answered Yes.
        run(Params.navigation.addAction);
        TestApp.click(TestApp.button(TestApp.window("Add Customer - Name"), "Next >"));
        assertTrue(TestApp.answer("Error", "OK").contains("Please enter a trading name"));
        TestApp.click(TestApp.button(TestApp.window("Add Customer - Name"), "Cancel"));
        TestApp.answer("Cancel", "Yes");

        type(customers, "customerNameContains", "NEW CUSTOMER");
        TestApp.click(TestApp.button(customers, "Find"));
        // Running an empty task on the event thread lets the events queued by Find run before the
        // table is read.
        TestApp.onEdt(() -> { });
        JTable table = field(customers, "customersTable");
        assertEquals(2, table.getRowCount());
        TestApp.onEdt(() -> table.setRowSelectionInterval(1, 1));
        type(customers, "customerNameContains", "");
        TestApp.click(TestApp.button(customers, "Find"));
        TestApp.answer("No Search Criteria", "No");
        TestApp.onEdt(() -> { });
        assertEquals(1, table.getSelectedRow());

        // Rows are looked up by the name in column 0, so the test does not depend on sort order.
        doubleClick(table, row(table, 0, "NEW CUSTOMER ONE"));
        Customer details = in("Customer Details", Customer.class);
        type(details, "customerTradingName", "");
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a trading name"));
        type(details, "customerTradingName", "NEW CUSTOMER UNO");
        // With an unsaved change, next asks to save. Cancel keeps the record and the typed name,
        // so the Ok that follows stores "NEW CUSTOMER UNO".
        TestApp.click(field(details, "next"));
        TestApp.answer("Save Changes", "Cancel");
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(1, count("select count(*) from tblCustomer where TradingName = ?", "NEW CUSTOMER UNO"));
        assertTrue(row(table, 0, "NEW CUSTOMER UNO") >= 0);

        TestApp.onEdt(() -> table.setRowSelectionInterval(row(table, 0, "NEW CUSTOMER TWO"), row(table, 0, "NEW CUSTOMER TWO")));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(0, count("select count(*) from tblCustomer where TradingName = ?", "NEW CUSTOMER TWO"));
        // Deleting the customer also removes its contact Ann Smith, added by add().
        assertEquals(0, count("select count(*) from tblContact where Forenames = ? and Surname = ?", "Ann", "Smith"));
        assertEquals(1, table.getRowCount());

        // "Customers Parent" is still the parent of NEW CUSTOMER UNO, so its delete is refused.
        Object parents = open("Customers", "Parent customers");
        JTable parentTable = field(parents, "parentCustomersTable");
        TestApp.onEdt(() -> parentTable.setRowSelectionInterval(row(parentTable, 0, "Customers Parent"), row(parentTable, 0, "Customers Parent")));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        assertTrue(TestApp.answer("Error", "OK").contains("has been assigned to one or more customer"));
    }

    /**
     * Adds a customer through the wizard with an address at postcode LS6 1AA, then gives it a parent and a contact in its details
     * and saves it with Ok; duplicate is the customer the wizard should show already at that postcode, or null.
     */
    static void add(String name, String line1, String contact, String duplicate) throws Exception {

        Customer details = wizard(name, "Customer", line1, "LS6 1AA", duplicate);
        choose(details, "parentCustomer", "Customers Parent");
        // Column 1 of the new contact row takes the forename and column 2 the surname. The queries
        // on Forenames and Surname rely on this.
        CustomerContacts contacts = field(details, "contacts");
        TestApp.onEdt(contacts::add);
        JTable table = field(contacts, "contactsTable");
        edit(table, 0, 1, contact);
        edit(table, 0, 2, "Smith");
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(1, count("select count(*) from tblCustomer where TradingName = ?", name));
    }

    /** Adds a customer at the postcode through the wizard and closes its details. */
    static void customer(String name, String postcode) throws Exception {

        wizard(name, "Customer", "1 Test Street", postcode, null);
        // The wizard's Finish has already stored the customer. Cancel only closes its details.
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Cancel"));
        TestApp.onEdt(() -> { });
    }

    /** Adds a customer of the type at the address through the Customers screen's wizard and returns the details it then opens. */
    static Customer wizard(String name, String type, String line1, String postcode, String duplicate) throws Exception {

        run(Params.navigation.addAction);
        Window wizard = TestApp.window("Add Customer - Name");
        TestApp.onEdt(() -> {
            TestApp.find(wizard, TextField.class, 0).setText(name);
            TestApp.find(wizard, JComboBox.class, 0).setSelectedItem(type);
        });
        TestApp.click(TestApp.button(wizard, "Next >"));
        TestApp.click(TestApp.button(TestApp.window("Add Customer - Address"), "Address..."));
        type(in("Address Details", AddressDetails.class), "line1", line1);
        type(in("Address Details", AddressDetails.class), "town", "Leeds");
        type(in("Address Details", AddressDetails.class), "postcode", postcode);
        TestApp.click(TestApp.button(TestApp.window("Address Details"), "Ok"));
        // The duplicates dialog is only expected when a duplicate is named. With null, the wizard
        // is taken to go straight on.
        if (duplicate != null) {
            JTable duplicates = in("Possible Duplicate Customer", JTable.class);
            assertEquals(duplicate, duplicates.getValueAt(0, 0));
            TestApp.click(TestApp.button(TestApp.window("Possible Duplicate Customer"), "Ok"));
        }
        TestApp.click(TestApp.button(wizard, "Next >"));
        // Waits for the contact step. Its fields are found in the same wizard window.
        TestApp.window("Add Customer - Contact Details");
        TestApp.onEdt(() -> TestApp.find(wizard, TextField.class, 1).setText("0113 000000"));
        TestApp.click(TestApp.button(wizard, "Next >"));
        TestApp.click(TestApp.button(TestApp.window("Add Customer"), "Finish"));
        return in("Customer Details", Customer.class);
    }
}
