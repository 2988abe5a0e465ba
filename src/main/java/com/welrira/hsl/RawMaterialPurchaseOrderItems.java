/*
 * Shows the raw material line items of one purchase order in an editable, paged JTable and writes
 * edits back to the database as purchase order items, stock records and stock items. The outer
 * panel handles layout, header-click sorting, page buttons, Tab movement between editable cells,
 * adding products from a picker and a rotation number change dialog. The inner table model builds
 * its SQL from the panel's shared fields (purchaseOrderID, supplierID, warehouseID, sortColumn,
 * sortDirection), holds the current page and remembers which rows were edited. The owner object is
 * reached only by reflection, calling actionSave, getPlacedWithSupplierDate, setTotalAmount,
 * setTotalReceivedAmount and setChangeRotationButtonEnabled by name. Callers set the supplier and
 * warehouse, load an order with find, and persist it with save, which does not commit.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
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

class RawMaterialPurchaseOrderItems extends JPanel 
{
	/**
	 * Owner of this panel, reached only through reflection; it must declare public methods with
	 * the exact names and parameter types used below, otherwise actionSave and
	 * getPlacedWithSupplierDate throw while the three setter calls only print a stack trace.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Order whose items are shown; set by find(long) and save(long, ...), reset to 0 by clear, and
	 * read by every model query.
	 */
	private long purchaseOrderID;
	/**
	 * Supplier used to join supplier product codes and to pick RH&D rates; add refuses to open the
	 * product picker while it is 0.
	 */
	private long supplierID;
	/**
	 * Warehouse whose stock record each product is matched to; while it is 0, showProduct leaves
	 * the stock id at 0 and the model's save creates no stock row.
	 */
	private long warehouseID;
	/**
	 * Warehouse RH&D rate from getWarehouseRHD. It is 0 when no rate row matches.
	 */
	private float warehouseRHDCost = 0;
	/**
	 * Unit of the RH&D rate; the model's save applies the rate as a default only when this equals
	 * 1, multiplying it by the quantity received.
	 */
	private int warehouseRHDCostPer = 0;
	/**
	 * Loaded with the RH&D rate from tblWarehouse.HalfRateVolume and zeroed together with it when
	 * no rate row matches.
	 */
	private float warehouseHalfRateVolume = 0;
	private RawMaterialPurchaseOrderItemModel rawMaterialPurchaseOrderItemModel;
	private JTable rawMaterialPurchaseOrderItemTable;
	private JScrollPane rawMaterialPurchaseOrderItemTableScrollPane;
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel;
	/**
	 * Model column index of the current sort; it selects the order by clause in executeQuery.
	 */
	private int sortColumn;
	/**
	 * Either "asc" or "desc", appended as is to the SQL order by clause.
	 */
	private String sortDirection;
	/**
	 * Product picker opened by add; kept so a second add can close the first picker before opening
	 * another.
	 */
	private ChooseRawMaterialProduct chooseProduct;
	/**
	 * Set true around the model's own nested setValueAt calls, so writing a derived total or
	 * rotation number does not start another round of recalculation.
	 */
	private boolean refresh = false;
	/**
	 * Landed date passed in by save(long, ...); the model's save requires it to be non-empty
	 * before it creates a new stock item.
	 */
	private LightDateField landedAtWarehouseDate;
	/**
	 * First selected row index, kept up to date by the selection listener and -1 when nothing is
	 * selected; the rotation number methods use it instead of asking the table again.
	 */
	private int selectedRow;
	/**
	 * Key event being handled by a cell editor's Tab listener; cleared once the jump to the next
	 * cell has been queued.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * True only while the rotation number dialog writes a number it has already committed, so
	 * setValueAt does not mark the row as modified.
	 */
	private boolean changingRotationNumber = false;
	
	/**
	 * Model indexes of the ten columns, matching columnNames and the order of values in each row
	 * vector; setColumnSizes and setColumnCells also pass them to getColumnModel().getColumn,
	 * which takes view positions, so they assume the columns stay in model order.
	 */
	final private static int productCodeColumn = 0;
	final private static int productDescriptionColumn = 1;
	final private static int unitCostColumn = 2;
	final private static int unitCostPerColumn = 3;
	final private static int quantityOrderedColumn = 4;
	final private static int totalCostColumn = 5;
	final private static int rotationNumberColumn = 6;
	final private static int quantityReceivedColumn = 7;
	final private static int totalReceivedCostColumn = 8;
	final private static int rhdCostColumn = 9;
	
	/**
	 * Builds the model, table and scroll pane with a default sort on the first column ascending;
	 * the grid stays empty until find is called.
	 */
	RawMaterialPurchaseOrderItems(Object parent, JFrame parentFrame) 
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		rawMaterialPurchaseOrderItemModel = new RawMaterialPurchaseOrderItemModel();
		rawMaterialPurchaseOrderItemTable = new JTable(rawMaterialPurchaseOrderItemModel);
		rawMaterialPurchaseOrderItemTableScrollPane = new JScrollPane(rawMaterialPurchaseOrderItemTable);
		navigateLabel = new JLabel();			
		sortColumn = 0;
		sortDirection = "asc";
		
		// Must run after the table exists, and setupNavigationPanel must run before find or clear,
		// since both show, hide and enable the buttons it creates.
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout());	
		
		add(rawMaterialPurchaseOrderItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);			
	}

	/**
	 * Applies widths, renderers and editors, hides horizontal lines and doubles the row height so
	 * each cell has room for two lines of text.
	 */
	private void resultsTable()
	{
		rawMaterialPurchaseOrderItemTable.setPreferredScrollableViewportSize(new Dimension(750, 100));
		setColumnSizes();
		setColumnCells();
		
		rawMaterialPurchaseOrderItemTable.setShowHorizontalLines(false);
		// Doubles whatever height the table currently uses rather than setting a fixed value, so a
		// larger default font still yields two lines.
		rawMaterialPurchaseOrderItemTable.setRowHeight(rawMaterialPurchaseOrderItemTable.getRowHeight() * 2);
		
		JTableHeader tableHeader = rawMaterialPurchaseOrderItemTable.getTableHeader();
		tableHeader.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = rawMaterialPurchaseOrderItemTable.getColumnModel();
				// getColumnIndexAtX returns a view index, or -1 past the last column; converting
				// it to a model index keeps sorting tied to the model column constants even if the
				// user drags columns around.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = rawMaterialPurchaseOrderItemTable.convertColumnIndexToModel(viewColumn);
				
				if (e.getClickCount() == 1 && column != -1)
				{
					try
					{
						// Asks before sorting because find() reloads the page and would drop
						// unsaved edits. Choosing No still re-sorts; Cancel leaves the grid as it is.
						if (modified())
						{
							int option = JOptionPane.showConfirmDialog(parentFrame,
	    						"Do you want to save the changes made",
	    						"Save Changes",
	    						JOptionPane.YES_NO_CANCEL_OPTION,
	    						JOptionPane.QUESTION_MESSAGE);
							
							if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
								return;
							
							if (option == JOptionPane.YES_OPTION)
							{
								actionSave();								
							}
						}
						
						// Clicking the same header flips the direction, so clicking Total twice
						// sorts ascending then descending; clicking any other header starts again
						// at ascending.
						if (column == sortColumn) // if sorting on the same column 
						{
							if (sortDirection.equals("asc")) // change sort direction
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else // if sorting on a different column
						{
							sortDirection = "asc";
						}
						sortColumn = column; // set sort column number
						
						// Reloads from the first page with the new order; Per, Rotation Number and
						// RH&D Cost have no order by clause in executeQuery, so clicking them
						// leaves rows in database order.
						find();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}				
			}
		});
		
		rawMaterialPurchaseOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// getMinSelectionIndex returns -1 when the selection is empty, which falls to the
				// branch that disables the owner's button.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex(); 
				// Key slot 3 holds the stock item id, null for rows added through showProduct
				// until saved; the button is enabled only for rows with a stored stock item and a
				// non-blank rotation number, the same test changeRotationNumber applies.
				if (selectedRow >= 0 && rawMaterialPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3) != null)
				{
					long stockItemID = ((Long)rawMaterialPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3)).longValue();
					String rotationNumber = (String)rawMaterialPurchaseOrderItemModel.getValueAt(selectedRow, rotationNumberColumn);
					if (stockItemID > 0 && rotationNumber != null && !rotationNumber.trim().equals(""))
						setChangeRotationButtonEnabled(true);
					else
						setChangeRotationButtonEnabled(false);
				}
				else
				{
					setChangeRotationButtonEnabled(false);
				}
			}
		});

	}
	
	/**
	 * Builds the page label and the back and forward buttons; both buttons start disabled and find
	 * decides which ones to enable after each load.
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

		navigateBack.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Reloading a page runs a new query and discards edits on the current page,
					// with no save prompt on this path.
					rawMaterialPurchaseOrderItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
						
					// Each reload fires fireTableChanged(null), which makes the JTable rebuild its
					// columns from the model and clear the selection, so widths, renderers and
					// editors are reapplied and row 0 is reselected.
					setColumnSizes();
					setColumnCells();
					
					rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
					rawMaterialPurchaseOrderItemTable.requestFocus();
				
					// firstRecordSetRow is 1 only on the first page, so back is disabled exactly
					// there.
					if (rawMaterialPurchaseOrderItemModel.getFirstRecordSetRow() == 1) 
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
				
					// endOfRecords becomes true once the last loaded page reached the end of the
					// result set.
					if (rawMaterialPurchaseOrderItemModel.getEndOfRecords())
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
					// Same steps as the back button, but loads the page after the current one.
					rawMaterialPurchaseOrderItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
						
					setColumnSizes();
					setColumnCells();
						
					rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
					rawMaterialPurchaseOrderItemTable.requestFocus();
				
					if (rawMaterialPurchaseOrderItemModel.getFirstRecordSetRow() == 1) 
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
				
					if (rawMaterialPurchaseOrderItemModel.getEndOfRecords())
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

		// Label on the left half and the two buttons on the right half of a two-column grid.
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
	 * Sets preferred widths, widest for the description, and a 32-pixel header so the two-line
	 * HTML column names fit.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
				
		// Set the preferred table column widths.
		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(productCodeColumn); 
		column.setPreferredWidth(80); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn);
		column.setPreferredWidth(250); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(unitCostColumn);
		column.setPreferredWidth(50);

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(unitCostPerColumn);
		column.setPreferredWidth(50);

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(quantityOrderedColumn);
		column.setPreferredWidth(50); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(totalCostColumn);
		column.setPreferredWidth(50); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn);
		column.setPreferredWidth(70); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(quantityReceivedColumn);
		column.setPreferredWidth(50); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(totalReceivedCostColumn);
		column.setPreferredWidth(50); 

		column = rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn);
		column.setPreferredWidth(50); 
		
		JTableHeader header = rawMaterialPurchaseOrderItemTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Installs a renderer with a tooltip on every column and an editor on every editable one; each
	 * editor starts on one click, and its Tab listener moves editing around a fixed cycle: Unit
	 * Price, Quantity Ordered, Total, Rotation Number, Quantity Received, Total Received, RH&D
	 * Cost and back to Unit Price, with Shift+Tab going the other way.
	 */
	private void setColumnCells()
	{
		// Set the column header tool tips.
		TableCellRenderer headerRenderer = rawMaterialPurchaseOrderItemTable.getTableHeader().getDefaultRenderer();
		// Only a DefaultTableCellRenderer exposes tooltip and alignment setters, so other header
		// renderers keep their own look.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Raw Material Purchase Order Items");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		// Set the column cell tool tips.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);
		
		// The description column gets a multi-line renderer and editor; it has no Tab handler, so
		// Tab there follows the table's normal behaviour.
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);	
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Product description",false, false);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);	

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(unitCostColumn).setCellRenderer(renderer);

		// Amount editors use Params.amountFormat, the same format setValueAt uses to normalise
		// what the user types.
		AmountField costPrice = new AmountField();
		costPrice.setAmountFormat(Params.amountFormat);
		CellEditor editor= new CellEditor(costPrice);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						// Consuming the Tab stops the table's own Tab handling, so only the jump
						// queued by editCell moves focus.
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), rhdCostColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), quantityOrderedColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(unitCostColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost price per");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(unitCostPerColumn).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity ordered");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(quantityOrderedColumn).setCellRenderer(renderer);

		// Quantities are edited as whole numbers; setValueAt parses them again through
		// LightNumberField before storing.
		NumberField quantityOrdered = new NumberField();
		editor= new CellEditor(quantityOrdered);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), unitCostColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), totalCostColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(quantityOrderedColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(totalCostColumn).setCellRenderer(renderer);

		AmountField totalAmount = new AmountField();
		totalAmount.setAmountFormat(Params.amountFormat);
		editor= new CellEditor(totalAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), quantityOrderedColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), rotationNumberColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(totalCostColumn).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Rotation number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellRenderer(renderer);	

		TextField rotationNumber = new TextField();
		editor= new CellEditor(rotationNumber);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), totalCostColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), quantityReceivedColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellEditor(editor);
						
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity received");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(quantityReceivedColumn).setCellRenderer(renderer);

		NumberField quantityReceived = new NumberField();
		editor = new CellEditor(quantityReceived);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), rotationNumberColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), totalReceivedCostColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(quantityReceivedColumn).setCellEditor(editor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total received amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(totalReceivedCostColumn).setCellRenderer(renderer);

		AmountField totalReceivedAmount = new AmountField();
		totalReceivedAmount.setAmountFormat(Params.amountFormat);
		editor= new CellEditor(totalReceivedAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), quantityReceivedColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), rhdCostColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(totalReceivedCostColumn).setCellEditor(editor);	
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("RH&D cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn).setCellRenderer(renderer);

		AmountField rhandDCost = new AmountField();
		rhandDCost.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(rhandDCost);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(final KeyEvent ke)
				{
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t')
					{
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), totalReceivedCostColumn);
						else
							editCell(rawMaterialPurchaseOrderItemTable.getSelectedRow(), unitCostColumn);
						lastKeyEvent = null;
					}
				}
			}
		);
		rawMaterialPurchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn).setCellEditor(editor);
	}
	
	/**
	 * Scrolls so the given row's top-left corner becomes the viewport position, then repaints the
	 * main frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = rawMaterialPurchaseOrderItemTableScrollPane.getViewport();
		Rectangle rect = rawMaterialPurchaseOrderItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Queued with invokeLater so it runs after the current key event and the ending edit have
	 * finished; it selects only the target row, starts editing it and gives keyboard focus to the
	 * editor component, which the cast requires to be a DefaultCellEditor.
	 */
	private void editCell(int row, int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				rawMaterialPurchaseOrderItemTable.clearSelection();
				rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(row, row);
				rawMaterialPurchaseOrderItemTable.editCellAt(row, column);
				rawMaterialPurchaseOrderItemTable.requestFocus();
				((DefaultCellEditor) rawMaterialPurchaseOrderItemTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * Calls the owner's public no-argument actionSave; an exception thrown inside it arrives
	 * wrapped in InvocationTargetException, so its cause is rethrown for the header click handler
	 * to show.
	 */
	private void actionSave() throws Exception
	{
		try 
		{
			Class[] parameterTypes = {};
			Object[] arguments = {};
			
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
			throw (Exception) e.getCause();
		}
	}

	public void init()
	{
	}
	
	/**
	 * Forgets the current order, empties the model and hides the page controls because there is
	 * nothing to page through.
	 */
	public void clear()
	{
		purchaseOrderID = 0;

		rawMaterialPurchaseOrderItemModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * The id has to be stored first because executeQuery reads the field when it builds its SQL.
	 */
	public void find(long purchaseOrderID)
	{
		this.purchaseOrderID = purchaseOrderID;
		
		find();
	}
	
	/**
	 * A query failure is shown but does not stop the method, so the columns are still reapplied
	 * and an empty result hides the page controls.
	 */
	private void find()
	{
		try
		{
			rawMaterialPurchaseOrderItemModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();
	
		if (rawMaterialPurchaseOrderItemModel.getRowCount() < 1)
		{
			rawMaterialPurchaseOrderItemModel.clear();

			rawMaterialPurchaseOrderItemModel.clear();
			
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			
			// Selects the first row so the selection listener updates the owner's rotation button.
			rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
			rawMaterialPurchaseOrderItemTable.requestFocus();
		
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// executeQuery always loads the first page, so back starts disabled; forward is
			// enabled only when more rows remain.
			navigateBack.setEnabled(false);
			if (!rawMaterialPurchaseOrderItemModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
	}
		
	/**
	 * Stops any edit first so the pending cell text reaches setValueAt, and closes an earlier
	 * picker before opening a new one for the current supplier.
	 */
	public void add()
	{
		if (rawMaterialPurchaseOrderItemTable.isEditing())
			rawMaterialPurchaseOrderItemTable.getCellEditor().stopCellEditing();
		
		if (chooseProduct != null)
			chooseProduct.close();
		
		if (supplierID == 0)
			JOptionPane.showMessageDialog(parentFrame, "Please select a supplier", "Error", JOptionPane.ERROR_MESSAGE);
		else
			chooseProduct = new ChooseRawMaterialProduct(this, parentFrame, 2, 0, supplierID);
	}
	
	/**
	 * For each chosen product, looks up its supplier code, description, price and pricing unit,
	 * finds the warehouse's stock record for it, inserts a row below the selected one (or at the
	 * top if none is selected) and selects it. Because each new row becomes the selection, several
	 * ids keep their order: with row 3 selected, ids a and b land at rows 4 and 5.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception
	{
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(Params.amountFormat);
		
		for (int i = 0; i < productIDs.size(); i++)
		{
			long productID = productIDs.elementAt(i).longValue();
			String productCode = null;
			String description = null;
			// Reset for each product so a product with no database row gets a zero price and null
			// code and description.
			unitPrice.setAmount(0.0);
			int unitPriceUnit = 0;
			int unitPricePerQty = 0;
			
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(true);
			String unitPricePerStr = "";
			
			// The left join yields a null product code when the product has no entry for this
			// supplier, while description and price still come from the product.
			String query = " select tblRawMaterialProductSupplier.ProductCode," +
						   "        tblRawMaterialProduct.Description," +
						   "        tblRawMaterialProduct.PurchasePrice," +
						   "        tblRawMaterialProduct.PurchasePriceUnit," +
						   "        tblRawMaterialProduct.PurchasePricePerQty" +
						   " from   tblRawMaterialProduct left join tblRawMaterialProductSupplier on" +
						   "     tblRawMaterialProductSupplier.RawMaterialProductID = tblRawMaterialProduct.ID and" +
						   "    tblRawMaterialProductSupplier.SupplierID = " + supplierID +
						   " where  tblRawMaterialProduct.ID = " + productID;
			try 
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					float purchasePrice = resultSet.getFloat(3);
					unitPriceUnit = resultSet.getInt(4);
					unitPricePerQty = resultSet.getInt(5);					
					
					if (productCode != null)
						productCode = productCode.trim();
					if (description != null)
						description = description.trim();
					
					unitPrice.setAmount(purchasePrice);
					
					// Builds the Per text: a per quantity of 1000 with unit 1 gives "1,000" in an
					// English locale, and any other unit index appends its name from
					// RawMaterialProduct.purchasePriceUnits.
					unitPricePerStr = numberFormat.format(unitPricePerQty);
					if (unitPriceUnit != 1)
						unitPricePerStr += " " + RawMaterialProduct.purchasePriceUnits[unitPriceUnit];
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			int rowId = 0;
			if (rawMaterialPurchaseOrderItemTable.getSelectedRowCount() > 0)
			{
				rowId = rawMaterialPurchaseOrderItemTable.getSelectedRow();
				rowId++;
			}
			
			// Stays 0 when the warehouse has no stock record for the product; the model's save
			// creates one if a warehouse is set.
			long stockID = 0;
			query = " select ID from   tblRawMaterialStock" +
					" where  RawMaterialProductID = " + productID + 
					" and    WarehouseID = " + warehouseID;
			try 
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					stockID = resultSet.getLong(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// addRow marks the row as modified so it is inserted on the next save. The key slots
			// are filled before any value because setValueAt on the unit price reads key slot 5 as
			// the divisor of the total; slot 0, the item id, stays null until save.
			rawMaterialPurchaseOrderItemModel.addRow(rowId);
			rawMaterialPurchaseOrderItemModel.setKeyValueAt(new Long(productID), rowId, 1);
			rawMaterialPurchaseOrderItemModel.setKeyValueAt(new Long(stockID), rowId, 2);
			rawMaterialPurchaseOrderItemModel.setKeyValueAt(new Integer(unitPriceUnit), rowId, 4);
			rawMaterialPurchaseOrderItemModel.setKeyValueAt(new Integer(unitPricePerQty), rowId, 5);
			rawMaterialPurchaseOrderItemModel.setValueAt(productCode, rowId, 0);
			rawMaterialPurchaseOrderItemModel.setValueAt(description, rowId, 1);
			// Storing the price through setValueAt also recalculates the total, which is 0 here
			// since no quantity has been entered yet.
			rawMaterialPurchaseOrderItemModel.setValueAt(unitPrice.getText(), rowId, 2);
			rawMaterialPurchaseOrderItemModel.setValueAt(unitPricePerStr, rowId, 3);

			// addRow fired fireTableChanged(null), so the column setup must be applied again
			// before selecting and scrolling to the new row.
			setColumnSizes();
			setColumnCells();

			rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
		}
	}
	
	/**
	 * Reloads the RH&D rate only once a warehouse is known, since the rate query filters on it.
	 */
	public void setSupplier(int supplierID) throws Exception
	{
		this.supplierID = supplierID;
		if (warehouseID != 0)
			getWarehouseRHD();
	}
	
	/**
	 * Always reloads the rate; with supplier 0 only rate rows with a null or 0 supplier can match.
	 */
	public void setWarehouse(int warehouseID) throws Exception
	{
		this.warehouseID = warehouseID;
		getWarehouseRHD();
	}
	
	/**
	 * Picks the rate dated on the owner's placed-with-supplier date, or today when that is empty:
	 * the newest row effective on or before that date, with rows for this supplier sorted ahead of
	 * rows with supplier 0; where rows with a null supplier fall depends on the database's null
	 * ordering.
	 */
	private void getWarehouseRHD() throws Exception
	{
		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		effectiveDate.setDate(getPlacedWithSupplierDate());
		if (effectiveDate.getText().equals(""))
			effectiveDate.setDate(Params.getCurrentDate());
		
		String query = " select tblWarehouseRHD.Cost," +
					   "\t tblWarehouseRHD.CostPer," +
					   "        tblWarehouse.HalfRateVolume" +
					   " from\t tblWarehouseRHD left join tblWarehouse on" +
					   "     tblWarehouse.ID = tblWarehouseRHD.WarehouseID" +
					   " where\t tblWarehouseRHD.WarehouseID = " + warehouseID + 
					   " and    (tblWarehouseRHD.SupplierID is null" +
					   " or tblWarehouseRHD.SupplierID = 0" +
					   " or tblWarehouseRHD.SupplierID = " + supplierID + ")" +
					   " and    tblWarehouseRHD.EffectiveDate <= " + effectiveDate.getDBQueryDate() +
					   " order by tblWarehouseRHD.SupplierID desc," +
					   " tblWarehouseRHD.EffectiveDate desc";
		
		try 
		{
			// Runs on Params.db_statement2, leaving any open result set on Params.db_statement
			// untouched.
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			if (resultSet.next())
			{
				warehouseRHDCost = resultSet.getFloat(1);
				warehouseRHDCostPer = resultSet.getInt(2);
				warehouseHalfRateVolume = resultSet.getFloat(3);
			}
			else
			{
				warehouseRHDCost = 0;
				warehouseRHDCostPer = 0;
				warehouseHalfRateVolume = 0;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Stores the order id and the landed date used for new stock items, then writes the modified
	 * rows.
	 */
	public void save(long purchaseOrderID, LightDateField landedAtWarehouseDate) throws Exception
	{
		this.purchaseOrderID = purchaseOrderID;
		this.landedAtWarehouseDate = landedAtWarehouseDate;
		
		save();
	}
	
	/**
	 * Stopping the edit first pushes the open editor's text through setValueAt so that row is
	 * included; neither this method nor the model's save commits.
	 */
	private void save() throws Exception
	{
		if (rawMaterialPurchaseOrderItemTable.isEditing())
			rawMaterialPurchaseOrderItemTable.getCellEditor().stopCellEditing();
			
		try
		{
			rawMaterialPurchaseOrderItemModel.save();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * After confirmation, deletes the selected rows from the last one back to the first so the
	 * indexes still to be deleted stay valid; with rows 2 and 5 selected, row 5 goes first. A
	 * successful run ends with a commit on Params.db, and a failed commit is rolled back and
	 * reported.
	 */
	public void delete() throws Exception
	{	
		if (rawMaterialPurchaseOrderItemTable.isEditing())
			rawMaterialPurchaseOrderItemTable.getCellEditor().stopCellEditing();

		int option = JOptionPane.showConfirmDialog(parentFrame,
		"Delete the selected record(s)",
		"Delete",
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE);
	
		if (option != JOptionPane.YES_OPTION)
			return;
				
		int rowId = 0;
		if (rawMaterialPurchaseOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = rawMaterialPurchaseOrderItemTable.getSelectedRow();
			// The selected indexes are read once before the loop, because each deletion moves the
			// selection.
			int[] selectRows = rawMaterialPurchaseOrderItemTable.getSelectedRows();
			for (int i = rawMaterialPurchaseOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];

				try
				{
					rawMaterialPurchaseOrderItemModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
			
				// Moves the selection to the row above the deleted one, or to row 0 when the first
				// row was removed.
				if (rawMaterialPurchaseOrderItemModel.getRowCount() > 0)
				{
					rawMaterialPurchaseOrderItemTable.clearSelection();
					if (rowId == 0)
						rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
					else
						rawMaterialPurchaseOrderItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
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
				catch(SQLException e) {}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}
	
	/**
	 * True while the model holds any added or edited row that has not been saved.
	 */
	public boolean modified()
	{
		return rawMaterialPurchaseOrderItemModel.modified(); 
	}
	
	/**
	 * Asks the owner for its placed-with-supplier date as a display string and parses it through a
	 * LightDateField in the application's date formats; reflection failures are passed up to
	 * getWarehouseRHD.
	 */
	private Calendar getPlacedWithSupplierDate() throws Exception
	{
		LightDateField placedWithSupplierDate = new LightDateField();
		placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		try 
		{
			Class[] parameterTypes = {};
			Object[] arguments = {};
			
			Method getPlacedWithSupplierDateMethod = parent.getClass().getMethod("getPlacedWithSupplierDate", parameterTypes);
			placedWithSupplierDate.setDate((String)getPlacedWithSupplierDateMethod.invoke(parent, arguments));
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
			throw e;
		}
		
		return placedWithSupplierDate.getDate();
	}

	/**
	 * getMethod matches parameter types exactly, so the owner must declare setTotalAmount(Float)
	 * with the boxed type; any failure only prints a stack trace.
	 */
	private void setTotalAmount(float amount)
	{
		try 
		{
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(amount)};
			
			Method setTotalAmountMethod = parent.getClass().getMethod("setTotalAmount", parameterTypes);
			setTotalAmountMethod.invoke(parent, arguments);
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as setTotalAmount, carrying the received total.
	 */
	private void setTotalReceivedAmount(float amount)
	{
		try 
		{
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(amount)};
			
			Method setTotalReceivedAmountMethod = parent.getClass().getMethod("setTotalReceivedAmount", parameterTypes);
			setTotalReceivedAmountMethod.invoke(parent, arguments);
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The owner must declare setChangeRotationButtonEnabled(Boolean) with the boxed type for this
	 * call to reach it.
	 */
	private void setChangeRotationButtonEnabled(boolean enabled)
	{
		try 
		{
			Class[] parameterTypes = {Boolean.class};
			Object[] arguments = {new Boolean(enabled)};
			
			Method setChangeRotationButtonEnabledMethod = parent.getClass().getMethod("setChangeRotationButtonEnabled", parameterTypes);
			setChangeRotationButtonEnabledMethod.invoke(parent, arguments);
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts only the rows of the current page, including rows added but not yet saved.
	 */
	public int getNumberOfItems()
	{
		return rawMaterialPurchaseOrderItemModel.getRowCount();
	}
	
	/**
	 * Opens the change dialog only for a selected row whose stock item exists and whose rotation
	 * number is not blank, the same rule that enables the owner's button.
	 */
	public void changeRotationNumber() throws Exception
	{
		if (rawMaterialPurchaseOrderItemTable.isEditing())
			rawMaterialPurchaseOrderItemTable.getCellEditor().stopCellEditing();
	
		if (rawMaterialPurchaseOrderItemTable.getSelectedRowCount() <= 0)
			return;
		
		if (rawMaterialPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3) == null)
			return;
		
		// Key slot 0 holds an Integer item id and slot 3 a Long stock item id, so the casts follow
		// the types put there by loadRecordSet and save.
		int itemID = ((Integer)rawMaterialPurchaseOrderItemModel.getKeyValueAt(selectedRow, 0)).intValue();
		long stockItemID = ((Long)rawMaterialPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3)).longValue();
		String rotationNumber = (String)rawMaterialPurchaseOrderItemModel.getValueAt(selectedRow, 6);
		if (stockItemID > 0 && rotationNumber != null && !rotationNumber.trim().equals(""))
		{
			try
			{
				changeRotationNumber(itemID, stockItemID, rotationNumber);
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}
	
	/**
	 * Shows a modal dialog with the old number read-only and a field for the new one. Okay checks
	 * that the new number is not empty and whether any stock item already uses it, then updates
	 * that stock item and commits at once, apart from the grid's own save, before showing the
	 * number in the grid and closing.
	 */
	private void changeRotationNumber(final long itemID, final long stockItemID, String rotationNumber) throws Exception
	{
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Change Rotation Number", true);
		final TextField oldRotationNumber = new TextField(8);
		final TextField newRotationNumber = new TextField(8);
		final JButton okay = new JButton("Okay");

		oldRotationNumber.setEditable(false);
		oldRotationNumber.setBackground(Params.noEditColour);
		oldRotationNumber.setText(rotationNumber);
		okay.setMnemonic('O');
		
		okay.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// An empty field keeps the dialog open and returns focus to the field.
					if (newRotationNumber.getText().equals(""))
					{
						newRotationNumber.requestFocus();
						JOptionPane.showMessageDialog(parentFrame, "Please enter a new rotation number", "Error", JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						boolean exists = false;
						String query = " select 0 from   tblRawMaterialStockItem" +
									   " where  RotationNumber = '" + StringManager.SQLStringFormat(newRotationNumber.getText().trim()) + "'";
						try 
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
								exists = true;
							resultSet.close();
						}
						catch (SQLException ex)
						{
							newRotationNumber.requestFocus();
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						if (exists)
						{
							newRotationNumber.requestFocus();
							int option = JOptionPane.showConfirmDialog(parentFrame,
								"Rotation number " + newRotationNumber.getText() + " already exists, do you want to continue?",
								"Duplicate Rotation Number",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						
							// Only an explicit No stops the change; closing the prompt returns
							// CLOSED_OPTION and the update goes ahead.
							if (option == JOptionPane.NO_OPTION)
								return;
						}
						
						try
						{
							query = " update tblRawMaterialStockItem set" +
									"    RotationNumber = '" + StringManager.SQLStringFormat(newRotationNumber.getText()) + "'" +
									" where  ID = " + stockItemID;
							Params.db_statement.executeUpdate(query);
							Params.db.commit();

							// The flag stops setValueAt from marking the row as modified, since
							// the database already holds the new number.
							changingRotationNumber = true;
							rawMaterialPurchaseOrderItemModel.setValueAt(newRotationNumber.getText(), selectedRow, 6);
							changingRotationNumber = false;
							
							dialog.dispose();
						}
						catch (SQLException ex)
						{
							try
							{
								Params.db.rollback();
							}
							catch (SQLException e1) {}
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
						}
						catch (Exception ex)
						{
							try
							{
								Params.db.rollback();
							}
							catch (SQLException e1) {}
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
    
		// Puts the cursor in the new number field as soon as the dialog appears.
		dialog.addWindowListener(
            new WindowAdapter()
			{
                public void windowOpened(WindowEvent e)
				{
                	newRotationNumber.requestFocus();
                }
            }
        );
    
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Old rotation number: "));
		labelsPanel.add(new JLabel("New rotation number: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));

		JPanel oldRotationNumberPanel = new JPanel();
		oldRotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oldRotationNumberPanel.add(oldRotationNumber);
		fieldsPanel.add(oldRotationNumberPanel);

		JPanel newRotationNumberPanel = new JPanel();
		newRotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		newRotationNumberPanel.add(newRotationNumber);
		fieldsPanel.add(newRotationNumberPanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);

		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
			
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(detailsPanel, constraints);
		dialogPanel.add(detailsPanel);

		// Leaves a 10-pixel gap between the fields and the Okay button.
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(okay, constraints);
		dialogPanel.add(okay);

		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);
		dialog.pack();
		
		// Centres the dialog on screen: a 300 by 100 dialog on a 1920 by 1080 screen goes to (810,
		// 490). The oversize checks only change the copy used for this arithmetic, not the
		// dialog's size.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
		dialog.setVisible(true);
	}
	
	/**
	 * Holds one page of items: rows has the display strings for the ten columns, keys holds the
	 * ids in parallel at the same indexes, and modifiedRows lists the row indexes added or edited
	 * since the last load or save. addRow and deleteRow shift modifiedRows so its indexes keep
	 * pointing at the same rows.
	 */
	class RawMaterialPurchaseOrderItemModel extends AbstractTableModel 
	{
		/**
		 * Built by executeQuery and run again by every page move, so paging keeps the sort that
		 * was in force when the search ran.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by paging, getNumRecords, checkDBRow and getItemID; each use opens and closes its
		 * own result here.
		 */
		ResultSet resultSet;
		/**
		 * HTML labels let each header use two centred lines.
		 */
		String[] columnNames = {
				"<html><div align=center><small>Product<br>Code</small></div></html>",
				"<html><div align=center><small>Description</small></div></html>",
				"<html><div align=center><small>Unit<br>Price</small></div></html>",
				"<html><div align=center><small>Per</small></div></html>",
				"<html><div align=center><small>Quantity<br>Ordered</small></div></html>",
				"<html><div align=center><small>Total</small></div></html>",
				"<html><div align=center><small>Rotation<br>Number</small></div></html>",
				"<html><div align=center><small>Quantity<br>Received</small></div></html>",
				"<html><div align=center><small>Total<br>Received</small></div></html>",		
				"<html><div align=center><small>RH&D<br>Cost</small></div></html>"};
		
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Paging state: firstRecordSetRow and lastRecordSetRow are the 1-based positions of the
		 * first and last rows on the page within the full result, numRecords is the total count,
		 * and numRecordSetRows is the page size.
		 */
		boolean endOfRecords = false; 
		int firstRecordSetRow = 1; // holds the row number of the first result set row
		int lastRecordSetRow = 0; // holds the row number of the last result set row
		int numRecords = 0; // holds the total number of records
		int numCurrentSetRows = 0; // holds the number of rows in the current set
		int numRecordSetRows = 5000;
		
		public RawMaterialPurchaseOrderItemModel()
		{
		}
		
		/** executeQuery
		 * executes a DB query and displays the result in a table
		 */
		public void executeQuery() throws Exception
		{
			// The select order matches the getXxx indexes in loadRecordSet; the supplier join can
			// give a null product code.
			query = " select tblRawMaterialPOItem.ItemID," +
					"\t tblRawMaterialPOItem.RawMaterialProductID," +
					"\t tblRawMaterialPOItem.RawMaterialStockID," +
					"\t tblRawMaterialProductSupplier.ProductCode," +
					"\t tblRawMaterialProduct.Description," +
					"        tblRawMaterialProduct.PurchasePriceUnit," +
					"        tblRawMaterialProduct.PurchasePricePerQty," +
					"\t tblRawMaterialPOItem.UnitCost," +
					"\t tblRawMaterialPOItem.QuantityOrdered," +
					"\t tblRawMaterialPOItem.TotalCost," +
					"\t tblRawMaterialPOItem.QuantityReceived," +
					"\t tblRawMaterialPOItem.TotalReceivedCost" +
					" from   (tblRawMaterialPOItem left join tblRawMaterialProduct on" +
					"\t tblRawMaterialProduct.ID = tblRawMaterialPOItem.RawMaterialProductID)" +
					" left join tblRawMaterialProductSupplier on" +
					"     tblRawMaterialProductSupplier.RawMaterialProductID = tblRawMaterialProduct.ID and" +
					"    tblRawMaterialProductSupplier.SupplierID = " + supplierID +
					" where\t tblRawMaterialPOItem.RawMaterialPOID = " + purchaseOrderID;
			
			// Uses the same joins and filter without ordering, so its count matches the number of
			// rows the main query can return.
			countQuery = " select count(*)" +
						 " from   (tblRawMaterialPOItem left join tblRawMaterialProduct on" +
						 "     tblRawMaterialProduct.ID = tblRawMaterialPOItem.RawMaterialProductID)" +
						 " left join tblRawMaterialProductSupplier on" +
						 "     tblRawMaterialProductSupplier.RawMaterialProductID = tblRawMaterialProduct.ID and" +
						 "    tblRawMaterialProductSupplier.SupplierID = " + supplierID +
						 " where  tblRawMaterialPOItem.RawMaterialPOID = " + purchaseOrderID;
			
			// Only these seven columns add an order by clause; the others leave the database's
			// natural order.
			if (sortColumn == productCodeColumn)
			{
				query += " order by tblRawMaterialProductSupplier.ProductCode " + sortDirection;
			}
			if (sortColumn == productDescriptionColumn)
			{
				query += " order by tblRawMaterialProduct.Description " + sortDirection;
			}
			if (sortColumn == unitCostColumn)
			{
				query += " order by tblRawMaterialPOItem.UnitCost " + sortDirection;
			}
			if (sortColumn == quantityOrderedColumn)
			{
				query += " order by tblRawMaterialPOItem.QuantityOrdered " + sortDirection;
			}
			if (sortColumn == totalCostColumn)
			{
				query += " order by tblRawMaterialPOItem.TotalCost " + sortDirection;
			}
			if (sortColumn == quantityReceivedColumn)
			{
				query += " order by tblRawMaterialPOItem.QuantityReceived " + sortDirection;
			}
			if (sortColumn == totalReceivedCostColumn)
			{
				query += " order by tblRawMaterialPOItem.TotalReceivedCost " + sortDirection;
			}
			
			try
			{
	    		// A failed count is shown but loading goes on, with numRecords keeping its earlier
	    		// value.
	    		getNumRecords();
	     	}
	     	catch (Exception ex)
	     	{
	     		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    	}

			// Resetting the counters makes nextRecordSet start from the first row instead of
			// skipping.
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
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * Does nothing once the end is reached; otherwise drops the current page, including
		 * unsaved edits, reruns the query and calls next() lastRecordSetRow times to skip rows
		 * already shown, leaving firstRecordSetRow one past them before the next page loads.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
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
			catch(Exception e) 
			{
				throw e;
			}
			resultSet.close();
		}
		
		
		/**
		 * Does nothing on the first page; otherwise reruns the query and skips to the start of the
		 * previous page. With 12000 rows on the third page (10001 to 12000, 2000 rows), it skips
		 * 12000 - (2000 + 5000) = 5000 rows, sets lastRecordSetRow to 5000, and loading then shows
		 * rows 5001 to 10000.
		 */
		public void previousRecordSet() throws Exception
		{	
			if (firstRecordSetRow == 1)
				return;
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			if (firstRecordSetRow > 1)
			{
				// Going back always leaves rows after the page, so the end flag is cleared for the
				// forward button.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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
		 * Turns up to one page of result rows into display strings and keys. One formatting field
		 * per numeric column is reused for every row, and for each item a second query fetches the
		 * stock item with the earliest landed date for its id, rotation number and RH&D cost;
		 * items without one keep id 0, an empty rotation number and a zero cost.
		 */
		private void loadRecordSet() throws Exception
		{
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(Params.amountFormat);
			LightNumberField quantityOrdered = new LightNumberField();
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			LightNumberField quantityReceived = new LightNumberField();
			LightAmountField totalReceivedCost = new LightAmountField();
			totalReceivedCost.setAmountFormat(Params.amountFormat);
			LightAmountField RHAndDCost = new LightAmountField();
			RHAndDCost.setAmountFormat(Params.amountFormat);
			
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(true);
			
			// Counts this page only, while lastRecordSetRow keeps growing from wherever skipping
			// left it.
			numCurrentSetRows = 0; // counts the total number of rows retrieved
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (! resultSet.next()) 
				{
					endOfRecords = true;
					break;
				}
				int itemID = resultSet.getInt(1);
				long productID = resultSet.getLong(2);
				long stockID = resultSet.getLong(3);
				String productCode = resultSet.getString(4);
				String productDescription = resultSet.getString(5);
				int unitPriceUnit = resultSet.getInt(6);
				int unitPricePerQty = resultSet.getInt(7);
				unitPrice.setAmount(resultSet.getFloat(8));
				quantityOrdered.setNumber(resultSet.getInt(9));
				totalCost.setAmount(resultSet.getFloat(10));
				quantityReceived.setNumber(resultSet.getInt(11));
				totalReceivedCost.setAmount(resultSet.getFloat(12));
				
				long stockItemID = 0;
				String rotationNumber = "";
				RHAndDCost.setAmount(0.0);
				String query2 = " select ID," +
								"\t     RotationNumber," +
								"\t     RHAndDCost" +
								" from   tblRawMaterialStockItem" +
								" where  RawMaterialPurchaseOrderID = " + purchaseOrderID +
								" and    RawMaterialPurchaseOrderItemID = " + itemID +
								" order by LandedAtWarehouseDate";
					// Runs on Params.db_statement2 because a JDBC Statement closes its open
					// ResultSet when it runs another query, and the outer result set on
					// Params.db_statement is still being read.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					if (resultSet2.next())
					{
						stockItemID = resultSet2.getLong(1);
						rotationNumber = resultSet2.getString(2);
						RHAndDCost.setAmount(resultSet2.getDouble(3));
					}
					resultSet2.close();
				
				if (productCode != null)
					productCode = productCode.trim();
				if (productDescription != null)
					productDescription = productDescription.trim();
				if (rotationNumber != null)
					rotationNumber = rotationNumber.trim();
				
				// Same Per text as showProduct: a per quantity of 500 with unit 1 shows "500",
				// other units add their name.
				String unitPricePerStr = numberFormat.format(unitPricePerQty);
				if (unitPriceUnit != 1)
					unitPricePerStr += " " + RawMaterialProduct.purchasePriceUnits[unitPriceUnit];
				
				//add the row to the rows record set
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productCode);
				newRow.addElement(productDescription);
				newRow.addElement(unitPrice.getText()); 
				newRow.addElement(unitPricePerStr); 
				newRow.addElement(quantityOrdered.getText()); 
				newRow.addElement(totalCost.getText()); 
				newRow.addElement(rotationNumber); 
				newRow.addElement(quantityReceived.getText());  
				newRow.addElement(totalReceivedCost.getText());  
				newRow.addElement(RHAndDCost.getText());  

				rows.addElement(newRow);
				
				//add the row key to the keys record set.
				Vector<Object> newKey = new Vector<Object>();
				// Key slots in order: item id, product id, stock id, stock item id, price unit,
				// per quantity.
				newKey.addElement(new Integer(itemID));
				newKey.addElement(new Long(productID));
				newKey.addElement(new Long(stockID));
				newKey.addElement(new Long(stockItemID));
				newKey.addElement(new Integer(unitPriceUnit));
				newKey.addElement(new Integer(unitPricePerQty));
				keys.addElement(newKey);

				numCurrentSetRows++; // increase the number of rows in this set
				lastRecordSetRow++; // increase the number of rows retrieved
			}
			// After a full page, one more next() checks whether rows remain; with exactly 5000
			// rows the flag is set at once and the forward button stays disabled.
			if (! endOfRecords && ! resultSet.next())
			{
				endOfRecords = true;
			}
			
			try
			{
				// A null event makes the JTable treat the change as a new structure, rebuilding
				// its columns and clearing the selection.
				fireTableChanged(null); // notify everyone that we have a new table.
			}
			catch (Exception e) {}

			// With 12000 rows on the second page the label reads "Records 5001 to 10000 [of
			// 12000]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/** clear
		 * clears the data from the table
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
			catch (Exception e) {}
		}
		
		/**
		 * Inserts an empty row and empty keys at rowId and marks it modified. Pending indexes at
		 * or after rowId first move down by one: with {2, 5} pending and an insert at 3, the list
		 * becomes {2, 6} and then 3 is added.
		 */
		public void addRow(int rowId)
		{
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			// rows and keys are inserted at the same index so they stay aligned.
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
		   	if (modifiedRows.indexOf(new Integer(rowId)) < 0)
		   		modifiedRows.addElement(new Integer(rowId));
		   	
			try
			{
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}
		
		/**
		 * Removes a row from the page. A row already stored is first checked against
		 * tblRawMaterialStockItem and refused if a stock item refers to it, otherwise its item is
		 * deleted and the counters drop by one; a row never saved is only removed from the
		 * vectors. The change is not committed here.
		 */
		public void deleteRow(int rowId) throws Exception
		{	
		    try
		    {
			    if (checkDBRow(rowId))
			    {
					int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					boolean assigned = false;
					
					String query = " select 0 from   tblRawMaterialStockItem" +
								   " where  RawMaterialPurchaseOrderID = " + purchaseOrderID +
								   " and    RawMaterialPurchaseOrderItemID = " + itemID;
					try 
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							assigned = true;
						resultSet.close();
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					
					if (assigned)
						throw new Exception("Purchase order item has been assigned to a stock item");
					
					String delete = " delete from tblRawMaterialPOItem" +
									" where  RawMaterialPOID = " + purchaseOrderID +
									" and    ItemID = " + itemID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
			    }
		    }
		    catch (SQLException ex)
		    {
	    		throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		    catch (Exception e)
		    {
		    	throw e;
		    }
		    
		    // Vector.remove(Object) removes by equality, so the boxed Integer removes the value
		    // rowId rather than the element at position rowId.
		    if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
		    	modifiedRows.remove(new Integer(rowId));
		    
		    // Pending indexes above the deleted row move up by one: with {1, 4, 7} pending and row
		    // 4 deleted, the list becomes {1, 6}.
		    for (int i = 0; i < modifiedRows.size(); i++)
		    {
		    	int row = (modifiedRows.elementAt(i)).intValue();
		    	if (row > rowId)
		    		modifiedRows.setElementAt(new Integer(row - 1), i);
		    }
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			
			// Unlike fireTableChanged(null), this event keeps the column setup, so delete does not
			// need to reapply it.
			fireTableRowsDeleted(rowId, rowId);
			
			// Only the ordered total is sent to the owner again after a removal.
			calculateTotalAmount();
		}
		
		/**
		 * Writes every pending row: checks the required cells, parses the display strings back to
		 * numbers, creates the warehouse stock record if missing, updates or inserts the purchase
		 * order item, and when a rotation number is set creates or updates the stock item. If
		 * anything throws, the stock and stock item ids given out during this call are reset to 0
		 * so a retry creates them again; the pending list is cleared only after every row
		 * succeeded.
		 */
		public void save() throws Exception
		{
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(Params.amountFormat);
			LightNumberField quantityOrdered = new LightNumberField();
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.amountFormat);
			LightNumberField quantityReceived = new LightNumberField();
			LightAmountField totalReceivedCost = new LightAmountField();
			totalReceivedCost.setAmountFormat(Params.amountFormat);
			int currQuantityReceived = 0;
			Vector<Integer> newStockItemRows = new Vector<Integer>();
			Vector<Integer> newStockRows = new Vector<Integer>();
			
			String saveStatement = "";
			
			try
			{
			for (int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Column constants and literal indexes point at the same cells: 1 description, 2
				// unit price, 4 quantity ordered, 5 total.
				if (((String)getValueAt(rowId, productDescriptionColumn)) == null || ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception ("Please select a product");

				if (((String)getValueAt(rowId, unitCostColumn)) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception ("Please enter a unit price");

				if (((String)getValueAt(rowId, quantityOrderedColumn)) == null || ((String)getValueAt(rowId, 4)).equals(""))
					throw new Exception ("Please enter a quantity ordered");

				if (((String)getValueAt(rowId, totalCostColumn)) == null || ((String)getValueAt(rowId, 5)).equals(""))
					throw new Exception ("Please enter a total item amount");
				
				// Key slot 1 is always set by showProduct or loadRecordSet, so the unboxing has a
				// value for every row in the grid.
				long productID = (Long)getKeyValueAt(rowId, 1);
				long stockID = 0;
				if (getKeyValueAt(rowId, 2) != null)
					stockID = ((Long)getKeyValueAt(rowId, 2)).longValue();

				// Reset for each row so a blank received cell saves as 0 rather than the previous
				// row's quantity.
				quantityReceived.setNumber(0);
				
				try
				{
					unitPrice.setAmount((String)getValueAt(rowId, unitCostColumn));
				} catch (Exception e) {}
				try
				{
					quantityOrdered.setNumber((String)getValueAt(rowId, quantityOrderedColumn));
				} catch (Exception e) {}
				try
				{
					totalCost.setAmount((String)getValueAt(rowId, totalCostColumn));
				} catch (Exception e) {}
				
				String rotationNumber = (String)getValueAt(rowId, rotationNumberColumn);
				try
				{
					quantityReceived.setNumber((String)getValueAt(rowId, quantityReceivedColumn));
				} catch (Exception e) {}
				try
				{
					totalReceivedCost.setAmount((String)getValueAt(rowId, totalReceivedCostColumn));
				} catch (Exception e) {}

				int itemID = 0;
				
				// A product with no stock record in this warehouse gets one with a quantity of 0;
				// the new id is also written into key slot 2 so later saves reuse it.
				if (stockID == 0 && warehouseID != 0)
				{
					try 
					{
						stockID = (int) IDGenerator.getID("tblRawMaterialStock", "ID");
						setKeyValueAt(new Long(stockID), rowId, 2);
						newStockRows.addElement(new Integer(rowId));
						
						saveStatement = " insert into tblRawMaterialStock" +
										"   (ID," +
										"    RawMaterialProductID," +
										"    WarehouseID," +
										"    TotalQuantity)" +
										" values (" +
										stockID + "," +
										productID + "," +
										warehouseID + "," +
										0 + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
			    	catch (Exception e)
			    	{
			    		throw e;
			    	}
			    }				
				try
				{
				    // Decides between update and insert by asking the database whether the row's
				    // item id exists for this order.
				    if (checkDBRow(rowId))
				    {
						itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						String query = " select QuantityReceived" +
									   " from\t tblRawMaterialPOItem" +
									   " where\t RawMaterialPOID = " + purchaseOrderID +
									   " and\t ItemID = " + itemID;
						try 
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
								currQuantityReceived = resultSet.getInt(1);
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						saveStatement = " update tblRawMaterialPOItem set" +
										"    RawMaterialStockID = " + stockID + "," +
										"\t UnitCost = " + unitPrice.getAmount() + "," +
										"\t QuantityOrdered = " + quantityOrdered.getNumber() + "," +
										"\t TotalCost = " + totalCost.getAmount() + "," +
										"\t QuantityReceived = " + quantityReceived.getNumber() + "," +
										"\t TotalReceivedCost = " + totalReceivedCost.getAmount() +
										" where\t RawMaterialPOID = " + purchaseOrderID +
										" and\t ItemID = " + itemID;
						try 
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
				    }
				    else
				    {
				    	// A new item gets the highest item id on this order plus one: with items
				    	// 1, 2 and 5 stored it gets 6.
				    	itemID = getItemID();
				    	setKeyValueAt(new Integer(itemID), rowId, 0);

						saveStatement = " insert into tblRawMaterialPOItem" +
										"   (RawMaterialPOID," +
										"    ItemID," +
										"    RawMaterialProductID," +
										"    RawMaterialStockID," +
										"    UnitCost," +
										"    QuantityOrdered," +
										"    TotalCost," +
										"    QuantityReceived," +
										"    TotalReceivedCost)" +
										" values (" +
										purchaseOrderID + "," +
										itemID + "," +
										productID + "," +
										stockID + "," +
										unitPrice.getAmount() + "," +
										quantityOrdered.getNumber() + "," +
										totalCost.getAmount() + "," +
										quantityReceived.getNumber() + "," +
										totalReceivedCost.getAmount() + ")";
							
						try 
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
				    }
				}
				catch (Exception e)
				{
					throw e;
				}
				
				// Only rows with a rotation number touch stock items; rows without one are saved
				// as purchase order items only.
				if (rotationNumber != null && !rotationNumber.trim().equals(""))
				{
					int qtyReceived = quantityReceived.getNumber();
					LightAmountField RHAndDCost = new LightAmountField();
					RHAndDCost.setAmountFormat(Params.amountFormat);
					// Uses the RH&D amount typed in the grid when it parses to a non-zero value.
					if (((String)getValueAt(rowId, rhdCostColumn)) != null && !((String)getValueAt(rowId, 9)).equals(""))
					{
						try
						{
							RHAndDCost.setAmount((String)getValueAt(rowId, 9));
						} catch (Exception e) {}
					}
					// A zero amount falls back to the warehouse rate when the rate is per unit: a
					// rate of 0.50 with 200 received gives 100.00; other CostPer values leave 0.
					if (RHAndDCost.getAmount() == 0)
					{
						float rhdCost = warehouseRHDCost;
						if (warehouseRHDCostPer == 1)
							RHAndDCost.setAmount(rhdCost * qtyReceived);
					}
					
					// A missing or zero stock item id means no stock item exists yet, so one is
					// created; the landed date and a non-zero received quantity are required
					// first.
					if (getKeyValueAt(rowId, 3) == null || ((Long)getKeyValueAt(rowId, 3)).longValue() == 0)// New Stock Item
					{
						if (landedAtWarehouseDate.getText().equals(""))
							throw new Exception("Please enter a landed at warehouse date");
						
						if (quantityReceived.getNumber() == 0)
							throw new Exception("Please enter a quantity received");
						
						// The rotation number is escaped and quoted here, so later uses in this
						// branch, including the duplicate prompt, show the quoted form.
						rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber) + "'";
						
						boolean exists = false;
						
						query = " select 0 from   tblRawMaterialStockItem" +
								" where  RotationNumber = " + rotationNumber;
						try 
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
								exists = true;
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						// Answering No blanks the rotation cell and ends the save early, leaving
						// the pending list as it was so the rows can be saved again.
						if (exists)
						{
							int option = JOptionPane.showConfirmDialog(parentFrame,
								"Rotation number " + rotationNumber + " already exists, do you want to continue?",
								"Duplicate Rotation Number",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
							
							if (option == JOptionPane.NO_OPTION)
							{
								setValueAt("", rowId, 6);
								return;
							}
						}
						
						long stockItemID = 0;
						try
						{
							// The new stock item id goes into key slot 3 at once, which also makes
							// the rotation cell read-only through isCellEditable.
							stockItemID = IDGenerator.getID("tblRawMaterialStockItem", "ID");
							setKeyValueAt(new Long(stockItemID), rowId, 3);
							newStockItemRows.addElement(new Integer(rowId));
						}
						catch (Exception e)
						{
							throw e;
						}
					
						// The landed quantity and current quantity both start at the received
						// quantity, and the item is stored as not frozen with the RH&D cost worked
						// out above.
						saveStatement = " insert into tblRawMaterialStockItem" +
										"   (ID," +
										"    RawMaterialStockID," +
										"    RawMaterialPurchaseOrderID," +
										"    RawMaterialPurchaseOrderItemID," +
										"    RotationNumber," +
										"    LandedAtWarehouseDate," +
										"    QuantityLanded," +
										"    Quantity," +
										"    Frozen," +
										"    RHAndDCost)" +
										" values (" +
										stockItemID + "," +
										stockID + "," +
										purchaseOrderID + "," +
										itemID + "," +
										rotationNumber + "," +
										landedAtWarehouseDate.getDBDate() + "," +
										quantityReceived.getNumber() + "," +
										quantityReceived.getNumber() + "," +
										"'F'" + "," +
										RHAndDCost.getAmount() + ")";
							
						try 
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						// The stock record's total grows by the newly received quantity.
						saveStatement = " update tblRawMaterialStock set" +
										"\t TotalQuantity = TotalQuantity + " + quantityReceived.getNumber() +
										" where\t ID = " + stockID;

						try 
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else // Existing Stock Item
					{
						// For an existing stock item only the RH&D cost is updated here;
						// updateStock then recomputes its quantities.
						long stockItemID = ((Long)getKeyValueAt(rowId, 3)).longValue();
						
						saveStatement = " update tblRawMaterialStockItem set" +
										"\t RHAndDCost = " + RHAndDCost.getAmount() +
										" where\t ID = " + stockItemID;
							
						try 
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						updateStock(productID, stockID, stockItemID, quantityReceived.getNumber());
					}
					
					// Shows the RH&D amount actually saved; this setValueAt marks the row again,
					// which the reset of the pending list after the loop undoes.
					setValueAt(RHAndDCost.getText(), rowId, 9);
				}
			}
			}
			catch (Exception e)
			{
				// A failed save is not committed, so these rows have no stock or stock item yet.
				for (int i = 0; i < newStockRows.size(); i++)
					setKeyValueAt(new Long(0), newStockRows.elementAt(i).intValue(), 2);
				for (int i = 0; i < newStockItemRows.size(); i++)
					setKeyValueAt(new Long(0), newStockItemRows.elementAt(i).intValue(), 3);
				throw e;
			}
			
			// Reached only when every pending row was written, so nothing stays marked after a
			// full save.
			modifiedRows = new Vector<Integer>();
		}
		
		/**
		 * Recomputes quantities after an existing stock item's received quantity was saved: the
		 * item's landed and current quantity become the received amount, minus what
		 * tblPORawMaterialStockItem has allocated from it, and the stock record's total is rebuilt
		 * as the sum over all its stock items. With 500 received, 120 allocated and one other item
		 * holding 200, the item ends at 380 and the total at 580.
		 */
		private void updateStock(long productID, long stockID, long stockItemID, int quantityReceived) throws Exception
		{
			String query = "";
			String saveStatement = "";
			
			saveStatement = " update tblRawMaterialStockItem set" +
							"\t QuantityLanded = " + quantityReceived + ", " +
							"\t Quantity = " + quantityReceived +
							" where\t ID = " + stockItemID;

			try 
			{
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// The total is zeroed first because the loop below adds each stock item's quantity
			// back onto it.
			saveStatement = " update tblRawMaterialStock set" +
							"\t TotalQuantity = 0" +
							" where\t ID = " + stockID;

			try 
			{
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			int rawMaterialPOQuantity = 0;
			
			// SUM gives SQL NULL when nothing is allocated, which getInt reads as 0, so nothing is
			// subtracted.
			query = " select SUM(Quantity)" +
					" from   tblPORawMaterialStockItem" +
					" where  RawMaterialStockItemID = " + stockItemID;
			
			try 
			{
				ResultSet resultSet = Params.db_statement2.executeQuery(query);
				while (resultSet.next())
				{
					rawMaterialPOQuantity = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			saveStatement = " update tblRawMaterialStockItem set" +
							"    Quantity = Quantity - " + rawMaterialPOQuantity + 
							" where  ID = " + stockItemID;
			
			Params.db_statement.executeUpdate(saveStatement);

			query = " select Quantity from   tblRawMaterialStockItem" +
					" where  RawMaterialStockID = " + stockID;
			try 
			{
				// Reads on Params.db_statement2 while the updates run on Params.db_statement, so
				// the open result set is not closed by the updates.
				ResultSet resultSet = Params.db_statement2.executeQuery(query);
				while (resultSet.next())
				{
					int quantity = resultSet.getInt(1);
					
					saveStatement = " update tblRawMaterialStock set" +
									"    TotalQuantity = TotalQuantity + " + quantity +
									" where  ID = " + stockID;
					Params.db_statement.executeUpdate(saveStatement);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * A row with no item id is new and returns false without a query; otherwise the item's
		 * presence in tblRawMaterialPOItem decides.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, 0) != null)
			{
				int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				try 
				{
					String query = " select 0" +
								   " from   tblRawMaterialPOItem" +
								   " where  RawMaterialPOID = " + purchaseOrderID +
								   " and    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			
			return DBrecord;			
		}
		
		/**
		 * Returns one more than the highest item id on this order; with no items, max gives SQL
		 * NULL, getInt reads it as 0 and the first id is 1.
		 */
		private int getItemID() throws Exception
		{
			int itemID = 0;
			
			String query = " select max(ItemID)" +
						" from   tblRawMaterialPOItem" +
						" where  RawMaterialPOID = " + purchaseOrderID;
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					itemID = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" +ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}	
			itemID++;
			
			return itemID;
		}
		
		/**
		 * 1-based position of the first row on the current page; stays 1 on the first page.
		 */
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
		 * Returns the total record count numRecords, which the page label shows after "of".
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}
		
		/**
		 * getColumnCount
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() 
		{
			return columnNames.length;
		}
		
		/**
		 * getRowCount
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() 
		{
			return rows.size(); 
		}
		
		/**
		 * getColumnName
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int column) 
		{
			if (columnNames[column] != null)
				return columnNames[column];
			
			return "";
		}
		
		/**
		 * getColumnClass
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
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
				return String.class;
			if (column == 5)
				return String.class;
			if (column == 6)
				return String.class;
			if (column == 7)
				return String.class;
			if (column == 8)
				return String.class;
			if (column == 9)
				return String.class;
				
			return Object.class;
		}
		
		/**
		 * isCellEditable
		 * @see javax.swing.table.TableModel#isCellEditable(int,int)
		 */
		public boolean isCellEditable(int row, int column) 
		{
			if (column == productCodeColumn || column == unitCostPerColumn)
			{
				return false;
			}
			else if (column == rotationNumberColumn)
			{
				if (getKeyValueAt(row, 3) != null && ((Long)getKeyValueAt(row, 3)).longValue() != 0)
					return false; 
				else
					return true; 
			}
			else
				return true;
		}
		
		/**
		 * getValueAt
		 * @see javax.swing.table.TableModel#getValueAt(int,int)
		 */
		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		/**
		 * getKeyValueAt
		 * gets the key value from the key vector for the row and column specified
		 */
		public Object getKeyValueAt(int aRow, int aColumn) 
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * setValueAt
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object,int,int)
		 */
		public void setValueAt(Object value, int row, int column) 
		{
		   	// The row is marked before the value is checked, so a rejected value still leaves the
		   	// row pending.
		   	if (!(column == rotationNumberColumn && changingRotationNumber) && modifiedRows.indexOf(new Integer(row)) < 0)
		   		modifiedRows.addElement(new Integer(row));
		   	
		   	// Amounts are parsed and rewritten in Params.amountFormat, so the grid always holds
		   	// the same formatted text that save later parses.
		   	if (column == unitCostColumn || column == totalCostColumn || column == totalReceivedCostColumn || column == rhdCostColumn)
		   	{
		   		LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try
				{
					amnt.setAmount((String)value);
					value = amnt.getText();
			   	}
			   	catch (Exception ex)
			   	{
		    		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    		return;
		   		}
		   	}
		   	
		   	if (column == quantityOrderedColumn || column == quantityReceivedColumn)
		   	{
		   		LightNumberField num = new LightNumberField();
		   		try
		   		{
		   			num.setNumber((String)value);
					value = num.getText();
		   		}
		    	catch (Exception ex)
		    	{
		    		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    		return;
		    	}
		    	
		    	// Receiving more than was ordered only warns; the value is still stored.
		    	if (column == quantityReceivedColumn)
		    	{
		    		LightNumberField quantityOrdered = new LightNumberField();
		    		try
		    		{
		    			quantityOrdered.setNumber((String)getValueAt(row, quantityOrderedColumn));
		    		}
		    		catch (Exception e) {}
		    		
		    		if (num.getNumber() > quantityOrdered.getNumber())
		    			JOptionPane.showMessageDialog(parentFrame, "The quantity received is greater than the quantity ordered", "Warning", JOptionPane.WARNING_MESSAGE);
		    	}
		   	}
		   	
		   	Vector<Object> dataRow = rows.elementAt(row);
		   	dataRow.setElementAt(value, column);
		   	
		   	fireTableCellUpdated(row, column);
		   	
		   	// Nested calls made below set refresh, so storing a derived value stops here instead
		   	// of triggering another recalculation.
		   	if (refresh)
		   		return;
		   	
		   	if (column == unitCostColumn || column == quantityOrderedColumn) // Unit cost, quantity ordered
		   	{
				LightNumberField quantityOrdered = new LightNumberField();
				LightAmountField unitPrice = new LightAmountField();
				unitPrice.setAmountFormat(Params.amountFormat);
				LightAmountField totalCost = new LightAmountField();
				totalCost.setAmountFormat(Params.amountFormat);
	
				try
				{
					unitPrice.setAmount((String)getValueAt(row, unitCostColumn));
				} catch (Exception e) {}
				try
				{
					quantityOrdered.setNumber((String)getValueAt(row, quantityOrderedColumn));
				} catch (Exception e) {}
	
				// Key slot 5 is the per quantity; it must be set for every row, which showProduct
				// and loadRecordSet both do.
				int unitPricePerQty = ((Integer)getKeyValueAt(row, 5)).intValue();
				
				// Total = quantity / per quantity × unit price: 2500 ordered at 12.00 per 1000
				// gives 30.00.
				totalCost.setAmount(((float)quantityOrdered.getNumber() / unitPricePerQty) * unitPrice.getAmount());

				refresh = true;
				
				setValueAt(totalCost.getText(), row, 5);
				
				refresh = false;
				
				calculateTotalAmount();
		   	}
		   	
		   	if (column == unitCostColumn || column == quantityReceivedColumn) // Unit cost, quantity received
		   	{
				LightNumberField quantityReceived = new LightNumberField();
				LightAmountField unitPrice = new LightAmountField();
				unitPrice.setAmountFormat(Params.amountFormat);
				LightAmountField totalReceivedCost = new LightAmountField();
				totalReceivedCost.setAmountFormat(Params.amountFormat);
				
				try
				{
					unitPrice.setAmount((String)getValueAt(row, unitCostColumn));
				} catch (Exception e) {}
				try
				{
					quantityReceived.setNumber((String)getValueAt(row, quantityReceivedColumn));
				} catch (Exception e) {}
	
				int unitPricePerQty = ((Integer)getKeyValueAt(row, 5)).intValue();
				
				// Same formula for received goods: 400 received at 12.00 per 1000 gives 4.80.
				totalReceivedCost.setAmount(((float)quantityReceived.getNumber() / unitPricePerQty) * unitPrice.getAmount());

				refresh = true;
				
				setValueAt(totalReceivedCost.getText(), row, 8);
				
				refresh = false;
				
				calculateTotalReceivedAmount();
		   	}
		   	
		   	// Entering a received quantity on a row with no rotation number takes the next
		   	// reference from IDGenerator, commits it on Params.nextID_db and pads it to six
		   	// digits, so 42 becomes "000042"; if that fails, a rollback is tried and the cell
		   	// stays empty.
		   	if (column == quantityReceivedColumn)
		   	{
		   		String rotationNumber = (String)getValueAt(row, rotationNumberColumn);
				
		   		if (rotationNumber == null || rotationNumber.equals(""))
				{
					try
					{
						rotationNumber = StringManager.padStringLeft("" + IDGenerator.getReference("tblRawMaterialStockItem", "RotationNumber"), 6, '0');
						Params.nextID_db.commit();
						
						refresh = true;

						setValueAt(rotationNumber, row, 6);
					
						refresh = false;
					}
					catch (Exception ex)
					{
						try
						{
							Params.nextID_db2.rollback();
						}
						catch (SQLException e) {}
					}
			   	}
		   	}
		}
		
		/**
		 * Sums the parsed Total of every row on the page, skipping cells that fail to parse, and
		 * passes the sum to the owner.
		 */
		public void calculateTotalAmount()
		{
			float totalAmount = 0;
			LightAmountField total = new LightAmountField();
			total.setAmountFormat(Params.amountFormat);
			
			for (int row = 0; row < getRowCount(); row++)
			{
				try
				{
					total.setAmount((String)getValueAt(row, totalCostColumn));
					totalAmount += total.getAmount();
				}
				catch (Exception e) {}
			}
			
			setTotalAmount(totalAmount);
		}
		
		/**
		 * Same as calculateTotalAmount for the Total Received column.
		 */
		public void calculateTotalReceivedAmount()
		{
			float totalReceivedAmount = 0;
			LightAmountField total = new LightAmountField();
			total.setAmountFormat(Params.amountFormat);
			
			for (int row = 0; row < getRowCount(); row++)
			{
				try
				{
					total.setAmount((String)getValueAt(row, totalReceivedCostColumn));
					totalReceivedAmount += total.getAmount();
				}
				catch (Exception e) {}
			}
			
			setTotalReceivedAmount(totalReceivedAmount);
		}
		
		/**
		 * setKeyValueAt
		 * sets the key value into the key table at row and col specified
		 */
		public void setKeyValueAt(Object value, int row, int col) 
		{
			Vector<Object> keyRow = keys.elementAt(row);
		   	keyRow.setElementAt(value, col);
		}
		
		/**
		 * modified
		 * Returns true if the table has been modified or false otherwise
		 */
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}

	}
	
}
