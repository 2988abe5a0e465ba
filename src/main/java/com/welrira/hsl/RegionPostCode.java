package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class RegionPostCode extends JPanel {
	private Object parent;
	private JFrame parentFrame;
	// data variables for this component
	private int regionID;
	private RegionPostCodeModel regionPostCodeModel = new RegionPostCodeModel();
	private JTable regionPostCodeTable = new JTable(regionPostCodeModel);
	private JScrollPane regionPostCodeTableScrollPane = new JScrollPane(
			regionPostCodeTable);

	// record set navigation panel
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	// column currently used for sorting
	private int sortColumn = 0;
	// direction of the sort for the current sortColumn
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;

	RegionPostCode(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		setLayout(new BorderLayout(10, 10));
		// add components to the panel
		add(regionPostCodeTableScrollPane, "Center");
		add(setupNavigationPanel(), "South");
	}

	// results table
	private void resultsTable() {
		regionPostCodeTable.setPreferredScrollableViewportSize(new Dimension(
				200, 370));
		setColumnSizes(); // set default column widths
		setColumnCells(); // set cell renderers/editors
		regionPostCodeTable.setShowHorizontalLines(false); // no horizontal grid lines

		// set the table header listener
		JTableHeader th = regionPostCodeTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			// column select listener
			public void mouseClicked(MouseEvent e)

			{
				TableColumnModel columnModel = regionPostCodeTable
						.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = regionPostCodeTable
						.convertColumnIndexToModel(viewColumn);
				// A single click on a header sorts by that column. Clicking the same column again
				// flips between asc and desc, and a new column starts at asc.
				if (e.getClickCount() == 1 && column != -1) {
					// Unsaved edits are offered for saving before the sort or paging changes.
					// Declining keeps the sort, the page and its edits; otherwise the edits are
					// dropped here, as the reload drops them, so the prompt is not asked twice.
					if (modified()) {
						if (!Params.navigation.saveModifications()) {
							return;
						}
						regionPostCodeModel.clear();
					}
					// determine sort direction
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
					// execute the query
					find();
				}
			}
		});

	}

	// table navigation panel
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
		// listener for the back button
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// retrieve the previous record set
				try {
					navigateBack
							.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					regionPostCodeModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					// This assumes the loaded set is not empty. A call on an empty model would
					// throw, and the error dialog below would catch it.
					regionPostCodeTable.addRowSelectionInterval(0, 0);
					regionPostCodeTable.requestFocus();
					// Back is available unless the set that was just loaded starts at record 1.
					if (regionPostCodeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (regionPostCodeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// listener for the forward button
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// retrieve the next record set
				try {
					navigateForward
							.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					regionPostCodeModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					regionPostCodeTable.addRowSelectionInterval(0, 0);
					regionPostCodeTable.requestFocus();
					if (regionPostCodeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (regionPostCodeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	// set default table column sizes
	private void setColumnSizes() {
		TableColumn column = null;

		column = regionPostCodeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);
	}

	// set table column cell renderer & editor
	private void setColumnCells() {
		// The header renderer is shared, so its tooltip and centring are set again on each call.
		TableCellRenderer headerRenderer = regionPostCodeTable
				.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Region Postcodes"); // $NON-NLS-1$
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Postcode"); // $NON-NLS-1$
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		regionPostCodeTable.getColumnModel().getColumn(0).setCellRenderer(
				renderer);

		// postcode
		TextField postcode = new TextField();
		postcode.setFont(postcode.getFont().deriveFont(11f));
		CellEditor editor = new CellEditor(postcode);
		editor.setClickCountToStart(1); // number of clicks to start editing
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					// Tab is consumed and keeps editing in column 0 of the selected row. With
					// Shift or without it, focus stays on the postcode column.
					if (ke.getKeyChar() == KeyEvent.VK_TAB) {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(regionPostCodeTable.getSelectedRow(), 0);
						else
							editCell(regionPostCodeTable.getSelectedRow(), 0);
						lastKeyEvent = null;
					}
				}
			}
		});
		regionPostCodeTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	// scroll a row to a visible position in the scroll pane
	private void scrollRowToVisible(int row) {
		JViewport viewport = regionPostCodeTableScrollPane.getViewport();
		Rectangle rect = regionPostCodeTable.getCellRect(row, 0, true);
		// The viewport moves so that the row's top-left corner sits at the top of the visible
		// area.
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	// edit a table cell
	private void editCell(final int row, final int column) {
		// Editing is deferred to the event queue so that it runs after the selection and row
		// changes made by the caller have been handled.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				regionPostCodeTable.clearSelection();
				regionPostCodeTable.addRowSelectionInterval(row, row);
				regionPostCodeTable.editCellAt(row, column);
				regionPostCodeTable.requestFocus();
				((DefaultCellEditor) regionPostCodeTable.getCellEditor(row,
						column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		// Empty - no initial fields
	}

	public void clear() {
		regionID = 0;
		// Clear table
		regionPostCodeModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// overload the find method
	public void find(int regionID) {
		this.regionID = regionID;
		find();
	}

	// find records
	public void find() {
		// set the cursor to 'wait'
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		regionPostCodeTable.getTableHeader().setCursor(Cursor
				.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			regionPostCodeModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();
		// An empty result hides the paging controls and shows a status message. When there are
		// rows, the first one is selected and Back is disabled.
		if (regionPostCodeModel.getRowCount() < 1) {
			// clear the table
			regionPostCodeModel.clear();
			regionPostCodeModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			regionPostCodeTable.addRowSelectionInterval(0, 0);
			regionPostCodeTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is only enabled here, never disabled. It relies on the state the paging
			// listeners left behind.
			if (!regionPostCodeModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		// reset cursors
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		regionPostCodeTable.getTableHeader().setCursor(
				Cursor.getDefaultCursor());
	}

	// add a record
	public void add() {
		// if a cell is being edited, stop the edit
		if (regionPostCodeTable.isEditing()) {
			((DefaultCellEditor) regionPostCodeTable.getCellEditor())
					.stopCellEditing();
		}
		// get the currently selected row & add 1. If no row is selected then
		// insert at row 0
		int rowId = 0;
		if (regionPostCodeTable.getSelectedRowCount() > 0) {
			rowId = regionPostCodeTable.getSelectedRow();
			rowId++;
		}
		// add a row to the model
		regionPostCodeModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// scroll to & highlight the added row
		regionPostCodeTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	// save the records
	public void save(int regionID) throws Exception {
		this.regionID = regionID;
		// if a cell is being edited, stop the edit
		if (regionPostCodeTable.isEditing()) {
			((DefaultCellEditor) regionPostCodeTable.getCellEditor())
					.stopCellEditing();
		}
		// save the postcodes
		try {
			regionPostCodeModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	// delete a record
	public void delete() throws Exception {
		// if a cell is being edited, stop the edit
		if (regionPostCodeTable.isEditing()) {
			((DefaultCellEditor) regionPostCodeTable.getCellEditor())
					.stopCellEditing();
		}
		// confirm before deleting the fields
		int option = JOptionPane.showConfirmDialog(parentFrame,
				"Delete the selected record(s)", "Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Any answer other than YES, including closing the dialog, leaves the records as they are.
		if (option != JOptionPane.OK_OPTION) {
			return;
		}
		// get the currently selected row & delete
		int rowId = 0;
		if (regionPostCodeTable.getSelectedRowCount() > 0) {
			rowId = regionPostCodeTable.getSelectedRow();

			// delete the selected rows
			int[] selectRows = regionPostCodeTable.getSelectedRows();
			// Selected rows are deleted from the highest index down. That way, removing one row
			// never shifts the index of a row still waiting to be deleted.
			for (int i = regionPostCodeTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					regionPostCodeModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// determine the selected row to highlight
				if (regionPostCodeModel.getRowCount() > 0) {
					// select a row
					regionPostCodeTable.clearSelection();
					// After each removal the selection moves to the row above, or to the first row
					// when row 0 was removed. Once the model is empty, nothing is selected.
					if (rowId == 0) {
						// first row was highlighted, so highlight the new first
						// row
						regionPostCodeTable.addRowSelectionInterval(0, 0);
					} else {
						// highlight the previous row
						regionPostCodeTable.addRowSelectionInterval(rowId - 1,
								rowId - 1);
					}
				}
			}
			try {
				// The DELETE statements only take effect once this commit runs. If the commit
				// fails, a rollback is tried and any error from it is ignored.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException ex) {
				}
				JOptionPane.showMessageDialog(parentFrame,
						"Could not commit the transaction\n"
								+ ce.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	// modified status
	public boolean modified() {
		return regionPostCodeModel.modified();
	}

	/**
	 * A table model that shows one region's postcodes in pages of numRecordSetRows rows. The rows
	 * and keys vectors run in parallel, and each row index holds the postcode and its ID.
	 */
	class RegionPostCodeModel extends AbstractTableModel {
		// data variables
		String query;
		String countQuery;
		ResultSet resultSet;
		String columnNames[] = { "Postcode" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public RegionPostCodeModel() {
		}

		public void executeQuery() throws Exception {
			// query statements
			query = " select ID, "
					+ "        PostCode "
					+ "from   tblRegionPostCode "
					+ "where\t RegionID = "
					+ regionID;
			countQuery = " select count(*) " + "from   tblRegionPostCode "
					+ "where  RegionID = " + regionID;

			// add any sort criteria
			if (sortColumn == 0) {
				// Only column 0 is used for sorting. Any other sortColumn leaves the query
				// unordered.
				query += " order by PostCode " + sortDirection;
			}
			// If the count fails, an error dialog is shown but the first set still loads, using
			// the previous numRecords.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			// reset record set variables
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet(); // retrieve the 1st set of records
			} catch (Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception {
			// count the matching records
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
		}

		public void nextRecordSet() throws Exception {
			// is nextRecordSet() allowed?
			if (endOfRecords) {
				return;
			}
			// are there modified cells to be saved?
			if (modified() && !Params.navigation.saveModifications()) {
				return;
			}
			// clear the tableModel
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// scroll the result set to the next set of records
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			// skip the previous records
			if (lastRecordSetRow > 0) {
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

		public void previousRecordSet() throws Exception {
			// is this already the first record?
			if (firstRecordSetRow == 1) {
				return;
			}
			// are there modified cells to be saved?
			if (modified() && !Params.navigation.saveModifications()) {
				return;
			}
			// clear the table model
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// scroll the result set to the previous set of records
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				// (re-)skip from the start to the required record
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Going back re-runs the query and skips from the start. lastRecordSetRow minus
				// the rows on screen and one full set gives the first row of the previous set.
				// With sets of 200, showing rows 401 to 450 gives 450 - (50 + 200) = 200 rows to
				// skip, so rows 201 to 400 load next.
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// This must match the skip count above, because loadRecordSet adds one to
				// lastRecordSetRow for each row it loads. After the 200 rows load, the value comes
				// back to 400.
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				// rethrow the exception
				throw e;
			}
			resultSet.close();
		}

		private void loadRecordSet() throws Exception {
			// populate up to numRecordSetRows records
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// A short set marks the end of the records, and so does a set of exactly 200 rows
				// with no row after it.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				int ID = resultSet.getInt(1);
				String postcode = resultSet.getString(2);
				if (postcode != null)
					postcode = postcode.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(postcode);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				// lastRecordSetRow is a running count of rows read from the query start. Both
				// paging methods depend on it to work out how many rows to skip.
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			// alert listeners
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// update labels
				navigateLabel.setText("Records "
						+ getFirstRecordSetRow() + " to "
						+ getLastRecordSetRow() + " [of "
						+ getNumRecordSetRows() + "]");
		}

		public void clear() {
			// clear the table
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		public void addRow(int rowId) {
			// work through the rows and update the modifiedRows
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				// increment any row ids greater than or equal to rowId
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			// add a row to the model
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null); // postcode field
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// update the modifiedRows
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		public void deleteRow(int rowId) throws Exception {
			// check whether the row requires use of the Delete statement
			try {
				// Only rows whose key is found in the table issue a DELETE. Rows that were added
				// and never saved are just removed from the model.
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from tblRegionPostCode "
							+ "where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " ["
								+ ex.getSQLState() + "] Database error code:"
								+ ex.getErrorCode());
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}
			// clean up the modifiedRows entry for the deleted row
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			// work through the rows and update the modifiedRows
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				// decrement any row ids greater than rowId
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			// remove the row
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		// save the model.
		public void save() throws Exception {
			String saveStatement = "";
			int rowId, ID;
			for (int row = 0; row < modifiedRows.size(); row++) {
				rowId = modifiedRows.elementAt(row).intValue();

				// validate the postcode
				if ((String) getValueAt(rowId, 0) == null
						|| ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a postcode");
				}
				String postcode = (String) getValueAt(rowId, 0);
				if (postcode != null) {
					// Before the postcode is put into the SQL text, it is passed through
					// SQLStringFormat and wrapped in single quotes.
					postcode = "'" + StringManager.SQLStringFormat(postcode) + "'";
				}
				// determine whether this row exists in the database
				ID = 0;
				try {
					// The row is updated when its key exists in the table, and inserted otherwise.
					// A new ID is stored in the key vector before the INSERT runs, so if the
					// INSERT fails, the row keeps that ID.
					if (checkDBRow(rowId)) {
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblRegionPostCode "
								+ "set    PostCode = " + postcode + " "
								+ "where  ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " ["
									+ ex.getSQLState() + "] Database error code:"
									+ ex.getErrorCode());
						}
					} else {
						// get an generated identifier for the record's primary
						// key
						try {
							ID = (int) IDGenerator.getID("tblRegionPostCode",
									"ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						String insert = " insert into tblRegionPostCode "
								+ "  (ID, "
								+ "   RegionID, "
								+ "   PostCode) "
								+ "values (" + ID + "," + regionID + "," + postcode
								+ ")";
						try {
							Params.db_statement.executeUpdate(insert);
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
			// if the db insert/update were successful then clear the
			// modifiedRows
			modifiedRows = new Vector<Integer>();
		}

		// check whether this row exists in the database
		private boolean checkDBRow(int rowId) throws Exception {
			// does the row require an update or an insert?
			boolean DBrecord = false;
			// A null key marks a row added in the grid that has never been saved.
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try {
					String query = " select 0 "
							+ "from   tblRegionPostCode "
							+ "where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						// dbRecord exists
						DBrecord = true;
					}
					// close the result set
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		// get query record set row position
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		// get the number of records retrieved in the current record set
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		// get total number of records
		public int getNumRecordSetRows() {
			return numRecords;
		}

		// end of records indicator
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// Return the number columns in the model.
		public int getColumnCount() {
			return columnNames.length;
		}

		// Return the number rows in the model.
		public int getRowCount() {
			return rows.size();
		}

		// Return the column name.
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		// Return the column class.
		public Class getColumnClass(int column) {
			if (column == 0) {
				// postcode column
				return String.class;
			} else {
				return Object.class;
			}
		}

		// Return whether the cell at the specified position is editable.
		public boolean isCellEditable(int row, int column) {
			// all cells are editable
			return true;
		}

		// Return the object value at the specified position.
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// Return the key value object at the specified position.
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// Set the value at the specified position.
		public void setValueAt(Object value, int row, int column) {
			// check that the value has been modified
			if (value.equals(getValueAt(row, column))) {
				return;
			}
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			// capitalize the postcode
			if (column == 0) {
				// Postcodes are stored in upper case. The equality check above runs before this,
				// so typing a lower-case copy of a stored value still marks the row as modified.
				value = ((String) value).toUpperCase();
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		// Set the key value at the specified position.
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// Has the model been modified (ie are there any unsaved cells)?
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

	}
}
