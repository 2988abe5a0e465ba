/*
 * Drives the File > Database menu end to end and checks that a database survives an export, clear
 * down and import unchanged. It first inserts rows with awkward values (markup characters, both
 * quote kinds, a line break, a date, a timestamp and a decimal) and takes a sorted text snapshot
 * of every table. It then exports to a zip, clears down, imports the zip and requires a new
 * snapshot to equal the first. menu walks the menu bar by item text, open pairs that with the
 * dialog of a title, and message waits for a dialog to close before answering the message it
 * leaves.
 */
package com.welrira.hsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.Test;

import com.welrira.hsl.dataxfer.DataTable;

/**
 * File > Database: the whole database exported to a zip, cleared down and imported back from it,
 * so the tests after this one find the database as it was.
 */
public class DatabaseTransferTest {

    @Test
    public void exportClearDownAndImportGiveTheRowsBack() throws Exception {

        TestApp.start();
        // The letter text mixes markup characters, both quote kinds and a line break, so the round
        // trip exercises escaping in both the export and the import.
        ImportDataTest.insert("tblStandardLetter", "Name, PriceChange, LetterText", "<\"Q&A\"> it's", "T", "Dear Sir,\nline 2");
        ImportDataTest.insert("tblBrand", "Name, BrandManager", "Round Brand", "SYSTEM");
        // A date, a timestamp and a decimal price; rows() compares the timestamp in whole seconds,
        // so 09:30:00 must come back in the same second.
        ImportDataTest.insert("tblSalesOrder", "SalesOrderNumber, OrderPlacedDate, EarliestDeliveryTime, TotalOrderPrice", "ROUND",
                              java.sql.Date.valueOf("2003-02-01"), Timestamp.valueOf("2003-02-03 09:30:00"), 1234.56);
        // Snapshot taken before the export and compared with the one taken after the import.
        List<String> before = rows();
        File file = new File("target/database.xml").getAbsoluteFile();
        // A zip left by an earlier run is deleted so that the isFile check below can only pass if
        // this export wrote it.
        new File(file.getPath() + ".zip").delete();

        Window export = open("HSL - Export Database", "File", "Database", "Export database");
        TestApp.onEdt(() -> TestApp.find(export, JTextField.class, 0).setText(file.getPath()));
        TestApp.click(TestApp.button(export, "Compress the export file (zip)"));
        TestApp.click(TestApp.button(export, "Start"));
        assertTrue(message("HSL - Export Database", export).contains("exported to " + file.getPath() + ".zip"));
        // With compression on, only the zip at the path plus ".zip" may exist; the plain xml path
        // must not.
        assertTrue(new File(file.getPath() + ".zip").isFile() && !file.exists());

        Window delete = open("HSL - Clear Down Database", "File", "Database", "Clear down database");
        TestApp.click(TestApp.button(delete, "Start"));
        assertTrue(message("HSL - Clear Down Database", delete).contains("The database has been cleared down"));
        // The clear down empties tblUser but leaves the version row in tblDatabaseVersion, which
        // must still read 3.02.
        assertEquals(0, ((Number) TestApp.query("select count(*) from tblUser")).intValue());
        assertEquals("3.02", TestApp.query("select Version from tblDatabaseVersion"));

        Window load = open("HSL - Import Database", "File", "Database", "Import database");
        TestApp.onEdt(() -> TestApp.find(load, JTextField.class, 0).setText(file.getPath() + ".zip"));
        TestApp.click(TestApp.button(load, "Start"));
        assertTrue(message("HSL - Import Database", load).contains("The database has been imported"));
        assertEquals(before, rows());
    }

    /** Opens the dialog of the menu item at the path. */
    static Window open(String title, String... path) throws Exception {

        menu(path);
        return TestApp.window(title);
    }

    /** Clicks the menu item at the path, e.g. "File", "Database", "Export database". */
    static void menu(String... path) {

        JMenuItem item = null;
        for (String text : path) {
            // The first name is searched in the frame's menu bar and each later name inside the
            // JMenu found for the name before it; the inner loop doesn't break, so the last
            // component with matching text wins.
            Component[] items = item == null ? ((Application) Params.frame).getJMenuBar().getComponents() : ((JMenu) item).getMenuComponents();
            for (Component c : items) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) item = (JMenuItem) c;
            }
        }
        TestApp.click(item);
    }

    /** Waits for the dialog to close and answers the message it leaves, which has the same title. */
    static String message(String title, Window dialog) throws Exception {

        // Polls every 100 ms up to 1200 times, about 120 seconds at most, and answers the message
        // even if the dialog is still showing by then.
        for (int i = 0; i < 1200 && dialog.isShowing(); i++) Thread.sleep(100);
        return TestApp.answer(title, "OK");
    }

    /** Every row of every table, as text; values are trimmed and times kept to the second, as the export writes them. */
    private static List<String> rows() throws Exception {

        List<String> rows = new ArrayList<String>();
        Statement statement = Params.db.createStatement();
        for (DataTable table : Params.getDataTables()) {
            ResultSet resultSet = statement.executeQuery("select * from " + table.getTableName());
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                StringBuilder row = new StringBuilder(table.getTableName());
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // A timestamp column becomes whole seconds since the epoch, so 09:30:00.250
                    // and 09:30:00.000 both give the same text; a null timestamp falls through to
                    // getString, which gives null.
                    Timestamp time = metaData.getColumnType(i) == Types.TIMESTAMP ? resultSet.getTimestamp(i) : null;
                    String value = time != null ? "" + time.getTime() / 1000 : resultSet.getString(i);
                    // A null value stays null and is appended as the text "null".
                    row.append('|').append(value == null ? null : value.trim());
                }
                rows.add(row.toString());
            }
            resultSet.close();
        }
        statement.close();
        Params.db.commit();
        // Sorting makes the comparison independent of the order in which the database returns
        // rows; the table name leading each row groups rows by table.
        Collections.sort(rows);
        return rows;
    }
}
