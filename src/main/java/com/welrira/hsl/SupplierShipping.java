/*
 * Shows, edits, pages through and saves the shipping cost rows of one supplier, each row being a
 * warehouse, an effective date and a case cost, kept in tblSupplierShipping. The outer panel
 * builds the table, the add and delete buttons and a back/forward bar, and the inner table model
 * runs the SQL, holds the loaded rows and remembers which row indices were edited. Data flows from
 * find(supplierID) into executeQuery, which counts the matches and loads the first group of up to
 * 500 rows; the paging buttons reload earlier or later groups, and add, edits, save(supplierID)
 * and delete write changes back. The panel and model share supplierID, the sort column and
 * direction, and the parallel warehouse ID/name vectors. init must run first so that warehouse
 * names exist for the combo editor and for the check in save.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Swing panel whose inner model reads the outer fields (supplierID, sort state, warehouse vectors,
 * navigation label), so the model only works as part of a live panel.
 */
class SupplierShipping extends JPanel {

    /**
     * Held only as an Object; it is used just by actionSave, which looks up a public no-argument
     * actionSave method on it by reflection.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Concatenated into every SELECT, INSERT, UPDATE and DELETE the model builds; clear() resets
     * it to 0, and find(long) and save(long) set it before running.
     */
    private long supplierID;
    private SupplierShippingModel supplierShippingModel = new SupplierShippingModel();
    private JTable supplierShippingTable = new JTable(supplierShippingModel);
    private JScrollPane supplierShippingTableScrollPane = new JScrollPane(supplierShippingTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel  navigateLabel = new JLabel();
    /**
     * Model column index that executeQuery uses to pick its ORDER BY; together with sortDirection,
     * the first query is ordered by warehouse name descending.
     */
    private int sortColumn = 0;
    private String sortDirection = "desc";
    /**
     * Parallel to warehouseNames: the same index gives the ID and the name of one warehouse, with
     * index 0 reserved for a blank entry with ID 0.
     */
    private Vector<Integer> warehouseIDs = new Vector<Integer>();
    private Vector<String> warehouseNames = new Vector<String>();
    /**
     * Shared by all three Tab key listeners; each stores the event, reads its Shift state and then
     * clears it again.
     */
    private KeyEvent lastKeyEvent;
    /**
     * Reassigned each time setColumnCells runs, so editCell always focuses the picker behind the
     * current column 1 editor.
     */
    private JDatePicker effectiveDatePicker;
    private JButton addButton = new JButton(Images.addIcon);
    private JButton deleteButton = new JButton(Images.deleteIcon);
    private boolean finding = false;
    /**
     * Returned for every cell by the model's isCellEditable, so setUpdateable(false) makes the
     * whole table read-only.
     */
    private boolean updateable = true;

    /**
     * Builds the table first, then the navigation bar, because clear() and find() later show, hide
     * and enable the navigation buttons created here.
     */
    SupplierShipping(Object p, JFrame pf) {
        super();

        parent = p;
        parentFrame = pf;

        resultsTable();
        JPanel navPanel = setupNavigationPanel();

        setLayout(new BorderLayout(0, 5));
        add(setupControlPanel(), BorderLayout.NORTH);
        add(supplierShippingTableScrollPane, BorderLayout.CENTER);
        add(navPanel, BorderLayout.SOUTH);
        // The 500-pixel right inset keeps the table in a narrow strip at the left of the panel.
        setBorder(new EmptyBorder(5, 5, 5, 500));
    }    


    private JPanel setupControlPanel() {
        
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        // Inserts a blank row below the current selection and starts editing its warehouse cell.
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        // Any failure in delete, including the "No Row Selected" case, is shown as an error dialog
        // instead of being passed on.
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);

        return controlPanel;
    }
    

    private void resultsTable() {

        // A preferred viewport height of 50 pixels keeps the scroll pane small when the layout has
        // no other constraint.
        supplierShippingTable.setPreferredScrollableViewportSize(new Dimension(350, 50));
        setColumnSizes();
        setColumnCells();
        supplierShippingTable.setShowHorizontalLines(false);

        javax.swing.table.JTableHeader th = supplierShippingTable.getTableHeader();
        // A single click on a header re-queries the database sorted by that column; sorting is
        // done in SQL, not in the table view.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                TableColumnModel columnModel = supplierShippingTable.getColumnModel();
                // The view index is converted to a model index so that sorting still picks the
                // right column after the user drags columns into another order.
                int viewColumn = columnModel.getColumnIndexAtX(me.getX());
                int column = supplierShippingTable.convertColumnIndexToModel(viewColumn);
                if (me.getClickCount() == 1 && column != -1) {
                    int option = 0;
                    try {
                        // Re-querying replaces the rows and clears modifiedRows. Unsaved edits are
                        // offered for saving first. Choosing No still re-sorts, and those edits
                        // are dropped; Cancel keeps them and does not re-sort.
                        if (modified()) {                    
                            option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
														"Save Changes",
														JOptionPane.YES_NO_CANCEL_OPTION,
														JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION)
                                actionSave();
                            else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                                return;
                        }

                        // A second click on the same column flips the direction; for example, with
                        // sortColumn 0 and "desc", clicking column 0 gives "asc", while clicking
                        // column 2 then starts it at "asc".
                        if (column == sortColumn) {
                            if (sortDirection.equals("asc"))
                                sortDirection = "desc";
                            else
                                sortDirection = "asc";
                        }
                        else {
                            sortDirection = "asc";
                        }

                        sortColumn = column;
                        find();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }            
            }
        });                

    }

    
    private JPanel setupNavigationPanel() {

        // Both buttons stay disabled until find has loaded a group and worked out whether earlier
        // or later groups exist.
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
                    // Reloads the group before the current one from the database; the wait cursor
                    // covers only that query.
                    supplierShippingModel.previousRecordSet();
    				navigateBack.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    // Selects the first row of the new group so that add and delete have a
                    // reference row.
                    supplierShippingTable.addRowSelectionInterval(0, 0);
                    
                    // firstRecordSetRow is 1 only when the group starts at the first record, so
                    // Back is disabled exactly then.
                    if (supplierShippingModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    // endOfRecords is set by loadRecordSet when the result set ran out, so Forward
                    // is disabled when no later group exists.
                    if (supplierShippingModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame,
                                e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }            
            }
        });
        
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
    				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Loads the next group of up to 500 rows by re-running the query and skipping
                    // the rows already shown.
                    supplierShippingModel.nextRecordSet();
    				navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    supplierShippingTable.addRowSelectionInterval(0, 0);
                    
                    if (supplierShippingModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (supplierShippingModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parentFrame,
                                e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
        // Label on the left, buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;

    }


    /**
     * Sets preferred widths of 190, 100 and 60 pixels for warehouse, effective date and case cost;
     * it is re-run after each reload, together with setColumnCells.
     */
    private void setColumnSizes() {

        TableColumn column = null;

        column = supplierShippingTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(190);
        column = supplierShippingTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);
        column = supplierShippingTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(60);

    }
    
        
    /**
     * Installs fresh renderers and editors for all three columns; because this runs again after
     * each find, page, add and save, the warehouse editor is rebuilt from the current
     * warehouseNames contents every time.
     */
    private void setColumnCells() {

        // The header renderer is shared by every header cell, so one tooltip and centred alignment
        // apply to all column titles.
        TableCellRenderer headerRenderer = supplierShippingTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Supplier Shipping Costs");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER); 
        }
        
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Warehouse");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        supplierShippingTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // The auto-complete list and the combo box are built from the same warehouseNames vector,
        // so both offer the names loaded by getWarehouses, with the blank entry first.
        TextFieldList<String> warehouseList = new TextFieldList<String>(warehouseNames);
        JComboBox warehouseComboBox = new JComboBox<String>(warehouseNames);
        AutoCompleteComboBoxEditor warehouseAutoCompleteEditor = new AutoCompleteComboBoxEditor(warehouseList, warehouseComboBox);
        warehouseComboBox.setEditor(warehouseAutoCompleteEditor);
        warehouseComboBox.setEditable(true);
        ComboBoxCellEditor warehouseCellEditor = new ComboBoxCellEditor(warehouseComboBox);
        // Tab and Shift+Tab move editing cyclically through the columns: from the warehouse, Tab
        // goes to the date and Shift+Tab to the case cost; consuming the event stops normal focus
        // traversal from taking over.
        warehouseAutoCompleteEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown())
                        editCell(supplierShippingTable.getSelectedRow(), 2);
                    else
                        editCell(supplierShippingTable.getSelectedRow(), 1);
                    lastKeyEvent = null;
                }
            }
        });            
        supplierShippingTable.getColumnModel().getColumn(0).setCellEditor(warehouseCellEditor);    

        DateRenderer dateRenderer = new DateRenderer();
        dateRenderer.setToolTipText("Effective date");
        dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);        
        supplierShippingTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        
        // The overridden commitEdit fills in a missing month or year from Params.getCurrentDate
        // before committing; if that lookup throws, the part stays unset and the base commit still
        // runs.
        effectiveDatePicker = new JDatePicker() {
            public void commitEdit() {

                // Default a missing month or year to the current date before committing.
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) { }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) { }
                }
                super.commitEdit();
            }
        };
        effectiveDatePicker.setDateFormat(3);
        effectiveDatePicker.setEditable(true);
        // From the date column, Tab goes to the case cost and Shift+Tab back to the warehouse.
        effectiveDatePicker.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown())
                        editCell(supplierShippingTable.getSelectedRow(), 0);
                    else
                        editCell(supplierShippingTable.getSelectedRow(), 2);
                    lastKeyEvent = null;
                }
            }
        });
        // The picker's own table editor is used, so column 1 values are edited as dates rather
        // than text.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(effectiveDatePicker);
        supplierShippingTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);
    
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Case shipping cost");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        supplierShippingTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        
        // The case cost is edited in an amount field that uses the application-wide amount format,
        // matching the format setValueAt applies when the value is stored.
        AmountField caseShippingCost = new AmountField();
        caseShippingCost.setAmountFormat(Params.amountFormat);
        CellEditor editor = new CellEditor(caseShippingCost);
        // One click starts editing, unlike the default double click.
        editor.setClickCountToStart(1);
        // From the case cost, Tab wraps around to the warehouse and Shift+Tab goes back to the
        // date.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown())
                        editCell(supplierShippingTable.getSelectedRow(), 1);
                    else
                        editCell(supplierShippingTable.getSelectedRow(), 0);
                    lastKeyEvent = null;
                }
            }
        });
        supplierShippingTable.getColumnModel().getColumn(2).setCellEditor(editor);

    }
    
    
    /**
     * Moves the viewport so that the top-left of the given row's first cell is at the top-left of
     * the visible area, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = supplierShippingTableScrollPane.getViewport();
        java.awt.Rectangle rect = supplierShippingTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    
    /**
     * Deferred with invokeLater so that the key event or button action that asked for it finishes
     * before the selection changes and the new editor is started.
     */
    private void editCell(final int row, final int column) {

        EventQueue.invokeLater(new Runnable() {
            public void run() {        
                // Only the target row stays selected, so the Tab listeners, which read
                // getSelectedRow, keep working on this row.
                supplierShippingTable.clearSelection();    
                supplierShippingTable.addRowSelectionInterval(row, row);
                supplierShippingTable.editCellAt(row, column);
                supplierShippingTable.requestFocus();
                // Each column has a different editor type, so focus is sent to the combo
                // component, the date picker or the text component so that typing goes straight
                // into the cell.
                if (column == 0)
                    ((ComboBoxCellEditor) supplierShippingTable.getCellEditor(row, column)).getComponent().requestFocus();
                else
                    if (column == 1)
                        effectiveDatePicker.requestFocus();
                    else
                        ((DefaultCellEditor) supplierShippingTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }
    

/*** WAREHOUSES *****************************************************/
    private String getWarehouseName(Integer warehouseID) {

        // Reverse lookup through the parallel vectors; an ID that is not in warehouseIDs gives
        // index -1, and elementAt then throws.
        String warehouseName = null;
        
        int i = warehouseIDs.indexOf(warehouseID);
        warehouseName = warehouseNames.elementAt(i);
        
        return warehouseName;
        
    }


    private int getWarehouseID(String warehouseName) {
        Integer warehouseID = null;

        // Looks up the name in the same index position of warehouseNames; callers in save first
        // confirm the name is present.
        int i = warehouseNames.indexOf(warehouseName);
        if (i >= 0)
            warehouseID = warehouseIDs.elementAt(i);

        return warehouseID;

    }

    
    /**
     * Reloads both warehouse vectors in place, so editors built from them later see the new
     * contents.
     */
    private void getWarehouses() throws Exception {

        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        // Index 0 is a blank name with ID 0, which gives the combo an empty choice; save rejects a
        // blank warehouse, so this entry is never written.
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");

        // Ordered by name, so the combo lists warehouses alphabetically after the blank entry.
        String query = " select ID,\t Name from\t tblWarehouse order by Name";
    
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);
                // Names are trimmed, like the names loaded in loadRecordSet, so that a typed or
                // chosen name matches the stored one in save's indexOf check.
                if (warehouseName != null) warehouseName = warehouseName.trim();

                warehouseIDs.addElement(new Integer(warehouseID));
                warehouseNames.addElement(warehouseName);
            }
        	resultSet.close();
        } catch (SQLException ex) {
            // SQL errors are rethrown as plain Exceptions whose message carries the SQL state and
            // the vendor error code, a pattern repeated for every query here.
            throw new Exception(ex.getMessage() +
                " [" + ex.getSQLState() +
                "] Database error code:" + ex.getErrorCode());
        }
 
    }
    

    /**
     * Lets a JComboBox use the auto-complete text field of a TextFieldList as its editor, so what
     * the user types, not an item object, becomes the cell value.
     */
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {

        private TextFieldList list;
        private JComboBox cb; 

        AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
            list = lst;
            cb = chkbox; 
            list.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                }
            });

        } 

        /**
         * The combo shows this auto-complete field in place of its normal editor.
         */
        public Component getEditorComponent() {
            return list.getAutoCompleteField();
        } 

        /**
         * Action and key listeners go straight to the auto-complete field; setColumnCells attaches
         * the Tab handler this way.
         */
        public void addActionListener(ActionListener l) {
            list.getAutoCompleteField().addActionListener(l);
        }

        public void addKeyListener(KeyListener l) {
            list.getAutoCompleteField().addKeyListener(l);
        }

        public void removeActionListener(ActionListener l) { }

        public void selectAll() { }

        /**
         * Items are cast to String; the combo is built only from the String vector warehouseNames.
         */
        public void setItem(Object item) {
            list.getAutoCompleteField().setText((String) item);
        }

        /**
         * Returns the raw text typed, which may not be a known warehouse; save checks it against
         * warehouseNames and rejects unknown names.
         */
        public Object getItem() {
            return list.getAutoCompleteField().getText();
        }


        public Font getFont() {
            return list.getAutoCompleteField().getFont();
        }

        public void setFont(Font f) {
            list.getAutoCompleteField().setFont(f);
        }

    }
    

/*** END - WAREHOUSES **********************************************************/

    class DateRenderer extends DefaultTableCellRenderer {

        /**
         * Created on first use in setValue and then reused for every cell this renderer draws.
         */
        DateFormat formatter;

        public DateRenderer() {
            super();
            this.setVerticalAlignment(JLabel.TOP);
        }

        /**
         * A null date shows as empty text; other values are formatted with the default-style date
         * format of the default locale.
         */
        public void setValue(Object value) {
            if (formatter==null) {
                formatter = DateFormat.getDateInstance();
            }
            this.setText((value == null) ? "" : formatter.format(value));
        }
    }
    
    
    class SupplierShippingModel extends AbstractTableModel {
    
        /**
         * SELECT text kept between calls so that nextRecordSet and previousRecordSet can re-run
         * the same sorted query when paging.
         */
        String query;
        String countQuery;
        /**
         * Shared by several methods; each of them replaces it with a new query result and closes
         * it when done.
         */
        ResultSet resultSet;
        String columnNames[] = {"Warehouse", "Effective Date", "Case Cost"};
        /**
         * One Vector per row holding warehouse name, effective date and formatted case cost, in
         * column order.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Parallel to rows: each entry holds the database ID of the row, or null for a row added
         * locally and not yet saved.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Holds row indices, not IDs, of rows added or edited since the last load or save; addRow
         * and deleteRow shift these indices as rows move.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        boolean endOfRecords = false;
        /**
         * 1-based position of the first displayed row within the full sorted result.
         */
        int firstRecordSetRow = 1;
        /**
         * Count of result rows up to and including the last one loaded; it is advanced row by row
         * in loadRecordSet.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size: at most 500 rows are loaded per group.
         */
        int numRecordSetRows = 500;
        
        public SupplierShippingModel() {
            super();
        }    

    
        /**
         * Builds the sorted query and its count query for the current supplier, then loads the
         * first group from scratch.
         */
        public void executeQuery() throws Exception {

            // A left join keeps shipping rows whose warehouse is missing; their name comes back
            // null and is shown as blank.
            query = " select tblSupplierShipping.ID," +
                    "        tblWarehouse.ID," +
                    "        tblWarehouse.Name," +
                    "        tblSupplierShipping.EffectiveDate," +
                    "\t tblSupplierShipping.CaseShippingCost" +
                " from   tblSupplierShipping left join tblWarehouse on" +
                "     tblWarehouse.ID = tblSupplierShipping.WarehouseID" +
                " where" +
				"\t tblSupplierShipping.SupplierID = " + supplierID;

            countQuery = " select count(*) from" +
                "   tblSupplierShipping left join tblWarehouse on" +
                "     tblWarehouse.ID = tblSupplierShipping.WarehouseID" +
                " where  tblSupplierShipping.SupplierID = " + supplierID;

            // The model column index picks the ORDER BY; the three tests are exclusive, so at most
            // one clause is added.
            if (sortColumn == 0) 
                query += " order by tblWarehouse.Name " + sortDirection;
            if (sortColumn == 1) 
                query += " order by tblSupplierShipping.EffectiveDate " + sortDirection;
            if (sortColumn == 2) 
                query += " order by tblSupplierShipping.CaseShippingCost " + sortDirection;

            // A failing count is only reported; loading goes on, and numRecords keeps its previous
            // value.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Resetting these fields makes nextRecordSet skip no rows and not return early, so
            // loading starts again at the first record.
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
         * Stores the total match count, which the navigation label shows after "of".
         */
        public void getNumRecords() throws Exception {
        
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
            	resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

        }

        
        /**
         * Does nothing once endOfRecords is set; otherwise it discards the loaded rows, and any
         * unsaved edit flags with them, before reloading.
         */
        public void nextRecordSet() throws Exception {
    
            if (endOfRecords)
                return;
                
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
    
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // Skip the rows already shown in earlier record sets
            if (lastRecordSetRow > 0) {
                // The loop leaves firstRecordSetRow at lastRecordSetRow + 1; for example, after
                // rows 1 to 500 it skips 500 rows and the new group starts at 501.
                for (firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++) {
                    resultSet.next();
                }
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }        

            resultSet.close();

        }            

    
        /**
         * Does nothing while the first group is shown; otherwise it reloads the group before the
         * current one and discards unsaved edit flags.
         */
        public void previousRecordSet() throws Exception {
    
            if (firstRecordSetRow == 1)
                return;
                
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
    
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }                                                

            // Skip up to the start of the previous record set
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                // Steps back past the current group and one full group; for example, showing rows
                // 501 to 750 (last 750, current 250) gives 750 - 750 = 0 rows to skip, so loading
                // restarts at row 1.
                for (firstRecordSetRow = 1; firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)); firstRecordSetRow++) {
                    resultSet.next();
                }
                // Rewinding lastRecordSetRow to the row before the new group lets loadRecordSet
                // count it back up; in the same example it goes to 0 and then to 500.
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
         * Reads up to numRecordSetRows rows from the open result set into rows and keys, updates
         * the counters and the end flag, then refreshes the table and the navigation label.
         */
        private void loadRecordSet() throws Exception {

            LightDateField effectiveDate = new LightDateField();
            effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField caseShippingCost = new LightAmountField();
            caseShippingCost.setAmountFormat(Params.amountFormat);

            finding = true;
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
            	if(resultSet.next()) {
                    int ID = resultSet.getInt(1);
                    // The warehouse ID column is read but not kept; save looks the ID up again
                    // from the name.
                    resultSet.getInt(2);
                    String warehouseName = resultSet.getString(3);
					// The date and amount pass through field objects so that they take on the
					// configured display formats before being stored in the row.
					effectiveDate.setDate(resultSet.getDate(4));
					caseShippingCost.setAmount(resultSet.getFloat(5));

                    if (warehouseName != null) warehouseName = warehouseName.trim();
                        
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(warehouseName);
                    // An empty date field is stored as null, which save later rejects with "Please
                    // enter an effective date".
                    if (effectiveDate.getText().equals(""))
						newRow.addElement(null);
                    else
                        newRow.addElement(effectiveDate.getDate().getTime());
                    // The case cost is stored as formatted text, matching the String class the
                    // model reports for column 2.
                    newRow.addElement(caseShippingCost.getText());    
					rows.addElement(newRow);
                    
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(ID));
					keys.addElement(newKey);

                    numCurrentSetRows++;                    
                    lastRecordSetRow++;
                }
                else {
                    // Reached end of records
                    endOfRecords = true;
                    break;
                }
            }
            // After a full group of 500 rows, one extra read checks whether any row is left; for
            // exactly 500 matches this sets endOfRecords so Forward is disabled.
            if(!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                fireTableChanged(null);
            } catch (Exception e) { }
            finding = false;            
            // The "of" figure is getNumRecordSetRows, which returns numRecords, the total from the
            // count query.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

        }
    
    
        /**
         * Empties the table without touching the paging counters or the queries.
         */
        public void clear() {
    
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                fireTableChanged(null);
            } catch (Exception e) { }

        }

        
        /**
         * Inserts an empty, unsaved row at rowId and marks it modified so that save will insert
         * it.
         */
        public void addRow(int rowId) {

            int row;
            // Indices at or after the insert point move up by one so they still name the same
            // rows; for example, modified {2, 5} with an insert at 3 becomes {2, 6}, and then 3 is
            // added.
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            Vector<Object> newRow = new Vector<Object>();    
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);            
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            // A null key marks the row as not yet in the database, so checkDBRow returns false and
            // save inserts it.
            newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
            
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

			try {
            	fireTableChanged(null);
            } catch (Exception e) { }

        }

        
        /**
         * Removes one row from the table, deleting it from the database first if it was saved; the
         * caller commits.
         */
        public void deleteRow(int rowId) throws Exception {

            int ID;
        	try {
                // Only rows that exist in the database are deleted there and counted off the
                // paging totals; an unsaved row is simply dropped from the view.
                if (checkDBRow(rowId) == true) {
                    ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();                        
                    String delete = " delete from tblSupplierShipping where  SupplierID = " + supplierID +
                        " and    ID = " + ID;

                    Params.db_statement.executeUpdate(delete);
                    lastRecordSetRow--;
                    numCurrentSetRows--;
                    numRecords--;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }

        	if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer object picks the remove-by-value overload, so the index value
                // is removed, not the element at that position.
                modifiedRows.remove(new Integer(rowId));
            }

            int row;
            // Indices above the deleted row move down by one; for example, {1, 5, 7} after
            // deleting row 4 becomes {1, 4, 6}.
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            
            rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
    		fireTableRowsDeleted(rowId, rowId);

        }


        /**
         * Validates and writes every modified row as an INSERT or UPDATE; it does not commit, and
         * the modified list is cleared only after all rows succeed.
         */
        public void save() throws Exception {

			LightDateField effectiveDate = new LightDateField();
            effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField caseShippingCost = new LightAmountField();
            caseShippingCost.setAmountFormat(Params.amountFormat);

            String saveStatement = "";
            // A failed check throws at the first bad row; rows already written in this pass keep
            // their new keys, so a retry updates them instead of inserting again.
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                
                // Each modified row needs a warehouse, a date and a case cost before anything is
                // written for it.
                if ((String) getValueAt(rowId, 0) == null || 
                        ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Please select a warehouse");
                }                
                if ((Date) getValueAt(rowId, 1) == null) {
                    throw new Exception("Please enter an effective date");
                }
                if ((String) getValueAt(rowId, 2) == null || 
                    ((String) getValueAt(rowId, 2)).equals("")) {
                    throw new Exception("Please enter a case cost");
                }
                
                String warehouseName = (String) getValueAt(rowId, 0);            
                try {
					effectiveDate.setDate((Date) getValueAt(rowId, 1));
                } catch (Exception e) { }
                try {
					caseShippingCost.setAmount((String) getValueAt(rowId, 2));
                } catch (Exception e) { }
                
				int warehouseID = 0;
                // A typed name that is not in the loaded warehouse list is rejected, so only known
                // warehouse IDs are written.
                if (warehouseName != null) {
                    if (warehouseNames.indexOf(warehouseName) < 0)
                        throw new Exception("Please select a warehouse");
                    warehouseID = getWarehouseID(warehouseName);
                }
				                
                int ID = 0;
                try {
                	// A row with no key, or whose key is not found for this supplier, is inserted;
                	// otherwise it is updated by its ID.
                	if (checkDBRow(rowId) == false) {
                        try {                    
                            // The new ID is stored in the key right away so that a later save of
                            // the same row becomes an update.
                            ID = getID();
                            setKeyValueAt(new Integer(ID), rowId, 0);            
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblSupplierShipping " +
                                "  (SupplierID, " +
                                "   ID, " +
                                "   WarehouseID, " +
                                "   EffectiveDate, " +
                                "   CaseShippingCost) " +
                                "values (" +
                                supplierID + "," +
                                ID + "," +
                                warehouseID + "," +
                                effectiveDate.getDBDate() + "," +
                                caseShippingCost.getAmount() + ")";
                        try {                                    
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() +
                                " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
                        }                    
        
                    }
                    else {                    
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                        saveStatement = " update tblSupplierShipping set\t WarehouseID = " + warehouseID +
                                ",        EffectiveDate = " + effectiveDate.getDBDate() +
                                ",        CaseShippingCost = " + caseShippingCost.getAmount() + 
                                " where\t SupplierID = " + supplierID +
                                " and\t ID = " + ID;

                        try {                                    
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() +
                                " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());                            
                        }                    
                    }
                } catch (Exception e) {
                    throw e;
                }

            }            

            // A fresh list means modified() reports false until the next edit or add.
            modifiedRows = new Vector<Integer>();

        }

            
        /**
         * Returns false without a query for a row whose key is null; otherwise it checks whether
         * that ID still exists for the current supplier.
         */
        private boolean checkDBRow(int rowId) throws Exception {
    
            boolean DBrecord = false;
        
            if (getKeyValueAt(rowId, 0) != null) {
                
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                try {
                    String query = " select 0 from   tblSupplierShipping where  SupplierID = " + supplierID +
                        " and    ID = " + ID;

                    resultSet = Params.db_statement.executeQuery(query);
    
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() +
                        " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
                    } 
            }
        
            return DBrecord;

        }
    

        /**
         * Returns one more than the highest ID stored for this supplier; IDs are counted per
         * supplier, not across the table.
         */
        public int getID() throws Exception {
    
            int ID = 0;
        
            String query = " select MAX(ID) from   tblSupplierShipping where  SupplierID = " + supplierID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            } 
        
            // When the supplier has no rows, MAX gives SQL NULL, which JDBC getInt reads as 0, so
            // the first ID is 1.
            ID++;
            return ID;
        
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
         * Returns the total match count from the count query, not the page size.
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
        
        
        /**
         * Column 1 is reported as Date and the other two as String, matching what loadRecordSet
         * stores.
         */
        public Class getColumnClass(int column) {
        
            if (column == 0)
                return String.class;
            else 
                if (column == 1)
                    return Date.class;
                else 
                    if (column == 2)
                        return String.class;
                    else
                        return Object.class;
            
        }

        
        /**
         * Edit access is the same for every cell and follows the panel's updateable flag.
         */
        public boolean isCellEditable(int row, int column) {
        
            return updateable;
            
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
         * Marks the row modified and stores the value; case cost text is first re-parsed and
         * reformatted so that all amounts in column 2 share one format.
         */
        public void setValueAt(Object value, int row, int column) {

            // The row is flagged before validation, so it stays flagged even when a bad amount is
            // rejected below.
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));
                
            if (column == 2) {
                LightAmountField amnt = new LightAmountField();
                amnt.setAmountFormat(Params.amountFormat);
                try{        
                    amnt.setAmount((String) value);
                    value =  amnt.getText();
                } catch (Exception ex) {
                    // On a bad amount the editor is reopened on the same cell and the old value is
                    // kept, so the user can correct the entry.
                    editCell(row, column);
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                                  "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);

		}


        public void setKeyValueAt(Object value, int row, int column) {
        
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
					
        }
        
       
        /**
         * True whenever any row index is in modifiedRows, including blank rows added but not yet
         * filled in.
         */
        public boolean modified() {

            if (modifiedRows.isEmpty())
                return false;
            else
                return true;

        }    

    } 

    
    /**
     * Add follows the flag alone, while delete needs both the flag and the delete permission from
     * Params; if the permission check throws, delete stays disabled.
     */
    public void setUpdateable(boolean updateable) {

        this.updateable = updateable;

        boolean deleteRecords = false;
        try {
            deleteRecords = Params.deleteRecordsEnabled();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        addButton.setEnabled(updateable);
        if (deleteRecords)
            deleteButton.setEnabled(updateable);
        else
            deleteButton.setEnabled(false);        
        
	}


    /**
     * Calls the parent's public no-argument actionSave by reflection, so the parent decides how
     * the whole record is saved.
     */
    private void actionSave() throws Exception {

        try {    
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            // The exception thrown inside the parent's actionSave is unwrapped and rethrown, so
            // callers see the real failure message.
            throw (Exception) e.getCause();
        }

    }


    /**
     * Sets the delete button from the permission check and loads the warehouse lists; it must run
     * before warehouse cells can be edited or saved.
     */
    public void init() {
        
        boolean deleteRecords = false;
        try {
            deleteRecords = Params.deleteRecordsEnabled();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        deleteButton.setEnabled(deleteRecords);        
        
        try {
	        getWarehouses();
        } catch (Exception ex) {
        	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
        }
   
    }

    
    /**
     * Empties the table and hides the navigation bar; supplierID becomes 0 until the next find or
     * save.
     */
    public void clear() {

        supplierID = 0;
        supplierShippingModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);

    }

    
    public void find(long supplierID) {
        this.supplierID = supplierID;    
        find();
    }    

    
    /**
     * Runs the query and rebuilds the columns, then shows the navigation bar only if rows came
     * back; a query error is reported and leaves whatever rows the model holds.
     */
    private void find() {
    
        try {
            supplierShippingModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame,
                        e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }            

        setColumnSizes();
        setColumnCells();

        // With no rows, the table is emptied and the navigation bar hidden, so no paging is
        // offered.
        if (supplierShippingModel.getRowCount() < 1) {
            supplierShippingModel.clear();
            supplierShippingModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
        }
        else {
            supplierShippingTable.addRowSelectionInterval(0, 0);
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // The first group is always shown after a find, so Back starts disabled, and Forward
            // is enabled when endOfRecords says more rows exist.
            navigateBack.setEnabled(false);
            if (!supplierShippingModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }
    }
    

    /**
     * Stops any edit in progress so its value reaches setValueAt before row indices shift, then
     * inserts below the selected row, or at the top when nothing is selected, and starts editing
     * its warehouse.
     */
    public void add() {

        // The specific editor types are stopped first; if the table is still editing afterwards,
        // the generic editor is stopped.
        if (supplierShippingTable.isEditing()) {
            if (supplierShippingTable.getCellEditor() instanceof ComboBoxCellEditor)
                ((ComboBoxCellEditor) supplierShippingTable.getCellEditor()).stopCellEditing();
            if (supplierShippingTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor) supplierShippingTable.getCellEditor()).stopCellEditing();
            if (supplierShippingTable.isEditing())
                supplierShippingTable.getCellEditor().stopCellEditing();
        }

        int rowId = 0;
        if (supplierShippingTable.getSelectedRowCount() > 0) {
            rowId = supplierShippingTable.getSelectedRow();
            rowId++;
        }

        supplierShippingModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        supplierShippingTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);

    }

	
    /**
     * Sets the supplier first, so that rows inserted for a newly created supplier carry its ID.
     */
    public void save(long supplierID) throws Exception {

        this.supplierID = supplierID;            
        save();

    }    

    
    /**
     * Commits any open cell edit before saving so that the value being typed is included in the
     * modified rows.
     */
    private void save() throws Exception {

        if (supplierShippingTable.isEditing()) {
            if (supplierShippingTable.getCellEditor() instanceof ComboBoxCellEditor)
                ((ComboBoxCellEditor) supplierShippingTable.getCellEditor()).stopCellEditing();
            if (supplierShippingTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor) supplierShippingTable.getCellEditor()).stopCellEditing();
            if (supplierShippingTable.isEditing())
                supplierShippingTable.getCellEditor().stopCellEditing();
        }

        try {            
            supplierShippingModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();

    }
    

    /**
     * Stops editing, asks for confirmation, deletes every selected row and then commits; a failed
     * commit is rolled back and reported in a dialog instead of being thrown.
     */
    public void delete() throws Exception {

        if (supplierShippingTable.isEditing()) {
            if (supplierShippingTable.getCellEditor() instanceof ComboBoxCellEditor)
                ((ComboBoxCellEditor) supplierShippingTable.getCellEditor()).stopCellEditing();
            if (supplierShippingTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor) supplierShippingTable.getCellEditor()).stopCellEditing();
            if (supplierShippingTable.isEditing())
                supplierShippingTable.getCellEditor().stopCellEditing();
        }

        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
														"Delete",
														JOptionPane.YES_NO_OPTION,
														JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION)
            return;
        
        int rowId = 0;    
        if (supplierShippingTable.getSelectedRowCount() > 0) {
            rowId = supplierShippingTable.getSelectedRow();
            
            int columns[] = supplierShippingTable.getSelectedRows();
            // Deletes from the highest selected index down, so removing a row never shifts the
            // indices still to be deleted; for example, selection {1, 3} deletes row 3 and then
            // row 1.
            for (int i = supplierShippingTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = columns[i];
                try {
                    supplierShippingModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each deletion the row above it, or row 0, is selected, which keeps a
                // reference row for the next add or delete.
                if (supplierShippingModel.getRowCount() > 0) {
                    supplierShippingTable.clearSelection();
                        if (rowId == 0)
                            supplierShippingTable.addRowSelectionInterval(0, 0);
                        else
                            supplierShippingTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }

            }
        }
        else
            throw new Exception("No Row Selected");

        // Committing here also commits any other pending work on the same connection; if rollback
        // itself fails, that failure is ignored.
        try {
            Params.db.commit();
        } catch (Exception ce) {
            try {
                Params.db.rollback();
            } catch (SQLException e) { }
            JOptionPane.showMessageDialog(parentFrame,
                "Could not commit the transaction\n" + ce.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
        }

    }    
    

    /**
     * Lets the parent ask whether unsaved edits exist, for example before it leaves or reloads the
     * record.
     */
    public boolean modified() {
    
        return supplierShippingModel.modified();

    }


    public int getRowCount() {
    
        return supplierShippingModel.getRowCount();

    }


}
