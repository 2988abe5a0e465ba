package com.welrira.hsl;

import static com.welrira.hsl.SetupListScreensTest.menuItem;
import static com.welrira.hsl.SetupListScreensTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Test;

/**
 * Edit > Menu shortcuts: a key given to a menu item is stored for the user and put on the menus,
 * now and when the menus are built at the next logon; the same key taken off again goes from both.
 * (That a user cannot give a key to an item his menu access denies is in SecurityTest.)
 */
public class MenuShortcutsTest {

    private static final String SHORTCUT = "select Accelerator from tblMenuAccelerator where UserID = 'SYSTEM' and MenuName = 'Setup' and MenuItemName = 'Parameters'";

    @After
    public void tidy() throws Exception {
        SetupListScreensTest.leave();
    }

    @Test
    public void aShortcutIsSavedPutOnTheMenusAndRemoved() throws Exception {

        TestApp.start();
        KeyStroke ctrlShiftU = KeyStroke.getKeyStroke("ctrl shift U");
        open();
        // VK_U is pressed on Setup > Parameters; the checks below expect ctrl shift U.
        Window assignment = SecurityTest.pressShortcut(KeyEvent.VK_U, "Setup", "Parameters");
        TestApp.click(TestApp.button(assignment, "Ok"));
        TestApp.onEdt(() -> { });
        save();
        // The key is stored as KeyStroke text, so it is parsed back before comparing.
        assertEquals(ctrlShiftU, KeyStroke.getKeyStroke((String) TestApp.query(SHORTCUT)));
        assertEquals(ctrlShiftU, menuItem(Params.navigation.getMenuBar(), "Setup", "Parameters").getAccelerator());

        // The menus built at the next logon read the stored key.
        TestApp.onEdt(() -> {
            // Rebuilding the menu bar is what the next logon does, so this checks the stored key
            // is read back.
            Params.navigation.createMenuBar();
            ((JFrame) Params.frame).setJMenuBar(Params.navigation.getMenuBar());
        });
        assertEquals(ctrlShiftU, menuItem(Params.navigation.getMenuBar(), "Setup", "Parameters").getAccelerator());

        open();
        // Pressing U again brings up its existing assignment, so it can be removed.
        assignment = SecurityTest.pressShortcut(KeyEvent.VK_U);
        // The button's text starts with a space.
        TestApp.click(TestApp.button(assignment, " Remove current assignment"));
        TestApp.click(TestApp.button(assignment, "Ok"));
        TestApp.onEdt(() -> { });
        save();
        // Removing the key deletes its row rather than blanking it.
        assertNull(TestApp.query(SHORTCUT));
        assertNull(menuItem(Params.navigation.getMenuBar(), "Setup", "Parameters").getAccelerator());
    }

    private static void open() throws Exception {
        TestApp.click(menuItem(Params.navigation.getMenuBar(), "Edit", "Menu shortcuts"));
        TestApp.onEdt(() -> { });
    }
}
