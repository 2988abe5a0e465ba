/*
 * Shows the stock items (rotations) that belong to one POS stock record, loaded from the database
 * through Params.db_statement in pages of 200 rows, and lets the user toggle a Frozen flag on each
 * row. A call to find(long) stores the stock ID and asks the inner table model to build a
 * filtered, sorted query and a matching count query, then load the first page; the back and
 * forward buttons re-run the query to step between pages. Toggling Frozen records the row as
 * modified and calls the parent's updateFrozenPOSStock by reflection, and save(long) writes the
 * modified rows back as updates. The History button opens a non-modal dialog with kit and order
 * history for the selected row.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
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

class POSStockItems extends JPanel {

  /**
   * Receives the reflective updateFrozenPOSStock call and is handed to the three history panels.
   */
  private Object parent;
  /**
   * Owns the dialogs and error messages, and its bounds are used to centre both history dialogs.
   */
  private JFrame parentFrame;
  /**
   * Filter key for every page and count query; set by find(long) and save(long), reset to 0 by
   * clear(), and also passed to the kit allocation history.
   */
  private long posStockID;

  // Table data model
  private POSStockItemsModel posStockItemsModel;
  private JTable posStockItemsTable;
  private JScrollPane posStockItemsTableScrollPane;
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel;
  /**
   * Model column index of the sort key; only 0, 1, 2, 3 and 5 add an order by clause in
   * executeQuery.
   */
  private int sortColumn;
  /**
   * Either "asc" or "desc", appended straight into the SQL; starts as "desc", so the first load
   * shows the highest rotation numbers first.
   */
  private String sortDirection;
  /**
   * Lowest selected view row, or -1 when the selection is empty; showHistory reads it to pick the
   * item.
   */
  private int selectedRow;
  private KeyEvent lastKeyEvent;
  private JCheckBox showFinishedItems;
  private JCheckBox showFrozenItems;
  private JButton showHistory;
  /**
   * The three history panels are built once and reused by every dialog; each dialog re-runs their
   * find before showing them.
   */
  private POSStockItemKitHistory posStockItemKitHistory;
  private POSKitStockAllocationHistory posKitStockAllocationHistory;
  private POSStockItemHistory posStockItemHistory;

  POSStockItems(Object parent, JFrame parentFrame) {
    this.posStockItemsModel = new POSStockItemsModel();
    this.posStockItemsTable = new JTable(posStockItemsModel);
    this.posStockItemsTableScrollPane = new JScrollPane(posStockItemsTable);
    this.navigateLabel = new JLabel();
    this.sortColumn = 0;
    this.sortDirection = "desc";
    this.selectedRow = 0;
    this.showFinishedItems = new JCheckBox(" Show finished rotations", false);
    this.showFrozenItems = new JCheckBox(" Show frozen rotations", false);
    this.showHistory = new JButton("History");

    // Set the parents
    this.parent = parent;
    this.parentFrame = parentFrame;

    // These panels take the parent fields, so they must be created after the two assignments
    // above.
    posStockItemKitHistory = new POSStockItemKitHistory(this.parent, this.parentFrame);
    posKitStockAllocationHistory = new POSKitStockAllocationHistory(this.parent, this.parentFrame);
    posStockItemHistory = new POSStockItemHistory(this.parent, this.parentFrame);

    // POS stock items table
    resultsTable();
    // Creates navigateBack and navigateForward, which clear() and find() use, so this must run in
    // the constructor before either can be called.
    JPanel navigationPanel = setupNavigationPanel();

    // Add the scroll panels to the panel
    setLayout(new BorderLayout(0, 5));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(posStockItemsTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  private JPanel setupControlPanel() {
    showFinishedItems.setMnemonic('F');
    // Each filter box re-runs the query at once so the table matches the new filter; the wait
    // cursor covers the queries, which run on the event thread.
    showFinishedItems.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        showFinishedItems.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        find();
        showFinishedItems.setCursor(Cursor.getDefaultCursor());
      }
    });

    showFrozenItems.setMnemonic('Z');
    showFrozenItems.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        showFrozenItems.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        find();
        showFrozenItems.setCursor(Cursor.getDefaultCursor());
      }
    });

    showHistory.setFont(showHistory.getFont().deriveFont(11.0f));
    showHistory.setPreferredSize(new Dimension(70, 20));
    showHistory.setMnemonic('H');
    showHistory.setToolTipText("Show the rotation history");
    showHistory.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        showHistory();
      }
    });

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanel.add(showFinishedItems);
    // Blank labels act as fixed-width spacers, since the flow layout has no horizontal gap.
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showFrozenItems);
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showHistory);
    return controlPanel;
  }

  private void resultsTable() {
    // Set up the POS stock items table
    posStockItemsTable.setPreferredScrollableViewportSize(new Dimension(480, 250));
    setColumnSizes();
    setColumnCells();
    posStockItemsTable.setShowHorizontalLines(false);

    // Let the user sort the table by column
    JTableHeader th = posStockItemsTable.getTableHeader();
    // A single header click sorts by that column. Clicking the current sort column flips the
    // direction; clicking any other column starts it ascending. For example, from the initial
    // column 0 descending, a click on column 0 gives ascending, and a later click on column 2
    // gives Quantity ascending.
    th.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = posStockItemsTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        // Mapping back to the model index keeps the sort key right if the user has dragged
        // columns; a click outside any column yields -1 and is ignored.
        int column = posStockItemsTable.convertColumnIndexToModel(viewColumn);
        if ((e.getClickCount() == 1) && (column != -1)) {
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

    posStockItemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        // getMinSelectionIndex returns -1 when nothing is selected, which showHistory treats as no
        // item chosen.
        selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
      }

    });
  }

  private JPanel setupNavigationPanel() {

    this.navigateBack = new JButton(Images.backIcon);
    this.navigateForward = new JButton(Images.forwardIcon);

    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled; find() enables forward only when more rows remain after the
    // first page.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The model call ends in fireTableChanged(null), which makes JTable rebuild its columns
          // and clear the selection. Widths, renderers and the row-0 selection must therefore be
          // reapplied after it.
          posStockItemsModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          posStockItemsTable.addRowSelectionInterval(0, 0);
          // Back is usable only when the page does not start at record 1; forward is usable until
          // the model reports that the last record is loaded.
          if (posStockItemsModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (posStockItemsModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Same sequence as the back button, but stepping one page ahead; the button states are
          // recomputed from the model's new paging state.
          posStockItemsModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          posStockItemsTable.addRowSelectionInterval(0, 0);
          if (posStockItemsModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (posStockItemsModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
    // Two equal-width cells: the record count label on the left and the buttons aligned right on
    // the right.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    return navPanel;
  }

  /**
   * Preferred widths for the six model columns; this must be rerun after every model reload,
   * because the rebuilt column model drops them.
   */
  private void setColumnSizes() {
    TableColumn column = null;

    column = posStockItemsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(110);

    column = posStockItemsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);

    column = posStockItemsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(80);

    column = posStockItemsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(80);

    column = posStockItemsTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(80);

    column = posStockItemsTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(50);
  }

  private void setColumnCells() {

    // Add horizontal alignment and tooltip to header
    TableCellRenderer renderer;
    // Changes the header's shared default renderer, so the centred alignment and tooltip apply to
    // every column header.
    renderer = posStockItemsTable.getTableHeader().getDefaultRenderer();
    if (renderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) renderer).setToolTipText("POS Stock Items");
      ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // Rotation numbers
    MyDefaultCellRenderer myRenderer = new MyDefaultCellRenderer();
    myRenderer.setToolTipText("Rotation number");
    myRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    posStockItemsTable.getColumnModel().getColumn(0).setCellRenderer(myRenderer);

    // Purchase order numbers
    myRenderer = new MyDefaultCellRenderer();
    myRenderer.setToolTipText("Purchase order number");
    myRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    posStockItemsTable.getColumnModel().getColumn(1).setCellRenderer(myRenderer);

    // Quantities
    myRenderer = new MyDefaultCellRenderer();
    myRenderer.setToolTipText("Quantity in stock");
    // Columns 2 to 4 hold preformatted numeric text, so they are right aligned like numbers.
    myRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    posStockItemsTable.getColumnModel().getColumn(2).setCellRenderer(myRenderer);

    // RH&D
    myRenderer = new MyDefaultCellRenderer();
    myRenderer.setToolTipText("RH&D cost");
    myRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    posStockItemsTable.getColumnModel().getColumn(3).setCellRenderer(myRenderer);

    // Storage
    myRenderer = new MyDefaultCellRenderer();
    myRenderer.setToolTipText("Storage cost");
    myRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    posStockItemsTable.getColumnModel().getColumn(4).setCellRenderer(myRenderer);

    // Frozen item
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Frozen");
    posStockItemsTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);
    JCheckBox frozen = new JCheckBox();
    frozen.setHorizontalAlignment(SwingConstants.CENTER);
    CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(frozen);
    checkBoxEditor.setClickCountToStart(1);
    posStockItemsTable.getColumnModel().getColumn(5).setCellEditor(checkBoxEditor);

  }

  /**
   * Moves the viewport so the given row's top edge is at the top of the view, then repaints the
   * main frame.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewport = posStockItemsTableScrollPane.getViewport();
    Rectangle rect = posStockItemsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  private void editCell(final int row, final int column) {
    // Edit the cell later on the event queue
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        posStockItemsTable.clearSelection();
        posStockItemsTable.addRowSelectionInterval(row, row);
        posStockItemsTable.editCellAt(row, column);
        posStockItemsTable.requestFocus();
        ((DefaultCellEditor) posStockItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  private void showHistory() {
    // Guards against no selection (-1) and against a stale index left over after a reload shrank
    // the table.
    if (selectedRow < 0 || selectedRow >= posStockItemsModel.getRowCount())
      return;
    // Key column 0 holds the item's database ID as a Long, set by loadRecordSet.
    long posStockItemID = (Long) posStockItemsModel.getKeyValueAt(selectedRow, 0);

    // Show the POS stock item history
    final EscapeDialog dialog = new EscapeDialog(parentFrame, "POS Stock Item History", false);
    NumberField quantityLanded = new NumberField(6);

    // Get the quantity originally landed
    quantityLanded.setEditable(false);
    String query
            = " select QuantityLanded"
            + " from   tblPOSStockItem"
            + " where  ID = " + posStockItemID;
    ResultSet resultSet;

    try {
      resultSet = Params.db_statement.executeQuery(query);
      // If no row matches, the field stays as constructed.
      if (resultSet.next()) {
        quantityLanded.setNumber(resultSet.getInt(1));
      }
      resultSet.close();
    } catch (SQLException ex) {
      // No action
    }

    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      }

      public void windowClosing(WindowEvent e) {
      }

      public void windowClosed(WindowEvent e) {
      }
    });

    JButton okay = new JButton("Ok");
    okay.setPreferredSize(new Dimension(75, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dialog.dispose();
      }
    });

    JButton showPOSKitStockAllocationHistory = new JButton("Kit allocation");
    showPOSKitStockAllocationHistory
            .setFont(showPOSKitStockAllocationHistory.getFont().deriveFont(11.0f));
    showPOSKitStockAllocationHistory.setPreferredSize(new Dimension(80, 21));
    showPOSKitStockAllocationHistory.setToolTipText("Show the POS item kit allocation history");
    showPOSKitStockAllocationHistory.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Passes the kit stock ID currently selected in the kit history tab; the allocation dialog
        // is owned by this dialog.
        showPOSKitStockAllocationHistory(dialog, posStockItemKitHistory.getSelectedPOSKitStockID());
      }
    });

    JPanel showPOSKitStockAllocationHistoryButtonPanel = new JPanel();
    showPOSKitStockAllocationHistoryButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    showPOSKitStockAllocationHistoryButtonPanel.add(showPOSKitStockAllocationHistory);
    showPOSKitStockAllocationHistoryButtonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

    JPanel posStockItemKitHistoryPanel = new JPanel();
    posStockItemKitHistoryPanel.setLayout(new BorderLayout(0, 5));
    posStockItemKitHistoryPanel.add(showPOSKitStockAllocationHistoryButtonPanel, BorderLayout.NORTH);
    posStockItemKitHistoryPanel.add(posStockItemKitHistory, BorderLayout.CENTER);

    // Add the buttons to a button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonPanel.add(okay);

    // Add the button panel to a control panel
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // Add fields to a topPanel
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    topPanel.add(new JLabel("Quantity landed:"));
    topPanel.add(quantityLanded);

    JTabbedPane historyPane = new JTabbedPane();
    // Tabs sit at the bottom, with the kit tab (which has its own allocation button) shown first.
    historyPane.setTabPlacement(SwingConstants.BOTTOM);
    historyPane.add("POS Kits", posStockItemKitHistoryPanel);
    historyPane.add("POS Order", posStockItemHistory);

    // Add components to a panel
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 10));
    panel.add(topPanel, BorderLayout.NORTH);
    panel.add(historyPane, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.EAST);
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Both history panels are loaded for this item before pack() and display.
    posStockItemKitHistory.find(posStockItemID);
    posStockItemHistory.find(posStockItemID);

    // Add the panel to the dialog and display
    dialog.getContentPane().add(panel, BorderLayout.CENTER);
    dialog.pack();

    // Center the dialog and display it
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);

    // The dialog is non-modal, so this returns at once and the main panel stays usable while it is
    // open.
    dialog.setVisible(true);
  }

  private void showPOSKitStockAllocationHistory(EscapeDialog parentDialog, long posKitStockID) {
    // Show the POS item kit allocation history
    final EscapeDialog dialog = new EscapeDialog(parentDialog, "POS Item Kit Allocation History", false);

    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      }

      public void windowClosing(WindowEvent e) {
      }

      public void windowClosed(WindowEvent e) {
      }
    });

    JButton okay = new JButton("Ok");
    okay.setPreferredSize(new Dimension(75, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dialog.dispose();
      }
    });

    // Add the buttons to a button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonPanel.add(okay);

    // Add the button panel to a control panel
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // Add components to a panel
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));
    panel.add(posKitStockAllocationHistory, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.EAST);
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Loads allocations for the chosen kit stock record within the current POS stock.
    posKitStockAllocationHistory.find(posKitStockID, posStockID);

    // Add the panel to the dialog and display
    dialog.getContentPane().add(panel, BorderLayout.CENTER);
    dialog.pack();

    // Center the dialog and display it
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);

    dialog.setVisible(true);
  }

  private void updateFrozenPOSStock() throws Exception {
    // Call the parent's method by reflection, so the method name must match the parent's
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // getMethod finds only public methods. The null type and argument arrays mean a no-argument
      // method is looked up and invoked.
      Method updateFrozenPOSStockMethod = parent.getClass().getMethod("updateFrozenPOSStock", parameterTypes);
      updateFrozenPOSStockMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      throw e;
    } catch (IllegalAccessException e) {
      throw e;
    } catch (java.lang.reflect.InvocationTargetException e) {
      // This is the exception thrown by the invoked method
      throw (Exception) e.getCause();
    }
  }

  // init(), clear()
  public void init() {
  }

  /**
   * Resets the panel to its empty state; the navigation controls are hidden, since there is
   * nothing to page through.
   */
  public void clear() {
    posStockID = 0;
    posStockItemsModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  // find(), add(), save(), delete()
  public void find(long posStockID) {
    // Stores the stock ID first, because the model's query reads the posStockID field.
    this.posStockID = posStockID;
    find();
  }

  private void find() {
    try {
      posStockItemsModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();

    // With no rows the navigation is hidden. Otherwise the first row is selected and back is
    // disabled, because the first page is showing.
    if (posStockItemsModel.getRowCount() < 1) {
      posStockItemsModel.clear();
      posStockItemsModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    } else {
      posStockItemsTable.addRowSelectionInterval(0, 0);
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);

      // Forward is enabled only when more rows remain after the first page.
      if (!posStockItemsModel.getEndOfRecords()) {
        navigateForward.setEnabled(true);
      }
    }
  }

  public void add() {
  }

  /**
   * Sets posStockID before saving; the update statements themselves key on each item's own ID.
   */
  public void save(long posStockID) throws Exception {
    this.posStockID = posStockID;
    save();
  }

  private void save() throws Exception {

    // Stop any cell editing
    if (posStockItemsTable.isEditing()) {
      ((DefaultCellEditor) posStockItemsTable.getCellEditor()).stopCellEditing();
    }

    // Save the items in the data table
    try {
      posStockItemsModel.save();
    } catch (Exception e) {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
  }

  public void delete() throws Exception {
  }

  /**
   * True when any row on the current page was edited since the last page load, clear or save.
   */
  public boolean modified() {
    return posStockItemsModel.modified();
  }

  public int getRowCount() {
    return posStockItemsModel.getRowCount();
  }

  /**
   * Delegates to the model, which sums only the rows on the loaded page, not every matching
   * record.
   */
  public int getTotalQuantity() {
    return posStockItemsModel.getTotalQuantity();
  }

  public int getTotalQuantityFrozen() {
    return posStockItemsModel.getTotalQuantityFrozen();
  }

  // Model for POS stock items
  class POSStockItemsModel extends AbstractTableModel {

    /**
     * The full unpaged query, rebuilt by executeQuery and re-run from the start by each page move.
     */
    String query;
    String countQuery;
    ResultSet resultSet;
    /**
     * HTML markup gives each header small, centred text.
     */
    String[] columnNames = {"<html><div align=center><small>Rotation Number</small></div></html>",
      "<html><div align=center><small>Purchase Order</small></div></html>",
      "<html><div align=center><small>Quantity</small></div></html>",
      "<html><div align=center><small>RH&D</small></div></html>",
      "<html><div align=center><small>Rent</small></div></html>",
      "<html><div align=center><small>Frozen</small></div></html>"};
    /**
     * rows and keys are parallel: row i is what the table shows, and keys i is a one-element
     * vector holding that row's Long database ID.
     */
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    /**
     * Indexes of edited rows within the current page; each index appears once, and the list
     * restarts on every page load, clear and save.
     */
    Vector<Integer> modifiedRows = new Vector<Integer>();
    boolean endOfRecords = false;
    /**
     * firstRecordSetRow is the 1-based position of the page's first record, and lastRecordSetRow
     * is the position of its last; both are counted in the query's result order.
     */
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    /**
     * Page size. numRecords holds the total from the count query, and numCurrentSetRows holds how
     * many rows the current page has.
     */
    int numRecordSetRows = 200;

    public POSStockItemsModel() {
    }

    public void executeQuery() throws Exception {

      // Assemble the query
      query
              = " select tblPOSStockItem.ID,"
              + "        tblPOSStockItem.RotationNumber,"
              + "\t tblPOSPurchaseOrder.PurchaseOrderNumber,"
              + "\t tblPOSStockItem.Quantity,"
              + "\t tblPOSStockItem.RHAndDCost,"
              + "        tblPOSStockItem.Frozen"
              + " from   (tblPOSStockItem left join tblPOSPurchaseOrderItem on"
              + "\t tblPOSPurchaseOrderItem.PurchaseOrderID = tblPOSStockItem.POSPurchaseOrderID and"
              + "\t tblPOSPurchaseOrderItem.ItemID = tblPOSStockItem.POSPurchaseOrderItemID) left join"
              + " tblPOSPurchaseOrder on"
              + "\t tblPOSPurchaseOrder.ID = tblPOSPurchaseOrderItem.PurchaseOrderID"
              + " where\t tblPOSStockItem.POSStockID = " + posStockID;

      // Same joins and filters as the page query but with no ordering, so numRecords counts
      // exactly the rows the page query can return.
      countQuery
              = " select count(*)"
              + " from   (tblPOSStockItem left join tblPOSPurchaseOrderItem on"
              + "     tblPOSPurchaseOrderItem.PurchaseOrderID = tblPOSStockItem.POSPurchaseOrderID and"
              + "    tblPOSPurchaseOrderItem.ItemID = tblPOSStockItem.POSPurchaseOrderItemID)"
              + " left join"
              + " tblPOSPurchaseOrder on"
              + "     tblPOSPurchaseOrder.ID = tblPOSPurchaseOrderItem.PurchaseOrderID"
              + " where  tblPOSStockItem.POSStockID = " + posStockID;

      // Add selection criteria
      if (!showFinishedItems.isSelected()) {
        query += " and    tblPOSStockItem.Quantity > 0";
        countQuery += " and    tblPOSStockItem.Quantity > 0";
      }

      // Unless frozen rotations are requested, only rows whose Frozen is null or 'F' are kept;
      // loadRecordSet shows only 'T' as frozen.
      if (!showFrozenItems.isSelected()) {
        query += " and    (tblPOSStockItem.Frozen is null or tblPOSStockItem.Frozen = 'F')";
        countQuery += " and    (tblPOSStockItem.Frozen is null or tblPOSStockItem.Frozen = 'F')";
      }

      // Add the sort criteria
      if (sortColumn == 0) {
        query += " order by tblPOSStockItem.RotationNumber " + sortDirection;
      }
      if (sortColumn == 1) {
        query += " order by tblPOSPurchaseOrder.PurchaseOrderNumber " + sortDirection;
      }
      if (sortColumn == 2) {
        query += " order by tblPOSStockItem.Quantity " + sortDirection;
      }
      if (sortColumn == 3) {
        query += " order by tblPOSStockItem.RHAndDCost " + sortDirection;
      }
      if (sortColumn == 5) {
        query += " order by tblPOSStockItem.Frozen " + sortDirection;
      }

      // Get the number of records to be returned from countQuery
      try {
        // A failed count is reported but loading continues, and numRecords keeps its previous
        // value.
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Load the first set of records
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
      } catch (Exception e) {
        throw e;
      }

    }

    public void getNumRecords() throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
                + " Database error code:" + ex.getErrorCode());
      }

    }

    /**
     * Re-runs the whole query and skips the rows already shown before loading the next page. For
     * example, after the first page lastRecordSetRow is 200, so the loop calls next() 200 times,
     * leaves firstRecordSetRow at 201, and loadRecordSet raises lastRecordSetRow to 400.
     */
    public void nextRecordSet() throws Exception {
      if (endOfRecords) {
        return;
      }

      // Replacing the vectors also empties modifiedRows, so edits on the page being left are not
      // written by a later save().
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
                + " Database error code:" + ex.getErrorCode());
      }

      // Scroll to the first row required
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
     * Steps back by the current page's row count plus one full page before loading. For example,
     * showing 401 to 450 (50 rows) gives 450 minus 250, which is 200; 200 rows are skipped, and
     * rows 201 to 400 are loaded. Showing 201 to 400 gives 0, so nothing is skipped and rows 1 to
     * 200 load.
     */
    public void previousRecordSet() throws Exception {
      if (firstRecordSetRow == 1) {
        return;
      }

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
                + " Database error code:" + ex.getErrorCode());
      }

      // Scroll to the first row required
      if (firstRecordSetRow > 1) {
        // A page after the one being loaded exists, so the end flag is cleared.
        endOfRecords = false;
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
          resultSet.next();
          firstRecordSetRow++;
        }
        // lastRecordSetRow now points just before the page to load, and loadRecordSet advances it
        // again row by row.
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }

      try {
        loadRecordSet();
      } catch (Exception e) {
        throw e;
      }

      resultSet.close();
    }

    /**
     * Copies up to numRecordSetRows rows from the open result set into rows and keys, advancing
     * lastRecordSetRow by one per row. Running out of rows sets endOfRecords, and so does a
     * full page with no row after it.
     */
    private void loadRecordSet() throws Exception {
      // These helper fields turn the raw numbers into display text; the amounts use the
      // application's configured format.
      LightNumberField quantity = new LightNumberField();
      LightAmountField RHAndDCost = new LightAmountField();
      LightAmountField storageCost = new LightAmountField();

      RHAndDCost.setAmountFormat(Params.amountFormat);
      storageCost.setAmountFormat(Params.amountFormat);

      // Load the records to a vector rows
      numCurrentSetRows = 0;
      for (int row = 0; row < numRecordSetRows; row++) {

        if (resultSet.next()) {
          // Get the row's fields
          long ID = resultSet.getLong(1);
          String rotationNumber = resultSet.getString(2);
          String purchaseOrderNumber = resultSet.getString(3);
          // The helpers are reused for every row, so each one must be set before its text is read
          // below.
          quantity.setNumber(resultSet.getInt(4));
          RHAndDCost.setAmount(resultSet.getDouble(5));
          String frozenStr = resultSet.getString(6);

          // Trim strings to remove trailing blanks
          if (rotationNumber != null) {
            rotationNumber = rotationNumber.trim();
          }
          if (purchaseOrderNumber != null) {
            purchaseOrderNumber = purchaseOrderNumber.trim();
          }

          // Storage cost is always zero
          float storage = 0;
          storageCost.setAmount(storage);

          // Determine whether the stock item is frozen
          boolean frozen = false;
          // Only the exact value "T" counts as frozen; null and any other value show as not
          // frozen.
          if (frozenStr != null) {
            if (frozenStr.equals("T")) {
              frozen = true;
            }
          }

          // Add the row columns
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(rotationNumber);
          newRow.addElement(purchaseOrderNumber);
          newRow.addElement(quantity.getText());
          newRow.addElement(RHAndDCost.getText());
          newRow.addElement(storageCost.getText());
          newRow.addElement(new Boolean(frozen));
          rows.addElement(newRow);
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(ID));
          keys.addElement(newKey);
          numCurrentSetRows++;
          lastRecordSetRow++;

        } else {
          endOfRecords = true;
          break;
        }
      }
      // When a full page is read, one more row is peeked at. For example, if exactly 200 rows
      // remain, this next() fails and the end is flagged, so forward becomes disabled. The peeked
      // row is not lost, because the next page re-runs the query.
      if (!endOfRecords && !resultSet.next()) {
        endOfRecords = true;
      }

      try {
        // A null event makes JTable treat this as a structure change, so it rebuilds its columns
        // and clears the selection.
        fireTableChanged(null);
      } catch (Exception e) {
        // Ignore
      }

      // Set the navigation label
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()
              + " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Empties the page but leaves the paging counters alone; executeQuery resets those on the next
     * load.
     */
    public void clear() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        fireTableChanged(null);
      } catch (Exception e) {
        // Ignore
      }
    }

    public void addRow(int rowId) {
    }

    public void deleteRow(int rowId) throws Exception {
    }

    /**
     * For each edited row on the page, parses the quantity display text back to a number and turns
     * Frozen into 'T' or 'F'. It then updates the row by its ID, but only if that ID still exists
     * in the table.
     */
    public void save() throws Exception {
      String saveStatement = "";
      LightNumberField quantity = new LightNumberField();

      // Save the modified rows
      for (int row = 0; row < modifiedRows.size(); row++) {
        int rowId = modifiedRows.elementAt(row).intValue();

        try {
          quantity.setNumber((String) getValueAt(rowId, 2));
        } catch (Exception e) {
          // Ignore error
        }

        // Get the Frozen flag
        boolean frozenVal = (Boolean) getValueAt(rowId, 5);
        String frozen = "'F'";
        if (frozenVal) {
          frozen = "'T'";
        }

        long ID = 0;

        // If the row is in the database then update it
        try {
          if (checkDBRow(rowId)) {
            // Update
            ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
            saveStatement
                    = " update tblPOSStockItem"
                    + " set\t Quantity = " + quantity.getNumber() + ","
                    + "        Frozen = " + frozen
                    + " where\t ID = " + ID;
            try {
              Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
                      + " Database error code:" + ex.getErrorCode());
            }
          }
        } catch (Exception e) {
          throw e;
        }
      }
      // Tracking is cleared only after every update has succeeded; an exception leaves
      // modifiedRows intact, so a retry sends the same rows again.
      modifiedRows = new Vector<Integer>();
    }

    /**
     * True only when the row has a non-null key and a matching tblPOSStockItem row exists. It
     * reuses the shared resultSet field, which no page query holds open while saving.
     */
    private boolean checkDBRow(int rowId) throws Exception {
      boolean DBrecord = false;

      if (getKeyValueAt(rowId, 0) != null) {
        long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
        try {
          String query
                  = " select 0"
                  + " from   tblPOSStockItem"
                  + " where  ID = " + ID;
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
                  + " Database error code:" + ex.getErrorCode());
        }
      }

      return DBrecord;
    }

    // Getters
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
     * Returns the total counted by the count query, not the page size.
     */
    public int getNumRecordSetRows() {
      return numRecords;
    }

    public boolean getEndOfRecords() {
      return endOfRecords;
    }

    // TableModel methods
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
     * Columns 0 to 4 are String because the model stores formatted text; Boolean for column 5
     * matches the checkbox renderer and editor.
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
        return Boolean.class;
      }

      return Object.class;
    }

    public boolean isCellEditable(int row, int column) {
      // Only Frozen is editable from the table, so setValueAt is normally reached only for column
      // 5.
      if (column == 5) {
        return true;
      }
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Each key vector has a single element, so column 0 is the only valid index.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
      // The row is recorded before validation, so a rejected quantity still leaves it marked as
      // modified.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row)); // Add as a modified row
      }

      // Extract the quantity
      if (column == 2) {
        LightNumberField num = new LightNumberField();
        try {
          num.setNumber((String) value);
          value = num.getText();
        } catch (Exception ex) {
          editCell(row, column);
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      // Update the POS stock item row
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);

      // Update the frozen POS stock
      if (column == 5) {
        try {
          updateFrozenPOSStock();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    public boolean modified() {
      if (modifiedRows.isEmpty()) {
        return false;
      } else {
        return true;
      }
    }

    /**
     * Sums the quantity of unfrozen rows on the loaded page. For example, rows of 10 (unfrozen), 5
     * (frozen) and 3 (unfrozen) give 13 here and 5 from getTotalQuantityFrozen.
     */
    public int getTotalQuantity() {
      int totalQuantity = 0;

      LightNumberField quantity = new LightNumberField();

      for (int rowId = 0; rowId < rows.size(); rowId++) {
        try {
          quantity.setNumber((String) getValueAt(rowId, 2));
        } catch (Exception e) {
          // Ignore error
        }

        // Add the item's quantity if it's not frozen
        boolean frozen = (Boolean) getValueAt(rowId, 5);
        if (!frozen) {
          totalQuantity += quantity.getNumber();
        }
      }

      return totalQuantity;
    }

    /**
     * The mirror of getTotalQuantity, summing only the rows whose Frozen flag is set.
     */
    public int getTotalQuantityFrozen() {
      int totalQuantityFrozen = 0;

      LightNumberField quantity = new LightNumberField();

      for (int rowId = 0; rowId < rows.size(); rowId++) {
        try {
          quantity.setNumber((String) getValueAt(rowId, 2));
        } catch (Exception e) {
          // Ignore error
        }

        // Add the item's quantity if it's frozen
        boolean frozen = (Boolean) getValueAt(rowId, 5);
        if (frozen) {
          totalQuantityFrozen += quantity.getNumber();
        }
      }

      return totalQuantityFrozen;
    }

  }
}
