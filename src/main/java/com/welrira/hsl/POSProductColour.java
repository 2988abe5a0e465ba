/*
 * Shows the rows of tblPOSProductColour in a one-column editable Swing table, 200 rows to a page,
 * and lets the user add, rename, delete and save colour names. The inner table model keeps the
 * current page in two parallel vectors, names and IDs, plus a list of row indices that are pending
 * writes. It runs its SQL through the shared Params.db_statement and its connection. find (also
 * reached through init and header clicks) recounts the table and reloads the first page in the
 * chosen sort order, and the back and forward buttons re-run the same query and skip to the wanted
 * page. Every model change that fires a null table event is followed by setColumnSizes and
 * setColumnCells, because the table rebuilds its columns on that event.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class POSProductColour extends JPanel {

    /**
     * The model is an inner class, so it reads sortColumn and sortDirection and writes
     * navigateLabel directly.
     */
    private POSProductColourModel posProductColourModel = new POSProductColourModel();
    private JTable posProductColourTable = new JTable(posProductColourModel);
    private JScrollPane posProductColourTableScrollPane = new JScrollPane(posProductColourTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model index of the sort column, changed by header clicks. executeQuery adds an order by
     * clause only when this is 0, which is the model's only column.
     */
    private int sortColumn = 0;
    /**
     * Holds only "asc" or "desc", because it is appended as is to the SQL text in executeQuery.
     */
    private String sortDirection = "asc";

    /**
     * Builds the table and the paging bar but loads no data; init or find must be called before
     * the table shows rows.
     */
    POSProductColour() {
        resultsTable();

        JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(posProductColourTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }
    
    /**
     * Sets the table's size and column setup and installs sorting by header click.
     */
    private void resultsTable() {
        posProductColourTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
        setColumnSizes();
        setColumnCells();
        posProductColourTable.setShowHorizontalLines(false);
        JTableHeader th = posProductColourTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            // The first click on a new column sorts ascending, and each further click on the same
            // column toggles the direction. From the start state (column 0, asc), two clicks on
            // column 0 give desc and then asc, and each click reloads from the first page through
            // find.
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = posProductColourTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = posProductColourTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 when the click falls outside every column, so such
                // clicks are ignored.
                if (e.getClickCount() == 1 && column != -1) {
                    if (column != sortColumn) {
                        sortDirection = "asc";
                    } else if (sortDirection.equals("asc")) {
                        sortDirection = "desc";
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
     * Builds the back and forward buttons and the "Records x to y" label. Both buttons stay
     * disabled until a page is loaded.
     */
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        navigateBack.addActionListener(new ActionListener() {

            // Loads the previous page of the current query, then reapplies the column setup that
            // the model's null change event discards.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    posProductColourModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();

                    // Selects and focuses the first row of the newly loaded page.
                    posProductColourTable.addRowSelectionInterval(0, 0);
                    posProductColourTable.requestFocus();

                    // Back is enabled unless the page starts at record 1, and forward is enabled
                    // unless the model has read past the last record.
                    if (posProductColourModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (posProductColourModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }

                } catch (Exception e) {
                    // Errors from paging, including wrapped SQL errors, are shown in a dialog on
                    // the main frame.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        navigateForward.addActionListener(new ActionListener() {

            // Mirrors the back handler, loading the next page instead.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    posProductColourModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();

                    posProductColourTable.addRowSelectionInterval(0, 0);
                    posProductColourTable.requestFocus();

                    if (posProductColourModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (posProductColourModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
        // Two columns and any number of rows, so the label fills the left half and the
        // right-aligned buttons fill the right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Must run after every fireTableChanged(null). JTable treats a null event as a structure
     * change and recreates its columns, which resets this width.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = posProductColourTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }

    /**
     * Sets the header tooltip and centring, then installs the renderer and text-field editor on
     * column 0. It is rerun for the same reason as setColumnSizes, since recreated columns lose
     * their renderer and editor.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = posProductColourTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("POS Product Colours");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Colour");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        posProductColourTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        TextField posProductColour = new TextField();
        CellEditor editor = new CellEditor(posProductColour);
        // A single click starts editing a cell, not the default double click.
        editor.setClickCountToStart(1);
        posProductColourTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }
    
    /**
     * Moves the viewport so the top-left corner of the given row is at the top of the visible
     * area, then repaints the frame. add uses it to bring the inserted row into view.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = posProductColourTableScrollPane.getViewport();
        Rectangle rect = posProductColourTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }
    
    /**
     * Deferred with invokeLater so editing starts after the current event, such as the row insert,
     * has been handled. It relies on the column's editor being a DefaultCellEditor so the editor's
     * text field can take focus.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                posProductColourTable.editCellAt(row, column);
                posProductColourTable.requestFocus();
                ((DefaultCellEditor) posProductColourTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Initial load; it is the same as find with the current sort settings.
     */
    public void init() {
        find();
    }

    /**
     * Empties the model and hides the paging controls. The paging counters in the model are left
     * as they are.
     */
    public void clear() {
        posProductColourModel.clear();
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Reloads the first page using the current sort and shows a wait cursor on the frame, the
     * panel and the header until the load ends.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        posProductColourTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


        // A failed query is reported in a dialog and the method carries on, so the table shows
        // whatever the model holds afterwards.
        try {
            posProductColourModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();

        // No rows: hide the paging controls and report the empty result through the status bar.
        if (posProductColourModel.getRowCount() < 1) {
            posProductColourModel.clear();
            posProductColourModel.clear();
            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // Rows found: select the first one and show the paging controls.
            posProductColourTable.addRowSelectionInterval(0, 0);
            posProductColourTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // A fresh load is on the first page, so back is disabled. Forward is enabled only when
            // loadRecordSet saw more rows than fit on the page.
            navigateBack.setEnabled(false);
            if (!posProductColourModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        posProductColourTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Inserts a blank row just below the selected row, or at the top when nothing is selected. For
     * example, with row 4 selected the new row goes in at index 5.
     */
    public void add() {
        // Ending any active edit first commits its text to the model before addRow shifts the row
        // indices.
        if (posProductColourTable.isEditing()) {
            ((DefaultCellEditor) posProductColourTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (posProductColourTable.getSelectedRowCount() > 0) {
            rowId = posProductColourTable.getSelectedRow();
            rowId++;
        }
        // The model marks the new row as modified, so save will insert it.
        posProductColourModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // The null event from addRow clears the table's selection, so the new row becomes the only
        // selected row.
        posProductColourTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        // Opens the new row for editing so the user can type the colour straight away.
        editCell(rowId, 0);
    }

    /**
     * Commits any open edit, then writes all pending rows. Errors from the model reach the caller
     * unchanged.
     */
    public void save() throws Exception {
        if (posProductColourTable.isEditing()) {
            ((DefaultCellEditor) posProductColourTable.getCellEditor()).stopCellEditing();
        }
        try {
            posProductColourModel.save();
        } catch (Exception e) { 
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row. If none is selected it throws "No Row Selected"; if a row is
     * still in use it throws, and only the rows handled before it are removed.
     */
    public void delete() throws Exception {
        if (posProductColourTable.isEditing()) {
            ((DefaultCellEditor) posProductColourTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (posProductColourTable.getSelectedRowCount() > 0) {
            rowId = posProductColourTable.getSelectedRow();
            int[] selectRows = posProductColourTable.getSelectedRows();
            // Goes from the last selected index to the first, so removing a row never shifts an
            // index that is still to be processed. With rows 1 and 3 selected, 3 is removed first
            // and then 1.
            for (int i = posProductColourTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    posProductColourModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the selection moves to the row above the removed one, or
                // stays on row 0 when the first row was removed. Nothing is selected once the
                // table is empty.
                if (posProductColourModel.getRowCount() > 0) {
                    posProductColourTable.clearSelection();
                    if (rowId == 0) {
                        posProductColourTable.addRowSelectionInterval(0, 0);
                    } else {
                        posProductColourTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while the model holds inserted or edited rows that are not yet saved.
     */
    public boolean modified() {
        return posProductColourModel.modified();
    }

    /**
     * Table model for one page of colours. A page is loaded by running the full query and skipping
     * rows, and edits are held in memory until save.
     */
    class POSProductColourModel extends AbstractTableModel {

        /**
         * Built by executeQuery and reused unchanged by both paging methods until the next
         * executeQuery.
         */
        String query, countQuery;
        /**
         * Shared by getNumRecords, the paging methods and checkDBRow; each of them replaces it.
         */
        ResultSet resultSet;
        String[] columnNames = {"POS Product Colour"};
        /**
         * rows and keys stay in step: index i in each describes the same table row. Each inner
         * vector has one element, the trimmed Name in rows and the Long ID in keys, which is null
         * for a row not yet saved.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indices into rows of the rows that save must write, in the order they were first marked.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * Set once loading finds no record beyond the current page; it blocks nextRecordSet and
         * disables forward.
         */
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based positions of the page's first and
         * last record in the full result, with last at 0 before any load. numRecords is the total
         * from the count query. numCurrentSetRows is the number of rows on this page, and
         * numRecordSetRows is the page size.
         */
        int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 200;

        public POSProductColourModel() {
        }

        /**
         * Rebuilds both queries for the current sort, refreshes the total, resets the paging
         * position to the start and loads the first page.
         */
        public void executeQuery() throws Exception {

            String whereClause = null;

            query = " select ID,"
                    + "        Name"
                    + " from   tblPOSProductColour";

            countQuery = " select count(*)"
                    + " from   tblPOSProductColour";

            if (sortColumn == 0) {
                query += " order by Name " + sortDirection;
            }
            // A failed count is shown in a dialog but does not stop the page from loading;
            // numRecords then keeps its old value.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // lastRecordSetRow of 0 makes nextRecordSet skip nothing, so the first page starts at
            // record 1.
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
         * Stores the row count from countQuery in numRecords. If the query returns no row, the old
         * value is kept; SQL errors are rethrown with their state and code in the message.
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

        /*
         * Display next set of records.
         */
        public void nextRecordSet() throws Exception {

            // The end has already been reached, so nothing changes.
            if (endOfRecords == true) {
                return;
            }

            // If the pending edits are not saved or discarded (saveModifications returns false),
            // the current page and its edits are kept.
            if (!Params.navigation.saveModifications()) {
                return;
            }

            // Starting new vectors drops the old page and its pending-edit list together.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                // The whole query runs again for each page; JDBC closes the statement's previous
                // result set when it runs a new one.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Skips the records already shown. With lastRecordSetRow 200, the loop advances 200
            // rows and leaves firstRecordSetRow at 201, and loadRecordSet then reads records 201
            // to 400.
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

        /*
         * Display previous set of records.
         */
        public void previousRecordSet() throws Exception {
            // Already on the first page, so nothing changes.
            if (firstRecordSetRow == 1) {
                return;
            }

            if (!Params.navigation.saveModifications()) {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Skips to the start of the previous page. With records 401 to 450 shown (last 450,
            // current 50), it skips 450 − (50 + 200) = 200 rows, so first becomes 201 and last
            // becomes 200, and loadRecordSet then reads 201 to 400.
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // When the target page is the first one, the bound is 0, so the loop does not run
                // and firstRecordSetRow stays 1.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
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

        /*
         * Retrieve resultsSet and add to table until maximum number of 
         * displayable rows is reached.
         */
        private void loadRecordSet() throws Exception {
            // Reads up to numRecordSetRows rows from the current cursor position, trims each name
            // and advances lastRecordSetRow once per row.
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);

                if (name != null) {
                    name = name.trim();
                }

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                // Keys are stored as Long, which is the type getKeyValueAt callers cast to.
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);
                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // A full page may be the last one, so one extra row is read to see if more exist. This
            // consumes a row, but the result set is closed straight after and the next page
            // re-runs the query.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event makes JTable rebuild its columns and clear its selection, which is
                // why the panel reapplies column setup after every load.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // For example, the second page of 450 colours reads "Records 201 to 400 [of 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the data and pending edits; the paging counters and endOfRecords are left
         * unchanged.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Indices at or above the insert point move down by one so they still refer to the same
         * rows. For example, pending [1, 3] with an insert at 2 becomes [1, 4], and then the new
         * row 2 is added, giving [1, 4, 2].
         */
        public void addRow(int rowId) {

            /* update the modifiedRows vector with respect to the inserted row*/
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            /* set inserted row to be modified */
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * A row is removed from the database only when its key is found there; new unsaved rows
         * are simply dropped from the model. A colour used by any tblPOSProduct row causes an
         * exception, and then the model is left unchanged.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                // Rows with a null key or a key not found in the table are removed only from the
                // model, with no SQL run.
                if (checkDBRow(rowId)) { // only delete row if it already exists in the database
                    long ID = (Long) getKeyValueAt(rowId, 0);
                    // The name is read only to build the error message for a colour that is in
                    // use.
                    String name = (String) getValueAt(rowId, 0);
                    if (name != null) {
                        name = name.trim();
                    }
                    // Any tblPOSProduct row with this ProductColourID blocks the delete; the error
                    // is thrown before the delete statement and before the model changes.
                    boolean assigned = false;
                    String query = " select 0"
                            + " from   tblPOSProduct"
                            + " where  ProductColourID = ?";
                    try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query)) {
                        statement.setLong(1, ID);
                        ResultSet resultSet = statement.executeQuery();
                        if (resultSet.next()) {
                            assigned = true;
                        }
                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                    if (assigned) {
                        throw new Exception("Colour '" + name + "' has been assigned to one or more POS product(s)");
                    }

                    String delete = " delete from tblPOSProductColour"
                            + " where  ID = ?";
                    try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(delete)) {
                        statement.setLong(1, ID);
                        statement.executeUpdate();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                    // Keeps the page bounds and the total in line with the database, so the label
                    // and later page skips still match.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            } catch (Exception e) {
                throw e;
            }

            /*update the modifiedRows vector with respect to the removed row*/
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Fires a row-deleted event rather than a null one, so the table keeps its columns and
            // the caller can set the selection afterwards.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each pending row in list order, as an update when its ID is already in the table
         * and as an insert with a new ID otherwise. The pending list is cleared only after every
         * row succeeds; after a failure, rows earlier in the list are already written but stay
         * marked.
         */
        public void save() throws Exception {
            String saveStatement;

            for (int row = 0; row < modifiedRows.size(); row++) {
                // A row whose name is null or empty stops the save with "Please enter a colour".
                int rowId = modifiedRows.elementAt(row).intValue();

                /* check all mandatory fields populated*/
                if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Please enter a colour");
                }

                /*save the row*/
                String name = (String) getValueAt(rowId, 0);
                if (name != null) {
                    name = name.trim();
                }
                long ID = 0;
                try {
                    // The check queries the table rather than just testing the key. If an insert
                    // failed after the key was set, the next save inserts the row again with a
                    // freshly generated ID.
                    if (checkDBRow(rowId)) {
                        ID = (Long) getKeyValueAt(rowId, 0);
                        saveStatement = " update tblPOSProductColour"
                                + " set    Name = ?"
                                + " where	 ID = ?";
                        try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
                            statement.setString(1, name);
                            statement.setLong(2, ID);
                            statement.executeUpdate();
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }

                    } else {
                        try {
                            // The ID comes from IDGenerator and is stored in the model before the
                            // insert, so later deletes and saves of this row find it by key.
                            ID = IDGenerator.getID("tblPOSProductColour", "ID");
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblPOSProductColour"
                                + "   (ID,"
                                + "    Name)"
                                + " values "
                                + " (?,"
                                + "?)";
                        try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
                            statement.setLong(1, ID);
                            statement.setString(2, name);
                            statement.executeUpdate();
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // All pending rows are written at this point, so modified() returns false until the
            // next edit.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * True only when the row has a key and a row with that ID exists in tblPOSProductColour. A
         * null key returns false without running a query.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long ID = (Long) getKeyValueAt(rowId, 0);
                try {
                    String query = " select 0"
                            + " from   tblPOSProductColour"
                            + " where  ID = ?";

                    PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
                    statement.setLong(1, ID);
                    // This assigns the shared resultSet field as well.
                    resultSet = statement.executeQuery();
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                    statement.close();
                } catch (SQLException ex) {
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

        /**
         * Returns the total record count from the count query, not the page size.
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
            } else {
                return Object.class;
            }
        }

        /**
         * Every cell is editable, so any row can be renamed in place.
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
         * Marks the row pending on every edit, even if the text does not change, and then stores
         * the value and repaints the cell.
         */
        public void setValueAt(Object value, int row, int column) {

            /* set row to be modified */
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Sets the stored ID without marking the row modified or firing an event; save uses it
         * after generating an ID.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }
}
