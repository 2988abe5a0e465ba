/*
 * Lists the purchase order items whose order has no landed-at-warehouse date, for the product and
 * warehouse of one stock record, in a read-only four-column table that pages through results 200
 * rows at a time. A caller passes the stock ID to find(long), and the inner table model builds a
 * count query and a sorted list query from it, runs them on the shared Params.db_statement, and
 * loads one batch into parallel display and key vectors. Clicking a column header changes the
 * shared sortColumn and sortDirection fields and reloads from the first batch, while the Back and
 * Forward buttons ask the model for the neighbouring batch. After each reload the panel reapplies
 * column widths and renderers and selects the first row, and the model rewrites the navigation
 * label.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.MyDefaultCellRenderer;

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
import javax.swing.JTextField;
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

class POSStockPurchaseOrders extends JPanel {

	private Object parent;
	private JFrame parentFrame;
	/**
	 * Stock record whose product and warehouse filter both queries; find(long) sets it and clear()
	 * puts it back to 0.
	 */
	private long posStockID;

	private POSStockPurchaseOrdersModel posStockPurchaseOrdersModel = new POSStockPurchaseOrdersModel();
	private JTable posStockPurchaseOrdersTable = new JTable(posStockPurchaseOrdersModel);
	private JScrollPane posStockPurchaseOrdersTableScrollPane = new JScrollPane(posStockPurchaseOrdersTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index that the model's executeQuery maps to an "order by" clause; with the
	 * default of 0 and "desc", the first load lists purchase order numbers in descending order.
	 */
	private int sortColumn = 0;
	private String sortDirection = "desc";

	/**
	 * Kept up to date by the selection listener; it becomes -1 when the selection is emptied,
	 * because getMinSelectionIndex returns -1 then.
	 */
	private int selectedRow = 0;

	private KeyEvent lastKeyEvent;

	//==========================================================================

	POSStockPurchaseOrders(Object parent, JFrame parentFrame) {
		
		this.parent = parent;
		this.parentFrame = parentFrame;

		// The table and its listeners are set up before the navigation panel, so the buttons and
		// label exist before clear() or find() can change their visibility.
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 5));
		add(posStockPurchaseOrdersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		// Top, left, bottom, right
		setBorder(new EmptyBorder(5, 5, 5, 250));
	}

	private void resultsTable() {

		// 340 pixels is the sum of the preferred column widths in setColumnSizes (100 + 80 + 80 +
		// 80), so all four columns fit without a horizontal scroll.
		posStockPurchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(340, 250));

		setColumnSizes();
		setColumnCells();

		posStockPurchaseOrdersTable.setShowHorizontalLines(false);

		//----------------------------------------------------------------------
		// Listen for clicks on the column header that require the table to be resorted
		//----------------------------------------------------------------------

		JTableHeader th = posStockPurchaseOrdersTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = posStockPurchaseOrdersTable.getColumnModel();
				// getColumnIndexAtX gives -1 when the click is past the last column, and
				// converting -1 to a model index leaves it -1, which the check below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Sorting works on the model index, so a header that has been dragged to a new
				// place still sorts by its own data.
				int column = posStockPurchaseOrdersTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Toggle the sort order
					if (column == sortColumn) {
						// A click on the column already in use flips the direction, and a click on
						// any other column starts ascending. For example, with column 0 sorted
						// descending, a click on column 2 gives column 2 ascending, and a second
						// click on column 2 gives descending.
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					// Re-runs the query from the first batch, because the new order changes which
					// rows belong in each batch of 200.
					find();
				}
			}
		});

		//----------------------------------------------------------------------
		// Listen for changes in the selected row
		//----------------------------------------------------------------------

		posStockPurchaseOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only the lowest selected index is kept, which is enough for the single row that
				// the panel itself selects after each load.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

	} // resultsTable

	//--------------------------------------------------------------------------

	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons start disabled, and find() shows and enables them once a query returns
		// rows.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// Update the font to be non bold and black
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		//----------------------------------------------------------------------

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// The wait cursor is shown while the query is re-run and the earlier rows are
					// skipped to reach the wanted batch.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					posStockPurchaseOrdersModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model reports its changes with fireTableChanged(null), which JTable
					// treats as a change of structure: it rebuilds the columns and clears the
					// selection. So widths, renderers and the selected row have to be set again
					// after every load.
					setColumnSizes();
					setColumnCells();

					posStockPurchaseOrdersTable.addRowSelectionInterval(0, 0);

					// firstRecordSetRow is 1 only while the first batch is showing, so Back is
					// offered only when an earlier batch exists.
					if (posStockPurchaseOrdersModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// endOfRecords is set when a read ran out of rows, so Forward is offered only
					// when at least one more row is known to exist.
					if (posStockPurchaseOrdersModel.getEndOfRecords()) {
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
					// Does the same work as the Back handler but moves one batch forward;
					// nextRecordSet returns without reloading once the end has been reached.
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					posStockPurchaseOrdersModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();

					posStockPurchaseOrdersTable.addRowSelectionInterval(0, 0);

					if (posStockPurchaseOrdersModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (posStockPurchaseOrdersModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		// With zero rows and two columns the grid puts the label panel in the left half and the
		// button panel in the right half, at equal widths.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));

		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	} // setupNavigationPanel

	//--------------------------------------------------------------------------

	private void setColumnSizes() {

		TableColumn column = null;

		column = posStockPurchaseOrdersTable.getColumnModel().getColumn(0);
		// These widths add up to the 340-pixel viewport width set in resultsTable, and they have
		// to be reapplied after each reload because the rebuilt columns lose them.
		column.setPreferredWidth(100);

		column = posStockPurchaseOrdersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = posStockPurchaseOrdersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = posStockPurchaseOrdersTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

	}; // setColumnSizes

	//--------------------------------------------------------------------------

	private void setColumnCells() {

		// Set up the column headers
		
		TableCellRenderer headerRenderer = posStockPurchaseOrdersTable.getTableHeader().getDefaultRenderer();
		
		// The header renderer is shared by every column, so this tooltip and centring apply to all
		// four headers. A look-and-feel whose header renderer is not a DefaultTableCellRenderer
		// keeps its own settings.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Outstanding Purchase Orders");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);

		}

		// Column 0
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Purchase order number");
		renderer.setHorizontalAlignment(JTextField.CENTER);
		posStockPurchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		//----------------------------------------------------------------------

		// Column 1
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Placed with supplier date");
		renderer.setHorizontalAlignment(JTextField.CENTER);
		posStockPurchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		//----------------------------------------------------------------------

		// Column 2
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Expected delivery date");
		renderer.setHorizontalAlignment(JTextField.CENTER);
		posStockPurchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		//----------------------------------------------------------------------

		// Column 3
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity ordered");
		// The quantity is right-aligned so that its digits line up, while the number and the two
		// dates are centred.
		renderer.setHorizontalAlignment(JTextField.RIGHT);
		posStockPurchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

	} // setColumnCells

	//--------------------------------------------------------------------------

	private void scrollRowToVisible(int row) {

		// Scroll so that the selected row is at the top of the display
		JViewport viewport = posStockPurchaseOrdersTableScrollPane.getViewport();
		// The row's cell rectangle includes the spacing, and its top-left corner becomes the
		// viewport origin, so the row is scrolled to the top and not only into view.
		Rectangle rect = posStockPurchaseOrdersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	}; // scrollRowToVisible

	//--------------------------------------------------------------------------

	// Start editing a cell in the table

	private void editCell(final int row, final int column) {

		// Deferred with invokeLater so the selection, the editing and the focus changes run after
		// the event now being handled, which could otherwise take focus back.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				posStockPurchaseOrdersTable.clearSelection();
				posStockPurchaseOrdersTable.addRowSelectionInterval(row, row);
				posStockPurchaseOrdersTable.editCellAt(row, column);
				// The table gets focus first, and then the editor's own component gets it, so
				// keystrokes go straight into the cell being edited.
				posStockPurchaseOrdersTable.requestFocus();
				// Give focus to the cell editor component
				((DefaultCellEditor) posStockPurchaseOrdersTable.getCellEditor(row, column)).getComponent()
						.requestFocus();
			}
		});
	}; // editCell

	//==========================================================================

	public void init() {

	}; // init

	//--------------------------------------------------------------------------

	public void clear() {

		posStockID = 0;

		// Need to clear the table results as well
		posStockPurchaseOrdersModel.clear();

		// The model's clear fires a structure change that rebuilds the columns, so widths and
		// renderers are set again.
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}; // clear

	//--------------------------------------------------------------------------

	public void find(long posStockID) {

		// The stored ID is put into the query strings when executeQuery next builds them, so it
		// has to be set before the search runs.
		this.posStockID = posStockID;

		find();

	}; // find

	//--------------------------------------------------------------------------

	private void find() {

		try {
			// A failed query is reported in a dialog and the method goes on with whatever rows the
			// model now holds.
			posStockPurchaseOrdersModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// No records. Clear any previous results.
		if (posStockPurchaseOrdersModel.getRowCount() < 1) {

			posStockPurchaseOrdersModel.clear();
			posStockPurchaseOrdersModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

		}
		// There are some records. Set the buttons and highlight the first row.
		else {

			// Select the first row

			posStockPurchaseOrdersTable.addRowSelectionInterval(0, 0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// A new query always starts at record 1, so Back starts disabled; Forward is enabled
			// when the first batch did not reach the end.
			navigateBack.setEnabled(false);
			if (!posStockPurchaseOrdersModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}

		}

	}; // find

	//--------------------------------------------------------------------------

	public void add() {

	}; // add

	//--------------------------------------------------------------------------

	public void save() throws Exception {

	}; // save

	//--------------------------------------------------------------------------

	public void delete() throws Exception {

	}; // delete

	//--------------------------------------------------------------------------

	public boolean modified() {

		// Reports whether any row index has been recorded through the model's setValueAt since the
		// last load, clear or save.
		return posStockPurchaseOrdersModel.modified();

	}; // modified

	//--------------------------------------------------------------------------

	public int getRowCount() {

		return posStockPurchaseOrdersModel.getRowCount();

	}; // getRowCount

	//==========================================================================
	//	Table Model
	//==========================================================================

	class POSStockPurchaseOrdersModel extends AbstractTableModel {

		String query;
		String countQuery;
		ResultSet resultSet;

		/**
		 * The header strings use HTML so that Swing renders the captions centred and in a smaller
		 * font.
		 */
		String columnNames[] = { "<html><div align=center><small>Purchase Order</small></div></html>",
				"<html><div align=center><small>Placed</small></div></html>",
				"<html><div align=center><small>Expected Delivery</small></div></html>",
				"<html><div align=center><small>Qty Ordered</small></div></html>" };

		// Create a vector to hold all of the rows of data
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		// Create a vector to hold all the keys of the data
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// Create a vector to hold the indexes of rows whose data has been modified

		Vector<Integer> modifiedRows = new Vector<Integer>();

		// Variables used for displaying a batch of records at a time.

		boolean endOfRecords = false;

		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full result.
		 * lastRecordSetRow is 0 before any batch has loaded, and it is also the number of rows to
		 * skip to reach the next batch.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Batch size: each load reads at most this many rows.
		 */
		int numRecordSetRows = 200;

		//----------------------------------------------------------------------

		public POSStockPurchaseOrdersModel() {
			
		} // POSStockPurchaseOrdersModel

		//----------------------------------------------------------------------

		public void executeQuery() throws Exception {

			// Create the query

			query = " select tblPOSPurchaseOrderItem.PurchaseOrderID,        tblPOSPurchaseOrderItem.ItemID,	"
					+ " tblPOSPurchaseOrder.PurchaseOrderNumber,        tblPOSPurchaseOrder.PlacedWithSupplierDate,"
					+ "        tblPOSPurchaseOrder.ExpectedDeliveryDate,        tblPOSPurchaseOrderItem.QuantityOrdered"
					+ " from   tblPOSPurchaseOrderItem left join tblPOSPurchaseOrder on"
					+ "	 tblPOSPurchaseOrder.ID = tblPOSPurchaseOrderItem.PurchaseOrderID where"
					+ "	 tblPOSPurchaseOrderItem.ProductID = (select ProductID from tblPOSStock where ID = "
					+ posStockID + ") and" + "    tblPOSPurchaseOrder.WarehouseID = (select WarehouseID from tblPOSStock where ID = " + posStockID + ") and"
					+ "    tblPOSPurchaseOrder.LandedAtWarehouseDate is null";

			// The count query has no "order by" because the order does not change the total shown
			// in the navigation label.
			countQuery = " select count(*) from   tblPOSPurchaseOrderItem left join tblPOSPurchaseOrder on"
					+ "     tblPOSPurchaseOrder.ID = tblPOSPurchaseOrderItem.PurchaseOrderID where"
					+ "  tblPOSPurchaseOrderItem.ProductID = (select ProductID from tblPOSStock where ID = " + posStockID + ") and"
					+ "    tblPOSPurchaseOrder.WarehouseID = (select WarehouseID from tblPOSStock where ID = " + posStockID + ") and"
					+ "    tblPOSPurchaseOrder.LandedAtWarehouseDate is null";

			// Sort the results
			if (sortColumn == 0) {
				// Only one of these four tests can match. For sortColumn 1 with "desc" the query
				// ends in "order by tblPOSPurchaseOrder.PlacedWithSupplierDate desc"; a value
				// outside 0 to 3 adds no ordering at all.
				query += " order by tblPOSPurchaseOrder.PurchaseOrderNumber " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblPOSPurchaseOrder.PlacedWithSupplierDate " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblPOSPurchaseOrder.ExpectedDeliveryDate " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblPOSPurchaseOrderItem.QuantityOrdered " + sortDirection;
			}

			// Get the total number of records

			try {
				// If the count fails, the error is shown and numRecords keeps its earlier value,
				// and the loading of rows goes ahead.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Reset the records being displayed and then get the next set

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		} // executeQuery

		//----------------------------------------------------------------------

		public void getNumRecords() throws Exception {

			try {
				// This shares the single application statement, so running it closes any result
				// set still open on that statement; resultSet is closed again before the method
				// returns.
				resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next()) {
					// If the count query returns no row, numRecords keeps its earlier value.
					numRecords = resultSet.getInt(1);
				}

				resultSet.close();

			} catch (SQLException ex) {
				// The SQL error is wrapped with its SQL state and vendor error code, so the dialog
				// shows all three.
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

		} // getNumRecords

		//----------------------------------------------------------------------

		public void nextRecordSet() throws Exception {

			// Once the end has been reached there is no next batch, and the rows now showing are
			// kept.
			if (endOfRecords) {
				return;
			}

			// Clear the existing rows and keys

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				// Each batch re-runs the full ordered query and moves past the earlier rows, so a
				// batch is found by its position in that query and not by a key.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Skip through the records already seen to get to the first record of the
			// next record set.

			if (lastRecordSetRow > 0) {

				// Skips lastRecordSetRow rows, which leaves firstRecordSetRow at lastRecordSetRow
				// + 1. With last = 200 the loop calls next() 200 times and the batch starts at
				// record 201; for the first batch last is 0, so nothing is skipped and first stays
				// 1.
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow += 1;
				}
			}

			// Load the next batch of records

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		} // nextRecordSet

		//----------------------------------------------------------------------

		public void previousRecordSet() throws Exception {

			// A firstRecordSetRow of 1 means the first batch is showing, so the rows are left as
			// they are.
			if (firstRecordSetRow == 1) { // No previous records!
				return;
			}

			// Clear the existing rows, keys and modified rows

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Skip through the records already seen to get to the first record of the
			// previous record set.

			if (firstRecordSetRow > 1) {

				// Moving back means later rows exist, so the end flag is cleared before the
				// reload.
				endOfRecords = false;
				firstRecordSetRow = 1;

				// Goes back by the size of the current batch plus one full batch. Example with 450
				// rows showing 401 to 450: last is 450 and the current batch holds 50 rows, so 450
				// - (50 + 200) = 200 rows are skipped, first becomes 201, and last is set to 200
				// before the load brings it to 400.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow += 1;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			// Load the previous batch of records

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		} // previousRecordSet

		//----------------------------------------------------------------------

		private void loadRecordSet() throws Exception {

			// Two field objects are created once and reused for every row to turn database dates
			// into display text in the format set in Params.
			LightDateField placedWithSupplierDate = new LightDateField();
			LightDateField expectedDeliveryDate = new LightDateField();

			placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightNumberField quantityOrdered = new LightNumberField();

			numCurrentSetRows = 0;

			// Reads at most numRecordSetRows rows from the current cursor position. A short read
			// sets endOfRecords. If the last batch is exactly full, the read after the loop finds
			// no row and sets it too.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				long purchaseOrderID = resultSet.getLong(1);
				int purchaseOrderItemID = resultSet.getInt(2);

				String purchaseOrderNumber = resultSet.getString(3);

				placedWithSupplierDate.setDate(resultSet.getDate(4));
				expectedDeliveryDate.setDate(resultSet.getDate(5));

				// getInt gives 0 for an SQL NULL quantity, so a missing quantity shows as the
				// field's text for 0.
				quantityOrdered.setNumber(resultSet.getInt(6));

				if (purchaseOrderNumber != null) {
					purchaseOrderNumber = purchaseOrderNumber.trim();
				}

				// Make up a new row and add it to the list of rows

				Vector<Object> newRow = new Vector<Object>();

				// Values are added in header order, because getValueAt reads them back by column
				// index.
				newRow.addElement(purchaseOrderNumber);
				newRow.addElement(placedWithSupplierDate.getText());
				newRow.addElement(expectedDeliveryDate.getText());
				newRow.addElement(quantityOrdered.getText());

				rows.addElement(newRow);

				// Make up a new key row and add it to the list of keys

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(purchaseOrderID));
				newKey.addElement(new Integer(purchaseOrderItemID));

				keys.addElement(newKey);

				numCurrentSetRows += 1;
				// lastRecordSetRow counts up from the rows skipped before, so after loading it is
				// the 1-based position of the last row shown.
				lastRecordSetRow += 1;

			}
			// The extra next() moves the cursor one row on, which does no harm because the result
			// set is closed straight after the load.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			// Update the table display

			try {
				// The null event makes JTable rebuild its columns and clear its selection, which
				// is why the callers reapply column settings and reselect a row. Any exception
				// from the listeners is ignored.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// Set the navigation label

			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
					+ getNumRecordSetRows() + "]");

		} // loadRecordSet

		//----------------------------------------------------------------------

		public void clear() {

			// New empty vectors replace the lists in place of clearing them, in the same way as
			// each load.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Update the table display
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		} // clear

		//----------------------------------------------------------------------

		public void addRow(int rowId) {

		} // addRow

		//----------------------------------------------------------------------

		public void deleteRow(int rowId) throws Exception {

		} // deleteRow

		//----------------------------------------------------------------------

		public void save() throws Exception {

			// Nothing is written to the database here; only the record of modified rows is
			// dropped, so modified() returns false afterwards.
			modifiedRows = new Vector<Integer>();

		} // save

		//----------------------------------------------------------------------
		/*
		 * private boolean checkDBRow
		 * 
		 * PURPOSE Check whether the specified row has previously been saved to the database.
		 * 
		 * PARAMETERS int rowId table row index
		 * 
		 * RETURNS boolean indicating whether the row is in the database
		 */
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			// Only a row with key data can already be in the database.

			if ((getKeyValueAt(rowId, 0) != null)) {

				long purchaseOrderID = (Long) getKeyValueAt(rowId, 0);
				int purchaseOrderItemID = (Integer) getKeyValueAt(rowId, 1);

				try {
					String query = " select 0 from   tblPOSPurchaseOrderItem where  PurchaseOrderID = "
							+ purchaseOrderID + " and" + "    ItemID = " + purchaseOrderItemID;

					// Uses the shared statement and the resultSet field, so it closes any result
					// set still open on that statement.
					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()) {
						DBrecord = true;
					}

					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:"
							+ ex.getErrorCode());
				}
			}
			return DBrecord;

		} // checkDBRow

		//----------------------------------------------------------------------

		public int getFirstRecordSetRow() {

			return firstRecordSetRow;

		} // getFirstRecordSetRow

		public int getLastRecordSetRow() {

			return lastRecordSetRow;

		} // getLastRecordSetRow

		public int getNumCurrentSetRows() {

			return numCurrentSetRows;

		} // getNumCurrentSetRows

		public int getNumRecordSetRows() {

			// Returns the total from the count query, not numRecordSetRows, and the navigation
			// label shows it after "of".
			return numRecords;

		} // getNumRecordSetRows

		public boolean getEndOfRecords() {

			return endOfRecords;

		} // getEndOfRecords

		//----------------------------------------------------------------------

		public int getColumnCount() {

			return columnNames.length;
		}

		public int getRowCount() {

			return rows.size();

		} // getRowCount

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {

			// All four columns are declared as String because loadRecordSet stores only text,
			// dates and quantity included; any other index reports Object.
			if (column == 0) {
				return String.class;

			} else if (column == 1) {
				return String.class;

			} else if (column == 2) {
				return String.class;

			} else if (column == 3) {
				return String.class;

			} else {
				return Object.class;
			}

		} // getColumnClass

		public boolean isCellEditable(int row, int column) {

			// Every cell is read-only, so the table never starts an editor on its own and
			// setValueAt is reached only through direct calls.
			return false;

		} // isCellEditable

		public Object getValueAt(int aRow, int aColumn) {
			// The row index refers to the current batch only, so 0 is the first row shown and not
			// record 1 of the full result.
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column) {

			// Record rows that have modified data
				
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			// Update the data vector

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			// Only this one cell is repainted; the columns are not rebuilt, unlike a full reload.
			fireTableCellUpdated(row, column);

		} // setValueAt	
		
		public void setKeyValueAt(Object value, int row, int column) {

			// Update the key vector

			Vector<Object> keyRow = keys.elementAt(row);
			// Changes only the key vector and does not mark the row as modified or fire any table
			// event.
			keyRow.setElementAt(value, column);

		} // setKeyValueAt

		public boolean modified() {

			// True as soon as any row index has been recorded, whatever the number of cells
			// changed in it.
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

	} // class POSStockPurchaseOrdersModel

}
