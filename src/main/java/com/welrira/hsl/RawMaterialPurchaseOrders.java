/*
 * Shows raw material purchase orders from the database in a sortable grid that loads one page of
 * rows at a time, with back and forward buttons to move between pages. Clicking a column header or
 * running a search rebuilds the SQL in the inner table model and reloads the first page. The model
 * keeps the page's display rows, a parallel list of database IDs and counters that record where
 * the page sits in the full result. Double-click or Enter opens a details window for a row, and
 * that window calls back here to step to neighbouring rows or to add and update grid rows. Each
 * model call that rebuilds the table's columns is followed by setColumnSizes and setColumnCells,
 * because the rebuild drops the widths and renderers.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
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
 * Implements KeyListener so that Enter, when typed on a component that has this panel registered
 * as a listener, starts a find through the shared navigation object.
 */
class RawMaterialPurchaseOrders extends JPanel implements KeyListener {

  private RawMaterialPurchaseOrdersModel rawMaterialPurchaseOrdersModel = new RawMaterialPurchaseOrdersModel();
  private JTable rawMaterialPurchaseOrdersTable = new JTable(rawMaterialPurchaseOrdersModel);
  private JScrollPane rawMaterialPurchaseOrdersTableScrollPane = new JScrollPane(rawMaterialPurchaseOrdersTable);
  private JButton navigateBack, navigateForward;
  private JLabel navigateLabel = new JLabel();
  private RawMaterialPurchaseOrderSearchDetails purchaseOrderSearchDetails;

  /**
   * Filter text appended to both generated queries; null means every purchase order is listed.
   */
  private String whereClause = null;
  /**
   * Model column index used for ordering, paired with sortDirection ("asc" or "desc"), which is
   * pasted directly into the SQL; the start values order by placed date, newest first.
   */
  private int sortColumn = 1;
  private String sortDirection = "desc";
  private KeyEvent lastKeyEvent;
  /**
   * Minimum selected index after the latest selection change, and the value it had before that
   * change; -1 is stored when the selection becomes empty.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;

  /**
   * The table and its listeners are set up before the navigation panel is built, and both are then
   * placed in a border layout with the grid filling the centre.
   */
  RawMaterialPurchaseOrders() {
    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0, 10));
    add(rawMaterialPurchaseOrdersTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(10, 5, 5, 5));
  }

  private void resultsTable() {
    // Table size
    rawMaterialPurchaseOrdersTable.setPreferredScrollableViewportSize(new Dimension(750, 165));
    rawMaterialPurchaseOrdersTableScrollPane.setPreferredSize(new Dimension(760, 220));

    // Widths and renderers must be applied after the model is attached, and again whenever the
    // model rebuilds its columns.
    setColumnSizes();
    setColumnCells();

    // Table options
    rawMaterialPurchaseOrdersTable.setShowHorizontalLines(false);
    // Rows are given twice the default height so the multi-line renderers in the name columns have
    // room.
    rawMaterialPurchaseOrdersTable.setRowHeight(rawMaterialPurchaseOrdersTable.getRowHeight() * 2);

    // Table column listener
    JTableHeader th = rawMaterialPurchaseOrdersTable.getTableHeader();
    // A single click on a header re-sorts the whole query on the server and reloads from the first
    // page, instead of sorting only the rows already loaded.
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = rawMaterialPurchaseOrdersTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = rawMaterialPurchaseOrdersTable.convertColumnIndexToModel(viewColumn);
        // getColumnIndexAtX returns -1 for a click to the right of the last column, and that click
        // is ignored.
        if (e.getClickCount() == 1 && column != -1) {
          // Clicking the current sort column toggles its direction; clicking another column starts
          // it ascending. For example, with sorting on Placed descending, a click on Placed gives
          // ascending, and a click on Supplier gives Supplier ascending.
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
          purchaseOrderSearch();
        }
      }
    });

    // Selection listener
    rawMaterialPurchaseOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      // Keeps the prior selection so the Enter handlers can find the row that was selected before
      // the table's own Enter handling moved it.
      public void valueChanged(ListSelectionEvent e) {
        previousSelectedRow = selectedRow;
        // getMinSelectionIndex gives the topmost selected row, or -1 when nothing is selected.
        selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
      }
    });

    // Table mouse listener for double click
    rawMaterialPurchaseOrdersTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double-click opens the details for the row chosen by the click's selection; any
        // failure is shown in an error dialog.
        if (e.getClickCount() == 2) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(selectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // Table key listener for "enter"
    rawMaterialPurchaseOrdersTable.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        // Enter is handled in keyTyped, after JTable's Enter key binding may already have moved
        // the selection down a row, so the row from before that move is opened.
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(previousSelectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

  }

  /**
   * Builds the bottom strip with the record-range label on the left and the paging buttons on the
   * right, and wires each button to load an adjacent page.
   */
  private JPanel setupNavigationPanel() {
    // Setup navigation panel
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled; purchaseOrderSearch enables them once a query has returned
    // rows.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
    // Navigate back
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Loads the previous page; this does nothing when the page already starts at record 1 or
          // the pending edits are not saved.
          rawMaterialPurchaseOrdersModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // Loading a page fires a full table change, which rebuilds the columns, so the sizes and
          // renderers are applied again and the first row is selected again.
          setColumnSizes();
          setColumnCells();
          rawMaterialPurchaseOrdersTable.addRowSelectionInterval(0, 0);
          rawMaterialPurchaseOrdersTable.requestFocus();
          // Dis/enable buttons
          if (rawMaterialPurchaseOrdersModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (rawMaterialPurchaseOrdersModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Navigate forward
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Loads the following page; the same column and button refresh as for back follows.
          rawMaterialPurchaseOrdersModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          rawMaterialPurchaseOrdersTable.addRowSelectionInterval(0, 0);
          rawMaterialPurchaseOrdersTable.requestFocus();
          // Dis/enable buttons
          if (rawMaterialPurchaseOrdersModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (rawMaterialPurchaseOrdersModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Layout navigation
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);
    JPanel navPanel = new JPanel();
    // Two equal-width cells, so the label and the buttons each take half of the strip.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    return navPanel;
  }

  /**
   * Sets preferred widths for the six model columns in order: number, placed date, supplier,
   * warehouse, shipping company, delivered.
   */
  private void setColumnSizes() {
    TableColumn column = null;
    column = rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(50);
    column = rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(60);
    column = rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(200);
    column = rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(200);
    column = rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(200);
    column = rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(40);

    JTableHeader header = rawMaterialPurchaseOrdersTable.getTableHeader();
    // A fixed 32-pixel header height gives room for the HTML column titles.
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
  }

  /**
   * Installs per-column renderers, tooltips and the editors for the three name columns; it must
   * run again after each column rebuild because new TableColumn objects carry no renderers.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer = rawMaterialPurchaseOrdersTable.getTableHeader().getDefaultRenderer();
    // The header tooltip and centring are applied only when the look and feel supplies a
    // DefaultTableCellRenderer for the header.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Raw Material Purchase Orders");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;
    // Number column
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Purchase order number");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // Placed date column
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Order placed with supplier date");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    // Supplier column
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Supplier");
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
    // The name columns are editable, so a click can land in the cell editor instead of the table;
    // these listeners repeat the table's double-click and Enter handling so that opening the
    // details works the same way inside an editor.
    editor = new MultiLineCellEditor(Params.frame, "Supplier", false, false);
    editor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(selectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    editor.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(previousSelectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);
    // Warehouse
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Warehouse");
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
    editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);
    editor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(selectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    editor.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(previousSelectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);
    // Shipping Company
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Shipping company");
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);
    editor = new MultiLineCellEditor(Params.frame, "Shipping Company", false, false);
    editor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(selectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    editor.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
          try {
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            purchaseOrderDetails(previousSelectedRow);
            rawMaterialPurchaseOrdersTable.setCursor(Cursor.getDefaultCursor());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(4).setCellEditor(editor);
    // Delivered column
    CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Delivered");
    // The delivered column holds Boolean values and is drawn with a check box renderer.
    rawMaterialPurchaseOrdersTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);
  }

  /**
   * Scrolls so that the row's top-left corner is at the viewport origin, which places the row at
   * the top of the visible area where the scroll range allows.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = rawMaterialPurchaseOrdersTableScrollPane.getViewport();
    Rectangle rect = rawMaterialPurchaseOrdersTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Opens a new details window on the given row, passing the row's database ID together with flags
   * that tell it whether a previous or next row exists in the loaded page.
   */
  private void purchaseOrderDetails(int rowID) throws Exception {
    // A value of -1 from an empty selection is treated as the first row.
    if (rowID < 0) {
      rowID = 0;
    }
    long purchaseOrderID = (Long) rawMaterialPurchaseOrdersModel.getKeyValueAt(rowID, 0);
    boolean enablePrevious = true;
    boolean enableNext = true;
    // For example, on a page of 200 rows, row 0 disables previous, row 199 disables next, and row
    // 50 enables both.
    if (rowID == 0) {
      enablePrevious = false;
    }
    if (rowID == rawMaterialPurchaseOrdersModel.getRowCount() - 1) {
      enableNext = false;
    }
    try {
      RawMaterialPurchaseOrderDetails purchaseOrderDetails = new RawMaterialPurchaseOrderDetails(this);
      purchaseOrderDetails.find(rowID, purchaseOrderID, enablePrevious, enableNext);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Inserts a row for a purchase order that has just been created, fills it from the given values
   * and returns its index in the grid.
   */
  public Integer purchaseOrderAdded(Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, Boolean delivered) throws Exception {
    int rowId = 0;
    // The new row goes directly below the selected row, or at the top when nothing is selected;
    // with row 3 selected it becomes row 4.
    if (rawMaterialPurchaseOrdersTable.getSelectedRowCount() > 0) {
      rowId = rawMaterialPurchaseOrdersTable.getSelectedRow();
      rowId++;
    }
    rawMaterialPurchaseOrdersModel.addRow(rowId);

    // addRow fires a full table change, so the columns are set up again before the values are
    // written.
    setColumnSizes();
    setColumnCells();
    // Set key
    rawMaterialPurchaseOrdersModel.setKeyValueAt(purchaseOrderID, rowId, 0);
    // Set values
    rawMaterialPurchaseOrdersModel.setValueAt(purchaseOrderNumber, rowId, 0);
    rawMaterialPurchaseOrdersModel.setValueAt(placedWithSupplierDate, rowId, 1);
    rawMaterialPurchaseOrdersModel.setValueAt(supplier, rowId, 2);
    rawMaterialPurchaseOrdersModel.setValueAt(warehouse, rowId, 3);
    rawMaterialPurchaseOrdersModel.setValueAt(shippingCompany, rowId, 4);
    rawMaterialPurchaseOrdersModel.setValueAt(delivered, rowId, 5);

    // The row is added to the selection and scrolled to the top of the view.
    rawMaterialPurchaseOrdersTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    save();
    // The returned index is the row form that purchaseOrderSaved takes as rowId.
    return new Integer(rowId);
  }

  /**
   * Overwrites the six displayed values of an existing grid row after its purchase order was
   * saved; the row's database ID is left as it is.
   */
  public void purchaseOrderSaved(Integer rowId, Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, Boolean delivered) throws Exception {
    // Set values
    rawMaterialPurchaseOrdersModel.setValueAt(purchaseOrderNumber, rowId, 0);
    rawMaterialPurchaseOrdersModel.setValueAt(placedWithSupplierDate, rowId, 1);
    rawMaterialPurchaseOrdersModel.setValueAt(supplier, rowId, 2);
    rawMaterialPurchaseOrdersModel.setValueAt(warehouse, rowId, 3);
    rawMaterialPurchaseOrdersModel.setValueAt(shippingCompany, rowId, 4);
    rawMaterialPurchaseOrdersModel.setValueAt(delivered, rowId, 5);

    save();
  }

  /**
   * Moves the details window one row up in the grid: it selects that row, looks up its ID and
   * reloads the window. rowIdParam must be at least 1, because addRowSelectionInterval rejects an
   * index of -1.
   */
  public void previousRecord(RawMaterialPurchaseOrderDetails details, Integer rowIdParam) throws Exception {
    int rowId = rowIdParam.intValue() - 1;
    rawMaterialPurchaseOrdersTable.clearSelection();
    rawMaterialPurchaseOrdersTable.addRowSelectionInterval(rowId, rowId);
    long purchaseOrderID = (Long) rawMaterialPurchaseOrdersModel.getKeyValueAt(rowId, 0);
    boolean enablePrevious = true;
    if (rowId == 0) {
      enablePrevious = false;
    }
    // Stepping back from a row always leaves a row below it, so next is passed as enabled.
    details.find(rowId, purchaseOrderID, enablePrevious, true);
  }

  /**
   * Moves the details window one row down; rowIdParam must be below the last row index, and next
   * is disabled when the new row is the last one loaded.
   */
  public void nextRecord(RawMaterialPurchaseOrderDetails details, Integer rowIdParam) throws Exception {
    int rowId = rowIdParam.intValue() + 1;
    rawMaterialPurchaseOrdersTable.clearSelection();
    rawMaterialPurchaseOrdersTable.addRowSelectionInterval(rowId, rowId);
    long purchaseOrderID = (Long) rawMaterialPurchaseOrdersModel.getKeyValueAt(rowId, 0);
    boolean enableNext = true;
    if (rowId == rawMaterialPurchaseOrdersModel.getRowCount() - 1) {
      enableNext = false;
    }
    details.find(rowId, purchaseOrderID, true, enableNext);
  }

  public void keyPressed(KeyEvent ke) {
  }

  public void keyReleased(KeyEvent ke) {
  }

  /**
   * Enter starts a find through the shared navigation object.
   */
  public void keyTyped(KeyEvent ke) {
    if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
      Params.navigation.actionFind();
    }
  }

  /**
   * The first load uses the current filter and sort, which start as no filter and placed date
   * descending.
   */
  public void init() {
    purchaseOrderSearch();
  }

  public void clearFilter() {
  }

  /**
   * Empties the grid, drops the filter and hides the paging controls until the next search shows
   * them.
   */
  public void clear() {
    whereClause = null;
    rawMaterialPurchaseOrdersModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * The search dialog is created on the first call and the same instance is shown again on later
   * calls.
   */
  public void find() {
    if (purchaseOrderSearchDetails == null) {
      purchaseOrderSearchDetails = new RawMaterialPurchaseOrderSearchDetails(this);
    }
    purchaseOrderSearchDetails.show();
  }

  /**
   * Stores the filter that the search dialog supplies and reloads from the first page with it.
   */
  public void purchaseOrderSearch(String whereClause) {
    this.whereClause = whereClause;
    purchaseOrderSearch();
  }

  /**
   * Runs the current query, with wait cursors on the frame, the panel and the header while it
   * loads; query errors are reported in a dialog and the display is still refreshed afterwards.
   */
  public void purchaseOrderSearch() {
    // Show wait cursor
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    rawMaterialPurchaseOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // executeQuery resets paging to record 1, so any earlier page position is lost.
      rawMaterialPurchaseOrdersModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // With no rows, the paging controls are hidden and the status bar reports that nothing
    // matched.
    if (rawMaterialPurchaseOrdersModel.getRowCount() < 1) {
      rawMaterialPurchaseOrdersModel.clear();
      rawMaterialPurchaseOrdersModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
    } else {
      // The first row is selected and focused so Enter or the arrow keys work at once.
      rawMaterialPurchaseOrdersTable.addRowSelectionInterval(0, 0);
      // Table requests focus
      rawMaterialPurchaseOrdersTable.requestFocus();

      // Dis/enable buttons
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // The first page never has an earlier page, so back starts disabled; forward depends on
      // whether the first page reached the end of the results.
      navigateBack.setEnabled(false);
      if (rawMaterialPurchaseOrdersModel.getEndOfRecords()) {
        navigateForward.setEnabled(false);
      } else {
        navigateForward.setEnabled(true);
      }
    }

    // Restore default cursor
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    rawMaterialPurchaseOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Opens a blank details window for a new purchase order.
   */
  public void add() {
    // Stop any current edits
    if (rawMaterialPurchaseOrdersTable.isEditing()) {
      if (rawMaterialPurchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor) {
        ((DefaultCellEditor) rawMaterialPurchaseOrdersTable.getCellEditor()).stopCellEditing();
      }
      if (rawMaterialPurchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor) {
        ((MultiLineCellEditor) rawMaterialPurchaseOrdersTable.getCellEditor()).stopCellEditing();
      }
    }
    // Any cell edit in progress is stopped first so the editor is not left open over the grid.
    RawMaterialPurchaseOrderDetails purchaseOrderDetails = new RawMaterialPurchaseOrderDetails(this);
    purchaseOrderDetails.add();
  }

  private void editCell(final int row, final int column) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        rawMaterialPurchaseOrdersTable.clearSelection();
        rawMaterialPurchaseOrdersTable.addRowSelectionInterval(row, row);
        rawMaterialPurchaseOrdersTable.editCellAt(row, column);
        rawMaterialPurchaseOrdersTable.requestFocus();
        ((DefaultCellEditor) rawMaterialPurchaseOrdersTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  public void save() throws Exception {
  }

  /**
   * Deletes every selected row, from the database where the row exists there, and then selects a
   * nearby row.
   */
  public void delete() throws Exception {
    if (rawMaterialPurchaseOrdersTable.isEditing()) {
      if (rawMaterialPurchaseOrdersTable.getCellEditor() instanceof DefaultCellEditor) {
        ((DefaultCellEditor) rawMaterialPurchaseOrdersTable.getCellEditor()).stopCellEditing();
      }
      if (rawMaterialPurchaseOrdersTable.getCellEditor() instanceof MultiLineCellEditor) {
        ((MultiLineCellEditor) rawMaterialPurchaseOrdersTable.getCellEditor()).stopCellEditing();
      }
    }
    int rowId = 0;
    if (rawMaterialPurchaseOrdersTable.getSelectedRowCount() > 0) {
      rowId = rawMaterialPurchaseOrdersTable.getSelectedRow();
      int[] selectRows = rawMaterialPurchaseOrdersTable.getSelectedRows();
      // Deletion runs from the last selected index to the first, so removing a row never shifts
      // the index of a row still waiting to be deleted. For selected rows 2 and 5, row 5 goes
      // first; deleting row 2 first would turn row 5 into row 4.
      for (int i = rawMaterialPurchaseOrdersTable.getSelectedRowCount() - 1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          rawMaterialPurchaseOrdersModel.deleteRow(rowId);
        } catch (Exception e) {
          throw e;
        }
        // After each removal the row above the deleted one is selected, or row 0 when the deleted
        // row was the first; nothing is selected once the grid is empty.
        if (rawMaterialPurchaseOrdersModel.getRowCount() > 0) {
          rawMaterialPurchaseOrdersTable.clearSelection();
          // select the current row minus 1
          if (rowId == 0) {
            rawMaterialPurchaseOrdersTable.addRowSelectionInterval(0, 0);
          } else {
            rawMaterialPurchaseOrdersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
    } else {
      // Deleting with no selection fails with a message that callers can show.
      throw new Exception("No Row Selected");
    }
  }

  public boolean modified() {
    return false;
  }

  /**
   * Takes back keyboard focus when a dialog opened from this panel closes.
   */
  public void dialogClosed() {
    requestFocus();
  }

  public void refreshRows() throws Exception {
  }

  // ***************************************************************************************************
  // A RawMaterialPurchaseOrdersModel to display PURCHASE ORDERS
  // ***************************************************************************************************
  class RawMaterialPurchaseOrdersModel extends AbstractTableModel {

    // query
    String query, countQuery;
    /**
     * Holds the latest result of the shared database statement; with JDBC, running another query
     * on that statement closes its earlier result set, so these methods read and close one result
     * at a time and must not interleave.
     */
    ResultSet resultSet;

    // columns
    public String columnNames[] = {"<html><div align=center><small>Number</small></div></html>",
            "<html><div align=center><small>Placed</small></div></html>",
            "<html><div align=center><small>Supplier</small></div></html>",
            "<html><div align=center><small>Warehouse</small></div></html>",
            "<html><div align=center><small>Shipping Company</small></div></html>",
            "<html><div align=center><small>Delivered</small></div></html>"};

    // data
    Vector<Vector<Object>> rows = new Vector<>(), keys = new Vector<>();

    // navigation
    boolean endOfRecords = false;
    /**
     * Paging state, all with 1-based record positions: firstRecordSetRow is the position of the
     * page's first row, lastRecordSetRow is the position of its last loaded row, numCurrentSetRows
     * is the size of the page, numRecordSetRows is the page size and numRecords is the total from
     * the count query.
     */
    int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 200;

    public RawMaterialPurchaseOrdersModel() {
    }

    /**
     * Builds the select and count statements from the current filter and sort column, refreshes
     * the total count and loads the first page.
     */
    public void executeQuery() throws Exception {
      // Left joins keep purchase orders that have no supplier, warehouse or shipping company, with
      // null names in those columns; the result columns are the ID followed by the six values the
      // grid shows.
      query = " select tblRawMaterialPO.ID,\t" +
              " tblRawMaterialPO.PurchaseOrderNumber,\t" +
              " tblRawMaterialPO.PlacedWithSupplierDate,\t" +
              " tblSupplier.Name,\t" +
              " tblWarehouse.Name,\t" +
              " tblShippingCompany.Name,\t" +
              " tblRawMaterialPO.DeliveredToWarehouseDate " +
              "from   ((tblRawMaterialPO " +
              "left join tblSupplier on\t" +
              " tblSupplier.ID = tblRawMaterialPO.SupplierID) " +
              "left join tblWarehouse on\t" +
              " tblWarehouse.ID = tblRawMaterialPO.WarehouseID) " +
              "left join tblShippingCompany on\t" +
              " tblShippingCompany.ID = tblRawMaterialPO.ShippingCompanyID";
      // Uses the same joins and filter as the select, so the count matches the number of rows the
      // select returns.
      countQuery = " select count(*) " +
              "from   ((tblRawMaterialPO " +
              "left join tblSupplier on " +
              "    tblSupplier.ID = tblRawMaterialPO.SupplierID) " +
              "left join tblWarehouse on " +
              "    tblWarehouse.ID = tblRawMaterialPO.WarehouseID) " +
              "left join tblShippingCompany on " +
              "    tblShippingCompany.ID = tblRawMaterialPO.ShippingCompanyID";
      // The filter is appended directly after the last join condition, so it must start with
      // whitespace and be a valid continuation such as a where clause.
      if (whereClause != null) {
        query += whereClause;
        countQuery += whereClause;
      }
      // order by clause
      if (sortColumn == 0) {
        query += " order by tblRawMaterialPO.PurchaseOrderNumber " + sortDirection;
      }
      if (sortColumn == 1) {
        query += " order by tblRawMaterialPO.PlacedWithSupplierDate " + sortDirection;
      }
      if (sortColumn == 2) {
        query += " order by tblSupplier.Name " + sortDirection;
      }
      if (sortColumn == 3) {
        query += " order by tblWarehouse.Name " + sortDirection;
      }
      if (sortColumn == 4) {
        query += " order by tblShippingCompany.Name " + sortDirection;
      }
      if (sortColumn == 5) {
        query += " order by tblRawMaterialPO.DeliveredToWarehouseDate " + sortDirection;
      }

      // A failed count is reported but does not stop the page load; numRecords then keeps its
      // earlier value.
      try {
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      // Resetting these three makes nextRecordSet read from the first result row.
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
     * Stores the total number of matching records in numRecords, which the paging label shows as
     * the "of" figure.
     */
    public void getNumRecords() throws Exception {
      try {
        // get and store number of records
        resultSet = Params.db_statement.executeQuery(countQuery);
        // numRecords is left unchanged if the count query returns no row.
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    /**
     * Loads the page after the current one by re-running the full query and skipping the rows
     * already shown.
     */
    public void nextRecordSet() throws Exception {
      // get the next set of results
      // check if at end of records
      if (endOfRecords) {
        // Past the last record there is nothing more to load, and the current page stays.
        return;
      }
      // Paging is abandoned and the current page stays when the navigation object reports that
      // pending changes could not be saved.
      if (!Params.navigation.saveModifications()) {
        return;
      }
      // New vectors replace the old ones, so the previous page is discarded before the rows are
      // read.
      rows = new Vector<>();
      keys = new Vector<>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // if not at start, step to previous last row
      if (lastRecordSetRow > 0) {
        // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. After a first
        // page of 200 rows it skips 200 rows and the next page starts at record 201.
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
     * Loads the page before the current one by re-running the query and skipping to the start of
     * that page.
     */
    public void previousRecordSet() throws Exception {
      // get the previous set of results
      // check if at start of records
      if (firstRecordSetRow == 1) {
        // Already at record 1, so there is no earlier page.
        return;
      }
      if (!Params.navigation.saveModifications()) {
        return;
      }
      rows = new Vector<>();
      keys = new Vector<>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // if not at start, step to the start of the previous set
      if (firstRecordSetRow > 1) {
        // Leaving a later page means more records follow the page being loaded, so the end flag is
        // cleared.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // The skip target is the current end minus the current and previous page sizes. With
        // records 401 to 550 loaded, 550 - (150 + 200) = 200 rows are skipped, lastRecordSetRow
        // becomes 200 and the reload ends at 400, giving records 201 to 400.
        while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
          resultSet.next();
          firstRecordSetRow++;
        }
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
      }
      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }
      resultSet.close();
    }

    /**
     * Reads up to numRecordSetRows rows from the open result set into rows and keys, advancing
     * lastRecordSetRow, and then updates the end flag and the range label.
     */
    private void loadRecordSet() throws Exception {
      // Two date fields serve as formatters: each database date is set into one and read back as
      // display text in the configured date format.
      LightDateField placedDate = new LightDateField();
      placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightDateField deliveredToWarehouseDate = new LightDateField();
      deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      // load the next numRecordSetRows records
      numCurrentSetRows = 0;
      for (int row = 0; row < numRecordSetRows; row++) {
        // get next row
        // check if at end of records
        if (!resultSet.next()) {
          endOfRecords = true;
          break;
        }
        // Result columns are read by position in the order of the select list, with the ID first.
        long ID = resultSet.getLong(1);
        String purchaseOrderNumber = resultSet.getString(2);
        placedDate.setDate(resultSet.getDate(3));
        String supplierName = resultSet.getString(4);
        String warehouseName = resultSet.getString(5);
        String shippingCompanyName = resultSet.getString(6);
        deliveredToWarehouseDate.setDate(resultSet.getDate(7));
        // Text values are trimmed of surrounding whitespace when they are not null.
        if (purchaseOrderNumber != null) {
          purchaseOrderNumber = purchaseOrderNumber.trim();
        }
        if (supplierName != null) {
          supplierName = supplierName.trim();
        }
        if (warehouseName != null) {
          warehouseName = warehouseName.trim();
        }
        if (shippingCompanyName != null) {
          shippingCompanyName = shippingCompanyName.trim();
        }
        // A delivered date that formats to non-empty text makes the row count as delivered, so the
        // grid shows a tick instead of the date.
        boolean deliveredToWarehouse = false;
        if (!deliveredToWarehouseDate.getText().equals("")) {
          deliveredToWarehouse = true;
        }

        // rows and keys are parallel: index i in each describes the same grid row, and the key
        // vector holds only the purchase order ID.
        Vector<Object> newRow = new Vector<>();
        newRow.addElement(purchaseOrderNumber);
        newRow.addElement(placedDate.getText());
        newRow.addElement(supplierName);
        newRow.addElement(warehouseName);
        newRow.addElement(shippingCompanyName);
        newRow.addElement(new Boolean(deliveredToWarehouse));
        rows.addElement(newRow);

        Vector<Object> newKey = new Vector<>();
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);

        numCurrentSetRows++;
        // lastRecordSetRow keeps counting from where the skip loop left it, so on the second page
        // of 200 it runs from 200 to 400.
        lastRecordSetRow++;
      }
      // When the loop filled a whole page without reaching the end, one extra row is read to learn
      // whether any remain; a page of exactly the remaining rows therefore sets the end flag and
      // disables forward.
      if (!endOfRecords && !resultSet.next()) {
        endOfRecords = true;
      }
      // A null event makes JTable treat the whole model as changed, which clears the selection and
      // recreates the columns from the model; that is why callers select rows and set up the
      // columns again afterwards.
      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
      // navigation facility label
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Empties both parallel vectors and fires a full change; the paging counters are left as they
     * are.
     */
    public void clear() {
      rows = new Vector<>();
      keys = new Vector<>();
      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
    }

    /**
     * Inserts a blank row with delivered unticked and a null key at the given index; the null key
     * marks the row as not yet saved, and rows below it move down by one.
     */
    public void addRow(int rowId) {
      Vector<Object> newRow = new Vector<>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(new Boolean(false));
      rows.insertElementAt(newRow, rowId);

      Vector<Object> newKey = new Vector<>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
    }

    /**
     * Removes one grid row and deletes the matching purchase order in the database when it is
     * stored there; a row whose key is null is only removed from the grid.
     */
    public void deleteRow(int rowId) throws Exception {
      try {
        // check if this row is in the database
        if (checkDBRow(rowId)) {
          // Get key
          long purchaseOrderID = (Long) getKeyValueAt(rowId, 0);
          try {
            RawMaterialPurchaseOrder.deletePurchaseOrder(purchaseOrderID);
            // The paging counters shrink with the deletion so the range label and the skip counts
            // of later page loads stay in line with the database.
            lastRecordSetRow--;
            numCurrentSetRows--;
            numRecords--;
          } catch (Exception ex) {
            throw ex;
          }
        }
      } catch (Exception e) {
        throw e;
      }
      // remove this row from the local structures
      rows.removeElementAt(rowId);
      // The key is removed at the same index as the row, which keeps the two vectors parallel.
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Reports whether the row's ID still exists in the purchase order table; a null key returns
     * false without running a query.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
        // Get key
        long purchaseOrderID = (Long) getKeyValueAt(rowId, 0);
        try {
          String query = " select 0 " +
                  "from   " + "tblRawMaterialPO " +
                  "where  ID = " + purchaseOrderID;
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        } catch (SQLException ex) {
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

    /**
     * Returns the total from the count query, not the page size, and the range label shows it as
     * the "of" value.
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
     * All six model columns report String; the Boolean delivered values are drawn by the check box
     * renderer installed on that column, not by a class-based default.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return String.class;
      }
      if (column == 1) {
        return String.class;
      }
      if (column == 2) {
        return String.class;
      }
      if (column == 3) {
        return String.class;
      }
      if (column == 4) {
        return String.class;
      }
      if (column == 5) {
        return String.class;
      }
      if (column == 6) {
        return Boolean.class;
      }
      return Object.class;
    }

    /**
     * Only the supplier, warehouse and shipping company columns are editable, and they are the
     * columns that have the multi-line editors installed.
     */
    public boolean isCellEditable(int row, int column) {
      if (column == 2 || column == 3 || column == 4) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Returns the database ID held in keys for the row; column 0 is the only key column, and the
     * value is null for a row added but not yet keyed.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public void setKeyValueAt(Object value, int row, int column) {
      // set an element in the keys vector
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * Writes a display value into the row and fires a single-cell update, which unlike the full
     * change leaves the columns and the selection in place.
     */
    public void setValueAt(Object value, int row, int column) {
      // set an element in the rows vector
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);

      fireTableCellUpdated(row, column);
    }
  }
}
