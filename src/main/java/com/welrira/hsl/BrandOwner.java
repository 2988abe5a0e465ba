/*
 * Shows the rows of tblBrandOwner as a one-column editable Swing table, loaded in pages of up to
 * 200 rows, with back and forward buttons and a record-range label. The panel handles clicks,
 * sorting, selection and cursors. The inner BrandOwnerModel runs SQL through the shared
 * Params.db_statement, keeps displayed names in rows, their IDs in the parallel keys vector, and
 * edited row indexes in modifiedRows. Sorting and paging go through find or the record-set
 * methods, which ask Params.navigation.saveModifications before replacing a page. save writes each
 * tracked row as an update or insert, and delete refuses owners still referenced from tblBrand.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class BrandOwner extends JPanel {

    /**
     * The inner model reads this panel's sortColumn and sortDirection when building its query and
     * writes the page range into navigateLabel, so panel and model share that state.
     */
    private BrandOwnerModel brandOwnerModel = new BrandOwnerModel();

    private JTable brandOwnerTable = new JTable(brandOwnerModel);

    private JScrollPane brandOwnerTableScrollPane = new JScrollPane(brandOwnerTable);

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column used for ordering and the SQL keyword appended after it; only "asc" or "desc"
     * is ever assigned, and only column 0 changes the query.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    /**
     * Builds the table and navigation controls but loads no data; init or find fills the table
     * afterwards. resultsTable may run before the buttons exist because its header listener only
     * uses them when clicked later.
     */
    BrandOwner() {

        //Call private methods to setup class objects
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();

        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(brandOwnerTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }

    //Set results table attributes and event handlers
    private void resultsTable() {

        // The 250-pixel width matches the single column's preferred width set in setColumnSizes.
        brandOwnerTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
        setColumnSizes();
        setColumnCells();
        brandOwnerTable.setShowHorizontalLines(false);

        JTableHeader th = brandOwnerTable.getTableHeader();

        //Listen for sort actions
        th.addMouseListener(new MouseAdapter() {
            // Clicking the current sort column flips the direction, clicking another column starts
            // ascending; e.g. with column 0 ascending, one click gives desc and a second gives asc
            // again. getColumnIndexAtX yields -1 for a point past the last column, which is
            // ignored.
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = brandOwnerTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = brandOwnerTable.convertColumnIndexToModel(viewColumn);

                if (e.getClickCount() == 1 && column != -1) {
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
                    // Reloads from the first page in the new order, since find calls executeQuery,
                    // which resets the paging counters.
                    find();
                }
            }
        });
    }

    //Set up navigation panel for forward and back navigation through the records
    private JPanel setupNavigationPanel() {

        //Navigation buttons
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both start disabled; find enables forward only when the first page did not reach the end
        // of the data.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        //Navigation label
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        //Listen for navigate back button actions
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                try {

                    //Set cursor
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    //Get previous group of records
                    brandOwnerModel.previousRecordSet();

                    //Reset cursor
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    //Update display
                    setColumnSizes();
                    setColumnCells();
                    brandOwnerTable.addRowSelectionInterval(0, 0);
                    brandOwnerTable.requestFocus();

                    //Update navigation buttons
                    if (brandOwnerModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (brandOwnerModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Same steps as the back handler but with nextRecordSet, which does nothing once
        // endOfRecords is set or when pending edits are not saved.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                try {

                    //Set cursor
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    //Get next group of records
                    brandOwnerModel.nextRecordSet();

                    //Reset cursor
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    //Update display
                    setColumnSizes();
                    setColumnCells();
                    brandOwnerTable.addRowSelectionInterval(0, 0);
                    brandOwnerTable.requestFocus();

                    //Update navigation buttons
                    if (brandOwnerModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (brandOwnerModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //Layout navigation panel
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Zero rows by two columns puts the range label in the left half and the right-aligned
        // buttons in the right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    //Set sizes for results table columns
    private void setColumnSizes() {

        TableColumn column = null;

        //Name column
        column = brandOwnerTable.getColumnModel().getColumn(0);
        // Has to be repeated after every full table change, since the rebuilt column loses this
        // width.
        column.setPreferredWidth(250);
    }

    //Set cell types for results table columns
    private void setColumnCells() {

        //Name column
        TableCellRenderer headerRenderer = brandOwnerTable.getTableHeader().getDefaultRenderer();
        // The header renderer is the table default used for every header cell, so the tooltip and
        // centring apply to the whole header.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Brand Owners");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        // A fresh renderer and editor are installed on every call because the column they were
        // attached to is replaced whenever the model fires a full change.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Brand owner");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        brandOwnerTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        TextField brandOwner = new TextField();
        CellEditor editor = new CellEditor(brandOwner);
        // Editing starts on a single click.
        editor.setClickCountToStart(1);
        brandOwnerTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }


    //Scroll specified row into visible viewpoint
    private void scrollRowToVisible(int row) {

        // Moving the viewport to the cell's top-left corner puts the row at the top of the visible
        // area when enough rows follow it.
        JViewport viewport = brandOwnerTableScrollPane.getViewport();
        Rectangle rect = brandOwnerTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        //Repaint screen
        Params.frame.repaint();
    }

    //Place the cursor in the specified cell and edit it
    private void editCell(final int row, final int column) {
        // Deferred to the event queue so editing starts after the table has processed the model
        // change from addRow; focus then goes to the editor's component so typing lands in the
        // text field.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                brandOwnerTable.editCellAt(row, column);
                brandOwnerTable.requestFocus();
                ((DefaultCellEditor) brandOwnerTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void init() {
        find();
    }

    /**
     * Empties the model without running a query and hides the paging controls; the paging counters
     * are left as they were until the next find resets them.
     */
    public void clear() {

        //Load model with no records
        brandOwnerModel.clear();

        //Set table columns
        setColumnSizes();
        setColumnCells();

        //Hide navigation controls
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    //Load tblBrandOwner table model
    public void find() {

        // Wait cursors on the frame, panel and header cover the query; they are restored at the
        // end even when the query failed, because its exception is caught and shown here.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        brandOwnerTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            brandOwnerModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        //Set table columns
        setColumnSizes();
        setColumnCells();

        // An empty result, including one left by a failed query, hides the paging controls and
        // reports through the navigation status line instead of selecting a row.
        if (brandOwnerModel.getRowCount() < 1) {

            //No records were found
            brandOwnerModel.clear();

            brandOwnerModel.clear();
            setColumnSizes();
            setColumnCells();

            //Hide navigation controls
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");

        } else {

            //Records found, highlight the first row in the model
            brandOwnerTable.addRowSelectionInterval(0, 0);
            brandOwnerTable.requestFocus();

            //Show navigation controls
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            //Enable the navigation buttons
            navigateBack.setEnabled(false);
            if (!brandOwnerModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        brandOwnerTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    //Add new brand owner
    public void add() {

        //End editing of current cell
        if (brandOwnerTable.isEditing()) {
            ((DefaultCellEditor) brandOwnerTable.getCellEditor()).stopCellEditing();
        }

        //Add new brand owner row
        int rowId = 0;
        // The new row goes just below the first selected row, or at the top when nothing is
        // selected; e.g. with row 4 selected it is inserted at index 5.
        if (brandOwnerTable.getSelectedRowCount() > 0) {
            rowId = brandOwnerTable.getSelectedRow();
            rowId++;
        }
        // addRow fires a full table change, which clears the selection and rebuilds the columns,
        // so the new row becomes the only selection and column settings are reapplied below.
        brandOwnerModel.addRow(rowId);

        //Set columns
        setColumnSizes();
        setColumnCells();

        //Highlight new row
        brandOwnerTable.addRowSelectionInterval(rowId, rowId);

        //Scroll to new row
        scrollRowToVisible(rowId);

        //Place editing cursor in new cell
        editCell(rowId, 0);
    }

    //Save rows in tblBrandOwner table model
    public void save() throws Exception {

        // Ending an active edit first pushes the editor's text through setValueAt, which marks the
        // row modified so the model's save includes it.
        if (brandOwnerTable.isEditing()) {
            ((DefaultCellEditor) brandOwnerTable.getCellEditor()).stopCellEditing();
        }

        try {
            brandOwnerModel.save();
        } catch (Exception e) {
            throw e;
        }

        //Set columns
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row, removing saved ones from the database too. Any failure, such as
     * an owner still used by a brand, goes to the caller, and rows already processed stay deleted;
     * nothing selected throws at once.
     */
    public void delete() throws Exception {

        if (brandOwnerTable.isEditing()) {
            ((DefaultCellEditor) brandOwnerTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;
        if (brandOwnerTable.getSelectedRowCount() > 0) {
            rowId = brandOwnerTable.getSelectedRow();
            int[] selectRows = brandOwnerTable.getSelectedRows();

            //Process selected rows from bottom to top
            for (int i = brandOwnerTable.getSelectedRowCount() - 1; i >= 0; i--) {

                // Rows go from the highest selected index down so each deletion leaves the indexes
                // still to process unchanged; e.g. with rows 2 and 5 selected, 5 goes first,
                // whereas deleting 2 first would move the other to 4. selectRows was captured
                // before the loop, so the selection changes below do not affect it.
                rowId = selectRows[i];
                //Delete the row
                try {
                    brandOwnerModel.deleteRow(rowId);
                } catch (Exception e) {
                    //Pass on error
                    throw e;
                }
                // After each deletion the row above the removed one, or row 0, is selected,
                // keeping the selection near the deleted position.
                if (brandOwnerModel.getRowCount() > 0) {

                    brandOwnerTable.clearSelection();
                    if (rowId == 0) {
                        brandOwnerTable.addRowSelectionInterval(0, 0);
                    } else {
                        brandOwnerTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }

        } else {
            //No row selected
            throw new Exception("No Row Selected");
        }
    }

    //Return modified status of table model
    public boolean modified() {
        return brandOwnerModel.modified();
    }


    //Classes for brand owner model

    class BrandOwnerModel extends AbstractTableModel {

        /**
         * query pages the data and countQuery gives the total for the label; resultSet is reused
         * by every query method of the model.
         */
        String query;
        String countQuery;
        ResultSet resultSet;

        String[] columnNames = {
                "Brand Owner"
        };

        /**
         * rows holds one single-element Vector per displayed name and keys holds the matching
         * tblBrandOwner ID at the same index, null for a row not yet inserted; both are inserted
         * and removed together so their indexes stay aligned.
         */
        Vector<Vector<Object>> rows = new Vector<>();
        Vector<Vector<Object>> keys = new Vector<>();
        /**
         * Model row indexes that need saving, each listed once; addRow and deleteRow shift these
         * indexes as rows move.
         */
        Vector<Integer> modifiedRows = new Vector<>();

        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based positions of the first and last
         * shown records, numCurrentSetRows the size of the shown page, numRecords the total from
         * countQuery and numRecordSetRows the page size. For 450 records the pages are 1-200,
         * 201-400 and 401-450.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;

        public BrandOwnerModel() {
        }

        /**
         * Rebuilds both queries from the current sort state, refreshes the total and loads the
         * first page; sortDirection is appended to the SQL text as it stands. A failed count is
         * shown in a dialog but loading continues with the previous total.
         */
        public void executeQuery() throws Exception {

            //Prepare the SQL statement
            query = " select ID,        Name" + " from   tblBrandOwner";
            countQuery = " select count(*)" + " from   tblBrandOwner";
            if (sortColumn == 0) {
                query = query + " order by Name" + " " + sortDirection;
            }
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            //Get the first records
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
         * If the count query returns no row, numRecords keeps its previous value. Each
         * SQLException is rewrapped with its message, SQL state and vendor code, the pattern used
         * throughout the model.
         */
        public void getNumRecords() throws Exception {
            try {

                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();

            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
            }
        }

        //Get the next group of records from the model
        public void nextRecordSet() throws Exception {

            //End reached
            if (endOfRecords) {
                return;
            }
            //Check for modifications
            if (!Params.navigation.saveModifications()) {
                return;
            }
            //Create another model for the next group of rows
            rows = new Vector<>();
            keys = new Vector<>();
            modifiedRows = new Vector<>();

            try {
                // The query is run again from the start for each page and the cursor is stepped
                // past earlier rows, so the cost of reaching a page grows with its position.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
            }

            //Position the model to the starting row
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    //Set row-cursor to next row
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            //Retrieve the group of records
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        //Get previous group of records from the model
        public void previousRecordSet() throws Exception {

            // Already on the first page, so there is nothing to go back to.
            if (firstRecordSetRow == 1) {
                return;
            }

            //Check for modifications
            if (!Params.navigation.saveModifications()) {
                return;
            }

            //Create another model for the previous group of rows
            rows = new Vector<>();
            keys = new Vector<>();
            modifiedRows = new Vector<>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
            }

            //Position the model to the starting row
            if (firstRecordSetRow > 1) {

                // Moving back always leaves rows after the new page, so the end flag is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The rows before the previous page number lastRecordSetRow minus the current page
                // size minus one full page; e.g. showing 401-450 gives 450 - (50 + 200) = 200
                // skipped rows, leaving firstRecordSetRow at 201.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    //Set row-cursor to next row
                    resultSet.next();
                    firstRecordSetRow++;
                }

                //Set the last row for retrieval
                lastRecordSetRow = (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows));
            }

            //Retrieve the group of records
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        //Load the model with the specified group of records
        private void loadRecordSet() throws Exception {
            String name;
            int ID;

            Vector<Object> newRow;
            Vector<Object> newKey;
            // Counts only this page, while lastRecordSetRow keeps growing from the position set by
            // the caller.
            numCurrentSetRows = 0;

            //Load the records into the model
            for (int row = 0; row < numRecordSetRows; row++) {

                //Check for the end of the table
                if (!resultSet.next()) {
                    // A short page marks the end so forward is disabled; a full page with no row
                    // after it is marked after the loop.
                    endOfRecords = true;
                    break;
                }

                //Read the current record
                ID = resultSet.getInt(1);
                name = resultSet.getString(2);
                if (name != null) {
                    // Names are trimmed on load; a null name stays null.
                    name = name.trim();
                }

                //Add row values to model
                newRow = new Vector<>();
                newRow.addElement(name);
                rows.addElement(newRow);

                //Add key values to model
                newKey = new Vector<>();
                // The ID is kept apart from the displayed row so the table shows only the name.
                newKey.addElement(new Integer(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // The endOfRecords test avoids another next() after the loop already got false from
            // the result set.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // JTable treats a null event as a structure change: the selection is cleared and
                // the columns are recreated, which is why the panel reapplies setColumnSizes and
                // setColumnCells after each load.
                fireTableChanged(null);
            } catch (Exception e) {
                //Ignore listener exceptions
            }

            //Update navigation label
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        //Remove all rows in model
        public void clear() {

            //Remove all rows in the model
            rows = new Vector<>();
            keys = new Vector<>();
            modifiedRows = new Vector<>();

            try {
                fireTableChanged(null);
            } catch (Exception e) {
                //Ignore listener exceptions
            }
        }

        //Add row to model
        public void addRow(int rowId) {

            //Adjust any modified row numbers
            for (int i = 0; i < modifiedRows.size(); i++) {
                // Indexes at or past the insert point move down one so they still name the same
                // rows; e.g. modified [0, 3] with an insert at 2 becomes [0, 4], and then 2 is
                // added for the new row.
                int row = modifiedRows.elementAt(i);
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            //Add an empty row to the model
            Vector<Object> newRow = new Vector<>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            //Add an empty row to the key values
            Vector<Object> newKey = new Vector<>();
            // A null key marks the row as unsaved, so checkDBRow returns false and save inserts
            // it.
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            //Mark this row as modified
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
                //Ignore listener exceptions
            }
        }

        //Delete rows from model and database
        public void deleteRow(int rowId) throws Exception {

            //Update database table
            try {

                // Only rows present in the database are checked and deleted there; an unsaved row
                // is just dropped from the model.
                if (checkDBRow(rowId)) {

                    int ID = (Integer) getKeyValueAt(rowId, 0);
                    String name = (String) getValueAt(rowId, 0);
                    if (name != null) {
                        name = name.trim();
                    }

                    boolean assigned = false;

                    //Check whether any brand refers to this brand owner
                    String query = " select 0" + " from   tblBrand" + " where  BrandOwnerID = " + ID;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);
                        if (resultSet.next()) {
                            assigned = true;
                        }

                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
                    }

                    if (assigned) {
                        throw new Exception("Brand owner '" + name + "' has been assigned" + " to one or more brand(s)");
                    }

                    //Delete the row from the table
                    String delete = " delete" + " from tblBrandOwner" + " where  ID = " + ID;

                    try {
                        Params.db_statement.executeUpdate(delete);
                        // Counters drop only for a database delete, keeping the range label and
                        // later page positions in step with the table.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                        numRecords--;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
                    }
                }

            } catch (Exception e) {
                //Pass on error
                throw e;
            }

            //Remove the row from the modified array
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }

            //Adjust any modified rows
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i);
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            //Remove the row from the model
            rows.removeElementAt(rowId);

            //Remove the row from the key values
            keys.removeElementAt(rowId);

            //Fire table rows deleted event
            fireTableRowsDeleted(rowId, rowId);
        }

        //Save all modified rows in the model to the tblBrandOwner table
        public void save() throws Exception {

            // Writes rows in modifiedRows order. An empty name throws at once; rows written before
            // it stay written and the list is kept, so a retry writes them again, as updates once
            // they have IDs.
            String saveStatement = "";

            //Update database table
            for (int row = 0; row < modifiedRows.size(); row++) {

                int rowId = modifiedRows.elementAt(row);

                //Brand owner required
                if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Please enter a brand owner");
                }
                String name = (String) getValueAt(rowId, 0);
                if (name != null) {
                    name = name.trim();
                }

                int ID = 0;

                // checkDBRow is false for a null key or for an ID no longer in the table, so such
                // rows take the insert path with a new ID.
                if (checkDBRow(rowId)) {

                    //Update the existing record
                    ID = (Integer) getKeyValueAt(rowId, 0);

                    // The name is bound as a parameter of a statement prepared on the shared
                    // statement's connection; try-with-resources closes each prepared statement.
                    saveStatement = " update tblBrandOwner" + " set    Name = ?" + " where	 ID = ?";
                    try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
                        statement.setString(1, name);
                        statement.setInt(2, ID);
                        statement.executeUpdate();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
                    }
                } else {

                    //Insert a new record
                    try {
                        ID = (int) IDGenerator.getID("tblBrandOwner", "ID");
                        // The new ID is stored in the key at once, so later checkDBRow calls treat
                        // the row as saved.
                        setKeyValueAt(new Integer(ID), rowId, 0);
                    } catch (Exception e) {
                        //Pass on error
                        throw e;
                    }

                    saveStatement = " insert into tblBrandOwner" + "   (ID," + "    Name)" + " values (?,?)";
                    try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
                        statement.setInt(1, ID);
                        statement.setString(2, name);
                        statement.executeUpdate();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
                    }
                }
            }
            //Clear modified rows
            modifiedRows = new Vector<>();
        }

        //Check if row exists in database
        private boolean checkDBRow(int rowId) throws Exception {
            // True only when the row has a key and that ID still exists in tblBrandOwner; a null
            // key skips the query.
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = (Integer) getKeyValueAt(rowId, 0);

                try {
                    String query = " select 0" + " from   tblBrandOwner" + " where  ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }

                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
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
         * Returns the total from countQuery, not the page size held in numRecordSetRows.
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

            //Name column
            if (column == 0) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        /**
         * Every cell is editable; edits arrive through setValueAt, which records the row for
         * saving.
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

        public void setValueAt(Object value, int row, int column) {

            // The indexOf check keeps each row listed once however often it is edited.
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * No table event is fired because keys are never displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        //Check for any modifications
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }
    }
}
