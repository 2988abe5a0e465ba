/*
 * Keeps sales discount records in an editable, paged Swing table that reads and writes the
 * database through direct SQL on Params.db_statement. The outer panel builds the table, sets a
 * renderer and an editor for each of its eleven columns, moves between cells on Tab, and runs the
 * back and forward page buttons. The inner SalesDiscountModel runs the filtered, sorted query and
 * holds one page of up to 200 rows, with a parallel vector of database IDs. It also tracks which
 * row indexes were edited, so save() inserts or updates only those. init() fills the customer,
 * group, brand and category name and ID vectors that the combo box editors offer and that save()
 * uses to turn names back into IDs. The category, variety, volume and ABV editors query products
 * again each time they open, narrowed by the brand and the earlier choices already in that row.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 *  Class to maintain sales discounts.
 */

class SalesDiscount extends JPanel {
	
	// Table model
	private SalesDiscountModel salesDiscountModel = new SalesDiscountModel();
	
	// Results table
	private JTable salesDiscountTable = new JTable(salesDiscountModel);
    /**
     * scrollRowToVisible moves this pane's viewport, so the table must stay inside this pane for
     * that method to work.
     */
    private JScrollPane salesDiscountTableScrollPane = new JScrollPane(salesDiscountTable);
    /**
     * Both buttons are created in setupNavigationPanel. After each page load their enabled state
     * is set from the model's firstRecordSetRow and endOfRecords.
     */
    private JButton navigateBack, navigateForward;
    /**
     * loadRecordSet sets this text to "Records first to last [of total]" after every page it
     * reads.
     */
    private JLabel navigateLabel = new JLabel();
    
    // Search details
    private SalesDiscountSearchDetails salesDiscountSearchDetails;
    
    // Query filter
    private String whereClause = null;
    
    // Table sort parameters
    private int sortColumn = 0;
    /**
     * Holds only "asc" or "desc". executeQuery appends it straight after the ORDER BY column
     * chosen by sortColumn, which is a model column index from 0 to 10.
     */
    private String sortDirection = "asc";
    
    // Customer information
    private Vector<Integer> customerIDs = new Vector<Integer>();
    /**
     * Parallel to customerIDs: entry i of one matches entry i of the other. getCustomers always
     * puts an empty name with ID 0 first, so a blank selection maps to ID 0. The same vector is
     * handed to the customer combo box and its TextFieldList.
     */
    private Vector<String> customerNames = new Vector<String>();
    
    // Customer group Information
    private Vector<Integer> customerGroupIDs = new Vector<Integer>();
    /**
     * Parallel to customerGroupIDs, with the same leading empty entry with ID 0.
     * getCustomerGroupID walks both vectors by index.
     */
    private Vector<String> customerGroupNames = new Vector<String>();
    
    // Brand Information
    private Vector<Integer> brandIDs = new Vector<Integer>();
    /**
     * Parallel to brandIDs. The names are trimmed on load, so lookups need the trimmed text, which
     * is what loadRecordSet puts in the rows.
     */
    private Vector<String> brandNames = new Vector<String>();
    
    // Product category information
    private Vector<Integer> productCategoryIDs = new Vector<Integer>();
    /**
     * Parallel to productCategoryIDs. getProductCategoryID finds a name with indexOf, so the first
     * equal entry wins.
     */
    private Vector<String> productCategoryNames = new Vector<String>();
    
    // Date Pickers
    private JDatePicker fromDatePicker, toDatePicker;
    
	// Last key event in the table cell editors
	private KeyEvent lastKeyEvent;
	
    /**
     *  Create the sales discount table and navigation panel.
     */
	
    SalesDiscount() {
    	// The table is set up before the navigation panel. setColumnSizes and setColumnCells only
    	// need the eleven columns from the model's header array, and those exist even when there
    	// are no rows.
    	resultsTable();
		// This call creates navigateBack and navigateForward. clear() and salesDiscountSearch()
		// use both fields, so neither can run before this point.
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0, 5));
		add(salesDiscountTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    /**
     *  Setup the sales discount table.
     */

    private void resultsTable() {
    	// Sets the size the scroll pane asks for at first layout. After that the table scrolls
    	// inside it.
    	salesDiscountTable.setPreferredScrollableViewportSize(new Dimension(940, 450));
    	setColumnSizes();
    	setColumnCells();
    	salesDiscountTable.setShowHorizontalLines(false);
    	salesDiscountTable.setFont(salesDiscountTable.getFont().deriveFont(11.0f));
    	
    	// A single click on a header sorts by that column. A second click on the same column
    	// reverses the order, and the query runs again from the first page.
    	JTableHeader th = salesDiscountTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		    	TableColumnModel columnModel = salesDiscountTable.getColumnModel();
			// getColumnIndexAtX gives a view index, or -1 past the last column. The conversion
			// gives the model index, so sorting follows the data column even if the user has
			// dragged columns around. JTable passes -1 through unchanged.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = salesDiscountTable.convertColumnIndexToModel(viewColumn);
			if (e.getClickCount() == 1 && column != -1) {
			    // Worked case: the table is sorted by Brand ascending. Clicking Brand again gives
			    // descending. Clicking Customer then gives Customer ascending, because any new
			    // column starts at "asc".
			    if (column == sortColumn) {
			    	if (sortDirection.equals("asc")) sortDirection = "desc";
			    	else sortDirection = "asc";
			    }
			    else sortDirection = "asc";
			    sortColumn = column;
			    // Runs the whole query again with the new ORDER BY. executeQuery resets paging, so
			    // the table always goes back to the first page.
			    salesDiscountSearch();
			}
		    }
		});
    }
    
    /**
     *  Setup the navigation panel.
     */
    
    private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled. salesDiscountSearch enables Forward only when the first
		// page did not reach the end of the records.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	try {
		    		// Only this button shows a wait cursor while the page is read. Paging runs the
		    		// full query again and skips rows, so it can take a while.
		    		navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    		// previousRecordSet returns without changes when already on the first page. It
		    		// also does so when Params.navigation.saveModifications() returns false,
		    		// leaving the current page and its edits in place.
		    		salesDiscountModel.previousRecordSet();
		    		navigateBack.setCursor(Cursor.getDefaultCursor());
		    		// Loading a page fires a table change with a null event. JTable treats that as
		    		// a structure change and rebuilds its columns, dropping widths, renderers and
		    		// editors, so both must be applied again.
		    		setColumnSizes();
		    		setColumnCells();
					salesDiscountTable.addRowSelectionInterval(0, 0);
					salesDiscountTable.requestFocus();
					// Back is usable only when the page does not start at record 1. Forward is
					// usable only when loadRecordSet found more records after this page.
					if (salesDiscountModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					if (salesDiscountModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				}
				catch (Exception e) {
				    // Any failure while paging, including a wrapped SQL error from the model, is
				    // shown in a dialog instead of being thrown on.
				    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
		    }
		});
		navigateForward.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	try {
		    		// Same sequence as the Back button, but it reads the next page by skipping
		    		// every record shown so far.
		    		navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    		salesDiscountModel.nextRecordSet();
		    		navigateForward.setCursor(Cursor.getDefaultCursor());
		    		setColumnSizes();
		    		setColumnCells();
					salesDiscountTable.addRowSelectionInterval(0, 0);
					salesDiscountTable.requestFocus();
					if (salesDiscountModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);
					if (salesDiscountModel.getEndOfRecords()) navigateForward.setEnabled(false);
					else navigateForward.setEnabled(true);
				}
				catch (Exception e) {
				    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
		    }
		});
		// The record count label sits in the left half and the two buttons in the right half. Each
		// half is one cell of a one-row, two-column grid.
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
     *  Set the sales discount table column sizes.
     */

    private void setColumnSizes() {
    	TableColumn column = null;
		// Columns are reached by view index through the column model. After a rebuild from a null
		// table event they come back in model order, so index n is model column n. Widths are
		// preferred pixel widths.
		column = salesDiscountTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);
		column = salesDiscountTable.getColumnModel().getColumn(1);
    	column.setPreferredWidth(100);
    	column = salesDiscountTable.getColumnModel().getColumn(2);
    	column.setPreferredWidth(100);
    	column = salesDiscountTable.getColumnModel().getColumn(3);
    	column.setPreferredWidth(80);
    	column = salesDiscountTable.getColumnModel().getColumn(4);
    	column.setPreferredWidth(80);
		column = salesDiscountTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);
		column = salesDiscountTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(60);
		column = salesDiscountTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(60);
		column = salesDiscountTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(60);
		column = salesDiscountTable.getColumnModel().getColumn(9);
		column.setPreferredWidth(60);
		column = salesDiscountTable.getColumnModel().getColumn(10);
		column.setPreferredWidth(60);
		JTableHeader header = salesDiscountTable.getTableHeader();
		// A 32-pixel header leaves room for the two-line HTML titles such as "Volume<br>(Ltr)" and
		// "ABV<br>(%)".
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

    /**
     *  Set the sales discount table column cells.
     */

    private void setColumnCells() {
		// All columns share the header's default renderer, so this tooltip and the centering apply
		// to every header cell.
		TableCellRenderer headerRenderer = salesDiscountTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
		    ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Sales Discount Promotions");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
	    	// Each column gets its own renderer instance, so each cell tooltip can name its
	    	// column.
	    	renderer.setToolTipText("Customer");
	    	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	    	salesDiscountTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// The TextFieldList built over customerNames supplies the autocomplete text field. The
		// combo box over the same names supplies the drop-down.
		TextFieldList<String> customerList = new TextFieldList<String>(customerNames);
		JComboBox customerComboBox = new JComboBox<String>(customerNames);
		// The auto-complete editor takes the place of the combo box's own editor, so typing in the
		// cell goes into the TextFieldList's field.
		final AutoCompleteComboBoxEditor customerAutoCompleteEditor = new AutoCompleteComboBoxEditor(customerList, customerComboBox);
		customerAutoCompleteEditor.setFont(customerAutoCompleteEditor.getFont().deriveFont(11.0f));
		customerComboBox.setEditor(customerAutoCompleteEditor);
		customerComboBox.setEditable(true);
		customerComboBox.setFont(customerComboBox.getFont().deriveFont(11.0f));
		// The combo box is wrapped as a table cell editor. editCell casts columns 0 to 2 back to
		// ComboBoxCellEditor to reach the component to focus.
		final ComboBoxCellEditor customerCellEditor = new ComboBoxCellEditor(customerComboBox);
		// Tab handling is repeated on every column's editor. Together these listeners chain
		// columns 0 through 10 and wrap around at both ends. On Customer, Shift+Tab goes to column
		// 10 and Tab goes to column 1.
		customerAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// For a Tab key press getKeyChar returns the tab character, which equals VK_TAB.
				// Consuming the event stops Swing's own focus traversal, so only editCell moves
				// the editing cell.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 10);
					else editCell(salesDiscountTable.getSelectedRow(), 1);
					// The stored event is cleared once the move is queued. Every key press
					// overwrites it again anyway.
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(0).setCellEditor(customerCellEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Customer group");
    	renderer.setHorizontalAlignment(SwingConstants.LEFT);
    	salesDiscountTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    	TextFieldList<String> customerGroupList = new TextFieldList<String>(customerGroupNames);
		JComboBox customerGroupComboBox = new JComboBox<String>(customerGroupNames);
		final AutoCompleteComboBoxEditor customerGroupAutoCompleteEditor = new AutoCompleteComboBoxEditor(customerGroupList, customerGroupComboBox);
		customerGroupAutoCompleteEditor.setFont(customerGroupAutoCompleteEditor.getFont().deriveFont(11.0f));
		customerGroupComboBox.setEditor(customerGroupAutoCompleteEditor);
		customerGroupComboBox.setEditable(true);
		customerGroupComboBox.setFont(customerGroupComboBox.getFont().deriveFont(11.0f));
		final ComboBoxCellEditor customerGroupCellEditor = new ComboBoxCellEditor(customerGroupComboBox);
		// In the group column, Shift+Tab goes back to Customer (0) and Tab goes forward to Brand
		// (2).
		customerGroupAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 0);
					else editCell(salesDiscountTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(1).setCellEditor(customerGroupCellEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Brand");
    	renderer.setHorizontalAlignment(SwingConstants.LEFT);
    	salesDiscountTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    	TextFieldList<String> brandList = new TextFieldList<String>(brandNames);
		JComboBox brandComboBox = new JComboBox<String>(brandNames);
		final AutoCompleteComboBoxEditor brandAutoCompleteEditor = new AutoCompleteComboBoxEditor(brandList, brandComboBox);
		brandAutoCompleteEditor.setFont(brandAutoCompleteEditor.getFont().deriveFont(11.0f));
		brandComboBox.setEditor(brandAutoCompleteEditor);
		brandComboBox.setEditable(true);
		brandComboBox.setFont(brandComboBox.getFont().deriveFont(11.0f));
		final ComboBoxCellEditor brandCellEditor = new ComboBoxCellEditor(brandComboBox);
		// In the brand column, Shift+Tab goes to column 1 and Tab goes to Category, column 3.
		brandAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 1);
					else editCell(salesDiscountTable.getSelectedRow(), 3);
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(2).setCellEditor(brandCellEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Product category");
    	renderer.setHorizontalAlignment(SwingConstants.LEFT);
    	salesDiscountTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    	// This editor rebuilds its list from the row's brand each time editing starts. A category
    	// chosen before the brand only offers the products with brand ID 0.
    	final ProductCategoryCellEditor productCategoryEditor = new ProductCategoryCellEditor();
		productCategoryEditor.setFont(productCategoryEditor.getFont().deriveFont(11.0f));
		// The listener is attached to the combo box returned by getComponent, which is the same
		// component the editor hands to the table.
		productCategoryEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 2);
					else editCell(salesDiscountTable.getSelectedRow(), 4);
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(3).setCellEditor(productCategoryEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Variety");
    	renderer.setHorizontalAlignment(SwingConstants.LEFT);
    	salesDiscountTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		// Variety choices depend on the row's brand and category at the moment editing starts.
		final VarietyCellEditor varietyEditor = new VarietyCellEditor();
		varietyEditor.setFont(varietyEditor.getFont().deriveFont(11.0f));
		varietyEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 3);
					else editCell(salesDiscountTable.getSelectedRow(), 5);
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(4).setCellEditor(varietyEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Bottle volume (Ltr)");
    	// Volume, ABV and both reduction columns are aligned right, as numbers. The text columns
    	// are aligned left.
    	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    	salesDiscountTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
    	// The drop-down is limited to non-zero volumes of products that match the row's brand,
    	// category and variety.
    	final BottleVolumeCellEditor bottleVolumeEditor = new BottleVolumeCellEditor();
		bottleVolumeEditor.getComponent().setFont(bottleVolumeEditor.getComponent().getFont().deriveFont(11.0f));
		bottleVolumeEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 4);
					else editCell(salesDiscountTable.getSelectedRow(), 6);
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(5).setCellEditor(bottleVolumeEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("ABV (%)");
    	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    	salesDiscountTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		// The drop-down is limited to non-zero ABV values of products that match the row's brand,
		// category and variety.
		final AlcoholByVolumeCellEditor alcoholByVolumeEditor = new AlcoholByVolumeCellEditor();
		alcoholByVolumeEditor.getComponent().setFont(alcoholByVolumeEditor.getComponent().getFont().deriveFont(11.0f));
		alcoholByVolumeEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 5);
					else editCell(salesDiscountTable.getSelectedRow(), 7);
					lastKeyEvent = null;
				}
			}
		});
    	salesDiscountTable.getColumnModel().getColumn(6).setCellEditor(alcoholByVolumeEditor);
    	// DateRenderer formats the Date values in columns 7 and 8 with the default locale date
    	// format, and shows null as a blank cell.
    	DateRenderer dateRenderer = new DateRenderer();
    	dateRenderer.setToolTipText("From date");
    	dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    	salesDiscountTable.getColumnModel().getColumn(7).setCellRenderer(dateRenderer);
		// Before the normal commit, any month or year that the date model reports as unset is
		// filled from Params.getCurrentDate(). A failure while filling is ignored and the commit
		// still goes ahead.
		fromDatePicker = new JDatePicker() {
		    public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) { }
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) { }
				}
				super.commitEdit();
		    }
		};
		fromDatePicker.setDateFormat(3);
		fromDatePicker.setEditable(true);
		fromDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 6);
					else editCell(salesDiscountTable.getSelectedRow(), 8);
					lastKeyEvent = null;
				}
			}
		});
		// The picker is wrapped as a cell editor. For this reason editCell focuses fromDatePicker
		// and toDatePicker directly instead of casting the column's editor.
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(fromDatePicker);
    	salesDiscountTable.getColumnModel().getColumn(7).setCellEditor(dateEditor);
    	dateRenderer = new DateRenderer();
    	dateRenderer.setToolTipText("To date");
    	dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    	salesDiscountTable.getColumnModel().getColumn(8).setCellRenderer(dateRenderer);
		toDatePicker = new JDatePicker() {
		    public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e) { }
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e) { }
				}
				super.commitEdit();
		    }
		};
		toDatePicker.setDateFormat(3);
		toDatePicker.setEditable(true);
		toDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					// In the To date column, Shift+Tab goes back to From date (7) and Tab goes to
					// Price reduction (9).
					if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 7);
					else editCell(salesDiscountTable.getSelectedRow(), 9);
					lastKeyEvent = null;
				}
			}
		});
		dateEditor = JDatePicker.createTableCellEditor(toDatePicker);
    	salesDiscountTable.getColumnModel().getColumn(8).setCellEditor(dateEditor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Price reduction");
    	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    	salesDiscountTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
	// Uses the same "###,##0.00" AmountFieldFormat as loadRecordSet, save and setValueAt. Typed
	// text and stored text therefore follow one format for this column.
	AmountField priceReduction = new AmountField();
	priceReduction.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
	priceReduction.setFont(priceReduction.getFont().deriveFont(11.0f));
	CellEditor editor = new CellEditor(priceReduction);
	// Editing starts on a single click, not the double click that DefaultCellEditor asks for with
	// text fields.
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent ke) {
			lastKeyEvent = ke;
			if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
				ke.consume();
				if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 8);
				else editCell(salesDiscountTable.getSelectedRow(), 10);
				lastKeyEvent = null;
			}
		}
	});
    	salesDiscountTable.getColumnModel().getColumn(9).setCellEditor(editor);
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Percentage reduction");
    	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    	salesDiscountTable.getColumnModel().getColumn(10).setCellRenderer(renderer);
	AmountField percentageReduction = new AmountField();
	// Params.percentageFormat is also used for column 10 in loadRecordSet, save and setValueAt.
	percentageReduction.setAmountFormat(Params.percentageFormat);
	percentageReduction.setFont(percentageReduction.getFont().deriveFont(11.0f));
	editor = new CellEditor(percentageReduction);
	editor.setClickCountToStart(1);
	editor.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent ke) {
			lastKeyEvent = ke;
			if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
				ke.consume();
				// Tab from the last column wraps to Customer (0). Shift+Tab goes back to Price
				// reduction (9).
				if (lastKeyEvent.isShiftDown()) editCell(salesDiscountTable.getSelectedRow(), 9);
				else editCell(salesDiscountTable.getSelectedRow(), 0);
				lastKeyEvent = null;
			}
		}
	});
    	salesDiscountTable.getColumnModel().getColumn(10).setCellEditor(editor);
    }
    
    /**
     *  Scroll a row into view.
     */
    
    private void scrollRowToVisible(int row) {
 		// Puts the top-left corner of the row's first cell at the viewport origin. The target row
 		// becomes the top visible row rather than being scrolled into view as little as possible.
 		JViewport viewport = salesDiscountTableScrollPane.getViewport();
 		Rectangle rect = salesDiscountTable.getCellRect(row, 0, true);
 		viewport.setViewPosition(rect.getLocation());
 		Params.frame.repaint();
    }
    
    /**
     *  Edit a cell on a row.
     */
    
    private void editCell(final int row, final int column) {
    	// Runs later on the event queue, after the current key event has finished dispatching. The
    	// consumed Tab press then cannot reach the new editor.
    	EventQueue.invokeLater(new Runnable() {
		public void run() {
		    	// Only the target row is selected. Callers that added a selection interval earlier
		    	// get it replaced here.
		    	salesDiscountTable.clearSelection();
			salesDiscountTable.addRowSelectionInterval(row, row);
			// editCellAt first stops any edit in progress, which commits that cell through
			// setValueAt, and then opens the editor for the target cell.
			salesDiscountTable.editCellAt(row, column);
			salesDiscountTable.requestFocus();
			// Keystrokes reach the editor only if its component has focus. Each editor type
			// exposes its component differently, so the branch follows the editors installed in
			// setColumnCells. The last branch covers columns 9 and 10, and its cast throws if
			// their editor is not a DefaultCellEditor.
			if (column == 0 || column == 1 || column == 2) ((ComboBoxCellEditor)salesDiscountTable.getCellEditor(row, column)).getComponent().requestFocus();
			else if (column == 3) ((ProductCategoryCellEditor)salesDiscountTable.getCellEditor(row, column)).getComponent().requestFocus();
			else if (column == 4) ((VarietyCellEditor)salesDiscountTable.getCellEditor(row, column)).getComponent().requestFocus();
			else if (column == 5) ((BottleVolumeCellEditor)salesDiscountTable.getCellEditor(row, column)).getComponent().requestFocus();
			else if (column == 6) ((AlcoholByVolumeCellEditor)salesDiscountTable.getCellEditor(row, column)).getComponent().requestFocus();
			else if (column == 7) fromDatePicker.requestFocus();
			else if (column == 8) toDatePicker.requestFocus();
			else ((DefaultCellEditor)salesDiscountTable.getCellEditor(row, column)).getComponent().requestFocus();
		}
	    });
    }
    
    /**
     *  Get customers for this sales discount description.
     */
    
    private void getCustomers() throws Exception {
    	// Clears and reloads the shared lists in place. The combo box and TextFieldList built over
    	// them in setColumnCells see the new contents without being rebuilt.
    	customerIDs.removeAllElements();
    	customerNames.removeAllElements();
    	// The placeholder (ID 0, empty name) stays at index 0. A blank customer cell then maps to
    	// ID 0, and the list starts with an empty choice.
    	customerIDs.addElement(new Integer(0));
    	customerNames.addElement("");
    	// The left join keeps customers that have no address row. Their address columns come back
    	// null.
    	String query = 
    		" select tblCustomer.ID," + 
    		"\t tblCustomer.TradingName," +
    		"        tblAddress.Line1," +
    		"        tblAddress.Line2," +
    		"        tblAddress.Line3," +
    		"        tblAddress.Town," +
    		"        tblAddress.County," +
    		"        tblAddress.Postcode," +
    		"        tblAddress.Country" +
    		" from" +
    		"   tblCustomer left join tblAddress on" +
    		"     tblAddress.ID = tblCustomer.AddressID" +
    		" order by tblCustomer.TradingName";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		int customerID = resultSet.getInt(1);
		    		String customerName = resultSet.getString(2);
		    		String addressLine1 = resultSet.getString(3);
		    		String addressLine2 = resultSet.getString(4);
		    		String addressLine3 = resultSet.getString(5);
		    		String addressTown = resultSet.getString(6);
		    		String addressCounty = resultSet.getString(7);
		    		String addressPostcode = resultSet.getString(8);
		    		String addressCountry = resultSet.getString(9);
		    		// Customers with a null trading name are skipped. Their ID is skipped with
		    		// them, so the two vectors stay aligned.
		    		if (customerName != null) {
				    	customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
		    			customerIDs.addElement(new Integer(customerID));
		    			customerNames.addElement(customerName);
				}
		    	}
    		resultSet.close();
		}
		catch (SQLException ex) {
			// The SQL error is rethrown as a plain Exception carrying its SQL state and vendor
			// code. init() catches it and shows the message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
    }
    
    /**
     *  Get a customer ID, given the customer name.
     */
    
    private int getCustomerID(String customerName) {
    	// Linear search that stops at the first equal name. Two customers with the same display
    	// name both map to the earlier one's ID, and a name not in the list gives 0. The caller
    	// must pass a non-null name.
    	int customerID = 0;
		for (int i = 0; i < customerNames.size(); i++) { 
			if (customerName.equals(customerNames.elementAt(i))) {
				customerID = customerIDs.elementAt(i).intValue();
				break;
			}
		}
		return customerID;
    }
    
    /**
     *  Get customer groups for this sales discount description.
     */
    
    private void getCustomerGroups() throws Exception {
    	// Same pattern as getCustomers, but group names are neither trimmed nor checked for null
    	// before being added.
    	customerGroupIDs.removeAllElements();
    	customerGroupNames.removeAllElements();
    	customerGroupIDs.addElement(new Integer(0));
    	customerGroupNames.addElement("");
    	String query = 
    		" select ID," +
    		"        Name" +
    		" from" +
    		"   tblCustomerGroup" +
    		" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		int customerGroupID = resultSet.getInt(1);
		    		String customerGroupName = resultSet.getString(2);
		    		customerGroupIDs.addElement(new Integer(customerGroupID));
		    		customerGroupNames.addElement(customerGroupName);
		    	}
    		resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
    }
    
    /**
     *  Get a customer group ID, given the customer group name.
     */
    
    private int getCustomerGroupID(String customerGroupName) {
    	// The first equal name wins, and an unknown name gives 0. Because of the placeholder
    	// entry, an empty string also gives 0.
    	int customerGroupID = 0;
		for (int i = 0; i < customerGroupNames.size(); i++) { 
			if (customerGroupName.equals(customerGroupNames.elementAt(i))) {
				customerGroupID = customerGroupIDs.elementAt(i).intValue();
				break;
			}
		}
		return customerGroupID;
    }
    
    /**
     *  Get brands for this sales discount description.
     */
    
    private void getBrands() throws Exception {
		// Brand names are trimmed so they compare equal to the trimmed brand text that
		// loadRecordSet stores in the rows.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		String query = 
			" select ID," +
			"\t Name" +
			" from" +
			"\t tblBrand" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				// A null brand name is kept as null so that the ID and name vectors keep the same
				// length.
				if (brandName != null) brandName = brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
    }
    
    /**
     *  Get a brand ID, given the brand name.
     */
    
    private int getBrandID(String brandName) {
    	// Called by save and by the category, variety, volume and ABV editors to turn the row's
    	// brand text into the ID used in their queries.
    	int brandID = 0;
	for (int i = 0; i < brandNames.size(); i++) { 
		if (brandName.equals(brandNames.elementAt(i))) {
			brandID = brandIDs.elementAt(i).intValue();
			break;
		}
	}
	return brandID;
    }
    
    /**
     *  Get product categories for this sales discount description.
     */
    
    private void getProductCategories() throws Exception {
		// Category names are trimmed for the same reason as brands: rows hold trimmed text, and
		// lookups compare with equals.
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");
		String query = 
			" select ID," +
			"\t Name" +
			" from" +
			"\t tblProductCategory" +
			" order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		int productCategoryID = resultSet.getInt(1);
		    		String productCategoryName = resultSet.getString(2);
		    		if (productCategoryName != null) productCategoryName = productCategoryName.trim();
		    		productCategoryIDs.addElement(new Integer(productCategoryID));
		    		productCategoryNames.addElement(productCategoryName);
		    	}
    		resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
    }
    
    /**
     *  Get a product category ID, given the product category name.
     */
    
    private int getProductCategoryID(String productCategoryName) {
    	// indexOf finds the first equal entry. If there is none, the result stays 0, the same ID
    	// as the empty placeholder.
    	Integer productCategoryID = new Integer(0);
    	int i = productCategoryNames.indexOf(productCategoryName);
    	if (i >= 0) productCategoryID = productCategoryIDs.elementAt(i);
    	return productCategoryID.intValue();
    }
    
    /**
     *  Initialise.
     */
    
    public void init() {
    	// Fills all four lookup lists before the first search. If one load fails, the loads after
    	// it are skipped and the error is shown, but the search below still runs.
    	try {
	    	getCustomers();
	    	getCustomerGroups();
	    	getBrands();
	    	getProductCategories();
    	}
    	catch (Exception ex) {
    		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	}
    	// Runs the query with the current whereClause and sort, which are null and customer
    	// ascending on first use.
    	salesDiscountSearch();
    }

    public void clearFilter() {
    }
    
    /**
     *  Clear the search result.
     */
    
    public void clear() {
    	// Dropping the filter means the next salesDiscountSearch() with no argument lists every
    	// discount.
    	whereClause = null;
    	salesDiscountModel.clear();
    	setColumnSizes();
		setColumnCells();
		// The navigation controls stay hidden until a search that returns rows shows them again.
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
    }
    
    /**
     *  Find.
     */
    
    public void find() {
    	// The search details dialog is created on first use and the same instance is shown on
    	// every later call.
    	if (salesDiscountSearchDetails == null) salesDiscountSearchDetails = new SalesDiscountSearchDetails(this);
    	salesDiscountSearchDetails.show();
    }
    
    /**
     *  Search.
     */
    
    public void salesDiscountSearch(String whereClause) {
    	// The clause is appended as given right after the FROM joins of both the data and the
    	// count query. It must carry its own leading space and WHERE keyword.
    	this.whereClause = whereClause;
    	salesDiscountSearch();
    }
    
    /**
     *  Search.
     */
    
    public void salesDiscountSearch() {
    	// Wait cursors are set on the frame, this panel and the table header. All three go back to
    	// the default once the search completes, even when it fails.
    	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	salesDiscountTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	try {
			// executeQuery resets paging and loads the first page. A failure is shown in a dialog,
			// and the code below then works on whatever rows the model holds.
			salesDiscountModel.executeQuery();
	}
		catch (Exception e) {
			 JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
    	setColumnSizes();
    	setColumnCells();
		// With no rows, the navigation controls are hidden and the status bar reports that nothing
		// matched.
		if (salesDiscountModel.getRowCount() < 1) {
			salesDiscountModel.clear();
			salesDiscountModel.clear();
	    	setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		    	Params.navigation.setStatus("No matching entries found");
		}
		else {
			// A non-empty first page selects its first row. Back stays disabled because this is
			// record 1, and Forward is enabled only if more records follow.
			salesDiscountTable.addRowSelectionInterval(0, 0);
			salesDiscountTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (salesDiscountModel.getEndOfRecords() == false) navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		salesDiscountTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     *  Add a row.
     */
    
    public void add() {
        // Any open cell edit is stopped first so its value reaches the model before the row
        // indexes shift. The type checks reach each editor's stopCellEditing, and the last line
        // covers any other editor type still open.
        if (salesDiscountTable.isEditing()) {
			if (salesDiscountTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof ProductCategoryCellEditor) ((ProductCategoryCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof VarietyCellEditor) ((VarietyCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof BottleVolumeCellEditor) ((BottleVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof AlcoholByVolumeCellEditor) ((AlcoholByVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.isEditing()) salesDiscountTable.getCellEditor().stopCellEditing();
		}
		// The new row goes just below the selection, or at the top if nothing is selected. If row
		// 4 is selected, the new row becomes row 5.
		int rowId = 0;
		if (salesDiscountTable.getSelectedRowCount() > 0) {
			rowId = salesDiscountTable.getSelectedRow();
			rowId++;
		}
		// addRow shifts the indexes of modified rows and marks the new row as modified, so save()
		// validates and inserts it.
		salesDiscountModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
	        salesDiscountTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Editing starts on the Customer cell of the new row.
		editCell(rowId, 0);
    }
    
    /**
     *  Save table.
     */
    
    public void save() throws Exception {
        // The open edit is committed first. Otherwise the value being typed would not be in the
        // model that save() reads.
        if (salesDiscountTable.isEditing() == true) {
			if (salesDiscountTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof ProductCategoryCellEditor) ((ProductCategoryCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof VarietyCellEditor) ((VarietyCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof BottleVolumeCellEditor) ((BottleVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof AlcoholByVolumeCellEditor) ((AlcoholByVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.isEditing()) salesDiscountTable.getCellEditor().stopCellEditing();
		}
        try {
    	    	// Validation messages such as "Select a brand" and wrapped SQL errors are passed
    	    	// on to the caller unchanged.
    	    	salesDiscountModel.save();
        }
        catch (Exception e) {
			throw e;
        }
        // The sizes and editors are applied again after saving, which leaves the table's columns
        // set up the same way as after a page load.
        setColumnSizes();
        setColumnCells();
    }

    /**
     *  Delete row.
     */
    
    public void delete() throws Exception {
        // Any open edit is stopped before rows are removed, so the editor is not left tied to a
        // row index that no longer holds the same data.
        if (salesDiscountTable.isEditing()) {
			if (salesDiscountTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof ProductCategoryCellEditor) ((ProductCategoryCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof VarietyCellEditor) ((VarietyCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof BottleVolumeCellEditor) ((BottleVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof AlcoholByVolumeCellEditor) ((AlcoholByVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.isEditing()) salesDiscountTable.getCellEditor().stopCellEditing();
		}
		int rowId = 0;
		if (salesDiscountTable.getSelectedRowCount() > 0) {
			rowId = salesDiscountTable.getSelectedRow();
			// getSelectedRows returns indexes in ascending order, and the loop walks them from the
			// highest down. Removing a row then never shifts a row still waiting to be deleted.
			// With rows 2 and 5 selected, row 5 goes first, then row 2.
			int selectRows[] = salesDiscountTable.getSelectedRows();
			for (int i=salesDiscountTable.getSelectedRowCount()-1; i>=0; i--) {
				rowId = selectRows[i];
				try {
		    			// Deletes the database record only for rows that already exist there.
		    			// Unsaved rows are just removed from the model. A failure stops the loop
		    			// and rows deleted so far stay deleted.
		    			salesDiscountModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}
				// After each removal the row above becomes selected, or row 0 when the first row
				// was deleted. A table that has become empty is left with no selection.
				if (salesDiscountModel.getRowCount() > 0) {
					salesDiscountTable.clearSelection();
					if (rowId == 0) salesDiscountTable.addRowSelectionInterval(0, 0);
					else salesDiscountTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}
		else throw new Exception("No Row Selected");
    }
    
    /**
     *  Check if data modfied.
     */
    
    public boolean modified() {
    	// True when any row has been edited or added since the last page load, clear or successful
    	// save.
    	return salesDiscountModel.modified();
    }
    
    /**
     *  Stop editing.
     */
    
    public void stopEditing() {
		// Same sequence used before add, save and delete. It commits the open cell through its
		// editor and leaves nothing being edited.
		if (salesDiscountTable.isEditing()) {
			if (salesDiscountTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof ProductCategoryCellEditor) ((ProductCategoryCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof VarietyCellEditor) ((VarietyCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof BottleVolumeCellEditor) ((BottleVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.getCellEditor() instanceof AlcoholByVolumeCellEditor) ((AlcoholByVolumeCellEditor)salesDiscountTable.getCellEditor()).stopCellEditing();
			if (salesDiscountTable.isEditing()) salesDiscountTable.getCellEditor().stopCellEditing();
		}
    }
    
    /**
     *  This class provides data for the sales discount details table.
     */

    class SalesDiscountModel extends AbstractTableModel {
    	/**
    	 * Built by executeQuery and run again unchanged by every page move. Paging works by
    	 * skipping rows, so the ORDER BY must stay the same between pages.
    	 */
    	String query;
    	String countQuery;
	/**
	 * One shared result set field. executeQuery, the page loaders and checkDBRow each assign it
	 * and close it before returning.
	 */
	ResultSet resultSet;
	/**
	 * The order of these titles fixes the column indexes 0 to 10 used throughout the class, in the
	 * SQL column order, the editors, the Tab chain and the validation in save.
	 */
	String columnNames[] = {"<html><div align=center><small>Customer</small></div></html>", "<html><div align=center><small>Customer Group</small></div></html>", "<html><div align=center><small>Brand</small></div></html>", "<html><div align=center><small>Category</small></div></html>", "<html><div align=center><small>Variety</small></div></html>", "<html><div align=center><small>Volume<br>(Ltr)</small></div></html>", "<html><div align=center><small>ABV<br>(%)</small></div></html>", "<html><div align=center><small>From Date</small></div></html>", "<html><div align=center><small>To Date</small></div></html>", "<html><div align=center><small>Reduction</small></div></html>", "<html><div align=center><small>Reduction %</small></div></html>"};
	/**
	 * One vector of eleven values per row. Columns 7 and 8 hold a date or null, and every other
	 * column holds display text or null.
	 */
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	/**
	 * Parallel to rows: each entry is a one-element vector holding the record's Long ID, or null
	 * for a row not yet saved.
	 */
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	/**
	 * Holds row indexes, not record IDs. addRow and deleteRow shift them so that they keep
	 * pointing at the same rows.
	 */
	Vector<Integer> modifiedRows = new Vector<Integer>();
	boolean endOfRecords = false;
	/**
	 * 1-based position of the first record on the current page within the whole query result.
	 */
	int firstRecordSetRow = 1;
	/**
	 * 1-based position of the last record read so far, 0 before any page is loaded. Paging skips
	 * this many rows to reach the next page.
	 */
	int lastRecordSetRow = 0;
	/**
	 * Total from the count query, shown as the "of" figure in the navigation label.
	 */
	int numRecords = 0;
	/**
	 * Number of rows read into the current page. previousRecordSet needs it to step back over this
	 * page and the one before.
	 */
	int numCurrentSetRows = 0;
	/**
	 * Page size. Each page reads at most this many rows.
	 */
	int numRecordSetRows = 200;

	public SalesDiscountModel() {
	}

	/**
	 *	Excecute the sales discount query.
	 */

	public void executeQuery() throws Exception {
		// The select list order fixes the result indexes used in loadRecordSet: 1 is the ID, 2 the
		// trading name, 3 to 9 the address, 10 to 12 the group, brand and category names, and 13
		// to 19 the discount's own fields.
		query =
			" select tblSalesDiscount.ID," +
			"\t tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country," +
			"\t tblCustomerGroup.Name," +
			"\t tblBrand.Name," +
			"\t tblProductCategory.Name," +
			"        tblSalesDiscount.Variety," +
			"        tblSalesDiscount.VolumeOfLiquid," +
			"        tblSalesDiscount.AlcoholByVolume," +
			"        tblSalesDiscount.FromDate," +
			"        tblSalesDiscount.ToDate," +
			"        tblSalesDiscount.PriceReduction," +
			"        tblSalesDiscount.PercentageReduction" +
			" from" +
			"   ((((tblSalesDiscount left join tblCustomer on" +
			"\t tblCustomer.ID = tblSalesDiscount.CustomerID) left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID) left join tblCustomerGroup on" +
			"\t tblCustomerGroup.ID = tblSalesDiscount.CustomerGroupID) left join tblBrand on" +
			"     tblBrand.ID = tblSalesDiscount.BrandID) left join tblProductCategory on" +
			"     tblProductCategory.ID = tblSalesDiscount.ProductCategoryID";
		// Uses the same joins and the same where clause as the data query, without ordering, so
		// the count matches the rows the data query returns.
		countQuery =
			" select count(*)" +
			" from" +
			"   ((((tblSalesDiscount left join tblCustomer on" +
			"     tblCustomer.ID = tblSalesDiscount.CustomerID) left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID) left join tblCustomerGroup on" +
			"     tblCustomerGroup.ID = tblSalesDiscount.CustomerGroupID) left join tblBrand on" +
			"     tblBrand.ID = tblSalesDiscount.BrandID) left join tblProductCategory on" +
			"     tblProductCategory.ID = tblSalesDiscount.ProductCategoryID";
		if (whereClause != null) {
			query += whereClause;
			countQuery += whereClause;
		}
		// Exactly one branch matches a model column index from 0 to 10. Each one sorts by the
		// database column shown in that table column.
		if (sortColumn == 0) query += " order by tblCustomer.TradingName " + sortDirection;
		if (sortColumn == 1) query += " order by tblCustomerGroup.Name " + sortDirection;
		if (sortColumn == 2) query += " order by tblBrand.Name " + sortDirection;
		if (sortColumn == 3) query += " order by tblProductCategory.Name " + sortDirection;
		if (sortColumn == 4) query += " order by tblSalesDiscount.Variety " + sortDirection;
		if (sortColumn == 5) query += " order by tblSalesDiscount.VolumeOfLiquid " + sortDirection;
		if (sortColumn == 6) query += " order by tblSalesDiscount.AlcoholByVolume " + sortDirection;
		if (sortColumn == 7) query += " order by tblSalesDiscount.FromDate " + sortDirection;
		if (sortColumn == 8) query += " order by tblSalesDiscount.ToDate " + sortDirection;
		if (sortColumn == 9) query += " order by tblSalesDiscount.PriceReduction " + sortDirection;
		if (sortColumn == 10) query += " order by tblSalesDiscount.PercentageReduction " + sortDirection;
		// A failed count is shown and loading continues, with numRecords keeping its previous
		// value.
		try {
			getNumRecords();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Resetting the counters makes nextRecordSet read from the first record, with no rows
		// skipped.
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

	/**
	 *	Count the number of sales discounts.
	 */

	public void getNumRecords() throws Exception {
		try {
			resultSet = Params.db_statement.executeQuery(countQuery);
			if (resultSet.next()) numRecords = resultSet.getInt(1);
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 *	Read the next group of records.
	 */

	public void nextRecordSet() throws Exception {
		// Returns early after the last page. It also returns when
		// Params.navigation.saveModifications() is false, and then the current page and its edits
		// stay in place.
		if (endOfRecords == true) return;
		if (Params.navigation.saveModifications() == false) return;
		// The page's rows, keys and modified markers are replaced, not cleared, before the new
		// page is read.
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();
		try {
			resultSet = Params.db_statement.executeQuery(query);
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Every page runs the full query again and calls next() once for each record already
		// shown. After a first page of 200, lastRecordSetRow is 200, so the loop skips 200 rows
		// and ends with firstRecordSetRow at 201. On the very first load nothing is skipped.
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
	 *	Read the previous group of records.
	 */

	public void previousRecordSet() throws Exception {
		// Nothing happens when the page already starts at record 1. Unsaved edits go through the
		// same save check as nextRecordSet.
		if (firstRecordSetRow == 1) return;
		if (Params.navigation.saveModifications() == false) return;
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();
		try {
			resultSet = Params.db_statement.executeQuery(query);
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Steps back over this page and the previous one. With 450 records, page three shows 401
		// to 450 (first 401, last 450, 50 current rows). The loop skips 450 - (50 + 200) = 200
		// rows, last becomes 200, and loadRecordSet then shows 201 to 400.
		if (firstRecordSetRow > 1) {
			// A later page exists once the view has stepped back, so Forward becomes usable again.
			endOfRecords = false;
			firstRecordSetRow = 1;
			while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
				resultSet.next();
				firstRecordSetRow++;
			}
			lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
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
	 *  Load a group of records into the table.
	 */

	private void loadRecordSet() throws Exception {
		// These formatters are created once per page and reused for every row. They turn database
		// numbers and dates into the same text that the editors and setValueAt produce.
		LightDateField fromDate = new LightDateField();
		LightDateField toDate = new LightDateField();
		LightAmountField volumeOfLiquid = new LightAmountField();
		LightAmountField alcoholByVolume = new LightAmountField();
		LightAmountField priceReduction = new LightAmountField();
		LightAmountField percentageReduction = new LightAmountField();
		fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		volumeOfLiquid.setAmountFormat(Params.volumeOfLiquidFormat);
		priceReduction.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
		percentageReduction.setAmountFormat(Params.percentageFormat);
		// Counts only this page's rows. lastRecordSetRow keeps growing across pages.
		numCurrentSetRows = 0;
		for (int row=0; row<numRecordSetRows; row++) {
			// Runs out of records before 200 rows have been read when this is the last page.
			if (resultSet.next()) {
				long ID = resultSet.getLong(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				String customerGroupName = resultSet.getString(10);
				String brandName = resultSet.getString(11);
				String productCategoryName = resultSet.getString(12);
				String variety = resultSet.getString(13);
				volumeOfLiquid.setAmount(resultSet.getFloat(14));
				alcoholByVolume.setAmount(resultSet.getFloat(15));
				fromDate.setDate(resultSet.getDate(16));
				toDate.setDate(resultSet.getDate(17));
				priceReduction.setAmount(resultSet.getFloat(18));
				percentageReduction.setAmount(resultSet.getFloat(19));
				// Customer text is built with the same Params.getCustomerName call as
				// getCustomers, so save can match it against customerNames exactly.
				if (customerName != null) customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
				if (customerGroupName != null) customerGroupName = customerGroupName.trim();
				if (brandName != null) brandName = brandName.trim();
				if (productCategoryName != null) productCategoryName = productCategoryName.trim();
				if (variety != null) variety = variety.trim();
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(customerName);
				newRow.addElement(customerGroupName);
				newRow.addElement(brandName);
				newRow.addElement(productCategoryName);
				newRow.addElement(variety);
				// Zero volume and zero ABV are shown as blank cells. The two reduction columns
				// always show formatted text, even for zero.
				if (volumeOfLiquid.getAmount() == 0.0) newRow.addElement("");
				else newRow.addElement(volumeOfLiquid.getText());
				if (alcoholByVolume.getAmount() == 0.0) newRow.addElement("");
				else newRow.addElement(alcoholByVolume.getText());
				// Empty date text becomes a null cell. save rejects a row whose From or To date is
				// null.
				if (fromDate.getText().equals("")) newRow.addElement(null);
				else newRow.addElement(fromDate.getDate().getTime());
				if (toDate.getText().equals("")) newRow.addElement(null);
				else newRow.addElement(toDate.getDate().getTime());
				newRow.addElement(priceReduction.getText());
				newRow.addElement(percentageReduction.getText());
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				// The ID is stored as a Long. checkDBRow and deleteRow cast the key back to Long.
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			else {
				// A short page means the query has no more records.
				endOfRecords = true;
				break;
			}
		}
		// After a full page, one more next() checks whether any record follows. With exactly 200
		// matches, the page fills, the check fails, and Forward stays disabled.
		if (!endOfRecords && !resultSet.next()) {
			endOfRecords = true;
		}
		try {
			// A null event makes JTable rebuild its columns from the model. This is why every
			// caller applies setColumnSizes and setColumnCells again afterwards.
			fireTableChanged(null);
		}
		catch (Exception e) { }
		// The "of" figure is numRecords, the total from the count query. getNumRecordSetRows
		// returns that total, not the page size.
		navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	}

	/**
	 *	Clear the table.
	 */

	public void clear() {
		// Only the row data is dropped. The paging counters keep their values until the next
		// executeQuery.
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();
		try {
			fireTableChanged(null);
		}
		catch (Exception e) { }
	}

	/**
	 *  Add a row at a given row ID.
	 */

	public void addRow(int rowId) {
		// Modified indexes at or after the insert point move down one row. With modified rows {3,
		// 7} and an insert at 5, they become {3, 8}, and 5 is then added.
		for (int i=0; i<modifiedRows.size(); i++) {
			int row = modifiedRows.elementAt(i).intValue();
			if (row >= rowId) modifiedRows.setElementAt(new Integer(row+1), i);
		}
		Vector<Object> newRow = new Vector<Object>();
		// Eleven nulls, one per column, so getValueAt works for every column of the new row.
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
		newRow.addElement(null);
		rows.insertElementAt(newRow, rowId);
		Vector<Object> newKey = new Vector<Object>();
		newKey.addElement(null);
		// The null key marks the row as not saved. checkDBRow then returns false and save inserts
		// it with a new ID.
		keys.insertElementAt(newKey, rowId);
		// The new row counts as modified even if left untouched, so save validates it and rejects
		// a blank row.
		if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
		try {
			fireTableChanged(null);
		}
		catch (Exception e) { }
	}

	/**
	 *  Delete a row.
	 */

	public void deleteRow(int rowId) throws Exception {
		try {
			// The database delete runs only when the row's ID is still found in tblSalesDiscount.
			// An unsaved row just leaves memory, and the counters are left unchanged.
			if (checkDBRow(rowId) == true) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				String delete = " delete from tblSalesDiscount where  ID = " + ID;
				try {
					Params.db_statement.executeUpdate(delete);
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				// The counters are reduced so that the navigation text and the skip counts used by
				// paging stay in step with the records that remain.
				lastRecordSetRow--;
				numCurrentSetRows--;
				numRecords--;
			}
		}
		catch (Exception e) {
			throw e;
		}
		// A new Integer is passed so that Vector.remove(Object) removes by value. remove(int)
		// would remove by position.
		if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
		// Indexes after the deleted row move up one. With modified rows {2, 6} and a delete at row
		// 4, they become {2, 5}.
		for (int i=0; i<modifiedRows.size(); i++) {
			int row = modifiedRows.elementAt(i).intValue();
			if (row > rowId) modifiedRows.setElementAt(new Integer(row-1), i);
		}
		rows.removeElementAt(rowId);
		keys.removeElementAt(rowId);
		// Only a row deletion is fired, not a full change. The columns are not rebuilt and the
		// editors set in setColumnCells stay in place.
		fireTableRowsDeleted(rowId, rowId);
	}

	/**
	 *  Save modified rows to database.
	 */

	public void save() throws Exception {
		long ID;
		String saveStatement;
		// These formatters parse the cell text back into numbers and dates. The formats match
		// loadRecordSet, so the text it produced reads back as the same value.
		LightDateField fromDate = new LightDateField();
		LightDateField toDate = new LightDateField();
		LightAmountField volumeOfLiquid = new LightAmountField();
		LightAmountField alcoholByVolume = new LightAmountField();
		LightAmountField priceReduction = new LightAmountField();
		LightAmountField percentageReduction = new LightAmountField();
		fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		volumeOfLiquid.setAmountFormat(Params.volumeOfLiquidFormat);
		priceReduction.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
		percentageReduction.setAmountFormat(Params.percentageFormat);
		// The rows are written one at a time. If a row fails validation or the database rejects
		// it, the loop stops and modifiedRows is left as it was. Rows written before it stay in
		// the database and, now holding keys, are updated on the next save.
		for (int row=0; row<modifiedRows.size(); row++) {
			int rowId = modifiedRows.elementAt(row).intValue();
			// A row needs a customer or a customer group, a brand, both dates, and a price or
			// percentage reduction. Category, variety, volume and ABV may be left blank.
			if (((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) && ((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))) throw new Exception("Select a customer or customer group");
			if (((String)getValueAt(rowId, 2) == null) || ((String)getValueAt(rowId, 2)).equals("")) throw new Exception("Select a brand");
			
			if (((Date)getValueAt(rowId, 7) == null)) throw new Exception("Enter a from date");
			if (((Date)getValueAt(rowId, 8) == null)) throw new Exception("Enter a to date");
			if (((String)getValueAt(rowId, 9) == null || ((String)getValueAt(rowId, 9)).equals("")) && ((String)getValueAt(rowId, 10) == null || ((String)getValueAt(rowId, 10)).equals(""))) throw new Exception("Enter a price or percentage reduction");
			int customerID = 0;
		    	int customerGroupID = 0;
		    	int brandID = 0;
		    	int productCategoryID = 0;
		    	// Names go back to IDs through the outer lookup lists. A null cell or a name not
		    	// in a list is stored as ID 0.
		    	if (getValueAt(rowId, 0) != null) customerID = SalesDiscount.this.getCustomerID((String)getValueAt(rowId, 0));
		    	if (getValueAt(rowId, 1) != null) customerGroupID = SalesDiscount.this.getCustomerGroupID((String)getValueAt(rowId, 1));
		    	if (getValueAt(rowId, 2) != null) brandID = SalesDiscount.this.getBrandID((String)getValueAt(rowId, 2));
		    	if (getValueAt(rowId, 3) != null) productCategoryID = SalesDiscount.this.getProductCategoryID((String)getValueAt(rowId, 3));
		    	String variety = (String)getValueAt(rowId, 4);
		    	// The formatters serve every row; a blank cell must give 0, not the previous row's value.
		    	volumeOfLiquid.setAmount(0d); alcoholByVolume.setAmount(0d); priceReduction.setAmount(0d); percentageReduction.setAmount(0d);
		    	try {
		    		// A value that fails to parse leaves the zero set just before, so a bad or
		    		// blank cell is saved as 0.
		    		volumeOfLiquid.setAmount((String)getValueAt(rowId, 5));
		    	}
		    	catch (Exception e) { }
		    	try {
		    		alcoholByVolume.setAmount((String)getValueAt(rowId, 6));
		    	}
		    	catch (Exception e) { }
		    	try {
					fromDate.setDate((Date)getValueAt(rowId, 7));
		    	}
		    	catch (Exception e) { }
		    	try {
					toDate.setDate((Date)getValueAt(rowId, 8));
		    	}
		    	catch (Exception e) { }
		    	try {
					priceReduction.setAmount((String)getValueAt(rowId, 9));
		    	}
		    	catch (Exception e) { }
		    	try {
					percentageReduction.setAmount((String)getValueAt(rowId, 10));
		    	}
		    	catch (Exception e) { }
		    	// The variety is escaped and put in quotes. A null variety stays null, and string
		    	// concatenation then writes it into the SQL as the literal null.
		    	if (variety != null) variety = "'" + StringManager.SQLStringFormat(variety) + "'";
		    	ID = 0;
			try {
				// A row whose ID still exists in the database is updated. Any other row gets a new
				// ID from IDGenerator and is inserted.
				if (checkDBRow(rowId) == true) {
					ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					// Numbers go in as the parsed amounts. Dates go in as the text that getDBDate
					// returns for the configured database date format.
					saveStatement =
						" update tblSalesDiscount set" +
						"    CustomerID = " + customerID + "," +
						"\t CustomerGroupID = " + customerGroupID + "," +
						"\t BrandID = " + brandID + "," +
						"\t ProductCategoryID = " + productCategoryID + "," +
						"\t Variety = " + variety + "," +
						"\t VolumeOfLiquid = " + volumeOfLiquid.getAmount() + "," +
						"\t AlcoholByVolume = " + alcoholByVolume.getAmount() + "," +
						"\t FromDate = " + fromDate.getDBDate() + "," +
						"\t ToDate = " + toDate.getDBDate() + "," +
						"\t PriceReduction = " + priceReduction.getAmount() + "," +
						"\t PercentageReduction = " + percentageReduction.getAmount() +
						" where" +
						"\t ID = " + ID;
					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
				else {
					try {
						ID = IDGenerator.getID("tblSalesDiscount", "ID");
						// The new ID is stored in the row's key before the insert runs. If the
						// insert then fails, the next save finds no such record and asks for
						// another ID.
						setKeyValueAt(new Long(ID), rowId, 0);
					}
					catch (Exception e) {
						throw e;
					}
					saveStatement =
						" insert into tblSalesDiscount" +
						"   (ID," +
						"    CustomerID," +
						"    CustomerGroupID," +
						"    BrandID," +
						"    ProductCategoryID," +
						"    Variety," +
						"    VolumeOfLiquid," +
						"    AlcoholByVolume," +
						"    FromDate," +
						"    ToDate," +
						"    PriceReduction," +
						"    PercentageReduction)" +
						" values (" +
						ID + "," +
						customerID + "," +
						customerGroupID + "," +
						brandID + "," +
						productCategoryID + "," +
						variety + "," +
						volumeOfLiquid.getAmount() + "," +
						alcoholByVolume.getAmount() + "," +
						fromDate.getDBDate() + "," +
						toDate.getDBDate() + "," +
						priceReduction.getAmount() + "," +
						percentageReduction.getAmount() + ")";
					try {
						Params.db_statement.executeUpdate(saveStatement);
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			}
			catch (Exception e) {
				throw e;
			}
		}
		// Cleared only after every modified row has been written.
		modifiedRows = new Vector<Integer>();
	}

	/**
	 *  Determine if a row exists in the database.
	 */

	private boolean checkDBRow(int rowId) throws Exception {
		boolean DBrecord = false;
		// A null key means the row was never saved, so the answer is false without a query.
		if (getKeyValueAt(rowId, 0) != null) {
			long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
			try {
				// Checks that the record still exists, so a row whose record has gone from the
				// table is treated as new.
				String query = " select 0 from   tblSalesDiscount where  ID = " + ID; 
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next() == true) DBrecord = true;
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		return DBrecord;
	}

	/**
	 *  Get the ID of first record in table.
	 */

	public int getFirstRecordSetRow() {
		return firstRecordSetRow;
	}

	/**
	 *  Get the ID of last record in table.
	 */

	public int getLastRecordSetRow() {
		return lastRecordSetRow;
	}

	/**
	 *  Get the number of records in table.
	 */

	public int getNumCurrentSetRows() {
		return numCurrentSetRows;
	}

	/**
	 *  Get the number of records in table.
	 */

	public int getNumRecordSetRows() {
		// Returns numRecords, the total from the count query, not numRecordSetRows.
		return numRecords;
	}

	/**
	 *  Determine if reached end of records.
	 */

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
		if (columnNames[column] != null) return columnNames[column];
		return "";
	}
	
	/**
	 * Declares Date for the two date columns and String for the rest. Every column also has its
	 * own renderer and editor set in setColumnCells.
	 */
	public Class getColumnClass(int column) {
		if (column == 0) return String.class;
		if (column == 1) return String.class;
		if (column == 2) return String.class;
		if (column == 3) return String.class;
		if (column == 4) return String.class;
		if (column == 5) return String.class;
		if (column == 6) return String.class;
		if (column == 7) return Date.class;
		if (column == 8) return Date.class;
		if (column == 9) return String.class;
		if (column == 10) return String.class;
		return Object.class;
	}

	/**
	 * Every cell can be edited, including Customer and Customer group on a saved row.
	 */
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	/**
	 * Looks up the row vector by index. An index outside the current page throws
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

	public void setValueAt(Object value, int row, int column) {
		// The row is marked as modified before the value is checked, so a rejected entry still
		// leaves the row marked.
		if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
		// Numeric columns are parsed and stored as reformatted text, so the cells always show the
		// format that save parses later. On a parse failure a dialog shows the error and the old
		// value stays.
		if (column == 5) {
			LightAmountField volume = new LightAmountField();
			volume.setAmountFormat(Params.volumeOfLiquidFormat);
			try {
				volume.setAmount((String)value);
				value = volume.getText();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (column == 6) {
			// ABV uses LightAmountField's own format. loadRecordSet and the ABV editor also leave
			// the format unset, so all three give the same text.
			LightAmountField abv = new LightAmountField();
			try {
				abv.setAmount((String)value);
				value = abv.getText();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (column == 9) {
			LightAmountField amnt = new LightAmountField();
			amnt.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
			try {
				amnt.setAmount((String)value);
				value = amnt.getText();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (column == 10) {
			LightAmountField pct = new LightAmountField();
			pct.setAmountFormat(Params.percentageFormat);
			try {
				pct.setAmount((String)value);
				value = pct.getText();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		Vector<Object> dataRow = rows.elementAt(row);
		dataRow.setElementAt(value, column);
		// Only this one cell is repainted. The columns are not rebuilt, so the installed editors
		// stay in place.
		fireTableCellUpdated(row, column);
	}

	public void setKeyValueAt(Object value, int row, int column) {
		Vector<Object> keyRow = keys.elementAt(row);
		// No table event is fired because keys are not displayed. save uses this to store a new
		// ID.
		keyRow.setElementAt(value, column);
	}

	/**
	 *  Determine if rows have been modified.
	 */

	public boolean modified() {
		if(modifiedRows.isEmpty() == true) return false;
		else return true;
	}
    }

    /**
     *  Table cell editor for handling product categories.
     */
    
    class ProductCategoryCellEditor implements TableCellEditor {
	JComboBox categories;
	/**
	 * JTable adds itself here when editing starts. The fire methods notify the listeners from last
	 * to first, as Swing's own editors do.
	 */
	protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
	
	public ProductCategoryCellEditor() {
		categories = new JComboBox();
    	}

    	/**
    	 * The list is rebuilt each time editing starts. It holds a blank entry and then the
    	 * distinct category names of products with the row's brand, skipping products with
    	 * category ID 0.
    	 */
    	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    		int brandID = 0;
    		// A blank brand cell maps to ID 0 through the placeholder entry in the brand list.
    		if (salesDiscountModel.getValueAt(row, 2) != null) brandID = getBrandID((String)salesDiscountModel.getValueAt(row, 2));
    		categories.removeAllItems();
    		categories.addItem("");
	    	String query =
	    		" select DISTINCT tblProductCategory.Name" +
	    		" from" +
	    		"   tblProduct," +
	    		"        tblProductCategory" +
	    		" where" +
	    		"  tblProductCategory.ID = tblProduct.ProductCategoryID and" +
	    		"    tblProduct.BrandID = " + brandID + " and" +
	    		"    tblProduct.ProductCategoryID != 0";
	    	try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		String name = resultSet.getString(1);
		    		if (name != null) categories.addItem(name.trim());
		    	}
			resultSet.close();
        	}
	    	catch(SQLException e) { }
	    	// The combo box is not editable, so a stored name that is not in the new list is
	    	// rejected. The blank entry, selected automatically when it was added first, then
	    	// stays selected.
	    	categories.setSelectedItem((String)value);
    		return categories;
    	}
    	
    	public Component getComponent() {
    		return categories;
    	}

    	public Object getCellEditorValue() {
    		// The selected item becomes the cell value through setValueAt. The blank entry gives
    		// an empty string, not null.
    		return categories.getSelectedItem();
    	}

    	public boolean isCellEditable(EventObject eo) {
    		return true;
    	}
    
    	public boolean shouldSelectCell(EventObject eo) {
    		return true;
    	}
    
    	public Font getFont() {
    		return categories.getFont();
    	}
    
    	public void setFont(Font font) {
    		categories.setFont(font);
    	}
    
    	public boolean stopCellEditing() {
    		// Always succeeds. JTable's editingStopped handler reads getCellEditorValue and writes
    		// it to the model.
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
    	
    	protected void fireEditingCanceled() {
    		ChangeEvent ce = new ChangeEvent(categories);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
   			listeners.elementAt(i).editingCanceled(ce);
    		}
    	}
    
    	protected void fireEditingStopped() {
    		ChangeEvent ce = new ChangeEvent(categories);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
  			listeners.elementAt(i).editingStopped(ce);
    		}
    	}
    }
    
    /**
     *  Table cell editor for handling varieties.
     */
    
    class VarietyCellEditor implements TableCellEditor {
    	JComboBox varieties;
    	protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
	
    	public VarietyCellEditor() {
    		varieties = new JComboBox();
    	}

    	/**
    	 * The list holds a blank entry and then the distinct non-null varieties of products with
    	 * the row's brand. It is narrowed to the row's category only when the category ID is not
    	 * 0.
    	 */
    	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    		int brandID = 0;
    		int productCategoryID = 0;
    		if (salesDiscountModel.getValueAt(row, 2) != null) brandID = getBrandID((String)salesDiscountModel.getValueAt(row, 2));
    		if (salesDiscountModel.getValueAt(row, 3) != null) productCategoryID = getProductCategoryID((String)salesDiscountModel.getValueAt(row, 3));
    		varieties.removeAllItems();
    		varieties.addItem("");
	    	String query =
	    		" select DISTINCT Variety" +
	    		" from" +
	    		"   tblProduct" +
	    		" where" +
	    		"  BrandID = " + brandID;
	    	// A blank or unknown category maps to ID 0, and then no category filter is added.
	    	if (productCategoryID != 0) {
	        	query +=
	    			" and" +
	    			"    ProductCategoryID = " + productCategoryID;
	    	}
	    	query +=
	    		" and" +
	    		"    Variety is not null";
	    	try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		String name = resultSet.getString(1);
		    		if (name != null) varieties.addItem(name.trim());
		    	}
			resultSet.close();
        	}
	    	catch(SQLException e) { }
	    	// A stored variety missing from the new list is rejected by the non-editable combo
	    	// box, and the blank entry stays selected.
	    	varieties.setSelectedItem((String)value);
    		return varieties;
    	}
    	
    	public Component getComponent() {
    		return varieties;
    	}

    	public Object getCellEditorValue() {
    		return varieties.getSelectedItem();
    	}

    	public boolean isCellEditable(EventObject eo) {
    		return true;
    	}
    
    	public boolean shouldSelectCell(EventObject eo) {
    		return true;
    	}
    
    	public Font getFont() {
    		return varieties.getFont();
    	}
    
    	public void setFont(Font font) {
    		varieties.setFont(font);
    	}
    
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
    	
    	protected void fireEditingCanceled() {
    		ChangeEvent ce = new ChangeEvent(varieties);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
   			listeners.elementAt(i).editingCanceled(ce);
    		}
    	}
    
    	protected void fireEditingStopped() {
    		ChangeEvent ce = new ChangeEvent(varieties);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
    			listeners.elementAt(i).editingStopped(ce);
    		}
    	}
    }
    
    /**
     *  Table cell editor for handling bottle volumes.
     */
    
    class BottleVolumeCellEditor implements TableCellEditor {
    	JComboBox bottleVolumes;
    	protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
	
    	public BottleVolumeCellEditor() {
    		bottleVolumes = new JComboBox();
		// Choosing an item calls the outer stopEditing, so a selection is committed at once. While
		// getTableCellEditorComponent rebuilds the list, the table has not yet installed this
		// editor and isEditing is false, so the rebuild does not end an edit.
		bottleVolumes.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent ae) {
	    			stopEditing();
	    		}
	    	});
    	}

    	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		bottleVolumes.removeAllItems();
	    	bottleVolumes.addItem("");
	    	try {
		    	// Brand and category IDs come from the row's text through the outer lookup
		    	// methods. 0 means blank or unknown.
		    	int brandID = 0;
		    	int productCategoryID = 0;
		    	if (salesDiscountModel.getValueAt(row, 2) != null) brandID = getBrandID((String)salesDiscountModel.getValueAt(row, 2));
		    	if (salesDiscountModel.getValueAt(row, 3) != null) productCategoryID = getProductCategoryID((String)salesDiscountModel.getValueAt(row, 3));
		    	String variety = (String)salesDiscountModel.getValueAt(row, 4);
		    	LightAmountField volumeOfLiquid = new LightAmountField();
		    	volumeOfLiquid.setAmountFormat(Params.volumeOfLiquidFormat);
		    	String query =
		    		" select DISTINCT(VolumeOfLiquid)" +
		    		" from" +
		    		"   tblProduct" +
		    		" where" +
		    		"  BrandID = " + brandID;
		    	if (productCategoryID != 0) {
		        	query +=
		    			" and" +
		    			"    ProductCategoryID = " + productCategoryID;
		    	}
		    	// The variety filter is added only for a non-empty variety, and the value is
		    	// escaped and put in quotes.
		    	if (variety != null && !variety.equals("")) {
		        	query +=
		    			" and" +
		    			"    Variety = " + "'" + StringManager.SQLStringFormat(variety) + "'";
		    	}
		    	query +=
		    		" order by VolumeOfLiquid";
		    	ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		volumeOfLiquid.setAmount(resultSet.getFloat(1));
		    		// Zero volumes are left out. Each value is formatted with
		    		// Params.volumeOfLiquidFormat so it matches the text loadRecordSet and
		    		// setValueAt store for column 5.
		    		if (volumeOfLiquid.getAmount() != 0.0) bottleVolumes.addItem(volumeOfLiquid.getText());
		    	}
				resultSet.close();
        	}
	    	catch(SQLException e) { }
	    	catch(Exception e) { }
	    	bottleVolumes.setSelectedItem((String)value);
    		return bottleVolumes;
    	}
    	
    	public Component getComponent() {
    		return bottleVolumes;
    	}

    	public Object getCellEditorValue() {
    		return bottleVolumes.getSelectedItem();
    	}

    	public boolean isCellEditable(EventObject eo) {
    		return true;
    	}
    
    	public Font getFont() {
    		return bottleVolumes.getFont();
    	}
    
    	public void setFont(Font font) {
    		bottleVolumes.setFont(font);
    	}
    
    	public boolean shouldSelectCell(EventObject eo) {
    		return true;
    	}
    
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
    	
    	protected void fireEditingCanceled() {
    		ChangeEvent ce = new ChangeEvent(bottleVolumes);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
   			listeners.elementAt(i).editingCanceled(ce);
    		}
    	}
    
    	protected void fireEditingStopped() {
    		ChangeEvent ce = new ChangeEvent(bottleVolumes);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
  			listeners.elementAt(i).editingStopped(ce);
    		}
    	}
    }
    
    /**
     *  Table cell editor for handling alcohol by volume.
     */
    
    class AlcoholByVolumeCellEditor implements TableCellEditor {
    	JComboBox alcoholByVolumes;
    	protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
	
    	public AlcoholByVolumeCellEditor() {
    		alcoholByVolumes = new JComboBox();
		// Same immediate commit on selection as the volume editor.
		alcoholByVolumes.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent ae) {
	    			stopEditing();
	    		}
	    	});
    	}

    	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    		alcoholByVolumes.removeAllItems();
	    	alcoholByVolumes.addItem("");
	    	try {
		    	int brandID = 0;
		    	int productCategoryID = 0;
		    	if (salesDiscountModel.getValueAt(row, 2) != null) brandID = getBrandID((String)salesDiscountModel.getValueAt(row, 2));
		    	if (salesDiscountModel.getValueAt(row, 3) != null) productCategoryID = getProductCategoryID((String)salesDiscountModel.getValueAt(row, 3));
		    	String variety = (String)salesDiscountModel.getValueAt(row, 4);
		    	// No format is set, so the values match the text that loadRecordSet and setValueAt
		    	// store for column 6, which also use the default format.
		    	LightAmountField alcoholByVolume = new LightAmountField();
		    	String query =
		    		" select DISTINCT(AlcoholByVolume)" +
		    		" from" +
		    		"   tblProduct" +
		    		" where" +
		    		"  BrandID = " + brandID;
		    	if (productCategoryID != 0) {
		        	query +=
		    			" and" +
		    			"    ProductCategoryID = " + productCategoryID;
		    	}
		    	if (variety != null && !variety.equals("")) {
		        	query +=
		    			" and" +
		    			"    Variety = " + "'" + StringManager.SQLStringFormat(variety) + "'";
		    	}
		    	query +=
		    		" order by AlcoholByVolume";
		    	ResultSet resultSet = Params.db_statement.executeQuery(query);
		    	while (resultSet.next()) {
		    		alcoholByVolume.setAmount(resultSet.getFloat(1));
		    		// ABV values of zero are left out of the list, in line with loadRecordSet,
		    		// which shows a zero ABV as blank.
		    		if (alcoholByVolume.getAmount() != 0.0) alcoholByVolumes.addItem(alcoholByVolume.getText());
		    	}
				resultSet.close();
        	}
	    	catch(SQLException e) { }
	    	catch(Exception e) { }
	    	// A stored ABV not in the new list is rejected, and the blank entry stays selected.
	    	alcoholByVolumes.setSelectedItem((String)value);
    		return alcoholByVolumes;
    	}
    	
    	public Component getComponent() {
    		return alcoholByVolumes;
    	}

    	public Object getCellEditorValue() {
    		return alcoholByVolumes.getSelectedItem();
    	}

    	public boolean isCellEditable(EventObject eo) {
    		return true;
    	}
    
    	public Font getFont() {
    		return alcoholByVolumes.getFont();
    	}
    
    	public void setFont(Font font) {
    		alcoholByVolumes.setFont(font);
    	}
    
    	public boolean shouldSelectCell(EventObject eo) {
    		return true;
    	}
    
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
    	
    	protected void fireEditingCanceled() {
    		ChangeEvent ce = new ChangeEvent(alcoholByVolumes);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
   			listeners.elementAt(i).editingCanceled(ce);
    		}
    	}
    
    	protected void fireEditingStopped() {
    		ChangeEvent ce = new ChangeEvent(alcoholByVolumes);
    		for (int i = listeners.size() - 1; i >= 0; i--) {
   			listeners.elementAt(i).editingStopped(ce);
    		}
    	}
    }
    
    /**
     *  Class to display date cell data in a table.
     */
    
    class DateRenderer extends DefaultTableCellRenderer {
        DateFormat formatter;
        
        public DateRenderer() {
		// Text sits at the top of the cell, so dates line up with the other columns when the
		// header rows are taller.
		setVerticalAlignment(JLabel.TOP);
	}

        public void setValue(Object value) {
            // The formatter is created on first use with the default locale's default date style,
            // and then reused.
            if (formatter == null) formatter = DateFormat.getDateInstance();
            setText((value == null) ? "" : formatter.format(value));
        }
    }
    
    /**
     *  Combo box editor with auto completion for text fields.
     */
    
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {
    	/**
    	 * Supplies the text field shown inside the combo box. Every editor method works on that
    	 * field.
    	 */
    	private TextFieldList list;
    	private JComboBox cb;
    
    	AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
    		list = lst;
    		cb = chkbox;
    		list.addItemListener(new ItemListener() {
    			public void itemStateChanged(ItemEvent e) { }
    		});
    	}
    	
    	/**
    	 * The combo box shows the TextFieldList's auto-complete field as its editor, so typing
    	 * goes into that field.
    	 */
    	public Component getEditorComponent() {
	    	return list.getAutoCompleteField();
    	}

    	public void addActionListener(ActionListener l) {
    		list.getAutoCompleteField().addActionListener(l);
    	}

    	/**
    	 * Key listeners are attached to the auto-complete field. That is how the Tab listeners
    	 * added in setColumnCells see keys typed in the customer, group and brand cells.
    	 */
    	public void addKeyListener(KeyListener l) {
    		list.getAutoCompleteField().addKeyListener(l);
    	}

    	public void removeActionListener(ActionListener l) {}

    	public void selectAll() {}

    	/**
    	 * The combo box passes in the current cell value, which is expected to be a String or
    	 * null.
    	 */
    	public void setItem(Object item) {
    		list.getAutoCompleteField().setText((String)item);
    	}

    	public Object getItem() {
    		// The typed text becomes the cell value. A name that is not in the list is stored as
    		// typed, and save later maps it to ID 0.
    		return list.getAutoCompleteField().getText();
    	}

    	public Font getFont() {
    		return list.getAutoCompleteField().getFont();
    	}

    	public void setFont(Font f) {
    		list.getAutoCompleteField().setFont(f);
    	}
    }
}
