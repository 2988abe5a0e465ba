/*
 * Shows a paged, sortable, read-only table of stock rows (product code, description, warehouse
 * name, quantity) read through Params.db_statement, with an export button and back and forward
 * page buttons. A search sets whereClause, and posStockSearch runs the inner POSStockModel's
 * executeQuery. That counts the matching rows and loads the first page of up to 200. The page
 * buttons call nextRecordSet or previousRecordSet, which re-run the full query and skip rows to
 * reach the wanted page. Header clicks change sortColumn and sortDirection, which the model reads
 * when it builds its SQL, so both must be set before a search runs. A double-click or Enter opens
 * a POSStockDetails for a row, which can step to other rows through previousRecord and nextRecord.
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
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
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
import javax.swing.JCheckBox;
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
 * The query state in whereClause, sortColumn and sortDirection is read directly by the inner
 * model, so each search uses whatever values these fields hold at call time.
 */
class POSStock extends JPanel implements KeyListener
{
   private POSStockModel posStockModel = new POSStockModel();
   private JTable posStockTable = new JTable(posStockModel);
   private JScrollPane posStockTableScrollPane = new JScrollPane(posStockTable);
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel = new JLabel();
   private POSStockSearchDetails posStockSearchDetails;
   /**
    * Text appended verbatim after the join condition of both the data and count queries; null
    * means no filter, and a non-null clause must supply its own leading space and keyword.
    */
   private String whereClause = null;
   /**
    * Model column index 0 to 3 that picks the order by field; any other value leaves the query
    * unsorted.
    */
   private int sortColumn = 0;
   /**
    * Either "asc" or "desc", pasted straight into the order by clause.
    */
   private String sortDirection = "asc";
   private KeyEvent lastKeyEvent;
   /**
    * The selection listener keeps these two: selectedRow is the lowest selected row (-1 when none
    * is selected), and previousSelectedRow is the value it had before the last change.
    */
   private int selectedRow = 0;
   private int previousSelectedRow = 0;
   /**
    * Read only by the export action; the table's own query does not use it.
    */
   private JCheckBox showFinishedItems = new JCheckBox(" Show finished rotations",false);
   private JButton exportToExcel = new JButton("Export",Images.excelIcon);

   POSStock()
   {
      JPanel filterPanel = setupFilterPanel();
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      setLayout(new BorderLayout(0,10));
      add(filterPanel,BorderLayout.NORTH);
      add(posStockTableScrollPane,BorderLayout.CENTER);
      add(navigationPanel,BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10,5,5,5));
   }

   private JPanel setupFilterPanel()
   {
      exportToExcel.setFont(exportToExcel.getFont().deriveFont(11.0F));
      exportToExcel.setToolTipText("Export the selected stock to Excel");
      exportToExcel.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            try
            {
               // The export uses the same filter, sort and checkbox state as the table and opens
               // the written file with the desktop's default application; a null file opens
               // nothing.
               File exportFile = new ExportPOSStockToExcel(Params.frame,whereClause,sortColumn,sortDirection,showFinishedItems.isSelected()).writeToFile();
               if (exportFile != null) Desktop.open(exportFile);
            }
            catch (Exception ex)
            {
               JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      JPanel filterPanel = new JPanel();
      filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
      filterPanel.add(exportToExcel);
      filterPanel.add(showFinishedItems);
      return filterPanel;
   }

   private void resultsTable()
   {
      posStockTable.setPreferredScrollableViewportSize(new Dimension(780,480));
      posStockTableScrollPane.setPreferredSize(new Dimension(790,500));
      // Sizes and renderers are set here and again after every model reload. The model signals
      // reloads with a null event, which makes JTable rebuild its columns and drop these settings.
      setColumnSizes();
      setColumnCells();
      posStockTable.setShowHorizontalLines(false);

      JTableHeader th = posStockTable.getTableHeader();
      th.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            TableColumnModel columnModel = posStockTable.getColumnModel();
            // A click to the right of the last column gives -1 and is ignored.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = posStockTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1)
            {
               // Clicking the current sort column flips its direction, for example asc to desc; a
               // different column starts at asc. The search then reruns from the first page.
               if (column == sortColumn)
               {
                  if (sortDirection.equals("asc"))
                     sortDirection = "desc";
                  else
                     sortDirection = "asc";
               }
               else
                  sortDirection = "asc";
               sortColumn = column;
               posStockSearch();
            }
         }
      });

      posStockTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            // The earlier row is kept because JTable's Enter action moves the selection down
            // before keyTyped runs.
            previousSelectedRow = selectedRow;
            selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
         }
      });

      posStockTable.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(final MouseEvent e)
         {
            // A double-click opens details for the row the selection listener last recorded.
            if (e.getClickCount() == 2)
            {
               try
               {
                  posStockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  posStockDetails(selectedRow);
                  posStockTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      posStockTable.addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent ke)
         {
            // Enter opens details for previousSelectedRow, the row that was selected before the
            // table's Enter action moved the selection to the next row.
            if (ke.getKeyChar() == '\n')
            {
               try
               {
                  posStockTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  posStockDetails(previousSelectedRow);
                  posStockTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
   }

   private JPanel setupNavigationPanel()
   {
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22,22));
      navigateForward.setPreferredSize(new Dimension(22,22));
      // Both buttons start disabled; posStockSearch and the page handlers enable them from the
      // model's paging state.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(false);
      navigateLabel.setFont(navigateLabel.getFont().deriveFont(java.awt.Font.PLAIN));
      navigateLabel.setForeground(Color.black);

      navigateBack.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            try
            {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // The model keeps its own paging position, so nothing is passed in; it loads the
               // page before the current one.
               posStockModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               // Selects the first row of the new page. Back stays enabled unless the page starts
               // at record 1, and forward stays enabled unless the model reached the end of the
               // results.
               posStockTable.addRowSelectionInterval(0,0);
               posStockTable.requestFocus();
               if (posStockModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);
               if (posStockModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);
            }
            catch (Exception e)
            {
               JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
               // Loads the page after the current one; the model does nothing when it is already
               // at the end.
               posStockModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               posStockTable.addRowSelectionInterval(0,0);
               posStockTable.requestFocus();
               if (posStockModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);
               if (posStockModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);
            }
            catch (Exception e)
            {
               JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
      // Two equal grid cells put the record-count label at the left and the page buttons at the
      // right.
      navPanel.setLayout(new GridLayout(0,2,0,0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      return navPanel;
   }

   private void setColumnSizes()
   {
      TableColumn column = null;
      column = posStockTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(60);     // Product code
      column = posStockTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(400);    // Product description
      column = posStockTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(220);    // Warehouse
      column = posStockTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(80);     // Total quantity
      JTableHeader header = posStockTable.getTableHeader();
      // The 32-pixel header height leaves room for the two-line HTML title of the quantity column.
      header.setPreferredSize(new Dimension(header.getWidth(),32));
   }

   private void setColumnCells()
   {
      MyDefaultCellRenderer renderer;
      TableCellRenderer headerRenderer = posStockTable.getTableHeader().
                                            getDefaultRenderer();
      // The header tooltip and centering apply only when the look and feel's header renderer is a
      // DefaultTableCellRenderer.
      if (headerRenderer instanceof DefaultTableCellRenderer)
      {
         ((DefaultTableCellRenderer)headerRenderer).
            setToolTipText("POS Stock");
         ((DefaultTableCellRenderer)headerRenderer).
            setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
      }
      // Each column gets its own renderer so it can carry its own tooltip and alignment; the
      // quantity column is right-aligned.
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product code");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
      posStockTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product description");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
      posStockTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Warehouse");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
      posStockTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total quantity in stock");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
      posStockTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
   }

   private void scrollRowToVisible(int row)
   {
      JViewport viewport = posStockTableScrollPane.getViewport();
      // Scrolls so that the row's top-left corner, cell spacing included, is at the top of the
      // viewport.
      Rectangle rect = posStockTable.getCellRect(row,0,true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   public void posStockDetails(Integer rowID) throws Exception
   {
      // Unboxes and delegates, so a null Integer throws NullPointerException.
      posStockDetails(rowID.intValue());
   }

   public void posStockDetails(int rowID) throws Exception
   {
      // A selection index of -1, which getMinSelectionIndex gives when nothing is selected, is
      // clamped to the first row. On an empty page getKeyValueAt then throws, and the calling
      // listener shows the message.
      if (rowID < 0) rowID = 0;
      long posStockID = (Long) posStockModel.getKeyValueAt(rowID,0);
      boolean enablePrevious = true;
      boolean enableNext = true;
      // Previous and next are judged within the loaded page only. For example, row 199 of a
      // 200-row page disables next even when more pages exist.
      if (rowID == 0)
         enablePrevious = false;
      if (rowID == posStockModel.getRowCount()-1)
         enableNext = false;
      try
      {
         // A new details object is built on each call and given this panel, the row index and the
         // row's database ID.
         POSStockDetails posStockDetails = new POSStockDetails(this);
         posStockDetails.find(rowID,posStockID,enablePrevious,enableNext);
      }
      catch (Exception e)
      {
         throw e;
      }
   }

   public Integer posStockAdded(Long posStockID, String productCode, String product, String warehouse,
   String totalQuantity) throws Exception
   {
      // The new row goes just below the selected row, or at the top when nothing is selected; for
      // example, a selection at row 4 inserts at row 5.
      int rowId = 0;
      if (posStockTable.getSelectedRowCount() > 0)
      {
         rowId = posStockTable.getSelectedRow();
         rowId++;
      }
      // addRow fires a structure change, so column settings are reapplied before the values are
      // filled in.
      posStockModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // The database ID is stored in the parallel key list, not among the displayed cells.
      posStockModel.setKeyValueAt(posStockID,rowId,0);
      posStockModel.setValueAt(productCode,rowId,0);
      posStockModel.setValueAt(product,rowId,1);
      posStockModel.setValueAt(warehouse,rowId,2);
      posStockModel.setValueAt(totalQuantity,rowId,3);
      // addRowSelectionInterval adds to any existing selection rather than replacing it.
      posStockTable.addRowSelectionInterval(rowId,rowId);
      scrollRowToVisible(rowId);
      save();
      // Returns the inserted row index, which is the form posStockSaved takes for its row.
      return new Integer(rowId);
   }

   public void posStockSaved(Integer rowId, Long posStockID, String productCode, String product, String warehouse,
   String totalQuantity) throws Exception
   {
      // Only the four displayed cells are updated; the posStockID argument is not stored.
      posStockModel.setValueAt(productCode,rowId,0);
      posStockModel.setValueAt(product,rowId,1);
      posStockModel.setValueAt(warehouse,rowId,2);
      posStockModel.setValueAt(totalQuantity,rowId,3);
      save();
   }

   public void previousRecord(POSStockDetails details, Integer rowIdParam) throws Exception
   {
      // Steps back one row, makes it the only selection, and reloads the same details object with
      // that row's ID. Next stays enabled because the row just left follows it.
      int rowId = rowIdParam.intValue();
      rowId--;
      posStockTable.clearSelection();
      posStockTable.addRowSelectionInterval(rowId,rowId);
      long posStockID = (Long) posStockModel.getKeyValueAt(rowId,0);
      boolean enablePrevious = true;
      if (rowId == 0)
         enablePrevious = false;
      details.find(rowId,posStockID,enablePrevious,true);
   }

   public void nextRecord(POSStockDetails details, Integer rowIdParam) throws Exception
   {
      // Steps forward one row; previous stays enabled, and next turns off when the new row is the
      // last on the loaded page.
      int rowId = rowIdParam.intValue();
      rowId++;
      posStockTable.clearSelection();
      posStockTable.addRowSelectionInterval(rowId,rowId);
      long posStockID = (Long) posStockModel.getKeyValueAt(rowId,0);
      boolean enableNext = true;
      if (rowId == posStockModel.getRowCount()-1)
         enableNext = false;
      details.find(rowId,posStockID,true,enableNext);
   }

   public void keyPressed(KeyEvent ke)
   {
   }
   
   public void keyReleased(KeyEvent ke)
   {
   }
   
   /**
    * Enter typed while this panel has focus starts the application's find action through
    * Params.navigation.
    */
   public void keyTyped(KeyEvent ke)
   {
      if (ke.getKeyChar() == '\n')
      {
         Params.navigation.actionFind();
      }      
   }

   public void init()
   {
      try
      {
         // The default search is built only to obtain its where clause before the query runs. Any
         // exception here is discarded with no message, and the table keeps its previous contents.
         POSStockSearch defaultSearch = new POSStockSearch(this,Params.frame);
         defaultSearch.init();
         whereClause = defaultSearch.getWhereClause();
         posStockSearch();
      }
      catch (Exception e)
      {}
   }

   public void clearFilter()
   {
   }

   public void clear()
   {
      // Drops the filter and the rows, so a following posStockSearch with no argument lists every
      // stock row.
      whereClause = null;
      posStockModel.clear();
      setColumnSizes();
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   public void find()
   {
      // The search dialog is created on first use and the same instance is shown after that.
      if (posStockSearchDetails == null) posStockSearchDetails = new POSStockSearchDetails(this);
      posStockSearchDetails.show();
   }

   public void posStockSearch(String whereClause)
   {
      // The clause is stored first because the model reads the field when it builds its SQL.
      this.whereClause = whereClause;
      posStockSearch();
   }

   public void posStockSearch()
   {
      // The wait cursor goes on the frame, the panel and the header. Query errors are caught
      // below, so a failed query still reaches the cursor reset.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      posStockTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
         posStockModel.executeQuery();
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // With no rows, the table is cleared, the paging controls are hidden and the status line
      // reports it.
      if (posStockModel.getRowCount() < 1)
      {
         posStockModel.clear();
         posStockModel.clear();
         setColumnSizes();
         setColumnCells();

         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);

         Params.navigation.setStatus("No matching entries found");
      }
      else
      {
         // Otherwise the first row is selected and paging is shown. Back is off on a first page,
         // and forward is turned on only when more rows remain.
         posStockTable.addRowSelectionInterval(0,0);
         posStockTable.requestFocus();

         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);

         navigateBack.setEnabled(false);
         if (!posStockModel.getEndOfRecords())
            navigateForward.setEnabled(true);
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      posStockTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   public void add()
   {
   }

   private void editCell(final int row, final int column)
   {
      // invokeLater defers the edit until the current event has been handled. The editor is cast
      // to DefaultCellEditor so that its component can take focus.
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            posStockTable.clearSelection();
            posStockTable.addRowSelectionInterval(row,row);
            posStockTable.editCellAt(row,column);
            posStockTable.requestFocus();
            ((DefaultCellEditor)posStockTable.getCellEditor(row,column)).getComponent().requestFocus();
         }
      }
      );
   }

   public void save() throws Exception
   {
   }

   public void delete() throws Exception
   {
   }

   public boolean modified()
   {
      boolean b = false;
      return b;
   }

   public void dialogClosed()
   {
      requestFocus();
   }

   public void refreshRows() throws Exception
   {
   }

   /**
    * Holds one page of display rows plus a parallel keys list with each row's database ID, where
    * row i of rows matches key i.
    */
   class POSStockModel extends AbstractTableModel
   {
      /**
       * executeQuery rebuilds query and countQuery; the paging methods re-run query on each page
       * change.
       */
      String query;
      String countQuery;
      ResultSet resultSet;
      String[] columnNames = {"<html><div align=center><small>Code</small></div></html>",
                             "<html><div align=center><small>Description</small></div></html>",
                             "<html><div align=center><small>Warehouse</small></div></html>",
                             "<html><div align=center><small>Total Quantity<br>Free Stock</small></div></html>"};
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      /**
       * firstRecordSetRow is the 1-based number of the page's first record and lastRecordSetRow
       * that of its last. numCurrentSetRows counts rows on this page, numRecords is the total from
       * the count query, and numRecordSetRows is the page size.
       */
      boolean endOfRecords = false;
      int firstRecordSetRow = 1;
      int lastRecordSetRow = 0;
      int numRecords = 0;
      int numCurrentSetRows = 0;
      int numRecordSetRows = 200;

      public POSStockModel()
      {
      }

      public void executeQuery() throws Exception
      {
         // The selected columns are ID, code, description, warehouse name and quantity, which
         // loadRecordSet reads by position 1 to 5. The left joins keep stock rows that have no
         // product or warehouse, giving null text for those columns.
         query = " select tblPOSStock.ID,\t" + "     tblPOSProduct.ProductCode,\t" + "     tblPOSProduct.Description,        " +
                 "tblWarehouse.Name,        " +
                 "tblPOSStock.TotalQuantity from   (tblPOSStock left join tblPOSProduct on     " +
                 "tblPOSProduct.ID = tblPOSStock.ProductID) left join tblWarehouse on     " + "tblWarehouse.ID = tblPOSStock.WarehouseID";
         countQuery = " select count(*) from   (tblPOSStock left join tblPOSProduct on     " +
                      "tblPOSProduct.ID = tblPOSStock.ProductID) left join tblWarehouse on     " +
                      "tblWarehouse.ID = tblPOSStock.WarehouseID";
         // The same filter goes on both queries so the total matches the rows that are paged
         // through.
         if (whereClause != null)
         {
            query = query + whereClause;
            countQuery = countQuery + whereClause;
         }
         // sortColumn picks the sort field: 0 code, 1 description, 2 warehouse, 3 quantity.
         if (sortColumn == 0) query = query + " order by tblPOSProduct.ProductCode " + sortDirection;
         if (sortColumn == 1) query = query + " order by tblPOSProduct.Description " + sortDirection;
         if (sortColumn == 2) query = query + " order by tblWarehouse.Name " + sortDirection;
         if (sortColumn == 3) query = query + " order by tblPOSStock.TotalQuantity " + sortDirection;
         try
         {
            // A count failure is shown but does not stop loading, and numRecords then keeps its
            // last value.
            getNumRecords();
         }
         catch (Exception ex)
         {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
         }
         // Resets the paging position so that nextRecordSet loads the first page.
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;
         try
         {
            nextRecordSet();
         }
         catch (Exception e)
         {
            throw e;
         }
      }

      public void getNumRecords() throws Exception
      {
         try
         {
            // If the count query returns no row, numRecords is left unchanged.
            resultSet = Params.db_statement.executeQuery(countQuery); // SELECT
            if (resultSet.next())
            {
               numRecords = resultSet.getInt(1);
            }
            resultSet.close();
         }
         catch (SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }

      public void nextRecordSet() throws Exception
      {
         // Does nothing past the end, or when Params.navigation.saveModifications returns false;
         // either way the current page stays in place.
         if (endOfRecords) return;
         if (!Params.navigation.saveModifications()) return;
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try
         {
            resultSet = Params.db_statement.executeQuery(query); // SELECT
         }
         catch (SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         // The query is rerun from the start and the records already shown are skipped. For
         // example, after the first page lastRecordSetRow is 200, so 200 rows are read and
         // discarded and firstRecordSetRow ends at 201. On a fresh search lastRecordSetRow is 0
         // and firstRecordSetRow stays at 1.
         if (lastRecordSetRow > 0)
         {
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow)
            {
               resultSet.next();
               firstRecordSetRow++;
            }
         }
         try
         {
            loadRecordSet();
         }
         catch (Exception e)
         {
            throw e;
         }
         resultSet.close();
      }

      public void previousRecordSet() throws Exception
      {
         // On the first page there is nothing to go back to.
         if (firstRecordSetRow == 1)
            return;
         if (!Params.navigation.saveModifications())
            return;
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try
         {
            resultSet = Params.db_statement.executeQuery(query); // SELECT
         }
         catch (SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         // Skips every record before the previous page. Say 450 rows match, so page three shows
         // 401 to 450, with lastRecordSetRow 450 and numCurrentSetRows 50. Then 450 - (50 + 200) =
         // 200 rows are skipped, firstRecordSetRow ends at 201, lastRecordSetRow becomes 200, and
         // loading raises it to 400.
         if (firstRecordSetRow > 1)
         {
            // Rows lie ahead of an earlier page, so the end flag is cleared.
            endOfRecords = false;
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
            {
               resultSet.next();
               firstRecordSetRow++;
            }
            lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
         }
         try
         {
            loadRecordSet();
         }
         catch (Exception e)
         {
            throw e;
         }
         resultSet.close();
      }

      private void loadRecordSet() throws Exception
      {
         long ID;
         String productCode;
         String productDescription;
         String warehouse;
         // One number field is reused for every row to turn the integer quantity into its display
         // text.
         LightNumberField totalQuantity = new LightNumberField();
         Vector<Object> newRow;
         Vector<Object> newKey;

         numCurrentSetRows = 0;
         // Reads up to numRecordSetRows rows. Running out sets endOfRecords, and each row read
         // advances lastRecordSetRow.
         for (int row = 0; row < numRecordSetRows; row++)
         {
            if (!resultSet.next())
            {
               endOfRecords = true;
               break;
            }
            ID = resultSet.getLong(1);
            productCode = resultSet.getString(2);
            productDescription = resultSet.getString(3);
            warehouse = resultSet.getString(4);
            totalQuantity.setNumber(resultSet.getInt(5));
            // Text columns are trimmed; nulls from the left joins stay null.
            if (productCode != null) productCode = productCode.trim();
            if (productDescription != null) productDescription = productDescription.trim();
            if (warehouse != null) warehouse = warehouse.trim();
            newRow = new Vector<Object>();
            newRow.addElement(productCode);
            newRow.addElement(productDescription);
            newRow.addElement(warehouse);
            newRow.addElement(totalQuantity.getText());
            rows.addElement(newRow);
            newKey = new Vector<Object>();
            // The key holds only the ID, boxed as a Long, which callers of getKeyValueAt cast
            // back.
            newKey.addElement(new Long(ID));
            keys.addElement(newKey);
            numCurrentSetRows++;
            lastRecordSetRow++;
         }
         // After a full page, one more row is read as a probe. With exactly 200 matches the probe
         // fails, endOfRecords is set and forward is disabled.
         if (!endOfRecords && !resultSet.next())
         {
            endOfRecords = true;
         }
         try
         {
            // A null event makes JTable treat this as a structure change and rebuild its columns,
            // which is why callers reapply sizes and renderers.
            fireTableChanged(null); // Tell the listeners a new table has arrived.
         }
         catch (Exception e)
         {
         }
         // The total shown comes from the count query, for example "Records 201 to 400 [of 450]".
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
      }

      public void clear()
      {
         // Empties rows and keys without touching the paging counters or endOfRecords.
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try
         {
            fireTableChanged(null);
         }
         catch (Exception e)
         {
         }
      }

      /**
       * Inserts an all-null row and a null key at rowId and shifts later rows down. rowId must be
       * between 0 and the current row count, or Vector throws.
       */
      public void addRow(int rowId)
      {
         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow,rowId);
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey,rowId);
         try
         {
            fireTableChanged(null);
         }
         catch (Exception e)
         {
         }
      }

      public void deleteRow(int rowId) throws Exception
      {
      }

      // Checks whether the row's key still exists in tblPOSStock.
      private boolean checkDBRow(int rowId) throws Exception
      {
         // The query selects a constant for the given ID, so any returned row means the record
         // exists. It reuses the shared resultSet field.
         boolean DBRecord = false;
         if (getKeyValueAt(rowId,0) != null) // Doesn't exist in the database if not a DB key.
         {
            long posStockID = (Long) getKeyValueAt(rowId,0);
            try
            {
               String query = " select 0 from   tblPOSStock " + "where  ID = " + posStockID;
               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next())
               {
                  DBRecord = true;
               }
               resultSet.close();
            }
            catch (SQLException ex)
            {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
         }
         return DBRecord;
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

      /**
       * Returns the total from the count query, not the page size.
       */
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

      public String getColumnName(int column)
      {
         // A null header entry shows as empty text.
         if (columnNames[column] != null)
         {
            return columnNames[column];
         }
         else
         {
            return "";
         }
      }

      /**
       * Every column is text; the quantity is already formatted as a String by loadRecordSet.
       */
      public Class getColumnClass(int column)
      {
         if (column == 0)
            return String.class;
         if (column == 1)
            return String.class;
         if (column == 2)
            return String.class;
         if (column == 3)
            return String.class;
         return Object.class;
      }

      /**
       * No cell is editable, so the table never starts an editor on its own.
       */
      public boolean isCellEditable(int row, int column)
      {
         return false;
      }

      /*  Returns the key values for an individual cell.
       */
      public Object getKeyValueAt(int aRow, int aColumn)
      {
         // Each key row holds one element, so aColumn must be 0.
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }

      // This method is called to fill in a cell data.
      // If we don't implement this method, then the table is blank.
      public Object getValueAt(int aRow, int aColumn)
      {
         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }

      /**
       * Fires no event, since keys are never displayed.
       */
      public void setKeyValueAt(Object value, int row, int column)
      {
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value,column);
      }

      public void setValueAt(Object value, int row, int column)
      {
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value,column);
         // Notifies listeners so that only this cell is redrawn.
         fireTableCellUpdated(row,column);
      }
   }
}
