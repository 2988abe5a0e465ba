/*
 * Drives the Customers > Expenses screen through its navigation actions and dialogs and checks the
 * results with SQL against tblExpense. The first test sets up a product, an expense type with a
 * fixed ID and a customer, then adds, finds, changes and deletes expenses. The second inserts two
 * expenses directly and checks that Cancel in the save prompt leaves the typed amount in place.
 * add fills Expense Details for EXPENSE CUSTOMER, so that customer must exist first, and amountRow
 * only gives correct answers on a table of exactly two rows.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * Customers > Expenses: two expenses of a customer added (refused first without an amount), found
 * by customer, one changed and one deleted; Cancel in the save prompt of next keeps the edit.
 */
public class ExpensesTest {

    @After
    public void after() throws Exception {
        tidy();
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {

        product();
        // The fixed ID 961030 lets the sum below filter on the Samples type without looking it up.
        row("tblExpenseType", "ID,Name", 961030, "Samples");
        open("Customers", "Customers");
        CustomersTest.customer("EXPENSE CUSTOMER", "LS6 8AA");
        long customerID = ((Number) TestApp.query("select ID from tblCustomer where TradingName = ?", "EXPENSE CUSTOMER")).longValue();

        open("Customers", "Expenses");
        // With no amount the Ok is refused and the dialog stays open; the next lines put the
        // amount into that same dialog and press Ok again.
        add(null);
        assertTrue(TestApp.answer("Error", "OK").contains("Please enter a expense amount"));
        type(in("Expense Details", Expense.class), "expenseAmount", "25.00");
        TestApp.click(TestApp.button(TestApp.window("Expense Details"), "Ok"));
        TestApp.onEdt(() -> { });
        add("40.00");
        // 25.00 + 40.00 = 65.00, compared with a tolerance of 0.001 because the sum comes back as
        // a floating-point number.
        assertEquals(65.0, ((Number) TestApp.query("select sum(ExpenseAmount) from tblExpense where CustomerID = ? and ExpenseTypeID = 961030", customerID)).doubleValue(), 0.001);

        run(Params.navigation.findAction);
        choose(in("Find Expense(s)", ExpenseSearch.class), "customerName", "EXPENSE CUSTOMER");
        TestApp.click(TestApp.button(TestApp.window("Find Expense(s)"), "Ok"));
        TestApp.onEdt(() -> { });
        // The table is taken from whichever screen is current after the find.
        JTable table = field(Params.navigation.getCurrentApplicationScreen().getScreenObject(), "expensesTable");
        assertEquals(2, table.getRowCount());

        doubleClick(table, amountRow(table, "40"));
        Expense details = in("Expense Details", Expense.class);
        type(details, "expenseAmount", "45.00");
        TestApp.click(TestApp.button(TestApp.window("Expense Details"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(1, count("select count(*) from tblExpense where CustomerID = ? and ExpenseAmount = 45", customerID));

        int cheaper = amountRow(table, "25");
        TestApp.onEdt(() -> table.setRowSelectionInterval(cheaper, cheaper));
        run(Params.navigation.deleteAction);
        TestApp.answer("Delete", "Yes");
        TestApp.onEdt(() -> { });
        // The 40.00 expense became 45.00 and the 25.00 one was deleted, so 45.00 is all that is
        // left for the customer.
        assertEquals(45.0, ((Number) TestApp.query("select sum(ExpenseAmount) from tblExpense where CustomerID = ?", customerID)).doubleValue(), 0.001);
    }

    @Test
    public void cancelInTheSavePromptStaysOnTheRecord() throws Exception {

        TestApp.start();
        // Two rows are inserted so that the record opened from row 0 has another record for next
        // to move to.
        row("tblExpense", "ID,CustomerType,ExpenseDate,ExpenseAmount", 961032, 1, date(2021, 3, 2), 10.0);
        row("tblExpense", "ID,CustomerType,ExpenseDate,ExpenseAmount", 961033, 1, date(2021, 3, 3), 20.0);
        JTable table = field(open("Customers", "Expenses"), "expensesTable");
        doubleClick(table, 0);
        Expense details = in("Expense Details", Expense.class);
        type(details, "expenseAmount", "12345.67");
        JTextComponent amount = field(details, "expenseAmount");
        // The field's own text is kept rather than the typed string, so any formatting the field
        // applies to the amount doesn't affect the comparison.
        String typed = amount.getText();
        TestApp.click(field(details, "next"));
        TestApp.answer("Save Changes", "Cancel");
        TestApp.onEdt(() -> { });
        assertEquals(typed, amount.getText());
    }

    private static int amountRow(JTable table, String amount) {
        // Only row 0, column 4 is checked: if its text contains the amount the answer is 0,
        // otherwise 1; "40" also matches "40.00" or "140".
        return table.getValueAt(0, 4).toString().contains(amount) ? 0 : 1;
    }

    /** Adds a Samples expense of the amount (none if null) for the customer on 1 March 2021 with Ok. */
    private static void add(String amount) throws Exception {

        run(Params.navigation.addAction);
        Expense expense = in("Expense Details", Expense.class);
        choose(expense, "customerName", "EXPENSE CUSTOMER");
        choose(expense, "expenseType", "Samples");
        pick(expense, "expenseDate", date(2021, 3, 1));
        if (amount != null) type(expense, "expenseAmount", amount);
        TestApp.click(TestApp.button(TestApp.window("Expense Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }
}
