/*
 * Edits the shipping costs of one shipping company, one row per supplier, warehouse and container
 * type, stored in tblShippingCompanyCost. The outer panel owns the table, its cell renderers and
 * editors, header-click sorting and the back/forward paging bar. The inner
 * ShippingCompanyCostsModel runs the SQL through Params.db_statement, holds one page of at most
 * 500 rows with their database IDs, and records which row indexes were edited. Cells show supplier
 * and warehouse names, which save() turns back into IDs through the lists init() loads, so init()
 * must run before saving. Callers pick the company with find(long) or save(long), and clear()
 * resets it.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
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

/**
 * Sits inside the object passed as parent. That object must have a public no-argument actionSave
 * method, which the sort prompt calls through reflection.
 */
class ShippingCompanyCosts extends JPanel {

   /**
     *  Container types
     */

     public static final String[] containerTypes = { "",
                                                     "20' Box",
                                                     "40' Box",
                                                     "45' Box",
                                                     "1 Pallet",
                                                     "2 Pallets",
                                                     "3 Pallets",
                                                     "4 Pallets",
                                                     "5 Pallets",
                                                     "6 Pallets",
                                                     "7 Pallets",
                                                     "8 Pallets",
                                                     "9 Pallets",
                                                     "10 Pallets",
                                                     "11 Pallets",
                                                     "12 Pallets"};

     /**
      * Each constant is the position of its label in containerTypes, and that position is the
      * integer written to and read from tblShippingCompanyCost.ContainerType. Index 0 is the empty
      * label.
      */
     public static final int containerType_20BOX = 1;
     public static final int containerType_40BOX = 2;
     public static final int containerType_45BOX = 3;
     public static final int containerType_1_PALLET = 4;

     public static final int containerType_2_PALLET = 5;
     public static final int containerType_3_PALLET = 6;
     public static final int containerType_4_PALLET = 7;
     public static final int containerType_5_PALLET = 8;
     public static final int containerType_6_PALLET = 9;
     public static final int containerType_7_PALLET = 10;
     public static final int containerType_8_PALLET = 11;
     public static final int containerType_9_PALLET = 12;
     public static final int containerType_10_PALLET = 13;
     public static final int containerType_11_PALLET = 14;
     public static final int containerType_12_PALLET = 15;

    /**
     * Private
     */
     private Object parent;
     /**
      * Owner of every error, confirmation and save dialog the panel shows.
      */
     private JFrame parentFrame;

     /**
      * Every query, insert, update and delete in the model filters on this company or stamps new
      * rows with it. It is 0 after clear() until find(long) or save(long) sets it.
      */
     private long shippingCompanyID;

     /**
      * Built before the JTable so the table is bound to it. The inner model also reads the outer
      * sort fields, the company ID, the name vectors and navigateLabel.
      */
     private ShippingCompanyCostsModel shippingCompanyCostsModel = new ShippingCompanyCostsModel();
     private JTable shippingCompanyCostsTable = new JTable(shippingCompanyCostsModel);
     private JScrollPane shippingCompanyCostsTableScrollPane = new JScrollPane(shippingCompanyCostsTable);

     private JButton navigateBack, navigateForward;
     private JLabel navigateLabel = new JLabel();

     /**
      * Model column index and direction for the order by clause. The first load sorts by warehouse
      * name descending until a header is clicked.
      */
     private int sortColumn = 1;
     private String sortDirection = "desc";

     /**
      * Parallel vectors: position i of supplierIDs holds the ID for the display name at position i
      * of supplierNames. getSuppliers refills both and puts ID 0 with an empty name at position 0.
      */
     private Vector<Integer> supplierIDs = new Vector<Integer>();
     private Vector<String> supplierNames = new Vector<String>();

     /**
      * Same parallel layout as the supplier vectors, filled by getWarehouses.
      */
     private Vector<Integer> warehouseIDs = new Vector<Integer>();
     private Vector<String> warehouseNames = new Vector<String>();

     /**
      * Last key pressed in any of the four cell editors. Each editor's key listener writes it and
      * sets it back to null once a Tab has been handled.
      */
     private KeyEvent lastKeyEvent;

     /*
      * Constructor
      *
      */
      ShippingCompanyCosts(Object parent, JFrame parentFrame) {

          this.parent = parent;
          this.parentFrame = parentFrame;

          // The combo editors are rebuilt from the name vectors each time setColumnCells runs.
          // Entries loaded later by init() therefore appear after the next find, add, save, clear
          // or page move.
          resultsTable();
          JPanel navPanel = setupNavigationPanel();

          // The table fills the centre, and the paging bar sits below it with a 10 pixel gap.
          setLayout(new BorderLayout(0, 10));
          add(shippingCompanyCostsTableScrollPane, BorderLayout.CENTER);
          add(navPanel, BorderLayout.SOUTH);
      }


      /**
       * Sets the table's view size, its columns and the sort-on-header-click behaviour; called
       * once from the constructor.
       */
      private void resultsTable() {

          // Set result table view
          shippingCompanyCostsTable.setPreferredScrollableViewportSize(new Dimension(480, 50));

          // Set column sizes & cell editors
          setColumnSizes();
          setColumnCells();

          // No horizontal grid lines
          shippingCompanyCostsTable.setShowHorizontalLines(false);

          // Add a mouse listener to the table header
          JTableHeader th = shippingCompanyCostsTable.getTableHeader();
          // A single header click re-sorts the whole result set in the database, not only the
          // visible page, and reloads from the first page.
          th.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {

                    int option;

                    TableColumnModel columnModel = shippingCompanyCostsTable.getColumnModel();
                    // The x position is mapped to a view column and then to a model index, so the
                    // sort still hits the right data after the user drags columns into another
                    // order. A click past the last column yields -1 and is ignored.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = shippingCompanyCostsTable.convertColumnIndexToModel(viewColumn);

                    if (e.getClickCount() == 1 && column != -1) {

                        try {

                            // Save pending changes
                            if(modified()) {

                                // Reloading discards edits on the page, so pending changes are
                                // offered for saving first. Yes saves through the parent's
                                // actionSave. No lets the sort go ahead and drop the edits. Cancel
                                // or closing the dialog leaves the sort as it was.
                                option = JOptionPane.showConfirmDialog(parentFrame,
                                                                       "Do you want to save the changes made",
                                                                       "Save Changes",
                                                                       JOptionPane.YES_NO_CANCEL_OPTION,
                                                                       JOptionPane.QUESTION_MESSAGE);
                                if(option == JOptionPane.YES_OPTION)
                                    actionSave();
                                else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                                    return;
                            }

                            // Toggle ascending / descending direction
                            if(column == sortColumn) {
                                // Clicking the current sort column flips its direction, and any
                                // other column starts ascending. For example, from the initial
                                // column 1 descending, a click on Warehouse gives ascending, and a
                                // later click on Cost gives column 3 ascending.
                                if(sortDirection.equals("asc"))
                                    sortDirection = "desc";
                                else
                                    sortDirection = "asc";
                            }
                            else
                                sortDirection = "asc";

                            // New sort value
                            sortColumn = column;
                            // find() builds the query again with the new sortColumn and
                            // sortDirection and restarts paging at record 1.
                            find();
                        }
                        catch(Exception ex) {
                            // A failed save throws before the sort fields change. find reports its
                            // own load errors.
                            JOptionPane.showMessageDialog(parentFrame
                                                          , ex.getMessage()
                                                          , "Error"
                                                          , JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
          );
     }


     /**
      * Builds the bottom bar, with the record-range label on the left and the back and forward
      * buttons on the right.
      */
     private JPanel setupNavigationPanel() {

          navigateBack = new JButton(Images.backIcon);
          navigateForward = new JButton(Images.forwardIcon);

          navigateBack.setToolTipText("Previous group of records");
          navigateForward.setToolTipText("Next group of records");
          navigateBack.setPreferredSize(new Dimension(22, 22));
          navigateForward.setPreferredSize(new Dimension(22, 22));
          // Both buttons start disabled. find enables them from the model's paging state once
          // records are loaded.
          navigateBack.setEnabled(false);
          navigateForward.setEnabled(false);

          // Navigation label
          navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
          navigateLabel.setForeground(Color.black);

          // Navigation buttons
          navigateBack.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent ae ) {

                    try {

                        // The wait cursor covers the re-query, which reads again through every row
                        // that comes before the earlier page.
                        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Rows edited on the current page but not saved are dropped here, because
                        // the model starts a fresh modifiedRows list for the new page.
                        shippingCompanyCostsModel.previousRecordSet();
                        // After the load, back is disabled when the page starts at record 1, and
                        // forward is disabled once the model found no row after the page.
                        navigateBack.setCursor(Cursor.getDefaultCursor());

                        // Set column values
                        setColumnSizes();
                        // The model's reload fires a whole-table change, which makes the JTable
                        // rebuild its columns, so widths, renderers and editors are applied again.
                        setColumnCells();

                        // Move to first row of set
                        shippingCompanyCostsTable.addRowSelectionInterval(0, 0);

                        // Back button
                        if(shippingCompanyCostsModel.getFirstRecordSetRow() == 1)
                            navigateBack.setEnabled(false);
                        else
                            navigateBack.setEnabled(true);

                        // Forward button
                        if(shippingCompanyCostsModel.getEndOfRecords())
                            navigateForward.setEnabled(false);
                        else
                            navigateForward.setEnabled(true);
                    }
                    catch(Exception e) {
                        // Failures, including selecting row 0 on an empty page, are reported here.
                        // The button states are recomputed only when every step before them
                        // succeeded.
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
          );

          navigateForward.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent ae ) {

                    try {

                        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Loads up to 500 rows after the last one shown. As with the back button,
                        // unsaved edits on the current page are dropped.
                        shippingCompanyCostsModel.nextRecordSet();
                        navigateForward.setCursor(Cursor.getDefaultCursor());

                        // Set column values
                        setColumnSizes();
                        // Columns are set up again for the same reason as in the back handler.
                        // After a forward move firstRecordSetRow is above 1, so back becomes
                        // enabled.
                        setColumnCells();

                        // Move to first row of set
                        shippingCompanyCostsTable.addRowSelectionInterval(0, 0);

                        // Back button
                        if(shippingCompanyCostsModel.getFirstRecordSetRow() == 1)
                            navigateBack.setEnabled(false);
                        else
                            navigateBack.setEnabled(true);

                        // Forward button
                        if(shippingCompanyCostsModel.getEndOfRecords())
                            navigateForward.setEnabled(false);
                        else
                            navigateForward.setEnabled(true);
                    }
                    catch( Exception e ) {
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
          );

          // Navigation Label
          JPanel navLabelPanel = new JPanel();
          navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
          navLabelPanel.add(navigateLabel);

          // Navigation Buttons
          JPanel navButtonPanel = new JPanel();
          navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
          navButtonPanel.add(navigateBack);
          navButtonPanel.add(navigateForward);

          // Navigation
          JPanel navPanel = new JPanel();
          // A two-column GridLayout gives the label and the button group equal halves of the bar
          // width.
          navPanel.setLayout(new GridLayout(0, 2, 0, 0));
          navPanel.add(navLabelPanel);
          navPanel.add(navButtonPanel);

          return navPanel;
     }


     /**
      * Applies preferred widths and header height again. This is needed after every whole-table
      * model change, because the table recreates its columns then.
      */
     private void setColumnSizes() {

          TableColumn column = null;

          column = shippingCompanyCostsTable.getColumnModel().getColumn(0);
          column.setPreferredWidth(180);

          column = shippingCompanyCostsTable.getColumnModel().getColumn(1);
          column.setPreferredWidth(180);

          column = shippingCompanyCostsTable.getColumnModel().getColumn(2);
          column.setPreferredWidth(60);

          column = shippingCompanyCostsTable.getColumnModel().getColumn(3);
          column.setPreferredWidth(60);

          JTableHeader header = shippingCompanyCostsTable.getTableHeader();
          // A header height of 32 leaves room for the two-line Container Type heading built from
          // the HTML column names.
          header.setPreferredSize(new Dimension(header.getWidth(), 32));
     }


     /**
      * Installs renderers and editors for the four columns: autocomplete combos for supplier and
      * warehouse, a fixed-list combo for container type and an amount field for cost. Each
      * editor's key listener turns Tab into a move to the next column of the same row and
      * Shift+Tab into a move to the previous one, wrapping between cost and supplier. All editors
      * are built anew on each call from the current name vectors.
      */
     private void setColumnCells() {

         TableCellRenderer headerRenderer = shippingCompanyCostsTable.getTableHeader().getDefaultRenderer();
         // The shared header renderer gets centred text and a tooltip only when it is a
         // DefaultTableCellRenderer.
         if (headerRenderer instanceof DefaultTableCellRenderer) {
             ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Shipping Costs");
             ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
         }

         // Supplier column
         MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
         renderer.setToolTipText("Supplier");
         renderer.setHorizontalAlignment(SwingConstants.LEFT);
         shippingCompanyCostsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

         // Set up autocomplete combo box list
         TextFieldList<String> supplierList = new TextFieldList(supplierNames);

         // Set up autocomplete combo box
         JComboBox supplierComboBox = new JComboBox(supplierNames);

         // Set up autocomplete combo box editor
         final AutoCompleteComboBoxEditor supplierAutoCompleteEditor =
               new AutoCompleteComboBoxEditor(supplierList, supplierComboBox);
         // The autocomplete editor takes the place of the combo's own text field. The combo is
         // made editable so that this field is used for input.
         supplierComboBox.setEditor(supplierAutoCompleteEditor);
         supplierComboBox.setEditable(true);

         // Combo box cell editor
         ComboBoxCellEditor supplierCellEditor = new ComboBoxCellEditor(supplierComboBox);
         // Supplier column: Tab moves to warehouse, and Shift+Tab wraps back to cost.
         supplierAutoCompleteEditor.addKeyListener(new KeyAdapter() {
             public void keyPressed(KeyEvent ke) {

                 ShippingCompanyCosts.this.lastKeyEvent = ke;

                 // Only Tab is handled. The event is consumed and the focus move is queued through
                 // editCell, which runs after this key event has finished.
                 if (ke != null && ke.getKeyChar() == '\t') {
                     ke.consume();
                     if(lastKeyEvent.isShiftDown())
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 3);
                     else
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 1);
                     // Reset once the Tab has been handled. Only a non-Tab key stays stored
                     // between presses.
                     ShippingCompanyCosts.this.lastKeyEvent = null;
                 }
             }
         });
         shippingCompanyCostsTable.getColumnModel().getColumn(0).setCellEditor(supplierCellEditor);

         // Warehouse column
         renderer = new MyDefaultCellRenderer();
         renderer.setToolTipText("Warehouse");
         renderer.setHorizontalAlignment(SwingConstants.LEFT);
         shippingCompanyCostsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

         // Set up autocomplete combo box list
         TextFieldList<String> warehouseList = new TextFieldList(warehouseNames);

         // Set up autocomplete combo box
         JComboBox warehouseComboBox = new JComboBox(warehouseNames);

         // Set up autocomplete combo box editor
         final AutoCompleteComboBoxEditor warehouseAutoCompleteEditor =
               new AutoCompleteComboBoxEditor(warehouseList, warehouseComboBox);
         warehouseComboBox.setEditor(warehouseAutoCompleteEditor);
         warehouseComboBox.setEditable(true);

        // Combo box cell editor
         ComboBoxCellEditor warehouseCellEditor = new ComboBoxCellEditor(warehouseComboBox);
         // Warehouse column: Tab moves to container type, and Shift+Tab goes back to supplier.
         warehouseAutoCompleteEditor.addKeyListener(new KeyAdapter() {
             public void keyPressed(KeyEvent ke) {

                 ShippingCompanyCosts.this.lastKeyEvent = ke;

                 if (ke != null && ke.getKeyChar() == '\t') {
                     ke.consume();
                     if(lastKeyEvent.isShiftDown())
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 0);
                     else
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 2);
                     ShippingCompanyCosts.this.lastKeyEvent = null;
                 }
             }
         });
         shippingCompanyCostsTable.getColumnModel().getColumn(1).setCellEditor(warehouseCellEditor);

         // Container type column
         renderer = new MyDefaultCellRenderer();
         renderer.setToolTipText("Container type");
         renderer.setHorizontalAlignment(SwingConstants.LEFT);
         shippingCompanyCostsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

         // The items are the containerTypes labels, so a chosen cell value is a label, and save()
         // maps it back to its index.
         JComboBox comboBox = new JComboBox(containerTypes);
         comboBox.setFont(comboBox.getFont().deriveFont(11.0F));
         ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(comboBox);
         // Container type column: Tab moves to cost, and Shift+Tab goes back to warehouse.
         comboEditor.addKeyListener(new KeyAdapter() {
             public void keyPressed(KeyEvent ke) {

                 ShippingCompanyCosts.this.lastKeyEvent = ke;

                 if (ke != null && ke.getKeyChar() == '\t') {
                     ke.consume();
                     if(lastKeyEvent.isShiftDown())
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 1);
                     else
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 3);
                     ShippingCompanyCosts.this.lastKeyEvent = null;
                 }
             }
         });
         shippingCompanyCostsTable.getColumnModel().getColumn(2).setCellEditor(comboEditor);

         // Shipping cost column
         renderer = new MyDefaultCellRenderer();
         renderer.setToolTipText("Shipping cost");
         renderer.setHorizontalAlignment(SwingConstants.RIGHT);
         shippingCompanyCostsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

         // Cost is edited in an amount field that uses the application's amount format. setValueAt
         // formats again whatever text the editor hands back.
         AmountField shippingCost = new AmountField();
         shippingCost.setAmountFormat(Params.amountFormat);
         CellEditor editor = new CellEditor(shippingCost);
         editor.setClickCountToStart(1);
         // Cost column: Tab wraps to supplier in the same row, and Shift+Tab goes back to
         // container type.
         editor.addKeyListener(new KeyAdapter() {
             public void keyPressed(KeyEvent ke) {

                 ShippingCompanyCosts.this.lastKeyEvent = ke;

                 if (ke != null && ke.getKeyChar() == '\t') {
                     ke.consume();
                     if(lastKeyEvent.isShiftDown())
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 2);
                     else
                         editCell(shippingCompanyCostsTable.getSelectedRow(), 0);
                     ShippingCompanyCosts.this.lastKeyEvent = null;
                 }
             }
         });
         shippingCompanyCostsTable.getColumnModel().getColumn(3).setCellEditor(editor);
     }


     /**
      * Scrolls so the row's first cell sits at the top-left of the viewport, then repaints the
      * application frame held in Params.
      */
     private void scrollRowToVisible(int row) {

         final int r = row;
         JViewport viewport = shippingCompanyCostsTableScrollPane.getViewport();
         Rectangle rect = shippingCompanyCostsTable.getCellRect(r, 0, true);
         Point pt = rect.getLocation();
         viewport.setViewPosition(pt);

         Params.frame.repaint();
     }


     /**
      * Moves editing to one cell. The work is queued on the event thread so it runs after the key
      * event or model change that triggered it, by which time the table holds its rebuilt editors.
      */
     private void editCell(final int row, final int column) {

         EventQueue.invokeLater(new Runnable() {
           public void run() {

               // Select row
               shippingCompanyCostsTable.clearSelection();
               // Selection is reduced to this one row, and later Tab presses read it back through
               // getSelectedRow.
               shippingCompanyCostsTable.addRowSelectionInterval(row, row);

               // Set table cell into edit mode
               shippingCompanyCostsTable.editCellAt(row, column);
               // Focus goes first to the table and then to the editor's component, so typed keys
               // reach the editor.
               shippingCompanyCostsTable.requestFocus();

               // Set component in cell to focus
               if(column == 0 || column == 1)
                   ((ComboBoxCellEditor)shippingCompanyCostsTable.getCellEditor(row, column))
                         .getComponent().requestFocus();
               else
                   ((DefaultCellEditor)shippingCompanyCostsTable.getCellEditor(row, column))
                         .getComponent().requestFocus();
          }
       });
     }

     /**
      * Finds a supplier's name by ID through the parallel vectors. An ID that is not in
      * supplierIDs gives index -1, and elementAt then throws.
      */
     private String getSupplierName(Integer supplierID) {

         String supplierName = null;

         int i = supplierIDs.indexOf(supplierID);
         supplierName = supplierNames.elementAt(i);

         return supplierName;
     }


     /**
      * Reverse lookup by display name. The first match wins when names repeat. A name not in the
      * list throws IllegalArgumentException.
      */
     private int getSupplierID(String supplierName) {

         Integer supplierID = null;

         // indexOf compares with equals, so the text must match a list entry exactly, including
         // any supplier-type suffix added by getSuppliers.
         int i = supplierNames.indexOf(supplierName);
         if(i >= 0)
             supplierID = supplierIDs.elementAt(i);

         // The blank entry at position 0 maps to ID 0, which is returned rather than rejected.
         if(supplierID == null)
             throw new IllegalArgumentException("Please select a supplier from the list");

         return supplierID;
     }


     /**
      * Reloads the supplier lists from tblSupplier, ordered by name. It builds the same display
      * text as loadRecordSet, so names read back from table cells match an entry. Database errors
      * are thrown again as a plain Exception whose message carries the SQL state and vendor code.
      */
     private void getSuppliers() throws Exception {

         int supplierID;
         String supplierName;
         int supplierType;

         // Both vectors are emptied before refilling, so repeated calls do not pile up entries.
         // The list then starts with a blank choice that maps to ID 0.
         supplierIDs.removeAllElements();
         supplierNames.removeAllElements();

         supplierIDs.addElement(new Integer(0));
         supplierNames.addElement("");

         // Get suppliers
         String query = " select ID," +
                        "\t Name," +
                        "        SupplierType" +
                        " from" +
                        "\t tblSupplier" +
                        " order by" +
                        " Name";

         try {
             ResultSet resultSet = Params.db_statement.executeQuery(query);

             while(resultSet.next()) {

                 supplierID = resultSet.getInt(1);
                 supplierName = resultSet.getString(2);
                 supplierType = resultSet.getInt(3);

                 if(supplierName != null)
                     supplierName = supplierName.trim();

                 // A non-zero SupplierType appends the label at that index of
                 // Supplier.supplierTypes, in parentheses after the trimmed name.
                 if(supplierType != 0)
                     supplierName += " (" + Supplier.supplierTypes[supplierType] + ")";

                 supplierIDs.addElement(new Integer(supplierID));
                 supplierNames.addElement(supplierName);
             }

             resultSet.close();

         }
         catch(SQLException ex) {
             throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
     }


      /**
       * Finds a warehouse's name by ID. An unknown ID gives index -1, and elementAt throws.
       */
      private String getWarehouseName(Integer warehouseID) {

          String warehouseName = null;

          int i = warehouseIDs.indexOf(warehouseID);
          warehouseName = warehouseNames.elementAt(i);

          return warehouseName;
      }


       /**
        * Reverse lookup by display name. The first match wins when names repeat. An unknown name
        * throws IllegalArgumentException.
        */
       private int getWarehouseID(String warehouseName) {

           Integer warehouseID = null;

           // Exact equals match against the trimmed names loaded by getWarehouses.
           int i = warehouseNames.indexOf(warehouseName);
           if(i >= 0)
               warehouseID = warehouseIDs.elementAt(i);

           if(warehouseID == null)
               throw new IllegalArgumentException("Please select a warehouse from the list");

           return warehouseID;
       }


       /**
        * Reloads the warehouse lists from tblWarehouse by name. No suffix is added, so the entries
        * match the trimmed warehouse names loadRecordSet puts in cells.
        */
       private void getWarehouses() throws Exception {

           int warehouseID;
           String warehouseName;

           warehouseIDs.removeAllElements();
           warehouseNames.removeAllElements();

           warehouseIDs.addElement(new Integer(0));
           warehouseNames.addElement("");

           // Get warehouses
           String query = " select ID," +
                          "\t Name" +
                          " from" +
                          "\t tblWarehouse" +
                          " order by" +
                          " Name";

           try {
              ResultSet resultSet = Params.db_statement.executeQuery(query);

              while(resultSet.next()) {

                 warehouseID = resultSet.getInt(1);
                 warehouseName = resultSet.getString(2);

                 if(warehouseName != null)
                     warehouseName = warehouseName.trim();

                 warehouseIDs.addElement(new Integer(warehouseID));
                 warehouseNames.addElement(warehouseName);
              }

              resultSet.close();
           }
           catch(SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
           }
       }


       /**
        * Runs the parent's public no-argument actionSave through reflection, so any parent class
        * that declares such a method can hold this panel.
        */
       private void actionSave() throws Exception {

          try {

               // Call parent object save method
	           Class parameterTypes [] = null;
	           Object arguments [] = null;

               // Null parameter types are treated as an empty array, so a method with no
               // parameters is looked up. It is then invoked with no arguments.
               Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
               actionSaveMethod.invoke(parent, arguments);
	      }
          catch(NoSuchMethodException e) {
            throw e;
          }
          catch(IllegalAccessException e) {
            throw e;
          }
          catch(InvocationTargetException e) {
            // The exception thrown inside the parent's method is unwrapped, so callers see it
            // directly rather than the reflection wrapper.
            throw (Exception)e.getCause();
          }
      }


      /**
       * Loads the supplier and then the warehouse lists. It must run before any save so that
       * getSupplierID and getWarehouseID can resolve names. If the supplier load fails, the
       * warehouses are not loaded, and the error is shown in a dialog.
       */
      public void init() {

         try {
             getSuppliers();
             getWarehouses();
         }
         catch(Exception ex) {
             JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
      }


      /**
       * Empties the table, hides the paging bar and sets the company to 0, so a later find(long)
       * or save(long) must supply the real company.
       */
      public void clear() {

          shippingCompanyID = 0;

          shippingCompanyCostsModel.clear();
          setColumnSizes();
          setColumnCells();

          navigateBack.setVisible(false);
          navigateForward.setVisible(false);
          navigateLabel.setVisible(false);
      }


      /**
       * Selects the company and reloads its costs from the first page with the current sort.
       */
      public void find(long shippingCompanyID) {

          this.shippingCompanyID = shippingCompanyID;
          find();
      }


      /**
       * Loads the first page for shippingCompanyID and sets up the paging bar. The bar is hidden
       * when nothing was found. Otherwise it is shown with back disabled and with forward enabled
       * only when more rows remain.
       */
      private void find() {
         // Get ShippingCompanyCost records for the current shipping company
         try {
            // A load error is shown and processing goes on, so the table shows whatever the model
            // holds after the failure.
            shippingCompanyCostsModel.executeQuery();
         }
         catch(Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }

         setColumnSizes();
         setColumnCells();

         // With no rows the model is emptied and the bar hidden, so no stale range label stays on
         // screen.
         if(shippingCompanyCostsModel.getRowCount() < 1) {

             shippingCompanyCostsModel.clear();
             shippingCompanyCostsModel.clear();
             setColumnSizes();
             setColumnCells();

             navigateBack.setVisible(false);
             navigateForward.setVisible(false);
             navigateLabel.setVisible(false);
         }
         else {

             // Move to first row
             shippingCompanyCostsTable.addRowSelectionInterval(0, 0);

             navigateBack.setVisible(true);
             navigateForward.setVisible(true);
             navigateLabel.setVisible(true);
             // The first page always starts at record 1, so back is off.
             navigateBack.setEnabled(false);

             navigateForward.setEnabled(!shippingCompanyCostsModel.getEndOfRecords());
         }
     }


     /**
      * Any open edit is stopped first, so the typed value reaches the model before row indexes
      * shift. The method then inserts an empty row just below the selected one, or at the top when
      * nothing is selected, and opens its supplier cell. For example, with row 4 selected the new
      * row becomes row 5, and the old row 5 moves to 6.
      */
     public void add() {

         // Stop any currently editing cells
         if(shippingCompanyCostsTable.isEditing())
             ((DefaultCellEditor)shippingCompanyCostsTable.getCellEditor()).stopCellEditing();

         // Selected row
         int rowId = 0;
         if(shippingCompanyCostsTable.getSelectedRowCount() > 0) {
             rowId = shippingCompanyCostsTable.getSelectedRow();
             rowId++;
         }

         // Add blank line to table
         shippingCompanyCostsModel.addRow(rowId);

         // Update columns
         setColumnSizes();
         // addRow fires a whole-table change, so the columns are set up again before the new row
         // is selected.
         setColumnCells();

         // Select new row
         shippingCompanyCostsTable.addRowSelectionInterval(rowId, rowId);
         // The new row is added to the current selection, and editCell later narrows the selection
         // to this row alone.
         scrollRowToVisible(rowId);

         // Move cursor to first field
         editCell(rowId, 0);
     }


     /**
      * Sets the company first, so new rows are inserted under it, then writes every modified row.
      */
     public void save(long shippingCompanyID) throws Exception {

        this.shippingCompanyID = shippingCompanyID;
        save();
     }


     /**
      * Stops the open edit so the value being typed reaches the model before the pending rows are
      * written. Model errors reach the caller unchanged. No commit is issued here, unlike in
      * delete().
      */
     private void save() throws Exception {

         // Stop any currently editing cells
         if(shippingCompanyCostsTable.isEditing())
             ((DefaultCellEditor)shippingCompanyCostsTable.getCellEditor()).stopCellEditing();

         // Save all modified records
         try {
            shippingCompanyCostsModel.save();
         }
         catch (Exception e) {
             throw e;
         }

         // Set column cells
         setColumnSizes();
         setColumnCells();
     }


     /**
      * Deletes the selected rows after a Yes/No confirmation, removing them from the model and,
      * for rows already stored, from the database, then commits through Params.db. When no row is
      * selected it throws, but only after the confirmation.
      */
     public void delete() throws Exception {

        int rowId;
        int option;

        // Stop any currently editing cells
        if(shippingCompanyCostsTable.isEditing())
            ((DefaultCellEditor)shippingCompanyCostsTable.getCellEditor()).stopCellEditing();

        // Confirm delete
        option = JOptionPane.showConfirmDialog(parentFrame,
                                               "Delete the selected record(s)",
                                               "Delete",
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION)
            return;

        rowId = 0;
        if(shippingCompanyCostsTable.getSelectedRowCount() > 0) {
            rowId = shippingCompanyCostsTable.getSelectedRow();

            int [] selectRows = shippingCompanyCostsTable.getSelectedRows();
            // Rows are removed from the highest selected index down, so the indexes still waiting
            // are not shifted. For example, with rows 2 and 5 selected, row 5 goes first and row 2
            // is still at index 2 when its turn comes.
            for (int i = shippingCompanyCostsTable.getSelectedRowCount() - 1; i >= 0; i--) {

                rowId = selectRows[i];
                try {
                    shippingCompanyCostsModel.deleteRow(rowId);
                }
                catch (Exception e) {
                    throw e;
                }

                // After each removal the row above becomes selected, or row 0 when the first row
                // was removed.
                if(shippingCompanyCostsModel.getRowCount() > 0) {

                    // Select previous row
                    shippingCompanyCostsTable.clearSelection();
                    if(rowId == 0)
                        shippingCompanyCostsTable.addRowSelectionInterval(0, 0);
                    else
                        shippingCompanyCostsTable.addRowSelectionInterval(rowId-1, rowId-1);
                }
            }

            // Commit the data
            try {
                // Each database delete has already been issued. The commit makes them permanent.
                // On failure a rollback is attempted, its own error is ignored and the reason is
                // shown, while rows already removed from the model stay removed.
                Params.db.commit();
            }
            catch(Exception ce) {

                // Rollback the changes
                try {
                    Params.db.rollback();
                }
                catch(SQLException e) {
                }

                JOptionPane.showMessageDialog(parentFrame,
                                              "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else
          throw new Exception("No Row Selected");
     }


     /**
      * True while the model lists any row changed or added since the last load, clear or completed
      * save.
      */
     public boolean modified() {
          return shippingCompanyCostsModel.modified();
     }


     public int getRowCount() {
         return shippingCompanyCostsModel.getRowCount();
     }


     /**
      * Holds one page of results. rows carries the four displayed values, keys carries the
      * database ID for the same row index, and modifiedRows lists the row indexes to write on
      * save. Paging runs the whole query again and steps forward through the result set instead of
      * limiting rows in SQL.
      */
     class ShippingCompanyCostsModel extends AbstractTableModel {

         String query;
         String countQuery;
         ResultSet resultSet;

         String[] columnNames = { "<html><div align=center><small>Supplier</small></div></html>",
                                  "<html><div align=center><small>Warehouse</small></div></html>",
                                  "<html><div align=center><small>Container<br>Type</small></div></html>",
                                  "<html><div align=center><small>Cost</small></div></html>"
                                };
         /**
          * rows and keys stay the same length and in the same order. A key holding null marks a
          * row that is not yet in the database.
          */
         Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
         Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
         /**
          * These are page row indexes, not IDs, so adding and deleting rows shifts the stored
          * indexes to keep them in step.
          */
         Vector<Integer> modifiedRows = new Vector<Integer>();
         boolean endOfRecords = false;
         /**
          * These are 1-based record numbers of the first and last rows shown. lastRecordSetRow is
          * 0 before the first page, and the next page resumes after it.
          */
         int firstRecordSetRow = 1;
         int lastRecordSetRow = 0;
         /**
          * Total from the count query. numCurrentSetRows counts the rows on this page, and
          * numRecordSetRows is the page size.
          */
         int numRecords = 0;
         int numCurrentSetRows = 0;
         int numRecordSetRows = 500;

         public ShippingCompanyCostsModel() {
         }

         /**
          * Builds the data and count queries for the current company and sort, refreshes the
          * total, resets paging to record 1 and loads the first page.
          */
         public void executeQuery() throws Exception {

            // Left joins keep cost rows whose supplier or warehouse row is missing. Such rows load
            // with a null name in that cell.
            query = " select tblShippingCompanyCost.ID," +
                    "\t tblSupplier.Name," +
                    "\t tblSupplier.SupplierType," +
                    "        tblWarehouse.Name," +
                    "\t tblShippingCompanyCost.ContainerType," +
                    "\t tblShippingCompanyCost.ShippingCost" +
                    " from" +
                    "   (tblShippingCompanyCost" +
                    " left join tblSupplier on" +
                    "\t tblSupplier.ID = tblShippingCompanyCost.SupplierID)" +
                    " left join tblWarehouse on" +
                    "     tblWarehouse.ID = tblShippingCompanyCost.WarehouseID" +
                    " where" +
                    "\t tblShippingCompanyCost.ShippingCompanyID = " + shippingCompanyID;

            // Uses the same joins and filter as the data query, so the total matches the rows that
            // paging can reach.
            countQuery = " select count(*)" +
                         " from" +
                         "   (tblShippingCompanyCost" +
                         " left join tblSupplier on" +
                         "     tblSupplier.ID = tblShippingCompanyCost.SupplierID)" +
                         " left join tblWarehouse on" +
                         "     tblWarehouse.ID = tblShippingCompanyCost.WarehouseID" +
                         " where" +
                         "  tblShippingCompanyCost.ShippingCompanyID = " + shippingCompanyID;


            // Add sort clause
            if(sortColumn == 0)
                query += " order by tblSupplier.Name " + sortDirection;
            // sortColumn holds a single index, so at most one order by clause is appended.
            if(sortColumn == 1)
                query += " order by tblWarehouse.Name " + sortDirection;
            if(sortColumn == 2)
                query += " order by tblShippingCompanyCost.ContainerType " + sortDirection;
            if(sortColumn == 3)
                query += " order by tblShippingCompanyCost.ShippingCost " + sortDirection;

            // Find number of records
            try {
                // A count failure is shown but loading goes on, and the label keeps the previous
                // numRecords.
                getNumRecords();
            }
            catch(Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Initialise record set
            firstRecordSetRow = 1;
            // Together with firstRecordSetRow set to 1, this makes nextRecordSet skip nothing and
            // start at the first record.
            lastRecordSetRow = 0;
            endOfRecords = false;

            // Load the first set of rows
            try {
                nextRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
         }


         /**
          * Stores the count in numRecords. The old value is kept when the query returns no row.
          */
         public void getNumRecords() throws Exception {

            try {
                resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                    numRecords = resultSet.getInt(1);

                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
         }

         /**
          * Loads the page after the current one. It runs the query again, steps past the
          * lastRecordSetRow rows already passed and then reads up to numRecordSetRows rows. For
          * example, after a first page of 500 the next call skips 500 rows, leaves
          * firstRecordSetRow at 501 and ends with lastRecordSetRow at 1000 when 500 more exist.
          */
         public void nextRecordSet() throws Exception {

	         // Returns without change once an earlier load has reached the end.
	         if(endOfRecords)
	             return;

             // Clear current set rows
             rows = new Vector<Vector<Object>>();
             keys = new Vector<Vector<Object>>();
             // The current page and its pending edits are discarded before the new page loads.
             modifiedRows = new Vector<Integer>();

             try {
                 resultSet = Params.db_statement.executeQuery(query);
             }
             catch(SQLException ex) {
                 throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
             }

             // Move to first row of set
             if(lastRecordSetRow > 0) {
                 // Counting from 1 while skipping leaves firstRecordSetRow at lastRecordSetRow +
                 // 1, the number of the page's first record.
                 firstRecordSetRow = 1;

                 while(firstRecordSetRow <= lastRecordSetRow) {
                     resultSet.next();
                     firstRecordSetRow++;
                 }
             }

             // Load the record set
             try {
                 loadRecordSet();
             }
             catch(Exception e) {
                 throw e;
             }

             resultSet.close();
         }

         /**
          * Loads the page before the current one by running the query again and skipping to the
          * row just before that page. The skip target is lastRecordSetRow minus the current page
          * size and one full page. For example, while showing records 1001 to 1200 (200 rows),
          * 1200 - (200 + 500) = 500 rows are skipped, firstRecordSetRow becomes 501, and after
          * loading lastRecordSetRow is 1000.
          */
         public void previousRecordSet() throws Exception {

        	 // Already on the first page, so nothing is reloaded.
        	 if(firstRecordSetRow == 1)
        	     return;

             // Clear current set rows
             rows = new Vector<Vector<Object>>();
             keys = new Vector<Vector<Object>>();
             modifiedRows = new Vector<Integer>();

             try {
                 resultSet = Params.db_statement.executeQuery(query);
             }
             catch(SQLException ex) {
                 throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
             }

             // Move to first row of set
             if(firstRecordSetRow > 1) {

                 // Going back always leaves rows after the page, so the end flag is reset and
                 // forward becomes available again.
                 endOfRecords = false;
                 firstRecordSetRow = 1;

                 while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                     resultSet.next();
                     firstRecordSetRow++;
                 }

                 // Moves lastRecordSetRow back to the row before the page, so loadRecordSet's
                 // per-row increments bring it to the page's last record.
                 lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
             }

             // Load the record set
             try {
                 loadRecordSet();
             }
             catch(Exception e) {
                 throw e;
             }

             resultSet.close();
         }


         /**
          * Reads up to numRecordSetRows rows from the open result set into rows and keys as
          * display text. It then sets endOfRecords, fires a whole-table change and updates the
          * range label. The caller opens the result set, positions it and closes it afterwards.
          */
         private void loadRecordSet() throws Exception {

             Vector<Object> newRow;
             Vector<Object> newKey;

             int ID;
             String supplierName;
             int supplierType;
             String warehouseName;
             int containerType;

             // One formatter is reused for every row. Its text after setAmount is the cost shown
             // in the cell.
             LightAmountField shippingCost = new LightAmountField();
             shippingCost.setAmountFormat(Params.amountFormat);

             // The page count starts again at 0, while lastRecordSetRow keeps counting from where
             // the skip stopped.
             numCurrentSetRows = 0;
             for(int row = 0; row < numRecordSetRows; row++) {

                 // Running out of rows inside the loop means this page holds the last record.
                 if(!resultSet.next()) {
                     endOfRecords = true;
                     break;
                 }

                 ID = resultSet.getInt(1);
                 supplierName = resultSet.getString(2);
                 supplierType = resultSet.getInt(3);
                 warehouseName = resultSet.getString(4);
                 containerType = resultSet.getInt(5);
                 shippingCost.setAmount(resultSet.getFloat(6));

                 if(supplierName != null)
                     supplierName = supplierName.trim();

                 if(warehouseName != null)
                     warehouseName = warehouseName.trim();

                 // The supplier-type suffix is built exactly as in getSuppliers, so the cell text
                 // equals a supplier list entry and getSupplierID can resolve it on save.
                 if(supplierType != 0)
                     supplierName += " (" + Supplier.supplierTypes[supplierType] + ")";

                 newRow = new Vector<Object>();

                 newRow.addElement(supplierName);
                 newRow.addElement(warehouseName);
                 // The stored integer indexes containerTypes. 0 gives the empty label, and a value
                 // at or beyond the array length throws.
                 newRow.addElement(containerTypes[containerType]);
                 newRow.addElement(shippingCost.getText());

                 rows.addElement(newRow);

                 newKey = new Vector<Object>();
                 // The key row holds only the tblShippingCompanyCost ID used by updates and
                 // deletes.
                 newKey.addElement(new Integer(ID));

                 keys.addElement(newKey);

                 numCurrentSetRows++;
                 lastRecordSetRow++;
             }
             // After a full page, one more next() looks ahead. If nothing follows, forward is
             // disabled even though the page was full; with exactly 500 records, the first page is
             // also the last.
             if(!endOfRecords && !resultSet.next()) {
                 endOfRecords = true;
             }

             try {
                 // A null event reaches the JTable as a full structure change, so the table drops
                 // its selection and rebuilds its columns. This is why the panel applies column
                 // sizes and cell setup again after every load, clear and add.
                 fireTableChanged(null);
             }
             catch(Exception e) {
             }

             // The label shows the 1-based range and the total, for example Records 501 to 1000
             // [of 1200].
             navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
         }


         /**
          * Empties rows, keys and pending edits and refreshes the table. The paging counters are
          * left as they are.
          */
         public void clear() {

             rows = new Vector<Vector<Object>>();
             keys = new Vector<Vector<Object>>();
             modifiedRows = new Vector<Integer>();

             try {
                  fireTableChanged(null);
             }
             catch(Exception e) {
             }
         }


         /**
          * Inserts a blank row with a null key at rowId and marks it modified so save() will
          * insert it. Pending indexes at or after rowId move up by one first, so an edited row 5
          * becomes 6 when a row is added at 5.
          */
         public void addRow(int rowId) {

             Vector<Object> newRow;
             Vector<Object> newKey;

             // Adjust the row number for any modified rows
             for(int i = 0; i < modifiedRows.size(); i++) {

                 int row = modifiedRows.elementAt(i).intValue();

                 if(row >= rowId)
                     modifiedRows.setElementAt(new Integer(row+1), i);
             }

             // Add new empty row
             newRow = new Vector<Object>();

             newRow.addElement(null);
             newRow.addElement(null);
             newRow.addElement(null);
             newRow.addElement(null);

             rows.insertElementAt(newRow, rowId);

             // Add new empty key
             newKey = new Vector<Object>();
             newKey.addElement(null);

             keys.insertElementAt(newKey, rowId);

             // The new index is listed once. The earlier shift has already moved any old entry
             // that had this index.
             if(modifiedRows.indexOf(new Integer(rowId)) < 0)
                     modifiedRows.addElement(new Integer(rowId));

             // Update table
             try {
                 fireTableChanged(null);
             }
             catch(Exception e) {
             }
         }


         /**
          * Removes one row. A row already stored is first deleted from tblShippingCompanyCost
          * without a commit, and the page and total counters drop by one. A row not yet stored
          * only leaves the model.
          */
         public void deleteRow(int rowId) throws Exception {

             // Delete the row in the database
             try {
                 if(checkDBRow(rowId)) {
                     int ID = (Integer) getKeyValueAt(rowId, 0);

                     String delete = " delete from" +
                                     " tblShippingCompanyCost" +
                                     " where " +
                                     " ShippingCompanyID = " + shippingCompanyID +
                                     " and" +
                                     "    ID = " + ID;

                     Params.db_statement.executeUpdate(delete);
                     lastRecordSetRow--;
                     numCurrentSetRows--;
                     numRecords--;
                 }
             }
             catch(SQLException ex) {
                 throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
             }
             catch(Exception e) {
                 throw e;
             }

             // Remove the row from the list of modified rows
             if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
                     modifiedRows.remove(new Integer(rowId));

             // Adjust the row number for any modified rows
             for(int i = 0; i < modifiedRows.size(); i++) {

                 int row = modifiedRows.elementAt(i).intValue();

                 // Pending indexes above the removed row move down so they still point at the same
                 // rows. For example, deleting row 2 turns a pending index 5 into 4, while index 1
                 // stays.
                 if(row > rowId)
                     modifiedRows.setElementAt(new Integer(row-1), i);
             }

             // Remove the record from the list
             rows.removeElementAt(rowId);
             keys.removeElementAt(rowId);
             // A row-deleted event, unlike the null event, keeps the table's columns and editors
             // in place.
             fireTableRowsDeleted(rowId, rowId);
         }


         /**
          * Validates and writes every pending row. New rows are inserted with the next free ID for
          * the company, and stored rows are updated. Names are turned back into IDs through the
          * outer lookups, so init() must have loaded the lists. No commit is issued here.
          */
         public void save() throws Exception {

             String saveStatement = "";

             int rowId;
             int ID;
             int supplierID;
             int warehouseID;

             String supplierName;
             String warehouseName;
             String containerTypeName;
             int containerType;
             LightAmountField shippingCost = new LightAmountField();
             shippingCost.setAmountFormat(Params.amountFormat);

             // Check all modified rows
             for(int row = 0; row < modifiedRows.size(); row++) {

                   rowId = modifiedRows.elementAt(row).intValue();

                   // An empty field stops the save with a message. Rows earlier in the pending
                   // list have already been written by then, and the list is kept, so the next
                   // save writes them again; rows inserted before the stop now carry a key and are
                   // updated.
                   if(getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
                       throw new Exception("Please select a supplier");

                   if(getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))
                       throw new Exception("Please select a warehouse");

                   if(getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals(""))
                       throw new Exception("Please select a container type");

                   if(getValueAt(rowId, 3) == null || ((String)getValueAt(rowId, 3)).equals(""))
                       throw new Exception("Please enter a cost");

                   // Get values to save
                   supplierName = (String) getValueAt(rowId, 0);
                   warehouseName = (String) getValueAt(rowId, 1);
                   containerTypeName = (String) getValueAt(rowId, 2);

                   try {
                      // Parses the cell text with the configured amount format. A parse failure
                      // ends the save.
                      shippingCost.setAmount((String)getValueAt(rowId, 3));
                   }
                   catch(Exception e) {
                       throw e;
                   }
                   
                   // Derive supplier ID from supplier name
                   supplierID = 0;
                   // An unmatched name makes the lookup throw IllegalArgumentException, which also
                   // leaves the pending list intact.
                   if(supplierName != null)
                       supplierID = getSupplierID(supplierName);

                   // Derive warehouse ID from warehouse name
                   warehouseID = 0;
                   if(warehouseName != null)
                       warehouseID = getWarehouseID(warehouseName);

                   containerType = 0;
                   if(containerTypeName != null) {
                	   // A linear search from index 0 maps the label back to its stored integer.
                	   // An unknown label leaves the value at 0.
                	   for(int i = 0; i < containerTypes.length; i++) {

                		   if(containerTypeName.equals(containerTypes[i])) {
                			   containerType = i;
                			   break;
                		   }
                	   }
                   }

                   // Update or insert record
                   ID = 0;

                   try {

                       // A row with no key, or whose key has no matching row for this company, is
                       // inserted.
                       if(!checkDBRow(rowId)) {
                           // Insert record
                           try {
                               // The new ID goes into the key before the insert, so if a later row
                               // fails, the next save finds this row in the database and updates
                               // it.
                               ID = getID();
                               setKeyValueAt(new Integer(ID), rowId, 0);
                            }
                            catch (Exception e) {
                               throw e;
                            }

                            // The values are joined into the SQL text. The cost is the amount
                            // field's numeric value.
                            saveStatement = " insert into" +
                                             " tblShippingCompanyCost" +
                                             "   (ShippingCompanyID," +
                                             "    ID," +
                                             "    SupplierID," +
                                             "    WarehouseID," +
                                             "    ContainerType," +
                                             "    ShippingCost)" +
                                             " values (" +
                                             shippingCompanyID + "," +
                                             ID + "," +
                                             supplierID + "," +
                                             warehouseID + "," +
                                             containerType + "," +
                                             shippingCost.getAmount() + ")";
                           try {
                               Params.db_statement.executeUpdate(saveStatement);
                           }
                           catch(SQLException ex) {
                               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                           }
                       }
                       else {
                           // Update record
                           ID = (Integer) getKeyValueAt(rowId, 0);

                           // The update is limited to the row's ID within the current company.
                           saveStatement = " update" +
                                           " tblShippingCompanyCost" +
                                           " set" +
                                           "\t SupplierID = " + supplierID +
                                           ",        WarehouseID = " + warehouseID +
                                           ",        ContainerType = " + containerType +
                                           ",        ShippingCost = " + shippingCost.getAmount() +
                                           " where" +
                                           "\t ShippingCompanyID = " + shippingCompanyID +
                                           " and" +
                                           "\t ID = " + ID;
                           try {
                               Params.db_statement.executeUpdate(saveStatement);
                           }
                           catch(SQLException ex) {
                               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                           }
                       }
                   }
                   catch(Exception e) {
                       throw e;
                   }
               }

               // Clear the list of modified rows
               modifiedRows = new Vector<Integer>();
         }


         /**
          * Returns true when the row's key is set and a matching row for the current company
          * exists. A null key marks a new row and returns false without a query.
          */
         private boolean checkDBRow(int rowId) throws Exception {

             boolean DBrecord = false;

             try {

                 // Check if shipping cost exist in the database
                 if(getKeyValueAt(rowId, 0) != null) {

                     int ID = (Integer)getKeyValueAt(rowId, 0);

                     String query = " select 0" +
                                    " from" +
                                    "   tblShippingCompanyCost" +
                                    " where" +
                                    "  ShippingCompanyID = " + shippingCompanyID +
                                    " and" +
                                    "    ID = " + ID;

                     // This reuses the model's shared resultSet field, so it must not run while a
                     // page is being read from that field.
                     resultSet = Params.db_statement.executeQuery(query);
                     if(resultSet.next())
                         DBrecord = true;
                     resultSet.close();
                 }

             }
             catch(SQLException ex) {
                 throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
             }

             return DBrecord;
         }


         /**
          * The next ID is one above the company's current MAX(ID). With no rows the maximum is SQL
          * NULL, getInt returns 0 and the first ID is 1. With IDs up to 7 it returns 8.
          */
         public int getID() throws Exception {

             // Retrieve next ID for the current shipping company
             int ID = 0;

             String query = " select" +
                            " MAX(ID)" +
                            " from" +
                            "   tblShippingCompanyCost" +
                            " where" +
                            "  ShippingCompanyID = " + shippingCompanyID;

             try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if(resultSet.next())
                    ID = resultSet.getInt(1);

                resultSet.close();
             }
             catch(SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
             }

             ID++;
             return ID;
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
          * Returns numRecords, the total from the count query, not the page size.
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

             if(columnNames[column] != null)
                 return columnNames[column];
             else
                 return "";
         }


         /**
          * Every column holds text, so the table uses its String handling for all four.
          */
         public Class getColumnClass(int column) {

             if(column == 0)
                 return String.class;
             if(column == 1)
                 return String.class;
             if(column == 2)
                 return String.class;
             if(column == 3)
                 return String.class;
             return Object.class;
         }


         public boolean isCellEditable(int row, int column) {
            return true;
         }


         /**
          * Row and column indexes are page-relative. An index out of range throws from elementAt.
          */
         public Object getValueAt(int aRow, int aColumn) {

             Vector<Object> row = rows.elementAt(aRow);
             return row.elementAt(aColumn);
         }


         /**
          * A key row has only column 0.
          */
         public Object getKeyValueAt(int aRow, int aColumn) {

             Vector<Object> key = keys.elementAt(aRow);
             return key.elementAt(aColumn);
         }


         /**
          * Stores an edited value and marks the row pending, even if the text did not change. Cost
          * text is formatted again through an amount field. If it cannot be parsed, an error
          * dialog is shown and the text is stored as typed.
          */
         public void setValueAt(Object value, int row, int column) {

             // Add to list of modified records
             if(modifiedRows.indexOf(new Integer(row)) < 0)
                 modifiedRows.addElement(new Integer(row));

             // Format cost amount
             if(column == 3) {
                 LightAmountField amnt = new LightAmountField();
                 amnt.setAmountFormat(Params.amountFormat);
                 try {
                     amnt.setAmount((String)value);
                     value = amnt.getText();
                 }
                 catch(Exception ex) {
                     JOptionPane.showMessageDialog(parentFrame, ex.getMessage()
                                                                , "Error"
                                                                , JOptionPane.ERROR_MESSAGE);
                 }
             }

             // Update table value
             Vector<Object> dataRow = rows.elementAt(row);
             dataRow.setElementAt(value, column);
             fireTableCellUpdated(row, column);
         }


         /**
          * Sets a key without marking the row modified or firing an event. save() uses it to
          * record a new row's ID.
          */
         public void setKeyValueAt(Object value, int row, int column) {

             Vector<Object> keyRow = keys.elementAt(row);
             keyRow.setElementAt(value, column);
         }


         public boolean modified() {

             if(modifiedRows.isEmpty())
                 return false;
             else
                 return true;
         }
     }


     /**
      * A ComboBoxEditor that uses the autocomplete text field of a TextFieldList as the combo's
      * editing component and reads and writes that field's text as the combo item.
      */
     class AutoCompleteComboBoxEditor implements ComboBoxEditor {

         private TextFieldList list;
         private JComboBox cb;

         AutoCompleteComboBoxEditor(TextFieldList textFieldList, JComboBox comboBox) {
             list = textFieldList;
             cb = comboBox;
             list.addItemListener(new ItemListener() {
                 public void itemStateChanged(ItemEvent e) {
                 }
             });
         }

         public Component getEditorComponent() {
             // The combo shows this text field in place of its own editor.
             return list.getAutoCompleteField();
         }

         public void addActionListener(ActionListener l) {
             list.getAutoCompleteField().addActionListener(l);
         }
         public void addKeyListener(KeyListener l) {
             // Listeners go straight onto the text field, which is how the Tab handlers from
             // setColumnCells receive keys.
             list.getAutoCompleteField().addKeyListener(l);
         }

         public void removeActionListener(ActionListener l) {
         }

         public void selectAll() {
         }

         public void setItem(Object item) {
             // Items are cast to String. The combo's entries are the strings from the name
             // vectors.
             list.getAutoCompleteField().setText((String)item);
         }

         public Object getItem() {
             // Returns the typed text, which need not be a list entry. save() rejects names the
             // lookups cannot resolve.
             return list.getAutoCompleteField().getText();
         }

         public Font getFont() {
            return list.getAutoCompleteField().getFont();
         }

         public void setFont(Font f) {
            list.getAutoCompleteField().setFont(f);
         }
     }
}
