/*
 * Shows, in a one-column Swing table, the customers whose ParentCustomerID matches a stored parent
 * id, and opens a CustomerDetails screen for a chosen row. find(long) stores the id, and find()
 * has the inner model rebuild its rows from the database, reapply the column width and renderers,
 * and select the first row. Clicking a header flips the sort direction and queries again. A double
 * click or Enter opens the details screen. previousRecord and nextRecord move the selection one
 * row and reload that screen, and customerSaved rewrites one row's display name. The model keeps
 * display values in rows and customer IDs in a parallel keys vector at the same index, so both are
 * always rebuilt together.
 */
package com.welrira.hsl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//==========================================================================================
// Sites belonging to a parent customer
//==========================================================================================
class ParentCustomerCustomers extends JPanel {
	
	private Object parent; 
	/**
	 * Owner window for the error dialog shown by find().
	 */
	private JFrame parentFrame;
	
	/**
	 * Read by the model's executeQuery to build the where clause, so it must be set by find(long)
	 * or save(long) before a query; clear() resets it to 0.
	 */
	private long parentCustomerID;
	
	/**
	 * Field initializers run in order, so the model exists before the table that wraps it is
	 * created.
	 */
	private ParentCustomerCustomersModel parentCustomerCustomersModel = new ParentCustomerCustomersModel();
	
	private JTable parentCustomerCustomersTable = new JTable(parentCustomerCustomersModel);
	private JScrollPane parentCustomerCustomersTableScrollPane = new JScrollPane(parentCustomerCustomersTable);
	
	/**
	 * Model index of the sort column and a direction string appended straight into the order by
	 * clause; only "asc" and "desc" are ever assigned.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	/**
	 * selectedRow is the lowest selected index, and previousSelectedRow is the value it held
	 * before the latest selection change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	//----------------------------------------------------------------------------------
	// Constructor class constructor
	//----------------------------------------------------------------------------------
    ParentCustomerCustomers(Object parent, JFrame parentFrame) {
    	
    	this.parent = parent;
    	this.parentFrame = parentFrame;
    	
    	// Configures the table and its listeners before the scroll pane that holds it is added to
    	// the panel.
    	resultsTable();

        setLayout(new BorderLayout(0, 5));
		
		add(parentCustomerCustomersTableScrollPane, BorderLayout.CENTER);
    }
    
	//----------------------------------------------------------------------------------
	// Build the sites table
	//----------------------------------------------------------------------------------
    private void resultsTable() {
    	
        // Asks for a viewport of about 100 by 220 pixels; BorderLayout.CENTER may still stretch
        // it.
        parentCustomerCustomersTable.setPreferredScrollableViewportSize(new Dimension (100, 220));
        
        setColumnSizes();
        setColumnCells();
        
        parentCustomerCustomersTable.setShowHorizontalLines(false);
        
        // add header mouse pointer listener to sort columns 
        JTableHeader th = parentCustomerCustomersTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
           
        	public void mouseClicked(MouseEvent e) {
           
        		TableColumnModel columnModel = parentCustomerCustomersTable.getColumnModel();
        		// getColumnIndexAtX returns -1 for a click right of the last column; converting to
        		// a model index keeps the sort key right if columns are dragged into a new order.
        		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = parentCustomerCustomersTable.convertColumnIndexToModel(viewColumn);
                
                
                if(e.getClickCount() == 1 && column != -1)
                {
                	// Clicking the current sort column flips asc to desc and back; clicking any
                	// other column starts at asc. For example, two clicks on column 0 from asc
                	// give desc, then asc.
                	if (column == sortColumn) {
                		if (sortDirection.equals("asc")) {
                			sortDirection = "desc";
                		}
                		else {
                			sortDirection = "asc";
                		}
                	}
                	else {
                		sortDirection = "asc";
                	}
                	sortColumn = column;
                	// Reruns the query so the new order by takes effect. Only column 0 has a case
                	// in the model's switch.
                	find();
                }
            }
        });
		
		// Fires on every selection change. getMinSelectionIndex gives -1 when nothing is selected,
		// and customerDetails clamps that to 0.
		parentCustomerCustomersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The old value must be saved before it is overwritten, because the Enter handler
                // relies on it.
                previousSelectedRow = selectedRow;
            	selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        
        // add mouse listener - double click to open
        parentCustomerCustomersTable.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) {
            	
            	// A single click only selects. The first click of a double click has already
            	// updated selectedRow through the selection listener.
            	if (e.getClickCount() == 2) {
	            	try {
	            		// set the cursor to the hour glass
	            		parentCustomerCustomersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            		
						customerDetails(selectedRow);
						
						// set cursor back to default
						parentCustomerCustomersTable.setCursor(Cursor.getDefaultCursor());
					} 
	            	catch (Exception ex) {
	        			// Any failure, including a bad row index or an error while opening the
	        			// details screen, is shown as an error dialog owned by Params.frame.
	        			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
            	}
            }
        });
        
        parentCustomerCustomersTable.addKeyListener(new KeyAdapter() 
        {
            public void keyTyped(KeyEvent ke) {
                // Enter reaches keyTyped after JTable's default Enter binding has already moved
                // the selection down a row, so previousSelectedRow is the row the user was on.
                if (ke.getKeyChar() == '\n') {
                	try {

	            		// set the cursor to the hour glass
	            		parentCustomerCustomersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            		
						customerDetails(previousSelectedRow);
						
						// set cursor back to default
						parentCustomerCustomersTable.setCursor(Cursor.getDefaultCursor());
					} 
	            	catch (Exception ex) {
	        			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
                }
            }
        });
    }
    
	//----------------------------------------------------------------------------------
	// Set the widths on the columns of the sites table
	//----------------------------------------------------------------------------------
    private void setColumnSizes() {
    	TableColumn column = null;
    	
        // The table has a single column, so only column 0 gets a preferred width.
        column = parentCustomerCustomersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
    }
    
	//----------------------------------------------------------------------------------
	// Sets the column text fields properties
	//----------------------------------------------------------------------------------
    private void setColumnCells() {
    	
        // set the column headers
        TableCellRenderer headerRenderer = parentCustomerCustomersTable.getTableHeader().getDefaultRenderer();
    
        // Some look and feels use a header renderer of another class; the check avoids a
        // ClassCastException and leaves such headers unchanged.
        if(headerRenderer instanceof DefaultTableCellRenderer) {
        	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Parent Customer Sites");
        	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        
        // name
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Site name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        // The renderer has to be set again after each reload, because a full table change rebuilds
        // the column objects and drops their renderers.
        parentCustomerCustomersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    } 
    
	//----------------------------------------------------------------------------------
	// Makes the row at rowIndex viewable by scrolling the results table vertically
	//----------------------------------------------------------------------------------
    private void scrollRowToVisible(int row) {
        JViewport viewport = parentCustomerCustomersTableScrollPane.getViewport();
        
        // The cell rectangle is in table coordinates. Setting it as the view position puts the row
        // at the top of the viewport, so with 16-pixel rows, row 5 scrolls to y = 80.
        Rectangle rect = parentCustomerCustomersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        
        Params.frame.repaint();
    }
    
	//----------------------------------------------------------------------------------
	// Selects the row and starts editing the given cell
	//----------------------------------------------------------------------------------
    private void editCell(int row, int column) {
    	
    	// Deferred until the current events are done, so the selection and focus changes are not
    	// overridden by the event being handled.
    	EventQueue.invokeLater(new Runnable() {

    		public void run() {
    			parentCustomerCustomersTable.clearSelection();
				parentCustomerCustomersTable.addRowSelectionInterval(row, row);
				
				// edit the cell
				parentCustomerCustomersTable.editCellAt(row, column);
				parentCustomerCustomersTable.requestFocus();
				((DefaultCellEditor)parentCustomerCustomersTable.getCellEditor(row, column)).getComponent().requestFocus();
    		}
    	});
    }
    
	//----------------------------------------------------------------------------------
	// Launches the customer info screen passing in the rowID as a parameter
	//----------------------------------------------------------------------------------
	private void customerDetails(int rowID) throws Exception {
		
		// -1 from an empty selection becomes row 0. If the model is empty, getKeyValueAt still
		// throws, and the caller shows that as an error dialog.
		if (rowID < 0) {
			rowID = 0;
		}
	
		// Keys are stored as Long by executeQuery, so the cast and unboxing hold for rows it
		// built.
		long customerID = (Long)parentCustomerCustomersModel.getKeyValueAt(rowID, 0); 
		
		boolean enablePrevious = true;
		boolean enableNext = true;
		
		// With 3 rows, row 0 disables only Previous, row 2 disables only Next, and a single row
		// disables both.
		if (rowID == 0) {
			enablePrevious = false;
		}
		if (rowID == parentCustomerCustomersModel.getRowCount() - 1) {
			enableNext = false;
		}
		
		try {
			
			// create the customer details screen 
			CustomerDetails customerDetails = new CustomerDetails(this);
		
			// The screen receives the row index as well as the id, and previousRecord, nextRecord
			// and customerSaved all take that index back.
			customerDetails.find(rowID, customerID, enablePrevious, enableNext);
		} 
		catch (Exception e) {
			// Rethrown unchanged so the mouse or key listener can show the message.
			throw e;
		}
	}
	
	//----------------------------------------------------------------------------------
	// When a customer info screen is closed and the record has been SAVED this method 
	// is called to update the customer results display
	//----------------------------------------------------------------------------------
	public void customerSaved(Integer rowId, Long customerID, String customerName, 
			String address, String contactDetails, String customerType) 
			throws Exception {
		
		String addressLine1;
		String addressLine2;
		String addressLine3;
		String addressTown;
		String addressCounty;
		String addressPostcode;
		String addressCountry;
		
		// Rereads the saved customer's address, because the display name is built from the trading
		// name plus address parts. The left join still returns a row, with null address fields,
		// when the customer has no address.
		String query = " " +
					   "select tblAddress.Line1, " +
					   "       tblAddress.Line2, " +
					   "       tblAddress.Line3, " +
					   "       tblAddress.Town, " +
					   "       tblAddress.County, " +
					   "       tblAddress.Postcode, " +
					   "       tblAddress.Country " +
					   "from   tblCustomer " +
					   		  "left join tblAddress on " +
					   		  	"tblAddress.ID = tblCustomer.AddressID " + 
					   "where  tblCustomer.ID = " + customerID.longValue();
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
		
			// If no customer row is found, the name passed in is shown unchanged.
			if (resultSet.next()) {
				addressLine1 = resultSet.getString(1);
				addressLine2 = resultSet.getString(2);
				addressLine3 = resultSet.getString(3);
				addressTown = resultSet.getString(4);
				addressCounty = resultSet.getString(5);
				addressPostcode = resultSet.getString(6);
				addressCountry = resultSet.getString(7);
				
        		// Only Line1, Town and Postcode go into the display name; the other address fields
        		// are read but not passed.
        		customerName = Params.getCustomerName(customerName, addressLine1, addressTown, addressPostcode);
			}	
			
			// close the result set
			resultSet.close();
		}
		catch (SQLException ex) {
			// The SQLException is rewrapped as a plain Exception whose message carries the SQL
			// state in brackets and the vendor error code.
			throw new Exception(ex.getMessage() + 
					" [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
		}  

		// setValueAt marks the row modified, then save() empties the modified list, so modified()
		// is false again after a refresh.
		parentCustomerCustomersModel.setValueAt(customerName, rowId, 0);
		save();
	}
	
	//----------------------------------------------------------------------------------
	// When Previous button is pressed on the customer info screen to get at the contents
	// of the previous customer
	//----------------------------------------------------------------------------------
	public void previousRecord(CustomerDetails details, Integer rowIdParam) throws Exception {
		
		int rowId = rowIdParam.intValue();

		// Precondition: rowIdParam must be at least 1, or addRowSelectionInterval and
		// getKeyValueAt fail on -1. For example, row 3 steps back to row 2.
		--rowId;
		
		// add the focus border
		parentCustomerCustomersTable.clearSelection();
		parentCustomerCustomersTable.addRowSelectionInterval(rowId, rowId);

		long customerID = (Long)parentCustomerCustomersModel.getKeyValueAt(rowId, 0); 
		
		boolean enablePrevious = true;
		
		// Next is always enabled here, because stepping back always leaves a row after the new
		// one.
		if (rowId == 0) {
			enablePrevious = false;
		}
	
		details.find(rowId, customerID, enablePrevious, true);
	}
	
	//----------------------------------------------------------------------------------
	// When Next button is pressed on the customer info screen to get at the contents of
	// the next customer
	//----------------------------------------------------------------------------------
	public void nextRecord(CustomerDetails details, Integer rowIdParam) throws Exception {
		
		int rowId = rowIdParam.intValue();

		// Precondition: rowIdParam is below the last row index; on the last row the index goes
		// past the end and the lookups throw.
		++rowId;
		
		// add the focus border
		parentCustomerCustomersTable.clearSelection();
		parentCustomerCustomersTable.addRowSelectionInterval(rowId, rowId);

		long customerID = (Long)parentCustomerCustomersModel.getKeyValueAt(rowId, 0); 
		
		boolean enableNext = true;
		
		// Previous is always enabled here, because the new row always has one before it. With 4
		// rows, stepping from 2 to 3 disables Next.
		if (rowId == parentCustomerCustomersModel.getRowCount()-1) {
			enableNext = false;
		}
		
		details.find(rowId, customerID, true, enableNext);
	}
    
	public void init() {
		
	}
	
	//----------------------------------------------------------------------------------
	// Removes all records from the results table
	//----------------------------------------------------------------------------------
	public void clear() {
		
		// A later find() with no id would query ParentCustomerID = 0.
		parentCustomerID = 0;
		parentCustomerCustomersModel.clear();
        // Clearing fires a full table change that rebuilds the columns, so the width and renderers
        // are applied again.
        setColumnSizes();
        setColumnCells();
	}
	
	//----------------------------------------------------------------------------------
	// Queries the sites of the parent customer and populates the results table model
	//----------------------------------------------------------------------------------
	public void find(long parentCustomerID) {
		
		this.parentCustomerID = parentCustomerID;
		
		find();
	}
	
	public void find() {
		
		try {
			// executeQuery rebuilds the model and fires a full change that recreates the columns,
			// so the width and renderers have to follow it.
			parentCustomerCustomersModel.executeQuery();
            setColumnSizes();
            setColumnCells();
		} 
		catch (Exception e) {
			// Errors are reported rather than thrown, so header clicks and other callers need no
			// handler.
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Runs even after an error. The vectors were reset before the query, so only rows read
		// before the failure, if any, remain and can be selected.
		if (parentCustomerCustomersModel.getRowCount() > 0) {
			parentCustomerCustomersTable.addRowSelectionInterval(0, 0);
		}
	}
	
	public void add() {
		
	}
	
	public void save(long parentCustomerID) throws Exception {
		
		// Stores the parent id so later find() calls use it, then does the shared save steps.
		this.parentCustomerID = parentCustomerID;
		
		save();
	}
	
	//----------------------------------------------------------------------------------
	// Stops any cell editing and saves the table model
	//----------------------------------------------------------------------------------
	private void save() throws Exception {
		
        // Stop editing mode & save cell
		if (parentCustomerCustomersTable.isEditing()) {
            ((DefaultCellEditor)parentCustomerCustomersTable.getCellEditor()).stopCellEditing();
		}
		
		try {
			// The model's save only empties its modified-row list; nothing is written to the
			// database here.
			parentCustomerCustomersModel.save();
		} 
		catch (Exception e) {
			throw e;
		}
		
        // The width and renderers are applied again after the save.
        setColumnSizes();
        setColumnCells();
	}
	
    public void delete() throws Exception {
    	
    }
    
	//----------------------------------------------------------------------------------
	// Tests whether a record has been modified or not
	//----------------------------------------------------------------------------------
	public boolean modified() {
		
		// True when at least one row was changed through setValueAt since the last load, clear or
		// save.
		return parentCustomerCustomersModel.modified();
	}
	
	//----------------------------------------------------------------------------------
	// Get the row count of the results table
	//----------------------------------------------------------------------------------
	public int getRowCount() {
		
		return parentCustomerCustomersModel.getRowCount();
	}
	
	//----------------------------------------------------------------------------------
	// Returns focus to the results table when a dialog is closed
	//----------------------------------------------------------------------------------
	public void dialogClosed() {
		
		// Asks for focus on this panel after a dialog closes.
		requestFocus();
	}
	
    //----------------------------------------------------------------------------------
    // Table model
    //----------------------------------------------------------------------------------
	@SuppressWarnings("serial")
	class ParentCustomerCustomersModel extends AbstractTableModel {
    
    	/**
    	 * resultSet is a shared field that executeQuery and checkDBRow both assign and close.
    	 */
    	String query;
    	String countQuery;
    	ResultSet resultSet;
       
    	/**
    	 * One entry per column; getColumnCount and getColumnName read from it.
    	 */
    	String[] columnNames = {
    	           "Site"
    	};
    	
    	// A vector that contains in each element a vector of the results row data etc
    	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    	
    	// A vector that contains in each element a vector of the key customer ID
    	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    	
    	// A vector that contains in each rowID of the modified rows
    	Vector<Integer> modifiedRows = new Vector<Integer>();
    	
    	
    	public ParentCustomerCustomersModel() {
    	}
    	
    	//----------------------------------------------------------------------------------
    	// Get a ResultSet from the database using the parentCustomerID and build rows vector
    	//----------------------------------------------------------------------------------
    	public void executeQuery() throws Exception {
    		
    	    long customerID;
    	    String customerName;
    	    String addressLine1;
    	    String addressLine2;
    	    String addressLine3;
    	    String addressTown;
    	    String addressCounty;
    	    String addressPostcode;
    	    String addressCountry;
    	    
	    	// New vectors replace the old ones before the query runs, so a failed query leaves
	    	// only the rows read before the failure, and no modified marks.
	    	rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	modifiedRows = new Vector<Integer>();
	    	
	    	// Get the customers query
	    	query = " " +
	        		"select tblCustomer.ID, " +
	        		"	     tblCustomer.TradingName, " +
	        		"       tblAddress.Line1, " +
	        		"       tblAddress.Line2, " +
	        		"       tblAddress.Line3, " +
	        		"       tblAddress.Town, " +
	        		"       tblAddress.County, " +
	        		"       tblAddress.Postcode, " +
	        		"       tblAddress.Country " +
	        		"from   tblCustomer " +
	        		"       left join tblAddress on " +
	        		"       tblAddress.ID = tblCustomer.AddressID " +
	        		"where  tblCustomer.ParentCustomerID = " + parentCustomerID;
	    		
	    	
	    	// Only sort column 0 adds an order by clause; any other value leaves the row order to
	    	// the database.
	    	switch (sortColumn) {
	    	
	    		case 0:		
	    			query = query + " order by tblCustomer.TradingName " + sortDirection;
	    			break;
	    	}
	    	
	    	try {
	            resultSet = Params.db_statement.executeQuery(query);
	            
	            // Build results vector
	            while (resultSet.next()) {
	            	
	            	// getLong returns 0 for a SQL NULL id.
	            	customerID = resultSet.getLong(1);
	            	customerName = resultSet.getString(2);
	            	addressLine1 = resultSet.getString(3);
	            	addressLine2 = resultSet.getString(4);
	            	addressLine3 = resultSet.getString(5);
	            	addressTown = resultSet.getString(6);
	            	addressCounty = resultSet.getString(7);
	            	addressPostcode = resultSet.getString(8);
	            	addressCountry = resultSet.getString(9);
	            	
	            	// A null trading name stays null; otherwise it is trimmed and combined with
	            	// Line1, Town and Postcode by Params.getCustomerName.
	            	if (customerName != null) {
	            		customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
	            	}
	            	
	            	// Each row and its key are added in the same pass, so index i in rows and keys
	            	// always refers to the same customer.
	            	Vector<Object> newRow = new Vector<Object>();
	            	newRow.addElement(customerName);
	                rows.addElement(newRow);
	                
	                Vector<Object> newKey = new Vector<Object>();
	                
	            	// Stored as Long, which customerDetails, previousRecord and nextRecord rely on
	            	// when they cast.
	            	newKey.addElement(new Long(customerID));
	                keys.addElement(newKey);
	            }
	            
	            // close the result set
	    	       resultSet.close();
	    	}
	    	catch (SQLException ex) {
	    		throw new Exception(ex.getMessage() + 
	    	        			   " [" + ex.getSQLState() + "] " +
	    			                "Database error code:" + ex.getErrorCode());
	    	}  
            
	    	// notify listeners that table has completely changed
	    	try{
	    		// JTable treats a null event as a structure change and rebuilds its columns, which
	    		// is why callers reapply the width and renderers. Exceptions thrown by listeners
	    		// are swallowed.
	    		fireTableChanged(null);
	    	}
	    	catch (Exception e) {}	
        }
    	
    	//----------------------------------------------------------------------------------
    	// Sets the number of rows in the results table to 0
    	//----------------------------------------------------------------------------------
    	public void clear() {
    		
    		// Same reset as at the start of executeQuery, without the query.
    		rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	modifiedRows = new Vector<Integer>();
    		
	    	// notify listeners that table has completely changed
	    	try{
	    		fireTableChanged(null);
	    	}
	    	catch (Exception e) {}	
	    }
    	
    	public void addRow(int rowId) {
    	}
    	
        public void deleteRow(int rowId) throws Exception {
        	
        }
        
    	//----------------------------------------------------------------------------------
    	// Clears the list of modified rows
    	//----------------------------------------------------------------------------------
        public void save() throws Exception {
        	
        	// Replacing the list makes modified() return false.
        	modifiedRows = new Vector<Integer>();
        }
        
    	//----------------------------------------------------------------------------------
    	// Check the database for the existence of a record
    	//----------------------------------------------------------------------------------
        private boolean checkDBRow(int rowId) throws Exception {
        	
        	String query;
        	long ID;
        	boolean DBrecord = false;
        	
        	// The database is only checked when the row has a key.
        	if (getKeyValueAt(rowId, 0) != null) {
        		
        		ID = ((Integer)getKeyValueAt(rowId, 0)).longValue();
        		
        		try {
        			
	            	// select 0 returns one row per matching id; only whether a row exists matters
	            	// here.
	            	query = " " +
	        				"select 0 " +
	        				"from   tblCustomer " +
	        				"where  ID = " + ID;
	    				
		            resultSet = Params.db_statement.executeQuery(query);
		            
		            if (resultSet.next()) {
		            	DBrecord = true;
		            }
		            // close the result set
			    	    resultSet.close();
	        	}
	        	catch (SQLException ex) {
	        		throw new Exception(ex.getMessage() + 
	        	        			   " [" + ex.getSQLState() + "] " +
	        			                "Database error code:" + ex.getErrorCode());
	        	}  
        	}
        	// False when the key is null or no matching row exists.
        	return DBrecord;
        }

        //----------------------------------------------------------------------------------
        // Table model overrides to specify number of columns in the table
        //----------------------------------------------------------------------------------
        public int getColumnCount() {
            return columnNames.length;
        }
        
    	//----------------------------------------------------------------------------------
    	// Table model overrides to specify number of rows in the table
    	//----------------------------------------------------------------------------------
        public int getRowCount() {
            // The row count comes from rows, which keys mirrors one for one.
            return rows.size();
        }
        
        //----------------------------------------------------------------------------------
        // Table model overrides to specify columns names in the table
        //----------------------------------------------------------------------------------
        public String getColumnName(int column) {
        	  // A null column name gives an empty header instead of null.
        	  if (columnNames[column] != null) {
        	    return columnNames[column];
        	  } else {
        	    return "";
        	  }
        	}

        //----------------------------------------------------------------------------------
    	// Table model overrides to specify column class in the table
    	//----------------------------------------------------------------------------------
        public Class getColumnClass(int column) {
	      // Reporting String for column 0 lets JTable choose its String handling for that column.
	      if (column == 0) {
	    	  return String.class;
	      }
        
	      return Object.class;
        }
        
    	//----------------------------------------------------------------------------------
    	// Table model overrides to specify cell editable or not
    	//----------------------------------------------------------------------------------
        public boolean isCellEditable(int row, int column) {    
        	// No cell can be edited, so the table only displays data; details open through a
        	// double click or Enter.
        	return false;
        }
        
    	//----------------------------------------------------------------------------------
    	// Gets the object stored in a cell in the keys vector
    	//----------------------------------------------------------------------------------
        public Object getKeyValueAt(int aRow, int aColumn) {
        	// Throws ArrayIndexOutOfBoundsException for a row or column outside the vectors.
        	Vector<Object> key = keys.elementAt(aRow);
        	return key.elementAt(aColumn);
        }
        
        //----------------------------------------------------------------------------------
        // Table model overrides to get the object stored in a cell in the rows vector
        //----------------------------------------------------------------------------------
        public Object getValueAt(int aRow, int aColumn) {
        	Vector<Object> row = rows.elementAt(aRow);
        	return row.elementAt(aColumn);
        }   
        
        //----------------------------------------------------------------------------------
    	// Sets a key in the keys vector
    	//----------------------------------------------------------------------------------
        public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
        }
        
    	//----------------------------------------------------------------------------------
    	// Table model overrides to set an object in a cell in the vector
    	//----------------------------------------------------------------------------------
        public void setValueAt(Object value, int row, int column) {
        	
        	// indexOf keeps each row in the list once; changing row 2 twice leaves the list as
        	// [2].
        	if (modifiedRows.indexOf(new Integer(row)) < 0) {
        		modifiedRows.addElement(new Integer(row));
        	}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
        	
        	// Notifies only the changed cell, so the columns are not rebuilt and keep their width
        	// and renderer.
        	fireTableCellUpdated(row, column);
        }
        
    	//----------------------------------------------------------------------------------
        // Returns true if any modified cells
    	//----------------------------------------------------------------------------------
        public boolean modified() {
        	
    		// An empty list means no row has been changed since the last load, clear or save.
    		if (modifiedRows.isEmpty()) {
    			return false;
    		}
    		else {
    			return true;
    		}
        }
    } 
}
