/*
 * Shows the items of one POS kit in a paged, sortable table with each product's quantity per kit
 * and its free stock in the current warehouse, and moves stock in or out of a kit stock record.
 * The inner table model builds SQL from the panel's kit ID, sort column and direction, re-runs the
 * query for every page, and loads up to 200 rows at a time. The panel's navigation buttons and its
 * find and clear methods drive that paging and keep the button states and record label in step
 * with it. addPOSKit and removePOSKit take the current kit stock ID and loop over the loaded rows,
 * allocating or returning quantities across the warehouse's stock items. The warehouse ID always
 * comes from the parent object through reflection, so the parent must offer a public no-argument
 * getWarehouseID returning a long.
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * A read-only table panel whose model holds the loaded page of kit items, plus a navigation bar
 * below it for moving between pages.
 */
class POSKitStockItems extends JPanel {
	/**
	 * Held as a plain Object so getWarehouseID can call its getWarehouseID method by reflection
	 * whatever its class is.
	 */
	private Object                   parent;
	private JFrame                   parentFrame;
	/**
	 * The kit whose items are listed; it is concatenated into the item query and the count query.
	 */
	private long                     posKitID;
	/**
	 * Set by find, addPOSKit and removePOSKit, and written into the tblPOSKitStockItem lookups,
	 * inserts and filters.
	 */
	private long                     posKitStockID;

	private POSKitStockItemsModel   posKitStockItemsModel  = new POSKitStockItemsModel();
	private JTable                  posKitStockItemsTable   = new JTable(posKitStockItemsModel);
	private JScrollPane             posKitStockItemsTableScrollPane = new JScrollPane(posKitStockItemsTable);
	private JButton                 navigateBack;
	private JButton                 navigateForward;
	private JLabel                  navigateLabel           = new JLabel();

	/**
	 * Model column index used for sorting; only 0 (description) and 1 (quantity) add an order by
	 * clause, so for column 2 the rows come back in whatever order the database returns.
	 */
	private int                     sortColumn              = 0;
	/**
	 * Either "asc" or "desc"; it is appended straight after the order by column in the item query.
	 */
	private String                  sortDirection           = "asc";
	/**
	 * Tracks the lowest selected row index and becomes -1 when the selection is cleared.
	 */
	private int                     selectedRow             = 0;
	private KeyEvent                lastKeyEvent;

	/**
	 * The table must be set up before the navigation panel is built, because setColumnSizes and
	 * setColumnCells read the table's column model.
	 */
	POSKitStockItems(Object theParent, JFrame theParentFrame) {
		this.parent                                         = theParent;
		this.parentFrame                                    = theParentFrame;
		resultsTable();

		JPanel navigationPanel                              = setupNavigationPanel();

		this.setLayout(new BorderLayout(0, 5));
		this.add(posKitStockItemsTableScrollPane,          BorderLayout.CENTER);
		this.add(navigationPanel,                           BorderLayout.SOUTH);

		this.setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Sizes the table, sets the column widths and renderers, and wires header clicks to sorting
	 * and selection changes to selectedRow.
	 */
	private void resultsTable() {
		posKitStockItemsTable.setPreferredScrollableViewportSize(new Dimension(500, 250));

		setColumnSizes();
		setColumnCells();
		posKitStockItemsTable.setShowHorizontalLines(false);

		// set sorting options and actions
		final JTableHeader th = posKitStockItemsTable.getTableHeader();

		th.addMouseListener(
			new MouseAdapter()  {
				// Maps the click's x position to a view column and then to a model column, so
				// sorting still follows the right data if the user drags columns into a new order.
				public void mouseClicked(MouseEvent e) {
					TableColumnModel columnModel        = posKitStockItemsTable.getColumnModel();
					int viewColumn                      = columnModel.getColumnIndexAtX(e.getX());
					int column                          = posKitStockItemsTable.convertColumnIndexToModel(viewColumn);

					// Only single clicks on a real column count; getColumnIndexAtX returns -1 when
					// the click lands past the last column.
					if(e.getClickCount() == 1 && column != -1) {
						// Clicking the current sort column flips the direction; for example,
						// clicking Product twice gives desc, and a third click gives asc again.
						if (column == sortColumn) {
							if (sortDirection.equals("asc"))
								sortDirection               = "desc";
							else
								sortDirection               = "asc";
						} else {
							// A newly chosen column always starts in ascending order.
							sortDirection                   = "asc";
						}

						sortColumn                          = column;

						// Re-running the query also resets paging, so a new sort always starts
						// back on the first page.
						find();
					}
				}
			}
		);

		// The min selection index is read from the event's own selection model, so it is correct
		// even while the table is still handling the change.
		posKitStockItemsTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectedRow                         = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			}
		);
	}

	/**
	 * Builds the bar with the record label on the left and the back and forward buttons on the
	 * right, using a two-column grid so each half gets the same width.
	 */
	private JPanel setupNavigationPanel() {
		navigateBack                                        = new JButton(Images.backIcon);
		navigateForward                                     = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons start disabled; find enables forward once it knows more records remain.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener
			(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						try {
							// The wait cursor covers only the database load; if the load throws,
							// the catch below shows the error and the cursor is not reset.
							navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							posKitStockItemsModel.previousRecordSet();
							navigateBack.setCursor(Cursor.getDefaultCursor());

							// The model signals the change with a null event, which JTable treats
							// as a structure change: it rebuilds the columns and clears the
							// selection, so the widths and renderers have to be set again here and
							// row 0 selected again.
							setColumnSizes();
							setColumnCells();

							posKitStockItemsTable.addRowSelectionInterval(0, 0);

							// Back is enabled only when the page does not start at record 1, and
							// forward only while the model has not reached the end of the results.
							if (posKitStockItemsModel.getFirstRecordSetRow() == 1) {
								navigateBack.setEnabled(false);
							} else {
								navigateBack.setEnabled(true);
							}

							if (posKitStockItemsModel.getEndOfRecords()) {
								navigateForward.setEnabled(false);
							} else {
								navigateForward.setEnabled(true);
							}
						} catch (Exception e) {
							JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			);

		navigateForward.addActionListener
			(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						try {
							navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							posKitStockItemsModel.nextRecordSet();
							navigateForward.setCursor(Cursor.getDefaultCursor());

							setColumnSizes();
							setColumnCells();

							posKitStockItemsTable.addRowSelectionInterval(0, 0);

							// The same state rules as the back button: for example, after moving
							// from records 1 to 200 on to 201 to 400, back is enabled and forward
							// stays on unless the end was reached.
							if (posKitStockItemsModel.getFirstRecordSetRow() == 1) {
								navigateBack.setEnabled(false);
							} else {
								navigateBack.setEnabled(true);
							}

							if (posKitStockItemsModel.getEndOfRecords()) {
								navigateForward.setEnabled(false);
							} else {
								navigateForward.setEnabled(true);
							}
						} catch (Exception e) {
							JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			);

		JPanel navLabelPanel                                = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel                               = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel                                     = new JPanel();
		// Zero rows and two columns lets the grid add rows as needed while keeping the label half
		// and the button half the same width.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Column indexes here are view positions in the column model; they line up with the model
	 * columns because the columns are rebuilt on each load.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		//Set the column widths.
		column                                              = posKitStockItemsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(340);
		column                                              = posKitStockItemsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column                                              = posKitStockItemsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}

	/**
	 * Gives each column its own tooltip and alignment, with text left-aligned and both quantity
	 * columns right-aligned, and centres the shared header renderer.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer                    = posKitStockItemsTable.getTableHeader().getDefaultRenderer();

		// The header renderer is changed only when it is a DefaultTableCellRenderer, because the
		// tooltip and alignment setters exist only on that class.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Kit Stock Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// A separate renderer object is needed for each column; with a shared one, each
		// setToolTipText call would overwrite the text set for the previous column.
		MyDefaultCellRenderer renderer                      = new MyDefaultCellRenderer();

		renderer.setToolTipText("Product");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		posKitStockItemsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer                                            = new MyDefaultCellRenderer();

		renderer.setToolTipText("Quantity per kit");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		posKitStockItemsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		renderer                                            = new MyDefaultCellRenderer();

		renderer.setToolTipText("Quantity available (free POS stock)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		posKitStockItemsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}

	/**
	 * Places the row's first cell rectangle at the viewport origin, so the row ends up at the top
	 * of the view rather than just inside it.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport                                  = posKitStockItemsTableScrollPane.getViewport();
		Rectangle rect                                      = posKitStockItemsTable.getCellRect(row, 0, true);
		// The cell rectangle from getCellRect is in table coordinates, which is the same space as
		// the viewport's view position.
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Deferred to the event queue so the selection, edit start and focus requests run after any
	 * event currently being handled.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(
			new Runnable() {
				public void run() {
					posKitStockItemsTable.clearSelection();
					posKitStockItemsTable.addRowSelectionInterval(row, row);
					posKitStockItemsTable.editCellAt(row, column);
					// Focus goes to the table and then to the editor's own component; the cast
					// assumes the cell editor for that cell is a DefaultCellEditor.
					posKitStockItemsTable.requestFocus();
					((DefaultCellEditor)posKitStockItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		);
	}

	/**
	 * The reflection errors are rethrown unchanged; an exception thrown inside the parent's method
	 * arrives wrapped in InvocationTargetException.
	 */
	private long getWarehouseID() throws Exception {
		long warehouseID                                    = 0;

		try {
			// A null parameter type array asks getMethod for the public no-argument overload, and
			// a null argument array invokes it with no arguments.
			Class parameterTypes[]                          = null;
			Object arguments[]                              = null;
			Method getWarehouseIDMethod                     = parent.getClass().getMethod("getWarehouseID", parameterTypes);
			// Method.invoke boxes a primitive long return value into a Long, so the cast works
			// when the parent returns either a long or a Long.
			warehouseID                                     = ((Long)getWarehouseIDMethod.invoke(parent, arguments)).longValue();
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw e;
		}

		return warehouseID;
	}

	/**
	 * Records the target stock ID first, because the model's allocation queries read posKitStockID
	 * from the panel.
	 */
	public void addPOSKit(long theStockID) throws Exception {
		posKitStockID                                        = theStockID;
		posKitStockItemsModel.addPOSKit();
	}

	/**
	 * Like addPOSKit, it sets the stock ID before the model reverses the allocations recorded for
	 * it.
	 */
	public void removePOSKit(long theStockID) throws Exception {
		posKitStockID                                        = theStockID;
		posKitStockItemsModel.removePOSKit();
	}

	public void init() {
	}

	/**
	 * Empties the table and hides the navigation bar; the columns are set up again because
	 * clearing the model rebuilds them.
	 */
	public void clear() {
		posKitID                                            = 0;
		posKitStockID                                       = 0;
		posKitStockItemsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Stores both IDs and then loads the first page using the current sort column and direction.
	 */
	public void find(long thePOSKitID, long thePOSKitStockID) {
		posKitID                                            = thePOSKitID;
		posKitStockID                                       = thePOSKitStockID;
		find();
	}

	/**
	 * A query failure is reported in a dialog and the method carries on, so the table then shows
	 * whatever the model holds, which is usually empty since the model resets its rows before
	 * querying.
	 */
	private void find() {
		try {
			posKitStockItemsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no rows the navigation bar is hidden, so the record label never shows a range for
		// an empty result.
		if (posKitStockItemsModel.getRowCount() < 1) {
			posKitStockItemsModel.clear();
			posKitStockItemsModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			// Row 0 is selected again because the model's null change event cleared the selection.
			posKitStockItemsTable.addRowSelectionInterval(0, 0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// The first page always starts at record 1, so back is disabled.
			navigateBack.setEnabled(false);

			if (posKitStockItemsModel.getEndOfRecords() != true) {
				navigateForward.setEnabled(true);
			}
		}
	}

	public void add() {
	}

	public void save() throws Exception {
	}

	public void delete() throws Exception {
	}

	/**
	 * True once any cell has been changed through setValueAt since the last load, clear or model
	 * save.
	 */
	public boolean modified() {
		return posKitStockItemsModel.modified();
	}

	public int getRowCount() {
		return posKitStockItemsModel.getRowCount();
	}

	/**
	 * Keeps the display rows and a matching list of key rows at the same index, together with the
	 * paging counters the panel reads for its buttons and label.
	 */
	class POSKitStockItemsModel extends AbstractTableModel {
		/**
		 * Rebuilt on every executeQuery and re-run by nextRecordSet and previousRecordSet, which
		 * walk the result from its start to the wanted page.
		 */
		String                          query;
		String                          countQuery;
		ResultSet                       resultSet;

		/**
		 * The three display headers; their order must match the cells that loadRecordSet adds to
		 * each row.
		 */
		String [ ]                      columnNames         = {
															"Product",
															"Qty Per Kit",
															"Qty Available"
														  };

		/**
		 * Each row holds the trimmed product description and the formatted quantity per kit and
		 * free stock, all as strings.
		 */
		Vector<Vector<Object>>          rows                = new Vector<Vector<Object>>();
		/**
		 * Each key row holds the kit ID as a Long, the kit item ID as an Integer and the product
		 * ID as a Long; addPOSKit and removePOSKit cast to exactly these types.
		 */
		Vector<Vector<Object>>          keys                = new Vector<Vector<Object>>();
		/**
		 * Row indexes changed by setValueAt, with no duplicates; replaced by a new empty vector on
		 * every load, clear and save.
		 */
		Vector<Integer>                 modifiedRows        = new Vector<Integer>();
		/**
		 * Set once the current page holds the last row of the result; nextRecordSet does nothing
		 * while it is true.
		 */
		boolean                         endOfRecords        = false;
		/**
		 * One-based number of the first record on the current page.
		 */
		int                             firstRecordSetRow   = 1;
		/**
		 * One-based number of the last loaded record, or 0 before anything has been loaded.
		 */
		int                             lastRecordSetRow    = 0;
		/**
		 * Total matching rows from the count query, shown after "of" in the record label.
		 */
		int                             numRecords          = 0;
		int                             numCurrentSetRows   = 0;
		/**
		 * Page size: the most rows a single load places in the table.
		 */
		int                             numRecordSetRows    = 200;

		public POSKitStockItemsModel () {
		}

		/**
		 * Builds the item query and a count query with the same join and filter so the total
		 * matches the rows paged, then resets paging and loads the first page.
		 */
		public void executeQuery() throws Exception {
			query                                           =
				" select tblPOSKitItem.POSKitID, " +
				"        tblPOSKitItem.ItemID, " +
				"        tblPOSProduct.ID, " +
				"        tblPOSProduct.Description," +
				"\t tblPOSKitItem.Quantity " +
				"from   tblPOSKitItem left join tblPOSProduct on" +
				"\t tblPOSProduct.ID = tblPOSKitItem.ProductID " +
				"where" +
				"\t tblPOSKitItem.POSKitID = " + posKitID;

			// The count query is never sorted, since ordering does not change the count.
			countQuery                                      =
				" select count(*) " +
				"from   tblPOSKitItem left join tblPOSProduct on " +
				"    tblPOSProduct.ID = tblPOSKitItem.ProductID " +
				"where  tblPOSKitItem.POSKitID = " + posKitID;

			// The direction string goes straight into the SQL, which is why the header handler
			// only ever sets it to "asc" or "desc".
			if (sortColumn == 0) {
				query                                       += " order by tblPOSProduct.Description " + sortDirection;
			}

			if (sortColumn == 1) {
				query                                       += " order by tblPOSKitItem.Quantity " + sortDirection;
			}

			// A failed count is shown in a dialog but does not stop the load; numRecords then
			// keeps its previous value.
			try {
				getNumRecords();
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// These reset values make nextRecordSet skip nothing and start numbering at record 1.
			firstRecordSetRow    = 1;
			lastRecordSetRow     = 0;
			endOfRecords         = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Runs the count query on the shared statement; numRecords is left as it was if the query
		 * returns no row.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next()) {
					numRecords          = resultSet.getInt(1);
				}

				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Re-runs the full query and skips the rows already shown, then loads the next page;
		 * lastRecordSetRow carries over, so the new page continues from it.
		 */
		public void nextRecordSet() throws Exception {
			// Returns at once once the end has been reached, leaving the current rows unchanged.
			if (endOfRecords) { return; }

			rows                                            = new Vector<Vector<Object>>();
			keys                                            = new Vector<Vector<Object>>();
			modifiedRows                                    = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them; for example,
			// with 200 already shown the loop calls next 200 times and the page starts at 201.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow    = 1;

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
		 * Steps back one page by re-running the query and skipping every row before the previous
		 * page; nothing happens when the current page already starts at record 1.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) { return; }

			rows                                            = new Vector<Vector<Object>>();
			keys                                            = new Vector<Vector<Object>>();
			modifiedRows                                    = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Always true after the guard above; leaving the end is recorded because a page after
			// this one now exists.
			if (firstRecordSetRow > 1) {
				endOfRecords         = false;
				firstRecordSetRow    = 1;

				// The skip count removes the current page and one full page; for example, on
				// records 401 to 450 it is 450 - (50 + 200) = 200, so the previous page starts at
				// 201.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}

				// lastRecordSetRow drops to the record before the new page (200 in that example),
				// and loadRecordSet then counts it up to 400 as rows are read.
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
		 * Reads up to numRecordSetRows rows from the open result, looks up each product's free
		 * stock, and fills rows and keys in the same order.
		 */
		private void loadRecordSet() throws Exception {
			LightNumberField    quantityPerKit              = new LightNumberField();
			LightNumberField    quantityInStock             = new LightNumberField();

			numCurrentSetRows    = 0;

			// Each row that is read raises lastRecordSetRow, so after a page it holds the number
			// of the last record read.
			for (int row=0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					// getInt returns 0 for SQL NULL, so an item with no matching product gets a
					// product ID of 0 and a null description.
					long posKitID                           = resultSet.getInt(1);
					int posKitItemID                        = resultSet.getInt(2);
					long productID                          = resultSet.getInt(3);
					String product                          = resultSet.getString(4);
					quantityPerKit.setNumber(resultSet.getInt(5));
					// Quantity available defaults to 0 when the warehouse has no tblPOSStock row
					// for the product.
					quantityInStock.setNumber(0);

					// A second statement is needed for this lookup, because running another query
					// on the statement that owns the open item result would close that result.
					String query2                            =
						" select TotalQuantity " +
						"from   tblPOSStock " +
						"where  ProductID = " + productID +
						" and    WarehouseID = " + getWarehouseID();

					ResultSet resultSet2                    = Params.db_statement2.executeQuery(query2);

					if (resultSet2.next()) {
						quantityInStock.setNumber(resultSet2.getInt(1));
					}

					resultSet2.close();

					// The description is trimmed only when present; with no product from the left
					// join the Product cell stays null.
					if (product != null) { product = product.trim(); }

					Vector<Object> newRow                   = new Vector<Object>();
					newRow.addElement(product);
					newRow.addElement(quantityPerKit.getText());
					newRow.addElement(quantityInStock.getText());
					rows.addElement(newRow);

					// The key row is added at the same index as its display row so
					// getKeyValueAt(row, ...) matches getValueAt(row, ...).
					Vector<Object> newKey                   = new Vector<Object>();
					newKey.addElement(new Long(posKitID));
					newKey.addElement(new Integer(posKitItemID));
					newKey.addElement(new Long(productID));
					keys.addElement(newKey);

					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					endOfRecords         = true;
					break;
				}
			}
			// Peeks one row past a full page so the end is caught when the total is an exact
			// multiple of the page size; for example, with exactly 200 records, forward is
			// disabled after the first page.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			try {
				// A null event tells the table the whole structure changed; any exception from
				// listeners is ignored.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// For example, the second page of 450 records reads "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the display rows, keys and change list without touching the paging counters or
		 * the label.
		 */
		public void clear() {
			rows                                            = new Vector<Vector<Object>>();
			keys                                            = new Vector<Vector<Object>>();
			modifiedRows                                    = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		public void addRow(int rowId) {
		}

		public void deleteRow(int rowId) throws Exception {
		}

		/**
		 * Only resets the change list; nothing is written to the database.
		 */
		public void save() throws Exception {
			// allow the modifications array to be reset
			modifiedRows                                    = new Vector<Integer>();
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
		 * Returns the total record count, not the page size held in numRecordSetRows.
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

		/**
		 * Every column reports String because the quantities are stored as formatted text, not
		 * numbers.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return String.class;
			} else if (column == 2) {
				return String.class;
			}

			return Object.class;
		}

		/**
		 * Every cell is read-only, whatever its column.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 0 || column == 1) {
				return false;
			} else  {

				return false;
			}
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row                              = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key                              = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Records the row in modifiedRows once only, then stores the value and notifies the table
		 * of that one cell.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow                          = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow                           = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Reports whether setValueAt has changed any row since the last reset of modifiedRows.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * For each loaded kit item, takes the per-kit quantity from free stock items of that
		 * product in the warehouse, oldest landed first, records it against the kit stock ID, and
		 * lowers the stock item and stock totals to match.
		 */
		public void addPOSKit() throws Exception {
			LightNumberField    quantityPerKit              = new LightNumberField();

			// Only rows on the current page are processed, since rows holds just the loaded page.
			for (int rowId=0; rowId < rows.size(); rowId++) {
				long posKitID                                = ((Long)getKeyValueAt(rowId, 0)).longValue();
				int posKitItemID                             = ((Integer)getKeyValueAt(rowId, 1)).intValue();
				long productID                               = ((Long)getKeyValueAt(rowId, 2)).longValue();
				String productDescription                    = (String)getValueAt(rowId, 0);
				try {
					// The per-kit quantity is read back from the displayed text; a parse exception
					// is ignored.
					quantityPerKit.setNumber((String)getValueAt(rowId, 1));
				} catch (Exception e) {
				}
				int totalQuantity                            = 0;

				// Only unfrozen stock items with a positive quantity are candidates, ordered by
				// landed date so the oldest stock is used first.
				String query                                 =
					" select tblPOSStockItem.ID, " +
					"        tblPOSStock.ID, " +
					"        tblPOSStockItem.Quantity " +
					"from   tblPOSStock, " +
					"        tblPOSStockItem " +
					"where  tblPOSStockItem.POSStockID = tblPOSStock.ID " +
					"and    tblPOSStock.ProductID = " + productID +
					" and    tblPOSStock.WarehouseID = " + getWarehouseID() +
					" and    tblPOSStockItem.Quantity > 0 " +
					"and    (tblPOSStockItem.Frozen is null or tblPOSStockItem.Frozen = 'F') " +
					"order by tblPOSStockItem.LandedAtWarehouseDate";

				try {
					// The candidate result stays open on the second statement while the lookup
					// runs on the third and the updates on the first, so none of them closes
					// another's result.
					ResultSet resultSet                      = Params.db_statement2.executeQuery(query);

					while (resultSet.next()) {
						long posStockItemID                  = resultSet.getLong(1);
						long posStockID                      = resultSet.getLong(2);
						int quantity                         = resultSet.getInt(3);
						// Takes what is still needed or the whole stock item, whichever is
						// smaller; for example, with 10 per kit and items of 4 then 8, the first
						// gives 4 and the second gives 6.
						int quantityRequired                 = quantityPerKit.getNumber() - totalQuantity;
						int stockQuantity                    = 0;

						if (quantity >= quantityRequired) {
							stockQuantity                    = quantityRequired;
						} else {
							stockQuantity                    = quantity;
						}

						boolean exists                       = false;
						long posKitStockItemID               = 0;

						// Checks for an existing allocation of this stock item to the same kit
						// stock and kit item, so a repeat adds to it rather than creating a second
						// row.
						String query2                        =
							" select ID " +
							"from   tblPOSKitStockItem " +
							"where  POSKitStockID = " + posKitStockID +
							" and    POSKitID = " + posKitID +
							" and    POSKitItemID = " + posKitItemID +
							" and    POSStockItemID = " + posStockItemID;

						ResultSet resultSet2                 = Params.db_statement3.executeQuery(query2);

						if (resultSet2.next()) {
							posKitStockItemID                = resultSet2.getLong(1);
							exists                           = true;
						}

						resultSet2.close();

						// A new allocation gets its ID from IDGenerator; an existing one has the
						// quantity added to its current value.
						if (exists != true) {
							posKitStockItemID                = IDGenerator.getID("tblPOSKitStockItem", "ID");

							String saveStatement             =
								" insert into tblPOSKitStockItem " +
								"   (ID, " +
								"    POSKitStockID, " +
								"    POSKitID, " +
								"    POSKitItemID, " +
								"    POSStockItemID, " +
								"    Quantity) " +
								"values (" +
								posKitStockItemID + "," +
								posKitStockID + "," +
								posKitID + "," +
								posKitItemID + "," +
								posStockItemID + "," +
								stockQuantity + ")";

							Params.db_statement.executeUpdate(saveStatement);
						} else {
							String saveStatement =
								" update tblPOSKitStockItem " +
								"set    Quantity = Quantity + " + stockQuantity + " " +
								"where  ID = " + posKitStockItemID;

							Params.db_statement.executeUpdate(saveStatement);
						}

						// The stock item and its stock total are both lowered by the amount
						// allocated, so the free quantity in tblPOSStock stays in step with its
						// items.
						String saveStatement                 =
							" update tblPOSStockItem " +
							"set    Quantity = Quantity - " + stockQuantity + " " +
							"where  ID = " + posStockItemID;

						Params.db_statement.executeUpdate(saveStatement);

						saveStatement                        =
							" update tblPOSStock " +
							"set    TotalQuantity = TotalQuantity - " + stockQuantity + " " +
							"where  ID = " + posStockID;

						Params.db_statement.executeUpdate(saveStatement);

						// The loop stops as soon as the running total reaches the per-kit
						// quantity, so later stock items are left untouched.
						totalQuantity                        += stockQuantity;

						// Stopping at exact equality is enough, because stockQuantity never
						// exceeds what is still required.
						if (totalQuantity == quantityPerKit.getNumber()) {
							break;
						}
					}

					resultSet.close();
				} catch (SQLException ex) {
					// On a database error the connection is rolled back and the error is rethrown
					// with its SQL state and vendor code; a failing rollback is ignored.
					try {
						Params.db.rollback();
					} catch (SQLException e) {
					}

					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				// Running out of candidates before the per-kit quantity is reached rolls back and
				// stops with the product's name in the message.
				if (totalQuantity < quantityPerKit.getNumber()) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {
					}

					throw new Exception("There is not enough free stock for product: " + productDescription);
				}
			}
		}

		/**
		 * Returns stock allocated to the current kit stock ID for each loaded kit item, newest
		 * landed stock first, raising the stock item and stock totals by the same amount.
		 */
		public void removePOSKit() throws Exception {
			LightNumberField quantityPerKit                 = new LightNumberField();

			for (int rowId=0; rowId < rows.size(); rowId++) {
				long posKitID                               = ((Long)getKeyValueAt(rowId, 0)).longValue();
				int posKitItemID                            = ((Integer)getKeyValueAt(rowId, 1)).intValue();
				long productID                              = ((Long)getKeyValueAt(rowId, 2)).longValue();
				String productDescription                   = (String)getValueAt(rowId, 0);
				try {
					quantityPerKit.setNumber((String)getValueAt(rowId, 1));
				} catch (Exception e) {
				}
				int totalQuantity                            = 0;

				// Joins each allocation to its stock item and stock row, so one query yields all
				// three IDs to update; descending landed date returns stock in reverse of the
				// order addPOSKit took it.
				String query                                 =
					" select tblPOSStockItem.ID, " +
					"        tblPOSStock.ID, " +
					"        tblPOSKitStockItem.ID, " +
					"        tblPOSKitStockItem.Quantity " +
					"from   tblPOSStock, " +
					"        tblPOSStockItem, " +
					"        tblPOSKitStockItem " +
					"where  tblPOSStockItem.POSStockID = tblPOSStock.ID " +
					"and    tblPOSKitStockItem.POSStockItemID = tblPOSStockItem.ID " +
					"and    tblPOSStock.ProductID = " + productID +
					" and    tblPOSStock.WarehouseID = " + getWarehouseID() +
					" and    tblPOSKitStockItem.POSKitStockID = " + posKitStockID +
					" and    tblPOSKitStockItem.POSKitID = " + posKitID +
					" and    tblPOSKitStockItem.POSKitItemID = " + posKitItemID +
					" order by tblPOSStockItem.LandedAtWarehouseDate desc";

				try {
					ResultSet resultSet                      = Params.db_statement2.executeQuery(query);

					// Unlike addPOSKit there is no shortfall check after the loop; if allocations
					// run out first, only what was found is returned.
					while (resultSet.next()) {
						long posStockItemID                  = resultSet.getLong(1);
						long posStockID                      = resultSet.getLong(2);
						long posKitStockItemID               = resultSet.getLong(3);
						int quantityAllocated                = resultSet.getInt(4);
						// Returns what is still owed or the whole allocation, whichever is
						// smaller; for example, with 10 per kit and allocations of 6 then 4, both
						// are fully returned.
						int quantityRequired                 = quantityPerKit.getNumber() - totalQuantity;
						int stockQuantity                    = 0;

						if (quantityAllocated >= quantityRequired) {
							stockQuantity                    = quantityRequired;
						} else {
							stockQuantity                    = quantityAllocated;
						}

						// The allocation is decreased rather than deleted, so a fully returned
						// allocation stays with a quantity of zero.
						String saveStatement                 =
							" update tblPOSKitStockItem " +
							"set    Quantity = Quantity - " + stockQuantity + " " +
							"where  ID = " + posKitStockItemID;

						Params.db_statement.executeUpdate(saveStatement);

						saveStatement                        =
							" update tblPOSStockItem " +
							"set    Quantity = Quantity + " + stockQuantity + " " +
							"where  ID = " + posStockItemID;

						Params.db_statement.executeUpdate(saveStatement);

						saveStatement                        =
							" update tblPOSStock " +
							"set    TotalQuantity = TotalQuantity + " + stockQuantity + " " +
							"where  ID = " + posStockID;

						Params.db_statement.executeUpdate(saveStatement);

						// Like addPOSKit, it stops as soon as the running total reaches the
						// per-kit quantity.
						totalQuantity                        += stockQuantity;

						if (totalQuantity == quantityPerKit.getNumber()) {
							break;
						}
					}

					resultSet.close();
				} catch (SQLException ex) {
					// A database error rolls back the connection and is rethrown in the same
					// format used by the other queries.
					try {
						Params.db.rollback();
					} catch (SQLException e) {
					}

					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
		}
	}
}
