/*
 * Shows the rows of tblPalletType as a one-column editable Swing table, 200 rows at a time, and
 * writes inserts, renames and deletions back through JDBC. The panel owns the JTable, the sort
 * state and the paging buttons. The inner table model holds the current page in parallel row and
 * key vectors, plus a list of edited row indices. Data arrives through init or find, which run the
 * model's query and load the first page; add, save, delete and the paging buttons then act on that
 * page. Each model reload replaces the table's columns, so the panel reapplies widths, renderers
 * and editors after every reload.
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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The constructor only builds the layout; no rows are shown until init or find is called.
 */
class PalletType extends JPanel {
    /**
     * The model is an inner class, so it reads sortColumn, sortDirection and navigateLabel of this
     * panel directly.
     */
    private PalletTypeModel palletTypeModel = new PalletTypeModel();
    private JTable palletTypeTable = new JTable(palletTypeModel);
    private JScrollPane palletTypeTableScrollPane = new JScrollPane(palletTypeTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * The model reads sortColumn and sortDirection when it builds its query; sortDirection only
     * ever holds "asc" or "desc" and is appended straight after "order by Name".
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    /**
     * setupNavigationPanel creates the two paging buttons, so clear and find, which use them, can
     * only run after this constructor has finished.
     */
    PalletType() {
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        detailBox.add(palletTypeTableScrollPane);
        navigationBox.add(navigationPanel);
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        add(workBox);
    }

    private void resultsTable() {
        palletTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
        setColumnSizes();
        setColumnCells();
        palletTypeTable.setShowHorizontalLines(false);
        JTableHeader th = palletTypeTable.getTableHeader();
        // A single click on the header re-sorts and reloads from the first page. Clicking the
        // current sort column flips between asc and desc, and clicking another column starts at
        // asc. column is -1 when the click falls outside every column, and such a click is
        // ignored. With one model column, successive clicks give desc, asc, desc.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = palletTypeTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = palletTypeTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) sortDirection = "desc";
                        else sortDirection = "asc";
                    } else sortDirection = "asc";
                    sortColumn = column;
                    find();
                }
            }
        });
    }

    private JPanel setupNavigationPanel() {
        // Both buttons start disabled; find enables forward only when rows exist past the first
        // page.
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
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet may return without reloading, on the first page or when
                    // saveModifications refuses; the table then keeps its rows and only the
                    // selection and button states below are refreshed.
                    palletTypeModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model fires a change with a null event, which JTable treats as a
                    // structure change: it rebuilds the columns from the model, dropping width,
                    // renderer and editor, and clears the selection. These calls restore the
                    // columns, and the next line reselects the first row.
                    setColumnSizes();
                    setColumnCells();
                    palletTypeTable.addRowSelectionInterval(0, 0);
                    palletTypeTable.requestFocus();
                    // Back stays enabled unless the page starts at record 1, and forward stays
                    // enabled unless the last load reached the end of the result.
                    if (palletTypeModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (palletTypeModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // nextRecordSet does nothing once endOfRecords is set, so a click on the last
                    // page leaves the table unchanged.
                    palletTypeModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    palletTypeTable.addRowSelectionInterval(0, 0);
                    palletTypeTable.requestFocus();
                    if (palletTypeModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (palletTypeModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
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
        // The two-column grid gives the record label and the buttons equal halves: the label is
        // left-aligned and the buttons are right-aligned.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }

    /**
     * The width of 250 matches the 250-pixel viewport width set in resultsTable, so the single
     * column fills the visible table.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = palletTypeTable.getColumnModel().getColumn(0);     // pallet type
        column.setPreferredWidth(250);
    }

    private void setColumnCells() {
        // The instanceof guard skips the tooltip and centring when the look and feel supplies a
        // header renderer of another type.
        TableCellRenderer headerRenderer = palletTypeTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Pallet Types");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Pallet type");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        palletTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        // The editor is attached again on each call because a reload replaces the column object;
        // setClickCountToStart(1) makes a single click start editing.
        TextField palletType = new TextField();
        CellEditor editor = new CellEditor(palletType);
        editor.setClickCountToStart(1);
        palletTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }

    /**
     * Sets the viewport position to the top-left corner of the row's first cell, so the row is
     * brought to the top of the view.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = palletTypeTableScrollPane.getViewport();
        Rectangle rect = palletTypeTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * invokeLater queues the edit behind the events already pending from the row insert and
     * selection. The editor's component then gets focus, so typing goes straight into the cell.
     * The cast requires the cell's editor to be a DefaultCellEditor.
     */
    private void editCell(int row, int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                palletTypeTable.editCellAt(row, column);
                palletTypeTable.requestFocus();
                ((DefaultCellEditor) palletTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void init() {
        find();
    }

    /**
     * Empties the table and hides the paging controls; the model's paging counters and
     * endOfRecords keep their values.
     */
    public void clear() {
        palletTypeModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find() {
        // The wait cursor goes on the frame, the panel and the header. It is reset at the end even
        // after a failed query, because the error is shown in a dialog rather than rethrown.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        palletTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            palletTypeModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // An empty result, including a failed query that left no rows, hides the paging controls
        // and reports through the navigation status.
        if (palletTypeModel.getRowCount() < 1) {
            palletTypeModel.clear();
            palletTypeModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else {
            palletTypeTable.addRowSelectionInterval(0, 0);
            palletTypeTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // Back is disabled because executeQuery always loads the page that starts at record 1.
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!palletTypeModel.getEndOfRecords());
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        palletTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
        // Stopping an active edit commits its value to the model before row indices shift.
        if (palletTypeTable.isEditing()) ((DefaultCellEditor) palletTypeTable.getCellEditor()).stopCellEditing();
        int rowId = 0;
        // The new row goes just below the first selected row, or at the top when nothing is
        // selected; with row 4 selected, the blank row is inserted at 5.
        if (palletTypeTable.getSelectedRowCount() > 0) {
            rowId = palletTypeTable.getSelectedRow();
            rowId++;    // don't add above selected row
        }
        palletTypeModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        palletTypeTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    public void save() throws Exception {
        // A pending edit is committed first so that save includes it. Any error from the model
        // reaches the caller, and the column setup is then skipped.
        if (palletTypeTable.isEditing()) ((DefaultCellEditor) palletTypeTable.getCellEditor()).stopCellEditing();
        try {
            palletTypeModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    public void delete() throws Exception {
        if (palletTypeTable.isEditing()) ((DefaultCellEditor) palletTypeTable.getCellEditor()).stopCellEditing();
        int rowId = 0;
        if (palletTypeTable.getSelectedRowCount() > 0) {
            rowId = palletTypeTable.getSelectedRow();
            int[] selectRows = palletTypeTable.getSelectedRows();
            // Rows are deleted from the highest selected index down, so each removal leaves the
            // indices of rows still to be deleted unchanged: for a selection of {2,5}, row 5 goes
            // first and then row 2. After each deletion the row above, or row 0, is selected. The
            // first failing deleteRow stops the loop, and rows already removed stay removed.
            for (int i = palletTypeTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    palletTypeModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                if (palletTypeModel.getRowCount() > 0) {
                    palletTypeTable.clearSelection();
                    if (rowId == 0) palletTypeTable.addRowSelectionInterval(0, 0);
                    else palletTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }    // for
        }
        else {
            // The caller receives this message when no row is selected.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while any row on the current page has an unsaved edit or insert.
     */
    public boolean modified() {
        return palletTypeModel.modified();
    }

    class PalletTypeModel extends AbstractTableModel {
        /**
         * executeQuery sets query (the full select with its order by) and countQuery. Paging then
         * reuses both, so pages keep the sort of the last find.
         */
        String query;
        String countQuery;
        /**
         * One shared result set serves the count, paging and checkDBRow.
         */
        ResultSet resultSet;
        String[] columnNames = {"Pallet Type"};
        /**
         * rows and keys are parallel: keys at index i holds the Long ID of row i, or null for a
         * row added and not yet saved.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * modifiedRows holds indices into rows for rows inserted or edited since the last load or
         * save; each index appears once, because it is checked before it is added.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based positions, in the full sorted
         * result, of the first and last rows on the page; lastRecordSetRow is 0 before any load.
         * numRecords is the count-query total, numCurrentSetRows the rows on this page, and
         * numRecordSetRows the page size.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;

        public PalletTypeModel() {
            super();
        }

        /**
         * Rebuilds both SQL strings from the current sort, refreshes the total, resets paging to
         * just before record 1, then loads the first page.
         */
        public void executeQuery() throws Exception {
            query = " select ID,"
              + "        Name "
              + "from   tblPalletType";
            countQuery = " select count(*) "
              + "from   tblPalletType";
            // columnNames has one entry, so the header listener can only set sortColumn to 0 and
            // the order by is always appended.
            if (sortColumn == 0) query += " order by Name " + sortDirection;
            try {
                // A count failure only shows a dialog; numRecords keeps its earlier value and
                // loading continues.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            firstRecordSetRow = 1;    // initialise at start of records
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        // number of records returned by query
        public void getNumRecords() throws Exception {
            // Reads the single count(*) value. An SQLException is rewrapped with its message, SQL
            // state and vendor code, the same format used by every query here.
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                } // if
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" +
                  ex.getErrorCode());
            }
        }

        public void nextRecordSet() throws Exception {
            if (endOfRecords) return;
            // When saveModifications returns false, the current page and its edits stay untouched;
            // rows, keys and modifiedRows are replaced only after it returns true.
            if (!Params.navigation.saveModifications()) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }
            // The query is re-run, then the code steps past the rows already shown. After the
            // first page lastRecordSetRow is 200, so next() runs 200 times and firstRecordSetRow
            // ends at 201, and the load continues from record 201. Deletions decrement
            // lastRecordSetRow, so the skip follows rows removed from the result.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                } //while
            } //if
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) return;    // already at first record
            if (!Params.navigation.saveModifications()) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }
            if (firstRecordSetRow > 1) {
                // endOfRecords is cleared because at least the page being left follows the one
                // about to load.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // The skip target is lastRecordSetRow minus the rows on this page minus one page
                // size. For a page showing 401 to 600, that is 600-(200+200) = 200:
                // firstRecordSetRow ends at 201, lastRecordSetRow becomes 200, and the load fills
                // up to 400. A short page showing 401 to 450 gives 450-(50+200) = 200, the same
                // start.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                } // while
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            } //if
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the result set's current position into rows and
         * keys, adding one to lastRecordSetRow per row; the caller must have positioned the cursor
         * first.
         */
        private void loadRecordSet() throws Exception {
            long ID;
            String name;
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // A short result ends the paging, and so does a full page with no row after it, so
                // the forward button is disabled on the last page.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                } //if
                ID = resultSet.getLong(1);
                name = resultSet.getString(2);
                // Names are trimmed; a null name stays null.
                if (name != null) name = name.trim();
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));    // key
                keys.addElement(newKey);
                numCurrentSetRows++;
                lastRecordSetRow++;
            } // for
            // This next() only probes for a further row, and the row it reads is dropped; every
            // page load re-runs the query anyway.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // JTable treats a null event as a structure change, rebuilding its columns and
                // clearing the selection, which the panel then restores.
                fireTableChanged(null);    // notify everyone that we have a new table.
            } catch (Exception e) {
            }

            // The label uses getNumRecordSetRows, which returns the count total, giving text such
            // as "Records 201 to 400 [of 950]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() +
              " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Only the page contents are cleared; the paging counters and endOfRecords keep their
         * values.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);    // notify everyone that we have a new table.
            } catch (Exception e) {
            }
        }

        /**
         * Inserts a blank row with a null key at rowId. Modified indices at or after rowId shift
         * up by one, and the new index is then recorded so that save inserts the row. For example,
         * modified {2,5} with an insert at 3 becomes {2,6,3}.
         */
        public void addRow(int rowId) {
            // set up row for insert
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
            }
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
            try {
                fireTableChanged(null);    // notify everyone that we have a new table.
            } catch (Exception e) {
            }
        }

        public void deleteRow(int rowId) throws Exception {
            // check row exists in database (for update or delete)
            try {
                // Only a row that still exists in tblPalletType is deleted from the database; an
                // unsaved row is just removed locally.
                if (checkDBRow(rowId)) {
                    long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();    // retrieve current primary key value
                    String name = (String) getValueAt(rowId, 0);
                    if (name != null) name = name.trim();
                    // check for child records
                    boolean assigned = false;
                    // Any tblProduct row referencing this ID blocks the deletion with a message
                    // naming the type, and nothing is changed.
                    String query = " select 0 "
                      + "from   tblProduct "
                      + "where  PalletTypeID = ?";
                    try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query)) {
                        statement.setLong(1, ID);
                        ResultSet resultSet = statement.executeQuery();
                        if (resultSet.next()) assigned = true;
                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" +
                          ex.getErrorCode());
                    }
                    if (assigned) throw new Exception("Pallet type \'" + name + "\' has been assigned to one or more product(s)");
                    // Delete row
                    String delete = " delete from tblPalletType "
                      + "where  ID = ?";
                    try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(delete)) {
                        statement.setLong(1, ID);
                        statement.executeUpdate();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" +
                          ex.getErrorCode());
                    }
                    // These counters follow the removal so that the next paging skip and the
                    // record label stay aligned with the shortened result.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }    // if dbrecord
            } catch (Exception e) {
                throw e;
            }
            // remove modified row reference
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
            // The removal above boxes rowId, so Vector.remove(Object) removes that value rather
            // than the element at position rowId. Indices past the deleted row then shift down:
            // {2,6,3} with row 3 deleted becomes {2,5}.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
            }
            // remove row
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // This row event keeps the table's columns, unlike the null events elsewhere, so
            // delete needs no column setup afterwards.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each modified row in modifiedRows order: rows found by checkDBRow are updated by
         * ID, and the rest get an ID from IDGenerator and are inserted. An empty name stops the
         * loop with a message. Rows written before that stay written, and modifiedRows is not
         * reset, so the next save writes them again; inserted rows are then updated, because their
         * keys are found.
         */
        public void save() throws Exception {
            // for each row that has been updated:
            String saveStatement = "";
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                // pallet type
                if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals(""))
                  throw new Exception("Please enter a pallet type");    // required field
                String name = (String) getValueAt(rowId, 0);
                if (name != null) name = name.trim();
                long ID = 0;
                try {
                    if (checkDBRow(rowId)) {
                        // Update properties
                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue();    // retrieve current primary key value
                        saveStatement = " update tblPalletType "
                          + "set    Name = ? "
                          + "where\t ID = ?";
                        try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
                            statement.setString(1, name);
                            statement.setLong(2, ID);
                            statement.executeUpdate();
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" +
                              ex.getErrorCode());
                        }
                    } else {
                        // it is a new row
                        try {
                            // The key is stored in keys before the insert, so after it succeeds
                            // the row's key matches its database row.
                            ID = IDGenerator.getID("tblPalletType", "ID");
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblPalletType "
                          + "  (ID, "
                          + "   Name) "
                          + "values (?,"
                          + "?)";
                        try (PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement)) {
                            statement.setLong(1, ID);
                            statement.setString(2, name);
                            statement.executeUpdate();
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" +
                              ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            } // for modifiedRows
            // The list is reset only after every modified row has been written without error.
            modifiedRows = new Vector<Integer>();    // modified rows saved (reset)
        }

        // has key value ?
        private boolean checkDBRow(int rowId) throws Exception {
            // Returns true only when the row has a key and a tblPalletType row with that ID
            // exists. A null key gives false with no query run. A key whose ID is not found also
            // gives false, so save treats the row as new and generates a fresh ID.
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                try {
                    String query = " select 0 from   tblPalletType "
                      + "where  ID = ?";
                    PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
                    statement.setLong(1, ID);
                    resultSet = statement.executeQuery();
                    if (resultSet.next()) DBrecord = true;
                    resultSet.close();
                    statement.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" +
                      ex.getErrorCode());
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
         * Returns the count-query total, not the page size.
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
            if (columnNames[column] != null) return columnNames[column];
            else return "";
        }

        /**
         * Only column 0 exists, so every cell is a String.
         */
        public Class getColumnClass(int column) {
            if (column == 0) return String.class;
            return Object.class;
        }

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
         * Any edit, even one that keeps the same text, marks the row modified; indexOf keeps each
         * index in the list once.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));    // row modified
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Key changes neither mark the row modified nor fire an event, since keys are not
         * displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) return false;
            return true;
        }
    }    // inner class PalletTypeModel
}    // class PalletType
