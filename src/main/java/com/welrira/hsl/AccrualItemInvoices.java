/*
 * Edits the invoices of one accrual item in a table backed by an inner model that keeps each
 * invoice as an 18-value array indexed by the field constants. The columns array maps each view
 * column to one of those fields, so the table only ever sees the fields chosen for the item's
 * layout. The expected order of calls is: construct, call init to load the selectable products and
 * set up the editors, then call find or clear. After that, cell edits pass through setValueAt,
 * which reformats the value and may recompute the total. Added, changed and deleted rows are
 * recorded until save writes them.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Invoice panel of an accrual item: one table row per tblAccrualItemInvoice record of the item.
 * The columns shown follow the item's product and accrual type, in the same order as the
 * columns of an ImportAccrualItemInvoiceDetails spreadsheet. Rows are added, changed and deleted
 * in the table and written by save() within the item's own transaction.
 */
class AccrualItemInvoices extends JPanel
{
	/**
	 * Status labels indexed by the stored Status value. Entry 0 is blank.
	 */
	public static final String[] statusValues = {"", "Outstanding", "Paid"};

	// Invoice fields, the indexes of a row's values
	private static final int INVOICE_NUMBER = 0;
	private static final int INVOICE_DATE = 1;
	private static final int FROM_DATE = 2;
	private static final int TO_DATE = 3;
	private static final int PRODUCT = 4;
	private static final int BOTTLES_PURCHASED = 5;
	private static final int BOTTLES_SENT = 6;
	private static final int SALES_AMOUNT = 7;
	private static final int RATE_PER_CASE = 8;
	private static final int PERCENTAGE_ON_SALES = 9;
	private static final int NUM_BASKETS = 10;
	private static final int TOTAL_AMOUNT = 11;
	private static final int SAGE_DATE = 12;
	private static final int NOMINAL_CODE = 13;
	private static final int INVOICE_REQUIRED = 14;
	private static final int STATUS = 15;
	// Hidden values: the product ID and its bottles per case
	private static final int PRODUCT_ID = 16;
	private static final int BOTTLES_PER_CASE = 17;

	/**
	 * Indexed by field constant and holding sixteen entries, so the hidden fields 16 and 17 have
	 * no header and must never be placed in columns.
	 */
	private static final String[] fieldNames = {
		"<html><div align=center><small>Invoice<br>Number</small></div></html>",
		"<html><div align=center><small>Invoice<br>Date</small></div></html>",
		"<html><div align=center><small>From</small></div></html>",
		"<html><div align=center><small>To</small></div></html>",
		"<html><div align=center><small>Product</small></div></html>",
		"<html><div align=center><small>Quantity<br>(Bottles)</small></div></html>",
		"<html><div align=center><small>Free Bottles<br>Sent</small></div></html>",
		"<html><div align=center><small>Sales Amount</small></div></html>",
		"<html><div align=center><small>Rate<br>per Case</small></div></html>",
		"<html><div align=center><small>% Rebate</small></div></html>",
		"<html><div align=center><small>Baskets</small></div></html>",
		"<html><div align=center><small>Total Amount</small></div></html>",
		"<html><div align=center><small>Sage Date</small></div></html>",
		"<html><div align=center><small>Nominal<br>Code</small></div></html>",
		"<html><div align=center><small>Invoice<br>Required</small></div></html>",
		"<html><div align=center><small>Status</small></div></html>"
	};
	/**
	 * Also indexed by field constant, not by view column; setColumnCells maps through columns.
	 */
	private static final int[] fieldWidths = {80, 75, 75, 75, 220, 65, 65, 80, 65, 60, 60, 80, 75, 70, 60, 80};

	private AccrualItem parent;
	private JFrame parentFrame;
	private int productType;
	private int accrualType;
	private int basketType;
	/**
	 * Set by find and save; importInvoices treats an itemID of 0 as an item not yet saved.
	 */
	private long accrualID;
	private int itemID;
	/**
	 * Read by isCellEditable, so it locks the cells as well as the buttons.
	 */
	private boolean updateable = true;
	/**
	 * The fields shown, in column order.
	 */
	private int[] columns;
	/**
	 * Parallel to productNames and productBottlesPerCase: the same index describes the same
	 * product. All three are filled by getProducts in query order.
	 */
	private Vector<Long> productIDs = new Vector<Long>();
	private Vector<String> productNames = new Vector<String>();
	private Vector<Integer> productBottlesPerCase = new Vector<Integer>();
	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	private JButton importButton = new JButton(Images.excelIcon);
	private AccrualItemInvoicesModel accrualItemInvoicesModel = new AccrualItemInvoicesModel();
	private JTable accrualItemInvoicesTable;

	/**
	 * Builds the layout only; no product or invoice data is loaded until init and find are called.
	 */
	AccrualItemInvoices(AccrualItem parent, JFrame parentFrame, int productType, int accrualType, int basketType)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.productType = productType;
		this.accrualType = accrualType;
		this.basketType = basketType;

		// The same column layouts as ImportAccrualItemInvoiceDetails. A basket item overrides the
		// accrual type.
		if (productType == AccrualItem.productType_BASKET)
			columns = new int[] {INVOICE_NUMBER, INVOICE_DATE, FROM_DATE, TO_DATE, NUM_BASKETS, TOTAL_AMOUNT, SAGE_DATE, NOMINAL_CODE, STATUS};
		else if (accrualType == Accrual.accrualType_RETRO_PER_CASE)
			columns = new int[] {INVOICE_NUMBER, INVOICE_DATE, FROM_DATE, TO_DATE, PRODUCT, BOTTLES_PURCHASED, RATE_PER_CASE, TOTAL_AMOUNT, SAGE_DATE, NOMINAL_CODE, STATUS};
		else if (accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES)
			columns = new int[] {INVOICE_NUMBER, INVOICE_DATE, FROM_DATE, TO_DATE, PRODUCT, SALES_AMOUNT, PERCENTAGE_ON_SALES, TOTAL_AMOUNT, SAGE_DATE, NOMINAL_CODE, STATUS};
		else if (accrualType == Accrual.accrualType_FREE_STOCK)
			columns = new int[] {INVOICE_NUMBER, INVOICE_DATE, FROM_DATE, TO_DATE, PRODUCT, BOTTLES_PURCHASED, BOTTLES_SENT, SAGE_DATE, NOMINAL_CODE, STATUS};
		else if (accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE)
			columns = new int[] {INVOICE_DATE, FROM_DATE, TO_DATE, PRODUCT, BOTTLES_PURCHASED, RATE_PER_CASE, TOTAL_AMOUNT, SAGE_DATE, NOMINAL_CODE, INVOICE_REQUIRED};
		else
			columns = new int[] {INVOICE_NUMBER, INVOICE_DATE, FROM_DATE, TO_DATE, PRODUCT, TOTAL_AMOUNT, SAGE_DATE, NOMINAL_CODE, STATUS};

		// Made once the columns are known, since the table reads them from the model.
		accrualItemInvoicesTable = new JTable(accrualItemInvoicesModel);
		accrualItemInvoicesTable.setPreferredScrollableViewportSize(new Dimension(900, 150));
		accrualItemInvoicesTable.setShowHorizontalLines(false);
		accrualItemInvoicesTable.setFont(accrualItemInvoicesTable.getFont().deriveFont((float)11));
		// Taller header so the two-line HTML titles fit.
		accrualItemInvoicesTable.getTableHeader().setPreferredSize(new Dimension(0, 32));

		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(new JScrollPane(accrualItemInvoicesTable), BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * The buttons only start actions; their enabled state is switched by setUpdateable.
	 */
	private JPanel setupControlPanel()
	{
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add invoice");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				add();
			}
		});
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete invoice");
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				delete();
			}
		});
		importButton.setPreferredSize(new Dimension(22, 22));
		importButton.setToolTipText("Import invoices from Excel");
		importButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importInvoices();
			}
		});
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		controlPanel.add(importButton);
		return controlPanel;
	}

	/**
	 * For example, in the basket layout view column 4 holds NUM_BASKETS and gets width 60. The
	 * product combo lists productNames, so this must run after getProducts to offer any choices.
	 */
	private void setColumnCells()
	{
		for (int c = 0; c < columns.length; c++)
		{
			accrualItemInvoicesTable.getColumnModel().getColumn(c).setPreferredWidth(fieldWidths[columns[c]]);
			if (columns[c] == PRODUCT)
				accrualItemInvoicesTable.getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor(new JComboBox(productNames)));
			if (columns[c] == STATUS)
				accrualItemInvoicesTable.getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor(new JComboBox(statusValues)));
		}
	}

	/**
	 * Loads the products that may be chosen: the item's product, the active products of its brand
	 * or brand owner, or all active products.
	 */
	private void getProducts() throws Exception
	{
		// Emptied so that a repeat load does not append duplicate products.
		productIDs.removeAllElements();
		productNames.removeAllElements();
		productBottlesPerCase.removeAllElements();
		String query = " select tblProduct.ID," +
			"        tblProduct.Description," +
			"        tblProduct.BottlesPerCase" +
			" from   tblProduct left join tblBrand on" +
			"     tblBrand.ID = tblProduct.BrandID";
		// The where clause and the parameter bound below must stay in step; the final branch has
		// no placeholder, and no parameter is bound for it.
		if (productType == AccrualItem.productType_PRODUCT)
			query += " where  tblProduct.ID = ?";
		else if (productType == AccrualItem.productType_BRAND)
			query += " where  tblProduct.BrandID = ? and (tblProduct.Inactive is null or tblProduct.Inactive = 'F')";
		else if (productType == AccrualItem.productType_BRAND_OWNER)
			query += " where  tblBrand.BrandOwnerID = ? and (tblProduct.Inactive is null or tblProduct.Inactive = 'F')";
		else
			query += " where  (tblProduct.Inactive is null or tblProduct.Inactive = 'F')";
		// Sorted so that the product combo lists names alphabetically.
		query += " order by tblProduct.Description";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			try
			{
				if (productType == AccrualItem.productType_PRODUCT)
					statement.setInt(1, parent.getProductID().intValue());
				else if (productType == AccrualItem.productType_BRAND)
					statement.setInt(1, parent.getBrandID().intValue());
				else if (productType == AccrualItem.productType_BRAND_OWNER)
					statement.setInt(1, parent.getBrandOwnerID().intValue());
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					String description = resultSet.getString(2);
					productIDs.addElement(new Long(resultSet.getLong(1)));
					// setValueAt looks products up by this name, so two products with the same
					// description both resolve to the first one.
					productNames.addElement(description == null ? "" : description.trim());
					productBottlesPerCase.addElement(new Integer(resultSet.getInt(3)));
				}
				resultSet.close();
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException ex)
		{
			// The SQL state and vendor code are folded into the message, since callers only show
			// getMessage.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * A failed product load is reported, but the editors are still set up, with an empty product
	 * list.
	 */
	public void init()
	{
		try
		{
			getProducts();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnCells();
	}

	/**
	 * Calculated totals stay read-only whatever this flag says.
	 */
	public void setUpdateable(boolean updateable)
	{
		this.updateable = updateable;
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
		importButton.setEnabled(updateable);
	}

	/**
	 * Editing is stopped first, so that the open editor does not later write into a row that has
	 * been discarded.
	 */
	public void clear()
	{
		stopEditing();
		accrualItemInvoicesModel.clear();
		setColumnCells();
	}

	/**
	 * The keys are stored before the query runs, because executeQuery reads them. On an error the
	 * message is shown and the table keeps whatever rows were loaded before the failure.
	 */
	public void find(long accrualID, int itemID)
	{
		this.accrualID = accrualID;
		this.itemID = itemID;
		stopEditing();
		try
		{
			accrualItemInvoicesModel.executeQuery();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnCells();
	}

	/**
	 * Stopping the editor commits the value still being typed, so it is included in the save.
	 */
	public void save(long accrualID, int itemID) throws Exception
	{
		this.accrualID = accrualID;
		this.itemID = itemID;
		stopEditing();
		accrualItemInvoicesModel.save();
	}

	public boolean modified()
	{
		// True for unsaved additions and edits as well as deletions.
		return !accrualItemInvoicesModel.modifiedRows.isEmpty() || !accrualItemInvoicesModel.deletedIDs.isEmpty();
	}

	/**
	 * Called by ImportAccrualItemInvoiceDetails, from its import thread, once an import has been
	 * committed.
	 */
	public void refreshInvoices()
	{
		// Deferred to the event dispatch thread because Swing components must only be touched
		// there.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				find(accrualID, itemID);
			}
		});
	}

	private void stopEditing()
	{
		// stopCellEditing passes the editor value through setValueAt, so it is checked and marked
		// as modified like any other edit.
		if (accrualItemInvoicesTable.isEditing())
			accrualItemInvoicesTable.getCellEditor().stopCellEditing();
	}

	private void add()
	{
		stopEditing();
		// Read before addRow, so it is the index of the new row; with three rows the new one is
		// row 3.
		int rowId = accrualItemInvoicesModel.getRowCount();
		accrualItemInvoicesModel.addRow();
		accrualItemInvoicesTable.clearSelection();
		accrualItemInvoicesTable.addRowSelectionInterval(rowId, rowId);
		accrualItemInvoicesTable.scrollRectToVisible(accrualItemInvoicesTable.getCellRect(rowId, 0, true));
	}

	private void delete()
	{
		stopEditing();
		int[] selectedRows = accrualItemInvoicesTable.getSelectedRows();
		if (selectedRows.length == 0)
		{
			JOptionPane.showMessageDialog(parentFrame, "No Row Selected", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Cancelling leaves every row in place.
		if (option != JOptionPane.YES_OPTION)
			return;
		// From the highest index down, so the indexes still to be deleted do not shift.
		for (int i = selectedRows.length - 1; i >= 0; i--)
			accrualItemInvoicesModel.deleteRow(selectedRows[i]);
	}

	/**
	 * The import writes straight to the database, so the item must be saved and the table hold
	 * no unsaved changes. The import dialog is modal and calls refreshInvoices when it is done.
	 */
	private void importInvoices()
	{
		// An item ID of 0 means that the item has no database key yet.
		if (itemID == 0)
		{
			JOptionPane.showMessageDialog(parentFrame, "Please save the accrual item first", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (modified())
		{
			JOptionPane.showMessageDialog(parentFrame, "Please save the invoice changes first", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		new ImportAccrualItemInvoiceDetails(this, parentFrame, accrualID, itemID, productType, accrualType);
	}

	/**
	 * rows and keys are parallel, and keys holds each row's InvoiceID, with 0 for a row not yet
	 * inserted. modifiedRows holds row indexes to insert or update; deletedIDs holds InvoiceIDs to
	 * delete.
	 */
	class AccrualItemInvoicesModel extends AbstractTableModel
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		Vector<Integer> keys = new Vector<Integer>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		Vector<Integer> deletedIDs = new Vector<Integer>();

		/**
		 * A fresh field for each conversion, carrying the display and database formats from
		 * Params.
		 */
		private LightDateField dateField()
		{
			LightDateField date = new LightDateField();
			date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			return date;
		}

		private LightAmountField amountField(int field)
		{
			LightAmountField amount = new LightAmountField();
			// Only the percentage column uses the percentage format; every other amount uses the
			// money format.
			amount.setAmountFormat(field == PERCENTAGE_ON_SALES ? Params.percentageFormat : Params.amountFormat);
			return amount;
		}

		private boolean isDate(int field)
		{
			return field == INVOICE_DATE || field == FROM_DATE || field == TO_DATE || field == SAGE_DATE;
		}

		private boolean isNumber(int field)
		{
			return field == BOTTLES_PURCHASED || field == BOTTLES_SENT || field == NUM_BASKETS;
		}

		private boolean isAmount(int field)
		{
			return field == SALES_AMOUNT || field == RATE_PER_CASE || field == PERCENTAGE_ON_SALES || field == TOTAL_AMOUNT;
		}

		/**
		 * Converts a database date to the display text held in the row.
		 */
		private String dateText(java.sql.Date value)
		{
			LightDateField date = dateField();
			date.setDate(value);
			return date.getText();
		}

		private String amountText(int field, float value)
		{
			LightAmountField amount = amountField(field);
			amount.setAmount(value);
			return amount.getText();
		}

		public void executeQuery() throws Exception
		{
			// Also empties modifiedRows and deletedIDs, so any unsaved edits are dropped.
			clear();
			try
			{
				PreparedStatement statement = Params.db.prepareStatement(
					" select tblAccrualItemInvoice.InvoiceID," +
					"        tblAccrualItemInvoice.InvoiceNumber," +
					"        tblAccrualItemInvoice.InvoiceDate," +
					"        tblAccrualItemInvoice.FromDate," +
					"        tblAccrualItemInvoice.ToDate," +
					"        tblAccrualItemInvoice.ProductID," +
					"        tblProduct.Description," +
					"        tblProduct.BottlesPerCase," +
					"        tblAccrualItemInvoice.BottlesPurchased," +
					"        tblAccrualItemInvoice.BottlesSent," +
					"        tblAccrualItemInvoice.SalesAmount," +
					"        tblAccrualItemInvoice.RatePerCase," +
					"        tblAccrualItemInvoice.PercentageOnSales," +
					"        tblAccrualItemInvoice.NumBaskets," +
					"        tblAccrualItemInvoice.TotalAmount," +
					"        tblAccrualItemInvoice.SageDate," +
					"        tblAccrualItemInvoice.NominalCode," +
					"        tblAccrualItemInvoice.InvoiceRequired," +
					"        tblAccrualItemInvoice.Status" +
					" from   tblAccrualItemInvoice left join tblProduct on" +
					"     tblProduct.ID = tblAccrualItemInvoice.ProductID" +
					" where  tblAccrualItemInvoice.AccrualID = ? and" +
					"        tblAccrualItemInvoice.ItemID = ?" +
					" order by tblAccrualItemInvoice.InvoiceDate, tblAccrualItemInvoice.InvoiceID");
				try
				{
					statement.setLong(1, accrualID);
					statement.setInt(2, itemID);
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next())
					{
						// Sixteen shown fields plus the two hidden ones.
						Object[] row = new Object[18];
						String invoiceNumber = resultSet.getString(2);
						String description = resultSet.getString(7);
						String nominalCode = resultSet.getString(17);
						// getInt returns 0 for SQL NULL, which shows as the blank status.
						int status = resultSet.getInt(19);
						row[INVOICE_NUMBER] = invoiceNumber == null ? "" : invoiceNumber.trim();
						row[INVOICE_DATE] = dateText(resultSet.getDate(3));
						row[FROM_DATE] = dateText(resultSet.getDate(4));
						row[TO_DATE] = dateText(resultSet.getDate(5));
						// A NULL ProductID becomes 0, which save rejects if the layout shows the
						// product column.
						row[PRODUCT_ID] = new Long(resultSet.getLong(6));
						row[PRODUCT] = description == null ? "" : description.trim();
						row[BOTTLES_PER_CASE] = new Integer(resultSet.getInt(8));
						// Numbers are held as text; a NULL count shows as "0".
						row[BOTTLES_PURCHASED] = "" + resultSet.getInt(9);
						row[BOTTLES_SENT] = "" + resultSet.getInt(10);
						row[SALES_AMOUNT] = amountText(SALES_AMOUNT, resultSet.getFloat(11));
						row[RATE_PER_CASE] = amountText(RATE_PER_CASE, resultSet.getFloat(12));
						row[PERCENTAGE_ON_SALES] = amountText(PERCENTAGE_ON_SALES, resultSet.getFloat(13));
						row[NUM_BASKETS] = "" + resultSet.getInt(14);
						row[TOTAL_AMOUNT] = amountText(TOTAL_AMOUNT, resultSet.getFloat(15));
						row[SAGE_DATE] = dateText(resultSet.getDate(16));
						row[NOMINAL_CODE] = nominalCode == null ? "" : nominalCode.trim();
						// Only a stored "T" counts as true.
						row[INVOICE_REQUIRED] = Boolean.valueOf("T".equals(resultSet.getString(18)));
						// A stored value outside 0 to 2 shows as blank rather than failing.
						row[STATUS] = (status >= 0 && status < statusValues.length) ? statusValues[status] : "";
						rows.addElement(row);
						// The key goes in at the same index as its row.
						keys.addElement(new Integer(resultSet.getInt(1)));
					}
					resultSet.close();
				}
				finally
				{
					statement.close();
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// One event after the loop, so the table repaints once.
			fireTableDataChanged();
		}

		public void clear()
		{
			// New vectors are made rather than emptying the old ones; save keeps using the same
			// pattern.
			rows = new Vector<Object[]>();
			keys = new Vector<Integer>();
			modifiedRows = new Vector<Integer>();
			deletedIDs = new Vector<Integer>();
			fireTableDataChanged();
		}

		public void addRow()
		{
			Object[] row = new Object[18];
			// Fields 0 to 14 start blank; INVOICE_REQUIRED is among them and is replaced by a
			// Boolean just below, as the checkbox column needs.
			for (int i = 0; i < STATUS; i++)
				row[i] = "";
			row[INVOICE_REQUIRED] = Boolean.FALSE;
			row[STATUS] = "";
			row[PRODUCT_ID] = new Long(0);
			row[BOTTLES_PER_CASE] = new Integer(0);
			// An item for a single product always invoices that product.
			if (productType == AccrualItem.productType_PRODUCT && productNames.size() == 1)
			{
				row[PRODUCT] = productNames.elementAt(0);
				row[PRODUCT_ID] = productIDs.elementAt(0);
				row[BOTTLES_PER_CASE] = productBottlesPerCase.elementAt(0);
			}
			rows.addElement(row);
			keys.addElement(new Integer(0));
			// A new row counts as modified, so save inserts it even if it is never edited.
			modifiedRows.addElement(new Integer(rows.size() - 1));
			fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		}

		public void deleteRow(int rowId)
		{
			// Only rows already in the database need a delete statement.
			if (keys.elementAt(rowId).intValue() != 0)
				deletedIDs.addElement(keys.elementAt(rowId));
			// Boxed so that Vector removes the value rowId, not the element at position rowId. For
			// example, with modifiedRows [1, 3, 4], deleting row 3 removes the 3 and shifts the 4,
			// giving [1, 3].
			modifiedRows.remove(new Integer(rowId));
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Deletes the removed invoices, then inserts or updates every changed row. A new invoice
		 * takes the next InvoiceID of the item, as the import does. The caller commits.
		 */
		public void save() throws Exception
		{
			// Checks every changed row before any SQL runs, so a missing value writes nothing.
			// Only fields shown in the layout are checked; the supplier support layout has no
			// invoice number, so a blank number passes.
			for (int r = 0; r < modifiedRows.size(); r++)
			{
				Object[] row = rows.elementAt(modifiedRows.elementAt(r).intValue());
				for (int c = 0; c < columns.length; c++)
				{
					if (columns[c] == INVOICE_NUMBER && row[INVOICE_NUMBER].equals(""))
						throw new Exception("Please enter an invoice number");
					if (columns[c] == INVOICE_DATE && row[INVOICE_DATE].equals(""))
						throw new Exception("Please enter an invoice date");
					if (columns[c] == PRODUCT && ((Long)row[PRODUCT_ID]).longValue() == 0)
						throw new Exception("Please select a product");
				}
			}

			// One date for every row written by this save.
			LightDateField lastUpdatedDate = dateField();
			lastUpdatedDate.setDate(Params.getCurrentDate());
			// New keys are kept apart until every statement has succeeded.
			Vector<Integer> newKeys = new Vector<Integer>(keys);
			try
			{
				// Deletes run first, and they also lower the MAX read for new keys.
				for (int i = 0; i < deletedIDs.size(); i++)
				{
					PreparedStatement statement = Params.db.prepareStatement(
						" delete from tblAccrualItemInvoice where AccrualID = ? and ItemID = ? and InvoiceID = ?");
					try
					{
						statement.setLong(1, accrualID);
						statement.setInt(2, itemID);
						statement.setInt(3, deletedIDs.elementAt(i).intValue());
						statement.executeUpdate();
					}
					finally
					{
						statement.close();
					}
				}

				for (int r = 0; r < modifiedRows.size(); r++)
				{
					int rowId = modifiedRows.elementAt(r).intValue();
					Object[] row = rows.elementAt(rowId);
					int invoiceID = keys.elementAt(rowId).intValue();
					boolean insert = (invoiceID == 0);
					if (insert)
					{
						// MAX over no rows is NULL, which getInt reads as 0, so the first invoice
						// of an item gets ID 1. A later insert in the same save sees the earlier
						// ones, giving 2, 3 and so on.
						PreparedStatement statement = Params.db.prepareStatement(
							" select MAX(InvoiceID) from tblAccrualItemInvoice where AccrualID = ? and ItemID = ?");
						try
						{
							statement.setLong(1, accrualID);
							statement.setInt(2, itemID);
							ResultSet resultSet = statement.executeQuery();
							if (resultSet.next())
								invoiceID = resultSet.getInt(1);
							resultSet.close();
						}
						finally
						{
							statement.close();
						}
						invoiceID++;
					}

					String saveStatement;
					// Both statements take the same twenty parameters in the same order, with the
					// key columns last, so one binding block serves both.
					if (insert)
						saveStatement = " insert into tblAccrualItemInvoice" +
							"   (InvoiceNumber," +
							"    InvoiceDate," +
							"    FromDate," +
							"    ToDate," +
							"    ProductID," +
							"    BottlesPurchased," +
							"    BottlesSent," +
							"    SalesAmount," +
							"    RatePerCase," +
							"    PercentageOnSales," +
							"    NumBaskets," +
							"    TotalAmount," +
							"    SageDate," +
							"    NominalCode," +
							"    InvoiceRequired," +
							"    Status," +
							"    LastUpdatedDate," +
							"    AccrualID," +
							"    ItemID," +
							"    InvoiceID)" +
							" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					else
						saveStatement = " update tblAccrualItemInvoice set" +
							"    InvoiceNumber = ?," +
							"    InvoiceDate = ?," +
							"    FromDate = ?," +
							"    ToDate = ?," +
							"    ProductID = ?," +
							"    BottlesPurchased = ?," +
							"    BottlesSent = ?," +
							"    SalesAmount = ?," +
							"    RatePerCase = ?," +
							"    PercentageOnSales = ?," +
							"    NumBaskets = ?," +
							"    TotalAmount = ?," +
							"    SageDate = ?," +
							"    NominalCode = ?," +
							"    InvoiceRequired = ?," +
							"    Status = ?," +
							"    LastUpdatedDate = ?" +
							" where  AccrualID = ? and ItemID = ? and InvoiceID = ?";

					PreparedStatement statement = Params.db.prepareStatement(saveStatement);
					try
					{
						// A blank invoice number is stored as NULL.
						statement.setString(1, row[INVOICE_NUMBER].equals("") ? null : (String)row[INVOICE_NUMBER]);
						statement.setDate(2, sqlDate(row[INVOICE_DATE]));
						statement.setDate(3, sqlDate(row[FROM_DATE]));
						statement.setDate(4, sqlDate(row[TO_DATE]));
						// A layout without the product column stores ProductID 0, as the basket
						// layout does.
						statement.setLong(5, ((Long)row[PRODUCT_ID]).longValue());
						statement.setInt(6, number(row[BOTTLES_PURCHASED]));
						statement.setInt(7, number(row[BOTTLES_SENT]));
						statement.setFloat(8, amount(SALES_AMOUNT, row[SALES_AMOUNT]));
						statement.setFloat(9, amount(RATE_PER_CASE, row[RATE_PER_CASE]));
						statement.setFloat(10, amount(PERCENTAGE_ON_SALES, row[PERCENTAGE_ON_SALES]));
						statement.setInt(11, number(row[NUM_BASKETS]));
						statement.setFloat(12, amount(TOTAL_AMOUNT, row[TOTAL_AMOUNT]));
						statement.setDate(13, sqlDate(row[SAGE_DATE]));
						statement.setString(14, row[NOMINAL_CODE].equals("") ? null : (String)row[NOMINAL_CODE]);
						statement.setString(15, ((Boolean)row[INVOICE_REQUIRED]).booleanValue() ? "T" : "F");
						// A blank or unknown label is stored as 0.
						statement.setInt(16, statusIndex((String)row[STATUS]));
						statement.setDate(17, lastUpdatedDate.getSQLDate());
						statement.setLong(18, accrualID);
						statement.setInt(19, itemID);
						statement.setInt(20, invoiceID);
						statement.executeUpdate();
					}
					finally
					{
						statement.close();
					}
					// The key is recorded only after this row's statement has succeeded.
					newKeys.setElementAt(new Integer(invoiceID), rowId);
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Reached only when every statement has succeeded; the new rows then count as stored,
			// and nothing is pending.
			keys = newKeys;
			modifiedRows = new Vector<Integer>();
			deletedIDs = new Vector<Integer>();
		}

		private java.sql.Date sqlDate(Object text) throws Exception
		{
			LightDateField date = dateField();
			date.setDate((String)text);
			// A blank cell leaves the field without a date, which binds as SQL NULL.
			return date.getDate() == null ? null : date.getSQLDate();
		}

		private int number(Object text)
		{
			LightNumberField number = new LightNumberField();
			try
			{
				// Text that does not parse is ignored, and the result is whatever the fresh field
				// holds.
				number.setNumber((String)text);
			}
			catch (Exception e)
			{
			}
			return number.getNumber();
		}

		private float amount(int field, Object text)
		{
			LightAmountField amount = amountField(field);
			try
			{
				// As in number, a parse failure is ignored.
				amount.setAmount((String)text);
			}
			catch (Exception e)
			{
			}
			return (float)amount.getAmount();
		}

		private int statusIndex(String status)
		{
			for (int i = 0; i < statusValues.length; i++)
			{
				if (statusValues[i].equals(status))
					return i;
			}
			// No match maps to 0, the blank status.
			return 0;
		}

		/**
		 * Works out the total amount from the other values of the row: rate per case times cases
		 * for retro and supplier support per case, the % rebate of the sales amount, or the
		 * number of baskets times the basket value (cash value, or the free product's cost).
		 */
		private void setTotalAmount(Object[] row) throws Exception
		{
			float total;
			if (productType == AccrualItem.productType_BASKET)
			{
				float basketValue;
				if (basketType == Accrual.basketType_CASH_VALUE)
					basketValue = parent.getBasketCashValue().floatValue();
				else
					basketValue = parent.getBasketProductCost().floatValue();
				total = number(row[NUM_BASKETS]) * basketValue;
			}
			else if (accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES)
				total = amount(SALES_AMOUNT, row[SALES_AMOUNT]) * amount(PERCENTAGE_ON_SALES, row[PERCENTAGE_ON_SALES]) / 100;
			else
			{
				int bottlesPerCase = ((Integer)row[BOTTLES_PER_CASE]).intValue();
				// No product chosen yet means no bottles per case, so the total is left as it was
				// rather than dividing by zero.
				if (bottlesPerCase == 0)
					return;
				// For example, a rate of 12.00 with 36 bottles at 6 per case gives 12.00 × 36 / 6
				// = 72.00. The percentage branch above gives 1000.00 × 5 / 100 = 50.00.
				total = amount(RATE_PER_CASE, row[RATE_PER_CASE]) * number(row[BOTTLES_PURCHASED]) / bottlesPerCase;
			}
			row[TOTAL_AMOUNT] = amountText(TOTAL_AMOUNT, total);
		}

		private boolean totalCalculated()
		{
			// Must match the branches of setTotalAmount. Free stock and the remaining types have
			// their total typed in by hand.
			return productType == AccrualItem.productType_BASKET ||
				accrualType == Accrual.accrualType_RETRO_PER_CASE ||
				accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES ||
				accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE;
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			return fieldNames[columns[column]];
		}

		public Class getColumnClass(int column)
		{
			// Boolean makes the table draw and edit this column as a checkbox; every other column
			// is text.
			if (columns[column] == INVOICE_REQUIRED)
				return Boolean.class;
			return String.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			// A calculated total is never edited directly, even when the panel is updateable.
			if (columns[column] == TOTAL_AMOUNT && totalCalculated())
				return false;
			return updateable;
		}

		public Object getValueAt(int row, int column)
		{
			// The view column is mapped through columns, so hidden fields are never shown.
			return rows.elementAt(row)[columns[column]];
		}

		/**
		 * Checks and reformats the entered value. A value that is not valid is reported and the
		 * cell keeps its old value.
		 */
		public void setValueAt(Object value, int rowId, int column)
		{
			int field = columns[column];
			Object[] row = rows.elementAt(rowId);
			// Turned into "" so that the String casts below work on a cleared cell.
			if (value == null)
				value = "";
			try
			{
				// Each field class throws on input it cannot read; the catch below reports it.
				if (isDate(field))
				{
					LightDateField date = dateField();
					date.setDate((String)value);
					value = date.getText();
				}
				else if (isNumber(field))
				{
					LightNumberField number = new LightNumberField();
					number.setNumber((String)value);
					value = number.getText();
				}
				else if (isAmount(field))
				{
					LightAmountField amount = amountField(field);
					amount.setAmount((String)value);
					value = amount.getText();
				}
				else if (field == PRODUCT)
				{
					// The combo only offers productNames, so an unknown name is simply ignored,
					// and the row is neither changed nor marked as modified.
					int i = productNames.indexOf(value);
					if (i < 0)
						return;
					row[PRODUCT_ID] = productIDs.elementAt(i);
					row[BOTTLES_PER_CASE] = productBottlesPerCase.elementAt(i);
				}
				else if (field == INVOICE_NUMBER || field == NOMINAL_CODE)
					value = ((String)value).trim();
				// A Boolean from the checkbox column passes through none of the branches and is
				// stored as it is.
				row[field] = value;
				// Any other field may feed the total; for example, changing the rate per case
				// recomputes it at once.
				if (totalCalculated() && field != TOTAL_AMOUNT)
					setTotalAmount(row);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Each row index is recorded only once, however many of its cells change.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			fireTableRowsUpdated(rowId, rowId);
		}
	}
}
