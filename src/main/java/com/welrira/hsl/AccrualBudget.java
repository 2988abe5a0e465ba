/*
 * Shows the accrual budgets stored in tblAccrualBudget in an editable two-column Swing table
 * (budget name and budget category), filtered by a category combo box and sorted by clicking a
 * column header. Rows are paged in windows of 200 with back and forward buttons. The outer panel
 * holds the filter and sort state, and the inner table model reads that state directly to build
 * its SQL. The model keeps parallel vectors of display values and database IDs, plus the indexes
 * of edited rows, and writes them on save. A category is stored in the database as its index in
 * Accrual.budgetCategories and shown as the name at that index. The add, save and delete methods
 * stop any active cell edit before they touch the model, so a half-typed value is committed first.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * The panel owns the filter combo, the table and the navigation row; the inner model reads
 * sortColumn, sortDirection and accrualBudgetCategory from here when it builds its query.
 */
class AccrualBudget extends JPanel {
   private AccrualBudgetModel accrualBudgetModel = new AccrualBudgetModel();
   private JTable accrualBudgetTable = new JTable(accrualBudgetModel);
   private JScrollPane accrualBudgetTableScrollPane = new JScrollPane(accrualBudgetTable);
   private JButton navigateBack, navigateForward;
   private JLabel navigateLabel = new JLabel();
   
   /**
    * Model column index used for ORDER BY; 0 sorts by Name and 1 by BudgetCategoryID.
    */
   private int sortColumn = 0;
   /**
    * Appended as-is to the ORDER BY clause, so it only ever holds "asc" or "desc", as set by the
    * header click handler.
    */
   private String sortDirection = "asc";
   
   /**
    * Index 0 of this combo means no category filter, because executeQuery only adds a where clause
    * when the selected index is greater than 0; clearFilter relies on this.
    */
   private AutoCompleteComboBox accrualBudgetCategory = new AutoCompleteComboBox(Arrays.asList(Accrual.budgetCategories));
   
   /**
    * Holds the key press being handled by a Tab handler and is reset to null once the edit has
    * moved.
    */
   private KeyEvent lastKeyEvent;
   /**
    * Set from getMinSelectionIndex, which Swing returns as -1 when nothing is selected.
    */
   private int selectedRow=0;
   
   /**
    * Stacks the filter row, the table and the navigation row vertically with 5-pixel gaps;
    * navigateBack and navigateForward are only created in setupNavigationPanel, so find and clear
    * can't run until the constructor has finished.
    */
   AccrualBudget() {
      
      JPanel filterPanel = setupFilterPanel();
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      
      Box workBox = Box.createVerticalBox();
      Box filterBox = Box.createHorizontalBox();
      Box detailBox = Box.createHorizontalBox();
      Box navigationBox = Box.createHorizontalBox();
      
      filterBox.add(filterPanel);
      detailBox.add(accrualBudgetTableScrollPane);
      navigationBox.add(navigationPanel);
      
      workBox.add(filterBox);
      workBox.add(Box.createVerticalStrut(5));
      workBox.add(detailBox);
      workBox.add(Box.createVerticalStrut(5));
      workBox.add(navigationBox);
      
      add(workBox);
   }
   
   private JPanel setupFilterPanel() {
      accrualBudgetCategory.setEditable(true);
      accrualBudgetCategory.setBackground(Color.white);
      accrualBudgetCategory.setFont(accrualBudgetCategory.getFont().deriveFont(Font.PLAIN));
      accrualBudgetCategory.setStrict(true);
      accrualBudgetCategory.setPreferredSize(new Dimension(100,20));
      // Both an action event and a SELECTED item event lead to find, which rebuilds the query from
      // whatever item is selected at that moment.
      accrualBudgetCategory.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            find();
         }
      });
      accrualBudgetCategory.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ie) {
            // The DESELECTED event for the previous item is ignored, so a change of item reacts
            // only to the new selection.
            if (ie.getStateChange() == ItemEvent.SELECTED) {
               find();
            }
         }
      });
      JPanel filterPanel = new JPanel();
      filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
      filterPanel.add(new JLabel("Budget category:"));
      filterPanel.add(accrualBudgetCategory);
      return filterPanel;
   }
   
   private void resultsTable() {
      // Set table properties
      accrualBudgetTable.setPreferredScrollableViewportSize(new Dimension(500, 450));
      // A model change reported with fireTableChanged(null) makes JTable rebuild its columns from
      // the model and drop their widths, renderers and editors, which is why this pair of calls
      // follows every such change in this class.
      setColumnSizes();setColumnCells();
      accrualBudgetTable.setShowHorizontalLines(false);
      accrualBudgetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
         public void valueChanged(ListSelectionEvent e) {
            // Records the first selected row whenever the selection changes.
            selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
         }
      });
      
      // Detect header mouse clicks and refresh recordsets by sort order
      JTableHeader th = accrualBudgetTable.getTableHeader();
      th.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = accrualBudgetTable.getColumnModel();
            // The click position is turned into a view column and then a model column, so sorting
            // follows the data column even if the user has dragged columns into another order; a
            // click past the last column gives -1 and is ignored below.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = accrualBudgetTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1) {
               // Clicking the current sort column flips its direction, while a new column starts
               // ascending; for example, with column 0 ascending, a click on column 0 gives
               // descending, and a click on column 1 gives column 1 ascending.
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
               // find re-runs the query from the first window with the new order.
               find();
            }
         }
      });
   } // end resultsTable()
   
   private JPanel setupNavigationPanel() {
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22,22));
      navigateForward.setPreferredSize(new Dimension(22,22));
      // Both buttons stay disabled until find has loaded a window and sets them from the paging
      // state.
      navigateBack.setEnabled(false);navigateForward.setEnabled(false);
      navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
      navigateLabel.setForeground(Color.black);
      navigateBack.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               accrualBudgetModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();setColumnCells();
               // A reload reported with fireTableChanged(null) clears the table's selection, so
               // adding the interval leaves only the first row of the new window selected.
               accrualBudgetTable.addRowSelectionInterval(0,0);
               accrualBudgetTable.requestFocus();
               // Back is enabled whenever the window doesn't start at row 1, and forward unless
               // the model has hit the end of the result set.
               if (accrualBudgetModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
               else navigateBack.setEnabled(true);
               if (accrualBudgetModel.getEndOfRecords()) navigateForward.setEnabled(false);
               else navigateForward.setEnabled(true);
            } catch (Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      navigateForward.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // Same handling as the back button, but it moves one window forward.
               accrualBudgetModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();setColumnCells();
               accrualBudgetTable.addRowSelectionInterval(0,0);
               accrualBudgetTable.requestFocus();
               if (accrualBudgetModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
               else navigateBack.setEnabled(true);
               if (accrualBudgetModel.getEndOfRecords()) navigateForward.setEnabled(false);
               else navigateForward.setEnabled(true);
            } catch (Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
      // A two-column grid splits the row evenly, with the record count on the left and the arrow
      // buttons right-aligned on the right.
      navPanel.setLayout(new GridLayout(0,2,0,0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      
      return navPanel;
   } // end setupNavigationPanel()
   
   // Method to set the preferred column widths
   private void setColumnSizes() {
      // Two columns of 250 pixels fill the 500-pixel viewport width set in resultsTable.
      TableColumn column = null;
      column = accrualBudgetTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(250);
      column = accrualBudgetTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(250);
   }
   
   // Method to set custom cell editors, renderers and/or tool tips
   private void setColumnCells() {
   
      // Set header cell renderers
      TableCellRenderer headerRenderer = accrualBudgetTable.getTableHeader().getDefaultRenderer();
      // The header renderer is shared by all columns, so the tooltip and centring apply to every
      // header; they are only set when that renderer is a DefaultTableCellRenderer.
      if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Accrual Budgets");
         ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
      }
      MyDefaultCellRenderer renderer;
      
      // Set column 0 cell renderers & editors
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Budget");
      renderer.setHorizontalAlignment(SwingConstants.LEFT);
      accrualBudgetTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      TextField accrualBudget = new TextField();
      // A new TextField-backed editor is created each time, because the previous one is dropped
      // whenever the columns are rebuilt.
      CellEditor editor = new CellEditor(accrualBudget);
      editor.setClickCountToStart(1);
      // Tab, with or without Shift, is consumed so focus doesn't leave the table, and editing
      // moves to the category cell of the selected row.
      editor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar() == '\t') {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(accrualBudgetTable.getSelectedRow(),1);
               }
               else {
                  editCell(accrualBudgetTable.getSelectedRow(),1);
               }
               lastKeyEvent = null;
            }
         }
      });
      accrualBudgetTable.getColumnModel().getColumn(0).setCellEditor(editor);

      // Set column 1 cell renderers & editors
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Budget category");
      renderer.setHorizontalAlignment(SwingConstants.LEFT);
      accrualBudgetTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      
      // Holds the same category names that the editor component draws on for typed completion.
      TextFieldList<String> accrualBudgetCategoryList = new TextFieldList(Accrual.budgetCategories);
      
      JComboBox accrualBudgetCategoryComboBox = new JComboBox(Accrual.budgetCategories);
      // The combo box edits through the list's auto-complete text field instead of its own editor,
      // and ComboBoxCellEditor wraps the combo for the table.
      AutoCompleteComboBoxEditor accrualBudgetCategoryAutoCompleteEditor = new AutoCompleteComboBoxEditor(accrualBudgetCategoryList,accrualBudgetCategoryComboBox);
      accrualBudgetCategoryComboBox.setEditor(accrualBudgetCategoryAutoCompleteEditor);
      accrualBudgetCategoryComboBox.setEditable(true);
      ComboBoxCellEditor accrualBudgetCategoryCellEditor = new ComboBoxCellEditor(accrualBudgetCategoryComboBox);
      // Tab in the category editor moves editing back to the name cell of the same row, so Tab
      // cycles between the two columns without leaving the row.
      accrualBudgetCategoryAutoCompleteEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar() == '\t') {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(accrualBudgetTable.getSelectedRow(),0);
               }
               else {
                  editCell(accrualBudgetTable.getSelectedRow(),0);
               }
               lastKeyEvent = null;
            }
         }
      });

      accrualBudgetTable.getColumnModel().getColumn(1).setCellEditor(accrualBudgetCategoryCellEditor);
   }

   /**
    * Moves the viewport so the row's top-left corner sits at the top of the visible area, then
    * repaints the frame.
    */
   private void scrollRowToVisible(int row) {
      JViewport viewport = accrualBudgetTableScrollPane.getViewport();
      Rectangle rect = accrualBudgetTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }
   
   /**
    * invokeLater defers the edit until the current key or table event has finished. The editor is
    * then cast by column: column 1 expects a ComboBoxCellEditor, and any other column expects a
    * DefaultCellEditor, so column 0's editor has to be one.
    */
   private void editCell(final int row, final int column) {
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            accrualBudgetTable.editCellAt(row, column);
            accrualBudgetTable.requestFocus();
            if (column == 1) {
               ((ComboBoxCellEditor) accrualBudgetTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
            else {
               ((DefaultCellEditor) accrualBudgetTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
         }
      });
   }
   
   /**
    * Returns the position of the name in Accrual.budgetCategories, which is the value stored in
    * BudgetCategoryID. A null, empty or unmatched name gives 0, the same result as the first
    * entry; a name at index 3 gives 3.
    */
   private int getAccrualBudgetCategoryID(String accrualBudgetCategory) {
      int accrualBudgetCategoryID = 0;
      if (accrualBudgetCategory == null || accrualBudgetCategory.equals("")) return accrualBudgetCategoryID;
      for (int i=0;i<Accrual.budgetCategories.length;i++) {
         if (Accrual.budgetCategories[i].equals(accrualBudgetCategory)) {
            accrualBudgetCategoryID = i;
            break;
         }
      }
      return accrualBudgetCategoryID;
   }
   
   /**
    * Loads the first window using the current filter and sort.
    */
   public void init() {
      find();
   }
   
   /**
    * Selecting index 0 fires the combo's listeners when the selection actually changes, so this
    * call can run find before returning.
    */
   public void clearFilter() {
      accrualBudgetCategory.setSelectedIndex(0);
   }
   
   /**
    * Empties the table without resetting the model's paging counters, and hides the navigation
    * controls until the next find.
    */
   public void clear() {
      clearFilter();
      accrualBudgetModel.clear();
      setColumnSizes();setColumnCells();
      navigateBack.setVisible(false);navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }
   
   /**
    * The query runs with a wait cursor on the frame, the panel and the header. A query failure is
    * shown in a dialog and the display is still refreshed from whatever the model holds.
    */
   public void find() {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      accrualBudgetTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      try {
         accrualBudgetModel.executeQuery();
      } catch (Exception e) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();setColumnCells();
      // No rows means no navigation, so the buttons and label are hidden and the status line
      // reports the empty result.
      if (accrualBudgetModel.getRowCount() < 1) {
         accrualBudgetModel.clear();
         accrualBudgetModel.clear();
         setColumnSizes();setColumnCells();
         navigateBack.setVisible(false);navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.setStatus("No matching entries found");
      }
      else {
         accrualBudgetTable.addRowSelectionInterval(0,0);
         accrualBudgetTable.requestFocus();
         navigateBack.setVisible(true);navigateForward.setVisible(true);
         // Back starts disabled because executeQuery always resets to the window that begins at
         // row 1.
         navigateLabel.setVisible(true);navigateBack.setEnabled(false);
         navigateForward.setEnabled(!accrualBudgetModel.getEndOfRecords());
      }
      
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      accrualBudgetTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }
   
   /**
    * Stopping the active edit first commits the typed value through setValueAt before addRow
    * shifts the row indexes.
    */
   public void add() {
      if (accrualBudgetTable.isEditing()) {
         if (accrualBudgetTable.getCellEditor() instanceof ComboBoxCellEditor) {
            ((ComboBoxCellEditor)accrualBudgetTable.getCellEditor()).stopCellEditing();
         }
         if (accrualBudgetTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor)accrualBudgetTable.getCellEditor()).stopCellEditing();
         }
      }
      // The new row goes just below the selected row, or at the top when nothing is selected; with
      // row 4 selected it is inserted at index 5, then selected, scrolled into view and opened for
      // editing in its name cell.
      int rowId = 0;
      if (accrualBudgetTable.getSelectedRowCount() > 0) {
         rowId = accrualBudgetTable.getSelectedRow();
         rowId++;
      }
      accrualBudgetModel.addRow(rowId);
      setColumnSizes();setColumnCells();
      accrualBudgetTable.addRowSelectionInterval(rowId,rowId);
      scrollRowToVisible(rowId);
      editCell(rowId,0);
   }
   
   /**
    * The active edit is committed so the value being typed is included in the model's list of
    * modified rows before saving; errors from the model propagate to the caller.
    */
   public void save() throws Exception {
      if (accrualBudgetTable.isEditing()) {
         if (accrualBudgetTable.getCellEditor() instanceof ComboBoxCellEditor) {
            ((ComboBoxCellEditor)accrualBudgetTable.getCellEditor()).stopCellEditing();
         }
         if (accrualBudgetTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor)accrualBudgetTable.getCellEditor()).stopCellEditing();
         }
      }
      try {
         accrualBudgetModel.save();
      } catch (Exception e) {
         throw e;
      }
      setColumnSizes();setColumnCells();
   }
   
   /**
    * Deletes every selected row. A failure on any row stops the loop and is rethrown, and rows
    * already deleted stay deleted.
    */
   public void delete() throws Exception {
      if (accrualBudgetTable.isEditing()) {
         if (accrualBudgetTable.getCellEditor() instanceof ComboBoxCellEditor) {
            ((ComboBoxCellEditor)accrualBudgetTable.getCellEditor()).stopCellEditing();
         }
         if (accrualBudgetTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor)accrualBudgetTable.getCellEditor()).stopCellEditing();
         }
      }
      int rowId=0;
      if (accrualBudgetTable.getSelectedRowCount() > 0) {
         rowId = accrualBudgetTable.getSelectedRow();
         int selectRows[] = accrualBudgetTable.getSelectedRows();
         // Selected rows are processed from last to first so removing one doesn't shift the
         // indexes still to be handled; with rows 2 and 5 selected, row 5 goes first and then row
         // 2.
         for (int i=accrualBudgetTable.getSelectedRowCount()-1;i>=0;i--) {
            rowId = selectRows[i];
            try {
               accrualBudgetModel.deleteRow(rowId);
            } catch (Exception e) {
               throw e;
            }
            // After each removal the row above the deleted one is selected, or row 0 when the
            // first row was deleted; nothing is selected once the table is empty.
            if (accrualBudgetModel.getRowCount() > 0) {
               accrualBudgetTable.clearSelection();
               if (rowId == 0) accrualBudgetTable.addRowSelectionInterval(0,0);
               else accrualBudgetTable.addRowSelectionInterval(rowId-1,rowId-1);
            }
         }
      }
      else throw new Exception("No Row Selected");
   }
   
   public boolean modified() {
      return accrualBudgetModel.modified();
   }
   
   class AccrualBudgetModel extends AbstractTableModel {
      /**
       * Built by executeQuery and reused unchanged by every later nextRecordSet and
       * previousRecordSet call until the next find.
       */
      String query,countQuery;
      /**
       * Shared by the count query, the paging reads and checkDBRow.
       */
      ResultSet resultSet;
      String columnNames[] = new String[] {"Budget","Budget Category"};
      /**
       * Each element of rows is [name, category name] for display, and the element of keys at the
       * same index is [ID], which is null for a row not yet inserted; the two vectors must stay
       * the same length and order.
       */
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      /**
       * Indexes within the current window of rows that save must write; addRow and deleteRow shift
       * these indexes so they keep pointing at the same rows.
       */
      Vector<Integer> modifiedRows = new Vector<Integer>();
      
      boolean endOfRecords = false;
      /**
       * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full result set of the
       * window's first and last rows, numRecords is the total from the count query, and
       * numCurrentSetRows is the size of the current window.
       */
      int firstRecordSetRow = 1,lastRecordSetRow = 0,numRecords=0,numCurrentSetRows=0;
      int numRecordSetRows = 200;
      
      public AccrualBudgetModel() {
      }
      
      /**
       * Builds the list query and a matching count query, then resets paging and loads the first
       * window. Because the filter uses the category's array index, choosing the category at index
       * 2 appends " where BudgetCategoryID = 2" to both queries. Sorting on column 1 orders by
       * that stored index, not by category name.
       */
      public void executeQuery() throws Exception {
         String whereClause = null;
         query = " select ID,"
         +"        Name,"
         +"        BudgetCategoryID"
         +" from   tblAccrualBudget";
         countQuery = " select count(*)"
         +" from   tblAccrualBudget";
         if (accrualBudgetCategory.getSelectedIndex() > 0) {
            if (whereClause == null) { whereClause = " where\t BudgetCategoryID = "+getAccrualBudgetCategoryID((String)accrualBudgetCategory.getSelectedItem()); }
            else { whereClause = whereClause+" and    BudgetCategoryID = "+getAccrualBudgetCategoryID((String)accrualBudgetCategory.getSelectedItem()); } 
         }
         if (whereClause != null) { query = query+whereClause; countQuery = countQuery+whereClause; }
         if (sortColumn == 0) { query = query+" order by Name "+sortDirection; }
         if (sortColumn == 1) { query = query+" order by BudgetCategoryID "+sortDirection; }
         
         // A failed count is reported in a dialog without stopping the load, so numRecords keeps
         // its previous value.
         try { getNumRecords(); } 
         catch( Exception ex ) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
         
         // With lastRecordSetRow at 0, nextRecordSet skips no rows and reads from the start of the
         // result set.
         firstRecordSetRow = 1;lastRecordSetRow = 0;endOfRecords = false;
         try {
            nextRecordSet();
         } catch (Exception e) {
            throw e;
         }
      }
      
      public void getNumRecords() throws Exception {
         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            // numRecords is left unchanged if the count query returns no row.
            if (resultSet.next()) { numRecords = resultSet.getInt(1); }
            resultSet.close();
         } catch( SQLException ex ) {
            // SQL errors are rethrown as plain exceptions whose message carries the SQL state and
            // vendor error code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }
      
      public void nextRecordSet() throws Exception {
         // Nothing happens past the end of the results or when
         // Params.navigation.saveModifications() returns false.
         if (endOfRecords) return;
         if (!Params.navigation.saveModifications()) return;

         // The old window and its pending edit indexes are discarded before the new window is
         // read.
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         
         try {
            resultSet = Params.db_statement.executeQuery(query);
         } catch( SQLException ex ) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // The query is re-run and the cursor is stepped past the rows already shown. After a
         // first window of 200, lastRecordSetRow is 200, so the loop calls next 200 times and
         // leaves firstRecordSetRow at 201; the load then reads rows 201 to 400 and raises
         // lastRecordSetRow to 400.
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
      } // end nextRecordSet()
      
      public void previousRecordSet() throws Exception {
         // Nothing happens on the first window or when Params.navigation.saveModifications()
         // returns false.
         if (firstRecordSetRow == 1) return;
         if (!Params.navigation.saveModifications()) return;

         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         
         try {
            resultSet = Params.db_statement.executeQuery(query);
         } catch( SQLException ex ) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // The skip count is the start of the previous window: lastRecordSetRow minus the current
         // window size minus 200. Showing rows 401 to 450 gives 450 - (50 + 200) = 200 rows
         // skipped, firstRecordSetRow 201, and lastRecordSetRow set to 200 before the load brings
         // it back to 400. Showing rows 201 to 400 gives 0 rows skipped and a reload from row 1.
         if (firstRecordSetRow > 1) {
            // Moving back always leaves rows after the new window, so the end flag is cleared.
            endOfRecords = false;
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            lastRecordSetRow = lastRecordSetRow-(numCurrentSetRows+numRecordSetRows);
         }
         
         try {
            loadRecordSet();
         } catch (Exception e) {
            throw e;
         }
         
         resultSet.close();
      } // end previousRecordSet()
      
      /**
       * Reads at most numRecordSetRows (200) rows from the current cursor position. A short read
       * sets endOfRecords. After a full window one more row is read, and if there is none
       * endOfRecords is set as well.
       */
      private void loadRecordSet() throws Exception {
         numCurrentSetRows = 0;
         for (int row=0;row<numRecordSetRows;row++) {
            if (!resultSet.next()) {
               endOfRecords=true;
               break;
            }
            int accrualBudgetID = resultSet.getInt(1);
            String accrualBudgetName = resultSet.getString(2);
            int accrualBudgetCategoryID = resultSet.getInt(3);
            
            // Names are trimmed on load so trailing padding from the database doesn't show in the
            // table.
            if (accrualBudgetName != null) accrualBudgetName=accrualBudgetName.trim();
            
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(accrualBudgetName);
            // The stored BudgetCategoryID is used directly as an index into
            // Accrual.budgetCategories, so it must be a valid position in that array.
            newRow.addElement(Accrual.budgetCategories[accrualBudgetCategoryID]);
            rows.addElement(newRow);
            
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Integer(accrualBudgetID));
            keys.addElement(newKey);
            
            // lastRecordSetRow keeps counting from the skipped position, so it ends at the 1-based
            // position of the last row read.
            numCurrentSetRows++;lastRecordSetRow++;
         }
         if (!endOfRecords && !resultSet.next()) endOfRecords = true;
         try {
            // The null event makes the JTable rebuild its columns, and callers reapply widths and
            // editors afterwards; any exception from the listeners is ignored.
            fireTableChanged(null); 
         } catch (Exception e)  {}
         // The total comes from getNumRecordSetRows, which returns the count-query result; rows
         // 201 to 400 of 450 show "Records 201 to 400 [of 450]".
         navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
      } // end loadRecordSet()

      /**
       * Empties the window and its pending edits but leaves the paging counters and end flag as
       * they were.
       */
      public void clear() {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try {
            fireTableChanged(null); 
         } catch (Exception e)  {}
      } // end clear()

      /**
       * Pending indexes at or below the insertion point move up by one so they still name the same
       * rows; modifiedRows [3,7] with an insert at 5 becomes [3,8], and then 5 is added. The new
       * row has a null name, category and key, so save will insert it.
       */
      public void addRow(int rowId) {
         for (int i=0;i<modifiedRows.size();i++) {
            int row = modifiedRows.elementAt(i).intValue();
            if (row >= rowId) modifiedRows.setElementAt(new Integer(row+1),i);
         }
         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow,rowId);
         
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey,rowId);
         
         if (modifiedRows.indexOf(new Integer(rowId)) < 0) { modifiedRows.addElement(new Integer(rowId)); }
         try {
            fireTableChanged(null); 
         } catch (Exception e)  {}
      }

      public void deleteRow(int rowId) throws Exception {      
         try {
            // Only a row whose key is found in tblAccrualBudget touches the database; an unsaved
            // row is removed from the window alone.
            if (checkDBRow(rowId)) {
               int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
               String name = (String)getValueAt(rowId,0);
               if (name != null) name=name.trim();
               boolean assigned = false;
               // A local query is used, so the model's list query stays in place for later
               // nextRecordSet or previousRecordSet calls.
               String query = " select 0"
                     +" from   tblAccrualItem"
                     +" where  AccrualBudgetID = "+ID;
               try {
                  ResultSet resultSet = Params.db_statement.executeQuery(query);
                  if (resultSet.next()) { assigned = true; }
                  resultSet.close();
               } catch( SQLException ex ) {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
               }
               // A budget referenced by any row in tblAccrualItem is not deleted, and the
               // exception leaves the row in the table.
               if (assigned) {
                  throw new Exception("Accrual budget '"+name+"' has been assigned to one or more accrual item(s)");
               }
               else {
                  String delete = " delete from tblAccrualBudget"
                                +" where  ID = "+ID;
                  try {
                     Params.db_statement.executeUpdate(delete);
                     // The window and total counters shrink only when a database delete has
                     // actually been issued.
                     lastRecordSetRow--;
                     numCurrentSetRows--;
                     numRecords--;
                  } catch( SQLException ex ) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }
            }
         } catch (Exception e) {
            throw e;
         }
         
         // An Integer object is passed so Vector.remove matches by value instead of treating the
         // number as a position. Higher pending indexes then move down by one, so [2,5,9] with row
         // 5 deleted becomes [2,8].
         if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
         for (int i=0;i<modifiedRows.size();i++) {
            int row = modifiedRows.elementAt(i).intValue();
            if (row > rowId) modifiedRows.setElementAt(new Integer(row-1),i);
         }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         
         // Reporting a row deletion, rather than a full change, keeps the table's column setup and
         // lets the caller adjust the selection.
         fireTableRowsDeleted(rowId,rowId);
      } // end deleteRow()
      
      /**
       * Writes every pending row in order. A blank name or category throws at that row, so the
       * rows before it are already written and modifiedRows is left intact for another attempt.
       */
      public void save() throws Exception {
         String saveStatement = "";
         for (int row=0;row<modifiedRows.size();row++) {
            int rowId = modifiedRows.elementAt(row).intValue();
            if ((String)getValueAt(rowId,0) == null || ((String)getValueAt(rowId,0)).equals("")) {
               throw new Exception("Please enter an accrual budget");
            }
            if ((String)getValueAt(rowId,1) == null || ((String)getValueAt(rowId,1)).equals("")) {
               throw new Exception("Please select a budget category");
            }

            String name = (String)getValueAt(rowId,0);
            String accrualBudgetCategory = (String)getValueAt(rowId,1);

            // The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
            // single quotes before it is concatenated into the statement.
            if (name != null) name = "'"+StringManager.SQLStringFormat(name.trim())+"'";

            int accrualBudgetCategoryID = 0;
            if (accrualBudgetCategory != null) accrualBudgetCategoryID = getAccrualBudgetCategoryID(accrualBudgetCategory);
            
            int ID = 0;
            try {
               // A row whose ID exists in the table is updated. Otherwise a new ID comes from
               // IDGenerator and is stored in the row's key before the insert, so after a
               // successful insert checkDBRow finds the row and a later save updates it.
               if (checkDBRow(rowId)) {
                  ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
                  saveStatement = " update tblAccrualBudget"
                                +" set    Name = "+name+","
                                +"\t BudgetCategoryID = "+accrualBudgetCategoryID
                                +" where\t ID = "+ID;
                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  } catch( SQLException ex ) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }
               else {
                  try {
                     ID = (int)IDGenerator.getID("tblAccrualBudget","ID");
                     setKeyValueAt(new Integer(ID),rowId,0);
                  } catch (Exception e) {
                     throw e;
                  }
                  saveStatement = " insert into tblAccrualBudget"
                                +"   (ID,"
                                +"    Name,"
                                +"    BudgetCategoryID)"
                                +" values"
                                +" ("+ID
                                +","+name
                                +","+accrualBudgetCategoryID
                                +")";
                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  } catch( SQLException ex ) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }
            } catch (Exception e) {
               throw e;
            }
         }
         // The pending list is cleared only after every row has been written.
         modifiedRows = new Vector<Integer>();
      } // end save()
      
      /**
       * Returns true only when the row has a non-null ID and a select finds that ID in
       * tblAccrualBudget; a null key returns false without querying.
       */
      private boolean checkDBRow(int rowId) throws Exception {
         boolean DBrecord = false;
         if (getKeyValueAt(rowId,0) != null) {
            int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
            try {
               String query = " select 0"
                            +" from   tblAccrualBudget"
                            +" where  ID = "+ID;
               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next()) DBrecord=true;
               resultSet.close();
            } catch( SQLException ex ) {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
         }
         return DBrecord;
      } // end checkDBRow()
      
      public int getFirstRecordSetRow() { return firstRecordSetRow; }
      public int getLastRecordSetRow() { return lastRecordSetRow; }
      public int getNumCurrentSetRows() { return numCurrentSetRows; }
      /**
       * Returns numRecords, the total from the count query, not the window size.
       */
      public int getNumRecordSetRows() { return numRecords; }
      public boolean getEndOfRecords() { return endOfRecords; }
      
      public int getColumnCount() { return columnNames.length; }
      public int getRowCount() { return rows.size(); }
      public String getColumnName(int column) {
         if (columnNames[column] != null) return columnNames[column];
         else return "";
      }
      public Class getColumnClass(int column) {
         if (column == 0) { return String.class; }
         else if (column == 1) { return String.class; }
         else { return Object.class; }
      }
      /**
       * Every cell is editable, and any edit marks its row through setValueAt.
       */
      public boolean isCellEditable(int row, int column) {
         return true;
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
         // Each row index is recorded once, however many of its cells are edited.
         if (modifiedRows.indexOf(new Integer(row)) < 0) { modifiedRows.addElement(new Integer(row)); }
         Vector dataRow = (Vector)rows.elementAt(row);
         dataRow.setElementAt(value,column);
         fireTableCellUpdated(row,column);
      }
      /**
       * Keys aren't displayed, so setting one neither marks the row modified nor fires a table
       * event.
       */
      public void setKeyValueAt(Object value, int row, int column) {
         Vector keyRow = (Vector)keys.elementAt(row);
         keyRow.setElementAt(value,column);
      }
      /**
       * True while any row in the current window has an edit that save hasn't written yet.
       */
      public boolean modified() {
         if (modifiedRows.isEmpty()) return false;
         else return true;
      } // end modified()      
   } // end class AccrualBudgetModel
   
   /**
    * Lets a JComboBox use the auto-complete text field of a TextFieldList as its editor. The item
    * is the field's text, and setItem casts its argument to String, so combo items must be
    * strings. removeActionListener and selectAll do nothing.
    */
   class AutoCompleteComboBoxEditor implements ComboBoxEditor {
      private TextFieldList list;
      private JComboBox comboBox;
      AutoCompleteComboBoxEditor(TextFieldList autoCompleteList,JComboBox comboBox) {
         list = autoCompleteList;
         this.comboBox = comboBox;
         list.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            }
         });
      }
      public Component getEditorComponent() {
         return list.getAutoCompleteField();
      }
      public void addActionListener(ActionListener listener) {
         list.getAutoCompleteField().addActionListener(listener);
      }
      /**
       * Used by setColumnCells to catch Tab presses in the category editor.
       */
      public void addKeyListener(KeyListener listener) {
        list.getAutoCompleteField().addKeyListener(listener);
      }
      public void removeActionListener(ActionListener listener) {}
      public void selectAll() {}
      public void setItem(Object item) {
         list.getAutoCompleteField().setText((String)item);
      }
      public Object getItem() {
         return list.getAutoCompleteField().getText();
      }
      public Font getFont() {
         return list.getAutoCompleteField().getFont();
      }
      public void setFont (Font font) {
         list.getAutoCompleteField().setFont(font);
      }
   }
} // end class AccrualBudget
