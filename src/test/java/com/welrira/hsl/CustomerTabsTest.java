/*
 * Drives the Customer Details window and the Customers list through the running application, then
 * checks what was saved by querying the database. Each test builds a customer through the shared
 * customer helper or by inserting rows directly, and works each tab or contact action through its
 * dialog. It confirms the result by counting or reading rows, by the text a dialog shows, or by
 * values in a table. Question dialogs are answered through TestApp.answer, whose returned message
 * text some checks test. The import test uses the Outlook connector itself to send the mail the
 * import dialog must then find.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.table.JTableHeader;
import javax.swing.text.Position;

import org.junit.After;
import org.junit.Test;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

/**
 * The customer's details: another address, a group, a brand stocked, a marketing invoice and a
 * name authorised for sales orders are saved with the customer, and the group's Main tick later too; a
 * marketing invoice of millions shows its cents; for its contacts a contact is
 * recorded (refused first without a type), an e-mail sent, a label, an Outlook contact and a letter
 * made, and an e-mail mailshot sent to two contacts; from the customer list labels are made and
 * an e-mail mailshot is sent, and the tick headers of those labels and mailshot redraw the ticks they change; e-mails to a
 * contact are imported from Outlook into its history.
 */
public class CustomerTabsTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void tabsAreSavedWithTheCustomer() throws Exception {

        product();
        // Fixed IDs for the address type and the group let the final queries find the saved rows
        // by 961050 and 961051.
        row("tblAddressType", "ID,Name", 961050, "Delivery");
        row("tblCustomerGroup", "ID,Name", 961051, "Group");
        Customer details = customer("TABS CUSTOMER", "Tabs Parent", "1 Tab Street", "LS6 9AA");
        Window frame = TestApp.window("Customer Details");

        tab(frame, "Other Addresses");
        CustomerAddresses addresses = field(details, "otherAddresses");
        // add is called through later, and the next line waits for the Address Details dialog.
        later(addresses::add);
        Window addressDialog = TestApp.window("Address Details");
        choose(field(addresses, "otherAddress"), "addressType", "Delivery");
        type(TestApp.find(addressDialog, AddressDetails.class, 0), "line1", "9 Side Street");
        TestApp.click(TestApp.button(addressDialog, "Ok"));
        TestApp.onEdt(() -> { });

        tab(frame, "Details");
        CustomerGroups groups = field(details, "customerGroups");
        // The groups' Add button is found by its "Add record" tooltip.
        TestApp.click(TestApp.all(groups, javax.swing.JButton.class).stream().filter(b -> "Add record".equals(b.getToolTipText())).findFirst().get());
        Window groupDialog = TestApp.window("Customer Groups");
        JList<?> list = TestApp.find(groupDialog, JList.class, 0);
        // Selects "Group" in the dialog's list; the second argument of setSelectedValue is false,
        // so the list does not scroll to it.
        TestApp.onEdt(() -> list.setSelectedValue("Group", false));
        TestApp.click(TestApp.button(groupDialog, "Ok"));
        TestApp.onEdt(() -> { });

        TestApp.click((javax.swing.JButton) field(field(details, "brandsStocked"), "addButton"));
        Window wizard = TestApp.window("Add Brand(s) Stocked - Brand");
        javax.swing.JComboBox<?> brand = TestApp.find(wizard, com.welrira.textfields.AutoCompleteComboBox.class, 0);
        // The brand is chosen by setting the auto-complete combo box's item directly through
        // later, not by typing.
        later(() -> brand.setSelectedItem("Brand"));
        TestApp.click(TestApp.button(wizard, "Next >"));
        // Waits for the Listing Type step by its title; Next is then pressed again on the wizard
        // window found first.
        TestApp.window("Add Brand(s) Stocked - Listing Type");
        TestApp.click(TestApp.button(wizard, "Next >"));
        TestApp.click(TestApp.button(wizard, "Finish"));
        TestApp.onEdt(() -> { });

        tab(frame, "Marketing Invoices");
        CustomerMarketingInvoices invoices = field(details, "marketingInvoices");
        later(invoices::add);
        JTable invoiceTable = TestApp.find(invoices, JTable.class, 0);
        // The new invoice row gets a date, the number MI1 and the amount 75.00 in columns 0 to 2,
        // and the amount is read back as 75.0.
        edit(invoiceTable, 0, 0, date(2021, 4, 1));
        edit(invoiceTable, 0, 1, "MI1");
        edit(invoiceTable, 0, 2, "75.00");

        tab(frame, "Account Admin");
        CustomerSOAuthority authority = field(details, "soAuthority");
        later(authority::add);
        // Adds one authorised name, Buyer, in the first column.
        edit(TestApp.find(authority, JTable.class, 0), 0, 0, "Buyer");

        TestApp.click(TestApp.button(frame, "Ok"));
        TestApp.onEdt(() -> { });
        long customerID = ((Number) TestApp.query("select ID from tblCustomer where TradingName = ?", "TABS CUSTOMER")).longValue();
        assertEquals("9 Side Street", TestApp.query("select a.Line1 from tblCustomerAddress c join tblAddress a on a.ID = c.AddressID where c.CustomerID = ? and c.AddressTypeID = 961050", customerID));
        assertEquals(1, count("select count(*) from tblCustomerGroups where CustomerID = ? and CustomerGroupID = 961051", customerID));
        assertEquals(75.0, ((Number) TestApp.query("select InvoiceAmount from tblMarketingInvoice where CustomerID = ? and InvoiceNumber = 'MI1'", customerID)).doubleValue(), 0.001);
        assertEquals(1, count("select count(*) from tblCustomerSOAuthority where CustomerID = ?", customerID));
        // The brand chosen in the wizard is expected under BrandID 961001.
        assertEquals(1, count("select count(*) from tblCustomerBrandStocked where CustomerID = ? and BrandID = 961001", customerID));

        Customers customers = (Customers) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        type(customers, "customerNameContains", "TABS CUSTOMER");
        TestApp.click(TestApp.button(customers, "Find"));
        TestApp.onEdt(() -> { });
        JTable found = field(customers, "customersTable");
        // The customer is found again by name, so the group row is edited on the record as
        // reloaded after the save.
        doubleClick(found, row(found, 0, "TABS CUSTOMER"));
        // Ticks column 1 of the group row, which must save MainGroup as "T".
        edit(field(field(in("Customer Details", Customer.class), "customerGroups"), "customerGroupsTable"), 0, 1, true);
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals("T", TestApp.query("select MainGroup from tblCustomerGroups where CustomerID = ? and CustomerGroupID = 961051", customerID));
    }

    @Test
    public void aMarketingInvoiceOfMillionsKeepsItsCents() throws Exception {

        TestApp.start();
        row("tblAddress", "ID,Line1,Postcode", 961081, "1 Cent Street", "LS6 9AE");
        row("tblCustomer", "ID,TradingName,AddressID,Archived", 961080, "CENT CUSTOMER", 961081, "F");
        // The invoice is inserted directly with an amount of 1234567.89, so only how it is shown
        // is tested.
        row("tblMarketingInvoice", "ID,CustomerID,InvoiceDate,InvoiceNumber,InvoiceAmount", 961082, 961080, date(2021, 4, 1), "BIG1", 1234567.89);
        Customers customers = (Customers) open("Customers", "Customers");
        type(customers, "customerNameContains", "CENT CUSTOMER");
        TestApp.click(TestApp.button(customers, "Find"));
        TestApp.onEdt(() -> { });
        doubleClick(field(customers, "customersTable"), 0);
        JTable invoices = TestApp.find(field(in("Customer Details", Customer.class), "marketingInvoices"), JTable.class, 0);
        // Column 2 must show the amount grouped and with both decimals, 1,234,567.89.
        assertEquals("1,234,567.89", invoices.getValueAt(0, 2));
    }

    @Test
    public void contactHistoryEmailLabelOutlookLetterAndMailshots() throws Exception {

        TestApp.start();
        // Inserts a label sheet of 7 rows by 3 columns, which is the 21 labels a sheet that its
        // name gives.
        row("tblAddressLabel", "ID,Name,NumberOfRows,NumberOfColumns,TopMargin,BottomMargin,LeftMargin,RightMargin,LabelHeight,LabelWidth,LabelHorizontalSpacing,LabelVerticalSpacing",
            961060, "21 a sheet", 7, 3, 15.1, 15.1, 7.2, 7.2, 38.1, 63.5, 2.5, 0.0);
        Customer details = customer("CONTACT CUSTOMER", "Contact Parent", "1 Post Street", "LS6 9AB");
        Window frame = TestApp.window("Customer Details");
        CustomerContacts contacts = field(details, "contacts");
        later(contacts::add);
        JTable table = field(contacts, "contactsTable");
        // Columns 1, 2 and 6 of a contact row take the forenames, surname and e-mail address.
        edit(table, 0, 1, "Jo");
        edit(table, 0, 2, "Bloggs");
        edit(table, 0, 6, "jo@tabs.test");
        later(contacts::add);
        edit(table, 1, 1, "Al");
        edit(table, 1, 2, "Bloggs");
        edit(table, 1, 6, "al@tabs.test");

        // Row 0, Jo, is selected again before each action, so each one works on Jo alone.
        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(frame, "Contact"));
        Window history = TestApp.window("Add Contact History");
        type(field(details, "manualContactDetails"), "contactNotes", "phoned about prices");
        TestApp.click(TestApp.button(history, "Ok"));
        // Ok without a contact type is refused; the form stays open, so the type can be chosen and
        // Ok pressed again.
        assertTrue(TestApp.answer("Error", "OK").contains("Choose the contact type"));
        choose(field(details, "manualContactDetails"), "contactType", "Telephone");
        TestApp.click(TestApp.button(history, "Ok"));
        TestApp.onEdt(() -> { });
        long contactID = ((Number) TestApp.query("select ID from tblContact where Forenames = 'Jo' and Surname = 'Bloggs'")).longValue();
        assertEquals("phoned about prices", TestApp.query("select ContactNotes from tblContactHistory where ContactID = ?", contactID));

        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(frame, "Email"));
        Window email = TestApp.window("Send An Email");
        TestApp.click(TestApp.button(email, "Send"));
        // The warning raised on sending is answered No, and the sent e-mail adds a second history
        // row for Jo.
        TestApp.answer("Warning", "No");
        assertTrue(TestApp.answer("Email", "OK").contains("The email has been sent"));
        assertEquals(2, count("select count(*) from tblContactHistory where ContactID = ?", contactID));

        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(frame, "Label"));
        Window labels = TestApp.window("HSL - Address Labels");
        // The label text must start with the contact's name, the customer's trading name and the
        // first line of the address, each on its own line.
        assertTrue(TestApp.find(labels, javax.swing.JTextArea.class, 0).getText().startsWith("Jo Bloggs\nCONTACT CUSTOMER\n1 Post Street"));
        TestApp.click(TestApp.button(labels, "Cancel"));

        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(frame, "Outlook"));
        assertTrue(TestApp.answer("Outlook Contacts", "OK").contains("The contact(s) have been created"));

        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(frame, "Letter"));
        TestApp.click(TestApp.button(TestApp.window("Send A Letter"), "Save"));
        TestApp.onEdt(() -> { });
        // The label and Outlook actions add no history row, so the letter takes Jo's count from 2
        // to 3.
        assertEquals(3, count("select count(*) from tblContactHistory where ContactID = ?", contactID));

        // Rows 0 and 1 are both selected, so the mailshot goes to Jo and Al, and Jo's count rises
        // to 4.
        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 1));
        TestApp.click(TestApp.button(frame, "Email"));
        Window contactMailshot = TestApp.window("Send An Email To The Contacts");
        TestApp.click(TestApp.button(contactMailshot, "Ok"));
        TestApp.answer("Warning", "No");
        assertTrue(TestApp.answer("Emails Sent", "OK").contains("The emails have been sent"));
        assertEquals(4, count("select count(*) from tblContactHistory where ContactID = ?", contactID));
        TestApp.onEdt(contactMailshot::dispose);
        // The customer's own e-mail address is set before the record is saved and the list's
        // Labels and Email are used on it.
        type(details, "emailAddress", "shop@tabs.test");
        TestApp.click(TestApp.button(frame, "Ok"));
        TestApp.onEdt(() -> { });

        Customers customers = (Customers) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        type(customers, "customerNameContains", "CONTACT CUSTOMER");
        TestApp.click(TestApp.button(customers, "Find"));
        TestApp.onEdt(() -> { });
        TestApp.click(TestApp.button(customers, "Labels"));
        Window sheet = TestApp.window("HSL - Address Labels");
        TestApp.click(TestApp.button(sheet, "Cancel"));
        TestApp.click(TestApp.button(customers, "Email"));
        Window mailshot = TestApp.window("Send An Email To The Contacts");
        TestApp.click(TestApp.button(mailshot, "Ok"));
        TestApp.answer("Warning", "No");
        assertTrue(TestApp.answer("Emails Sent", "OK").contains("The emails have been sent"));
    }

    @Test
    public void theTickHeadersOfTheLabelsAndTheMailshotRepaintTheTicksTheyChange() throws Exception {

        TestApp.start();
        row("tblAddressLabel", "ID,Name,NumberOfRows,NumberOfColumns,TopMargin,BottomMargin,LeftMargin,RightMargin,LabelHeight,LabelWidth,LabelHorizontalSpacing,LabelVerticalSpacing",
            961072, "Tick sheet", 7, 3, 15.1, 15.1, 7.2, 7.2, 38.1, 63.5, 2.5, 0.0);
        row("tblAddress", "ID,Line1,Postcode", 961071, "1 Tick Street", "LS6 9AD");
        row("tblCustomer", "ID,TradingName,AddressID,EmailAddress,Archived", 961070, "TICK CUSTOMER", 961071, "tick@tabs.test", "F");
        Customers customers = (Customers) open("Customers", "Customers");
        type(customers, "customerNameContains", "TICK CUSTOMER");
        TestApp.click(TestApp.button(customers, "Find"));
        TestApp.onEdt(() -> { });
        TestApp.click(TestApp.button(customers, "Labels"));
        Window labels = TestApp.window("HSL - Address Labels");
        // The tick header of the labels' address panel is clicked here, and the same check then
        // runs on the mailshot's contacts panel.
        clickTickHeader(TestApp.find(labels, LabelAddresses.class, 0));
        TestApp.click(TestApp.button(labels, "Cancel"));
        TestApp.click(TestApp.button(customers, "Email"));
        clickTickHeader(TestApp.find(TestApp.window("Send An Email To The Contacts"), EntityMailshotContacts.class, 0));
    }

    /** Clicks the tick column's header near its right edge (where a press moves no column), as a user de-selects all; the ticks and header must be redrawn. */
    private static void clickTickHeader(Container panel) throws Exception {

        JTable table = TestApp.find(panel, JTable.class, 0);
        JTableHeader header = table.getTableHeader();
        // The first empty task lets the events queued while the panel opened be handled before the
        // header is clicked.
        TestApp.onEdt(() -> { });
        TestApp.onEdt(() -> {
            Rectangle ticks = header.getHeaderRect(0);
            // Sends a press, a release and a click in turn to the header, 2 pixels in from the
            // tick column's right edge and 5 down, with a click count of one and no modifiers.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), 0, ticks.x + ticks.width - 2, 5, 1, false));
            }
            // The checks run in the same event-thread task as the clicks, before Swing paints,
            // because the repaint manager clears a dirty region once it has painted it. A
            // non-empty region for both the table and the header shows that each was asked to
            // redraw.
            assertEquals(Boolean.FALSE, table.getValueAt(0, 0));
            assertFalse(RepaintManager.currentManager(table).getDirtyRegion(table).isEmpty());
            assertFalse(RepaintManager.currentManager(header).getDirtyRegion(header).isEmpty());
        });
    }

    @Test
    public void emailsAreImportedFromOutlookIntoTheContactHistory() throws Exception {

        Customer details = customer("MAIL CUSTOMER", "Mail Parent", "1 Mail Street", "LS6 9AC");
        Window frame = TestApp.window("Customer Details");
        CustomerContacts contacts = field(details, "contacts");
        later(contacts::add);
        JTable table = field(contacts, "contactsTable");
        edit(table, 0, 1, "Mo");
        edit(table, 0, 2, "Mailer");
        edit(table, 0, 6, "mo@tabs.test");
        // A mail to the contact's address is created in the Outlook outbox and sent with the
        // subject "price list" before the import dialog opens.
        OutlookMail mail = (OutlookMail) new Outlook().getDefaultFolder(FolderType.OUTBOX).createItem(ItemType.MAIL);
        mail.setTo("mo@tabs.test");
        mail.setSubject("price list");
        mail.send();

        TestApp.onEdt(() -> table.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(frame, "Import Emails ..."));
        Window dialog = TestApp.window("Import Emails");
        JTree folders = TestApp.find(dialog, JTree.class, 0);
        JTable emails = TestApp.find(dialog, JTable.class, 0);
        // getNextMatch finds the first folder tree row, from row 0, whose text starts with "Sent
        // Items". Once it is selected, the e-mail table must hold exactly the one mail sent.
        TestApp.onEdt(() -> folders.setSelectionPath(folders.getNextMatch("Sent Items", 0, Position.Bias.Forward)));
        assertEquals(1, emails.getRowCount());
        TestApp.onEdt(() -> emails.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(dialog, "Ok"));
        TestApp.onEdt(() -> { });
        long contactID = ((Number) TestApp.query("select ID from tblContact where Forenames = 'Mo' and Surname = 'Mailer'")).longValue();
        // The subject is read through the history row's EmailID joined to tblEmail, with
        // ContactType and MadeOrReceived both 1.
        assertEquals("price list", TestApp.query("select e.Subject from tblContactHistory h join tblEmail e on e.ID = h.EmailID where h.ContactID = ? and h.ContactType = 1 and h.MadeOrReceived = 1", contactID));
        // The customer's contact history table must show that one imported row.
        assertEquals(1, TestApp.find(field(details, "contactHistory"), JTable.class, 0).getRowCount());
        TestApp.click(TestApp.button(frame, "Ok"));
        TestApp.onEdt(() -> { });
    }
}
