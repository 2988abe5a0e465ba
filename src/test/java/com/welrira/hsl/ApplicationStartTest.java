/*
 * Checks that TestApp.start creates the database and logs on: a wrong password was refused first,
 * the user is SYSTEM, the schema version is 3.02, and the shown main window has 13 menus with Help
 * last.
 */
package com.welrira.hsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuBar;

import org.junit.Test;

public class ApplicationStartTest {

    @Test
    public void setupMakesTheDatabaseAndLogonOpensTheMainWindow() throws Exception {

        TestApp.start();

        assertTrue(TestApp.wrongPasswordMessage, TestApp.wrongPasswordMessage.contains("Invalid Password"));
        assertEquals("SYSTEM", Params.userID);
        assertEquals("3.02", TestApp.query("select Version from tblDatabaseVersion"));
        JMenuBar menuBar = ((Application) Params.frame).getJMenuBar();
        assertEquals(13, menuBar.getMenuCount());
        assertEquals("Help", menuBar.getMenu(12).getText());
        assertTrue(Params.frame.isShowing());
    }
}
