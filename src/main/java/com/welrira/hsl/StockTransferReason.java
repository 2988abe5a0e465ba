/*
 * Shows and edits the stock transfer reason table in a two-column Swing grid, a name and a
 * new-product flag, loaded 200 rows per page. The outer panel handles layout, header-click
 * sorting, paging buttons and cell editors. Its find, add, save and delete methods hand off to the
 * inner model, which runs SQL through Params.db_statement and keeps parallel row and key vectors
 * plus a list of edited row indices. The model signals reloads and inserts with
 * fireTableChanged(null), which makes JTable rebuild its columns, so the panel reapplies widths,
 * renderers and editors after those calls.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel whose table, navigation controls and sort state are all shared with the inner model, which
 * reads sortColumn, sortDirection and navigateLabel directly.
 */
class StockTransferReason extends JPanel {
	
	// Set up stock transfer reason model
	private StockTransferReasonModel stockTransferReasonModel = new StockTransferReasonModel();
	/**
	 * Bound to the model above, so the model must be created first, which field order here
	 * ensures.
	 */
	private JTable stockTransferReasonTable = new JTable(stockTransferReasonModel);
	private JScrollPane stockTransferReasonTableScrollPane = new JScrollPane(stockTransferReasonTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index (0 name, 1 new product) that executeQuery turns into an order by clause.
	 */
	private int sortColumn = 0;
	/**
	 * Only ever "asc" or "desc", and it is appended straight into the SQL.
	 */
	private String sortDirection = "asc";

	/**
	 * Shared by both editor key listeners; it holds the key press being handled and is reset to
	 * null once a Tab has been processed.
	 */
	private KeyEvent lastKeyEvent;	

	/**
	 * Builds the table and navigation panel, then stacks them vertically with a 30-pixel gap above
	 * the table and 5 pixels between table and navigation.
	 */
	StockTransferReason() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		Box workBox = Box.createVerticalBox();				
  	Box detailBox = Box.createHorizontalBox();												
  	Box navigationBox = Box.createHorizontalBox();												
  	detailBox.add(stockTransferReasonTableScrollPane);
		navigationBox.add(navigationPanel);
  	workBox.add(Box.createVerticalStrut(30));
  	workBox.add(detailBox);
  	workBox.add(Box.createVerticalStrut(5));
  	workBox.add(navigationBox);
		add(workBox);
	}
	
	/**
	 * The viewport width of 330 matches the two column widths set below (250 + 80).
	 */
	private void resultsTable() {
		stockTransferReasonTable.setPreferredScrollableViewportSize(new Dimension(330, 370));
		setColumnSizes();
		setColumnCells();
		stockTransferReasonTable.setShowHorizontalLines(false);

		/*****************************************************
		SORT Records on column Number 
		******************************************************/		
		JTableHeader th = stockTransferReasonTable.getTableHeader();
		// A single click on a header sorts by that column. Clicking the same column again flips
		// the direction, while a new column starts ascending, and the whole query is rerun through
		// find.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Get the Table Column Model
				TableColumnModel columnModel = stockTransferReasonTable.getColumnModel();
				// Work out which column you clicked (need to convert view to model)
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converting to a model index keeps sorting right if the user has dragged columns
				// into another order.
				int column = stockTransferReasonTable.convertColumnIndexToModel(viewColumn);
				//if they clicked the column
				if(e.getClickCount() == 1 && column != -1)  {
					// Example: sorted by name ascending, a click on the name header gives
					// descending, and a click on new product gives new product ascending.
					if(column == sortColumn) {
						if(sortDirection.equals("asc")) sortDirection = "desc";
						else sortDirection = "asc";
					} else sortDirection = "asc";
					// Save the column to be sorted by
					sortColumn = column;
					// find re-runs executeQuery, which resets paging to the first page.
					find();
				}
			}
		});
	}
	
	/**
	 * Builds the record-count label on the left and the back and forward buttons on the right.
	 * Both buttons start disabled until find has loaded rows.
	 */
	private JPanel setupNavigationPanel() {	
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		// Make buttons small
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// find enables forward when more rows exist; back stays disabled until a later page is
		// shown.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// Add action listeners for navigation buttons
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Calls previousRecordSet, which may return without reloading if the user
					// cancels saving pending edits; the steps after it still run.
					stockTransferReasonModel.previousRecordSet();		
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// The reload cleared the selection, so the first row of the new page is
					// selected again.
					stockTransferReasonTable.addRowSelectionInterval(0, 0);
					stockTransferReasonTable.requestFocus();
					// A first row of 1 means the first page is showing, so there is nothing
					// further back.
					if(stockTransferReasonModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					// Check if at end of records
					if(stockTransferReasonModel.getEndOfRecords()) {
						// endOfRecords is set by loadRecordSet when the result set had no row
						// after this page.
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Skips the rows already shown and loads the next page, after offering to save
					// edits.
					stockTransferReasonModel.nextRecordSet();		
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					stockTransferReasonTable.addRowSelectionInterval(0, 0);
					stockTransferReasonTable.requestFocus();
					if(stockTransferReasonModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if(stockTransferReasonModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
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
		// A two-column grid splits the width evenly between label and buttons.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);		
		return navPanel;
	}
	
	/**
	 * Called after every reload or insert because fireTableChanged(null) rebuilds the columns and
	 * drops their preferred widths.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = stockTransferReasonTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250); //stock transfer reason
		column = stockTransferReasonTable.getColumnModel().getColumn(1);
		// New product column; 250 + 80 fills the 330-pixel viewport.
		column.setPreferredWidth(80); 		
	}
	
	/**
	 * Reinstalls renderers and editors on the rebuilt columns. The header renderer is shared by
	 * all headers, so its tooltip and centring apply to both.
	 */
	private void setColumnCells() {
		// Setup headers
		TableCellRenderer headerRenderer = stockTransferReasonTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Stock Transfer Reasons");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Set up column cell renderers
		// Stock Transfer Reason Column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Stock transfer reason");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		// Column 0 shows the reason name left-aligned.
		stockTransferReasonTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// Setup cell editor
		// Stock transfer reason pop-up editor
		TextField stockTransferReason = new TextField();
		CellEditor editor = new CellEditor(stockTransferReason);
		// A single click starts editing rather than the usual double click.
		editor.setClickCountToStart(1);
		// Tab inside the name editor is consumed and editing moves, after the current event, to
		// the new product cell of the selected row.
		editor.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent ke ) {
				lastKeyEvent = ke;
				// The null check guards the getKeyChar call; getKeyChar is compared so only the
				// Tab character triggers the move.
				if(ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if(lastKeyEvent.isShiftDown()) {
						editCell(stockTransferReasonTable.getSelectedRow(), 1);
					} else {
						editCell(stockTransferReasonTable.getSelectedRow(), 1);
					}
			    lastKeyEvent = null;
				}
			}
		});
		// Column 1 shows and edits the flag with a check box centred in its cell.
		stockTransferReasonTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// New product column
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("New product");
		stockTransferReasonTable.getColumnModel().getColumn(1).setCellRenderer(checkBoxRenderer);

		JCheckBox newProduct = new JCheckBox();
		newProduct.setHorizontalAlignment(JLabel.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(newProduct);
		checkBoxEditor.setClickCountToStart(1);
		// Tab inside the check box editor moves editing back to the name cell of the selected row,
		// so Tab alternates between the two columns.
		checkBoxEditor.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent ke ) {
				lastKeyEvent = ke;
				if(ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if(lastKeyEvent.isShiftDown()) {
						editCell(stockTransferReasonTable.getSelectedRow(), 0);
					} else {
						editCell(stockTransferReasonTable.getSelectedRow(), 0);
					}
			    lastKeyEvent = null;
				}
			}
		});
		stockTransferReasonTable.getColumnModel().getColumn(1).setCellEditor(checkBoxEditor);
	}

	/**
	 * Puts the top-left corner of the row's cell at the viewport origin, so the row shows at the
	 * top of the visible area rather than merely in view.
	 */
	private void scrollRowToVisible(int row) { 
		JViewport viewport = stockTransferReasonTableScrollPane.getViewport(); 
		Rectangle rect = stockTransferReasonTable.getCellRect(row, 0, true); 
		viewport.setViewPosition(rect.getLocation()); 
		Params.frame.repaint();
	}
	
	/**
	 * Editing starts through EventQueue.invokeLater so the current event, such as the Tab key
	 * press or the add action, finishes before the editor opens.
	 */
	private void editCell(int row, int column) {
		final int tableRow = row;
		final int tableColumn = column;		
		EventQueue.invokeLater( new Runnable() {
			public void run() {
				stockTransferReasonTable.editCellAt(tableRow, tableColumn);
				stockTransferReasonTable.requestFocus();
				// Column 1 uses the check box editor and column 0 the text editor, so each branch
				// casts to the editor installed by setColumnCells.
				if(tableColumn == 1) {
					((CheckBoxCellEditor)stockTransferReasonTable.getCellEditor(tableRow, tableColumn)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor)stockTransferReasonTable.getCellEditor(tableRow, tableColumn)).getComponent().requestFocus();
				}
			}
		});
	}
	
		/**
		 * First load of the panel; runs the query with the default sort on name ascending.
		 */
		public void init() {
	    find();
	  }
	
			/**
			 * Empties the grid and hides the navigation controls; paging counters in the model are
			 * left as they are.
			 */
			public void clear() {
		stockTransferReasonModel.clear();
		setColumnSizes();
		setColumnCells();		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Shows wait cursors on the frame, panel and header while the query runs, then restores them
	 * at the end whether or not it failed.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		stockTransferReasonTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// Errors are shown in a dialog, and the method goes on with whatever rows the model
			// holds.
			stockTransferReasonModel.executeQuery();
		} catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		setColumnSizes();
		setColumnCells();		
		// With no rows the grid is cleared, the navigation controls are hidden and the status bar
		// reports no matches.
		if(stockTransferReasonModel.getRowCount() < 1) {
			stockTransferReasonModel.clear();
			stockTransferReasonModel.clear();
			setColumnSizes();
			setColumnCells();		
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			stockTransferReasonTable.addRowSelectionInterval(0, 0);
			stockTransferReasonTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is turned on only when loadRecordSet found a row past this page.
			if(!stockTransferReasonModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		stockTransferReasonTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row just below the selected row, or at row 0 when nothing is selected, and
	 * opens its name cell for editing.
	 */
	public void add() {
		// When editing a cell, the edit has to be finished before the new row is added.
		// This method does not finish an edit, so let it finish...
		if(stockTransferReasonTable.isEditing()) {
			// Stopping the edit first commits the pending value through setValueAt while the row
			// indices still match; the insert would shift them.
			if(stockTransferReasonTable.getCellEditor() instanceof CheckBoxCellEditor) {
				((CheckBoxCellEditor)stockTransferReasonTable.getCellEditor()).stopCellEditing();
			} 
	 	 	if(stockTransferReasonTable.getCellEditor() instanceof DefaultCellEditor) {
	 	 		((DefaultCellEditor)stockTransferReasonTable.getCellEditor()).stopCellEditing();
	 	 	}
	 	}
		// Example: with row 3 selected, the new row goes in at index 4.
		int rowId = 0;
		if(stockTransferReasonTable.getSelectedRowCount() > 0) {		
			rowId = stockTransferReasonTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a full table change, which clears the selection, so widths, cells and the
		// selection are restored after it.
		stockTransferReasonModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		stockTransferReasonTable.addRowSelectionInterval(rowId, rowId);
		// Scrolls so the new row sits at the top of the view before its editor opens.
		scrollRowToVisible(rowId);
		// Edit new entry
		editCell(rowId, 0);
	}
	
	/**
	 * Commits any open edit, then writes every modified row; exceptions from the model pass to the
	 * caller unchanged.
	 */
	public void save() throws Exception {	
		// Just in case editing
		if(stockTransferReasonTable.isEditing()) {
			if(stockTransferReasonTable.getCellEditor() instanceof CheckBoxCellEditor) {
				((CheckBoxCellEditor)stockTransferReasonTable.getCellEditor()).stopCellEditing();
			} 
	 	 	if(stockTransferReasonTable.getCellEditor() instanceof DefaultCellEditor) {
	 	 		((DefaultCellEditor)stockTransferReasonTable.getCellEditor()).stopCellEditing();
	 	 	} 
	 	}
		// Save table rows
		try {
			// Rows saved before a failing row stay written, because each statement runs on its
			// own.
			stockTransferReasonModel.save();
		} catch(Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Deletes every selected row. A reference in transfer order items or a database error stops
	 * the loop with earlier deletions already done.
	 */
	public void delete() throws Exception {	
		if(stockTransferReasonTable.isEditing()) {
			if(stockTransferReasonTable.getCellEditor() instanceof CheckBoxCellEditor) {
				((CheckBoxCellEditor)stockTransferReasonTable.getCellEditor()).stopCellEditing();
			} 
	 	 	if(stockTransferReasonTable.getCellEditor() instanceof DefaultCellEditor) {
	 	 		((DefaultCellEditor)stockTransferReasonTable.getCellEditor()).stopCellEditing();
	 	 	}
	 	}
	 	int rowId = 0;
		if(stockTransferReasonTable.getSelectedRowCount() > 0) {
			rowId = stockTransferReasonTable.getSelectedRow();
			int[] selectRows = stockTransferReasonTable.getSelectedRows();
			// Walks the selected indices from last to first so removing a row does not shift the
			// indices still waiting. Example: with {2, 5} selected, row 5 goes before row 2.
			for(int i = stockTransferReasonTable.getSelectedRowCount() - 1; i >= 0; i-- ) {
				rowId = selectRows[i];
				try {
					stockTransferReasonModel.deleteRow(rowId);
				} catch(Exception e) {
					throw e;
				}
				// After each removal, the row above the deleted one is selected, or row 0 when the
				// first row was removed.
				if(stockTransferReasonModel.getRowCount() > 0) {
					stockTransferReasonTable.clearSelection();
					if(rowId == 0) {
						stockTransferReasonTable.addRowSelectionInterval(0, 0);		
					} else {
						stockTransferReasonTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			// Deleting with nothing selected is reported as an error.
			throw new Exception("No Row Selected");
		}
	}
	
	/**
	 * True while any row has been edited or added since the last load, clear or save.
	 */
	public boolean modified() {
		return stockTransferReasonModel.modified();		
	}
	
	/*****************************************************
	* Stock Transfer Reason Class
	******************************************************/	
	class StockTransferReasonModel extends AbstractTableModel { 
		/**
		 * Both queries are built in executeQuery and reused by the paging methods.
		 */
		String query, countQuery;
		/**
		 * Shared by getNumRecords, the paging methods and checkDBRow; each closes it when done.
		 */
		ResultSet resultSet;
		String[] columnNames = { "Stock Transfer Reason", "New Product" }; 
		/**
		 * Each entry holds a name (String, trimmed on load) and a Boolean new-product flag, in
		 * column order.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Parallel to rows: index i holds a one-element vector with the database ID of row i, or
		 * null for a row not yet inserted.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Model row indices changed since the last load, clear or save, with no duplicates; addRow
		 * and deleteRow shift these indices to keep them in step with rows.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// Used for paging through record set
		boolean endOfRecords = false;
		/**
		 * 1-based position in the full result of the first row on this page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * 1-based position of the last row loaded so far, 0 before any load; paging counts rows to
		 * skip from it.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total from the count query, shown as the "of" figure in the navigation label.
		 */
		int numRecords = 0;
		/**
		 * Rows on the current page, used by previousRecordSet to step back.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size.
		 */
		int numRecordSetRows = 200;

		public StockTransferReasonModel() { }
		
		/**
		 * Builds the select and count queries, reads the total, resets paging to the start and
		 * loads the first page.
		 */
		public void executeQuery() throws Exception {
			query = 
				" select ID," +
				"        Name," +
				"        NewProduct " +
				"from   tblStockTransferReason";

			countQuery = " select count(*) from   tblStockTransferReason";

			// Sort
			if(sortColumn == 0) {
				// sortColumn is 0 or 1 here, so exactly one order by clause is appended.
				query += " order by Name " + sortDirection;
			}
			if(sortColumn == 1) {
				query += " order by NewProduct " + sortDirection;
			}
			
			// A failed count is reported but the load still goes ahead, leaving numRecords at its
			// old value.
			try { getNumRecords(); } catch(Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

			// Reset paging
			firstRecordSetRow = 1;
			// Zero makes nextRecordSet skip nothing and start at the first row.
			lastRecordSetRow = 0;
			endOfRecords = false;
      try {
      	// The first page is loaded through the same path as forward paging.
      	nextRecordSet();
			}	catch(Exception e) { throw e; }
		}

		/* Method to get total number of records for this query */
		public void getNumRecords() throws Exception {
			try {
				// Reads the single count value; an empty result leaves numRecords unchanged.
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch(SQLException ex) { 
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			}
		}

		public void nextRecordSet() throws Exception { 
			// Does nothing once the last page is showing.
			if(endOfRecords) return;
			// Save any modifications and refresh - exit on cancel
			if(!Params.navigation.saveModifications()) return;
			// Offers to save pending edits first and returns without reloading on cancel; only
			// then are the row, key and edit lists replaced.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				// The full query is re-run for each page and the earlier rows are skipped by
				// stepping the cursor.
				resultSet = Params.db_statement.executeQuery(query);
			} catch(SQLException ex) { 
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());				
			}
			// Skip to next record set
			if(lastRecordSetRow > 0) {
				// Steps past lastRecordSetRow rows and leaves firstRecordSetRow one past them.
				// Example: last 200 gives 200 skips and a first row of 201.
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			// Load rows
			try { loadRecordSet(); } catch(Exception e) { throw e; }
			resultSet.close();
		}
				
		public void previousRecordSet() throws Exception {
			// Does nothing on the first page.
			if(firstRecordSetRow == 1) return;
			// Save any modifications - exit on cancel
			if(!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch(SQLException ex) { 
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			}
			// Skip to previous record set
			if(firstRecordSetRow > 1) {
				// Going back always leaves rows after this page.
				endOfRecords = false;
				// Get first row of current set
				firstRecordSetRow = 1;
				// Skips the rows before the previous page. Example: first 401, last 450, current
				// 50 gives 450 - (50 + 200) = 200 skips, first 201 and last 200, and loading then
				// brings last to 400.
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Get last row of this set
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			// Load rows
			try { loadRecordSet(); } catch(Exception e) { throw e; }
			resultSet.close();
		}
		
		/**
		 * Reads up to 200 rows from the open result set into rows and keys, updating the page
		 * counters as it goes.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for(int row = 0; row < numRecordSetRows; row++) {
				// A short page sets endOfRecords, which turns off forward paging; a full page with
				// no row after it sets it after the loop.
				if(!resultSet.next()) {
					// A short page sets endOfRecords, which turns off forward paging. A full page
					// with no row after it sets it after the loop.
					endOfRecords = true;
					break;
				}
				int ID = resultSet.getInt(1);
				String name = resultSet.getString(2);
				String newProductStr = resultSet.getString(3);
				// Parse name to remove whitespace
				if(name != null) name = name.trim();
				// Conver newProduct to boolean
				boolean newProduct = false;
				// Only "T" means true; null or any other value loads as false.
				if(newProductStr != null && newProductStr.equals("T")) {
					newProduct = true;
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(new Boolean(newProduct));
				rows.addElement(newRow);
				// Add keys for row
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				// Advances the running end position so the next page knows how many rows to skip.
				lastRecordSetRow++;
			}
			// Peeks one row past a full page to tell whether forward paging is still possible.
			if(!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// The null event makes JTable treat this as a structure change, rebuilding columns
				// and clearing the selection.
				fireTableChanged(null);
			} catch (Exception ex) {}
			// Example: the second page of 450 rows reads "Records 201 to 400 [of 450]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all rows, keys and pending edits without touching the database or the paging
		 * counters.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}
		
		/**
		 * Inserts a blank, unsaved row at rowId, which may equal the row count to append. It has a
		 * null name, a false flag and a null key, so save will insert it.
		 */
		public void addRow(int rowId) {
			// Amend modified rows if record inserted into rows
			for(int i = 0; i < modifiedRows.size(); i++) {
				// Edited rows at or after the insert point move down one. Example: {2, 5} with an
				// insert at 3 becomes {2, 6}.
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			// Insert new row at rowId
			Vector<Object> newRow = new Vector<Object>();
			// The null key makes checkDBRow report the row as not in the database.
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// The new row counts as modified so save will validate and insert it.
			if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}
		
		/**
		 * Removes the row from the model; if it exists in the database it is deleted there first.
		 * Rows still referenced by transfer order items are refused with an error naming the
		 * reason.
		 */
		public void deleteRow(int rowId) throws Exception {
			// Check if record in database, and delete if found
			try {
				// Rows never saved skip straight to the local removal.
				if(checkDBRow(rowId)) {
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String name = (String)getValueAt(rowId, 0);
					if(name != null) name = name.trim();
					
					// Check if stock transfer reason has been assigned to any transfer order items
					boolean assigned = false;
					// Any matching transfer order item row is enough to block the delete.
					String query = " select 0 from   tblTransferOrderItem where  TransferReasonID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if(resultSet.next()) {
							assigned = true;
						}
						resultSet.close();
					} catch(SQLException ex) { 
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
					}
					if(assigned) {
						throw new Exception("Stock transfer reason '" + name + "' has been assigned to one or more transfer order item(s)");
					} else {
						String delete = " delete from tblStockTransferReason where  ID = " + ID;
						try {
							Params.db_statement.executeUpdate(delete);
						} catch(SQLException ex) { 
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
						// Keeps the page counters and total in step with the row just removed.
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					}
				}
			} catch(Exception e) { throw e; }
			// The deleted row's own pending edit is dropped before the later indices move up.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			// Amend modified rows if record deleted from rows			
			for(int i = 0; i < modifiedRows.size(); i++) {
				// Example: {1, 4, 6} with row 4 deleted becomes {1, 5}.
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			// Remove row from set
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike fireTableChanged(null), this keeps the columns, so delete does not need to
			// reapply widths or editors.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row in list order, updating rows whose ID exists in the table and
		 * inserting the rest under a new ID from IDGenerator. The list is cleared only when every
		 * row succeeds.
		 */
		public void save() throws Exception {  
			String saveStatement = "";
			/* Check for valid entries */
	    for(int row = 0; row < modifiedRows.size(); row++) {
	    	// An empty or null name stops the save with a message; rows earlier in the list have
	    	// already been written.
	    	int rowId = modifiedRows.elementAt(row).intValue();
	    	if((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) {
	    		throw new Exception("Please enter a stock transfer reason");
	    	}
	    	String name = (String)getValueAt(rowId, 0);
	    	boolean newProductVal = ((Boolean)getValueAt(rowId, 1)).booleanValue();
	    	// Format fields for input					
				if(name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				// The flag is stored as 'T' or 'F', the same values loadRecordSet reads back.
				String newProduct = "'F'";
				if(newProductVal) newProduct = "'T'";
					// Check if record in database
					int ID = 0;
					try {
						// A row counts as existing only if it has a key and a row with that ID is
						// still in the table.
						if(checkDBRow(rowId)) {
							// Record in database so update
							ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
							// Setup update statement
							saveStatement = 
								" update tblStockTransferReason " +
								"set    Name = " + name + ", " +
								"       NewProduct = " + newProduct +
								" where\t ID = " + ID;
							try {
								Params.db_statement.executeUpdate(saveStatement);
							} catch(SQLException ex) { 
	    					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
	    				}
						} else {
	    	 				// Record NOT in database so insert
	    	 				// Get next ID
	    				try {
		    				// The new ID is stored in the key before the insert, so a later save
		    				// of this row finds it and updates instead.
		    				ID = (int) IDGenerator.getID("tblStockTransferReason", "ID");
		    				setKeyValueAt(new Integer(ID), rowId, 0);
	    				} catch(Exception e) { throw e; }
	    				// Setup insert statement
	    	 			saveStatement = 
		    				" insert into tblStockTransferReason " +
		    				"  (ID, " +
		    				"   Name, " +
		    				"   NewProduct) " +
		    				"values (" +
		    				ID + "," +
		    				name + "," +
		    				newProduct + ")";
	    				try {
	    					Params.db_statement.executeUpdate(saveStatement);
	    				} catch(SQLException ex) { 
	    					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
	    				}
	    	 		}
	    		} catch(Exception e) { throw e; }
	    }
	    // Reached only when every row succeeded; a failure leaves the list so a later save retries
	    // the same rows.
	    modifiedRows = new Vector<Integer>();
		}
	
		/**
		 * True only when the row has a key and a row with that ID exists; a null key returns false
		 * without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// Check if row has unique ID
			if(getKeyValueAt(rowId, 0) != null) {
				// Unboxes the key, which loadRecordSet and save store as an Integer.
				int ID = (Integer)getKeyValueAt(rowId, 0);
				try {
					String query =
						" select 0 from   tblStockTransferReason " +
						"where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch(SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
				}
			}
			return DBrecord;
		}
		
		public int getFirstRecordSetRow() { return firstRecordSetRow; }
		public int getLastRecordSetRow() { return lastRecordSetRow; }
		public int getNumCurrentSetRows() { return numCurrentSetRows; }		
		/**
		 * Returns the count-query total, not the page size.
		 */
		public int getNumRecordSetRows() { return numRecords; }
		public boolean getEndOfRecords() { return endOfRecords; }
		public int getColumnCount() { return columnNames.length; }
		/**
		 * Counts only the rows on the current page.
		 */
		public int getRowCount() { return rows.size(); } 
		
		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Column classes match what loadRecordSet stores: String names and Boolean flags.
		 */
		public Class getColumnClass(int column) {
			// Stock transfer reason column
			if(column == 0) return String.class;
			// New product column
			if(column == 1) return Boolean.class;
			return Object.class;			
		}
		
    /**
     * Every cell can be edited, including rows already in the database.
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
		 * Records the row as modified once, stores the value and repaints only that cell.
		 */
		public void setValueAt(Object value, int row, int column) { 
			if(modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row); 
			dataRow.setElementAt(value, column); 
			fireTableCellUpdated(row, column);
		}
		
		/**
		 * Changes only the key; the row is not marked modified and no table event fires.
		 */
		public void setKeyValueAt(Object value, int row, int column) { 
			Vector<Object> keyRow = keys.elementAt(row); 
			keyRow.setElementAt(value, column); 
		}
		
		/**
		 * Any pending index, from an edit or an added row, counts as a change.
		 */
		public boolean modified() {
			if(modifiedRows.isEmpty()) return false;
			else return true;
		}
		
	}	// End Stock Transfer Reason
}
