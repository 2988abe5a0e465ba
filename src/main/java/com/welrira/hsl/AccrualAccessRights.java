/*
 * Shows, for one user ID, the other users recorded as its accrual owners in
 * tblAccrualAccessRights, with buttons to add and delete entries and to page through the list 200
 * rows at a time. The panel's find reloads the inner table model, which reruns its SQL for each
 * page, skips the earlier rows and loads the next block into parallel vectors of display names and
 * owner IDs. Added rows live only in the model, tracked by index in a modified list, until save
 * inserts the ones the database does not yet hold. Deleting a stored row runs its SQL delete at
 * once. The userID field is set by find(String), save(String) and clear, and is read by every SQL
 * statement in both classes. Each full model refresh rebuilds the table columns, so widths and
 * renderers are reapplied after every one.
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

class AccrualAccessRights extends JPanel {
    /**
     * The user whose owner list is shown. Every query, insert and delete in the panel and in the
     * model filters on it, so find or save must set it before the model touches the database.
     */
    private String userID;
    private AccrualAccessRightsModel accrualAccessRightsModel;
    private JTable accrualAccessRightsTable;
    private JScrollPane accrualAccessRightsTableScrollPane;
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel;
    /**
     * Model index of the column last clicked in the header, paired with sortDirection ("asc" or
     * "desc"). executeQuery only adds an ORDER BY when this is 0.
     */
    private int sortColumn;
    private String sortDirection;
    private KeyEvent lastKeyEvent;

    /**
     * The model, table and label are created before the setup calls. resultsTable styles the
     * table's columns, and setupNavigationPanel styles the label that loadRecordSet later writes
     * to.
     */
    AccrualAccessRights() {
        accrualAccessRightsModel = new AccrualAccessRightsModel();
        accrualAccessRightsTable = new JTable(accrualAccessRightsModel);
        accrualAccessRightsTableScrollPane = new JScrollPane(accrualAccessRightsTable);
        navigateLabel = new JLabel();
        sortColumn = 0;
        sortDirection = "asc";
        JPanel controlPanel = setupControlPanel();
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        Box workBox = Box.createVerticalBox();
        Box controlBox = Box.createHorizontalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        controlBox.add(controlPanel);
        detailBox.add(accrualAccessRightsTableScrollPane);
        navigationBox.add(navigationPanel);
        workBox.add(controlBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        add(workBox);
    }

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

            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        });
        // If deleteRecordsEnabled throws, the exception is dropped and the button keeps its
        // default enabled state.
        try {
            deleteButton.setEnabled(Params.deleteRecordsEnabled());
        }
        catch (Exception e1) {
            ;
        }
        JPanel controlPanel = new JPanel();
        // The gaps are 3 pixels across and 0 pixels down.
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);
        return controlPanel;
    }

    private void resultsTable() {
        accrualAccessRightsTable.setPreferredScrollableViewportSize(new Dimension(220, 150));
        setColumnSizes();
        setColumnCells();
        accrualAccessRightsTable.setShowHorizontalLines(false);
        JTableHeader th = accrualAccessRightsTable.getTableHeader();
        // A single click on a header toggles asc/desc when it hits the current sort column. A
        // click on any other column restarts at asc. Either way find reloads from the first page,
        // which replaces the model's rows and drops any rows added but not saved.
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = accrualAccessRightsTable.getColumnModel();
                // getColumnIndexAtX returns -1 when the click lies past the last column. The test
                // below then ignores the click, because convertColumnIndexToModel passes -1
                // through unchanged.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = accrualAccessRightsTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    find();
                }
            }

        });
    }

    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both buttons stay off until find has loaded a page and knows whether more rows follow.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    // The wait cursor shows while the page query runs. An
                    // exception skips the reset, and the wait cursor then stays.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    accrualAccessRightsModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // loadRecordSet fires a null table event, which JTable treats as a full
                    // structure change. That rebuilds the TableColumns, so width and renderers
                    // must be set again, and it clears the selection, hence the reselect of row 0.
                    setColumnSizes();
                    setColumnCells();
                    accrualAccessRightsTable.addRowSelectionInterval(0, 0);
                    // Back stays usable only when the page does not start at record 1. Forward
                    // stays usable only while loadRecordSet has not seen the end of the results.
                    if (accrualAccessRightsModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (accrualAccessRightsModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        });
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    // Same sequence as the back button, but the model skips past every row loaded
                    // so far and reads the next block of up to 200.
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    accrualAccessRightsModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    accrualAccessRightsTable.addRowSelectionInterval(0, 0);
                    if (accrualAccessRightsModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (accrualAccessRightsModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        });
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
        JPanel navButtonPanel = new JPanel();
        // The buttons sit at the far edge while the label column is left-aligned.
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        JPanel navPanel = new JPanel();
        // Zero rows with two columns gives a single row split into equal halves: the record-range
        // label on the left and the two arrow buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }

    /**
     * Column 0 is the only column (the model has one name), so only its width is set. Called after
     * every full model refresh because the column objects are replaced.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = accrualAccessRightsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
    }

    /**
     * The header renderer is the table header's shared default, so its tooltip and centring apply
     * to every header cell. A fresh cell renderer is built on each call because the rebuilt column
     * has lost the previous one.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = accrualAccessRightsTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Owners");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Owner");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        accrualAccessRightsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so that the row's top-left corner becomes the visible origin, then
     * repaints the whole frame. With 150 pixels of viewport and a row beyond it, the row is
     * brought to the top.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = accrualAccessRightsTableScrollPane.getViewport();
        Rectangle rect = accrualAccessRightsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Queued with invokeLater so that the selection, edit start and focus requests run after the
     * current event has been processed.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                accrualAccessRightsTable.clearSelection();
                accrualAccessRightsTable.addRowSelectionInterval(row, row);
                accrualAccessRightsTable.editCellAt(row, column);
                accrualAccessRightsTable.requestFocus();
                ((DefaultCellEditor) accrualAccessRightsTable.getCellEditor(row, column)).getComponent().requestFocus();
            }

        });
    }

    public void init() { }

    /**
     * Resets to a state with no user. The model is emptied and the paging controls are hidden
     * rather than just disabled.
     */
    public void clear() {
        userID = null;
        accrualAccessRightsModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Entry point for other screens: records the user and loads the first page of that user's
     * owners.
     */
    public void find(String userID) {
        this.userID = userID;
        find();
    }

    /**
     * A query failure is shown but not rethrown. The code below then works with whatever rows the
     * model holds after the failed call.
     */
    private void find() {
        try {
            accrualAccessRightsModel.executeQuery();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // With no rows there is nothing to page, so the navigation label and buttons are hidden.
        // The model is emptied so that no stale vectors remain.
        if (accrualAccessRightsModel.getRowCount() < 1) {
            accrualAccessRightsModel.clear();
            accrualAccessRightsModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        } else {
            // The refresh cleared the selection. Selecting row 0 gives add an insertion point and
            // delete a target.
            accrualAccessRightsTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // Back is off because a fresh query always starts at record 1. Forward is switched on
            // only when loadRecordSet found rows beyond this page.
            if (!accrualAccessRightsModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }
    }

    /**
     * Lets the user pick one or more users from a list dialog and inserts them into the model as
     * unsaved rows, placed after the selected table row. Nothing is written to the database until
     * save runs.
     */
    public void add() {
        Vector<String> userIDs = new Vector<String>();
        Vector<String> userNames = new Vector<String>();
        // The current user is excluded, so no user can be chosen as its own owner. Names come back
        // sorted, and the two vectors keep ID and name at the same index for lookup by list
        // position.
        String query = " select UserID,\t UserName from\t tblUser where  UserID != '" + StringManager.SQLStringFormat(userID) + "' order by UserName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                if (userID != null)
                    userID = userID.trim();
                if (userName != null)
                    userName = userName.trim();
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            // The message adds the SQL state and vendor code to the driver's text. The method
            // returns before any dialog is built.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        EscapeDialog dialog = new EscapeDialog(Params.frame, "Users", true);
        JList<String> users = new JList<String>(userNames);
        JScrollPane usersPane = new JScrollPane(users);
        JButton okay = new JButton("Ok");
        int height = (int) usersPane.getPreferredSize().getHeight();
        int width = (int) usersPane.getPreferredSize().getWidth();
        // A short or empty list would give a tiny pane, so the pane is widened and heightened to
        // at least 100 by 100 pixels.
        if (height < 100)
            height = 100;
        if (width < 100)
            width = 100;
        usersPane.setPreferredSize(new Dimension(width, height));
        okay.setMnemonic('O');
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
        // getSize returns a new Dimension, so the clamp below only changes the centring
        // arithmetic, not the dialog. Example: screen 1920 by 1080 and dialog 300 by 1200; the
        // height counts as 540, giving a location of (810, 270).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
        // The selection is read after setVisible returns. If the list has nothing selected at that
        // point, nothing is added.
        if (users.getSelectedIndices().length == 0)
            return;
        for (int i = 0; i < users.getSelectedIndices().length; i++) {
            int row = users.getSelectedIndices()[i];
            String userID = userIDs.elementAt(row);
            String userName = userNames.elementAt(row);
            // Insertion goes after the selected row, or at the top with no selection. addRow's
            // full refresh clears the selection and the new row is then selected, so the next pick
            // lands just below it. With row 2 selected and users A and B chosen, A goes to row 3
            // and B to row 4.
            int rowId = 0;
            if (accrualAccessRightsTable.getSelectedRowCount() > 0) {
                rowId = accrualAccessRightsTable.getSelectedRow();
                rowId++;
            }
            accrualAccessRightsModel.addRow(rowId);
            // The key is set before the display value. setValueAt marks the row modified and fires
            // a cell update, so the row already holds its owner ID when listeners see it.
            accrualAccessRightsModel.setKeyValueAt(userID, rowId, 0);
            accrualAccessRightsModel.setValueAt(userName, rowId, 0);
            setColumnSizes();
            setColumnCells();
            accrualAccessRightsTable.addRowSelectionInterval(rowId, rowId);
            scrollRowToVisible(rowId);
        }
    }

    /**
     * Sets the user first, because the model's insert statements read userID from this panel.
     */
    public void save(String userID) throws Exception {
        this.userID = userID;
        save();
    }

    private void save() throws Exception {
        // Ends any active edit so that an editor's pending value is pushed into the model before
        // the model's rows are saved.
        if (accrualAccessRightsTable.isEditing())
            ((DefaultCellEditor) accrualAccessRightsTable.getCellEditor()).stopCellEditing();
        try {
            accrualAccessRightsModel.save();
        }
        catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Removes every selected row. Stored rows are deleted from the database one at a time as the
     * loop reaches them, so an exception partway leaves the later-processed rows in place.
     */
    public void delete() throws Exception {
        int selectRows[];
        int rowId = 0;
        if (accrualAccessRightsTable.getSelectedRowCount() > 0) {
            rowId = accrualAccessRightsTable.getSelectedRow();
            selectRows = accrualAccessRightsTable.getSelectedRows();
            // The loop bound is read once and the indices come from the array captured before any
            // change. Walking from the highest index down keeps lower indices valid: with rows 2
            // and 5 selected, row 5 goes first and row 2 is still row 2.
            for (int i = accrualAccessRightsTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    accrualAccessRightsModel.deleteRow(rowId);
                }
                catch (Exception e) {
                    throw e;
                }
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0 when the first row was deleted.
                if (accrualAccessRightsModel.getRowCount() > 0) {
                    accrualAccessRightsTable.clearSelection();
                    if (rowId == 0)
                        accrualAccessRightsTable.addRowSelectionInterval(0, 0);
                    else
                        accrualAccessRightsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }

        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while the model holds rows that were added or set but not yet passed through save.
     */
    public boolean modified() {
        return accrualAccessRightsModel.modified();
    }

    /**
     * Adds one owner row after the selected row through the model and saves at once, so the new
     * row is inserted into the database before this returns.
     */
    public void setUser(String userID, String userName) throws Exception {
        accrualAccessRightsModel.setUser(userID, userName);
        save();
    }

    public int getRowCount() {
        return accrualAccessRightsModel.getRowCount();
    }

    /**
     * Table model for the owner list. rows holds one-element vectors of user names for display;
     * keys holds the matching owner IDs at the same indices. Every insert, delete and load updates
     * both vectors together so that index i always refers to the same owner in each.
     */
    class AccrualAccessRightsModel extends AbstractTableModel {
        String query;
        String countQuery;
        ResultSet resultSet;
        String columnNames[] = { "Owner" };
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Row indices (into rows/keys) added or changed since the last save. addRow and deleteRow
         * shift these indices so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        boolean endOfRecords;
        /**
         * 1-based position in the full result set of the first row on the current page.
         */
        int firstRecordSetRow;
        /**
         * Count of result rows up to and including the last row loaded. nextRecordSet uses it as
         * the number of rows to skip, and 0 means nothing has been loaded yet.
         */
        int lastRecordSetRow;
        int numRecords;
        int numCurrentSetRows;
        /**
         * Rows per page. previousRecordSet also uses it to step back a full page.
         */
        int numRecordSetRows;

        public AccrualAccessRightsModel() {
            endOfRecords = false;
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            numRecords = 0;
            numCurrentSetRows = 0;
            numRecordSetRows = 200;
        }

        /**
         * Builds the owner query and a matching count query for the current userID, then loads the
         * first page. The LEFT JOIN keeps owner rows whose ID has no tblUser entry; their name
         * comes back null.
         */
        public void executeQuery() throws Exception {
            query = " select tblAccrualAccessRights.AccrualOwnerUserID,\t tblUser.UserName from   tblAccrualAccessRights left join tblUser on\t tblUser.UserID = tblAccrualAccessRights.AccrualOwnerUserID where\t tblAccrualAccessRights.UserID = '" + StringManager.SQLStringFormat(userID) + "'";
            countQuery = " select count(*) from   tblAccrualAccessRights left join tblUser on     tblUser.UserID = tblAccrualAccessRights.AccrualOwnerUserID where  tblAccrualAccessRights.UserID = '" + StringManager.SQLStringFormat(userID) + "'";
            // With one column, sortColumn is 0 whenever a header click has set it, so the name
            // order follows sortDirection.
            if (sortColumn == 0)
                query += " order by tblUser.UserName " + sortDirection;
            try {
                // A failed count is shown and loading goes on. numRecords then keeps its previous
                // value and the label total can be stale.
                getNumRecords();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resets paging to the start so that nextRecordSet skips nothing and the page counters
            // begin at record 1.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
        }

        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next())
                    numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Reruns the query and skips lastRecordSetRow rows, leaving firstRecordSetRow one past
         * them, then loads the next block. Example: after page one, last is 200, so 200 rows are
         * skipped, first becomes 201, and loading up to 200 more rows raises last to 400.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords)
                return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // When last is 0 (first page), nothing is skipped and firstRecordSetRow keeps the 1
            // set by executeQuery.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try {
                loadRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Steps back one page by rerunning the query from the start, because the result set is
         * only read forward. endOfRecords is reset since a later page now follows.
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1)
                return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Skips last minus (rows on this page plus one page size). Example with 450
                // records on page three (first 401, last 450, 50 rows): it skips 450 minus 250,
                // which is 200 rows. first becomes 201, last drops to 200, and loading then
                // refills rows 201 to 400.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
            }
            try {
                loadRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads at most numRecordSetRows (200) rows. endOfRecords is set when next() fails
         * inside the loop, or when no row follows a full page.
         */
        private void loadRecordSet() throws Exception {
            // This page's count restarts at zero, while lastRecordSetRow keeps counting up from
            // the offset the caller set, so after the loop it is the position of the last row
            // read.
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++)
                if (resultSet.next()) {
                    String accrualUserID = resultSet.getString(1);
                    String userName = resultSet.getString(2);
                    if (accrualUserID != null)
                        accrualUserID = accrualUserID.trim();
                    if (userName != null)
                        userName = userName.trim();
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(userName);
                    rows.addElement(newRow);
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(accrualUserID);
                    keys.addElement(newKey);
                    numCurrentSetRows++;
                    lastRecordSetRow++;
                } else {
                    endOfRecords = true;
                    break;
                }
            // After a full page, one extra next() checks for more rows. The row it reads is not
            // kept; the result set is closed and the next page reruns the query anyway.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event reaches JTable as a full structure change, which rebuilds the
                // columns and clears the selection. Any exception from listeners is ignored.
                fireTableChanged(null);
            }
            catch (Exception e) { }
            // Example: the second page of 450 records shows "Records 201 to 400 [of 450]". The
            // total is numRecords from the count query.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the data and the pending-change list but leaves the paging counters alone.
         * executeQuery resets those when the next query runs.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            }
            catch (Exception e) { }
        }

        /**
         * Inserts a blank row at rowId and shifts every tracked index at or after it up by one.
         * With modified rows {1, 3}, inserting at 2 gives {1, 4}, and then 2 is added for the new
         * row.
         */
        public void addRow(int rowId) {
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));
            try {
                fireTableChanged(null);
            }
            catch (Exception e) { }
        }

        /**
         * For a row already in the database, the owner link is deleted at once. Rows that exist
         * only in the model are just removed locally.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    String accrualUserID = (String) getKeyValueAt(rowId, 0);
                    String delete = " delete from tblAccrualAccessRights where  UserID = '" + StringManager.SQLStringFormat(userID) + "' and    AccrualOwnerUserID = '" + StringManager.SQLStringFormat(accrualUserID) + "'";
                    Params.db_statement.executeUpdate(delete);
                    // The stored row no longer appears in the query results, so the paging
                    // counters shrink by one. This keeps the skip count of later next/previous
                    // calls in line with the shorter result set.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception e) {
                throw e;
            }
            // Drops the deleted row from the pending list and shifts later indices down by one.
            // With {2, 5}, deleting row 2 leaves {4}.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Inserts one (userID, owner ID) pair for each pending row that checkDBRow does not find.
         * Already-stored rows are left untouched, which also lets a repeated save skip rows an
         * earlier failed pass had already inserted.
         */
        public void save() throws Exception {
            String saveStatement = "";
            // The index advances only after a row succeeds. On a throw the method exits with
            // modifiedRows unchanged, so every pending row, saved or not, is still tracked.
            for (int row = 0; row < modifiedRows.size();) {
                int rowId = modifiedRows.elementAt(row).intValue();
                String accrualUserID = (String) getKeyValueAt(rowId, 0);
                try {
                    // Rows already stored in the database need no insert
                    if (!checkDBRow(rowId)) {
                        saveStatement = " insert into tblAccrualAccessRights   (UserID,    AccrualOwnerUserID) values ('" + StringManager.SQLStringFormat(userID) + "','" + StringManager.SQLStringFormat(accrualUserID) + "')";
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                    row++;
                }
                catch (Exception e) {
                    throw e;
                }
            }

            // Cleared only after every pending row went through without error, so modified() then
            // reports false.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Looks up the exact (userID, owner ID) pair. A row with a null key is never looked up and
         * counts as not stored.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                String accrualUserID = (String) getKeyValueAt(rowId, 0);
                try {
                    String query = " select 0 from   tblAccrualAccessRights where  UserID = '" + StringManager.SQLStringFormat(userID) + "' and    AccrualOwnerUserID = '" + StringManager.SQLStringFormat(accrualUserID) + "'";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex) {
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
         * Despite the getter's name, this returns the total from the count query, not the page
         * size.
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
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }

        public Class getColumnClass(int column) {
            if (column == 0)
                return String.class;
            else
                return Object.class;
        }

        /**
         * No cell is editable, so rows change only through add, setUser and delete.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Reads the display name. Column indices refer to positions inside each one-element row
         * vector.
         */
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Any set value marks its row pending for save before the cell is updated and a cell event
         * is fired.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Changes the stored owner ID silently: the row is not marked modified and no table event
         * is fired.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }

        /**
         * Same insertion rule as the panel's add loop: one row after the selected row, or at the
         * top when nothing is selected. Then the widths and renderers rebuilt by addRow's full
         * refresh are restored, and the new row is selected and scrolled into view.
         */
        public void setUser(String userID, String userName) {
            int rowId = 0;
            if (accrualAccessRightsTable.getSelectedRowCount() > 0) {
                rowId = accrualAccessRightsTable.getSelectedRow();
                rowId++;
            }
            addRow(rowId);
            setKeyValueAt(userID, rowId, 0);
            setValueAt(userName, rowId, 0);
            setColumnSizes();
            setColumnCells();
            accrualAccessRightsTable.addRowSelectionInterval(rowId, rowId);
            scrollRowToVisible(rowId);
        }

    }

}
