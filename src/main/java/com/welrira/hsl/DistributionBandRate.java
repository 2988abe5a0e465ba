/*
 * Shows the rows of tblDistributionBandRate (code and minimum cost) in an editable Swing table,
 * paged up to 200 records at a time, and saves, inserts and deletes them through
 * Params.db_statement. The outer panel wires together the table, header-click sorting, the back
 * and forward page buttons and a Costs button, and hands every data operation to the inner table
 * model. The model keeps parallel row and key vectors plus a list of modified row indices. save()
 * writes only the rows in that list, and every page change asks
 * Params.navigation.saveModifications() before the new page replaces them. After each model
 * refresh the panel reapplies column widths, renderers and editors.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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
 * Panel holding the band rate table, its paging controls and a Costs button; init, clear, find,
 * add, save, delete and modified are its public entry points.
 */
class DistributionBandRate extends JPanel {
   // Private variables
   private DistributionBandRateModel distributionBandRateModel = new DistributionBandRateModel();
   /**
    * The table is built on the model field above, so the field initialiser order matters here.
    */
   private JTable distributionBandRateTable = new JTable(distributionBandRateModel);
   private JScrollPane distributionBandRateTableScrollPane = new JScrollPane(distributionBandRateTable);
   private JButton navigateBack;
   private JButton navigateForward;
   /**
    * Shows the "Records x to y [of n]" text written by loadRecordSet after each page load.
    */
   private JLabel navigateLabel = new JLabel();
   /**
    * Model column index to sort by, 0 for BandRateCode and 1 for MinimumCost; executeQuery reads
    * it when it builds the order by clause.
    */
   private int sortColumn = 0;
   /**
    * Either "asc" or "desc", appended as is to the order by clause.
    */
   private String sortDirection = "asc";
   /**
    * Lowest selected row index, kept by the selection listener and used by the Costs button to
    * pick the band rate; it is -1 when nothing is selected.
    */
   private int selectedRow;
   /**
    * Last key pressed in a cell editor, set by the tab handlers and reset to null once a tab has
    * been handled.
    */
   private KeyEvent lastKeyEvent;
   /**
    * Opens the cost details of the selected band rate.
    */
   private JButton distributionBandRateCosts;

   /**
    * Configures the table, then places the table panel at the top of a GridBag layout with the
    * Costs button to its right.
    */
   DistributionBandRate() {
      // Set up results table
      resultsTable();

      // Set up panel
      JPanel distributionBandRatePanel = new JPanel();
      distributionBandRatePanel.setLayout(new BorderLayout(0, 10));
      distributionBandRatePanel.add(distributionBandRateTableScrollPane, BorderLayout.CENTER);
      distributionBandRatePanel.add(setupNavigationPanel(), BorderLayout.SOUTH);

      // Set up Distribution Band Rate Cost button
      distributionBandRateCosts = new JButton("Costs");
      // Stays disabled until find or save leaves a row it can act on.
      distributionBandRateCosts.setEnabled(false);
      distributionBandRateCosts.addActionListener(new ActionListener() {
         @Override
public void actionPerformed(ActionEvent e) {
            try {
               // Saving first gives a newly added row its database ID, which
               // distributionBandRateCosts reads from the key vector; if the save fails, its
               // message is shown and the cost details are not opened.
               save();
               distributionBandRateCosts();
            } catch(Exception ex) {
               JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Set up layout of this panel
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      setLayout(layout);
      constraints.anchor = GridBagConstraints.NORTH;
      layout.setConstraints(distributionBandRatePanel, constraints);
      add(distributionBandRatePanel);
      // GridBagLayout.setConstraints stores a copy, so these insets give only the button its 20
      // pixel top and left gap.
      constraints.insets = new Insets(20, 20, 0, 0);
      layout.setConstraints(distributionBandRateCosts, constraints);
      add(distributionBandRateCosts);
   }

   /************************************************
    * Left hand side 'results' panel                *
    ************************************************/
   private void resultsTable() {
      // Set specific table characteristics
      distributionBandRateTable.setPreferredScrollableViewportSize(new Dimension(200, 450));

      // Set column sizes
      setColumnSizes();

      // Set column cell characteristics
      setColumnCells();

      // Do not show horizontal lines
      distributionBandRateTable.setShowHorizontalLines(false);

      // Sort table on column when header clicked
      JTableHeader th = distributionBandRateTable.getTableHeader();
      // A single click on a header sorts by that column. Clicking the current sort column flips
      // between asc and desc, any other column starts at asc, and find reloads from the first
      // page. For example, two clicks on Minimum Cost give MinimumCost desc, and a following click
      // on Code gives BandRateCode asc.
      th.addMouseListener(new MouseAdapter() {
         @Override
public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = distributionBandRateTable.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            // The view index is mapped to the model index so the sort follows the right column
            // even if the columns have been dragged into a new order; -1 means the click was
            // outside any column.
            int column = distributionBandRateTable.convertColumnIndexToModel(viewColumn);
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
               // find reruns the whole query, so paging restarts at record 1 in the new order.
               find();
            }
         }
      });

      // Maintain record of row selection
      distributionBandRateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         @Override
public void valueChanged(ListSelectionEvent e) {
            selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
         }
      });
   }

   /************************************************
    * Record navigation button and panel            *
    ************************************************/
   private JPanel setupNavigationPanel() {
      // Initialise buttons
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22, 22));
      navigateForward.setPreferredSize(new Dimension(22, 22));
      // Both start disabled; find and the page handlers enable them according to the model's
      // position in the records.
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(false);

      // Set label font and colour
      navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
      navigateLabel.setForeground(Color.black);

      // Move backwards
      navigateBack.addActionListener(new ActionListener() {
         @Override
public void actionPerformed(ActionEvent ae) {
            try {
               // The wait cursor covers the reload of the previous page; the column setup is
               // reapplied afterwards because the model fires a full table change.
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               distributionBandRateModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               // Selects the first row of the newly loaded page.
               distributionBandRateTable.addRowSelectionInterval(0, 0);
               distributionBandRateTable.requestFocus();
               // Back is usable unless the page starts at record 1, and forward unless the model
               // has already read the last record.
               if (distributionBandRateModel.getFirstRecordSetRow() == 1) {
                  navigateBack.setEnabled(false);
               } else {
                  navigateBack.setEnabled(true);
               }
               if (distributionBandRateModel.getEndOfRecords()) {
                  navigateForward.setEnabled(false);
               } else {
                  navigateForward.setEnabled(true);
               }
            } catch(Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Move forwards
      navigateForward.addActionListener(new ActionListener() {
         @Override
public void actionPerformed(ActionEvent ae) {
            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // nextRecordSet returns at once when the last record has already been read, in
               // which case the button states below are only recomputed.
               distributionBandRateModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               distributionBandRateTable.addRowSelectionInterval(0, 0);
               distributionBandRateTable.requestFocus();
               if (distributionBandRateModel.getFirstRecordSetRow() == 1) {
                  navigateBack.setEnabled(false);
               } else {
                  navigateBack.setEnabled(true);
               }
               if (distributionBandRateModel.getEndOfRecords()) {
                  navigateForward.setEnabled(false);
               } else {
                  navigateForward.setEnabled(true);
               }
            } catch(Exception e) {
               JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Add label to panel
      JPanel navLabelPanel = new JPanel();
      navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      navLabelPanel.add(navigateLabel);

      // Add buttons to panel
      JPanel navButtonPanel = new JPanel();
      navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      navButtonPanel.add(navigateBack);
      navButtonPanel.add(navigateForward);

      JPanel navPanel = new JPanel();
      // Two equal cells: the record count label on the left and the arrow buttons aligned right.
      navPanel.setLayout(new GridLayout(0, 2, 0, 0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);

      return navPanel;
   }

   /************************************************
    * Set column sizes                              *
    ************************************************/
   private void setColumnSizes() {
      TableColumn column = null;

      // Widths apply to view columns 0 (code) and 1 (minimum cost) and must be reapplied whenever
      // the table rebuilds its columns.
      column = distributionBandRateTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(80);
      column = distributionBandRateTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(120);
   }

   /************************************************
    * Set column cell characteristics               *
    ************************************************/
   private void setColumnCells() {
      // Column header
      TableCellRenderer headerRenderer = distributionBandRateTable.getTableHeader().getDefaultRenderer();
      // The header's default renderer is shared by both columns, so the tooltip and the centring
      // apply to both headers.
      if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Distribution Band Rates");
         ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
      }

      // Code cell renderer
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Band rate code");
      renderer.setHorizontalAlignment(JTextField.CENTER);
      distributionBandRateTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      // The code editor uses an 11 point font, and one click starts editing.
      TextField bandRateCode = new TextField();
      bandRateCode.setFont(bandRateCode.getFont().deriveFont((float) 11.0));
      CellEditor editor = new CellEditor(bandRateCode);
      editor.setClickCountToStart(1);
      // Tab in the code editor is consumed so the table's own tab handling does not also run, and
      // editing moves to the minimum cost cell of the selected row; with or without shift the
      // target is that same cell.
      editor.addKeyListener(new KeyAdapter() {
         @Override
public void keyPressed(KeyEvent ke) {
            // Move to next cell on 'tab'
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(distributionBandRateTable.getSelectedRow(), 1);
               } else {
                  editCell(distributionBandRateTable.getSelectedRow(), 1);
               }
               lastKeyEvent = null;
            }
         }
      });
      distributionBandRateTable.getColumnModel().getColumn(0).setCellEditor(editor);

      // Minimum cost cell renderer
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Minimum cost");
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      distributionBandRateTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      // Minimum cost is edited in an AmountField using the application's amount format; whatever
      // it returns is reformatted again by the model's setValueAt.
      AmountField minimumCost = new AmountField();
      minimumCost.setAmountFormat(Params.amountFormat);
      minimumCost.setFont(minimumCost.getFont().deriveFont((float) 11.0));
      editor = new CellEditor(minimumCost);
      editor.setClickCountToStart(1);
      // Tab in the cost editor moves back to the code cell of the same row, so repeated tabs cycle
      // between the two columns.
      editor.addKeyListener(new KeyAdapter() {
         @Override
public void keyPressed(KeyEvent ke) {
            // Move to next cell on 'tab'
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(distributionBandRateTable.getSelectedRow(), 0);
               } else {
                  editCell(distributionBandRateTable.getSelectedRow(), 0);
               }
               lastKeyEvent = null;
            }
         }
      });
      distributionBandRateTable.getColumnModel().getColumn(1).setCellEditor(editor);
   }

   /************************************************
    * Scroll specific row to visible window         *
    ************************************************/
   private void scrollRowToVisible(int row) {
      // Moves the top-left corner of the row's first cell to the viewport's origin, making that
      // row the top visible one; the frame is then repainted to show the new position.
      JViewport viewport = distributionBandRateTableScrollPane.getViewport();
      Rectangle rect = distributionBandRateTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   /************************************************
    * Bring up cell editor                          *
    ************************************************/
   private void editCell(final int row, final int column) {
      // Deferred to the event queue so it runs after the event being handled has been fully
      // processed. It resets the selection to the target row, starts editing, and then gives focus
      // to the editor's own component so typing goes straight into the cell.
      EventQueue.invokeLater(new Runnable() {
         @Override
public void run() {
            distributionBandRateTable.clearSelection();
            distributionBandRateTable.addRowSelectionInterval(row, row);
            distributionBandRateTable.editCellAt(row, column);
            distributionBandRateTable.requestFocus();
            ((DefaultCellEditor) distributionBandRateTable.getCellEditor(row, column)).getComponent().requestFocus();
         }
      });
   }

   /************************************************
    * Distribution band rate cost details           *
    ************************************************/
   private void distributionBandRateCosts() throws Exception {
      // Get distribution band rate identifier
      int distributionBandRateID = ((Integer) distributionBandRateModel.getKeyValueAt(selectedRow, 0)).intValue();

      // Display distribution band rate cost details queried record
      DistributionBandRateCostDetails distributionBandRateCostDetails
         = new DistributionBandRateCostDetails(this);
      // The cost details are looked up by the band rate's database ID taken from the key vector,
      // not by the visible code.
      distributionBandRateCostDetails.find(distributionBandRateID);
   }

   /************************************************
    * Initialise class                              *
    ************************************************/
   public void init() {
      // The first load runs the query with the default sort, code ascending.
      find();
   }

   /************************************************
    * Clear class                                   *
    ************************************************/
   public void clear() {
      // Clear lists down
      distributionBandRateCosts.setEnabled(false);
      // Clearing the model drops all rows, keys and pending modifications without saving them.
      distributionBandRateModel.clear();
      setColumnSizes();
      setColumnCells();

      // Hide navigation
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   /************************************************
    * Query the database                            *
    ************************************************/
   public void find() {
      // Turn on wait cursor
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The wait cursor is set on the frame, on this panel and on the header so it shows wherever
      // the pointer is; it is reset at the end, even after a query error, because that error is
      // caught here.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      distributionBandRateTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // Set query
      try {
         // executeQuery counts the records, builds the sorted query and loads the first page of up
         // to 200 rows.
         distributionBandRateModel.executeQuery();
      } catch(Exception e) {
         // A failed query disables Costs, and the row count checks below still run against
         // whatever the model now holds.
         distributionBandRateCosts.setEnabled(false);
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Set column sizes
      setColumnSizes();

      // Set column cell characteristics
      setColumnCells();

      // Enable record buttons only if there are records
      if (distributionBandRateModel.getRowCount() < 1) {
         // Clear model
         distributionBandRateModel.clear();
         distributionBandRateModel.clear();
         setColumnSizes();
         setColumnCells();

         // Hide navigation
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         distributionBandRateCosts.setEnabled(false);

         // Set error message
         Params.navigation.setStatus("No matching entries found");
      } else {
         // Selects and focuses the first row so that Costs and delete act on it.
         distributionBandRateTable.addRowSelectionInterval(0, 0);
         distributionBandRateTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         // This is always the first page, so back starts disabled; forward is enabled only when
         // records remain after this page.
         navigateBack.setEnabled(false);
         if (!distributionBandRateModel.getEndOfRecords()) {
            navigateForward.setEnabled(true);
         }
         distributionBandRateCosts.setEnabled(true);
      }

      // Turn off wait cursor
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      distributionBandRateTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   /************************************************
    * Add new entry                                 *
    ************************************************/
   public void add() {
      // Stop any current edit
      if (distributionBandRateTable.isEditing()) {
         ((DefaultCellEditor) distributionBandRateTable.getCellEditor()).stopCellEditing();
      }
      // Any open edit is stopped first so its value reaches the model before rows shift. The new
      // row goes just below the selected one, or at the top when nothing is selected. For example,
      // with row 3 selected it is inserted at index 4 and the old rows from 4 onwards move down by
      // one.
      int rowId = 0;
      if (distributionBandRateTable.getSelectedRowCount() > 0) {
         rowId = distributionBandRateTable.getSelectedRow();
         rowId++;
      }
      // addRow marks the new row as modified so that save validates and inserts it.
      distributionBandRateModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      distributionBandRateTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      // Editing starts in the code column of the new row.
      editCell(rowId, 0);
   }

   /************************************************
    * Save current entry                            *
    ************************************************/
   public void save() throws Exception {
      // Stop any current edit
      if (distributionBandRateTable.isEditing()) {
         ((DefaultCellEditor) distributionBandRateTable.getCellEditor()).stopCellEditing();
      }
      // The model writes every modified row; on success Costs is enabled because the selected row
      // now has an ID. On failure Costs keeps its state, the column setup below is skipped, and
      // the exception goes to the caller.
      try {
         distributionBandRateModel.save();
         distributionBandRateCosts.setEnabled(true);
      } catch(Exception e) {
         throw e;
      }
      setColumnSizes();
      setColumnCells();
   }

   /************************************************
    * Delete current entry                          *
    ************************************************/
   public void delete() throws Exception {
      // Stop any current edit
      if (distributionBandRateTable.isEditing()) {
         ((DefaultCellEditor) distributionBandRateTable.getCellEditor()).stopCellEditing();
      }
      // Selected rows are removed from the highest index down, so each removal leaves the indices
      // of the rows still to be deleted unchanged. For example, with rows 2 and 5 selected, row 5
      // goes first and then row 2.
      int rowId = 0;
      if (distributionBandRateTable.getSelectedRowCount() > 0) {
         rowId = distributionBandRateTable.getSelectedRow();
         int[] selectRows = distributionBandRateTable.getSelectedRows();
         for (int i = distributionBandRateTable.getSelectedRowCount() - 1; i >= 0; i--) {
            rowId = selectRows[i];
            try {
               distributionBandRateModel.deleteRow(rowId);
            } catch(Exception e) {
               throw e;
            }
            // After each removal the selection moves to the row above the deleted one, or to row 0
            // when the first row was removed, as long as any rows remain.
            if (distributionBandRateModel.getRowCount() > 0) {
               distributionBandRateTable.clearSelection();
               if (rowId == 0) {
                  distributionBandRateTable.addRowSelectionInterval(0, 0);
               } else {
                  distributionBandRateTable.addRowSelectionInterval(rowId - 1, rowId - 1);
               }
            }
         }
         // Once every selected row is deleted the work is committed through Params.db. A failed
         // commit triggers a rollback, a failed rollback is ignored, and the error is shown rather
         // than thrown.
         try {
            Params.db.commit();
         } catch(Exception ce) {
            try {
               Params.db.rollback();
            } catch(SQLException e) {
            }
            JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n" + ce.getMessage(), "Error",
                  JOptionPane.ERROR_MESSAGE);
         }
      } else {
         // Calling delete with no row selected reports an error to the caller.
         throw new Exception("No Row Selected");
      }
   }

   /************************************************
    * Check for modified rows                       *
    ************************************************/
   public boolean modified() {
      // True when rows have been edited or added since the page was loaded or last saved.
      return distributionBandRateModel.modified();
   }

   /****************************************************
    * Distribution band rate table model specification *
    ****************************************************/
   class DistributionBandRateModel extends AbstractTableModel {
      /**
       * The full select, rebuilt by executeQuery with the current sort and rerun on every page
       * change.
       */
      String query;
      String countQuery;
      /**
       * Result set shared by the paging queries, the count query and checkDBRow; each of them
       * closes it after use.
       */
      ResultSet resultSet;
      String columnNames[] = {
         "Code", "Minimum Cost"
      };
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      /**
       * Indices into rows, each listed once; save writes exactly these rows.
       */
      Vector<Integer> modifiedRows = new Vector<Integer>();
      /**
       * Set once the last record has been read, after which nextRecordSet does nothing.
       */
      boolean endOfRecords = false;
      /**
       * 1-based number of the first record on the current page; 1 means the first page, on which
       * previousRecordSet does nothing.
       */
      int firstRecordSetRow = 1;
      /**
       * Number of the last record on the current page, or 0 before any rows are loaded; each row
       * loaded adds one.
       */
      int lastRecordSetRow = 0;
      /**
       * Total from the count query, shown as the "of" figure in the label.
       */
      int numRecords = 0;
      /**
       * Rows on the current page, which previousRecordSet needs in order to step back past them.
       */
      int numCurrentSetRows = 0;
      /**
       * Page size: the most rows loadRecordSet reads per page.
       */
      int numRecordSetRows = 200;

      public DistributionBandRateModel() {
      }

      /*************************************************
       * Execute the navigation panel's specified query *
       *************************************************/
      public void executeQuery() throws Exception {
         // Set query
         query = " select ID, "
            + "       BandRateCode, "
            + "       MinimumCost "
            + "from   tblDistributionBandRate";
         countQuery = " select count(*) "
            + "from   tblDistributionBandRate";

         // Add sort column
         if (sortColumn == 0) {
            // sortColumn is a model index set by a header click; any value other than 0 or 1
            // leaves the query unsorted.
            query += " order by BandRateCode " + sortDirection;
         }
         if (sortColumn == 1) {
            query += " order by MinimumCost " + sortDirection;
         }
         try {
            // A failed count is shown to the user but paging still goes ahead, and numRecords
            // keeps its previous value.
            getNumRecords();
         } catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         // Resetting to record 1 with nothing loaded makes nextRecordSet read the first page
         // without skipping any rows.
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;
         try {
            nextRecordSet();
         } catch(Exception e) {
            throw e;
         }
      }

      /********************************************
       * Work out the number of records available *
       ********************************************/
      public void getNumRecords() throws Exception {
         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            // count(*) returns a single row; numRecords is left unchanged if no row comes back.
            if (resultSet.next()) {
               numRecords = resultSet.getInt(1);
            }
            resultSet.close();
         } catch(SQLException ex) {
            // SQL errors are rethrown as plain exceptions whose message carries the SQL state and
            // the vendor error code, and the panel shows that message in its error dialogs.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                  + ex.getErrorCode());
         }
      }

      /*************************************************
       * Get next set of records                       *
       *************************************************/
      public void nextRecordSet() throws Exception {
         // Return if at end of records
         if (endOfRecords) {
            return;
         }

         // Return if user selects to abandon changes
         if (!Params.navigation.saveModifications()) {
            // When saveModifications returns false, the current page, its edits and its counters
            // stay exactly as they were. Rows, keys and the modified list are replaced only after
            // this check, so the new page starts with nothing to save.
            return;
         }

         // Reset vectors
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         // Query the record set
         try {
            // The query is rerun from the start each time without an offset, so the records before
            // the page are skipped by reading past them.
            resultSet = Params.db_statement.executeQuery(query);
         } catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                  + ex.getErrorCode());
         }
         // Skips the lastRecordSetRow records already shown and leaves firstRecordSetRow one past
         // them. For example, after a first page of 200 the loop reads 200 rows and ends with
         // firstRecordSetRow at 201, the first record that loadRecordSet then reads.
         if (lastRecordSetRow > 0) {
            firstRecordSetRow = 1;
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

      /*************************************************
       * Get previous set of records                   *
       *************************************************/
      public void previousRecordSet() throws Exception {
         // Return if at beginning of records
         if (firstRecordSetRow == 1) {
            // On the first page there is nothing before it to load.
            return;
         }

         // Return if user selects to abandon changes
         if (!Params.navigation.saveModifications()) {
            return;
         }

         // Reset vectors
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         // Query the record set
         try {
            resultSet = Params.db_statement.executeQuery(query);
         } catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                  + ex.getErrorCode());
         }
         // Go to previous record set
         if (firstRecordSetRow > 1) {
            // Moving back from any page after the first always leaves records after the page being
            // loaded, so the end flag is cleared.
            endOfRecords = false;
            firstRecordSetRow = 1;
            // Steps back past the current page plus one full page. With 450 records and the last
            // page showing 401 to 450 (50 rows), the target is 450 - (50 + 200) = 200. The loop
            // reads 200 rows, firstRecordSetRow becomes 201 and lastRecordSetRow drops to 200.
            // loadRecordSet then reads 200 rows and raises lastRecordSetRow to 400, giving records
            // 201 to 400.
            while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
         }
         try {
            loadRecordSet();
         } catch(Exception e) {
            throw e;
         }
         resultSet.close();
      }

      /*************************************************
       * Load the record set                           *
       *************************************************/
      private void loadRecordSet() throws Exception {
         // One formatter is reused for every row, and its text is what gets stored, so each row
         // holds the cost as a formatted string rather than a number.
         LightAmountField minimumCost = new LightAmountField();
         minimumCost.setAmountFormat(Params.amountFormat);
         numCurrentSetRows = 0;
         // Reads at most numRecordSetRows rows from the cursor's current position; each row read
         // raises lastRecordSetRow, so it ends as the number of the last record shown.
         for (int row = 0; row < numRecordSetRows; row++) {
            if (!resultSet.next()) {
               endOfRecords = true;
               break;
            }

            // Get next row
            int ID = resultSet.getInt(1);
            String bandRateCode = resultSet.getString(2);
            minimumCost.setAmount(resultSet.getDouble(3));
            // Codes are trimmed; a null code stays null.
            if (bandRateCode != null) {
               bandRateCode = bandRateCode.trim();
            }
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(bandRateCode);
            newRow.addElement(minimumCost.getText());
            rows.addElement(newRow);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Integer(ID));
            keys.addElement(newKey);
            numCurrentSetRows++;
            lastRecordSetRow++;
         }
         // After a full page one more row is read to find out whether anything follows. For
         // example, with exactly 200 records the first page ends with endOfRecords set, so forward
         // stays disabled.
         if (!endOfRecords && !resultSet.next()) {
            endOfRecords = true;
         }
         try {
            // A null event makes JTable treat the whole structure as changed and rebuild its
            // columns, which drops the column settings; this is why callers reapply widths,
            // renderers and editors after every load.
            fireTableChanged(null);
         } catch(Exception e) {
         }
         // With the earlier example the label reads "Records 201 to 400 [of 450]".
         navigateLabel.setText(
            "Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows()
            + "]");
      }

      /*************************************************
       * Clear data lists down and refresh screen      *
       *************************************************/
      public void clear() {
         // Drops all rows and pending changes without touching the database or the paging
         // counters.
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();
         try {
            fireTableChanged(null);
         } catch(Exception e) {
         }
      }

      /*************************************************
       * Insert a new row                              *
       *************************************************/
      public void addRow(int rowId) {
         // Increment modified row counters
         for (int i = 0; i < modifiedRows.size(); i++) {
            // Modified indices at or after the insertion point move down by one so they still
            // point at the same rows; for example, with rows 2 and 5 modified and a row added at
            // 3, they become 2 and 6.
            int row = modifiedRows.elementAt(i).intValue();
            if (row >= rowId) {
               modifiedRows.setElementAt(new Integer(row + 1), i);
            }
         }

         // Insert in table model
         Vector<Object> newRow = new Vector<Object>();
         // Both cells and the key start as null; the null key is what makes save insert this row
         // instead of updating it.
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);
         // The new row is marked as modified so that save validates and inserts it.
         if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
            modifiedRows.addElement(new Integer(rowId));
         }
         try {
            fireTableChanged(null);
         } catch(Exception e) {
         }
      }

      /*************************************************
       * Delete current row                            *
       *************************************************/
      public void deleteRow(int rowId) throws Exception {
         // Obtain band rate ID and code
         try {
            // Only rows already in the database lead to database work; an unsaved row is just
            // removed from the model.
            if (checkDBRow(rowId)) {
               int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
               String bandRateCode = (String) getValueAt(rowId, 0);

               // Check no tariffs assigned to this band rate
               boolean assigned = false;;
               // A band rate still referenced by any tariff may not be deleted; the exception
               // names the code and leaves both the model and the database untouched.
               String query
                  = " select 0 "
                  + "from   tblDistributionTariff "
                  + "where  BandRateID = " + ID;
               try {
                  ResultSet resultSet = Params.db_statement.executeQuery(query);
                  if (resultSet.next()) {
                     assigned = true;
                  }
                  resultSet.close();
               } catch(SQLException ex) {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                        + ex.getErrorCode());
               }
               if (assigned) {
                  throw new Exception("Distribution band rate code '" + bandRateCode
                        + "' has been assigned to one or more distribution tariff(s)");
               }

               // Delete distribution band rate costs
               String delete
                  = " delete "
                  + "from tblDistributionBandRateCost "
                  + "where  BandRateID = " + ID;
               // The cost rows of this band rate are deleted before the band rate row itself.
               try {
                  Params.db_statement.executeUpdate(delete);
               } catch(SQLException ex) {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                        + ex.getErrorCode());
               }

               // Delete distribution band rate
               delete
                  = " delete "
                  + "from tblDistributionBandRate "
                  + "where  ID = " + ID;
               try {
                  Params.db_statement.executeUpdate(delete);
                  // The paging counters drop by one only after the database delete succeeds, which
                  // keeps the label totals in step.
                  lastRecordSetRow--;
                  numCurrentSetRows--;
                  numRecords--;
               } catch(SQLException ex) {
                  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                        + ex.getErrorCode());
               }
            }
         } catch(Exception e) {
            throw e;
         }

         // Remove from modified list if present
         if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
            // The deleted row's own index leaves the modified list before the higher indices are
            // shifted.
            modifiedRows.remove(new Integer(rowId));
         }

         // Decrement modified row counters
         for (int i = 0; i < modifiedRows.size(); i++) {
            // Indices above the deleted row move up by one; for example, with rows 2 and 6
            // modified and row 4 deleted, they become 2 and 5.
            int row = modifiedRows.elementAt(i).intValue();
            if (row > rowId) {
               modifiedRows.setElementAt(new Integer(row - 1), i);
            }
         }

         // Delete from table model
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         // Only the deleted row is reported, so the table keeps its existing columns and their
         // settings.
         fireTableRowsDeleted(rowId, rowId);
      }

      /*************************************************
       * Save records                                  *
       *************************************************/
      public void save() throws Exception {
         // Every modified row is checked and written in turn. The first empty code or cost throws
         // and stops the loop, with earlier rows already sent to the database and the modified
         // list left unchanged.
         LightAmountField minimumCost = new LightAmountField();
         minimumCost.setAmountFormat(Params.amountFormat);
         String saveStatement = "";
         for (int row = 0; row < modifiedRows.size(); row++) {
            int rowId = modifiedRows.elementAt(row).intValue();

            // Check for data
            if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
               // Both cells must be non-null and non-empty before anything is written for this
               // row.
               throw new Exception("Please enter a band rate code");
            }
            if ((String) getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals("")) {
               throw new Exception("Please enter a minimum cost");
            }

            // Format data for save
            String bandRateCode
               = (String) getValueAt(rowId, 0);
            try {
               // The cell holds formatted text, which is parsed back into an amount for the SQL
               // statement.
               minimumCost.setAmount((String) getValueAt(rowId, 1));
            } catch(Exception e) {
            }
            if (bandRateCode != null) {
               // The code is trimmed, passed through StringManager.SQLStringFormat and wrapped in
               // single quotes for use in the statement.
               bandRateCode = "'" + StringManager.SQLStringFormat(bandRateCode.trim()) + "'";
            }
            int ID = 0;
            try {
               // Rows whose ID is found in the table are updated by that ID; all others are given
               // a new ID and inserted.
               if (checkDBRow(rowId)) {
                  // Update distribution band rate
                  ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                  saveStatement
                     = " update tblDistributionBandRate "
                     + "set    BandRateCode = " + bandRateCode + ",\t "
                     + "MinimumCost = " + minimumCost.getAmount() + " "
                     + "where\t ID = " + ID;
                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  } catch(SQLException ex) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                           + ex.getErrorCode());
                  }
               } else {
                  // Get new ID for distribution band rate
                  try {
                     // IDGenerator supplies the new ID, which is stored as the row's key at once
                     // so that a later save updates the row instead of inserting it again.
                     ID = (int) IDGenerator.getID("tblDistributionBandRate", "ID");
                     setKeyValueAt(new Integer(ID), rowId, 0);
                  } catch(Exception e) {
                     throw e;
                  }

                  // Insert distribution band rate
                  saveStatement
                     = " insert into tblDistributionBandRate  "
                     + " (ID, "
                     + "   BandRateCode, "
                     + "   MinimumCost) "
                     + "values (" + ID + ","
                     + bandRateCode + ","
                     + minimumCost.getAmount() + ")";
                  try {
                     Params.db_statement.executeUpdate(saveStatement);
                  } catch(SQLException ex) {
                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                           + ex.getErrorCode());
                  }
               }
            } catch(Exception e) {
               throw e;
            }
         }
         // Once every row has been written the modified list is emptied, so modified() reports
         // false.
         modifiedRows = new Vector<Integer>();
      }

      /*************************************************
       * See if row is present in database             *
       *************************************************/
      private boolean checkDBRow(int rowId) throws Exception {
         boolean DBrecord = false;
         // A null key marks a row added in this session and never saved, so no query is run and
         // the result is false.
         if (getKeyValueAt(rowId, 0) != null) {
            int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
            try {
               String query
                  = " select 0 "
                  + "from   tblDistributionBandRate "
                  + "where  ID = " + ID;
               resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next()) {
                  DBrecord = true;
               }
               resultSet.close();
            } catch(SQLException ex) {
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
                     + ex.getErrorCode());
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

      // Returns the number of columns
      @Override
public int getColumnCount() {
         return columnNames.length;
      }

      // Returns the number of rows
      @Override
public int getRowCount() {
         return rows.size();
      }

      // Returns a column's name
      @Override
public String getColumnName(int column) {
         if (columnNames[column] != null) {
            return columnNames[column];
         } else {
            return "";
         }
      }

      // Returns a column's class
      @Override
public Class getColumnClass(int column) {
         // Both columns hold strings, the cost being stored as formatted text.
         if (column == 0) {
            return String.class;
         }
         if (column == 1) {
            return String.class;
         }
         return Object.class;
      }

      // Returns if a cell is editable
      @Override
public boolean isCellEditable(int row, int column) {
         // Every cell is editable, including the codes of saved rows.
         return true;
      }

      // Returns value at a cell
      @Override
public Object getValueAt(int aRow, int aColumn) {
         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }

      // Returns key value at a cell
      public Object getKeyValueAt(int aRow, int aColumn) {
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }

      // Set value at a cell
      @Override
public void setValueAt(Object value, int row, int column) {
         // Cost input is parsed and replaced by its formatted text; on a parse error the message
         // is shown and both the cell and the modified list stay as they were.
         if (column == 1) {
            LightAmountField amnt = new LightAmountField();
            amnt.setAmountFormat(Params.amountFormat);
            try {
               amnt.setAmount((String) value);
               value = amnt.getText();
            } catch(Exception ex) {
               JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }
         }
         // An edited row is listed only once in modifiedRows, however many times it is edited.
         if (modifiedRows.indexOf(new Integer(row)) < 0) {
            modifiedRows.addElement(new Integer(row));
         }
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
      }

      // Set key value at a cell
      public void setKeyValueAt(Object value, int row, int column) {
         // Changes the key only: the row is not marked as modified and no table event fires.
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }

      // Anything to save ?
      public boolean modified() {
         if (modifiedRows.isEmpty()) {
            return false;
         } else {
            return true;
         }
      }
   }
}
