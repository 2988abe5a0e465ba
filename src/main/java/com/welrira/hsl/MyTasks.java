/*
 * Shows the current user's open tasks in a two-column table, either as a filterable task list with
 * add and delete buttons or as a reminder window with dismiss and snooze controls. The inner table
 * model fills `rows` with the display cells and `keys` with the hidden data for each task, and the
 * two vectors share the same row indexes. Edits made in the task details dialog are written into
 * the model, marked in `modifiedRows`, then saved and committed by `saveDetails()`, which then
 * reloads the table with `refresh(true)`. In list mode a polling thread runs the task query again
 * about once a second, compares the result with the displayed rows and reloads when they differ.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Screen to display the current user's "My Tasks" or "Task Reminders".
 */
class MyTasks {
	/**
	 * Mode values passed to the constructor. `mode_LIST` builds the task list with its filter bar
	 * and polling thread. `mode_REMINDER` builds the reminder window, whose query returns only due
	 * reminders that have not been dismissed.
	 */
	public static final byte mode_LIST = 0;
	public static final byte mode_REMINDER = 1;

	/**
	 * Values of `taskMode` for `taskDetail()` and `saveDetails()`. `VIEW_TASK` opens an existing
	 * row and later finds it again by `taskID`. `CREATE_TASK` inserts a new model row below the
	 * selection.
	 */
	public static final byte VIEW_TASK = 0;
	public static final byte CREATE_TASK = 1;

	/**
	 * Labels shown in the snooze combo box. Each index pairs with the same index in
	 * `snoozeReminderMinutes`, so both arrays must keep the same length and order.
	 */
	public static final String[] snoozeReminderNames = {
		"5 minutes before start",
		"0 minutes before start",
		"5 minutes",
		"10 minutes",
		"15 minutes",
		"30 minutes",
		"1 hour",
		"2 hours",
		"3 hours",
		"4 hours",
		"5 hours",
		"6 hours",
		"7 hours",
		"8 hours",
		"9 hours",
		"10 hours",
		"11 hours",
		"0.5 days",
		"18 hours",
		"1 day",
		"2 days",
		"3 days",
		"4 days",
		"1 week",
		"2 weeks"
	};

	/**
	 * Minutes for each snooze choice, looked up by the combo box's selected index.
	 * `MyTasksModel.snooze()` treats -5 and 0 as offsets from the task start, and adds every other
	 * value to the current time; for example, index 6 adds 60 minutes.
	 */
	public static final int[] snoozeReminderMinutes = {
		-5,
		0,
		5,
		10,
		15,
		30,
		60,
		120,
		180,
		240,
		300,
		360,
		420,
		480,
		540,
		600,
		660,
		720,
		1080,
		1440,
		2880,
		4320,
		5760,
		10080,
		20160
	};

	/**
	 * Set once by the constructor. It decides the title, which panels are built, whether the
	 * polling thread runs, and whether dismiss and snooze do anything.
	 */
	private byte mode;
	private JFrame frame = new JFrame();

	/**
	 * The table model sits behind the table, and the scroll pane wraps the table.
	 * `scrollRowToVisible()` moves this scroll pane's viewport directly.
	 */
	private MyTasksModel myTasksModel = new MyTasksModel();
	private JTable myTasksTable = new JTable(myTasksModel);
	private JScrollPane myTasksTableScrollPane = new JScrollPane(myTasksTable);
	/**
	 * Maintained by the selection listener. `selectedRow` is the lowest selected index, which
	 * Swing reports as -1 when nothing is selected. `previousSelectedRow` is the value
	 * `selectedRow` held before the last selection event.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	/**
	 * The task dialog opened last. It is closed before a new one opens, and `saveDetails()` reads
	 * the edited values back from it.
	 */
	private TaskDetails details;
	/**
	 * ID of the task last opened in `VIEW_TASK` mode. `saveDetails()` uses it to find that task's
	 * row again after the table may have been reloaded.
	 */
	private long taskID = 0;

	/**
	 * Created only in list mode, when the window first opens. In reminder mode it stays null,
	 * which is why the window-closing handler checks it.
	 */
	private RefreshThread refreshThread;

	/**
	 * Format for the clock label: day name, two-digit day, month name, four-digit year and 12-hour
	 * time with an AM/PM marker. The same pattern is used for the first line of each task's text.
	 */
	private SimpleDateFormat currentDateTimeFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
	private JLabel currentDateTime = new JLabel("");

	/**
	 * Contact and company filter for the list query. A `contactID` of 0 means no contact filter.
	 * The company text is matched with LIKE against the company tables.
	 */
	private TextField contactName = new TextField(21);
	private long contactID = 0;
	private JButton getContact = new JButton("Browse");
	private TextField companyOrganisationName = new TextField(35);

	/**
	 * Reminder-mode buttons and the snooze choice. They are wired up only when `actionPanel()`
	 * runs in reminder mode.
	 */
	private JButton dismissButton = new JButton("Dismiss");
	private JButton dismissAllButton = new JButton("Dismiss All");
	private JButton openTaskButton = new JButton("Open Task");
	private JComboBox snoozeReminder = new JComboBox(snoozeReminderNames);
	private JButton snoozeReminderButton = new JButton("Snooze");

	/**
	 * Two connections, each with its own statement. The first carries the task query, updates,
	 * commit and rollback. The second runs the per-row lookups while the first's result set is
	 * still open, so those lookups do not disturb it.
	 */
	private Connection taskdb;
	private Connection taskdb2;
	private Statement taskdb_statement;
	private Statement taskdb_statement2;


	private ChooseContact chooseContact;

	/**
	 * Construct the "My Tasks" or "Task Reminders" screen for the given mode.
	 */
	MyTasks(byte mode) {
		// If any connection or statement cannot be opened, the error is shown and the constructor
		// returns early, so no window listener, title or panel is set up.
		this.mode = mode;

		try {
			taskdb = Params.getDBConnection();

			taskdb2 = Params.getDBConnection();

			taskdb_statement = Params.getDBStatement(taskdb);

			taskdb_statement2 = Params.getDBStatement(taskdb2);
		}catch (SQLException ex) {
			// SQL errors are shown with their message, SQL state and vendor error code together,
			// the same format used throughout this class.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Polling starts only once the window is actually open. Closing the window stops the
		// thread and, in reminder mode, dismisses every listed reminder; `dismissAll()` returns at
		// once in list mode.
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				startRefreshThread();
			}

			public void windowClosing(WindowEvent e) {
				if(refreshThread != null)
					refreshThread.cancel();
				try {
					dismissAll();
				}catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The title set here is fixed in list mode. In reminder mode `refresh()` later replaces it
		// with a reminder count.
		if(mode == mode_LIST)
			frame.setTitle("My Tasks");
		if(mode == mode_REMINDER)
			frame.setTitle("Reminder");
		frame.setIconImage(Images.iconImage);
		frame.getContentPane().add(getPanel(), BorderLayout.CENTER);
		frame.pack();

		// Centres the frame on screen. An over-tall size is halved only for this position
		// calculation, not for the frame itself; for example, a 900-pixel frame on a 768-pixel
		// screen gets height 384 here, so its top edge is placed at 192.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getPreferredSize();
		if(frameSize.height > screenSize.height)
			frameSize.height = screenSize.height/2;
		if(frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		frame.setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);


	}

	/**
	 * Loads the tasks before the frame becomes visible, so the first paint already has data. The
	 * window listener then starts polling.
	 */
	public void show() {
		find();
		frame.setVisible(true);
	}

	/**
	 * Brings the window to the front and gives it focus; `showContact()` calls this once a contact
	 * has been chosen.
	 */
	public void requestFocus() {
		frame.toFront();
		frame.requestFocus();
	}

	/**
	 * Refresh the current list of tasks for the current user.  This will pick up any changes in the database.
	 */
	public synchronized void refresh(boolean forceRefresh) {
		try {
			// Without `forceRefresh`, a detected change queries the database twice: once in
			// `checkChanges()` to compare and once in `find()` to reload.
			if(!forceRefresh && !checkChanges())
				return;

			find();

			// In reminder mode the title shows the count; for example, 3 rows give "3 Reminders".
			// The window hides itself when nothing is left, such as after Dismiss All.
			if(mode == mode_REMINDER) {
				if(getNumberOfTasks() < 1)
					frame.setVisible(false);
				else if(getNumberOfTasks() == 1)
					frame.setTitle("1 Reminder");
				else
					frame.setTitle(getNumberOfTasks() + " Reminders");

			}

		}catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public int getNumberOfTasks() {
		return myTasksModel.getRowCount();
	}

	/**
	 * Checks if any tasks have changed.
	 */
	public synchronized boolean checkChanges() throws Exception {
		// Synchronized on this screen, while the model method it calls is also synchronized on the
		// model, so a check cannot overlap a `refresh()` or `find()` on this screen.
		return myTasksModel.checkChanges();
	}

	/**
	 * Checks for changes for the polling threads. As in refresh(), a failed check is reported and
	 * counts as no change, so the table is left as it is.
	 */
	public boolean changed() {
		try {
			return checkChanges();
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean isVisible() {
		return frame.isVisible();
	}

	private void startRefreshThread() {
		// Reminder windows are not polled, so they change only through their own buttons or
		// through a `refresh()` called on this object.
		if(mode == mode_LIST) {
			refreshThread = new RefreshThread();
			refreshThread.start();
		}
	}

	/**
	 * `dismissAll()`, `dismiss()` and `snooze()` each return at once in list mode, because their
	 * controls exist only in reminder mode. `dismissAll()` is still called from the window-closing
	 * handler in both modes.
	 */
	private void dismissAll() throws Exception {
		if(mode == mode_LIST)
			return;

		myTasksModel.dismissAll();
	}

	private void dismiss() throws Exception {
		if(mode == mode_LIST)
			return;

		// Acts on the row that the selection listener last recorded.
		myTasksModel.dismiss(selectedRow);
	}

	private void snooze() throws Exception {
		if(mode == mode_LIST)
			return;

		// The combo box's index picks the minutes; for example, "30 minutes" at index 5 maps to
		// 30.
		int snoozeReminderMinutes = MyTasks.snoozeReminderMinutes[snoozeReminder.getSelectedIndex()];

		myTasksModel.snooze(selectedRow, snoozeReminderMinutes);
	}

	private JPanel getPanel() {
		JPanel panel = new JPanel();

		// Configures the table before it is placed in the layout, so its sizes, renderers and
		// listeners are ready when the frame is packed.
		resultsTable();

		//
		// Layout the panel.
		//
		panel.setLayout(new BorderLayout(0,5));
		// The add, delete and filter-clear bar appears only in list mode. The action panel at the
		// bottom changes with the mode.
		if(mode == mode_LIST)
			panel.add(controlPanel(), BorderLayout.NORTH);
		panel.add(myTasksTableScrollPane, BorderLayout.CENTER);
		panel.add(actionPanel(), BorderLayout.SOUTH);

		panel.setBorder(new EmptyBorder(5,5,5,5));

		return panel;
	}

	/**
	 * A panel with the add, delete and clear filter buttons and the current date and time.
	 */
	private JPanel controlPanel() {
		//
		// Add button.
		//
		JButton add = new JButton(Images.addIcon);
		add.setToolTipText("Add record");
		add.setPreferredSize(new Dimension(22,22));
		add.setMaximumSize(new Dimension(22,22));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				add();
			}
		});

		//
		// Delete button.
		//
		JButton delete = new JButton(Images.deleteIcon);
		delete.setToolTipText("Delete record");
		delete.setPreferredSize(new Dimension(22,22));
		delete.setMaximumSize(new Dimension(22,22));
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every selected row is deleted on the main connection and then committed in one
				// step. If any delete fails, the whole delete is rolled back and the error is
				// shown; a failure of the rollback itself is ignored.
				try {
					delete();
					taskdb.commit();
				}catch(Exception ex) {
					try {
						taskdb.rollback();
					}catch(SQLException sqlex) {
					}
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton clearFilter = new JButton(Images.clearFilterIcon);
		clearFilter.setPreferredSize(new Dimension(22,22));
		clearFilter.setMaximumSize(new Dimension(22,22));
		clearFilter.setToolTipText("Clear filter");
		clearFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearFilter();
			}
		});

		currentDateTime.setFont(currentDateTime.getFont().deriveFont(Font.BOLD,14));
		currentDateTime.setForeground(Params.titleColour);
		// Sets the clock once while the panel is built; after that the polling thread updates it
		// every second. If the time cannot be read, the label stays blank.
		try {
			currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
		} catch(Exception ex) {}

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(add);
		buttonPanel.add(delete);
		buttonPanel.add(new JLabel("  "));
		buttonPanel.add(clearFilter);

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		datePanel.add(currentDateTime);

		JPanel controlPanel = new JPanel();
		// Two equal columns: the buttons on the left and the clock, right-aligned, on the right.
		controlPanel.setLayout(new GridLayout(0, 2, 0, 0));
		controlPanel.add(buttonPanel);
		controlPanel.add(datePanel);

		return controlPanel;
	}

	/**
	 * Builds the bottom panel. `openTaskButton` is shared by both layouts; the dismiss and snooze
	 * controls are built only in reminder mode, and the contact and company filter only in list
	 * mode.
	 */
	private JPanel actionPanel() {
		JPanel actionPanel = new JPanel();

		openTaskButton.setMnemonic('O');
		openTaskButton.setToolTipText("Open the selected task");
		openTaskButton.setFont(openTaskButton.getFont().deriveFont((float)11));
		openTaskButton.setPreferredSize(new Dimension((int)openTaskButton.getPreferredSize().getWidth(), 20));
		openTaskButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				taskDetail(VIEW_TASK, selectedRow);
			}
		});

		if(mode == mode_REMINDER) {
			dismissButton.setMnemonic('D');
			dismissButton.setToolTipText("Dismiss the selected task reminder");
			dismissButton.setPreferredSize(new Dimension((int)dismissButton.getPreferredSize().getWidth(), 21));
			dismissButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						dismiss();
						// After each reminder action the table is reloaded with `refresh(true)`,
						// which also updates the title or hides the window when no reminders
						// remain.
						refresh(true);
					}catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

			dismissAllButton.setMnemonic('A');
			dismissAllButton.setToolTipText("Dismiss all task reminders");
			dismissAllButton.setPreferredSize(new Dimension((int)dismissAllButton.getPreferredSize().getWidth(), 21));
			dismissAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						dismissAll();
						refresh(true);
					}catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

			snoozeReminderButton.setMnemonic('S');
			// Takes its width from the Dismiss button, so the two buttons match.
			snoozeReminderButton.setPreferredSize(new Dimension((int)dismissButton.getPreferredSize().getWidth(), 21));
			snoozeReminderButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						snooze();
						refresh(true);
					} catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

			// Making the combo box non-editable limits the input to the listed choices, so every
			// selected index is valid in `snoozeReminderMinutes`.
			snoozeReminder.setEditable(false);
			snoozeReminder.setBackground(Color.white);
			snoozeReminder.setFont(snoozeReminder.getFont().deriveFont(Font.PLAIN));
			snoozeReminder.setPreferredSize(new Dimension(280, 21));

			JLabel snoozeLabel = new JLabel("Click Snooze to be reminded again in:");
			snoozeLabel.setFont(snoozeLabel.getFont().deriveFont((float)11));

			JPanel leftPanel = new JPanel();
			leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			leftPanel.add(dismissAllButton);

			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			rightPanel.add(openTaskButton);
			rightPanel.add(new JLabel("  "));
			rightPanel.add(dismissButton);

			JPanel topPanel = new JPanel();
			topPanel.setLayout(new GridLayout(0, 2, 0, 5));
			topPanel.add(leftPanel);
			topPanel.add(rightPanel);

			JPanel snoozeLabelPanel = new JPanel();
			snoozeLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			snoozeLabelPanel.add(snoozeLabel);

			JPanel snoozePanel = new JPanel();
			snoozePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			snoozePanel.add(snoozeReminder);
			snoozePanel.add(new JLabel("  "));
			snoozePanel.add(snoozeReminderButton);

			Box actionBox = Box.createVerticalBox();
			actionBox.add(topPanel);
			actionBox.add(Box.createVerticalStrut(5));
			actionBox.add(snoozeLabelPanel);
			actionBox.add(Box.createVerticalStrut(2));
			actionBox.add(snoozePanel);

			actionPanel.add(actionBox);
		}else {
			//
			// Contact panels.
			//
			contactName.setEditable(false);
			getContact.setFont(getContact.getFont().deriveFont((float)11));
			getContact.setPreferredSize(new Dimension(60, 20));
			getContact.setMnemonic('R');
			getContact.setToolTipText("Select a contact");
			getContact.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chooseAContact();
				}
			});

			JPanel leftPanel = new JPanel();
			leftPanel.setLayout(new GridLayout(2, 0, 0, 3));

			JPanel contactPanel = new JPanel();
			contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			contactPanel.add(new JLabel("Contact:   "));
			contactPanel.add(contactName);
			contactPanel.add(getContact);
			leftPanel.add(contactPanel);

			JPanel companyPanel = new JPanel();
			companyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			companyPanel.add(new JLabel("Company:"));
			companyPanel.add(companyOrganisationName);
			leftPanel.add(companyPanel);

			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new GridLayout(2, 0, 0, 0));
			// The blank label fills the second grid row, so the button lines up with the contact
			// row on the left.
			rightPanel.add(openTaskButton);
			rightPanel.add(new JLabel(""));

			actionPanel.setLayout(new BorderLayout());
			actionPanel.add(leftPanel, BorderLayout.WEST);
			actionPanel.add(rightPanel, BorderLayout.EAST);
		}

		return actionPanel;
	}

	/**
	 * Initialise the task results table.
	 */
	private void resultsTable() {
		//
		// Results table.
		//
		myTasksTableScrollPane.getViewport().setBackground(Color.white);
		// Preferred viewport of 350 by 220 pixels, matching the 130 plus 220 column widths set in
		// `setColumnSizes()`.
		myTasksTable.setPreferredScrollableViewportSize(new Dimension(350, 220));

		setColumnSizes();
		setColumnCells();

		//
		// Other results table properties.
		//
		myTasksTable.setShowHorizontalLines(false);

		//
		// Make the rows 3 times the default height.
		//
		myTasksTable.setRowHeight(myTasksTable.getRowHeight()*3);

		// Records the selection for the buttons, the double-click and the Enter key. When several
		// rows are selected, only the lowest index is kept.
		myTasksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		// A double-click opens the task on the row that the first click selected.
		myTasksTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					taskDetail(VIEW_TASK, selectedRow);
				}
			}
		});

		// Swing's own Enter action has already moved the table's selection down a row by the time
		// the key is typed, so the row selected before that move is opened.
		myTasksTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if(ke.getKeyChar() == '\n') {
					taskDetail(VIEW_TASK, previousSelectedRow);
				}
			}
		});
	}

	/**
	 * Setup the table column widths.
	 */
	private void setColumnSizes() {
		// Column 0 shows the due-in text and column 1 the two-line task text; the widths give the
		// task text the larger share.
		TableColumn column = null;
		column = myTasksTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(130);
		column = myTasksTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);
	}

	/**
	 * Setup the table column cell renderers and editors.
	 */
	private void setColumnCells() {
		// Sets the header's tooltip and centres its text only when the default header renderer is
		// a `DefaultTableCellRenderer`, since those setters exist only on that class.
		TableCellRenderer headerRenderer = myTasksTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			if(mode == mode_LIST)
				((DefaultTableCellRenderer)headerRenderer).setToolTipText("My Tasks");
			if(mode == mode_REMINDER)
				((DefaultTableCellRenderer)headerRenderer).setToolTipText("Task Reminders");

			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Both columns use multi-line renderers, so the newline inside the task text shows as two
		// lines; the triple row height gives room for them.
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Task is due in");
		myTasksTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		// Each editor gets the same double-click and Enter handling as the table, so opening a
		// task still works when a cell editor receives the events.
		MultiLineCellEditor editor = new MultiLineCellEditor(frame, "Task Due In", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
					taskDetail(VIEW_TASK, selectedRow);
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if(ke.getKeyChar() == '\n') {
					taskDetail(VIEW_TASK, previousSelectedRow);
				}
			}
		});
		myTasksTable.getColumnModel().getColumn(0).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Task");
		myTasksTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// Column 1 is editable in the model, so clicks that start editing go to this editor's
		// component rather than to the table.
		editor = new MultiLineCellEditor(frame, "Task", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
					taskDetail(VIEW_TASK, selectedRow);
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if(ke.getKeyChar() == '\n') {
					taskDetail(VIEW_TASK, previousSelectedRow);
				}
			}
		});
		myTasksTable.getColumnModel().getColumn(1).setCellEditor(editor);

	}

	/**
	 * Opens the choose contact window.
	 */
	private void chooseAContact() {
		// Each Browse click creates a new chooser with this screen and the frame; only the latest
		// one is kept in `chooseContact`.
		chooseContact = new ChooseContact(this, frame);
	}

	/**
	 * Opens the task details.
	 */
	private void taskDetail(byte taskMode, int rowId) {
		// Date and time fields convert between the stored key text and `Calendar` values. The time
		// field hides its date part, so it is set from the date text plus the time text.
		LightDateField taskDate = new LightDateField();
		LightDateTimeField taskTime = new LightDateTimeField();

		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		// Closes any open dialog first, so at most one dialog at a time is held in `details`.
		if(details != null)
			details.close();

		// Reselects `rowId` so the row being opened is highlighted. This step is skipped on an
		// empty table, where `CREATE_TASK` can still open a dialog.
		if(myTasksModel.getRowCount() > 0) {
			myTasksTable.clearSelection();
			myTasksTable.addRowSelectionInterval(rowId, rowId);
		}

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		myTasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if(taskMode == VIEW_TASK) {
			// Key indexes follow the order in which `executeQuery()` builds each key: 0 ID, 1
			// contact ID, 2 contact text, 3 date text, 4 time text, 5 type, 6 duration, 7 user ID,
			// 8 notes, 9 closed, 10 reminder, 11 reminder minutes, 12 dismissed, 13 post-task
			// notes, 14 brand IDs, 15 brand names.
			taskID = (Long)myTasksModel.getKeyValueAt(rowId, 0);
			long contactID = (Long)myTasksModel.getKeyValueAt(rowId, 1);
			String contactDetails = (String)myTasksModel.getKeyValueAt(rowId, 2);

			// Parse failures are ignored, which leaves the field as it was constructed.
			try {
				taskDate.setDate((String)myTasksModel.getKeyValueAt(rowId, 3));
			}catch(Exception ex) {}
			try {
				taskTime.setDateTime(taskDate.getText() + " " + (String)myTasksModel.getKeyValueAt(rowId, 4));
			}catch(Exception ex) {}

			int taskType = (Integer)myTasksModel.getKeyValueAt(rowId, 5);
			int taskDuration = (Integer)myTasksModel.getKeyValueAt(rowId, 6);
			String userID = (String)myTasksModel.getKeyValueAt(rowId, 7);
			String taskNotes = (String)myTasksModel.getKeyValueAt(rowId, 8);
			boolean closed = (Boolean)myTasksModel.getKeyValueAt(rowId, 9);
			boolean reminder = (Boolean)myTasksModel.getKeyValueAt(rowId, 10);
			int reminderValue = (Integer)myTasksModel.getKeyValueAt(rowId, 11);
			boolean reminderDismissed = (Boolean)myTasksModel.getKeyValueAt(rowId, 12);
			String postTaskNotes = (String)myTasksModel.getKeyValueAt(rowId, 13);
			Vector<Long> brandsDiscussedIDs = (Vector)myTasksModel.getKeyValueAt(rowId, 14);
			String brandsDiscussed = (String)myTasksModel.getKeyValueAt(rowId, 15);

			// When a task is opened from the reminder window, the dialog receives its reminder as
			// already dismissed.
			if(mode == mode_REMINDER) {
				reminderDismissed = true;
			}

			details = new TaskDetails(this, taskMode, rowId, frame, true);
			details.viewDetails(contactID, contactDetails, taskType, taskDate.getDate(), taskTime.getDateTime(), taskDuration, userID, taskNotes, postTaskNotes, reminder, reminderValue, reminderDismissed, closed, brandsDiscussed, brandsDiscussedIDs);
		}else if(taskMode == CREATE_TASK) {
			details = new TaskDetails(this, taskMode, rowId, frame, true);
			details.addDetails();
		}

		// The wait cursor covers only the preparation and the dialog call; it is reset here,
		// whichever branch ran.
		frame.setCursor(Cursor.getDefaultCursor());
		myTasksTable.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Display the chosen contact or company.
	 */
	public void showContact(Long contactID, String contactName, String contactOrganisation) {
		this.contactName.setText(contactName);
		companyOrganisationName.setText(contactOrganisation);
		this.contactID = contactID.longValue();
		this.contactName.setCaretPosition(0);
		companyOrganisationName.setCaretPosition(0);
		requestFocus();
		find();
	}

	public void dialogClosed(Byte taskModeParam, Integer rowParam) {
		frame.requestFocus();
	}

	/**
	 * Actions to be taken when the add or edit task dialog is saved.
	 */
	public void saveDetails(Byte taskModeParam, Integer rowParam) {
		// Unboxes the callback arguments and shows any failure in a dialog. By then, a failure in
		// `save()` has already been rolled back by the private overload.
		byte taskMode = taskModeParam.byteValue();
		int row = rowParam.intValue();

		try {
			saveDetails(taskMode, row);
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveDetails(byte taskMode, int row) throws Exception {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		myTasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		LightDateField taskDate = new LightDateField();
		LightDateTimeField taskTime = new LightDateTimeField();

		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		// Reads every edited value from the dialog first; the same dialog is queried again below
		// for the follow-up task.
		long contactID = details.getContactID();
		String contactDetails = details.getContactDetails();
		int taskType = details.getTaskType();
		taskDate.setDate(details.getTaskDate());
		taskTime.setDateTime(details.getTaskTime());
		int taskDuration = details.getTaskDuration();
		String userID = details.getUserID();
		String userName = details.getUserName();
		String taskNotes = details.getTaskNotes();
		String postTaskNotes = details.getPostTaskNotes();
		boolean reminder = details.getReminder();
		int reminderValue = details.getReminderValue();
		boolean reminderDismissed = details.getReminderDismissed();
		boolean closed = details.getClosed();
		Vector<Long> brandsDiscussedIDs = details.getBrandsDiscussedIDs();

		String contactName = "";
		String entityName = "";

		//
		// Get additional contact details.
		//
		String query = " select ParentID, " +
				"       ParentType, " +
				"       Salutation," +
				"\t Forenames," +
				"\t Surname " +
				"from\t tblContact " +
				"where\t ID = " + contactID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next()) {
				long parentID = resultSet.getLong(1);
				byte parentType = resultSet.getByte(2);
				String salutation = resultSet.getString(3);
				String forenames = resultSet.getString(4);
				String surname = resultSet.getString(5);

				if(salutation != null) salutation = salutation.trim();
				if(forenames != null) forenames = forenames.trim();
				if(surname != null) surname = surname.trim();

				// Uses an empty salutation, the same short form that `executeQuery()` uses in the
				// list text.
				contactName = Params.formatName("", forenames, surname);

				//
				// If this contact is not attached to an entity than don't display anything.
				//
				String query2 = " select " + Params.entityTable[parentType] + "." + Params.entityName[parentType] +
						" from   " + Params.entityTable[parentType] +
						" where  ID = " + parentID;
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				if(resultSet2.next()) {
					entityName = resultSet2.getString(1);
					if(entityName != null)
						entityName = entityName.trim();
					else
						entityName = "";

				}
				resultSet2.close();
			}
			resultSet.close();
		}catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
		// Two-line row text: the formatted start time on the first line; on the second, the task
		// type name, the contact's short name and, when an entity was found, " at " and its name.
		String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + contactName;
		if(entityName != null && !entityName.equals(""))
			taskDescription += " at " + entityName;

		// `rowId` starts at 0. A new task goes just below the selected row, or first when nothing
		// is selected; for example, with row 2 selected it is inserted at 3.
		int rowId = 0;

		if(taskMode == CREATE_TASK) {
			if(myTasksTable.getSelectedRowCount() > 0) {
				rowId = myTasksTable.getSelectedRow();
				rowId++;
			}

			myTasksModel.addRow(rowId);
		}else {
			// The poll may have reloaded the rows since the dialog opened, so the task's row is
			// found again by its ID.
			while(!new Long(taskID).equals(myTasksModel.getKeyValueAt(rowId, 0)))
				rowId++;
		}

		// `setValueAt()` on column 1 marks the row as modified so that `save()` writes it;
		// `setKeyValueAt()` does not mark anything. The due-in cell of a new row stays null until
		// `refresh(true)` reloads the table.
		myTasksModel.setValueAt(taskDescription, rowId, 1);
		myTasksModel.setKeyValueAt(new Long(contactID), rowId, 1);
		myTasksModel.setKeyValueAt(contactDetails, rowId, 2);
		myTasksModel.setKeyValueAt(taskDate.getText(), rowId, 3);
		myTasksModel.setKeyValueAt(taskTime.getText(), rowId, 4);
		myTasksModel.setKeyValueAt(new Integer(taskType), rowId, 5);
		myTasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 6);
		myTasksModel.setKeyValueAt(userID, rowId, 7);
		myTasksModel.setKeyValueAt(taskNotes, rowId, 8);
		myTasksModel.setKeyValueAt(new Boolean(closed), rowId, 9);
		myTasksModel.setKeyValueAt(new Boolean(reminder), rowId, 10);
		myTasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 11);
		myTasksModel.setKeyValueAt(new Boolean(reminderDismissed), rowId, 12);
		myTasksModel.setKeyValueAt(postTaskNotes, rowId, 13);
		myTasksModel.setKeyValueAt(brandsDiscussedIDs, rowId, 14);

		int rowId1 = rowId;

		// When the dialog requests a follow-up task, it reuses the same contact, is inserted below
		// the current selection, and always starts open with its reminder not dismissed.
		if(details.getNewTask()) {
			// Only the type, date, time, duration, user, notes and reminder settings come from the
			// follow-up fields; `contactDetails`, the contact name and the entity name are carried
			// over from the task just saved.
			taskType = details.getNewTaskType();
			taskDate.setDate(details.getNewTaskDate());
			taskTime.setDateTime(details.getNewTaskTime());
			taskDuration = details.getNewTaskDuration();
			userID = details.getNewUserID();
			userName = details.getNewUserName();
			taskNotes = details.getNewTaskNotes();
			postTaskNotes = details.getNewPostTaskNotes();
			reminder = details.getNewReminder();
			reminderValue = details.getNewReminderValue();

			taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + contactName;
			if(entityName != null && !entityName.equals(""))
				taskDescription += " at " + entityName;

			// If a row is still selected, the follow-up goes just below it. Otherwise `rowId`
			// keeps the saved task's index, and `addRow()` inserts the follow-up there, moving the
			// saved task down one row.
			if(myTasksTable.getSelectedRowCount() > 0) {
				rowId = myTasksTable.getSelectedRow();
				rowId++;
			}

			myTasksModel.addRow(rowId);
			myTasksModel.setValueAt(taskDescription, rowId, 1);
			myTasksModel.setKeyValueAt(new Long(contactID), rowId, 1);
			myTasksModel.setKeyValueAt(contactDetails, rowId, 2);
			myTasksModel.setKeyValueAt(taskDate.getText(), rowId, 3);
			myTasksModel.setKeyValueAt(taskTime.getText(), rowId, 4);
			myTasksModel.setKeyValueAt(new Integer(taskType), rowId, 5);
			myTasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 6);
			myTasksModel.setKeyValueAt(userID, rowId, 7);
			myTasksModel.setKeyValueAt(taskNotes, rowId, 8);
			myTasksModel.setKeyValueAt(new Boolean(false), rowId, 9);
			myTasksModel.setKeyValueAt(new Boolean(reminder), rowId, 10);
			myTasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 11);
			myTasksModel.setKeyValueAt(new Boolean(false), rowId, 12);
			myTasksModel.setKeyValueAt(postTaskNotes, rowId, 13);
			// `addRow()` left the ID null, so `save()` inserts this row with a newly generated ID,
			// and an empty brand list is stored for it.
			myTasksModel.setKeyValueAt(new Vector(), rowId, 14);
		}

		// A full table change makes the table rebuild its columns and clear its selection, so the
		// sizes, renderers and editors are applied again and the saved or follow-up row is
		// reselected.
		myTasksModel.fireTableChanged(null);
		setColumnSizes();
		setColumnCells();
		frame.setCursor(Cursor.getDefaultCursor());
		myTasksTable.setCursor(Cursor.getDefaultCursor());
		myTasksTable.addRowSelectionInterval(rowId, rowId);

		// Scrolls only when a row was inserted; an edited task keeps its place in the view.
		if(taskMode == CREATE_TASK || details.getNewTask()) {
			scrollRowToVisible(rowId);
		}

		// Sets the dialog to mode 0, the `VIEW_TASK` value, and points it at the final row.
		details.setMode((byte)0);
		details.setRow(rowId);

		// The database is written only here, after the model has been updated. On failure the main
		// connection is rolled back and the error is rethrown, and the rows stay marked as
		// modified in the model.
		try {
			save();
			taskdb.commit();
		}catch(Exception ex) {
			try {
				taskdb.rollback();
			}catch(SQLException sqlex) {
			}
			throw ex;
		}

		// Reloads from the database, so the due times, the generated IDs and the ordering by date
		// and time match what was saved.
		refresh(true);
	}

	/**
	 * Moves the viewport so that the row's top-left corner is at the top of the view, then
	 * repaints the frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = myTasksTableScrollPane.getViewport();
		Rectangle rect = myTasksTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		frame.repaint();
	}

	/**
	 * Clear the filter, ie. set the contact and company to blank.
	 */
	public void clearFilter() {
		// Only clears the fields; the table is not reloaded here. In list mode, the next poll sees
		// the query return different rows and reloads.
		contactName.setText("");
		contactID = 0;
		companyOrganisationName.setText("");
	}

	/**
	 * Clear the selection panel and the results table.
	 */
	public void clear() {
		// `clear()` fires a full table change, so the column setup has to be applied again
		// afterwards.
		myTasksModel.clear();

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Perform a search for the current selections.  In addition the selection panel and result
	 * table update themselves.
	 */
	public synchronized void find() {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		myTasksTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// `executeQuery()` replaces its vectors with empty ones before querying, so a query
			// error leaves no rows, and the empty branch below then clears the table.
			myTasksModel.executeQuery();
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// `executeQuery()` ends with `fireTableChanged(null)`, which makes the table rebuild its
		// columns from the model. This drops the widths, renderers and editors, so they are set
		// again after every reload.
		setColumnSizes();
		setColumnCells();

		if(myTasksModel.getRowCount() < 1) {
			//
			// No tasks found, so clear the table.
			//
			myTasksModel.clear();

			myTasksModel.clear();

			setColumnSizes();
			setColumnCells();
		}else {
			// Selecting the first row gives the buttons a target and, through the listener, sets
			// `selectedRow` to 0.
			myTasksTable.addRowSelectionInterval(0,0);
		}

		frame.setCursor(Cursor.getDefaultCursor());
		myTasksTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Open the task details screen for adding a task.
	 */
	public void add() {
		if(details != null)
			details.close();

		// Uses the current selection as the reference row; `saveDetails()` later inserts the new
		// task below the selected row.
		taskDetail(CREATE_TASK, selectedRow);
	}

	/**
	 * Delete the currently selected records from the display and the database.
	 */
	public void delete() throws Exception {
		// Walks the selected indexes from last to first, so deleting a row does not shift the
		// indexes still to be deleted; for example, rows 1 and 3 are removed in the order 3, then
		// 1. Commit and rollback are left to the caller.
		int rowId = 0;
		if(myTasksTable.getSelectedRowCount() > 0) {
			rowId = myTasksTable.getSelectedRow();
			int[] selectRows = myTasksTable.getSelectedRows();
			for(int i=myTasksTable.getSelectedRowCount()-1; i>=0; i--) {
				rowId = selectRows[i];

				//
				// Delete the row.
				//
				try {
					myTasksModel.deleteRow(rowId);
				}catch(Exception ex) {
					throw ex;
				}

				//
				// Select the next row.
				//
				if(myTasksModel.getRowCount() > 0) {
					// After each deletion, moves the selection to the row above the deleted one,
					// or to the first row when row 0 was removed.
					myTasksTable.clearSelection();
					if(rowId == 0)
						myTasksTable.addRowSelectionInterval(0,0);
					else
						myTasksTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}
		}else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Save any additions and changes made to the displayed tasks.
	 */
	public void save() throws Exception {
		try {
			// Writes the modified rows and applies the column setup again; committing is left to
			// the caller.
			myTasksModel.save();
		}catch(Exception ex) {
			throw ex;
		}

		setColumnSizes();
		setColumnCells();
	}

	public boolean modified() {
		return false;
	}

	/**
	 * `rows` holds the display cells and `keys` the hidden data for each task, as parallel vectors
	 * with matching indexes, so every insert and delete must touch both. `modifiedRows` holds the
	 * row indexes that `save()` writes; `addRow()` and `deleteRow()` shift these indexes when rows
	 * move.
	 */
	class MyTasksModel extends AbstractTableModel {
		String[] columnNames = {"Due in", "Task"};
		Vector<Vector<Object>> rows = new Vector();
		Vector<Vector<Object>> keys = new Vector();
		Vector<Integer> modifiedRows = new Vector();

		public MyTasksModel() {
		}

		/**
		 * Builds the SQL with `?` placeholders in the order `prepareQuery()` binds them: first the
		 * user ID unless the user is `SYSTEM`, then six copies of the company pattern when a
		 * company filter is set. Adding a placeholder means changing both methods together.
		 */
		private String getQuery() throws Exception {
			String query = " select tblTask.ID," +
					"\t     tblTask.TaskType," +
					"\t     tblTask.TaskDate," +
					"\t     tblTask.TaskTime," +
					"\t     tblTask.TaskDuration," +
					"\t     tblContact.ID," +
					"\t     tblContact.ParentID," +
					"\t     tblContact.ParentType," +
					"\t     tblContact.Salutation," +
					"\t     tblContact.Forenames," +
					"\t     tblContact.Surname," +
					"\t     tblTask.UserID," +
					"\t     tblUser.UserName," +
					"\t     tblTask.Reminder," +
					"\t     tblTask.ReminderValue," +
					"\t     tblTask.ReminderDismissed," +
					"\t     tblTask.Closed," +
					"\t     tblTask.Notes," +
					"\t     tblTask.PostTaskNotes" +
					" from   (tblTask left join tblContact on" +
					"     tblContact.ID = tblTask.ContactID) left join tblUser on" +
					"     tblUser.UserID = tblTask.UserID" +
					" where  tblTask.Closed = 'F'";

			//
			// Just display the logged in user's tasks.
			//
			if(!Params.userID.equals("SYSTEM")) {
				// The `SYSTEM` user sees the unassigned tasks, those whose UserID is null or
				// empty, instead of tasks assigned to it.
				query += " and tblTask.UserID = ?";
			}else {
				query += " and (tblTask.UserID IS NULL or tblTask.UserID = '')";
			}

			//
			// Just display tasks belonging to a specified company.
			//
			if(!companyOrganisationName.getText().equals("")) {
				// Each parent type is matched against its own table. Customers are matched on
				// TradingName and the other tables on Name, and each subquery takes one copy of
				// the pattern.
				query +=" and ((tblContact.ParentType = 1 and tblContact.ParentID in (select ID from tblSupplier where Name like ?)) or" +
					"   (tblContact.ParentType = " + 2 + " and tblContact.ParentID in (select ID from tblShippingCompany where Name like ?)) or" +
					"   (tblContact.ParentType = " + 5 + " and ParentID in (select ID from tblPalletServiceCompany where Name like ?)) or" +
					"   (tblContact.ParentType = " + 6 + " and ParentID in (select ID from tblCourier where Name like ?)) or" +
					"   (tblContact.ParentType = " + 3 + " and tblContact.ParentID in (select ID from tblWarehouse where Name like ?)) or" +
					"   (tblContact.ParentType = " + 4 + " and tblContact.ParentID in (select ID from tblCustomer where TradingName like ?)))";
			}

			//
			// For reminders, select only tasks flagged with a reminder that have not been dismissed where the reminder
			// time is before the start of the next minute.
			// For My Tasks, optionally select only the tasks of the chosen contact.
			//
			if(mode == mode_REMINDER) {
				// For example, at 10:15:42 the cut-off becomes 10:16:00, so a reminder set for
				// 10:15 or exactly 10:16 is included, while one for 10:16:30 waits until a later
				// minute.
				LightDateTimeField currDateTime = new LightDateTimeField();
				currDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				currDateTime.setDateTime(Params.getCurrentTime());
				currDateTime.getDateTime().set(Calendar.SECOND, 0);
				currDateTime.getDateTime().set(Calendar.MILLISECOND, 0);
				currDateTime.getDateTime().add(Calendar.MINUTE, 1);
				query += " and    tblTask.Reminder = 'T'" +
						" and    tblTask.ReminderDismissed = 'F'" +
						" and    tblTask.ReminderDateTime <= " + currDateTime.getDBQueryDateTime();
			}else if(contactID > 0) {
				// The contact filter applies only in list mode, since the reminder branch comes
				// first.
				query += " and    tblTask.ContactID = " + contactID;
			}

			// Rows come back in start order, which the change check relies on when it compares
			// rows position by position.
			query += " order by tblTask.TaskDate, tblTask.TaskTime";

			return query;
		}

		private PreparedStatement prepareQuery() throws Exception {
			// Binding order must match the placeholders that `getQuery()` appends. The company
			// text is wrapped in `%` so it matches anywhere in the name; for example, "ship"
			// becomes "%ship%".
			PreparedStatement statement = taskdb.prepareStatement(getQuery());
			int index = 1;
			if(!Params.userID.equals("SYSTEM"))
				statement.setString(index++, Params.userID);
			if(!companyOrganisationName.getText().equals("")) {
				String companyName = "%" + companyOrganisationName.getText() + "%";
				for(int i=0; i<6; i++)
					statement.setString(index++, companyName);
			}
			return statement;
		}

		private void executeTaskUpdate(String sql, String... values) throws SQLException {
			// Binds each value as a string to placeholders 1, 2 and so on, in argument order, and
			// closes the statement in `finally`, even when the update throws.
			PreparedStatement statement = taskdb.prepareStatement(sql);
			try {
				for(int i=0; i<values.length; i++)
					statement.setString(i+1, values[i]);
				statement.executeUpdate();
			}finally {
				statement.close();
			}
		}

		/**
		 * Replaces all three vectors before querying, so any unsaved model changes are dropped.
		 * Each result row adds one display row and one key of 16 entries.
		 */
		public synchronized void executeQuery() throws Exception {
			LightDateField taskDate = new LightDateField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateTimeField taskTime = new LightDateTimeField();
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			taskTime.setShowDatePart(false);

			SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
			// One "now" is taken for the whole query, so every due-in value is measured from the
			// same moment.
			LightDateTimeField now = new LightDateTimeField();
			now.setDateTime(Params.getCurrentTime());

			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try {
				PreparedStatement queryStatement = prepareQuery();
				ResultSet resultSet = queryStatement.executeQuery();
				while(resultSet.next()) {
					long ID = resultSet.getLong(1);
					int taskType = resultSet.getInt(2);
					taskDate.setDate(resultSet.getDate(3));
					taskTime.setDateTime(resultSet.getTimestamp(4));
					int taskDuration = resultSet.getInt(5);
					long contactID = resultSet.getLong(6);
					long parentID = resultSet.getLong(7);
					byte parentType = resultSet.getByte(8);
					String salutation = resultSet.getString(9);
					String forenames = resultSet.getString(10);
					String surname = resultSet.getString(11);
					String userID = resultSet.getString(12);
					String userName = resultSet.getString(13);
					String rem = resultSet.getString(14);
					int reminderValue = resultSet.getInt(15);
					String dismissed = resultSet.getString(16);
					String taskClosed = resultSet.getString(17);
					String taskNotes = resultSet.getString(18);
					String postTaskNotes = resultSet.getString(19);

					if(salutation != null) salutation = salutation.trim();
					if(forenames != null) forenames = forenames.trim();
					if(surname != null) surname = surname.trim();
					if(userID != null) userID = userID.trim();
					if(userName != null) userName = userName.trim();
					if(taskNotes != null) taskNotes = taskNotes.trim();
					if(postTaskNotes != null) postTaskNotes = postTaskNotes.trim();

					// Flags are stored as the strings "T" and "F"; any other value, including
					// null, reads as false.
					boolean reminder = false;
					if(rem != null && rem.equals("T")) reminder = true;
					boolean reminderDismissed = false;
					if(dismissed != null && dismissed.equals("T")) reminderDismissed = true;

					boolean closed = false;
					if(taskClosed != null && taskClosed.equals("T")) closed = true;

					// The full name, with salutation, goes into the contact text key; the short
					// name goes into the visible task text.
					String contactName = Params.formatName(salutation, forenames, surname);
					String contactShortName = Params.formatName("", forenames, surname);
					String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + contactShortName;
					// Due time is the signed gap between the task start and now, converted to
					// seconds for `Params.formatTime`. For example, a task that started 90 minutes
					// ago gives -5,400,000 ms, shown as 5400 formatted seconds followed by "
					// overdue".
					long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
					String dueTime = "";
					if(dueTimeInMillis < 0) {
						dueTime = Params.formatTime((dueTimeInMillis*-1)/1000, false) + " overdue";
					}else {
						dueTime = Params.formatTime((dueTimeInMillis)/1000, false);
					}

					//
					// If this contact is not attached to an entity than don't display anything.
					//
					String entityName = "";
					// Looks up the parent entity's name on the second statement, while the outer
					// result set is still open on the first connection. When no row matches,
					// `entityName` stays empty and the task text has no " at ..." part.
					String query2 = " select " + Params.entityTable[parentType] + "." + Params.entityName[parentType] +
							" from   " + Params.entityTable[parentType] +
							" where  ID = " + parentID;
					ResultSet resultSet2 = taskdb_statement2.executeQuery(query2);
					if(resultSet2.next()) {
						entityName = resultSet2.getString(1);
						if(entityName != null)
							entityName = entityName.trim();
						else
							entityName = "";

					}
					resultSet2.close();
					if(entityName != null && !entityName.equals(""))
						taskDescription += " at " + entityName;

					//
					// Get any brands discussed.
					//
					String brandsDiscussed = "";
					Vector<Long> brandsDiscussedIDs = new Vector();
					// Collects the brand IDs and a comma-separated list of names; for example,
					// brands X and Y give "X, Y".
					query2 = " select tblBrand.ID, " +
							"       tblBrand.Name " +
							"from   tblTaskBrand, " +
							"       tblBrand " +
							"where  tblBrand.ID = tblTaskBrand.BrandID " +
							"and    tblTaskBrand.TaskID = " + ID;
					resultSet2 = taskdb_statement2.executeQuery(query2);
					while(resultSet2.next()) {
						long brandID = resultSet2.getLong(1);
						String brandName = resultSet2.getString(2);
						if(brandName != null)
							brandName = brandName.trim();

						brandsDiscussedIDs.addElement(new Long(brandID));
						if(!brandsDiscussed.equals(""))
							brandsDiscussed += ", ";
						brandsDiscussed += brandName;
					}
					resultSet2.close();

					Vector<Object> newRow = new Vector();
					newRow.addElement(dueTime);
					newRow.addElement(taskDescription);
					rows.addElement(newRow);

					// Sixteen entries in the index order that `taskDetail()` and `save()` read.
					// Entry 2 holds the full name with the entity on a second line.
					Vector<Object> newKey = new Vector();
					newKey.addElement(new Long(ID));
					newKey.addElement(new Long(contactID));
					newKey.addElement(contactName + "\n" + entityName);
					newKey.addElement(taskDate.getText());
					newKey.addElement(taskTime.getText());
					newKey.addElement(new Integer(taskType));
					newKey.addElement(new Integer(taskDuration));
					newKey.addElement(userID);
					newKey.addElement(taskNotes);
					newKey.addElement(new Boolean(closed));
					newKey.addElement(new Boolean(reminder));
					newKey.addElement(reminderValue);
					newKey.addElement(new Boolean(reminderDismissed));
					newKey.addElement(postTaskNotes);
					newKey.addElement(brandsDiscussedIDs);
					newKey.addElement(brandsDiscussed);
					keys.addElement(newKey);

				}
				resultSet.close();
				queryStatement.close();
			}catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			try {
				// A null event means a full structure change, so callers must apply the column
				// setup again afterwards.
				fireTableChanged(null);
			}catch(Exception ex) {
			}
		}

		/**
		 * Checks if any of the displayed tasks have changed in the database.
		 */
		public synchronized boolean checkChanges() throws Exception {
			// Builds only the two display cells for each task, with the same steps as
			// `executeQuery()`, and compares them with the current rows using `Vector.equals`,
			// element by element. Any difference in count, order, due-in text or task text counts
			// as a change, including a due-in text that now formats differently because time has
			// passed.
			LightDateField taskDate = new LightDateField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateTimeField taskTime = new LightDateTimeField();
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			taskTime.setShowDatePart(false);

			SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
			LightDateTimeField now = new LightDateTimeField();
			now.setDateTime(Params.getCurrentTime());

			Vector<Vector<Object>> checkRows = new Vector();

			try {
				PreparedStatement queryStatement = prepareQuery();
				ResultSet resultSet = queryStatement.executeQuery();
				while(resultSet.next()) {
					long ID = resultSet.getLong(1);
					int taskType = resultSet.getInt(2);
					taskDate.setDate(resultSet.getDate(3));
					taskTime.setDateTime(resultSet.getTimestamp(4));
					int taskDuration = resultSet.getInt(5);
					long contactID = resultSet.getLong(6);
					long parentID = resultSet.getLong(7);
					byte parentType = resultSet.getByte(8);
					String salutation = resultSet.getString(9);
					String forenames = resultSet.getString(10);
					String surname = resultSet.getString(11);
					String userID = resultSet.getString(12);
					String userName = resultSet.getString(13);
					String rem = resultSet.getString(14);
					int reminderValue = resultSet.getInt(15);
					String dismissed = resultSet.getString(16);
					String taskClosed = resultSet.getString(17);
					String taskNotes = resultSet.getString(18);
					String postTaskNotes = resultSet.getString(19);

					if(salutation != null) salutation = salutation.trim();
					if(forenames != null) forenames = forenames.trim();
					if(surname != null) surname = surname.trim();
					if(userID != null) userID = userID.trim();
					if(userName != null) userName = userName.trim();
					if(taskNotes != null) taskNotes = taskNotes.trim();
					if(postTaskNotes != null) postTaskNotes = postTaskNotes.trim();

					boolean reminder = false;
					if(rem != null && rem.equals("T")) reminder = true;

					boolean closed = false;
					if(taskClosed != null && taskClosed.equals("T")) closed = true;

					String contactName = Params.formatName(salutation, forenames, surname);
					String contactShortName = Params.formatName("", forenames, surname);
					String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + contactShortName;
					long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
					String dueTime = "";
					if(dueTimeInMillis < 0) {
						dueTime = Params.formatTime((dueTimeInMillis*-1)/1000, false) + " overdue";
					}else {
						dueTime = Params.formatTime((dueTimeInMillis)/1000, false);
					}

					//
					// If this contact is not attached to an entity than don't display anything.
					//
					String entityName = "";
					String query2 = " select " + Params.entityTable[parentType] + "." + Params.entityName[parentType] +
							" from   " + Params.entityTable[parentType] +
							" where  ID = " + parentID;
					// The entity lookup runs once per task on every check, just as in
					// `executeQuery()`.
					ResultSet resultSet2 = taskdb_statement2.executeQuery(query2);
					if(resultSet2.next()) {
						entityName = resultSet2.getString(1);
						if(entityName != null)
							entityName = entityName.trim();
						else
							entityName = "";

					}
					resultSet2.close();
					if(entityName != null && !entityName.equals(""))
						taskDescription += " at " + entityName;

					Vector<Object> newRow = new Vector();
					newRow.addElement(dueTime);
					newRow.addElement(taskDescription);
					checkRows.addElement(newRow);
				}
				resultSet.close();
				queryStatement.close();
			}catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// A newly added row whose cells are still null, or any unsaved text change, also makes
			// the comparison report a change.
			if(!checkRows.equals(rows))
				return true;

			return false;
		}

		/**
		 * Clear the table of all records.
		 */
		public void clear() {
			// Empties all three vectors, which also drops any unsaved changes, then fires a full
			// table change.
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();
			try {
				fireTableChanged(null);
			}catch(Exception ex) {
			}
		}

		/**
		 * Add a new row at the specified position.
		 */
		public void addRow(int rowId) {
			//
			// Adjust the modified rows list.
			//
			for(int i=0; i<modifiedRows.size(); i++) {
				// Shifts marked indexes at or after the insert point up by one, so they keep
				// naming the same rows; for example, a modified row 4 becomes 5 when a row is
				// inserted at 2.
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1), i);
				}
			}

			Vector<Object> newRow = new Vector();
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// The key starts with a null ID, which `checkDBRow()` treats as not in the database.
			// The closed, reminder and dismissed flags start as false, and the other entries stay
			// null until the caller fills them.
			Vector<Object> newKey = new Vector();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(new Boolean(false));
			newKey.addElement(new Boolean(false));
			newKey.addElement(null);
			newKey.addElement(new Boolean(false));
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// The new row is marked so that `save()` inserts it.
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			}catch(Exception ex) {
			}
		}

		/**
		 * Delete the specified row by primary key.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				// Rows with no database record, such as unsaved new rows, are only removed from
				// the model.
				if(checkDBRow(rowId)) {
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String delete = "";

					delete = " delete from tblTask " +
							"where  ID = " + ID;
					try {
						taskdb_statement.executeUpdate(delete);
					}catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			}catch(Exception ex) {
				throw ex;
			}

			// Passing an `Integer` selects `remove(Object)`, so this removes the matching value
			// rather than the element at that index.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// Marked indexes above the removed row shift down by one; for example, 5 becomes 4
			// when row 3 is deleted.
			for(int i=0; i<modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Fires a row deletion rather than a structure change, so the columns and their setup
			// are kept.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Save all modification to the database.
		 */
		public void save() throws Exception {
			// Writes each modified row. A row whose ID is already in tblTask is updated; any other
			// row is inserted with a newly generated ID, which is stored back into key 0, together
			// with a contact history entry. The task's brand links are then replaced. Nothing is
			// committed here.
			String saveStatement = "";

			LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			for(int row=0; row<modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				long contactID = ((Long)getKeyValueAt(rowId, 1)).longValue();

				try {
					taskDate.setDate((String)getKeyValueAt(rowId, 3));
				}catch(Exception ex) {}
				try {
					taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId, 4));
				}catch(Exception ex) {}

				int taskType = ((Integer)getKeyValueAt(rowId, 5)).intValue();
				int taskDuration = ((Integer)getKeyValueAt(rowId, 6)).intValue();
				String userID = (String)getKeyValueAt(rowId, 7);
				String taskNotes = (String)getKeyValueAt(rowId, 8);
				boolean taskClosed = ((Boolean)getKeyValueAt(rowId, 9)).booleanValue();
				boolean rem = ((Boolean)getKeyValueAt(rowId, 10)).booleanValue();
				int reminderValue = ((Integer)getKeyValueAt(rowId, 11)).intValue();
				boolean dismissed = ((Boolean)getKeyValueAt(rowId, 12)).booleanValue();
				String postTaskNotes = (String)getKeyValueAt(rowId, 13);
				Vector<Long> brandsDiscussedIDs = (Vector)getKeyValueAt(rowId, 14);

				if(userID != null) userID = userID.trim();
				if(taskNotes != null) taskNotes = taskNotes.trim();
				if(postTaskNotes != null) postTaskNotes = postTaskNotes.trim();

				String closed = "'F'";
				if(taskClosed) closed = "'T'";

				String reminder = "'F'";
				if(rem) reminder = "'T'";
				String reminderDismissed = "'F'";
				if(dismissed) reminderDismissed = "'T'";

				// The reminder time is the task start minus `reminderValue` minutes; for example,
				// a 10:00 task with a value of 15 gets 9:45.
				reminderDateTime.setDateTime(taskTime.getText());
				reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);

				long ID = 0;

				try {
					if(checkDBRow(rowId)) {
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						// The user ID and both note texts go in through placeholders, bound by
						// `executeTaskUpdate()` in that order; every other value is written into
						// the SQL text itself.
						saveStatement = " update tblTask " +
								"set    ContactID = " + contactID + "," +
								"\t TaskType = " + taskType + "," +
								"\t TaskDate = " + taskDate.getDBDate() + "," +
								"\t TaskTime = " + taskTime.getDBDateTime() + "," +
								"\t TaskDuration = " + taskDuration + "," +
								"\t UserID = ?," +
								"\t Reminder = " + reminder + "," +
								"\t ReminderValue = " + reminderValue + "," +
								"\t ReminderDateTime = " + reminderDateTime.getDBDateTime() + "," +
								"\t ReminderDismissed = " + reminderDismissed + "," +
								"\t Closed = " + closed + "," +
								"\t Notes = ?," +
								"\t PostTaskNotes = ? " +
								"where\t ID = " + ID;

						try {
							executeTaskUpdate(saveStatement, userID, taskNotes, postTaskNotes);
						}catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}else {
						try {
							ID = IDGenerator.getID("tblTask", "ID");
							// Storing the new ID in the key means a second `save()` of the same
							// row, before a reload, finds it in the database and updates it
							// instead of inserting it again.
							setKeyValueAt(new Long(ID), rowId, 0);
						}catch(Exception ex) {
							throw ex;
						}

						saveStatement = " insert into tblTask " +
								"  (ID, " +
								"   ContactID, " +
								"   TaskType, " +
								"   TaskDate, " +
								"   TaskTime, " +
								"   TaskDuration, " +
								"   UserID, " +
								"   Reminder, " +
								"   ReminderValue, " +
								"   ReminderDateTime, " +
								"   ReminderDismissed, " +
								"   Closed, " +
								"   Notes, " +
								"   PostTaskNotes) " +
								"values (" + ID + "," +
								contactID + "," +
								taskType + "," +
								taskDate.getDBDate() + "," +
								taskTime.getDBDateTime() + "," +
								taskDuration + "," +
								"?," +
								reminder + "," +
								reminderValue + "," +
								reminderDateTime.getDBDateTime() + "," +
								reminderDismissed + "," +
								closed + "," +
								"?," +
								"?)";

						try {
							executeTaskUpdate(saveStatement, userID, taskNotes, postTaskNotes);
						}catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						//
						// Insert task creation into contact history.
						//
						int contactHistoryID = getContactHistoryID(contactID);
						// Built as an SQL string literal, where doubled single quotes stand for
						// quote characters inside it, so the stored note wraps the task type name
						// in single quotes.
						String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";

						saveStatement = " insert into tblContactHistory " +
								"  (ContactID, " +
								"   ID, " +
								"   ContactDateTime, " +
								"   ContactType, " +
								"   MadeOrReceived, " +
								"   UserID, " +
								"   TaskID, " +
								"   ContactNotes) " +
								"values (" + contactID + "," +
								contactHistoryID + "," +
								taskTime.getDBDateTime() + "," +
								7 + "," +
								1 + "," +
								"?," +
								ID + "," +
								notes + ")";
						try {
							// Binds `Params.userID`, the logged-in user, rather than the task's
							// assigned user.
							executeTaskUpdate(saveStatement, Params.userID);
						}catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					}
				}catch(Exception ex) {
					throw ex;
				}

				//
				// Save the brands discussed.
				//
				saveStatement = " delete from tblTaskBrand " +
						"where  TaskID = " + ID;
				try {
					taskdb_statement.executeUpdate(saveStatement);
				}catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				if(!brandsDiscussedIDs.isEmpty()) {
					for(int i=0; i<brandsDiscussedIDs.size(); i++) {
						long brandID = brandsDiscussedIDs.elementAt(i).longValue();

						saveStatement = " insert into tblTaskBrand " +
								"  (TaskID, " +
								"   BrandID) " +
								"values (" + ID + "," +
								brandID + ")";
						try {
							taskdb_statement.executeUpdate(saveStatement);
						}catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					}
				}
			}

			//
			// Clear the changes vector.
			//
			modifiedRows = new Vector();
		}

		/**
		 * Get a new sequence contact history ID for the specified contact.
		 */
		private int getContactHistoryID(long contactID) throws Exception {
			// `max(ID)` is NULL when the contact has no history, and `getInt` reads NULL as 0, so
			// the first entry gets ID 1.
			int contactHistoryID = 0;
			String query = " select max(ID) " +
					"from   tblContactHistory " +
					"where  ContactID = " + contactID;
			try {
				ResultSet resultSet = taskdb_statement.executeQuery(query);
				if(resultSet.next()) {
					contactHistoryID = resultSet.getInt(1);
				}
				resultSet.close();
			}catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			contactHistoryID++;
			return contactHistoryID;
		}

		/**
		 * Check if the row, specified by row id, exists in the database.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			// A null ID means a row added in the model but not yet saved. Otherwise existence is
			// checked with a one-row select on the main connection, which also sees inserts from
			// the same transaction that are not yet committed.
			boolean DBrecord = false;

			if(getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 from   tblTask where  ID = " + ID;
					ResultSet resultSet = taskdb_statement.executeQuery(query);
					if(resultSet.next()) {
						//
						// Does exist in the database.
						//
						DBrecord = true;
					}
					resultSet.close();
				}catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public void dismiss(int rowId) throws Exception {
			// Commits at once, apart from the save path, so the dismissal is stored even if the
			// window is closed next.
			long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
			String dismissTask = " update tblTask " +
					"set    ReminderDismissed = 'T' " +
					"where  ID = " + ID;
			try {
				taskdb_statement.executeUpdate(dismissTask);
				taskdb.commit();
			}catch (SQLException ex) {
				try {
					taskdb.rollback();
				}catch(SQLException sqlex) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}

		public void dismissAll() throws Exception {
			// Commits after each task, so a failure stops the loop with the earlier rows already
			// dismissed, and only the failing update is rolled back.
			for(int rowId=0; rowId < rows.size(); rowId++) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				String dismissTask = " update tblTask " +
						"set    ReminderDismissed = 'T' " +
						"where  ID = " + ID;
				try {
					taskdb_statement.executeUpdate(dismissTask);
					taskdb.commit();
				}catch (SQLException ex) {
					try {
						taskdb.rollback();
					}catch(SQLException sqlex) {}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
		}

		public void snooze(int rowId, int snoozeReminderMinutes) throws Exception {
			// The new reminder time depends on the choice: -5 puts it five minutes before the task
			// start, 0 puts it at the start, and any other value adds that many minutes to the
			// current time; for example, 120 at 14:00 gives 16:00. A time already past shows the
			// reminder again on the next reload.
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			if(snoozeReminderMinutes == -5) {
				LightDateField taskDate = new LightDateField();
				LightDateTimeField taskTime = new LightDateTimeField();

				taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

				try {
					taskDate.setDate((String)getKeyValueAt(rowId, 3));
				}catch(Exception ex) {}
				try {
					taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId, 4));
				}catch(Exception ex) {}

				// The task start is rebuilt from the stored date and time text, just as `save()`
				// does.
				reminderDateTime.setDateTime(taskTime.getText());
				reminderDateTime.getDateTime().add(Calendar.MINUTE, -5);

			}else if(snoozeReminderMinutes == 0) {
				LightDateField taskDate = new LightDateField();
				LightDateTimeField taskTime = new LightDateTimeField();

				taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

				try {
					taskDate.setDate((String)getKeyValueAt(rowId, 3));
				}catch(Exception ex) {}
				try {
					taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId, 4));
				}catch(Exception ex) {}

				reminderDateTime.setDateTime(taskTime.getText());

			}else {
				LightDateTimeField now = new LightDateTimeField();
				now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				now.setDateTime(Params.getCurrentTime());

				// The current time goes through its display text before the minutes are added.
				reminderDateTime.setDateTime(now.getText());
				reminderDateTime.getDateTime().add(Calendar.MINUTE, snoozeReminderMinutes);
			}

			long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
			String snoozeTask = " update tblTask " +
					"set    ReminderDateTime = " + reminderDateTime.getDBDateTime() + " " +
					"where  ID = " + ID;
			try {
				taskdb_statement.executeUpdate(snoozeTask);
				taskdb.commit();
			}catch (SQLException ex) {
				try {
					taskdb.rollback();
				}catch(SQLException sqlex) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Returns the number of columns in the table.
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Returns the number of rows in the table.
		 */
		public int getRowCount() {
			return rows.size();
		}

		/**
		 * Returns the name of a column specified by the column number.
		 */
		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column];
			}else {
				return "";
			}
		}

		/**
		 * Returns the class of a column specified by the column number.  This is used for the
		 * passing of the appropriate cell editor or renderer to the table column.
		 */
		public Class getColumnClass(int column) {
			if(column == 0) return String.class;
			if(column == 1) return String.class;
			return Object.class;
		}

		/**
		 * Specifies whether a column is editable or not.
		 */
		public boolean isCellEditable(int row, int column) {
			// Only the task text column opens its editor; the due-in column is read-only.
			if(column == 0) return false;
			return true;
		}

		/**
		 * Returns the contents of the cell specified by row and column.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Returns the key value specified by row and column.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			// `Vector.elementAt` throws `ArrayIndexOutOfBoundsException` for a row or key index
			// outside the vector; for example, row -1.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Set the contents of the cell specified by row and column to the value specified.
		 * The specified row is added to the modifiedRows vector if it does not exist, so that
		 * only the changed rows are saved.
		 */
		public void setValueAt(Object value, int row, int column) {
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// Fires a single-cell update, which keeps the columns and the selection, unlike a full
			// table change.
			fireTableCellUpdated(row, column);
		}

		/**
		 * Set the contents of the cell specified by row and column to the value specified.
		 * This is used to set key values, ie this does not add the specified row to the modifiedRows vector.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if(modifiedRows.isEmpty())
				return false;

			return true;
		}

		public void refreshDue() throws Exception {
			// Recomputes the due-in text of every row from its stored date and time, using one
			// "now". Because it goes through `setValueAt()`, every row becomes marked as modified,
			// so a later `save()` rewrites them all.
			LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			taskTime.setShowDatePart(false);

			LightDateTimeField now = new LightDateTimeField();
			now.setDateTime(Params.getCurrentTime());

			for(int rowId=0; rowId<rows.size(); rowId++) {

				try {
					taskDate.setDate((String)getKeyValueAt(rowId, 3));
				}catch(Exception ex) {}
				try {
					taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId, 4));
				}catch(Exception ex) {}

				long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();

				String dueTime = "";
				if(dueTimeInMillis < 0) {
					dueTime = Params.formatTime((dueTimeInMillis*-1)/1000, false) + " overdue";
				}else {
					dueTime = Params.formatTime((dueTimeInMillis)/1000, false);
				}

				setValueAt(dueTime, rowId, 0);
			}
		}

	}

	/**
	 * This thread polls once a second: it updates the clock label and refreshes the table when the
	 * database has changed. The check runs on this thread; the clock and the reload are done on the
	 * event thread, which also reads the table model, and this thread waits for them. cancel()
	 * takes effect no later than the next loop check, and an interrupt during the sleep also ends
	 * the thread.
	 */
	class RefreshThread extends Thread {
		private boolean keepRunning = true;

		public void cancel() {
			keepRunning = false;
		}

		public void run() {
			while(keepRunning) {
				try {
					// The database check runs on this thread, so the window stays responsive
					// during the query; only its boolean result is passed to the event thread.
					final boolean reload = changed();
					// `invokeAndWait` blocks until the event thread has run the update, so at most
					// one update is pending at a time. Exceptions are ignored, and polling
					// continues.
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
							if(reload)
								refresh(true);
						}
					});
				}catch(Exception ex) {}

				// Checked again after the update, so a cancel that happened during it skips the
				// sleep.
				if(!keepRunning)
					break;

				try {
					// One second of sleep after each round; the full period is one second plus the
					// time the check and the update take.
					sleep(1000);
				}catch(Exception ex) {
					break;
				}
			}
		}
	}
}
