/*
 * Shows, for one POS stock item, each POS kit that holds a positive quantity of it, in a
 * two-column table that is read from the database in blocks of 200 rows. find(long) stores the
 * item id, and the inner model builds the SQL from that id and from the outer sortColumn and
 * sortDirection. The model then counts the matches and loads the first block. Header clicks change
 * the sort and reload from the first block, while the back and forward buttons make the model
 * re-run the query and skip rows to reach the neighbouring block. The model writes the outer
 * navigateLabel, and after each reload the outer panel sets column widths and renderers again
 * because the table rebuilds its columns.
 */
package com.welrira.hsl;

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
 * POS Stock items
 */
class POSStockItemKitHistory extends JPanel {

  /**
   * Holds the rows and key vectors shown in the table; the table and scroll pane below are built
   * around this same instance, so it must be created first.
   */
  private POSStockItemKitHistoryModel posStockItemKitHistoryModel = new POSStockItemKitHistoryModel();
  private JTable                posStockItemKitHistoryTable   = new JTable(posStockItemKitHistoryModel);
  private JScrollPane           posStockItemKitHistoryTableScrollPane = new JScrollPane(posStockItemKitHistoryTable);
  private JFrame                parentFrame;
  private Object                parent;
  private long                  posStockItemID;
  private JButton               navigateBack;
  private JButton               navigateForward;
  private JLabel                navigateLabel = new JLabel();
  /**
   * Model column the query orders by, with 0 for kit name and 1 for quantity; the inner model
   * reads it, so the first load is ordered by quantity, descending.
   */
  private int                   sortColumn = 1;
  /**
   * Either "asc" or "desc", appended directly into the SQL order by clause.
   */
  private String                sortDirection = "desc";
  private KeyEvent              lastKeyEvent;

  /**
   * POS Stock items constructor.
   *
   */
  POSStockItemKitHistory (Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // The table is set up before the navigation panel, but both must exist before find runs, since
    // find toggles the navigation buttons and label.
    resultsTable();

    JPanel navigationPanel      = setupNavigationPanel();

    Box workBox                 = Box.createVerticalBox();
    Box posStockItemsBox        = Box.createHorizontalBox();
    Box posStockItemsNavBox     = Box.createHorizontalBox();

    posStockItemsBox.add(posStockItemKitHistoryTableScrollPane);
    posStockItemsNavBox.add(navigationPanel);
    
    workBox.add(posStockItemsBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(posStockItemsNavBox);

    add(workBox);
  }

  /**
   * Sets up search result table.
   *
   */
  private void resultsTable () {
    posStockItemKitHistoryTable.setPreferredScrollableViewportSize(new Dimension(410,300));
    setColumnSizes();
    setColumnCells();
    posStockItemKitHistoryTable.setShowHorizontalLines(false);

    /*
    * sort
    */
    JTableHeader th = posStockItemKitHistoryTable.getTableHeader();
    // Clicking a header re-sorts on the server and reloads from the first block; the model's
    // ordering is not done in the client.
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = posStockItemKitHistoryTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = posStockItemKitHistoryTable.convertColumnIndexToModel(viewColumn);
        // A click outside any column gives -1 and is ignored. Clicking the current sort column
        // flips its direction, so Quantity desc becomes Quantity asc. Clicking another column
        // starts that column ascending.
        if(e.getClickCount()==1 && column!=-1) {
          if (column == sortColumn) {
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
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
   * Setup navigation panel.
   *
   * @return                    panel.
   */
  private JPanel setupNavigationPanel () {
    // Both buttons start disabled and are enabled only after a query shows that there are records
    // before or after the current block.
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
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Re-runs the whole query and skips forward to the block before the current one,
          // replacing the model rows.
          posStockItemKitHistoryModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());

          // The model's reload rebuilds the table columns, so widths and renderers have to be
          // applied again after every block change.
          setColumnSizes();
          setColumnCells();
          posStockItemKitHistoryTable.addRowSelectionInterval(0,0);
          posStockItemKitHistoryTable.requestFocus();

          // The back button stays usable only while the block does not start at record 1, and
          // forward stays usable only while the model has not reached the last record.
          if (posStockItemKitHistoryModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (posStockItemKitHistoryModel.getEndOfRecords() == true)
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Re-runs the query and skips past every row already shown, so the next block begins at
          // lastRecordSetRow + 1.
          posStockItemKitHistoryModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());

          setColumnSizes();
          setColumnCells();
          posStockItemKitHistoryTable.addRowSelectionInterval(0,0);
          posStockItemKitHistoryTable.requestFocus();

          if (posStockItemKitHistoryModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (posStockItemKitHistoryModel.getEndOfRecords() == true)
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    navLabelPanel.add(navigateLabel);
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);
    JPanel navPanel = new JPanel();
    // Two equal grid cells: the record range label sits on the left and the two buttons are pushed
    // to the right.
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    return navPanel;
  }

  /**
   * Set column widths.
   */
  private void setColumnSizes () {
    // Column 0 (kit name and code) gets the wider share of the 410-pixel viewport and column 1
    // (quantity) gets the rest.
    TableColumn column = null;
    column = posStockItemKitHistoryTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(300);
    column = posStockItemKitHistoryTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(110);
  }

  /**
   * Set column justification.
   */
  private void setColumnCells () {
    MyDefaultCellRenderer renderer;

    // The shared header renderer is changed in place, but only when it is a
    // DefaultTableCellRenderer, which is the usual Swing header default.
    TableCellRenderer rendererFromHeader = posStockItemKitHistoryTable.getTableHeader().getDefaultRenderer();
    if (rendererFromHeader instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) rendererFromHeader).setToolTipText("POS Stock Item Kit History");
      ((DefaultTableCellRenderer) rendererFromHeader).setHorizontalAlignment(JLabel.CENTER);
    }

    // A new renderer is made for each column, so the left alignment of the kit column and the
    // right alignment of the quantity column do not affect each other.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("POS kit");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    posStockItemKitHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Quantity allocated to the POS kit");
    renderer.setHorizontalAlignment(JLabel.RIGHT);
    posStockItemKitHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
  }

  /**
   * Scroll to row.
   *
   * @param row                 row to scroll to.
   */
  private void scrollRowToVisible (int row) {
    JViewport viewport = posStockItemKitHistoryTableScrollPane.getViewport();
    // Uses the rectangle of the row's first cell, including spacing, so the viewport's top edge
    // lines up with that row.
    Rectangle rect = posStockItemKitHistoryTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Edit cell.
   *
   * @param row                 row to edit.
   * @param column              column to edit.
   */
  private void editCell (int row, int column) {
    // Deferred to the event queue, so the selection, the editor start and the focus change take
    // place after the current event has been handled.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        posStockItemKitHistoryTable.clearSelection();
        posStockItemKitHistoryTable.addRowSelectionInterval(row,row);
        posStockItemKitHistoryTable.editCellAt(row,column);
        posStockItemKitHistoryTable.requestFocus();
        ((DefaultCellEditor)posStockItemKitHistoryTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  /**
   * Initialize.
   *
   */
  public void init () {
    // empty
  }

  /**
   * Clear.
   *
   */
  public void clear () {
    // An id of 0 is stored so that any later query built before a new find has no real item to
    // match.
    posStockItemID = 0L;
    posStockItemKitHistoryModel.clear();
    setColumnSizes();
    setColumnCells();
    // The navigation controls are hidden, not just disabled, because there is no record range to
    // show.
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * Find specific.
   *
   * @param posStockItemID      set of POS stock items for this POS stock.
   */
  public void find (long posStockItemID) {
    // The id has to be stored before the query runs, because executeQuery concatenates this field
    // into its SQL.
    this.posStockItemID = posStockItemID;
    find();
  }

  /**
   * Find.
   *
   */
  private void find () {
      // A query failure is shown to the user and the code goes on, so the table then reflects
      // whatever rows the model still holds.
      try {
        posStockItemKitHistoryModel.executeQuery();
      } catch (Exception e) {
        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // With no matching rows the model is emptied and the navigation controls are hidden.
      if (posStockItemKitHistoryModel.getRowCount() < 1) {                     // no rows found
        posStockItemKitHistoryModel.clear();
        posStockItemKitHistoryModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
      } else {
        // Selects and focuses the first row of the first block; back is disabled because a fresh
        // query always starts at record 1.
        posStockItemKitHistoryTable.addRowSelectionInterval(0,0);
        posStockItemKitHistoryTable.requestFocus();
        navigateBack.setVisible(true);
        navigateForward.setVisible(true);
        navigateLabel.setVisible(true);
        navigateBack.setEnabled(false);
        // Forward is switched on only when the first block did not reach the end of the result
        // set.
        if (posStockItemKitHistoryModel.getEndOfRecords() == false) {
          navigateForward.setEnabled(true);
        }
      }
  }

  /**
   * Add.
   *
   */
  public void add() {
    // empty
  }

  /**
   * Save.
   *
   * @exception Exception       from model.
   */
  public void save() throws Exception {
    // empty
  }

  /**
   * Delete.
   *
   * @exception Exception       from model.
   */
  public void delete() throws Exception {
    // empty
  }

  /**
   * Model modified true/false.
   *
   * @return                    true if modified, false otherwise.
   */
  public boolean modified () {
    // True only after setValueAt has changed a cell since the last block load or clear.
    return posStockItemKitHistoryModel.modified();
  }

  /**
   * Get selected table line POS kit stock id.
   *
   * @return                    selected table line POS kit stock id.
   */
  public long getSelectedPOSKitStockID () {
    // Key column 1 holds POSKitStockID, and column 0 holds the row's own ID. With no row selected,
    // getSelectedRow returns -1 and elementAt throws.
    return ((Long)posStockItemKitHistoryModel.getKeyValueAt(posStockItemKitHistoryTable.getSelectedRow(),1)).longValue();
  }
  
  /**
   * POS Stock items search table model.
   * 
   */
  class POSStockItemKitHistoryModel extends AbstractTableModel {
    /**
     * Full select with its order by; it is kept so that the paging methods can run it again and
     * skip rows.
     */
    String               	   query; 
    String               	   countQuery; 
    ResultSet               resultSet;
    String[]                columnNames    = {"POS Kit", "Quantity Allocated"};
    Vector<Vector<Object>>  rows           = new Vector<Vector<Object>>();
    /**
     * Parallel to rows by index, so each key row holds the tblPOSKitStockItem ID and the
     * POSKitStockID of the displayed row with the same index.
     */
    Vector<Vector<Object>>  keys           = new Vector<Vector<Object>>();
    Vector<Integer>         modifiedRows   = new Vector<Integer>();          // array of modified rows to update
    boolean                 endOfRecords   = false;
    /**
     * One-based position of the first record in the current block; after paging it is left equal
     * to the number of rows skipped plus one.
     */
    int                     firstRecordSetRow = 1;
    /**
     * Count of records consumed up to the end of the current block. For example, after two forward
     * loads of 200 it is 400.
     */
    int                     lastRecordSetRow  = 0;
    int                     numRecords = 0;
    /**
     * Rows in the current block, which is at most numRecordSetRows; previousRecordSet needs it to
     * step back past a short final block.
     */
    int                     numCurrentSetRows = 0;
    /**
     * Block size: the most rows that loadRecordSet reads into the model at one time.
     */
    int                     numRecordSetRows  = 200;
    
    /**
     * Constructor.
     */
    public POSStockItemKitHistoryModel () {
      // empty
    }

    /**
     * Execute query.
     * 
     * @exception Exception
     */
    public void executeQuery() throws Exception {
      
      // Only kit allocations with quantity above zero are listed. The left join keeps an
      // allocation even when no tblPOSKit row matches, and then the name and code are null.
      query = " select tblPOSKitStockItem.ID, "
            + "       tblPOSKitStockItem.POSKitStockID, "
            + "       tblPOSKit.Name, "
            + "       tblPOSKit.KitCode, "
            + "       tblPOSKitStockItem.Quantity "
            + "from   tblPOSKitStockItem left join tblPOSKit on "
            + "    tblPOSKit.ID = tblPOSKitStockItem.POSKitID "
            + "where  tblPOSKitStockItem.POSStockItemID = "+posStockItemID+" and "
            + "   tblPOSKitStockItem.Quantity > 0";
      
      // Uses the same from and where clauses as the main query, so the total shown in the label
      // matches the rows that can be paged.
      countQuery = " select count(*) "
                 + "from   tblPOSKitStockItem left join tblPOSKit on "
                 + "    tblPOSKit.ID = tblPOSKitStockItem.POSKitID "
                 + "where  tblPOSKitStockItem.POSStockItemID = "+posStockItemID+" and "
                 + "   tblPOSKitStockItem.Quantity > 0";

      // Sorting by kit uses the name and then the code in the same direction. Any other column
      // value adds no order by clause.
      if (sortColumn == 0) {
        query = query + " order by tblPOSKit.Name "+sortDirection+", tblPOSKit.KitCode "+sortDirection;
      }
      if (sortColumn == 1) {
        query = query + " order by tblPOSKitStockItem.Quantity "+sortDirection;
      }
      
      try {
        // A failed count is only reported; numRecords keeps its previous value, and the rows are
        // still loaded.
        getNumRecords();
      } catch (Exception e) {
        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Resets the paging position so that nextRecordSet reads from the first row without
      // skipping.
      firstRecordSetRow  = 1;
      lastRecordSetRow   = 0;
      endOfRecords       = false;

      try {
        nextRecordSet();
      } catch (Exception e) {
        throw e;
      }
    }

    /**
     * Get number of records.
     * 
     * @exception Exception
     */
    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
    }
    
    /**
     * Bring next block of records into model.
     * 
     * @exception Exception
     */
    public void nextRecordSet() throws Exception {
      
      // Does nothing once the last block has been loaded, which leaves the current rows and the
      // label as they are.
      if (endOfRecords == true) return;

      rows             = new Vector<Vector<Object>>();
      keys             = new Vector<Vector<Object>>();
      modifiedRows     = new Vector<Integer>();
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      // Skips the rows already shown by stepping the cursor lastRecordSetRow times. For example,
      // with 200 already shown, first ends at 201 and the next block starts at row 201.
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

    /**
     * Bring previous block of records into model.
     * 
     * @exception Exception
     */
    public void previousRecordSet() throws Exception {

      // At the first block there is nothing earlier to load, so the model is left unchanged.
      if (firstRecordSetRow == 1) return;

      rows              = new Vector<Vector<Object>>();
      keys              = new Vector<Vector<Object>>();
      modifiedRows      = new Vector<Integer>();
      
      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      if (firstRecordSetRow > 1) {
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Steps back past the current block and one full block. With 450 records and records 401
        // to 450 shown (50 rows), the limit is 450 - (50 + 200) = 200, so 200 rows are skipped and
        // the block reloads as 201 to 400. From 201 to 400 the limit is 0, so no rows are skipped
        // and the block starts at 1.
        while (firstRecordSetRow <= (lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // Sets last to the end of the skipped rows, because loadRecordSet adds one for each row it
        // reads.
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
      }
      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }
      resultSet.close();
    }

    /**
     * Load block of records into model.
     * 
     * @exception Exception
     */
    private void loadRecordSet() throws Exception {
      // A single formatting field is reused for every row; only its text is stored, so later rows
      // do not change earlier ones.
      LightNumberField           quantity = new LightNumberField();
      long                       posKitStockItemID;
      long                       posKitStockID;
      String                     posKit;
      String                     posKitCode;

      // Reads at most numRecordSetRows rows, 200 here. endOfRecords is set when the result
      // set runs dry inside this loop, or after it when no row follows a full block.
      numCurrentSetRows = 0;
      while (true) {
        if (resultSet.next() == false) {
          endOfRecords = true;
          break;
        }
        posKitStockItemID = resultSet.getLong(1);
        posKitStockID     = resultSet.getLong(2);
        posKit            = resultSet.getString(3);
        posKitCode        = resultSet.getString(4);
        // Quantity is read as an int and stored as formatted text, which is why column 1 reports
        // String.class.
        quantity.setNumber(resultSet.getInt(5));
        if (posKit != null)
          posKit = posKit.trim();
        if (posKitCode != null)
          posKitCode = posKitCode.trim();

        // A non-blank code is appended in parentheses, so a kit named "Starter" with code "S1" is
        // shown as "Starter (S1)".
        if (posKitCode != null      &&
           !posKitCode.equals("")) {
         posKit =posKit + " ("+posKitCode+")";
        }

        Vector<Object> newRow      = new Vector<Object>();
        newRow.addElement(posKit);
        newRow.addElement(quantity.getText());
        rows.addElement(newRow);
        
        // Each key row is added at the same time as its display row, which keeps the indexes of
        // the two vectors aligned.
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(new Long(posKitStockItemID));
        newKey.addElement(new Long(posKitStockID));
        keys.addElement(newKey);

        numCurrentSetRows++;
        lastRecordSetRow++;
        // Stops at a full block without consuming the next row, so the check below can look ahead.
        if (numCurrentSetRows == numRecordSetRows) break;
      }
      // Looks one row past a full block. When that row is missing, such as with exactly 200
      // matches, the end is flagged now and forward will be disabled.
      if (!endOfRecords && !resultSet.next()) {
        endOfRecords = true;
      }
      try {
        // A null event makes JTable treat the change as a structure change and rebuild its columns
        // from the model, which drops custom widths and renderers.
        fireTableChanged(null);
      } catch (Exception e) {}
      
      // Example text: "Records 201 to 400 [of 450]"; the total comes from the separate count
      // query.
      navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
    }

    /**
     * Clear all rows and keys from model.
     * 
     */
    public void clear () {
      // New vectors replace the old ones, so row indexes held elsewhere no longer point into the
      // model.
      rows              = new Vector<Vector<Object>>();
      keys              = new Vector<Vector<Object>>();
      modifiedRows      = new Vector<Integer>();
      try {
        fireTableChanged(null);
      } catch (Exception e) {}
    }

    /**
     * Add row.
     * 
     * @param rowId               -- row number
     */
    public void addRow(int rowId) {
      // empty
    }
    
    /**
     * Delete row.
     * 
     * @param rowId               -- row number
     * @exception Exception
     */
    public void deleteRow(int rowId) throws Exception {
      // empty
    }

    /**
     * Save.
     * 
     * @exception Exception       database exception
     */
    public void save() throws Exception {
      // empty
    }

    /**
     * Get first record set row.
     * 
     * @return                    first record set row.
     */
    public int getFirstRecordSetRow () {
      return firstRecordSetRow;
    }
    
    /**
     * Get last record set row.
     * 
     * @return                    last record set row.
     */
    public int getLastRecordSetRow () {
      return lastRecordSetRow;
    }
    
    /**
     * Get current number of records set rows.
     * 
     * @return                    current number of records set rows.
     */
    public int getNumCurrentSetRows () {
      return numCurrentSetRows;
    }
    
    /**
     * Get number of records.
     * 
     * @return                    number of records.
     */
    public int getNumRecordSetRows () {
      return numRecords;
    }
    
    /**
     * Get end of record.
     * 
     * @return                    end of record.
     */
    public boolean getEndOfRecords () {
      return endOfRecords;
    }
    
    /**
     * Get number of columns.
     * 
     * @return                    number of columns.
     */
    public int getColumnCount() {
      return columnNames.length;
    }

    /**
     * Get number of rows.
     * 
     * @return                    number of rows.
     */
    public int getRowCount() {
      return rows.size();
    }

    /**
     * Get column name.
     * 
     * @param column              column number.
     * @return                    column name
     */
    public String getColumnName(int column) {
      // Indexes outside the two column names throw and do not fall back to an empty string.
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    /**
     * Get column class.
     * 
     * @param column              column number.
     * @return String.class   or  Object.class
     */
    public Class getColumnClass(int column) {
      // Both visible columns hold strings, because the quantity is stored already formatted.
      if (column == 0)
        return String.class;
      else if (column == 1)
        return String.class;
      else
        return Object.class;
    }

    /**
     * Is cell editable.
     * 
     * @param row                 row number.
     * @param column              column number.
     * @return                    false.
     */
    public boolean isCellEditable(int row, int column) {
      // No cell can be edited from the table, so JTable never sends edits back through setValueAt.
      return false;
    }

    /**
     * Get value at row and column.
     * 
     * @param aRow                row number.
     * @param aColumn             column number.
     * @return                    row column contents.
     */
    public Object getValueAt(int aRow, int aColumn) {
      // Reads from the current block only, so aRow is relative to that block and not to the whole
      // result.
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Get key value at row and column.
     * 
     * @param aRow                row number.
     * @param aColumn             column number.
     * @return                    key row column contents.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Set value at row and column.
     * 
     * @param value
     * @param row                 row number.
     * @param column              column number.
     */
    public void setValueAt(Object value, int row, int column) {
      // Each row index is recorded once, no matter how many of its cells change.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }

    /**
     * Set key value at row and column.
     * 
     * @param value
     * @param row                 row number.
     * @param column              column number.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      // Changes the key in place and sends no table event, since keys are never displayed.
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * Are any table cells modified?
     *
     * @return                    true if modified, false otherwise.
     */
    public boolean modified () {
      // Reports only rows changed since the last block load or clear, because both of those reset
      // the list.
      if (modifiedRows.isEmpty())
        return false;
      else
        return true;
    }
  }
}
