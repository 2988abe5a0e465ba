/*
 * Shows and edits the items of one sales order in a table that is loaded 500 rows at a time, and
 * keeps the item rows, stock, porterage stock, credit notes and the owning screen's totals in step
 * with it. The outer panel sets up the table, its renderers, editors, paging buttons and the add,
 * re-land and history dialogs. The inner table model keeps each row's display strings beside a
 * hidden key vector and a list of modified row indices. An edit flows through setValueAt into the
 * row and order recalculations, and the results reach the parent through methods that are looked
 * up by name. The parent must expose those public methods, and setCustomer, setWarehouse and find
 * or clear need to run before products are priced or saved, because every lookup reads the IDs
 * they set.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JFrame;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.StringManager;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.DefaultCellEditor;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.border.EmptyBorder;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.TextField;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

/**
 * A panel that the enclosing screen drives through find, clear, add, selectProduct(s), save,
 * delete, reLandStock and related calls. The table fills the centre and the paging controls sit
 * below it. Every call back to the screen goes through reflection on the parent object, so there
 * is no compile-time link to it.
 */
class SalesOrderItems extends JPanel {

  /**
   * The owning screen. It is reached only by reflective method lookup on its runtime class, so any
   * object that supplies the public methods named in the helpers below will work here.
   */
  private Object parent;
  /**
   * Static so that the static stock helpers can use it as the owner of their dialogs. Each
   * constructed panel overwrites it, so all of them use the frame of the panel constructed most
   * recently.
   */
  private static JFrame parentFrame;

  /**
   * The order whose items are shown. find, save(long) and clear set it, and it is embedded in
   * every item query, insert, update and delete in the model. clear sets it to 0.
   */
  private long salesOrderID;
  private long warehouseID;
  /**
   * Set only by setCustomer. It is read by the price list, discount, porterage, credit note and
   * pallet service lookups.
   */
  private long customerID;
  /**
   * When true, case duty is folded into unit cost and unit price, the duty element is kept per
   * bottle, and save requires the duty element and total duty cells. Only setCustomer changes it.
   */
  private boolean addDutyToOrder = false;

  /**
   * The table, the scroll pane and the model are created together so that the field initialisers
   * wire the table to the model and the pane to the table before the constructor runs.
   */
  private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();
  private JTable salesOrderItemTable = new JTable(salesOrderItemModel);
  /**
   * scrollRowToVisible moves this pane's viewport directly instead of calling the table's
   * scrollRectToVisible.
   */
  private JScrollPane salesOrderItemTableScrollPane = new JScrollPane(salesOrderItemTable);

  /**
   * Created in setupNavigationPanel, which the constructor calls, so clear and find can show,
   * hide, enable and disable them afterwards.
   */
  private JButton navigateBack;
  private JButton navigateForward;
  /**
   * Its text is set by the model's loadRecordSet as "Records a to b [of n]".
   */
  private JLabel navigateLabel = new JLabel();

  /**
   * Model column index used to pick the ORDER BY in executeQuery. Indices 0 to 14 map to one
   * database column each.
   */
  private int sortColumn = 0;
  /**
   * Appended verbatim to the ORDER BY clause, so it must stay "asc" or "desc". The header click
   * handler is the only place that changes it.
   */
  private String sortDirection = "asc";
  /**
   * Set to true while the model writes derived cells itself, so that setValueAt stores the value
   * without starting another round of recalculation.
   */
  private boolean refresh = false;
  /**
   * True only while the re-land worker writes the reduced ordered quantities back, so that
   * setValueAt skips its stock availability check for those writes.
   */
  private boolean relandStock = false;
  /**
   * The lowest selected row index, kept by the selection listener. It is -1 when the selection is
   * empty. reLandStock, reLandHistory and the re-land worker read it instead of asking the table.
   */
  private int selectedRow;
  /**
   * The last key press seen by a cell editor's listener. It is cleared after a Tab has been
   * handled.
   */
  private KeyEvent lastKeyEvent;

  /**
   * Held so that add can close an open chooser before it opens a new one.
   */
  private ChooseStockItem chooseStockItem;
  /**
   * One history panel, built in the constructor and placed in every history dialog this panel
   * opens.
   */
  private SalesOrderItemReLandedHistory reLandHistory;

  /**
   * Positions of the model's fifteen columns. setColumnSizes and setColumnCells use them as view
   * positions, which match the model indices while the columns stay in model order, as they are
   * after each rebuild.
   */
  private static final int productCodeColumn           =  0;
  private static final int productDescriptionColumn    =  1;
  private static final int rotationNumberColumn        =  2;
  private static final int casesOrderedColumn          =  3;
  private static final int bottlesOrderedColumn        =  4;
  private static final int casePriceColumn             =  5;
  private static final int caseProductDutyColumn       =  6;
  private static final int caseDutyColumn              =  7;
  private static final int totalPriceColumn            =  8;
  private static final int totalProductDutyColumn      =  9;
  private static final int totalDutyColumn             =  10;
  private static final int totalNetOfDutyColumn        =  11;
  private static final int casesRemainingColumn        =  12;
  private static final int casesReLandedColumn         =  13;
  private static final int netCasesOrderedColumn       =  14;

  /**
   * Shared by the cell editors and by nearly every amount field created here. Most methods refresh
   * its currency symbol from the parent before formatting, so all amounts show the same symbol.
   */
  private AmountFieldFormat amountFormat = new AmountFieldFormat(
          "###,##0.00", '.', ',', '-', true, "", false, false);

  /**
   * Builds the history panel, configures the table, creates the paging panel and lays them out.
   * The table scroll pane takes the centre and the paging row goes underneath.
   */
  SalesOrderItems(Object parent, JFrame parentFrame) {

    this.parent = parent;
    // Written to the static field, so the static helpers of every instance see this frame from now
    // on.
    SalesOrderItems.parentFrame = parentFrame;
    this.reLandHistory = new SalesOrderItemReLandedHistory(this, parentFrame);

    // Configures the table before it is added to the layout. setupNavigationPanel then creates the
    // paging buttons that later calls depend on.
    this.resultsTable();
    JPanel navigationPanel = this.setupNavigationPanel();

    this.setLayout(new BorderLayout(0, 5));
    this.add(salesOrderItemTableScrollPane, BorderLayout.CENTER);
    this.add(navigationPanel, BorderLayout.SOUTH);
  }

  private void resultsTable() {

    // Preferred viewport size. The scroll pane's preferred size comes from it when the parent
    // packs.
    salesOrderItemTable.setPreferredScrollableViewportSize(new Dimension(1010, 200));
    this.setColumnSizes();
    this.setColumnCells();

    salesOrderItemTable.setShowHorizontalLines(false);
    // Doubles the default row height so that the multi-line description renderer has room for two
    // lines.
    salesOrderItemTable.setRowHeight(salesOrderItemTable.getRowHeight() * 2);

    JTableHeader th = salesOrderItemTable.getTableHeader();
    // A single click on a header sorts by that model column. Clicking the same column again flips
    // between asc and desc, a new column starts at asc, and find then reloads from the first page.
    // Example: clicking Description twice gives "order by tblProduct.Description desc".
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = salesOrderItemTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = salesOrderItemTable.convertColumnIndexToModel(viewColumn);
        // getColumnIndexAtX returns -1 for a click past the last column. convertColumnIndexToModel
        // passes -1 through, so such clicks are ignored.
        if (e.getClickCount() == 1 && column != -1) {
          try {
            // Pending edits are offered for saving before the re-query; only YES saves, NO still
            // goes on to sort, and CANCEL keeps the edits unsorted.
            if (modified()) {
              int option = JOptionPane.showConfirmDialog(parentFrame,
                      "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
              if (option == JOptionPane.YES_OPTION) {
                actionSave();
              } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                return;
              }
            }
            // The direction flips only when the clicked column is already the sort column. Any
            // other column resets it to ascending.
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
            // find re-runs the query with the new sort and shows the first page, so the paging
            // position is lost.
            find();
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // Tracks the lowest selected index on every selection change, including the -1 reported when a
    // full table change clears the selection.
    salesOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
      }
    });
  }

  /**
   * Builds the paging row: the record label on the left and the back and forward buttons on the
   * right. Both buttons start disabled. find enables forward when more rows exist, and each
   * button's handler resets both buttons after it pages.
   */
  private JPanel setupNavigationPanel() {

    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Disabled until find has loaded a page and knows whether another page follows.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Loads the previous 500 rows, then re-applies widths, renderers and editors, because the
    // model's fireTableChanged(null) makes the JTable recreate its columns and clear its
    // selection. The first row is then reselected.
    navigateBack.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                try {
                  // A wait cursor is shown on the button while the query runs. It is not restored
                  // if previousRecordSet throws, because the catch only reports the error.
                  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  salesOrderItemModel.previousRecordSet();
                  navigateBack.setCursor(Cursor.getDefaultCursor());
                  setColumnSizes();
                  setColumnCells();
                  salesOrderItemTable.addRowSelectionInterval(0, 0);
                  salesOrderItemTable.requestFocus();
                  // firstRecordSetRow is 1 only on the first page, so back is disabled there.
                  // Forward follows the model's endOfRecords flag.
                  if (salesOrderItemModel.getFirstRecordSetRow() == 1) {
                    navigateBack.setEnabled(false);
                  } else {
                    navigateBack.setEnabled(true);
                  }
                  if (salesOrderItemModel.getEndOfRecords()) {
                    navigateForward.setEnabled(false);
                  } else {
                    navigateForward.setEnabled(true);
                  }
                } catch (Exception e) {
                  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
              }
            }
    );

    // Loads the next 500 rows, with the same rebuild, reselection and button reset as the back
    // handler.
    navigateForward.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                try {
                  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // nextRecordSet drops the current page's rows and its list of modified rows, so
                  // unsaved edits on this page are discarded.
                  salesOrderItemModel.nextRecordSet();
                  navigateForward.setCursor(Cursor.getDefaultCursor());
                  setColumnSizes();
                  setColumnCells();
                  salesOrderItemTable.addRowSelectionInterval(0, 0);
                  salesOrderItemTable.requestFocus();
                  if (salesOrderItemModel.getFirstRecordSetRow() == 1) {
                    navigateBack.setEnabled(false);
                  } else {
                    navigateBack.setEnabled(true);
                  }
                  if (salesOrderItemModel.getEndOfRecords()) {
                    navigateForward.setEnabled(false);
                  } else {
                    navigateForward.setEnabled(true);
                  }
                } catch (Exception e) {
                  JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
              }
            }
    );

    // The label and the buttons sit in the two cells of a one-row grid, so each takes half the
    // width, left-aligned and right-aligned.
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
   * Sets preferred widths for all fifteen columns. It must run again after every model-wide
   * change, because the table recreates its columns and forgets their widths.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = salesOrderItemTable.getColumnModel().getColumn(productCodeColumn);                       // Product Code
    column.setPreferredWidth(70);
    column = salesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn);                // Product Description
    column.setPreferredWidth(190);
    column = salesOrderItemTable.getColumnModel().getColumn(rotationNumberColumn);                    // Rotation No
    column.setPreferredWidth(100);
    column = salesOrderItemTable.getColumnModel().getColumn(casesOrderedColumn);                      // Cases ordered
    column.setPreferredWidth(50);
    column = salesOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn);                    // Bottles ordered
    column.setPreferredWidth(50);
    column = salesOrderItemTable.getColumnModel().getColumn(casePriceColumn);                         // Case price
    column.setPreferredWidth(60);
    column = salesOrderItemTable.getColumnModel().getColumn(caseProductDutyColumn);                   // Product Case duty
    column.setPreferredWidth(50);
    column = salesOrderItemTable.getColumnModel().getColumn(caseDutyColumn);                          // Case duty element
    column.setPreferredWidth(50);
    column = salesOrderItemTable.getColumnModel().getColumn(totalPriceColumn);                        // Total price
    column.setPreferredWidth(70);
    column = salesOrderItemTable.getColumnModel().getColumn(totalProductDutyColumn);                  // Total product duty
    column.setPreferredWidth(70);
    column = salesOrderItemTable.getColumnModel().getColumn(totalDutyColumn);                         // Total duty
    column.setPreferredWidth(70);
    column = salesOrderItemTable.getColumnModel().getColumn(totalNetOfDutyColumn);                    // Total net of duty
    column.setPreferredWidth(70);
    column = salesOrderItemTable.getColumnModel().getColumn(casesRemainingColumn);                    // Cases remaining
    column.setPreferredWidth(60);
    column = salesOrderItemTable.getColumnModel().getColumn(casesReLandedColumn);                     // Cases re-landed
    column.setPreferredWidth(70);
    column = salesOrderItemTable.getColumnModel().getColumn(netCasesOrderedColumn);                   // Net cases ordered
    column.setPreferredWidth(70);
    JTableHeader header = salesOrderItemTable.getTableHeader();
    // Header height 32 fits the two-line small HTML headings in the model's columnNames.
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
  }

  /**
   * Installs a fresh renderer, and for the editable columns a fresh editor, on each column. It
   * must follow every model-wide change, because a column rebuild drops all of them.
   */
  private void setColumnCells() {

    try {
      // Failure to read the symbol from the parent is ignored, and the format keeps whatever
      // symbol it last had.
      amountFormat.setCurrencySymbol(this.getCurrencySymbol());
    } catch (Exception e) {
    }

    // The header's default renderer is shared by all columns, so this tooltip and centring apply
    // to every heading.
    TableCellRenderer headerRenderer = salesOrderItemTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Sales Order Items");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Product code");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
    salesOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

    // Multi-line rendering lets long product names wrap into the doubled row height.
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Product name");
    salesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);

    // Column 1 is reported as not editable by the model, so the table does not start this editor
    // by itself.
    MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(
        parentFrame, "Product Name", false, false);
    salesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellEditor(multiLineEditor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Rotation number");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
    salesOrderItemTable.getColumnModel().getColumn(rotationNumberColumn).setCellRenderer(renderer);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Number of cases ordered");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(casesOrderedColumn).setCellRenderer(renderer);

    // Tab and Shift+Tab are intercepted in every editor so that focus cycles only through the six
    // editable columns: cases, bottles, case price, duty element, total price, total duty and back
    // to cases. Shift+Tab walks the same cycle in reverse. The key event is consumed so that the
    // table's own Tab traversal does not also move.
    NumberField casesOrdered = new NumberField();
    CellEditor editor = new CellEditor(casesOrdered);
    // A single click starts editing instead of the usual double click.
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        // getKeyChar for Tab is the tab character, which has the same value as VK_TAB, so the
        // comparison matches both Tab and Shift+Tab.
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            // From cases, Shift+Tab wraps back to total duty, the last column in the cycle.
            editCell(salesOrderItemTable.getSelectedRow(), totalDutyColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), bottlesOrderedColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
    // This editor is installed on the column, and CellEditor receives a NumberField. editCell
    // later casts the column's editor to DefaultCellEditor to reach its component.
    salesOrderItemTable.getColumnModel().getColumn(casesOrderedColumn).setCellEditor(editor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Number of bottles ordered");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn).setCellRenderer(renderer);

    NumberField bottlesOrdered = new NumberField();
    editor = new CellEditor(bottlesOrdered);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(salesOrderItemTable.getSelectedRow(), casesOrderedColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), casePriceColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
    salesOrderItemTable.getColumnModel().getColumn(bottlesOrderedColumn).setCellEditor(editor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Case sale price");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(casePriceColumn).setCellRenderer(renderer);

    // Price editors use the shared amountFormat, so they parse and show the same currency symbol
    // as the display cells.
    AmountField salePrice = new AmountField();
    salePrice.setAmountFormat(amountFormat);
    editor = new CellEditor(salePrice);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(salesOrderItemTable.getSelectedRow(), bottlesOrderedColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), caseDutyColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
    salesOrderItemTable.getColumnModel().getColumn(casePriceColumn).setCellEditor(editor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Product case duty");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(caseProductDutyColumn).setCellRenderer(renderer);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Case duty element");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(caseDutyColumn).setCellRenderer(renderer);

    // The duty element editor continues the Tab cycle to total price, skipping the read-only
    // product duty column.
    AmountField duty = new AmountField();
    duty.setAmountFormat(amountFormat);
    editor = new CellEditor(duty);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(salesOrderItemTable.getSelectedRow(), casePriceColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), totalPriceColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
    salesOrderItemTable.getColumnModel().getColumn(caseDutyColumn).setCellEditor(editor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total price");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(totalPriceColumn).setCellRenderer(renderer);

    AmountField totalPrice = new AmountField();
    totalPrice.setAmountFormat(amountFormat);
    editor = new CellEditor(totalPrice);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(salesOrderItemTable.getSelectedRow(), caseDutyColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), totalDutyColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
    salesOrderItemTable.getColumnModel().getColumn(totalPriceColumn).setCellEditor(editor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total product duty");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(totalProductDutyColumn).setCellRenderer(renderer);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Duty element");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(totalDutyColumn).setCellRenderer(renderer);

    // From total duty, Tab wraps to cases, which closes the cycle.
    AmountField totalDuty = new AmountField();
    totalDuty.setAmountFormat(amountFormat);
    editor = new CellEditor(totalDuty);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(salesOrderItemTable.getSelectedRow(), totalPriceColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), casesOrderedColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
    salesOrderItemTable.getColumnModel().getColumn(totalDutyColumn).setCellEditor(editor);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total net of duty amount");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(totalNetOfDutyColumn).setCellRenderer(renderer);

    // Cases remaining is drawn in grey because the model reports it as not editable.
    CasesRemainingTableCellRenderer casesRemainingRenderer = new CasesRemainingTableCellRenderer();
    casesRemainingRenderer.setToolTipText("Cases remaining on rotation");
    casesRemainingRenderer.setHorizontalAlignment(JLabel.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(casesRemainingColumn).setCellRenderer(casesRemainingRenderer);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total cases re-landed");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(casesReLandedColumn).setCellRenderer(renderer);

    renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Net cases ordered");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.RIGHT);
    salesOrderItemTable.getColumnModel().getColumn(netCasesOrderedColumn).setCellRenderer(renderer);
  }

  /**
   * Renders cases remaining in grey and top-aligned, with a white background when not selected and
   * the table's selection background when selected. Colours are set on every call, because Swing
   * reuses one renderer instance for all cells of the column.
   */
  class CasesRemainingTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

      // Top alignment keeps the value on the first line of the doubled row height, level with the
      // multi-line description.
      this.setVerticalAlignment(SwingConstants.TOP);
      this.setForeground(Color.GRAY);
      if (!isSelected) {
        this.setBackground(Color.WHITE);
      } else {
        this.setBackground(table.getSelectionBackground());
      }
      // setValue shows the model's string as it is, with no formatting.
      this.setValue(value);

      return this;
    }
  }

  /**
   * Moves the viewport so that the given row's top-left corner sits at the top of the view, then
   * repaints the application frame held in Params.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = salesOrderItemTableScrollPane.getViewport();
    // The rectangle includes the intercell spacing, so the row's top edge lines up exactly with
    // the viewport's top.
    Rectangle rect = salesOrderItemTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }
	
    /**
     * Runs later on the event thread, after the current key event and any editor stop have
     * finished. It selects only the given row, starts editing the cell and moves keyboard focus
     * into the editor component. The cast requires the column's editor to be a DefaultCellEditor.
     */
    private void editCell(final int row, final int column){
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The selection is cleared first, so that a Tab from a multi-row selection leaves
                // only the row being edited selected.
                salesOrderItemTable.clearSelection();
                salesOrderItemTable.addRowSelectionInterval(row, row);
                salesOrderItemTable.editCellAt(row, column);
                // The table takes focus before the editor component does, so that the component's
                // focus request lands inside the focused table.
                salesOrderItemTable.requestFocus();
                ((DefaultCellEditor)salesOrderItemTable.getCellEditor(row,column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Reflective getter for the order's currency ID. The method is looked up by name with no
     * parameters on the parent's runtime class, so it must be public there. An exception thrown
     * inside it is unwrapped from InvocationTargetException and rethrown as it is. Method.invoke
     * boxes a primitive int result, so an int-returning parent still casts to Integer.
     */
    private int getCurrencyID() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getCurrencyID", parameterTypes);
            return ((Integer)accessMethod.invoke(parent,arguments)).intValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the currency code the same way. getProductCaseDuty compares it with the local
     * currency.
     */
    private String getCurrencyCode() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getCurrencyCode", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the currency symbol. Many callers wrap this in an empty catch so that the shared
     * format keeps its previous symbol.
     */
    private String getCurrencySymbol() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getCurrencySymbol", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
        
    /**
     * Reads the parent's free-of-charge flag. A primitive boolean comes back boxed as Boolean.
     */
    private boolean getFreeOfCharge() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getFreeOfCharge", parameterTypes);
            return ((Boolean)accessMethod.invoke(parent,arguments)).booleanValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

	/**
	 * Reads the free-of-charge reason. selectProduct tests whether it starts with "Event" and
	 * selectProducts tests whether it equals "Event" ignoring case.
	 */
	private String getFreeOfChargeReason() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getFreeOfChargeReason", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the porterage flag. deleteRow and save use it to decide whether porterage stock moves
     * along with the warehouse stock.
     */
    private boolean getPorterage() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getPorterage", parameterTypes);
            return ((Boolean)accessMethod.invoke(parent,arguments)).booleanValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Reads the delivery report date as text. save uses it as the costing date and falls back to
     * the order placed date when it is null or empty.
     */
    private String getDeliveryReportDate() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getDeliveryReportDate", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Reads the parent's getTotalNumberOfCases, the order total that save uses to spread the
     * order's distribution charge per case.
     */
    private float getSOTotalNumberOfCases() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getTotalNumberOfCases", parameterTypes);
            return ((Float)accessMethod.invoke(parent,arguments)).floatValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Reads the order's distribution charge from the parent. save divides it by the order's total
     * cases.
     */
    private float getDistributionCharge() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getDistributionCharge", parameterTypes);
            return ((Float)accessMethod.invoke(parent,arguments)).floatValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Invokes the parent's actionSave. The header click handler calls it when the user chooses to
     * save before sorting.
     */
    private void actionSave() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            accessMethod.invoke(parent,arguments);
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
	public void init()
	{
	}

	/**
	 * Clear the order items.
	 */	
	public void clear()
	{
		// Zero means no order, so later queries built from salesOrderID match no items until find
		// or save sets a real ID.
		salesOrderID = 0;	
		// Clearing fires a full table change, which drops the columns' widths, renderers and
		// editors, so both are re-applied just below.
		salesOrderItemModel.clear();
		setColumnSizes();
		setColumnCells();
		try{
			// Sending the totals of the empty model pushes zero cases and zero weight to the
			// parent. A failure here is ignored.
			setTotalNumberOfCases(salesOrderItemModel.getTotalNumberOfCases());
	        setTotalOrderWeight(salesOrderItemModel.getTotalOrderWeight());
	    }catch(Exception e){
	    }
	    
		// Paging controls are hidden rather than disabled when there are no items.
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
    /**
	 * Find an order
	 */	
	public void find(long salesOrderID)
	{
		// Stores the order ID before querying, because executeQuery builds its SQL from this
		// field.
		this.salesOrderID = salesOrderID;
		
		find();
	}
	
	/**
	 * Find an order
	 */	
	private void find()
	{
		// A query failure is shown but not rethrown. nextRecordSet replaces the row vectors before
		// it runs the query, so the model is left empty and the empty branch below runs.
		try{
			salesOrderItemModel.executeQuery();
	    }catch(Exception e){
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    
		// The model's full table change recreated the columns, so their widths, renderers and
		// editors are put back.
		setColumnSizes();
		setColumnCells();
		
		// An empty order hides the paging controls.
		if (salesOrderItemModel.getRowCount() < 1){
			salesOrderItemModel.clear();
			salesOrderItemModel.clear();
		    setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}else{
			// The first row is selected and focused so that keyboard editing can start at once.
			salesOrderItemTable.addRowSelectionInterval(0, 0);
			salesOrderItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			// A fresh query always starts on page one, so back is disabled. Forward is enabled
			// only when the look-ahead in loadRecordSet found more rows.
			navigateBack.setEnabled(false);
			if (!salesOrderItemModel.getEndOfRecords()){
				navigateForward.setEnabled(true);
			}
	    }
		
		try{
			// Cases and weight of the loaded page go to the parent. Failures here are ignored.
			setTotalNumberOfCases(salesOrderItemModel.getTotalNumberOfCases());
	        setTotalOrderWeight(salesOrderItemModel.getTotalOrderWeight());
	    }catch(Exception e){
	    }
	}
	
	
	/**
	 * Open the stock item chooser to add an item
	 */	
	public void add(){
        // Only one chooser is kept open at a time, so the previous one is closed first.
        if (chooseStockItem != null){
            chooseStockItem.close();
        }

        // Any cell still being edited is committed, so that its value is in the model before new
        // rows are appended. The cast requires a DefaultCellEditor.
        if (salesOrderItemTable.isEditing()) {
            ((DefaultCellEditor)salesOrderItemTable.getCellEditor()).stopCellEditing();
        }
    
		// The chooser gets this panel, the frame, customer and warehouse. The last argument is
		// passed as given.
		chooseStockItem = new ChooseStockItem(this, parentFrame, customerID, warehouseID, 3);
	}

	
	/**
	 * Set the free of charge flag
	 */	
	public void setFreeOfCharge(){
		int row;
		
		// The selected row is remembered because the model's full table change below clears the
		// selection.
		row = salesOrderItemTable.getSelectedRow();
		
		try{
			// Rewrites each row's displayed case price and total price from the stored key values
			// through setValueAt, which recalculates each row and the order totals. Any exception
			// is swallowed.
			salesOrderItemModel.setFreeOfCharge();
			// A null event makes the JTable recreate its columns, so sizes and cells are applied
			// again afterwards.
			salesOrderItemModel.fireTableChanged(null);
		}catch(Exception e){
		}
		
	    setColumnSizes();
		setColumnCells();
		
		// Reselects the remembered row. A row of -1 means nothing was selected, and no row is
		// reselected.
		if (row >= 0){
			salesOrderItemTable.clearSelection();
			salesOrderItemTable.addRowSelectionInterval(row, row);
		}	
	}

	
    /**
     * Get the cost of a case
     */
    private float getCaseCost(long productID) throws Exception{
        // Derives the case cost from the default price list. It uses the row in force on the
        // effective date with the latest StartDate, restricted to the order currency when the
        // parent reports a currency ID above zero. A zero result returns 0 at once. Otherwise the
        // best tblSalesDiscount row for this customer or its groups, and the product's brand, is
        // applied.
        float caseCost = 0, percentageReduction, priceReduction;
        String query, variety = null;
		ResultSet resultSet;
        int brandID = 0, productCategoryID = 0;
        float volumeOfLiquid = 0, alcoholByVolume = 0;
        // Effective date is the order placed date from the parent, or today's date when that is
        // null, empty or the lookup fails.
        LightDateField effectiveDate = new LightDateField();
        effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        try{
            if (getOrderPlacedDate() == null || getOrderPlacedDate().equals("")){
                effectiveDate.setDate(Params.getCurrentDate());
            }else{
                effectiveDate.setDate(getOrderPlacedDate());
            }
		}catch(Exception ex){
            effectiveDate.setDate(Params.getCurrentDate());
		}
		
        // Get the price from the default price list
        query = " select tblPriceListProduct.CasePrice" +
                " from   tblPriceListProduct," +
                "        tblPriceList," +
                "        tblParameters" +
                " where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
                " and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
                " and    tblParameters.ID = 1" + 
                " and    tblPriceListProduct.ProductID = " + productID + 
                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
        // The currency filter is added only for a currency ID above zero. With 0, a price list in
        // any currency can match.
        if (getCurrencyID() > 0){
            query = query + 
                " and    tblPriceList.CurrencyID = " + getCurrencyID();
        }
        query = query +
                " order by tblPriceListProduct.StartDate desc";
                
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            // Only the first row is read. Because of the descending StartDate order, that is the
            // most recently started price still in force.
            if (resultSet.next()){
            	// Get the price
            	caseCost = resultSet.getFloat(1);
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // If the price hasn't been set then return without doing anything
        if (caseCost == 0){
    		// A price of zero means no list price was found, so the discount lookups are skipped
    		// and 0 is returned.
    		return caseCost;
        }
        
        // Get the attributes required to determine the applicable discount, if any 
        query = " select BrandID," +
                "        ProductCategoryID," +
                "        Variety," +
                "        VolumeOfLiquid," +
                "        AlcoholByVolume" +
                " from   tblProduct" +
                " where  ID = " + productID;
                        
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
               	brandID = resultSet.getInt(1);
               	productCategoryID = resultSet.getInt(2);
               	variety = resultSet.getString(3);
               	volumeOfLiquid = resultSet.getFloat(4);
               	alcoholByVolume = resultSet.getFloat(5);
            
               	// An empty variety is treated as none. A named variety is trimmed, escaped with
               	// SQLStringFormat and quoted as an SQL string literal.
               	if (variety == null || variety.equals(""))
               		variety = null;
               	else
                	variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";			
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // Determine if a discount/reduction is applicable and then adjust the price accordingly 
        query = " select PriceReduction," +
                "        PercentageReduction" +
                " from   tblSalesDiscount" +
                " where  (CustomerID = " + customerID + 
                " or     CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + ")) and" +
                "	 BrandID = " + brandID; 
        // Discount rows with ProductCategoryID 0 act as wildcards. A product with no category (0)
        // can only match those wildcard rows.
        if (productCategoryID != 0)                
        	query = query + " and    (ProductCategoryID  = 0 or ProductCategoryID = " + productCategoryID + ")";
        else
        	query = query + " and    (ProductCategoryID  = 0)";

        // Blank or null Variety on a discount row is a wildcard. A product without a variety
        // matches only the wildcards.
        if (variety != null)	
           	query = query + " and    (Variety is null or Variety = '' or Variety = " + variety + ")";
        else
        	query = query + " and    (Variety is null or Variety = '')";
        
        // A product with zero volume adds no volume condition at all, so discount rows with any
        // VolumeOfLiquid value stay eligible. The same holds for strength just below.
        if (volumeOfLiquid != 0)
           	query = query + " and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
            	            
        if (alcoholByVolume != 0)
           	query = query + " and    (AlcoholByVolume = 0 or AlcoholByVolume = " + alcoholByVolume + ")";
        
        // The discount must be current on the effective date. Ordering the attribute columns
        // descending puts discount rows with a non-zero category, volume or strength ahead of the
        // zero wildcards, and the latest FromDate comes last as the tie-break.
        query = query + " and    FromDate <= " + effectiveDate.getDBQueryDate() +
                " and    ToDate >= " + effectiveDate.getDBQueryDate() +
                " order by ProductCategoryID desc, Variety desc, VolumeOfLiquid desc, AlcoholByVolume desc, FromDate desc";

        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            // A fixed reduction takes precedence over a percentage. Example: cost 120.00 with
            // 12.5% gives 120.00 − round(15.00, 2) = 105.00. A reduction of 10 on the same row
            // would give 110.00 instead.
            if (resultSet.next()){
            	priceReduction = resultSet.getFloat(1);
            	percentageReduction = resultSet.getFloat(2);
            	
            	// Adjust the price
            	if (priceReduction > 0)
            		caseCost -= priceReduction;
            	else if (percentageReduction > 0)
            		caseCost -= Params.round((caseCost * percentageReduction / 100), 2);
            }
            
           	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
		return caseCost;
	}    

    /**
     * Get the price of a case
     */
    private float getCasePrice(long productID) throws Exception{
        // Derives the case sale price. It uses the price list assigned to the customer first and
        // falls back to the default price list when that gives 0. The discount step matches brand,
        // variety and volume only. Example: no customer list row, default price 80.00, a 12.5%
        // discount gives 70.00.
        float casePrice = 0, percentageReduction, priceReduction;
        String query, variety = null;
		ResultSet resultSet;
        int brandID = 0;
        float volumeOfLiquid = 0;
        LightDateField effectiveDate = new LightDateField();
        effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // The order placed date, or today's date, selects which list rows and discounts are in
        // force.
        try{
            if (getOrderPlacedDate() == null || getOrderPlacedDate().equals("")){
                effectiveDate.setDate(Params.getCurrentDate());
            }else{
                effectiveDate.setDate(getOrderPlacedDate());
            }
		}catch(Exception ex){
            effectiveDate.setDate(Params.getCurrentDate());
		}
		
        // Try getting the price from the Price List contracted for this customer 
        query = " select tblPriceListProduct.CasePrice" +
                " from	 tblPriceListProduct," +
                "        tblPriceList," +
                "        tblCustomer" +
                " where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
				" and    tblCustomer.PriceListID = tblPriceList.ID" +
				" and    tblCustomer.ID = " + customerID + 
				" and	 tblPriceListProduct.ProductID = " + productID +
                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
        // As in getCaseCost, the currency restriction applies only for a currency ID above zero.
        if (getCurrencyID() > 0){
            query = query + 
                " and    tblPriceList.CurrencyID = " + getCurrencyID();
        }
        query = query +
                " order by tblPriceListProduct.StartDate desc";
                
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            // The customer's list row with the latest StartDate wins. A customer without a price
            // list, or without this product on it, leaves 0.
            if (resultSet.next()){
            	// Get the price
            	casePrice = resultSet.getFloat(1);
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // If the price hasn't been set then use the default price list
        if (casePrice == 0){
	        // Fallback to the default price list, which is the list referenced by the single
	        // tblParameters row with ID 1.
	        query = " select tblPriceListProduct.CasePrice" +
	                " from   tblPriceListProduct," +
	                "        tblPriceList," +
	                "        tblParameters" +
	                " where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
	                " and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
	                " and    tblParameters.ID = 1" + 
	                " and    tblPriceListProduct.ProductID = " + productID + 
	                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
	                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
	        if (getCurrencyID() > 0){
	            query = query + 
	                " and    tblPriceList.CurrencyID = " + getCurrencyID();
	        }
	        query = query +
	                " order by tblPriceListProduct.StartDate desc";
	                
	        try{
	           	resultSet = Params.db_statement.executeQuery(query);
		       	
		        if (resultSet.next()){
		           	// Get the price
		           	casePrice = resultSet.getFloat(1);
		        }
	
		       	resultSet.close();        	
	        }catch(SQLException ex){
	        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }   
        }
    
        // If the price hasn't been set then return without doing anything
        if (casePrice == 0){
    		// No price on either list, so 0 is returned and no discount is looked up.
    		return casePrice;
        }
        
        // Get the attributes required to determine the applicable discount, if any 
        query = " select BrandID," +
                "        Variety," +
                "        VolumeOfLiquid" +
                " from   tblProduct" +
                " where  ID = " + productID;
                        
        // Only brand, variety and volume are read here, because the sale price discount does not
        // consider category or strength.
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
               	brandID = resultSet.getInt(1);
               	variety = resultSet.getString(2);
               	volumeOfLiquid = resultSet.getFloat(3);
            
               	if (variety == null || variety.equals(""))
               		variety = null;
               	else
                	variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";			
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // Determine if a discount/reduction is applicable and then adjust the price accordingly 
        query = " select PriceReduction," +
                "        PercentageReduction" +
                " from   tblSalesDiscount" +
                " where  (CustomerID = " + customerID + 
                " or     CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + ")) and" +
                "	 BrandID = " + brandID; 
                
        // Same wildcard rules for variety and volume as in getCaseCost.
        if (variety != null)	
           	query = query + " and    (Variety is null or Variety = '' or Variety = " + variety + ")";
        else
        	query = query + " and    (Variety is null or Variety = '')";
        
        if (volumeOfLiquid != 0)
           	query = query + " and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
            	            
        // Sorted so that a specific variety and volume win over wildcards, then the latest
        // FromDate.
        query = query + " and    FromDate <= " + effectiveDate.getDBQueryDate() +
                " and    ToDate >= " + effectiveDate.getDBQueryDate() +
                " order by Variety desc, VolumeOfLiquid desc, FromDate desc";

        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            // Fixed reduction first, otherwise the percentage rounded to two places and
            // subtracted.
            if (resultSet.next()){
            	priceReduction = resultSet.getFloat(1);
            	percentageReduction = resultSet.getFloat(2);
            	
            	// Adjust the price
            	if (priceReduction > 0)
            		casePrice -= priceReduction;
            	else if (percentageReduction > 0)
            		casePrice -= Params.round((casePrice * percentageReduction / 100), 2);
            }
            
           	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
		return casePrice;
	}    

    /**
     * Get the product's case duty
     */
    private float getProductCaseDuty(long productID) throws Exception{
        // Returns the product's CaseDuty only when duty is added to the order and the order
        // currency is the local one. Local means GBP when Params.location is 0 and EUR when it is
        // 1. Any other location or currency gives 0.
        float caseDuty = 0;
        String query;
		ResultSet resultSet;
		boolean localCcy = false;
		
		// getCurrencyCode is called up to twice. Its exceptions are not caught here and propagate
		// to the caller.
		if (Params.location == 0){
    		if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("GBP")){
    			localCcy = true;				
    		}
		}else if (Params.location == 1){
    		if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("EUR")){
    			localCcy = true;				
    		}
		}
        
        // When duty is not added, or the currency is foreign, no query runs and 0 is returned.
        if (addDutyToOrder && localCcy){
            query = " select CaseDuty" +
                    " from   tblProduct" +
                    " where  ID = " + productID;
                            
            try{
               	resultSet = Params.db_statement.executeQuery(query);
               	
                if (resultSet.next()){
                	caseDuty = resultSet.getFloat(1);
                }
    			resultSet.close();	            	
            }catch(SQLException ex){
            	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        
        // A product missing from tblProduct also gives 0.
        return caseDuty;
	}    

    /**
     * Get the stock item's case duty
     */
    private float getCaseDuty(long stockItemID, long productID, float productCaseDuty) throws Exception{
        // Decides the duty element for a stock item from its DutyPaid flag. With duty added and an
        // item not marked "T", the product duty is returned; every other case gives 0. Under-bond
        // customers (duty not added) shipping from a duty-paid rotation also get a warning dialog.
        float caseDuty = 0;
        String query, dutyPd;
		ResultSet resultSet;
        boolean dutyPaid = false;

        query = " select DutyPaid" +
                " from	 tblStockItem" +
                " where	 ID = " + stockItemID;
                        
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
            	dutyPd = resultSet.getString(1);
            	
            	// Only the exact text "T" counts as duty paid. Null, "F" or a missing stock item
            	// row all mean not paid.
            	if (dutyPd != null && dutyPd.equals("T")){
            		dutyPaid = true;
            	}
            }
	       	resultSet.close();        
	       	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   

        // Example: product duty 30.00 on an item not marked "T", with duty added, returns 30.00.
        // The same item marked "T" returns 0.
        if (addDutyToOrder && !dutyPaid){
        	caseDuty = productCaseDuty;
        }else{	
        	caseDuty = 0;
        }
        
        // If sending duty paid goods to an under-bond customer, let the user know
        if (!addDutyToOrder && dutyPaid){
            // The warning appears while products are being added, once for each such item. It does
            // not stop the item from being added.
            JOptionPane.showMessageDialog(parentFrame, "The customer is under-bond and the selected rotation is duty paid", "Warning", JOptionPane.WARNING_MESSAGE);
        }

        return caseDuty;
	}    

	
	/**
	 * Appends one blank row for the chosen stock item, prices it and fills columns 0 to 7.
	 * Failures in the cost, price and product duty lookups are swallowed and leave 0. getCaseDuty
	 * and the free-of-charge getters propagate theirs. Writes to cases, bottles, price and duty
	 * element trigger the model's checks and recalculations, and the final write to column 7
	 * recalculates with every value in place.
	 */
	public void selectProduct(Long stockItemID, 
			  				  Long productID,
			  				  String productCode,
			  				  String productDescription,
			  				  String rotationNumber) throws Exception
	{
		// The new row always goes at the end of the current page. The row count is the next free
		// index, including 0 for an empty page.
		int rowId = 0;

		if (salesOrderItemModel.getRowCount() > 0)
			rowId = salesOrderItemModel.getRowCount();
			
		// addRow marks the row as modified and fires a full table change, so the columns are
		// rebuilt just after.
		salesOrderItemModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// The full table change cleared the selection, so only the new row ends up selected.
		salesOrderItemTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);

		float caseCost = (float)0.00;
		float casePrice = (float)0.00;
		float prodCaseDuty = (float)0.00;

		try
		{
			// Each pricing lookup has its own empty catch, so one failure leaves that figure at 0
			// while the others still apply.
			caseCost = getCaseCost(productID.longValue());
		}
		catch (Exception e)
		{
		}

		try
		{
			casePrice = getCasePrice(productID.longValue());
		}
		catch (Exception e)
		{
		}		
		
		try
		{
			prodCaseDuty = getProductCaseDuty(productID.longValue());
		}
		catch (Exception e)
		{}
		
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e)
		{}
		
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(amountFormat);
				
		// With duty added, duty is folded into the stored unit cost and the shown unit price.
		// Example: price 80.00 plus product duty 30.00 gives a case price of 110.00.
		if (addDutyToOrder)
			unitCost.setAmount(caseCost + prodCaseDuty);
		else
			unitCost.setAmount(caseCost);
			
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(amountFormat);
					
		if (addDutyToOrder)
			unitPrice.setAmount(casePrice + prodCaseDuty);
		else
			unitPrice.setAmount(casePrice);		

		LightAmountField productCaseDuty = new LightAmountField();
		productCaseDuty.setAmountFormat(amountFormat);
		productCaseDuty.setAmount(prodCaseDuty);
		
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		// The product duty passes through its formatted field before getCaseDuty sees it, so the
		// rounded display value is what gets used.
		caseDuty.setAmount(getCaseDuty(stockItemID.longValue(),productID.longValue(),(float)productCaseDuty.getAmount()));
		
		// Both counts start at 0, so the new row's totals are zero until the user enters a
		// quantity.
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();
		
		casesOrdered.setNumber(0);
		bottlesOrdered.setNumber(0);
			
		// Key columns hold values the table does not show. Key 5 and 6 keep the cost and the price
		// that the line is totalled and saved at.
		salesOrderItemModel.setKeyValueAt(productID,rowId,1);
		salesOrderItemModel.setKeyValueAt(stockItemID,rowId,2);
		salesOrderItemModel.setKeyValueAt(unitCost.getText(),rowId,5);
		salesOrderItemModel.setKeyValueAt(unitPrice.getText(),rowId,6);
				
		// Code, description and rotation are plain strings and start no recalculation.
		salesOrderItemModel.setValueAt(productCode,rowId,0);
		salesOrderItemModel.setValueAt(productDescription,rowId,1);
		salesOrderItemModel.setValueAt(rotationNumber,rowId,2);
		// Writing cases calls the stock check (0 bottles always passes) and computes cases
		// remaining from the stock item's WholeCases. Writing bottles recomputes net cases.
		salesOrderItemModel.setValueAt(casesOrdered.getText(),rowId,3);
		salesOrderItemModel.setValueAt(bottlesOrdered.getText(),rowId,4);

		// A free-of-charge order, or one whose reason begins with "Event", gets a price of zero.
		// The write to display column 5 also sets the key price in column 6.
		if (getFreeOfCharge() || getFreeOfChargeReason().startsWith("Event"))		
		{
			unitPrice.setAmount(0.00);
			salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);	
		}
		else
		{
			salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);
		}
		
		// Column 6 is not one of the recalculating columns. The column 7 write that follows
		// recalculates totals with this product duty included.
		salesOrderItemModel.setValueAt(productCaseDuty.getText(),rowId,6);
		salesOrderItemModel.setValueAt(caseDuty.getText(),rowId,7);
	}

	
	/**
	 * Adds one row per element of products. Each element is a vector of stock item ID, product ID,
	 * code, description and rotation, in that order. Rows are priced as in selectProduct. Here the
	 * price is zeroed when the order is free of charge or the reason equals "Event" ignoring case.
	 */
	public void selectProducts(Vector products) throws Exception
	{
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e)
		{}
		
		// The amount and number fields are created once and reused for every product. Every value
		// is set before its text is read, so no figure carries over from the previous element.
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(amountFormat);
					
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(amountFormat);
		
		LightAmountField productCaseDuty = new LightAmountField();
		productCaseDuty.setAmountFormat(amountFormat);
		
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();

		
		for (int i = 0; i < products.size(); i++)
		{
			// The casts require each element to hold Long, Long, String, String and String at
			// positions 0 to 4.
			Vector product = (Vector)products.elementAt(i);

			Long stockItemID = (Long)product.elementAt(0);
			Long productID = (Long)product.elementAt(1);
			String productCode = (String)product.elementAt(2);
			String productDescription = (String)product.elementAt(3);
			String rotationNumber = (String)product.elementAt(4);

			// Each product goes at the current end of the page, so the products keep their vector
			// order in the table.
			int rowId = 0;

			if (salesOrderItemModel.getRowCount() > 0)
				rowId = salesOrderItemModel.getRowCount();
			
			// Each addRow fires a full table change, so widths and cells are reapplied on every
			// iteration.
			salesOrderItemModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();

			salesOrderItemTable.addRowSelectionInterval(rowId,rowId);
			scrollRowToVisible(rowId);

			float caseCost = (float)0.00;
			float casePrice = (float)0.00;
			float prodCaseDuty = (float)0.00;
			
			try
			{
				caseCost = getCaseCost(productID.longValue());
			}
			catch (Exception e)
			{}
	
			try
			{
				casePrice = getCasePrice(productID.longValue());
			}
			catch (Exception e)
			{}
			
			try
			{
				prodCaseDuty = getProductCaseDuty(productID.longValue());
			}
			catch (Exception e)
			{}
			
			// With duty added, duty is folded into cost and price, exactly as for a single
			// product.
			if (addDutyToOrder)
				unitCost.setAmount(caseCost + prodCaseDuty);
			else
				unitCost.setAmount(caseCost);		
			
			if (addDutyToOrder)
				unitPrice.setAmount(casePrice + prodCaseDuty);
			else
				unitPrice.setAmount(casePrice);
			
			productCaseDuty.setAmount(prodCaseDuty);
			// The warning for a duty-paid rotation sent to an under-bond customer can appear once
			// per product.
			caseDuty.setAmount(getCaseDuty(stockItemID.longValue(),productID.longValue(),(float)productCaseDuty.getAmount()));
			
			casesOrdered.setNumber(0);
			bottlesOrdered.setNumber(0);
			
			salesOrderItemModel.setKeyValueAt(productID,rowId,1);
			salesOrderItemModel.setKeyValueAt(stockItemID,rowId,2);
			salesOrderItemModel.setKeyValueAt(unitCost.getText(),rowId,5);
			salesOrderItemModel.setKeyValueAt(unitPrice.getText(),rowId,6);
			
			salesOrderItemModel.setValueAt(productCode,rowId,0);
			salesOrderItemModel.setValueAt(productDescription,rowId,1);
			salesOrderItemModel.setValueAt(rotationNumber,rowId,2);
			salesOrderItemModel.setValueAt(casesOrdered.getText(),rowId,3);
			salesOrderItemModel.setValueAt(bottlesOrdered.getText(),rowId,4);
	
			// The price display write also copies the price into key 6, so a zeroed price is what
			// gets saved.
			if (getFreeOfCharge() || getFreeOfChargeReason().equalsIgnoreCase("Event"))		
			{
				unitPrice.setAmount(0.00);
				salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);	
			}
			else
			{
				salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);
			}
			
			// Column 7 is the last write, so its recalculation sees price, product duty and duty
			// element together.
			salesOrderItemModel.setValueAt(productCaseDuty.getText(),rowId,6);
			salesOrderItemModel.setValueAt(caseDuty.getText(),rowId,7);

		}
	}
	
	
	public void setCustomer(long customerID, boolean addDutyToOrder)
	{
		// These two values must be set before products are chosen, because every price, discount
		// and duty lookup reads them.
		this.customerID = customerID;
		this.addDutyToOrder = addDutyToOrder;
		
		try
		{
			// Turning the currency symbol on here affects every field that shares amountFormat.
			amountFormat.setCurrencySymbol(getCurrencySymbol());
			amountFormat.setShowCurrencySymbol(true);
		}
		catch (Exception e)
		{}
	}
	

	public void setWarehouse(long warehouseID)
	{
		// Read by the chooser, the handling and storage cost lookups, the distribution tariff and
		// the pallet service check.
		this.warehouseID = warehouseID;	
	}

	
	public void save(long salesOrderID) throws Exception
	{
		// Sets the order ID (for a new order, after the parent has created it) before rows are
		// written, because inserts embed it.
		this.salesOrderID = salesOrderID;
		save();
	}

	
	private void save() throws Exception
	{
		// Stops an active edit so that its typed text reaches the model and is included in the
		// save.
		if (salesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)salesOrderItemTable.getCellEditor()).stopCellEditing();
		}
		
		try
		{
			// Saves modified rows with stock movements. No commit is made here, so the caller owns
			// the transaction.
			salesOrderItemModel.save(true);
		}
		catch (Exception e)
		{
			// Rethrown unchanged. Rows saved before the failing one stay written in the open
			// transaction.
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}


	/**
	 * Asks for confirmation, then deletes every selected row. For rows already stored, the
	 * database rows go, stock is returned and porterage is adjusted. Then one commit is made. A
	 * failure rolls back, re-queries the page and rethrows. A commit failure is rolled back and
	 * reported in a dialog instead of being thrown.
	 */
	public void delete() throws Exception
	{
		// Any edit in progress is committed first, so that the model rows match what is shown
		// before indices are used.
		if (salesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)salesOrderItemTable.getCellEditor()).stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);

		// Any answer other than Yes, including closing the dialog, leaves the rows in place.
		if (option != JOptionPane.YES_OPTION)
		{
			return;
		}

		int rowId = 0;
		
		if (salesOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = salesOrderItemTable.getSelectedRow();
			
			// The selected indices are captured before the loop, so clearing and changing the
			// selection inside it does not affect which rows are deleted.
			int[] selectRows = salesOrderItemTable.getSelectedRows();
			
			// Deletes from the highest index down so that the lower indices stay valid. Example:
			// selected rows 2 and 5 delete row 5 and then row 2; deleting 2 first would shift the
			// old row 5 to index 4.
			for (int i = salesOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
	
				try
				{
					// deleteRow also writes to the database and moves stock for stored rows. An
					// unsaved row is only removed from the model.
					salesOrderItemModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					try
					{
						// Undoes the whole delete so far, since no commit has happened. find then
						// reloads the page to match the database again.
						Params.db.rollback();
					}
					catch (SQLException re) {}
					find();
					throw e;
				}
	
				// Leaves a selection next to the deleted row: the row above it, or row 0 when the
				// first row went.
				if (salesOrderItemModel.getRowCount() > 0)
				{
					salesOrderItemTable.clearSelection();
					
					if (rowId == 0)
					{
						salesOrderItemTable.addRowSelectionInterval(rowId,rowId);
					}
					else
					{
						salesOrderItemTable.addRowSelectionInterval(rowId - 1,rowId - 1);
					}
				}
			}
			
			try
			{
				// A single commit covers every deleted row, its accruals and its stock and audit
				// entries.
				Params.db.commit();
			}
			catch (Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{}
				
				// Unlike row failures, a commit failure is shown and not thrown, so the caller
				// sees a normal return.
				JOptionPane.showMessageDialog(parentFrame,"Could not commit the transaction\n" + ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);			
			}
		}
		else
		{
			// Thrown only after the user has confirmed, when no row is selected.
			throw new Exception("No Row Selected");
		}
	}
	

	/**
	 * True while any row added or edited since the last load or save is waiting to be saved.
	 */
	public boolean modified()
	{
		return salesOrderItemModel.modified();
	}


	/**
	 * Reads the order number from the parent. getMethod and invoke treat the null parameter and
	 * argument arrays as "no parameters". Unlike the earlier getters, an InvocationTargetException
	 * is rethrown still wrapped.
	 */
	private String getSalesOrderNumber() throws Exception
	{
		String salesOrderNumber = null;
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getSalesOrderNumberMethod = parent.getClass().getMethod("getSalesOrderNumber",parameterTypes);
			salesOrderNumber = (String)getSalesOrderNumberMethod.invoke(parent,arguments);
			
			return salesOrderNumber;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	
	/**
	 * Reads the order placed date text. The pricing methods fall back to today's date when it is
	 * null, empty or this call throws.
	 */
	private String getOrderPlacedDate() throws Exception
	{
		String orderPlacedDate = "";
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getOrderPlacedDateMethod = parent.getClass().getMethod("getOrderPlacedDate",parameterTypes);
			orderPlacedDate = (String)getOrderPlacedDateMethod.invoke(parent,arguments);
			
			return orderPlacedDate;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	
	/**
	 * Reads the customer's postcode, which selects the distribution tariff in
	 * calculateTotalAmounts.
	 */
	private String getCustomerPostcode() throws Exception
	{
		String customerPostcode = null;
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getCustomerPostcodeMethod = parent.getClass().getMethod("getCustomerPostcode",parameterTypes);
			customerPostcode = (String)getCustomerPostcodeMethod.invoke(parent,arguments);
			
			return customerPostcode;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}


	/**
	 * Reads the customer reference. The re-land credit note stores it quoted, or as SQL NULL when
	 * it is null.
	 */
	private String getCustomerReference() throws Exception
	{
		String customerReference = null;
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getCustomerReferenceMethod = parent.getClass().getMethod("getCustomerReference",parameterTypes);
			customerReference = (String)getCustomerReferenceMethod.invoke(parent,arguments);
			
			return customerReference;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}
	
	
	/**
	 * Pushes the order's total price to the parent. getMethod matches Double.class exactly, so the
	 * parent's method must take a Double object, not a primitive double. Failures are only
	 * printed, so a recalculation never fails because of them.
	 */
	private void setTotalPrice(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalPriceMethod = parent.getClass().getMethod("setTotalPrice",parameterTypes);
			setTotalPriceMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Pushes total product duty to the parent. The lookup and error handling are the same as for
	 * setTotalPrice.
	 */
	private void setTotalProductDuty(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalProductDutyMethod = parent.getClass().getMethod("setTotalProductDuty",parameterTypes);
			setTotalProductDutyMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}

	
	/**
	 * Pushes total duty to the parent with the same Double-parameter lookup.
	 */
	private void setTotalDuty(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalDutyMethod = parent.getClass().getMethod("setTotalDuty",parameterTypes);
			setTotalDutyMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Pushes total price less product duty to the parent.
	 */
	private void setTotalNetOfDuty(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalNetOfDutyMethod = parent.getClass().getMethod("setTotalNetOfDuty",parameterTypes);
			setTotalNetOfDutyMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}	
	

	/**
	 * Pushes the distribution and pallet service charges together. The parent needs a method
	 * taking two Double objects.
	 */
	private void setDistributionCharge(double warehouseDistributionCharge, double palletServiceCharge)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class,Double.class};
			Object []arguments = new Object[] {new Double(warehouseDistributionCharge),new Double(palletServiceCharge)};
	
			Method setDistributionChargeMethod = parent.getClass().getMethod("setDistributionCharge",parameterTypes);
			setDistributionChargeMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	

	/**
	 * Pushes the case count. The lookup is for a Float object parameter, unlike the Double-based
	 * setters above.
	 */
	private void setTotalNumberOfCases(float totalNumberOfCases)
	{
		try
		{
			Class []parameterTypes = new Class[] {Float.class};
			Object []arguments = new Object[] {new Float(totalNumberOfCases)};
	
			Method setTotalNumberOfCasesMethod = parent.getClass().getMethod("setTotalNumberOfCases",parameterTypes);
			setTotalNumberOfCasesMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}


	/**
	 * Pushes the total bottle weight as a Float object parameter.
	 */
	private void setTotalOrderWeight(float totalOrderWeight)
	{
		try
		{
			Class []parameterTypes = new Class[] {Float.class};
			Object []arguments = new Object[] {new Float(totalOrderWeight)};
	
			Method setTotalOrderWeightMethod = parent.getClass().getMethod("setTotalOrderWeight",parameterTypes);
			setTotalOrderWeightMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}	
	

	/**
	 * Calls the parent's no-argument save. A missing or inaccessible method is only printed, but
	 * an exception thrown inside save is rethrown wrapped, so the re-land worker rolls back on it.
	 */
	private void saveSalesOrder() throws Exception
	{
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method saveMethod = parent.getClass().getMethod("save",parameterTypes);
			saveMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	
	/**
	 * Averages the cases sold per week for a product over the last 13 weeks. All cases and bottles
	 * ordered on orders placed in that window are summed, bottles are converted to cases, and the
	 * sum is divided by 13. Example: 52 cases and 24 bottles at 12 per case make 54 cases, about
	 * 4.15 a week.
	 */
	private static float getAvgCasesSoldPerWeek(long productID, int bottlesPerCase) throws Exception
	{
		float avgCasesSoldPerWeek = 0;
		int numWeeks = 13;
		
		LightDateField fromDate = new LightDateField();
		LightDateField toDate = new LightDateField();
		fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		
		// Params.getCurrentDate returns a Calendar that is changed in place here, which is why a
		// second call supplies the end date.
		Calendar cal = Params.getCurrentDate();
		cal.add(Calendar.WEEK_OF_YEAR, numWeeks * -1);
		fromDate.setDate(cal);
		toDate.setDate(Params.getCurrentDate());
		
		String query =  " select SUM(tblSalesOrderItem.CasesOrdered),\t " + 
						"SUM(tblSalesOrderItem.BottlesOrdered) " +
						"from   tblSalesOrderItem " +
						"left join tblSalesOrder on " +
						"    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID " +
						"where  tblSalesOrderItem.ProductID = " + productID + " " +
						"and    tblSalesOrder.OrderPlacedDate between " + fromDate.getDBQueryDate() + "\t\t\t\t       and " + toDate.getDBQueryDate();
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// With no matching rows, SUM is SQL NULL and getInt reads it as 0, so the average
			// becomes 0.
			if (resultSet.next())
			{
				int wholeCasesOrdered = resultSet.getInt(1);
				int bottlesOrdered = resultSet.getInt(2);
				
				// The float cast makes the bottle division fractional: 24 bottles at 12 per case
				// add 2.0 cases, and 6 bottles would add 0.5.
				float casesOrdered = wholeCasesOrdered + ((float)bottlesOrdered / bottlesPerCase); 
				avgCasesSoldPerWeek = casesOrdered / numWeeks;
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return avgCasesSoldPerWeek;
	}	

	
	/**
	 * Shows the re-land history of the selected row in a non-modal dialog centred on the frame.
	 * The history panel is queried when the window opens. The selected row must be a stored item,
	 * because key 0 holds the item ID only once the row has been loaded or saved.
	 */
	public void reLandHistory()
	{
		// selectedRow comes from the selection listener, so with several rows selected this is the
		// lowest one.
		int salesOrderItemID = ((Integer)salesOrderItemModel.getKeyValueAt(selectedRow,0)).intValue();
		
    	final EscapeDialog dialog = new EscapeDialog(parentFrame,"Re-Land History",false);

    	dialog.addWindowListener(new WindowAdapter () 
		{
			public void windowOpened(WindowEvent e)
			{
				// Querying on windowOpened means the dialog is already laid out and visible when
				// the history fills in.
				reLandHistory.find(salesOrderID,salesOrderItemID);
			}

			public void windowClosing(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		});

		JButton okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(75,25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		buttonPanel.add(okay);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0,0));
		// The single history panel is reused. Adding it to this dialog removes it from any earlier
		// dialog, because a Swing component has only one parent.
		panel.add(reLandHistory,BorderLayout.CENTER);
		panel.add(controlPanel,BorderLayout.EAST);
		panel.setBorder(new EmptyBorder(10,10,10,10));
		
		dialog.getContentPane().add(panel,BorderLayout.CENTER);
		
		// pack sizes the dialog to the history panel before the centring below reads its size.
		dialog.pack();

		Point point = parentFrame.getLocation();
		
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		// Centres the dialog over the frame by offsetting the frame's corner. Example: a 1000x700
		// frame and a 600x300 dialog give an offset of (200, 200).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);		
	}
	
	
	/**
	 * The count covers only the rows on the current page, at most 500, and not the whole order.
	 */
	public int getNumberOfItems()
	{
		return salesOrderItemModel.getRowCount();
	}

	/**
	 * Takes an ordered quantity out of a stock item and its master stock row, logs the before and
	 * after figures to the audit trail, stamps the item finished when it reaches zero bottles,
	 * then checks the product's weeks of cover. Negative quantities put stock back, which is how
	 * deletions and reduced quantities are reversed.
	 */
	public static void updateStock(JFrame parentFrame, long stockItemID,
			long productID, long salesOrderID, long salesOrderItemID,
			int wholeCases, int looseBottles, String description)
			throws Exception {
		try {

			int totalBottles = 0;
			String productDescription = "";
			int bottlesPerCase = 0;
			int leadTimeInWeeks = 0;

			// Get the details from the product for the current item.
			String query = " select Description,"
					+ "        BottlesPerCase," + "        LeadTimeInWeeks"
					+ " from   tblProduct" + " where  ID = " + productID;
			// Reads go through db_statement3 and writes through db_statement. Running a query on a
			// JDBC Statement closes that statement's previous ResultSet, so keeping them apart
			// leaves an open result on the other statement intact.
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				productDescription = resultSet.getString(1);
				bottlesPerCase = resultSet.getInt(2);
				leadTimeInWeeks = resultSet.getInt(3);
				if (productDescription != null)
					productDescription = productDescription.trim();
			}
			resultSet.close();

			// Convert any loose bottles into cases.
			if (Math.abs(looseBottles) >= bottlesPerCase) {
				// Folds whole cases out of the loose bottles. Integer division truncates toward
				// zero, so 30 bottles at 12 per case become 2 cases and 6 bottles, and −30 become
				// −2 cases and −6 bottles. bottlesPerCase must be positive, since 0 (also when the
				// product row is missing) makes the division throw ArithmeticException.
				int cases = (int) Math.floor(looseBottles / bottlesPerCase);
				wholeCases += cases;
				looseBottles -= (cases * bottlesPerCase);
			}

			// Get the old stock details.
			String rotationNumber = "";
			// The old figures are captured before the update so that the audit entry can record
			// both sides of the change.
			int stockItemCases = 0;
			int stockItemLooseBottles = 0;
			int stockItemTotalBottles = 0;
			int stockCases = 0;
			int stockLooseBottles = 0;
			int stockTotalBottles = 0;
			query = " select tblStockItem.RotationNumber,"
					+ "\t     tblStockItem.WholeCases,"
					+ "\t     tblStockItem.LooseBottles,"
					+ "\t     tblStockItem.TotalBottles,"
					+ "\t     tblStock.WholeCases,"
					+ "\t     tblStock.LooseBottles,"
					+ "\t     tblStock.TotalBottles" + " from   tblStockItem,"
					+ "\t     tblStock" + " where  tblStock.ID = "
					+ "tblStockItem.StockID" + " and    "
					+ "tblStockItem.ID = " + stockItemID;
			resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				rotationNumber = resultSet.getString(1);
				stockItemCases = resultSet.getInt(2);
				stockItemLooseBottles = resultSet.getInt(3);
				stockItemTotalBottles = resultSet.getInt(4);
				stockCases = resultSet.getInt(5);
				stockLooseBottles = resultSet.getInt(6);
				stockTotalBottles = resultSet.getInt(7);
			}
			resultSet.close();

			// Work out how many cases have to be removed from stock to give
			// loose bottles.
			if (looseBottles > 0) {
				// When the stock item has fewer loose bottles than are needed, one case is broken
				// open: whole cases go up by one and loose becomes the negative remainder.
				// Example: 12 per case, 4 bottles ordered and 1 loose in stock gives +1 case and
				// −8 bottles, a net of 4 bottles. After one pass looseBottles is negative, so the
				// loop ends.
				while (stockItemLooseBottles < looseBottles) {
					wholeCases++;
					looseBottles = (bottlesPerCase - looseBottles) * -1;
				}
			}
			// Total bottles is the single figure that both stock rows reduce by, for example 1×12
			// − 8 = 4 in the broken-case example.
			totalBottles = (wholeCases * bottlesPerCase) + looseBottles;

			// Remove the cases and bottles from the specified stock item.
			String saveStatement = " update tblStockItem" + " set"
					+ "    WholeCases = WholeCases - " + wholeCases + ","
					+ "\t     LooseBottles = LooseBottles - " + looseBottles + ","
					+ "\t     TotalBottles = TotalBottles - " + totalBottles
					+ " where  ID = " + stockItemID;
			// The figures are subtracted inside SQL, so the update does not overwrite a change
			// made to the row after it was read.
			Params.db_statement.executeUpdate(saveStatement);

			// Remove the cases and bottles from the master stock item.
			saveStatement = " update tblStock" + " set"
					+ "    WholeCases = WholeCases - " + wholeCases + ","
					+ "\t     LooseBottles = LooseBottles - " + looseBottles + ","
					+ "\t     TotalBottles = TotalBottles - " + totalBottles
					+ " where  ID = " + "(   select StockID" + "   from   "
					+ "tblStockItem" + "   where  ID = " + stockItemID + ")";
			// The master stock row is found through a subquery on the item's StockID, so both rows
			// change by the same amounts.
			Params.db_statement.executeUpdate(saveStatement);

			// Get the new stock details.
			int stockItemCasesNew = 0;
			int stockItemLooseBottlesNew = 0;
			int stockItemTotalBottlesNew = 0;
			int stockCasesNew = 0;
			int stockLooseBottlesNew = 0;
			int stockTotalBottlesNew = 0;
			// The new figures are re-read after both updates so that the audit entry records what
			// the database now holds.
			query = " select tblStockItem.WholeCases,"
					+ "\t     tblStockItem.LooseBottles,"
					+ "\t     tblStockItem.TotalBottles,"
					+ "\t     tblStock.WholeCases," + "\t     tblStock.LooseBottles,"
					+ "\t     tblStock.TotalBottles" + " from   tblStockItem,"
					+ "\t     tblStock" + " where  tblStock.ID = "
					+ "tblStockItem.StockID" + " and    "
					+ "tblStockItem.ID = " + stockItemID;
			resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				stockItemCasesNew = resultSet.getInt(1);
				stockItemLooseBottlesNew = resultSet.getInt(2);
				stockItemTotalBottlesNew = resultSet.getInt(3);
				stockCasesNew = resultSet.getInt(4);
				stockLooseBottlesNew = resultSet.getInt(5);
				stockTotalBottlesNew = resultSet.getInt(6);
			}
			resultSet.close();

			// Add an entry to the stock audit trail.
			long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail",
					"ID");
			// Timestamp of the audit entry, formatted for the database by the Params date-time
			// formats.
			LightDateTimeField entryDateTime = new LightDateTimeField();
			entryDateTime.setDisplayFormat(Params.dateTimeFormat,
					Params.dateDelimiter, Params.timeDelimiter,
					Params.dateTimeDBFormat);
			entryDateTime.setDateTime(Params.getCurrentTime());

			// A null description goes into the insert as the bare word null, which SQL reads as
			// NULL. Other text is escaped and quoted.
			if (description != null)
				description = "'" + StringManager.SQLStringFormat(description)
						+ "'";
			saveStatement = " insert into tblStockAuditTrail"
					+ "\t(ID,"
					+ "\t EntryDateTime,"
					+ "\t Description,"
					+ "\t StockItemID,"
					+ "\t SalesOrderID,"
					+ "\t SalesOrderItemID,"
					+ "\t StockItemCasesOld,"
					+ "\t StockItemLooseBottlesOld,"
					+ "\t StockItemTotalBottlesOld,"
					+ "\t StockCasesOld,"
					+ "\t StockLooseBottlesOld,"
					+ "\t StockTotalBottlesOld,"
					+ "\t StockItemCasesNew,"
					+ "\t StockItemLooseBottlesNew,"
					+ "\t StockItemTotalBottlesNew,"
					+ "\t StockCasesNew,"
					+ "\t StockLooseBottlesNew,"
					+ "\t StockTotalBottlesNew) values ("
					+ stockAuditTrailID
					+ ","
					+ entryDateTime.getDBDateTime()
					+ ","
					+ description
					+ ","
					+ stockItemID
					+ ","
					+ salesOrderID
					+ ","
					+ salesOrderItemID
					+ ","
					+ stockItemCases
					+ ","
					+ stockItemLooseBottles
					+ ","
					+ stockItemTotalBottles
					+ ","
					+ stockCases
					+ ","
					+ stockLooseBottles
					+ ","
					+ stockTotalBottles
					+ ","
					+ stockItemCasesNew
					+ ","
					+ stockItemLooseBottlesNew
					+ ","
					+ stockItemTotalBottlesNew
					+ ","
					+ stockCasesNew
					+ ","
					+ stockLooseBottlesNew
					+ "," + stockTotalBottlesNew + ")";
			Params.db_statement.executeUpdate(saveStatement);

			// Mark the stock item as finished once it is empty.
			if (stockItemTotalBottlesNew == 0) {
				// An item whose TotalBottles reaches zero gets today's date as its FinishedDate.
				LightDateField finishedDate = new LightDateField();
				finishedDate.setDisplayFormat(Params.dateFormat,
						Params.dateDelimiter, Params.dateDBFormat);
				finishedDate.setDate(Params.getCurrentDate());
				saveStatement = " update tblStockItem" + " set"
						+ "    FinishedDate = "
						+ finishedDate.getDBDate() + " where  ID = "
						+ stockItemID;
				Params.db_statement.executeUpdate(saveStatement);
			}

			// Runs after the stock has moved, so the weeks-of-cover warning reflects the new
			// level.
			checkStockLevel(stockItemID, productID, productDescription,
					bottlesPerCase, leadTimeInWeeks);

		} catch (SQLException ex) {
			// SQL errors are wrapped with their state and vendor code. Other exceptions pass
			// through unchanged.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Adds an ordered quantity to the customer's porterage stock for a product, or takes it out
	 * when the counts are negative. The row is inserted when the customer has none for the
	 * product. Bottles are folded into cases as in updateStock. Example: +5 cases at 12 per case
	 * on a new row inserts 5, 0 and 60.
	 */
	public static void updatePorterageStock(long productID, long customerID,
			int wholeCases, int looseBottles) throws Exception {
		try {

			boolean stockFound = false;
			long stockID = 0;
			int bottlesPerCase = 0;
			int totalBottles = 0;

			// Get the bottles per case from the product for the current item.
			String query = " select BottlesPerCase" + " from   tblProduct"
					+ " where  ID = " + productID;
			// A missing product leaves bottlesPerCase 0, and the division in the folding step
			// below then throws.
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				bottlesPerCase = resultSet.getInt(1);
			}
			resultSet.close();

			// Convert any loose bottles into cases.
			if (Math.abs(looseBottles) >= bottlesPerCase) {
				int cases = (int) Math.floor(looseBottles / bottlesPerCase);
				wholeCases += cases;
				looseBottles -= (cases * bottlesPerCase);
			}
			// Total bottles is computed after folding, so the three figures stay consistent: 2
			// cases and 6 bottles at 12 per case give 30.
			totalBottles = (wholeCases * bottlesPerCase) + looseBottles;

			// Get the porterage stock details.
			query = " select ID" + " from   tblPorterageStock"
					+ " where  CustomerID = " + customerID + " and    "
					+ "ProductID = " + productID;
			resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				stockID = resultSet.getLong(1);
				stockFound = true;
			}
			resultSet.close();

			// An existing row is adjusted inside SQL, so the change applies on top of whatever the
			// row currently holds.
			if (stockFound) {
				// Update the porterage stock with the cases/bottles.
				String saveStatement = " update tblPorterageStock" + " set"
						+ "    WholeCases = WholeCases + " + wholeCases + ","
						+ "\t LooseBottles = LooseBottles + " + looseBottles + ","
						+ "\t TotalBottles = TotalBottles + " + totalBottles
						+ " where  ID = " + stockID;
				Params.db_statement.executeUpdate(saveStatement);

			} else {
				// Add the cases/bottles to stock.
				stockID = IDGenerator.getID("tblPorterageStock", "ID");

				String saveStatement = " insert into tblPorterageStock"
						+ " (ID," + "  CustomerID," + "  ProductID,"
						+ "  WholeCases," + "  LooseBottles,"
						+ "  TotalBottles)" + " values" + " ("
						+ stockID + "," + customerID + "," + productID + ","
						+ wholeCases + "," + looseBottles + "," + totalBottles
						+ ")";
				// A first movement that is negative creates a row holding negative quantities.
				Params.db_statement.executeUpdate(saveStatement);
			}

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Applies every row on the current page to porterage stock: quantities are added when
	 * porterage is switched on and subtracted when it is off. The two number fields are reused
	 * across rows, so a count that fails to parse leaves the previous row's value in place.
	 */
	public void updatePorterage(boolean porterage) throws Exception {
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();
		for (int rowId = 0; rowId < salesOrderItemModel.getRowCount(); rowId++) {
			// Unboxing key 1 requires every row to have a product ID.
			long productID = (Long) salesOrderItemModel.getKeyValueAt(rowId, 1);
			try {
				casesOrdered.setNumber((String) salesOrderItemModel.getValueAt(
						rowId, 3));
			} catch (Exception e) {
			}
			try {
				bottlesOrdered.setNumber((String) salesOrderItemModel
						.getValueAt(rowId, 4));
			} catch (Exception e) {
			}
			if (porterage)
				updatePorterageStock(productID, customerID,
						casesOrdered.getNumber(), bottlesOrdered.getNumber());
			else
				updatePorterageStock(productID, customerID,
						casesOrdered.getNumber() * -1,
						bottlesOrdered.getNumber() * -1);
		}
	}

	/**
	 * Estimates the weeks of stock cover for a product and warns when it is at or below lead time
	 * minus two weeks. Example: 240 bottles in stock plus 120 bottles on order at 12 per case make
	 * 30 cases. An average of 5 a week raised by 10% is 5.5, giving 5.5 weeks of cover. A 10-week
	 * lead time sets the limit at 8, so the warning shows.
	 */
	private static void checkStockLevel(long stockItemID, long productID,
			String productDescription, int bottlesPerCase, int leadTimeInWeeks)
			throws Exception {

		// Get the total stock of the product.
		float casesInStock = 0;
		// Only the master stock row behind this stock item is read, so the loop adds at most one
		// row.
		String query = " select tblStock.TotalBottles"
				+ " from   tblStockItem," + "        tblStock"
				+ " where  tblStock.ID = " + "tblStockItem.StockID"
				+ " and    " + "tblStockItem.ID = " + stockItemID;

		try {
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			while (resultSet.next()) {
				int bottles = resultSet.getInt(1);
				float cases = (float) bottles / bottlesPerCase;
				casesInStock += cases;
			}
			resultSet.close();

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}

		// Add any outstanding purchase orders of the product that are
		// expected within the lead time.
		Calendar cal = Params.getCurrentDate();
		// The lead time moves the cut-off forward, so purchase orders due on or before today plus
		// the lead time count as incoming stock.
		cal.add(Calendar.WEEK_OF_YEAR, leadTimeInWeeks);
		LightDateField expectedDeliveryDate = new LightDateField();
		expectedDeliveryDate.setDisplayFormat(Params.dateFormat,
				Params.dateDelimiter, Params.dateDBFormat);
		expectedDeliveryDate.setDate(cal);
		// Only purchase orders not yet landed at a warehouse are included.
		query = " select tblPurchaseOrderItem.CasesOrdered,"
				+ "        tblPurchaseOrderItem.BottlesOrdered"
				+ " from   tblPurchaseOrderItem," + "        tblPurchaseOrder"
				+ " where  tblPurchaseOrder.ID = "
				+ "tblPurchaseOrderItem.PurchaseOrderID" + " and    "
				+ "tblPurchaseOrder.LandedAtWarehouseDate is null"
				+ " and    "
				+ "tblPurchaseOrder.ExpectedDeliveryDate <= "
				+ expectedDeliveryDate.getDBQueryDate() + " and    "
				+ "tblPurchaseOrderItem.ProductID = " + productID;

		try {
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			while (resultSet.next()) {
				int bottles = resultSet.getInt(2);
				// BottlesOrdered holds the whole order in bottles (CasesOrdered is its whole
				// cases), so the bottles alone give the cases on order.
				if (bottles > 0) {
					float bottleCases = (float) bottles / bottlesPerCase;
					casesInStock += bottleCases;
				}
			}
			resultSet.close();

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}

		// Get the avg number of cases sold per week of the product.
		float avgCasesSoldPerWeek = getAvgCasesSoldPerWeek(productID,
				bottlesPerCase);
		// A 10% uplift on the sales rate makes the estimate more cautious: 5 a week becomes 5.5.
		float adjustedAvgCasesSoldPerWeek = avgCasesSoldPerWeek + (avgCasesSoldPerWeek * 0.1f);

		// Calc the number of weeks worth of stock left.
		float numWeeksStock = (float) Params.round(casesInStock
				/ adjustedAvgCasesSoldPerWeek, 1);
		// The warning only informs the user. Nothing is blocked and nothing is thrown.
		if (numWeeksStock <= leadTimeInWeeks - 2) {
			JOptionPane
					.showMessageDialog(
							parentFrame,
							"Product:"
									+ productDescription
									+ ": Number of weeks of stock("
									+ numWeeksStock
									+ ") is below the minimum ("
									+ (leadTimeInWeeks - 2) + ")", "Warning",
							JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Gathers the selected row's keys, rotation and duty element, then opens the re-land dialog.
	 * Nothing happens when no row is selected. The row must be stored, because key 0 is unboxed as
	 * the item ID.
	 */
	public void reLandStock() throws Exception {

		// Any active edit is stopped first so that the quantities and duty read below include it.
		if (salesOrderItemTable.isEditing())
			((DefaultCellEditor) salesOrderItemTable.getCellEditor())
					.stopCellEditing();

		// Confirm a row is selected.
		if (salesOrderItemTable.getSelectedRowCount() <= 0)
			return;

		// selectedRow is the lowest selected index, so with several rows selected only that row is
		// re-landed.
		int itemID = (Integer) salesOrderItemModel.getKeyValueAt(selectedRow, 0);
		long productID = (Long) salesOrderItemModel.getKeyValueAt(selectedRow,
				1);
		long stockItemID = (Long) salesOrderItemModel.getKeyValueAt(
				selectedRow, 2);

		String rotationNumber = (String) salesOrderItemModel.getValueAt(
				selectedRow, 2);

		// The duty element is parsed through an amount field. A parse failure leaves 0.
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		try {
			caseDuty.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
		} catch (Exception e) {
		}
		try {
			caseDuty.setAmount((String) salesOrderItemModel.getValueAt(
					selectedRow, 7));
		} catch (Exception e) {
		}

		// The item is duty paid when it carries a case duty amount.
		boolean dutyPaid = false;
		// Duty paid is preselected whenever the row carries a positive duty element. Example:
		// 24.00 ticks it and 0.00 leaves it clear.
		if (caseDuty.getAmount() > 0)
			dutyPaid = true;

		try {
			reLandStock(itemID, stockItemID, productID, rotationNumber,
					dutyPaid, (float) caseDuty.getAmount());

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Builds the modal re-land dialog for the new rotation, landed date, cases, bottles, duty paid
	 * and credit note option. Okay validates the entries and calls the eleven-argument worker, and
	 * the dialog closes only when that succeeds. A modal dialog's setVisible blocks, so this
	 * method returns when the dialog closes.
	 */
	private void reLandStock(final	int			itemID,
							 final	long		stockItemID,
							 final	long		productID,
							 final	String		rotationNo,
									boolean		dutyPd,
							 final	float		caseDuty) throws Exception {

		// Re-land Stock dialog
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Re-Land Stock", true);

		// The old rotation is shown read-only, in the colour Params uses for fields that cannot be
		// edited.
		final TextField		oldRotationNumber		= new TextField(8);
		final TextField		rotationNumber			= new TextField(8);
		final DateField		landedAtWarehouseDate	= new DateField(8);
		final NumberField	wholeCases				= new NumberField(5);
		final NumberField	looseBottles			= new NumberField(5);
			  JCheckBox		dutyPaid				= new JCheckBox(" Duty paid:", false);
		// Re-landed duty shown with the shared currency format. It stays 0 until a quantity or the
		// checkbox changes.
		final AmountField	reLandedDutyAmount		= new AmountField(5);
			  JCheckBox		createCreditNote		= new JCheckBox(" Create a credit note", false);
			  // Hidden below and never selected, so the worker always receives false for it.
			  JCheckBox		exportToSage			= new JCheckBox(" Export to Sage", false);

		final JButton		okay					= new JButton("Okay");

		oldRotationNumber.setEditable(false);
		oldRotationNumber.setBackground(Params.noEditColour);
		oldRotationNumber.setText(rotationNo);

		landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		reLandedDutyAmount.setAmountFormat(amountFormat);
		try {
			reLandedDutyAmount.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
		} catch (Exception e1) {}

		// dutyPaid is not declared final, but it is never reassigned, so the listeners below can
		// still read it.
		dutyPaid.setSelected(dutyPd);
		// Recomputes the re-landed duty whenever the box is toggled: cases times case duty plus
		// bottles times duty per bottle, or 0 when unticked. Example: case duty 24.00 at 12 per
		// case, 2 cases and 3 bottles give 48.00 + 6.00 = 54.00.
		dutyPaid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				String query;
				ResultSet resultSet;
				int bottlesPerCase;
				float bottleDuty = 0.00F;
				query = " select BottlesPerCase" +
						" from   tblProduct" +
						" where  ID = " + productID;
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						// When the product row is missing, the per-bottle duty stays 0 and only
						// whole cases carry duty.
						bottleDuty = caseDuty / bottlesPerCase;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (dutyPaid.isSelected()) {
					reLandedDutyAmount.setAmount((wholeCases.getNumber() * caseDuty) + (looseBottles.getNumber() * bottleDuty));
				}
				else {
					reLandedDutyAmount.setAmount(0.00);
				}
			}
		});
		// The same recomputation runs when the cases field loses focus, so the amount follows
		// every edit of the quantity.
		wholeCases.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				String query;
				ResultSet resultSet;
				int bottlesPerCase;
				float bottleDuty = 0.00F;
				query = " select BottlesPerCase" +
						" from   tblProduct" +
						" where  ID = " + productID;
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						bottleDuty = caseDuty / bottlesPerCase;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (dutyPaid.isSelected()) {
					reLandedDutyAmount.setAmount((wholeCases.getNumber() * caseDuty) + (looseBottles.getNumber() * bottleDuty));
				}
				else {
					reLandedDutyAmount.setAmount(0.00);
				}
			}
		});
		// The same recomputation again for the bottles field.
		looseBottles.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				String query;
				ResultSet resultSet;
				int bottlesPerCase;
				float bottleDuty = 0.00F;
				query = " select BottlesPerCase" +
						" from   tblProduct" +
						" where  ID = " + productID;
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						bottleDuty = caseDuty / bottlesPerCase;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (dutyPaid.isSelected()) {
					reLandedDutyAmount.setAmount((wholeCases.getNumber() * caseDuty) + (looseBottles.getNumber() * bottleDuty));
				}
				else {
					reLandedDutyAmount.setAmount(0.00);
				}
			}
		});

		exportToSage.setVisible(false);

		okay.setMnemonic('O');
		// Okay runs its checks in order. Each failure shows a message and returns with the dialog
		// still open. Only after all of them pass does it call the worker and close the dialog.
		okay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				String query1;
				ResultSet resultSet;
				int option;
				boolean exists = false;
				// A new rotation number is required and is compared untrimmed here. The duplicate
				// check below trims it first.
				if (rotationNumber.getText().equals("")) {
					rotationNumber.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a new rotation number",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Check for rotation number already existing
				query1 = " select 0" + 
						 " from   tblStockItem" + 
						 " where  RotationNumber = ?";
				try {
					// A prepared statement binds the typed rotation number instead of splicing it
					// into the SQL text.
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query1);
					statement.setString(1, rotationNumber.getText().trim());
					resultSet = statement.executeQuery();
					if (resultSet.next()) {
						exists = true;
					}
					resultSet.close();
					statement.close();
				}
				catch(SQLException ex) {
					rotationNumber.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// If the rotation number already exists, ask if we should continue
				if (exists) {
					// A duplicate rotation is allowed after confirmation. Only an explicit No
					// stops; closing the confirmation continues with the re-land.
					rotationNumber.requestFocus();
					option = JOptionPane.showConfirmDialog(parentFrame,
						"Rotation number " + rotationNumber.getText() + " already exists, do you want to continue?",
						"Duplicate Rotation Number",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.NO_OPTION) {
						return;
					}
				}

				// The landed date is required because it is written as the new stock item's
				// LandedAtWarehouseDate.
				if (landedAtWarehouseDate.getText().equals("")) {
					landedAtWarehouseDate.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a landed at warehouse date",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// At least one of cases and bottles must be non-zero.
				if (wholeCases.getNumber() == 0 && looseBottles.getNumber() == 0) {
					wholeCases.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a number of cases and/or bottles",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// The ordered counts come from the selected row's cells. A parse failure leaves 0,
				// which then fails the limits below.
				LightNumberField casesOrdered = new LightNumberField();
				LightNumberField bottlesOrdered = new LightNumberField();
				try {
					casesOrdered.setNumber((String)salesOrderItemModel.getValueAt(selectedRow, 3));
				} catch (Exception e2) {}
				try {
					bottlesOrdered.setNumber((String)salesOrderItemModel.getValueAt(selectedRow, 4));
				} catch (Exception e2) {}

				int bottlesPerCase = 0;
				int totalBottlesOrdered = 0;
				try {
					String query = " select BottlesPerCase" +
								   " from   tblProduct" +
								   " where  ID = " + productID;
					ResultSet result = Params.db_statement.executeQuery(query);
					if (result.next()) {
						bottlesPerCase = result.getInt(1);
					}
					result.close();
					// The bottles limit is the row's whole order in bottles. Example: 10 cases and
					// 4 bottles at 12 per case allow up to 124 bottles.
					totalBottlesOrdered = (casesOrdered.getNumber() * bottlesPerCase) + bottlesOrdered.getNumber();
				}
				catch(SQLException ex) {
					// A lookup failure is reported but validation continues, with bottlesPerCase
					// 0, so the bottle limit becomes just the loose bottles ordered.
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}

				// Check that the re-landed number of cases were not greater than the number ordered
				if (wholeCases.getNumber() > casesOrdered.getNumber()) {
					// Cases are checked against whole cases ordered only. Bottles are checked
					// separately against the total in bottles.
					wholeCases.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "The number of cases cannot be greater than " +
						casesOrdered.getNumber(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Check that the re-landed number of bottles were not greater than the number ordered
				if (looseBottles.getNumber() > totalBottlesOrdered) {
					looseBottles.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "The number of bottles cannot be greater than " +
						totalBottlesOrdered, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Quoted 'T' or 'F' literal for the new stock item's DutyPaid column, the same
				// flag getCaseDuty tests for "T".
				String dutyPaidStr = "'F'";
				if (dutyPaid.isSelected()) {
					dutyPaidStr = "'T'";
				}

				// All OK so we can re-land the stock
				try {
					reLandStock(itemID, stockItemID, productID, rotationNumber.getText(),
								landedAtWarehouseDate, wholeCases.getNumber(), looseBottles.getNumber(), dutyPaidStr,
								(float) reLandedDutyAmount.getAmount(), createCreditNote.isSelected(), exportToSage.isSelected());
					// The dialog is disposed only after the worker returns. On failure it stays
					// open with the error shown, and the worker has already rolled back.
					dialog.dispose();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Focus starts in the new rotation number field, the first entry that needs
				// filling.
				rotationNumber.requestFocus();
			}
		});


		JPanel oldRotationNumberPanel = new JPanel();
		oldRotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oldRotationNumberPanel.add(oldRotationNumber);

		JPanel rotationNumberPanel = new JPanel();
		rotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rotationNumberPanel.add(rotationNumber);

		JPanel landedAtWarehouseDatePanel = new JPanel();
		landedAtWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		landedAtWarehouseDatePanel.add(landedAtWarehouseDate);

		JPanel wholeCasesPanel = new JPanel();
		wholeCasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesPanel.add(wholeCases);

		JPanel looseBottlesPanel = new JPanel();
		looseBottlesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesPanel.add(looseBottles);

		JPanel labelsPanel = new JPanel();
		// Labels and fields sit in two five-row grids side by side, so each label lines up with
		// its field.
		labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		labelsPanel.add(new JLabel("Old rotation number: "));
		labelsPanel.add(new JLabel("New rotation number: "));
		labelsPanel.add(new JLabel("Landed date: "));
		labelsPanel.add(new JLabel("Number of cases: "));
		labelsPanel.add(new JLabel("Number of bottles: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
		fieldsPanel.add(oldRotationNumberPanel);
		fieldsPanel.add(rotationNumberPanel);
		fieldsPanel.add(landedAtWarehouseDatePanel);
		fieldsPanel.add(wholeCasesPanel);
		fieldsPanel.add(looseBottlesPanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 35));

		JPanel dutyPaidPanel = new JPanel();
		dutyPaidPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dutyPaidPanel.add(dutyPaid);
		dutyPaidPanel.add(new JLabel("             "));
		dutyPaidPanel.add(reLandedDutyAmount);

		JPanel createCreditNotePanel = new JPanel();
		createCreditNotePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		createCreditNotePanel.add(createCreditNote);
		createCreditNotePanel.add(exportToSage);

		Box detailsBox = Box.createVerticalBox();
		detailsBox.add(detailsPanel);
		detailsBox.add(dutyPaidPanel);
		detailsBox.add(createCreditNotePanel);

		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		// The details box and the Okay button share one GridBag row, both anchored to the top,
		// with the button inset to the right.
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(detailsBox, constraints);	dialogPanel.add(detailsBox);
		constraints.insets = new Insets(3, 10, 0, 0);
		layout.setConstraints(okay, constraints);			dialogPanel.add(okay);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

		// Add the panel to the dialog
		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);

		// Resize the dialog according to its contents
		dialog.pack();

		// Make sure that the dialog is not off of the end of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so clamping it only changes the position worked out below, not
		// the dialog's size.
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) {
			// A dialog taller than the screen is positioned as though it were half the screen's
			// height.
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// Blocks here until Okay disposes the dialog or the user closes it, because the dialog is
		// modal.
		dialog.setVisible(true);

	} // reLandStock
	

	/**
	 * Puts the re-landed quantity into stock as a new item under the original item's stock,
	 * purchase order and purchase order item, and adds it to the master stock. It then records
	 * history and an audit entry, optionally raises a one-line credit note, updates the sales
	 * order row's re-landed figures, saves the row and the parent order, and commits. Any failure
	 * rolls back and is rethrown.
	 */
	private void reLandStock (int salesOrderItemID, long origStockItemID,
							long productID, String rotationNumber,
							DateField landedAtWarehouseDate,
							int wholeCases, int looseBottles,
							String dutyPaid, float reLandedDutyAmount,
							boolean createCreditNote, boolean exportToSage)
	throws Exception
	{
		long stockID = 0L;
		long purchaseOrderID = 0L;
		int purchaseOrderItemID = 0;
		int bottlesPerCase = 0;
		int casesPerPallet = 0;
		float volumeOfLiquid = 0F;
		int totalBottles = 0;
		long supplierID = 0L;
		float caseVolume = 0F;
		float warehouseRHAndDCost = 0F;
		int warehouseRHAndDPerCaseOrPallette = 0;
		float halfRateVolume = 0F;

		// The handling charge uses Params' global amount format, not the shared order format, so
		// it carries no order currency symbol.
		LightAmountField RHAndDCost = new LightAmountField ();
		RHAndDCost.setAmountFormat (Params.amountFormat);
		String cmd;
		ResultSet rs;
		
		// The rotation is escaped and quoted once here and inserted as a literal.
		rotationNumber = "'" + StringManager.SQLStringFormat (rotationNumber) + "'";
	
		LightDateField today = new LightDateField ();
		today.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		today.setDate (Params.getCurrentDate());

		try
		{
			cmd = " select BottlesPerCase," +
				  "\t     CasesPerPalletOutbound," +
				  "        VolumeOfLiquid," +
				  "        SupplierID" +
				  " from   tblProduct" +
				  " where  ID = " + productID;

			rs = Params.db_statement.executeQuery (cmd);

			if (rs.next())
			{
				bottlesPerCase = rs.getInt (1);
				casesPerPallet = rs.getInt (2);
				volumeOfLiquid = rs.getFloat (3);
				supplierID = rs.getLong (4);
			}
			
			rs.close ();
			
			// Example: 2 cases and 3 bottles at 12 per case give 27 bottles. A case of 12 bottles
			// of 0.75 has a volume of 9.
			totalBottles = wholeCases * bottlesPerCase + looseBottles;
			caseVolume = volumeOfLiquid * bottlesPerCase;

			// The new item copies its stock, purchase order and purchase order item from the
			// original stock item, so it sits in the same master stock row.
			cmd = " select StockID," +
				  "\t     PurchaseOrderID," +
				  "\t     PurchaseOrderItemID" +
				  " from   tblStockItem" +
				  " where  ID = " + origStockItemID;

			rs = Params.db_statement.executeQuery (cmd);

			if (rs.next())
			{
				stockID = rs.getLong (1);
				purchaseOrderID = rs.getLong (2);
				purchaseOrderItemID = rs.getInt (3);
			}
			
			rs.close();
		
			// The warehouse's handling rate in force today. Sorting SupplierID descending puts a
			// rate for this product's supplier ahead of the general rate with 0, then the latest
			// effective date comes first.
			cmd = " select tblWarehouseRHD.Cost," +
				  "        tblWarehouseRHD.CostPer," +
				  "        tblWarehouse.HalfRateVolume" +
				  " from   tblWarehouseRHD," +
				  "        tblWarehouse" +
				  " where  tblWarehouse.ID = tblWarehouseRHD.WarehouseID and" +
				  "    tblWarehouse.ID = " + warehouseID + " and" +
				  "    (tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0 or tblWarehouseRHD.SupplierID = " + supplierID + ") and" +
				  "    tblWarehouseRHD.EffectiveDate <= " +  today.getDBQueryDate()  +
				  " order by tblWarehouseRHD.SupplierID desc, tblWarehouseRHD.EffectiveDate desc";

			rs  = Params.db_statement.executeQuery (cmd);

			if (rs.next())
			{
				warehouseRHAndDCost = rs.getFloat (1);
				warehouseRHAndDPerCaseOrPallette = rs.getInt (2);
				halfRateVolume = rs.getFloat (3);

				// Cases no larger than the warehouse's half-rate volume pay half. Example: 6
				// bottles of 0.75 give 4.5, which is within a half-rate volume of 4.5, so a 2.00
				// rate becomes 1.00.
				if (halfRateVolume != 0F && caseVolume <= halfRateVolume)
					warehouseRHAndDCost = warehouseRHAndDCost * 0.5F;
			}

			rs.close();
		
			// get the stock information.
		
			int stockCases = 0;
			// The master stock figures are captured before the additions below, for the audit
			// entry.
			int stockLooseBottles = 0;
			int stockTotalBottles = 0;
		
			cmd = " select WholeCases," +
				  "\t     LooseBottles," +
				  "\t     TotalBottles" +
				  " from   tblStock" +
				  " where  ID = " + stockID;
		
			ResultSet rs3 = Params.db_statement3.executeQuery (cmd);
		
			if (rs3.next())
			{
				stockCases = rs3.getInt (1);
				stockLooseBottles = rs3.getInt (2);
				stockTotalBottles = rs3.getInt (3);
			}

			rs3.close();
		
			// create the stock item.
		
			long stockItemID = IDGenerator.getID ("tblStockItem", "ID");
		
			// handling charge per case.
			if (warehouseRHAndDPerCaseOrPallette == 1)
				RHAndDCost.setAmount (warehouseRHAndDCost * wholeCases);
		
			// handling charge per pallette.
			if (warehouseRHAndDPerCaseOrPallette == 2)
				RHAndDCost.setAmount (warehouseRHAndDCost * ((float)wholeCases/(float)casesPerPallet));
		
			// The handling cost is the rate times whole cases when CostPer is 1, or times the
			// fraction of pallets when it is 2. Any other value leaves 0. Example: 3.00 per pallet
			// for 30 cases at 60 per pallet gives 1.50. The new item holds the whole re-landed
			// quantity, none of it held, and is not frozen.
			String saveStatement =
			  " insert into tblStockItem" +
			  "\t(ID," +
			  "\t StockID," +
			  "\t PurchaseOrderID," +
			  "\t PurchaseOrderItemID," +
			  "\t RotationNumber," +
			  "\t LandedAtWarehouseDate," +
			  "\t TotalBottlesLanded," +
			  "\t WholeCases," +
			  "\t LooseBottles," +
			  "\t TotalBottles," +
			  "\t RHAndDCost," +
			  "\t DutyPaid," +
			  "    WholeCasesHeld," +
			  "    LooseBottlesHeld," +
			  "    TotalBottlesHeld," +
			  "\t Frozen) values (" +
		
			  stockItemID + "," +
			  stockID + "," +			// FK
			  purchaseOrderID + "," +	// FK
			  purchaseOrderItemID + "," +	// FK
			  rotationNumber + "," +
			  landedAtWarehouseDate.getDBDate() + "," +
			  totalBottles + "," +
			  wholeCases + "," +
			  looseBottles + "," +
			  totalBottles + "," +
			  RHAndDCost.getAmount() + "," +
			  dutyPaid + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  "'F')";
			
			Params.db_statement.executeUpdate (saveStatement);

			// The master stock grows by the same quantities as the new item, added inside SQL.
			saveStatement =
			  " update tblStock" +
			  " set    WholeCases = WholeCases + " + wholeCases + "," +
			  "\t     LooseBottles = LooseBottles + " + looseBottles + "," +
			  "\t     TotalBottles = TotalBottles + " + totalBottles +
			  " where  ID = " + stockID;
		
			Params.db_statement.executeUpdate (saveStatement);
		
			// Links the new stock item to this sales order and item, with the cases and bottles
			// re-landed.
			saveStatement =
			  " insert into tblReLandedHistory" +
			  "   (SalesOrderID," +
			  "    SalesOrderItemID," +
			  "    ReLandedStockItemID," +
			  "    CasesReLanded," +
			  "    BottlesReLanded)" +
			  " values" +
			  " (" +
			  salesOrderID + "," +
			  salesOrderItemID + "," +
			  stockItemID + "," +
			  wholeCases + "," +
			  looseBottles +
			  ")";
		
			Params.db_statement.executeUpdate (saveStatement);

			// get the new stock values.

			int stockItemCasesNew = 0;
			int stockItemLooseBottlesNew = 0;
			int stockItemTotalBottlesNew = 0;

			int stockCasesNew = 0;
			int stockLooseBottlesNew = 0;
			int stockTotalBottlesNew = 0;

			// The new figures are re-read after the insert and update, for the audit entry.
			cmd = " select tblStockItem.WholeCases," +
				  "\t     tblStockItem.LooseBottles," +
				  "\t     tblStockItem.TotalBottles," +
				  "\t     tblStock.WholeCases," +
				  "\t     tblStock.LooseBottles," +
				  "\t     tblStock.TotalBottles" +
				  " from   tblStockItem," +
				  "\t     tblStock" +
				  " where  tblStock.ID = tblStockItem.StockID and" +
				  "    tblStockItem.ID = " + stockItemID;

			rs3 = Params.db_statement3.executeQuery (cmd);

			if (rs3.next())
			{
				stockItemCasesNew = rs3.getInt (1);
				stockItemLooseBottlesNew = rs3.getInt (2);
				stockItemTotalBottlesNew = rs3.getInt (3);

				stockCasesNew = rs3.getInt (4);
				stockLooseBottlesNew = rs3.getInt (5);
				stockTotalBottlesNew = rs3.getInt (6);
			}

			rs3.close();

			// create the stock audit trail entry.

			long stockAuditTrailID = IDGenerator.getID ("tblStockAuditTrail", "ID");
			LightDateTimeField entryDateTime = new LightDateTimeField();
			entryDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			entryDateTime.setDateTime (Params.getCurrentTime());

			// The stock item's old figures are written as 0 because the item did not exist before.
			// The order fields are also 0 here.
			saveStatement =
			  " insert into tblStockAuditTrail" +
			  "\t(ID," +
			  "\t EntryDateTime," +
			  "\t Description," +
			  "\t StockItemID," +
			  "\t SalesOrderID," +
			  "\t SalesOrderItemID," +
			  "\t StockItemCasesOld," +
			  "\t StockItemLooseBottlesOld," +
			  "\t StockItemTotalBottlesOld," +
			  "\t StockCasesOld," +
			  "\t StockLooseBottlesOld," +
			  "\t StockTotalBottlesOld," +
			  "\t StockItemCasesNew," +
			  "\t StockItemLooseBottlesNew," +
			  "\t StockItemTotalBottlesNew," +
			  "\t StockCasesNew," +
			  "\t StockLooseBottlesNew," +
			  "\t StockTotalBottlesNew) values (" +
			  stockAuditTrailID + "," +
			  entryDateTime.getDBDateTime() + "," +
			  "'Sales order item re-landed'," +
			  stockItemID + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  stockCases + "," +
			  stockLooseBottles + "," +
			  stockTotalBottles + "," +
			  stockItemCasesNew + "," +
			  stockItemLooseBottlesNew + "," +
			  stockItemTotalBottlesNew + "," +
			  stockCasesNew + "," +
			  stockLooseBottlesNew + "," +
			  stockTotalBottlesNew + ")";

			Params.db_statement.executeUpdate (saveStatement);

			// Same finished-date rule as in updateStock: an item holding no bottles is stamped
			// finished today.
			if (stockItemTotalBottlesNew == 0)
			{
				LightDateField finishedDate = new LightDateField();
				finishedDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				finishedDate.setDate (Params.getCurrentDate());

				saveStatement =
				  " update tblStockItem" +
				  " set    FinishedDate = " + finishedDate.getDBDate() +
				  " where  ID = " + stockItemID;

				Params.db_statement.executeUpdate (saveStatement);
			}

			// create the credit note if required.

			if (createCreditNote)
			{
				long creditNoteID = IDGenerator.getID ("tblCreditNote", "ID");
				String creditNoteNumber = "CN" + getSalesOrderNumber(); // credit notes have the same number as the sales order with CN appended at the start.

				// The number is escaped and quoted as an SQL literal.
				if ( creditNoteNumber != null)
				creditNoteNumber =
					"'" + StringManager.SQLStringFormat (creditNoteNumber) + "'";

				LightDateField creditNoteRaisedDate = new LightDateField ();
				creditNoteRaisedDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

				try
				{	creditNoteRaisedDate.setDate (Params.getCurrentDate());	}
				catch (Exception e)
				{}

				// A null reference becomes SQL NULL in the insert. Other text is escaped and
				// quoted.
				String customerReference = getCustomerReference();
				
				if (customerReference != null)
				customerReference = "'" + StringManager.SQLStringFormat (customerReference) + "'";
				
				try
				{	amountFormat.setCurrencySymbol (getCurrencySymbol());	}
				catch (Exception e)
				{}

				LightAmountField unitPrice = new LightAmountField();
				unitPrice.setAmountFormat (amountFormat);

				LightAmountField unitDuty = new LightAmountField();
				unitDuty.setAmountFormat (amountFormat);
				
				// Both start at 0, so a cell that fails to parse is credited at 0.
				unitPrice.setAmount (0.0);
				unitDuty.setAmount (0.0);

				// The credit uses the displayed case price, so a free-of-charge row is credited at
				// 0. The duty comes from the duty element column.
				try
				{	unitPrice.setAmount ((String) salesOrderItemModel.getValueAt (selectedRow, 5));	}
				catch (Exception e)
				{}

				try
				{  unitDuty.setAmount ((String) salesOrderItemModel.getValueAt (selectedRow, 7));  }
				catch (Exception e)
				{}

				int casesCredited = wholeCases;
				int bottlesCredited = looseBottles;

				// Loose bottles are credited at the case price divided by bottles per case.
				// Example: 2 cases and 3 bottles at 60.00 per case, 12 per case, give 120.00 +
				// 15.00 = 135.00.
				float totalPrice = (float) (casesCredited * unitPrice.getAmount()) +
								   (float) (bottlesCredited * (unitPrice.getAmount() / (float) bottlesPerCase));

				float totalDuty = 0F;

				// Duty is credited only when duty was added to the order, using the same case and
				// bottle split as the price.
				if (addDutyToOrder)
				totalDuty = (float) (casesCredited * unitDuty.getAmount()) +
							(float) (bottlesCredited * (unitDuty.getAmount() / (float) bottlesPerCase));

				// Credit notes raised here carry no distribution charge.
				float distributionCharge = 0F;

				String expToSage = "'F'";
				if (exportToSage)
					expToSage = "'T'";
				
				saveStatement =
					" insert into tblCreditNote" +
					"   (ID," +
					"    CreditNoteNumber," +
					"    RaisedDate," +
					"    WarehouseID," +
					"    CustomerID," +
					"    CustomerReference," +
					"    TotalCreditNotePrice," +
					"    TotalCreditNoteDuty," +
					"    DistributionCharge," +
					"    ExportToSage," +
					"    ExportedToSageFileID)" +
					" values (" +
					creditNoteID + "," +
					creditNoteNumber + "," +
					creditNoteRaisedDate.getDBDate() + "," +
					warehouseID + "," +
					customerID + "," +
					customerReference + "," +
					totalPrice + "," +
					totalDuty + "," +
					distributionCharge + "," +
					expToSage + "," +
					"0" +
					")";

				Params.db_statement.executeUpdate (saveStatement);

				// The credit note always has exactly one item, numbered 1, pointing at the
				// original stock item.
				int creditNoteItemID = 1;

				saveStatement =
					" insert into tblCreditNoteItem" +
					"   (CreditNoteID," +
					"    ItemID," +
					"    ProductID," +
					"    StockItemID," +
					"    UnitPrice," +
					"    UnitDuty," +
					"    CasesCredited," +
					"    BottlesCredited," +
					"    TotalPrice," +
					"    TotalDuty)" +
					" values (" +
					creditNoteID + "," +
					creditNoteItemID + "," +
					productID + "," +
					origStockItemID + "," +
					unitPrice.getAmount() + "," +
					unitDuty.getAmount() + "," +
					casesCredited + "," +
					bottlesCredited + "," +
					totalPrice + "," +
					totalDuty + ")";
				
				Params.db_statement.executeUpdate (saveStatement);

				// update the customer last transaction date.

				if (!creditNoteRaisedDate.getText().equals (""))
				{
					// The customer's LastTransactionDate moves forward only when it is empty or
					// earlier than the credit note date.
					LightDateField lastTransactionDate = new LightDateField ();
					lastTransactionDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	
					cmd = " select LastTransactionDate" +
						  " from   tblCustomer" +
						  " where  ID = " + customerID;
					
					rs = Params.db_statement.executeQuery (cmd);
					
					if (rs.next())
						lastTransactionDate.setDate (rs.getDate (1));
					
					rs.close ();
	
					if (lastTransactionDate.getText().equals ("") ||
						lastTransactionDate.getDate().before (creditNoteRaisedDate.getDate()))
					{
						saveStatement =
							" update tblCustomer" +
							" set    LastTransactionDate = " + creditNoteRaisedDate.getDBDate() +
							" where  ID = " + customerID;
						
						Params.db_statement.executeUpdate (saveStatement);		 
					}
				}
			}
				
			// update the sales order item.

			LightNumberField casesOrdered = new LightNumberField ();
			// Net ordered quantities are worked out from the row's cells minus the re-landed
			// quantity.
			LightNumberField bottlesOrdered  = new LightNumberField ();
            LightAmountField totalCasesReLanded = new LightAmountField ();

			try
			{	casesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (selectedRow, 3));	}
			catch (Exception e)
			{}

			try
			{	bottlesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (selectedRow, 4));	}
			catch (Exception e)
			{}

			// calculate the net amount ordered.
			casesOrdered.setNumber (casesOrdered.getNumber() - wholeCases);
		    // Example: 5 cases and 2 bottles, re-landing 1 case and 6 bottles at 12 per case, give
		    // 4 cases and −4 bottles. The loop below then turns that into 3 cases and 8 bottles,
		    // the same 44 bottles.
		    bottlesOrdered.setNumber (bottlesOrdered.getNumber() - looseBottles);

			// check the bottles ordered value.
			if (bottlesOrdered.getNumber() < 0)
			{
				// Each pass borrows one case into bottles, so the bottles end up between 0 and
				// bottlesPerCase − 1 and the total in bottles is unchanged.
				while (bottlesOrdered.getNumber() < 0)
				{
					// add on a full case of bottles and minus
					// 1 from the cases ordered value.
					// this is to ensure that the number of bottles is never negative.
					bottlesOrdered.setNumber (bottlesOrdered.getNumber() + bottlesPerCase);
					casesOrdered.setNumber (casesOrdered.getNumber() - 1);
				}
			}

			// set the re-landed values on the model (sales order item).
			// total bottles.
			int totalBottlesReLanded = ((Integer) salesOrderItemModel.getKeyValueAt (selectedRow, 3)).intValue();
			totalBottlesReLanded += totalBottles;
			salesOrderItemModel.setKeyValueAt (new Integer (totalBottlesReLanded), selectedRow, 3);
			// total re-landed amount.
			float totalReLandedDutyAmount = ((Float) salesOrderItemModel.getKeyValueAt (selectedRow, 4)).floatValue();
			// Key 4 accumulates the re-landed duty amount, which save writes to
			// ReLandedDutyAmount.
			totalReLandedDutyAmount += reLandedDutyAmount;
			salesOrderItemModel.setKeyValueAt (new Float (totalReLandedDutyAmount), selectedRow, 4);
			// total re-landed cases.
			totalCasesReLanded.setAmount ((float) totalBottlesReLanded / (float) bottlesPerCase);
			
			// update the main GUI to reflect the re-landing.
            relandStock = true;

			// subtract the re-landed values from cases and bottles ordered if required.
			if (Params.removeReLandedStockFromSalesOrder == true)
			{
			// Only when Params.removeReLandedStockFromSalesOrder is true are the ordered counts
			// reduced. These writes run with the relandStock flag on, so no stock check is made.
			salesOrderItemModel.setValueAt (casesOrdered.getText(), selectedRow, 3);
			salesOrderItemModel.setValueAt (bottlesOrdered.getText(), selectedRow, 4);
			}

			// set the re-landed values on the GUI.
			// total re-landed cases.
			salesOrderItemModel.setValueAt (totalCasesReLanded.getText(), selectedRow, 13);
            // Cases re-landed has been written to column 13, the total re-landed bottles over
            // bottles per case (18 at 12 per case shows 1.50). Column 13 starts no recalculation
            // in setValueAt.
            relandStock = false;

			// save the sales order item details.
			salesOrderItemModel.save (false);

			// save the sales order details (total values et.) and the order itself.
			saveSalesOrder();
			// One commit covers the new stock, history, audit, credit note, row update and the
			// parent order save.
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			// Any SQL failure rolls back every step of the re-land and is rethrown with its state
			// and code.
			try
			{	Params.db.rollback();	}
			catch (SQLException sql)
			{}
			
			throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			// Other failures, including ones from the parent's save, also roll back and are
			// rethrown unchanged.
			try
			{Params.db.rollback();}
			catch(SQLException sql)
			{}
			
			throw e;
		}
	}


	/**
	 * Builds one vector per selected row, highest row first. Each holds currency symbol, product
	 * ID, stock item ID, order ID, item ID, code, description, rotation, unit price, duty element,
	 * cases and bottles. Throws "No Row Selected" when nothing is selected. Each selected row must
	 * be stored, because key 0 is unboxed.
	 */
	public Vector <Vector <Object > > getRowsToCredit()
	throws Exception
	{
		Vector <Vector <Object > > rowsToCredit = new Vector<Vector<Object>>();
		Vector <Object> rowToCredit;

		int rowID = 0;
		int salesOrderItemID;
		long productID;
		long stockItemID;
		String productCode;
		String productDescription;
		String rotationNumber;
		LightAmountField unitPrice;
		LightAmountField unitDuty;
		LightNumberField casesOrdered;
		LightNumberField bottlesOrdered;

		if (salesOrderItemTable.getSelectedRowCount() > 0)
		{
			rowID = salesOrderItemTable.getSelectedRow();

			int [] selectRows = salesOrderItemTable.getSelectedRows();

			// The parsing fields are reused across rows, so a cell that fails to parse keeps the
			// previous row's figure.
			unitPrice = new LightAmountField();
			unitPrice.setAmountFormat (amountFormat);

			unitDuty = new LightAmountField();
			unitDuty.setAmountFormat (amountFormat);

			casesOrdered = new LightNumberField();
			bottlesOrdered = new LightNumberField();

			for (int i = salesOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowID = selectRows [i];

				salesOrderItemID = ((Integer) salesOrderItemModel.getKeyValueAt (rowID, 0)).intValue();
				productID = ((Long) salesOrderItemModel.getKeyValueAt (rowID, 1)).longValue();
				stockItemID = ((Long) salesOrderItemModel.getKeyValueAt (rowID, 2)).longValue();
				productCode = (String) salesOrderItemModel.getValueAt (rowID, 0);
				productDescription	= (String) salesOrderItemModel.getValueAt (rowID, 1);
				rotationNumber = (String) salesOrderItemModel.getValueAt (rowID, 2);

				// Unit price comes from key 6, which setValueAt keeps in step with the case price
				// column and loadRecordSet fills from the saved UnitPrice.
				try
				{	unitPrice.setAmount ((String) salesOrderItemModel.getKeyValueAt (rowID, 6));	}
				catch (Exception e)
				{}

				try
				{	unitDuty.setAmount ((String) salesOrderItemModel.getValueAt (rowID, 7));	}
				catch (Exception e)
				{}

				try
				{	casesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (rowID, 3));	}
				catch (Exception e)
				{}

				try
				{	bottlesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (rowID, 4));	}
				catch (Exception e)
				{}

                rowToCredit = new Vector <Object>();
                // The currency symbol is fetched from the parent for every row, and its exceptions
                // propagate.
                rowToCredit.addElement (getCurrencySymbol());
				rowToCredit.addElement (new Long (productID));
				rowToCredit.addElement (new Long (stockItemID));
				rowToCredit.addElement (new Long (salesOrderID));
				rowToCredit.addElement (new Integer (salesOrderItemID));
				rowToCredit.addElement (productCode);
				rowToCredit.addElement (productDescription);
				rowToCredit.addElement (rotationNumber);
				rowToCredit.addElement (new Float (unitPrice.getAmount()));
				rowToCredit.addElement (new Float (unitDuty.getAmount()));
				rowToCredit.addElement (new Integer (casesOrdered.getNumber()));
				rowToCredit.addElement (new Integer (bottlesOrdered.getNumber()));

				rowsToCredit.addElement (rowToCredit);
			}

			return rowsToCredit;
		}
		else
		{
			throw new Exception ("No Row Selected");
		}
	}
	

	/**
	 * Table model holding two parallel vectors per row. The rows vector has the fifteen display
	 * strings. The keys vector has ten hidden values: 0 item ID, 1 product ID, 2 stock item ID, 3
	 * re-landed bottles, 4 re-landed duty, 5 unit cost, 6 unit price, 7 total cost, 8 total price,
	 * 9 net bottles ordered. modifiedRows lists the row indices that save will write.
	 */
	class SalesOrderItemModel extends AbstractTableModel
	{
		/**
		 * Built by executeQuery and reused unchanged by every paging call, so paging keeps the
		 * sort that was chosen.
		 */
		String query;
		String countQuery;
		/**
		 * Shared cursor field. checkDBRow and getItemID also assign it, each closing its result
		 * before it returns.
		 */
		ResultSet resultSet;
	
		/**
		 * Two-line small HTML headings. Their height is matched by the 32-pixel header set in
		 * setColumnSizes.
		 */
		String [] columnNames =
		{
			"<html><div align=center><small>Product<br>Code</small></div></html>",
			"<html><div align=center><small>Description</small></div></html>",
			"<html><div align=center><small>Rotation</small></div></html>",
			"<html><div align=center><small>Cases<br>Ordered</small></div></html>",
			"<html><div align=center><small>Bottles<br>Ordered</small></div></html>",
			"<html><div align=center><small>Case<br>Price</small></div></html>",
            "<html><div align=center><small>Case<br>Duty</small></div></html>",
            "<html><div align=center><small>Duty<br>Element</small></div></html>",
            "<html><div align=center><small>Total<br>Price</small></div></html>",
            "<html><div align=center><small>Total<br>Duty</small></div></html>",
            "<html><div align=center><small>Duty<br>Element</small></div></html>",
            "<html><div align=center><small>Total Net<br>of Duty</small></div></html>",
            "<html><div align=center><small>Cases<br>Remaining</small></div></html>",
            "<html><div align=center><small>Cases<br>Re-Landed</small></div></html>",
            "<html><div align=center><small>Net Cases<br>Ordered</small></div></html>"
		};

		/**
		 * A row's cells are Strings or null, so display-column reads are cast to String
		 * throughout.
		 */
		Vector <Vector <Object> > rows = new Vector <Vector <Object> >();

		Vector <Vector <Object> > keys = new Vector <Vector <Object> >();

		/**
		 * Indices into rows. addRow and deleteRow shift them so that they keep naming the same
		 * rows when rows move.
		 */
		Vector <Integer> modifiedRows = new Vector <Integer>();

		/**
		 * Set when the cursor runs out while a page loads, which disables forward paging.
		 */
		boolean endOfRecords = false;

		/**
		 * First row of the current page, counted from 1.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Number of query rows read through the end of the current page. A page covering rows 501
		 * to 1000 leaves it at 1000.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total number of items in the order, from the count query. deleteRow lowers it for each
		 * deleted stored row.
		 */
		int numRecords = 0;
		/**
		 * Rows on the current page, needed to step back by exactly one page.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size. At most this many rows are held and shown at once.
		 */
		int numRecordSetRows = 500;

		public SalesOrderItemModel()
		{
		}

    /**
     * Builds the item query and the matching count query for salesOrderID, appends the sort for
     * sortColumn, counts the items, and loads the first page. Left joins keep items whose product
     * or stock item row is missing, with those columns null.
     */
    public void executeQuery() throws Exception {
      String whereClause = null;

      query =
          " select tblSalesOrderItem.ItemID," +
          "\t tblSalesOrderItem.ProductID," +
          "\t tblSalesOrderItem.StockItemID," +
          "\t tblProduct.ProductCode," +
          "\t tblProduct.Description," +
          "\t tblProduct.BottlesPerCase," +
          "\t tblStockItem.RotationNumber," +
          "\t tblSalesOrderItem.CasesOrdered," +
          "\t tblSalesOrderItem.BottlesOrdered," +
          "\t tblSalesOrderItem.UnitCost," +
          "\t tblSalesOrderItem.UnitPrice," +
          "\t tblSalesOrderItem.UnitProductDuty," +
          "\t tblSalesOrderItem.UnitDuty," +
          "\t tblSalesOrderItem.TotalCost," +
          "\t tblSalesOrderItem.TotalPrice," +
          "\t tblSalesOrderItem.TotalProductDuty," +
          "\t tblSalesOrderItem.TotalDuty," +
          "\t tblSalesOrderItem.TotalNetOfDuty," +
          "\t tblStockItem.WholeCases," +
          "\t tblSalesOrderItem.TotalBottlesReLanded," +
          "\t tblSalesOrderItem.NetTotalBottlesOrdered," +
          "\t tblSalesOrderItem.ReLandedDutyAmount" +
          " from" +
          "   (tblSalesOrderItem left join" +
          " tblProduct on" +
          "\t tblProduct.ID = tblSalesOrderItem.ProductID) left join" +
          " tblStockItem on" +
          "\t tblStockItem.ID = tblSalesOrderItem.StockItemID" +
          " where" +
          "\t tblSalesOrderItem.SalesOrderID = " + salesOrderID;

      countQuery =
          " select count(*)" +
          " from" +
          "   (tblSalesOrderItem left join" +
          " tblProduct on" +
          "     tblProduct.ID = tblSalesOrderItem.ProductID) left join" +
          " tblStockItem on" +
          "     tblStockItem.ID = tblSalesOrderItem.StockItemID" +
          " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;

      // Exactly one ORDER BY is appended for sortColumn 0 to 14. Any other value leaves the query
      // unsorted.
      if(sortColumn == 0) query += " order by tblProduct.ProductCode " + sortDirection;
      if(sortColumn == 1) query += " order by tblProduct.Description " + sortDirection;
      if(sortColumn == 2) query += " order by tblStockItem.RotationNumber " + sortDirection;
      if(sortColumn == 3) query += " order by tblSalesOrderItem.CasesOrdered " + sortDirection;
      if(sortColumn == 4) query += " order by tblSalesOrderItem.BottlesOrdered " + sortDirection;
      if(sortColumn == 5) query += " order by tblSalesOrderItem.UnitPrice " + sortDirection;
      if(sortColumn == 6) query += " order by tblSalesOrderItem.UnitProductDuty " + sortDirection;
      if(sortColumn == 7) query += " order by tblSalesOrderItem.UnitDuty " + sortDirection;
      if(sortColumn == 8) query += " order by tblSalesOrderItem.TotalPrice " + sortDirection;
      if(sortColumn == 9) query += " order by tblSalesOrderItem.TotalProductDuty " + sortDirection;
      if(sortColumn == 10) query += " order by tblSalesOrderItem.TotalDuty " + sortDirection;
      if(sortColumn == 11) query += " order by tblSalesOrderItem.TotalNetOfDuty " + sortDirection;
      if(sortColumn == 12) query += " order by tblStockItem.WholeCases " + sortDirection;
      if(sortColumn == 13) query += " order by tblSalesOrderItem.TotalBottlesReLanded " + sortDirection;
      if(sortColumn == 14) query += " order by tblSalesOrderItem.NetTotalBottlesOrdered " + sortDirection;

      try {
        // A count failure is shown but loading continues, with numRecords keeping its previous
        // value.
        getNumRecords();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame,
                                      ex.getMessage(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }

      // Resetting the paging state makes nextRecordSet read from the first row with no skip.
      firstRecordSetRow = 1;
      lastRecordSetRow  = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
    }

    /**
     * Stores the total item count for the order in numRecords. A missing result row leaves it
     * unchanged.
     */
    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if(resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }
    }

    /**
     * Loads the page after the current one. The whole query is run again, the cursor steps past
     * the lastRecordSetRow rows already shown, and up to numRecordSetRows more are read. Example:
     * after rows 1 to 500 it skips 500, leaves firstRecordSetRow at 501 and ends with
     * lastRecordSetRow at 1000 or less. Rows, keys and modified rows are replaced, so unsaved
     * edits on the old page are lost.
     */
    public void nextRecordSet() throws Exception {
      // Once the end has been reached, forward paging does nothing and the current page stays as
      // it is.
      if(endOfRecords) return;

      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }

      // skip the rows already shown in earlier record sets
      if(lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        // Each pass moves the cursor one row. Counting firstRecordSetRow up from 1 leaves it one
        // past the skipped rows, which is the first row of the new page.
        while(firstRecordSetRow <= lastRecordSetRow) {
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

      // The cursor is closed here after loading, including after the look-ahead read in
      // loadRecordSet.
      resultSet.close();
    }

    /**
     * Loads the page before the current one by running the query again and skipping to that page's
     * start. Example: showing rows 1001 to 1250 (lastRecordSetRow 1250, 250 on the page), it skips
     * 1250 − (250 + 500) = 500 rows, sets firstRecordSetRow to 501 and lastRecordSetRow to 500,
     * and loading brings it back to 1000.
     */
    public void previousRecordSet() throws Exception {
      // On the first page there is nothing earlier to load.
      if(firstRecordSetRow == 1) return;

      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }

      // step back over the current set and the set before it
      if(firstRecordSetRow > 1) {
        // Moving backwards means at least one page follows, so the end flag is cleared.
        endOfRecords = false;
        firstRecordSetRow = 1;
        while(firstRecordSetRow <=
            (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow is reduced by the current page plus one full page, so the rows loaded
        // next bring it back to the end of the previous page.
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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
     * Reads up to one page from the current cursor position into rows and keys, formatting amounts
     * with the shared format and quantities with number fields. Then it fires a full table change
     * and updates the record label.
     */
    private void loadRecordSet() throws Exception {
      try {
        // The symbol is refreshed first so that every amount on the page carries the current
        // currency.
        amountFormat.setCurrencySymbol(getCurrencySymbol());
      }
      catch (Exception ex) {}

      LightAmountField unitCost = new LightAmountField();
      unitCost.setAmountFormat(amountFormat);
      LightAmountField unitPrice = new LightAmountField();
      unitPrice.setAmountFormat(amountFormat);
      LightAmountField unitProductDuty = new LightAmountField();
      unitProductDuty.setAmountFormat(amountFormat);
      LightAmountField unitDuty = new LightAmountField();
      unitDuty.setAmountFormat(amountFormat);
      LightNumberField casesOrdered = new LightNumberField();
      LightNumberField bottlesOrdered = new LightNumberField();
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat(amountFormat);
      LightAmountField totalPrice = new LightAmountField();
      totalPrice.setAmountFormat(amountFormat);
      LightAmountField totalProductDuty = new LightAmountField();
      totalProductDuty.setAmountFormat(amountFormat);
      LightAmountField totalDuty = new LightAmountField();
      totalDuty.setAmountFormat(amountFormat);
      LightAmountField totalNetOfDuty = new LightAmountField();
      totalNetOfDuty.setAmountFormat(amountFormat);
      LightNumberField casesRemaining = new LightNumberField();
      LightAmountField casesReLanded = new LightAmountField();
      LightAmountField netCasesOrdered = new LightAmountField();

      // Counted again for each page. lastRecordSetRow keeps growing from where the skip left it.
      numCurrentSetRows = 0;
      // At most numRecordSetRows rows are read per page; endOfRecords is set when the cursor
      // runs out before the page is full, or when no row follows a full page.
      for(int i=0; i < numRecordSetRows; i++) {
        if(!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        int itemID = resultSet.getInt(1);
        long productID = resultSet.getLong(2);
        long stockItemID = resultSet.getLong(3);
        String productCode = resultSet.getString(4);
        String productDescription = resultSet.getString(5);
        int bottlesPerCase = resultSet.getInt(6);
        String rotationNumber = resultSet.getString(7);
        casesOrdered.setNumber(resultSet.getInt(8));
        bottlesOrdered.setNumber(resultSet.getInt(9));
        unitCost.setAmount(resultSet.getDouble(10));
        unitPrice.setAmount(resultSet.getDouble(11));
        unitProductDuty.setAmount(resultSet.getDouble(12));
        unitDuty.setAmount(resultSet.getDouble(13));
        totalCost.setAmount(resultSet.getDouble(14));
        totalPrice.setAmount(resultSet.getDouble(15));
        totalProductDuty.setAmount(resultSet.getDouble(16));
        totalDuty.setAmount(resultSet.getDouble(17));
        totalNetOfDuty.setAmount(resultSet.getDouble(18));
        casesRemaining.setNumber(resultSet.getInt(19));
        int totalBottlesReLanded = resultSet.getInt(20);
        int netTotalBottlesOrdered = resultSet.getInt(21);
        float reLandedDutyAmount = resultSet.getFloat(22);
        // Code, description and rotation are trimmed, since fixed-width text columns can come back
        // padded.
        if(productCode != null) productCode = productCode.trim();
        if(productDescription != null) productDescription = productDescription.trim();
        if(rotationNumber != null) rotationNumber = rotationNumber.trim();
        // Re-landed and net figures are stored in bottles and shown as cases. Example: 30 bottles
        // at 12 per case show as 2.50.
        casesReLanded.setAmount((float)totalBottlesReLanded/bottlesPerCase);
        netCasesOrdered.setAmount( (((float)netTotalBottlesOrdered)/bottlesPerCase));

        Vector<Object> newRow = new Vector<>();
        newRow.addElement(productCode);
        newRow.addElement(productDescription);
        newRow.addElement(rotationNumber);
        newRow.addElement(casesOrdered.getText());
        newRow.addElement(bottlesOrdered.getText());
        newRow.addElement(unitPrice.getText());
        newRow.addElement(unitProductDuty.getText());
        newRow.addElement(unitDuty.getText());
        newRow.addElement(totalPrice.getText());
        newRow.addElement(totalProductDuty.getText());
        newRow.addElement(totalDuty.getText());
        newRow.addElement(totalNetOfDuty.getText());
        newRow.addElement(casesRemaining.getText());
        newRow.addElement(casesReLanded.getText());
        newRow.addElement(netCasesOrdered.getText());
        rows.addElement(newRow);

        // Keys 3 and 9 are stored as Integer and key 4 as Float, matching the casts that save,
        // calculateNetCasesOrdered and the re-land worker use.
        Vector<Object> newKey = new Vector<>();
        newKey.addElement(new Integer(itemID));
        newKey.addElement(new Long(productID));
        newKey.addElement(new Long(stockItemID));
        newKey.addElement(new Integer(totalBottlesReLanded));
        newKey.addElement(new Float(reLandedDutyAmount));
        newKey.addElement(unitCost.getText());
        newKey.addElement(unitPrice.getText());
        newKey.addElement(totalCost.getText());
        newKey.addElement(totalPrice.getText());
        newKey.addElement(new Integer(netTotalBottlesOrdered));

        keys.addElement(newKey);
        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // A full page reads one extra row to find out whether more exist. The row is not kept,
      // because each page runs the query again and skips from the start.
      if(!endOfRecords && !resultSet.next()) {
        endOfRecords = true;
      }
      try {
        // A null event makes the JTable recreate its columns and clear its selection, so callers
        // re-apply column settings and reselect afterwards.
        fireTableChanged(null);
      }
      catch (Exception ex) {}
      // The "of" figure is numRecords, the total number of items, returned by getNumRecordSetRows.
      navigateLabel.setText("Records " + getFirstRecordSetRow() +
                               " to " + getLastRecordSetRow() +
                               " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Empties rows, keys and modifications and fires a full table change. Paging counters and
     * endOfRecords are left as they are.
     */
    public void clear() {
      rows = new Vector<>();
      keys = new Vector<>();
      modifiedRows = new Vector<>();
      try {
        fireTableChanged(null);
      }
      catch (Exception ex) {}
    }

    /**
     * Inserts a blank row at rowId with fifteen null cells and ten null keys, and marks it
     * modified. Modified indices at or after rowId move up one so they still name the same rows.
     * Example: {2, 5} with an insert at 3 becomes {2, 6, 3}.
     */
    public void addRow(int rowId) {
      for(int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if(row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }

      Vector<Object> newRow = new Vector<>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      // The same index goes into both vectors, so the display row and the key row stay aligned.
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<>();
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      // The row is added to modifiedRows only if it is not already there, which keeps save from
      // writing a row twice.
      if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }
      try {
        fireTableChanged(null);
      }
      catch (Exception ex) {}
    }

    /**
     * Removes a row. For a stored row it reads the saved quantities (not the possibly edited
     * cells), deletes the item's accruals and the item, returns that quantity to stock, takes it
     * out of porterage stock when porterage is on, and lowers the paging counts. An unsaved row is
     * only removed from the model. Then the modified indices are shifted, the row is removed and
     * totals are recalculated. No commit is made here.
     */
    public void deleteRow(int rowId) throws Exception {
      try {
        if(checkDBRow(rowId)) {
          int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
          long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
          long stockItemID = ((Long)getKeyValueAt(rowId, 2)).longValue();
          LightNumberField casesOrdered = new LightNumberField();
          LightNumberField bottlesOrdered = new LightNumberField();

          // The quantities come from the database, because they are what updateStock took from
          // stock when the row was last saved.
          String query =
              " select CasesOrdered," +
              "\t     BottlesOrdered" +
              " from   tblSalesOrderItem" +
              " where  SalesOrderID = " + salesOrderID +
              " and    ItemID = " + itemID;
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next()) {
            casesOrdered.setNumber(resultSet.getInt(1));
            bottlesOrdered.setNumber(resultSet.getInt(2));
          }
          resultSet.close();

          String delete = " delete from tblSalesOrderItemAccrual" +
                          " where  SalesOrderID = " + salesOrderID +
                          " and    ItemID = " + itemID;
          Params.db_statement.executeUpdate(delete);

          delete = " delete from tblSalesOrderItem" +
                          " where  SalesOrderID = " + salesOrderID +
                          " and    ItemID = " + itemID;
          Params.db_statement.executeUpdate(delete);

          // Negative quantities make updateStock put the saved order back into the stock item and
          // the master stock, with an audit entry.
          updateStock(parentFrame,
                      stockItemID, productID,
                      salesOrderID,
                      itemID,
                      casesOrdered.getNumber() * -1,
                      bottlesOrdered.getNumber() * -1,
                      "Sales order item deleted");
          if(getPorterage()) {
            updatePorterageStock(productID,
                                 customerID,
                                 casesOrdered.getNumber() * -1,
                                 bottlesOrdered.getNumber() * -1);
          }
          // Keeps the paging counters and the label's totals in line with the database after a
          // stored row is deleted.
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;

        }

      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                            " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex) {
        throw ex;
      }
      // The deleted row leaves modifiedRows, and every index above it moves down one. Example: {1,
      // 4, 6} after deleting row 4 becomes {1, 5}.
      if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        modifiedRows.remove(new Integer(rowId));
      }
      for(int i = 0; i < modifiedRows.size(); i++) {
        int row = modifiedRows.elementAt(i).intValue();
        if(row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // A row-deletion event, unlike the null event elsewhere, lets the JTable keep its columns,
      // renderers and editors.
      fireTableRowsDeleted(rowId, rowId);
      // The order totals are recalculated from the remaining rows and pushed to the parent.
      calculateTotalAmounts();
    }

        /**
         * Writes every modified row. Required cells are checked, entered values parsed, and the
         * standard, distribution, margin adjustment, product, shipping, handling, rent and
         * additional costs worked out. The item is then updated, or inserted with the next ItemID;
         * stock moves by the change when updateStock is true, and the item's accruals are
         * refreshed. The first failure is thrown with earlier rows already written and
         * modifiedRows unchanged.
         */
        public void save(boolean updateStock) throws Exception {

            try {
                amountFormat.setCurrencySymbol(getCurrencySymbol());
            } catch (Exception currEx) {
            }

            // These fields are created once and reused for every modified row.
            LightAmountField unitCost = new LightAmountField();
            unitCost.setAmountFormat(amountFormat);
            LightAmountField unitPrice = new LightAmountField();
            unitPrice.setAmountFormat(amountFormat);
            LightAmountField unitProductDuty = new LightAmountField();
            unitProductDuty.setAmountFormat(amountFormat);
            LightAmountField unitDuty = new LightAmountField();
            unitDuty.setAmountFormat(amountFormat);
            LightNumberField origCasesOrdered = new LightNumberField();
            LightNumberField origBottlesOrdered = new LightNumberField();
            LightNumberField casesOrdered = new LightNumberField();
            LightNumberField bottlesOrdered = new LightNumberField();
            LightAmountField totalCost = new LightAmountField();
            totalCost.setAmountFormat(amountFormat);
            LightAmountField totalPrice = new LightAmountField();
            totalPrice.setAmountFormat(amountFormat);
            LightAmountField totalProductDuty = new LightAmountField();
            totalProductDuty.setAmountFormat(amountFormat);
            LightAmountField totalDuty = new LightAmountField();
            totalDuty.setAmountFormat(amountFormat);
            LightAmountField totalNetOfDuty = new LightAmountField();
            totalNetOfDuty.setAmountFormat(amountFormat);
            LightNumberField casesRemaining = new LightNumberField();
            LightDateField deliveryReportDate = new LightDateField();
            deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            // Costs are dated by the delivery report date when the parent has one, otherwise by
            // the order placed date.
            if (getDeliveryReportDate() != null && !getDeliveryReportDate().equals("")) {
                deliveryReportDate.setDate(getDeliveryReportDate());
            } else {
                deliveryReportDate.setDate(getOrderPlacedDate());
            }

            String saveStatement = "";
            long stockItemID, productID;
            int totalBottlesReLanded, netTotalBottlesOrdered;;
            float reLandedDutyAmount;
            int i, rowID;
            // Rows are written in the order they entered modifiedRows, not in table order.
            for (i = 0; i < modifiedRows.size(); i++) {
                rowID = modifiedRows.elementAt(i).intValue();
// Sanity checks
                if (((String) (getValueAt(rowID, 0))) == null || ((String) (getValueAt(rowID, 0))).equals("")) {
                    throw new Exception("Please select a product");
                }
                if (((String) (getValueAt(rowID, 5))) == null || ((String) (getValueAt(rowID, 5))).equals("")) {
                    throw new Exception("Please enter a case unit price");
                }
                // Required on every row: a product code, a case price, cases or bottles, and a
                // total price. Duty element and total duty are required only when duty is added.
                // Empty means null or the empty string.
                if (addDutyToOrder) {
                    if (((String) (getValueAt(rowID, 7))) == null || ((String) (getValueAt(rowID, 7))).equals("")) {
                        throw new Exception("Please enter a case duty price");
                    }
                }
                if ((((String) (getValueAt(rowID, 3))) == null || ((String) (getValueAt(rowID, 3))).equals("")) && (((String) (getValueAt(rowID, 4))) == null || ((String) (getValueAt(rowID, 4))).equals(""))) {
                    throw new Exception("Please enter a number of cases and/or bottles ordered");
                }
                if (((String) (getValueAt(rowID, 8))) == null || ((String) (getValueAt(rowID, 8))).equals("")) {
                    throw new Exception("Please enter a total item price");
                }
                if (addDutyToOrder) {
                    if (((String) (getValueAt(rowID, 10))) == null || ((String) (getValueAt(rowID, 10))).equals("")) {
                        throw new Exception("Please enter a total item duty");
                    }
                }
                // Product and stock item keys must be set, which selectProduct or a load does. The
                // casts fail on a row missing them.
                productID = ((Long) (getKeyValueAt(rowID, 1))).longValue();
                stockItemID = ((Long) (getKeyValueAt(rowID, 2))).longValue();
                // Re-landed keys are null on rows added this session, so they count as 0.
                if (getKeyValueAt(rowID, 3) != null) { //totalBottlesReLanded
                    totalBottlesReLanded = ((Integer) getKeyValueAt(rowID, 3)).intValue();
                } else {
                    totalBottlesReLanded = 0;
                }
                if (getKeyValueAt(rowID, 4) != null) { //reLandedDutyAmount
                    reLandedDutyAmount = ((Float) getKeyValueAt(rowID, 4)).floatValue();
                } else {
                    reLandedDutyAmount = 0;
                }
                if (getKeyValueAt(rowID, 9) != null) { //netTotalBottlesOrdered
                    netTotalBottlesOrdered = ((Integer) getKeyValueAt(rowID, 9)).intValue();
                } else {
                    netTotalBottlesOrdered = 0;
                }
// Initialise some values
                casesRemaining.setNumber(0);
                // Each of these fields is zeroed for every row, so a cell that fails to parse is
                // saved as 0 rather than as the previous row's value.
                unitPrice.setAmount(0.0);
                unitProductDuty.setAmount(0.0);
                unitDuty.setAmount(0.0);
                casesOrdered.setNumber(0);
                bottlesOrdered.setNumber(0);
                totalPrice.setAmount(0.0);
                totalProductDuty.setAmount(0.0);
                totalDuty.setAmount(0.0);
                totalNetOfDuty.setAmount(0.0);
// Get the values entered
                try {
                    casesRemaining.setNumber((String) (getValueAt(rowID, 12)));
                } catch (Exception ex) {
                }
                try {
                    // Unit cost, unit price, total cost and total price come from keys 5 to 8. The
                    // others come from the display columns.
                    unitCost.setAmount((String) (getKeyValueAt(rowID, 5)));
                } catch (Exception ex) {
                }
                try {
                    unitPrice.setAmount((String) (getKeyValueAt(rowID, 6)));
                } catch (Exception ex) {
                }
                try {
                    unitProductDuty.setAmount((String) (getValueAt(rowID, 6)));
                } catch (Exception ex) {
                }
                try {
                    unitDuty.setAmount((String) (getValueAt(rowID, 7)));
                } catch (Exception ex) {
                }
                try {
                    casesOrdered.setNumber((String) (getValueAt(rowID, 3)));
                } catch (Exception ex) {
                }
                try {
                    bottlesOrdered.setNumber((String) (getValueAt(rowID, 4)));
                } catch (Exception ex) {
                }
                try {
                    totalCost.setAmount((String) (getKeyValueAt(rowID, 7)));
                } catch (Exception ex) {
                }
                try {
                    totalPrice.setAmount((String) (getKeyValueAt(rowID, 8)));
                } catch (Exception ex) {
                }
                try {
                    totalProductDuty.setAmount((String) (getValueAt(rowID, 9)));
                } catch (Exception ex) {
                }
                try {
                    totalDuty.setAmount((String) (getValueAt(rowID, 10)));
                } catch (Exception ex) {
                }
                try {
                    totalNetOfDuty.setAmount((String) (getValueAt(rowID, 11)));
                } catch (Exception ex) {
                }
// Get the HSL standard costs
                int supplierCurrencyID = 0;
                long supplierID = 0;
                long purchaseOrderID = 0;
                long shippingCompanyID = 0;
                float purchaseOrderTransportCost = 0.0f;
                float stockItemRHAndDCost = 0.0f;
                float purchaseOrderItemUnitCost = 0.0f;
                float volumeOfLiquid = 0.0f;
                float halfRateVolume = 0.0f;
                int bottlesPerCase = 0;
                int stockItemTotalBottlesLanded = 0;
                int purchaseOrderTotalNumCases = 0; // total cases on purchase order
                // The supplier exchange rate defaults to 1.0, so a currency with no rate row
                // converts one for one.
                float supplierExchangeRate = 1.0f;
// Get bottles per case, volume of liquid and supplier ID from the product record
                String query = " select BottlesPerCase, "
                        + "       VolumeOfLiquid,"
                        + "\t SupplierID from   tblProduct where  ID = " + productID;
                // Bottles per case, liquid volume and supplier come from the product row. A
                // missing row leaves zeros.
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        bottlesPerCase = resultSet.getInt(1);
                        volumeOfLiquid = resultSet.getFloat(2);
                        supplierID = resultSet.getLong(3);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get various details from the purchase order and stock item records
                query = " select tblPurchaseOrder.ID, "
                        + "       tblPurchaseOrder.ShippingCompanyID, "
                        + "       tblPurchaseOrderItem.UnitCost,"
                        + "\t tblSupplier.CurrencyID,"
                        + "\t tblPurchaseOrder.TransportCostGBP,"
                        + "\t tblStockItem.RHAndDCost,"
                        + "\t tblStockItem.TotalBottlesLanded,"
                        + "        tblWarehouse.HalfRateVolume"
                        + " from   (((tblStockItem left join tblPurchaseOrderItem on "
                        + "    tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and"
                        + "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on "
                        + "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join "
                        + "tblSupplier on "
                        + "    tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on "
                        + "    tblWarehouse.ID = tblPurchaseOrder.WarehouseID"
                        + " where  tblStockItem.ID = " + stockItemID;
                // The stock item is joined to its purchase order item, purchase order, supplier
                // and warehouse with left joins. A stock item without a purchase order still
                // yields a row, and getLong, getInt and getFloat read its SQL NULLs as 0.
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        purchaseOrderID = resultSet.getLong(1);
                        shippingCompanyID = resultSet.getLong(2);
                        purchaseOrderItemUnitCost = resultSet.getFloat(3);
                        supplierCurrencyID = resultSet.getInt(4);
                        purchaseOrderTransportCost = resultSet.getFloat(5);
                        stockItemRHAndDCost = resultSet.getFloat(6);
                        stockItemTotalBottlesLanded = resultSet.getInt(7);
                        halfRateVolume = resultSet.getFloat(8);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the purchase order total number of cases
                query = " select SUM(CasesOrdered) from   tblPurchaseOrderItem where  PurchaseOrderID = " + purchaseOrderID;
                // Total cases on the stock item's purchase order. A purchase order ID of 0 matches
                // no rows, and the NULL sum reads as 0.
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        purchaseOrderTotalNumCases = resultSet.getInt(1);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
                // Order quantity in cases, counting loose bottles as a fraction: 3 cases and 6
                // bottles at 12 per case give 3.5.
                float totalNumCases = casesOrdered.getNumber() + (float) (bottlesOrdered.getNumber()) / bottlesPerCase;
// Get the standard case cost
                float standardCaseCost = (float) (Params.round(Params.getStandardCaseCost(productID, deliveryReportDate, warehouseID), 2));
                // Standard case cost times the cases, rounded to two places: 40.00 × 3.5 gives
                // 140.00.
                float standardTotalCost = (float) (Params.round(standardCaseCost * totalNumCases, 2));
                float averageCaseDistributionCharge = 0;
                // The parent's distribution charge is spread evenly per case over the whole order.
                // With zero cases on the order this stays 0. Example: 50.00 over 20 cases gives
                // 2.50 a case, so 3.5 cases carry 8.75.
                if (getSOTotalNumberOfCases() != 0) {
                    averageCaseDistributionCharge = (float) (Params.round(getDistributionCharge() / getSOTotalNumberOfCases(), 2));
                }
                float averageTotalDistributionCharge = (float) (Params.round(averageCaseDistributionCharge * totalNumCases, 2));
// Get the margin adjustment cost
                float marginAdjustmentCaseCost = (float) (Params.round(Params.getMarginAdjustmentCaseCost(productID, deliveryReportDate, getCurrencyID(), getCurrencyCode()), 2));
                // Margin adjustment per case from Params, for the order currency and costing date,
                // times the cases and rounded.
                float marginAdjustmentTotalCost = (float) (Params.round(marginAdjustmentCaseCost * totalNumCases, 2));
                float productCost = 0.0f;
                float shippingCost = 0.0f;
                float rhdCost = 0.0f;
                float rentCost = 0.0f;
                float additionalCost = 0.0f;
// Get the exchange rate from the tblExchangeRate table
                float warehouseWeeklyStorageCost = 0.0f;
                float additionalCostPerBottle = 0.0f;
                LightDateField effectiveDate = new LightDateField();
                effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                // The exchange rate, storage and additional cost lookups use the order placed
                // date, or today's date, not the delivery report date used above.
                if (getOrderPlacedDate() != null && !getOrderPlacedDate().equals("")) {
                    effectiveDate.setDate(getOrderPlacedDate());
                } else {
                    effectiveDate.setDate(Params.getCurrentDate());
                }
                // The supplier currency's latest rate on or before that date. Only the first row
                // is read.
                query = " select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID + " and    EffectiveDate <= " + effectiveDate.getDBQueryDate() + " order by EffectiveDate desc";
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        supplierExchangeRate = resultSet.getFloat(1);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the warehouse weekly storage cost
                query = " select Cost from   tblWarehouseWeeklyStorage where  WarehouseID = " + warehouseID + " and    (SupplierID is null or SupplierID = 0 or SupplierID = " + supplierID + ") and    EffectiveDate <= " + effectiveDate.getDBQueryDate() + " order by SupplierID desc, EffectiveDate desc";
                // Weekly storage rate in force at the warehouse. As with handling, a rate for this
                // supplier sorts ahead of the general rate with 0.
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        warehouseWeeklyStorageCost = resultSet.getFloat(1);
                        // Check for half storage rate
                        if (halfRateVolume != 0.0f && bottlesPerCase * volumeOfLiquid <= halfRateVolume) {
                            // Cases no larger than the half-rate volume pay half storage, the same
                            // rule the re-land handling charge uses.
                            warehouseWeeklyStorageCost = 0.5f * warehouseWeeklyStorageCost; 
                        }
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the additional cost per bottle
                query = " select SUM(CostPerBottle) from   tblStockItemAdditionalCost where  StockItemID = " + stockItemID + " and    EffectiveDate <= " + effectiveDate.getDBQueryDate();
                // Sums the per-bottle extra costs recorded against the stock item up to that date,
                // then multiplies by the bottles ordered. Example: 0.10 a bottle over 3 cases and
                // 6 bottles at 12 per case (42 bottles) gives 4.20.
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        additionalCostPerBottle = resultSet.getFloat(1);
                        // Multiply the additional cost per bottle by the number of bottles ordered
                        additionalCost = (float) (Params.round(additionalCostPerBottle * (bottlesOrdered.getNumber() + ((float) casesOrdered.getNumber()) * bottlesPerCase), 2));
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the number of weeks in warehouse that this cost will be applied to
                int stockItemWeeksInWarehouse = Params.getWeeksInWarehouse(stockItemID, deliveryReportDate);
                // Purchase cost per case converted by the supplier rate: 10.00 at 1.15 gives
                // 11.50.
                float purchaseOrderUnitCostGBP = purchaseOrderItemUnitCost * supplierExchangeRate;
                // The purchase order's transport cost is spread evenly over its cases: 300.00 over
                // 100 cases gives 3.00 a case.
                float shippingCostPerCase = (float) (Params.round(purchaseOrderTransportCost / purchaseOrderTotalNumCases, 2));
                // Product cost for the ordered quantity, with bottles at the case cost divided by
                // bottles per case. Example: 11.50 × 3 + 11.50 × 6 / 12 gives 40.25.
                productCost = (float) (Params.round(purchaseOrderUnitCostGBP * casesOrdered.getNumber() + purchaseOrderUnitCostGBP * bottlesOrdered.getNumber() / bottlesPerCase, 2));
                // Shipping cost split the same way: 3.00 × 3 + 3.00 × 6 / 12 gives 10.50.
                shippingCost = (float) (Params.round(shippingCostPerCase * casesOrdered.getNumber() + shippingCostPerCase * bottlesOrdered.getNumber() / bottlesPerCase, 2));
                // The stock item's handling cost per bottle landed, times the bottles ordered:
                // 12.00 over 120 bottles landed, times 42, gives 4.20.
                rhdCost = (float) (Params.round(stockItemRHAndDCost / stockItemTotalBottlesLanded * (bottlesOrdered.getNumber() + ((float) casesOrdered.getNumber()) * bottlesPerCase), 2));
                // Rent is the weekly storage rate times the weeks in the warehouse times the
                // cases: 0.20 × 4 × 3.5 gives 2.80.
                rentCost = (float) (Params.round(warehouseWeeklyStorageCost * stockItemWeeksInWarehouse * totalNumCases, 2));
                int itemID = 0;
                try {
                    // A row already in the database is updated. Its saved quantities are read
                    // first so that only the change moves stock.
                    if (checkDBRow(rowID)) { // update existing record
                        itemID = ((Integer) (getKeyValueAt(rowID, 0))).intValue();
// Get the original order quantities
                        query = " select CasesOrdered,\t BottlesOrdered from\t tblSalesOrderItem where\t SalesOrderID = "
                                + salesOrderID + " and\t ItemID = " + itemID;
                        try {
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if (resultSet.next()) {
                                origCasesOrdered.setNumber(resultSet.getInt(1));
                                origBottlesOrdered.setNumber(resultSet.getInt(2));
                            }
                            resultSet.close();
                        } catch (SQLException SQLErr) {
                            throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                        }

                        // Every value is written as a literal. The re-landed figures carry the
                        // keys accumulated by re-landing.
                        saveStatement = (" update tblSalesOrderItem set "
                                + "   UnitCost = "
                                + unitCost.getAmount() + ","
                                + "        UnitPrice = "
                                + unitPrice.getAmount() + ","
                                + "\t UnitProductDuty = "
                                + unitProductDuty.getAmount() + ","
                                + "\t UnitDuty = "
                                + unitDuty.getAmount() + ","
                                + "\t CasesOrdered = "
                                + casesOrdered.getNumber() + ","
                                + "\t BottlesOrdered = "
                                + bottlesOrdered.getNumber() + ","
                                + "\t TotalCost = "
                                + totalCost.getAmount() + ","
                                + "\t TotalPrice = "
                                + totalPrice.getAmount() + ","
                                + "\t TotalProductDuty = "
                                + totalProductDuty.getAmount() + ","
                                + "\t TotalDuty = "
                                + totalDuty.getAmount() + ","
                                + "\t TotalNetOfDuty = "
                                + totalNetOfDuty.getAmount() + ","
                                + "\t CasesRemaining = "
                                + casesRemaining.getNumber() + ","
                                + "\t TotalBottlesReLanded = "
                                + totalBottlesReLanded + ","
                                + "\t ReLandedDutyAmount = "
                                + reLandedDutyAmount + ","
                                + "\t NetTotalBottlesOrdered = "
                                + netTotalBottlesOrdered
                                + ",        StandardCaseCost = "
                                + standardCaseCost
                                + ",        StandardTotalCost = "
                                + standardTotalCost
                                + ",        AverageCaseDistributionCharge = "
                                + averageCaseDistributionCharge
                                + ",        AverageTotalDistributionCharge = "
                                + averageTotalDistributionCharge
                                + ",        MarginAdjustmentCaseCost = "
                                + marginAdjustmentCaseCost
                                + ",        MarginAdjustmentTotalCost = "
                                + marginAdjustmentTotalCost
                                + ",        ProductCost = "
                                + productCost
                                + ",        ShippingCost = "
                                + shippingCost
                                + ",        RHDCost = "
                                + rhdCost
                                + ",        RentCost = "
                                + rentCost
                                + ",        AdditionalCost = "
                                + additionalCost
                                + " where\t SalesOrderID = "
                                + salesOrderID + " and\t ItemID = " + itemID);

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                            // Stock and porterage move by the difference from the saved
                            // quantities. Example: saved 5 cases, now 3, gives −2 cases, so two
                            // cases go back to stock.
                            if (updateStock) {
                                updateStock(parentFrame, stockItemID, productID, salesOrderID, itemID,
                                        casesOrdered.getNumber() - origCasesOrdered.getNumber(), bottlesOrdered.getNumber() - origBottlesOrdered.getNumber(), "Sales order item updated");
                                if (getPorterage()) {
                                    updatePorterageStock(productID, customerID, casesOrdered.getNumber() - origCasesOrdered.getNumber(), bottlesOrdered.getNumber() - origBottlesOrdered.getNumber());
                                }
                            }
                        } catch (SQLException SQLErr) {
                            throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else { // insert new record
// Get the next ID
                        itemID = getItemID();
                        // A new row gets the next ItemID for the order. It is stored in key 0 at
                        // once so that later saves update it instead of inserting it again. Key 3
                        // starts re-landed bottles at 0.
                        setKeyValueAt(new Integer(itemID), rowID, 0);
                        setKeyValueAt(new Integer(0), rowID, 3);

                        // New rows always start with zero re-landed bottles and duty, whatever the
                        // keys held.
                        saveStatement = (" insert into tblSalesOrderItem   ("
                                + "SalesOrderID, "
                                + "   ItemID, "
                                + "   ProductID, "
                                + "   StockItemID, "
                                + "   UnitCost, "
                                + "   UnitPrice, "
                                + "   UnitProductDuty, "
                                + "   UnitDuty, "
                                + "   CasesOrdered, "
                                + "   BottlesOrdered, "
                                + "   TotalCost, "
                                + "   TotalPrice, "
                                + "   TotalProductDuty, "
                                + "   TotalDuty, "
                                + "   TotalNetOfDuty, "
                                + "   CasesRemaining, "
                                + "   TotalBottlesReLanded, "
                                + "   ReLandedDutyAmount, "
                                + "   NetTotalBottlesOrdered, "
                                + "   StandardCaseCost, "
                                + "   StandardTotalCost, "
                                + "   AverageCaseDistributionCharge, "
                                + "   AverageTotalDistributionCharge, "
                                + "   MarginAdjustmentCaseCost, "
                                + "   MarginAdjustmentTotalCost, "
                                + "   ProductCost, "
                                + "   ShippingCost, "
                                + "   RHDCost, "
                                + "   RentCost, "
                                + "   AdditionalCost"
                                + ") values ("
                                + salesOrderID + ","
                                + itemID + ","
                                + productID + ","
                                + stockItemID + ","
                                + unitCost.getAmount() + ","
                                + unitPrice.getAmount() + ","
                                + unitProductDuty.getAmount() + ","
                                + unitDuty.getAmount() + ","
                                + casesOrdered.getNumber() + ","
                                + bottlesOrdered.getNumber() + ","
                                + totalCost.getAmount() + ","
                                + totalPrice.getAmount() + ","
                                + totalProductDuty.getAmount() + ","
                                + totalDuty.getAmount() + ","
                                + totalNetOfDuty.getAmount() + ","
                                + casesRemaining.getNumber() + ","
                                + 0 + "," //totalBottlesReLanded
                                + 0 + "," //reLandedDutyAmount
                                + netTotalBottlesOrdered + ","
                                + standardCaseCost + ","
                                + standardTotalCost + ","
                                + averageCaseDistributionCharge + ","
                                + averageTotalDistributionCharge + ","
                                + marginAdjustmentCaseCost + ","
                                + marginAdjustmentTotalCost + ","
                                + productCost + ","
                                + shippingCost + ","
                                + rhdCost + ","
                                + rentCost + ","
                                + additionalCost
                                + ")");

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                            // A new row takes its whole quantity from stock, plus porterage stock
                            // when porterage is on.
                            if (updateStock) {
                                updateStock(parentFrame, stockItemID, productID, salesOrderID, itemID,
                                        casesOrdered.getNumber(), bottlesOrdered.getNumber(), "Sales order item added");
                                if (getPorterage()) {
                                    updatePorterageStock(productID, customerID, casesOrdered.getNumber(), bottlesOrdered.getNumber());
                                }
                            }
                        } catch (SQLException SQLErr) {
                            throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } //if (checkDBRow(rowID)) else ... if

                    // Update the accruals for this sales order item
                    Accrual.updateSalesOrderItemAccruals(salesOrderID, itemID);

                } catch (Exception ex) {
                    throw ex;
                }
            } // loop over modified rows
            // Cleared only after every modified row has been written. A failure part-way leaves
            // the full list in place for another attempt.
            modifiedRows = new Vector<>();
        } //public void save(boolean updateStock) throws Exception

/**
 *  Checks whether the row exists on the database.
 */
    private boolean checkDBRow( int rowId ) throws Exception
    {

      // True only when key 0 holds an item ID and that item exists for this order. Rows added this
      // session keep a null key 0 until they are saved.
      boolean DBrecord = false;

      if ( ( getKeyValueAt( rowId, 0 ) ) != null )
      {
        int itemID = ((Integer )getKeyValueAt( rowId, 0 ));
        try
        {
          String query = " select 0 from" +
            "   tblSalesOrderItem " +
            "where " +
            " SalesOrderID = " + salesOrderID + " and " +
            "   ItemID = " + itemID;
          // Uses the shared resultSet field, which is closed again before the method returns.
          resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() )
            DBrecord = true;
          resultSet.close();
        }
        catch ( SQLException ex )
        {
          throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
        }
      } // if
      return DBrecord;

    }

/**
 *  Builds an ID for the record.
 */
    private int getItemID() throws Exception
    {

      // The next item number is the order's highest ItemID plus one. An order with no items gives
      // SQL NULL, which reads as 0, so numbering starts at 1.
      int itemID = 0;
      String query = " select max(ItemID) from" +
        "   tblSalesOrderItem " +
        "where " +
        " SalesOrderID = " + salesOrderID;
      try
      {
        resultSet = Params.db_statement.executeQuery( query );
        if ( resultSet.next() )
          itemID = resultSet.getInt( 1 );
        resultSet.close();
      }
      catch ( SQLException ex )
      {
        throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
      }
      itemID++;

      return itemID;

    }

    /**
     * Counted from 1. It is 1 exactly when the first page is shown, which is what the back button
     * tests.
     */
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
     * Returns numRecords, the total item count for the order, which the record label shows as its
     * "of" figure.
     */
    public int getNumRecordSetRows()
    {
      return numRecords;
    }

    /**
     * Read by find and the paging handlers to enable or disable the forward button.
     */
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

    public String getColumnName( int column )
    {
      if ( columnNames[column] != null )
        return columnNames[column];
      else
        return ( "" );
    }

    /**
     * All fifteen columns hold Strings, so the table uses text renderers and editors by default.
     * Any other index reports Object.
     */
    public Class getColumnClass( int column )
    {
      if ( column == 0 )
        return ( String.class );
      else if ( column == 1 )
        return ( String.class );
      else if ( column == 2 )
        return ( String.class );
      else if ( column == 3 )
        return ( String.class );
      else if ( column == 4 )
        return ( String.class );
      else if ( column == 5 )
        return ( String.class );
      else if ( column == 6 )
        return ( String.class );
      else if ( column == 7 )
        return ( String.class );
      else if ( column == 8 )
        return ( String.class );
      else if ( column == 9 )
        return ( String.class );
      else if ( column == 10 )
        return ( String.class );
      else if ( column == 11 )
        return ( String.class );
      else if ( column == 12 )
        return ( String.class );
      else if ( column == 13 )
        return ( String.class );
      else if ( column == 14 )
        return ( String.class );

      return ( Object.class );
    }

    /**
     * Only cases, bottles, case price, duty element, total price and total duty (3, 4, 5, 7, 8,
     * 10) are editable, the same six the Tab handlers cycle through.
     */
    public boolean isCellEditable( int row, int column )
    {
      if ( column == 0 ||
        column == 1 ||
        column == 2 ||
        column == 12 ||
        column == 6 ||
        column == 9 ||
        column == 11 ||
        column == 13 ||
        column == 14 )
        return ( false );
      else
        return ( true );
    }

    /**
     * Returns the stored string or null. Rows added by addRow hold null until they are filled.
     */
    public Object getValueAt( int aRow, int aColumn )
    {
      Vector<Object> row = rows.elementAt( aRow );
      return row.elementAt( aColumn );
    }

    /**
     * Returns the hidden key at that position. The callers cast it to the type documented on the
     * model.
     */
    public Object getKeyValueAt( int aRow, int aColumn )
    {
      Vector<Object> key = keys.elementAt( aRow );
      return key.elementAt( aColumn );
    }

    /**
     * Every edit goes through here. The row is marked modified, amounts (5, 7, 8, 10) and counts
     * (3, 4) are normalised through formatting fields, and input that does not parse is rejected
     * with a message. A changed count is checked against stock first. After storing, unless
     * refresh is set, the dependent row totals, order totals, cases remaining and net cases are
     * recomputed.
     */
    public void setValueAt( Object value, int row, int column )
    {

      // The row is marked modified before validation, so a rejected value still flags the row for
      // saving.
      if ( modifiedRows.indexOf( new Integer( row ) ) < 0 )
      {
        modifiedRows.addElement( new Integer( row ) );
      }

      // The currency symbol is shown only when the parent returns a non-empty one. Otherwise it is
      // switched off for this field's format.
      if ( column == 5 || column == 7 || column == 8 || column == 10 )
      {
        LightAmountField amnt = new LightAmountField();
        amnt.setAmountFormat( amountFormat );
        try
        {
          String currencySymbol = getCurrencySymbol();
          if ( currencySymbol != null && !currencySymbol.equals( "" ) )
          {
            amnt.getAmountFormat().setCurrencySymbol( getCurrencySymbol() );
            amnt.getAmountFormat().setShowCurrencySymbol( true );
          }
          else
          {
            amnt.getAmountFormat().setCurrencySymbol( "" );
            amnt.getAmountFormat().setShowCurrencySymbol( false );
          }
        }
        catch ( Exception ex )
        {
        }
        try
        {
          // A rejected amount leaves the cell unchanged and skips every recalculation, because of
          // the early return.
          amnt.setAmount( ( String )value );
          value = amnt.getText();
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
          return;
        }
        // Case price writes also update key 6 and total price writes key 8, so the hidden values
        // that save stores follow what is shown.
        if ( column == 5 )
          setKeyValueAt( amnt.getText(), row, 6 );
        else if ( column == 8 )
          setKeyValueAt( amnt.getText(), row, 8 );

      }

      if ( column == 3 || column == 4 )
      {
        LightNumberField num = new LightNumberField();
        try
        {
          num.setNumber( ( String )value );
          value = num.getText();
          // The stock check runs only when the normalised count differs from the current cell and
          // no re-land is in progress. Retyping "5" over "5" makes no database check.
          if ( !relandStock && !value.equals( ( String )getValueAt( row, column ) ) )
            checkStockLevel( row, column, num.getNumber() );
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
          return;
        }
      }

      Vector<Object> dataRow = rows.elementAt( row );
      dataRow.setElementAt( value, column );
      // Only this cell repaints. The table keeps its columns, unlike the null events used
      // elsewhere.
      fireTableCellUpdated( row, column );

      // Writes made by the recalculations themselves stop here, so they cannot recurse.
      if ( refresh )
        return;

      // Changing a price, the duty element or a count recomputes the row's totals and then the
      // order's totals.
      if ( column == 5 || column == 7 || column == 3 || column == 4 )
        try
        {
          calculatePriceAndDuty( row );
          calculateTotalAmounts();
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

      // Overriding a total directly recomputes only the order totals and leaves the row's inputs
      // as they are.
      if ( column == 8 || column == 10 )
        try
        {
          calculateTotalAmounts();
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

      // Cases remaining is recalculated for a cases change only; bottles do not affect it.
      if ( column == 3 )
      {
        LightNumberField casesOrdered = new LightNumberField();
        LightNumberField casesRemaining = new LightNumberField();
        try
        {
          casesOrdered.setNumber( ( String )value );
          casesRemaining.setNumber( getCasesRemaining( row, casesOrdered.getNumber() ) );
          // Written under refresh so the column 12 write stores the value without starting another
          // recalculation.
          refresh = true;
          setValueAt( casesRemaining.getText(), row, 12 );
          refresh = false;
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

      }

      // Net cases ordered follows any change to cases or bottles.
      if ( column == 3 || column == 4 )
        try
        {
          calculateNetCasesOrdered( row );
        }
        catch ( Exception ex )
        {
          JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

    }

    /**
     * Writes each row's key 6 price into the case price column and its key 8 total into the total
     * price column, in that order. Each write goes through setValueAt, so every row is
     * recalculated and the order totals are pushed to the parent.
     */
    public void setFreeOfCharge() throws Exception
    {

      LightAmountField caseCost = new LightAmountField();
      caseCost.setAmountFormat( amountFormat );
      LightAmountField casePrice = new LightAmountField();
      casePrice.setAmountFormat( amountFormat );
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat( amountFormat );
      LightAmountField totalPrice = new LightAmountField();
      totalPrice.setAmountFormat( amountFormat );

      int rowId = 0;
      while ( rowId < rows.size() )
      {
        // All four keys are read before the writes, so the total written back is the stored key 8,
        // not the total that the price write just recalculated.
        caseCost.setText( ( String )getKeyValueAt( rowId, 5 ) );
        casePrice.setText( ( String )getKeyValueAt( rowId, 6 ) );
        totalCost.setText( ( String )getKeyValueAt( rowId, 7 ) );
        totalPrice.setText( ( String )getKeyValueAt( rowId, 8 ) );
        setValueAt( casePrice.getText(), rowId, 5 );
        setValueAt( totalPrice.getText(), rowId, 8 );
        rowId++;
      } // while

    }

/**
 *  Check whether the number items entered is available in stock and throws an exception
 *  if the whole amount is not.
 */
    private void checkStockLevel( int row, int column, int value ) throws Exception
    {
      // Compares the bottles this edit adds with the stock item's TotalBottles. The new total
      // comes from the edited count and the row's other count, less the saved quantity when the
      // row is stored. Example: 12 per case, saved 2 cases, edited to 5, needs 60 − 24 = 36 more
      // bottles, and the check throws if the item holds fewer.
      LightNumberField casesOrdered = new LightNumberField();
      LightNumberField bottlesOrdered = new LightNumberField();
      // The edited column takes the new value. The other count comes from its cell, and a count
      // that fails to parse stays 0.
      if ( column == 3 )
        casesOrdered.setNumber( value );
      else
        try
        {
          casesOrdered.setNumber( ( String )getValueAt( row, 3 ) );
        }
        catch ( Exception ex )
        {
        }
      if ( column == 4 )
        bottlesOrdered.setNumber( value );
      else
        try
        {
          bottlesOrdered.setNumber( ( String )getValueAt( row, 4 ) );
        }
        catch ( Exception ex )
        {
        }
      long productID = ((Long )getKeyValueAt( row, 1 ));
      long stockItemID = ((Long )getKeyValueAt( row, 2 ));
      int bottlesPerCase = 0;
      int totalBottlesOrdered = 0;
      int totalBottlesAvailable = 0;
      try
      {
        String query = " select BottlesPerCase from" +
          "   tblProduct " +
          "where " +
          " ID = " + productID;
        ResultSet resultSet = Params.db_statement.executeQuery( query );
        if ( resultSet.next() )
          bottlesPerCase = resultSet.getInt( 1 );
        resultSet.close();

        totalBottlesOrdered = ( casesOrdered.getNumber() * bottlesPerCase ) + bottlesOrdered.getNumber();

        // For a stored row, the saved quantity has already been taken from stock, so only the
        // increase needs to be available. A decrease always passes.
        if ( checkDBRow( row ) )
        {
          int itemID = ((Integer )getKeyValueAt( row, 0 ));
          query = " select CasesOrdered, " +
            "       BottlesOrdered from" +
            "   tblSalesOrderItem " +
            "where " +
            " SalesOrderID = " + salesOrderID + " and " +
            "   ItemID = " + itemID;
          resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() )
          {
            int origCasesOrdered = resultSet.getInt( 1 );
            int origBottlesOrdered = resultSet.getInt( 2 );
            int origTotalBottlesOrdered = ( origCasesOrdered * bottlesPerCase ) + origBottlesOrdered;
            totalBottlesOrdered = totalBottlesOrdered - origTotalBottlesOrdered;
          }
          resultSet.close();
        }

        query = " select TotalBottles from" +
          "   tblStockItem " +
          "where " +
          " ID = " + stockItemID;
        resultSet = Params.db_statement.executeQuery( query );
        if ( resultSet.next() )
          totalBottlesAvailable = resultSet.getInt( 1 );
        resultSet.close();

        // The exception's message reaches the user through setValueAt's error dialog, and the cell
        // keeps its old value.
        if ( totalBottlesOrdered > totalBottlesAvailable )
          throw( new Exception( "There is not enough stock available on the stock item" ));
      }
      catch ( SQLException ex )
      {
        throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
      }
    }

/**
 *  Works out the case and bottle price & the duty amounts according to the product breakdown.
 */
    public void calculatePriceAndDuty( int row ) throws Exception
    {
      // Works out per-bottle figures by dividing each case figure by BottlesPerCase, and row
      // totals as cases × case figure + bottles × bottle figure. Net of duty is price minus
      // product duty. Example: case price 120.00, product duty 24.00, 12 per case, 2 cases and 6
      // bottles give 240 + 60 = 300.00 price, 48 + 12 = 60.00 duty, 240.00 net.
      long productID = ((Long )getKeyValueAt( row, 1 ));
      LightNumberField casesOrdered = new LightNumberField();
      LightNumberField bottlesOrdered = new LightNumberField();
  try
  {
      amountFormat.setCurrencySymbol( getCurrencySymbol() );
  }
  catch ( Exception ex )
  {
  }
      LightAmountField caseCost = new LightAmountField();
      caseCost.setAmountFormat( amountFormat );
      LightAmountField bottleCost = new LightAmountField();
      bottleCost.setAmountFormat( amountFormat );
      LightAmountField casePrice = new LightAmountField();
      casePrice.setAmountFormat( amountFormat );
      LightAmountField bottlePrice = new LightAmountField();
      bottlePrice.setAmountFormat( amountFormat );
      LightAmountField caseProductDuty = new LightAmountField();
      caseProductDuty.setAmountFormat( amountFormat );
      LightAmountField caseDuty = new LightAmountField();
      caseDuty.setAmountFormat( amountFormat );
      LightAmountField bottleProductDuty = new LightAmountField();
      bottleProductDuty.setAmountFormat( amountFormat );
      LightAmountField bottleDuty = new LightAmountField();
      bottleDuty.setAmountFormat( amountFormat );
      LightAmountField totalCost = new LightAmountField();
      totalCost.setAmountFormat( amountFormat );
      LightAmountField totalPrice = new LightAmountField();
      totalPrice.setAmountFormat( amountFormat );
      LightAmountField totalProductDuty = new LightAmountField();
      totalProductDuty.setAmountFormat( amountFormat );
      LightAmountField totalDuty = new LightAmountField();
      totalDuty.setAmountFormat( amountFormat );
      LightAmountField totalNetOfDuty = new LightAmountField();
      totalNetOfDuty.setAmountFormat( amountFormat );

      try
      {
        // Cost and price come from keys 5 and 6. Product duty and duty element come from display
        // columns 6 and 7. Anything that does not parse counts as 0.
        caseCost.setAmount( ( String )getKeyValueAt( row, 5 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        casePrice.setAmount( ( String )getKeyValueAt( row, 6 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        caseProductDuty.setAmount( ( String )getValueAt( row, 6 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        caseDuty.setAmount( ( String )getValueAt( row, 7 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        casesOrdered.setNumber( ( String )getValueAt( row, 3 ) );
      }
      catch ( Exception ex )
      {
      }
      try
      {
        bottlesOrdered.setNumber( ( String )getValueAt( row, 4 ) );
      }
      catch ( Exception ex )
      {
      }

      // With no product on the row, every per-bottle figure stays 0, so loose bottles add nothing
      // to the totals.
      if ( productID > 0 )
      {
        String query = " select BottlesPerCase from" +
          "   tblProduct " +
          "where " +
          " ID = " + productID;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery( query );
          if ( resultSet.next() )
          {
            int bottlesPerCase = resultSet.getInt( 1 );
            if ( bottlesPerCase > 0 )
            {
              bottleCost.setAmount( caseCost.getAmount() / bottlesPerCase );
              bottlePrice.setAmount( casePrice.getAmount() / bottlesPerCase );
            }
            bottleProductDuty.setAmount( caseProductDuty.getAmount() / bottlesPerCase );
            // When duty is not added, the duty element per bottle is 0, and the duty total counts
            // whole cases only.
            if ( !addDutyToOrder )
              bottleDuty.setAmount( 0.0 );
            else
              bottleDuty.setAmount( caseDuty.getAmount() / bottlesPerCase );
          }
          resultSet.close();
        }
        catch ( SQLException ex )
        {
          throw( new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() ) );
        }
      }

      totalPrice.setAmount( ( casesOrdered.getNumber() * casePrice.getAmount() ) +
        ( bottlesOrdered.getNumber() * bottlePrice.getAmount() ) );

      totalProductDuty.setAmount( ( casesOrdered.getNumber() * caseProductDuty.getAmount() ) +
        ( bottlesOrdered.getNumber() * bottleProductDuty.getAmount() ) );

      totalDuty.setAmount( ( casesOrdered.getNumber() * caseDuty.getAmount() ) +
        ( bottlesOrdered.getNumber() * bottleDuty.getAmount() ) );

      totalNetOfDuty.setAmount( totalPrice.getAmount() - totalProductDuty.getAmount() );

      // Derived totals are written under refresh so that setValueAt stores them without starting
      // another recalculation.
      refresh = true;
      setValueAt( totalPrice.getText(), row, 8 );
      // Key 8 is kept equal to the displayed total price, because save stores the key value.
      setKeyValueAt( totalPrice.getText(), row, 8 );
      setValueAt( totalProductDuty.getText(), row, 9 );
      setValueAt( totalDuty.getText(), row, 10 );
      setValueAt( totalNetOfDuty.getText(), row, 11 );
      refresh = false;
    }

		/**
		 * Sums the page's total price, product duty, duty and net columns. It then works out the
		 * distribution charge from the customer's postcode tariff, raised to the band minimum, and
		 * the pallet service charge, and pushes all of them, plus cases and weight, to the parent.
		 * A row is left out of the sums when any of its three amounts fails to parse.
		 */
		public void calculateTotalAmounts() throws java.lang.Exception {
			double totalPriceValue = 0;
			double totalProductDutyValue = 0;
			double totalDutyValue = 0;
			double totalNetOfDutyValue = 0;
			double totalDistributionCharge = 0;
			float minimumDistributionCharge = 0;
			double totalNumberOfCases = 0;
			double totalNumberOfCases6pack = 0;
			double totalNumberOfCases12pack = 0;
			double totalNumberOfLitres = 0;
			int distributionBandRateID = 0;
			// Charging mode read from the band's cost rows: 1 prices by total litres, 2 by cases.
			// 0 (no tariff found) means no charge beyond the minimum.
			int litresOrCases = 0;
			double totalPalletServiceCharge = 0;
			try {
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch (Exception ex1) {
			}
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalProductDuty = new LightAmountField();
			totalProductDuty.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			String customerPostcode = getCustomerPostcode();
			try {
				// Without a postcode no tariff is looked up, so the distribution charge stays 0.
				if (customerPostcode != null && !customerPostcode.equals("")) {
					String query = " select Postcode,\t" +
							"     BandRateID " +
							"from   tblDistributionTariff " +
							"where  WarehouseID = "+warehouseID+" " +
							"and    Postcode like ? " +
							"order by Postcode desc";
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					// The LIKE narrows the candidates to tariff postcodes sharing the first
					// character. The loop then takes the first one that is a true prefix. Example:
					// for "AB12 3CD", descending order tests "AB12" before "AB1" and "AB".
					statement.setString(1, customerPostcode.substring(0, 1) + "%");
					ResultSet resultSet = statement.executeQuery();
					// the longest tariff postcode that prefixes the customer's postcode wins
					while (resultSet.next()) {
						String postcode = resultSet.getString(1);
						int rateID = resultSet.getInt(2);
						if (postcode != null &&
								customerPostcode.indexOf(postcode.trim()) == 0) {
							distributionBandRateID = rateID;
							break;
						}
					}
					resultSet.close();
					statement.close();
					// The minimum cost and the charging mode come from the matched band. Only the
					// first cost row's mode is read.
					if (distributionBandRateID > 0) {
						query = " select MinimumCost " +
								"from   tblDistributionBandRate " +
								"where  ID = "+distributionBandRateID;
						resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							minimumDistributionCharge = resultSet.getFloat(1);
						resultSet.close();
						query = " select LitresOrCases " +
								"from   tblDistributionBandRateCost " +
								"where  BandRateID = "+distributionBandRateID;
						resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							litresOrCases = resultSet.getInt(1);
						resultSet.close();
					}
				}
				for (int row = 0; row < this.getRowCount(); row++) {
					try {
						totalPrice.setAmount((String)getValueAt(row, 8));
						totalProductDuty.setAmount((String)getValueAt(row, 9));
						totalDuty.setAmount((String)getValueAt(row, 10));
						totalPriceValue += totalPrice.getAmount();
						totalProductDutyValue += totalProductDuty.getAmount();
						totalDutyValue += totalDuty.getAmount();
						totalNetOfDutyValue += totalPrice.getAmount() - totalProductDuty.getAmount();
					}
					catch (Exception ex) {
					}
					// In case mode each row counts as small (case volume up to 6) or large, so
					// that two small cases can later be charged as one.
					if (litresOrCases == 2) {
						long productID = ((Long)getKeyValueAt(row, 1)).longValue();
						int bottlesPerCase = 0;
						float volumeOfLiquid = 0;
						if (productID > 0) {
							String query = " select BottlesPerCase, " +
									"       VolumeOfLiquid " +
									"from   tblProduct " +
									"where  ID = " + productID;
							try {
								ResultSet resultSet = Params.db_statement.executeQuery(query);
								if (resultSet.next()) {
									bottlesPerCase = resultSet.getInt(1);
									volumeOfLiquid = resultSet.getFloat(2);
								}
								resultSet.close();
							}
							catch (SQLException ex) {
								throw new Exception(ex.getMessage()+" ["+
										ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
							}
						}
						if ((bottlesPerCase * volumeOfLiquid) <= 6)
							totalNumberOfCases6pack += getNumberOfCasesForDistribution(row);
						else
							totalNumberOfCases12pack += getNumberOfCasesForDistribution(row);
					}
					if (litresOrCases == 1)
						totalNumberOfLitres += getNumberOfLitresForDistribution(row);
				}
				// Litre pricing uses the per-litre rate of the band row whose range covers the
				// order's total litres. Example: 45 litres in a 0–50 range at 0.80 costs 36.00.
				if (litresOrCases == 1 && totalNumberOfLitres > 0 && distributionBandRateID > 0) {
					String query = " select DistributionCost " +
							"from   tblDistributionBandRateCost " +
							"where  BandRateID = "+distributionBandRateID+" " +
							"and    LitresOrCases = "+1+" " +
							"and    ValueFrom <= "+totalNumberOfLitres+" " +
							"and    ValueTo >= "+totalNumberOfLitres;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						float charge = resultSet.getFloat(1);
						totalDistributionCharge = charge * totalNumberOfLitres;
					}
					resultSet.close();
				}
				if (litresOrCases == 2) {
					// two small cases are charged as one large case
					totalNumberOfCases = totalNumberOfCases12pack + 
							(float)Math.ceil(totalNumberOfCases6pack / 2.0);
					// Example: 5 small and 4 large cases count as ceil(2.5) + 4 = 7 cases, priced
					// at the rate of the range that contains 7.
					if (totalNumberOfCases > 0 && distributionBandRateID > 0) {
						String query = " select DistributionCost " +
								"from   tblDistributionBandRateCost " +
								"where  BandRateID = "+distributionBandRateID+" " +
								"and    LitresOrCases = "+2+" " +
								"and    ValueFrom <= "+totalNumberOfCases+" " +
								"and    ValueTo >= "+totalNumberOfCases;
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							float charge = resultSet.getFloat(1);
							totalDistributionCharge = charge * totalNumberOfCases;
						}
						resultSet.close();
					}
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			catch (Exception ex) {
				throw ex;
			}
			// The band minimum is a floor: a computed 18.00 with a 25.00 minimum charges 25.00.
			// Without a band both values are 0.
			if (totalDistributionCharge < minimumDistributionCharge)
				totalDistributionCharge = minimumDistributionCharge;
			totalPalletServiceCharge = getTotalPalletServiceCharge();
			// Each total is rounded to two places before it goes to the parent. The distribution
			// and pallet charges go unrounded.
			setTotalPrice(Params.round(totalPriceValue, 2));
			setTotalProductDuty(Params.round(totalProductDutyValue, 2));
			setTotalDuty(Params.round(totalDutyValue, 2));
			setTotalNetOfDuty(Params.round(totalNetOfDutyValue, 2));
			setDistributionCharge(totalDistributionCharge, totalPalletServiceCharge);
			// Cases and weight come from the current page's rows, each product looked up again.
			setTotalNumberOfCases(getTotalNumberOfCases());
			setTotalOrderWeight(getTotalOrderWeight());
		}

		/**
		 * Returns the row's quantity in cases, counting loose bottles as a fraction (3 cases and 6
		 * bottles at 12 give 3.5). The result is 0 when the row has no product or its bottles per
		 * case is not positive.
		 */
		private float getNumberOfCasesForDistribution(int row)
				throws java.lang.Exception {
			float numberOfCases = 0;
			int bottlesPerCase = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			try {
				casesOrdered.setNumber((String)getValueAt(row, 3));
			}
			catch (Exception ex1) {
			}
			try {
				bottlesOrdered.setNumber((String)getValueAt(row, 4));
			}
			catch (Exception ex1) {
			}
			long productID = ((Long)getKeyValueAt(row, 1)).longValue();
			if (productID > 0) {
				String query = " select BottlesPerCase " +
						"from   tblProduct " +
						"where  ID = " + productID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						if (bottlesPerCase > 0) {
							int totalBottles =
									casesOrdered.getNumber() * bottlesPerCase +
									bottlesOrdered.getNumber();
							numberOfCases = (float)totalBottles /
									(float)bottlesPerCase;
						}
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			return numberOfCases;
		}

		/**
		 * Returns the row's quantity in litres: total bottles times the product's VolumeOfLiquid
		 * per bottle. Example: 42 bottles of 0.75 give 31.5. The result is 0 when the row has no
		 * product or its bottles per case is not positive.
		 */
		private float getNumberOfLitresForDistribution(int row)
				throws java.lang.Exception {
			float numberOfLitres = 0;
			int bottlesPerCase = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			try {
				casesOrdered.setNumber((String)getValueAt(row, 3));
			}
			catch (Exception ex1) {
			}
			try {
				bottlesOrdered.setNumber((String)getValueAt(row, 4));
			}
			catch (Exception ex1) {
			}
			long productID = ((Long)getKeyValueAt(row, 1)).longValue();
			if (productID > 0) {
				String query = " select BottlesPerCase,\t" +
						" VolumeOfLiquid " +
						"from   tblProduct " +
						"where  ID = " + productID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						float litresPerBottle = resultSet.getFloat(2);
						if (bottlesPerCase > 0) {
							int totalBottles =
									casesOrdered.getNumber() * bottlesPerCase +
									bottlesOrdered.getNumber();
							numberOfLitres = totalBottles * litresPerBottle;
						}
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			return numberOfLitres;
		}

		/**
		 * Charges pallet service only when the warehouse offers it ("T") and the customer has a
		 * pallet service zone. Small and large cases are turned into fractions of a pallet using
		 * the zone company's items per pallet. Whole pallets are charged at full rate and the
		 * remainder as one full (over 0.5), half (over 0.25) or quarter pallet.
		 */
		private float getTotalPalletServiceCharge()
				throws java.lang.Exception {
			float totalPalletServiceCharge = 0;
			String palletServiceAvail, query;
			boolean palletServiceAvailable = false;
			String palletServiceZone = "";
			query = " select PalletServiceAvailable " +
					"from   tblWarehouse " +
					"where  ID = "+warehouseID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					palletServiceAvail = resultSet.getString(1);
					if (palletServiceAvail != null &&
							palletServiceAvail.equals("T"))
						palletServiceAvailable = true;
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			// A null zone is treated as empty, so the customer gets no pallet service charge.
			query = " select PalletServiceZone " +
					"from   tblCustomer " +
					"where  ID = "+customerID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						palletServiceZone = resultSet.getString(1);
						if (palletServiceZone != null)
							palletServiceZone = palletServiceZone.trim();
						else
							palletServiceZone = "";
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			if (palletServiceAvailable &&
					palletServiceZone != null &&
					!palletServiceZone.equals("")) {
				int row, numWholePallets, num6PackItemsPerPallet = 0, num12PackItemsPerPallet = 0;
				float quarterPalletCharge = 0, halfPalletCharge = 0, fullPalletCharge = 0;
				float num6PackCases, num12PackCases, numberOfPallets;
				query = " select tblPalletServiceCompany.Num6PackItemsPerPallet,\t" +
						" tblPalletServiceCompany.Num12PackItemsPerPallet,\t" +
						" tblPalletServiceCompanyTariff.QuarterPalletCharge,\t" +
						" tblPalletServiceCompanyTariff.HalfPalletCharge,\t" +
						" tblPalletServiceCompanyTariff.FullPalletCharge " +
						"from   tblPalletServiceCompanyTariff,\t" +
						" tblPalletServiceCompany " +
						"where  tblPalletServiceCompany.ID = tblPalletServiceCompanyTariff.PalletServiceCompanyID and\t" +
						" tblPalletServiceCompanyTariff.Zone = ?";
				try {
					// The zone is bound as a parameter, and only the first matching tariff row is
					// used.
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					statement.setString(1, palletServiceZone);
					ResultSet resultSet = statement.executeQuery();
					if (resultSet.next()) {
						num6PackItemsPerPallet = resultSet.getInt(1);
						num12PackItemsPerPallet = resultSet.getInt(2);
						quarterPalletCharge = resultSet.getFloat(3);
						halfPalletCharge = resultSet.getFloat(4);
						fullPalletCharge = resultSet.getFloat(5);
					}
					resultSet.close();
					statement.close();
					num6PackCases = 0;
					num12PackCases = 0;
					for (row = 0; row < this.getRowCount(); row++) {
						long productID = ((Long)getKeyValueAt(row, 1)).longValue();
						int bottlesPerCase = 0;
						float volumeOfLiquid = 0;
						if (productID > 0) {
							query = " select BottlesPerCase, " +
									"       VolumeOfLiquid " +
									"from   tblProduct " +
									"where  ID = " + productID;
							try {
								resultSet = Params.db_statement.executeQuery(query);
								if (resultSet.next()) {
									bottlesPerCase = resultSet.getInt(1);
									volumeOfLiquid = resultSet.getFloat(2);
								}
								resultSet.close();
							}
							catch (SQLException ex) {
								throw new Exception(ex.getMessage()+" ["+
										ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
							}
						}
						// Small and large use the same 6-litre case volume test as the
						// distribution case count.
						if ((bottlesPerCase * volumeOfLiquid) <= 6)
							num6PackCases += getNumberOfCasesForDistribution(row);
						else
							num12PackCases += getNumberOfCasesForDistribution(row);
					}
					// Example: 30 small cases at 60 a pallet and 70 large at 40 a pallet make 0.5
					// + 1.75 = 2.25 pallets, which is 2 full pallets plus a quarter pallet for the
					// remaining 0.25.
					numberOfPallets = 0;
					if (num6PackCases > 0)
						numberOfPallets += num6PackCases / num6PackItemsPerPallet;
					if (num12PackCases > 0)
						numberOfPallets += num12PackCases / num12PackItemsPerPallet;
					// whole pallets at full rate, the remainder as one full, half or quarter pallet
					numWholePallets = (int)Math.floor(numberOfPallets);
					if (numWholePallets > 0) {
						totalPalletServiceCharge += numWholePallets * fullPalletCharge;
						numberOfPallets -= numWholePallets;
					}
					// Each remainder band zeroes what is left, so at most one part-pallet charge
					// is added. Exactly 0.5 falls to the half rate and exactly 0.25 to the quarter
					// rate.
					if (numberOfPallets > 0.5) {
						totalPalletServiceCharge += 1 * fullPalletCharge;
						numberOfPallets = 0;
					}
					if (numberOfPallets > 0.25) {
						totalPalletServiceCharge += 1 * halfPalletCharge;
						numberOfPallets = 0;
					}
					if (numberOfPallets > 0) {
						totalPalletServiceCharge += 1 * quarterPalletCharge;
						numberOfPallets = 0;
					}
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			return totalPalletServiceCharge;
		}

		/**
		 * Works out net bottles as bottles ordered minus the re-landed bottles in key 3. It is
		 * stored in key 9 and shown in cases in column 14. Example: 3 cases and 6 bottles at 12
		 * per case make 42; with 18 re-landed, 24 remain and show as 2.00.
		 */
		private void calculateNetCasesOrdered(int rowId) throws Exception{
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			try {
				casesOrdered.setNumber((String)getValueAt(rowId, 3));
			}
			catch (Exception ex1) {
			}
			try {
				bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
			}
			catch (Exception ex1) {
			}
			int totalBottlesReLanded = 0;
			// Rows added this session have a null key 3 and count as nothing re-landed.
			if (getKeyValueAt(rowId, 3)!= null) {
				totalBottlesReLanded = ((Integer)getKeyValueAt(rowId, 3)).intValue();
			}			
			long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
			int bottlesPerCase = 0;
			String query = " select BottlesPerCase " +
						   "from   tblProduct " +
					       "where  ID = " + productID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					bottlesPerCase = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						   ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			int totalBottlesOrdered =(casesOrdered.getNumber() * bottlesPerCase) + 
				                     bottlesOrdered.getNumber();
			int netTotalBottlesOrdered = totalBottlesOrdered - totalBottlesReLanded;
			LightAmountField netCasesOrdered = new LightAmountField();
			netCasesOrdered.setAmount((float)netTotalBottlesOrdered / bottlesPerCase);
			// The key holds the exact bottles, which save stores as NetTotalBottlesOrdered. The
			// cell shows the same figure as cases.
			setKeyValueAt(new Integer(netTotalBottlesOrdered), rowId, 9);
			// The column 14 write marks the row modified but starts no recalculation, because 14
			// is not a recalculating column.
			setValueAt(netCasesOrdered.getText(), rowId, 14);
		}
		
		/**
		 * Changes a hidden value only. It neither marks the row modified nor fires a table event.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True while at least one row index is waiting in modifiedRows.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}

		/**
		 * Sums the cases on the current page, with loose bottles as fractions. Only products with
		 * a positive bottles per case count. The count fields are reused across rows, so a cell
		 * that fails to parse keeps the previous row's figure.
		 */
		public float getTotalNumberOfCases() throws Exception {
			float totalNumberOfCases = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			for (int rowId = 0; rowId < rows.size(); rowId++) {
				try {
					casesOrdered.setNumber((String)getValueAt(rowId, 3));
				}
				catch (Exception ex1) {
				}
				try {
					bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
				}
				catch (Exception ex1) {
				}
				long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				if (productID > 0) {
					String query = " select BottlesPerCase " +
							"from   tblProduct " +
							"where  ID = " + productID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							int bottlesPerCase = resultSet.getInt(1);
							if (bottlesPerCase > 0) {
								int totalBottles =
										casesOrdered.getNumber() * bottlesPerCase +
										bottlesOrdered.getNumber();
								float numberOfCases = (float)totalBottles /
										(float)bottlesPerCase;
								totalNumberOfCases += numberOfCases;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage()+" ["+
								ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}
				}
			}
			return totalNumberOfCases;
		}

		/**
		 * Sums total bottles times each product's BottleWeight over the current page. Example: 42
		 * bottles at 1.5 add 63. Rows with no product or no positive bottles per case add nothing.
		 */
		public float getTotalOrderWeight() throws Exception {
			float totalOrderWeight = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			for (int rowId = 0; rowId < rows.size(); rowId++) {
				try {
					casesOrdered.setNumber((String)getValueAt(rowId, 3));
				}
				catch (Exception ex1) {
				}
				try {
					bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
				}
				catch (Exception ex1) {
				}
				long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				if (productID > 0) {
					String query = " select BottlesPerCase, " +
							"       BottleWeight " +
							"from   tblProduct " +
							"where  ID = " + productID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							int bottlesPerCase = resultSet.getInt(1);
							float bottleWeight = resultSet.getFloat(2);
							if (bottlesPerCase > 0) {
								int totalBottles =
										casesOrdered.getNumber() * bottlesPerCase +
										bottlesOrdered.getNumber();
								totalOrderWeight += totalBottles * bottleWeight;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage()+" ["+
								ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}
				}
			}
			return totalOrderWeight;
		}

		/**
		 * Returns the stock item's WholeCases minus the cases this edit adds. For a stored row the
		 * saved CasesOrdered is subtracted from the edit first, because stock already reflects it.
		 * Example: 20 cases in stock, saved 5, edited to 8 gives 20 − 3 = 17. Loose bottles are
		 * ignored, and a missing stock item gives 0.
		 */
		private int getCasesRemaining(int row, int casesOrdered)
				throws java.lang.Exception {
			int casesRemaining = 0;
			long stockItemID = ((Long)getKeyValueAt(row, 2)).longValue();
			if (checkDBRow(row)) {
				int itemID = ((Integer)getKeyValueAt(row, 0)).intValue();
				String query = " select CasesOrdered " +
						"from   tblSalesOrderItem " +
						"where  SalesOrderID = "+salesOrderID+" " +
						"and    ItemID = "+itemID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						int origCasesOrdered = resultSet.getInt(1);
						casesOrdered -= origCasesOrdered;
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			String query = " select WholeCases " +
					"from   tblStockItem " +
					"where  ID = " + stockItemID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					int wholeCases = resultSet.getInt(1);
					casesRemaining = wholeCases - casesOrdered;
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			return casesRemaining;
		}
		
	}

}
