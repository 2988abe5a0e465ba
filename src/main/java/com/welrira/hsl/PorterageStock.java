/*
 * Shows porterage stock records, each with a product, a customer and whole case, loose bottle and
 * total bottle counts, in a read-only table loaded a page of 200 rows at a time. A search sets the
 * shared whereClause, and a header click sets sortColumn and sortDirection. Both then call
 * porterageStockSearch, which has the inner model build its SQL from those outer fields, count the
 * matches and load the first page. The back and forward buttons ask the model for another page and
 * then reset the columns, selection and button states. Export to Excel uses the same filter and
 * sort.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Its KeyListener methods act only on a typed Enter, which is passed to
 * Params.navigation.actionFind(); the pressed and released callbacks do nothing.
 */
class PorterageStock extends JPanel implements KeyListener {
    /**
     * The table is built on this one model instance, so each reload in the model reaches the table
     * through fireTableChanged.
     */
    private PorterageStockModel porterageStockModel = new PorterageStockModel();
    private JTable porterageStockTable = new JTable(porterageStockModel);
    private JScrollPane porterageStockTableScrollPane = new JScrollPane(porterageStockTable);

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    private PorterageStockSearchDetails porterageStockSearchDetails;

    /**
     * Null means no filter. Otherwise the text is appended directly after the joins of both the
     * select and the count query, so it must supply its own leading space and keyword. The same
     * value is also handed to the export.
     */
    private String whereClause = null;
    /**
     * Model column index, 0 to 4, each matched to one order by column in executeQuery; the panel
     * starts sorted by product description.
     */
    private int sortColumn = 0;
    /**
     * Holds "asc" or "desc", is flipped by header clicks and is appended verbatim to the order by
     * clause.
     */
    private String sortDirection = "asc";

    private KeyEvent lastKeyEvent;

    /**
     * The lowest selected row, set by the selection listener; it becomes -1 when the selection is
     * empty, and previousSelectedRow keeps the value it had before the last change.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    private JButton exportToExcel = new JButton("Export", Images.excelIcon);

    /**
     * The table is configured before the navigation panel is built. The filter row goes on top,
     * the table in the center and the paging controls below, with a 10 pixel vertical gap.
     */
    PorterageStock() {
        JPanel filterPanel = setupFilterPanel();

        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        setLayout(new BorderLayout(0, 10));
        add(filterPanel, BorderLayout.NORTH);
        add(porterageStockTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);

        setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    private JPanel setupFilterPanel() {
        exportToExcel.setFont(exportToExcel.getFont().deriveFont(11.0f));
        exportToExcel.setToolTipText("Export the selected porterage stock to Excel");
        exportToExcel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The export and the opening of the file share this try, so a failure in either
                // one ends in the error dialog and nothing is opened after a failed export.
                try {
                    // Write the rows matching the current whereClause to an Excel file
                    File exportFile = new ExportPorterageStockToExcel(
                        Params.frame, whereClause, sortColumn, sortDirection
                    ).writeToFile();
                    // Open the file with its default application
                    if (exportFile != null) {
                        Desktop.open(exportFile);
                    }
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel exportToExcelPanel = new JPanel();
        exportToExcelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        exportToExcelPanel.add(exportToExcel);

        JPanel filterPanel = new JPanel();
        // A one-column grid whose row count grows with each panel added; at present it holds only
        // the export row.
        filterPanel.setLayout(new GridLayout(0, 1, 0, 0));
        filterPanel.add(exportToExcelPanel);

        return filterPanel;
    }

    private void resultsTable() {
        // The table asks for a 920 by 480 view inside a 930 by 500 scroll pane.
        porterageStockTable.setPreferredScrollableViewportSize(new Dimension(920, 480));
        porterageStockTableScrollPane.setPreferredSize(new Dimension(930, 500));
        setColumnSizes();
        setColumnCells();

        porterageStockTable.setShowHorizontalLines(false);

        JTableHeader th = porterageStockTable.getTableHeader();
        // The click's x position is turned into a view column and then into a model column, so
        // sorting follows the data even after columns are dragged; a click past the last column
        // gives -1 and is ignored. Example: sorted by Product ascending, clicking Customer gives
        // column 1 ascending, clicking it again gives descending, and a third click gives
        // ascending.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = porterageStockTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = porterageStockTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        }
                        else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;

                    porterageStockSearch();
                }
            }
        });

        // Records the row selected before and after each selection change, using the lowest
        // selected index.
        porterageStockTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                selectedRow = lsm.getMinSelectionIndex();
            }
        });

    }

    /**
     * Puts the record label on the left and the two buttons on the right in a two-column grid.
     * Both buttons start disabled and are turned on only by porterageStockSearch and the paging
     * listeners.
     */
    private JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));

        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // The wait cursor is shown on the button only while the page loads. Column widths and
        // renderers are set again afterwards because the model's fireTableChanged(null) makes the
        // JTable rebuild its columns. Row 0 is then selected because that rebuild also clears the
        // selection.
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    porterageStockModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    porterageStockTable.addRowSelectionInterval(0,0);
                    porterageStockTable.requestFocus();

                    // Back stays on unless the page starts at row 1, and forward stays on unless
                    // the model has reached the last row. Example with 450 rows: going back from
                    // rows 401 to 450 to rows 201 to 400 leaves both enabled.
                    if (porterageStockModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    if (porterageStockModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }

                } catch(Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Does the same steps as the back button. Example with 450 rows: from rows 1 to 200 it
        // loads rows 201 to 400, which turns back on and leaves forward on.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    porterageStockModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    porterageStockTable.addRowSelectionInterval(0,0);
                    porterageStockTable.requestFocus();

                    if (porterageStockModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    if (porterageStockModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Pixel widths for the five columns, taken by view position, with a total of 940. The method
     * is called after every model reload because rebuilt columns lose their widths.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = porterageStockTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(360);
        column = porterageStockTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(340);
        column = porterageStockTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
        column = porterageStockTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
        column = porterageStockTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
    }

    /**
     * The header's default renderer gets a shared tooltip and centered titles when it is a
     * DefaultTableCellRenderer. Each body column then gets its own renderer instance, so each
     * column keeps its own tooltip. Text columns are left-aligned and the three counts are
     * right-aligned.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = porterageStockTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Porterage Stock");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        MyDefaultCellRenderer renderer = null;

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Product description");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        porterageStockTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Customer");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        porterageStockTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Whole cases in stock");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        porterageStockTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Loose bottles in stock");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        porterageStockTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total bottles in stock");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        porterageStockTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the top left corner of the row's first cell sits at the top of the
     * view, then repaints the whole frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = porterageStockTableScrollPane.getViewport();
        Rectangle rect = porterageStockTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    public void keyPressed(KeyEvent ke) {}
    public void keyReleased(KeyEvent ke) {}

    /**
     * VK_ENTER has the value of the newline character, so comparing the typed char against it
     * catches the Enter key.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
            Params.navigation.actionFind();
        }
    }

    /**
     * Lets a default PorterageStockSearch set itself up, takes its where clause and runs the first
     * search. Any exception here is caught and no message is shown.
     */
    public void init() {
        try {
            PorterageStockSearch defaultSearch = new PorterageStockSearch(this, Params.frame);
            defaultSearch.init();
            whereClause = defaultSearch.getWhereClause();
            porterageStockSearch();
        } catch(Exception e) {
        }
    }

    public void clearFilter() {
    }

    /**
     * Dropping the filter means a later search without an argument lists every row. The paging
     * controls are hidden until a search finds rows again.
     */
    public void clear() {
        whereClause = null;

        porterageStockModel.clear();

        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * The search dialog is created on first use and reused afterwards, so it keeps its state
     * between calls.
     */
    public void find() {
        if (porterageStockSearchDetails == null) {
            porterageStockSearchDetails = new PorterageStockSearchDetails(this);
        }
        porterageStockSearchDetails.show();
    }

    /**
     * Storing the clause means later sort clicks, page moves and exports keep using this filter.
     */
    public void porterageStockSearch(String whereClause) {
        this.whereClause = whereClause;
        porterageStockSearch();
    }

    /**
     * The wait cursor is set on the frame, on this panel and on the header so it shows wherever
     * the pointer sits during the query.
     */
    public void porterageStockSearch() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        porterageStockTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // A query error is reported, and the rest of the method still runs, so the cursors are
            // restored at the end.
            porterageStockModel.executeQuery();
        } catch(Exception e) {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

        // These are needed again because fireTableChanged(null) in the model rebuilds the table's
        // columns.
        setColumnSizes();
        setColumnCells();

        // With no matching rows, the paging controls are hidden and the status line reports it
        // through Params.navigation.
        if (porterageStockModel.getRowCount() < 1) {
            porterageStockModel.clear();
            porterageStockModel.clear();

            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else {
            // Row 0 is selected only in this branch because addRowSelectionInterval throws on a
            // table with no rows.
            porterageStockTable.addRowSelectionInterval(0,0);
            porterageStockTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // A new search always starts at page one, so back is off; forward is switched on when
            // rows remain past this page.
            navigateBack.setEnabled(false);
            if (!porterageStockModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        porterageStockTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
    }

    /**
     * invokeLater defers the work until queued events are handled. The method selects only the
     * given row, starts editing the cell, then focuses the table and the editor component. The
     * cast expects the column's editor to be a DefaultCellEditor.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable(){
            public void run()
            {
                porterageStockTable.clearSelection();
                porterageStockTable.addRowSelectionInterval(row,row);
                porterageStockTable.editCellAt(row,column);
                porterageStockTable.requestFocus();
                ((DefaultCellEditor)porterageStockTable.getCellEditor(row,column)).getComponent().requestFocus();
            }
        });
    }

    public void save() throws Exception {
    }

    public void delete() throws Exception {
    }

    /**
     * Always false, so this panel never reports pending changes.
     */
    public boolean modified() {
        return false;
    }

    /**
     * Gives keyboard focus back to this panel after a dialog closes.
     */
    public void dialogClosed() {
        requestFocus();
    }

    public void refreshRows() throws Exception {
    }

    // -- table model ------------------------------------------------------

    class PorterageStockModel extends AbstractTableModel {
        /**
         * The full select with filter and order by, built by executeQuery and run again for every
         * page move.
         */
        String query;
        /**
         * Uses the same joins and filter as query but has no selected columns or ordering, and
         * returns a single count.
         */
        String countQuery;

        /**
         * Shared by the count, the page loads and checkDBRow; each of them closes it after use.
         */
        ResultSet resultSet;

        /**
         * The five titles also fix getColumnCount at 5.
         */
        String[] columnNames = {"Product","Customer","Whole Cases","Loose Bottles","Total Bottles"};
        /**
         * rows and keys are parallel: entry i of keys is a one-element vector holding the database
         * ID of the row shown at rows entry i.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * Set to true once the query has no rows past the current page.
         */
        boolean endOfRecords = false;

        /**
         * The position, counted from 1, of the first row on the current page within the full
         * ordered result.
         */
        int firstRecordSetRow = 1;
        /**
         * The position of the last row loaded so far; it is 0 before the first page is loaded.
         */
        int lastRecordSetRow = 0;
        /**
         * The total number of matches from countQuery, shown in the record label.
         */
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size: each load reads at most this many rows.
         */
        int numRecordSetRows = 200;

        public PorterageStockModel() {
        }

        /**
         * The 13 selected columns are read by position in loadRecordSet, so the select order and
         * the getXxx indexes there must stay in step.
         */
        public void executeQuery() throws Exception {
            query = " select tblPorterageStock.ID," +
                    "\t     tblProduct.Description," +
                    "\t     tblCustomer.TradingName," +
                    "        tblAddress.Line1," +
                    "        tblAddress.Line2," +
                    "        tblAddress.Line3," +
                    "        tblAddress.Town," +
                    "        tblAddress.County," +
                    "        tblAddress.Postcode," +
                    "        tblAddress.Country," +
                    "        tblPorterageStock.WholeCases," +
                    "        tblPorterageStock.LooseBottles," +
                    "        tblPorterageStock.TotalBottles " +
                    "from   ((tblPorterageStock left join tblProduct on " +
                    "    tblProduct.ID = tblPorterageStock.ProductID) left join tblCustomer on " +
                    "    tblCustomer.ID = tblPorterageStock.CustomerID) left join tblAddress on " +
                    "    tblAddress.ID = tblCustomer.AddressID";

            countQuery = " select count(*) " +
                         "from   ((tblPorterageStock left join tblProduct on " +
                         "    tblProduct.ID = tblPorterageStock.ProductID) left join tblCustomer on " +
                         "    tblCustomer.ID = tblPorterageStock.CustomerID) left join tblAddress on " +
                         "    tblAddress.ID = tblCustomer.AddressID";

            // The clause is concatenated with no separator, both here and in the count.
            if (whereClause != null) {
                query = query + whereClause;
                countQuery = countQuery + whereClause;
            }

            // Each sortColumn value from 0 to 4 adds one order by column; any other value leaves
            // the query unsorted.
            if (sortColumn == 0) {
                query = query + " order by tblProduct.Description " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by tblCustomer.TradingName " + sortDirection;
            }
            if (sortColumn == 2) {
                query = query + " order by tblPorterageStock.WholeCases " + sortDirection;
            }
            if (sortColumn == 3) {
                query = query + " order by tblPorterageStock.LooseBottles " + sortDirection;
            }
            if (sortColumn == 4) {
                query = query + " order by tblPorterageStock.TotalBottles " + sortDirection;
            }

            // A failed count is only reported, and the first page still loads.
            try {
                getNumRecords();
            } catch(Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
            // Resetting the counters makes nextRecordSet skip nothing and load from the first row,
            // so a new search always starts at page one.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch(Exception e) {
                throw e;
            }
        }

        /**
         * Reads the one count value. If no row comes back, numRecords keeps its previous value. An
         * SQLException is rethrown as a plain Exception that carries the message, the SQL state
         * and the vendor error code.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +
                        ex.getSQLState() + "] Database error code:" +
                        ex.getErrorCode());
            }
        }

        /**
         * Does nothing at the end of the records, or when Params.navigation.saveModifications()
         * returns false. Otherwise it runs the full query again and moves past the rows already
         * shown before loading the next page.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }
            if (!Params.navigation.saveModifications()) {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +
                        ex.getSQLState() + "] Database error code:" +
                        ex.getErrorCode());
            }
            // Example: after page one, lastRecordSetRow is 200, so next() is called 200 times and
            // firstRecordSetRow ends at 201, the position of the first new row.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try {
                loadRecordSet();
            } catch(Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Does nothing on the first page or when saveModifications() returns false. Otherwise it
         * runs the query again and moves back one page from the current position.
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) {
                return;
            }
            if (!Params.navigation.saveModifications()) {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +
                        ex.getSQLState() + "] Database error code:" +
                        ex.getErrorCode());
            }
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Steps back over the current page and one full page before it. Example: showing
                // 401 to 450 of 450 gives 450 - (50 + 200) = 200, so 200 rows are skipped,
                // firstRecordSetRow becomes 201, and the load brings lastRecordSetRow back up to
                // 400. From 201 to 400 the target is 0, nothing is skipped and rows 1 to 200 load.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }
            try {
                loadRecordSet();
            } catch(Exception e) {
                throw e;
            }
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from wherever the cursor was left. It fills rows and
         * keys, updates the counters, the end flag and the record label, and then notifies the
         * table.
         */
        @SuppressWarnings("unchecked")
        private void loadRecordSet() throws Exception {
            long ID;
            String product;
            String customerName;
            String addressLine1;
            String addressLine2;
            String addressLine3;
            String addressTown;
            String addressCounty;
            String addressPostcode;
            String addressCountry;
            // The three number fields are reused for every row to turn each count into display
            // text; getInt gives 0 for an SQL NULL.
            LightNumberField wholeCases = new LightNumberField();
            LightNumberField looseBottles = new LightNumberField();
            LightNumberField totalBottles = new LightNumberField();

            // Only the page count is reset here; lastRecordSetRow carries on from the skipped
            // position so it stays an absolute position.
            numCurrentSetRows = 0;
            for (int row=0; row<numRecordSetRows; row++) {

                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                } else {
                    ID = resultSet.getLong(1);
                    product = resultSet.getString(2);
                    customerName = resultSet.getString(3);
                    addressLine1 = resultSet.getString(4);
                    addressLine2 = resultSet.getString(5);
                    addressLine3 = resultSet.getString(6);
                    addressTown = resultSet.getString(7);
                    addressCounty = resultSet.getString(8);
                    addressPostcode = resultSet.getString(9);
                    addressCountry = resultSet.getString(10);
                    wholeCases.setNumber(resultSet.getInt(11));
                    looseBottles.setNumber(resultSet.getInt(12));
                    totalBottles.setNumber(resultSet.getInt(13));
                }

                // The product is trimmed when present. The customer's display text comes from
                // Params.getCustomerName with the trimmed trading name, first address line, town
                // and postcode. A row with no customer keeps null.
                if (product != null) {
                    product = product.trim();
                }
                if (customerName != null) {
                    customerName = Params.getCustomerName(customerName.trim(),
                            addressLine1, addressTown, addressPostcode);
                }

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(product);
                newRow.addElement(customerName);
                newRow.addElement(wholeCases.getText());
                newRow.addElement(looseBottles.getText());
                newRow.addElement(totalBottles.getText());
                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                // Example: on the second page of 450, lastRecordSetRow starts at 200 and ends at
                // 400.
                lastRecordSetRow++;
            }
            // After a full page, one more next() checks whether rows remain. Example: with exactly
            // 400 matches, the second page reads 200 rows and this call finds nothing, so forward
            // is switched off. The row this call steps over is not lost, because each page move
            // runs the query again.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event tells the JTable that the whole table changed, which rebuilds its
                // columns and clears its selection.
                fireTableChanged(null);
            } catch (Exception ignore) {
            }

            // Example text: "Records 201 to 400 [of 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()+
                                  " [of " + getNumRecordSetRows()+"]");
        }

        /**
         * Empties both vectors and refreshes the table; the paging counters are left as they are.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try {
                fireTableChanged(null);
            }
            catch (Exception ignore) {
            }
        }

        /**
         * Inserts a blank five-column row and a null key at the same index so the two vectors stay
         * parallel; an index beyond the current size throws.
         */
        public void addRow(int rowId) {
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            try {
                fireTableChanged(null);
            }
            catch (Exception ignore) {
            }
        }

        public void deleteRow(int rowId) throws Exception {
        }

        /**
         * Returns true when the row's key is set and a tblPorterageStock row with that ID still
         * exists. A row with a null key, such as one from addRow, returns false without querying.
         */
        private boolean checkDBRow(int rowId) throws Exception {

            long porterageStockID;
            boolean DBrecord = false;

            if (getKeyValueAt(rowId,0) != null) {          // key column holds the porterage stock ID
                porterageStockID = ((Long)getKeyValueAt(rowId,0)).longValue();

                try {

                    String query = " select 0 " +
                                   "from   tblPorterageStock " +
                                   "where  ID = " + porterageStockID;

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
         * Returns the total match count from countQuery, not the page size.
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
         * Every one of the five columns is String, because the counts are stored as formatted
         * text.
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
            else {
                return Object.class;
            }
        }

        /**
         * Every cell is read-only.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Keys hold a single entry, so column 0 is the only valid key column.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector key = (Vector)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector row = (Vector)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * No table event is fired because keys are never displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector keyRow = (Vector)keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }

        /**
         * Replaces one stored value and repaints only that cell.
         */
        public void setValueAt(Object value, int row, int column) {

            Vector dataRow  = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value,column);

            fireTableCellUpdated(row, column);
        }
    }
}
