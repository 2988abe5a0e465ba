/*
 * Shows the customer sites linked to one national account as a one-column, read-only Swing table,
 * and opens a CustomerDetails window for a chosen site. find(long) stores the national account ID,
 * and the inner model runs a SQL query that joins tblNationalAccount, tblCustomer and tblAddress
 * on the head-office customer ID. It builds each row's display name through Params.getCustomerName
 * and keeps the customer ID in a parallel key list. Clicking the header flips the sort direction
 * and reloads, while a double-click or Enter opens details for a row. previousRecord and
 * nextRecord reload a CustomerDetails with an adjacent row, and customerSaved refreshes one row's
 * name. Each reload or clear rebuilds the table's columns, so the column width and renderers are
 * set again afterwards.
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

class NationalAccountCustomers extends JPanel
{
    private Object parent;
    /**
     * Owner of the error dialog that find shows when the query fails.
     */
    private JFrame parentFrame;
    /**
     * Goes straight into the where clause of the model's query; clear resets it to 0.
     */
    private long nationalAccountID;
    
    private NationalAccountCustomersModel nationalAccountCustomersModel = new NationalAccountCustomersModel();
    private JTable nationalAccountCustomersTable = new JTable(nationalAccountCustomersModel);
    private JScrollPane nationalAccountCustomersTableScrollPane = new JScrollPane(nationalAccountCustomersTable);
    /**
     * Model index of the sorted column and its SQL direction, changed by header clicks and read by
     * executeQuery.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";
    /**
     * Row indices from the selection listener; previousSelectedRow holds the selection that was
     * current before the latest change.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
   
    NationalAccountCustomers(Object parent, JFrame parentFrame)
    {   
        this.parent = parent;
        this.parentFrame = parentFrame; 
        // Column width and renderers must be set before the scroll pane, which already wraps the
        // table, is added to the panel.
        resultsTable();
        setLayout(new BorderLayout(0, 5));
        add(nationalAccountCustomersTableScrollPane, "Center");            
    }
    
    private void resultsTable()
    {     
        nationalAccountCustomersTable.setPreferredScrollableViewportSize(new Dimension(100, 60));
        setColumnSizes();
        setColumnCells();
        nationalAccountCustomersTable.setShowHorizontalLines(false);
        JTableHeader th = nationalAccountCustomersTable.getTableHeader();
        th.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = nationalAccountCustomersTable.getColumnModel();
                    // Converts the clicked x position to a model column so that dragged columns
                    // still map correctly; a click past the last column gives -1 and is ignored.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = nationalAccountCustomersTable.convertColumnIndexToModel(viewColumn);
                    if (e.getClickCount() == 1 && column != -1)
                    {
                        // Clicking the sorted column again toggles asc and desc, and any other
                        // column starts at asc; with the single column here, repeated clicks
                        // alternate asc, desc, asc.
                        if (column == sortColumn)
                        {
                            if (sortDirection.equals("asc"))
                                sortDirection = "desc";
                            else
                                sortDirection = "asc";
                        }
                        else
                            sortDirection = "asc";
                        sortColumn = column;
                        // Re-runs the database query with the new order rather than sorting the
                        // rows in memory.
                        find();
                    }
                }
            }
        );
        nationalAccountCustomersTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e) 
                {
                    previousSelectedRow = selectedRow;
                    // getMinSelectionIndex returns -1 when nothing is selected, and
                    // customerDetails later treats that as row 0.
                    selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                }
            }
        );
        nationalAccountCustomersTable.addMouseListener(
            new MouseAdapter()
            {
                 @Override
                 public void mouseClicked(MouseEvent e)
                 {
                     // The first click of a double-click has already updated selectedRow, so it
                     // names the clicked row.
                     if (e.getClickCount() == 2)
                     {
                        try
                        {
                            nationalAccountCustomersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                            customerDetails(selectedRow);
                            nationalAccountCustomersTable.setCursor(Cursor.getDefaultCursor()); 
                        }
                        catch (Exception ex)
                        {
                            // Any failure, including an empty table, is reported in a dialog owned
                            // by Params.frame.
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
                        }
                     }
                 }
            }
        );
        nationalAccountCustomersTable.addKeyListener(
            new KeyAdapter() 
            {
                @Override
                public void keyTyped(KeyEvent ke)
                {
                    if (ke.getKeyChar() == '\n')
                    {
                        try
                        {
                            nationalAccountCustomersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                            // Enter uses previousSelectedRow because JTable's default Enter
                            // binding moves the selection down before keyTyped fires, so
                            // selectedRow already points at the next row.
                            customerDetails(previousSelectedRow);
                            nationalAccountCustomersTable.setCursor(Cursor.getDefaultCursor()); 
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
                        }
                    }
                }
            }
        );
    }
    
    private void setColumnSizes()
    {
        TableColumn column = null;
        column = nationalAccountCustomersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
    }
    
    private void setColumnCells()
    {
        TableCellRenderer headerRenderer = nationalAccountCustomersTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("National Account Sites");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        // A new renderer is built on each call because every reload replaces the column objects
        // that held the old one.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Site name"); 
        renderer.setHorizontalAlignment(JLabel.LEFT);
        nationalAccountCustomersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }
    
    /**
     * Moves the row's top-left corner to the viewport origin, so the row appears at the top of the
     * view instead of scrolling as little as possible.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = nationalAccountCustomersTableScrollPane.getViewport();
        Rectangle rect = nationalAccountCustomersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }
    
    private void editCell(final int row, final int column) 
    {
        // Deferred to the event queue so that selection, editing and focus happen after the
        // current event has finished.
        EventQueue.invokeLater(
            new Runnable() 
            {
                public void run() 
                {
                    nationalAccountCustomersTable.clearSelection();
                    nationalAccountCustomersTable.addRowSelectionInterval(row, row);
                    nationalAccountCustomersTable.editCellAt(row, column);
                    nationalAccountCustomersTable.requestFocus();
                    ((DefaultCellEditor)nationalAccountCustomersTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        );
    }    
    
    /**
     * Works out Previous and Next flags from the row's position and hands the row plus its
     * customer ID to a new CustomerDetails window built with this panel.
     */
    private void customerDetails(int rowID) throws Exception
    {
        if (rowID < 0)
            rowID = 0;
        // On an empty table, row 0 does not exist and Vector.elementAt throws, and the caller's
        // dialog reports it.
        long customerID = ((Long)nationalAccountCustomersModel.getKeyValueAt(rowID, 0)).longValue();
        boolean enablePrevious = true;
        boolean enableNext = true;
        // With 5 rows, row 0 gives previous=false, next=true and row 4 gives previous=true,
        // next=false; a single row disables both.
        if  (rowID == 0)
            enablePrevious = false;
        if  (rowID == (nationalAccountCustomersModel.getRowCount() - 1))
            enableNext = false;
        try
        {
            CustomerDetails customerDetails = new CustomerDetails(this);
            customerDetails.find(rowID, customerID, enablePrevious, enableNext);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * Rereads the customer's address so the list shows the current display name; if no customer
     * row is found, the name passed in is shown unchanged.
     */
    public void customerSaved(Integer rowId, Long customerID, String customerName, String address, String contactDetails, String customerType) throws Exception
    {
        // Reread customer details in case name/address has changed
        String query =  " select tblAddress.Line1," +
                        "        tblAddress.Line2," +
                        "        tblAddress.Line3," +
                        "        tblAddress.Town," +
                        "        tblAddress.County," +
                        "        tblAddress.Postcode," +
                        "        tblAddress.Country" +
                        " from   tblCustomer left join tblAddress on" +   
                        "     tblAddress.ID = tblCustomer.AddressID" +
                        " where  tblCustomer.ID = " + customerID.longValue();
        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                String addressLine1     = resultSet.getString(1);
                String addressLine2     = resultSet.getString(2);
                String addressLine3     = resultSet.getString(3);
                String addressTown      = resultSet.getString(4);
                String addressCounty    = resultSet.getString(5);
                String addressPostcode  = resultSet.getString(6);
                String addressCountry   = resultSet.getString(7);
                customerName = Params.getCustomerName(customerName, addressLine1, addressTown, addressPostcode);
            }
            resultSet.close();   
        }
        catch (SQLException ex)
        {
            // The SQLException is wrapped so that its SQL state and vendor error code appear in
            // the message shown to the user.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // setValueAt marks the row modified and save then clears that mark, so modified() reports
        // false afterwards.
        nationalAccountCustomersModel.setValueAt(customerName, rowId, 0);
        save();
    }
    
    /**
     * Steps one row back: rowIdParam 3 selects row 2 with both buttons enabled, and rowIdParam 1
     * selects row 0 with Previous disabled. Next stays enabled because the row just left still
     * follows.
     */
    public void previousRecord(CustomerDetails details, Integer rowIdParam) throws Exception
    {
        int rowId = rowIdParam.intValue() - 1;
        nationalAccountCustomersTable.clearSelection();
        // A rowIdParam of 0 gives -1, which addRowSelectionInterval rejects with an exception.
        nationalAccountCustomersTable.addRowSelectionInterval(rowId, rowId);
        long customerID = ((Long)nationalAccountCustomersModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enablePrevious = true;
        if  (rowId == 0)
            enablePrevious = false;
        details.find(rowId, customerID, enablePrevious, true);
    }

    /**
     * Steps one row forward. Next is disabled once the new row is the last one, for example row 4
     * of 5, and Previous stays enabled because the row just left lies before it.
     */
    public void nextRecord(CustomerDetails details, Integer rowIdParam) throws Exception
    {
        int rowId = rowIdParam.intValue() + 1;
        nationalAccountCustomersTable.clearSelection();
        nationalAccountCustomersTable.addRowSelectionInterval(rowId, rowId);
        long customerID = ((Long)nationalAccountCustomersModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enableNext = true;
        if  (rowId == (nationalAccountCustomersModel.getRowCount() - 1))
            enableNext = false;
        details.find(rowId, customerID, true, enableNext);
    }
    
    public void init()
    {
    }
    
    /**
     * Empties the table and forgets the account; the column setup is reapplied because the model's
     * change event rebuilds the columns.
     */
    public void clear()
    {
        nationalAccountID = 0;
        nationalAccountCustomersModel.clear();
        setColumnSizes();
        setColumnCells();
    }
    
    public void find(long nationalAccountID)
    {
        this.nationalAccountID = nationalAccountID;
        find();
    }
    
    /**
     * Reloads the rows for the current nationalAccountID and sortDirection, then selects row 0 if
     * there are rows, which also sets selectedRow to 0 through the selection listener.
     */
    public void find()
    {
        try
        {
            nationalAccountCustomersModel.executeQuery();
            setColumnSizes();
            setColumnCells();
        }
        catch (Exception e)
        {
            // Errors are shown rather than thrown, and the first-row selection still runs
            // afterwards.
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        if (nationalAccountCustomersModel.getRowCount() > 0)
            nationalAccountCustomersTable.addRowSelectionInterval(0, 0);  
    }
    
    public void add()
    {
    }

    /**
     * Records the account ID, then saves through the private save.
     */
    public void save(long nationalAccountID) throws Exception
    {
        this.nationalAccountID = nationalAccountID;
        save();
    }
    
    private void save() throws Exception
    {
        // Stops any active edit first so that a pending cell value reaches the model before the
        // modified list is cleared.
        if (nationalAccountCustomersTable.isEditing())
            ((DefaultCellEditor)nationalAccountCustomersTable.getCellEditor()).stopCellEditing();             
        try 
        { 
            // The model's save only empties its modified-row list and writes nothing to the
            // database.
            nationalAccountCustomersModel.save();
        }
        catch (Exception e)
        {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }
    
    public void delete() throws Exception
    {
    }
    
    public boolean modified()
    {
        return nationalAccountCustomersModel.modified();
    }
    
    public int getRowCount()
    {
        return nationalAccountCustomersModel.getRowCount();
    }
    
    public void dialogClosed()
    {
        requestFocus();
    }    

    /**
     * Holds the parallel vectors rows and keys: index i in rows holds a one-element vector with
     * the display name, and the same index in keys holds a one-element vector with the customer ID
     * as a Long.
     */
    class NationalAccountCustomersModel extends AbstractTableModel 
    {
        String query;
        String countQuery;
        /**
         * Shared by executeQuery and checkDBRow, each of which opens and closes it within a single
         * call.
         */
        ResultSet resultSet;
        String[] columnNames = {"Site"};
        Vector rows = new Vector();
        Vector keys = new Vector();
        /**
         * Integer row indices changed through setValueAt since the last load, clear or save, each
         * held once.
         */
        Vector modifiedRows = new Vector();
        
        public NationalAccountCustomersModel()
        {
        }

        public void executeQuery() throws Exception
        {
            // Fresh vectors are created before the query, so a failed query leaves the model
            // empty.
            rows = new Vector(); 
            keys = new Vector();
            modifiedRows = new Vector();
            query = " select tblCustomer.ID,\t" +
                    "     tblCustomer.TradingName," +
                    "        tblAddress.Line1," +
                    "        tblAddress.Line2," +
                    "        tblAddress.Line3," +
                    "        tblAddress.Town," +
                    "        tblAddress.County," +
                    "        tblAddress.Postcode," +
                    "        tblAddress.Country" +
                    " from   (tblNationalAccount left join tblCustomer on" + 
                    "     tblCustomer.HOCustomerID = tblNationalAccount.HOCustomerID) left join tblAddress on" +  
                    "     tblAddress.ID = tblCustomer.AddressID" +
                    " where  tblNationalAccount.ID = " + nationalAccountID;
            // Only column 0 can be sorted, ordering by trading name in the chosen direction.
            if (sortColumn == 0)
                query = query + " order by tblCustomer.TradingName " + sortDirection;     
            try
            { 
                Object newRow;
                Object newKey;
                // Params.db_statement is a shared Statement; executing on it closes any result set
                // that statement still has open.
                resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next())
                {
                    // The left join from tblNationalAccount returns a row even when no customer
                    // matches. getLong then gives 0 for the NULL ID and the name stays null, so
                    // the table shows one blank row keyed 0.
                    long ID                 = resultSet.getLong(1);
                    String customerName     = resultSet.getString(2);
                    String addressLine1     = resultSet.getString(3);
                    String addressLine2     = resultSet.getString(4);
                    String addressLine3     = resultSet.getString(5);
                    String addressTown      = resultSet.getString(6);
                    String addressCounty    = resultSet.getString(7);
                    String addressPostcode  = resultSet.getString(8);
                    String addressCountry   = resultSet.getString(9);
                    // A null trading name skips trimming and Params.getCustomerName and is stored
                    // as null.
                    if (customerName != null)
                        customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
                    newRow = new Vector();
                    ((Vector)newRow).addElement(customerName);
                    rows.addElement(newRow); 
                    newKey = new Vector();
                    ((Vector)newKey).addElement(new Long(ID));
                    keys.addElement(newKey); 
                }   
                resultSet.close();  
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // A null event makes JTable treat the change as a structure change and recreate its
            // columns; any exception from a listener is discarded.
            try { fireTableChanged(null); } catch (Exception e) {}
        } 
        
        public void clear()
        {
            rows = new Vector();
            keys = new Vector();     
            modifiedRows = new Vector();
            try { fireTableChanged(null); } catch (Exception e) {}                   
        }
        
        public void addRow(int rowId)
        {
        }
        
        public void deleteRow(int rowId) throws Exception
        {
        }
    
        public void save() throws Exception
        {
            modifiedRows = new Vector();
        }
        
        /**
         * Returns true only when tblCustomer holds a row with this row's key ID, and false when
         * the key is null; "select 0" just tests existence.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null)
            {
                long ID = ((Integer)getKeyValueAt(rowId, 0)).longValue();
                try
                { 
                    String query =  " select 0 from   tblCustomer" +
                                    " where  ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();  
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }
        
        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }
        
        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public String getColumnName(int column)
        {
            // A null entry in columnNames is shown as an empty header.
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }

        @Override
        public Class getColumnClass(int column)
        {
            if (column == 0)
                return String.class;
            else
                return Object.class;
        }        

        /**
         * Every cell is read-only, so the table can't start an edit itself.
         */
        public boolean isCellEditable(int row, int column)
        {
            if (column == 0)
                return false;           
            else
                return false; 
        }

        /**
         * The row index must lie within the loaded keys or Vector.elementAt throws; aColumn is 0
         * for the customer ID.
         */
        public Object getKeyValueAt(int aRow, int aColumn) 
        {
            Vector key = (Vector)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        
        public Object getValueAt(int aRow, int aColumn)
        {
            Vector row = (Vector)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Changes a key in place without firing an event or marking the row modified.
         */
        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector keyRow = (Vector)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }    

        /**
         * Adds the row to modifiedRows only when it is not there yet, so setting row 2 twice
         * records 2 once. It then fires a single-cell update, which keeps the column renderers.
         */
        public void setValueAt(Object value, int row, int column)
        {
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));
            Vector dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value, column); 
            fireTableCellUpdated(row, column);
        }
        
        public boolean modified()
        {
            // True once any row has been changed through setValueAt since the last executeQuery,
            // clear or save.
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }  
    }
}
