/*
 * Shows and edits the rows of tblAddressType as a one-column JTable that pages through the table
 * 200 rows at a time. The outer panel builds the table and the back and forward buttons, and
 * passes init, find, add, save, delete and modified on to the inner AddressTypeModel. That model
 * keeps the current page in memory, with a parallel list of ID keys and a list of edited row
 * indexes. Every query and update runs through the shared Params.db_statement, and paging reruns
 * the full query and skips forward to the wanted offset. After each full model change the panel
 * reapplies column widths, renderers, editors and a row selection, because a full table-change
 * event rebuilds the columns.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 *  Description: 'Address Type' form.
 */
class AddressType extends JPanel {

	/**
	 * The model is an inner class so it can read sortColumn and sortDirection and write
	 * navigateLabel directly.
	 */
	private AddressTypeModel  addressTypeModel       = new AddressTypeModel();
	private JTable            addressTypeTable       = new JTable(addressTypeModel);
	private JScrollPane       addressTypeTableScrollPane = new JScrollPane(addressTypeTable);

	/**
	 * Both buttons start disabled; find and the two button handlers enable them from the model's
	 * paging state.
	 */
	private JButton           navigateBack;
	private JButton           navigateForward;
	/**
	 * The model's loadRecordSet sets the text to "Records first to last [of total]".
	 */
	private JLabel            navigateLabel          = new JLabel();

	/**
	 * Model column index used for the ORDER BY in executeQuery; only column 0 maps to a sort, on
	 * Name.
	 */
	private int    sortColumn        = 0;
	/**
	 * Appended as-is to the ORDER BY clause, so it must stay "asc" or "desc".
	 */
	private String sortDirection     = "asc";

	/**
	 * Builds the table and navigation bar, then stacks them vertically with a 30-pixel strut above
	 * the table and a 5-pixel gap before the buttons; no data is loaded until init or find runs.
	 */
	AddressType() {

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox                 = Box.createVerticalBox();


		Box detailBox               = Box.createHorizontalBox();
		Box navigationBox           = Box.createHorizontalBox();

		detailBox.add(addressTypeTableScrollPane);

		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		this.add(workBox);
	}

	private void resultsTable() {

		// 250 wide to match the preferred width that setColumnSizes gives column 0, and 370 high.
		addressTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		setColumnSizes();
		setColumnCells();

		addressTypeTable.setShowHorizontalLines(false);

		JTableHeader th = addressTypeTable.getTableHeader();
		// A single click on a header re-sorts: clicking the sort column again flips asc and desc,
		// clicking another column starts at asc, and find then reloads from the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = addressTypeTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converted to the model index so the comparison with sortColumn holds even if
				// columns are dragged; -1 means the click was outside any column.
				int column = addressTypeTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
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

	/**
	 * Builds a two-cell grid with the record-range label on the left and the back and forward
	 * buttons on the right, and wires the buttons to the model's paging.
	 */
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

		// Loads the previous page, then enables back only if the page does not start at row 1, and
		// enables forward only if the end of the data was not reached; any exception is shown in
		// an error dialog.
		navigateBack.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					addressTypeModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fires a full table change, which rebuilds the columns and clears
					// the selection, so widths, renderers, editors and the first-row selection are
					// set again.
					setColumnSizes();
					setColumnCells();
					addressTypeTable.addRowSelectionInterval(0, 0);
					addressTypeTable.requestFocus();
					if (addressTypeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (addressTypeModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Same flow as the back button. The row check is needed because the last fetch can find no
		// rows: with exactly 400 records, the page 201 to 400 does not set endOfRecords, so the
		// next fetch comes back empty.
		navigateForward.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					addressTypeModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					if (addressTypeModel.getRowCount() > 0) {
						addressTypeTable.addRowSelectionInterval(0, 0);
					}
					addressTypeTable.requestFocus();
					if (addressTypeModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (addressTypeModel.getEndOfRecords()) {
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Only column 0 exists; its width must be reapplied after every full table change because the
	 * columns are recreated.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = addressTypeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	/**
	 * Sets a centred tooltip on the header and installs the column-0 renderer and an editor that
	 * starts on a single click; like setColumnSizes, it has to run again after each full table
	 * change.
	 */
	private void setColumnCells() {

		TableCellRenderer headerRenderer = addressTypeTable.getTableHeader().getDefaultRenderer();

		// The default header renderer is shared by all headers, so these settings apply to every
		// column header.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Address Types");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Address type");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		addressTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField addressType = new TextField();
		CellEditor editor = new CellEditor(addressType);
		editor.setClickCountToStart(1);
		addressTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Scrolls so that the given row's top edge sits at the top of the viewport, then repaints the
	 * whole frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport  viewport = addressTypeTableScrollPane.getViewport();
		Rectangle  rect     = addressTypeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so editing starts after the pending model and selection events are
	 * handled; focus then moves into the editor component, and the cast requires the installed
	 * editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				addressTypeTable.editCellAt(row, column);
				addressTypeTable.requestFocus();
				((DefaultCellEditor)addressTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}


	// Methods to handle general options
	public void init() {
		// Loads the first page in the current sort order.
		find();
	}

	/**
	 * Empties the model without touching the database and hides the navigation controls; the
	 * paging counters keep their values.
	 */
	public void clear() {
		addressTypeModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reloads from the first page. Wait cursors go on the frame, panel and header; a query failure
	 * is only reported, so the rest still runs; the cursors are restored at the end.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		addressTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			addressTypeModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no rows, the navigation is hidden and the status line says nothing matched.
		// Otherwise the first row is selected, back stays disabled because this is the first page,
		// and forward is enabled when more rows remain.
		if (addressTypeModel.getRowCount() < 1) {
			addressTypeModel.clear();
			addressTypeModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			addressTypeTable.addRowSelectionInterval(0, 0);
			addressTypeTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!addressTypeModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		addressTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row just below the selected row, or at row 0 when none is selected (with row
	 * 4 selected, the new row becomes row 5), then selects it, scrolls to it and opens its editor.
	 */
	public void add() {

		// An open editor is stopped first so its text is committed to the model before the row
		// indexes shift.
		if (addressTypeTable.isEditing()) {
			((DefaultCellEditor) addressTypeTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if (addressTypeTable.getSelectedRowCount() > 0) {
			rowId = addressTypeTable.getSelectedRow();
			rowId++;
		}

		addressTypeModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		addressTypeTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Commits any open edit, then writes every modified row through the model; errors pass to the
	 * caller, and the columns are reset only after a successful save.
	 */
	public void save() throws Exception {

		if(addressTypeTable.isEditing()) {
			((DefaultCellEditor) addressTypeTable.getCellEditor()).stopCellEditing();
		}

		try {
			addressTypeModel.save();
		} catch (Exception e) {
			throw (e);
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row from the highest index down, so the indexes still waiting in the
	 * array stay valid; after each removal the row above, or row 0, is selected. With no selection
	 * it throws "No Row Selected"; a referenced or failing row stops the loop, and rows already
	 * handled stay deleted.
	 */
	public void delete() throws Exception {

		if(addressTypeTable.isEditing()) {
			((DefaultCellEditor) addressTypeTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if (addressTypeTable.getSelectedRowCount() > 0) {
			rowId = addressTypeTable.getSelectedRow();
			int[] selectRows = addressTypeTable.getSelectedRows();
			for(int i = (addressTypeTable.getSelectedRowCount() -1); i >= 0; i--) {
				rowId = selectRows[i];
				try {
					addressTypeModel.deleteRow(rowId);
				} catch (Exception e) {
					throw(e);
				}
				if (addressTypeModel.getRowCount() > 0) {
					addressTypeTable.clearSelection();
					if (rowId == 0) {
						addressTypeTable.addRowSelectionInterval(0, 0);
					} else {
						addressTypeTable.addRowSelectionInterval((rowId - 1), (rowId - 1));
					}
				}
			}
		} else {
			throw (new Exception("No Row Selected"));
		}
	}

	/**
	 * True while any row is waiting to be saved.
	 */
	public boolean modified() {
		return addressTypeModel.modified();
	}

	/**
	 * Holds one page of address types. rows has the Name of each row, keys has the matching ID at
	 * the same index (null for a row not yet inserted), and modifiedRows has the row indexes that
	 * save must write.
	 */
	class AddressTypeModel extends AbstractTableModel {

		String            query;
		String            countQuery;
		ResultSet         resultSet;

		String[]          columnNames           = { "Address Type" };
		Vector<Vector<Object>> rows                  = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys                  = new Vector<Vector<Object>>();

		Vector<Integer> modifiedRows          = new Vector<Integer>();

		/**
		 * Set once a fetch runs out of result rows; nextRecordSet does nothing while it is true.
		 */
		boolean           endOfRecords          = false;
		/**
		 * These are the 1-based database positions of the first and last rows on the page;
		 * lastRecordSetRow is also the number of result rows to skip to reach the next page.
		 */
		int               firstRecordSetRow     = 1;
		int               lastRecordSetRow      = 0;
		/**
		 * Total from the count query, shown as the "of" figure in the label.
		 */
		int               numRecords            = 0;
		/**
		 * Rows loaded into the current page; previousRecordSet uses it to step back.
		 */
		int               numCurrentSetRows     = 0;
		/**
		 * Page size.
		 */
		int               numRecordSetRows      = 200;

		public AddressTypeModel() {
		}

		/**
		 * Rebuilds the select and count statements, refreshes the total, resets the paging
		 * counters and loads the first page; a count failure is only shown, while a fetch failure
		 * is thrown.
		 */
		public void executeQuery() throws Exception {

			String whereClause = null;

			query = " select ID,        " +
					"Name " +
					"from   tblAddressType";
			countQuery = " select count(*) " +
					"from   tblAddressType";

			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}

			try {
				this.getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				this.nextRecordSet();
			} catch (Exception e) {
				throw (e);
			}
		}

		/**
		 * Keeps the previous total if the count query returns no row; SQL errors are rethrown with
		 * the SQL state and vendor code in the message.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() +
									" [" + ex.getSQLState() +
									"] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after the current one. The whole query runs again and lastRecordSetRow
		 * rows are skipped, which leaves firstRecordSetRow one past them. With 450 rows, the
		 * second call skips 200 and shows 201 to 400; the third skips 400, loads 50 and sets
		 * endOfRecords.
		 */
		public void nextRecordSet() throws Exception {

			if (endOfRecords) {
				return;
			}

			// If saveModifications returns false, the current page and its edits are left as they
			// are.
			if (!Params.navigation.saveModifications()) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() +
									" [" + ex.getSQLState() +
									"] Database error code:" + ex.getErrorCode());
			}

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
				throw(e);
			}

			resultSet.close();
		}

		/**
		 * Loads the page before the current one by skipping lastRecordSetRow minus the current
		 * page and one full page. From rows 401 to 450 (50 current), it skips 450 - 250 = 200 and
		 * shows 201 to 400; from 201 to 400 the target is 0, nothing is skipped and rows 1 to 200
		 * load.
		 */
		public void previousRecordSet() throws Exception {

			if (firstRecordSetRow == 1) {
				return;
			}

			if (!Params.navigation.saveModifications()) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() +
									" [" + ex.getSQLState() +
									"] Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1) {
				// Going back always leaves rows after this page, so endOfRecords is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Winds lastRecordSetRow back to the skipped count, since loadRecordSet adds one
				// for each row it reads.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw(e);
			}

			resultSet.close();
		}

		/**
		 * Reads up to one page from the open resultSet, which the caller has already positioned,
		 * trimming Name and boxing ID, and advances lastRecordSetRow for each row.
		 */
		private void loadRecordSet() throws Exception {

			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if (name != null) {
					name = name.trim();
				}
				// Load the row values into a vector
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				// Add the key values into a separate vector
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			try {
				// A null event makes JTable treat this as a structure change, recreating its
				// columns and clearing the selection, which is why callers reapply sizes, cells
				// and selection.
				fireTableChanged(null);
			} catch (Exception e) {}

			// Update navigation labels
			navigateLabel.setText("Records " +
								  getFirstRecordSetRow() +
								  " to " +
								  getLastRecordSetRow() +
								  " [of " +
								  getNumRecordSetRows() +
								  "]");
		}

		/**
		 * Drops the page and pending edits only; nothing is written to the database.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		 * Inserts a blank row with a null key at rowId and marks it modified; pending indexes at
		 * or after the insert point move up by one, so [2, 5] with an insert at 3 becomes [2, 6,
		 * 3].
		 */
		public void addRow(int rowId) {

			// If a modified row below the row getting inserted, adjust it by one row
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		/**
		 * A row that exists in tblAddressType is first checked against six address tables, and the
		 * first table still using the ID stops the delete with a message naming it; then the row
		 * is deleted and the counters drop by one. A row never saved skips the database and is
		 * only removed from memory.
		 */
		public void deleteRow(int rowId) throws Exception {

			try {
				if (checkDBRow(rowId)) {
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String name = (String)getValueAt(rowId, 0);
					if (name != null) {
						name = name.trim();
					}
					boolean assigned = false;

					// Each check runs on the shared statement and closes its result before the
					// next query.
					String query = " select 0 " +
							"from   tblSupplierAddress " +
							"where  AddressTypeID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() +
											"] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Address type '" + name + "' has been assigned to one or more supplier address");
					}
					assigned = false;

					query = " select 0 " +
							"from   tblPalletServiceCompanyAddress " +
							"where  AddressTypeID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() +
											"] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Address type '" + name + "' has been assigned to one or more pallet service company address");
					}
					assigned = false;

					query = " select 0 " +
							"from   tblShippingCompanyAddress " +
							"where  AddressTypeID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() +
											"] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Address type '" + name + "' has been assigned to one or more shipping company address");
					}
					assigned = false;

					query = " select 0 " +
							"from   tblCourierAddress " +
							"where  AddressTypeID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() +
											"] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Address type '" + name + "' has been assigned to one or more courier address");
					}
					assigned = false;

					query = " select 0 " +
							"from   tblWarehouseAddress " +
							"where  AddressTypeID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() +
											"] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Address type '" + name + "' has been assigned to one or more warehouse address");
					}
					assigned = false;
					
					query = " select 0 " +
						    "from   tblCustomerAddress " +
						    "where  AddressTypeID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + 
											"] Database error code:" + ex.getErrorCode());
					}
					
					if (assigned) {
						throw new Exception("Address type '" + name + "' has been assigned to one or more customer address");
					}

					String delete = " delete from tblAddressType " +
									"where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
						// The counters follow the database so paging offsets and the total stay in
						// step after the delete.
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() +
											"] Database error code:" + ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw (e);
			}

			//If deleted row in modified list, remove
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			// If a modified row below the row getting deleted, adjust it by one row
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// rows and keys are removed together to keep them index-aligned; a row-delete event
			// leaves the columns in place, so no rebuild is needed here.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row in list order. A blank name throws and stops the save. An
		 * existing row gets an UPDATE; a new row gets an ID from IDGenerator, which is stored in
		 * keys so later saves update it, and then an INSERT. The pending list is cleared only
		 * after every row is written.
		 */
		public void save() throws Exception {

			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {

				int  rowId = modifiedRows.elementAt(row).intValue();

				if ((String) getValueAt(rowId, 0) == null  || ((String) getValueAt(rowId, 0)).equals("")) {
					throw (new Exception("Please enter a address type"));
				}

				String name = (String)getValueAt(rowId, 0);
				if (name != null) {
					// The name is trimmed and passed through StringManager.SQLStringFormat before
					// being quoted into the statement text.
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				}

				long ID = 0;
				try {
					if (checkDBRow(rowId)) {
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblAddressType " +
										"set    Name = " + name +
										" where\t ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() +
												" [" + ex.getSQLState() +
												"] Database error code:" + ex.getErrorCode());
						}
					} else {
						try {
							ID = IDGenerator.getID("tblAddressType","ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw (e);
						}
						saveStatement = " insert into tblAddressType " +
										"  (ID, " +
										"   Name) " +
										"values (" +
										ID + "," +
										name + 
										")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() +
												" [" + ex.getSQLState() +
												"] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw (e);
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a key and a row with that ID is still in tblAddressType, so
		 * unsaved rows and rows removed from the table count as new.
		 */
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 " +
							"from   tblAddressType " +
							"where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
		 * Returns the total from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		/**
		 * A null entry in columnNames yields an empty header.
		 */
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/*
		 *  Returns the most specific superclass for all the cell values
		 *  in the column.  This is used by the JTable to set up a
		 *  default renderer and editor for the column.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			return Object.class;
		}

		/*
		 *  All cells are editable
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector  row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector  key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Marks the row modified once, stores the value and fires a single-cell update, which
		 * keeps the columns in place.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes the hidden ID only; it fires no event and does not mark the row modified.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}
}
