/*
 * Shows database tasks in a calendar as a day, week or month view, filtered by user, and edits
 * them through a details dialog. Filter controls set a shared anchor date (the weekCommencing
 * picker) and a view choice; every change ends in find(), which turns the anchor into a date
 * range, queries tasks joined to contacts and users, and adds one locked appointment per row whose
 * item ID is the task ID. Clicking an appointment parses that ID back, taskDetails() loads the
 * task and its brands and opens a TaskDetails dialog held in the details field. That dialog calls
 * back saveDetails(Byte, Integer), which writes through saveTask(), commits and runs find() again.
 * init() must run after construction to load the user list and set the first anchor date.
 */
package com.welrira.hsl;

import com.mindfusion.common.DateTime;
import com.mindfusion.common.Duration;
import com.mindfusion.common.RectangleD;
import com.mindfusion.drawing.Brush;
import com.mindfusion.drawing.Colors;
import com.mindfusion.drawing.GradientBrush;
import com.mindfusion.drawing.SolidBrush;
import com.mindfusion.drawing.TextFormat;
import com.mindfusion.scheduling.CalendarAdapter;
import com.mindfusion.scheduling.DrawEvent;
import com.mindfusion.scheduling.ItemMouseEvent;
import com.mindfusion.scheduling.ResourceDateEvent;
import com.mindfusion.scheduling.awt.AwtCalendar;
import com.mindfusion.scheduling.model.Appointment;
import com.mindfusion.scheduling.model.Item;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * A filter bar sits above the calendar. The panel passes itself to each TaskDetails it creates,
 * and TaskDetails calls back saveDetails and dialogClosed with boxed mode and task ID values.
 */
class TaskDiary extends JPanel
{

	/**
	 * The three view buttons share one ButtonGroup, so exactly one is selected; week starts
	 * selected. The selection decides the calendar setup, the navigation step and the date range
	 * that find() queries.
	 */
	private JRadioButton viewDay, viewWeek, viewMonth;
	private JLabel weekCommencingLabel;
	/**
	 * The anchor date for the visible range: the day itself in day view, the Monday in week view,
	 * and the 1st in month view. The selection listener and the navigation methods keep it
	 * aligned.
	 */
	private JDatePicker weekCommencing;
	private JButton navigateBack, navigateForward;
	/**
	 * Minutes per timetable cell, from 5 to 60 in steps of 5, default 30. It is disabled in month
	 * view, which has no timetable cells.
	 */
	private JSpinner cellDuration;
	private AwtCalendar calendar;
	/**
	 * The combo shows userNames; userIDs holds the matching IDs at the same indexes. Index 0 of
	 * both is a blank entry that means no user filter.
	 */
	private AutoCompleteComboBox user;
	private Vector<String> userIDs, userNames;
	/**
	 * The last combo index that triggered find(). Both the action and item listeners compare
	 * against it, so a selection that fires both events reloads only once. It starts at 0, the
	 * blank entry.
	 */
	private int currUserIndex;
	/**
	 * The one open TaskDetails dialog. It is closed before a new one replaces it, and saveDetails
	 * reads every saved value from it, so it must be set when the save callback arrives.
	 */
	private TaskDetails details;

	/**
	 * The controls are created before setupCalendar and filterPanel because both read them. Users
	 * and the anchor date are not loaded until init().
	 */
	TaskDiary()
	{
		viewDay = new JRadioButton(" Day", false);
		viewWeek = new JRadioButton(" Week", true);
		viewMonth = new JRadioButton(" Month", false);
		
		weekCommencingLabel = new JLabel("commencing: ");
		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		user = new AutoCompleteComboBox(new Vector<String>());
		userIDs = new Vector<String>();
		userNames = new Vector<String>();
		currUserIndex = 0;

		// setupCalendar must run first so calendar is non-null when it is added to the layout and
		// when the spinner listener later uses it. filterPanel is what creates weekCommencing and
		// cellDuration.
		setupCalendar();
		JPanel filterPanel = filterPanel();

		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(calendar, BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	private JPanel filterPanel()
	{
		// The three view listeners have the same body. Each branches on whichever button is now
		// selected, not on the event source. It resets the anchor from Params.getCurrentDate(),
		// reapplies the calendar setup and reloads.
		viewDay.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				// Day view labels the picker "Date:"; the week and month listeners set
				// "commencing:".
				weekCommencingLabel.setText("    Date: ");
				if (viewDay.isSelected())
				{
					try
					{
						// If getting the current date throws, the anchor and calendar setup stay
						// as they were, but the enable state, tooltips and the find() below still
						// change.
						Calendar c = Params.getCurrentDate();
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					// Cell length matters only in the timetable layout used by day and week views.
					cellDuration.setEnabled(true);
					navigateBack.setToolTipText("Previous day");
					navigateForward.setToolTipText("Next day");
				}
				else if (viewWeek.isSelected())
				{
					try
					{
						// getMonday steps the current date back to Monday; for example, a Thursday
						// moves back three days.
						Calendar c = getMonday(Params.getCurrentDate());
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(true);
					navigateBack.setToolTipText("Previous week");
					navigateForward.setToolTipText("Next week");
				}
				else if (viewMonth.isSelected())
				{
					try
					{
						Calendar c = Params.getCurrentDate();
						// Month view anchors on day 1, so the 20th becomes the 1st of the same
						// month.
						c.set(Calendar.DAY_OF_MONTH, 1);
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(false);
					navigateBack.setToolTipText("Previous month");
					navigateForward.setToolTipText("Next month");
				}
				// Runs after whichever branch applied, so the schedule matches the new range.
				find();
			}
		});

		// Same logic as the day listener; only the label text differs.
		viewWeek.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				weekCommencingLabel.setText("commencing: ");
				if (viewDay.isSelected())
				{
					try
					{
						Calendar c = Params.getCurrentDate();
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(true);
					navigateBack.setToolTipText("Previous day");
					navigateForward.setToolTipText("Next day");
				}
				else if (viewWeek.isSelected())
				{
					try
					{
						Calendar c = getMonday(Params.getCurrentDate());
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(true);
					navigateBack.setToolTipText("Previous week");
					navigateForward.setToolTipText("Next week");
				}
				else if (viewMonth.isSelected())
				{
					try
					{
						Calendar c = Params.getCurrentDate();
						c.set(Calendar.DAY_OF_MONTH, 1);
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(false);
					navigateBack.setToolTipText("Previous month");
					navigateForward.setToolTipText("Next month");
				}
				find();
			}
		});

		// Same logic again; this listener also sets "commencing:".
		viewMonth.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				weekCommencingLabel.setText("commencing: ");
				if (viewDay.isSelected())
				{
					try
					{
						Calendar c = Params.getCurrentDate();
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(true);
					navigateBack.setToolTipText("Previous day");
					navigateForward.setToolTipText("Next day");
				}
				else if (viewWeek.isSelected())
				{
					try
					{
						Calendar c = getMonday(Params.getCurrentDate());
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(true);
					navigateBack.setToolTipText("Previous week");
					navigateForward.setToolTipText("Next week");
				}
				else if (viewMonth.isSelected())
				{
					try
					{
						Calendar c = Params.getCurrentDate();
						c.set(Calendar.DAY_OF_MONTH, 1);
						weekCommencing.setSelectedDate(c.getTime());
						setupCalendar();
					}
					catch (Exception e) {}
					cellDuration.setEnabled(false);
					navigateBack.setToolTipText("Previous month");
					navigateForward.setToolTipText("Next month");
				}
				find();
			}
		});

		// Grouping the buttons makes selecting one deselect the others. That is why every listener
		// can read isSelected() to find the active view.
		ButtonGroup viewGroup = new ButtonGroup();
		viewGroup.add(viewDay);
		viewGroup.add(viewWeek);
		viewGroup.add(viewMonth);

		// Before typed text is committed, this fills a missing month or year from the current
		// date. For example, typing just a day number gives that day in the current month and
		// year.
		weekCommencing = new JDatePicker() {
				@Override
				public void commitEdit()
				{
					if (!dateModel.isSet(Calendar.MONTH))
					{
						try
						{
							// If the current date cannot be read, the field stays unset and
							// super.commitEdit() handles it as the picker normally would.
							dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
						}
						catch (Exception e) {}
					}
					if (!dateModel.isSet(Calendar.YEAR))
					{
						try
						{
							dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
						}
						catch (Exception e) {}
					}
					super.commitEdit();
				}
			};
		// Keeps the anchor aligned with the view whenever the date changes, whether picked or set
		// in code. Snapping an already aligned date changes nothing: getMonday returns a Monday
		// unchanged, and setting day 1 on the 1st has no effect. Day view keeps the date as
		// picked.
		weekCommencing.addDateSelectionListener(new DateSelectionAdapter() {
			  public void dateSelectionChanged(DateSelectionEvent e)
			  {
					// snap to the first day of the week or month for those views
					if (viewWeek.isSelected())
					{
						// A working copy of the picked date is snapped and written back. For
						// example, Thursday the 14th becomes Monday the 11th.
						Calendar c = Calendar.getInstance();
						c.setTime(weekCommencing.getSelectedDate());
						c = getMonday(c);
						weekCommencing.setSelectedDate(c.getTime());
					}
					else if (viewMonth.isSelected())
					{
						try
						{
							Calendar c = Calendar.getInstance();
							c.setTime(weekCommencing.getSelectedDate());
							c.set(Calendar.DAY_OF_MONTH, 1);
							weekCommencing.setSelectedDate(c.getTime());
						}
						catch (Exception ex) {}
					}
				  // Reloads for the aligned date, including in day view, where no snapping
				  // happens.
				  find();
			  }
		});
		weekCommencing.setPreferredSize(new Dimension(110, 20));
		weekCommencing.setEditable(true);

		// These initial tooltips match week view, which the constructor selects by default.
		navigateBack.setToolTipText("Previous week");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateBack.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				navigateBack();
			}
		});

		navigateForward.setToolTipText("Next week");
		navigateForward.setPreferredSize(new Dimension(22, 22));
		navigateForward.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				navigateForward();
			}
		});

		// The spinner starts at 30 minutes, and its range is 5 to 60 in steps of 5.
		Integer value = new Integer(30);
		Integer min = new Integer(5);
		Integer max = new Integer(60);
		Integer step = new Integer(5);
		SpinnerNumberModel cellDurationModel = new SpinnerNumberModel(value, min, max, step);
		cellDuration = new JSpinner(cellDurationModel);
		cellDuration.addChangeListener(new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent e)
			{
				// The spinner's minute count is passed as the middle argument of the library
				// Duration and set as the timetable cell time.
				calendar.getTimetableSettings().setCellTime(new Duration(0, ((Integer) cellDuration.getValue()).intValue(), 0));
				// find() clears and refills the schedule so appointments are laid out again for
				// the new cell size.
				find();
			}
		});

		// Strict mode and the data list set in getUsers restrict the editable combo to known user
		// names.
		user.setEditable(true);
		user.setBackground(Color.white);
		user.setFont(user.getFont().deriveFont(Font.PLAIN));
		user.setStrict(true);
		// A negative index (text that matches no entry) is ignored. Choosing the index already in
		// currUserIndex does not reload.
		user.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				if ((user.getSelectedIndex() >= 0) && (user.getSelectedIndex() != currUserIndex))
				{
					currUserIndex = user.getSelectedIndex();
					find();
				}
			}
		});
		// Only SELECTED events count, so the DESELECTED event for the previous item does not
		// trigger a reload.
		user.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(java.awt.event.ItemEvent ie)
			{
				if (ie.getStateChange() == java.awt.event.ItemEvent.SELECTED)
				{
					if ((user.getSelectedIndex() >= 0) && (user.getSelectedIndex() != currUserIndex))
					{
						currUserIndex = user.getSelectedIndex();
						find();
					}
				}
			}
		});

		// All filter controls sit in one left-aligned row; the blank labels act as spacers.
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel1.add(viewDay);
		filterPanel1.add(viewWeek);
		filterPanel1.add(viewMonth);
		filterPanel1.add(weekCommencingLabel);
		filterPanel1.add(weekCommencing);
		filterPanel1.add(new JLabel("    "));
		filterPanel1.add(navigateBack);
		filterPanel1.add(navigateForward);
		filterPanel1.add(new JLabel("    Cell duration: "));
		filterPanel1.add(cellDuration);
		filterPanel1.add(new JLabel("mins"));
		filterPanel1.add(new JLabel("    User: "));
		filterPanel1.add(user);

		// Wraps the row in a single-row GridLayout panel, which the constructor places at the top
		// of the BorderLayout.
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new GridLayout(1, 0, 0, 5));
		filterPanel.add(filterPanel1);

		return filterPanel;
	}

	/**
	 * Creates the calendar and attaches its listeners only on the first call, so later view
	 * switches do not stack duplicate listeners. Every call reapplies the view's settings between
	 * beginInit() and endInit().
	 */
	private void setupCalendar()
	{
		if (calendar == null)
		{
			calendar = new AwtCalendar();
			
			calendar.addCalendarListener(new CalendarAdapter()
			{
				// Any click on an item enables the application's delete action. A double click
				// opens the task.
				public void itemClick(ItemMouseEvent e)
				{
					Params.navigation.deleteAction.setEnabled(true);
					if (e.getClicks() == 2)
					{
						try
						{
							// find() sets each appointment's ID to the decimal task ID, so it
							// parses back to a long. A parse or load failure is shown in an error
							// dialog.
							long taskID = Long.parseLong(e.getItem().getId());
							taskDetails(taskID);
						}
						catch (Exception ex) 
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				// A click on an empty slot disables delete, since no item is being picked. A
				// double click starts a new task at that slot's date and time.
				public void dateClick(ResourceDateEvent e)
				{
					Params.navigation.deleteAction.setEnabled(false);
					if (e.getClicks() == 2)
					{
						TaskDiary.this.add(e.getDate());
					}
				}
			});

			// Redraws the header text of today's cell in red when the element kind equals one of
			// the two custom-draw values set below (512L for month, 32768L for timetable). Those
			// values must stay paired with the setCustomDraw calls.
			calendar.addCalendarListener(new CalendarAdapter()
			{
				public void draw(DrawEvent e)
				{
					if ((e.getElement() == 32768L) || (e.getElement() == 512L))
					{
						// Compares the drawn cell's date with today through the library's equality
						// operator, not by object identity.
						boolean isToday = DateTime.op_Equality(e.getDate(), DateTime.today());
						if (isToday)
						{
							// In month view, today's header also gets the same gradient fill as
							// the other day headers before the text is drawn over it.
							if (viewMonth.isSelected())
							{
								GradientBrush dayBrush = new GradientBrush(new com.mindfusion.drawing.Color(183,	199,	221), new com.mindfusion.drawing.Color(135,	159,	191));
								dayBrush.setAngle(90);
								e.getGraphics().fillRectangle(dayBrush, e.getBounds());
							}

							Brush textBrush = new SolidBrush(Colors.Red);
							TextFormat format = new TextFormat(1, 1);
							e.getGraphics().drawString(e.getText(), 
								e.getStyle().getHeaderFont(), 
								textBrush, 
								new RectangleD(e.getBounds()), 
								format);
						}
					}
				}
			});
		}

		// All style and layout changes between beginInit() and endInit() are applied as one batch
		// when endInit() runs.
		calendar.beginInit();

		// Month branch: styles the month grid, turns off drag-create and in-place create and edit,
		// and sets custom drawing for the month header element.
		if (viewMonth.isSelected())
		{
			calendar.setCurrentView(1);
			GradientBrush dayBrush = new GradientBrush(new com.mindfusion.drawing.Color(183, 199, 221), new com.mindfusion.drawing.Color(135, 159, 191));
			dayBrush.setAngle(90);
			calendar.setTheme(3);
			calendar.getMonthSettings().getStyle().setHeaderBrush(new GradientBrush(
				new com.mindfusion.drawing.Color(183, 199, 221), new com.mindfusion.drawing.Color(135, 159, 191)));
			calendar.getMonthSettings().getDaySettings().getStyle().setHeaderBrush(dayBrush);
			calendar.getMonthSettings().getDaySettings().getStyle().setFillColor(new com.mindfusion.drawing.Color(135, 159, 191));
			calendar.getMonthSettings().getStyle().setFont(calendar.getTimetableSettings().getStyle().getHeaderFont());
			calendar.getItemSettings().getStyle().setFillColor(new com.mindfusion.drawing.Color(184, 206, 206));
			calendar.getItemSettings().getSelectedItemStyle().setFillColor(new com.mindfusion.drawing.Color(135, 159, 191));
			calendar.getItemSettings().setUseStyledText(true);
			calendar.setEnableDragCreate(false);
			calendar.setAllowInplaceCreate(false);
			calendar.setAllowInplaceEdit(false);

			calendar.getMonthSettings().setHeaderStyle(0);
			calendar.getMonthSettings().setShowDayOfWeek(true);
			calendar.getMonthSettings().setDayOfWeekFormat(2);
			calendar.getMonthSettings().setSubHeaderHeight(25);
			calendar.getMonthSettings().getDaySettings().setHeaderSize(20);
			calendar.getMonthSettings().setDaySpacing(3);
			calendar.getItemSettings().setShowClocks(1);
			calendar.getItemSettings().setItemsVisible(true);
			calendar.setShowToolTips(true);
			// This value must match the one tested in the draw listener.
			calendar.setCustomDraw(512L);
		}
		else
		{
			// Day and week branch: timetable layout. The dates shown come from the list that
			// find() fills, with one date for day view and seven for week view.
			calendar.setCurrentView(4);
			
			calendar.setTheme(3);
			calendar.getTimetableSettings().getStyle().setHeaderBrush(new GradientBrush(
				new com.mindfusion.drawing.Color(183, 199, 221), new com.mindfusion.drawing.Color(135, 159, 191)));
			calendar.getTimetableSettings().getTimelineStyle().setHeaderBrush(new GradientBrush(
				new com.mindfusion.drawing.Color(183, 199, 221), new com.mindfusion.drawing.Color(135, 159, 191)));
			calendar.getItemSettings().getStyle().setFillColor(new com.mindfusion.drawing.Color(184, 206, 206));
			calendar.getItemSettings().getSelectedItemStyle().setFillColor(new com.mindfusion.drawing.Color(184, 206, 206));
			calendar.getItemSettings().setUseStyledText(true);
			// Tasks cannot be created or edited in place; new tasks and edits go through
			// TaskDetails.
			calendar.setEnableDragCreate(false);
			calendar.setAllowInplaceCreate(false);
			calendar.setAllowInplaceEdit(false);
			calendar.getTimetableSettings().setColumnBandSize(0);
			calendar.getTimetableSettings().setShowInfoHeader(false);
			calendar.getTimetableSettings().setShowDayHeader(false);
			calendar.getTimetableSettings().setEnableCollisions(true);
			calendar.getTimetableSettings().setHeaderDateFormat("EEE dd/MMM/yyyy");
			calendar.getTimetableSettings().setVisibleColumns(7);
			calendar.getTimetableSettings().setTwelveHourFormat(false);
			calendar.setShowToolTips(true);
			// This value must match the one tested in the draw listener.
			calendar.setCustomDraw(32768L);
		}

		calendar.endInit();
		
		// Applied only after endInit(), and only in the timetable views that scroll vertically.
		if (viewDay.isSelected() || viewWeek.isSelected())
		{
			calendar.setVScrollPos(14);
		}
	}
	
	/**
	 * Changes the given Calendar in place and also returns it. It steps back one day at a time, at
	 * most six steps: a Monday is returned unchanged, and a Sunday moves back six days.
	 */
	private Calendar getMonday(Calendar c)
	{
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			c.add(Calendar.DAY_OF_MONTH, -1);
		return c;
	}
	
	/**
	 * Moves the anchor back one unit of the current view and reloads.
	 */
	private void navigateBack()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(weekCommencing.getSelectedDate());
		if (viewDay.isSelected())
		{
			c.add(Calendar.DATE, -1);
			weekCommencing.setSelectedDate(c.getTime());
		}
		else if (viewWeek.isSelected())
		{
			// Going back 7 days from a Monday lands on a Monday; getMonday also aligns an anchor
			// that is not a Monday.
			c.add(Calendar.DATE, -7);
			weekCommencing.setSelectedDate(getMonday(c).getTime());
		}
		else if (viewMonth.isSelected())
		{
			// Month view subtracts a month and then sets day 1, so the 1st of one month becomes
			// the 1st of the month before.
			c.add(Calendar.MONTH, -1);
			c.set(Calendar.DAY_OF_MONTH, 1);
			weekCommencing.setSelectedDate(c.getTime());
		}
		find();
	}
	
	/**
	 * Mirrors navigateBack with positive steps. For example, in month view the 1st of December
	 * becomes the 1st of January of the next year.
	 */
	private void navigateForward()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(weekCommencing.getSelectedDate());
		if (viewDay.isSelected())
		{
			c.add(Calendar.DATE, 1);
			weekCommencing.setSelectedDate(c.getTime());
		}
		else if (viewWeek.isSelected())
		{
			c.add(Calendar.DATE, 7);
			weekCommencing.setSelectedDate(getMonday(c).getTime());
		}
		else if (viewMonth.isSelected())
		{
			c.add(Calendar.MONTH, 1);
			c.set(Calendar.DAY_OF_MONTH, 1);
			weekCommencing.setSelectedDate(c.getTime());
		}
		find();
	}
	
	/**
	 * Looks up the name at the ID's index in the parallel vectors. A null ID is treated as "",
	 * which matches the blank entry at index 0. An unknown ID also returns "".
	 */
	private String getUserName(String userID)
	{
		String userName = "";
		if (userID == null)
			userID = "";
		int i = userIDs.indexOf(userID);
		if (i >= 0)
			userName = userNames.elementAt(i);
		return userName;
	}

	/**
	 * Reverse lookup from name to ID. indexOf returns the first match, so if two users share a
	 * display name, only the first one's ID is ever returned.
	 */
	private String getUserID(String userName)
	{
		String userID = "";
		if (userName == null)
			userName = "";
		int i = userNames.indexOf(userName);
		if (i >= 0)
			userID = userIDs.elementAt(i);
		return userID;
	}

	/**
	 * Rebuilds both parallel vectors from tblUser, ordered by name, and pushes the names into the
	 * combo. A SQLException is rethrown as an Exception whose message includes the SQL state and
	 * error code.
	 */
	private void getUsers() throws Exception
	{
		userIDs.removeAllElements();
		userNames.removeAllElements();
		
		// The blank entry at index 0 keeps combo indexes aligned with the vectors and stands for
		// all users; find() filters only when the index is above 0.
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID," +
									"\t UserName" + 
									" from" +	
									"\t tblUser" + 
									" order by" +
									" UserName";
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				// A user with a blank name is listed under their ID, so the entry is still visible
				// and getUserID still maps it back.
				if (((userName == null) || userName.equals("")) && (userID != null))
					userName = userID;
									
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

			resultSet.close();
		}
		catch (SQLException ex) 
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode());
		}
		
		user.setDataList(userNames);
		// The combo is widened to at least 100 pixels so short name lists stay usable; its height
		// is fixed at 20.
		int width = (int) user.getPreferredSize().getWidth();
		if (width < 100)
			width = 100;
		user.setPreferredSize(new Dimension(width, 20));
	}

	/**
	 * Loads one task with left joins to its contact and user, then its brand links, and opens a
	 * TaskDetails dialog in mode 0 with those values. If no row matches, the defaults (contact 0,
	 * empty strings, false flags) are passed instead.
	 */
	private void taskDetails(long taskID) throws Exception
	{
		LightDateField taskDate = new LightDateField();
		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		LightDateTimeField taskTime = new LightDateTimeField();
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
			Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		long contactID = 0;
		String contactName = "";
		int taskType = 0;
		int taskDuration = 0;
		String userID = "", userName; 
		String taskNotes = "";
		String postTaskNotes = "";
		boolean reminder = false;
		boolean reminderDismissed = false;
		int reminderValue = 0;
		boolean closed = false;
		String brandsDiscussed = "";
		Vector<Long> brandsDiscussedIDs = new Vector<Long>();
		
		String query = " select" +
									 " tblTask.TaskType," +
									 "\t tblTask.TaskDate," + 
									 "\t tblTask.TaskTime," + 
									 "\t tblTask.TaskDuration," + 
									 "\t tblContact.ID," +
									 "\t tblContact.ParentID," +
									 "\t tblContact.ParentType," +
									 "\t tblContact.Salutation," + 
									 "\t tblContact.Forenames," + 
									 "\t tblContact.Surname," +
									 "        tblContact.Telephone," +
									 "\t tblTask.UserID," +
									 "\t tblUser.UserName," +
									 "\t tblTask.Reminder," +
									 "\t tblTask.ReminderValue," +
									 "\t tblTask.ReminderDismissed," +
									 "\t tblTask.Closed," + 
									 "\t tblTask.Notes," + 
									 "\t tblTask.PostTaskNotes" + 
									 " from" +
									 "   (tblTask" + 
									 " left join tblContact" +
									 " on" +
									 "     tblContact.ID = tblTask.ContactID)" +
									 " left join tblUser" + 
									 " on" +
									 "     tblUser.UserID = tblTask.UserID" +
									 " where" +
									 "  tblTask.ID = " + taskID;
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				taskType = resultSet.getInt(1);
				taskDate.setDate(resultSet.getDate(2));
				taskTime.setDateTime(resultSet.getTimestamp(3));
				taskDuration = resultSet.getInt(4);
				contactID = resultSet.getLong(5);
				// Columns 6 and 7 are read and discarded; the reads keep positions in step with
				// the select list.
				resultSet.getLong(6); // parent ID
				resultSet.getInt(7); // parent type
				String salutation = resultSet.getString(8);
				String forenames = resultSet.getString(9);
				String surname = resultSet.getString(10);
				String telephone = resultSet.getString(11);
				userID = resultSet.getString(12);
				userName = resultSet.getString(13);
				String rem = resultSet.getString(14);
				reminderValue = resultSet.getInt(15);
				String dismissed = resultSet.getString(16);
				String taskClosed = resultSet.getString(17);
				taskNotes = resultSet.getString(18);
				postTaskNotes = resultSet.getString(19);

				if (salutation != null)
					salutation = salutation.trim();
				if (forenames != null)
					forenames = forenames.trim();
				if (surname != null)
					surname = surname.trim();
				if (telephone != null)
					telephone = telephone.trim();
				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				if (taskNotes != null)
					taskNotes = taskNotes.trim();
				if (postTaskNotes != null)
					postTaskNotes = postTaskNotes.trim();
				
				// Flags are stored as "T" or "F" text; any other value, including null, counts as
				// false.
				if (rem != null)
					if (rem.equals("T"))
						reminder = true;
				if (dismissed != null)
					if (dismissed.equals("T"))
						reminderDismissed = true;
				if (taskClosed != null)
					if (taskClosed.equals("T"))
						closed = true;
									
				// The display name includes the salutation, and " (Tel:...)" is appended only when
				// the telephone is non-empty after trimming.
				contactName = Params.formatName(salutation, forenames, surname);
				if (telephone != null)
					if (!telephone.equals(""))
						contactName += " (Tel:" + telephone + ")";
			}

			resultSet.close();
		}
		catch (SQLException ex) 
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode());
		}

		// get brands
		query = " select" + 
						" tblBrand.ID," +
						"        tblBrand.Name" +
						" from" +
						"   tblTaskBrand," +
						"        tblBrand" + 
						" where" +
						"  tblBrand.ID = tblTaskBrand.BrandID and" +
						"    tblTaskBrand.TaskID = " + taskID;
			
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				long brandID = resultSet.getLong(1);
				String brandName = resultSet.getString(2);

				if (brandName != null)
					brandName = brandName.trim();
									
				brandsDiscussedIDs.addElement(new Long(brandID));
				if (!brandsDiscussed.equals(""))
					brandsDiscussed += ", ";
				brandsDiscussed += brandName;
			}

			resultSet.close();
		}
		catch (SQLException ex) 
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode());
		}

		boolean enableChooseClient = false;
		boolean enableViewClient = true;
		// Only one details dialog is open at a time; details then refers to the new one that
		// saveDetails will read.
		if (details != null)
			details.close(); // close any previously opened details screens
		details = new TaskDetails(this, (byte) 0, (int) taskID, Params.frame, enableViewClient);
		details.viewDetails(contactID,
										contactName,
										taskType,
										taskDate.getDate(),
										taskTime.getDateTime(),
										taskDuration,
										userID,
										taskNotes,
										postTaskNotes,
										reminder,
										reminderValue,
										reminderDismissed,
										closed,
										brandsDiscussed,
										brandsDiscussedIDs);
	}
	
	/**
	 * Boxed entry point for TaskDetails. It unwraps the values and delegates; on any exception it
	 * rolls back the connection and shows the message. A rollback failure is ignored so the
	 * original message is still shown.
	 */
	public void saveDetails(Byte modeParam, Integer taskIDParam)
	{
		byte mode = modeParam.byteValue();
		long taskID = taskIDParam.longValue();
		try
		{
			saveDetails(mode, taskID);
		}
		catch (Exception ex) 
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException e) {}
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Saves the edited task. If TaskDetails requests a follow-up, it is inserted as a new open task
	 * for the same contact, with its reminder not dismissed.
	 */
	private void saveDetails(byte mode, long taskID) throws Exception
	{
		// mode is passed in from TaskDetails, but the branch below is chosen by taskID and by
		// details.getNewTask().
		long contactID;
		int taskType;
		LightDateField taskDate;
		LightDateTimeField taskTime;
		int taskDuration;
		String userID, userName; 
		String taskNotes;
		String postTaskNotes;
		boolean reminder;
		boolean reminderDismissed;
		int reminderValue;
		boolean closed;
		Vector<Long> brandsDiscussedIDs;

		// The wait cursor is set on the application frame before the dialog values are read and
		// written.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// These fields are built with the database formats so that saveTask can take the literals
		// from getDBDate and getDBDateTime.
		taskDate = new LightDateField();
		taskTime = new LightDateTimeField();
		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
			Params.dateTimeDBFormat);

		// Every saved value comes from the open details dialog; nothing is read from the calendar.
		contactID = details.getContactID();
		details.getContactDetails();
		taskType = details.getTaskType();
		taskDate.setDate(details.getTaskDate());
		taskTime.setDateTime(details.getTaskTime());
		taskDuration = details.getTaskDuration();
		userID = details.getUserID();
		userName = details.getUserName();
		taskNotes = details.getTaskNotes();
		postTaskNotes = details.getPostTaskNotes();
		reminder = details.getReminder();
		reminderValue = details.getReminderValue();
		reminderDismissed = details.getReminderDismissed();
		closed = details.getClosed();
		brandsDiscussedIDs = details.getBrandsDiscussedIDs();
		details.getBrandsDiscussed();
			
		// With a nonzero taskID this updates the existing row; a new task from add() carries ID 0
		// and is inserted.
		saveTask(taskID,
						 contactID,
						 taskType,
						 taskDate,
						 taskTime,
						 taskDuration,
						 userID,
						 closed,
						 taskNotes,
						 postTaskNotes,
						 reminder,
						 reminderValue,
						 reminderDismissed,
						 brandsDiscussedIDs);

		if (details.getNewTask())
		{
			// The same date and time fields are reused for the follow-up. This is harmless because
			// the first saveTask has already used their values.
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
			
			// the follow-up task is inserted as a separate record, open and not dismissed
			saveTask(0,
							 contactID,
							 taskType,
							 taskDate,
							 taskTime,
							 taskDuration,
							 userID,
							 false,
							 taskNotes,
							 postTaskNotes,
							 reminder,
							 reminderValue,
							 false,
							 new Vector<Long>());
		}

		// A single commit covers the edited task, any follow-up and their brand links. An
		// exception before this point reaches the public wrapper, which rolls back.
		Params.db.commit();
		find();

		// Also refreshes the separate task list when one exists, so both screens show the saved
		// change.
		if (Params.myTasks != null)
			Params.myTasks.refresh(true);
	}

	/**
	 * Builds and runs the SQL for one task, then rewrites its brand links. Text values are
	 * trimmed, escaped through StringManager.SQLStringFormat and quoted; a null string is
	 * concatenated as the word null, so SQL stores NULL.
	 */
	private void saveTask(long taskID, long contactID, int taskType, LightDateField taskDate,
		LightDateTimeField taskTime,	int taskDuration, String userID, boolean taskClosed, String taskNotes,
		String postTaskNotes,	boolean rem, int reminderValue, boolean dismissed, Vector<Long> brandsDiscussedIDs) throws Exception
	{
 		long ID;
		String saveStatement;

		if (userID != null)
			userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
		if (taskNotes != null)
			taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
		if (postTaskNotes != null)
			postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";

		// Booleans become 'T' or 'F', the same encoding that taskDetails and find read back.
		String closed = "'F'";
		if (taskClosed)
			closed = "'T'";
		
		String reminder = "'F'";
		if (rem)
			reminder = "'T'";
		
		String reminderDismissed = "'F'";
		if (dismissed)
			reminderDismissed = "'T'";
		
		// The reminder time is the task time minus reminderValue minutes, applied to the Calendar
		// returned by getDateTime. For example, 14:30 with a value of 15 gives 14:15.
		LightDateTimeField reminderDateTime = new LightDateTimeField();
		reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
			Params.dateTimeDBFormat);
		reminderDateTime.setDateTime(taskTime.getText());
		reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);
		
		// ID ends up as the existing task ID or a newly generated one. The brand statements below
		// use it in both cases.
		ID = 0;

		try
		{
			if (taskID != 0)
			{
				ID = taskID;
				saveStatement = " update tblTask set" + 
										"    ContactID = " + contactID + "," +
										"\t TaskType = " + taskType + "," +
										"\t TaskDate = " + taskDate.getDBDate() + "," +
										"\t TaskTime = " + taskTime.getDBDateTime() + "," +
										"\t TaskDuration = " + taskDuration + "," +
										"\t UserID = " + userID + "," +
										"\t Reminder = " + reminder + "," +
										"\t ReminderValue = " + reminderValue + "," +
										"\t ReminderDateTime = " + reminderDateTime.getDBDateTime() + "," +
										"\t ReminderDismissed = " + reminderDismissed + "," +
										"\t Closed = " + closed + "," + 
										"\t Notes = " + taskNotes + "," +
										"\t PostTaskNotes = " + postTaskNotes + 
										" where" +
										"\t ID = " + ID;

				try
				{
					Params.db_statement.executeUpdate(saveStatement);
				}
				catch (SQLException ex) 
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
						"Database error code:" + ex.getErrorCode());
				}
			}
			else
			{
				try
				{
					// A new row gets its ID from IDGenerator for tblTask.ID; the insert then
					// supplies that ID explicitly.
					ID = IDGenerator.getID("tblTask", "ID");
				}
				catch (Exception e)
				{
					throw e;
				}
								
				saveStatement = " insert into tblTask" +	"   (" + 
										"ID," +
										"    ContactID," +
										"    TaskType," +
										"    TaskDate," +
										"    TaskTime," +
										"    TaskDuration," +
										"    UserID," +
										"    Reminder," +
										"    ReminderValue," +
										"    ReminderDateTime," +
										"    ReminderDismissed," +
										"    Closed," +
										"    Notes," +
										"    PostTaskNotes)" +
										" values (" +
										ID + "," +
										contactID + "," +
										taskType + "," +
										taskDate.getDBDate() + "," +
										taskTime.getDBDateTime() + "," +
										taskDuration + "," +
										userID + "," +
										reminder + "," +
										reminderValue + "," +
										reminderDateTime.getDBDateTime() + "," +
										reminderDismissed + "," +
										closed + "," + 
										taskNotes + "," +
										postTaskNotes + ")";
				try
				{
					Params.db_statement.executeUpdate(saveStatement);
				}
				catch (SQLException ex) 
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
						"Database error code:" + ex.getErrorCode());
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
						
		// Brand links are replaced, not merged: all of the task's rows are deleted, then each ID
		// in the vector is inserted. An empty vector leaves the task with no brands, which is how
		// a follow-up starts.
		saveStatement = " delete from tblTaskBrand" + 
										" where  TaskID = " + ID;
		try
		{
			Params.db_statement.executeUpdate(saveStatement);
		}
		catch (SQLException ex) 
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode());
		}
		
		if (!brandsDiscussedIDs.isEmpty())
		{
			for (int i = 0; i < brandsDiscussedIDs.size(); i++)
			{
				long brandID = brandsDiscussedIDs.elementAt(i).longValue();
				
				saveStatement = " insert into tblTaskBrand" +	"   (" + 
										"TaskID," +
										"    BrandID)" +
										" values (" +
										ID + "," +
										brandID + ")";
				try
				{
					Params.db_statement.executeUpdate(saveStatement);
				}
				catch (SQLException ex) 
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
						"Database error code:" + ex.getErrorCode());
				}
			}
		}
	}
	
	/**
	 * Close notification from TaskDetails; nothing needs undoing here.
	 */
	public void dialogClosed(Byte mode, Integer taskID)
	{
		return;
	}

	/**
	 * Loads users and, unless the login is SYSTEM, preselects the logged-in user. That selection
	 * can trigger find() through the combo listeners. The anchor is then set for the current view
	 * and find() runs once more.
	 */
	public void init()
	{
		try
		{
			getUsers();
			// Writing the literal first means a null Params.userID counts as not SYSTEM instead of
			// throwing.
			if (!"SYSTEM".equals(Params.userID))
				user.setSelectedItem(Params.userName);
		}
		catch (Exception ex)
		{
			// A user-load failure is reported, but the date setup and find() below still run.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		if (viewDay.isSelected())
		{
			try
			{
				Calendar c = Params.getCurrentDate();
				weekCommencing.setSelectedDate(c.getTime());
			}
			catch (Exception e) {}
			cellDuration.setEnabled(true);
			navigateBack.setToolTipText("Previous day");
			navigateForward.setToolTipText("Next day");
		}
		else if (viewWeek.isSelected())
		{
			try
			{
				Calendar c = getMonday(Params.getCurrentDate());
				weekCommencing.setSelectedDate(c.getTime());
			}
			catch (Exception e) {}
			cellDuration.setEnabled(true);
			navigateBack.setToolTipText("Previous week");
			navigateForward.setToolTipText("Next week");
		}
		else if (viewMonth.isSelected())
		{
			try
			{
				Calendar c = Params.getCurrentDate();
				c.set(Calendar.DAY_OF_MONTH, 1);
				weekCommencing.setSelectedDate(c.getTime());
			}
			catch (Exception e) {}
			cellDuration.setEnabled(false);
			navigateBack.setToolTipText("Previous month");
			navigateForward.setToolTipText("Next month");
		}
		
		find();
	}

	public void clearFilter()
	{
		// Index 0 is the blank entry, so this removes the user filter.
		user.setSelectedIndex(0);
		find();
	}
		
	/**
	 * find() runs inside clearFilter, and then the schedule is emptied, so the calendar ends up
	 * showing no tasks.
	 */
	public void clear()
	{
		clearFilter();
		calendar.getSchedule().clear();
	}
		
	/**
	 * Clears the timetable dates and items, derives the range from the anchor and the view,
	 * filters by date, access rights and user, and adds one locked appointment per row. Only SQL
	 * errors are caught here; they are shown in a dialog and rows already added stay visible.
	 */
	public void find()
	{
		calendar.getTimetableSettings().getDates().clear();
		calendar.getSchedule().clear();

		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(weekCommencing.getSelectedDate());

		LightDateTimeField weekStartDateTime = new LightDateTimeField();
		LightDateTimeField weekEndDateTime = new LightDateTimeField();
		weekStartDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
			Params.dateTimeDBFormat);
		weekEndDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
			Params.dateTimeDBFormat);

		Calendar cal = date.getDate();
		if (viewDay.isSelected())
		{
			// Day view covers 00:00:00 to 23:59:59 of the anchor day, and only that date goes into
			// the timetable.
			Calendar startCal = (Calendar) cal.clone();
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			weekStartDateTime.setDateTime(startCal);

			Calendar endCal = (Calendar) cal.clone();
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			weekEndDateTime.setDateTime(endCal);
			
			calendar.getTimetableSettings().getDates().add(new DateTime(cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
			cal.add(Calendar.DATE, 1);
		}
		else if (viewWeek.isSelected())
		{
			// Week view covers seven consecutive days from the anchor (a Monday after snapping).
			// For example, Monday the 11th at 00:00:00 through Sunday the 17th at 23:59:59, with
			// each day added as a timetable column.
			for (int i = 0; i < 7; i++)
			{
				if (i == 0)
				{
					Calendar startCal = (Calendar) cal.clone();
					startCal.set(Calendar.HOUR_OF_DAY, 0);
					startCal.set(Calendar.MINUTE, 0);
					startCal.set(Calendar.SECOND, 0);
					weekStartDateTime.setDateTime(startCal);
				}
				else if (i == 6)
				{
					Calendar endCal = (Calendar) cal.clone();
					endCal.set(Calendar.HOUR_OF_DAY, 23);
					endCal.set(Calendar.MINUTE, 59);
					endCal.set(Calendar.SECOND, 59);
					weekEndDateTime.setDateTime(endCal);
				}

				// Calendar months are 0-based and the library DateTime is 1-based, hence the +1.
				calendar.getTimetableSettings().getDates().add(new DateTime(cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
				cal.add(Calendar.DATE, 1);
			}
		}
		else if (viewMonth.isSelected())
		{
			// Month view runs from day 1 to the last day: set the 1st, add a month, subtract a
			// day. For example, in a 30-day month, the 1st plus one month gives the next month's
			// 1st, and minus one day gives the 30th.
			Calendar startCal = (Calendar) date.getDate().clone();
			Calendar endCal = (Calendar) date.getDate().clone();
			
			startCal.set(Calendar.DATE, 1);
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			weekStartDateTime.setDateTime(startCal);
			
			endCal.set(Calendar.DATE, 1);
			endCal.add(Calendar.MONTH, 1);
			endCal.add(Calendar.DATE, -1);
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			weekEndDateTime.setDateTime(endCal);
			
			// The month view is driven by the calendar's start and end dates rather than the
			// timetable date list.
			calendar.setDate(new DateTime(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)));
			calendar.setEndDate(new DateTime(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH)));
		}
		
		Appointment appointment = new Appointment();
		LightDateField taskDate = new LightDateField();
		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		LightDateTimeField taskTime = new LightDateTimeField();
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
			Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);
		
		// Tasks are selected by TaskDate within the inclusive range bounds.
		String whereClause = " where" +
												 "  tblTask.TaskDate" + 
												 " between " + weekStartDateTime.getDBQueryDateTime() + 
												 "                         and" +
												 "     " + weekEndDateTime.getDBQueryDateTime();
		
		// With security enabled and a non-SYSTEM login, only tasks owned by the current user or by
		// users granted to them in tblTaskAccessRights are shown. Since whereClause is already
		// set, the condition is appended with "and".
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			if (whereClause == null)
				whereClause = " where" +
											"    (tblUser.UserID = " +
												"'" + StringManager.SQLStringFormat(Params.userID) + "' or " +
											 "tblUser.UserID in (" +
											 	"select TaskUserID from " +
												"tblTaskAccessRights where UserID" +
												" = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
			else
				whereClause += " and" +
											 "    (tblUser.UserID = " +
											 "'" + StringManager.SQLStringFormat(Params.userID) + "' or " +
											 "tblUser.UserID in (" +
											 "select TaskUserID from " +
												"tblTaskAccessRights where UserID" +
												" = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
		}
		
		// Filters on the selected user's ID when the index is above 0; index 0 is the blank
		// all-users entry.
		if (user.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where" +
											"\t tblTask.UserID = " +
											"'" + StringManager.SQLStringFormat(getUserID((String) user.getSelectedItem())) + "'";
			else
				whereClause += " and" +
											 "    tblTask.UserID = " +
											 "'" + StringManager.SQLStringFormat(getUserID((String) user.getSelectedItem())) + "'";
		}
		
		// The getX column indexes in the loop below depend on this select order; adding or moving
		// a column shifts every index after it.
		String query = " select" +
									 " tblTask.ID," +
									 "\t tblTask.TaskType," + 
									 "\t tblTask.TaskDate," + 
									 "\t tblTask.TaskTime," + 
									 "\t tblTask.TaskDuration," + 
									 "\t tblContact.ID," +
									 "\t tblContact.ParentID," +
									 "\t tblContact.ParentType," +
									 "\t tblContact.Salutation," + 
									 "\t tblContact.Forenames," + 
									 "\t tblContact.Surname," +
									 "        tblContact.Telephone," +
									 "\t tblTask.UserID," +
									 "\t tblUser.UserName," +
									 "\t tblTask.Reminder," +
									 "\t tblTask.ReminderValue," +
									 "\t tblTask.ReminderDismissed," +
									 "\t tblTask.Closed," + 
									 "\t tblTask.Notes" + 
									 " from" +
									 "   (tblTask" + 
									 " left join tblContact" +
									 " on" +
									 "     tblContact.ID = tblTask.ContactID)" +
									 " left join tblUser" + 
									 " on" +
									 "     tblUser.UserID = tblTask.UserID";

		if (whereClause != null)
			query += whereClause;
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			String contactName, salutation, forenames, surname, telephone, userID, userName, taskNotes,
				taskTim;
			int taskType, taskDuration, reminderValue;
			long taskID;
			boolean reminder, reminderDismissed, closed;

			while (resultSet.next())
			{
				taskID = resultSet.getLong(1);
				taskType = resultSet.getInt(2);
				taskDate.setDate(resultSet.getDate(3));
				taskTime.setDateTime(resultSet.getTimestamp(4));
				taskDuration = resultSet.getInt(5);
				// Columns 6 to 8 are read and discarded so the later indexes stay aligned.
				resultSet.getLong(6); // contact id
				resultSet.getLong(7); // parent id
				resultSet.getInt(8); // parent type
				salutation = resultSet.getString(9);
				forenames = resultSet.getString(10);
				surname = resultSet.getString(11);
				telephone = resultSet.getString(12);
				userID = resultSet.getString(13);
				userName = resultSet.getString(14);
				String rem = resultSet.getString(15);
				reminderValue = resultSet.getInt(16);
				String dismissed = resultSet.getString(17);
				String taskClosed = resultSet.getString(18);
				taskNotes = resultSet.getString(19);

				if (salutation != null)
					salutation = salutation.trim();
				if (forenames != null)
					forenames = forenames.trim();
				if (surname != null)
					surname = surname.trim();
				if (telephone != null)
					telephone = telephone.trim();
				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				else
					userName = "";
				if (taskNotes != null)
					taskNotes = taskNotes.trim();
				
				// The flag variables are reused across rows, so each one is reset before the row
				// is decoded.
				reminder = false;
				if (rem != null)
					if (rem.equals("T"))
						reminder = true;
				reminderDismissed = false;
				if (dismissed != null)
					if (dismissed.equals("T"))
						reminderDismissed = true;
				closed = false;
				if (taskClosed != null)
					if (taskClosed.equals("T"))
						closed = true;
									
				// The diary header omits the salutation. The telephone is appended only when the
				// task type is 3 and the number is non-empty.
				contactName = Params.formatName("", forenames, surname);
				if (taskType == 3)
					if (telephone != null)
						if (!telephone.equals(""))
							contactName += " (Tel:" + telephone + ")";

				// Formats the start as zero-padded HH:mm; for example, hour 9 and minute 5 give
				// "09:05".
				taskTim = StringManager.padStringLeft("" + taskTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + ":" +
										StringManager.padStringLeft("" + taskTime.getDateTime().get(Calendar.MINUTE), 2, '0');
				
				// The appointment spans the TaskTime timestamp plus taskDuration minutes; for
				// example, 14:30 plus 45 ends at 15:15. Its date comes from TaskTime, while
				// TaskDate only filters the query.
				Calendar startCal = taskTime.getDateTime();
				Calendar endCal = (Calendar) startCal.clone();
				endCal.add(Calendar.MINUTE, taskDuration);
				
				// Appointments are locked and cannot be moved or resized, so the calendar never
				// changes times on its own; edits go through TaskDetails.
				appointment = new Appointment();
				appointment.setAllowChangeStart(false);
				appointment.setAllowChangeEnd(false);
				appointment.setAllowMove(false);
				appointment.setLocked(true);
				appointment.setStartTime(new DateTime(
					startCal.get(Calendar.YEAR),
					startCal.get(Calendar.MONTH) + 1,
					startCal.get(Calendar.DATE),
					startCal.get(Calendar.HOUR_OF_DAY),
					startCal.get(Calendar.MINUTE),
					startCal.get(Calendar.SECOND)));
				appointment.setEndTime(new DateTime(
					endCal.get(Calendar.YEAR),
					endCal.get(Calendar.MONTH) + 1,
					endCal.get(Calendar.DATE),
					endCal.get(Calendar.HOUR_OF_DAY),
					endCal.get(Calendar.MINUTE),
					endCal.get(Calendar.SECOND)));
				// taskType is used directly as an index into TaskDetails.taskTypes.
				appointment.setHeaderText(taskTim + " " + TaskDetails.taskTypes[taskType] + " " + contactName);
				appointment.setDescriptionText("User: " + userName + "\n" + taskNotes);
				// itemClick and delete parse this ID string back to the task ID.
				appointment.setId("" + taskID);
				calendar.getSchedule().getItems().add(appointment);
			}

			resultSet.close();
		}
		catch (SQLException ex) 
		{
			// Errors are reported here instead of thrown, so callers such as listeners never
			// receive a SQL exception from find().
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] " +
				"Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * If a time range is selected, it is handed to add(DateTime). Otherwise a blank new-task
	 * dialog opens in mode 1 with task ID 0, which makes the later save an insert.
	 */
	public void add()
	{
		// user selects time in calendar before choosing add
		List<DateTime> selectedTimes = calendar.getSelection().getRanges();
		// Returns inside the loop, so only the first selected range is used.
		for (Iterator i = selectedTimes.iterator(); i.hasNext();)
		{
			DateTime selectedTime = (DateTime) i.next();
			add(selectedTime);
			return;
		}

		calendar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Only one details dialog is open at a time.
		if (details != null)
			details.close(); // close any previously opened details screens
	
		boolean enableChooseClient = true;
		boolean enableViewClient = true;
		
		details = new TaskDetails(this, (byte) 1, 0, Params.frame, enableViewClient);
		details.addDetails();
		
		calendar.setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Opens a new-task dialog preset to the clicked slot, passing the date and an "HH:mm" string;
	 * for example, a 9:00 slot gives "09:00".
	 */
	public void add(DateTime date)
	{
		calendar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		Calendar dateTime = Calendar.getInstance();
		// The library DateTime month is 1-based and Calendar's is 0-based, hence the -1. Seconds
		// and milliseconds keep the current clock values from getInstance().
		dateTime.set(Calendar.YEAR, date.getYear());
		dateTime.set(Calendar.MONTH, date.getMonth() - 1);
		dateTime.set(Calendar.DAY_OF_MONTH, date.getDay());
		dateTime.set(Calendar.HOUR_OF_DAY, date.getHour());
		dateTime.set(Calendar.MINUTE, date.getMinute());

		if (details != null)
			details.close(); // close any previously opened details screens
	
		boolean enableChooseClient = true;
		boolean enableViewClient = true;
		details = new TaskDetails(this, (byte) 1, 0, Params.frame, enableViewClient);
		details.addDetails(dateTime.getTime(), StringManager.padStringLeft("" + dateTime.get(Calendar.HOUR_OF_DAY), 2, '0') + ":" +
										StringManager.padStringLeft("" + dateTime.get(Calendar.MINUTE), 2, '0'));
		
		calendar.setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Saving happens through the saveDetails callback from TaskDetails.
	 */
	public void save() throws Exception
	{
		return;
	}

	/**
	 * Deletes each selected appointment's task row by its parsed ID, committing after each one. On
	 * a SQL error it rolls back, throws and stops, so earlier deletions stay committed.
	 */
	public void delete() throws Exception
	{
		Item[] selectedItems = calendar.getItemSelection().getItems();
		for (int i = 0; i < selectedItems.length; i++)
		{
			Item selectedItem = selectedItems[i];
			long taskID = Long.parseLong(selectedItem.getId());
			
			String delete = " delete from tblTask" + 
											" where  ID = " + taskID;
			
			try
			{
				Params.db_statement.executeUpdate(delete);
				Params.db.commit();
			}
			catch (SQLException ex)
			{ 
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e) {}
				
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
			}

			// The item is removed from the schedule only after its deletion commits, so the
			// display matches the database.
			calendar.getSchedule().getItems().remove(selectedItem);
		}
	}
}
