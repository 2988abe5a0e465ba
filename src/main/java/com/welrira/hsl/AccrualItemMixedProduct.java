/*
 * A Swing panel that lists, edits and saves the product split rows of one accrual item, each row
 * holding a product, an amount and a percentage stored in tblAccrualItemMixedProduct. An inner
 * table model reads the rows from the database a page of 500 at a time, keeps the row ID of each
 * displayed row in a parallel key list, and records edited row indexes so that save writes only
 * those rows, as inserts or updates. A combo-box editor offers products from two parallel lists
 * filled by init, which must run before editing. The owner calls find with the accrual and item
 * keys to load rows and save to persist them. The add button and header sorting first ask the
 * owner to save, through a reflective call. The totals row sums whatever page is loaded.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with add/delete and paging controls on top, the grid in the middle and the totals at the
 * bottom. The owner object is reached only by reflection, so it needs a public no-argument
 * actionSave for add and sorting to work.
 */
class AccrualItemMixedProduct extends JPanel {


    /**
     * Owner whose public actionSave, getProductType and getBrandID are looked up by name with
     * getMethod and invoked by reflection.
     */
    private Object					parent;
    private JFrame					parentFrame;
    /**
     * Together with accrualItemID, keys every select, insert, update and delete the model issues.
     * find and save set it, and clear resets both keys to 0.
     */
    private long					accrualID;
    private int						accrualItemID;

    private AccrualItemMixedProductModel	accrualItemMixedProductModel;
    private JTable					accrualItemMixedProductTable;
    private JScrollPane				accrualItemMixedProductTableScrollPane;

    private JButton					navigateBack;
    private JButton					navigateForward;
    private JLabel					navigateLabel				= new JLabel();

    private AmountField				totalAmount					= new AmountField(5);
    private AmountField				totalPercentage				= new AmountField(5);

    /**
     * Model column index and direction appended to the ORDER BY clause by executeQuery. A column
     * index outside 0 to 2 leaves the query unordered.
     */
    private int						sortColumn					= 0;
    private String					sortDirection				= "asc";

    /**
     * Holds the key event only while a Tab handler runs, and is reset to null once the move is
     * queued.
     */
    private KeyEvent					lastKeyEvent;

    private JButton					addButton					= new JButton(Images.addIcon);
    private JButton					deleteButton				= new JButton(Images.deleteIcon);

    /**
     * True while loadRecordSet fills the rows.
     */
    private boolean					finding						= false;
    /**
     * Read by the model's isCellEditable, so false makes every cell read-only. The add button also
     * follows this flag.
     */
    private boolean					updateable					= true;

    /**
     * Parallel to productNames, index for index. Slot 0 always holds ID 0 with an empty name as
     * the blank choice. Lookups in either direction use indexOf, so a duplicate description
     * resolves to its first ID.
     */
    private Vector<Integer>			productIDs					= new Vector<Integer>();
    private Vector<String>			productNames				= new Vector<String>();

    /**
     * Creates the model and table before resultsTable, which configures that table's columns and
     * header. Nothing is read from the database here: init loads the product list and find loads
     * the rows.
     */
    AccrualItemMixedProduct(Object parent, JFrame parentFrame) {
	this.parent = parent;
	this.parentFrame = parentFrame;

	// The model is an inner class, so it reads the panel's keys, sort settings and product lists
	// directly.
	accrualItemMixedProductModel = new AccrualItemMixedProductModel();
	accrualItemMixedProductTable = new JTable(accrualItemMixedProductModel);
	accrualItemMixedProductTableScrollPane = new JScrollPane(accrualItemMixedProductTable);
	resultsTable();

	JPanel navigationPanel = setupNavigationPanel();

	setLayout(new BorderLayout(0, 5));
	JPanel controlPanel = setupControlPanel();
	controlPanel.add(navigationPanel);
	add(controlPanel, BorderLayout.NORTH);
	add(accrualItemMixedProductTableScrollPane, BorderLayout.CENTER);
	add(totalAmountPanel(), BorderLayout.SOUTH);
	setBorder(new EmptyBorder(5, 5, 5, 5));

    }

    /**
     * The add listener asks the owner to save first and adds a blank row only if that save returns
     * normally. Any exception from either step is shown in a dialog, so nothing propagates out of
     * the button.
     */
    private JPanel setupControlPanel() {
	addButton.setMaximumSize(new Dimension(22, 22));
	addButton.setPreferredSize(new Dimension(22, 22));
	addButton.setToolTipText("Add record");
	addButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		try {
		    actionSave();
		    add();

		} catch (Exception ex) {
		    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	});

	deleteButton.setMaximumSize(new Dimension(22, 22));
	deleteButton.setPreferredSize(new Dimension(22, 22));
	deleteButton.setToolTipText("Delete record");
	deleteButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		try {
		    delete();

		} catch (Exception ex) {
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
     * Both totals are display-only. setTotalAmount and setTotalPercentage recompute them whenever
     * a page loads, a row is deleted or a cell in the matching column changes.
     */
    private JPanel totalAmountPanel() {
	totalAmount.setEditable(false);
	totalPercentage.setEditable(false);
	JPanel totalAmountPanel = new JPanel();
	totalAmountPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	totalAmountPanel.add(new JLabel("Total: "));
	totalAmountPanel.add(totalAmount);
	totalAmountPanel.add(totalPercentage);
	totalAmountPanel.setBorder(new EmptyBorder(0, 0, 0, 18));
	return totalAmountPanel;
    }

    /**
     * Sets the table's size, columns and font, and wires header clicks to re-sort through a fresh
     * query.
     */
    private void resultsTable() {
	accrualItemMixedProductTable.setPreferredScrollableViewportSize(new Dimension(520, 150));
	setColumnSizes();
	setColumnCells();
	accrualItemMixedProductTable.setShowHorizontalLines(false);
	accrualItemMixedProductTable.setFont(accrualItemMixedProductTable.getFont().deriveFont(11f));

	// A single click on a header cell sorts by that column, first asking what to do with unsaved
	// edits.
	JTableHeader th = accrualItemMixedProductTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = accrualItemMixedProductTable.getColumnModel();
		// The x position gives a view column, which is converted to the model index because the
		// user can drag columns into another order.
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = accrualItemMixedProductTable.convertColumnIndexToModel(viewColumn);
		if (e.getClickCount() == 1 && column != -1) {
		    try {
			// Re-sorting reloads the page and drops modifiedRows. Yes saves through the owner
			// first, No discards the edits, and Cancel or closing the dialog leaves the sort
			// unchanged.
			if (modified()) {
			    int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			    if (option == JOptionPane.YES_OPTION) {
				actionSave();
			    } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				return;
			    }

			}

			// Example: with sortColumn 0 ascending, clicking Product gives descending. Clicking
			// Amount next sets sortColumn 1 and ascending.
			if (column == sortColumn) {
			    if (sortDirection.equals("asc")) {
				sortDirection = "desc";
			    } else {
				sortDirection = "asc";
			    }
			} else {
			    sortDirection = "asc";
			}
			sortColumn = column;
			find();

		    } catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

		    }
		}
	    }
	});

    }

    /**
     * Back and forward start disabled. find and the page handlers enable each one from the model's
     * paging state.
     */
    private JPanel setupNavigationPanel() {

	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);
	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");
	navigateBack.setPreferredSize(new Dimension(22, 22));
	navigateForward.setPreferredSize(new Dimension(22, 22));
	// The label shows the record range text that loadRecordSet writes after each load.
	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);
	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);

	navigateBack.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent ae) {
		try {
		    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    // Swaps the wait cursor on only for the reload. If the reload throws, the catch shows
		    // the message without restoring the default cursor.
		    accrualItemMixedProductModel.previousRecordSet();
		    navigateBack.setCursor(Cursor.getDefaultCursor());
		    // Each reload ends with fireTableChanged(null), which JTable treats as a structure
		    // change and answers by rebuilding its columns. Widths, renderers and editors must
		    // therefore be applied again.
		    setColumnSizes();
		    setColumnCells();
		    accrualItemMixedProductTable.addRowSelectionInterval(0, 0);

		    // Back is enabled only when the page no longer starts at record 1. Forward is enabled
		    // only when the last load did not run past the end of the results.
		    if (accrualItemMixedProductModel.getFirstRecordSetRow() == 1) {
			navigateBack.setEnabled(false);
		    } else {
			navigateBack.setEnabled(true);
		    }
		    if (accrualItemMixedProductModel.getEndOfRecords()) {
			navigateForward.setEnabled(false);
		    } else {
			navigateForward.setEnabled(true);
		    }

		} catch (Exception e) {
		    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	    }

	});

	navigateForward.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent ae) {
		try {
		    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    accrualItemMixedProductModel.nextRecordSet();
		    navigateForward.setCursor(Cursor.getDefaultCursor());
		    setColumnSizes();
		    setColumnCells();
		    accrualItemMixedProductTable.addRowSelectionInterval(0, 0);

		    if (accrualItemMixedProductModel.getFirstRecordSetRow() == 1) {
			navigateBack.setEnabled(false);
		    } else {
			navigateBack.setEnabled(true);
		    }
		    if (accrualItemMixedProductModel.getEndOfRecords()) {
			navigateForward.setEnabled(false);
		    } else {
			navigateForward.setEnabled(true);
		    }

		} catch (Exception e) {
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
     * Preferred widths for model columns 0 to 2. They are lost whenever the model reports a
     * structure change, so every reload calls this again.
     */
    private void setColumnSizes() {
	TableColumn column = null;
	column = accrualItemMixedProductTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(400);

	column = accrualItemMixedProductTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(60);

	column = accrualItemMixedProductTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(60);
    }

    /**
     * Installs a renderer and an editor on each of the three columns. The Tab handlers move
     * editing in a cycle: Tab goes Product, Amount, Percentage, then back to Product, and
     * Shift+Tab goes the other way.
     */
    private void setColumnCells() {

	// One default renderer draws every header cell, so this tooltip and the centring apply to the
	// whole header.
	TableCellRenderer headerRenderer = accrualItemMixedProductTable.getTableHeader().getDefaultRenderer();
	if (headerRenderer instanceof DefaultTableCellRenderer) {
	    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Accrual Item Mixed Product(s)");
	    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}

	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Product");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	accrualItemMixedProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	ProductCellEditor productEditor = new ProductCellEditor();
	productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont(11f));
	productEditor.getComponent().addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		// Consuming Tab keeps the default focus move from running. editCell then opens the next
		// cell of the same row after the current event finishes.
		if (ke != null && ke.getKeyChar() == '\t') {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown()) {
			editCell(accrualItemMixedProductTable.getSelectedRow(), 2);

		    } else {
			editCell(accrualItemMixedProductTable.getSelectedRow(), 1);

		    }
		    lastKeyEvent = null;
		}
		return;

	    }
	});
	accrualItemMixedProductTable.getColumnModel().getColumn(0).setCellEditor(productEditor);

	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Amount");
	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	accrualItemMixedProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	AmountField amount = new AmountField();
	amount.setAmountFormat(Params.GBPAmountFormat);
	amount.setFont(amount.getFont().deriveFont(11f));
	CellEditor editor = new CellEditor(amount);
	// A single click starts editing an amount, and the percentage editor below is set the same
	// way.
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == '\t') {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown()) {
			editCell(accrualItemMixedProductTable.getSelectedRow(), 0);

		    } else {
			editCell(accrualItemMixedProductTable.getSelectedRow(), 2);

		    }
		    lastKeyEvent = null;
		}
		return;

	    }
	});
	accrualItemMixedProductTable.getColumnModel().getColumn(1).setCellEditor(editor);

	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Percentage");
	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	accrualItemMixedProductTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	AmountField percentage = new AmountField();
	percentage.setAmountFormat(Params.percentageFormat);
	percentage.setFont(percentage.getFont().deriveFont(11f));
	editor = new CellEditor(percentage);
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == '\t') {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown()) {
			editCell(accrualItemMixedProductTable.getSelectedRow(), 1);

		    } else {
			editCell(accrualItemMixedProductTable.getSelectedRow(), 0);

		    }
		    lastKeyEvent = null;
		}
		return;

	    }
	});
	accrualItemMixedProductTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

    /**
     * Puts the row's first cell at the top-left of the viewport, then repaints the application
     * frame held in Params.
     */
    private void scrollRowToVisible(int row) {
	JViewport viewport = accrualItemMixedProductTableScrollPane.getViewport();
	Rectangle rect = accrualItemMixedProductTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
    }

    /**
     * Deferred with invokeLater so it runs after the event that triggered it, such as a key press
     * or the closing of the current editor, has finished. It then selects only the target row,
     * opens the cell and gives the editor's own component focus so that typing goes into it.
     */
    private void editCell(final int row, final int column) {
	EventQueue.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		accrualItemMixedProductTable.clearSelection();
		accrualItemMixedProductTable.addRowSelectionInterval(row, row);
		accrualItemMixedProductTable.editCellAt(row, column);
		accrualItemMixedProductTable.requestFocus();

		// Column 0 carries the ProductCellEditor. The other two columns are cast to
		// DefaultCellEditor to reach their component.
		if (column == 0) {
		    ((ProductCellEditor) accrualItemMixedProductTable.getCellEditor(row, column)).getComponent().requestFocus();
		} else {
		    ((DefaultCellEditor) accrualItemMixedProductTable.getCellEditor(row, column)).getComponent().requestFocus();
		}
	    }
	});
    }

    /**
     * Returns null when the ID is not in the loaded list. ID 0 gives the blank name from slot 0.
     */
    private String getProductName(Integer productID) {
	String productName = null;
	int i = productIDs.indexOf(productID);
	if (i >= 0) {
	    productName = productNames.elementAt(i);
	}
	return productName;
    }

    /**
     * Returns 0, the ID of the blank slot, when the description is not in the list. A row whose
     * product was filtered out of the list, such as one flagged inactive, therefore saves with
     * ProductID 0.
     */
    private int getProductID(String productName) {
	Integer productID = new Integer(0);
	int i = productNames.indexOf(productName);
	if (i >= 0) {
	    productID = productIDs.elementAt(i);
	}
	return productID;
    }

    /**
     * Rebuilds both lists from scratch, so calling it again does not duplicate entries. An
     * SQLException is rethrown as a plain Exception carrying the SQL state and vendor error code.
     */
    private void getProducts() throws Exception {
	String query;
	productIDs.removeAllElements();
	productNames.removeAllElements();
	// The sentinel keeps index 0 as "no product", so the editor and the lookups can treat a blank
	// selection as ID 0.
	productIDs.addElement(new Integer(0));
	productNames.addElement("");
	// Only products whose Inactive flag is null or 'F' are listed, ordered by description.
	query = " select ID,\t Description from\t tblProduct where  (Inactive is null or Inactive = 'F') order by Description";
	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);
	    while (resultSet.next()) {
		int productID = resultSet.getInt(1);
		String productDescription = resultSet.getString(2);
		if (productDescription != null) {
		    productDescription = productDescription.trim();
		}
		productIDs.addElement(new Integer(productID));
		productNames.addElement(productDescription);
	    }
	    resultSet.close();

	} catch (SQLException ex) {
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
    }

    /**
     * Stores the flag that isCellEditable reads, then sets the buttons. Delete is enabled only
     * when both this flag and Params.deleteRecordsEnabled are true. If that check throws, the
     * message is shown and delete stays disabled.
     */
    public void setUpdateable(boolean updateable) {
	this.updateable = updateable;
	boolean deleteRecords = false;
	try {
	    deleteRecords = Params.deleteRecordsEnabled();
	} catch (Exception ex) {
	    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

	}

	// Stopping an open editor hands its current value to setValueAt, so an edit in progress is
	// kept rather than left open on a read-only table.
	addButton.setEnabled(this.updateable);
	if (deleteRecords) {
	    deleteButton.setEnabled(this.updateable);
	} else {
	    deleteButton.setEnabled(false);
	}

	// After the first stop the table no longer has an editor, so at most one of the two branches
	// acts.
	if (accrualItemMixedProductTable.isEditing()) {
	    if (accrualItemMixedProductTable.getCellEditor() instanceof ProductCellEditor) {
		((ProductCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }
	    if (accrualItemMixedProductTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }

	}
    }

    /**
     * Calls the owner's public no-argument actionSave through reflection. Reflection failures are
     * rethrown as they are.
     */
    private void actionSave() throws Exception {
	try {
	    Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
	    actionSaveMethod.invoke(parent, arguments);

	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InvocationTargetException e) {

	    // The owner's own exception is unwrapped so the caller's dialog shows its message instead
	    // of the reflection wrapper.
	    throw (Exception) e.getCause();
	}
    }

    /**
     * Reads the owner's getProductType by reflection and unboxes the returned Integer, unwrapping
     * the owner's exception in the same way as actionSave.
     */
    private int getProductType() throws Exception {
	try {
	    Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method getProductTypeMethod = parent.getClass().getMethod("getProductType", parameterTypes);
	    Integer retVal = (Integer) getProductTypeMethod.invoke(parent, arguments);
	    return retVal.intValue();

	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InvocationTargetException e) {

	    throw (Exception) e.getCause();
	}
    }

    /**
     * Reads the owner's getBrandID by reflection in the same way.
     */
    private int getBrandID() throws Exception {
	try {
	    Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method getBrandIDMethod = parent.getClass().getMethod("getBrandID", parameterTypes);
	    Integer retVal = (Integer) getBrandIDMethod.invoke(parent, arguments);
	    return retVal.intValue();

	} catch (NoSuchMethodException e) {
	    throw e;
	} catch (IllegalAccessException e) {
	    throw e;
	} catch (InvocationTargetException e) {

	    throw (Exception) e.getCause();
	}

    }

    /**
     * Must run before rows are edited: it applies the display formats to both totals, sets delete
     * from the permission check and fills the product lists the combo editor draws from. Errors
     * are shown in dialogs, not thrown.
     */
    public void init() {
	totalAmount.setAmountFormat(Params.GBPAmountFormat);
	totalPercentage.setAmountFormat(Params.percentageFormat);
	boolean deleteRecords = false;
	try {
	    deleteRecords = Params.deleteRecordsEnabled();
	} catch (Exception ex) {
	    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

	}
	deleteButton.setEnabled(deleteRecords);
	try {
	    getProducts();
	} catch (Exception ex) {
	    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Empties the grid and hides the paging controls. The paging counters are left as they are,
     * and executeQuery resets them on the next find.
     */
    public void clear() {
	accrualID = 0;
	accrualItemID = 0;
	accrualItemMixedProductModel.clear();
	setColumnSizes();
	setColumnCells();

	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
    }

    /**
     * Public entry point that stores the accrual and item keys before the reload, since every
     * query built by the model reads them.
     */
    public void find(long accrualID, int accrualItemID) {
	this.accrualID = accrualID;
	this.accrualItemID = accrualItemID;
	find();
    }

    /**
     * A query failure is shown, and the grid is still reset and the paging controls updated from
     * whatever the model holds.
     */
    private void find() {
	try {
	    accrualItemMixedProductModel.executeQuery();
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

	}
	setColumnSizes();
	setColumnCells();

	// With no rows the paging controls are hidden. Otherwise the first row is selected and back is
	// disabled, because a fresh query always starts at record 1.
	if (accrualItemMixedProductModel.getRowCount() < 1) {
	    accrualItemMixedProductModel.clear();
	    accrualItemMixedProductModel.clear();
	    setColumnSizes();
	    setColumnCells();

	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
	} else {
	    accrualItemMixedProductTable.addRowSelectionInterval(0, 0);

	    navigateBack.setVisible(true);
	    navigateForward.setVisible(true);
	    navigateLabel.setVisible(true);
	    navigateBack.setEnabled(false);
	    // Forward is only ever switched on here. It is not switched off when the first page
	    // already reached the end.
	    if (!accrualItemMixedProductModel.getEndOfRecords()) {
		navigateForward.setEnabled(true);
	    }
	}
    }

    /**
     * Stops any open editor first so its value is stored before the rows shift.
     */
    public void add() throws Exception {
	if (accrualItemMixedProductTable.isEditing()) {
	    if (accrualItemMixedProductTable.getCellEditor() instanceof ProductCellEditor) {
		((ProductCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }
	    if (accrualItemMixedProductTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }
	}
	// The new row goes just below the selected row, or at the top when nothing is selected.
	// Example: with row 2 selected, the blank row is inserted at index 3 and its product cell
	// opens for editing.
	int rowId = 0;
	if (accrualItemMixedProductTable.getSelectedRowCount() > 0) {
	    rowId = accrualItemMixedProductTable.getSelectedRow();
	    rowId++;
	}
	// addRow fires a structure change, so the column setup is reapplied before the row is selected
	// and scrolled into view.
	accrualItemMixedProductModel.addRow(rowId);
	setColumnSizes();
	setColumnCells();
	accrualItemMixedProductTable.addRowSelectionInterval(rowId, rowId);
	scrollRowToVisible(rowId);
	editCell(rowId, 0);
    }

    /**
     * Public entry point that stores the keys used by the insert and update statements, then
     * writes the pending rows. This method issues no commit.
     */
    public void save(long accrualID, int accrualItemID) throws Exception {
	this.accrualID = accrualID;
	this.accrualItemID = accrualItemID;
	save();
    }

    /**
     * Stopping the editor first puts the last typed value into the model. Without it that value
     * would be missing from the write.
     */
    private void save() throws Exception {
	if (accrualItemMixedProductTable.isEditing()) {
	    if (accrualItemMixedProductTable.getCellEditor() instanceof ProductCellEditor) {
		((ProductCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }
	    if (accrualItemMixedProductTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }

	}
	try {
	    accrualItemMixedProductModel.save();
	} catch (Exception e) {
	    throw e;
	}

	setColumnSizes();
	setColumnCells();
    }

    /**
     * Asks for confirmation, then deletes every selected row from the model and, for rows that
     * exist in the database, from the table. All deletes are committed together at the end.
     */
    public void delete() throws Exception {
	if (accrualItemMixedProductTable.isEditing()) {
	    if (accrualItemMixedProductTable.getCellEditor() instanceof ProductCellEditor) {
		((ProductCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }
	    if (accrualItemMixedProductTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor) accrualItemMixedProductTable.getCellEditor()).stopCellEditing();
	    }

	}
	// Any answer other than Yes, including closing the dialog, leaves the rows untouched.
	int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	if (option != JOptionPane.YES_OPTION) {
	    return;
	}

	int rowId = 0;
	if (accrualItemMixedProductTable.getSelectedRowCount() > 0) {
	    rowId = accrualItemMixedProductTable.getSelectedRow();

	    // getSelectedRows returns indexes in ascending order. Walking it from the end means each
	    // removal shifts only rows already handled. Example: with rows 1 and 3 selected, row 3
	    // goes first, so row 1 still has index 1.
	    int selectRows[] = accrualItemMixedProductTable.getSelectedRows();
	    for (int i = accrualItemMixedProductTable.getSelectedRowCount() - 1; i >= 0; i--) {
		rowId = selectRows[i];

		try {
		    accrualItemMixedProductModel.deleteRow(rowId);
		} catch (Exception e) {
		    throw e;
		}
		// After each removal the selection moves to the row above the removed one, or stays on row
		// 0, so the grid keeps a selected row while any remain.
		if (accrualItemMixedProductModel.getRowCount() > 0) {
		    accrualItemMixedProductTable.clearSelection();
		    if (rowId == 0) {
			accrualItemMixedProductTable.addRowSelectionInterval(0, 0);
		    } else {
			accrualItemMixedProductTable.addRowSelectionInterval(rowId - 1, rowId - 1);
		    }
		}
	    }
	    // The commit covers the delete statements above. If the commit fails, a rollback is
	    // attempted, any rollback error is ignored and the message is shown rather than thrown.
	    try {
		Params.db.commit();
	    } catch (Exception ce) {
		try {
		    Params.db.rollback();
		} catch (SQLException e) {
		}
		JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

	    }

	} else {
	    throw new Exception("No Row Selected");
	}
    }

    /**
     * True while any row has an edit that has not been saved.
     */
    public boolean modified() {
	return accrualItemMixedProductModel.modified();
    }

    public int getRowCount() {
	return accrualItemMixedProductModel.getRowCount();
    }

    /**
     * Table model holding one page of rows. rows holds the displayed strings, keys holds
     * one-element ID lists in the same order, and modifiedRows holds the indexes of rows to write
     * on save.
     */
    class AccrualItemMixedProductModel extends AbstractTableModel {
	String						query;
	String						countQuery;
	ResultSet					resultSet;

	/**
	 * HTML labels centre each header title and draw it in a small font.
	 */
	String						columnNames[]	= { "<html><div align=center><small>Product</small></div></html>",
										"<html><div align=center><small>Amount</small></div></html>",
										"<html><div align=center><small>Percentage</small></div></html>" };

	/**
	 * Each entry holds product description, formatted amount and formatted percentage. All three
	 * are Strings, as getColumnClass declares.
	 */
	Vector<Vector<Object>>		rows			= new Vector<Vector<Object>>();
	/**
	 * A null ID marks a row created by addRow that has not been inserted yet. checkDBRow treats it
	 * as not stored.
	 */
	Vector<Vector<Object>>		keys			= new Vector<Vector<Object>>();
	/**
	 * Indexes can shift. addRow and deleteRow renumber the entries so each still points at the
	 * same row after an insert or removal.
	 */
	Vector<Integer>			modifiedRows	= new Vector<Integer>();

	/**
	 * Set when a load runs out of results before filling a page. With exactly 500 rows left it
	 * stays false until a further page comes back empty.
	 */
	boolean						endOfRecords	= false;
	/**
	 * One-based position of the first row of the current page, shown as the start of the label
	 * range.
	 */
	int								firstRecordSetRow	= 1;
	/**
	 * Count of result rows read up to the end of the current page. It is the label's end value and
	 * the number of rows skipped to reach the next page.
	 */
	int								lastRecordSetRow	= 0;
	/**
	 * Total from the count query, shown as the "of" value.
	 */
	int								numRecords		= 0;
	int								numCurrentSetRows	= 0;
	/**
	 * Page size. Each load reads at most this many rows.
	 */
	int								numRecordSetRows	= 500;

	public AccrualItemMixedProductModel() {
	}

	/**
	 * Builds the page query and the matching count query from the current keys and sort settings,
	 * then reads the first page.
	 */
	public void executeQuery() throws Exception {

	    query = " select tblAccrualItemMixedProduct.ID, "
		    + "       tblProduct.Description, "
		    + "       tblAccrualItemMixedProduct.ProductAmount, "
		    + "       tblAccrualItemMixedProduct.ProductPercentage"
		    + " from   tblAccrualItemMixedProduct"
		    + " left join tblProduct on "
		    + "    tblProduct.ID = tblAccrualItemMixedProduct.ProductID"
		    + " where\t tblAccrualItemMixedProduct.AccrualID = " + accrualID
		    + " and    tblAccrualItemMixedProduct.ItemID = " + accrualItemID;

	    // Same join and filter without ordering, so the count matches the rows the page query can
	    // return.
	    countQuery = " select count(*)"
		    + " from   tblAccrualItemMixedProduct"
		    + " left join tblProduct on "
		    + "    tblProduct.ID = tblAccrualItemMixedProduct.ProductID"
		    + " where  tblAccrualItemMixedProduct.AccrualID = " + accrualID
		    + " and    tblAccrualItemMixedProduct.ItemID = " + accrualItemID;

	    // Only one of these branches can match, since sortColumn holds a single index.
	    if (sortColumn == 0) {
		query = query + " order by tblProduct.Description " + sortDirection;
	    }
	    if (sortColumn == 1) {
		query = query + " order by tblAccrualItemMixedProduct.ProductAmount " + sortDirection;
	    }
	    if (sortColumn == 2) {
		query = query + " order by tblAccrualItemMixedProduct.ProductPercentage " + sortDirection;
	    }

	    // A failed count is shown but does not stop loading. numRecords then keeps its previous
	    // value.
	    try {
		getNumRecords();
	    } catch (Exception ex) {
		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    // Resetting here makes nextRecordSet start at record 1 with nothing to skip.
	    firstRecordSetRow = 1;
	    lastRecordSetRow = 0;
	    endOfRecords = false;
	    try {
		nextRecordSet();
	    } catch (Exception e) {
		throw e;
	    }

	}

	/**
	 * Leaves numRecords unchanged if the count query returns no row.
	 */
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

	/**
	 * Re-runs the whole query and steps the cursor past every row already shown, then loads the
	 * next page. Unsaved edits on the current page are dropped.
	 */
	public void nextRecordSet() throws Exception {

	    // Past the end there is nothing to load, so the current rows are kept.
	    if (endOfRecords) {
		return;
	    }

	    // Fresh lists replace the old ones, so edits recorded in modifiedRows for the current page
	    // are discarded.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();

	    try {
		resultSet = Params.db_statement.executeQuery(query);

	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	    // Example: after a first page of 500, lastRecordSetRow is 500. The loop skips 500 rows and
	    // leaves firstRecordSetRow at 501, and the load then raises lastRecordSetRow by the number
	    // of rows read.
	    if (lastRecordSetRow > 0) {
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= lastRecordSetRow) {
		    resultSet.next();
		    firstRecordSetRow++;
		}
	    }

	    // The totals are recalculated from the new page only.
	    try {
		loadRecordSet();
		setTotalAmount();
		setTotalPercentage();
	    } catch (Exception e) {
		throw e;
	    }
	    resultSet.close();
	}

	/**
	 * Re-runs the query and skips to the page before the current one. On the first page it does
	 * nothing.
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

	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    // Example: showing rows 1001 to 1200 with 200 current rows, the skip target is 1200 - (200
	    // + 500) = 500. The loop skips 500 rows, firstRecordSetRow becomes 501, lastRecordSetRow
	    // becomes 500, and the load brings it to 1000.
	    if (firstRecordSetRow > 1) {
		endOfRecords = false;
		firstRecordSetRow = 1;
		// For the second page, 501 to 1000, the target is 1000 - 1000 = 0. The loop does not run
		// and the page restarts at record 1.
		while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
		    resultSet.next();
		    firstRecordSetRow++;
		}
		lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
	    }

	    try {
		loadRecordSet();
		setTotalAmount();
		setTotalPercentage();
	    } catch (Exception e) {
		throw e;
	    }
	    resultSet.close();
	}

	/**
	 * Reads up to numRecordSetRows rows from the open cursor into rows and keys, advancing
	 * lastRecordSetRow per row, then refreshes the grid and the range label.
	 */
	private void loadRecordSet() throws Exception {
	    AccrualItemMixedProduct.this.finding = true;
	    LightAmountField amount = new LightAmountField();
	    amount.setAmountFormat(Params.GBPAmountFormat);
	    LightAmountField percentage = new LightAmountField();
	    percentage.setAmountFormat(Params.percentageFormat);
	    numCurrentSetRows = 0;

	    // numCurrentSetRows counts only this page, and deleteRow lowers it as database rows are
	    // removed.
	    for (int row = 0; row < numRecordSetRows; row++) {
		if (!resultSet.next()) {
		    endOfRecords = true;
		    break;
		}

		int ID = resultSet.getInt(1);
		String productDescription = resultSet.getString(2);
		// Amounts are turned into display text through the formats. JDBC getFloat returns 0 for
		// SQL NULL, so an empty database value shows as a formatted zero.
		amount.setAmount(resultSet.getFloat(3));
		percentage.setAmount(resultSet.getFloat(4));

		if (productDescription != null) {
		    productDescription = productDescription.trim();
		}

		Vector<Object> newRow = new Vector<Object>();
		newRow.addElement(productDescription);
		newRow.addElement(amount.getText());
		newRow.addElement(percentage.getText());
		rows.addElement(newRow);

		Vector<Object> newKey = new Vector<Object>();
		newKey.addElement(new Integer(ID));
		keys.addElement(newKey);

		numCurrentSetRows++;
		lastRecordSetRow++;
	    }
	    try {
		// A null event makes JTable rebuild its columns, which is why callers reapply sizes and
		// editors after every load.
		fireTableChanged(null);
	    } catch (Exception e) {
	    }
	    AccrualItemMixedProduct.this.finding = false;
	    // The "of" figure comes from numRecords through getNumRecordSetRows, not from the page
	    // size.
	    AccrualItemMixedProduct.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	}

	/**
	 * Drops all rows and pending edits without touching the database or the paging counters.
	 */
	public void clear() {
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    try {
		fireTableChanged(null);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Inserts a blank row at rowId. Its null key marks it for insertion on save, and it is
	 * recorded as modified.
	 */
	public void addRow(int rowId) throws Exception {

	    // Shifts recorded indexes at or after the insert point down one row so they still name the
	    // same rows. Example: modified {2, 5} with an insert at 3 becomes {2, 6}, and then 3 is
	    // added.
	    for (int i = 0; i < modifiedRows.size(); i++) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row >= rowId) {
		    modifiedRows.setElementAt(new Integer(row + 1), i);
		}
	    }

	    Vector<Object> newRow = new Vector<Object>();
	    newRow.addElement(null); // Product
	    newRow.addElement(null); // Amount
	    newRow.addElement(null); // Percentage
	    // rowId may equal the row count, which appends the row at the end.
	    rows.insertElementAt(newRow, rowId);

	    Vector<Object> newKey = new Vector<Object>();

	    newKey.addElement(null); // ID
	    keys.insertElementAt(newKey, rowId);

	    // The indexOf check keeps each row index in modifiedRows at most once.
	    if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
		modifiedRows.addElement(new Integer(rowId));
	    }

	    try {
		fireTableChanged(null);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Removes a row from the page, and from the database as well when its ID exists there. Only in
	 * that case are the paging counters lowered.
	 */
	public void deleteRow(int rowId) throws Exception {
	    String delete;

	    try {
		// Rows added but never saved have a null key, so no SQL runs and no counters change for
		// them.
		if (checkDBRow(rowId)) {
		    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

		    delete = " delete from tblAccrualItemMixedProduct"
			    + " where  AccrualID = " + accrualID
			    + " and    ItemID = " + accrualItemID
			    + " and    ID = " + ID;
		    Params.db_statement.executeUpdate(delete);
		    lastRecordSetRow--;
		    numCurrentSetRows--;
		    numRecords--;
		}

	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    } catch (Exception e) {
		throw e;
	    }

	    // Drops the row's own entry, then moves later entries up one. Example: modified {1, 4}
	    // with row 2 deleted becomes {1, 3}.
	    if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
		modifiedRows.remove(new Integer(rowId));
	    }

	    for (int i = 0; i < modifiedRows.size(); i++) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row > rowId) {
		    modifiedRows.setElementAt(new Integer(row - 1), i);
		}
	    }

	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    setTotalAmount();
	    setTotalPercentage();
	    // A row-deleted event keeps the existing columns, so unlike a full reload no column setup
	    // is needed after it.
	    fireTableRowsDeleted(rowId, rowId);
	}

	/**
	 * Writes every row in modifiedRows, inserting rows not yet in the database and updating the
	 * rest, then clears the list. A validation or SQL error stops the loop with earlier rows
	 * already written and the list unchanged.
	 */
	public void save() throws Exception {
	    String saveStatement = "";

	    LightAmountField amount = new LightAmountField();
	    amount.setAmountFormat(Params.GBPAmountFormat);
	    LightAmountField percentage = new LightAmountField();
	    percentage.setAmountFormat(Params.percentageFormat);

	    // Iterates over the modified indexes, not over the page, so unedited rows are never
	    // rewritten.
	    for (int row = 0; row < modifiedRows.size(); row++) {

		int rowId = modifiedRows.elementAt(row).intValue();

		// A product is required on every written row.
		if (getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
		    throw new Exception("Please select a product");
		}

		// At least one of amount or percentage must be non-blank. Example: amount blank and
		// percentage 25 passes, and the amount is written as 0.
		if ((getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals(""))
			&& (getValueAt(rowId, 2) == null || ((String) getValueAt(rowId, 2)).equals(""))) {
		    throw new Exception("Please enter an amount or a percentage");
		}

		String productDescription = (String) getValueAt(rowId, 0);
		// Parse errors are ignored here; a blank cell is saved as zero.
		amount.setAmount(0f);
		try {
		    amount.setAmount((String) getValueAt(rowId, 1));
		} catch (Exception e) {
		}

		percentage.setAmount(0f);
		try {
		    percentage.setAmount((String) getValueAt(rowId, 2));
		} catch (Exception e) {
		}

		// The description is mapped back to an ID through the product lists, and a description not
		// in them gives 0.
		int productID = 0;
		if (productDescription != null) {
		    productID = getProductID(productDescription);
		}

		int ID = 0;

		// checkDBRow decides between insert and update by querying for the row's key.
		try {
		    if (!checkDBRow(rowId)) {
			try {
			    // The new ID is stored in the key list, so a second save of the same row finds it
			    // and updates instead of inserting again.
			    ID = getID();
			    setKeyValueAt(new Integer(ID), rowId, 0);
			} catch (Exception e) {
			    throw e;
			}

			saveStatement = " insert into tblAccrualItemMixedProduct" +
				"   (AccrualID," +
				"    ItemID," +
				"    ID," +
				"    ProductID," +
				"    ProductAmount," +
				"    ProductPercentage)" +
				" values (" + accrualID + "," + accrualItemID + "," + ID + "," + productID + "," + amount.getAmount() + "," + percentage.getAmount() + ")";
			try {
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		    } else {
			// Existing rows keep their ID, and the update is limited to this accrual, item and ID.
			ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

			saveStatement = " update tblAccrualItemMixedProduct set"
				+ "\t ProductID = " + productID
				+ ",        ProductAmount = " + amount.getAmount()
				+ ",        ProductPercentage = " + percentage.getAmount()
				+ " where\t AccrualID = " + accrualID
				+ " and\t ItemID = " + accrualItemID
				+ " and    ID = " + ID;

			try {
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex) {
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		    }
		} catch (Exception e) {
		    throw e;
		}
	    }
	    // Cleared only after every row has been written.
	    modifiedRows = new Vector<Integer>();
	}

	/**
	 * Returns true only when the row's ID is set and a matching record exists for the current
	 * keys. A null key returns false without a query.
	 */
	private boolean checkDBRow(int rowId) throws Exception {
	    boolean DBrecord = false;

	    // A null key means the row was added in this session and never inserted.
	    if (getKeyValueAt(rowId, 0) != null) {
		int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

		try {
		    String query = " select 0"
			    + " from   tblAccrualItemMixedProduct"
			    + " where  AccrualID = " + accrualID
			    + " and    ItemID = " + accrualItemID
			    + " and    ID = " + ID;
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

	/**
	 * Returns one more than the highest ID stored for this accrual and item. Example: stored IDs
	 * 1, 2 and 5 give 6.
	 */
	public int getID() throws Exception {
	    int ID = 0;
	    String query;

	    query = " select MAX(ID)"
		    + " from   tblAccrualItemMixedProduct"
		    + " where  AccrualID = " + accrualID
		    + " and    ItemID = " + accrualItemID;

	    try {
		ResultSet resultSet = Params.db_statement.executeQuery(query);
		// MAX over no rows is SQL NULL, which getInt reads as 0, so the first row for an item gets
		// ID 1.
		if (resultSet.next()) {
		    ID = resultSet.getInt(1);
		}
		resultSet.close();

	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    // IDs are counted separately within each accrual and item pair.
	    ID++;
	    return ID;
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

	/**
	 * Returns numRecords, the total from the count query, despite the method name.
	 */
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

	/**
	 * Every column holds formatted text, and unknown indexes fall back to Object.
	 */
	public Class getColumnClass(int column) {
	    if (column == 0) {
		return String.class;
	    } else if (column == 1) {
		return String.class;
	    } else if (column == 2) {
		return String.class;
	    } else {
		return Object.class;
	    }
	}

	/**
	 * Every cell follows the panel's updateable flag, whatever the row or column.
	 */
	public boolean isCellEditable(int row, int column) {
	    return updateable;
	}

	public Object getValueAt(int aRow, int aColumn) {
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public Object getKeyValueAt(int aRow, int aColumn) {
	    Vector<Object> key = keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}

	/**
	 * The row is marked modified before parsing, so a rejected entry still leaves it flagged even
	 * though its stored value is unchanged.
	 */
	public void setValueAt(Object value, int row, int column) {
	    // The indexOf check keeps each row listed only once, however many of its cells change.
	    if (modifiedRows.indexOf(new Integer(row)) < 0) {
		modifiedRows.addElement(new Integer(row));
	    }

	    // Amounts are parsed and stored as reformatted text, so the cell always shows the
	    // configured format.
	    if (column == 1) {
		LightAmountField amnt = new LightAmountField();
		amnt.setAmountFormat(Params.GBPAmountFormat);
		try {
		    amnt.setAmount((String) value);
		    value = amnt.getText();
		} catch (Exception ex) {
		    // On a parse failure the same cell is reopened for editing and the message shown. The
		    // return keeps the old value.
		    editCell(row, column);
		    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }

	    if (column == 2) {
		LightAmountField pct = new LightAmountField();
		pct.setAmountFormat(Params.percentageFormat);
		try {
		    pct.setAmount((String) value);
		    value = pct.getText();
		} catch (Exception ex) {
		    editCell(row, column);
		    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }

	    // Product selections are stored as given, the description string taken from the combo box.
	    Vector<Object> dataRow = rows.elementAt(row);
	    dataRow.setElementAt(value, column);
	    fireTableCellUpdated(row, column);

	    // Only the total for the edited column is recalculated.
	    if (column == 1) {
		setTotalAmount();
	    }
	    if (column == 2) {
		setTotalPercentage();
	    }

	}

	/**
	 * Changes an ID without firing an event, since keys are not displayed.
	 */
	public void setKeyValueAt(Object value, int row, int column) {
	    Vector<Object> keyRow = keys.elementAt(row);
	    keyRow.setElementAt(value, column);
	}

	/**
	 * True when at least one row index is waiting to be written.
	 */
	public boolean modified() {
	    if (modifiedRows.isEmpty()) {
		return false;
	    } else {
		return true;
	    }
	}

	/**
	 * Sums the formatted amounts in the loaded page only. A blank cell counts as zero.
	 */
	private void setTotalAmount() {
	    // The field is reset to 0 before each parse, so a cell that fails to parse adds 0 rather
	    // than repeating the previous row's amount.
	    totalAmount.setAmount(0.0);
	    LightAmountField amount = new LightAmountField();
	    amount.setAmountFormat(Params.GBPAmountFormat);
	    for (int rowId = 0; rowId < rows.size(); rowId++) {
		amount.setAmount(0f);
		try {
		    amount.setAmount((String) getValueAt(rowId, 1));
		} catch (Exception e) {
		}
		totalAmount.setAmount(totalAmount.getAmount() + amount.getAmount());
	    }
	}

	/**
	 * Sums the percentage column of the loaded page in the same way. Example: cells of 40 and 60
	 * total 100.
	 */
	private void setTotalPercentage() {
	    totalPercentage.setAmount(0.0);
	    LightAmountField percentage = new LightAmountField();
	    percentage.setAmountFormat(Params.percentageFormat);
	    for (int rowId = 0; rowId < rows.size(); rowId++) {
		percentage.setAmount(0f);
		try {
		    percentage.setAmount((String) getValueAt(rowId, 2));
		} catch (Exception e) {
		}
		totalPercentage.setAmount(totalPercentage.getAmount() + percentage.getAmount());
	    }
	}

    }

    /**
     * Combo-box editor for the product column. It implements TableCellEditor directly and keeps
     * its own listener list, and JTable registers itself there to be told when editing stops.
     */
    class ProductCellEditor implements TableCellEditor {
	JComboBox					products;
	protected transient Vector<CellEditorListener>	listeners	= new Vector<CellEditorListener>();

	public ProductCellEditor() {
	    products = new JComboBox();
	}

	/**
	 * Refills the combo on every edit from productNames, skipping the sentinel at index 0 and
	 * adding a blank first entry in its place. A product list rebuilt by getProducts therefore
	 * shows up at the next edit.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	    products.removeAllItems();
	    products.addItem("");
	    // Starting at 1 skips the sentinel, which the blank item already stands for.
	    for (int i = 1; i < productNames.size(); i++) {
		products.addItem(productNames.elementAt(i));
	    }
	    products.setSelectedItem((String) value);
	    return products;
	}

	public Component getComponent() {
	    return products;
	}

	/**
	 * The selected description becomes the cell value that JTable passes to setValueAt.
	 */
	public Object getCellEditorValue() {
	    return products.getSelectedItem();
	}

	public boolean isCellEditable(EventObject eo) {
	    return true;
	}

	public boolean shouldSelectCell(EventObject eo) {
	    return true;
	}

	/**
	 * Always accepts the value. JTable reacts to editingStopped by reading getCellEditorValue and
	 * storing it through setValueAt.
	 */
	public boolean stopCellEditing() {
	    fireEditingStopped();
	    return true;
	}

	public void cancelCellEditing() {
	    fireEditingCanceled();
	}

	public void addCellEditorListener(CellEditorListener cel) {
	    listeners.addElement(cel);
	}

	public void removeCellEditorListener(CellEditorListener cel) {
	    listeners.removeElement(cel);
	}

	/**
	 * Listeners are called from the last registered to the first. Each receives an event whose
	 * source is the combo box.
	 */
	protected void fireEditingCanceled() {
	    ChangeEvent ce = new ChangeEvent(products);
	    for (int i = listeners.size() - 1; i >= 0; i--) {
		listeners.elementAt(i).editingCanceled(ce);
	    }
	}

	protected void fireEditingStopped() {
	    ChangeEvent ce = new ChangeEvent(products);
	    for (int i = listeners.size() - 1; i >= 0; i--) {
		listeners.elementAt(i).editingStopped(ce);
	    }
	}
    }

}
