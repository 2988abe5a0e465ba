/*
 * Shows the rows of tblPOSProductCategory (name and product code) in an editable, paged JTable and
 * writes the user's changes back to the database. The inner table model runs SQL through the
 * shared Params.db_statement. It keeps each displayed row in a parallel pair of vectors, values in
 * one and the database ID in the other, and lists the indices of edited rows, which save() turns
 * into update or insert statements. A header click sets sortColumn and sortDirection and calls
 * find(), which re-runs the query from the first page of up to 200 rows; the back and forward
 * buttons page through the same query. Most model changes fire a full table change, which rebuilds
 * the JTable's columns, so the panel reapplies column widths, renderers and editors after each
 * one.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class POSProductCategory extends JPanel {
   /**
    * The single model behind the table; view columns 0 and 1 map to model columns 0 (name) and 1
    * (product code).
    */
   private POSProductCategoryModel posProductCategoryModel = new POSProductCategoryModel();
   private JTable posProductCategoryTable = new JTable(posProductCategoryModel);
   private JScrollPane posProductCategoryTableScrollPane = new JScrollPane(posProductCategoryTable);
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel = new JLabel();
   /**
    * Model column index used by executeQuery: 0 orders by Name, 1 by ProductCodeID; sortDirection
    * is placed into the SQL as "asc" or "desc".
    */
   private int sortColumn = 0;
   private String sortDirection = "asc";
   /**
    * Holds the key event being handled by a cell editor's Tab logic and is reset to null once the
    * Tab is handled.
    */
   private KeyEvent lastKeyEvent;
   
   /**
    * Lays out only the table and the navigation row, with a 30-pixel gap above and 5 pixels
    * between them; no data is loaded until init() or find() runs.
    */
   POSProductCategory() {
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      Box workBox = Box.createVerticalBox();
      Box detailBox = Box.createHorizontalBox();
      Box navigationBox = Box.createHorizontalBox();
      detailBox.add(posProductCategoryTableScrollPane);
      navigationBox.add(navigationPanel);
      workBox.add(Box.createVerticalStrut(30));
      workBox.add(detailBox);
      workBox.add(Box.createVerticalStrut(5));
      workBox.add(navigationBox);
      this.add(workBox);
   }
   
   private void resultsTable() {
      posProductCategoryTable.setPreferredScrollableViewportSize(new Dimension(400, 370));
      setColumnSizes();
      setColumnCells();
      posProductCategoryTable.setShowHorizontalLines(false);
      JTableHeader header = posProductCategoryTable.getTableHeader();
      // Sorting is done by the database: each header click rebuilds the query and reloads from the
      // first page.
      header.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = posProductCategoryTable.getColumnModel();
            // getColumnIndexAtX gives -1 when the click is past the last column, and
            // convertColumnIndexToModel passes negative values through, so the -1 check below
            // skips such clicks.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = posProductCategoryTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1) {
               // A second click on the sorted column toggles the direction; a click on a different
               // column always starts ascending. Example: clicking Name twice gives asc then desc,
               // and then clicking Product Code ID gives asc.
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
               find();
            }
         }
      });
   }
   
   /**
    * Builds the navigation row: a record-range label on the left and back/forward buttons on the
    * right. Both buttons start disabled until find() has loaded a page.
    */
   private JPanel setupNavigationPanel() {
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
         @Override
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // May return without loading anything if already on the first page or if saving
               // pending edits is refused; the button states below are still recomputed from the
               // model.
               posProductCategoryModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               // The full table change fired by the model clears the selection, so the first row
               // of the new page is selected again.
               posProductCategoryTable.addRowSelectionInterval(0, 0);
               posProductCategoryTable.requestFocus();
               // Back is enabled only when the page does not start at record 1; forward is enabled
               // only while the model has not reached the end of the result set.
               if (posProductCategoryModel.getFirstRecordSetRow() == 1) {
                  navigateBack.setEnabled(false);
               } else {
                  navigateBack.setEnabled(true);
               }
               if (posProductCategoryModel.getEndOfRecords()) {
                  navigateForward.setEnabled(false);
               } else {
                  navigateForward.setEnabled(true);
               }
            } catch (Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      navigateForward.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // Same flow as the back button, moving one page forward instead.
               posProductCategoryModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               posProductCategoryTable.addRowSelectionInterval(0, 0);
               posProductCategoryTable.requestFocus();
               if (posProductCategoryModel.getFirstRecordSetRow() == 1) {
                  navigateBack.setEnabled(false);
               } else {
                  navigateBack.setEnabled(true);
               }
               if (posProductCategoryModel.getEndOfRecords()) {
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
      // GridLayout with two columns gives the label and the button group equal halves of the row.
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      return navPanel;
   }
   
   /**
    * Preferred widths of 250 and 150 add up to the 400-pixel viewport width. They must be set
    * again after every full table change because JTable then recreates its columns with default
    * widths.
    */
   private void setColumnSizes() {
      TableColumn column = null;
      column = posProductCategoryTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(250);
      column = posProductCategoryTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(150);
   }
   
   /**
    * Installs the header tooltip and alignment, plus a new renderer and single-click text-field
    * editor for each column. It has to run after every full table change because the recreated
    * columns lose them.
    */
   private void setColumnCells() {
      TableCellRenderer headerRenderer = posProductCategoryTable.getTableHeader()
              .getDefaultRenderer();
      // The header's default renderer is shared by all columns, so the tooltip and centring apply
      // to the whole header.
      if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer) headerRenderer)
                 .setToolTipText("POS Product Categories");
         ((DefaultTableCellRenderer) headerRenderer)
                 .setHorizontalAlignment(JLabel.CENTER);
      }
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product category");
      renderer.setHorizontalAlignment(SwingConstants.LEFT);
      posProductCategoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      TextField posProductCategory = new TextField();
      CellEditor editor = new CellEditor(posProductCategory);
      editor.setClickCountToStart(1);
      // Tab, with or without Shift, is consumed so the table does not handle it, and editing moves
      // to the product code cell of the selected row.
      editor.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar() == '\t') {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(posProductCategoryTable.getSelectedRow(), 1);
               } else {
                  editCell(posProductCategoryTable.getSelectedRow(), 1);
               }
               lastKeyEvent = null;
            }
         }
      });
      posProductCategoryTable.getColumnModel().getColumn(0).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product code identifier");
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      posProductCategoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      TextField productCodeID = new TextField();
      editor = new CellEditor(productCodeID);
      editor.setClickCountToStart(1);
      // Tab in the product code editor moves back to the name cell, so Tab cycles between the two
      // cells of one row.
      editor.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar() == '\t') {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(posProductCategoryTable.getSelectedRow(), 0);
               } else {
                  editCell(posProductCategoryTable.getSelectedRow(), 0);
               }
               lastKeyEvent = null;
            }
         }
      });
      posProductCategoryTable.getColumnModel().getColumn(1).setCellEditor(editor);
   }
   
   /**
    * Moves the viewport so the top-left corner of the row's first cell becomes the view position,
    * then repaints the whole frame.
    */
   private void scrollRowToVisible(int row) {
      JViewport viewport = posProductCategoryTableScrollPane.getViewport();
      Rectangle rect = posProductCategoryTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }
   
   /**
    * Deferred with invokeLater so it runs after the current event, such as a key press or a model
    * change, has finished. It then starts editing, focuses the table and then the editor's own
    * component so typing goes into the field. The cast requires the cell's editor to be a
    * DefaultCellEditor.
    */
   private void editCell(final int row, final int column) {
      EventQueue.invokeLater(new Runnable() {
         @Override
         public void run() {
            posProductCategoryTable.editCellAt(row, column);
            posProductCategoryTable.requestFocus();
            ((DefaultCellEditor) posProductCategoryTable.getCellEditor(row, column))
                    .getComponent().requestFocus();
         }
      });
   }
   
   /**
    * Loads the first page using the current sort column and direction.
    */
   public void init() {
      find();
   }
   
   /**
    * Empties the model and hides the paging controls; widths and editors are reapplied because the
    * model's clear fires a full table change.
    */
   public void clear() {
      posProductCategoryModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }
   
   /**
    * Reloads from the first page. Query errors are shown in a dialog rather than thrown, and the
    * rest of the method still runs on whatever rows the model holds.
    */
   public void find() {
      // The wait cursor is set on the frame, this panel and the header, and all three are restored
      // at the end.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      posProductCategoryTable.getTableHeader().setCursor(
              Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         posProductCategoryModel.executeQuery();
      } catch (Exception e) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                 JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // With no rows, the paging controls are hidden and the status line reports no matches.
      if (posProductCategoryModel.getRowCount() < 1) {
         posProductCategoryModel.clear();
         posProductCategoryModel.clear();
         setColumnSizes();
         setColumnCells();
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.setStatus("No matching entries found");
      } else {
         posProductCategoryTable.addRowSelectionInterval(0, 0);
         posProductCategoryTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         // A fresh query always starts at record 1, so back is disabled; forward is enabled only
         // when more records follow this page.
         navigateBack.setEnabled(false);
         if (!posProductCategoryModel.getEndOfRecords()) {
            navigateForward.setEnabled(true);
         }
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      this.setCursor(Cursor.getDefaultCursor());
      posProductCategoryTable.getTableHeader().setCursor(
              Cursor.getDefaultCursor());
   }
   
   /**
    * Inserts a blank row after the selected row, or at row 0 if nothing is selected, then selects
    * it, scrolls to it and starts editing its name. Example: with row 4 selected, the new row goes
    * in at index 5.
    */
   public void add() {
      // Ends any edit in progress first, so the typed value is stored in the model before row
      // indices shift.
      if (posProductCategoryTable.isEditing()) {
         ((DefaultCellEditor) posProductCategoryTable.getCellEditor())
                 .stopCellEditing();
      }
      int rowId = 0;
      if (posProductCategoryTable.getSelectedRowCount() > 0) {
         rowId = posProductCategoryTable.getSelectedRow();
         rowId++;
      }
      posProductCategoryModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      posProductCategoryTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      editCell(rowId, 0);
   }
   
   /**
    * Commits any open edit so it is included, then writes all modified rows. Errors go to the
    * caller.
    */
   public void save() throws Exception {
      if (posProductCategoryTable.isEditing()) {
         ((DefaultCellEditor) posProductCategoryTable.getCellEditor())
                 .stopCellEditing();
      }
      try {
         posProductCategoryModel.save();
      } catch (Exception e) {
         throw e;
      }
      setColumnSizes();
      setColumnCells();
   }
   
   /**
    * Deletes every selected row, from the database where it is stored there, and throws "No Row
    * Selected" when nothing is selected.
    */
   public void delete() throws Exception {
      if (posProductCategoryTable.isEditing()) {
         ((DefaultCellEditor) posProductCategoryTable.getCellEditor())
                 .stopCellEditing();
      }
      int rowId;
      if (posProductCategoryTable.getSelectedRowCount() > 0) {
         rowId = posProductCategoryTable.getSelectedRow();
         // The selected indices are taken once, in ascending order, before any row is removed. The
         // loop's start value is also evaluated only once.
         int[] selectRows = posProductCategoryTable.getSelectedRows();
         // Working from the last selected row to the first means each removal shifts only rows
         // that have already been handled. Example: with rows 2 and 5 selected, row 5 is removed
         // first, so row 2 keeps its index.
         for (int i = posProductCategoryTable.getSelectedRowCount() - 1; i >= 0; i--) {
            rowId = selectRows[i];
            try {
               posProductCategoryModel.deleteRow(rowId);
            } catch (Exception e) {
               throw e;
            }
            // After each removal the selection moves to the row above the deleted one, or to row 0
            // when the first row was deleted.
            if (posProductCategoryModel.getRowCount() > 0) {
               posProductCategoryTable.clearSelection();
               if (rowId == 0) {
                  posProductCategoryTable.addRowSelectionInterval(0, 0);
               } else {
                  posProductCategoryTable.addRowSelectionInterval(rowId - 1,
                          rowId - 1);
               }
            }
         }
      } else {
         throw new Exception("No Row Selected");
      }
   }
   
   /**
    * Reports whether any row was added or edited since the last load, clear or successful save.
    */
   public boolean modified() {
      return posProductCategoryModel.modified();
   }
   
   /**
    * Table model holding one page of rows. rows holds [name, product code] per row, keys holds
    * [ID] at the same index (null for a row not yet saved), and modifiedRows holds the indices of
    * rows added or edited since the page was loaded.
    */
   class POSProductCategoryModel extends AbstractTableModel {
      String query;
      String countQuery;
      ResultSet resultSet;
      String[] columnNames = { "Product Category", "Product Code ID" };
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      Vector<Integer> modifiedRows = new Vector<Integer>();
      /**
       * Set once the result set has no row after the current page; it disables the forward button.
       */
      boolean endOfRecords = false;
      /**
       * 1-based record number of the first row on the current page.
       */
      int firstRecordSetRow = 1;
      /**
       * 1-based record number of the last row loaded so far, 0 before the first load.
       */
      int lastRecordSetRow = 0;
      int numRecords = 0;
      /**
       * Number of rows on the current page, at most numRecordSetRows (the page size of 200).
       */
      int numCurrentSetRows = 0;
      int numRecordSetRows = 200;
      
      public POSProductCategoryModel() {
      }
      
      /**
       * Builds the select and count queries, counts the records, resets paging to the start and
       * loads the first page. A sortColumn other than 0 or 1 leaves the query unordered.
       */
      public void executeQuery() throws Exception {
         String whereClause = null;
         query = " select ID, "
                 + "       Name, "
                 + "       ProductCodeID "
                 + "from   tblPOSProductCategory";
         countQuery = " select count(*) "
                 + "from   tblPOSProductCategory";
         if (sortColumn == 0) {
            query += " order by Name " + sortDirection;
         }
         if (sortColumn == 1) {
            query += " order by ProductCodeID " + sortDirection;
         }
         // A failed count is reported in a dialog but does not stop the page from loading;
         // numRecords then keeps its previous value.
         try {
            getNumRecords();
         } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
         }
         // With lastRecordSetRow at 0, nextRecordSet skips no rows and so reads from record 1.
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
       * Stores the single count value in numRecords. SQL errors are rethrown as a plain Exception
       * whose message carries the SQL state and the vendor error code.
       */
      public void getNumRecords() throws Exception {
         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next()) {
               numRecords = resultSet.getInt(1);
            }
            resultSet.close();
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
         }
      }
      
      /**
       * Loads the page after the current one by re-running the whole query and stepping the cursor
       * past the rows already shown. It does nothing at the end of the records, or when
       * Params.navigation.saveModifications() returns false, which keeps unsaved edits in place.
       */
      public void nextRecordSet() throws Exception {
         if (endOfRecords) return;
         if (!Params.navigation.saveModifications()) return;
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try {
            resultSet = Params.db_statement.executeQuery(query);
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
         }
         // Skips lastRecordSetRow rows, leaving firstRecordSetRow one past them. Example: after
         // records 1 to 200, the loop advances 200 times, firstRecordSetRow becomes 201, and
         // loadRecordSet reads records 201 to 400.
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
       * Loads the page before the current one, again by re-running the query and skipping rows. It
       * does nothing on the first page or when saving pending edits is refused.
       */
      public void previousRecordSet() throws Exception {
         if (firstRecordSetRow == 1) return;
         if (!Params.navigation.saveModifications()) return;
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try {
            resultSet = Params.db_statement.executeQuery(query);
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
         }
         // The new page ends at lastRecordSetRow minus (current page rows + page size), and that
         // many rows are skipped. Example: showing records 401 to 600 gives 600 - 400 = 200 rows
         // skipped, so firstRecordSetRow becomes 201 and the load reads records 201 to 400.
         // Showing 201 to 350 gives 350 - 350 = 0, so the load reads records 1 to 200.
         if (firstRecordSetRow > 1) {
            // Stepping back means a later page exists, so the end flag is cleared.
            endOfRecords = false;
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow
                    - (numCurrentSetRows + numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
         }
         try {
            loadRecordSet();
         } catch (Exception e) {
            throw e;
         }
         resultSet.close();
      }
      
      /**
       * Reads up to numRecordSetRows rows from the cursor's current position, trims both text
       * values and appends matching entries to rows and keys. lastRecordSetRow grows by one for
       * each row read.
       */
      private void loadRecordSet() throws Exception {
         numCurrentSetRows = 0;
         for (int row = 0; row < numRecordSetRows; row++) {
            // endOfRecords is set when the cursor runs out inside this loop, or after it when no
            // row follows a full page, and it is what disables the forward button.
            if (!resultSet.next()) {
               endOfRecords = true;
               break;
            }
            long ID = resultSet.getLong(1);
            String name = resultSet.getString(2);
            String productCodeID = resultSet.getString(3);
            if (name != null) {
               name = name.trim();
            }
            if (productCodeID != null) {
               productCodeID = productCodeID.trim();
            }
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(name);
            newRow.addElement(productCodeID);
            rows.addElement(newRow);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Long(ID));
            keys.addElement(newKey);
            numCurrentSetRows++;
            lastRecordSetRow++;
         }
         // After a full page, one extra row is read only to learn whether more exist. It is not
         // stored, and the next page re-runs the query, so it is read again there.
         if (!endOfRecords && !resultSet.next()) {
            endOfRecords = true;
         }
         try {
            // A null event makes JTable treat this as a structure change: it recreates its columns
            // and clears the selection, which is why the panel reapplies widths, editors and
            // selection after loading.
            fireTableChanged(null);
         } catch (Exception e) {
         }
         // The "of" figure is the total from the count query, returned by getNumRecordSetRows.
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to "
                 + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
      }
      
      /**
       * Empties the page and drops pending modifications; the paging counters are left as they
       * are.
       */
      public void clear() {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try {
            fireTableChanged(null);
         } catch (Exception e) {
         }
      }
      
      /**
       * Inserts an empty row with a null key at rowId and marks it modified, so save() will insert
       * it as a new record.
       */
      public void addRow(int rowId) {
         // Indices at or after the insert point shift up by one so they still refer to the same
         // rows. Example: [3, 7] with an insert at 5 becomes [3, 8], and 5 is then added.
         for (int i = 0; i < modifiedRows.size(); i++) {
            int row = modifiedRows.elementAt(i).intValue();
            if (row >= rowId) {
               modifiedRows.setElementAt(new Integer(row + 1), i);
            }
         }
         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);
         if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
            modifiedRows.addElement(new Integer(rowId));
         }
         try {
            fireTableChanged(null);
         } catch (Exception e) {
         }
      }
      
      /**
       * Removes a row from the page, and from the database only when its ID is still found there;
       * an unsaved row is only removed locally.
       */
      public void deleteRow(int rowId) throws Exception {
         try {
            if (checkDBRow(rowId)) {
               long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
               String name = (String) getValueAt(rowId, 0);
               if (name != null) {
                  name = name.trim();
               }
               boolean assigned = false;
               // A category still referenced by any tblPOSProduct row is refused with an
               // exception, before anything is deleted.
               String query = " select 0 "
                       + "from   tblPOSProduct "
                       + "where  ProductCategoryID = " + ID;
               try {
                  ResultSet resultSet = Params.db_statement.executeQuery(query);
                  if (resultSet.next()) {
                     assigned = true;
                  }
                  resultSet.close();
               } catch (SQLException ex) {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                          + "] Database error code:" + ex.getErrorCode());
               }
               if (assigned) {
                  throw new Exception("Product category '" + name
                          + "' has been assigned to one or more POS product(s)");
               }
               String delete = " delete "
                       + "from tblPOSProductCategory "
                       + "where  ID = " + ID;
               try {
                  Params.db_statement.executeUpdate(delete);
               } catch (SQLException ex) {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                          + "] Database error code:" + ex.getErrorCode());
               }
               // Paging counters drop by one, and only when a database row was actually deleted.
               lastRecordSetRow--;
               numCurrentSetRows--;
               numRecords--;
            }
         } catch (Exception e) {
            throw e;
         }
         // Passing an Integer object calls Vector.remove(Object), which removes the matching value
         // rather than the element at that position.
         if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
            modifiedRows.remove(new Integer(rowId));
         }
         // Later indices shift down to follow the removed row. Example: [2, 5, 9] with row 5
         // deleted becomes [2, 8].
         for (int i = 0; i < modifiedRows.size(); i++) {
            int row = (modifiedRows.elementAt(i)).intValue();
            if (row > rowId) {
               modifiedRows.setElementAt(new Integer(row - 1), i);
            }
         }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         // Fires a row deletion rather than a full change, so the columns and their editors are
         // kept.
         fireTableRowsDeleted(rowId, rowId);
      }
      
      /**
       * Writes each modified row in the order it was recorded: an update when its ID exists in the
       * database, otherwise an insert with a new ID.
       */
      public void save() throws Exception {
         String saveStatement = "";
         for (int row = 0; row < modifiedRows.size(); row++) {
            int rowId = modifiedRows.elementAt(row).intValue();
            // Validation throws on the first row with an empty name or code. Rows before it have
            // already been written, and modifiedRows is left unchanged, so a retry writes those
            // rows again as updates.
            if ((String) getValueAt(rowId, 0) == null
                    || ((String) getValueAt(rowId, 0)).equals("")) {
               throw new Exception("Please enter a product category");
            }
            if ((String) getValueAt(rowId, 1) == null
                    || ((String) getValueAt(rowId, 1)).equals("")) {
               throw new Exception("Please enter a product code identifier");
            }
            String name = (String) getValueAt(rowId, 0);
            String productCodeID = (String) getValueAt(rowId, 1);
            // Both values are trimmed, passed through StringManager.SQLStringFormat and wrapped in
            // single quotes before being placed in the SQL text.
            if (name != null) {
               name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
            }
            if (productCodeID != null) {
               productCodeID = "'"
                       + StringManager.SQLStringFormat(productCodeID.trim()) + "'";
            }
            long ID = 0;
            try {
               if (checkDBRow(rowId)) {
                  ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                  saveStatement = " update tblPOSProductCategory "
                          + "set    Name = " + name + ", "
                          + "       ProductCodeID = " + productCodeID + " "
                          + "where\t ID = " + ID;
                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  } catch (SQLException ex) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                             + "] Database error code:" + ex.getErrorCode());
                  }
               } else {
                  try {
                     // The generated ID is stored in the row's key before the insert, so later
                     // saves update this record and deletes can find it.
                     ID = IDGenerator.getID("tblPOSProductCategory", "ID");
                     setKeyValueAt(new Long(ID), rowId, 0);
                  } catch (Exception e) {
                     throw e;
                  }
                  saveStatement = " insert into tblPOSProductCategory "
                          + "  (ID, "
                          + "   Name, "
                          + "   ProductCodeID) "
                          + "values ("
                          + ID + ","
                          + name + ","
                          + productCodeID + ")";
                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  } catch (SQLException ex) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                             + "] Database error code:" + ex.getErrorCode());
                  }
               }
            } catch (Exception e) {
               throw e;
            }
         }
         // Cleared only after every modified row has been written.
         modifiedRows = new Vector<Integer>();
      }
      
      /**
       * True only when the row has a key and a query finds that ID in tblPOSProductCategory; a
       * null key returns false without querying. It reuses the model's resultSet field.
       */
      private boolean checkDBRow(int rowId) throws Exception {
         boolean DBrecord = false;
         if (getKeyValueAt(rowId, 0) != null) {
            long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
            try {
               String query = " select 0 "
                       + "from   tblPOSProductCategory "
                       + "where  ID = " + ID;
               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next()) {
                  DBrecord = true;
               }
               resultSet.close();
            } catch (SQLException ex) {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                       + "] Database error code:" + ex.getErrorCode());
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
       * Returns the total record count from the count query, not the page size.
       */
      public int getNumRecordSetRows() {
         return numRecords;
      }
      
      public boolean getEndOfRecords() {
         return endOfRecords;
      }
      
      @Override
      public int getColumnCount() {
         return columnNames.length;
      }
      
      @Override
      public int getRowCount() {
         return rows.size();
      }
      
      @Override
      public String getColumnName(int column) {
         if (columnNames[column] != null) {
            return columnNames[column];
         } else {
            return "";
         }
      }
      
      @Override
      public Class getColumnClass(int column) {
         if (column == 0) return String.class;
         if (column == 1) return String.class;
         return Object.class;
      }
      
      /**
       * Name is always editable. Product code is editable only while the row is not yet stored in
       * the database, and the cell is treated as read-only if that check fails. Each call runs a
       * query.
       */
      @Override
      public boolean isCellEditable(int row, int column) {
         try {
            if (column == 1 && checkDBRow(row)) {
               return false;
            } else {
               return true;
            }
         } catch (Exception ex) {
            return false;
         }
      }
      
      @Override
      public Object getValueAt(int aRow, int aColumn) {
         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }
      
      public Object getKeyValueAt(int aRow, int aColumn) {
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }
      
      /**
       * Marks the row modified on its first change only, even if the new value equals the old one,
       * then repaints that cell.
       */
      @Override
      public void setValueAt(Object value, int row, int column) {
         if (this.modifiedRows.indexOf(new Integer(row)) < 0) {
            modifiedRows.addElement(new Integer(row));
         }
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
      }
      
      /**
       * Changes only the key and does not mark the row modified or fire an event.
       */
      public void setKeyValueAt(Object value, int row, int column) {
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }
      
      /**
       * True when at least one row index is recorded as added or edited.
       */
      public boolean modified() {
         if (this.modifiedRows.isEmpty()) {
            return false;
         } else {
            return true;
         }
      }
   }
   
}
