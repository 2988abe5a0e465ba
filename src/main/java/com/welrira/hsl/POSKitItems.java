/*
 * Shows and edits the products of one POS kit as a Swing table backed by the inner table model,
 * loading tblPOSKitItem rows joined to tblPOSProduct for the current posKitID in pages of up to
 * 5000 rows. A caller picks the kit with find(long), adds products through add(), which opens a
 * ChoosePOSProduct window, and through showProduct, which inserts rows for a vector of product
 * IDs. It writes edits with save(long) and removes selected rows with delete(). The model records
 * changed rows in modifiedRows, and sorting or paging first offers to save them through the
 * parent's actionSave. Unit price and quantity edits recompute the row total and pass the kit
 * total to the parent, which is reached only by reflection by method name.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class POSKitItems extends JPanel
{
	/**
	 * Untyped owner whose public actionSave, getBrandID and setTotalPrice(Float) methods are
	 * looked up by name at run time, so any class with those methods can host this panel.
	 */
	private Object				parent;
	private JFrame				parentFrame;

	/**
	 * Kit whose items are shown. It is concatenated into every query, update and delete, set by
	 * find(long) and save(long), and reset to 0 by clear().
	 */
	private long				posKitID;

	private POSKitItemModel		posKitItemModel	= new POSKitItemModel();
	private JTable				posKitItemTable	= new JTable(posKitItemModel);
	private JScrollPane			posKitItemTableScrollPane = new JScrollPane(posKitItemTable);

	private JButton				navigateBack;
	private JButton				navigateForward;
	private JLabel				navigateLabel	= new JLabel();

	/**
	 * Model column used for the order by clause in executeQuery, starting with product code
	 * ascending; header clicks toggle sortDirection between asc and desc for the same column.
	 */
	private int					sortColumn		= 0;
	private String				sortDirection	= "asc";

	/**
	 * Chooser window currently open, if any; add() closes it before opening a new one so only one
	 * is kept.
	 */
	private ChoosePOSProduct	choosePOSProduct;

	/**
	 * Set while setValueAt writes the computed total, so that nested call returns right after
	 * storing the value instead of recalculating and pushing the kit total again.
	 */
	private boolean				refresh			= false;

	/**
	 * Lowest selected row index, kept current by the selection listener; it is -1 when nothing is
	 * selected.
	 */
	private int					selectedRow;
	/**
	 * Key event being handled by one of the cell editors' key listeners; it is cleared after a Tab
	 * has been processed.
	 */
	private KeyEvent 			lastKeyEvent;

	/**
	 * Model column indexes. The same numbers index each row vector in the model, so they must
	 * match the order of columnNames and of the values loadRecordSet adds to each row.
	 */
	private static final int	productCodeColumn		= 0;
	private static final int	productDescriptionColumn= 1;
	private static final int	unitPriceColumn			= 2;
	private static final int	quantityColumn			= 3;
	private static final int	totalPriceColumn		= 4;

	/**
	 * Builds the table before the navigation panel so the panel can go under it; the paging
	 * buttons start disabled, and only find() and the paging handlers enable them.
	 */
	POSKitItems(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout());
		add(posKitItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	private void resultsTable()
	{
		posKitItemTable.setPreferredScrollableViewportSize(new Dimension(720, 200));

		// Column widths and renderers are set here and again after every full model refresh,
		// because the model fires fireTableChanged(null), which JTable treats as a structure
		// change and answers by rebuilding its columns, dropping widths, renderers and editors.
		setColumnSizes();

		setColumnCells();

		posKitItemTable.setShowHorizontalLines(false);

		// Double height gives the multi-line description renderer room for two lines of text.
		posKitItemTable.setRowHeight(posKitItemTable.getRowHeight() * 2);

		JTableHeader th = posKitItemTable.getTableHeader();

		// A single click on a header sorts by that column from the database. Clicking the same
		// column again switches between asc and desc. Any unsaved edit is offered for saving
		// first. Choosing No still reloads, so those edits are lost; Cancel leaves the table as it is.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = posKitItemTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and converting -1
				// keeps it -1, which the check below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = posKitItemTable.convertColumnIndexToModel(viewColumn);
				if(e.getClickCount() == 1 && column != -1)
				{
					try
					{
						if(modified())
						{
							int option = JOptionPane
								.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							{
								return;
							}
							if(option == JOptionPane.YES_OPTION)
							{
								actionSave();
							}
						}
						if(column == sortColumn)
						{
							if(sortDirection.equals("asc"))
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
						find();
					}
					catch(Exception ex)
					{
  						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		posKitItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// getMinSelectionIndex returns the first selected row, or -1 once the selection is
				// cleared, as happens after a full model refresh.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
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

		// Loads the previous page. Unsaved edits are offered for saving because previousRecordSet
		// replaces the current rows and the modifiedRows list. Afterwards Back stays enabled only
		// when the page does not start at row 1, and Forward only while endOfRecords is false.
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if(modified())
					{
						int option = JOptionPane
							.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
						{
							return;
						}
						if(option == JOptionPane.YES_OPTION)
						{
							actionSave();
						}
					}
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					posKitItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// The reload cleared the selection, so the first row of the new page is
					// selected again.
					posKitItemTable.addRowSelectionInterval(0,0);
					posKitItemTable.requestFocus();
					if(posKitItemModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(posKitItemModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Mirrors the Back handler but moves to the next page; nextRecordSet returns without
		// reloading once endOfRecords is set.
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if(modified())
					{
						int option = JOptionPane
							.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
						{
							return;
						}
						if(option == JOptionPane.YES_OPTION)
						{
							actionSave();
						}
					}
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					posKitItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					posKitItemTable.addRowSelectionInterval(0,0);
					posKitItemTable.requestFocus();
					if(posKitItemModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(posKitItemModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)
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
		// Two equal grid columns put the record count label on the left and the paging buttons on
		// the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Description gets 400 pixels of the 720-pixel preferred viewport and the other four columns
	 * get 80 each. The header is set to 32 pixels high so the two-line HTML column names fit.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = posKitItemTable.getColumnModel().getColumn(productCodeColumn);
		column.setPreferredWidth(80);

		column = posKitItemTable.getColumnModel().getColumn(productDescriptionColumn);
		column.setPreferredWidth(400);

		column = posKitItemTable.getColumnModel().getColumn(unitPriceColumn);
		column.setPreferredWidth(80);

		column = posKitItemTable.getColumnModel().getColumn(quantityColumn);
		column.setPreferredWidth(80);

		column = posKitItemTable.getColumnModel().getColumn(totalPriceColumn);
		column.setPreferredWidth(80);

		JTableHeader header = posKitItemTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Installs renderers and editors on the current TableColumn objects, so it must follow each
	 * full model refresh. The product code and total price columns get renderers only, since the
	 * model marks them read-only.
	 */
	private void setColumnCells()
	{
		// Set up tool tips for column headers
		TableCellRenderer headerRenderer = posKitItemTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Kit Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Center align the product code column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		posKitItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

		// Set up tool tips for the product description cells
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		posKitItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);

		// Set up the editor for the product description cells
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Product description", false, false);
		posKitItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

		// Set up the renderer for the cost price cells
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		posKitItemTable.getColumnModel().getColumn(unitPriceColumn).setCellRenderer(renderer);

		// Set up the editor for the cost price cells
		AmountField costPrice = new AmountField();
		// The unit price editor formats with Params.amountFormat, the same format the model uses
		// when it stores and parses amounts, and a single click starts editing.
		costPrice.setAmountFormat(Params.amountFormat);
		CellEditor editor = new CellEditor(costPrice);
		editor.setClickCountToStart(1);
		// Tab inside the unit price editor is consumed and editing moves to the quantity cell of
		// the selected row, whether or not Shift is held, so Tab cycles between the two numeric
		// columns.
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
				{
	   				char keyChar=ke.getKeyChar();
					if(keyChar=='\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(posKitItemTable.getSelectedRow(), quantityColumn);
						}
						else
						{
							editCell(posKitItemTable.getSelectedRow(), quantityColumn);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		posKitItemTable.getColumnModel().getColumn(unitPriceColumn).setCellEditor(editor);

		// Set up the renderer for the quantity cells
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity per kit");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		posKitItemTable.getColumnModel().getColumn(quantityColumn).setCellRenderer(renderer);

		// Set up the editor for the quantity cells
		NumberField quantity = new NumberField();
		editor = new CellEditor(quantity);
		editor.setClickCountToStart(1);
		// Tab inside the quantity editor is consumed and editing moves back to the unit price cell
		// of the selected row, with or without Shift.
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if(ke != null)
				{
	   				char keyChar=ke.getKeyChar();
					if(keyChar=='\t')
					{
						ke.consume();

						if(lastKeyEvent.isShiftDown())
						{
							editCell(posKitItemTable.getSelectedRow(), unitPriceColumn);
						}
						else
						{
							editCell(posKitItemTable.getSelectedRow(), unitPriceColumn);
						}
						lastKeyEvent = null;
					}
				}
			}
		});
		posKitItemTable.getColumnModel().getColumn(quantityColumn).setCellEditor(editor);

		// Set up the renderer for the total price cells
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		posKitItemTable.getColumnModel().getColumn(totalPriceColumn).setCellRenderer(renderer);
	}

	// Ensure the given table row is visible
	private void scrollRowToVisible(int row)
	{
		// Puts the top-left corner of the row's cell rectangle at the viewport origin, so the row
		// appears at the top of the visible area, then repaints the application frame.
		JViewport viewport = posKitItemTableScrollPane.getViewport();
		Rectangle rect = posKitItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void editCell(final int row, final int column)
	{
		// Deferred with invokeLater so the switch happens after the Tab key event has finished. It
		// selects only the target row, starts editing and focuses the editor component, which
		// requires the column's editor to be a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				posKitItemTable.clearSelection();
				posKitItemTable.addRowSelectionInterval(row, row);
				posKitItemTable.editCellAt(row,column);
				posKitItemTable.requestFocus();
				((DefaultCellEditor)posKitItemTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Calls the parent's public no-argument actionSave by reflection. An exception thrown inside
	 * that method is unwrapped from InvocationTargetException and rethrown, so the dialogs in the
	 * listeners show its own message.
	 */
	private void actionSave() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	public void init()
	{
	}

	public void clear()
	{
		// Empties the table and forgets the kit, then hides the paging controls until a later find
		// loads rows.
		posKitID = 0;

		posKitItemModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(long posKitID)
	{
		this.posKitID = posKitID;

		find();
	}

	/**
	 * A failed query is reported but the method goes on, so the table then shows whatever rows the
	 * model kept. With no rows the paging controls are hidden; otherwise the first row is
	 * selected, Back starts disabled because the first page begins at row 1, and Forward is
	 * enabled only when more rows remain.
	 */
	private void find()
	{
		try
		{
			posKitItemModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		if(posKitItemModel.getRowCount() < 1)
		{
			posKitItemModel.clear();
			posKitItemModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			posKitItemTable.addRowSelectionInterval(0,0);
			posKitItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if(!posKitItemModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
		}
	}

	public void add() throws Exception
	{
		// Ends any edit in progress so its value reaches the model, then requires a brand.
		// getBrandID returns 0 when the parent reports 0 or the reflective call fails, and that
		// case becomes an exception for the caller to show.
		if(posKitItemTable.isEditing())
		{
			posKitItemTable.getCellEditor().stopCellEditing();
		}

		if(choosePOSProduct != null)
		{
			choosePOSProduct.close();
		}

		int brandID = getBrandID();
		if(brandID == 0)
		{
			throw new Exception("Please select a brand");
		}

		choosePOSProduct = new ChoosePOSProduct(this, parentFrame, 1, 0L, brandID);
	}

	/**
	 * For each product ID, reads code, description and purchase price from tblPOSProduct and
	 * inserts a new row just below the selected row, or at the top when nothing is selected.
	 * Because addRow refreshes the whole table and clears the selection, each new row is then
	 * selected alone, so with row 2 selected three products land at rows 3, 4 and 5 in the given
	 * order. An ID with no product record still gets a row, with null code and description.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception
	{
		long productID;
		String productCode;
		String description;
		String query;
		ResultSet resultSet;
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(Params.amountFormat);
		int rowId;

		for(int i=0; i < productIDs.size(); i++)
		{
			productID = (productIDs.elementAt(i)).longValue();
			productCode = null;
			description = null;
			// The price field is shared across the loop, so it is reset for each product before
			// the lookup.
			unitPrice.setAmount(0.0);

			query = " select ProductCode," +
					"        Description," +
					"        PurchasePrice " +
					"from   tblPOSProduct " +
					"where  ID = " + productID;
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
				{
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					unitPrice.setAmount(resultSet.getFloat(3));

					if(productCode != null)
					{
						productCode = productCode.trim();
					}
					if(description != null)
					{
						description = description.trim();
					}
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			rowId = 0;
			if(posKitItemTable.getSelectedRowCount() > 0)
			{
				rowId = posKitItemTable.getSelectedRow();
				rowId++;
			}
			posKitItemModel.addRow(rowId);
			// The product ID goes into key column 1. Key column 0, the item ID, stays null, so
			// save() sees the row as new and inserts it.
			posKitItemModel.setKeyValueAt(new Long(productID), rowId, 1);
			posKitItemModel.setValueAt(productCode, rowId, 0);
			posKitItemModel.setValueAt(description, rowId, 1);
			// Writing the unit price through setValueAt marks the row modified and recomputes its
			// total and the kit total.
			posKitItemModel.setValueAt(unitPrice.getText(), rowId, 2);

			setColumnSizes();
			setColumnCells();

			posKitItemTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
		}
	}

	public void save(long posKitID) throws Exception
	{
		this.posKitID = posKitID;

		save();
	}

	private void save() throws Exception
	{
		// Stopping the active editor first commits the value being typed, so it is stored in the
		// model and included in the modified rows before the model saves.
		if(posKitItemTable.isEditing())
		{
			posKitItemTable.getCellEditor().stopCellEditing();
		}

		try
		{
			posKitItemModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, then deletes the selected rows from the last index to the first, so
	 * removing one row does not shift the indexes of those still to be deleted. Database deletes
	 * go through the shared statement and are committed once after the loop; if the commit fails a
	 * rollback is tried and the error is shown, while the rows are already gone from the table.
	 */
	public void delete() throws Exception
	{
		if(posKitItemTable.isEditing())
		{
			posKitItemTable.getCellEditor().stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(option != JOptionPane.YES_OPTION)
		{
			return;
		}

		// Use the table to find which rows are selected
		int rowId = 0;
		if(posKitItemTable.getSelectedRowCount() > 0)
		{
			rowId = posKitItemTable.getSelectedRow();

			int[] selectRows = posKitItemTable.getSelectedRows();
			for(int i=posKitItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					posKitItemModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 when the
				// first row was removed, so a selection remains while rows exist.
				if(posKitItemModel.getRowCount() > 0)
				{
					posKitItemTable.clearSelection();
					if(rowId == 0)
					{
						posKitItemTable.addRowSelectionInterval(0,0);
					}
					else
					{
						posKitItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}

			try
			{
				Params.db.commit();
			}
			catch(Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch(SQLException e)
				{
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified()
	{
		return posKitItemModel.modified();
	}

	/**
	 * Asks the parent for its brand through a public no-argument getBrandID returning an Integer;
	 * any reflection failure is printed and yields 0, which add() treats as no brand.
	 */
	private int getBrandID()
	{
		int brandID = 0;
		Object retVal;

		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getBrandIDMethod = parent.getClass().getMethod("getBrandID", parameterTypes);
			retVal = getBrandIDMethod.invoke(parent, arguments);
			brandID = ((Integer)retVal).intValue();
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}

		return brandID;
	}

	/**
	 * Passes the kit total to the parent's setTotalPrice. The parameter type looked up is the
	 * boxed Float class, so the parent's method must be declared with a Float parameter to be
	 * found.
	 */
	private void setTotalPrice(float amount)
	{
		try
		{
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(amount)};
			Method setTotalPriceMethod = parent.getClass().getMethod("setTotalPrice", parameterTypes);
			setTotalPriceMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Holds one page of kit items as parallel vectors: rows has the five displayed strings per
	 * row, and keys has the item ID (Integer) and product ID (Long) at the same index.
	 * modifiedRows lists the row indexes that save() must write. Cell values are kept as formatted
	 * text and parsed back with the light fields whenever totals are computed or rows are saved.
	 */
	class POSKitItemModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;
		/**
		 * HTML with a line break gives two-line headers, which is why setColumnSizes makes the
		 * header 32 pixels high.
		 */
		String[] columnNames = {"<html><div align=center><small>Product<br>Code</small></div></html>",
								"<html><div align=center><small>Description</small></div></html>",
								"<html><div align=center><small>Unit<br>Price</small></div></html>",
								"<html><div align=center><small>Quantity<br>Per Kit</small></div></html>",
								"<html><div align=center><small>Total<br>Price</small></div></html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions of the current page within
		 * the whole sorted result, numRecordSetRows is the page size and numRecords the count from
		 * countQuery.
		 */
		boolean	endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 5000;

		public POSKitItemModel()
		{
		}

		/**
		 * Rebuilds both queries for the current kit and sort, counts the matching rows, resets the
		 * paging position to the start and loads the first page. The order by clause is chosen
		 * from sortColumn, so sorting is done by the database rather than by the table.
		 */
		public void executeQuery() throws Exception
		{
			String whereClause = null;

			query = " select tblPOSKitItem.ItemID," +
					"\t tblPOSKitItem.ProductID," +
					"\t tblPOSProduct.ProductCode," +
					"\t tblPOSProduct.Description," +
					"\t tblPOSKitItem.UnitPrice," +
					"\t tblPOSKitItem.Quantity," +
					"\t tblPOSKitItem.TotalPrice " +
					"from   tblPOSKitItem " +
					"left join tblPOSProduct on" +
					"\t tblPOSProduct.ID = tblPOSKitItem.ProductID " +
					"where" +
					"\t tblPOSKitItem.POSKitID = " + posKitID;

			countQuery = " select count(*) " +
						"from   tblPOSKitItem " +
						"left join tblPOSProduct on" +
						"     tblPOSProduct.ID = tblPOSKitItem.ProductID " +
						"where  tblPOSKitItem.POSKitID = " + posKitID;

			if(sortColumn == productCodeColumn)
			{
				query += " order by tblPOSProduct.ProductCode " + sortDirection;
			}
			if(sortColumn == productDescriptionColumn)
			{
				query += " order by tblPOSProduct.Description " + sortDirection;
			}
			if(sortColumn == unitPriceColumn)
			{
				query += " order by tblPOSKitItem.UnitPrice " + sortDirection;
			}
			if(sortColumn == quantityColumn)
			{
				query += " order by tblPOSKitItem.Quantity " + sortDirection;
			}
			if(sortColumn == totalPriceColumn)
			{
				query += " order by tblPOSKitItem.TotalPrice " + sortDirection;
			}

			// Get the number of records
			// Must be done to set up the navigate label
			// before nextRecordSet() updates it
			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
  				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting to before the first row makes nextRecordSet skip nothing and load from the
			// top of the new result.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Runs the full query again, steps past the rows of all earlier pages, then loads up to
		 * one page. Example with 12000 records: after the first page lastRecordSetRow is 5000, so
		 * the loop steps past 5000 rows and leaves firstRecordSetRow at 5001, and loading brings
		 * lastRecordSetRow to 10000.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords)
			{
				return;
			}

			// Unsaved edits on the current page are dropped here, which is why the paging handlers
			// offer to save first.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if(lastRecordSetRow > 0)
			{
				// Move to the start of the next record set
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Rewinds by the rows of the current page plus one full page. Continuing the 12000-record
		 * example, on the last page lastRecordSetRow is 12000 with 2000 rows shown, so the skip
		 * target is 12000 - (2000 + 5000) = 5000, firstRecordSetRow becomes 5001, lastRecordSetRow
		 * drops to 5000, and loading brings it back to 10000.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)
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
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				// Move to the start of the previous record set
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set, formats price, quantity and
		 * total into text through the light fields, and advances lastRecordSetRow for each row.
		 * endOfRecords is set only when a read inside the loop finds no row.
		 */
		private void loadRecordSet() throws Exception
		{
			Vector<Object> newRow;
			Vector<Object> newKey;
			int ItemID;
			long productID;
			String productCode;
			String productDescription;
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(Params.amountFormat);
			LightNumberField quantity = new LightNumberField();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(Params.amountFormat);

			numCurrentSetRows = 0;
			for(int row=0; row < numRecordSetRows; row++)
			{
				if(resultSet.next())
				{
					ItemID = resultSet.getInt(1);
					productID = resultSet.getLong(2);
					productCode = resultSet.getString(3);
					productDescription = resultSet.getString(4);
					unitPrice.setAmount(resultSet.getFloat(5));
					quantity.setNumber(resultSet.getInt(6));
					totalPrice.setAmount(resultSet.getFloat(7));

					if(productCode != null)
					{
						productCode = productCode.trim();
					}
					if(productDescription != null)
					{
						productDescription = productDescription.trim();
					}

					newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(productDescription);
					newRow.addElement(unitPrice.getText());
					newRow.addElement(quantity.getText());
					newRow.addElement(totalPrice.getText());
					rows.addElement(newRow);

					// Now do the keys
					newKey = new Vector<Object>();
					newKey.addElement(new Integer(ItemID));
					newKey.addElement(new Long(productID));
					keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else
				{
					endOfRecords = true;
					break;
				}
			}
			try
			{
				// A null event makes JTable rebuild its columns and clear the selection, so
				// callers reapply column sizes and cells afterwards.
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
			// The bracketed figure is numRecords, the total count from countQuery, not the page
			// size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear()
		{
			// Drops all rows, keys and pending modifications without touching the paging counters
			// or the navigate label.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}

		/**
		 * Inserts an empty row and empty key at rowId and marks it modified. Pending indexes at or
		 * after the insert point first move down one, so modifiedRows {2, 5} with an insert at 3
		 * becomes {2, 6}, and then 3 is added.
		 */
		public void addRow(int rowId)
		{
			int row;

			// Increment the rowIds of any later rows already in the modifiedRows vector
			for(int i=0; i < modifiedRows.size(); i++)
			{
				row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
				modifiedRows.addElement(new Integer(rowId));
			}

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}

		/**
		 * Deletes the database record only when checkDBRow finds it, then removes the row locally
		 * and shifts later pending indexes up one, so {1, 4} after deleting row 2 becomes {1, 3}.
		 * The paging counters drop only for stored rows, and the kit total is recomputed and
		 * passed to the parent.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			int row;
			int itemID;
			String delete;

			try
			{
				if(checkDBRow(rowId))
				{
					// Record already exists in DB
					itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					// Perform the delete
					delete = " delete from tblPOSKitItem " +
							 "where  POSKitID = " + posKitID + " " +
							 "and    ItemID = " + itemID;

					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e)
			{
				throw e;
			}

			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				// Remove the row from the modifiedRows vector
				modifiedRows.remove(new Integer(rowId));
			}

			// Decrement the rowIds of any later rows already in the modifiedRows vector
			for(int i=0; i < modifiedRows.size(); i++)
			{
				row = modifiedRows.elementAt(i).intValue();
				if(row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);

			keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);

			calculateTotalAmount();
		}

		/**
		 * Writes every modified row in turn, updating rows that already exist and inserting new
		 * ones with the next item ID. Validation happens per row inside the loop, so an error on a
		 * later row leaves earlier rows already written and modifiedRows untouched. A value that
		 * fails to parse is skipped, leaving its field as it was.
		 */
		public void save() throws Exception
		{
			int rowId;
			long productID;
			int itemID;
			LightAmountField amount = new LightAmountField();
			amount.setAmountFormat(Params.amountFormat);
			LightNumberField quantity = new LightNumberField();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(Params.amountFormat);
			String saveStatement = "";

			for(int row=0; row < modifiedRows.size(); row++)
			{
				rowId = modifiedRows.elementAt(row).intValue();

				if((String)getValueAt(rowId, productCodeColumn) == null || ((String)getValueAt(rowId, productCodeColumn)).equals(""))
				{
					throw new Exception("Please select a product");
				}
				if((String)getValueAt(rowId, unitPriceColumn) == null || ((String)getValueAt(rowId, unitPriceColumn)).equals(""))
				{
					throw new Exception("Please enter a unit price");
				}
				if((String)getValueAt(rowId, quantityColumn) == null || ((String)getValueAt(rowId, quantityColumn)).equals(""))
				{
					throw new Exception("Please enter a quantity");
				}

				productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				try
				{
					amount.setAmount((String)getValueAt(rowId, unitPriceColumn));
				}
				catch(Exception e)
				{
				}
				try
				{
					quantity.setNumber((String)getValueAt(rowId, quantityColumn));
				}
				catch(Exception e)
				{
				}
				try
				{
					totalPrice.setAmount((String)getValueAt(rowId, totalPriceColumn));
				}
				catch(Exception e)
				{
				}

				itemID = 0;
				try
				{
					if(checkDBRow(rowId))
					{
						itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

						saveStatement = " update tblPOSKitItem " +
										"set    UnitPrice = " + amount.getAmount() + "," +
										"\t Quantity = " + quantity.getNumber() + "," +
										"\t TotalPrice = " + totalPrice.getAmount() + " " +
										"where\t POSKitID = " + posKitID + " " +
										"and\t ItemID = " + itemID;

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						// The new item ID is stored in the key before the insert, so later
						// checkDBRow calls and deletes treat the row as stored.
						itemID = getItemID();

						setKeyValueAt(new Integer(itemID), rowId, 0);

						// Record does not already exist in DB
						saveStatement = " insert into tblPOSKitItem" +
										"   (POSKitID," +
										"    ItemID," +
										"    ProductID," +
										"    UnitPrice," +
										"    Quantity," +
										"    TotalPrice) " +
										"values (" +
										posKitID + "," +
										itemID + "," +
										productID + "," +
										amount.getAmount() + "," +
										quantity.getNumber() + "," +
										totalPrice.getAmount() + ")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch(SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			// Empty the modifiedRows vector
			modifiedRows = new Vector<Integer>();
		}

		// Check to see if the given row in the JTable has already been inserted into tblPOSKitItem
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			int itemID;

			// A null item ID means the row was added locally and never saved, so no query is
			// needed.
			if(getKeyValueAt(rowId,0) != null)
			{
				// The row has an item ID, so look it up in tblPOSKitItem
				itemID = ((Integer)getKeyValueAt(rowId,0)).intValue();
				try
				{
					String query = " select 0 " +
								   "from   tblPOSKitItem " +
					   			   "where  POSKitID = " + posKitID + " " +
					   			   "and    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		/**
		 * The next item ID for the kit is the highest existing one plus one; for a kit with no
		 * items max() is SQL NULL, which getInt reads as 0, giving 1.
		 */
		private int getItemID() throws Exception
		{
			int itemID = 0;

			String query = " select max(ItemID) " +
						   "from   tblPOSKitItem " +
						   "where  POSKitID = " + posKitID;
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
				{
					itemID = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			itemID++;
			return itemID;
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
			if(columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		public Class getColumnClass(int column)
		{
			if(column == productCodeColumn)
			{
				return String.class;
			}
			if(column == productDescriptionColumn)
			{
				return String.class;
			}
			if(column == unitPriceColumn)
			{
				return String.class;
			}
			if(column == quantityColumn)
			{
				return String.class;
			}
			if(column == totalPriceColumn)
			{
				return String.class;
			}
			return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			// Product code comes from the chosen product and total price is derived from unit
			// price times quantity, so neither is edited directly.
			if(column == productCodeColumn || column == totalPriceColumn)
			{
				return false;
			}
			return true;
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

		/**
		 * Marks the row modified first, so even a value rejected by the reformatting below leaves
		 * the row in modifiedRows. Prices and totals are parsed and rewritten in
		 * Params.amountFormat and quantities through LightNumberField; a parse failure shows an
		 * error and keeps the old cell value.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if(modifiedRows.indexOf(new Integer(row)) < 0)
			{
				modifiedRows.addElement(new Integer(row));
			}

			// Reformat number fields
			if(column == unitPriceColumn || column == totalPriceColumn)
			{
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try
				{
					amnt.setAmount((String)value);
					value = amnt.getText();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if(column == quantityColumn)
			{
				LightNumberField num = new LightNumberField();
				try
				{
					num.setNumber((String)value);
					value = num.getText();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			if(refresh)
			{
				return;
			}

			// Editing unit price or quantity recomputes the row total, so quantity 3 at 2.50 gives
			// 7.5 before formatting. The total is written through this method with refresh set,
			// then all rows are summed for the parent.
			if(column == unitPriceColumn || column == quantityColumn)
			{
				// Recalculate the total price for the row
				LightNumberField quantity = new LightNumberField();
				LightAmountField unitPrice = new LightAmountField();
				unitPrice.setAmountFormat(Params.amountFormat);
				LightAmountField totalPrice = new LightAmountField();
				totalPrice.setAmountFormat(Params.amountFormat);
				try
				{
					unitPrice.setAmount((String)getValueAt(row, unitPriceColumn));
				}
				catch(Exception e)
				{
				}
				try
				{
					quantity.setNumber((String)getValueAt(row, quantityColumn));
				}
				catch(Exception e)
				{
				}

				totalPrice.setAmount(quantity.getNumber() * unitPrice.getAmount());

				refresh = true;
				setValueAt(totalPrice.getText(), row, totalPriceColumn);
				refresh = false;
				calculateTotalAmount();
			}
		}

		public void calculateTotalAmount()
		{
			// Sums the total price column of the rows on the current page only; a cell that cannot
			// be parsed is skipped rather than stopping the sum.
			float totalAmount = (float)0.00;
			LightAmountField total = new LightAmountField();
			total.setAmountFormat(Params.amountFormat);

			for(int row=0; row < getRowCount(); row++)
			{
				try
				{
					total.setAmount((String)getValueAt(row, totalPriceColumn));
					totalAmount += total.getAmount();
				}
				catch(Exception e)
				{
				}
			}

			setTotalPrice(totalAmount);
		}

		/**
		 * Changes a key without marking the row modified or firing a table event.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if(modifiedRows.isEmpty())
			{
				return false;
			}
			return true;
		}
	}
}
