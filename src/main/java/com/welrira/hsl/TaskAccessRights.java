package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
Panel providing records maintenance functionality for tblTaskAccessRights table.

Enables user to add and delete task access rights for the selected user.
*/

class TaskAccessRights extends JPanel {
	private String   userID;
	
	private TaskAccessRightsModel taskAccessRightsModel	= new TaskAccessRightsModel();
	private JTable		      taskAccessRightsTable = new JTable(taskAccessRightsModel);
	private JScrollPane	  taskAccessRightsTableScrollPane = new JScrollPane(taskAccessRightsTable);
	private JButton		  navigateBack;
	private JButton		  navigateForward;
	private JLabel		  navigateLabel	= new JLabel();
	
        /**
         * Specifies what column value to sort by
         */
	private int		  sortColumn	= 0;
        
        /**
         * Specifies the sort direction, either asc or desc
         */
	private String		  sortDirection	= "asc";
	
	private KeyEvent	  lastKeyEvent;

        
        
        /**
         * Constructor - create panel and table for task access rights
         */        
	TaskAccessRights() {

		// Panel and layout
		
		JPanel      controlPanel;
		JPanel		navigationPanel;

		Box         workBox;
		Box         controlBox;
		Box         detailBox;
		Box         navigationBox;

		// Setup controls and navigational components

		controlPanel    = setupControlPanel();
		resultsTable();
		navigationPanel = setupNavigationPanel();

		// Layout components
		
		workBox          = Box.createVerticalBox();
		controlBox       = Box.createHorizontalBox();
		detailBox		 = Box.createHorizontalBox();
		navigationBox	 = Box.createHorizontalBox();
		controlBox.add(controlPanel);
		detailBox.add(taskAccessRightsTableScrollPane);	
		navigationBox.add(navigationPanel);
		workBox.add(controlBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

        
        /**
         * Setup the control panel, which includes Add and Delete buttons
         * 
         * @return - Panel containing controls
         */        
	private JPanel setupControlPanel() {

		// Buttons

		JButton addButton;
		JButton deleteButton;

		addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});

		deleteButton = new JButton(Images.deleteIcon);
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);	
				}
			}
		});
		try {
			// If checking the permission throws an exception, the delete button is left enabled.
			deleteButton.setEnabled(Params.deleteRecordsEnabled());
		}
		catch (Exception ex) {}	
		
		// Add buttons into control panel
		
		JPanel		  controlPanel;
		
		controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);

		return controlPanel;
	}

        
        /**
         * Initialise the task access rights records table
         */
	private void resultsTable() {
		taskAccessRightsTable.setPreferredScrollableViewportSize(new Dimension(220, 150));
		setColumnSizes();
		setColumnCells();
		taskAccessRightsTable.setShowHorizontalLines(false);

		//Listen for clicks on the column headings

		JTableHeader th = taskAccessRightsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = taskAccessRightsTable.getColumnModel();
				int viewColumn               = columnModel.getColumnIndexAtX(e.getX());
				int column                   = taskAccessRightsTable.convertColumnIndexToModel(viewColumn);

				// Only single clicks on a real column re-sort. A click on the same column switches
				// the direction, and a click on a different column starts ascending.
				if ((e.getClickCount() == 1) && (column != -1)) {

					// Establish sort direction

					if (column == sortColumn) {		// switch ascending/descending sort
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else {
						sortDirection	= "asc";
					}
					sortColumn		= column;

					// Find task access rights

					find();
				}
			}
		});
	}

        
        /**
         * Setup the navigation panel which includes Forward and Back buttons to move through records pages
         * 
         * @return - Panel containing the navigation controls
         */
	private JPanel setupNavigationPanel() {

		// Navigation buttons

		navigateBack	= new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					taskAccessRightsModel.previousRecordSet();
					// An exception from previousRecordSet skips this line, which leaves the wait
					// cursor on the button.
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// Selecting row 0 fails on an empty page. The exception is then shown as an
					// error dialog, and the buttons keep their state.
					taskAccessRightsTable.addRowSelectionInterval(0, 0);
					if (taskAccessRightsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (taskAccessRightsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}	
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					taskAccessRightsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					taskAccessRightsTable.addRowSelectionInterval(0, 0);
					if (taskAccessRightsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}
					if (taskAccessRightsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}	
			}
		});


		// Navigation panel

		JPanel		  navLabelPanel;
		JPanel		  navButtonPanel;
		JPanel		  navPanel;

		navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

        
        /**
         * Set the column widths for the model
         */
	private void setColumnSizes() {

		TableColumn column = null;

		column = taskAccessRightsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);
	}


	
        /**
         * Set the column cell renderers for the model
         */        
	private void setColumnCells() {
		TableCellRenderer headerRenderer = taskAccessRightsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Users");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		taskAccessRightsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	}

        
        /**
         * Scroll the table to show the specified row
         * 
         * @param row - The row index to be scrolled to
         */
	private void scrollRowToVisible(int row) {
		JViewport viewport = taskAccessRightsTableScrollPane.getViewport();
		Rectangle rect = taskAccessRightsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

        
        /**
         * Force an edit on a cell
         * 
         * @param row   - The row index of the cell to be edited
         * @param column- The column index of the cell to be edited
         */
	private void editCell(final int row, final int column) {
        // This runs later on the event thread, so the selection and edit apply after the table has
        // processed any pending model changes.
        EventQueue.invokeLater(new Runnable() {
			public void run() {
				taskAccessRightsTable.clearSelection();
				taskAccessRightsTable.addRowSelectionInterval(row, row);
				taskAccessRightsTable.editCellAt(row, column);
				taskAccessRightsTable.requestFocus();
				((DefaultCellEditor)taskAccessRightsTable.getCellEditor(row, column)).getComponent().requestFocus();
			};
        });
	}

	
        
        /**
         * Perform initialisations, if required
         */
	public void init() {
	}

        
        /**
         * Clear the panel by clearing the model
         */
	public void clear() {
		// userID is cleared before the model, so later queries match no user until find(String) or
		// save(String) sets it again.
		userID = null;
		taskAccessRightsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

        
        /**
         * Find task access rights with userId required to be shown
         * 
         * @param userID - Id of user whose access rights are to be shown
         */
	public void find(String userID) {
		this.userID  = userID;
		find();
	}

        
        /**
         * Find task access rights for the user defined by this.userID
         */
	private void find() {
		try {
			taskAccessRightsModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// When there are no rows, the model is cleared and the navigation controls are hidden.
		// When rows exist, the first row is selected and the back button starts disabled.
		if (taskAccessRightsModel.getRowCount() < 1) {
			taskAccessRightsModel.clear();
			taskAccessRightsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			taskAccessRightsTable.addRowSelectionInterval(0,0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
                        
			// The forward button is only ever enabled here, never disabled. It relies on the
			// button's earlier state when the first page is also the last.
			if (!taskAccessRightsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}

        
        /**
         * Add access rights for one or more users to the currently selected user
         */
	public void add() {

		Vector<String> userIDs    = new Vector<String>();
		Vector<String> userNames  = new Vector<String>();

		String         query =

                " select UserID,\t UserName"                              +
                " from\t tblUser"                                        +
                " where  UserID != '" +
                      StringManager.SQLStringFormat(userID) + "'" +
                " order by UserName";

		// Find registered users

		try {
			ResultSet     resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String userID     = resultSet.getString(1);
				String userName = resultSet.getString(2);
                                // Columns may be padded with spaces, so values are trimmed to
                                // match the trimmed keys used in the table.
                                if (userID != null) {
                                    userID = userID.trim(); // remove spaces from string
                                };
                                if (userName != null) {
                                    userName = userName.trim(); // remove spaces from string
                                };
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			JOptionPane.showMessageDialog(Params.frame, (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Display users

		final EscapeDialog dialog;
		final JList list;

		// Components used to present users within dialog
		dialog  = new EscapeDialog(Params.frame, "Users", true);
		list    = new JList(userNames);  // Vector of user names
		JScrollPane   scrollPane = new JScrollPane(list);
		JButton       okay       = new JButton("Ok");

                
		// Adjust size of scrollPane to fit size of list

		int height = (int) (scrollPane.getPreferredSize()).getHeight();
		int width  = (int) (scrollPane.getPreferredSize()).getWidth();

		// The list area is at least 100 by 100, even when there are few or no users.
		if (height < 100) {
			height = 100;
		}
		if (width < 100) {
			width = 100;
		}
		scrollPane.setPreferredSize(new Dimension(width, height));

		// Functionality for dialog button

		okay.setMnemonic(KeyEvent.VK_O);
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		// Layout output components

		JPanel  dialogPanel;
		GridBagLayout layout;
		GridBagConstraints constraints;

		layout      = new GridBagLayout();
		constraints = new GridBagConstraints();
		dialogPanel = new JPanel();

		dialogPanel.setLayout(layout);

		constraints.anchor  = GridBagConstraints.NORTH;
		layout.setConstraints( scrollPane, constraints );
		dialogPanel.add(scrollPane);
		constraints.insets = new Insets(5, 10, 0, 0);
		layout.setConstraints( okay, constraints );
		dialogPanel.add(okay);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);


		dialog.pack();

		// set its location to be center, and display accordingly

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// A dialog taller than the screen is centred as if it were half the screen's height. Only
		// the position is adjusted; the dialog's size is left unchanged.
		if ( dialogSize.height > screenSize.height ) {
			dialogSize.height = screenSize.height / 2;
		}
		if ( dialogSize.width  > screenSize.width  ) {
			dialogSize.width  = screenSize.width;
		} 
		dialog.setLocation( (screenSize.width  - dialogSize.width)/2,
							(screenSize.height - dialogSize.height)/2 );

		// The dialog is modal, so this call waits until it is closed. The list selection is read
		// afterwards, whether the dialog was closed with Ok or with Escape.
		dialog.setVisible(true);

		// Get the selected users

		if (list.getSelectedIndices().length == 0)
			return;

		// Each selected user is inserted just below the first selected table row. Because every
		// insert selects the new row as well, later users are placed below the earlier ones.
		for (int i=0; i < list.getSelectedIndices().length; i++) {

			int  row  = list.getSelectedIndices()[i];

			String userID   = userIDs.elementAt(row);
			String userName = userNames.elementAt(row);

			// Add user into table

			int rowId;

			rowId	  = 0;
			// The table selection is read again for every user, because addRowSelectionInterval
			// below adds each new row to the selection.
			if (taskAccessRightsTable.getSelectedRowCount() > 0) {

				// Get row index of last selected row

				rowId = taskAccessRightsTable.getSelectedRow();
				rowId++;
			}

			// Create new row

			taskAccessRightsModel.addRow(rowId);
			taskAccessRightsModel.setKeyValueAt(userID, rowId, 0);
			taskAccessRightsModel.setValueAt(userName, rowId, 0);

			// Show the new line

			setColumnSizes();
			setColumnCells();
			taskAccessRightsTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);

                }
                
	}

        
        /**
         * Save changes to the current user's task access rights
         * 
         * @param userID - String representation of user's current identifier
         * @throws Exception - Pass on any errors back to calling method
         */        
	public void save(String userID) throws Exception {
		this.userID  = userID;      // Use current user id
		save();
	}

        
        /**
         * Save task user records to storage based on this.userID
         * 
         * @throws Exception - Pass on any error back to calling method
         */
	private void save() throws Exception {
		// An active edit is committed first, so its value is in the model before save.
		if (taskAccessRightsTable.isEditing()) {
			((DefaultCellEditor)taskAccessRightsTable.getCellEditor()).stopCellEditing();
		}
		try {
			taskAccessRightsModel.save();
		}
		catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

        
        /**
         * Delete all selected rows, or throw an exception if no rows are selected
         * 
         * @throws Exception - Pass on any error back to calling method
         */
	public void delete() throws Exception {
		int rowId = 0;
		if (taskAccessRightsTable.getSelectedRowCount() > 0) {

			rowId = taskAccessRightsTable.getSelectedRow();  // First row of multiple selection

			// Get all selected rows

			int[] selectRows = taskAccessRightsTable.getSelectedRows();

			// Need to delete rows from the bottom up as rows are shuffled up to fill the gaps

			for (int i = (taskAccessRightsTable.getSelectedRowCount()-1); i >= 0; i--) {

				rowId = selectRows[i];
				try {
					taskAccessRightsModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}

				// Find next row to select if rows exist

				if (taskAccessRightsModel.getRowCount() > 0) {
                    // Selection moves to the row above the deleted one, or to row 0. The next loop
                    // step still uses the saved selectRows, not the current selection.
                    taskAccessRightsTable.clearSelection();
					if (rowId == 0) {
						taskAccessRightsTable.addRowSelectionInterval(0,0);
					}
					else {
						taskAccessRightsTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		}
		else {
			// With nothing selected an exception is thrown. The delete button handler shows it as
			// an error dialog.
			throw new Exception("No Row Selected");
		}
	}	
	
	// Public interfaces
	
        
        /**
         * Check whether the task access rights model has unsaved changes
         * 
         * @return - boolean indicating if there are modified rows not yet saved
         */
	public boolean modified() {
		return taskAccessRightsModel.modified();
	}
        
        
        /**
         * Add the specified user to the table and then save
         * 
         * @param userID   - String representation of Id of user just added
         * @param userName - String representation of name of user to be saved
         * @throws Exception - Pass on any error back to calling method
         */
	public void setUser(String userID, String userName) throws Exception {

		// The row is added at the selection point and then saved at once. save() uses the userID
		// already held by the panel.
		taskAccessRightsModel.setUser(userID, userName);
		save();
	}


        /**
         * Get the number of rows of data to be accessed
         * 
         * @return int representing row count
         */        
	public int getRowCount() {
		return taskAccessRightsModel.getRowCount();
	}

        
        /**
         * Model to be used for task access rights table
         */
	// Model implementation

	class TaskAccessRightsModel extends AbstractTableModel {
		String				  query;
		String				  countQuery;
		ResultSet			  resultSet;
		String[]                          columnNames = {"User"};
		Vector<Vector<Object>>                    rows        = new Vector<Vector<Object>>();
		Vector<Vector<Object>>                        keys        = new Vector<Vector<Object>>();
		Vector<Integer>                       modifiedRows = new Vector<Integer>();
	
		boolean				  endOfRecords		= false;
		int					  firstRecordSetRow	= 1;
		int					  lastRecordSetRow	= 0;
		int					  numRecords		= 0;
		int					  numCurrentSetRows	= 0;
		int					  numRecordSetRows	= 200;


                /**
                 * Constructor to initialise the table model
                 */
		public TaskAccessRightsModel() {
		}

                
                /**
                 * Prepare and execute a query to generate list of task access rights records
                 * 
                 * @throws Exception - Pass on any error back to calling method
                 */
		public void executeQuery() throws Exception {
			query =

                             " select tblTaskAccessRights.TaskUserID," +
                             "\t tblUser.UserName" +
                             " from   tblTaskAccessRights left join tblUser on" +
                             "\t tblUser.UserID = tblTaskAccessRights.TaskUserID" +
                             " where" +
                             "\t tblTaskAccessRights.UserID = '" +
                             StringManager.SQLStringFormat(userID) + "'";

			// This counts with the same join and filter as query, so the total matches the number
			// of rows paging can reach. No order by is needed for a count.
			countQuery =

                                " select count(*)" +
                                " from   tblTaskAccessRights left join tblUser on" +
                                "     tblUser.UserID = tblTaskAccessRights.TaskUserID" +
                                " where" +
				"  tblTaskAccessRights.UserID = '" +
                                 StringManager.SQLStringFormat(userID) + "'";

			// specify sort

			if (sortColumn == 0) {
				query += " order by tblUser.UserName " + sortDirection;
			}

			// get num. of records

			try {
				getNumRecords();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// get first record set

			firstRecordSetRow = 1;
			lastRecordSetRow  = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
		}

                
                /**
                 * Obtain a count of the number of records found resulting from the query
                 * 
                 * @throws Exception - Pass on any error back to calling method
                 */
		public void getNumRecords() throws Exception {
			try {
				// get record count
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

                
                /**
                 * Obtain next set of records to be displayed in the table
                 * 
                 * @throws Exception - Pass on any error back to calling method
                 */
		public void nextRecordSet() throws Exception {
			// Once the last row has been loaded there is nothing more to fetch, and the page
			// already shown is kept.
			if (endOfRecords) {
				return;
			}

			// clear vectors

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// fetch record set

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// The query has no offset, so a page is reached by re-running it and stepping the
			// cursor past every row already shown. Moving forward therefore costs more the further
			// in the list the page is.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				// After this loop firstRecordSetRow is lastRecordSetRow + 1, which is the 1-based
				// number of the first row on the next page. For example, after the first 200 rows
				// it becomes 201.
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow += 1;
				}
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

                
		/**
		 * Obtain previous set of records to be displayed in the table
                 * 
                 * @throws Exception - Pass on any error back to calling method
		 */
		public void previousRecordSet() throws Exception {
			// Already on the first page, so the rows shown stay as they are.
			if (firstRecordSetRow == 1) {
				return;
			}

			// clear vectors

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// fetch record set

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				// firstRecordSetRow is reset and then counted up while rows are skipped, so after
				// the loop it holds the 1-based number of the first row on the new page.
				firstRecordSetRow = 1;
				// Skip past the rows before the previous page: the current page's size is taken
				// back along with one full page of numRecordSetRows. For example, with
				// lastRecordSetRow at 350 after a 150-row second page, 350 - (150 + 200) = 0 rows
				// are skipped, so loading starts again at row 1.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow += 1;
				}
				// lastRecordSetRow must match the number of rows skipped, because loadRecordSet
				// adds one to it for each row it loads.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

                
		/**
		 * Create a rowset from the resultSet and put into vectors
                 * 
                 * @throws Exception - Pass on any error back to calling method
		 */
		private void loadRecordSet() throws Exception {
                    
			Vector<Object> newRow;
                        Vector<Object> newKey;
			numCurrentSetRows = 0;
			// Loads at most numRecordSetRows rows. When the cursor runs out of rows, endOfRecords
			// is set, and this disables the forward button.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next() == false) {
					endOfRecords = true;
					break;
				}

				// UserName can be null because of the left join, when no matching tblUser row
				// exists.
				String  taskUserID = resultSet.getString(1);
				String  userName   = resultSet.getString(2);
                                if (taskUserID != null) {
                                    taskUserID = taskUserID.trim();
                                };
                                if (userName != null) {
                                    userName = userName.trim();
                                };
	

				// Row data

				newRow = new Vector<Object>();
				// rows holds the displayed UserName, and keys holds the TaskUserID at the same
				// index. The two vectors must always be inserted into and removed from together.
				newRow.addElement(userName);
				rows.addElement(newRow);
                                
				// Key data

				newKey = new Vector<Object>();
				newKey.addElement(taskUserID);
				keys.addElement(newKey);

				numCurrentSetRows += 1;
				// lastRecordSetRow counts upward over all pages loaded, so it is the 1-based
				// number of the last row shown.
				lastRecordSetRow  += 1;
		    }
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}

			// The total in brackets is numRecords from the count query, even though the getter is
			// named getNumRecordSetRows.
			TaskAccessRights.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

                
                /**
                 * Clear contents of table for the model
                 */
		public void clear() {
                    
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

                
		/**
		 * Add a row in the vector in the required row
                 * 
                 * @param rowId - The row to be added, 0 is first row
		*/
		public void addRow(int rowId) {
			
			// Shift previous modified row locations down to reflect addition

			for (int i=0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1), i);
				}
			}
			
			// row data

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

                        // mark additional row for update when save selected

            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

                
		/**
		 * Delete a row from the vector
		*/
		public void deleteRow(int rowId) throws Exception {

			// Delete required record

			try {
				// A database delete only runs for rows already stored. Rows that were added but
				// not saved are just dropped from the model.
				if (checkDBRow(rowId)) {
					String  taskUserID = (String)this.getKeyValueAt(rowId, 0);

					String delete =

						" delete from tblTaskAccessRights" +
						" where  UserID = '" +
						StringManager.SQLStringFormat(userID) + "' and" +
						"    TaskUserID = '" +
						StringManager.SQLStringFormat(taskUserID) + "'";

					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}

			// Remove row from modified rows

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}

			// Shift previous modified row locations up to reflect deletion

			for (int i=0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}

			// Row data

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

                
		/**
		 * Save changes to the model into persistent storage
                 * 
                 * @throws Exception - Pass on any error back to calling method
		*/
		public void save() throws Exception {

			String saveStatement = "";
			int i = 0;

			// i only advances after a row is handled. An exception leaves modifiedRows unchanged,
			// so a later save retries every row.
			while (i < modifiedRows.size()) {
	
				int rowId = modifiedRows.elementAt(i).intValue();

				String  taskUserID = (String)this.getKeyValueAt(rowId, 0);

				// Insert only rows not already stored

				try {
					// checkDBRow stops duplicate inserts when the same row is saved more than
					// once. It does not stop two unsaved rows holding the same TaskUserID from
					// both being inserted.
					if (!checkDBRow(rowId)) {
						saveStatement =

							" insert into tblTaskAccessRights" +
							"   (UserID," +
							"    TaskUserID)" +
							" values" +
							" ('" +
							StringManager.SQLStringFormat(userID) + "','" +
							StringManager.SQLStringFormat(taskUserID) + "')";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					i++;
				}
				catch (Exception e) {
					throw e;
				}
			}
			// Cleared only after every insert has succeeded, so modified() stays true if any
			// insert failed.
			modifiedRows = new Vector<Integer>();
		}

                
		/**
		 * Check whether user is already within the tblTaskAccessRights table and return outcome
		 * 
		 * @param rowId - The row index to be checked
                 * @return boolean - True if user is already present
                 * @throws Exception - Pass on any error back to the calling method
		 */
		private boolean checkDBRow(int rowId) throws Exception {  // Check if user (table and key value) already in DB
			boolean DBrecord = false;
			// A null key means a row was added but its TaskUserID was never set. It counts as not
			// stored, so save() would insert it with a null-based value.
			if (this.getKeyValueAt(rowId, 0) != null) {  // Check not new record added to JTable
				String  taskUserID  = (String)this.getKeyValueAt(rowId, 0);
				try {
					String        query =

						" select 0" +
						" from   tblTaskAccessRights" +
						" where" +
						"  UserID = '" +
						StringManager.SQLStringFormat(userID) + "' and" +
						"    TaskUserID = '" +
						StringManager.SQLStringFormat(taskUserID) + "'";

					// This shares the model's resultSet field. It must not be called while a page
					// is still being read from that field.
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

                
		/**
		 * Get first record index of the current record set
                 * 
                 * @return int of first record in current set
		 */
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

                
		/**
		 * Get last record index of the current record set
                 * 
                 * @return int of last record in current set
		 */
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

                
		/**
		 * Get num. of records in current record set
                 * 
                 * @return int of number of records in current set
		 */
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

                
		/**
		 * Get total number of records
                 * 
                 * @return int of total records
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

                
		/**
		 * Check whether the end of the records has been reached
                 * 
                 * @return boolean indicating if end of records reached
		 */
		public boolean getEndOfRecords() {
			return endOfRecords;
		}
		
                
		/**
		 * Return column count for the table model
                 * 
                 * @return int representing number of columns in model
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

                
		/**
		 * Get row count for the table model
                 * 
                 * @return int representing number of rows in model
		 */
		public int getRowCount() {
			return rows.size();
		}

                
		/**
		 * Return table column name
		 * 
		 * @param column - Index of column to be returned
                 * @return String representing name of column
		 */
		public String getColumnName(int column) {
			// columnNames has one entry, so any column other than 0 throws an exception before the
			// null check is reached.
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

                
		/**
		 * Return class of column as String
		 * 
		 * @param column - Column index to be returned
                 * @return Class representing the class of the column specified
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}

                
		/**
		 * Specify whether cell at specified row, column is editable or not
		 * 
		 * @param row    Row index of cell to be checked
		 * @param column Column index of cell to be checked
                 * @return boolean indicating whether cell is editable of not
		 */
		public boolean isCellEditable(int row, int column) {
			// Rows cannot be edited in the table. They change only through add(), setUser() and
			// deleteRow().
			return false;
		}

                
		/**
		 * Obtain object value required at specified row, column
		 * 
		 * @param aRow    Row index of cell to be returned
		 * @param aColumn Column index of cell to be returned
                 * @return Object representing the required cell
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

                
		/**
		 * Obtain object key required at specified row, column
		 * 
		 * @param aRow    Row index of key to be returned
		 * @param aColumn Column index of key to be returned
                 * @return Object representing the required key
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

                
		/**
		 * Set object value required at specified row, column
                 * 
                 * @param value  - Object to be stored at specified location
                 * @param row    - Row index of cell to be set
                 * @param column - Column index of cell to be set
		 */
		public void setValueAt(Object value, int row, int column) {

			// Any value change marks the row for save(), even when the row already exists in the
			// database. save() skips rows that are already stored.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

                
		/**
		 * Set object key required at specified row, column
                 * 
                 * @param value - Object key of cell to be set
                 * @param row   - Row index of cell to be set
                 * @param column- Column index of cell to be set
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

                
		/**
		 * Check whether model has had cells modified and needs to be persisted to storage
                 * 
                 * @return boolean representing whether or not the model has unsaved changes
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}

        
        /**
         * Add the specified user to the table
         * 
         * @param userID   - String representation of Id of user just added
         * @param userName - String representation of name of user to be loaded
         */        
		public void setUser(String userID, String userName) {
                    
			int rowId;

			rowId = 0;
			// A new row goes just below the first selected row, or at the top when nothing is
			// selected. This is the same rule add() uses.
			if (taskAccessRightsTable.getSelectedRowCount() > 0) {

				// Get row index of last selected row

				rowId = taskAccessRightsTable.getSelectedRow();
				rowId++;
			}

			// Create new row

			this.addRow(rowId);
			this.setKeyValueAt(userID, rowId, 0);
			this.setValueAt(userName, rowId, 0);

			// Show the new line

			setColumnSizes();
			setColumnCells();
			taskAccessRightsTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
		}
	}
}
