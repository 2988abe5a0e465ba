/*
 * Drives the Price lists screen and its details window. The first test is refused once on Ok
 * without a code, then adds PL1 with a case price for the gin. It adds PL2 through add, lists both
 * by currency, renames PL2 to PL3 and deletes it. The second test checks that Ok, pressed while a
 * start date cell is still being edited, saves the case price typed before. addGin picks the
 * product through the details' chooser and returns the product table that the tests edit, where
 * column 2 is the start date and column 4 the case price.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** Customers > Price lists: two price lists added, one with a product's case price, found by currency, one renamed and deleted; one without a code is refused. */
public class PriceListsTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        product();
        open("Customers", "Price lists");
        run(Params.navigation.addAction);
        PriceList priceList = in("Price List Details", PriceList.class);
        choose(priceList, "currency", "C");
        choose(priceList, "restrictionType", "Unrestricted");
        TestApp.click(TestApp.button(TestApp.window("Price List Details"), "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Enter a price list code"));
        // The refused Ok leaves the details open, so the code is typed into the same window, which
        // is saved later.
        type(priceList, "code", "PL1");

        JTable prices = addGin(priceList);
        assertEquals("GIN", prices.getValueAt(0, 0));
        edit(prices, 0, 2, date(2020, 1, 1));
        edit(prices, 0, 4, "58");
        TestApp.click(TestApp.button(TestApp.window("Price List Details"), "Ok"));
        TestApp.onEdt(() -> { });
        // The 58 typed into column 4 is stored as the case price of PL1's row for the product.
        assertEquals(58.0, ((Number) TestApp.query("select p.CasePrice from tblPriceListProduct p join tblPriceList l on l.ID = p.PriceListID where l.Code = ? and p.ProductID = ?",
                                                   "PL1", PRODUCT)).doubleValue(), 0.001);

        add("PL2");
        PriceLists screen = (PriceLists) Params.navigation.getCurrentApplicationScreen().getScreenObject();
        // Both lists are in C, so setting the screen's currency filter to C before Find lists
        // both.
        choose(screen, "currency", "C");
        run(Params.navigation.findAction);
        JTable table = field(screen, "priceListsTable");
        // row returns the index of the row whose column 0 holds the code, or -1 when there is
        // none, as the last check relies on; the order of the rows is not relied on.
        assertTrue(row(table, 0, "PL1") >= 0 && row(table, 0, "PL2") >= 0);

        doubleClick(table, row(table, 0, "PL2"));
        type(in("Price List Details", PriceList.class), "code", "PL3");
        TestApp.click(TestApp.button(TestApp.window("Price List Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(1, count("select count(*) from tblPriceList where Code = ?", "PL3"));

        // The PL3 row is selected by its code before Delete is run.
        TestApp.onEdt(() -> table.setRowSelectionInterval(row(table, 0, "PL3"), row(table, 0, "PL3")));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        assertEquals(0, count("select count(*) from tblPriceList where Code = ?", "PL3"));
        // PL3 is gone from the table as well as from tblPriceList.
        assertEquals(-1, row(table, 0, "PL3"));
    }

    @Test
    public void okWhileAStartDateIsBeingEditedSavesTheCasePrice() throws Exception {

        product();
        open("Customers", "Price lists");
        run(Params.navigation.addAction);
        PriceList priceList = in("Price List Details", PriceList.class);
        type(priceList, "code", "PL6");
        choose(priceList, "currency", "C");
        choose(priceList, "restrictionType", "Unrestricted");
        JTable prices = addGin(priceList);
        edit(prices, 0, 4, "61");
        edit(prices, 0, 2, date(2020, 1, 1));
        // The start date cell is put back into edit after both values are set, so Ok is pressed
        // while an editor is open.
        TestApp.onEdt(() -> prices.editCellAt(0, 2));
        TestApp.click(TestApp.button(TestApp.window("Price List Details"), "Ok"));
        TestApp.onEdt(() -> { });
        // The 61 typed into the case price must still be saved.
        assertEquals(61.0, ((Number) TestApp.query("select p.CasePrice from tblPriceListProduct p join tblPriceList l on l.ID = p.PriceListID where l.Code = ?",
                                                   "PL6")).doubleValue(), 0.001);
    }

    /** Adds the gin to the price list through its product chooser; returns the price list's product table. */
    private static JTable addGin(PriceList priceList) throws Exception {
        // The table's Add button and the chooser's Find button have no text to find them by, so
        // each is found by its tooltip.
        TestApp.click(TestApp.all(priceList, JButton.class).stream().filter(b -> "Add record".equals(b.getToolTipText())).findFirst().get());
        Window products = TestApp.window("Products");
        TestApp.onEdt(() -> { });
        ChooseProduct chooser = field(field(priceList, "productPrices"), "chooseProduct");
        type(chooser, "productCodeFilter", "GIN");
        TestApp.click(TestApp.all(products, JButton.class).stream().filter(b -> "Find".equals(b.getToolTipText())).findFirst().get());
        TestApp.onEdt(() -> { });
        JTable found = field(chooser, "chooseProductTable");
        // The first row of the GIN search is selected before Ok.
        TestApp.onEdt(() -> found.setRowSelectionInterval(0, 0));
        TestApp.click(TestApp.button(products, "Ok"));
        TestApp.onEdt(() -> { });
        JTable prices = field(field(priceList, "productPrices"), "priceListProductTable");
        return prices;
    }

    /** Adds a price list in Crowns without products. */
    private static void add(String code) throws Exception {

        run(Params.navigation.addAction);
        PriceList priceList = in("Price List Details", PriceList.class);
        type(priceList, "code", code);
        // Currency C and Unrestricted are the same choices as for PL1, so the currency search
        // finds this list too.
        choose(priceList, "currency", "C");
        choose(priceList, "restrictionType", "Unrestricted");
        TestApp.click(TestApp.button(TestApp.window("Price List Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }
}
