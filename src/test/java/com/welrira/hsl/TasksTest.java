/*
 * Drives the task screens of the running application end to end. Each test opens a window through
 * the menu or a dialog button, sets private Swing fields reached by reflection with
 * CustomerJobs.field, presses buttons through TestApp and checks the rows written to tblTask,
 * tblContactHistory and tblTaskBrand. The tests depend on one another and run in name order. a
 * creates the customer's contact and task and keeps their IDs, which b lists and c moves and
 * closes. e adds the two tasks f and g expect, and h inserts task 1010005, which i edits. An empty
 * TestApp.onEdt call follows most clicks, before anything is read back.
 */
package com.welrira.hsl;

import static com.welrira.hsl.CustomerJobs.count;
import static com.welrira.hsl.CustomerJobs.doubleClick;
import static com.welrira.hsl.CustomerJobs.field;
import static com.welrira.hsl.CustomerJobs.open;
import static com.welrira.hsl.CustomerJobs.pick;
import static com.welrira.hsl.CustomerJobs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mindfusion.scheduling.awt.AwtCalendar;
import com.mindfusion.scheduling.model.Item;

/** The Tasks menu: tasks raised for a customer and a supplier, My tasks, the reminder, the task calendar, contact history, the date filter. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TasksTest {

    /**
     * Fixed ID of the supplier contact written by start; b, d, e, h and i raise, find or edit
     * tasks for it, and the rows aa, h and i insert directly point at it.
     */
    static final long SUPPLIER_CONTACT = 1010002;
    /**
     * Set by a from the contact row named Tina Customer; a's own count queries use it.
     */
    static long customerContact;
    /**
     * ID of the TaskType 1 task that a raises with no UserID; c finds its calendar item by this
     * ID, moves it and closes it.
     */
    static long customerTask;

    /**
     * Starts the application once for the class and writes the supplier and its ParentType 1
     * contact straight to the database, so no supplier screen has to be driven.
     */
    @BeforeClass
    public static void start() throws Exception {

        TestApp.start();
        CustomerJobs.row("tblSupplier", "ID,Name,Inactive", 1010001, "TASK SUPPLIER", "F");
        CustomerJobs.row("tblContact", "ID,ParentID,ParentType,Forenames,Surname", SUPPLIER_CONTACT, 1010001, 1, "Sue", "Supplier");
    }

    @AfterClass
    public static void tidy() throws Exception {
        CustomerJobs.tidy();
    }

    /** A task raised from a customer's contact, with the checks of the task and contact history dialogs, and a contact history entry. */
    @Test
    public void a_taskAndContactHistoryAreAddedFromACustomer() throws Exception {

        // The customer's contacts panel gets one row whose forename and surname, set in columns 1
        // and 2, are later used to find the contact's ID.
        Customer customer = CustomerJobs.customer("TASK CUSTOMER", "Task Parent", "1 Task Street", "LS10 1AA");
        CustomerContacts contacts = field(customer, "contacts");
        TestApp.onEdt(contacts::add);
        JTable contactsTable = field(contacts, "contactsTable");
        CustomerJobs.edit(contactsTable, 0, 1, "Tina");
        CustomerJobs.edit(contactsTable, 0, 2, "Customer");

        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Task"));
        TestApp.window("Add Task");
        TaskDetails details = field(customer, "taskDetails");
        TaskDetails.TaskPanel task = field(details, "task");
        // Pressing Ok before any task type is chosen must show the task type error.
        TestApp.click(TestApp.button(TestApp.window("Add Task"), "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Choose the task type"));
        // Index 1 chooses a type but the date is cleared, so the second Ok is refused too; the
        // count below proves no task row was written for the contact.
        TestApp.onEdt(() -> { task.taskType.setSelectedIndex(1); task.taskDate.setText(""); });
        TestApp.click(TestApp.button(TestApp.window("Add Task"), "Ok"));
        TestApp.answer("Error", "OK");
        customerContact = ((Number) TestApp.query("select ID from tblContact where Forenames = ? and Surname = ?", "Tina", "Customer")).longValue();
        assertEquals(0, count("select count(*) from tblTask where ContactID = ?", customerContact));

        // With today's date the task saves, and it must also get a contact history row linking
        // ContactID and TaskID.
        TestApp.onEdt(() -> task.taskDate.setDate(Params.getCurrentDate()));
        TestApp.click(TestApp.button(TestApp.window("Add Task"), "Ok"));
        TestApp.onEdt(() -> { });
        customerTask = ((Number) TestApp.query("select ID from tblTask where ContactID = ? and TaskType = 1 and UserID is null", customerContact)).longValue();
        assertEquals(1, count("select count(*) from tblContactHistory where ContactID = ? and TaskID = ?", customerContact, customerTask));

        // Contact history is added by hand the same way: Ok without a contact type is refused
        // first.
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Contact"));
        TestApp.window("Add Contact History");
        ContactHistoryDetails entry = field(customer, "manualContactDetails");
        TestApp.click(TestApp.button(TestApp.window("Add Contact History"), "Ok"));
        assertTrue(TestApp.answer("Error", "OK").contains("Choose the contact type"));
        JComboBox<?> type = field(entry, "contactType");
        JTextComponent notes = field(entry, "contactNotes");
        // Contact type index 3 and the notes are then saved, and the count matches the row on both
        // type 3 and the note text.
        TestApp.onEdt(() -> { type.setSelectedIndex(3); notes.setText("rang about prices"); });
        TestApp.click(TestApp.button(TestApp.window("Add Contact History"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals(1, count("select count(*) from tblContactHistory where ContactID = ? and ContactType = 3 and ContactNotes = ?",
                              customerContact, "rang about prices"));
        TestApp.click(TestApp.button(TestApp.window("Customer Details"), "Ok"));
        TestApp.onEdt(() -> { });
    }

    /** An export of the tasks closed before it ends opens no workbook. */
    @Test
    public void aa_exportClosedBeforeItEndsOpensNoWorkbook() throws Exception {

        // enough tasks of today for the export to take over a second
        for (int i = 0; i < 1000; i++)
            CustomerJobs.row("tblTask", "ID,ContactID,TaskType,TaskDate,Closed", 1011000 + i, SUPPLIER_CONTACT, 2, new java.sql.Date(System.currentTimeMillis()), "F");
        // 1000 open tasks dated today, IDs 1011000 to 1011999, make the Tasks export long enough
        // to be closed while it runs; exportClosed returns the text of any dialogs still showing
        // afterwards.
        String shown = WarehouseMenuTest.exportClosed(open("Tasks", "Tasks"), "Export Tasks");
        // The rows are deleted before the assertion, so a failure does not leave them in the lists
        // of later tests.
        ImportDataTest.update("delete from tblTask where ID between 1011000 and 1011999");
        assertEquals("", shown);
    }

    /** A task raised in Tasks for a supplier's contact, with a reminder: found in Tasks and My tasks, and its reminder shown, on the event thread, and dismissed. */
    @Test
    public void b_taskRaisedInTasksIsFoundInMyTasksAndReminded() throws Exception {

        Tasks tasks = (Tasks) open("Tasks", "Tasks");
        JTable tasksTable = field(tasks, "tasksTable");
        // Column 3 holds the contact name; the task raised in a must already be listed.
        assertTrue(rowContaining(tasksTable, 3, "Tina Customer") >= 0);
        // offEdt is a one-element array so the listener lambda can set it; it turns true if the
        // reminders table model ever fires a change off the event dispatch thread, and it is
        // checked once the reminder has been seen.
        JTable reminders = field(Params.myTaskReminders, "myTasksTable");
        boolean[] offEdt = new boolean[1];
        TestApp.onEdt(() -> reminders.getModel().addTableModelListener(e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread()));

        run(Params.navigation.addAction);
        TestApp.window("Add Task");
        TaskDetails details = field(tasks, "details");
        TaskDetails.TaskPanel task = field(details, "task");
        TestApp.onEdt(() -> {
            // The contact, type index 3 and the reminder tick are all set on the event thread
            // before Ok.
            details.showContact(SUPPLIER_CONTACT, "Sue Supplier", "TASK SUPPLIER");
            task.taskType.setSelectedIndex(3);
            task.reminder.setSelected(true);
        });
        TestApp.click(TestApp.button(TestApp.window("Add Task"), "Ok"));
        TestApp.onEdt(() -> { });
        // The saved task is found by contact, type 3 and Reminder 'T'; its ID is needed for the
        // dismiss check at the end.
        long supplierTask = ((Number) TestApp.query("select ID from tblTask where ContactID = ? and TaskType = 3 and Reminder = 'T'", SUPPLIER_CONTACT)).longValue();
        assertTrue(rowContaining(tasksTable, 3, "Sue Supplier") >= 0);

        open("Tasks", "My tasks");
        TestApp.window("My Tasks");
        JTable myTasks = field(Params.myTasks, "myTasksTable");
        TestApp.onEdt(() -> { });
        // My tasks' column 1 joins type, contact and company, so both the customer's and the
        // supplier's tasks are matched on that text.
        assertTrue(rowContaining(myTasks, 1, "Meeting Tina Customer at TASK CUSTOMER") >= 0);
        assertTrue(rowContaining(myTasks, 1, "Telephone call Sue Supplier at TASK SUPPLIER") >= 0);

        // The reminder window shows on its own timer, so the test polls every 100 ms, up to 10
        // seconds, until it is visible with the supplier's row.
        for (int i = 0; i < 100 && !(Params.myTaskReminders.isVisible() && rowContaining(reminders, 1, "Sue Supplier") >= 0); i++) Thread.sleep(100);
        int row = rowContaining(reminders, 1, "Sue Supplier");
        assertTrue(Params.myTaskReminders.isVisible() && row >= 0 && !offEdt[0]);
        // Dismissing the selected reminder row must set ReminderDismissed to 'T' on that task.
        TestApp.onEdt(() -> reminders.setRowSelectionInterval(row, row));
        TestApp.click(TestApp.button(reminders.getTopLevelAncestor(), "Dismiss"));
        TestApp.onEdt(() -> { });
        assertEquals("T", TestApp.query("select ReminderDismissed from tblTask where ID = ?", supplierTask));
    }

    /** The customer's task moved to 22:30 on the task calendar, read back in Tasks and completed there, so My tasks drops it. */
    @Test
    public void c_taskMovedOnTheCalendarIsReadBackInTasksAndCompleted() throws Exception {

        TaskDiary diary = (TaskDiary) open("Tasks", "Task calendar");
        AwtCalendar calendar = field(diary, "calendar");
        // The calendar's view is the component inside its first scroll pane; mouse events are sent
        // straight to it.
        JComponent view = (JComponent) TestApp.find(calendar, JScrollPane.class, 0).getViewport().getView();
        Map<Item, Rectangle> items = field(calendar, "itemBounds");
        Rectangle[] bounds = new Rectangle[1];
        TestApp.onEdt(() -> {
            // Painting the view into a throwaway image fills the calendar's itemBounds map, which
            // is then searched for the item whose string ID is customerTask; if that task is not
            // painted, bounds[0] stays null and the event below throws.
            view.paint(new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            items.forEach((item, r) -> { if (item.getId().equals("" + customerTask)) bounds[0] = r; });
        });
        // A press with click count 2, two pixels inside the item's rectangle, opens its Task
        // dialog; it is queued with invokeLater so this thread can go on to wait for the window.
        SwingUtilities.invokeLater(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                                                                           bounds[0].x + 2, bounds[0].y + 2, 2, false)));
        TestApp.window("Task");
        TaskDetails details = field(diary, "details");
        TaskDetails.TaskPanel task = field(details, "task");
        TestApp.onEdt(() -> task.taskTime.setSelectedItem("22:30"));
        TestApp.click(TestApp.button(TestApp.window("Task"), "Ok"));
        TestApp.onEdt(() -> { });
        // The task was dated today in a, so moving it to 22:30 must store today's date at 22:30 in
        // TaskTime.
        assertEquals(java.sql.Timestamp.valueOf(java.time.LocalDate.now().atTime(22, 30)), TestApp.query("select TaskTime from tblTask where ID = ?", customerTask));

        Tasks tasks = (Tasks) open("Tasks", "Tasks");
        JTable tasksTable = field(tasks, "tasksTable");
        int row = rowContaining(tasksTable, 3, "Tina Customer");
        // Column 1 of Tasks shows the time, which must now start with 22:30.
        assertTrue(String.valueOf(tasksTable.getValueAt(row, 1)).startsWith("22:30"));
        doubleClick(tasksTable, row);
        TestApp.window("Task");
        TaskDetails taskDetails = field(tasks, "details");
        JCheckBox closed = field(taskDetails, "taskClosed");
        // Ticking Closed and saving must set Closed to 'T', after which My tasks has no row for
        // the contact.
        TestApp.onEdt(() -> closed.setSelected(true));
        TestApp.click(TestApp.button(TestApp.window("Task"), "Ok"));
        TestApp.onEdt(() -> { });
        assertEquals("T", TestApp.query("select Closed from tblTask where ID = ?", customerTask));
        JTable myTasks = field(Params.myTasks, "myTasksTable");
        assertEquals(-1, rowContaining(myTasks, 1, "Tina Customer"));
    }

    /** Picking a From date in Tasks finds at once, without a To date and so nothing, and with the To date the tasks of the range. */
    @Test
    public void d_oneDatePickedInTasksFindsWithoutADatabaseError() throws Exception {

        Tasks tasks = (Tasks) open("Tasks", "Tasks");
        JTable tasksTable = field(tasks, "tasksTable");
        // Picking only the From date runs a search at once; any Error dialog then showing fails
        // the test with its text, after it is answered with OK.
        pick(tasks, "dateFrom", new java.util.Date());
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Dialog && "Error".equals(((Dialog) w).getTitle())) fail(TestApp.answer("Error", "OK"));
        }
        // With no To date the list must be empty; picking today as the To date too must list the
        // supplier's tasks.
        assertEquals(0, tasksTable.getRowCount());
        pick(tasks, "dateTo", new java.util.Date());
        assertTrue(rowContaining(tasksTable, 3, "Sue Supplier") >= 0);
    }

    /** A task with a brand discussed and a follow-up task on another day of this week, added through My tasks' Add record: both saved and listed,
     *  and kept when another screen's Cancel rolls back the main connection; listing them does not close what a report reads through the main window's statement. */
    @Test
    public void e_taskAndFollowUpAddedInMyTasksAreSavedWithTheBrandDiscussed() throws Exception {

        // The brand owner and brand are inserted so that Task Brand is in the brands-discussed
        // list.
        CustomerJobs.row("tblBrandOwner", "ID,Name", 1010003, "Task Owner");
        CustomerJobs.row("tblBrand", "ID,BrandOwnerID,Name", 1010004, 1010003, "Task Brand");
        open("Tasks", "My tasks");
        Window myTasksWindow = TestApp.window("My Tasks");
        // My Tasks' Add record button is found by its tool tip.
        TestApp.click(TestApp.all(myTasksWindow, JButton.class).stream().filter(b -> "Add record".equals(b.getToolTipText())).findFirst().get());
        TestApp.window("Add Task");
        TaskDetails details = field(Params.myTasks, "details");
        TaskDetails.TaskPanel task = field(details, "task");
        TaskDetails.TaskPanel followUp = field(details, "followUpTask");
        JList<String> brands = field(details, "brandsDiscussed");
        JCheckBox newTask = field(details, "newTask");
        // The follow-up goes to tomorrow, or to Friday when today is Saturday, so it stays in the
        // week for a week ending on Saturday: Wednesday gives Thursday, Saturday gives Friday. f
        // and g rely on This week listing it while Today does not.
        Calendar otherDay = Params.getCurrentDate();
        otherDay.add(Calendar.DATE, otherDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? -1 : 1);
        TestApp.onEdt(() -> {
            details.showContact(SUPPLIER_CONTACT, "Sue Supplier", "TASK SUPPLIER");
            // The main task is type 5 with the notes brand talk and the brand selected; with
            // newTask ticked, the followUp panel adds a second task, type 7, on otherDay with the
            // notes follow-up.
            task.taskType.setSelectedIndex(5);
            task.taskNotes.setText("brand talk");
            brands.setSelectedValue("Task Brand", false);
            newTask.setSelected(true);
            followUp.taskType.setSelectedIndex(7);
            followUp.taskDate.setDate(otherDay);
            followUp.taskNotes.setText("follow-up");
        });
        TestApp.click(TestApp.button(TestApp.window("Add Task"), "Ok"));
        TestApp.onEdt(() -> { });
        // The rollback of the main connection after Ok must not undo either task, so both must be
        // committed by then; the counts follow it.
        Params.db.rollback();
        assertEquals(1, count("select count(*) from tblTask, tblTaskBrand where TaskID = tblTask.ID and BrandID = 1010004 and Notes = ?", "brand talk"));
        assertEquals(1, count("select count(*) from tblTask where ContactID = ? and TaskType = 7 and Notes = ?", SUPPLIER_CONTACT, "follow-up"));
        JTable myTasks = field(Params.myTasks, "myTasksTable");
        assertTrue(rowContaining(myTasks, 1, "Sales visit Sue Supplier") >= 0);
        assertTrue(rowContaining(myTasks, 1, "Follow up Sue Supplier") >= 0);
        // A result set opened on db_statement2 before My tasks refreshes must still read
        // afterwards, so the refresh must not close that statement's results.
        ResultSet report = Params.db_statement2.executeQuery("select ID from tblTask");
        Params.myTasks.refresh(true);
        assertTrue(report.next());
        report.close();
    }

    /** In Tasks, Today after This week lists the task due today and not the one due another day of the week. */
    @Test
    public void f_todayAfterThisWeekListsTodaysTasks() throws Exception {

        Tasks tasks = thisWeek();
        TestApp.click(field(tasks, "dateToday"));
        TestApp.onEdt(() -> { });
        assertTodaysTasksListed(tasks);
    }

    /** In Tasks, Clear filter after This week brings back the Today view. */
    @Test
    public void g_clearFilterAfterThisWeekListsTodaysTasks() throws Exception {

        Tasks tasks = thisWeek();
        // Clear filter must restore the Today view, checked by the same assertion as f.
        run(Params.navigation.clearFilterAction);
        assertTodaysTasksListed(tasks);
    }

    /** A task saved elsewhere while My tasks is open is listed by its one-second poll, which changes the table only on the event thread. */
    @Test
    public void h_myTasksPollListsANewTaskOnTheEventThread() throws Exception {

        open("Tasks", "My tasks");
        TestApp.window("My Tasks");
        JTable myTasks = field(Params.myTasks, "myTasksTable");
        boolean[] offEdt = new boolean[1];
        TestApp.onEdt(() -> myTasks.getModel().addTableModelListener(e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread()));
        // The task is written straight to the database with type 2, today's date and time and no
        // reminder, so only My tasks' own poll can bring it into the open list.
        CustomerJobs.row("tblTask", "ID,ContactID,TaskType,TaskDate,TaskTime,TaskDuration,Reminder,ReminderDismissed,Closed",
                         1010005, SUPPLIER_CONTACT, 2, new java.sql.Date(System.currentTimeMillis()), new java.sql.Timestamp(System.currentTimeMillis()), 30, "F", "F", "F");
        int[] row = {-1};
        // Up to 50 polls 100 ms apart, five seconds in all, read the table on the event thread
        // until Email Sue Supplier appears; the listener must not have seen a change off that
        // thread.
        for (int i = 0; i < 50 && row[0] < 0; i++) {
            Thread.sleep(100);
            TestApp.onEdt(() -> row[0] = rowContaining(myTasks, 1, "Email Sue Supplier"));
        }
        assertTrue(row[0] >= 0);
        assertTrue(!offEdt[0]);
    }

    /** A task edited in My tasks while the poll lists an earlier task above it is saved to itself, not to the task now in its row. */
    @Test
    public void i_taskEditedWhileThePollAddsARowAboveIsSavedToItself() throws Exception {

        open("Tasks", "My tasks");
        TestApp.window("My Tasks");
        JTable myTasks = field(Params.myTasks, "myTasksTable");
        // Opens the task inserted in h for editing.
        doubleClick(myTasks, rowContaining(myTasks, 1, "Email Sue Supplier"));
        TestApp.window("Task");
        // Task 1010006, type 4 and dated yesterday, is inserted while the dialog is open; the test
        // waits up to five seconds for the poll to list it, which shifts the rows under the open
        // task.
        CustomerJobs.row("tblTask", "ID,ContactID,TaskType,TaskDate,TaskTime,TaskDuration,Reminder,ReminderDismissed,Closed",
                         1010006, SUPPLIER_CONTACT, 4, new java.sql.Date(System.currentTimeMillis() - 86400000L), new java.sql.Timestamp(System.currentTimeMillis() - 86400000L), 30, "F", "F", "F");
        for (int i = 0; i < 50 && rowContaining(myTasks, 1, "Letter Sue Supplier") < 0; i++) Thread.sleep(100);
        TaskDetails.TaskPanel task = field(field(Params.myTasks, "details"), "task");
        TestApp.onEdt(() -> task.taskNotes.setText("moved on"));
        TestApp.click(TestApp.button(TestApp.window("Task"), "Ok"));
        TestApp.onEdt(() -> { });
        // The note must land on 1010005, the task that was opened, not on whichever task now sits
        // in its old row.
        assertEquals("moved on", TestApp.query("select Notes from tblTask where ID = ?", 1010005));
    }

    /** Opens Tasks and picks This week, which lists both tasks added in My tasks. */
    static Tasks thisWeek() throws Exception {

        Tasks tasks = (Tasks) open("Tasks", "Tasks");
        TestApp.click(field(tasks, "dateThisWeek"));
        TestApp.onEdt(() -> { });
        JTable tasksTable = field(tasks, "tasksTable");
        // Column 4 holds the notes; both tasks from e must show before the caller switches view.
        assertTrue(rowContaining(tasksTable, 4, "brand talk") >= 0 && rowContaining(tasksTable, 4, "follow-up") >= 0);
        return tasks;
    }

    /**
     * The main task from e is dated today and its follow-up another day, so a Today view lists the
     * first and not the second.
     */
    static void assertTodaysTasksListed(Tasks tasks) throws Exception {

        JTable tasksTable = field(tasks, "tasksTable");
        assertTrue(rowContaining(tasksTable, 4, "brand talk") >= 0);
        assertEquals(-1, rowContaining(tasksTable, 4, "follow-up"));
    }

    /**
     * Scans view rows top down and returns the first whose cell, taken through String.valueOf so a
     * null reads as "null", contains the text; -1 when no row matches or the table is empty.
     */
    static int rowContaining(JTable table, int column, String text) {

        for (int row = 0; row < table.getRowCount(); row++) {
            if (String.valueOf(table.getValueAt(row, column)).contains(text)) return row;
        }
        return -1;
    }
}
