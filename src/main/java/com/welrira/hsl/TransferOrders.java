/*
 * Shows stock transfer orders from the database as a paged table of up to 200 rows, with a search
 * filter and a sort order taken from the last clicked column header. transferOrderSearch hands the
 * filter and sort fields, which the inner model reads from this panel, to
 * TransferOrdersModel.executeQuery, which counts the matches and loads the first page; the back
 * and forward buttons load the pages around it by running the query again. A double-click or Enter
 * on a row opens a TransferOrderDetails dialog for that row's database ID, and that dialog reports
 * back through transferOrderAdded, transferOrderSaved, previousRecord and nextRecord. Every full
 * reload of the model rebuilds the table's columns, so the panel puts the widths and renderers
 * back after each one.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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

class TransferOrders extends JPanel implements KeyListener
{
	/**
	 * The model keeps two parallel lists: the display rows and a key row that holds each order's
	 * database ID.
	 */
	private TransferOrdersModel transferOrdersModel = new TransferOrdersModel();
	private JTable              transferOrdersTable = new JTable(transferOrdersModel);
	private JScrollPane         transferOrdersTableScrollPane = new JScrollPane(transferOrdersTable);

	private JButton             navigateBack;
	private JButton             navigateForward;
	private JLabel              navigateLabel = new JLabel();

	private TransferOrderSearchDetails transferOrderSearchDetails;

	/**
	 * A null value means no filter. Any other value is appended verbatim to the generated SQL.
	 */
	private String whereClause = null;

	/**
	 * Model index of the column to sort by, together with its direction. The first search orders
	 * by placed date, newest first.
	 */
	private int    sortColumn = 1;
	private String sortDirection = "desc";

	private KeyEvent lastKeyEvent;

	/**
	 * Kept up to date by the selection listener. selectedRow is -1 while nothing is selected, and
	 * previousSelectedRow holds the value it had before the last selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	TransferOrders()
	{
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 10));
		add(transferOrdersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	private void resultsTable()
	{
		// The 710 pixel viewport width equals the sum of the preferred column widths set in
		// setColumnSizes.
		transferOrdersTable.setPreferredScrollableViewportSize(new Dimension(710, 165));
		transferOrdersTableScrollPane.setPreferredSize(new Dimension(720, 220));

		setColumnSizes();
		setColumnCells();

		transferOrdersTable.setShowHorizontalLines(false);
		// Rows are twice the default height so the two-line warehouse cells fit.
		transferOrdersTable.setRowHeight(transferOrdersTable.getRowHeight() * 2);

		JTableHeader th = transferOrdersTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = transferOrdersTable.getColumnModel();
				// The click position is turned into a model column, so sorting still follows the
				// right field if the user has dragged the columns into another order. A click
				// between or beyond the headers gives -1 and is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = transferOrdersTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1)
				{
					// Clicking the current sort column flips its direction, and clicking a new
					// column always starts ascending. For example, with the placed-date column
					// sorted desc, one click gives asc and the next gives desc.
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
					{
						sortDirection = "asc";
					}
					// The search runs the whole query again with the new order and goes back to
					// the first page.
					sortColumn = column;
					// Do the search
					transferOrderSearch();
				}
			}
		});

		transferOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// The minimum selection index gives the topmost selected row. It is -1 when a
				// table rebuild clears the selection.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		transferOrdersTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						transferOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// selectedRow can be -1 here; transferOrderDetails treats that as row 0.
						transferOrderDetails(selectedRow);
						transferOrdersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		transferOrdersTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						transferOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Enter has already moved the selection on, so open the row selected before it
						transferOrderDetails(previousSelectedRow);
						transferOrdersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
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

		// Both buttons stay disabled until a search has loaded rows and shown how far the results
		// run.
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
					// The model keeps the current page if the modification check declines, and
					// then this handler only reselects the first row.
					transferOrdersModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a null table event, which makes JTable rebuild its
					// columns, so the widths and renderers must be set again and the first row
					// reselected.
					setColumnSizes();
					setColumnCells();
					transferOrdersTable.addRowSelectionInterval(0, 0);
					transferOrdersTable.requestFocus();

					// Back is enabled only when the page starts after result row 1. Forward is
					// enabled only while the model has not yet seen the last result row.
					if (transferOrdersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (transferOrdersModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
					transferOrdersModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					transferOrdersTable.addRowSelectionInterval(0, 0);
					transferOrdersTable.requestFocus();

					if (transferOrdersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (transferOrdersModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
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
		// A two-column grid splits the bar evenly: the record count label on the left and the
		// paging buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Expects six columns in the column model. It throws if called before the columns exist.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = transferOrdersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);

		column = transferOrdersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(60);

		column = transferOrdersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);

		column = transferOrdersTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(300);

		column = transferOrdersTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(40);

		column = transferOrdersTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);

		JTableHeader header = transferOrdersTable.getTableHeader();
		// A 32-pixel header leaves room for the two-line HTML title of the Transmitted column.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Renderers and editors are made new on each call, because every structural table change
	 * throws away the column objects that held the previous ones.
	 */
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = transferOrdersTable.getTableHeader().getDefaultRenderer();
		// The header tooltip and centring are applied only when the look and feel's header
		// renderer is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Warehouse Stock Transfers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transfer order number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Order placed date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Columns 2 and 3 are the only editable ones, so a click there can land in their editor
		// rather than in the table.
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Old warehouse");
		transferOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Old Warehouse Name", false, false);
		// The double-click and Enter handling used on the table is repeated on each editor, so the
		// details dialog still opens while a warehouse cell is being edited.
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						transferOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						transferOrderDetails(selectedRow);
						transferOrdersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// Uses previousSelectedRow, the same row the table's own Enter handler opens.
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						transferOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						transferOrderDetails(previousSelectedRow);
						transferOrdersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		transferOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("New warehouse");
		transferOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "New Warehouse Name", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						transferOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						transferOrderDetails(selectedRow);
						transferOrdersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						transferOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						transferOrderDetails(previousSelectedRow);
						transferOrdersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		transferOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// The model holds a Boolean in this column, so the checkbox renderer gets a true or false
		// value.
		CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
		checBoxRenderer.setToolTipText("Transmitted to LCB");
		transferOrdersTable.getColumnModel().getColumn(4).setCellRenderer(checBoxRenderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Landed at warehouse date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrdersTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
	}

	/**
	 * Moves the viewport so that the given row's top-left corner, including cell spacing, becomes
	 * the top of the visible area.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = transferOrdersTableScrollPane.getViewport();
		Rectangle rect = transferOrdersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Looks up the order ID stored in the row's key and opens a new details dialog at that row.
	 * The dialog is told whether a row exists before and after this one, so it can offer stepping
	 * to its neighbours.
	 */
	private void transferOrderDetails(int rowID) throws Exception
	{
		// Turns the -1 that an empty selection gives into row 0. If the model holds no rows at
		// all, the key lookup throws and the caller shows the error message.
		if (rowID < 0)
			rowID = 0;

		long transferOrderID = ((Long)transferOrdersModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;

		// For a one-row table both flags are false, so the dialog gets no neighbours in either
		// direction.
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == transferOrdersModel.getRowCount() - 1)
			enableNext = false;

		try
		{
			TransferOrderDetails transferOrderDetails = new TransferOrderDetails(this);
			transferOrderDetails.find(rowID, transferOrderID, enablePrevious, enableNext);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Inserts the new order just below the first selected row, or at the top when nothing is
	 * selected. For example, with row 4 selected the order lands at row 5 and the method returns
	 * 5, the index the details dialog later passes to transferOrderSaved.
	 */
	public Integer transferOrderAdded(Long transferOrderID, String transferOrderNumber,
			String orderPlacedDate, String oldWarehouse, String newWarehouse, Boolean transmittedToLCB,
			String landedAtWarehouseDate)
					throws Exception
	{
		int rowId = 0;
		// getSelectedRow gives the lowest selected index, so with rows 2 and 7 selected the new
		// row goes in at 3.
		if (transferOrdersTable.getSelectedRowCount() > 0)
		{
			rowId = transferOrdersTable.getSelectedRow();
			rowId++;
		}

		transferOrdersModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// The ID goes into the key row first because addRow leaves it null. A null key would make
		// checkDBRow treat the row as unsaved.
		transferOrdersModel.setKeyValueAt(transferOrderID, rowId, 0);

		transferOrdersModel.setValueAt(transferOrderNumber, rowId, 0);
		transferOrdersModel.setValueAt(orderPlacedDate, rowId, 1);
		transferOrdersModel.setValueAt(oldWarehouse, rowId, 2);
		transferOrdersModel.setValueAt(newWarehouse, rowId, 3);
		transferOrdersModel.setValueAt(transmittedToLCB, rowId, 4);
		transferOrdersModel.setValueAt(landedAtWarehouseDate, rowId, 5);

		// The new row is added to whatever rows are already selected rather than replacing them.
		transferOrdersTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();
		return new Integer(rowId);
	}

	/**
	 * rowId must still be the index returned by transferOrderAdded or passed to find. Each
	 * setValueAt fires its own cell update, so the table repaints only the changed cells.
	 */
	public void transferOrderSaved(Integer rowId, Long transferOrderID, String transferOrderNumber,
			String orderPlacedDate, String oldWarehouse, String newWarehouse, Boolean transmittedToLCB,
			String landedAtWarehouseDate)
					throws Exception
	{
		transferOrdersModel.setValueAt(transferOrderNumber, rowId, 0);
		transferOrdersModel.setValueAt(orderPlacedDate, rowId, 1);
		transferOrdersModel.setValueAt(oldWarehouse, rowId, 2);
		transferOrdersModel.setValueAt(newWarehouse, rowId, 3);
		transferOrdersModel.setValueAt(transmittedToLCB, rowId, 4);
		transferOrdersModel.setValueAt(landedAtWarehouseDate, rowId, 5);
		save();
	}

	/**
	 * Steps the details dialog to the row above. rowIdParam must be at least 1, since row 0 has no
	 * row above it.
	 */
	public void previousRecord(TransferOrderDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() - 1;
		transferOrdersTable.clearSelection();
		transferOrdersTable.addRowSelectionInterval(rowId, rowId);
		long transferOrderID = ((Long)transferOrdersModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;

		// Next is always enabled here, because the row that was just left lies below the new one.
		details.find(rowId, transferOrderID, enablePrevious, true);
	}

	/**
	 * Steps the details dialog to the row below. rowIdParam must be below the last row index.
	 */
	public void nextRecord(TransferOrderDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() + 1;
		transferOrdersTable.clearSelection();
		transferOrdersTable.addRowSelectionInterval(rowId, rowId);
		long transferOrderID = ((Long)transferOrdersModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enableNext = true;
		if (rowId == transferOrdersModel.getRowCount() - 1)
			enableNext = false;

		details.find(rowId, transferOrderID, true, enableNext);
	}

	public void keyPressed(KeyEvent ke) {}
	public void keyReleased(KeyEvent ke) {}

	/**
	 * Enter pressed while this panel itself has focus starts the shared find action in the
	 * navigation.
	 */
	public void keyTyped(KeyEvent ke)
	{
		if (ke.getKeyChar() == '\n')
			Params.navigation.actionFind();
	}

	public void init()
	{
		transferOrderSearch();
	}

	public void clearFilter() {}

	/**
	 * Drops the filter so that the next init or search lists every order, and hides the paging
	 * controls together with their record count.
	 */
	public void clear()
	{
		whereClause = null;
		transferOrdersModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * The search dialog is created on the first call, and the same instance is shown on later
	 * calls.
	 */
	public void find()
	{
		if (transferOrderSearchDetails == null)
			transferOrderSearchDetails = new TransferOrderSearchDetails(this);

		transferOrderSearchDetails.show();
	}

	/**
	 * The clause is appended straight after the joins, with no separator added, so it must begin
	 * with its own leading space and keyword. It is applied to both the page query and the count
	 * query.
	 */
	public void transferOrderSearch(String whereClause)
	{
		this.whereClause = whereClause;
		transferOrderSearch();
	}

	/**
	 * Runs the current filter and sort from the first page, with wait cursors on the frame, the
	 * panel and the header until it finishes.
	 */
	public void transferOrderSearch()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		transferOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// A failed query only shows a message. The steps after it still run against whatever
			// rows the model now holds.
			transferOrdersModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery ends in a null table event, so the columns have been rebuilt and need their
		// widths and renderers again.
		setColumnSizes();
		setColumnCells();

		// With no matches, the paging controls are hidden and the status line reports it, rather
		// than leaving an empty page with a count.
		if (transferOrdersModel.getRowCount() < 1)
		{
			transferOrdersModel.clear();
			transferOrdersModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// The reload cleared the selection, so row 0 is selected here. This also makes Enter
			// and double-click open the first order.
			transferOrdersTable.addRowSelectionInterval(0, 0);
			transferOrdersTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Back is disabled because the first page starts at row 1. Forward is enabled when the
			// first page did not reach the end of the results.
			if (!transferOrdersModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		transferOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * Any cell edit in progress is stopped first, so the typed text goes into the model before the
	 * details dialog opens for a new order.
	 */
	public void add()
	{
		// Once the first check stops the edit, the table no longer has an editor, so the second
		// check does nothing.
		if (transferOrdersTable.isEditing())
		{
			if (transferOrdersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)transferOrdersTable.getCellEditor()).stopCellEditing();
			if (transferOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)transferOrdersTable.getCellEditor()).stopCellEditing();
		}

		TransferOrderDetails transferOrderDetails = new TransferOrderDetails(this);
		transferOrderDetails.add();
	}

	/**
	 * The cast assumes the column's editor is a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column)
	{
		// Deferred with invokeLater so that the selection, editing and focus happen after the
		// events already queued have been handled.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				transferOrdersTable.clearSelection();
				transferOrdersTable.addRowSelectionInterval(row, row);
				transferOrdersTable.editCellAt(row, column);
				transferOrdersTable.requestFocus();
				((DefaultCellEditor)transferOrdersTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception {}

	/**
	 * Deletes every selected row from the model, and from the database when the row is stored
	 * there. It throws when nothing is selected.
	 */
	public void delete() throws Exception
	{
		if (transferOrdersTable.isEditing())
		{
			if (transferOrdersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)transferOrdersTable.getCellEditor()).stopCellEditing();
			if (transferOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)transferOrdersTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if (transferOrdersTable.getSelectedRowCount() > 0)
		{
			rowId = transferOrdersTable.getSelectedRow();

			// The selected indices are read once before the loop, so reselecting rows inside the
			// loop does not change which rows are deleted.
			int[] selectRows = transferOrdersTable.getSelectedRows();
			// Working from the highest index down keeps the lower indices valid. For example, with
			// rows 2 and 5 selected, row 5 is removed first and row 2 still points at the same
			// order.
			for (int i = transferOrdersTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					transferOrdersModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				
				// After each removal the row above the deleted one is selected, or row 0 if the
				// deleted row was the first. Nothing is selected once the table is empty.
				if (transferOrdersModel.getRowCount() > 0)
				{
					// Select the row before the deleted one, or the first row
					transferOrdersTable.clearSelection();
					if (rowId == 0)
						transferOrdersTable.addRowSelectionInterval(0, 0);
					else
						transferOrdersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		return false;
	}

	public void dialogClosed()
	{
		requestFocus();
	}

	public void refreshRows() throws Exception {}

	/**
	 * Holds one page of orders and keeps the paging counters. Result rows are counted from 1
	 * across the whole query result, so firstRecordSetRow and lastRecordSetRow give the span of
	 * result rows the current page holds.
	 */
	class TransferOrdersModel extends AbstractTableModel
	{
		/**
		 * Both strings are built by executeQuery and are used again by each page move until the
		 * next search.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by every query in the model and closed after each use. A new query on the same
		 * JDBC Statement also closes the previous result set of that Statement.
		 */
		ResultSet resultSet;

		/**
		 * HTML titles let the headers shrink the text and, in the Transmitted column, wrap onto
		 * two lines.
		 */
		public String[] columnNames = {
			"<html><div align=center><small>Number</small></div></html>",
			"<html><div align=center><small>Placed</small></div></html>",
			"<html><div align=center><small>Old Warehouse</small></div></html>",
			"<html><div align=center><small>New Warehouse</small></div></html>",
			"<html><div align=center><small>Transmitted<br>To LCB</small></div></html>",
			"<html><div align=center><small>Landed At Warehouse</small></div></html>"
		};

		/**
		 * rows and keys must stay the same length and in the same order. Index i of keys holds, at
		 * position 0, the Long ID of the order shown in row i.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * lastRecordSetRow is 0 before any page has loaded. numRecords is the total from the count
		 * query, and numCurrentSetRows is the number of rows on the current page.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size. Each page move reads at most this many rows.
		 */
		int numRecordSetRows = 200;

		public TransferOrdersModel()
		{

		}

		/**
		 * Builds the SQL from the outer panel's filter and sort fields, refreshes the total count,
		 * resets the counters to the start of the results, and loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			query =
				" select " +
				"tblTransferOrder.ID, " +
				"tblTransferOrder.TransferOrderNumber, " +
				"tblTransferOrder.OrderPlacedDate, " +
				"OldWarehouse.Name, " +
				"NewWarehouse.Name, " +
				"tblTransferOrder.TransmittedToLCBFileID, " +
				"tblTransferOrder.LandedAtWarehouseDate " +
				"from  " +
				" (tblTransferOrder left join tblWarehouse as OldWarehouse on " +
				"	OldWarehouse.ID = tblTransferOrder.OldWarehouseID) left join tblWarehouse as NewWarehouse on " +
				"	NewWarehouse.ID = tblTransferOrder.WarehouseID";
			
			countQuery =
					" select count(*) " +
					"from  " +
					" (tblTransferOrder left join tblWarehouse as OldWarehouse on " +
					"	OldWarehouse.ID = tblTransferOrder.OldWarehouseID) left join tblWarehouse as NewWarehouse on " +
					"	NewWarehouse.ID = tblTransferOrder.WarehouseID";

			// The count query gets the same filter but no ordering, so its total matches the
			// number of rows the page query can return.
			if (whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}

			// Only one of these checks matches. A sortColumn outside 0 to 5 leaves the query
			// without an order by.
			if (sortColumn == 0)
				query += " order by tblTransferOrder.TransferOrderNumber " + sortDirection;
			
			if (sortColumn == 1)
				query += " order by tblTransferOrder.OrderPlacedDate " + sortDirection;
			
			if (sortColumn == 2)
				query += " order by OldWarehouse.Name " + sortDirection;
			
			if (sortColumn == 3)
				query += " order by NewWarehouse.Name " + sortDirection;
			
			// The Transmitted column sorts by the file ID itself, so untransmitted orders, whose
			// ID is 0 or null, group together at one end.
			if (sortColumn == 4)
				query += " order by tblTransferOrder.TransmittedToLCBFileID " + sortDirection;
			
			if (sortColumn == 5)
				query += " order by tblTransferOrder.LandedAtWarehouseDate " + sortDirection;

			// A failed count only shows a message and keeps the previous total, so pages still
			// load but the "of" figure may not match them.
			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// The counters must be reset before nextRecordSet, which skips lastRecordSetRow rows
			// and would otherwise continue from the previous search.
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
		 * Reads the single count value into numRecords. If the count query returns no row,
		 * numRecords keeps its old value.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				// SQLExceptions are wrapped into a plain Exception whose message adds the SQL
				// state and vendor error code, so the error dialogs can show them.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page that follows the current one by running the query again and stepping past
		 * the rows already shown, because the result set is only read forwards.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
				return;

			// The page is left as it is when the navigation's modification check returns false.
			if (!Params.navigation.saveModifications())
				return;

			// New lists replace the current page before it loads. If the query then fails, the
			// model is left with no rows.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

			// Skips exactly lastRecordSetRow rows. For example, after a first page of 200 the loop
			// reads rows 1 to 200 and leaves firstRecordSetRow at 201, and loading then raises
			// lastRecordSetRow to 400.
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try
			{
				// On the first page lastRecordSetRow is 0, so nothing is skipped and
				// firstRecordSetRow stays at the 1 set by executeQuery.
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Loads the page before the current one. It does nothing while the current page already
		 * starts at result row 1.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

			// Moving back always leaves rows after this page, so endOfRecords is cleared.
			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The stopping point is the first row of the previous page minus one. For example,
				// when showing rows 401 to 450, lastRecordSetRow is 450 and numCurrentSetRows is
				// 50, so 450 - 250 = 200 rows are skipped and the page starts at 201. When showing
				// 201 to 400, 400 - 400 = 0 rows are skipped and the page starts at 1.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// Takes lastRecordSetRow back to the row before the new page, 200 and 0 in the two
				// examples, and loadRecordSet then adds the rows it reads.
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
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
		 * Reads up to numRecordSetRows rows from the open result set into rows and keys, advancing
		 * lastRecordSetRow by one per row, then notifies the table and refreshes the record count
		 * label.
		 */
		private void loadRecordSet() throws Exception
		{
			// The two date fields are reused for every row and only turn database dates into
			// display text in the configured format.
			LightDateField placedDate = new LightDateField();
			placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField landedAtWarehouseDate = new LightDateField();
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				long ID = resultSet.getLong(1);
				String transferOrderNumber = resultSet.getString(2);
				placedDate.setDate(resultSet.getDate(3));
				String oldWarehouseName = resultSet.getString(4);
				String newWarehouseName = resultSet.getString(5);
				// JDBC getLong returns 0 for SQL NULL, so a missing file ID and a zero one both
				// count as not transmitted.
				long transmittedToLCBFileID = resultSet.getLong(6);
				landedAtWarehouseDate.setDate(resultSet.getDate(7));

				if (transferOrderNumber != null)
					transferOrderNumber = transferOrderNumber.trim();

				if (oldWarehouseName != null)
					oldWarehouseName = oldWarehouseName.trim();

				if (newWarehouseName != null)
					newWarehouseName = newWarehouseName.trim();

				// Only the file ID's presence reaches the table, as a Boolean for the checkbox
				// column. The ID value itself is not kept.
				boolean transmittedToLCB = false;
				if (transmittedToLCBFileID != 0)
					transmittedToLCB = true;

				// Add new row
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(transferOrderNumber);
				newRow.addElement(placedDate.getText());
				newRow.addElement(oldWarehouseName);
				newRow.addElement(newWarehouseName);
				newRow.addElement(new Boolean(transmittedToLCB));
				newRow.addElement(landedAtWarehouseDate.getText());

				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// Reads one more row to find out whether anything follows a full page. With exactly
			// 200 matches, the first page therefore disables forward at once.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			// Tell the world...
			try
			{
				// A null event makes JTable treat the table structure as changed. JTable then
				// clears the selection and, with auto-created columns, rebuilds the column model,
				// which is why callers set the widths, renderers and selection again.
				fireTableChanged(null);
			}
			catch (Exception e) {}

			// For example, the second page of 450 matches shows "Records 201 to 400 [of 450]". The
			// last figure is the total from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page but leaves the paging counters as they are. The null event rebuilds the
		 * columns in the same way as a page load.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Inserts a blank row with a null key at rowId, which must lie between 0 and the current
		 * row count. The caller fills in the cells and the key afterwards.
		 */
		public void addRow(int rowId)
		{
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			// The placeholder in the Transmitted column is a Boolean so the checkbox renderer
			// always gets a true or false value.
			newRow.addElement(new Boolean(false));
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Tell the world...
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Removes row rowId from the model. When the row's ID exists in the database, the order is
		 * deleted there first and the page and total counters drop by one. If that delete throws,
		 * the row stays in the model.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// A row with a null key, or with an ID that no longer exists in the table, is only
				// removed from the model, and the counters stay unchanged.
				if (checkDBRow(rowId))
				{
					long transferOrderID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					
					try
					{
						TransferOrder.deleteTransferOrder(transferOrderID);
					}
					catch (Exception ex)
					{
						throw ex;
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;

				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// Both lists lose the same index so they stay aligned. The row-deleted event that
			// follows is not a structure change, so the columns and their renderers survive it.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Tell the world...
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Returns true only when the row has a key and a tblTransferOrder row with that ID exists.
		 * A null key returns false without running a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null)
			{
				long transferOrderID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try
				{
					String query =
						" select 0 " +
						"from " +
						" tblTransferOrder " +
						"where " +
						" ID = " + transferOrderID;

					// This query replaces the model's shared resultSet, which is why the paging
					// methods open a new result set each time they run.
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;

					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
							+ "] Database error code:" + ex.getErrorCode());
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
		 * Returns the total row count from the count query, not the page size.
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
		 * Column 4 reports Boolean to match the Boolean values stored in it. Every other column
		 * holds text, including the formatted dates.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return Boolean.class;
			if (column == 5) return String.class;
			return Object.class;
		}

		/**
		 * Only the two warehouse columns can be edited, and they are the ones that have
		 * MultiLineCellEditors.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 2 || column == 3)
				return true;
			else
				return false;
		}

		/**
		 * Only column 0 exists in a key row, so aColumn must be 0.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Fires no table event, because the keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Writes one cell and fires an update for that cell only, so the table's columns and
		 * selection are kept.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

	}
}
