/*
 * Shows POS products from the database in a read-only table with sortable columns, filled 200 rows
 * at a time. Back and forward buttons move between those pages, and an export button writes the
 * current filter and sort to a spreadsheet file. The outer panel holds the filter clause and sort
 * settings. The inner table model reads them to build its SQL, skips the rows of earlier pages in
 * a fresh result set, and loads the next page into parallel row and key vectors. Double-click or
 * Enter opens a detail view, which calls back into this panel to step between rows and to record
 * additions and edits. Construction only builds the components, so data appears once init or one
 * of the search methods runs.
 */
package com.welrira.hsl;

import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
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

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Implements KeyListener only to turn a typed Enter into a find request; the press and release
 * handlers do nothing.
 */
class POSProducts extends JPanel implements KeyListener {

	// table
	private POSProductsModel posProductsModel = new POSProductsModel();
	private JTable posProductsTable = new JTable(posProductsModel);
	private JScrollPane posProductsTableScrollPane = new JScrollPane(
			posProductsTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Created on the first find() call and reused on later calls.
	 */
	private POSProductSearchDetails productSearchDetails;
	/**
	 * Concatenated as it is after the join condition in both the data and count queries, so it
	 * must begin with whitespace; null means no filter.
	 */
	private String whereClause = null;

	/**
	 * Model column index of the sort key: 0 product code, 1 description, 2 supplier name; any
	 * other value adds no order by clause.
	 */
	private int sortColumn = 1;
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Kept by the selection listener; previousSelectedRow holds the value selectedRow had before
	 * the latest selection change, which the Enter handler relies on.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	private JButton exportToExcel = new JButton("Export",Images.excelIcon);

	/**
	 * Builds the export bar, the table and the paging bar in that order; the paging buttons start
	 * disabled and the table stays empty until a search runs.
	 */
	POSProducts() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(posProductsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	private JPanel setupFilterPanel() {

		exportToExcel.setFont(exportToExcel.getFont().deriveFont(11.0f));
		exportToExcel.setToolTipText("Export the selected products to Excel");
		// Passes the current filter and sort so the export uses the same where clause and ordering
		// as the table's query; any exception is shown in an error dialog instead of escaping the
		// event thread.
		exportToExcel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
			    	File exportFile = new ExportPOSProductsToExcel(Params.frame,
			    			whereClause,
			    			sortColumn,sortDirection).writeToFile();
			    	// A null result means no file was written, so nothing is opened; otherwise the
			    	// file is opened with the desktop's default application for its type.
			    	if (exportFile != null){
				        Desktop.open(exportFile);
			    	}
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(exportToExcel);
		
		return filterPanel;

	}

	// create results table
	private void resultsTable() {

		posProductsTable.setPreferredScrollableViewportSize(new Dimension(900,
				480));
		posProductsTableScrollPane.setPreferredSize(new Dimension(910, 500));

		// Widths and renderers have to be set on the columns the table created at construction;
		// every later model reload rebuilds the columns, so they are set again each time.
		setColumnSizes();
		setColumnCells();

		posProductsTable.setShowHorizontalLines(false);

		JTableHeader th = posProductsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = posProductsTable
						.getColumnModel();
				// getColumnIndexAtX works in view order, so the index is mapped back to the model
				// in case columns were dragged; a click right of the last column gives -1, which
				// the conversion passes through and the check below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = posProductsTable
						.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips the direction, and clicking another
					// column starts ascending. E.g. with sortColumn 1 asc, clicking Description
					// gives 1 desc, while clicking Supplier gives 2 asc.
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					// executeQuery resets the page counters, so the re-sorted list is shown from
					// its first page.
					productSearch();
				}
			}
		});

		posProductsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// getMinSelectionIndex is -1 when the selection becomes empty, which
						// productDetails treats as row 0.
						previousSelectedRow = selectedRow;
						selectedRow = ((ListSelectionModel) e.getSource())
								.getMinSelectionIndex();
					}
				});

		posProductsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The press of the first click has already updated selectedRow, so the
				// double-click opens the row under the pointer.
				if (e.getClickCount() == 2) {
					try {
						posProductsTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						productDetails(selectedRow);
						posProductsTable.setCursor(Cursor
								.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Enter has already moved the selection down, so open the row that was selected before it
		posProductsTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					try {
						posProductsTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						productDetails(previousSelectedRow);
						posProductsTable.setCursor(Cursor
								.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

	}

	// create navigation controls
	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons stay disabled until a search loads a page and decides which directions are
		// available.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// back button
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					posProductsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// A page reload fires a structure change that rebuilds the columns and clears
					// the selection, so widths, renderers and the row 0 selection are set again.
					setColumnSizes();
					setColumnCells();
					posProductsTable.addRowSelectionInterval(0, 0);
					posProductsTable.requestFocus();
					// Back is available only past the first page, and Forward only until the model
					// has reached the last row of the result. E.g. going back from records 201 to
					// 400 reaches 1 to 200, firstRecordSetRow becomes 1 and Back is disabled.
					if (posProductsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (posProductsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// forward button
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					posProductsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					posProductsTable.addRowSelectionInterval(0, 0);
					posProductsTable.requestFocus();
					// Same enable rules as the back button. E.g. reaching a final page of 50 rows
					// sets endOfRecords, which disables Forward.
					if (posProductsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (posProductsModel.getEndOfRecords())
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

		JPanel navPanel = new JPanel();
		// Two equal grid columns put the record range label on the left half and the paging
		// buttons on the right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	}

	// set table column widths
	private void setColumnSizes() {
		TableColumn column = null;

		// The three preferred widths add up to 900, the preferred viewport width set in
		// resultsTable.
		column = posProductsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		column = posProductsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(500);

		column = posProductsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(300);
	}

	// set table cell renderers
	private void setColumnCells() {
		// The header's default renderer is shared by all header cells, so the tooltip and centring
		// apply to every column; the instanceof check skips them when the look and feel supplies
		// another renderer type.
		TableCellRenderer headerRenderer = posProductsTable.getTableHeader()
				.getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer)
					.setToolTipText("POS Products");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(JLabel.CENTER);
		}

		// Each column gets its own renderer instance because the tooltip and alignment are stored
		// on the renderer.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		posProductsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		posProductsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		posProductsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}

	// scroll row into view
	private void scrollRowToVisible(int row) {

		// Moving the viewport to the cell's top-left corner makes that row the top visible row, as
		// far as the scroll range allows.
		final JViewport viewport = posProductsTableScrollPane.getViewport();
		final Rectangle rect = posProductsTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	}

	// open selected product in POSProductDetails
	public void productDetails(Integer rowID) throws Exception {
		productDetails(rowID.intValue());
	}
	public void productDetails(int rowID) throws Exception {
		
		// A negative index comes from an empty selection (-1) and is treated as the first row;
		// with an empty table the key lookup below throws, and the calling listener reports it in
		// an error dialog.
		if (rowID < 0)
			rowID = 0;
		
		// Row indexes are positions within the loaded page, and the key vector at the same index
		// holds the product ID.
		long productID = ((Long) posProductsModel.getKeyValueAt(rowID, 0))
				.longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;

		// Previous and Next in the detail view are limited to the current page: row 0 disables
		// Previous and the page's last row disables Next, even when other pages exist.
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == (posProductsModel.getRowCount() - 1))
			enableNext = false;

		try {
			// A new detail view is created for each call, with this panel passed in for the
			// callbacks below.
			POSProductDetails productDetails = new POSProductDetails(this);
			productDetails.find(rowID, productID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}

	}

	// productDetails callback for new product
	public Integer productAdded(Long productID, String productCode,
			String description, String supplier) throws Exception {

		// The new row goes just below the first selected row, or at the top when nothing is
		// selected. E.g. with row 4 selected it is inserted at index 5, the index returned at the
		// end.
		int rowId = 0;

		if (posProductsTable.getSelectedRowCount() > 0) {
			rowId = posProductsTable.getSelectedRow();
			++rowId;
		}

		// addRow fires a structure change that rebuilds the columns, so sizes and renderers are
		// applied again before the values are written.
		posProductsModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// The key is stored without an event because keys are not displayed; each setValueAt call
		// fires its own cell update.
		posProductsModel.setKeyValueAt(productID, rowId, 0);
		posProductsModel.setValueAt(productCode, rowId, 0);
		posProductsModel.setValueAt(description, rowId, 1);
		posProductsModel.setValueAt(supplier, rowId, 2);

		posProductsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		save();

		return new Integer(rowId);

	}

	// productDetails callback for update
	public void productSaved(Integer rowId, Long productID,
			String productCode, String description, String supplier)
			throws Exception {

		// Only the three displayed values are refreshed; the key stored at rowId is left as it
		// was.
		posProductsModel.setValueAt(productCode, rowId, 0);
		posProductsModel.setValueAt(description, rowId, 1);
		posProductsModel.setValueAt(supplier, rowId, 2);

		save();

	}

	// productDetails callback for previous record
	public void previousRecord(POSProductDetails details, Integer rowIdParam)
			throws Exception {

		// Steps one row up within the page and makes it the only selected row. Next stays enabled
		// because a row now exists below. rowIdParam must be at least 1, which productDetails
		// ensures by disabling Previous on row 0.
		int rowId = rowIdParam.intValue();
		--rowId;

		posProductsTable.clearSelection();
		posProductsTable.addRowSelectionInterval(rowId, rowId);
		long productID = ((Long) posProductsModel.getKeyValueAt(rowId, 0))
				.longValue();

		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;

		details.find(rowId, productID, enablePrevious, true);

	}

	// productDetails callback for next record
	public void nextRecord(POSProductDetails details, Integer rowIdParam)
			throws Exception {

		// Mirror of previousRecord: rowIdParam must be below the page's last row, which
		// productDetails ensures by disabling Next there, and Previous stays enabled.
		int rowId = rowIdParam.intValue();
		++rowId;

		posProductsTable.clearSelection();
		posProductsTable.addRowSelectionInterval(rowId, rowId);
		long productID = ((Long) posProductsModel.getKeyValueAt(rowId, 0))
				.longValue();

		boolean enableNext = true;
		if (rowId == posProductsModel.getRowCount() - 1)
			enableNext = false;

		details.find(rowId, productID, true, enableNext);

	}

	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * A typed Enter asks the shared navigation object to start a find.
	 */
	public void keyTyped(KeyEvent ke) {

		if (ke.getKeyChar() == '\n') {
			Params.navigation.actionFind();
		}

	}

	/**
	 * Loads the default filter from a POSProductSearch and runs it; any exception is discarded,
	 * leaving the table as it was.
	 */
	public void init() {

		try {
			POSProductSearch defaultSearch = new POSProductSearch(this,
					Params.frame);
			defaultSearch.init();
			whereClause = defaultSearch.getWhereClause();
			productSearch();
		} catch (Exception e) {
			;
		}

	}

	public void clearFilter() {
	}

	/**
	 * Returns to the unfiltered state without querying; the emptied model rebuilds the columns,
	 * and the paging controls stay hidden until the next search shows them.
	 */
	public void clear() {

		whereClause = null;

		posProductsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}

	/**
	 * The search dialog is built on the first call, and later calls show the same instance.
	 */
	public void find() {

		if (productSearchDetails == null)
			productSearchDetails = new POSProductSearchDetails(this);
		productSearchDetails.show();

	}

	// search in response to menu selection from productSearchDetails
	public void productSearch(String whereClause) {
		// Stores the filter first because the model reads whereClause when it builds its queries.
		this.whereClause = whereClause;
		productSearch();
	}

	// search
	public void productSearch() {

		// Wait cursors go on the frame, this panel and the header, since header clicks also
		// trigger searches.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		posProductsTable.getTableHeader().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// Query errors are reported here and not rethrown, so the cursor reset at the end
			// still runs, and a failed load leaves no rows and takes the empty branch.
			posProductsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// No rows: the paging controls are hidden and the status bar reports the empty result.
		if (posProductsModel.getRowCount() < 1) {

			posProductsModel.clear();
			posProductsModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");

		} else {

			// A new search always shows the first page, so Back is disabled and Forward is enabled
			// when more rows remain beyond this page.
			posProductsTable.addRowSelectionInterval(0, 0);
			posProductsTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);

			if (!posProductsModel.getEndOfRecords())
				navigateForward.setEnabled(true);

		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		posProductsTable.getTableHeader().setCursor(
				Cursor.getDefaultCursor());

	}

	public void add() {

		// A running DefaultCellEditor is stopped first so its pending value is committed before
		// the wizard opens.
		if (posProductsTable.isEditing()
				&& posProductsTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor) posProductsTable.getCellEditor())
					.stopCellEditing();

		new AddPOSProductWizard(this,Params.frame);

	}

	/**
	 * Deferred with invokeLater so that the selection, editing and focus are applied after pending
	 * events; the cast requires the cell's editor to be a DefaultCellEditor.
	 */
	private void editCell(int row, int column) {
		final int r = row;
		final int c = column;
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				posProductsTable.clearSelection();
				posProductsTable.addRowSelectionInterval(r, r);
				posProductsTable.editCellAt(r, c);
				posProductsTable.requestFocus();
				((DefaultCellEditor) posProductsTable.getCellEditor(r, c))
						.getComponent().requestFocus();

			}
		});
	}

	public boolean modified() {

		boolean modified = false;
		return modified;

	}

	public void save() throws Exception {
	}

	public void delete() throws Exception {

		// Any running DefaultCellEditor is stopped before rows are removed, as in add.
		if (posProductsTable.isEditing()
				&& posProductsTable.getCellEditor() instanceof DefaultCellEditor)
			((DefaultCellEditor) posProductsTable.getCellEditor())
					.stopCellEditing();

		int rowId = 0;
		if (posProductsTable.getSelectedRowCount() > 0) {
			rowId = posProductsTable.getSelectedRow();

			// Selected rows are deleted from the highest index down, so removing one row does not
			// shift the indexes still to be handled. E.g. with rows 2 and 5 selected, row 5 goes
			// first and row 2 is still at index 2.
			int[] selectRows = posProductsTable.getSelectedRows();
			for (int i = posProductsTable.getSelectedRowCount() - 1; i >= 0; --i) {

				rowId = selectRows[i];
				try {
					posProductsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// After each removal the row above the deleted one is selected, or row 0 when the
				// first row went, so a selection remains while rows are left.
				if (posProductsModel.getRowCount() > 0) {
					posProductsTable.clearSelection();
					if (rowId == 0)
						posProductsTable.addRowSelectionInterval(0, 0);
					else
						posProductsTable
								.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}

		} else
			throw new Exception("No Row Selected");

	}

	public void dialogClosed() {
		// Takes keyboard focus back to this panel.
		requestFocus();
	}

	public void refreshRows() throws Exception {
	}

	class POSProductsModel extends AbstractTableModel {

		/**
		 * Both are rebuilt on each executeQuery; query runs again from its start on every page
		 * change, and countQuery only supplies the total.
		 */
		String query;
		String countQuery;

		/**
		 * Holds the result of whichever query ran last on the shared Params.db_statement.
		 */
		ResultSet resultSet;

		// array of column names
		String[] columnNames = { "Code", "Description", "Supplier" };

		// array of table row data
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		// array of keys for each row
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * Paging state, counted 1-based over the whole ordered result: firstRecordSetRow and
		 * lastRecordSetRow bound the loaded page (last is 0 before any load), numCurrentSetRows is
		 * its size, numRecordSetRows the page size and numRecords the total. rows and keys are
		 * parallel: each key vector holds the product ID of the row at the same index.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;

		public POSProductsModel() {
		}

		// execute the query
		public void executeQuery() throws Exception {

			// The left join keeps products without a supplier, whose supplier name comes back
			// null; the select order ID, code, description, name matches the column indexes read
			// in loadRecordSet.
			query = " select tblPOSProduct.ID,"
					+ "\t     tblPOSProduct.ProductCode,"
					+ "\t     tblPOSProduct.Description,"
					+ "        tblSupplier.Name from"
					+ "   tblPOSProduct left join tblSupplier on"
					+ "     tblSupplier.ID = tblPOSProduct.SupplierID";

			countQuery = " select count(*) from"
					+ "   tblPOSProduct left join tblSupplier on"
					+ "     tblSupplier.ID = tblPOSProduct.SupplierID";

			// The same filter goes into both queries so the total matches the rows that can be
			// paged.
			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}

			// Only columns 0 to 2 add an order by, and the direction string is appended as it is.
			if (sortColumn == 0)
				query += " order by tblPOSProduct.ProductCode " + sortDirection;

			if (sortColumn == 1)
				query += " order by tblPOSProduct.Description " + sortDirection;

			if (sortColumn == 2)
				query += " order by tblSupplier.Name " + sortDirection;

			try {
				// A failed count is only reported, leaving the previous total in numRecords, and
				// loading continues.
				getNumRecords();

			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting the counters makes the nextRecordSet call below load the first page,
			// because with lastRecordSetRow at 0 it skips nothing.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}

		}

		public void getNumRecords() throws Exception {

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

		}

		// load the next set of rows from resultSet
		public void nextRecordSet() throws Exception {

			// Returns without change at the end of the result, or when the navigation object
			// reports that pending modifications were not saved; the current page then stays on
			// screen.
			if (endOfRecords)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

			// Skips every row already paged past. E.g. with lastRecordSetRow 200 the loop calls
			// next 200 times and leaves firstRecordSetRow at 201, so a full following page is
			// labelled 201 to 400.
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

		// load the previous set of rows from resultSet
		public void previousRecordSet() throws Exception {

			// Nothing to do on the first page.
			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>(); // rows contains the table
													// display row data
			keys = new Vector<Vector<Object>>(); // keys contains a row of keys

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

			// Rewinds by the current page size plus one full page. E.g. while showing 401 to 450
			// (numCurrentSetRows 50, lastRecordSetRow 450), 450 − 250 = 200 rows are skipped,
			// firstRecordSetRow becomes 201 and lastRecordSetRow 200, and loading 200 rows brings
			// it back to 400. Using numCurrentSetRows lets a short last page rewind correctly, and
			// moving back always leaves rows ahead, so endOfRecords is cleared.
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow
						- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();

		}

		// load rows from resultSet
		private void loadRecordSet() throws Exception {

			// Reads up to numRecordSetRows rows from the current cursor position; lastRecordSetRow
			// grows by one per row, so it ends as the 1-based index of the page's last row.
			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++) {

				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				// columns
				long ID = resultSet.getLong(1);
				String productCode = resultSet.getString(2);
				String description = resultSet.getString(3);
				String supplierName = resultSet.getString(4);

				// Null columns, such as the supplier name of a product without a supplier, stay
				// null.
				if (productCode != null)
					productCode = productCode.trim();
				if (description != null)
					description = description.trim();
				if (supplierName != null)
					supplierName = supplierName.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productCode);
				newRow.addElement(description);
				newRow.addElement(supplierName);

				// displayed table row
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				++numCurrentSetRows;
				++lastRecordSetRow;

			}
			// After a full page, one extra next peeks ahead: if nothing follows, Forward can be
			// disabled now instead of after loading an empty page. The peeked row is read again on
			// the next page because the query is rerun.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event makes JTable treat the change as a structure change: it rebuilds
				// its columns and clears the selection, which is why callers apply column sizes,
				// renderers and selection again afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
				;
			}

			// E.g. "Records 201 to 400 [of 950]", with the total taken from numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
					+ getLastRecordSetRow() + " [of " + getNumRecordSetRows()
					+ "]");

		}

		public void clear() {
			// Empties the display without touching the paging counters or the queries.
			rows = new Vector<Vector<Object>>(); // rows contains the table
													// display row data
			keys = new Vector<Vector<Object>>(); // keys contains a row of keys
			try {
				fireTableChanged(null);
			} catch (Exception e) {
				;
			}
		}

		/**
		 * Inserts a blank row and a null key at the same index, keeping rows and keys aligned;
		 * rowId may equal the row count to append, and a larger value throws.
		 */
		public void addRow(int rowId) {

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null);
			} catch (Exception e) {
				;
			}

		}

		public void deleteRow(int rowId) throws Exception {

			// delete old db record if present
			try {
				// A row whose key is null, or whose record is not found, is only removed from the
				// table. Otherwise the database delete runs first, and an exception from it leaves
				// the row in place.
				if (checkDBRow(rowId)) {
					long productID = ((Long) getKeyValueAt(rowId, 0))
							.longValue();
					try {
						POSProduct.deletePOSProduct(productID);
					} catch (Exception ex) {
						throw ex;
					}
					// The counters drop by one to match the removed record.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);

		}

		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			// A null key means the row has no stored product, so no query is run and false is
			// returned.
			if (getKeyValueAt(rowId, 0) != null) {

				long productID = ((Long) getKeyValueAt(rowId, 0)).longValue();

				try {
					String query = " select 0 from"
							+ "   tblPOSProduct where"
							+ "  ID = " + productID;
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

		public int getNumRecordSetRows() {
			// Returns the total record count from the count query, less deletions, not the page
			// size.
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// get column count
		public int getColumnCount() {
			return columnNames.length;
		}

		// get row count
		public int getRowCount() {
			return rows.size();
		}

		// get column name
		public String getColumnName(int column) {
			// Falls back to an empty header text for a null name.
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		// get column class (data type)
		public Class getColumnClass(int column) {

			if (column == 0) { // Code
				return String.class;
			} else if (column == 1) { // Descr
				return String.class;
			} else if (column == 2) { // Supplier
				return String.class;
			} else {
				return Object.class;
			}

		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			// Each key vector holds only the product ID, so aColumn must be 0.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {

			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);

		}

		public void setKeyValueAt(Object value, int row, int column) {

			// Changes the key without firing an event because keys are not shown.
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);

		}

		public void setValueAt(Object value, int row, int column) {

			Vector<Object> dataRow = rows.elementAt(row);

			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

		}

	}// end of class posProductsModel

}// end of class POSProducts
