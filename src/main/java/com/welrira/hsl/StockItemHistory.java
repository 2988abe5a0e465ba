/*
 * Shows, in a read-only paged table, the sales order lines that hold one stock item: order number,
 * date, customer and cases ordered. A caller passes the stock item ID to find(long), and the inner
 * model then builds a SQL query from that ID and the current sort column and direction. The model
 * counts the matching rows and loads a first page of up to 200. The back and forward buttons ask
 * the model for the neighbouring page, which re-runs the whole query and skips over the rows
 * before that page. Clicking a column header changes the sort and searches again from the first
 * page.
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding the history table above a navigation row; the model is an inner class so it can
 * read stockItemID, sortColumn and sortDirection and write navigateLabel directly.
 */
class StockItemHistory extends JPanel {

	private Object parent;
	/**
	 * Owner for every error dialog raised by this panel and its model.
	 */
	private JFrame parentFrame;

	/**
	 * Stock item whose order lines are listed; it goes straight into the WHERE clause of both
	 * queries, and clear() sets it back to 0.
	 */
	private long stockItemID;

	private StockItemHistoryModel stockItemHistoryModel = new StockItemHistoryModel();
	private JTable stockItemHistoryTable = new JTable(stockItemHistoryModel);
	private JScrollPane stockItemHistoryTableScrollPane = new JScrollPane(stockItemHistoryTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index that executeQuery maps to an ORDER BY field; starting at 1 with desc
	 * lists the latest order date first.
	 */
	private int sortColumn = 1;
	private String sortDirection = "desc";
	
	private KeyEvent lastKeyEvent;

	/**
	 * Builds the table and the navigation controls before anything else, so the buttons exist
	 * before find or clear touches them, then stacks the table over the navigation row with a 5
	 * pixel gap.
	 */
	StockItemHistory(Object pParent, JFrame pParentFrame) {
	
		parent = pParent;
		parentFrame = pParentFrame;

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(stockItemHistoryTableScrollPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
	}

	private void resultsTable() {

		// 750 pixels equals the sum of the four preferred column widths set in setColumnSizes (80
		// + 80 + 490 + 100).
		stockItemHistoryTable.setPreferredScrollableViewportSize(new Dimension(750, 300));

		setColumnSizes();
		setColumnCells();

		stockItemHistoryTable.setShowHorizontalLines(false);

		JTableHeader th = stockItemHistoryTable.getTableHeader();
		// A single click on a header re-sorts. Clicking the current sort column flips asc and
		// desc, and clicking another column starts at asc; either way the query reruns from the
		// first page. Example: from the default of date desc, one click on Customer gives customer
		// asc and a second click gives customer desc.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = stockItemHistoryTable.getColumnModel();
				// getColumnIndexAtX gives -1 when the click falls past the last column, and
				// convertColumnIndexToModel passes the -1 through, so such clicks are ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = stockItemHistoryTable.convertColumnIndexToModel(viewColumn);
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

	private JPanel setupNavigationPanel() {

		// Both buttons start disabled; find and the page handlers switch them on according to the
		// model's position.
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

		navigateBack.addActionListener(new ActionListener() {
		
			// Loads the previous page, then reapplies column sizes and renderers, because the
			// model's fireTableChanged(null) makes JTable recreate its columns and clear the
			// selection. Back ends up off only on the page starting at row 1, and forward ends up
			// off once the model has reached the last row.
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					stockItemHistoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					
					// Selects the first row of the new page so keyboard movement starts there.
					stockItemHistoryTable.addRowSelectionInterval(0,0);
					stockItemHistoryTable.requestFocus();
					
					if (stockItemHistoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);			
					} else {
						navigateBack.setEnabled(true);			
					}
					if (stockItemHistoryModel.getEndOfRecords()) {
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
		
			// Same steps as the back button, but loads the page after the last row on screen.
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					stockItemHistoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					
					stockItemHistoryTable.addRowSelectionInterval(0,0);
					stockItemHistoryTable.requestFocus();

					if (stockItemHistoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);			
					} else {
						navigateBack.setEnabled(true);			
					}
					if (stockItemHistoryModel.getEndOfRecords()) {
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
		// Two equal cells: the record range on the left and the buttons pushed to the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));		
		navPanel.add(navLabelPanel);		
		navPanel.add(navButtonPanel);		

		return navPanel;
	}

	/**
	 * Widths and header height are lost whenever the table recreates its columns, so every reload
	 * calls this again.
	 */
	private void setColumnSizes() {

		TableColumn column = null;

		column = stockItemHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = stockItemHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = stockItemHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(490);

		column = stockItemHistoryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);

		JTableHeader header = stockItemHistoryTable.getTableHeader();
		// Height is fixed at 32 pixels while the header keeps its current width.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Gives each column its own renderer for tooltip and alignment: order number and date centred,
	 * customer left, cases right. The header renderer is shared by all columns, so its tooltip and
	 * centring apply to every heading.
	 */
	private void setColumnCells() {

		TableCellRenderer headerRenderer = stockItemHistoryTable.getTableHeader().getDefaultRenderer();
		// Header settings are applied only when the look and feel supplies a
		// DefaultTableCellRenderer; otherwise headers keep their defaults.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Stock Item History");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		MyDefaultCellRenderer renderer;

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Sales order number");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		stockItemHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		stockItemHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		stockItemHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cases ordered");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		stockItemHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

	/**
	 * Moves the viewport so the row's cell rectangle sits at its top-left corner, then repaints
	 * the application frame.
	 */
	private void scrollRowToVisible(int row) {

		JViewport viewport = stockItemHistoryTableScrollPane.getViewport();
		Rectangle rect = stockItemHistoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Queued with invokeLater so that the selection, edit start and focus change run after the
	 * current event has finished. The cast expects the column's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				stockItemHistoryTable.clearSelection();
				stockItemHistoryTable.addRowSelectionInterval(row, row);
				stockItemHistoryTable.editCellAt(row, column);
				stockItemHistoryTable.requestFocus();
				((DefaultCellEditor)stockItemHistoryTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
	}
	
	/**
	 * Resets to no stock item and an empty table with navigation hidden; the model's paging
	 * counters stay as they are until the next executeQuery resets them.
	 */
	public void clear() {
		stockItemID = 0;
		stockItemHistoryModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Entry point for a new stock item: stores the ID, then runs the same search as a header
	 * click.
	 */
	public void find(long pStockItemID) {
		stockItemID = pStockItemID;
		find();
	}
	
	/**
	 * Runs the query for the current ID and sort. A query error is shown in a dialog, but the
	 * method carries on and lays out whatever the model holds. With no rows the navigation is
	 * hidden. Otherwise the first row is selected, back is disabled because this is page one, and
	 * forward is enabled when more rows remain.
	 */
	private void find() {

		try {
			stockItemHistoryModel.executeQuery();			
		} catch(Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);				
		}

		setColumnSizes();
		setColumnCells();

		if (stockItemHistoryModel.getRowCount() < 1) {					
			stockItemHistoryModel.clear();
			stockItemHistoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {					
			stockItemHistoryTable.addRowSelectionInterval(0, 0);
			stockItemHistoryTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);			
			if (!stockItemHistoryModel.getEndOfRecords()) {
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
	
	/**
	 * True only after setValueAt has changed a cell since the current page was loaded.
	 */
	public boolean modified() {
		
		return stockItemHistoryModel.modified();
	}

    // =============================================================
    // Inner class StockItemHistoryModel
    // =============================================================
	class StockItemHistoryModel extends AbstractTableModel {

		/**
		 * query is the full sorted select and countQuery the matching count; executeQuery rebuilds
		 * both, and every later page move reuses them.
		 */
		String query;
		String countQuery;
			
		/**
		 * Reassigned by each query and closed once the count or a page has been read.
		 */
		ResultSet resultSet;

	    /**
	     * HTML headings render centred in small text.
	     */
	    String[] columnNames = {
						    	"<html><div align=center><small>Sales Order</small></div></html>", 
						    	"<html><div align=center><small>Date</small></div></html>",
						    	"<html><div align=center><small>Customer</small></div></html>",
						    	"<html><div align=center><small>Cases Ordered</small></div></html>"
						    }; 

		/**
		 * rows holds the four display strings for each line. At the same index, keys holds a
		 * one-element vector with the sales order ID, read through getKeyValueAt(row, 0).
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>(); 

		/**
		 * Paging state, all 1-based. firstRecordSetRow and lastRecordSetRow are the positions in
		 * the query result of the first and last rows on screen. numCurrentSetRows is the size of
		 * the current page, numRecordSetRows the page size and numRecords the count query total.
		 * Example: a second page of 150 rows gives 201, 350 and 150.
		 */
		boolean endOfRecords = false;	    
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public StockItemHistoryModel() {
		}

		/**
		 * Rebuilds both queries from the outer stockItemID and sort settings, refreshes the total,
		 * resets paging to the start and loads the first page. A count failure is only shown in a
		 * dialog, which leaves numRecords at its earlier value; a page failure reaches the caller.
		 */
		public void executeQuery() throws Exception {

			query = " select tblSalesOrder.ID," + 
           			 "       tblSalesOrder.SalesOrderNumber," + 
           			 "       tblSalesOrder.OrderPlacedDate," + 
           			 "       tblCustomer.TradingName," + 
           			 "       tblAddress.Line1," + 
           			 "       tblAddress.Line2," + 
           			 "       tblAddress.Line3," + 
           			 "       tblAddress.Town," + 
           			 "       tblAddress.County," + 
           			 "       tblAddress.Postcode," + 
           			 "       tblAddress.Country," + 
           			 "       tblSalesOrderItem.CasesOrdered" + 
           			 " from   ((tblSalesOrderItem left join tblSalesOrder on" + 
           			 "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on" + 
           			 "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on" + 
           			 "     tblAddress.ID = tblCustomer.AddressID" +
           			 " where  tblSalesOrderItem.StockItemID = " + stockItemID ;
				
           			countQuery = " select count(*)" + 
           			 " from   ((tblSalesOrderItem left join tblSalesOrder on" + 
           			 "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on" + 
           			 "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on" + 
           			 "     tblAddress.ID = tblCustomer.AddressID" +
           			 " where  tblSalesOrderItem.StockItemID = " + stockItemID ;

			// Model columns 0 to 3 map to order number, placed date, trading name and cases; any
			// other value leaves the query without an ORDER BY.
			if (sortColumn == 0) {
				query += " order by tblSalesOrder.SalesOrderNumber " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblSalesOrder.OrderPlacedDate " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblCustomer.TradingName " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblSalesOrderItem.CasesOrdered " + sortDirection;
			}
			
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);				
			}
			
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
				
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}
			
		/**
		 * Reads the single count(*) value into numRecords, which the navigation label shows as the
		 * total. SQL errors become a plain Exception carrying the message, SQL state and vendor
		 * code.
		 */
		public void getNumRecords() throws Exception {

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {	
					numRecords = resultSet.getInt(1);
				}							
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
			
		/**
		 * Loads the page after lastRecordSetRow. It re-runs the whole query on Params.db_statement
		 * and calls next() past the rows already shown. Example: after the first page
		 * lastRecordSetRow is 200, so the loop calls next() 200 times and leaves firstRecordSetRow
		 * at 201; loadRecordSet then adds the new rows to lastRecordSetRow.
		 */
		public void nextRecordSet() throws Exception {
			
			// Once the end has been reached nothing is reloaded, and the current page stays.
			if (endOfRecords) {
				return;
			}

			// Fresh vectors drop the old page and its recorded edits before the new rows arrive.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>(); 
				
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
				throw e;
			}
			
			resultSet.close();				
		}

		/**
		 * Loads the page before the current one. It steps lastRecordSetRow back by the current
		 * page size plus one full page, skips that many rows and loads forward. Example: while
		 * showing 201 to 350 (150 rows), 350 minus 350 is 0, so no rows are skipped and rows 1 to
		 * 200 load. While showing 401 to 600, 200 rows are skipped and rows 201 to 400 load.
		 */
		public void previousRecordSet() throws Exception {

			if (firstRecordSetRow == 1) {
				return;		
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>(); 

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			if (firstRecordSetRow > 1) {

				// Going back always leaves rows after the loaded page, so endOfRecords is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();				
					firstRecordSetRow++;
				}
				
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows) ;		
			}		

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			
			resultSet.close();				
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set into rows and keys, turning
		 * each value into display text, and adds the number read to lastRecordSetRow. The two
		 * field objects are reused for every row, and only their text is stored.
		 */
		private void loadRecordSet() throws Exception {

			long salesOrderID;
			String salesOrderNumber;
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			String customerName;
			String addressLine1;
			String addressTown;
			String addressPostcode;
			LightNumberField casesOrdered = new LightNumberField();
				
			numCurrentSetRows = 0;				
			while (true) {
				
				// endOfRecords is set when next() fails, or after the loop when no row follows a
				// full page.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				
				salesOrderID = resultSet.getLong(1);
				salesOrderNumber = resultSet.getString(2);
				orderPlacedDate.setDate(resultSet.getDate(3));
				customerName = resultSet.getString(4);
				addressLine1 = resultSet.getString(5);
				resultSet.getString(6);
				resultSet.getString(7);
				addressTown = resultSet.getString(8);
				resultSet.getString(9);
				addressPostcode = resultSet.getString(10);
				resultSet.getString(11);
				casesOrdered.setNumber(resultSet.getInt(12));
				
				if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();
				if (customerName != null) customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(salesOrderNumber);				
				newRow.addElement(orderPlacedDate.getText());				
				newRow.addElement(customerName);				
				newRow.addElement(casesOrdered.getText());				
				rows.addElement(newRow);
				
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(salesOrderID));				
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;

				if (numCurrentSetRows == numRecordSetRows) {
					break;
				}
			}				
			// After a full page one more row is peeked at, and if none follows the end is marked
			// at once so forward gets disabled. With exactly 200 matching rows, the first page
			// already ends the records.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// With a null event JTable treats the whole model as changed, rebuilding its
				// columns and clearing the selection; exceptions thrown here are ignored, so the
				// label below is still updated.
				fireTableChanged(null);					
			}
			catch (Exception e) {			
			}
						
			// Example label: Records 201 to 350 [of 350], where the last figure is the count query
			// total.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page and any recorded edits but leaves the paging counters and the label
		 * text as they were.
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
			// A null heading entry shows as an empty string.
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) { return String.class; } 
			if (column == 1) { return String.class; } 
			if (column == 2) { return String.class; } 
			if (column == 3) { return String.class; }
			return Object.class;
		}

	    // Hardwires these cells to be non editable

		public boolean isCellEditable(int row, int column) {
			return false;
		}

	    //
	    // Returns an attribute value for the cell at column and row.
	    //
	    public Object getValueAt(int aRow, int aColumn) {				    	
	        // Each row holds the four display strings in column order, so aColumn indexes straight
	        // into it.
	        Vector<Object> row = rows.elementAt(aRow);
	        return row.elementAt(aColumn);
	    }

	    public Object getKeyValueAt(int aRow, int aColumn) {				    	
	        Vector<Object> key = keys.elementAt(aRow);
	        return key.elementAt(aColumn);
	    }

	    public void setValueAt(Object value, int row, int column) {	
					    	
	    	// The row index is recorded only once, which turns modified() true; the value is then
	    	// stored and only that cell is repainted.
	    	if (modifiedRows.indexOf(new Integer(row)) < 0 ) { 
	    		modifiedRows.addElement(new Integer(row));
	    	}

	        Vector<Object> dataRow = rows.elementAt(row);
	        dataRow.setElementAt(value, column);
	        fireTableCellUpdated(row, column);
	    }

	    /**
	     * Changes a row's key without notifying the table or marking the row modified.
	     */
	    public void setKeyValueAt(Object value, int row, int column) {				    	
	        Vector<Object> keyRow = keys.elementAt(row);
	        keyRow.setElementAt(value, column);
	    }

		public boolean modified() {				    	
			if (modifiedRows.isEmpty()) {
				return false;
			}
			return true;
		}
	}
}
