package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.standbysoft.component.date.swing.JDatePicker;

/**
 * The Customers menu's Update items run over a Live accrual (0.50 a case on direct sales, 0.25 on
 * indirect) for a customer with a sales order of 10 cases, a credit note of 2 cases and indirect
 * sales of 2 cases: each writes its accruals, and the summary then adds them up. The sales order
 * update refuses a date range without orders. Update accruals and the summary rebuild every
 * accrual's summary, so the other tests' summary rows are put back afterwards.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateAccrualsTest {

    /**
     * 0 until orders() has run.
     */
    private static long accrualID, customerID;
    /** The summary rows of the other tests' accruals, which the two jobs that rebuild every accrual's summary change. */
    private static final List<Object[]> otherSummaries = new ArrayList<Object[]>();

    static synchronized void orders() throws Exception {

        // The first test to call this builds the data, and the others reuse it.
        if (accrualID != 0) return;
        product();
        open("Customers", "Customers");
        CustomersTest.customer("UPDATE CUSTOMER", "LS6 4AA");
        customerID = ((Number) TestApp.query("select ID from tblCustomer where TradingName = ?", "UPDATE CUSTOMER")).longValue();
        accrualID = AccrualsTest.live("UPDATE CUSTOMER", "Update Accrual", date(2020, 1, 1));

        row("tblSalesOrder", "ID,SalesOrderNumber,CustomerID,OrderPlacedDate", 961101, "SO1", customerID, date(2020, 6, 1));
        // 10 cases of 120 bottles gives 12 bottles a case. 600 = 10 × 60.
        row("tblSalesOrderItem", "SalesOrderID,ItemID,ProductID,UnitPrice,UnitProductDuty,CasesOrdered,BottlesOrdered,NetTotalBottlesOrdered,TotalPrice",
            961101, 1, PRODUCT, 60.0, 20.0, 10, 0, 120, 600.0);
        row("tblCreditNote", "ID,CreditNoteNumber,CustomerID,RaisedDate", 961201, "CN1", customerID, date(2020, 7, 1));
        row("tblCreditNoteItem", "CreditNoteID,ItemID,ProductID,UnitPrice,UnitDuty,CasesCredited,BottlesCredited,TotalPrice", 961201, 1, PRODUCT, 60.0, 20.0, 2, 0, 120.0);
        // 24 bottles = 2 cases at 12 a case.
        row("tblIndirectSales", "ID,CustomerID,ProductID,FromDate,ToDate,NumberOfBottles", 961301, customerID, PRODUCT, date(2020, 6, 1), date(2020, 6, 30), 24);

        // Copies the other accruals' summary rows before any job here rebuilds them.
        ResultSet rs = Params.db.createStatement().executeQuery("select * from tblCustomerAccrual where AccrualID <> " + accrualID);
        while (rs.next()) {
            Object[] values = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < values.length; i++) values[i] = rs.getObject(i + 1);
            otherSummaries.add(values);
        }
        rs.close();
    }

    /** Puts back the other tests' summary rows as they inserted them. */
    @AfterClass
    public static void restoreOtherSummaries() throws Exception {

        if (accrualID == 0) return;
        Params.db.createStatement().executeUpdate("delete from tblCustomerAccrual where AccrualID <> " + accrualID);
        for (Object[] values : otherSummaries) {
            // Inserts by position, so this relies on the column order being the same as the select
            // * that read them.
            PreparedStatement insert = Params.db.prepareStatement("insert into tblCustomerAccrual values (" + String.join(",", Collections.nCopies(values.length, "?")) + ")");
            for (int i = 0; i < values.length; i++) insert.setObject(i + 1, values[i]);
            insert.executeUpdate();
            insert.close();
        }
        Params.db.commit();
    }

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void a_salesOrderAccruals() throws Exception {

        orders();
        open("Customers", "Update sales order accruals");
        Window dialog = TestApp.window("Update Sales Order Accruals");
        dates(dialog, date(1990, 1, 1));
        TestApp.click(TestApp.button(dialog, "Start"));
        // No orders fall on the 1990 date, so the run is refused and the dialog stays open.
        assertTrue(TestApp.answer("Error", "OK").contains("No matching records found"));

        dates(dialog, date(2020, 6, 1));
        TestApp.click(TestApp.button(dialog, "Start"));
        waitClosed(dialog);
        // 10 cases × 0.50 = 5.0.
        assertEquals(5.0, (Double) TestApp.query("select RetroPerCaseTotal from tblSalesOrderItemAccrual where SalesOrderID = 961101 and AccrualID = ?", accrualID), 0.001);
    }

    @Test
    public void b_creditNoteAccruals() throws Exception {

        orders();
        open("Customers", "Update credit note accruals");
        Window dialog = TestApp.window("Update Credit Note Accruals");
        dates(dialog, date(2020, 7, 1));
        TestApp.click(TestApp.button(dialog, "Start"));
        waitClosed(dialog);
        // 2 cases × 0.50 = 1.0.
        assertEquals(1.0, (Double) TestApp.query("select RetroPerCaseTotal from tblCreditNoteItemAccrual where CreditNoteID = 961201 and AccrualID = ?", accrualID), 0.001);
    }

    @Test
    public void c_customerAccruals() throws Exception {

        orders();
        open("Customers", "Update accruals");
        waitClosed(TestApp.window("Update Customer Accruals"));
        // Indirect sales of 2 cases × 0.25 = 0.5.
        assertEquals(0.5, (Double) TestApp.query("select sum(RetroPerCaseTotal) from tblCustomerAccrual where AccrualID = ?", accrualID), 0.001);
    }

    @Test
    public void d_salesOrderAccrualSummary() throws Exception {

        orders();
        open("Customers", "Update sales order accrual summary");
        waitClosed(TestApp.window("Update Sales Order Accrual Summary"));
        // Relies on tests a to c having run first.
        assertEquals(0.5 + 5.0 - 1.0, (Double) TestApp.query("select sum(RetroPerCaseTotalForecast) from tblCustomerAccrual where AccrualID = ?", accrualID), 0.001);
    }

    /** Types the date into both date fields of the dialog. */
    private static void dates(Window dialog, java.util.Date date) throws Exception {
        // Both ends get the same date, so the range is one day.
        TestApp.onEdt(() -> TestApp.all(dialog, JDatePicker.class).forEach(picker -> picker.setSelectedDate(date)));
    }

    /** Waits up to 30 seconds for the dialog of a run to close; an error it shows fails the test. */
    private static void waitClosed(Window dialog) throws Exception {

        // Each pass also looks for an Error dialog, answers it, and fails with its text.
        for (int i = 0; i < 300 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof java.awt.Dialog && "Error".equals(((java.awt.Dialog) w).getTitle())) throw new AssertionError(TestApp.answer("Error", "OK"));
            }
        }
        assertTrue("The run did not end", !dialog.isShowing());
    }
}
