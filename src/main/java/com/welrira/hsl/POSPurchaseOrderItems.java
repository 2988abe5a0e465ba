/*
 * Displays and edits the line items of one POS purchase order in a Swing table, keeps the rows in
 * an inner table model, and writes them back to tblPOSPurchaseOrderItem, tblPOSStock and
 * tblPOSStockItem. The owner calls setSupplier and setWarehouse, which load the warehouse RH&D
 * rate. It calls find(id) to load items in pages of up to 5000 rows, add() to open the product
 * chooser, whose picks arrive through showProduct, and save(id, landedDate) to write every
 * modified row. The model's save does not commit, while delete() and the rotation-number dialog
 * commit on their own. Sort order, the order ID, supplier, warehouse and selected row live in the
 * outer panel and are read directly by the inner model.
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
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The panel holds the item table in the centre and a paging bar below it. The object passed as
 * parent must declare public methods named actionSave, getPlacedWithSupplierDate, setTotalAmount,
 * setAssignRotationButtonEnabled and setChangeRotationButtonEnabled, because they are looked up by
 * name with reflection.
 */
class POSPurchaseOrderItems extends JPanel {

	/**
	 * Typed as Object so that any owner class works. Class.getMethod only finds public methods, so
	 * the owner's callbacks must be public.
	 */
	private Object					parent;
	private JFrame					parentFrame;

	private long						purchaseOrderID;
	private long						supplierID;
	private long						warehouseID;
	/**
	 * Filled by getWarehouseRHD and reset to 0 when no rate matches. The model's save uses the
	 * cost and the cost-per setting to fill in an RH&D cost that was left blank or zero.
	 */
	private float						warehouseRHDCost = 0.0f; 
	private int							warehouseRHDCostPer = 0; 
	private float						warehouseHalfRateVolume = 0.0f; 

	/**
	 * The model is an inner class, so it reads purchaseOrderID, warehouseID, sortColumn and the
	 * flags below directly from this panel.
	 */
	private POSPurchaseOrderItemModel 				posPurchaseOrderItemModel = new POSPurchaseOrderItemModel();

	private JTable														posPurchaseOrderItemTable = new JTable(posPurchaseOrderItemModel);
	private JScrollPane												posPurchaseOrderItemTableScrollPane = new JScrollPane(posPurchaseOrderItemTable);

	private JButton														navigateBack,
																							navigateForward;
	private JLabel														navigateLabel = new JLabel();
	 
	/**
	 * A model column index chosen by clicking the header. sortDirection is pasted as-is into the
	 * ORDER BY clause, and the header handler only ever sets it to "asc" or "desc".
	 */
	private int																sortColumn = 0; 
	private String														sortDirection = "asc"; 
	/**
	 * Kept so that add() can close a chooser that is still open before it opens a new one.
	 */
	private ChoosePOSProduct									choosePOSProduct;
	/**
	 * Set to true around the model's nested setValueAt calls, so the inner call stores its value
	 * without running the derived-value steps (total recalculation, rotation number generation) a
	 * second time.
	 */
	private boolean														refresh = false;
	/**
	 * Supplied by save(long, LightDateField). The model's save needs it to be non-blank before it
	 * creates a new stock item.
	 */
	private LightDateField										landedAtWarehouseDate;
	/**
	 * The lowest selected index, kept by the selection listener. assignRotationNumber,
	 * changeRotationNumber and the rotation dialog act on this row, not on getSelectedRow().
	 */
	private int																selectedRow;
	/**
	 * Each Tab handler stores the key event here and then reads isShiftDown from it to choose the
	 * direction.
	 */
	private KeyEvent													lastKeyEvent;
	/**
	 * While true, writing the rotation column does not mark the row modified. The dialog sets it
	 * because it has already updated the database and committed, so the next save must not treat
	 * the new value as pending.
	 */
	private boolean														changingRotationNumber = false;
	
	/**
	 * These indexes must match the order of columnNames and of the value vectors that
	 * loadRecordSet and addRow build.
	 */
	private static final int									productCodeColumn = 0;
	private static final int									productDescriptionColumn = 1;
	private static final int									unitCostColumn = 2;
	private static final int									quantityOrderedColumn = 3;
	private static final int									totalCostColumn = 4;
	private static final int									rotationNumberColumn = 5;
	private static final int									quantityReceivedColumn = 6;
	private static final int									rhdCostColumn = 7;
	
	/**
	 * Construction builds the table first and then the navigation bar. clear() and find() use the
	 * paging buttons, so both may only be called after the constructor has finished.
	 */
	POSPurchaseOrderItems(Object parent, JFrame parentFrame) {

		this.parent = parent;
		this.parentFrame = parentFrame;;

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout());
		add(posPurchaseOrderItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	private void resultsTable() {

		// The preferred viewport of 700 by 100 pixels only sets the panel's packed size; the
		// scroll pane handles the rest.
		posPurchaseOrderItemTable.setPreferredScrollableViewportSize(new Dimension(700, 100));
		setColumnSizes();
		setColumnCells();
		posPurchaseOrderItemTable.setShowHorizontalLines(false);
		// Doubling the default row height gives each row room for the multi-line description
		// renderer.
		posPurchaseOrderItemTable.setRowHeight(posPurchaseOrderItemTable.getRowHeight() * 2 );

		javax.swing.table.JTableHeader th = posPurchaseOrderItemTable.getTableHeader();
		// A single header click sorts by that column, which reloads the data from the first page.
		th.addMouseListener(
			new java.awt.event.MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {

					javax.swing.table.TableColumnModel columnModel = posPurchaseOrderItemTable.getColumnModel();
					// The header X position gives a view index, and it is converted to the model
					// index so that sorting still picks the right column after the user drags
					// columns into a new order.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = posPurchaseOrderItemTable.convertColumnIndexToModel(viewColumn);
					if (e.getClickCount() == 1 && column != -1) {
						try {
							// Re-sorting reloads the rows and throws away any unsaved edits, so
							// the user is asked first. Yes saves through the owner's actionSave,
							// No drops the edits, and Cancel or closing the box leaves the sort
							// unchanged.
							if (modified()) {
								int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
								if (option == JOptionPane.YES_OPTION) {
									actionSave();
								}
								else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
									return;
								}
							}
							// Clicking the same column again flips the direction, and clicking a
							// new column starts ascending. For example, clicking Unit Price twice
							// gives ascending and then descending unit cost order.
							if (column == sortColumn) {
								if (sortDirection.equals("asc")) {
									sortDirection = "desc";
								}
								else {
									sortDirection = "asc";
								}
							}
							else {
								sortDirection = "asc";
							}
							sortColumn = column;

							find();
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
	        }
        );

		// Each selection change tells the owner which of the two rotation buttons to enable for
		// the newly selected row.
		posPurchaseOrderItemTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {

					// Returns -1 when the selection is empty, which falls into the branch that
					// enables assign and disables change.
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
					// Key 3 holds the stock item ID. It is null for rows added by showProduct and
					// not yet saved, because addRow fills the keys with nulls.
					if (selectedRow >= 0 &&
							posPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3) != null) {

						long stockItemID = (Long)posPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3);
						String rotationNumber = (String)posPurchaseOrderItemModel.getValueAt(selectedRow, rotationNumberColumn);

						// Change is offered only for a row already linked to a stock item that has
						// a non-blank rotation number. Every other row offers assign. A new
						// unsaved row, for example, gets assign enabled and change disabled.
						if (stockItemID > 0 &&
								rotationNumber != null && !rotationNumber.trim().equals("")) {
							setAssignRotationButtonEnabled(false);
							setChangeRotationButtonEnabled(true);
						}
						else {
							setAssignRotationButtonEnabled(true);
							setChangeRotationButtonEnabled(false);
						}
					}
					else {
						setAssignRotationButtonEnabled(true);
						setChangeRotationButtonEnabled(false);
					}
				}
			}
        );
	}

	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons stay disabled until find() loads a first page.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		// Back reloads the previous page of up to 5000 rows and then sets both buttons from the
		// model's position.
		navigateBack.addActionListener(
			new ActionListener() {
			      public void actionPerformed(ActionEvent ae) {
			    	  try {
			    		  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    		  posPurchaseOrderItemModel.previousRecordSet();
			    		  navigateBack.setCursor(Cursor.getDefaultCursor());
			    		  // The model signals with fireTableChanged(null), which JTable treats as
			    		  // a structure change. The columns are rebuilt and the selection is
			    		  // cleared, so widths, renderers, editors and the first-row selection
			    		  // must all be applied again.
			    		  setColumnSizes();
			    		  setColumnCells();
			    		  posPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
			    		  posPurchaseOrderItemTable.requestFocus();
			    		  // Back is enabled unless the page starts at record 1. Forward is enabled
			    		  // unless the model found the end of the result set.
			    		  if (posPurchaseOrderItemModel.getFirstRecordSetRow() == 1) {
			    			  navigateBack.setEnabled(false);
			    		  }
			    		  else {
			    			  navigateBack.setEnabled(true);
			    		  }
			    		  if (posPurchaseOrderItemModel.getEndOfRecords()) {
			    			  navigateForward.setEnabled(false);
			    		  }
			    		  else {
			    			  navigateForward.setEnabled(true);
			    		  }
			    	  }
			    	  catch (Exception e) {
			    		  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			    	  }
			      }
	        }
        );

		// Forward mirrors Back, but loads the next page by skipping the rows already shown.
		navigateForward.addActionListener(
			new ActionListener() {
			      public void actionPerformed(ActionEvent ae) {
			    	  try {
			    		  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    		  posPurchaseOrderItemModel.nextRecordSet();
			    		  navigateForward.setCursor(Cursor.getDefaultCursor());
			    		  setColumnSizes();
			    		  setColumnCells();
			    		  posPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
			    		  posPurchaseOrderItemTable.requestFocus();
			    		  if (posPurchaseOrderItemModel.getFirstRecordSetRow() == 1) {
			    			  navigateBack.setEnabled(false);
			    		  }
			    		  else {
			    			  navigateBack.setEnabled(true);
			    		  }
			    		  if (posPurchaseOrderItemModel.getEndOfRecords()) {
			    			  navigateForward.setEnabled(false);
			    		  }
			    		  else {
			    			  navigateForward.setEnabled(true);
			    		  }
			    	  }
			    	  catch (Exception e) {
			    		  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			    	  }
			      }
	        }
        );

		// The record-range label sits on the left and the two buttons on the right, each taking
		// half of a two-column grid.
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
	 * Widths are set by column position in the column model, so they are only correct while
	 * columns are in their original order. The method must run again after each model reload,
	 * because the reload rebuilds the columns.
	 */
	private void setColumnSizes() {

		javax.swing.table.TableColumn column = null;

		column = posPurchaseOrderItemTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(300);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(50);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(50);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(50);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(70);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(50);
		column = posPurchaseOrderItemTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(50);

		javax.swing.table.JTableHeader header = posPurchaseOrderItemTable.getTableHeader();
		// A 32-pixel header leaves room for the two-line HTML titles in columnNames.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Installs renderers and editors for every column. The key handlers make Tab cycle through the
	 * editable cells in the order unit cost, quantity ordered, total, rotation number, quantity
	 * received, RH&D cost and back to unit cost, with Shift+Tab going the other way. Product code
	 * and description are outside the cycle.
	 */
	private void setColumnCells() {

		javax.swing.table.TableCellRenderer headerRenderer = posPurchaseOrderItemTable.getTableHeader().getDefaultRenderer();
		// The header tooltip and centring are only applied when the look and feel's header
		// renderer is a DefaultTableCellRenderer.
		if (headerRenderer instanceof javax.swing.table.DefaultTableCellRenderer) {
			((javax.swing.table.DefaultTableCellRenderer) headerRenderer).setToolTipText("POS Purchase Order Items");
			((javax.swing.table.DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		com.welrira.utils.MyDefaultCellRenderer renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posPurchaseOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

		com.welrira.utils.MultiLineCellRenderer multiLineRenderer = new com.welrira.utils.MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		posPurchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);
		// Description cells get a multi-line editor that opens against the parent frame under the
		// given title.
		com.welrira.utils.MultiLineCellEditor multiLineEditor = new com.welrira.utils.MultiLineCellEditor(parentFrame, "Product description", false, false);
		posPurchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

		renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("Unit cost price");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		posPurchaseOrderItemTable.getColumnModel().getColumn(unitCostColumn).setCellRenderer(renderer);
		AmountField costPrice = new AmountField();
		costPrice.setAmountFormat(Params.noCurrencyAmountFormat);
		CellEditor editor = new CellEditor(costPrice);
		// A single click starts editing, instead of the double click that DefaultCellEditor uses
		// by default.
		editor.setClickCountToStart(1);
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke; 
					if (ke != null && ke.getKeyChar() == '\t') {
						// Consuming the Tab stops the normal focus traversal, so only the editCell
						// call below moves the edit. Shift+Tab from unit cost wraps round to the
						// last column, RH&D cost.
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), rhdCostColumn);							
						}
						else {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), quantityOrderedColumn); 
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		posPurchaseOrderItemTable.getColumnModel().getColumn(unitCostColumn).setCellEditor(editor);

		renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity ordered");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		posPurchaseOrderItemTable.getColumnModel().getColumn(quantityOrderedColumn).setCellRenderer(renderer);
		NumberField quantityOrdered = new NumberField();
		editor = new CellEditor(quantityOrdered);
		editor.setClickCountToStart(1);
		// Quantity ordered sits between unit cost (Shift+Tab) and total (Tab).
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke; 
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), unitCostColumn); 							
						}
						else {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), totalCostColumn); 
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		posPurchaseOrderItemTable.getColumnModel().getColumn(quantityOrderedColumn).setCellEditor(editor);

		renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("Total amount");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		posPurchaseOrderItemTable.getColumnModel().getColumn(totalCostColumn).setCellRenderer(renderer);
		AmountField totalAmount = new AmountField();
		totalAmount.setAmountFormat(Params.noCurrencyAmountFormat);
		editor = new CellEditor(totalAmount);
		editor.setClickCountToStart(1);
		// Total sits between quantity ordered (Shift+Tab) and rotation number (Tab).
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke; 
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), quantityOrderedColumn); 							
						}
						else {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), rotationNumberColumn); 
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		posPurchaseOrderItemTable.getColumnModel().getColumn(totalCostColumn).setCellEditor(editor);

		renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("Rotation number");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posPurchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellRenderer(renderer);
		TextField rotationNumber = new TextField();
		editor = new CellEditor(rotationNumber);
		editor.setClickCountToStart(1);
		// Tab moves from rotation number to quantity received. When a row's rotation cell is not
		// editable, editCellAt on it does not start an edit.
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke; 
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), totalCostColumn); 							
						}
						else {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), quantityReceivedColumn); 
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		posPurchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellEditor(editor);
		
		renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity received");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		posPurchaseOrderItemTable.getColumnModel().getColumn(quantityReceivedColumn).setCellRenderer(renderer);
		NumberField quantityReceived = new NumberField();
		editor = new CellEditor(quantityReceived);
		editor.setClickCountToStart(1);
		// Quantity received sits between rotation number (Shift+Tab) and RH&D cost (Tab).
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke; 
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), rotationNumberColumn); 							
						}
						else {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), rhdCostColumn); 
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		posPurchaseOrderItemTable.getColumnModel().getColumn(quantityReceivedColumn).setCellEditor(editor);

		renderer = new com.welrira.utils.MyDefaultCellRenderer();
		renderer.setToolTipText("RH&D cost");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		posPurchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn).setCellRenderer(renderer);
		AmountField rhandDCost = new AmountField();
		rhandDCost.setAmountFormat(Params.noCurrencyAmountFormat);
		editor = new CellEditor(rhandDCost);
		editor.setClickCountToStart(1);
		// Tab from RH&D cost wraps round to unit cost, closing the cycle.
		editor.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke; 
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), quantityReceivedColumn); 							
						}
						else {
							editCell(posPurchaseOrderItemTable.getSelectedRow(), unitCostColumn); 
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		posPurchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's first cell lands at the top-left, and then repaints the
	 * application frame held in Params.frame.
	 */
	private void scrollRowToVisible(int row) {

		JViewport viewport = posPurchaseOrderItemTableScrollPane.getViewport();
		Rectangle rect = posPurchaseOrderItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so it runs after the current key event and the current editor's
	 * stop processing have finished. Otherwise the old edit could still be active when the new
	 * cell starts editing. It selects only the given row, starts editing the given column and puts
	 * focus in that cell editor's component.
	 */
	private void editCell(int row, int column) {
		
		javax.swing.SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					posPurchaseOrderItemTable.clearSelection();
					posPurchaseOrderItemTable.addRowSelectionInterval(row, row);
					posPurchaseOrderItemTable.editCellAt(row, column);
					posPurchaseOrderItemTable.requestFocus();
					((DefaultCellEditor)posPurchaseOrderItemTable.getCellEditor(row, column)).getComponent().requestFocus();
					
				}
			}
		);
	}
	
	/**
	 * Calls the owner's public no-argument actionSave through reflection; null parameter and
	 * argument arrays are treated as empty. An exception thrown inside the owner's method is
	 * unwrapped from InvocationTargetException, so callers see the owner's own exception.
	 */
	private void actionSave() throws Exception {

		try {
			Class[] parameterTypes = null;
			Object[] arguments = null; 
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments); 
		}
		catch (NoSuchMethodException e) {
			throw e;
		}
		catch (IllegalAccessException e) {
			throw e;
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Generates the next date-prefixed rotation number from tblPOSStockItem. A stored number that
	 * starts with today's prefix but has a non-numeric suffix makes Integer.parseInt throw
	 * NumberFormatException, and that exception is passed to the caller unchanged.
	 */
	private String createRotationNumber() throws Exception {
		
		String rotationNumber = "";
			
		// The prefix is the application's current date from Params.getCurrentDate, in ddMMyyyy
		// form. The LIKE pattern then matches every rotation number that starts with it.
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("ddMMyyyy");
		String rotationNum = dateFormat.format(Params.getCurrentDate().getTime());
		int sequence = 0;
		
		String query = " select RotationNumber" +
			" from	tblPOSStockItem" +
			" where	RotationNumber like '" + rotationNum + "%'" +
			" order by RotationNumber desc";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String num = resultSet.getString(1);
				// The highest sequence among today's ddMMyyyy rotation numbers gives the last
				// sequence number, and the new one is that plus 1, padded to two digits. For example,
				// 0105202403 leads to 0105202404. With none today, the result is the prefix
				// followed by 01.
				if (num.length() > rotationNum.length()) {
					// The maximum is taken over all matching rows, so the result does not depend
					// on the descending sort returning the highest value first.
					sequence = Math.max(sequence, Integer.parseInt(num.substring(rotationNum.length())));
				}
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}
		rotationNumber = rotationNum + StringManager.padStringLeft("" + (sequence + 1), 2, '0');
	
		return rotationNumber;
	}
	
	/**
	 * Has no body, so it does nothing.
	 */
	public void init() {
	}

	/**
	 * Forgets the loaded order and hides the paging controls. The supplier, the warehouse, the
	 * RH&D rate and the sort settings are kept.
	 */
	public void clear() {

		purchaseOrderID = 0;
		posPurchaseOrderItemModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Stores the order ID that the model's queries read, and loads its first page in the current
	 * sort order.
	 */
	public void find(long purchaseOrderID) {

		this.purchaseOrderID = purchaseOrderID; 
		find();
	}

	/**
	 * Database errors from loading are shown in a dialog instead of being thrown. With no rows,
	 * the paging controls are hidden. Otherwise the first row is selected and Back is disabled
	 * because the view is on page one.
	 */
	private void find() {
		
		try {
			posPurchaseOrderItemModel.executeQuery();
		}
		catch (Exception e) {
  		  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		if (posPurchaseOrderItemModel.getRowCount() < 1) {
			posPurchaseOrderItemModel.clear();
			posPurchaseOrderItemModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			posPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
			posPurchaseOrderItemTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is only switched on here; when the result fits on one page its current state
			// is left as it was.
			if (!posPurchaseOrderItemModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
	 * Any edit in progress is stopped first, so its value reaches the model before the chooser
	 * opens. A supplier must be chosen, and its ID is given to the chooser together with this
	 * panel.
	 */
	public void add() {

		if (posPurchaseOrderItemTable.isEditing()) {
			((DefaultCellEditor)posPurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		
		if (choosePOSProduct != null) {
			choosePOSProduct.close();
		}
		if (supplierID == 0) {
	    	  JOptionPane.showMessageDialog(parentFrame, "Please select a supplier", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			choosePOSProduct = new ChoosePOSProduct(this, parentFrame, 2, supplierID, 0);
		}
	}

	/**
	 * For each product ID in turn, reads the code, description and purchase price, looks up the
	 * product's tblPOSStock row in the current warehouse, and inserts a new unsaved row. Keys 1
	 * and 2 take the product and stock IDs, and key 0 stays null so that save inserts the row.
	 * Storing the unit price through setValueAt marks the row modified and starts the model's
	 * total recalculation.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception {
		
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(Params.noCurrencyAmountFormat);
		for (int i=0; i<productIDs.size(); i++) {
			long productID = productIDs.elementAt(i).longValue();

			String productCode = null;
			String description = null;
			// The price field is reset for each product, so a product ID with no tblPOSProduct row
			// shows a zero price and null text instead of the previous product's values.
			unitPrice.setAmount(0.0);

			String query = " select ProductCode," +
				"        Description," +
				"        PurchasePrice" +
				" from   tblPOSProduct" +
				" where  ID = " + productID;
			
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					float purchasePrice = resultSet.getFloat(3);
					
					if (productCode != null) {
						productCode = productCode.trim();
					}
					if (description != null) {
						description = description.trim();
					}
					unitPrice.setAmount(purchasePrice);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
						ex.getErrorCode());
			}

			// The new row goes just below the selected row, or at the top when nothing is
			// selected. For example, with row 2 selected the row is inserted at index 3.
			int rowId = 0;
			if (posPurchaseOrderItemTable.getSelectedRowCount() > 0) {
				rowId = posPurchaseOrderItemTable.getSelectedRow();
				rowId++;
			}

			// A stock ID of 0 means the product has no stock row in this warehouse yet. The
			// model's save creates one when a warehouse is set.
			long stockID = 0;
			query = " select ID" +
				" from   tblPOSStock" +
				" where  ProductID = " + productID +
				" and    WarehouseID = " + warehouseID;
			
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					stockID = resultSet.getLong(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
						ex.getErrorCode());
			}

			// addRow fires a structure change, which clears the table selection. The new row is
			// then selected below, so each further product in the vector goes just below the one
			// before it and the input order is kept.
			posPurchaseOrderItemModel.addRow(rowId);
			posPurchaseOrderItemModel.setKeyValueAt(new Long(productID), rowId, 1);
			posPurchaseOrderItemModel.setKeyValueAt(new Long(stockID), rowId, 2);
			posPurchaseOrderItemModel.setValueAt(productCode, rowId, 0);
			posPurchaseOrderItemModel.setValueAt(description, rowId, 1);
			posPurchaseOrderItemModel.setValueAt(unitPrice.getText(), rowId, 2);
		
			setColumnSizes();
			setColumnCells();
			posPurchaseOrderItemTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
		}
	}

	/**
	 * The int ID widens to the long field. The RH&D rate is reloaded only when a warehouse is
	 * already set, because the rate query filters on the warehouse.
	 */
	public void setSupplier(int supplierID) throws Exception {

		this.supplierID = supplierID;
		
		if (warehouseID != 0) {
			getWarehouseRHD();
		}
	}
	
	/**
	 * Changing the warehouse always reloads the rate, using whatever supplier is set at the time,
	 * including 0.
	 */
	public void setWarehouse(int warehouseID) throws Exception {

		this.warehouseID = warehouseID;
		getWarehouseRHD();
	}
	
	/**
	 * Looks up the RH&D rate that applies to this warehouse and supplier, and stores the cost, the
	 * cost-per setting and the warehouse half-rate volume in the panel fields. It uses the second
	 * shared statement.
	 */
	private void getWarehouseRHD() throws Exception {
		
		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		// The effective date is the owner's placed-with-supplier date. When that date is blank,
		// today's date from Params is used instead.
		effectiveDate.setDate(getPlacedWithSupplierDate());	
		if (effectiveDate.getText().equals("")) {
			effectiveDate.setDate(Params.getCurrentDate());	
		}
		
		// A supplier-specific rate is preferred to the general rates (SupplierID null or 0)
		// because of the descending SupplierID order, then the latest effective date on or before
		// the given date is taken. With no matching rate, the rate is set to 0.
		String query = " select tblWarehouseRHD.Cost," +
			"	tblWarehouseRHD.CostPer," +
			"        tblWarehouse.HalfRateVolume" +
			" from	tblWarehouseRHD" +
			" left join tblWarehouse on" +
			"     tblWarehouse.ID = tblWarehouseRHD.WarehouseID" + 
			" where	tblWarehouseRHD.WarehouseID = " + warehouseID +
			" and    (tblWarehouseRHD.SupplierID is null" + 
			" or tblWarehouseRHD.SupplierID = 0" + 
			" or tblWarehouseRHD.SupplierID = " + supplierID + ")" +
			" and    tblWarehouseRHD.EffectiveDate <= " + effectiveDate.getDBQueryDate() +
			" order by tblWarehouseRHD.SupplierID desc," +
			"	tblWarehouseRHD.EffectiveDate desc";
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			// Only the first row of the ordered result is read; all later rows are ignored.
			if (resultSet.next()) {
				warehouseRHDCost = resultSet.getFloat(1);
				warehouseRHDCostPer = resultSet.getInt(2);
				warehouseHalfRateVolume = resultSet.getFloat(3);
			}
			else {
				warehouseRHDCost = 0.0f;
				warehouseRHDCostPer = 0;
				warehouseHalfRateVolume = 0.0f;
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}
	}
	
	/**
	 * Stores the order ID and the landed date that the model's save reads, and then saves.
	 * Committing is left to the caller.
	 */
	public void save(long purchaseOrderID, LightDateField landedAtWarehouseDate) throws Exception {
		
		this.purchaseOrderID = purchaseOrderID;
		this.landedAtWarehouseDate = landedAtWarehouseDate;
		save();
	}

	/**
	 * Stopping the active editor first moves the typed value into the model and marks its row
	 * modified, so it is saved too. After saving, the column setup is applied again.
	 */
	private void save() throws Exception {
		
		if (posPurchaseOrderItemTable.isEditing()) {
			((DefaultCellEditor)posPurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		try {
			posPurchaseOrderItemModel.save();
		}
		catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, and then deletes the selected rows from the highest index to the
	 * lowest, so the indexes still waiting in the captured array stay valid as rows are removed.
	 * For example, selected rows 1, 3 and 4 are removed as 4, 3, then 1. A failing row rolls back,
	 * reloads from the database and rethrows. Success ends with one commit, and a failed commit is
	 * rolled back and shown rather than thrown.
	 */
	public void delete() throws Exception {

		if (posPurchaseOrderItemTable.isEditing()) {
			((DefaultCellEditor)posPurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}
		
		int rowId = 0;
		if (posPurchaseOrderItemTable.getSelectedRowCount() > 0) {
			rowId = posPurchaseOrderItemTable.getSelectedRow();

			// The selected indexes are captured before the loop, so the selection changes made
			// inside the loop do not affect which rows are deleted.
			int[] selectRows = posPurchaseOrderItemTable.getSelectedRows();
			for (int i = posPurchaseOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i]; 
				try {
					posPurchaseOrderItemModel.deleteRow(rowId);
				}
				catch (Exception e) {
					try {
						Params.db.rollback();
					}
					catch (SQLException re) {
					}
					find();
					throw e;
				}
				// After each removal the row above the removed one is selected, or the first row
				// when row 0 was removed, so the panel keeps a selection while rows remain.
				if (posPurchaseOrderItemModel.getRowCount() > 0) {
					posPurchaseOrderItemTable.clearSelection();
					if (rowId == 0) {
						posPurchaseOrderItemTable.addRowSelectionInterval(0, 0);
					}
					else {
						posPurchaseOrderItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
			try {
				Params.db.commit();
			}
			catch (Exception ce) {
				try {
					Params.db.rollback();
				}
				catch (SQLException e) {
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			// Calling delete with nothing selected ends here, after the confirmation has already
			// been shown.
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while any row is listed as modified: added, edited or assigned a rotation number since
	 * the last load, clear or successful save.
	 */
	public boolean modified() {

		return posPurchaseOrderItemModel.modified();
	}

	/**
	 * Reads the owner's date string through its public no-argument getPlacedWithSupplierDate, and
	 * parses it with the application's display and database date formats into a Calendar. Unlike
	 * actionSave, it rethrows reflection exceptions without unwrapping them.
	 */
	private Calendar getPlacedWithSupplierDate() throws Exception {
		
		LightDateField placedWithSupplierDate = new LightDateField();
		placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null; 
			Method getPlacedWithSupplierDateMethod = parent.getClass().getMethod("getPlacedWithSupplierDate", parameterTypes);
			placedWithSupplierDate.setDate((String)getPlacedWithSupplierDateMethod.invoke(parent, arguments));
		}
		catch (NoSuchMethodException e) {
			throw e;
		}
		catch (IllegalAccessException e) {
			throw e;
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			throw e;
		}

		return placedWithSupplierDate.getDate();
    }
	
	private void setTotalAmount(float amount) {
		
		try {
			// getMethod matches parameter types exactly, so the owner's method must be declared
			// with a Float parameter; a primitive float parameter would not be found. Failures are
			// only printed, so the panel keeps working if the owner lacks the method.
			Class[] parameterTypes = new Class[]{Float.class};
			Object[] arguments = new Object[]{new Float(amount)}; 
			Method setTotalAmountMethod = parent.getClass().getMethod("setTotalAmount", parameterTypes);
			setTotalAmountMethod.invoke(parent, arguments); 
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setAssignRotationButtonEnabled(boolean enabled) {
		
		try {
			// As with setTotalAmount, the owner's method must take a Boolean, not a primitive
			// boolean. Reflection failures are printed and otherwise ignored.
			Class[] parameterTypes = new Class[]{Boolean.class};
			Object[] arguments = new Object[]{new Boolean(enabled)}; 
			Method setAssignRotationButtonEnabledMethod = parent.getClass().getMethod("setAssignRotationButtonEnabled", parameterTypes);
			setAssignRotationButtonEnabledMethod.invoke(parent, arguments); 
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setChangeRotationButtonEnabled(boolean enabled) {

		try {
			// The same Boolean-parameter lookup as for the assign button. A missing method only
			// leaves the owner's button state unchanged.
			Class[] parameterTypes = new Class[]{Boolean.class};
			Object[] arguments = new Object[]{new Boolean(enabled)}; 
			Method setChangeRotationButtonEnabledMethod = parent.getClass().getMethod("setChangeRotationButtonEnabled", parameterTypes);
			setChangeRotationButtonEnabledMethod.invoke(parent, arguments); 
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts only the rows of the current page, including unsaved added rows, and not the total
	 * from the count query.
	 */
	public int getNumberOfItems() {
		
		return posPurchaseOrderItemModel.getRowCount();
	}
	
	/**
	 * Fills a blank rotation number on the selected row with the next date-based number. The write
	 * marks the row modified, so the stock item itself is created on the next save. A row that
	 * already has a number is left alone.
	 */
	public void assignRotationNumber() throws Exception {
		
		if (posPurchaseOrderItemTable.isEditing()) {
			((DefaultCellEditor)posPurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		if (posPurchaseOrderItemTable.getSelectedRowCount() <= 0) {
			return;
		}

		if (posPurchaseOrderItemModel.getValueAt(selectedRow, rotationNumberColumn) == null ||
				posPurchaseOrderItemModel.getValueAt(selectedRow, rotationNumberColumn).equals("")) {
			posPurchaseOrderItemModel.setValueAt(createRotationNumber(), selectedRow, rotationNumberColumn); 
		}
	}
	
	/**
	 * Opens the change dialog only for a row already linked to a stock item with a non-blank
	 * rotation number. This is the same rule the selection listener uses to enable the change
	 * button.
	 */
	public void changeRotationNumber() throws Exception {
		
		if (posPurchaseOrderItemTable.isEditing()) {
			((DefaultCellEditor)posPurchaseOrderItemTable.getCellEditor()).stopCellEditing();
		}
		if (posPurchaseOrderItemTable.getSelectedRowCount() <= 0) {
			return;
		}

		if (posPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3) != null) {
			// Key 0 is stored as an Integer and widens to long when passed to the dialog method.
			int itemID = (Integer)posPurchaseOrderItemModel.getKeyValueAt(selectedRow, 0);
			long stockItemID = (Long)posPurchaseOrderItemModel.getKeyValueAt(selectedRow, 3);
			String rotationNumber = (String)posPurchaseOrderItemModel.getValueAt(selectedRow, rotationNumberColumn);

			if (stockItemID > 0 &&
					rotationNumber != null && !rotationNumber.trim().equals("")) {
				try {
					changeRotationNumber(itemID, stockItemID, rotationNumber);
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Builds and shows a dialog that replaces a stock item's rotation number directly in
	 * tblPOSStockItem and commits at once, independent of save. The dialog stays open on blank
	 * input, on database errors and when the user declines to reuse an existing number. It closes
	 * only after a successful update.
	 */
	private void changeRotationNumber(long itemID, long stockItemID, String rotationNumber) throws Exception {
		
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Change Rotation Number", true); 
		final TextField oldRotationNumber = new TextField(8);
		final TextField newRotationNumber = new TextField(8);
		JButton okay = new JButton("Okay");
	
		oldRotationNumber.setEditable(false);
		oldRotationNumber.setBackground(Params.noEditColour);
		oldRotationNumber.setText(rotationNumber);
		
		okay.setMnemonic('O');
		okay.addActionListener(
				new ActionListener() {
				      public void actionPerformed(ActionEvent e) {
				    	  
				    	  if (newRotationNumber.getText().equals("")) {
								newRotationNumber.requestFocus();
								JOptionPane.showMessageDialog(parentFrame, "Please enter a new rotation number", "Error", JOptionPane.ERROR_MESSAGE);
								return;
						  }
				    	  
				    	  boolean exists = false;

				    	  // Any existing stock item with the same number counts as a clash,
				    	  // including the one being changed when the number is re-entered
				    	  // unchanged.
				    	  String query = " select 0" +
							" from   tblPOSStockItem" +
							" where  RotationNumber = '" + StringManager.SQLStringFormat(newRotationNumber.getText().trim()) + "'";
				    	  try {
				    		  ResultSet resultSet = Params.db_statement.executeQuery(query);
				    		  if (resultSet.next()) {
				    			  exists = true;
				    		  }
				    		  resultSet.close();
				    	  }
				    	  catch (SQLException ex) {
							  newRotationNumber.requestFocus();
							  JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "]" +
								" Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
				    		  return;
				    	  }
				    	  if (exists) {
				    		  newRotationNumber.requestFocus();
				    		  int option = JOptionPane.showConfirmDialog(parentFrame, "Rotation number " + newRotationNumber.getText() + " already exists, do you want to continue?", "Duplicate Rotation Number", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				    		  // Only an explicit No stops the update. Closing the confirmation box
				    		  // goes ahead as if Yes had been chosen.
				    		  if (option == JOptionPane.NO_OPTION) {
				    			  return;
				    		  }
				    	  }
				    	  
				    	  try {
							String update = " update tblPOSStockItem set" +
								"    RotationNumber = '" + StringManager.SQLStringFormat(newRotationNumber.getText()) + "'" + 
								" where  ID = " + stockItemID;
							Params.db_statement.executeUpdate(update);

							Params.db.commit();
							
							// The flag keeps the already committed number from marking the row
							// modified, so the next save does not treat it as pending.
							changingRotationNumber = true; 
							posPurchaseOrderItemModel.setValueAt(newRotationNumber.getText(), selectedRow, rotationNumberColumn);
							changingRotationNumber = false; 
							
							dialog.dispose();
				    	  }
				    	  catch (SQLException ex) {
				    		  try {
				      			Params.db.rollback();
				      		}
				      		catch (SQLException e1) {
				      		}
							  JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "]" +
								" Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
				    	  }
				    	  catch (Exception ex) {
				    		  try {
				      			Params.db.rollback();
				      		}
				      		catch (SQLException e1) {
				      		}
				        	  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				    	  }
				      }
			}
		); 
    	// Focus goes to the new-number field once the window opens, so the user can type straight
    	// away.
    	dialog.addWindowListener(
		        new WindowAdapter() {
		            public void windowOpened( WindowEvent e ){
		            	newRotationNumber.requestFocus(); 
		            }
		        }
		    ); 
		
		// Labels and fields sit in two side-by-side grids of two rows each. Their different
		// vertical gaps, 7 and 3 pixels, line the labels up with the taller text fields.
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

		// The Okay button sits to the right of the details, separated by a 10-pixel left inset,
		// and shares their top anchor.
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(okay, constraints);
		dialogPanel.add(okay);

		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);

		dialog.pack();

		// The dialog is centred on the screen after oversized dimensions are reduced. For example,
		// a 400 by 120 dialog on a 1920 by 1080 screen is placed at (760, 480).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}
	
	/**
	 * Table model holding, for each displayed row, eight formatted strings in rows and four IDs in
	 * keys: item ID (Integer), then product, stock and stock item IDs (Long). modifiedRows lists
	 * the row indexes that save must write. Paging re-runs the query and skips the rows that come
	 * before the wanted page.
	 */
	class POSPurchaseOrderItemModel extends AbstractTableModel {

		String query;
		String countQuery;
		/**
		 * A shared result-set field reused by the count query, paging, checkDBRow and getItemID.
		 * Each of these closes it before returning, except the paging loads, which close it after
		 * reading the whole page.
		 */
		ResultSet resultSet;
	
		/**
		 * The HTML titles let the header show the two-line, centred, small-font captions that fit
		 * the 32-pixel header height.
		 */
		String[] columnNames =
		{
			"<html><div align=center><small>Product<br>Code</small></div></html>",
			"<html><div align=center><small>Description</small></div></html>",
			"<html><div align=center><small>Unit<br>Price</small></div></html>",
			"<html><div align=center><small>Quantity<br>Ordered</small></div></html>",
			"<html><div align=center><small>Total</small></div></html>",
			"<html><div align=center><small>Rotation<br>Number</small></div></html>",
			"<html><div align=center><small>Quantity<br>Received</small></div></html>",
			"<html><div align=center><small>RH&D<br>Cost</small></div></html>"
		};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
	
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions in the sorted result of the
		 * first and last rows shown. numCurrentSetRows counts the rows on this page,
		 * numRecordSetRows is the page size and numRecords is the total from the count query.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 5000;

		public POSPurchaseOrderItemModel() {

		}

		/**
		 * Builds the item query, joined to product code and description, and its count query for
		 * the current order and sort. It then resets the paging state and loads page one. A
		 * failing count is only shown, and loading continues with the previous total.
		 */
		public void executeQuery() throws Exception {

			String whereClause = null;

			query = " select tblPOSPurchaseOrderItem.ItemID," +
				"	tblPOSPurchaseOrderItem.ProductID," +
				"	tblPOSPurchaseOrderItem.POSStockID," +
				"	tblPOSProduct.ProductCode," +
				"	tblPOSProduct.Description," +
				"	tblPOSPurchaseOrderItem.UnitCost," +
				"	tblPOSPurchaseOrderItem.QuantityOrdered," +
				"	tblPOSPurchaseOrderItem.TotalCost," +
				"	tblPOSPurchaseOrderItem.QuantityReceived" +
				" from   tblPOSPurchaseOrderItem" +
				" left join tblPOSProduct on" +
				"	tblPOSProduct.ID = tblPOSPurchaseOrderItem.ProductID" + 
				" where	tblPOSPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;

			countQuery = " select count(*)" +
				" from   tblPOSPurchaseOrderItem" +
				" left join tblPOSProduct on" +
				"     tblPOSProduct.ID = tblPOSPurchaseOrderItem.ProductID" +
				" where  tblPOSPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;

			// At most one branch matches. Sorting on rotation number or RH&D cost adds no ORDER
			// BY, so those rows come back in database order.
			if (sortColumn == productCodeColumn) {
				query = query + " order by tblPOSProduct.ProductCode  " +	sortDirection;
			}
			if (sortColumn == productDescriptionColumn) {
				query = query + " order by tblPOSProduct.Description  " + sortDirection;
			}
			if (sortColumn == unitCostColumn) {
				query = query + " order by tblPOSPurchaseOrderItem.UnitCost  " + sortDirection;
			}
			if (sortColumn == quantityOrderedColumn) {
				query = query + " order by tblPOSPurchaseOrderItem.QuantityOrdered  " + sortDirection;
			}
			if (sortColumn == totalCostColumn) {
				query = query + " order by tblPOSPurchaseOrderItem.TotalCost  " + sortDirection;
			}
			if (sortColumn == quantityReceivedColumn) {
				query = query + " order by tblPOSPurchaseOrderItem.QuantityReceived  " + sortDirection;
			}
			
			try {
				getNumRecords();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception {

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Does nothing once the end is reached. Otherwise it re-runs the query and skips the rows
		 * up to lastRecordSetRow. For example, after a first page of 5000 rows the loop calls
		 * next() 5000 times and leaves firstRecordSetRow at 5001, and loadRecordSet then advances
		 * lastRecordSetRow from 5000.
		 */
		public void nextRecordSet() throws Exception {

			if (endOfRecords) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Steps back one page by skipping lastRecordSetRow minus (current page size plus page
		 * size) rows. With 12000 records on the last page, 10001 to 12000, it skips 12000 - (2000
		 * + 5000) = 5000 rows, sets lastRecordSetRow to 5000, and loading then shows 5001 to
		 * 10000.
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
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
						resultSet.next();
						firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set. For each item it looks up
		 * its earliest-landed stock item and builds the display row and key row. It then fires a
		 * structure change and updates the range label.
		 */
		private void loadRecordSet() throws Exception {

			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(Params.noCurrencyAmountFormat);
			LightNumberField quantityOrdered = new LightNumberField();
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.noCurrencyAmountFormat);
			LightNumberField quantityReceived = new LightNumberField();
			LightAmountField RHAndDCost = new LightAmountField();
			RHAndDCost.setAmountFormat(Params.noCurrencyAmountFormat);

			numCurrentSetRows = 0;
			// Hitting the end of the result set inside the loop marks the end of records, so
			// Forward is disabled for a short last page.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				int itemID = resultSet.getInt(1);
				long productID = resultSet.getLong(2);
				long stockID = resultSet.getLong(3);
				String productCode = resultSet.getString(4);
				String productDescription = resultSet.getString(5);
				unitPrice.setAmount(resultSet.getFloat(6));
				quantityOrdered.setNumber(resultSet.getInt(7));
				totalCost.setAmount(resultSet.getFloat(8));
				quantityReceived.setNumber(resultSet.getInt(9));
				
				// Items with no stock item keep stock item ID 0, a blank rotation number and a
				// zero RH&D cost. isCellEditable and save treat 0 the same way as the null key of
				// a new row.
				long stockItemID = 0;
				String rotationNumber = "";
				RHAndDCost.setAmount(0.0);
				
				String query2 = " select ID," +
					"	     RotationNumber," +
					"	     RHAndDCost" +
					" from   tblPOSStockItem" +
					" where  POSPurchaseOrderID = " + purchaseOrderID +
					" and    POSPurchaseOrderItemID = " + itemID +
					" order by LandedAtWarehouseDate";
				// The per-item lookup runs on the second statement, because re-executing
				// Params.db_statement would close the result set this loop is still reading, as
				// JDBC closes a statement's open result set on re-execution.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				if (resultSet2.next()) {
					stockItemID = resultSet2.getLong(1);
					rotationNumber = resultSet2.getString(2);
					RHAndDCost.setAmount(resultSet2.getDouble(3));
				}
				resultSet2.close();
				
				if (productCode != null) {
					productCode = productCode.trim();
				}
				if (productDescription != null) {
					productDescription = productDescription.trim();
				}
				if (rotationNumber != null) {
					rotationNumber = rotationNumber.trim();
				}
				
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productCode);
				newRow.addElement(productDescription);
				newRow.addElement(unitPrice.getText());
				newRow.addElement(quantityOrdered.getText());
				newRow.addElement(totalCost.getText());
				newRow.addElement(rotationNumber);
				newRow.addElement(quantityReceived.getText());
				newRow.addElement(RHAndDCost.getText());
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(itemID));
				newKey.addElement(new Long(productID));
				newKey.addElement(new Long(stockID));
				newKey.addElement(new Long(stockItemID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full page peeks one extra row to decide the end. With exactly 5000 records, for
			// example, the peek fails and Forward is disabled on page one.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// The null event makes JTable rebuild its columns, which is why every caller
				// reapplies column sizes and cell setup afterwards.
				fireTableChanged(null);
			}
			catch (Exception e) {
			}

			// The bracketed figure is the total from the count query, returned by
			// getNumRecordSetRows.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops the rows, keys and pending modifications but leaves the paging counters as they
		 * are.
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

		/**
		 * Inserts a blank row at rowId, with all eight values and all four keys null. Modified
		 * indexes at or after rowId are shifted up first so they keep pointing at the same rows.
		 * For example, modified [2, 5] with an insert at 3 becomes [2, 6], and then 3 is added.
		 */
		public void addRow(int rowId) {

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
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
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null); 
			newKey.addElement(null); 
			newKey.addElement(null); 
			newKey.addElement(null); 
			keys.insertElementAt(newKey, rowId);
			
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

		/**
		 * A row that exists in the database is deleted there only when no stock item references
		 * it; otherwise an exception is thrown and the row is kept. A row never saved is only
		 * removed from memory. The caller commits or rolls back.
		 */
		public void deleteRow(int rowId) throws Exception {
	        
			try {
				if (checkDBRow(rowId)) {
					int itemID = (Integer)getKeyValueAt(rowId, 0);
					
					boolean assigned = false;
					String query = " select 0" +
						" from   tblPOSStockItem" +
						" where  POSPurchaseOrderID = " + purchaseOrderID +
						" and    POSPurchaseOrderItemID = " + itemID; 
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
				    	throw new Exception("Purchase order item has been assigned to a stock item");
					}

					String delete = " delete from tblPOSPurchaseOrderItem" +
						" where  PurchaseOrderID = " + purchaseOrderID +
						" and    ItemID = " + itemID;
					Params.db_statement.executeUpdate(delete);
					// The paging counters and total count drop only for rows removed from the
					// database, so the range label stays consistent.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Passing an Integer object selects Vector.remove(Object), which removes the value
				// rowId; remove(int) would remove by position instead.
				modifiedRows.remove(new Integer(rowId));
			}
			// Later modified indexes shift down to follow the removal. For example, modified [1,
			// 4, 6] with row 4 deleted becomes [1, 5].
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);

			// The total is recalculated after the removal and passed to the owner.
			calculateTotalAmount();
		}

		/**
		 * Writes every modified row in list order. It ensures a stock row exists, inserts or
		 * updates the order item, and, when a rotation number is present, updates or creates the
		 * stock item. Nothing is committed here. A validation failure or database error throws at
		 * that row and leaves modifiedRows as it was. The list is cleared only when every row has
		 * gone through.
		 */
		public void save() throws Exception {

			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(Params.noCurrencyAmountFormat);
			LightNumberField quantityOrdered = new LightNumberField();
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(Params.noCurrencyAmountFormat);
			LightNumberField quantityReceived = new LightNumberField();
			int currQuantityReceived = 0;
			
			String saveStatement = "";
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				// The four required columns are checked in column order, and the first blank one
				// stops the whole save.
				if (((String)getValueAt(rowId, productCodeColumn)) == null || ((String)getValueAt(rowId, productCodeColumn)).equals("")) {
			    	throw new Exception("Please select a product");
				}
				if (((String)getValueAt(rowId, unitCostColumn)) == null || ((String)getValueAt(rowId, unitCostColumn)).equals("")) {
			    	throw new Exception("Please enter a unit price");
				}
				if (((String)getValueAt(rowId, quantityOrderedColumn)) == null || ((String)getValueAt(rowId, quantityOrderedColumn)).equals("")) {
			    	throw new Exception("Please enter a quantity ordered");
				}
				if (((String)getValueAt(rowId, totalCostColumn)) == null || ((String)getValueAt(rowId, totalCostColumn)).equals("")) {
			    	throw new Exception("Please enter a total item amount");
				}

				long productID = (Long)getKeyValueAt(rowId, 1);
				// Reset for each row, so a blank or unparsable quantity received counts as 0.
				// Parse failures in the fields below are ignored and leave the field's previous
				// value.
				quantityReceived.setNumber(0);
				try {
					unitPrice.setAmount((String)getValueAt(rowId, unitCostColumn));
				}
				catch (Exception e) { // ignore
				}
				try {
					quantityOrdered.setNumber((String)getValueAt(rowId, quantityOrderedColumn));
				}
				catch (Exception e) { // ignore
				}
				try {
					totalCost.setAmount((String)getValueAt(rowId, totalCostColumn));
				}
				catch (Exception e) { // ignore
				}
				String rotationNumber = (String)getValueAt(rowId, rotationNumberColumn);
				try {
					quantityReceived.setNumber((String)getValueAt(rowId, quantityReceivedColumn));
				}
				catch (Exception e) { // ignore
				}

				int itemID = 0;
				long stockID = 0;
				String query = " select ID" +
					" from   tblPOSStock" +
					" where  ProductID = " + productID + 
					" and    WarehouseID = " + warehouseID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						stockID = resultSet.getLong(1);
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
							ex.getErrorCode());
				}
				// A missing stock row for this product and warehouse is created with a zero total.
				// Its ID goes into key 2 so later saves reuse it. With no warehouse, the item is
				// saved with stock ID 0.
				if (stockID == 0 && warehouseID != 0) {
					try {
						stockID = (int)IDGenerator.getID("tblPOSStock", "ID");
						setKeyValueAt(new Long(stockID), rowId, 2);
						saveStatement =	" insert into tblPOSStock" +
							"   (ID," +
							"    ProductID," +
							"    WarehouseID," +
							"    TotalQuantity)" +
							" values (" + stockID + "," +
							productID + "," +
							warehouseID + "," +
							0 + ")";
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
								ex.getErrorCode());
					}
					catch (Exception e) {
						throw e;
					}
				}
				
				try {
					// checkDBRow decides between update and insert. A row with a null item key, or
					// whose item has been removed from the database, gets a fresh item ID from
					// getItemID and is inserted.
					if (checkDBRow(rowId)) {
						itemID = (Integer)getKeyValueAt(rowId, 0);
						
						query = " select QuantityReceived" +	
							" from	tblPOSPurchaseOrderItem" +
							" where	PurchaseOrderID = " + purchaseOrderID +
							" and	ItemID = " + itemID;
						try {
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next()) {
								currQuantityReceived = resultSet.getInt(1);								
							}
							resultSet.close();
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						saveStatement = " update tblPOSPurchaseOrderItem set" +
							"    POSStockID = " + stockID + "," +
							"	UnitCost = " + unitPrice.getAmount() + "," +
							"	QuantityOrdered = " + quantityOrdered.getNumber() + "," +
							"	TotalCost = " + totalCost.getAmount() +	"," +
							"	QuantityReceived = " + (quantityReceived.getNumber()) +	
							" where	PurchaseOrderID = " + purchaseOrderID + 
							" and	ItemID = " + itemID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
									ex.getErrorCode());
						}
					}
					else {
						itemID = getItemID();
						setKeyValueAt(new Integer(itemID), rowId, 0);
						
						saveStatement =	" insert into tblPOSPurchaseOrderItem" +
							"   (PurchaseOrderID," +
							"    ItemID," +
							"    ProductID," +
							"    POSStockID," +
							"    UnitCost," +
							"    QuantityOrdered," +
							"    TotalCost," +
							"    QuantityReceived)" +
							" values (" + purchaseOrderID + "," +
							itemID + "," +
							productID + "," +
							stockID + "," +	
							unitPrice.getAmount() + "," +
							quantityOrdered.getNumber() + "," +
							totalCost.getAmount() + "," +
							quantityReceived.getNumber() + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
									ex.getErrorCode());
						}
					}
				}
				catch (Exception e) {
					throw e;
				}

				// Stock item handling runs only for rows with a non-blank rotation number; rows
				// without one stop after the order item is written.
				if (rotationNumber != null && !rotationNumber.trim().equals("")) {
					int qtyReceived = quantityReceived.getNumber();
					LightAmountField RHAndDCost = new LightAmountField();
					RHAndDCost.setAmountFormat(Params.noCurrencyAmountFormat);
					if (((String)getValueAt(rowId, rhdCostColumn)) != null && !((String)getValueAt(rowId, rhdCostColumn)).equals("")) {
						try {
							RHAndDCost.setAmount((String)getValueAt(rowId, rhdCostColumn));
						}
						catch (Exception e) { // ignore
						}
					}
					// A zero or blank RH&D cost is filled from the warehouse rate times the
					// quantity received, when the cost-per setting is 1 or 2. For example, a rate
					// of 1.50 and 4 received gives 6.00. Any other setting, including 0 when no
					// rate matched, leaves it at 0.
					if (RHAndDCost.getAmount() == 0) {
						float rhdCost = warehouseRHDCost;
						if (warehouseRHDCostPer == 1) {
							RHAndDCost.setAmount(rhdCost * qtyReceived);
						}
						else if (warehouseRHDCostPer == 2) {
							RHAndDCost.setAmount(rhdCost * qtyReceived);
						}
					}
					
					// A non-zero key 3 means the stock item exists. Its RH&D cost is overwritten
					// and its quantities are recomputed by updateStock.
					if (getKeyValueAt(rowId, 3) != null && ((Long)getKeyValueAt(rowId, 3)).longValue() != 0) {
						long stockItemID = (Long)getKeyValueAt(rowId, 3);	
						saveStatement = " update tblPOSStockItem set" +
							"	RHAndDCost = " + RHAndDCost.getAmount() +
							" where	ID = " + stockItemID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
									ex.getErrorCode());
						}

						updateStock(productID, stockID, stockItemID, quantityReceived.getNumber());
					}
					else {
						// A new stock item needs a landed date and a non-zero quantity received.
						if (landedAtWarehouseDate.getText().equals("")) {
					    	throw new Exception("Please enter a landed at warehouse date");
						}
						if (quantityReceived.getNumber() == 0) {
					    	throw new Exception("Please enter a quantity received");
						}

						// From here on rotationNumber holds the quoted SQL literal, so the
						// duplicate prompt shows the number inside quotes.
						rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber) + "'";
						
						boolean exists = false;

				    	query = " select 0" +
							" from   tblPOSStockItem" + 
							" where  RotationNumber = " + rotationNumber;
				    	try {
				    		ResultSet resultSet = Params.db_statement.executeQuery(query);
				    		if (resultSet.next()) {
				    			exists = true;
				    		}
				    		resultSet.close();
				    	}
				    	catch (SQLException ex) {
				      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				    	}
				    	if (exists) {
				    		int option = JOptionPane.showConfirmDialog(parentFrame, "Rotation number " + rotationNumber + " already exists, do you want to continue?", "Duplicate Rotation Number", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				    		// Answering No blanks the rotation number and returns straight from
				    		// save. The order item row is already written, rows later in the list
				    		// are not processed, and modifiedRows is kept for another attempt.
				    		// Closing the prompt goes ahead with the insert.
				    		if (option == JOptionPane.NO_OPTION) {
				    			setValueAt("", rowId, rotationNumberColumn);
				    			return;
				    		}
				    	}

						long stockItemID = 0;	
						try {
							// Storing the new stock item ID in key 3 sends the next save down the
							// update path and locks the rotation cell.
							stockItemID = IDGenerator.getID("tblPOSStockItem", "ID");
							setKeyValueAt(new Long(stockItemID), rowId, 3);
		        		}
        				catch (Exception e) {
        					throw e;
        		        }

        		        // The new stock item starts with landed quantity and current quantity both
        		        // equal to the quantity received, and Frozen set to 'F'.
        		        saveStatement =	" insert into tblPOSStockItem" +
        				" (ID," +
        				" POSStockID," +
        				" POSPurchaseOrderID," +
        				" POSPurchaseOrderItemID," +
        				" RotationNumber," +
        				" LandedAtWarehouseDate," +
        				" QuantityLanded," +
        				" Quantity," +
        				" Frozen," +
        				" RHAndDCost)" +
        				" values (" + stockItemID + "," +
        				stockID + "," +
        				purchaseOrderID + "," +
        				itemID + "," +
        				rotationNumber + "," +
        				landedAtWarehouseDate.getDBDate() + "," +
        				quantityReceived.getNumber() + "," +
    					quantityReceived.getNumber() + "," +
    					"'F'," + 
        				RHAndDCost.getAmount() + ")";
            			try {
        					Params.db_statement.executeUpdate(saveStatement);
        				}
        				catch (SQLException ex) {
        					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        				}

        				// The received quantity is added to the stock total here. updateStock is
        				// only used when a stock item already exists.
        				saveStatement = " update tblPOSStock set" +
    						"	TotalQuantity = TotalQuantity + " + quantityReceived.getNumber() +
    						" where	ID = " + stockID; 
        				try {
        					Params.db_statement.executeUpdate(saveStatement);
        				}
        				catch (SQLException ex) {
        					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        				}
					}
						
					// Writes the final RH&D cost back into the table. The row is already listed as
					// modified, so this adds no second entry, and the list is cleared after the
					// loop.
					setValueAt(RHAndDCost.getText(), rowId, rhdCostColumn);
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Resets the stock item's landed and current quantities to the received quantity and
		 * subtracts the quantity held in POS kits. It then rebuilds the stock total as the sum of
		 * every stock item under this stock row. For example, 6 received with 2 in kits leaves 4,
		 * and another item holding 10 gives a total of 14.
		 */
		private void updateStock(long productID, long stockID, long stockItemID, int quantityReceived) throws Exception {
			
			String query = "";
			String saveStatement = "";

			saveStatement = " update tblPOSStockItem set" +
				"	QuantityLanded = " + quantityReceived + ", " +
				"	Quantity = " + quantityReceived +  	
				" where	ID = " + stockItemID; 
			try {
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			saveStatement = " update tblPOSStock set" +
				"	TotalQuantity = 0" +
				" where	ID = " + stockID; 
			try {
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			/*
			 * cater for pos kits 
			 */
    		int posKitQuantity = 0;
			// SUM over no kit rows yields SQL NULL, which getInt returns as 0, so nothing is
			// subtracted.
			query = " select SUM(Quantity)" +
			" from   tblPOSKitStockItem" +
			" where  POSStockItemID = " + stockItemID;
			try {
				ResultSet resultSet = Params.db_statement2.executeQuery(query);
				while (resultSet.next()) {
					posKitQuantity = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			saveStatement = " update tblPOSStockItem set" +
			" Quantity = Quantity - " + posKitQuantity +  	
			" where  ID = " + stockItemID;
			Params.db_statement.executeUpdate(saveStatement);

			/*
			 * end pos kits
			 */

			query = " select Quantity" +
			" from   tblPOSStockItem" +
			" where  POSStockID = " + stockID; 
			try {
				// Iterating on the second statement while issuing updates on the first keeps this
				// result set open during the loop.
				ResultSet resultSet = Params.db_statement2.executeQuery(query);
				while (resultSet.next()) {
					int quantity = resultSet.getInt(1);
					
					saveStatement = " update tblPOSStock set" +
					" TotalQuantity = TotalQuantity + " + quantity +
					" where  ID = " + stockID; 
					Params.db_statement.executeUpdate(saveStatement);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * A row with a null item key is new and returns false without a query. Otherwise the row
		 * counts as stored only if the order still has an item with that ID.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			
        	boolean DBrecord = false;

        	if (getKeyValueAt(rowId, 0) != null) { // existing record
				int itemID = (Integer)getKeyValueAt(rowId, 0);
        		try {
					String query = " select 0" +
						" from   tblPOSPurchaseOrderItem" +
						" where  PurchaseOrderID = " + purchaseOrderID +
						" and    ItemID = " + itemID;
		    		resultSet = Params.db_statement.executeQuery(query);
		    		if (resultSet.next()) {
		        		DBrecord = true;
		    		}
		    		resultSet.close();
        		}
	    	  	catch (SQLException ex) {
		      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		      	}
        	}
        	return DBrecord;
		}

		/**
		 * The next item number within this order is the highest existing one plus 1. For example,
		 * items 1, 2 and 5 give 6. With no items, MAX returns NULL, getInt reads 0, and the result
		 * is 1.
		 */
		private int getItemID() throws Exception {
        	
			int itemID = 0;
			String query = " select max(ItemID)" +
				" from   tblPOSPurchaseOrderItem" +
				" where  PurchaseOrderID = " + purchaseOrderID;

			try {
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					itemID = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			itemID++;	
			return itemID;
		}
		
		public int getFirstRecordSetRow(){
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow(){
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows(){
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count from the count query, not the page size of 5000.
		 */
		public int getNumRecordSetRows(){
			return numRecords;
		}

		public boolean getEndOfRecords(){
			return endOfRecords;
		}

		public int getColumnCount(){
			return  columnNames.length;
		}

		public int getRowCount() { 
			return rows.size(); 
		}

		public String getColumnName(int column) { 
			return (columnNames[column] != null) ? columnNames[column] : ""; 
		}

		/**
		 * Every column reports String, because the model stores formatted text for amounts and
		 * numbers.
		 */
		public Class getColumnClass(int column) {
			// used by JTable to determine the editor and renderer for the cells
			if (column == productCodeColumn) {
				return String.class;
			}
			if (column == productDescriptionColumn) {
				return String.class;
			}
			if (column == unitCostColumn) {
				return String.class;
			}
			if (column == quantityOrderedColumn) {
				return String.class;
			}
			if (column == totalCostColumn) {
				return String.class;
			}
			if (column == rotationNumberColumn) {
				return String.class;
			}
			if (column == quantityReceivedColumn) {
				return String.class;
			}
			if (column == rhdCostColumn) {
				return String.class;
			}
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {

			if (column == productCodeColumn) { // can't edit product code
				return false;
			}
			// Assigned means key 3 is present and non-zero. A new row's null key and a loaded
			// row's 0 both leave the cell editable.
			if (column == rotationNumberColumn) { // can't edit rotation number once assigned
				if (getKeyValueAt(row, 3) != null && ((Long)getKeyValueAt(row, 3)).longValue() != 0) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				return true;
			}
		}
		
		/**
		 * Both accessors use Vector.elementAt, so an index outside the current page throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public Object getValueAt(int aRow, int aColumn) {

			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
    	}

		public Object getKeyValueAt(int aRow, int aColumn) {

			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
    	}

		/**
		 * Marks the row modified, except for rotation writes made by the change dialog. It
		 * normalises amount and quantity text, stores the value and notifies the table. Unless
		 * refresh is set, it then recomputes the row total from unit cost and quantity ordered,
		 * and generates a rotation number when quantity received is entered on a row without one.
		 */
		public void setValueAt(Object value, int row, int column) {

			if (column != rotationNumberColumn || !changingRotationNumber) {
				if (modifiedRows.indexOf(new Integer(row)) < 0) {
					modifiedRows.addElement(new Integer(row));
				}
			}
			if (column == unitCostColumn ||
					column == totalCostColumn ||
					column == rhdCostColumn) {
		    	LightAmountField amnt  = new LightAmountField();
		    	amnt.setAmountFormat(Params.noCurrencyAmountFormat);
		    	// Unparsable amount text shows an error and returns before storing, so the cell
		    	// keeps its old value. The row stays marked modified, though.
		    	try {
		    		amnt.setAmount((String)value);
		    		value = amnt.getText();
		    	}
		    	catch (Exception ex) {
			    	  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			    	  return;
		    	}
			}
			if (column == quantityOrderedColumn ||
					column == quantityReceivedColumn) {
		    	LightNumberField num = new LightNumberField();
		    	try {
		    		num.setNumber((String)value);
		    		value = num.getText();
		    	}
		    	catch (Exception ex) {
			    	  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			    	  return;
		    	}
				if (column == quantityReceivedColumn) {
			    	LightNumberField quantityOrdered = new LightNumberField();
	    			try {
	    				quantityOrdered.setNumber((String)getValueAt(row, quantityOrderedColumn));
	    			}
	    	    	catch (Exception e) {
						// ignore
					}
			    	// Receiving more than was ordered only shows a warning; the larger quantity is
			    	// still stored.
			    	if (num.getNumber() > quantityOrdered.getNumber()) {
				    	  JOptionPane.showMessageDialog(parentFrame, "The quantity received is greater than the quantity ordered", "Error", JOptionPane.ERROR_MESSAGE);
			    	}
				}
			}
			
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
			if (refresh) {
				return;
			}
			
			// The total is recomputed as quantity times unit price. For example, 4 at 2.50 gives
			// 10. It is written through a nested call with refresh set, which stores the total
			// without further recalculation. The order total is then passed to the owner.
			if (column == unitCostColumn ||
					column == quantityOrderedColumn) {
		    	LightNumberField quantityOrdered = new LightNumberField();
		    	LightAmountField unitPrice = new LightAmountField();
		    	unitPrice.setAmountFormat(Params.noCurrencyAmountFormat);
		    	LightAmountField totalCost = new LightAmountField();
		    	totalCost.setAmountFormat(Params.noCurrencyAmountFormat);
		    	try {
					unitPrice.setAmount((String)getValueAt(row, unitCostColumn));
				}
				catch (Exception e) { // ignore
				}
		    	try {
					quantityOrdered.setNumber((String)getValueAt(row, quantityOrderedColumn));
				}
				catch (Exception e) { // ignore
				}
		    	totalCost.setAmount(quantityOrdered.getNumber() * unitPrice.getAmount());
				refresh = true;
				setValueAt(totalCost.getText(), row, totalCostColumn);
				refresh = false;
				calculateTotalAmount();
			}

			if (column == quantityReceivedColumn) {
				String rotationNumber = (String)getValueAt(row, rotationNumberColumn);
				if (rotationNumber == null || rotationNumber.equals("")) {
					try {
						// The generated number is an IDGenerator reference for
						// tblPOSStockItem.RotationNumber, padded with '0' to six characters and
						// committed on its own ID connection. If generation fails, the rotation
						// number stays blank.
						rotationNumber = StringManager.padStringLeft("" + IDGenerator.getReference("tblPOSStockItem", "RotationNumber"), 6, '0');
						Params.nextID_db.commit();
						refresh = true;
						setValueAt(rotationNumber, row, rotationNumberColumn);
						refresh = false;
					}
					catch (Exception ex) {
						try {
							Params.nextID_db2.rollback();
						}
						catch (SQLException e) {
							// ignore
						}
					}
				}
			}
		}
		
		/**
		 * Adds up the total column of the current page only, skipping any cell that does not
		 * parse, and passes the sum to the owner. For example, totals of 10.00 and 5.50 give 15.5.
		 */
		public void calculateTotalAmount() {
			
			float totalAmount = 0.0f;
			
			LightAmountField total = new LightAmountField();
			total.setAmountFormat(Params.noCurrencyAmountFormat);
			
			for (int row = 0; row < getRowCount(); row++) {
				try {
					total.setAmount((String)getValueAt(row, totalCostColumn));
					totalAmount += total.getAmount();
				}
				catch (Exception e) {
				}
			}
			setTotalAmount(totalAmount);
		}
		
		/**
		 * Changes only the key; it neither marks the row modified nor notifies the table.
		 */
		public void setKeyValueAt(Object value, int row, int column) {

			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Equivalent to !modifiedRows.isEmpty().
		 */
		public boolean modified() {

			if (modifiedRows.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
	}
}
