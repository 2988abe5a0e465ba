/*
 * Swing panel that lists the names stored in tblActionRequired in a one-column editable table,
 * loading them from the database 200 rows at a time and letting the user sort by clicking the
 * header, page back and forward, add, save and delete rows. A call to find (or init) runs the
 * inner model's executeQuery, which counts the table, then nextRecordSet reruns the select, skips
 * the rows of earlier pages and has loadRecordSet fill the parallel rows/keys vectors, fire a
 * table change and write the record range into the navigation label. Because that change event
 * makes the JTable rebuild its columns, the panel re-applies column widths, renderers and editors
 * after every reload. Edits and inserted rows are tracked by row index in modifiedRows until save
 * writes each as an update or insert. The header listener writes sortColumn/sortDirection, which
 * the inner model reads when it builds its query, and all SQL goes through the one shared
 * Params.db_statement.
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

/**
 * Panel that owns the table, its scroll pane and the paging controls, and forwards add, save,
 * delete and find requests to its inner ActionRequiredModel.
 */
class ActionRequired extends JPanel {
    /**
     * Model holding the current page of rows; it is created before the table so the JTable can be
     * built on it in the next field initializer.
     */
    private ActionRequiredModel actionRequiredModel = new ActionRequiredModel();
    private JTable actionRequiredTable = new JTable(actionRequiredModel);
    private JScrollPane actionRequiredTableScrollPane = new JScrollPane(
        actionRequiredTable);

    /**
     * Created in setupNavigationPanel, which the constructor calls, so they are null until
     * construction finishes; find and clear dereference them.
     */
    private JButton navigateBack;
    private JButton navigateForward;

    /**
     * Text is set by the model's loadRecordSet, e.g. "Records 201 to 400 [of 450]".
     */
    private JLabel navigateLabel = new JLabel();

    /**
     * Model index of the column the query is sorted on; the model only adds an "order by" clause
     * when this is 0.
     */
    private int sortColumn = 0;
    /**
     * Either "asc" or "desc"; it is appended to the SQL order by clause, so it must stay one of
     * these two words.
     */
    private String sortDirection = "asc";

    /**
     * Builds the table and navigation row and stacks them vertically; it loads no data, so init or
     * find must be called before rows appear.
     */
    ActionRequired() {
        //---------------------------------------------------------------------
        //	create search results table
        //---------------------------------------------------------------------
        resultsTable();

        //---------------------------------------------------------------------
        //	create navigation panel
        //---------------------------------------------------------------------
        JPanel navigationPanel = setupNavigationPanel();

        // workBox stacks, from top to bottom, a 30 pixel gap, the table row, a 5 pixel gap and the
        // navigation row.
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();

        Box navigationBox = Box.createHorizontalBox();

        //---------------------------------------------------------------------
        //	show results table in scroller
        //---------------------------------------------------------------------
        detailBox.add(actionRequiredTableScrollPane);

        //---------------------------------------------------------------------
        //	add the navigation panel that contains the forward/back buttons
        //---------------------------------------------------------------------
        navigationBox.add(navigationPanel);

        //---------------------------------------------------------------------
        //	add the result table (detailsBox) and navigation panel (navigationBox)
        //	to the main work area vertically
        //---------------------------------------------------------------------
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        // The JPanel's default FlowLayout centres the whole vertical box within this panel.
        add(workBox);
    }

    /**
     * Sets the table's initial size and column setup and installs the header click handler that
     * re-sorts by running a new query.
     */
    private void resultsTable() {
        actionRequiredTable.setPreferredScrollableViewportSize(new Dimension(
                250, 370));

        // These column settings are applied here and again after every reload, since each full
        // table change rebuilds the columns.
        setColumnSizes();

        //---------------------------------------------------------------------
        //	set text field cell editors
        //---------------------------------------------------------------------
        setColumnCells();

        actionRequiredTable.setShowHorizontalLines(false);

        //---------------------------------------------------------------------
        //	set up sort capability when click on top header
        //---------------------------------------------------------------------
        JTableHeader th = actionRequiredTable.getTableHeader();
        // Sorting is done by the database: a single click on a header changes
        // sortColumn/sortDirection and calls find, which reloads from the first page.
        th.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    TableColumnModel columnModel = actionRequiredTable.getColumnModel();
                    // getColumnIndexAtX returns -1 when the click is to the right of the last
                    // column, and the -1 test below then ignores the click.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    // Converting from view to model index keeps the sort column right even if the
                    // user has dragged columns into a different order.
                    int column = actionRequiredTable.convertColumnIndexToModel(viewColumn);

                    // Only single clicks count, so a double click does not toggle the direction
                    // twice.
                    if ((e.getClickCount() == 1) && (column != -1)) {
                        //-----------------------------------------------------
                        //	run the query again with the new sort options
                        //-----------------------------------------------------
                        if (column == sortColumn) {
                            //-------------------------------------------------
                            //	same column - toggle sort direction
                            //-------------------------------------------------
                            if (sortDirection.equals("asc")) {
                                // Clicking the already sorted column flips the order, e.g. "asc"
                                // becomes "desc" and a further click makes it "asc" again.
                                sortDirection = "desc";
                            } else {
                                sortDirection = "asc";
                            }
                        } else {
                            //-------------------------------------------------
                            //	new column - set to ascending
                            //-------------------------------------------------
                            sortDirection = "asc";
                        }

                        // Stored before find so executeQuery sees the new column and direction
                        // when it builds its query.
                        sortColumn = column;
                        find();
                    }
                }
            });
    }

    /**
     * Builds the label-plus-buttons strip shown under the table and wires the back and forward
     * buttons to the model's paging methods.
     */
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        // Both buttons start disabled; find later enables them according to the loaded page.
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        // The label is switched to a plain font in black.
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        //---------------------------------------------------------------------
        //	on click navigate back button
        //---------------------------------------------------------------------
        navigateBack.addActionListener(new ActionListener() {
                // Moves to the previous page, re-applies the column setup, selects the first row
                // and then sets each button's enabled state from the new paging state.
                public void actionPerformed(ActionEvent ae) {
                    try {
                        navigateBack.setCursor(Cursor.getPredefinedCursor(
                                Cursor.WAIT_CURSOR));
                        // Returns without changes when already on the first page or when
                        // Params.navigation.saveModifications returns false, so the page is only
                        // replaced after pending edits are handled.
                        actionRequiredModel.previousRecordSet();
                        // Cursor is reset only when the move succeeds; if previousRecordSet
                        // throws, control jumps to the catch and the wait cursor stays on the
                        // button.
                        navigateBack.setCursor(Cursor.getDefaultCursor());
                        // The table change fired while loading rebuilt the columns, so widths,
                        // renderers and editor must be set again.
                        setColumnSizes();
                        setColumnCells();
                        // Reloading cleared the selection, so the first row is selected again for
                        // keyboard use.
                        actionRequiredTable.addRowSelectionInterval(0, 0);
                        actionRequiredTable.requestFocus();

                        //-------------------------------------------------
                        //	check if the first record set?
                        //-------------------------------------------------
                        if (actionRequiredModel.getFirstRecordSetRow() == 1) {
                            // firstRecordSetRow is 1 only on the first page, so back is disabled
                            // there and enabled on later pages.
                            navigateBack.setEnabled(false);
                        } else {
                            navigateBack.setEnabled(true);
                        }

                        // endOfRecords is set by loadRecordSet when the result set ran out, so
                        // forward is disabled on the last page.
                        if (actionRequiredModel.getEndOfRecords()) {
                            navigateForward.setEnabled(false);
                        } else {
                            navigateForward.setEnabled(true);
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(Params.frame,
                            e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                } //action performed
            });

        //---------------------------------------------------------------------
        //	on click navigate forward button
        //---------------------------------------------------------------------
        navigateForward.addActionListener(new ActionListener() {
                // Mirror of the back button handler: loads the next page, re-applies the column
                // setup and refreshes both buttons' enabled state.
                public void actionPerformed(ActionEvent ae) {
                    try {
                        navigateForward.setCursor(Cursor.getPredefinedCursor(
                                Cursor.WAIT_CURSOR));
                        // Returns without changes when endOfRecords is already set or when saving
                        // pending modifications is declined.
                        actionRequiredModel.nextRecordSet();
                        navigateForward.setCursor(Cursor.getDefaultCursor());
                        setColumnSizes();
                        setColumnCells();
                        actionRequiredTable.addRowSelectionInterval(0, 0);
                        actionRequiredTable.requestFocus();

                        //-------------------------------------------------
                        //	check if the first record set?
                        //-------------------------------------------------
                        if (actionRequiredModel.getFirstRecordSetRow() == 1) {
                            navigateBack.setEnabled(false);
                        } else {
                            navigateBack.setEnabled(true);
                        }

                        if (actionRequiredModel.getEndOfRecords()) {
                            navigateForward.setEnabled(false);
                        } else {
                            navigateForward.setEnabled(true);
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(Params.frame,
                            e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                } //action performed
            });

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        //---------------------------------------------------------------------
        //	add navigation buttons (back and forward)
        //---------------------------------------------------------------------
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        //---------------------------------------------------------------------
        //	create navigation panel
        //---------------------------------------------------------------------
        JPanel navPanel = new JPanel();
        // GridLayout with 0 rows and 2 columns gives the label panel the left half and the button
        // panel the right half of the strip.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Only column 0 exists, so only its preferred width is set.
     */
    private void setColumnSizes() {
        //---------------------------------------------------------------------
        //	set column width
        //---------------------------------------------------------------------
        TableColumn column = null;

        column = actionRequiredTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    } //setColumnSizes

    /**
     * Header tooltip and centring go on the header's default renderer, which all header cells
     * share; the body cell gets its own renderer and a text field editor.
     */
    private void setColumnCells() {
        //---------------------------------------------------------------------
        //	set header tool tips & alignment of the header
        //---------------------------------------------------------------------
        // Get the default renderer for the header renderer.
        TableCellRenderer headerRenderer = actionRequiredTable.getTableHeader()
                                                        .getDefaultRenderer();

        // Change the tool tip and alignment.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText(
                "Actions Required");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // A new renderer and editor are created on each call because the rebuilt columns would
        // otherwise fall back to the table defaults.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Action required");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        actionRequiredTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        TextField actionRequired = new TextField();
        CellEditor editor = new CellEditor(actionRequired);
        // Editing starts on a single click rather than the default double click.
        editor.setClickCountToStart(1);
        actionRequiredTable.getColumnModel().getColumn(0).setCellEditor(editor);
    } //setColumnCells

    /**
     * Scrolls so the row's top edge is placed at the top of the viewport, then repaints the main
     * frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = actionRequiredTableScrollPane.getViewport();
        Rectangle rect = actionRequiredTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Starts editing the given cell and gives keyboard focus to its editor component.
     */
    private void editCell(final int row, final int column) {
        // Deferred with invokeLater so editing starts after the current event work, such as the
        // selection and scroll done in add, is processed.
        EventQueue.invokeLater(new Runnable() {
                public void run() {
                    actionRequiredTable.editCellAt(row, column);
                    actionRequiredTable.requestFocus();
                    ((DefaultCellEditor) actionRequiredTable.getCellEditor(
                        row, column)).getComponent().requestFocus();
                }
            });
    }

    /**
     * Entry point that loads the first page with the current sort settings.
     */
    public void init() {
        find();
    }

    /**
     * Empties the model and hides the paging controls, leaving an empty table with its column
     * setup intact.
     */
    public void clear() {
        actionRequiredModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Reloads from the first page with the current sort, then shows or hides the paging controls
     * depending on whether any rows came back.
     */
    public void find() {
        // The wait cursor is put on the frame, this panel and the header, and all three are reset
        // at the end of the method.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        actionRequiredTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));

        try {
            // A failure is reported in a dialog and the method carries on, so the cursors are
            // still reset and an empty result is handled below.
            actionRequiredModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Needed after every reload because the model's full table change rebuilds the columns.
        setColumnSizes();
        setColumnCells();

        //---------------------------------------------------------------------
        //	check if no records found
        //---------------------------------------------------------------------
        if (actionRequiredModel.getRowCount() < 1) {
            // With no rows the model is emptied and the back, forward and label controls are
            // hidden.
            actionRequiredModel.clear();
            actionRequiredModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            // Status text is shown through the shared Params.navigation object.
            Params.navigation.setStatus("No matching entries found");
        } else {
            //---------------------------------------------------------------------
            //	highlite the first cell
            //---------------------------------------------------------------------
            actionRequiredTable.addRowSelectionInterval(0, 0);
            // Focus on the table lets the user move through the selected first row with the
            // keyboard.
            actionRequiredTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A fresh query always starts on the first page, so back is disabled.
            navigateBack.setEnabled(false);

            // Forward is enabled only when loadRecordSet found more rows after this page.
            if (!actionRequiredModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        actionRequiredTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    } //find

    /**
     * Inserts a blank row just below the selected row, or at the top when nothing is selected,
     * then selects it and opens its cell for editing.
     */
    public void add() {
        // Any open edit is committed first so its value reaches the model before row indices
        // shift.
        if (actionRequiredTable.isEditing()) {
            ((DefaultCellEditor) actionRequiredTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;

        //---------------------------------------------------------------------
        //	set default location to first row
        //---------------------------------------------------------------------
        if (actionRequiredTable.getSelectedRowCount() > 0) {
            // With row 4 selected the new row goes in at index 5; with no selection rowId stays 0.
            rowId = actionRequiredTable.getSelectedRow();

            rowId++;
        }

        //---------------------------------------------------------------------
        //	insert row in position rowId
        //---------------------------------------------------------------------
        actionRequiredModel.addRow(rowId);
        // addRow fires a full table change, which rebuilds the columns and clears the selection,
        // so both are restored here.
        setColumnSizes();
        setColumnCells();
        actionRequiredTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        // The new row is already recorded as modified by addRow, so saving inserts it even if the
        // user types nothing, which save then rejects as blank.
        editCell(rowId, 0);
    } //add()

    /**
     * Commits any open edit and writes all new and changed rows; errors from the model are passed
     * on to the caller.
     */
    public void save() throws Exception {
        if (actionRequiredTable.isEditing()) {
            ((DefaultCellEditor) actionRequiredTable.getCellEditor()).stopCellEditing();
        }

        try {
            actionRequiredModel.save();
        } catch (Exception e) {
            throw e;
        }

        // Column setup is re-applied after the save.
        setColumnSizes();
        setColumnCells();
    } //save()

    /**
     * Deletes every selected row from the model, and from the database when the row was saved
     * there, and leaves the row above the last deleted one selected.
     */
    public void delete() throws Exception {
        if (actionRequiredTable.isEditing()) {
            ((DefaultCellEditor) actionRequiredTable.getCellEditor()).stopCellEditing();
        }

        // A selection is required; with none the method throws "No Row Selected" before touching
        // the model.
        int rowId = 0;

        //---------------------------------------------------------------------
        // 	Check that a record has been selected
        //---------------------------------------------------------------------
        if (actionRequiredTable.getSelectedRowCount() > 0) {
            rowId = actionRequiredTable.getSelectedRow();
        } else {
            throw new Exception("No Row Selected");
        }

        //---------------------------------------------------------------------
        // 	delete all selected rows from the table model then refresh table
        //---------------------------------------------------------------------
        int[] selectRows = actionRequiredTable.getSelectedRows();

        // Indices are captured in selectRows before the loop and processed from last to first, so
        // deleting a row never shifts the index of one still to be deleted; e.g. rows 2 and 5 are
        // removed as 5, then 2.
        for (int i = actionRequiredTable.getSelectedRowCount() - 1; i >= 0;
                i--) {
            //-----------------------------------------------------------------
            //	delete row
            //-----------------------------------------------------------------
            rowId = selectRows[i];

            // If the model refuses a delete, for example because an order incident uses the name,
            // the exception stops the loop and rows not yet processed stay in the table.
            try {
                actionRequiredModel.deleteRow(rowId);
            } catch (Exception e) {
                throw e;
            }

            //-----------------------------------------------------------------
            // 	select a row if any rows are left
            //-----------------------------------------------------------------
            if (actionRequiredModel.getRowCount() > 0) {
                // After each delete the selection is reset to the row above the deleted one, or
                // row 0 when the top row went.
                actionRequiredTable.clearSelection();

                if (rowId == 0) {
                    actionRequiredTable.addRowSelectionInterval(0, 0);
                } else {
                    actionRequiredTable.addRowSelectionInterval(rowId - 1,
                        rowId - 1);
                }
            }
        }
    }

    /**
     * True while any row has been added or edited since the last load, clear or save.
     */
    public boolean modified() {
        return actionRequiredModel.modified();
    }

    //-------------------------------------------------------------------------
    //	TABLE MODEL
    //-------------------------------------------------------------------------
    class ActionRequiredModel extends AbstractTableModel {
        /**
         * query holds the paged select with its order by clause, countQuery the matching count;
         * both are rebuilt on every executeQuery.
         */
        String query;
        String countQuery;
        /**
         * Shared result set used by paging, the count and checkDBRow; each user closes it before
         * another statement runs.
         */
        ResultSet resultSet;

        String[] columnNames = {
            "Action Required"
        };

        /**
         * Each element is one table row holding a single name value; rows and keys are kept
         * index-aligned.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Parallel to rows: each element holds the row's Integer ID, or null for a row added in
         * the table and not yet saved.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Row indices (not IDs) of rows added or edited since the last load; addRow and deleteRow
         * shift these indices so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Set once the select has no rows beyond the current page; it disables forward paging.
         */
        boolean endOfRecords = false;
        /**
         * 1-based number of the first displayed row; the skip loops in nextRecordSet and
         * previousRecordSet leave it on the right value as a side effect.
         */
        int firstRecordSetRow = 1;
        /**
         * Number of rows read up to the end of the current page, which is also the 1-based number
         * of its last row, e.g. 400 on the second full page.
         */
        int lastRecordSetRow = 0;

        /**
         * Total row count from countQuery; kept unchanged if the count query returns no row.
         */
        int numRecords = 0;
        int numCurrentSetRows = 0; //number of rows currently shown in the table view (e.g. 1 - 50 = 50)
        /**
         * Page size: loadRecordSet reads at most this many rows per page.
         */
        int numRecordSetRows = 200; //number of rows to get per page results

        public ActionRequiredModel() {
        }

        //---------------------------------------------------------------------
        //	EXECUTE QUERY
        //	since search criteria could change reset row numbers to the start
        //---------------------------------------------------------------------
        public void executeQuery() throws Exception {
            // Starts a fresh search: rebuilds the queries, counts the table, resets the paging
            // counters and loads the first page.
            query = " select ID,        Name from   tblActionRequired";
            countQuery = " select count(*) from   tblActionRequired";

            //-----------------------------------------------------------------
            //	set the sort order of the table
            //-----------------------------------------------------------------
            if (sortColumn == 0) {
                // Only column 0 exists, so sorting is always by Name in the chosen direction.
                query = query + " order by Name " + sortDirection;
            }

            //-----------------------------------------------------------------
            //	set size of table & display variables
            //-----------------------------------------------------------------
            try {
                // A failed count is only shown in a dialog; loading the page still goes ahead with
                // the previous numRecords.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Reset before nextRecordSet so it performs no skipping and the page starts at row 1.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            //-----------------------------------------------------------------
            //	get first set of results from recordset
            //-----------------------------------------------------------------
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        } //executeQuery()

        /**
         * Runs countQuery and stores its single value in numRecords, converting SQL errors into an
         * Exception that carries the message, SQLState and error code.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }

                // Closed straight away so the shared statement can run the next query.
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }
        } //getNumRecords()

        //---------------------------------------------------------------------
        //	NEXT RECORD SET
        //---------------------------------------------------------------------
        public void nextRecordSet() throws Exception {
            //-----------------------------------------------------------------
            //	return if already at end of recordset
            //-----------------------------------------------------------------
            if (endOfRecords) {
                // Nothing happens past the last page, so repeated forward requests leave the
                // current rows unchanged.
                return;
            }

            //-----------------------------------------------------------------
            //	if there are modifications save before moving to next recordset
            //-----------------------------------------------------------------
            if (!Params.navigation.saveModifications()) {
                // Any unsaved edits must be dealt with first; if
                // Params.navigation.saveModifications returns false the current page and its edits
                // stay as they are.
                return;
            }

            // Fresh vectors replace the old page; modifiedRows is reset because its indices
            // referred to the old rows.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                // The whole select is rerun and read forward from the start, so the current sort
                // applies to each page.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // On pages after the first the loop advances past lastRecordSetRow rows; from a page
            // ending at 200 it calls next 200 times and leaves firstRecordSetRow at 201.
            if (lastRecordSetRow > 0) {
                //-------------------------------------------------------------
                //	skip to the start row of the next recordset
                //-------------------------------------------------------------
                for (firstRecordSetRow = 1;
                        firstRecordSetRow <= lastRecordSetRow;
                        firstRecordSetRow++) {
                    resultSet.next();
                }
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // Closed after loading; the row read by loadRecordSet's end probe is not lost because
            // the next page reruns the query and skips by count.
            resultSet.close();
        } //nextRecordSet()

        //---------------------------------------------------------------------
        //	PREVIOUS RECORD SET
        //---------------------------------------------------------------------
        public void previousRecordSet() throws Exception {
            //-----------------------------------------------------------------
            //	return if already at the first recordset
            //-----------------------------------------------------------------
            if (firstRecordSetRow == 1) {
                // Already on the first page, so nothing is reloaded.
                return;
            }

            //-----------------------------------------------------------------
            //	if there are modifications save before moving to previous recordset
            //-----------------------------------------------------------------
            if (!Params.navigation.saveModifications()) {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // Always true here because the first-page case returned above.
            if (firstRecordSetRow > 1) {
                //-------------------------------------------------------------
                //	skip up to the same row count of the first row of the previous
                //	recordset
                //-------------------------------------------------------------
                endOfRecords = false;

                // Skips to the start of the page before the current one by moving back by the
                // current page's size plus one full page; with rows 401 to 450 shown
                // (lastRecordSetRow 450, 50 current rows) it skips 450 - 250 = 200 rows and leaves
                // firstRecordSetRow at 201.
                for (firstRecordSetRow = 1;
                        firstRecordSetRow <= (lastRecordSetRow -
                        (numCurrentSetRows + numRecordSetRows));
                        firstRecordSetRow++) {
                    resultSet.next();
                }

                // Set to the count of skipped rows, e.g. 200, so loadRecordSet's increments end it
                // at the new page's last row, e.g. 400.
                lastRecordSetRow = lastRecordSetRow -
                    (numCurrentSetRows + numRecordSetRows);
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        } //previousRecordSet()

        /**
         * Reads up to one page from the open resultSet into rows and keys, updates the counters,
         * refreshes the table and writes the range into the navigation label.
         */
        private void loadRecordSet() throws Exception {
            //-----------------------------------------------------------------
            //	load current recordset into vector rows, then into table as rows
            //-----------------------------------------------------------------
            numCurrentSetRows = 0;

            // This loads at most numRecordSetRows rows. endOfRecords is set when next()
            // fails, or when no further row follows a full page.
            for (int row = 0; row < numRecordSetRows; row++) {
                // Running out of rows before a full page means this is the last page.
                if (!resultSet.next()) {
                    endOfRecords = true;

                    break;
                }

                // Columns follow the select: 1 is the ID, kept in keys, and 2 is the Name, shown
                // in the table.
                int ID = resultSet.getInt(1);
                String name = resultSet.getString(2);

                // A null Name is kept as null; others are trimmed.
                if (name != null) {
                    name = name.trim();
                }

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Integer(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }

            // After a full page one more next() is tried; if it finds nothing, a full last page
            // still disables forward, e.g. exactly 200 rows gives one page with forward off.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event makes JTable treat this as a structure change, so it clears the
                // selection and rebuilds its columns; the panel re-applies its column setup
                // afterwards.
                fireTableChanged(null); //update table with information
            } catch (Exception e) {
            }

            //-----------------------------------------------------------------
            //	display info about records
            //-----------------------------------------------------------------
            navigateLabel.setText("Records " + getFirstRecordSetRow() +
                " to " + getLastRecordSetRow() + " [of " +
                getNumRecordSetRows() + "]");
        } //loadRecordSet()

        //---------------------------------------------------------------------
        //	CLEAR
        //---------------------------------------------------------------------
        public void clear() {
            // Empties the rows, keys and modified list; the paging counters are left unchanged.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                fireTableChanged(null); //update table with information
            } catch (Exception e) {
            }
        }

        //---------------------------------------------------------------------
        //	ADD ROW
        //---------------------------------------------------------------------
        public void addRow(int rowId) {
            //-----------------------------------------------------------------
            //	update modified rows accordingly
            //-----------------------------------------------------------------
            for (int i = 0; i < modifiedRows.size(); i++) {
                // Every recorded index at or after the insert point moves down one; with modified
                // rows {2, 5} and an insert at 3 they become {2, 6}.
                int row = modifiedRows.elementAt(i).intValue();

                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            //-----------------------------------------------------------------
            //	insert empty row in vector at position rowId
            //-----------------------------------------------------------------
            Vector<Object> newRow = new Vector<Object>();
            // The new row has a null name and a null key, so checkDBRow reports it as not in the
            // database and save will insert it.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            //-----------------------------------------------------------------
            //	add row id if not in modify list
            //-----------------------------------------------------------------
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                // The new row is recorded as modified so save writes it.
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                // A full table change is fired, which clears the selection; the panel reselects
                // the row afterwards.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        //---------------------------------------------------------------------
        //	DELETE ROW
        //---------------------------------------------------------------------
        public void deleteRow(int rowId) throws Exception {
            //-----------------------------------------------------------------
            //	first check if row was committed to database if it was delete it
            //-----------------------------------------------------------------
            try {
                //-------------------------------------------------------------
                //	check if it was already in the database
                //-------------------------------------------------------------
                if (checkDBRow(rowId)) {
                    //-------------------------------------------------------------
                    //	delete the row from the database
                    //-------------------------------------------------------------
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                    //-------------------------------------------------------------
                    //	get action required name
                    //-------------------------------------------------------------
                    String name = ((String) getValueAt(rowId, 0));

                    // The trimmed name is used only in the message when the delete is refused.
                    if (name != null) {
                        name = name.trim();
                    }

                    //-------------------------------------------------------------
                    //	check if used by an order incident (no delete)
                    //------------------------------------------------------------
                    boolean assigned = false;
                    // This local query shadows the paging query field, so the page select is not
                    // overwritten; any matching row in tblOrderIncidentItem blocks the delete.
                    String query = " select 0 from   tblOrderIncidentItem where  ActionRequiredID = " +
                        ID;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        // One matching row is enough to mark the name as in use.
                        if (resultSet.next()) {
                            assigned = true;
                        }

                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
                    }

                    //-------------------------------------------------------------
                    //	if the action required is assigned then stop
                    //-------------------------------------------------------------
                    if (assigned) {
                        // Throwing here leaves the row in the table and in the database.
                        throw new Exception("Action required '" + name +
                            "' has been assigned to one or more order incident(s)");
                    }

                    // Rows with a null key or no database record skip this block and are only
                    // removed from the table.
                    String delete = " delete from tblActionRequired where  ID = " +
                        ID;

                    try {
                        Params.db_statement.executeUpdate(delete);
                        // Counters drop by one so the label totals and the page position used by
                        // previousRecordSet account for the removed database row.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                        numRecords--;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            //-----------------------------------------------------------------
            //	delete row from modified rows and update other modified rows accordingly
            //-----------------------------------------------------------------
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer selects Vector.remove(Object), so the entry equal to rowId is
                // removed rather than the element at position rowId.
                modifiedRows.remove(new Integer(rowId));
            }

            // Recorded indices after the deleted row move up one; with {2, 6} and row 3 deleted
            // they become {2, 5}.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();

                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            //-----------------------------------------------------------------
            //	delete the row from the vector
            //-----------------------------------------------------------------
            rows.removeElementAt(rowId);

            keys.removeElementAt(rowId);

            // Only this row is reported deleted, so the columns are not rebuilt as they are after
            // a full table change.
            fireTableRowsDeleted(rowId, rowId);
        }

        //---------------------------------------------------------------------
        //	SAVE
        //---------------------------------------------------------------------
        public void save() throws Exception {
            // Writes every row listed in modifiedRows, as an update when its ID is already in
            // tblActionRequired and as an insert with a new ID otherwise.
            String saveStatement = "";

            //-----------------------------------------------------------------
            //	save the new/modified rows to the database
            //-----------------------------------------------------------------
            for (int row = 0; row < modifiedRows.size(); row++) {
                // Entries are row indices into the current page, in the order they were first
                // modified.
                int rowId = modifiedRows.elementAt(row).intValue();

                //-------------------------------------------------------------
                //	check that a mandatory field has been entered
                //-------------------------------------------------------------
                if (((String) getValueAt(rowId, 0)) == null ||
                        ((String) getValueAt(rowId, 0)).equals("")) {
                    // The first blank name stops the save; rows before it in modifiedRows are
                    // already written and modifiedRows is not cleared, so a later save writes them
                    // again.
                    throw new Exception(
                        "Please enter a action required");
                }

                // The name is trimmed and passed through StringManager.SQLStringFormat, then
                // wrapped in single quotes for the SQL text.
                String name = ((String) getValueAt(rowId, 0));

                if (name != null) {
                    name = "'" + StringManager.SQLStringFormat(name.trim()) +
                        "'";
                }

                int ID = 0;

                try {
                    //-------------------------------------------------------------
                    //	check if it was already in the database then update
                    //-------------------------------------------------------------
                    if (checkDBRow(rowId)) {
                        // checkDBRow returned true, so the key is a non-null Integer.
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                        saveStatement = " update tblActionRequired set    Name = " +
                            name + " where\t ID = " + ID;

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                ex.getSQLState() + "] Database error code:" +
                                ex.getErrorCode());
                        }
                    } else {
                        //-------------------------------------------------------------
                        //	get the next unique ID & update vector table
                        //-------------------------------------------------------------
                        try {
                            // A new row gets its ID from IDGenerator.getID, and the key is stored
                            // before the insert runs.
                            ID = (int) IDGenerator.getID("tblActionRequired",
                                    "ID");

                            // Once the key is set, a save retried after a later failure finds this
                            // row through checkDBRow and updates it instead of inserting it again.
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        // Column order in the insert matches the values: ID first, then the quoted
                        // name.
                        saveStatement = " insert into tblActionRequired   (ID,    Name) " +
                            "values (" + ID + "," + name + ")";

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                ex.getSQLState() + "] Database error code:" +
                                ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            } //for

            // Cleared only after every row is written, so any exception above leaves the list for
            // the next attempt.
            modifiedRows = new Vector<Integer>();
        }

        //---------------------------------------------------------------------
        //	CHECK FOR ROW IN DATABASE
        //	test if row exists in database by checking is key field is set and then
        //	a select returns a result set
        //---------------------------------------------------------------------
        private boolean checkDBRow(int rowId) throws Exception {
            // Returns true only when the row's key is non-null and a row with that ID exists in
            // tblActionRequired.
            boolean DBrecord = false;

            // A null key marks a row added in the table and never saved, so no query is run.
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                try {
                    String query = " select 0 from   tblActionRequired where  ID = " +
                        ID;
                    // Uses the shared resultSet field and closes it below.
                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {
                        DBrecord = true;
                    }

                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" +
                        ex.getSQLState() + "] Database error code:" +
                        ex.getErrorCode());
                }
            }

            return DBrecord;
        }

        //---------------------------------------------------------------------
        //	GET TABLE STATS
        //---------------------------------------------------------------------
        public int getFirstRecordSetRow() {
            // Returns the 1-based number of the first displayed row; the paging buttons disable
            // back when it is 1.
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        public int getNumRecordSetRows() {
            // Returns the total count from countQuery (numRecords), not the page size;
            // loadRecordSet shows it as the "of" figure in the label.
            return numRecords;
        }

        public boolean getEndOfRecords() {
            // Returns the flag that the panel uses to disable the forward button.
            return endOfRecords;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Row count of the current page only, not of the whole table.
         */
        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            // Returns the stored name, or an empty string for a null entry.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            // Column 0 is declared as String so the table uses its string renderer and editor
            // defaults for it.
            if (column == 0) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        public boolean isCellEditable(int row, int column) {
            // All cells are editable.
            return true;
        }

        public Object getValueAt(int aRow, int aColumn) {
            // Reads the stored value; an out-of-range row or column makes Vector.elementAt throw.
            Vector<Object> row = rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        /**
         * Returns the ID from the keys vector, which is not shown in the table and is null for
         * unsaved rows.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);

            return key.elementAt(aColumn);
        }

        /**
         * Called by the JTable when an edit is committed: stores the value, records the row as
         * modified once and repaints that cell.
         */
        public void setValueAt(Object value, int row, int column) {
            //-----------------------------------------------------------------
            //	add row to rows being modified, if new row
            //-----------------------------------------------------------------
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                // indexOf compares Integer values with equals, so each row index is recorded at
                // most once.
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);

            fireTableCellUpdated(row, column);
        }

        /**
         * Stores a key without recording the row as modified or firing an event, since keys are
         * not displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Returns true when at least one row index is recorded in modifiedRows.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }
}
