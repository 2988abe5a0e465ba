/*
 * Provides a Swing panel for browsing and editing the credit reasons in tblCreditReason, each a
 * name plus a category taken from CreditNote.creditReasonCategories and stored as its index in
 * that array. A category filter, a two-column editable table and a pair of paging buttons are
 * stacked vertically. Filter changes, header clicks and init call find, which has the inner table
 * model rebuild its SQL and load the first page of up to 200 rows. Edits are recorded in the
 * model's modifiedRows list until save writes them as updates or inserts. Moving to another page
 * first asks Params.navigation.saveModifications.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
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

class CreditReason extends JPanel {
	/**
	 * The table, its scroll pane and every method below share this one model instance; data is
	 * only swapped inside it, never replaced.
	 */
	private CreditReasonModel creditReasonModel = new CreditReasonModel();
	private JTable creditReasonTable = new JTable(creditReasonModel);
	private JScrollPane creditReasonTableScrollPane = new JScrollPane(creditReasonTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index used by executeQuery to choose the ORDER BY column; 0 sorts by Name, 1 by
	 * CreditReasonCategoryID.
	 */
	private int sortColumn = 0;
	/**
	 * Always "asc" or "desc", because it is appended directly to the SQL ORDER BY clause.
	 */
	private String sortDirection = "asc";
	/**
	 * Index 0 is the no-filter state: executeQuery adds a WHERE clause only when the selected
	 * index is above 0.
	 */
	private AutoCompleteComboBox creditReasonCategory = new AutoCompleteComboBox(Arrays.asList(CreditNote.creditReasonCategories));
	/**
	 * Set by both editors' key listeners and reset to null once a Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected view row, or -1 when the selection becomes empty, since that is what
	 * getMinSelectionIndex reports.
	 */
	private int selectedRow = 0;

	/**
	 * The navigation buttons only exist once setupNavigationPanel has run, so find, which touches
	 * them, can only be used after this constructor has finished.
	 */
	CreditReason() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		detailBox.add(creditReasonTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	/**
	 * Both listeners run find, so choosing a category re-queries at once. The item listener
	 * ignores DESELECTED events, so a switch between two items triggers only one find from it.
	 */
	private JPanel setupFilterPanel() {
		creditReasonCategory.setEditable(true);
		creditReasonCategory.setBackground(Color.white);
		creditReasonCategory.setFont(creditReasonCategory.getFont().deriveFont(Font.PLAIN));
		creditReasonCategory.setStrict(true);
		creditReasonCategory.setPreferredSize(new Dimension(150, 20));
		creditReasonCategory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				find();
			}
		});
		creditReasonCategory.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					find();
				}
			}
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Reason category:"));
		filterPanel.add(creditReasonCategory);
		return filterPanel;
	}

	/**
	 * The table starts 500 wide, matching the two 250-pixel columns set by setColumnSizes.
	 */
	private void resultsTable() {
		creditReasonTable.setPreferredScrollableViewportSize(new Dimension(500, 450));
		setColumnSizes();
		setColumnCells();
		creditReasonTable.setShowHorizontalLines(false);
		creditReasonTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Stores -1 when the selection is cleared, for example after each full model
				// reload.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});
		JTableHeader th = creditReasonTable.getTableHeader();

		// Clicking the current sort column flips its direction, and clicking another column sorts
		// it ascending. Example: with Reason ascending, a click on Reason gives Reason descending,
		// and a click on Reason Category gives category ascending. A click beyond the last column
		// yields -1 and is ignored.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = creditReasonTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = creditReasonTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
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
				}
			}
		});
	}

	/**
	 * Both buttons start disabled; find and the handlers below enable them according to the
	 * model's paging state.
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
		// After loading the page, the column setup is reapplied because the model's reload
		// rebuilds the columns. Back is enabled unless the page starts at row 1, and Forward is
		// enabled unless the model has reached the end of the records.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					creditReasonModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// The reload clears the selection, so the first row is selected again before
					// focus returns to the table.
					creditReasonTable.addRowSelectionInterval(0, 0);
					creditReasonTable.requestFocus();
					if (creditReasonModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (creditReasonModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Mirrors the Back handler but moves one page forward. Any exception from loading is shown
		// in an error dialog instead of being passed on.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					creditReasonModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					creditReasonTable.addRowSelectionInterval(0, 0);
					creditReasonTable.requestFocus();
					if (creditReasonModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (creditReasonModel.getEndOfRecords()) {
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
		// Two equal-width cells: the record label sits on the left and the buttons are aligned
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Must run after every reload that fires fireTableChanged(null), because JTable treats a null
	 * event as a structure change and recreates the columns with default widths.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = creditReasonTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
		column = creditReasonTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(250);
	}

	/**
	 * Reinstalls the header tooltip, the renderers and the editors after each column rebuild, for
	 * the same reason as setColumnSizes. The header renderer is only adjusted when it is a
	 * DefaultTableCellRenderer.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = creditReasonTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Credit Reasons");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Reason");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		creditReasonTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField creditReason = new TextField();
		CellEditor editor = new CellEditor(creditReason);
		// A single click starts editing a Reason cell instead of the usual double click.
		editor.setClickCountToStart(1);
		// Tab in the Reason editor is consumed so normal focus traversal does not run, and editing
		// moves to the category cell of the same row. Shift+Tab leads to the same cell.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(creditReasonTable.getSelectedRow(), 1);
					} else {
						editCell(creditReasonTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		creditReasonTable.getColumnModel().getColumn(0).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Reason category");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		creditReasonTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		// The category editor is a JComboBox whose editor component is the auto-complete text
		// field of a TextFieldList built from the same category array. ComboBoxCellEditor then
		// hosts that combo box in the table.
		TextFieldList<String> creditReasonCategoryList = new TextFieldList<String>(CreditNote.creditReasonCategories);
		JComboBox<String> creditReasonCategoryComboBox = new JComboBox<String>(CreditNote.creditReasonCategories);
		AutoCompleteComboBoxEditor creditReasonCategoryAutoCompleteEditor = new AutoCompleteComboBoxEditor(creditReasonCategoryList, creditReasonCategoryComboBox);
		creditReasonCategoryComboBox.setEditor(creditReasonCategoryAutoCompleteEditor);
		creditReasonCategoryComboBox.setEditable(true);
		ComboBoxCellEditor creditReasonCategoryCellEditor = new ComboBoxCellEditor(creditReasonCategoryComboBox);
		// Attached through the custom editor, which forwards it to the auto-complete field. Tab
		// there moves editing back to the Reason cell of the same row.
		creditReasonCategoryAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(creditReasonTable.getSelectedRow(), 0);
					} else {
						editCell(creditReasonTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		creditReasonTable.getColumnModel().getColumn(1).setCellEditor(creditReasonCategoryCellEditor);
	}

	/**
	 * Places the row's top-left corner at the viewport origin, so the row becomes the first
	 * visible one rather than being scrolled into view minimally.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = creditReasonTableScrollPane.getViewport();
		Rectangle rect = creditReasonTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so it runs after the current event, such as the Tab key press or
	 * the row insertion, has finished. The editor is then cast by column: ComboBoxCellEditor for
	 * column 1, and DefaultCellEditor for column 0, which the CellEditor installed there must
	 * therefore be.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				creditReasonTable.editCellAt(row, column);
				creditReasonTable.requestFocus();
				if (column == 1) {
					((ComboBoxCellEditor) creditReasonTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor) creditReasonTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});
	}

	/**
	 * Linear search for the category name in CreditNote.creditReasonCategories, returning its
	 * array index. Null, empty or unmatched names return 0, the same as the first entry. Example:
	 * a name held at position 3 of the array returns 3.
	 */
	private int getCreditCreditReasonCategoryID(String creditReasonCategory) {
		int creditCreditReasonCategoryID = 0;
		if (creditReasonCategory != null && !creditReasonCategory.equals("")) {
			for (int i = 0; i < CreditNote.creditReasonCategories.length; i++) {
				if (CreditNote.creditReasonCategories[i].equals(creditReasonCategory)) {
					creditCreditReasonCategoryID = i;
					return creditCreditReasonCategoryID;
				}
			}
			return creditCreditReasonCategoryID;
		}
		return creditCreditReasonCategoryID;
	}

	public void init() {
		find();
	}

	/**
	 * Returns the filter to index 0, its no-filter state.
	 */
	public void clearFilter() {
		creditReasonCategory.setSelectedIndex(0);
	}

	/**
	 * Empties the table and hides the paging controls. The paging counters in the model are left
	 * as they are.
	 */
	public void clear() {
		clearFilter();
		creditReasonModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Query errors are shown in a dialog, not thrown, so the rest still runs against whatever rows
	 * the model holds. The wait cursor is set on the frame, this panel and the header, and is
	 * reset on each of them at the end.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		creditReasonTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			creditReasonModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no rows, the paging controls are hidden and the status bar reports the empty
		// result.
		if (creditReasonModel.getRowCount() < 1) {
			creditReasonModel.clear();
			creditReasonModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// On a fresh query Back is always disabled because the first page is shown, and
			// Forward is enabled only when more rows remain.
			creditReasonTable.addRowSelectionInterval(0, 0);
			creditReasonTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!creditReasonModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		creditReasonTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * An active edit is stopped first so its value is written to the model before rows shift. Once
	 * one editor has stopped, getCellEditor is null, so only one of the two checks can take
	 * effect.
	 */
	public void add() {
		if (creditReasonTable.isEditing()) {
			if (creditReasonTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) creditReasonTable.getCellEditor()).stopCellEditing();
			}
			if (creditReasonTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) creditReasonTable.getCellEditor()).stopCellEditing();
			}
		}
		// The new row goes just below the selected row, or at the top when nothing is selected.
		// Example: with row 3 selected, a blank row is inserted at 4, selected, scrolled to the
		// top of the view and put into editing on its Reason cell.
		int rowId = 0;
		if (creditReasonTable.getSelectedRowCount() > 0) {
			rowId = creditReasonTable.getSelectedRow();
			rowId++;
		}
		creditReasonModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		creditReasonTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	/**
	 * Commits any active edit, then lets the model write pending rows. Exceptions reach the
	 * caller, which is expected to report them.
	 */
	public void save() throws Exception {
		if (creditReasonTable.isEditing()) {
			if (creditReasonTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) creditReasonTable.getCellEditor()).stopCellEditing();
			}
			if (creditReasonTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) creditReasonTable.getCellEditor()).stopCellEditing();
			}
		}
		try {
			creditReasonModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception {
		if (creditReasonTable.isEditing()) {
			if (creditReasonTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) creditReasonTable.getCellEditor()).stopCellEditing();
			}
			if (creditReasonTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) creditReasonTable.getCellEditor()).stopCellEditing();
			}
		}
		// Selected rows are deleted from the highest index down, so removing one row does not
		// shift the indices of those still to go. Example: with rows 2 and 5 selected, 5 is
		// removed first, then 2. After each removal the row above is selected, or row 0 when row 0
		// was removed.
		int rowId = 0;
		if (creditReasonTable.getSelectedRowCount() > 0) {
			rowId = creditReasonTable.getSelectedRow();
			int[] selectRows = creditReasonTable.getSelectedRows();
			for (int i = creditReasonTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// If this throws, for example for a reason still in use, rows already removed
					// stay removed and the remaining selected rows are skipped.
					creditReasonModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				if (creditReasonModel.getRowCount() > 0) {
					creditReasonTable.clearSelection();
					if (rowId == 0) {
						creditReasonTable.addRowSelectionInterval(0, 0);
					} else {
						creditReasonTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return (creditReasonModel.modified());
	}

	/**
	 * rows holds [name, category name] for each row on the current page. keys holds the matching
	 * [ID], which is null for rows not yet inserted. modifiedRows holds the row indices that save
	 * must write. Paging tracks 1-based positions in the full query result.
	 */
	class CreditReasonModel extends AbstractTableModel {
		/**
		 * Both strings share the same WHERE clause, so the total count matches the rows the query
		 * pages through.
		 */
		String query, countQuery;
		/**
		 * Shared by the count query, the page loads and checkDBRow, each of which closes it after
		 * use.
		 */
		ResultSet resultSet;
		String columnNames[] = { "Reason", "Reason Category" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are the 1-based first and last rows on the page.
		 * numRecords is the filtered total, numCurrentSetRows is the row count of the page, and
		 * numRecordSetRows is the page size.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 200;

		public CreditReasonModel() {
		}

		/**
		 * Rebuilds both SQL strings from the filter and the sort state, refreshes the total,
		 * resets paging to the start and loads the first page. The filter value is the array index
		 * of the chosen name. Example: picking the fourth category adds "where
		 * CreditReasonCategoryID = 3".
		 */
		public void executeQuery() throws Exception {
			String whereClause = null;
			query = " select ID,"
				+ "        Name,"
				+ "        CreditReasonCategoryID"
				+ " from   tblCreditReason";
			countQuery = " select count(*)"
				+ " from   tblCreditReason";
			if (creditReasonCategory.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where\t CreditReasonCategoryID = " + getCreditCreditReasonCategoryID((String) creditReasonCategory.getSelectedItem());
				} else {
					whereClause += " and    CreditReasonCategoryID = " + getCreditCreditReasonCategoryID((String) creditReasonCategory.getSelectedItem());
				}
			}
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			if (sortColumn == 0) {
				query += " order by Name " + sortDirection;
			}
			// Sorting by category orders by the stored index, so rows follow the order of the
			// category array rather than the alphabetical order of the names.
			if (sortColumn == 1) {
				query += " order by CreditReasonCategoryID " + sortDirection;
			}
			try {
				// A failed count is only shown in a dialog. numRecords then keeps its previous
				// value and the page load still goes ahead.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// With lastRecordSetRow at 0, nextRecordSet skips nothing and reads from the first
			// row.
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
		 * Leaves numRecords unchanged when the count query returns no row.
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
		 * Does nothing once the end has been reached, or when saveModifications returns false, in
		 * which case the current page and its edits stay. Otherwise it re-runs the whole query and
		 * skips the rows already shown. Example: after rows 1 to 200, the loop advances 200 rows,
		 * leaving firstRecordSetRow at 201, and the load then reads rows 201 to 400.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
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

		/**
		 * Does nothing on the first page. Otherwise it skips to the start of the previous page.
		 * Example: when showing rows 401 to 450, the skip target is 450 - (50 + 200) = 200, so
		 * firstRecordSetRow becomes 201 and lastRecordSetRow 200, and the load reads rows 201 to
		 * 400.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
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
			if (firstRecordSetRow > 1) {
				// A later page exists, so forward navigation is allowed again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the current cursor position into rows and keys.
		 * lastRecordSetRow advances by one per row, so it always ends as the 1-based number of the
		 * last row shown. Running out of rows before the page is full, or finding none after a full
		 * page, sets endOfRecords, which disables forward navigation.
		 */
		private void loadRecordSet() throws Exception {
			int creditReasonID, creditCreditReasonCategoryID;
			String creditReasonName;
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				creditReasonID = resultSet.getInt(1);
				creditReasonName = resultSet.getString(2);
				creditCreditReasonCategoryID = resultSet.getInt(3);
				if (creditReasonName != null) {
					creditReasonName = creditReasonName.trim();
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(creditReasonName);
				// The stored category ID is used directly as an index into the category array, so
				// it must lie within that array.
				newRow.addElement(CreditNote.creditReasonCategories[creditCreditReasonCategoryID]);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(creditReasonID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one extra row is read to test whether anything follows. Example:
			// with exactly 200 matching rows, this read fails, endOfRecords is set and Forward is
			// disabled.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable rebuild its columns and clear the selection, so
				// callers reapply the column setup and reselect a row.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// The figure after "of" comes from getNumRecordSetRows, which returns numRecords, the
			// filtered total.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops every row and every pending change. The paging counters are not reset.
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
		 * Recorded indices at or after the insertion point move up by one so they still point at
		 * the same rows. Example: modified {2, 5} with an insertion at 3 becomes {2, 6}, and then
		 * 3 is added. The new row has a null name, category and ID, so save validates it and
		 * inserts it.
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Rows known to the database are refused while any tblCreditNoteItem references them, and
		 * are otherwise deleted there and removed from the paging counters. Unsaved rows are only
		 * removed locally. Recorded indices above the removed row then move down by one. Example:
		 * modified {1, 4, 7} with row 4 deleted becomes {1, 6}.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					String name = (String) getValueAt(rowId, 0);
					if (name != null) {
						name = name.trim();
					}
					boolean assigned = false;
					String query = " select 0"
						+ " from   tblCreditNoteItem"
						+ " where  CreditReasonID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					if (assigned) {
						throw new Exception("Credit reason '" + name + "' has been assigned to one or more credit note item(s)");
					}
					String delete = " delete"
						+ " from tblCreditReason"
						+ " where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw e;
			}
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
			// A row-level event leaves the columns intact, so delete does not need to reapply the
			// column setup.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Each modified row must have a name and a category, or the loop stops with a message.
		 * Rows written before that point keep their index in modifiedRows, and because their keys
		 * are now set, they are written again as updates on the next save. Names are passed
		 * through StringManager.SQLStringFormat and wrapped in quotes. Categories are stored as
		 * their array index.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				if (((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Please enter a credit reason");
				}
				if (((String) getValueAt(rowId, 1)) == null || ((String) getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Please select a credit reason category");
				}
				String name = ((String) getValueAt(rowId, 0));
				String creditReasonCategory = ((String) getValueAt(rowId, 1));
				if (name != null) {
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				}
				int creditCreditReasonCategoryID = 0;
				if (creditReasonCategory != null) {
					creditCreditReasonCategoryID = getCreditCreditReasonCategoryID(creditReasonCategory);
				}
				int ID = 0;
				try {
					// An existing database row is updated. Otherwise a new ID is taken from
					// IDGenerator and stored in keys before the insert, so later saves of the same
					// row take the update branch.
					if (checkDBRow(rowId)) {
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblCreditReason"
							+ " set    Name = " + name + ","
							+ "\t CreditReasonCategoryID = " + creditCreditReasonCategoryID
							+ " where\t ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					} else {
						try {
							ID = (int) IDGenerator.getID("tblCreditReason", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblCreditReason"
							+ "   (ID,"
							+ "    Name,"
							+ "    CreditReasonCategoryID)"
							+ " values ("
							+ ID + ","
							+ name + ","
							+ creditCreditReasonCategoryID + ")";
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
			// Cleared only after every pending row has been written.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has an ID and tblCreditReason still contains it. A null key
		 * returns false without running a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try {
					String query = " select 0"
						+ " from   tblCreditReason"
						+ " where  ID = " + ID;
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

		/**
		 * Returns the filtered total from the count query, not the page size.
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

		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			return Object.class;
		}

		/**
		 * Every cell is editable, including cells of rows already saved.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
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
		 * Each edited row is recorded once, so save writes it a single time however many cells
		 * changed.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Keys are not displayed, so this neither marks the row modified nor fires an event.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Adapts the auto-complete field of a TextFieldList so that it serves as a JComboBox editor.
	 * The item is exchanged as the field's text: setItem casts to String, and getItem returns
	 * whatever text is currently typed.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {
		private TextFieldList list;
		private JComboBox cb;

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
			list = lst;
			cb = chkbox;
			list.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}

		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}

		public void addActionListener(ActionListener l) {
			list.getAutoCompleteField().addActionListener(l);
		}

		/**
		 * Lets key listeners, such as the Tab handler in setColumnCells, reach the auto-complete
		 * field itself.
		 */
		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}

		public void removeActionListener(ActionListener l) {
		}

		public void selectAll() {
		}

		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String) item);
		}

		public Object getItem() {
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
