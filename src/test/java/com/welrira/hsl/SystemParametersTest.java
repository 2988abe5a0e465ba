/*
 * Each test changes a setting through its Setup screen, saves, checks tblParameters (and Params
 * for the checkbox), then saves the earlier value again; open reaches a screen through the menu
 * bar, and tidy leaves it after every test, failed or not.
 */
package com.welrira.hsl;

import static com.welrira.hsl.SetupListScreensTest.menuItem;
import static com.welrira.hsl.SetupListScreensTest.save;
import static org.junit.Assert.assertEquals;

import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import com.welrira.textfields.TextField;

/**
 * Setup > System configuration and Setup > Parameters store the parameters row (tblParameters, ID
 * 1): the first hands its settings to the running program through Params, the second is read back
 * by its screen. Neither screen checks what is entered. Each test puts the values back as they were.
 */
public class SystemParametersTest {

    @After
    public void tidy() throws Exception {
        SetupListScreensTest.leave();
    }

    @Test
    public void systemConfigurationIsStoredAndGivenToTheProgram() throws Exception {

        TestApp.start();
        // Kept so the test flips whichever way the setting stands and can put it back afterwards.
        boolean before = Params.removeReLandedStockFromSalesOrder;
        // The second checkbox in depth-first component order, the order in which TestApp.all walks
        // the screen.
        JCheckBox remove = TestApp.find(open("System configuration"), JCheckBox.class, 1);
        assertEquals(before, remove.isSelected());

        TestApp.onEdt(() -> remove.setSelected(!before));
        save();
        assertEquals(!before, Params.removeReLandedStockFromSalesOrder);
        // The column holds T or F: with before true the new value is false, so F is expected.
        assertEquals(before ? "F" : "T", TestApp.query("select RemoveReLandedStockFromSalesOrder from tblParameters where ID = 1"));

        TestApp.onEdt(() -> remove.setSelected(before));
        save();
        assertEquals(before, Params.removeReLandedStockFromSalesOrder);
    }

    @Test
    public void parametersAreStoredAndShownAgain() throws Exception {

        TestApp.start();
        Container parameters = open("Parameters");
        JComboBox<?> month = TestApp.find(parameters, JComboBox.class, 0);
        JTextComponent ccEmail = TestApp.find(parameters, TextField.class, 3);
        Object monthBefore = month.getSelectedItem();
        String ccEmailBefore = ccEmail.getText();

        TestApp.onEdt(() -> {
            month.setSelectedItem("Apr");
            ccEmail.setText("o'neill@example.com");
        });
        save();
        // Apr is stored as 3, so months count from 0 for January.
        assertEquals(3, ((Number) TestApp.query("select FinancialYearStartMonth from tblParameters where ID = 1")).intValue());
        assertEquals("o'neill@example.com", TestApp.query("select CCEmailAddress from tblParameters where ID = 1"));

        // The asserts below read the components found earlier, not a fresh search of the reopened
        // screen.
        open("Parameters");
        assertEquals("Apr", month.getSelectedItem());
        assertEquals("o'neill@example.com", ccEmail.getText());

        TestApp.onEdt(() -> {
            month.setSelectedItem(monthBefore);
            ccEmail.setText(ccEmailBefore);
        });
        save();
    }

    private static Container open(String item) throws Exception {
        TestApp.click(menuItem(Params.navigation.getMenuBar(), "Setup", item));
        // The click was queued with invokeLater; this empty call waits on the event thread until
        // it has run.
        TestApp.onEdt(() -> { });
        return SecurityTest.screen();
    }
}
