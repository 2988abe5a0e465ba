/*
 * Shows, pages, edits and stores the marketing accrual rows (effective date and accrual per case)
 * of one product in tblProductMarketingAccrual. The outer panel builds the table, the add and
 * delete buttons and a back/forward bar. find(productID) stores the product id that the inner
 * model puts into its SQL, and the model then loads at most 500 rows per page by rerunning the
 * query and skipping rows already seen. Edits pass through setValueAt, which records row indexes
 * in modifiedRows, and save(productID) inserts or updates just those rows. delete removes rows
 * from the database at once and commits through Params.db. productID, sortColumn, sortDirection
 * and updateable are outer fields the model reads, so productID must be set before the model
 * queries.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel whose fields hold the state shared with the inner model. The constructor builds the table,
 * the control bar and the navigation bar once, and the public methods (find, add, save, delete,
 * clear) drive the model afterwards.
 */
class ProductMarketingAccrual extends JPanel {

    private Object parent;
    private JFrame parentFrame;

    /**
     * Product whose accrual rows are shown. Every SQL string in the model has this value
     * concatenated into it, and clear resets it to 0.
     */
    private long productID;

    /**
     * The model, the table and the scroll pane are created in field initialisers, so resultsTable
     * can set up the columns while the constructor runs.
     */
    private ProductMarketingAccrualModel productMarketingAccrualModel = new ProductMarketingAccrualModel();
    private JTable productMarketingAccrualTable = new JTable(productMarketingAccrualModel);
    private JScrollPane productMarketingAccrualTableScrollPane = new JScrollPane(productMarketingAccrualTable);

    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column index that picks the order by clause (0 sorts by EffectiveDate, 1 by
     * AccrualPerCase). The direction string is appended as it stands to the query and starts as
     * "desc".
     */
    private int sortColumn = 0;
    private String sortDirection = "desc";

    /**
     * Last key pressed in either cell editor. The Tab handlers set it and then clear it.
     */
    private KeyEvent lastKeyEvent;

    private JButton addButton = new JButton(Images.addIcon);
    private JButton deleteButton = new JButton(Images.deleteIcon);

    /**
     * True only while loadRecordSet is reading rows into the model.
     */
    private boolean finding = false;
    /**
     * Read by isCellEditable for every cell. setUpdateable also uses it to enable the add and
     * delete buttons.
     */
    private boolean updateable = true;
    /**
     * Replaced each time setColumnCells runs. editCell focuses whichever instance is current when
     * it starts editing column 0.
     */
    private JDatePicker effectiveDatePicker;

    /**
     * The table must be configured before the panels that refer to it are laid out. The scroll
     * pane fills the centre, with the buttons above and the paging bar below.
     */
    ProductMarketingAccrual(Object parent, JFrame parentFrame) {

        this.parent = parent;
        this.parentFrame = parentFrame;

        // Setup the results table
        resultsTable();

        // Setup the navigation panel
        JPanel navPanel = setupNavigationPanel();

        setLayout(new BorderLayout(0, 5));
        add(setupControlPanel(), BorderLayout.NORTH);
        add(productMarketingAccrualTableScrollPane, BorderLayout.CENTER);
        add(navPanel, BorderLayout.SOUTH);

        // The 800 pixel right inset keeps the two-column table narrow at the left of the panel.
        setBorder(new EmptyBorder(5, 5, 5, 800));
    }

    /**
     * The add button inserts a row after the selection. The delete button runs delete(), and any
     * exception it throws, such as "No Row Selected" or a database message, is shown in an error
     * dialog.
     */
    private JPanel setupControlPanel() {
        // Setup the add button
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        // Setup the delete button
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Setup the control panel
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);

        return controlPanel;
    }

    /**
     * Sizes the table, installs the column renderers and editors, and makes a click on the header
     * sort the table and reload it.
     */
    private void resultsTable() {

        // set table size
        productMarketingAccrualTable.setPreferredScrollableViewportSize(new Dimension(140, 100));

        // Set column sizes
        setColumnSizes();

        // Set column cells
        setColumnCells();

        // Do not show the horizontal gridlines
        productMarketingAccrualTable.setShowHorizontalLines(false);

        // Sort by the clicked column, toggling the direction on repeated clicks
        JTableHeader th = productMarketingAccrualTable.getTableHeader();
        // The click's x position is mapped to a view column and then to a model column, so sorting
        // still targets the right field after the user drags columns around. Example: with
        // sortColumn 0, a click on column 1 sets asc, a second click on it sets desc, and each
        // click reloads from record 1 through find.
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = productMarketingAccrualTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = productMarketingAccrualTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 when the click falls outside every column, and such
                // clicks are ignored.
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

    /**
     * Both arrows start disabled. find shows and enables them once a query returns rows, and each
     * arrow press recomputes both states from the model.
     */
    private JPanel setupNavigationPanel() {

        // Setup the buttons
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        // Setup other navigation components
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Implement navigate previous records
        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The model reruns the query and replaces its rows with a full change event,
                    // so the column setup and the selection of the first row must be applied
                    // again.
                    productMarketingAccrualModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    productMarketingAccrualTable.addRowSelectionInterval(0, 0);
                    // Back stays enabled unless the page starts at record 1. Forward stays enabled
                    // unless loading reached the end of the result set.
                    if (productMarketingAccrualModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (productMarketingAccrualModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Implement navigate next records
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Same sequence as the back arrow, but it loads the page that follows the last
                    // record shown.
                    productMarketingAccrualModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    productMarketingAccrualTable.addRowSelectionInterval(0, 0);
                    if (productMarketingAccrualModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (productMarketingAccrualModel.getEndOfRecords()) {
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
        // A two-column grid splits the bar into equal halves, with the record label on the left
        // and the arrows on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Must run after every full model change. JTable rebuilds its columns when it receives
     * fireTableChanged(null), and that discards widths set earlier.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = productMarketingAccrualTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = productMarketingAccrualTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(60);
        // Set the header height
        JTableHeader header = productMarketingAccrualTable.getTableHeader();
        // A 32 pixel header leaves room for the two-line HTML heading "Accrual per Case".
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Reinstalls the renderers and editors on columns 0 and 1. It must follow every full model
     * change for the same reason as setColumnSizes, and each run creates a new date picker.
     */
    private void setColumnCells() {

        // Setup the column headers tool tips
        TableCellRenderer headerRenderer = productMarketingAccrualTable.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by all header cells, so one tooltip and centring
        // cover the whole header.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Product Marketing Accrual");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // Setup the date column cells - render dates with a date formatter
        DateRenderer dateRenderer = new DateRenderer();
        dateRenderer.setToolTipText("Effective date");
        dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        productMarketingAccrualTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);

        // Setup the date column cells - edit with a JDatePicker based component
        effectiveDatePicker = new JDatePicker() {

            @Override
            public void commitEdit() {
                // A month or year that the user left unset is filled from Params.getCurrentDate
                // before committing. Any failure leaves them unset.
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {
                    }
                }
                super.commitEdit();
            }
        };
        effectiveDatePicker.setDateFormat(3);
        effectiveDatePicker.setEditable(true);
        // Tab is consumed so the table does not move focus on its own. Both Tab and Shift+Tab
        // restart editing on column 1 of the selected row. With two columns, either direction
        // reaches the other cell.
        effectiveDatePicker.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(productMarketingAccrualTable.getSelectedRow(), 1);
                    } else {
                        editCell(productMarketingAccrualTable.getSelectedRow(), 1);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        // The library wraps the customised picker as the editor for the date column.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(effectiveDatePicker);
        productMarketingAccrualTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);

        // Accrual per case
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Marketing accrual case price");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        productMarketingAccrualTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        // The editing field uses the same GBP format that loadRecordSet and setValueAt use for
        // stored text. A single click starts editing.
        AmountField accrualPerCase = new AmountField();
        accrualPerCase.setAmountFormat(Params.GBPAmountFormat);
        CellEditor editor = new CellEditor(accrualPerCase);
        editor.setClickCountToStart(1);
        // Tab in the amount editor sends editing back to the date column of the same row, closing
        // the two-cell loop.
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(productMarketingAccrualTable.getSelectedRow(), 0);
                    } else {
                        editCell(productMarketingAccrualTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }

            }
        });
        productMarketingAccrualTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * Moves the viewport so the row's cell becomes the top visible line, rather than scrolling by
     * the smallest amount.
     */
    private void scrollRowToVisible(int row) {

        // The following ensures that if a row becomes selected that the row
        // is visible in the viewport
        JViewport viewport = productMarketingAccrualTableScrollPane.getViewport();
        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = productMarketingAccrualTable.getCellRect(row, 0, true);

        // Example: with JTable's default 16 pixel rows, row 3 has a rectangle at y 48, so the
        // view's top edge moves to y 48.
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /**
     * Deferred with invokeLater so it runs after the event being handled, such as the key press or
     * the rejected setValueAt that asked for it. The selection is narrowed to the one row before
     * editing starts. For column 0 focus goes to the current date picker, and for any other column
     * to the editor component of that cell.
     */
    private void editCell(final int row, final int column) {

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                productMarketingAccrualTable.clearSelection();
                productMarketingAccrualTable.addRowSelectionInterval(row, row);
                productMarketingAccrualTable.editCellAt(row, column);
                productMarketingAccrualTable.requestFocus();
                if (column == 0) {
                    effectiveDatePicker.requestFocus();
                } else {
                    ((DefaultCellEditor) productMarketingAccrualTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        });
    }

    /**
     * Add follows the flag alone. Delete needs both the flag and Params.deleteRecordsEnabled(),
     * and if that lookup fails the error is shown and delete stays disabled.
     */
    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;
        boolean deleteRecords = false;
        try {
            deleteRecords = Params.deleteRecordsEnabled();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        addButton.setEnabled(this.updateable);
        if (deleteRecords) {
            deleteButton.setEnabled(this.updateable);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Sets the delete button from the permission alone, without looking at updateable.
     */
    public void init() {
        boolean deleteRecords = false;
        try {
            deleteRecords = Params.deleteRecordsEnabled();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        deleteButton.setEnabled(deleteRecords);
    }

    /**
     * The model fires a full change, so the column setup is reapplied. The navigation bar is
     * hidden until a find returns rows.
     */
    public void clear() {
        productID = 0;
        productMarketingAccrualModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Stores the product id that the model's SQL strings read, then reloads from record 1.
     */
    public void find(long productID) {
        this.productID = productID;
        find();
    }

    /**
     * Query errors are shown in a dialog, and the table is still refreshed from whatever rows the
     * model holds.
     */
    private void find() {

        // Select records, load them into the table model and set columns
        try {
            productMarketingAccrualModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // No rows hides the navigation bar. Otherwise the first row is selected, back is disabled
        // because a fresh query always starts at record 1, and forward is enabled only if more
        // records follow.
        if (productMarketingAccrualModel.getRowCount() < 1) {
            // Nothing found
            productMarketingAccrualModel.clear();
            productMarketingAccrualModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        } else {
            // Select the first row
            productMarketingAccrualTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            navigateForward.setEnabled(!productMarketingAccrualModel.getEndOfRecords());
        }
    }

    /**
     * Stopping the editor first stores any pending value through setValueAt before the row indexes
     * shift. The new row sits only in the model, marked modified, until save writes it.
     */
    public void add() {

        // Ensure all updates are commited
        if (productMarketingAccrualTable.isEditing()) {
            productMarketingAccrualTable.getCellEditor().stopCellEditing();
        }

        // Calculate where to add the row - if no rows then add at row 0
        // if row(s) selected then add after the first selected row
        int rowId = 0;
        // Example: with row 2 selected the new row goes in at 3. With nothing selected it goes in
        // at 0.
        if (productMarketingAccrualTable.getSelectedRowCount() > 0) {
            rowId = productMarketingAccrualTable.getSelectedRow();
            rowId += 1;
        }

        // Add row to table model
        productMarketingAccrualModel.addRow(rowId);
        // addRow fired a full change, which cleared the selection and rebuilt the columns, so both
        // are set again before the new row's date cell is opened for editing.
        setColumnSizes();
        setColumnCells();

        // Select the inserted row
        productMarketingAccrualTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Stores the product id the SQL uses, then writes the pending rows. Nothing here commits;
     * delete is the only method in this class that calls Params.db.commit.
     */
    public void save(long productID) throws Exception {
        this.productID = productID;
        save();
    }

    /**
     * Exceptions from the model, such as "Please enter an effective date" or a formatted database
     * error, reach the caller unchanged.
     */
    private void save() throws Exception {

        // Ensure all updates are commited
        if (productMarketingAccrualTable.isEditing()) {
            productMarketingAccrualTable.getCellEditor().stopCellEditing();
        }

        // Save the updated rows to the database
        try {
            productMarketingAccrualModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Each chosen row is removed from the database and the model at once, and the whole set is
     * then committed. Declining the confirmation returns without any change.
     */
    public void delete() throws Exception {

        // Ensure all updates are commited
        if (productMarketingAccrualTable.isEditing()) {
            productMarketingAccrualTable.getCellEditor().stopCellEditing();
        }

        // Confirm delete
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        // Identify the rows selected to be deleted
        // If none selected, then fail with an error
        int rowId = 0;
        if (productMarketingAccrualTable.getSelectedRowCount() > 0) {
            rowId = productMarketingAccrualTable.getSelectedRow();
        } else {
            throw new Exception("No Row Selected");
        }

        // Delete the row(s) from the table model
        int[] selectRows = productMarketingAccrualTable.getSelectedRows();
        for (int i = productMarketingAccrualTable.getSelectedRowCount() - 1; i >= 0; i--) {
            rowId = selectRows[i];
            try {
                productMarketingAccrualModel.deleteRow(rowId);
            } catch (Exception e) {
                throw e;
            }
            // After each removal the row above is selected (row 0 stays row 0), so the table keeps
            // a selection. Example: deleting row 3 selects row 2.
            if (productMarketingAccrualModel.getRowCount() > 0) {
                productMarketingAccrualTable.clearSelection();
                if (rowId == 0) {
                    productMarketingAccrualTable.addRowSelectionInterval(0, 0);
                } else {
                    productMarketingAccrualTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
        }
        // A failed commit is rolled back, and a failure of the rollback itself is ignored before
        // the error dialog is shown.
        try {
            Params.db.commit();
        } catch (Exception ce) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {
            }
            JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * True while any row is waiting for save.
     */
    public boolean modified() {
        return productMarketingAccrualModel.modified();
    }

    public int getRowCount() {
        return productMarketingAccrualModel.getRowCount();
    }

    /**
     * Table model backed by two parallel vectors. rows[i] holds the effective date (or null) and
     * the formatted amount text, and keys[i] holds the database ID as an Integer (null for rows
     * not yet inserted). modifiedRows lists the model row indexes that save must write. The paging
     * fields track which slice of the query result is loaded.
     */
    class ProductMarketingAccrualModel extends AbstractTableModel {

        /**
         * Built by executeQuery and reused unchanged by nextRecordSet and previousRecordSet.
         */
        String query, countQuery;
        /**
         * Shared by the methods that query. Each one opens it and closes it before returning
         * normally, while getID uses its own local result set.
         */
        ResultSet resultSet;
        /**
         * HTML names with a line break give the two-line headers the 32 pixel header height allows
         * for.
         */
        String[] columnNames = {"<html><div align=center><small>Effective</small></div></html>",
            "<html><div align=center><small>Accrual<br>per Case</small></div></html>"
        };
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indexes into rows and keys. addRow and deleteRow shift them so they keep pointing at the
         * same records.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * Set once loading finds no further record. nextRecordSet does nothing while it is true.
         */
        boolean endOfRecords = false;
        /**
         * firstRecordSetRow is the 1-based number of the first record on the page, and
         * lastRecordSetRow the number of the last record loaded (0 before any load). numRecords is
         * the total from the count query, numCurrentSetRows the row count of the page, and
         * numRecordSetRows the page size of 500.
         */
        int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 500;

        public ProductMarketingAccrualModel() {
        }

        /*
         *  Get the records from the database
         */
        public void executeQuery()
                throws Exception {

            // Create sql query to select records from the marketing accrual table
            query = " select ID," +
                    "\t EffectiveDate," +
                    "\t AccrualPerCase" +
                    " from   tblProductMarketingAccrual where" +
                    "\t ProductID = " + productID;
            // The count query uses the same product filter without ordering, giving the total
            // shown in the record label.
            countQuery = " select count(*)" +
                    " from   tblProductMarketingAccrual where " +
                    " ProductID = " + productID;

            // Sort by the selected column
            if (sortColumn == 0) {
                // The default sort is descending on EffectiveDate, so the latest dates come first.
                // A sortColumn other than 0 or 1 leaves the query unordered.
                query += " order by EffectiveDate " + sortDirection;
            }
            if (sortColumn == 1) {
                query += " order by AccrualPerCase " + sortDirection;
            }

            // A failed count is reported and loading goes on, with numRecords keeping its previous
            // value.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Set up navigation parameters
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            // Load records into table
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /*
         *  Get the number of records in the result set
         */
        public void getNumRecords()
                throws Exception {

            // When the count query returns no row, numRecords is left as it was. SQL failures are
            // rethrown carrying the message, the SQL state and the vendor error code.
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
         *  get the next set of records
         */
        public void nextRecordSet()
                throws Exception {

            // At the end of the records the current page stays loaded.
            if (endOfRecords) {
                return;
            }

            // Initialise table model data array columns
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // Set modified object array
            modifiedRows = new Vector<Integer>();

            // Select records from the master table
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Move the cursor to the correct record set - where the
            // last record set ended (= firstRecordSetRow - 1)
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            // Load the records into the table model
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // Close result set
            resultSet.close();
        }

        /*
         *  get the previous set of records
         */
        public void previousRecordSet()
                throws Exception {

            // On the first page there is nothing before it to load.
            if (firstRecordSetRow == 1) {
                return;
            }

            // Initialise table model data array columns
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // Set modified object array
            modifiedRows = new Vector<Integer>();

            // Select records from the master table
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Move the cursor back to the start of the previous record set
            if (firstRecordSetRow > 1) {
                // Moving back always leaves records after the new page, so the end flag is
                // cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            // Load the records into the table model
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // Close result set
            resultSet.close();
        }

        /*
         *  Load a set of records
         */
        private void loadRecordSet()
                throws Exception {

            // Define row data fields
            LightDateField effectiveDate = new LightDateField();
            effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField accrualPerCase = new LightAmountField();
            accrualPerCase.setAmountFormat(Params.GBPAmountFormat);

            // Read records and create table rows
            finding = true;
            numCurrentSetRows = 0;

            // At most numRecordSetRows rows are loaded per page. If the result set runs out first,
            // the page is marked as the last one, and so is a full page with no row after it.
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                // Columns are read by position in the select order: ID, EffectiveDate,
                // AccrualPerCase.
                int ID = resultSet.getInt(1);
                effectiveDate.setDate(resultSet.getDate(2));
                accrualPerCase.setAmount(resultSet.getFloat(3));

                // Create the row and add it to the model data
                Vector<Object> newRow = new Vector<Object>();
                // A date that formats to empty text is stored as null, so the renderer shows a
                // blank and save rejects the row until a date is entered.
                if (effectiveDate.getText().equals("")) {
                    newRow.addElement(null);
                } else {
                    newRow.addElement(effectiveDate.getDate().getTime());
                }
                // The amount is kept as formatted text, matching column 1's String class and the
                // text the amount editor edits.
                newRow.addElement(accrualPerCase.getText());
                rows.addElement(newRow);

                // Create and store the key values
                Vector<Object> newKey = new Vector<Object>();
                // The ID is never displayed. It is kept in keys for updates and deletes.
                newKey.addElement(new Integer(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                // lastRecordSetRow counts across pages, so it ends as the number of the last
                // record on this page.
                lastRecordSetRow++;
            }
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            try {
                // A null event makes JTable treat the whole table, structure included, as changed.
                // That is why callers reapply the column sizes and cells after loading.
                fireTableChanged(null);
            } catch (Exception e) {
            }

            finding = false;
            // getNumRecordSetRows returns the total count, so the label reads, for example,
            // "Records 501 to 700 [of 700]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

        }

        /**
         * Clear the data from the model
         */
        public void clear() {
            // Empties the data and the pending edits but leaves the paging counters untouched.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Add a row to the model empty rows at the specified location
         * adjusting any modifiedRows values past the insertion
         */
        public void addRow(int rowId) {

            // Adjust modifiedRows
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i);
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // The null key makes checkDBRow report the row as absent, so save inserts it with a
            // new ID.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // Add row to the modified rows vector
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Delete the row from the model
         */
        public void deleteRow(int rowId)
                throws Exception {

            // Check the row exists on the master table
            // If it does not exist locally on the table then ignore
            try {
                if (checkDBRow(rowId)) {
                    // Get key field
                    int ID = (Integer) getKeyValueAt(rowId, 0);
                    // Execute sql statement to delete from the master table
                    String delete = " delete from tblProductMarketingAccrual where " +
                            " ProductID = " + productID +
                            " and    ID = " + ID;
                    Params.db_statement.executeUpdate(delete);
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }

            // remove the row from the modified list if present
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer calls Vector.remove(Object), which removes by value and not
                // by position.
                modifiedRows.remove(new Integer(rowId));
            }

            // Adjust modifiedRows
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i);
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-level event keeps the column setup, unlike fireTableChanged(null).
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Save the modified records on the database
         */
        public void save()
                throws Exception {

            String saveStatement = "";

            // Define row data fields
            LightDateField effectiveDate = new LightDateField();
            effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField accrualPerCase = new LightAmountField();
            accrualPerCase.setAmountFormat(Params.GBPAmountFormat);

            // Loop through modified table rows and update the database
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row);

                // Cannot save a row with missing effective date
                if ((Date) getValueAt(rowId, 0) == null) {
                    throw new Exception("Please enter an effective date");
                }

                // Get the row values for columns
                try {
                    effectiveDate.setDate((Date) getValueAt(rowId, 0));
                } catch (Exception e) {
                }
                try {
                    accrualPerCase.setAmount((String) getValueAt(rowId, 1));
                } catch (Exception e) {
                }

                int ID = 0;

                // Try to execute sql statement to save to the master table
                try {
                    // A missing or never-saved row gets MAX(ID)+1 for this product. The ID is
                    // stored in keys before the insert, so later saves of this row become updates.
                    if (!checkDBRow(rowId)) { // does not exist on the database - create
                        // Get new ID value
                        try {
                            ID = getID();
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        // The values are concatenated into the SQL text. getDBDate supplies the
                        // date literal in the database format, and getAmount supplies the number
                        // parsed from the formatted text.
                        saveStatement = " insert into tblProductMarketingAccrual " +
                                "  (ProductID," +
                                "    ID," +
                                "    EffectiveDate," +
                                "    AccrualPerCase" +
                                ") values (" +
                                productID + "," +
                                ID + "," +
                                effectiveDate.getDBDate() + "," +
                                accrualPerCase.getAmount() + ")";
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    } else { // already exists on database - update
                        // Get existing ID value
                        ID = (Integer) getKeyValueAt(rowId, 0);
                        saveStatement = " update tblProductMarketingAccrual set" +
                                "\t EffectiveDate = " + effectiveDate.getDBDate() + "," +
                                "        AccrualPerCase = " + accrualPerCase.getAmount() +
                                " where" +
                                "\t ProductID = " + productID +
                                " and\t ID = " + ID;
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
            // Cleared only after every pending row has been written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Check row representation exists on the table
         */
        private boolean checkDBRow(int rowId)
                throws Exception {

            boolean DBrecord = false;

            // If the row has not got a key value then return false
            if (getKeyValueAt(rowId, 0) != null) {
                // Get key field
                int ID = (Integer) getKeyValueAt(rowId, 0);
                // Select the row from the table - if it exists return true
                try {
                    String query = " select 0" +
                            " from   tblProductMarketingAccrual where " +
                            " ProductID = " + productID +
                            " and    ID = " + ID;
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

        /**
         * Get the next ID value
         */
        public int getID()
                throws Exception {
            int ID = 0;
            // IDs are numbered within each product. Example: a highest ID of 7 gives 8. When the
            // product has no rows, MAX returns SQL NULL, getInt reads it as 0, and the result is
            // 1.
            String query = " select MAX(ID)" +
                    " from   tblProductMarketingAccrual where " +
                    " ProductID = " + productID;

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
        }

        /* Record set navigation values
         */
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
         * Returns the total count, numRecords, not the 500-row page size held in numRecordSetRows.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        /**
         * Return the number of columns in the model.
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Return the number of rows in the model.
         */
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Return the name of the column at columnIndex.
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Returns the most specific superclass for all the cell values in the
         * column.
         */
        public Class getColumnClass(int column) {
            // Matches what loadRecordSet stores: a date in column 0 and formatted text in column
            // 1.
            if (column == 0) {
                return Date.class;
            } else if (column == 1) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        /**
         * Returns true if the cell at row and column is editable.
         */
        public boolean isCellEditable(int row, int column) {
            // Every cell follows the panel's updateable flag.
            return updateable;
        }

        /**
         * Return the value at the specified row and column.
         */
        public Object getValueAt(int aRow, int aColumn) {
            // An index outside rows makes the Vector throw ArrayIndexOutOfBoundsException.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Return the key value at the specified row and column.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Set the value at row, column and add row number to modified rows if
         * new modification
         */
        public void setValueAt(Object value, int row, int column) {

            // If the row is not modified then add it to the modifiedRows list
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            // An amount is parsed and reformatted in the GBP format before it is stored. If
            // parsing fails, editing of the same cell is restarted after the event, the error is
            // shown, and the old value stays.
            if (column == 1) {
                LightAmountField amnt = new LightAmountField();
                amnt.setAmountFormat(Params.GBPAmountFormat);
                try {
                    amnt.setAmount((String) value);
                    value = amnt.getText();
                } catch (Exception ex) {
                    editCell(row, column);
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Set the key value at row, column
         */
        public void setKeyValueAt(Object value, int row, int column) {
            // No event is fired because keys are never displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Get the modified status
         */
        public boolean modified() {
            // Any pending row index, including one from a value that was rejected, counts as
            // modified.
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Shows the date column as text, top-aligned, and shows a blank for a null date.
     */
    class DateRenderer extends DefaultTableCellRenderer {

        DateFormat formatter;

        public DateRenderer() {
            super();
            setVerticalAlignment(SwingConstants.TOP);
        }

        public void setValue(Object value) {
            // Created on first use with the default style and locale, then reused for every cell
            // this renderer paints.
            if (formatter == null) {
                formatter = DateFormat.getDateInstance();
            }
            setText((value == null) ? "" : formatter.format(value));
        }
    }
}
