/*
 * Shows raw material products from the database in a three-column table (description, brand, and a
 * comma-joined list of supplier names) and pages through the matches 200 rows at a time. The outer
 * panel keeps the filter and sort state in whereClause, sortColumn and sortDirection, and the
 * inner model reads those fields whenever it builds its SQL. Header clicks, searches and the
 * back/forward buttons all reload the model. After each reload the panel reapplies column widths
 * and cell renderers, because every reload rebuilds the table's columns. A double-click or Enter
 * opens a RawMaterialProductDetails dialog, which calls back into the public row methods; init or
 * a search must run before paging, since only executeQuery sets the query strings.
 */
package com.welrira.hsl;

import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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

class RawMaterialProducts extends JPanel implements KeyListener
  {
   /**
    * Inner-class model, so its queries read this panel's filter and sort fields directly.
    */
   private RawMaterialProductsModel rawMaterialProductsModel = new RawMaterialProductsModel();
   private JTable rawMaterialProductsTable = new JTable(rawMaterialProductsModel);
   private JScrollPane rawMaterialProductsTableScrollPane = new JScrollPane(rawMaterialProductsTable);
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel = new JLabel();
   /**
    * Created on the first call to find and reused on later calls.
    */
   private RawMaterialProductSearchDetails rawMaterialProductSearchDetails;
   /**
    * SQL fragment appended verbatim to both the data query and the count query, directly after the
    * join condition, so it must carry its own leading space and keyword; null means no filter.
    */
   private String whereClause = null;
   /**
    * Model column index used for ordering: 0 orders by description, 1 by brand name, and any other
    * value adds no order by clause.
    */
   private int sortColumn = 0;
   /**
    * Either "asc" or "desc"; concatenated straight into the order by clause.
    */
   private String sortDirection = "asc";
   private KeyEvent lastKeyEvent;
   /**
    * Lowest selected row index, kept current by the selection listener; -1 while nothing is
    * selected.
    */
   private int selectedRow = 0;
   /**
    * The value selectedRow held before the most recent selection change, used by the Enter
    * handlers.
    */
   private int previousSelectedRow = 0;

   /**
    * Builds the table and the navigation bar but runs no query; rows appear only after init or a
    * search.
    */
   RawMaterialProducts()
     {
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      setLayout(new BorderLayout(0, 10));
      add(rawMaterialProductsTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10, 5, 5, 5));
     }

   private void resultsTable()
     {
      rawMaterialProductsTable.setPreferredScrollableViewportSize(new Dimension(600, 165));
      rawMaterialProductsTableScrollPane.setPreferredSize(new Dimension(610, 220));
      setColumnSizes();
      setColumnCells();
      rawMaterialProductsTable.setShowHorizontalLines(false);
      // Triples the default row height (for example 16 to 48 pixels) so the multi-line renderers
      // can show about three lines per cell.
      rawMaterialProductsTable.setRowHeight(rawMaterialProductsTable.getRowHeight() * 3);

      JTableHeader th = rawMaterialProductsTable.getTableHeader();
      // Clicking a header sorts by that column, toggling the direction on repeated clicks and
      // rerunning the search from the first page.
      th.addMouseListener(new MouseAdapter()
        {
         public void mouseClicked(MouseEvent e)
           {
            TableColumnModel columnModel = rawMaterialProductsTable.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            // Converting the view index to the model index keeps the sort tied to the right data
            // column even if the user has dragged columns into a new order.
            int column = rawMaterialProductsTable.convertColumnIndexToModel(viewColumn);
            // getColumnIndexAtX returns -1 for a click to the right of the last column, so such
            // clicks are ignored.
            if (e.getClickCount() == 1 && column != -1)
              {
               // Example: with sortColumn 0 and "asc", a click on Description gives "desc", and a
               // click on Brand gives column 1 with "asc".
               if (column == sortColumn)
                 {
                  if (sortDirection.equals("asc")) sortDirection = "desc";
                  else sortDirection = "asc";
                 }
               else sortDirection = "asc";
               sortColumn = column;
               rawMaterialProductSearch();
              }
           }
        });
      rawMaterialProductsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
         public void valueChanged(ListSelectionEvent e)
           {
            previousSelectedRow = selectedRow;
            // getMinSelectionIndex returns -1 when the selection is empty;
            // rawMaterialProductDetails clamps that to row 0.
            selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
           }
        });
      // A double-click anywhere in the table body opens the details dialog for the currently
      // selected row.
      rawMaterialProductsTable.addMouseListener(new MouseAdapter()
        {
         public void mouseClicked(MouseEvent e)
           {
            if (e.getClickCount() == 2)
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(selectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      // JTable's default Enter binding moves the selection down one row on key press, before
      // keyTyped arrives, so previousSelectedRow holds the row the user pressed Enter on.
      rawMaterialProductsTable.addKeyListener(new KeyAdapter()
        {
         public void keyTyped(KeyEvent ke)
           {
            if (ke.getKeyChar() == '\n')
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(previousSelectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
     }

   /**
    * Back and forward start disabled; rawMaterialProductSearch shows and enables them once a
    * search returns rows.
    */
   private JPanel setupNavigationPanel()
     {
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
               // Reloading a page fires a structure change, which makes JTable recreate its
               // columns, so widths and renderers are set again just after.
               rawMaterialProductsModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               // Selects the first row of the newly loaded page.
               rawMaterialProductsTable.addRowSelectionInterval(0, 0);
               rawMaterialProductsTable.requestFocus();
               // A first row of 1 means this is the first page, so there is nothing to go back to.
               if (rawMaterialProductsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                 else navigateBack.setEnabled(true);
               // The model sets endOfRecords once the query has no rows left beyond this page.
               if (rawMaterialProductsModel.getEndOfRecords()) navigateForward.setEnabled(false);
                 else navigateForward.setEnabled(true);
              }
            catch (Exception e)
              {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
              }
           }
        });
      // Mirrors the back button: loads the next 200 rows, restores the column setup, selects the
      // top row and recomputes both buttons.
      navigateForward.addActionListener(new ActionListener()
        {
         public void actionPerformed(ActionEvent ae)
           {
            try
              {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               rawMaterialProductsModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               rawMaterialProductsTable.addRowSelectionInterval(0, 0);
               rawMaterialProductsTable.requestFocus();
               if (rawMaterialProductsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                 else navigateBack.setEnabled(true);
               if (rawMaterialProductsModel.getEndOfRecords()) navigateForward.setEnabled(false);
                 else navigateForward.setEnabled(true);
              }
            catch (Exception e)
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
      navButtonPanel.add(navigateBack);
      navButtonPanel.add(navigateForward);
      JPanel navPanel = new JPanel();
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      return navPanel;
     }

   /**
    * Preferred widths of 170, 180 and 250 sum to 600, matching the preferred viewport width set in
    * resultsTable.
    */
   private void setColumnSizes()
     {
      TableColumn column = null;
      column = rawMaterialProductsTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(170);
      column = rawMaterialProductsTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(180);
      column = rawMaterialProductsTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(250);
     }

   /**
    * Installs a multi-line renderer and editor on each of the three columns; it must run again
    * after every model structure change, because JTable discards the column objects that hold
    * them.
    */
   private void setColumnCells()
     {
      // Centres the header text and gives it a tooltip when the look and feel uses the default
      // header renderer.
      TableCellRenderer headerRenderer = rawMaterialProductsTable.getTableHeader().getDefaultRenderer();
      if (headerRenderer instanceof DefaultTableCellRenderer)
        {
         ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Raw Material Products");
         ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

      MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
      MultiLineCellEditor editor = null;

      multiLineRenderer = new MultiLineCellRenderer(false, false);
      multiLineRenderer.setToolTipText("Description");
      rawMaterialProductsTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

      // The model marks every cell editable, so a double-click starts the editor on a cell; the
      // editor therefore carries the same double-click and Enter handlers that open the details
      // dialog.
      editor = new MultiLineCellEditor(Params.frame, "Description", false, false);
      editor.addMouseListener(new MouseAdapter()
        {
         public void mouseClicked(MouseEvent e)
           {
            if (e.getClickCount() == 2)
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(selectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      editor.addKeyListener(new KeyAdapter()
        {
         public void keyTyped(KeyEvent ke)
           {
            if (ke.getKeyChar() == '\n')
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(previousSelectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      // Column 1 (brand) and column 2 (suppliers) below repeat this renderer and editor setup with
      // their own titles.
      rawMaterialProductsTable.getColumnModel().getColumn(0).setCellEditor(editor);

      multiLineRenderer = new MultiLineCellRenderer(false, false);
      multiLineRenderer.setToolTipText("Brand");
      rawMaterialProductsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

      editor = new MultiLineCellEditor(Params.frame, "Brand", false, false);
      editor.addMouseListener(new MouseAdapter()
        {
         public void mouseClicked(MouseEvent e)
           {
            if (e.getClickCount() == 2)
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(selectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      editor.addKeyListener(new KeyAdapter()
        {
         public void keyTyped(KeyEvent ke)
           {
            if (ke.getKeyChar() == '\n')
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(previousSelectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      rawMaterialProductsTable.getColumnModel().getColumn(1).setCellEditor(editor);

      multiLineRenderer = new MultiLineCellRenderer(false, false);
      multiLineRenderer.setToolTipText("Supplier(s)");
      rawMaterialProductsTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

      editor = new MultiLineCellEditor(Params.frame, "Supplier(s)", false, false);
      editor.addMouseListener(new MouseAdapter()
        {
         public void mouseClicked(MouseEvent e)
           {
            if (e.getClickCount() == 2)
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(selectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      editor.addKeyListener(new KeyAdapter()
        {
         public void keyTyped(KeyEvent ke)
           {
            if (ke.getKeyChar() == '\n')
              {
               try
                 {
                  rawMaterialProductsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  rawMaterialProductDetails(previousSelectedRow);
                  rawMaterialProductsTable.setCursor(Cursor.getDefaultCursor());
                 }
               catch (Exception ex)
                 {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                 }
              }
           }
        });
      rawMaterialProductsTable.getColumnModel().getColumn(2).setCellEditor(editor);
     }

   /**
    * Moves the viewport so the top-left corner of the given row sits at the top of the visible
    * area, then repaints the frame.
    */
   private void scrollRowToVisible(int row)
     {
      JViewport viewport = rawMaterialProductsTableScrollPane.getViewport();
      Rectangle rect = rawMaterialProductsTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
     }

   /**
    * Opens a details dialog for one row of the current page; its previous/next buttons only move
    * within the rows loaded now.
    */
   private void rawMaterialProductDetails(int rowID)
     throws Exception
     {
      // A row of -1 (empty selection) falls back to the first row.
      if (rowID < 0) rowID = 0;
      // Column 0 of the key vector holds the product ID as a Long; unboxing it throws if the row
      // has no key yet.
      long rawMaterialProductID = (Long) rawMaterialProductsModel.getKeyValueAt(rowID, 0);
      boolean enablePrevious = true;
      boolean enableNext = true;
      if (rowID == 0) enablePrevious = false;
      // Example: with 200 rows loaded, row 199 is the last one, so the dialog's next button is
      // disabled.
      if (rowID == rawMaterialProductsModel.getRowCount() - 1) enableNext = false;
      try
        {
         RawMaterialProductDetails rawMaterialProductDetails = new RawMaterialProductDetails(this);
         rawMaterialProductDetails.find(rowID, rawMaterialProductID, enablePrevious, enableNext);
        }
      catch (Exception e)
        {
         throw e;
        }
     }

   /**
    * Inserts a row for a product just created in the details dialog, directly below the current
    * selection, or at the top if nothing is selected. Example: with row 4 selected the new row
    * goes in at index 5. The returned index lets the dialog identify the row in later calls to
    * rawMaterialProductSaved.
    */
   public Integer rawMaterialProductAdded(Long rawMaterialProductID, String description, String brand, String suppliers)
     throws Exception
     {
      int rowId = 0;
      if (rawMaterialProductsTable.getSelectedRowCount() > 0)
        {
         rowId = rawMaterialProductsTable.getSelectedRow();
         rowId ++;
        }
      // addRow fires a structure change, so the column setup is reapplied before the new cells are
      // filled.
      rawMaterialProductsModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // Storing the key makes checkDBRow treat the row as a database record, so delete will also
      // remove it from the database.
      rawMaterialProductsModel.setKeyValueAt(rawMaterialProductID, rowId, 0);
      rawMaterialProductsModel.setValueAt(description, rowId, 0);
      rawMaterialProductsModel.setValueAt(brand, rowId, 1);
      rawMaterialProductsModel.setValueAt(suppliers, rowId, 2);
      rawMaterialProductsTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      save();
      return new Integer(rowId);
     }

   /**
    * Updates only the three displayed cells of an existing row; the key vector is left unchanged.
    */
   public void rawMaterialProductSaved(Integer rowId, Long rawMaterialProductID, String description, String brand, String suppliers)
     throws Exception
     {
      rawMaterialProductsModel.setValueAt(description, rowId, 0);
      rawMaterialProductsModel.setValueAt(brand, rowId, 1);
      rawMaterialProductsModel.setValueAt(suppliers, rowId, 2);
      save();
     }

   /**
    * Called by the details dialog to step to the row above. The dialog's previous button is
    * disabled at row 0, so the index passed in is expected to be at least 1.
    */
   public void previousRecord(RawMaterialProductDetails details, Integer rowIdParam)
     throws Exception
     {
      int rowId = rowIdParam.intValue();
      rowId --;
      rawMaterialProductsTable.clearSelection();
      rawMaterialProductsTable.addRowSelectionInterval(rowId, rowId);
      long rawMaterialProductID = (Long) rawMaterialProductsModel.getKeyValueAt(rowId, 0);
      boolean enablePrevious = true;
      // Moving up always leaves a row below, so next is passed as enabled and only previous
      // depends on the new index.
      if (rowId == 0) enablePrevious = false;
      details.find(rowId, rawMaterialProductID, enablePrevious, true);
     }

   /**
    * Counterpart of previousRecord: steps one row down, and next is disabled once the last loaded
    * row is reached.
    */
   public void nextRecord(RawMaterialProductDetails details, Integer rowIdParam)
     throws Exception
     {
      int rowId = rowIdParam.intValue();
      rowId ++;
      rawMaterialProductsTable.clearSelection();
      rawMaterialProductsTable.addRowSelectionInterval(rowId, rowId);
      long rawMaterialProductID = (Long) rawMaterialProductsModel.getKeyValueAt(rowId, 0);
      boolean enableNext = true;
      if (rowId == rawMaterialProductsModel.getRowCount() - 1) enableNext = false;
      details.find(rowId, rawMaterialProductID, true, enableNext);
     }

   public void keyPressed(KeyEvent ke)
     {
     }

   public void keyReleased(KeyEvent ke)
     {
     }

   /**
    * Enter typed on a component that has this panel registered as its key listener starts the
    * application's find action.
    */
   public void keyTyped(KeyEvent ke)
     {
      if (ke.getKeyChar() == '\n') Params.navigation.actionFind();
     }

   /**
    * Runs the search with whatever filter and sort are current, which is all products sorted by
    * description on first use.
    */
   public void init()
     {
      rawMaterialProductSearch();
     }

   public void clearFilter()
     {
     }

   /**
    * Drops the filter and empties the table; the paging counters are left as they are and are
    * reset by the next executeQuery.
    */
   public void clear()
     {
      whereClause = null;

      rawMaterialProductsModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
     }

   /**
    * Opens the search dialog, which is expected to call rawMaterialProductSearch(String) with a
    * new where clause.
    */
   public void find()
     {
      if (rawMaterialProductSearchDetails == null) rawMaterialProductSearchDetails = new RawMaterialProductSearchDetails(this);
      rawMaterialProductSearchDetails.show();
     }

   /**
    * Stores the filter for later reloads and sort changes, then searches; passing null lists every
    * product.
    */
   public void rawMaterialProductSearch(String whereClause)
     {
      this.whereClause = whereClause;
      rawMaterialProductSearch();
     }

   /**
    * Reloads the first page with the current filter and sort, showing a wait cursor on the frame,
    * the panel and the header while the queries run.
    */
   public void rawMaterialProductSearch()
     {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      rawMaterialProductsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
        {
         rawMaterialProductsModel.executeQuery();
        }
      catch (Exception e)
        {
         // A query failure is reported but does not stop the method; the empty/non-empty branch
         // below still runs on whatever rows the model holds.
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      setColumnSizes();
      setColumnCells();
      // With no rows the navigation controls are hidden and the status bar explains why.
      if (rawMaterialProductsModel.getRowCount() < 1)
        {
         rawMaterialProductsModel.clear();
         rawMaterialProductsModel.clear();
         setColumnSizes();
         setColumnCells();
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.setStatus("No matching entries found");
        }
      else
        {
         rawMaterialProductsTable.addRowSelectionInterval(0, 0);
         rawMaterialProductsTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         // A fresh search always starts on the first page, so back is disabled; forward is enabled
         // only if more rows remain. Example: with 150 matches the first page takes them all,
         // endOfRecords is true and forward stays disabled.
         navigateBack.setEnabled(false);
         navigateForward.setEnabled(!rawMaterialProductsModel.getEndOfRecords());
        }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      rawMaterialProductsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
     }

   /**
    * Ends any edit in progress before the add dialog opens, so the cell editor is not left open
    * over the table.
    */
   public void add()
     {
      if (rawMaterialProductsTable.isEditing())
        {
         if (rawMaterialProductsTable.getCellEditor() instanceof DefaultCellEditor)
           {
            ((DefaultCellEditor) rawMaterialProductsTable.getCellEditor()).stopCellEditing();
           }
         if (rawMaterialProductsTable.getCellEditor() instanceof MultiLineCellEditor)
           {
            ((MultiLineCellEditor) rawMaterialProductsTable.getCellEditor()).stopCellEditing();
           }
        }
      RawMaterialProductDetails rawMaterialProductDetails = new RawMaterialProductDetails(this);
      rawMaterialProductDetails.add();
     }

   private void editCell(final int row, final int column)
     {
      EventQueue.invokeLater(new Runnable()
        {
         public void run()
           {
            rawMaterialProductsTable.clearSelection();
            rawMaterialProductsTable.addRowSelectionInterval(row, row);
            rawMaterialProductsTable.editCellAt(row, column);
            rawMaterialProductsTable.requestFocus();
            ((DefaultCellEditor) rawMaterialProductsTable.getCellEditor(row, column)).getComponent().requestFocus();
           }
        });
     }

   public void save()
     throws Exception
     {
     }

   /**
    * Deletes every selected row, from the database as well when the row has a stored ID; throws
    * "No Row Selected" if nothing is selected.
    */
   public void delete()
     throws Exception
     {
      if (rawMaterialProductsTable.isEditing())
        {
         if (rawMaterialProductsTable.getCellEditor() instanceof DefaultCellEditor)
           {
            ((DefaultCellEditor) rawMaterialProductsTable.getCellEditor()).stopCellEditing();
           }
         if (rawMaterialProductsTable.getCellEditor() instanceof MultiLineCellEditor)
           {
            ((MultiLineCellEditor) rawMaterialProductsTable.getCellEditor()).stopCellEditing();
           }
        }
      int rowId = 0;
      if (rawMaterialProductsTable.getSelectedRowCount() > 0)
        {
         rowId = rawMaterialProductsTable.getSelectedRow();
         int[] selectRows = rawMaterialProductsTable.getSelectedRows();
         // Walks the selected rows from the highest index down, so removing one row does not shift
         // the indices of the rows still to be removed. Example: with rows 2 and 5 selected, 5 is
         // removed first and then 2.
         for (int i = rawMaterialProductsTable.getSelectedRowCount() - 1; i >= 0; i --)
           {
            rowId = selectRows[i];
            try
              {
               // An exception here propagates out of the loop, so rows already removed stay
               // removed and the rest stay in place.
               rawMaterialProductsModel.deleteRow(rowId);
              }
            catch (Exception e)
              {
               throw e;
              }
            if (rawMaterialProductsModel.getRowCount() > 0)
              {
               rawMaterialProductsTable.clearSelection();
               // After each removal the row above is selected, or row 0 if the removed row was the
               // first.
               if (rowId == 0) rawMaterialProductsTable.addRowSelectionInterval(0, 0);
                 else rawMaterialProductsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
              }
           }
        }
       else { throw new Exception("No Row Selected"); }
      return;
     }

   /**
    * Reports no pending changes, so saveModifications elsewhere never has unsaved edits from this
    * panel to handle.
    */
   public boolean modified()
     {
      return false;
     }

   /**
    * Takes focus back from a closed dialog.
    */
   public void dialogClosed()
     {
      requestFocus();
     }

   public void refreshRows()
     throws Exception
     {
     }

   /**
    * Table model holding two parallel vectors with the same indexes: rows, with the displayed
    * strings, and keys, with each product's database ID. Paging works by rerunning the full query
    * and skipping rows; first and last record-set rows are 1-based positions in the whole result.
    */
   class RawMaterialProductsModel extends AbstractTableModel
     {
      String query;
      String countQuery;
      /**
       * Shared by the count, page and existence queries, and each closes it after use.
       */
      ResultSet resultSet;
      String[] columnNames = {"Description", "Brand", "Supplier(s)"};
      Vector<Vector<Object> > rows = new Vector<Vector<Object> >();
      Vector<Vector<Object> > keys = new Vector<Vector<Object> >();
      /**
       * True once the query has no rows beyond the current page; it disables forward paging.
       */
      boolean endOfRecords = false;
      /**
       * 1-based position of the first row on the current page within the whole result.
       */
      int firstRecordSetRow = 1;
      /**
       * 1-based position of the last row loaded so far; 0 means nothing has been loaded since
       * executeQuery.
       */
      int lastRecordSetRow = 0;
      /**
       * Total match count from countQuery, shown as the "of" figure in the label.
       */
      int numRecords = 0;
      int numCurrentSetRows = 0;
      /**
       * Page size; loadRecordSet reads at most this many rows per page.
       */
      int numRecordSetRows = 200;

      public RawMaterialProductsModel()
        {
        }

      /**
       * Builds the data and count queries, counts the matches, resets the paging counters and
       * loads the first page.
       */
      public void executeQuery()
        throws Exception
        {
         query = " select tblRawMaterialProduct.ID," +
                 "\t     tblRawMaterialProduct.Description," +
                 "        tblBrand.Name" +
                 " from   tblRawMaterialProduct left join" +
                 " tblBrand on" +
                 "     tblBrand.ID = tblRawMaterialProduct.BrandID";

         countQuery = " select count(*)" +
                 " from   tblRawMaterialProduct left join" +
                 " tblBrand on" +
                 "     tblBrand.ID = tblRawMaterialProduct.BrandID";

         // The same filter goes on both queries so the total in the label matches the rows that
         // can be paged through.
         if (whereClause != null) { query += whereClause; countQuery += whereClause; }

         if (sortColumn == 0) query += " order by tblRawMaterialProduct.Description " + sortDirection;

         // Sorting by the supplier column adds no order by, so rows then come in the database's
         // own order.
         if (sortColumn == 1) query += " order by tblBrand.Name " + sortDirection;

         try
           {
            // A failed count is shown to the user but loading continues, and numRecords keeps its
            // previous value.
            getNumRecords();
           }
         catch (Exception ex)
           {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
           }

         // Resetting to first 1 and last 0 makes the nextRecordSet call below start at the top of
         // the result without skipping.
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

      /**
       * Stores the count in numRecords; if the count query returns no row the old value is kept.
       */
      public void getNumRecords()
        throws Exception
        {
         try
           {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next()) numRecords = resultSet.getInt(1);
            resultSet.close();
           }
         catch (SQLException ex)
           {
            // Wraps the SQL error so the message also shows the SQL state and vendor error code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
           }
        }

      /**
       * Loads the page after the current one. It does nothing at the end of the data or when
       * saveModifications returns false.
       */
      public void nextRecordSet()
        throws Exception
        {
         if (endOfRecords) return;
         if (!Params.navigation.saveModifications()) return;

         rows = new Vector<Vector<Object> >();
         keys = new Vector<Vector<Object> >();

         try
           {
            resultSet = Params.db_statement.executeQuery(query);
           }
         catch (SQLException ex)
           {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
           }
         // Reruns the full query and skips every row already paged past; the loop leaves
         // firstRecordSetRow one past lastRecordSetRow. Example: after a first page of 200,
         // lastRecordSetRow is 200, the loop skips 200 rows and firstRecordSetRow becomes 201.
         if (lastRecordSetRow > 0)
           {
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow)
              {
               resultSet.next();
               firstRecordSetRow ++;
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

      /**
       * Loads the page before the current one. It does nothing on the first page or when
       * saveModifications returns false.
       */
      public void previousRecordSet()
        throws Exception
        {
         if (firstRecordSetRow == 1) return;
         if (!Params.navigation.saveModifications()) return;

         rows = new Vector<Vector<Object> >();
         keys = new Vector<Vector<Object> >();

         try
           {
            resultSet = Params.db_statement.executeQuery(query);
           }
         catch (SQLException ex)
           {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
           }
         if (firstRecordSetRow > 1)
           {
            // Going back always leaves later rows, so the end flag is cleared.
            endOfRecords = false;
            firstRecordSetRow = 1;
            // Skips to the start of the previous page by subtracting this page's row count plus
            // one full page from the last loaded position. Example: a third page of rows 401 to
            // 600 gives 600 - (200 + 200) = 200 rows skipped, so first becomes 201, last becomes
            // 200, and loading brings it back to 400.
            while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
              {
               resultSet.next();
               firstRecordSetRow ++;
              }
            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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

      /**
       * Reads up to 200 rows from the open result set into the vectors, advancing lastRecordSetRow
       * by one for each row.
       */
      private void loadRecordSet()
        throws Exception
        {
         numCurrentSetRows = 0;
         for (int row = 0; row < numRecordSetRows; row ++)
           {
            if (!resultSet.next())
              {
               endOfRecords = true;
               break;
              }
            long ID = resultSet.getLong(1);
            String description = resultSet.getString(2);
            String brand = resultSet.getString(3);
            if (description != null) description = description.trim();
            if (brand != null) brand = brand.trim();
            String suppliers = "";
            // The supplier lookup runs on a second statement because a JDBC Statement has only one
            // open result set, and reusing db_statement would close the page query still being
            // read.
            String query2 = " select tblSupplier.Name" +
                            " from   tblRawMaterialProductSupplier left join" +
                            " tblSupplier on" +
                            "     tblSupplier.ID = tblRawMaterialProductSupplier.SupplierID" +
                            " where  tblRawMaterialProductSupplier.RawMaterialProductID = " + ID;
            ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
            while (resultSet2.next())
              {
               String supplier = resultSet2.getString(1);
               // Null supplier names from the left join are skipped, and the rest are joined with
               // ", ". Example: A, null, B gives "A, B".
               if (supplier != null)
                 {
                  if (!suppliers.equals("")) suppliers += ", ";
                  suppliers += supplier;
                 }
              }
            resultSet2.close();
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(description);
            newRow.addElement(brand);
            newRow.addElement(suppliers);
            rows.addElement(newRow);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Long(ID));    /* Keeps ID of tblRawMaterialProduct */
            keys.addElement(newKey);
            numCurrentSetRows ++;
            lastRecordSetRow ++;
           }
         // After a full page it reads one row further to learn whether more data exists. Example:
         // with exactly 200 matches this returns false and forward paging is disabled. The extra
         // row is not lost, because each page reruns the query.
         if (!endOfRecords && !resultSet.next())
           {
            endOfRecords = true;
           }
         try
           {
            // A null event makes JTable treat the change as a full structure change and rebuild
            // its columns.
            fireTableChanged(null);        /* for notifying the JTable that the structure has changed */
           }
         catch (Exception e)
           {
           }
         // Example label: a second page of 150 rows out of 350 reads "Records 201 to 350 [of
         // 350]".
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

      /**
       * Empties the display and key vectors; the paging counters are unchanged.
       */
      public void clear()
        {
         rows = new Vector<Vector<Object> >();
         keys = new Vector<Vector<Object> >();
         try
           {
            fireTableChanged(null);        /* for notifying the JTable that the structure has changed */
           }
         catch (Exception e)
           {
           }
        }

      /**
       * Inserts a blank row whose key is null; checkDBRow treats a null key as a row that is not
       * in the database. rowId may equal the current row count to append at the end.
       */
      public void addRow(int rowId)
        {
         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);     /* Keeps ID of tblRawMaterialProduct */
         keys.insertElementAt(newKey, rowId);
         try
           {
            fireTableChanged(null);        /* for notifying the JTable that the structure has changed */
           }
         catch (Exception e)
           {
           }
        }

      /**
       * Removes one row; if its ID still exists in the database, the product is deleted there
       * first and the paging counters drop by one. If the database delete throws, the row stays in
       * the table.
       */
      public void deleteRow(int rowId)
        throws Exception
        {
         try
           {
            if (checkDBRow(rowId))
              {
               long rawMaterialProductID = (Long) (getKeyValueAt(rowId, 0));
               try
                 {
                  RawMaterialProduct.deleteRawMaterialProduct(rawMaterialProductID);
                 }
               catch (Exception ex)
                 {
                  throw ex;
                 }
               lastRecordSetRow--;
               numCurrentSetRows--;
               numRecords--;
              }
           }
         catch (Exception e)
           {
            throw e;
           }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         fireTableRowsDeleted(rowId, rowId);
        }

      /**
       * True only when the row has a non-null key and a product with that ID is still in
       * tblRawMaterialProduct.
       */
      private boolean checkDBRow(int rowId)
        throws Exception
        {
         boolean DBrecord = false;
         if (getKeyValueAt(rowId, 0) != null)
           {
            long rawMaterialProductID = (Long) (getKeyValueAt(rowId, 0));
            try
              {
               String query = " select 0" +
                              " from   tblRawMaterialProduct" +
                              " where  ID = " + rawMaterialProductID;
               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next()) { DBrecord = true; }
               resultSet.close();
              }
            catch (SQLException ex)
              {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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

      /**
       * Returns the total match count, numRecords, not the page size.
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
         if(columnNames[column] != null) { return columnNames[column]; }
         else { return ""; }
        }

      public Class getColumnClass(int column)
        {
         if (column == 0) { return String.class; }
         if (column == 1) { return String.class; }
         if (column == 2) { return String.class; }
         return Object.class;
        }

      /**
       * Every cell is editable, which lets a double-click open the multi-line editors installed by
       * setColumnCells.
       */
      public boolean isCellEditable(int row, int column)
        {
         return true;
        }

      /**
       * Reads the key vector; column 0 is the only key column and holds a Long ID or null.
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

      /**
       * Fires no table event, since keys are never displayed.
       */
      public void setKeyValueAt(Object value, int row, int column)
        {
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);
        }

      public void setValueAt(Object value, int row, int column)
        {
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);
         // Notifies the table so only the changed cell is repainted.
         fireTableCellUpdated(row, column);
        }

     }

  }
