/*
 * Shows accrual item invoices in a read-only, sortable table that is filled one page of up to 200
 * rows at a time from the database through Params.db_statement. The panel keeps the search state:
 * whereClause, sortColumn and sortDirection. The inner model reads that state whenever
 * executeQuery builds its SQL. Clicking a header or running a new search re-runs the query from
 * the first page. The back and forward buttons page through the results, and each page is fetched
 * by running the query again and stepping the cursor past the earlier rows. A double-click or
 * Enter opens AccrualItemDetails for a row, and that dialog calls previousRecord and nextRecord to
 * move the table selection one row at a time.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

/**
 * Implements KeyListener so that Enter typed on the panel goes to the global find action; the
 * table's own Enter key is handled separately in resultsTable.
 */
class AccrualLog extends JPanel implements KeyListener
{
   /**
    * The model must exist before the JTable is built so that the table binds to it; field
    * initialisers run before the constructor body, so resultsTable can use both.
    */
   private AccrualLogModel accrualLogModel = new AccrualLogModel();

   private JTable accrualLogTable = new JTable(accrualLogModel);
   private JScrollPane accrualLogTableScrollPane = new JScrollPane(accrualLogTable);

   private JButton navigateBack;
   private JButton navigateForward;

   private JLabel navigateLabel = new JLabel();

   /**
    * Created on the first find() and reused afterwards, so the same search dialog object is shown
    * each time.
    */
   private AccrualLogSearchDetails accrualLogSearchDetails;

   /**
    * Appended as-is to both the data query and the count query with no separator, so it must carry
    * its own leading space and keyword; null means no filter.
    */
   private String whereClause = null;

   /**
    * Model column index used for the SQL order by; the default is column 1 (invoice date)
    * descending, so the latest invoices come first.
    */
   private int sortColumn = 1;
   private String sortDirection = "desc";

   private KeyEvent lastKeyEvent;

   /**
    * Minimum selected row as reported by the selection listener; it becomes -1 when the selection
    * is emptied, for example after a reload or clearSelection.
    */
   private int selectedRow = 0;
   private int previousSelectedRow = 0;

   AccrualLog()
   {
      resultsTable();

      // Creates navigateBack and navigateForward; clear() and accrualLogSearch() use these
      // buttons, so this must run before either is called.
      JPanel navigationPanel = setupNavigationPanel();

      setLayout(new BorderLayout(0, 10));
      add(accrualLogTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);

      setBorder(new EmptyBorder(10, 5, 5, 5));
   }

   private void resultsTable()
   {
      // The viewport asks for 440x165 inside a 450x220 scroll pane; the extra height leaves room
      // for the header and scroll bar.
      accrualLogTable.setPreferredScrollableViewportSize(new Dimension(440, 165));
      accrualLogTableScrollPane.setPreferredSize(new Dimension(450, 220));

      // These are re-applied after every reload, because a null table-changed event makes JTable
      // rebuild its columns from the model and lose custom widths and renderers.
      setColumnSizes();
      setColumnCells();

      accrualLogTable.setShowHorizontalLines(false);

      // Add handler for selecting sort order
      JTableHeader th = accrualLogTable.getTableHeader();
      th.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseClicked(java.awt.event.MouseEvent e)
         {
            TableColumnModel columnModel = accrualLogTable.getColumnModel();
            // Converts the click position to a view column and then to a model column, so the sort
            // still follows the right data after a user drags columns into a new order; a click
            // past the last column gives -1, which the next test ignores.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = accrualLogTable.convertColumnIndexToModel(viewColumn);

            if (e.getClickCount() == 1 && column != -1) {
               // Clicking the current sort column toggles its direction; clicking another column
               // starts at ascending. Example: with the default of column 1 descending, clicking
               // Invoice Date gives ascending, then clicking Total Amount gives column 2
               // ascending.
               if (column == sortColumn) {
                  if (sortDirection.equals("asc"))
                     sortDirection = "desc";
                  else
                     sortDirection = "asc";
               } else {
                  sortDirection = "asc";
               }
               // Store the sort column
               sortColumn = column;
               // Call accrual log search method to update list
               accrualLogSearch();
            }
         }
      });


      // Add handler for selecting rows
      accrualLogTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e)
         {
            // Save the last selected row; it is used when handling an 'Enter' key event.
            previousSelectedRow = selectedRow;
            // Returns -1 when nothing is selected; accrualLogDetails clamps that to row 0.
            selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
         }
      });

      // Add handler to show details on 'double-click'
      accrualLogTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e)
         {
            // The first click of a double-click has already moved the selection, so selectedRow is
            // the row that was clicked.
            if (e.getClickCount() == 2) {
               try {
                  accrualLogTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  accrualLogDetails(selectedRow);
                  accrualLogTable.setCursor(Cursor.getDefaultCursor());
               } catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      // Add handler to show details on 'enter'
      accrualLogTable.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent ke)
         {
            // VK_ENTER equals the '\n' character delivered in key-typed events. JTable's
            // key-pressed binding for Enter moves the selection down a row before this event
            // arrives, so previousSelectedRow is the row the user was on when pressing Enter.
            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
               try {
                  accrualLogTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  accrualLogDetails(previousSelectedRow);
                  accrualLogTable.setCursor(Cursor.getDefaultCursor());
               } catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
   }

   private JPanel setupNavigationPanel()
   {
      // Setup navigation buttons
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22, 22));
      navigateForward.setPreferredSize(new Dimension(22, 22));
      // Both buttons start disabled; accrualLogSearch enables forward only when more rows exist
      // past the first page.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(false);

      // Setup navigation label
      navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
      navigateLabel.setForeground(Color.black);

      // Action listener for navigate back button
      navigateBack.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent ae)
         {
            try {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

               // Returns without reloading when already on the first page or when
               // saveModifications declines, leaving the current rows in place.
               accrualLogModel.previousRecordSet();

               navigateBack.setCursor(Cursor.getDefaultCursor());

               // The reload fires a structure change that rebuilds the columns and clears the
               // selection, so widths, renderers and the first-row selection are restored here.
               setColumnSizes();
               setColumnCells();
               accrualLogTable.addRowSelectionInterval(0, 0);
               accrualLogTable.requestFocus();

               // Back stays enabled only while the page does not start at record 1, and forward
               // only while the model has not reached the end of the results.
               if (accrualLogModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);

               if (accrualLogModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);

            } catch (Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Action listener for navigate forward button
      navigateForward.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent ae)
         {
            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

               accrualLogModel.nextRecordSet();

               navigateForward.setCursor(Cursor.getDefaultCursor());

               // The same restore steps as the back button, because nextRecordSet also replaces
               // every column and clears the selection.
               setColumnSizes();
               setColumnCells();
               accrualLogTable.addRowSelectionInterval(0, 0);
               accrualLogTable.requestFocus();
               if (accrualLogModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);

               if (accrualLogModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);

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
      // Two equal grid cells split the row: the record-range label on the left and the paging
      // buttons on the right.
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);

      // Return the navigation panel
      return(navPanel);
   }

   /**
    * Indexes are view positions, but the columns are rebuilt in model order after each reload, so
    * 0 to 4 here match invoice number through Sage date.
    */
   private void setColumnSizes()
   {
      TableColumn column = null;
      column = accrualLogTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(100);
      column = accrualLogTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(80);
      column = accrualLogTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(80);
      column = accrualLogTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(100);
      column = accrualLogTable.getColumnModel().getColumn(4);
      column.setPreferredWidth(80);
   }

   private void setColumnCells()
   {
      // Center the header
      TableCellRenderer headerRenderer = accrualLogTable.getTableHeader().getDefaultRenderer();
      // One header renderer is shared by every column header, so this tooltip and centring apply
      // to all of them; the instanceof test covers a look and feel that supplies some other
      // renderer type.
      if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Accrual Log");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
      }

      MyDefaultCellRenderer renderer;

      // Each column gets its own renderer instance because tooltip and alignment are stored on the
      // renderer.
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Invoice number");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualLogTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Invoice date");
      renderer.setHorizontalAlignment(JLabel.CENTER);
      accrualLogTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total amount");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualLogTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Nominal code");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualLogTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Sage date");
      renderer.setHorizontalAlignment(JLabel.CENTER);
      accrualLogTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
   }

   private void scrollRowToVisible(int row)
   {
      JViewport viewport = accrualLogTableScrollPane.getViewport();
      Rectangle rect = accrualLogTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }


   /**
    * Row -1 (no selection) is treated as row 0. Previous and next are limited to the current page,
    * not the whole result. Example: on a full 200-row page, row 0 disables previous and row 199
    * disables next.
    */
   private void accrualLogDetails(int rowID) throws Exception
   {
      if (rowID < 0)
         rowID = 0;

      // Key vector layout from loadRecordSet: 0 accrual ID as Long, 1 item ID as Integer, 2
      // invoice ID, 3 status; these casts depend on those stored types.
      long accrualID = ((Long)accrualLogModel.getKeyValueAt(rowID, 0)).longValue();
      int accrualItemID = ((Integer)accrualLogModel.getKeyValueAt(rowID, 1)).intValue();

      boolean enablePrevious = true;
      boolean enableNext = true;

      if (rowID == 0)
         enablePrevious = false;

      if (rowID == accrualLogModel.getRowCount() - 1)
         enableNext = false;

      try {
         AccrualItemDetails accrualItemDetails = new AccrualItemDetails(this, Params.frame, accrualID);
         accrualItemDetails.find(rowID, accrualItemID, enablePrevious, enableNext);
      } catch (Exception e) {
         // Rethrown unchanged so the calling mouse or key handler reports it in an error dialog.
         throw e;
      }
   }

   public Integer accrualItemAdded(Integer itemID, String product, String description, String salesType) throws Exception
   {
      return(new Integer(0));
   }

   public void accrualItemSaved(Integer rowID, Integer itemID, String product,  String description, String salesType) throws Exception
   {
   }

   /**
    * Called by the details dialog with the row it is showing. It moves the table selection up one
    * row and reloads the dialog with that row's keys. Example: 5 becomes row 4 with previous
    * enabled; 1 becomes row 0 with previous disabled. Next is always enabled because the row just
    * left lies below.
    */
   public void previousRecord(AccrualItemDetails details, Integer rowIDParam) throws Exception
   {
      int rowID = rowIDParam.intValue() - 1;

      // The selection is cleared first so exactly one row stays selected; the selection listener
      // then updates selectedRow and previousSelectedRow.
      accrualLogTable.clearSelection();
      accrualLogTable.addRowSelectionInterval(rowID, rowID);

      long accrualID = ((Long)accrualLogModel.getKeyValueAt(rowID, 0)).longValue();
      int accrualItemID = ((Integer)accrualLogModel.getKeyValueAt(rowID, 1)).intValue();
      boolean enablePrevious = true;

      if (rowID == 0)
         enablePrevious = false;

      details.find(rowID, accrualID, accrualItemID, enablePrevious, true);
   }

   /**
    * Mirror of previousRecord, moving down one row. On a full 200-row page, 198 becomes row 199,
    * which disables next because it is the last row of the page.
    */
   public void nextRecord(AccrualItemDetails details, Integer rowIDParam) throws Exception
   {
      int rowID = rowIDParam.intValue() + 1;

      accrualLogTable.clearSelection();
      accrualLogTable.addRowSelectionInterval(rowID, rowID);

      long accrualID = ((Long)accrualLogModel.getKeyValueAt(rowID, 0)).longValue();
      int accrualItemID = ((Integer)accrualLogModel.getKeyValueAt(rowID, 1)).intValue();
      boolean enableNext = true;

      if (rowID == accrualLogModel.getRowCount() - 1)
         enableNext = false;

      details.find(rowID, accrualID, accrualItemID, true, enableNext);
   }

   /** Key listener methods **********************************************/

   public void keyPressed(KeyEvent ke)
   {
   }

   public void keyReleased(KeyEvent ke)
   {
   }

   public void keyTyped(KeyEvent ke)
   {
      // Panel-level Enter starts a new find through the global navigation, unlike Enter in the
      // table, which opens the details dialog.
      if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
         Params.navigation.actionFind();
      }
   }

   /***********************************************************************************************************************************
    * Controller methods
    ***********************************************************************************************************************************/

   public void init()
   {
      try {
         // Builds the default search only to take its where clause, then runs the first query with
         // it.
         AccrualLogSearch defaultSearch = new AccrualLogSearch(this, Params.frame);
         defaultSearch.init();
         whereClause = defaultSearch.getWhereClause();
         accrualLogSearch();
      } catch (Exception e) {
      }
   }

   public void clearFilter()
   {
   }

   public void clear()
   {
      // Drops the filter, so a later accrualLogSearch() with no argument returns all rows; sort
      // settings are kept. The paging controls are hidden because no page is loaded.
      whereClause = null;
      accrualLogModel.clear();

      setColumnSizes();
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   public void find()
   {
      // Created once and reused on later finds.
      if (accrualLogSearchDetails == null)
         accrualLogSearchDetails = new AccrualLogSearchDetails(this);
      accrualLogSearchDetails.show();
   }

   public void accrualLogSearch(String whereClause)
   {
      // Replaces the filter but keeps the current sort column and direction.
      this.whereClause = whereClause;
      accrualLogSearch();
   }

   public void accrualLogSearch()
   {
      // A wait cursor is set on the frame, the panel and the header. All three are reset at the
      // end, which is always reached because query errors are caught here.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      accrualLogTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try {
         // Resets paging to the first page and loads up to 200 rows; on failure the error is shown
         // and the steps below run on whatever rows the model now holds.
         accrualLogModel.executeQuery();
      } catch (Exception e) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      setColumnSizes();
      setColumnCells();

      // With no rows, the paging controls are hidden and the status line reports it. Otherwise the
      // first row is selected and focused, and back is disabled because this is the first page.
      if (accrualLogModel.getRowCount() < 1) {
         accrualLogModel.clear();
         accrualLogModel.clear();
         setColumnSizes();
         setColumnCells();

         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);

         Params.navigation.setStatus("No matching entries found");
      } else {
         accrualLogTable.addRowSelectionInterval(0, 0);
         accrualLogTable.requestFocus();

         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);

         navigateBack.setEnabled(false);
         // Forward is only switched on here, when the model reports rows beyond this page.
         if (!accrualLogModel.getEndOfRecords())
            navigateForward.setEnabled(true);
      }

      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      accrualLogTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   public void add()
   {
   }

   private void editCell(final int row,final int column)
   {
      // Start editing the cell on the event queue
      EventQueue.invokeLater(new Runnable() {
         public void run()
         {
            accrualLogTable.clearSelection();
            accrualLogTable.addRowSelectionInterval(row, row);
            accrualLogTable.editCellAt(row, column);
            accrualLogTable.requestFocus();
            ((DefaultCellEditor)accrualLogTable.getCellEditor(row, column)).getComponent().requestFocus();
         }
      });
   }

   public void save() throws Exception
   {
   }

   public void delete() throws Exception
   {
   }

   /**
    * Reports no unsaved changes; every cell is read-only because isCellEditable returns false.
    */
   public boolean modified()
   {
      return(false);
   }

   /** Called when a dialog is closed from this panel */
   public void dialogClosed()
   {
      // Gives keyboard focus back to the panel once a dialog opened from it closes.
      requestFocus();
   }

   public void refreshRows() throws Exception
   {
   }

   public Integer getStatusID()
   {
      // Reads the status from key column 3 of the selected row; this needs a selected row, since
      // Vector.elementAt throws for -1 or a row past the end.
      int accrualStatus = ((Integer)accrualLogModel.getKeyValueAt(selectedRow, 3)).intValue();

      return(new Integer(accrualStatus));
   }


   /**************************************************************************
    * Accrual log table model
    **************************************************************************/
   class AccrualLogModel extends AbstractTableModel
   {
      /**
       * Both strings are rebuilt on every executeQuery. One resultSet field is shared by the count
       * read and the page reads, and each of them closes it when done.
       */
      String query, countQuery;
      ResultSet resultSet;

      String columnNames[] = {"Invoice Number", "Invoice Date", "Total Amount", "Nominal Code", "Sage Date"};

      /**
       * Parallel lists: index i of rows holds the five display strings of row i, and index i of
       * keys holds that row's IDs and status. Both are always replaced together.
       */
      Vector rows = new Vector();
      Vector keys = new Vector();

      /**
       * Paging state. firstRecordSetRow and lastRecordSetRow are 1-based record positions for the
       * current page, numCurrentSetRows is its row count, numRecordSetRows is the page size of
       * 200, and endOfRecords is set once the cursor runs out of rows.
       */
      boolean endOfRecords = false;
      int firstRecordSetRow = 1;
      int lastRecordSetRow = 0;
      int numRecords = 0;
      int numCurrentSetRows = 0;
      int numRecordSetRows = 200;

      public AccrualLogModel()
      {
      }

      /**
       * Builds the filtered data query and count query. Ordering is added only to the data query
       * because it does not change a count, and a sortColumn outside 0 to 4 adds no order by.
       */
      public void executeQuery() throws Exception
      {
         // Setup queries
         query = " select tblAccrualItemInvoice.AccrualID, " +
                 "    tblAccrualItemInvoice.ItemID, " +
                 "    tblAccrualItemInvoice.InvoiceID, " +
                 "    tblAccrualItemInvoice.InvoiceNumber, " +
                 "    tblAccrualItemInvoice.InvoiceDate, " +
                 "    tblAccrualItemInvoice.TotalAmount, " +
                 "    tblAccrualItemInvoice.NominalCode, " +
                 "    tblAccrualItemInvoice.SageDate, " +
                 "    tblAccrual.Status " +
                 "from tblAccrualItemInvoice left join tblAccrual " +
                 "    on tblAccrual.ID = tblAccrualItemInvoice.AccrualID";

         countQuery = " select count(*) " +
                      "from tblAccrualItemInvoice left join tblAccrual " +
                      "    on tblAccrual.ID = tblAccrualItemInvoice.AccrualID";

         // Add the search where clause if required
         if (whereClause != null) {
            query = query + whereClause;
            countQuery = countQuery + whereClause;
         }

         // Sortby specified field and direction
         if (sortColumn == 0)
            query = query + " order by InvoiceNumber " + sortDirection;
         if (sortColumn == 1)
            query = query + " order by InvoiceDate " + sortDirection;
         if (sortColumn == 2)
            query = query + " order by TotalAmount " + sortDirection;
         if (sortColumn == 3)
            query = query + " order by NominalCode " + sortDirection;
         if (sortColumn == 4)
            query = query + " order by SageDate " + sortDirection;

         // A failed count is shown in a dialog but the data is still loaded; numRecords then keeps
         // its earlier value.
         try {
            // Get the total number of records
            getNumRecords();
         } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }

         // These resets must come before nextRecordSet, which returns at once while endOfRecords
         // is true and would otherwise skip the new search.
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;

         try {
            // Now execute the query again to get the actual records
            nextRecordSet();
         } catch (Exception e) {
            throw e;
         }
      }

      public void getNumRecords() throws Exception
      {
         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next())
               numRecords = resultSet.getInt(1);
            resultSet.close();
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }

      public void nextRecordSet() throws Exception
      {
         if (endOfRecords)
            return;

         // The save check comes before rows and keys are replaced, so declining it leaves the
         // current page untouched.
         if (!Params.navigation.saveModifications())
            return;

         rows = new Vector();
         keys = new Vector();

         try {
            // Running a new query on the shared Statement closes any ResultSet it produced before,
            // as JDBC requires.
            resultSet = Params.db_statement.executeQuery(query);
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // We need to reposition to the last record retrieved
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

      public void previousRecordSet() throws Exception
      {
         if (firstRecordSetRow == 1)
            return;

         if (!Params.navigation.saveModifications())
            return;

         rows = new Vector();
         keys = new Vector();

         try {
            resultSet = Params.db_statement.executeQuery(query);
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // We need to reposition to the start of the previous record set
         if (firstRecordSetRow > 1) {
            endOfRecords = false;
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            // Set to the last record before the target page; loadRecordSet then adds one for each
            // row it reads, ending at the page's last record.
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
       * One date field pair and one amount field are reused for every row, turning database values
       * into display text in the configured date and amount formats.
       */
      private void loadRecordSet() throws Exception
      {
         LightDateField invoiceDate = new LightDateField();
         LightDateField sageDate    = new LightDateField();
         LightAmountField totalAmount = new LightAmountField();

         invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         sageDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         totalAmount.setAmountFormat(Params.amountFormat);

         numCurrentSetRows = 0;

         // Reads at most one page. A shorter page, such as the 50 rows left of 450, sets
         // endOfRecords when the cursor runs out.
         for (int row = 0;row < numRecordSetRows;row++) {
            if (!resultSet.next()) {
               endOfRecords = true;
               break;
            }

            long accrualID = resultSet.getLong(1);
            int accrualItemID = resultSet.getInt(2);
            int invoiceID = resultSet.getInt(3);
            String invoiceNumber = resultSet.getString(4);
            invoiceDate.setDate(resultSet.getDate(5));
            totalAmount.setAmount(resultSet.getFloat(6));
            String nominalCode = resultSet.getString(7);
            sageDate.setDate(resultSet.getDate(8));
            int accrualStatus = resultSet.getInt(9);

            // Trims padding from these text columns; null values are kept as null.
            if (invoiceNumber != null)
               invoiceNumber = invoiceNumber.trim();
            if (nominalCode != null)
               nominalCode = nominalCode.trim();

            Vector newRow = new Vector();
            newRow.addElement(invoiceNumber);
            newRow.addElement(invoiceDate.getText());
            newRow.addElement(totalAmount.getText());
            newRow.addElement(nominalCode);
            newRow.addElement(sageDate.getText());

            rows.addElement(newRow);

            // The IDs and status stay out of the visible row but are kept by index for the details
            // dialog and getStatusID.
            Vector newKey = new Vector();
            newKey.addElement(new Long(accrualID));
            newKey.addElement(new Integer(accrualItemID));
            newKey.addElement(new Integer(invoiceID));
            newKey.addElement(new Integer(accrualStatus));

            keys.addElement(newKey);

            numCurrentSetRows++;
            lastRecordSetRow++;
         }

         // After a full page, looks one row ahead. If exactly 200 records remain, there is no next
         // row, so endOfRecords is set and forward becomes disabled. The extra row read is
         // harmless because every page runs the query again.
         if (!endOfRecords && !resultSet.next())
            endOfRecords = true;

         try {
            // A null event makes JTable treat this as a full structure change, which rebuilds its
            // columns and clears the selection; callers restore both afterwards.
            fireTableChanged(null);
         } catch (Exception e) {
         }

         // Example: the second page of 450 records reads "Records 201 to 400 [of 450]"; the last
         // figure is the total from the count query.
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
      }

      public void clear()
      {
         rows = new Vector();
         keys = new Vector();

         try {
            fireTableChanged(null);
         } catch (Exception e) {
         }
      }

      public void addRow(int rowID)
      {
         Vector newRow = new Vector();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);

         rows.insertElementAt(newRow, rowID);

         Vector newKey = new Vector();
         newKey.addElement(null);
         newKey.addElement(null);
         newKey.addElement(null);
         newKey.addElement(null);

         keys.insertElementAt(newKey, rowID);

         try {
            fireTableChanged(null);
         } catch (Exception e) {
         }
      }

      public void deleteRow(int rowID) throws Exception
      {
      }

      public int getFirstRecordSetRow()
      {
         return(firstRecordSetRow);
      }

      public int getLastRecordSetRow()
      {
         return(lastRecordSetRow);
      }

      public int getNumCurrentSetRows()
      {
         return(numCurrentSetRows);
      }

      /**
       * Returns the total record count from the count query, not the page size of 200.
       */
      public int getNumRecordSetRows()
      {
         return(numRecords);
      }

      public boolean getEndOfRecords()
      {
         return(endOfRecords);
      }

      public int getColumnCount()
      {
         return(columnNames.length);
      }

      public int getRowCount()
      {
         return(rows.size());
      }

      public String getColumnName(int column)
      {
         if (columnNames[column] != null)
            return(columnNames[column]);
         else
            return("");
      }

      /**
       * Every shown column is text because loadRecordSet stores formatted strings; ordering is
       * done in SQL, not by these classes.
       */
      public Class getColumnClass(int column)
      {
         if (column == 0)
            return(String.class);
         else if (column == 1)
            return(String.class);
         else if (column == 2)
            return(String.class);
         else if (column == 3)
            return(String.class);
         else if (column == 4)
            return(String.class);
         else
            return(Object.class);
      }

      public boolean isCellEditable(int row, int column)
      {
         return false;
      }

      /**
       * Column indexes follow the key vector layout built in loadRecordSet (0 to 3). An
       * out-of-range row makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
       */
      public Object getKeyValueAt(int aRow, int aColumn)
      {
         Vector key = (Vector)keys.elementAt(aRow);
         return(key.elementAt(aColumn));
      }

      // used to render data cells to screen
      public Object getValueAt(int aRow, int aColumn)
      {
         Vector row = (Vector)rows.elementAt(aRow);
         return(row.elementAt(aColumn));
      }

      public void setKeyValueAt(Object value, int row, int column)
      {
         Vector keyRow = (Vector)keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }

      // Adds the change to the model
      public void setValueAt(Object value, int row, int column)
      {
         // Changes one displayed value in place and notifies the table about just that cell.
         Vector dataRow = (Vector)rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
      }

   }

}
