/*
 * Shows one purchase order's item lines in an editable Swing table and writes them back to the
 * database. The inner table model loads rows one page at a time, recalculates the cells that
 * depend on an edited cell, and lists the rows that the next save must write. Saving may create
 * stock, stock item and stock audit trail rows, and it may allocate or return raw material stock.
 * The enclosing form is reached only by reflection, both to read its IDs, dates and currency
 * symbols and to push totals back to it. Callers must set the order through find(long) or
 * save(long, LightDateField) before loading or writing, and only delete and the rotation number
 * dialog commit the transaction themselves.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that puts the item table in the centre and a paging bar below it. Every change to the data
 * goes through PurchaseOrderItemModel, and this outer class handles the user actions and the
 * reflective calls to the parent.
 */
class PurchaseOrderItems extends JPanel {

	/**
	 * The enclosing form, typed only as Object and used solely through reflection. Each call looks
	 * up a public method by name on its class. The getters rethrow when the method is missing,
	 * while the setTotal... and button setters only print a stack trace.
	 */
	private Object							parent;
	/**
	 * Owner of every message box and dialog, and of the multi-line description editor.
	 */
	private JFrame							parentFrame;

	/**
	 * Concatenated into every SQL statement the model builds. It is 0 after clear, and find(long)
	 * or save(long, ...) must set it before the database is used.
	 */
	private long							purchaseOrderID;
	/**
	 * Warehouse RH&D rate loaded by getWarehouseRHD. Save uses it when a row with a rotation
	 * number has no RH&D cost of its own.
	 */
	private float							warehouseRHDCost = 0f;
	/**
	 * Selects how save scales the warehouse rate. A value of 1 multiplies by the cases received,
	 * and 2 multiplies by cases received divided by cases per pallet. Any other value leaves the
	 * default cost at 0.
	 */
	private int								warehouseRHDCostPer = 0;
	/**
	 * Threshold compared with bottles per case times liquid volume to halve the rate. A value of 0
	 * turns the halving off.
	 */
	private float							warehouseHalfRateVolume = 0f;

	/**
	 * The model is created before the table so that the table can be built on it in the next field
	 * initialiser.
	 */
	private PurchaseOrderItemModel			purchaseOrderItemModel = new PurchaseOrderItemModel();
	private JTable							purchaseOrderItemTable = new JTable(purchaseOrderItemModel);
	private JScrollPane						purchaseOrderItemTableScrollPane = new JScrollPane(purchaseOrderItemTable);

	private JButton							navigateBack;
	private JButton							navigateForward;
	private JLabel							navigateLabel = new JLabel();
	/**
	 * A model column index, 0 by default. Only columns 0-5 and 9-11 have an order-by branch in
	 * executeQuery, so clicking any other header runs the query without an order.
	 */
	private int								sortColumn = 0;
	/**
	 * Appended directly to the SQL order-by clause, so it must hold exactly "asc" or "desc".
	 */
	private String							sortDirection = "asc";

	/**
	 * The product chooser most recently opened by add(). It is closed before a new one opens, so
	 * only one is open at a time.
	 */
	private ChooseProduct					chooseProduct;
	/**
	 * Set to true around the nested setValueAt calls that write derived cells, so that those
	 * writes skip recalculation. Without it, writing bottles after a change to cases would in turn
	 * recompute cases from bottles.
	 */
	private boolean							refresh = false;

	/**
	 * Set only by save(long, LightDateField). Creating a new stock item needs it to hold a
	 * non-empty date.
	 */
	private LightDateField					landedAtWarehouseDate;
	/**
	 * The lowest selected view row, written by the selection listener. changeRotationNumber reads
	 * it, and it is -1 when nothing is selected.
	 */
	private int								selectedRow;
	/**
	 * Holds the key press most recently seen by an editor's Tab handler. It is reset to null after
	 * each Tab jump.
	 */
	private KeyEvent						lastKeyEvent;
	/**
	 * True only while the rotation number dialog writes the new number into the model. That number
	 * is already committed to the database, so setValueAt must not mark the row as modified.
	 */
	private boolean							changingRotationNumber = false;

	// Column indexes
	private static final int				productCodeColumn = 0;
	/**
	 * These indexes must match the order of columnNames and the element order of each row built in
	 * loadRecordSet. Several methods also use the bare numbers, such as 2-5, 8, 12 and 13, in
	 * place of these names.
	 */
	private static final int				productDescriptionColumn = 1;
	private static final int				casePriceColumn = 2;
	private static final int				casesOrderedColumn = 3;
	private static final int				bottlesOrderedColumn = 4;
	private static final int				totalAmountColumn = 5;
	private static final int				weightColumn = 6;
	private static final int				numPalletsColumn = 7;
	private static final int				rotationNumberColumn = 8;
	private static final int				casesReceivedColumn = 9;
	private static final int				looseBottlesReceivedColumn = 10;
	private static final int				totalBottlesReceivedColumn = 11;
	private static final int				rhdCostColumn = 12;
	private static final int				bestBeforeDateColumn = 13;

	/**
	 * The three formats have the same pattern but are separate objects. Case price and total
	 * amount take the parent's item currency symbol when they are used, and RH&D cost takes a
	 * fixed "£".
	 */
	private AmountFieldFormat				costPriceFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", true, false);
	private AmountFieldFormat				totalAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", true, false);
	private AmountFieldFormat				rhandDCostFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", true, false);

	/**
	 * Kept as a field so that editCell can give focus to the picker directly, because its table
	 * editor is not a DefaultCellEditor.
	 */
	private JDatePicker						bestBeforeDatePicker;

	/**
	 * Builds the table first and then the paging bar. Both must exist before find() or clear()
	 * runs, because those methods show, hide and enable the paging buttons.
	 */
	PurchaseOrderItems(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		JPanel					navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout());
		add(purchaseOrderItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	/**
	 * Sets up the table's size, columns, header sorting and row selection. Header clicks re-sort
	 * through the database, and selection changes tell the parent whether the rotation number can
	 * be changed.
	 */
	private void resultsTable()
	{
		purchaseOrderItemTable.setPreferredScrollableViewportSize(new Dimension(900, 100));
		setColumnSizes();
		setColumnCells();

		purchaseOrderItemTable.setShowHorizontalLines(false);
		// Doubles the row height so that the multi-line description renderer has room for two
		// lines.
		purchaseOrderItemTable.setRowHeight(purchaseOrderItemTable.getRowHeight() * 2);

		JTableHeader				th = purchaseOrderItemTable.getTableHeader();
		// Sorting runs on the database rather than in the table. A header click re-runs the query
		// with a new order-by clause and starts again from the first page.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel	columnModel = purchaseOrderItemTable.getColumnModel();
				// The x position is converted to a model column so that sorting stays correct
				// after columns are dragged. A click beyond the last column gives -1, which the
				// next check ignores.
				int					viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int					column = purchaseOrderItemTable.convertColumnIndexToModel(viewColumn);

	         // Only single clicks sort, so a double click is not read as two separate toggles.
	         if (e.getClickCount() == 1 && column != -1)
				{
					try {
						if(modified())
						{
							int		option;

							// Only Yes saves first. No still re-sorts, and the reload
							// discards unsaved edits; Cancel keeps them unsorted.
							option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							if(option == JOptionPane.YES_OPTION)
								actionSave();
							else if(option == JOptionPane.CANCEL_OPTION)
								return;
						}

						// Clicking the current sort column flips its direction, and clicking a new
						// column starts ascending. For example, clicking Description twice gives
						// asc and then desc, and clicking Total after that gives asc.
						if(column == sortColumn) {
							if(sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
							sortDirection = "asc";

						sortColumn = column;

						// find() runs executeQuery again, which resets paging to the first page
						// and throws away the current page's rows.
						find();
					}
					catch(Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Enables the parent's change rotation button only for a row whose stock item key (key 3)
		// is above 0 and whose rotation number (column 8) is not blank. Rows just added have a
		// null key 3, so the button stays off for them.
		purchaseOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
            ListSelectionModel		lsm = (ListSelectionModel)e.getSource();

				// getMinSelectionIndex returns -1 when the selection is empty. That case falls to
				// the last else branch and disables the button.
				selectedRow = lsm.getMinSelectionIndex();
				if(selectedRow >= 0 && purchaseOrderItemModel.getKeyValueAt(selectedRow, 3) != null)
				{
					long stockItemID = (Long)purchaseOrderItemModel.getKeyValueAt(selectedRow, 3);
					String rotationNumber = (String)purchaseOrderItemModel.getValueAt(selectedRow, 8);
					if(stockItemID > 0 && rotationNumber != null && !rotationNumber.trim().equals(""))
						setChangeRotationButtonEnabled(true);
					else
						setChangeRotationButtonEnabled(false);
				}
				else
					setChangeRotationButtonEnabled(false);
            }
        });
	}

	/**
	 * Builds the paging bar. Both buttons start disabled, and find() and the button handlers later
	 * enable them from the model's paging state.
	 */
	private JPanel setupNavigationPanel()
	{
		JPanel					navPanel, navButtonPanel, navLabelPanel;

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

		// Loads the previous page of rows and then sets both buttons from the new paging position.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					purchaseOrderItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Loading a page calls fireTableChanged(null). JTable treats that as a
					// structure change, rebuilds its columns and clears the selection, so the
					// widths, renderers, editors and first-row selection must be applied again.
					setColumnSizes();
					setColumnCells();
					purchaseOrderItemTable.addRowSelectionInterval(0, 0);
					purchaseOrderItemTable.requestFocus();

					// Back stays disabled only when the page starts at record 1. Forward stays
					// disabled only once the model reports that no rows follow this page.
					if(purchaseOrderItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(purchaseOrderItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Same sequence as the back button, but it loads the page after the current one.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					purchaseOrderItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					purchaseOrderItemTable.addRowSelectionInterval(0, 0);
					purchaseOrderItemTable.requestFocus();

					if(purchaseOrderItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(purchaseOrderItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The navigation panel and its contents
		navLabelPanel = new JPanel();
		// The record count label is left-aligned and the two buttons are right-aligned. The
		// two-column GridLayout gives each group half of the bar.
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Sets preferred column widths by model index. It must run again after every structure change
	 * because JTable rebuilds its columns then.
	 */
	private void setColumnSizes()
	{
      TableColumn				column = null;

		column = purchaseOrderItemTable.getColumnModel().getColumn(productCodeColumn);		// Product code
		column.setPreferredWidth(80);
		column = purchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn);		// Product description
		column.setPreferredWidth(200);
		column = purchaseOrderItemTable.getColumnModel().getColumn(casePriceColumn);		// Case price
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(casesOrderedColumn);		// Cases ordered
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn);		// Bottles ordered
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(totalAmountColumn);		// Total amount
		column.setPreferredWidth(70);
		column = purchaseOrderItemTable.getColumnModel().getColumn(weightColumn);		// Weight
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(numPalletsColumn);		// No. Pallets
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn);		// Rotation number
		column.setPreferredWidth(100);
		column = purchaseOrderItemTable.getColumnModel().getColumn(casesReceivedColumn);		// Whole cases received
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(looseBottlesReceivedColumn);		// loose bottles received
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(totalBottlesReceivedColumn);		// Total bottles received
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn);		// RHD Cost
		column.setPreferredWidth(50);
		column = purchaseOrderItemTable.getColumnModel().getColumn(bestBeforeDateColumn);		// Best Before Date
		column.setPreferredWidth(80);

		// Make room for the two-line column headers
		JTableHeader				header = purchaseOrderItemTable.getTableHeader();
		// A 32-pixel header leaves room for the two-line HTML column titles in columnNames.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	/**
	 * Installs a new renderer and editor on each column, so it too must run after every
	 * fireTableChanged(null). Tab in an editor jumps forward through case price, cases and bottles
	 * ordered, total, rotation number, cases, loose and total bottles received, RH&D cost and best
	 * before date, and then back to case price. Shift+Tab jumps to the column named in each
	 * handler's Return branch.
	 */
	private void setColumnCells()
	{
		// Header tool tips and alignment etc.
		TableCellRenderer		headerRenderer = purchaseOrderItemTable.getTableHeader().getDefaultRenderer();
		// The header tool tip and centring apply only when the look and feel's header renderer is
		// a DefaultTableCellRenderer.
		if(headerRenderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Purchase Order Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Product Code
		MyDefaultCellRenderer	renderer;
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
		purchaseOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

		// Product Description
		MultiLineCellRenderer	mlRenderer = new MultiLineCellRenderer(false, false);
		mlRenderer.setToolTipText("Product description");
		purchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(mlRenderer);

		// The description column has no Tab handler, so Tab from it is not redirected.
		MultiLineCellEditor		mlEditor = new MultiLineCellEditor(parentFrame, "Product description", false, false);
		purchaseOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(mlEditor);

		// Case Price
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case cost price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(casePriceColumn).setCellRenderer(renderer);

		AmountField				costPrice = new AmountField();
		costPrice.setAmountFormat(costPriceFormat);
		try {
			// If the parent has no item currency method, the exception is swallowed and the editor
			// keeps the format's own symbol.
			costPrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
		} catch(Exception e) {
		}
		CellEditor				editor = new CellEditor(costPrice);
		// Editing starts on a single click rather than the default double click.
		editor.setClickCountToStart(1);
		// Consuming the Tab stops the table's own focus traversal. editCell then queues the move
		// to the next cell after this event has finished.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), bestBeforeDateColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), casesOrderedColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(casePriceColumn).setCellEditor(editor);

		// Cases Ordered
		HighlightTableCellRenderer	highlightRenderer = new HighlightTableCellRenderer();
		highlightRenderer.setToolTipText("Number of cases ordered");
		highlightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(casesOrderedColumn).setCellRenderer(highlightRenderer);

		NumberField				casesOrdered = new NumberField();
		editor = new CellEditor(casesOrdered);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), casePriceColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), bottlesOrderedColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(casesOrderedColumn).setCellEditor(editor);

		// Bottles Ordered
		highlightRenderer = new HighlightTableCellRenderer();
		highlightRenderer.setToolTipText("Number of bottles ordered");
		highlightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn).setCellRenderer(highlightRenderer);

		NumberField				bottlesOrdered = new NumberField();
		editor = new CellEditor(bottlesOrdered);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), casesOrderedColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), totalAmountColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn).setCellEditor(editor);

		// Total Amount
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(totalAmountColumn).setCellRenderer(renderer);

		AmountField				totalAmount = new AmountField();
		totalAmount.setAmountFormat(totalAmountFormat);
		try {
			totalAmount.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
		} catch(Exception e) {
		}
		editor = new CellEditor(totalAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), bottlesOrderedColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), rotationNumberColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(totalAmountColumn).setCellEditor(editor);

		// Weight
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Weight (Kg)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(weightColumn).setCellRenderer(renderer);

		// No Pallets
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("No of pallets");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(numPalletsColumn).setCellRenderer(renderer);

		// Rotation Number
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Rotation number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		purchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellRenderer(renderer);

		// The rotation number can only be typed here while the row has no stock item.
		// isCellEditable locks the column once key 3 is set.
		TextField				rotationNumber = new TextField();
		editor = new CellEditor(rotationNumber);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), totalAmountColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), casesReceivedColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellEditor(editor);

		// Whole cases received
		highlightRenderer = new HighlightTableCellRenderer();
		highlightRenderer.setToolTipText("Number of whole cases received");
		highlightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(casesReceivedColumn).setCellRenderer(highlightRenderer);

		NumberField				casesReceived = new NumberField();
		editor = new CellEditor(casesReceived);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), numPalletsColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), looseBottlesReceivedColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(casesReceivedColumn).setCellEditor(editor);

		// Loose bottles received
		highlightRenderer = new HighlightTableCellRenderer();
		highlightRenderer.setToolTipText("Number of loose bottles received");
		highlightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(looseBottlesReceivedColumn).setCellRenderer(highlightRenderer);

		NumberField				looseBottlesReceived = new NumberField();
		editor = new CellEditor(looseBottlesReceived);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), casesReceivedColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), totalBottlesReceivedColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(looseBottlesReceivedColumn).setCellEditor(editor);

		// Total bottles received
		highlightRenderer = new HighlightTableCellRenderer();
		highlightRenderer.setToolTipText("Total number of bottles received");
		highlightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(totalBottlesReceivedColumn).setCellRenderer(highlightRenderer);

		NumberField				totalBottlesReceived = new NumberField();
		editor = new CellEditor(totalBottlesReceived);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), looseBottlesReceivedColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), rhdCostColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(totalBottlesReceivedColumn).setCellEditor(editor);

		// RHD cost
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("RH&D cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		purchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn).setCellRenderer(renderer);

		AmountField				rhandDCost = new AmountField();
		rhandDCost.setAmountFormat(rhandDCostFormat);
		// RH&D amounts always use a fixed "£" symbol, unlike case price and total, which follow
		// the parent's item currency.
		rhandDCost.getAmountFormat().setCurrencySymbol("£");
		editor = new CellEditor(rhandDCost);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), totalBottlesReceivedColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), bestBeforeDateColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});
		purchaseOrderItemTable.getColumnModel().getColumn(rhdCostColumn).setCellEditor(editor);

		// Best Before Date
		DateRenderer			dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Best before date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		purchaseOrderItemTable.getColumnModel().getColumn(bestBeforeDateColumn).setCellRenderer(dateRenderer);

		// Before committing, this override fills a month or year that the picker's date model
		// reports as unset. It takes them from Params.getCurrentDate, so a date typed without
		// month or year takes the current ones. Exceptions while filling are swallowed, and
		// commitEdit still runs.
		bestBeforeDatePicker = new JDatePicker()
		{
			public void commitEdit()
			{
				// Try to set missing date fields
				if(!dateModel.isSet(Calendar.MONTH))
				{
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch(Exception e) {
					}
				}

				if(!dateModel.isSet(Calendar.YEAR))
				{
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch(Exception e) {
					}
				}

				super.commitEdit();
			}
		};
		// Uses the short locale date format for both typing and display in the editor.
		// DateRenderer shows the cell in the default format.
		bestBeforeDatePicker.setDateFormat(DateFormat.SHORT);
		bestBeforeDatePicker.setEditable(true);
		// Tab from the date wraps to the case price column, which closes the editing loop.
		// Shift+Tab goes back to the RH&D cost.
		bestBeforeDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if(ke != null) {
					if(ke.getKeyChar() == '\t') {
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(purchaseOrderItemTable.getSelectedRow(), rhdCostColumn);	// Return
						else
							editCell(purchaseOrderItemTable.getSelectedRow(), casePriceColumn);	// Go
						lastKeyEvent = null;
					}
				}
			}
		});

		// The picker is wrapped as the column's editor. editCell gives focus to the picker itself
		// rather than to this editor's component.
		TableCellEditor			dateEditor = JDatePicker.createTableCellEditor(bestBeforeDatePicker);
		purchaseOrderItemTable.getColumnModel().getColumn(bestBeforeDateColumn).setCellEditor(dateEditor);
	}

	/**
	 * Scrolls by setting the viewport origin to the row's top-left corner, so the row moves to the
	 * top of the view rather than just into view. It then repaints the main frame from Params.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport				viewport = purchaseOrderItemTableScrollPane.getViewport();
		Rectangle				rect = purchaseOrderItemTable.getCellRect(row, 0, true);
		Point					pt = rect.getLocation();

		viewport.setViewPosition(pt);
		Params.frame.repaint();
	}

	/**
	 * Moves editing to a cell and is used by every Tab handler. The work is queued with
	 * invokeLater so that it runs after the current key event and any stop of the active editor
	 * have finished.
	 */
	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
		      purchaseOrderItemTable.clearSelection();
				purchaseOrderItemTable.addRowSelectionInterval(row, row);
				purchaseOrderItemTable.editCellAt(row, column);
				purchaseOrderItemTable.requestFocus();

				// The date column's editor is created by JDatePicker, so focus goes to the picker.
				// The other columns' editors are cast to DefaultCellEditor to reach their
				// component.
				if(column == bestBeforeDateColumn)
					bestBeforeDatePicker.requestFocus();
				else
					((DefaultCellEditor)purchaseOrderItemTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Calls the parent's public no-argument actionSave by reflection. An InvocationTargetException
	 * is unwrapped so that the caller sees the exception the parent's method threw.
	 */
	private void actionSave() throws Exception
	{
		try {
			Class []		parameterTypes = null;
			Object []	arguments = null;
			// A null parameter type array makes getMethod look for a method with no parameters,
			// and a null argument array invokes it with none.
			Method		actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	/**
	 * Reads the parent's warehouse ID by reflection. The result is cast to Integer and unboxed, so
	 * the parent's method must return an Integer value.
	 */
	private int getWarehouseID() throws Exception
	{
		try {
			Class []	parameterTypes = null;
			Object []	arguments = null;
			Method	getWarehouseIDMethod = parent.getClass().getMethod("getWarehouseID", parameterTypes);
			// A warehouse ID of 0 means that none is chosen. Save then skips the stock lookup and
			// creation, and setSupplier skips loading the rate.
			return (Integer)getWarehouseIDMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	private int getSupplierID() throws Exception
	{
		try {
			Class []	parameterTypes = null;
			Object []	arguments = null;
			Method	getSupplierIDMethod = parent.getClass().getMethod("getSupplierID", parameterTypes);
			return (Integer)getSupplierIDMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	private String getPalletCostCcySymbol() throws Exception
	{
		try {
			Class []	parameterTypes = null;
			Object []	arguments = null;
			Method	getPalletCostCcySymbolMethod = parent.getClass().getMethod("getPalletCostCcySymbol", parameterTypes);
			return (String)getPalletCostCcySymbolMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	/**
	 * Supplies the currency symbol for case price and total amount. It is looked up by reflection
	 * on every call, and every caller here swallows a failure.
	 */
	private String getItemCostCcySymbol() throws Exception
	{
		try {
			Class []	parameterTypes = null;
			Object []	arguments = null;
			Method	getItemCostCcySymbolMethod = parent.getClass().getMethod("getItemCostCcySymbol", parameterTypes);
			return (String)getItemCostCcySymbolMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	private String getTransportCostCcySymbol() throws Exception
	{
		try {
			Class []	parameterTypes = null;
			Object []	arguments = null;
			Method	getTransportCostCcySymbolMethod = parent.getClass().getMethod("getTransportCostCcySymbol", parameterTypes);
			return (String)getTransportCostCcySymbolMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	/**
	 * Read when a new stock item is inserted, where true is stored as 'T' and false as 'F' in
	 * DutyPaid.
	 */
	private boolean getDutyPaid() throws Exception
	{
		try {
			Class []	parameterTypes = null;
			Object []	arguments = null;
			Method	getDutyPaidMethod = parent.getClass().getMethod("getDutyPaid", parameterTypes);
			return (Boolean)getDutyPaidMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw (Exception)e.getCause(); }
	}

	// Exposed methods

	public void init()
	{
	}

	/**
	 * Resets the panel to no order. purchaseOrderID becomes 0 so that no later query matches the
	 * previous order's rows.
	 */
	public void clear()
	{
		purchaseOrderID = 0;

		purchaseOrderItemModel.clear();
		// The model's clear fires a structure change, so the columns are set up again.
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Public entry point that sets the order and then loads its first page, using the current sort
	 * column and direction.
	 */
	public void find(long purchaseOrderID)
	{
		this.purchaseOrderID = purchaseOrderID;

		find();
	}

	/**
	 * Loads the first page and pushes the weight, case and pallet totals to the parent. A failure
	 * is shown in a message box, and the method then carries on with whatever the model holds.
	 */
	private void find()
	{
		try {
			purchaseOrderItemModel.executeQuery();
			purchaseOrderItemModel.calculateTotalWeight();
			purchaseOrderItemModel.calculateTotalNumCases();
			purchaseOrderItemModel.calculateTotalNumPallets();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Check if there are any records
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging bar is hidden. Otherwise the first row is selected, back is
		// disabled because this is always page 1, and forward is enabled only when more records
		// exist.
		if(purchaseOrderItemModel.getRowCount() < 1) {
			purchaseOrderItemModel.clear();
			purchaseOrderItemModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			purchaseOrderItemTable.addRowSelectionInterval(0, 0);
			purchaseOrderItemTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if(!purchaseOrderItemModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
	}

	/**
	 * Opens the product chooser for a new line. A supplier must be chosen first, and any failure
	 * to read the supplier ID counts as 0, which produces the "Please select a supplier" message.
	 */
	public void add()
	{
		// Stops an open cell edit so that its value reaches the model before rows are inserted.
		if(purchaseOrderItemTable.isEditing())
			purchaseOrderItemTable.getCellEditor().stopCellEditing();

		if(chooseProduct != null)
			chooseProduct.close();

		int			supplierID = 0;

		try {
			supplierID = getSupplierID();
		} catch(Exception e) {
		}

		if(supplierID == 0)
			JOptionPane.showMessageDialog(parentFrame, "Please select a supplier", "Error", JOptionPane.ERROR_MESSAGE);
		else
			chooseProduct = new ChooseProduct(this, parentFrame, 2, supplierID, 0, 0);
	}

	/**
	 * Adds one row for each product ID, in order, just below the current selection. For each
	 * product it reads the code, description and bottle weight, the latest case price effective on
	 * or before today, and the product's stock row in the current warehouse. Each new row is
	 * selected, so the next product goes below it. For example, with row 2 selected, three
	 * products land in rows 3, 4 and 5.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception
	{
		String					query;
		ResultSet				resultSet;
		LightAmountField		weight = new LightAmountField();
		LightAmountField		casePrice = new LightAmountField();	// To use in formatting the cost price
		casePrice.setAmountFormat(costPriceFormat);
		try {
			casePrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
		} catch(Exception e) {
		}
		LightDateField			today = new LightDateField();
		// The date field turns Params' current date into the database literal used in the price
		// query below.
		today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());

		for(int i = 0; i < productIDs.size(); i++)
		{
			long		productID = productIDs.elementAt(i).longValue();
			String		productCode = null;
			String		description = null;
			int			bottlesPerCase = 0;

			weight.setAmount(0);
			casePrice.setAmount(0);

			query = " select ProductCode, " +
					"        Description, " +
					"        BottleWeight, " +
					"        BottlesPerCase " +
					" from   tblProduct " +
					" where  ID = " + productID;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
				{
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					weight.setAmount(resultSet.getFloat(3));
					bottlesPerCase = resultSet.getInt(4);

					if(productCode != null)
						productCode = productCode.trim();
					if(description != null)
						description = description.trim();

					// Orders cost prices by effective date, newest first, and reads only the first
					// row. That row is the price in force today, and with no price the case price
					// stays 0.
					query = " select PurchasePricePerCase " +
							" from   tblProductCostPrice " +
							" where  ProductID = " + productID +
							" and    EffectiveDate <= " + today.getDBQueryDate() +
							" order by EffectiveDate desc";
					// Runs on db_statement2 because a JDBC Statement closes its open ResultSet
					// when it runs another query, and resultSet on db_statement is still being
					// read.
					ResultSet		resultSet2 = Params.db_statement2.executeQuery(query);
					if(resultSet2.next()) {
						casePrice.setAmount(resultSet2.getFloat(1));
					}
					resultSet2.close();
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
	      		// Wraps the SQLException in a plain Exception whose message carries the SQL state
	      		// and vendor error code. The same wrapping is used throughout the file.
	      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			int			rowId = 0;

			// Inserts after the selected row, or at index 0 when nothing is selected.
			if(purchaseOrderItemTable.getSelectedRowCount() > 0) {
				rowId  = purchaseOrderItemTable.getSelectedRow();
				rowId++;
			}

			// stockID stays 0 when the product has no stock row in this warehouse. Save then
			// creates one.
			long		stockID = 0;
			query = " select ID " +
					" from   tblStock " +
					" where  ProductID = " + productID +
					" and    WarehouseID = " + getWarehouseID();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
					stockID = resultSet.getLong(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
	      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// addRow already marks the row as modified, so save will insert it as a new item.
			purchaseOrderItemModel.addRow(rowId);
			purchaseOrderItemModel.setKeyValueAt(new Long(productID), rowId, 1);
			purchaseOrderItemModel.setKeyValueAt(new Long(stockID), rowId, 2);
			// Key 4 holds the bottle weight as formatted text, and getTotalWeight parses it back
			// later.
			purchaseOrderItemModel.setKeyValueAt(weight.getText(), rowId, 4);

			purchaseOrderItemModel.setValueAt(productCode, rowId, 0);
			purchaseOrderItemModel.setValueAt(description, rowId, 1);
			// Setting the case price goes through setValueAt, which also recalculates the total
			// amount column from the row's cases ordered.
			purchaseOrderItemModel.setValueAt(casePrice.getText(), rowId, 2);

			setColumnSizes();
			setColumnCells();
			// addRow's fireTableChanged(null) cleared the selection, so the new row is selected
			// here. That is what makes the next product go after it.
			purchaseOrderItemTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
		}
	}

	/**
	 * RH&D rates are keyed by warehouse, so a change of supplier reloads the rate only when a
	 * warehouse is already set.
	 */
	public void setSupplier() throws Exception
	{
		if(getWarehouseID() != 0)
			getWarehouseRHD();
	}

	/**
	 * Reloads the warehouse rate for the newly chosen warehouse and the current supplier.
	 */
	public void setWarehouse() throws Exception
	{
		getWarehouseRHD();
	}

	/**
	 * Loads the RH&D rate for the warehouse, effective on the placed-with-supplier date, or today
	 * when that is blank. If no rate matches, the rate is set to 0.
	 */
	private void getWarehouseRHD() throws Exception
	{
		LightDateField			effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		effectiveDate.setDate(getPlacedWithSupplierDate());
		// A blank placed-with-supplier date makes the field text empty, so today's date is used
		// instead.
		if(effectiveDate.getText().equals(""))
			effectiveDate.setDate(Params.getCurrentDate());

		// Matches rates for this supplier or for none (SupplierID null or 0), effective on or
		// before the chosen date. Ordering by SupplierID descending puts this supplier's rows
		// ahead of SupplierID 0 rows, newest first within each, and only the first row is read.
		String					query = " select tblWarehouseRHD.Cost, " +
										"	tblWarehouseRHD.CostPer, " +
										"        tblWarehouse.HalfRateVolume " +
										" from	tblWarehouseRHD left join tblWarehouse on " +
										"	    tblWarehouse.ID = tblWarehouseRHD.WarehouseID " +
										" where	tblWarehouseRHD.WarehouseID = " + getWarehouseID() +
										" and    (tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0 or tblWarehouseRHD.SupplierID = " + getSupplierID() + ") " +
										" and    tblWarehouseRHD.EffectiveDate <= " + effectiveDate.getDBQueryDate() +
										" order by tblWarehouseRHD.SupplierID desc, tblWarehouseRHD.EffectiveDate desc";
		try
		{
			ResultSet		resultSet = Params.db_statement2.executeQuery(query);
			// HalfRateVolume comes through a left join, so a missing warehouse row reads as SQL
			// NULL, which getFloat returns as 0 and which turns halving off.
			if(resultSet.next())
			{
				warehouseRHDCost = resultSet.getFloat(1);
				warehouseRHDCostPer = resultSet.getInt(2);
				warehouseHalfRateVolume = resultSet.getFloat(3);
			}
			else
			{
				warehouseRHDCost = 0f;
				warehouseRHDCostPer = 0;
				warehouseHalfRateVolume = 0f;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
      	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Public save entry point. It stores the order ID and landed date that the row writes need,
	 * and then saves. It does not commit the transaction.
	 */
	public void save(long purchaseOrderID, LightDateField landedAtWarehouseDate) throws Exception
	{
		this.purchaseOrderID = purchaseOrderID;
		this.landedAtWarehouseDate = landedAtWarehouseDate;
		save();
	}

	private void save() throws Exception
	{
		// An open cell edit is stopped first so that the typed value is in the model before the
		// rows are read.
		if(purchaseOrderItemTable.isEditing())
			purchaseOrderItemTable.getCellEditor().stopCellEditing();

		try {
			purchaseOrderItemModel.save();
		} catch(Exception e) {
			throw e;
		}

		// Saving can set cell values, so the column setup is applied again afterwards.
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes the selected rows from the model and the database after confirmation, and then
	 * commits. If deleteRow throws partway through, the exception propagates before the commit.
	 */
	public void delete() throws Exception
	{
		if(purchaseOrderItemTable.isEditing())
			purchaseOrderItemTable.getCellEditor().stopCellEditing();

		// Ask the user if he really wants to delete the row(s)
		int			option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(option != JOptionPane.YES_OPTION)
			return;

		// Delete the model rows and database data
		int				rowId = 0;

		// Order here important so that the selection recovers correctly
		if(purchaseOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = purchaseOrderItemTable.getSelectedRow();

			// The indexes are taken once and handled from highest to lowest, so removing a row
			// never shifts a lower index still to be deleted. For example, with rows 1, 3 and 4
			// selected, the order is 4, 3, 1, and the selection moves to 3, 2 and then 0.
			int[]		selectRows = purchaseOrderItemTable.getSelectedRows();
			for(int i = purchaseOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];

				// Delete the model and DB row
				try {
					purchaseOrderItemModel.deleteRow(rowId);
				} catch(Exception e) {
					throw e;
				}

				// Clear the selection before changing it
				if(purchaseOrderItemModel.getRowCount() > 0)
				{
					// Selects the row above the deleted one, or row 0 when the top row was
					// deleted, so that a row stays selected while rows remain.
					purchaseOrderItemTable.clearSelection();
					if(rowId == 0)
						purchaseOrderItemTable.addRowSelectionInterval(0, 0);
					else
						purchaseOrderItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}

			try
			{
				// A failed commit is rolled back, and any rollback error is ignored. The user sees
				// the commit error, and the method returns normally.
				Params.db.commit();
			}
			catch (Exception ce)
			{
				// If it doesn't commit, roll it back
				try {
					Params.db.rollback();
				}
				catch(SQLException e) { }
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * True while any row on the current page has unsaved changes. Paging and find discard those
	 * changes.
	 */
	public boolean modified()
	{
		return purchaseOrderItemModel.modified();
	}

	/**
	 * Reads the parent's placed-with-supplier date as a string and parses it with the
	 * application's date format. Unlike the other getters, it rethrows an
	 * InvocationTargetException without unwrapping it.
	 */
	private Calendar getPlacedWithSupplierDate() throws Exception
	{
		LightDateField				placedWithSupplierDate = new LightDateField();
		placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		try {
			Class []		parameterTypes = null;
			Object []	arguments = null;
			Method		getPlacedWithSupplierDateMethod = parent.getClass().getMethod("getPlacedWithSupplierDate", parameterTypes);
			placedWithSupplierDate.setDate((String)getPlacedWithSupplierDateMethod.invoke(parent, arguments));
		}
		catch (NoSuchMethodException e)
			{ throw e; }
		catch (IllegalAccessException e)
			{ throw e; }
		catch (InvocationTargetException e)
			{ throw e; }

		return placedWithSupplierDate.getDate();
	}

	/**
	 * Pushes the order total to the parent. Its parameter is looked up as Float.class, so a parent
	 * method that takes a primitive float is not found, and the failure is only printed.
	 */
	private void setTotalAmount(float amount)
	{
		try {
			// getMethod matches parameter types exactly, which is why the boxed class is used
			// here. The same rule applies to the Integer and Boolean setters below.
			Class []		parameterTypes = {Float.class};
			Object []	arguments = {new Float(amount)};
			Method		setTotalAmountMethod = parent.getClass().getMethod("setTotalAmount", parameterTypes);
			setTotalAmountMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ e.printStackTrace(); }
		catch (IllegalAccessException e)
			{ e.printStackTrace(); }
		catch (InvocationTargetException e)
			{ e.printStackTrace(); }
	}

	private void setTotalWeight(float weight)
	{
		try {
			Class []		parameterTypes = {Float.class};
			Object []	arguments = {new Float(weight)};
			Method		setTotalWeightMethod = parent.getClass().getMethod("setTotalWeight", parameterTypes);
			setTotalWeightMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ e.printStackTrace(); }
		catch (IllegalAccessException e)
			{ e.printStackTrace(); }
		catch (InvocationTargetException e)
			{ e.printStackTrace(); }
	}

	private void setTotalNumCases(int numCases)
	{
		try {
			Class []		parameterTypes = {Integer.class};
			Object []	arguments = {new Integer(numCases)};
			Method		setTotalNumCasesMethod = parent.getClass().getMethod("setTotalNumCases", parameterTypes);
			setTotalNumCasesMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ e.printStackTrace(); }
		catch (IllegalAccessException e)
			{ e.printStackTrace(); }
		catch (InvocationTargetException e)
			{ e.printStackTrace(); }
	}

	private void setTotalNumPallets(int numPallets)
	{
		try {
			Class []		parameterTypes = {Integer.class};
			Object []	arguments = {new Integer(numPallets)};
			Method		setTotalNumPalletsMethod = parent.getClass().getMethod("setTotalNumPallets", parameterTypes);
			setTotalNumPalletsMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ e.printStackTrace(); }
		catch (IllegalAccessException e)
			{ e.printStackTrace(); }
		catch (InvocationTargetException e)
			{ e.printStackTrace(); }
	}

	/**
	 * Enables or disables the parent's change rotation button. Failures are only printed, so the
	 * button state may then stay as it was.
	 */
	private void setChangeRotationButtonEnabled(boolean enabled)
	{
		try {
			Class []	parameterTypes = {Boolean.class};
			Object []	arguments = {new Boolean(enabled)};
			Method	setChangeRotationButtonEnabledMethod = parent.getClass().getMethod("setChangeRotationButtonEnabled", parameterTypes);
			setChangeRotationButtonEnabledMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
			{ e.printStackTrace(); }
		catch (IllegalAccessException e)
			{ e.printStackTrace(); }
		catch (InvocationTargetException e)
			{ e.printStackTrace(); }
	}

	/**
	 * Undoes the raw material allocations recorded for one order item. It adds each allocated
	 * quantity back to its stock item and to the stock total, and then deletes the allocation
	 * rows. For example, allocations of 30 from item A and 20 from item B add 30 to A, 20 to B,
	 * and 30 and 20 to the two stock totals.
	 */
	public void replaceRawMaterialStock(long purchaseOrderID, int purchaseOrderItemID) throws Exception
	{
		String					query = " select tblRawMaterialStock.ID, " +
										"        tblRawMaterialStockItem.ID, " +
										"        tblPORawMaterialStockItem.Quantity " +
										" from   tblPORawMaterialStockItem, " +
										"        tblRawMaterialStockItem, " +
										"        tblRawMaterialStock " +
										" where  tblRawMaterialStockItem.ID = tblPORawMaterialStockItem.RawMaterialStockItemID " +
										" and    tblRawMaterialStock.ID = tblRawMaterialStockItem.RawMaterialStockID " +
										" and    tblPORawMaterialStockItem.PurchaseOrderID = " + purchaseOrderID +
										" and    tblPORawMaterialStockItem.PurchaseOrderItemID = " + purchaseOrderItemID;

		try
		{
			// Reads through db_statement2 while the updates run on db_statement. Running a
			// statement on the Statement that owns an open ResultSet would close that result set.
			ResultSet		resultSet = Params.db_statement2.executeQuery(query);
			while(resultSet.next())
			{
				long		rawMaterialStockID = resultSet.getLong(1);
				long		rawMaterialStockItemID = resultSet.getLong(2);
				int		quantity = resultSet.getInt(3);
				String	saveStatement = " update tblRawMaterialStockItem " +
												" set    Quantity = Quantity + " + quantity +
												" where  ID = " + rawMaterialStockItemID;
				Params.db_statement.executeUpdate(saveStatement);
				saveStatement = " update tblRawMaterialStock " +
									 " set    TotalQuantity = TotalQuantity + " + quantity +
									 " where  ID = " + rawMaterialStockID;
				Params.db_statement.executeUpdate(saveStatement);
			}
			resultSet.close();

			String		saveStatement = " delete from tblPORawMaterialStockItem " +
												" where  PurchaseOrderID = " + purchaseOrderID +
												" and    PurchaseOrderItemID = " + purchaseOrderItemID;
			// The allocation rows are deleted only after every quantity has been returned.
			Params.db_statement.executeUpdate(saveStatement);
		}
		catch (SQLException ex)
		{
      	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Allocates raw materials for an order item from the product's bill of materials. Each raw
	 * material needs numCases times its CaseQuantity. Each allocation is recorded and subtracted
	 * from the stock item and its stock total. Updates already run stay in place if a shortage is
	 * then reported.
	 */
	public void updateRawMaterialStock(long purchaseOrderID, int purchaseOrderItemID, long productID, int numCases) throws Exception
	{
		String					query = " select tblProductRawMaterial.RawMaterialProductID, " +
										"        tblRawMaterialProduct.Description, " +
										"        tblProductRawMaterial.CaseQuantity " +
										" from   tblProductRawMaterial left join tblRawMaterialProduct on " +
										"        tblRawMaterialProduct.ID = tblProductRawMaterial.RawMaterialProductID " +
										" where  tblProductRawMaterial.ProductID = " + productID;
		try
		{
			ResultSet		resultSet = Params.db_statement2.executeQuery(query);
			while(resultSet.next())
			{
				long			rawMaterialProductID = resultSet.getLong(1);
				String		rawMaterialProductDescription = resultSet.getString(2);
				int			caseQuantity = resultSet.getInt(3);

				if(rawMaterialProductDescription != null)
					rawMaterialProductDescription = rawMaterialProductDescription.trim();

				// For example, 10 cases at 6 per case need 60 units. Stock items holding 25 and 50
				// give up 25 and then 35, and the loop stops when 60 is reached.
				int			productQuantity = numCases * caseQuantity;
				// Zero cases or a zero case quantity needs no allocation.
				if(productQuantity > 0)
				{
					// Allocate the raw material stock across the available stock items
					int					allocatedQuantity = 0;

					String				query2 = " select tblRawMaterialStock.ID, " +
													 "        tblRawMaterialStockItem.ID, " +
													 "        tblRawMaterialStockItem.Quantity " +
													 " from   tblRawMaterialStockItem, " +
													 "        tblRawMaterialStock " +
													 " where  tblRawMaterialStockItem.RawMaterialStockID = tblRawMaterialStock.ID " +
													 " and    tblRawMaterialStock.RawMaterialProductID = " + rawMaterialProductID +
													 " and    tblRawMaterialStockItem.Quantity > 0 " +
													 " and    (tblRawMaterialStockItem.Frozen is null or tblRawMaterialStockItem.Frozen = 'F')";
					// Three statements are in use at once here: db_statement2 for the outer list,
					// db_statement3 for the stock items and db_statement for the updates. This
					// keeps both result sets open.
					ResultSet		resultSet2 = Params.db_statement3.executeQuery(query2);
					while(resultSet2.next())
					{
						long		rawMaterialStockID = resultSet2.getLong(1);
						long		rawMaterialStockItemID = resultSet2.getLong(2);
						int		quantityAvailable = resultSet2.getInt(3);
						int		quantityRequired = productQuantity - allocatedQuantity;
						int		quantity = 0;
						// Takes the whole remaining requirement when this item holds enough, and
						// otherwise takes all that the item holds.
						if(quantityAvailable >= quantityRequired)
							quantity = quantityRequired;
						else
							quantity = quantityAvailable;

						String	saveStatement = " insert into tblPORawMaterialStockItem " +
														"   (PurchaseOrderID, " +
														"    PurchaseOrderItemID, " +
														"    RawMaterialStockItemID, " +
														"    Quantity) " +
														" values (" + purchaseOrderID + "," +
														purchaseOrderItemID + "," +
														rawMaterialStockItemID + "," +
														quantity + ")";
						Params.db_statement.executeUpdate(saveStatement);

						saveStatement = " update tblRawMaterialStockItem " +
										" set    Quantity = Quantity - " + quantity +
										" where  ID = " + rawMaterialStockItemID;
						Params.db_statement.executeUpdate(saveStatement);
						saveStatement = " update tblRawMaterialStock " +
											 " set    TotalQuantity = TotalQuantity - " + quantity +
											 " where  ID = " + rawMaterialStockID;
						Params.db_statement.executeUpdate(saveStatement);

						allocatedQuantity += quantity;
						if(allocatedQuantity == productQuantity)
							break;
					}

					// Reaching the end of the available stock items short of the requirement
					// aborts the caller's save with the raw material's description.
					if(allocatedQuantity < productQuantity)
						throw new Exception("There is not enough stock available for raw material product: " + rawMaterialProductDescription);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
      	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Counts only the rows on the current page, not every record of the order.
	 */
	public int getNumberOfItems()
	{
		return purchaseOrderItemModel.getRowCount();
	}

	/**
	 * Opens the rotation number dialog for the selected row. It does so only when that row has a
	 * stock item and a non-blank rotation number, the same test that enables the parent's button.
	 */
	public void changeRotationNumber() throws Exception
	{
		if(purchaseOrderItemTable.isEditing())
			purchaseOrderItemTable.getCellEditor().stopCellEditing();

		if(purchaseOrderItemTable.getSelectedRowCount() <= 0)
			return;

		if(purchaseOrderItemModel.getKeyValueAt(selectedRow, 3) != null)
		{
			// Key 0 holds the order item ID as an Integer. It is widened to long for the private
			// overload.
			int itemID = (Integer)purchaseOrderItemModel.getKeyValueAt(selectedRow, 0);
			long stockItemID = (Long)purchaseOrderItemModel.getKeyValueAt(selectedRow, 3);
			String rotationNumber = (String)purchaseOrderItemModel.getValueAt(selectedRow, 8);

			if(stockItemID > 0 && rotationNumber != null && !rotationNumber.trim().equals(""))
			{
				try {
					changeRotationNumber(itemID, stockItemID, rotationNumber);
				} catch(Exception ex) {
					throw ex;
				}
			}
		}
	}

	/**
	 * Modal dialog that replaces a stock item's rotation number. The Okay button writes and
	 * commits the new number straight away, updates the table cell, and closes the dialog.
	 * setVisible at the end blocks until the dialog is closed.
	 */
	private void changeRotationNumber(long itemID, long stockItemID, String rotationNumber) throws Exception
	{
		final EscapeDialog	dialog;
		dialog = new EscapeDialog(parentFrame, "Change Rotation Number", true);

		final TextField		oldRotationNumber = new TextField(8);
		final TextField		newRotationNumber = new TextField(8);
		final JButton			okay = new JButton("Okay");

		// The old number is shown read-only, in the colour the application uses for fields that
		// cannot be edited.
		oldRotationNumber.setEditable(false);
		oldRotationNumber.setBackground(Params.noEditColour);

		oldRotationNumber.setText(rotationNumber);

		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// An empty new number keeps the dialog open and puts focus back on the field.
				if(newRotationNumber.getText().equals(""))
				{
					newRotationNumber.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a new rotation number", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				boolean		exists = false;
				String		query1, update;
				ResultSet	resultSet;

				// The duplicate check trims the text and doubles single quotes, so a number such
				// as O'B is matched as written.
				query1 = " select 0 " +
						  " from   tblStockItem " +
						  " where  RotationNumber = '" + newRotationNumber.getText().trim().replace("'", "''") + "'";
				try
				{
					resultSet = Params.db_statement.executeQuery(query1);
					if(resultSet.next())
						exists = true;
					resultSet.close();
				}
				catch (SQLException ex)
				{
					newRotationNumber.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				int			option;

				// A duplicate rotation number only prompts. Choosing No keeps the
				// dialog open.
				if(exists)
				{
					newRotationNumber.requestFocus();
					option = JOptionPane.showConfirmDialog(parentFrame, "Rotation number " + newRotationNumber.getText() + " already exists, do you want to continue?", "Duplicate Rotation Number", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(option == JOptionPane.NO_OPTION)
						return;
				}

				// The update and commit happen before the model changes, so a database failure
				// leaves the cell showing the old number.
				try {
					update = " update tblStockItem " +
							   " set    RotationNumber = '" + StringManager.SQLStringFormat(newRotationNumber.getText()) + "' " +
							   " where  ID = " + stockItemID;
					Params.db_statement.executeUpdate(update);
					Params.db.commit();

					// Blocks setValueAt from marking the row as modified, because the database
					// already holds this value. A later save must not process the row again.
					changingRotationNumber = true;
					purchaseOrderItemModel.setValueAt(newRotationNumber.getText(), selectedRow, 8);
					changingRotationNumber = false;

					dialog.dispose();
				}
				catch(SQLException ex) {
					// On any failure the transaction is rolled back and the error is shown, and
					// the dialog stays open for another try.
					try {
						Params.db.rollback();
					}
					catch(SQLException e1) {
					}
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				catch(Exception ex) {
					try {
						Params.db.rollback();
					}
					catch(SQLException e1) {
					}
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Puts the cursor in the new number field as soon as the dialog opens.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e)
			{
				newRotationNumber.requestFocus();
			}
		});

		// Both grids have two rows, so each label lines up with its field. The labels and fields
		// sit side by side, with the Okay button to their right.
		JPanel			labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Old rotation number: "));
		labelsPanel.add(new JLabel("New rotation number: "));

		JPanel			fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		JPanel			oldRotationNumberPanel = new JPanel();
		oldRotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oldRotationNumberPanel.add(oldRotationNumber);
		fieldsPanel.add(oldRotationNumberPanel);
		JPanel			newRotationNumberPanel = new JPanel();
		newRotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		newRotationNumberPanel.add(newRotationNumber);
		fieldsPanel.add(newRotationNumberPanel);

		JPanel			detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);

		JPanel			dialogPanel = new JPanel();
		GridBagLayout	layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(detailsPanel, constraints);
		dialogPanel.add(detailsPanel);
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(okay, constraints);
		dialogPanel.add(okay);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);

		dialog.pack();
		Dimension	screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension	dialogSize = dialog.getSize();

		// getSize returns a copy, so the clamped size only feeds the centring arithmetic, and the
		// dialog keeps its packed size. For example, a dialog taller than the screen is centred as
		// if it were half the screen's height.
		if(dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height/2;
		if(dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
		dialog.setVisible(true);
	}

	/**
	 * Weight of the rows on the current page, computed from each row's bottle weight and bottles
	 * ordered.
	 */
	public float getTotalWeight()
	{
		return purchaseOrderItemModel.getTotalWeight();
	}

	// Purchase Order Item model
	class PurchaseOrderItemModel extends AbstractTableModel {

		/**
		 * Table model that holds one page of an order's items. rows holds display values per
		 * column, which are strings except for column 13, a Date or null. keys is a parallel list
		 * per row holding [0] ItemID Integer, [1] ProductID Long, [2] StockID Long, [3]
		 * StockItemID Long and [4] bottle weight text. query and countQuery are built by
		 * executeQuery and reused by every page load.
		 */
		String						query, countQuery;
		ResultSet					resultSet;

		/**
		 * HTML titles with <br> make two-line headers, which is why setColumnSizes sets the header
		 * height to 32. Their order must match the column index constants.
		 */
		String []					columnNames = {"<html><div align=center><small>Product<br>Code</small></div></html>",							// Product code
														"<html><div align=center><small>Description</small></div></html>",								// Product description
														"<html><div align=center><small>Case<br>Price</small></div></html>",			// Case price
														"<html><div align=center><small>Cases<br>Ordered</small></div></html>",		// Number of cases ordered
														"<html><div align=center><small>Bottles<br>Ordered</small></div></html>",	// Number of bottles ordered
														"<html><div align=center><small>Total</small></div></html>",							// Total amount
														"<html><div align=center><small>Weight<br>(Kg)</small></div></html>",		// Weight
														"<html><div align=center><small>No.<br>Pallets</small></div></html>",		// No Pallets
														"<html><div align=center><small>Rotation<br>Number</small></div></html>",	// Rotation number
														"<html><div align=center><small>Whole Cases<br>Received</small></div></html>",		// Number of whole cases received
														"<html><div align=center><small>Loose Bottles<br>Received</small></div></html>",		// Number of loose bottles received
														"<html><div align=center><small>Total Bottles<br>Received</small></div></html>",		// Total number of bottles received
														"<html><div align=center><small>RH&D<br>Cost</small></div></html>",			// RHD cost
														"<html><div align=center><small>Best Before<br>Date</small></div></html>"};		// Best Before Date

		/**
		 * rows and keys must always have the same length and order. Every insert or removal is
		 * applied to both at the same index.
		 */
		Vector<Vector<Object>>	rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>>	keys = new Vector<Vector<Object>>();
		/**
		 * Model indexes of rows to write on the next save, with no duplicates. Indexes are shifted
		 * whenever rows are inserted or removed before them.
		 */
		Vector<Integer>			modifiedRows = new Vector<Integer>();

		/**
		 * Paging state, where row positions count from 1 within the query's result.
		 * firstRecordSetRow and lastRecordSetRow bracket the page, numCurrentSetRows is its size,
		 * numRecordSetRows is the page size of 5000, and numRecords is the total from the count
		 * query.
		 */
		boolean					endOfRecords = false;
		int						firstRecordSetRow = 1,
								lastRecordSetRow = 0,
								numRecords = 0,
								numCurrentSetRows = 0,
								numRecordSetRows = 5000;

		public PurchaseOrderItemModel()
		{
		}

		/**
		 * Builds the item query and its count query for the current order and sort column. It
		 * resets paging to before the first row and loads the first page. A failed count only
		 * shows a message box.
		 */
		public void executeQuery() throws Exception
		{
			String				whereClause = null;

			// Get the result set
			query = " select tblPurchaseOrderItem.ItemID, " +
					"	 tblPurchaseOrderItem.ProductID, " +
					"	 tblPurchaseOrderItem.StockID, " +
					"	 tblProduct.ProductCode, " +
					"	 tblProduct.Description, " +
					"	 tblProduct.BottleWeight, " +
					"	 tblProduct.CasesPerPalletOutbound, " +
					"	 tblPurchaseOrderItem.UnitCost, " +
					"	 tblPurchaseOrderItem.CasesOrdered, " +
					"	 tblPurchaseOrderItem.BottlesOrdered, " +
					"	 tblPurchaseOrderItem.TotalCost, " +
					"	 tblPurchaseOrderItem.WholeCasesReceived, " +
					"	 tblPurchaseOrderItem.LooseBottlesReceived, " +
					"	 tblPurchaseOrderItem.TotalBottlesReceived " +
					" from   tblPurchaseOrderItem left join tblProduct on " +
					"	 tblProduct.ID = tblPurchaseOrderItem.ProductID " +
					" where	tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;

			countQuery = " select count(*) " +
					" from   tblPurchaseOrderItem left join tblProduct on " +
					"        tblProduct.ID = tblPurchaseOrderItem.ProductID " +
					" where  tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;

			// Sort the result set
			if(sortColumn == productCodeColumn)
				query = query + " order by tblProduct.ProductCode " + sortDirection;
			// The sort branches test different values, so at most one order-by clause is added.
			// Columns with no branch leave the rows in database order.
			if(sortColumn == productDescriptionColumn)
				query = query + " order by tblProduct.Description " + sortDirection;
			if(sortColumn == casePriceColumn)
				query = query + " order by tblPurchaseOrderItem.UnitCost " + sortDirection;
			if(sortColumn == casesOrderedColumn)
				query = query + " order by tblPurchaseOrderItem.CasesOrdered " + sortDirection;
			if(sortColumn == bottlesOrderedColumn)
				query = query + " order by tblPurchaseOrderItem.BottlesOrdered " + sortDirection;
			if(sortColumn == totalAmountColumn)
				query = query + " order by tblPurchaseOrderItem.TotalCost " + sortDirection;
			if(sortColumn == casesReceivedColumn)
				query = query + " order by tblPurchaseOrderItem.WholeCasesReceived " + sortDirection;
			if(sortColumn == looseBottlesReceivedColumn)
				query = query + " order by tblPurchaseOrderItem.LooseBottlesReceived " + sortDirection;
			if(sortColumn == totalBottlesReceivedColumn)
				query = query + " order by tblPurchaseOrderItem.TotalBottlesReceived " + sortDirection;

			try {
				getNumRecords();
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting lastRecordSetRow to 0 makes nextRecordSet skip no rows, so the first page
			// is loaded.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Load the first record set
			try {
				nextRecordSet();
			} catch(Exception e) {
				throw e;
			}
		}

		/**
		 * Stores the total record count, which the paging label shows after "of".
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
		  		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page that follows the current one by running the query again. It skips
		 * lastRecordSetRow rows with next() and then reads up to 5000 more. Any unsaved edits on
		 * the old page are lost.
		 */
		public void nextRecordSet() throws Exception
		{
			// At the end of the records nothing is reloaded, and the current page stays.
			if(endOfRecords)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Move to the current cursor position in the result set
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				// For example, after a full first page lastRecordSetRow is 5000. The loop skips
				// 5000 rows and leaves firstRecordSetRow at 5001, and loading then reads rows 5001
				// to 10000.
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Loads the page before the current one by running the query again and skipping to that
		 * page's start. Unsaved edits on the current page are lost.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Move to the beginning of the previous record set
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips lastRecordSetRow minus (current page size + 5000) rows. For example, on a
				// partial third page of 1200 rows, 11200 minus 6200 skips 5000 rows, and rows 5001
				// to 10000 are loaded. From a full second page the skip is 0, which returns to row
				// 1.
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}

				// Moves lastRecordSetRow back to the row just before the loaded page.
				// loadRecordSet then counts it forward again as it reads.
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}

			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reads up to one page from resultSet into new rows and keys. For each item it also
		 * fetches the first stock item (ordered by landed date) for the rotation number, RH&D cost
		 * and best before date, and it derives weight and pallets. It finishes by firing a
		 * structure change and updating the paging label.
		 */
		private void loadRecordSet() throws Exception
		{
			int						itemID, casesPerPallet;
			long						productID, stockID;
			String					productCode, productDescription;
			// These field objects are reused for every row, and they format each value into the
			// display string stored in the row.
			LightAmountField		productBottleWeight = new LightAmountField();
			LightAmountField		casePrice = new LightAmountField();
			casePrice.setAmountFormat(costPriceFormat);
			try {
				casePrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
			} catch(Exception e) {
			}
			LightNumberField		casesOrdered = new LightNumberField();
			LightNumberField		bottlesOrdered = new LightNumberField();

			LightAmountField		totalCost = new LightAmountField();
			totalCost.setAmountFormat(totalAmountFormat);
			try {
				totalCost.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
			} catch(Exception e) {
			}

			LightAmountField		totalWeight = new LightAmountField();
			LightNumberField		numPallets = new LightNumberField();
			LightNumberField		wholeCasesReceived = new LightNumberField();
			LightNumberField		looseBottlesReceived = new LightNumberField();
			LightNumberField		totalBottlesReceived = new LightNumberField();
			LightAmountField		RHAndDCost = new LightAmountField();
			RHAndDCost.setAmountFormat(rhandDCostFormat);
			RHAndDCost.getAmountFormat().setCurrencySymbol("£");
			LightDateField			bestBeforeDate = new LightDateField();
			bestBeforeDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Reads at most numRecordSetRows rows. endOfRecords is set when the result set runs
			// out inside this loop, or after it when no row follows a full page.
			numCurrentSetRows = 0;
			// Reads at most numRecordSetRows rows. endOfRecords is set when the result set runs
			// out inside this loop, or after it when no row follows a full page.
			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(resultSet.next())
				{
					itemID = resultSet.getInt(1);
					productID = resultSet.getLong(2);
					stockID = resultSet.getLong(3);
					productCode = resultSet.getString(4);
					productDescription = resultSet.getString(5);
					productBottleWeight.setAmount(resultSet.getFloat(6));
					casesPerPallet = resultSet.getInt(7);
					casePrice.setAmount(resultSet.getFloat(8));
					casesOrdered.setNumber(resultSet.getInt(9));
					bottlesOrdered.setNumber(resultSet.getInt(10));
					totalCost.setAmount(resultSet.getFloat(11));
					wholeCasesReceived.setNumber(resultSet.getInt(12));
					looseBottlesReceived.setNumber(resultSet.getInt(13));
					totalBottlesReceived.setNumber(resultSet.getInt(14));

					long			stockItemID = 0;
					String		rotationNumber = "";

					// Resets the stock item values for each row so that a row with no stock item
					// does not show the previous row's cost or date.
					RHAndDCost.setAmount(0);
					try {
						bestBeforeDate.setDate("");
					} catch(Exception e) {
					}
					// Runs on db_statement2 so that the outer page result set on db_statement
					// stays open.
					String		query2 = " select ID, " +
										 "	     RotationNumber, " +
										 "	     RHAndDCost, " +
										 "        BestBeforeDate " +
										 " from   tblStockItem " +
										 " where  PurchaseOrderID = " + purchaseOrderID +
										 " and    PurchaseOrderItemID = " + itemID +
										 " order by LandedAtWarehouseDate";
					ResultSet	resultSet2 = Params.db_statement2.executeQuery(query2);
					if(resultSet2.next())
					{
						stockItemID = resultSet2.getLong(1);
						rotationNumber = resultSet2.getString(2);
						RHAndDCost.setAmount(resultSet2.getDouble(3));
						bestBeforeDate.setDate(resultSet2.getDate(4));
					}
					resultSet2.close();

					if(productCode != null)
						productCode = productCode.trim();
					if(productDescription != null)
						productDescription = productDescription.trim();
					if(rotationNumber != null)
						rotationNumber = rotationNumber.trim();

					// For example, a bottle weight of 1.5 times 24 bottles ordered gives a weight
					// of 36.
					totalWeight.setAmount(productBottleWeight.getAmount() * (float)bottlesOrdered.getNumber());

					// A product with no cases per pallet is treated as 1, which avoids dividing by
					// zero.
					if(casesPerPallet == 0)
						casesPerPallet = 1;
					// Pallets are rounded up, so 25 cases at 12 per pallet gives ceil(2.08), which
					// is 3.
					numPallets.setNumber((int)Math.ceil((float)casesOrdered.getNumber() / (float)casesPerPallet));

					Vector<Object>	newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(productDescription);
					newRow.addElement(casePrice.getText());
					newRow.addElement(casesOrdered.getText());
					newRow.addElement(bottlesOrdered.getText());
					newRow.addElement(totalCost.getText());
					newRow.addElement(totalWeight.getText());
					newRow.addElement(numPallets.getText());
					newRow.addElement(rotationNumber);
					newRow.addElement(wholeCasesReceived.getText());
					newRow.addElement(looseBottlesReceived.getText());
					newRow.addElement(totalBottlesReceived.getText());
					newRow.addElement(RHAndDCost.getText());
					// An empty date field stores null, which DateRenderer shows as blank.
					// Otherwise the Calendar's Date is stored, matching getColumnClass for column
					// 13.
					if(bestBeforeDate.getText().equals(""))
						newRow.addElement(null);
					else
						newRow.addElement(bestBeforeDate.getDate().getTime());
					rows.addElement(newRow);

					// The key order set here is the one that getKeyValueAt callers rely on: item,
					// product, stock, stock item, then bottle weight text.
					Vector<Object>	newKey = new Vector<Object>();
					newKey.addElement(new Integer(itemID));
					newKey.addElement(new Long(productID));
					newKey.addElement(new Long(stockID));
					newKey.addElement(new Long(stockItemID));
					newKey.addElement(productBottleWeight.getText());
					keys.addElement(newKey);

					// lastRecordSetRow counts forward from where the paging methods left it, so
					// after the loop it ends on the last row of this page.
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else {
					endOfRecords = true;
					break;
				}
			}
			// After a full page, reading one more row tells whether anything follows. With exactly
			// 5000 records this read fails, endOfRecords becomes true, and forward stays disabled.
			if(!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			try {
				// A null event makes JTable rebuild its columns from the model, and that is why
				// callers then call setColumnSizes and setColumnCells.
				fireTableChanged(null);
			} catch(Exception e) {
			}

			// Shows the page's first and last positions and the total record count.
			// getNumRecordSetRows returns numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops the page's rows and pending changes, and fires a structure change.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch(Exception e) {
			}
		}

		/**
		 * Inserts a blank row at rowId and marks it for saving. Pending row indexes at or after
		 * rowId move up by one first so that they still point at the same rows. For example,
		 * pending [2, 5] with an insert at 3 becomes [2, 6, 3].
		 */
		public void addRow(int rowId)
		{
			int					i;

			for(i = 0; i < modifiedRows.size(); i++)
			{
				int 				row = modifiedRows.elementAt(i).intValue();

				if(row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			int						j;
			Vector<Object>			newRow = new Vector<Object>();

			// A new row has one null per column and five null keys. A null key 0 is what makes
			// checkDBRow treat the row as not yet in the database.
			for(j = 0; j < columnNames.length; j++)
				newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object>			newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// The indexOf check keeps modifiedRows free of duplicates.
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			} catch(Exception e) {
			}
		}

		/**
		 * Removes one row. If the row exists in the database, the method refuses when a stock item
		 * already refers to the order item. Otherwise it deletes the database row and returns any
		 * raw material allocation. It then removes the row from the model, shifts pending indexes,
		 * and recalculates every total for the parent. It does not commit.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try {
				// A row that was never saved, with a null item key or no matching database row, is
				// only removed from the model.
				if(checkDBRow(rowId))
				{
					int				itemID = (Integer)getKeyValueAt(rowId, 0);
					long				productID = (Long)getKeyValueAt(rowId, 1);

					// Check that this item has not been assigned to a stock item
					boolean			assigned = false;
					String			query;
					ResultSet		resultSet;

					// Any stock item recorded against this order item blocks the deletion.
					query = " select 0 " +
							  " from   tblStockItem " +
							  " where  PurchaseOrderID = " + purchaseOrderID +
							  " and    PurchaseOrderItemID = " + itemID;
					try
					{
						resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next())
							assigned = true;
						resultSet.close();
					}
					catch (SQLException ex)
					{
       					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					if(assigned)
						throw new Exception("Purchase order item has been assigned to a stock item");

					// Check if any cases had been ordered
					LightNumberField	casesOrdered = new LightNumberField();
					// The stored CasesOrdered, rather than the value shown in the cell, decides
					// whether allocations need returning, because allocations follow what was last
					// saved.
					query = " select CasesOrdered " +
							  " from   tblPurchaseOrderItem " +
							  " where  PurchaseOrderID = " + purchaseOrderID +
							  " and    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
						casesOrdered.setNumber(resultSet.getInt(1));
					resultSet.close();

					// Delete the database row
					String			delete = " delete from tblPurchaseOrderItem " +
										 " where  PurchaseOrderID = " + purchaseOrderID +
										 " and    ItemID = " + itemID;
					Params.db_statement.executeUpdate(delete);

					// Replace any raw material stock that had been allocated
					if(casesOrdered.getNumber() > 0)
						replaceRawMaterialStock(purchaseOrderID, itemID);
					// Keeps the paging counters in line with the database after a row is removed.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch(SQLException ex) {
         	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch(Exception e) {
         	throw e;
			}

			// Delete the row from the modified rows (if present) and update indexes on the modified rows
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			// Passing an Integer object above selects Vector.remove(Object), which removes the
			// matching value rather than the element at that index. Higher indexes are then moved
			// down by one, so pending [1, 4, 6] with row 4 deleted becomes [1, 5].
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int 			row = modifiedRows.elementAt(i).intValue();
				if(row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			// Delete the model record & table row data
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike fireTableChanged(null), this event does not rebuild the table's columns.
			fireTableRowsDeleted(rowId, rowId);

			calculateTotalAmount();
			calculateTotalWeight();
			calculateTotalNumCases();
			calculateTotalNumPallets();
		}

		/**
		 * Writes every pending row. Each row is validated and has its stock row found or created.
		 * The order item is then inserted or updated, and its raw material allocations are redone.
		 * Rows with a rotation number get a new or updated stock item, and new ones get an audit
		 * trail entry. Any exception stops the loop and leaves modifiedRows as it was, and rows
		 * already written then take the update path on the next save because their item key is
		 * set.
		 */
		public void save() throws Exception
		{
			String					saveStatement;
			int						rowId;

			LightAmountField		casePrice = new LightAmountField();
			casePrice.setAmountFormat(costPriceFormat);
			try {
				casePrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
			} catch(Exception e) {
			}
			LightNumberField		casesOrdered = new LightNumberField();
			LightNumberField		bottlesOrdered = new LightNumberField();
			LightAmountField		totalCost = new LightAmountField();
			totalCost.setAmountFormat(totalAmountFormat);
			try {
				totalCost.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
			} catch(Exception e) {
			}
			LightNumberField		wholeCasesReceived = new LightNumberField();
			LightNumberField		looseBottlesReceived = new LightNumberField();
			LightNumberField		totalBottlesReceived = new LightNumberField();

			LightDateField			bestBeforeDate = new LightDateField();
			bestBeforeDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// These totals stay at 0 for a new row because only the update path reads them.
			int						origCasesOrdered = 0, currWholeCasesReceived = 0, currLooseBottlesReceived = 0, currTotalBottlesReceived = 0;

			saveStatement = "";
			// Loops over the list of pending rows. setValueAt calls inside the loop only add rows
			// that are not already listed, and each row here already is, so the list does not grow
			// while it is looped over.
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				rowId = modifiedRows.elementAt(row).intValue();

				// Cells 0, 2, 3, 4 and 5 (code, case price, cases, bottles and total) must all be
				// non-empty before the row is written.
				if(getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Please select a product");
				if(getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception("Please enter a case price");
				if(getValueAt(rowId, 3) == null || ((String)getValueAt(rowId, 3)).equals(""))
					throw new Exception("Please enter a number of cases ordered");
				if(getValueAt(rowId, 4) == null || ((String)getValueAt(rowId, 4)).equals(""))
					throw new Exception("Please enter a number of bottles ordered");
				if(getValueAt(rowId, 5) == null || ((String)getValueAt(rowId, 5)).equals(""))
					throw new Exception("Please enter a total item amount");

				// The product key must be set, which showProduct or loadRecordSet does for every
				// real row.
				long				productID = (Long)getKeyValueAt(rowId, 1);
				long				stockID = 0;
				if(getKeyValueAt(rowId, 2) != null)
					stockID = (Long)getKeyValueAt(rowId, 2);

				// Set the column values
				wholeCasesReceived.setNumber(0);
				looseBottlesReceived.setNumber(0);
				totalBottlesReceived.setNumber(0);

				try {
					casePrice.setAmount((String)getValueAt(rowId, 2));
				} catch(Exception e) {
				}
				try {
					casesOrdered.setNumber((String)getValueAt(rowId, 3));
				} catch(Exception e) {
				}
				try {
					bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
				} catch(Exception e) {
				}
				try {
					totalCost.setAmount((String)getValueAt(rowId, 5));
				} catch(Exception e) {
				}

				// Check the rotation number
				String				rotationNumber = (String)getValueAt(rowId, 8);

				try {
					wholeCasesReceived.setNumber((String)getValueAt(rowId, 9));
				} catch(Exception e) {
				}
				try {
					looseBottlesReceived.setNumber((String)getValueAt(rowId, 10));
				} catch(Exception e) {
				}
				try {
					totalBottlesReceived.setNumber((String)getValueAt(rowId, 11));
				} catch(Exception e) {
				}

				try {
					bestBeforeDate.setDate((Date)getValueAt(rowId, 13));
				} catch(Exception e) {
				}

				// Read for each row from the parent, so a warehouse change takes effect on the
				// next save.
				int				warehouseID = getWarehouseID();

				int				itemID = 0;

				// Check that the selected stock matches the product's stock in the warehouse
				if(warehouseID != 0)
				{
					boolean			stockFound = false;
					long				productStockID = 0;

					// If the product's stock row in this warehouse differs from the row's key, the
					// key is switched and the stock item key is reset to 0, because the old stock
					// item belongs to the other stock row.
					query = " select ID " +
							  " from   tblStock " +
							  " where  ProductID = " + productID +
							  " and    WarehouseID = " + warehouseID;
					try
					{
						ResultSet		resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next()) {
							productStockID = resultSet.getLong(1);
							if(productStockID != stockID) {
								stockID = productStockID;
								setKeyValueAt(new Long(stockID), rowId, 2);
								long stockItemID = 0;
								setKeyValueAt(new Long(stockItemID), rowId, 3);
							}
							stockFound = true;
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
		      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// No stock row for this product in the warehouse means that both stock keys
					// are reset to 0, and the next block creates a stock row.
					if(!stockFound) {
						stockID = 0;
						setKeyValueAt(new Long(stockID), rowId, 2);
						long stockItemID = 0;
						setKeyValueAt(new Long(stockItemID), rowId, 3);
					}
				}

				// If no stock found for this product then create one
				if(stockID == 0 && warehouseID != 0)
				{
					// The new stock row starts with every quantity at 0, and stock items add to it
					// later.
					try {
						stockID = (int)IDGenerator.getID("tblStock", "ID");
						setKeyValueAt(new Long(stockID), rowId, 2);

						saveStatement = " insert into tblStock " +
										"   (ID, " +
										"    ProductID, " +
										"    WarehouseID, " +
										"    WholeCases, " +
										"    LooseBottles, " +
										"    TotalBottles, " +
										"    WholeCasesFrozen, " +
										"    LooseBottlesFrozen, " +
										"    TotalBottlesFrozen, " +
										"    WholeCasesHeld, " +
										"    LooseBottlesHeld, " +
										"    TotalBottlesHeld) " +
										" values (" + stockID + "," +
										productID + "," +
										warehouseID + "," +
										0 + "," +
										0 + "," +
										0 + "," +
										0 + "," +
										0 + "," +
										0 + "," +
										0 + "," +
										0 + "," +
										0 + ")";
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex)
					{
		      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					catch (Exception e) {
	     				throw e;
					}
				}

				// Check for an existing record
				try {
					// An existing database row is updated in full from the cells. Its raw
					// materials are then re-allocated, with the old allocation returned before the
					// new one is taken.
					if(checkDBRow(rowId)) {
						itemID = (Integer)getKeyValueAt(rowId, 0);

						String			query = " select CasesOrdered, " +
								  "        WholeCasesReceived, " +
								  "	 LooseBottlesReceived, " +
								  "	 TotalBottlesReceived " +
								  " from	tblPurchaseOrderItem " +
								  " where	PurchaseOrderID = " + purchaseOrderID +
								  " and	ItemID = " + itemID;

						try
						{
							ResultSet		resultSet = Params.db_statement.executeQuery(query);
							if(resultSet.next()) {
								origCasesOrdered = resultSet.getInt(1);
								currWholeCasesReceived = resultSet.getInt(2);
								currLooseBottlesReceived = resultSet.getInt(3);
								currTotalBottlesReceived = resultSet.getInt(4);
							}
							resultSet.close();
						}
						catch (SQLException ex)
						{
	      				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						saveStatement = " update tblPurchaseOrderItem " +
										" set    StockID = " + stockID + ",\t" +
										" UnitCost = " + casePrice.getAmount() + ",\t" +
										" CasesOrdered = " + casesOrdered.getNumber() + ",\t" +
										" BottlesOrdered = " + bottlesOrdered.getNumber() + ",\t" +
										" TotalCost = " + totalCost.getAmount() + ",\t" +
										" WholeCasesReceived = " + wholeCasesReceived.getNumber() + ",\t" +
										" LooseBottlesReceived = " + looseBottlesReceived.getNumber() + ",\t" +
										" TotalBottlesReceived = " + totalBottlesReceived.getNumber() +
										" where	 PurchaseOrderID = " + purchaseOrderID +
										" and	 ItemID = " + itemID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Process the change in cases ordered
						// Delete the previous allocations and make the new ones
						if(origCasesOrdered > 0)
							replaceRawMaterialStock(purchaseOrderID, itemID);
						// For example, changing from 10 to 12 cases returns the allocation made
						// for 10 and then allocates for 12. With 0 cases nothing is allocated.
						updateRawMaterialStock(purchaseOrderID, itemID, productID, casesOrdered.getNumber());
					}
					else {
						// A new row gets the next item number within the order, and the key is
						// stored so that a retried save updates rather than inserts.
						itemID = getItemID();
						setKeyValueAt(new Integer(itemID), rowId, 0);
						saveStatement = " insert into tblPurchaseOrderItem " +
										"   (PurchaseOrderID, " +
										"    ItemID, " +
										"    ProductID, " +
										"    StockID, " +
										"    UnitCost, " +
										"    CasesOrdered, " +
										"    BottlesOrdered, " +
										"    TotalCost, " +
										"    WholeCasesReceived, " +
										"    LooseBottlesReceived, " +
										"    TotalBottlesReceived) " +
										"values (" + purchaseOrderID + "," +
										itemID + "," +
										productID + "," +
										stockID + "," +
										casePrice.getAmount() + "," +
										casesOrdered.getNumber() + "," +
										bottlesOrdered.getNumber() + "," +
										totalCost.getAmount() + "," +
										wholeCasesReceived.getNumber() + "," +
										looseBottlesReceived.getNumber() + "," +
										totalBottlesReceived.getNumber() + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Process the raw materials
						updateRawMaterialStock(purchaseOrderID, itemID, productID, casesOrdered.getNumber());
					}
				} catch(Exception e) {
					throw e;
				}

				// Do we have a rotation number
				if(rotationNumber == null || rotationNumber.trim().equals(""))
					continue;

				// Get the product cases/pallet, bottles/case and liquid volume
				int				casesPerPallet=0, bottlesPerCase=0;
				float				volumeOfLiquid=0;

				// Reads the product values needed to default the RH&D cost.
				String			query = " select CasesPerPalletOutbound,	" +
						  "     BottlesPerCase, " +
						  "        VolumeOfLiquid " +
						  " from   tblProduct " +
						  " where  ID = " + productID;
				try
				{
					ResultSet		resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						casesPerPallet = resultSet.getInt(1);
						bottlesPerCase = resultSet.getInt(2);
						volumeOfLiquid = resultSet.getFloat(3);
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
	      		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				// Cases received, counting any loose bottles as a case
				int			casesReceived = wholeCasesReceived.getNumber();
				if(looseBottlesReceived.getNumber() > 0)
					casesReceived++;

				LightAmountField	RHAndDCost = new LightAmountField();
				RHAndDCost.setAmountFormat(rhandDCostFormat);
				RHAndDCost.getAmountFormat().setCurrencySymbol("£");

				// An RH&D cost typed into the row is used as it is. Only a blank or zero cost
				// takes the warehouse default.
				if((String)getValueAt(rowId, 12) != null && !((String)getValueAt(rowId, 12)).equals(""))
				{
					try {
						RHAndDCost.setAmount((String)getValueAt(rowId, 12));
					} catch(Exception e) {
					}
				}

				// If there is no RHD cost then we default it to the warehouse rate
				if(RHAndDCost.getAmount() == 0)
				{
					// For example, with a rate of 2.00, 12 bottles of 0.75 each (9 in total)
					// against a half-rate volume of 9 halve the rate to 1.00. With CostPer 1 and 8
					// cases the cost is 8.00. With CostPer 2 and 40 cases per pallet it is 1.00 ×
					// 8/40, which is 0.20.
					float			rhdCost = warehouseRHDCost;
					if(warehouseHalfRateVolume != 0 && (bottlesPerCase * volumeOfLiquid) <= warehouseHalfRateVolume)
						rhdCost *= 0.5f;

					if(warehouseRHDCostPer == 1)
						RHAndDCost.setAmount(rhdCost * casesReceived);
					else if(warehouseRHDCostPer == 2)
						RHAndDCost.setAmount(rhdCost * ((float)casesReceived / (float)casesPerPallet));
				}

				// Check if we already have a stock item for this row
				if(getKeyValueAt(rowId, 3) != null && (((Long)getKeyValueAt(rowId, 3)).longValue() != 0))
				{
					// For an existing stock item, the cost and best before date are updated, and
					// updateStock then sets its quantities and passes the change on to linked
					// orders and the stock totals.
					long				stockItemID = (Long)getKeyValueAt(rowId, 3);
					saveStatement =  " update tblStockItem " +
									 " set	 RHAndDCost = " + RHAndDCost.getAmount() + "," +
									 "        BestBeforeDate = " + bestBeforeDate.getDBDate() +
									 " where	 ID = " + stockItemID;
					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex)
					{
		       		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// Update the stock on this item and other linked items
					updateStock(productID, bottlesPerCase, stockID, stockItemID, wholeCasesReceived.getNumber(), looseBottlesReceived.getNumber(), totalBottlesReceived.getNumber());
				}
				else {
					// Validate the data we need to create the stock item
					if(landedAtWarehouseDate.getText().equals(""))
						throw new Exception("Please enter a landed at warehouse date");
					// A new stock item needs a landed date from the caller and some received
					// quantity.
					if(wholeCasesReceived.getNumber() == 0 && totalBottlesReceived.getNumber() == 0)
						throw new Exception("Please enter a total number of cases &/or bottles received");

					// From here on the rotation number holds the quoted SQL literal, and that
					// literal is also what the duplicate message shows.
					rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber) + "'";

					// Check that this rotation number is not already used for another stock item
					boolean			exists = false;
					// A duplicate rotation number only prompts.
					query = " select 0 " +
							  " from   tblStockItem " +
							  " where  RotationNumber = " + rotationNumber;

					try
					{
						ResultSet		resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next())
							exists = true;
						resultSet.close();
					}
					catch (SQLException ex)
					{
		       		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					int			option;

					if(exists)
					{
						option = JOptionPane.showConfirmDialog(parentFrame, "Rotation number " + rotationNumber + " already exists, do you want to continue?", "Duplicate Rotation Number", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if(option == JOptionPane.NO_OPTION) {
							// Choosing No clears the rotation cell and ends the whole save. Later
							// rows are not written, and modifiedRows is not reset.
							setValueAt("", rowId, 8);
							return;
						}
					}

					// Make a new stock item record
					long		stockItemID = 0;
					try {
						// Storing the new stock item ID in key 3 also locks the rotation cell
						// through isCellEditable.
						stockItemID = IDGenerator.getID("tblStockItem", "ID");
						setKeyValueAt(new Long(stockItemID), rowId, 3);
					} catch(Exception e) {
						throw e;
					}

					// Duty paid comes from the parent's flag at save time.
					String		dutyPaid = "'F'";
					if(getDutyPaid())
						dutyPaid = "'T'";

					// Held quantities start at zero
					saveStatement = " insert into tblStockItem " +
									"   (ID, " +
									"    StockID, " +
									"    PurchaseOrderID, " +
									"    PurchaseOrderItemID, " +
									"    RotationNumber, " +
									"    LandedAtWarehouseDate, " +
									"    TotalBottlesLanded, " +
									"    WholeCases, " +
									"    LooseBottles, " +
									"    TotalBottles, " +
									"    RHAndDCost, " +
									"    DutyPaid, " +
									"    WholeCasesHeld, " +
									"    LooseBottlesHeld, " +
									"    TotalBottlesHeld, " +
									"    Frozen, " +
									"    BestBeforeDate) " +
									" values (" +
									stockItemID + "," +
									stockID + "," +
									purchaseOrderID + "," +
									itemID + "," +
									rotationNumber + "," +
									landedAtWarehouseDate.getDBDate() + "," +
									totalBottlesReceived.getNumber() + "," +
									wholeCasesReceived.getNumber() + "," +
									looseBottlesReceived.getNumber() + "," +
									totalBottlesReceived.getNumber() + "," +
									RHAndDCost.getAmount() + "," +
									dutyPaid + "," +
									0 + "," +
									0 + "," +
									0 + "," +
									"'F'," +
									bestBeforeDate.getDBDate() + ")";

					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// Calc the stock audit trail fields for the stock item and update the stock levels
					int			stockCases = 0;
					// The stock levels read before the stock row is increased become the "old"
					// values in the audit trail entry.
					int			stockLooseBottles = 0;
					int			stockTotalBottles = 0;

					query = " select WholeCases, " +
							  "	 LooseBottles, " +
							  "	 TotalBottles " +
							  " from   tblStock " +
							  " where	 ID = " + stockID;
					ResultSet		resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						stockCases = resultSet.getInt(1);
						stockLooseBottles = resultSet.getInt(2);
						stockTotalBottles = resultSet.getInt(3);
					}
					resultSet.close();

					// Adds the received quantities of the new stock item to its stock row.
					saveStatement = " update tblStock " +
									" set	 WholeCases = WholeCases + " + wholeCasesReceived.getNumber() +
									",	 LooseBottles = LooseBottles + " + looseBottlesReceived.getNumber() +
									",	 TotalBottles = TotalBottles + " + totalBottlesReceived.getNumber() +
									" where	 ID = " + stockID;
					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					int stockItemCasesNew = 0;
					int stockItemLooseBottlesNew = 0;
					int stockItemTotalBottlesNew = 0;
					int stockCasesNew = 0;
					int stockLooseBottlesNew = 0;
					int stockTotalBottlesNew = 0;

					// Reads the stock item and stock levels after the change, which become the
					// "new" values in the audit entry.
					query = " select tblStockItem.WholeCases, " +
							  "	 tblStockItem.LooseBottles, " +
							  "	 tblStockItem.TotalBottles, " +
							  "	 tblStock.WholeCases, " +
							  "	 tblStock.LooseBottles, " +
							  "	 tblStock.TotalBottles " +
							  " from	tblStockItem, " +
							  "	tblStock " +
							  " where	tblStock.ID = tblStockItem.StockID " +
							  " and	tblStockItem.ID = " + stockItemID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						stockItemCasesNew = resultSet.getInt(1);
						stockItemLooseBottlesNew = resultSet.getInt(2);
						stockItemTotalBottlesNew = resultSet.getInt(3);
						stockCasesNew = resultSet.getInt(4);
						stockLooseBottlesNew = resultSet.getInt(5);
						stockTotalBottlesNew = resultSet.getInt(6);
					}
					resultSet.close();

					// The audit entry records zero old stock item quantities because the item did
					// not exist before, and zero sales order IDs.
					long		stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");
					LightDateTimeField	entryDateTime = new LightDateTimeField();
					entryDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
					entryDateTime.setDateTime(Params.getCurrentTime());

					saveStatement = " insert into tblStockAuditTrail " +
									"   (ID, " +
									"    EntryDateTime, " +
									"    Description, " +
									"    StockItemID, " +
									"    SalesOrderID, " +
									"    SalesOrderItemID, " +
									"    StockItemCasesOld, " +
									"    StockItemLooseBottlesOld, " +
									"    StockItemTotalBottlesOld, " +
									"    StockCasesOld, " +
									"    StockLooseBottlesOld, " +
									"    StockTotalBottlesOld, " +
									"    StockItemCasesNew, " +
									"    StockItemLooseBottlesNew, " +
									"    StockItemTotalBottlesNew, " +
									"    StockCasesNew, " +
									"    StockLooseBottlesNew, " +
									"    StockTotalBottlesNew) " +
									" values (" +
									stockAuditTrailID + "," +
									entryDateTime.getDBDateTime() + "," +
									"'Purchase order item added'," +
									stockItemID + "," +
									0 + "," +
									0 + "," +
									0 + "," +
									0 + "," +
									0 + "," +
									stockCases + "," +
									stockLooseBottles + "," +
									stockTotalBottles + "," +
									stockItemCasesNew + "," +
									stockItemLooseBottlesNew + "," +
									stockItemTotalBottlesNew + "," +
									stockCasesNew + "," +
									stockLooseBottlesNew + "," +
									stockTotalBottlesNew + ")";
					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}

				// Writes the cost actually used, which may be the warehouse default, back into the
				// RH&D cell so that the table shows it.
				setValueAt(RHAndDCost.getText(), rowId, 12);
			}
			// Clearing the list after every row is written is what makes modified() false again.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Sets an existing stock item's quantities to the received values and then calls the sales
		 * order and transfer order code for each linked item. It finally rebuilds the stock row's
		 * totals as the sum of all its stock items.
		 */
		private void updateStock(long productID, int bottlesPerCase, long stockID, long stockItemID, int wholeCasesReceived, int looseBottlesReceived, int totalBottlesReceived) throws Exception
		{
			String					query = "", saveStatement = "";

			// TotalBottlesLanded and TotalBottles both take the total bottles received.
			saveStatement = " update tblStockItem " +
							" set	 TotalBottlesLanded = " + totalBottlesReceived + ", " +
							" WholeCases = " + wholeCasesReceived + ", " +
							" LooseBottles = " + looseBottlesReceived + ", " +
							" TotalBottles = " + totalBottlesReceived +
							" where	 ID = " + stockItemID;

			try {
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Are there any linked sales order items?  If so update them accordingly
			query = " select CasesOrdered, " +
					 "	     BottlesOrdered, " +
					 "        TotalBottlesReLanded " +
					 " from   tblSalesOrderItem " +
					 " where  StockItemID = " + stockItemID;

			// The linked rows are read on db_statement2 while the called code and the updates use
			// other statements.
			try
			{
				ResultSet	resultSet = Params.db_statement2.executeQuery(query);
				while(resultSet.next())
				{
					int		casesOrdered = resultSet.getInt(1);
					int		bottlesOrdered = resultSet.getInt(2);
					int		totalBottlesReLanded = resultSet.getInt(3);

					// When relanded bottles exist and the Params flag is set, they are split into
					// cases and bottles and added to the ordered quantities passed on.
					if(totalBottlesReLanded != 0 && Params.removeReLandedStockFromSalesOrder)
					{
						int		casesReLanded = 0, bottlesReLanded = 0;
						// For example, 30 relanded bottles at 12 per case give 2 cases and 6
						// bottles. Negative values split the same way, so -30 gives -2 and -6, and
						// a count of less than one case adds nothing.
						if(Math.abs(totalBottlesReLanded) >= bottlesPerCase)
						{
							casesReLanded = (int)Math.floor(totalBottlesReLanded / bottlesPerCase);
							bottlesReLanded = totalBottlesReLanded - (casesReLanded * bottlesPerCase);
						}
						casesOrdered += casesReLanded;
						bottlesOrdered += bottlesReLanded;
					}

					// Passes the sales order item's cases and bottles ordered, adjusted by any
					// relanded stock, for this stock item and product.
					SalesOrderItems.updateStock(parentFrame, stockItemID, productID, 0, 0, casesOrdered, bottlesOrdered, "Purchase order item updated");
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Are there any linked transfer items?  If so update them accordingly
			query = " select TransferOrderID, " +
					 "        ItemID, " +
					 "        CasesTransferred, " +
					 "	     BottlesTransferred " +
					 " from   tblTransferOrderItem " +
					 " where  OldStockItemID = " + stockItemID;

			// Each transfer item whose old stock item is this one is passed on with its
			// transferred quantities.
			try
			{
				ResultSet	resultSet = Params.db_statement2.executeQuery(query);
				while(resultSet.next())
				{
					long		transferOrderID = resultSet.getLong(1);
					int		itemID = resultSet.getInt(2);
					int		casesTransferred = resultSet.getInt(3);
					int		bottlesTransferred = resultSet.getInt(4);

					TransferOrderItems.updateStock(stockItemID, productID, transferOrderID, itemID, casesTransferred, bottlesTransferred, "Purchase order item updated");
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Recalculate the stock totals from its stock items
			saveStatement = " update tblStock " +
						" set	 WholeCases = 0, " +
						" LooseBottles = 0, " +
						" TotalBottles = 0 " +
						" where	 ID = " + stockID;

			// The stock totals are first set to zero and then rebuilt from every stock item under
			// this stock row, which includes the one just changed.
			try {
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			query = " select WholeCases, " +
					 "	     LooseBottles, " +
					 "	     TotalBottles " +
					 " from   tblStockItem " +
					 " where  StockID = " + stockID;

			try
			{
				ResultSet		resultSet = Params.db_statement2.executeQuery(query);
				while(resultSet.next())
				{
					int		wholeCases = resultSet.getInt(1);
					int		looseBottles = resultSet.getInt(2);
					int		totalBottles = resultSet.getInt(3);

					// Adds each stock item's quantities in turn, so after the loop the stock row
					// holds their sum.
					saveStatement = " update tblStock " +
									" set    WholeCases = WholeCases + " + wholeCases +
									",	     LooseBottles = LooseBottles + " + looseBottles +
									",	     TotalBottles = TotalBottles + " + totalBottles +
									" where  ID = " + stockID;
					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * True only when the row's item key is set and a database row with that item number exists
		 * for this order.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean				DBrecord = false;

			// A null key means a row that was added but never saved.
			if(getKeyValueAt(rowId, 0) != null)
			{
				int 					itemID = (Integer)getKeyValueAt(rowId, 0);
				try {
					String			query = " select 0 " +
							  " from   tblPurchaseOrderItem " +
							  " where  PurchaseOrderID = " + purchaseOrderID +
							  " and    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		/**
		 * Returns the highest item number in the order plus one. For example, items 1, 2 and 5
		 * give 6. With no items, max returns SQL NULL, which getInt reads as 0, so the result is
		 * 1.
		 */
		private int getItemID() throws Exception
		{
			int			itemID = 0;

			String		query = " select max(ItemID) " +
					  " from   tblPurchaseOrderItem " +
					  " where  PurchaseOrderID = " + purchaseOrderID;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
					itemID = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
	         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			itemID++;

			return itemID;
		}

	   public int getFirstRecordSetRow() { return firstRecordSetRow; }

	   public int getLastRecordSetRow() { return lastRecordSetRow; }

	   public int getNumCurrentSetRows() { return numCurrentSetRows; }

	   /**
	    * Returns numRecords, the total count, not the page size.
	    */
	   public int getNumRecordSetRows() { return numRecords; }

	   public boolean getEndOfRecords() { return endOfRecords; }

	   public int getColumnCount() { return columnNames.length; }

		/**
		 * The row count of the current page only, which is what the table displays.
		 */
		public int getRowCount() { return rows.size(); }

		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column];
			}
			else
				return "";
		}

		/**
		 * Every column reports String except column 13, which reports Date to match the Date
		 * objects stored there and the picker that edits them.
		 */
		public Class getColumnClass(int column)
		{
			if(column == 0) return String.class;			// Product Code
			if(column == 1) return String.class;			// Product description
			if(column == 2) return String.class;			// Case price
			if(column == 3) return String.class;			// Cases ordered
			if(column == 4) return String.class;			// Bottles ordered
			if(column == 5) return String.class;			// Total amount
			if(column == 6) return String.class;			// Weight
			if(column == 7) return String.class;			// No Pallets
			if(column == 8) return String.class;			// Rotation number
			if(column == 9) return String.class;			// Whole cases received
			if(column == 10) return String.class;			// Loose bottles received
			if(column == 11) return String.class;			// Total bottles received
			if(column == 12) return String.class;			// RHD cost
			if(column == 13) return Date.class;				// Best before date

			return Object.class;
		}

		/**
		 * Product code, weight and pallets are derived or fixed, so they are never editable. The
		 * rotation number locks once a stock item exists, and the best before date opens only
		 * after a rotation number is entered.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if(column == productCodeColumn)						// Product Code
				return false;
			else if(column == weightColumn)						// Weight
				return false;
			else if(column == numPalletsColumn)					// No Pallets
				return false;
			else if(column == rotationNumberColumn) {
				// Is the rotation number already assigned - if so don't allow it to be edited
				if(getKeyValueAt(row, 3) != null && (((Long)getKeyValueAt(row, 3)).longValue() != 0))
					return false;
				return true;
			}
			else if(column == bestBeforeDateColumn) {	// Best Before Date
				// The best before date belongs to the stock item, which needs a rotation number,
				// so this column stays closed until column 8 has text.
				String	rotationNumber = (String)getValueAt(row, 8);
				if(rotationNumber != null && !rotationNumber.equals(""))
					return true;
				else
					return false;
			}

			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object>	row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Stores an edited value and keeps the dependent cells in step. It first marks the row as
		 * pending, and then reformats amounts and numbers, keeping the old value if they cannot be
		 * parsed. It then stores and repaints the cell. Unless refresh is set, it recalculates the
		 * cells that depend on the edited column and pushes totals to the parent.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// Keep track of rows that have been modified so we can handle the database update
			if(column != rotationNumberColumn || !changingRotationNumber) {
				// The row is marked even for derived writes made under refresh. The indexOf check
				// prevents duplicates.
				if(modifiedRows.indexOf(new Integer(row)) < 0)
					modifiedRows.addElement(new Integer(row));
			}

			// Reformat the fields that where changed
			if(column == casePriceColumn || column == totalAmountColumn || column == rhdCostColumn)	// Reformat the cost/amount fields
			{
				// Case price and total use the item currency format, and RH&D cost uses "£". A
				// parse failure shows the error and returns before the cell changes.
				LightAmountField	amnt = new LightAmountField();
				if(column == casePriceColumn || column == totalAmountColumn) {
					amnt.setAmountFormat(costPriceFormat);
					try {
						amnt.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
					} catch(Exception e) {
					}
				}
				else {
					amnt.setAmountFormat(rhandDCostFormat);
					amnt.getAmountFormat().setCurrencySymbol("£");
				}
				try {
					amnt.setAmount((String)value);
					value = amnt.getText();
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// Quantity columns are parsed and reformatted the same way. For example, typed text is
			// stored in the number field's own display form.
			if(column == casesOrderedColumn || column == bottlesOrderedColumn || column == casesReceivedColumn || column == looseBottlesReceivedColumn || column == totalBottlesReceivedColumn)
			{
				LightNumberField	num = new LightNumberField();
				try {
					num.setNumber((String)value);
					value = num.getText();
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Validate the received quantities
				if(column == totalBottlesReceivedColumn)
				{
					LightNumberField	bottlesOrdered = new LightNumberField();
					try {
						bottlesOrdered.setNumber((String)getValueAt(row, bottlesOrderedColumn));
					} catch(Exception e) {
					}

					// Receiving more bottles than were ordered shows a warning, but the value is
					// still stored.
					if(num.getNumber() > bottlesOrdered.getNumber())
						JOptionPane.showMessageDialog(parentFrame, "The total bottles received is greater than the number ordered", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			// Writes into the row vector in place, so getValueAt sees the new value straight away.
			Vector<Object>		dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			// Derived writes made by this method stop here, which prevents cells from
			// recalculating each other in a loop.
			if(refresh)
				return;

			// If the price is changed work out the total amount
			if(column == casePriceColumn)
			{
				// When the case price changes, the total becomes cases ordered times case price.
				// For example, 4 cases at 12.50 give 50.00.
				LightNumberField		casesOrdered = new LightNumberField();
				LightAmountField		casePrice = new LightAmountField();
				casePrice.setAmountFormat(costPriceFormat);
				try {
					casePrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
				} catch(Exception e) {
				}
				LightAmountField		totalCost = new LightAmountField();
				totalCost.setAmountFormat(totalAmountFormat);
				try {
					totalCost.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
				} catch(Exception e) {
				}

				try {
					casePrice.setAmount((String)getValueAt(row, casePriceColumn));
				} catch(Exception e) {
				}
				try {
					casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
				} catch(Exception e) {
				}

				totalCost.setAmount(casesOrdered.getNumber() * casePrice.getAmount());

				// The total is written with refresh set, so the total amount column does not
				// trigger any recalculation of its own.
				refresh = true;
				setValueAt(totalCost.getText(), row, totalAmountColumn);
				refresh = false;

				calculateTotalAmount();
			}
			// When cases ordered changes, bottles ordered, total amount, weight and pallets are
			// all recalculated from the product's values. Each is only updated when the matching
			// product value is above 0.
			if(column == casesOrderedColumn)
			{
				long				productID = (Long)getKeyValueAt(row, 1);
				if(productID > 0)
				{
					// Runs on db_statement because nothing else is open on it during an edit.
					String			query = " select BottlesPerCase, " +
							  "        CasesPerPalletOutbound, " +
							  "        BottleWeight " +
							  " from   tblProduct " +
							  " where  ID = " + productID;

					try
					{
						ResultSet		resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next())
						{
							int			bottlesPerCase = resultSet.getInt(1);
							int			casesPerPallet = resultSet.getInt(2);
							float			bottleWeight = resultSet.getFloat(3);

							if(bottlesPerCase > 0)
							{
								LightNumberField	casesOrdered = new LightNumberField();
								LightNumberField	bottlesOrdered = new LightNumberField();
								LightAmountField	casePrice = new LightAmountField();	// Case cost
								casePrice.setAmountFormat(costPriceFormat);
								try {
									casePrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
								} catch(Exception e) {
								}
								LightAmountField	totalCost = new LightAmountField();
								totalCost.setAmountFormat(totalAmountFormat);
								try {
									totalCost.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
								} catch(Exception e) {
								}

								try {
									casePrice.setAmount((String)getValueAt(row, casePriceColumn));
								} catch(Exception e) {
								}
								try {
									casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
								} catch(Exception e) {
								}

								// Adjust the number of bottles ordered
								bottlesOrdered.setNumber(casesOrdered.getNumber() * bottlesPerCase);
								// Recalc total amount
								totalCost.setAmount(casesOrdered.getNumber() * casePrice.getAmount());
								// Reset the values
								refresh = true;
								// Bottles are written before the weight block below reads column
								// 4, so the weight uses the new bottle count. For example, 3 cases
								// at 12 per case give 36 bottles.
								setValueAt(bottlesOrdered.getText(), row, bottlesOrderedColumn);
								setValueAt(totalCost.getText(), row, totalAmountColumn);
								refresh = false;

								calculateTotalAmount();
							}
							// Weight is bottles ordered times bottle weight. For example, 36
							// bottles at 1.25 give 45.00.
							if(bottleWeight > 0)
							{
								LightAmountField	totalWeight = new LightAmountField();
								LightNumberField	bottlesOrdered = new LightNumberField();

								try {
									bottlesOrdered.setNumber((String)getValueAt(row, 4));
								} catch(Exception e) {
								}

								// Reads the bottles written by the block above through column 4.
								totalWeight.setAmount(bottlesOrdered.getNumber() * bottleWeight);

								refresh = true;
								setValueAt(totalWeight.getText(), row, weightColumn);
								refresh = false;

								calculateTotalWeight();
							}
							// Pallets are rounded up from cases ordered, as in loadRecordSet.
							if(casesPerPallet > 0)
							{
								LightNumberField	numPallets = new LightNumberField();
								LightNumberField	casesOrdered = new LightNumberField();

								try {
									casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
								} catch(Exception e) {
								}

								numPallets.setNumber((int)Math.ceil((float)casesOrdered.getNumber() / (float)casesPerPallet));

								refresh = true;
								setValueAt(numPallets.getText(), row, numPalletsColumn);
								refresh = false;

								calculateTotalNumPallets();
							}
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
	 						JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}

				// The case total is refreshed even when the product key is 0.
				calculateTotalNumCases();
			}
			// When bottles ordered changes, cases ordered is recalculated as whole cases. The
			// total uses the fractional case count, and weight and pallets follow.
			if(column == bottlesOrderedColumn)
			{
				long				productID = (Long)getKeyValueAt(row, 1);
				if(productID > 0)
				{
					String			query = " select BottlesPerCase, " +
							  "        CasesPerPalletOutbound, " +
							  "        BottleWeight " +
							  " from   tblProduct " +
							  " where  ID = " + productID;

					try
					{
						ResultSet		resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next())
						{
							int			bottlesPerCase = resultSet.getInt(1);
							int			casesPerPallet = resultSet.getInt(2);
							float			bottleWeight = resultSet.getFloat(3);

							if(bottlesPerCase > 0)
							{
								LightNumberField	casesOrdered = new LightNumberField();
								LightNumberField	bottlesOrdered = new LightNumberField();
								LightAmountField	casePrice = new LightAmountField();	// Case cost
								casePrice.setAmountFormat(costPriceFormat);
								try {
									casePrice.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
								} catch(Exception e) {
								}
								LightAmountField	totalCost = new LightAmountField();
								totalCost.setAmountFormat(totalAmountFormat);
								try {
									totalCost.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
								} catch(Exception e) {
								}

								try {
									casePrice.setAmount((String)getValueAt(row, casePriceColumn));
								} catch(Exception e) {
								}
								try {
									bottlesOrdered.setNumber((String)getValueAt(row, bottlesOrderedColumn));
								} catch(Exception e) {
								}

								// Adjust the number of cases ordered
								double			cases = (float)bottlesOrdered.getNumber()/(float)bottlesPerCase;
								// For example, 30 bottles at 12 per case give 2.5 cases, so 2 is
								// shown, while the total is 2.5 × 12.50, which is 31.25.
								casesOrdered.setNumber((int)cases);

								// Recalc total amount
								totalCost.setAmount(cases * casePrice.getAmount());

								// Reset the values
								refresh = true;
								// The new case count is written before the pallet block reads
								// column 3, so pallets use 2 rather than the old count.
								setValueAt(casesOrdered.getText(), row, casesOrderedColumn);
								setValueAt(totalCost.getText(), row, totalAmountColumn);
								refresh = false;

								calculateTotalAmount();
								calculateTotalNumCases();
							}
							if(bottleWeight > 0)
							{
								LightAmountField	totalWeight = new LightAmountField();
								LightNumberField	bottlesOrdered = new LightNumberField();

								try {
									bottlesOrdered.setNumber((String)getValueAt(row, bottlesOrderedColumn));
								} catch(Exception e) {
								}

								totalWeight.setAmount(bottlesOrdered.getNumber() * bottleWeight);

								refresh = true;
								setValueAt(totalWeight.getText(), row, weightColumn);
								refresh = false;

								calculateTotalWeight();
							}
							if(casesPerPallet > 0)
							{
								LightNumberField	numPallets = new LightNumberField();
								LightNumberField	casesOrdered = new LightNumberField();

								try {
									casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
								} catch(Exception e) {
								}

								numPallets.setNumber((int)Math.ceil((float)casesOrdered.getNumber() / (float)casesPerPallet));

								refresh = true;
								setValueAt(numPallets.getText(), row, numPalletsColumn);
								refresh = false;

								calculateTotalNumPallets();
							}
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
	 						JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			// When whole cases or loose bottles received change, total bottles received is
			// recalculated. For example, 3 cases at 6 per case plus 5 loose bottles give 23.
			if(column == casesReceivedColumn || column == looseBottlesReceivedColumn)
			{
				long				productID = (Long)getKeyValueAt(row, 1);
				if(productID > 0)
				{
					String			query = " select BottlesPerCase " +
							  " from   tblProduct " +
							  " where  ID = " + productID;

					try
					{
						ResultSet		resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next())
						{
							int			bottlesPerCase = resultSet.getInt(1);

							if(bottlesPerCase > 0)
							{
								LightNumberField	casesReceived = new LightNumberField();
								LightNumberField	looseBottlesReceived = new LightNumberField();
								LightNumberField	totalBottlesReceived = new LightNumberField();

								try {
									casesReceived.setNumber((String)getValueAt(row, casesReceivedColumn));
								} catch(Exception e) {
								}
								try {
									looseBottlesReceived.setNumber((String)getValueAt(row, looseBottlesReceivedColumn));
								} catch(Exception e) {
								}

								// Calculate the bottles
								totalBottlesReceived.setNumber((casesReceived.getNumber() * bottlesPerCase) + looseBottlesReceived.getNumber());

								// Reset the total bottles
								refresh = true;
								// The total is written with refresh set, so the warning against
								// bottles ordered still runs but nothing is recalculated again.
								setValueAt(totalBottlesReceived.getText(), row, totalBottlesReceivedColumn);
								refresh = false;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex)
					{
	 						JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}

		/**
		 * Sums the total amount column over the current page and sends the sum to the parent.
		 * Blank or unparsable cells add nothing.
		 */
		public void calculateTotalAmount()
		{
			float				totalAmount = 0;
			LightAmountField 	total = new LightAmountField();
			total.setAmountFormat(totalAmountFormat);
			try {
				total.getAmountFormat().setCurrencySymbol(getItemCostCcySymbol());
			} catch(Exception e) {
			}

			for(int row = 0; row < getRowCount(); row++)
			{
				try {
					total.setAmount((String)getValueAt(row, totalAmountColumn));
					totalAmount += total.getAmount();
				} catch(Exception e) {
				}
			}

			setTotalAmount(totalAmount);
		}

		/**
		 * Sends getTotalWeight's sum to the parent.
		 */
		public void calculateTotalWeight()
		{
			float				totalWeight = getTotalWeight();

			setTotalWeight(totalWeight);
		}

		/**
		 * Sums cases ordered over the page, treating unparsable cells as 0, and sends the sum to
		 * the parent.
		 */
		public void calculateTotalNumCases()
		{
			int					totalNumCases = 0;
			LightNumberField	casesOrdered = new LightNumberField();

			for(int row = 0; row < getRowCount(); row++)
			{
				try {
					try {
						casesOrdered.setNumber((String)getValueAt(row, casesOrderedColumn));
					} catch(Exception e) {
						casesOrdered.setNumber(0);
					}
					totalNumCases += casesOrdered.getNumber();
				} catch(Exception e) {
				}
			}

			setTotalNumCases(totalNumCases);
		}

		/**
		 * Sums the pallets column over the page, skipping unparsable cells, and sends the sum to
		 * the parent.
		 */
		public void calculateTotalNumPallets()
		{
			int					totalNumPallets = 0;
			LightNumberField	numPallets = new LightNumberField();

			for(int row = 0; row < getRowCount(); row++)
			{
				try {
					numPallets.setNumber((String)getValueAt(row, numPalletsColumn));
					totalNumPallets += numPallets.getNumber();
				} catch(Exception e) {
				}
			}

			setTotalNumPallets(totalNumPallets);
		}

		/**
		 * Changes only the key, without marking the row or firing any table event.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object>		keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True while any row is waiting to be saved.
		 */
		public boolean modified()
		{
			if(modifiedRows.isEmpty())
				return false;

			return true;
		}

		/**
		 * Sums bottle weight (key 4, parsed from text) times bottles ordered over every row on the
		 * page. For example, rows of 1.25 × 24 and 0.8 × 10 give 38.0.
		 */
		public float getTotalWeight()
		{
			float						totalWeight = 0;
			// A separate format is used here for parsing the stored weight text.
			AmountFieldFormat		amountFieldFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
			LightAmountField		weight = new LightAmountField();
			weight.setAmountFormat(amountFieldFormat);
			LightNumberField		bottlesOrdered = new LightNumberField();

			for(int rowId = 0; rowId < rows.size(); rowId++)
			{
				try {
					weight.setAmount((String)getKeyValueAt(rowId, 4));	// Bottle weight key
				} catch(Exception e) {
				}
				try {
					bottlesOrdered.setNumber((String)getValueAt(rowId, bottlesOrderedColumn));
				} catch(Exception e) {
					bottlesOrdered.setNumber(0);
				}

				totalWeight += weight.getAmount() * (float)bottlesOrdered.getNumber();
			}

			return totalWeight;
		}
	}

	/**
	 * Shows Date cells with the default locale date format and blank for null. Text is top-aligned
	 * to suit the double-height rows.
	 */
	class DateRenderer extends DefaultTableCellRenderer
	{
		DateFormat		formatter;

		public DateRenderer() { setVerticalAlignment(SwingConstants.TOP); }

		/**
		 * The formatter is created on the first call and then reused.
		 */
		public void setValue(Object value) {
			if(formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	/**
	 * Colours quantity cells red when the ordered and received counts on the row cannot be
	 * reconciled. It reads the counts from the model by row, not from the value being drawn, so
	 * all five quantity cells on a row share one colour.
	 */
	class HighlightTableCellRenderer extends MyDefaultCellRenderer
	{
		/**
		 * These fields are reused for every cell drawn.
		 */
		private LightNumberField	casesOrdered = new LightNumberField();
		private LightNumberField	bottlesOrdered = new LightNumberField();
		private LightNumberField	wholeCasesReceived = new LightNumberField();
		private LightNumberField	looseBottlesReceived = new LightNumberField();

		/**
		 * A row is red when both cases ordered and whole cases received are non-zero and differ,
		 * or when both bottles ordered and loose bottles received are non-zero and differ. For
		 * example, 10 cases ordered with 9 received is red, and 10 ordered with 0 received stays
		 * black.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Color				col = Color.BLACK;

			try {
				casesOrdered.setNumber((String)purchaseOrderItemModel.getValueAt(row, casesOrderedColumn));
			} catch(Exception e) {
			}
			try {
				bottlesOrdered.setNumber((String)purchaseOrderItemModel.getValueAt(row, bottlesOrderedColumn));
			} catch(Exception e) {
			}
			try {
				wholeCasesReceived.setNumber((String)purchaseOrderItemModel.getValueAt(row, casesReceivedColumn));
			} catch(Exception e) {
			}
			try {
				looseBottlesReceived.setNumber((String)purchaseOrderItemModel.getValueAt(row, looseBottlesReceivedColumn));
			} catch(Exception e) {
			}

			// Highlight the cells where the ordered and receipted cannot be reconciled
			if((casesOrdered.getNumber() != 0 && wholeCasesReceived.getNumber() != 0 && wholeCasesReceived.getNumber() != casesOrdered.getNumber()) ||
				(bottlesOrdered.getNumber() != 0 && looseBottlesReceived.getNumber() != 0 && looseBottlesReceived.getNumber() != bottlesOrdered.getNumber()))
				col = Color.RED;

			// Now output the value
			label.setForeground(col);

			if(!isSelected)
				label.setBackground(Color.WHITE);
			else
				label.setBackground(table.getSelectionBackground());

			// This block sets the final background, so selected or focused cells take the table's
			// selection colours and other cells take its normal background.
			if(isSelected || hasFocus) {
				label.setBackground(table.getSelectionBackground());
				labelPanel.setForeground(table.getSelectionForeground());
				labelPanel.setBackground(table.getSelectionBackground());
			} else {
				label.setBackground(table.getBackground());
				labelPanel.setForeground(table.getForeground());
				labelPanel.setBackground(table.getBackground());
			}

			// The label shows the cell's own value, and the panel that holds the label is returned
			// as the renderer component.
			label.setText((value == null) ? "" : value.toString());

			return labelPanel;
		}
	}
}
