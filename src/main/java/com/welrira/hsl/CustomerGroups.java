/*
 * Swing panel that lists the groups one customer belongs to in a two-column table (group name and
 * a "Main" checkbox), backed by an inner table model that reads and writes the rows with SQL
 * through Params. The owner calls find(id) to load a customer, save(id) to write pending changes,
 * modified() to ask whether edits are pending, and init() to set whether delete is allowed. The
 * add button opens a modal list of all groups and inserts the picked ones as unsaved rows, while
 * the delete button removes the selected rows from the database and the model and then commits.
 * Clicking a header reloads the rows in a new order, first offering to save through the owner's
 * actionSave method, which is found by reflection. customerID, sortColumn and sortDirection are
 * panel fields that the model reads when it builds its SQL, so they must be set before a query
 * runs.
 */
package com.welrira.hsl;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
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

class CustomerGroups extends JPanel {
	/**
	 * Owner of any type; its public no-argument actionSave method is looked up by name only when
	 * the user chooses to save before a re-sort.
	 */
	private Object parent;
	private Window parentFrame;
	/**
	 * When true, init() enables delete without asking Params.
	 */
	private boolean enableDelete;
	private CustomerGroupsModel customerGroupsModel = new CustomerGroupsModel();
	private JTable customerGroupsTable = new JTable(customerGroupsModel);
	private JScrollPane customerGroupsTablePane = new JScrollPane(
			customerGroupsTable);
	/**
	 * Model index of the column used in the ORDER BY clause; the starting state sorts Main
	 * descending, and only the values 0 and 1 add an order clause.
	 */
	private int sortColumn = 1;
	private String sortDirection = "desc";
	/**
	 * Set by find(long) and save(long) and concatenated into every statement the model builds; it
	 * stays zero until one of them runs.
	 */
	private long customerID;
	private JButton deleteButton = new JButton(Images.deleteIcon);
	/**
	 * Held in a field so the Ok button's listener can dispose the dialog that add() is showing.
	 */
	private EscapeDialog addDialog;

	CustomerGroups(Object p /* owner providing actionSave() */, Window theFrame,
			boolean enable) {
		parent = p;
		parentFrame = theFrame;
		enableDelete = enable;
		// Column widths and renderers are applied before the table's scroll pane is added to the
		// panel.
		resultsTable();
		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(customerGroupsTablePane, BorderLayout.CENTER);
	}

	private JPanel setupControlPanel() {
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		return controlPanel;
	}

	private void resultsTable() {
		customerGroupsTable
				.setPreferredScrollableViewportSize(new Dimension(400, 80));
		setColumnSizes();
		setColumnCells();
		customerGroupsTable.setShowHorizontalLines(false);
		JTableHeader th = customerGroupsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = customerGroupsTable
						.getColumnModel();
				// The click's x position is mapped to a view column and then to a model column, so
				// sorting follows the model index even if columns were dragged; a click past the
				// last column gives -1 and is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = customerGroupsTable
						.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					try {
						if (modified()) {
							int option = JOptionPane
									.showConfirmDialog(
											parentFrame,
											"Do you want to save the changes made",
											"Save Changes",
											JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE);
							// Only YES saves. CANCEL stops the re-sort. NO goes on to re-sort,
							// and find() reloads from the database, so unsaved edits are dropped.
							if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
								return;
							}
							if (option == JOptionPane.YES_OPTION) {
								actionSave();
							}
						}
						// Clicking the current sort column flips its direction, and a different
						// column starts ascending. For example, from the starting state, a click
						// on Main gives Main ascending, and a later click on Group gives Group
						// ascending.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) {
								sortDirection = "desc";
							} else {
								sortDirection = "asc";
							}
						} else {
							sortDirection = "asc";
						}
						sortColumn = column;
						find();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame,
								ex.getMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Called again after every full table change, because fireTableChanged(null) makes JTable
	 * rebuild its columns from the model, which drops these widths and the renderers set below.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = customerGroupsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(350);
		column = customerGroupsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(50);
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = customerGroupsTable
				.getTableHeader().getDefaultRenderer();
		// Tooltip and centring are only applied when the header renderer is the standard Swing
		// one.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Groups");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Group");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		customerGroupsTable.getColumnModel().getColumn(0)
				.setCellRenderer(renderer);
		// Column 1 is shown with this renderer, but editing uses JTable's default Boolean editor,
		// because the model reports Boolean.class for that column.
		CheckBoxRenderer cbRenderer = new CheckBoxRenderer();
		cbRenderer.setToolTipText("Main customer group");
		customerGroupsTable.getColumnModel().getColumn(1)
				.setCellRenderer(cbRenderer);
	}

	/**
	 * Places the row's top-left corner at the viewport's origin, which brings the row to the top
	 * of the view.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = customerGroupsTablePane.getViewport();
		Rectangle rect = customerGroupsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
	}

	private void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Null parameter types find a public no-argument method, including one that is
			// inherited.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",
					parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// The owner's own exception is unwrapped so that the header handler shows its message
			// instead of the reflection wrapper's.
			throw (Exception) e.getCause();
		}
	}

	public void init() {
		if (enableDelete) {
			deleteButton.setEnabled(true);
		} else {
			// If Params cannot be read, the error is shown and delete stays disabled.
			boolean deleteRecords = false;
			try {
				deleteRecords = Params.deleteRecordsEnabled();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame,
						ex.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			deleteButton.setEnabled(deleteRecords);
		}
	}

	public void clear() {
		customerGroupsModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find(long id) {
		customerID = id;
		find();
	}

	/**
	 * Reloads with the current customer and sort state and then reapplies the column setup. An
	 * empty result leaves an empty model, and otherwise the first row is selected and the table
	 * takes focus.
	 */
	private void find() {
		try {
			customerGroupsModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		if (customerGroupsModel.getRowCount() < 1) {
			/* nothing found */
			customerGroupsModel.clear();
			customerGroupsModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			customerGroupsTable.addRowSelectionInterval(0, 0);
			customerGroupsTable.requestFocus();
		}
	}

	private void add() {
	
		// Ending an edit first commits a pending checkbox value to the model before rows are
		// inserted and their indices shift.
		if (customerGroupsTable.isEditing()) {
			((DefaultCellEditor) customerGroupsTable.getCellEditor())
					.stopCellEditing();
		}
	
		Vector<Long> groupIDs = new Vector<Long>();
		Vector<String> groupNames = new Vector<String>();
		// Every group is loaded by name, with IDs and names kept in parallel vectors so that a
		// list index maps straight to its group ID.
		String query = " select ID,"
				+ "\t Name "
				+ "from"
				+ "\t tblCustomerGroup "
				+ "order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				long groupID = resultSet.getLong(1);
				String groupName = resultSet.getString(2);
				if (groupName != null) {
					groupName = groupName.trim();
				}
				groupIDs.addElement(new Long(groupID));
				groupNames.addElement(groupName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " ["
					+ ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	
		// The dialog is owned by the panel's window, which must be a JFrame or an EscapeDialog.
		if (parentFrame instanceof JFrame) {
			addDialog = new EscapeDialog((JFrame) parentFrame,
					"Customer Groups", true);
		} else if (parentFrame instanceof EscapeDialog) {
			addDialog = new EscapeDialog((EscapeDialog) parentFrame,
					"Customer Groups", true);
		}
		JList groups = new JList(groupNames);
		JScrollPane groupsPane = new JScrollPane(groups);
		JButton okay = new JButton("Ok");
		int height = (int) groupsPane.getPreferredSize().getHeight();
		int width = (int) groupsPane.getPreferredSize().getWidth();
		// The list pane is kept at least 100 by 100 pixels, even when there are few or short group
		// names.
		if (height < 100) {
			height = 100;
		}
		if (width < 100) {
			width = 100;
		}
		groupsPane.setPreferredSize(new Dimension(width, height));
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addDialog.dispose();
			}
		});
		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(groupsPane, constraints);
		dialogPanel.add(groupsPane);
		constraints.insets = new Insets(5, 10, 0, 0);
		layout.setConstraints(okay, constraints);
		dialogPanel.add(okay);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));
		addDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		addDialog.getContentPane().add(dialogPanel);
		addDialog.setIconImage(Images.iconImage);
		addDialog.pack();
		/* centre the dialog on the screen */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = addDialog.getSize();
		// Example: on a 1920x1080 screen, a 300x200 dialog is placed at (810, 440). A dialog
		// taller than the screen is positioned as if half the screen height.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		addDialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		// The dialog is modal, so this call blocks until the dialog closes, and the list's
		// selection is read afterwards.
		addDialog.setVisible(true);
		if (groups.getSelectedIndices().length == 0) {
			return;
		}
		// Each picked group that is not already in the model is inserted just below the selected
		// row, or at row 0 when nothing is selected. addRow's full table change clears the
		// selection and the new row is then selected, so picks land in list order. For example,
		// with row 2 selected, groups A and B go to rows 3 and 4.
		for (int i = 0; i < groups.getSelectedIndices().length; i++) {
			int row = groups.getSelectedIndices()[i];
			Long groupID = groupIDs.elementAt(row);
			String groupName = groupNames.elementAt(row);
		
			if (customerGroupsModel.getKeys().indexOf(groupID) < 0) {
				int rowId = 0;
				if (customerGroupsTable.getSelectedRowCount() > 0) {
					rowId = customerGroupsTable.getSelectedRow();
					rowId++;
				}
				// addRow leaves a null key and marks the row modified, so the key must be set
				// right away for save() to work.
				customerGroupsModel.addRow(rowId);
				customerGroupsModel.setKeyValueAt(groupID, rowId);
				customerGroupsModel.setValueAt(groupName, rowId, 0);
				setColumnSizes();
				setColumnCells();
				customerGroupsTable.addRowSelectionInterval(rowId, rowId);
				scrollRowToVisible(rowId);
			}
		
		}
	}

	public void save(long id) throws Exception {
		customerID = id;
		save();
	}

	/**
	 * Stopping the edit pushes the checkbox value into the model first; otherwise the last toggle
	 * would be missed. No commit is done here.
	 */
	private void save() throws Exception {
		if (customerGroupsTable.isEditing()) {
			((DefaultCellEditor) customerGroupsTable.getCellEditor())
					.stopCellEditing();
		}
		try {
			customerGroupsModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * The user must confirm first. Rows are deleted from the highest selected index down, so each
	 * removal leaves the indices of rows still to be deleted unchanged; for example, with {1,3}
	 * selected, row 3 goes first and then row 1.
	 */
	private void delete() throws Exception {
		if (customerGroupsTable.isEditing()) {
			((DefaultCellEditor) customerGroupsTable.getCellEditor())
					.stopCellEditing();
		}
		int option = JOptionPane.showConfirmDialog(parentFrame,
				"Delete the selected record(s)", "Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}
		int rowId = 0;
		if (customerGroupsTable.getSelectedRowCount() > 0) {
			rowId = customerGroupsTable.getSelectedRow();
			// The selected indices are taken before the loop, because each deletion changes the
			// selection.
			int[] selectRows = customerGroupsTable.getSelectedRows();
			for (int i = customerGroupsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					customerGroupsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each deletion the selection moves to the row above, or stays on row 0.
				if (customerGroupsModel.getRowCount() > 0) {
					customerGroupsTable.clearSelection();
					if (rowId == 0) {
						customerGroupsTable.addRowSelectionInterval(0, 0);
					} else {
						customerGroupsTable.addRowSelectionInterval(rowId - 1,
								rowId - 1);
					}
				}
			}
			try {
				// All database deletes are committed once after the loop; a failed commit is
				// rolled back and reported, while the rows are already gone from the model.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {
				}
				JOptionPane.showMessageDialog(parentFrame,
						"Could not commit the transaction\n" + ce.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return customerGroupsModel.modified();
	}

	public JScrollPane getScrollPane() {
		return customerGroupsTablePane;
	}

	/**
	 * rows holds a [name, Boolean] vector for each row. keys is a parallel vector of group IDs,
	 * null for a just-inserted row until its key is set. modifiedRows holds the indices of rows to
	 * write on save and is renumbered whenever rows are inserted or removed.
	 */
	class CustomerGroupsModel extends AbstractTableModel {
		String query;
		ResultSet resultSet;
		String columnNames[] = { "Group", "Main" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Long> keys = new Vector<Long>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public CustomerGroupsModel() {
		}

		/**
		 * Replaces all three vectors, so any unsaved edits are dropped. MainGroup "T" becomes
		 * true, and any other value, including null, becomes false.
		 */
		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			modifiedRows = new Vector<Integer>();
			query = " select tblCustomerGroups.CustomerGroupID, "
					+ "       tblCustomerGroup.Name, "
					+ "       tblCustomerGroups.MainGroup "
					+ "from   tblCustomerGroups,"
					+ "\t     tblCustomerGroup "
					+ "where  tblCustomerGroup.ID = tblCustomerGroups.CustomerGroupID and "
					+ "   tblCustomerGroups.CustomerID = " + customerID;
			if (sortColumn == 0) {
				query += " order by tblCustomerGroup.Name " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblCustomerGroups.MainGroup "
						+ sortDirection;
			}
			try {
				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					long groupID = resultSet.getLong(1);
					String groupName = resultSet.getString(2);
					String mainGrp = resultSet.getString(3);
					if (groupName != null) {
						groupName = groupName.trim();
					}
					boolean mainGroup = false;
					if (mainGrp != null && mainGrp.equals("T")) {
						mainGroup = true;
					}
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(groupName);
					newRow.addElement(new Boolean(mainGroup));
					rows.addElement(newRow);
					keys.addElement(new Long(groupID));
				}
				resultSet.close();
				try {
					// A null event tells JTable that the whole table changed, which also clears
					// its selection.
					fireTableChanged(null);
				} catch (Exception e) {
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Stored indices at or past the insert point are moved up by one before inserting, and
		 * then the new row is marked. Example: [0,2] with an insert at 1 becomes [0,3] and then
		 * [0,3,1].
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowId);
			keys.insertElementAt(null, rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		public void deleteRow(int rowId) throws Exception {
			
			try {
				// A database delete is issued only if the customer/group pair is stored, so an
				// unsaved row is just removed from the model.
				if (checkDBRow(rowId)) {
					long groupID = getKeyValueAt(rowId);
					String delete = " delete from tblCustomerGroups "
							+ "where " + " CustomerID = " + customerID + " and "
							+ "   CustomerGroupID = " + groupID;
					Params.db_statement.executeUpdate(delete);
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}
			/* delete the row from the array and table */
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
			
		}

		/**
		 * Modified rows missing from the database are inserted and stored ones are updated, with
		 * MainGroup stored as 'T' or 'F'. The modified list is cleared only after every row succeeds, so a thrown error
		 * keeps it.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				// Unboxing the key requires that every modified row has its group ID set.
				long groupID = getKeyValueAt(rowId);
				boolean mainGrp = ((Boolean) getValueAt(rowId, 1))
						.booleanValue();
				String mainGroup = "'F'";
				if (mainGrp) {
					mainGroup = "'T'";
				}
				try {
					// Each modified row costs one lookup query to choose between insert and
					// update.
					if (!checkDBRow(rowId)) {
						/* insert */
						saveStatement = " insert into tblCustomerGroups  "
								+ " (CustomerID,  "
								+ "  CustomerGroupID,  "
								+ "  MainGroup) values (" + customerID + ","
								+ groupID + "," + mainGroup + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}
					} else {
						/* update */
						try {
							PreparedStatement update = Params.db.prepareStatement(" update tblCustomerGroups "
									+ " set MainGroup = ? "
									+ " where CustomerID = ? and "
									+ "   CustomerGroupID = ?");
							update.setString(1, mainGrp ? "T" : "F");
							update.setLong(2, customerID);
							update.setLong(3, groupID);
							update.executeUpdate();
							update.close();
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * A row with a null key reports false without querying. Otherwise it is true when the
		 * customer/group pair exists in tblCustomerGroups.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId) != null) {
				long groupID = getKeyValueAt(rowId);
				try {
					String query = " select 0 " + "from   tblCustomerGroups "
							+ "where  CustomerID = " + customerID + " and "
							+ "   CustomerGroupID = " + groupID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return Boolean.class;
			}
			return Object.class;
		}

		/**
		 * Only the Main checkbox can be edited; the group name is set only through add().
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 1) {
				return true;
			} else {
				return false;
			}
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Long getKeyValueAt(int aRow) {
			return keys.elementAt(aRow);
		}

		/**
		 * Any write marks the row modified, even one that restores the old value, until the next
		 * save or reload.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Long value, int row) {
			keys.setElementAt(value, row);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			}
			return true;
		}

		/**
		 * Returns the live vector rather than a copy; add() uses it only to test whether a group
		 * is already listed.
		 */
		public Vector<Long> getKeys() {
			return keys;
		}
	}

}
