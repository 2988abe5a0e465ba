/*
 * Shows the addresses linked to one supplier in a three-column Swing table and lets the user page,
 * sort, add, edit, delete and save them. The inner AddressesModel holds one page of up to 200 rows
 * read from the database, a parallel key row per display row, and the indexes of rows with unsaved
 * changes. Calling find(supplierID) builds the query from the supplier and the current sort column
 * and direction, loads the first page and sets up the navigation buttons. The OtherAddress dialog,
 * opened by add(), a double-click or Enter, reports back through addressAdded or addressSaved,
 * which write into the model and mark the row as modified. save(supplierID) then writes every
 * modified row with insert or update statements, while pending changes block paging and re-sorting
 * until they are saved.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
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
 * Model/Presentation class to display and edit the addresses linked to a
 * supplier.
 */

class SupplierAddresses extends JPanel {

    /** Owner of this panel */
    private Object parent;

    /** keep a copy of the parent frame for dialogs */
    private JFrame parentFrame;

    /** Reference to the supplier record that owns this addresses collection */
    private long supplierID;

    /** Model and Presentation class to display and edit the supplier's addresses */
    private AddressesModel addressesModel = new AddressesModel();
    /**
     * The JTable is built on the model, so its three columns are created from getColumnCount and
     * getColumnName. No row sorter is installed, so a view row index is also the model row index,
     * and the code relies on this when it passes selected rows to the model.
     */
    private JTable addressesTable = new JTable(addressesModel);
    /**
     * Its viewport is moved directly by scrollRowToVisible to bring a newly added row to the top
     * of the view.
     */
    private JScrollPane addressesTableScrollPane = new JScrollPane(addressesTable);

    /** Record set navigation toolbar */
    private JButton navigateBack;
    /**
     * The buttons start disabled; find and the two navigation handlers enable them from the
     * model's paging state.
     */
    private JButton navigateForward;
    /**
     * loadRecordSet sets its text after each page load, for example "Records 201 to 400 [of 450]".
     */
    private JLabel navigateLabel = new JLabel();

    /** Table column that we are sorting on and direction */
    private int sortColumn = 0;
    /**
     * Holds a model column index (0 to 2) and either "asc" or "desc". executeQuery reads both when
     * it builds the order by clause, and the direction is appended to the SQL text unchanged.
     */
    private String sortDirection = "asc";

    /** Keep track of current and previous table selections (for the Enter key) */
    private int selectedRow = 0;
    /**
     * The Enter handlers use previousSelectedRow because JTable's own Enter binding moves the
     * selection down on key press, before keyTyped fires, so the previous row is the one the user
     * was on.
     */
    private int previousSelectedRow = 0;

    /** Last key event */
    private KeyEvent lastKeyEvent;

    /** Dialog for adding or viewing detail */
    private OtherAddress otherAddress;

    /**
     * Construct the object and configure the supplier's addresses collection
     * control
     */

	SupplierAddresses(Object parent, JFrame parentFrame) {

        this.parent = parent;
        // parentFrame owns every message and confirmation dialog here and is also handed to the
        // cell editors and to the OtherAddress dialog.
        this.parentFrame = parentFrame;

        // The table is configured before the navigation panel is built, and both run before
        // anything calls find or clear, because those methods use the navigation buttons created
        // in setupNavigationPanel.
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        // The table fills the centre and the navigation bar sits below it with a 5 pixel gap.
        setLayout(new BorderLayout(0, 5));
        add(addressesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,5));

	}

    /**
     * Setup the JTable that will actually display the data
     */

	private void resultsTable() {

        // Sets the preferred viewport to 400 by 250 pixels, which decides the panel's preferred
        // size inside its layout.
        addressesTable.setPreferredScrollableViewportSize(new Dimension(400, 250));
        // Column widths and renderers can be applied here because the JTable constructor has
        // already created the three columns from the model.
        setColumnSizes();
        setColumnCells();
        addressesTable.setShowHorizontalLines(false);
        // Triples the default row height so the multi-line address and contact-details cells have
        // room for several lines, such as the phone, fax and email lines.
        addressesTable.setRowHeight(addressesTable.getRowHeight() * 3);

        /** Listen for sort column clicks */

        JTableHeader th = addressesTable.getTableHeader();

        // Clicking a header column re-sorts the whole result set in the database rather than
        // sorting only the current page.
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                // The click's x position is mapped to a view column and then to a model column, so
                // sorting still picks the right field if the user has dragged the columns into a
                // different order.
                TableColumnModel columnModel = addressesTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = addressesTable.convertColumnIndexToModel(viewColumn);

                // getColumnIndexAtX returns -1 for a click to the right of the last column, and
                // the conversion keeps it at -1, so such clicks are ignored.
                if (e.getClickCount() == 1 && column != -1) {
                    // Re-sorting reloads the page and replaces the model's rows, so unsaved edits
                    // would be lost; the user is told to save first and the click is dropped.
                    if (unsavedChanges()) {
                        return;
                    }

                    // Clicking the current sort column flips the direction, and clicking a new
                    // column starts it ascending. For example, with column 0 ascending, a click on
                    // column 0 gives column 0 descending, and a click on column 1 then gives
                    // column 1 ascending.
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
                    // Sorting re-runs the query from the first page.
                    find();

                }

            }

        });

        /** Listen for table row selection changes and keep track of previous row */

        addressesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // Records the row the user left and the row now selected each time the selection
            // changes.
            public void valueChanged(ListSelectionEvent e) {

                previousSelectedRow = selectedRow;
                // getMinSelectionIndex gives the first selected row of a multi-row selection, or
                // -1 when the selection is empty.
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();

            }

        });

        /** Listen for row double-clicks */

        addressesTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                /** Open address in dialog for editing */
                if (e.getClickCount() == 2) {

                    // On a double-click the first click has already selected the row under the
                    // pointer, so selectedRow is the row that was clicked.
                    viewAddressDetail(selectedRow);

                }

            }

        });

        /** Listen for Enter key typed and open editor */

        addressesTable.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {

                /** Open address in dialog for editing */
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {

                    // By the time keyTyped fires, Enter has already moved the selection down one
                    // row, so the row the user meant is previousSelectedRow.
                    viewAddressDetail(previousSelectedRow);

                }

            }

        });

	}

    /**
     * Setup the record set navigation panel and actions
     */

    private JPanel setupNavigationPanel() {

        /** Set up the record-set control buttons */

        navigateBack = new JButton(Images.backIcon);
        // Both buttons show icons only; the tooltips below describe them.
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        // Both buttons stay disabled until a query has loaded a page and find or a navigation
        // handler decides which directions are open.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        /** Set up the record-set control label */

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        // The label uses the plain style and black text so it reads as status information rather
        // than a heading.
        navigateLabel.setForeground(Color.black);

        /** Listen for Back navigation actions */

        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Moving to another page replaces the model's rows, so paging is refused while
                // changes are unsaved.
                if (unsavedChanges()) {
                    return;
                }

                try {

                    // The wait cursor shows only over the button while the page query runs on the
                    // event thread.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet does nothing when the first page is already showing.
                    addressesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    // Loading a page fires a whole-table change with a null event, which makes the
                    // JTable rebuild its columns and drop the widths, renderers and editors; they
                    // are applied again here.
                    setColumnSizes();
                    setColumnCells();
                    // The rebuild also clears the selection, so the first row of the new page is
                    // selected.
                    addressesTable.addRowSelectionInterval(0, 0);

                    // Back is enabled unless the page starts at record 1, and Forward is enabled
                    // while the model has not reached the end of the records.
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

                    // Database failures from the page load are shown to the user here instead of
                    // being passed on.
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

                }

            }

        });

        /** Listen for Forward navigation actions */

        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (unsavedChanges()) {
                    return;
                }

                try {

                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // nextRecordSet does nothing once the model has reached the end of the
                    // records.
                    addressesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();
                    // As with Back, the column setup is reapplied, the first row is selected and
                    // both buttons are reset from the paging state.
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

        /** Insert the information label */

        JPanel navLabelPanel = new JPanel();

        // The label sits at the left of its half of the navigation bar with no gaps.
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        /** Insert the navigation buttons */

        JPanel navButtonPanel = new JPanel();

        // The Back and Forward buttons sit together at the right of the other half.
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        /** Insert the two panels into the uber-panel */

        JPanel navPanel = new JPanel();

        // A grid with two columns splits the bar into two equal halves, label on the left and
        // buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;

    }

    /**
     * Setup the table column widths
     */

	private void setColumnSizes() {

        // The preferred widths 100, 200 and 100 give the address column twice the share of the
        // others when the table resizes its columns to fit.
        TableColumn column = null;

        column = addressesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
        column = addressesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200);
        column = addressesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(100);

	}

    /**
     * Setup the table column cell renderers and editors
     */

	private void setColumnCells() {

        // The header renderer is shared by every header cell, so the tooltip and centring apply to
        // all three column titles.
        TableCellRenderer headerRenderer = addressesTable.getTableHeader().getDefaultRenderer();

        // Only a DefaultTableCellRenderer has these setters, so another look-and-feel renderer is
        // left as it is.
        if (headerRenderer instanceof DefaultTableCellRenderer) {

            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Other Addresses");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);

        }

        /**
         * Setup the custom table cell renderers and editors
         */

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        // Column 0, the address type name, is shown on a single line, left aligned, and is not
        // editable according to isCellEditable.
        renderer.setToolTipText("Address type");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        addressesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Address");
        // Column 1 shows the formatted address across several lines.
        addressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        // Columns 1 and 2 get their own multi-line editors. The same double-click and Enter
        // listeners as the table are added to each editor, so those gestures open the detail
        // dialog even while a cell editor is active.
        MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Address", false, false);

        /** Listen for cell double-clicks */

        editor.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                /** Open address in dialog for editing */
                if (e.getClickCount() == 2) {

                    // selectedRow is used here, as in the table's own double-click handler.
                    viewAddressDetail(selectedRow);

                }

            }

        });

        /** Listen for Enter key typed and open editor */

        editor.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {

                /** Open address in dialog for editing */
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {

                    // Uses previousSelectedRow for the same reason as the table's Enter handler.
                    viewAddressDetail(previousSelectedRow);

                }

            }

        });

        // Editing the address column goes through this editor, and the committed text reaches the
        // model through setValueAt, which marks the row modified.
        addressesTable.getColumnModel().getColumn(1).setCellEditor(editor);

        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Contact details");
        // Column 2 shows the contact details built as "Phone:", "Fax:" and "Email:" lines.
        addressesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

        editor = new MultiLineCellEditor(parentFrame, "Contact Details", false, false);

        /** Listen for cell double-clicks */

        editor.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                /** Open address in dialog for editing */
                if (e.getClickCount() == 2) {

                    viewAddressDetail(selectedRow);

                }

            }

        });

        /** Listen for Enter key typed and open editor */

        editor.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {

                /** Open address in dialog for editing */
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {

                    viewAddressDetail(previousSelectedRow);

                }

            }

        });

        // The contact-details editor is installed on column 2 in the same way as the address
        // editor on column 1.
        addressesTable.getColumnModel().getColumn(2).setCellEditor(editor);

	}

    /**
     * View (and maybe edit) a selected address in the detail dialog.
     * Pick up the key details first and pass to the dialog.
     */

    private void viewAddressDetail(int rowId) {

        // The dialog is created on first use and then reused for every later add or view.
        if (otherAddress == null) {

            otherAddress = new OtherAddress(this, parentFrame);

        }

        int addressTypeID = 0;

        // Rows inserted by addRow hold null in key slot 1 until the dialog fills them, so a
        // missing address type is passed on as 0.
        if (addressesModel.getKeyValueAt(rowId, 1) != null) {

            addressTypeID = ((Integer)addressesModel.getKeyValueAt(rowId, 1)).intValue();

        }

        // Key slots are 0 address ID (Long), 1 address type ID (Integer), 2 Address object, 3
        // phone, 4 fax and 5 email. The dialog works on these raw values, not on the formatted
        // display text.
        Address address = (Address)addressesModel.getKeyValueAt(rowId, 2);

        String phoneNumber = (String)addressesModel.getKeyValueAt(rowId, 3);
        String faxNumber = (String)addressesModel.getKeyValueAt(rowId, 4);
        String emailAddress = (String)addressesModel.getKeyValueAt(rowId, 5);

        // The row index goes to the dialog and comes back to addressSaved, which writes the edited
        // values into that same model row.
        otherAddress.viewAddress(rowId, addressTypeID, address, phoneNumber, faxNumber, emailAddress);

    }

    /**
     * Ensure that the specified row is always visible on the JTable
     */

	private void scrollRowToVisible(int row) {

	    // Moves the viewport so the top-left corner of the row's first cell becomes the view
	    // origin, which puts the row at the top of the visible area where the table is long
	    // enough.
	    JViewport viewport = addressesTableScrollPane.getViewport();
	    Rectangle rect = addressesTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());
        // The application frame is repainted so the moved viewport is drawn at once.
        Params.frame.repaint();

	}

    /**
     * Directly edit a particular cell on the table
     */

    private void editCell (final int row, final int column) {

        /** Use invokeLater() so that the cell editor exists before it gets the focus */

        EventQueue.invokeLater(new Runnable() {

            // The steps run later on the event queue, after pending events have been processed.
            // The order matters: the row is selected, the editor is started for the cell, and then
            // focus moves to the table and to the editor's component so typing goes straight into
            // the cell.
            public void run() {

                addressesTable.clearSelection();
                addressesTable.addRowSelectionInterval(row, row);
                addressesTable.editCellAt(row, column);
                addressesTable.requestFocus();
                ((DefaultCellEditor)addressesTable.getCellEditor(row, column)).getComponent().requestFocus();

            }

        });

    }

    /**
     * Initialise the addresses tab
     */

	public void init() {

    }

    /**
     * Clear the addresses tab
     */

	public void clear() {

        // Resetting the supplier to 0 means a later query, before find is called with a real ID,
        // is built for supplier 0.
        supplierID = 0;

        // Clearing the model fires a whole-table change, so the column setup is reapplied, and the
        // navigation bar is hidden because there is no page to move through.
        addressesModel.clear();
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);

    }

    /**
     * Initiate search for supplier's addresses. Call the private form of find()
     * after setting the parameters.
     */

	public void find(long supplierID) {

        // The supplier ID is stored before the query runs because executeQuery puts it into the
        // SQL, and save later writes it into the tblSupplierAddress rows.
        this.supplierID = supplierID;

        // The private find keeps the current sort column and direction, so a new supplier opens in
        // whatever order the user last chose.
        find();

	}

    /**
     * Internal version of find supplier's addresses. Handles exceptions and
     * sets table display characteristics.
     */

	private void find() {

        try {

            // A failed query is reported but not passed on; the code below then sets the table up
            // from whatever rows the model still holds.
            addressesModel.executeQuery();

        } catch (Exception e) {

            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

        }

        // executeQuery ends in a page load that rebuilds the columns, so widths and renderers are
        // applied again.
        setColumnSizes();
        setColumnCells();

        /** The query didn't return any rows. Clear the old table contents. */

        if (addressesModel.getRowCount() < 1) {

            // When the query finds no rows the model is emptied and the navigation bar is hidden.
            addressesModel.clear();

            addressesModel.clear();
            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

        /** The query returned some results */

        } else {

            // With rows present, the first row is selected and the navigation bar is shown. Back
            // is disabled because a fresh query always starts at record 1.
            addressesTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            navigateBack.setEnabled(false);

            // Forward is turned on only when more records follow the first page.
            if (!addressesModel.getEndOfRecords()) {

                navigateForward.setEnabled(true);

            }

        }

	}

    /**
     * Display the 'Add' operation dialog
     */

	public void add() {

        // Uses the same lazily created dialog as viewAddressDetail.
        if (otherAddress == null) {

            otherAddress = new OtherAddress(this, parentFrame);

        }

        // The dialog reports the entered values through addressAdded.
        otherAddress.addAddress();

	}

    /**
     * Once the 'Add Address' dialog exits, we are called back with details
     * about the new entry. Insert a new row after the selected row and
     * select it.
     */

	public void addressAdded(Integer addressTypeID, String addressTypeName, Address address,
        String phoneNumber, String faxNumber, String emailAddress) {

        // The new row goes just below the selected row, or at the top when nothing is selected.
        // For example, with row 3 selected the new row becomes row 4; when several rows are
        // selected, getSelectedRow gives the first of them.
        int rowId = 0;

        if (addressesTable.getSelectedRowCount() > 0) {

            rowId = addressesTable.getSelectedRow();
            rowId++;

        }

        // addRow inserts empty display and key rows at rowId, shifts the indexes of later modified
        // rows, and marks the new row modified.
        addressesModel.addRow(rowId);

        // Builds the contact text one line per non-empty value, joined by newlines. For example,
        // phone "0123", an empty fax and email "a@b" give "Phone: 0123" and "Email:   a@b" on two
        // lines, while all three empty leave an empty string. The same format is built in
        // addressSaved and loadRecordSet.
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

        // setValueAt fills the three display cells and marks the row modified, so save will write
        // it.
        addressesModel.setValueAt(addressTypeName, rowId, 0);
        addressesModel.setValueAt(Params.formatAddress(address), rowId, 1);
        addressesModel.setValueAt(contactDetails, rowId, 2);

        // Key slot 0, the address ID, is left null, which makes checkDBRow return false so save
        // inserts new address and supplier-address records for this row.
        addressesModel.setKeyValueAt(addressTypeID, rowId, 1);
        addressesModel.setKeyValueAt(address, rowId, 2);

        addressesModel.setKeyValueAt(phoneNumber, rowId, 3);
        addressesModel.setKeyValueAt(faxNumber, rowId, 4);
        addressesModel.setKeyValueAt(emailAddress, rowId, 5);

        // The column setup is reapplied before the new row is selected and scrolled into view.
        setColumnSizes();
        setColumnCells();

        // The new row is added to the current selection; addRow fired a whole-table change, which
        // had already cleared the old selection.
        addressesTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

	}

    /**
     * Once the 'View Address' dialog exits, we are called back with details
     * about the saved entry. Move the saved data back to the model row.
     */

	public void addressSaved(Integer rowId, Integer addressTypeID, String addressTypeName,
        Address address, String phoneNumber, String faxNumber, String emailAddress) {

        // Rebuilds the contact text in the same format as addressAdded and loadRecordSet, so an
        // edited row looks the same as a freshly loaded one.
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

        // Writing the display values through setValueAt is what marks the row modified; without it
        // save would skip the edit.
        addressesModel.setValueAt(addressTypeName, rowId.intValue(), 0);
        addressesModel.setValueAt(Params.formatAddress(address), rowId.intValue(), 1);
        addressesModel.setValueAt(contactDetails, rowId.intValue(), 2);

        // setKeyValueAt neither marks the row modified nor notifies the table. The key slots are
        // the values that save actually writes to the database.
        addressesModel.setKeyValueAt(addressTypeID, rowId.intValue(), 1);
        addressesModel.setKeyValueAt(address, rowId.intValue(), 2);

        addressesModel.setKeyValueAt(phoneNumber, rowId.intValue(), 3);
        addressesModel.setKeyValueAt(faxNumber, rowId.intValue(), 4);
        addressesModel.setKeyValueAt(emailAddress, rowId.intValue(), 5);

	}

    /**
     * Save the model data for the given supplier
     */

	public void save(long supplierID) throws Exception {

        // The supplier ID is set first because the tblSupplierAddress statements in the model's
        // save bind it as a parameter.
        this.supplierID = supplierID;
        save();

	}

    /**
     * Save the model data
     */

	private void save() throws Exception {

        // A cell that is still being edited has not reached the model yet; stopping the editor
        // commits its value through setValueAt, which also marks the row modified, so the edit is
        // saved.
        if (addressesTable.isEditing()) {

            addressesTable.getCellEditor().stopCellEditing();

        }

        try {

            // Exceptions from the model's save reach the caller unchanged, and in that case the
            // column setup below is skipped.
            addressesModel.save();

        } catch (Exception e) {

            throw e;

        }

        setColumnSizes();
        setColumnCells();

	}

    /**
     * Delete a selection of supplier's addresses
     */

	public void delete() throws Exception {

        // An open editor is stopped first so its value is committed before any rows are removed.
        if (addressesTable.isEditing()) {

            addressesTable.getCellEditor().stopCellEditing();

        }

        // Nothing is deleted unless the user answers Yes.
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.YES_OPTION) {

            return;

        }

        int rowId = 0;

        if (addressesTable.getSelectedRowCount() > 0) {

            // The selected indexes are copied before the loop because each deletion below changes
            // the table's selection.
            rowId = addressesTable.getSelectedRow();
            int[] selectRows = addressesTable.getSelectedRows();

            /** Delete the rows working backwards through the collection */

            for (int i = addressesTable.getSelectedRowCount()-1; i >= 0; i--) {

                // Rows are removed from the highest index down, so the indexes still to be deleted
                // are not shifted. For example, a selection of rows 1, 3 and 4 is deleted as 4,
                // then 3, then 1.
                rowId = selectRows[i];

                try {

                    // deleteRow removes the database records only for rows that exist there; new
                    // unsaved rows are just dropped from the model. A failure here ends the loop
                    // before the commit.
                    addressesModel.deleteRow(rowId);

                } catch (Exception e) {

                    throw e;

                }

                /**
                 * Select the row before the deleted one (or the first row)
                 */

                if (addressesModel.getRowCount() > 0) {

                    // After each deletion the row above the deleted one is selected, or row 0 when
                    // row 0 was deleted, so a row stays selected while any remain.
                    addressesTable.clearSelection();

                    if (rowId == 0) {

                        addressesTable.addRowSelectionInterval(0, 0);

                    } else {

                        addressesTable.addRowSelectionInterval(rowId - 1, rowId - 1);

                    }

                }

            }

            try {

                // The delete statements are committed together once all selected rows are gone; if
                // the commit fails the transaction is rolled back and the user is told.
                Params.db.commit();

            } catch (Exception ce) {

                try {

                    // A failure during rollback is ignored; the commit error message below is
                    // still shown.
                    Params.db.rollback();

                } catch (SQLException e) { }

                JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

            }

        } else {

            // This runs only after the user has confirmed, when no rows were selected.
            throw new Exception("No Row Selected");

        }

	}

    /**
     * Returns true and tells the user when the model has unsaved rows; the paging and sorting
     * handlers use this to refuse an action that would reload the page and discard those rows.
     */
    private boolean unsavedChanges() {

        if (addressesModel.modified()) {
            JOptionPane.showMessageDialog(parentFrame, "Save the address changes before changing page or sort order", "Addresses", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Return true if this model (or the underlying data) has been modified
     */

	public boolean modified() {

        // Any row added or edited since the last page load or save counts as a change.
        return addressesModel.modified();

    }

    /**
     * Data Model and data-aware Presentation class for supplier's addresses
     */

    class AddressesModel extends AbstractTableModel {

        /**
         * Both SQL strings are built by executeQuery and then reused by each page move, so paging
         * keeps the same supplier and sort order until the next query.
         */
        String query;
        String countQuery;

        /**
         * One result set field is shared by getNumRecords, the page loaders and checkDBRow. Each
         * of them closes it before the next use.
         */
        ResultSet resultSet;

        /**
         * The display columns are 0 type name, 1 formatted address and 2 contact details.
         */
        String[] columnNames = {"Type", "Address", "Contact Details"};

        /**
         * rows holds the three display values of each row on the current page, and keys holds the
         * six key values at the same index, so both vectors must be inserted into and removed from
         * together.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * Holds model row indexes on the current page that need writing: rows added by addRow and
         * rows changed through setValueAt. Indexes are shifted when rows are inserted or deleted,
         * and the list is reset when a page loads or a save succeeds.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Keep track of recordset information. lastRecordSetRow is 0 for an
         * unopened record-set.
         */

        boolean endOfRecords      = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based record numbers shown on the page.
         * numRecords is the total from the count query, numCurrentSetRows is the number of rows on
         * the page, and numRecordSetRows is the page size of 200.
         */
        int firstRecordSetRow     = 1;
        int lastRecordSetRow      = 0;
        int numRecords            = 0;
        int numCurrentSetRows     = 0;
        int numRecordSetRows      = 200;

        /**
         * Initialise the data model
         */

        public AddressesModel() {

        }

        /**
         * Execute a query for all the supplier's addresses
         */

        public void executeQuery() throws Exception {

            // The thirteen selected columns are read by position in loadRecordSet, so their order
            // here must match those indexes. The left joins keep a supplier-address row even when
            // its address or address type record is missing, and the missing values come back
            // null.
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
                    "        tblSupplierAddress.Telephone," +
                    "        tblSupplierAddress.Fax," +
                    "        tblSupplierAddress.EmailAddress" +
                    " from   (tblSupplierAddress left join tblAddress on" +
                    "     tblAddress.ID = tblSupplierAddress.AddressID) left join tblAddressType on" +
                    "\t tblAddressType.ID = tblSupplierAddress.AddressTypeID" +
                    " where" +
                    "\t tblSupplierAddress.SupplierID = " + supplierID;
            // The count uses the same joins and where clause as the main query, so the total
            // agrees with the number of rows that paging can reach.
            countQuery = " select count(*)" +
                    " from   (tblSupplierAddress left join tblAddress on" +
                    "     tblAddress.ID = tblSupplierAddress.AddressID) left join tblAddressType on" +
                    "     tblAddressType.ID = tblSupplierAddress.AddressTypeID" +
                    " where" +
                    "  tblSupplierAddress.SupplierID = " + supplierID;

            /** Add the selected sort order */

            if ( sortColumn == 0 ) {

                // Column 0 sorts by type name and column 1 by the first address line. For column 2
                // no order by is appended, so rows come back in whatever order the database
                // returns them.
                query += " order by tblAddressType.Name " + sortDirection;

            }

           if ( sortColumn == 1 ) {

                query += " order by tblAddress.Line1 " + sortDirection;

            }

            /** Get the total number of records before any navigation takes place */

            try {

                // A count failure is shown but does not stop the first page from loading;
                // numRecords then keeps its previous value.
                getNumRecords();

            } catch (Exception ex) {

                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

            }

            // Resetting the paging state makes nextRecordSet load from the first record instead of
            // skipping rows or returning early because of an earlier end of records.
            firstRecordSetRow        = 1;
            lastRecordSetRow         = 0;
            endOfRecords             = false;

            /** Get the first record set */

            try {

                nextRecordSet();

            } catch (Exception e) {

                throw e;

            }

        }

        /**
         * Execute a query for the number of rows returned from the query
         */

        public void getNumRecords() throws Exception {

            try {

                // Running this on the shared statement closes any result set still open on it, as
                // JDBC does for every new execution on a statement.
                resultSet = Params.db_statement.executeQuery(countQuery);

                // A count query returns one row; if none came back, numRecords is left unchanged.
                if (resultSet.next()) {

                    numRecords = resultSet.getInt(1);

                }

                resultSet.close();

            } catch ( SQLException ex ) {

                // SQL errors are rethrown as plain exceptions whose message includes the SQL state
                // and vendor error code, and callers show that message in a dialog.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

            }

        }

        /**
         * Load and display the next record set
         */

        public void nextRecordSet() throws Exception {

            // Once the last page has been loaded there is nothing further to read, and the current
            // page stays as it is.
            if (endOfRecords) {

                return;

            }

            // The page's rows, keys and pending-change list are replaced, so any unsaved edits on
            // the page are discarded; callers check for them first.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {

                // The whole query is run again and the cursor is moved forward to the wanted page,
                // rather than a result set being kept open between pages.
                resultSet = Params.db_statement.executeQuery(query);

            } catch ( SQLException ex ) {

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

            }

            /**
             * Scroll to the first record to display. Remember the lastRecordSetRow starts at 0
             * for a new execution so skip a step for that case.
             */

            if (lastRecordSetRow > 0) {

                // Skips the records already shown and leaves firstRecordSetRow one past them. For
                // example, after the first page lastRecordSetRow is 200, so 200 rows are skipped
                // and the next page starts at record 201.
                firstRecordSetRow = 1;

                while (firstRecordSetRow <= lastRecordSetRow) {

                    resultSet.next();
                    firstRecordSetRow++;

                }

            }

            try {

                // loadRecordSet reads up to one page from the current cursor position and advances
                // lastRecordSetRow.
                loadRecordSet();

            } catch (Exception e) {

                throw e;

            }

            resultSet.close();

        }

        /**
         * Load and display the previous record set
         */

        public void previousRecordSet() throws Exception {

            // When the page already starts at record 1 there is no earlier page, and the method
            // returns without changes.
            if (firstRecordSetRow == 1) {

                return;

            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {

                // As for the next page, the query is run again and the cursor is moved forward to
                // the start of the earlier page.
                resultSet = Params.db_statement.executeQuery(query);

            } catch ( SQLException ex ) {

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

            }

            /** Scroll to the correct record */

            if (firstRecordSetRow > 1) {

                // Going back means records follow the page again, so the end flag is cleared
                // before the new page loads.
                endOfRecords = false;
                firstRecordSetRow = 1;

                // Skips up to the start of the earlier page. For example, with 450 records and the
                // last page showing 401 to 450, the skip count is 450 - (50 + 200) = 200, so 200
                // rows are skipped and the page shows 201 to 400.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {

                    resultSet.next();
                    firstRecordSetRow++;

                }

                // lastRecordSetRow is set back to the record before the new page so loadRecordSet
                // can count up from it again; in the example it becomes 200 and ends at 400.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);

            }

            try {

                loadRecordSet();

            } catch (Exception e) {

                throw e;

            }

            resultSet.close();

        }

        /**
         * Load a record set into the presentation elements
         */

        private void loadRecordSet() throws Exception {

            // The page row count starts again at zero for each load, while lastRecordSetRow
            // continues from where the caller left it.
            numCurrentSetRows = 0;

            // Reads at most numRecordSetRows rows, 200 per page.
            for (int row = 0; row < numRecordSetRows; row++) {

                // A page shorter than numRecordSetRows marks the end of the records, and so does a
                // full page with no row after it.
                if (!resultSet.next()) {

                    endOfRecords = true;
                    break;

                }

                // Values are read by position in the order of the select list. A null ID or type
                // comes back from getLong or getInt as 0.
                long addressID = resultSet.getLong(1);

                String addressLine1 = resultSet.getString(2);
                String addressLine2 = resultSet.getString(3);
                String addressLine3 = resultSet.getString(4);
                String addressTown = resultSet.getString(5);
                String addressCounty = resultSet.getString(6);
                String addressPostcode = resultSet.getString(7);
                String addressCountry = resultSet.getString(8);

                int addressTypeID = resultSet.getInt(9);
                String addressType = resultSet.getString(10);

                String phoneNumber = resultSet.getString(11);
                String faxNumber = resultSet.getString(12);
                String emailAddress = resultSet.getString(13);

                // Text columns are trimmed when present, which removes padding from fixed-width
                // character columns; null values stay null.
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

                // The trimmed parts are kept together as an Address object in the key row, and
                // Params.formatAddress of the same object supplies the display text.
                Address address = new Address(addressLine1, addressLine2, addressLine3,
                    addressTown, addressCounty, addressPostcode, addressCountry);

                // Same contact-text format as addressAdded and addressSaved.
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

                Vector<Object> newRow = new Vector<Object>();

                // The display row matches the column order of columnNames.
                newRow.addElement(addressType);
                newRow.addElement(Params.formatAddress(address));
                newRow.addElement(contactDetails);

                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();

                // The key row uses slots 0 to 5 as address ID, address type ID, Address, phone,
                // fax and email, which is the layout that viewAddressDetail and save read back.
                newKey.addElement(new Long(addressID));

                newKey.addElement(new Integer(addressTypeID));
                newKey.addElement(address);

                newKey.addElement(phoneNumber);
                newKey.addElement(faxNumber);
                newKey.addElement(emailAddress);

                keys.addElement(newKey);

                // Both counters rise with each loaded row, so after the loop lastRecordSetRow is
                // the record number of the page's last row.
                numCurrentSetRows++;
                lastRecordSetRow++;

            }
            // After a full page, one more row is read to check whether anything follows. For
            // example, exactly 200 records fill one page and leave no further row, so the end flag
            // is set and Forward stays disabled.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {

                // A null event makes the JTable treat this as a full change, clearing its
                // selection and recreating its columns; the panel reapplies the column setup after
                // each load for this reason.
                this.fireTableChanged(null);

            } catch (Exception e) { }

            // Shows the record range of the page and the total from the count query. For example,
            // the second page of 450 records reads "Records 201 to 400 [of 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

        }

        /**
         * Clear the model
         */

        public void clear() {

            // Only the row data and the pending-change list are emptied; the paging counters keep
            // their values until the next query resets them.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {

                this.fireTableChanged(null);

            } catch (Exception e) { }

        }

        /**
         * Insert a new row into the model
         */

        public void addRow(int rowId) {

            // Before the insert, every pending index at or after the new row is moved up by one so
            // it still points at the same data. For example, pending rows [2, 5] with an insert at
            // 3 become [2, 6] before 3 is added.
            for (int i = 0; i < modifiedRows.size(); i++) {

                int row = (modifiedRows.elementAt(i)).intValue();

                if (row >= rowId) {

                    modifiedRows.setElementAt(new Integer(row + 1), i);

                }

            }

            Vector<Object> newRow = new Vector<Object>();

            // The new row starts with three empty display cells and six empty key slots, which the
            // caller fills in through setValueAt and setKeyValueAt.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);

            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();

            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);

            keys.insertElementAt(newKey, rowId);

            // The new row is marked pending so save writes it even if none of its cells are set
            // later.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {

                modifiedRows.addElement(new Integer(rowId));

            }

            try {

                // A full-table change event is fired, which rebuilds the JTable's columns and
                // clears its selection.
                fireTableChanged(null);

            } catch (Exception ex) { }

        }

        /**
         * Delete a particular row
         */

        public void deleteRow(int rowId) throws Exception {

            try {

                // Only rows whose address ID exists in tblAddress cause database deletes; a row
                // added but never saved is only removed from the model.
                if (checkDBRow(rowId)) {

                    /**
                     * If the address was persistent, remove it from the Address and
                     * SupplierAddress tables
                     */

                    long addressID = ((Long)(getKeyValueAt(rowId, 0))).longValue();

                    // The address record is deleted by ID, and then the link row for this supplier
                    // and address. Both statements run on the shared statement and are committed
                    // by the caller.
                    String delete = " delete from tblAddress" +
                        " where  ID = " + addressID;

                    Params.db_statement.executeUpdate(delete);

                    delete = " delete from tblSupplierAddress" +
                        " where  SupplierID = " + supplierID +
                        " and    AddressID = " + addressID;

                    Params.db_statement.executeUpdate(delete);
                    // The counters drop only for rows that came from the database, so the label's
                    // range and total stay consistent after the page is reloaded.
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;

                }

            } catch (SQLException ex) {

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

            } catch (Exception e) {

                throw e;

            }

            // Passing an Integer selects the remove(Object) overload, so the entry with this value
            // is removed rather than the element at this position.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {

                modifiedRows.remove(new Integer(rowId));

            }

            // Pending indexes after the deleted row are moved down by one to follow the rows that
            // shift up. For example, pending [2, 6] after deleting row 4 become [2, 5].
            for (int i = 0; i < modifiedRows.size(); i++) {

                int row = (modifiedRows.elementAt(i)).intValue();

                if (row > rowId) {

                    modifiedRows.setElementAt(new Integer(row - 1), i);

                }

            }

            // The display and key rows are removed together to keep the two vectors aligned, and a
            // row-deleted event lets the table update without rebuilding its columns.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);

        }

        /**
         * Save the model rows
         */

        public void save() throws Exception {

            // Each pending row is written in list order, and the pending list is reset only after
            // every row has succeeded. If a row fails, the exception is thrown and the list is
            // kept; rows already inserted by then have their new ID stored in key slot 0, so a
            // later save updates them instead of inserting them again.
            String saveStatement = "";

            /**
             * Save any model rows that are in edit mode. They may be brand
             * new rows or row that had a cell edited.
             */

            for (int row = 0; row < modifiedRows.size(); row++) {

                // The pending list holds model row indexes, which are mapped to key rows here.
                int rowId = (modifiedRows.elementAt(row)).intValue();

                int addressTypeID = 0;

                // A missing address type is saved as 0.
                if (getKeyValueAt(rowId, 1) != null) {

                    addressTypeID = ((Integer)getKeyValueAt(rowId, 1)).intValue();

                }

                Address address = (Address)getKeyValueAt(rowId, 2);

                String phoneNumber = (String)getKeyValueAt(rowId, 3);
                String faxNumber = (String)getKeyValueAt(rowId, 4);
                String emailAddress = (String)getKeyValueAt(rowId, 5);

                /**
                 * Trim the address fields for SQL
                 */

                String addressLine1 = address.getLine1();
                // The address parts come from the Address object in key slot 2, not from the
                // formatted display text, so edits made only through the address cell editor are
                // not among the values written here.
                String addressLine2 = address.getLine2();
                String addressLine3 = address.getLine3();
                String addressTown = address.getTown();
                String addressCounty = address.getCounty();
                String addressPostcode = address.getPostcode();
                String addressCountry = address.getCountry();

                // Each part is trimmed before binding, and null parts stay null so that
                // executeSave binds them as SQL NULL.
                if (addressLine1 != null) {

                    addressLine1 = addressLine1.trim();

                }

                if (addressLine2 != null) {

                    addressLine2 = addressLine2.trim();

                }

                if (addressLine3 != null) {

                    addressLine3 = addressLine3.trim();

                }

                if (addressTown != null) {

                    addressTown = addressTown.trim();

                }

                if (addressCounty != null) {

                    addressCounty = addressCounty.trim();

                }

                if (addressPostcode != null) {

                    addressPostcode = addressPostcode.trim();

                }

                if (addressCountry != null) {

                    addressCountry = addressCountry.trim();

                }

                /**
                 * Trim the contact fields for SQL
                 */

                if (phoneNumber != null) {

                    phoneNumber = phoneNumber.trim();

                }

                if (faxNumber != null) {

                    faxNumber = faxNumber.trim();

                }

                if (emailAddress != null) {

                    emailAddress = emailAddress.trim();

                }

                /**
                 * Build and execute the SQL for the DB change
                 */

                long addressID = 0;

                try {

                    // An address ID that is present and still found in tblAddress means the row is
                    // updated; otherwise new records are inserted.
                    if (checkDBRow(rowId)) {

                        /** Update the existing Address record */

                        addressID = ((Long)(getKeyValueAt(rowId, 0))).longValue();

                        /** Update the address data for this persistent address */

                        saveStatement = " update tblAddress" +
                            " set" +
                            "\t Line1 = ?," +
                            " \t Line2 = ?," +
                            "\t Line3 = ?," +
                            "\t Town = ?," +
                            "\t County = ?," +
                            "\t Postcode = ?," +
                            "\t Country = ?" +
                            " where" +
                            "\t ID = ?";

                        try {

                            // The values must follow the order of the placeholders: the seven
                            // address parts, then the address ID for the where clause.
                            executeSave(saveStatement, addressLine1, addressLine2, addressLine3,
                                addressTown, addressCounty, addressPostcode, addressCountry,
                                Long.valueOf(addressID));

                        } catch (SQLException ex) {

                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

                        }

                        /** Update the supplier's contact details */

                        saveStatement = " update tblSupplierAddress" +
                            " set " +
                            "   AddressTypeID = ?," +
                            "        Telephone = ?," +
                            "        Fax = ?," +
                            "        EmailAddress = ?" +
                            " where" +
                            "\t SupplierID = ?" +
                            " and    AddressID = ?";

                        try {

                            // The address type and contact values are written to the link row
                            // found by supplier and address ID together.
                            executeSave(saveStatement, Integer.valueOf(addressTypeID), phoneNumber,
                                faxNumber, emailAddress, Long.valueOf(supplierID), Long.valueOf(addressID));

                        } catch (SQLException ex) {

                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

                        }

                    } else {

                        /** Create a new Address record */

                        try {

                            // A new address ID is taken from IDGenerator and stored in key slot 0
                            // before the inserts, so after this save the row is treated as
                            // existing.
                            addressID = IDGenerator.getID("tblAddress", "ID");

                            setKeyValueAt(new Long(addressID), rowId, 0);

                        } catch (Exception e) {

                            throw e;

                        }

                        /** Create a persistent address record for this address data */

                        saveStatement = " insert into tblAddress" +
                            "   (ID," +
                            "    Line1," +
                            "    Line2," +
                            "    Line3," +
                            "    Town," +
                            "    County," +
                            "    Postcode," +
                            "    Country) values (?,?,?,?,?,?,?,?)";

                        try {

                            // The insert binds the new ID first, followed by the seven address
                            // parts in the column order listed.
                            executeSave(saveStatement, Long.valueOf(addressID), addressLine1, addressLine2,
                                addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

                        } catch (SQLException ex) {

                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

                        }

                        /** Create a supplier's contact details */

                        saveStatement = " insert into tblSupplierAddress" +
                            "   (SupplierID," +
                            "    AddressID," +
                            "    AddressTypeID," +
                            "    Telephone," +
                            "    Fax," +
                            "    EmailAddress) values (?,?,?,?,?,?)";

                        try {

                            // The link row ties the supplier to the new address and carries the
                            // address type and contact details.
                            executeSave(saveStatement, Long.valueOf(supplierID), Long.valueOf(addressID),
                                Integer.valueOf(addressTypeID), phoneNumber, faxNumber, emailAddress);

                        } catch (SQLException ex) {

                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

                        }

                    }

                } catch (Exception e) {

                    throw e;

                }

            }

        /** Clear the modifiedRows collection */

        modifiedRows = new Vector<Integer>();

        }

        /**
         * Execute an update statement with the given column values
         */

        private void executeSave(String statement, Object... values) throws SQLException {

            // Each value is bound by position; JDBC parameters count from 1, so values[0] fills
            // the first placeholder.
            PreparedStatement preparedStatement = Params.db.prepareStatement(statement);

            try {

                for (int i = 0; i < values.length; i++) {

                    if (values[i] == null) {

                        // A null value is bound as SQL NULL with a VARCHAR type, because setObject
                        // cannot infer a type from null.
                        preparedStatement.setNull(i + 1, Types.VARCHAR);

                    } else {

                        preparedStatement.setObject(i + 1, values[i]);

                    }

                }

                preparedStatement.executeUpdate();

            } finally {

                // The prepared statement is closed in the finally block, whether the update
                // succeeds or throws.
                preparedStatement.close();

            }

        }

        /**
         * Determine whether or not we need to update/insert into the database for this row
         */

        private boolean checkDBRow(int rowId) throws Exception {

            // Returns true only when key slot 0 holds an address ID and a tblAddress record with
            // that ID exists; a null ID gives false without a query.
            boolean DBrecord = false;

            /** Update rather than Insert the Address record? */

            if (getKeyValueAt(rowId, 0) != null) {

                long addressID = ((Long)(getKeyValueAt(rowId, 0))).longValue();

                try {

                    String query = " select 0" +
                        " from   tblAddress" +
                        " where" +
                        "  ID = " + addressID;

                    // The query only tests whether the row exists, so it selects a constant.
                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {

                        DBrecord = true;

                    }

                    resultSet.close();

                } catch ( SQLException ex ) {

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

                }

            }

            return DBrecord;

        }

        /**
         * Accessor methods
         */

        public int getFirstRecordSetRow() { return firstRecordSetRow; }
        /**
         * getNumRecordSetRows returns the total record count from the count query, not the page
         * size.
         */
        public int getLastRecordSetRow() { return lastRecordSetRow; }
        public int getNumCurrentSetRows() { return numCurrentSetRows; }
        public int getNumRecordSetRows() { return numRecords; }
        public boolean getEndOfRecords() { return endOfRecords; }

        /**
         * Accessor methods called by the JTable gui engine
         */

        public int getColumnCount() {

            // Three columns, taken from columnNames.
            return columnNames.length;

        }

        /**
         * Counts only the rows on the current page.
         */
        public int getRowCount() {

            return rows.size();

        }

        public String getColumnName(int column) {

            // A missing column name is shown as an empty header.
            if (columnNames[column] != null) {

                return columnNames[column];

            } else {

                return "";

            }

        }

        public Class getColumnClass(int column) {

            // All three display columns hold text; any other index reports Object.
            if (column == 0) {

                return String.class;

            }

            if (column == 1) {

                return String.class;

            }

            if (column == 2) {

                return String.class;

            }

            return Object.class;

        }

        public boolean isCellEditable(int row, int column) {

            // Only the address and contact-details cells can be edited in place; the type column
            // changes only through the detail dialog.
            if (column == 1 || column == 2) {

                return true;

            }

            return false;

        }

        public Object getValueAt(int aRow, int aColumn) {

            // Reads from the display row; key values are read separately through getKeyValueAt.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);

        }

        public Object getKeyValueAt(int aRow, int aColumn) {

            // Reads one of the six key slots of a row, using the layout set up in loadRecordSet
            // and addRow.
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);

        }

        public void setValueAt(Object value, int row, int column) {

            /** The model row has been modified */

            if (modifiedRows.indexOf(new Integer(row)) < 0) {

                // Any cell written through this method marks its row pending, whether the value
                // came from a cell editor or from the dialog callbacks, and the index is stored
                // only once.
                modifiedRows.addElement(new Integer(row));

            }

            Vector<Object> dataRow = rows.elementAt(row);
            // After the cell is stored, only that cell is reported to the table, so the table's
            // column setup and selection are kept.
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);

        }

        public void setKeyValueAt(Object value, int row, int column) {

            // Key changes are not reported as modifications; the callers also write display cells,
            // and that marks the row.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);

        }

        /**
         * Return true if the model (or the persistent data) has been modified
         */

        public boolean modified() {

            // The model counts as modified while any row index is pending.
            if (modifiedRows.isEmpty()) {

                return false;

            }

            return true;

        }

    }

}
