/*
 * Shows a read-only, paged and sortable table of allocation records for one kit stock entry: date,
 * user name and quantity, read from the database 200 rows at a time. A caller passes the kit stock
 * and stock IDs to find, which has the inner table model build a sorted query, count the matching
 * rows and load the first page. The back and forward buttons then ask the model for the
 * neighbouring pages. A header click changes the shared sortColumn and sortDirection fields and
 * runs find again; the model reads these outer fields and IDs each time it builds its query. Each
 * load fires a full table change, and the column widths and renderers are then set again.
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

class POSKitStockAllocationHistory extends JPanel {

  private Object                                         parent;
  private JFrame                                         parentFrame;
  private long                                           posKitStockID;
  /**
   * When nonzero, each loaded quantity is multiplied by how many units of this stock's product the
   * kit holds; see loadRecordSet.
   */
  private long                                           posStockID;

  private POSKitStockAllocationHistoryModel              posKitStockAllocationHistoryModel  = new POSKitStockAllocationHistoryModel();
  private JTable                                         posKitStockAllocationHistoryTable  = new JTable(posKitStockAllocationHistoryModel);
  private JScrollPane                                    posKitStockAllocationHistoryTableScrollPane = new JScrollPane(posKitStockAllocationHistoryTable);

  private JButton                                        navigateBack;
  private JButton                                        navigateForward;
  private JLabel                                         navigateLabel                  = new JLabel();

  /**
   * Model column index for the order by clause. Together with sortDirection it starts as column 0
   * descending, and executeQuery reads both on every find.
   */
  private int                                            sortColumn                     = 0;
  private String                                         sortDirection                  = "desc";

  private KeyEvent                                       lastKeyEvent;

  /**
   * Builds the table and the navigation bar and stacks them vertically with a 5-pixel gap; no data
   * is loaded until find is called.
   */
  POSKitStockAllocationHistory(Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    resultsTable();

    JPanel navigationPanel = setupNavigationPanel();

    Box workBox = Box.createVerticalBox();
    Box detailBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();

    detailBox.add(posKitStockAllocationHistoryTableScrollPane);
    navigationBox.add(navigationPanel);

    workBox.add(detailBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);

    add(workBox);
  }

  private void resultsTable() {
    // Matches the sum of the preferred column widths set in setColumnSizes, 100 + 200 + 120 = 420.
    posKitStockAllocationHistoryTable.setPreferredScrollableViewportSize(new Dimension(420, 300));

    setColumnSizes();
    setColumnCells();
    posKitStockAllocationHistoryTable.setShowHorizontalLines(false);

    JTableHeader th = posKitStockAllocationHistoryTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = posKitStockAllocationHistoryTable.getColumnModel();
        // Maps the click to a view column and then to a model column, so sorting follows the right
        // data even if the columns were dragged into a new order; -1 means the click hit no
        // column.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = posKitStockAllocationHistoryTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the current sort column flips its direction, and clicking another column
          // starts it ascending. Example: from column 0 desc, one click on User gives column 1
          // asc, and a second click gives column 1 desc.
          if (column == sortColumn) {
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          } else {
            sortDirection = "asc";
          }

          sortColumn = column;
          // Reloads from the first page, because the database query does the sorting, not the
          // table.
          find();
        }
      }
    });

  }

  private JPanel setupNavigationPanel() {
    // Both buttons start disabled; find and the handlers below enable each one from the model's
    // paging state.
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
          posKitStockAllocationHistoryModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // Loading a page fires a full table change that rebuilds the columns, so the widths and
          // renderers must be applied again.
          setColumnSizes();
          setColumnCells();
          posKitStockAllocationHistoryTable.addRowSelectionInterval(0, 0);
          posKitStockAllocationHistoryTable.requestFocus();

          // Back is enabled unless the page now shown starts at record 1. Forward is enabled
          // unless the model reached the end of the result set while loading.
          if (posKitStockAllocationHistoryModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);

          if (posKitStockAllocationHistoryModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Same steps as the back button, but one page ahead; the model ignores the call once
          // endOfRecords is set.
          posKitStockAllocationHistoryModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          posKitStockAllocationHistoryTable.addRowSelectionInterval(0, 0);
          posKitStockAllocationHistoryTable.requestFocus();

          if (posKitStockAllocationHistoryModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);

          if (posKitStockAllocationHistoryModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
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
    // Two equal columns: the record range label fills the left half and the buttons sit
    // right-aligned in the right half.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Columns 0 to 2 are Date, User and Quantity Allocated. A full model change discards these
   * widths, so every load calls this method again.
   */
  private void setColumnSizes() {
    TableColumn column = null;

    column = posKitStockAllocationHistoryTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(100);
    column = posKitStockAllocationHistoryTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(200);
    column = posKitStockAllocationHistoryTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(120);
  }

  private void setColumnCells() {
    // All header cells share one header renderer, so the tooltip and centring apply to every
    // heading. The instanceof check skips this when the look and feel supplies a renderer of
    // another type.
    TableCellRenderer headerRenderer = posKitStockAllocationHistoryTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("POS Kit Stock Allocation History");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    // Each column gets its own renderer instance so that it can carry its own tooltip and
    // alignment: dates centred, user names left, quantities right.
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    posKitStockAllocationHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    posKitStockAllocationHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Quantity allocated");
    renderer.setHorizontalAlignment(JLabel.RIGHT);
    posKitStockAllocationHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
  }

  /**
   * Scrolls so that the top-left corner of the row's first cell sits at the top of the viewport,
   * then repaints the frame held in Params.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = posKitStockAllocationHistoryTableScrollPane.getViewport();

    Rectangle rect = posKitStockAllocationHistoryTable.getCellRect(row, 0, true);

    viewport.setViewPosition(rect.getLocation());

    Params.frame.repaint();
  }

  private void editCell(final int row, final int column) {
    // invokeLater defers the selection and the edit until the current event has finished. The cast
    // requires the cell editor to be a DefaultCellEditor; its component gets the focus so that
    // typing goes into the editor.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        posKitStockAllocationHistoryTable.clearSelection();
        posKitStockAllocationHistoryTable.addRowSelectionInterval(row, row);
        posKitStockAllocationHistoryTable.editCellAt(row, column);
        posKitStockAllocationHistoryTable.requestFocus();
        ((DefaultCellEditor) posKitStockAllocationHistoryTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  public void init() {
  }

  public void clear() {
    // With the ID zeroed and the model empty there is nothing to page through, so the navigation
    // controls are hidden, not just disabled.
    posKitStockID = 0L;
    posKitStockAllocationHistoryModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * Stores both IDs that the model's queries read, then reloads from the first page with the
   * current sort.
   */
  public void find(long posKitStockID, long posStockID) {
    this.posKitStockID = posKitStockID;
    this.posStockID = posStockID;
    find();
  }

  private void find() {
    try {
      // A failed load shows its message and the method carries on; the model then holds whatever
      // rows were read before the failure, often none.
      posKitStockAllocationHistoryModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();

    // With no rows the navigation is hidden. Otherwise the first row is selected, and back stays
    // disabled because the page starts at record 1.
    if (posKitStockAllocationHistoryModel.getRowCount() < 1) {
      posKitStockAllocationHistoryModel.clear();
      posKitStockAllocationHistoryModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    } else {
      posKitStockAllocationHistoryTable.addRowSelectionInterval(0, 0);
      posKitStockAllocationHistoryTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);
      // Forward is enabled only when the first page did not reach the end, for example when more
      // than 200 records match.
      if (!posKitStockAllocationHistoryModel.getEndOfRecords()) {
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
   * True once setValueAt has changed any row since the last load or clear.
   */
  public boolean modified() {
    return posKitStockAllocationHistoryModel.modified();
  }

  /**
   * Holds one page of formatted rows and the paging counters. firstRecordSetRow and
   * lastRecordSetRow are the 1-based positions of the page's first and last records in the sorted
   * result, and numCurrentSetRows is the page's row count. Each page is read by running the full
   * query again and skipping the earlier rows.
   */
  class POSKitStockAllocationHistoryModel extends AbstractTableModel {

    String                  query;
    String                  countQuery;
    ResultSet               resultSet;
    String[]                columnNames        = { "Date", "User", "Quantity Allocated" };
    /**
     * rows and keys grow together, one entry per loaded record; loadRecordSet leaves each key
     * vector empty.
     */
    Vector<Vector<Object>>         rows               = new Vector<Vector<Object>>();
    Vector<Vector<Object>>         keys               = new Vector<Vector<Object>>();
    Vector<Integer>                modifiedRows       = new Vector<Integer>();
    boolean                 endOfRecords       = false;
    int                     firstRecordSetRow  = 1;
    int                     lastRecordSetRow   = 0;
    int                     numRecords         = 0;
    int                     numCurrentSetRows  = 0;
    /**
     * Page size: loadRecordSet stops after this many rows.
     */
    int                     numRecordSetRows   = 200;

    public POSKitStockAllocationHistoryModel() {
    }

    /**
     * Builds the page and count queries from the outer posKitStockID and sort fields, refreshes
     * the total, then resets the counters and loads the first page.
     */
    public void executeQuery() throws Exception {
      query = " select tblPOSKitStockAllocation.AllocationDate," +
              "        tblUser.UserName," +
              "        tblPOSKitStockAllocation.QuantityAllocated " +
              "from   tblPOSKitStockAllocation " +
              "left join tblUser on " +
              "    tblUser.UserID = tblPOSKitStockAllocation.UserID " +
              "where  tblPOSKitStockAllocation.POSKitStockID = " + posKitStockID;

      countQuery = " select count(*) " +
                   "from   tblPOSKitStockAllocation " +
                   "left join tblUser on " +
                   "    tblUser.UserID = tblPOSKitStockAllocation.UserID " +
                   "where  tblPOSKitStockAllocation.POSKitStockID = " + posKitStockID;

      // Only model columns 0 to 2 add an order by clause; sortDirection is always asc or desc, as
      // set by the header handler.
      if (sortColumn == 0) query = query + " order by tblPOSKitStockAllocation.AllocationDate " + sortDirection;
      if (sortColumn == 1) query = query + " order by tblUser.UserName " + sortDirection;
      if (sortColumn == 2) query = query + " order by tblPOSKitStockAllocation.QuantityAllocated " + sortDirection;

      // A failed count is reported here and loading goes on; numRecords keeps its previous value,
      // which appears only in the label.
      try {
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      // These resets must come before nextRecordSet: a leftover endOfRecords would make it return
      // at once, and a leftover lastRecordSetRow would make it skip that many rows.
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
     * Stores the total number of matching allocations in numRecords, which the label shows as [of
     * N]. SQL errors are rethrown with the SQL state and vendor code added.
     */
    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    public void nextRecordSet() throws Exception {
      if (endOfRecords) return;

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. Example: after a
      // first page of 200, lastRecordSetRow is 200, so 200 rows are skipped and firstRecordSetRow
      // ends at 201.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        }
      }

      try {
        // loadRecordSet adds one to lastRecordSetRow for each row it reads, so afterwards that
        // counter marks the last record of the new page.
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }
      resultSet.close();
    }

    public void previousRecordSet() throws Exception {
      if (firstRecordSetRow == 1) return;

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
        // The start target is lastRecordSetRow minus the current page and one full page. Example
        // with 350 records: while showing 201 to 350 (150 rows), 350 - (150 + 200) = 0, so no rows
        // are skipped, firstRecordSetRow stays 1 and lastRecordSetRow becomes 0 before rows 1 to
        // 200 are read.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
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

    /**
     * Reads at most numRecordSetRows (200) rows from the open resultSet into new row vectors.
     * endOfRecords is set when the result set runs out during this read, or when no row follows
     * a full page.
     */
    private void loadRecordSet() throws Exception {
      // One date field and one number field are reused for every row to turn database values into
      // display text in the configured date format.
      LightDateField allocationDate = new LightDateField();
      allocationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightNumberField quantityAllocated = new LightNumberField();

      Vector<Object> newRow;
      Vector<Object> newKey;

      numCurrentSetRows = 0;
      while (true) {
        // If the rows run out before the page is full, the end is marked and forward becomes
        // disabled.
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }

        allocationDate.setDate(resultSet.getDate(1));
        String userName = resultSet.getString(2);
        quantityAllocated.setNumber(resultSet.getInt(3));

        // The left join gives a null user name when no user row matches.
        if (userName != null) userName = userName.trim();

        // With a stock ID set, the recorded quantity counts kits. It is converted to units by
        // finding this stock's product, the kit behind posKitStockID and that product's quantity
        // per kit. Example: 3 kits at 4 units each shows 12.
        if (posStockID != 0) {
          try {
            long productID = 0;
            long posKitID = 0;
            int kitQuantity = 0;
            ResultSet resultSet2 = null;

            String query2 = " select ProductID " +
                            "from   tblPOSStock " +
                            "where  ID = " + posStockID;
            // These lookups use db_statement2 so that the outer resultSet stays open; under JDBC,
            // running another query on the same statement closes that statement's current result
            // set.
            resultSet2 = Params.db_statement2.executeQuery(query2);
            if (resultSet2.next()) productID = resultSet2.getLong(1);
            resultSet2.close();

            query2 = " select POSKitID " +
                     "from   tblPOSKitStock " +
                     "where  ID = " + posKitStockID;
            resultSet2 = Params.db_statement2.executeQuery(query2);
            if (resultSet2.next()) posKitID = resultSet2.getLong(1);
            resultSet2.close();

            query2 = " select Quantity " +
                     "from   tblPOSKitItem " +
                     "where  POSKitID = " + posKitID + " " +
                     "and    ProductID = " + productID;
            resultSet2 = Params.db_statement2.executeQuery(query2);
            if (resultSet2.next()) kitQuantity = resultSet2.getInt(1);
            resultSet2.close();

            // If the kit item lookup finds no row, or a quantity of 0 or less, the quantity is
            // shown as recorded.
            if (kitQuantity > 0) {
              quantityAllocated.setNumber(quantityAllocated.getNumber() * kitQuantity);
            }

          } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
        }

        // Create a new vector for the row
        newRow = new Vector<Object>();
        // Values are stored as formatted text, which is why getColumnClass reports String for each
        // column.
        newRow.addElement(allocationDate.getText());
        newRow.addElement(userName);
        newRow.addElement(quantityAllocated.getText());
        rows.addElement(newRow);

        // Create a new vector for keys
        newKey = new Vector<Object>();
        keys.addElement(newKey);

        numCurrentSetRows++;
        lastRecordSetRow++;

        // On a full page one more row is read only to learn whether more exist. That row is not
        // kept: the result set is closed and the next page runs the query again.
        if (numCurrentSetRows == numRecordSetRows) {
          if (!resultSet.next()) endOfRecords = true;
          break;
        }
      }
      try {
        // With a null event, JTable treats the whole structure as changed and rebuilds its
        // columns, so callers apply the widths and renderers again afterwards.
        fireTableChanged(null); // notify everyone that we have a new table load in
      } catch (Exception e) {
      }

      // Shows the 1-based range of this page and the total from the count query, for example
      // Records 201 to 350 [of 350].
      navigateLabel.setText("Records " +
                            getFirstRecordSetRow() + " to " +
                            getLastRecordSetRow() +
                            " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Empties the page but leaves the paging counters alone; the next find resets them.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        fireTableChanged(null); // notify everyone that we have a new table load in
      } catch (Exception e) {
      }
    }

    public void addRow(int rowId) {
    }

    public void deleteRow(int rowId) throws Exception {
    }

    public void save() throws Exception {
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
     * Returns the total from the count query, not the page size.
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

    public Class getColumnClass(int column) {

      if (column == 0) return String.class;
      if (column == 1) return String.class;
      if (column == 2) return String.class;

      return Object.class;
    }

    public boolean isCellEditable(int row, int column) {
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {

      // Save rows with changes
      if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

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
  }
}
