/*
 * Shows products from the database in a paged, sortable table and passes the chosen rows on to
 * detail, PDF export and email actions. The inner ProductsModel builds a select from the panel's
 * shared whereClause, sortColumn and sortDirection fields. It counts the matches and loads blocks
 * of 200 rows by re-running the query and skipping the rows that come before the wanted block. The
 * outer panel reacts to header clicks, paging buttons, double-clicks and Enter by calling back
 * into the model or opening ProductDetails. Each full model refresh makes JTable rebuild its
 * columns, so every refresh is followed by setColumnSizes, setColumnCells and reselecting a row.
 * productAdded, productSaved, previousRecord and nextRecord update or step through the rows
 * already loaded.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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

/**
 * The panel is the KeyListener for its own keyTyped, which sends Enter to
 * Params.navigation.actionFind. The table has a separate key listener that opens product details
 * instead.
 */
class Products extends JPanel implements KeyListener {
	/**
	 * The model reads whereClause, sortColumn and sortDirection from this panel, so those fields
	 * must be set before productSearch runs a query.
	 */
	private ProductsModel productsModel = new ProductsModel();
	private JTable productsTable = new JTable(productsModel);

	private JScrollPane productsTableScrollPane = new JScrollPane(productsTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * This dialog is created on the first call to find and reused after that, so it keeps its
	 * filter entries between searches.
	 */
	private ProductSearchDetails productSearchDetails;

	/* Filter fields */
	private String whereClause = null;

	/* Sort parameters */
	private int sortColumn = 1;
	private String sortDirection = "asc";

	/**
	 * This field is declared but not read anywhere in this panel.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * These two fields track the table's selection so that Enter can open the row the user was on
	 * before JTable's Enter binding moved the selection down.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	private JButton exportToExcel = new JButton("Export", Images.excelIcon);
	private JButton exportProductReports = new JButton("Export", Images.pdfIcon);
	private JButton emailProductReports = new JButton("Email", Images.pdfIcon);
	
	/**
	 * The panel uses BorderLayout: the export buttons go north, the table in the centre, and the
	 * paging controls south. resultsTable runs before the scroll pane is added, so its sizes and
	 * listeners are already in place.
	 */
	Products() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		setLayout(new BorderLayout(0,10));
		add(filterPanel, BorderLayout.NORTH);
		add(productsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10,5,5,5));
	}

	private JPanel setupFilterPanel() {
		exportToExcel.setFont(exportToExcel.getFont().deriveFont(11.0f));
		exportToExcel.setToolTipText("Export the selected products to Excel");
		// The export gets the current filter and sort, not the selected rows, so the spreadsheet
		// follows the whole search result in the same order as the table.
		exportToExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					new ExportProductsToExcel(whereClause, sortColumn, sortDirection);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		exportProductReports.setFont(exportProductReports.getFont().deriveFont(11.0f));
		exportProductReports.setToolTipText("Export the selected products to PDF");
		// The wait cursor is reset on both the normal path and the error path, so a failed report
		// does not leave the busy cursor showing.
		exportProductReports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					exportProductReports.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					productsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					exportProductsToPDF();
					exportProductReports.setCursor(Cursor.getDefaultCursor());
					productsTable.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					exportProductReports.setCursor(Cursor.getDefaultCursor());
					productsTable.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		emailProductReports.setFont(emailProductReports.getFont().deriveFont(11.0f));
		emailProductReports.setToolTipText("Email the selected products as PDF attachments");
		emailProductReports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					emailProductReports.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					productsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					emailProductsToPDF();
					emailProductReports.setCursor(Cursor.getDefaultCursor());
					productsTable.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					emailProductReports.setCursor(Cursor.getDefaultCursor());
					productsTable.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(exportToExcel);
		// The blank label only adds a horizontal gap between the Excel button and the two PDF
		// buttons.
		filterPanel.add(new JLabel("     "));
		filterPanel.add(exportProductReports);
		filterPanel.add(emailProductReports);
		
		return filterPanel;
	}

	private void resultsTable() {
		// The preferred viewport size is 1000 pixels wide, which matches the column widths in
		// setColumnSizes (100+500+220+50+80+50).
		productsTable.setPreferredScrollableViewportSize(new Dimension(1000, 480));
		productsTableScrollPane.setPreferredSize(new Dimension(1010, 500));
		setColumnSizes();
		setColumnCells();
		productsTable.setShowHorizontalLines(false);
		JTableHeader th = productsTable.getTableHeader();
		// One click on a header re-sorts the whole search, not just the loaded block. Clicking the
		// current sort column flips between asc and desc, and clicking any other column starts at
		// asc. For example, with sortColumn 1 and "asc", clicking Description gives "desc", while
		// clicking Supplier gives column 2 "asc". productSearch then reloads from the first block.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = productsTable.getColumnModel();
				// The header may show columns in a different order from the model, so the view
				// column under the mouse is converted to a model index. That index is the number
				// executeQuery maps to an order by clause. A click outside any column gives -1 and
				// is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = productsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					productSearch();
				}
			}
		});
		productsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getMinSelectionIndex returns -1 when nothing is selected. productDetails turns a
				// negative row into 0.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		productsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// On a double-click, the first click has already updated selectedRow through the
				// selection listener, so selectedRow names the clicked row.
				if (e.getClickCount() == 2) {
					try {
						productsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						productDetails(selectedRow);
						productsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		productsTable.addKeyListener(new KeyAdapter() {
			// keyTyped arrives after JTable's Enter action has moved the selection to the next
			// row. previousSelectedRow therefore holds the row that was highlighted when Enter was
			// pressed.
			public void keyTyped(KeyEvent ke) {
				// Check for Enter key
				if (ke.getKeyChar() == '\n') {
					try {
						productsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						productDetails(previousSelectedRow);
						productsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both paging buttons start disabled. productSearch enables them once a search returns
		// rows.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet does nothing on the first block or when saveModifications
					// returns false. The button states below are still recalculated from the
					// model's counters in either case.
					productsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// A block load ends with fireTableChanged(null), which JTable treats as a
					// structure change. That discards the column widths, the renderers and the
					// selection, so all three are restored here.
					setColumnSizes();
					setColumnCells();
					productsTable.addRowSelectionInterval(0, 0);
					productsTable.requestFocus();
					// Back is enabled only when the block does not start at record 1. Forward is
					// enabled only when the model has not reached the last row.
					if (productsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (productsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					productsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					productsTable.addRowSelectionInterval(0, 0);
					productsTable.requestFocus();
					if (productsModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (productsModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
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
		// The two-column grid gives the record-count label and the arrow buttons equal halves of
		// the width, with the label on the left and the arrows on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return (navPanel);
	}

	/**
	 * Widths are set by position, so this method assumes the six model columns in the order Code,
	 * Description, Supplier, Bottles/Case, Volume and ABV.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = productsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);
		column = productsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(500);
		column = productsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(220);
		column = productsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(50);
		column = productsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);
		column = productsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(50);
		
		JTableHeader header = productsTable.getTableHeader();
		// The header is 32 pixels high so that the two-line HTML captions, such as
		// "Bottles/<br>Case", fit.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = productsTable.getTableHeader().getDefaultRenderer();
		// The tooltip and centring apply only when the look and feel's header renderer is a
		// DefaultTableCellRenderer. Other renderers are left unchanged.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Products");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		// Each column gets its own renderer instance because alignment and tooltip are properties
		// of the renderer. One shared instance would give every column the last settings.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		productsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		productsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Supplier");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		productsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Bottles per case");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Bottle volume");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("ABV");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		productsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
	}

	/**
	 * The model holds one block of rows at a time. firstRecordSetRow and lastRecordSetRow are the
	 * 1-based positions of that block within the full ordered result. numRecords is the total from
	 * the count query.
	 */
	class ProductsModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		/**
		 * The captions are HTML so that they can be centred, use a small font and break across two
		 * lines.
		 */
		String[] columnNames = { "<html><div align=center><small>Code</small></div></html>", "<html><div align=center><small>Description</small></div></html>",
				"<html><div align=center><small>Supplier</small></div></html>", "<html><div align=center><small>Bottles/<br>Case</small></div></html>",
				"<html><div align=center><small>Bottle<br>Volume (Ltr)</small></div></html>", "<html><div align=center><small>ABV (%)</small></div></html>" };
		/**
		 * rows and keys are parallel by index. Each element of keys holds only the product ID at
		 * position 0. Every insert or removal must update both vectors at the same index.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * This is the block size, the number of rows loaded per page.
		 */
		int numRecordSetRows = 200;

		public ProductsModel() {
		}

		/**
		 * Both queries share the same join and filter, so the count matches the rows that paging
		 * walks through. The sort is added only to the row query.
		 */
		public void executeQuery() throws Exception {
			query = " select tblProduct.ID,"
					+ "\t     tblProduct.ProductCode,"
					+ "\t     tblProduct.Description,"
					+ "        tblSupplier.Name,"
					+ "\t     tblProduct.BottlesPerCase,"
					+ "\t     tblProduct.VolumeOfLiquid,"
					+ "\t     tblProduct.AlcoholByVolume"
					+ " from   tblProduct left join tblSupplier"
					+ " on     tblSupplier.ID = tblProduct.SupplierID";

			countQuery = " select count(*)" + " from   tblProduct left join tblSupplier"
					+ " on     tblSupplier.ID = tblProduct.SupplierID";

			if (whereClause != null) {
				query += whereClause;
				countQuery += whereClause;
			}
			
			// A sortColumn outside 0 to 5 adds no order by clause, and the database then chooses
			// the row order.
			if (sortColumn == 0) {
				query += " order by tblProduct.ProductCode " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblProduct.Description " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblSupplier.Name " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblProduct.BottlesPerCase " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by tblProduct.VolumeOfLiquid " + sortDirection;
			}
			if (sortColumn == 5) {
				query += " order by tblProduct.AlcoholByVolume " + sortDirection;
			}

			// A count failure is shown to the user but does not stop the load. The label then
			// shows whatever numRecords held before.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			}
			// These counters are reset so that nextRecordSet skips nothing and loads rows 1 to
			// 200. endOfRecords must be false here, or nextRecordSet would return at once.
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
		 * The count is read from the first column of the single result row. If there is no row,
		 * numRecords keeps its earlier value.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				// SQLException is wrapped into a plain Exception whose message includes the SQL
				// state and the vendor error code, so callers can show it in a dialog.
				throw (new Exception(ex.getMessage() + " " + "[" + ex.getSQLState() + "]" + " " + "Database error code:" + ex.getErrorCode()));
			}
		}

		/**
		 * The next block is found by re-running the query and skipping every row already shown.
		 * Example: after rows 1 to 200, lastRecordSetRow is 200, so the loop calls next 200 times
		 * and leaves firstRecordSetRow at 201. loadRecordSet then reads rows 201 to 400 and raises
		 * lastRecordSetRow to 400.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords == true) {
				return;
			}
			// If saveModifications returns false, the current block stays loaded and the counters
			// stay unchanged.
			if (Params.navigation.saveModifications() == false) {
				return;
			}
			// Fresh vectors are created before the query runs, so the table data is replaced even
			// if the query then fails.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw (new Exception(ex.getMessage() + " " + "[" + ex.getSQLState() + "]" + " " + "Database error code:" + ex.getErrorCode()));
			}
			// Scan through recordset until first record of next block is
			// reached.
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
		 * The earlier block starts one block plus the current block's size before
		 * lastRecordSetRow. Example: with rows 401 to 450 shown, lastRecordSetRow is 450 and
		 * numCurrentSetRows is 50, so 450 - (50 + 200) = 200 rows are skipped. firstRecordSetRow
		 * becomes 201, and loading restores lastRecordSetRow to 400.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}
			if (Params.navigation.saveModifications() == false) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw (new Exception(ex.getMessage() + " " + "[" + ex.getSQLState() + "]" + " " + "Database error code:" + ex.getErrorCode()));
			}
			// Scan through recordset until first record of previous block is
			// reached.
			if (firstRecordSetRow > 1) {
				// Moving back always leaves at least one block after this one, so the end flag is
				// cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// When the target block is the first, the bound is 0 or less and nothing is
				// skipped. firstRecordSetRow stays at 1, which disables the back button.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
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
		 * Reads up to numRecordSetRows rows from the open cursor into fresh row and key vectors
		 * that stay parallel by index. Column 0 of each key holds the product ID. Running out of
		 * rows sets endOfRecords, and so does a block of exactly 200 with no row after it.
		 */
		private void loadRecordSet() throws Exception {
			// These fields are reused for every row only to turn numbers into display text. Each
			// row stores the text, which is why getColumnClass reports String for every column.
			LightNumberField bottlesPerCase = new LightNumberField();
			LightAmountField volumeOfLiquid = new LightAmountField();
			LightAmountField alcoholByVolume = new LightAmountField();
			volumeOfLiquid.setAmountFormat(Params.volumeOfLiquidFormat);

			// lastRecordSetRow is not reset here. It is incremented for each row read, so after
			// this method it equals the position of the last row shown.
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// Read next record.
				if (resultSet.next() == false) {
					endOfRecords = true;
					break;
				}

				// Read key and data fields.
				long ID = resultSet.getLong(1);
				String productCode = resultSet.getString(2);
				String description = resultSet.getString(3);
				String supplierName = resultSet.getString(4);
				bottlesPerCase.setNumber(resultSet.getInt(5));
				// JDBC getFloat and getInt return 0 for SQL NULL, so a missing volume or ABV is
				// shown as the fields' format of zero rather than as blank.
				volumeOfLiquid.setAmount(resultSet.getFloat(6));
				alcoholByVolume.setAmount(resultSet.getFloat(7));

				if (productCode != null)
					productCode = productCode.trim();
				if (description != null)
					description = description.trim();
				if (supplierName != null)
					supplierName = supplierName.trim();

				// Add row to model.
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(productCode);
				newRow.addElement(description);
				newRow.addElement(supplierName);
				newRow.addElement(bottlesPerCase.getText());
				newRow.addElement(volumeOfLiquid.getText());
				newRow.addElement(alcoholByVolume.getText());
				rows.addElement(newRow);

				// Add key to model.
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// This extra next only tests whether more rows exist. The row it consumes is not lost,
			// because the next page re-runs the query from the start.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable rebuild its columns and clear its selection. Callers
				// reapply widths, renderers and selection afterwards.
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {
			}
			// The label uses the block range and the total count, for example "Records 201 to 400
			// [of 950]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * This empties only the visible rows and keys. The paging counters and endOfRecords keep
		 * their values until the next executeQuery resets them.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {
			}
		}

		/**
		 * This inserts a blank row and a null key at rowId so the two vectors stay aligned. The
		 * caller then fills both with setKeyValueAt and setValueAt. rowId may equal the row count,
		 * which appends the row.
		 */
		public void addRow(int rowId) {
			// Create new row for model.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			// Add new row to model.
			rows.insertElementAt(newRow, rowId);

			// Create new key for model.
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);

			// Add new key to model.
			keys.insertElementAt(newKey, rowId);
			try {
				fireTableChanged(null); // Tell the listeners a new table has arrived.
			} catch (Exception e) {
			}
		}

		/**
		 * The database delete and the counter updates happen only when the key is non-null and
		 * checkDBRow finds the ID in tblProduct. A row with no stored product is removed from the
		 * model only. If deleteProduct throws, the row stays in the model.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					long productID = (Long) getKeyValueAt(rowId, 0);
					try {
						Product.deleteProduct(productID);
					} catch (Exception ex) {
						throw ex;
					}
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (Exception e) {
				throw e;
			}

			// Delete row from model.
			rows.removeElementAt(rowId);

			// Delete key for row from model.
			keys.removeElementAt(rowId);

			// Firing a row-deleted event, rather than a full change, keeps the columns' widths and
			// renderers.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * This sends a "select 0" probe by ID and returns true if any row comes back. A null key
		 * returns false without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			String query;
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long productID = (Long) getKeyValueAt(rowId, 0);

				// Check for record existence.
				try {
					// The ID is a long taken from the key vector, so it can only add digits to the
					// SQL text.
					query = " select 0" + " from   tblProduct" + " where  ID = " + productID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw (new Exception(ex.getMessage() + " " + "[" + ex.getSQLState() + "]" + " " + "Database error code:" + ex.getErrorCode()));
				}
			}
			return (DBrecord);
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
		 * Despite its name, this returns numRecords, the total count of matches, not the block
		 * size.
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
			} // Product code
			if (column == 1) {
				return String.class;
			} // Description
			if (column == 2) {
				return String.class;
			} // Supplier
			if (column == 3) {
				return String.class;
			} // Case size
			if (column == 4) {
				return String.class;
			} // Bottle size
			if (column == 5) {
				return String.class;
			} // Abv
			// Columns past 5 cannot occur because getColumnCount is 6. The Object class is only a
			// default fallback.
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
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

		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}

	public void productDetails(Integer rowID) throws Exception {
		productDetails(rowID.intValue());
	}

	/**
	 * A negative row, from an empty selection, is moved to 0. The Previous and Next flags for the
	 * detail view are false at the first and last rows of the loaded block, not of the whole
	 * result.
	 */
	public void productDetails(int rowID) throws Exception {
		if(rowID < 0) rowID = 0;
		long productID = (Long) productsModel.getKeyValueAt(rowID, 0);
		boolean enablePrevious = true;
		boolean enableNext = true;
		if(rowID == 0) enablePrevious = false;
		if(rowID == productsModel.getRowCount() - 1) enableNext = false;
		
		try {
			ProductDetails productDetails = new ProductDetails(this);
			productDetails.find(rowID, productID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The new row goes just below the current selection, or at the top when nothing is selected.
	 * The returned index lets the caller refer to this row later through productSaved or the
	 * record-stepping methods.
	 */
	public Integer productAdded(Long productID, String productCode, String description, String supplier, String bottlesPerCase, String bottleVolume, String alcoholByVolume) throws Exception {
		int rowId = 0;
		if (productsTable.getSelectedRowCount() > 0) {
			rowId = productsTable.getSelectedRow();
			rowId++;
		}

		productsModel.addRow(rowId);
		// addRow fires a full table change, which rebuilds the columns, so the widths and
		// renderers are applied again before values are set.
		setColumnSizes();
		setColumnCells();
		productsModel.setKeyValueAt(productID, rowId, 0);
		productsModel.setValueAt(productCode, rowId, 0);
		productsModel.setValueAt(description, rowId, 1);
		productsModel.setValueAt(supplier, rowId, 2);
		productsModel.setValueAt(bottlesPerCase, rowId, 3);
		productsModel.setValueAt(bottleVolume, rowId, 4);
		productsModel.setValueAt(alcoholByVolume, rowId, 5);
		
		// JTable cleared its selection during the rebuild, so only the new row ends up selected.
		productsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();
		exportToExcel.setEnabled(true);
		return new Integer(rowId);
	}

	/**
	 * Only the visible cells are updated, by position rowId. The key is not changed, so productID
	 * is not used here.
	 */
	public void productSaved(Integer rowId, Long productID, String productCode, String description, String supplier, String bottlesPerCase, String bottleVolume, String alcoholByVolume) throws Exception {
		productsModel.setValueAt(productCode, rowId, 0);
		productsModel.setValueAt(description, rowId, 1);
		productsModel.setValueAt(supplier, rowId, 2);
		productsModel.setValueAt(bottlesPerCase, rowId, 3);
		productsModel.setValueAt(bottleVolume, rowId, 4);
		productsModel.setValueAt(alcoholByVolume, rowId, 5);
		save();
	}

	/**
	 * This steps the selection and the open detail view to the row above. Previous is disabled
	 * once row 0 is reached, and Next is always enabled because a row below exists.
	 */
	public void previousRecord(ProductDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue() - 1;
		productsTable.clearSelection();
		productsTable.addRowSelectionInterval(rowId, rowId);

		long productID = (Long) productsModel.getKeyValueAt(rowId, 0);
		boolean enablePrevious = true;
		if(rowId == 0) enablePrevious = false;
		details.find(rowId, productID, enablePrevious, true);
	}

	/**
	 * This is the same as previousRecord but one row down. Next is disabled when the new row is
	 * the last one in the loaded block.
	 */
	public void nextRecord(ProductDetails details, Integer rowIdParam) throws Exception {
		int rowId = rowIdParam.intValue() + 1;
		productsTable.clearSelection();
		productsTable.addRowSelectionInterval(rowId, rowId);

		long productID = (Long) productsModel.getKeyValueAt(rowId, 0);
		boolean enableNext = true;
		if(rowId == productsModel.getRowCount() - 1) enableNext = false;
		details.find(rowId, productID, true, enableNext);
	}

	public void keyPressed(KeyEvent ke) {}

	public void keyReleased(KeyEvent ke) {}

	public void keyTyped(KeyEvent ke) {
		// Check for Enter key
		if (ke.getKeyChar() == '\n') {
			Params.navigation.actionFind();
		}
	}

	/**
	 * One PDF is written per selected row into the chosen folder. Cancelling the chooser writes
	 * nothing.
	 */
	private void exportProductsToPDF() throws Exception {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Choose A Folder To Save the PDFs");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		int result = fc.showDialog(Params.frame, "Ok");
		if (result == JFileChooser.APPROVE_OPTION)
		{
			String folder;
			String filename;
			File exportFile;
			
			folder = fc.getSelectedFile().getPath();
			
			for (int i = 0; i < productsTable.getSelectedRowCount(); i++) {
				int rowId = productsTable.getSelectedRows()[i];
				
				long productID = (Long) productsModel.getKeyValueAt(rowId, 0);
				String productCode = (String) productsModel.getValueAt(rowId, 0);
				String description = (String) productsModel.getValueAt(rowId, 1);
				
				/* Make sure filename does not contain embedded slashes change to underscores */
				productCode = StringManager.replaceChar(productCode, '\\', "_");
				productCode = StringManager.replaceChar(productCode, '/', "_");
				description = StringManager.replaceChar(description, '\\', "_");
				description = StringManager.replaceChar(description, '/', "_");
				
				// Build the filename and run report
				filename = productCode + " - " + description + ".pdf";
				exportFile = new File(folder, filename);
				Params.crystalReport.runProductReport(productID, 4, exportFile.getPath());
			}
		}
	}
	
	/**
	 * The PDFs are written to the system temp folder and recorded in Params.tempFiles. All of them
	 * are produced before Outlook is contacted.
	 */
	private void emailProductsToPDF() throws Exception {
		String filename;
		Vector <File> attachmentFiles = new Vector<File>();
		File exportFile;
		
		/* Create file attachments */
		for (int i = 0; i < productsTable.getSelectedRowCount(); i++) {
			int rowId = productsTable.getSelectedRows()[i];
			
			long productID = (Long) productsModel.getKeyValueAt(rowId, 0);
			String productCode = (String) productsModel.getValueAt(rowId, 0);
			String description = (String) productsModel.getValueAt(rowId, 1);
			
			/* Make sure filename does not contain embedded slashes, change to underscores */
			productCode = StringManager.replaceChar(productCode, '\\', "_");
			productCode = StringManager.replaceChar(productCode, '/', "_");
			description = StringManager.replaceChar(description, '\\', "_");
			description = StringManager.replaceChar(description, '/', "_");
			
			// Build the filename and run report
			filename = productCode + " - " + description + ".pdf";
			// Two rows with the same code and description produce the same name, so the later
			// report writes over the earlier file and the attachment list holds that path twice.
			exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
			Params.tempFiles.addElement(exportFile);
			Params.crystalReport.runProductReport(productID, 4, exportFile.getPath());
			attachmentFiles.addElement(exportFile);
		}
		
		/* Build the email and send */
		Outlook outlookApplication = null;
		String emailFromName = "";
		String emailFromList = "";
		String emailToList = "";
		String emailCCList = "";
		String emailSubject = "";
		String emailMessage = "";
		int importanceType = 0;
		boolean useOutlook = true;

		// Reaching Outlook and reading its current user is a check that Outlook is available. If
		// it throws, the trace is printed and no message is sent, although the PDFs have already
		// been written.
		try {
			outlookApplication = new Outlook();
			emailFromName = outlookApplication.getCurrentUser().getName();
			emailFromList = outlookApplication.getCurrentUser().getName();
			outlookApplication.dispose();
		} catch (Exception ex) {
			ex.printStackTrace();
			useOutlook = false;
		}

		if (useOutlook) {
			// Recipients, subject and body are passed empty, with the PDFs attached. The final
			// true argument is passed on to SendEmail.sendOutlookMsg.
			SendEmail.sendOutlookMsg(emailToList, emailCCList, null, emailSubject, emailMessage, attachmentFiles, importanceType, null, true);
		}
	}
	
	/**
	 * The default filter comes from a ProductSearch built in its initial state. Any exception,
	 * from building the filter or from the search, is discarded and leaves the table as it was,
	 * with Excel export disabled.
	 */
	public void init() {
		exportToExcel.setEnabled(false);
		try {
			ProductSearch defaultSearch = new ProductSearch(this, Params.frame);
			defaultSearch.init();
			whereClause = defaultSearch.getWhereClause();
			productSearch();
		} catch (Exception e) {
		}
	}

	public void clearFilter() {
	}

	/**
	 * This resets the filter and hides the paging controls, so the next productSearch without
	 * arguments lists all products.
	 */
	public void clear() {
		whereClause = null;
		productsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		exportToExcel.setEnabled(false);
	}

	public void find() {
		if (productSearchDetails == null) {
			productSearchDetails = new ProductSearchDetails(this);
		} 
		productSearchDetails.show();
	}

	/**
	 * This replaces the current filter and reloads. Passing null removes the filter.
	 */
	public void productSearch(String whereClause) {
		this.whereClause = whereClause;
		productSearch();
	}

	/**
	 * The frame, the panel and the table header all show the wait cursor during the query, and the
	 * default cursor is restored whatever the result.
	 */
	public void productSearch() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		productsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// A query error is shown, and the method then goes on to check the row count. Because
			// nextRecordSet clears the vectors before running the query, a failed query leads to
			// the empty-result branch.
			productsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		// With no rows, the paging controls are hidden and the status bar reports no matches,
		// instead of a blank table with live buttons.
		if (productsModel.getRowCount() < 1) {
			productsModel.clear();
			productsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			exportToExcel.setEnabled(false);
			
			// Display status information.
			Params.navigation.setStatus("No matching entries found");
		} else {
			productsTable.addRowSelectionInterval(0, 0);
			productsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A new search always starts on the first block, so Back is disabled.
			navigateBack.setEnabled(false);
			if (productsModel.getEndOfRecords() != true)
				navigateForward.setEnabled(true);
			exportToExcel.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		productsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add() {
		if (productsTable.isEditing() && productsTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor) productsTable.getCellEditor()).stopCellEditing();
		}
		new AddProductWizard(this, Params.frame);
	}

	/**
	 * The edit runs through invokeLater so it starts after the current event has finished. The
	 * cell editor must be a DefaultCellEditor for the focus call to work.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				productsTable.clearSelection();
				productsTable.addRowSelectionInterval(row, row);
				productsTable.editCellAt(row, column);
				productsTable.requestFocus();
				((DefaultCellEditor) productsTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void save() throws Exception {
	}

	public void delete() throws Exception {
		if (productsTable.isEditing() && productsTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor) productsTable.getCellEditor()).stopCellEditing();
		}

		// Rows are deleted from the highest selected index down, so each earlier index still
		// points at the same row. For example, with rows 2 and 5 selected, deleting 2 first would
		// shift row 5 to 4.
		int rowId = 0;
		if (productsTable.getSelectedRowCount() > 0) {
			rowId = productsTable.getSelectedRow();
			int[] selectRows = productsTable.getSelectedRows();

			for (int i = productsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					productsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each delete, the selection moves to the row just above the one removed, or
				// to row 0. That keeps a nearby row highlighted for the next action.
				if (productsModel.getRowCount() > 0) {
					productsTable.clearSelection();
					if (rowId == 0) {
						productsTable.addRowSelectionInterval(0, 0);
					} else {
						productsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
					exportToExcel.setEnabled(true);
				} else {
					exportToExcel.setEnabled(false);
				}
			}
		} else {
			// The exception message is meant for the error dialog that callers show.
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return (false);
	}

	public void dialogClosed() {
		requestFocus();
	}

	public void refreshRows() throws Exception {

	}
	
	/**
	 * The first cell of the row is moved to the top-left of the viewport, rather than scrolled
	 * only as far as needed. The frame is then repainted so the new position shows at once.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = productsTableScrollPane.getViewport();
		Rectangle rect = productsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());		
		Params.frame.repaint();
	}
}
