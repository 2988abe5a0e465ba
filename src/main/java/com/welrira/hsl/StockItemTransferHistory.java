package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FlowLayout;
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

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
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

class StockItemTransferHistory extends JPanel {
    
    private Object parent;

    private JFrame parentFrame;

    private long stockItemID;

    private StockItemTransferHistoryModel stockItemTransferHistoryModel = new StockItemTransferHistoryModel();
    private JTable stockItemTransferHistoryTable = new JTable(stockItemTransferHistoryModel);
    private JScrollPane stockItemTransferHistoryTableScrollPane = new JScrollPane(stockItemTransferHistoryTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    // Sort
    private int sortColumn = 1;
    private String sortDirection = "desc";
    private KeyEvent lastKeyEvent;
    
    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------
    StockItemTransferHistory(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        detailBox.add(stockItemTransferHistoryTableScrollPane);
        navigationBox.add(navigationPanel);
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        add(workBox);
    }

    // ########################################################################
    // Private methods for this class.
    // ########################################################################
    /**
     * Initialise the table component. Sets column sizes and renderers.
     * Manages mouse interaction with the results table header.
     */
    private void resultsTable() {
        // Size the results table viewport
        stockItemTransferHistoryTable.setPreferredScrollableViewportSize(new Dimension(750, 300));
        setColumnSizes();
        // Set alignment of columns using custom renderers
        setColumnCells();
        // Disable separators between rows
        stockItemTransferHistoryTable.setShowHorizontalLines(false);

        // Manage mouse events
        JTableHeader th = stockItemTransferHistoryTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            // Sort results table columns in ascending/descending order
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = stockItemTransferHistoryTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = stockItemTransferHistoryTable.convertColumnIndexToModel(viewColumn);
                // A click outside any column gives -1 and is ignored. The view index is converted
                // to a model index so sorting still follows the right field after the user drags
                // columns around.
                if (e.getClickCount() == 1 && column != -1) {
                    // Change the sort direction
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    find();
                }
            }
        });
    }

    /**
     * Initialise the table controls (includes back and forward arrows). Each
     * time the forward arrow is pressed the next set of results is loaded by
     * the table model.
     * 
     * @return The navigation panel configured with buttons and text labels.
     */
    private JPanel setupNavigationPanel() {
        // Create the arrow buttons 
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        // Aesthetics for the label on the navigation buttons 
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Action to execute when the back arrow is pressed
        navigateBack.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    stockItemTransferHistoryModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Now resize the columns and cells to ensure all data is still visible
                    setColumnSizes();
                    setColumnCells();
                    // Postion on the first row of the table
                    stockItemTransferHistoryTable.addRowSelectionInterval(0, 0);
                    stockItemTransferHistoryTable.requestFocus();
                    // Back is usable only when the loaded page does not start at row 1.
                    if (stockItemTransferHistoryModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    // If we are not currently at the end of a results set then enable the next button
                    if (stockItemTransferHistoryModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Action to execute when the forward arrow is pressed
        navigateForward.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    stockItemTransferHistoryModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    // Now resize the columns and cells to ensure all data is still visible
                    setColumnSizes();
                    setColumnCells();
                    // Postion on the first row of the table
                    stockItemTransferHistoryTable.addRowSelectionInterval(0, 0);
                    stockItemTransferHistoryTable.requestFocus();
                    if (stockItemTransferHistoryModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    // If we are not currently at the end of a results set then enable the next button
                    if (stockItemTransferHistoryModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Label to describe the results statistics
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
        // Navigation buttons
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

    /**
     * Defines the preferred size for each column of the results table. The 
     * size of the table header is also defined here.
     * 
     * @see #resultsTable()
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = stockItemTransferHistoryTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(90);
        column = stockItemTransferHistoryTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        column = stockItemTransferHistoryTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(380);
        column = stockItemTransferHistoryTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(100);
        column = stockItemTransferHistoryTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(100);

        JTableHeader header = stockItemTransferHistoryTable.getTableHeader();
        // The header keeps its current width and is 32 pixels tall, enough room for the small HTML
        // labels.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));

    }

    /**
     * Hilight the table headers and records according to the column data type. 
     * Set the tool tip for the table headers.
     * 
     * @see #resultsTable()
     */
    private void setColumnCells() {
        MyDefaultCellRenderer renderer;

        // Table header
        TableCellRenderer headerRenderer = stockItemTransferHistoryTable.getTableHeader().getDefaultRenderer();
        // Header tooltip and centring can only be set when the look and feel supplies a
        // DefaultTableCellRenderer.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Stock Item Transfer History");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // Column 1
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Transfer order number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        stockItemTransferHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Column 2
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        stockItemTransferHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Column 3
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Warehouse");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        stockItemTransferHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        // Column 4
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Cases transferred");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        stockItemTransferHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // Column 5
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Bottles transferred");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        stockItemTransferHistoryTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
    }

    private void scrollRowToVisible(int row) {
        // Offset the current viewport so that the row specified is at the top of the viewport
        JViewport viewport = stockItemTransferHistoryTableScrollPane.getViewport();
        // Scrolls so the given row's cell rectangle is at the top left of the viewport.
        Rectangle rect = stockItemTransferHistoryTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Put the cursor into edit mode in the specified
     * row and column and turn on text insertion.
     */
    private void editCell(int row, int column) {
        // Runs later on the event thread so the selection and editor start after the current event
        // is done. The cast needs the column's editor to be a DefaultCellEditor.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                stockItemTransferHistoryTable.clearSelection();
                stockItemTransferHistoryTable.addRowSelectionInterval(row, row);
                stockItemTransferHistoryTable.editCellAt(row, column);
                stockItemTransferHistoryTable.requestFocus();
                // Give the cell editor component the focus
                ((DefaultCellEditor) stockItemTransferHistoryTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    // ########################################################################
    // Public methods for this class.
    // ########################################################################
    /**
     * Initialise the page ready for user input.
     */
    public void init() {
    }

    /**
     * Clear all data from the page input fields, query table and backing 
     * arrays.
     */
    public void clear() {
        // Setting it to zero means a later find() with no argument queries OldStockItemID 0.
        stockItemID = 0;
        // Clear the results table  
        stockItemTransferHistoryModel.clear();
        setColumnSizes();
        setColumnCells();
        // Ensure the navigation buttons and labels are correct 
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find(long stockItemID) {
        this.stockItemID = stockItemID;
        find();
    }

    private void find() {
        // Get a list from the database based on the query
        try {
            stockItemTransferHistoryModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();

        // Check to see if any records were found. If not empty the tables just
        // in case there was a single record in the results list for the query
        // that was executed.
        if (stockItemTransferHistoryModel.getRowCount() < 1) {
            stockItemTransferHistoryModel.clear();
            stockItemTransferHistoryModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        } else {
            // Row 0 exists here because the row count is at least 1.
            stockItemTransferHistoryTable.addRowSelectionInterval(0, 0);
            stockItemTransferHistoryTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A fresh query always starts on page one, so going back is disabled. Forward stays as
            // it was unless more rows may follow.
            navigateBack.setEnabled(false);
            if (!stockItemTransferHistoryModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing; records cannot be added to this history.
     */
    public void add() {
    }

    /**
     * Does nothing; this history is read only.
     * 
     * @throws Exception Declared for callers that save pages generically.
     */
    public void save() throws Exception {
    }

    /**
     * Does nothing; records cannot be removed from this history.
     * 
     * @throws Exception Declared for callers that delete from pages generically.
     */
    public void delete() throws Exception {
    }
    
    /**
     * True only after setValueAt has recorded an edited row. Each page load or clear() empties
     * that record.
     */
    public boolean modified() {
        return stockItemTransferHistoryModel.modified();
    }

    // ------------------------------------------------------------------------
    // Table model for this class.
    // ------------------------------------------------------------------------

    /**
     * The StockItemTransferHistoryModel is used with an external (to the JTable) scrollbar and navigation
     * controls (back & forward) to allow for optimised handling of large result sets.
     * <br><br>
     * The resultSet cursor is used in combination with the fixed number or rows in a
     * results set to jump straight to the previous or next data set. See the methods
     * {@link #previousRecordSet previousRecordSet()} and {@link #nextRecordSet 
     * nextRecordSet()}
     * <br><br>
     * @see #previousRecordSet()
     * @see #nextRecordSet()
     */
    class StockItemTransferHistoryModel extends AbstractTableModel {

        // Declare a managed database object for the data in the table
        String query;
        String countQuery;
        ResultSet resultSet;
        // Build headers for the results table
        String[] columnNames = {
            "<html><div align=center><small>Transfer Order</small></div></html>",
            "<html><div align=center><small>Date</small></div></html>",
            "<html><div align=center><small>Warehouse</small></div></html>",
            "<html><div align=center><small>Cases Transferred</small></div></html>",
            "<html><div align=center><small>Bottles Transferred</small></div></html>"
        };
        // Rows and column values in a vector of vectors that will be used as
        // column data for the table model.
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // Seperate vector of vector that will hold the keys values for each row 
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        // Vector in which to hold the row number of modified rows 
        Vector<Integer> modifiedRows = new Vector<Integer>();
        // The following members provide some extra stats information for the parent 
        // to use if necessary.
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow is the number, counting from 1, of the first row on the page shown.
         * lastRecordSetRow is the number of the last row read, and 0 means none read yet.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size is fixed at 200 rows per set.
         */
        int numRecordSetRows = 200;

        /**
         * Constructor for the StockItemTransferHistoryModel class.
         */
        public StockItemTransferHistoryModel() {
        }

        /** 
         * Build and execute the query for the stock item of the enclosing panel.
         */
        public void executeQuery() throws Exception {
            // Build the SQL statement.
            query = " select tblTransferOrder.ID, "
                    + "       tblTransferOrder.TransferOrderNumber, "
                    + "       tblTransferOrder.OrderPlacedDate, "
                    + "       tblWarehouse.Name, "
                    + "       tblTransferOrderItem.CasesTransferred, "
                    + "       tblTransferOrderItem.BottlesTransferred "
                    + "from   (tblTransferOrderItem left join tblTransferOrder on "
                    + "    tblTransferOrder.ID = tblTransferOrderItem.TransferOrderID) left join tblWarehouse on "
                    + "    tblWarehouse.ID = tblTransferOrder.WarehouseID "
                    + "where  tblTransferOrderItem.OldStockItemID = " + stockItemID;
            countQuery = " select count(*) "
                    + "from   (tblTransferOrderItem left join tblTransferOrder on "
                    + "    tblTransferOrder.ID = tblTransferOrderItem.TransferOrderID) left join tblWarehouse on "
                    + "    tblWarehouse.ID = tblTransferOrder.WarehouseID "
                    + "where  tblTransferOrderItem.OldStockItemID = " + stockItemID;

            // Only model columns 0 to 4 add an order by. Each value of sortColumn matches one
            // shown column, and the direction text is always "asc" or "desc".
            if (sortColumn == 0) {
                query += " order by tblTransferOrder.TransferOrderNumber " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblTransferOrder.OrderPlacedDate " + sortDirection;
            }
            if (sortColumn == 2) {
                query += " order by tblWarehouse.Name " + sortDirection;
            }
            if (sortColumn == 3) {
                query += " order by tblTransferOrderItem.CasesTransferred " + sortDirection;
            }
            if (sortColumn == 4) {
                query += " order by tblTransferOrderItem.BottlesTransferred " + sortDirection;
            }
            // Obtain the number of records in the full query
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Reset all key statistics controls
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            // Will execute the query and load first N number of records into the model
            try {
                this.nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Gets the total number of records in the query.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        public void nextRecordSet() throws Exception {
            // If we are at the last record get out
            if (endOfRecords) {
                return;
            }
            // Clear the table so records can be added to the top of an empty set 
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // Execute the query to obtain a list of matching transfer records
            try {
                // A new query is run on every page turn, and rows are skipped by calling next()
                // rather than by seeking, so any forward-only result set works.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Point to the correct record row in the result set 
            if (lastRecordSetRow > 0) {
                // The result set is reopened on each page turn and walked from the first row, so
                // page N costs N pages of reads. firstRecordSetRow ends one past lastRecordSetRow,
                // which is the number of the first row on the new page.
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            // Now load the next set of records for the table 
            try {
                this.loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            // Tidy up
            resultSet.close();
        }

        public void previousRecordSet() throws Exception {
            // If we are at the first record get out
            if (firstRecordSetRow == 1) {
                return;
            }
            // Clear the table so records can be added to the top of an empty set 
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // Execute the query to obtain a list of matching transfer records
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Point to the correct record row in the result set 
            if (firstRecordSetRow > 1) {
                // Going back always leaves at least one page after the one loaded, so the forward
                // button must become usable again.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Rewinds to the start of the page before the one shown: with 200-row pages,
                // showing rows 401 to 600 gives lastRecordSetRow 600 and numCurrentSetRows 200, so
                // 400 rows are dropped and 200 rows are skipped, and rows 201 to 400 load next.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // Moves lastRecordSetRow back to the row just before the page about to load,
                // because loadRecordSet adds one for every row it reads. In the example above it
                // becomes 200 and ends at 400.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            // Now load the previous set of records for the table 
            try {
                this.loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            // Tidy up
            resultSet.close();
        }

        private void loadRecordSet() throws Exception {
            // Fetch rows from resultSet and add them to this Vector<Vector<Object>>, 
            // up to numRecordSetRows.  We do it a row at a time, using 
            // a Vector<Vector<Object>>too. 
            LightDateField orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightNumberField casesTransferred = new LightNumberField();
            LightNumberField bottlesTransferred = new LightNumberField();
            numCurrentSetRows = 0;
            // Reads at most numRecordSetRows rows. If the result set runs out first, endOfRecords
            // is set and the loop stops early. A full page with no row after it sets it too.
            do {
                // A closed or empty result set marks the end of the records.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                // Extract field values from the record set
                long transferOrderID = resultSet.getLong(1);
                String transferOrderNumber = resultSet.getString(2);
                orderPlacedDate.setDate(resultSet.getDate(3));
                String warehouseName = resultSet.getString(4);
                casesTransferred.setNumber(resultSet.getInt(5));
                bottlesTransferred.setNumber(resultSet.getInt(6));
                // Text columns may be null from the left joins, so they are trimmed only when
                // present.
                if (transferOrderNumber != null) {
                    transferOrderNumber = transferOrderNumber.trim();
                }
                if (warehouseName != null) {
                    warehouseName = warehouseName.trim();
                }
                // Create a new row with data from the current record
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(transferOrderNumber);
                newRow.addElement(orderPlacedDate.getText());
                newRow.addElement(warehouseName);
                newRow.addElement(casesTransferred.getText());
                newRow.addElement(bottlesTransferred.getText());
                // Add the row to the existing rows
                rows.addElement(newRow);
                // Create a new row with data (keys) from the current record
                Vector<Object> newKey = new Vector<Object>();
                // The transfer order ID is kept in keys, row for row alongside rows, and is never
                // shown in the table.
                newKey.addElement(new Long(transferOrderID));
                // Add the row to the existing keys
                keys.addElement(newKey);
                numCurrentSetRows++;
                // Increment lastRecordSetRow value 
                lastRecordSetRow++;
            } while (numCurrentSetRows != numRecordSetRows);
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // Update the view to reflect the contents of the model
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // Modify the label on the navigation button
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        public void clear() {
            // Clear the table so records can be added to the top of an empty set 
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // Tidy up
            try {
                // Update the view to reflect the contents of the model
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void addRow(int rowId) {
        }

        public void deleteRow(int rowId) throws Exception {
        }

        public void save() throws Exception {
        }

        // ---------------------------------------------------------------------------------------
        // METHODS FOR QUERYING THE STATISTICS OF A RECORD SET
        // ---------------------------------------------------------------------------------------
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

        // ---------------------------------------------------------------------------------------
        // METHODS TO CONFIGURE THE TABLE(S)
        // ---------------------------------------------------------------------------------------
        public int getColumnCount() {
            // The column count is taken from the length of the columnNames[] array
            return columnNames.length;
        }

        public int getRowCount() {
            // One row per transfer order item in the current record set
            return rows.size();
        }

        public String getColumnName(int column) {
            // Every name in columnNames is non-null, so an empty header appears only if an entry
            // is set to null.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            if (column == 3) {
                return String.class;
            }
            if (column == 4) {
                return String.class;
            }
            return Object.class;
        }

        public boolean isCellEditable(int row, int column) {
            // No column of the history is editable
            return false;
        }

        public Object getValueAt(int aRow, int aColumn) {
            // Throws ArrayIndexOutOfBoundsException for a row that is not on the current page.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column) {
            // To ensure we know this row has been modified we 
            // record its row index in modifiedRows  
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // We must inform the view that the table has changed
            // so that we get a repaint
            fireTableCellUpdated(row, column);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
            // Key values are not displayed, so no change notification is fired
        }

        // ---------------------------------------------------------------------------------------
        // CUSTOM METHODS FOR THIS TABLE CLASS
        // ---------------------------------------------------------------------------------------
        // Return true if the model has been edited
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }
    }
}
