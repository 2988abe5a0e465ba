/*
 * Shows and edits the line items of one POS order in a paged Swing table, and writes them back to
 * the order item table while adjusting kit and item stock counts. The outer panel owns the table,
 * the paging buttons and the sort state; the inner table model holds the loaded page as parallel
 * row and key vectors plus a list of changed row indices. Kits and products enter as new rows
 * through the select methods, quantity edits are checked against stock and produce a weight total
 * that is pushed to the parent, and save or delete issue the SQL. The parent object is reached by
 * reflection for warehouse, customer, user, weight and save calls. find or save must set the order
 * ID before the model runs any query.
 */
package com.welrira.hsl;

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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel embedded in a parent screen. The parent is kept as a plain Object and is expected to
 * expose getWarehouseID, getCustomerID, getRequestedByUserID, setTotalOrderWeight(Float) and
 * actionSave, which this class invokes by name.
 */
class POSOrderItems extends JPanel
{
	/**
	 * Index positions double as item type codes. loadRecordSet looks up the label by the stored
	 * number, while save, delete, the stock check and the weight code turn a label back into its
	 * index by searching this array, so reordering entries changes what gets written. Index 0 is
	 * the blank label for an unknown type.
	 */
	public static final String[] itemTypes = {"","POS Kit","POS Item"};	// (values to Itemtypes in tblPOSOrderItem)
	
	/**
	 * Codes 1 and 2 choose the kit or item branch wherever a row's type matters: stock queries,
	 * stock adjustments and weight totals.
	 */
	public static final int itemType_POS_KIT = 1;
	public static final int itemType_POS_ITEM = 2;
	
	/**
	 * Target of every reflective call to the enclosing screen; when a named method is missing,
	 * each helper either falls back to a default or throws, as it chooses.
	 */
	private Object parent;
	private JFrame parentFrame;

	/**
	 * Order whose items are loaded, saved and deleted. It is spliced into every query, so
	 * find(long) or save(long) must set it before the model runs SQL; clear() sets it to 0.
	 */
	private long posOrderID;

	private POSOrderItemModel posOrderItemModel = new POSOrderItemModel();
	private JTable posOrderItemTable = new JTable(posOrderItemModel);
	private JScrollPane posOrderItemTableScrollPane = new JScrollPane(posOrderItemTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index used for the order by clause. A click on the same header flips
	 * sortDirection, and a click on a new header resets it to asc.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Only one picker of each kind is kept: add closes the previous instance before opening a new
	 * one.
	 */
	private ChoosePOSKit choosePOSKit;
	private ChoosePOSStockItem choosePOSStockItem;

	/**
	 * Lowest selected row index, kept current by the selection listener.
	 */
	private int selectedRow;

	private KeyEvent lastKeyEvent;

	// Constructor
	POSOrderItems(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		// The table is set up before setupNavigationPanel creates the navigation buttons that
		// find() and clear() use, so neither may run before the constructor finishes.
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout());
		add(posOrderItemTableScrollPane,BorderLayout.CENTER);
		add(navigationPanel,BorderLayout.SOUTH);
	}

	// Methods
	private void resultsTable()
	{
		// Display the table
		posOrderItemTable.setPreferredScrollableViewportSize(new Dimension(800, 100));
		// Widths and renderers are applied here and again after every full table refresh, since
		// such a refresh rebuilds the columns.
		setColumnSizes();
		setColumnCells();
		posOrderItemTable.setShowHorizontalLines(false);
		// Doubling the default height gives the multi-line name column room for more than one text
		// line.
		posOrderItemTable.setRowHeight(posOrderItemTable.getRowHeight()*2);

		// Allow sorting when a column heading is clicked
		JTableHeader th = posOrderItemTable.getTableHeader();
		// Header clicks sort on the server: the click's x position is mapped to a view column and
		// then to a model column, and the query is rerun with a new order by.
		th.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = posOrderItemTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = posOrderItemTable.convertColumnIndexToModel(viewColumn);
				// A column of -1 means the click fell outside any column; double clicks are
				// ignored.
				if (e.getClickCount() == 1 && column != -1)
				{
					try
					{
						// Save changes to the database
						if (modified())
						{
							// Unless the user chooses Yes or No, the sort is abandoned. On No, the
							// sort below re-runs the query, which rebuilds the rows, so unsaved
							// edits are lost.
							int option = JOptionPane.showConfirmDialog(parentFrame,"Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							if (option == JOptionPane.YES_OPTION) actionSave();
							else if (option != JOptionPane.NO_OPTION) return;
						}

						// Example: with sortColumn 2 asc, a click on Name gives desc and another
						// gives asc again; a click on Quantity gives column 3 asc.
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
						// find() reruns the count and data queries and returns to the first page
						// of up to 500 rows.
						find(); // action the sort
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Get the selected row
		posOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			// getMinSelectionIndex returns -1 when the selection is empty, and with several rows
			// selected it gives the topmost one.
			public void valueChanged(ListSelectionEvent e)
			{
				// Get the selected row
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	}
	
	/**
	 * Builds the status label and the back and forward buttons. Both buttons start disabled; find
	 * and clear later decide whether they are visible.
	 */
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

		// The back and forward handlers share one pattern. They offer to save pending changes
		// (Cancel or closing the dialog abandons the move), load the page, and re-apply column
		// setup because the model fired a full change. Then they select row 0 and enable each
		// button from the model's paging state.
		navigateBack.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame,"Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) actionSave();
						else if (option != JOptionPane.NO_OPTION) return;
					}

					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//Change the cursor
					posOrderItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());//Change the cursor

					setColumnSizes();
					setColumnCells();

					// On an empty page this call throws, and the catch below shows its message.
					posOrderItemTable.addRowSelectionInterval(0,0);
					posOrderItemTable.requestFocus();

					// firstRecordSetRow is 1 only when the page starts at the first record, so
					// Back is disabled there; endOfRecords is set once a load has run out of rows.
					if (posOrderItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (posOrderItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame,"Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) actionSave();
						else if (option != JOptionPane.NO_OPTION) return;
					}

					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//Change the cursor
					// nextRecordSet returns at once when endOfRecords is already true, leaving the
					// current page in place.
					posOrderItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());//Change the cursor

					setColumnSizes();
					setColumnCells();

					posOrderItemTable.addRowSelectionInterval(0,0);
					posOrderItemTable.requestFocus();

					if (posOrderItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (posOrderItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal grid cells: the label sits left-aligned in the left half and the buttons
		// right-aligned in the right half.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return(navPanel);
	}

	/**
	 * Preferred widths in model column order: type and code get 100 each, the name column 500 and
	 * quantity 100.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = posOrderItemTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		column = posOrderItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);

		column = posOrderItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(500);

		column = posOrderItemTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
	}

	/**
	 * Creates new renderer and editor objects on every call, because a full table refresh discards
	 * the ones attached before.
	 */
	private void setColumnCells()
	{
		// Column headings
		TableCellRenderer headerRenderer = posOrderItemTable.getTableHeader().getDefaultRenderer();
		// The header renderer is shared by all columns, so its tooltip and centring apply to every
		// heading; the instanceof guard skips look and feels whose header renderer is of another
		// class.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Order Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// ItemType
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item type");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posOrderItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// Code
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("POS kit/item code");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posOrderItemTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		// Name/description
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("POS kit name/item description");
		posOrderItemTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		// Edits in column 2 go through this editor and reach the model through setValueAt, which
		// marks the row modified.
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame,"POS Kit Name/Item Description",false,false);
		posOrderItemTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);
		
		// Quantity Ordered
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity");
		renderer.setHorizontalAlignment(JTextField.RIGHT);
		posOrderItemTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		// The quantity editor starts on a single click; committed values pass through setValueAt,
		// which normalizes the number and checks stock before storing it.
		NumberField quantityOrdered = new NumberField();
		CellEditor editor = new CellEditor(quantityOrdered);
		editor.setClickCountToStart(1);
		posOrderItemTable.getColumnModel().getColumn(3).setCellEditor(editor);	// 3 = quantityOrdered
	}

	// Rows are all the same height, so any column can be used as the reference
	// to find the height of a row
	private void scrollRowToVisible(int row)
	{
		// Find the location of the 1st column (to pass to setViewPosition)
		JViewport viewport = posOrderItemTableScrollPane.getViewport();
		// The row's rectangle, including cell spacing, gives its y offset; moving the viewport to
		// its top-left corner brings the row to the top of the visible area when the content is
		// tall enough.
		Rectangle rect = posOrderItemTable.getCellRect(row,0,true); // last parameter to include insets
		viewport.setViewPosition(rect.getLocation());
		// Repaints the main frame held in Params after the scroll.
		Params.frame.repaint();
	}
	
	/**
	 * Selects the row and starts editing the cell later on the event thread, after the current
	 * event has finished, then moves keyboard focus into the editor component. The cast requires
	 * the cell's editor to be a DefaultCellEditor.
	 */
	private void editCell(int row,int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				posOrderItemTable.clearSelection();					
				posOrderItemTable.addRowSelectionInterval(row,row);
				posOrderItemTable.editCellAt(row,column);
				posOrderItemTable.requestFocus();
				((DefaultCellEditor)posOrderItemTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Asks the parent for its warehouse ID through a public no-argument method found by name. A
	 * missing or inaccessible method prints the stack trace and yields 0, as does a null result;
	 * an exception thrown inside the parent's method is unwrapped and rethrown as itself.
	 */
	private int getWarehouseID() throws Exception
	{
		int warehouseID = 0;

		try
		{
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getWarehouseIDMethod = parent.getClass().getMethod("getWarehouseID",parameterTypes);
			Integer retVal = (Integer)getWarehouseIDMethod.invoke(parent, arguments);
			if (retVal != null) warehouseID = retVal;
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
			// Unwrapping passes the parent's own exception and message to the caller's error
			// dialog instead of the reflection wrapper.
			throw (Exception)e.getCause();
		}

		return(warehouseID);
	}

	/**
	 * Same lookup as getWarehouseID, against getCustomerID; it yields 0 when the method is
	 * missing, inaccessible or returns null.
	 */
	private int getCustomerID() throws Exception
	{
		int customerID = 0;

		try
		{
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getCustomerIDMethod = parent.getClass().getMethod("getCustomerID",parameterTypes);
			Integer retVal = (Integer)getCustomerIDMethod.invoke(parent, arguments);
			if (retVal != null) customerID = retVal;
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
			throw (Exception)e.getCause();
		}

		return(customerID);
	}
	
	/**
	 * Returns the parent's user ID string. It is "" when the method is missing or inaccessible;
	 * otherwise whatever the parent returns, including null, is passed through.
	 */
	private String getRequestedByUserID() throws Exception
	{
		String requestedByUserID = "";

		try
		{
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getRequestedByUserIDMethod = parent.getClass().getMethod("getRequestedByUserID",parameterTypes);
			requestedByUserID = (String)getRequestedByUserIDMethod.invoke(parent,arguments);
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
			throw (Exception)e.getCause();
		}
		
		return(requestedByUserID);
	}

	/**
	 * getMethod matches parameter types exactly, so the parent must declare setTotalOrderWeight
	 * with a Float parameter. With a primitive float parameter the method is not found and the
	 * call only prints a stack trace.
	 */
	private void setTotalOrderWeight(float totalWeight) throws Exception
	{
		try
		{
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(totalWeight)};
			Method setTotalOrderWeightMethod = parent.getClass().getMethod("setTotalOrderWeight",parameterTypes);
			setTotalOrderWeightMethod.invoke(parent,arguments);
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
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Unlike the getters, every failure here propagates, including a missing or inaccessible
	 * parent actionSave. The sort and paging prompts therefore report the failure and do not go
	 * on.
	 */
	private void actionSave() throws Exception
	{
		try
		{
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
			actionSaveMethod.invoke(parent,arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw e;
		}
		catch(IllegalAccessException e)
		{
			throw e;
		}
		catch(InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	public void init()
	{
	}	

	/**
	 * Empties the table, forgets the order and hides the paging controls. The model's paging
	 * counters keep their values until the next executeQuery resets them.
	 */
	public void clear()
	{
		posOrderID = 0;
		posOrderItemModel.clear();
		setColumnSizes();
		setColumnCells();

		// Navigate
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Public entry point: records the order ID that every model query uses, then loads page one.
	 */
	public void find(long posOrderID)
	{
		this.posOrderID = posOrderID;
		find();
	}
	
	// find assumes posOrderID has been previously set
	private void find()
	{
		try
		{
			// A failed query is reported here and the method carries on, so the table shows
			// whatever rows the model holds afterwards.
			posOrderItemModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// An empty order hides the paging controls. Otherwise row 0 is selected, Back is disabled
		// because the first page is showing, and Forward is enabled only when the first load did
		// not run out of rows.
		if (posOrderItemModel.getRowCount() < 1)
		{
			posOrderItemModel.clear();
			posOrderItemModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			posOrderItemTable.addRowSelectionInterval(0,0);
			posOrderItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if (!posOrderItemModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
	}

	/**
	 * Any edit in progress is committed first, so its value reaches the model before a picker
	 * opens. Each item type has its own picker, and an item type other than 1 or 2 does nothing.
	 * The parent's warehouse, user and customer IDs are fetched by reflection when the picker is
	 * created.
	 */
	public void add(int itemType) throws Exception
	{
		// Stop editing
		if (posOrderItemTable.isEditing())
			posOrderItemTable.getCellEditor().stopCellEditing();

		if (itemType == itemType_POS_KIT)
		{
			if (choosePOSKit != null) choosePOSKit.close();
			choosePOSKit = new ChoosePOSKit(this,parentFrame,getWarehouseID(),getRequestedByUserID());
		}
		else if (itemType == itemType_POS_ITEM)
		{
			if (choosePOSStockItem != null) choosePOSStockItem.close();
			choosePOSStockItem = new ChoosePOSStockItem(this,parentFrame,getCustomerID(),getWarehouseID(),3);
		}
	}

	/**
	 * Appends one kit row unless a row with the same kit ID (key column 1) is already present; in
	 * that case it returns without change. New rows go at the end: rowId is 0 on an empty table
	 * and the row count otherwise, which is the same value. The quantity cell stays null, so
	 * saving before a quantity is entered fails with the quantity prompt.
	 */
	public void selectPOSKit(Long posKitStockID,Long posKitID,String posKitCode,String posKitName) throws Exception
	{
		int rowId = 0;
		if (posOrderItemModel.getRowCount() > 0)
		{
			// Has the row already been selected
			for	(int i=0;i<posOrderItemModel.getRowCount();i++)
			{
				Long ID = (Long)posOrderItemModel.getKeyValueAt(i,1);
				if (posKitID.equals(ID)) return;
			}

			rowId = posOrderItemModel.getRowCount();
		}
		posOrderItemModel.addRow(rowId);

		// addRow fired a full table change, so column setup is re-applied before the new row is
		// selected and scrolled into view.
		setColumnSizes();
		setColumnCells();

		posOrderItemTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);

		posOrderItemModel.setKeyValueAt(posKitID,rowId,1);			// POSKitID
		posOrderItemModel.setKeyValueAt(posKitStockID,rowId,2);		// POSKitStockID
		// Product keys are 0 for kit rows, and these zeros are written as they are into the insert
		// on save.
		posOrderItemModel.setKeyValueAt(new Long(0),rowId,3);		// POSProductID
		posOrderItemModel.setKeyValueAt(new Long(0),rowId,4);		// POSStockItemID
		// These setValueAt calls also mark the row modified, as addRow already did.
		posOrderItemModel.setValueAt(itemTypes[itemType_POS_KIT],rowId,0);	// (Itemtype)
		posOrderItemModel.setValueAt(posKitCode,rowId,1);			// (KitCode)
		posOrderItemModel.setValueAt(posKitName,rowId,2);			// (Name)
	}

	/**
	 * Batch form of selectPOSKit: each element is a Vector of kit stock ID, kit ID, code and name,
	 * in that order. A duplicate is skipped with continue, so the rest of the batch is still
	 * added, and repeats within the batch count too. Example: kit IDs 7, 9, 7 with a row for 9
	 * already present add a single row, for 7.
	 */
	public void selectPOSKits(Vector posKits) throws Exception
	{
		for(int i=0;i<posKits.size();i++)
		{
			Vector posKit = (Vector)posKits.elementAt(i);
			Long posKitStockID = (Long)posKit.elementAt(0);
			Long posKitID = (Long)posKit.elementAt(1);
			String posKitCode = (String)posKit.elementAt(2);
			String posKitName = (String)posKit.elementAt(3);

			int rowId = 0;
			if (posOrderItemModel.getRowCount() > 0)
			{
				// Has the row already been selected
				boolean addPOSKit = true;
				for(int j=0;j<posOrderItemModel.getRowCount();j++)
				{
					Long ID = (Long)posOrderItemModel.getKeyValueAt(j,1);
					if (posKitID.equals(ID)) {addPOSKit = false; break;}
				}
				if (!addPOSKit) continue;

				rowId = posOrderItemModel.getRowCount();
			}
			posOrderItemModel.addRow(rowId);

			setColumnSizes();
			setColumnCells();

			posOrderItemTable.addRowSelectionInterval(rowId,rowId);
			scrollRowToVisible(rowId);

			posOrderItemModel.setKeyValueAt(posKitID,rowId,1);			// POSKitID
			posOrderItemModel.setKeyValueAt(posKitStockID,rowId,2);		// POSKitStockID
			posOrderItemModel.setKeyValueAt(new Long(0),rowId,3);		// POSProductID
			posOrderItemModel.setKeyValueAt(new Long(0),rowId,4);		// POSStockItemID
			posOrderItemModel.setValueAt(itemTypes[itemType_POS_KIT],rowId,0);	// (Itemtype)
			posOrderItemModel.setValueAt(posKitCode,rowId,1);			// (KitCode)
			posOrderItemModel.setValueAt(posKitName,rowId,2);			// (Name)
		}
	}

	/**
	 * Appends one product row with kit keys of 0 and the given product and stock item IDs; a
	 * product already in the table gets a second row here.
	 */
	public void selectProduct(Long posStockItemID,Long productID,String productCode,String productDescription,String rotationNumber) throws Exception
	{
		int rowId = 0;
		if (posOrderItemModel.getRowCount() > 0)
		{
			rowId = posOrderItemModel.getRowCount();
		}
		posOrderItemModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		posOrderItemTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);

		posOrderItemModel.setKeyValueAt(new Long(0),rowId,1);		// POSKitID
		posOrderItemModel.setKeyValueAt(new Long(0),rowId,2);		// POSKitStockID
		posOrderItemModel.setKeyValueAt(productID,rowId,3);			// POSProductID
		posOrderItemModel.setKeyValueAt(posStockItemID,rowId,4);	// POSStockItemID
		posOrderItemModel.setValueAt(itemTypes[itemType_POS_ITEM],rowId,0);		// (Itemtype)
		posOrderItemModel.setValueAt(productCode,rowId,1);			// (ProductCode)
		posOrderItemModel.setValueAt(productDescription,rowId,2);	// (Description)
	}

	/**
	 * Each element is a Vector of stock item ID, product ID, code, description and rotation
	 * number, in that order. A product whose ID already appears in key column 3 of any row is
	 * skipped; kit rows hold 0 there, so they do not block a product with a nonzero ID.
	 */
	public void selectProducts(Vector products) throws Exception
	{
		for(int i=0;i<products.size();i++)
		{
			Vector product = (Vector)products.elementAt(i);
			Long posStockItemID = (Long)product.elementAt(0);
			Long productID = (Long)product.elementAt(1);
			String productCode = (String)product.elementAt(2);
			String productDescription = (String)product.elementAt(3);
			String rotationNumber = (String)product.elementAt(4);

			int rowId = 0;
			if (posOrderItemModel.getRowCount() > 0)
			{
				// Has the product already been selected
				boolean addPOSProduct = true;
				for(int j=0;j<posOrderItemModel.getRowCount();j++)
				{
					Long ID = (Long)posOrderItemModel.getKeyValueAt(j,3);	// POSProductID
					// Compares long values, so two distinct Long objects holding the same ID still
					// count as a match.
					if (ID != null && productID.longValue() == ID.longValue()) {addPOSProduct = false; break;}
				}
				if (!addPOSProduct) continue;

				rowId = posOrderItemModel.getRowCount();
			}
			posOrderItemModel.addRow(rowId);

			setColumnSizes();
			setColumnCells();

			posOrderItemTable.addRowSelectionInterval(rowId,rowId);
			scrollRowToVisible(rowId);

			posOrderItemModel.setKeyValueAt(new Long(0),rowId,1);	// POSKitID
			posOrderItemModel.setKeyValueAt(new Long(0),rowId,2);	// POSKitStockID
			posOrderItemModel.setKeyValueAt(productID,rowId,3);		// POSProductID
			posOrderItemModel.setKeyValueAt(posStockItemID,rowId,4);// POSStockItemID
			posOrderItemModel.setValueAt(itemTypes[itemType_POS_ITEM],rowId,0);		// (Itemtype)
			posOrderItemModel.setValueAt(productCode,rowId,1);		// (ProductCode)
			posOrderItemModel.setValueAt(productDescription,rowId,2);	// (Description)
		}
	}

	/**
	 * Public entry point: sets the order ID first, because the insert statements and lookups
	 * splice it in.
	 */
	public void save(long posOrderID) throws Exception
	{
		this.posOrderID = posOrderID;
		save();
	}

	// Assumes posOrderID is set by this point
	private void save() throws Exception
	{
		// Stop editing
		if (posOrderItemTable.isEditing())
			posOrderItemTable.getCellEditor().stopCellEditing();

		// Ending the edit first pushes a typed quantity into the model, so it is part of what gets
		// saved.
		try
		{
			// true makes the model adjust kit and stock quantities along with the order item rows.
			posOrderItemModel.save(true);
		}
		catch(Exception e)
		{
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, deletes every selected row from the database and from the model while
	 * returning saved quantities to stock, and commits once at the end. Throws "No Row Selected"
	 * when the selection is empty.
	 */
	public void delete() throws Exception
	{
		// Stop editing
		if (posOrderItemTable.isEditing())
			posOrderItemTable.getCellEditor().stopCellEditing();

		// Any answer other than Yes, including closing the dialog, returns with nothing deleted.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) return;

		int rowId = 0;
		if (posOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = posOrderItemTable.getSelectedRow();

			int[] selectRows = posOrderItemTable.getSelectedRows();
			
			// Rows are removed from the highest index down, so indices still waiting to be
			// processed are not shifted by earlier removals. Example: with rows 2 and 5 selected,
			// row 5 goes first, then row 2.
			for(int i=posOrderItemTable.getSelectedRowCount()-1;i>=0;i--)
			{
				rowId = selectRows[i];

				try
				{
					posOrderItemModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}

				// After each removal the row above the deleted one (or row 0) is selected, so the
				// last removal decides the final selection.
				if (posOrderItemModel.getRowCount() > 0)
				{
					posOrderItemTable.clearSelection();
					if (rowId == 0)
						posOrderItemTable.addRowSelectionInterval(0,0);
					else
						posOrderItemTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}

			// Commit the result to the database
			try
			{
				// Params.db carries the transaction for the deletes and stock updates. A failed
				// commit is rolled back, a failure of that rollback is ignored, and the user sees
				// the commit error.
				Params.db.commit();
			}
			catch (Exception ce)
			{
				try {Params.db.rollback();}
				catch(SQLException sqe) {}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n"+ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
		}
		else
			throw(new Exception("No Row Selected"));
	}
	
	/**
	 * True while any row index is pending in the model's modified list; the paging and sort
	 * handlers prompt to save when it is.
	 */
	public boolean modified()
	{
		return(posOrderItemModel.modified());
	}

	/**
	 * Counts only the rows of the loaded page, at most 500, not the order's total item count.
	 */
	public int getNumberOfItems()
	{
		return(posOrderItemModel.getRowCount());
	}	

	/**
	 * Holds one page of order items. rows and keys are parallel: the same index in each describes
	 * one line, with rows holding the four displayed strings and keys holding ItemID followed by
	 * kit ID, kit stock ID, product ID and stock item ID. modifiedRows lists the row indices to
	 * write on the next save and is rewritten when rows are inserted or removed.
	 */
	class POSOrderItemModel extends AbstractTableModel
	{
		/**
		 * Shared cursor field: the count, page loads, checkDBRow and getItemID all assign it, so
		 * none of them may run while a page load is reading from it.
		 */
		ResultSet resultSet;
		String query;
		String countQuery;
		String[] columnNames = {"Type","Code","Name/Description","Quantity"};
		Vector <Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector <Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector <Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Paging state in 1-based record positions: firstRecordSetRow is the page's first record,
		 * lastRecordSetRow the last record loaded so far, numCurrentSetRows the page's row count,
		 * numRecords the total from the count query and numRecordSetRows the page size. Example:
		 * 1200 records make pages 1–500, 501–1000 and 1001–1200.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 500;

		// Constructor
		public POSOrderItemModel()
		{
		}

		/**
		 * Rebuilds both SQL strings for the current posOrderID and sort, refreshes the total
		 * count, resets paging to before the first record and loads page one. A failed count is
		 * only shown to the user and leaves numRecords at its previous value; a failed data query
		 * is thrown.
		 */
		public void executeQuery() throws Exception
		{
			query =			" select tblPOSOrderItem.ItemID," +
							"	 tblPOSOrderItem.ItemType," +
							"	 tblPOSOrderItem.POSKitID," +
							"	 tblPOSOrderItem.POSKitStockID," +
							"	 tblPOSOrderItem.POSProductID," +
							"	 tblPOSOrderItem.POSStockItemID," +
							"        tblPOSKit.KitCode," +
							"        tblPOSKit.Name," +
							"        tblPOSProduct.ProductCode," +
							"        tblPOSProduct.Description," +
							"	 tblPOSOrderItem.QuantityOrdered" +
							" from" +
							"   (tblPOSOrderItem left join tblPOSKit on" +
							"     tblPOSKit.ID = tblPOSOrderItem.POSKitID) left join tblPOSProduct on" +
							"     tblPOSProduct.ID = tblPOSOrderItem.POSProductID" +
							" where" +
							"	 tblPOSOrderItem.POSOrderID = "+posOrderID;

			countQuery =	" select count(*) from" +
						"   (tblPOSOrderItem left join tblPOSKit on" +
						"     tblPOSKit.ID = tblPOSOrderItem.POSKitID) left join tblPOSProduct on" +
						"     tblPOSProduct.ID = tblPOSOrderItem.POSProductID" +
						" where " +
						" tblPOSOrderItem.POSOrderID = "+posOrderID;

			// Code and name sort on the kit column first and the product column second, matching
			// how loadRecordSet takes code and name from either table according to item type.
			if (sortColumn == 0)
				query += " order by tblPOSOrderItem.ItemType "+sortDirection;
			if (sortColumn == 1)
				query += " order by tblPOSKit.KitCode "+sortDirection+", tblPOSProduct.ProductCode "+sortDirection;
			if (sortColumn == 2)
				query += " order by tblPOSKit.Name "+sortDirection+", tblPOSProduct.Description "+sortDirection;
			if (sortColumn == 3)
				query += " order by tblPOSOrderItem.QuantityOrdered "+sortDirection;
	
			// Get the total number of records in the query
			try
			{
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
			}
			// Setting lastRecordSetRow back to 0 makes nextRecordSet start at the first record
			// without skipping.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			// Load the first record set
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
		}

		/**
		 * If the count returns no row, numRecords keeps its old value; SQL errors are rewrapped
		 * with the SQL state and vendor code in the message.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}
		}

		/**
		 * Reruns the full query and steps the cursor past lastRecordSetRow records, so the page
		 * starts right after the one shown. Example: after records 1–500, 500 next() calls leave
		 * firstRecordSetRow at 501 and loadRecordSet reads 501–1000. Clearing rows, keys and
		 * modifiedRows discards unsaved edits, which is why the callers offer to save first.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords) return;

			// Clear out previous record set
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Execute the query
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}

			// Skip to the last record of previous record set
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			// Load the data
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
		 * Moves back one page by rewinding to the start of the previous page. Example: with
		 * 1001–1200 showing (200 current rows, page size 500), the target is 1200 − 700 = 500, so
		 * 500 rows are skipped, firstRecordSetRow becomes 501, lastRecordSetRow 500, and the load
		 * reads 501–1000. From 501–1000 the target is 0, nothing is skipped and page 1 loads.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1) return;

			// Clear out previous record set
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Execute the query
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}

			// Skip to the last record of previous previous record set
			if (firstRecordSetRow > 1)
			{
				// Going back clears endOfRecords before the load; loadRecordSet sets it again only
				// if it runs out of rows.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
			}
			
			// Load the data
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
		 * Reads up to numRecordSetRows rows from the open cursor; each becomes a display vector
		 * and a key vector, and lastRecordSetRow advances per row. endOfRecords turns true only
		 * when next() fails inside the loop, so if exactly 500 rows remain it stays false until a
		 * later load reads nothing.
		 */
		private void loadRecordSet() throws Exception
		{
			LightNumberField quantityOrdered = new LightNumberField();

			numCurrentSetRows = 0;
			for (int row=0;row<numRecordSetRows;row++)
			{
				if (resultSet.next())
				{
					int itemID = resultSet.getInt(1);
					int itemType = resultSet.getInt(2);
					long posKitID = resultSet.getLong(3);
					long posKitStockID = resultSet.getLong(4);
					long posProductID = resultSet.getLong(5);
					long posStockItemID = resultSet.getLong(6);
					String posKitCode = resultSet.getString(7);
					String posKitName = resultSet.getString(8);
					String productCode = resultSet.getString(9);
					String productDescription = resultSet.getString(10);
					// getInt yields 0 for a null quantity, which is formatted like any other
					// number.
					quantityOrdered.setNumber(resultSet.getInt(11));

					if (posKitCode != null) posKitCode = posKitCode.trim();
					if (posKitName != null) posKitName = posKitName.trim();
					if (productCode != null) productCode = productCode.trim();
					if (productDescription != null) productDescription = productDescription.trim();

					// Code and name come from the kit columns for kit rows and from the product
					// columns for item rows; any other type leaves both empty.
					String code = ""; if (itemType == itemType_POS_KIT) code = posKitCode; else if (itemType == itemType_POS_ITEM) code = productCode;
					String name = ""; if (itemType == itemType_POS_KIT) name = posKitName; else if (itemType == itemType_POS_ITEM) name = productDescription;
					
					Vector<Object> newRow = new Vector<Object>();
					// The stored ItemType indexes itemTypes directly, so a value outside 0 to 2
					// throws ArrayIndexOutOfBoundsException and stops the load.
					newRow.addElement(itemTypes[itemType]);
					newRow.addElement(code);
					newRow.addElement(name);
					newRow.addElement(quantityOrdered.getText());

					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					// Keys come straight from the order item row; a null ID column reads as 0
					// through getLong.
					newKey.addElement(new Integer(itemID));
					newKey.addElement(new Long(posKitID));
					newKey.addElement(new Long(posKitStockID));
					newKey.addElement(new Long(posProductID));
					newKey.addElement(new Long(posStockItemID));
					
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
				// A null event makes JTable treat the whole model, columns included, as changed,
				// which rebuilds the columns and drops their custom widths, renderers and editors;
				// callers therefore run setColumnSizes and setColumnCells after this.
				fireTableChanged(null);
			}
			catch(Exception e) {}
			
			// Set the navigate label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// Removes all rows from the table model
		public void clear()
		{
			// Only the data is dropped; the paging counters keep their values.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e) {}
		}

		/**
		 * Inserts blank display and key vectors at rowId and marks that row modified. Indices
		 * already in modifiedRows at or after rowId first move up by one, so they still point at
		 * the same lines. Example: modified [0,2] with an insert at 1 becomes [0,3], then 1 is
		 * added, giving [0,3,1]. A null ItemID key is what checkDBRow later reads as a row not yet
		 * in the database.
		 */
		public void addRow(int rowId)
		{
			// Adjust the modified rows for inserting a row
			for (int i=0;i<modifiedRows.size();i++)
			{
				int row = modifiedRows.elementAt(i);
				if (row >= rowId) modifiedRows.setElementAt(new Integer(row + 1),i);
			}

			// Add row
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}

		// This deletes rows from the database
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// Does the row exist in the database?
				if (checkDBRow(rowId))
				{
					// For a stored row, the saved quantity is read back before the delete, because
					// that quantity, not the value on screen, is what was taken from stock.
					int itemID = (Integer)getKeyValueAt(rowId,0);
					long posKitID = (Long)getKeyValueAt(rowId,1);
					long posKitStockID = (Long)getKeyValueAt(rowId,2);
					long posProductID = (Long)getKeyValueAt(rowId,3);
					long posStockItemID = (Long)getKeyValueAt(rowId,4);
					String itemTypeVal = (String)getValueAt(rowId,0);
					// The type index is recovered by matching the row's label against itemTypes;
					// no match leaves 0, which skips both stock branches.
					int itemType = 0;
					if (itemTypeVal != null)
					{
						for (int i=0;i<itemTypes.length;i++)
						{
							if (itemTypeVal.equals(itemTypes[i]))
							{
								itemType = i;
								break;
							}
						}
					}
					
					// Get the quantity ordered
					int quantityOrdered = 0;
					String query =	" select QuantityOrdered from" +
									"   tblPOSOrderItem where" +
									"  POSOrderID = "+posOrderID+" and" +
									"    ItemID = "+itemID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						quantityOrdered = resultSet.getInt(1);
					resultSet.close();

					// Delete the row
					String delete =	" delete from tblPOSOrderItem where" +
									"  POSOrderID = "+posOrderID+" and" +
									"    ItemID = "+itemID;
					Params.db_statement.executeUpdate(delete); 

					// Kit quantities go back to tblPOSKitStock; item quantities go back both to
					// the stock item and to its parent tblPOSStock row, found through the item's
					// POSStockID. Example: deleting a saved item row of 4 adds 4 to both.
					if (quantityOrdered != 0)
					{
						// Restore the quantity back into stock
						if (itemType == itemType_POS_KIT)
						{
							String saveStatement =	" update tblPOSKitStock set" +
													"    TotalQuantity = TotalQuantity + "+quantityOrdered+" where" +
													"  ID = "+posKitStockID;
							Params.db_statement.executeUpdate(saveStatement); 
						}
						else if (itemType == itemType_POS_ITEM)
						{
							String saveStatement =	" update tblPOSStockItem set" +
													"    Quantity = Quantity + "+quantityOrdered+" where" +
													"  ID = "+posStockItemID;
							Params.db_statement.executeUpdate(saveStatement); 
	
							saveStatement =	" update tblPOSStock set" +
											"    TotalQuantity = TotalQuantity + "+quantityOrdered+" where" +
											"  ID = (" +
											"   select POSStockID" +
											"   from   tblPOSStockItem" +
											"   where  ID = "+posStockItemID+")";
							Params.db_statement.executeUpdate(saveStatement); 
						}
					}
					// Rows added in memory never advanced these counters, so they are lowered only
					// for stored rows, which keeps the Records label in step with the count.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}

			// Remove record of changes for the row
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// Adjust the modified rows for deleting a row
			for (int i=0;i<modifiedRows.size();i++)
			{
				// Example: modified [1,4,6] and delete row 4. The 4 is removed by value, since the
				// Integer argument selects Vector.remove(Object) rather than remove(int), and then
				// 6 becomes 5, giving [1,5].
				int row = modifiedRows.elementAt(i);
				if (row > rowId) modifiedRows.setElementAt(new Integer(row - 1),i);
			}

			// Remove the row from the table
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A targeted delete event keeps the table's columns, so no column setup is needed
			// afterwards.
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Writes each modified row. An existing row is updated and, when updateStock is true,
		 * stock moves by the difference from its saved quantity; a new row gets the next ItemID
		 * and is inserted, taking its whole quantity from stock. Validation runs row by row, so a
		 * failure midway leaves earlier rows written and modifiedRows unchanged.
		 */
		public void save(boolean updateStock) throws Exception
		{
			LightNumberField quantityOrdered = new LightNumberField();
			LightNumberField origQuantityOrdered = new LightNumberField();

			String saveStatement = "";

			// Update modified rows
			for (int row=0;row<modifiedRows.size();row++)
			{
				int rowId = modifiedRows.elementAt(row);

				// Column 2 holds the kit name or product description, so an empty value means no
				// kit or item was chosen.
				if ((String)getValueAt(rowId,2) == null || ((String)getValueAt(rowId,2)).equals("")) throw(new Exception("Please select a POS kit/item"));
				if ((String)getValueAt(rowId,3) == null || ((String)getValueAt(rowId,3)).equals("")) throw(new Exception("Please enter a quantity ordered"));

				long posKitID = (Long)getKeyValueAt(rowId,1);
				long posKitStockID = (Long)getKeyValueAt(rowId,2);
				long posProductID = (Long)getKeyValueAt(rowId,3);
				long posStockItemID = (Long)getKeyValueAt(rowId,4);
				String itemTypeVal = (String)getValueAt(rowId,0);
				int itemType = 0;
				if (itemTypeVal != null)
				{
					for (int i=0;i<itemTypes.length;i++)
					{
						if (itemTypeVal.equals(itemTypes[i]))
						{
							itemType = i;
							break;
						}
					}
				}

				quantityOrdered.setNumber(0);
				origQuantityOrdered.setNumber(0);
				try
				{
					// An unparsable quantity leaves the 0 set just above.
					quantityOrdered.setNumber((String)getValueAt(rowId,3));
				}
				catch(Exception e) {}

				// Update or insert the row
				int itemID = 0;
				try
				{
					if (checkDBRow(rowId))
					{
						itemID = (Integer)getKeyValueAt(rowId,0);

						// Get original quantity ordered
						String query =	" select QuantityOrdered from" +
										"	 tblPOSOrderItem where" +
										"	 POSOrderID = "+posOrderID+" and" +
										"	 ItemID = "+itemID;
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
								origQuantityOrdered.setNumber(resultSet.getInt(1));
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
						}
						
						// Update the row
						saveStatement =	" update tblPOSOrderItem set" +
										"    QuantityOrdered = "+quantityOrdered.getNumber()+" where" +
										"	 POSOrderID = "+posOrderID+" and" +
										"	 ItemID = "+itemID;
						try
						{
							Params.db_statement.executeUpdate(saveStatement);

							if (updateStock)
							{
								// Adjust the quantity in stock
								if (itemType == itemType_POS_KIT)
								{
									// Example: saved 5 and now 8 gives TotalQuantity - 3; saved 5
									// and now 2 gives TotalQuantity - -3, which adds 3 back.
									saveStatement =	" update tblPOSKitStock set" +
													"    TotalQuantity = TotalQuantity - "+(quantityOrdered.getNumber()-origQuantityOrdered.getNumber())+" where" +
													"  ID = "+posKitStockID;
									Params.db_statement.executeUpdate(saveStatement); 
								}
								else if (itemType == itemType_POS_ITEM)
								{
									saveStatement =	" update tblPOSStockItem set" +
													"    Quantity = Quantity - "+(quantityOrdered.getNumber()-origQuantityOrdered.getNumber())+" where" +
													"  ID = "+posStockItemID;
									Params.db_statement.executeUpdate(saveStatement); 
	
									// tblPOSStock is found through the stock item's POSStockID, so
									// both levels move by the same amount.
									saveStatement =	" update tblPOSStock set" +
													"    TotalQuantity = TotalQuantity - "+(quantityOrdered.getNumber()-origQuantityOrdered.getNumber())+" where" +
													"  ID = (" +
													"   select POSStockID" +
													"   from   tblPOSStockItem" +
													"   where  ID = "+posStockItemID+")";
									Params.db_statement.executeUpdate(saveStatement); 
								}
							}
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
						}
					}
					else
					{
						// ItemIDs are numbered per order, one more than the highest already stored
						// for this posOrderID. The new ID goes into the key at once, so later
						// saves and deletes treat the row as existing.
						itemID = getItemID();
						setKeyValueAt(new Integer(itemID),rowId,0);

						// Insert the row
						saveStatement =	" insert into tblPOSOrderItem" +
										"   (POSOrderID," +
										"    ItemID," +
										"    ItemType," +
										"    POSKitID," +
										"    POSKitStockID," +
										"    POSProductID," +
										"    POSStockItemID," +
										"    QuantityOrdered) values (" +
										posOrderID+"," +
										itemID+"," +
										itemType+"," +
										posKitID+"," +
										posKitStockID+"," +
										posProductID+"," +
										posStockItemID+"," +
										quantityOrdered.getNumber()+")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);

							if (updateStock)
							{
								// Adjust the quantity in stock
								if (itemType == itemType_POS_KIT)
								{
									saveStatement =	" update tblPOSKitStock set" +
													"    TotalQuantity = TotalQuantity - "+quantityOrdered.getNumber()+" where" +
													"  ID = "+posKitStockID;
									Params.db_statement.executeUpdate(saveStatement); 
								}
								else if (itemType == itemType_POS_ITEM)
								{
									saveStatement =	" update tblPOSStockItem set" +
													"    Quantity = Quantity - "+quantityOrdered.getNumber()+" where" +
													"  ID = "+posStockItemID;
									Params.db_statement.executeUpdate(saveStatement); 
	
									saveStatement =	" update tblPOSStock set" +
													"    TotalQuantity = TotalQuantity - "+quantityOrdered.getNumber()+" where" +
													"  ID = (" +
													"   select POSStockID" +
													"   from   tblPOSStockItem" +
													"   where  ID = "+posStockItemID+")";
									Params.db_statement.executeUpdate(saveStatement); 
								}
							}
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			// Reached only when every row was written; the pending list is then emptied.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * A row counts as stored only if it has an ItemID key and a matching (POSOrderID, ItemID)
		 * row exists. Rows built by addRow have a null ItemID and return false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

			if (getKeyValueAt(rowId,0) != null)
			{
				int itemID = (Integer)getKeyValueAt(rowId,0);

				try
				{
					String query =	" select 0 from" +
									"   tblPOSOrderItem where" +
									"  POSOrderID = "+posOrderID+" and" +
									"    ItemID = "+itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
				}
			}

			return(DBrecord);
		}	

		/**
		 * max over no rows is SQL NULL, which getInt reads as 0, so the first item of an order
		 * gets 1; with a max of 4 the result is 5.
		 */
		private int getItemID() throws Exception
		{
			int itemID = 0;

			String query =	" select max(ItemID) from" +
							"   tblPOSOrderItem where" +
							"  POSOrderID = "+posOrderID;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					itemID = resultSet.getInt(1);
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}
			itemID++;
			return(itemID);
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
		 * Returns the total count from the count query, not the page size; the navigate label
		 * shows it after "of".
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
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			return Object.class;
		}

		/**
		 * Type and code come from the picked kit or product and are read-only; name and quantity
		 * can be edited.
		 */
		public boolean isCellEditable(int row,int column)
		{
			// these columns are not editable
			if (column == 0 || column == 1)
				return(false);
			else
				return(true);
		}

		public Object getValueAt(int aRow,int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Key columns: 0 is ItemID (Integer), then 1 POSKitID, 2 POSKitStockID, 3 POSProductID and
		 * 4 POSStockItemID (Long).
		 */
		public Object getKeyValueAt(int aRow,int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * Marks the row modified before any check, so even a rejected quantity leaves the row
		 * pending. Quantity input is normalized through LightNumberField and, if it differs from
		 * the current text, checked against stock; a parse or stock failure shows a message and
		 * keeps the old value. An accepted quantity triggers a weight recalculation across all
		 * loaded rows.
		 */
		public void setValueAt(Object value,int row,int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));


			if (column == 3)
			{
				LightNumberField num = new LightNumberField();
				try
				{
					num.setNumber((String)value);
					value = num.getText();

					// Check there is enough stock
					if (!value.equals((String)getValueAt(row,column)))
						checkStockLevel(row,column,num.getNumber());
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row,column);

			if (column == 3)
			{
				try
				{
					updateTotalWeight();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}

		/**
		 * Throws when the requested quantity, less any quantity already saved for the row, exceeds
		 * the quantity on hand. A missing stock row counts as 0 available, and an unknown item
		 * type skips the lookup, so the check passes only when that difference is not positive.
		 */
		private void checkStockLevel(int row,int column,int value) throws Exception
		{
			LightNumberField quantityOrdered = new LightNumberField();
			LightNumberField quantityAvailable = new LightNumberField();

			quantityOrdered.setNumber(value);

			@SuppressWarnings("unused")
			long posKitID = (Long)getKeyValueAt(row,1);
			long posKitStockID = (Long)getKeyValueAt(row,2);
			@SuppressWarnings("unused")
			long posProductID = (Long)getKeyValueAt(row,3);
			long posStockItemID = (Long)getKeyValueAt(row,4);
			String itemTypeVal = (String)getValueAt(row,0);
			int itemType = 0;
			if (itemTypeVal != null)
			{
				for (int i=0;i<itemTypes.length;i++)
				{
					if (itemTypeVal.equals(itemTypes[i]))
					{
						itemType = i;
						break;
					}
				}
			}

			try
			{
				if (itemType == itemType_POS_KIT)
				{
					String query =	" select TotalQuantity" +
									" from   tblPOSKitStock" +
									" where  ID = "+posKitStockID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						quantityAvailable.setNumber(resultSet.getInt(1));
					resultSet.close();
				}
				else if (itemType == itemType_POS_ITEM)
				{
					String query =	" select Quantity" +
									" from   tblPOSStockItem" +
									" where  ID = "+posStockItemID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						quantityAvailable.setNumber(resultSet.getInt(1));
					resultSet.close();
				}

				// A saved row has already taken its saved quantity from stock, so only the change
				// from the saved quantity is compared with stock on hand.
				int savedQuantity = 0;
				if (getKeyValueAt(row,0) != null)
				{
					// The saved quantity is read with a prepared statement on Params.db bound to
					// the order and item IDs; an ItemID key with no stored row leaves
					// savedQuantity at 0.
					PreparedStatement statement = Params.db.prepareStatement("select QuantityOrdered from tblPOSOrderItem where POSOrderID = ? and ItemID = ?");
					statement.setLong(1,posOrderID);
					statement.setInt(2,(Integer)getKeyValueAt(row,0));
					ResultSet resultSet = statement.executeQuery();
					if (resultSet.next())
						savedQuantity = resultSet.getInt(1);
					resultSet.close();
					statement.close();
				}
				// Example: saved 5, new 8 and available 2 give 8 − 5 = 3 > 2, so it throws; a new
				// value of 7 gives 2 and passes. A new row has no saved quantity, so the full
				// amount is compared.
				if (quantityOrdered.getNumber() - savedQuantity > quantityAvailable.getNumber())
				{
					throw new Exception("There is not enough stock available");
				}
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
			}
		}

		/**
		 * Key changes fire no table event and do not mark the row modified; callers pair them with
		 * setValueAt or addRow when the row must be saved.
		 */
		public void setKeyValueAt(Object value,int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return(false);
			else
				return(true);
		}

		/**
		 * Recomputes the order weight from every loaded row and pushes it to the parent. For kit
		 * rows it sums product weight times per-kit quantity times quantity ordered over the kit's
		 * items; for item rows it uses the product weight times quantity. Example: a kit of 2 ×
		 * 0.5 and 1 × 1.0 ordered 3 times gives 3.0 + 3.0 = 6.0.
		 */
		private void updateTotalWeight() throws Exception
		{
			// Get the weight from the database
			float totalWeight = 0;
			LightNumberField quantityOrdered = new LightNumberField();

			for (int row=0;row<rows.size();row++)
			{
				quantityOrdered.setNumber(0);
				long posKitID = (Long)getKeyValueAt(row,1);
				long posProductID = (Long)getKeyValueAt(row,3);
				try
				{
					// A blank or unparsable quantity counts as 0 and adds no weight.
					quantityOrdered.setNumber((String)getValueAt(row,3));
				}
				catch(Exception e) {}
				String itemTypeVal = (String)getValueAt(row,0);
				int itemType = 0;
				if (itemTypeVal != null)
				{
					for (int i=0;i<itemTypes.length;i++)
					{
						if (itemTypeVal.equals(itemTypes[i]))
						{
							itemType = i;
							break;
						}
					}
				}

				try
				{
					if (itemType == itemType_POS_KIT)
					{
						String query =	" select tblPOSKitItem.ItemID," +
										"        tblPOSProduct.ProductWeight," + 
										"        tblPOSKitItem.Quantity" + 
										" from   tblPOSKit," +
										"        tblPOSKitItem," + 
										"        tblPOSProduct" + 
										" where  tblPOSKitItem.POSKitID = tblPOSKit.ID and" +
										"    tblPOSProduct.ID = tblPOSKitItem.ProductID and" + 
										"    tblPOSKit.ID = "+posKitID;
										
						ResultSet resultSet = Params.db_statement.executeQuery(query);

						while(resultSet.next())
						{
							@SuppressWarnings("unused")
							int itemID = resultSet.getInt(1);
							float itemWeight = resultSet.getFloat(2);
							
							int quantityPerKit = resultSet.getInt(3);
							int quantity = quantityPerKit * quantityOrdered.getNumber();
							float weight = itemWeight * (float)quantity;
							totalWeight += weight;
						}
						resultSet.close();
					}
					else if (itemType == itemType_POS_ITEM)
					{
						String query =	" select ProductWeight"+
										" from   tblPOSProduct"+
										" where  ID = "+posProductID;
						ResultSet resultSet = Params.db_statement.executeQuery(query);

						if(resultSet.next())
						{
							float itemWeight = resultSet.getFloat(1);
							float weight = itemWeight * (float)quantityOrdered.getNumber();
							totalWeight += weight;
						}
						resultSet.close();
					}
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
				}
				// The parent is called after every row with the running total, so the last call
				// carries the full sum; with no rows it is never called.
				setTotalOrderWeight(totalWeight);
			}
		}
	}
}
