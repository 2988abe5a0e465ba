/*
 * Builds a Swing panel that lists products with their duty type and current case duty, and shows
 * for each row how much that case duty would rise or fall if it were recomputed. The filter
 * fields, the toolbar and header clicks all call find(). find() has the inner table model build
 * and run a SQL query against tblProduct from the current filter and sort state, then run one more
 * query per row to fill the Increase and Decrease columns through Duty.getCaseDuty. The model
 * keeps the displayed values in rows and each row's product ID and duty type ID in a parallel keys
 * vector with the same indexes. init() must run first so the category filter has entries.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class UpdateProductDuty extends JPanel {

    /**
     * Holds the table data. The table and scroll pane below wrap this one instance, so every
     * refresh goes through it.
     */
    private UpdateProductDutyModel updateProductDutyModel = new UpdateProductDutyModel();
    private JTable updateProductDutyTable = new JTable(updateProductDutyModel);
    private JScrollPane updateProductDutyTableScrollPane = new JScrollPane(updateProductDutyTable);


    /**
     * sortColumn is the model index of the last header clicked. sortDirection is "asc" or "desc"
     * and is appended to the SQL text as is.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";


    private FormattedTextField productCode = new FormattedTextField(6);
    private TextField description = new TextField(15);
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());
    /**
     * The positions are tested by executeQuery: index 0 applies no filter, 1 keeps only rows with
     * Inactive 'T', and 2 keeps rows with Inactive null or 'F'. The order of the entries must not
     * change.
     */
    private static String[] productInactive = {"", "Yes", "No"};
    private JComboBox inactive = new JComboBox(productInactive);
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector());

    /**
     * These are parallel lists filled by getProductCategories. Index 0 always holds ID 0 with an
     * empty name, so a combo index above 0 means a real category.
     */
    private Vector<Integer> productCategoryIDs = new Vector();
    private Vector<String> productCategoryNames = new Vector();

    /**
     * Holds the key press an amount editor is handling. It is cleared once a Tab has been handled.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Only builds the layout. It does no database work, because categories and rows are loaded
     * later by init().
     */
    UpdateProductDuty() {

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 10));
        topPanel.add(setupToolBar(), BorderLayout.NORTH);
        topPanel.add(setupFilterPanel(), BorderLayout.SOUTH);
        resultsTable();

        this.setLayout(new BorderLayout(0, 10));
        this.add(topPanel, BorderLayout.NORTH);
        this.add(updateProductDutyTableScrollPane, BorderLayout.CENTER);
    }

    /**
     * Creates a fixed, non-floating toolbar whose buttons call clear(), find() and clearFilter().
     */
    private JToolBar setupToolBar() {
        JButton clearButton = new JButton(Images.clearIcon);
        clearButton.setPreferredSize(new Dimension(22, 22));
        clearButton.setToolTipText("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });

        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new Dimension(22, 22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearFilter();
            }
        });

        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new Dimension(22, 22));
        findButton.setToolTipText("Find");
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                find();
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(clearFilterButton);

        toolBar.setFloatable(false);
        BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);
        toolBar.setBorder(bevelBorder);

        return toolBar;
    }

    /**
     * Sets up the filter widgets. Changing the category or duty type combo reruns find() at once,
     * while the text fields and the inactive combo only take effect on the next find().
     */
    private JPanel setupFilterPanel() {

        productCategory.setEditable(true);
        productCategory.setBackground(Color.white);
        productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
        productCategory.setStrict(true);
        productCategory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                find();
            }
        });

        productCategory.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {

                    find();
                }
            }
        });

        inactive.setEditable(false);
        inactive.setBackground(Color.white);
        inactive.setFont(inactive.getFont().deriveFont(Font.PLAIN));
        inactive.setPreferredSize(new Dimension((int) inactive.getPreferredSize().getWidth(), 20));
        // Index 2 makes the first load show only products not marked inactive.
        inactive.setSelectedIndex(2);

        dutyType.setEditable(true);
        dutyType.setBackground(Color.white);
        dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
        dutyType.setStrict(true);
        // A position in Duty.dutyTypes is used directly as a DutyTypeID, both when filtering and
        // when turning a stored ID into a name, so the order of that array must match the stored
        // IDs.
        dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
        dutyType.setPreferredSize(new Dimension(120, 20));
        dutyType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                find();
            }
        });

        dutyType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {

                    find();
                }
            }
        });

        JPanel filterPanel1 = new JPanel();
        filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        filterPanel1.add(new JLabel("Product code: "));
        filterPanel1.add(productCode);
        filterPanel1.add(new JLabel("     Description: "));
        filterPanel1.add(description);
        filterPanel1.add(new JLabel("     Category: "));
        filterPanel1.add(productCategory);
        filterPanel1.add(new JLabel("     Inactive: "));
        filterPanel1.add(inactive);

        JPanel filterPanel2 = new JPanel();
        filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel2.add(new JLabel("Duty type:        "));
        filterPanel2.add(dutyType);

        Box filterBox = Box.createVerticalBox();
        filterBox.add(filterPanel1);
        filterBox.add(Box.createVerticalStrut(3));
        filterBox.add(filterPanel2);

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(filterBox);

        return filterPanel;
    }

    /**
     * Sizes the table, installs renderers and editors, and makes header clicks change the sort and
     * query the database again.
     */
    private void resultsTable() {

        updateProductDutyTable.setPreferredScrollableViewportSize(new Dimension(725, 300));

        setColumnSizes();
        setColumnCells();

        updateProductDutyTable.setShowHorizontalLines(false);
        // Doubling the row height leaves room for the second line that the multi-line Description
        // renderer can draw.
        updateProductDutyTable.setRowHeight(updateProductDutyTable.getRowHeight() * 2);
        JTableHeader th = updateProductDutyTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                TableColumnModel columnModel = updateProductDutyTable.getColumnModel();
                // A click to the right of the last column gives -1, which
                // convertColumnIndexToModel passes through unchanged, so the check below ignores
                // it.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = updateProductDutyTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the current sort column flips its direction. Clicking another
                    // column starts at "asc". For example, sortColumn 0 and a click on column 1
                    // gives column 1 "asc", and a second click gives "desc".
                    if (column == sortColumn) {

                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        }
                        else {
                            sortDirection = "asc";
                        }
                    }
                    else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Sorting is done by the database's order by clause, not in memory, so each
                    // click runs a new query.
                    find();
                }
            }
        });

    }

    /**
     * Widths follow model column order and add up to 725 (70+280+4*80+55), which matches the
     * preferred viewport width.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = updateProductDutyTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(70);

        column = updateProductDutyTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(280);

        column = updateProductDutyTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);

        column = updateProductDutyTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);

        column = updateProductDutyTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);

        column = updateProductDutyTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(80);

        column = updateProductDutyTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(55);

    }

    /**
     * Installs a renderer on each column and editors on the Increase and Decrease columns. It must
     * run again after each model refresh, because the null change event makes the table rebuild
     * its columns.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = updateProductDutyTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Products");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        MultiLineCellRenderer mlRenderer = new MultiLineCellRenderer();
        renderer = new MyDefaultCellRenderer();

        renderer.setToolTipText("Product code");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        updateProductDutyTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        mlRenderer = new MultiLineCellRenderer(true);
        mlRenderer.setToolTipText("Description");
        updateProductDutyTable.getColumnModel().getColumn(1).setCellRenderer(mlRenderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Duty type");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        updateProductDutyTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Case duty");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        updateProductDutyTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Increase case duty by amount");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        updateProductDutyTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
        // Validation is switched off in the field. Typed text is parsed and reformatted by the
        // model's setValueAt instead, which rejects text it cannot read.
        AmountField increase = new AmountField();
        increase.setFont(increase.getFont().deriveFont(11f));
        increase.setAmountFormat(Params.amountFormat);
        increase.setValidateField(false);

        CellEditor increaseCellEditor = new CellEditor(increase);
        increaseCellEditor.setClickCountToStart(1);
        increaseCellEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Tab is consumed so the table's own Tab handling does not move the selection.
                // Editing then jumps to the Decrease column of the same row, with or without
                // Shift.
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(updateProductDutyTable.getSelectedRow(), 5);
                    }
                    else {
                        editCell(updateProductDutyTable.getSelectedRow(), 5);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        updateProductDutyTable.getColumnModel().getColumn(4).setCellEditor(increaseCellEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Decrease case duty by amount");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        updateProductDutyTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
        AmountField decrease = new AmountField();
        decrease.setFont(decrease.getFont().deriveFont(11f));
        decrease.setAmountFormat(Params.amountFormat);
        decrease.setValidateField(false);

        CellEditor decreaseCellEditor = new CellEditor(decrease);
        decreaseCellEditor.setClickCountToStart(1);
        // This mirrors the Increase editor, but Tab jumps back to column 4, so repeated Tabs
        // alternate between the two amount cells of a row.
        decreaseCellEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(updateProductDutyTable.getSelectedRow(), 4);
                    }
                    else {
                        editCell(updateProductDutyTable.getSelectedRow(), 4);
                    }
                    lastKeyEvent = null;
                }
            }
        });
        updateProductDutyTable.getColumnModel().getColumn(5).setCellEditor(decreaseCellEditor);

        // The Inactive column shows the stored Boolean as a check box. It is read-only because
        // isCellEditable allows only columns 4 and 5.
        CheckBoxRenderer renderCheckBox = new CheckBoxRenderer();
        renderCheckBox.setToolTipText("Inactive");
        updateProductDutyTable.getColumnModel().getColumn(6).setCellRenderer(renderCheckBox);

    }

    /**
     * Moves the viewport so the top-left corner of the row's first cell sits at the top of the
     * view, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = updateProductDutyTableScrollPane.getViewport();
        Rectangle rect = updateProductDutyTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /**
     * The work is deferred with invokeLater so it runs after the current event has finished. When
     * called from setValueAt during stopCellEditing, the table removes the old editor first, and
     * the new edit started here survives that removal.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                updateProductDutyTable.clearSelection();
                updateProductDutyTable.addRowSelectionInterval(row, row);
                updateProductDutyTable.editCellAt(row, column);
                // Focus goes to the table and then to the editor's own component, so the user can
                // type straight into the field. The cast requires the column's editor to be a
                // DefaultCellEditor.
                updateProductDutyTable.requestFocus();
                ((DefaultCellEditor) (updateProductDutyTable.getCellEditor(row, column))).getComponent().requestFocus();
            }
        });

    }

    /**
     * Reloads the category ID and name pairs ordered by name, trimming the names, then hands the
     * names to the combo. A SQLException is rethrown as a plain Exception whose message carries
     * the SQL state and vendor error code.
     */
    private void getProductCategories()
            throws Exception {
        productCategoryIDs.removeAllElements();
        productCategoryNames.removeAllElements();

        // This placeholder keeps index 0 as the "no category" choice that the filter in
        // executeQuery skips.
        productCategoryIDs.addElement(new Integer(0));
        productCategoryNames.addElement("");

        String query = " select ID,\t" + " Name from\t" + " tblProductCategory order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productCategoryID = resultSet.getInt(1);
                String productCategoryName = resultSet.getString(2);
                if (productCategoryName != null) {
                    productCategoryName = productCategoryName.trim();
                }

                productCategoryIDs.addElement(new Integer(productCategoryID));
                productCategoryNames.addElement(productCategoryName);
            }

            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        productCategory.setDataList(productCategoryNames);
        int width = (int) productCategory.getPreferredSize().getWidth();
        // Keeps the combo at least 158 pixels wide. A preferred width of 120 becomes 158, while
        // 200 stays as it is.
        if (width < 158) {
            width = 158;
        }
        productCategory.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Does a linear search that returns the ID of the first matching name, so duplicate names
     * resolve to the earliest one. It returns 0 when nothing matches.
     */
    private int getProductCategoryID(String productCategoryName) {
        int productCategoryID = 0;

        for (int i = 0; i < productCategoryNames.size(); i++) {
            if (productCategoryName.equals(productCategoryNames.elementAt(i))) {
                productCategoryID = productCategoryIDs.elementAt(i);
                break;
            }
        }

        return productCategoryID;
    }

    /**
     * A failure to load categories is shown in a dialog, but find() still runs, so products appear
     * even with an empty category list.
     */
    public void init() {
        productCode.setFormatStyle((byte) 0);


        try {
            getProductCategories();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        find();
    }

    /**
     * Sets every combo to index 0, which turns the inactive filter off and shows both active and
     * inactive products. This differs from the initial default of index 2.
     */
    public void clearFilter() {
        productCode.setText("");
        description.setText("");
        productCategory.setSelectedIndex(0);
        inactive.setSelectedIndex(0);
        dutyType.setSelectedIndex(0);
    }

    /**
     * Empties the filter and the table. Column setup is redone because the model's clear() also
     * sends a null change event.
     */
    public void clear() {
        clearFilter();
        updateProductDutyModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Shows a wait cursor on the frame, the panel and the header while the model reloads, then
     * restores the default cursor. Any Exception is shown in a dialog instead of being thrown.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        updateProductDutyTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            updateProductDutyModel.executeQuery();
            // calculateIncreaseDescrease reads the keys that executeQuery has just rebuilt, so it
            // must come second. It is skipped if executeQuery throws.
            updateProductDutyModel.calculateIncreaseDescrease();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // executeQuery ends with fireTableChanged(null), which JTable treats as a structure change
        // that recreates the columns. Widths, renderers and editors therefore have to be applied
        // again here.
        setColumnSizes();
        setColumnCells();

        // With no rows, the model is cleared and the columns set up again. With rows, the first
        // row is selected and the table takes focus.
        if (updateProductDutyModel.getRowCount() < 1) {
            updateProductDutyModel.clear();
            updateProductDutyModel.clear();
            setColumnSizes();
            setColumnCells();
        }
        else {
            updateProductDutyTable.addRowSelectionInterval(0, 0);
            updateProductDutyTable.requestFocus();
        }

        // The default cursors are always restored, because every Exception from the model is
        // caught above.
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        updateProductDutyTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public int getRowCount() {
        return updateProductDutyModel.getRowCount();
    }

    public Object getValueAt(int aRow, int aColumn) {
        return updateProductDutyModel.getValueAt(aRow, aColumn);
    }

    /**
     * Column 0 of a key row is the product ID as a Long, and column 1 is the duty type ID as an
     * Integer.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
        return updateProductDutyModel.getKeyValueAt(aRow, aColumn);
    }

    /**
     * Table model backed by two parallel vectors. rows holds the seven displayed values per
     * product, and keys holds the product ID and duty type ID for the row at the same index.
     */
    class UpdateProductDutyModel extends AbstractTableModel {
        /**
         * These keep the text of the last query built and its result set.
         */
        String query;
        ResultSet resultSet;

        /**
         * The indexes here are fixed. Column widths, renderers, editability, the sort mapping and
         * every row vector all assume this order.
         */
        String[] columnNames = {"Code", "Description", "Duty Type", "Case Duty", "Increase", "Decrease", "Inactive"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        public UpdateProductDutyModel() {
        }

        public void executeQuery()
                throws Exception {

            AmountFieldFormat amntFieldFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
            LightAmountField caseDuty = new LightAmountField();
            caseDuty.setAmountFormat(Params.amountFormat);

            String whereClause = null;

            // Both vectors are replaced before querying. If the query fails, the model holds no
            // rows, but listeners are not told until find() calls clear().
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // The columns are read back by position 1 to 6 in the loop below, so their order must
            // stay in step with the getters there.
            query = " select ID, " + "       ProductCode,\t" + " Description,\t" + " DutyTypeID,\t" + " CaseDuty,\t" + " Inactive from  " + " tblProduct";


            // quotes in the typed filter text are doubled so they stay inside the SQL literal
            if (!productCode.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where ProductCode" + " like '%" + productCode.getText().replace("'", "''") + "%'";
                }
                else {
                    whereClause = whereClause + " and ProductCode" + " like '%" + productCode.getText().replace("'", "''") + "%'";
                }
            }

            if (!description.getText().equals("")) {
                if (whereClause == null) {
                    whereClause = " where Description" + " like '%" + description.getText().replace("'", "''") + "%'";
                }
                else {
                    whereClause = whereClause + " and Description" + " like '%" + description.getText().replace("'", "''") + "%'";
                }
            }

            // Index 0 is the blank placeholder, so only a real selection adds a condition. For
            // example, selecting a category whose stored ID is 4 adds "ProductCategoryID = 4".
            if (productCategory.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where ProductCategoryID = " + getProductCategoryID((String) productCategory.getSelectedItem());
                }
                else {
                    whereClause = whereClause + " and ProductCategoryID = " + getProductCategoryID((String) productCategory.getSelectedItem());
                }
            }

            if (inactive.getSelectedIndex() == 1) { // inactive
                if (whereClause == null) {
                    whereClause = " where Inactive = 'T'";
                }
                else {
                    whereClause = whereClause + " and Inactive = 'T'";
                }
            }
            else if (inactive.getSelectedIndex() == 2) { // not inactive
                if (whereClause == null) {
                    whereClause = " where (Inactive is null or Inactive = 'F')";
                }
                else {
                    whereClause = whereClause + " and (Inactive is null or Inactive = 'F')";
                }
            }

            // The selected position is written as the ID. For example, position 3 adds " where
            // DutyTypeID = 3" when no other filter is set.
            if (dutyType.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where DutyTypeID = " + dutyType.getSelectedIndex();
                }
                else {
                    whereClause = whereClause + " and DutyTypeID = " + dutyType.getSelectedIndex();
                }
            }


            // For example, product code "AB" with the inactive combo at index 2 gives " where
            // ProductCode like '%AB%' and (Inactive is null or Inactive = 'F')".
            if (whereClause != null) {
                query = query + whereClause;
            }

            // Columns 0 to 4 map to an order by on ProductCode, Description, DutyTypeID, CaseDuty
            // and Inactive. Columns 5 and 6 add no order by clause, so rows come back in whatever
            // order the database returns.
            if (sortColumn == 0) {
                query = query + " order by ProductCode " + sortDirection;
            }

            if (sortColumn == 1) {
                query = query + " order by Description " + sortDirection;
            }

            if (sortColumn == 2) {
                query = query + " order by DutyTypeID " + sortDirection;
            }

            if (sortColumn == 3) {
                query = query + " order by CaseDuty " + sortDirection;
            }

            if (sortColumn == 4) {
                query = query + " order by Inactive " + sortDirection;
            }

            try {
                Vector<Object> newRow, newKey;
                String productCode, description, inact;
                long productID;
                int dutyTypeID;
                boolean inactive;

                // This runs on the shared Params.db_statement. The per-row lookups in
                // calculateIncreaseDescrease use Params.db_statement2.
                resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    productID = resultSet.getLong(1);
                    productCode = resultSet.getString(2);
                    description = resultSet.getString(3);
                    // JDBC getInt returns 0 for SQL NULL, so a product with no duty type maps to
                    // Duty.dutyTypes[0].
                    dutyTypeID = resultSet.getInt(4);
                    // getFloat also returns 0 for NULL, so a missing CaseDuty is shown as a
                    // formatted zero.
                    caseDuty.setAmount(resultSet.getFloat(5));
                    inact = resultSet.getString(6);

                    if (productCode != null) {
                        productCode = productCode.trim();
                    }

                    if (description != null) {
                        description = description.trim();
                    }

                    // A product counts as inactive only when the column holds exactly "T". Null
                    // and any other value show an unticked box.
                    inactive = false;
                    if (inact != null && inact.equals("T")) {
                        inactive = true;
                    }

                    newRow = new Vector<Object>();
                    newRow.addElement(productCode);
                    newRow.addElement(description);
                    // An ID outside the array's range throws ArrayIndexOutOfBoundsException. That
                    // is not a SQLException, so it reaches find()'s dialog unwrapped.
                    newRow.addElement(Duty.dutyTypes[dutyTypeID]);
                    newRow.addElement(caseDuty.getText());
                    // These "0.00" placeholders are overwritten by calculateIncreaseDescrease.
                    // They stay if the per-row lookup finds no product.
                    newRow.addElement("0.00");
                    newRow.addElement("0.00");
                    newRow.addElement(new Boolean(inactive));
                    rows.addElement(newRow);


                    // The key row is added at the same index as its display row, which keeps the
                    // two vectors aligned.
                    newKey = new Vector<Object>();
                    newKey.addElement(new Long(productID));
                    newKey.addElement(new Integer(dutyTypeID));
                    keys.addElement(newKey);

                }
                resultSet.close();
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            try {
                // A null event makes JTable treat this as a structure change. Any exception thrown
                // by a listener is swallowed.
                fireTableChanged(null);
            }
            catch (Exception e) {
            }
        }

        /**
         * Replaces both vectors with empty ones and sends the same null structure-change event as
         * executeQuery.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                fireTableChanged(null);
            }
            catch (Exception e) {
            }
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
            }
            else {
                return "";
            }
        }

        /**
         * Every column is text except column 6, which reports Boolean to match the Boolean values
         * stored there.
         */
        public Class getColumnClass(int column) {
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
            if (column == 4) {
                return String.class;
            }
            if (column == 5) {
                return String.class;
            }
            if (column == 6) {
                return Boolean.class;
            }
            return Object.class;
        }

        /**
         * Only the Increase and Decrease columns are editable.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 4 || column == 5) { return true; }
            return false;
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector) rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (Vector) keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Amount text is parsed and reformatted with Params.amountFormat before it is stored. If
         * parsing fails, an error dialog is shown, the editor reopens on the same cell and the old
         * value is kept.
         */
        public void setValueAt(Object value, int row, int column) {
            if (column == 4 || column == 5) {
                LightAmountField amnt = new LightAmountField();
                amnt.setAmountFormat(Params.amountFormat);
                try {
                    amnt.setAmount((String) value);
                    value = amnt.getText();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }

            // Only the display row changes. The key row for this index is left as it was.
            Vector<Object> dataRow = (Vector) rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Updates a key without firing a table event, since keys are not displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = (Vector) keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * For each row, reads the stored duty inputs by product ID, computes a new case duty for
         * the row's duty type and splits the difference into the Increase or Decrease column. An
         * SQLException stops the loop, and rows already processed keep their new values.
         */
        public void calculateIncreaseDescrease()
                throws Exception {
            long productID;
            int dutyTypeID;
            LightAmountField increase = new LightAmountField();
            LightAmountField decrease = new LightAmountField();
            increase.setAmountFormat(Params.amountFormat);
            decrease.setAmountFormat(Params.amountFormat);

            try {
                for (int i = 0; i < rows.size(); i++) {
                    productID = ((Long) getKeyValueAt(i, 0)).longValue();
                    dutyTypeID = ((Integer) getKeyValueAt(i, 1)).intValue();

                    String query = " select CaseDuty, " + "       AlcoholByVolume, " + "       VolumeOfLiquid, " + "       BottlesPerCase from  " + " tblProduct where " + " ID = " + productID;

                    ResultSet resultSet = Params.db_statement2.executeQuery(query);
                    if (resultSet.next()) {
                        float currCaseDuty = resultSet.getFloat(1);
                        float abv = resultSet.getFloat(2);
                        float volume = resultSet.getFloat(3);
                        int bottlesPerCase = resultSet.getInt(4);

                        float newCaseDuty = Duty.getCaseDuty(dutyTypeID, abv, volume, bottlesPerCase);
                        // The difference is new minus current, passed through Params.round with 2.
                        // For example, new 12.50 against current 10.00 gives 2.50, and new 8.00
                        // against 10.00 gives -2.00.
                        float diffDuty = (float) Params.round(newCaseDuty - currCaseDuty, 2);

                        // A zero or positive difference goes to Increase with Decrease at zero. A
                        // negative one is flipped in sign and goes to Decrease, so -2.00 shows
                        // Increase 0 and Decrease 2.00.
                        if (diffDuty >= 0) {
                            increase.setAmount(diffDuty);
                            decrease.setAmount(0.0);
                        }
                        else {
                            increase.setAmount(0.0);
                            decrease.setAmount(diffDuty * -1);
                        }

                        // setValueAt reformats the text and fires a per-cell update for each of
                        // the two cells.
                        setValueAt(increase.getText(), i, 4);
                        setValueAt(decrease.getText(), i, 5);
                    }

                    // The result set is closed after each row, whether or not the product was
                    // found.
                    resultSet.close();
                }
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

    }

}
