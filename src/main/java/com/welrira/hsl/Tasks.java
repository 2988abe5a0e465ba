package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * This screen lists tasks filtered by date, type, contact, company, user and closed state. It
 * pages through them 200 at a time and edits them through a TaskDetails dialog.
 */
class Tasks extends JPanel implements ApplicationScreenInterface
{
	public static final byte VIEW_TASK = 0;						// Mode passed to task detail window if editing an existing task
	public static final byte CREATE_TASK = 1;					// Mode passed to task detail window if creating a new task

	private TasksModel tasksModel = new TasksModel();				// The data model for the table showing the details in tabular form
	private JTable tasksTable = new JTable(tasksModel);				// Table showing instance details
	private JScrollPane tasksTableScrollPane = new JScrollPane(tasksTable);		// Scroll pane for the table

	private JButton navigateBack;				// Button to navigate back to previous group of tasks
	private JButton navigateForward;				// Button to navigate forwards to next group of tasks
	private JLabel navigateLabel = new JLabel();				// Label showing range of tasks

	private int sortColumn = 0;					// The number of the table column to sort on
	private String sortDirection = "asc";					// The direction to sort: ASC or DESC

	/**
	 * This is the lead row of the latest selection event. The previous value is kept because Enter
	 * moves the selection before keyTyped fires.
	 */
	private int selectedRow = 0;						// The currently selected row in the table
	private int previousSelectedRow = 0;					// The previous selected row in the table

	private TaskDetails details;				// Task details panel if being edited in a separate dialog window

	private ButtonGroup dateGroup = new ButtonGroup();				// Button group containing the date options
	private JRadioButton dateToday = new JRadioButton(" Today",true);				// Select tasks due today
	private JRadioButton dateThisWeek = new JRadioButton(" This week",false);				// Select tasks due this week
	private JRadioButton dateRange = new JRadioButton(" From: ",false);				// Select tasks from a date range

	private AutoCompleteComboBox taskType = new AutoCompleteComboBox(Arrays.asList(TaskDetails.taskTypes));				// Task type selector
	private AutoCompleteComboBox user = new AutoCompleteComboBox(new Vector<String>());					// User selector
	private TextField contactName = new TextField(20);					// Text field showing the contact the tasks relate to
	private long contactID = 0L;					// The ID of the contact the tasks relate to
	private JButton getContact = new JButton("Browse");					// Button for choosing a contact
	private TextField companyOrganisationName = new TextField(20);					// Text field for company/organisation name (supplier, warehouse, shipping company, customer etc)
	private JCheckBox showClosedTasks = new JCheckBox(" Show closed",false);					// Show closed tasks

	private JButton exportToExcel = new JButton("Export",Images.excelIcon);	// Export tasks to Excel button
	private JDatePicker dateFrom = new JDatePicker();				// Date from for the date range
	private JDatePicker dateTo = new JDatePicker();				// Date to for the date range
	private Vector<String> userIDs = new Vector<String>();			// A complete list of user IDs corresponding to the user names in the user field

	private Vector<String> userNames = new Vector<String>();			// A complete list of user names corresponding to the user IDs in the user field

	private ChooseContact chooseContact;					// Choose a contact dialog window

	/**
	 * Constructor.
	 */
	 
	Tasks()
	{
		JPanel filterPanel = new JPanel();						// Panel holding the filters
		filterPanel.setLayout(new GridLayout(2,0,0,0));
		filterPanel.add(setupFilterPanel1());
		filterPanel.add(setupFilterPanel2());

		resultsTable();					// Create the table of results

		JPanel navigationPanel = setupNavigationPanel();						// Create the panel of navigation buttons

		this.setLayout(new BorderLayout(0,10));
		this.add(filterPanel,BorderLayout.NORTH);
		this.add(tasksTableScrollPane,BorderLayout.CENTER);
		this.add(navigationPanel,BorderLayout.SOUTH);
		this.setBorder(new EmptyBorder(10,5,5,5));
	}

	/**
	 * Sets up the first panel of filters.
	 * 
	 * @return			The panel
	 */
	 
	private JPanel setupFilterPanel1()
	{
		contactName.setEditable(false);

		dateGroup.add(dateToday);
		dateGroup.add(dateThisWeek);
		dateGroup.add(dateRange);

		dateFrom.setPreferredSize(new Dimension(110,20));
		dateTo.setPreferredSize(new Dimension(110,20));

		dateFrom.setEditable(true);

		dateFrom.addDateSelectionListener(new DateSelectionAdapter()
		{
			public void dateSelectionChanged(DateSelectionEvent e)
			{
				// Picking either date switches to the range option, because the query reads the
				// pickers only when the week or range options are selected.
				dateRange.setSelected(true);					// Select the date range option
				Params.navigation.actionFind();
			}
		});

		dateTo.setEditable(true);

		dateTo.addDateSelectionListener(new DateSelectionAdapter()
		{
			public void dateSelectionChanged(DateSelectionEvent e)
			{
				dateRange.setSelected(true);					// Select the date range option
				Params.navigation.actionFind();
			}
		});

		dateToday.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (dateToday.isSelected())
				{
					// Clear out the dates if 'Today' option selected
					
					try
					{
						dateFrom.setSelectedDate(null);
					}
					
					catch(Exception e1){}
					
					try
					{
						dateTo.setSelectedDate(null);
					}
					
					catch(Exception e1){}	

					dateToday.setSelected(true);					// Clearing the dates selected the date range option
				}

				
				Params.navigation.actionFind();
			}
		});

		dateThisWeek.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (dateThisWeek.isSelected())
				{
					try
					{
						Calendar from = Params.getCurrentDate();

						// Calendar.SUNDAY is the lowest DAY_OF_WEEK value, so this steps back to
						// Sunday. For example, a Wednesday steps back three days.
						while (from.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY)
						{
							from.add(Calendar.DATE,-1);					// This is the date on the Sunday before or the same as today
						}

						Calendar to = Params.getCurrentDate();

						// SATURDAY is the highest value, so this steps forward to Saturday of the
						// same week.
						while (to.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY)
						{
							to.add(Calendar.DATE,1);						// This is the date on the Saturday after or the same as today
						}

						dateFrom.setSelectedDate(from.getTime());
						dateTo.setSelectedDate(to.getTime());
					}
					
					catch(Exception e1){}

					Params.navigation.actionFind();
				}
			}
		});

		dateRange.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dateFrom.requestFocus();
			}
		});

		taskType.setEditable(true);
		taskType.setBackground(Color.white);
		taskType.setFont(user.getFont().deriveFont(Font.PLAIN));
		// Strict mode limits entries to the list. The query relies on the selected index matching
		// a task type.
		taskType.setStrict(true);
		taskType.setPreferredSize(new Dimension((int)taskType.getPreferredSize().getWidth(),20));

		taskType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Params.navigation.actionFind();
			}
		});

		taskType.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{					
					Params.navigation.actionFind();
				}
			}
		});

		getContact.setFont(getContact.getFont().deriveFont(11F));
		getContact.setPreferredSize(new Dimension(60,20));
		getContact.setMnemonic('R');
		getContact.setToolTipText("Select a contact");

		getContact.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseAContact();
			}
		});

		JPanel filterPanel = new JPanel();						// Panel holding the filters
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(dateToday);
		filterPanel.add(dateThisWeek);
		filterPanel.add(dateRange);
		filterPanel.add(dateFrom);
		filterPanel.add(new JLabel("  to: "));
		filterPanel.add(dateTo);
		filterPanel.add(new JLabel("    Type:"));
		filterPanel.add(taskType);
		filterPanel.add(new JLabel("    Contact:"));
		filterPanel.add(contactName);
		filterPanel.add(getContact);

		return filterPanel;
	}

	/**
	 * Sets up the second panel of filters.
	 * 
	 * @return			The panel
	 */
	 
	private JPanel setupFilterPanel2()
	{
		user.setEditable(true);
		user.setBackground(Color.white);
		user.setFont(user.getFont().deriveFont(Font.PLAIN));
		user.setStrict(true);

		user.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Params.navigation.actionFind();
			}
		});

		user.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{					
					Params.navigation.actionFind();
				}
			}
		});

		exportToExcel.setFont(exportToExcel.getFont().deriveFont(11F));
		exportToExcel.setPreferredSize(new Dimension(70,20));
		exportToExcel.setMnemonic('X');
		exportToExcel.setToolTipText("Export the tasks to Excel");

		exportToExcel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportToExcel();
			}
		});

		JPanel filterPanel = new JPanel();						// Panel holding the filters
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(new JLabel("Company: "));
		filterPanel.add(companyOrganisationName);

		if (Params.securityEnabled)
		{
			filterPanel.add(new JLabel("    User: "));
			filterPanel.add(user);
		}

		filterPanel.add(new JLabel("    "));
		filterPanel.add(showClosedTasks);
		filterPanel.add(new JLabel("    "));
		filterPanel.add(exportToExcel);

		return filterPanel;
	}

	/**
	 * Sets up the results table and add listeners.
	 */
	 
	private void resultsTable()
	{
		tasksTable.setPreferredScrollableViewportSize(new Dimension(850,325));
		tasksTableScrollPane.setPreferredSize(new Dimension(850,370));

		setColumnSizes();									// Preferred column widths
		setColumnCells();					// Set up the cell renderers and editors for the columns

		tasksTable.setShowHorizontalLines(false);
		// The rows are four times the default height so the three-line contact cell and the notes
		// fit.
		tasksTable.setRowHeight(tasksTable.getRowHeight() * 4);		// Tall rows for the multi-line cells

		JTableHeader th = tasksTable.getTableHeader();				// Get column headers on table

		// Listen for column header clicks - this will sort on the selected column
		
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = tasksTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tasksTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1)				// Single click on a valid column
				{
					// Work out which direction to sort
					
					if (column == sortColumn)
					{
						// Reverse the sorting direction for consecutive clicks on the same column

						if (sortDirection.equals("asc"))
						{
							sortDirection = "desc";			
						}
						else
						{
							sortDirection = "asc";
						}	
					}
					else
					{
						sortDirection = "asc";
					}

					sortColumn = column;			// This is the new sort column

					// Sorting re-runs the query and resets paging to the first set.
					find();			// Re-execute the query with the new sort ordering
				}
			}
		});

		tasksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				previousSelectedRow = selectedRow;				// This is the previously selected row
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();		// Get currently selected row
			}
		});

		tasksTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)		// Double click anywhere on a row
				{
					taskDetail(VIEW_TASK,selectedRow);
				}
			}
		});

		tasksTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')		// Carriage return on a row
				{
					// By the time keyTyped sees Enter, the table has already moved down a row, so
					// the row that was current before the key press is opened.
					taskDetail(VIEW_TASK,previousSelectedRow);				// Use the previous row - this should be the one you were on before you pressed <Enter>
				}
			}
		});
	}

	/**
	 * Sets up the panel of navigation buttons.
	 * 
	 * @return			The panel
	 */
	 
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Go back to the previous group of records

		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					tasksModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Column widths and renderers are re-applied after each reload.
					// fireTableChanged(null) can rebuild the column model and lose them.
					setColumnSizes();
					setColumnCells();
					// The cursor is restored before the column setup below. If paging throws, the
					// catch leaves the wait cursor showing.
					tasksTable.addRowSelectionInterval(0,0);
					tasksTable.requestFocus();

					// The back button is enabled only when the shown set does not start at row 1.
					// The forward button is enabled until the result is exhausted.
					if (tasksModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}

					if (tasksModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",
									JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Go forward to the next group of records

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					tasksModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					tasksTable.addRowSelectionInterval(0,0);
					tasksTable.requestFocus();

					if (tasksModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}

					if (tasksModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",
									JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Sets the preferred column widths in the results table.
	 */
	 
	private void setColumnSizes()
	{
		TableColumn column = null;

		// Widths are set per model position 0-7 to match TasksModel.columnNames.
		column = tasksTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = tasksTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(40);

		column = tasksTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = tasksTable.getColumnModel().getColumn(3);		// Multi-line column
		column.setPreferredWidth(200);

		column = tasksTable.getColumnModel().getColumn(4);		// Multi-line column
		column.setPreferredWidth(240);

		column = tasksTable.getColumnModel().getColumn(5);		// Multi-line column
		column.setPreferredWidth(240);

		column = tasksTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(80);

		column = tasksTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(50);
	}

	/**
	 * Creates and sets the cell renderers and editors.
	 */
	 
	private void setColumnCells()
	{
		// Create tool-tips for all the column headers

		TableCellRenderer headerRenderer = tasksTable.getTableHeader().getDefaultRenderer();

		// The header tooltip and centring apply only when the look and feel supplies the default
		// header renderer class.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Tasks");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		// Column 0 - date

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Column 1 - time

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Time of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Column 2 - task type

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Type of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Column 3 - contact

		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Contact");
		tasksTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);

		// The notes and contact columns use dialog-based editors. Double-click and Enter on those
		// cells open the task, as they do on the table itself.
		editor = new MultiLineCellEditor(Params.frame,"Contact",false,false);

		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)		// Double click anywhere on a row
				{
					taskDetail(VIEW_TASK,selectedRow);
				}
			}
		});

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')		// Carriage return on a row
				{
					taskDetail(VIEW_TASK,previousSelectedRow);	// Use the previous row - this should be the one you were on before you pressed <Enter>
				}
			}
		});

		tasksTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// Column 4 - pre-task notes

		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Pre-task notes");
		tasksTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);

		editor = new MultiLineCellEditor(Params.frame,"Pre-Task Notes",false,false);

		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)		// Double click anywhere on a row
				{
					taskDetail(VIEW_TASK,selectedRow);
				}
			}
		});

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')		// Carriage return on a row
				{
					taskDetail(VIEW_TASK,previousSelectedRow);	// Use the previous row - this should be the one you were on before you pressed <Enter>
				}
			}
		});

		tasksTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// Column 5 - post-task notes

		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Post-task notes");
		tasksTable.getColumnModel().getColumn(5).setCellRenderer(multiLineRenderer);

		editor = new MultiLineCellEditor(Params.frame,"Post-Task Notes",false,false);

		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)		// Double click anywhere on a row
				{
					taskDetail(VIEW_TASK,selectedRow);
				}
			}
		});

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')		// Carriage return on a row
				{
					taskDetail(VIEW_TASK,previousSelectedRow);				// Use the previous row - this should be the one you were on before you pressed <Enter>
				}
			}
		});

		tasksTable.getColumnModel().getColumn(5).setCellEditor(editor);

		// Column 6 - user

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		// Column 7 - closed

		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Closed");
		tasksTable.getColumnModel().getColumn(7).setCellRenderer(checkBoxRenderer);
	}

	/**
	 * Gets the name of the user given the ID.
	 * This gets the full name of the user if possible.
	 * However if there is no full name then it returns the ID.
	 * 
	 * @param userID			The user ID
	 * @return				The user name or ID
	 */
	 
	private String getUserName(String userID)
	{
		String userName = "";

		if (userID == null)
		{
			userID = "";
		}

		// An unknown or null ID gives "". Lookup is by position, which relies on userIDs and
		// userNames being filled in step.
		int i = userIDs.indexOf(userID);			// Get the index of the user ID

		if (i >= 0)
		{
			userName = userNames.elementAt(i);		// Get the corresponding user name
		}

		return userName;
	}

	/**
	 * Gets the ID of the user given the name.
	 * 
	 * @param userName		The user name
	 * @return			The user ID
	 */
	 
	private String getUserID(String userName)
	{
		String userID = "";

		if (userName == null)
		{
			userName = "";
		}

		int i = userNames.indexOf(userName);			// Get the index of the user name

		if (i >= 0)
		{
			userID = userIDs.elementAt(i);		// Get the corresponding user ID
		}

		return userID;
	}

	/**
	 * Gets the list of users and puts them into the user combo box.
	 */
	 
	private void getUsers() throws Exception
	{
		userIDs.removeAllElements();
		userNames.removeAllElements();

		// Position 0 is a blank entry for "all users". The query and export treat a selected index
		// of 0 as no user filter.
		userIDs.addElement("");
		userNames.addElement("");

		// Create the query

		String query = " select UserID,	 UserName"
					 + " from	 tblUser"
					 + " order by UserName";

		// Execute the query
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if (userID != null)
				{
					userID = userID.trim();
				}

				if (userName != null)
				{
					userName = userName.trim();
				}

				// A user without a name is listed under their ID, so every entry has some text to
				// show.
				if ((userName == null || userName.equals("")) && userID != null)
				{
					userName = userID;
				}

				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

			resultSet.close();
		}
		
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		user.setDataList(userNames);
		int width = (int)user.getPreferredSize().getWidth();

		// Keep the combo at least 100 pixels wide even when the names are short.
		if (width < 100)
		{
			width = 100;
		}

		user.setPreferredSize(new Dimension(width,20));
	}

	/**
	 * Allows users to choose a contact that the displayed tasks should relate to.
	 */
	 
	private void chooseAContact()
	{
		chooseContact = new ChooseContact(this);
	}

	/**
	 * Sets the details of the contact that the displayed tasks should relate to.
	 * This is passed back from the Choose a Contact dialog window.
	 * 
	 * @param contactID		The ID of the first contact
	 * @param contactName		The name of the first contact
	 * @param contactOrganisation	The first contact's organisation
	 */
	 
	public void showContact(Long contactID,String contactName,String contactOrganisation)
	{
		// The organisation is shown in brackets after the name, or alone when there is no name.
		if (contactOrganisation != null && !contactOrganisation.equals(""))
		{
			if (contactName != null && !contactName.equals(""))
			{
				contactName = contactName + " (" + contactOrganisation + ")";
			}
			else
			{
				contactName = contactOrganisation;
			}
		}

		this.contactName.setText(contactName);
		// contactID must not be null, because it is unboxed here.
		this.contactID = contactID.longValue();
		this.contactName.setCaretPosition(0);

		find();
	}

	/**
	 * Create the task detail panel for editing details.
	 * 
	 * @param mode			The mode or purpose of showing the task detail panel:
	 *				VIEW_TASK = View the task details
	 *				CREATE_TASK = Add a new task
	 * @param rowId			The row of the task in the table
	 */
	 
	private void taskDetail(byte mode,int rowId)
	{
		LightDateField taskDate = new LightDateField();				// Display field for the date of the task
		LightDateTimeField taskTime = new LightDateTimeField();				// Display field for the time of the task

		taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		if (details != null)
		{
			details.close();
		}
		
		// Highlight and position to the task user has chosen

		if (tasksModel.getRowCount() > 0)
		{
			tasksTable.clearSelection();
			tasksTable.addRowSelectionInterval(rowId,rowId);					// Highlight the selected row
		}

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (mode == VIEW_TASK)
		{
			// In view mode, every key column read here must hold a value. Fresh rows hold null IDs
			// until saved, and unboxing a null throws.
			long contactID = ((Long)tasksModel.getKeyValueAt(rowId,1)).longValue();
			String contactDetails = (String)tasksModel.getValueAt(rowId,3);

			try
			{
				taskDate.setDate((String)tasksModel.getValueAt(rowId,0));
			}
			
			catch(Exception e){}

			try
			{
				// The time cell holds only the time part, so the date text is prefixed to make a
				// full date-time.
				taskTime.setDateTime(taskDate.getText() + " " + (String)tasksModel.getValueAt(rowId,1));
			}
			
			catch(Exception e){}

			int taskType = ((Integer)tasksModel.getKeyValueAt(rowId,2)).intValue();
			int taskDuration = ((Integer)tasksModel.getKeyValueAt(rowId,3)).intValue();
			String taskNotes = (String)tasksModel.getValueAt(rowId,4);
			String postTaskNotes = (String)tasksModel.getValueAt(rowId,5);
			String userID = (String)tasksModel.getKeyValueAt(rowId,4);
			boolean closed = ((Boolean)tasksModel.getValueAt(rowId,7)).booleanValue();
			boolean reminder = ((Boolean)tasksModel.getKeyValueAt(rowId,5)).booleanValue();
			int reminderValue = ((Integer)tasksModel.getKeyValueAt(rowId,6)).intValue();
			boolean reminderDismissed = ((Boolean)tasksModel.getKeyValueAt(rowId,7)).booleanValue();
			Vector<Long> brandsDiscussedIDs = (Vector<Long>)tasksModel.getKeyValueAt(rowId,8);
			String brandsDiscussed = (String)tasksModel.getKeyValueAt(rowId,9);

			details = new TaskDetails(this,mode,rowId,Params.frame,true);
			details.viewDetails(contactID,contactDetails,taskType,taskDate.getDate(),taskTime.getDateTime(),taskDuration,userID,taskNotes,postTaskNotes,reminder,reminderValue,reminderDismissed,closed,brandsDiscussed,brandsDiscussedIDs);
		}
		else if (mode == CREATE_TASK)
		{
			details = new TaskDetails(this,mode,rowId,Params.frame,true);
			details.addDetails();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		tasksTable.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * The dialog window that the task detail window is being shown on has been closed.
	 * 
	 * @param taskModeParam		The mode that the task details panel was being shown:
	 *				VIEW_TASK = View task details
	 *				CREATE_TASK = Add a new task
	 * @param rowParam		The instance position in the list
	 */
	 
	public void dialogClosed(Byte taskModeParam,Integer rowParam)
	{
		// Update the column sizes and cell sizes

		setColumnSizes();
		setColumnCells();
		details = null;
	}

	/**
	 * Saves details for this task.
	 * 
	 * @param modeParam		The mode of this update operation:
	 *				VIEW_TASK = Save details for edited task
	 *				CREATE_TASK = Save details for new task
	 * @param rowParam		The instance position in the list (if any)
	 */
	 
	public void saveDetails(Byte modeParam,Integer rowParam)
	{
		byte mode = modeParam.byteValue();
		int row = rowParam.intValue();

		try
		{
			saveDetails(mode,row);
		}
		
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveDetails(byte mode,int row) throws Exception
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		LightDateField taskDate = new LightDateField();				// Display field for the date of the task
		LightDateTimeField taskTime = new LightDateTimeField();				// Display field for the time of the task

		taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

		taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,
								Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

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
		String brandsDiscussed = details.getBrandsDiscussed();

		int rowId = 0;

		if (mode == CREATE_TASK)
		{
			// A new task goes just below the selected row, or at the top when nothing is selected.
			if (tasksTable.getSelectedRowCount() > 0)		// Get selected row
			{
				rowId = tasksTable.getSelectedRow();
				rowId++;
			}

			tasksModel.addRow(rowId);
		}
		else
		{
			rowId = row;
		}

		tasksModel.setValueAt(taskDate.getText(),rowId,0);
		tasksModel.setValueAt(taskTime.getText(),rowId,1);
		tasksModel.setValueAt(TaskDetails.taskTypes[taskType],rowId,2);
		tasksModel.setValueAt(contactDetails,rowId,3);
		tasksModel.setValueAt(taskNotes,rowId,4);
		tasksModel.setValueAt(postTaskNotes,rowId,5);
		tasksModel.setValueAt(userName,rowId,6);
		tasksModel.setValueAt(new Boolean(closed),rowId,7);
		tasksModel.setKeyValueAt(new Long(contactID),rowId,1);
		tasksModel.setKeyValueAt(new Integer(taskType),rowId,2);
		tasksModel.setKeyValueAt(new Integer(taskDuration),rowId,3);
		tasksModel.setKeyValueAt(userID,rowId,4);
		tasksModel.setKeyValueAt(new Boolean(reminder),rowId,5);
		tasksModel.setKeyValueAt(new Integer(reminderValue),rowId,6);
		tasksModel.setKeyValueAt(new Boolean(reminderDismissed),rowId,7);
		tasksModel.setKeyValueAt(brandsDiscussedIDs,rowId,8);
		tasksModel.setKeyValueAt(brandsDiscussed,rowId,9);

		// The dialog can request a follow-up task. It is inserted below the current selection,
		// reusing the contact, and is always open and undismissed.
		if (details.getNewTask())
		{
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

			if (tasksTable.getSelectedRowCount() > 0)		// Get selected row
			{
				rowId = tasksTable.getSelectedRow();
				rowId++;
			}

			tasksModel.addRow(rowId);

			tasksModel.setValueAt(taskDate.getText(),rowId,0);
			tasksModel.setValueAt(taskTime.getText(),rowId,1);
			tasksModel.setValueAt(TaskDetails.taskTypes[taskType],rowId,2);
			tasksModel.setValueAt(contactDetails,rowId,3);
			tasksModel.setValueAt(taskNotes,rowId,4);
			tasksModel.setValueAt(postTaskNotes,rowId,5);
			tasksModel.setValueAt(userName,rowId,6);
			// A follow-up row is created open with its reminder not dismissed. Its brand key stays
			// null from addRow.
			tasksModel.setValueAt(new Boolean(false),rowId,7);
			tasksModel.setKeyValueAt(new Long(contactID),rowId,1);
			tasksModel.setKeyValueAt(new Integer(taskType),rowId,2);
			tasksModel.setKeyValueAt(new Integer(taskDuration),rowId,3);
			tasksModel.setKeyValueAt(userID,rowId,4);
			tasksModel.setKeyValueAt(new Boolean(reminder),rowId,5);
			tasksModel.setKeyValueAt(new Integer(reminderValue),rowId,6);
			tasksModel.setKeyValueAt(new Boolean(false),rowId,7);
		}

		tasksModel.fireTableChanged(null);
		setColumnSizes();
		setColumnCells();

		Params.frame.setCursor(Cursor.getDefaultCursor());		// Re-display cursor
		tasksTable.setCursor(Cursor.getDefaultCursor());

		// Highlight the changed row

		tasksTable.addRowSelectionInterval(rowId,rowId);

		if (mode == CREATE_TASK || details.getNewTask())
		{
			scrollRowToVisible(rowId);
		}

		// The dialog now views the saved row. Later saves from it update that row instead of
		// inserting a new one.
		details.setMode(VIEW_TASK);
		details.setRow(rowId);
		// Params.navigation.actionSave() is what writes the model rows to the database. The code
		// above only changes the model.
		Params.navigation.actionSave();

		if (tasksModel.getRowCount() < 1)
		{
			exportToExcel.setEnabled(false);
		}
		else
		{
			exportToExcel.setEnabled(true);
		}

		if (Params.myTasks != null)
		{
			Params.myTasks.refresh(true);
		}
	}

	private void scrollRowToVisible(int row)
	{
		JViewport viewport = tasksTableScrollPane.getViewport();
		Rectangle rect = tasksTable.getCellRect(row,0,true);

		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Initialises the screen when it becomes active.
	 */
	 
	public void init()
	{
		// Get the list of users

		try
		{
			getUsers();

			// The SYSTEM user starts with all tasks, and everyone else starts filtered to their
			// own.
			if (!"SYSTEM".equals(Params.userID))
			{
				user.setSelectedItem(Params.userName);				// Default to start with showing only the current user's tasks
			}
		}
		
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

		find();
	}

	/**
	 * Clear out all the search criteria fields.
	 */
	 
	public void clearFilter()
	{
		dateFrom.setSelectedDate(null);
		dateTo.setSelectedDate(null);
		dateToday.setSelected(true);
		dateThisWeek.setSelected(false);
		dateRange.setSelected(false);
		taskType.setSelectedIndex(0);

		if (!"SYSTEM".equals(Params.userID))
		{
			user.setSelectedItem(Params.userName);				// Default to start with showing only the current user's tasks
		}
		else
		{
			user.setSelectedIndex(0);
		}

		contactName.setText("");
		contactID = 0L;
		companyOrganisationName.setText("");
		showClosedTasks.setSelected(false);
	}

	/**
	 * Clear out all the fields.
	 */
	 
	public void clear()
	{
		clearFilter();					// Clear out the search filter criteria

		// Clear out the data in the table

		tasksModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		exportToExcel.setEnabled(false);
	}

	/**
	 * Finds tasks.
	 */
	 
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			tasksModel.executeQuery();
		}
		
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// Set the status message

		if (tasksModel.getRowCount() < 1)
		{
			// The model is emptied so that the grid and the navigation controls show no rows.
			tasksModel.clear();

			tasksModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
			exportToExcel.setEnabled(false);
		}
		else
		{
			tasksTable.addRowSelectionInterval(0,0);
			tasksTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);

			// Forward is only enabled here. It stays at whatever state it had when the first set
			// was also the last.
			if (!tasksModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}

			exportToExcel.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		tasksTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Add an instance.
	 */
	 
	public void add()
	{
		// Create a new instance
		
		if (details != null)
		{
			details.close();
		}

		taskDetail(CREATE_TASK,selectedRow);
	}

	/**
	 * Delete selected task.
	 */
	 
	public void delete() throws Exception
	{
		int rowId = 0;

		if (tasksTable.getSelectedRowCount() > 0)
		{
			rowId = tasksTable.getSelectedRow();

			int[] selectRows = tasksTable.getSelectedRows();

			// Work from the bottom up

			for (int i = tasksTable.getSelectedRowCount() - 1;i >= 0;i--)
			{
				rowId = selectRows[i];

				try
				{
					tasksModel.deleteRow(rowId);
				}
				
				catch(Exception e)
				{
					throw e;
				}

				if (tasksModel.getRowCount() > 0)
				{
					tasksTable.clearSelection();				// Ensure any selected rows are de-selected

					// After each delete the row above is selected, or row 0 if the top row was
					// removed.
					if (rowId == 0)
					{
						tasksTable.addRowSelectionInterval(0,0);
					}
					else
					{
						tasksTable.addRowSelectionInterval(rowId - 1,rowId - 1);
					}
				}
			}

			if (tasksModel.getRowCount() < 1)
			{
				exportToExcel.setEnabled(false);
			}
			else
			{
				exportToExcel.setEnabled(true);
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Saves details for one or more modified tasks.
	 */
	 
	public void save() throws Exception
	{
		try
		{
			tasksModel.save();
		}
		
		catch(Exception e)
		{
			throw e;
		}

		// Update the column sizes and cell sizes

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Checks if any instances are modified.
	 * 
	 * @return				Always false
	 */
	 
	public boolean modified()
	{
		return false;
	}

	/**
	 * Export the filtered list of tasks to Excel.
	 */
	 
	public void exportToExcel()
	{
		exportToExcel(Params.frame);
	}

	/**
	 * Export the filtered set of tasks to Excel.
	 * 
	 * @param parent			The parent frame
	 */
	 
	public void exportToExcel(JFrame parent)
	{
		String dialogTitle = "Export Tasks";
		String userID = null;						// User to filter against

		// The blank first entry means no user filter, which is passed as a null user ID.
		if (user.getSelectedIndex() > 0)
		{
			userID = getUserID((String)user.getSelectedItem());
		}

		try
		{
			File exportFile = new ExportTasksToExcel(Params.frame,dialogTitle,taskType.getSelectedIndex(),userID,contactID,dateToday.isSelected(),dateFrom.getSelectedDate(),dateTo.getSelectedDate(),showClosedTasks.isSelected(),companyOrganisationName.getText(),sortColumn,sortDirection).writeToFile();

			if (exportFile != null)
			{
				Desktop.open(exportFile);
			}
		}
		
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	//---------------------------------------------------------------------------------------------

	class TasksModel extends AbstractTableModel				// Table model for the results table
	{
		String query;					// The query to execute
		String countQuery;					// The query to execute to work out how many records there are in total
		ResultSet resultSet;					// Current result set being processed

		String columnNames[] = {"Date","Time","Type","Contact","Pre-Task Notes","Post-Task Notes","User","Closed"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();				// The entries to display on the table
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();					// The keys for the entries
		Vector<Integer> modifiedRows = new Vector<Integer>();				// The rows that have been modified in the table since last save
		boolean endOfRecords = false;						// True if the last set of entries has been gathered
		/**
		 * This is 1-based, so 1 means the first set is showing and the back button is disabled.
		 */
		int firstRecordSetRow = 1;						// First position in entire result set of the first entry in the current set
		int lastRecordSetRow = 0;						// Last position in entire result set of the last entry in the current set
		int numRecords = 0;						// Num records in entire result set
		int numCurrentSetRows = 0;						// Num records in current set
		/**
		 * This is the page size, and all paging arithmetic works in whole sets of this many rows.
		 */
		int numRecordSetRows = 200;						// Max entries from database to show in one set

		/**
		 * Constructor.
		 */
		 
		public TasksModel()
		{
		}

		/**
		 * Executes the query to get instances.
		 */
		 
		public void executeQuery() throws Exception
		{
			query = " select tblTask.ID,"
					+ "	 tblTask.TaskType,"
					+ "	 tblTask.TaskDate,"
					+ "	 tblTask.TaskTime,"
					+ "	 tblTask.TaskDuration,"
					+ "	 tblContact.ID,"
					+ "	 tblContact.ParentID,"
					+ "	 tblContact.ParentType,"
					+ "	 tblContact.Salutation,"
					+ "	 tblContact.Forenames,"
					+ "	 tblContact.Surname,"
					+ "     tblContact.Telephone,"
					+ "	 tblTask.UserID,"
					+ "	 tblUser.UserName,"
					+ "	 tblTask.Reminder,"
					+ "	 tblTask.ReminderValue,"
					+ "	 tblTask.ReminderDismissed,"
					+ "	 tblTask.Closed,"
					+ "	 tblTask.Notes,"
					+ "	 tblTask.PostTaskNotes"
					+ " from   (tblTask left join tblContact on"
					+ "     tblContact.ID = tblTask.ContactID) left join tblUser on"
					+ "     tblUser.UserID = tblTask.UserID";

			countQuery = " select count(*)"
					+ " from   (tblTask left join tblContact on"
					+ "     tblContact.ID = tblTask.ContactID) left join tblUser on"
					+ "     tblUser.UserID = tblTask.UserID";

			String whereClause = null;

			if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
			{
				// Get tasks for this user and any further users the user may have rights to

				String currentUserID = StringManager.SQLStringFormat(Params.userID);

				// With security on, non-SYSTEM users see their own tasks plus the tasks of users
				// granted to them in tblTaskAccessRights. Every other filter is ANDed onto this.
				whereClause = " where    (tblUser.UserID = '" + currentUserID + "'"
							+ " or tblUser.UserID in (select TaskUserID"
							+ " from tblTaskAccessRights"
							+ " where UserID = '" + currentUserID + "'))";
			}

			// Index 0 of the user list is the blank entry added by getUsers, meaning "any user".
			// The same convention applies to taskType.
			if (user.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					whereClause = " where tblTask.UserID = '" + StringManager.SQLStringFormat(getUserID((String)user.getSelectedItem())) + "'";
				}
				else
				{
					whereClause = whereClause + " and tblTask.UserID = '" + StringManager.SQLStringFormat(getUserID((String)user.getSelectedItem())) + "'";
				}
			}

			if (taskType.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					// The task type is filtered by its position in the combo. This assumes the
					// list order in TaskDetails.taskTypes matches the stored TaskType codes.
					whereClause = " where tblTask.TaskType = " + taskType.getSelectedIndex();
				}
				else
				{
					whereClause = whereClause + " and tblTask.TaskType = " + taskType.getSelectedIndex();
				}
			}

			if (contactID > 0L)
			{
				if (whereClause == null)
				{
					whereClause = " where	 tblTask.ContactID = " + contactID;
				}
				else
				{
					whereClause = whereClause + " and    tblTask.ContactID = " + contactID;
				}
			}

			// The Today and ranged filters are mutually exclusive because the radio buttons share
			// one ButtonGroup.
			if (dateToday.isSelected())
			{
				LightDateField today = new LightDateField();
				today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				today.setDate(Params.getCurrentDate());

				if (whereClause == null)
				{
					whereClause = " where tblTask.TaskDate = " + today.getDBQueryDate();
				}
				else
				{
					whereClause = whereClause + " and tblTask.TaskDate = " + today.getDBQueryDate();
				}
			}
			
			// This week uses the same from/to pickers as the explicit range. The dateThisWeek
			// handler fills them with Sunday to Saturday before searching.
			if (dateThisWeek.isSelected() || dateRange.isSelected())
			{
				LightDateField dtFrom = new LightDateField();
				dtFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				dtFrom.setDate(dateFrom.getSelectedDate());
				LightDateField dtTo = new LightDateField();
				dtTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				dtTo.setDate(dateTo.getSelectedDate());

				if (whereClause == null)
				{
					whereClause = " where tblTask.TaskDate between " + dtFrom.getDBQueryDate() + " and " + dtTo.getDBQueryDate();
				}
				else
				{
					whereClause = whereClause + " and tblTask.TaskDate between " + dtFrom.getDBQueryDate() + " and " + dtTo.getDBQueryDate();
				}
			}

			if (!showClosedTasks.isSelected())
			{
				if (whereClause == null)
				{
					// A null Closed value counts as open, so rows that were never flagged still
					// appear.
					whereClause = " where (tblTask.Closed is null or tblTask.Closed = 'F')";
				}
				else
				{
					whereClause = whereClause + " and (tblTask.Closed is null or tblTask.Closed = 'F')";
				}
			}

			if (!companyOrganisationName.getText().equals(""))
			{
				String companyName = StringManager.SQLStringFormat(companyOrganisationName.getText());		// Escaped for use in the query

				if (whereClause == null)
				{
					whereClause = " where ((tblContact.ParentType = 1 and tblContact.ParentID in (select ID from tblSupplier where Name like '%" + companyName + "%')) or     (tblContact.ParentType = 2 and tblContact.ParentID in (select ID from tblShippingCompany where Name like '%" + companyName + "%')) or     (tblContact.ParentType = 5 and ParentID in (select ID from tblPalletServiceCompany where Name like '%" + companyName + "%')) or     (tblContact.ParentType = 6 and ParentID in (select ID from tblCourier where Name like '%" + companyName + "%')) or     (tblContact.ParentType = 3 and tblContact.ParentID in (select ID from tblWarehouse where Name like '%" + companyName + "%')) or     (tblContact.ParentType = 4 and tblContact.ParentID in (select ID from tblCustomer where TradingName like '%" + companyName + "%')))";
				}
				else
				{
					whereClause = whereClause + " and ((tblContact.ParentType = 1 and tblContact.ParentID in (select ID from tblSupplier where Name like '%" + companyName + "%')) or   (tblContact.ParentType = 2 and tblContact.ParentID in (select ID from tblShippingCompany where Name like '%" + companyName + "%')) or   (tblContact.ParentType = 5 and ParentID in (select ID from tblPalletServiceCompany where Name like '%" + companyName + "%')) or   (tblContact.ParentType = 6 and ParentID in (select ID from tblCourier where Name like '%" + companyName + "%')) or   (tblContact.ParentType = 3 and tblContact.ParentID in (select ID from tblWarehouse where Name like '%" + companyName + "%')) or   (tblContact.ParentType = 4 and tblContact.ParentID in (select ID from tblCustomer where TradingName like '%" + companyName + "%')))";				
				}
			}

			// The same WHERE clause goes onto both queries so that the "of N" total matches the
			// rows that are paged through.
			if (whereClause != null)
			{
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			// Add the required ordering

			if (sortColumn == 0)		// Task date
			{
				query = query + " order by tblTask.TaskDate " + sortDirection;
			}

			if (sortColumn == 1)		// Task time
			{
				query = query + " order by tblTask.TaskTime " + sortDirection;
			}

			if (sortColumn == 2)		// Task type
			{
				query = query + " order by tblTask.TaskType " + sortDirection;
			}

			if (sortColumn == 6)		// User
			{
				query = query + " order by tblUser.UserName " + sortDirection;
			}

			if (sortColumn == 7)		// Closed
			{
				query = query + " order by tblTask.Closed " + sortDirection;
			}

			try
			{
				// A failed count only shows a dialog. Paging still proceeds with numRecords left
				// at 0.
				getNumRecords();
			}
			
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",
								JOptionPane.ERROR_MESSAGE);
			}

			// The paging state is reset so that nextRecordSet() loads rows 1 to numRecordSetRows
			// of the new result. It must come after the query and the count are rebuilt.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;					// Will start from the first row
			endOfRecords = false;
			
			try
			{
				nextRecordSet();
			}
			
			catch(Exception e)
			{
				throw e;
			}
		}

		/**
		 * Gets the total number of records that match the search criteria and constraints.
		 */
		 
		public void getNumRecords() throws Exception
		{
			// Get total number of records that match the search criteria

			numRecords = 0;

			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Gets the next <n> records and sets up for displaying them.
		 */
		 
		public void nextRecordSet() throws Exception
		{
			// Once the final set has been loaded there is nothing left to fetch. The model and the
			// label keep showing that final set.
			if (endOfRecords)
			{
				return;
			}

			// The row vectors are only replaced after any unsaved edits have been handled. If the
			// user declines, the current set stays untouched.
			if (!Params.navigation.saveModifications())	// Prompt to save any modified records if required
			{
				return;
			}

			// The vectors are replaced rather than cleared. modifiedRows holds row indices, and
			// those are only valid within the current set.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Skip to the last record processed

			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;

				// Paging re-runs the full query and steps forward one row at a time past every row
				// already shown. With 200 rows per set, reaching the third set means calling
				// next() 400 times. The loop ends with firstRecordSetRow one past
				// lastRecordSetRow, which makes it the first row of the new set.
				while ((firstRecordSetRow <= lastRecordSetRow))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try
			{
				loadRecordSet();
			}
			
			catch(Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Gets the previous <n> records and sets up for displaying them.
		 */
		 
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)			// Already at the start
			{
				return;
			}

			if (!Params.navigation.saveModifications())	// Prompt to save any modified records if required
			{
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Skip back to the last to last record processed

			if (firstRecordSetRow > 1)
			{
				// Moving backwards always leaves rows after the current set, so the forward button
				// can be enabled again.
				endOfRecords = false;

				firstRecordSetRow = 1;

				// To go back one set, the cursor is rewound past the current set and the set
				// before it. For example, with lastRecordSetRow 400 and 200 rows in the current
				// set, the target is 400 - (200 + 200) = 0. No rows are skipped, firstRecordSetRow
				// stays 1, and rows 1-200 are reloaded.
				while ((firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}

				// This must be set before loadRecordSet(), because that method increments
				// lastRecordSetRow once per loaded row. After the reload it points at the last row
				// of the set being shown again.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);					// Set last record processed back
			}

			try
			{
				loadRecordSet();
			}
			
			catch(Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Loads the <n> row result set from the query result.
		 */
		 
		private void loadRecordSet() throws Exception
		{
			LightDateField taskDate = new LightDateField();				// Display field for the date of the task
			taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			LightDateTimeField taskTime = new LightDateTimeField();				// Display field for the time of the task
			taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
			taskTime.setShowDatePart(false);

			numCurrentSetRows = 0;

			// This loads at most numRecordSetRows rows. If next() fails early, the result is
			// exhausted and endOfRecords is set, which disables forward navigation.
			for (int row = 0;row < numRecordSetRows;row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				long ID = resultSet.getLong(1);
				int taskType = resultSet.getInt(2);
				taskDate.setDate(resultSet.getDate(3));
				taskTime.setDateTime(resultSet.getTimestamp(4));
				int taskDuration = resultSet.getInt(5);
				long contactID = resultSet.getLong(6);
				long parentID = resultSet.getLong(7);
				int parentType = resultSet.getInt(8);
				String salutation = resultSet.getString(9);
				String forenames = resultSet.getString(10);
				String surname = resultSet.getString(11);
				String telephone = resultSet.getString(12);
				String userID = resultSet.getString(13);
				String userName = resultSet.getString(14);
				String rem = resultSet.getString(15);
				int reminderValue = resultSet.getInt(16);
				String dismissed = resultSet.getString(17);
				String taskClosed = resultSet.getString(18);
				String taskNotes = resultSet.getString(19);
				String postTaskNotes = resultSet.getString(20);

				if (salutation != null)
				{
					salutation = salutation.trim();
				}

				if (forenames != null)
				{
					forenames = forenames.trim();
				}

				if (surname != null)
				{
					surname = surname.trim();
				}

				if (telephone != null)
				{
					telephone = telephone.trim();
				}

				if (userID != null)
				{
					userID = userID.trim();
				}

				if (userName != null)
				{
					userName = userName.trim();
				}

				if (taskNotes != null)
				{
					taskNotes = taskNotes.trim();
				}

				if (postTaskNotes != null)
				{
					postTaskNotes = postTaskNotes.trim();
				}

				boolean reminder = false;
				
				if (rem != null && rem.equals("T"))
				{
					reminder = true;
				}

				boolean reminderDismissed = false;
				
				if (dismissed != null && dismissed.equals("T"))
				{
					reminderDismissed = true;
				}

				boolean closed = false;
				
				if (taskClosed != null && taskClosed.equals("T"))
				{
					closed = true;
				}

				String contactName = Params.formatName(salutation,forenames,surname);

				if (telephone != null && !telephone.equals(""))
				{
					contactName = contactName + " (Tel:" + telephone + ")";
				}

				// Get the name of the entity that the contact's parent
				// is and the parent's address

				String entityName = "";
				String address = "";

				// The parent entity's table and its name column are chosen by indexing
				// Params.entityTable and Params.entityName with parentType. A parentType outside
				// those arrays throws here. A task with no contact reads back as 0 from
				// getLong/getInt.
				String query2 =
						" select " + Params.entityTable[parentType] + "." + Params.entityName[parentType] + ","
					+ "        tblAddress.Line1,"
					+ "        tblAddress.Line2,"
					+ "        tblAddress.Line3,"
					+ "        tblAddress.Town,"
					+ "        tblAddress.County,"
					+ "        tblAddress.Postcode,"
					+ "        tblAddress.Country"
					+ " from   " + Params.entityTable[parentType] + " left join tblAddress on"
					+ "	 " + Params.entityTable[parentType] + ".AddressID = tblAddress.ID"
					+ " where  " + Params.entityTable[parentType] + ".ID = " + parentID;

				// A second statement is used for this nested lookup, because db_statement still
				// holds the open outer result set that the loop is reading.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				if (resultSet2.next())
				{
					entityName = resultSet2.getString(1);
					String line1 = resultSet2.getString(2);
					String line2 = resultSet2.getString(3);
					String line3 = resultSet2.getString(4);
					String town = resultSet2.getString(5);
					String county = resultSet2.getString(6);
					String postcode = resultSet2.getString(7);
					String country = resultSet2.getString(8);

					if (entityName != null)
					{
						entityName = entityName.trim();
					}
					else
					{
						entityName = "";
					}

					if (line1 != null)
					{
						line1 = line1.trim();
					}

					if (line2 != null)
					{
						line2 = line2.trim();
					}

					if (line3 != null)
					{
						line3 = line3.trim();
					}

					if (town != null)
					{
						town = town.trim();
					}

					if (county != null)
					{
						county = county.trim();
					}

					if (postcode != null)
					{
						postcode = postcode.trim();
					}

					if (country != null)
					{
						country = country.trim();
					}

					address = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
				}

				resultSet2.close();

				// Check for any brands that the contact has discussed

				String brandsDiscussed = "";
				Vector<Long> brandsDiscussedIDs = new Vector<Long>();

				query2 =
							" select tblBrand.ID,"
						+ "        tblBrand.Name"
						+ " from   tblTaskBrand,"
						+ "        tblBrand"
						+ " where  tblBrand.ID = tblTaskBrand.BrandID and"
						+ "    tblTaskBrand.TaskID = " + ID;

				resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next())
				{
					long brandID = resultSet2.getLong(1);
					String brandName = resultSet2.getString(2);

					if (brandName != null)
					{
						brandName = brandName.trim();
					}

					brandsDiscussedIDs.addElement(new Long(brandID));

					if (!brandsDiscussed.equals(""))
					{
						brandsDiscussed = brandsDiscussed + ", ";
					}

					brandsDiscussed = brandsDiscussed + brandName;
				}

				resultSet2.close();

				// Add the details to the table

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(taskDate.getText());
				newRow.addElement(taskTime.getText());
				newRow.addElement(TaskDetails.taskTypes[taskType]);
				// The contact cell is three lines separated by newlines: name (with phone), entity
				// name, and address. The multi-line renderer and the tall rows depend on this
				// layout.
				newRow.addElement(contactName + "\n" + entityName + "\n" + address);
				newRow.addElement(taskNotes);
				newRow.addElement(postTaskNotes);
				newRow.addElement(userName);
				newRow.addElement(new Boolean(closed));
				rows.addElement(newRow);

				// This is the order of key columns per row: 0 ID, 1 contact ID, 2 task type, 3
				// duration, 4 user ID, 5 reminder, 6 reminder minutes, 7 dismissed, 8 brand IDs, 9
				// brand names. getKeyValueAt callers cast by these positions.
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				newKey.addElement(new Long(contactID));
				newKey.addElement(new Integer(taskType));
				newKey.addElement(new Integer(taskDuration));
				newKey.addElement(userID);
				newKey.addElement(new Boolean(reminder));
				// This value is autoboxed to an Integer, the same type the casts in taskDetail and
				// save expect.
				newKey.addElement(reminderValue);
				newKey.addElement(new Boolean(reminderDismissed));
				newKey.addElement(brandsDiscussedIDs);
				newKey.addElement(brandsDiscussed);
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}
			
			try
			{
				fireTableChanged(null);				// Notify any listeners of a change in the table model
			}
			
			catch(Exception e){}

			// Set the status message

			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Resets the model to no entries (i.e. but with the specified column headings).
		 */
		 
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			}
			
			catch(Exception e){}
		}

		/**
		 * Adds a row to the model.
		 * 
		 * @param rowId			Row position in list to add the instance
		 */
		 
		public void addRow(int rowId)
		{
			// Stored modification indices at or after the insert point move down by one, so they
			// keep pointing at the same rows once the new row is inserted.
			for (int i = 0;i < modifiedRows.size();i++)
			{
				int row = modifiedRows.elementAt(i).intValue();

				if (row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1),i);			// Shift the position of this modification
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);				// Date
			newRow.addElement(null);				// Time
			newRow.addElement(null);				// Task type
			newRow.addElement(null);				// Contact details
			newRow.addElement(null);				// Pre Task Notes
			newRow.addElement(null);				// Post Task Notes
			newRow.addElement(null);				// User
			// Closed and the reminder flags start as Boolean false rather than null, because
			// save() and taskDetail unbox them directly.
			newRow.addElement(new Boolean(false));		// Closed
			rows.insertElementAt(newRow,rowId);

			Vector<Object> newKey = new Vector<Object>();
			// A null ID marks a row that has never been stored. checkDBRow treats it as not in the
			// database, and save() inserts it.
			newKey.addElement(null);				// ID
			newKey.addElement(null);				// Contact ID
			newKey.addElement(null);				// Task Type
			newKey.addElement(null);				// Task Duration
			newKey.addElement(null);				// UserID
			newKey.addElement(new Boolean(false));		// Reminder
			newKey.addElement(null);				// Reminder Value
			newKey.addElement(new Boolean(false));		// Reminder Dismissed
			newKey.addElement(null);				// Brands Discussed IDs
			newKey.addElement(null);				// Brands Discussed Names

			keys.insertElementAt(newKey,rowId);

			// The new row is always recorded as modified, so save() will insert it.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)				// If not already in the list
			{
				modifiedRows.addElement(new Integer(rowId));
			}

			try
			{
				fireTableChanged(null);		// Notify any listeners of a change in the table model
			}
			
			catch(Exception e){}
		}

		/**
		 * Refresh a row - reload the task's contact details.
		 * 
		 * @param row			Row to refresh
		 */
		 
		public void refreshRow(int row) throws Exception
		{
			long ID = ((Long)getKeyValueAt(row,0)).longValue();

			String contactName = "";
			String entityName = "";
			String address = "";
			String telephone = "";

			String query =
					" select tblContact.ID,"
				+ "	 tblContact.ParentID,"
				+ "	 tblContact.ParentType,"
				+ "	 tblContact.Salutation,"
				+ "	 tblContact.Forenames,"
				+ "	 tblContact.Surname,"
				+ "	 tblContact.Telephone"
				+ " from   tblTask left join tblContact on"
				+ "     tblContact.ID = tblTask.ContactID"
				+ " where  tblTask.ID = " + ID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					resultSet.getLong(1);
					long parentID = resultSet.getLong(2);
					byte parentType = resultSet.getByte(3);
					String salutation = resultSet.getString(4);
					String forenames = resultSet.getString(5);
					String surname = resultSet.getString(6);
					telephone = resultSet.getString(7);

					contactName = Params.formatName(salutation,forenames,surname);

					if (telephone != null && !telephone.equals(""))
					{
						contactName = contactName + " (Tel:" + telephone + ")";
					}

					// Get the name of the entity that the contact's parent
					// is and the parent's address

					String query2 =
							" select " + Params.entityTable[parentType] + ".Name,"
						+ "        tblAddress.Line1,"
						+ "        tblAddress.Line2,"
						+ "        tblAddress.Line3,"
						+ "        tblAddress.Town,"
						+ "        tblAddress.County,"
						+ "        tblAddress.Postcode,"
						+ "        tblAddress.Country"
						+ " from   " + Params.entityTable[parentType] + " left join tblAddress on"
						+ "	 " + Params.entityTable[parentType] + ".AddressID = tblAddress.ID"
						+ " where  " + Params.entityTable[parentType] + ".ID = " + parentID;

					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

					if (resultSet2.next())
					{
						entityName = resultSet2.getString(1);
						String line1 = resultSet2.getString(2);
						String line2 = resultSet2.getString(3);
						String line3 = resultSet2.getString(4);
						String town = resultSet2.getString(5);
						String county = resultSet2.getString(6);
						String postcode = resultSet2.getString(7);
						String country = resultSet2.getString(8);

						if (entityName != null)
						{
							entityName = entityName.trim();
						}
						else
						{
							entityName = "";
						}

						if (line1 != null)
						{
							line1 = line1.trim();
						}

						if (line2 != null)
						{
							line2 = line2.trim();
						}

						if (line3 != null)
						{
							line3 = line3.trim();
						}

						if (town != null)
						{
							town = town.trim();
						}

						if (county != null)
						{
							county = county.trim();
						}

						if (postcode != null)
						{
							postcode = postcode.trim();
						}

						if (country != null)
						{
							country = country.trim();
						}

						address = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
					}

					resultSet2.close();
				}

				resultSet.close();
			}
			
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Display the updated contact/address details

			setValueAt(contactName + "\n" + entityName + "\n" + address,row,3);

			try
			{
				fireTableChanged(null);		// Notify any listeners of a change in the table model
			}
			
			catch(Exception e){}
		}

		/**
		 * Deletes a row (entry) from the model.
		 * 
		 * @param rowId			Row to remove
		 */
		 
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// Only rows already present in tblTask issue a DELETE. Unsaved rows are simply
				// removed from the model.
				if (checkDBRow(rowId))				// Check if this in the database
				{
					long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
					String delete = "";

					delete = " delete from tblTask"
							+ " where  ID = " + ID;

					try
					{
						Params.db_statement.executeUpdate(delete);
					}
					
					catch(SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			
			catch(Exception e)
			{
				throw e;
			}

			// Remove from the list of modified records

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				modifiedRows.remove(new Integer(rowId));
			}

			for (int i = 0;i < modifiedRows.size();i++)
			{
				int row = modifiedRows.elementAt(i).intValue();

				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1),i);			// Shift the position of this modification up
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Save new or modified rows.
		 */
		 
		public void save() throws Exception
		{
			String saveStatement = "";
			LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);

			// Every row flagged since the last save is written. Rows without an ID are inserted,
			// and the rest are updated in full.
			for (int row = 0;row < modifiedRows.size();row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();

				long contactID = ((Long)getKeyValueAt(rowId,1)).longValue();
				int taskType = ((Integer)getKeyValueAt(rowId,2)).intValue();

				try
				{
					taskDate.setDate((String)getValueAt(rowId,0));
				}
				
				catch(Exception e){}
	
				try
				{
					taskTime.setDateTime(taskDate.getText() + " " + (String)getValueAt(rowId,1));
				}
				
				catch(Exception e){}

				int taskDuration = ((Integer)getKeyValueAt(rowId,3)).intValue();
				String taskNotes = (String)getValueAt(rowId,4);
				String postTaskNotes = (String)getValueAt(rowId,5);
				String userID = (String)getKeyValueAt(rowId,4);
				boolean taskClosed = ((Boolean)getValueAt(rowId,7)).booleanValue();
				boolean rem = ((Boolean)getKeyValueAt(rowId,5)).booleanValue();
				int reminderValue = ((Integer)getKeyValueAt(rowId,6)).intValue();
				boolean dismissed = ((Boolean)getKeyValueAt(rowId,7)).booleanValue();
				Vector<Long> brandsDiscussedIDs = (Vector<Long>)getKeyValueAt(rowId,8);

				// Quoting is added only when a value is present. A null string is concatenated as
				// the SQL literal null.
				if (userID != null)
				{
					userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
				}

				if (taskNotes != null)
				{
					taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
				}

				if (postTaskNotes != null)
				{
					postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";
				}

				String closed = "'F'";

				if (taskClosed)
				{
					closed = "'T'";
				}

				String reminder = "'F'";

				if (rem)
				{
					reminder = "'T'";
				}

				String reminderDismissed = "'F'";

				if (dismissed)
				{
					reminderDismissed = "'T'";
				}

				// The reminder fires reminderValue minutes before the task time. For example, a
				// task at 10:00 with a value of 15 gives 09:45.
				reminderDateTime.setDateTime(taskTime.getText());
				reminderDateTime.getDateTime().add(Calendar.MINUTE,reminderValue * -1);			// Date/time at which reminder should be triggered

				long ID = 0L;
				
				try
				{
					if (checkDBRow(rowId))				// Check if this row is in the database
					{
						// Update

						ID = ((Long)getKeyValueAt(rowId,0)).longValue();
						
						saveStatement = " update tblTask"
										+ " set    ContactID = " + contactID + ","
										+ "	 TaskType = " + taskType + ","
										+ "	 TaskDate = " + taskDate.getDBDate() + ","
										+ "	 TaskTime = " + taskTime.getDBDateTime() + ","
										+ "	 TaskDuration = " + taskDuration + ","
										+ "	 UserID = " + userID + ","
										+ "	 Reminder = " + reminder + ","
										+ "	 ReminderValue = " + reminderValue + ","
										+ "	 ReminderDateTime = " + reminderDateTime.getDBDateTime() + ","
										+ "	 ReminderDismissed = " + reminderDismissed + ","
										+ "	 Closed = " + closed + ","
										+ "	 Notes = " + taskNotes + ","
										+ "	 PostTaskNotes = " + postTaskNotes
										+ " where	 ID = " + ID;

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						// Insert

						try
						{
							// The generated ID is stored back into the key before the INSERT. This
							// lets the brand rows below, and later saves, refer to it.
							ID = IDGenerator.getID("tblTask","ID");				// Get the system ID
							setKeyValueAt(new Long(ID),rowId,0);
						}
						
						catch(Exception e)
						{
							throw e;
						}

						saveStatement = " insert into tblTask"
										+ " (ID,"
										+ "	 ContactID,"
										+ "	 TaskType,"
										+ "	 TaskDate,"
										+ "	 TaskTime,"
										+ "	 TaskDuration,"
										+ "	 UserID,"
										+ "	 Reminder,"
										+ "	 ReminderValue,"
										+ "	 ReminderDateTime,"
										+ "	 ReminderDismissed,"
										+ "	 Closed,"
										+ "	 Notes,"
										+ "	 PostTaskNotes)"
										+ " values (" + ID + ","
										+ contactID + ","
										+ taskType + ","
										+ taskDate.getDBDate() + ","
										+ taskTime.getDBDateTime() + ","
										+ taskDuration + ","
										+ userID + ","
										+ reminder + ","
										+ reminderValue + ","
										+ reminderDateTime.getDBDateTime() + ","
										+ reminderDismissed + ","
										+ closed + ","
										+ taskNotes + ","
										+ postTaskNotes + ")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Update the contact's history with this instance being set up

						int contactHistoryID = getContactHistoryID(contactID);
						// The doubled single quotes produce a SQL string literal that contains the
						// task type in quotes.
						String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";						

						saveStatement = " insert into tblContactHistory"
										+ "   (ContactID,"
										+ "    ID,"
										+ "    ContactDateTime,"
										+ "    ContactType,"
										+ "    MadeOrReceived,"
										+ "    UserID,"
										+ "    TaskID,"
										+ "    ContactNotes) values ("
										+ contactID + ","
										+ contactHistoryID + ","
										+ taskTime.getDBDateTime() + "," 
										+ 7 + ","
										+ 1 + ","
										+ "'" + StringManager.SQLStringFormat(Params.userID) + "',"
										+ ID + ","
						    			+ notes + ")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				
				catch(Exception e)
				{
					throw e;
				}

				// Replace the brands discussed: delete them all and insert the current list

				saveStatement = " delete from tblTaskBrand"
							+ " where  TaskID = " + ID;

				try
				{
					Params.db_statement.executeUpdate(saveStatement);
				}
				
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				if (brandsDiscussedIDs != null && !brandsDiscussedIDs.isEmpty())			// If there are any brands rows for this task
				{
					for (int i = 0;i < brandsDiscussedIDs.size();i++)			// Add new
					{
						long brandID = brandsDiscussedIDs.elementAt(i).longValue();

						saveStatement = " insert into tblTaskBrand"
									+ " (TaskID,"
									+ "	 BrandID)"
									+ " values (" + ID + ","
									+ brandID + ")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
			}

			// The modified list is cleared only after every row has been written. If a row fails,
			// the exception leaves all rows still flagged.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Gets the next available ID for a contact's history.
		 * 
		 * @param contactID		The contact ID
		 * @return			The next available contact history ID
		 */
		 
		private int getContactHistoryID(long contactID) throws Exception
		{
			int contactHistoryID = 0;

			String query = " select max(ID)"
					   + " from   tblContactHistory"
					   + " where  ContactID = " + contactID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					contactHistoryID = resultSet.getInt(1);
				}

				resultSet.close();
			}
			
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			contactHistoryID++;

			return contactHistoryID;
		}

		/**
		 * Checks if the table row is stored in the database.
		 * 
		 * @param rowId			Row to check
		 * @return			True if the record exists in the database
		 */
		 
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

			// A null ID means the row was never stored, so no query is run.
			if (getKeyValueAt(rowId,0) != null)
			{
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();

				try
				{
					String query = " select 0"
							 + " from   tblTask"
							 + " where  ID = " + ID;

					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next())
					{
						DBrecord = true;
					}

					resultSet.close();
				}
				
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Despite its name, this returns the total matching count numRecords, which the label
		 * shows as "of N".
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		public Class getColumnClass(int column)
		{
			if (column == 0)
			{
				return String.class;
			}
			
			if (column == 1)
			{
				return String.class;
			}
			
			if (column == 2)
			{
				return String.class;
			}
			
			if (column == 3)
			{
				return String.class;
			}
			
			if (column == 4)
			{
				return String.class;
			}
			
			if (column == 5)
			{
				return String.class;
			}
			
			if (column == 6)
			{
				return String.class;
			}
			
			if (column == 7)
			{
				return Boolean.class;
			}
			
			return Object.class;
		}

		public boolean isCellEditable(int row,int column)
		{
			// Only the Contact, Pre-Task Notes and Post-Task Notes columns are editable

			if (column != 3 && column != 4 && column != 5)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		public Object getValueAt(int aRow,int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow,int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);

			return key.elementAt(aColumn);
		}

		/**
		 * Any cell write, including one made through the table's editors, marks the row for
		 * saving.
		 */
		public void setValueAt(Object value,int row,int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)									// If not already in the list
			{
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);

			dataRow.setElementAt(value,column);

			fireTableCellUpdated(row,column);
		}

		/**
		 * Key changes do not flag the row. Callers that change keys also call setValueAt on the
		 * row.
		 */
		public void setKeyValueAt(Object value,int row,int column)
		{
			Vector<Object> key = keys.elementAt(row);

			key.setElementAt(value,column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
}
