/*
 * A Swing panel that lists porterage sales orders from the database in pages of up to 200 rows and
 * lets the user sort, page through, open, add and delete them. The inner table model builds a
 * joined SQL query from an optional caller-supplied where fragment and an ORDER BY taken from the
 * clicked header column. For each page it re-runs that query, skips the rows of earlier pages and
 * keeps display rows and database IDs in two parallel vectors. Double-click or Enter on a row
 * opens a PorterageSalesOrderDetails dialog for that row's ID. Because the model reports reloads
 * with a null change event, the view re-applies column widths and renderers after every reload or
 * insertion.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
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
import javax.swing.SwingConstants;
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
 * Table panel for porterage sales orders; its KeyListener methods forward Enter to the shared
 * navigation find action.
 */
class PorterageSalesOrders extends JPanel implements KeyListener {
   private PorterageSalesOrdersModel porterageSalesOrdersModel = new PorterageSalesOrdersModel();
   private JTable porterageSalesOrdersTable = new JTable(porterageSalesOrdersModel);
   private JScrollPane porterageSalesOrdersTableScrollPane = new JScrollPane(porterageSalesOrdersTable);
   private JButton navigateBack;
   private JButton navigateForward;
   private JLabel navigateLabel = new JLabel();
   private PorterageSalesOrderSearchDetails porterageSalesOrderSearchDetails;
   /**
    * SQL fragment appended verbatim after the FROM joins of both the data and count queries; null
    * means no filter.
    */
   private String whereClause = null;
   /**
    * Model column index used for ORDER BY; starts on the placed-date column, descending, until a
    * header is clicked.
    */
   private int sortColumn = 1;
   private String sortDirection = "desc";
   private KeyEvent lastKeyEvent;
   /**
    * Row index from the last selection change, or -1 when the selection was cleared; used by
    * double-click.
    */
   private int selectedRow = 0;
   /**
    * Row that was selected before the latest selection change; the Enter handlers open this one
    * instead of selectedRow.
    */
   private int previousSelectedRow = 0;

   /**
    * The table must be built before the navigation panel, and the navigation fields stay null
    * until setupNavigationPanel runs, so searches only work after construction.
    */
   PorterageSalesOrders() {
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      setLayout(new BorderLayout(0, 10));
      add(porterageSalesOrdersTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10, 5, 5, 5));
   }

   private void resultsTable() {
      porterageSalesOrdersTable.setPreferredScrollableViewportSize(new Dimension(730, 165));
      porterageSalesOrdersTableScrollPane.setPreferredSize(new Dimension(740, 220));
      setColumnSizes();
      setColumnCells();
      porterageSalesOrdersTable.setShowHorizontalLines(false);
      // Doubled row height leaves room for two lines of text in the multi-line customer columns.
      porterageSalesOrdersTable.setRowHeight(porterageSalesOrdersTable.getRowHeight() * 2);
      JTableHeader th = porterageSalesOrdersTable.getTableHeader();
      th.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = porterageSalesOrdersTable.getColumnModel();
            // Converts the click's x position to a view column, then to a model column, so sorting
            // still follows the data if the user drags columns around.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = porterageSalesOrdersTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1) {
               // Clicking the current sort column flips asc/desc; clicking any other column starts
               // it ascending. For example, with the default column 1 desc, clicking column 1
               // gives asc and clicking column 3 gives column 3 asc.
               if (column == sortColumn) {
                  if (sortDirection.equals("asc")) sortDirection = "desc";
                  else sortDirection = "asc";
               }
               else sortDirection = "asc";
               sortColumn = column;
               // Re-runs the whole query with the new ORDER BY, which also resets paging to the
               // first 200 rows.
               porterageSalesOrderSearch();
            }
         }
      });
      porterageSalesOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Shifting the old value into previousSelectedRow before reading the new one keeps a
            // one-step history of the selection.
            previousSelectedRow = selectedRow;
            selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
         }
      });
      porterageSalesOrdersTable.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  porterageSalesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // Double-click opens details for the row the click just selected.
                  porterageSalesOrderDetails(selectedRow);
                  porterageSalesOrdersTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      porterageSalesOrdersTable.addKeyListener(new KeyAdapter() {
         @Override
         public void keyTyped(KeyEvent ke) {
            // In a JTable, pressing Enter first moves the selection down one row, so by the time
            // keyTyped fires the row the user was on is previousSelectedRow.
            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
               try {
                  porterageSalesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  porterageSalesOrderDetails(previousSelectedRow);
                  porterageSalesOrdersTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
   }


   /**
    * Builds the label and back/forward buttons below the table; both buttons start disabled until
    * a search result decides their state.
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
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // previousRecordSet re-runs the query and reloads the page before this one; it does
               // nothing when already on the first page.
               porterageSalesOrdersModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               // The model reloads with a null change event, which rebuilds the table columns, so
               // widths and renderers must be set again.
               setColumnSizes();
               setColumnCells();
               // Selects the first row of the new page so Enter and double-click have a target.
               porterageSalesOrdersTable.addRowSelectionInterval(0, 0);
               porterageSalesOrdersTable.requestFocus();
               // Back is only possible when the page does not start at record 1; forward follows
               // the model's end-of-records flag.
               if (porterageSalesOrdersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
               else navigateBack.setEnabled(true);
               if (porterageSalesOrdersModel.getEndOfRecords()) navigateForward.setEnabled(false);
               else navigateForward.setEnabled(true);
            }
            catch (Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      }
      );
      navigateForward.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // nextRecordSet skips the rows already shown and loads the next 200; it returns at
               // once when end of records was already reached.
               porterageSalesOrdersModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               porterageSalesOrdersTable.addRowSelectionInterval(0, 0);
               porterageSalesOrdersTable.requestFocus();
               if (porterageSalesOrdersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
               else navigateBack.setEnabled(true);
               if (porterageSalesOrdersModel.getEndOfRecords()) navigateForward.setEnabled(false);
               else navigateForward.setEnabled(true);
            }
            catch (Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      }
      );


      JPanel navLabelPanel = new JPanel();
      navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      navLabelPanel.add(navigateLabel);
      JPanel navButtonPanel = new JPanel();
      navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      navButtonPanel.add(navigateBack);
      navButtonPanel.add(navigateForward);
      JPanel navPanel = new JPanel();
      // Two equal grid cells: record-range label on the left, buttons aligned right.
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      return navPanel;
   }

   /**
    * Preferred widths of 50, 60, 260 and 360 pixels for number, placed date, porterage customer
    * and customer; must be re-applied after every structure change.
    */
   private void setColumnSizes() {
      TableColumn column = null;
      column = porterageSalesOrdersTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(50);
      column = porterageSalesOrdersTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(60);
      column = porterageSalesOrdersTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(260);
      column = porterageSalesOrdersTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(360);
      JTableHeader header = porterageSalesOrdersTable.getTableHeader();
      // Fixes the header height at 32 pixels while keeping its current width.
      header.setPreferredSize(new Dimension(header.getWidth(), 32));
   }

   private void setColumnCells() {
      // The header's default renderer is shared by every column, so this tooltip and centering
      // apply to all headers.
      TableCellRenderer headerRenderer = porterageSalesOrdersTable.getTableHeader().getDefaultRenderer();
      if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Porterage Sales Orders");
         ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
      }
      // Each column gets its own renderer instance so that each can carry its own tooltip.
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
      MultiLineCellEditor editor = null;
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Sales order number");
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      porterageSalesOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Order placed date");
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      porterageSalesOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      multiLineRenderer = new MultiLineCellRenderer(false, false);
      multiLineRenderer.setToolTipText("Porterage customer");
      porterageSalesOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
      // Columns 2 and 3 are editable, and while a cell is being edited the editor receives mouse
      // and key events instead of the table, so the same double-click and Enter handlers are added
      // to each editor.
      editor = new MultiLineCellEditor(Params.frame, "Porterage Customer Name", false, false);
      editor.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  porterageSalesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  porterageSalesOrderDetails(selectedRow);
                  porterageSalesOrdersTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      editor.addKeyListener(new KeyAdapter() {
         @Override
         public void keyTyped(KeyEvent ke) {
            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
               try {
                  porterageSalesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // As with the table, Enter has already moved the selection down, so the previous
                  // row is the one to open.
                  porterageSalesOrderDetails(previousSelectedRow);
                  porterageSalesOrdersTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      porterageSalesOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);
      multiLineRenderer = new MultiLineCellRenderer(false, false);
      multiLineRenderer.setToolTipText("Customer");
      porterageSalesOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
      editor = new MultiLineCellEditor(Params.frame, "Customer Name", false, false);
      editor.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  porterageSalesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  porterageSalesOrderDetails(selectedRow);
                  porterageSalesOrdersTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      editor.addKeyListener(new KeyAdapter() {
         @Override
         public void keyTyped(KeyEvent ke) {
            if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
               try {
                  porterageSalesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  porterageSalesOrderDetails(previousSelectedRow);
                  porterageSalesOrdersTable.setCursor(Cursor.getDefaultCursor());
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      porterageSalesOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);
   }

   /**
    * Moves the viewport so the top-left of the row's first cell sits at the top of the view, which
    * is as close as the scroll range allows; the frame is then repainted.
    */
   private void scrollRowToVisible(int row) {
      JViewport viewport = porterageSalesOrdersTableScrollPane.getViewport();
      Rectangle rect = porterageSalesOrdersTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   /**
    * Opens a new details dialog for the row's database ID, telling it whether previous/next
    * stepping is possible within the current page.
    */
   private void porterageSalesOrderDetails(int rowID) throws Exception {
      // A cleared selection leaves the index at -1, which is treated as the first row.
      if (rowID < 0) rowID = 0;
      long porterageSalesOrderID = ((Long) porterageSalesOrdersModel.getKeyValueAt(rowID, 0)).longValue();
      boolean enablePrevious = true;
      boolean enableNext = true;
      if (rowID == 0) enablePrevious = false;
      // For a full page of 200 rows, rowID 199 disables Next and rowID 0 disables Previous; the
      // dialog can only step within the loaded page.
      if (rowID == porterageSalesOrdersModel.getRowCount() - 1) enableNext = false;
      try {
         // A new dialog is created on every open; no instance is reused.
         PorterageSalesOrderDetails porterageSalesOrderDetails = new PorterageSalesOrderDetails(this);
         porterageSalesOrderDetails.find(rowID, porterageSalesOrderID, enablePrevious, enableNext);
      }
      catch (Exception e) {
         throw e;
      }
   }

   /**
    * Inserts a new order row just below the selected row, or at the top when nothing is selected,
    * and returns its index. For example, with row 4 selected the order lands at row 5.
    */
   public Integer porterageSalesOrderAdded(Long porterageSalesOrderID, String porterageSalesOrderNumber, String orderPlacedDate, String porterageCustomer, String customer) throws Exception {
      int rowId = 0;
      if (porterageSalesOrdersTable.getSelectedRowCount() > 0) {
         rowId = porterageSalesOrdersTable.getSelectedRow();
         rowId++;
      }
      // addRow fires a null change event, which rebuilds the columns and clears the selection, so
      // the column setup is re-applied before the values are written.
      porterageSalesOrdersModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // The database ID goes into the hidden key vector; the four visible values go into the
      // display row.
      porterageSalesOrdersModel.setKeyValueAt(porterageSalesOrderID, rowId, 0);
      porterageSalesOrdersModel.setValueAt(porterageSalesOrderNumber, rowId, 0);
      porterageSalesOrdersModel.setValueAt(orderPlacedDate, rowId, 1);
      porterageSalesOrdersModel.setValueAt(porterageCustomer, rowId, 2);
      porterageSalesOrdersModel.setValueAt(customer, rowId, 3);
      // After the rebuild cleared the selection, this leaves the new row as the only selected row.
      porterageSalesOrdersTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      save();
      return new Integer(rowId);
   }

   /**
    * Overwrites the four visible cells of an existing row in place; the key ID is not touched, and
    * rowId must be a valid index on the current page.
    */
   public void porterageSalesOrderSaved(Integer rowId, Long porterageSalesOrderID, String porterageSalesOrderNumber, String orderPlacedDate, String porterageCustomer, String customer) throws Exception {
      porterageSalesOrdersModel.setValueAt(porterageSalesOrderNumber, rowId, 0);
      porterageSalesOrdersModel.setValueAt(orderPlacedDate, rowId, 1);
      porterageSalesOrdersModel.setValueAt(porterageCustomer, rowId, 2);
      porterageSalesOrdersModel.setValueAt(customer, rowId, 3);
      save();
   }

   public void previousRecord(PorterageSalesOrderDetails details, Integer rowIdParam) throws Exception {
      // Steps one row up; the caller must not pass row 0, since row -1 does not exist. Disabling
      // Previous when the step reaches row 0 keeps the next call in range.
      int rowId = rowIdParam.intValue() - 1;
      porterageSalesOrdersTable.clearSelection();
      // The selection is replaced, not extended, so the table highlights the record now shown in
      // the dialog.
      porterageSalesOrdersTable.addRowSelectionInterval(rowId, rowId);
      long porterageSalesOrderID = ((Long) porterageSalesOrdersModel.getKeyValueAt(rowId, 0)).longValue();
      boolean enablePrevious = true;
      if (rowId == 0) enablePrevious = false;
      details.find(rowId, porterageSalesOrderID, enablePrevious, true);
   }

   public void nextRecord(PorterageSalesOrderDetails details, Integer rowIdParam) throws Exception {
      // Steps one row down within the current page; Next is disabled once the last loaded row is
      // reached, so later calls stay in range.
      int rowId = rowIdParam.intValue() + 1;
      porterageSalesOrdersTable.clearSelection();
      porterageSalesOrdersTable.addRowSelectionInterval(rowId, rowId);
      long porterageSalesOrderID = ((Long) porterageSalesOrdersModel.getKeyValueAt(rowId, 0)).longValue();
      boolean enableNext = true;
      if (rowId == porterageSalesOrdersModel.getRowCount() - 1) enableNext = false;
      details.find(rowId, porterageSalesOrderID, true, enableNext);
   }

   public void keyPressed(KeyEvent ke) {
   }

   public void keyReleased(KeyEvent ke) {
   }

   /**
    * Enter typed while this panel has key focus triggers the shared navigation find action.
    */
   public void keyTyped(KeyEvent ke) {
      if (ke.getKeyChar() == KeyEvent.VK_ENTER) Params.navigation.actionFind();
   }

   /**
    * Loads the first page using the current filter and sort.
    */
   public void init() {
      porterageSalesOrderSearch();
   }

   public void clearFilter() {
   }

   /**
    * Drops the filter so the next search is unfiltered, empties the table and hides the navigation
    * controls. The model's paging counters are left as they were.
    */
   public void clear() {
      whereClause = null;
      porterageSalesOrdersModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   public void find() {
      // The search dialog is created once and then reused on later calls.
      if (porterageSalesOrderSearchDetails == null) porterageSalesOrderSearchDetails = new PorterageSalesOrderSearchDetails(this);
      porterageSalesOrderSearchDetails.show();
   }

   /**
    * The fragment is concatenated directly after the final join, so it must begin with a space and
    * a keyword such as where, e.g. " where tblCustomer.TradingName like 'A%'".
    */
   public void porterageSalesOrderSearch(String whereClause) {
      this.whereClause = whereClause;
      porterageSalesOrderSearch();
   }

   public void porterageSalesOrderSearch() {
      // Wait cursors are set on the frame, the panel and the header, since the header click is one
      // way to start a search.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      porterageSalesOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         porterageSalesOrdersModel.executeQuery();
      }
      catch (Exception e) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // With no rows, the navigation controls are hidden and the status bar reports no matches.
      if (porterageSalesOrdersModel.getRowCount() < 1) {
         porterageSalesOrdersModel.clear();
         porterageSalesOrdersModel.clear();
         setColumnSizes();
         setColumnCells();
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.setStatus("No matching entries found");
      }
      else {
         porterageSalesOrdersTable.addRowSelectionInterval(0, 0);
         porterageSalesOrdersTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         // A fresh search always starts on the first page, so Back is disabled; Forward depends on
         // whether more than one page of rows exists.
         navigateBack.setEnabled(false);
         navigateForward.setEnabled(!porterageSalesOrdersModel.getEndOfRecords());
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      this.setCursor(Cursor.getDefaultCursor());
      porterageSalesOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   /**
    * Opens an empty details dialog in add mode. Any cell edit is stopped first so the typed value
    * is written to the model before the dialog opens.
    */
   public void add() {
      if (porterageSalesOrdersTable.isEditing()) {
         if (porterageSalesOrdersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) porterageSalesOrdersTable.getCellEditor()).stopCellEditing();
         if (porterageSalesOrdersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor) porterageSalesOrdersTable.getCellEditor()).stopCellEditing();
      }
      PorterageSalesOrderDetails porterageSalesOrderDetails = new PorterageSalesOrderDetails(this);
      porterageSalesOrderDetails.add();
   }

   /**
    * Deferred with invokeLater so selection, editing and focus happen after pending events, and
    * the editor's component ends up with keyboard focus.
    */
   private void editCell(final int row, final int column) {
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            porterageSalesOrdersTable.clearSelection();
            porterageSalesOrdersTable.addRowSelectionInterval(row, row);
            porterageSalesOrdersTable.editCellAt(row, column);
            porterageSalesOrdersTable.requestFocus();
            ((DefaultCellEditor) porterageSalesOrdersTable.getCellEditor(row, column)).getComponent().requestFocus();
         }
      }
      );
   }

   public void save() throws Exception {
   }

   /**
    * Deletes every selected row, throwing when none is selected. Rows present in the database are
    * removed there as well.
    */
   public void delete() throws Exception {
      if (porterageSalesOrdersTable.isEditing()) {
         if (porterageSalesOrdersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor) porterageSalesOrdersTable.getCellEditor()).stopCellEditing();
         if (porterageSalesOrdersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor) porterageSalesOrdersTable.getCellEditor()).stopCellEditing();
      }
      int rowId = 0;
      if (porterageSalesOrdersTable.getSelectedRowCount() > 0) {
         rowId = porterageSalesOrdersTable.getSelectedRow();
         int[] selectRows = porterageSalesOrdersTable.getSelectedRows();
         // Walks the selected indexes from highest to lowest so each removal does not shift the
         // indexes still to be deleted. For example, with rows 2 and 5 selected, row 5 goes first
         // and then row 2.
         for (int i = porterageSalesOrdersTable.getSelectedRowCount() - 1; i >= 0; i--) {
            rowId = selectRows[i];
            try {
               porterageSalesOrdersModel.deleteRow(rowId);
            }
            catch (Exception e) {
               // The first failure stops the loop; rows deleted before it stay deleted.
               throw e;
            }
            if (porterageSalesOrdersModel.getRowCount() > 0) {

               porterageSalesOrdersTable.clearSelection();
               // After each removal the row above the deleted one is selected, or row 0 when the
               // top row was removed.
               if (rowId == 0) porterageSalesOrdersTable.addRowSelectionInterval(0, 0);
               else porterageSalesOrdersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
            }
         }
      }
      else throw new Exception("No Row Selected");
   }

   /**
    * The list holds no unsaved edits of its own, so it always reports itself unmodified.
    */
   public boolean modified() {
      return false;
   }

   public void dialogClosed() {
      requestFocus();
   }

   public void refreshRows() throws Exception {
   }

   /**
    * Paged table model: display strings in rows and database IDs in keys, kept index-for-index in
    * step.
    */
   class PorterageSalesOrdersModel extends AbstractTableModel {
      /**
       * Full data query with the ORDER BY added; rebuilt by each executeQuery call.
       */
      String query;
      String countQuery;
      ResultSet resultSet;
      public String columnNames[] = {
         "<html><div align=center><small>Number</small></div></html>",
         "<html><div align=center><small>Placed</small></div></html>",
         "<html><div align=center><small>Porterage Customer</small></div></html>",
         "<html><div align=center><small>Customer</small></div></html>"
      };
      /**
       * One entry per visible row, each holding four strings: number, placed date, porterage
       * customer, customer.
       */
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      /**
       * Parallel to rows; each entry holds the order's database ID at index 0, or null for a blank
       * row not yet saved.
       */
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      /**
       * True once a load finds no row past the current page; blocks nextRecordSet.
       */
      boolean endOfRecords = false;
      /**
       * One-based number of the first record on the current page.
       */
      int firstRecordSetRow = 1;
      /**
       * One-based number of the last record loaded so far; also the count of rows to skip for the
       * next page.
       */
      int lastRecordSetRow = 0;
      /**
       * Total matching records from the count query, shown after "of" in the navigation label.
       */
      int numRecords = 0;
      int numCurrentSetRows = 0;
      /**
       * Page size: at most 200 rows are read per load.
       */
      int numRecordSetRows = 200;

      public PorterageSalesOrdersModel() {
      }

      public void executeQuery() throws Exception {
         // The left joins keep orders that have no porterage customer, customer or address; for
         // those, the name and address columns come back null. The 19 selected columns must stay
         // in the order loadRecordSet reads them.
         query =
      " select tblPorterageSalesOrder.ID," +
      "\t tblPorterageSalesOrder.SalesOrderNumber," +
      "\t tblPorterageSalesOrder.OrderPlacedDate," +
      "\t PorterageCustomer.TradingName," +
      "        PorterageCustomerAddress.Line1," +
      "        PorterageCustomerAddress.Line2," +
      "        PorterageCustomerAddress.Line3," +
      "        PorterageCustomerAddress.Town," +
      "        PorterageCustomerAddress.County," +
      "        PorterageCustomerAddress.Postcode," +
      "        PorterageCustomerAddress.Country," +
      "\t tblCustomer.TradingName," +
      "        tblAddress.Line1," +
      "        tblAddress.Line2," +
      "        tblAddress.Line3," +
      "        tblAddress.Town," +
      "        tblAddress.County," +
      "        tblAddress.Postcode," +
      "        tblAddress.Country" +
      " from   (((tblPorterageSalesOrder" +
      " left join tblCustomer as PorterageCustomer on" +
      "\t PorterageCustomer.ID = tblPorterageSalesOrder.PorterageCustomerID)" +
      " left join tblAddress as PorterageCustomerAddress on" +
      "     PorterageCustomerAddress.ID = PorterageCustomer.AddressID)" +
      " left join tblCustomer on" +
      "\t tblCustomer.ID = tblPorterageSalesOrder.CustomerID)" +
      " left join tblAddress on" +
      "     tblAddress.ID = tblCustomer.AddressID";
         // Same joins and filter without columns or ordering, so the count matches the rows the
         // data query returns.
         countQuery =
            " select count(*)" +
            " from   (((tblPorterageSalesOrder" +
            " left join tblCustomer as PorterageCustomer on" +
            "     PorterageCustomer.ID = tblPorterageSalesOrder.PorterageCustomerID)" +
            " left join tblAddress as PorterageCustomerAddress on" +
            "     PorterageCustomerAddress.ID = PorterageCustomer.AddressID)" +
            " left join tblCustomer on" +
            "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID)" +
            " left join tblAddress on" +
            "     tblAddress.ID = tblCustomer.AddressID";
         if (whereClause != null) {
            query += whereClause;
            countQuery += whereClause;
         }
         // Each model column maps to one ORDER BY expression; any other sortColumn value leaves
         // the query unordered.
         if (sortColumn == 0) query += " order by tblPorterageSalesOrder.SalesOrderNumber " + sortDirection;
         if (sortColumn == 1) query += " order by tblPorterageSalesOrder.OrderPlacedDate " + sortDirection;
         if (sortColumn == 2) query += " order by PorterageCustomer.TradingName " + sortDirection;
         if (sortColumn == 3) query += " order by tblCustomer.TradingName " + sortDirection;
         try {
            // A count failure is only reported, so numRecords keeps its earlier value and loading
            // continues.
            getNumRecords();
         }
         catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         // Paging is reset to before the first record. endOfRecords must be cleared before
         // nextRecordSet, which returns early while it is true.
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;
         try {
            nextRecordSet();
         }
         catch (Exception e) {
            throw e;
         }
      }

      /**
       * Reads the total for the current filter into numRecords and leaves it unchanged if the
       * count returns no row. SQL errors are rethrown with their SQL state and vendor error code.
       */
      public void getNumRecords() throws Exception {
         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next()) numRecords = resultSet.getInt(1);
            resultSet.close();
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }

      /**
       * Loads the page after the current one by re-running the whole query and skipping the rows
       * already shown.
       */
      public void nextRecordSet() throws Exception {
         if (endOfRecords) return;
         // The page is not changed when pending modifications are not saved.
         if (!Params.navigation.saveModifications()) return;
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try {
            resultSet = Params.db_statement.executeQuery(query);
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. For example,
         // after a first page of 200, lastRecordSetRow is 200, so 200 rows are skipped and the new
         // page starts at record 201.
         if (lastRecordSetRow > 0) {
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow) {
               resultSet.next();
               firstRecordSetRow++;
            }
         }
         try {
            loadRecordSet();
         }
         catch (Exception e) {
            throw e;
         }
         // The result set is closed after each page and never held open across page turns.
         resultSet.close();
      }

      /**
       * Loads the page before the current one, again by re-running the query and skipping rows.
       */
      public void previousRecordSet() throws Exception {
         if (firstRecordSetRow == 1) return;
         if (!Params.navigation.saveModifications()) return;
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try {
            resultSet = Params.db_statement.executeQuery(query);
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         if (firstRecordSetRow > 1) {
            endOfRecords = false;
            firstRecordSetRow = 1;
            // The number of rows to skip is the last row loaded minus this page and one full page.
            // For example, with records 201 to 400 shown, 400 - (200 + 200) = 0, so nothing is
            // skipped and loading starts at record 1. With a short page of 201 to 250, 250 - (50 +
            // 200) is also 0.
            while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            // Rewinds lastRecordSetRow to the row before the page about to load; loadRecordSet
            // then advances it again.
            lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
         }
         try {
            loadRecordSet();
         }
         catch (Exception e) {
            throw e;
         }
         resultSet.close();
      }

      /**
       * Reads up to 200 rows from the positioned result set into rows and keys, updating counters
       * and the navigation label.
       */
      private void loadRecordSet() throws Exception {
         // Used only to turn each database date into display text in the configured date format.
         LightDateField placedDate = new LightDateField();
         placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         long ID;
         String porterageSalesOrderNumber;
         String porterageCustomerName;
         String porterageCustomerAddressLine1;
         String porterageCustomerAddressLine2;
         String porterageCustomerAddressLine3;
         String porterageCustomerAddressTown;
         String porterageCustomerAddressCounty;
         String porterageCustomerAddressPostcode;
         String porterageCustomerAddressCountry;
         String customerName;
         String addressLine1;
         String addressLine2;
         String addressLine3;
         String addressTown;
         String addressCounty;
         String addressPostcode;
         String addressCountry;
         numCurrentSetRows = 0;
         for (int row = 0; row < numRecordSetRows; row++) {
            // A short page means the records are exhausted.
            if (!resultSet.next()) {
               endOfRecords = true;
               break;
            }
            ID = resultSet.getLong(1);
            porterageSalesOrderNumber = resultSet.getString(2);
            placedDate.setDate(resultSet.getDate(3));
            porterageCustomerName = resultSet.getString(4);
            porterageCustomerAddressLine1 = resultSet.getString(5);
            porterageCustomerAddressLine2 = resultSet.getString(6);
            porterageCustomerAddressLine3 = resultSet.getString(7);
            porterageCustomerAddressTown = resultSet.getString(8);
            porterageCustomerAddressCounty = resultSet.getString(9);
            porterageCustomerAddressPostcode = resultSet.getString(10);
            porterageCustomerAddressCountry = resultSet.getString(11);
            customerName = resultSet.getString(12);
            addressLine1 = resultSet.getString(13);
            addressLine2 = resultSet.getString(14);
            addressLine3 = resultSet.getString(15);
            addressTown = resultSet.getString(16);
            addressCounty = resultSet.getString(17);
            addressPostcode = resultSet.getString(18);
            addressCountry = resultSet.getString(19);
            if (porterageSalesOrderNumber != null) porterageSalesOrderNumber = porterageSalesOrderNumber.trim();
            if (porterageCustomerName != null) porterageCustomerName = Params.getCustomerName(porterageCustomerName.trim(), porterageCustomerAddressLine1, porterageCustomerAddressTown, porterageCustomerAddressPostcode);
            if (customerName != null) customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(porterageSalesOrderNumber);
            newRow.addElement(placedDate.getText());
            newRow.addElement(porterageCustomerName);
            newRow.addElement(customerName);
            rows.addElement(newRow);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Long(ID));
            keys.addElement(newKey);
            numCurrentSetRows++;
            lastRecordSetRow++;
         }
         // After a full page, one more row is read to see whether anything follows. Consuming it
         // is harmless because the next page re-runs the query and skips again.
         if (!endOfRecords && !resultSet.next()) {
            endOfRecords = true;
         }
         try {
            // A null event makes the JTable treat the change as a full structure change, which
            // rebuilds its columns and clears the selection.
            fireTableChanged(null);
         }
         catch (Exception e) {
         }
         // Shows, for example, "Records 201 to 400 [of 523]".
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
      }

      /**
       * Empties rows and keys but leaves the paging counters unchanged.
       */
      public void clear() {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try {
            fireTableChanged(null);
         }
         catch (Exception e) {
         }
      }

      /**
       * Inserts a blank display row and a null key at rowId, which must be between 0 and the
       * current row count; a null key marks the row as not in the database.
       */
      public void addRow(int rowId) {
         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);
         try {
            fireTableChanged(null);
         }
         catch (Exception e) {
         }
      }

      /**
       * Removes one row from the table, deleting it from the database first if its ID exists
       * there. Blank rows with a null key are removed locally only.
       */
      public void deleteRow(int rowId) throws Exception {
         boolean dbRecord = false;
         try {
            dbRecord = checkDBRow(rowId);
            if (dbRecord) {
               long porterageSalesOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();
               try {
                  PorterageSalesOrder.deletePorterageSalesOrder(porterageSalesOrderID);
               }
               catch (Exception ex) {
                  throw ex;
               }
               // The counters drop by one so the label and the skip counts for later pages stay
               // consistent after a database row is gone.
               lastRecordSetRow--;
               numCurrentSetRows--;
               numRecords--;
            }
         }
         catch (Exception e) {
            throw e;
         }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         // A row-deleted event is fired rather than a null event, so the columns are not rebuilt
         // and the caller's selection handling still works.
         fireTableRowsDeleted(rowId, rowId);
      }

      /**
       * True only when the row has a non-null key and that ID is still found in
       * tblPorterageSalesOrder.
       */
      private boolean checkDBRow(int rowId) throws Exception {
         boolean DBrecord = false;
         if (getKeyValueAt(rowId, 0) != null) {
            long porterageSalesOrderID = ((Long) getKeyValueAt(rowId, 0)).longValue();
            try {
               // The ID is a long, so concatenating it only ever adds digits to the statement.
               String query =
                  " select 0 " +
                  "from   tblPorterageSalesOrder " +
                  "where  ID = " + porterageSalesOrderID;
               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next()) DBrecord = true;
               resultSet.close();
            }
            catch (SQLException ex) {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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

      public int getNumRecordSetRows() {
         // Returns the total record count, not the page size.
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
         }
         return "";
      }

      @Override
      @SuppressWarnings("unchecked")
      public Class getColumnClass(int column) {
         // Every column shown holds a String, so each branch returns String.class.
         if (column == 0) {
            return String.class;
         }
         else if (column == 1) {
            return String.class;
         }
         else if (column == 2) {
            return String.class;
         }
         else if (column == 3) {
            return String.class;
         }
         else if (column == 4) {
            return String.class;
         }
         else return Object.class;
      }

      @Override
      public boolean isCellEditable(int row, int column) {
         // Only the two customer columns can be edited, which lets their multi-line editors open;
         // number and date are read-only.
         if (column == 2 || column == 3) {
            return true;
         }
         return false;
      }

      /**
       * Reads the hidden key vector; column 0 is the database ID.
       */
      public Object getKeyValueAt(int aRow, int aColumn) {
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }

      @Override
      public Object getValueAt(int aRow, int aColumn) {
         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }

      /**
       * Keys are not displayed, so no table event is fired.
       */
      public void setKeyValueAt(Object value, int row, int column) {
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
      }
   }
}
