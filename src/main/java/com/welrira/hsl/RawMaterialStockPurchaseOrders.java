/*
 * Shows the outstanding purchase order lines for one raw material stock record in a read-only,
 * sortable table that is paged 200 rows at a time. A caller passes a stock ID to find(long), which
 * makes the inner table model build SQL for that stock row's product and warehouse, count the
 * matches, and load the first page. Header clicks change the sort column or direction and reload
 * from page one, while the back and forward buttons re-run the same query and skip rows to reach
 * the adjacent page. Every load fires a full table change, so the panel re-applies column widths
 * and renderers and reselects row 0 after each one. All SQL runs through the shared
 * Params.db_statement, so each result set is read and closed before the next query starts.
 */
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

/**
 * Panel holding the order table above a navigation strip. The stock ID, sort settings and
 * selection are shared between the panel and its inner model, which reads them when it builds its
 * query.
 */
class RawMaterialStockPurchaseOrders extends JPanel
{
    private Object parent;
    private JFrame parentFrame;
    private RawMaterialStockPurchaseOrdersModel rawMaterialStockPurchaseOrdersModel = new RawMaterialStockPurchaseOrdersModel();
    /**
     * The table takes its columns from the model, so each full reload of the model rebuilds them.
     */
    private JTable stockPurchaseOrdersTable = new JTable(rawMaterialStockPurchaseOrdersModel);
    private JScrollPane stockPurchaseOrdersTableScrollPane = new JScrollPane(stockPurchaseOrdersTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index, 0 to 3, that executeQuery maps to an order by clause; any other value
     * adds no ordering.
     */
    private int sortColumn = 0;
    /**
     * Stock record whose orders are listed; it is concatenated into both SQL statements and is
     * reset to 0 by clear().
     */
    private long rawMaterialStockID;
    /**
     * Either "asc" or "desc", appended directly to the order by clause.
     */
    private String sortDirection = "desc";
    /**
     * Lowest selected row index, or -1 when the selection is empty.
     */
    private int selectedRow = 0;
    private KeyEvent lastKeyEvent;


    /**
     * The table is configured before the navigation panel is built, and the navigation buttons
     * exist only after that second step, so clear() and find() rely on the constructor having
     * finished.
     */
    RawMaterialStockPurchaseOrders(Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        setLayout(new BorderLayout(0, 5));
        add(stockPurchaseOrdersTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,250));
    }

    /**
     * Applies sizing and renderers and installs the header sort listener and the selection
     * tracker.
     */
    private void resultsTable()
    {
        stockPurchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(340, 250));
        setColumnSizes();
        setColumnCells();
        stockPurchaseOrdersTable.setShowHorizontalLines(false);
        JTableHeader th = stockPurchaseOrdersTable.getTableHeader();
        th.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = stockPurchaseOrdersTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Converts the clicked view column to a model index so that sorting still follows
                // the data if the user has dragged columns into another order.
                int column = stockPurchaseOrdersTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX returns -1 for a click past the last column, and such clicks
                // are ignored.
                if (e.getClickCount() == 1 && column != -1)
                {
                    //Sort column
                    if (column == sortColumn)
                    {
                        if (sortDirection.equals("asc"))
                        {
                            sortDirection = "desc";
                        }
                        else
                        {
                            sortDirection = "asc";
                        }
                    }
                    else
                    {
                        sortDirection = "asc";
                    }
                    // Example: if the table is sorted on column 0 and the user clicks column 2,
                    // the sort becomes column 2 ascending; a second click on column 2 flips it to
                    // descending.
                    sortColumn = column;
                    // Re-running the search resets paging, so a new sort always starts again at
                    // record 1.
                    find();
                }
            }
        });
        stockPurchaseOrdersTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent e)
                    {
                        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                    }
                });
    }

    /**
     * Builds the label and the back and forward buttons; the buttons stay disabled until find()
     * has loaded data and worked out whether more pages exist.
     */
    private JPanel setupNavigationPanel()
    {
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
        navigateBack.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The model fires a full table change, which makes JTable rebuild its columns
                    // and clear the selection, so widths, renderers and the row 0 selection are
                    // applied again afterwards.
                    rawMaterialStockPurchaseOrdersModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    stockPurchaseOrdersTable.addRowSelectionInterval(0,0);
                    // Back is available only when the page does not start at record 1, and forward
                    // only while the model has not reached the end of the results.
                    if (rawMaterialStockPurchaseOrdersModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }
                    if (rawMaterialStockPurchaseOrdersModel.getEndOfRecords())
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch(Exception e)
                {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        navigateForward.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Same sequence as the back button, but it moves one page forward;
                    // nextRecordSet returns without doing anything once endOfRecords is set.
                    rawMaterialStockPurchaseOrdersModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    stockPurchaseOrdersTable.addRowSelectionInterval(0,0);
                    if (rawMaterialStockPurchaseOrdersModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }
                    if (rawMaterialStockPurchaseOrdersModel.getEndOfRecords())
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch(Exception e)
                {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
        // Two equal grid cells put the record label on the left and the buttons on the right.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }

    /**
     * Preferred widths for the four model columns; they have to be set again after every full
     * reload because JTable recreates the columns.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        // Purchase Order
        column = stockPurchaseOrdersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);

        // Placed
        column = stockPurchaseOrdersTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);

        // Expected Delivery
        column = stockPurchaseOrdersTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);

        // Qty Ordered
        column = stockPurchaseOrdersTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
    }

    /**
     * Installs the centred header renderer and a fresh renderer for each column, with right
     * alignment for the quantity column.
     */
    private void setColumnCells()
    {
        //Header
        TableCellRenderer headerRenderer = stockPurchaseOrdersTable.getTableHeader().getDefaultRenderer();
        // The header tooltip and centring are applied only when the look and feel supplies a
        // DefaultTableCellRenderer.
        if(headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Outstanding Purchase Orders");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        //Purchase Order
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Purchase order number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        stockPurchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        //Placed
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Placed with supplier date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        stockPurchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        //Expected Delivery
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Expected delivery date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        stockPurchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        //Qty Ordered
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Quantity ordered");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        stockPurchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so that the top of the given row sits at the top of the visible area,
     * then repaints the application frame.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = stockPurchaseOrdersTableScrollPane.getViewport();
        Rectangle rect = stockPurchaseOrdersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Runs later on the event thread so the selection, editing and focus changes happen after
     * pending events. It expects the column's editor to be a DefaultCellEditor because it casts to
     * that type to focus the editor component.
     */
    private void editCell(final int row, final int column)
    {
        EventQueue.invokeLater(new Runnable(){
            public void run()
            {
                stockPurchaseOrdersTable.clearSelection();
                stockPurchaseOrdersTable.addRowSelectionInterval(row, row);
                stockPurchaseOrdersTable.editCellAt(row, column);
                stockPurchaseOrdersTable.requestFocus();
                ((DefaultCellEditor)(stockPurchaseOrdersTable.getCellEditor(row, column))).getComponent().requestFocus();
            }
        });
    }

    public void init()
    {
    }

    /**
     * Empties the table and hides the navigation controls, leaving no stock selected.
     */
    public void clear()
    {
        rawMaterialStockID = 0L;
        rawMaterialStockPurchaseOrdersModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Entry point for a new stock record: it stores the ID and then reloads from the first page
     * with the current sort.
     */
    public void find(long rawMaterialStockID)
    {
        this.rawMaterialStockID = rawMaterialStockID;
        find();
    }

    /**
     * A failed query is reported in a dialog, and the method still goes on to refresh the columns
     * and set the navigation state from whatever the model holds.
     */
    private void find()
    {
        try
        {
            rawMaterialStockPurchaseOrdersModel.executeQuery();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // With no rows, the navigation strip is hidden completely rather than just disabled.
        if (rawMaterialStockPurchaseOrdersModel.getRowCount() < 1)
        {
            rawMaterialStockPurchaseOrdersModel.clear();
            rawMaterialStockPurchaseOrdersModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        }
        else
        {
            // The first row is selected because the model reload cleared any earlier selection.
            stockPurchaseOrdersTable.addRowSelectionInterval(0,0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // Back always starts disabled on page one, and forward is enabled only when
            // loadRecordSet found a row beyond the first page.
            if (!rawMaterialStockPurchaseOrdersModel.getEndOfRecords())
            {
                navigateForward.setEnabled(true);
            }
        }
    }

    public void add()
    {
    }

    public void save() throws Exception
    {
    }

    public void delete() throws Exception
    {
    }

    /**
     * True once setValueAt has recorded a change since the last load, clear or save.
     */
    public boolean modified()
    {
        return rawMaterialStockPurchaseOrdersModel.modified();
    }

    public int getRowCount()
    {
        return rawMaterialStockPurchaseOrdersModel.getRowCount();
    }

    /**
     * Holds one page of query rows as preformatted text, together with a parallel vector of
     * database keys, plus the counters that drive paging.
     */
    class RawMaterialStockPurchaseOrdersModel extends AbstractTableModel
    {
        /**
         * query is the full paged select and countQuery the matching count; both are rebuilt by
         * each executeQuery call.
         */
        String query, countQuery;
        ResultSet resultSet;
        String columnNames[] = {"<html><div align=center><small>Purchase Order</small></div></html>",
                "<html><div align=center><small>Placed</small></div></html>",
                "<html><div align=center><small>Expected Delivery</small></div></html>",
                "<html><div align=center><small>Qty Ordered</small></div></html>"};
        /**
         * rows and keys are parallel: index i in keys holds the purchase order ID (Long) and item
         * ID (Integer) for display row i.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indices of rows changed through setValueAt, each listed only once.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * Set when no row exists beyond the current page, and cleared when paging restarts or
         * moves backward.
         */
        boolean endOfRecords = false;
        /**
         * 1-based position in the full result of the first row on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * 1-based position of the last row loaded so far; 0 means nothing has been loaded yet.
         */
        int lastRecordSetRow = 0;
        /**
         * Total matching rows as reported by countQuery.
         */
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size in rows.
         */
        int numRecordSetRows = 200;

        public RawMaterialStockPurchaseOrdersModel()
        {
        }

        /**
         * Builds both SQL statements from the current stock ID and sort settings, refreshes the
         * total count, then resets the counters and loads page one. A count failure is only shown
         * in a dialog, while a failure while loading page one is passed up to the caller.
         */
        public void executeQuery() throws Exception
        {
            // Selects order items whose product and warehouse match the given stock row and whose
            // order has no landed date. Because the where clause tests tblRawMaterialPO columns,
            // items without a matching order row are filtered out in spite of the left join.
            query = " select tblRawMaterialPOItem.RawMaterialPOID, " +
                    "       tblRawMaterialPOItem.ItemID," +
                    "	 tblRawMaterialPO.PurchaseOrderNumber, " +
                    "       tblRawMaterialPO.PlacedWithSupplierDate, " +
                    "       tblRawMaterialPO.ExpectedDeliveryDate, " +
                    "       tblRawMaterialPOItem.QuantityOrdered " +
                    "from   tblRawMaterialPOItem left join tblRawMaterialPO on" +
                    "	 tblRawMaterialPO.ID = tblRawMaterialPOItem.RawMaterialPOID " +
                    "where	 tblRawMaterialPOItem.RawMaterialProductID = (select RawMaterialProductID from tblRawMaterialStock where ID = " + rawMaterialStockID + ") and " +
                    "   tblRawMaterialPO.WarehouseID = (select WarehouseID from tblRawMaterialStock where ID = " + rawMaterialStockID + ") and " +
                    "   tblRawMaterialPO.LandedAtWarehouseDate is null";
            // Uses the same joins and filter but no ordering, so the total it returns matches the
            // number of rows the paged query can deliver.
            countQuery = " select count(*) " +
                         "from   tblRawMaterialPOItem left join tblRawMaterialPO on " +
                         "    tblRawMaterialPO.ID = tblRawMaterialPOItem.RawMaterialPOID " +
                         "where  tblRawMaterialPOItem.RawMaterialProductID = (select RawMaterialProductID from tblRawMaterialStock where ID = " + rawMaterialStockID + ") and " +
                         "   tblRawMaterialPO.WarehouseID = (select WarehouseID from tblRawMaterialStock where ID = " + rawMaterialStockID + ") and " +
                         "   tblRawMaterialPO.LandedAtWarehouseDate is null";

            if (sortColumn == 0)
            {
                query += " order by tblRawMaterialPO.PurchaseOrderNumber " + sortDirection;
            }
            if (sortColumn == 1)
            {
                query += " order by tblRawMaterialPO.PlacedWithSupplierDate " + sortDirection;
            }
            if (sortColumn == 2)
            {
                query += " order by tblRawMaterialPO.ExpectedDeliveryDate " + sortDirection;
            }
            if (sortColumn == 3)
            {
                query += " order by tblRawMaterialPOItem.QuantityOrdered " + sortDirection;
            }
            try
            {
                getNumRecords();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resetting to first 1 and last 0 makes nextRecordSet skip nothing and load the first
            // 200 rows.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try
            {
                nextRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }
        }

        public void getNumRecords() throws Exception
        {
            try
            {
                // Runs on the shared statement; when no row comes back, numRecords keeps its
                // previous value.
                resultSet = Params.db_statement.executeQuery(countQuery);
                if(resultSet.next())
                {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch(SQLException ex)
            {
                // SQL errors are rewrapped with their SQL state and vendor error code so the
                // dialogs can show them.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Re-runs the whole query and moves the cursor past the rows already shown, then loads the
         * next page. It must not run after endOfRecords is set, which the guard enforces.
         */
        public void nextRecordSet() throws Exception
        {
            if (endOfRecords) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // execute the query
            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Example: with last at 200, the loop calls next() 200 times and leaves first at 201,
            // so the page loads rows 201 to 400 and last becomes 400.
            if (lastRecordSetRow > 0)
            {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow)
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try
            {
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Re-runs the query and skips to the start of the previous page, which is worked out from
         * the current page's size and the fixed page size.
         */
        public void previousRecordSet() throws Exception
        {
            // Is this the first record set?
            if (firstRecordSetRow == 1) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // execute the query
            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (firstRecordSetRow > 1)
            {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Example: on a final short page with first 401, last 450 and 50 current rows, the
                // skip target is 450 - (50 + 200) = 200, so first becomes 201 and rows 201 to 400
                // are loaded again.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // Winds last back to the row just before the new page, because loadRecordSet adds
                // one to it for each row it reads.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            try
            {
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the open result set into fresh display and key
         * vectors, then notifies the table and updates the record label. The cursor must already
         * sit just before the first row of the page.
         */
        private void loadRecordSet() throws Exception
        {
            // The date and number fields are reused for every row, and only their formatted text
            // is stored, which is why every column class is String.
            LightDateField placedWithSupplierDate = new LightDateField();
            LightDateField expectedDeliveryDate = new LightDateField();
            placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightNumberField quantityOrdered = new LightNumberField();
            numCurrentSetRows = 0;
            for(int row=0; row < numRecordSetRows; row++)
            {
                // endOfRecords is set when the result runs out before the page is full, or after the
                // loop when no row follows a full page, so forward paging is then disabled.
                if(!resultSet.next())
                {
                    endOfRecords = true;
                    break;
                }
                long purchaseOrderID = resultSet.getLong(1);
                int purchaseOrderItemID = resultSet.getInt(2);
                String purchaseOrderNumber = resultSet.getString(3);
                placedWithSupplierDate.setDate(resultSet.getDate(4));
                expectedDeliveryDate.setDate(resultSet.getDate(5));
                quantityOrdered.setNumber(resultSet.getInt(6));
                // Purchase order numbers are trimmed, but a null number stays null in the row.
                if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(purchaseOrderNumber);
                newRow.addElement(placedWithSupplierDate.getText());
                newRow.addElement(expectedDeliveryDate.getText());
                newRow.addElement(quantityOrdered.getText());
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(purchaseOrderID));
                newKey.addElement(new Integer(purchaseOrderItemID));
                keys.addElement(newKey);
                numCurrentSetRows ++;
                lastRecordSetRow ++;
            }
            // After a full page this peeks one row ahead, so an exact multiple of 200 rows still
            // turns forward paging off on the last page.
            if(!endOfRecords && !resultSet.next())
            {
                endOfRecords = true;
            }
            try
            {
                // A null event makes JTable treat the change as a new structure, so it recreates
                // its columns and clears the selection.
                fireTableChanged(null); // Tell the listeners a new table has arrived.
            }
            catch (Exception e){}
            // Example: for the second page of 450 matches the label reads "Records 201 to 400 [of
            // 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Drops all rows, keys and recorded modifications but leaves the paging counters and the
         * queries unchanged.
         */
        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try
            {
                fireTableChanged(null); // Tell the listeners a new table has arrived.
            }
            catch (Exception e){}
        }

        public void addRow(int rowId)
        {
        }

        public void deleteRow(int rowId) throws Exception
        {
        }

        /**
         * Only forgets the recorded modifications, so modified() returns false afterwards.
         */
        public void save() throws Exception
        {
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Reports whether the order item behind a display row still exists in the database, and
         * returns false when the row has no stored order ID.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            boolean DBrecord = false;
            if(getKeyValueAt(rowId,0) != null)
            {
                long purchaseOrderID = ((Long)getKeyValueAt(rowId,0)).longValue();
                int purchaseOrderItemID = ((Integer)getKeyValueAt(rowId,1)).intValue();
                try
                {
                    // This local query shadows the field, so the paging query stays intact, but it
                    // reuses the shared statement and the resultSet field.
                    String query = " select 0 " +
                                   "from   tblRawMaterialPOItem " +
                                   "where  RawMaterialPOID = " + purchaseOrderID +
                                   " and    ItemID = " + purchaseOrderItemID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if(resultSet.next())
                    {
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch(SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
            return DBrecord;
        }

        public int getFirstRecordSetRow()
        {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow()
        {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows()
        {
            return numCurrentSetRows;
        }

        /**
         * Returns the total count from countQuery, not the page size.
         */
        public int getNumRecordSetRows()
        {
            return numRecords;
        }

        public boolean getEndOfRecords()
        {
            return endOfRecords;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public String getColumnName(int column)
        {
            // Headers are small, centred HTML labels, and a null entry would be shown as an empty
            // header.
            if( columnNames[column] != null )
            {
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }

        public Class getColumnClass(int column)
        {
            if (column == 0) return String.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
            if (column == 3) return String.class;
            return Object.class;
        }

        public boolean isCellEditable(int row, int column)
        {
            // Every cell is read-only, so the table itself never calls setValueAt.
            return false;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public void setValueAt( Object value, int row, int column )
        {
            // A row index is recorded only the first time that row changes, so modifiedRows holds
            // no duplicates.
            if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified()
        {
            if(modifiedRows.isEmpty()) {return false;}
            return true;
        }
    }
}
