/*
 * Shows a read-only, sortable grid of raw material stock rows (product description, warehouse
 * name, total quantity) that the inner table model loads from the database one page of up to 200
 * records at a time. A search stores a where clause, and stockSearch rebuilds the SQL from that
 * clause plus the shared sortColumn and sortDirection fields, counts the matches and loads the
 * first page. The back and forward buttons page through the same query. A double-click or Enter
 * opens a details dialog for a row, and that dialog calls stockAdded, stockSaved, previousRecord
 * and nextRecord to keep the grid in step. The model keeps display rows and their database keys in
 * two parallel vectors that share row indexes.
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

class RawMaterialStock extends JPanel implements KeyListener {
	/**
	 * Holds the rows on the current page and their IDs, and also builds the query from the panel's
	 * whereClause and sort fields.
	 */
	private RawMaterialStockModel rawMaterialStockModel = new RawMaterialStockModel(); 
	private JTable rawMaterialStockTable = new JTable(rawMaterialStockModel); 
	private JScrollPane rawMaterialStockTableScrollPane = new JScrollPane(rawMaterialStockTable); 
    private JButton navigateBack,navigateForward; 
    private JLabel navigateLabel = new JLabel(); 
	private RawMaterialStockSearchDetails rawMaterialStockSearchDetails;
    /**
     * Appended as-is after the joins in both the data and the count query; null means no filter.
     */
    private String whereClause = null;
    /**
     * Model column index 0 to 2 that executeQuery maps to an order by on description, warehouse
     * name or total quantity.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Lowest selected row index, kept up to date by the selection listener; the selection model
	 * reports -1 when nothing is selected.
	 */
	private int selectedRow = 0;
	/**
	 * Row that was selected before the latest selection change, used by the Enter handler.
	 */
	private int previousSelectedRow = 0;
	
	/**
	 * Builds the grid and the navigation bar but loads no data; init or stockSearch fills the
	 * table.
	 */
	RawMaterialStock() { 
        // build table
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// add the components
		setLayout(new BorderLayout(0,10));
		add(rawMaterialStockTableScrollPane,BorderLayout.CENTER);
		add(navigationPanel,BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10,5,5,5));
	}
  	
	/**
	 * Sizes the table, installs its renderers and wires the sorting, selection, double-click and
	 * Enter listeners.
	 */
	private void resultsTable() {
		// set the preferred size of the viewport
		rawMaterialStockTable.setPreferredScrollableViewportSize(new Dimension(660,480));
		rawMaterialStockTableScrollPane.setPreferredSize(new Dimension(670,500));

		// set column widths and renderers
		setColumnSizes();
		setColumnCells();
		
		// table appearance
		rawMaterialStockTable.setShowHorizontalLines(false);

		// Listener for sorting the table rows	  
		JTableHeader th = rawMaterialStockTable.getTableHeader();
	    th.addMouseListener(new MouseAdapter() {
	      public void mouseClicked(MouseEvent e) {
		      TableColumnModel columnModel = rawMaterialStockTable.getColumnModel();
	          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	          int column = rawMaterialStockTable.convertColumnIndexToModel(viewColumn);
	          // A click beyond the last header column gives -1 and is ignored. Clicking the sorted
	          // column flips the direction; clicking another column starts ascending. For example,
	          // with column 0 sorted ascending, one click on column 1 gives column 1 ascending,
	          // and a second click on it gives column 1 descending.
	          if (e.getClickCount() == 1 && column != -1) {
		          if (column == sortColumn) {
		              // change sort direction
		        	  if (sortDirection.equals("asc")) {
		        		  sortDirection = "desc";
		        	  } else {
		        		  sortDirection = "asc";
		        	  }
	        	  } else {
		              sortDirection = "asc";
	        	  }
	        	  sortColumn = column;
	              // Re-runs the whole query from the first page so the new order covers all
	              // matching records, not just the loaded page.
	              stockSearch();
		      }
	      }
	    });		

	    // add a selection listener on the row selection model
	    rawMaterialStockTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			  public void valueChanged(ListSelectionEvent e) {
				  previousSelectedRow = selectedRow;
				  // Can be -1 when the selection is cleared; rawMaterialStockDetails treats a
				  // negative row as row 0.
				  selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			  }
	    });		
	    
		// add a mouse listener on the table
		rawMaterialStockTable.addMouseListener(new MouseAdapter() {
		      public void mouseClicked(MouseEvent e) {
			      if (e.getClickCount() == 2) {
					    try {
					    		// set the cursor to busy
						    	rawMaterialStockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						    	
					    		// process request
								rawMaterialStockDetails(selectedRow);

								// set the cursor to default
								rawMaterialStockTable.setCursor(Cursor.getDefaultCursor());
					    	} catch (Exception ex) {
					    		JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
		      		}
		      }
		  	});
 
		// add a key listener on the table
		rawMaterialStockTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// JTable's default Enter action moves the selection down one row on key press,
				// before keyTyped fires, so the row the user was on is in previousSelectedRow
				// rather than selectedRow.
				if(ke.getKeyChar() == '\n') {
					try {
				    	// set the cursor to busy
				    	rawMaterialStockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				    	
			    		// process request
						rawMaterialStockDetails(previousSelectedRow);
						
						// set the cursor to default
						rawMaterialStockTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
					    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}); 

	}

	/**
	 * Builds the bottom bar with the page label on the left half and the back and forward buttons
	 * on the right half. Both buttons start disabled until a search finds rows.
	 */
	private JPanel setupNavigationPanel() {
        // build panel
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        
        // add listeners
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                	navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // May return without reloading if there is no earlier page or if pending
                    // changes are not saved; the button states below are recomputed from the model
                    // either way.
                    rawMaterialStockModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model signals changes with a null event, which JTable treats as a
                    // structure change and rebuilds its columns, so widths and renderers must be
                    // set again after each load.
                    setColumnSizes();
                    setColumnCells();
                    rawMaterialStockTable.addRowSelectionInterval(0,0);
                    rawMaterialStockTable.requestFocus();
                    // firstRecordSetRow is 1 when the page starts at the first record, so there is
                    // nothing further back.
                    if (rawMaterialStockModel.getFirstRecordSetRow() == 1) {
    					navigateBack.setEnabled(false);
                    } else {
    					navigateBack.setEnabled(true);
                    }
                    // endOfRecords is set by the model once the query has no rows past the current
                    // page.
                    if (rawMaterialStockModel.getEndOfRecords()) {
                    	navigateForward.setEnabled(false);
                    } else {
                    	navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                	navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Moves the window forward by re-running the query and skipping the records
                    // already shown.
                    rawMaterialStockModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    rawMaterialStockTable.addRowSelectionInterval(0,0);
                    rawMaterialStockTable.requestFocus();
                    if (rawMaterialStockModel.getFirstRecordSetRow() == 1) {
    					navigateBack.setEnabled(false);
                    } else {
    					navigateBack.setEnabled(true);
                    }
                    if (rawMaterialStockModel.getEndOfRecords()) {
                    	navigateForward.setEnabled(false);
                    } else {
                    	navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //add components
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        
        return navPanel;  
    }
  	
  	/**
  	 * Column widths of 360, 220 and 80 add up to the 660-pixel viewport width set in resultsTable.
  	 */
  	private void setColumnSizes() { 
		TableColumn column = null;
		// size columns (columnNumber, Width)
		column = rawMaterialStockTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(360);
		column = rawMaterialStockTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);
		column = rawMaterialStockTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		// set table header height
		JTableHeader header = rawMaterialStockTable.getTableHeader();
		// The 32-pixel header height leaves room for the two-line HTML heading of the quantity
		// column.
		header.setPreferredSize(new Dimension(header.getWidth(),32));
    }  
  	
  	/**
  	 * Sets a centred header and gives each column its own renderer with a tooltip; quantity is
  	 * right-aligned, the text columns left-aligned.
  	 */
  	private void setColumnCells() { 
		// table header alignment
		TableCellRenderer headerRenderer = rawMaterialStockTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Raw Material Stock");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		// Product description
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		rawMaterialStockTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// Warehouse name
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Warehouse");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		rawMaterialStockTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Total quantity in stock
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total quantity in stock");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rawMaterialStockTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    }  

  	/**
  	 * Moves the viewport so the top-left corner of the given row sits at the top-left of the
  	 * visible area, then repaints the main frame.
  	 */
  	private void scrollRowToVisible(int row) {
	    JViewport viewport = rawMaterialStockTableScrollPane.getViewport();
	    Rectangle rect = rawMaterialStockTable.getCellRect(row, 0, true);
	    viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();    	
  	}
	
	/**
	 * Unboxes the row and delegates; a null Integer would throw when unboxed.
	 */
	public void rawMaterialStockDetails(Integer rowID) throws Exception {
		rawMaterialStockDetails(rowID.intValue());
	}

	// called on mouse double-click and Enter key events
  	public void rawMaterialStockDetails(int rowID) throws Exception {
		//check if valid product selected
        if (rowID < 0) {
    		// An empty selection gives -1, which falls back to the first row.
    		rowID = 0;
        }
        // The key vector holds the record's Long ID in column 0; a row inserted by addRow has a
        // null key until setKeyValueAt fills it, and unboxing null here would throw.
        long rawMaterialStockID = ((Long) rawMaterialStockModel.getKeyValueAt(rowID,0)).longValue();

        //set the flags for allowed movement
        boolean enablePrevious = true;
		boolean enableNext = true;
        // The flags tell the dialog whether a row exists above or below; for example, with 3 rows,
        // row 2 disables next, and with a single row both are disabled.
        if (rowID == 0) {
    		enablePrevious = false;
        }
        if (rowID == (rawMaterialStockModel.getRowCount() - 1)) {
    		enableNext = false;
        }

		try {
			// A new details dialog is made for each request and given this panel so it can call
			// back when records are added, saved or browsed.
			RawMaterialStockDetails rawMaterialStockDetails = new RawMaterialStockDetails(this);
	   		rawMaterialStockDetails.find(rowID,rawMaterialStockID,enablePrevious,enableNext);
		} catch(Exception e) {
			throw(e);
		}
  	}

  	// whse product stock details added
    public Integer stockAdded(Long rawMaterialStockID, String product, String warehouse, String totalQuantity) throws Exception {
        // add new row
		int rowID = 0;
        // The new row goes just below the selected row, or at the top when nothing is selected;
        // for example, with row 4 selected it is inserted at index 5.
        if (rawMaterialStockTable.getSelectedRowCount() > 0) {
    		rowID = rawMaterialStockTable.getSelectedRow();
    		rowID++;
        }
        rawMaterialStockModel.addRow(rowID);
        // addRow fires a null change event, so columns are rebuilt and need their widths and
        // renderers again before the values are written.
        setColumnSizes();
        setColumnCells();
        // The key is written before the cells so the row can be opened again by ID.
        rawMaterialStockModel.setKeyValueAt(rawMaterialStockID,rowID,0);
        rawMaterialStockModel.setValueAt(product,rowID,0);
        rawMaterialStockModel.setValueAt(warehouse,rowID,1);
        rawMaterialStockModel.setValueAt(totalQuantity,rowID,2);
        rawMaterialStockTable.addRowSelectionInterval(rowID,rowID);
    	scrollRowToVisible(rowID);

		// save new row
		save();

		// The index is returned so the dialog can pass it back to stockSaved, previousRecord or
		// nextRecord.
		return new Integer(rowID);
    }	

    // modify whse product stock details description in grid 
    public void stockSaved(Integer rowID, Long rawMaterialStockID, String product, String warehouse, String totalQuantity) throws Exception {
        // setValueAt fires cell updates only, so the columns keep their renderers and no rebuild
        // is needed here.
        rawMaterialStockModel.setValueAt(product,rowID,0);
        rawMaterialStockModel.setValueAt(warehouse,rowID,1);
        rawMaterialStockModel.setValueAt(totalQuantity,rowID,2);
        save();
    }
    
    public void previousRecord(RawMaterialStockDetails rawMaterialStockDetails, Integer rowID) throws Exception {
    	// The caller passes the row now shown; the dialog's enablePrevious flag keeps it above 0,
    	// so row 1 steps to row 0 and then disables previous.
    	rowID = rowID - 1;
    	rawMaterialStockTable.clearSelection();
        rawMaterialStockTable.addRowSelectionInterval(rowID,rowID);
        long rawMaterialStockID = ((Long) rawMaterialStockModel.getKeyValueAt(rowID,0)).longValue();
        boolean enablePrevious = true;
        if (rowID == 0) {
    		enablePrevious = false;
        }
		// Stepping back always leaves a row below, so next stays enabled.
		rawMaterialStockDetails.find(rowID,rawMaterialStockID,enablePrevious,true);
    }

    public void nextRecord(RawMaterialStockDetails rawMaterialStockDetails, Integer rowID) throws Exception {
    	// Mirrors previousRecord; reaching the last row of the loaded page disables next.
    	rowID = rowID + 1;
    	rawMaterialStockTable.clearSelection();
        rawMaterialStockTable.addRowSelectionInterval(rowID,rowID);
        long rawMaterialStockID = ((Long) rawMaterialStockModel.getKeyValueAt(rowID,0)).longValue();
        boolean enableNext = true;
        if (rowID == (rawMaterialStockModel.getRowCount() - 1)) {
    		enableNext = false;
        }
		rawMaterialStockDetails.find(rowID,rawMaterialStockID,true,enableNext);
    }

    // key listeners
	public void keyPressed(KeyEvent ke){
	}
	
	public void keyReleased(KeyEvent ke){
	}

	public void keyTyped(KeyEvent ke){
		// Enter typed on the panel itself starts a new search through the shared navigation
		// object.
		if(ke.getKeyChar() == '\n') {
			Params.navigation.actionFind();
		}
	}

	/**
	 * Loads the first page using whatever filter and sort are currently stored.
	 */
	public void init() {
		// setup details
        stockSearch();
	}

	public void clearFilter() {
		// clear filter specific criteria
	}

	/**
	 * Dropping the clause means the next stockSearch() without arguments lists every record.
	 */
	public void clear() {
    	// reset search criteria
        whereClause = null;

        // clear the panel
        rawMaterialStockModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
		
	}

	/**
	 * The search dialog is created on first use and then reused, so it keeps its state between
	 * calls.
	 */
	public void find() {
        // search
        if (rawMaterialStockSearchDetails == null) {
        	rawMaterialStockSearchDetails = new RawMaterialStockSearchDetails(this);
        }
        rawMaterialStockSearchDetails.show();
	}

	/**
	 * The clause is kept for later header sorts and paging; because it is appended straight after
	 * the joins, it must supply its own leading space and where keyword.
	 */
	public void stockSearch(String whereClause) {
		this.whereClause = whereClause;
		stockSearch();
	}

	/**
	 * Rebuilds the query, loads the first page and sets up the navigation bar, with a wait cursor
	 * on the frame, panel and header while the database is read.
	 */
	public void stockSearch() {
		// set the cursor to busy
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		rawMaterialStockTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
        // load table
        try {
            // A load error is reported and the method goes on with whatever rows the model then
            // holds.
            rawMaterialStockModel.executeQuery();
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // With no rows, the navigation controls are hidden and the status line reports that
        // nothing matched.
        if (rawMaterialStockModel.getRowCount() < 1) {
        	rawMaterialStockModel.clear();
            rawMaterialStockModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
	        rawMaterialStockTable.addRowSelectionInterval(0,0);
	        rawMaterialStockTable.requestFocus();
	        navigateBack.setVisible(true);
	        navigateForward.setVisible(true);
	        navigateLabel.setVisible(true);
	        // A fresh search is always on the first page, so back is disabled; forward is enabled
	        // only when more records remain.
	        navigateBack.setEnabled(false);
	        if (!rawMaterialStockModel.getEndOfRecords()) {
	        		navigateForward.setEnabled(true);
	        }
        }

		// set the cursor back to default
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		rawMaterialStockTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}	

	public void add() {
		// add a new product, but not used in this class
	}

	private void editCell(final int row,final int column) {
	    EventQueue.invokeLater(new Runnable() {
	        public void run() {
	        	rawMaterialStockTable.clearSelection();
	    		rawMaterialStockTable.addRowSelectionInterval(row,row);
		        rawMaterialStockTable.editCellAt(row,column);
		        rawMaterialStockTable.requestFocus();
		        ((DefaultCellEditor) rawMaterialStockTable.getCellEditor(row,column)).getComponent().requestFocus();
	        }
	    });
	}

	public void save() throws Exception {

	}

	public void delete() throws Exception {
		// delete the current record
		
	}

	public boolean modified() {
		// use this method to check if changes made
		
		return false;
	}

	/**
	 * Returns keyboard focus to the panel after a dialog closes.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	public void refreshRows() throws Exception {
		
	}

	/**
	 * Keeps one page of query results in memory. firstRecordSetRow, lastRecordSetRow and
	 * endOfRecords describe where that page sits in the full result, and each page move re-runs
	 * the query and skips forward to the page start.
	 */
	class RawMaterialStockModel extends AbstractTableModel {
        /**
         * Rebuilt by executeQuery; resultSet is shared by the loading methods and closed after
         * each use.
         */
        String query,countQuery;
        ResultSet resultSet; 
        /**
         * The HTML headers let the default header renderer show smaller text and a line break in
         * the quantity heading.
         */
        String[] columnNames = { 
    			"<html><div align=center><small>Product</small></div></html>",
    			"<html><div align=center><small>Warehouse</small></div></html>",
    			"<html><div align=center><small>Total Quantity<br>Free Stock</small></div></html>"
    	}; 
    	/**
    	 * rows and keys must stay the same length with matching indexes, since a row's ID is read
    	 * from keys at the same index.
    	 */
    	Vector<Vector<Object>> rows = new Vector<Vector<Object>>(); 
    	Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); 
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow is the 1-based position of the page's first record; lastRecordSetRow
         * is the position of its last record, 0 before anything is loaded.
         */
        int firstRecordSetRow = 1, lastRecordSetRow = 0;
        /**
         * numRecords is the total from the count query and numRecordSetRows is the page size;
         * numCurrentSetRows is how many rows the current page holds, which is less than 200 only
         * on a last page.
         */
        int numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 200;  
  	
  		public RawMaterialStockModel() {
  		}
  		
  		public void executeQuery() throws Exception {
            query = " select tblRawMaterialStock.ID," +
            		"\t     tblRawMaterialProduct.Description," +
            		"        tblWarehouse.Name," +
            		"        tblRawMaterialStock.TotalQuantity" +
              		" from   (tblRawMaterialStock left join tblRawMaterialProduct on" +
                    "     tblRawMaterialProduct.ID = tblRawMaterialStock.RawMaterialProductID)" +
                    " left join tblWarehouse on" +
                   	"     tblWarehouse.ID = tblRawMaterialStock.WarehouseID";
  			// Uses the same joins and filter as the data query so the total matches, but needs no
  			// order by.
  			countQuery = " select count(*)" +
                    " from   (tblRawMaterialStock left join tblRawMaterialProduct on" +
                    "     tblRawMaterialProduct.ID = tblRawMaterialStock.RawMaterialProductID)" +
                    " left join tblWarehouse on" +
                   	"     tblWarehouse.ID = tblRawMaterialStock.WarehouseID";
	        if (whereClause != null) {
	        	query += whereClause;
	        	countQuery += whereClause;
	        }
			// column header 1 - Product Description
	        if (sortColumn == 0) {
	        	query += " order by tblRawMaterialProduct.Description " + sortDirection;
	        }
			// column header 2 - Warehouse
	        if (sortColumn == 1) {
	        	query += " order by tblWarehouse.Name " + sortDirection;
	        }
			// column header 3 - Total Quantity
	        if (sortColumn == 2) {
	        	query += " order by tblRawMaterialStock.TotalQuantity " + sortDirection;
	        }
			try {
	        	// A failed count is reported but loading still goes on, with numRecords left at
	        	// its earlier value.
	        	getNumRecords();
            } catch (Exception ex) {
    			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
	        // Resetting the window makes nextRecordSet skip nothing and start at record 1, and
	        // clearing endOfRecords stops it from returning early.
	        firstRecordSetRow = 1; 
			lastRecordSetRow = 0;
			endOfRecords = false;  
	  		try {
		        nextRecordSet();
            } catch (Exception e) {
    	        throw(e);
            }
		}  

        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                	numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
    	        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
		        " Database error code:" + ex.getErrorCode()));
            }
        }

        /**
         * Re-runs the query and skips the records already shown. For example, after the first page
         * lastRecordSetRow is 200, so next() is called 200 times, firstRecordSetRow ends at 201,
         * and records 201 to 400 are loaded.
         */
        public void nextRecordSet() throws Exception {
        	if (endOfRecords) {
        		return;
        	}
 
        	// save any unsaved work before moving on
        	if (!Params.navigation.saveModifications()) {
        		return;
        	}

        	// clear the model
        	rows = new Vector<Vector<Object>>(); 
        	keys = new Vector<Vector<Object>>(); 
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
    	        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
		        " Database error code:" + ex.getErrorCode()));
            }
	  		// locate to start of record set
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
    	        throw(e);
            }
	  		resultSet.close();
        }
  		
        /**
         * Re-runs the query and skips to the start of the page before the current one.
         */
        public void previousRecordSet() throws Exception {
        	if (firstRecordSetRow == 1) {
        		return;
        	}
 
        	// save any unsaved work before moving on
        	if (!Params.navigation.saveModifications()) {
        		return;
        	}
 
        	// clear the model
        	rows = new Vector<Vector<Object>>(); 
        	keys = new Vector<Vector<Object>>(); 
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
    	        throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
		        " Database error code:" + ex.getErrorCode()));
            }
	  		// locate to start of record set
        	if (firstRecordSetRow > 1) {
        		// Moving back always leaves later records, so the end flag is cleared.
        		endOfRecords = false; 
	  			firstRecordSetRow = 1;
	  			// The skip target is lastRecordSetRow minus the current page size minus one full
	  			// page. For example, showing 201 to 400 gives 400 - (200 + 200) = 0, so nothing is
	  			// skipped and records 1 to 200 load. Showing a short last page 401 to 450 gives
	  			// 450 - (50 + 200) = 200, so records 201 to 400 load.
	  			while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
	   				resultSet.next();
	   			firstRecordSetRow++; 
	   			}
	  			// Puts lastRecordSetRow at the record before the new page, so loadRecordSet can
	  			// count it up to the page's last record.
	  			lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
	  		try {
	  			loadRecordSet();
            } catch (Exception e) {
    	        throw(e);
            }
	  		resultSet.close();
        }
  		
        /**
         * Reads up to one page from the open result set, which must already be positioned just
         * before the page's first record.
         */
        private void loadRecordSet() throws Exception {
			// load the specified rows
        	LightNumberField totalQuantity = new LightNumberField();
            numCurrentSetRows = 0; 
            for (int row = 0; row < numRecordSetRows; row++) {
            	// Running out of rows mid-page marks the end, so a short page is always the last.
            	if (!resultSet.next()) {
    				endOfRecords = true; 
    				break;
            	}
    			long ID = resultSet.getLong(1);
    			String product = resultSet.getString(2);
    			String warehouse = resultSet.getString(3);
    			totalQuantity.setNumber(resultSet.getInt(4));

    			if (product != null) {
    				product = product.trim();
    			}
    			if (warehouse != null) {
    				warehouse = warehouse.trim();
    			}

                // set new product data
                Vector<Object> newRow = new Vector<Object>();
   			    newRow.addElement(product); 
    		   	newRow.addElement(warehouse); 
    		   	newRow.addElement(totalQuantity.getText()); 
    		    rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
    		   	newKey.addElement(new Long(ID)); 
    		    keys.addElement(newKey);
    			numCurrentSetRows++; 
    			lastRecordSetRow++; 
            }
            // After a full page, one extra row is read to find out whether another page exists;
            // the skipped row does not matter because the next page re-runs the query.
            if (!endOfRecords && !resultSet.next()) {
            	endOfRecords = true;
            }
    	  	try {
               	// A null event makes JTable treat this as a full structure change, which is why
               	// the panel sets column sizes and renderers again after every load.
               	fireTableChanged(null);
            } catch (Exception e) {
            }
  		    // For example, the second page of 450 matches reads Records 201 to 400 [of 450].
  		    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
        
        public void clear() {
        	// clear data
        	rows = new Vector<Vector<Object>>(); 
        	keys = new Vector<Vector<Object>>(); 
            try {
               	fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Inserts an empty row and a null key at the same index so rows and keys stay aligned; the
         * caller fills both afterwards.
         */
        public void addRow(int rowID) {
    		// add an empty row
        	Vector<Object> newRow = new Vector<Object>();
        	newRow.addElement(null);
        	newRow.addElement(null);
        	newRow.addElement(null);
    		rows.insertElementAt(newRow,rowID);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
    		keys.insertElementAt(newKey,rowID);	
            try {
               	fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void deleteRow(int rowID) throws Exception {
        }

        private boolean checkDBRow(int rowID) throws Exception {
        	// check whether row is already in database
        	boolean DBrecord = false;
        	if (getKeyValueAt(rowID,0) != null) {
        		long rawMaterialStockID = ((Long) getKeyValueAt(rowID,0)).longValue();
                try {
        			String query = 	" select 0" + 
        			" from   tblRawMaterialStock" +
	        		" where  ID = " + rawMaterialStockID;
		            resultSet = Params.db_statement.executeQuery(query);
            		if (resultSet.next()) {
            			DBrecord = true;
            		}
            		resultSet.close();
	            } catch (SQLException ex) {
	                throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
			        " Database error code:" + ex.getErrorCode()));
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
         * Returns the total match count from the count query.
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
   		
   		/**
   		 * A null heading is shown as an empty string.
   		 */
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
            } else if (column == 1) {
                return String.class; 
            } else if (column == 2) {
                return String.class; 
            } else {
                return Object.class; 
            }
        }
   		
        /**
         * No cell is editable; changes reach the grid only through setValueAt calls from the
         * panel.
         */
        public boolean isCellEditable(int row, int column) {
    		return false;
    		} 
        
        /**
         * Column 0 of a key row holds the record's Long ID, or null for a row not yet filled.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
         	Vector key = (Vector) keys.elementAt(aRow); 
    	return key.elementAt(aColumn); 
    	} 
      
    	public Object getValueAt(int aRow, int aColumn) { 
        	Vector row = (Vector) rows.elementAt(aRow); 
     	return row.elementAt(aColumn); 
    	} 

    	public void setKeyValueAt(Object value, int row, int column) { 
        	Vector keyRow = (Vector) keys.elementAt(row);
        	keyRow.setElementAt(value, column); 
    	} 

    	/**
    	 * Fires an update for the one cell only, so the table keeps its columns and renderers.
    	 */
    	public void setValueAt(Object value, int row, int column) { 
        	Vector dataRow = (Vector) rows.elementAt(row);
        	dataRow.setElementAt(value, column); 
        	fireTableCellUpdated(row, column);
    	} 
    } 
  
}
