/*
 * Shows a non-modal dialog in which a task for a contact is entered or edited, optionally with a
 * second, follow-up task, and hands the saving to whichever object opened it. addDetails or
 * viewDetails first runs createDialog, which reloads the users and brands from the database and
 * only then builds the window, then fills in the fields and shows it. userIDs and userNames stay
 * index-aligned and back the user combo boxes of both TaskPanels, and brandIDs and brandNames do
 * the same for the brands list. The closeReported flag makes sure the parent's dialogClosed is
 * called at most once, whether the dialog ends through Ok, Cancel, Escape, the close box or
 * close().
 */
package com.welrira.hsl;

import com.welrira.textfields.DateField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog that raises a task for a contact, or shows and edits one, with an optional follow-up
 * task. The parent does the saving: Ok calls its public saveDetails(Byte,Integer) by reflection
 * and then reads the values through the get methods; closing the dialog calls its public
 * dialogClosed(Byte,Integer).
 */
class TaskDetails
{
	/**
	 * mode is only ever compared with CREATE_TASK: that value gives the title "Add Task" and
	 * enables Browse, and any other value is treated as viewing.
	 */
	public static final byte VIEW_TASK = 0;						// Mode of an existing task
	public static final byte CREATE_TASK = 1;					// Mode of a new task

	/**
	 * The task types, indexed by the TaskType stored in tblTask. Index 0 is blank (no type). Type
	 * 3 is the telephone call, and 5, 6, 8, 9, 10, 13 and 14 are the visits.
	 */
	public static final String[] taskTypes = {"",
											  "Meeting",
											  "Email",
											  "Telephone call",
											  "Letter",
											  "Sales visit",
											  "Account visit",
											  "Follow up",
											  "Tasting visit",
											  "Training visit",
											  "Merchandising visit",
											  "Quotation",
											  "Administration",
											  "Promotion visit",
											  "New business visit"};

	/**
	 * Accepts one or two hour digits, an optional colon or dot, and exactly two minute digits,
	 * with spaces allowed around each part. For example, "930" first tries hours "93", fails for
	 * lack of minutes, backtracks to hours "9" and minutes "30", and reads as 9:30. Ranges are not
	 * checked here.
	 */
	private static final Pattern timePattern = Pattern.compile("\\s*(\\d{1,2})\\s*[:.]?\\s*(\\d{2})\\s*");

	/**
	 * Any object: saveDetails and dialogClosed are looked up by reflection on its runtime class,
	 * so it must declare them public.
	 */
	private Object parent;
	/**
	 * mode and row are passed back unchanged to the parent, and setMode and setRow can change them
	 * before Ok or close.
	 */
	private byte mode;
	private int row;
	/**
	 * Owner of the dialog and the frame it is centred on. createDialog reads its location and
	 * size, so it must not be null.
	 */
	private JFrame parentFrame;
	private boolean enableViewClient;
	/**
	 * Null until createDialog runs, and replaced by a new dialog on each call.
	 */
	private EscapeDialog dialog;
	// Set once the parent has been told of the close (or must not be), so it is told only once
	private boolean closeReported = false;

	/**
	 * 0 means no contact has been chosen. checkMand rejects it, and View stays disabled while it
	 * is 0.
	 */
	private long contactID = 0;
	private TextArea contactDetails = new TextArea(3, 40);
	private JButton chooseContact = new JButton("Browse");
	private JButton viewClient = new JButton("View");

	/**
	 * userNames is the model of both TaskPanels' user combo boxes, so the two vectors must be
	 * added to and cleared together.
	 */
	private Vector<String> userIDs = new Vector<String>();			// User IDs, index 0 is no user
	private Vector<String> userNames = new Vector<String>();			// The names of userIDs
	/**
	 * Runs parallel to brandNames, so a selected list index maps to the brand ID at the same
	 * index.
	 */
	private Vector<Long> brandIDs = new Vector<Long>();				// Brand IDs of the brands list
	private Vector<String> brandNames = new Vector<String>();

	private TaskPanel task = new TaskPanel();
	private JCheckBox reminderDismissed = new JCheckBox(" Reminder dismissed", false);
	private JCheckBox taskClosed = new JCheckBox(" Closed", false);
	/**
	 * Built on brandNames; getBrands later resets its data from the refreshed vector.
	 */
	private JList<String> brandsDiscussed = new JList<String>(brandNames);

	private JCheckBox newTask = new JCheckBox(" Create a follow-up task", false);
	private TaskPanel followUpTask = new TaskPanel();

	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Constructor.
	 *
	 * @param parent			Receives saveDetails(Byte,Integer) and dialogClosed(Byte,Integer)
	 * @param mode			VIEW_TASK or CREATE_TASK, passed back to the parent
	 * @param row			The parent's row (or task ID), passed back to the parent
	 * @param parentFrame		The frame the dialog belongs to
	 * @param enableViewClient	Offer to open the customer the contact belongs to
	 */

	TaskDetails(Object parent, byte mode, int row, JFrame parentFrame, boolean enableViewClient)
	{
		this.parent = parent;
		this.mode = mode;
		this.row = row;
		this.parentFrame = parentFrame;
		this.enableViewClient = enableViewClient;
	}

	/**
	 * Shows the dialog for a new task, due now.
	 */
	public void addDetails()
	{
		// Rounds down to a quarter hour. For example, 14:37 gives 37 / 15 = 2, then 2 * 15 = 30,
		// so the time is "14:30".
		Calendar now = Params.getCurrentTime();

		// The time starts at the quarter hour just gone
		addDetails(now.getTime(), formatTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) / 15 * 15));
	}

	/**
	 * Shows the dialog for a new task.
	 *
	 * @param taskDate		The day of the task
	 * @param taskTime		The time of the task as HH:mm
	 */
	public void addDetails(Date taskDate, String taskTime)
	{
		try
		{
			// Any database error while loading the users or brands ends here with a message, and
			// no dialog is shown.
			createDialog();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		task.taskDate.setDate(taskDate);
		task.taskTime.setSelectedItem(taskTime);
		// Both panels start with the current user. If that user is not in the list, it is added
		// under its ID.
		task.setUser(Params.userID);
		followUpTask.setUser(Params.userID);

		// Returns once the window is shown; the result arrives later through saveDetails and
		// dialogClosed.
		dialog.setVisible(true);
	}

	/**
	 * Shows the dialog for an existing task.
	 */
	public void viewDetails(long contactID, String contactDetails, int taskType, Calendar taskDate, Calendar taskTime,
			int taskDuration, String userID, String taskNotes, String postTaskNotes, boolean reminder,
			int reminderValue, boolean reminderDismissed, boolean closed, String brandsDiscussed,
			Vector<Long> brandsDiscussedIDs)
	{
		try
		{
			createDialog();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		this.contactID = contactID;
		// contactID is assigned first because setContactDetails uses it to enable or disable View.
		setContactDetails(contactDetails);

		// A type outside taskTypes leaves the combo at blank index 0, which checkMand then rejects
		// on Ok.
		if (taskType >= 0 && taskType < taskTypes.length)
		{
			task.taskType.setSelectedIndex(taskType);
		}

		if (taskDate != null)
		{
			// A clone is passed, so the caller's own Calendar object is not handed to the field.
			task.taskDate.setDate((Calendar)taskDate.clone());
		}

		if (taskTime != null)
		{
			// Only the hour and minute are used. For example, 9:05 becomes "09:05", which can be
			// shown even though it is not a quarter hour because the combo is editable.
			task.taskTime.setSelectedItem(formatTime(taskTime.get(Calendar.HOUR_OF_DAY), taskTime.get(Calendar.MINUTE)));
		}

		task.taskDuration.setValue(new Integer(taskDuration));
		task.setUser(userID);
		task.taskNotes.setText(taskNotes == null ? "" : taskNotes);
		task.taskNotes.setCaretPosition(0);
		task.postTaskNotes.setText(postTaskNotes == null ? "" : postTaskNotes);
		task.postTaskNotes.setCaretPosition(0);
		task.reminder.setSelected(reminder);
		task.reminderValue.setValue(new Integer(reminderValue));
		this.reminderDismissed.setSelected(reminderDismissed);
		taskClosed.setSelected(closed);

		// The brands are chosen by ID; the names come from tblBrand
		Vector<Integer> selected = new Vector<Integer>();
		// Maps each brand ID to its list index, and IDs not in tblBrand are dropped. For example,
		// with brandIDs [7, 3, 12] and discussed IDs [12, 5], the result is indices [2].
		if (brandsDiscussedIDs != null)
		{
			for (int i = 0; i < brandsDiscussedIDs.size(); i++)
			{
				int index = brandIDs.indexOf(brandsDiscussedIDs.elementAt(i));
				if (index >= 0)
				{
					selected.addElement(new Integer(index));
				}
			}
		}
		int[] indices = new int[selected.size()];
		for (int i = 0; i < indices.length; i++)
		{
			indices[i] = selected.elementAt(i).intValue();
		}
		this.brandsDiscussed.setSelectedIndices(indices);

		// The follow-up task starts from this one
		followUpTask.taskType.setSelectedIndex(task.taskType.getSelectedIndex());
		followUpTask.taskDuration.setValue(task.taskDuration.getValue());
		followUpTask.setUser(userID);

		dialog.setVisible(true);
	}

	/**
	 * Shows the contact the task is for. ChooseContact calls this too, when a contact is chosen.
	 */
	public void showContact(Long contactID, String contactName, String contactOrganisation)
	{
		// contactID must not be null, since it is unboxed here.
		this.contactID = contactID.longValue();

		// The name and organisation go on separate lines. For example, "A" and "B" give "A\nB",
		// and a null or empty organisation leaves just the name.
		String details = contactName == null ? "" : contactName;
		if (contactOrganisation != null && !contactOrganisation.equals(""))
		{
			details += "\n" + contactOrganisation;
		}
		setContactDetails(details);

		// dialog is null when this is called before createDialog.
		if (dialog != null)
		{
			dialog.toFront();
		}
	}

	/**
	 * Closes the dialog without telling the parent, as the parent is about to open another.
	 */
	public void close()
	{
		// Set before dispose so the windowClosed listener skips the parent's dialogClosed.
		closeReported = true;
		if (dialog != null)
		{
			dialog.dispose();
		}
	}

	/**
	 * Changes only what is sent back to the parent. The title and Browse were already fixed by
	 * createDialog.
	 */
	public void setMode(byte mode)
	{
		this.mode = mode;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public long getContactID() {return contactID;}
	public String getContactDetails() {return contactDetails.getText();}
	/**
	 * This is the index into taskTypes, so 0 means no type.
	 */
	public int getTaskType() {return task.taskType.getSelectedIndex();}
	/**
	 * Returns a copy of the date, or null when no date is set.
	 */
	public Calendar getTaskDate() {return task.getDate();}
	/**
	 * The task date with the chosen hour and minute, or the date unchanged when the time text does
	 * not match timePattern.
	 */
	public Calendar getTaskTime() {return task.getTime();}
	public int getTaskDuration() {return task.getDuration();}
	/**
	 * Returns null when the blank entry at index 0 is chosen, which is also where SYSTEM maps.
	 */
	public String getUserID() {return task.getUserID();}
	public String getUserName() {return task.getUserName();}
	public String getTaskNotes() {return task.taskNotes.getText();}
	public String getPostTaskNotes() {return task.postTaskNotes.getText();}
	public boolean getReminder() {return task.reminder.isSelected();}
	public int getReminderValue() {return task.getReminderValue();}
	public boolean getReminderDismissed() {return reminderDismissed.isSelected();}
	public boolean getClosed() {return taskClosed.isSelected();}

	/**
	 * The IDs of the brands discussed, in the order of the list.
	 */
	public Vector<Long> getBrandsDiscussedIDs()
	{
		Vector<Long> ids = new Vector<Long>();
		// JList returns the selected indices in ascending order, so the IDs follow the list order.
		// The result is empty when nothing is selected.
		int[] indices = brandsDiscussed.getSelectedIndices();
		for (int i = 0; i < indices.length; i++)
		{
			ids.addElement(brandIDs.elementAt(indices[i]));
		}
		return ids;
	}

	/**
	 * The names of the brands discussed, as "A, B, C".
	 */
	public String getBrandsDiscussed()
	{
		String names = "";
		// The separator is added before every name except the first. For example, names X and Y
		// give "X, Y", and no selection gives "".
		int[] indices = brandsDiscussed.getSelectedIndices();
		for (int i = 0; i < indices.length; i++)
		{
			if (!names.equals(""))
			{
				names += ", ";
			}
			names += brandNames.elementAt(indices[i]);
		}
		return names;
	}

	/**
	 * The follow-up values can be read whether or not the box is ticked, so getNewTask tells
	 * whether they apply.
	 */
	public boolean getNewTask() {return newTask.isSelected();}
	public int getNewTaskType() {return followUpTask.taskType.getSelectedIndex();}
	public Calendar getNewTaskDate() {return followUpTask.getDate();}
	public Calendar getNewTaskTime() {return followUpTask.getTime();}
	public int getNewTaskDuration() {return followUpTask.getDuration();}
	public String getNewUserID() {return followUpTask.getUserID();}
	public String getNewUserName() {return followUpTask.getUserName();}
	public String getNewTaskNotes() {return followUpTask.taskNotes.getText();}
	public String getNewPostTaskNotes() {return followUpTask.postTaskNotes.getText();}
	public boolean getNewReminder() {return followUpTask.reminder.isSelected();}
	public int getNewReminderValue() {return followUpTask.getReminderValue();}

	/**
	 * Called by CustomerDetails when the customer viewed from here is saved. Nothing shown here
	 * changes.
	 */
	public void customerSaved(Integer rowId, Long customerID, String customerName, String address, String contactDetails, String customerType)
	{
	}

	/**
	 * Called by CustomerDetails when the customer viewed from here is closed.
	 */
	public void dialogClosed()
	{
		// isDisplayable is false once this dialog has been disposed, so a closed task dialog is
		// not brought back.
		if (dialog != null && dialog.isDisplayable())
		{
			dialog.toFront();
		}
	}

	private void setContactDetails(String details)
	{
		contactDetails.setText(details == null ? "" : details);
		contactDetails.setCaretPosition(0);
		// View is enabled only when it is offered and a contact is set.
		viewClient.setEnabled(enableViewClient && contactID != 0);
	}

	private static String formatTime(int hour, int minute)
	{
		// Pads each part to two digits. For example, (9, 5) gives "09:05".
		return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
	}

	/**
	 * Builds the dialog.
	 */
	private void createDialog() throws Exception
	{
		// The users and brands are read before any window exists, so a database error leaves
		// nothing half built.
		getUsers();
		getBrands();

		String title = "Task";
		if (mode == CREATE_TASK)
		{
			title = "Add Task";
		}
		// A new dialog is made on each call, titled by mode.
		dialog = new EscapeDialog(parentFrame, title, false);
		dialog.setIconImage(Images.iconImage);
		dialog.setDefaultCloseOperation(EscapeDialog.DISPOSE_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				task.taskType.requestFocus();
			}

			// Escape, the close box and Cancel all end up here
			public void windowClosed(WindowEvent e)
			{
				// Ok and close() set the flag before disposing, so the parent hears of the close
				// only once, or not at all through this path.
				if (!closeReported)
				{
					closeReported = true;
					taskDialogClosed();
				}
			}
		});

		// Contact
		contactDetails.setEditable(false);
		contactDetails.setBackground(Params.noEditColour);
		chooseContact.setPreferredSize(new Dimension(80, 20));
		chooseContact.setToolTipText("Choose the contact");
		// A contact can be chosen only when creating a task, so an existing task keeps its
		// contact.
		chooseContact.setEnabled(mode == CREATE_TASK);
		chooseContact.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The chooser is handed this object so that it can call showContact.
				new ChooseContact(TaskDetails.this, parentFrame);
			}
		});
		viewClient.setPreferredSize(new Dimension(80, 20));
		viewClient.setToolTipText("View the customer of the contact");
		viewClient.setVisible(enableViewClient);
		// Stays disabled until setContactDetails sees a non-zero contactID.
		viewClient.setEnabled(false);
		viewClient.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					viewClient();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel contactButtonPanel = new JPanel();
		contactButtonPanel.setLayout(new GridLayout(2, 0, 0, 3));
		contactButtonPanel.add(chooseContact);
		contactButtonPanel.add(viewClient);

		JPanel contactButtonsPanel = new JPanel();
		contactButtonsPanel.setLayout(new BorderLayout());
		contactButtonsPanel.add(contactButtonPanel, BorderLayout.NORTH);

		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new BorderLayout(5, 0));
		contactPanel.add(new JScrollPane(contactDetails), BorderLayout.CENTER);
		contactPanel.add(contactButtonsPanel, BorderLayout.EAST);
		contactPanel.setBorder(new TitledBorder("Contact"));

		// Brands discussed
		brandsDiscussed.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		brandsDiscussed.setVisibleRowCount(12);
		JScrollPane brandsScrollPane = new JScrollPane(brandsDiscussed);
		brandsScrollPane.setPreferredSize(new Dimension(170, 200));
		brandsScrollPane.setBorder(new TitledBorder("Brands discussed"));

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		statusPanel.add(reminderDismissed);
		statusPanel.add(new JLabel("   "));
		statusPanel.add(taskClosed);

		JPanel taskPanel = new JPanel();
		taskPanel.setLayout(new BorderLayout(5, 5));
		taskPanel.add(task, BorderLayout.CENTER);
		taskPanel.add(statusPanel, BorderLayout.SOUTH);
		taskPanel.add(brandsScrollPane, BorderLayout.EAST);
		taskPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Follow-up task, only filled in when asked for
		followUpTask.setEnabled(false);
		newTask.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				followUpTask.setEnabled(newTask.isSelected());
				// The date and time are copied only while the follow-up date is empty, so a date
				// already entered is not overwritten. Unticking keeps what was entered.
				if (newTask.isSelected() && followUpTask.taskDate.getDate() == null && task.getDate() != null)
				{
					followUpTask.taskDate.setDate(task.getDate());
					followUpTask.taskTime.setSelectedItem(task.taskTime.getSelectedItem());
				}
			}
		});

		JPanel followUpPanel = new JPanel();
		followUpPanel.setLayout(new BorderLayout(5, 5));
		followUpPanel.add(newTask, BorderLayout.NORTH);
		followUpPanel.add(followUpTask, BorderLayout.CENTER);
		followUpPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Task", taskPanel);
		tabbedPane.addTab("Follow-up task", followUpPanel);

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(5, 5));
		detailPanel.add(contactPanel, BorderLayout.NORTH);
		detailPanel.add(tabbedPane, BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Ok and cancel
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// dispose fires windowClosed, which reports the close to the parent.
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		// Centre the dialog on the parent frame
		Point point = parentFrame.getLocation();
		point.translate((parentFrame.getWidth() / 2) - (dialog.getWidth() / 2), (parentFrame.getHeight() / 2) - (dialog.getHeight() / 2));
		dialog.setLocation(point);
	}

	/**
	 * Opens the customer the contact belongs to. Contacts of suppliers, warehouses and the other
	 * companies have no customer to show.
	 */
	private void viewClient() throws Exception
	{
		// These stay 0 when no contact row is found, which then fails the check below.
		long parentID = 0;
		int parentType = 0;

		try
		{
			PreparedStatement query = Params.db.prepareStatement(" select ParentID,"
															   + "        ParentType"
															   + " from   tblContact"
															   + " where  ID = ?");
			try
			{
				query.setLong(1, contactID);
				ResultSet resultSet = query.executeQuery();
				if (resultSet.next())
				{
					parentID = resultSet.getLong(1);
					parentType = resultSet.getInt(2);
				}
				resultSet.close();
			}
			finally
			{
				query.close();
			}
		}
		catch (SQLException ex)
		{
			// The message includes the SQL state and error code, and the View handler shows it.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Only ParentType 4 with a non-zero ParentID opens the customer. Anything else, including
		// a missing row, raises the error that the View handler shows.
		if (parentType != 4 || parentID == 0)
		{
			throw new Exception("The contact is not a customer contact");
		}

		// The customer dialog gets this object, so it can call customerSaved and dialogClosed()
		// back.
		CustomerDetails customerDetails = new CustomerDetails(this);
		customerDetails.find(0, parentID, false, false);
	}

	/**
	 * Reads the users to choose from. Index 0 is no user.
	 */
	private void getUsers() throws Exception
	{
		// Clearing the lists and seeding a blank entry keeps repeated createDialog calls from
		// duplicating rows, and keeps index 0 as no user.
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");

		try
		{
			PreparedStatement query = Params.db.prepareStatement(" select UserID,"
															   + "        UserName"
															   + " from   tblUser"
															   + " order by UserName");
			try
			{
				ResultSet resultSet = query.executeQuery();
				while (resultSet.next())
				{
					String userID = resultSet.getString(1);
					String userName = resultSet.getString(2);
					userID = userID == null ? "" : userID.trim();
					userName = userName == null ? "" : userName.trim();
					// A blank name falls back to the ID. For example, ID "abc " with a null name
					// is listed as "abc".
					if (userName.equals(""))
					{
						userName = userID;
					}
					userIDs.addElement(userID);
					userNames.addElement(userName);
				}
				resultSet.close();
			}
			finally
			{
				query.close();
			}
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Reads the brands that can be discussed.
	 */
	private void getBrands() throws Exception
	{
		// Emptied on each build, so the list matches tblBrand as it is now.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		try
		{
			PreparedStatement query = Params.db.prepareStatement(" select ID,"
															   + "        Name"
															   + " from   tblBrand"
															   + " order by Name");
			try
			{
				ResultSet resultSet = query.executeQuery();
				while (resultSet.next())
				{
					String name = resultSet.getString(2);
					// The ID and the name are added together to keep the two vectors aligned.
					brandIDs.addElement(new Long(resultSet.getLong(1)));
					brandNames.addElement(name == null ? "" : name.trim());
				}
				resultSet.close();
			}
			finally
			{
				query.close();
			}
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		brandsDiscussed.setListData(brandNames);
	}

	/**
	 * Checks the mandatory details.
	 */
	private boolean checkMand()
	{
		// The checks run in order and stop at the first failure, which gets focus and the only
		// message shown.
		if (contactID == 0)
		{
			chooseContact.requestFocus();
			JOptionPane.showMessageDialog(dialog, "Choose the contact", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (!task.checkMand())
		{
			return false;
		}

		// The follow-up task is checked only when it is ticked.
		if (newTask.isSelected() && !followUpTask.checkMand())
		{
			return false;
		}

		return true;
	}

	/**
	 * Ok: the parent saves the task, then the dialog closes.
	 */
	private void okayAction()
	{
		if (!checkMand())
		{
			return;
		}

		try
		{
			// The parameter types must match the parent's declaration exactly: wrappers Byte and
			// Integer, not primitives. getMethod finds only public methods.
			Class[] parameterTypes = {Byte.class, Integer.class};
			Object[] arguments = {new Byte(mode), new Integer(row)};
			Method saveDetailsMethod = parent.getClass().getMethod("saveDetails", parameterTypes);
			saveDetailsMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			JOptionPane.showMessageDialog(dialog, "No saveDetails method found", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (IllegalAccessException ex)
		{
			JOptionPane.showMessageDialog(dialog, "The saveDetails method could not be accessed", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (InvocationTargetException ex)
		{
			// An exception thrown inside saveDetails arrives wrapped. Its message is shown and the
			// dialog stays open so the details can be corrected.
			JOptionPane.showMessageDialog(dialog, ex.getCause().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Set before dispose so windowClosed does not report the close, and then it is reported
		// once below.
		closeReported = true;
		dialog.dispose();
		taskDialogClosed();
	}

	/**
	 * Calls the parent's dialogClosed(Byte,Integer).
	 */
	private void taskDialogClosed()
	{
		// A failure here is only printed, and the dialog is already gone by then.
		try
		{
			Class[] parameterTypes = {Byte.class, Integer.class};
			Object[] arguments = {new Byte(mode), new Integer(row)};
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex) {ex.printStackTrace();}
		catch (IllegalAccessException ex) {ex.printStackTrace();}
		catch (InvocationTargetException ex) {ex.printStackTrace();}
	}

	//------------------------------------
	// The details of one task: the task itself, or the follow-up task
	//------------------------------------
	class TaskPanel extends JPanel
	{
		/**
		 * Built on taskTypes, so the selected index is the stored task type.
		 */
		JComboBox<String> taskType = new JComboBox<String>(taskTypes);
		DateField taskDate = new DateField(10);
		JComboBox<String> taskTime = new JComboBox<String>();
		/**
		 * Starts at 30 minutes, steps by 15, and ranges from 0 to 100000.
		 */
		JSpinner taskDuration = new JSpinner(new SpinnerNumberModel(30, 0, 100000, 15));
		/**
		 * Built on the shared userNames, so setUser's additions appear in both panels.
		 */
		JComboBox<String> user = new JComboBox<String>(userNames);
		JCheckBox reminder = new JCheckBox(" Reminder", false);
		/**
		 * Starts at 15 minutes before, steps by 5, and ranges from 0 to 100000.
		 */
		JSpinner reminderValue = new JSpinner(new SpinnerNumberModel(15, 0, 100000, 5));
		TextArea taskNotes = new TextArea(4, 45);
		TextArea postTaskNotes = new TextArea(4, 45);

		TaskPanel()
		{
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// The times on offer are the quarter hours; others can be typed in
			for (int minutes = 0; minutes < 24 * 60; minutes += 15)
			{
				// Adds 96 entries from 00:00 to 23:45. For example, minutes 570 gives 570 / 60 = 9
				// and 570 % 60 = 30, so "09:30".
				taskTime.addItem(formatTime(minutes / 60, minutes % 60));
			}
			taskTime.setEditable(true);
			taskTime.setSelectedItem("09:00");
			taskNotes.setLineWrap(true);
			taskNotes.setWrapStyleWord(true);
			postTaskNotes.setLineWrap(true);
			postTaskNotes.setWrapStyleWord(true);

			JPanel typePanel = new JPanel();
			typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			typePanel.add(taskType);
			typePanel.add(new JLabel("   User: "));
			typePanel.add(user);

			JPanel whenPanel = new JPanel();
			whenPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			whenPanel.add(taskDate);
			whenPanel.add(new JLabel("   Time: "));
			whenPanel.add(taskTime);
			whenPanel.add(new JLabel("   Duration: "));
			whenPanel.add(taskDuration);
			whenPanel.add(new JLabel(" mins"));

			JPanel reminderPanel = new JPanel();
			reminderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			reminderPanel.add(reminder);
			reminderPanel.add(new JLabel("  "));
			reminderPanel.add(reminderValue);
			reminderPanel.add(new JLabel(" mins before"));

			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new GridLayout(3, 0, 0, 3));
			labelPanel.add(new JLabel("Type: "));
			labelPanel.add(new JLabel("Date: "));
			labelPanel.add(new JLabel(""));

			JPanel fieldPanel = new JPanel();
			fieldPanel.setLayout(new GridLayout(3, 0, 0, 3));
			fieldPanel.add(typePanel);
			fieldPanel.add(whenPanel);
			fieldPanel.add(reminderPanel);

			JPanel headerPanel = new JPanel();
			headerPanel.setLayout(new BorderLayout());
			headerPanel.add(labelPanel, BorderLayout.WEST);
			headerPanel.add(fieldPanel, BorderLayout.CENTER);

			JScrollPane notesScrollPane = new JScrollPane(taskNotes);
			notesScrollPane.setBorder(new TitledBorder("Notes"));
			JScrollPane postNotesScrollPane = new JScrollPane(postTaskNotes);
			postNotesScrollPane.setBorder(new TitledBorder("Post-task notes"));

			JPanel notesPanel = new JPanel();
			notesPanel.setLayout(new GridLayout(2, 0, 0, 3));
			notesPanel.add(notesScrollPane);
			notesPanel.add(postNotesScrollPane);

			setLayout(new BorderLayout(0, 5));
			add(headerPanel, BorderLayout.NORTH);
			add(notesPanel, BorderLayout.CENTER);
		}

		public void setEnabled(boolean enabled)
		{
			// Enabling a JPanel does not pass to its children, so each field is set in turn.
			super.setEnabled(enabled);
			taskType.setEnabled(enabled);
			taskDate.setEnabled(enabled);
			taskTime.setEnabled(enabled);
			taskDuration.setEnabled(enabled);
			user.setEnabled(enabled);
			reminder.setEnabled(enabled);
			reminderValue.setEnabled(enabled);
			taskNotes.setEnabled(enabled);
			postTaskNotes.setEnabled(enabled);
		}

		/**
		 * Selects the user. SYSTEM's tasks are those with no user (as My Tasks reads them); another
		 * user not in tblUser is listed under its ID.
		 */
		void setUser(String userID)
		{
			// Null and SYSTEM both map to "", the blank entry at index 0, so getUserID later
			// returns null.
			userID = userID == null || userID.trim().equals("SYSTEM") ? "" : userID.trim();
			int i = userIDs.indexOf(userID);
			if (i < 0)
			{
				// An unknown ID is added to both vectors as a new last entry, with the ID also
				// used as its name.
				userIDs.addElement(userID);
				userNames.addElement(userID);
				i = userIDs.size() - 1;
			}
			user.setSelectedIndex(i);
		}

		String getUserID()
		{
			// Index 0, the blank entry, and -1, no selection, both mean no user.
			if (user.getSelectedIndex() < 1)
			{
				return null;
			}
			return userIDs.elementAt(user.getSelectedIndex());
		}

		String getUserName()
		{
			if (user.getSelectedIndex() < 1)
			{
				return null;
			}
			return userNames.elementAt(user.getSelectedIndex());
		}

		Calendar getDate()
		{
			if (taskDate.getDate() == null)
			{
				return null;
			}
			// A clone is returned, so callers can change it without touching the field.
			return (Calendar)taskDate.getDate().clone();
		}

		/**
		 * The day of the task at the chosen time.
		 */
		Calendar getTime()
		{
			Calendar time = getDate();
			Matcher matcher = timePattern.matcher(String.valueOf(taskTime.getSelectedItem()));
			// With no date the result is null. If the time text does not match, the date is
			// returned with the time of day its Calendar already holds.
			if (time == null || !matcher.matches())
			{
				return time;
			}
			// The hour is not range-checked here, and Calendar is lenient by default, so checkMand
			// rejects out-of-range values before Ok gets this far.
			time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(1)));
			time.set(Calendar.MINUTE, Integer.parseInt(matcher.group(2)));
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			return time;
		}

		int getDuration()
		{
			return ((Number)taskDuration.getValue()).intValue();
		}

		int getReminderValue()
		{
			return ((Number)reminderValue.getValue()).intValue();
		}

		boolean checkMand()
		{
			if (taskType.getSelectedIndex() < 1)
			{
				taskType.requestFocus();
				JOptionPane.showMessageDialog(dialog, "Choose the task type", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			try
			{
				// The typed text is parsed again so that edits not yet taken by the field count,
				// and a parse error's message is shown.
				taskDate.setDate(taskDate.getText());
			}
			catch (Exception e)
			{
				taskDate.requestFocus();
				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (taskDate.getDate() == null)
			{
				taskDate.requestFocus();
				JOptionPane.showMessageDialog(dialog, "Enter the task date", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			Matcher matcher = timePattern.matcher(String.valueOf(taskTime.getSelectedItem()));
			// For example, "24:00" matches but its hour 24 is over 23 and is rejected, while "9.5"
			// does not match because the minutes need two digits.
			if (!matcher.matches() || Integer.parseInt(matcher.group(1)) > 23 || Integer.parseInt(matcher.group(2)) > 59)
			{
				taskTime.requestFocus();
				JOptionPane.showMessageDialog(dialog, "Enter the task time as HH:MM", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;
		}
	}
}
