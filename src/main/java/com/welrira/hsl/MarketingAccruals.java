/*
 * Shows marketing accruals from the database in a paged, sortable Swing table and opens a details
 * view for the chosen row. MarketingAccruals owns the table, the bottom navigation bar and the
 * search state (whereClause, sortColumn, sortDirection). The inner MarketingAccrualsModel reads
 * that state to build its SQL and loads pages of up to 200 rows. A search, a header click or a
 * navigation button re-runs the model's query or moves it one page. Each time, the panel
 * re-applies column widths and renderers and updates the navigation controls from the model's page
 * counters. The details view calls back into the panel to step between rows and to show added or
 * saved records.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
 * Panel with the result table in the centre and the page navigation bar below it; it also serves
 * as the KeyListener whose Enter key starts a find.
 */
class MarketingAccruals extends JPanel implements KeyListener {
   //Declare Variables
   private MarketingAccrualsModel   marketingAccrualsModel      = new MarketingAccrualsModel();
   private JTable                   marketingAccrualsTable       = new JTable(marketingAccrualsModel);
   private JScrollPane              marketingAccrualsTableScrollPane  = new JScrollPane(marketingAccrualsTable);
   private JButton                  navigateBack;
   private JButton                  navigateForward;
   private JLabel                   navigateLabel                = new JLabel();
   private MarketingAccrualSearchDetails marketingAccrualSearchDetails;
   /**
    * Filter text built by a search dialog, or null for no filter; executeQuery appends it verbatim
    * to both the row query and the count query.
    */
   private String                   whereClause                 = null;
   /**
    * Model column index used for ordering; 1 starts the list sorted by brand name.
    */
   private int                      sortColumn                  = 1;
   private String                   sortDirection               = "asc";
   private KeyEvent                 lastKeyEvent;
   /**
    * Lowest selected row, as kept by the selection listener; -1 when the selection is empty.
    */
   private int                      selectedRow                 = 0;
   /**
    * Selection held just before the latest selection change, so the Enter handlers can act on the
    * row the user was on.
    */
   private int                      previousSelectedRow         = 0;

   /**
    * The table is built before the navigation panel, and the layout leaves a 10 pixel gap between
    * them.
    */
   MarketingAccruals() {
      resultsTable();
      JPanel navigationPanel = setupNavigationPanel();
      setLayout(new BorderLayout(0,10));
      add(marketingAccrualsTableScrollPane, BorderLayout.CENTER);
      add(navigationPanel, BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10, 5, 5, 5));
   }

   private void resultsTable() {
      marketingAccrualsTable.setPreferredScrollableViewportSize(new Dimension(900, 165));
      marketingAccrualsTableScrollPane.setPreferredSize(new Dimension(910, 220));
      // The preferred widths from setColumnSizes add up to 900 (80+160+260+240+80+80), which
      // matches the 900 pixel viewport width set above.
      setColumnSizes();
      setColumnCells();
      marketingAccrualsTable.setShowHorizontalLines(false);
      // Doubling the row height gives the multi-line renderers of columns 1 to 3 room for two
      // lines of text.
      marketingAccrualsTable.setRowHeight(marketingAccrualsTable.getRowHeight() *2);
      //Header Listener
      JTableHeader th = marketingAccrualsTable.getTableHeader();
      th.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                   TableColumnModel columnModel = marketingAccrualsTable.getColumnModel();
                   // getColumnIndexAtX returns -1 when the click falls right of the last column,
                   // and convertColumnIndexToModel passes a negative index through unchanged, so
                   // the -1 test below ignores such clicks.
                   int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                   int column = marketingAccrualsTable.convertColumnIndexToModel(viewColumn);
                   if (e.getClickCount() == 1 && column != -1) {
                      // A second click on the current sort column flips asc and desc; a click on
                      // another column always starts ascending, so one click gives asc and the
                      // next gives desc.
                      if (column == sortColumn) {
                         if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                         else
                            sortDirection = "asc";
                      } else {
                         sortDirection = "asc";
                      }
                      sortColumn = column;
                      // Re-runs the whole query with the new order, which reloads the first page.
                      marketingAccrualSearch();

                   }
                }
             });

      //LisSelectionListener
      marketingAccrualsTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               previousSelectedRow = selectedRow;
               // getMinSelectionIndex gives -1 when the selection is cleared, and
               // marketingAccrualDetails turns that into row 0.
               selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
         } );

      //Mouse Listener
      marketingAccrualsTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // A double click acts on selectedRow, since the first click of the pair has
                  // already selected the clicked row.
                  marketingAccrualDetails( selectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      //Key Listener
      marketingAccrualsTable.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent ke) {
            // JTable's default Enter binding moves the selection down a row before keyTyped
            // arrives, so the handler opens previousSelectedRow, the row that was selected when
            // Enter was pressed.
            if (ke.getKeyChar() == '\n') {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  marketingAccrualDetails( previousSelectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
         });
   }

   /**
    * Builds the navigation bar: a record count label on the left and back and forward buttons on
    * the right. Both buttons start disabled and are enabled only once a search has loaded a page.
    */
   private JPanel setupNavigationPanel() {
      //Nav Buttons
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
      navigateBack.setToolTipText("Previous group of records");
      navigateForward.setToolTipText("Next group of records");
      navigateBack.setPreferredSize(new Dimension(22,22));
      navigateForward.setPreferredSize(new Dimension(22,22));
      // [deactivate navigation buttons]
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(false);
      navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
      navigateLabel.setForeground(Color.black);
      // [ActionListener]
      navigateBack.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // previousRecordSet returns with no change on the first page or when pending
               // changes are not saved; the code below still re-applies columns and selects row 0.
               marketingAccrualsModel.previousRecordSet();
               navigateBack.setCursor(Cursor.getDefaultCursor());
               // loadRecordSet fires a table change with a null event, which JTable treats as a
               // structure change and rebuilds its columns, so widths and renderers must be set
               // again.
               setColumnSizes();
               setColumnCells();
               marketingAccrualsTable.addRowSelectionInterval(0, 0);
               marketingAccrualsTable.requestFocus();
               // Back stays enabled unless the page starts at record 1; forward is enabled until
               // the model reports that the last row was read.
               if (marketingAccrualsModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);
               if (marketingAccrualsModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);
            } catch ( Exception e ) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      navigateForward.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // Skips past the rows already read and loads the next 200; after the first page
               // lastRecordSetRow is 200, so the new page starts at record 201.
               marketingAccrualsModel.nextRecordSet();
               navigateForward.setCursor(Cursor.getDefaultCursor());
               setColumnSizes();
               setColumnCells();
               marketingAccrualsTable.addRowSelectionInterval(0, 0);
               marketingAccrualsTable.requestFocus();
               if (marketingAccrualsModel.getFirstRecordSetRow() == 1)
                  navigateBack.setEnabled(false);
               else
                  navigateBack.setEnabled(true);
               if (marketingAccrualsModel.getEndOfRecords())
                  navigateForward.setEnabled(false);
               else
                  navigateForward.setEnabled(true);
            } catch ( Exception e ) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      //Navigation
      JPanel navLabelPanel = new JPanel();
      navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      navLabelPanel.add(navigateLabel);
      JPanel navButtonPanel = new JPanel();
      navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
      navButtonPanel.add(navigateBack);
      navButtonPanel.add(navigateForward);
      JPanel navPanel = new JPanel();
      navPanel.setLayout(new GridLayout(0,2,0,0));
      navPanel.add(navLabelPanel);
      navPanel.add(navButtonPanel);
      return navPanel;
   }

   /**
    * Sets preferred widths for the six columns by view position. It must follow every structure
    * change, since JTable rebuilds columns at default widths.
    */
   private void setColumnSizes() {
      TableColumn column = null;
      column = marketingAccrualsTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(80);
      column = marketingAccrualsTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(160);
      column = marketingAccrualsTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(260);
      column = marketingAccrualsTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(240);
      column = marketingAccrualsTable.getColumnModel().getColumn(4);
      column.setPreferredWidth(80);
      column = marketingAccrualsTable.getColumnModel().getColumn(5);
      column.setPreferredWidth(80);
   }

   /**
    * Installs header and cell renderers, and the editors of columns 1 to 3, on the current column
    * objects. Each call creates new renderer and editor objects, because a rebuilt column has lost
    * the old ones.
    */
   private void setColumnCells() {
      //Setup columns
      TableCellRenderer headerRenderer = marketingAccrualsTable.getTableHeader().getDefaultRenderer();
      // Only a DefaultTableCellRenderer header is given the tooltip and centred text; any other
      // header renderer is left as it is.
      if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Marketing Accruals");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
      }

      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Deal number");
      renderer.setHorizontalAlignment(JLabel.CENTER);
      marketingAccrualsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

      MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Brand");
      marketingAccrualsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
      // Columns 1 to 3 are editable in the model, so the multi-line editor receives the clicks and
      // keys when a cell is being edited. These listeners repeat the table's double-click and
      // Enter handling so a details view can still be opened from there.
      MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame, "Brand", false, false);
      editor.addMouseListener (new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  marketingAccrualDetails( selectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      editor.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent ke) {
            if (ke.getKeyChar() == '\n') {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // As with the table's own Enter handler, previousSelectedRow is the row selected
                  // before Enter moved the selection.
                  marketingAccrualDetails( previousSelectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      marketingAccrualsTable.getColumnModel().getColumn(1).setCellEditor(editor);

      multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Supplier");
      marketingAccrualsTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
      editor = new MultiLineCellEditor(Params.frame, "Supplier", false, false);
      editor.addMouseListener (new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  marketingAccrualDetails( selectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      editor.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent ke) {
            if (ke.getKeyChar() == '\n') {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  marketingAccrualDetails( previousSelectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      marketingAccrualsTable.getColumnModel().getColumn(2).setCellEditor(editor);

      multiLineRenderer = new MultiLineCellRenderer(false,false);
      multiLineRenderer.setToolTipText("Title");
      marketingAccrualsTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
      editor = new MultiLineCellEditor(Params.frame, "Title", false, false);
      editor.addMouseListener (new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  marketingAccrualDetails( selectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      editor.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent ke) {
            if (ke.getKeyChar() == '\n') {
               try {
                  marketingAccrualsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  marketingAccrualDetails( previousSelectedRow );
                  marketingAccrualsTable.setCursor(Cursor.getDefaultCursor());
               } catch ( Exception ex ) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });
      marketingAccrualsTable.getColumnModel().getColumn(3).setCellEditor(editor);

      // Date columns hold text already formatted by loadRecordSet, so they use plain centred
      // renderers and no editor.
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Start date");
      renderer.setHorizontalAlignment(JLabel.CENTER);
      marketingAccrualsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("End date");
      renderer.setHorizontalAlignment(JLabel.CENTER);
      marketingAccrualsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

   }

   /**
    * Moves the viewport so that the row's top-left corner is at the top of the visible area,
    * rather than scrolling only as far as needed, then repaints the main frame.
    */
   private void scrollRowToVisible(int row) {
      JViewport viewport = marketingAccrualsTableScrollPane.getViewport();
      Rectangle rect = marketingAccrualsTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   /**
    * Opens a new details view for one row of the current page, passing the row index, its database
    * ID and whether the view may step back or forward within the page.
    */
   private void marketingAccrualDetails( int rowID ) throws Exception {
      // An empty selection gives -1, which is clamped to the first row.
      if (rowID < 0)
         rowID = 0;
      // Get marketing accrual details from the selected marketing accrual ID row
      long marketingAccrualID = ((Long)marketingAccrualsModel.getKeyValueAt(rowID,0)).longValue();
      // Determine if previous and next navigation buttons are enabled or not
      boolean enablePrevious  = true;
      boolean enableNext      = true;
      // Stepping is limited to the loaded page: row 0 disables previous and the last row of the
      // page disables next, even when more pages exist.
      if ( rowID == 0 )
         enablePrevious  = false;
      if ( rowID == marketingAccrualsModel.getRowCount()-1 )
         enableNext      = false;
      // Create new instance of marketing accrual details
      try {
         MarketingAccrualDetails marketingAccrualDetails = new MarketingAccrualDetails( this );
         marketingAccrualDetails.find( rowID, marketingAccrualID, enablePrevious, enableNext );
      } catch ( Exception e ) {
         throw e;
      }
   }

   /**
    * Inserts a newly stored record into the visible page just below the selected row, or at row 0
    * when nothing is selected. It returns the row index so that marketingAccrualSaved can later
    * update the same row.
    */
   public Integer marketingAccrualAdded(Long marketingAccrualID, String brand, String supplier, String title, String startDate, String endDate) throws Exception {
      int rowId = 0;
      if (marketingAccrualsTable.getSelectedRowCount() > 0) {
         rowId = marketingAccrualsTable.getSelectedRow();
         rowId++;
      }
      // addRow fires a null table change, which rebuilds the columns, so sizes and cells are
      // re-applied before the values are written.
      marketingAccrualsModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // The key vector holds the raw Long used for lookups and deletes; column 0 holds the text
      // made by StringManager.padStringLeft with width 6 and fill '0', the same form loadRecordSet
      // uses.
      marketingAccrualsModel.setKeyValueAt(marketingAccrualID, rowId, 0);
      marketingAccrualsModel.setValueAt(StringManager.padStringLeft(""+marketingAccrualID, 6, '0'), rowId, 0);
      marketingAccrualsModel.setValueAt(brand, rowId, 1);
      marketingAccrualsModel.setValueAt(supplier, rowId, 2);
      marketingAccrualsModel.setValueAt(title, rowId, 3);
      marketingAccrualsModel.setValueAt(startDate, rowId, 4);
      marketingAccrualsModel.setValueAt(endDate, rowId, 5);
      // The new row is added to any existing selection rather than replacing it.
      marketingAccrualsTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      save();  // Save the changes
      return new Integer(rowId);
   }

   /**
    * Writes edited values back into an existing row; rowId must still point at the same record,
    * and the key vector is left unchanged.
    */
   public void marketingAccrualSaved( Integer rowId, Long marketingAccrualID, String brand, String supplier, String title, String startDate, String endDate ) throws Exception {
      marketingAccrualsModel.setValueAt(StringManager.padStringLeft(""+marketingAccrualID, 6, '0'), rowId.intValue(), 0);
      marketingAccrualsModel.setValueAt(brand, rowId.intValue(), 1);
      marketingAccrualsModel.setValueAt(supplier, rowId.intValue(), 2);
      marketingAccrualsModel.setValueAt(title, rowId.intValue(), 3);
      marketingAccrualsModel.setValueAt(startDate, rowId.intValue(), 4);
      marketingAccrualsModel.setValueAt(endDate, rowId.intValue(), 5);
      save();  // Save the changes
   }

   /**
    * Moves the given details view one row up within the page and selects that row in the table;
    * rowIdParam must be at least 1 so that rowId is a valid index.
    */
   public void previousRecord( MarketingAccrualDetails details, Integer rowIdParam ) throws Exception {
      int rowId = rowIdParam.intValue() - 1;
      marketingAccrualsTable.clearSelection();
      marketingAccrualsTable.addRowSelectionInterval(rowId, rowId);
      long marketingAccrualID = ((Long)marketingAccrualsModel.getKeyValueAt(rowId,0)).longValue();
      boolean enablePrevious = true;
      // Next is always enabled here because the row just left lies below the new one.
      if ( rowId == 0 )
         enablePrevious = false;
      details.find( rowId, marketingAccrualID, enablePrevious, true );
   }

   /**
    * Moves the details view one row down within the page; rowIdParam must be below the last row
    * index. Previous is always enabled because the row just left lies above.
    */
   public void nextRecord( MarketingAccrualDetails details, Integer rowIdParam ) throws Exception {
      int rowId = rowIdParam.intValue() + 1;
      marketingAccrualsTable.clearSelection();
      marketingAccrualsTable.addRowSelectionInterval(rowId, rowId);
      long marketingAccrualID = ((Long)marketingAccrualsModel.getKeyValueAt(rowId,0)).longValue();
      boolean enableNext = true;
      if ( rowId == marketingAccrualsModel.getRowCount()-1 )
         enableNext = false;
      details.find( rowId, marketingAccrualID, true, enableNext );
   }

   public void keyPressed(KeyEvent ke) {
   }
   
   public void keyReleased(KeyEvent ke) {
   }
   
   /**
    * Enter typed while this panel has focus starts the application's find action.
    */
   public void keyTyped(KeyEvent ke) {
      if (ke.getKeyChar() == '\n') {
         Params.navigation.actionFind();
      }
   }
   
   /**
    * Runs the default search: the search object supplies the starting where clause and the result
    * is loaded at once. An exception from any step leaves the table unchanged and shows no
    * message.
    */
   public void init() {
      try {
         // Fetch result and display the global search display
         MarketingAccrualSearch defaultSearch = new MarketingAccrualSearch( this, Params.frame );
         defaultSearch.init();
         whereClause = defaultSearch.getWhereClause();
         marketingAccrualSearch();
      } catch ( Exception e ) {
      }
   }

   public void clearFilter() {
   }

   /**
    * Drops the filter and empties the table without touching the database; the navigation controls
    * stay hidden until a search returns rows.
    */
   public void clear() {
      whereClause = null;
      marketingAccrualsModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
   }

   /**
    * Creates the search details dialog on first use and reuses the same instance afterwards, so it
    * keeps its state between finds.
    */
   public void find() {
      if ( marketingAccrualSearchDetails == null )
         marketingAccrualSearchDetails = new MarketingAccrualSearchDetails(this);
      marketingAccrualSearchDetails.show();
   }

   /**
    * Stores a new filter and runs it; passing null searches all records.
    */
   public void marketingAccrualSearch( String whereClause ) {
      this.whereClause = whereClause;
      marketingAccrualSearch();
   }

   /**
    * Loads the first page for the current filter and sort, shows wait cursors on the frame, the
    * panel and the header meanwhile, and restores them at the end, even when the query fails.
    */
   public void marketingAccrualSearch() {
      // Where clause now either contains contents from the default filter or from filter details
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      marketingAccrualsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         // A query error is shown in a dialog and the method carries on, so the table shows
         // whatever rows the model still holds.
         marketingAccrualsModel.executeQuery();
      } catch ( Exception e ) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      setColumnSizes();
      setColumnCells();
      // With no rows the navigation bar is hidden and the status line reports that nothing
      // matched.
      if (marketingAccrualsModel.getRowCount() < 1) {
         marketingAccrualsModel.clear();
         marketingAccrualsModel.clear();
         setColumnSizes();
         setColumnCells();         
         navigateBack.setVisible(false);
         navigateForward.setVisible(false);
         navigateLabel.setVisible(false);
         Params.navigation.setStatus("No matching entries found");
      } else {
         marketingAccrualsTable.addRowSelectionInterval(0, 0);
         marketingAccrualsTable.requestFocus();
         navigateBack.setVisible(true);
         navigateForward.setVisible(true);
         navigateLabel.setVisible(true);
         // A fresh search always starts on the first page, so back is disabled; forward is enabled
         // only when more rows remain after this page.
         navigateBack.setEnabled(false);
         if (!marketingAccrualsModel.getEndOfRecords())
            navigateForward.setEnabled(true);
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      marketingAccrualsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   /**
    * Commits any cell edit in progress so that typed text is not lost, then opens an empty details
    * view for a new record.
    */
   public void add() {
      if (marketingAccrualsTable.isEditing()) {
          if (marketingAccrualsTable.getCellEditor() instanceof DefaultCellEditor)
             ((DefaultCellEditor)marketingAccrualsTable.getCellEditor()).stopCellEditing();
          if (marketingAccrualsTable.getCellEditor() instanceof MultiLineCellEditor)
             ((MultiLineCellEditor)marketingAccrualsTable.getCellEditor()).stopCellEditing();
      }
      MarketingAccrualDetails marketingAccrualDetails = new MarketingAccrualDetails(this);
      marketingAccrualDetails.add();
   }

   /**
    * Deferred with invokeLater so that selecting, starting the edit and moving focus happen after
    * the current event has been handled.
    */
   private void editCell(final int row, final int column) {
      EventQueue.invokeLater( new Runnable() {
         public void run() {
            marketingAccrualsTable.clearSelection();
            marketingAccrualsTable.addRowSelectionInterval(row, row);
            marketingAccrualsTable.editCellAt(row, column);
            marketingAccrualsTable.requestFocus();
            ((DefaultCellEditor)marketingAccrualsTable.getCellEditor(row, column)).getComponent().requestFocus();
         }
      });
   }

   public void save() throws Exception {
      return;
   }

   /**
    * Deletes every selected row from the database and from the page. Rows are taken from the
    * highest index down, so each removal does not shift the indexes still to be processed.
    */
   public void delete() throws Exception {

      if (marketingAccrualsTable.isEditing()) {
          if (marketingAccrualsTable.getCellEditor() instanceof DefaultCellEditor)
             ((DefaultCellEditor)marketingAccrualsTable.getCellEditor()).stopCellEditing();
          if (marketingAccrualsTable.getCellEditor() instanceof MultiLineCellEditor)
             ((MultiLineCellEditor)marketingAccrualsTable.getCellEditor()).stopCellEditing();
      }
      int rowId = 0;
      if (marketingAccrualsTable.getSelectedRowCount() > 0) {
         rowId = marketingAccrualsTable.getSelectedRow();
         
         int selectRows[] = marketingAccrualsTable.getSelectedRows();
         for (int i=marketingAccrualsTable.getSelectedRowCount()-1; i >=0; i--) {
            rowId = selectRows[i];            
            try {
               marketingAccrualsModel.deleteRow(rowId);
            } catch ( Exception e ) {
               throw e;
            }
            // After each removal the row above the deleted one is selected, or row 0 if the first
            // row was removed; for selected rows 3 and 5, row 5 is removed and row 4 selected,
            // then row 3 is removed and row 2 selected.
            if (marketingAccrualsModel.getRowCount() > 0) {
               marketingAccrualsTable.clearSelection();
               if (rowId == 0)
                  marketingAccrualsTable.addRowSelectionInterval(0, 0);
               else
                  marketingAccrualsTable.addRowSelectionInterval(rowId-1, rowId-1);
            }
         }

      } else {
         // Raised when nothing is selected, so callers can report it; no row is touched.
         throw new Exception("No Row Selected");
      }
   }

   public boolean modified() {
      return false;
   }

   public void dialogClosed() {
      requestFocus();
   }
   
   public void refreshRows() throws Exception {
   }

   // MarketingAccrualsModel
   class MarketingAccrualsModel extends AbstractTableModel {
      String query;
      String countQuery;
      ResultSet   resultSet;
      /**
       * Header texts in model column order; the header click handler and executeQuery use the same
       * indexes 0 to 5.
       */
      String[]    columnNames = { 
                               "Deal Number",
                               "Brand",
                               "Supplier",
                               "Title",
                               "Start Date",
                               "End Date"};
                                  
      /**
       * Each entry is a six-element Vector of display values: padded ID, brand, supplier, title,
       * start date text and end date text.
       */
      Vector      rows = new Vector();
      /**
       * Each entry is a one-element Vector holding the record's Long ID, or null for a row added
       * but not yet given an ID.
       */
      Vector      keys = new Vector();
      /**
       * Set when the query has no rows after the current page; it blocks nextRecordSet and
       * disables the forward button.
       */
      boolean     endOfRecords = false;
      /**
       * One-based position in the query result of the first row on the page; 1 means the first
       * page.
       */
      int         firstRecordSetRow = 1;
      /**
       * Number of query rows read up to the end of the current page, which is also the position of
       * its last row; 0 before any load.
       */
      int         lastRecordSetRow = 0;
      /**
       * Total matching records from the count query, shown as the "of" figure in the label.
       */
      int         numRecords = 0;
      /**
       * Rows actually loaded on the current page, 200 or fewer on the last page.
       */
      int         numCurrentSetRows = 0;
      /**
       * Page size: the most rows loadRecordSet reads per page.
       */
      int         numRecordSetRows = 200;

      public MarketingAccrualsModel() {
      }

      /*
       * All query types are derived from this query. If the list needs to
       * contain entries which span several tables, only specify this joined view
       * so that often used columns like ID are only required to be specified in
       * one place. 
       */
      public void executeQuery() throws Exception {
         // The select list must keep the column order ID, brand, supplier, title, start date, end
         // date, because loadRecordSet reads the columns by position 1 to 6.
         query = 
         " select tblMarketingAccrual.ID," +
         "        tblBrand.Name,\t     " +
         "tblSupplier.Name," +
         "        tblMarketingAccrual.Title," +
         "        tblMarketingAccrual.StartDate," +
         "        tblMarketingAccrual.EndDate " +
         "from   (tblMarketingAccrual left join tblBrand on " +
         "    tblBrand.ID = tblMarketingAccrual.BrandID) left join tblSupplier on " +
         "    tblSupplier.ID = tblMarketingAccrual.SupplierID";

          countQuery = 
         " select count(*) " +
         "from   (tblMarketingAccrual left join tblBrand on " +
         "    tblBrand.ID = tblMarketingAccrual.BrandID) left join tblSupplier on " +
         "    tblSupplier.ID = tblMarketingAccrual.SupplierID";

         // The filter is appended after the join with no separator, so whereClause must supply its
         // own leading space and where keyword.
         if (whereClause != null) {
            query += whereClause;
            countQuery += whereClause;
         }
         // Only model columns 0 to 5 add an order by; any other sortColumn leaves the rows in
         // database order.
         if (sortColumn == 0)
            query += " order by tblMarketingAccrual.ID " + sortDirection;
         if (sortColumn == 1)
            query += " order by tblBrand.Name " + sortDirection;
         if (sortColumn == 2)
            query += " order by tblSupplier.Name " + sortDirection;
         if (sortColumn == 3)
            query += " order by tblMarketingAccrual.Title " + sortDirection;
         if (sortColumn == 4)
            query += " order by tblMarketingAccrual.StartDate " + sortDirection;
         if (sortColumn == 5)
            query += " order by tblMarketingAccrual.EndDate " + sortDirection;

         //Get Total Number of Records
         try {
            // A failed count is shown but does not stop paging; numRecords keeps its previous
            // value.
            getNumRecords();
         } catch ( Exception ex ) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }

         //Setup Pages
         firstRecordSetRow = 1;
         lastRecordSetRow = 0;
         endOfRecords = false;
         try {
            nextRecordSet();
         } catch ( Exception e ) {
            throw e;
         }
      }

      /**
       * Runs the filtered count query and stores the single value in numRecords; SQL errors are
       * rethrown as a plain Exception carrying the message, SQL state and vendor code.
       */
      public void getNumRecords() throws Exception {
         try {
            resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next()) {
               numRecords = resultSet.getInt(1);
            }
            resultSet.close();
         } catch ( SQLException ex ) {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
         }
      }

      /**
       * Loads the page after the current one by running the query again and stepping past the rows
       * already shown.
       */
      public void nextRecordSet() throws Exception {
         if (endOfRecords)
            return;
         // [check for modifications before updating database]
         if (!Params.navigation.saveModifications())
            return;
         rows = new Vector();
         keys = new Vector();
         try {
            resultSet = Params.db_statement.executeQuery( query );
         } catch ( SQLException ex ) {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
         }
         //Set first row within the query set
         if (lastRecordSetRow > 0) {
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow) {
               resultSet.next();
               firstRecordSetRow++;
            }
         }
         //Load records
         try {
            loadRecordSet();
         } catch ( Exception e ) {
            throw e;
         }
         resultSet.close();
      }

      /**
       * Loads the page before the current one by running the query again and skipping to that
       * page's start.
       */
      public void previousRecordSet() throws Exception {
         if (firstRecordSetRow == 1)
            return;
         // [check for modifications before updating database]
         if (!Params.navigation.saveModifications())
            return;
         rows = new Vector();
         keys = new Vector();
         try {
            resultSet = Params.db_statement.executeQuery( query );
         } catch ( SQLException ex ) {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
         }
         //Set first row within the query set
         if (firstRecordSetRow > 1) {
            endOfRecords = false;
            firstRecordSetRow = 1;
            // The target start is one past lastRecordSetRow minus the current page size and one
            // full page. With rows 401 to 450 shown, 450-(50+200)=200 rows are skipped, first
            // becomes 201, and the page reloads rows 201 to 400.
            while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)) {
               resultSet.next();
               firstRecordSetRow++;
            }
            // lastRecordSetRow is set back to the number of rows skipped, because loadRecordSet
            // adds one for each row it reads.
            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
         }
         //Load records
         try {
            loadRecordSet();
         } catch ( Exception e ) {
            throw e;
         }
         resultSet.close();
      }

      /**
       * Reads up to numRecordSetRows rows from the open result into rows and keys, formatting
       * dates through LightDateField with the application's date settings. It updates the page
       * counters and the record label.
       */
      private void loadRecordSet() throws Exception{
         LightDateField startDate = new LightDateField();
         LightDateField endDate = new LightDateField();
         startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         numCurrentSetRows = 0;
         for (int row=0; row < numRecordSetRows; row++) {
            if (!resultSet.next()) {
               // Running out of rows before the page is full marks the end of the data.
               endOfRecords = true;
               break;
            }
            long ID = resultSet.getLong(1);
            String brand = resultSet.getString(2);
            String supplier = resultSet.getString(3);
            String title = resultSet.getString(4);
            startDate.setDate(resultSet.getDate(5));
            endDate.setDate(resultSet.getDate(6));
            // Names are trimmed, which removes padding from fixed-width values; a null brand or
            // supplier from the left joins stays null.
            if (brand != null) { brand = brand.trim();}
            if (supplier != null) { supplier = supplier.trim();}
            Vector newRow = new Vector();
            newRow.addElement(StringManager.padStringLeft(""+ID,6,'0'));
            newRow.addElement(brand);
            newRow.addElement(supplier);
            newRow.addElement(title);
            newRow.addElement(startDate.getText());
            newRow.addElement(endDate.getText());
            rows.addElement(newRow);
            Vector newKey = new Vector();
            newKey.addElement(new Long(ID));
            keys.addElement(newKey);
            numCurrentSetRows++;
            lastRecordSetRow++;
         }
         // After a full page one more row is read only to learn whether any rows remain; it is not
         // lost, because the next page runs the query again.
         if (!endOfRecords && !resultSet.next()) {
            endOfRecords = true;
         }
         try {
            // A null event makes JTable treat this as a structure change and rebuild its columns,
            // which is why callers re-apply sizes and renderers.
            fireTableChanged(null);
         } catch (Exception e) {
         }
         // For example "Records 201 to 400 [of 450]", built from firstRecordSetRow,
         // lastRecordSetRow and the total count.
         navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
      }

      /**
       * Empties the page without touching the database or the page counters.
       */
      public void clear() {
         rows = new Vector();
         keys = new Vector();
         try {
            fireTableChanged(null);
         } catch (Exception e) {
         }
      }

      /**
       * Inserts a blank row of six null values and a null key at rowId, which may range from 0 to
       * the current row count.
       */
      public void addRow( int rowId ) {
         //add new row
         Vector newRow = new Vector();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);
         //add new key
         Vector newKey = new Vector();
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);
         //inform tablemodel
         try {
            fireTableChanged(null);
         } catch (Exception e) {
         }
      }

      /**
       * Removes a row from the page and, when the record exists in the database, deletes it there
       * first. If that delete throws, the row stays in the table.
       */
      public void deleteRow( int rowId ) throws Exception {
         try {
            if (checkDBRow( rowId )) {
               long marketingAccrualID = ((Long)getKeyValueAt(rowId,0)).longValue();
               try {
                  MarketingAccrual.deleteMarketingAccrual(marketingAccrualID);
                  // The counters drop only for rows that were stored, so the label and later
                  // paging stay in line with the database.
                  lastRecordSetRow--;
                  numCurrentSetRows--;
                  numRecords--;
               } catch ( Exception ex ) {
                  throw ex;
               }
            }
         } catch ( Exception e ) {
            throw e;
         }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         //inform tablemodel
         fireTableRowsDeleted(rowId, rowId);
      }

      /**
       * Returns true only when the row has a non-null key and a record with that ID exists; a null
       * key returns false without any query.
       */
      private boolean checkDBRow( int rowId ) throws Exception {
         boolean DBrecord = false;
         if (getKeyValueAt(rowId,0) != null) {
            long marketingAccrualID = ((Long)getKeyValueAt(rowId,0)).longValue();
            // Check if this marketingAccrual record exists in the database
            try {
               String query = 
               " select 0 " +
               "from   tblMarketingAccrual " +
               "where  ID = " + marketingAccrualID;
               resultSet = Params.db_statement.executeQuery( query );
               if (resultSet.next())
                  DBrecord = true;
               resultSet.close();
            } catch ( SQLException ex ) {
               throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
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
       * Every displayed column holds text, including the dates formatted in loadRecordSet; other
       * indexes return Object.
       */
      public Class getColumnClass(int column) {
         if (column == 0) { return String.class   ; }
         if (column == 1) { return String.class   ; }
         if (column == 2) { return String.class   ; }
         if (column == 3) { return String.class   ; }
         if (column == 4) { return String.class   ; }
         if (column == 5) { return String.class   ; }
            return Object.class;
      }

      /**
       * Only brand, supplier and title can be edited in the grid, which is why only columns 1 to 3
       * are given editors.
       */
      public boolean isCellEditable(int row, int column) {
         if (column == 1 || column == 2 || column == 3
            ) { return true; }
         else { return false; }
      }
      
      /**
       * Reads from the hidden key vector; column 0 is the only key column.
       */
      public Object getKeyValueAt(int aRow, int aColumn) {
         Vector key = (Vector)keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }

      public Object getValueAt(int aRow, int aColumn) {
         Vector row = (Vector)rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }

      /**
       * Changes only the hidden key, so no table event is fired because nothing on screen changes.
       */
      public void setKeyValueAt(Object value, int row, int column) {
         Vector keyRow = (Vector)keys.elementAt(row);
         keyRow.setElementAt(value,column);
      }

      /**
       * Fires a single cell update, which repaints that cell and keeps the columns and their
       * renderers.
       */
      public void setValueAt(Object value, int row, int column) {
         Vector dataRow = (Vector)rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
      }
   }
}
