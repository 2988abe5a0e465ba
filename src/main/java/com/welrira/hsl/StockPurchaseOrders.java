package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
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

class StockPurchaseOrders extends JPanel  {

    private Object parent;
    private JFrame parentFrame;

    // stock ID used to retrieve records.
    private long stockID;

    // data table.
    private StockPurchaseOrdersModel stockPurchaseOrdersModel =  new StockPurchaseOrdersModel();
    private JTable stockPurchaseOrdersTable = new JTable(stockPurchaseOrdersModel);
    private JScrollPane stockPurchaseOrdersTableScrollPane = new JScrollPane(stockPurchaseOrdersTable);

    // navigation panel
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    private int sortColumn = 0;
    private String sortDirection = "desc";

    // current selected table row.
    private int selectedRow = 0;

	private KeyEvent lastKeyEvent;

    /** Creates our stock purchase order panel. */
    StockPurchaseOrders(Object parent, JFrame parentFrame) {

	// ------- initialise base frame settings -------
        this.parent = parent;
        this.parentFrame = parentFrame;

        // create our purchase orders table.
        resultsTable();

       	// create our navigation panel.
        JPanel navigationPanel = setupNavigationPanel();

        // set our layout.
		setLayout(new BorderLayout(0,5));

        // add our purchase orders scroll pane.
        add(stockPurchaseOrdersTableScrollPane,BorderLayout.CENTER);

		// add our navigation panel.
		add(navigationPanel,BorderLayout.SOUTH);
		// The wide right inset keeps the table to the left part of the panel.
		setBorder(new EmptyBorder(5,5,5,250));
    }

    /** Creates our purchase orders table. */
    private void resultsTable()
    {
		// set our table's viewport size.
 		stockPurchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(340, 250));

		// set column widths and cell renderers.
		setColumnSizes();
		setColumnCells();

		// disable horizontal lines.
		stockPurchaseOrdersTable.setShowHorizontalLines(false);

		// add a table header listener for sorting on columns.
		JTableHeader th = stockPurchaseOrdersTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
			TableColumnModel columnModel = stockPurchaseOrdersTable.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = stockPurchaseOrdersTable.convertColumnIndexToModel(viewColumn);
			// Only single clicks on a real column re-sort. A click on a new column starts
			// ascending, and a click on the same column flips the direction. Sorting re-runs the
			// query from page one.
			if(e.getClickCount() == 1 && column != -1) {
			    if( column == sortColumn )
			    {
				// matches last sort column, so reverse sort order.
				if (sortDirection.equals("asc"))
				    sortDirection = "desc";
				else
				    sortDirection = "asc";
			    }
			    else
			    {
				sortDirection = "asc";
			    }
			    sortColumn = column;
			    find();
			}
		    }
		});

        // add a table selection listener.
		stockPurchaseOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

		    public void valueChanged(ListSelectionEvent e) {

			// get the selected row.
			ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			// This is -1 when the selection is cleared, so selectedRow can be -1.
			int firstSelected = lsm.getMinSelectionIndex();

			// set our selected row index.
			selectedRow = firstSelected;
		    }

		});

    }

    /** Creates the panel for our navigation buttons. */
    private JPanel setupNavigationPanel() {

    	// create navigation back button.
    	navigateBack = new JButton(Images.backIcon);

    	// create navigation forward button.
    	navigateForward = new JButton(Images.forwardIcon);

    	// set tool tips.
    	navigateBack.setToolTipText("Previous group of records");
    	navigateForward.setToolTipText("Next group of records");

    	// set button sizes.
    	navigateBack.setPreferredSize(new Dimension(22,22));
    	navigateForward.setPreferredSize(new Dimension(22,22));

    	// set status of navigation controls.
    	navigateBack.setEnabled(false);
    	navigateForward.setEnabled(false);

    	// set style of navigation label font.
    	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
   		navigateLabel.setForeground(Color.black);

    	// add action listeners to navigation controls.
    	navigateBack.addActionListener(new ActionListener() {

    	    public void actionPerformed(ActionEvent ae) {

    		// The cursor is only reset on success. If the model throws, the wait cursor stays on
    		// the button.
    		try {

		    // set mouse cursor to indicate busy.
		    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		    // go back with data set.
		    stockPurchaseOrdersModel.previousRecordSet();

		    // set mouse cursor back to default.
		    navigateBack.setCursor(Cursor.getDefaultCursor());

		    // set column sizes.
    		    setColumnSizes();
    		    setColumnCells();

		    // reposition our table selection.
		    stockPurchaseOrdersTable.addRowSelectionInterval(0,0);

		    // enable and disable our navigation controls.
		    if(stockPurchaseOrdersModel.getFirstRecordSetRow() == 1)
			navigateBack.setEnabled(false);
		    else
			navigateBack.setEnabled(true);
		    if(stockPurchaseOrdersModel.getEndOfRecords())
			navigateForward.setEnabled(false);
		    else
			navigateForward.setEnabled(true);

		}
		catch(Exception e) {
		    JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
    	    }
    	});

    	navigateForward.addActionListener(new ActionListener() {

    	    public void actionPerformed(ActionEvent ae) {

    		try {

		    // set mouse cursor to indicate busy.
		    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		    // go forward with data set.
		    stockPurchaseOrdersModel.nextRecordSet();

		    // set mouse cursor back to default.
		    navigateForward.setCursor(Cursor.getDefaultCursor());

		    // set column sizes.
    		    setColumnSizes();
    		    setColumnCells();

		    // reposition our table selection.
		    stockPurchaseOrdersTable.addRowSelectionInterval(0,0);

		    // enable and disable our navigation controls.
		    if(stockPurchaseOrdersModel.getFirstRecordSetRow() == 1)
			navigateBack.setEnabled(false);
		    else
			navigateBack.setEnabled(true);
		    if(stockPurchaseOrdersModel.getEndOfRecords())
			navigateForward.setEnabled(false);
		    else
			navigateForward.setEnabled(true);

		}
		catch(Exception e) {
		    JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
    	    }
    	});

    	// add navigation label to a panel so it fits correctly in the grid.
    	JPanel navLabelPanel = new JPanel();
    	navLabelPanel.setLayout( new FlowLayout(FlowLayout.LEFT,0,0) );
    	navLabelPanel.add( navigateLabel );

    	// add navigation buttons to a panel so they fit correctly in the grid.
    	JPanel navButtonPanel = new JPanel();
    	navButtonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT,0,0) );
    	navButtonPanel.add( navigateBack );
    	navButtonPanel.add( navigateForward );

    	// add navigation controls to our navigation panel.
    	JPanel navPanel = new JPanel();
    	// Two equal columns: the label on the left and the buttons on the right.
    	navPanel.setLayout( new GridLayout(0,2,0,0) );
    	navPanel.add( navLabelPanel );
    	navPanel.add( navButtonPanel );

    	return navPanel;
    }

    /** Sets column widths. */
    private void setColumnSizes()
    {

    	TableColumn column = null;

		// Assumes the four model columns are still in view order, so getColumn(n) is model column
		// n.
		column = stockPurchaseOrdersTable.getColumnModel().getColumn(0);
    	column.setPreferredWidth(100);
		column = stockPurchaseOrdersTable.getColumnModel().getColumn(1);
    	column.setPreferredWidth(80);
		column = stockPurchaseOrdersTable.getColumnModel().getColumn(2);
    	column.setPreferredWidth(80);
		column = stockPurchaseOrdersTable.getColumnModel().getColumn(3);
    	column.setPreferredWidth(80);
    }

    /** Sets column tool tips and alignments. */
    private void setColumnCells()
    {

		TableCellRenderer tableCellRenderer;
		DefaultTableCellRenderer defaultRenderer;

		// set tool tip for column header and horizontal alignment.
		tableCellRenderer = stockPurchaseOrdersTable.getTableHeader().getDefaultRenderer();
		// The header tip and centring only apply when the look and feel's header renderer is a
		// DefaultTableCellRenderer.
		if (tableCellRenderer instanceof DefaultTableCellRenderer)
		{
	    	((DefaultTableCellRenderer)tableCellRenderer).setToolTipText("Outstanding Purchase Orders");
	    	((DefaultTableCellRenderer)tableCellRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// set tool tip for purchase order number column and horizontal alignemnt.
		defaultRenderer = new MyDefaultCellRenderer();
		defaultRenderer.setToolTipText("Purchase order number");
		defaultRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		stockPurchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(defaultRenderer);

		// set tool tip for placed date column and horizontal alignemnt.
		defaultRenderer = new MyDefaultCellRenderer();
		defaultRenderer.setToolTipText("Placed with supplier date");
		defaultRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		stockPurchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(defaultRenderer);

		// set tool tip for expected delivery date column and horizontal alignemnt.
		defaultRenderer = new MyDefaultCellRenderer();
		defaultRenderer.setToolTipText("Expected delivery date");
		defaultRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		stockPurchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(defaultRenderer);

		// set tool tip for cases ordered column and horizontal alignemnt.
		defaultRenderer = new MyDefaultCellRenderer();
		defaultRenderer.setToolTipText("Cases ordered");
		defaultRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		stockPurchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(defaultRenderer);

    }

   /** Scroll to a table row. */
    private void scrollRowToVisible(final int row)
    {
    	// scroll to the specified row.
    	JViewport viewport = stockPurchaseOrdersTableScrollPane.getViewport();
		Rectangle rect = stockPurchaseOrdersTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
    }

    /** Start editing a table cell. */
    private void editCell(final int row, final int column)
    {
		// Deferred to the event queue so the selection and editing take place after pending UI
		// events.
		EventQueue.invokeLater(new Runnable() {

	    		public void run() {
				// set table selection to row.
				stockPurchaseOrdersTable.clearSelection();
				stockPurchaseOrdersTable.addRowSelectionInterval(row,row);

				// start editing cell.
				stockPurchaseOrdersTable.editCellAt(row, column);

				// request focus for the editing cells component.
        		stockPurchaseOrdersTable.requestFocus();
				((DefaultCellEditor)stockPurchaseOrdersTable.getCellEditor(row, column)).getComponent().requestFocus();
	    		}
		});
    }

    /** Initialise ourselves. */
    public void init() {
    }

    /** Clear our panel. */
    public void clear() {

    	// clear our stock ID used to retrieve records.
    	stockID = 0;

        // clear our purchase orders table.
	    stockPurchaseOrdersModel.clear();

	    // set column sizes and cell details.
	    setColumnSizes();
	    setColumnCells();

    	// hide our navigation controls.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);

    }

    /** Query our purchase orders table.
        @param stockID - the stock ID used to retrieve records. */
    public void find(long stockID) {

        // remember our stock ID used to retrieve records.
    	this.stockID = stockID;

    	find();

    }

    /** Query our stock purchase orders table. */
    private void find() {

		// retrieve our stock purchase orders table.
		try  {
	    	stockPurchaseOrdersModel.executeQuery();
		}
		catch(Exception e) {
	    	JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

	    // set column sizes and cell details.
	    setColumnSizes();
	    setColumnCells();

	    // check if we retrieved any purchase orders.
	    if(stockPurchaseOrdersModel.getRowCount() < 1 ) {

	        // clear our purchase orders table.
		stockPurchaseOrdersModel.clear();
	        stockPurchaseOrdersModel.clear();

		// reset column sizes and cell details.
    		setColumnSizes();
    		setColumnCells();

        	// hide our navigation controls.
	        navigateBack.setVisible(false);
	        navigateForward.setVisible(false);
	        navigateLabel.setVisible(false);
	    } else {

    		// select the first row in the table.
	    	stockPurchaseOrdersTable.addRowSelectionInterval(0,0);

	        // enable our navigation controls.
	        navigateBack.setVisible(true);
	 	navigateForward.setVisible(true);
	        navigateLabel.setVisible(true);
	        navigateBack.setEnabled(false);
    		// Forward is never disabled here, so it keeps any earlier enabled state when only one
    		// page was found.
    		if(!stockPurchaseOrdersModel.getEndOfRecords())
    			navigateForward.setEnabled(true);
	    }

    }

    public void add() {
    }

    public void save() throws Exception {
    }

    public void delete() throws Exception {
    }

    public boolean modified() {
    	return stockPurchaseOrdersModel.modified();
    }

    public int getRowCount() {
		return stockPurchaseOrdersModel.getRowCount();
    }

    class StockPurchaseOrdersModel extends AbstractTableModel  {

        String query;
        String countQuery;
        ResultSet resultSet;

        String[] columnNames =
	    { "<html><div align=center><small>Purchase Order</small></div></html>",
	      "<html><div align=center><small>Placed</small></div></html>",
	      "<html><div align=center><small>Expected Delivery</small></div></html>",
	      "<html><div align=center><small>Cases Ordered</small></div></html>" };

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        Vector<Integer> modifiedRows = new Vector<Integer>();

        boolean endOfRecords = false;

        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;

        public StockPurchaseOrdersModel() {
        }

        public void executeQuery() throws Exception {

			// our select query.
			query = " select tblPurchaseOrderItem.PurchaseOrderID,"
			      + "        tblPurchaseOrderItem.ItemID,"
			      + "\t tblPurchaseOrder.PurchaseOrderNumber,"
			      + "        tblPurchaseOrder.PlacedWithSupplierDate,"
			      + "        tblPurchaseOrder.ExpectedDeliveryDate,"
			      + "        tblPurchaseOrderItem.CasesOrdered"
			      + " from   tblPurchaseOrderItem"
			      + " left join tblPurchaseOrder on"
			      + "\t tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID"
			      + " where"
			      + "\t tblPurchaseOrderItem.ProductID = (select ProductID from tblStock where ID = " + stockID + ")"
			      + " and    tblPurchaseOrder.WarehouseID = (select WarehouseID from tblStock where ID = " + stockID + ")"
			      + " and    tblPurchaseOrder.LandedAtWarehouseDate is null";

			// select query to count number of purchase orders returned.
			countQuery = " select count(*)"
			           + " from   tblPurchaseOrderItem"
			           + " left join tblPurchaseOrder on "
			           + "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID"
			           + " where"
			           + "  tblPurchaseOrderItem.ProductID = (select ProductID from tblStock where ID = " + stockID + ")"
			           + " and    tblPurchaseOrder.WarehouseID = (select WarehouseID from tblStock where ID = " + stockID + ")"
			           + " and    tblPurchaseOrder.LandedAtWarehouseDate is null";

			// Sorting only works for model columns 0-3. Any other sortColumn leaves the query
			// without an order by clause. sortDirection is always "asc" or "desc" and is appended
			// as is.
			if( sortColumn == 0 )
		 	    query += " order by tblPurchaseOrder.PurchaseOrderNumber " + sortDirection;
			if( sortColumn == 1 )
		 	    query += " order by tblPurchaseOrder.PlacedWithSupplierDate " + sortDirection;
			if( sortColumn == 2 )
		 	    query += " order by tblPurchaseOrder.ExpectedDeliveryDate " + sortDirection;
			if( sortColumn == 3 )
		 	    query += " order by tblPurchaseOrderItem.CasesOrdered " + sortDirection;

			// get number of records.
			try {
			    // If the count fails, the error is shown and paging goes on with the previous
			    // numRecords.
			    getNumRecords();
			}
			catch(Exception ex) {
			    JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}

			// position record set cursor to start.
		    firstRecordSetRow = 1;
		    lastRecordSetRow = 0;
		    endOfRecords = false;

			// retrieve our data.
			try  {
		  	    nextRecordSet();
			}
			catch(Exception e) {
				throw e;
			}
        }

        public void getNumRecords() throws Exception {

        	// get the number of outstanding purchase order items returned in our query.

		try  {
	    	    resultSet = Params.db_statement.executeQuery(countQuery);
		    if (resultSet.next())
   			numRecords = resultSet.getInt(1);
		    resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

    	}

        public void nextRecordSet() throws Exception {

	    	// check if we are at the end of our records.
	    	if(endOfRecords)
	    		return;

        	// clear our data vectors.
    	    	rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
    	    	modifiedRows = new Vector<Integer>();

	    	// run our query.
    	    	try {
            	    // Params.db_statement is shared. Running another query on it closes this
            	    // result set, so load and close it before any other query uses the statement.
            	    resultSet = Params.db_statement.executeQuery(query);
	    	}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// make sure we are beyond our current set of records.
	    	if(lastRecordSetRow > 0) {
	    	    // Paging re-runs the full query each time and skips forward with resultSet.next(),
	    	    // so every later page costs a scan of all earlier rows. Example: reaching rows
	    	    // 401-600 with a page size of 200 reads and discards 400 rows first.
	    	    firstRecordSetRow = 1;
		    while( firstRecordSetRow <= lastRecordSetRow ) {
        		resultSet.next();
		    	firstRecordSetRow ++;
		    }
	    	}

	    	// load our records.
	    	try {
		    loadRecordSet();
		}
		catch(Exception e) {
		    throw e;
		}

		// close the result set.
    	    	resultSet.close();

        }

        public void previousRecordSet() throws Exception {

    	    	// check if we are at the start of our records.
	    	if(firstRecordSetRow == 1)
	    		return;

        	// clear our data vectors.
    	    	rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
    	    	modifiedRows = new Vector<Integer>();

	    	// run our query.
    	    	try  {
            	    resultSet = Params.db_statement.executeQuery(query);
	    	}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// move to the start of the previous set of records.
	    	if(firstRecordSetRow > 1) {

	    	    // Stepping back always leaves rows after the page, so forward paging becomes
	    	    // possible again.
	    	    endOfRecords = false;
	    	    firstRecordSetRow = 1;
		    // Going back one page means rewinding past the current page and one full page.
		    // Example: while showing 401-600 with lastRecordSetRow 600, numCurrentSetRows 200 and
		    // numRecordSetRows 200, this skips 200 rows and the reload shows 201-400.
		    while( firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) ) {
        		resultSet.next();
		    	firstRecordSetRow ++;
		    }
		    // lastRecordSetRow must count only the skipped rows here, because loadRecordSet adds
		    // one for each row it loads. Example: 600 - 400 = 200 skipped, plus 200 loaded gives
		    // 400 again.
		    lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
	    	}

	    	// load our records.
	    	try {
		    loadRecordSet();
                }
                catch(Exception e) {
		    throw e;
		}

		// close our result set.
    	    	resultSet.close();

        }

		// loads a set of items from result set.
	    private void loadRecordSet() throws Exception {

	    	// create our data fields.
		LightDateField placedWithSupplierDate = new LightDateField();
		LightDateField expectedDeliveryDate = new LightDateField();
		placedWithSupplierDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		expectedDeliveryDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		LightNumberField casesOrdered = new LightNumberField();

	    	// numCurrentSetRows counts only the rows on this page. A short last page, such as 57
	    	// rows, makes the next "previous" step rewind 57 + 200 rather than 400.
	    	numCurrentSetRows = 0;
	    	// Reading stops after numRecordSetRows rows or when the result set runs out. A page
	    	// that ends exactly on the last row sets endOfRecords after the loop.
	    	for(int row = 0; row < numRecordSetRows; row++) {

			// load our record set.
            if(resultSet.next()) {

                // get our field values from the result set.
				long purchaseOrderID = resultSet.getLong(1);
				int purchaseOrderItemID = resultSet.getInt(2);
				String purchaseOrderNumber = resultSet.getString(3);
		   		placedWithSupplierDate.setDate(resultSet.getDate(4));
		   		expectedDeliveryDate.setDate(resultSet.getDate(5));
		   		casesOrdered.setNumber(resultSet.getInt(6));

				// The purchase order number is trimmed before display. A null number stays null.
				if(purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();

			    // add record to our display row.
			    Vector<Object> newRow = new Vector<Object>();
			    newRow.addElement( purchaseOrderNumber );
			    newRow.addElement( placedWithSupplierDate.getText() );
			    newRow.addElement( expectedDeliveryDate.getText() );
			    newRow.addElement( casesOrdered.getText() );
			    rows.addElement(newRow);

			    // add record to our key row.
			    Vector<Object> newKey = new Vector<Object>();
			    // Keys run parallel to rows. Index 0 is the PurchaseOrderID (Long) and index 1 is
			    // the ItemID (Integer), which getKeyValueAt and checkDBRow cast back.
			    newKey.addElement( new Long( purchaseOrderID ) );
			    newKey.addElement( new Integer( purchaseOrderItemID ) );
			    keys.addElement( newKey );

	    		} else {

		            // end of records.
		            endOfRecords = true;

		            break;
	        	}

	        	numCurrentSetRows ++;
	        	// lastRecordSetRow is the 1-based number of the last row loaded so far.
	        	// firstRecordSetRow was left one past the skipped rows, so the label reads
	        	// "Records 201 to 400".
	        	lastRecordSetRow ++;

    	   	}
	    	if(!endOfRecords && !resultSet.next()) {
	    		endOfRecords = true;
	    	}

    	   	try {
	    	    // A null event makes AbstractTableModel tell listeners that everything has
	    	    // changed, so the table rebuilds its columns. That is why callers reapply column
	    	    // widths and renderers afterwards.
	    	    fireTableChanged(null); // notify our table model we have new data.
	    	} catch(Exception e) {}

	    	// set our navigation label text.
		navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
	             	    	  " [of " + getNumRecordSetRows() + "]");

        }

        public void clear() {

            // clear our data vectors.
	    	rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	modifiedRows = new Vector<Integer>();
	    	try {
    	    	    fireTableChanged(null); // notify our table model we have new data.
	    	} catch(Exception e) {}
        }

        public void addRow(int rowId) {
        }

        public void deleteRow(int rowId) throws Exception {
        }

	/**
	 * Saving only clears the modified list. Nothing is written to the database.
	 */
	public void save() throws Exception {

	    // clear modified row array.
	    modifiedRows = new Vector<Integer>();

    	}

        // check if purchase order record exists on database.
        private boolean checkDBRow(int rowId) throws Exception {

            boolean DBrecord = false;

        	// A null order ID means the row does not exist on the database, and no query is made.
        	if(getKeyValueAt(rowId,0) != null) {

		        long purchaseOrderID = ((Long)getKeyValueAt(rowId,0)).longValue();
		        int purchaseOrderItemID = ((Integer)getKeyValueAt(rowId,1)).intValue();

            	// check database record.
				// test if record exists on database.
				try {
	    		    String query = " select 0 from   tblPurchaseOrderItem where  PurchaseOrderID = " + purchaseOrderID + " and    ItemID = " + purchaseOrderItemID;
	    		    resultSet = Params.db_statement.executeQuery(query);
			    	if(resultSet.next()) {
						DBrecord = true;
						}
	    		    resultSet.close();
				}
				catch(SQLException ex) {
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
	    if(columnNames[column] != null) {
	        return columnNames[column];
	    } else {
	        return "";
	    }
        }

        public Class getColumnClass(int column) {
			// all displayed columns hold strings.
	    if (column==0) return String.class;
	    else if (column==1) return String.class;
  	    else if (column==2) return String.class;
  	    else if (column==3) return String.class;
	    else return Object.class;
        }

        /**
         * Cells are never editable here, so setValueAt is only reached through direct calls.
         */
        public boolean isCellEditable(int row, int column) {
	    return false;
        }

        public Object getValueAt(int aRow, int aColumn) {
	    
		// aRow must be within the current page. Indexes are relative to the page, not to the whole
		// query.
		Vector<Object> row = rows.elementAt(aRow);
    	    	return row.elementAt(aColumn);

        }

    	public Object getKeyValueAt(int aRow, int aColumn) {
	    
	    Vector<Object> key = keys.elementAt(aRow);
    	    return key.elementAt(aColumn);

    	}

	public void setValueAt(Object value, int row, int column) {

	    // add record to our modified row array if required.
	    if( modifiedRows.indexOf(new Integer(row)) < 0 ) {
		modifiedRows.addElement(new Integer(row));
	    }

            // find our vector to store the users values into.
			Vector<Object> dataRow = rows.elementAt(row);

	    // store the users values to our vector.
	    dataRow.setElementAt(value,column);

	    fireTableCellUpdated(row,column); // notify our table model things have changed

    	}

    	public void setKeyValueAt(Object value, int row, int column) {

			// find our vector to store the users values into.
			Vector<Object> keyRow = keys.elementAt(row);

			// store the values to our vector.
			keyRow.setElementAt(value,column);

    	}

	    public boolean modified() {
    		if( modifiedRows.isEmpty() ) return false;
		    else return true;
	    }

    }

}
