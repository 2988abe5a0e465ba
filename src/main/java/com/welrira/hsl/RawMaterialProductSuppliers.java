/*
 * Shows and edits the suppliers linked to one raw material product, reading and writing the
 * database through Params.db_statement. The inner table model loads rows in pages of up to 500
 * from tblRawMaterialProductSupplier joined to tblSupplier. It keeps the indexes of new or edited
 * rows in modifiedRows, writes them back as inserts or updates in save, and deletes rows at once
 * in deleteRow. The panel adds a sort toggle on header clicks, back and forward paging buttons,
 * and cell editors whose supplier column auto-completes over the list that init loads. Callers run
 * init before editing, find(id) to load, then save(id) or delete; save leaves the commit to the
 * caller, while delete commits itself.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

/**
 * Panel with the supplier table in the centre and a paging row below it; the model and its helpers
 * are inner classes, so they read the panel's sort settings, product ID and supplier lists
 * directly.
 */
class RawMaterialProductSuppliers extends JPanel {

    /**
     * Product whose supplier rows are loaded, saved and deleted; it is concatenated into every SQL
     * statement the model builds, and clear resets it to 0.
     */
    private long rawMaterialProductID;
    /**
     * Field initializers run in declaration order, so the model exists before the table is built
     * on it and the table exists before the scroll pane wraps it.
     */
    private RawMaterialProductSuppliersModel rawMaterialProductSuppliersModel = new RawMaterialProductSuppliersModel();
    private JTable rawMaterialProductSuppliersTable = new JTable(rawMaterialProductSuppliersModel);
    private JScrollPane rawMaterialProductSuppliersTableScrollPane = new JScrollPane(rawMaterialProductSuppliersTable);
    /**
     * Created only in setupNavigationPanel, which the constructor calls, so clear and find can
     * rely on them afterwards.
     */
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index that executeQuery turns into the ORDER BY: 0 sorts by supplier name, 1 by
     * product code.
     */
    private int sortColumn = 0;
    /**
     * Appended verbatim to the ORDER BY clause; the header handler only ever sets "asc" or "desc".
     */
    private String sortDirection = "asc";
    /**
     * Parallel lists: entry i of supplierIDs is the ID for entry i of supplierNames, and entry 0
     * is always the blank choice with ID 0 once getSuppliers has run.
     */
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    /**
     * The supplier combo box is built over this same vector, so its choices follow whatever
     * getSuppliers last loaded.
     */
    private Vector<String> supplierNames = new Vector<String>();
    /**
     * Holds the key event being handled by a Tab handler and is set back to null once the Tab has
     * been processed.
     */
    private KeyEvent lastKeyEvent;

    private Object parent;
    private JFrame parentFrame;

    /**
     * The supplier lists stay empty until init is called, so the supplier editor offers no choices
     * before then.
     */
    RawMaterialProductSuppliers(Object parent, JFrame parentFrame) {

        this.parent = parent;
        this.parentFrame = parentFrame;

        // Table setup comes before the navigation panel, but nothing here loads data; the table
        // starts with zero rows.
        resultsTable();

        JPanel navPanel = setupNavigationPanel();
        // Vertical gap of 10 pixels between the table and the paging row.
        setLayout(new BorderLayout(0, 10));
        add(rawMaterialProductSuppliersTableScrollPane, BorderLayout.CENTER);
        add(navPanel, BorderLayout.SOUTH);

    } // END RawMaterialProductSuppliers

    /**
     * Sets the table's size, column widths, renderers and editors, and installs the header click
     * handler that changes the sort and reloads.
     */
    private void resultsTable() {
        // Asks for a 300 by 100 viewport; the scroll pane supplies scrollbars for anything larger.
        rawMaterialProductSuppliersTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
        setColumnSizes();
        setColumnCells();

        rawMaterialProductSuppliersTable.setShowHorizontalLines(false);

        // Column header - mouse listener
        JTableHeader header = rawMaterialProductSuppliersTable.getTableHeader();
        // A click on the column already sorted flips its direction; a click on the other column
        // sorts it ascending. Example: sorted by Supplier asc, clicking Supplier gives desc, then
        // clicking Product Code gives column 1 asc.
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = rawMaterialProductSuppliersTable.getColumnModel();
                // Maps the click position to a view column, then to the model column, so the sort
                // stays right even if the user has dragged columns into another order; both steps
                // give -1 when the click is past the last column.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = rawMaterialProductSuppliersTable.convertColumnIndexToModel(viewColumn);
                // The discard check is evaluated last, so the dialog appears only for a single
                // click on a real column; answering No leaves sort and data unchanged.
                if (e.getClickCount() == 1 && column != -1 && confirmDiscardChanges()) {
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
                    // Reloads from the first page with the new ORDER BY, dropping any unsaved
                    // edits the user agreed to discard.
                    find();
                }
            } // END mouseClicked
        });
    } // END resultsTable

    /**
     * Builds the paging row with the record label on the left and the two buttons on the right;
     * both buttons start disabled until find has loaded data.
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

        // Derives a plain version of the label's default font instead of replacing the font family
        // and size.
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Asks before leaving unsaved edits, loads the previous page, restores column setup lost
        // by the model's full-table event, selects the first row and sets both buttons from the
        // new page position.
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    if (!confirmDiscardChanges()) {
                        return;
                    }
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    rawMaterialProductSuppliersModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model reloads through fireTableChanged(null), which makes the table
                    // rebuild its columns, so widths, renderers and editors must be applied again.
                    setColumnSizes();
                    setColumnCells();
                    // The full-table event also cleared the selection, so the first row of the new
                    // page is selected again.
                    rawMaterialProductSuppliersTable.addRowSelectionInterval(0, 0);
                    // Back is enabled only when the page does not start at record 1.
                    if (rawMaterialProductSuppliersModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    // Forward follows the end flag set by the model while it read the page.
                    if (rawMaterialProductSuppliersModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Any failure from the reload is shown as an error dialog rather than passed
                    // on.
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Same steps as the back button, but moving one page forward.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    if (!confirmDiscardChanges()) {
                        return;
                    }
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    rawMaterialProductSuppliersModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    rawMaterialProductSuppliersTable.addRowSelectionInterval(0, 0);
                    if (rawMaterialProductSuppliersModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (rawMaterialProductSuppliersModel.getEndOfRecords()) {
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
        // GridLayout with any number of rows and two columns gives the label half and the button
        // half equal width.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;

    } //  END setupNavigationPanel

    /**
     * Applies preferred widths of 250 and 50, a 5:1 split between supplier and product code;
     * needed after every full-table event because the rebuilt columns lose them.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        // Supplier
        column = rawMaterialProductSuppliersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
        // productCode
        column = rawMaterialProductSuppliersTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(50);
    }

    /**
     * Installs fresh renderers and editors on both columns each time it is called, including a new
     * supplier combo box built over supplierNames, since rebuilt columns lose them.
     */
    private void setColumnCells() {
        MyDefaultCellRenderer renderer;
        TableCellRenderer headerRenderer = rawMaterialProductSuppliersTable.getTableHeader().getDefaultRenderer();
        // The header renderer comes from the look and feel, so it is changed only when it is a
        // DefaultTableCellRenderer.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Supplier(s)");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Supplier");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        rawMaterialProductSuppliersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // List of suppliers with auto completion
        TextFieldList<String> supplierList = new TextFieldList(supplierNames);
        JComboBox supplierComboBox = new JComboBox(supplierNames);
        // The combo box edits through the auto-complete field of the list instead of its usual
        // text field.
        AutoCompleteComboBoxEditor supplierAutoCompleteEditor = new AutoCompleteComboBoxEditor(supplierList, supplierComboBox);
        supplierComboBox.setEditor(supplierAutoCompleteEditor);
        supplierComboBox.setEditable(true);
        ComboBoxCellEditor supplierCellEditor = new ComboBoxCellEditor(supplierComboBox);
        // Tab in the supplier field is consumed so normal focus traversal does not take it, then
        // editing moves to the product code cell of the selected row; with only two columns, Tab
        // and Shift+Tab both land there.
        supplierAutoCompleteEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyEvent) {
                lastKeyEvent = keyEvent;
                if (keyEvent != null) {
                    // getKeyChar reports a Tab press as the tab character.
                    if ((keyEvent.getKeyChar()) == '\t') {
                        keyEvent.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(rawMaterialProductSuppliersTable.getSelectedRow(), 1);
                        } else {
                            editCell(rawMaterialProductSuppliersTable.getSelectedRow(), 1);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        rawMaterialProductSuppliersTable.getColumnModel().getColumn(0).setCellEditor(supplierCellEditor);

        // Product Code
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Supplier product code");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        rawMaterialProductSuppliersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        // Product code cells are edited in a TextField wrapped in a CellEditor that starts editing
        // on a single click.
        TextField productCode = new TextField();
        CellEditor editor = new CellEditor(productCode);
        editor.setClickCountToStart(1);
        // Tab in the product code field is consumed and sends editing back to the supplier cell of
        // the same row.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyEvent) {
                lastKeyEvent = keyEvent;
                if (keyEvent != null) {
                    if ((keyEvent.getKeyChar()) == '\t') {
                        keyEvent.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(rawMaterialProductSuppliersTable.getSelectedRow(), 0);
                        } else {
                            editCell(rawMaterialProductSuppliersTable.getSelectedRow(), 0);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        rawMaterialProductSuppliersTable.getColumnModel().getColumn(1).setCellEditor(editor);

    }

    /**
     * Moves the viewport so the top-left corner of the row's first cell sits at the top-left of
     * the view, bringing a freshly added row into sight.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = rawMaterialProductSuppliersTableScrollPane.getViewport();
        Rectangle rect = rawMaterialProductSuppliersTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    } // END scrollRowToVisible

    /**
     * Runs later on the event queue so the current key or action event finishes first; then it
     * selects only the given row, starts editing the cell and gives focus to the editor component.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                rawMaterialProductSuppliersTable.clearSelection();
                rawMaterialProductSuppliersTable.addRowSelectionInterval(row, row);
                rawMaterialProductSuppliersTable.editCellAt(row, column);
                rawMaterialProductSuppliersTable.requestFocus();
                // The cast has to match the editor that setColumnCells installed for that column:
                // the combo box editor for column 0, the text cell editor otherwise.
                if (column == 0) {
                    ((ComboBoxCellEditor) rawMaterialProductSuppliersTable.getCellEditor(row, column)).getComponent().requestFocus();
                } else {
                    ((DefaultCellEditor) rawMaterialProductSuppliersTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        });
    } // END editCell

    /**
     * Returns true at once when no row is pending; otherwise only a Yes answer returns true, and
     * No or closing the dialog returns false.
     */
    private boolean confirmDiscardChanges() {
        if (!rawMaterialProductSuppliersModel.modified()) {
            return true;
        }
        int option = JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved supplier changes?", "Discard",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        return option == JOptionPane.YES_OPTION;
    } // END confirmDiscardChanges

    /**
     * Reverse lookup through the parallel lists. Example: IDs [0, 12, 15] and names ["", "A", "B"]
     * give "B" for 15, "" for 0 and null for an unknown ID.
     */
    private String getSupplierName(Integer supplierID) {
        String supplierName = null;
        int i = supplierIDs.indexOf(supplierID);
        if (i >= 0) {
            supplierName = supplierNames.elementAt(i);
        }
        return supplierName;
    }

    /**
     * Name-to-ID lookup using the first equal name in the list. An unknown name leaves supplierID
     * null, so unboxing it on return throws NullPointerException, which save turns into "Please
     * select a valid supplier".
     */
    private int getSupplierID(String supplierName) {
        Integer supplierID = null;
        int i = supplierNames.indexOf(supplierName);
        if (i >= 0) {
            supplierID = supplierIDs.elementAt(i);
        }
        return supplierID;
    }

    // Get the suppliers
    private void getSuppliers() throws Exception {
        int supplierID;
        String supplierName;

        // Both vectors are emptied in place rather than replaced, so the combo box built over
        // supplierNames keeps sharing the refilled vector.
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();

        // Add a blank supplier to the start of the vector of suppliers
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");

        // Only suppliers whose SupplierType is 4 are offered, in name order, so the combo list
        // appears sorted.
        String query = " select ID,\t Name from\t tblSupplier where  SupplierType = 4 order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                supplierID = resultSet.getInt(1);
                supplierName = resultSet.getString(2);
                // A null name is kept as null; other names are trimmed so they match the trimmed
                // names the model loads.
                if (supplierName != null) {
                    supplierName = supplierName.trim();
                }
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // SQLException is rewrapped as a plain Exception whose message carries the SQL state
            // and the vendor error code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    } // End getSuppliers

    // ============================================================
    // PUBLIC METHODS
    // ============================================================
    public void init() {
        // Failures here are shown in a dialog and not thrown, so the panel stays usable with only
        // the blank supplier choice.
        try {
            getSuppliers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    } // END init

    /**
     * Resets to no product and an empty table and hides all paging controls.
     */
    public void clear() {
        rawMaterialProductID = 0;
        rawMaterialProductSuppliersModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    } // END clear

    /**
     * Stores the product ID that the model's SQL reads, then loads its first page.
     */
    public void find(long rawMaterialProductID) {
        this.rawMaterialProductID = rawMaterialProductID;
        find();
    } // END find

    /**
     * Runs the query and reapplies column setup; a query error is shown but the method still goes
     * on with whatever rows are present.
     */
    private void find() {
        try {
            rawMaterialProductSuppliersModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // No rows: the table is emptied and the paging controls hidden.
        if (rawMaterialProductSuppliersModel.getRowCount() < 1) {
            rawMaterialProductSuppliersModel.clear();
            rawMaterialProductSuppliersModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        } else {
            // With rows: the first row is selected, back is disabled because a fresh query always
            // starts on page one, and forward is enabled unless the first page already reached the
            // end.
            rawMaterialProductSuppliersTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!rawMaterialProductSuppliersModel.getEndOfRecords());
        }
    } // END find

    /**
     * Inserts a blank row just below the selected row, or at the top when nothing is selected,
     * then selects it, scrolls to it and starts editing its supplier cell. Any edit in progress is
     * stopped first so the typed value reaches the model before row indexes shift. Example: row 3
     * selected gives a new row 4.
     */
    public void add() {
        // If cell is being edited, stop edit
        if (rawMaterialProductSuppliersTable.isEditing()) {
            ((DefaultCellEditor) rawMaterialProductSuppliersTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (rawMaterialProductSuppliersTable.getSelectedRowCount() > 0) {
            rowId = rawMaterialProductSuppliersTable.getSelectedRow();
            rowId++;
        }
        // The model raises a full-table event, so column setup is reapplied before the new row is
        // selected.
        rawMaterialProductSuppliersModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        rawMaterialProductSuppliersTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    } // END add

    /**
     * Stores the product ID that new rows are inserted under and that updates are matched against,
     * then saves.
     */
    public void save(long rawMaterialProductID) throws Exception {
        this.rawMaterialProductID = rawMaterialProductID;
        save();
    } // END save

    /**
     * Stops any edit in progress so its value is stored and the row marked modified before the
     * model writes; no commit is made here.
     */
    private void save() throws Exception {

        // If cell is being edited, stop edit
        if (rawMaterialProductSuppliersTable.isEditing()) {
            ((DefaultCellEditor) rawMaterialProductSuppliersTable.getCellEditor()).stopCellEditing();
        }

        try {
            rawMaterialProductSuppliersModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    } // END save

    /**
     * Asks for confirmation, then deletes each selected row, which runs SQL at once for rows
     * already in the database, and commits. With nothing selected it throws "No Row Selected", but
     * only after the user has said Yes.
     */
    public void delete() throws Exception {

        // If cell is being edited, stop edit
        if (rawMaterialProductSuppliersTable.isEditing()) {
            ((DefaultCellEditor) rawMaterialProductSuppliersTable.getCellEditor()).stopCellEditing();
        }

        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer but Yes, including closing the dialog, cancels the
        // delete.
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        int rowId = 0;
        if (rawMaterialProductSuppliersTable.getSelectedRowCount() > 0) {
            rowId = rawMaterialProductSuppliersTable.getSelectedRow();
            // The selected indexes are copied before the loop, so the selection changes made
            // inside it do not affect which rows are deleted.
            int selectRows[] = rawMaterialProductSuppliersTable.getSelectedRows();
            // Deletes from the last selected row back to the first so earlier indexes stay valid.
            // Example: rows 1 and 3 selected; deleting 3 first keeps row 1 at index 1, whereas
            // deleting 1 first would move row 3 to index 2.
            for (int i = rawMaterialProductSuppliersTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    rawMaterialProductSuppliersModel.deleteRow(rowId);
                } catch (Exception e) {
                    // An exception ends the loop and the method before the commit step.
                    throw e;
                }
                // After each removal the row above the deleted one is selected, or row 0 when the
                // first row was deleted, as long as rows remain.
                if (rawMaterialProductSuppliersModel.getRowCount() > 0) {
                    rawMaterialProductSuppliersTable.clearSelection();
                    if (rowId == 0) {
                        rawMaterialProductSuppliersTable.addRowSelectionInterval(0, 0);
                    } else {
                        rawMaterialProductSuppliersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            } // END for
            try {
                // On a failed commit a rollback is tried, its own failure is ignored, and the
                // error is shown in a dialog rather than thrown.
                Params.db.commit();
            } catch (Exception ce) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }
                JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            throw new Exception("No Row Selected");
        }
    } // END delete

    public boolean modified() {
        return rawMaterialProductSuppliersModel.modified();
    }

    public int getRowCount() {
        return rawMaterialProductSuppliersModel.getRowCount();
    } // END getRowCount

    /**
     * Comma-separated supplier names of the rows on the current page.
     */
    public String getSupplierNames() {
        return rawMaterialProductSuppliersModel.getSupplierNames();
    } // END getSupplierNames

    // ============================================================
    // TABLE
    // ============================================================
    class RawMaterialProductSuppliersModel extends AbstractTableModel {

        /**
         * Both SQL strings are built by executeQuery and reused by the paging methods, which run
         * the data query again for each page.
         */
        String query, countQuery;
        /**
         * Shared by every query the model runs; each method closes it before returning normally.
         */
        ResultSet resultSet;
        String[] columnNames = {"Supplier", "Product Code"};
        /**
         * rows and keys are parallel: row i holds the supplier name and product code, key i holds
         * the database ID, or null for a row not yet saved.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Holds row indexes, not IDs, of new or edited rows, each listed once; addRow and
         * deleteRow shift the indexes so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Paging state: firstRecordSetRow and lastRecordSetRow are the 1-based positions of the
         * first and last record on the page, numRecords is the total from the count query,
         * numCurrentSetRows the rows on this page, and numRecordSetRows the page size of 500.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 500;

        // CONSTRUCTOR
        public RawMaterialProductSuppliersModel() {
        }

        /**
         * Builds the data and count queries for the current product and sort, refreshes the total,
         * resets paging and loads the first page.
         */
        public void executeQuery() throws Exception {

            query = " select tblRawMaterialProductSupplier.ID,"
                    + "\t tblSupplier.Name,"
                    + "        tblRawMaterialProductSupplier.ProductCode"
                    + " from   tblRawMaterialProductSupplier"
                    + " left join tblSupplier on"
                    + "\t tblSupplier.ID = tblRawMaterialProductSupplier.SupplierID"
                    + " where"
                    + "\t tblRawMaterialProductSupplier.RawMaterialProductID = " + rawMaterialProductID;

            countQuery = " select count(*)"
                    + " from   tblRawMaterialProductSupplier"
                    + " left join tblSupplier on"
                    + "     tblSupplier.ID = tblRawMaterialProductSupplier.SupplierID"
                    + " where"
                    + "  tblRawMaterialProductSupplier.RawMaterialProductID = " + rawMaterialProductID;

            // Header clicks only produce 0 or 1 here, so the data query always gets an ORDER BY;
            // the count query needs none.
            if (sortColumn == 0) {
                query = query + " order by tblSupplier.Name " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by tblRawMaterialProductSupplier.ProductCode " + sortDirection;
            }
            try {
                // A failed count is shown but does not stop the load; numRecords then keeps its
                // previous value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Without this reset nextRecordSet would skip the rows of the earlier page or return
            // at once because the last query had reached its end.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        } // END executeQuery

        /**
         * Reads the single count into numRecords; if the query returns no row the old value is
         * kept.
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
        } // END getNumRecords

        /**
         * Loads the page after the current one. It does nothing at the end, drops the current page
         * and any unsaved edits, runs the data query again and steps past the lastRecordSetRow
         * records already shown.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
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
            // On the first page lastRecordSetRow is 0, so nothing is skipped and firstRecordSetRow
            // stays 1.
            if (lastRecordSetRow > 0) {
                // Skip the rows that we have processed.
                firstRecordSetRow = 1;
                // The loop leaves firstRecordSetRow one past the old page end. Example: 1200
                // records with last = 500 skips 500 rows, so first = 501, and reading 500 more
                // gives last = 1000.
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
        } // END nextRecordSet

        /**
         * Loads the page before the current one; it does nothing on the first page. It reruns the
         * query and skips to the start of the previous page.
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) {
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
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Skips the current page and one full page back from its end. Example: first =
                // 1001, last = 1200 and 200 rows on the page skips 1200 - 700 = 500 rows, so first
                // = 501.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // Moves lastRecordSetRow to the record before the new page; loadRecordSet then
                // adds one per row read, giving 1000 in the example above.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        } // END previousRecordSet

        /**
         * Reads at most one page from the open result set, trims both text columns and appends
         * each row with its ID key, counting into numCurrentSetRows and lastRecordSetRow.
         */
        private void loadRecordSet() throws Exception {
            numCurrentSetRows = 0;
            // Reads at most numRecordSetRows rows. A short read sets endOfRecords, and so does a
            // full page with no row after it, so the forward button is then off.
            for (int row = 0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    int ID = resultSet.getInt(1);
                    String supplierName = resultSet.getString(2);
                    String productCode = resultSet.getString(3);
                    if (supplierName != null) {
                        supplierName = supplierName.trim();
                    }
                    if (productCode != null) {
                        productCode = productCode.trim();
                    }
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(supplierName);
                    newRow.addElement(productCode);
                    rows.addElement(newRow);
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(ID));
                    keys.addElement(newKey);
                    numCurrentSetRows++;
                    lastRecordSetRow++;
                } else {
                    endOfRecords = true;
                    break;
                }
            }
            // Peeks one row ahead only when the page came back full; that row is read and dropped,
            // and the next page is read from a fresh query anyway.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // JTable treats a null event as a full structure change: it rebuilds its columns
                // and clears the selection, which is why callers reapply column setup and reselect
                // rows afterwards.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            // Label reads like "Records 501 to 1000 [of 1200]", where the last number is the total
            // from the count query.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
                    + getLastRecordSetRow()
                    + " [of " + getNumRecordSetRows() + "]");
        } // END loadRecordSet

        /**
         * Empties rows, keys and pending changes and raises a full-table event; the paging
         * counters are left as they were.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        } // END clear

        /**
         * Shifts pending indexes at or after rowId up by one, then inserts a blank row whose null
         * key marks it as unsaved, and records it as modified. Example: pending [2, 5] and
         * addRow(3) give [2, 6, 3].
         */
        public void addRow(int rowId) {
            // Adjust the other modified rows if the row you are dealing with has
            // previously been modified or if a new row has been added.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = (modifiedRows.elementAt(i)).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            } // END for
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            // Add it to the vector of modified rows.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        } // END addRow

        /**
         * Issues the SQL delete only when checkDBRow finds the row in the database and then lowers
         * the page and total counters; an unsaved row is only dropped from the vectors.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    String delete = " delete from tblRawMaterialProductSupplier"
                            + " where  RawMaterialProductID = " + rawMaterialProductID
                            + " and    ID = " + ID;
                    Params.db_statement.executeUpdate(delete);
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }
            // Remove row from vector of modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer selects Vector.remove(Object), which removes the value rowId,
                // not the element at that position.
                modifiedRows.remove(new Integer(rowId));
            }
            // Adjust the other modified rows if the row you are dealing with has
            // previously been modified
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = (modifiedRows.elementAt(i)).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            } // END for
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row deletion event, unlike the null event, leaves the table's columns and their
            // editors in place.
            fireTableRowsDeleted(rowId, rowId);
        } // END deleteRow

        /**
         * Writes every pending row in the order it was marked. The first row with a blank supplier
         * or an unknown name throws and stops the loop; rows written before it stay written and
         * the pending list is kept, so the panel still reports modified.
         */
        public void save() throws Exception {
            String saveStatement = "";
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = (modifiedRows.elementAt(row)).intValue();

                if ((((String) getValueAt(rowId, 0) == null))
                        || (((String) getValueAt(rowId, 0)).equals(""))) {
                    throw new Exception("Please select a supplier");
                } else {
                    String supplierName = (String) getValueAt(rowId, 0);
                    String productCode = (String) getValueAt(rowId, 1);

                    int supplierID = 0;

                    // Get the id based on the name from the vector of suppliers
                    if (supplierName != null) {
                        try {
                            supplierID = getSupplierID(supplierName);
                        } catch (Exception ex) {
                            throw new Exception("Please select a valid supplier");
                        }
                    }
                    // A null code is left null and so concatenated as the word null, which the SQL
                    // reads as NULL; otherwise it is quoted around StringManager.SQLStringFormat's
                    // result.
                    if (productCode != null) {
                        productCode = "'" + StringManager.SQLStringFormat(productCode) + "'";
                    }

                    int ID = 0;

                    try {
                        // A row counts as new when its key is null or its ID is not found for this
                        // product; new rows get an insert, the rest an update.
                        if (!(checkDBRow(rowId))) {
                            // New row
                            try {
                                ID = getID();
                                // The new ID is stored in the key so the row is treated as
                                // existing on later saves and deletes.
                                setKeyValueAt(new Integer(ID), rowId, 0);
                            } catch (Exception e) {
                                throw e;
                            }
                            saveStatement = " insert into tblRawMaterialProductSupplier"
                                    + "   (RawMaterialProductID,"
                                    + "    ID,"
                                    + "    SupplierID,"
                                    + "    ProductCode)"
                                    + " values "
                                    + "(" + rawMaterialProductID
                                    + "," + ID
                                    + "," + supplierID
                                    + "," + productCode
                                    + ")";
                            try {
                                Params.db_statement.executeUpdate(saveStatement);
                            } catch (SQLException ex) {
                                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                            }
                        } else {
                            // Existing row
                            ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                            saveStatement = " update tblRawMaterialProductSupplier"
                                    + " set"
                                    + "\t SupplierID = " + supplierID
                                    + ",        ProductCode = " + productCode
                                    + " where"
                                    + "\t RawMaterialProductID = " + rawMaterialProductID
                                    + " and"
                                    + "\t ID = " + ID;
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
            } // END modified rows
            // Cleared only after every pending row has been written.
            modifiedRows = new Vector<Integer>();
        } // END save

        /**
         * True only when the key is set and a row with this product and ID exists in the table.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                try {
                    String query = " select 0"
                            + " from   tblRawMaterialProductSupplier"
                            + " where  RawMaterialProductID = " + rawMaterialProductID
                            + " and    ID = " + ID;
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
        } // END checkDBRow

        /**
         * Next ID for this product is the current MAX(ID) plus one. Example: IDs 1, 2 and 5 give
         * 6; with no rows MAX is NULL, getInt returns 0, and the result is 1.
         */
        public int getID() throws Exception {
            int ID = 0;
            String query = " select MAX(ID)"
                    + " from   tblRawMaterialProductSupplier"
                    + " where  RawMaterialProductID = " + rawMaterialProductID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            ID++;
            return ID;
        } // END getID

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        } // END getFirstRecordSetRow

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        } // END getLastRecordSetRow

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        } // END getNumCurrentSetRows

        /**
         * Returns the total record count from the count query, not the page size, and feeds the
         * "[of n]" part of the label.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        } // END getNumRecordSetRows

        public boolean getEndOfRecords() {
            return endOfRecords;
        } // END getEndOfRecords

        public int getColumnCount() {
            return columnNames.length;
        } // END getColumnCount

        public int getRowCount() {
            return rows.size();
        } // END getRowCount

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        } // END getColumnName

        /**
         * Both columns report String, matching the values loaded from the database and the text
         * the editors return.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            } else {
                return Object.class;
            }
        } // END getColumnClass

        /**
         * Every cell is editable, so a click on any cell can open its editor.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        } // END isCellEditable

        public Object getValueAt(int rowIndex, int columnIndex) {
            Vector<Object> row = rows.elementAt(rowIndex);
            return row.elementAt(columnIndex);
        } // END getValueAt

        /**
         * Each key vector holds a single element, so 0 is the only valid column.
         */
        public Object getKeyValueAt(int rowIndex, int columnIndex) {
            Vector<Object> key = keys.elementAt(rowIndex);
            return key.elementAt(columnIndex);
        } // END getKeyValueAt

        /**
         * Marks the row as pending once, stores the value and raises a single-cell event, so the
         * table's columns and editors are not rebuilt.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        } // END setValueAt

        /**
         * Only save uses this, after assigning an ID; it raises no event and does not mark the row
         * modified.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        } // END setKeyValueAt

        /**
         * True when any row index is pending, including blank rows just added.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        } // END modified

        /**
         * Joins the non-null names on the current page with ", ". Example: ["A", null, "B"] gives
         * "A, B".
         */
        public String getSupplierNames() {
            String supplierNames = "";
            for (int rowId = 0; rowId < rows.size(); rowId++) {
                String supplierName = (String) (getValueAt(rowId, 0));
                if (supplierName != null) {
                    if (!(supplierNames.equals(""))) {
                        supplierNames = supplierNames + ", ";
                    }
                    supplierNames = supplierNames + supplierName;
                }
            }
            return supplierNames;
        } // END getSupplierNames
    } // END of model

    /**
     * Lets the supplier combo box edit through the auto-complete text field of a TextFieldList,
     * passing items and listeners to that field.
     */
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {

        private TextFieldList list;
        private JComboBox cb;

        AutoCompleteComboBoxEditor(TextFieldList textFieldList, JComboBox comboBox) {
            list = textFieldList;
            cb = comboBox;

            list.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                }
            });
        } // END CONSTRUCTOR

        /**
         * The combo box shows and edits through the list's auto-complete field.
         */
        public Component getEditorComponent() {
            return list.getAutoCompleteField();
        }

        /**
         * Action listeners added through the combo editor are attached to the auto-complete field
         * itself.
         */
        public void addActionListener(ActionListener listener) {
            list.getAutoCompleteField().addActionListener(listener);
        } // END addActionListener

        /**
         * Not part of ComboBoxEditor; setColumnCells uses it to put its Tab handler on the
         * auto-complete field.
         */
        public void addKeyListener(KeyListener listener) {
            list.getAutoCompleteField().addKeyListener(listener);
        } // END addKeyListener

        public void removeActionListener(ActionListener listener) {
        } // END removeActionListener

        public void selectAll() {
        }

        /**
         * Combo items come from supplierNames, so they are Strings and the cast holds.
         */
        public void setItem(Object item) {
            list.getAutoCompleteField().setText((String) item);
        }

        /**
         * Returns whatever text is typed, which need not be a listed name; save checks it against
         * supplierNames through getSupplierID.
         */
        public Object getItem() {
            return list.getAutoCompleteField().getText();
        }

        public Font getFont() {
            return list.getAutoCompleteField().getFont();
        } // END getFont

        public void setFont(Font font) {
            list.getAutoCompleteField().setFont(font);
        } // END setFont

    } // END AutoCompleteComboBoxEditor
} // END of RawMaterialProductSuppliers
