/*
 * Shows and edits, inside a Swing panel, the products stored against one accrual in
 * tblAccrualUnsupportedMustStock, each with an estimated annual volume. The outer panel owns the
 * table, the header-click sorting and the back and forward paging buttons. The inner table model
 * runs the SQL through the shared Params statement, keeps the displayed rows beside a parallel
 * list of product IDs, and records which row indices were changed. Every query reads the accrualID
 * field, so callers set it with find(long) before editing and pass it again to save(long). Before
 * a reload by sorting or paging, pending edits are offered for saving through the parent's
 * actionSave, because a reload replaces all row data.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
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

/**
 * Panel with the results table above a navigation strip; the inner model reads accrualID,
 * sortColumn, sortDirection, parentFrame and navigateLabel straight from it.
 */
class AccrualUnsupportedMustStock extends JPanel {
    /**
     * Any object; actionSave() looks up a public no-argument method named actionSave on its class
     * at run time, so saving before a reload fails unless the object declares one.
     */
    private Object parent;
    /**
     * Owner window for every dialog shown by this panel and its model.
     */
    private JFrame parentFrame;
    /**
     * Accrual whose rows are loaded, inserted, updated and deleted; every SQL statement embeds it,
     * and clear() and cloneUnsupportedMustStock() reset it to 0.
     */
    private long accrualID;

    private AccrualUnsupportedMustStockModel accrualUnsupportedMustStockModel;
    private JTable accrualUnsupportedMustStockTable;
    private JScrollPane accrualUnsupportedMustStockTableScrollPane;

    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel;

    /**
     * Model column index used for ordering, 0 to 2, matching the three order-by branches in
     * executeQuery; it starts at 0, the product code.
     */
    private int sortColumn;
    /**
     * Either "asc" or "desc", appended as is to the order-by clause.
     */
    private String sortDirection;

    /**
     * Chooser opened by add(), kept so a later add() can close it.
     */
    private ChooseProduct chooseProduct;
    /**
     * Lowest selected row index, or -1 when nothing is selected.
     */
    private int selectedRow;

    /**
     * The model, table and scroll pane are built first because resultsTable() and
     * setupNavigationPanel() reach into these fields. The navigation buttons start disabled, and
     * find() sets their state once rows are loaded.
     */
    AccrualUnsupportedMustStock(Object parent, JFrame parentFrame) {
	this.accrualUnsupportedMustStockModel = new AccrualUnsupportedMustStockModel();
	this.accrualUnsupportedMustStockTable = new JTable(this.accrualUnsupportedMustStockModel);
	this.accrualUnsupportedMustStockTableScrollPane = new JScrollPane(this.accrualUnsupportedMustStockTable);
	this.navigateLabel = new JLabel();
	this.sortColumn = 0;
	this.sortDirection = "asc";
	this.parent = parent;
	this.parentFrame = parentFrame;
	resultsTable();
	JPanel navigationPanel = setupNavigationPanel();
	this.setLayout(new BorderLayout());
	add(this.accrualUnsupportedMustStockTableScrollPane, BorderLayout.CENTER);
	add(navigationPanel, BorderLayout.SOUTH);
    }

    @SuppressWarnings("serial")
    private void resultsTable() {
	// Asks for a 650 by 100 pixel viewport; the scroll pane adds scroll bars when more rows are
	// present.
	this.accrualUnsupportedMustStockTable.setPreferredScrollableViewportSize(new Dimension(650, 100));
	setColumnSizes();
	setColumnCells();
	this.accrualUnsupportedMustStockTable.setShowHorizontalLines(false);
	JTableHeader th = this.accrualUnsupportedMustStockTable.getTableHeader();
	// Clicking a column header saves pending changes (if confirmed) and re-sorts by that column
	th.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable
			.getColumnModel();
		// The click's x position is mapped to a view column and then to a model column, so sorting
		// follows the right data even after columns are dragged. A result of -1 means the click
		// fell outside every column.
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable
			.convertColumnIndexToModel(viewColumn);
		if ((e.getClickCount() == 1) && (column != -1)) {
		    try {
			// Answering Yes saves before re-sorting. No goes on to re-sort, which reloads the rows
			// and drops the unsaved edits. Cancel leaves the rows as they are.
			if (AccrualUnsupportedMustStock.this.modified()) {
			    int option = JOptionPane.showConfirmDialog(AccrualUnsupportedMustStock.this.parentFrame,
				    "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION,
				    JOptionPane.QUESTION_MESSAGE);
			    if (option == JOptionPane.YES_OPTION) {
				AccrualUnsupportedMustStock.this.actionSave();
			    } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return;
			    }
			}
			// Example: with column 0 sorted asc, clicking column 0 gives desc and clicking it
			// again gives asc. Clicking column 2 instead starts column 2 at asc.
			if (column == AccrualUnsupportedMustStock.this.sortColumn) {
			    if (AccrualUnsupportedMustStock.this.sortDirection.equals("asc")) {
				AccrualUnsupportedMustStock.this.sortDirection = "desc";
			    } else {
				AccrualUnsupportedMustStock.this.sortDirection = "asc";
			    }
			} else {
			    AccrualUnsupportedMustStock.this.sortDirection = "asc";
			}
			AccrualUnsupportedMustStock.this.sortColumn = column;
			// Reloads from the first record set in the new order; find() handles an empty or
			// failing load.
			AccrualUnsupportedMustStock.this.find();
		    } catch (Exception ex) {
			JOptionPane.showMessageDialog(AccrualUnsupportedMustStock.this.parentFrame, ex.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});

	ListSelectionModel rowSM = this.accrualUnsupportedMustStockTable.getSelectionModel();
	rowSM.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		AccrualUnsupportedMustStock.this.selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
	    }
	});
    }

    private JPanel setupNavigationPanel() {
	// Both buttons start disabled; find() and the two listeners below set them after each load.
	this.navigateBack = new JButton(Images.backIcon);
	this.navigateForward = new JButton(Images.forwardIcon);
	this.navigateBack.setToolTipText("Previous group of records");
	this.navigateForward.setToolTipText("Next group of records");
	this.navigateBack.setPreferredSize(new Dimension(22, 22));
	this.navigateForward.setPreferredSize(new Dimension(22, 22));
	this.navigateBack.setEnabled(false);
	this.navigateForward.setEnabled(false);
	this.navigateLabel.setFont(this.navigateLabel.getFont().deriveFont(Font.PLAIN));
	this.navigateLabel.setForeground(Color.black);
	this.navigateBack.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
		    // Cancelling the save prompt leaves the current record set and its edits untouched.
		    if (!AccrualUnsupportedMustStock.this.confirmSave()) {
			return;
		    }
		    AccrualUnsupportedMustStock.this.navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    // Re-queries and loads the earlier set of up to 5000 rows. The wait cursor is set on
		    // the button only.
		    AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockModel.previousRecordSet();
		    AccrualUnsupportedMustStock.this.navigateBack.setCursor(Cursor.getDefaultCursor());
		    // The model's reload fires a whole-table change that rebuilds the columns, so the
		    // widths, renderers and volume editor are applied again here.
		    AccrualUnsupportedMustStock.this.setColumnSizes();
		    AccrualUnsupportedMustStock.this.setColumnCells();
		    // The reload cleared the selection, so the first row is selected again.
		    AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.addRowSelectionInterval(0, 0);
		    AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.requestFocus();
		    // Back is enabled unless the set now shown starts at record 1. Forward is enabled
		    // unless the last load ran out of rows.
		    if (AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockModel
			    .getFirstRecordSetRow() == 1) {
			AccrualUnsupportedMustStock.this.navigateBack.setEnabled(false);
		    } else {
			AccrualUnsupportedMustStock.this.navigateBack.setEnabled(true);
		    }
		    if (AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockModel.getEndOfRecords()) {
			AccrualUnsupportedMustStock.this.navigateForward.setEnabled(false);
		    } else {
			AccrualUnsupportedMustStock.this.navigateForward.setEnabled(true);
		    }
		} catch (Exception e) {
		    JOptionPane.showMessageDialog(AccrualUnsupportedMustStock.this.parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
	this.navigateForward.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
		    if (!AccrualUnsupportedMustStock.this.confirmSave()) {
			return;
		    }
		    AccrualUnsupportedMustStock.this.navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    // Skips the lastRecordSetRow rows already passed and loads the next set. Nothing
		    // changes if the end was already reached.
		    AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockModel.nextRecordSet();
		    AccrualUnsupportedMustStock.this.navigateForward.setCursor(Cursor.getDefaultCursor());
		    AccrualUnsupportedMustStock.this.setColumnSizes();
		    AccrualUnsupportedMustStock.this.setColumnCells();
		    AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.addRowSelectionInterval(0, 0);
		    AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.requestFocus();
		    if (AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockModel
			    .getFirstRecordSetRow() == 1) {
			AccrualUnsupportedMustStock.this.navigateBack.setEnabled(false);
		    } else {
			AccrualUnsupportedMustStock.this.navigateBack.setEnabled(true);
		    }
		    if (AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockModel.getEndOfRecords()) {
			AccrualUnsupportedMustStock.this.navigateForward.setEnabled(false);
		    } else {
			AccrualUnsupportedMustStock.this.navigateForward.setEnabled(true);
		    }
		} catch (Exception e) {
		    JOptionPane.showMessageDialog(AccrualUnsupportedMustStock.this.parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
	// The label sits on the left half and the two buttons on the right half of a two-column grid.
	JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	navLabelPanel.add(this.navigateLabel);
	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	navButtonPanel.add(this.navigateBack);
	navButtonPanel.add(this.navigateForward);
	JPanel navPanel = new JPanel();
	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
	return navPanel;
    }

    /**
     * Columns run code, description, volume; the widths 80 + 500 + 70 add up to 650, the viewport
     * width. The 32-pixel header leaves room for the two-line HTML names. All of this must be
     * applied again after any fireTableChanged(null), because JTable treats that event as a
     * structure change and, with auto-created columns, replaces every TableColumn.
     */
    private void setColumnSizes() {
	TableColumn column = null;
	column = this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(80);
	column = this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(500);
	column = this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(70);
	JTableHeader header = this.accrualUnsupportedMustStockTable.getTableHeader();
	header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    private void setColumnCells() {
	// One header renderer serves every column, so a single tooltip and centring apply to all
	// header cells. The instanceof test guards the casts in case a look and feel supplies another
	// renderer type.
	TableCellRenderer headerRenderer = this.accrualUnsupportedMustStockTable.getTableHeader().getDefaultRenderer();
	if ((headerRenderer instanceof DefaultTableCellRenderer)) {
	    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Unsupported Must Stock Products");
	    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}
	// Each column gets its own renderer because each needs its own tooltip and alignment: code
	// centred, description left, volume right.
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Product code");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Product description");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Estimated annual volume");
	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	// Only the volume column gets an editor, in line with isCellEditable; one click starts editing
	// instead of the default two.
	NumberField estimatedAnnualVolume = new NumberField();
	CellEditor editor = new CellEditor(estimatedAnnualVolume);
	editor.setClickCountToStart(1);
	this.accrualUnsupportedMustStockTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

    /**
     * Moves the viewport so the row's top-left corner sits at the top of the visible area, rather
     * than scrolling only as far as needed, then repaints the whole Params frame.
     */
    private void scrollRowToVisible(int row) {
	JViewport viewport = this.accrualUnsupportedMustStockTableScrollPane.getViewport();
	Rectangle rect = this.accrualUnsupportedMustStockTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
    }

    /**
     * Deferred with invokeLater so selecting and editing start after the current event has
     * finished. It selects only the given row, opens the editor and moves focus to the editor's
     * component. The cast needs that column's editor to be a DefaultCellEditor.
     */
    private void editCell(final int row, final int column) {
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.clearSelection();
		AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.addRowSelectionInterval(row, row);
		AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.editCellAt(row, column);
		AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable.requestFocus();
		((DefaultCellEditor) AccrualUnsupportedMustStock.this.accrualUnsupportedMustStockTable
			.getCellEditor(row, column)).getComponent().requestFocus();
	    }
	});
    }

    // Calls the parent's actionSave() through reflection, rethrowing the cause of any failure
    private void actionSave() throws Exception {
	try {
	    Class[] parameterTypes = (Class[]) null;
	    Object[] arguments = (Object[]) null;
	    // A null parameter-type array stands for a method with no parameters; getMethod finds only
	    // public methods, inherited ones included.
	    Method actionSaveMethod = this.parent.getClass().getMethod("actionSave", parameterTypes);
	    actionSaveMethod.invoke(this.parent, arguments);
	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InvocationTargetException e) {
	    // Unwraps the exception thrown inside the parent's actionSave, so callers show its own
	    // message instead of the reflection wrapper.
	    throw ((Exception) e.getCause());
	}
    }

    // Asks whether to save pending changes. Returns false when the user cancels.
    private boolean confirmSave() throws Exception {
	// With no modified rows there is no prompt and the caller goes ahead. Answering No returns
	// true without saving, so the caller's reload discards the edits.
	if (modified()) {
	    int option = JOptionPane.showConfirmDialog(this.parentFrame, "Do you want to save the changes made",
		    "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	    if (option == JOptionPane.YES_OPTION) {
		actionSave();
	    } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
		return false;
	    }
	}
	return true;
    }

    public void init() {
    }

    /**
     * Resets to an empty table with no accrual and hides the paging controls; unlike find(), no
     * query runs.
     */
    public void clear() {
	this.accrualID = 0L;
	this.accrualUnsupportedMustStockModel.clear();
	setColumnSizes();
	setColumnCells();
	this.navigateBack.setVisible(false);
	this.navigateForward.setVisible(false);
	this.navigateLabel.setVisible(false);
    }

    /**
     * The id must be stored first because the model builds its SQL from the accrualID field.
     */
    public void find(long accrualID) {
	this.accrualID = accrualID;
	find();
    }

    /**
     * A load error is shown but not rethrown. The columns are still reset, and if no rows arrived
     * the empty branch below runs.
     */
    private void find() {
	try {
	    this.accrualUnsupportedMustStockModel.executeQuery();
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this.parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	setColumnSizes();
	setColumnCells();
	// With no rows the paging controls are hidden; the model's clear() resets the rows, keys and
	// modified list.
	if (this.accrualUnsupportedMustStockModel.getRowCount() < 1) {
	    this.accrualUnsupportedMustStockModel.clear();
	    this.accrualUnsupportedMustStockModel.clear();
	    setColumnSizes();
	    setColumnCells();
	    this.navigateBack.setVisible(false);
	    this.navigateForward.setVisible(false);
	    this.navigateLabel.setVisible(false);
	} else {
	    // executeQuery always restarts at the first record set, so Back is disabled. Forward is
	    // enabled only if that first set did not reach the end of the rows.
	    this.accrualUnsupportedMustStockTable.addRowSelectionInterval(0, 0);
	    this.accrualUnsupportedMustStockTable.requestFocus();
	    this.navigateBack.setVisible(true);
	    this.navigateForward.setVisible(true);
	    this.navigateLabel.setVisible(true);
	    this.navigateBack.setEnabled(false);
	    if (!this.accrualUnsupportedMustStockModel.getEndOfRecords()) {
		this.navigateForward.setEnabled(true);
	    }
	}
    }

    @SuppressWarnings("unused")
    public void add() {
	// Stops an open volume edit, so the typed value is stored in the model before the chooser
	// opens.
	if (this.accrualUnsupportedMustStockTable.isEditing()) {
	    ((DefaultCellEditor) this.accrualUnsupportedMustStockTable.getCellEditor()).stopCellEditing();
	}
	// Only one chooser is kept: any chooser still open from an earlier call is closed before a new
	// one is made.
	if (this.chooseProduct != null) {
	    this.chooseProduct.close();
	}
	this.chooseProduct = new ChooseProduct(this, this.parentFrame, 5, 0L, 0, 0L);
    }

    @SuppressWarnings("unused")
    public void showProduct(Vector<Long> productIDs) throws Exception {
	for (int i = 0; i < productIDs.size(); i++) {
	    long productID = productIDs.elementAt(i).longValue();
	    String productCode = null;
	    String description = null;
	    String query = " select ProductCode,        Description " + "from   tblProduct " + "where  ID = "
		    + productID;
	    try {
		// Uses the shared Params statement. As with every query here, an SQLException is rethrown
		// as a plain Exception carrying the message, SQL state and vendor error code.
		ResultSet resultSet = Params.db_statement.executeQuery(query);
		if (resultSet.next()) {
		    productCode = resultSet.getString(1);
		    description = resultSet.getString(2);
		    if (productCode != null) {
			productCode = productCode.trim();
		    }
		    if (description != null) {
			description = description.trim();
		    }
		}
		resultSet.close();
	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
	    }
	    int rowID = 0;
	    if (this.accrualUnsupportedMustStockTable.getSelectedRowCount() > 0) {
		rowID = this.accrualUnsupportedMustStockTable.getSelectedRow();
		rowID++;
	    }
	    this.accrualUnsupportedMustStockModel.addRow(rowID);
	    // The product ID goes into the key vector, not the displayed row; save and checkDBRow read
	    // it from there.
	    this.accrualUnsupportedMustStockModel.setKeyValueAt(new Long(productID), rowID, 0);
	    // setValueAt also marks the row modified, which addRow has already done. The volume cell
	    // stays null, so save refuses the row until a volume is entered.
	    this.accrualUnsupportedMustStockModel.setValueAt(productCode, rowID, 0);
	    this.accrualUnsupportedMustStockModel.setValueAt(description, rowID, 1);
	    setColumnSizes();
	    setColumnCells();
	    this.accrualUnsupportedMustStockTable.addRowSelectionInterval(rowID, rowID);
	    // Puts the inserted row at the top of the view.
	    scrollRowToVisible(rowID);
	}
    }

    /**
     * Takes the accrual id to save under, which can differ from the loaded one; after
     * cloneUnsupportedMustStock it is the only source of the id.
     */
    public void save(long accrualID) throws Exception {
	this.accrualID = accrualID;
	save();
    }

    /**
     * Stopping the editor first passes a half-typed volume through setValueAt, so it is saved as
     * well. No commit is issued here, unlike in delete().
     */
    private void save() throws Exception {
	if (this.accrualUnsupportedMustStockTable.isEditing()) {
	    ((DefaultCellEditor) this.accrualUnsupportedMustStockTable.getCellEditor()).stopCellEditing();
	}
	try {
	    this.accrualUnsupportedMustStockModel.save();
	} catch (Exception e) {
	    throw e;
	}
	setColumnSizes();
	setColumnCells();
    }

    /**
     * Asks first, then removes every selected row from the table and, where checkDBRow finds it
     * stored, from the database, and then commits. Throws "No Row Selected" when nothing is
     * selected.
     */
    public void delete() throws Exception {
	if (this.accrualUnsupportedMustStockTable.isEditing()) {
	    ((DefaultCellEditor) this.accrualUnsupportedMustStockTable.getCellEditor()).stopCellEditing();
	}
	int option = JOptionPane.showConfirmDialog(this.parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE);
	if (option != JOptionPane.YES_OPTION) {
	    return;
	}
	int rowID = 0;
	if (this.accrualUnsupportedMustStockTable.getSelectedRowCount() > 0) {
	    rowID = this.accrualUnsupportedMustStockTable.getSelectedRow();
	    // The selected indices are read once, before any deletion. Walking them from the highest
	    // down keeps each lower index pointing at the same row. Example: with rows 1 and 4
	    // selected, row 4 goes first; deleting row 1 first would shift the old row 4 to 3.
	    int[] selectRows = this.accrualUnsupportedMustStockTable.getSelectedRows();
	    for (int i = this.accrualUnsupportedMustStockTable.getSelectedRowCount() - 1; i >= 0; i--) {
		rowID = selectRows[i];
		try {
		    this.accrualUnsupportedMustStockModel.deleteRow(rowID);
		} catch (Exception e) {
		    throw e;
		}
		// After each deletion the selection moves to the row just above the deleted one, or to row
		// 0 when the first row went. Nothing is selected once the table is empty.
		if (this.accrualUnsupportedMustStockModel.getRowCount() > 0) {
		    this.accrualUnsupportedMustStockTable.clearSelection();
		    if (rowID == 0) {
			this.accrualUnsupportedMustStockTable.addRowSelectionInterval(0, 0);
		    } else {
			this.accrualUnsupportedMustStockTable.addRowSelectionInterval(rowID - 1, rowID - 1);
		    }
		}
	    }
	} else {
	    throw new Exception("No Row Selected");
	}
	try {
	    // Commits on the shared Params connection. On failure it rolls back, ignores any rollback
	    // error and shows the message instead of throwing.
	    Params.db.commit();
	} catch (Exception ce) {
	    try {
		Params.db.rollback();
	    } catch (SQLException e) {
	    }
	    JOptionPane.showMessageDialog(this.parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
		    "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * True while any row index is on the model's modified list; sorting and paging prompt to save
     * while it is.
     */
    public boolean modified() {
	return this.accrualUnsupportedMustStockModel.modified();
    }

    /**
     * Prepares the loaded rows to be stored under another accrual. The id is cleared here, so
     * save(long) must supply the new one.
     */
    public void cloneUnsupportedMustStock() {
	this.accrualID = 0L;
	this.accrualUnsupportedMustStockModel.cloneUnsupportedMustStock();
    }

    /**
     * Holds one record set at a time as parallel vectors: rows has the three displayed values per
     * row, keys has the product ID per row, and modifiedRows lists the row indices that save must
     * write. The paging counters are record positions, counted from 1, in the full ordered result.
     */
    class AccrualUnsupportedMustStockModel extends AbstractTableModel {
	/**
	 * The ordered select built by executeQuery. nextRecordSet and previousRecordSet re-run it and
	 * skip rows, so paging keeps the chosen order.
	 */
	String query;
	String countQuery;
	/**
	 * Cursor reused by every query. All of them run on the one Params statement, and JDBC closes a
	 * statement's open result set when that statement executes another query.
	 */
	ResultSet resultSet;
	/**
	 * HTML names, so each header wraps onto two lines in a small font.
	 */
	String columnNames[] = { "<html><div align=center><small>Product<br>Code</small></div></html>",
		"<html><div align=center><small>Description</small></div></html>",
		"<html><div align=center><small>Estimated<br>Annual Volume</small></div></html>" };
	Vector<Vector<Object>> rows;
	Vector<Vector<Object>> keys;
	/**
	 * Indices into rows, not product IDs; addRow and deleteRow shift them so they keep pointing at
	 * the same rows.
	 */
	Vector<Integer> modifiedRows;
	/**
	 * Set when loadRecordSet runs out of rows before filling a set; executeQuery and
	 * previousRecordSet clear it.
	 */
	boolean endOfRecords;
	/**
	 * Position, counted from 1, of the first row of the current set.
	 */
	int firstRecordSetRow;
	/**
	 * Position of the last row loaded so far, equal to the number of rows read up to and including
	 * this set.
	 */
	int lastRecordSetRow;
	/**
	 * Total from the count query, shown as the "of" figure in the label.
	 */
	int numRecords;
	/**
	 * Number of rows loaded into the current set.
	 */
	int numCurrentSetRows;
	int numRecordSetRows;

	public AccrualUnsupportedMustStockModel() {
	    this.rows = new Vector();
	    this.keys = new Vector();
	    this.modifiedRows = new Vector();
	    this.endOfRecords = false;
	    this.firstRecordSetRow = 1;
	    this.lastRecordSetRow = 0;
	    this.numRecords = 0;
	    this.numCurrentSetRows = 0;
	    // Page size: each set holds at most 5000 rows.
	    this.numRecordSetRows = 5000;
	}

	/**
	 * Builds the select and its count for the current accrual, adds an order by for the sort
	 * column and direction, then reads the count and loads the first set. The left join keeps
	 * stored rows whose product is missing; for those, getLong gives 0 for the ID and the code and
	 * description are null. A failed count is shown but does not stop the load, and numRecords
	 * keeps its earlier value.
	 */
	public void executeQuery() throws Exception {
	    this.query = " select tblProduct.ID,\t " + "tblProduct.ProductCode,\t " + "tblProduct.Description,\t "
		    + "tblAccrualUnsupportedMustStock.EstimatedAnnualVolume " + "from   tblAccrualUnsupportedMustStock "
		    + "left join tblProduct on\t " + "tblProduct.ID = tblAccrualUnsupportedMustStock.ProductID " + "where\t "
		    + "tblAccrualUnsupportedMustStock.AccrualID = " + AccrualUnsupportedMustStock.this.accrualID;
	    this.countQuery = " select count(*) " + "from   tblAccrualUnsupportedMustStock "
		    + "left join tblProduct on " + "    tblProduct.ID = tblAccrualUnsupportedMustStock.ProductID "
		    + "where  tblAccrualUnsupportedMustStock.AccrualID = " + AccrualUnsupportedMustStock.this.accrualID;
	    // One of the three branches matches each sortColumn from 0 to 2; any other value leaves
	    // the rows in the database's order.
	    if (AccrualUnsupportedMustStock.this.sortColumn == 0) {
		this.query = (this.query + " order by tblProduct.ProductCode "
			+ AccrualUnsupportedMustStock.this.sortDirection);
	    }
	    if (AccrualUnsupportedMustStock.this.sortColumn == 1) {
		this.query = (this.query + " order by tblProduct.Description "
			+ AccrualUnsupportedMustStock.this.sortDirection);
	    }
	    if (AccrualUnsupportedMustStock.this.sortColumn == 2) {
		this.query = (this.query + " order by tblAccrualUnsupportedMustStock.EstimatedAnnualVolume "
			+ AccrualUnsupportedMustStock.this.sortDirection);
	    }
	    try {
		getNumRecords();
	    } catch (Exception ex) {
		JOptionPane.showMessageDialog(AccrualUnsupportedMustStock.this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    // Starting at position 1 with nothing passed yet makes nextRecordSet skip no rows.
	    this.firstRecordSetRow = 1;
	    this.lastRecordSetRow = 0;
	    this.endOfRecords = false;
	    try {
		nextRecordSet();
	    } catch (Exception e) {
		throw e;
	    }
	}

	public void getNumRecords() throws Exception {
	    try {
		this.resultSet = Params.db_statement.executeQuery(this.countQuery);
		if (this.resultSet.next()) {
		    this.numRecords = this.resultSet.getInt(1);
		}
		this.resultSet.close();
	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
	    }
	}

	public void nextRecordSet() throws Exception {
	    // At the end no query runs and the current set stays.
	    if (this.endOfRecords) {
		return;
	    }
	    // Replacing the vectors drops any unsaved edits in the current set; the panel's callers
	    // ask first through confirmSave.
	    this.rows = new Vector();
	    this.keys = new Vector();
	    this.modifiedRows = new Vector();
	    try {
		this.resultSet = Params.db_statement.executeQuery(this.query);
	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
	    }
	    // Skip the rows already shown in earlier record sets
	    if (this.lastRecordSetRow > 0) {
		// The loop counter is firstRecordSetRow itself, so when the loop ends it holds
		// lastRecordSetRow + 1, the position of the next row to be read. Example: after a first
		// set of 5000, it skips 5000 rows and ends at 5001, and loadRecordSet carries
		// lastRecordSetRow up to at most 10000.
		for (this.firstRecordSetRow = 1; this.firstRecordSetRow <= this.lastRecordSetRow; this.firstRecordSetRow += 1) {
		    this.resultSet.next();
		}
	    }
	    try {
		loadRecordSet();
	    } catch (Exception e) {
		throw e;
	    }
	    this.resultSet.close();
	}

	public void previousRecordSet() throws Exception {
	    // On the first set nothing happens.
	    if (this.firstRecordSetRow == 1) {
		return;
	    }
	    this.rows = new Vector();
	    this.keys = new Vector();
	    this.modifiedRows = new Vector();
	    try {
		this.resultSet = Params.db_statement.executeQuery(this.query);
	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
	    }
	    // Skips to the start of the set before the current one: lastRecordSetRow minus the current
	    // set's size and one full set. Example: on a second set of 2000 rows, lastRecordSetRow is
	    // 7000, so 7000 - (2000 + 5000) = 0 rows are skipped. firstRecordSetRow ends at 1, and
	    // lastRecordSetRow drops to 0 before loadRecordSet counts it back up to 5000.
	    if (this.firstRecordSetRow > 1) {
		// Going back means rows follow this set, so Forward can be used again.
		this.endOfRecords = false;
		for (this.firstRecordSetRow = 1; this.firstRecordSetRow <= this.lastRecordSetRow
			- (this.numCurrentSetRows + this.numRecordSetRows); this.firstRecordSetRow += 1) {
		    this.resultSet.next();
		}
		this.lastRecordSetRow -= (this.numCurrentSetRows + this.numRecordSetRows);
	    }
	    try {
		loadRecordSet();
	    } catch (Exception e) {
		throw e;
	    }
	    this.resultSet.close();
	}

	/**
	 * Reads up to numRecordSetRows rows from the open cursor, trims the text and formats each
	 * volume through one reused LightNumberField, then notifies the table and updates the label.
	 * The volume is read with getInt, so an SQL NULL arrives as 0.
	 */
	private void loadRecordSet() throws Exception {
	    LightNumberField estimatedAnnualVolume = new LightNumberField();
	    this.numCurrentSetRows = 0;
	    for (int row = 0; row < this.numRecordSetRows; row++) {
		// Running out before the set is full marks the end; a set that fills exactly leaves
		// endOfRecords false.
		if (!this.resultSet.next()) {
		    this.endOfRecords = true;
		    break;
		}
		long productID = this.resultSet.getLong(1);
		String productCode = this.resultSet.getString(2);
		String productDescription = this.resultSet.getString(3);
		estimatedAnnualVolume.setNumber(this.resultSet.getInt(4));
		if (productCode != null) {
		    productCode = productCode.trim();
		}
		if (productDescription != null) {
		    productDescription = productDescription.trim();
		}
		Vector<Object> newRow = new Vector();
		newRow.addElement(productCode);
		newRow.addElement(productDescription);
		newRow.addElement(estimatedAnnualVolume.getText());
		this.rows.addElement(newRow);
		Vector<Object> newKey = new Vector();
		newKey.addElement(new Long(productID));
		this.keys.addElement(newKey);
		this.numCurrentSetRows += 1;
		this.lastRecordSetRow += 1;
	    }
	    try {
		// With a null event, JTable treats the whole table as changed: it clears the selection and
		// rebuilds the columns. That is why the panel applies sizes, cells and a selection again
		// after every load.
		fireTableChanged(null);
	    } catch (Exception e) {
	    }
	    // Example: the second set of a 7000-row result reads "Records 5001 to 7000 [of 7000]",
	    // with the total taken from numRecords.
	    AccrualUnsupportedMustStock.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
		    + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	}

	/**
	 * Empties the table and the modified list without touching the paging counters or the label.
	 */
	public void clear() {
	    this.rows = new Vector();
	    this.keys = new Vector();
	    this.modifiedRows = new Vector();
	    try {
		fireTableChanged(null);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Inserts an empty row and key at rowID, which may equal the row count to append, and marks
	 * the row modified. Example: with modified rows {2, 5}, inserting at 3 shifts 5 to 6 and adds
	 * 3, giving {2, 6, 3}.
	 */
	public void addRow(int rowID) {
	    for (int i = 0; i < this.modifiedRows.size(); i++) {
		int row = this.modifiedRows.elementAt(i).intValue();
		if (row >= rowID) {
		    this.modifiedRows.setElementAt(new Integer(row + 1), i);
		}
	    }
	    Vector<Object> newRow = new Vector();
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    this.rows.insertElementAt(newRow, rowID);
	    Vector<Object> newKey = new Vector();
	    newKey.addElement(null);
	    this.keys.insertElementAt(newKey, rowID);
	    if (this.modifiedRows.indexOf(new Integer(rowID)) < 0) {
		this.modifiedRows.addElement(new Integer(rowID));
	    }
	    try {
		fireTableChanged(null);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Deletes the database row only when checkDBRow finds it stored, and then adjusts the
	 * counters; a row added but never saved is removed from memory only. Example: with modified
	 * rows {2, 5}, deleting row 2 drops it and shifts 5 to 4, giving {4}.
	 */
	public void deleteRow(int rowID) throws Exception {
	    try {
		if (checkDBRow(rowID)) {
		    long productID = ((Long) getKeyValueAt(rowID, 0)).longValue();
		    String delete = " delete from tblAccrualUnsupportedMustStock " + "where  AccrualID = "
			    + AccrualUnsupportedMustStock.this.accrualID + " and    " + "ProductID = " + productID;
		    Params.db_statement.executeUpdate(delete);
		    this.lastRecordSetRow -= 1;
		    this.numCurrentSetRows -= 1;
		    this.numRecords -= 1;
		}
	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
	    } catch (Exception e) {
		throw e;
	    }
	    if (this.modifiedRows.indexOf(new Integer(rowID)) >= 0) {
		this.modifiedRows.remove(new Integer(rowID));
	    }
	    for (int i = 0; i < this.modifiedRows.size(); i++) {
		int row = this.modifiedRows.elementAt(i).intValue();
		if (row > rowID) {
		    this.modifiedRows.setElementAt(new Integer(row - 1), i);
		}
	    }
	    this.rows.removeElementAt(rowID);
	    this.keys.removeElementAt(rowID);
	    // A row-level event lets JTable keep its columns and shift its selection, unlike the
	    // whole-table events used elsewhere.
	    fireTableRowsDeleted(rowID, rowID);
	}

	/**
	 * Writes every modified row in list order. Each row must have a product code and a volume;
	 * otherwise an exception with a user-facing message is thrown, rows already handled stay
	 * written and the rest are skipped. No commit happens here.
	 */
	public void save() throws Exception {
	    LightNumberField estimatedAnnualVolume = new LightNumberField();
	    String saveStatement = "";
	    for (int row = 0; row < this.modifiedRows.size(); row++) {
		int rowID = this.modifiedRows.elementAt(row).intValue();
		// Column 0 holds the product code, so this also catches rows added through addRow that
		// were never given a product.
		if ((getValueAt(rowID, 0) == null) || (((String) getValueAt(rowID, 0)).equals(""))) {
		    throw new Exception("Please select a product");
		}
		if ((getValueAt(rowID, 2) == null) || (((String) getValueAt(rowID, 2)).equals(""))) {
		    throw new Exception("Please enter an estimated annual volume");
		}
		long productID = ((Long) getKeyValueAt(rowID, 0)).longValue();
		try {
		    // The cell holds text already formatted by setValueAt; parsing it back gives the
		    // number written to the database.
		    estimatedAnnualVolume.setNumber((String) getValueAt(rowID, 2));
		} catch (Exception e) {
		}
		try {
		    // A row already stored for this accrual and product is updated; otherwise a new one is
		    // inserted.
		    if (checkDBRow(rowID)) {
			saveStatement = " update tblAccrualUnsupportedMustStock " + "set    EstimatedAnnualVolume = "
				+ estimatedAnnualVolume.getNumber() + " " + "where" + "\t AccrualID = "
				+ AccrualUnsupportedMustStock.this.accrualID + " and" + "\t ProductID = " + productID;
			try {
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
				    + ex.getErrorCode());
			}
		    } else {
			saveStatement = " insert into tblAccrualUnsupportedMustStock   " + "(AccrualID,    ProductID,    "
				+ "EstimatedAnnualVolume) " + "values (" + AccrualUnsupportedMustStock.this.accrualID
				+ "," + productID + "," + estimatedAnnualVolume.getNumber() + ")";
			try {
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
				    + ex.getErrorCode());
			}
		    }
		} catch (Exception e) {
		    throw e;
		}
	    }
	    // Reached only after every row was written, so modified() turns false.
	    this.modifiedRows = new Vector();
	}

	// Returns true if the row's product is already stored for this accrual
	private boolean checkDBRow(int rowID) throws Exception {
	    boolean DBrecord = false;
	    // A row with no product ID yet, as left by addRow, counts as not stored, and no query
	    // runs.
	    if (getKeyValueAt(rowID, 0) != null) {
		long productID = ((Long) getKeyValueAt(rowID, 0)).longValue();
		try {
		    String query = " select 0 " + "from   tblAccrualUnsupportedMustStock " + "where  AccrualID = "
			    + AccrualUnsupportedMustStock.this.accrualID + " and    " + "ProductID = " + productID;
		    this.resultSet = Params.db_statement.executeQuery(query);
		    if (this.resultSet.next()) {
			DBrecord = true;
		    }
		    this.resultSet.close();
		} catch (SQLException ex) {
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			    + ex.getErrorCode());
		}
	    }
	    return DBrecord;
	}

	public int getFirstRecordSetRow() {
	    return this.firstRecordSetRow;
	}

	public int getLastRecordSetRow() {
	    return this.lastRecordSetRow;
	}

	public int getNumCurrentSetRows() {
	    return this.numCurrentSetRows;
	}

	/**
	 * Returns the total record count rather than the set size; the label uses it as the "of"
	 * figure.
	 */
	public int getNumRecordSetRows() {
	    return this.numRecords;
	}

	public boolean getEndOfRecords() {
	    return this.endOfRecords;
	}

	public int getColumnCount() {
	    return this.columnNames.length;
	}

	public int getRowCount() {
	    return this.rows.size();
	}

	public String getColumnName(int column) {
	    if (this.columnNames[column] != null) {
		return this.columnNames[column];
	    }
	    return "";
	}

	/**
	 * Every column is text; the volume is kept as the string formatted by LightNumberField.
	 */
	public Class getColumnClass(int column) {
	    if (column == 0) {
		return String.class;
	    }
	    if (column == 1) {
		return String.class;
	    }
	    if (column == 2) {
		return String.class;
	    }
	    return Object.class;
	}

	/**
	 * Only the volume can be edited; the code and description come from the product table.
	 */
	public boolean isCellEditable(int row, int column) {
	    if (column == 2) {
		return true;
	    }
	    return false;
	}

	public Object getValueAt(int aRow, int aColumn) {
	    Vector<Object> row = (Vector) this.rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public Object getKeyValueAt(int aRow, int aColumn) {
	    Vector<Object> key = (Vector) this.keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}

	/**
	 * Called by the table's editor and by showProduct. The row goes on the modified list before
	 * the value is checked. A volume is parsed and replaced by the field's formatted text; if
	 * parsing fails, an error dialog appears and the cell keeps its old value.
	 */
	public void setValueAt(Object value, int row, int column) {
	    if (this.modifiedRows.indexOf(new Integer(row)) < 0) {
		this.modifiedRows.addElement(new Integer(row));
	    }
	    if (column == 2) {
		LightNumberField estimatedAnnualVolume = new LightNumberField();
		try {
		    estimatedAnnualVolume.setNumber((String) value);
		    value = estimatedAnnualVolume.getText();
		} catch (Exception ex) {
		    JOptionPane.showMessageDialog(AccrualUnsupportedMustStock.this.parentFrame, ex.getMessage(), "Error",
			    JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }
	    Vector<Object> dataRow = (Vector) this.rows.elementAt(row);
	    dataRow.setElementAt(value, column);
	    fireTableCellUpdated(row, column);
	}

	/**
	 * Keys are not displayed, so no table event fires, and the row is not marked modified.
	 */
	public void setKeyValueAt(Object value, int row, int column) {
	    Vector<Object> keyRow = (Vector) this.keys.elementAt(row);
	    keyRow.setElementAt(value, column);
	}

	/**
	 * Any listed index counts, even for a row whose value was typed back to what it was.
	 */
	public boolean modified() {
	    if (this.modifiedRows.isEmpty()) {
		return false;
	    }
	    return true;
	}

	// Marks every row as modified so that all rows get saved under a new accrual
	public void cloneUnsupportedMustStock() {
	    // Rows already on the list are not added twice.
	    for (int row = 0; row < this.keys.size(); row++) {
		if (this.modifiedRows.indexOf(new Integer(row)) < 0) {
		    this.modifiedRows.addElement(new Integer(row));
		}
	    }
	}
    }
}
