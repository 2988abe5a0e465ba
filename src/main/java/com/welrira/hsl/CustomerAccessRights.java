/*
 * Shows, pages, adds and removes the sales reps a user may act for. Each grant is a UserID and
 * CustomerSalesRepUserID pair in tblCustomerAccessRights, with the rep's name joined from tblUser.
 * The outer panel owns the one-column table, the Add and Delete buttons and the Back and Forward
 * buttons. The inner table model runs all SQL through Params.db_statement and holds one page of at
 * most 200 rows, with their keys in a parallel vector. The userID field, set by find(userID) or
 * save(userID), goes into every SQL statement, so it must be set before add, delete or save act on
 * the database. Added rows wait in modifiedRows until save inserts them, while delete removes
 * database rows at once.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// tblCustomerAccessRights
class CustomerAccessRights extends JPanel {

    /**
     * The user whose access rights are shown. It is filled in by find(userID) or save(userID),
     * cleared to null by clear(), and put into every query here, including the one in add() that
     * lists the other users.
     */
    private String userID;
    /**
     * One model instance lives for the whole life of the panel. Paging, clearing and reloading
     * replace its vectors rather than the model itself, so the table stays bound to it.
     */
    private CustomerAccessRightsModel customerAccessRightsModel = new CustomerAccessRightsModel();
    private JTable customerAccessRightsTable = new JTable(customerAccessRightsModel);
    private JScrollPane customerAccessRightsTableScrollPane = new JScrollPane(customerAccessRightsTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index read by executeQuery. Only column 0 exists, so the header listener can
     * only store 0 here and the query is ordered by UserName.
     */
    private int sortColumn = 0;
    /**
     * Holds either "asc" or "desc". It is appended as it stands to the order by clause, so only
     * those two words may be stored here.
     */
    private String sortDirection = "asc";
    private KeyEvent lastKeyEvent;

    /**
     * Builds the control, table and navigation panels before stacking them. setupNavigationPanel
     * creates navigateBack and navigateForward, which clear(), find() and the paging handlers use
     * later.
     */
    CustomerAccessRights() {

        JPanel controlPanel = setupControlPanel();
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        // Stacks the control row, the table and the navigation row from top to bottom, with
        // 5-pixel struts between them.
        Box workBox = Box.createVerticalBox();
        Box controlBox = Box.createHorizontalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        controlBox.add(controlPanel);
        detailBox.add(customerAccessRightsTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(controlBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        this.add(workBox);
    }

    // Set-up the control panel.
    private JPanel setupControlPanel() {

        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new ActionListener() {

            // delete throws when nothing is selected or the database fails, and the message is
            // shown here instead of being passed on.
            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // If the permission check throws, the error is dropped and the button keeps the enabled
        // state JButton starts with.
        try {
            deleteButton.setEnabled(Params.deleteRecordsEnabled());
        } catch (Exception ex) {
        }

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);

        return controlPanel;
    }

    // Set-up the results table.
    private void resultsTable() {

        // Sets the visible table area to 220 by 150 pixels, which sizes the scroll pane that the
        // panel lays out.
        customerAccessRightsTable.setPreferredScrollableViewportSize(new Dimension(220, 150));

        // When the model fires a whole-table change with a null event, JTable rebuilds its columns
        // from the model and loses their width and renderer. That is why these two calls follow
        // every reload, add and clear.
        setColumnSizes();
        setColumnCells();
        customerAccessRightsTable.setShowHorizontalLines(false);

        // Add column header click listener for sorting.
        JTableHeader th = customerAccessRightsTable.getTableHeader();
        // A single click on a header toggles between asc and desc when it hits the current sort
        // column, and resets to asc on any other column. It then reloads from the first page.
        // Example: with sortColumn 0 and "asc", clicking the Sales Rep header changes the order to
        // desc, and clicking it again changes it back to asc.
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = customerAccessRightsTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a click past the last column.
                // convertColumnIndexToModel passes that -1 through, and the check below ignores
                // the click.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = customerAccessRightsTable.convertColumnIndexToModel(viewColumn);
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
                    find();
                }
            }
        });
    }

    // Set-up the navigation panel.
    private JPanel setupNavigationPanel() {

        // Both paging buttons start disabled. find() turns Forward on once a first page shows that
        // more rows follow.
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

            // After stepping back a page, Back stays enabled unless the new page starts at record
            // 1. Forward follows the model's end-of-records flag, which previousRecordSet resets
            // before loading.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    customerAccessRightsModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // Selects the first row of the new page, because the reload's whole-table
                    // event cleared the old selection.
                    customerAccessRightsTable.addRowSelectionInterval(0, 0);
                    if (customerAccessRightsModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (customerAccessRightsModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {

            // Works like the Back handler. nextRecordSet loads the page after the current one,
            // then both buttons are set from the first row number and the end-of-records flag.
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    customerAccessRightsModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    customerAccessRightsTable.addRowSelectionInterval(0, 0);
                    if (customerAccessRightsModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (customerAccessRightsModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
        // Two equal-width cells: the record-count label on the left and the paging buttons pushed
        // to the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    // Set the table column sizes.
    private void setColumnSizes() {

        TableColumn column = null;

        // The single Sales Rep column is given a preferred width of 150 pixels.
        column = customerAccessRightsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
    }

    // Set the table column cells.
    private void setColumnCells() {

        TableCellRenderer headerRenderer = customerAccessRightsTable.getTableHeader().getDefaultRenderer();
        // Every header cell without its own renderer shares the default one, so the tooltip and
        // centring apply across the header. The instanceof check skips this step when a look and
        // feel supplies another renderer class.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Sales Reps");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // Cell renderer.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        // A new renderer is made on each call, because rebuilt columns no longer hold the previous
        // one.
        renderer.setToolTipText("Sales rep");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        customerAccessRightsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    }

    // Scroll a row to visible in the table.
    private void scrollRowToVisible(int row) {

        JViewport viewport = customerAccessRightsTableScrollPane.getViewport();
        // Places the top-left corner of the row's first cell, spacing included, at the view's
        // origin, then repaints the main frame.
        Rectangle rect = customerAccessRightsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    // Select a row and start editing the given cell.
    private void editCell(final int row, final int column) {

        // The work is put on the event queue so it runs after the events already queued. The cast
        // relies on JTable's default editors for String and Object columns being DefaultCellEditor
        // instances.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                customerAccessRightsTable.clearSelection();
                customerAccessRightsTable.addRowSelectionInterval(row, row);
                customerAccessRightsTable.editCellAt(row, column);
                customerAccessRightsTable.requestFocus();
                ((DefaultCellEditor) customerAccessRightsTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void init() {

    }

    /**
     * Empties the table and hides the paging controls. The model's paging counters keep their
     * values until the next executeQuery resets them.
     */
    public void clear() {

        userID = null;
        customerAccessRightsModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find(String userID) {

        // The model builds its queries from this field when it runs, so the field is set before
        // the reload.
        this.userID = userID;
        find();
    }

    private void find() {

        // A failed query is reported but the method carries on, so the table shows whatever the
        // model holds afterwards.
        try {
            // Pass the query to the database server.
            customerAccessRightsModel.executeQuery();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // With no rows the model is emptied and the paging controls hidden. Otherwise the first
        // row is selected and Back is disabled, since a fresh query starts at record 1. Forward is
        // enabled when the model did not reach the end. Example: with 250 matches, the first page
        // holds 200 and endOfRecords stays false; with 200 or fewer, the extra read in
        // loadRecordSet sets it.
        if (customerAccessRightsModel.getRowCount() < 1) {
            customerAccessRightsModel.clear();
            customerAccessRightsModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        } else { // Matching records found.
            customerAccessRightsTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!customerAccessRightsModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
    }

    /**
     * Lists every user other than the current one, lets the operator pick some in a dialog, and
     * inserts each pick as an unsaved row. Nothing reaches the database until save runs.
     */
    public void add() {

        // Both vectors are filled in the same order, so an index from the list also finds the
        // matching ID.
        Vector<String> userIDs = new Vector();
        Vector<String> userNames = new Vector();

        String query = " select UserID,\t"
                + " UserName"
                + " from\t"
                + " tblUser"
                + " where  UserID != '" + StringManager.SQLStringFormat(userID) + "'"
                + " order by UserName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                // Values are trimmed to drop padding that fixed-width character columns can
                // return. Nulls are kept as they are.
                if (userID != null) {
                    userID = userID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(Params.frame,
                    ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            // On a database error the dialog never opens and no row is added.
            return;
        }

        final EscapeDialog dialog = new EscapeDialog(Params.frame, "Users", true);
        final JList users = new JList(userNames);
        JScrollPane usersPane = new JScrollPane(users);
        JButton okay = new JButton("Ok");

        // The list pane is made at least 100 by 100 pixels, even when there are few or short
        // names.
        int height = (int) usersPane.getPreferredSize().getHeight();
        int width = (int) usersPane.getPreferredSize().getWidth();
        if (height < 100) {
            height = 100;
        }
        if (width < 100) {
            width = 100;
        }
        usersPane.setPreferredSize(new Dimension(width, height));
        okay.setMnemonic('O');

        // Ok only closes the dialog. The picks are read from the list after setVisible returns, so
        // closing with nothing selected adds no row.
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        dialogPanel.setLayout(layout);
        constraints.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(usersPane, constraints);
        dialogPanel.add(usersPane);
        constraints.insets = new Insets(5, 10, 0, 0);
        layout.setConstraints(okay, constraints);
        dialogPanel.add(okay);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

        dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        dialog.getContentPane().add(dialogPanel);
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // A dialog taller than the screen is given half the screen height, and a wider one the
        // screen width, when the centred position is worked out. Example: a 900-pixel dialog on a
        // 1080-pixel screen is placed at y = (1080 - 900) / 2 = 90.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);

        if (users.getSelectedIndices().length == 0) {
            return;
        }

        for (int i = 0; i < users.getSelectedIndices().length; i++) {

            int row = users.getSelectedIndices()[i];
            String userID = userIDs.elementAt(row);
            String userName = userNames.elementAt(row);

            // Each pick goes one row below the lowest selected row, or at the top when nothing is
            // selected. The model's whole-table event clears the selection, and the new row is
            // then selected alone, so later picks go under the one before. Example: with row 3
            // selected, picks A and B land at rows 4 and 5.
            int rowId = 0;
            if (customerAccessRightsTable.getSelectedRowCount() > 0) {
                // Get the first selected row.
                rowId = customerAccessRightsTable.getSelectedRow();
                // Insert the new row below the selected row.
                rowId++;
            }

            customerAccessRightsModel.addRow(rowId);
            // The rep's ID goes into the key vector and the name into the displayed row. addRow
            // has already listed the row as modified, so save will insert it.
            customerAccessRightsModel.setKeyValueAt(userID, rowId, 0);
            customerAccessRightsModel.setValueAt(userName, rowId, 0);
            setColumnSizes();
            setColumnCells();

            // Select the row.
            customerAccessRightsTable.addRowSelectionInterval(rowId, rowId);

            // Scroll the row into view.
            scrollRowToVisible(rowId);
        }
    }

    public void save(String userID) throws Exception {

        this.userID = userID;
        save();
    }

    private void save() throws Exception {

        // Disable cell editor if any cell is currently being edited.
        if (customerAccessRightsTable.isEditing()) {
            ((DefaultCellEditor) customerAccessRightsTable.getCellEditor()).stopCellEditing();
        }
        // Errors from the model reach the caller unchanged.
        try {
            // Save modified records.
            customerAccessRightsModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    public void delete() throws Exception {

        int rowId = 0;
        if (customerAccessRightsTable.getSelectedRowCount() > 0) {
            // Get the first selected row.
            rowId = customerAccessRightsTable.getSelectedRow();
            // Get an array of all selected rows.
            int[] selectRows = customerAccessRightsTable.getSelectedRows();
            // Iterate through all selected rows in reverse order.
            // (Highest to lowest).
            for (int i = customerAccessRightsTable.getSelectedRowCount() - 1; i >= 0; i--) {
                // Get row number of selected row.
                rowId = selectRows[i];
                try {
                    customerAccessRightsModel.deleteRow(rowId);
                } catch (Exception ex) {
                    // A failure ends the loop. Rows with higher indices are already gone and the
                    // lower ones remain.
                    throw ex;
                }
                // After each removal the row above the removed one is selected, or row 0 when the
                // top row went. selectRows was copied earlier, so clearing the selection does not
                // affect the loop.
                if (customerAccessRightsModel.getRowCount() > 0) {
                    customerAccessRightsTable.clearSelection();
                    if (rowId == 0) {
                        customerAccessRightsTable.addRowSelectionInterval(0, 0);
                    } else {
                        customerAccessRightsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    public boolean modified() {
        // True while modifiedRows holds any index, meaning a row added or set since the last load,
        // clear or successful save.
        return customerAccessRightsModel.modified();
    }

    public void setUser(String userID, String userName) throws Exception {

        // Adds the given user as a rep row under the current owner, then saves at once, so the
        // pair is inserted without a separate save call.
        customerAccessRightsModel.setUser(userID, userName);
        save();
    }

    public int getRowCount() {
        return customerAccessRightsModel.getRowCount();
    }

    /**
     * Holds one page of results. rows keeps the displayed UserName and keys keeps the
     * CustomerSalesRepUserID at the same index, which may be null after the left join. Each page's
     * result set is closed after loading, so paging re-runs the query and skips rows.
     */
    class CustomerAccessRightsModel extends AbstractTableModel {

        /**
         * Both statements are built by executeQuery and reused by nextRecordSet, previousRecordSet
         * and getNumRecords until the next executeQuery.
         */
        String query;
        String countQuery;
        /**
         * Shared by loading, counting and checkDBRow. Each use closes its result set before
         * returning normally.
         */
        ResultSet resultSet;
        String[] columnNames = { "Sales Rep" };
        Vector<Vector<Object>> rows = new Vector();
        Vector<Vector<Object>> keys = new Vector();
        Vector<Integer> modifiedRows = new Vector();

        boolean endOfRecords = false;
        /**
         * The 1-based number of the first record on the page. lastRecordSetRow is the number of
         * the last record loaded, so 0 means nothing has been loaded yet. Example: the second page
         * of 250 records runs from 201 to 250.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        /**
         * The total from the count query, shown as the [of n] part of the label.
         */
        int numRecords = 0;
        /**
         * The number of rows on the current page; previousRecordSet uses it to step back over that
         * page.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size: at most 200 rows are loaded per page.
         */
        int numRecordSetRows = 200;

        public CustomerAccessRightsModel() {

        }

        /**
         * Rebuilds both queries from userID and the sort settings, refreshes the total and loads
         * the first page. The counters are reset first, because nextRecordSet skips
         * lastRecordSetRow rows and returns at once while endOfRecords is set.
         */
        public void executeQuery() throws Exception {

            // Build the basic query.
            query = " select tblCustomerAccessRights.CustomerSalesRepUserID,\t"
                    + " tblUser.UserName"
                    + " from   tblCustomerAccessRights"
                    + " left join tblUser"
                    + " on\t tblUser.UserID = tblCustomerAccessRights.CustomerSalesRepUserID"
                    + " where\t tblCustomerAccessRights.UserID = '" + StringManager.SQLStringFormat(userID) + "'";

            countQuery = " select count(*)"
                    + " from   tblCustomerAccessRights"
                    + " left join tblUser"
                    + " on     tblUser.UserID = tblCustomerAccessRights.CustomerSalesRepUserID"
                    + " where  tblCustomerAccessRights.UserID = '" + StringManager.SQLStringFormat(userID) + "'";

            // Add sort criteria if asked to do so.
            if (sortColumn == 0) {
                query += " order by tblUser.UserName " + sortDirection;
            }

            // Make this the first pass at getting record set rows.
            try {
                // A failed count is shown, but loading still goes ahead with numRecords left at
                // its previous value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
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
         * Stores count(*) from countQuery in numRecords. If the query returns no row, the old
         * value is kept.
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

        /**
         * Re-runs the query and skips the lastRecordSetRow records already shown, so the new page
         * starts right after the current one. Example: after a page ending at 200, the loop reads
         * 200 rows and leaves firstRecordSetRow at 201, then loadRecordSet reads rows 201 to 400.
         */
        public void nextRecordSet() throws Exception {

            // At the end of the results nothing is cleared or loaded, so the current page stays.
            if (endOfRecords) {
                return;
            }
            // Clear the table.
            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // When lastRecordSetRow is 0, as after executeQuery, nothing is skipped and
            // firstRecordSetRow keeps the 1 set there.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            // Wade through the results.
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        public void previousRecordSet() throws Exception {

            // Returns without change on the first page.
            if (firstRecordSetRow == 1) {
                return; // Already at start of records.
            }
            // Clear the table.
            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Wade through the results to get to the first record row in the
            // table. Does not wade through if there are no results, or the current record set
            // begins at row 1. Note, the resultSet cursor is positioned before the first row.
            if (firstRecordSetRow > 1) {
                // Reset the endOfRecords value.
                endOfRecords = false;
                // Skip the wrong records. Does this to determine the result set row that should be the first record.
                firstRecordSetRow = 1;
                // Skips lastRecordSetRow minus the current page size minus one page size. Example:
                // showing 401 to 450 (50 rows), 450 - (50 + 200) = 200 rows are skipped and
                // firstRecordSetRow ends at 201. lastRecordSetRow becomes 200, and loading reads
                // 201 to 400. From a page of 201 to 350 the count is 0, so loading starts at
                // record 1.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // Set the lastRecordSetRow to be the firstRecordSetRow-1.
                // Did this so that loadRecordSet() can work off lastRecordSetRow rather than firstRecordSetRow.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            // Wade through the results.
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads at most numRecordSetRows rows from the current resultSet position and puts them in
         * rows and keys at the same index. endOfRecords is set when the result set runs out, and
         * a full set checks for one more row, so Forward is disabled on the last set.
         */
        private void loadRecordSet() throws Exception {

            Vector newRow;
            Vector newKey;
            numCurrentSetRows = 0;
            // Load up to one record set of rows.
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                String customerUserID = resultSet.getString(1);
                String userName = resultSet.getString(2);

                if (customerUserID != null) {
                    customerUserID = customerUserID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }

                newRow = new Vector();
                newRow.addElement(userName);
                rows.addElement(newRow);

                newKey = new Vector();
                newKey.addElement(customerUserID);
                keys.addElement(newKey);

                numCurrentSetRows++;
                // lastRecordSetRow counts on from where the skip left it, so after loading it
                // holds the number of the last record on the page.
                lastRecordSetRow++;
            }
            // Example: exactly 200 remaining rows fill the page without setting endOfRecords, and
            // this extra read finds nothing, so the flag is set. With 201 rows the read succeeds
            // and the flag stays false. The row read here is dropped, which does no harm because
            // the next page re-runs the query.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // A null event makes JTable treat the whole table as changed, which clears the
                // selection and rebuilds the columns.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // Example: the second page of 250 records shows "Records 201 to 250 [of 250]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the page and the list of unsaved rows. The paging counters and the database are
         * left alone.
         */
        public void clear() {

            // Clear the table.
            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Inserts an empty row and key at rowId and shifts stored indices at or after it up by
         * one, so they still point at the same rows. The new index is then recorded. Example:
         * modifiedRows [1, 4] with an insert at 2 becomes [1, 5, 2].
         */
        public void addRow(int rowId) {

            // Update index of modified rows.
            int row;
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i);
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }
            Vector newRow = new Vector();
            // Both start as one-element vectors holding null, which the callers fill through
            // setKeyValueAt and setValueAt.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector newKey = new Vector();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Deletes the pair from the database only when checkDBRow finds it. It then drops the row
         * and its key and shifts higher modified indices down. Example: modifiedRows [2, 5] with
         * row 3 deleted becomes [2, 4].
         */
        public void deleteRow(int rowId) throws Exception {

            try {
                // Does it exist on the database?
                if (checkDBRow(rowId)) {
                    String customerUserID = (String) getKeyValueAt(rowId, 0);

                    String delete = " delete from tblCustomerAccessRights"
                            + " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'"
                            + " and    CustomerSalesRepUserID = '" + StringManager.SQLStringFormat(customerUserID) + "'";
                    Params.db_statement.executeUpdate(delete);
                    // Only rows that were on the database count toward the page and total, so
                    // removing an unsaved row leaves these counters alone.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;

                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                throw ex;
            }
            // Remove row from index of modified rows.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // A deleted unsaved row is forgotten, so save will not insert it.
                modifiedRows.remove(new Integer(rowId));
            }
            // Update index of modified rows.
            int row;
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i);
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // A row-level event keeps the columns and adjusts the remaining selection, unlike the
            // null event used elsewhere.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Walks modifiedRows in order and inserts each pair that checkDBRow does not find; pairs
         * already stored need no statement. The list is cleared only after every row succeeds. A
         * failure throws with the list intact, so modified() stays true and a later save retries,
         * skipping pairs that are now on the database.
         */
        public void save() throws Exception {

            String saveStatement = "";
            int row = 0;
            while (row < modifiedRows.size()) {

                int rowId = modifiedRows.elementAt(row).intValue();
                String customerUserID = (String) getKeyValueAt(rowId, 0);

                saveStatement = "";
                try {
                    // Does the row exist on the database?
                    if (!checkDBRow(rowId)) {
                        // No...
                        saveStatement = " insert into tblCustomerAccessRights"
                                + "   (UserID,"
                                + "    CustomerSalesRepUserID)"
                                + " values"
                                + " ('" + StringManager.SQLStringFormat(userID) + "',"
                                + "'" + StringManager.SQLStringFormat(customerUserID) + "')";
                    }
                    try {
                        // Execute the save statement; rows already on the database need none.
                        if (!saveStatement.isEmpty()) {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        // The index moves on only after a row's statement, if any, succeeds.
                        row++;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
            // Reset the index of modified rows.
            modifiedRows = new Vector();
        }

        /**
         * A row counts as stored when its key is not null and the UserID and
         * CustomerSalesRepUserID pair exists. A null key gives false without a query.
         */
        private boolean checkDBRow(int rowId) throws Exception {

            boolean DBrecord = false;

            if (getKeyValueAt(rowId, 0) != null) {

                String customerUserID = (String) getKeyValueAt(rowId, 0);
                try {
                    String query = " select 0"
                            + " from   tblCustomerAccessRights"
                            + " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'"
                            + " and    CustomerSalesRepUserID = '" + StringManager.SQLStringFormat(customerUserID) + "'";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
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
         * Returns numRecords, the total from the count query, not the page size held in
         * numRecordSetRows.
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

            // Column 0 holds names as String. Any other index, which this one-column model never
            // shows, gives Object.
            if (column == 0) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        public boolean isCellEditable(int row, int column) {

            // No cell can be edited in place. Rows change only through add, setUser and delete.
            if (column == 0) {
                return false;
            } else {
                return false;
            }
        }

        public Object getValueAt(int aRow, int aColumn) {

            // A row outside the current page makes Vector.elementAt throw
            // ArrayIndexOutOfBoundsException.
            Vector row = (Vector) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {

            Vector key = (Vector) keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column) {

            // Add this row to the index of modified rows.
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector dataRow = (Vector) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        public void setKeyValueAt(Object value, int row, int column) {

            // Unlike setValueAt, this neither marks the row nor fires an event, since keys are
            // never displayed.
            Vector keyRow = (Vector) keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {

            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        public void setUser(String userID, String userName) {

            // Uses the same placement as add(): one below the lowest selected row, or row 0 with
            // no selection. The row is then selected and scrolled into view.
            int rowId = 0;
            if (customerAccessRightsTable.getSelectedRowCount() > 0) {
                // Get the first selected row.
                rowId = customerAccessRightsTable.getSelectedRow();
                // Insert the new row below the selected row.
                rowId++;
            }

            addRow(rowId);
            setKeyValueAt(userID, rowId, 0);
            setValueAt(userName, rowId, 0);
            setColumnSizes();
            setColumnCells();

            // Select the row.
            customerAccessRightsTable.addRowSelectionInterval(rowId, rowId);

            // Scroll the row into view.
            scrollRowToVisible(rowId);
        }
    }
}
