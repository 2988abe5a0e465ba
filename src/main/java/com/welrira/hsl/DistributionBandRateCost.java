/*
 * Shows and edits the charge rows of one distribution band rate in a Swing table: a
 * litres-or-cases choice, a from value, a to value and a charge. The inner model reads
 * tblDistributionBandRateCost through Params.db_statement in pages of 200. find sets the band ID
 * and reloads; header clicks change the sort, and the back and forward buttons change the page,
 * each followed by a reload. Cell edits are reformatted in setValueAt and their row indexes kept
 * in modifiedRows until save writes them as updates or inserts; delete removes the selected rows
 * and commits. The band ID, sort column and sort direction held by the outer class are read by the
 * model when it builds its SQL.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import javax.swing.JComboBox;
import javax.swing.JFrame;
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
 * Table in the center and a paging bar below. The public methods find, add, save, delete and clear
 * drive it after construction.
 */
class DistributionBandRateCost extends JPanel {

    /**
     * Choices for column 0. The stored LitresOrCases code is the array index, so 1 reads as
     * Litres, 2 as Cases and 0 as the blank entry. loadRecordSet indexes this array with the code,
     * and save searches it for the chosen text.
     */
    public final static String[] litresOrCases = {
        "",
        "Litres",
        "Cases"
    };
    /**
     * Named indexes into litresOrCases for the two non-blank choices.
     */
    public final static int litresOrCases_LITRES = 1;
    public final static int litresOrCases_CASES = 2;
    private Object parent;
    /**
     * Owner of the error and confirmation dialogs this panel opens.
     */
    private JFrame parentFrame;
    /**
     * Band rate whose rows are listed. Every query, insert, update and delete filters or stores by
     * it, and clear sets it to 0.
     */
    private int distributionBandRateID;
    private DistributionBandRateCostModel distributionBandRateCostModel = new DistributionBandRateCostModel();
    private JTable distributionBandRateCostTable = new JTable(distributionBandRateCostModel);
    private JScrollPane distributionBandRateCostTableScrollPane = new JScrollPane(distributionBandRateCostTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column the SQL orders by (0 to 3) and the direction word appended to it. Header clicks
     * change both, and executeQuery reads them.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";
    /**
     * Shared by the four editor key listeners. Each listener sets it on a key press and resets it
     * to null after handling a Tab.
     */
    private KeyEvent lastKeyEvent;

    /**
     * setupNavigationPanel creates navigateBack and navigateForward, and clear and find use them,
     * so neither may be called before construction ends. Both buttons start disabled until find
     * loads rows.
     */
    DistributionBandRateCost(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;

        resultsTable();

        setLayout(new BorderLayout(10, 10));
        add(distributionBandRateCostTableScrollPane, BorderLayout.CENTER);
        add(setupNavigationPanel(), BorderLayout.SOUTH);
    }

    private void resultsTable() {
        // Preferred viewport of 340 by 370 pixels; 340 is the sum of the column widths, 100 + 80 +
        // 80 + 80.
        distributionBandRateCostTable.setPreferredScrollableViewportSize(new Dimension(340, 370));

        setColumnSizes();
        setColumnCells();

        distributionBandRateCostTable.setShowHorizontalLines(false);

        // Sorting is wired to the header, so a single click on a column header reorders the rows
        // by that column.
        JTableHeader th = distributionBandRateCostTable.getTableHeader();

        th.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The click's x position is mapped to a view column and then to a model column, so
                // the sort follows the data even if columns were dragged. -1 means the click fell
                // past the last column. In a double click, only the first click, with count 1,
                // sorts.
                TableColumnModel columnModel = distributionBandRateCostTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = distributionBandRateCostTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Unsaved edits are offered for saving before the sort or paging changes.
                    // Declining keeps the sort, the page and its edits; otherwise the edits are
                    // dropped here, as the reload drops them, so the prompt is not asked twice.
                    if (modified()) {
                        if (!Params.navigation.saveModifications()) {
                            return;
                        }
                        distributionBandRateCostModel.clear();
                    }
                    // Clicking the current sort column flips between asc and desc, while a new
                    // column always starts at asc. E.g. from column 0 asc, a click on column 2
                    // gives 2 asc, and a second click gives 2 desc.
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
                    // find runs executeQuery with the new order and goes back to the first page.
                    find();
                }
            }
        });
    }

    /**
     * Builds the paging bar, with the record label in the left half and the back and forward
     * buttons in the right half.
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

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // previousRecordSet returns without reloading when already on the first page
                    // or when saveModifications returns false; the controls below are refreshed
                    // either way.
                    distributionBandRateCostModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Loading fires a table change with a null event. JTable then rebuilds its
                    // columns from the model and loses their widths, renderers and editors, so
                    // both are applied again after every reload.
                    setColumnSizes();
                    setColumnCells();
                    // Selects the first row of the new page and gives the table keyboard focus.
                    distributionBandRateCostTable.addRowSelectionInterval(0, 0);
                    distributionBandRateCostTable.requestFocus();
                    // Back is enabled only away from the first page, and forward only until the
                    // last page has been read. E.g. on records 201 to 400 of 450, both are
                    // enabled.
                    if (distributionBandRateCostModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (distributionBandRateCostModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Same refresh as the back button, after moving forward one page of up to 200
                    // rows.
                    distributionBandRateCostModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    distributionBandRateCostTable.addRowSelectionInterval(0, 0);
                    distributionBandRateCostTable.requestFocus();
                    if (distributionBandRateCostModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (distributionBandRateCostModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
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
        // Zero rows and two columns: the grid adds rows as needed and splits the bar into two
        // equal halves.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Preferred pixel widths for the four model columns. This must run again after every null
     * table change event, because that event recreates the columns.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = distributionBandRateCostTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);

        column = distributionBandRateCostTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);

        column = distributionBandRateCostTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);

        column = distributionBandRateCostTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
    }

    /**
     * Installs a renderer and an editor on each of the four columns. Each editor's key listener
     * turns Tab into a move within the same row, cycling 0, 1, 2, 3 and back to 0. Shift+Tab moves
     * the other way.
     */
    private void setColumnCells() {
        // The default header renderer is shared by all columns, so its tooltip and centred text
        // apply to every header.
        TableCellRenderer headerRenderer = distributionBandRateCostTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Distribution Band Rate Costs");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Litres or Cases");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        distributionBandRateCostTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        ComboBoxCellEditor comboEditor;
        // The combo lists the three litresOrCases strings, so column 0 always holds one of them,
        // which save maps back to its index.
        JComboBox comboBox = new JComboBox(litresOrCases);
        comboBox.setFont(comboBox.getFont().deriveFont(11.0f));
        comboEditor = new ComboBoxCellEditor(comboBox);
        comboEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // VK_TAB and the tab character are both 9, so this matches a Tab press whether or
                // not Shift is held.
                if (ke != null
                && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    // Consuming the event stops the default focus traversal from moving focus out
                    // of the table.
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        // From column 0, Shift+Tab wraps to the charge column of the same row, and
                        // Tab goes to From.
                        editCell(distributionBandRateCostTable.getSelectedRow(), 3);
                    } else {
                        editCell(distributionBandRateCostTable.getSelectedRow(), 1);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        distributionBandRateCostTable.getColumnModel().getColumn(0).setCellEditor(comboEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Litres/Cases from");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
        distributionBandRateCostTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // From and To use NumberField editors. setValueAt parses and reformats what they return
        // before storing it.
        NumberField litresFrom = new NumberField();
        litresFrom.setFont(litresFrom.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(litresFrom);
        // A single click starts editing instead of the usual double click.
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null
                && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(distributionBandRateCostTable.getSelectedRow(), 0);
                    } else {
                        editCell(distributionBandRateCostTable.getSelectedRow(), 2);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        distributionBandRateCostTable.getColumnModel().getColumn(1).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Litres/Cases to");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
        distributionBandRateCostTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        NumberField litresTo = new NumberField();
        litresTo.setFont(litresTo.getFont().deriveFont(11.0f));
        editor = new CellEditor(litresTo);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null
                && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(distributionBandRateCostTable.getSelectedRow(), 1);
                    } else {
                        editCell(distributionBandRateCostTable.getSelectedRow(), 3);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        distributionBandRateCostTable.getColumnModel().getColumn(2).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Distribution charge per litre/case");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
        distributionBandRateCostTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // The charge editor uses Params.amountFormat, the same format setValueAt and loadRecordSet
        // apply to column 3.
        AmountField cost = new AmountField();
        cost.setAmountFormat(Params.amountFormat);
        cost.setFont(cost.getFont().deriveFont(11.0f));
        editor = new CellEditor(cost);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null
                && ke.getKeyChar() == KeyEvent.VK_TAB) {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(distributionBandRateCostTable.getSelectedRow(), 2);
                    } else {
                        // Tab from the last column wraps to column 0 of the same row, not to the
                        // next row.
                        editCell(distributionBandRateCostTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        distributionBandRateCostTable.getColumnModel().getColumn(3).setCellEditor(editor);
    }

    /**
     * Moves the viewport so its top-left corner is at the row's first cell, which puts the row at
     * the top of the visible area when enough rows follow it.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = distributionBandRateCostTableScrollPane.getViewport();

        Rectangle rect = distributionBandRateCostTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /**
     * Starts editing the given cell and moves keyboard focus into its editor component.
     */
    private void editCell(int row, int column) {
        // Deferred with invokeLater so the key event being handled finishes before the table
        // starts editing another cell.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The selection is replaced with this single row, so getSelectedRow in the next
                // Tab handler returns it.
                distributionBandRateCostTable.clearSelection();
                distributionBandRateCostTable.addRowSelectionInterval(row, row);
                // editCellAt stops any edit already open first. The cast below expects the
                // column's editor to be a DefaultCellEditor, whose getComponent is the field that
                // receives focus.
                distributionBandRateCostTable.editCellAt(row, column);
                distributionBandRateCostTable.requestFocus();
                ((DefaultCellEditor) distributionBandRateCostTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void init() {
    }

    /**
     * Empties the table, sets the band ID to 0 and hides the paging bar. Pending edits are dropped
     * without a prompt, because the model's clear replaces modifiedRows.
     */
    public void clear() {
        distributionBandRateID = 0;
        distributionBandRateCostModel.clear();
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Records which band to show, then loads its first page with the current sort.
     */
    public void find(int distributionBandRateID) {
        this.distributionBandRateID = distributionBandRateID;
        find();
    }

    /**
     * Reloads from the first page. The frame, this panel and the header show a wait cursor until
     * the end. A query failure is shown in a dialog, and the table then shows whatever rows the
     * model holds.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        distributionBandRateCostTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            distributionBandRateCostModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // With no rows, the paging bar is hidden and the status line reports that nothing matched.
        if (distributionBandRateCostModel.getRowCount() < 1) {
            distributionBandRateCostModel.clear();
            distributionBandRateCostModel.clear();
            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        } else {
            distributionBandRateCostTable.addRowSelectionInterval(0, 0);
            distributionBandRateCostTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // On the first page back is always off. Forward is only turned on here, when rows
            // remain after this page, and otherwise keeps its earlier state.
            navigateBack.setEnabled(false);
            if (!distributionBandRateCostModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        distributionBandRateCostTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Inserts a blank row below the selected one, or at the top when nothing is selected, then
     * opens its type cell for editing. E.g. with row 4 selected, the new row becomes row 5.
     */
    public void add() {
        // Any open editor is stopped first, so its value reaches the model before the row indexes
        // shift.
        if (distributionBandRateCostTable.isEditing()) {
            ((DefaultCellEditor) distributionBandRateCostTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;
        if (distributionBandRateCostTable.getSelectedRowCount() > 0) {
            rowId = distributionBandRateCostTable.getSelectedRow();
            rowId = rowId + 1;
        }
        // addRow marks the new row as modified, so save will insert it. The model's change event
        // clears the selection, which is why the selection is set again below.
        distributionBandRateCostModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();

        distributionBandRateCostTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Writes the modified rows for the given band. The ID is set before the model's save because
     * the SQL reads it. Stopping an open editor stores the value being typed and counts it as a
     * change. Nothing is committed here, and save errors reach the caller.
     */
    public void save(int distributionBandRateID) throws Exception {
        this.distributionBandRateID = distributionBandRateID;

        if (distributionBandRateCostTable.isEditing()) {
            ((DefaultCellEditor) distributionBandRateCostTable.getCellEditor()).stopCellEditing();
        }
        try {
            distributionBandRateCostModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row after a yes/no prompt: saved rows are deleted from the database,
     * and all selected rows from the model. The deletes are then committed. Answering No changes
     * nothing; with no selection, an exception follows the prompt.
     */
    public void delete() throws Exception {
        if (distributionBandRateCostTable.isEditing()) {
            ((DefaultCellEditor) distributionBandRateCostTable.getCellEditor()).stopCellEditing();
        }

        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        int rowId = 0;
        if (distributionBandRateCostTable.getSelectedRowCount() > 0) {
            rowId = distributionBandRateCostTable.getSelectedRow();
            // The indexes are captured before the loop because each deletion changes the table's
            // selection.
            int[] selectRows = distributionBandRateCostTable.getSelectedRows();

            // Rows go from the highest index down, so deleting one does not shift the indexes
            // still to be deleted. E.g. with {1, 3, 4} selected, 4 goes first, then 3, then 1.
            for (int i = distributionBandRateCostTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    distributionBandRateCostModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0. No row is selected when the table is empty.
                if (distributionBandRateCostModel.getRowCount() > 0) {
                    distributionBandRateCostTable.clearSelection();
                    if (rowId == 0) {
                        distributionBandRateCostTable.addRowSelectionInterval(0, 0);
                    } else {
                        distributionBandRateCostTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
            // One commit covers all the deletes of this call. If it fails, the transaction is
            // rolled back, a rollback error is ignored and a message is shown; the rows stay
            // removed from the table.
            try {
                Params.db.commit();
            } catch (Exception ce) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }
                JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while modifiedRows holds any row index, that is, after a cell edit or an added row and
     * until save, clear or a reload.
     */
    public boolean modified() {
        return distributionBandRateCostModel.modified();
    }

    /**
     * Table model holding the current page as display strings, with a parallel keys vector of row
     * IDs. It pages through the ordered query and writes the changes. rows, keys and modifiedRows
     * are replaced together on each reload and clear, and addRow and deleteRow keep them aligned.
     */
    class DistributionBandRateCostModel extends AbstractTableModel {

        /**
         * Page query and total-count query, rebuilt by executeQuery from the band ID and the sort
         * settings.
         */
        String query;
        String countQuery;
        ResultSet resultSet;
        String[] columnNames = {
            "Litres/Cases",
            "From",
            "To",
            "Charge"
        };
        /**
         * One four-element vector per table row, holding the formatted type, from, to and charge
         * strings, or nulls for a new row.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();                // rows vector
        /**
         * One single-element vector per row, holding the Integer ID, or null until save inserts
         * the row.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();                // keys vector
        /**
         * Indexes of rows changed or added since the last load or save; save visits only these
         * rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        /**
         * Paging state. firstRecordSetRow and lastRecordSetRow are 1-based positions in the
         * ordered query of the page's first and last rows. numRecords is the count query total,
         * numCurrentSetRows the number of rows on this page, and numRecordSetRows the page size.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 200;

        public DistributionBandRateCostModel() {
        }

//---executeQuery--------------------------------------------------------------
        public void executeQuery()
                throws Exception {
            // Selects five columns in the order loadRecordSet reads them: ID, type code, from, to
            // and charge.
            query = " select ID,"
                    + "        LitresOrCases,"
                    + "        ValueFrom,"
                    + "        ValueTo,"
                    + "        DistributionCost from   tblDistributionBandRateCost where"
                    + "\t BandRateID = " + distributionBandRateID;
            countQuery = " select count(*) from   tblDistributionBandRateCost where "
                    + " BandRateID = " + distributionBandRateID;
            // sortColumn 0 to 3 picks the matching database column; any other value adds no order
            // by clause.
            if (sortColumn == 0) {
                query = query + " order by LitresOrCases " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by ValueFrom " + sortDirection;
            }
            if (sortColumn == 2) {
                query = query + " order by ValueTo " + sortDirection;
            }
            if (sortColumn == 3) {
                query = query + " order by DistributionCost " + sortDirection;
            }

            // A count failure is only reported. numRecords keeps its previous value, and the first
            // page still loads.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resets paging to before the first row, so nextRecordSet loads records 1 to 200.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

//---getNumRecords-------------------------------------------------------------
        public void getNumRecords()
                throws Exception {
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

//---nextRecordSet-------------------------------------------------------------
        public void nextRecordSet()
                throws Exception {
            // Does nothing once the last page has been read. With unsaved edits, saveModifications
            // is asked first, and a false result keeps the current page.
            if (endOfRecords) {
                return;
            }
            if (modified() && !Params.navigation.saveModifications()) {
                return;
            }

            // The page is rebuilt from empty vectors, which also drops edits that were not saved
            // above.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                // The query runs again from the start each time; no cursor is kept between pages.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Skips the rows already shown by stepping past lastRecordSetRow rows, which leaves
            // firstRecordSetRow one past them. E.g. after records 1 to 200, it steps 200 rows and
            // firstRecordSetRow becomes 201. loadRecordSet then adds up to 200 more to
            // lastRecordSetRow.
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

//---previousRecordSet-------------------------------------------------------------
        public void previousRecordSet()
                throws Exception {
            // Does nothing on the first page; otherwise it offers the same save prompt as
            // nextRecordSet.
            if (firstRecordSetRow == 1) {
                return;
            }
            if (modified() && !Params.navigation.saveModifications()) {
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

            // Steps back past this page and the one before it. E.g. on 401 to 450, a page of 50,
            // it skips 450 - (50 + 200) = 200 rows, so firstRecordSetRow becomes 201,
            // lastRecordSetRow becomes 200, and the load shows 201 to 400. From 201 to 400 the
            // skip is 0, and the load shows 1 to 200.
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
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

//---loadRecordSet-------------------------------------------------------------
        private void loadRecordSet()
                throws Exception {
            // Formatting fields reused for every row. They turn the numbers read from the result
            // set into the display text that the table stores.
            LightNumberField valueFrom = new LightNumberField();
            LightNumberField valueTo = new LightNumberField();
            LightAmountField cost = new LightAmountField();
            cost.setAmountFormat(Params.amountFormat);
            // numCurrentSetRows counts this page from zero, while lastRecordSetRow keeps counting
            // on from where the skip left it.
            numCurrentSetRows = 0;
            // Reads at most numRecordSetRows rows. A result set that runs out before that marks
            // the end of the records, and so does a page of exactly 200 with no further row.
            for (int row = 0; row < numRecordSetRows; row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                int ID = resultSet.getInt(1);
                int ltrsOrCases = resultSet.getInt(2);
                valueFrom.setNumber(resultSet.getInt(3));
                valueTo.setNumber(resultSet.getInt(4));
                cost.setAmount(resultSet.getDouble(5));

                Vector<Object> newRow = new Vector<Object>();
                // The stored code indexes litresOrCases directly, so 1 shows as Litres and 2 as
                // Cases.
                newRow.addElement(litresOrCases[ltrsOrCases]);
                newRow.addElement(valueFrom.getText());
                newRow.addElement(valueTo.getText());
                newRow.addElement(cost.getText());
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                // The ID is kept in keys beside the row, not in it, so the table never shows it.
                newKey.addElement(new Integer(ID));
                keys.addElement(newKey);
                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // The extra next() reads one row past a full page only to test whether it exists. That
            // row is not kept, because the next page is fetched by a fresh query.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event makes JTable treat the whole structure as changed. It clears the
                // selection and recreates its columns, which is why callers apply sizes and cells
                // again afterwards.
                fireTableChanged(null);		// notify everyone that we have a new table.
            } catch (Exception e) {
            }

            // E.g. the second page of 450 rows reads Records 201 to 400 [of 450].
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
                    + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

//---clear-------------------------------------------------------------
        public void clear() {
            // Drops all rows, keys and pending edits without touching the database; the paging
            // counters keep their values.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

//---addRow-------------------------------------------------------------
        public void addRow(int rowId) {
            // Modified indexes at or after the insert point move down one, so they keep pointing
            // at the same rows. E.g. modifiedRows {2, 5} with an insert at 3 becomes {2, 6}, and
            // then 3 is added for the new row.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // Four null cells and a null key mark the row as never saved. save requires all four
            // cells to be filled.
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // The new row is always recorded, so modified() turns true. Saving a row left blank
            // throws the first validation message.
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

//---deleteRow-------------------------------------------------------------
        public void deleteRow(int rowId)
                throws Exception {
            // A row whose key still exists in the database is deleted there first, and only then
            // are the paging counters lowered. An unsaved row is removed from the model alone. A
            // database error stops the method before the model changes.
            try {
                if (checkDBRow(rowId)) {
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                    String delete = " delete from tblDistributionBandRateCost where"
                            + "  BandRateID = " + distributionBandRateID
                            + " and    ID = " + ID;
                    try {
                        Params.db_statement.executeUpdate(delete);
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                        numRecords--;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            // The deleted index leaves modifiedRows, and later indexes move up one. E.g. {2, 6, 3}
            // with row 3 deleted becomes {2, 5}.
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
            // A row deletion event, unlike the null event, keeps the table's columns, so delete
            // does not apply sizes or cells again.
            fireTableRowsDeleted(rowId, rowId);
        }

//---save--------------------------------------------------------------------------------------------------------------------
        public void save()
                throws Exception {
            // Checks and writes each modified row in the order it was recorded. A missing cell
            // throws a message naming it. Rows written before that point stay written, and
            // modifiedRows is kept, so the next save writes them all again.
            String saveStatement = "";

            LightNumberField valueFrom = new LightNumberField();
            LightNumberField valueTo = new LightNumberField();
            LightAmountField cost = new LightAmountField();
            cost.setAmountFormat(Params.amountFormat);

            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                // An empty string and null both count as missing, so the combo's blank first entry
                // counts as no choice.
                if (getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Please select litres or cases");
                }
                if (getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals("")) {
                    throw new Exception("Please enter a value from");
                }
                if (getValueAt(rowId, 2) == null || ((String) getValueAt(rowId, 2)).equals("")) {
                    throw new Exception("Please enter a value to");
                }
                if (getValueAt(rowId, 3) == null || ((String) getValueAt(rowId, 3)).equals("")) {
                    throw new Exception("Please enter a charge");
                }
                String ltrOrCase = (String) getValueAt(rowId, 0);

                // Parse errors are ignored here; the cells hold text already formatted by
                // loadRecordSet or setValueAt.
                try {
                    valueFrom.setNumber((String) getValueAt(rowId, 1));
                } catch (Exception e) {
                }

                try {
                    valueTo.setNumber((String) getValueAt(rowId, 2));
                } catch (Exception e) {
                }

                try {
                    cost.setAmount((String) getValueAt(rowId, 3));
                } catch (Exception e) {
                }

                // Maps the chosen text back to its code. E.g. Cases gives 2, and text not in the
                // list stays 0.
                int ltrsOrCases = 0;
                for (int i = 0; i < litresOrCases.length; i++) {
                    if (litresOrCases[i].equals(ltrOrCase)) {
                        ltrsOrCases = i;
                        break;
                    }
                }
                // A row whose key still exists in the table is updated. A new row, or one whose
                // record is gone, gets a fresh ID and is inserted.
                int ID = 0;
                try {
                    if (checkDBRow(rowId)) {
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                        saveStatement = " update tblDistributionBandRateCost set"
                                + "    LitresOrCases = " + ltrsOrCases
                                + ",\t ValueFrom = " + valueFrom.getNumber()
                                + ",\t ValueTo = " + valueTo.getNumber()
                                + ",\t DistributionCost = " + cost.getAmount()
                                + " where  BandRateID = " + distributionBandRateID
                                + " and    ID = " + ID;
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    } else {
                        try {
                            // The new ID goes into keys before the insert runs, so a later save of
                            // the same row updates it instead of inserting it again.
                            ID = getID();
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblDistributionBandRateCost   ("
                                + "BandRateID"
                                + ",    ID"
                                + ",    LitresOrCases"
                                + ",    ValueFrom"
                                + ",    ValueTo"
                                + ",    DistributionCost) values ("
                                + distributionBandRateID
                                + "," + ID
                                + "," + ltrsOrCases
                                + "," + valueFrom.getNumber()
                                + "," + valueTo.getNumber()
                                + "," + cost.getAmount()
                                + ")";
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
            // All rows have been written, so the pending list is emptied; the page itself is not
            // reloaded.
            modifiedRows = new Vector<Integer>();
        }

//---getID----------------------------------------------------------------------------------------------
        private int getID()
                throws Exception {
            // Next ID within this band: the largest existing ID plus one. With no rows, max gives
            // SQL NULL, getInt reads that as 0, and the first ID is 1. With IDs 1, 2 and 7 it
            // returns 8.
            int ID = 0;
            String query = " select max(ID) from   tblDistributionBandRateCost where"
                    + "  BandRateID = " + distributionBandRateID;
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

//---checkDBRow-------------------------------------------------------------
        private boolean checkDBRow(int rowId)
                throws Exception {
            // True only when the row has a key and the table has a row with that band and ID. A
            // null key returns false without running a query.
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                try {
                    String query = " select 0 from   tblDistributionBandRateCost where"
                            + "  BandRateID = " + distributionBandRateID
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
        }

//---getFirstRecordSetRow--------------------------------------------------
        public int getFirstRecordSetRow() {

            return firstRecordSetRow;
        }

//---getLastRecordSetRow--------------------------------------------------
        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

//---getNumCurrentSetRows--------------------------------------------------
        public int getNumCurrentSetRows() {

            return numCurrentSetRows;
        }

//---getNumRecordSetRows--------------------------------------------------
        public int getNumRecordSetRows() {

            // Returns numRecords, the count query total shown after "of" in the label.
            return numRecords;
        }

//---getEndOfRecords--------------------------------------------------
        public boolean getEndOfRecords() {

            return endOfRecords;
        }

//---getColumnCount--------------------------------------------------
        @Override
        public int getColumnCount() {

            return columnNames.length;
        }

//---getRowCount--------------------------------------------------
        @Override
        public int getRowCount() {

            return rows.size();
        }

//---getColumnName--------------------------------------------------
        @Override
        public String getColumnName(int column) {

            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

//---getColumnClass--------------------------------------------------
        @Override
        public Class getColumnClass(int column) {

            // Every column holds formatted text, so all four report String.
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            if (column == 3) {
                return String.class;
            }
            return Object.class;
        }

//---isCellEditable--------------------------------------------------
        @Override
        public boolean isCellEditable(int row, int column) {

            // Every cell is editable, including column 0 through the combo editor.
            return true;
        }

//---getValueAt--------------------------------------------------
        @Override
        public Object getValueAt(int aRow, int aColumn) {

            // Returns the stored display string, or null for a cell of a new row. An index outside
            // the current page throws.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

//---getKeyValueAt--------------------------------------------------
        public Object getKeyValueAt(int aRow, int aColumn) {

            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

//---setValueAt--------------------------------------------------
        @Override
        public void setValueAt(Object value, int row, int column) {
            // From and To pass through a number field and are stored as its formatted text. Text
            // it rejects shows the error and leaves both the cell and modifiedRows unchanged.
            if (column == 1 || column == 2) {
                LightNumberField num = new LightNumberField();
                try {
                    num.setNumber((String) value);
                    value = num.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // The charge is formatted the same way, with Params.amountFormat.
            if (column == 3) {
                LightAmountField amnt = new LightAmountField();
                amnt.setAmountFormat(Params.amountFormat);
                try {
                    amnt.setAmount((String) value);
                    value = amnt.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // Any accepted edit marks the row, once, even when the new text equals the old.
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

//---setKeyValueAt--------------------------------------------------
        public void setKeyValueAt(Object value, int row, int column) {

            // Used by save to store a new ID. It fires no event, because keys are not shown in the
            // table.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

//---modified--------------------------------------------------
        public boolean modified() {

            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }
}
