/*
 * Shows, in a read-only four-column table, the re-landed stock history recorded against one sales
 * order item, loaded from the database a page of up to 200 rows at a time. The public find stores
 * the order and item IDs and calls the private find. That has the inner table model build its SQL,
 * count matching rows and load the first page; the back and forward buttons then call the model's
 * paging methods. The panel and its inner model share the sort column and direction, and the model
 * writes the paging label, so every reload re-applies column widths and renderers and updates the
 * navigation controls.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
 * Hosts the results table above a navigation row made of a record-range label and back/forward
 * buttons; the constructor stacks these in a vertical box.
 */
class SalesOrderItemReLandedHistory
    extends JPanel {

  private Object parent;
  private JFrame parentFrame;

  private long salesOrderID ;

  private int salesOrderItemID ;

  /**
   * Inner non-static model; it reads this panel's salesOrderID, salesOrderItemID, sortColumn and
   * sortDirection whenever it builds its query.
   */
  private SalesOrderItemReLandedHistoryModel salesOrderItemReLandedHistoryModel = new SalesOrderItemReLandedHistoryModel();
  private JTable salesOrderItemReLandedHistoryTable = new JTable(salesOrderItemReLandedHistoryModel) ;
  private JScrollPane salesOrderItemReLandedHistoryTableScrollPane = new JScrollPane(salesOrderItemReLandedHistoryTable);

  private JButton navigateBack ;
  private JButton navigateForward ;
  private JLabel navigateLabel = new JLabel() ;

  /**
   * Model column index used for ordering; starting at 1 means the first query is ordered by landed
   * date ascending.
   */
  private int sortColumn = 1 ;
  /**
   * Either "asc" or "desc", appended directly onto the order by clause.
   */
  private String sortDirection = "asc" ;

  private KeyEvent lastKeyEvent ;


  SalesOrderItemReLandedHistory(Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // Sets sizes, renderers and the header sort listener before the table's scroll pane is placed
    // in the layout.
    resultsTable() ;

    JPanel navigationPanel = setupNavigationPanel() ;

    Box workBox = Box.createVerticalBox() ;
    Box detailBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();
    detailBox.add(salesOrderItemReLandedHistoryTableScrollPane);
    navigationBox.add(navigationPanel);
    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);
    add(workBox);
  }

  private void resultsTable() {

    salesOrderItemReLandedHistoryTable.setPreferredScrollableViewportSize(new Dimension(350, 300)) ;

    setColumnSizes() ;

    setColumnCells() ;

    salesOrderItemReLandedHistoryTable.setShowHorizontalLines(false) ;

    JTableHeader th = salesOrderItemReLandedHistoryTable.getTableHeader() ;
    th.addMouseListener(
      new MouseAdapter() {
      // A single click on the sort column flips its direction; a click on any other column sorts
      // that column ascending; either way the query reruns from the first page. Example: sorted on
      // column 1 asc, clicking Landed Date gives desc, then clicking Cases gives column 2 asc.
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = salesOrderItemReLandedHistoryTable.getColumnModel();
        // getColumnIndexAtX gives -1 past the last column, and converting to a model index keeps
        // sorting right if columns have been dragged into another order.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = salesOrderItemReLandedHistoryTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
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

          find() ;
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
    navigateBack.setEnabled(false) ;
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black) ;

    navigateBack.addActionListener(
      new ActionListener() {
        // Loads the previous page, re-applies column setup because the model's null change event
        // rebuilds the columns and clears selection, then reselects the first row.
        public void actionPerformed(ActionEvent ae) {

          try {
            navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;

            salesOrderItemReLandedHistoryModel.previousRecordSet();

            navigateBack.setCursor(Cursor.getDefaultCursor()) ;

            setColumnSizes() ;
            setColumnCells() ;

            salesOrderItemReLandedHistoryTable.addRowSelectionInterval(0, 0);
            salesOrderItemReLandedHistoryTable.requestFocus() ;

            // Back stays enabled only while the page does not start at record 1; forward stays
            // enabled only while the model has not reached the end of the result set.
            if (salesOrderItemReLandedHistoryModel.getFirstRecordSetRow() == 1) {
              navigateBack.setEnabled(false);
            }
            else {
              navigateBack.setEnabled(true);
            }

            if (salesOrderItemReLandedHistoryModel.getEndOfRecords()) {
              navigateForward.setEnabled(false);
            }
            else {
              navigateForward.setEnabled(true);
            }
          }
          catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
          }
        }
      });

    navigateForward.addActionListener(
      new ActionListener() {
        // Same sequence as the back button, but loads the following page.
        public void actionPerformed(ActionEvent ae) {

          try {
            navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;

            salesOrderItemReLandedHistoryModel.nextRecordSet();

            navigateForward.setCursor(Cursor.getDefaultCursor()) ;

            setColumnSizes() ;
            setColumnCells() ;

            salesOrderItemReLandedHistoryTable.addRowSelectionInterval(0, 0);
            salesOrderItemReLandedHistoryTable.requestFocus() ;

            if (salesOrderItemReLandedHistoryModel.getFirstRecordSetRow() == 1) {
              navigateBack.setEnabled(false);
            }
            else {
              navigateBack.setEnabled(true);
            }

            if (salesOrderItemReLandedHistoryModel.getEndOfRecords()) {
              navigateForward.setEnabled(false);
            }
            else {
              navigateForward.setEnabled(true);
            }
          }
          catch (Exception e)
          {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
          }
        }
      });

    JPanel navLabelPanel = new JPanel() ;
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
    navLabelPanel.add(navigateLabel) ;

    JPanel navButtonPanel = new JPanel() ;
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0)) ;
    navButtonPanel.add(navigateBack) ;
    navButtonPanel.add(navigateForward) ;

    JPanel navPanel = new JPanel() ;
    // Two equal grid cells put the record label on the left and the buttons on the right.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0)) ;
    navPanel.add(navLabelPanel) ;
    navPanel.add(navButtonPanel) ;

    return navPanel ;
  }

  /**
   * Preferred widths by column index, in the model's column order; called again after each reload
   * since the columns are recreated.
   */
  private void setColumnSizes() {

    TableColumn column = null;

    // ROTATION
    column = salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(130);

    // LANDED DATE
    column = salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);

    // CASES RE-LANDED
    column = salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(70);

    // BOTTLES RE-LANDED
    column = salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(70);
  }

  /**
   * Centres header text and gives each column its own renderer with a tooltip: rotation and date
   * centred, case and bottle counts aligned trailing.
   */
  private void setColumnCells() {

    TableCellRenderer headerRenderer = salesOrderItemReLandedHistoryTable.getTableHeader().getDefaultRenderer() ;
    // Only a DefaultTableCellRenderer has these setters, so any other header renderer is left as
    // it is.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Sales Order Item Re-Land History");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER) ;
    }

    MyDefaultCellRenderer renderer = null ;

    // ROTATION
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Rotation number");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER) ;
    salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer) ;

    // LANDED DATE
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Landed date");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER) ;
    salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer) ;

    // CASES RE-LANDED
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Cases re-landed") ;
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.TRAILING) ;
    salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer) ;

    // BOTTLES RE-LANDED
    renderer = new MyDefaultCellRenderer() ;
    renderer.setToolTipText("Bottles re-landed") ;
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.TRAILING) ;
    salesOrderItemReLandedHistoryTable.getColumnModel().getColumn(3).setCellRenderer(renderer) ;
  }

  /**
   * Moves the viewport so the given row's first cell sits at its top-left corner, then repaints
   * the frame held in Params.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = salesOrderItemReLandedHistoryTableScrollPane.getViewport() ;
    Rectangle rect = salesOrderItemReLandedHistoryTable.getCellRect(row, 0, true) ;
    viewport.setViewPosition(rect.getLocation()) ;
    Params.frame.repaint() ;
  }

  /**
   * Queued on the event thread so it runs after current event handling: selects the row alone,
   * starts editing the cell and focuses the editor's component, which the cast requires to be a
   * DefaultCellEditor.
   */
  private void editCell(int row, int column) {

    EventQueue.invokeLater(
      new Runnable() {
        public void run() {
          salesOrderItemReLandedHistoryTable.clearSelection();
          salesOrderItemReLandedHistoryTable.addRowSelectionInterval(row, row);

          salesOrderItemReLandedHistoryTable.editCellAt(row, column);
          salesOrderItemReLandedHistoryTable.requestFocus() ;

          ((DefaultCellEditor)salesOrderItemReLandedHistoryTable.getCellEditor(row, column)).getComponent().requestFocus() ;
        }
      }
    );
  }

  public void init() {
  }

  /**
   * Resets both IDs to 0, empties the table and hides the navigation controls until the next find.
   */
  public void clear() {
    salesOrderID = 0 ;
    salesOrderItemID = 0 ;

    salesOrderItemReLandedHistoryModel.clear() ;

    setColumnSizes() ;
    setColumnCells() ;

    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * Stores the order and item to show and queries from the first page with the current sort.
   */
  public void find(long salesOrderID, int salesOrderItemID) {
    this.salesOrderID = salesOrderID ;
    this.salesOrderItemID = salesOrderItemID ;

    find() ;
  }

  /**
   * A failed query is reported in a dialog rather than thrown, and the table is still laid out
   * from whatever the model holds.
   */
  private void find() {
    try {
      salesOrderItemReLandedHistoryModel.executeQuery();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
    }

    setColumnSizes() ;
    setColumnCells() ;

    // No matching rows: empty the model and hide navigation.
    if (salesOrderItemReLandedHistoryModel.getRowCount() < 1) {
      salesOrderItemReLandedHistoryModel.clear() ;
      salesOrderItemReLandedHistoryModel.clear() ;

      setColumnSizes() ;
      setColumnCells() ;

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    }
    else {
      // Selects and focuses the first row; back is disabled because the first page starts at
      // record 1.
      salesOrderItemReLandedHistoryTable.addRowSelectionInterval(0, 0) ;
      salesOrderItemReLandedHistoryTable.requestFocus() ;

      navigateBack.setVisible(true) ;
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);

      navigateBack.setEnabled(false);

      if (salesOrderItemReLandedHistoryModel.getEndOfRecords()) {
      }
      else {
        navigateForward.setEnabled(true);
      }
    }
  }

  public void add() {
  }

  public void save() throws Exception {
  }

  public void delete() throws Exception {
  }

  /**
   * True once any row has gone through the model's setValueAt since the last load or clear.
   */
  public boolean modified() {
    return salesOrderItemReLandedHistoryModel.modified() ;
  }

  /**
   * Holds one page of rows as formatted strings plus a parallel vector of stock item IDs. Each
   * page move reruns the full ordered query and skips earlier records with ResultSet.next, using
   * firstRecordSetRow and lastRecordSetRow as 1-based positions of the page's bounds.
   */
  class SalesOrderItemReLandedHistoryModel
    extends AbstractTableModel {

    String query ;
    String countQuery ;

    ResultSet resultSet ;

    String[] columnNames = {"Rotation Number",
                            "Landed Date",
                            "Cases",
                            "Bottles"} ;

    /**
     * rows and keys stay index-aligned: row i's values and its stock item ID are added together.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>() ;
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>() ;

    Vector<Integer> modifiedRows = new Vector<Integer>() ;

    /**
     * Set in loadRecordSet when no record follows the current page; cleared by executeQuery and
     * previousRecordSet.
     */
    boolean endOfRecords = false ;

    /**
     * 1-based position of the current page's first record; 1 means there is no earlier page.
     */
    int firstRecordSetRow = 1 ;
    /**
     * Position of the last record loaded; loadRecordSet adds one per row, so it also marks where
     * the next page starts.
     */
    int lastRecordSetRow = 0 ;

    /**
     * Total from countQuery, shown in the label.
     */
    int numRecords = 0 ;
    int numCurrentSetRows = 0 ;
    int numRecordSetRows = 200 ;    // Number of rows per recordset

    public SalesOrderItemReLandedHistoryModel() {
    }

    /**
     * Builds both queries for the panel's current IDs and sort, refreshes the total, resets paging
     * to before the first record and loads the first page.
     */
    public void executeQuery() throws Exception {

      query = " select tblStockItem.ID, " +
              "        tblStockItem.RotationNumber, " +
              "        tblStockItem.LandedAtWarehouseDate, " +
              "        tblReLandedHistory.CasesReLanded, " +
              "        tblReLandedHistory.BottlesReLanded " +
              "from   tblReLandedHistory " +
              "left join tblStockItem on " +
              "    tblStockItem.ID = tblReLandedHistory.ReLandedStockItemID " +
              "where  tblReLandedHistory.SalesOrderID = " + salesOrderID + " and " +
              "       tblReLandedHistory.SalesOrderItemID = " + salesOrderItemID ;

      countQuery = " select count(*) " +
                   "from   tblReLandedHistory " +
                   "left join tblStockItem on " +
                   "    tblStockItem.ID = tblReLandedHistory.ReLandedStockItemID " +
                   "where  tblReLandedHistory.SalesOrderID = " + salesOrderID + " and " +
                   "       tblReLandedHistory.SalesOrderItemID = " + salesOrderItemID ;

      // Each sort index maps to the database column behind that table column; any other value
      // leaves the query unordered.
      if (sortColumn == 0) {
        query += " order by tblStockItem.RotationNumber " + sortDirection ;
      }
      if (sortColumn == 1) {
        query += " order by tblStockItem.LandedAtWarehouseDate " + sortDirection ;
      }
      if (sortColumn == 2) {
        query += " order by tblReLandedHistory.CasesReLanded " + sortDirection ;
      }
      if (sortColumn == 3) {
        query += " order by tblReLandedHistory.BottlesReLanded " + sortDirection ;
      }

      // A failed count is shown in a dialog and numRecords keeps its previous value; loading still
      // goes ahead.
      try {
        getNumRecords() ;
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
      }

      // A lastRecordSetRow of 0 makes nextRecordSet skip nothing, so loading begins at the first
      // record.
      firstRecordSetRow = 1 ;
      lastRecordSetRow = 0 ;

      endOfRecords = false ;

      try {
        nextRecordSet() ;
      }
      catch (Exception e) {
        throw e ;
      }
    }

    /**
     * Stores the single count value; if the query returns no row, numRecords is unchanged. SQL
     * errors are rethrown as plain exceptions carrying the SQL state and vendor code.
     */
    public void getNumRecords() throws Exception  {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1) ;
        }
        resultSet.close() ;
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
      }
    }

    /**
     * Loads the page after the current one; does nothing once endOfRecords is set.
     */
    public void nextRecordSet() throws Exception {

      if (endOfRecords) {
        return ;
      }

      rows = new Vector<Vector<Object>>() ;
      keys = new Vector<Vector<Object>>() ;

      modifiedRows = new Vector<Integer>() ;

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
      }

      // Skips records already shown. Example: after a first page of 200, lastRecordSetRow is 200,
      // so next is called 200 times and firstRecordSetRow ends at 201; loading 50 more rows brings
      // lastRecordSetRow to 250.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1 ;

        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next() ;

          firstRecordSetRow += 1 ;
        }
      }

      try {
        loadRecordSet() ;
      }
      catch (Exception e) {
        throw e ;
      }

      resultSet.close() ;
    }

    /**
     * Loads the page before the current one; does nothing when the current page starts at record
     * 1.
     */
    public void previousRecordSet() throws Exception {

      if (firstRecordSetRow == 1) {
        return ;
      }

      rows = new Vector<Vector<Object>>() ;
      keys = new Vector<Vector<Object>>() ;

      modifiedRows = new Vector<Integer>() ;

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
      }

      if (firstRecordSetRow > 1) {
        endOfRecords = false ;

        firstRecordSetRow = 1;

        // Skips lastRecordSetRow minus the current page size minus one full page. Example: showing
        // 201 to 250, 250 - (50 + 200) = 0, so nothing is skipped, firstRecordSetRow stays 1 and
        // lastRecordSetRow becomes 0; loading then brings it back to 200. This relies on every
        // earlier page holding numRecordSetRows rows.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next() ;

          firstRecordSetRow += 1 ;
        }

        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows) ;
      }

      try {
        loadRecordSet() ;
      }
      catch (Exception e) {
        throw e ;
      }

      resultSet.close() ;
    }

    /**
     * Reads up to numRecordSetRows rows from the open result set, turning the date and counts into
     * display text with one reused field of each kind, then notifies the table and updates the
     * paging label.
     */
    private void loadRecordSet() throws Exception {
      LightDateField landedAtWarehouseDate = new LightDateField() ;
      landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat) ;

      LightNumberField casesReLanded = new LightNumberField() ;
      LightNumberField bottlesReLanded = new LightNumberField() ;

      numCurrentSetRows = 0 ;

      // Reads at most numRecordSetRows rows per page. End of records is set when the result
      // set runs out, or after the loop when no row follows a full page.
      while (true) {
        if (resultSet.next()) {
          long stockItemID = resultSet.getLong(1) ;

          String rotationNumber = resultSet.getString(2) ;
          landedAtWarehouseDate.setDate(resultSet.getDate(3)) ;
          casesReLanded.setNumber(resultSet.getInt(4)) ;
          bottlesReLanded.setNumber(resultSet.getInt(5)) ;

          // Rotation number is trimmed; a null one stays null.
          if (rotationNumber != null) {
            rotationNumber = rotationNumber.trim() ;
          }

          Vector<Object> newRow = new Vector<Object>() ;

          newRow.addElement(rotationNumber);
          newRow.addElement(landedAtWarehouseDate.getText());
          newRow.addElement(casesReLanded.getText());
          newRow.addElement(bottlesReLanded.getText());

          rows.addElement(newRow);

          Vector<Object> newKey = new Vector<Object>();

          newKey.addElement(new Long(stockItemID)) ;

          keys.addElement(newKey) ;

          numCurrentSetRows++;

          lastRecordSetRow++;
        }
        else {
          endOfRecords = true ;
          break ;
        }

        if (numCurrentSetRows == numRecordSetRows) {
          break ;
        }
      }
      // After a full page one record is read ahead to detect the end; that row is discarded, since
      // the result set is closed and the next page requeries. Example: with exactly 200 records
      // the first page fills, the read-ahead fails and forward is disabled.
      if (!endOfRecords && !resultSet.next()) {
        endOfRecords = true;
      }

      try {
        // A null event makes JTable treat the whole structure as changed, clearing selection and
        // rebuilding auto-created columns, which is why callers re-apply sizes and renderers.
        fireTableChanged(null) ;
      }
      catch (Exception e) {}

      // Example text: Records 201 to 250 [of 250].
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]") ;
    }

    /**
     * Empties both vectors and the modified list without touching paging counters or the query.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>() ;
      keys = new Vector<Vector<Object>>() ;

      modifiedRows = new Vector<Integer>() ;

      try {
        fireTableChanged(null) ;
      }
      catch (Exception ex) {}
    }

    public void addRow(int rowId) {
    }

    public void deleteRow(int rowId) throws Exception {
    }

    public void save() throws Exception {
    }

    public int getFirstRecordSetRow() {
      return firstRecordSetRow ;
    }

    public int getLastRecordSetRow() {
      return lastRecordSetRow ;
    }

    public int getNumCurrentSetRows() {
      return numCurrentSetRows ;
    }

    /**
     * Returns the total from countQuery, not the page size.
     */
    public int getNumRecordSetRows() {
      return numRecords ;
    }

    public boolean getEndOfRecords() {
      return endOfRecords ;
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
     * Every column holds preformatted text, so the four known columns report String.
     */
    public Class getColumnClass(int column) {

      if (column == 0) {
        return String.class ;
      }
      if (column == 1) {
        return String.class ;
      }
      if (column == 2) {
        return String.class ;
      }
      if (column == 3) {
        return String.class ;
      }
      return Object.class;
    }

    public boolean isCellEditable(int row, int column) {
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {

      Vector<Object> row = rows.elementAt(aRow);

      return row.elementAt(aColumn);
    }

    /**
     * Column 0 of a key row is the stock item ID as a Long.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {

      Vector<Object> key = keys.elementAt(aRow);

      return key.elementAt(aColumn);
    }

    /**
     * Adds the row index to modifiedRows once, replaces the cell value and notifies the table for
     * that cell only.
     */
    public void setValueAt(Object value, int row, int column) {

      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row)) ;
      }

      Vector<Object> dataRow = rows.elementAt(row);

      dataRow.setElementAt(value, column);

      fireTableCellUpdated(row, column);
    }

    public void setKeyValueAt(Object value, int row, int column) {

      Vector<Object> keyRow = keys.elementAt(row);

      keyRow.setElementAt(value, column);
    }

    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false ;
      }
      else {
        return true ;
      }
    }
  }
}
