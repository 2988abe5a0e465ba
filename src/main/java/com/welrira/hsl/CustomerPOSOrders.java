/*
 * Shows one customer's POS orders in a table that pages through the database up to 200 rows at a
 * time. The inner table model builds and runs its queries through Params.db_statement, reading the
 * outer panel's customerID, sortColumn and sortDirection, so those fields must be set before a
 * query runs. Clicking a header re-sorts and re-queries. The back and forward buttons move between
 * pages. A double-click or Enter opens a POSOrderDetails dialog, which calls back into
 * posOrderAdded, posOrderSaved, previousRecord and nextRecord to keep the table's rows in step
 * with what it edits. Deleting removes the selected orders from the database and commits them
 * together.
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class CustomerPOSOrders extends JPanel
{
	/**
	 * The add button calls this object's public no-argument actionSave method by reflection, so
	 * its class must declare one or adding fails with NoSuchMethodException.
	 */
	private                   Object                    parent;
	private                   JFrame                    parentFrame;
	/**
	 * Filters both queries. find(long) and save(long) set it, clear resets it to 0, and add passes
	 * it narrowed to int.
	 */
	private                   long                      customerID;
	private                   CustomerPOSOrdersModel    customerPOSOrdersModel = new CustomerPOSOrdersModel();
	private                   JTable                    customerPOSOrdersTable = new JTable(customerPOSOrdersModel);
	private                   JScrollPane               customerPOSOrdersTableScrollPane = new JScrollPane(customerPOSOrdersTable);
	private                   JButton                   navigateBack;
	private                   JButton                   navigateForward;
	private                   JLabel                    navigateLabel = new JLabel();
	/**
	 * Model column index used to choose the order by clause. Starting at 1 with "desc" makes the
	 * first query list the newest placed orders first.
	 */
	private                   int                       sortColumn = 1;
	/**
	 * Appended as-is to the SQL query; the header handler only ever sets "asc" or "desc".
	 */
	private                   String                    sortDirection = "desc";
	/**
	 * Kept up to date by the selection listener. previousSelectedRow holds the value from before
	 * the latest change, which the Enter handlers need.
	 */
	private                   int                       selectedRow = 0;
	private                   int                       previousSelectedRow = 0;
	/**
	 * Kept as a field so that init can enable or disable deleting.
	 */
	private                   JButton                   deleteButton = new JButton(Images.deleteIcon);

	/**
	 * navigateBack and navigateForward only exist once setupNavigationPanel has run, so clear and
	 * find must not be called before this constructor finishes.
	 */
	CustomerPOSOrders(Object parent, JFrame parentFrame)
	{
		this.parent          = parent;
		this.parentFrame     = parentFrame;

		resultsTable();

		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(customerPOSOrdersTableScrollPane, BorderLayout.CENTER);
		add(setupNavigationPanel(), BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	private JPanel setupControlPanel()
	{
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The parent's changes are saved first; if that save throws, no new order is
					// started and its message is shown instead.
					actionSave();
					
					CustomerPOSOrders.this.add();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);
		return controlPanel;
	}

	/**
	 * Configures the table and wires header-click sorting, selection tracking and the double-click
	 * and Enter shortcuts that open an order's details.
	 */
	private void resultsTable()
	{
		customerPOSOrdersTable.setPreferredScrollableViewportSize(new Dimension(430, 50));

		setColumnSizes();
		setColumnCells();
		
		customerPOSOrdersTable.setShowHorizontalLines(false);
		
		JTableHeader th = customerPOSOrdersTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel colModel  = customerPOSOrdersTable.getColumnModel();
				// The click position is converted to a model index so that sorting follows the
				// data column even if the user has dragged columns. A click past the last column
				// gives -1, which stays -1 after conversion and is ignored below.
				int              columnNum = colModel.getColumnIndexAtX(e.getX());
				int              column    = customerPOSOrdersTable.convertColumnIndexToModel(columnNum);

				if (e.getClickCount() == 1 && column != -1)
				{
					try
					{
						if (modified())
						{
							// Yes saves and then sorts, No sorts without saving, and Cancel or
							// closing the dialog leaves the current order untouched.
							int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							if (option == JOptionPane.YES_OPTION)
								actionSave();
							else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
								return;
						}
						
						// Clicking the current sort column flips its direction, while a new column
						// always starts ascending. Example: from column 1 "desc", clicking Placed
						// gives "asc", and then clicking Warehouse gives column 2 "asc".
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

						find();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		customerPOSOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				previousSelectedRow = CustomerPOSOrders.this.selectedRow;
				// This is -1 when nothing is selected; posOrderDetails treats any negative row as
				// row 0.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		customerPOSOrdersTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						customerPOSOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						
						// selectedRow is read here because a double-click leaves the selection on
						// the clicked row.
						posOrderDetails(selectedRow);

						customerPOSOrdersTable.setCursor(Cursor.getDefaultCursor());					
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		customerPOSOrdersTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						customerPOSOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
						// The table's own Enter action moves the selection to the next row when
						// the key is pressed, before keyTyped fires, so the row the user was on is
						// the previous selection.
						posOrderDetails(previousSelectedRow);
		
						customerPOSOrdersTable.setCursor(Cursor.getDefaultCursor());					
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Both buttons start disabled and hidden state is managed by clear and find; only a non-empty
	 * query result makes them usable.
	 */
	private JPanel setupNavigationPanel()
	{
		navigateBack    = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		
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
					// Reloading a page fires a structure change, which makes the JTable rebuild
					// its columns and clear its selection, so widths, renderers and the first-row
					// selection are put back afterwards.
					customerPOSOrdersModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
			
					customerPOSOrdersTable.addRowSelectionInterval(0, 0);

					// Back is usable only when the page does not start at record 1. Forward is
					// usable until the model has seen the last row of the result.
					if (customerPOSOrdersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (customerPOSOrdersModel.getEndOfRecords())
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

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					customerPOSOrdersModel.nextRecordSet();				
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
			
					customerPOSOrdersTable.addRowSelectionInterval(0, 0);

					if (customerPOSOrdersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (customerPOSOrdersModel.getEndOfRecords())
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
		// Two equal cells: the record range label on the left and the paging buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}

	/**
	 * Must be reapplied after every fireTableChanged(null), because the JTable recreates its
	 * columns with default widths on that event.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = customerPOSOrdersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);

		column = customerPOSOrdersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(60);

		column = customerPOSOrdersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);

		column = customerPOSOrdersTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(40);

		column = customerPOSOrdersTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(40);

		column = customerPOSOrdersTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(40);
	}

	/**
	 * Like the widths, these renderers and the editor are lost whenever the table rebuilds its
	 * columns, so every caller that changes the model's structure calls this again.
	 */
	private void setColumnCells()
	{
		//
		// Header cell
		//
		TableCellRenderer headerRenderer = customerPOSOrdersTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by all columns, so this tooltip and centring
		// apply to every header cell.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("POS Orders");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        	}
	
		//
		// Renderers and Editors
		//
		MyDefaultCellRenderer    renderer          = new MyDefaultCellRenderer();
		// These first instances are replaced below before use; each column gets its own renderer
		// so that each can have its own tooltip.
		MultiLineCellRenderer    multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor      editor            = null;
	
		// POS order number
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("POS order number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		customerPOSOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	
		// Order placed date
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Order placed date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		customerPOSOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		//
		// Warehouse name
		//
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Warehouse");
		customerPOSOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		// Column 2 is the only editable column, so a click there can land in this editor rather
		// than on the table. The listeners below repeat the table's double-click and Enter
		// handling so that opening the order still works from inside the editor.
		editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						customerPOSOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						
						posOrderDetails(selectedRow);

						customerPOSOrdersTable.setCursor(Cursor.getDefaultCursor());					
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
				if (ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						customerPOSOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
						posOrderDetails(previousSelectedRow);
		
						customerPOSOrdersTable.setCursor(Cursor.getDefaultCursor());					
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		customerPOSOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// On Hold
		CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
		checBoxRenderer.setToolTipText("On hold");
		customerPOSOrdersTable.getColumnModel().getColumn(3).setCellRenderer(checBoxRenderer);
	
		// Picked
		checBoxRenderer = new CheckBoxRenderer();
		checBoxRenderer.setToolTipText("Picked");
		customerPOSOrdersTable.getColumnModel().getColumn(4).setCellRenderer(checBoxRenderer);
	
		// Dispatched
		checBoxRenderer = new CheckBoxRenderer();
		checBoxRenderer.setToolTipText("Dispatched");
		customerPOSOrdersTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);
	}

	/**
	 * Moves the cell's top-left corner to the viewport origin, so the row scrolls to the top of
	 * the view. Example: with rows 16 pixels high, row 10 puts y = 160 at the top.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = customerPOSOrdersTableScrollPane.getViewport();
		
		Rectangle rect     = customerPOSOrdersTable.getCellRect(row, 0, true);
	
		viewport.setViewPosition(rect.getLocation());
		
		Params.frame.repaint();
	}

	/**
	 * Null parameter types and arguments select and call the parent's no-argument actionSave.
	 */
	private void actionSave() throws Exception
	{
		// Call the parent panel's save method by reflection
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments     = null;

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
			// Unwrapping the cause lets callers show the parent's own error message rather than
			// the reflection wrapper's.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Works out the navigation flags from the row's position within the current page only.
	 * Example: with 3 rows, row 2 enables Previous and disables Next, and a single row disables
	 * both.
	 */
	private void posOrderDetails(int rowID) throws Exception
	{
		if (rowID < 0)
			rowID = 0;

		long posOrderID = ((Long) customerPOSOrdersModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enablePrevious = true;
		boolean enableNext     = true;
		
		if (rowID == 0)
			enablePrevious = false;
		
		if (rowID == customerPOSOrdersModel.getRowCount() - 1)
			enableNext = false;
		
		try
		{
			POSOrderDetails posOrderDetails = new POSOrderDetails(this);
			posOrderDetails.find(rowID, posOrderID, enablePrevious, enableNext);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/*
	***************************************
	*
	* POS Orders panel
	*
	***************************************
	*/
	public Integer posOrderAdded(Long    posOrderID, 
	                             String  posOrderNumber,
		                     String  orderPlacedDate,
		                     String  warehouse,
		                     String  customer,
		                     Boolean onHold,
		                     Boolean picked,
		                     Boolean dispatched) throws Exception
	{
		// The new row goes just after the selected row, or at the top when nothing is selected.
		// Example: with row 4 selected the order is inserted at row 5.
		int rowID = 0;

		if (customerPOSOrdersTable.getSelectedRowCount() > 0)
		{
			rowID = customerPOSOrdersTable.getSelectedRow();
			rowID += 1;
		}

		// addRow fires a structure change that clears the columns and the selection, so column
		// setup comes next and the new row is selected only after its values are filled in.
		customerPOSOrdersModel.addRow(rowID);
			
		setColumnSizes();
		setColumnCells();

		// The key has to be set before the dialog navigates from this row, because previousRecord,
		// nextRecord and deleteRow read it as a Long.
		customerPOSOrdersModel.setKeyValueAt(posOrderID, rowID, 0);

		customerPOSOrdersModel.setValueAt(posOrderNumber,  rowID, 0);
		customerPOSOrdersModel.setValueAt(orderPlacedDate, rowID, 1);
		customerPOSOrdersModel.setValueAt(warehouse,       rowID, 2);
		customerPOSOrdersModel.setValueAt(onHold,          rowID, 3);
		customerPOSOrdersModel.setValueAt(picked,          rowID, 4);
		customerPOSOrdersModel.setValueAt(dispatched,      rowID, 5);
		
		customerPOSOrdersTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);
	
		save();

		// The returned index is what the details dialog later passes back as rowID to
		// posOrderSaved, previousRecord and nextRecord. The customer argument is not shown in the
		// table.
		return new Integer(rowID);
	}

	/**
	 * Overwrites the six displayed cells of an existing row in place, firing one cell update per
	 * column. The order ID and customer arguments are not stored.
	 */
	public void posOrderSaved(Integer rowID, 
		                  Long    posOrderID, 
		                  String  posOrderNumber,
		                  String  orderPlacedDate,
		                  String  warehouse,
		                  String  customer,
		                  Boolean onHold,
		                  Boolean picked,
		                  Boolean dispatched) throws Exception
	{
		customerPOSOrdersModel.setValueAt(posOrderNumber,  rowID, 0);
		customerPOSOrdersModel.setValueAt(orderPlacedDate, rowID, 1);
		customerPOSOrdersModel.setValueAt(warehouse,       rowID, 2);
		customerPOSOrdersModel.setValueAt(onHold,          rowID, 3);
		customerPOSOrdersModel.setValueAt(picked,          rowID, 4);
		customerPOSOrdersModel.setValueAt(dispatched,      rowID, 5);
		
		save();
	}

	public void previousRecord(POSOrderDetails posOrderDetails, Integer currentRowID) throws Exception
	{
		// currentRowID must be at least 1, since the row above it is selected and its key read.
		// Next is always enabled because the row just left lies below.
		int rowID = currentRowID.intValue();
		rowID--;
		
		customerPOSOrdersTable.clearSelection();
		customerPOSOrdersTable.addRowSelectionInterval(rowID, rowID);

		long posOrderID = ((Long) customerPOSOrdersModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enablePrevious = true;
		
		if (rowID == 0)
			enablePrevious = false;

		posOrderDetails.find(rowID, posOrderID, enablePrevious, true);
	}
	
	public void nextRecord(POSOrderDetails posOrderDetails, Integer currentRowID) throws Exception
	{
		// currentRowID must be below the last row index; Previous is always enabled because the
		// row just left lies above.
		int rowID = currentRowID.intValue();
		rowID++;
		
		customerPOSOrdersTable.clearSelection();
		customerPOSOrdersTable.addRowSelectionInterval(rowID, rowID);

		long posOrderID = ((Long) customerPOSOrdersModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enableNext = true;
		
		if (rowID == customerPOSOrdersModel.getRowCount() - 1)
			enableNext = false;

		posOrderDetails.find(rowID, posOrderID, true, enableNext);
	}
	
	/**************************************************************
	***
	*** Common POS Orders edit panel methods
	***
	**************************************************************/

	public void init()
	{
		// Deleting stays disabled when the setting cannot be read; the error is shown and this
		// method carries on.
		boolean deleteRecords = false;
		try
		{
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		deleteButton.setEnabled(deleteRecords);
	}

	/**
	 * Hides the navigation entirely, unlike find, which hides it only when the query returns no
	 * rows.
	 */
	public void clear()
	{
		customerID = 0;

		customerPOSOrdersModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	public void find(long customerID)
	{
		this.customerID = customerID;
		find();
	}

	/**
	 * A failed query is reported, but the table is still refreshed from whatever rows the model
	 * currently holds.
	 */
	private void find()
	{
		try
		{
			customerPOSOrdersModel.executeQuery();	
		}
		catch (Exception e) 
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();

		if (customerPOSOrdersModel.getRowCount() < 1)
		{
			customerPOSOrdersModel.clear();
			customerPOSOrdersModel.clear();

			setColumnSizes();
			setColumnCells();
	
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			// A full reload clears the table selection, so the first row is selected again.
			customerPOSOrdersTable.addRowSelectionInterval(0, 0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Back is always disabled here because a fresh query starts on the first page.
			navigateBack.setEnabled(false);
			
			if (customerPOSOrdersModel.getEndOfRecords() == false)
				navigateForward.setEnabled(true);
		}
	}

	public void add()
	{
		// Committing an open cell edit first keeps the typed value from being left in the editor
		// when the details dialog opens.
		if (customerPOSOrdersTable.isEditing())
		{
			if (customerPOSOrdersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor) customerPOSOrdersTable.getCellEditor()).stopCellEditing();
			if (customerPOSOrdersTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor) customerPOSOrdersTable.getCellEditor()).stopCellEditing();
		}

		POSOrderDetails posOrderDetails = new POSOrderDetails(this);
		// Opens an empty details dialog for this customer; the new row appears in the table only
		// when the dialog calls posOrderAdded.
		posOrderDetails.add((int) customerID);
	}

	public void save(long customerID) throws Exception
	{
		this.customerID = customerID;
		save();
	}

	private void save() throws Exception
	{
	}

	/**
	 * Deletes every selected row after a Yes confirmation, and throws "No Row Selected" when the
	 * selection is empty.
	 */
	public void delete() throws Exception
	{
		if (customerPOSOrdersTable.isEditing())
		{
			if (customerPOSOrdersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor) customerPOSOrdersTable.getCellEditor()).stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

		int rowID = 0;
		if (customerPOSOrdersTable.getSelectedRowCount() > 0)
		{
			rowID = customerPOSOrdersTable.getSelectedRow();

			int[] selectRows = customerPOSOrdersTable.getSelectedRows();

			// Rows are removed from the highest index down so that the indexes still to be deleted
			// stay valid. Example: with rows 2 and 5 selected, 5 is removed first and then 2.
			// After each removal the row above, or row 0, is selected.
			for (int i = customerPOSOrdersTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowID = selectRows[i];
				
				try
				{
					customerPOSOrdersModel.deleteRow(rowID);
				}
				catch(Exception e) 
				{
				        throw e;
				}
				
				if (customerPOSOrdersModel.getRowCount() > 0)
				{
					customerPOSOrdersTable.clearSelection();
					if (rowID == 0)
						customerPOSOrdersTable.addRowSelectionInterval(0, 0);
					else
						customerPOSOrdersTable.addRowSelectionInterval(rowID - 1, rowID - 1);
				}
			}

			//
			// Commit the transaction
			//
			try
			{
				// All the deletions from this call are committed at once. A failed commit is
				// rolled back, ignoring any rollback error, and reported without throwing.
				Params.db.commit();
			}
			catch (Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException se) {}
				
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    		}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Reports whether there are unsaved changes; the header-click handler asks to save only when
	 * this returns true.
	 */
	public boolean modified()
	{
		boolean modified = false;
		return(modified);
	}

	public void dialogClosed()
	{
		this.requestFocus();
	}

	/**
	 * Counts only the rows on the current page, including any added but not yet reloaded.
	 */
	public int getRowCount()
	{
		return customerPOSOrdersModel.getRowCount();
	}

	/*******************************************************
	**
	** Customer POS Orders data model
	**
	*******************************************************/
	class CustomerPOSOrdersModel extends AbstractTableModel 
	{
		String                    query;
		String                    countQuery;
		ResultSet                 resultSet;
	        public String[]           columnNames  = new String[] 
	        	{                   "Number",                   "Placed",                    "Warehouse",
							    "On Hold",                   "Picked",                   "Dispatched" 
		};
		/**
		 * rows and keys must stay the same length and in the same order; addRow and deleteRow
		 * always change both at the same index.
		 */
		Vector<Vector<Object>>    rows         = new Vector<Vector<Object>>();
		Vector<Vector<Object>>    keys         = new Vector<Vector<Object>>();

		/**
		 * firstRecordSetRow is the number of the first record on the page and lastRecordSetRow the
		 * number of the last one loaded (0 before any load). numRecords is the total from
		 * countQuery, numCurrentSetRows is the size of this page, and numRecordSetRows is the page
		 * size.
		 */
		boolean                   endOfRecords = false;
		int                       firstRecordSetRow = 1;
		int                       lastRecordSetRow = 0;
		int                       numRecords = 0;
		int                       numCurrentSetRows = 0;
		int                       numRecordSetRows  = 200;

		public CustomerPOSOrdersModel() {}

		/**
		 * Rebuilds both queries from the outer panel's customerID, sortColumn and sortDirection.
		 * The paging counters are then reset and the first page is loaded. A failed count is only
		 * reported, so the page can still load with the old total.
		 */
		public void executeQuery() throws Exception
		{
			query       =     " select tblPOSOrder.ID," + 
                                        "\t tblPOSOrder.POSOrderNumber," +
                                        "\t tblPOSOrder.OrderPlacedDate," +
                                        "\t tblWarehouse.Name," +
                                        "\t tblPOSOrder.OnHold," +
                                        "\t tblPOSOrder.Picked," +
                                        "\t tblPOSOrder.OrderDispatchedDate" +
                                        " from   tblPOSOrder" +
                                        " left join tblWarehouse on" +
                                        "\t tblWarehouse.ID = tblPOSOrder.WarehouseID" +
                                        " where  tblPOSOrder.CustomerID = " + customerID;

                        countQuery  =     " select count(*)" +
                                        " from   tblPOSOrder" +
                                        " left join tblWarehouse on" +
                                        "     tblWarehouse.ID = tblPOSOrder.WarehouseID" +
                                        " where  tblPOSOrder.CustomerID = " + customerID;

                        // At most one order by clause is added. Example: sortColumn 1 with "desc"
                        // appends "order by tblPOSOrder.OrderPlacedDate desc". Column 5 sorts on
                        // the dispatched date, from which its check box is derived.
                        if (sortColumn == 0)
                                query += " order by tblPOSOrder.POSOrderNumber " + sortDirection;
                        if (sortColumn == 1)
                                query += " order by tblPOSOrder.OrderPlacedDate " + sortDirection;
                        if (sortColumn == 2)
                                query += " order by tblWarehouse.Name " + sortDirection;
                        if (sortColumn == 3)
                                query += " order by tblPOSOrder.OnHold " + sortDirection;
                        if (sortColumn == 4)
                                query += " order by tblPOSOrder.Picked " + sortDirection;
                        if (sortColumn == 5)
                                query += " order by tblPOSOrder.OrderDispatchedDate " + sortDirection;

			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow  = 0;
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
				// The shared resultSet field is also used by the paging and checkDBRow queries,
				// and each of them closes it before returning.
				resultSet = Params.db_statement.executeQuery(countQuery);

		    		// If the count returns no row, numRecords keeps its previous value.
		    		if (resultSet.next())
		    			numRecords = resultSet.getInt(1);

				resultSet.close();
			} 
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    		}
		}	

		/**
		 * Each page reruns the whole query and skips the rows already read. Example: after the
		 * first page lastRecordSetRow is 200, so the loop steps past 200 rows, firstRecordSetRow
		 * becomes 201, and loadRecordSet reads records 201 to 400, leaving lastRecordSetRow at
		 * 400.
		 */
		public void nextRecordSet() throws Exception
	    	{
			// Check if all records have been fetched
			if (endOfRecords)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
		
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			} 
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    		}	

			// Just after executeQuery lastRecordSetRow is 0, so nothing is skipped and
			// firstRecordSetRow stays 1.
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
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			
			resultSet.close();
	    	}	

		/**
		 * Steps back one page by rerunning the query and skipping to the start of the page before
		 * the current one. Any later page exists again, so endOfRecords is cleared.
		 */
		public void previousRecordSet() throws Exception
	    	{
			// Check if top of the records has been reached
			if (firstRecordSetRow == 1)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
	
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			} 
			catch(SQLException ex) 
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    		}	

			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The start is found by subtracting this page's size plus one full page from
				// lastRecordSetRow. Example: on records 401 to 450, 450 - (50 + 200) = 200 rows
				// are skipped, and records 201 to 400 load. On records 201 to 400, 400 - 400 = 0,
				// so loading starts again at record 1.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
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
			catch (Exception e)
			{
				throw e;
			}
			
			resultSet.close();
	    	}	

		private void loadRecordSet() throws Exception
		{
			// The LightDateField objects turn the result's dates into display text in the
			// configured Params date format.
			LightDateField       placedDate           = new LightDateField();
			placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField       orderDispatchedDate  = new LightDateField();
			orderDispatchedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			numCurrentSetRows = 0;
			
			// At most numRecordSetRows rows are read. endOfRecords is set when the cursor runs
			// out, and a full page reads one more row to see whether any remain.
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (resultSet.next() == false)
				{
					endOfRecords = true;
					break;
				}

				long    ID                    = resultSet.getLong(1);
				String  posOrderNumber        = resultSet.getString(2);
				placedDate.setDate(resultSet.getDate(3));
				String  warehouseName         = resultSet.getString(4);
				String  onHoldStr             = resultSet.getString(5);
				String  pickedStr             = resultSet.getString(6);
				orderDispatchedDate.setDate(resultSet.getDate(7));

				if (posOrderNumber != null)
					posOrderNumber = posOrderNumber.trim();

				if (warehouseName != null)
					warehouseName = warehouseName.trim();

				boolean onHold = false;
				// On hold and picked are true only when the column holds exactly "T"; null and any
				// other value count as false.
				if (onHoldStr != null && onHoldStr.equals("T"))
					onHold = true;

				boolean picked = false;
				if (pickedStr != null && pickedStr.equals("T"))
					picked = true;

				boolean orderDispatched = false;
				// The dispatched flag only records whether a dispatch date exists, judged by the
				// formatted date text being non-empty.
				if (!orderDispatchedDate.getText().equals(""))
					orderDispatched = true;
	
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(posOrderNumber);
				newRow.addElement(placedDate.getText());
				newRow.addElement(warehouseName);
				newRow.addElement(new Boolean(onHold));
				newRow.addElement(new Boolean(picked));
				newRow.addElement(new Boolean(orderDispatched));
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// The row consumed by this check is not lost, because the next page reruns the query
			// and skips by count. Example: with exactly 200 orders the check finds nothing, so
			// Forward is disabled.
			if (!endOfRecords && resultSet.next() == false)
				endOfRecords = true;

			try
			{
				// JTable treats a null event as a structure change: it recreates the columns and
				// clears the selection, which callers must then restore.
				fireTableChanged(null);
			}
			catch(Exception e) {}

			// Example text: "Records 201 to 400 [of 450]", where the last figure is numRecords,
			// the total from the count query.
			navigateLabel.setText("Records " + this.getFirstRecordSetRow() + " to " + this.getLastRecordSetRow() + " [of " + this.getNumRecordSetRows() + "]");
		}
	
		/**
		 * Only the page data is emptied; the paging counters are left for executeQuery to reset.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
	
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * The new row has null text cells, three false flags and a null key until the caller fills
		 * them in. rowID may equal the row count to append at the end. The paging counters are not
		 * changed.
		 */
		public void addRow(int rowID)
		{
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			newRow.addElement(new Boolean(false));
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowID);

			Vector<Object>	newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowID);

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * Only rows whose ID is still found in tblPOSOrder are deleted from the database and
		 * counted off the paging totals. A row without a key, or one already gone, is only removed
		 * from the table. A row-level event keeps the columns and renderers in place.
		 */
		public void deleteRow(int rowID) throws Exception
		{
			boolean       DBrecord = false;
		
			try
			{
				DBrecord = checkDBRow(rowID);
		
				if (DBrecord)
				{
					long posOrderID = ((Long) getKeyValueAt(rowID, 0)).longValue();
					try
					{
						POSOrder.deletePOSOrder(posOrderID);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					}
					catch (Exception ex)
					{
						throw ex;
					}
				}
			}
			catch(Exception e) 
			{
				throw e;
			}
			
			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);
	    
			fireTableRowsDeleted(rowID, rowID);
	    }

		/**
		 * Returns true only when the row has a key and a matching ID exists in tblPOSOrder; a null
		 * key returns false without querying.
		 */
		private boolean checkDBRow(int rowID) throws Exception
	    {
	    	boolean DBrecord = false;
	    	
	    	if (getKeyValueAt(rowID, 0) != null)
	    	{
				long posOrderID = ((Long) getKeyValueAt(rowID, 0)).longValue();

				try
				{
		    	    		String query = " select 0 from   tblPOSOrder where  ID = " + posOrderID;
			
					resultSet = Params.db_statement.executeQuery(query);
			
	    				if (resultSet.next())
						DBrecord = true;
	    			
	    				resultSet.close();
				} 
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		    		}
	    	}
	    	
	    	return(DBrecord);
	    }
	
		public int getFirstRecordSetRow()
		{
			return(firstRecordSetRow);
		}

		public int getLastRecordSetRow()
		{
			return(lastRecordSetRow);
		}

		public int getNumCurrentSetRows()
		{
			return(numCurrentSetRows);
		}

		/**
		 * Returns numRecords, the total row count from countQuery.
		 */
		public int getNumRecordSetRows()
		{
			return(numRecords);
		}

		public boolean getEndOfRecords()
		{
			return(endOfRecords);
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

		public Class getColumnClass(int column)
		{
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			if (column == 4)
				return Boolean.class;
			if (column == 5)
				return Boolean.class;
			if (column == 6)
				return Boolean.class;
			return Object.class;
		}

		/**
		 * Only column 2, the warehouse, accepts edits; setValueAt stores the edited value in the
		 * page data alone.
		 */
		public boolean isCellEditable(int row, int column) 
		{
			if (column == 2)
				return true;
			else
				return false;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Column 0 is the only key column. It holds a Long, or null for a row inserted by addRow
		 * before setKeyValueAt runs.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * No table event is fired because keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
	}
}
