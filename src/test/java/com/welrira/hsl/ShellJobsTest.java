/*
 * Drives the running application through its menu bar and close box, checking that the shared
 * File, Edit, View, Security and Help commands act on whichever screen is current and leave the
 * database as expected. Each test starts the application with TestApp.start and opens a screen
 * through helpers from SetupListScreensTest. It clicks items through menu, answers the modal
 * dialogs that follow with TestApp.answer, and reads results back from the database with
 * TestApp.query. Tests that add rows remove them in a finally block, by delete and commit or by
 * rollback, and tidy calls SetupListScreensTest.leave after every test.
 */
package com.welrira.hsl;

import static com.welrira.hsl.SetupListScreensTest.edit;
import static com.welrira.hsl.SetupListScreensTest.menuItem;
import static com.welrira.hsl.SetupListScreensTest.open;
import static com.welrira.hsl.SetupListScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welrira.utils.PasteAction;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * The shell of the program: the File, Edit, View, Setup > Security and Help items that act on
 * whatever screen is shown, the close box, and EncryptXMLFile.
 */
public class ShellJobsTest {

    @After
    public void tidy() throws Exception {
        // Runs after every test, whether it passed or failed, so the next test begins from
        // whatever state leave restores.
        SetupListScreensTest.leave();
    }

    /** Clicks the menu item by its path, e.g. "File", "Save", and waits until it is done or shows a dialog. */
    private static void menu(String... path) throws Exception {

        // Walks the frame's menu bar along the given path to the item, then clicks it.
        TestApp.click(menuItem(((Application) Params.frame).getJMenuBar(), path));
        // The empty task on the event thread gives the click's work a chance to run before the
        // caller checks its effects.
        TestApp.onEdt(() -> { });
    }

    /**
     * Counts straight from the table rather than from the screen, so the assertions see what the
     * save or delete stored.
     */
    private static int count(String name) throws Exception {
        return ((Number) TestApp.query("select count(*) from tblCreditReason where Name = ?", name)).intValue();
    }

    @Test
    public void fileAndEditMenusRunTheJobsOfTheScreenShown() throws Exception {

        TestApp.start();
        JTable list = open("Sales Orders & Credits", "Credit reasons");
        // The first combo box on the screen is the category filter that is set to "Breaker"
        // further down.
        JComboBox<?> filter = TestApp.find((Container) Params.navigation.getCurrentApplicationScreen().getScreenObject(), JComboBox.class, 0);

        // A failed save shows its error and takes back the rows written before it.
        menu("Edit", "Add record");
        // Column 0 holds the name and column 1 the category; the first new row gets both, the
        // second only a name.
        edit(list, list.getSelectedRow(), 0, "RETURN");
        edit(list, list.getSelectedRow(), 1, "Stock Return");
        menu("Edit", "Add record");
        edit(list, list.getSelectedRow(), 0, "BREAKER");
        // The save fails on BREAKER having no category, and the count of zero that follows shows
        // RETURN, entered first, was not stored either.
        menu("File", "Save");
        assertTrue(TestApp.answer("Error", "OK").contains("Please select a credit reason category"));
        TestApp.onEdt(() -> { });
        assertEquals(0, count("RETURN"));
        // After the error both rows are still in the table, so BREAKER is found again by name and
        // given its category before the second save.
        edit(list, row(list, 0, "BREAKER"), 1, "Breaker");
        menu("File", "Save");
        assertEquals(1, count("RETURN"));
        // The category chosen by name is stored as its ID, which the test expects to be 2 for
        // "Stock Return".
        assertEquals(2L, TestApp.query("select CreditReasonCategoryID from tblCreditReason where Name = 'RETURN'"));

        // Clear only empties the table, and Find reloads it from the database, so RETURN shows
        // again.
        menu("File", "Clear");
        assertEquals(0, list.getRowCount());
        menu("File", "Find");
        assertTrue(row(list, 0, "RETURN") >= 0);
        // Choosing a category in the filter limits the list to that category, which hides RETURN
        // and keeps BREAKER.
        TestApp.onEdt(() -> filter.setSelectedItem("Breaker"));
        assertEquals(-1, row(list, 0, "RETURN"));
        assertTrue(row(list, 0, "BREAKER") >= 0);
        menu("File", "Clear filter");
        // Clear filter resets the combo box to its empty item and brings back the rows of every
        // category.
        assertEquals("", filter.getSelectedItem());
        assertTrue(row(list, 0, "RETURN") >= 0);

        // Delete record asks first; No keeps the row.
        TestApp.onEdt(() -> list.setRowSelectionInterval(row(list, 0, "RETURN"), row(list, 0, "RETURN")));
        menu("Edit", "Delete record");
        // answer returns the dialog's message text, so the question can be checked before it is
        // answered.
        assertTrue(TestApp.answer("Delete", "No").contains("Delete the selected record(s)"));
        assertEquals(1, count("RETURN"));
        menu("Edit", "Delete record");
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(0, count("RETURN"));
        assertEquals(-1, row(list, 0, "RETURN"));

        // Close asks about changes not saved; Cancel stays on the screen, No goes back.
        menu("Edit", "Add record");
        menu("File", "Close");
        TestApp.answer("Save Changes", "Cancel");
        TestApp.onEdt(() -> { });
        // The frame title names the screen shown, so it tells whether Cancel kept the screen open.
        assertEquals("HSL - Credit Reasons", ((Application) Params.frame).getTitle());
        menu("File", "Close");
        // Clearing the filter on the way out finds again, which asks a second time.
        while (SetupListScreensTest.showing("Save Changes")) {
            TestApp.answer("Save Changes", "No");
            TestApp.onEdt(() -> { });
        }
        // The bare title means no screen is open any more.
        assertEquals("HSL", ((Application) Params.frame).getTitle());
    }

    @Test
    public void forwardFromAFullLastPageStaysOnIt() throws Exception {

        TestApp.start();
        // Puts 200 credit reasons in category 3; the test then expects exactly these 200 rows
        // under the "Non-Stock Movement" filter, a full page.
        for (int i = 0; i < 200; i++) WarehouseMenuTest.insert("tblCreditReason", "ID, Name, CreditReasonCategoryID", "PAGE " + i, 3);
        try {
            JTable list = open("Sales Orders & Credits", "Credit reasons");
            Object screen = Params.navigation.getCurrentApplicationScreen().getScreenObject();
            JComboBox<?> filter = TestApp.find((Container) screen, JComboBox.class, 0);
            TestApp.onEdt(() -> filter.setSelectedItem("Non-Stock Movement"));
            assertEquals(200, list.getRowCount());
            // navigateForward is read from a field of the screen object; when there is no further
            // page the click must show no error and leave the 200 rows in place.
            TestApp.click(WarehouseMenuTest.field(screen, "navigateForward"));
            TestApp.onEdt(() -> { });
            assertFalse(SetupListScreensTest.showing("Error"));
            assertEquals(200, list.getRowCount());
        } finally {
            // Removes the inserted rows even when an assertion fails, and commits so later tests
            // do not see them.
            Params.db.createStatement().executeUpdate("delete from tblCreditReason where Name like 'PAGE %'");
            Params.db.commit();
        }
    }

    @Test
    public void editMenuCutsCopiesPastesSelectsAndClearsTheFocusedText() throws Exception {

        TestApp.start();
        JTable list = open("Sales Orders & Credits", "Credit reasons");
        menu("Edit", "Add record");
        // Polls up to 100 times at 100 ms, about 10 seconds, until focus reaches a text component,
        // here the cell editor of the new row.
        for (int i = 0; i < 100 && !(PasteAction.getFocusedComponent() instanceof JTextComponent); i++) Thread.sleep(100);
        JTextComponent field = (JTextComponent) PasteAction.getFocusedComponent();
        assertTrue(SwingUtilities.isDescendingFrom(field, list));
        // The text is set on the event thread, as Swing requires.
        TestApp.onEdt(() -> field.setText("Depot"));

        // Select All, Copy, Clear All, then Paste twice: the clipboard keeps "Depot" after the
        // field is cleared, so the two pastes give "DepotDepot".
        menu("Edit", "Select All");
        assertEquals("Depot", field.getSelectedText());
        menu("Edit", "Copy");
        menu("Edit", "Clear All");
        assertEquals("", field.getText());
        menu("Edit", "Paste");
        menu("Edit", "Paste");
        assertEquals("DepotDepot", field.getText());
        menu("Edit", "Select All");
        menu("Edit", "Cut");
        assertEquals("", field.getText());
        // Cut leaves the whole doubled text on the system clipboard, replacing the earlier copy.
        assertEquals("DepotDepot", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void helpShowsThePageOfTheScreenAndEveryMenuItemHasOne() throws Exception {

        TestApp.start();
        menu("Help", "Help topics");
        Window contents = TestApp.window("HSL - Help");
        // title waits for the page to load before the title is compared.
        assertEquals("HSL Help", title(TestApp.find(contents, JEditorPane.class, 0), "HSL Help"));
        // The contents window is disposed before the next help request, which looks for a window
        // of the same title.
        TestApp.onEdt(contents::dispose);

        open("Sales Orders & Credits", "Credit reasons");
        menu("Help", "Help using this screen");
        assertEquals("Credit Reasons", title(TestApp.find(TestApp.window("HSL - Help"), JEditorPane.class, 0), "Credit Reasons"));

        // Every topic the navigation lists must name a resource under Help/ on the class path; the
        // menu item path is the assertion message, so a failure names the item.
        for (MenuItemHelpTopic topic : Params.navigation.menuItemHelpTopics) {
            assertNotNull(topic.getMenuItemPath(), Help.class.getResource("Help/" + topic.getHelpURL()));
        }
    }

    /** The title of the page shown, once it is the one expected or after 10 seconds (pages load in the background). */
    private static Object title(JEditorPane page, String expected) throws Exception {

        // Polls up to 100 times at 100 ms; if the title never matches, the last value read is
        // returned and the assertion reports it.
        for (int i = 0; i < 100 && !expected.equals(page.getDocument().getProperty(Document.TitleProperty)); i++) Thread.sleep(100);
        return page.getDocument().getProperty(Document.TitleProperty);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {

        TestApp.start();
        menu("Help", "About HSL...");
        Dialog about = null;
        // The About box is found by scanning every window for a showing Dialog titled "HSL", for
        // up to about 10 seconds.
        for (int i = 0; i < 100 && about == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && "HSL".equals(((Dialog) w).getTitle())) about = (Dialog) w;
            }
            Thread.sleep(100);
        }
        assertNotNull(about);
        assertTrue(TestApp.find(about, JEditorPane.class, 0).getText().contains("Version: 3.02.000"));
        TestApp.click(TestApp.button(about, "Ok"));
        TestApp.onEdt(() -> { });
        // The Ok button hides the dialog.
        assertFalse(about.isShowing());
    }

    @Test
    public void theCloseBoxAsksBeforeExiting() throws Exception {

        TestApp.start();
        // Posts the window-closing event that the close box would send; invokeLater returns at
        // once, so this thread stays free to answer the Exit question.
        SwingUtilities.invokeLater(() -> Params.frame.dispatchEvent(new WindowEvent(Params.frame, WindowEvent.WINDOW_CLOSING)));
        assertTrue(TestApp.answer("Exit", "No").contains("Exit HSL?"));
        TestApp.onEdt(() -> { });
        // Answering No keeps the frame showing.
        assertTrue(Params.frame.isShowing());
    }

    @Test
    public void enableSecurityIsSavedAndRefusedWhileThereAreNoUsers() throws Exception {

        TestApp.start();
        // The test starts with security on; the menu item toggles it and stores the new state in
        // tblParameters as "T" or "F".
        assertTrue(Params.securityEnabled);
        menu("Setup", "Security", "Enable security");
        assertFalse(Params.securityEnabled);
        assertEquals("F", TestApp.query("select SecurityEnabled from tblParameters where ID = 1"));

        // With no users, enabling is refused with an error, and both the menu check box and the
        // flag stay off.
        Params.db.createStatement().executeUpdate("delete from tblUser");
        try {
            menu("Setup", "Security", "Enable security");
            assertTrue(TestApp.answer("Error", "OK").contains("No users have been setup"));
            TestApp.onEdt(() -> { });
            assertFalse(Params.navigation.securityEnabledMenuOption.getState());
            assertFalse(Params.securityEnabled);
        } finally {
            // The delete of the users was never committed, so rolling back restores them.
            Params.db.rollback();
        }

        // With the users back, the same item turns security on again and stores "T".
        menu("Setup", "Security", "Enable security");
        assertTrue(Params.securityEnabled);
        assertEquals("T", TestApp.query("select SecurityEnabled from tblParameters where ID = 1"));
    }

    @Test
    public void encryptXMLFileRewritesAnEncodedDefinitionFilePlain() throws Exception {

        TestApp.start();
        String file = "target/encoded-definition.xml";
        // Changes the environment to "Round Trip" in a copy of the test definition file, a marker
        // that shows whether the file's content can be read as text.
        String plain = new String(Files.readAllBytes(Paths.get(TestApp.DEFINITION_FILE)), "UTF-8").replace("<environment>Test<", "<environment>Round Trip<");
        Files.write(Paths.get(file), plain.getBytes("UTF-8"));
        // Writes the file encoded with Params.DEFINITION_FILE_XORVAL, after which the marker no
        // longer appears in its bytes.
        new EncryptXMLFile(file).writeXMLFile(file, Params.DEFINITION_FILE_XORVAL);
        assertFalse(new String(Files.readAllBytes(Paths.get(file)), "UTF-8").contains("Round Trip"));
        try {
            Params.definitionFile = file;
            // OpenDefinitionFile reads the encoded file and sets the environment from it.
            Params.OpenDefinitionFile();
            assertEquals("Round Trip", Params.environment);
            // main, given the path, rewrites the same file so the marker element appears as plain
            // text.
            EncryptXMLFile.main(new String[] {file});
            assertTrue(new String(Files.readAllBytes(Paths.get(file)), "UTF-8").contains("<environment>Round Trip</environment>"));
            // The environment is cleared first, so the check below proves the plain file was read
            // again.
            Params.environment = null;
            Params.OpenDefinitionFile();
            assertEquals("Round Trip", Params.environment);
        } finally {
            // Restores the test definition file and its settings for later tests.
            Params.definitionFile = TestApp.DEFINITION_FILE;
            Params.OpenDefinitionFile();
        }
    }

    @Test
    public void forwardAfterDeletingASavedProjectShowsTheProjectsLeft() throws Exception {

        TestApp.start();
        // Adds projects until the table holds 201, one more than the 200 rows a page shows, so a
        // second page exists.
        for (int i = 0; projects() < 201; i++) WarehouseMenuTest.insert("tblProject", "ID, Name", String.format("0T3 PROJ %03d", i));
        try {
            int projects = projects();
            JTable list = open("General", "Projects");
            Object screen = Params.navigation.getCurrentApplicationScreen().getScreenObject();
            assertEquals(200, list.getRowCount());
            TestApp.onEdt(() -> list.setRowSelectionInterval(row(list, 0, "0T3 PROJ 000"), row(list, 0, "0T3 PROJ 000")));
            // Runs the delete action directly; the loop answers Yes to each confirmation it
            // raises.
            SetupListScreensTest.run(Params.navigation.deleteAction);
            while (SetupListScreensTest.showing("Delete")) {
                TestApp.answer("Delete", "Yes");
                TestApp.onEdt(() -> { });
            }
            TestApp.click(WarehouseMenuTest.field(screen, "navigateForward"));
            TestApp.onEdt(() -> { });
            assertFalse(SetupListScreensTest.showing("Error"));
            // With exactly 201 projects, the first page holds 200; deleting one leaves 200, and
            // the next page shows 201 - 200 = 1 row, the one that was past the first page.
            assertEquals(projects - 200, list.getRowCount());
        } finally {
            // Rollback drops any uncommitted work, then the delete and commit remove the inserted
            // projects whether or not the deletion was stored.
            Params.db.rollback();
            Params.db.createStatement().executeUpdate("delete from tblProject where Name like '0T3 PROJ %'");
            Params.db.commit();
        }
    }

    private static int projects() throws Exception {
        return ((Number) TestApp.query("select count(*) from tblProject")).intValue();
    }
}
