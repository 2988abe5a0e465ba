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

/**
 * Panel showing one page of sales order item rows in a table, with back and forward buttons to
 * page through the record sets held by the model.
 */
class SalesOrderItems extends JPanel {

  private Object parent;
  /**
   * Static, so every instance shares one frame and the most recently constructed panel's frame
   * wins.
   */
  private static JFrame parentFrame;

  private long salesOrderID;
  private long warehouseID;
  private long customerID;
  /**
   * Starts false; the duty columns are shown and edited whatever this holds.
   */
  private boolean addDutyToOrder = false;

  private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();
  private JTable salesOrderItemTable = new JTable(salesOrderItemModel);
  private JScrollPane salesOrderItemTableScrollPane = new JScrollPane(salesOrderItemTable);

  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Model column index of the current sort, flipped between "asc" and "desc" by header clicks.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";
  private boolean refresh = false;
  private boolean relandStock = false;
  /**
   * Set from the selection listener; -1 once the selection is cleared.
   */
  private int selectedRow;
  /**
   * Holds the key event currently being handled by a cell editor and is cleared again once a Tab
   * has been redirected.
   */
  private KeyEvent lastKeyEvent;

  private ChooseStockItem chooseStockItem;
  private SalesOrderItemReLandedHistory reLandHistory;

  /**
   * These indices serve both as model column numbers and as positions in the column model, so the
   * model's column order must match them.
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
   * Two decimals with comma grouping, e.g. 1234.5 shows as 1,234.50 and -7 as -7.00; the currency
   * symbol is set later in setColumnCells.
   */
  private AmountFieldFormat amountFormat = new AmountFieldFormat(
          "###,##0.00", '.', ',', '-', true, "", false, false);

  SalesOrderItems(Object parent, JFrame parentFrame) {

    this.parent = parent;
    SalesOrderItems.parentFrame = parentFrame;
    // The re-landed history is created up front with this panel as its owner, before the table is
    // built.
    this.reLandHistory = new SalesOrderItemReLandedHistory(this, parentFrame);

    // The table must be sized and given renderers before the navigation panel is added below it.
    this.resultsTable();
    JPanel navigationPanel = this.setupNavigationPanel();

    this.setLayout(new BorderLayout(0, 5));
    this.add(salesOrderItemTableScrollPane, BorderLayout.CENTER);
    this.add(navigationPanel, BorderLayout.SOUTH);
  }

  /**
   * Sets up the table's size, columns, header sorting and selection tracking.
   */
  private void resultsTable() {

    salesOrderItemTable.setPreferredScrollableViewportSize(new Dimension(1010, 200));
    this.setColumnSizes();
    this.setColumnCells();

    salesOrderItemTable.setShowHorizontalLines(false);
    // Doubled so the two-line product name renderer has room for a second line.
    salesOrderItemTable.setRowHeight(salesOrderItemTable.getRowHeight() * 2);

    JTableHeader th = salesOrderItemTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = salesOrderItemTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = salesOrderItemTable.convertColumnIndexToModel(viewColumn);
        // Only a single click on a real column re-sorts; -1 means the click fell outside every
        // column.
        if (e.getClickCount() == 1 && column != -1) {
          try {
            // Pending edits are offered for saving before the re-query; only YES saves, and both
            // NO and CANCEL still go on to sort.
            if (modified()) {
              int option = JOptionPane.showConfirmDialog(parentFrame,
                      "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
              if (option == JOptionPane.YES_OPTION) {
                actionSave();
              }
            }
            // Clicking the column already sorted flips direction; a different column always starts
            // ascending.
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
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    salesOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
      }
    });
  }

  /**
   * Builds the bottom bar: a page label on the left and the back and forward buttons on the right.
   */
  private JPanel setupNavigationPanel() {

    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled and are only enabled by a page change handler.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                try {
                  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // After loading the previous page, widths, renderers and editors are reapplied,
                  // the first row is selected and focus returns to the table.
                  salesOrderItemModel.previousRecordSet();
                  navigateBack.setCursor(Cursor.getDefaultCursor());
                  setColumnSizes();
                  setColumnCells();
                  salesOrderItemTable.addRowSelectionInterval(0, 0);
                  salesOrderItemTable.requestFocus();
                  // Back stays enabled unless the page starts at record 1; forward is disabled
                  // once the model reports the end of the records.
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

    navigateForward.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                try {
                  navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  // Same steps as the back button, loading the next page instead.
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

    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navPanel = new JPanel();
    // Two equal cells, so the label and the buttons each take half the width.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Preferred widths per column, in pixels, applied by column model position.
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
    // Keeps the header's current width and fixes its height at 32 pixels.
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
  }

  /**
   * Attaches a renderer to every column and an editor to the six editable ones: cases, bottles,
   * case price, case duty, total price and total duty.
   */
  private void setColumnCells() {

    // If the currency symbol cannot be read, the format keeps whatever symbol it already had.
    try {
      amountFormat.setCurrencySymbol(this.getCurrencySymbol());
    } catch (Exception e) {
    }

    TableCellRenderer headerRenderer = salesOrderItemTable.getTableHeader().getDefaultRenderer();
    // The tooltip and centring apply only when the header uses a DefaultTableCellRenderer.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Sales Order Items");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer renderer  = new MyDefaultCellRenderer();
    renderer.setToolTipText("Product code");
    renderer.setHorizontalAlignment(MyDefaultCellRenderer.CENTER);
    salesOrderItemTable.getColumnModel().getColumn(productCodeColumn).setCellRenderer(renderer);

    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Product name");
    salesOrderItemTable.getColumnModel().getColumn(productDescriptionColumn).setCellRenderer(multiLineRenderer);

    // The product name editor opens against the shared parent frame.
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

    NumberField casesOrdered = new NumberField();
    CellEditor editor = new CellEditor(casesOrdered);
    // Editing starts on a single click in each editable numeric column.
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        // Tab and Shift+Tab move between editable columns in a fixed cycle: cases, bottles, case
        // price, case duty, total price, total duty, then back to cases. The key is consumed so
        // the table's own Tab handling does not also run.
        if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            // Shift+Tab from cases wraps back to the last editable column, total duty.
            editCell(salesOrderItemTable.getSelectedRow(), totalDutyColumn);
          } else {
            editCell(salesOrderItemTable.getSelectedRow(), bottlesOrderedColumn);
          }
          lastKeyEvent = null;
        }
      }
    });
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
            // Tab skips the product duty column, which has no editor, and goes to the case duty
            // element.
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
            // Tab skips from case duty straight to total price.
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
            // Tab skips total product duty, which has no editor.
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
            // Tab from the last editable column wraps to cases ordered on the same row.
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

    // Cases remaining uses its own renderer so it shows in gray, marking it as read-only
    // information.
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
   * Renders values in gray and top-aligned, with a white background unless the row is selected.
   */
  class CasesRemainingTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

      this.setVerticalAlignment(SwingConstants.TOP);
      this.setForeground(Color.GRAY);
      if (!isSelected) {
        this.setBackground(Color.WHITE);
      } else {
        // Selected rows take the table's selection colour, so the highlight stays continuous
        // across the row.
        this.setBackground(table.getSelectionBackground());
      }
      this.setValue(value);

      return this;
    }
  }

  /**
   * Scrolls so the top edge of the given row sits at the top of the viewport, then repaints the
   * application frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = salesOrderItemTableScrollPane.getViewport();
    // Column 0 is used only for the row's vertical position; the viewport's horizontal position
    // becomes that cell's left edge.
    Rectangle rect = salesOrderItemTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

}
