/*
 * Shows a non-modal dialog listing the stock items of one warehouse that still have bottles and
 * are not frozen, optionally narrowed to one or several products, and hands the rows the user
 * picks back to whichever object opened it. The outer class builds the Swing layout and reacts to
 * header clicks, double clicks, keys and the Ok button. It reports back to its parent by
 * reflection through selectProduct, selectProducts and popupClosed. The inner table model builds
 * SQL from the outer class's warehouse, product and sort fields, counts the matches, and loads
 * 200-row pages through Params.db_statement, running the query again for every page. Each load
 * replaces the model's data wholesale, so the view re-applies column widths, renderers and the
 * first-row selection after every find or page move.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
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
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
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
 * Implements KeyListener so that one instance can listen on the toolbar buttons, the Ok and Choose
 * buttons, the product field, the table and the description editor, sending Ctrl shortcuts through
 * keyPressed and Enter and Escape through keyTyped.
 */
class ChooseStockItem implements KeyListener  {

	/**
	 * Receives the reflective callbacks. It needs public selectProduct(Long, Long, String, String,
	 * String) and selectProducts(Vector) methods for selections to be delivered, while
	 * popupClosed() is optional. Class.getMethod matches the boxed Long parameter types exactly,
	 * so a method declared with primitive long parameters would not be found.
	 */
	private Object parent;
	/**
	 * Owns the dialog and is the frame the dialog is centred on; it is also the parent of error
	 * boxes and gets the wait cursor while find runs.
	 */
	private JFrame parentFrame;
	// This dialog pops up to let the user choose stock items

	private long customerID;
	/**
	 * A non-zero value fixes the warehouse: windowOpened selects its name, locks the combo box and
	 * opens the product chooser at once. Zero leaves the warehouse for the user to pick.
	 */
	private long warehouseID;
	/**
	 * Passed unchanged to ChooseProduct together with customerID; nothing else in this class reads
	 * it.
	 */
	private int mode;		

	private EscapeDialog dialog;
	/**
	 * Both model and table exist before createDialog runs, because resultsTable, setColumnSizes
	 * and find all use them while the dialog is being built.
	 */
	private ChooseStockItemModel chooseStockItemModel = new ChooseStockItemModel();
	private JTable chooseStockItemTable = new JTable(chooseStockItemModel);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Holds the model column index (0 to 7) that executeQuery turns into an order by clause. It
	 * starts on the description column in ascending order. The header listener flips sortDirection
	 * when the same column is clicked again and resets it to asc when a different column is
	 * clicked.
	 */
	private int sortColumn = 1;
	private String sortDirection = "asc";

	// Filter selection fields

	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector());
	/**
	 * Holds a single-product filter. Any non-zero value takes precedence over multiProductIDParam
	 * in executeQuery, so a leftover ID list is ignored while this is set.
	 */
	private long productIDParam = 0;
	/**
	 * Holds the comma-separated product IDs for an IN filter; for example, IDs 5, 9 and 12 give
	 * "5,9,12". An empty string means no multi-product filter.
	 */
	private String multiProductIDParam = "";
	/**
	 * Shows only the description of a single chosen product; showProduct and clearFilter set it,
	 * and chooseProduct blanks it.
	 */
	private TextField productDescriptionParam = new TextField(35);
	private JButton getProduct = new JButton("Choose");

	/**
	 * Stays disabled until find has loaded at least one row, and is disabled again by clear or an
	 * empty result.
	 */
	private JButton okay;

	// Selected product details

	private long stockItemID,productID;
	/**
	 * These fields are filled from the row the user double clicks or presses Enter on, just before
	 * selectProduct passes them to the parent.
	 */
	private String productCode,productDescription,rotationNumber;

	// Store the current selected table row so we know which stock item to
	// select if the user double clicks or hits enter. We also have to keep
	// track of this differently for key events since the focus may not be
	// on the stock item table.

	private int selectedRow = 0;
	/**
	 * Holds the row that was selected before the latest selection change, so keyTyped can still
	 * act on the row the user was on after the table has moved its selection.
	 */
	private int previousSelectedRow = 0;

	// Popup to choose/edit products

	private ChooseProduct chooseProduct;

	// List of warehouses

	private Vector warehouseIDs = new Vector();
	/**
	 * Kept in step with warehouseIDs by index, and both are rebuilt by getWarehouses. Index 0 is
	 * always a blank name with ID 0, and it stands for no warehouse chosen.
	 */
	private Vector warehouseNames = new Vector();

	// Warehouse filter index (used so we know it has changed and can therefore requery)
	private int currentWarehouseIndex = 0;

	// ----------------------------------------------------------------------------------
	// Constructor for ChooseStockItem
	// ----------------------------------------------------------------------------------

	ChooseStockItem (Object parent, JFrame parentFrame, long customerID, long warehouseID, int mode) {

		// "parent" is the object that instantiated us. We need to know this
		// so that we can tell it which stock item we've selected. It is assumed to
		// have a "selectProduct" method for this purpose. In order to do this
		// we need to use introspection since we don't know which type of
		// object it is.

		this.parent = parent;
		this.parentFrame = parentFrame;
		this.customerID = customerID;
		this.warehouseID = warehouseID;
		this.mode = mode;

		// Get list of warehouses

		try {
			// The warehouses are loaded before createDialog, so the combo box has its list and
			// windowOpened can resolve a preset warehouseID to a name. If the load fails, the
			// lists still hold the blank entry added first, and the dialog is built anyway.
			getWarehouses();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Create dialog

		createDialog();		
	}

	// ----------------------------------------------------------------------------------
	// Create the dialog
	// ----------------------------------------------------------------------------------

	private void createDialog () {

		// Create dialog

		dialog = new EscapeDialog(parentFrame, "Stock Items", false);

		// Called when the dialog is first opened

		dialog.addWindowListener(

				new WindowAdapter() {
					// Runs after the dialog first becomes visible, when focus requests can take
					// effect. With a preset warehouse the product chooser opens straight away. If
					// the preset ID is not in the list, getWarehouseName returns null.
					public void windowOpened(WindowEvent e) {

						if (warehouseID != 0) {
							warehouseName.setSelectedItem(getWarehouseName(warehouseID));
							warehouseName.setEnabled(false);
							productDescriptionParam.requestFocus();
							chooseProduct();
						} else {
							warehouseName.requestFocus();
						}
					}

					// Both window events call closed(), and Escape and close() call it before
					// dispose fires windowClosed. The parent's popupClosed can therefore be
					// invoked more than once for a single close and has to tolerate repeats.
					public void windowClosing(WindowEvent e) {closed();}
					public void windowClosed(WindowEvent e) {closed();}
				}
				);

		// Create components

		JToolBar toolBar = createToolBar();
		JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// init runs the first find before pack. The panels must already exist at that point,
		// because find touches okay, the navigation buttons, the label and the table, and the
		// first result shapes the packed size.
		init();

		// Layout components vertically

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);

		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new javax.swing.border.EmptyBorder(0,10,0,10));

		// Display dialog

		dialog.getContentPane().add(toolBar,BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel,BorderLayout.CENTER);

		// Packs first so the dialog's size is known before it is centred on the parent frame.
		dialog.pack();

		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX, translateY;
		// Offsets the dialog by half the size difference. For example, a frame at (100,50) of
		// 1000x800 with a 760x500 dialog gives offsets of 120 and 150, which places the dialog at
		// (220,200).
		translateX = (frameWidth / 2) - (dialogWidth / 2);
		translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX,translateY);

		dialog.setLocation(point);
		// The dialog is non-modal, so the constructor returns right after showing it, and results
		// reach the parent later through the reflective callbacks.
		dialog.setVisible(true);

	} // End of createDialog

	// ----------------------------------------------------------------------------------
	// Create the toolbar
	// ----------------------------------------------------------------------------------

	private JToolBar createToolBar () {

		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22,22));
		clearButton.setToolTipText("Clear");
		// Each toolbar button also gets this key listener, so Ctrl+F, Ctrl+L, Ctrl+T, Enter and
		// Escape keep working while that button has focus.
		clearButton.addKeyListener(this);
		clearButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) { clear(); }
				}
				);
		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22,22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) { clearFilter(); }
				}
				);
		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22,22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) { find(); }
				}
				);
		// Clear and Find sit together on the left, and Clear filter follows after a 10-pixel gap;
		// the toolbar cannot be dragged off.
		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10,0));
		toolBar.add(clearFilterButton);
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		return toolBar;
	}

	// ----------------------------------------------------------------------------------
	// Set-up filter panel
	// ----------------------------------------------------------------------------------

	private JPanel setupFilterPanel() {

		okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected stock item(s)");
		okay.setPreferredSize(new Dimension(77,25));
		okay.addKeyListener(this);
		okay.addActionListener(
				new ActionListener() {
					// Ok sends every selected row through selectProducts and then closes the
					// dialog whether or not anything was sent; with no rows it simply closes.
					public void actionPerformed(ActionEvent e) { 
						if (chooseStockItemModel.getRowCount() > 0) {
							selectProducts();
						} 
						dialog.dispose();
					}
				}
				);
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		// Requeries only when the selected index really changes. currentWarehouseIndex remembers
		// the last index, so picking the same warehouse again, or an action event that leaves the
		// index where it was, does nothing.
		warehouseName.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						if (warehouseName.getSelectedIndex() != currentWarehouseIndex) {
							currentWarehouseIndex = warehouseName.getSelectedIndex();
							find();
						}
					}
				}
				);
		// The field is read-only, so the product filter changes only through the Choose button and
		// showProduct, never by typing.
		productDescriptionParam.setEditable(false);
		productDescriptionParam.addKeyListener(this);
		getProduct.setMnemonic('C');
		getProduct.setFont(getProduct.getFont().deriveFont(11.0f));
		getProduct.setToolTipText("Choose a product");
		getProduct.setPreferredSize(new Dimension(60,21));
		getProduct.addKeyListener(this);
		getProduct.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) { 
						// Index 0 is the blank entry added by getWarehouses, which means no
						// warehouse has been chosen yet.
						if (warehouseName.getSelectedIndex() == 0) {
							warehouseName.requestFocus();
							JOptionPane.showMessageDialog(dialog, "Please select a warehouse", "Error",JOptionPane.ERROR_MESSAGE);
						} else {
							chooseProduct();
						}
					}
				}
				);
		JPanel warehousePanel = new JPanel();
		warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		warehousePanel.add(warehouseName);
		JPanel productPanel = new JPanel();
		productPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		productPanel.add(productDescriptionParam);
		productPanel.add(getProduct);
		JPanel labelPanel = new JPanel();
		// Two rows in each grid keep the Warehouse and Product labels lined up with their field
		// rows.
		labelPanel.setLayout(new GridLayout(2,0,0,7));
		labelPanel.add(new JLabel("Warehouse: "));
		labelPanel.add(new JLabel("Product: "));
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(2,0,0,3));
		fieldPanel.add(warehousePanel);
		fieldPanel.add(productPanel);
		JPanel filterDetailPanel = new JPanel();
		filterDetailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		filterDetailPanel.add(labelPanel);
		filterDetailPanel.add(fieldPanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(okay,BorderLayout.NORTH);
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		filterPanel.add(filterDetailPanel,BorderLayout.WEST);
		filterPanel.add(buttonPanel,BorderLayout.EAST);
		return filterPanel;
	}

	// ----------------------------------------------------------------------------------
	// Set up JTable
	// ----------------------------------------------------------------------------------

	private JScrollPane resultsTable () {

		JScrollPane scrollpane = new JScrollPane(chooseStockItemTable); 
		// 730 pixels equals the sum of the preferred column widths set in setColumnSizes.
		chooseStockItemTable.setPreferredScrollableViewportSize(new Dimension(730,350));
		// Widths and renderers are set here for the first layout. They are set again after every
		// reload, because the model fires a null table event that makes the table rebuild its
		// columns.
		setColumnSizes();
		setColumnCells();
		chooseStockItemTable.setShowHorizontalLines(false);
		// Doubles the row height so the multi-line description renderer has room for two lines.
		chooseStockItemTable.setRowHeight(chooseStockItemTable.getRowHeight()*2);

		// React when the header is clicked so that we can display the results
		// by column contents.

		JTableHeader th = chooseStockItemTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = chooseStockItemTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converts the click position to a model column, so the sort follows the model
				// index even if the user has dragged the columns into a different order.
				int column = chooseStockItemTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// For example, clicking Description (1) when it is already the sort column
					// switches asc to desc, and a later click on Rotation (4) starts that column
					// at asc.
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) sortDirection = "desc"; else sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					// Runs the query again from page one in the new order.
					find();
				}
			}
		}
				);

		chooseStockItemTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Records the last two selected rows. getMinSelectionIndex gives the top
						// row of a multi-row selection and returns -1 when the selection is
						// emptied; in that case selectedRow keeps its old value.
						if (selectedRow < 0) {
							previousSelectedRow = 0;
						} else {
							previousSelectedRow = selectedRow;
						}
						int row = ((ListSelectionModel)(e.getSource())).getMinSelectionIndex();
						if (row >= 0) selectedRow = row;
					}
				}
				);

		chooseStockItemTable.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {

						if (e.getClickCount() == 2) {

							// The keys vector holds the stock item ID at 0 and the product ID at
							// 1. The display row holds the code at 0, the description at 1 and the
							// rotation number at 4.
							stockItemID = (Long)chooseStockItemModel.getKeyValueAt(selectedRow,0);
							productID = (Long)chooseStockItemModel.getKeyValueAt(selectedRow,1);
							productCode = (String)chooseStockItemModel.getValueAt(selectedRow,0);
							productDescription = (String)chooseStockItemModel.getValueAt(selectedRow,1);
							rotationNumber = (String)chooseStockItemModel.getValueAt(selectedRow,4);
							selectProduct();
							dialog.dispose();
						}	
					}
				}
				);

		// With this listener, Enter and Escape typed in the table reach keyTyped.
		chooseStockItemTable.addKeyListener(this);

		return scrollpane;
	}  

	// ----------------------------------------------------------------------------------
	// Setup record navigation panel
	// ----------------------------------------------------------------------------------

	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		// Both buttons start disabled; find shows them and sets forward from the first load, and
		// the page handlers below update them after every move.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Fetches the previous page. The wait cursor is set on the button
							// itself, because the query runs on the event thread.
							chooseStockItemModel.previousRecordSet();
							navigateBack.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();						
							// The model's null change event clears the selection, so the first row
							// is selected again to keep Enter, double click and Ok pointing at a
							// real row.
							chooseStockItemTable.addRowSelectionInterval(0,0);
							chooseStockItemTable.requestFocus();
							// Back is available unless the page starts at record 1. Forward is
							// available until a load has run out of rows.
							if (chooseStockItemModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false); else navigateBack.setEnabled(true);
							if (chooseStockItemModel.getEndOfRecords()) navigateForward.setEnabled(false); else navigateForward.setEnabled(true);
						} catch (Exception e) {
							JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				);
		navigateForward.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Fetches the next page; it returns at once in the model if
							// endOfRecords is already set.
							chooseStockItemModel.nextRecordSet();
							navigateForward.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();						
							chooseStockItemTable.addRowSelectionInterval(0,0);
							chooseStockItemTable.requestFocus();
							if (chooseStockItemModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false); else navigateBack.setEnabled(true);
							if (chooseStockItemModel.getEndOfRecords()) navigateForward.setEnabled(false); else navigateForward.setEnabled(true);
						} catch (Exception e) {
							JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				);
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		JPanel navPanel = new JPanel();
		// Two equal columns put the record label on the left and the arrow buttons on the right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	// ----------------------------------------------------------------------------------
	// Set column sizes
	// ----------------------------------------------------------------------------------

	private void setColumnSizes () {

		TableColumn column = null;

		column = chooseStockItemTable.getColumnModel().getColumn(0);
		// The preferred widths 90, 230, 80, 50, 100 and three times 60 add up to 730, the viewport
		// width.
		column.setPreferredWidth(90); // product code

		column = chooseStockItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(230); // product description

		column = chooseStockItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80); // landed at warehouse

		column = chooseStockItemTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(50); // duty paid

		column = chooseStockItemTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100); // rotation number

		column = chooseStockItemTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60); // whole cases

		column = chooseStockItemTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(60); // loose bottles

		column = chooseStockItemTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(60); // total bottles

		JTableHeader header = chooseStockItemTable.getTableHeader();
		// A 32-pixel header gives the two-line HTML column names room to show.
		header.setPreferredSize(new Dimension(header.getWidth(),32));
	}

	// ----------------------------------------------------------------------------------
	// Set up cell renderers
	//
	// The cells are rendered in separate method for clarity.
	// ----------------------------------------------------------------------------------

	private void setColumnCells () {

		// *** COLUMN HEADER RENDERER ***

		TableCellRenderer headerRenderer = chooseStockItemTable.getTableHeader().getDefaultRenderer();
		// The default header renderer is adjusted only when it is a DefaultTableCellRenderer;
		// otherwise the header keeps its own look.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Stock Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// *** COLUMN VALUE RENDERERS AND EDITORS ***

		// Renderers and editors used for the columns

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		// Product code

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		chooseStockItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Product description

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		chooseStockItemTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// Description is the only editable column (see isCellEditable). Double clicks that land in
		// its editor are handled here with the same selection steps as the table's own
		// double-click listener.
		editor = new MultiLineCellEditor(parentFrame, "Product Description", false, false);
		editor.addMouseListener (	
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							stockItemID = (Long)chooseStockItemModel.getKeyValueAt(selectedRow,0);
							productID = (Long)chooseStockItemModel.getKeyValueAt(selectedRow,1);
							productCode = (String)chooseStockItemModel.getValueAt(selectedRow,0);
							productDescription = (String)chooseStockItemModel.getValueAt(selectedRow,1);
							rotationNumber = (String)chooseStockItemModel.getValueAt(selectedRow,4);
							selectProduct();
							dialog.dispose();
						}	
					}
				}
				);
		// Lets Enter and Escape typed while editing the description reach keyTyped.
		editor.addKeyListener(this);
		chooseStockItemTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// Landed at warehouse date

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Landed at warehouse date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		chooseStockItemTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Duty paid

		CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
		// The checkbox renderer matches column 3, which the model reports as Boolean and fills
		// with Boolean values.
		checBoxRenderer.setToolTipText("Duty paid");
		chooseStockItemTable.getColumnModel().getColumn(3).setCellRenderer(checBoxRenderer);

		// Rotation number

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Rotation number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		chooseStockItemTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		// Whole cases

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of whole cases");
		// The three count columns are right-aligned so their digits line up.
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		chooseStockItemTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		// Loose bottles

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of loose bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		chooseStockItemTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		// Total bottles

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total number of bottles");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		chooseStockItemTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
	}

	// ----------------------------------------------------------------------------------
	// Get warehouse name and ID
	// ----------------------------------------------------------------------------------

	private String getWarehouseName (long warehouseID) {

		String warehouseName = null;
		// Boxes the long so that indexOf compares it by equals against the Long entries. It
		// returns null when the ID is not listed.
		int i = warehouseIDs.indexOf((Long)warehouseID);
		if (i >= 0) warehouseName = (String)warehouseNames.elementAt(i);
		return warehouseName;		
	}

	private long getWarehouseID (String warehouseName) {

		// Falls back to 0, the blank entry's ID, when the name is not listed. With duplicate
		// names, the first one in name order wins.
		Long warehouseID = new Long(0);
		int i = warehouseNames.indexOf(warehouseName);
		if (i >= 0) warehouseID = (Long)warehouseIDs.elementAt(i);
		return warehouseID;		
	}

	// ----------------------------------------------------------------------------------
	// Get a list of all the warehouses from the database.
	// ----------------------------------------------------------------------------------

	private void getWarehouses () throws Exception {

		ResultSet resultSet;

		// Rebuilds both lists from scratch. The blank entry with ID 0 always goes first, so index
		// 0 of the combo box means no warehouse.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Long(0));
		warehouseNames.addElement(""); // Blank entry for first element

		String query =
			" select ID," +
			"\t Name" +
			" from" +
			"\t tblWarehouse" +
			" order by" +
			" Name";

		try {
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				long warehouseID = resultSet.getLong(1);
				String warehouseName = resultSet.getString(2);
				// Names are trimmed so that the values shown in the combo box and the strings
				// later passed back to getWarehouseID are the same.
				if (warehouseName != null) warehouseName = warehouseName.trim();
				warehouseIDs.addElement(new Long(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// Wraps the SQLException with its SQL state and vendor error code in the message, so
			// the error box can show them.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		warehouseName.setDataList(warehouseNames);
		warehouseName.setPreferredSize(new Dimension(300,20));
	}

	// ----------------------------------------------------------------------------------
	// Get the selected product
	// ----------------------------------------------------------------------------------

	private void selectProduct() {

		try {
			// The parameter types must match the parent's declared method exactly, boxed Long
			// included.
			Class[] parameterTypes = {Long.class, Long.class, String.class, String.class, String.class};
			Object[] arguments = {new Long(stockItemID), new Long(productID), productCode, productDescription, rotationNumber};
			Method selectProductMethod = parent.getClass().getMethod("selectProduct", parameterTypes);
			selectProductMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// ----------------------------------------------------------------------------------
	// Get the selected products
	// ----------------------------------------------------------------------------------

	private void selectProducts() {

		int rowId;
		Long stockItemID,productID;
		String productCode, productDescription, rotationNumber;
		Vector products = new Vector();
		
		// Get the field values from the currently selected rows and add into the products vector

		for (int i = 0; i < chooseStockItemTable.getSelectedRowCount(); i++) {
			// getSelectedRows returns view indices; no row sorter is set on this table, so they
			// are used directly as model rows.
			rowId = chooseStockItemTable.getSelectedRows()[i]; 
			stockItemID = (Long)chooseStockItemModel.getKeyValueAt(rowId,0);
			productID = (Long)chooseStockItemModel.getKeyValueAt(rowId,1);
			productCode = (String)chooseStockItemModel.getValueAt(rowId,0);
			productDescription = (String)chooseStockItemModel.getValueAt(rowId,1);
			rotationNumber = (String)chooseStockItemModel.getValueAt(rowId,4);
			// Each entry is ordered as stock item ID, product ID, code, description and rotation
			// number, and the parent's selectProducts has to read it in that order.
			Vector product = new Vector();
			product.addElement(stockItemID);
			product.addElement(productID);
			product.addElement(productCode);
			product.addElement(productDescription);
			product.addElement(rotationNumber);
			products.addElement(product);
		} // for each product

		// With nothing selected, the parent is not called at all.
		if (products.isEmpty()) return;
		
		try {
			Class[] parameterTypes = {Vector.class};
			Object[] arguments = {products};
			Method selectProductsMethod = parent.getClass().getMethod("selectProducts", parameterTypes);
			selectProductsMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// ----------------------------------------------------------------------------------
	// Called when the dialog is closed. Need to notify our "parent" to
	// set its popup variable to null so that it can be opened again.
	// ----------------------------------------------------------------------------------

	private void closed() {

		try {
			// Null parameter types and null arguments select and call a no-argument popupClosed.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method popupClosedMethod = parent.getClass().getMethod("popupClosed", parameterTypes);
			popupClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {}
		catch (IllegalAccessException e) {e.printStackTrace();}
		catch (InvocationTargetException e) {e.printStackTrace();}
	}

	// ----------------------------------------------------------------------------------
	// Called when the user clicks the "Choose Product" button
	// ----------------------------------------------------------------------------------

	private void chooseProduct () {

		// Keeps only one product chooser open: any earlier one is closed first, and the old
		// description is cleared before a new choice arrives.
		if (chooseProduct != null) chooseProduct.close();
		productDescriptionParam.setText("");
		chooseProduct = new ChooseProduct (this, parentFrame, mode, 0, 0, customerID);
	}

	// ----------------------------------------------------------------------------------
	// Called from ChooseProduct
	// ----------------------------------------------------------------------------------

	public void showProduct (Vector<Long> productIDs) throws Exception {

		ResultSet resultSet;

		// A single ID becomes the productIDParam filter. Any other count, including an empty
		// vector, becomes the multiProductIDParam list.
		if (productIDs.size() == 1) {

			productIDParam = productIDs.elementAt(0);

			// An ID of 0 changes no filter and does not run a new query.
			if (productIDParam != 0) {

				// Show the product description

				String query =
					" select" +
					" Description" +
					" from" +
					"   tblProduct" +
					" where" +
					"  ID = " + productIDParam;

				// The query appends the ID as a number, and only a row that is found updates the
				// description field.
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						productDescriptionParam.setText(resultSet.getString(1));
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			
				find(); // Looking for a single product
			}

		} else {

			// Clearing productIDParam lets the list take effect in executeQuery. An empty vector
			// also leaves the list empty, so find then shows every matching stock item in the
			// warehouse.
			productIDParam = 0;
			multiProductIDParam = "";

			for (int i = 0; i < productIDs.size(); i++) {
				long productID = productIDs.elementAt(i);
				// Adds a comma only between IDs; for example, [5, 9] gives "5" and then "5,9".
				if (! multiProductIDParam.equals("")) multiProductIDParam += ",";
				multiProductIDParam += ""+productID;
				productDescriptionParam.setText("");
			}

			find(); // Looking for multiple products			
		}
	}

	// ----------------------------------------------------------------------------------
	// KeyListener methods not using
	// ----------------------------------------------------------------------------------

	public void keyReleased(KeyEvent ke) {}

	// ----------------------------------------------------------------------------------
	// Process key strokes
	// ----------------------------------------------------------------------------------

	public void keyPressed(KeyEvent ke) {

		// Builds a KeyStroke from the key code and the modifier mask so it can be compared with
		// the shortcuts. Extra modifiers such as Shift make the strokes unequal, so Ctrl+Shift+F
		// does not trigger find.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

		// Various keystrokes we're interested in

		KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK);
		KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK);
		KeyStroke ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T,InputEvent.CTRL_MASK);
		KeyStroke f1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1,InputEvent.ALT_MASK);

		// Ctrl+F runs find again, Ctrl+L empties the list and Ctrl+T resets the product filter
		// without requerying.
		if (keyStroke.equals(ctrlF)) find();
		if (keyStroke.equals(ctrlL)) clear();
		if (keyStroke.equals(ctrlT)) clearFilter();
	}

	// ----------------------------------------------------------------------------------
	// KeyTyped event processing (acts on the enter key).
	// ----------------------------------------------------------------------------------

	public void keyTyped(KeyEvent ke) {

		int rowID;

		// Enter only selects a row when the table has rows; otherwise the keys and rows vectors
		// would be read at an index that does not exist.
		if (chooseStockItemModel.getRowCount() > 0) {

			rowID = selectedRow;

			// If editing a field in the JTable then editor fires a KeyEvent rather
			// than the JTable itself. In this case the selected row variable will
			// have been set to -1 so look at the previously selected row variable
			// instead.

			if (ke.getSource() instanceof JTable) rowID = previousSelectedRow;
			// Any negative row is clamped to the first row.
			if (rowID < 0) rowID = 0;

			// Select the stock item if "enter" pressed in the table row

			if (ke.getKeyChar() == '\n') {
				stockItemID = (Long)chooseStockItemModel.getKeyValueAt(rowID,0);
				productID = (Long)chooseStockItemModel.getKeyValueAt(rowID,1);
				productCode = (String)chooseStockItemModel.getValueAt(rowID,0);
				productDescription = (String)chooseStockItemModel.getValueAt(rowID,1);
				rotationNumber = (String)chooseStockItemModel.getValueAt(rowID,4);
				selectProduct();
				dialog.dispose();
			}
		}

		// Close the dialog and discard changes if escape pressed anywhere in the dialog

		if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
			closed();
			dialog.dispose();
		}			
	}

	// -----------------------------------------------------------------------------------------
	// Called to set up the dialog
	// -----------------------------------------------------------------------------------------

	public void init() {

		// Display all records

		find();

		// Set focus

		productDescriptionParam.requestFocus();
	}

	// ----------------------------------------------------------------------------------
	// Clear the filter panel search fields
	// ----------------------------------------------------------------------------------

	public void clearFilter () {

		// Resets only the product filter and its display. The warehouse, the sort and the loaded
		// rows stay until the next find.
		productIDParam = 0;
		multiProductIDParam = "";
		productDescriptionParam.setText("");
	}

	// ----------------------------------------------------------------------------------
	// Clear the stock items list
	// ----------------------------------------------------------------------------------

	public void clear () {

		// Empties the table and hides the navigation controls, while the model's paging counters
		// keep their values until the next executeQuery.
		okay.setEnabled(false);
		clearFilter();
		chooseStockItemModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// ----------------------------------------------------------------------------------
	// Locate matching records
	// ----------------------------------------------------------------------------------

	public void find () {

		// Turn on hourglass cursor and do query [need to set for various
		// non JDialog items so that they respond immediately rather than waiting
		// for an event]

		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is set on the frame, the dialog and the table header separately so each
		// shows it straight away during the query.
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseStockItemTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// A query error is shown, but the view is still refreshed from whatever the model
			// holds afterwards.
			chooseStockItemModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// No matches from SQL query

		if (chooseStockItemModel.getRowCount() < 1) {
			// The no-match branch resets the view: the table is empty, the columns are rebuilt and
			// the navigation and Ok controls are hidden or disabled.
			chooseStockItemModel.clear();
			chooseStockItemModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			okay.setEnabled(false);
			// The no-match message goes to the application-wide status bar held in Params rather
			// than to this dialog.
			Params.navigation.setStatus("No matching entries found");
		} else {
			// With rows present, the first row is selected and focused, so Enter or Ok can act on
			// it straight away.
			chooseStockItemTable.addRowSelectionInterval(0,0);
			chooseStockItemTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// The first page always starts at record 1, so back is off. Forward depends on whether
			// the first load ran out of rows; for example, 150 matches fit in one page and set
			// endOfRecords.
			navigateForward.setEnabled(!chooseStockItemModel.getEndOfRecords());
			okay.setEnabled(true);
		}

		// Set our frame and the table columns header back to default cursor

		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseStockItemTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

		// Packs again so the dialog fits the new row count.
		dialog.pack();

	} // find

	// -----------------------------------------------------------------------------------------
	// Close the dialog.
	// -----------------------------------------------------------------------------------------

	public void close () {
		// Public close for the owner. It does nothing if the dialog was never created.
		if (dialog != null) {
			closed();
			dialog.dispose();
		}		
	}

	// ----------------------------------------------------------------------------------
	// TableModel class to store the records and control transfer between
	// the JTable and our data in memory.
	// ----------------------------------------------------------------------------------

	class ChooseStockItemModel extends AbstractTableModel {		    

		/**
		 * query and countQuery are built by executeQuery and kept, because nextRecordSet and
		 * previousRecordSet run query again for every page.
		 */
		String query, countQuery;
		/**
		 * Shared by the query methods and loadRecordSet. Each page opens a fresh result set here,
		 * and it is closed after the page is loaded.
		 */
		ResultSet resultSet;

		/**
		 * The HTML names give centred two-line headers, which is why setColumnSizes makes the
		 * header 32 pixels tall.
		 */
		String[] columnNames = {	
				"<html><div align=center><small>Product<br>Code</small></div></html>",
				"<html><div align=center><small>Description</small></div></html>",
				"<html><div align=center><small>Landed<br>Date</small></div></html>",
				"<html><div align=center><small>Duty<br>Paid</small></div></html>",
				"<html><div align=center><small>Rotation</small></div></html>",   
				"<html><div align=center><small>Whole<br>Cases</small></div></html>",   
				"<html><div align=center><small>Loose<br>Bottles</small></div></html>",   
				"<html><div align=center><small>Total<br>Bottles</small></div></html>"  
		};

		/**
		 * rows and keys are parallel: index n of keys holds the stock item and product IDs for the
		 * display values at index n of rows.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// Constructor

		public ChooseStockItemModel() { }

		// ----------------------------------------------------------------------------------
		//  Paging state

		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based record numbers of the page's first
		 * and last loaded rows, numRecords is the total from the count query, numCurrentSetRows is
		 * the size of the current page and numRecordSetRows is the page size.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		// ----------------------------------------------------------------------------------
		// Fetch a subset of the result set records. Just get the first page.
		// ----------------------------------------------------------------------------------

		public void executeQuery () throws Exception {

			// loadRecordSet reads these columns with JDBC's 1-based indexes, so each commented
			// position plus one is the index it reads.
			query = 
				" select" +
				" tblStockItem.ID," + // 0
				"\t     tblProduct.ID," + // 1
				"\t     tblProduct.ProductCode," + // 2
				"\t     tblProduct.Description," + // 3
				"\t     tblStockItem.LandedAtWarehouseDate," + // 4
				"\t     tblStockItem.DutyPaid," + // 5
				"        tblStockItem.RotationNumber," + // 6
				"        tblStockItem.WholeCases," + // 7
				"        tblStockItem.LooseBottles," + // 8
				"        tblStockItem.TotalBottles" + // 9
				" from" +
				"   (tblStockItem left join tblStock on" +
				"     tblStock.ID = tblStockItem.StockID) left join tblProduct on" +
				"     tblProduct.ID = tblStock.ProductID";

				// The count uses the same joins and where clause as the main query, so the total
				// in the label matches the rows that can be paged through.
				countQuery =
					" select" +
					" count(*)" +
					" from" +
					"   (tblStockItem left join tblStock on" +
					"     tblStock.ID = tblStockItem.StockID) left join tblProduct on" +
					"     tblProduct.ID = tblStock.ProductID";

				// Filter conditions. Filter out empty and frozen stock items.

				String whereClause =
					" where" +
					"     tblStockItem.TotalBottles > 0 and" +
					"       (tblStockItem.Frozen is null or tblStockItem.Frozen = 'F') and" +
					"\t     tblStock.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());

				// The single product ID is checked first, so it wins over any list still held in
				// multiProductIDParam.
				if (productIDParam != 0) {
					if (whereClause == null) {
						whereClause = " where tblProduct.ID = " + productIDParam;
					} else {
						whereClause += " and tblProduct.ID = " + productIDParam;
					}
				} else if (! multiProductIDParam.equals("")) {
					if (whereClause == null) {
						whereClause = " where tblProduct.ID in (" + multiProductIDParam + ")";
					} else {
						whereClause += " and tblProduct.ID in (" + multiProductIDParam + ")";
					}
				}

				// Add the where clause option that was generated above
				
				if (whereClause != null) {
					// Both queries get the identical where clause.
					query += whereClause;
					countQuery += whereClause;
				} 

				// The code and description sorts add duty paid first and the landed date as
				// tie-breakers, while the other columns sort on one field only.
				if (sortColumn == -1) query += " order by tblStockItem.DutyPaid desc, tblStockItem.LandedAtWarehouseDate";
				if (sortColumn == 0) query += " order by tblProduct.ProductCode " + sortDirection + ", tblStockItem.DutyPaid desc, tblStockItem.LandedAtWarehouseDate";
				if (sortColumn == 1) query += " order by tblProduct.Description " + sortDirection + ", tblStockItem.DutyPaid desc, tblStockItem.LandedAtWarehouseDate";
				if (sortColumn == 2) query += " order by tblStockItem.LandedAtWarehouseDate " + sortDirection;
				if (sortColumn == 3) query += " order by tblStockItem.DutyPaid " + sortDirection;
				if (sortColumn == 4) query += " order by tblStockItem.RotationNumber " + sortDirection;
				if (sortColumn == 5) query += " order by tblStockItem.WholeCases " + sortDirection;
				if (sortColumn == 6) query += " order by tblStockItem.LooseBottles " + sortDirection;
				if (sortColumn == 7) query += " order by tblStockItem.TotalBottles " + sortDirection;

				// Get count of all records that match the user's selection conditions

				try {
					// A failed count is reported, and paging goes on with numRecords left at its
					// previous value.
					getNumRecords();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

				// Resets paging to before the first record so that nextRecordSet loads page one
				// without skipping anything.
				firstRecordSetRow = 1;
				lastRecordSetRow = 0;
				endOfRecords = false;

				try {
					// Any load error is rethrown to find, which shows it.
					nextRecordSet();
				} catch (Exception e) {
					throw e;
				}
		}

		// -----------------------------------------------------------------------------------------
		// Get record count
		// -----------------------------------------------------------------------------------------

		public void getNumRecords () throws Exception {

			try {
				// If the count query returns no row, numRecords keeps its earlier value.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		// ----------------------------------------------------------------------------------
		// Get the next subset of records
		// ----------------------------------------------------------------------------------

		public void nextRecordSet () throws Exception {

			// Once a load has run out of rows, there is no next page to fetch.
			if (endOfRecords) return;

			// Clear the existing records and keys

			rows = new Vector<Vector<Object>>();
			// New vectors replace the old ones, so the table sees only the new page after
			// fireTableChanged.
			keys = new Vector<Vector<Object>>();

			// Run the query

			try {
				// The full query runs again from the start, and the rows before the wanted page
				// are skipped by calling next.
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Move through the returned result set to the row after the last row previously
			// returned.

			if (lastRecordSetRow > 0) {
				// Skips the rows already shown. For example, after page one lastRecordSetRow is
				// 200, so the loop calls next 200 times and leaves firstRecordSetRow at 201.
				firstRecordSetRow = 1;  
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Load the new set of records into our Vector

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// Closes the result set once the page has been copied into the vectors.
			resultSet.close();
		}  

		// ----------------------------------------------------------------------------------
		// Get the previous subset of records. Too tricky to get first and move backwards
		// using the existing result set, so recreate the result set and move record pointer
		// forwards to just before the start of the page we want to display.
		// ----------------------------------------------------------------------------------

		public void previousRecordSet () throws Exception  {

			// Page one has nothing before it.
			if (firstRecordSetRow == 1) return;

			// Clear the existing records and keys

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Run the query

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Move through the returned result set to just before the first row on the
			// page we want to display.

			if (firstRecordSetRow  > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;  
				// Skips back past the current page and one more full page. For example, with 450
				// matches the third page holds 50 rows and ends at 450, so 450 - (50 + 200) = 200
				// rows are skipped, firstRecordSetRow becomes 201 and the load shows records 201
				// to 400 again.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) ) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Rewinds the count to the row before the new page, so loadRecordSet's increments
				// bring it back up to that page's last row.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			// Load the new set of records into our Vector

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		// ----------------------------------------------------------------------------------
		// Load a set of records
		// ----------------------------------------------------------------------------------

		private void loadRecordSet() throws Exception {

			// numCurrentSetRows counts only this page, while lastRecordSetRow carries on from the
			// record number left by the skipping.
			numCurrentSetRows = 0;

			long stockItemID,productID;
			String productCode, productDescription, dutyPaidStr, rotationNumber;
			// One set of formatting fields is reused for every row. Only their text is stored, so
			// later rows do not change earlier ones.
			LightDateField landedAtWarehouseDate = new LightDateField();
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightNumberField wholeCases = new LightNumberField();
			LightNumberField looseBottles = new LightNumberField();
			LightNumberField totalBottles = new LightNumberField();
			boolean dutyPaid;

			// Reads at most numRecordSetRows rows per call.
			for (int row = 0; row < numRecordSetRows; row++) {

				if (resultSet.next()) {

					stockItemID = resultSet.getLong(1);
					productID = resultSet.getLong(2);
					productCode = resultSet.getString(3);
					productDescription = resultSet.getString(4);
					landedAtWarehouseDate.setDate(resultSet.getDate(5));
					dutyPaidStr = resultSet.getString(6);
					rotationNumber = resultSet.getString(7);
					wholeCases.setNumber(resultSet.getInt(8));
					looseBottles.setNumber(resultSet.getInt(9));
					totalBottles.setNumber(resultSet.getInt(10));
					
					if (productCode != null) productCode = productCode.trim();
					if (productDescription != null) productDescription = productDescription.trim();
					if (rotationNumber != null) rotationNumber = rotationNumber.trim();
					
					dutyPaid = false;
					// Only the exact string "T" counts as duty paid; null or any other value shows
					// an unticked box.
					if (dutyPaidStr != null && dutyPaidStr.equals("T")) dutyPaid = true;
					
					// Add the data to our vector

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(productDescription);
					newRow.addElement(landedAtWarehouseDate.getText());
					newRow.addElement(new Boolean(dutyPaid));
					newRow.addElement(rotationNumber);
					newRow.addElement(wholeCases.getText());
					newRow.addElement(looseBottles.getText());
					newRow.addElement(totalBottles.getText());
					rows.addElement(newRow);

					// Add the key to a separate vector

					Vector<Object> newKey = new Vector<Object>();
					// The IDs go into the keys vector rather than the display row, so they stay
					// out of the visible columns but can still be read through getKeyValueAt.
					newKey.addElement(new Long(stockItemID));
					newKey.addElement(new Long(productID));
					keys.addElement(newKey);

					numCurrentSetRows++;
					// Each loaded row advances the record number of the page's last row.
					lastRecordSetRow++;
				} else {
					// Running out of rows before the page is full marks the end. With exactly 400
					// matches, the second page fills all 200 rows without setting this flag, so
					// forward stays enabled; the next load then finds no row, sets the flag and
					// leaves the table empty.
					endOfRecords = true;
					break;
				}
			}  

			try {
				// A null event makes JTable treat the whole model as changed. It rebuilds the
				// columns and clears the selection, which is why callers re-apply the widths,
				// renderers and first-row selection afterwards.
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {}

			// Update the stock item table navigation info
			
			ChooseStockItem.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}  

		// -----------------------------------------------------------------------------------------
		// Clear the table
		// -----------------------------------------------------------------------------------------

		public void clear () {
			// Empties only the data; the paging counters and the stored queries stay as they were.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();		
			try {
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {}
		}

		// -----------------------------------------------------------------------------------------
		// Get first record set row
		// -----------------------------------------------------------------------------------------

		public int getFirstRecordSetRow () {
			return firstRecordSetRow;
		}

		// -----------------------------------------------------------------------------------------
		// Get last record set row
		// -----------------------------------------------------------------------------------------

		public int getLastRecordSetRow () {
			return lastRecordSetRow;
		}

		// -----------------------------------------------------------------------------------------
		// Get number of current set rows
		// -----------------------------------------------------------------------------------------

		public int getNumCurrentSetRows () {
			return numCurrentSetRows;
		}

		// -----------------------------------------------------------------------------------------
		// Get number of records
		// -----------------------------------------------------------------------------------------

		public int getNumRecordSetRows () {
			// Returns the total from the count query, which is the "[of N]" figure in the
			// navigation label.
			return numRecords;
		}

		// -----------------------------------------------------------------------------------------
		// Get end of records flag
		// -----------------------------------------------------------------------------------------

		public boolean getEndOfRecords () {
			return endOfRecords;
		}

		// -----------------------------------------------------------------------------------------
		// Get the number of columns
		// -----------------------------------------------------------------------------------------

		public int getColumnCount () {
			return columnNames.length;
		}

		// -----------------------------------------------------------------------------------------
		// Get the number of rows
		// -----------------------------------------------------------------------------------------  

		public int getRowCount () {
			return rows.size();
		}

		// -----------------------------------------------------------------------------------------
		// Get the name of a column
		// -----------------------------------------------------------------------------------------

		public String getColumnName (int column) {
			// Returns the HTML header text, or an empty string for a null entry.
			if (columnNames[column] != null) return columnNames[column];
			else return "";
		}

		// -----------------------------------------------------------------------------------------
		// Get the class of a column. 
		// -----------------------------------------------------------------------------------------

		public Class getColumnClass (int column) {

			// Column 3 is reported as Boolean so that it matches the Boolean values stored by
			// loadRecordSet and the checkbox renderer; every other listed column holds text.
			if (column == 0) return String.class;
			else if (column == 1) return String.class;
			else if (column == 2) return String.class;
			else if (column == 3) return Boolean.class;
			else if (column == 4) return String.class;
			else if (column == 5) return String.class;
			else if (column == 6) return String.class;
			else if (column == 7) return String.class;
			else return Object.class;
		}

		// -----------------------------------------------------------------------------------------
		// With a JTable, this method is called to determine which cells can be edited.
		// -----------------------------------------------------------------------------------------

		public boolean isCellEditable (int row, int column) {

			// Only the description column can be edited, so that it can open the multi-line
			// editor.
			if (column == 1) return true; else return false;

		}

		// -----------------------------------------------------------------------------------------
		// Get the value of the key column
		// -----------------------------------------------------------------------------------------

		public Object getKeyValueAt (int aRow, int aColumn) {
			// The first index is a model row and the second is 0 for the stock item ID or 1 for
			// the product ID.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}		

		// -----------------------------------------------------------------------------------------
		// Set the value of the key column
		// -----------------------------------------------------------------------------------------

		public void setKeyValueAt (Object value, int row, int column) {
			// Replaces one ID in place and fires no table event, since keys are not shown.
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}		

		// -----------------------------------------------------------------------------------------
		// Get the value of the specified row and column
		//
		// The result are returned as a Vector (java.util) of objects.
		// Each element of this vecor is in itself a vector containing
		// the table values.
		// -----------------------------------------------------------------------------------------

		public Object getValueAt (int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}		

		// -----------------------------------------------------------------------------------------
		// Set the value of the specified row and column
		//
		// The result are returned as a Vector (java.util) of objects.
		// Each element of this vecor is in itself a vector containing
		// the table values.
		// -----------------------------------------------------------------------------------------

		public void setValueAt (Object value, int row, int column) { // For editable cells

			// Writes the edited value only into the in-memory row, with no database update, and
			// fires an update for that single cell.
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row,column);		
		}

	} // End of TableModel class
}
