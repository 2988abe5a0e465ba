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

/**
 * POS (Point-Of-Sale) Kit Stock
 * 
 */

class POSKitStock extends JPanel implements KeyListener {
    private POSKitStockModel posKitStockModel = new POSKitStockModel();
    private JTable           posKitStockTable = new JTable(posKitStockModel);
    private JScrollPane      posKitStockTableScrollPane = new JScrollPane(posKitStockTable);
    
    private JButton          navigateBack;
    private JButton          navigateForward;
    private JLabel           navigateLabel = new JLabel();
   
    private POSKitStockSearchDetails posKitStockSearchDetails;
    
    private String           whereClause = null;
    
    /* Column to sort by */
    private int              sortColumn = 0;
    private String           sortDirection = "asc";
    
    private KeyEvent         lastKeyEvent;
    private int              selectedRow = 0;
    private int              previousSelectedRow = 0;

    POSKitStock() {
        super();

        resultsTable();
        
        JPanel navigationPanel = setupNavigationPanel();
        
        setLayout(new BorderLayout(0,10));
        
        add(posKitStockTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        
        setBorder(new EmptyBorder(10,5,5,5));
    }
    
    private void resultsTable() {
        posKitStockTable.setPreferredScrollableViewportSize(new Dimension(680, 480));
        posKitStockTableScrollPane.setPreferredSize(new Dimension(690, 500));
        setColumnSizes();
        setColumnCells();
        posKitStockTable.setShowHorizontalLines(false);
        
        /* Table Header */
        
        JTableHeader th = posKitStockTable.getTableHeader();
        
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel m = posKitStockTable.getColumnModel();
                int viewColumn = m.getColumnIndexAtX(e.getX());
                int column = posKitStockTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the column already sorted on flips the direction. Clicking another
                    // column starts at ascending.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    }
                    else
                        sortDirection = "asc";
                    sortColumn = column;
                    // Sorting reloads from the first page, with the current filter kept.
                    posKitStockSearch();
                }
           }
        });
        
        /* Track Selected (single clicked) Row */
        
        posKitStockTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex gives -1 when the selection is cleared. posKitStockDetails
                // treats a negative row as row 0.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });
        
        /* Double Click (Mouse) listener */

        posKitStockTable.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	            if (e.getClickCount() == 2) {
	                try {
                        posKitStockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        posKitStockDetails(selectedRow);
                        posKitStockTable.setCursor(Cursor.getDefaultCursor());
	                } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	                }
	            }
            }
        });
        
        /* Return Key Listener */
        
        posKitStockTable.addKeyListener( new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        posKitStockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Enter is handled on keyTyped, after the table's own Enter binding has
                        // already moved the selection down one row. The row selected before that
                        // move is the one opened.
                        posKitStockDetails(previousSelectedRow);
                        posKitStockTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }); 
    }
    
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        
        /* Button Properties */
        
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        
        navigateLabel.setForeground(Color.black);
        
        navigateBack.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                 try {
                     navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     posKitStockModel.previousRecordSet();
                     navigateBack.setCursor(Cursor.getDefaultCursor());
                     setColumnSizes();
                     setColumnCells();
                     // A page load clears the selection, so the first row of the new page is
                     // selected again.
                     posKitStockTable.addRowSelectionInterval(0, 0);
                     posKitStockTable.requestFocus();
                    // Back stays enabled only while the page does not start at record 1; Forward
                    // stays enabled until the last record is loaded.
                    if (posKitStockModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (posKitStockModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
             } catch (Exception e) {
                JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
             }
            }
        });
        
        navigateForward.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                 try {
                     navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     posKitStockModel.nextRecordSet();
                     navigateForward.setCursor(Cursor.getDefaultCursor());
                     setColumnSizes();
                     setColumnCells();
                     posKitStockTable.addRowSelectionInterval(0, 0);
                     posKitStockTable.requestFocus();
                    if (posKitStockModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (posKitStockModel.getEndOfRecords())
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
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        
        return navPanel;
    }
    
    private void setColumnSizes() {
        /* Set column sizes and the Table Header Height */
        
        TableColumn column = null;
        
        // Widths are model columns 0 to 2 in order: 360 + 220 + 80 = 660, which fits in the
        // 680-wide viewport.
        column = posKitStockTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(360); 
        
        column = posKitStockTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(220); 
        
        column = posKitStockTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80); 

        JTableHeader header = posKitStockTable.getTableHeader();
        
        // A height of 32 leaves room for the two-line "Total Quantity / Free Stock" header.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }
    
    private void setColumnCells() {
        /* Set Table Header Attributes */
        
        TableCellRenderer headerRenderer = posKitStockTable.getTableHeader().getDefaultRenderer();
    
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Kit Stock");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        
        /* Set Cell Attributes */
        
        MyDefaultCellRenderer renderer;
        
        /* POS kit cells */
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("POS kit");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        posKitStockTable.getColumnModel().getColumn(0).setCellRenderer(renderer); 
        
        /* Warehouse cells */
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Warehouse");
        renderer.setHorizontalAlignment(SwingConstants.LEFT); 
        posKitStockTable.getColumnModel().getColumn(1).setCellRenderer(renderer); 
        
        /* TotalQuantity cells */
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total quantity in stock");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT); 
        posKitStockTable.getColumnModel().getColumn(2).setCellRenderer(renderer); 
    }
    
    /** Scroll the specified table row into view.
     *     
     *  @param     row       Row number
     */
     
    private void scrollRowToVisible(int row) {
        JViewport viewport = posKitStockTableScrollPane.getViewport();
        Rectangle rect = posKitStockTable.getCellRect(row, 0, true);
        // The row's top-left corner becomes the viewport origin, so the row shows at the top of
        // the view.
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }
    
    /** Show the details associated with the specified POS Kit Stock table row.
     *  
     *  @param     rowID        The POS Kit Stock table <i>key</i> row ID. *Zero based*
     *  
     *  @throws    Exception    if any error occurs whilst retrieving the
     *                          POS Kit Stock information from the database.
     */
     
    public void posKitStockDetails(Integer rowID) throws Exception {
        posKitStockDetails(rowID.intValue());
    }
    
    /** Show the details associated with the specified POS Kit Stock table row.
     *  
     *  @param     rowID        The POS Kit Stock table <i>key</i> row ID. *Zero based*
     *  
     *  @throws    Exception    if any error occurs whilst retrieving the
     *                          POS Kit Stock information from the database.
     */
     
    public void posKitStockDetails(int rowID) throws Exception {
        // A negative row, such as -1 from an empty selection, is clamped to the first row. If the
        // table is empty, getKeyValueAt throws, and the mouse and Enter handlers show that error
        // in a dialog.
        if (rowID < 0) rowID = 0;
       
        /* Retrieve the Primary Key from the POS Kit Stock table */
        
        long posKitStockID = (Long) posKitStockModel.getKeyValueAt(rowID, 0);
        
        /* Initially assume that ALL possible navigation buttons should be enabled */
        
        boolean enablePrevious = true;
        boolean enableNext = true;
        
        /* Then check if we are currently on the FIRST, or LAST row selected... */
        /* If so, disable the Navigation Previous/Next button                   */
        
        if (rowID == 0) enablePrevious = false;
        // First and last here mean within the loaded page only. Moving to another page is done
        // with the navigation buttons.
        if (rowID == posKitStockModel.getRowCount() -1) enableNext = false;
        
        try {
            /* Create a POS Kit Stock Details frame */
            
            POSKitStockDetails posKitStockDetails = new POSKitStockDetails(this);
            posKitStockDetails.find(rowID, posKitStockID, enablePrevious, enableNext);
        } catch (Exception e) {
            throw e;
        }
    }
    
    /** Method to record additional POS Kit Stock.
     * 
     *  <p>If one or more rows are selected, the new POS Kit Stock row is
     *  added <i>below</i> the first row selected. Otherwise the new row is added
     *  to the top of the table.
     * 
     *  <p>The Table Column sizes are also set. The new POS Kit Stock row is
     *  then selected and scrolled into view.
     *  
     *  @param     posKitStockID   The new POS Kit Stock <i>key</i> ID
     *  @param     posKit       Name of the POS kit
     *  @param     warehouse    Name of the warehouse
     *  @param     totalQuantity      Total quantity in stock
     *  
     *  @return    Integer     The row the POS Kit Stock was added at. *Zero based*
     *  
     *  @throws    Exception   if the POS Kit Stock cannot be saved.
     */
     
    public Integer posKitStockAdded(
        Long posKitStockID,
        String posKit,
        String warehouse,
        String totalQuantity) throws Exception{
        
        int rowId = 0;
        
        /* find the first selected posKitStock table row... */
        
        if (posKitStockTable.getSelectedRowCount() > 0) {
            // getSelectedRow gives the lowest selected index, so the new row goes directly below
            // it. With nothing selected, rowId stays 0 and the row goes on top.
            rowId = posKitStockTable.getSelectedRow();
            rowId++;
        }
        
        /* add new posKitStock row to the table model */
        
        posKitStockModel.addRow(rowId);
        // addRow fires a structure change, so sizes and renderers must be reapplied before the new
        // row is filled in.
        setColumnSizes();
        setColumnCells();      
        // The key is set apart from the displayed values so that posKitStockDetails and checkDBRow
        // can find the ID for this row.
        posKitStockModel.setKeyValueAt(posKitStockID, rowId, 0);
        posKitStockModel.setValueAt(posKit, rowId, 0);
        posKitStockModel.setValueAt(warehouse, rowId, 1);
        posKitStockModel.setValueAt(totalQuantity, rowId, 2);
        
        /* Select the new posKitStock row */
        
        posKitStockTable.addRowSelectionInterval(rowId, rowId);
        // The structure change in addRow cleared the selection, so the new row is now the only row
        // selected.
        scrollRowToVisible(rowId);

        save();

        /* Return row number POS Kit Stock was added */
        
        return new Integer(rowId);
    }
    
    /** Method to save POS Kit Stock table modifications.
     * 
     *  @param     rowId       POS Kit Stock table row to save
     *  @param     posKitStockID   POS Kit Stock <i>key</i> ID
     *  @param     posKit       Name of the POS kit
     *  @param     warehouse    Name of the warehouse
     *  @param     totalQuantity      Total quantity in stock
     *  
     *  @throws    Exception   if the POS Kit Stock cannot be saved.
     */
     
    public void posKitStockSaved(
        Integer rowId,
        Long posKitStockID,
        String posKit,
        String warehouse,
        String totalQuantity) throws Exception{
        
        /* Store the POS Kit Stock table modifications */
        
        posKitStockModel.setValueAt(posKit, rowId, 0);
        posKitStockModel.setValueAt(warehouse, rowId, 1);
        posKitStockModel.setValueAt(totalQuantity, rowId, 2);
        
        save();
    }

    /** Method called from the POS Kit Stock Details frame, to retrieve, and
     *  display, the previous POS Kit Stock record.
     *  
     *  @param     details     Calling POS Kit Stock Details frame
     *  @param     rowIdParam  The current POS Kit Stock record POS Kit Stock Details frame is displaying.
     *                         *Zero based*
     *  
     *  @throws    Exception   if an error occurs whilst displaying the previous POS Kit Stock record
     */
     
    public void previousRecord(POSKitStockDetails details, Integer rowIdParam) throws Exception {
        // The caller must only ask for this when a previous row exists in the page; rowIdParam 0
        // would give row -1 here.
        int rowId = rowIdParam.intValue() - 1;
        
        /* Reset the POS Kit Stock table row selection, AND select the previous row */
        posKitStockTable.clearSelection();
        // The previous row always has a row after it, so the Next button is passed true below.
        posKitStockTable.addRowSelectionInterval(rowId, rowId);
        
        /* Retrieve the POS Kit Stock table POS Kit Stock ID */
        
        long posKitStockID = (Long)posKitStockModel.getKeyValueAt(rowId, 0);
        
        /* Preset enabling the Navigation Previous to true */
        
        boolean enablePrevious = true;
        
        /* If we are currently on the FIRST row, disable the Navigation Previous button */
        
        if (rowId == 0) enablePrevious = false;

        /* Show the previous POS Kit Stock record */
        
        details.find(rowId, posKitStockID, enablePrevious, true);
    }
    
    /** Method called from the POS Kit Stock Details frame, to retrieve, and
     *  display, the next POS Kit Stock record.
     *  
     *  @param     details     Calling POS Kit Stock Details frame
     *  @param     rowIdParam  The current POS Kit Stock record POS Kit Stock Details frame is displaying.
     *                         *Zero based*
     *  
     *  @throws    Exception   if an error occurs whilst displaying the next POS Kit Stock record
     */

    public void nextRecord(POSKitStockDetails details, Integer rowIdParam) throws Exception {
        // The caller must only ask for this when a next row exists in the page. The row moved away
        // from is before this one, so Previous is passed true below.
        int rowId = rowIdParam.intValue() + 1;
        
        /* Reset the POS Kit Stock table row selection, AND select the next row */
        posKitStockTable.clearSelection();
        posKitStockTable.addRowSelectionInterval(rowId, rowId);
        
        /* Retrieve the POS Kit Stock table POS Kit Stock ID */
        
        long posKitStockID = (Long)posKitStockModel.getKeyValueAt(rowId, 0);
        
        /* Preset enabling the Navigation Forward to true */
        
        boolean enableNext = true;
        
        /* If we are currently on the LAST row, disable the Navigation Forward button */
        
        if (rowId == posKitStockModel.getRowCount() -1) enableNext = false;
        
        /* Show the next POS Kit Stock record */
        
        details.find(rowId, posKitStockID, true, enableNext);
    }
    
    /** Not used */
    
    public void keyPressed(KeyEvent ke) {
    }
    
    /** Not used */
    
    public void keyReleased(KeyEvent ke) {
    }
    
    /** Keyboard <i>enter</i> handler to initiate a Find operation */
    
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
            // Enter typed on the panel starts the Find action.
            Params.navigation.actionFind();
        }
    }
    
    /** Initialize the POS Kit Stock table from the database */
    
    public void init() {
        posKitStockSearch();
    }
    
    public void clearFilter() {    
    }
    
    /** Clear the POS Kit Stock table results */
    
    public void clear() {
        // Clearing the filter means the next plain search returns all records.
        whereClause = null;
        posKitStockModel.clear();     
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /** Display the POS Kit Stock Search Details frame */
    
    public void find() {
        // The search frame is created once and reused, so it keeps its entries between finds.
        if (posKitStockSearchDetails == null)
            posKitStockSearchDetails = new POSKitStockSearchDetails(this);
        posKitStockSearchDetails.show();
    }
    
    /** Repopulate the POS Kit Stock results table using the specified query filter
     * 
     *  @param     whereClause      Query filter
     */
     
    public void posKitStockSearch(String whereClause) {
        this.whereClause = whereClause;
        posKitStockSearch();
    }
    
    /** Repopulate the POS Kit Stock results table using the current query filter */
    
    public void posKitStockSearch() {     
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        posKitStockTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try {
            posKitStockModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        setColumnSizes();
        setColumnCells();
                
        // An empty result hides the navigation controls and sets a status message instead of
        // selecting a row.
        if (posKitStockModel.getRowCount() < 1) {
            posKitStockModel.clear();
            
            posKitStockModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            
            Params.navigation.setStatus("No matching entries found");
        } else {   
            // The reload cleared the selection, so the first row is selected and focused.
            posKitStockTable.addRowSelectionInterval(0, 0);
            posKitStockTable.requestFocus();
             
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);    
             
            // A fresh search always starts at record 1, so there is no previous page.
            navigateBack.setEnabled(false);

            navigateForward.setEnabled(!posKitStockModel.getEndOfRecords());
        }
        
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        posKitStockTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }
    
    /** Add a new POS Kit Stock row to the table */
    
    public void add() {
        if (posKitStockTable.isEditing()) {
            ((DefaultCellEditor)posKitStockTable.getCellEditor()).stopCellEditing();
        }
        
        /* Create a POS Kit Stock Details frame */
        
        POSKitStockDetails posKitStockDetails = new POSKitStockDetails(this);
        posKitStockDetails.add();
    }

    /** Edit the specified cell of the POS Kit Stock table.
     * 
     *  @param     row       The cell row to edit
     *  @param     column    The cell column to edit
     */
    
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                posKitStockTable.clearSelection();
                posKitStockTable.addRowSelectionInterval(row, row);
                posKitStockTable.editCellAt(row, column);
                posKitStockTable.requestFocus();
                ((DefaultCellEditor)posKitStockTable.
                    getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }
    
    public void save() throws Exception {
    }

    public void delete() throws Exception{
    }

    public boolean modified() {
        return false;
    }

    public void dialogClosed() {
        requestFocus();
    }

    public void refreshRows() throws Exception {
    }
    
    /** An AbstractTableModel holding the POS Kit Stock table data */
    
    class POSKitStockModel extends AbstractTableModel {
        String query;
        String countQuery;
        ResultSet resultSet;
        String [] columnNames = {
            "<html><div align=center><small>POS Kit</small></div></html>",
            "<html><div align=center><small>Warehouse</small></div></html>",
            "<html><div align=center><small>Total Quantity<br>Free Stock</small></div></html>"};
            
        /**
         * rows holds the three displayed values per row and keys holds the ID per row. The two
         * must keep the same length and order, because a row index is used in both.
         */
        Vector rows = new Vector();
        Vector keys = new Vector();
        
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based record numbers for the page shown,
         * counted over the whole sorted result. numCurrentSetRows is how many rows that page
         * holds.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size. loadRecordSet reads at most this many rows per page.
         */
        int numRecordSetRows = 200;
        
        public POSKitStockModel() {
            super();
        }
        
        public void executeQuery() throws Exception {
            query = " select tblPOSKitStock.ID,"
                  + "\t     tblPOSKit.Name,"
                  + "        tblWarehouse.Name,"
                  + "        tblPOSKitStock.TotalQuantity"
                  + " from   (tblPOSKitStock left join tblPOSKit on"
                  + "     tblPOSKit.ID = tblPOSKitStock.POSKitID) left join tblWarehouse on"
                  + "     tblWarehouse.ID = tblPOSKitStock.WarehouseID";
                
            countQuery = " select count(*)"
                       + " from   (tblPOSKitStock left join tblPOSKit on"
                       + "     tblPOSKit.ID = tblPOSKitStock.POSKitID) left join tblWarehouse on"
                       + "     tblWarehouse.ID = tblPOSKitStock.WarehouseID";
                
            // whereClause is appended as given to both statements. It must start with its own
            // leading space and keyword, because the base text ends without one.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }
            
            // sortColumn is a model column index from 0 to 2; any other value leaves the query
            // unordered. Sorting happens in the database, so paging follows the chosen order.
            if (sortColumn == 0) query += " order by tblPOSKit.Name " + sortDirection;
            if (sortColumn == 1) query += " order by tblWarehouse.Name " + sortDirection;
            if (sortColumn == 2) query += " order by tblPOSKitStock.TotalQuantity " + sortDirection;
            
            try {
                // If the count fails the error is shown and loading still goes ahead. numRecords
                // then keeps its previous value.
                getNumRecords();
            } catch (Exception ex) {
                 JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
            }
            
            // The paging state must be reset before nextRecordSet runs. Otherwise a stale
            // endOfRecords makes it return without loading, and a stale lastRecordSetRow makes it
            // skip rows.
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
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
                    "] Database error code:" + ex.getErrorCode());
            }
        }
        
        public void nextRecordSet() throws Exception {
            if (endOfRecords) return;
            // If pending changes are not saved, the current rows are left untouched and no page is
            // loaded.
            if (!Params.navigation.saveModifications()) return;
            rows = new Vector();
            keys = new Vector();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
                    "] Database error code:" + ex.getErrorCode());
            }
            // The query runs again for every page and the rows already shown are skipped by
            // stepping the cursor. After this loop firstRecordSetRow is lastRecordSetRow + 1; with
            // 200 rows shown it skips 200 rows and the next page starts at record 201.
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
            // Each page closes its result set; the next page opens a new one.
            resultSet.close();
        }
        
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) return;
            if (!Params.navigation.saveModifications()) return;
            rows = new Vector();
            keys = new Vector();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
                    "] Database error code:" + ex.getErrorCode());
            }
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Rewinds to the page before the one shown. Showing 401 to 450 (last 450, current
                // 50) skips 450 - 250 = 200 rows, so 201 to 400 loads. Showing 201 to 400 skips
                // 400 - 400 = 0, so the first page reloads with firstRecordSetRow left at 1.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                
                // lastRecordSetRow is cumulative, and loadRecordSet adds one per row loaded. It
                // must go back to the row before the new page first; 450 becomes 200 here and then
                // 400 after the load.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }
        
        private void loadRecordSet() throws Exception {
            LightNumberField totalQuantity = new LightNumberField();
            
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                long ID = resultSet.getLong(1);
                String posKit = resultSet.getString(2);
                String warehouse = resultSet.getString(3);
                // getInt returns 0 for a SQL NULL quantity, so a missing quantity shows as a
                // formatted zero. The formatted text is stored, which makes column 2 hold a
                // String.
                totalQuantity.setNumber(resultSet.getInt(4));
                
                // Surrounding spaces are removed from the names; a null name from the left joins
                // is kept as null.
                if (posKit != null) posKit = posKit.trim();
                if (warehouse != null) warehouse = warehouse.trim();
                
                Vector newRow = new Vector();
                newRow.addElement(posKit);
                newRow.addElement(warehouse);
                newRow.addElement(totalQuantity.getText());
                rows.addElement(newRow);
                
                Vector newKey = new Vector();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);
                
                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // A full page can still be the last one, so one extra row is read to test this.
            // Consuming that row does no harm, because the next page runs the query again.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            
            try {
                // A null event makes JTable treat this as a structure change: it rebuilds the
                // columns from the model and clears the selection. This is why callers reapply
                // column sizes and renderers and reselect a row after every reload.
                fireTableChanged(null);
            } catch (Exception e) { }
            
            // Example: on the second page of 450 records this reads "Records 201 to 400 [of 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
        
        public void clear() {
            rows = new Vector();
            keys = new Vector();

            try {
                fireTableChanged(null);
            } catch (Exception e) { }
        }
        
        public void addRow(int rowId) {
            Vector newRow = new Vector();
            
            // Three placeholders are needed, one per column, because setValueAt replaces an
            // existing element and cannot grow the row.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            
            Vector newKey = new Vector();
            newKey.addElement(null);
            // The key stays null until setKeyValueAt is called. checkDBRow reports such a row as
            // not stored.
            keys.insertElementAt(newKey, rowId);
            
            try {
                fireTableChanged(null);
            } catch (Exception e) { }
        }
        
        public void deleteRow(int rowId) throws Exception {
        }
        
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            
            // A row without a key returns false without querying. Otherwise the result is true
            // only when that ID still exists in tblPOSKitStock.
            if (getKeyValueAt(rowId, 0) != null) {
                long posKitStockID = (Long)getKeyValueAt(rowId, 0); 
                                    
                try {
                    String query = " select 0"
                                 + " from   tblPOSKitStock"
                                 + " where  ID = " + posKitStockID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true ;
                    }
                    resultSet.close();
                }
                catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
                        "] Database error code:" + ex.getErrorCode());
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
         * Returns the total count from countQuery, not the page size. It fills the "[of N]" part
         * of the navigation label.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }
        
        public boolean getEndOfRecords() {
            return endOfRecords;
        }
        
        public int getColumnCount() {return columnNames.length;}
        public int getRowCount() { return rows.size(); }
        
        public String getColumnName(int column) {
            // A null heading shows as an empty string.
            if (columnNames[column] != null) return columnNames[column];
            else return "";
        }
        
        public Class getColumnClass(int column) {
            if (column == 0) return String.class;
            else if (column == 1) return String.class;
            else if (column == 2) return String.class;
            return Object.class;
        }
        
        public boolean isCellEditable(int row, int column) {
            // No cell can be edited in place; changes go through the details frame.
            return false;
        }
        
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector key = (Vector)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        
        public Object getValueAt(int aRow, int aColumn) {
            Vector row = (Vector)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector keyRow = (Vector)keys.elementAt(row);
            // Keys are not displayed, so no table event is fired here.
            keyRow.setElementAt(value, column);
        }

        public void setValueAt(Object value, int row, int column) {
            Vector dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Only the changed cell is repainted, and the column setup stays in place.
            fireTableCellUpdated(row, column);
        }
    };
}
