/*
 * Shows stock records from a database as a paged, sortable, read-only Swing table, with a top bar
 * for export and a choice of free or total quantities, and a bottom bar for moving between pages
 * of 200 rows. Every search, header click and radio change goes through stockSearch, which has the
 * inner StockModel rebuild its SQL from the shared whereClause, sortColumn and sortDirection,
 * count the matches and load the first page. StockModel moves between pages by re-running the
 * query and skipping rows, and runs a second allocation query for each stock row before building
 * the displayed values. Each full model reload rebuilds the table's columns, so the panel
 * reapplies widths and renderers after every reload. previousRecord, nextRecord, stockAdded and
 * stockSaved let a StockDetails window move through and update rows of the current page.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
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

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.jdic.desktop.Desktop;

//====================================================================================================

class Stock extends JPanel implements KeyListener {

	/**
	 * Backs stockTable; its rows and parallel keys vectors are replaced on each page load, so row
	 * indexes only mean something within the current page.
	 */
	private StockModel stockModel 		= new StockModel();
	private JTable stockTable 	 		= new JTable(stockModel);
	private JScrollPane stockTableScrollPane 				= new JScrollPane(stockTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	private StockSearchDetails stockSearchDetails;

	/**
	 * SQL fragment appended verbatim after the joins of both the data and count queries, so it
	 * must carry its own leading keyword and spacing; null means no filter.
	 */
	private String whereClause = null;
	/**
	 * Model column index from the last header click; executeQuery adds an order by only for 0
	 * (product) and 1 (warehouse).
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", concatenated straight into the order by clause.
	 */
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;

	/**
	 * Holds the selection model's minimum index, which is -1 when nothing is selected;
	 * stockDetails clamps that to 0.
	 */
	private int selectedRow = 0;							// row in stockTable that is currently selected
	/**
	 * The selection before the latest change, read by the Enter key handler.
	 */
	private int previousSelectedRow = 0;					// last row in stockTable that was selected
	private JCheckBox showFinishedItems = new JCheckBox(" Show finished rotations", false);
	private JButton exportToExcel 		= new JButton("Export", Images.excelIcon);

	/**
	 * Both buttons share one ButtonGroup; the choice decides at load time which quantities fill
	 * columns 2 to 4, so changing it re-runs the search.
	 */
	private JRadioButton 				showTotalStock	= new JRadioButton("Total stock", true);
	private JRadioButton 				showFreeStock 	= new JRadioButton("Free stock", false);

	Stock() {

		JPanel filterPanel		= setupFilterPanel();
		resultsTable();
		// navigateBack and navigateForward are created here; stockSearch and clear dereference
		// them, so neither may run before the constructor finishes.
		JPanel navigationPanel 	= setupNavigationPanel();

		setLayout(new BorderLayout(0 ,10));
		add(filterPanel, BorderLayout.NORTH);
		add(stockTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	//=========================================
	private JPanel setupFilterPanel() {

		exportToExcel.setFont(exportToExcel.getFont().deriveFont(11f));
		exportToExcel.setToolTipText("Export the selected stock to Excel");

		// Passes the current filter, sort and finished-rotation flag so the export follows the
		// table's query state; a returned file is opened with the desktop's default application
		// through JDIC, and any failure is shown in an error dialog.
		exportToExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					File exportFile = new ExportStockToExcel(Params.frame, whereClause, sortColumn, sortDirection, showFinishedItems.isSelected()).writeToFile();
					if(exportFile != null) Desktop.open(exportFile);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		ButtonGroup stockGroup = new ButtonGroup();
		stockGroup.add(showTotalStock);
		stockGroup.add(showFreeStock);

		showTotalStock.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent ae) { stockSearch(); }});

		showFreeStock.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent ae) { stockSearch(); }});

		//-----

		JPanel exportToExcelPanel = new JPanel();
		exportToExcelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		exportToExcelPanel.add(exportToExcel);
		exportToExcelPanel.add(showFinishedItems);

		JPanel showStockPanel = new JPanel();
		showStockPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		showStockPanel.add(new JLabel("Show: "));
		showStockPanel.add(showTotalStock);
		showStockPanel.add(showFreeStock);

		//-----

		JPanel filterPanel = new JPanel();
		// Two equal-width cells: export controls on the left, the stock choice on the right.
		filterPanel.setLayout(new GridLayout(0, 2, 0, 0));
		filterPanel.add(exportToExcelPanel);
		filterPanel.add(showStockPanel);

		return filterPanel;
	}

	//=========================================
	private void resultsTable() {

		stockTable.setPreferredScrollableViewportSize(new Dimension(840, 480));
		stockTableScrollPane.setPreferredSize(new Dimension(850, 500));

		// Column setup is applied here for the empty model and must be repeated after every full
		// model reload.
		setColumnSizes();
		setColumnCells();

		stockTable.setShowHorizontalLines(false);

		JTableHeader th = stockTable.getTableHeader();
		// A click on the sorted column flips between asc and desc; a click on another column
		// starts at asc. Example: two clicks on Product give Product desc, then a click on
		// Warehouse gives Warehouse asc. Columns 2 to 4 are stored too, but executeQuery adds no
		// order by for them.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = stockTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converts the view index so dragged columns still map to the model column; -1
				// means the click was not over any column.
				int column = stockTable.convertColumnIndexToModel(viewColumn);
				if(e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";

					sortColumn = column;
					stockSearch();
				}
			}
		});

		stockTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Saved before overwriting, so previousSelectedRow keeps the row the user was on
				// before the table's own Enter action moved the selection.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		stockTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					try {
						stockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						stockDetails(selectedRow);
						stockTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		stockTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// JTable's default Enter binding moves the selection down a row on key press, so
				// by the time keyTyped sees the newline the listener has already shifted and
				// previousSelectedRow holds the row that was highlighted.
				if(ke.getKeyChar() == '\n') {
					try {
						stockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						stockDetails(previousSelectedRow);
						stockTable.setCursor(Cursor.getDefaultCursor());
					} catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
									      JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	//=========================================
	private JPanel setupNavigationPanel() {

		navigateBack 	= new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both start disabled; stockSearch and the two handlers set them from the model's page
		// position.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		//-----

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet does nothing on the first page or when saving is declined,
					// leaving the rows as they were; the buttons are re-derived from the model
					// either way.
					stockModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// The model's null change event clears the selection, so the first row is
					// reselected for keyboard use.
					stockTable.addRowSelectionInterval(0, 0);
					stockTable.requestFocus();
					// A page starting at result row 1 has nothing before it.
					if (stockModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (stockModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);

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
					// nextRecordSet does nothing once the end is reached or when saving is
					// declined.
					stockModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					stockTable.addRowSelectionInterval(0, 0);
					stockTable.requestFocus();
					if (stockModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (stockModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);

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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	//=========================================
	private void setColumnSizes() {
		// Indexes are view positions; a reload rebuilds the columns in model order, so they line
		// up with StockModel's columns. The widths add up to 820 pixels (360 + 220 + 3 × 80),
		// inside the 840-pixel viewport width set in resultsTable.
		TableColumn column = null;
		column = stockTable.getColumnModel().getColumn(0);		// description
		column.setPreferredWidth(360);
		column = stockTable.getColumnModel().getColumn(1);		// warehouse
		column.setPreferredWidth(220);
		column = stockTable.getColumnModel().getColumn(2);		// whole cases
		column.setPreferredWidth(80);
		column = stockTable.getColumnModel().getColumn(3);		// loose bottles
		column.setPreferredWidth(80);
		column = stockTable.getColumnModel().getColumn(4);		// total bottles
		column.setPreferredWidth(80);
	}

	//=========================================
	private void setColumnCells() {

		// The header renderer is shared by all header cells, so one tooltip and the centering
		// apply to every column; the instanceof check skips renderers of other types.
		TableCellRenderer headerRenderer = stockTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Stock");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		//-----
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();		// column 0: description
		renderer.setToolTipText("Product description");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		stockTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		//-----
		renderer = new MyDefaultCellRenderer();					// column 1: warehouse
		renderer.setToolTipText("Warehouse");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		stockTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		//-----
		renderer = new MyDefaultCellRenderer();					// column 2: whole cases
		renderer.setToolTipText("Whole cases in stock");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		stockTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		//-----
		renderer = new MyDefaultCellRenderer();					// column 3: loose bottles
		renderer.setToolTipText("Loose bottles in stock");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		stockTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		//-----
		renderer = new MyDefaultCellRenderer();					// column 4: total bottles
		renderer.setToolTipText("Total bottles in stock");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		stockTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
	}

	//=========================================
	private void scrollRowToVisible(int row) {
		// Moves the viewport origin to the row's top-left corner, putting the row at the top of
		// the visible area rather than merely into view.
		JViewport viewport = stockTableScrollPane.getViewport();
		Rectangle rect = stockTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	//=========================================
	public void stockDetails(Integer rowID) throws Exception {
		// Unboxes and delegates to the int version; a null argument throws.
		stockDetails(rowID.intValue());
	}

	//=========================================
	public void stockDetails(int rowID) throws Exception {

		// Clamps -1 (nothing selected) to the first row; the model must still hold at least one
		// row, or getKeyValueAt throws.
		if(rowID < 0) rowID = 0;

		long stockID = ((Long)stockModel.getKeyValueAt(rowID, 0)).longValue();
		// Previous and next refer to neighbours within the current page only; on a page of 200
		// rows, row 0 disables previous and row 199 disables next, even when other pages exist.
		boolean enablePrevious = true, enableNext = true;
		if(rowID == 0) enablePrevious = false;
		if(rowID == stockModel.getRowCount() - 1) enableNext = false;

		try {
			// A new details window is built on every call.
			StockDetails stockDetails = new StockDetails(this);
			stockDetails.find(rowID, stockID, enablePrevious, enableNext);
		} catch(Exception e) {
			throw e;
		}
	}

	//=========================================
	public Integer stockAdded(Long stockID, String product, String warehouse, String wholeCases, String looseBottles,
				  String totalBottles, String wholeCasesTotal, String looseBottlesTotal, String totalBottlesTotal) throws Exception {

		// The new row goes just below the selected row, or at the top when nothing is selected;
		// with row 4 selected the blank row is inserted at 5 and the old rows from 5 on shift down
		// one.
		int rowId = 0;

		if(stockTable.getSelectedRowCount() > 0) {
			rowId = stockTable.getSelectedRow();
			rowId = rowId + 1;
		}
		// addRow fires a full table change, which rebuilds columns and clears the selection, so
		// sizes and renderers are reapplied and the later selection leaves only the new row
		// selected.
		stockModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		stockModel.setKeyValueAt(stockID, rowId, 0);
		stockModel.setValueAt(product, rowId, 0);
		stockModel.setValueAt(warehouse, rowId, 1);
		// Matches loadRecordSet: the radio choice picks free or total quantities for columns 2 to
		// 4, and the other set is dropped.
		if(showFreeStock.isSelected()) {
			stockModel.setValueAt(wholeCases, rowId, 2);
			stockModel.setValueAt(looseBottles, rowId, 3);
			stockModel.setValueAt(totalBottles, rowId, 4);
		}
		else if(showTotalStock.isSelected()) {
			stockModel.setValueAt(wholeCasesTotal, rowId, 2);
			stockModel.setValueAt(looseBottlesTotal, rowId, 3);
			stockModel.setValueAt(totalBottlesTotal, rowId, 4);
		}

		stockTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();

		// The index is within the current page, the form previousRecord and nextRecord take as
		// rowIdParam.
		return new Integer(rowId);
	}

	//=========================================
	public void stockSaved(Integer rowId, Long stockID, String product, String warehouse, String wholeCases, String looseBottles,
			       String totalBottles, String wholeCasesTotal, String looseBottlesTotal, String totalBottlesTotal) throws Exception {

		// setValueAt fires single-cell updates, which keep the column setup and selection, so
		// nothing is reapplied here; the stored key is left unchanged.
		stockModel.setValueAt(product, rowId, 0);
		stockModel.setValueAt(warehouse, rowId, 1);
		if(showFreeStock.isSelected()) {
			stockModel.setValueAt(wholeCases, rowId, 2);
			stockModel.setValueAt(looseBottles, rowId, 3);
			stockModel.setValueAt(totalBottles, rowId, 4);
		}
		else if(showTotalStock.isSelected()) {
			stockModel.setValueAt(wholeCasesTotal, rowId, 2);
			stockModel.setValueAt(looseBottlesTotal, rowId, 3);
			stockModel.setValueAt(totalBottlesTotal, rowId, 4);
		}

		save();
	}

	//=========================================
	public void previousRecord(StockDetails details, Integer rowIdParam) throws Exception {

		// Precondition: rowIdParam is at least 1, since row -1 makes addRowSelectionInterval
		// throw.
		int rowId = rowIdParam.intValue() - 1;

		// Clearing first keeps a single selected row, because addRowSelectionInterval adds to any
		// existing selection.
		stockTable.clearSelection();
		stockTable.addRowSelectionInterval(rowId, rowId);

		long stockID = ((Long)stockModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enablePrevious 	= true;
		if(rowId == 0) enablePrevious = false;

		// Moving back always leaves a row after this one, so next is passed as true.
		details.find(rowId, stockID, enablePrevious, true);
	}
	
	//=========================================
	public void nextRecord(StockDetails details, Integer rowIdParam) throws Exception {

		// Precondition: rowIdParam is below getRowCount() - 1, or the selection call and key
		// lookup throw.
		int rowId = rowIdParam.intValue() + 1;

		stockTable.clearSelection();
		stockTable.addRowSelectionInterval(rowId, rowId);

		long stockID = ((Long)stockModel.getKeyValueAt(rowId, 0)).longValue();

		boolean enableNext 	= true;
		if(rowId == stockModel.getRowCount() - 1) enableNext = false;

		// Moving forward always leaves a row before this one, so previous is passed as true.
		details.find(rowId, stockID, true, enableNext);
	}

	//=========================================
	public void keyPressed(KeyEvent ke) {}
	public void keyReleased(KeyEvent ke) {}
	public void keyTyped(KeyEvent ke) {
		// A typed Enter starts a find through the application's navigation object.
		if(ke.getKeyChar() == '\n') Params.navigation.actionFind();
	}
	
	//=========================================
	public void init() {
		try {
			// Takes the where clause from a default StockSearch and runs it; any exception from
			// building or running it is caught and discarded.
			StockSearch defaultSearch = new StockSearch(this, Params.frame);
			defaultSearch.init();
			whereClause = defaultSearch.getWhereClause();
			stockSearch();

		} catch (Exception e) {
		}
	}

	//=========================================
	public void clearFilter() { }

	//=========================================
	public void clear() {
		// Null filter, so the next stockSearch without an argument lists all stock.
		whereClause = null;
		stockModel.clear();
		setColumnSizes();
		setColumnCells();
		// Hidden rather than disabled so an empty table shows no paging controls; stockSearch
		// shows them again when rows are found.
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	//=========================================
	public void find() {
		// Built on first use and reused, so the same dialog instance is shown each time.
		if (stockSearchDetails == null)
			stockSearchDetails = new StockSearchDetails(this);
		stockSearchDetails.show();
	}

	//=========================================
	public void stockSearch(String whereClause) {
		// The stored clause persists for later header clicks, radio changes and exports.
		this.whereClause = whereClause;
		stockSearch();
	}

	//=========================================
	public void stockSearch() {

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The header also gets the wait cursor because header clicks start searches too.
		stockTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A failed query is reported and the method goes on with whatever rows the model then
		// holds.
		try {
			stockModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame,
				e.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// No rows: the paging controls are hidden and the status line reports the empty result.
		if (stockModel.getRowCount() < 1) {
			stockModel.clear();
			stockModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			stockTable.addRowSelectionInterval(0, 0);
			stockTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh search always starts on the first page, so back is off.
			navigateBack.setEnabled(false);
			// Forward is turned on when the first page did not reach the last record.
			if (!stockModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		stockTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	//=========================================
	public void add() { }

	//=========================================
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				stockTable.clearSelection();
				stockTable.addRowSelectionInterval(row, row);
				stockTable.editCellAt(row, column);
				stockTable.requestFocus();
				// Give focus to the editor component of the cell
				((DefaultCellEditor)stockTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	//=========================================
	public void save() throws Exception {}

	//=========================================
	public void delete() throws Exception { }

	//=========================================
	public boolean modified() { return false; }

	//=========================================
	public void dialogClosed() {
		requestFocus();
	}

	//=========================================
	public void refreshRows() throws Exception {
	}

	//=========================================
	// The model
	//=========================================
	
	class StockModel extends AbstractTableModel {

		/**
		 * Rebuilt by each executeQuery and reused by both page moves, so filter and sort only
		 * change with a new search.
		 */
		String query;
		String countQuery;
		/**
		 * Shared by the count, page and existence queries; each use closes it before returning on
		 * the normal path.
		 */
		ResultSet resultSet;

		String[] columnNames 	= { "Product",
		 			    "Warehouse",
		 			    "Whole Cases",
		 			    "Loose Bottles",
		 			    "Total Bottles"};

		/**
		 * One entry per displayed row: product, warehouse, then three quantity strings.
		 */
		Vector<Vector<Object>> rows		= new Vector<Vector<Object>>();
		/**
		 * Parallel to rows; each entry holds the stock ID at index 0, so rows.elementAt(i) and
		 * keys.elementAt(i) describe the same record.
		 */
		Vector<Vector<Object>> keys		= new Vector<Vector<Object>>();

		/**
		 * Set once the final row of the result has been loaded into the current page.
		 */
		boolean endOfRecords 		= false;
		/**
		 * 1-based positions, in the full result, of the first and last rows of the current page;
		 * lastRecordSetRow 0 means nothing has been loaded yet.
		 */
		int firstRecordSetRow 		= 1;
		int lastRecordSetRow 		= 0;
		/**
		 * Matching row count from countQuery, shown as the total in the navigation label.
		 */
		int numRecords 			= 0;
		int numCurrentSetRows 		= 0;
		/**
		 * Page size: the most rows loadRecordSet reads in one call.
		 */
		int numRecordSetRows 		= 200;		// maximum number of rows to load

		//=========================================
		public StockModel() {}
		
		//=========================================
		public void executeQuery() throws Exception {

			// Columns are read by 1-based index, one above the numbers in the trailing comments,
			// so the column marked 0 is read with getLong(1). The left joins keep stock rows with
			// no matching product or warehouse, yielding null names.
			query =  " select tblStock.ID, " +													// 0
	   		     "	    tblProduct.Description, " +												// 1
	   		     "	    tblWarehouse.Name, " +													// 2
	   		     "	    tblStock.WholeCases, " +												// 3
	   		     "	    tblStock.LooseBottles, " +												// 4
	   		     "	    tblStock.TotalBottles, " +												// 5
	   		     "	    tblStock.WholeCasesFrozen, " +											// 6
	   		     "	    tblStock.LooseBottlesFrozen, " +										// 7
	   		     "	    tblStock.TotalBottlesFrozen " +											// 8
	   		     "from  (tblStock left join tblProduct on " +
	   		     "       tblProduct.ID = tblStock.ProductID) left join tblWarehouse on " +
	   		     "       tblWarehouse.ID = tblStock.WarehouseID";

			countQuery = " select count(*) " +
				 "from  (tblStock left join tblProduct on " +
				 "       tblProduct.ID = tblStock.ProductID) left join tblWarehouse on " +
				 "       tblWarehouse.ID = tblStock.WarehouseID";

			// The same clause goes into both queries so the count matches the rows that can be
			// paged through.
			if(whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}
	
			// Other sortColumn values add no order by, leaving the order to the database.
			if(sortColumn == 0) query = query + " order by tblProduct.Description " + sortDirection;
			if(sortColumn == 1) query = query + " order by tblWarehouse.Name " + sortDirection;

			try {
				// A count failure is shown but does not stop the load, leaving numRecords at its
				// previous value.
				getNumRecords();
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
							      JOptionPane.ERROR_MESSAGE);
		        }
	        	
	        	// Reset to the first page so nextRecordSet skips no rows.
	        	firstRecordSetRow = 1;
	        	lastRecordSetRow = 0;
			endOfRecords 	= false;
	
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}
	
		//=========================================
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " ["
				+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
	
		//=========================================
		public void nextRecordSet() throws Exception {
	
			if (endOfRecords) return;
		//
		//	if any modifications have take place prompt to save them
		//
			if(! Params.navigation.saveModifications())
				return;
	
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
	
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
	
			// Re-runs the query from the start and skips the rows of earlier pages, leaving
			// firstRecordSetRow at lastRecordSetRow + 1; with last at 200 the loop reads 200 rows,
			// first becomes 201, and loadRecordSet then raises last to at most 400.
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

		//=========================================
		public void previousRecordSet() throws Exception {
	
			// On the first page there is nothing earlier to load.
			if (firstRecordSetRow == 1) return;
		//
		//	if any modifications have take place prompt to save them
		//
			if(! Params.navigation.saveModifications())
				return;
	
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
	
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
	
			// Steps back by the current page plus one full page. On rows 401 to 450 (last 450,
			// current 50) it skips 450 - 250 = 200 rows, first becomes 201, last becomes 200, and
			// loading brings last back to 400; on rows 201 to 400 it skips none and returns to 1
			// to 200.
			if (firstRecordSetRow > 1) {
				// A page always follows the one being loaded, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow
				- (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow
				- (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
	
			resultSet.close();
		}
	
		//=========================================
		private void loadRecordSet() throws Exception {

			// The number fields are reused for every row; only their text forms are stored in the
			// table.
			LightNumberField wholeCases 		= new LightNumberField();
			LightNumberField looseBottles 		= new LightNumberField();
			LightNumberField totalBottles 		= new LightNumberField();

			LightNumberField wholeCasesAllocated  	= new LightNumberField();
			LightNumberField looseBottlesAllocated = new LightNumberField();
			LightNumberField totalBottlesAllocated = new LightNumberField();

			LightNumberField wholeCasesFrozen  	= new LightNumberField();
			LightNumberField looseBottlesFrozen = new LightNumberField();
			LightNumberField totalBottlesFrozen = new LightNumberField();

			LightNumberField wholeCasesTotal  	= new LightNumberField();
			LightNumberField looseBottlesTotal 	= new LightNumberField();
			LightNumberField totalBottlesTotal 	= new LightNumberField();

			// Counts the rows of this page; previousRecordSet uses it to step back.
			numCurrentSetRows = 0;
			
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					long ID 		= resultSet.getLong(1);
					String product		= resultSet.getString(2);
					String warehouse	= resultSet.getString(3);
					wholeCases.setNumber(resultSet.getInt(4));
					looseBottles.setNumber(resultSet.getInt(5));
					totalBottles.setNumber(resultSet.getInt(6));
					wholeCasesFrozen.setNumber(resultSet.getInt(7));
					looseBottlesFrozen.setNumber(resultSet.getInt(8));
					totalBottlesFrozen.setNumber(resultSet.getInt(9));

					if(product != null) product = product.trim();
					if(warehouse != null) warehouse = warehouse.trim();

					//-----
					wholeCasesAllocated.setNumber(0);
					looseBottlesAllocated.setNumber(0);
					totalBottlesAllocated.setNumber(0);

					// Sums cases and bottles on sales order items that draw on this stock through
					// tblStockItem, for orders marked TransmitToLCB 'T' and ReceivedByLCB 'F'.
					// Results are grouped by bottles per case, and only the first group returned
					// is used.
					String query2 =  " select tblProduct.BottlesPerCase, " +
							 "	    SUM(tblSalesOrderItem.CasesOrdered), " +
							 "	    SUM(tblSalesOrderItem.BottlesOrdered) " +
							 "from   tblSalesOrderItem, " +
							 "       tblSalesOrder, " +
							 "       tblStockItem, " +
							 "       tblProduct " +
							 "where  tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID and " +
							 "	    tblStockItem.ID = tblSalesOrderItem.StockItemID and " +
			     				 "	    tblProduct.ID = tblSalesOrderItem.ProductID and " +
							 "	    tblStockItem.StockID = " + ID + " and " +
							 "	    tblSalesOrder.TransmitToLCB = 'T' and " +
							 "	    tblSalesOrder.ReceivedByLCB = 'F' " +
							 "group by tblProduct.BottlesPerCase";

					// A second statement is needed because the outer resultSet is still being read
					// from db_statement, and executing another query on that statement would close
					// it.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

					if (resultSet2.next()) {
						int bottlesPerCase = resultSet2.getInt(1);
						wholeCasesAllocated.setNumber(resultSet2.getInt(2));								// allocated whole cases
						looseBottlesAllocated.setNumber(resultSet2.getInt(3));								// allocated loose bottles
						// Example: 3 allocated cases at 12 bottles per case plus 5 loose bottles
						// give 3 × 12 + 5 = 41 allocated bottles.
						totalBottlesAllocated.setNumber(wholeCasesAllocated.getNumber() * bottlesPerCase + looseBottlesAllocated.getNumber());		// allocated total bottles
					}
					resultSet2.close();

					//-----
					wholeCasesTotal.setNumber(wholeCases.getNumber() + wholeCasesAllocated.getNumber() + wholeCasesFrozen.getNumber());			// total whole cases
					looseBottlesTotal.setNumber(looseBottles.getNumber() + looseBottlesAllocated.getNumber() + looseBottlesFrozen.getNumber());	// total loose bottles
					totalBottlesTotal.setNumber(totalBottles.getNumber() + totalBottlesAllocated.getNumber() + totalBottlesFrozen.getNumber());	// total total bottles

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(product);
					newRow.addElement(warehouse);

					// The radio choice is read at load time, so the stored text reflects the
					// choice made when the page loaded.
					if(showFreeStock.isSelected()) {
						newRow.addElement(wholeCases.getText());
						newRow.addElement(looseBottles.getText());
						newRow.addElement(totalBottles.getText());
					}
					else if(showTotalStock.isSelected()) {
						newRow.addElement(wholeCasesTotal.getText());
						newRow.addElement(looseBottlesTotal.getText());
						newRow.addElement(totalBottlesTotal.getText());
					}

					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					// Boxed as Long because stockDetails, previousRecord and nextRecord cast the
					// key to Long.
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);

					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					// The result ran out before the page filled.
					endOfRecords = true;
					break;
				}
			}
			// A full page peeks at one more row to learn whether any remain; with exactly 200
			// matches the peek fails and forward stays disabled. The peeked row is not lost
			// because the next page re-runs the query.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			// A null event makes JTable treat the whole model as changed, so it rebuilds its
			// columns and clears the selection; exceptions from listeners are ignored.
			try {fireTableChanged(null);} catch (Exception e) {}
	
			// Shows the page bounds and the total count, for example "Records 201 to 400 [of
			// 523]".
			navigateLabel.setText("Records " + getFirstRecordSetRow()
					+ " to " + getLastRecordSetRow()
					+ " [of " + getNumRecordSetRows() + "]");
		}

		//=========================================
		public void clear() {
			// Only the vectors are replaced; page counters and the end flag keep their values.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {fireTableChanged(null);} catch (Exception e) {}
		}

		//=========================================
		public void addRow(int rowId) {
			// Five null cells, one per column; the key stays null until setKeyValueAt fills it.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			try { fireTableChanged(null); } catch (Exception e) { }
		}

		//=========================================
		public void deleteRow(int rowId) throws Exception {
		}

		//=========================================
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			
			if(getKeyValueAt(rowId, 0) != null) {
				long stockID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try {
					String query =  " select 0 " +
							 "from   tblStock " +
							 "where  ID = " + stockID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) DBrecord = true;
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " ["
							    + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		//=========================================
		public int getFirstRecordSetRow() { return firstRecordSetRow; }
		public int getLastRecordSetRow() { return lastRecordSetRow; }
		public int getNumCurrentSetRows() { return numCurrentSetRows; }
		public int getNumRecordSetRows() { return numRecords; }
		public boolean getEndOfRecords() { return endOfRecords; }
	
		//=========================================
		public int getColumnCount() { return columnNames.length; }

		//=========================================
		public int getRowCount() { return rows.size(); }

		//=========================================
		public String getColumnName(int column) {
			// Returns an empty string for a null name.
			if (columnNames[column] != null) {
			return columnNames[column];
			} else {
			return "";
			}
		}
	
		//=========================================
		public Class getColumnClass(int column) {
			// Every column reports String because all values are stored as text.
			if(column == 0) return String.class;
			if(column == 1) return String.class;
			if(column == 2) return String.class;
			if(column == 3) return String.class;
			if(column == 4) return String.class;
			return Object.class;
		}


		//=========================================
		public boolean isCellEditable(int row, int column) {
			// The table is read-only; changes come only through setValueAt calls from this panel.
			return false;
		}

		//=========================================
		public Object getKeyValueAt(int aRow, int aColumn) {
			// A row outside the current page throws ArrayIndexOutOfBoundsException.
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		//=========================================
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		//=========================================
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		//=========================================
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// A cell-level event repaints one cell without rebuilding columns or clearing the
			// selection.
			fireTableCellUpdated(row, column);
		}
	}
}
