/*
 * Shows office purchase-order categories in an editable three-column table (category name, nominal
 * code, department), loading them from tblOfficePOCategory left-joined to tblDepartment 200 rows
 * per page. The outer panel owns the table, the paging buttons and header-click sorting, and
 * exposes init, find, add, save, delete, clear and modified to its callers. The inner table model
 * holds the current page, the database ID of each row and a list of edited row indices. init loads
 * the department list before calling find, and that list feeds the department combo editor.
 * Loading a page, clearing and adding a row fire a whole-table event, so the panel reapplies
 * column widths, renderers and editors after each of them.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class OfficePOCategory extends JPanel {

	/**
	 * Shared model whose page state (first row, last row, end flag) decides which navigation
	 * buttons are enabled.
	 */
	private OfficePOCategoryModel officePOCategoryModel = new OfficePOCategoryModel();

	private JTable officePOCategoryTable = new JTable(officePOCategoryModel);
	private JScrollPane officePOCategoryTableScrollPane = new JScrollPane(officePOCategoryTable);

	/** navigation buttons */
	private JButton navigateBack, navigateForward;

	/** navigation label */
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column used in the ORDER BY clause (0 name, 1 nominal code, 2 department name) and its
	 * direction; only "asc" and "desc" are ever assigned, and both are appended straight into the
	 * query text.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Holds the key event being handled by a cell editor listener; each listener sets it on entry
	 * and clears it after handling Tab.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Parallel lists: index i of departmentIDs is the ID of the department named at index i of
	 * departmentNames. Once getDepartments has run, index 0 is a blank entry with ID 0.
	 */
	private Vector<Integer> departmentIDs = new Vector<Integer>();
	private Vector<String> departmentNames = new Vector<String>();

	/**
	 * Stacks a 20-pixel gap, the scrolled table, a 5-pixel gap and the paging row vertically. No
	 * data is loaded here; init does that.
	 */
	OfficePOCategory() {
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(officePOCategoryTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(20));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	private void resultsTable() {
		officePOCategoryTable.setPreferredScrollableViewportSize(new Dimension(500, 450));
		setColumnSizes();
		setColumnCells();
		officePOCategoryTable.setShowHorizontalLines(false);

		JTableHeader th = officePOCategoryTable.getTableHeader();
		// A single click on a header re-sorts. Clicking the current sort column flips asc/desc,
		// and clicking another column starts ascending; find then reruns the query from the first
		// page. Clicks outside any column give -1 and are ignored.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = officePOCategoryTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = officePOCategoryTable.convertColumnIndexToModel(viewColumn);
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
	 * Both buttons start disabled; find and the two handlers enable them from the model's page
	 * state.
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
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Reloads the previous page. The whole-table event this causes drops the
					// table's columns and selection, so widths, cell setup and the first-row
					// selection are restored next.
					officePOCategoryModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					officePOCategoryTable.addRowSelectionInterval(0, 0);
					officePOCategoryTable.requestFocus();
					// Back stays usable unless the page starts at record 1; forward is disabled
					// once the model has seen the last record.
					if (officePOCategoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (officePOCategoryModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Loads the following page and restores column setup and selection just as the
					// back button does.
					officePOCategoryModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					officePOCategoryTable.addRowSelectionInterval(0, 0);
					officePOCategoryTable.requestFocus();
					if (officePOCategoryModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (officePOCategoryModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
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
		// Two equal columns: the record label on the left and the buttons right-aligned on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths are 300, 100 and 100 pixels. They must be reapplied after every whole-table
	 * change, because the table then rebuilds its columns.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = officePOCategoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(300);
		column = officePOCategoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		column = officePOCategoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
	}

	/**
	 * Installs renderers and editors for the three columns. Each editor's key listener turns Tab
	 * and Shift+Tab into moves within the same row, wrapping around: from column 0 Tab goes to 1
	 * and Shift+Tab to 2, from 1 to 2 or 0, and from 2 to 0 or 1. The department combo is built
	 * from departmentNames at call time, so getDepartments must have filled that list first.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = officePOCategoryTable.getTableHeader()
				.getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Office PO Categories");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Office PO category");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		officePOCategoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField officePOCategory = new TextField();
		CellEditor editor = new CellEditor(officePOCategory);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// Consuming the Tab stops the table's own focus traversal; editCell then opens the
				// target cell once this event has finished.
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(officePOCategoryTable.getSelectedRow(), 2);
					} else {
						editCell(officePOCategoryTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		officePOCategoryTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Nominal code");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		officePOCategoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		TextField nominalCode = new TextField();
		editor = new CellEditor(nominalCode);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(officePOCategoryTable.getSelectedRow(), 0);
					} else {
						editCell(officePOCategoryTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		officePOCategoryTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Department");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		officePOCategoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Combo choices come from departmentNames, including the blank first entry that save maps
		// to department ID 0.
		JComboBox departments = new JComboBox(departmentNames);
		departments.setFont(departments.getFont().deriveFont(11.0F));
		ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(departments);
		comboEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(officePOCategoryTable.getSelectedRow(), 1);
					} else {
						editCell(officePOCategoryTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});

		officePOCategoryTable.getColumnModel().getColumn(2).setCellEditor(comboEditor);
	}

	/**
	 * Moves the viewport so the row's top-left corner sits at the top of the visible area, then
	 * repaints the frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = officePOCategoryTableScrollPane.getViewport();
		Rectangle rect = officePOCategoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred with invokeLater so it runs after the current key or action event has finished.
	 * Selects only the given row, starts editing the cell and gives focus to the editor component;
	 * the cast expects the column's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				officePOCategoryTable.clearSelection();
				officePOCategoryTable.addRowSelectionInterval(row, row);
				officePOCategoryTable.editCellAt(row, column);
				officePOCategoryTable.requestFocus();
				((DefaultCellEditor) officePOCategoryTable.getCellEditor(row, column)).getComponent()
						.requestFocus();
			}
		});
	}

	/**
	 * Linear search by name that returns the ID at the first match. A name not in the list gives
	 * 0, the same ID the blank entry carries. Example: with names ["", "Sales"] and IDs [0, 7],
	 * "Sales" gives 7 and "Other" gives 0.
	 */
	private int getDepartmentID(String departmentName) {
		int departmentID = 0;

		for (int i = 0; i < departmentNames.size(); i++) {
			if (departmentName.equals(departmentNames.elementAt(i))) {
				departmentID = (departmentIDs.elementAt(i)).intValue();
				break;
			}
		}
		return departmentID;
	}

	/**
	 * Reverse lookup by ID; an ID not in the list gives an empty string.
	 */
	private String getDepartmentName(int departmentID) {
		String departmentName = "";

		for (int i = 0; i < departmentIDs.size(); i++) {
			if (departmentID == (departmentIDs.elementAt(i)).intValue()) {
				departmentName = departmentNames.elementAt(i);
				break;
			}
		}
		return departmentName;
	}

	/**
	 * Refills both lists from tblDepartment sorted by name, after a blank entry with ID 0 so that
	 * a category can have no department. SQL errors are rethrown as a plain Exception carrying the
	 * message, SQL state and vendor code, the same pattern used throughout this file.
	 */
	private void getDepartments() throws Exception {
		departmentIDs.removeAllElements();
		departmentNames.removeAllElements();

		departmentIDs.addElement(new Integer(0));
		departmentNames.addElement("");

		String query = " select ID, " + "	 Name from " + "	tblDepartment order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int departmentID = resultSet.getInt(1);

				String departmentName = resultSet.getString(2);
				if (departmentName != null) {
					departmentName = departmentName.trim();
				}

				departmentIDs.addElement(new Integer(departmentID));
				departmentNames.addElement(departmentName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
		}
	}

	/**
	 * A failure while loading departments is reported but does not stop find, so the table still
	 * loads with only the blank department choice.
	 */
	public void init() {
		try {
			getDepartments();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		find();
	}

	public void clearFilter() {

	}

	/**
	 * Empties the table and hides the paging controls; nothing is written to the database.
	 */
	public void clear() {
		clearFilter();
		officePOCategoryModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find() {
		// The wait cursor is set on the frame, this panel and the header, and reset at the end
		// even when the query fails, because that error is caught and shown here.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		officePOCategoryTable.getTableHeader()
				.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			officePOCategoryModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery fires a whole-table change, so column setup is reapplied before any row is
		// selected.
		setColumnSizes();
		setColumnCells();
		// With no rows, the paging controls are hidden and the navigation status line reports it.
		// Otherwise the first row is selected and back is disabled, because a fresh query starts
		// at record 1.
		if (officePOCategoryModel.getRowCount() < 1) {
			officePOCategoryModel.clear();
			officePOCategoryModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			officePOCategoryTable.addRowSelectionInterval(0, 0);
			officePOCategoryTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!officePOCategoryModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		officePOCategoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		// Commits any open edit first so that the typed value reaches the model before addRow
		// shifts row indices.
		if (officePOCategoryTable.isEditing()) {
			if (officePOCategoryTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) officePOCategoryTable.getCellEditor()).stopCellEditing();
			}
			if (officePOCategoryTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) officePOCategoryTable.getCellEditor()).stopCellEditing();
			}
		}
		// The new row goes just below the selected row, or at the top when nothing is selected.
		// Example: selected row 4 gives a new row at index 5, which is then selected, scrolled to
		// the top and opened for editing in the category column.
		int rowId = 0;
		if (officePOCategoryTable.getSelectedRowCount() > 0) {
			rowId = officePOCategoryTable.getSelectedRow();
			rowId++;
		}
		officePOCategoryModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		officePOCategoryTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	public void save() throws Exception {
		// Stops editing so that the last typed value is in the model before the modified rows are
		// written.
		if (officePOCategoryTable.isEditing()) {
			if (officePOCategoryTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) officePOCategoryTable.getCellEditor()).stopCellEditing();
			}
			if (officePOCategoryTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) officePOCategoryTable.getCellEditor()).stopCellEditing();
			}
		}
		try {
			officePOCategoryModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception {
		// As in save, any pending edit is committed first so deleteRow sees current indices.
		if (officePOCategoryTable.isEditing()) {
			if (officePOCategoryTable.getCellEditor() instanceof ComboBoxCellEditor) {
				((ComboBoxCellEditor) officePOCategoryTable.getCellEditor()).stopCellEditing();
			}
			if (officePOCategoryTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) officePOCategoryTable.getCellEditor()).stopCellEditing();
			}
		}
		int rowId = 0;
		if (officePOCategoryTable.getSelectedRowCount() > 0) {
			rowId = officePOCategoryTable.getSelectedRow();
			int[] selectRows = officePOCategoryTable.getSelectedRows();
			// Walks the selected indices from last to first so that each removal leaves the
			// indices still to be processed unchanged. Example: with rows 2 and 5 selected, row 5
			// goes first, then row 2. The selection array is read once, so the reselection below
			// does not change which rows are deleted.
			for (int i = officePOCategoryTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// A refusal or a database error stops the loop; rows already removed stay
					// removed.
					officePOCategoryModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// While any rows remain, selects the row just above the removed one, or row 0 when
				// the first row was removed.
				if (officePOCategoryModel.getRowCount() > 0) {
					officePOCategoryTable.clearSelection();
					if (rowId == 0) {
						officePOCategoryTable.addRowSelectionInterval(0, 0);
					} else {
						officePOCategoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while any row on the current page has unsaved edits or is newly added.
	 */
	public boolean modified() {
		return officePOCategoryModel.modified();
	}

	/**
	 * Table model for one page of categories. rows holds the three displayed values per row, and
	 * keys holds a one-element list with the database ID, as a Long, at the same index; a null ID
	 * marks a row not yet inserted. modifiedRows lists the page row indices to write on save, and
	 * addRow and deleteRow shift those indices to follow insertions and removals.
	 */
	class OfficePOCategoryModel extends AbstractTableModel {
		/**
		 * query is the sorted page query and countQuery the unsorted count; executeQuery rebuilds
		 * both. resultSet is reused by the paging, counting and row-check methods.
		 */
		String query, countQuery;
		ResultSet resultSet;

		String[] columnNames = { "Category", "Nominal Code", "Department" };

		// cache for page records
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// key cache for page records
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// modified cached rows
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Set once the query has no row after the ones already loaded; nextRecordSet then does
		 * nothing.
		 */
		boolean endOfRecords = false;

		// numbers of records returned on query
		int numRecords = 0;
		// number of rows for current page
		int numCurrentSetRows = 0;
		// number of rows per page
		int numRecordSetRows = 200;
		// current first record
		int firstRecordSetRow = 1;
		// current last record
		int lastRecordSetRow = 0;

		public OfficePOCategoryModel() {
		}

		// execute query and get num records
		public void executeQuery() throws Exception {
			// Rebuilds both queries, appending an ORDER BY for the current sort column and
			// direction, then resets paging to the start and loads the first page. A failed count
			// is only reported, which leaves numRecords at its previous value, and loading still
			// goes ahead.
			query = " select tblOfficePOCategory.ID, "
					+ "	 tblOfficePOCategory.Name, "
					+ "	 tblOfficePOCategory.NominalCode, "
					+ "	 tblDepartment.Name from "
					+ "	tblOfficePOCategory left join tblDepartment on "
					+ "	tblDepartment.ID = tblOfficePOCategory.DepartmentID";
			countQuery = " select count(*) from "
					+ "	tblOfficePOCategory left join tblDepartment on "
					+ "	tblDepartment.ID = tblOfficePOCategory.DepartmentID";

			if (sortColumn == 0) {
				query += " order by tblOfficePOCategory.Name " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblOfficePOCategory.NominalCode " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblDepartment.Name " + sortDirection;
			}

			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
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
		 * Stores the number of joined rows in numRecords, which is shown only as the "[of n]" part
		 * of the record label.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
		}

		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}

			// Pending edits go through the navigation save step first; a false result cancels the
			// page change and keeps the current page and its edits.
			if (!Params.navigation.saveModifications()) {
				return;
			}

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			// The full query is rerun and the rows already seen are skipped, which leaves
			// firstRecordSetRow one past lastRecordSetRow. Example: after a first page of 200,
			// lastRecordSetRow is 200, so 200 rows are skipped, firstRecordSetRow becomes 201 and
			// loading brings lastRecordSetRow to 400.
			if (lastRecordSetRow > 0) {
				for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
					resultSet.next();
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
		 * Does nothing on the first page, or when saving pending edits is refused.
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
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				// Going back means there is at least the current page after it, so the end flag is
				// cleared.
				endOfRecords = false;
				// Skips from the start up to the first row of the earlier page. With
				// lastRecordSetRow 600 and a current page of 200, it skips 600 - (200 + 200) = 200
				// rows, so firstRecordSetRow becomes 201 and loading ends at 400. From a short
				// page such as rows 201 to 350, it skips 350 - (150 + 200) = 0 rows and reloads
				// rows 1 to 200.
				for (firstRecordSetRow = 1; firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)); firstRecordSetRow++) {
					resultSet.next();
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the current result set position into rows and
		 * keys, which are kept index-aligned. lastRecordSetRow grows by one per row read.
		 * endOfRecords is set when the result set has no row left after the rows read.
		 */
		private void loadRecordSet() throws Exception {
			// numCurrentSetRows counts only this page, while lastRecordSetRow keeps growing from
			// wherever the caller left it.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				long ID = resultSet.getLong(1);

				String name = resultSet.getString(2);

				String nominalCode = resultSet.getString(3);

				String departmentName = resultSet.getString(4);

				if (name != null) {
					name = name.trim();
				}
				if (nominalCode != null) {
					nominalCode = nominalCode.trim();
				}
				if (departmentName != null) {
					departmentName = departmentName.trim();
				}

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(nominalCode);
				newRow.addElement(departmentName);

				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one extra next() checks whether any row follows. Example: with
			// exactly 200 records the first page fills, this check finds nothing, and forward is
			// disabled instead of leading to an empty page. The check is skipped when the loop has
			// already run out.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event makes JTable treat this as a structure change: it clears the
				// selection and, when it creates columns from the model, rebuilds them. That is
				// why callers reapply column setup afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// The label reads, for example, "Records 201 to 400 [of 523]", where the last figure
			// is the total from the count query as returned by getNumRecordSetRows.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()
					+ " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page and pending edits without touching the paging counters or the database.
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
		 * Inserts an empty row and a null key at rowId. Indices in modifiedRows at or after rowId
		 * move up first so they keep pointing at the same rows, and the new row is then marked
		 * modified so that save will insert it. Example: modified [3, 7] with rowId 5 becomes [3,
		 * 8, 5].
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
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
		 * Removes the row from the page, and also deletes it from the database when it has an ID
		 * that still exists there. A database row is refused, with a message naming the category,
		 * while any sub-category or item row refers to its ID. The paging counters drop by one
		 * only after a successful delete; rows never saved are simply dropped from the page.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					String name = (String) getValueAt(rowId, 0);
					if (name != null) {
						name = name.trim();
					}

					boolean assigned = false;

					String query = " select 0 from "
							+ "	tblOfficePOSubCategory where "
							+ "	OfficePOCategoryID = " + ID;

					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
								+ "] Database error code:" + ex.getErrorCode());
					}

					if (assigned) {
						throw new Exception("Category '"
								+ name
								+ "' has been assigned to one or more office purchase order sub-category");
					}

					assigned = false;

					query = " select 0 from " + "	tblOfficePOItem where "
							+ "	OfficePOCategoryID = " + ID;

					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
								+ "] Database error code:" + ex.getErrorCode());
					}

					if (assigned) {
						throw new Exception("Category '"
								+ name
								+ "' has been assigned to one or more office purchase order item(s)");
					}

					String delete = " delete from " + "	tblOfficePOCategory where " + " ID = " + ID;
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
								+ "] Database error code:" + ex.getErrorCode());
					}
				}
			} catch (Exception e) {
				throw e;
			}
			// The removed row leaves modifiedRows and later indices move down by one. Example:
			// modified [2, 5, 8] with rowId 5 becomes [2, 7].
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();

				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// This is a row-level event rather than a whole-table one, so the table keeps its
			// column setup here.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row of the current page. Rows whose ID is found in the table are
		 * updated; the others get a new ID from IDGenerator, which is stored in the key before the
		 * insert. A blank category name stops the save with a message. If any row fails,
		 * modifiedRows is not cleared, so rows already written are written again on the next save,
		 * by update for new rows whose insert went through.
		 */
		public void save() throws Exception {
			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = (modifiedRows.elementAt(row)).intValue();

				if (((String) getValueAt(rowId, 0)) == null
						|| ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Enter a category");
				}

				String name = (String) getValueAt(rowId, 0);

				String nominalCode = (String) getValueAt(rowId, 1);

				String departmentName = (String) getValueAt(rowId, 2);

				// Name and nominal code become quoted SQL literals via
				// StringManager.SQLStringFormat. A null nominal code stays null and is
				// concatenated as the word null, which gives SQL NULL.
				if (name != null) {
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				}
				if (nominalCode != null) {
					nominalCode = "'" + StringManager.SQLStringFormat(nominalCode.trim()) + "'";
				}
				// The department is stored by ID; a blank or unknown department name gives 0.
				int departmentID = 0;
				if (departmentName != null) {
					departmentID = getDepartmentID(departmentName);
				}

				long ID = 0;
				try {
					if (checkDBRow(rowId)) {
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update "
								+ "	tblOfficePOCategory set "
								+ "	 Name = " + name + ", "
								+ "	 NominalCode = " + nominalCode + ", "
								+ "	 DepartmentID = " + departmentID
								+ " where "
								+ "	ID = " + ID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
									+ "] Database error code:" + ex.getErrorCode());
						}
					} else {
						try {
							ID = IDGenerator.getID("tblOfficePOCategory", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement = " insert into "
								+ "	tblOfficePOCategory "
								+ "	 (ID, "
								+ "	 Name, "
								+ "	 NominalCode, "
								+ "	 DepartmentID) values "
								+ " (" + ID + ","
								+ name + ","
								+ nominalCode + ","
								+ departmentID + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
									+ "] Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has an ID and a row with that ID exists in tblOfficePOCategory; a
		 * null ID returns false without querying.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0 from " + "	tblOfficePOCategory where " + "	ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
							+ "] Database error code:" + ex.getErrorCode());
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
		 * Returns the total record count from the count query, not the page size.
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
			if (column == 2) {
				return String.class;
			}
			return Object.class;
		}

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
		 * Any edit marks the row modified, once per row, so that save and modified() see it.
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
		 * Sets the stored ID without firing an event, because keys are not shown in the table.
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
}
