/*
 * A Swing panel that lists one warehouse's addresses in a three-column table. It pages through
 * them from the database in sets of up to 200 rows and writes additions, edits and deletions back.
 * The outer panel owns the table, the navigation buttons and label, and the sort state, which the
 * inner table model reads when it builds its query. The model holds display text in rows and
 * hidden per-row values in a parallel keys vector, plus the indices of changed rows. Saving writes
 * only those changed rows. Sorting and paging are refused while any changes are pending, because
 * both reload the rows.
 */
package com.welrira.hsl;

import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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

class WarehouseAddresses extends JPanel {

    /**
     * Stored by the constructor; the shown code does not read it again.
     */
    private Object parent;
    /**
     * Owner of every dialog and multi-line cell editor this panel opens.
     */
    private JFrame parentFrame;
    /**
     * Concatenated into every select, insert, update and delete, so it must be set through find or
     * save before data is loaded or written; clear resets it to 0.
     */
    private long warehouseID;
    private AddressesModel addressesModel = new AddressesModel();
    private JTable addressesTable = new JTable(addressesModel);
    private JScrollPane addressesTableScrollPane = new JScrollPane(addressesTable);
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * Text is written by loadRecordSet as "Records first to last [of total]"; it is hidden
     * whenever the result is empty.
     */
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index used by executeQuery; only 0 (type name) and 1 (first address line) add
     * an order by clause, so clicking the contact column leaves rows in database order.
     */
    private int sortColumn = 0;
    /**
     * Holds "asc" or "desc" and is appended verbatim to the order by clause.
     */
    private String sortDirection = "asc";
    /**
     * Updated by the selection listener to the lowest selected index, which is -1 when the
     * selection is empty.
     */
    private int selectedRow = 0;
    /**
     * Value of selectedRow before the latest selection change, read by the Enter key handlers.
     */
    private int previousSelectedRow = 0;
    private KeyEvent lastKeyEvent;
    /**
     * Created lazily on the first view or add and then reused, so one address dialog serves the
     * whole panel.
     */
    private OtherAddress otherAddress;

    /**
     * Builds the widgets only; no rows appear until find is called.
     */
    WarehouseAddresses(Object parent, JFrame parentFrame) {

        this.parent = parent;
        this.parentFrame = parentFrame;

        //- Addresses table
        resultsTable();

        //- Navigation panel
        JPanel navigationPanel = setupNavigationPanel();

        //- Main
        setLayout(new BorderLayout(0, 5));
        add(addressesTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Sets up the table look and wires header sorting, selection tracking, and opening the detail
     * dialog by double click or Enter.
     */
    private void resultsTable() {

        addressesTable.setPreferredScrollableViewportSize(new Dimension(400, 250));
        setColumnSizes();
        setColumnCells();
        addressesTable.setShowHorizontalLines(false);
        // Tripled height lets the multi-line address and contact cells show about three lines
        // each.
        addressesTable.setRowHeight(addressesTable.getRowHeight() * 3);

        JTableHeader th = addressesTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                TableColumnModel columnModel = addressesTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // The header reports a view column, which changes if the user drags columns, so it
                // is converted to the model index that executeQuery tests.
                int column = addressesTable.convertColumnIndexToModel(viewColumn); //- get column number
                //- Single click on a column sorts by it
                if (e.getClickCount() == 1 && column != -1) {
                    // find reloads the rows and replaces the modified-row list, so sorting with
                    // pending changes would silently drop them.
                    if (unsavedChanges()) {
                        return;
                    }

                    // Clicking the same column toggles direction; a new column always starts
                    // ascending. For example, Type clicked twice gives asc then desc, and clicking
                    // Address next gives asc.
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
                    // Re-runs the query from the first page with the new order.
                    find();
                }
            }
        });

        addressesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                previousSelectedRow = selectedRow;
                // getMinSelectionIndex gives the top row of a multi-row selection and -1 when
                // nothing is selected.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        //- View records on mouse double click
        addressesTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {
                    // Opens the dialog for the row under the cursor, which the first click of the
                    // double click has just selected.
                    viewAddressDetail(selectedRow);
                }
            }
        });

        //- View records on keyboard
        addressesTable.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {

                //- Pressing enter will view the address detail
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    // JTable's default Enter action moves the selection to the next row on key
                    // press, before keyTyped runs, so the row that was selected when Enter was hit
                    // is previousSelectedRow.
                    viewAddressDetail(previousSelectedRow);
                }
            }
        });
    }

    /**
     * Both buttons start disabled; find and the paging handlers enable them from the model's
     * position.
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

            public void actionPerformed(ActionEvent ae) {

                // Paging replaces rows and the modified-row list, so it is blocked while edits are
                // unsaved.
                if (unsavedChanges()) {
                    return;
                }
                try {
                    // The wait cursor is shown only while the page query runs.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    addressesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    // The model fires a null table event, which JTable treats as a structure
                    // change and rebuilds its columns, so widths, renderers and editors must be
                    // applied again.
                    setColumnSizes();
                    setColumnCells();

                    // The rebuilt table has no selection, so the first row of the new page is
                    // selected.
                    addressesTable.addRowSelectionInterval(0, 0);

                    // A first row of 1 means this is the first page and there is nothing before
                    // it.
                    if (addressesModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    // Forward stays usable only while loadRecordSet has seen more rows beyond this
                    // page.
                    if (addressesModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                if (unsavedChanges()) {
                    return;
                }
                try {
                    // Same sequence as the back button, using nextRecordSet to move one page
                    // forward.
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    addressesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    addressesTable.addRowSelectionInterval(0, 0);

                    if (addressesModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    if (addressesModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }

                } catch (Exception e) {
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
        // Two equal columns: the record-count label on the left and the buttons right-aligned on
        // the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Preferred widths 100, 200 and 100 give the address column half of the width; this is re-run
     * after every column rebuild.
     */
    private void setColumnSizes() {

        TableColumn column = null;

        column = addressesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100); //- Type
        column = addressesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200); //- Address
        column = addressesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(100); //- Contact details
    }

    /**
     * Applies the renderers and editors that a column rebuild discards. Columns 1 and 2 get
     * multi-line editors, which carry their own mouse and key listeners because the table's
     * listeners do not see events inside an active editor.
     */
    private void setColumnCells() {

        TableCellRenderer headerRenderer =
                addressesTable.getTableHeader().getDefaultRenderer();
        // The header renderer depends on the look and feel, so the tooltip and centring are
        // applied only when it is a DefaultTableCellRenderer.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Other Addresses");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Address type");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        addressesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Address");
        addressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        // The editor for column 1 is created with parentFrame as owner and the title "Address".
        MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Address", false, false);

        //- View records on mouse double click
        editor.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // Double click inside an editing cell opens the same dialog as a double click
                    // on the table.
                    viewAddressDetail(selectedRow);
                }
            }
        });

        //- View records on keyboard
        editor.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {

                //- Editing: pressing enter in field will view the address detail
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    // Matches the table's Enter handling, using the row selected before Enter
                    // moved the selection.
                    viewAddressDetail(previousSelectedRow);
                }
            }
        });

        addressesTable.getColumnModel().getColumn(1).setCellEditor(editor);

        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Contact details");
        addressesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        // Second editor, for the contact column, with the same double-click and Enter behaviour as
        // the address editor.
        editor = new MultiLineCellEditor(parentFrame, "Contact Details", false, false);

        //- View records on mouse double click
        editor.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {
                    viewAddressDetail(selectedRow);
                }
            }
        });

        //- View records on keyboard
        editor.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {

                //- Editing: pressing enter in field will view the address detail
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    viewAddressDetail(previousSelectedRow);
                }
            }
        });
        addressesTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

    /**
     * Reads the hidden key values of a row and opens the dialog with them. The row index is passed
     * along so the dialog's result can be written back to the same row.
     */
    private void viewAddressDetail(int rowId) {

        if (otherAddress == null) {
            otherAddress = new OtherAddress(WarehouseAddresses.this, parentFrame);
        }

        // A null type ID, as in a freshly inserted row before its keys are set, is sent to the
        // dialog as 0.
        int addressTypeID = 0;
        if (addressesModel.getKeyValueAt(rowId, 1) != null) {
            addressTypeID = (Integer) addressesModel.getKeyValueAt(rowId, 1);
        }
        // Key layout per row: 1 type ID, 2 Address object, 3 phone, 4 fax, 5 email; key 0, the
        // address ID, is not needed by the dialog.
        Address address = (Address) addressesModel.getKeyValueAt(rowId, 2);
        String phoneNumber = (String) addressesModel.getKeyValueAt(rowId, 3);
        String faxNumber = (String) addressesModel.getKeyValueAt(rowId, 4);
        String emailAddress = (String) addressesModel.getKeyValueAt(rowId, 5);
        otherAddress.viewAddress(rowId, addressTypeID, address, phoneNumber, faxNumber, emailAddress);
    }

    /**
     * Moves the viewport so the top-left of the row's first cell is at the top of the visible
     * area, then repaints the application frame.
     */
    private void scrollRowToVisible(final int row) {

        JViewport viewport = addressesTableScrollPane.getViewport();
        Rectangle rect = addressesTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    private void editCell(final int row, final int column) {

        // Deferred to the event queue so the selection, edit start and focus requests run after
        // events already queued are processed.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                addressesTable.clearSelection();
                addressesTable.addRowSelectionInterval(row, row);
                addressesTable.editCellAt(row, column);
                addressesTable.requestFocus();
                ((DefaultCellEditor) addressesTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Returns true, after telling the user, when the model has unsaved rows; callers then abort
     * their reload.
     */
    private boolean unsavedChanges() {

        if (addressesModel.modified()) {
            JOptionPane.showMessageDialog(parentFrame, "Save the address changes before changing page or sort order", "Addresses", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    public void init() {
    }

    /**
     * Empties the table for no warehouse; paging counters in the model are left as they are and
     * are reset by the next find.
     */
    public void clear() {

        warehouseID = 0;
        addressesModel.clear();
        // The model's clear fires a null event, which rebuilds the columns, so their setup is
        // applied again.
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Sets the warehouse and loads its first page in the current sort order.
     */
    public void find(long warehouseID) {

        this.warehouseID = warehouseID;
        find();
    }

    /**
     * Loads page one and updates the navigation widgets. A query error is reported but not
     * rethrown, so the table shows whatever rows the model kept, which is none once nextRecordSet
     * has cleared them.
     */
    private void find() {

        //- Execute search
        try {
            addressesModel.executeQuery();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // With no rows the navigation controls are hidden rather than just disabled.
        if (addressesModel.getRowCount() < 1) {
            addressesModel.clear();
            addressesModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

        } else {
            // Selects the first row so viewing, adding after and deleting have a default target.
            addressesTable.addRowSelectionInterval(0, 0);

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // Back is always disabled on the first page; Forward is enabled only when
            // loadRecordSet found more rows.
            navigateBack.setEnabled(false);
            if (!addressesModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
    }

    /**
     * Opens the shared dialog in add mode; addressAdded is the method that places such a new
     * address into the table.
     */
    public void add() {

        if (otherAddress == null) {
            otherAddress = new OtherAddress(WarehouseAddresses.this, parentFrame);
        }
        otherAddress.addAddress();
    }

    /**
     * Inserts a new row below the current selection, or at the top when nothing is selected, and
     * fills its display and key values. For example, with row 3 selected the new row becomes row
     * 4, and rows from 4 down shift by one. The address ID key stays null, so save inserts the row
     * rather than updating it.
     */
    public void addressAdded(Integer addressTypeID,
            String addressTypeName,
            Address address,
            String phoneNumber,
            String faxNumber,
            String emailAddress) {

        int rowId = 0;
        if (addressesTable.getSelectedRowCount() > 0) {
            rowId = addressesTable.getSelectedRow();
            rowId++;
        }

        //- Insert blank row for details to be added
        addressesModel.addRow(rowId);

        // Builds one line per non-empty value, joined by newlines. For example, phone "123", no
        // fax and email "a@b" give "Phone: 123" then "Email:   a@b". The labels are space-padded
        // so the values line up in the multi-line renderer.
        String contactDetails = "";
        if (phoneNumber != null && !phoneNumber.equals("")) {
            if (!contactDetails.equals("")) {
                contactDetails += "\n";
            }
            contactDetails += "Phone: " + phoneNumber;
        }
        if (faxNumber != null && !faxNumber.equals("")) {
            if (!contactDetails.equals("")) {
                contactDetails += "\n";
            }
            contactDetails += "Fax:       " + faxNumber;
        }
        if (emailAddress != null && !emailAddress.equals("")) {
            if (!contactDetails.equals("")) {
                contactDetails += "\n";
            }
            contactDetails += "Email:   " + emailAddress;
        }

        //- Store the address details in the new row
        addressesModel.setValueAt(addressTypeName, rowId, 0);
        addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
        addressesModel.setValueAt(contactDetails, rowId, 2);
        // Key values feed save and the detail dialog; setKeyValueAt neither fires events nor marks
        // the row, so it is always paired with the setValueAt calls above.
        addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
        addressesModel.setKeyValueAt(address, rowId, 2);
        addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
        addressesModel.setKeyValueAt(faxNumber, rowId, 4);
        addressesModel.setKeyValueAt(emailAddress, rowId, 5);

        // addRow fired a null event that rebuilt the columns, so their setup is applied again.
        setColumnSizes();
        setColumnCells();

        //- Select added row and scroll to make it visible
        addressesTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
    }

    /**
     * Overwrites an existing row in place with the dialog's values. setValueAt marks the row
     * modified so save writes it. The address ID key is untouched, so a row already in the
     * database is updated rather than inserted.
     */
    public void addressSaved(Integer rowId,
            Integer addressTypeID,
            String addressTypeName,
            Address address,
            String phoneNumber,
            String faxNumber,
            String emailAddress) {

        // Same contact text format as loadRecordSet and addressAdded, so edited rows render like
        // loaded ones.
        String contactDetails = "";
        if (phoneNumber != null && !phoneNumber.equals("")) {
            if (!contactDetails.equals("")) {
                contactDetails += "\n";
            }
            contactDetails += "Phone: " + phoneNumber;
        }
        if (faxNumber != null && !faxNumber.equals("")) {
            if (!contactDetails.equals("")) {
                contactDetails += "\n";
            }
            contactDetails += "Fax:       " + faxNumber;
        }
        if (emailAddress != null && !emailAddress.equals("")) {
            if (!contactDetails.equals("")) {
                contactDetails += "\n";
            }
            contactDetails += "Email:   " + emailAddress;
        }
        addressesModel.setValueAt(addressTypeName, rowId, 0);
        addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
        addressesModel.setValueAt(contactDetails, rowId, 2);
        addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
        addressesModel.setKeyValueAt(address, rowId, 2);
        addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
        addressesModel.setKeyValueAt(faxNumber, rowId, 4);
        addressesModel.setKeyValueAt(emailAddress, rowId, 5);
    }

    /**
     * New rows are inserted under this warehouse ID, so it must be the warehouse's final ID before
     * the model writes.
     */
    public void save(long warehouseID) throws Exception {

        this.warehouseID = warehouseID;
        save();
    }

    /**
     * Writes every modified row. It does not commit, and if the model throws the exception reaches
     * the caller with the remaining rows still marked modified.
     */
    private void save() throws Exception {

        //- If we are currently editing a cell, then store the value
        if (addressesTable.isEditing()) {
            ((DefaultCellEditor) (addressesTable.getCellEditor())).stopCellEditing();
        }

        try {
            addressesModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Asks for confirmation, then deletes every selected row from the model and database and
     * commits once at the end. Rows that were never saved are removed from the table only.
     */
    public void delete() throws Exception {

        //- If we are currently editing a cell, then store the value
        if (addressesTable.isEditing()) {
            ((DefaultCellEditor) (addressesTable.getCellEditor())).stopCellEditing();
        }

        //- Confirm deletion
        int option = JOptionPane.showConfirmDialog(
                parentFrame,
                "Delete the selected record(s)",
                "Delete",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        int rowId = 0;
        if (addressesTable.getSelectedRowCount() > 0) {
            rowId = addressesTable.getSelectedRow();

            //- Delete selected rows starting from the end - avoids having to subtract one from rowId every DELETE
            int[] selectRows = addressesTable.getSelectedRows();
            // Example: rows 2 and 5 selected. Row 5 goes first, then row 2, whose index is
            // unchanged by the earlier removal.
            for (int i = addressesTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];

                //- Delete row from DB
                try {
                    addressesModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }

                if (addressesModel.getRowCount() > 0) {

                    //- Reselect a row if any remain
                    addressesTable.clearSelection();
                    // After removing row r, row r-1 is selected, or row 0 when r was 0, so a
                    // selection remains while rows exist.
                    if (rowId == 0) {
                        addressesTable.addRowSelectionInterval(0, 0);
                    } else {
                        addressesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }

            // One commit covers all deletions in this call. On failure a rollback is tried, its
            // own error is ignored, and the user is told; rows already removed from the table are
            // not restored.
            try {
                Params.db.commit();
            } catch (Exception ce) {
                //- Commit failed, try to rollback transaction
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }
                JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // Reached when the user confirmed but nothing is selected.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while any row has changes not yet written by save.
     */
    public boolean modified() {

        return addressesModel.modified();
    }

    /**
     * Table model that keeps rows and keys in parallel: index i in both vectors is the same
     * record. Rows hold the type name, formatted address and contact text. Keys hold the address
     * ID (null until first saved), type ID, Address object, phone, fax and email. Page position is
     * kept in 1-based counters across the full result.
     */
    class AddressesModel extends AbstractTableModel {

        /**
         * Built by executeQuery and re-run by every page move, so it fixes the warehouse and the
         * sort order until the next executeQuery.
         */
        String query;
        String countQuery;
        /**
         * Shared by all queries of this model; each method closes it before returning normally.
         */
        ResultSet resultSet;
        String[] columnNames = {"Type",
            "Address",
            "Contact Details"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Row indices with unsaved changes, without duplicates; addRow and deleteRow shift them so
         * they keep pointing at the same records.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * Set by loadRecordSet once the query has no rows beyond the current page; nextRecordSet
         * does nothing while it is set.
         */
        boolean endOfRecords = false;
        /**
         * 1-based position of the current page's first row. It comes out as lastRecordSetRow + 1
         * after nextRecordSet skips earlier rows.
         */
        int firstRecordSetRow = 1;
        /**
         * Position of the last row loaded so far, counted across pages.
         */
        int lastRecordSetRow = 0;
        /**
         * Total from the count query, shown after "of" in the label and reduced by deleteRow.
         */
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size; loadRecordSet reads at most this many rows per page.
         */
        int numRecordSetRows = 200;

        public AddressesModel() {
        }

        /**
         * Rebuilds the page query and the count query for the current warehouse and sort order,
         * then loads page one. A count failure is only shown, so loading continues with the
         * previous total.
         */
        public void executeQuery() throws Exception {

            query = " select tblAddress.ID," +
                    "\t tblAddress.Line1," +
                    "\t tblAddress.Line2," +
                    "\t tblAddress.Line3," +
                    "\t tblAddress.Town," +
                    "\t tblAddress.County," +
                    "\t tblAddress.Postcode," +
                    "\t tblAddress.Country," +
                    "\t tblAddressType.ID," +
                    "\t tblAddressType.Name," +
                    "        tblWarehouseAddress.Telephone," +
                    "        tblWarehouseAddress.Fax," +
                    "        tblWarehouseAddress.EmailAddress" +
                    " from   (tblWarehouseAddress" +
                    " left join tblAddress on" +
                    "     tblAddress.ID = tblWarehouseAddress.AddressID)" +
                    " left join tblAddressType on" +
                    "\t tblAddressType.ID = tblWarehouseAddress.AddressTypeID" +
                    " where" +
                    "\t tblWarehouseAddress.WarehouseID = " + warehouseID;

            countQuery = " select count(*)" +
                    " from   (tblWarehouseAddress" +
                    " left join tblAddress on" +
                    "     tblAddress.ID = tblWarehouseAddress.AddressID)" +
                    " left join tblAddressType on" +
                    "     tblAddressType.ID = tblWarehouseAddress.AddressTypeID" +
                    " where" +
                    "  tblWarehouseAddress.WarehouseID = " + warehouseID;

            // Sorting by the contact column adds no order by clause.
            if (sortColumn == 0) {
                query += " order by tblAddressType.Name " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by tblAddress.Line1 " + sortDirection;
            }

            //- Get number of records
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Paging must be reset before nextRecordSet, which returns at once when endOfRecords
            // is set and otherwise skips lastRecordSetRow rows.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            //- Run next query - it initialises the resultset and loads the first set of rows
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Stores count(*) into numRecords; if the query returns no row the previous total is kept.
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
         * Loads the page after the current one by re-running the whole query and stepping past the
         * rows already shown, since the result set is closed after each load. Pending
         * modifications are discarded with the old rows.
         */
        public void nextRecordSet() throws Exception {
            //- Return if already at end of recordset
            if (endOfRecords) {
                return;
            }

            //- Clear the table data
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            //- Skip previously loaded records
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            //- Load the new set of records
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Loads the page before the current one by re-running the query and skipping to that
         * page's start. Does nothing on the first page.
         */
        public void previousRecordSet() throws Exception {

            //- Return if already at start of recordset
            if (firstRecordSetRow == 1) {
                return;
            }

            //- Clear the table data
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            //- Skip records
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Rows to skip are last minus (current page size plus page size). Example: a final
                // page of rows 401 to 450 has last 450 and 50 current rows, so 450 - 250 = 200
                // rows are skipped, first becomes 201 and last becomes 200 before loading rows 201
                // to 400. From rows 201 to 400 the result is 0, so page one reloads.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            //- Load the new set of records
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to one page from the open result set into fresh rows and keys, advancing
         * lastRecordSetRow. It then notifies the table and updates the label.
         */
        private void loadRecordSet() throws Exception {

            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    // A short page means the results ran out, so Forward must be disabled.
                    endOfRecords = true;
                    break;
                }
                long addressID = resultSet.getLong(1);
                String addressLine1 = resultSet.getString(2);
                String addressLine2 = resultSet.getString(3);
                String addressLine3 = resultSet.getString(4);
                String addressTown = resultSet.getString(5);
                String addressCounty = resultSet.getString(6);
                String addressPostcode = resultSet.getString(7);
                String addressCountry = resultSet.getString(8);
                // getInt and getLong return 0 for SQL NULL, which the left joins give when the
                // type or address row is missing.
                int addressTypeID = resultSet.getInt(9);
                String addressType = resultSet.getString(10);
                String phoneNumber = resultSet.getString(11);
                String faxNumber = resultSet.getString(12);
                String emailAddress = resultSet.getString(13);

                //- Trim strings
                if (addressLine1 != null && !addressLine1.equals("")) {
                    addressLine1 = addressLine1.trim();
                }
                if (addressLine2 != null && !addressLine2.equals("")) {
                    addressLine2 = addressLine2.trim();
                }
                if (addressLine3 != null && !addressLine3.equals("")) {
                    addressLine3 = addressLine3.trim();
                }
                if (addressTown != null && !addressTown.equals("")) {
                    addressTown = addressTown.trim();
                }
                if (addressCounty != null && !addressCounty.equals("")) {
                    addressCounty = addressCounty.trim();
                }
                if (addressPostcode != null && !addressPostcode.equals("")) {
                    addressPostcode = addressPostcode.trim();
                }
                if (addressCountry != null && !addressCountry.equals("")) {
                    addressCountry = addressCountry.trim();
                }
                if (addressType != null) {
                    addressType = addressType.trim();
                }
                if (phoneNumber != null) {
                    phoneNumber = phoneNumber.trim();
                }
                if (faxNumber != null) {
                    faxNumber = faxNumber.trim();
                }
                if (emailAddress != null) {
                    emailAddress = emailAddress.trim();
                }

                Address address = new Address(
                        addressLine1,
                        addressLine2,
                        addressLine3,
                        addressTown,
                        addressCounty,
                        addressPostcode,
                        addressCountry);
                // Same format as the panel's addressAdded and addressSaved: one padded line per
                // non-empty phone, fax and email value.
                String contactDetails = "";
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    if (!contactDetails.equals("")) {
                        contactDetails += "\n";
                    }
                    contactDetails += "Phone: " + phoneNumber;
                }
                if (faxNumber != null && !faxNumber.equals("")) {
                    if (!contactDetails.equals("")) {
                        contactDetails += "\n";
                    }
                    contactDetails += "Fax:       " + faxNumber;
                }
                if (emailAddress != null && !emailAddress.equals("")) {
                    if (!contactDetails.equals("")) {
                        contactDetails += "\n";
                    }
                    contactDetails += "Email:   " + emailAddress;
                }

                //- Add elements to new row Vector.
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(addressType);
                newRow.addElement(Params.formatAddress(address));
                newRow.addElement(contactDetails);

                //- Add row to main Vector
                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                // Key layout relied on by getKeyValueAt callers: 0 address ID, 1 type ID, 2
                // Address, 3 phone, 4 fax, 5 email.
                newKey.addElement(new Long(addressID));
                newKey.addElement(new Integer(addressTypeID));
                newKey.addElement(address);
                newKey.addElement(phoneNumber);
                newKey.addElement(faxNumber);
                newKey.addElement(emailAddress);
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // After a full page, one extra next() checks for more rows. With exactly 200 rows it
            // returns false and Forward is disabled; with 201 it returns true. The peeked row is
            // not lost because the next page re-runs the query.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            //- Tell the listeners a new table has arrived.
            try {
                // A null event makes JTable treat this as a structure change and rebuild its
                // columns, which is why callers re-apply sizes and cells; any exception from
                // listeners is ignored.
                fireTableChanged(null);
            } catch (Exception ex) {
            }

            //- Update the navigate label
            navigateLabel.setText("Records " + getFirstRecordSetRow() +
                    " to " + getLastRecordSetRow() +
                    " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties rows, keys and the modified list, leaving the paging counters unchanged.
         */
        public void clear() {

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            //- Tell the listeners a new table has arrived
            try {
                fireTableChanged(null);
            } catch (Exception ex) {
            }
        }

        /**
         * Inserts an empty row at rowId, which may equal the row count to append, and marks it
         * modified. Example: modifiedRows [2, 5] and an insert at 3 gives [2, 6] and then [2, 6,
         * 3].
         */
        public void addRow(int rowId) {

            //- Adjust modified rows keys.
            //- Must increase by one the keys of all rows with a key value equal or above rowId.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            //- Create an empty Vector of the appropriate size
            Vector<Object> newRow = new Vector<Object>();
            // Three nulls and six nulls match the display and key layouts, so later setValueAt and
            // setKeyValueAt calls can use setElementAt, which needs an existing index.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);

            //- Insert empty row at required location
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);

            keys.insertElementAt(newKey, rowId);

            //- Add newly added row to modifiedRows vector.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            //- Tell the listeners a new table has arrived
            try {
                fireTableChanged(null);
            } catch (Exception ex) {
            }
        }

        /**
         * Removes a row from the model and, when its address ID exists in tblAddress, also deletes
         * the address and its warehouse link. Rows not in the database are removed only in memory
         * and leave the counters unchanged.
         */
        public void deleteRow(int rowId) throws Exception {

            //- Delete row from db
            try {
                //- Only delete from db if the row exists there
                if (checkDBRow(rowId) == true) {
                    long addressID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                    String delete = " delete from tblAddress" +
                            " where" +
                            "  ID = " + addressID;
                    Params.db_statement.executeUpdate(delete);
                    delete = " delete from tblWarehouseAddress" +
                            " where" +
                            "  WarehouseID = " + warehouseID +
                            " and" +
                            "    AddressID = " + addressID;
                    Params.db_statement.executeUpdate(delete);
                    // One fewer database row shifts later rows up, so the page end, page size and
                    // total are all reduced to keep the skip arithmetic aligned.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }

            //- Remove row as modified
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }

            //- Adjust modified rows keys.
            //- Must decrease by one the keys of all rows with a key value above rowId.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-deleted event, unlike the null event, keeps the table's column setup.
            fireTableRowsDeleted(rowId, rowId); //- Notify table
        }

        /**
         * Writes every modified row, updating rows whose address ID is in tblAddress and inserting
         * the rest. Each row's key 2 must hold an Address. On any failure the exception propagates
         * and the modified list is kept.
         */
        public void save() throws Exception {

            String saveStatement = "";

            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();

                int addressTypeID = 0;
                if (getKeyValueAt(rowId, 1) != null) {
                    addressTypeID = (Integer) getKeyValueAt(rowId, 1);
                }
                Address address = (Address) getKeyValueAt(rowId, 2);
                String phoneNumber = (String) getKeyValueAt(rowId, 3);
                String faxNumber = (String) getKeyValueAt(rowId, 4);
                String emailAddress = (String) getKeyValueAt(rowId, 5);

                //- Format strings for SQL statements
                String addressLine1 = address.getLine1();
                String addressLine2 = address.getLine2();
                String addressLine3 = address.getLine3();
                String addressTown = address.getTown();
                String addressCounty = address.getCounty();
                String addressPostcode = address.getPostcode();
                String addressCountry = address.getCountry();
                // Each non-null value is trimmed, passed through SQLStringFormat and wrapped in
                // quotes. A null value concatenates as the text null, which the statement reads as
                // SQL NULL.
                if (addressLine1 != null) {
                    addressLine1 = "'" + StringManager.SQLStringFormat(addressLine1.trim()) + "'";
                }
                if (addressLine2 != null) {
                    addressLine2 = "'" + StringManager.SQLStringFormat(addressLine2.trim()) + "'";
                }
                if (addressLine3 != null) {
                    addressLine3 = "'" + StringManager.SQLStringFormat(addressLine3.trim()) + "'";
                }
                if (addressTown != null) {
                    addressTown = "'" + StringManager.SQLStringFormat(addressTown.trim()) + "'";
                }
                if (addressCounty != null) {
                    addressCounty = "'" + StringManager.SQLStringFormat(addressCounty.trim()) + "'";
                }
                if (addressPostcode != null) {
                    addressPostcode = "'" + StringManager.SQLStringFormat(addressPostcode.trim()) + "'";
                }
                if (addressCountry != null) {
                    addressCountry = "'" + StringManager.SQLStringFormat(addressCountry.trim()) + "'";
                }
                if (phoneNumber != null) {
                    phoneNumber = "'" + StringManager.SQLStringFormat(phoneNumber.trim()) + "'";
                }
                if (faxNumber != null) {
                    faxNumber = "'" + StringManager.SQLStringFormat(faxNumber.trim()) + "'";
                }
                if (emailAddress != null) {
                    emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
                }

                //- Update DB and reselect the key value
                long addressID = 0;
                try {

                    // checkDBRow is false both for a null address ID (a row from addRow) and for
                    // an ID not present in tblAddress; both cases take the insert branch.
                    if (checkDBRow(rowId)) {
                        addressID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                        saveStatement = " update tblAddress" +
                                " set" +
                                "\t Line1 = " + addressLine1 + ", " +
                                "\t Line2 = " + addressLine2 + "," +
                                "\t Line3 = " + addressLine3 + "," +
                                "\t Town = " + addressTown + "," +
                                "\t County = " + addressCounty + "," +
                                "\t Postcode = " + addressPostcode + "," +
                                "\t Country = " + addressCountry +
                                " where" +
                                "\t ID = " + addressID;

                        //- Update address
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }

                        //- Update warehouse address
                        saveStatement = " update tblWarehouseAddress" +
                                " set" +
                                "    AddressTypeID = " + addressTypeID + "," +
                                "        Telephone = " + phoneNumber + "," +
                                "        Fax = " + faxNumber + "," +
                                "        EmailAddress = " + emailAddress +
                                " where" +
                                "\t WarehouseID = " + warehouseID +
                                " and" +
                                "    AddressID = " + addressID;
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    } else {

                        //- Insert address
                        try {
                            // The new ID is stored in key 0 before inserting, so a later save of
                            // this row finds it in the database and updates it instead of
                            // inserting again.
                            addressID = IDGenerator.getID("tblAddress", "ID");
                            setKeyValueAt(new Long(addressID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        //- Sql statements to insert details in DB
                        saveStatement = " insert into tblAddress" +
                                "   (ID," +
                                "    Line1," +
                                "    Line2," +
                                "    Line3," +
                                "    Town," +
                                "    County," +
                                "    Postcode," +
                                "    Country)" +
                                " values (" +
                                addressID + "," +
                                addressLine1 + "," +
                                addressLine2 + "," +
                                addressLine3 + "," +
                                addressTown + "," +
                                addressCounty + "," +
                                addressPostcode + "," +
                                addressCountry + ")";

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }

                        //- Insert warehouse address
                        saveStatement = " insert into tblWarehouseAddress " +
                                "  (WarehouseID," +
                                "    AddressID," +
                                "    AddressTypeID," +
                                "    Telephone," +
                                "    Fax," +
                                "    EmailAddress)" +
                                " values (" +
                                warehouseID + "," +
                                addressID + "," +
                                addressTypeID + "," +
                                phoneNumber + "," +
                                faxNumber + "," +
                                emailAddress + ")";

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            //- Re-initialise modified rows Vector
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Returns false without querying when the address ID key is null; otherwise reports
         * whether tblAddress has a row with that ID. It reuses the shared resultSet field.
         */
        private boolean checkDBRow(int rowId) throws Exception {

            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long addressID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                //- Check whether the address exists in the DB
                try {
                    String query = " select 0" +
                            " from   tblAddress" +
                            " where" +
                            "  ID = " + addressID;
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
         * Returns the total row count, numRecords, not the page size.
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

        /**
         * All three display columns hold text.
         */
        public Class getColumnClass(int column) {

            if (column == 0) {
                return String.class; //- Type
            }
            if (column == 1) {
                return String.class; //- Address
            }
            if (column == 2) {
                return String.class; //- Contact details
            }
            return Object.class;
        }

        /**
         * Only the address and contact columns open an editor; the type column is read-only.
         */
        public boolean isCellEditable(int row, int column) {

            if (column != 1 && column != 2) {
                return false;
            }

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
         * Marks the row modified once, since indexOf prevents duplicates, then updates the cell.
         * Edits typed in the table, as well as dialog updates, therefore make save write the row.
         */
        public void setValueAt(Object value, int row, int column) {

            //- Add modified row to list of modified rows
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            //- Update self
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Changes a hidden value only: the row is not marked modified and no table event fires.
         */
        public void setKeyValueAt(Object value, int row, int column) {

            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * True while the modified-row list holds at least one index.
         */
        public boolean modified() {

            //- Check to see if the modified rows array has any elements
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }
}
