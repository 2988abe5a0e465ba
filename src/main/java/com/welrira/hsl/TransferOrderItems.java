/*
 * Shows the items of one stock transfer order in an editable table, up to 500 rows at a time, and
 * writes them back to the database along with the stock movements they cause. The nested
 * TransferOrderItemModel holds the loaded page as parallel vectors of visible row values and
 * hidden key IDs, plus a list of modified row indexes. The panel puts renderers, editors and Tab
 * navigation on the JTable and reaches its owner only by reflection, through setTotalDuty,
 * setTotalMiscCost, getOrderPlacedDate and save. The code relies on init for the reason and
 * product lookups, on setOldWarehouse before add, and on setWarehouse before save, because save
 * reads warehouseID and the RH&D rate. Saving deducts requested quantities from the source stock
 * item, can create a stock item and stock record in the destination warehouse, and writes a
 * tblStockAuditTrail row for each change of stock quantity.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The transfer order ID, both warehouses and the destination RH&D rate are fields of the panel
 * because the nested model's queries and save path read them straight from the enclosing instance.
 */
class TransferOrderItems extends JPanel
{
	/**
	 * Reached only through reflection, so it can be any object. The calls need public methods
	 * setTotalDuty(Float), setTotalMiscCost(Float), save() and getOrderPlacedDate() returning a
	 * String; the other helpers also look up getTransferOrderNumber() and getWarehouseReference().
	 */
	private Object parent;		// The parent window of this table.
	/**
	 * Owner of every dialog, of the multi-line editor and of the stock item chooser opened from
	 * this panel.
	 */
	private JFrame parentFrame;
	
	/**
	 * Key used by every item query, insert, update and delete made by the model; clear sets it
	 * back to 0.
	 */
	private long transferOrderID;
	/**
	 * Source warehouse handed to the stock item chooser in add; set only through setOldWarehouse.
	 */
	private long oldWarehouseID;
	/**
	 * Destination warehouse: save looks up, or creates, the tblStock record for this warehouse and
	 * the new product.
	 */
	private long warehouseID;
	/**
	 * Filled by setWarehouse and used by save only when a row's RH&D amount is 0, to compute a
	 * warehouse charge for the cases transferred.
	 */
	private float warehouseRHDCost = (float)0;
	private int warehouseRHDCostPer = 0;	// Warehouse RHD cost per case = 1, per pallet (outwards) = 2 
	/**
	 * A non-zero limit halves the rate for products whose BottlesPerCase times VolumeOfLiquid is
	 * at or below it; 0 turns the halving off.
	 */
	private float warehouseHalfRateVolume = (float)0;
	
	/**
	 * The table, its model and the scroll pane are built once with the panel; page loads and
	 * clears swap the model's vectors instead of the model.
	 */
	private TransferOrderItemModel transferOrderItemModel = new TransferOrderItemModel();
	private JTable transferOrderItemTable = new JTable(transferOrderItemModel);
	private JScrollPane transferOrderItemTableScrollPane = new JScrollPane(transferOrderItemTable);
	/**
	 * Created in setupNavigationPanel, which the constructor runs before any find can show or
	 * enable them.
	 */
	private JButton navigateBack,
					navigateForward;
	/**
	 * Shows the range and total of the loaded page; loadRecordSet sets its text at the end of each
	 * load.
	 */
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column that executeQuery orders by, with sortDirection appended as the SQL keyword.
	 * Clicking the same header flips the direction, and a different header resets it to asc.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";					// asc = ascending, desc = descending
	
	/**
	 * The chooser opened by add, kept so that the next add closes the previous one first.
	 */
	private ChooseStockItem chooseStockItem;

	/**
	 * Each Tab listener stores its event here and reads the Shift state back from it; it is set to
	 * null again once a Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Passed in by the public save and read only when a row creates a new stock item; a blank date
	 * makes that save throw.
	 */
	private LightDateField landedAtWarehouseDate;
	
	// Column constants
	private static final int productCodeColumn = 0;
	/**
	 * Model column indexes. They must follow the order of columnNames and of the values that
	 * loadRecordSet and addRow put into each row vector, because getValueAt indexes the row vector
	 * directly.
	 */
	private static final int productDescriptionColumn = 1;
	private static final int oldRotationColumn = 2;
	private static final int casesRequestedColumn = 3;
	private static final int bottlesRequestedColumn = 4;
	private static final int reasonColumn = 5;
	private static final int newProductCodeColumn = 6;
	private static final int newProductDescriptionColumn = 7;
	private static final int newRotationColumn = 8;
	private static final int casesTransferredColumn = 9;
	private static final int bottlesTransferredColumn = 10;
	private static final int rhdColumn = 11;
	private static final int caseDutyColumn = 12;
	private static final int dutyElementColumn = 13;
	private static final int miscCostColumn = 14;
	private static final int dutyPaidColumn = 15;
	
	// Key constants
	private static final int itemIDKey = 0;
	/**
	 * Indexes into each hidden key vector, in the order loadRecordSet and addRow fill it.
	 * setValueAt writes the new product ID with the literal 2, so that literal must change along
	 * with newProductIDKey.
	 */
	private static final int productIDKey = 1;
	private static final int newProductIDKey = 2;
	private static final int oldStockItemIDKey = 3;
	private static final int stockItemIDKey = 4;
	
	// Transfer reasons
	private Vector<Integer> transferReasonIDs = new Vector<Integer>();
	/**
	 * Parallel lists: the name at an index belongs to the ID at the same index. Index 0 holds ID 0
	 * with an empty name, so a blank or unknown reason maps to ID 0.
	 */
	private Vector<String> transferReasonNames = new Vector<String>();
	
	// Products
	private Vector<Long> productIDs = new Vector<Long>();
	/**
	 * Parallel lists filled by getProducts in description order, with the same ID 0 placeholder at
	 * index 0; the description list also feeds the new product combo box.
	 */
	private Vector<String> productCodes = new Vector<String>();
	private Vector<String> productDescriptions = new Vector<String>();

	/**
	 * Builds only the table and the navigation strip; no rows are loaded until init and find are
	 * called.
	 */
	TransferOrderItems(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0,5));
		add(transferOrderItemTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Sets the table's look and the sorting on header clicks; called once, from the constructor.
	 */
	private void resultsTable()
	{
		transferOrderItemTable.setPreferredScrollableViewportSize(new Dimension(1150, 250));
		setColumnSizes();
		setColumnCells();
		transferOrderItemTable.setShowHorizontalLines(false);
		// Double-height rows leave room for the two-line text of the multi-line description
		// columns.
		transferOrderItemTable.setRowHeight(transferOrderItemTable.getRowHeight() * 2);
		transferOrderItemTable.setFont(transferOrderItemTable.getFont().deriveFont((float)11));
		JTableHeader th = transferOrderItemTable.getTableHeader();

		//Mouse listener, when user clicks a title cell
		th.addMouseListener(new MouseAdapter() {
			// A header click reloads the order sorted by that column, which replaces the loaded
			// page, so unsaved edits are offered for saving first.
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = transferOrderItemTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = transferOrderItemTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 past the last column, and the model conversion passes
				// -1 through, so clicks there are ignored, and so are double clicks.
				if (e.getClickCount() == 1 && column != -1)
				{			
					try
					{
						if (modified())
						{
							int option = JOptionPane.showConfirmDialog(parentFrame,
																	   "Do you want to save the changes made",
																	   "Save Changes",
																	   JOptionPane.YES_NO_CANCEL_OPTION,
																	   JOptionPane.QUESTION_MESSAGE);
							// Only "yes" saves. "No" goes on to re-sort, and the re-query drops
							// the unsaved rows; "Cancel" keeps them unsorted.
							if (option == JOptionPane.YES_OPTION)
								actionSave();
							else if (option == JOptionPane.CANCEL_OPTION)
								return;
						}

						// Trace: with product code sorted ascending, a second click on product
						// code gives desc; a click on cases requested after that gives asc on the
						// new column.
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
							sortDirection = "asc";

						// find reruns executeQuery, which builds the ORDER BY from sortColumn. New
						// rotation and RH&D have no clause there, so clicking those headers
						// reloads the rows without an order.
						sortColumn = column;
						find();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame,
													  ex.getMessage(),
													  "Error",
													  JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
	
	/**
	 * The back and forward buttons move through the order one page of 500 rows at a time. Both
	 * start disabled until find or a page move enables them.
	 */
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Action listeners
		navigateBack.addActionListener(new ActionListener() {
			// Loads the page before this one, then redoes the column setup and selection that the
			// load's full table change removed.
			public void actionPerformed(ActionEvent ae) {
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns at once on the first page, and the button states
					// below are then set from the unchanged paging fields.
					transferOrderItemModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The load ends in fireTableChanged(null). JTable treats a null event as a
					// structure change and rebuilds its columns from the model, which drops
					// widths, renderers and editors, so both setups run again.
					setColumnSizes();
					setColumnCells();
					// The same full table change also clears the selection, so the first row is
					// selected again here.
					transferOrderItemTable.addRowSelectionInterval(0, 0);
					transferOrderItemTable.requestFocus();

					// Back stays enabled on any page that does not start at row 1. Forward follows
					// endOfRecords, which the load sets when no row follows the page.
					if (transferOrderItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (transferOrderItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame,
												  e.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Action listeners
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Same steps as the back button, one page forward; nextRecordSet returns
					// without reloading once endOfRecords is set.
					transferOrderItemModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					transferOrderItemTable.addRowSelectionInterval(0, 0);
					transferOrderItemTable.requestFocus();

					if (transferOrderItemModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (transferOrderItemModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(parentFrame,
												  e.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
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
		// Two equal grid cells put the record label in the left half and the buttons in the right
		// half.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Called after every full table change, because JTable rebuilds its columns with default
	 * widths at that point.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = transferOrderItemTable.getColumnModel().getColumn(productCodeColumn);
		column.setPreferredWidth(70);
		column = transferOrderItemTable.getColumnModel().getColumn(productDescriptionColumn);
		column.setPreferredWidth(130);
		column = transferOrderItemTable.getColumnModel().getColumn(oldRotationColumn);
		column.setPreferredWidth(80);
		column = transferOrderItemTable.getColumnModel().getColumn(casesRequestedColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(bottlesRequestedColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(reasonColumn);
		column.setPreferredWidth(110);
		column = transferOrderItemTable.getColumnModel().getColumn(newProductCodeColumn);
		column.setPreferredWidth(70);
		column = transferOrderItemTable.getColumnModel().getColumn(newProductDescriptionColumn);
		column.setPreferredWidth(130);
		column = transferOrderItemTable.getColumnModel().getColumn(newRotationColumn);
		column.setPreferredWidth(80);
		column = transferOrderItemTable.getColumnModel().getColumn(casesTransferredColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(bottlesTransferredColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(rhdColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(caseDutyColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(dutyElementColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(miscCostColumn);
		column.setPreferredWidth(60);
		column = transferOrderItemTable.getColumnModel().getColumn(dutyPaidColumn);
		column.setPreferredWidth(50);

		JTableHeader header = transferOrderItemTable.getTableHeader();
		// 32 pixels fits the two-line HTML headers in columnNames.
		header.setPreferredSize(new Dimension(header.getWidth(),32));
	}
	
	/**
	 * Installs a renderer on each column and an editor on the editable ones. Each editor catches
	 * Tab so that Tab and Shift-Tab move through a fixed cycle on the same row: cases and bottles
	 * requested, reason, new description, new rotation, cases and bottles transferred, RH&D, case
	 * duty, duty element, misc cost, duty paid, then back to cases requested.
	 */
	private void setColumnCells()
	{
		// Table header properties
		TableCellRenderer headerRenderer = transferOrderItemTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by every column, so this tooltip and the
		// centring apply to all headers.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Transfer Order Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}
		
		// Product code cell properites
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

		// Product description cell properties
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Product description");
		transferOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Product Description", false, false);
		multiLineEditor.setFont(multiLineEditor.getFont().deriveFont((float)11));
		transferOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

		// Old rotation number cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Old rotation number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrderItemTable.getColumnModel().getColumn(oldRotationColumn).setCellRenderer(renderer);

		// Cases requested cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of cases requested");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(casesRequestedColumn).setCellRenderer(renderer);
		// NumberField editors for the quantity columns. setValueAt normalises whatever they return
		// through LightNumberField.
		NumberField casesRequested = new NumberField();
		casesRequested.setFont(casesRequested.getFont().deriveFont((float)11));
		CellEditor editor = new CellEditor(casesRequested);
		editor.setClickCountToStart(1);
		// Same Tab pattern as every editor below: the key is consumed so that JTable does not move
		// focus itself, then editing starts on the next column of the cycle, or on the previous
		// one with Shift held.
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					// Shift-Tab from cases requested, the first column of the cycle, wraps round
					// to duty paid.
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), dutyPaidColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), bottlesRequestedColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(casesRequestedColumn).setCellEditor(editor);

		// Bottles requested cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles requested");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(bottlesRequestedColumn).setCellRenderer(renderer);
		NumberField bottlesRequested = new NumberField();
		bottlesRequested.setFont(bottlesRequested.getFont().deriveFont((float)11));
		editor = new CellEditor(bottlesRequested);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), casesRequestedColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), reasonColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(bottlesRequestedColumn).setCellEditor(editor);

		// Transfer reason cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Transfer reason");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		transferOrderItemTable.getColumnModel().getColumn(reasonColumn).setCellRenderer(renderer);
		// The reason editor is a combo box whose editor is the auto-complete field of a
		// TextFieldList over the reason names. The typed text, not a list index, becomes the cell
		// value, and save maps it back to an ID by an exact name match.
		TextFieldList<String> transferReasonList = new TextFieldList<String>(transferReasonNames);
		JComboBox transferReasonComboBox = new JComboBox<String>(transferReasonNames);
		AutoCompleteComboBoxEditor transferReasonAutoCompleteEditor = new AutoCompleteComboBoxEditor(transferReasonList, transferReasonComboBox);
		transferReasonAutoCompleteEditor.setFont(transferReasonAutoCompleteEditor.getFont().deriveFont((float)11));
		transferReasonComboBox.setEditor(transferReasonAutoCompleteEditor);
		transferReasonComboBox.setEditable(true);
		transferReasonComboBox.setFont(transferReasonComboBox.getFont().deriveFont((float)11));
		ComboBoxCellEditor transferReasonCellEditor = new ComboBoxCellEditor(transferReasonComboBox);
		// Tab handling goes on the auto-complete field because that field is the combo's editor
		// component and is the one that receives the keys.
		transferReasonAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), bottlesRequestedColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), newProductDescriptionColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(reasonColumn).setCellEditor(transferReasonCellEditor);

		// New product code cell properites
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("New product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrderItemTable.getColumnModel().getColumn(newProductCodeColumn).setCellRenderer(renderer);

		// New product description cell properties
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("New product description");
		transferOrderItemTable.getColumnModel().getColumn(newProductDescriptionColumn).setCellRenderer(multiLineRenderer);
		// The new product editor works the same way over product descriptions; setValueAt then
		// looks the description up to fill the new product ID key and the code column.
		TextFieldList<String> productDescriptionList = new TextFieldList<String>(productDescriptions);
		JComboBox productDescriptionComboBox = new JComboBox<String>(productDescriptions);
		AutoCompleteComboBoxEditor productDescriptionAutoCompleteEditor = new AutoCompleteComboBoxEditor(productDescriptionList, productDescriptionComboBox);
		productDescriptionAutoCompleteEditor.setFont(productDescriptionAutoCompleteEditor.getFont().deriveFont((float)11));
		productDescriptionComboBox.setEditor(productDescriptionAutoCompleteEditor);
		productDescriptionComboBox.setEditable(true);
		productDescriptionComboBox.setFont(productDescriptionComboBox.getFont().deriveFont((float)11));
		ComboBoxCellEditor productDescriptionCellEditor = new ComboBoxCellEditor(productDescriptionComboBox);
		productDescriptionAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), reasonColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), newRotationColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(newProductDescriptionColumn).setCellEditor(productDescriptionCellEditor);

		// New rotation number cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("New rotation number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		transferOrderItemTable.getColumnModel().getColumn(newRotationColumn).setCellRenderer(renderer);
		// A plain text field. New rotation is free text, and a non-blank value makes save create
		// or adjust a destination stock item.
		TextField newRotationNumber = new TextField();
		newRotationNumber.setFont(newRotationNumber.getFont().deriveFont((float)11));
		editor = new CellEditor(newRotationNumber);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), newProductDescriptionColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), casesTransferredColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(newRotationColumn).setCellEditor(editor);

		// Cases transferred cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of cases transferred");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(casesTransferredColumn).setCellRenderer(renderer);
		NumberField casesTransferred = new NumberField();
		casesTransferred.setFont(casesTransferred.getFont().deriveFont((float)11));
		editor = new CellEditor(casesTransferred);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), newRotationColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), bottlesTransferredColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(casesTransferredColumn).setCellEditor(editor);

		// Bottles transferred cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of bottles transferred");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(bottlesTransferredColumn).setCellRenderer(renderer);
		NumberField bottlesTransferred = new NumberField();
		bottlesTransferred.setFont(bottlesTransferred.getFont().deriveFont((float)11));
		editor = new CellEditor(bottlesTransferred);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), casesTransferredColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), rhdColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(bottlesTransferredColumn).setCellEditor(editor);

		// RHD cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("RH&D cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(rhdColumn).setCellRenderer(renderer);
		// The amount editors for RH&D, case duty, duty element and misc cost use
		// Params.amountFormat, the same format as the LightAmountField that setValueAt uses to
		// normalise them.
		AmountField rhandDCost = new AmountField();
		rhandDCost.setFont(rhandDCost.getFont().deriveFont((float)11));
		rhandDCost.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(rhandDCost);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), bottlesTransferredColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), caseDutyColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(rhdColumn).setCellEditor(editor);

		// Case duty cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case duty");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(caseDutyColumn).setCellRenderer(renderer);
		AmountField caseDuty = new AmountField();
		caseDuty.setFont(caseDuty.getFont().deriveFont((float)11));
		caseDuty.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(caseDuty);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), rhdColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), dutyElementColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(caseDutyColumn).setCellEditor(editor);

		// Duty element cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Duty element");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(dutyElementColumn).setCellRenderer(renderer);
		AmountField dutyElement = new AmountField();
		dutyElement.setFont(dutyElement.getFont().deriveFont((float)11));
		dutyElement.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(dutyElement);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), caseDutyColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), miscCostColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(dutyElementColumn).setCellEditor(editor);

		// Misc cost cell properties
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Misc cost");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		transferOrderItemTable.getColumnModel().getColumn(miscCostColumn).setCellRenderer(renderer);
		AmountField miscCost = new AmountField();
		miscCost.setFont(miscCost.getFont().deriveFont((float)11));
		miscCost.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(miscCost);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), dutyElementColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), dutyPaidColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(miscCostColumn).setCellEditor(editor);

		// Duty paid cell properties
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Duty paid");
		transferOrderItemTable.getColumnModel().getColumn(dutyPaidColumn).setCellRenderer(checkBoxRenderer);
		// The check box editor closes the Tab cycle: Tab from duty paid wraps to cases requested.
		JCheckBox dutyPaid = new JCheckBox();
		dutyPaid.setHorizontalAlignment(JCheckBox.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(dutyPaid);
		checkBoxEditor.setClickCountToStart(1);
		checkBoxEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				// Check for tab and move to the next column instead
				if (ke != null && ke.getKeyChar() == '\t')
				{
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(transferOrderItemTable.getSelectedRow(), miscCostColumn);
					else
						editCell(transferOrderItemTable.getSelectedRow(), casesRequestedColumn);
					lastKeyEvent = null;
				}
			}
	    });
		transferOrderItemTable.getColumnModel().getColumn(dutyPaidColumn).setCellEditor(checkBoxEditor);
	}
	
	/**
	 * Puts the given row at the top of the viewport by moving the view position to the rectangle
	 * of the row's first cell.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = transferOrderItemTableScrollPane.getViewport();
		Rectangle rect = transferOrderItemTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Queues the edit with invokeLater, so it runs after the key event that asked for it has been
	 * fully processed.
	 */
	private void editCell(int row, int column)
	{
		final int f_row = row;
		final int f_column = column;

		// Start editor now
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// Selecting only this row keeps getSelectedRow, which every Tab listener reads,
				// pointing at the row being edited.
				transferOrderItemTable.clearSelection();
				transferOrderItemTable.addRowSelectionInterval(f_row, f_row);
				transferOrderItemTable.editCellAt(f_row, f_column);
				transferOrderItemTable.requestFocus();
				// Focus goes to the editor component so that typing lands in the field at once;
				// for duty paid the check box editor's component asks for focus first.
				if (f_column == dutyPaidColumn)
					((CheckBoxCellEditor)transferOrderItemTable.getCellEditor(f_row, f_column)).getComponent().requestFocus();
				((DefaultCellEditor)transferOrderItemTable.getCellEditor(f_row, f_column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Reverse of getTransferReasonID. Returns null for an ID that was not loaded, and the empty
	 * placeholder name for ID 0.
	 */
	private String getTransferReasonName(int transferReasonID)
	{
		String transferReasonName = null;
		
		int i = transferReasonIDs.indexOf(Integer.valueOf(transferReasonID));
		if (i >= 0)
			transferReasonName = transferReasonNames.elementAt(i);

		return transferReasonName;
	}

	/**
	 * Vector.indexOf compares with equals, so the match is exact and case-sensitive. Typed text
	 * that matches no name gives 0, and with duplicate names the first one in name order wins.
	 */
	private int getTransferReasonID(String transferReasonName)
	{
		Integer transferReasonID = 0;

		int i = transferReasonNames.indexOf(transferReasonName);
		if (i >= 0)
			transferReasonID = transferReasonIDs.elementAt(i);
		
		return transferReasonID;
	}
	
	/**
	 * Reloads both reason lists from tblStockTransferReason in name order, after the placeholder
	 * entry.
	 */
	private void getTransferReasons() throws Exception
	{
		transferReasonIDs.removeAllElements();
		transferReasonNames.removeAllElements();
		
		// Index 0 is a placeholder with ID 0 and an empty name, so a blank reason cell maps to 0
		// and the combo offers a blank choice first.
		transferReasonIDs.addElement(new Integer(0));
		transferReasonNames.addElement("");
		
		String query =	" select ID, " +
						"	Name " +
						"from	tblStockTransferReason " +
						"order by Name";
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int transferReasonID = resultSet.getInt(1);
				String transferReasonName = resultSet.getString(2);
				if (transferReasonName != null)
					transferReasonName = transferReasonName.trim();
								
				transferReasonIDs.addElement(new Integer(transferReasonID));
				transferReasonNames.addElement(transferReasonName);
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Folds the SQL message, SQL state and vendor error code into one plain Exception;
			// every query in this file reports failures this way.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Returns the code at the same index as the product ID, so ID 0 gives the empty placeholder
	 * code and an ID that was not loaded gives null.
	 */
	private String getProductCode(long productID)
	{
		String productCode = null;
		
		int i = productIDs.indexOf(Long.valueOf(productID));
		if (i >= 0)
			productCode = productCodes.elementAt(i);

		return productCode;
	}

	private String getProductDescription(long productID)
	{
		String productDescription = null;
		
		int i = productIDs.indexOf(Long.valueOf(productID));
		if (i >= 0)
			productDescription = productDescriptions.elementAt(i);

		return productDescription;
	}

	/**
	 * Matches the description exactly. A blank description gives the placeholder ID 0, and with
	 * duplicate descriptions the first one in description order is returned.
	 */
	private long getProductID(String productDescription)
	{
		Long productID = new Long(0);

		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0)
			productID = productIDs.elementAt(i);
		
		return productID;
	}

	/**
	 * Reloads the three parallel product lists from tblProduct in description order, after the ID
	 * 0 placeholder; that order decides which product getProductID returns for a duplicated
	 * description.
	 */
	private void getProducts() throws Exception
	{
		productIDs.removeAllElements();
		productCodes.removeAllElements();
		productDescriptions.removeAllElements();
		
		productIDs.addElement(new Long(0));
		productCodes.addElement("");
		productDescriptions.addElement("");
		
		String query =	" select ID, " +
						"	ProductCode, " +
						"       Description " +
						"from	tblProduct " +
						"order by Description";
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				long productID = resultSet.getLong(1);
				String productCode = resultSet.getString(2);
				String description = resultSet.getString(3);
				if (productCode != null)
					productCode = productCode.trim();
				if (description != null)
					description = description.trim();
								
				productIDs.addElement(new Long(productID));
				productCodes.addElement(productCode);
				productDescriptions.addElement(description);
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Loads the lookups that the combo editors, save and isCellEditable depend on. Until it runs,
	 * every reason maps to ID 0 and every description to product 0. Errors are shown in a dialog,
	 * not thrown.
	 */
	public void init()
	{
		try
		{
			getTransferReasons();
			getProducts();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
										  ex.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Empties the table for a new order. The model's modified list is replaced as well, so nothing
	 * is left to save.
	 */
	public void clear()
	{
		// Clear all records
		transferOrderID = 0;
		transferOrderItemModel.clear();
		setColumnSizes();
		setColumnCells();
		
		// With no rows both totals are 0 and are pushed to the parent; a failure here is ignored.
		try
		{
			setTotalDuty(transferOrderItemModel.getTotalDuty());
			setTotalMiscCost(transferOrderItemModel.getTotalMiscCost());
		}
		catch (Exception e)
		{}

		// Hide navigation buttons
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Loads the first page of the given order; the ID stays set for later saves and deletes.
	 */
	public void find(long transferOrderID)
	{
		this.transferOrderID = transferOrderID;
		find();
	}
	
	/**
	 * Reruns the query with the current sort, then shows the first page, or hides the navigation
	 * strip when the order has no items.
	 */
	private void find()
	{
		try
		{
			// A query failure is shown in a dialog, and the steps below still run against whatever
			// the model holds.
			transferOrderItemModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame,
										  e.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		
		if (transferOrderItemModel.getRowCount() < 1)
		{
			transferOrderItemModel.clear();
			transferOrderItemModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else
		{
			transferOrderItemTable.addRowSelectionInterval(0, 0);
			transferOrderItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			// Back starts disabled because the first page begins at row 1; forward is enabled when
			// endOfRecords shows that more rows follow.
			navigateBack.setEnabled(false);
			if (!transferOrderItemModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		
		try
		{
			// The totals cover only the rows of the loaded page; a failure here is ignored.
			setTotalDuty(transferOrderItemModel.getTotalDuty());
			setTotalMiscCost(transferOrderItemModel.getTotalMiscCost());
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * getMethod finds only public methods and matches parameter types exactly, so the parent needs
	 * a public setTotalDuty taking a boxed Float, not a float. When the method is missing, the
	 * stack trace is printed and the total is not passed on.
	 */
	private void setTotalDuty(float totalDuty)
	{
		try
		{
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(totalDuty)};
			Method setTotalDutyMethod = parent.getClass().getMethod("setTotalDuty", parameterTypes);
			setTotalDutyMethod.invoke(parent, arguments);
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
	 * Same reflective call as setTotalDuty, for the misc cost total.
	 */
	private void setTotalMiscCost(float totalMiscCost)
	{
		try
		{
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(totalMiscCost)};
			Method setTotalMiscCostMethod = parent.getClass().getMethod("setTotalMiscCost", parameterTypes);
			setTotalMiscCostMethod.invoke(parent, arguments);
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
	 * Reads the product's CaseDuty; gives 0 when there is no such product, and getFloat also gives
	 * 0 for a NULL value.
	 */
	private float getProductCaseDuty(long productID) throws Exception
	{
		float caseDuty = 0;
		
		String query =	" select CaseDuty " +
						"from   tblProduct " +
						"where  ID = " + productID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
				caseDuty = resultSet.getFloat(1);

			resultSet.close();
			return caseDuty;
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Returns productCaseDuty unless the stock item's DutyPaid is exactly T. Trace: a case duty of
	 * 12.5 gives 12.5 on a stock item marked F, or with no such item, and 0 on one marked T.
	 */
	private float getCaseDuty(long stockItemID, long productID, float productCaseDuty) throws Exception
	{
		float caseDuty = 0;
		boolean dutyPaid = false;

		// Check if duty is paid on the stock item
		String query = 	" select DutyPaid " +
						"from	tblStockItem " +
						"where	ID = " + stockItemID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				String dutyPd = resultSet.getString(1);
				if (dutyPd != null && dutyPd.equals("T"))
					dutyPaid = true;
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// Set case duty on the row if duty has not already been paid for the stock item
		if (!dutyPaid)
			caseDuty = productCaseDuty;
		else
			caseDuty = 0;

		return caseDuty;
	}

	/**
	 * Same DutyPaid test as getCaseDuty, but returns the flag itself; only the exact string T
	 * counts as paid.
	 */
	private boolean getDutyPaid(long stockItemID) throws Exception
	{
		boolean dutyPaid = false;
		
		// Check if duty is paid on the stock item
		String query = 	" select DutyPaid " +
						"from	tblStockItem " +
						"where	ID = " + stockItemID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				String dutyPd = resultSet.getString(1);
				if (dutyPd != null && dutyPd.equals("T"))
					dutyPaid = true;
			}
		
			resultSet.close();
			return dutyPaid;
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Opens the stock item chooser for the source warehouse, so setOldWarehouse must have been
	 * called first. stopCellEditing first writes any edit in progress into the model.
	 */
	public void add()
	{
		if (chooseStockItem != null)
			chooseStockItem.close();

		if (transferOrderItemTable.isEditing())
			((DefaultCellEditor)transferOrderItemTable.getCellEditor()).stopCellEditing();

		chooseStockItem = new ChooseStockItem(this, parentFrame, 0, oldWarehouseID, 4);
	}
	
	/**
	 * Adds one chosen stock item as a new row, filling in the source side and the duty columns.
	 * The requested quantities stay blank for the user, and save rejects the row until one is
	 * entered.
	 */
	public void selectProduct(Long stockItemID, Long productID, String productCode, String productDescription, String rotationNumber) throws Exception
	{
    	LightAmountField caseDuty = new LightAmountField();
    	caseDuty.setAmountFormat(Params.amountFormat);
    	LightAmountField dutyElement = new LightAmountField();
    	dutyElement.setAmountFormat(Params.amountFormat);
		// The amounts pass through LightAmountField so they take the table's format. Trace: a
		// product case duty of 12.5 on a stock item that is not duty paid gives 12.5 for both case
		// duty and duty element; if the item is duty paid, the duty element is 0.
		caseDuty.setAmount(getProductCaseDuty(productID.longValue()));
    	dutyElement.setAmount(getCaseDuty(stockItemID.longValue(), productID.longValue(), (float)caseDuty.getAmount()));
		
		boolean dutyPaid = getDutyPaid(stockItemID);
		
		// Row 0 for an empty table, otherwise the row after the last one. A stock item already on
		// the loaded page is ignored; rows on other pages are not checked.
		int rowId = 0;
		if (transferOrderItemModel.getRowCount() > 0)
		{
			// Check if stock item is already in the transfer order
			for (int i=0; i < transferOrderItemModel.getRowCount(); i++)
			{
				Long ID = (Long)transferOrderItemModel.getKeyValueAt(i, oldStockItemIDKey);
				if (stockItemID.equals(ID))
					return;
			}
			
			rowId = transferOrderItemModel.getRowCount();
		}
		// addRow fires a full table change, so the columns are set up again and the row is
		// reselected before any values are written.
		transferOrderItemModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		transferOrderItemTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Keys are written without marking the row; addRow has already marked it as modified. The
		// visible values go through setValueAt, which formats the amounts and refreshes the
		// parent's total duty for the duty columns.
		transferOrderItemModel.setKeyValueAt(productID, rowId, productIDKey);
		transferOrderItemModel.setKeyValueAt(stockItemID, rowId, oldStockItemIDKey);
		transferOrderItemModel.setValueAt(productCode, rowId, productCodeColumn);
		transferOrderItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
		transferOrderItemModel.setValueAt(rotationNumber, rowId, oldRotationColumn);
		transferOrderItemModel.setValueAt(caseDuty.getText(), rowId, caseDutyColumn);
		transferOrderItemModel.setValueAt(dutyElement.getText(), rowId, dutyElementColumn);
		// Duty paid copies the source stock item's flag, and save passes the row's flag on to any
		// new stock item it creates.
		transferOrderItemModel.setValueAt(new Boolean(dutyPaid), rowId, dutyPaidColumn);
	}
	
	/**
	 * Batch form of selectProduct for a Vector of item vectors, each holding the stock item ID,
	 * product ID, code, description and rotation number in that order. Items already in the table
	 * are skipped, including ones added earlier in the same batch.
	 */
	public void selectProducts(Vector products) throws Exception
	{
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(Params.amountFormat);
		LightAmountField dutyElement = new LightAmountField();
		dutyElement.setAmountFormat(Params.amountFormat);

		for (int i=0; i < products.size(); i++)
		{
			Vector product = (Vector)products.elementAt(i);
			Long stockItemID = (Long)product.elementAt(0);
			Long productID = (Long)product.elementAt(1);
			String productCode = (String)product.elementAt(2);
			String productDescription = (String)product.elementAt(3);
			String rotationNumber = (String)product.elementAt(4);

			caseDuty.setAmount(getProductCaseDuty(productID.longValue()));
			dutyElement.setAmount(getCaseDuty(stockItemID.longValue(), productID.longValue(), (float)caseDuty.getAmount()));

			boolean dutyPaid = getDutyPaid(stockItemID);
			
			int rowId = 0;
			if (transferOrderItemModel.getRowCount() > 0)
			{
				// Check if stock item is already in the transfer order
				boolean addProduct = true;
				for (int j=0; j < transferOrderItemModel.getRowCount(); j++)
				{
					Long ID = (Long)transferOrderItemModel.getKeyValueAt(j, oldStockItemIDKey);
					if (stockItemID.equals(ID))
					{
						addProduct = false;
						break;
					}
				}
				if (!addProduct)
					continue;
				
				rowId = transferOrderItemModel.getRowCount();
			}
			transferOrderItemModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();
			transferOrderItemTable.addRowSelectionInterval(rowId, rowId);
			scrollRowToVisible(rowId);
			transferOrderItemModel.setKeyValueAt(productID, rowId, productIDKey);
			transferOrderItemModel.setKeyValueAt(stockItemID, rowId, oldStockItemIDKey);
			transferOrderItemModel.setValueAt(productCode, rowId, productCodeColumn);
			transferOrderItemModel.setValueAt(productDescription, rowId, productDescriptionColumn);
			transferOrderItemModel.setValueAt(rotationNumber, rowId, oldRotationColumn);
			transferOrderItemModel.setValueAt(caseDuty.getText(), rowId, caseDutyColumn);
			transferOrderItemModel.setValueAt(dutyElement.getText(), rowId, dutyElementColumn);
			transferOrderItemModel.setValueAt(new Boolean(dutyPaid), rowId, dutyPaidColumn);
		}
	}
	
	/**
	 * Only stores the ID; it takes effect at the next add.
	 */
	public void setOldWarehouse(long oldWarehouseID)
	{
		this.oldWarehouseID = oldWarehouseID;
	}

	/**
	 * Sets the destination warehouse and loads its default RH&D rate. The rate used is the latest
	 * one with an effective date on or before the order placed date, or today if no date is given,
	 * with no supplier. If none matches, the rate fields are set to 0.
	 */
	public void setWarehouse(long warehouseID) throws Exception
	{
		this.warehouseID = warehouseID;
		
		// Get the effective date and order placed date
		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		// The parent's order placed date arrives as a string through reflection; when the field
		// ends up blank, today's date is used instead.
		effectiveDate.setDate(getOrderPlacedDate());
		if (effectiveDate.getText().equals(""))
			effectiveDate.setDate(Params.getCurrentDate());
		
		// Get the RHD default to apply
		String query =	" select tblWarehouseRHD.Cost, " +
						"	tblWarehouseRHD.CostPer, " +
						"       tblWarehouse.HalfRateVolume " +
						"from	tblWarehouseRHD " +
						"left join tblWarehouse on " +
						"	tblWarehouse.ID = tblWarehouseRHD.WarehouseID " +
						"where	tblWarehouseRHD.WarehouseID = " + this.warehouseID + " and " +
						"	(tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0) and " +
						"	tblWarehouseRHD.EffectiveDate <= " + effectiveDate.getDBQueryDate() + " " +
						"order by tblWarehouseRHD.EffectiveDate desc";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// Rows come newest first, so the first row is the latest rate on or before the date.
			// Trace: with rates for three effective dates and an order placed between the second
			// and the third, the second rate applies. A CostPer other than 1 or 2 makes save
			// compute no warehouse RH&D.
			if (resultSet.next())
			{
				warehouseRHDCost = resultSet.getFloat(1);
				warehouseRHDCostPer = resultSet.getInt(2);	// Warehouse RHD cost per case = 1, per pallet (outwards) = 2 
				warehouseHalfRateVolume = resultSet.getFloat(3);
			}
			else
			{
				warehouseRHDCost = (float)0;
				warehouseRHDCostPer = 0;
				warehouseHalfRateVolume = (float)0;
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Stores the order ID and the landed date for the model, then saves every modified row of the
	 * loaded page.
	 */
	public void save(long transferOrderID, LightDateField landedAtWarehouseDate) throws Exception
	{
		this.transferOrderID = transferOrderID;
		this.landedAtWarehouseDate = landedAtWarehouseDate;
		save();
	}

	private void save() throws Exception
	{
		// A cell still being edited is written into the model first, so its value is saved too.
		if (transferOrderItemTable.isEditing())
			((DefaultCellEditor)transferOrderItemTable.getCellEditor()).stopCellEditing();

		try
		{
			transferOrderItemModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Asks for confirmation, deletes every selected row and reverses the stock movements of rows
	 * that were saved, then commits the connection. An error from a row delete is thrown before
	 * the commit is reached.
	 */
	public void delete() throws Exception
	{	
		if (transferOrderItemTable.isEditing())
			((DefaultCellEditor)transferOrderItemTable.getCellEditor()).stopCellEditing();

		int option = JOptionPane.showConfirmDialog(parentFrame,
												   "Delete the selected record(s)",
												   "Delete",
												   JOptionPane.YES_NO_OPTION,
												   JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

		int rowId = 0;

		if (transferOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = transferOrderItemTable.getSelectedRow();
			int[] selectRows = transferOrderItemTable.getSelectedRows();
			// Selected rows are deleted from the highest index down, so each removal leaves the
			// lower indexes still in the captured array unchanged. Trace: with rows 2 and 5
			// selected, row 5 goes first, then row 2.
			for (int i = transferOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					transferOrderItemModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}

				// After each delete the row above is selected, or row 0 when the first row was
				// removed.
				if (transferOrderItemModel.getRowCount() > 0)
				{
					transferOrderItemTable.clearSelection();
					if (rowId == 0)
						transferOrderItemTable.addRowSelectionInterval(0, 0);
					else
						transferOrderItemTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
			
			try
			{
				// This is the only commit in this file. On failure the connection is rolled back
				// and a message shown, while the rows already taken out of the table stay out.
				Params.db.commit();
			}
			catch (Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{
				}
				JOptionPane.showMessageDialog(parentFrame,
											  "Could not commit the transaction\n" + ce.getMessage(),
											  "Error",
											  JOptionPane.ERROR_MESSAGE);
	    	}
		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * True while any row of the loaded page is marked as inserted or changed.
	 */
	public boolean modified()
	{
		return transferOrderItemModel.modified();
	}
	
	/**
	 * Reflective call to the parent's public no-argument getTransferOrderNumber; reflection errors
	 * are thrown on to the caller.
	 */
	private String getTransferOrderNumber()  throws Exception
	{
		String transferOrderNumber = null;
		
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getTransferOrderNumberMethod = parent.getClass().getMethod("getTransferOrderNumber", parameterTypes);
			transferOrderNumber = (String)getTransferOrderNumberMethod.invoke(parent, arguments);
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
		return transferOrderNumber;
	}

	/**
	 * The parent returns the date as a string, which is parsed with the application's date format
	 * and handed back as a Calendar; setWarehouse falls back to today when the date field it
	 * copies this into ends up blank.
	 */
	private Calendar getOrderPlacedDate()  throws Exception
	{
		LightDateField orderPlacedDate = new LightDateField();
		orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getOrderPlacedDateMethod = parent.getClass().getMethod("getOrderPlacedDate", parameterTypes);
			orderPlacedDate.setDate((String)getOrderPlacedDateMethod.invoke(parent, arguments));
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
		return orderPlacedDate.getDate();
	}

	/**
	 * Reflective call like getTransferOrderNumber, for the parent's warehouse reference.
	 */
	private String getWarehouseReference()  throws Exception
	{
		String warehouseReference = null;
		
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getWarehouseReferenceMethod = parent.getClass().getMethod("getWarehouseReference", parameterTypes);
			warehouseReference = (String)getWarehouseReferenceMethod.invoke(parent, arguments);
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
		return warehouseReference;
	}

	/**
	 * Runs the parent's public no-argument save. A save that throws arrives wrapped in
	 * InvocationTargetException and is passed on; a missing or inaccessible method is only
	 * printed.
	 */
	private void actionSave() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method saveMethod = parent.getClass().getMethod("save", parameterTypes);
			saveMethod.invoke(parent, arguments);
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
			throw e;
		}
	}
	
	/**
	 * Counts the rows of the loaded page only, not numRecords.
	 */
	public int getNumberOfItems()
	{
		return transferOrderItemModel.getRowCount();
	}
	
	/**
	 * Takes stock out of one stock item and out of its tblStock record, then writes an audit row
	 * with the quantities before and after. Positive cases and bottles are deducted and negative
	 * ones added back; deleteRow passes negated requested quantities to return stock to the source
	 * item. Reads use db_statement3 and writes use db_statement, and no commit is made here.
	 */
	public static void updateStock(long stockItemID, long productID, long transferOrderID, long transferOrderItemID, int wholeCases, int looseBottles, String description) throws Exception
	{
		try
		{
			int totalBottles = 0;
			
			// Set the number of bottles per case
			int bottlesPerCase = 0;
			String query =	" select BottlesPerCase " +
							"from   tblProduct " +
							"where  ID = " + productID;
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query);
			if (resultSet3.next())
				bottlesPerCase = resultSet3.getInt(1);
			
			resultSet3.close();
			
			// Calculate whole cases from any loose bottles specified
			if (Math.abs(looseBottles) >= bottlesPerCase)
			{
				// Integer division already truncates toward zero, so the loose bottles keep their
				// sign. Trace at 12 per case: 2 cases and 27 bottles become 4 cases and 3 bottles;
				// -14 bottles become -1 case and -2 bottles.
				int cases = (int)Math.floor(looseBottles / bottlesPerCase);
				wholeCases += cases;
				looseBottles -= (cases * bottlesPerCase);
			}
			
		    // Get stock item details prior to the update
			String rotationNumber = "";
			int stockItemCases = 0;
			int stockItemLooseBottles = 0;
			int stockItemTotalBottles = 0;
			int stockCases = 0;
			int stockLooseBottles = 0;
			int stockTotalBottles = 0;
	
			// Quantities before the change, for the audit row. If the stock item is not found they
			// stay 0, and the updates below match no row.
			query =	" select tblStockItem.RotationNumber, " +
					"	     tblStockItem.WholeCases, " +
					"	     tblStockItem.LooseBottles, " +
					"	     tblStockItem.TotalBottles, " +
					"	     tblStock.WholeCases, " +
					"	     tblStock.LooseBottles, " +
					"	     tblStock.TotalBottles " +
					"from   tblStockItem, " +
					"	     tblStock " +
					"where  tblStock.ID = tblStockItem.StockID and " +
					"    tblStockItem.ID = " + stockItemID;
			resultSet3 = Params.db_statement3.executeQuery(query);
			if (resultSet3.next())
			{
				rotationNumber = resultSet3.getString(1);
				stockItemCases = resultSet3.getInt(2);
				stockItemLooseBottles = resultSet3.getInt(3);
				stockItemTotalBottles = resultSet3.getInt(4);
				stockCases = resultSet3.getInt(5);
				stockLooseBottles = resultSet3.getInt(6);
				stockTotalBottles = resultSet3.getInt(7);
			}
			resultSet3.close();
			
			// Calculate the change for whole and loose cases
			if (looseBottles > 0)
			{
				// When more loose bottles are wanted than the item holds, a whole case is broken
				// instead. Trace at 12 per case: 5 loose wanted and 2 on hand become one more case
				// taken and 7 bottles put back (-7), which still takes 5 bottles in total. The
				// loop stops once the loose count is not above the item's loose bottles.
				while (stockItemLooseBottles < looseBottles)
				{
					wholeCases = wholeCases + 1;
					looseBottles = (bottlesPerCase - looseBottles) * -1;
				}
			}
			// Total in bottles for the updates. Trace: 1 case and -7 loose bottles at 12 per case
			// give 5; a negative total adds bottles back.
			totalBottles = (wholeCases * bottlesPerCase) + looseBottles;
			
			// Update the stock item
			String saveStatement =  " update tblStockItem set " +
									"    WholeCases = WholeCases - " + wholeCases + ", " +
									"    LooseBottles = LooseBottles - " + looseBottles + ", "  +
									"    TotalBottles = TotalBottles - " + totalBottles +
									" where  ID = " + stockItemID;
			Params.db_statement.executeUpdate(saveStatement);

			// Update the stock
			saveStatement =  " update tblStock set " + 
							 "    WholeCases = WholeCases - " + wholeCases + ", " +
							 "    LooseBottles = LooseBottles - " + looseBottles + ", "  +
							 "    TotalBottles = TotalBottles - " + totalBottles +
							 " where  ID = " +
	 						 "   (select StockID " +
	 						 "   from   tblStockItem " +
	 						 "   where  ID = " + stockItemID + ")";
			// The stock row is found through the stock item's StockID, so the same quantities
			// leave both the item and its stock total.
			Params.db_statement.executeUpdate(saveStatement);
			
			

		    // Get stock item details after the stock item update
			int stockItemCasesNew = 0;
			int stockItemLooseBottlesNew = 0;
			int stockItemTotalBottlesNew = 0;
			int stockCasesNew = 0;
			int stockLooseBottlesNew = 0;
			int stockTotalBottlesNew = 0;
			// Quantities are read again after both updates, so the audit row records the stored
			// results.
			query =	" select tblStockItem.WholeCases, " +
					"	     tblStockItem.LooseBottles, " +
					"	     tblStockItem.TotalBottles, " +
					"	     tblStock.WholeCases, " +
					"	     tblStock.LooseBottles, " +
					"	     tblStock.TotalBottles " +
					"from   tblStockItem, " +
					"	     tblStock " +
					"where  tblStock.ID = tblStockItem.StockID and " +
					"    tblStockItem.ID = " + stockItemID;
			resultSet3 = Params.db_statement3.executeQuery(query);
			if (resultSet3.next())
			{
				stockItemCasesNew = resultSet3.getInt(1);
				stockItemLooseBottlesNew = resultSet3.getInt(2);
				stockItemTotalBottlesNew = resultSet3.getInt(3);
				stockCasesNew = resultSet3.getInt(4);
				stockLooseBottlesNew = resultSet3.getInt(5);
				stockTotalBottlesNew = resultSet3.getInt(6);
			}
			resultSet3.close();
			
			// Generate stock audit trail ID
			long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");
			
	        LightDateTimeField entryDateTime = new LightDateTimeField();
	        entryDateTime.setDisplayFormat(Params.dateTimeFormat,
	        							   Params.dateDelimiter,
	        						       Params.timeDelimiter,
	        						       Params.dateTimeDBFormat);
	        entryDateTime.setDateTime(Params.getCurrentTime());
			
			// A null description stays null, and string concatenation writes it as the SQL literal
			// null; any other text is quoted after StringManager.SQLStringFormat.
			if (description != null)
				description = "'" + StringManager.SQLStringFormat(description) + "'";
			
			// Insert the audit trail record
			saveStatement =  " insert into tblStockAuditTrail" +
							 "	(ID, " +
							 "	 EntryDateTime, " +
							 "	 Description, " +
							 "	 StockItemID, " +
							 "	 TransferOrderID, " +
							 "	 TransferOrderItemID, " +
							 "	 StockItemCasesOld, " +
							 "	 StockItemLooseBottlesOld, " +
							 "	 StockItemTotalBottlesOld, " +
							 "	 StockCasesOld, " +
							 "	 StockLooseBottlesOld, " +
							 "	 StockTotalBottlesOld, " +
							 "	 StockItemCasesNew, " +
							 "	 StockItemLooseBottlesNew, " +
							 "	 StockItemTotalBottlesNew, " +
							 "	 StockCasesNew, " +
							 "	 StockLooseBottlesNew, " +
							 "	 StockTotalBottlesNew) " +
							 " values " +
							 "(" + stockAuditTrailID + "," +
							 "	 " + entryDateTime.getDBDateTime() + "," +
							 "	 " + description + ", " +
							 "	 " + stockItemID + ", " +
							 "	 " + transferOrderID + ", " +
							 "	 " + transferOrderItemID + "," +
							 "	 " + stockItemCases + "," +
							 "	 " + stockItemLooseBottles + "," +
							 "	 " + stockItemTotalBottles + "," +
							 "	 " + stockCases + "," +
							 "	 " + stockLooseBottles + "," +
							 "	 " + stockTotalBottles + "," +
							 "	 " + stockItemCasesNew + "," +
							 "	 " + stockItemLooseBottlesNew + "," +
							 "	 " + stockItemTotalBottlesNew + "," +
							 "	 " + stockCasesNew + "," +
							 "	 " + stockLooseBottlesNew + "," +
							 "	 " + stockTotalBottlesNew + ")";
			Params.db_statement.executeUpdate(saveStatement);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	**	The AbstractTableModel used with the transferOrderItemTable
	**/
	class TransferOrderItemModel extends AbstractTableModel
	{
		/**
		 * SQL text built by executeQuery and rerun on every page move, so paging always follows
		 * the sort chosen at the last find.
		 */
		String query,
			   countQuery;
		/**
		 * Shared result set for the page queries. checkDBRow and getItemID assign it too, so they
		 * must not run while a page load is still reading from it.
		 */
		ResultSet resultSet;
		
		// Define column headers
		String[] columnNames = {"<html><div align=center><small>Product<br>Code</small></div></html>",
								"<html><div align=center><small>Description</small></div></html>",
								"<html><div align=center><small>Old Rotation</small></div></html>",
								"<html><div align=center><small>Cases<br>Requested</small></div></html>",
								"<html><div align=center><small>Bottles<br>Requested</small></div></html>",
								"<html><div align=center><small>Reason</small></div></html>",
								"<html><div align=center><small>New Product<br>Code</small></div></html>",
								"<html><div align=center><small>New Product<br>Description</small></div></html>",
								"<html><div align=center><small>New Rotation</small></div></html>",
								"<html><div align=center><small>Cases<br>Transferred</small></div></html>",
								"<html><div align=center><small>Bottles<br>Transferred</small></div></html>",
								"<html><div align=center><small>RH&D</small></div></html>",
								"<html><div align=center><small>Case Duty</small></div></html>",
								"<html><div align=center><small>Duty<br>Element</small></div></html>",
								"<html><div align=center><small>Misc<br>Cost</small></div></html>",
								"<html><div align=center><small>Duty<br>Paid</small></div></html>"};
								
		/**
		 * Replaced, never emptied in place, on every page load and clear, so a reference taken
		 * earlier still holds the old page.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();	// Visible columns
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();	// Non-visible columns
		/**
		 * Row indexes for save to visit. Inserts and deletes shift the stored indexes so they
		 * follow their rows, and the indexOf checks before each add keep out duplicates.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();		// Indicates which rows have been inserted, update or deleted
		
		boolean endOfRecords = false;	// Indicates when we have reached the end of the data set
		/**
		 * Both are 1-based positions in the full result. lastRecordSetRow is the position of the
		 * current page's last row, and nextRecordSet skips that many rows.
		 */
		int firstRecordSetRow = 1;		// The current first row of the record set
		int lastRecordSetRow = 0;		// The current last row of the record set
		int numRecords = 0;				// The total number of records in the dataset
		int numCurrentSetRows = 0;		// The current number of rows in the record set
		/**
		 * Page size. previousRecordSet's arithmetic relies on every page before the current one
		 * holding this many rows.
		 */
		int numRecordSetRows = 500;		// The number of the number of rows that should be displayed in the table
		
		public TransferOrderItemModel()
		{
		}

		/**
		 * Builds the item query and a matching count query for transferOrderID, adds the ORDER BY
		 * for sortColumn and loads the first page; the count only feeds the navigation label.
		 */
		public void executeQuery() throws Exception
		{
			// Build the query
			query =	" select tblTransferOrderItem.ItemID, " +
					"	tblTransferOrderItem.ProductID, " +
					"	tblTransferOrderItem.NewProductID, " +
					"	tblTransferOrderItem.OldStockItemID, " +
					"	tblTransferOrderItem.StockItemID, " +
					"	tblProduct.ProductCode, " +
					"	tblProduct.Description, " +
					"	tblStockItem.RotationNumber, " +
					"	tblTransferOrderItem.CasesRequested, " +
					"	tblTransferOrderItem.BottlesRequested, " +
					"       tblStockTransferReason.Name, " +
					"	NewProduct.ProductCode, " +
					"	NewProduct.Description, " +
					"	tblTransferOrderItem.CasesTransferred, " +
					"	tblTransferOrderItem.BottlesTransferred, " +
					"	tblTransferOrderItem.CaseDuty, " +
					"	tblTransferOrderItem.DutyElement, " +
					"	tblTransferOrderItem.MiscCost, " +
					"	tblTransferOrderItem.DutyPaid " +
					"from   (((tblTransferOrderItem " +
					"left join tblProduct on " +
					"	tblProduct.ID = tblTransferOrderItem.ProductID) " +
					"left join tblStockTransferReason on " +
					"     tblStockTransferReason.ID = tblTransferOrderItem.TransferReasonID) " +
					"left join tblProduct as NewProduct on " +
					"	NewProduct.ID = tblTransferOrderItem.NewProductID) " +
					"left join tblStockItem on " +
					"	tblStockItem.ID = tblTransferOrderItem.OldStockItemID " +
					"where	tblTransferOrderItem.TransferOrderID = " + transferOrderID;
			
			// Build the count query
			countQuery = " select count(*) " +
						 "from   (((tblTransferOrderItem " +
						 "left join tblProduct on " +
						 "     tblProduct.ID = tblTransferOrderItem.ProductID) " +
						 "left join tblStockTransferReason on " +
						 "     tblStockTransferReason.ID = tblTransferOrderItem.TransferReasonID) " +
						 "left join tblProduct as NewProduct on " +
						 "     NewProduct.ID = tblTransferOrderItem.NewProductID) " +
						 "left join tblStockItem on " +
						 "     tblStockItem.ID = tblTransferOrderItem.OldStockItemID " +
						"where  tblTransferOrderItem.TransferOrderID = " + transferOrderID;
			
			// Depending on the value of sortColumn, build the order by clause and append it to the query
			if (sortColumn == productCodeColumn)
				query += " order by tblProduct.ProductCode " + sortDirection;

			if (sortColumn == productDescriptionColumn)
				query += " order by tblProduct.Description " + sortDirection;
			
			if (sortColumn == oldRotationColumn)
				query += " order by tblStockItem.RotationNumber " + sortDirection;
			
			if (sortColumn == casesRequestedColumn)
				query += " order by tblTransferOrderItem.CasesRequested " + sortDirection;
			
			if (sortColumn == bottlesRequestedColumn)
				query += " order by tblTransferOrderItem.BottlesRequested " + sortDirection;
			
			if (sortColumn == reasonColumn)
				query += " order by tblStockTransferReason.Name " + sortDirection;
			
			if (sortColumn == newProductCodeColumn)
				query += " order by NewProduct.ProductCode " + sortDirection;

			if (sortColumn == newProductDescriptionColumn)
				query += " order by NewProduct.Description " + sortDirection;
			
			if (sortColumn == casesTransferredColumn)
				query += " order by tblTransferOrderItem.CasesTransferred " + sortDirection;
			
			if (sortColumn == bottlesTransferredColumn)
				query += " order by tblTransferOrderItem.BottlesTransferred " + sortDirection;
			
			if (sortColumn == caseDutyColumn)
				query += " order by tblTransferOrderItem.CaseDuty " + sortDirection;
			
			if (sortColumn == dutyElementColumn)
				query += " order by tblTransferOrderItem.DutyElement " + sortDirection;
			
			if (sortColumn == miscCostColumn)
				query += " order by tblTransferOrderItem.MiscCost " + sortDirection;
			
			if (sortColumn == dutyPaidColumn)
				query += " order by tblTransferOrderItem.DutyPaid " + sortDirection;
			
			// Determine the total number of records
			try
			{
				// A failed count is shown and ignored, so the label keeps numRecords from the
				// previous query.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame,
											  ex.getMessage(),
											  "Error",
											  JOptionPane.ERROR_MESSAGE);
			}

			// Initialize the fields for querying the database
			firstRecordSetRow = 1;
			// Setting the window to before row 1 makes nextRecordSet skip nothing and load the
			// first page.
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

		// Returns the number of records in the dataset
		public void getNumRecords() throws Exception
		{
			try
			{
				// Counts the same joined rows that the item query returns, so the label total
				// matches the paging.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		// Loads the next number of rows as defined in numRecordSetRows
		public void nextRecordSet() throws Exception
		{
			// Once the last page has loaded there is nothing more to fetch, and the current page
			// stays as it is.
			if (endOfRecords)
				return;
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try
			{
				// The whole query runs again for every page, and the earlier rows are stepped over
				// one by one with next.
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// If we are not at the first row of data
			// skip through the set until we reach an unloaded row
			if (lastRecordSetRow > 0)
			{
				// Trace: after pages 1 and 2, lastRecordSetRow is 1000, so 1000 rows are skipped
				// and firstRecordSetRow ends at 1001.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
			}
			
			// Load the record set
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

		// Load the previous number of rows as defined in numRecordSetRows
		public void previousRecordSet() throws Exception
		{
			// Nothing to load on the first page.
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
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			if (firstRecordSetRow > 1)
			{
				// Moving back always leaves rows after the new page, so endOfRecords is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps back over the current page and one full page before it. Trace: while
				// showing rows 1001 to 1200 (200 rows), 1200 - 700 = 500 rows are skipped, so the
				// reload starts at 501, and lastRecordSetRow becomes 500 before loadRecordSet
				// counts it up to 1000.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}

				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			
			// Load the record set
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

		// Loads the actual row-based data from the resultSet
		private void loadRecordSet() throws Exception
		{
			int itemID;
			long productID;
			long newProductID;
			long oldStockItemID;
			long stockItemID;
			String productCode,
				   productDescription,
				   oldRotationNumber,
				   transferReason,
				   newProductCode,
				   newProductDescription;
			// The Light fields are reused for every row only to turn database values into display
			// text; each row takes their text before the next row overwrites them.
			LightNumberField casesRequested = new LightNumberField(),
							 bottlesRequested = new LightNumberField(),
							 casesTransferred = new LightNumberField(),
							 bottlesTransferred = new LightNumberField();
			LightAmountField RHAndDCost = new LightAmountField(),
							 caseDuty = new LightAmountField(),
							 dutyElement = new LightAmountField(),
							 miscCost = new LightAmountField();
			boolean dutyPaid;
			String dutyPaidStr;
			RHAndDCost.setAmountFormat(Params.amountFormat);
			caseDuty.setAmountFormat(Params.amountFormat);
			dutyElement.setAmountFormat(Params.amountFormat);
			miscCost.setAmountFormat(Params.amountFormat);
			String query, rotationNumber;
			ResultSet resultSet2;

			// Loop through the record set until either it has finished or we have reached the number specified in numRecordSetRows
			numCurrentSetRows = 0;
			// Each loaded row also advances lastRecordSetRow, so after the loop it is the position
			// of the page's last row. numCurrentSetRows lets previousRecordSet step back over a
			// short last page.
			for (int row=0; row < numRecordSetRows; row++)
			{
				// Running out of rows marks the end, and so does a full page with no row after it.
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				// Positions follow the select list in executeQuery. getInt and getFloat give 0 for
				// NULL, so missing quantities and amounts show as 0.
				itemID = resultSet.getInt(1);
				productID = resultSet.getLong(2);
				newProductID = resultSet.getLong(3);
				oldStockItemID = resultSet.getLong(4);
				stockItemID = resultSet.getLong(5);
				productCode = resultSet.getString(6);
				productDescription = resultSet.getString(7);
				oldRotationNumber = resultSet.getString(8);
				casesRequested.setNumber(resultSet.getInt(9));
				bottlesRequested.setNumber(resultSet.getInt(10));
				transferReason = resultSet.getString(11);
				newProductCode = resultSet.getString(12);
				newProductDescription = resultSet.getString(13);
				casesTransferred.setNumber(resultSet.getInt(14));
				bottlesTransferred.setNumber(resultSet.getInt(15));
				caseDuty.setAmount(resultSet.getFloat(16));
				dutyElement.setAmount(resultSet.getFloat(17));
				miscCost.setAmount(resultSet.getFloat(18));
				dutyPaidStr = resultSet.getString(19);
				
				// Get the stock item details, rotation number and RH&D cost
				rotationNumber = "";
				// New rotation and RH&D come from the destination stock item (StockItemID); the
				// tblStockItem join in the main query is on the source item, which gives the old
				// rotation. With no destination item they stay blank and 0.
				RHAndDCost.setAmount(0.0);
				query =	" select RotationNumber, " +
						"	     RHAndDCost " +
						"from   tblStockItem " +
						"where  ID = " + stockItemID;
			    // db_statement2 is used because running another query on db_statement would close
			    // the page result set that is still being read.
			    resultSet2 = Params.db_statement2.executeQuery(query);
				if (resultSet2.next())
				{
					rotationNumber = resultSet2.getString(1);
					RHAndDCost.setAmount(resultSet2.getDouble(2));
				}
				resultSet2.close();
				
				// Get boolean duty paid value
				dutyPaid = false;
				if (dutyPaidStr != null && dutyPaidStr.equals("T"))
					dutyPaid = true;
	
				// Trim nulls strings
				if (productCode != null)
					productCode = productCode.trim();
				if (productDescription != null)
					productDescription = productDescription.trim();
				if (oldRotationNumber != null)
					oldRotationNumber = oldRotationNumber.trim();
				if (rotationNumber != null)
					rotationNumber = rotationNumber.trim();
				if (transferReason != null)
					transferReason = transferReason.trim();
				if (newProductCode != null)
					newProductCode = newProductCode.trim();
				if (newProductDescription != null)
					newProductDescription = newProductDescription.trim();
				
				// Add the row to rows vector
				Vector<Object> newRow = new Vector<Object>();
				// Values go in model column order, matching the column constants.
				newRow.addElement(productCode);
				newRow.addElement(productDescription);
				newRow.addElement(oldRotationNumber);
				newRow.addElement(casesRequested.getText());
				newRow.addElement(bottlesRequested.getText());
				newRow.addElement(transferReason);
				newRow.addElement(newProductCode);
				newRow.addElement(newProductDescription);
			    newRow.addElement(rotationNumber);
				newRow.addElement(casesTransferred.getText());
				newRow.addElement(bottlesTransferred.getText());
				newRow.addElement(RHAndDCost.getText());
				newRow.addElement(caseDuty.getText());
				newRow.addElement(dutyElement.getText());
				newRow.addElement(miscCost.getText());
				newRow.addElement(new Boolean(dutyPaid));
				rows.addElement(newRow);
				
				// Add the row to the keys vector
				Vector<Object> newKey = new Vector<Object>();
				// Key order matches itemIDKey through stockItemIDKey.
				newKey.addElement(new Integer(itemID));
				newKey.addElement(new Long(productID));
				newKey.addElement(new Long(newProductID));
				newKey.addElement(new Long(oldStockItemID));
				newKey.addElement(new Long(stockItemID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			try
			{
				// A null event tells JTable the whole structure changed, so it rebuilds its
				// columns; callers run setColumnSizes and setColumnCells afterwards.
				fireTableChanged(null); // Notify everyone that the table data has changed
			}
			catch (Exception e)
			{}
			
			// getNumRecordSetRows returns numRecords, the total count, so the label reads like
			// Records 501 to 1000 [of 1200].
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// Clear the table
		public void clear()
		{
			// Dropping the modified list as well makes modified() false, so unsaved rows are
			// discarded.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null); // Notify everyone that the table data has changed
			}
			catch (Exception e)
			{}
		}

		// Add a new row
		public void addRow(int rowId)
		{
			int row;
			
			// Adjust modified rows
			for (int i=0; i < modifiedRows.size(); i++)
			{
				// Modified indexes at or after the insertion point move down one so they still
				// name the same rows. Trace: {2, 5} with a row inserted at 2 become {3, 6}, and 2
				// is then added for the new row.
				row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}
	
			// Add the row into the vector
			Vector<Object> newRow = new Vector<Object>();
			// Every visible value starts null, which save treats as blank, except duty paid, which
			// must be a Boolean for the check box renderer and for save's cast.
			newRow.addElement(null); // productCode
			newRow.addElement(null); // productDescription
			newRow.addElement(null); // old rotation
			newRow.addElement(null); // casesRequested
			newRow.addElement(null); // bottlesRequested
			newRow.addElement(null); // transferReason
			newRow.addElement(null); // newProductCode
			newRow.addElement(null); // newProductDescription
			newRow.addElement(null); // newRotationNumber
			newRow.addElement(null); // casesTransferred
			newRow.addElement(null); // bottlesTransferred
			newRow.addElement(null); // RHAndDCost
			newRow.addElement(null); // caseDuty
			newRow.addElement(null); // dutyElement
			newRow.addElement(null); // miscCost
			newRow.addElement(new Boolean(false)); // dutyPaid
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			// A null itemID marks the row as not yet in the database, so checkDBRow returns false
			// and save inserts the row.
			newKey.addElement(null); // itemID
			newKey.addElement(null); // productID
			newKey.addElement(null); // newProductID
			newKey.addElement(null); // oldStockItemID
			newKey.addElement(null); // stockItemID
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try
			{
				fireTableChanged(null); // Notify everyone that the table data has changed
			}
			catch (Exception e)
			{}
		}

		// Delete a row
		public void deleteRow(int rowId) throws Exception
		{
			// A row that was never saved is only removed from the model. A saved row also has its
			// stock movements reversed and its database row deleted, using the saved quantities
			// rather than the edited cells.
			try
			{
				// If row exists in db, then remove it
				if (checkDBRow(rowId))
				{
					int itemID = ((Integer)getKeyValueAt(rowId, itemIDKey)).intValue();
					long productID = ((Long)getKeyValueAt(rowId, productIDKey)).longValue();
					// Stock for the destination item is reversed against the new product when one
					// is set, otherwise against the row's own product.
					long newProductID = productID;
					if (getKeyValueAt(rowId, newProductIDKey) != null)
					{
						long ID = ((Long)getKeyValueAt(rowId, newProductIDKey)).longValue();
						if (ID != 0)
							newProductID = ID;
					}

					LightNumberField casesRequested = new LightNumberField(),
									 bottlesRequested = new LightNumberField();
					LightNumberField casesTransferred = new LightNumberField(),
									 bottlesTransferred = new LightNumberField();
					String query = " select CasesRequested, " +
								   "       BottlesRequested, " +
								   "       CasesTransferred, " +
								   "	     BottlesTransferred " +
								   "from   tblTransferOrderItem " +
								   "where  TransferOrderID = " + transferOrderID +
								   " and    ItemID = " + itemID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						casesRequested.setNumber(resultSet.getInt(1));
						bottlesRequested.setNumber(resultSet.getInt(2));
						casesTransferred.setNumber(resultSet.getInt(3));
						bottlesTransferred.setNumber(resultSet.getInt(4));
					}
					resultSet.close();

					// Update the old stock item
					if (getKeyValueAt(rowId, oldStockItemIDKey) != null && ((Long)getKeyValueAt(rowId, oldStockItemIDKey)).longValue() != 0)
					{
						// Negated requested quantities make updateStock add stock back to the
						// source item. Trace: a saved request of 3 cases and 2 bottles is returned
						// by passing -3 and -2.
						long oldStockItemID = ((Long)getKeyValueAt(rowId, oldStockItemIDKey)).longValue();
						TransferOrderItems.updateStock(oldStockItemID, productID, transferOrderID, itemID, (casesRequested.getNumber()*-1), (bottlesRequested.getNumber()*-1), "Transfer order item deleted");
					}

					// Update the stock item
					if (getKeyValueAt(rowId, stockItemIDKey) != null && ((Long)getKeyValueAt(rowId, stockItemIDKey)).longValue() != 0)
					{
						// The transferred quantities are taken back out of the destination stock
						// item, undoing what save added to it.
						long stockItemID = ((Long)getKeyValueAt(rowId, stockItemIDKey)).longValue();
						TransferOrderItems.updateStock(stockItemID, newProductID, transferOrderID, itemID, casesTransferred.getNumber(), bottlesTransferred.getNumber(), "Transfer order item deleted");
					}

					// Delete from table
					String delete =  " delete from tblTransferOrderItem " +
									 " where  TransferOrderID = " + transferOrderID +
									 " and    ItemID = " + itemID;
					Params.db_statement.executeUpdate(delete);
					// The deleted row has left the query result, so the paging window and the
					// total shrink by one to match.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}
			
			// remove is given an Integer object, so Vector.remove(Object) removes by value;
			// passing a plain int would remove by position instead.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// Update modified rows
			int row;
			// Indexes after the removed row move up one. Trace: {1, 4, 6} after deleting row 4
			// become {1, 5}.
			for (int i=0; i < modifiedRows.size(); i++)
			{
				row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}

			rows.removeElementAt(rowId); // Remove the row vector from rows
			keys.removeElementAt(rowId); // Remove the row vector from keys
			// A rows-deleted event keeps the table's columns, so no column setup is needed here.
			fireTableRowsDeleted(rowId, rowId); // Notify everyone that the table data has changed

			// Both totals are recomputed over the rows that remain on the page and sent to the
			// parent.
			TransferOrderItems.this.setTotalDuty(getTotalDuty());
			TransferOrderItems.this.setTotalMiscCost(getTotalMiscCost());
		}

		// Saves all the rows in modifiedRows Vector
		public void save() throws Exception
		{
			// Writes each modified row: validates it, updates or inserts its tblTransferOrderItem
			// row and moves the requested quantity out of the source stock item, then, when a new
			// rotation is given, adjusts or creates the destination stock item. A thrown error
			// stops the loop with the earlier rows already written and the modified list kept.
			int rowId,
				itemID;
			long productID,
				 oldStockItemID,
				 newProductID;
			LightNumberField origCasesRequested = new LightNumberField(),
							 origBottlesRequested = new LightNumberField(),
							 origCasesTransferred = new LightNumberField(),
							 origBottlesTransferred = new LightNumberField(),
							 casesRequested = new LightNumberField(),
							 bottlesRequested = new LightNumberField(),
							 casesTransferred = new LightNumberField(),
							 bottlesTransferred = new LightNumberField(),
							 totalBottlesTransferred = new LightNumberField();
			LightAmountField caseDuty = new LightAmountField(),
							 dutyElement = new LightAmountField(),
							 miscCost = new LightAmountField();
			caseDuty.setAmountFormat(Params.amountFormat);
			dutyElement.setAmountFormat(Params.amountFormat);
			miscCost.setAmountFormat(Params.amountFormat);
			String productCode,
				   rotationNumber,
				   transferReason;
			String dutyPaid, saveStatement = "";
			boolean dutyPaidValue;
			int transferReasonID;

			for (int row=0; row < modifiedRows.size(); row++)
			{
				// The loop reads modifiedRows.size() on every pass. setValueAt calls made inside
				// it only touch rows already in the list, so the size stays the same.
				rowId = modifiedRows.elementAt(row).intValue();

				// Validations
				if (((String)getValueAt(rowId, productCodeColumn)) == null || ((String)getValueAt(rowId, productCodeColumn)).equals(""))
					throw new Exception("Please select a product");

				// Either requested quantity is enough; blank means null or an empty string.
				if ((((String)getValueAt(rowId, casesRequestedColumn)) == null || ((String)getValueAt(rowId, casesRequestedColumn)).equals("")) &&
					(((String)getValueAt(rowId, bottlesRequestedColumn)) == null || ((String)getValueAt(rowId, bottlesRequestedColumn)).equals("")))
					throw new Exception("Please enter a number of cases and/or bottles requested");

				// A new rotation number is required only when a transferred quantity parses above
				// 0; values that fail to parse count as 0 for this test.
				if ((((String)getValueAt(rowId, casesTransferredColumn)) != null && !((String)getValueAt(rowId, casesTransferredColumn)).equals("")) ||
					(((String)getValueAt(rowId, bottlesTransferredColumn)) != null && !((String)getValueAt(rowId, bottlesTransferredColumn)).equals("")))
				{
					try
					{
						casesTransferred.setNumber(((String)getValueAt(rowId, casesTransferredColumn)));
					}
					catch (Exception e)
					{ casesTransferred.setNumber(0); }
					try
					{
						bottlesTransferred.setNumber(((String)getValueAt(rowId, bottlesTransferredColumn)));
					}
					catch (Exception e)
					{ bottlesTransferred.setNumber(0); }
					if (casesTransferred.getNumber() > 0 || bottlesTransferred.getNumber() > 0)
					{
						if (((String)getValueAt(rowId, newRotationColumn)) == null || ((String)getValueAt(rowId, newRotationColumn)).equals(""))
							throw new Exception("Please enter a new rotation number");
					}
				}
				
				// Both keys are set on rows added through selectProduct and on rows loaded from
				// the database; a null key would throw when unboxed here.
				productID = ((Long)getKeyValueAt(rowId, productIDKey)).longValue();
				oldStockItemID = ((Long)getKeyValueAt(rowId, oldStockItemIDKey)).longValue();
				// newProductID stays 0 unless the row names a new product, and 0 is what the item
				// row stores then.
				newProductID = 0;
				if (getKeyValueAt(rowId, newProductIDKey) != null)
				{
					long ID = ((Long)getKeyValueAt(rowId, newProductIDKey)).longValue();
					if (ID != 0)
						newProductID = ID;
				}

				// Reset on each pass because the Light fields are reused across rows and a failed
				// parse below leaves the previous value in place.
				casesRequested.setNumber(0);
				bottlesRequested.setNumber(0);
				casesTransferred.setNumber(0);
				bottlesTransferred.setNumber(0);
				totalBottlesTransferred.setNumber(0);
				caseDuty.setAmount(0);
				dutyElement.setAmount(0);
				miscCost.setAmount(0);

				// Get db value for field
				productCode = (String)getValueAt(rowId, productCodeColumn);
				rotationNumber = (String)getValueAt(rowId, newRotationColumn);
				transferReason = (String)getValueAt(rowId, reasonColumn);

				// Use the lightweight model XField classes to
				// convert to the database format
				try
				{
					// Each parse failure is ignored, so a blank or invalid cell saves as 0.
					casesRequested.setNumber((String)getValueAt(rowId, casesRequestedColumn));
				}
				catch (Exception e)
				{}
				try
				{
					bottlesRequested.setNumber((String)getValueAt(rowId, bottlesRequestedColumn));
				}
				catch (Exception e)
				{}
				try
				{
					casesTransferred.setNumber((String)getValueAt(rowId, casesTransferredColumn));
				}
				catch (Exception e)
				{}
				try
				{
					bottlesTransferred.setNumber((String)getValueAt(rowId, bottlesTransferredColumn));
				}
				catch (Exception e)
				{}
				try
				{
					caseDuty.setAmount((String)getValueAt(rowId, caseDutyColumn));
				}
				catch (Exception e)
				{}
				try
				{
					dutyElement.setAmount((String)getValueAt(rowId, dutyElementColumn));
				}
				catch (Exception e)
				{}
				try
				{
					miscCost.setAmount((String)getValueAt(rowId, miscCostColumn));
				}
				catch (Exception e)
				{}
				dutyPaidValue = ((Boolean)getValueAt(rowId, dutyPaidColumn)).booleanValue();
				// A blank or unknown reason saves as ID 0.
				transferReasonID = getTransferReasonID(transferReason);
				dutyPaid = "'F'";
				if (dutyPaidValue)
					dutyPaid = "'T'";
				itemID = 0;
				try
				{
					if (checkDBRow(rowId)) // Update
					{
						itemID = ((Integer)getKeyValueAt(rowId, itemIDKey)).intValue();

						// Get the original number of cases and bottles requested
						String query =  " select CasesRequested, " +
										"	BottlesRequested, " +
										"	CasesTransferred, " +
										"	BottlesTransferred " +
										"from	tblTransferOrderItem " +
										"where	TransferOrderID = " + transferOrderID + " and " +
										"	ItemID = " + itemID;
						// The saved quantities are read before the update so that stock moves only
						// by the difference. Trace: 5 cases saved and 7 entered now deduct 2 more
						// cases from the source item; entering 3 would pass -2 and return 2 cases.
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
							{
								origCasesRequested.setNumber(resultSet.getInt(1));
								origBottlesRequested.setNumber(resultSet.getInt(2));
								origCasesTransferred.setNumber(resultSet.getInt(3));
								origBottlesTransferred.setNumber(resultSet.getInt(4));
							}
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						// Perform the update
	 						saveStatement = " update tblTransferOrderItem set " +
							" 	CasesRequested = " + casesRequested.getNumber() + "," +
							" 	BottlesRequested = " + bottlesRequested.getNumber() + "," +
							" 	TransferReasonID = " + transferReasonID + ", " +
							" 	NewProductID = " + newProductID + ", " +
							"	CasesTransferred = " + casesTransferred.getNumber() + "," +
							" 	BottlesTransferred = " + bottlesTransferred.getNumber() + ", " +
							"	CaseDuty = " + caseDuty.getAmount() + ", " +
							"	DutyElement = " + dutyElement.getAmount() + ", " +
							"	MiscCost = " + miscCost.getAmount() + ", " +
							"	DutyPaid = " + dutyPaid +
							" where	TransferOrderID = " + transferOrderID +
							" and	ItemID = " + itemID;
						
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Update the stock if the number of requested cases changed
						if ((casesRequested.getNumber() - origCasesRequested.getNumber()) != 0 || (bottlesRequested.getNumber() - origBottlesRequested.getNumber()) != 0)
							TransferOrderItems.updateStock(oldStockItemID, productID, transferOrderID, itemID, (casesRequested.getNumber() - origCasesRequested.getNumber()), (bottlesRequested.getNumber() - origBottlesRequested.getNumber()), "Transfer order item updated");
					}
					else // Insert
					{
						// New item numbers are max(ItemID) + 1 within this order. The key is set
						// at once, so a later save of this row updates it instead of inserting it
						// again.
						itemID = getItemID();

						setKeyValueAt(new Integer(itemID), rowId, itemIDKey);
						// The destination key is set to 0, so the rotation step below creates a
						// new stock item for a new row.
						setKeyValueAt(new Long(0), rowId, stockItemIDKey);

						// After the insert, the full requested quantity is deducted from the
						// source stock item through updateStock.
						saveStatement = " insert into tblTransferOrderItem " +
										"   (TransferOrderID, " +
										"    ItemID, " +
										"    ProductID, " +
										"    NewProductID, " +
										"    OldStockItemID, " +
										"    StockItemID, " +
										"    CasesRequested, " +
										"    BottlesRequested, " +
										"    TransferReasonID, " +
										"    CasesTransferred, " +
										"    BottlesTransferred, " +
										"    CaseDuty, " +
										"    DutyElement, " +
										"    MiscCost, " +
										"    DutyPaid) " +
										" values (" +
										transferOrderID + "," +
										itemID + "," +
										productID + "," +
										newProductID + "," +
										oldStockItemID + "," +
										 "0" + "," +
										"" + casesRequested.getNumber() + "," +
										"" + bottlesRequested.getNumber() + "," +
										transferReasonID + "," +
										"" + casesTransferred.getNumber() + "," +
										"" + bottlesTransferred.getNumber() + "," +
										"" + caseDuty.getAmount() + "," +
										"" + dutyElement.getAmount() + "," +
										"" + miscCost.getAmount() + "," +
										"" + dutyPaid + ")";

						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Adjust the stock audit trail if it is a new transfer order item
						TransferOrderItems.updateStock(oldStockItemID, productID, transferOrderID, itemID, casesRequested.getNumber(), bottlesRequested.getNumber(), "Transfer order item added");
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				
				// If we have a rotation number enter then we need to copy the stock item details
				// and create a new stock item
				if (rotationNumber != null && !rotationNumber.trim().equals(""))
				{
					// Runs for any row with a new rotation number, new or updated; which branch
					// runs below depends on whether a destination stock item already exists.
					int casesPerPallet = 0;
					int bottlesPerCase = 0;
					float volumeOfLiquid = 0;
					
					// Set number of cases per pallet, bottles per case and volume of liquid
					if (newProductID == 0)
						newProductID = productID;
									
					// Product figures come from the new product, or from the row's own product
					// when none is set. newProductID is replaced only after the item row was
					// written, so that row still stores 0 in this case.
					String query =	" select CasesPerPalletOutbound, " +
							"	     BottlesPerCase, " +
							"       VolumeOfLiquid " +
							"from   tblProduct " +
							"where  ID = " + newProductID;
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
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

					// Trace: 3 cases and 4 bottles at 12 per case give 40 bottles.
					totalBottlesTransferred.setNumber((casesTransferred.getNumber() * bottlesPerCase) + bottlesTransferred.getNumber());
					
					// RHD cost for a new stock item
					LightAmountField RHAndDCost = new LightAmountField();
					RHAndDCost.setAmountFormat(Params.amountFormat);
					// An RH&D amount already in the cell is kept; only 0 or a blank brings in the
					// warehouse rate below.
					if (((String)getValueAt(rowId, rhdColumn)) != null && !((String)getValueAt(rowId, rhdColumn)).equals(""))
					{
						try
						{
							RHAndDCost.setAmount(((String)getValueAt(rowId, rhdColumn)));
						}
						catch (Exception e)
						{}
					}
					
					boolean setRHAndD = false;
					if (RHAndDCost.getAmount() == 0) // Only apply RHAndD if it is not already stored
					{
						// Calculate purchase order RHAndD cost
						int casesReceived = casesTransferred.getNumber();
						// Any loose bottles count as one more case for RH&D.
						if (bottlesTransferred.getNumber() > 0)
							casesReceived = casesReceived + 1;
						
						float rhdCost = warehouseRHDCost;
						
						// Halve the RHD cost if the volume is less than the warehouse half rate limit
						if (warehouseHalfRateVolume != 0)
						{
							// Trace: 12 bottles of 0.75 make 9, which is at or below a half-rate
							// volume of 10, so a rate of 2.00 becomes 1.00.
							if ((bottlesPerCase * volumeOfLiquid) <= warehouseHalfRateVolume)
								rhdCost = rhdCost * 0.5f;
						}

						// Per case multiplies by the cases received, and per pallet takes the
						// fraction of a pallet. Trace: a rate of 2.00 per case with 3 cases plus
						// loose bottles gives 8.00; 30.00 per pallet with 4 cases at 60 cases per
						// pallet gives 2.00. Any other CostPer leaves the amount at 0.
						if (warehouseRHDCostPer == 1)
							RHAndDCost.setAmount(rhdCost * casesReceived);
						else if (warehouseRHDCostPer == 2)
							RHAndDCost.setAmount(rhdCost * ((float)casesReceived / (float)casesPerPallet));
						
						// Marks the amount as computed, so the source item's share of RH&D is
						// added to it when a new stock item is created.
						setRHAndD = true;
					}

					// A destination stock item already exists: its RH&D is overwritten with the
					// amount above, and only the change in the transferred quantity is moved.
					if (getKeyValueAt(rowId, stockItemIDKey) != null && ((Long)getKeyValueAt(rowId, stockItemIDKey)).longValue() != 0)
					{
						// Stock item entered so simply increase the received amount
						long stockItemID = ((Long)getKeyValueAt(rowId, stockItemIDKey)).longValue();

						// Update the stock item
						saveStatement =  " update tblStockItem set " +
										 "	RHAndDCost = " + RHAndDCost.getAmount() +
										 " where  ID = " + stockItemID;
						// After this RH&D update, the change in transferred quantity is negated
						// because updateStock deducts. Trace: 3 cases saved and 5 entered now pass
						// -2, which adds 2 cases to the destination item.
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						// Adjust the stock audit trail for the changed quantity
						TransferOrderItems.updateStock(stockItemID, newProductID, transferOrderID, itemID, ((casesTransferred.getNumber() - origCasesTransferred.getNumber()) * -1), ((bottlesTransferred.getNumber() - origBottlesTransferred.getNumber()) * -1), "Transfer order item updated");
					}
					else
					{
						// Check for landed at warehouse date
						if (landedAtWarehouseDate.getText().equals(""))
							throw new Exception("Please enter a landed at warehouse date");
						
						// Check for received cases and / or bottles
						if (casesTransferred.getNumber() == 0 &&
							bottlesTransferred.getNumber() == 0)
							throw new Exception("Please enter a number of cases &/or bottles transferred");

						// Replace any single quotes in rotation number with two single quotes
						rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber) + "'";
						
						// Check if the stock item already exists
						boolean exists = false;

						// Looks for a stock item with the same rotation number in any warehouse.
						query =	" select 0 " +
								"from   tblStockItem " +
								"where  RotationNumber = " + rotationNumber;
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
								exists = true;
							
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						// The message shows the rotation number with the quotes added above.
						if (exists)
						{
							int option = JOptionPane.showConfirmDialog(parentFrame,
																	   "Rotation number " + rotationNumber + " already exists, do you want to continue?",
																	   "Duplicate Rotation Number",
																	   JOptionPane.YES_NO_OPTION,
																	   JOptionPane.QUESTION_MESSAGE);
							// Choosing No blanks the new rotation cell and ends the whole save:
							// later modified rows are not saved, and the modified list is kept.
							// Closing the dialog counts as going on, since only NO_OPTION stops.
							if (option == JOptionPane.NO_OPTION)
							{
								setValueAt("", rowId, newRotationColumn);
								return;
							}
						}
	
						// The new stock item copies the source item's purchase order links.
						long stockID = 0,
							 stockItemID = 0,
							 purchaseOrderID = 0,
							 purchaseOrderItemID = 0;
						
						// Get the stock ID
						query =	" select ID " +
								"from   tblStock " +
								"where  WarehouseID = " + warehouseID +
								" and    ProductID = " + newProductID;
						// There is one destination stock record per warehouse and product.
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
								stockID = resultSet.getLong(1);
							
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// If the stock record does not exist we need to create one now
						if (stockID == 0)
						{
							try
							{
								// A missing stock record is created with every quantity at 0
								// before the new item is added to it.
								stockID = (int)IDGenerator.getID("tblStock", "ID");
				
								saveStatement =	" insert into tblStock " +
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
												" values (" +
												stockID + "," +
												newProductID + "," +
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
							catch (Exception e)
							{
								throw e;
							}
						}

						// Get the purchase order ID, purchase order item ID and RHD for the source stock item
						query =	" select PurchaseOrderID, " +
								"	PurchaseOrderItemID, " +
								"       RHAndDCost, " +
								"       TotalBottlesLanded " +
								"from	tblStockItem " +
								"where	ID = " +	oldStockItemID;
						try
						{
							ResultSet resultSet = Params.db_statement.executeQuery(query);
							if (resultSet.next())
							{
								purchaseOrderID = resultSet.getLong(1);
								purchaseOrderItemID = resultSet.getLong(2);

								// Trace: a source RH&D of 24.00 with 240 bottles landed at 12 per
								// case gives 20 cases landed; 4 cases received add 24.00 × 4 / 20
								// = 4.80, so a computed 8.00 becomes 12.80. With no bottles
								// landed, the source RH&D is added unscaled. An amount kept from
								// the cell gets no share.
								float RHAndD = resultSet.getFloat(3);
								int bottlesLanded = resultSet.getInt(4);
								float casesLanded = (float)bottlesLanded / (float)bottlesPerCase;

								// Scale the source stock item RHD by the proportion of landed cases transferred
								if (setRHAndD)
								{
									int casesReceived = casesTransferred.getNumber();
									if (bottlesTransferred.getNumber() > 0)
										casesReceived = casesReceived + 1;
		
									if (casesLanded != 0)
										RHAndD = RHAndD * (casesReceived / casesLanded);

									RHAndDCost.setAmount(RHAndDCost.getAmount() + RHAndD);
								}
							}
							
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						// Update the new stock item ID in the transfer order item
						try
						{
							// The new stock item's ID is generated and stored on the item row
							// before the stock item itself is inserted.
							stockItemID = IDGenerator.getID("tblStockItem", "ID");
							setKeyValueAt(new Long(stockItemID), rowId, stockItemIDKey);
							saveStatement =	" update tblTransferOrderItem set " +
											"    StockItemID = " + stockItemID +
											" where  TransferOrderID = " + transferOrderID +
											" and    ItemID = " + itemID;
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						catch (Exception e)
						{
							throw e;
						}
						
						// The new item starts with the transferred quantity as both its landed
						// total and its current stock, takes the row's duty paid flag, is not
						// frozen, holds nothing, and points back to the source through
						// TransferStockItemID.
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
										"    Frozen, " +
										"    WholeCasesHeld, " +
										"    LooseBottlesHeld, " +
										"    TotalBottlesHeld, " +
										"    TransferStockItemID) " +
										" values (" +
										stockItemID + "," +
										stockID + "," +
										purchaseOrderID + "," +
										purchaseOrderItemID + "," +
										rotationNumber + "," +
										landedAtWarehouseDate.getDBDate() + "," +
										totalBottlesTransferred.getNumber() + "," +
										casesTransferred.getNumber() + "," +
										bottlesTransferred.getNumber() + "," +
										totalBottlesTransferred.getNumber() + "," +
										RHAndDCost.getAmount() + "," +
										dutyPaid + "," +
										"'F'" + ","+
										0 + "," +
										0 + "," +
										0 + "," +
										oldStockItemID + ")";
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						
						int stockCases = 0,
							stockLooseBottles = 0,
							stockTotalBottles = 0;

						// Get the original stock quantity available
						query = " select WholeCases, " +
								"	LooseBottles, " +
								"	TotalBottles " +
								"from   tblStock " +
								"where	ID = " + stockID;
						// Stock totals before the addition, for the audit row; the stock item's
						// old values are written as 0 because it did not exist before.
						ResultSet resultSet3 = Params.db_statement3.executeQuery(query);
						if (resultSet3.next())
						{
							stockCases = resultSet3.getInt(1);
							stockLooseBottles = resultSet3.getInt(2);
							stockTotalBottles = resultSet3.getInt(3);
						}
						resultSet3.close();

						// Update the stock
						saveStatement =  " update tblStock set " +
								 		 "	WholeCases = WholeCases + " + casesTransferred.getNumber() + ", " +
								 		 "	LooseBottles = LooseBottles + " + bottlesTransferred.getNumber() + ", " +
								 		 "	TotalBottles = TotalBottles + " + totalBottlesTransferred.getNumber() +
										 " where	ID = " + stockID;
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					
						// Generate the stock audit trail
						int stockItemCasesNew = 0,
							stockItemLooseBottlesNew = 0,
							stockItemTotalBottlesNew = 0,
							stockCasesNew = 0,
							stockLooseBottlesNew = 0,
							stockTotalBottlesNew = 0;
						query =	" select tblStockItem.WholeCases, " +
								"	     tblStockItem.LooseBottles, " +
								"	     tblStockItem.TotalBottles, " +
								"	     tblStock.WholeCases, " +
								"	     tblStock.LooseBottles, " +
								"	     tblStock.TotalBottles " +
								"from   tblStockItem, " +
								"	     tblStock " +
								"where  tblStock.ID = tblStockItem.StockID and " +
								"    tblStockItem.ID = " + stockItemID;
						resultSet3 = Params.db_statement3.executeQuery(query);
						if (resultSet3.next())
						{
							stockItemCasesNew = resultSet3.getInt(1);
							stockItemLooseBottlesNew = resultSet3.getInt(2);
							stockItemTotalBottlesNew = resultSet3.getInt(3);
							stockCasesNew = resultSet3.getInt(4);
							stockLooseBottlesNew = resultSet3.getInt(5);
							stockTotalBottlesNew = resultSet3.getInt(6);
						}
						resultSet3.close();

						// Generate stock audit trail ID
						long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");
						
				        LightDateTimeField entryDateTime = new LightDateTimeField();
				        entryDateTime.setDisplayFormat(Params.dateTimeFormat,
				        							   Params.dateDelimiter,
				        						       Params.timeDelimiter,
				        						       Params.dateTimeDBFormat);
				        entryDateTime.setDateTime(Params.getCurrentTime());
						
						// Insert the audit trail record
						saveStatement =  " insert into tblStockAuditTrail" +
										 "	(ID, " +
										 "	 EntryDateTime, " +
										 "	 Description, " +
										 "	 StockItemID, " +
										 "	 TransferOrderID, " +
										 "	 TransferOrderItemID, " +
										 "	 StockItemCasesOld, " +
										 "	 StockItemLooseBottlesOld, " +
										 "	 StockItemTotalBottlesOld, " +
										 "	 StockCasesOld, " +
										 "	 StockLooseBottlesOld, " +
										 "	 StockTotalBottlesOld, " +
										 "	 StockItemCasesNew, " +
										 "	 StockItemLooseBottlesNew, " +
										 "	 StockItemTotalBottlesNew, " +
										 "	 StockCasesNew, " +
										 "	 StockLooseBottlesNew, " +
										 "	 StockTotalBottlesNew) " +
										 " values " +
										 "(" + stockAuditTrailID + "," +
										 "	 " + entryDateTime.getDBDateTime() + "," +
										 "	 'Transfer order item added'," +
										 "	 " + stockItemID + ", " +
										 "	 " + transferOrderID + ", " +
										 "	 " + itemID + "," +
										 "	 " + 0 + "," +
										 "	 " + 0 + "," +
										 "	 " + 0 + "," +
										 "	 " + stockCases + "," +
										 "	 " + stockLooseBottles + "," +
										 "	 " + stockTotalBottles + "," +
										 "	 " + stockItemCasesNew + "," +
										 "	 " + stockItemLooseBottlesNew + "," +
										 "	 " + stockItemTotalBottlesNew + "," +
										 "	 " + stockCasesNew + "," +
										 "	 " + stockLooseBottlesNew + "," +
										 "	 " + stockTotalBottlesNew + ")";
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					// Update the RHAndD on the row (update the table)
					setValueAt(RHAndDCost.getText(), rowId, rhdColumn);
				}
			}
			
			// Cleared only after every modified row has been saved.
			modifiedRows = new Vector<Integer>();
		}

		// Check if the row exists in the database
		private boolean checkDBRow(int rowId) throws Exception
		{
			// A row counts as saved only when its itemID key is set and that item number exists
			// for this order; a null key means it was never saved.
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, itemIDKey) != null)
			{
				int itemID = ((Integer)getKeyValueAt(rowId, itemIDKey)).intValue();
				
				try
				{
					String query =	" select 0 " +
									"from   tblTransferOrderItem " +
									"where  TransferOrderID = " + transferOrderID + " and " +
									"    ItemID = " + itemID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			
			return DBrecord;
		}

		// Get the next item ID for a new transfer order item
		private int getItemID() throws Exception
		{
			// With no items yet, max returns NULL and getInt gives 0, so the first item is 1;
			// items 1, 2 and 5 give 6.
			int itemID = 0;

			String query =	" select max(ItemID) " +
							"from   tblTransferOrderItem " +
							"where  TransferOrderID = " + transferOrderID;
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					itemID = resultSet.getInt(1);
				
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			itemID = itemID + 1;
			
			return itemID;
		}

		public int getFirstRecordSetRow()
		{
			return this.firstRecordSetRow;
		}
		
		public int getLastRecordSetRow()
		{
			return this.lastRecordSetRow;
		}
		
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Returns numRecords, the total from the count query, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}
		
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		// Required methods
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
	
			return "";
		}
	
		/**
		 * Duty paid reports Boolean so that JTable treats it as a check box; every other column
		 * holds display text.
		 */
		public Class getColumnClass(int column)
		{
			if (column == productCodeColumn)
				return String.class;
	
			if (column == productDescriptionColumn)
				return String.class;

			if (column == oldRotationColumn)
				return String.class;
	
			if (column == casesRequestedColumn)
				return String.class;
			
			if (column == bottlesRequestedColumn)
				return String.class;
			
			if (column == reasonColumn)
				return String.class;

			if (column == newProductCodeColumn)
				return String.class;
			
			if (column == newProductDescriptionColumn)
				return String.class;
			
			if (column == newRotationColumn)
				return String.class;
			
			if (column == casesTransferredColumn)
				return String.class;

			if (column == bottlesTransferredColumn)
				return String.class;

			if (column == rhdColumn)
				return String.class;

			if (column == caseDutyColumn)
				return String.class;
			
			if (column == dutyElementColumn)
				return String.class;
			
			if (column == miscCostColumn)
				return String.class;
	
			if (column == dutyPaidColumn)
				return Boolean.class;
	
			return Object.class;
		}
	
		/**
		 * Product code, description, old rotation and new product code are read-only. Every other
		 * column except new rotation and new product description is always editable.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == productCodeColumn || column == productDescriptionColumn || column == oldRotationColumn || column == newProductCodeColumn)
				return false;

			// New rotation locks once the row has a non-zero destination stock item ID, which save
			// sets when it creates that item.
			if (column == newRotationColumn)
			{
				if (getKeyValueAt(row, stockItemIDKey) != null && ((Long)getKeyValueAt(row, stockItemIDKey)).longValue() != 0)
					return false;
				else
					return true;
			}

			// New product description is editable only when the row's reason has NewProduct set to
			// T. A database query runs on each call, and a blank reason skips it.
			if (column == newProductDescriptionColumn)
			{
				// Get reason
				boolean editable = false;
				String transferReason = (String)getValueAt(row, reasonColumn);
				int transferReasonID = getTransferReasonID(transferReason);
				if (transferReasonID != 0)
				{	
					String query =	" select NewProduct " +
							"from   tblStockTransferReason " +
							"where  ID = " + transferReasonID;
		
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
							String newProduct = resultSet.getString(1);
							if (newProduct != null && newProduct.equals("T"))
								editable = true;
						}
						
						resultSet.close();
					}
					catch (SQLException ex)
					{
						JOptionPane.showMessageDialog(parentFrame,
													  ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
													  "Error",
													  JOptionPane.ERROR_MESSAGE);
					}
				}
				return editable;
			}

			return true;
		}
	
		/**
		 * Both lookups index the page vectors directly, so only rows of the loaded page can be
		 * read.
		 */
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
		 * Every write marks the row modified, normalises quantities and amounts, and refreshes
		 * whichever parent total depends on the column; an invalid value is reported and not
		 * stored.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));
			
			if (column == casesRequestedColumn || column == bottlesRequestedColumn || column == casesTransferredColumn || column == bottlesTransferredColumn)
			{
				LightNumberField num = new LightNumberField();
				try
				{
					num.setNumber((String)value);
					value = num.getText();
					
					// The stock check runs only when a requested quantity actually changes. A null
					// stored value counts as a change, so the first entry on a new row is always
					// checked.
					if (!value.equals((String)getValueAt(row, column)))
						if (column == casesRequestedColumn || column == bottlesRequestedColumn)
							checkStockLevel(row, column, (String)value);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
					// Returning here leaves the old cell value in place.
					return;
				}
			}
			
			if (column == rhdColumn || column == caseDutyColumn || column == dutyElementColumn || column == miscCostColumn)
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
					JOptionPane.showMessageDialog(parentFrame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
			
			// A new description sets the new product ID and code; a blank or unknown description
			// gives ID 0 and the empty code.
			if (column == newProductDescriptionColumn)
			{
				String newProductDescription = (String)value;
				if (newProductDescription == null)
					newProductDescription = "";
				long newProductID = getProductID(newProductDescription);
				String newProductCode = getProductCode(newProductID);
				// The literal 2 is newProductIDKey. The nested setValueAt for the code column
				// stops there, because that column triggers nothing further.
				setKeyValueAt(Long.valueOf(newProductID), row, 2);
				setValueAt(newProductCode, row, newProductCodeColumn);
			}
			
			if (column == casesRequestedColumn || column == bottlesRequestedColumn || column == caseDutyColumn || column == dutyElementColumn)
			{
				try
				{
					TransferOrderItems.this.setTotalDuty(getTotalDuty());
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
			
			if (column == miscCostColumn)
			{
				try
				{
					TransferOrderItems.this.setTotalMiscCost(getTotalMiscCost());
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		// Check the stock item holds enough bottles for the number of cases/bottles requested
		private void checkStockLevel(int row, int column, String value) throws Exception
		{
			// Combines the incoming value with the row's other requested quantity, so cases and
			// bottles are checked together; blank values parse as 0.
			LightNumberField casesRequested = new LightNumberField();
			LightNumberField bottlesRequested = new LightNumberField();

			if (column == casesRequestedColumn)
			{
				try
				{
					casesRequested.setNumber(value);
				}
				catch (Exception e)
				{}
			}
			else
			{
				try
				{
					casesRequested.setNumber((String)getValueAt(row, casesRequestedColumn));
				}
				catch (Exception e)
				{}
			}

			if (column == bottlesRequestedColumn)
			{
				try
				{
					bottlesRequested.setNumber(value);
				}
				catch (Exception e)
				{}
			}
			else
			{
				try
				{
					bottlesRequested.setNumber((String)getValueAt(row, bottlesRequestedColumn));
				}
				catch (Exception e)
				{}
			}
			
			long productID = ((Long)getKeyValueAt(row, productIDKey)).longValue();
			long oldStockItemID = ((Long)getKeyValueAt(row, oldStockItemIDKey)).longValue();

			int bottlesPerCase = 0,
				totalBottlesRequested = 0,
				totalBottlesAvailable = 0;

		    try
		    {
				// Get the number of bottles per case for the product
				String query =	" select BottlesPerCase " +
								"from   tblProduct " +
								"where  ID = " + productID;
			    // Bottles per case of the row's own product, since the requested stock leaves the
			    // source item.
			    ResultSet resultSet = Params.db_statement.executeQuery(query);
			    if (resultSet.next())
			    	bottlesPerCase = resultSet.getInt(1);
			    
			    resultSet.close();

			    // Calculate the total number of bottles requested
				totalBottlesRequested = (casesRequested.getNumber() * bottlesPerCase) + bottlesRequested.getNumber();

				// Get the quantity available
				query =	" select TotalBottles " +
						"from   tblStockItem " +
						"where  ID = " + oldStockItemID;
			    // The source stock item's stored total, which already has any saved request for
			    // this row taken out.
			    resultSet = Params.db_statement.executeQuery(query);
			    if (resultSet.next())
			    	totalBottlesAvailable = resultSet.getInt(1);
			    
			    resultSet.close();

			    // A saved item's request has already been taken from the stock item
			    if (checkDBRow(row))
			    {
			    	// A saved row's request is added back so that it is not counted twice. Trace:
			    	// with 100 bottles left and a saved request of 2 cases at 12 per case, 124 are
			    	// available; 10 cases (120) pass and 11 cases (132) fail.
			    	PreparedStatement statement = Params.db.prepareStatement(
			    			" select CasesRequested, BottlesRequested from tblTransferOrderItem where TransferOrderID = ? and ItemID = ?");
			    	statement.setLong(1, transferOrderID);
			    	statement.setInt(2, ((Integer)getKeyValueAt(row, itemIDKey)).intValue());
			    	resultSet = statement.executeQuery();
			    	if (resultSet.next())
			    		totalBottlesAvailable += (resultSet.getInt(1) * bottlesPerCase) + resultSet.getInt(2);
			    	resultSet.close();
			    	statement.close();
			    }

			    if (totalBottlesRequested > totalBottlesAvailable)
			    	throw new Exception("There is not enough stock available on the stock item");
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Keys change without marking the row modified and without firing a table event.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;

			return true;
		}

		// Returns the total duty for all transfer order items
		private float getTotalDuty() throws Exception
		{
			// Duty is the cases requested, with loose bottles counted as a fraction of a case,
			// times the duty element, summed over the loaded page. Trace: 2 cases and 6 bottles at
			// 12 per case with a duty element of 15.00 give 2.5 × 15 = 37.50.
			float totalDuty = 0;

			LightNumberField casesRequested = new LightNumberField();
			LightNumberField bottlesRequested = new LightNumberField();
			LightAmountField dutyElement = new LightAmountField();
			dutyElement.setAmountFormat(Params.amountFormat);

			for (int row=0; row < rows.size(); row++)
			{
				try
				{
					casesRequested.setNumber((String)getValueAt(row, casesRequestedColumn));
				}
				catch (Exception e)
				{ casesRequested.setNumber(0); }

				try
				{
					bottlesRequested.setNumber((String)getValueAt(row, bottlesRequestedColumn));
				}
				catch (Exception e)
				{ bottlesRequested.setNumber(0); }

				try
				{
					dutyElement.setAmount((String)getValueAt(row, dutyElementColumn));
				}
				catch (Exception e)
				{ dutyElement.setAmount(0); }

				float totalCases = casesRequested.getNumber();
				if (bottlesRequested.getNumber() != 0)
				{
					// Bottles per case come from the new product when one is set; if no product
					// row is found, the loose bottles add nothing.
					long productID = ((Long)getKeyValueAt(row, productIDKey)).longValue();
					long newProductID = productID;
					if (getKeyValueAt(row, newProductIDKey) != null)
					{
						long ID = ((Long)getKeyValueAt(row, newProductIDKey)).longValue();
						if (ID != 0)
							newProductID = ID;
					}
					
					String query =	" select BottlesPerCase " +
									"from   tblProduct " +
									"where  ID = " + newProductID;
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
						{
							int bottlesPerCase = resultSet.getInt(1);
							totalCases += (float)bottlesRequested.getNumber() / (float)bottlesPerCase;
						}
						
						resultSet.close();
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}

				float dutyAmount = totalCases * (float)dutyElement.getAmount();
				totalDuty += dutyAmount;
			}
			return totalDuty;
		}
		
		/**
		 * Sums misc cost over the loaded page only. Blank cells add 0.
		 */
		private float getTotalMiscCost() throws Exception
		{
			float totalMiscCost = 0;

			LightAmountField miscCost = new LightAmountField();
			miscCost.setAmountFormat(Params.amountFormat);
			for (int row=0; row < rows.size(); row++)
			{
				try
				{
					miscCost.setAmount((String)getValueAt(row, miscCostColumn));
				}
				catch (Exception e)
				{ miscCost.setAmount(0); }

				totalMiscCost += miscCost.getAmount();
			}
			return totalMiscCost;
		}
	}

	// **** AutoCompleteComboBoxEditor class ****
	class AutoCompleteComboBoxEditor implements ComboBoxEditor
	{
	    private TextFieldList list;
	    private JComboBox cb;

	    /**
	     * Joins a TextFieldList's auto-complete field to a JComboBox as its editor, so the combo
	     * edits and returns free text.
	     */
	    AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox)
	    {
			list = lst;
			cb = chkbox;
		    list.addItemListener(new ItemListener()
		    {
				public void itemStateChanged(ItemEvent e)
				{
				}
		    });
	    }

	    /**
	     * This field is the component the combo shows and focuses while editing.
	     */
	    public Component getEditorComponent()
	    {
	    	return list.getAutoCompleteField();
	    }

	    /**
	     * Listeners go onto the auto-complete field, so Enter in that field reaches anything
	     * registered through the combo editor.
	     */
	    public void addActionListener(ActionListener l)
	    {
	    	list.getAutoCompleteField().addActionListener(l);
	    }
	    
	    /**
	     * Not part of ComboBoxEditor; setColumnCells uses it to put the Tab handling on the field.
	     */
	    public void addKeyListener(KeyListener l)
	    {
	    	list.getAutoCompleteField().addKeyListener(l);
	    }

	    /**
	     * Removal does nothing, so a listener added through addActionListener stays on the field.
	     */
	    public void removeActionListener(ActionListener l)
	    {
	    }

	    public void selectAll()
	    {
	    }

	    /**
	     * Items are cast to String; the lists used here hold only the String names and
	     * descriptions.
	     */
	    public void setItem(Object item)
	    {
	    	list.getAutoCompleteField().setText((String)item);
	    }

	    /**
	     * Returns the typed text, which need not be a list entry; the lookups then map unmatched
	     * text to ID 0.
	     */
	    public Object getItem()
	    {
	        return list.getAutoCompleteField().getText();
	    }
	    
	    public Font getFont()
	    {
	        return list.getAutoCompleteField().getFont();
	    }
	    
	    public void setFont(Font f)
	    {
	        list.getAutoCompleteField().setFont(f);
	    }
	}
}
