/*
 * Provides a Swing panel for editing the product lines of an accrual item invoice, in a table
 * whose columns, editors, validation and arithmetic are chosen by accrualType (layouts 1 to 5).
 * The add and delete buttons insert and remove rows in the inner table model, which keeps every
 * cell as formatted text, records which row indices were modified, and recomputes a derived column
 * and the read-only total whenever an input cell changes. The product column uses a combo-box
 * editor whose entries are rebuilt each time editing starts, either from a cached product list or
 * from database queries keyed by IDs that the parent object returns through reflection. init()
 * must run before editing, because it loads the cached product IDs, names and bottles-per-case
 * used for lookups and totals. Owners then read the result through modified(), checkMand(),
 * getRowCount() and getRows(); key listeners on every editor move editing to another cell on Tab
 * through editCell.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EventObject;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The constructor arguments are stored in fields before any component is built, because both the
 * model and the column setup read accrualType and productType while building the table.
 */
class AccrualItemInvoiceProducts extends JPanel {
  /**
   * Object whose public no-argument getProductID, getBrandID and getBrandOwnerID methods are
   * looked up by reflection; it must provide whichever one the productType branch in
   * ProductCellEditor calls, each returning an Integer.
   */
  private Object parent;
  /**
   * Owner of every error and confirmation dialog shown by this panel and its model.
   */
  private JFrame parentFrame;
  /**
   * Chooses how ProductCellEditor fills its list: 2 uses the cached list, 1 filters by brand, 5 by
   * brand owner and 0 shows a single product; any other value leaves only the blank entry.
   */
  private int productType;
  /**
   * Fixed for the life of the panel and read by nearly every method; values other than 1 to 5 give
   * a model with no columns.
   */
  private int accrualType;
  private int basketType;
  private long accrualID;
  private int accrualItemID;
  private JButton addButton = new JButton(Images.addIcon);
  private JButton deleteButton = new JButton(Images.deleteIcon);
  private AccrualItemInvoiceProductsModel accrualItemInvoiceProductsModel;
  private JTable accrualItemInvoiceProductsTable;
  private JScrollPane accrualItemInvoiceProductsTableScrollPane;
  /**
   * The three vectors are parallel: index i of each describes the same product, and index 0 holds
   * a blank sentinel (ID 0, empty name, 0 bottles per case) that getProducts inserts first.
   */
  private Vector productIDs = new Vector();
  private Vector productNames = new Vector();
  private Vector productBottlesPerCase = new Vector();
  /**
   * Read-only display of the sum of the row totals, refreshed by setTotalInvoiceAmount after every
   * change that can alter a row total.
   */
  private AmountField totalInvoiceAmount = new AmountField(6);
  /**
   * Holds the key event being handled by one of the Tab listeners, set at the start of keyPressed
   * and reset to null once a Tab has been redirected.
   */
  private KeyEvent lastKeyEvent;

  /**
   * Builds the model, table and scroll pane first, then configures the columns, then lays out the
   * control bar above the table.
   */
  AccrualItemInvoiceProducts(Object parent, JFrame parentFrame, int productType, int accrualType, int basketType, long accrualID, int accrualItemID) {
    this.parent = parent;
    this.parentFrame = parentFrame;
    this.productType = productType;
    this.accrualType = accrualType;
    this.basketType = basketType;
    this.accrualID = accrualID;
    this.accrualItemID = accrualItemID;
    // accrualType has already been assigned, which matters because the JTable constructor creates
    // its columns from the model's column count.
    accrualItemInvoiceProductsModel = new AccrualItemInvoiceProductsModel();
    accrualItemInvoiceProductsTable = new JTable(accrualItemInvoiceProductsModel);
    accrualItemInvoiceProductsTableScrollPane = new JScrollPane(accrualItemInvoiceProductsTable);
    // Must run after the table exists, since it sizes and equips columns that the JTable created
    // from the model.
    resultsTable();
    setLayout(new BorderLayout(0, 5));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(accrualItemInvoiceProductsTableScrollPane, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  /**
   * Builds the top bar with the add and delete buttons; failures from either action are reported
   * in an error dialog instead of propagating out of the event handler.
   */
  private JPanel setupControlPanel() {
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          add();
        } catch(Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          delete();
        } catch(Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Not editable because its value is always computed from the rows.
    totalInvoiceAmount.setEditable(false);
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    controlPanel.add(addButton);
    controlPanel.add(deleteButton);
    // Layout 4 has no money column (its column 3 is a free-case ratio), so the total is not shown
    // for it.
    if(accrualType != 4) {
      controlPanel.add(new JLabel("     Total invoice amount: "));
      controlPanel.add(totalInvoiceAmount);
    }
    return controlPanel;
  }

  /**
   * Sets the visible table size, column widths, renderers and editors, and a slightly smaller
   * font; the widths match the column sums, for example 250 + 80 + 80 + 80 = 490 for four columns
   * and 250 + 80 = 330 for the two-column layout 3.
   */
  private void resultsTable() {
    if(accrualType == 1) {
      accrualItemInvoiceProductsTable.setPreferredScrollableViewportSize(new Dimension(490, 150));
    } else if(accrualType == 2) {
      accrualItemInvoiceProductsTable.setPreferredScrollableViewportSize(new Dimension(490, 150));
    } else if(accrualType == 3) {
      accrualItemInvoiceProductsTable.setPreferredScrollableViewportSize(new Dimension(330, 150));
    } else if(accrualType == 4) {
      accrualItemInvoiceProductsTable.setPreferredScrollableViewportSize(new Dimension(490, 150));
    } else if(accrualType == 5) {
      accrualItemInvoiceProductsTable.setPreferredScrollableViewportSize(new Dimension(490, 150));
    }
    // Widths and cells must be set after the viewport size so the columns exist; the same two
    // calls are repeated by clear and add because a full table change rebuilds the columns.
    setColumnSizes();
    setColumnCells();
    accrualItemInvoiceProductsTable.setShowHorizontalLines(false);
    accrualItemInvoiceProductsTable.setFont(accrualItemInvoiceProductsTable.getFont().deriveFont((float)11));
  }

  /**
   * Gives the product column 250 pixels and each other column 80; it must be called again whenever
   * the JTable recreates its columns, or the widths fall back to defaults.
   */
  private void setColumnSizes() {
    if(accrualType == 1) {
      TableColumn column = null;
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(0); column.setPreferredWidth(250);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(1); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(2); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(3); column.setPreferredWidth(80);
    } else if(accrualType == 2) {
      TableColumn column = null;
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(0); column.setPreferredWidth(250);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(1); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(2); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(3); column.setPreferredWidth(80);
    } else if(accrualType == 3) {
      TableColumn column = null;
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(0); column.setPreferredWidth(250);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(1); column.setPreferredWidth(80);
    } else if(accrualType == 4) {
      TableColumn column = null;
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(0); column.setPreferredWidth(250);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(1); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(2); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(3); column.setPreferredWidth(80);
    } else if(accrualType == 5) {
      TableColumn column = null;
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(0); column.setPreferredWidth(250);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(1); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(2); column.setPreferredWidth(80);
      column = accrualItemInvoiceProductsTable.getColumnModel().getColumn(3); column.setPreferredWidth(80);
    }
    JTableHeader header = accrualItemInvoiceProductsTable.getTableHeader();
    // Header height 32 leaves room for the two-line HTML headers defined in the model.
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
  }

  /**
   * Installs a renderer with its own tooltip and alignment on every column, and an editor on every
   * input column; derived columns such as column 3 of layouts 1, 2, 4 and 5 get only a renderer.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer = accrualItemInvoiceProductsTable.getTableHeader().getDefaultRenderer();
    // The cast is only valid for the stock header renderer, so a different look-and-feel renderer
    // is left unchanged.
    if(headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Accrual Item Invoice Products");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    // Layout 1: product, bottles purchased, rate per case, and a computed total.
    if(accrualType == 1) {
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      ProductCellEditor productEditor = new ProductCellEditor();
      productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont((float)11));
      // Each editor gets a listener that, on Tab, ends normal handling and starts editing a chosen
      // column of the currently selected row, with Shift picking a different target; the row stays
      // the same because editCell reselects that row.
      productEditor.getComponent().addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          // Consuming the event marks it as handled so later handlers ignore it; the target column
          // is then opened through editCell, which runs after this event completes.
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 3);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellEditor(productEditor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Number of bottles purchased");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      // Bottle counts use a NumberField, while money columns use an AmountField with the shared
      // amount format.
      NumberField bottlesPurchased = new NumberField();
      bottlesPurchased.setFont(bottlesPurchased.getFont().deriveFont((float)11));
      CellEditor editor = new CellEditor(bottlesPurchased);
      // Editing begins on the first click rather than the double click that DefaultCellEditor
      // would otherwise require.
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Rate per case");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
      AmountField ratePerCase = new AmountField();
      ratePerCase.setAmountFormat(Params.amountFormat);
      ratePerCase.setFont(ratePerCase.getFont().deriveFont((float)11));
      editor = new CellEditor(ratePerCase);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total amount");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      // Column 3 gets no editor here; the model marks it read-only and fills it in from columns 0
      // to 2.
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    } else if(accrualType == 2) {
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      ProductCellEditor productEditor = new ProductCellEditor();
      productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont((float)11));
      productEditor.getComponent().addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellEditor(productEditor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Sales amount");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      AmountField salesAmount = new AmountField();
      salesAmount.setAmountFormat(Params.amountFormat);
      salesAmount.setFont(salesAmount.getFont().deriveFont((float)11));
      CellEditor editor = new CellEditor(salesAmount);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("% Rebate");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
      AmountField percentageOnSales = new AmountField();
      percentageOnSales.setAmountFormat(Params.percentageFormat);
      percentageOnSales.setFont(percentageOnSales.getFont().deriveFont((float)11));
      editor = new CellEditor(percentageOnSales);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total amount");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    } else if(accrualType == 3) {
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      ProductCellEditor productEditor = new ProductCellEditor();
      productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont((float)11));
      productEditor.getComponent().addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellEditor(productEditor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total amount");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      AmountField totalAmount = new AmountField();
      totalAmount.setAmountFormat(Params.amountFormat);
      totalAmount.setFont(totalAmount.getFont().deriveFont((float)11));
      CellEditor editor = new CellEditor(totalAmount);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellEditor(editor);
    } else if(accrualType == 4) {
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      ProductCellEditor productEditor = new ProductCellEditor();
      productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont((float)11));
      productEditor.getComponent().addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellEditor(productEditor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Number of bottles purchased");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      NumberField bottlesPurchased = new NumberField();
      bottlesPurchased.setFont(bottlesPurchased.getFont().deriveFont((float)11));
      CellEditor editor = new CellEditor(bottlesPurchased);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Number of bottles sent");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
      NumberField bottlesSent = new NumberField();
      bottlesSent.setFont(bottlesSent.getFont().deriveFont((float)11));
      editor = new CellEditor(bottlesSent);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("1 free case for every");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    } else if(accrualType == 5) {
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Product");
      renderer.setHorizontalAlignment(JLabel.LEFT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      ProductCellEditor productEditor = new ProductCellEditor();
      productEditor.getComponent().setFont(productEditor.getComponent().getFont().deriveFont((float)11));
      productEditor.getComponent().addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(0).setCellEditor(productEditor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Number of bottles purchased");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      NumberField bottlesPurchased = new NumberField();
      CellEditor editor = new CellEditor(bottlesPurchased);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 2);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(1).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Rate per case");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
      AmountField ratePerCase = new AmountField();
      ratePerCase.setAmountFormat(Params.amountFormat);
      ratePerCase.setFont(ratePerCase.getFont().deriveFont((float)11));
      editor = new CellEditor(ratePerCase);
      editor.setClickCountToStart(1);
      editor.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          lastKeyEvent = ke;
          if(ke !=null && ke.getKeyChar() == '\t') {
            ke.consume();
            if(lastKeyEvent.isShiftDown()) {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 1);
            } else {
              editCell(accrualItemInvoiceProductsTable.getSelectedRow(), 0);
            }
            lastKeyEvent = null;
          }
        }
      });
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(2).setCellEditor(editor);
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total amount");
      renderer.setHorizontalAlignment(JLabel.RIGHT);
      accrualItemInvoiceProductsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    }
  }

  /**
   * Moves the viewport so the top-left corner of the row's first cell sits at the top-left of the
   * visible area, then asks Params.frame to repaint.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = accrualItemInvoiceProductsTableScrollPane.getViewport();
    Rectangle rect = accrualItemInvoiceProductsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Selects only the given row, starts editing the given cell and moves keyboard focus into that
   * cell's editor component.
   */
  private void editCell(int row, int column) {
    final int rw = row;
    final int col = column;
    // Deferred to the event queue so it runs after the current key, button or setValueAt handling
    // has finished, including any editor that is still being stopped.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        // Clearing first ensures getSelectedRow, used by the Tab listeners, returns this row next
        // time.
        accrualItemInvoiceProductsTable.clearSelection();
        accrualItemInvoiceProductsTable.addRowSelectionInterval(rw, rw);
        accrualItemInvoiceProductsTable.editCellAt(rw, col);
        accrualItemInvoiceProductsTable.requestFocus();
        // Column 0 always has a ProductCellEditor; every other column reached here must have a
        // DefaultCellEditor (or subclass) installed, or the cast throws a ClassCastException.
        if(col == 0) {
          ((ProductCellEditor)accrualItemInvoiceProductsTable.getCellEditor(rw, col)).getComponent().requestFocus();
        } else {
          ((DefaultCellEditor)accrualItemInvoiceProductsTable.getCellEditor(rw, col)).getComponent().requestFocus();
        }
      }
    });
  }

  /**
   * Looks the ID up in productIDs and returns the name at the same index, or null when the ID is
   * not cached.
   */
  private String getProductName(Integer productID) {
    String productName = null;
    int i = productIDs.indexOf(productID);
    if(i >= 0) productName = (String)productNames.elementAt(i);
    return productName;
  }

  /**
   * Returns 0 when the ID is not cached; ID 0 also returns 0 because of the sentinel entry.
   */
  private int getProductBottlesPerCase(Integer productID) {
    Integer bottlesPerCase = new Integer(0);
    int i = productIDs.indexOf(productID);
    if(i >= 0) bottlesPerCase = (Integer)productBottlesPerCase.elementAt(i);
    return bottlesPerCase.intValue();
  }

  /**
   * Reverse lookup by exact name; an unknown name gives 0, and the empty name matches the sentinel
   * and also gives 0.
   */
  private int getProductID(String productName) {
    Integer productID = new Integer(0);
    int i = productNames.indexOf(productName);
    if(i >= 0) productID = (Integer)productIDs.elementAt(i);
    return productID.intValue();
  }

  /**
   * Reloads the three parallel caches from every product that is not flagged inactive, sorted by
   * description.
   */
  private void getProducts() throws Exception {
    productIDs.removeAllElements();
    productNames.removeAllElements();
    productBottlesPerCase.removeAllElements();
    // The sentinel at index 0 keeps a blank choice aligned across all three vectors;
    // ProductCellEditor skips it when copying names.
    productIDs.addElement(new Integer(0));
    productNames.addElement("");
    productBottlesPerCase.addElement(new Integer(0));
    String query =
      " select ID," +
      "\t Description," +
      "        BottlesPerCase" +
      " from" +
      "\t tblProduct" +
      " where " +
      " (Inactive is null or Inactive = 'F')" +
      " order by Description";
    // Runs on Params.db_statement; names are trimmed so they match the trimmed names shown in the
    // combo box.
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next()) {
        int productID = resultSet.getInt(1);
        String productDescription = resultSet.getString(2);
        int bottlesPerCase = resultSet.getInt(3);
        if(productDescription != null) productDescription = productDescription.trim();
        productIDs.addElement(new Integer(productID));
        productNames.addElement(productDescription);
        productBottlesPerCase.addElement(new Integer(bottlesPerCase));
      }
      resultSet.close();
    } catch(SQLException ex) {
      // Any SQL failure is rethrown as a plain Exception whose message carries the driver's
      // message, the SQL state and the vendor error code; the caches then hold only the entries
      // read before the failure.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  // Asks the parent component (looked up by reflection) for the current product
  private int getProductID() throws Exception {
    try {
      Class parameterTypes[] = null;
      Object arguments[] = null;
      // A null parameter-type array finds the public no-argument overload, and a null argument
      // array invokes it with no arguments.
      Method getProductIDMethod = parent.getClass().getMethod("getProductID",parameterTypes);
      Integer retVal = (Integer)getProductIDMethod.invoke(parent,arguments);
      return retVal.intValue();
    } catch(NoSuchMethodException e) {
      throw e;
    } catch(IllegalAccessException e) {
      throw e;
    } catch(InvocationTargetException e) {
      // Unwraps InvocationTargetException so the caller sees the exception thrown inside the
      // parent's method.
      throw (Exception)e.getCause();
    }
  }

  /**
   * Same reflective pattern as getProductID, calling the parent's getBrandID; ProductCellEditor
   * uses it when productType is 1.
   */
  private int getBrandID() throws Exception {
    try {
      Class parameterTypes[] = null;
      Object arguments[] = null;
      Method getBrandIDMethod = parent.getClass().getMethod("getBrandID",parameterTypes);
      Integer retVal = (Integer)getBrandIDMethod.invoke(parent,arguments);
      return retVal.intValue();
    } catch(NoSuchMethodException e) {
      throw e;
    } catch(IllegalAccessException e) {
      throw e;
    } catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }

  /**
   * Same reflective pattern, calling the parent's getBrandOwnerID; ProductCellEditor uses it when
   * productType is 5.
   */
  private int getBrandOwnerID() throws Exception {
    try {
      Class parameterTypes[] = null;
      Object arguments[] = null;
      Method getBrandOwnerIDMethod = parent.getClass().getMethod("getBrandOwnerID",parameterTypes);
      Integer retVal = (Integer)getBrandOwnerIDMethod.invoke(parent,arguments);
      return retVal.intValue();
    } catch(NoSuchMethodException e) {
      throw e;
    } catch(IllegalAccessException e) {
      throw e;
    } catch(InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }

  /**
   * Copies the model's summed row totals into the read-only field.
   */
  private void setTotalInvoiceAmount() {
    totalInvoiceAmount.setAmount(accrualItemInvoiceProductsModel.getTotalInvoiceAmount());
  }

  /**
   * Must be called once before editing: it sets the display format of the total and fills the
   * product caches used by lookups and by ProductCellEditor when productType is 2; a load failure
   * is shown in a dialog and leaves the caches partly filled.
   */
  public void init() {
    totalInvoiceAmount.setAmountFormat(Params.amountFormat);
    try {
      getProducts();
    } catch(Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The model's clear fires a full table change, which rebuilds the JTable columns, so widths,
   * renderers and editors are installed again.
   */
  public void clear() {
    accrualItemInvoiceProductsModel.clear();
    setColumnSizes();
    setColumnCells();
  }

  /**
   * Inserts an empty row just below the selected row (or at the top when nothing is selected) and
   * opens its product cell for editing.
   */
  public void add() throws Exception {
    // Stops any active edit first so the value being typed is committed through setValueAt before
    // the row indices shift.
    if(accrualItemInvoiceProductsTable.isEditing()) {
      if(accrualItemInvoiceProductsTable.getCellEditor() instanceof ProductCellEditor)
        ((ProductCellEditor)accrualItemInvoiceProductsTable.getCellEditor()).stopCellEditing();
      if(accrualItemInvoiceProductsTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)accrualItemInvoiceProductsTable.getCellEditor()).stopCellEditing();
    }
    // For example, with row 2 selected the new row becomes row 3.
    int rowId = 0;
    if(accrualItemInvoiceProductsTable.getSelectedRowCount() > 0) {
      rowId = accrualItemInvoiceProductsTable.getSelectedRow();
      rowId ++;
    }
    accrualItemInvoiceProductsModel.addRow(rowId);
    // addRow fires a full table change, which recreates the columns and clears the selection, so
    // the setup and the selection are reapplied here.
    setColumnSizes();
    setColumnCells();
    accrualItemInvoiceProductsTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);
    // Starts editing the new row's product column on the event queue.
    editCell(rowId, 0);
  }

  /**
   * Asks for confirmation, then removes every selected row; with nothing selected it throws "No
   * Row Selected" after the dialog.
   */
  public void delete() throws Exception {
    if(accrualItemInvoiceProductsTable.isEditing()) {
      if(accrualItemInvoiceProductsTable.getCellEditor() instanceof ProductCellEditor)
        ((ProductCellEditor)accrualItemInvoiceProductsTable.getCellEditor()).stopCellEditing();
      if(accrualItemInvoiceProductsTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)accrualItemInvoiceProductsTable.getCellEditor()).stopCellEditing();
    }
    // A No answer or closing the dialog leaves the rows untouched.
    int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if(option != JOptionPane.YES_OPTION) return;
    int rowId = 0;
    if(accrualItemInvoiceProductsTable.getSelectedRowCount() > 0) {
      rowId = accrualItemInvoiceProductsTable.getSelectedRow();
      int[] selectRows = accrualItemInvoiceProductsTable.getSelectedRows();
      // Deletes from the highest selected index to the lowest, so each pending index still refers
      // to the same row when its turn comes; the array was captured before any deletion changed
      // the selection.
      for(int i=accrualItemInvoiceProductsTable.getSelectedRowCount()-1; i>=0; i--){
        rowId = selectRows[i];
        try {
          accrualItemInvoiceProductsModel.deleteRow(rowId);
        } catch(Exception e) {
          throw e;
        }
        // After each removal the row just above the deleted one (or row 0) is selected, so a
        // selection remains while rows are left.
        if(accrualItemInvoiceProductsModel.getRowCount() > 0) {
          accrualItemInvoiceProductsTable.clearSelection();
          if(rowId == 0)
            accrualItemInvoiceProductsTable.addRowSelectionInterval(0,0);
          else
            accrualItemInvoiceProductsTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      }
    } else {
      throw new Exception("No Row Selected");
    }
  }

  /**
   * True once any row has been added or any cell set since the last clear.
   */
  public boolean modified() {
    return accrualItemInvoiceProductsModel.modified();
  }

  /**
   * Commits an active edit, then lets the model throw an Exception naming the first missing
   * required value.
   */
  public void checkMand() throws Exception {
    if(accrualItemInvoiceProductsTable.isEditing()) {
      if(accrualItemInvoiceProductsTable.getCellEditor() instanceof ProductCellEditor)
        ((ProductCellEditor)accrualItemInvoiceProductsTable.getCellEditor()).stopCellEditing();
      if(accrualItemInvoiceProductsTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)accrualItemInvoiceProductsTable.getCellEditor()).stopCellEditing();
    }
    accrualItemInvoiceProductsModel.checkMand();
  }

  public int getRowCount() {
    return accrualItemInvoiceProductsModel.getRowCount();
  }

  /**
   * Returns the model's live row vector, not a copy, so changes made by the caller affect the
   * table.
   */
  public Vector<Vector<Object>> getRows() {
    return accrualItemInvoiceProductsModel.getRows();
  }

  /**
   * Table model that stores each row as a Vector of String cell values, keeps a parallel key
   * vector per row, and records the indices of modified rows; all behaviour branches on the outer
   * accrualType.
   */
  class AccrualItemInvoiceProductsModel extends AbstractTableModel {
    /**
     * Headers are HTML so they can wrap onto two lines, which is why the header height is set to
     * 32.
     */
    String[] columnNames_1 = {
      "<html><div align=center><small>Product</small></div></html>",
      "<html><div align=center><small>Quantity<br>(Bottles)</small></div></html>",
      "<html><div align=center><small>Rate<br>per Case</small></div></html>",
      "<html><div align=center><small>Total Amount</small></div></html>"
      };
    String[] columnNames_2 = {
      "<html><div align=center><small>Product</small></div></html>",
      "<html><div align=center><small>Sales Amount</small></div></html>",
      "<html><div align=center><small>% Rebate</small></div></html>",
      "<html><div align=center><small>Total Amount</small></div></html>"
      };
    String[] columnNames_3 = {
      "<html><div align=center><small>Product</small></div></html>",
      "<html><div align=center><small>Total Amount</small></div></html>"
      };
    String[] columnNames_4 = {
      "<html><div align=center><small>Product</small></div></html>",
      "<html><div align=center><small>Quantity<br>(Bottles)</small></div></html>",
      "<html><div align=center><small>Free Bottles<br>Sent</small></div></html>",
      "<html><div align=center><small>1 Free Case<br>For Every</small></div></html>"
      };
    String[] columnNames_5 = {
      "<html><div align=center><small>Product</small></div></html>",
      "<html><div align=center><small>Quantity<br>(Bottles)</small></div></html>",
      "<html><div align=center><small>Rate<br>per Case</small></div></html>",
      "<html><div align=center><small>Total Amount</small></div></html>"
      };
    /**
     * One Vector per table row; its length equals the column count of the current layout.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    /**
     * Parallel to rows: each entry is a one-element Vector, inserted and removed together with its
     * row.
     */
    Vector keys = new Vector();
    /**
     * Integer row indices that were added or edited; addRow and deleteRow renumber them so they
     * keep pointing at the same rows.
     */
    Vector modifiedRows = new Vector();

    public AccrualItemInvoiceProductsModel() {
      super();
    }

    /**
     * Replaces the data with empty vectors, so the modified flag is reset as well.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector();
      modifiedRows = new Vector();
      try {
        // A null event makes the JTable treat the change as a structure change, so it recreates
        // its columns and clears the selection; any exception from listeners is ignored.
        fireTableChanged(null);
      } catch(Exception e) {
      }
      // Resets the displayed total to the empty table's sum.
      setTotalInvoiceAmount();
    }

    /**
     * Inserts an all-null row and a null key at rowId after renumbering the modified indices.
     */
    public void addRow(int rowId) throws Exception {
      // Every recorded index at or after the insertion point moves down one; for example {1, 3}
      // with an insert at 2 becomes {1, 4}, and then 2 is added.
      for(int i=0; i<modifiedRows.size(); i++){
        int row = ((Integer)modifiedRows.elementAt(i)).intValue();
        if(row >= rowId) modifiedRows.setElementAt(new Integer(row + 1), i);
      }
      Vector newRow = new Vector();
      // The number of nulls equals the layout's column count: four for every layout except 3,
      // which has two.
      if(accrualType == 1) {
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
      } else if(accrualType == 2) {
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
      } else if(accrualType == 3) {
        newRow.addElement(null);
        newRow.addElement(null);
      } else if(accrualType == 4) {
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
      } else if(accrualType == 5) {
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
      }
      // rowId may equal the current row count, which appends; a larger value throws
      // ArrayIndexOutOfBoundsException.
      rows.insertElementAt(newRow, rowId);
      Vector newKey = new Vector();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);
      // The new row counts as modified, so an added but untouched row still makes modified() true.
      if(modifiedRows.indexOf(new Integer(rowId)) < 0) modifiedRows.addElement(new Integer(rowId));
      try {
        // Fires a full table change; the panel's add() reinstalls columns afterwards.
        fireTableChanged(null);
      } catch(Exception e) {
      }
    }

    /**
     * Removes the row and its key and renumbers the modified indices so they still match their
     * rows.
     */
    public void deleteRow(int rowId) throws Exception {
      // The deleted row's own index is dropped first, then higher indices shift up; for example
      // {1, 4, 2} with row 2 deleted becomes {1, 3}.
      if(modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
      for(int i=0; i<modifiedRows.size(); i++){
        int row = ((Integer)modifiedRows.elementAt(i)).intValue();
        if(row > rowId) modifiedRows.setElementAt(new Integer(row - 1), i);
      }
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      // A row-deletion event keeps the existing columns, so unlike addRow no column setup is
      // needed afterwards.
      fireTableRowsDeleted(rowId,rowId);
      setTotalInvoiceAmount();
    }

    /**
     * Follows the length of the header array for the current layout; an accrualType outside 1 to 5
     * gives 0.
     */
    public int getColumnCount() {
      if(accrualType == 1) return columnNames_1.length;
      else if(accrualType == 2) return columnNames_2.length;
      else if(accrualType == 3) return columnNames_3.length;
      else if(accrualType == 4) return columnNames_4.length;
      else if(accrualType == 5) return columnNames_5.length;
      return 0;
    }

    public int getRowCount() {
      return rows.size();
    }

    /**
     * Returns the HTML header for the layout, or an empty string when the layout is unknown or the
     * entry is null; an index past the array end throws.
     */
    public String getColumnName(int column) {
      if(accrualType == 1) {
        if(columnNames_1[column] != null) return columnNames_1[column];
      } else if(accrualType == 2) {
        if(columnNames_2[column] != null) return columnNames_2[column];
      } else if(accrualType == 3) {
        if(columnNames_3[column] != null) return columnNames_3[column];
      } else if(accrualType == 4) {
        if(columnNames_4[column] != null) return columnNames_4[column];
      } else if(accrualType == 5) {
        if(columnNames_5[column] != null) return columnNames_5[column];
      }
      return "";
    }

    /**
     * Every column of every layout is declared as String because cells store formatted text, not
     * numbers; unknown layouts or columns report Object.
     */
    public Class getColumnClass(int column) {
      if(accrualType == 1) {
        if(column == 0) return String.class;
        else if(column == 1) return String.class;
        else if(column == 2) return String.class;
        else if(column == 3) return String.class;
      } else if(accrualType == 2) {
        if(column == 0) return String.class;
        else if(column == 1) return String.class;
        else if(column == 2) return String.class;
        else if(column == 3) return String.class;
      } else if(accrualType == 3) {
        if(column == 0) return String.class;
        else if(column == 1) return String.class;
      } else if(accrualType == 4) {
        if(column == 0) return String.class;
        else if(column == 1) return String.class;
        else if(column == 2) return String.class;
        else if(column == 3) return String.class;
      } else if(accrualType == 5) {
        if(column == 0) return String.class;
        else if(column == 1) return String.class;
        else if(column == 2) return String.class;
        else if(column == 3) return String.class;
      }
      return Object.class;
    }

    /**
     * Column 3 is read-only for layouts 1, 2 and 4 because setValueAt computes it; layouts 3 and 5
     * leave every column editable.
     */
    public boolean isCellEditable(int row, int column) {
      if(accrualType == 1) {
        if(column == 3) return false;
      } else if(accrualType == 2) {
        if(column == 3) return false;
      } else if(accrualType == 4) {
        if(column == 3) return false;
      }
      return true;
    }

    /**
     * Plain lookup; out-of-range indices throw ArrayIndexOutOfBoundsException.
     */
    public Object getValueAt(int aRow, int aColumn) {
      Vector row = (Vector)rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Reads the parallel key vector, where each row holds a single entry at column 0.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector key = (Vector)keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Validates and reformats number and amount input, stores the text, then for input columns
     * recomputes the derived column through a second call for that column and refreshes the total.
     */
    public void setValueAt(Object value, int row, int column) {
      // The row is recorded as modified before validation, so a rejected value still marks it.
      if(modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
      if(accrualType == 1) {
        // Bottle counts are parsed by a LightNumberField and stored as its text, so what is kept
        // is the field's normalized form.
        if(column == 1) {
          LightNumberField num = new LightNumberField();
          try {
            num.setNumber((String)value);
            value = num.getText();
          } catch(Exception ex) {
            // On a parse error the same cell is queued for editing again and the error is shown;
            // the old value stays because the method returns before storing.
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        // The rate is parsed and reformatted with the shared amount format.
        if(column == 2) {
          LightAmountField amnt = new LightAmountField();
          amnt.setAmountFormat(Params.amountFormat);
          try {
            amnt.setAmount((String)value);
            value = amnt.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      } else if(accrualType == 2) {
        // Layout 2 parses the sales amount with the amount format and the rebate with the
        // percentage format.
        if(column == 1) {
          LightAmountField amnt = new LightAmountField();
          amnt.setAmountFormat(Params.amountFormat);
          try {
            amnt.setAmount((String)value);
            value = amnt.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        if(column == 2) {
          LightAmountField amnt = new LightAmountField();
          amnt.setAmountFormat(Params.percentageFormat);
          try {
            amnt.setAmount((String)value);
            value = amnt.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      } else if(accrualType == 3) {
        // Layout 3 only validates its single amount column; it has no derived column.
        if(column == 1) {
          LightAmountField amnt = new LightAmountField();
          amnt.setAmountFormat(Params.amountFormat);
          try {
            amnt.setAmount((String)value);
            value = amnt.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      } else if(accrualType == 4) {
        // Layout 4 validates both bottle columns as numbers.
        if(column == 1 || column == 2) {
          LightNumberField num = new LightNumberField();
          try {
            num.setNumber((String)value);
            value = num.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      } else if(accrualType == 5) {
        // Layout 5 validates exactly as layout 1.
        if(column == 1) {
          LightNumberField num = new LightNumberField();
          try {
            num.setNumber((String)value);
            value = num.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        if(column == 2) {
          LightAmountField amnt = new LightAmountField();
          amnt.setAmountFormat(Params.amountFormat);
          try {
            amnt.setAmount((String)value);
            value = amnt.getText();
          } catch(Exception ex) {
            editCell(row, column);
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      }
      // The product column is stored as given, which is the String chosen in the combo box.
      Vector dataRow = (Vector)rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
      // Any change to product, bottles or rate recomputes the total, because the bottles-per-case
      // divisor depends on the product.
      if(accrualType == 1) {
        if(column == 0 || column == 1 || column == 2) {
          LightNumberField bottlesPurchased = new LightNumberField();
          LightAmountField ratePerCase = new LightAmountField();
          LightAmountField totalAmount = new LightAmountField();
          ratePerCase.setAmountFormat(Params.amountFormat);
          totalAmount.setAmountFormat(Params.amountFormat);
          String productDescription = (String)getValueAt(row, 0);
          // A cell that is empty or unparsable is skipped, leaving that field at its unset amount.
          try { bottlesPurchased.setNumber((String)getValueAt(row, 1)); } catch(Exception e) { }
          try { ratePerCase.setAmount((String)getValueAt(row, 2)); } catch(Exception e) { }
          // No total is computed while the row has no product; the product name is mapped to an ID
          // and then to bottles per case through the cached vectors.
          if(productDescription != null) {
            int productID = getProductID(productDescription);
            int bottlesPerCase = getProductBottlesPerCase(productID);
            // Total equals rate per case times cases bought; for example rate 24.00 with 30
            // bottles and 12 bottles per case gives 24.00 * (30 / 12) = 60.00. The float cast
            // keeps the fractional case count.
            totalAmount.setAmount(ratePerCase.getAmount() * ((float)bottlesPurchased.getNumber()/bottlesPerCase));
            // The recursive call targets column 3, which is not among the trigger columns, so it
            // stores the text without recursing again.
            setValueAt(totalAmount.getText(), row, 3);
            setTotalInvoiceAmount();
          }
        }
      } else if(accrualType == 2) {
        // Total equals sales amount times the rebate percentage over 100; for example 1000.00 at 5
        // gives 50.00.
        if(column == 1 || column == 2) {
          LightAmountField salesAmount = new LightAmountField();
          LightAmountField percentageOnSales = new LightAmountField();
          LightAmountField totalAmount = new LightAmountField();
          salesAmount.setAmountFormat(Params.amountFormat);
          percentageOnSales.setAmountFormat(Params.percentageFormat);
          totalAmount.setAmountFormat(Params.amountFormat);
          try { salesAmount.setAmount((String)getValueAt(row, 1)); } catch(Exception e) { }
          try { percentageOnSales.setAmount((String)getValueAt(row, 2)); } catch(Exception e) { }
          totalAmount.setAmount(salesAmount.getAmount() * (percentageOnSales.getAmount()/100.0));
          setValueAt(totalAmount.getText(), row, 3);
          setTotalInvoiceAmount();
        }
      } else if(accrualType == 4) {
        // Column 3 holds bottles purchased divided by bottles sent; for example 120 purchased and
        // 12 sent gives 10.
        if(column == 1 || column == 2) {
          LightNumberField bottlesPurchased = new LightNumberField();
          LightNumberField bottlesSent = new LightNumberField();
          try { bottlesPurchased.setNumber((String)getValueAt(row, 1)); } catch(Exception e) { }
          try { bottlesSent.setNumber((String)getValueAt(row, 2)); } catch(Exception e) { }
          LightNumberField oneFreeCasePer = new LightNumberField();
          // When bottles sent is 0 the division is skipped and column 3 receives the text of a
          // field that was never set.
          if(bottlesSent.getNumber() != 0) oneFreeCasePer.setNumber(bottlesPurchased.getNumber()/bottlesSent.getNumber());
          setValueAt(oneFreeCasePer.getText(), row, 3);
        }
      } else if(accrualType == 5) {
        // Same recomputation as layout 1.
        if(column == 0 || column == 1 || column == 2) {
          LightNumberField bottlesPurchased = new LightNumberField();
          LightAmountField ratePerCase = new LightAmountField();
          LightAmountField totalAmount = new LightAmountField();
          ratePerCase.setAmountFormat(Params.amountFormat);
          totalAmount.setAmountFormat(Params.amountFormat);
          String productDescription = (String)getValueAt(row, 0);
          try { bottlesPurchased.setNumber((String)getValueAt(row, 1)); } catch(Exception e) { }
          try { ratePerCase.setAmount((String)getValueAt(row, 2)); } catch(Exception e) { }
          if(productDescription != null) {
            int productID = getProductID(productDescription);
            int bottlesPerCase = getProductBottlesPerCase(productID);
            totalAmount.setAmount(ratePerCase.getAmount() * ((float)bottlesPurchased.getNumber()/bottlesPerCase));
            setValueAt(totalAmount.getText(), row, 3);
            setTotalInvoiceAmount();
          }
        }
      }
    }

    /**
     * Writes into the key vector of the row; only column 0 exists in each key row.
     */
    public void setKeyValueAt(Object value, int row, int column) {
      Vector keyRow = (Vector)keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * True while any row index is recorded, that is, after any addRow or setValueAt since
     * construction or clear.
     */
    public boolean modified() {
      if(modifiedRows.isEmpty()) return false;
      return true;
    }

    /**
     * Sums the parsed text of the amount column for each row: column 3 for layouts 1, 2 and 5, and
     * column 1 for layout 3.
     */
    public float getTotalInvoiceAmount() {
      float totalInvoiceAmount = 0;
      // One parser is reused for every row, and a row whose text cannot be parsed does not reset
      // it before its amount is added.
      LightAmountField totalAmount = new LightAmountField();
      totalAmount.setAmountFormat(Params.amountFormat);
      for(int i=0; i < rows.size(); i++) {
        if(accrualType == 1) {
          try { totalAmount.setAmount((String)getValueAt(i, 3)); } catch(Exception e) { }
        } else if(accrualType == 2) {
          try { totalAmount.setAmount((String)getValueAt(i, 3)); } catch(Exception e) { }
        } else if(accrualType == 3) {
          try { totalAmount.setAmount((String)getValueAt(i, 1)); } catch(Exception e) { }
        } else if(accrualType == 5) {
          try { totalAmount.setAmount((String)getValueAt(i, 3)); } catch(Exception e) { }
        }
        // For layout 4 no column is parsed, and the total field is hidden for that layout.
        totalInvoiceAmount += totalAmount.getAmount();
      }
      return totalInvoiceAmount;
    }

    /**
     * Checks rows in order and throws on the first null or empty required cell, with a message for
     * the user; layout 4 has no required cells and layouts 2, 3 and 5 do not require a product.
     */
    public void checkMand() throws Exception {
      for(int rowId=0; rowId < rows.size(); rowId++) {
        if(accrualType == 1) {
          if((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) throw new Exception("Please select a product");
          if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) throw new Exception("Please enter a number of bottles");
          if((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals("")) throw new Exception("Please enter a rate per bottle");
        } else if(accrualType == 2) {
          if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) throw new Exception("Please enter a sales amount");
          if((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals("")) throw new Exception("Please enter a % rebate");
        } else if(accrualType == 3) {
          if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) throw new Exception("Please enter a total amount");
        } else if(accrualType == 5) {
          if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) throw new Exception("Please enter a number of bottles purchased");
          if((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals("")) throw new Exception("Please enter a number of bottles sent");
        }
      }
    }

    /**
     * Exposes the live storage vector; each inner Vector holds the row's String cells in column
     * order.
     */
    public Vector<Vector<Object>> getRows() {
      return rows;
    }

  }

  /**
   * Adapts the auto-complete text field of a TextFieldList to the ComboBoxEditor interface, so a
   * combo box can edit through that field.
   */
  class AutoCompleteComboBoxEditor implements ComboBoxEditor {
    private TextFieldList list;
    private JComboBox cb;

    /**
     * The item listener registered on the list has an empty body.
     */
    AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
      list = lst;
      cb = chkbox;

      list.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
        }
      });
    }

    /**
     * The combo box shows and focuses the list's auto-complete field.
     */
    public Component getEditorComponent() {
      return list.getAutoCompleteField();
    }

    public void addActionListener(ActionListener l) {
      list.getAutoCompleteField().addActionListener(l);
    }

    public void addKeyListener(KeyListener l) {
      list.getAutoCompleteField().addKeyListener(l);
    }

    public void removeActionListener(ActionListener l) {
    }

    public void selectAll() {
    }

    /**
     * The item is cast to String, so a non-String item throws ClassCastException.
     */
    public void setItem(Object item) {
      list.getAutoCompleteField().setText((String)item);
    }

    /**
     * Returns whatever text is in the field, which need not match an entry of the list.
     */
    public Object getItem() {
      return list.getAutoCompleteField().getText();
    }

    public Font getFont() {
      return list.getAutoCompleteField().getFont();
    }

    public void setFont(Font f) {
      list.getAutoCompleteField().setFont(f);
    }

  }

  /**
   * Table cell editor for the product column that supplies a JComboBox and manages its own
   * listener list instead of extending DefaultCellEditor.
   */
  class ProductCellEditor implements TableCellEditor {
    /**
     * A single combo box is reused for every row; its entries are replaced each time editing
     * starts.
     */
    JComboBox products;
    /**
     * Listeners are added by the JTable when editing starts and are told when editing stops or is
     * cancelled.
     */
    protected transient Vector<CellEditorListener> listeners;

    public ProductCellEditor() {
      listeners = new Vector<CellEditorListener>();
      products = new JComboBox();
    }

    /**
     * Rebuilds the choices for this edit, starting with a blank entry, then selects the cell's
     * current value and returns the combo box.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // The blank first entry lets a row be left without a product.
      products.removeAllItems();
      products.addItem("");
      try {
        // productType 2 copies the cached names, starting at index 1 to skip the sentinel blank
        // already added.
        if(productType == 2) {
          for(int i=1; i<productNames.size(); i++) {
            products.addItem(productNames.elementAt(i));
          }
        } else if(productType == 1) {
          // productType 1 lists active products of the brand returned by the parent's getBrandID.
          String query =
            " select Description" +
            " from" +
            "   tblProduct" +
            " where " +
            " BrandID = " + getBrandID() +
            " and" +
            "    (Inactive is null or Inactive = 'F')" +
            " order by Description";
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          while(resultSet.next()) {
            String productDescription = resultSet.getString(1);
            if(productDescription != null) products.addItem(productDescription.trim());
          }
          resultSet.close();
        } else if(productType == 5) {
          // productType 5 joins products to brands and lists active products of every brand owned
          // by the parent's getBrandOwnerID.
          String query =
            " select tblProduct.Description" +
            " from" +
            "   tblProduct," +
            "        tblBrand" +
            " where " +
            " tblBrand.ID = tblProduct.BrandID and" +
            "    tblBrand.BrandOwnerID = " + getBrandOwnerID() + " and" +
            "    (tblProduct.Inactive is null or tblProduct.Inactive = 'F')" +
            " order by tblProduct.Description";
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          while(resultSet.next()) {
            String productDescription = resultSet.getString(1);
            if(productDescription != null) products.addItem(productDescription.trim());
          }
          resultSet.close();
        } else if(productType == 0) {
          // productType 0 offers only the product whose ID the parent reports; this query has no
          // inactive filter.
          String query =
            " select Description" +
            " from" +
            "   tblProduct" +
            " where " +
            " ID = " + getProductID();
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next()) {
            String productDescription = resultSet.getString(1);
            if(productDescription != null) products.addItem(productDescription.trim());
          }
          resultSet.close();
        }
      } catch(SQLException e) {
      } catch(Exception e) {
      }
      // Selecting the stored value shows the row's current product; a null value leaves no item
      // selected.
      products.setSelectedItem((String)value);
      return products;
    }

    public Component getComponent() {
      return products;
    }

    /**
     * This is the value the JTable passes to the model's setValueAt when editing stops.
     */
    public Object getCellEditorValue() {
      return products.getSelectedItem();
    }

    /**
     * Any event, including a single click, may start editing.
     */
    public boolean isCellEditable(EventObject eo) {
      return true;
    }

    public boolean shouldSelectCell(EventObject eo) {
      return true;
    }

    /**
     * Always succeeds; listeners are notified so the JTable reads getCellEditorValue and removes
     * the editor.
     */
    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    }

    /**
     * Tells the listeners that editing was cancelled, so the JTable removes the editor without
     * storing the value.
     */
    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener cel) {
      listeners.addElement(cel);
    }

    public void removeCellEditorListener(CellEditorListener cel) {
      listeners.removeElement(cel);
    }

    /**
     * Listeners are notified from the most recently added to the oldest, with the combo box as the
     * event source.
     */
    protected void fireEditingCanceled() {
      ChangeEvent ce = new ChangeEvent(products);
      for(int i=listeners.size()-1;i>=0;i--) listeners.elementAt(i).editingCanceled(ce);
    }

    /**
     * Same notification order for a stop; the JTable's listener then writes the selected item into
     * the model.
     */
    protected void fireEditingStopped() {
      ChangeEvent ce = new ChangeEvent(products);
      for(int i=listeners.size()-1;i>=0;i--) listeners.elementAt(i).editingStopped(ce);
    }

  }

}
