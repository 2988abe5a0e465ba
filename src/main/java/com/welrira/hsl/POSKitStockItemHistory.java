/*
 * Shows, for one kit stock ID, the order items that reference it as order number, placed date,
 * customer and quantity, read from the database 200 rows at a time. find(long) stores the ID and
 * runs the inner model's query, which counts matching rows, re-runs the full select for each page
 * and skips forward past rows already paged. Header clicks change the sortColumn and sortDirection
 * the model reads for its ORDER BY, and the back and forward buttons step pages and enable
 * themselves from the model's paging state. Widths and renderers are reapplied after each load
 * because the model signals a whole-table change.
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

class POSKitStockItemHistory extends JPanel
{
	/**
	 * Kit stock ID that both SQL statements filter on; set by find(long) and reset to 0 by
	 * clear().
	 */
	private long posKitStockID;

	private POSKitStockItemHistoryModel posKitStockItemHistoryModel 	= new POSKitStockItemHistoryModel();	// Table model formatting items list results
	private JTable posKitStockItemHistoryTable								= new JTable(posKitStockItemHistoryModel);
	private JScrollPane posKitStockItemHistoryTableScrollPane				= new JScrollPane(posKitStockItemHistoryTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel							= new JLabel();

	private KeyEvent lastKeyEvent;

	/**
	 * Model column index used to pick the ORDER BY column, with sortDirection as the SQL keyword
	 * appended after it, so the first load orders by order placed date, latest first.
	 */
	private int sortColumn							= 1;
	private String sortDirection					= "desc";

	private Object parent;
	private JFrame parentFrame;

	// Constructor
	POSKitStockItemHistory(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		// The table is configured first, and setupNavigationPanel creates the buttons that find()
		// and clear() later show or hide, so neither may be called before this constructor
		// finishes.
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(posKitStockItemHistoryTableScrollPane);

		navigationBox.add(navigationPanel);

		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	private void resultsTable()
	{
		
		posKitStockItemHistoryTable.setPreferredScrollableViewportSize(new Dimension(710, 300));
		setColumnSizes();
		setColumnCells();

		posKitStockItemHistoryTable.setShowHorizontalLines(false);

		JTableHeader th = posKitStockItemHistoryTable.getTableHeader();

		// Clicking a column header sorts by that column; clicking it again reverses the direction
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = posKitStockItemHistoryTable.getColumnModel();
				// getColumnIndexAtX gives a view index, which is converted so sortColumn matches
				// the model indexes the query switch uses even after columns are dragged; a click
				// past the last column gives -1 and is ignored below.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = posKitStockItemHistoryTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1)
				{
					// Same column flips the direction, e.g. the default desc on the date column
					// becomes asc; a different column always starts ascending.
					if (column == sortColumn)
					{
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

					sortColumn = column;

					// Ordering is done by the database, so the query is re-run and paging starts
					// again from the first row.
					find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both start disabled; find() and the handlers below enable them from the paging state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Re-runs the query and reloads the previous page; the model fires a
					// whole-table change, which makes JTable rebuild its columns and drop the
					// selection, so widths, renderers and the first-row selection are restored
					// after it.
					posKitStockItemHistoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					posKitStockItemHistoryTable.addRowSelectionInterval(0, 0);
					posKitStockItemHistoryTable.requestFocus();

					// A page starting at row 1 has nothing before it; any later start means an
					// earlier page exists.
					if (posKitStockItemHistoryModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}

					if (posKitStockItemHistoryModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Skips the rows read so far and loads the next page, e.g. from rows 1 to 200
					// of 450 to rows 201 to 400.
					posKitStockItemHistoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					posKitStockItemHistoryTable.addRowSelectionInterval(0, 0);
					posKitStockItemHistoryTable.requestFocus();

					if (posKitStockItemHistoryModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}

					if (posKitStockItemHistoryModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e)
				{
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

		// The two-column grid gives the record label and the button group equal halves, label on
		// the left and buttons on the right.
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths by view position, in the model order POS order, date, customer, quantity;
	 * they are set again after every whole-table change because JTable recreates its columns then.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = posKitStockItemHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80); // POS Order

		column = posKitStockItemHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80); // Date

		column = posKitStockItemHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(450); // Customer

		column = posKitStockItemHistoryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100); // Quantity
	}

	private void setColumnCells()
	{
		// Set the header properties
		TableCellRenderer headerRenderer = posKitStockItemHistoryTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Kit Stock Item History");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// POS order number =========================================================
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		renderer.setToolTipText("POS order number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);

		posKitStockItemHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Date =========================================================================
		renderer = new MyDefaultCellRenderer();

		renderer.setToolTipText("Date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);

		posKitStockItemHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Customer =====================================================================
		renderer = new MyDefaultCellRenderer();

		renderer.setToolTipText("Customer");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);

		posKitStockItemHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Quantity =====================================================================
		renderer = new MyDefaultCellRenderer();

		renderer.setToolTipText("Quantity ordered");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);

		posKitStockItemHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row)
	{
		// Moves the viewport so the given row's first cell sits at its top-left, then repaints the
		// main frame held in Params.
		JViewport viewport = posKitStockItemHistoryTableScrollPane.getViewport();

		Rectangle rect = posKitStockItemHistoryTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	private void editCell(final int row, final int column)
	{
		// Deferred to the event queue so the selection, the edit start and the focus change happen
		// after the current event has been handled.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				posKitStockItemHistoryTable.clearSelection();
				posKitStockItemHistoryTable.addRowSelectionInterval(row, row);
				posKitStockItemHistoryTable.editCellAt(row, column);
				posKitStockItemHistoryTable.requestFocus();

				((DefaultCellEditor)posKitStockItemHistoryTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void init()
	{

	}

	public void clear()
	{
		// Returns the panel to its empty state; the model's paging counters are left as they are,
		// and executeQuery resets them on the next find.
		posKitStockID = 0;

		posKitStockItemHistoryModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	public void find(long posKitStockID)
	{
		// Stores the ID that executeQuery concatenates into both SQL statements, then loads the
		// first page.
		this.posKitStockID = posKitStockID;
		
		find();
	}

	private void find()
	{
		try
		{
			// Errors are shown in a dialog and the method goes on; if the select fails,
			// nextRecordSet has already replaced the page with empty vectors, so the empty-state
			// branch below runs.
			posKitStockItemHistoryModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// No matching order items: the navigation row is hidden rather than disabled.
		if (posKitStockItemHistoryModel.getRowCount() < 1)
		{
			posKitStockItemHistoryModel.clear();
			posKitStockItemHistoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			posKitStockItemHistoryTable.addRowSelectionInterval(0, 0);
			posKitStockItemHistoryTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// A fresh query starts on the first page, so there is nothing to go back to; forward
			// is enabled only when rows follow the first page.
			navigateBack.setEnabled(false);

			if (!posKitStockItemHistoryModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
		}
	}
	
	public void add()
	{
		
	}

	public void save() throws Exception
	{

	}

	public void delete() throws Exception
	{

	}

	public boolean modified()
	{
		// True only if setValueAt has changed a cell on the current page, since each page load and
		// clear() start a new modifiedRows list.
		return posKitStockItemHistoryModel.modified();
	}

	/**
	 * Holds one page of results: rows holds the displayed text values and keys holds, at the same
	 * index, a one-element vector with the order ID.
	 */
	class POSKitStockItemHistoryModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = {"POS Order",
										"Date",
										"Customer",
							 			"Quantity Ordered"};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		boolean endOfRecords = false;
		/**
		 * Paging state, 1-based: firstRecordSetRow is the position of the page's first row in the
		 * full result and lastRecordSetRow the position of its last, so it also counts every row
		 * read through the current page.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow  = 0;

		/**
		 * numRecords is the total from the count query, numCurrentSetRows the size of the page
		 * shown and numRecordSetRows the page size.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows  = 200;

		public POSKitStockItemHistoryModel()
		{

		}

		// Select all records for selected filter
		public void executeQuery() throws Exception
		{
			// Columns 1 to 12 of this select are read by position in loadRecordSet, so adding or
			// reordering columns here must be matched there.
			query = " select tblPOSOrder.ID, " +
					"       tblPOSOrder.POSOrderNumber, " +
					"       tblPOSOrder.OrderPlacedDate, " +
					"       tblCustomer.TradingName, " +
					"       tblAddress.Line1, " +
					"       tblAddress.Line2, " +
					"       tblAddress.Line3, " +
					"       tblAddress.Town, " +
					"       tblAddress.County, " +
					"       tblAddress.Postcode, " +
					"       tblAddress.Country, " +
					"       tblPOSOrderItem.QuantityOrdered "; 

			query += "from   (((tblPOSOrderItem left join tblPOSOrder on " +
					"    tblPOSOrder.ID = tblPOSOrderItem.POSOrderID) left join tblCustomer on " +
					"    tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on " +
					"    tblAddress.ID = tblCustomer.AddressID) left join tblPOSKitStock on " +
					"    tblPOSKitStock.ID = tblPOSOrderItem.POSKitStockID ";

			// posKitStockID is a long, so it is appended as digits; the count query repeats the
			// same joins and filter so numRecords matches the rows the select returns.
			query += "where  tblPOSKitStock.ID = " + posKitStockID;

			countQuery = " select count(*) from   (((tblPOSOrderItem left join tblPOSOrder on " +
					"    tblPOSOrder.ID = tblPOSOrderItem.POSOrderID) left join tblCustomer on " +
					"    tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on " +
					"    tblAddress.ID = tblCustomer.AddressID) left join tblPOSKitStock on " +
					"    tblPOSKitStock.ID = tblPOSOrderItem.POSKitStockID" +
					" where  tblPOSKitStock.ID = " + posKitStockID;

			// Check for ordering requirements
			if (sortColumn == 0)
			{
				query += " order by tblPOSOrder.POSOrderNumber " + sortDirection;
			}

			if (sortColumn == 1)
			{
				query += " order by tblPOSOrder.OrderPlacedDate " + sortDirection;
			}

			if (sortColumn == 2)
			{
				query += " order by tblCustomer.TradingName " + sortDirection;
			}

			if (sortColumn == 3)
			{
				query += " order by tblPOSOrderItem.QuantityOrdered " + sortDirection;
			}

			// Count the total number of records
			try
			{
				// A failed count is shown but does not stop the load; numRecords keeps its
				// previous value, which only affects the total in the label.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resets paging so nextRecordSet reads from the first row without skipping.
			firstRecordSetRow = 1;
			lastRecordSetRow  = 0;
			endOfRecords = false;

			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);

				// If the count query returns no row, numRecords is left unchanged.
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}
		}

		// Load next set of records from result set
		public void nextRecordSet() throws Exception
		{
			// Nothing left to read; the current page stays as it is.
			if (endOfRecords == true)
			{
				return;
			}

			// The page vectors are replaced before the query runs, so a failed query leaves an
			// empty page rather than the old one.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				// The whole select runs again for each page, because the previous cursor was
				// closed after loading; forward reads then skip to the right place.
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Skip forwards through the result list
			// until we get to where we left off
			if (lastRecordSetRow > 0)
			{
				// Skip all records read so far
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();

					firstRecordSetRow++;
				}
			}

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		// Load previous set of records from result set
		public void previousRecordSet() throws Exception
		{
			// Already on the first page; there is no earlier page to load.
			if (firstRecordSetRow == 1)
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
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Skip forwards through the result list
			// until we get to the start of the previous page
			if (firstRecordSetRow > 1)
			{
				// Skip to the right page
				endOfRecords = false;
				firstRecordSetRow = 1;

				// Rows before the previous page are lastRecordSetRow minus the current page and
				// one full page. Example with 450 rows, on page 401 to 450: 450 − (50 + 200) = 200
				// rows are skipped, firstRecordSetRow becomes 201, and lastRecordSetRow is set
				// back to 200 so loadRecordSet counts up to 400. Going back to page one gives 400
				// − 400 = 0, so nothing is skipped.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();

					firstRecordSetRow++;
				}

				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		private void loadRecordSet() throws Exception
		{
			// One formatter of each kind serves every row; a cell's text is taken from the field
			// after each set, with dates shown in the Params display format.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightNumberField quantityOrdered = new LightNumberField();

			numCurrentSetRows = 0;

			// Reads at most numRecordSetRows rows from where the cursor stands now. endOfRecords
			// is set when next() returns false. After a full page one more row is checked, so a
			// result with exactly 200 rows also reaches the end and the forward button turns off.
			while (true)
			{
				if (resultSet.next() == false)
				{
					endOfRecords = true;
					break;
				}

				long posOrderID = resultSet.getLong(1);
				String posOrderNumber = resultSet.getString(2);
				orderPlacedDate.setDate(resultSet.getDate(3));
				String customerName = resultSet.getString(4);
				String addressLine1 = resultSet.getString(5);
				resultSet.getString(6);
				resultSet.getString(7);
				String addressTown = resultSet.getString(8);
				resultSet.getString(9);
				String addressPostcode = resultSet.getString(10);
				resultSet.getString(11);
				// getInt gives 0 for a NULL quantity, so such a row is set as 0.
				quantityOrdered.setNumber(resultSet.getInt(12));

				if (posOrderNumber != null)
				{
					posOrderNumber = posOrderNumber.trim();
				}

				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
				}

				// The display row and key row are appended together, so index i in rows and keys
				// refers to the same order item.
				Vector<Object> newRow = new Vector<Object>();

				newRow.addElement(posOrderNumber);
				newRow.addElement(orderPlacedDate.getText());
				newRow.addElement(customerName);
				newRow.addElement(quantityOrdered.getText());

				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();

				newKey.addElement(Long.valueOf(posOrderID));

				keys.addElement(newKey);

				// lastRecordSetRow continues from the rows skipped, e.g. 200 after skipping page
				// one becomes 400 after a full second page.
				numCurrentSetRows++;
				lastRecordSetRow++;

				if (numCurrentSetRows == numRecordSetRows)
				{
					if (resultSet.next() == false)
					{
						endOfRecords = true;
					}
					break;
				}
			}

			try
			{
				// A null event reaches JTable as a full structure change: it recreates its columns
				// from the model and clears the selection, which is why callers re-apply widths,
				// renderers and selection after each load.
				fireTableChanged(null);
			}
			catch (Exception ex) {}

			// Shows the total from the count query, e.g. "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() +
									  	 " to " + getLastRecordSetRow() +
									  	 " [of " + getNumRecordSetRows() + "]");

		}

		// Clear all the data from the table
		public void clear()
		{
			// Drops the current page only; the paging counters and endOfRecords are untouched.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			}
			catch (Exception ex) {}
		}

		public void addRow(int rowId)
		{

		}

		public void deleteRow(int rowId) throws Exception
		{
		}

		public void save() throws Exception
		{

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

		public int getNumRecordSetRows()
		{
			// Returns numRecords, the total from the count query, not the page size.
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
			// A null entry in columnNames is shown as an empty header.
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		/**
		 * Every displayed column holds formatted text, so all four report String; other indexes
		 * fall back to Object.
		 */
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

			return Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// No cell can be edited from the table, so JTable never starts an editor on this
			// model.
			return false;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			// Each key row holds only the order ID at index 0; any other column index raises
			// ArrayIndexOutOfBoundsException.
			Vector<Object> key = keys.elementAt(aRow);

			return key.elementAt(aColumn);
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			// Each row index is recorded once however many of its cells change; this list is what
			// modified() tests.
			if (modifiedRows.indexOf(new Integer(row)) < 0)
			{
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);

			dataRow.setElementAt(value, column);

			// Fires for one cell only, so JTable keeps its columns and selection, unlike the
			// whole-table event used on load.
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);

			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
			{
				return false;
			}

			return true;
		}
	}
}
