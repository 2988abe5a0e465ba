/*
 * Shows one customer's marketing invoices from tblMarketingInvoice in an editable Swing table,
 * loaded 200 rows at a time, with add and delete buttons, sorting by header click and back/forward
 * paging. The inner model re-runs its select for every page. It keeps the displayed values in
 * rows, the database IDs in a parallel keys vector and the indexes of edited rows in modifiedRows,
 * and turns those into update or insert statements on save. The model reads the panel's
 * customerID, sortColumn and sortDirection when it builds its SQL, so find(long) and save(long)
 * set customerID first. When the model fires a null change event, JTable rebuilds its columns, so
 * callers re-run setColumnSizes and setColumnCells afterwards.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class CustomerMarketingInvoices extends JPanel {

	// table scroll panel
	private JTable customerMarketingInvoicesTable;
	private JScrollPane customerMarketingInvoicesTableScrollPane;
	private CustomerMarketingInvoicesModel customerMarketingInvoicesModel;
	/**
	 * Created in setupNavigationPanel, so it is null until the constructor has run that step; find
	 * and clear depend on it being set.
	 */
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel;
	
	/**
	 * Model column index that executeQuery maps to an order by clause; 0 sorts by InvoiceDate.
	 */
	private int sortColumn;
	/**
	 * Either "asc" or "desc"; it is appended to the SQL text as it stands.
	 */
	private String sortDirection;

	/**
	 * Replaced on every setColumnCells call, so it always refers to the picker inside the current
	 * column 0 editor, which editCell focuses directly.
	 */
	private JDatePicker datePicker;
	private JButton deleteButton;
	
	/**
	 * Must have a public no-argument actionSave method, which actionSave below finds and calls by
	 * reflection.
	 */
	private Object parent;
	private JFrame parentFrame;
	
	/**
	 * Set by each editor key listener on every key press and reset to null once a Tab has been
	 * handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Used in the select and count queries and written into every inserted row; clear sets it back
	 * to 0.
	 */
	private long customerID;

	/**
	 * The model and table are created before resultsTable configures the columns and header
	 * listener, and the navigation buttons only exist once setupNavigationPanel has run.
	 */
	CustomerMarketingInvoices(Object parentObject, JFrame pFrame) {
		
		super();

		parent = parentObject;
		parentFrame = pFrame;

		customerMarketingInvoicesModel = new CustomerMarketingInvoicesModel();
		customerMarketingInvoicesTable = new JTable(customerMarketingInvoicesModel);
		customerMarketingInvoicesTableScrollPane = new JScrollPane(customerMarketingInvoicesTable);
		navigateBack = null;
		navigateForward = null;
		deleteButton = new JButton(Images.deleteIcon);
		navigateLabel = new JLabel();

		// The initial order is newest invoice first; the first click on the Date header flips it
		// to ascending.
		sortColumn = 0;
		sortDirection = "desc";

		resultsTable();
		
		this.setLayout(new BorderLayout(0,5));
		this.add(setupControlPanel(), BorderLayout.NORTH);
		this.add(customerMarketingInvoicesTableScrollPane, BorderLayout.CENTER);
		this.add(setupNavigationPanel(), BorderLayout.SOUTH);
		
		this.setBorder(new EmptyBorder(10,10,10,10));

	}
	/**
	 * Builds the add and delete buttons. A failure in delete, including the "No Row Selected"
	 * case, is shown in an error dialog over parentFrame rather than passed further up.
	 */
	private JPanel setupControlPanel() {
		
		// set up the add button
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener
		(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						add();
					}
				}
		);
		
		// delete button
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener
		(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							delete();
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
		);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);

		return controlPanel;
	}
	
	// set up the results table
	private void resultsTable() {

		// A 50-pixel preferred height keeps the table short; the BorderLayout centre gives it any
		// extra space.
		customerMarketingInvoicesTable.setPreferredScrollableViewportSize(new Dimension(780, 50));

		setColumnSizes();
		setColumnCells();

		customerMarketingInvoicesTable.setShowHorizontalLines(false);
		JTableHeader th = customerMarketingInvoicesTable.getTableHeader();
		th.addMouseListener(
				new MouseAdapter() {
					// The click's x position is turned into a view column and then a model column,
					// so the sort still follows the right field if columns are dragged into a new
					// order.
					public void mouseClicked(MouseEvent e) {
						TableColumnModel columnModel = customerMarketingInvoicesTable.getColumnModel();
						int viewColumn = columnModel.getColumnIndexAtX(e.getX());
						int column = customerMarketingInvoicesTable.convertColumnIndexToModel(viewColumn);
						if ((e.getClickCount() == 1) && (column != -1)) {
							try {
								// Only Yes saves. No, Cancel or closing the dialog go straight on
								// to the re-query, and its nextRecordSet replaces the rows and
								// clears modifiedRows. If the save throws, the catch below shows
								// the error and the sort settings stay unchanged.
								if (modified()) {
									int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
											"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
									if (option == JOptionPane.YES_OPTION)
										actionSave();
								}
								// Clicking the current sort column flips its direction, and a
								// different column always starts ascending. For example, with Date
								// descending, a click on Date gives Date ascending, and a later
								// click on Amount gives Amount ascending.
								if (column == sortColumn) {
									if (sortDirection.equals("asc"))
										sortDirection = "desc";
									else
										sortDirection = "asc";
								}
								else
									sortDirection = "asc";
								sortColumn = column;
								find();
							}
							catch (Exception ex) {
								JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
										"Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
		);

	}
	
	/**
	 * Builds the paging row: a "Records x to y [of n]" label on the left and back/forward buttons
	 * on the right. Both buttons start disabled until find has loaded a page.
	 */
	private JPanel setupNavigationPanel() {

		// results navigation
		// back and forward navigation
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

		navigateBack.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Loading a page fires a null table event, which rebuilds the columns and
						// clears the selection. That is why the widths, renderers, editors and the
						// first-row selection are applied again below.
						customerMarketingInvoicesModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						customerMarketingInvoicesTable.addRowSelectionInterval(0,0);
						// Back is usable only when the page does not start at the first record,
						// and Forward only while the model has not reached the end of the result.
						if (customerMarketingInvoicesModel.getFirstRecordSetRow() == 1)
							navigateBack.setEnabled(false);
						else
							navigateBack.setEnabled(true);
						if (customerMarketingInvoicesModel.getEndOfRecords())
							navigateForward.setEnabled(false);
						else
							navigateForward.setEnabled(true);
					}
					catch (Exception e) {
						JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		navigateForward.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						customerMarketingInvoicesModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						customerMarketingInvoicesTable.addRowSelectionInterval(0,0);
						if (customerMarketingInvoicesModel.getFirstRecordSetRow() == 1)
							navigateBack.setEnabled(false);
						else
							navigateBack.setEnabled(true);
						if (customerMarketingInvoicesModel.getEndOfRecords())
							navigateForward.setEnabled(false);
						else
							navigateForward.setEnabled(true);
					}
					catch (Exception e) {
						JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two columns with no fixed row count give the label and the button panel equal halves of
		// the width.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
		
	}

	/**
	 * Preferred widths of 80, 80, 80 and 530 add up to 770, close to the 780-pixel viewport set in
	 * resultsTable. Any rebuild of the columns resets them, so this runs after each such change.
	 */
	private void setColumnSizes() {

		TableColumn column = null;

		column = customerMarketingInvoicesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		
		column = customerMarketingInvoicesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = customerMarketingInvoicesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = customerMarketingInvoicesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(530);

	}

	/**
	 * Installs the renderer and editor for each of the four columns. The Tab listeners link the
	 * editors in a cycle 0, 1, 2, 3 and back to 0 on the same row, and Shift+Tab runs the cycle
	 * backwards.
	 */
	private void setColumnCells() {

		MyDefaultCellRenderer renderer = null;
		TableCellEditor editor = null;

		TableCellRenderer headerRenderer = customerMarketingInvoicesTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by all header cells, so the tooltip and centring
		// apply to every column title; anything other than a DefaultTableCellRenderer is left as
		// it is.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Marketing Invoices");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// invoice date
		DateRenderer dRenderer = new DateRenderer();
		dRenderer.setToolTipText("Invoice date");
		dRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		customerMarketingInvoicesTable.getColumnModel().getColumn(0).setCellRenderer(dRenderer);

		// datePicker, filling in a missing month or year from the current date
		datePicker = new JDatePicker()
		{
			// A failure while reading the current date leaves that field unset and the commit
			// still goes ahead. For example, entering only a day fills in the current month and
			// year.
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		datePicker.setDateFormat(DateFormat.SHORT);
		datePicker.setEditable(true);
		// Consuming the Tab stops the table's own focus traversal. Shift+Tab wraps back to the
		// Notes column and Tab moves on to the Number column.
		datePicker.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					lastKeyEvent = ke;
					if ((ke != null) && (ke.getKeyChar() == (char)KeyEvent.VK_TAB)) {
						ke.consume();
						if (lastKeyEvent.isShiftDown()) {
							editCell(customerMarketingInvoicesTable.getSelectedRow(),3);
						}
						else {
							editCell(customerMarketingInvoicesTable.getSelectedRow(),1);
						}
						lastKeyEvent = null;
					}
				}
			}
		);
		// JDatePicker supplies the cell editor around the picker, so editCell can focus the picker
		// itself for column 0.
		editor = JDatePicker.createTableCellEditor(datePicker);
		customerMarketingInvoicesTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// invoice number
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Invoice number");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		customerMarketingInvoicesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		TextField invoiceNumber = new TextField();
		// A single click starts editing instead of the table's usual double click; Tab moves to
		// Amount and Shift+Tab moves back to Date.
		editor = new CellEditor(invoiceNumber);
		((CellEditor)(editor)).setClickCountToStart(1);
		((CellEditor)(editor)).addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent ke) {
						lastKeyEvent = ke;
						if ((ke != null) && (ke.getKeyChar() == (char)KeyEvent.VK_TAB)) {
							ke.consume();
							if (lastKeyEvent.isShiftDown()) {
								editCell(customerMarketingInvoicesTable.getSelectedRow(),0);
							}
							else {
								editCell(customerMarketingInvoicesTable.getSelectedRow(),2);
							}
							lastKeyEvent = null;
						}
					}
				}
		);
		customerMarketingInvoicesTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// invoice amount
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Invoice amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		customerMarketingInvoicesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		// The editor formats amounts with the shared Params.amountFormat, the same format that
		// setValueAt and save use to parse the text again.
		AmountField invoiceAmount = new AmountField();
		invoiceAmount.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(invoiceAmount);
		((CellEditor)(editor)).setClickCountToStart(1);
		((CellEditor)(editor)).addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent ke) {
						lastKeyEvent = ke;
						if ((ke != null) && (ke.getKeyChar() == (char)KeyEvent.VK_TAB)) {
							ke.consume();
							if (lastKeyEvent.isShiftDown()) {
								editCell(customerMarketingInvoicesTable.getSelectedRow(),1);
							}
							else {
								editCell(customerMarketingInvoicesTable.getSelectedRow(),3);
							}
							lastKeyEvent = null;
						}
					}
				}
		);
		customerMarketingInvoicesTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// notes
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Notes");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		customerMarketingInvoicesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		TextField notes = new TextField();
		// Tab from Notes wraps to the Date column of the same row, and Shift+Tab moves back to
		// Amount.
		editor = new CellEditor(notes);
		((CellEditor)(editor)).setClickCountToStart(1);
		((CellEditor)(editor)).addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent ke) {
						lastKeyEvent = ke;
						if ((ke != null) && (ke.getKeyChar() == (char)KeyEvent.VK_TAB)) {
							ke.consume();
							if (lastKeyEvent.isShiftDown()) {
								editCell(customerMarketingInvoicesTable.getSelectedRow(),2);
							}
							else {
								editCell(customerMarketingInvoicesTable.getSelectedRow(),0);
							}
							lastKeyEvent = null;
						}
					}
				}
		);
		customerMarketingInvoicesTable.getColumnModel().getColumn(3).setCellEditor(editor);

	}
	
	/**
	 * Moves the viewport so the row's top edge sits at the top of the view. With 16-pixel rows,
	 * row 5 puts the view at y 80. It then repaints the whole application frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = customerMarketingInvoicesTableScrollPane.getViewport();
		Rectangle rect = customerMarketingInvoicesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Deferred with invokeLater so it runs after the current key event or editor stop has
	 * finished. Otherwise the finishing editor could take the focus back or close the new edit.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(
			new Runnable() {
				public void run() {
					customerMarketingInvoicesTable.clearSelection();
					customerMarketingInvoicesTable.addRowSelectionInterval(row, row);
					customerMarketingInvoicesTable.editCellAt(row,column);
					customerMarketingInvoicesTable.requestFocus();
					// Column 0's editor wraps the date picker, so the picker gets the focus
					// directly. The other columns' editors are cast to DefaultCellEditor to reach
					// their text fields.
					if (column == 0) {
						datePicker.requestFocus();
					}
					else
						((DefaultCellEditor)customerMarketingInvoicesTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		);
	}

	// calls the parent's actionSave method by reflection
	private void actionSave() throws Exception {
		
		try {
			Class<?> []parameterTypes = null;
			Object []arguments = null;
			// A null parameter-type array makes getMethod look up a public method with no
			// parameters. Unwrapping InvocationTargetException below means the caller's dialog
			// shows the parent's own error message.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			throw(e);
		}
		catch (IllegalAccessException e) {
			throw(e);
		}
		catch (InvocationTargetException e) {
			throw((Exception)e.getCause());
		}
		
	}
	
	/**
	 * The delete button follows the Params.deleteRecordsEnabled setting. If reading it fails, an
	 * error is shown and the button stays disabled.
	 */
	public void init() {

		boolean deleteRecords = false;
		try {
			deleteRecords = Params.deleteRecordsEnabled();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		deleteButton.setEnabled(deleteRecords);

	}
	
	/**
	 * Empties the table without touching the database, resets customerID to 0 and hides the paging
	 * controls instead of disabling them.
	 */
	public void clear() {
		
		customerID = 0;

		customerMarketingInvoicesModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		
	}
	
	/**
	 * Public entry that sets the customer whose invoices the model's queries select, then loads
	 * the first page.
	 */
	public void find(long customerID) {
		this.customerID = customerID;
		find();
	}
	
	/**
	 * A query error is only reported. The columns are set up again either way, because
	 * executeQuery or clear fires a null event that rebuilds them.
	 */
	private void find() {
		
		try {
			customerMarketingInvoicesModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows the paging controls are hidden. Otherwise the first row is selected, Back
		// is disabled because this is page one, and Forward is enabled when more records follow.
		if (customerMarketingInvoicesModel.getRowCount() < 1) {
			customerMarketingInvoicesModel.clear();
			customerMarketingInvoicesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			customerMarketingInvoicesTable.addRowSelectionInterval(0, 0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!customerMarketingInvoicesModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
	}
	
	/**
	 * Ending any edit first writes the pending value into the model before row indexes shift. The
	 * new blank row goes just below the selected row, or at the top when nothing is selected; with
	 * row 3 selected it becomes row 4. Editing then starts in its Date cell.
	 */
	public void add() {

		if (customerMarketingInvoicesTable.isEditing()) {
			customerMarketingInvoicesTable.getCellEditor().stopCellEditing();
		}
		
		int rowId = 0;
		if (customerMarketingInvoicesTable.getSelectedRowCount() > 0) {
			rowId = customerMarketingInvoicesTable.getSelectedRow();
			rowId++;
		}
		customerMarketingInvoicesModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();
		customerMarketingInvoicesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
		
	}
	
	/**
	 * Sets customerID first because insert statements for new rows write it into the CustomerID
	 * column.
	 */
	public void save(long customerID) throws Exception {
		this.customerID = customerID;
		save();
	}
	
	/**
	 * Stopping the editor pushes the value being typed into the model so it is included in the
	 * save. No commit or rollback is issued here, unlike in delete.
	 */
	private void save() throws Exception {

		if (customerMarketingInvoicesTable.isEditing()) {
			customerMarketingInvoicesTable.getCellEditor().stopCellEditing();
		}

		try {
			customerMarketingInvoicesModel.save();
		}
		catch (Exception e) {
			throw(e);
		}

		setColumnSizes();
		setColumnCells();

	}
	
	public void delete() throws Exception {

		// stop any editing on the invoices table
		if (customerMarketingInvoicesTable.isEditing()) {
			customerMarketingInvoicesTable.getCellEditor().stopCellEditing();
		}

		// The confirmation comes before the selection check, so with no row selected the user
		// confirms and then gets the "No Row Selected" error.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

        int rowId = 0;
		if (customerMarketingInvoicesTable.getSelectedRowCount() > 0) {
			rowId = customerMarketingInvoicesTable.getSelectedRow();
	        // The selected indexes are copied before the loop and visited from highest to lowest,
	        // so removing a row never shifts the index of one still to be deleted. For example,
	        // with rows 2 and 5 selected, row 5 goes first and row 2 keeps its index.
	        int []selectRows = customerMarketingInvoicesTable.getSelectedRows();
	        for (int i = customerMarketingInvoicesTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    customerMarketingInvoicesModel.deleteRow(rowId);
                }
                catch (Exception e) {
                    throw(e);
                }
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0, so the table keeps a selected row while rows remain.
                if (customerMarketingInvoicesModel.getRowCount() > 0) {
                	customerMarketingInvoicesTable.clearSelection();
                    if (rowId == 0)
                    	customerMarketingInvoicesTable.addRowSelectionInterval(0, 0);
                    else
                    	customerMarketingInvoicesTable.addRowSelectionInterval(rowId-1, rowId-1);
                }
            }
            try {
            	// All deletes in this call are committed together. A failed commit is rolled back
            	// and reported here instead of being thrown, while a failure inside deleteRow
            	// leaves the loop by the throw above without a commit.
            	Params.db.commit();
            }
            catch (Exception ce) {
            	try {
            		Params.db.rollback();
            	}
            	catch (SQLException ex) {
				}
            	JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
            			"Error", JOptionPane.ERROR_MESSAGE);
			}
            return;
        }

        throw(new Exception("No Row Selected"));

	}

	public boolean modified() {
		return customerMarketingInvoicesModel.modified();
	}

	public int getRowCount() {
		return customerMarketingInvoicesModel.getRowCount();
	}

	/**
	 * Table model holding one page of invoices. The rows, keys and modifiedRows vectors are
	 * indexed by the same model row number and are shifted together on insert and delete. The page
	 * counters are 1-based positions in the full ordered result.
	 */
	@SuppressWarnings("serial")
	class CustomerMarketingInvoicesModel extends AbstractTableModel {
		
		/**
		 * Built by executeQuery and run again on every page change, since each page is reached by
		 * re-running it and skipping rows.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by every query in the model and closed after each. On the same Statement, a new
		 * query closes the previous result set, so checkDBRow must not run while a page is being
		 * read.
		 */
		ResultSet resultSet;
		String []columnNames = {"Date", "Number", "Amount", "Notes"};
		/**
		 * Each row holds four values: the invoice date, the number text, the formatted amount text
		 * and the notes text.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * One-element vectors holding the row's database ID as a Long, or null for a row added but
		 * not yet saved.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model row indexes that save must write, with no duplicates; they are cleared after a
		 * full save and whenever a new page or clear replaces the rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords;
		/**
		 * Position in the full result of the current page's first row; 1 means the first page.
		 */
		int firstRecordSetRow;
		/**
		 * Position of the last row loaded so far, 0 before any page; next and previous paging
		 * count their skips from it.
		 */
		int lastRecordSetRow;
		int numRecords;
		int numCurrentSetRows;
		/**
		 * Page size, set to 200 in the constructor.
		 */
		int numRecordSetRows;
		
		public CustomerMarketingInvoicesModel() {
			endOfRecords = false;
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			numRecords = 0;
			numCurrentSetRows = 0;
			numRecordSetRows = 200;
		}

		/**
		 * The sort column picks the order by field, and a value outside 0 to 3 adds no order by. A
		 * failed count is only reported, then the paging state is reset and the first page is
		 * loaded.
		 */
		public void executeQuery() throws Exception {
			
			query =
				" select ID," +
				"	 InvoiceDate," +
				"        InvoiceNumber," +
				"        InvoiceAmount," +
				"        Notes" +
				" from   tblMarketingInvoice" +
				" where	 CustomerID = " + customerID;
			countQuery =
				" select count(*)" +
				" from   tblMarketingInvoice" +
				" where  CustomerID = " + customerID;
				
			if (sortColumn == 0)
				query = query + " order by InvoiceDate " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by InvoiceNumber " + sortDirection;
			if (sortColumn == 2)
				query = query + " order by InvoiceAmount " + sortDirection;
			if (sortColumn == 3)
				query = query + " order by Notes " + sortDirection;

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
				throw(e);
			}

		}
		
		/**
		 * Keeps the previous numRecords when the count returns no row. An SQLException is rethrown
		 * with its SQL state and vendor error code added to the message.
		 */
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
		 * Does nothing once the end has been reached. Otherwise it re-runs the query and skips
		 * lastRecordSetRow rows. For example, after rows 1 to 200 the loop skips 200 rows and
		 * leaves firstRecordSetRow at 201, and loadRecordSet reads rows 201 to 400 and raises
		 * lastRecordSetRow to 400. Replacing the three vectors drops any unsaved edits on the old
		 * page.
		 */
		public void nextRecordSet() throws Exception {
			
			if (endOfRecords)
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
				throw(e);
			}
			resultSet.close();

		}
		
		/**
		 * Steps back by the current page's size plus one full page from lastRecordSetRow. Showing
		 * 201 to 400 gives 400 - (200 + 200) = 0, so no rows are skipped and rows 1 to 200 are
		 * read. Showing 401 to 450 gives 450 - (50 + 200) = 200, so 200 rows are skipped and rows
		 * 201 to 400 are read. Clearing endOfRecords makes Forward usable again.
		 */
		public void previousRecordSet() throws Exception {
			
			if (firstRecordSetRow == 1)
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
			
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw(e);
			}
			resultSet.close();

		}
		/**
		 * Reads up to one page from the open result set; endOfRecords is set when a read finds
		 * no row, and a full page reads one more row to see whether any remain.
		 */
		private void loadRecordSet() throws Exception {

			long ID;
			// One date field and one amount field are reused for every row. Only their output
			// values are stored in the row vectors.
			LightDateField invoiceDate = new LightDateField();
			invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			String invoiceNumber;
			LightAmountField invoiceAmount = new LightAmountField();
			invoiceAmount.setAmountFormat(Params.amountFormat);
			String notes;
			
			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++) {

				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				ID = resultSet.getLong(1);
				invoiceDate.setDate(resultSet.getDate(2));
				invoiceNumber = resultSet.getString(3);
				invoiceAmount.setAmount(resultSet.getDouble(4));
				notes = resultSet.getString(5);

				if (invoiceNumber != null)
					invoiceNumber = invoiceNumber.trim();
				if (notes != null)
					notes = notes.trim();

				Vector<Object> newRow = new Vector<Object>();
				// The date is stored as a date value and the amount as text in
				// Params.amountFormat. save and setValueAt read them back in the same forms.
				newRow.addElement(invoiceDate.getDate().getTime());
				newRow.addElement(invoiceNumber);
				newRow.addElement(invoiceAmount.getText());
				newRow.addElement(notes);
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;

			}
			// The row read by this check is not lost: the result set is closed below, and the next
			// page re-runs the query and skips by count.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			
			try {
				// A null event makes JTable treat the whole table as changed, so it rebuilds its
				// columns and clears the selection.
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
			// The "of" figure is the total from the count query, for example "Records 201 to 400
			// [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
					" [of " + getNumRecordSetRows() + "]");
		
		}
		
		/**
		 * Empties the rows, keys and modified indexes but leaves the paging counters as they are.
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
		
		public void addRow(int rowId) {
			
			// re-adjust the modifiedRows vector if necessary
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as unsaved, so checkDBRow returns false and save inserts it
			// with a new ID.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}
		
		/**
		 * Only rows whose ID exists in the table are deleted with SQL; unsaved rows leave the
		 * model only. A database delete also lowers the page and total counters, so the label and
		 * paging offsets reflect one fewer record.
		 */
		public void deleteRow(int rowId) throws Exception {

			try {

				// delete the row from the database (if it is a valid row)
				if (checkDBRow(rowId)) {
					long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
					String delete =
						" delete from tblMarketingInvoice" +
						" where  ID = " + ID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw(e);
			}

			// re-adjust the modifiedRows vector if necessary
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-level event keeps the table's columns, so, unlike after a null event, the
			// editors and widths do not need to be set up again.
			fireTableRowsDeleted(rowId,rowId);
			
		}

		/**
		 * Writes each modified row in the order it was first marked. Validation throws at the
		 * first row missing a date, number or amount. Rows written before the throw stay in
		 * modifiedRows, so a retry writes them again.
		 */
		public void save() throws Exception {

			int row;
			int rowId;
			long ID;
			LightDateField invoiceDate = new LightDateField();
			invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			String invoiceNumber;
			LightAmountField invoiceAmount = new LightAmountField();
			invoiceAmount.setAmountFormat(Params.amountFormat);
			String notes;
			String saveStatement = "";

			for (row = 0; row < modifiedRows.size(); row++) {

				rowId = modifiedRows.elementAt(row).intValue();
				if ((Date)getValueAt(rowId,0) == null)
					throw(new Exception("Please enter an invoice date"));
				if (((String)getValueAt(rowId,1) == null) || ((String)getValueAt(rowId,1)).equals(""))
					throw(new Exception("Please enter an invoice number"));
				if (((String)getValueAt(rowId,2) == null) || ((String)getValueAt(rowId,2)).equals(""))
					throw(new Exception("Please enter an invoice amount"));
				try {
					invoiceDate.setDate((Date)getValueAt(rowId,0));
				}
				catch (Exception e) {
				}
				invoiceNumber = (String)getValueAt(rowId,1);
				try {
					invoiceAmount.setAmount((String)getValueAt(rowId,2));
				}
				catch (Exception e) {
				}
				notes = (String)getValueAt(rowId,3);
				
				// The quoting is added here, so a null notes value is concatenated as the bare
				// word null and is stored as SQL NULL.
				if (invoiceNumber != null)
					invoiceNumber = "'" + StringManager.SQLStringFormat(invoiceNumber) + "'";
				if (notes != null)
					notes = "'" + StringManager.SQLStringFormat(notes) + "'";
					
				ID = 0;
				
				try {
					// checkDBRow asks the database instead of trusting the key alone. A row whose
					// insert failed after its key was set is therefore inserted again rather than
					// updated.
					if (checkDBRow(rowId)) {
						ID = ((Long)getKeyValueAt(rowId,0)).longValue();
						saveStatement =
							" update tblMarketingInvoice" +
							" set    InvoiceDate = " + invoiceDate.getDBDate() + "," +
							"	 InvoiceNumber = " + invoiceNumber + "," +
							"	 InvoiceAmount = " + invoiceAmount.getAmount() + "," +
							"	 Notes = " + notes +
							" where	 ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else {
						try {
							// The new ID is stored as the row's key before the insert runs, so
							// later deletes and saves address this row by its ID.
							ID = IDGenerator.getID("tblMarketingInvoice", "ID");
							setKeyValueAt(new Long(ID),rowId,0);
						}
						catch (Exception e) {
							throw(e);
						}
						saveStatement =
							" insert into tblMarketingInvoice" +
							"   (ID," +
							"    CustomerID," +
							"    InvoiceDate," +
							"    InvoiceNumber," +
							"    InvoiceAmount," +
							"    Notes)" +
							" values (" +
							ID + "," +
							customerID + "," +
							invoiceDate.getDBDate() + "," +
							invoiceNumber + "," +
							invoiceAmount.getAmount() + "," +
							notes + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch (Exception e) {
					throw(e);
				}

			}

			// Reached only when every modified row was written, so any failure leaves all indexes
			// in place for the next attempt.
			modifiedRows = new Vector<Integer>();
			
		}
		
		private boolean checkDBRow(int rowId) throws Exception {
			
			boolean DBrecord = false;
			
			// A null key means a new row and needs no query; otherwise a row must come back for
			// the given ID.
			if (getKeyValueAt(rowId,0) != null) {
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				try {
					String query =
						" select 0" +
						" from   tblMarketingInvoice" +
						" where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
			
		}

		public int getFirstRecordSetRow() {return firstRecordSetRow;}
		public int getLastRecordSetRow() {return lastRecordSetRow;}
		public int getNumCurrentSetRows() {return numCurrentSetRows;}
		/**
		 * Returns the total record count from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {return numRecords;}
		public boolean getEndOfRecords() {return endOfRecords;}

		public int getColumnCount() {return columnNames.length;}
		public int getRowCount() {return rows.size();}
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}
		public Class<?> getColumnClass(int column) {
			if (column == 0)
				return Date.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			return Object.class;
		}
		public boolean isCellEditable(int row, int column) {
			return true;
		}
		public Object getValueAt(int aRow, int aColumn) {
			Vector<?> row = (Vector<?>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<?> key = (Vector<?>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		/**
		 * The row is marked modified before the amount is checked, so a rejected amount still
		 * leaves it in modifiedRows. A valid amount is stored re-formatted with
		 * Params.amountFormat. An invalid one shows an error and reopens the cell editor without
		 * changing the value.
		 */
		public void setValueAt(Object value, int row, int column) { 
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));
			if (column == 2) {
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try {
					amnt.setAmount((String)value);
					value = amnt.getText();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row,column);
					return;
				}
			}
			Vector<Object> Row = rows.elementAt(row);
			Row.setElementAt(value, column); 
			fireTableCellUpdated(row, column);
		}
		/**
		 * Fires no event and does not mark the row modified; keys are never shown in the table.
		 */
		public void setKeyValueAt(Object value, int row, int column) { 
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;
			return true;
		}
	
	}

	/**
	 * Renders column 0. It creates a default date format on first use and shows an empty cell for
	 * null.
	 */
	@SuppressWarnings("serial")
	class DateRenderer extends DefaultTableCellRenderer {
		
		DateFormat formatter;
		public DateRenderer() {
			super();
			this.setVerticalAlignment(TOP);
		}
		public void setValue(Object value) {
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}
	
}
