/*
 * Shows purchase orders in a paged, sortable table loaded from the database 200 rows at a time,
 * and opens a details dialog for the chosen order. The outer panel owns the table, the back and
 * forward buttons and the record label. Its inner table model builds the SQL from the panel's
 * whereClause, sortColumn and sortDirection, counts the matches, and loads one page into parallel
 * row and key vectors. purchaseOrderSearch runs a fresh query from page one, while the buttons
 * page through by re-running the query and skipping rows. The details dialog calls back into
 * purchaseOrderAdded, purchaseOrderSaved, previousRecord and nextRecord to keep the table in step.
 * Each whole-table reload makes the table rebuild its columns, so the panel reapplies widths,
 * renderers and editors after every load.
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel implements KeyListener so the Enter key can start a search through the navigation's
 * find action. Its state is shared with the inner model, which reads whereClause, sortColumn and
 * sortDirection when it builds its query.
 */
@SuppressWarnings("serial")
class POSPurchaseOrders extends JPanel implements KeyListener {

	/**
	 * The model is created before the table so the table can be built on it. The scroll pane is
	 * then built around the table in the same field order.
	 */
	private POSPurchaseOrdersModel	posPurchaseOrdersModel				= new POSPurchaseOrdersModel();

	private JTable								posPurchaseOrdersTable				= new JTable(posPurchaseOrdersModel);
	private JScrollPane						posPurchaseOrdersTableScrollPane	= new JScrollPane(posPurchaseOrdersTable);

	private JButton							navigateBack;
	private JButton							navigateForward;
	private JLabel								navigateLabel							= new JLabel();

	/**
	 * The search dialog is created on the first call to find and reused after that.
	 */
	private POSPurchaseOrderSearchDetails	purchaseOrderSearchDetails;

	/**
	 * This is extra SQL that is appended as-is after the joins. Null means no filter, so every
	 * purchase order is listed.
	 */
	private String								whereClause								= null;

	/**
	 * This is a model column index, 0 to 6, that executeQuery maps to an ORDER BY column. It
	 * starts at 1 with "desc", so the first search lists the most recently placed orders first.
	 */
	private int									sortColumn								= 1;
	private String								sortDirection							= "desc";

	private KeyEvent							lastKeyEvent;

	/**
	 * Both fields are updated by the selection listener. previousSelectedRow holds the row that
	 * was selected just before the latest selection change, and the Enter handlers open that row.
	 */
	private int									selectedRow								= 0;
	private int									previousSelectedRow					= 0;

	POSPurchaseOrders() {
		super();

		// The table is configured before the navigation panel is built. The table's own listeners
		// do not depend on the buttons.
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 10));
		add(posPurchaseOrdersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		this.setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	private void resultsTable() {

		// This view size leaves room for about five of the double-height rows set below.
		posPurchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(610, 165));
		posPurchaseOrdersTableScrollPane.setPreferredSize(new Dimension(620, 220));
		setColumnSizes();
		setColumnCells();

		// Turn off horizontal grid lines
		posPurchaseOrdersTable.setShowHorizontalLines(false);
		// Doubling the row height gives the multi-line renderers in the Supplier, Warehouse and
		// Shipping Company columns room for two lines.
		posPurchaseOrdersTable.setRowHeight(posPurchaseOrdersTable.getRowHeight() * 2);

		// Add listeners
		JTableHeader th = posPurchaseOrdersTable.getTableHeader();
		// A single click on a header picks the sort column. If it is already the sort column, the
		// direction flips between asc and desc; any other column starts at asc. The search then
		// re-runs, which returns the view to the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = posPurchaseOrdersTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = posPurchaseOrdersTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX returns -1 when the click falls past the last column, so the
				// model index is -1 and the click is ignored.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;

					purchaseOrderSearch();
				}
			}
		});

		// getMinSelectionIndex returns -1 when nothing is selected. purchaseOrderDetails turns a
		// negative row into 0.
		posPurchaseOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		// A double click opens the details dialog for the row picked by the click. The wait cursor
		// is shown while the dialog loads. If loading throws, the error is shown and the cursor is
		// left as the wait cursor.
		posPurchaseOrdersTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(selectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// This uses previousSelectedRow rather than selectedRow. The table's standard Enter key
		// binding moves the selection to the next row on key press, so by the time keyTyped runs,
		// the row the user was on is the previous one.
		posPurchaseOrdersTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(previousSelectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

	}

	private JPanel setupNavigationPanel() {
		// Both buttons start disabled. purchaseOrderSearch shows them and enables forward only
		// when there are more records.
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

		// This pages back through the model. After the page loads, it reapplies column settings,
		// because the model's whole-table change rebuilds the columns and clears the selection. It
		// then selects the first row and sets each button from the new page position.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					posPurchaseOrdersModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					posPurchaseOrdersTable.addRowSelectionInterval(0, 0);
					posPurchaseOrdersTable.requestFocus();

					// The back button is enabled only when the page does not start at record 1.
					// The forward button stays enabled until the model has reached the end of the
					// result set.
					if (posPurchaseOrdersModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (posPurchaseOrdersModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// This mirrors the back handler. nextRecordSet loads the next page, and the buttons are
		// re-evaluated the same way.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					posPurchaseOrdersModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					posPurchaseOrdersTable.addRowSelectionInterval(0, 0);
					posPurchaseOrdersTable.requestFocus();

					if (posPurchaseOrdersModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (posPurchaseOrdersModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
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
		// A GridLayout with two columns splits the bar in half: the record label sits on the left
		// and the paging buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * This must run again after each whole-table change to the model. That change makes the table
	 * recreate its columns from the model, which drops these preferred widths.
	 */
	private void setColumnSizes() {
		// Set the Column widths
		TableColumn column = null;

		column = posPurchaseOrdersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);

		column = posPurchaseOrdersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(60);

		column = posPurchaseOrdersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);

		column = posPurchaseOrdersTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(200);

		column = posPurchaseOrdersTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(200);

		column = posPurchaseOrdersTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);

		column = posPurchaseOrdersTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(40);

		JTableHeader header = posPurchaseOrdersTable.getTableHeader();
		// The 32-pixel header height gives room for the HTML column titles, which may wrap onto
		// two lines.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * This installs fresh renderers for all seven columns and fresh editors for columns 2 to 4,
	 * which are the only ones the model reports as editable. Like setColumnSizes, it has to follow
	 * every whole-table change to the model.
	 */
	private void setColumnCells() {
		// Set the custom table column header renderers
		TableCellRenderer headerRenderer = posPurchaseOrdersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("POS Purchase Orders");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Set the custom table column renderers
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();

		// Set the custom table column editors
		MultiLineCellEditor editor = null;

		// Purchase Order Number
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Purchase order number");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posPurchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Placed With Supplier Date
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Order placed with supplier date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posPurchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Supplier
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Supplier");
		posPurchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		// The Supplier cell editor opens the details dialog in the same way as the table. A double
		// click opens selectedRow, and Enter opens previousSelectedRow. This keeps opening a row
		// working while a cell is being edited.
		editor = new MultiLineCellEditor(Params.frame, "Supplier", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(selectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(previousSelectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		posPurchaseOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Warehouse
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Warehouse");
		posPurchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		// The Warehouse editor gets the same double-click and Enter handlers as the Supplier
		// editor.
		editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(selectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(previousSelectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		posPurchaseOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// Shipping Company
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Shipping company");
		posPurchaseOrdersTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);
		// The Shipping Company editor gets the same double-click and Enter handlers as the other
		// two multi-line editors.
		editor = new MultiLineCellEditor(Params.frame, "Shipping Company", false, false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(selectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						posPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						purchaseOrderDetails(previousSelectedRow);
						posPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		posPurchaseOrdersTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// Expected Delivery Date
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Expected delivery date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posPurchaseOrdersTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		// Delivered
		CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
		checBoxRenderer.setToolTipText("Delivered");
		posPurchaseOrdersTable.getColumnModel().getColumn(6).setCellRenderer(checBoxRenderer);
	}

	/**
	 * This puts the top-left corner of the row at the top of the viewport, so the row appears
	 * first in view rather than just scrolled into view. The whole frame is then repainted.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = posPurchaseOrdersTableScrollPane.getViewport();
		Rectangle rect = posPurchaseOrdersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * This reads the order ID from the hidden key vector and opens a new details dialog on it. The
	 * dialog's previous and next controls are limited to the current page: previous is off on row
	 * 0 and next is off on the page's last row. For example, with 200 rows loaded, row 199 gets
	 * enableNext false.
	 */
	private void purchaseOrderDetails(int rowID) throws Exception {
		if (rowID < 0) {
			rowID = 0;
		}

		// This cast fails for a row added through addRow whose key has not been set yet, because
		// its key is null.
		long purchaseOrderID = ((Long) (posPurchaseOrdersModel.getKeyValueAt(rowID, 0))).longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;
		if (rowID == 0) {
			enablePrevious = false;
		}
		if (rowID == posPurchaseOrdersModel.getRowCount() - 1) {
			enableNext = false;
		}

		try {
			POSPurchaseOrderDetails purchaseOrderDetails = new POSPurchaseOrderDetails(this);
			purchaseOrderDetails.find(rowID, purchaseOrderID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This inserts the new order just below the selected row, or at row 0 if nothing is selected.
	 * It fills the key and the seven display values, then selects the row and scrolls it into
	 * view. The returned index is what the details dialog later passes to purchaseOrderSaved,
	 * previousRecord and nextRecord.
	 */
	public Integer purchaseOrderAdded(Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany,
			String expectedDeliveryDate, Boolean delivered) throws Exception {
		int rowId = 0;

		if (posPurchaseOrdersTable.getSelectedRowCount() > 0) {
			rowId = posPurchaseOrdersTable.getSelectedRow();
			rowId++;
		}

		// addRow fires a whole-table change, which rebuilds the columns and clears the selection.
		// That is why column settings are reapplied here and the row is selected again only after
		// its values are set.
		posPurchaseOrdersModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// The ID goes into the key vector, which the table never shows. It is needed later by
		// delete and by the details navigation.
		posPurchaseOrdersModel.setKeyValueAt(purchaseOrderID, rowId, 0);
		posPurchaseOrdersModel.setValueAt(purchaseOrderNumber, rowId, 0);
		posPurchaseOrdersModel.setValueAt(placedWithSupplierDate, rowId, 1);
		posPurchaseOrdersModel.setValueAt(supplier, rowId, 2);
		posPurchaseOrdersModel.setValueAt(warehouse, rowId, 3);
		posPurchaseOrdersModel.setValueAt(shippingCompany, rowId, 4);
		posPurchaseOrdersModel.setValueAt(expectedDeliveryDate, rowId, 5);
		posPurchaseOrdersModel.setValueAt(delivered, rowId, 6);

		posPurchaseOrdersTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		save();

		return new Integer(rowId);
	}

	/**
	 * This overwrites the seven display values of an existing row in place. setValueAt fires only
	 * cell updates, so the columns are not rebuilt and need no re-setup here. The purchaseOrderID
	 * argument is not written back to the key vector.
	 */
	public void purchaseOrderSaved(Integer rowId, Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany,
			String expectedDeliveryDate, Boolean delivered) throws Exception {
		posPurchaseOrdersModel.setValueAt(purchaseOrderNumber, rowId, 0);
		posPurchaseOrdersModel.setValueAt(placedWithSupplierDate, rowId, 1);
		posPurchaseOrdersModel.setValueAt(supplier, rowId, 2);
		posPurchaseOrdersModel.setValueAt(warehouse, rowId, 3);
		posPurchaseOrdersModel.setValueAt(shippingCompany, rowId, 4);
		posPurchaseOrdersModel.setValueAt(expectedDeliveryDate, rowId, 5);
		posPurchaseOrdersModel.setValueAt(delivered, rowId, 6);

		save();
	}

	/**
	 * The details dialog calls this to step back one row within the current page. It moves the
	 * table selection and reloads the dialog, turning off previous when row 0 is reached. Because
	 * the caller's enable flags stop it at row 0, rowId is never negative here.
	 */
	public void previousRecord(POSPurchaseOrderDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue() - 1;

		posPurchaseOrdersTable.clearSelection();
		posPurchaseOrdersTable.addRowSelectionInterval(rowId, rowId);

		long purchaseOrderID = ((Long) (posPurchaseOrdersModel.getKeyValueAt(rowId, 0))).longValue();
		boolean enablePrevious = true;

		if (rowId == 0) {
			enablePrevious = false;
		}

		details.find(rowId, purchaseOrderID, enablePrevious, true);
	}

	/**
	 * This steps forward one row within the current page. Next is turned off on the page's last
	 * row; for example, with 200 rows loaded it goes off at row 199.
	 */
	public void nextRecord(POSPurchaseOrderDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue() + 1;

		posPurchaseOrdersTable.clearSelection();
		posPurchaseOrdersTable.addRowSelectionInterval(rowId, rowId);

		long purchaseOrderID = ((Long) (posPurchaseOrdersModel.getKeyValueAt(rowId, 0))).longValue();
		boolean enableNext = true;

		if (rowId == posPurchaseOrdersModel.getRowCount() - 1) {
			enableNext = false;
		}

		details.find(rowId, purchaseOrderID, true, enableNext);
	}

	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * Pressing Enter in a component that has this panel as its key listener starts a search
	 * through the application's navigation action.
	 */
	public void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
			Params.navigation.actionFind();
		}
	}

	public void init() {
		purchaseOrderSearch();
	}

	public void clearFilter() {
	}

	/**
	 * This resets the filter, empties the model and hides the paging controls. The next search
	 * therefore lists all orders.
	 */
	public void clear() {
		whereClause = null;

		posPurchaseOrdersModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find() {
		if (purchaseOrderSearchDetails == null) {
			purchaseOrderSearchDetails = new POSPurchaseOrderSearchDetails(this);
		}
		purchaseOrderSearchDetails.show();
	}

	/**
	 * The clause is appended right after the last join condition with no separator, so it must
	 * include its own leading space and SQL keyword.
	 */
	public void purchaseOrderSearch(String whereClause) {
		this.whereClause = whereClause;
		purchaseOrderSearch();
	}

	/**
	 * This re-runs the query from the first page using the current filter and sort. A query error
	 * is shown but does not stop the method, so the table is then handled as empty or with
	 * whatever rows were loaded. The wait cursors are set on the frame, the panel and the header
	 * so that header clicks also show the busy state.
	 */
	public void purchaseOrderSearch() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		posPurchaseOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			posPurchaseOrdersModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no matches, the paging controls are hidden and the status bar says so. Otherwise
		// the first row is selected and back is disabled, because the view is on page one.
		if (posPurchaseOrdersModel.getRowCount() < 1) {
			posPurchaseOrdersModel.clear();
			posPurchaseOrdersModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		} else {
			posPurchaseOrdersTable.addRowSelectionInterval(0, 0);
			posPurchaseOrdersTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if (posPurchaseOrdersModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		posPurchaseOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Any cell edit in progress is stopped first, so the text typed into it is committed before
	 * the details dialog opens for a new order.
	 */
	public void add() {
		if (posPurchaseOrdersTable.isEditing()) {
			if (posPurchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) posPurchaseOrdersTable.getCellEditor()).stopCellEditing();
			}

			if (posPurchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor) posPurchaseOrdersTable.getCellEditor()).stopCellEditing();
			}
		}

		POSPurchaseOrderDetails purchaseOrderDetails = new POSPurchaseOrderDetails(this);
		purchaseOrderDetails.add();
	}

	/**
	 * This runs later on the event thread so that selection, editing and focus happen after the
	 * current event finishes. The cast requires the cell's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				posPurchaseOrdersTable.clearSelection();
				posPurchaseOrdersTable.addRowSelectionInterval(row, row);
				posPurchaseOrdersTable.editCellAt(row, column);
				posPurchaseOrdersTable.requestFocus();

				((DefaultCellEditor) (posPurchaseOrdersTable.getCellEditor(row, column))).getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception {
	}

	/**
	 * Selected rows are deleted from the highest index down, so removing one row does not shift
	 * the indexes of rows still to be deleted. For example, with rows 2 and 5 selected, row 5 is
	 * removed first and then row 2. The indexes are captured before the loop, so reselecting
	 * inside the loop does not change which rows are deleted.
	 */
	public void delete() throws Exception {
		if (posPurchaseOrdersTable.isEditing()) {
			if (posPurchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) posPurchaseOrdersTable.getCellEditor()).stopCellEditing();
			}

			if (posPurchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor) posPurchaseOrdersTable.getCellEditor()).stopCellEditing();
			}
		}

		int rowId = 0;

		if (posPurchaseOrdersTable.getSelectedRowCount() > 0) {
			rowId = posPurchaseOrdersTable.getSelectedRow();

			int selectRows[];
			selectRows = posPurchaseOrdersTable.getSelectedRows();

			for (int i = posPurchaseOrdersTable.getSelectedRowCount() - 1; i >= 0; --i) {
				rowId = selectRows[i];

				try {
					posPurchaseOrdersModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// After each removal, the row above the deleted one is selected, or row 0 if the
				// top row was removed. This leaves the cursor near where the user was.
				if (posPurchaseOrdersModel.getRowCount() > 0) {
					posPurchaseOrdersTable.clearSelection();

					if (rowId == 0) {
						posPurchaseOrdersTable.addRowSelectionInterval(0, 0);
					} else {
						posPurchaseOrdersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return false;
	}

	public void dialogClosed() {
		requestFocus();
	}

	public void refreshRows() throws Exception {
	}

	/**
	 * This table model holds one page of query results. rows has seven display values per row, and
	 * keys, kept at the same indexes, holds each row's database ID. The paging counters are
	 * 1-based positions within the full ordered result set.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	class POSPurchaseOrdersModel extends AbstractTableModel {

		String							query;
		String							countQuery;
		ResultSet						resultSet;
		
		// The titles are HTML so the header renderer draws them small and centred, and lets long
		// titles such as Expected Delivery wrap within the taller header.
		public String[]	columnNames = {	"<html><div align=center><small>Number</small></div></html>",
				"<html><div align=center><small>Placed</small></div></html>",
				"<html><div align=center><small>Supplier</small></div></html>",
				"<html><div align=center><small>Warehouse</small></div></html>", 
				"<html><div align=center><small>Shipping Company</small></div></html>",
				"<html><div align=center><small>Expected Delivery</small></div></html>",
				"<html><div align=center><small>Delivered</small></div></html>"};

		// Results are kept in a vector of vector of object data types
		Vector	rows			= new Vector();

		// Keys returned within the result set, invisible to the GUI
		Vector	keys					= new Vector();

		// This is set once loadRecordSet finds no further row in the result set. Next-page calls
		// do nothing while it is true.
		boolean endOfRecords 	= false;

		// firstRecordSetRow is the position of the first loaded row and lastRecordSetRow is the
		// position of the last one, 0 before any load. numRecords is the total from the count
		// query, numCurrentSetRows is the size of the current page, and numRecordSetRows is the
		// page size.
		int 		firstRecordSetRow 	= 1;
		int 		lastRecordSetRow		= 0;
		int 		numRecords 				= 0;
		int 		numCurrentSetRows 	= 0;
		int 		numRecordSetRows 		= 200;

		public POSPurchaseOrdersModel() {
		}

		// This builds the data query and a matching count query from the same joins plus the
		// panel's filter. Only the data query gets ORDER BY, because ordering does not change a
		// count. It then resets paging to the start and loads the first page. If the count fails,
		// the error is shown but loading goes on with the old numRecords.
		public void executeQuery() throws Exception {
			query = 	" select tblPOSPurchaseOrder.ID," +
						"\t tblPOSPurchaseOrder.PurchaseOrderNumber," +
						"\t tblPOSPurchaseOrder.PlacedWithSupplierDate," +
						"\t tblSupplier.Name," +
						"\t tblWarehouse.Name," +
						"\t tblShippingCompany.Name," +
						"\t tblPOSPurchaseOrder.ExpectedDeliveryDate," +
						"\t tblPOSPurchaseOrder.DeliveredToWarehouseDate" +
						" from " +
						"  ((tblPOSPurchaseOrder left join tblSupplier on" +
						"\t tblSupplier.ID = tblPOSPurchaseOrder.SupplierID) left join tblWarehouse on" +
						"\t tblWarehouse.ID = tblPOSPurchaseOrder.WarehouseID) left join tblShippingCompany on" +
						"\t tblShippingCompany.ID = tblPOSPurchaseOrder.ShippingCompanyID";

			countQuery = 	" select count(*)" +
						" from " +
						"  ((tblPOSPurchaseOrder left join tblSupplier on" +
						"     tblSupplier.ID = tblPOSPurchaseOrder.SupplierID) left join tblWarehouse on" +
						"     tblWarehouse.ID = tblPOSPurchaseOrder.WarehouseID) left join tblShippingCompany on" +
						"     tblShippingCompany.ID = tblPOSPurchaseOrder.ShippingCompanyID";

			// Both queries get the same filter, so the count in the record label matches the rows
			// that can be paged through.
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}

			// Add the ORDER BY clause
			if (sortColumn == 0)
				query += " order by tblPOSPurchaseOrder.PurchaseOrderNumber " + sortDirection;
			// The model column index is mapped to its SQL sort expression, with sortDirection
			// appended as asc or desc. The Delivered column sorts by the delivered date.
			if (sortColumn == 1)
				query += " order by tblPOSPurchaseOrder.PlacedWithSupplierDate " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblSupplier.Name " + sortDirection;
			if (sortColumn == 3)
				query += " order by tblWarehouse.Name " + sortDirection;
			if (sortColumn == 4)
				query += " order by tblShippingCompany.Name " + sortDirection;
			if (sortColumn == 5)
				query += " order by tblPOSPurchaseOrder.ExpectedDeliveryDate " + sortDirection;
			if (sortColumn == 6)
				query += " order by tblPOSPurchaseOrder.DeliveredToWarehouseDate " + sortDirection;

			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		// This stores the first column of the count query in numRecords. If the query returns no
		// row, the previous value is kept.
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		// Paging re-runs the whole query and reads past the rows already shown. For example, after
		// the first page lastRecordSetRow is 200; the skip loop reads 200 rows and leaves
		// firstRecordSetRow at 201, and loadRecordSet then loads rows 201 to 400. On the first
		// load lastRecordSetRow is 0, so nothing is skipped and firstRecordSetRow stays 1.
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}

			// If the application declines to save pending edits, the page change is abandoned
			// before any state is touched, and the current rows stay as they are.
			if (Params.navigation.saveModifications() == false) {
				return;
			}

			rows = new Vector();
			keys = new Vector();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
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
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		// To go back, the skip target is the last row shown minus the current page size and one
		// full page. For example, with rows 401 to 450 shown, 450 - (50 + 200) = 200, so 200 rows
		// are skipped and rows 201 to 400 are reloaded. With rows 201 to 400 shown, the target is
		// 0, so nothing is skipped and page one reloads.
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}

			if (Params.navigation.saveModifications() == false) {
				return;
			}

			rows = new Vector();
			keys = new Vector();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow is moved back to the row before the new page, because
				// loadRecordSet increments it once for each row it loads.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		// This reads up to numRecordSetRows rows from the open result set into rows and keys, and
		// advances lastRecordSetRow. Each date goes through a LightDateField set to the
		// application's date formats, and the field's text becomes the shown value. The record
		// label is updated at the end.
		private void loadRecordSet() throws Exception {
			LightDateField placedDate = new LightDateField();
			placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField expectedDeliveryDate = new LightDateField();
			expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField deliveredToWarehouseDate = new LightDateField();
			deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; ++row) {
				if (resultSet.next()) {
					long ID = resultSet.getLong(1);
					String purchaseOrderNumber = resultSet.getString(2);
					placedDate.setDate(resultSet.getDate(3));
					String supplierName = resultSet.getString(4);
					String warehouseName = resultSet.getString(5);
					String shippingCompanyName = resultSet.getString(6);
					expectedDeliveryDate.setDate(resultSet.getDate(7));
					deliveredToWarehouseDate.setDate(resultSet.getDate(8));

					if (purchaseOrderNumber != null) {
						purchaseOrderNumber = purchaseOrderNumber.trim();
					}
					if (supplierName != null) {
						supplierName = supplierName.trim();
					}
					if (warehouseName != null) {
						warehouseName = warehouseName.trim();
					}
					if (shippingCompanyName != null) {
						shippingCompanyName = shippingCompanyName.trim();
					}

					boolean deliveredToWarehouse = false;
					// A row counts as delivered when its delivered date renders as non-empty text.
					// A null date therefore leaves the check box clear.
					if(deliveredToWarehouseDate.getText().equals("")==false){
						deliveredToWarehouse = true;
					}

					Vector newRow = new Vector();

					newRow.addElement(purchaseOrderNumber);
					newRow.addElement(placedDate.getText());
					newRow.addElement(supplierName);
					newRow.addElement(warehouseName);
					newRow.addElement(shippingCompanyName);
					newRow.addElement(expectedDeliveryDate.getText());
					newRow.addElement(new Boolean(deliveredToWarehouse));
					
					rows.addElement(newRow);

					Vector newKey = new Vector();

					newKey.addElement(new Long(ID));

					keys.addElement(newKey);

					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					endOfRecords = true;
					break;
				}
			}
			// After a full page, one more row is read to find out whether the results continue.
			// For example, if exactly 200 rows remain, the peek finds none and forward paging is
			// disabled.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event is treated by JTable as a whole-table change. It recreates the
				// columns and clears the selection, which is why callers reapply column settings
				// and reselect a row afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// The "of" figure is the total from the count query, which getNumRecordSetRows returns
			// rather than the page size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear() {
			rows = new Vector();
			keys = new Vector();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		// This inserts an empty row at rowId: six null display values, an unticked Delivered flag,
		// and a key holding null. Until a caller sets the key, deleteRow treats the row as not yet
		// in the database.
		public void addRow(int rowId) {
			Vector newRow = new Vector();

			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));

			rows.insertElementAt(newRow, rowId);

			Vector newKey = new Vector();

			newKey.addElement(null);

			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		// The database delete and the counter updates happen only when checkDBRow finds the ID in
		// the table. A row with a null key, or one already gone from the database, is just removed
		// from the vectors. If the database delete throws, the row stays in the table.
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					long purchaseOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();

					// Delete the row from the database
					try {
						POSPurchaseOrder.deletePOSPurchaseOrder(purchaseOrderID);
					} catch (Exception ex) {
						throw ex;
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		// This runs a lookup by ID and returns true only when a matching row comes back. A null
		// key skips the query and returns false.
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {
				long purchaseOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();

				// See if it exists in the database
				try {
					String query = " select 0" + " from   tblPOSPurchaseOrder" + " where  ID = " + purchaseOrderID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		// This returns the total count from the count query, numRecords, not the page size.
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		// Columns 0 to 6 all report String. The Delivered column's check box look comes from the
		// CheckBoxRenderer installed in setColumnCells, not from this class.
		public Class getColumnClass(int column) {
			if(column==0)return String.class;
			if(column==1)return String.class;
			if(column==2)return String.class;
			if(column==3)return String.class;
			if(column==4)return String.class;
			if(column==5)return String.class;
			if(column==6)return String.class;
			if(column==7)return Boolean.class;
			return Object.class;
		}

		// Only the Supplier, Warehouse and Shipping Company columns are editable. This is what
		// lets their multi-line editors open and take the double-click and Enter handlers.
		public boolean isCellEditable(int row, int column) {
			if (column == 2 || column == 3 || column == 4) {
				return true;
			} else {
				return false;
			}
		}

		// Each key row has a single element, index 0, holding the order's Long ID, or null for a
		// row added but not yet keyed.
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector key = (Vector) keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector row = (Vector) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector keyRow = (Vector) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// This fires only a single-cell update, so it does not rebuild the columns or clear the
		// selection the way the whole-table changes do.
		public void setValueAt(Object value, int row, int column) {
			Vector dataRow = (Vector) rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
		}
	}
}
