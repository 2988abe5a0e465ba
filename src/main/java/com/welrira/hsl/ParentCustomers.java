/*
 * Lists parent customers, each joined with its account manager's user name and its customer
 * channel, in a read-only paged Swing table, and opens a detail dialog for a chosen row. The inner
 * table model builds the select and count SQL from the panel's where clause and sort settings and
 * runs them on the shared statement in Params. It loads up to 200 rows per page into two
 * index-aligned vectors, one for display values and one for database IDs. Header clicks and the
 * back and forward buttons reload data through the model, and the panel then reapplies column
 * widths, renderers, selection and button states. The detail dialog calls back into
 * parentCustomerAdded, parentCustomerSaved, previousRecord and nextRecord to keep the table's rows
 * and selection in step with it.
 */
package com.welrira.hsl;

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
 * Holds the table, its scroll pane and the paging controls in one panel; the KeyListener methods
 * let whatever registers this panel forward Enter to the shared navigation's find action.
 */
class ParentCustomers extends JPanel implements KeyListener
{
   /**
    * Data source for the table; its page position (first row number and end flag) decides whether
    * the back and forward buttons are enabled.
    */
   private ParentCustomersModel parentCustomersModel = new ParentCustomersModel();
   private JTable parentCustomersTable = new JTable(parentCustomersModel);
   private JScrollPane parentCustomersTableScrollPane = new JScrollPane(parentCustomersTable);
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel = new JLabel();
   private ParentCustomerSearchDetails parentCustomerSearchDetails;
   /**
    * Raw SQL fragment appended straight after the joins in both the select and the count query, so
    * it needs its own leading space and where keyword; null lists every parent customer.
    */
   private String whereClause = null;
   /**
    * Model column index that picks the order by clause in executeQuery: 0 sorts by name, 1 by
    * account manager user name, 2 by channel name; any other value leaves the query unsorted.
    */
   private int sortColumn = 0;
   /**
    * Either "asc" or "desc", appended directly into the order by clause; only the header click
    * handler changes it.
    */
   private String sortDirection = "asc";
   private KeyEvent lastKeyEvent;
   /**
    * Kept by the selection listener: selectedRow is the lowest selected index (-1 when nothing is
    * selected) and previousSelectedRow is the value selectedRow held before the latest selection
    * change.
    */
   private int selectedRow = 0;
   private int previousSelectedRow = 0;

   ParentCustomers()
   {
      // resultsTable only registers listeners; the ones that touch navigateBack and
      // navigateForward run on later user events, after setupNavigationPanel has created the
      // buttons.
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      setLayout(new BorderLayout(0, 10));
      add(parentCustomersTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10, 5, 5, 5));
   }

   private void resultsTable()
   {
      parentCustomersTable.setPreferredScrollableViewportSize(new Dimension(400, 165));
      parentCustomersTableScrollPane.setPreferredSize(new Dimension(410, 220));
      setColumnSizes();
      setColumnCells();
      parentCustomersTable.setShowHorizontalLines(false);

      JTableHeader th = parentCustomersTable.getTableHeader();
      // Clicking the current sort column flips the direction, and clicking another column sorts it
      // ascending; either way the search reruns from the first page. From the default Name asc,
      // one click on Name reloads sorted desc, and a click on Account Manager then reloads that
      // column asc.
      th.addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent e)
            {
               TableColumnModel columnModel = parentCustomersTable.getColumnModel();
               // getColumnIndexAtX gives -1 for a click past the last column and
               // convertColumnIndexToModel passes -1 through, so the column check below ignores
               // such clicks.
               int viewColumn = columnModel.getColumnIndexAtX(e.getX());
               int column = parentCustomersTable.convertColumnIndexToModel(viewColumn);
               if(e.getClickCount() == 1 && column != -1)
               {
                  if (column == sortColumn)
                  {
                     if(sortDirection.equals("asc")) sortDirection = "desc";
                     else sortDirection = "asc";
                  } else
                  {
                     sortDirection = "asc";
                  }
                  sortColumn = column;
                  parentCustomerSearch();
               }
            }
         });

      // getMinSelectionIndex gives the top row of a multi-row selection; every change moves the
      // old value into previousSelectedRow, which the Enter handler below relies on.
      parentCustomersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent e)
            {
               previousSelectedRow = selectedRow;
               selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
         });

      parentCustomersTable.addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent e)
            {
               // A double click opens the detail dialog for the row the selection listener last
               // recorded, showing a wait cursor while the dialog loads.
               if(e.getClickCount() == 2)
               {
                  try
                  {
                     parentCustomersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     parentCustomerDetails(selectedRow);
                     parentCustomersTable.setCursor(Cursor.getDefaultCursor());
                  } catch (Exception ex)
                  {
                     JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                  }
               }
            }
         });

      parentCustomersTable.addKeyListener(new KeyAdapter()
         {
            public void keyTyped(KeyEvent ke)
            {
               // JTable's default Enter binding moves the selection to the next row on key press,
               // before keyTyped arrives, so the row the user pressed Enter on is
               // previousSelectedRow. On row 3, Enter selects row 4, leaving previousSelectedRow
               // at 3, and the dialog opens for row 3.
               if(ke.getKeyChar() == '\n')
               {
                  try
                  {
                     parentCustomersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     parentCustomerDetails(previousSelectedRow);
                     parentCustomersTable.setCursor(Cursor.getDefaultCursor());
                  } catch (Exception ex)
                  {
                     JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                  }
               }
            }
         });
   }

   private JPanel setupNavigationPanel()
   {
      // Both buttons start disabled; parentCustomerSearch and the two handlers below enable them
      // according to the model's page position.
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

      navigateBack.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // previousRecordSet returns without change on the first page or when pending
                  // modifications are not saved; otherwise it reloads through
                  // fireTableChanged(null), which makes JTable rebuild its columns and drop the
                  // selection, hence the widths, renderers and row 0 selection reapplied below.
                  parentCustomersModel.previousRecordSet();
                  navigateBack.setCursor(Cursor.getDefaultCursor());
                  setColumnSizes();
                  setColumnCells();
                  parentCustomersTable.addRowSelectionInterval(0, 0);
                  parentCustomersTable.requestFocus();
                  // Back is enabled only when the page no longer starts at record 1, and forward
                  // only while records remain after this page.
                  if(parentCustomersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                  else navigateBack.setEnabled(true);
                  if(parentCustomersModel.getEndOfRecords()) navigateForward.setEnabled(false);
                  else navigateForward.setEnabled(true);
               } catch (Exception e)
               {
                  JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });

      navigateForward.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // Same steps as the back button but loads the page after the current one;
                  // nextRecordSet does nothing once endOfRecords is set.
                  parentCustomersModel.nextRecordSet();
                  navigateForward.setCursor(Cursor.getDefaultCursor());
                  setColumnSizes();
                  setColumnCells();
                  parentCustomersTable.addRowSelectionInterval(0, 0);
                  parentCustomersTable.requestFocus();
                  if(parentCustomersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                  else navigateBack.setEnabled(true);
                  if(parentCustomersModel.getEndOfRecords()) navigateForward.setEnabled(false);
                  else navigateForward.setEnabled(true);
               } catch (Exception e)
               {
                  JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });

      JPanel navLabelPanel = new JPanel();
      navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      navLabelPanel.add(navigateLabel);
      JPanel navButtonPanel = new JPanel();
      navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      navButtonPanel.add(navigateBack); navButtonPanel.add(navigateForward);
      JPanel navPanel = new JPanel();
      // Two equal grid cells: the record range label on the left and the two buttons pushed to the
      // right.
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      return navPanel;
   }

   /**
    * Called after every full model reload, because JTable then recreates its column objects and
    * the preferred widths of 200, 100 and 100 would otherwise be lost.
    */
   private void setColumnSizes()
   {
      TableColumn column = null;
      column = parentCustomersTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(200);
      column = parentCustomersTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(100);
      column = parentCustomersTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(100);
   }

   private void setColumnCells()
   {
      // The header renderer is shared by all columns, so the tooltip and centring apply to every
      // header; the type check skips this when the look and feel supplies another renderer class.
      TableCellRenderer headerRenderer = parentCustomersTable.getTableHeader().getDefaultRenderer();
      if (headerRenderer instanceof DefaultTableCellRenderer)
      {
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Parent Customers");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
      }
      // A fresh renderer per column because each carries its own tooltip; one shared instance
      // would give all three columns the last tooltip set.
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Parent customer name");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      parentCustomersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Account manager");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      parentCustomersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Customer channel");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      parentCustomersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
   }

   /**
    * Places the row's top-left corner at the viewport origin, so the row scrolls to the top of the
    * visible area rather than just into view; includeSpacing true takes in the grid gaps.
    */
   private void scrollRowToVisible(int row)
   {
      JViewport viewport = parentCustomersTableScrollPane.getViewport();
      Rectangle rect = parentCustomersTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   /**
    * Opens a new detail dialog for one row. A negative row, which the selection listener records
    * when nothing is selected, falls back to row 0. The flags tell the dialog whether it can step:
    * with 5 rows, row 0 disables previous and row 4 disables next.
    */
   private void parentCustomerDetails(int rowID) throws Exception
   {
      if (rowID < 0) rowID = 0;
      // Key column 0 holds the database ID as a Long and must be non-null here, since it is
      // unboxed to a long.
      long parentCustomerID = (Long)parentCustomersModel.getKeyValueAt(rowID, 0);

      boolean enablePrevious = true;
      boolean enableNext = true;
      if(rowID == 0) enablePrevious = false;
      if(rowID == parentCustomersModel.getRowCount()-1) enableNext = false;
      try
      {
         ParentCustomerDetails parentCustomerDetails = new ParentCustomerDetails(this);
         parentCustomerDetails.find(rowID, parentCustomerID, enablePrevious, enableNext);
      } catch (Exception e)
      {
         throw e;
      }
   }

   // ParentCustomerDetails methods
   public Integer parentCustomerAdded(Long parentCustomerID, String parentCustomerName,
                                  String accountManager, String customerChannel) throws Exception
   {
      // The new row goes directly below the first selected row, or at the top when nothing is
      // selected; with row 4 selected it becomes row 5.
      int rowId = 0;
      if(parentCustomersTable.getSelectedRowCount() > 0)
      {
         rowId = parentCustomersTable.getSelectedRow();
         rowId ++;
      }
      // addRow fires a full table change, which drops the column settings and the selection, so
      // widths and renderers are reapplied and the new row selected afterwards.
      parentCustomersModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // The key is set without an event since keys are never displayed, while each of the three
      // display values fires a cell update.
      parentCustomersModel.setKeyValueAt(parentCustomerID, rowId, 0);
      parentCustomersModel.setValueAt(parentCustomerName, rowId, 0);
      parentCustomersModel.setValueAt(accountManager, rowId, 1);
      parentCustomersModel.setValueAt(customerChannel, rowId, 2);
      parentCustomersTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      save();
      // The returned index is what the dialog later passes back to parentCustomerSaved,
      // previousRecord and nextRecord for this row.
      return new Integer(rowId);
   }

   /**
    * Updates only the displayed values of the row the dialog holds; its key stays as it was.
    */
   public void parentCustomerSaved(Integer rowId, Long parentCustomerID, String parentCustomerName,
                                  String accountManager, String customerChannel) throws Exception
   {
      parentCustomersModel.setValueAt(parentCustomerName, rowId, 0);
      parentCustomersModel.setValueAt(accountManager, rowId, 1);
      parentCustomersModel.setValueAt(customerChannel, rowId, 2);
      save();
   }

   /**
    * Called by the dialog to step up one row, so the caller must not pass row 0, as row -1 has no
    * key. Next is always enabled because the row just left lies below; from row 3 it selects row 2
    * and shows it with previous enabled.
    */
   public void previousRecord(ParentCustomerDetails details, Integer rowIdParam) throws Exception
   {
      int rowId = rowIdParam.intValue();
      rowId --;
      parentCustomersTable.clearSelection();
      parentCustomersTable.addRowSelectionInterval(rowId, rowId);
      long parentCustomerID = (Long)parentCustomersModel.getKeyValueAt(rowId, 0);
      boolean enablePrevious = true;
      if(rowId == 0) enablePrevious = false;
      details.find(rowId, parentCustomerID, enablePrevious, true);
   }

   /**
    * Mirror of previousRecord: selects the next row and reloads the dialog, always enabling
    * previous and enabling next only if the new row is not the last; from row 3 of 5 it moves to
    * row 4 with next disabled.
    */
   public void nextRecord(ParentCustomerDetails details, Integer rowIdParam) throws Exception
   {
      int rowId = rowIdParam.intValue();
      rowId ++;
      parentCustomersTable.clearSelection();
      parentCustomersTable.addRowSelectionInterval(rowId, rowId);
      long parentCustomerID = (Long)parentCustomersModel.getKeyValueAt(rowId, 0);
      boolean enableNext = true;
      if(rowId == parentCustomersModel.getRowCount()-1) enableNext = false;
      details.find(rowId, parentCustomerID, true, enableNext);
   }

   // KeyListener methods
   public void keyPressed(KeyEvent ke)
   {
   }

   public void keyReleased(KeyEvent ke)
   {
   }

   public void keyTyped(KeyEvent ke)
   {
      // Enter in the panel hands control to the application's shared find action rather than to
      // this panel's own find method.
      if(ke.getKeyChar() == '\n') Params.navigation.actionFind();
   }

   // Public methods

   public void init()
   {
      // Runs the search with whatever where clause and sort are current; on first use the clause
      // is null, so all parent customers are listed by name ascending.
      parentCustomerSearch();
   }


   public void clearFilter()
   {
   }

   public void clear()
   {
      // Dropping the where clause means the next search without an argument lists everything
      // again.
      whereClause = null;
      parentCustomersModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   public void find()
   {
      // The search dialog is created on first use and the same instance is shown on later calls.
      if(parentCustomerSearchDetails == null)
        parentCustomerSearchDetails = new ParentCustomerSearchDetails(this);
      parentCustomerSearchDetails.show();
   }

   public void parentCustomerSearch(String whereClause)
   {
      // The clause is stored before searching so that later header clicks and init calls reuse it.
      this.whereClause = whereClause;
      parentCustomerSearch();
   }

   public void parentCustomerSearch()
   {
      // Wait cursors go on the frame, this panel and the header so the whole area shows the busy
      // state during the query.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      parentCustomersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try
      {
         // A failure is reported in a dialog and the method carries on, so the table is still
         // refreshed and the cursors below are still restored.
         parentCustomersModel.executeQuery();
      } catch(Exception e)
      {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // No rows: the paging controls are hidden and the status bar reports no match.
      if(parentCustomersModel.getRowCount() < 1)
      {
         parentCustomersModel.clear();
         parentCustomersModel.clear();
         setColumnSizes();
         setColumnCells();
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.setStatus("No matching entries found");
      } else
      {
         // Rows found: row 0 is selected, back is disabled because a fresh search always starts at
         // record 1, and forward depends on whether the first page reached the end; 150 matches
         // fit one page and leave forward disabled, while 450 matches enable it.
         parentCustomersTable.addRowSelectionInterval(0, 0);
         parentCustomersTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         navigateBack.setEnabled(false);
         navigateForward.setEnabled(!parentCustomersModel.getEndOfRecords());
      }

      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      parentCustomersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   public void add()
   {
      // Commits any cell edit in progress before the add dialog opens.
      if(parentCustomersTable.isEditing())((DefaultCellEditor)parentCustomersTable.getCellEditor()).stopCellEditing();

      ParentCustomerDetails parentCustomerDetails = new ParentCustomerDetails(this);
      parentCustomerDetails.add();
   }

   private void editCell(final int row, final int column)
   {
      // Deferred with invokeLater so the selection, editing and focus changes happen after the
      // current event has finished; focus goes last to the editor's own component so typing
      // reaches the cell.
      EventQueue.invokeLater(new Runnable()
         {
            public void run()
            {
               parentCustomersTable.clearSelection();
               parentCustomersTable.addRowSelectionInterval(row, row);
               parentCustomersTable.editCellAt(row, column);
               parentCustomersTable.requestFocus();
               ((DefaultCellEditor)parentCustomersTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
         });
   }

      public void save() throws Exception
      {
      }

   public void delete() throws Exception
   {
      if(parentCustomersTable.isEditing())((DefaultCellEditor)parentCustomersTable.getCellEditor()).stopCellEditing();

      int rowId = 0;
      // Without a selection nothing is deleted and an exception with the message "No Row Selected"
      // is thrown instead.
      if(parentCustomersTable.getSelectedRowCount() > 0)
      {
         rowId = parentCustomersTable.getSelectedRow();
         int[] selectRows = parentCustomersTable.getSelectedRows();
         // Walks the selected rows from last to first so that removing one does not shift the
         // indexes still to be removed; with rows 2 and 5 selected, row 5 goes first and index 2
         // stays valid.
         for(int i = parentCustomersTable.getSelectedRowCount() - 1; i >= 0; i--)
         {
             rowId = selectRows[i];
             try
             {
                parentCustomersModel.deleteRow(rowId);
             } catch (Exception e)
             {
                throw e;
             }
             // After each removal the selection moves to the row above the deleted one, or to row
             // 0 when the top row went; selectRows was read before the loop, so clearing the
             // selection here does not change the remaining iterations.
             if(parentCustomersModel.getRowCount() > 0)
             {
                parentCustomersTable.clearSelection();
                if(rowId == 0 ) parentCustomersTable.addRowSelectionInterval(0, 0);
                else parentCustomersTable.addRowSelectionInterval(rowId-1, rowId-1);
             }
         }
      } else throw new Exception("No Row Selected");
   }

   public boolean modified()
   {
      return false;
   }

   public void dialogClosed()
   {
      requestFocus();
   }

   public void refreshRows() throws Exception
   {
   }


   /**
    * Backs the table with two index-aligned vectors: rows holds the three display strings and keys
    * holds a one-element vector with the database ID. The paging counters are 1-based record
    * numbers within the full ordered result.
    */
   class ParentCustomersModel extends AbstractTableModel
   {
      String query, countQuery;
      ResultSet resultSet;
      String[] columnNames = { "Name", "Account Manager", "Customer Channel" };
      Vector<Vector<Object>> rows = new Vector<>();
      Vector<Vector<Object>> keys = new Vector<>();
      boolean endOfRecords = false;
      /**
       * firstRecordSetRow and lastRecordSetRow are the 1-based numbers of the first and last
       * records on the current page, lastRecordSetRow being 0 before any load; numCurrentSetRows
       * counts the page's rows and numRecordSetRows is the page size.
       */
      int firstRecordSetRow = 1;
      int lastRecordSetRow = 0;
      /**
       * Total from the count query, shown as the "of" figure in the navigation label.
       */
      int numRecords = 0;
      int numCurrentSetRows = 0;
      int numRecordSetRows = 200;

      public ParentCustomersModel()
      {
          super();
      }

      public void executeQuery() throws Exception
      {
         // The select's column order matches the reads in loadRecordSet: ID, name, user name,
         // channel name; the left joins keep customers without an account manager or channel, with
         // null in those columns.
         query =
         " select tblParentCustomer.ID," +
         "\t     tblParentCustomer.Name, " +
         "       tblUser.UserName, " +
         "       tblCustomerChannel.Name" +
         " from   (tblParentCustomer left join tblUser on " +
         "    tblUser.UserID = tblParentCustomer.AccountManager) left join tblCustomerChannel on " +
         "    tblCustomerChannel.ID = tblParentCustomer.CustomerChannelID";
         countQuery =
         " select count(*) from " +
         "  (tblParentCustomer left join tblUser on " +
         "    tblUser.UserID = tblParentCustomer.AccountManager) left join tblCustomerChannel on " +
         "    tblCustomerChannel.ID = tblParentCustomer.CustomerChannelID";

         // The count query gets the same filter but no order by, so its total matches the rows the
         // select can return.
         if(whereClause != null)
         {
            query += whereClause;
            countQuery += whereClause;
         }
         if(sortColumn == 0) query += " order by tblParentCustomer.Name " + sortDirection;
         if(sortColumn == 1) query += " order by tblUser.UserName " + sortDirection;
         if(sortColumn == 2) query += " order by tblCustomerChannel.Name " + sortDirection;
         try
         {
            // A failed count is only reported and loading still goes ahead, leaving numRecords at
            // its previous value.
            getNumRecords();
         } catch(Exception ex)
         {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         // Resetting the counters and the end flag makes nextRecordSet load from record 1.
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;
         try
         {
            nextRecordSet();
         } catch(Exception e)
         {
            throw e;
         }
      }

      /**
       * Runs the count query on the shared statement and stores its first column; an SQLException
       * is rethrown as a plain Exception carrying its message, SQL state and vendor code.
       */
      public void getNumRecords() throws Exception
      {
         try
         {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if(resultSet.next()) numRecords = resultSet.getInt(1);
            resultSet.close();
         } catch (SQLException ex)
         {
            throw new Exception(ex.getMessage() + " ["+ ex.getSQLState() +
                                "] Database error code:"+ ex.getErrorCode());
         }
      }

     /**
      * Reruns the whole query and steps past every record already shown, then loads the next page.
      * With 450 records the first call loads 1 to 200, the second skips 200 and loads 201 to 400,
      * and the third loads 401 to 450 and sets endOfRecords.
      */
     public void nextRecordSet() throws Exception
     {
        if(endOfRecords) return;
        // If pending modifications elsewhere are not saved, the current page stays as it is.
        if(!Params.navigation.saveModifications()) return;

        rows = new Vector<>();
        keys = new Vector<>();
        try
        {
           resultSet = Params.db_statement.executeQuery(query);
        } catch(SQLException ex)
        {
           throw new Exception(ex.getMessage() + " ["+ ex.getSQLState() +
                               "] Database error code:"+ ex.getErrorCode());
        }
        if(lastRecordSetRow > 0)
        {
           firstRecordSetRow = 1;
           while(firstRecordSetRow <= lastRecordSetRow)
           {
              resultSet.next();
              firstRecordSetRow++;
           }
        }
        try
        {
           loadRecordSet();
        } catch(Exception e)
        {
           throw e;
        }
        resultSet.close();
   }

        /**
         * Goes back one page by working out where the previous page starts from the current end:
         * lastRecordSetRow minus the current page's rows minus one page size. On page 401 to 450
         * that is 450-(50+200)=200, so it skips 200 records, loads 201 to 400, and loadRecordSet
         * brings lastRecordSetRow back to 400.
         */
        public void previousRecordSet() throws Exception
   {
      if(firstRecordSetRow == 1) return;
      if(!Params.navigation.saveModifications()) return;

      rows = new Vector<>();
      keys = new Vector<>();
      try
      {
         resultSet = Params.db_statement.executeQuery(query);
      } catch(SQLException ex)
      {
         throw new Exception(ex.getMessage() + " ["+ ex.getSQLState() +
                             "] Database error code:"+ ex.getErrorCode());
      }
      if(firstRecordSetRow > 1)
      {
         // Going back always leaves records after the new page, so the end flag is cleared.
         endOfRecords = false;
         firstRecordSetRow = 1;
         while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))
         {
            resultSet.next();
            firstRecordSetRow++;
         }
         lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      try
      {
         loadRecordSet();
      } catch(Exception e)
      {
         throw e;
      }
      resultSet.close();
   }

   /**
    * Reads up to one page from the open result set, trimming strings while keeping nulls from the
    * left joins, and advances lastRecordSetRow by one per row read.
    */
   private void loadRecordSet() throws Exception
   {
      numCurrentSetRows = 0;
      for(int row = 0; row < numRecordSetRows; row ++)
      {
         if(!resultSet.next())
         {
            endOfRecords = true;
            break;
         }
         long ID = resultSet.getLong(1);
         String parentCustomerName = resultSet.getString(2);
         String accountManagerName = resultSet.getString(3);
         String customerChannel = resultSet.getString(4);
         if(parentCustomerName != null) parentCustomerName = parentCustomerName.trim();
         if(accountManagerName != null) accountManagerName = accountManagerName.trim();
         if(customerChannel != null) customerChannel = customerChannel.trim();

         Vector<Object> newRow = new Vector<>();
         newRow.addElement(parentCustomerName);
         newRow.addElement(accountManagerName);
         newRow.addElement(customerChannel);
         rows.addElement(newRow);

         Vector<Object> newKey = new Vector<>();
         newKey.addElement(new Long(ID));
         keys.addElement(newKey);

         numCurrentSetRows++;
         lastRecordSetRow ++;
      }
      // When a full page was read, one extra next() checks whether anything follows; with exactly
      // 200 records this sets endOfRecords so forward ends up disabled.
      if(!endOfRecords && !resultSet.next())
      {
         endOfRecords = true;
      }
      try
      {
         // A null event makes JTable treat the change as a structure change, recreating its
         // columns from the model and clearing the selection; exceptions thrown by listeners are
         // ignored here.
         fireTableChanged(null);
      } catch (Exception e)
      {
       //don't care
      }
      // On the second page of 450 records this reads "Records 201 to 400 [of 450]";
      // getNumRecordSetRows returns the total count, not the page size.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                            getLastRecordSetRow() + " [of " +
                            getNumRecordSetRows() + "]");
   }

   /**
    * Empties both vectors and refreshes the table; the paging counters keep their values.
    */
   public void clear()
   {
      rows = new Vector<>();
      keys = new Vector<>();
      try
      {
         fireTableChanged(null);
      } catch (Exception e)
      {
         // don't care
      }
   }

   /**
    * Inserts a blank display row and a null key at the same index so the two vectors stay aligned;
    * the caller fills both in afterwards.
    */
   public void addRow(int rowId)
   {
      Vector<Object> newRow = new Vector<>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      try
      {
         fireTableChanged(null);
      } catch (Exception e)
      {//don't care
      }
   }

   /**
    * A row whose ID exists in the database is deleted there first and the paging counters drop by
    * one; a row with a null key or an ID no longer found is only removed from the vectors. A
    * database failure is rethrown before anything leaves the table.
    */
   public void deleteRow(int rowId) throws Exception
   {
      try
      {
         if(checkDBRow(rowId))
         {
            long parentCustomerID = (Long) getKeyValueAt(rowId, 0);
            try
            {
               ParentCustomer.deleteParentCustomer(parentCustomerID);
            } catch (Exception ex)
            {
               throw ex;
            }
            lastRecordSetRow--;
            numCurrentSetRows--;
            numRecords--;
      	 }
      } catch (Exception e)
      {
         throw e;
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
   }

   /**
    * True only when the row has a non-null key and a select on that ID returns a row.
    */
   private boolean checkDBRow(int rowId) throws Exception
   {
      boolean DBrecord = false;
      if(getKeyValueAt(rowId, 0) != null)
      {
         long parentCustomerID = (Long) getKeyValueAt(rowId, 0);
         try
         {
            String query = " select 0 from   tblParentCustomer where  ID = " + parentCustomerID;
            resultSet = Params.db_statement.executeQuery(query);
            if(resultSet.next())DBrecord = true;
            resultSet.close();
         } catch(SQLException ex)
         {
            throw new Exception(ex.getMessage() + " ["+ ex.getSQLState() +
                                "] Database error code:"+ ex.getErrorCode());
         }
      }
      return DBrecord;
   }

   public int getFirstRecordSetRow()
   {
      return firstRecordSetRow;
   }

   public int getLastRecordSetRow()
   {
      return lastRecordSetRow;
   }

   public int getNumCurrentSetRows()
   {
      return numCurrentSetRows;
   }

   public int getNumRecordSetRows()
   {
      return numRecords;
   }

   public boolean getEndOfRecords()
   {
      return endOfRecords;
   }

   public int getColumnCount()
   {
      return columnNames.length;
   }

   public int getRowCount()
   {
      return rows.size();
   }

   /**
    * A null column name is shown as an empty header.
    */
   public String getColumnName(int column)
   {
      if (columnNames[column] != null) return columnNames[column];
      else return "";
   }

   public Class getColumnClass(int column)
   {
      if(column == 0) return String.class;
      if(column == 1) return String.class;
      if(column == 2) return String.class;
      return Object.class;
   }

   /**
    * Every cell is read-only; changes go through the detail dialog and come back through
    * setValueAt.
    */
   public boolean isCellEditable(int row, int column)
   {
      return false;
   }

   /**
    * Each key vector has one element, so only column 0 is valid.
    */
   public Object getKeyValueAt(int aRow, int aColumn)
   {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
   }

   public Object getValueAt(int aRow, int aColumn)
   {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
   }

   public void setKeyValueAt(Object value, int row, int column)
   {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
   }

   /**
    * Each display change fires a cell update so only that cell is repainted.
    */
   public void setValueAt(Object value, int row, int column)
   {
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
   }
}
}
