/*
 * Shows the product prices held for one price list in a seven-column table, lets the user add,
 * edit and delete them, and writes the changes to tblPriceListProduct. find(int) stores the price
 * list ID and has the inner model reload rows from tblPriceListProduct joined to tblProduct. The
 * rows come in the order set by sortColumn and sortDirection and, while Current price is selected,
 * only the row in force today for each product is kept. Edits pass through the model's setValueAt,
 * which records row indexes in modifiedRows until save(int) turns them into updates or inserts;
 * deletes run against the database at once and are committed. The owner passed as parent is
 * reached by reflection for actionSave, getCurrencyCode and getCurrencySymbol, and column widths,
 * renderers and editors are reapplied after each full model refresh.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The constructor builds the Current price radio button that the model's query reads, so no reload
 * can run before construction has finished.
 */
class PriceListProduct extends JPanel {
	
	/**
	 * Owner object; it must expose public no-argument methods named actionSave, getCurrencyCode
	 * and getCurrencySymbol, which are looked up by name on every call.
	 */
	private Object parent;
	/**
	 * Owner of most dialogs shown here; init and the case price check in the model use
	 * Params.frame instead.
	 */
	private JFrame parentFrame;
	
	/**
	 * The table reads its cells straight from this model, and scrollRowToVisible moves the scroll
	 * pane's viewport directly.
	 */
	private PriceListProductModel priceListProductModel = new PriceListProductModel();
	private JTable priceListProductTable = new JTable(priceListProductModel);
	private JScrollPane priceListProductTablePane = new JScrollPane(priceListProductTable);
	
	private JRadioButton currentPrice;
	private JRadioButton allPrices;
	private ButtonGroup showPrice;
	private JDatePicker startDatePicker;
	private JDatePicker endDatePicker;
	
	/**
	 * Model column index that picks the ORDER BY clause; 1 sorts by product description on the
	 * first load.
	 */
	private int sortColumn = 1;
	/**
	 * Appended as is to the ORDER BY clause, so it holds only "asc" or "desc".
	 */
	private String sortDirection = "asc";
	/**
	 * Price list whose rows are loaded, saved and deleted; set by find(int) and save(int) and read
	 * by every query the model builds.
	 */
	private int priceListID;
	
	private JButton deleteButton = new JButton(Images.deleteIcon);
	/**
	 * Last key pressed in one of the cell editors; the Tab handlers read its Shift state and then
	 * reset it to null.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Reference to the product chooser most recently opened by add.
	 */
	private ChooseProduct chooseProduct;
	
	/**
	 * One amount format with two decimals and thousands grouping, used by the price editor and by
	 * every formatter the model builds for columns 4 to 6.
	 */
	private AmountFieldFormat casePriceFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", true, false);
	
	/**
	 * Table settings are applied before the table goes into the layout; no data is loaded here, so
	 * callers run find(int) to fill it.
	 */
	PriceListProduct(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// create the table
		resultsTable();
		
		// layout the panel
		setLayout(new BorderLayout(0,5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(priceListProductTablePane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	// button controls
	private JPanel setupControlPanel() {
		// Add and delete sit on a left-aligned row beside the two price filter radio buttons; the
		// ButtonGroup keeps one filter selected, and choosing either reloads the table through
		// find().
		JButton addButton = new JButton(Images.addIcon);
			addButton.setMaximumSize(new Dimension(22,22));
			addButton.setPreferredSize(new Dimension(22,22));
			addButton.setToolTipText("Add record");
			addButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
				add();
			}});
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		// Errors from delete, including the case where no row is selected, end up in an error
		// dialog instead of going further up.
		deleteButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
			try {
				delete();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}});
		currentPrice = new JRadioButton(" Current price", true);
			// Choosing a filter reloads at once; executeQuery reads currentPrice.isSelected to
			// decide whether to drop rows not in force today.
			currentPrice.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) {
			find();
		}});
		allPrices = new JRadioButton(" All prices", false);
			allPrices.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) {
			find();
		}});
		showPrice = new ButtonGroup();
			showPrice.add(currentPrice);
			showPrice.add(allPrices);
		JPanel controlPanel = new JPanel();
			controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
			controlPanel.add(addButton);
			controlPanel.add(deleteButton);
			controlPanel.add(new JLabel("  "));
			controlPanel.add(currentPrice);
			controlPanel.add(allPrices);
		return controlPanel;
	}
	
	// format the table
	private void resultsTable() {
		// The header listener below turns a single click on a column header into a new sort order
		// and a reload.
		priceListProductTable.setPreferredScrollableViewportSize(new Dimension(760, 400));
		setColumnSizes();
		setColumnCells();
		priceListProductTable.setShowHorizontalLines(false);
		// add table header listener for sorting
		JTableHeader th = priceListProductTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = priceListProductTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column and that -1 passes
				// through the model conversion, so such clicks are ignored; the view index is
				// converted because columns may have been dragged into another order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = priceListProductTable.convertColumnIndexToModel(viewColumn);
				if(e.getClickCount() == 1 && column != -1) {
					try {
						// if modified ask to save
						if (modified()) {
							int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							if (option == JOptionPane.YES_OPTION) {
								actionSave();
							} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
								return;
							}
						}
						// Clicking the current sort column flips the direction, and any other
						// column starts ascending. Example: sorted by description asc, a click on
						// description gives desc, then a click on start date gives start date asc.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) {
								sortDirection="desc";
							} else {
								sortDirection="asc";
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
	// set the column default sizes
	private void setColumnSizes() {
		TableColumn column = null;
		// product code
		column = priceListProductTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		// product description
		column = priceListProductTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(280);
		// start date
		column = priceListProductTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
		// end date
		column = priceListProductTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		// under bond case price
		column = priceListProductTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);
		// case duty
		column = priceListProductTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(80);
		// duty paid case price
		column = priceListProductTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(80);
		// set the column header height to suit multi line headers
		JTableHeader header = priceListProductTable.getTableHeader();
		// A height of 32 leaves room for the two-line headers built with <br> in the model's
		// column names.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}
	// set cell renderer and editor
	private void setColumnCells() {
		// table header tooltip
		TableCellRenderer headerRenderer = priceListProductTable.getTableHeader().getDefaultRenderer();
		// Tooltip and centring are set only when the look and feel supplies a
		// DefaultTableCellRenderer for the header, and that one tooltip then shows over every
		// header cell.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Price List Product Prices");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		// product code
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		priceListProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// product description
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		priceListProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		// start date
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Start date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		priceListProductTable.getColumnModel().getColumn(2).setCellRenderer(dateRenderer);
		// Before committing, the start date editor fills a missing month or year from
		// Params.getCurrentDate(), so typing only a day gives that day in the current month and
		// year; if the current date cannot be read, the entry is committed as it was.
		startDatePicker = new JDatePicker(){
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						// do nothing
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						// do nothing
					}
				}
				super.commitEdit();
			}
		};
			startDatePicker.setDateFormat(3);
			startDatePicker.setEditable(true);
			// Tab moves from the start date to the end date of the same row and Shift-Tab back to
			// the case price, so the keyboard cycles through the editable columns 2, 3 and 4; the
			// event is consumed so the table does not also move the focus.
			startDatePicker.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(priceListProductTable.getSelectedRow(), 4);
						} else {
				        	editCell(priceListProductTable.getSelectedRow(), 3);
						}
			        	lastKeyEvent = null;
					}
				}
			});
		// The wrapper makes the table show the picker while column 2 is being edited.
		javax.swing.table.TableCellEditor dateEditor = JDatePicker.createTableCellEditor(startDatePicker);
		priceListProductTable.getColumnModel().getColumn(2).setCellEditor(dateEditor);
		
		// end date
		dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("End date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		priceListProductTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
		// Same month and year filling as the start date picker.
		endDatePicker = new JDatePicker(){
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						// do nothing
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						// do nothing
					}
				}
				super.commitEdit();
			}
		};
			endDatePicker.setDateFormat(3);
			endDatePicker.setEditable(true);
			// From the end date, Tab goes on to the case price and Shift-Tab back to the start
			// date.
			endDatePicker.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(priceListProductTable.getSelectedRow(), 2);
						} else {
				        	editCell(priceListProductTable.getSelectedRow(), 4);
						}
			        	lastKeyEvent = null;
					}
				}
			});
		dateEditor = JDatePicker.createTableCellEditor(endDatePicker);
		priceListProductTable.getColumnModel().getColumn(3).setCellEditor(dateEditor);
		
		// under bond case price
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Under bond case price");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		priceListProductTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		// The case price editor takes the owner's currency symbol; if the owner cannot supply one,
		// the format keeps its existing symbol.
		AmountField casePrice = new AmountField();
		casePrice.setAmountFormat(casePriceFormat);
		try {
			casePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
		} catch (Exception e) {
			// do nothing
		}
		// One click starts editing; Tab from the price wraps to the start date of the same row,
		// and Shift-Tab goes back to the end date.
		CellEditor editor = new CellEditor(casePrice);
			editor.setClickCountToStart(1);
			editor.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke;
					if (ke != null && ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(priceListProductTable.getSelectedRow(), 3);
						} else {
				        	editCell(priceListProductTable.getSelectedRow(), 2);
						}
			        	lastKeyEvent = null;
					}
				}
			});
		priceListProductTable.getColumnModel().getColumn(4).setCellEditor(editor);
		
		// case duty
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Case duty");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		priceListProductTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		
		// duty paid case price
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Duty paid case price");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		priceListProductTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
	}
	
	// ensure that the row is scrolled to within visible view
	private void scrollRowToVisible(int row) {
		// Places the row's top edge at the top of the view, even when the row was already visible.
		JViewport viewport = priceListProductTablePane.getViewport();
		Rectangle rect = priceListProductTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
	}
	// edit cell, find the cell editor and set focus on the editor
	private void editCell(final int row, final int column) {
		// Deferred with invokeLater so the edit starts after the event now being handled, such as
		// the Tab key press or a rejected case price, has been processed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				priceListProductTable.editCellAt(row, column);
				priceListProductTable.requestFocus();
				// The date columns focus their picker directly; any other column is taken to use a
				// DefaultCellEditor, whose component gets the focus.
				if (column == 2) {
					startDatePicker.requestFocus();
				} else if (column == 3) {
					endDatePicker.requestFocus();
				} else {
					((javax.swing.DefaultCellEditor)priceListProductTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}
	
	// reflection methods
	// database save
	private void actionSave() throws Exception {
		try {
			// Null parameter types and arguments select and call a public no-argument method; an
			// exception thrown inside the owner's method is unwrapped from
			// InvocationTargetException and rethrown as is.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			java.lang.reflect.Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		} 
	}
	// get the currency code
	private String getCurrencyCode() throws Exception {
		try {
			// Same reflective lookup as actionSave; the result is cast to String, and callers
			// compare it to a currency code ignoring case.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			java.lang.reflect.Method getCurrencyCodeMethod = parent.getClass().getMethod("getCurrencyCode", parameterTypes);
			return (String) getCurrencyCodeMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		} 
	}
	// get the currency symbol
	private String getCurrencySymbol() throws Exception {
		try {
			// Same reflective lookup; every caller catches the failure and keeps the format's
			// existing symbol.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			java.lang.reflect.Method getCurrencySymbolMethod = parent.getClass().getMethod("getCurrencySymbol", parameterTypes);
			return (String) getCurrencySymbolMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		} 
	}
	
	// initialize
	public void init() {
		// The delete button stays off unless Params.deleteRecordsEnabled returns true; if that
		// check throws, the error is shown and the button stays disabled.
		boolean deleteRecords = false;
		try {
			deleteRecords = Params.deleteRecordsEnabled();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		deleteButton.setEnabled(deleteRecords);
	}
	
	// clear the table
	public void clear() {
		// Emptying the model fires a structure change, so widths, renderers and editors must be
		// set again.
		priceListProductModel.clear();
		setColumnSizes();
		setColumnCells();
	}
	// run
	public void find(int priceListID) {
		this.priceListID = priceListID;
		find();
	}
	private void find() {
		try {
			// fireTableChanged(null) inside executeQuery makes the table rebuild its columns from
			// the model and clear the selection, dropping widths, renderers and editors, so they
			// are reapplied after every reload.
			priceListProductModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// When rows came back, the first one is selected and the table takes the focus so the
		// keyboard works straight away; otherwise the model is left empty.
		if (priceListProductModel.getRowCount() < 1) {
			priceListProductModel.clear();
			priceListProductModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			priceListProductTable.addRowSelectionInterval(0,0);
			priceListProductTable.requestFocus();
		}
	}
	
	// add a new row
	private void add() {
		// A running edit is stopped first so its value reaches the model before any rows are
		// inserted.
		if (priceListProductTable.isEditing()) {
			priceListProductTable.getCellEditor().stopCellEditing();
		}
		chooseProduct = new ChooseProduct(this, parentFrame, 1, 0L, 0, 0L);
	}
	/**
	 * Inserts one new, unsaved row per product ID, filling code, description and case duty from
	 * tblProduct; start date, end date and case price stay empty until entered, and save rejects a
	 * row without a start date or case price.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception {
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(casePriceFormat);
		boolean localCcy = false;
		// Case duty counts only when the owner's currency is the local one, GBP for location 0 and
		// EUR for location 1; for any other location or currency it is shown as zero.
		if (Params.location == 0) {
			if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("GBP")) {
				localCcy = true;
			}
		} else if (Params.location == 1) {
			if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("EUR")) {
				localCcy = true;
			}
		}
		for (int i=0; i < productIDs.size(); i++) {
			long productID = productIDs.elementAt(i);
			String productCode = null;
			String description = null;
			// Reset for each product, so an ID with no tblProduct row gets zero duty and a null
			// code and description.
			caseDuty.setAmount(0d);
			// Define database query string
			String query = " select ProductCode, " +
						   "        Description, " +
						   "        CaseDuty " +
						   "from   tblProduct " +
						   "where  ID = " + productID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);
					caseDuty.setAmount(resultSet.getFloat(3));
					if (productCode != null) {
						productCode = productCode.trim();
					}
					if (description != null) {
						description = description.trim();
					}
					if (!localCcy) {
						caseDuty.setAmount(0d);
					}
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Each row goes just after the selected row, or at the top when none is selected. The
			// insert fires a structure change that clears the selection, and the new row is
			// selected below, so several products land one after another: with row 2 selected, the
			// first goes to 3 and the next to 4.
			int rowId = 0;
			if (priceListProductTable.getSelectedRowCount() > 0) {
				rowId = priceListProductTable.getSelectedRow();
				rowId++;
			}
			priceListProductModel.addRow(rowId);
			// The product ID in key 1 is what save writes; key 0 stays null, which marks the row
			// as never saved.
			priceListProductModel.setKeyValueAt(new Long(productID), rowId, 1);
			// These calls also mark the row modified; only a column 4 change recomputes the
			// duty-paid price, so column 6 stays empty here.
			priceListProductModel.setValueAt(productCode, rowId, 0);
			priceListProductModel.setValueAt(description, rowId, 1);
			priceListProductModel.setValueAt(caseDuty.getText(), rowId, 5);
			setColumnSizes();
			setColumnCells();
			priceListProductTable.addRowSelectionInterval(rowId,rowId);
			scrollRowToVisible(rowId);
		}
	}
	
	// save
	public void save(int priceListID) throws Exception {
		this.priceListID = priceListID;
		save();
	}
	private void save() throws Exception {
		// Stopping an open edit commits the value being typed, so it is part of the save.
		if (priceListProductTable.isEditing()) {
			priceListProductTable.getCellEditor().stopCellEditing();
		}
		try {
			// No commit is issued here for saves, unlike delete.
			priceListProductModel.save();
		} catch(Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	// delete
	private void delete() throws Exception {
		// An open edit is closed before the confirmation, so no editor is left on a row that is
		// being removed.
		if (priceListProductTable.isEditing()) {
			priceListProductTable.getCellEditor().stopCellEditing();
		}
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}
		int rowId = 0;
		if (priceListProductTable.getSelectedRowCount() > 0) {
			rowId = priceListProductTable.getSelectedRow();
			int selectRows[] = priceListProductTable.getSelectedRows();
			// Selected rows are removed from the highest index down, so each removal leaves the
			// indexes still to be handled unchanged. Example: with rows 1 and 3 selected, 3 goes
			// first and row 1 is still row 1.
			for (int i=priceListProductTable.getSelectedRowCount()-1; i>=0; i--) {
				rowId = selectRows[i];
				try {
					priceListProductModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above is selected, or row 0 when the top row went, so
				// a selection remains while rows are left.
				if (priceListProductModel.getRowCount() > 0) {
					priceListProductTable.clearSelection();
					if (rowId == 0) {
						priceListProductTable.addRowSelectionInterval(0,0);
					} else {
						priceListProductTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
			// commit changes
			try {
				// Deletes reach the database as each row is removed and are committed together
				// here; if the commit fails, a rollback is tried and the error shown, while the
				// rows are already gone from the table.
				Params.db.commit();
			} catch(Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {
					// do nothing
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Shown to the user by the delete button's listener.
			throw new Exception("No Row Selected");
		}
	}
	// check if modified
	public boolean modified() {
		// True while any row has been added or edited since the last load, clear or save.
		return priceListProductModel.modified();
	}
	
	// refresh
	public void refresh() {
		find();
	}
	
	/**
	 * Keeps two parallel vectors: rows holds the seven display values per row, and keys holds the
	 * tblPriceListProduct ID and the product ID for the same row. modifiedRows lists indexes
	 * changed since the last load, clear or save, and is renumbered whenever rows are inserted or
	 * removed.
	 */
	class PriceListProductModel extends AbstractTableModel {
		String query;
		ResultSet resultSet;
		/**
		 * HTML labels let the headers wrap onto two lines.
		 */
		String [] columnNames = {"<html><div align=center><small>Product Code</small></div></html>",
				 				 "<html><div align=center><small>Product Description</small></div></html>",
								 "<html><div align=center><small>Start Date</small></div></html>",
								 "<html><div align=center><small>End Date</small></div></html>",
								 "<html><div align=center><small>Under Bond<br>Case Price</small></div></html>",
								 "<html><div align=center><small>Case Duty</small></div></html>",
								 "<html><div align=center><small>Duty Paid<br>Case Price</small></div></html>"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		// constructor
		public PriceListProductModel() {
		}
		// run query
		public void executeQuery() throws Exception {
			// Every reload starts fresh and drops pending changes, which is why callers offer to
			// save first.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			LightDateField startDate = new LightDateField();
			LightDateField endDate = new LightDateField();
			LightAmountField underBondCasePrice = new LightAmountField();
			LightAmountField caseDuty = new LightAmountField();
			LightAmountField dutyPaidCasePrice = new LightAmountField();
			// formatters
			startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			underBondCasePrice.setAmountFormat(casePriceFormat);
			// Each formatter takes the owner's currency symbol when it is available; on failure
			// the format keeps its existing symbol.
			try {
				underBondCasePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
			} catch (Exception e) {
				// do nothing
			}
			caseDuty.setAmountFormat(casePriceFormat);
			try {
				caseDuty.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
			} catch (Exception e) {
				// do nothing
			}
			dutyPaidCasePrice.setAmountFormat(casePriceFormat);
			try {
				dutyPaidCasePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
			} catch (Exception e) {
				// do nothing
			}
			
			// Today's date in database form, used by the Current price filter.
			LightDateField today = new LightDateField();
				today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				today.setDate(Params.getCurrentDate());
				
			boolean localCcy = false;
			if (Params.location == 0) {
				if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("GBP")) {
					localCcy = true;
				}
			} else if (Params.location == 1) {
				if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("EUR")) {
					localCcy = true;
				}
			}
			
			// Joins each price row to its product for the chosen price list; the sort column adds
			// at most one ORDER BY clause, and column 6 adds none, leaving the database's order.
			query = " select tblPriceListProduct.ID, " +
					"        tblProduct.ID, " +
					"        tblProduct.ProductCode, " +
					"        tblProduct.Description, " +
					"        tblPriceListProduct.StartDate, " +
					"        tblPriceListProduct.EndDate, " +
					"        tblPriceListProduct.CasePrice, " +
					"        tblProduct.CaseDuty " +
					"from   tblPriceListProduct, " +
					"	    tblProduct " +
					"where  tblProduct.ID = tblPriceListProduct.ProductID " +
					"and    tblPriceListProduct.PriceListID = " + priceListID;
			if (sortColumn == 0) {
				query = query + " order by tblProduct.ProductCode " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblProduct.Description " + sortDirection;
			}
			if (sortColumn == 2) {
				query = query + " order by tblPriceListProduct.StartDate " + sortDirection;
			}
			if (sortColumn == 3) {
				query = query + " order by tblPriceListProduct.EndDate " + sortDirection;
			}
			if (sortColumn == 4) {
				query = query + " order by tblPriceListProduct.CasePrice " + sortDirection;
			}
			if (sortColumn == 5) {
				query = query + " order by tblProduct.CaseDuty " + sortDirection;
			}
			try {
				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					int ID = resultSet.getInt(1);
					long productID = resultSet.getLong(2);
					String productCode = resultSet.getString(3);
					String productDescription = resultSet.getString(4);
					startDate.setDate(resultSet.getDate(5));
					endDate.setDate(resultSet.getDate(6));
					underBondCasePrice.setAmount(resultSet.getFloat(7));
					caseDuty.setAmount(resultSet.getFloat(8));
						if (productCode != null) {
							productCode = productCode.trim();
						}
						if (productDescription != null) {
							productDescription = productDescription.trim();
						}
						// Case duty is zeroed for a foreign currency before the duty-paid price is
						// summed. Example: 120.00 under bond plus 35.50 duty gives 155.50, or
						// 120.00 when the currency is not local.
						if (!localCcy) {
							caseDuty.setAmount(0d);
						}
						dutyPaidCasePrice.setAmount(underBondCasePrice.getAmount() + caseDuty.getAmount()); 
					// With Current price selected, a second query finds the row in force today for
					// this product, latest start date first and then latest end date, and only
					// that row is kept. When nothing is in force, currentID stays 0 and the row is
					// kept only if its own ID is 0. A separate statement is used because the outer
					// result set is still being read.
					if (currentPrice.isSelected()) {
						long currentID = 0;
						String query2 = " select ID from   tblPriceListProduct" +
									    " where  PriceListID = " + priceListID +
									    " and    ProductID = " + productID +
									    " and    StartDate <= " + today.getDBQueryDate() +
									    " and    (EndDate is null or EndDate >= " + today.getDBQueryDate() + ") " +
									    " order by StartDate desc, EndDate desc";
						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						if (resultSet2.next()) {
							currentID = resultSet2.getLong(1);
						}
						resultSet2.close();
						if (ID != currentID) {
							continue;
						}
					}
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(productCode);
					newRow.addElement(productDescription);
					// An empty formatted date becomes a null cell, which the renderer shows as
					// blank and save rejects for the start date.
					if (startDate.getText().equals("")) {
						newRow.addElement(null);
					} else {
						newRow.addElement(startDate.getDate().getTime());
					}
					if (endDate.getText().equals("")) {
						newRow.addElement(null);
					} else {
						newRow.addElement(endDate.getDate().getTime());
					}
					newRow.addElement(underBondCasePrice.getText());
					newRow.addElement(caseDuty.getText());
					newRow.addElement(dutyPaidCasePrice.getText());
					rows.addElement(newRow);
					// The key row is added in step with the data row, so both vectors share
					// indexes.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					newKey.addElement(new Long(productID));
					keys.addElement(newKey);
				}
				resultSet.close();
				try {
					// A null event makes the table treat this as a structure change.
					fireTableChanged(null);
				} catch(Exception e) {
					// do nothing;
				}
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		// clear the table
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch(Exception e) {
				// do nothing;
			}
		}
		// add a row
		public void addRow(int rowId) {
			// Pending indexes at or after the insert point move down by one so they still name the
			// same rows. Example: modified {2, 5} with an insert at 3 gives {2, 6}, then 3 is
			// added for the new row.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1), i);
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
			// Seven empty cells and two null keys; the null ID marks the row as not yet in the
			// database.
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch(Exception e) {
				// do nothing
			}
		}
		// delete a row
		public void deleteRow(int rowId) throws Exception {
			// delete the database record
			try {
				// Only rows found in the database are deleted there; a new, unsaved row is just
				// dropped from the model.
				if (checkDBRow(rowId)) {
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String delete = " delete from tblPriceListProduct " +
								    " where  PriceListID = " + priceListID +
								    " and    ID = " + ID;
					Params.db_statement.executeUpdate(delete);
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}
			// remove modified record
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// remove is given an Integer object, so Vector removes that value, not the element
				// at that index.
				modifiedRows.remove(new Integer(rowId));
			}
			// renumber modified rows
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}
			// delete record
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// This fires a row event, not a structure change, so the columns keep their settings.
			fireTableRowsDeleted(rowId, rowId);
		}
		// save changes
		public void save() throws Exception {
			// save changes to the database
			String saveStatement = "";
			// Formatters are built once and reused for every pending row to turn cell values into
			// SQL text.
			LightDateField startDate = new LightDateField();
			LightDateField endDate = new LightDateField();
			LightAmountField casePrice = new LightAmountField();
			// formatters
			startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			casePrice.setAmountFormat(casePriceFormat);
			try {
				casePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
			} catch (Exception e) {
				// do nothing
			}
			// row loop
			for (int row = 0; row < modifiedRows.size(); row++) {
				// Each listed row is checked before it is written: a missing start date or blank
				// case price stops the save with a message, and rows earlier in the list have by
				// then already been written.
				int rowId = modifiedRows.elementAt(row).intValue();
				// required fields
				if ((Date)getValueAt(rowId, 2) == null) {
					throw new Exception("Please enter a start date");
				}
				if (((String)getValueAt(rowId, 4) == null) || ((String)getValueAt(rowId, 4)).equals("")) {
					throw new Exception("Please enter a case price");
				}
				
				// load the row values into the formatters
				long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				try {
					startDate.setDate((Date)getValueAt(rowId, 2));
				} catch (Exception e) {
					// do nothing
				}
				try {
					endDate.setDate((Date)getValueAt(rowId, 3));
				} catch (Exception e) {
					// do nothing
				}
				try {
					casePrice.setAmount((String)getValueAt(rowId, 4));
				} catch (Exception e) {
					// do nothing
				}
				// update existing record
				int ID = 0;
				try {
					// An ID found in the database means update; a null or unknown ID means insert
					// with a new ID, which is stored in key 0 at once so a later save updates it
					// instead of inserting again.
					if (checkDBRow(rowId)) {
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblPriceListProduct " +
						" set    ProductID = " + productID +
						",		 StartDate = " + startDate.getDBDate() +
						",       EndDate = " + endDate.getDBDate() +
						",		 CasePrice = " + casePrice.getAmount() +
						" where  PriceListID = " + priceListID +
						" and    ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					} else {
						// add new record
						try {
							// IDs are numbered within the price list, not across the whole table.
							ID = getID();
							setKeyValueAt(new Integer(ID),rowId,0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblPriceListProduct " +
										"  (PriceListID, " +
										"   ID, " +
										"   ProductID, " +
										"   StartDate, " +
										"   EndDate, " +
										"   CasePrice) " +
										"values (" + priceListID + "," + ID + "," +
										"        " + productID + "," +
										"        " + startDate.getDBDate() + "," +
										"        " + endDate.getDBDate() + "," +
										"        " + casePrice.getAmount() + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// Cleared only after every row has been written; an exception leaves the list intact,
			// so those rows still count as modified.
			modifiedRows = new Vector<Integer>();
		}
		// check if row exists in the database
		private boolean checkDBRow(int rowId) throws Exception {
			// A null ID answers false without a query; otherwise existence is tested within this
			// price list, so an ID that belongs only to another list counts as new.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				try {
					String query = " select 0 " +
								   " from   tblPriceListProduct " +
								   " where  PriceListID = " + priceListID +
								   " and    ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch(SQLException ex) {
					throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}
		// get the ID number of the next new record
		public int getID() throws Exception {
			// The next ID is the largest ID in this price list plus one; with no rows MAX gives
			// SQL NULL, which getInt reads as 0, so the first ID is 1. Example: highest 12 gives
			// 13.
			int ID = 0;
			String query = " select MAX(ID) " +
						   " from   tblPriceListProduct " +
						   " where  PriceListID = " + priceListID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
				}
				resultSet.close();
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			ID++;
			return ID;
		}
		// column count
		@Override public int getColumnCount() { 
			return columnNames.length; 
		}
		// row count
		@Override public int getRowCount() { 
			return rows.size(); 
		}
		// get column name
		@Override public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column]; 
			} else {
				return "";
			}
		}
		// get column class
		@Override public Class getColumnClass(int column) {
			// Declared classes match what the cells hold: Date for the two date columns and
			// formatted text for the amounts.
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return Date.class;
			}
			if (column == 3) {
				return Date.class;
			}
			if (column == 4) {
				return String.class;
			}
			if (column == 5) {
				return String.class;
			}
			if (column == 6) {
				return String.class;
			}
			return Object.class;
		}
		// is cell editable
		@Override public boolean isCellEditable(int row, int column) {
			// Only the two dates and the under-bond price are editable; code and description come
			// from the product, and duty and duty-paid price are loaded or derived.
			if (    column == 0 
				 || column == 1
				 || column == 5
				 || column == 6) {
				return false;
			}
			return true;
		} 
		// get data object value at column
		@Override public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		// get value of key object at column
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		// set data object value at column
		@Override public void setValueAt(Object value, int row, int column) {
			// add record to the modified rows vector
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			// format the case price input
			if (column == 4) {
				// A typed case price is parsed and replaced by its formatted text; input that
				// cannot be parsed shows the error, reopens the editor and leaves the old value in
				// place.
				LightAmountField casePrice = new LightAmountField();
				casePrice.setAmountFormat(casePriceFormat);
				try {
					casePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
				} catch (Exception e) {
					// do nothing
				}
				try {
					casePrice.setAmount((String) value);
					value = casePrice.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			// set the value
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
			
			// update duty paid case price
			if (column == 4) {
				LightAmountField underBondCasePrice = new LightAmountField();
				LightAmountField caseDuty = new LightAmountField();
				LightAmountField dutyPaidCasePrice = new LightAmountField();
				underBondCasePrice.setAmountFormat(casePriceFormat);
				try {
					underBondCasePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
				} catch (Exception e) {
					// do nothing
				}
				caseDuty.setAmountFormat(casePriceFormat);
				try {
					caseDuty.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
				} catch (Exception e) {
					// do nothing
				}
				dutyPaidCasePrice.setAmountFormat(casePriceFormat);
				try {
					dutyPaidCasePrice.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
				} catch (Exception e) {
					// do nothing
				}
				try {
					underBondCasePrice.setAmount((String)getValueAt(row, 4));
				} catch (Exception e) {
					// do nothing
				}
				try {
					caseDuty.setAmount((String)getValueAt(row, 5));
				} catch (Exception e) {
					// do nothing
				}
				dutyPaidCasePrice.setAmount(underBondCasePrice.getAmount() + caseDuty.getAmount()); 
				// This call writes column 6 only, so it does not recompute again.
				setValueAt(dutyPaidCasePrice.getText(), row, 6);
			}
		}
		// set value of key object at column
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}
		
		// check if modified
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			}
			return true;
		}
	}
	
	// set up the date cell renderer
	class DateRenderer extends DefaultTableCellRenderer {
		/**
		 * Built on the first value rendered, giving the default-locale date format once per
		 * renderer.
		 */
		DateFormat formatter;

		public DateRenderer() { 
			super();
			setVerticalAlignment(TOP);
		}

		@Override public void setValue(Object value) {
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			// Null cells render as empty text instead of going to the formatter.
			setText((value == null) ? "" : formatter.format(value));
		}
	}

}
