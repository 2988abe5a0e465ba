/*
 * Shows the invoices recorded against one accrual as a read-only, sortable table that is filled
 * from the database 500 rows at a time. A caller passes an accrual ID to find. The inner table
 * model then builds a grouped query that sums the amounts per invoice, counts its rows and loads
 * the first page. The back and forward buttons re-run the same query and skip past earlier rows to
 * reach the previous or next page. Clicking a column heading changes the panel's sort column and
 * direction and reloads from the first page. The panel and model share accrualID, the sort
 * settings and the navigation label, and each model reload makes the JTable rebuild its columns,
 * so widths and renderers are applied again after every load.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

//**********************************************************************************
/**
* Class to provide the accrual invoice summary.
*
**********************************************************************************/
class AccrualInvoiceSummary extends JPanel
{
    // Window and panel handles
    private Object parent;
	/**
	 * Owner window for the error dialogs shown by this panel and by its model.
	 */
	private JFrame parentFrame;

	/**
	 * Accrual whose invoices are listed. It is set by find(long), zeroed by clear(), and read by
	 * the model when it builds its query text.
	 */
	private long accrualID;

	// Table model and table objects
	private AccrualInvoiceSummaryModel accrualInvoiceSummaryModel;
	private JTable accrualInvoiceSummaryTable;
	private JScrollPane accrualInvoiceSummaryTableScrollPane;

	/**
	 * Page buttons. They are created in setupNavigationPanel before any search; find, clear and
	 * the button handlers then change whether they are visible and enabled.
	 */
	private JButton navigateBack,navigateForward;
	/**
	 * Shows the page position as "Records x to y [of n]"; the model's loadRecordSet rewrites the
	 * text after each page load.
	 */
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index used for the order by clause, 0 to 4 in select-list order. The default of
	 * 1 with desc lists the latest invoice dates first.
	 */
	private int sortColumn = 1;
	/**
	 * Either "asc" or "desc", appended unchanged to the query text.
	 */
	private String sortDirection = "desc";

	private KeyEvent lastKeyEvent;

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary constructor method, initialises the data model and
	* table.
	*
	* @param   parent - handle to the application panel
	* @param	parentFrame - handle to the application window
	**********************************************************************************/
	AccrualInvoiceSummary (Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		// The model, table and scroll pane are built first because resultsTable and setColumnSizes
		// read the table's column model, which the JTable creates from the model's five column
		// names.
		accrualInvoiceSummaryModel = new AccrualInvoiceSummaryModel();
		accrualInvoiceSummaryTable = new JTable(accrualInvoiceSummaryModel);
		accrualInvoiceSummaryTableScrollPane = new JScrollPane(accrualInvoiceSummaryTable);
		resultsTable();
		// The navigation buttons must exist before any call to find, which changes their
		// visibility.
		JPanel navPanel = setupNavigationPanel();

		// Leaves a 5 pixel vertical gap between the table and the navigation row.
		setLayout(new BorderLayout(0,5));
		add(accrualInvoiceSummaryTableScrollPane, BorderLayout.CENTER);
		add(navPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary setup results table method. Method defines the table
	* layout
	**********************************************************************************/
	private void resultsTable()
	{
		// Preferred viewport of 400 by 150 pixels, which the five 80 pixel columns fill across.
		accrualInvoiceSummaryTable.setPreferredScrollableViewportSize(new Dimension (400, 150));
		setColumnSizes();
		setColumnCells();

		accrualInvoiceSummaryTable.setShowHorizontalLines(false);

		accrualInvoiceSummaryTable.setFont(accrualInvoiceSummaryTable.getFont().deriveFont(11f));

		JTableHeader tableHeader = accrualInvoiceSummaryTable.getTableHeader();
		// Sorting is done by the database. The click position is mapped to a view column and then
		// to a model column, so the sort follows the data column even after the user drags the
		// columns into another order.
		tableHeader.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = accrualInvoiceSummaryTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = accrualInvoiceSummaryTable.convertColumnIndexToModel(viewColumn);

				// getColumnIndexAtX gives -1 for a click past the last column, and
				// convertColumnIndexToModel passes -1 through, so such clicks are ignored.
				if (e.getClickCount() == 1 && column != -1)
				{
					try
					{
						// Clicking the current sort column toggles the direction, and any other
						// column starts ascending. For example, from the default of column 1 desc,
						// a click on Invoice Date gives column 1 asc, and a click on Total Amount
						// after that gives column 4 asc.
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
							sortDirection = "asc";

						sortColumn = column;

						// Re-runs the query with the new order by clause and returns to the first
						// page.
						find();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary setup navigation panel method. Contains the navigation buttons.
	*
	* @return  a panel with the navigation buttons
	**********************************************************************************/
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons start disabled; find enables forward only when more records remain after
		// the first page.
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
					// The wait cursor covers the re-run of the query and the skip past earlier
					// rows.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					accrualInvoiceSummaryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// The page load cleared the table's columns and selection, so the widths,
					// renderers and first-row selection are set again here.
					setColumnSizes();
					setColumnCells();

					accrualInvoiceSummaryTable.addRowSelectionInterval(0, 0);
					// Back is enabled only when the page does not start at row 1, and forward only
					// while the model has not reached the end of the results.
					if (accrualInvoiceSummaryModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (accrualInvoiceSummaryModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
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
					// nextRecordSet returns without reloading once the end of the records has been
					// reached, which leaves the page as it was.
					accrualInvoiceSummaryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					accrualInvoiceSummaryTable.addRowSelectionInterval(0, 0);
					if (accrualInvoiceSummaryModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (accrualInvoiceSummaryModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The label fills the left half and the two buttons fill the right half of a two-column
		// grid.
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

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary results table setup column sizes method.
	**********************************************************************************/
	private void setColumnSizes()
	{
		TableColumn column = null;

		// Every column gets the same preferred width of 80 pixels.
		column = accrualInvoiceSummaryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = accrualInvoiceSummaryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = accrualInvoiceSummaryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = accrualInvoiceSummaryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		column = accrualInvoiceSummaryTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);

		// Get header and set height
		JTableHeader header = accrualInvoiceSummaryTable.getTableHeader();
		// A height of 32 pixels leaves room for the two-line Invoice Number heading; the header's
		// current width is kept.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary results table setup column renderers (for formatting
	* columns) and edits  method.
	**********************************************************************************/
	private void setColumnCells()
	{
		// The default header renderer serves every heading that has no renderer of its own, so
		// this tooltip and centring apply to all five headings. The instanceof check skips this
		// step when the look and feel supplies another renderer type.
		TableCellRenderer headerRenderer =
			accrualInvoiceSummaryTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Accrual Invoices");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Each column gets its own renderer instance because each needs its own tooltip. The
		// invoice number and dates are centred, and the total is right aligned.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Invoice number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		accrualInvoiceSummaryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Invoice date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		accrualInvoiceSummaryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("From date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		accrualInvoiceSummaryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("To date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		accrualInvoiceSummaryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		accrualInvoiceSummaryTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary results table scroll to visible method. Method scrolls
	* the table to show the passed row
	*
	* @param   row - the table row to display
	**********************************************************************************/
	private void scrollRowToVisible(int row)
	{
		// The cell rectangle for column 0 of the row, including the intercell spacing, gives the
		// row's top-left point. Moving the viewport there puts that row at the top of the visible
		// area.
		JViewport viewport = accrualInvoiceSummaryTableScrollPane.getViewport();
		Rectangle rect = accrualInvoiceSummaryTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary initialise method. Empty call back method.
	**********************************************************************************/
	public void init()
	{
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary clear search results method. Method clears all the
	* current data.
	**********************************************************************************/
	public void clear()
	{
		// After this, a sort click would query with AccrualID 0 instead of the previous accrual.
		accrualID = 0;
		// Clearing the model fires the null table event, so the columns are set up again
		// afterwards.
		accrualInvoiceSummaryModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary search method. Method searches for the invoices of the
	* passed accrual.
	**********************************************************************************/
	public void find(long accrualID)
	{
		// Stored before the query runs because executeQuery reads accrualID from the outer panel.
		this.accrualID = accrualID;

		find();
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary search method. Method runs the query and updates the
	* navigation controls.
	**********************************************************************************/
	private void find()
	{
		try
		{
			// A failed query is reported but not rethrown, so the table is still reset and the
			// navigation state follows whatever rows the model now holds.
			accrualInvoiceSummaryModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}

		// Reset table
		setColumnSizes();
		setColumnCells();

		// No results, hide navigator buttons
		if (accrualInvoiceSummaryModel.getRowCount() < 1)
		{
			accrualInvoiceSummaryModel.clear();
			accrualInvoiceSummaryModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		// Results found, show results and navigator buttons
		else
		{
			// The first row is selected again because the reload cleared the selection.
			accrualInvoiceSummaryTable.addRowSelectionInterval(0, 0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Back is always disabled here because a fresh query starts at row 1. Forward is
			// enabled only if the first page did not reach the end.
			navigateBack.setEnabled(false);
			if (accrualInvoiceSummaryModel.getEndOfRecords() == false)
				navigateForward.setEnabled(true);
		}
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary add method. Empty method.
	**********************************************************************************/
	public void add() throws Exception
	{

	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary save method. Empty method.
	**********************************************************************************/
	private void save() throws Exception
	{
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary delete method. Empty method.
	**********************************************************************************/
	public void delete() throws Exception
	{
	}

	//**********************************************************************************
	/**
	* AccrualInvoiceSummary modified method. Method returns whether any of the data within
	* the table has been modified.
	**********************************************************************************/
	public boolean modified()
	{
		// Nothing can change, because the model's cells are never editable.
		return false;
	}

	/**
	 * Gives the number of rows on the current page, at most 500, and not the total returned by the
	 * query.
	 */
	public int getRowCount()
	{
		return accrualInvoiceSummaryModel.getRowCount();
	}

	//**********************************************************************************
	/**
	* The AccrualInvoiceSummaryModel subclass provides the table model for use by a JTable
	**********************************************************************************/
	class AccrualInvoiceSummaryModel extends AbstractTableModel
	{
		/**
		 * Query text built by executeQuery and re-run unchanged by getNumRecords and by each page
		 * move, so paging keeps the sort order chosen when the search ran.
		 */
		String query;
		/**
		 * Holds whichever query result is being read. Each method that opens it closes it once its
		 * rows have been read.
		 */
		ResultSet resultSet;

		/**
		 * HTML headings let the header draw small, centred text, with a line break in the invoice
		 * number heading.
		 */
		String[] columnNames = {"<html><div align=center><small>Invoice<br>Number</small></div></html>",
			"<html><div align=center><small>Invoice Date</small></div></html>",
			"<html><div align=center><small>From Date</small></div></html>",
			"<html><div align=center><small>To Date</small></div></html>",
			"<html><div align=center><small>Total Amount</small></div></html>"};

		/**
		 * Holds the current page only: one Vector of five display strings per invoice.
		 */
		Vector rows = new Vector();

		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based position of the page's first row, and lastRecordSetRow
		 * is the number of rows read through the end of the page, so a full second page has 501
		 * and 1000. numRecords is the total found by getNumRecords.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0;
		/**
		 * numRecordSetRows is the page size; numCurrentSetRows is how many rows the current page
		 * actually holds.
		 */
		int numCurrentSetRows = 0, numRecordSetRows = 500;

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel constructor method.
		**********************************************************************************/
		public AccrualInvoiceSummaryModel()
		{
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel execute query method, Method sets up and executes
		* the current database query.
		**********************************************************************************/
		public void executeQuery() throws Exception
		{
			// Invoice lines are grouped by number and dates, so each result row is one invoice
			// with its amounts summed.
			query = " select InvoiceNumber, "
				+ "       InvoiceDate, "
				+ "       FromDate, "
				+ "       ToDate, "
				+ "       SUM(TotalAmount) as Total "
				+ "from   tblAccrualItemInvoice "
				+ "where\t AccrualID = " + accrualID + " "
				+ "group by InvoiceNumber, "
				+ "         InvoiceDate, "
				+ "         FromDate, "
				+ "         ToDate"
				;

			// Build query text providing the sort column
			if (sortColumn == 0)
				query = query + " order by InvoiceNumber " + sortDirection;
			// Each index matches its column's position in the select list; a value outside 0 to 4
			// adds no order by clause.
			if (sortColumn == 1)
				query = query + " order by InvoiceDate " + sortDirection;
			if (sortColumn == 2)
				query = query + " order by FromDate " + sortDirection;
			if (sortColumn == 3)
				query = query + " order by ToDate " + sortDirection;
			if (sortColumn == 4)
				query = query + " order by Total " + sortDirection;

			// Get the total number of records to be returned from the query
			try
			{
				// Counting runs the full query once to get the total shown in the label. A failure
				// is reported but loading still goes ahead, leaving the total at 0 if the query
				// itself fails.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}

			// Load the first set of results
			firstRecordSetRow = 1; lastRecordSetRow = 0; endOfRecords = false;
			try
			{
				// The counters reset just above make nextRecordSet load from the first row instead
				// of skipping the rows of an earlier search.
				nextRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel get num records method. Method counts the number
		* of record that will be returned by the current query.
		**********************************************************************************/
		public void getNumRecords() throws Exception
		{
			// The total is found by stepping through every row of the result, so a large result is
			// read in full here and again on each page move.
			numRecords = 0;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
					numRecords++;

				resultSet.close();
			}
			catch (SQLException ex)
			{
				// SQL errors are rethrown as plain exceptions whose message adds the SQL state and
				// vendor error code, and that message is what the error dialogs show.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel next record set method. Method sets up a recordset
		* and loads in the next block of records from the resultset.
		**********************************************************************************/
		public void nextRecordSet() throws Exception
		{
			// List is already at the end
			if (endOfRecords)
				return;

			// The page is emptied before the query runs, so a failed query leaves the table with
			// no rows.
			rows = new Vector();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}

			// Skip the records that have already been loaded
			if (lastRecordSetRow > 0)
			{
				// The result is read again from its start and the rows already shown are passed
				// over. With 1200 rows and lastRecordSetRow at 500, the loop calls next() 500
				// times and leaves firstRecordSetRow at 501, so the load shows rows 501 to 1000.
				// With lastRecordSetRow at 0, firstRecordSetRow keeps the 1 set by executeQuery.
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

			// Each page move opens a fresh result, so this one is closed once the page is loaded.
			resultSet.close();
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel previous record set method. Method sets up a
		* recordset and loads in the previous block of records from the resultset.
		**********************************************************************************/
		public void previousRecordSet() throws Exception
		{
			// At the start of the list of records so do nothing
			if (firstRecordSetRow == 1)
				return;

			rows = new Vector();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}

			// Already scrolled forwards
			if (firstRecordSetRow > 1)
			{
				// Moving back clears the end flag so forward works again. The skip count is
				// lastRecordSetRow minus the current page and one more page. For rows 1001 to 1200
				// of 1200, 1200 - (200 + 500) = 500 rows are skipped, firstRecordSetRow becomes
				// 501, and lastRecordSetRow drops to 500 before the load brings it to 1000.
				endOfRecords = false;
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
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


		//***********************************************************************
		/**
		* Method loads the resultset records into the vector that contains the current
		* set of records to be displayed
		**********************************************************************************/
		private void loadRecordSet() throws Exception
		{
			// One set of formatting fields is reused for every row, and each value becomes display
			// text at once, so the rows hold strings in the configured date and amount formats.
			LightDateField invoiceDate = new LightDateField();
			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField totalAmount = new LightAmountField();
			totalAmount.setAmountFormat(Params.amountFormat);

			String invoiceNumber;

			// numCurrentSetRows restarts for each page, while lastRecordSetRow keeps counting from
			// where the skip loop left it.
			numCurrentSetRows = 0;

			// Reads at most numRecordSetRows rows. endOfRecords is set only when next() finds no
			// further row inside this loop.
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (resultSet.next())
				{
					invoiceNumber = resultSet.getString(1);
					invoiceDate.setDate(resultSet.getDate(2));
					fromDate.setDate(resultSet.getDate(3));
					toDate.setDate(resultSet.getDate(4));
					// The summed total is read as a double before it is formatted by the amount
					// field.
					totalAmount.setAmount(resultSet.getDouble(5));

					// Trim the invoice number
					if (invoiceNumber != null)
						invoiceNumber = invoiceNumber.trim();

					Vector newRow = new Vector();
					newRow.addElement(invoiceNumber);
					newRow.addElement(invoiceDate.getText());
					newRow.addElement(fromDate.getText());
					newRow.addElement(toDate.getText());
					newRow.addElement(totalAmount.getText());
					rows.addElement(newRow);

					numCurrentSetRows++;
					// lastRecordSetRow counts every row read, so after the third page of a
					// 1200-row result it is 1200 and the label reads "Records 1001 to 1200 [of
					// 1200]".
					lastRecordSetRow++;
				}
				// At the end of the records
				else
				{
					endOfRecords = true;
					break;
				}
			}

			// Reset the table headings
			try
			{
				// A null event makes the JTable treat the whole model as changed, so it rebuilds
				// its columns from getColumnCount and getColumnName and clears the selection.
				// Callers then apply the widths and renderers again.
				fireTableChanged(null);
			}
			catch (Exception e) { }

			// Show the navigation label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
				getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel clear method. Method clears the current data
		* model
		**********************************************************************************/
		public void clear()
		{
			// Empties only the page. The position counters and total keep their values until the
			// next executeQuery resets them.
			rows = new Vector();

			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) { }
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel add row method. Empty method.
		**********************************************************************************/
		public void addRow(int rowId) throws Exception
		{
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel delete row method. Empty method.
		**********************************************************************************/
		public void deleteRow(int rowId) throws Exception
		{
		}

		//***********************************************************************
		/**
		* AccrualInvoiceSummaryModel save method. Empty method.
		**********************************************************************************/
		public void save() throws Exception
		{
		}

     	//***********************************************************************
		// Method returns the number of the first row in the current set
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		//***********************************************************************
		// Method returns the number of the last row loaded
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		//***********************************************************************
		// Method returns the number of rows in the current set
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		//***********************************************************************
		// Method returns the total number of records returned by the query
		public int getNumRecordSetRows()
		{
			// Returns numRecords, the total counted by getNumRecords, which the label shows after
			// "of".
			return numRecords;
		}

		//***********************************************************************
		// Methods returns whether we are at the end of the list of records
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

    	//***********************************************************************
		// Table model methods
    	//***********************************************************************
		public int getColumnCount()
		{
			return columnNames.length;
		}

		//***********************************************************************
		public int getRowCount()
		{
			return rows.size();
		}

		//***********************************************************************
		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		//***********************************************************************
		public Class getColumnClass(int column)
		{
			// Each of the five columns reports String, matching the display strings that
			// loadRecordSet stores; any other index gets Object.
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else if (column == 2)
				return String.class;
			else if (column == 3)
				return String.class;
			else if (column == 4)
				return String.class;
			else
				return Object.class;
		}

		//***********************************************************************
		public boolean isCellEditable(int row, int column)
		{
			// Cells are never editable, which keeps the page a read-only view.
			return false;
		}

		//***********************************************************************
		public Object getValueAt(int aRow, int aColumn)
		{
			// aRow indexes the current page, so row 0 is the page's first record and not the
			// query's first.
			Vector row = (Vector)rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

		//***********************************************************************
		public void setValueAt(Object value, int row, int column)
		{
			// Replaces one display string in the page and tells the table about that single cell.
			// The change does not survive the next page load, which rebuilds the rows from the
			// query.
			Vector dataRow = (Vector)rows.elementAt(row);

			dataRow.setElementAt(value,column);

			fireTableCellUpdated(row, column);
		}

		//***********************************************************************
		public boolean modified()
		{
			return false;
		}
	}
}
