/*
 * Shows the tblComplaintReason table in an editable one-column grid and writes the user's edits
 * back with JDBC. The outer panel builds the table, the paging buttons and a clickable header; the
 * inner model runs the queries and holds the current page of names, their IDs and the indices of
 * edited rows. Header clicks set sortColumn and sortDirection, which the model reads when find()
 * calls executeQuery. The back and forward buttons call previousRecordSet and nextRecordSet, and
 * then reapply column setup and button states from the model's paging counters. add, save and
 * delete first stop any open cell edit and then work on the model.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel for editing the tblComplaintReason list: a single editable column, shown 200 rows at a
 * time, with back and forward buttons and sorting by clicking the header.
 */
class ComplaintReason extends JPanel {
	private ComplaintReasonModel complaintReasonModel;
	private JTable complaintReasonTable;
	private JScrollPane complaintReasonTableScrollPane;
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel;
	/**
	 * sortColumn and sortDirection are read by the model's executeQuery to build the order by
	 * clause. The model has only column 0, and sortDirection only ever holds "asc" or "desc".
	 */
	private int sortColumn;
	private String sortDirection;

	/**
	 * navigateLabel is created before setupNavigationPanel, which adds it to the panel;
	 * loadRecordSet later writes the paging text into it. The constructor loads no rows, so init
	 * or find must be called to fill the grid.
	 */
	ComplaintReason() {
		complaintReasonModel = new ComplaintReasonModel();
		complaintReasonTable = new JTable(complaintReasonModel);
		complaintReasonTableScrollPane = new JScrollPane(complaintReasonTable);
		navigateLabel = new JLabel();
		sortColumn = 0;
		sortDirection = "asc";
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(complaintReasonTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	private void resultsTable() {
		complaintReasonTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		setColumnSizes();
		setColumnCells();

		complaintReasonTable.setShowHorizontalLines(false);

		JTableHeader th = complaintReasonTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = complaintReasonTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and the model index
				// then stays -1, so the check below ignores such clicks.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = complaintReasonTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// A second click on the sorted column flips asc to desc or back, while a click
					// on another column restarts at asc; find then reruns the query from the first
					// page.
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
				}
			}
		});
	}

	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the previous page, selects its first row and sets the buttons from the new paging
		// state. Any error, including one from loading, is shown in a dialog.
		navigateBack.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					complaintReasonModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					complaintReasonTable.addRowSelectionInterval(0, 0);
					complaintReasonTable.requestFocus();

					// Back is enabled only when the page does not start at record 1, and forward
					// only while loadRecordSet has not reached the end of the result set.
					if (complaintReasonModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if (complaintReasonModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

		});

		// Same steps as the back handler, but it loads the next page.
		navigateForward.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					complaintReasonModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					complaintReasonTable.addRowSelectionInterval(0, 0);
					complaintReasonTable.requestFocus();

					if (complaintReasonModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if (complaintReasonModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// GridLayout with 0 rows and 2 columns puts the record label in the left half and the
		// buttons in the right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));

		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	private void setColumnSizes() {
		TableColumn column = null;

		column = complaintReasonTable.getColumnModel().getColumn(0);
		// The width of 250 matches the 250-pixel viewport width set in resultsTable.
		column.setPreferredWidth(250);
	}

	/**
	 * The model fires fireTableChanged(null), and JTable treats a null event as a structure change
	 * and rebuilds its columns. That drops the renderer and editor set here, so callers run this
	 * again after every reload, insert or clear.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer =

				complaintReasonTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Complaint Reasons");

			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Complaint reason");
		renderer.setHorizontalAlignment(JTextField.LEFT);
		complaintReasonTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField complaintReason = new TextField();
		CellEditor editor = new CellEditor(complaintReason);
		// One click starts editing, instead of the default double click.
		editor.setClickCountToStart(1);
		complaintReasonTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's top-left corner is at the top of the visible area, rather
	 * than just bringing the row into view.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = complaintReasonTableScrollPane.getViewport();
		Rectangle rect = complaintReasonTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Runs later on the event thread, so editing starts after the table has handled the model
	 * change from addRow. The cast requires the column editor to be a DefaultCellEditor; otherwise
	 * it throws ClassCastException.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				complaintReasonTable.editCellAt(row, column);
				complaintReasonTable.requestFocus();

				((DefaultCellEditor) (complaintReasonTable.getCellEditor(row, column))).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		this.find();
	}

	/**
	 * Empties the model and hides the paging controls, but does not change the paging counters.
	 */
	public void clear() {
		complaintReasonModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Shows a wait cursor on the frame, panel and header during the query. An error from
	 * executeQuery is shown in a dialog, and the code still goes on to redraw the grid from
	 * whatever the model holds.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		complaintReasonTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			complaintReasonModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no rows, the navigation controls are hidden and the status bar reports that nothing
		// was found.
		if (complaintReasonModel.getRowCount() < 1) {
			complaintReasonModel.clear();
			complaintReasonModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			complaintReasonTable.addRowSelectionInterval(0, 0);
			complaintReasonTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Back is disabled because a fresh query starts on the first page. Forward is enabled
			// when more records remain.
			navigateBack.setEnabled(false);
			if (!complaintReasonModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		complaintReasonTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Commits any open edit, then inserts an empty row below the selected row, or at the top when
	 * nothing is selected, and opens it for editing.
	 */
	public void add() {
		if (complaintReasonTable.isEditing()) {
			((DefaultCellEditor) complaintReasonTable.getCellEditor()).stopCellEditing();
		}

		// Example: with row 4 selected, rowId becomes 5 and the new row goes directly under it.
		int rowId = 0;
		if (complaintReasonTable.getSelectedRowCount() > 0) {
			rowId = (complaintReasonTable.getSelectedRow());
			rowId++;
		}

		complaintReasonModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		complaintReasonTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Stopping the edit first moves text still in the editor into the model, so it is included in
	 * the save.
	 */
	public void save() throws Exception {
		if (complaintReasonTable.isEditing()) {
			((DefaultCellEditor) complaintReasonTable.getCellEditor()).stopCellEditing();
		}

		try {
			complaintReasonModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row. Throws "No Row Selected" when there is no selection, and passes
	 * on any error from the model.
	 */
	public void delete() throws Exception {
		if (complaintReasonTable.isEditing()) {
			((DefaultCellEditor) complaintReasonTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if (complaintReasonTable.getSelectedRowCount() > 0) {
			rowId = (complaintReasonTable.getSelectedRow());
			int selectRows[] = complaintReasonTable.getSelectedRows();

			// Works from the highest selected index down, so removing a row does not shift the
			// indices of selected rows still waiting. An exception stops the loop, and rows
			// already deleted stay deleted.
			for (int i = complaintReasonTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					complaintReasonModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the selection moves to the row above, or to row 0 when row 0
				// was removed.
				if (complaintReasonModel.getRowCount() > 0) {
					complaintReasonTable.clearSelection();
					if (rowId == 0) {
						complaintReasonTable.addRowSelectionInterval(0, 0);
					} else {
						complaintReasonTable.addRowSelectionInterval((rowId - 1), (rowId - 1));
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return (complaintReasonModel.modified());
	}

	/**
	 * Table model for one page of tblComplaintReason rows. It pages by rerunning the full query
	 * and skipping past already-read records, and tracks which rows need writing on save.
	 */
	class ComplaintReasonModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String columnNames[] = { "Complaint Reason" };
		/**
		 * rows holds the Name values and keys holds the matching IDs; both are indexed by grid row
		 * and must stay the same length. A null key marks a row not yet inserted.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Grid row indices edited or added since the last load or save, each held once. addRow and
		 * deleteRow shift these indices when rows move.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based number of the page's first record. lastRecordSetRow is
		 * the number of records read through the end of the page. numCurrentSetRows is the page's
		 * row count, and numRecords is the total from the count query.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most 200 rows are loaded per page.
		 */
		int numRecordSetRows = 200;

		public ComplaintReasonModel() {
		}

		/**
		 * Builds the select and count queries, refreshes the total and reloads from record 1. An
		 * error from the count query is shown in a dialog and loading continues.
		 */
		public void executeQuery() throws Exception {
			String oldQuery = query;
			query = " select ID," + "        Name" + " from   tblComplaintReason";

			countQuery = " select count(*)" + " from   tblComplaintReason";

			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}

			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Paging state is saved so it can be restored if nextRecordSet declines to load.
			int oldFirstRecordSetRow = firstRecordSetRow;
			int oldLastRecordSetRow = lastRecordSetRow;
			boolean oldEndOfRecords = endOfRecords;
			Vector<Vector<Object>> oldRows = rows;

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// The current page was kept, so its paging position is kept as well.
			if (rows == oldRows) {
				query = oldQuery;
				firstRecordSetRow = oldFirstRecordSetRow;
				lastRecordSetRow = oldLastRecordSetRow;
				endOfRecords = oldEndOfRecords;
			}
		}

		/**
		 * Stores the count in numRecords. If the count query returns no row, numRecords keeps its
		 * old value.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after lastRecordSetRow. Nothing happens when the end has already been
		 * reached, or when saveModifications returns false, in which case the current rows stay as
		 * they are.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}

			if (!(Params.navigation.saveModifications())) {
				return;
			}

			// New vectors are assigned before the query runs. executeQuery compares rows by
			// reference to tell whether a load took place.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}

			// Move to the next unread record
			if (lastRecordSetRow > 0) {
				// Skips lastRecordSetRow records. Example: with last 200, the loop calls next()
				// 200 times and leaves firstRecordSetRow at 201, so loading starts at record 201.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reloads the page before the current one. It returns early on page one, or when
		 * saveModifications returns false.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}

			if (!(Params.navigation.saveModifications())) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Winds back by the current page plus one full page. Example: first 401, last 450,
				// current 50 gives 450 - 250 = 200 skipped records, first 201 and last 200, and
				// the load then reads records 201 to 400.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Appends up to numRecordSetRows records from resultSet, advancing lastRecordSetRow for
		 * each. endOfRecords is set when the result set runs out.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				int ID = resultSet.getInt(1);
				String name = resultSet.getString(2);
				// A null Name stays null; other names are trimmed.
				if (name != null) {
					name = name.trim();
				}

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one extra next() checks whether any record remains, so forward
			// can be disabled on an exact multiple of 200.
			if (!endOfRecords && numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable rebuild its columns; this is why the panel reapplies
				// its column setup after each load.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// Example text: "Records 201 to 400 [of 523]". The bracketed figure is the total from
			// the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
					+ getNumRecordSetRows() + "]");
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Inserts an empty row at rowId and marks it modified. Example: with modifiedRows [3, 7]
		 * and rowId 5, the list becomes [3, 8] and then [3, 8, 5].
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			// The null key makes checkDBRow report false, so save inserts this row rather than
			// updating it.
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if ((modifiedRows.indexOf(new Integer(rowId))) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Deletes one grid row. A row that exists in the database is removed there first. The
		 * delete is refused while any tblComplaintItem row refers to its ID, and the grid row is
		 * then kept. Rows not yet saved are removed from the grid only.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String name = (String) getValueAt(rowId, 0);
					if (name != null) {
						name = name.trim();
					}

					boolean assigned = false;

					String query = " select 0" + " from   tblComplaintItem" + " where  ComplaintReasonID = ?";

					try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query)) {
						statement.setInt(1, ID);
						ResultSet resultSet = statement.executeQuery();

						if (resultSet.next()) {
							assigned = true;
						}

						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
								+ ex.getErrorCode());
					}

					if (assigned) {
						throw new Exception("Complaint reason '" + name + "' has been assigned to one or more complaint item(s)");
					}

					String delete = " delete from tblComplaintReason" + " where  ID = ?";

					try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(delete)) {
						statement.setInt(1, ID);
						statement.executeUpdate();
						// Paging counters and the total drop by one, so the record label stays
						// consistent after the delete.
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
								+ ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw e;
			}

			// The deleted row leaves the modified list, and higher indices move down by one to
			// match the removal from rows and keys.
			if ((modifiedRows.indexOf(new Integer(rowId))) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row: an update when its ID exists in the database, otherwise an
		 * insert with a new ID. The list is cleared only after every row succeeds, so an exception
		 * leaves it as it was.
		 */
		public void save() throws Exception {
			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = (modifiedRows.elementAt(row)).intValue();

				// A null or empty name stops the save with a message. Rows written before this
				// point in the loop remain written.
				if (((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a complaint reason");
				}

				String name = (String) getValueAt(rowId, 0);
				if (name != null) {
					name = name.trim();
				}

				int ID = 0;

				try {
					if (checkDBRow(rowId)) {
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

						saveStatement = " update tblComplaintReason" + " set    Name = ?"
								+ " where\t ID = ?";

						try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
							statement.setString(1, name);
							statement.setInt(2, ID);
							statement.executeUpdate();
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
									+ ex.getErrorCode());
						}
					} else {
						try {
							// The new ID is stored as the row's key, so a later save of the same
							// row takes the update branch.
							ID = (int) IDGenerator.getID("tblComplaintReason", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement = " insert into tblComplaintReason" + "   (ID,"
								+ "    Name)" + " values" + " (?,?)";

						try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
							statement.setInt(1, ID);
							statement.setString(2, name);
							statement.executeUpdate();
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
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
		 * True only when the row has a key and that ID still exists in tblComplaintReason. A null
		 * key means the row is new.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

				try {
					String query = " select 0" + " from   tblComplaintReason" + " where  ID = ?";

					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					statement.setInt(1, ID);
					resultSet = statement.executeQuery();

					if (resultSet.next()) {
						DBrecord = true;
					}

					resultSet.close();
					statement.close();
				} catch (SQLException ex) {
					throw new Exception(
							ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		@Override
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}

			return Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		/**
		 * Both the row index and the column index must be in range; Vector.elementAt throws
		 * otherwise.
		 */
		@Override
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Every cell edit, including one that leaves the text unchanged, adds the row to
		 * modifiedRows. That makes modified() true and the row is written on the next save.
		 */
		@Override
		public void setValueAt(Object value, int row, int column) {
			if ((modifiedRows.indexOf(new Integer(row))) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True while any row is waiting to be saved; loads, clear and a successful save empty the
		 * list.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}
}
