package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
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

class StockItemHeldHistory extends JPanel {
	private Object parent;
	private JFrame parentFrame;
	private long stockItemID;
	private StockItemHeldHistoryModel stockItemHeldHistoryModel = new StockItemHeldHistoryModel();
	private JTable stockItemHeldHistoryTable = new JTable(stockItemHeldHistoryModel);
	private JScrollPane stockItemHeldHistoryTableScrollPane = new JScrollPane(stockItemHeldHistoryTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private int sortColumn = 0;
	private String sortDirection = "desc";
	private KeyEvent lastKeyEvent;

	StockItemHeldHistory(Object parent, JFrame parentFrame) {

		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(stockItemHeldHistoryTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);

	}

	private void resultsTable() {

		// Settings for the data table included in a scroll pane
		stockItemHeldHistoryTable.setPreferredScrollableViewportSize(new Dimension(750, 300));
		setColumnSizes();
		setColumnCells();
		stockItemHeldHistoryTable.setShowHorizontalLines(false);

		// Listener for the column headings
		JTableHeader th = stockItemHeldHistoryTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = stockItemHeldHistoryTable.getColumnModel();
				// Provides the index of the table's column header at the
				// specified location in the table's coordinate space. If no
				// column
				// occupies the point given, -1 returns
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Convert column index to model
				int column = stockItemHeldHistoryTable.convertColumnIndexToModel(viewColumn);
				// A column value of -1 means the click fell outside any header column and is
				// ignored. Clicking the same column again flips the direction. A new column always
				// starts ascending.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) { // we may have to reverse the
												// sort for the same column
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else { // sort on a new column
						sortDirection = "asc";
					}
					sortColumn = column;
					// Re-running find() reloads from the first page in the new order.
					find();
				}
			}
		});

	}

	private JPanel setupNavigationPanel() {

		// Set up back and forward navigation buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// Set up label with first, last and total record numbers of the
		// recordset
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Add action listener for navigate back button
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Show the wait cursor until recordset updated
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Load up the previous recordset
					stockItemHeldHistoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// This selects the first row of the new page. If the page is empty, the
					// exception is caught below and shown in the dialog.
					stockItemHeldHistoryTable.addRowSelectionInterval(0, 0);
					stockItemHeldHistoryTable.requestFocus();
					// Back is usable only when the page does not start at record 1.
					if (stockItemHeldHistoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// Enable the forward button unless at the end of records
					if (stockItemHeldHistoryModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Add action listener for navigate forward button
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Show the wait cursor until recordset updated
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Load up the next recordset
					stockItemHeldHistoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					stockItemHeldHistoryTable.addRowSelectionInterval(0, 0);
					stockItemHeldHistoryTable.requestFocus();
					if (stockItemHeldHistoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// Enable the forward button unless at the end of records
					if (stockItemHeldHistoryModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Set up the layout for the label
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		// Set-up the layout for the buttons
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
	 * Column indexes 0 to 3 must match the model's four columns.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = stockItemHeldHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = stockItemHeldHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(470);
		column = stockItemHeldHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = stockItemHeldHistoryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		JTableHeader header = stockItemHeldHistoryTable.getTableHeader();
		// The header height is fixed at 32 while the current width is kept. It is set again on
		// each call because the columns get rebuilt.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	private void setColumnCells() {
		// The header renderer is shared, so setting its tool tip and alignment affects every
		// header cell.
		TableCellRenderer headerRenderer = stockItemHeldHistoryTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Stock Item Held History");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		stockItemHeldHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Reason");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		stockItemHeldHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cases held");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		stockItemHeldHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Bottles held");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		stockItemHeldHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

	/**
	 * This moves the viewport so the cell at column 0 of the row sits at the top-left corner.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = stockItemHeldHistoryTableScrollPane.getViewport();
		Rectangle rect = stockItemHeldHistoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Editing is deferred to the event queue so it runs after pending events. The cast assumes the
	 * cell editor is a DefaultCellEditor.
	 */
	private void editCell(int row, int column) {
		// Start editing later on the event queue
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				stockItemHeldHistoryTable.clearSelection();
				stockItemHeldHistoryTable.addRowSelectionInterval(row, row);
				stockItemHeldHistoryTable.editCellAt(row, column);
				stockItemHeldHistoryTable.requestFocus();
				((DefaultCellEditor) stockItemHeldHistoryTable.getCellEditor(row, column)).getComponent()
						.requestFocus();
			}
		});

	}

	public void init() {
	}

	/**
	 * stockItemID is set to 0 and the navigation controls are hidden until the next find.
	 */
	public void clear() {
		stockItemID = 0;
		stockItemHeldHistoryModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(long stockItemID) {
		this.stockItemID = stockItemID;
		find();
	}

	private void find() {
		// Get record set
		try {
			// A failed query is reported, and the panel then carries on with whatever rows the
			// model still holds.
			stockItemHeldHistoryModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the navigation controls are hidden, not just disabled.
		if (stockItemHeldHistoryModel.getRowCount() < 1) {
			stockItemHeldHistoryModel.clear();
			stockItemHeldHistoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			stockItemHeldHistoryTable.addRowSelectionInterval(0, 0);
			stockItemHeldHistoryTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh query always starts at page one, so back starts disabled.
			navigateBack.setEnabled(false);
			if (!stockItemHeldHistoryModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}

	public void add() {
	}

	public void save() throws Exception {
	}

	public void delete() throws Exception {
	}

	public boolean modified() {
		return stockItemHeldHistoryModel.modified();
	}

	/**
	 * Table model that shows held-stock rows for the current stockItemID in pages of at most
	 * numRecordSetRows rows. It re-runs the query for every page and skips forward to the page
	 * start.
	 */
	class StockItemHeldHistoryModel extends AbstractTableModel {

		// Holds the sql query string
		String query;
		String countQuery;
		ResultSet resultSet;
		// Holds column names
		String[] columnNames = { "<html><div align=center><small>" + "Date" + "</small></div></html>",
				"<html><div align=center><small>" + "Reason" + "</small></div></html>",
				"<html><div align=center><small>" + "Cases Held" + "</small></div></html>",
				"<html><div align=center><small>" + "Bottles Held" + "</small></div></html>" };
		// Holds row data
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// Holds a vector for each row with the hidden key values
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		// Holds the indexes of the modified rows
		Vector<Integer> modifiedRows = new Vector<Integer>();
		// Flag for the end of records
		boolean endOfRecords = false;
		// Variables to keep track of first, last and total number of records
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;

		// Depicts number of rows in current record set
		int numCurrentSetRows = 0;

		// Max amount of rows that can be viewed at once
		int numRecordSetRows = 200;

		// Constructor
		public StockItemHeldHistoryModel() {
		}

		// Builds the queries and loads the first record set
		public void executeQuery() throws Exception {

			// stockItemID is joined straight into the SQL text as a long. The order by clause
			// below is added only for model columns 0 to 3.
			query = " select ID, " + "       HeldDate, " + "       ReasonHeld, " + "       CasesHeld, "
					+ "       BottlesHeld" + " from   tblHeldStock where  StockItemID = " + stockItemID;

			countQuery = " select count(*) from   tblHeldStock where  StockItemID = " + stockItemID;

			// Order by clause
			if (sortColumn == 0) {
				query += " order by HeldDate " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by ReasonHeld " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by CasesHeld " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by BottlesHeld " + sortDirection;
			}

			// If the count fails, a message is shown and the page still loads. The label then
			// shows the previous numRecords.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Reset variables keeping track of records
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		}

		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				// With no row, numRecords keeps its earlier value.
				if (resultSet.next()) {
					this.numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				// SQL errors are rethrown with the SQL state and vendor code added, so the dialogs
				// can show them.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
		}

		// Load the next record set
		public void nextRecordSet() throws Exception {

			// Inhibit loading records if end of records already found
			if (endOfRecords) {
				return;
			}

			// Reset vectors to hold the next record set
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// Re-run query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			// Now roll forward to previous last record
			if (lastRecordSetRow > 0) { // ie. not first record set
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Populate the rows for the table
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// Close result set
			resultSet.close();

		}

		public void previousRecordSet() throws Exception {

			// Inhibit loading records if already at first record
			if (firstRecordSetRow == 1) {
				return;
			}

			// Reset vectors to hold the next record set
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Re-run query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}
			// Now roll forward to previous-previous record
			if (firstRecordSetRow > 1) { // ie. not first record set
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The skip target steps back over the page now shown and one full page more. For
				// example, showing 401 to 450 gives 450 - (50 + 200) = 200, so 200 rows are
				// skipped and rows 201 to 400 load. Showing 201 to 400 gives 400 - (200 + 200) =
				// 0, so nothing is skipped and rows 1 to 200 load.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow must point at the row before the new page, because
				// loadRecordSet adds one to it for each row it reads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			// Populate the rows for the table
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// Close result set
			resultSet.close();

		}

		private void loadRecordSet() throws Exception {

			LightDateField heldDate = new LightDateField();
			heldDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightNumberField casesHeld = new LightNumberField();
			LightNumberField bottlesHeld = new LightNumberField();
			long heldStockID;
			String reasonHeld;

			// Now populate the rows of the table
			numCurrentSetRows = 0;
			// A page stops after numRecordSetRows rows or when the result set runs out.
			// endOfRecords is set when a read finds no row, or after the loop when no row follows
			// a full page.
			do {
				if (resultSet.next()) {
					heldStockID = resultSet.getLong(1);
					heldDate.setDate(resultSet.getDate(2));
					reasonHeld = resultSet.getString(3);
					casesHeld.setNumber(resultSet.getInt(4));
					bottlesHeld.setNumber(resultSet.getInt(5));
					// A null reason stays null. Only non-null text is trimmed.
					if (reasonHeld != null) {
						reasonHeld = reasonHeld.trim();
					}
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(heldDate.getText());
					newRow.addElement(reasonHeld);
					newRow.addElement(casesHeld.getText());
					newRow.addElement(bottlesHeld.getText());
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(heldStockID));
					keys.addElement(newKey);
					numCurrentSetRows++;
					// This is the running 1-based number of the last row loaded, and it counts
					// across pages. The previous/next arithmetic depends on it.
					lastRecordSetRow++;
				} else {
					endOfRecords = true;
					break;
				}
			} while (numCurrentSetRows != numRecordSetRows);
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			// Notify model updated
			try {
				// A null event makes JTable treat the whole model as changed and rebuild its
				// columns. Widths and renderers then have to be set again, which is why callers
				// run setColumnSizes and setColumnCells after every load.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// Set label to display current number of records covered
			StockItemHeldHistory.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}

		public void clear() {

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// Notify model updated
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		public void addRow(int rowId) {
		}

		public void deleteRow(int rowId) throws Exception {
		}

		public void save() throws Exception {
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
		 * A null name shows as an empty header.
		 */
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			// No cell can be edited
			return false;
		}

		// Returns the cell data held in a vector within a vector,
		// as per the row the user has requested, and the element
		// within that row
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			// Get the vector
			Vector<Object> dataRow = rows.elementAt(row);
			// Now try the value
			dataRow.setElementAt(value, column);

			// Notify change
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			// Get the vector
			Vector<Object> keyRow = keys.elementAt(row);
			// Now try the value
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
