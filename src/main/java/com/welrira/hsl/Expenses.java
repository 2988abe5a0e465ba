/*
 * Shows expense records from the database in a Swing table that loads 200 rows at a time, with
 * sorting by header click, forward and back paging, and a details form opened from a row. The
 * outer panel owns the table, the paging buttons and label, and the filter and sort fields; the
 * inner ExpensesModel reads those same fields to build its SQL and writes the range label itself.
 * A search runs executeQuery, then getNumRecords, then nextRecordSet and loadRecordSet, which fill
 * two parallel vectors of display rows and record keys. Each reload fires a null table event, so
 * callers reapply column widths, renderers and the row selection afterwards. ExpenseDetails calls
 * back into expenseAdded, expenseSaved, previousRecord and nextRecord, which address rows by their
 * current index in the model.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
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
 * Panel holding the results table above a navigation strip; as a KeyListener it turns a typed
 * Enter into the navigation find action.
 */
class Expenses extends JPanel implements KeyListener {
	/**
	 * The inner model reads whereClause, sortColumn and sortDirection from this panel when it
	 * builds queries, and sets navigateLabel after each load.
	 */
	private ExpensesModel expensesModel = new ExpensesModel();
	private JTable expensesTable = new JTable(expensesModel);
	private JScrollPane expensesTableScrollPane = new JScrollPane(expensesTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	private ExpenseSearchDetails expenseSearchDetails;
	/**
	 * Null means no filter; otherwise the text is appended as it stands after the joins of both
	 * the select and count queries, so it must carry its own leading space and keyword.
	 */
	private String whereClause = null;
	// current sort column and sort direction
	private int sortColumn = 2;
	private String sortDirection = "desc";
	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected view row, set by the selection listener; it is -1 while the selection is
	 * empty.
	 */
	private int selectedRow = 0;
	/**
	 * The value selectedRow held before the latest selection change, which the Enter handlers use
	 * to find the row the user was on.
	 */
	private int previousSelectedRow = 0;

	Expenses() {
		resultsTable(); // create the results table
		JPanel navigationPanel = setupNavigationPanel(); // navigation buttons
		setLayout(new BorderLayout(0, 10));
		add(expensesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	// create the results table
	private void resultsTable() {
		// The viewport is 1040 pixels wide, matching the preferred column widths set in
		// setColumnSizes, which add up to exactly 1040.
		expensesTable.setPreferredScrollableViewportSize(new Dimension(1040,
				165));
		expensesTableScrollPane.setPreferredSize(new Dimension(1050, 220));
		setColumnSizes(); // set the column widths
		setColumnCells(); // set the column cell renderers
		expensesTable.setShowHorizontalLines(false); // turn off horizontal lines
		// rows will be double height
		expensesTable.setRowHeight(expensesTable.getRowHeight() * 2);

		// handle mouse clicks in the table header
		JTableHeader th = expensesTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			// Clicking the current sort column flips the direction, and clicking a new column
			// starts ascending; for example, a click on Amount while sorted by date gives
			// ascending, and a second click gives descending.
			public void mouseClicked(MouseEvent e) {
				// getColumnIndexAtX returns -1 for a click to the right of the last column, and
				// convertColumnIndexToModel passes negative indexes through, so the -1 test below
				// ignores such clicks; sorting by model index keeps working after the user drags
				// columns around.
				TableColumnModel columnModel = expensesTable.getColumnModel();
				// get the view column that was clicked
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// get the table column that was clicked
				int column = expensesTable.convertColumnIndexToModel(viewColumn);
				// single click, so sort
				if (e.getClickCount() == 1 && column != -1) {
					// is this the current sort column?
					if (column == sortColumn) {
						// if so then reverse the sort direction
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else {
						// if not then set the sort to ascending
						sortDirection = "asc";
					}
					// set the sort column to the clicked column
					sortColumn = column;
					// fetch the records again with the sort column changes
					expenseSearch();
				}
			}
		});

		// Keeps both the current and the previous selected row, because the Enter key handlers
		// need the row that was selected before the key moved the selection.
		expensesTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						previousSelectedRow = selectedRow;
						selectedRow = ((ListSelectionModel) e.getSource())
								.getMinSelectionIndex();
					}
				});

		// A double-click opens the details form for the row the click selected; any failure is
		// shown in an error dialog.
		expensesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						expensesTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						expenseDetails(selectedRow);
						expensesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// JTable's default Enter binding moves the selection to the next row on key press, before
		// keyTyped arrives, so the row the user was on is previousSelectedRow; for example, Enter
		// on row 3 selects row 4 and opens the details for row 3.
		expensesTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == Event.ENTER) {
					try {
						expensesTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						expenseDetails(previousSelectedRow);
						expensesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

	}

	/**
	 * Both buttons start disabled and hidden state is handled later: expenseSearch shows them and
	 * sets their enabled state once a result is loaded.
	 */
	private JPanel setupNavigationPanel() {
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

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns without changing anything when the first chunk is
					// already shown or when pending modifications are not saved.
					expensesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Each reload fires a null table event, which makes JTable rebuild its columns
					// from the model and drop their widths, renderers and editors, so both are set
					// again here.
					setColumnSizes();
					setColumnCells();
					// The rebuild also clears the selection, so the first row of the new chunk is
					// selected to give the Enter and double-click handlers a row.
					expensesTable.addRowSelectionInterval(0, 0);
					// The first row of the chunk is 1 only when the first chunk is shown, and the
					// end flag is set once a load runs out of rows, so these two tests set the
					// buttons.
					expensesTable.requestFocus();
					// handle whether navigation buttons should be enabled
					if (expensesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (expensesModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Skips past the rows already read and loads the next chunk; it does nothing
					// when the end was reached or modifications are not saved.
					expensesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					expensesTable.addRowSelectionInterval(0, 0);
					expensesTable.requestFocus();
					// handle whether navigation buttons should be enabled
					if (expensesModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (expensesModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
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

		// Two equal grid cells: the record range label is left-aligned in one and the buttons are
		// right-aligned in the other.
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	// set the table column sizes
	private void setColumnSizes() {
		// Needs all eight columns to exist in the column model; it is called after every reload
		// because the rebuild resets the widths.
		TableColumn column = null;
		column = expensesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(200);
		column = expensesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(150);
		column = expensesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
		column = expensesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);
		column = expensesTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);
		column = expensesTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(150);
		column = expensesTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(80);
		column = expensesTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(220);
		// set the height of the table header
		JTableHeader header = expensesTable.getTableHeader();
		// A fixed 32-pixel header height gives room for the small HTML column titles.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	// set the table cell alignments
	private void setColumnCells() {
		// set the tool tip for the column headers
		TableCellRenderer headerRenderer = expensesTable.getTableHeader()
				.getDefaultRenderer();
		// The header renderer is shared by every header cell, so the tooltip and centering apply
		// to all columns; they are applied only when it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("Expenses");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(JLabel.CENTER);
		}

		// A new renderer or editor is created for each column below, so every column keeps its own
		// tooltip and alignment instead of sharing one instance.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		// Columns 0 and 7 hold free text that may wrap, so they use the multi-line renderer, which
		// works with the doubled row height.
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Customer");
		expensesTable.getColumnModel().getColumn(0).setCellRenderer(
				multiLineRenderer);
		// Column 0 is editable in the model, so a click on it can land in this editor rather than
		// the table; the editor therefore gets the same double-click and Enter handlers as the
		// table.
		editor = new MultiLineCellEditor(Params.frame, "Customer Name", false,
				false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						expensesTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						expenseDetails(selectedRow);
						expensesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// Uses previousSelectedRow for the same reason as the table's own Enter handler.
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == Event.ENTER) {
					try {
						expensesTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						expenseDetails(previousSelectedRow);
						expensesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		expensesTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Brand");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		expensesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Dates are centered and, below, amounts are right-aligned so that figures line up in the
		// column.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Sage date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		expensesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Sales rep");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		expensesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Expense amount");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		expensesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Expense type");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		expensesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Nominal code");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		expensesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Description");
		expensesTable.getColumnModel().getColumn(7).setCellRenderer(
				multiLineRenderer);
		// The description column is the other editable column, so it repeats the customer column's
		// editor setup with its own title.
		editor = new MultiLineCellEditor(Params.frame, "Description", false,
				false);
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						expensesTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						expenseDetails(selectedRow);
						expensesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == Event.ENTER) {
					try {
						expensesTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						expenseDetails(previousSelectedRow);
						expensesTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		expensesTable.getColumnModel().getColumn(7).setCellEditor(editor);
	}

	/**
	 * Puts the top-left corner of the row at the top of the viewport and repaints the frame so the
	 * new position shows at once.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = expensesTableScrollPane.getViewport();
		Rectangle rect = expensesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Called with -1 when nothing is selected, which is mapped to the first row; the key cast
	 * unboxes the row's Long ID, so the row's key must be set.
	 */
	private void expenseDetails(int rowID) throws Exception {
		// housekeeping tasks
		if (rowID < 0)
			rowID = 0;
		long expenseID = (long) expensesModel.getKeyValueAt(rowID, 0);
		boolean enablePrevious = true;
		boolean enableNext = true;
		// The flags relate to the loaded chunk only: with 200 rows loaded, row 0 disables Previous
		// and row 199 disables Next in the details form.
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == expensesModel.getRowCount() - 1)
			enableNext = false;
		// show the expense details form
		try {
			// A new details form is created for every request and given this panel so it can call
			// back with changes and navigation.
			ExpenseDetails expenseDetails = new ExpenseDetails(Expenses.this);
			expenseDetails.find(rowID, expenseID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}
		return;
	}

	/**
	 * Inserts the new expense into the table after the current selection, fills it and returns its
	 * index, which the details form passes back later to expenseSaved and the navigation calls.
	 */
	public Integer expenseAdded(Long expenseID, String customer,
			String brand, String expenseDate, String salesRep,
			String expenseAmount, String expenseType, String nominalCode,
			String description) throws Exception {
		// if we have selected a row then insert after the selected row
		int rowId = 0;
		// With row 4 selected the new row goes in at index 5; with no selection it goes in at
		// index 0.
		if (expensesTable.getSelectedRowCount() > 0) {
			rowId = expensesTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a null event that rebuilds the columns and clears the selection, so the
		// columns are set up again and only the new row ends up selected.
		expensesModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// The key is set before the cells so that the row has its record ID before any cell update
		// is fired.
		expensesModel.setKeyValueAt(expenseID, rowId, 0);
		expensesModel.setValueAt(customer, rowId, 0);
		expensesModel.setValueAt(brand, rowId, 1);
		expensesModel.setValueAt(expenseDate, rowId, 2);
		expensesModel.setValueAt(salesRep, rowId, 3);
		expensesModel.setValueAt(expenseAmount, rowId, 4);
		expensesModel.setValueAt(expenseType, rowId, 5);
		expensesModel.setValueAt(nominalCode, rowId, 6);
		expensesModel.setValueAt(description, rowId, 7);
		expensesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();
		// The index stays correct only while no rows are inserted or removed above this one.
		return new Integer(rowId);
	}

	/**
	 * Overwrites the eight display cells of the given row; the key stays as set when the row was
	 * added or loaded.
	 */
	public void expenseSaved(Integer rowId, Long expenseID,
			String customer, String brand, String expenseDate,
			String salesRep, String expenseAmount, String expenseType,
			String nominalCode, String description) throws Exception {
		expensesModel.setValueAt(customer, rowId, 0);
		expensesModel.setValueAt(brand, rowId, 1);
		expensesModel.setValueAt(expenseDate, rowId, 2);
		expensesModel.setValueAt(salesRep, rowId, 3);
		expensesModel.setValueAt(expenseAmount, rowId, 4);
		expensesModel.setValueAt(expenseType, rowId, 5);
		expensesModel.setValueAt(nominalCode, rowId, 6);
		expensesModel.setValueAt(description, rowId, 7);
		save();
	}

	/**
	 * The row above must exist, so rowIdParam must be at least 1; Next is passed as enabled
	 * because the row just left lies below.
	 */
	public void previousRecord(ExpenseDetails details, Integer rowIdParam)
			throws Exception {
		int rowId = rowIdParam.intValue() - 1;
		// Clearing first leaves only the target row selected, since addRowSelectionInterval adds
		// to any existing selection.
		expensesTable.clearSelection();
		expensesTable.addRowSelectionInterval(rowId, rowId);
		long expenseID = (long) expensesModel.getKeyValueAt(rowId, 0);
		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;
		details.find(rowId, expenseID, enablePrevious, true);
	}

	/**
	 * Mirrors previousRecord one row down; the row below must exist, and Previous is passed as
	 * enabled because the row just left lies above.
	 */
	public void nextRecord(ExpenseDetails details, Integer rowIdParam)
			throws Exception {
		int rowId = rowIdParam.intValue() + 1;
		expensesTable.clearSelection();
		expensesTable.addRowSelectionInterval(rowId, rowId);
		long expenseID = (long) expensesModel.getKeyValueAt(rowId, 0);
		boolean enableNext = true;
		if (rowId == expensesModel.getRowCount() - 1)
			enableNext = false;
		details.find(rowId, expenseID, true, enableNext);
	}

	public void keyPressed(KeyEvent ke) { }
	public void keyReleased(KeyEvent ke) { }

	public void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar() == Event.ENTER) {
			Params.navigation.actionFind();
		}
	}

	/**
	 * Runs a search with whatever filter and sort are currently set.
	 */
	public void init() {
		expenseSearch();
	}

	public void clearFilter() {
	}

	/**
	 * Dropping the filter makes the next plain expenseSearch unfiltered; the sort column and
	 * direction are kept.
	 */
	public void clear() {
		whereClause = null;
		expensesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * The search form is created once and reused, so it keeps its state between searches.
	 */
	public void find() {
		if (expenseSearchDetails == null)
			expenseSearchDetails = new ExpenseSearchDetails(Expenses.this);
		expenseSearchDetails.show();
	}

	/**
	 * The filter is stored so that later header sorts and page moves, which re-run the query,
	 * apply it too.
	 */
	public void expenseSearch(String whereClause) {
		this.whereClause = whereClause;
		expenseSearch();
	}

	/**
	 * Wait cursors are set on the frame, the panel and the header because the query and the chunk
	 * load run on the event thread and block the UI until done.
	 */
	public void expenseSearch() {
		// make the cursor a wait cursor
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		expensesTable.getTableHeader().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// execute the query
		try {
			// A failed query is reported but not returned from, so the rest of this method still
			// runs with whatever rows the model holds.
			expensesModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// An empty result hides the paging controls and reports the outcome in the navigation
		// status line.
		if (expensesModel.getRowCount() < 1) {
			expensesModel.clear();
			expensesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// Selecting the first row and focusing the table lets Enter and double-click open
			// details right away.
			expensesTable.addRowSelectionInterval(0, 0);
			expensesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back starts disabled because a new search always begins at the first chunk.
			navigateBack.setEnabled(false);
			if (expensesModel.getEndOfRecords() == false)
				navigateForward.setEnabled(true);
		}
		// revert to a normal cursor
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		expensesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		// Stopping an active edit first commits the edited value to the model before the details
		// form opens.
		if (expensesTable.isEditing()) {
			if (expensesTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) expensesTable.getCellEditor())
						.stopCellEditing();
			}
			if (expensesTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor) expensesTable.getCellEditor())
						.stopCellEditing();
			}
		}
		ExpenseDetails expenseDetails = new ExpenseDetails(Expenses.this);
		expenseDetails.add();
	}

	// select the row and start editing the given cell
	private void editCell(final int row, final int column) {
		// The work is deferred to the event queue so it runs after the current event finishes and
		// the selection and edit start are not undone by it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				expensesTable.clearSelection();
				expensesTable.addRowSelectionInterval(row, row);
				expensesTable.editCellAt(row, column);
				expensesTable.requestFocus();
				((DefaultCellEditor) expensesTable.getCellEditor(row, column))
						.getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception {
		return;
	}

	/**
	 * Deletes every selected row, from the database where it has a record, and from the table;
	 * throws when nothing is selected.
	 */
	public void delete() throws Exception {
		if (expensesTable.isEditing()) {
			if (expensesTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) expensesTable.getCellEditor())
						.stopCellEditing();
			}
			if (expensesTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor) expensesTable.getCellEditor())
						.stopCellEditing();
			}
		}
		int rowId = 0;
		if (expensesTable.getSelectedRowCount() > 0) {
			rowId = expensesTable.getSelectedRow();
			int selectRows[] = expensesTable.getSelectedRows();
			// Rows go from the highest index down so that earlier indexes stay valid; with rows 2
			// and 5 selected, row 5 is removed before row 2.
			for (int i = expensesTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// An exception stops the loop, so rows with higher indexes that were already
					// handled stay deleted while the rest remain.
					expensesModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above is selected, or row 0 when the top row went;
				// nothing is selected once the table is empty.
				if (expensesModel.getRowCount() > 0) {
					expensesTable.clearSelection();
					if (rowId == 0)
						expensesTable.addRowSelectionInterval(0, 0);
					else
						expensesTable.addRowSelectionInterval(rowId - 1,
								rowId - 1);
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	// modifications are never pending in this view
	public boolean modified() {
		return false;
	}

	public void dialogClosed() {
		// Returns keyboard focus to this panel when a dialog it opened closes.
		this.requestFocus();
	}

	public void refreshRows() throws Exception {
		return;
	}

	// table model for the expense records
	class ExpensesModel extends AbstractTableModel {
		/**
		 * Built by executeQuery and reused by every page move, so paging keeps the filter and sort
		 * of the last search.
		 */
		String query, countQuery;
		ResultSet resultSet;
		/**
		 * HTML headers give small centered titles, which the 32-pixel header height allows for.
		 */
		public String[] columnNames = {
				"<html><div align=center><small>Customer</small></div></html>",
				"<html><div align=center><small>Brand</small></div></html>",
				"<html><div align=center><small>Sage Date</small></div></html>",
				"<html><div align=center><small>Sales Rep</small></div></html>",
				"<html><div align=center><small>Amount</small></div></html>",
				"<html><div align=center><small>Type</small></div></html>",
				"<html><div align=center><small>Nominal Code</small></div></html>",
				"<html><div align=center><small>Description</small></div></html>" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Set when a load runs out of rows; while true, nextRecordSet does nothing.
		 */
		boolean endOfRecords = Boolean.valueOf(false);
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full result of the
		 * first and last loaded rows; numRecords is the total from the count query and
		 * numCurrentSetRows the size of the loaded chunk.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200; // the chunks of records that will be
		// returned, e.g. max of 200 rows to be returned
		// at a time

		public ExpensesModel() {
			;
		}

		// reset the recordset and reload the first chunk of records
		public void executeQuery() throws Exception {
			// generate the query string for fetching the data from the DB
			query = " select tblExpense.ID, "
					+ "       tblExpense.CustomerType, "
					+ "       tblCustomer.TradingName, "
					+ "       tblAddress.Line1, "
					+ "       tblAddress.Line2, "
					+ "       tblAddress.Line3, "
					+ "       tblAddress.Town, "
					+ "       tblAddress.County, "
					+ "       tblAddress.Postcode, "
					+ "       tblAddress.Country, "
					+ "       tblCustomerGroup.Name, "
					+ "       tblParentCustomer.Name, "
					+ "       tblBrand.Name, "
					+ "       tblExpense.ExpenseDate, "
					+ "       tblUser.UserName, "
					+ "       tblExpense.ExpenseAmount, "
					+ "       tblExpenseType.Name, "
					+ "       tblExpense.NominalCode, "
					+ "       tblExpense.Description ";
			// Every join is a left join, so expenses with no customer, brand, rep or type still
			// appear with nulls; loadRecordSet reads the select list by position 1 to 19, so its
			// order must stay in step with that method.
			query += "from   ((((((tblExpense left join tblCustomer on"
					+ "           tblCustomer.ID = tblExpense.CustomerID) "
					+ "           left join tblAddress on"
					+ "           tblAddress.ID = tblCustomer.AddressID) "
					+ "           left join tblCustomerGroup on"
					+ "           tblCustomerGroup.ID = tblExpense.CustomerGroupID) "
					+ "           left join tblParentCustomer on"
					+ "           tblParentCustomer.ID = tblExpense.ParentCustomerID) "
					+ "           left join tblBrand on"
					+ "           tblBrand.ID = tblExpense.BrandID) "
					+ "           left join tblUser on"
					+ "           tblUser.UserID = tblExpense.SalesRepUserID ) "
					+ "           left join tblExpenseType on"
					+ "           tblExpenseType.ID = tblExpense.ExpenseTypeID";

			// Same joins and filter with no ordering, so the count matches the number of rows the
			// main query can return.
			countQuery = " select count(*) ";
			countQuery += "from   ((((((tblExpense left join tblCustomer on"
					+ "     tblCustomer.ID = tblExpense.CustomerID) "
					+ "     left join tblAddress on"
					+ "     tblAddress.ID = tblCustomer.AddressID) "
					+ "     left join tblCustomerGroup on"
					+ "     tblCustomerGroup.ID = tblExpense.CustomerGroupID) "
					+ "     left join tblParentCustomer on"
					+ "     tblParentCustomer.ID = tblExpense.ParentCustomerID) "
					+ "     left join tblBrand on"
					+ "     tblBrand.ID = tblExpense.BrandID) "
					+ "     left join tblUser on"
					+ "     tblUser.UserID = tblExpense.SalesRepUserID) "
					+ "     left join tblExpenseType on"
					+ "     tblExpenseType.ID = tblExpense.ExpenseTypeID";

			// if we have a where clause then append it to queries
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			// add the sort column and direction
			if (sortColumn == 0) {
				// customer is a multi column sort
				query += " order by tblCustomer.TradingName " + sortDirection
						+ ", tblCustomerGroup.Name " + sortDirection
						+ ", tblParentCustomer.Name " + sortDirection;
			}
			// Each model column maps to one order by expression; column 7 adds none, so sorting on
			// it leaves the row order to the database.
			if (sortColumn == 1)
				query += " order by tblBrand.Name " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblExpense.ExpenseDate " + sortDirection;
			if (sortColumn == 3)
				query += " order by tblUser.UserName " + sortDirection;
			if (sortColumn == 4)
				query += " order by tblExpense.ExpenseAmount " + sortDirection;
			if (sortColumn == 5)
				query += " order by tblExpenseType.Name " + sortDirection;
			if (sortColumn == 6)
				query += " order by tblExpense.NominalCode " + sortDirection;
			try {
				// A failed count is shown but loading goes on, and numRecords keeps its previous
				// value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			// lastRecordSetRow 0 tells nextRecordSet to skip no rows, so the first chunk is read.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = Boolean.valueOf(false);
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		// get the total number of records for this query
		public void getNumRecords() throws Exception {
			try {
				// Runs on the shared statement and closes its result, since under JDBC running
				// another query on that statement closes any result it still has open.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				// Wraps the SQL error with its state and vendor code so the error dialog shows all
				// three.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the chunk after the current one by running the full query again and stepping past
		 * the rows already read.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords == true)
				return;
			// When the user declines to save pending modifications, the page move is cancelled and
			// the current chunk stays.
			if (Params.navigation.saveModifications() == false)
				return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// execute the ResultSet
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			// go to the last record from last fetch
			if (lastRecordSetRow > 0) {
				// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them; after
				// showing rows 1 to 200 it skips 200 rows and the new chunk starts at 201.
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

		/**
		 * Loads the chunk before the current one, also by re-running the query and stepping
		 * forward from the start.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1)
				return;
			if (Params.navigation.saveModifications() == false)
				return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// execute the ResultSet
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = Boolean.valueOf(false);
				firstRecordSetRow = 1;
				// Skips to the start of the chunk before the current one; showing 401 to 450 gives
				// 450 - (50 + 200) = 200 rows skipped, so the load starts at row 201, and showing
				// 201 to 400 skips none.
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Winds lastRecordSetRow back by the same amount, 200 in the first example, so
				// loadRecordSet counts it up to 400 again.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result into fresh rows and keys vectors,
		 * formats them for display and updates the range label.
		 */
		private void loadRecordSet() throws Exception {
			long ID;
			String customer;
			String tradingName, addressLine1, addressTown, addressPostcode;
			String customerGroup, parentCustomer;
			String brand;
			// These two fields act as formatters: each value is set on them and their text is
			// stored in the row, using the date and amount formats from Params.
			LightDateField expenseDate = new LightDateField();
			expenseDate.setDisplayFormat(Params.dateFormat,
					Params.dateDelimiter, Params.dateDBFormat);
			String salesRep;
			LightAmountField expenseAmount = new LightAmountField();
			expenseAmount.setAmountFormat(Params.amountFormat);
			String expenseType;
			String nominalCode;
			String description;
			int customerType;

			// get rows to populate the Vectors
			numCurrentSetRows = 0;
			// Each row read adds one to lastRecordSetRow, so after the loop it is the 1-based
			// position of the last row loaded.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					ID = resultSet.getLong(1);
					customerType = resultSet.getInt(2);
					tradingName = resultSet.getString(3);
					addressLine1 = resultSet.getString(4);
					resultSet.getString(5); // unused
					resultSet.getString(6); // unused
					addressTown = resultSet.getString(7);
					resultSet.getString(8); // unused
					addressPostcode = resultSet.getString(9);
					resultSet.getString(10); // unused
					customerGroup = resultSet.getString(11);
					parentCustomer = resultSet.getString(12);
					brand = resultSet.getString(13);
					expenseDate.setDate(resultSet.getDate(14));
					salesRep = resultSet.getString(15);
					expenseAmount.setAmount(resultSet.getFloat(16));
					expenseType = resultSet.getString(17);
					nominalCode = resultSet.getString(18);
					description = resultSet.getString(19);

					// trim any padding from the text fields
					if (tradingName != null)
						tradingName = tradingName.trim();
					if (customerGroup != null)
						customerGroup = customerGroup.trim();
					if (parentCustomer != null)
						parentCustomer = parentCustomer.trim();
					if (brand != null)
						brand = brand.trim();
					if (salesRep != null)
						salesRep = salesRep.trim();
					if (expenseType != null)
						expenseType = expenseType.trim();
					if (nominalCode != null)
						nominalCode = nominalCode.trim();
					if (description != null)
						description = description.trim();

					// 0 = trading name, 1 = customer group, 2 = parent customer
					customer = "";
					if (customerType == 0) {
						customer = Params.getCustomerName(tradingName.trim(),
								addressLine1, addressTown, addressPostcode);
					} else if (customerType == 1) {
						customer = customerGroup;
					} else if (customerType == 2) {
						customer = parentCustomer;
					}

					// Element order must match the column order of columnNames and of
					// setColumnCells.
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(customer);
					newRow.addElement(brand);
					newRow.addElement(expenseDate.getText());
					newRow.addElement(salesRep);
					newRow.addElement(expenseAmount.getText());
					newRow.addElement(expenseType);
					newRow.addElement(nominalCode);
					newRow.addElement(description);
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					// A short chunk means the result ran out, which disables the forward button.
					endOfRecords = Boolean.valueOf(true);
					break;
				}
			}
			// a full chunk may also be the last one
			if (!endOfRecords && !resultSet.next())
				endOfRecords = Boolean.valueOf(true);

			// load the table and show the results
			try {
				// A null event makes JTable treat it as a full structure change, clearing the
				// selection and rebuilding its columns; failures from listeners are ignored.
				fireTableChanged(null); // notify everyone that we have a new
				// table.
			} catch (Exception e) {
				;
			}
			// For example "Records 201 to 400 [of 450]", where the last figure is the total from
			// the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows()
					+ "]");
		}

		/**
		 * Empties both vectors but leaves the paging counters and the end flag as they were.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null); // notify everyone that we have a new
				// table.
			} catch (Exception e) {
				;
			}
		}

		/**
		 * Inserts a row of eight nulls and a null key at the given index; the caller fills them,
		 * and the null event rebuilds the table's columns.
		 */
		public void addRow(int rowId) {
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
			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null); // notify everyone that we have a new
				// table.
			} catch (Exception e) {
				;
			}
		}

		// delete the selected row
		public void deleteRow(int rowId) throws Exception {
			// check if we have a DB row
			try {
				// Only rows that still exist in the database are deleted there, and only those
				// lower the paging counters and total; a row with a null key is just removed from
				// view.
				if (checkDBRow(rowId) == true) {
					long expenseID = (long) getKeyValueAt(rowId, 0);
					try {
						// If the database delete throws, the exception leaves before the removal
						// below, so the row stays in the table.
						Expense.deleteExpense(expenseID);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception e) {
				throw e;
			}
			// Both vectors lose the same index so rows and keys stay aligned.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * A null key means the row was never stored, so no query runs and the answer is false.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long expenseID = (long) getKeyValueAt(rowId, 0);
				try {
					// The ID is a long, so it is concatenated into the query as plain digits.
					String query = " select 0 from   tblExpense where  "
							+ "                      ID = " + expenseID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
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

		/**
		 * Returns the total record count from the count query, not the chunk size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// required methods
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
		 * All eight display columns hold formatted strings; any other index gets Object.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			else if (column == 2)
				return String.class;
			else if (column == 3)
				return String.class;
			else if (column == 4)
				return String.class;
			else if (column == 5)
				return String.class;
			else if (column == 6)
				return String.class;
			else if (column == 7)
				return String.class;
			return Object.class;
		}

		// make the customer and description columns editable
		public boolean isCellEditable(int row, int column) {
			// Only the customer and description columns are editable, which is why only they get
			// editors in setColumnSizes' companion setColumnCells.
			if (column == 0 || column == 7)
				return true;
			return false;
		}

		// return a key value
		public Object getKeyValueAt(int aRow, int aColumn) {
			// Vector.elementAt throws for a row outside the loaded chunk, so callers must pass an
			// index below getRowCount.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Fires an update for this single cell so only it repaints; setKeyValueAt fires nothing
		 * because keys are not displayed.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
