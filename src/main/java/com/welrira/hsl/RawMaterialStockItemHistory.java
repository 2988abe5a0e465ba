/*
 * Shows and edits, in a Swing panel, the purchase order lines that drew on one raw material stock
 * item, read from the database 200 rows at a time. find(long) stores the item ID and runs the
 * inner table model's query. The model reads the outer panel's ID, sort column and direction,
 * frame and page label directly, so those fields are shared state. Header clicks and the back and
 * forward buttons re-query through the model only after discardChanges() has ended any open edit
 * and, if rows are modified, the user has confirmed. Only the quantity-used column is editable,
 * and save(long) writes each changed quantity back, recomputes the stock totals and commits.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FlowLayout;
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

/**
 * Callers drive the panel through clear(), find(long), save(long) and modified(); init(), add()
 * and delete() do nothing.
 */
class RawMaterialStockItemHistory extends JPanel
{
	private Object parent;
	private JFrame parentFrame;

	/**
	 * ID of the stock item whose history is listed, and 0 after clear(). The model splices it into
	 * every SELECT and UPDATE it builds, so it must be set before executeQuery() or save() runs.
	 */
	private long rawMaterialStockItemID;

	private RawMaterialStockItemHistoryModel rawMaterialStockItemHistoryModel = new RawMaterialStockItemHistoryModel();
	private JTable rawMaterialStockItemHistoryTable = new JTable(rawMaterialStockItemHistoryModel);
	private JScrollPane rawMaterialStockItemHistoryTableScrollPane = new JScrollPane(rawMaterialStockItemHistoryTable);

	/**
	 * Created in setupNavigationPanel(), which the constructor calls, so clear() and find() can
	 * rely on them being non-null.
	 */
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column index that executeQuery() maps to an ORDER BY field. It starts at 1 with
	 * "desc", so the first load lists the latest supplier dates first. Only "asc" and "desc" are
	 * ever assigned to sortDirection.
	 */
	private int sortColumn = 1;
	private String sortDirection = "desc";

	private KeyEvent lastKeyEvent;
	
	RawMaterialStockItemHistory(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();

		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		detailBox.add(rawMaterialStockItemHistoryTableScrollPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	/**
	 * Sets the viewport size and the first column setup, and makes a single header click re-sort.
	 * Clicking the current sort column flips the direction; clicking another column starts it
	 * ascending. For example, from the default column 1 desc, clicking Date gives 1 asc, then
	 * clicking Product gives 2 asc.
	 */
	private void resultsTable()
	{
		rawMaterialStockItemHistoryTable.setPreferredScrollableViewportSize(new Dimension(740, 300));
		setColumnSizes();
		setColumnCells();
		rawMaterialStockItemHistoryTable.setShowHorizontalLines(false);

		JTableHeader th = rawMaterialStockItemHistoryTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = rawMaterialStockItemHistoryTable.getColumnModel();
				// The x position gives a view column, which is converted to a model index so that
				// a dragged column still sorts by its own field. Both steps yield -1 when the
				// click is outside every column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = rawMaterialStockItemHistoryTable.convertColumnIndexToModel(viewColumn);
				// discardChanges() is tested last, so the confirm prompt appears only for a single
				// click on a real column. Declining leaves the sort state untouched.
				if (e.getClickCount() == 1 && column != -1 && discardChanges())
				{
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc")) sortDirection = "desc";
						else sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					sortColumn = column;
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
					// Moving pages replaces the model's rows and its modified-row list, so the
					// page stays as it is if the user declines to drop unsaved edits.
					if (!discardChanges()) return;
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					rawMaterialStockItemHistoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Reloading rebuilds the table's columns (see setColumnSizes()), so widths,
					// renderers and the quantity editor are applied again.
					setColumnSizes();
					setColumnCells();
					
					// select first record
					rawMaterialStockItemHistoryTable.addRowSelectionInterval(0, 0);
					rawMaterialStockItemHistoryTable.requestFocus();
					
					// Back is enabled only when the page does not start at record 1. Forward is
					// enabled only while the model has not reached the end of the result set.
					if (rawMaterialStockItemHistoryModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					if (rawMaterialStockItemHistoryModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					// Any failure, including a database error wrapped by the model, is shown in a
					// dialog and leaves the buttons as they were.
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
					// Same sequence as the back button, except that the model loads the following
					// page.
					if (!discardChanges()) return;
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					rawMaterialStockItemHistoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					
					// select first record
					rawMaterialStockItemHistoryTable.addRowSelectionInterval(0, 0);
					rawMaterialStockItemHistoryTable.requestFocus();
					
					if (rawMaterialStockItemHistoryModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					if (rawMaterialStockItemHistoryModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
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

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}

	/**
	 * The preferred widths of the five model columns add up to 740, matching the viewport width
	 * set in resultsTable(). The model fires a null TableModelEvent on every reload or clear.
	 * JTable treats that as a structure change and recreates its columns from the model,
	 * discarding widths, renderers and editors. That is why each reload is followed by this method
	 * and setColumnCells().
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = rawMaterialStockItemHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		column = rawMaterialStockItemHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = rawMaterialStockItemHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(360);

		column = rawMaterialStockItemHistoryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);

		column = rawMaterialStockItemHistoryTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
	}
	
	/**
	 * Centres the header and gives each column its alignment and tooltip. Column 4, the only one
	 * the model lets users edit, gets a NumberField editor that opens on a single click.
	 */
	private void setColumnCells()
	{

		TableCellRenderer headerRenderer = rawMaterialStockItemHistoryTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer depends on the look and feel, so it is adjusted only when
		// it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Stock Item History");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Purchase order number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		rawMaterialStockItemHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		rawMaterialStockItemHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		rawMaterialStockItemHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Cases ordered");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialStockItemHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity used");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialStockItemHistoryTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		NumberField quantityUsed = new NumberField();
		CellEditor editor = new CellEditor(quantityUsed);
		editor.setClickCountToStart(1);
		rawMaterialStockItemHistoryTable.getColumnModel().getColumn(4).setCellEditor(editor);
	}	

	/**
	 * Moves the viewport so that the row's top-left corner is at the top of the visible area, then
	 * repaints the frame held in Params.
	 */
	private void scrollRowToVisible(int row)
	{
		final JViewport viewport = rawMaterialStockItemHistoryTableScrollPane.getViewport();
		
		// scroll to the given row
		Rectangle rect = rawMaterialStockItemHistoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	private void editCell(int row, int column)
	{
		final int r = row;
		final int c = column;
		// Deferred with invokeLater so that the editor reopens only after the current event, such
		// as an edit being committed through setValueAt(), has finished.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// open editor
				rawMaterialStockItemHistoryTable.clearSelection();
				rawMaterialStockItemHistoryTable.addRowSelectionInterval(r, r);
				rawMaterialStockItemHistoryTable.editCellAt(r, c);
				// The cast below expects the column's editor to be a DefaultCellEditor. Focusing
				// its component puts keyboard focus in the edit field rather than on the table.
				rawMaterialStockItemHistoryTable.requestFocus();
				// set editor to be focused
				((DefaultCellEditor) rawMaterialStockItemHistoryTable.getCellEditor(r, c)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Returns true when the current rows may be replaced. An open edit is stopped first so that
	 * its value goes through setValueAt() and counts toward modified(). The user is asked only
	 * when some row is marked modified.
	 */
	private boolean discardChanges()
	{
		if (rawMaterialStockItemHistoryTable.isEditing()) rawMaterialStockItemHistoryTable.getCellEditor().stopCellEditing();
		if (!modified()) return true;
		return JOptionPane.showConfirmDialog(parentFrame, "Unsaved changes will be lost. Continue?", "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public void init()
	{
	}

	/**
	 * Resets the panel to its empty state: ID 0, no rows and navigation hidden. It does not ask
	 * about unsaved edits, because the model's clear() drops the modified-row list.
	 */
	public void clear()
	{
		rawMaterialStockItemID = 0L;
		
		rawMaterialStockItemHistoryModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	public void find(long rawMaterialStockItemID)
	{
		this.rawMaterialStockItemID = rawMaterialStockItemID;
		find();
	}
	
	/**
	 * Loads the first page for the current ID and sort. A failure is reported in a dialog and the
	 * method carries on, so the row-count check below decides what is shown.
	 */
	private void find()
	{

		try
		{
			rawMaterialStockItemHistoryModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging controls are hidden entirely rather than just disabled.
		if (rawMaterialStockItemHistoryModel.getRowCount() < 1)
		{
			rawMaterialStockItemHistoryModel.clear();
			rawMaterialStockItemHistoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			rawMaterialStockItemHistoryTable.addRowSelectionInterval(0, 0); // select first row
			rawMaterialStockItemHistoryTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh query always starts on the first page, so back is off. Forward depends on
			// whether loadRecordSet() found rows beyond the first page.
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!rawMaterialStockItemHistoryModel.getEndOfRecords());
		}
	}

	public void add()
	{
	}

	/**
	 * Stores the ID used by the model's SQL and commits any open edit into the model, then writes
	 * all modified rows in one transaction. Errors reach the caller after the model has rolled
	 * back.
	 */
	public void save(long rawMaterialStockItemID) throws Exception
	{
		this.rawMaterialStockItemID = rawMaterialStockItemID;

		if (rawMaterialStockItemHistoryTable.isEditing())((DefaultCellEditor) rawMaterialStockItemHistoryTable.getCellEditor()).stopCellEditing();
		try
		{
			rawMaterialStockItemHistoryModel.save();	
		}
		catch (Exception e)
		{
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	
	public void delete() throws Exception
	{
	}

	/**
	 * True when any row on the current page has been edited since the last load, clear or
	 * successful save.
	 */
	public boolean modified()
	{
		return rawMaterialStockItemHistoryModel.modified();
	}

	/**
	 * Holds one page of rows as display strings and, at the same index, a key pair of purchase
	 * order ID and item ID that save() uses to find the database row. Paging re-runs the whole
	 * query and skips rows. firstRecordSetRow and lastRecordSetRow are the 1-based positions of
	 * the current page in the sorted result.
	 */
	class RawMaterialStockItemHistoryModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;
		String columnNames[] = { "Purchase Order", "Date", "Product", "Cases Ordered", "Quantity Used" };
		/**
		 * rows and keys are parallel by index. modifiedRows holds row indexes within the current
		 * page, so it is reset whenever the page changes.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		/**
		 * 0 before the first load. loadRecordSet() adds 1 for each row it reads.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total number of matches from the count query, shown in the page label.
		 */
		int numRecords = 0;
		/**
		 * Number of rows on the current page, which previousRecordSet() needs to work back one
		 * page.
		 */
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;
		
		public RawMaterialStockItemHistoryModel()
		{
		}
		
		/**
		 * Rebuilds both SQL strings from the outer ID and sort state, counts the matches, then
		 * resets paging and loads the first page. The count query uses the same joins and filter
		 * but has no ORDER BY.
		 */
		public void executeQuery() throws Exception
		{
			
			query = " select tblPurchaseOrder.ID, " +
					"       tblPurchaseOrderItem.ItemID, " +
					"       tblPurchaseOrder.PurchaseOrderNumber, " +
					"       tblPurchaseOrder.PlacedWithSupplierDate, " +
					"       tblProduct.Description, " +
					"       tblPurchaseOrderItem.CasesOrdered, " +
					"       tblPORawMaterialStockItem.Quantity " +
					"from   ((tblPORawMaterialStockItem left join tblPurchaseOrderItem on " +
					"    tblPORawMaterialStockItem.PurchaseOrderID = tblPurchaseOrderItem.PurchaseOrderID and" +
					"    tblPORawMaterialStockItem.PurchaseOrderItemID = tblPurchaseOrderItem.ItemID) left join tblPurchaseOrder on " +
					"    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblProduct on " +
					"    tblProduct.ID = tblPurchaseOrderItem.ProductID " +
					"where  tblPORawMaterialStockItem.RawMaterialStockItemID = " + rawMaterialStockItemID;
			
			countQuery = " select count(*) " +
					"from   ((tblPORawMaterialStockItem left join tblPurchaseOrderItem on " +
					"    tblPORawMaterialStockItem.PurchaseOrderID = tblPurchaseOrderItem.PurchaseOrderID and" +
					"    tblPORawMaterialStockItem.PurchaseOrderItemID = tblPurchaseOrderItem.ItemID) left join tblPurchaseOrder on " +
					"    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblProduct on " +
					"    tblProduct.ID = tblPurchaseOrderItem.ProductID " +
					"where  tblPORawMaterialStockItem.RawMaterialStockItemID = " + rawMaterialStockItemID;
			
			// Each sort column maps to the database field behind that table column, and
			// sortDirection is appended as the SQL keyword.
			if (sortColumn == 0) query += " order by tblPurchaseOrder.PurchaseOrderNumber " + sortDirection;
			if (sortColumn == 1) query += " order by tblPurchaseOrder.PlacedWithSupplierDate " + sortDirection;
			if (sortColumn == 2) query += " order by tblProduct.Description " + sortDirection;
			if (sortColumn == 3) query += " order by tblPurchaseOrderItem.CasesOrdered " + sortDirection;
			if (sortColumn == 4) query += " order by tblPORawMaterialStockItem.Quantity " + sortDirection;
			
			try
			{
				// A failed count does not stop the load. The error is shown, numRecords keeps its
				// previous value and paging continues.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// first=1, last=0 and not-at-end make nextRecordSet() read from the start without
			// skipping any rows.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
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
		
		/**
		 * Leaves numRecords unchanged if the count query returns no row. An SQLException is
		 * rethrown with its SQL state and error code in the message.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * Loads the page after the current one, and does nothing once the end has been reached.
		 * Example: after page one (rows 1 to 200) lastRecordSetRow is 200, so 200 rows are
		 * skipped, firstRecordSetRow ends at 201 and loadRecordSet() raises lastRecordSetRow to at
		 * most 400.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords) return;
			
			// The vectors are replaced before the query runs, so a failed query leaves an empty
			// table and any unsaved edits are lost.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// forward to first row in record set
			if (lastRecordSetRow > 0)
			{
				// Runs only after a page has been loaded. On the first load lastRecordSetRow is 0
				// and firstRecordSetRow is already 1 from executeQuery().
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

		/**
		 * Loads the page before the current one. It subtracts the rows now shown plus one full
		 * page from lastRecordSetRow, skips that many rows, and lets loadRecordSet() count forward
		 * again. Example: with 401 to 450 shown (50 rows), 450 - (50 + 200) = 200 rows are
		 * skipped, so the reload shows 201 to 400. From 201 to 400 the skip is 0 and the reload
		 * shows 1 to 200.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1) return;
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// forward to first row in record set
			if (firstRecordSetRow > 1)
			{
				// Going back always leaves rows after the page, so the end flag is cleared before
				// reloading.
				endOfRecords = false;
				
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is set to the number of rows skipped, so loadRecordSet() counts
				// up from there.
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
		
		/**
		 * Reads forward from the result set's current position until a page is full or the rows
		 * run out. Dates and numbers are stored as the text that LightDateField and
		 * LightNumberField format, so the table shows and edits strings.
		 */
		private void loadRecordSet() throws Exception
		{
			long purchaseOrderID;
			int purchaseOrderItemID;
			String purchaseOrderNumber;
			LightDateField placedWithSupplierDate = new LightDateField();
			// Dates use the application's display format from Params.
			placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			String productDescription;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField quantity = new LightNumberField();

			numCurrentSetRows = 0;
			
			while (true)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}
					
				purchaseOrderID = resultSet.getLong(1);
				purchaseOrderItemID = resultSet.getInt(2);
				purchaseOrderNumber = resultSet.getString(3);
				placedWithSupplierDate.setDate(resultSet.getDate(4));
				productDescription = resultSet.getString(5); 
				// For SQL NULL, getInt returns 0 and getLong returns 0, so a link row whose
				// left-joined order or item is missing shows 0 cases and has a 0 order key.
				casesOrdered.setNumber(resultSet.getInt(6));
				quantity.setNumber(resultSet.getInt(7));

				// Only non-null strings are trimmed. A missing order number or description stays a
				// null cell.
				if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
				if (productDescription != null) productDescription = productDescription.trim();
				
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(purchaseOrderNumber);
				newRow.addElement(placedWithSupplierDate.getText());
				newRow.addElement(productDescription);
				newRow.addElement(casesOrdered.getText());
				newRow.addElement(quantity.getText());
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				// The key is stored as a Long and an Integer because save() and checkDBRow() cast
				// the values back to exactly these types.
				newKey.addElement(new Long(purchaseOrderID));
				newKey.addElement(new Integer(purchaseOrderItemID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
				
				// Stops at one page of numRecordSetRows (200) rows. If no row follows, endOfRecords
				// is set after the loop.
				if (numCurrentSetRows == numRecordSetRows) break;
			}
			// After a full page, one more row is read only to learn whether more exist. Losing
			// that row does no harm, because the next page re-runs the query. Example: with
			// exactly 200 matches, this next() fails, so forward stays disabled.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}
			try
			{
				fireTableChanged(null);
			}
			catch (Exception ex)
			{
			}
			
			// The label shows, for example, "Records 201 to 400 [of 450]", where the last number
			// is the total from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page and the modified list but leaves the paging counters, which the next
		 * executeQuery() resets.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try
			{
				fireTableChanged(null);
			}
			catch (Exception ex)
			{
			}
		}

		public void addRow(int rowId)
		{
		}

		public void deleteRow(int rowId) throws Exception
		{
		}

		/**
		 * Writes each modified row's quantity in one transaction. It updates the link row,
		 * recomputes the stock item's Quantity as QuantityLanded minus the sum of all its link
		 * quantities, then sets the parent stock's TotalQuantity to the sum of its items'
		 * quantities. The order matters because each total reads what the previous statement
		 * wrote. Example: landed 1000 with link quantities 300 and 200 gives 500.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";
			
			LightNumberField quantity = new LightNumberField();
			
			for (int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row);

				// The cell holds the formatted text stored by setValueAt(), so it is parsed back
				// into a number for the SQL.
				try {quantity.setNumber((String) getValueAt(rowId, 4));} catch (Exception ex) {}

				try
				{
					// check if row is database row
					if (checkDBRow(rowId))
					{
						// Reached only when checkDBRow() found the link row for this order, item
						// and stock item.
						long purchaseOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						int purchaseOrderItemID = ((Integer) getKeyValueAt(rowId, 1)).intValue();
						long rawMaterialStockID = 0L;
						// get rawMaterialStockID
						String query = " select RawMaterialStockID " +
							"from   tblRawMaterialStockItem " +
							"where  ID = " + rawMaterialStockItemID;
							
						// A local result set is read and closed before the updates run on the
						// shared Params.db_statement.
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
							rawMaterialStockID = resultSet.getLong(1);
						}
						resultSet.close();

						// update PORawMaterialStockItem
						saveStatement = " update tblPORawMaterialStockItem set" + 
							"\t Quantity = " + quantity.getNumber() +
							" where  PurchaseOrderID = " + purchaseOrderID +
							" and    PurchaseOrderItemID = " + purchaseOrderItemID +
							" and    RawMaterialStockItemID = " + rawMaterialStockItemID;
						Params.db_statement.executeUpdate(saveStatement);

						// update RawMaterialStockItem Quantity
						saveStatement = " update tblRawMaterialStockItem set" + 
							"    Quantity = QuantityLanded - (select SUM(Quantity) from tblPORawMaterialStockItem where RawMaterialStockItemID = " + rawMaterialStockItemID + ")" +
							" where  ID = " + rawMaterialStockItemID;
						Params.db_statement.executeUpdate(saveStatement);

						// update RawMaterialStock TotalQuantity
						saveStatement = " update tblRawMaterialStock set" + 
							"    TotalQuantity = (select SUM(Quantity) from tblRawMaterialStockItem where RawMaterialStockID = " + rawMaterialStockID + ")" +
							" where  ID = " + rawMaterialStockID;
						Params.db_statement.executeUpdate(saveStatement);

					}
				}
				catch (SQLException ex)
				{
					// A failure on any row rolls back every statement issued so far in this save,
					// including earlier rows, and is then rethrown. A failed rollback is ignored
					// so that the original error is the one reported.
					try
					{
						Params.db.rollback();
					}
					catch (SQLException e)
					{
					}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception e)
				{
					try
					{
						Params.db.rollback();
					}
					catch (SQLException e2)
					{
					}
					throw e;
				}
			}
			
			try
			{
				// A single commit after all rows makes the updates for every row take effect
				// together.
				Params.db.commit();
			}
			catch (SQLException ex)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Cleared only after the commit succeeds, so after a failed save the rows stay marked
			// and a later save writes them again.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a purchase order key and a link row exists for that order,
		 * item and the current stock item. Uses the model's resultSet field.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			
			// if a record then PurchaseOrderID will be present
			if (getKeyValueAt(rowId, 0) != null)
			{
				long purchaseOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				int purchaseOrderItemID = ((Integer) getKeyValueAt(rowId, 1)).intValue();
				
				try
				{
					String query = " select 0 " +
						"from   tblPORawMaterialStockItem " +
						"where  PurchaseOrderID = " + purchaseOrderID +
						" and    PurchaseOrderItemID = " + purchaseOrderItemID + 
						" and    RawMaterialStockItemID = " + rawMaterialStockItemID;

					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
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
		
		/**
		 * Returns the total match count, not the page size.
		 */
		public int getNumRecordSetRows()
		{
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
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		/**
		 * Every column reports String because the cells hold display text.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			if (column == 4) return true;
			return false;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		public void setValueAt(Object value, int row, int column)
		{
			// The indexOf check keeps each row index at most once, so save() writes a row once
			// however often it was edited.
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
			
			// Typed quantity text is parsed and stored in LightNumberField's formatted form.
			if (column == 4) {
				LightNumberField num = new LightNumberField();
				try {
					num.setNumber((String) value);
					value = num.getText();
				}
				catch (Exception ex) {
					// On a parse error the editor reopens on the same cell and the message is
					// shown. The return skips the store, so the cell keeps its old value.
					editCell(row, column);
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
		
		public void setKeyValueAt(Object value, int row , int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty()) return false;
			return true;
		}
	}
}
