/*
 * Shows a read-only, paged table of the POS order lines that include one stock item, with order
 * number, date, customer and quantity ordered. A caller passes the stock item ID to find, and the
 * inner model then builds a count query and a sorted data query and loads the first page of up to
 * 200 rows. The back and forward buttons ask the model for the neighbouring page. A click on a
 * column header changes the sort and searches again from the first page. The panel and its model
 * share the stock item ID, the sort column and direction, and the navigation label and buttons.
 */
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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class POSStockItemHistory extends JPanel {

	private Object             parent;
	private JFrame             parentFrame;

	/**
	 * Stock item whose order lines are listed. find(long) sets it, clear() resets it to 0, and
	 * executeQuery writes it into both queries.
	 */
	private long               posStockItemID;

	/**
	 * The model reads posStockItemID, sortColumn and sortDirection from this panel each time it
	 * builds its queries, so they must be set before executeQuery runs.
	 */
	private POSStockItemHistoryModel	posStockItemHistoryModel = new POSStockItemHistoryModel();

	// Table for results
	private JTable        posStockItemHistoryTable = new JTable(posStockItemHistoryModel);

	private JScrollPane   posStockItemHistoryTableScrollPane = 
	new JScrollPane(posStockItemHistoryTable);

	private JButton       navigateBack;
	private JButton       navigateForward;
	private JLabel        navigateLabel = new JLabel();

	/**
	 * Model column and SQL direction for the order by clause. The starting values list orders by
	 * date, newest first. Only "asc" or "desc" is ever assigned, and executeQuery appends the
	 * direction directly to the query.
	 */
	private int           sortColumn = 1;
	private String        sortDirection = "desc";

	private KeyEvent lastKeyEvent;

	POSStockItemHistory(Object parent, JFrame parentFrame) {
		// Definition of the contents of the panel
		this.parent = parent;
		this.parentFrame = parentFrame;

		// Both the table and the navigation controls must exist before find or clear run, since
		// those methods touch the buttons and the label.
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		// Create the main panel that holds the table and the navigation panel
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		// Add the main containers
		detailBox.add(posStockItemHistoryTableScrollPane);
		navigationBox.add(navigationPanel);

		// Add controls to the working box
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	private void resultsTable() {
		//
		// Table size
		//

		posStockItemHistoryTable.setPreferredScrollableViewportSize(new Dimension(710, 300));

		// Set the table column cells
		setColumnSizes();
		setColumnCells();

		//
		// Display settings
		//

		posStockItemHistoryTable.setShowHorizontalLines(false);

		//
		// Event handlers
		//

		// Table header - add a mouse listener to trap click events
		JTableHeader th = posStockItemHistoryTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = posStockItemHistoryTable.getColumnModel();

				// The header x position gives a view column, which is mapped to the model index so
				// the sort follows the right data after columns are dragged. A click past the last
				// column gives -1 and is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = posStockItemHistoryTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips its direction, and clicking another
					// column starts it ascending. With the default date descending, a click on
					// Date gives date ascending, and a click on Customer then gives customer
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
					// The new sort takes effect through find(), which rebuilds the query and
					// returns to the first page.
					sortColumn = column;

					// Re-sort the data
					find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel() {
		// Create the navigation buttons and set their size
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons start disabled; find() and the page handlers enable them as the loaded page
		// allows.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Display the previous record set
					posStockItemHistoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Each page load fires a table change with a null event, which makes JTable
					// rebuild its columns and drop the selection. So the widths and renderers are
					// applied again and the first row is selected again.
					setColumnSizes();
					setColumnCells();
					posStockItemHistoryTable.addRowSelectionInterval(0,0);
					posStockItemHistoryTable.requestFocus();
					// Back is enabled only when the page does not start at row 1, and forward only
					// while the model has not reached the end of the results.
					if (posStockItemHistoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (posStockItemHistoryModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Display the next record set
					posStockItemHistoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					// Same steps as the back button, but one page forward. nextRecordSet does
					// nothing once endOfRecords is set.
					setColumnSizes();
					setColumnCells();
					posStockItemHistoryTable.addRowSelectionInterval(0,0);
					posStockItemHistoryTable.requestFocus();
					if (posStockItemHistoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (posStockItemHistoryModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Stock item navigation panel with record navigation buttons
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal cells: the record count label on the left and the buttons right-aligned on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	private void setColumnSizes() {
		// Set the table's column widths
		TableColumn column = null;

		column = posStockItemHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = posStockItemHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = posStockItemHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(450);

		column = posStockItemHistoryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
	}

	private void setColumnCells() {
		// Set the table's column header and execute cell justifications and tool tips

		// Table header cell justification
		TableCellRenderer headerRenderer = posStockItemHistoryTable.getTableHeader().getDefaultRenderer();
		// All header cells share one default renderer, which may be of another type under some
		// look and feels. Hence the check before setting its tooltip and centring the text.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Stock Item History");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Table cell justification and tool tips
		MyDefaultCellRenderer renderer;

		// POS order number
		renderer = new MyDefaultCellRenderer();
		// Each column gets its own renderer, since each carries its own tooltip and alignment.
		// Quantities are right-aligned and customer names left-aligned.
		renderer.setToolTipText("POS order number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		posStockItemHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Date
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		posStockItemHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Customer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		posStockItemHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Quantity ordered
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity ordered");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		posStockItemHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = posStockItemHistoryTableScrollPane.getViewport();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = posStockItemHistoryTable.getCellRect(row, 0, true);

		// Scroll the area into view
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	private void editCell(final int row, final int column) {

		// Put the selected row into edit mode on return
		// delay the editor launch until after the key
		// event has completed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				posStockItemHistoryTable.clearSelection();
				posStockItemHistoryTable.addRowSelectionInterval(row,row);
				// Start editing in the given cell
				posStockItemHistoryTable.editCellAt(row,column);
				posStockItemHistoryTable.requestFocus();
				((DefaultCellEditor)posStockItemHistoryTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});

	}

	//
	// Methods called from the parent class
	//

	public void init() {
		// Initialise the class
	}

	public void clear() {
		// Clear the data structure in the model ready for a fresh start
		posStockItemID = 0;
		// Only the model's page data is emptied here; no database call is made. The navigation
		// controls stay hidden until a later find returns rows.
		posStockItemHistoryModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Sets the stock item before searching. The sort column and direction are kept from earlier
	 * header clicks.
	 */
	public void find(long posStockItemID) {
		this.posStockItemID = posStockItemID;
		find();
	}

	private void find() {
		// Query the database using the current find criteria

		try {
			// A failed query is shown in a dialog rather than thrown. Because nextRecordSet
			// empties the rows before it queries, the empty-result branch below then hides the
			// navigation.
			posStockItemHistoryModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no matching rows, the navigation is hidden. Otherwise the first row is selected,
		// and back starts disabled because this is the first page. Forward is enabled only if more
		// rows follow.
		if (posStockItemHistoryModel.getRowCount() < 1) {
			posStockItemHistoryModel.clear();
			posStockItemHistoryModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			posStockItemHistoryTable.addRowSelectionInterval(0,0);
			posStockItemHistoryTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);

			if (posStockItemHistoryModel.getEndOfRecords() != true) {
				navigateForward.setEnabled(true);
			}
		}
	}

	public void add() {
		// Empty method
	}

	public void save() throws Exception {
		// Empty method
	}

	public void delete() throws Exception {
		// Empty method
	}

	/**
	 * True once setValueAt has recorded a row since the last page load or clear. Cells are never
	 * editable through the table, so only direct calls to setValueAt change this.
	 */
	public boolean modified() {
		// Has anything changed?
		return posStockItemHistoryModel.modified();
	}

	//
	// Table Models
	//

	//
	// POSStockItemHistoryModel: List of POS Orders including the stock item
	//

	class POSStockItemHistoryModel extends AbstractTableModel {
		/**
		 * query returns the sorted page data. countQuery returns only the total and has no order
		 * by.
		 */
		String query;
		String countQuery;

		/**
		 * Shared by getNumRecords and both page loaders; each of them closes it after use.
		 */
		ResultSet resultSet;

		String[] columnNames = {"POS Order",
		                        "Date",
		                        "Customer",
		                        "Quantity Ordered"};

		/**
		 * rows holds the display values of the current page only. keys holds, at the same index, a
		 * one-element vector with the order's database ID.
		 */
		Vector<Vector<Object>> rows = new Vector<>();
		Vector<Vector<Object>> keys = new Vector<>();

		/**
		 * Indexes of rows changed through setValueAt, with no duplicates. A new vector is created
		 * with each page and on clear.
		 */
		Vector<Integer> modifiedRows = new Vector<>();

		boolean endOfRecords = false;

		/**
		 * firstRecordSetRow and lastRecordSetRow are the 1-based numbers of the first and last
		 * rows on screen; lastRecordSetRow is 0 before any load. numRecords is the count query
		 * total, numCurrentSetRows is the size of the current page, and numRecordSetRows is the
		 * page size. With 500 matching rows, the pages are rows 1 to 200, 201 to 400, then 401 to
		 * 500.
		 */
		int	firstRecordSetRow = 1;
		int	lastRecordSetRow = 0;
		int	numRecords = 0;
		int	numCurrentSetRows = 0;
		int	numRecordSetRows = 200;

		public POSStockItemHistoryModel() {
			// Initialise the model
		}

		public void executeQuery() throws Exception {
			// The joins start from the order items, so each matching order line gives one row. The
			// where clause keeps only lines for the current stock item.
			query =
			" select tblPOSOrder.ID," +
			"        tblPOSOrder.POSOrderNumber," +
			"        tblPOSOrder.OrderPlacedDate," +
			"        tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country," +
			"        tblPOSOrderItem.QuantityOrdered" +
			" from   (((tblPOSOrderItem left join tblPOSOrder on" +
			"     tblPOSOrder.ID = tblPOSOrderItem.POSOrderID) left join tblCustomer on" +
			"     tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID) left join tblPOSStockItem on" +
			"     tblPOSStockItem.ID = tblPOSOrderItem.POSStockItemID" +
			" where  tblPOSStockItem.ID = " +
			posStockItemID;

			// Uses the same joins and filter as query, so its total counts the same rows the pages
			// walk through.
			countQuery =
			" select count(*)" +
			" from   (((tblPOSOrderItem left join tblPOSOrder on" +
			"     tblPOSOrder.ID = tblPOSOrderItem.POSOrderID) left join tblCustomer on" +
			"     tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID) left join tblPOSStockItem on" +
			"     tblPOSStockItem.ID = tblPOSOrderItem.POSStockItemID" +
			" where  tblPOSStockItem.ID = " +
			posStockItemID;

			// At most one of these applies, since sortColumn holds a single model index that the
			// header listener sets from the clicked column.
			if (sortColumn == 0) {
				query += " order by tblPOSOrder.POSOrderNumber " + sortDirection;
			}

			if (sortColumn == 1) {
				query += " order by tblPOSOrder.OrderPlacedDate " + sortDirection;
			}

			if (sortColumn == 2) {
				query += " order by tblCustomer.TradingName " + sortDirection;
			}

			if (sortColumn == 3) {
				query += " order by tblPOSOrderItem.QuantityOrdered " + sortDirection;
			}

			// A count failure is reported but does not stop the load; numRecords then keeps its
			// value from the previous search.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Paging restarts at the top, so nextRecordSet loads the first page without skipping
			// rows.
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
			// Get the total number of records in the query's result set
			try {
				// The shared Params statement is reused. Under JDBC, running it again closes any
				// result set it had open, so this count must finish before a page query starts.
				resultSet = Params.db_statement.executeQuery(countQuery); 

				if (resultSet.next()) {
					// If the count returns no row, numRecords keeps its former value.
					numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			} catch (SQLException ex) {
				// The SQL error is rewrapped with its SQL state and vendor code so the dialogs
				// show both.
				throw new Exception(ex.getMessage() +
				                    " [" + ex.getSQLState() + "] Database error code:" +
				                    ex.getErrorCode());
			}
		}

		public void nextRecordSet() throws Exception {
			// Get the next set of records and load them into the current set

			if (endOfRecords == true) {
				return;
			}

			// Flush the current record set
			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();

			try {
				resultSet = Params.db_statement.executeQuery(query); 
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() +
				                    " [" + ex.getSQLState() + "] Database error code:" +
				                    ex.getErrorCode());
			}

			// Move to the current record if there is one
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow ++;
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
			// Get the previous set of records and load them into the current set

			if (firstRecordSetRow == 1) {
				return;
			}

			// Flush the current record set
			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();

			try {
				resultSet = Params.db_statement.executeQuery(query); 
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() +
				                    " [" + ex.getSQLState() + "] Database error code:" +
				                    ex.getErrorCode());
			}

			// Move to the current record if there is one
			if (firstRecordSetRow > 1) {
				// Moving back means at least the current page follows the one about to be loaded,
				// so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow ++;
				}

				// lastRecordSetRow is set to the row before the new page, because loadRecordSet
				// adds one for each row it reads. In the first example it becomes 0, then 200
				// after loading.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		private void loadRecordSet() throws Exception {
			// These two fields are reused for every row to turn the date and quantity into the
			// display text stored in the table.
			LightDateField orderPlacedDate = new LightDateField(); orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightNumberField quantityOrdered = new LightNumberField();

			numCurrentSetRows = 0;
			// Loads at most numRecordSetRows rows. endOfRecords becomes true when the result set
			// runs out, or after the loop when no row follows a full page.
			do {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				// Column numbers follow the select list: 1 order ID, 2 order number, 3 date, 4
				// trading name, 5 to 11 address parts, 12 quantity.
				long posOrderID = resultSet.getLong(1);
				String posOrderNumber = resultSet.getString(2);
				orderPlacedDate.setDate(resultSet.getDate(3));
				String customerName = resultSet.getString(4);
				String addressLine1 = resultSet.getString(5);
				String addressLine2 = resultSet.getString(6);
				String addressLine3 = resultSet.getString(7);
				String addressTown = resultSet.getString(8);
				String addressCounty = resultSet.getString(9);
				String addressPostcode = resultSet.getString(10);
				String addressCountry = resultSet.getString(11);
				quantityOrdered.setNumber(resultSet.getInt(12));

				// Trim any spaces
				if (posOrderNumber != null) {
					posOrderNumber = posOrderNumber.trim();
				}

				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
				}

				Vector<Object> newRow = new Vector<>();

				newRow.addElement(posOrderNumber);
				newRow.addElement(orderPlacedDate.getText());
				newRow.addElement(customerName);
				newRow.addElement(quantityOrdered.getText());

				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<>();

				// The order ID is kept apart from the display values and read back through
				// getKeyValueAt.
				newKey.addElement(new Long(posOrderID));

				keys.addElement(newKey);

				numCurrentSetRows ++;
				lastRecordSetRow ++;
			} while (numCurrentSetRows != numRecordSetRows);
			// After a full page, one more row is read only to test whether any follow. With
			// exactly 200 matching rows, this sets endOfRecords so forward is disabled. The peeked
			// row is not stored, because the next page skips from the start again.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event tells JTable that the whole structure changed, so it rebuilds its
				// columns from the model.
				fireTableChanged(null);
			} catch (Exception e) {
				// Ignored
			}

			// For example "Records 201 to 400 [of 500]"; the last figure is the count query total.
			navigateLabel.setText("Records " + getFirstRecordSetRow()+ " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear() {
			// Remove all the rows from the current table
			rows = new Vector<>();
			keys = new Vector<>();
			modifiedRows = new Vector<>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
				// Ignored
			}
		}

		public void addRow(int rowId) {
			// Empty method - not used in this implemenation
		}

		public void deleteRow(int rowId) throws Exception {
			// Empty method - not used in this implemenation
		}

		public void save() throws Exception {
			// Empty method - not used in this implementation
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
		 * Returns the count query total, not the page size.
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

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Every column is a String because the date and quantity are already formatted text; any
		 * other index gives Object.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}

			if (column == 1) {
				return String.class;
			}

			if (column == 2) {
				return String.class;
			}

			if (column == 3) {
				return String.class;
			}

			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			// No cells are editable
			boolean editable = false;

			return editable;
		}

		/**
		 * aRow indexes the current page, not the whole result; row 0 is the page's first row.
		 */
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);

			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {
			// A row index is recorded only once, however many of its cells change.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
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

		public boolean modified() {
			// Has anything changed?
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

	}
}
