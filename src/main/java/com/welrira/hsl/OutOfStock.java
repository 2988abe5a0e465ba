/*
 * Shows and edits the out-of-stock items for one sales order as a four-column Swing table, with
 * paging controls below it. The inner table model loads rows from tblOutOfStockItem, left-joined
 * to tblProduct, in sets of at most 500. Alongside the displayed values it keeps a parallel list
 * of database keys and the indexes of rows changed since the last load or save. The outer panel
 * passes user actions to the model: header clicks change the sort and reload, the arrow buttons
 * page through sets, and add, delete and save change the list. The model reads salesOrderID from
 * the panel, so find(long) or save(long) must set it before any query runs.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Swing panel that holds the out-of-stock table and its navigation bar, and handles the actions
 * that load, add, delete and save items for the current sales order.
 */
class OutOfStock extends JPanel {
  /**
   * Kept as passed to the constructor; nothing in this class reads it back.
   */
  private Object      parent;
  /**
   * Owner of every error, confirmation and editor dialog this panel opens.
   */
  private JFrame      parentFrame;

  /**
   * Sales order whose items are shown. It is put straight into every query, update and delete
   * built by the model; 0 after clear().
   */
  private long        salesOrderID;

  /**
   * The model is created before the table and the table before the scroll pane, because each field
   * initialiser uses the one above it.
   */
  private OutOfStockModel outOfStockModel = new OutOfStockModel();
  private JTable          outOfStockTable = new JTable(outOfStockModel);
  private JScrollPane     outOfStockTableScrollPane = new JScrollPane(outOfStockTable);

  /**
   * Both arrow buttons are created in setupNavigationPanel, so they stay null until the
   * constructor has run.
   */
  private JButton     navigateBack;
  private JButton     navigateForward;
  /**
   * Shows the current set as "Records first to last [of total]"; loadRecordSet sets the text.
   */
  private JLabel      navigateLabel = new JLabel();

  /**
   * Model column whose database field orders the query; changed by header clicks and read by
   * executeQuery.
   */
  private int         sortColumn = 0;
  /**
   * Either "asc" or "desc", appended as-is to the order by clause.
   */
  private String      sortDirection = "asc";

  /**
   * Key event seen most recently by a number-cell editor; it is set to null again once a Tab has
   * been handled.
   */
  private KeyEvent    lastKeyEvent;
  /**
   * Lowest selected row index, kept by the selection listener; -1 while nothing is selected.
   */
  private int         selectedRow = 0;
  private int         previousSelectedRow = 0;

  /**
   * The product chooser opened by add(); kept so that a second add() can close the first one.
   */
  private ChooseProduct chooseProduct;


  /**
   * Builds the table and navigation bar, then places the table in the centre and the navigation
   * bar along the bottom.
   */
  OutOfStock(Object parent,
	             JFrame parentFrame) {
	  this.parent = parent;
    this.parentFrame = parentFrame;

    resultsTable();

    JPanel navPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0,0));
    add(navPanel,BorderLayout.SOUTH);

    add(outOfStockTableScrollPane,BorderLayout.CENTER);
  }


  /**
   * Sets the table's size, fonts and row height and installs the header-click sort listener and
   * the selection tracker.
   */
  private void resultsTable() {
    outOfStockTable.setPreferredScrollableViewportSize(new Dimension(360,50));
    setColumnSizes();
    setColumnCells();

    outOfStockTable.setShowHorizontalLines(false);
    // Rows are made twice the default height so the multi-line description renderer has room for a
    // second line.
    outOfStockTable.setRowHeight(outOfStockTable.getRowHeight() * 2);
    outOfStockTable.setFont(outOfStockTable.getFont().deriveFont(11f));

   JTableHeader th = outOfStockTable.getTableHeader();
   // A single click on a header sorts by that column: clicking the current sort column flips its
   // direction, and clicking another column sorts it ascending. For example, with column 0
   // ascending, a click on column 0 gives descending, and a later click on column 2 gives
   // CasesRequested ascending.
   th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel tcm = outOfStockTable.getColumnModel();
        int viewColumn = tcm.getColumnIndexAtX(e.getX());
        // The view index is converted to a model index so that sorting still follows the right
        // column if the user has dragged columns into a new order.
        int column = outOfStockTable.convertColumnIndexToModel(viewColumn);

        // getColumnIndexAtX gives -1 for a click past the last column, and that click is ignored.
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
          // Sorting is done by the database, so a new sort runs the whole query again and returns
          // to the first set of records.
          find();
        }
      }
    });

    // Records the previous and current lowest selected row each time the selection changes.
    outOfStockTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        previousSelectedRow = selectedRow;
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

  }


  /**
   * Creates the back and forward buttons and the record-count label and lays them out in a
   * two-cell grid, label on the left and buttons on the right.
   */
  private JPanel setupNavigationPanel() {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);

    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");

    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));

    // Both buttons start disabled; find() turns forward on when more records remain past the first
    // set.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Loads the previous set, selects its first row, then enables back only if the set does not
    // begin at record 1, and enables forward unless the end of the records has been reached.
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          outOfStockModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          // previousRecordSet ends with a full table-changed event, which makes JTable clear its
          // selection, so row 0 is selected again here.
          outOfStockTable.addRowSelectionInterval(0,0);
          outOfStockTable.requestFocus();
          if (outOfStockModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (outOfStockModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch(Exception e) {
          JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Loads the next set and updates both buttons the same way as the back button does.
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          outOfStockModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          outOfStockTable.addRowSelectionInterval(0,0);
          outOfStockTable.requestFocus();
          if (outOfStockModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (outOfStockModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch(Exception e) {
          JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }


  /**
   * Sets the preferred widths for the four columns. JTable rebuilds its columns whenever the model
   * fires a table-changed event with a null event, so this runs again after each reload.
   */
  private void setColumnSizes() {
    TableColumn column = null;

    column = outOfStockTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(60); // Product Code

    column = outOfStockTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(160); // Description

    column = outOfStockTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(70); // Cases Requested

    column = outOfStockTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(70); // Bottles Requested
  }


  /**
   * Installs the header renderer settings and each column's renderer and editor. As with the
   * widths, a null table-changed event rebuilds the columns and drops these, so callers run this
   * again after each reload.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer = outOfStockTable.getTableHeader().getDefaultRenderer();
    // The header tooltip and centring are set only when the look and feel's header renderer is a
    // DefaultTableCellRenderer.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Out Of Stock Items");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer numberRenderer = null;

    numberRenderer = new MyDefaultCellRenderer();
    numberRenderer.setToolTipText("Product code");
    numberRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    outOfStockTable.getColumnModel().getColumn(0).setCellRenderer(numberRenderer);

    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false,false);
    multiLineRenderer.setToolTipText("Product description");
    outOfStockTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
    // The description column gets a multi-line renderer and a matching multi-line editor, so long
    // descriptions wrap instead of being cut off.
    MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame,"Product Description",false,false);
    outOfStockTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);

    numberRenderer = new MyDefaultCellRenderer();
    numberRenderer.setToolTipText("Cases requested");
    numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    outOfStockTable.getColumnModel().getColumn(2).setCellRenderer(numberRenderer);

    // Cases column editor is a NumberField wrapped in a CellEditor; a single click is enough to
    // start editing.
    NumberField casesRequested = new NumberField();
    CellEditor editor = new CellEditor(casesRequested);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;

        // Tab is consumed so the table does not move focus by itself, and editing moves to the
        // bottles column of the selected row, with or without Shift.
        if (ke !=null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(outOfStockTable.getSelectedRow(),3);
          } else {
            editCell(outOfStockTable.getSelectedRow(),3);
          }
          lastKeyEvent = null;
        }
      }
    });
    outOfStockTable.getColumnModel().getColumn(2).setCellEditor(editor);

    numberRenderer = new MyDefaultCellRenderer();
    numberRenderer.setToolTipText("Bottles requested");
    numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    outOfStockTable.getColumnModel().getColumn(3).setCellRenderer(numberRenderer);

    // The bottles column uses its own NumberField editor, built the same way as the one for cases.
    NumberField bottlesRequested = new NumberField();
    editor = new CellEditor(bottlesRequested);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;

        // Tab here goes back to the cases column of the selected row, so Tab moves editing between
        // the two quantity cells.
        if (ke !=null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(outOfStockTable.getSelectedRow(),2);
          } else {
            editCell(outOfStockTable.getSelectedRow(),2);
          }
          lastKeyEvent = null;
        }
      }
    });
    outOfStockTable.getColumnModel().getColumn(3).setCellEditor(editor);
  }


  /**
   * Scrolls so that the given row's top-left corner becomes the viewport's top-left corner,
   * putting the row at the top of the visible area. For example, with the doubled row height the
   * row's y position is its index times that height.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = outOfStockTableScrollPane.getViewport();
    Rectangle rect = outOfStockTable.getCellRect(row,0,true); // find location of row
    viewport.setViewPosition(rect.getLocation());             // scroll row to be visible
    Params.frame.repaint();
  }

  /**
   * Starts editing one cell later on the event queue, after the current key event has been fully
   * processed, then selects only that row and gives keyboard focus to the editor's component.
   */
  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        outOfStockTable.clearSelection();
        outOfStockTable.addRowSelectionInterval(row,row);
        outOfStockTable.editCellAt(row,column);
        outOfStockTable.requestFocus();
        ((DefaultCellEditor)outOfStockTable.getCellEditor(row,column)).getComponent().requestFocus();
      }
    });
  }


  public void init() {}


  /**
   * Forgets the sales order, empties the model and hides the navigation bar; this method does not
   * touch the database.
   */
  public void clear() {
    salesOrderID = 0;

    outOfStockModel.clear();
    setColumnSizes();
    setColumnCells();

    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }


  /**
   * Makes oid the current sales order, then loads its first set of items.
   */
  public void find(long oid) {
    salesOrderID = oid;
    find();
  }


  /**
   * Runs the query and reapplies column settings. With no rows the navigation bar is hidden;
   * otherwise the first row is selected and focused, back is disabled and forward is enabled when
   * more records remain. A query error is shown in a dialog and the method then goes on with
   * whatever the model holds.
   */
  private void find() {
    try {
      outOfStockModel.executeQuery();
    } catch(Exception e) {
     JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();

    // Any empty result hides the whole navigation bar, so the label and arrows appear only when
    // there is something to page through.
    if (outOfStockModel.getRowCount() < 1) {
      outOfStockModel.clear();
      outOfStockModel.clear();
      setColumnSizes();
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    } else {
      outOfStockTable.addRowSelectionInterval(0,0);
      outOfStockTable.requestFocus();

      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);

      navigateBack.setEnabled(false);
      if (!outOfStockModel.getEndOfRecords()) {
        navigateForward.setEnabled(true);
      }
    }
  }


  /**
   * Ends any cell edit so the typed value reaches the model, closes the chooser opened last time,
   * and opens a new one, so only one chooser is open at a time.
   */
  public void add() {
    if (outOfStockTable.isEditing()) {
      outOfStockTable.getCellEditor().stopCellEditing();
    }
    if (chooseProduct != null) {
      chooseProduct.close();
    }
    chooseProduct = new ChooseProduct(this,parentFrame,8,0L,0,0L);
  }


  /**
   * For each product ID it reads the product code and description and inserts a new row just below
   * the selected row, or at the top when nothing is selected. The new row becomes selected, so the
   * next product goes below it. For example, with row 2 selected and two IDs, the first goes in at
   * row 3 and the second at row 4. An ID with no product row still gets a row, with null code and
   * description.
   */
  public void showProduct(Vector<Long> productIDs) throws Exception {
    for (int i=0; i<productIDs.size(); i++) {
      long productID = productIDs.elementAt(i).longValue();
      String productCode = null;
      String description = null;

      String query = " select ProductCode," +
                     "        Description" +
                     " from   tblProduct" +
                     " where  ID = " + productID;

      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) {
          productCode = resultSet.getString(1);
          description = resultSet.getString(2);
          if (productCode != null) {
            productCode = productCode.trim();
          }
          if (description != null) {
            description = description.trim();
          }
        }
        resultSet.close();
      } catch (SQLException ex) {
        // The SQL error is rethrown as a plain Exception whose message also holds the SQL state
        // and vendor error code; the model's database methods use the same format.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      int rowId = 0;

      if (outOfStockTable.getSelectedRowCount() > 0) {
        rowId = outOfStockTable.getSelectedRow();
        rowId++;
      }
      // addRow marks the new row as modified, and setValueAt below marks it again without
      // duplicating it, so save() will insert it.
      outOfStockModel.addRow(rowId);
      // The product ID goes in key column 1. Key column 0, the item ID, stays null until save()
      // assigns one.
      outOfStockModel.setKeyValueAt(new Long(productID),rowId,1);
      outOfStockModel.setValueAt(productCode,rowId,0);
      outOfStockModel.setValueAt(description,rowId,1);
      setColumnSizes();
      setColumnCells();

      // addRow fired a full table change, which cleared the selection, so the new row is selected
      // explicitly before scrolling it into view.
      outOfStockTable.addRowSelectionInterval(rowId,rowId);
      scrollRowToVisible(rowId);
    }
  }


  /**
   * Makes oid the current sales order, then writes pending changes. New rows are inserted under
   * this ID.
   */
  public void save(long oid) throws Exception {
    salesOrderID = oid;
    save();
  }


  /**
   * Any cell edit is stopped first so its value is in the model before saving. When the model
   * throws, the exception reaches the caller before the column settings are reapplied.
   */
  private void save() throws Exception {
    if (outOfStockTable.isEditing()) {
      outOfStockTable.getCellEditor().stopCellEditing();
    }

    try {
      outOfStockModel.save();
    } catch (Exception e) {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
  }


  /**
   * After the user confirms, it deletes each selected row from the model and the database, then
   * commits. Without a selection it throws "No Row Selected". When the commit fails, a rollback is
   * tried and an error dialog is shown; that failure is not thrown to the caller.
   */
  public void delete() throws Exception {
    int option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.YES_OPTION) {
      return;
    }

    int rowId = 0;

    if (outOfStockTable.getSelectedRowCount() > 0) {
      rowId = outOfStockTable.getSelectedRow();
      int[] selectRows = outOfStockTable.getSelectedRows();
      // Rows are deleted from the highest index down, so removing one row never shifts the index
      // of a row still waiting to be deleted. For example, with rows 1 and 3 selected, row 3 goes
      // first and row 1 is still at index 1.
      for (int i=outOfStockTable.getSelectedRowCount()-1; i>=0; i--) {
        rowId = selectRows[i];
        try {
          outOfStockModel.deleteRow(rowId);
        } catch (Exception e) {
          throw e;
        }
        // After each deletion the row above the deleted one is selected, or row 0 when the first
        // row was deleted. The indexes still to be deleted come from the array read before the
        // loop, so this new selection does not change them.
        if (outOfStockModel.getRowCount() > 0) {
          outOfStockTable.clearSelection();
          if (rowId == 0) {
            outOfStockTable.addRowSelectionInterval(0,0);
          } else {
            outOfStockTable.addRowSelectionInterval(rowId-1,rowId-1);
          }
        }
      }

      // commit the deletions
      try {
        Params.db.commit();
      } catch(Exception ce) {
        try {
          // Errors from the rollback are ignored so that the commit failure is still reported.
          Params.db.rollback();
        } catch(SQLException e) {}
        JOptionPane.showMessageDialog(parentFrame,
                                      "Could not commit the transaction\n"+ce.getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
    } else {
      throw new Exception("No Row Selected");
    }
  }


  /**
   * True while any row has changes that have not been saved.
   */
  public boolean modified() {
    return outOfStockModel.modified();
  }


  public int getRowCount() {
    return outOfStockModel.getRowCount();
  }


  /**
   * Table model holding one set of out-of-stock rows. Each row is a four-element Vector of product
   * code, description, cases text and bottles text. keys holds, at the same index, the item ID as
   * an Integer (null before the first save) and the product ID as a Long. modifiedRows lists, as
   * Integers, the row indexes that save() must write. The firstRecordSetRow and lastRecordSetRow
   * counters hold the 1-based position of the current set in the full query result.
   */
  class OutOfStockModel extends AbstractTableModel {
    String    query;
    String    countQuery;
    ResultSet resultSet;

    /**
     * Header labels are HTML so each title is centred and drawn in a smaller font.
     */
    public String[] columnNames = {
                     "<html><div align=\"center\"><small>Product Code</small></div></html>",
                     "<html><div align=\"center\"><small>Description</small></div></html>",
                     "<html><div align=\"center\"><small>Cases Requested</small></div></html>",
                     "<html><div align=\"center\"><small>Bottles Requested</small></div></html>"
                   };

    Vector        rows = new Vector();
    Vector        keys = new Vector();
    Vector        modifiedRows = new Vector();  // for saving
    /**
     * Set to true once a read finds no further row; the forward button and nextRecordSet both
     * check it.
     */
    boolean       endOfRecords = false;

    int           firstRecordSetRow = 1;
    int           lastRecordSetRow = 0;
    int           numRecords = 0;
    int           numCurrentSetRows = 0;
    /**
     * Largest number of rows loaded into one set.
     */
    int           numRecordSetRows = 500;

    public OutOfStockModel() {
    }


    /**
     * Builds the item query for the current sales order, ordered by the current sort column and
     * direction, and a matching count query. It then resets the paging counters and loads the
     * first set. The reset has to come first, because nextRecordSet does nothing once endOfRecords
     * is true and only skips rows when lastRecordSetRow is above zero.
     */
    public void executeQuery() throws Exception {
      query = " select tblOutOfStockItem.ID," +
              "        tblProduct.ID," +
              "        tblProduct.ProductCode," +
              "        tblProduct.Description," +
              "\t tblOutOfStockItem.CasesRequested," +
              "\t tblOutOfStockItem.BottlesRequested" +
              " from   tblOutOfStockItem" +
              " left join tblProduct on" +
              "     tblProduct.ID = tblOutOfStockItem.ProductID" +
              " where\t tblOutOfStockItem.SalesOrderID = " + salesOrderID;

      countQuery = " select count(*)" +
                   " from   tblOutOfStockItem" +
                   " left join tblProduct on" +
                   "     tblProduct.ID = tblOutOfStockItem.ProductID" +
                   " where  tblOutOfStockItem.SalesOrderID = " + salesOrderID;

      // Only sort columns 0 to 3 add an order by clause; any other value leaves the database's own
      // order.
      if (sortColumn == 0) query = query + " order by tblProduct.ProductCode " + sortDirection;
      if (sortColumn == 1) query = query + " order by tblProduct.Description " + sortDirection;
      if (sortColumn == 2) query = query + " order by tblOutOfStockItem.CasesRequested " + sortDirection;
      if (sortColumn == 3) query = query + " order by tblOutOfStockItem.BottlesRequested " + sortDirection;

      try {
        // A failed count is shown in a dialog and the load goes on, so the label then shows the
        // total from the previous count.
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }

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
     * Stores count(*) in numRecords; if no row comes back, the old value stays.
     */
    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }


    /**
     * Runs the full query again, skips the lastRecordSetRow rows already shown and loads up to 500
     * more. For example, with 1200 records: the first call loads 1 to 500, the second skips 500
     * and loads 501 to 1000, and the third skips 1000, loads 200 and sets endOfRecords.
     */
    public void nextRecordSet() throws Exception {
      if (endOfRecords) {
        return;
      }

      // The lists are replaced before the query runs, so a failed query leaves the model empty,
      // and any unsaved edits in the old set are dropped.
      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        // The loop leaves firstRecordSetRow one past the last skipped row, which is the number of
        // the first row of the new set. Skipping 500 rows leaves it at 501.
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
     * Moves back one set by running the query again and skipping everything before the previous
     * set. Going from 1001 to 1200 (200 rows) back gives 1200 - (200 + 500) = 500, so 500 rows are
     * skipped and rows 501 to 1000 are loaded. From 501 to 1000 the bound is 0, so nothing is
     * skipped and rows 1 to 500 are loaded.
     */
    public void previousRecordSet() throws Exception {
      if (firstRecordSetRow == 1) {
        return;
      }

      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (firstRecordSetRow > 1) {
        // Moving back always leaves records after the new set, so forward paging becomes possible
        // again.
        endOfRecords = false;

        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow is rewound to the row just before the new set; loadRecordSet then
        // counts it forward again as rows are read.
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
     * Reads rows from the open result set until 500 have been loaded or none remain. It appends
     * the values and keys, advances the counters, notifies the table and updates the navigation
     * label. endOfRecords is set only when a read finds no row, so a set that ends exactly on the
     * last record leaves it false until the next call finds nothing.
     */
    private void loadRecordSet() throws Exception {
      LightNumberField casesRequested = new LightNumberField();
      LightNumberField bottlesRequested = new LightNumberField();

      // max n rows each screen
      numCurrentSetRows = 0;

      do {
        if  (resultSet.next()) {
          int outOfStockID = resultSet.getInt(1);
          long productID = resultSet.getLong(2);
          String productCode = resultSet.getString(3);
          String productDescription = resultSet.getString(4);
          // Quantities pass through LightNumberField, so the table holds them as that field's
          // formatted text and not as raw numbers.
          casesRequested.setNumber(resultSet.getInt(5));
          bottlesRequested.setNumber(resultSet.getInt(6));

          // The left join gives a null code and description when an item has no matching product,
          // and getLong then returns 0 for the product ID, so trimming is done only on values that
          // are not null.
          if (productCode != null) {
            productCode = productCode.trim();
          }
          if (productDescription != null) {
            productDescription = productDescription.trim();
          }

          Vector newRow = new Vector();
          newRow.addElement(productCode);
          newRow.addElement(productDescription);
          newRow.addElement(casesRequested.getText());
          newRow.addElement(bottlesRequested.getText());
          rows.addElement(newRow);

          Vector newKey = new Vector();
          newKey.addElement(new Integer(outOfStockID));
          newKey.addElement(new Long(productID));
          keys.addElement(newKey);

          numCurrentSetRows++;
          lastRecordSetRow++;
        } else {
          endOfRecords = true;
          break;
        }
      } while (numCurrentSetRows != numRecordSetRows); // max n records each set

      try {
        // A null event tells JTable that the whole structure changed; it rebuilds the columns and
        // clears the selection. Any exception thrown by a listener is ignored.
        fireTableChanged(null); // notify everyone that we have a new table.
      } catch (Exception e) {
        // ignore
      }

      // The label shows the first and last record numbers of this set and the total from the count
      // query, for example "Records 501 to 1000 [of 1200]".
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }


    /**
     * Empties the rows, keys and pending-change list without changing the paging counters or the
     * database.
     */
    public void clear() {
      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();

      try {
        fireTableChanged(null); // notify everyone that we have a new table.
      } catch (Exception e) {
        // ignore
      }
    }


    /**
     * Inserts an empty row and key at rowId and marks the row as modified. Pending indexes at or
     * after rowId move up by one first so they still point at the same rows. For example, with
     * pending rows [2, 5], inserting at 3 gives [2, 6, 3].
     */
    public void addRow(int rowId) {
      int row;
      for (int i=0; i<modifiedRows.size(); i++) {
        row = ((Integer)modifiedRows.elementAt(i)).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1),i);
        }
      }

      Vector newRow = new Vector();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow,rowId);

      Vector newKey = new Vector();
      newKey.addElement(null);
      newKey.addElement(null);
      keys.insertElementAt(newKey,rowId);

      if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }

      try {
        fireTableChanged(null); // notify everyone that we have a new table.
      } catch (Exception e) {
      // ignore
      }
    }


    /**
     * Removes a row from the model, deleting its database record when it has an item ID, and fixes
     * the pending-change list. rowId is dropped from the list and higher indexes move down by one.
     * For example, pending rows [1, 4, 6] after deleting row 4 become [1, 5].
     */
    public void deleteRow(int rowId) throws Exception {
      try {
        // A row that has never been saved has a null key here and exists only in the table, so no
        // database delete is run for it.
        if (getKeyValueAt(rowId,0) != null) {
          int itemID = ((Integer)getKeyValueAt(rowId,0)).intValue();

          String delete = " delete from tblOutOfStockItem" +
                          " where  SalesOrderID = " + salesOrderID +
                          " and    ID = " + itemID;

          Params.db_statement.executeUpdate(delete);
          // The paging counters go down only when a stored record was deleted, so the label total
          // stays in step with the table.
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;
        }
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } catch (Exception e) {
        throw e;
      }

      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        modifiedRows.remove(new Integer(rowId));
      }

      int row;
      for (int i=0; i<modifiedRows.size(); i++) {
        row = ((Integer)modifiedRows.elementAt(i)).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1),i);
        }
      }

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // Only a rows-deleted event is fired; it does not rebuild the columns, so their widths and
      // editors stay in place.
      fireTableRowsDeleted(rowId,rowId);
    }


    /**
     * Writes each pending row: rows that already exist in the database are updated and others are
     * inserted with a new item ID. Validation runs row by row, so a failing row stops the save
     * after the earlier rows have been written. The pending list is cleared only after every row
     * succeeds, so after a failure all of them are still pending.
     */
    public void save() throws Exception {
      LightNumberField casesRequested = new LightNumberField();
      LightNumberField bottlesRequested = new LightNumberField();
      String saveStatement = "";
      int rowId;

      for (int row=0; row<modifiedRows.size(); row++) {
        rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

        // validate
        if (((String)getValueAt(rowId,0)) == null || ((String)getValueAt(rowId,0)).equals("")) {
          throw new Exception("Please select a product");
        }

        // At least one of the cases and bottles cells must be non-empty; the other is then saved
        // as zero.
        if ((((String)getValueAt(rowId,2)) == null || ((String)getValueAt(rowId,2)).equals("")) &&
            (((String)getValueAt(rowId,3)) == null || ((String)getValueAt(rowId,3)).equals("")) ) {
          throw new Exception("Please enter a number of cases and/or bottles requested");
        }

        // The product ID comes from key column 1, which every row gets from loadRecordSet or from
        // showProduct.
        long productID = ((Long)getKeyValueAt(rowId,1)).longValue();
        // Both fields are reused across rows, so they are reset to zero first. A value that is not
        // a number, or a blank entry, is then saved as zero.
        casesRequested.setNumber(0);
        bottlesRequested.setNumber(0);
        try {
          casesRequested.setNumber((String)getValueAt(rowId,2));
        } catch (Exception e) {}
        try {
          bottlesRequested.setNumber((String)getValueAt(rowId,3));
        } catch (Exception e) {}

        int itemID = 0;

        try {
          // The update path needs the item ID key to exist and its record to be found in the
          // database for this sales order; any other row is inserted.
          if (checkDBRow(rowId)) { // Record exists

            itemID = ((Integer)getKeyValueAt(rowId,0)).intValue();

            saveStatement = " update tblOutOfStockItem set" +
                            "    CasesRequested = "   + casesRequested.getNumber() + "," +
                            "\t BottlesRequested = "  + bottlesRequested.getNumber() +
                            " where\t SalesOrderID = " + salesOrderID +
                            " and\t ID = " + itemID;

            try {
              Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
              throw e;
            }

          } else {                  // New record

            // The new item ID is stored in the key before the insert runs, so later deletes and
            // saves of this row target the stored record.
            itemID = getItemID();
            setKeyValueAt(new Integer(itemID),rowId,0);

            saveStatement = " insert into tblOutOfStockItem" +
                            "   (SalesOrderID," +
                            "    ID," +
                            "    ProductID," +
                            "    CasesRequested," +
                            "    BottlesRequested)" +
                            " values (" +
                            salesOrderID + "," +
                                itemID + "," +
                                productID + "," +
                                casesRequested.getNumber() + "," +
                                bottlesRequested.getNumber() + ")";

            try {
              Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
              throw e;
            }

           }
        } catch(Exception e) {
          throw e;
        }
      }

      // reset modified vector
      modifiedRows = new Vector();
    }


    /**
     * Returns false without a query when the row has no item ID. Otherwise it looks the ID up for
     * the current sales order and returns true only if a record is found.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      int itemID;

      if (getKeyValueAt(rowId,0) == null) { // New record
        return DBrecord;                    // check is unnecessary
      }
      else {                                // Key value available - so check exists
        itemID = ((Integer)getKeyValueAt(rowId,0)).intValue();
      }

      try {
        String query = " select 0 from" +
                       "   tblOutOfStockItem" +
                       " where  SalesOrderID = " + salesOrderID +
                       " and    ID = " + itemID;

        resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) {
          DBrecord = true;
        }
        resultSet.close();

      } catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      return DBrecord;
    }


    /**
     * Gives one more than the largest item ID stored for this sales order. For example, IDs 1, 2
     * and 5 give 6. With no items, max(ID) is SQL NULL, getInt reads it as 0, and the result is 1.
     */
    private int getItemID() throws Exception {
      int itemID = 0;

      String query = " select max(ID) from" +
                     "   tblOutOfStockItem" +
                     " where  SalesOrderID = " + salesOrderID;

      try {
        resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) {
          itemID = resultSet.getInt(1);
        }
        resultSet.close();
      } catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      itemID++;

      return itemID;
    }


    /**
     * 1-based number of the first record in the current set.
     */
    public int getFirstRecordSetRow() {
      return firstRecordSetRow;
    }


    /**
     * Number of the last record loaded, which is the current set's last row.
     */
    public int getLastRecordSetRow() {
      return lastRecordSetRow;
    }


    public int getNumCurrentSetRows() {
      return numCurrentSetRows;
    }


    /**
     * Returns the total from the count query, not the 500-row set size.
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
     * Every column holds text, including the quantities, so each gets JTable's default string
     * handling.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      } else if (column == 1) {
        return String.class;
      } else if (column == 2) {
        return String.class;
      } else if (column == 3) {
        return String.class;
      } else {
        return Object.class;
      }
    }


    /**
     * Product code is read-only; description and both quantities can be edited in the table.
     */
    public boolean isCellEditable(int row, int column) {
      if (column == 0) {
        return false;
      } else {
        return true;
      }
    }


    /**
     * Reads from the current set only; row is an index within the set, not a record number.
     */
    public Object getValueAt(int aRow, int aColumn) {
      Vector row = (Vector)rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }


	  /**
	   * Column 0 is the item ID (Integer or null) and column 1 is the product ID (Long).
	   */
	  public Object getKeyValueAt(int aRow, int aColumn) {
      Vector key = (Vector)keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }


    /**
     * Marks the row as modified, formats quantity columns through LightNumberField, stores the
     * value and repaints that cell. When a quantity cannot be parsed, the error is shown and the
     * cell keeps its old value.
     */
    public void setValueAt(Object value, int row, int column) {
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }

      if (column == (2) || column == (3)) { // cases and bottles are formatted as numbers
        LightNumberField num = new LightNumberField();
        try {
          num.setNumber((String)value);
          value = num.getText();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      Vector dataRow = (Vector)rows.elementAt(row);
      dataRow.setElementAt(value,column);
      fireTableCellUpdated(row, column);
    }


    /**
     * Keys are never shown in the table, so no table event is fired here.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector keyRow = (Vector)keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }


    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false;
      } else {
        return true;
      }
    }
  }
}
