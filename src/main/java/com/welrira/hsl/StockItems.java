/*
 * Lists the rotations (stock items) of one stock record in a paged, sortable table and lets the
 * user toggle each rotation's frozen flag. find(long) stores the stock ID. The inner table model
 * then builds a select and a count query from the two filter check boxes and the current sort, and
 * loads up to 200 rows per page through Params.db_statement; the back and forward buttons re-run
 * the query and skip to the wanted page. Ticking a Frozen cell records the row as modified and
 * calls the parent's updateFrozenStock by reflection; save(long) later writes those rows back. Any
 * page, sort or filter change first asks whether to save pending edits, and two buttons open
 * dialogs for the selected row's history and additional costs.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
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
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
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

/**
 * The parent is held as a plain Object. updateFrozenStock reaches it by reflection and
 * saveChangesBeforeReload casts it to StockItem, so for those paths to succeed it must be a
 * StockItem that has a public no-argument updateFrozenStock method.
 */
class StockItems extends JPanel
{
  private Object parent;
  private JFrame parentFrame;
  /**
   * Stock record whose items are listed; executeQuery splices it into both queries, and clear()
   * sets it back to zero.
   */
  private long stockID;

  /**
   * The model holds only the current page of rows, so every total and edit below covers that page
   * alone.
   */
  private StockItemsModel stockItemsModel = new StockItemsModel();
  private JTable stockItemsTable = new JTable(stockItemsModel);
  private JScrollPane stockItemsTableScrollPane = new JScrollPane(stockItemsTable);

  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Model column index and direction appended to the order by clause; they start as rotation
   * number descending, and the header listener flips or resets them.
   */
  private int sortColumn = 0;
  private String sortDirection = "desc";

  /**
   * First selected row on the current page, or -1 when nothing is selected; both dialog buttons
   * read it and do nothing when it falls outside the page.
   */
  private int selectedRow = 0;
  private KeyEvent lastKeyEvent;

  private JCheckBox showFinishedItems = new JCheckBox(" Show finished rotations", false);
  private JCheckBox showFrozenItems = new JCheckBox(" Show frozen rotations", false);

  private JButton showHistory = new JButton("History");
  private JButton showAdditionalCosts = new JButton("Additional Costs");

  /**
   * Detail panels are built once and reused by every dialog opened from here; a Swing component
   * has one parent, so adding one to a new dialog's pane detaches it from the previous one.
   */
  private StockItemHistory stockItemHistory;
  private StockItemTransferHistory stockItemTransferHistory;
  private StockItemHeldHistory stockItemHeldHistory;
  private StockItemAdditionalCosts stockItemAdditionalCosts;
  /**
   * Set true each time the additional costs dialog opens and cleared once a close path has settled
   * the changes, so windowClosed, which runs after dispose, does not ask a second time.
   */
  private boolean checkStockItemAdditionalCostsModified = true;

  /**
   * Order matters here: the table is configured and the navigation buttons created before clear()
   * or find() can be called, since both reach navigateBack, navigateForward and navigateLabel.
   */
  StockItems(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;

    stockItemHistory = new StockItemHistory(this.parent, this.parentFrame);
    stockItemTransferHistory = new StockItemTransferHistory(this.parent, this.parentFrame);
    stockItemHeldHistory = new StockItemHeldHistory(this.parent, this.parentFrame);
    stockItemAdditionalCosts = new StockItemAdditionalCosts(this.parent, this.parentFrame);

    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0,5));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(stockItemsTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  /**
   * Wires the two filter boxes, which only change the where clause of the next query, and the two
   * dialog buttons into one left-aligned row separated by blank labels.
   */
  private JPanel setupControlPanel()
  {
    showFinishedItems.setMnemonic('F');
    showFinishedItems.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Toggling a filter reruns the query from the first page with a wait cursor; Cancel on the
        // save question puts the box back.
        if (!saveChangesBeforeReload()) { showFinishedItems.setSelected(!showFinishedItems.isSelected()); return; }
        showFinishedItems.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        find();
        showFinishedItems.setCursor(Cursor.getDefaultCursor());
      }
    });

    showFrozenItems.setMnemonic('Z');
    showFrozenItems.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Handled like the finished box: the frozen filter takes effect only through the query
        // that find() reruns from the first page.
        if (!saveChangesBeforeReload()) { showFrozenItems.setSelected(!showFrozenItems.isSelected()); return; }
        showFrozenItems.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        find();
        showFrozenItems.setCursor(Cursor.getDefaultCursor());
      }
    });

    // A smaller font and a fixed size keep the dialog buttons to a 20 pixel row beside the check
    // boxes.
    showHistory.setFont((showHistory.getFont()).deriveFont(11.0f));
    showHistory.setPreferredSize(new Dimension(70, 20));
    showHistory.setMnemonic('H');
    showHistory.setToolTipText("Show the rotation history");
    showHistory.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        showHistory();
      }
    });

    showAdditionalCosts.setFont((showAdditionalCosts.getFont()).deriveFont(11.0f));
    showAdditionalCosts.setPreferredSize(new Dimension(100, 20));
    showAdditionalCosts.setMnemonic('A');
    showAdditionalCosts.setToolTipText("Show the rotation additional costs");
    showAdditionalCosts.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        showAdditionalCosts();
      }
    });

    /* Put the check boxes and buttons into a JPanel using flow layout. */
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanel.add(showFinishedItems);
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showFrozenItems);
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showHistory);
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showAdditionalCosts);

    return(controlPanel);
  }

  /**
   * Sets the table's starting viewport of 640 by 250, its column widths and renderers, header
   * sorting and selection tracking.
   */
  private void resultsTable()
  {
    stockItemsTable.setPreferredScrollableViewportSize(new Dimension(640, 250));
    setColumnSizes();
    setColumnCells();

    stockItemsTable.setShowHorizontalLines(false);

    JTableHeader th = stockItemsTable.getTableHeader();
    // Header clicks drive sorting in the database through mouseAdapter; the table has no row
    // sorter of its own.
    th.addMouseListener(new mouseAdapter());

    stockItemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // getMinSelectionIndex gives -1 when the selection is empty, which the dialog methods
        // treat as no row.
        selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
      }
    });
  }

  /**
   * Builds the bottom strip: the record range label on the left half and the back and forward
   * buttons on the right half.
   */
  private JPanel setupNavigationPanel()
  {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);

    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");

    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled; find() makes them visible and sets their state once a first
    // page loads.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    navigateLabel.setFont((navigateLabel.getFont()).deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Pending frozen edits exist only in the current page's rows, so they are settled before
          // the page is replaced.
          if (!saveChangesBeforeReload())
            return;
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // previousRecordSet re-executes the query and walks forward to the earlier page; it
          // returns without change when the page already starts at row 1.
          stockItemsModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          // Reloading fires a table-changed event with no detail, which JTable treats as a
          // structure change: it rebuilds the columns from the model and clears the selection, so
          // widths, renderers and the first-row selection are applied again.
          setColumnSizes();
          setColumnCells();
          stockItemsTable.addRowSelectionInterval(0, 0);
          // Back is enabled only when the page does not start at row 1, and forward only while
          // rows remain after this page.
          if (stockItemsModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (stockItemsModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          if (!saveChangesBeforeReload())
            return;
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // nextRecordSet returns without change once endOfRecords is set, so a stray click past
          // the last page reloads nothing.
          stockItemsModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          stockItemsTable.addRowSelectionInterval(0, 0);
          if (stockItemsModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (stockItemsModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    /* Put navigateLabel into a JPanel using flow layout. */
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    /* Put navButtons into a JPanel using flow layout. */
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    /* Put navButtonPanel and navLabelPanel into a JPanel using a grid. */
    JPanel navPanel = new JPanel();
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return(navPanel);
  }

  /**
   * Preferred widths by view column index for the eight model columns; all eight exist after each
   * reload because the columns are rebuilt from the model.
   */
  private void setColumnSizes()
  {
    TableColumn column = null;

    column = stockItemsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(110);
    column = stockItemsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);
    column = stockItemsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(80);
    column = stockItemsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(80);
    column = stockItemsTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(80);
    column = stockItemsTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(80);
    column = stockItemsTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(80);
    column = stockItemsTable.getColumnModel().getColumn(7);
    column.setPreferredWidth(50);
  }

  private void setColumnCells()
  {
    // The header renderer is one object shared by every column, so this tooltip and centering
    // apply to all headers.
    TableCellRenderer headerRenderer = stockItemsTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Stock Items");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // Each column gets its own renderer so it can carry its own tooltip; text columns are centered
    // and numeric ones right-aligned.
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Rotation number");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    stockItemsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Purchase order number");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    stockItemsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Whole cases in stock");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    stockItemsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Loose bottles in stock");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    stockItemsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total bottles in stock");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    stockItemsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("RH&D cost");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    stockItemsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Storage cost");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    stockItemsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

    // Column 7 holds Boolean values and is drawn as a check box.
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Frozen");
    stockItemsTable.getColumnModel().getColumn(7).setCellRenderer(checkBoxRenderer);

    JCheckBox frozen = new JCheckBox();
    frozen.setHorizontalAlignment(SwingConstants.CENTER);
    CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(frozen);
    // One click starts the editor, so a single click toggles the frozen flag and reaches
    // setValueAt.
    checkBoxEditor.setClickCountToStart(1);
    stockItemsTable.getColumnModel().getColumn(7).setCellEditor(checkBoxEditor);
  }

  /**
   * Moves the viewport so the top-left corner of the row's first cell becomes the view position,
   * then repaints the main frame held in Params.
   */
  private void scrollRowToVisible(int row)
  {
    JViewport viewport = stockItemsTableScrollPane.getViewport();
    Rectangle rect = stockItemsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Reselects the row, opens the editor on the given cell and gives keyboard focus to the editor's
   * component; setValueAt calls it after a rejected number so the user can type again.
   */
  private void editCell(final int row, final int column)
  {
    // Queued on the event thread instead of run inside the calling setValueAt, so the new edit
    // does not start while the current one is still finishing.
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        stockItemsTable.clearSelection();
        stockItemsTable.addRowSelectionInterval(row, row);
        stockItemsTable.editCellAt(row, column);
        stockItemsTable.requestFocus();
        ((DefaultCellEditor) (stockItemsTable.getCellEditor(row, column))).getComponent().requestFocus();
      }
    });
  }

  /**
   * Opens a dialog for the selected rotation showing cases landed and three history tabs, each
   * loaded for that stock item's ID.
   */
  private void showHistory()
  {
    // No row selected, or a stale index after a reload: nothing to show.
    if (selectedRow < 0 || selectedRow >= stockItemsModel.getRowCount())
      return;
    // Key column 0 holds the database ID as a Long, kept parallel to the display row.
    long stockItemID = ((Long) stockItemsModel.getKeyValueAt(selectedRow, 0)).longValue();
    String rotationNumber = (String) stockItemsModel.getValueAt(selectedRow, 0);

    EscapeDialog dialog = new EscapeDialog(parentFrame, "Stock Item History - Rotation Number: " +rotationNumber, false);

    AmountField totalCasesLanded = new AmountField(6);
    totalCasesLanded.setEditable(false);

    // Left joins keep the stock item row even with no matching order item or product; then
    // BottlesPerCase reads as SQL NULL and getInt returns 0.
    String query = " select tblStockItem.TotalBottlesLanded, " +
    "       tblProduct.BottlesPerCase " +
    "from   (tblStockItem left join tblPurchaseOrderItem on " +
    "    tblStockItem.PurchaseOrderID = tblPurchaseOrderItem.PurchaseOrderID and" +
    "    tblStockItem.PurchaseOrderItemID = tblPurchaseOrderItem.ItemID) left join tblProduct on " +
    "    tblProduct.ID = tblPurchaseOrderItem.ProductID " +
    "where tblStockItem.ID = " + stockItemID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        int totalBottlesLanded = resultSet.getInt(1);
        int bottlesPerCase = resultSet.getInt(2);
        // Float division: 600 bottles at 12 per case gives 50.0 and 30 at 12 gives 2.5; a zero
        // divisor gives infinity or NaN instead of an exception.
        totalCasesLanded.setAmount((float)totalBottlesLanded/bottlesPerCase);
      }
      resultSet.close();
    }
    catch (java.sql.SQLException ignore) {}

    // The listener methods are empty, so closing this dialog runs no save check.
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }

      public void windowClosing(WindowEvent e)
      {
      }

      public void windowClosed(WindowEvent e)
      {
      }
    });

    JButton okay = new JButton("Ok");
    okay.setPreferredSize(new Dimension(75, 25));
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        dialog.dispose();
      }
    });

    /* Put the okay button into a JPanel using flow layout. */
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonPanel.add(okay);

    /* Put buttonPanel into a JPanel using a borderLayout. */
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5,10));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    /* Put the cases landed label and field into a JPanel using flow layout. */
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    topPanel.add(new JLabel("Cases landed:"));
    topPanel.add(totalCasesLanded);

    /* Put panels into a tabbed pane */
    JTabbedPane historyPane = new JTabbedPane();
    // The tabs are the shared panels from the constructor, refilled below for this rotation.
    historyPane.add("Sales Orders", stockItemHistory);
    historyPane.add("Warehouse Transfers", stockItemTransferHistory);
    historyPane.add("On Hold", stockItemHeldHistory);

    /* Put topPanel, historyPane and controlPanel into a JPanel using a borderLayout. */
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0,10));
    panel.add(topPanel, BorderLayout.NORTH);
    panel.add(historyPane, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.EAST);
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Each tab loads its rows before pack, so the dialog is sized with the content already in
    // place.
    stockItemHistory.find(stockItemID);
    stockItemTransferHistory.find(stockItemID);
    stockItemHeldHistory.find(stockItemID);

    dialog.getContentPane().add(panel, BorderLayout.CENTER);
    dialog.pack();

    // Centers the dialog over the parent frame: with a frame of 1000 by 800 and a dialog of 600 by
    // 400, the frame's corner is shifted by 200 and 200; getLocation returns a new Point, so the
    // frame itself does not move.
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);

    dialog.setVisible(true);
  }

  /**
   * Opens a dialog to edit the selected rotation's additional costs, seeded with its landed date
   * and bottle counts, and settles unsaved changes when it closes.
   */
  private void showAdditionalCosts()
  {
    if (selectedRow < 0 || selectedRow >= stockItemsModel.getRowCount())
      return;
    // Reset on each opening, because the previous dialog's close may have cleared it.
    checkStockItemAdditionalCostsModified = true;
    long stockItemID = ((Long) stockItemsModel.getKeyValueAt(selectedRow, 0)).longValue();
    String rotationNumber = (String) stockItemsModel.getValueAt(selectedRow, 0);

    EscapeDialog dialog = new EscapeDialog(parentFrame, "Stock Item Additional Costs - Rotation Number: " +rotationNumber, false);
    // The title bar close does nothing by itself; windowClosing decides whether to save, discard
    // or stay open.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    LightDateField landedAtWarehouseDate = new LightDateField();
    landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    LightNumberField totalBottlesLanded = new LightNumberField();
    LightNumberField totalBottles = new LightNumberField();

    // Reads the values the costs panel needs from the stock item row itself, not from the table
    // page.
    String query = " select LandedAtWarehouseDate, "+
    "       TotalBottlesLanded, "+
    "       TotalBottles "+
    "from   tblStockItem "+
    "where  ID = " + stockItemID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        // If the select fails or finds no row, the fields keep their empty state and those values
        // are what find receives.
        landedAtWarehouseDate.setDate(resultSet.getDate(1));
        totalBottlesLanded.setNumber(resultSet.getInt(2));
        totalBottles.setNumber(resultSet.getInt(3));
      }
      resultSet.close();
    }
    catch (java.sql.SQLException ignore) {}

    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }

      // Yes saves and closes, and a failed save shows the error and leaves the dialog open; No
      // rolls back the shared connection in Params.db and closes; with no changes it just closes.
      public void windowClosing(WindowEvent e)
      {
        if (checkStockItemAdditionalCostsModified)
        {
          if (stockItemAdditionalCosts.modified())
          {
            int option = JOptionPane.showConfirmDialog(dialog,
            "Do you want to save the changes made",
            "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
            {
              try
              {
                stockItemAdditionalCosts.save(stockItemID);
                dialog.dispose();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
                return;
              }
            }
            else
            {
              try
              {
                // A rollback failure is ignored so the dialog still closes.
                Params.db.rollback();
              }
              catch (java.sql.SQLException ignore) {}
              // Cleared before dispose so windowClosed, which dispose triggers, skips the check
              // already made.
              checkStockItemAdditionalCostsModified = false;
              dialog.dispose();
            }
          }
          else
          {
            checkStockItemAdditionalCostsModified = false;
            dialog.dispose();
          }
        }
      }

      // Runs after dispose on every path, including Ok; it repeats the closing check only while
      // the flag is still set, as after Ok or a Yes save.
      public void windowClosed(WindowEvent e)
      {
        if (checkStockItemAdditionalCostsModified)
        {
          if (stockItemAdditionalCosts.modified())
          {
            int option = JOptionPane.showConfirmDialog(dialog,
            "Do you want to save the changes made",
            "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
            {
              try
              {
                stockItemAdditionalCosts.save(stockItemID);
                dialog.dispose();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
                return;
              }
            }
            else
            {
              try
              {
                Params.db.rollback();
              }
              catch (java.sql.SQLException ignore) {}
              checkStockItemAdditionalCostsModified = false;
              dialog.dispose();
            }
          }
          else
          {
            checkStockItemAdditionalCostsModified = false;
            dialog.dispose();
          }
        }
      }
    });

    JButton okay = new JButton("Ok");
    okay.setPreferredSize(new Dimension(75, 25));
    // Saves without asking; on failure the dialog stays open with the error, and on success
    // dispose leads into windowClosed.
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          stockItemAdditionalCosts.save(stockItemID);
          dialog.dispose();
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    /* Put the okay button into a JPanel using flow layout. */
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonPanel.add(okay);

    /* Put buttonPanel into a JPanel using a borderLayout. */
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5,10));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    /* Put stockItemAdditionalCosts and controlPanel into a JPanel using a borderLayout. */
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0,10));
    panel.add(stockItemAdditionalCosts, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.EAST);
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // The costs panel loads its rows for this stock item, using the landed date and the two bottle
    // counts read above.
    stockItemAdditionalCosts.find(stockItemID,
    landedAtWarehouseDate,
    totalBottlesLanded.getNumber(),
    totalBottles.getNumber());

    dialog.getContentPane().add(panel, BorderLayout.CENTER);
    dialog.pack();

    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);

    dialog.setVisible(true);
  }

  /**
   * Turns a single click on a column header into a new sort and a reload from the first page.
   */
  class mouseAdapter extends MouseAdapter
  {
    public mouseAdapter()
    {
    }

    public void mouseClicked(MouseEvent e)
    {
      TableColumnModel columnModel = stockItemsTable.getColumnModel();
      // getColumnIndexAtX returns -1 for a click past the last column, and the model conversion
      // keeps -1, so such clicks are ignored.
      int viewColumn = columnModel.getColumnIndexAtX(e.getX());
      int column = stockItemsTable.convertColumnIndexToModel(viewColumn);
      // A double click arrives as a count of 1 and then 2, so only its first click changes the
      // sort.
      if (e.getClickCount() == 1 && column != -1)
      {
        if (!saveChangesBeforeReload())
          return;
        // Clicking the current sort column flips the direction, and a new column starts ascending:
        // from the initial rotation number descending, one click on that header gives ascending,
        // and a click on Whole Cases then gives whole cases ascending.
        if (column == sortColumn)
        {
          if (sortDirection.equals("asc"))
            sortDirection = "desc";
          else
            sortDirection = "asc";
        }
        else
        {
          sortDirection = "asc";
        }
        sortColumn = column;
        find();
      }
    }
  }

  /**
   * Table model for one page of stock items: display rows, a parallel vector of database IDs, the
   * list of edited rows and the paging counters used to re-run the query and skip to any page.
   */
  class StockItemsModel extends AbstractTableModel
  {
    String query;
    String countQuery;
    /**
     * One result set field is shared by every query method here; each closes it when done.
     */
    ResultSet resultSet;

    /**
     * HTML headers let the long titles wrap, centered in small type.
     */
    String[] columnNames = {
      "<html><div align=center><small>Rotation Number</small></div></html>",
      "<html><div align=center><small>Purchase Order</small></div></html>",
      "<html><div align=center><small>Whole Cases</small></div></html>",
      "<html><div align=center><small>Loose Bottles</small></div></html>",
      "<html><div align=center><small>Total Bottles</small></div></html>",
      "<html><div align=center><small>RH&D</small></div></html>",
      "<html><div align=center><small>Rent</small></div></html>",
      "<html><div align=center><small>Frozen</small></div></html>"
    };

    /**
     * rows and keys are parallel: index i in each is the same table row, with the display values
     * in rows and the stock item ID in keys.
     */
    java.util.Vector<java.util.Vector<Object>> rows = new java.util.Vector<java.util.Vector<Object>>();
    java.util.Vector<java.util.Vector<Object>> keys = new java.util.Vector<java.util.Vector<Object>>();
    /**
     * Row indexes on the current page whose values were set since the last save or reload.
     */
    java.util.Vector<Integer> modifiedRows = new java.util.Vector<Integer>();

    /**
     * Paging state, 1-based: firstRecordSetRow and lastRecordSetRow bound the page shown,
     * numCurrentSetRows counts its rows, numRecords is the total from the count query, and
     * numRecordSetRows is the page size.
     */
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 200;

    public StockItemsModel()
    {
    }

    /**
     * Builds both queries from the stock ID, the filters and the sort, refreshes the total count,
     * resets paging and loads the first page.
     */
    public void executeQuery() throws Exception
    {
      query = " select tblStockItem.ID, " +
      "       tblStockItem.RotationNumber," + //1, 2
      "\t tblPurchaseOrder.PurchaseOrderNumber, " + //3
      "       tblStockItem.WholeCases," + //4
      "\t tblStockItem.LooseBottles," + //5
      "\t tblStockItem.TotalBottles," + //6
      "\t tblStockItem.RHAndDCost, " + //7
      "       tblStockItem.Frozen, " + //8
      "       tblStockItem.TransferStockItemID " + //9
      "from   (tblStockItem left join tblPurchaseOrderItem on" +
      "\t tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
      "\t tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on" +
      "\t tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID " +
      "where\t tblStockItem.StockID = " + stockID;

      countQuery = " select count(*) " +
      "from   (tblStockItem left join tblPurchaseOrderItem on " +
      "    tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
      "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on " +
      "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID " +
      "where  tblStockItem.StockID = " + stockID;

      // Without the finished box only rotations with bottles left are listed; each filter goes
      // into the count query too, so the total matches what the pages can show.
      if (!showFinishedItems.isSelected())
      {
        query += " and    tblStockItem.TotalBottles > 0";
        countQuery += " and    tblStockItem.TotalBottles > 0";
      }

      if (!showFrozenItems.isSelected())
      {
        // Rows with a null Frozen count as not frozen, the same as 'F'.
        query += " and    (tblStockItem.Frozen is null or tblStockItem.Frozen = 'F')";
        countQuery += " and    (tblStockItem.Frozen is null or tblStockItem.Frozen = 'F')";
      }

      // Only one branch can match; column 6, storage cost, is computed per row after the query, so
      // no order by clause is added for it.
      if (sortColumn == 0) // Rotation Number
        query +=  " order by tblStockItem.RotationNumber " + sortDirection;
      if (sortColumn == 1) // Purchase Order
        query +=  " order by tblPurchaseOrder.PurchaseOrderNumber " + sortDirection;
      if (sortColumn == 2) // Whole Cases
        query +=  " order by tblStockItem.WholeCases " + sortDirection;
      if (sortColumn == 3) // Loose Bottles
        query +=  " order by tblStockItem.LooseBottles " + sortDirection;
      if (sortColumn == 4) // Total Bottles
        query +=  " order by tblStockItem.TotalBottles " + sortDirection;
      if (sortColumn == 5) // RH&D Cost
        query +=  " order by tblStockItem.RHAndDCost " + sortDirection;
      if (sortColumn == 7) // Frozen
        query +=  " order by tblStockItem.Frozen " + sortDirection;

      // A count failure is shown but does not stop the row query, so the table can still fill
      // while numRecords keeps its last value.
      try
      {
        getNumRecords();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
      }

      // Resets paging so nextRecordSet starts at the first result row rather than skipping.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;

      try
      {
        nextRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    public void getNumRecords() throws Exception
    {
      try
      {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    /**
     * Loads the page that follows the current one by re-executing the query and stepping past
     * every row already shown.
     */
    public void nextRecordSet() throws Exception
    {
      // endOfRecords is set only by loadRecordSet, when the result set runs out before a page is
      // full or no row follows a full page.
      if (endOfRecords)
        return;

      rows = new java.util.Vector<java.util.Vector<Object>>();
      keys = new java.util.Vector<java.util.Vector<Object>>();
      modifiedRows = new java.util.Vector<Integer>();

      try
      {
        // Each page move runs the full query again and walks the cursor forward, so later pages
        // cost more rows to skip.
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // After a first page of 200 rows, lastRecordSetRow is 200; the loop calls next 200 times and
      // leaves firstRecordSetRow at 201, the first row of the new page.
      if (lastRecordSetRow > 0)
      {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow)
        {
          resultSet.next();
          firstRecordSetRow ++;
        }
      }
      try
      {
        loadRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
      resultSet.close();
    }

    /**
     * Loads the page before the current one by re-executing the query and skipping to one page
     * size before the current page's first row.
     */
    public void previousRecordSet() throws Exception
    {
      if (firstRecordSetRow == 1)
        return;

      rows = new java.util.Vector<java.util.Vector<Object>>();
      keys = new java.util.Vector<java.util.Vector<Object>>();
      modifiedRows = new java.util.Vector<Integer>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      if (firstRecordSetRow > 1)
      {
        endOfRecords =false;
        firstRecordSetRow = 1;
        // With rows 201 to 350 shown (150 rows), the bound is 350 minus 350, which is 0, so
        // nothing is skipped; firstRecordSetRow stays 1, lastRecordSetRow becomes 0, and the load
        // counts it back up to 200.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
        {
          resultSet.next();
          firstRecordSetRow ++;
        }
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      try
      {
        loadRecordSet();
      }
      catch (Exception e)
      {
        throw e;
      }
      resultSet.close();
    }

    /**
     * Reads up to one page from the open result set into rows and keys, sets endOfRecords,
     * notifies the table and updates the range label.
     */
    private void loadRecordSet() throws Exception
    {
      long ID = 0;
      String rotationNumber = null;
      String purchaseOrderNumber = null;
      String frozenStr = null;
      long transferStockItemID = 0;
      boolean frozen = false;
      // Formatting fields reused for every row; their formatted text is what each cell stores.
      LightNumberField wholeCases = new LightNumberField();
      LightNumberField looseBottles = new LightNumberField();
      LightNumberField totalBottles = new LightNumberField();
      LightAmountField RHAndDCost = new LightAmountField();
      LightAmountField storageCost = new LightAmountField();
      float storage = 0;

      RHAndDCost.setAmountFormat(Params.amountFormat);
      storageCost.setAmountFormat(Params.amountFormat);

      // The page row count starts over, while lastRecordSetRow keeps counting on from the rows
      // skipped.
      numCurrentSetRows = 0;
      for(int row = 0; row < numRecordSetRows; row ++)
      {
        if (resultSet.next())
        {
          ID = resultSet.getLong(1);
          rotationNumber = resultSet.getString(2);
          purchaseOrderNumber = resultSet.getString(3);
          wholeCases.setNumber(resultSet.getInt(4));
          looseBottles.setNumber(resultSet.getInt(5));
          totalBottles.setNumber(resultSet.getInt(6));
          RHAndDCost.setAmount(resultSet.getDouble(7));
          frozenStr = resultSet.getString(8);
          transferStockItemID = resultSet.getLong(9);

          if (rotationNumber != null)
            rotationNumber = rotationNumber.trim();
          if (purchaseOrderNumber != null)
            purchaseOrderNumber = purchaseOrderNumber.trim();

          // Storage cost adds the cost of the item this one was transferred from: 12.50 for this
          // item plus 3.25 for a transfer item shows 15.75.
          storage = (float)Params.getStorageCost(ID);
          if (transferStockItemID > 0)
            storage += (float)Params.getStorageCost(transferStockItemID);
          storageCost.setAmount(storage);

          frozen = false;
          // Only the exact value "T" means frozen; null or any other value is shown unticked.
          if (frozenStr != null && frozenStr.equals("T"))
            frozen = true;

          java.util.Vector<Object> newRow = new java.util.Vector<Object>();
          newRow.addElement(rotationNumber);
          newRow.addElement(purchaseOrderNumber);
          newRow.addElement(wholeCases.getText());
          newRow.addElement(looseBottles.getText());
          newRow.addElement(totalBottles.getText());
          newRow.addElement(RHAndDCost.getText());
          newRow.addElement(storageCost.getText());
          newRow.addElement(new Boolean(frozen));
          rows.addElement(newRow);

          java.util.Vector<Object> newKey = new java.util.Vector<Object>();
          newKey.addElement(new Long(ID));
          keys.addElement(newKey);

          numCurrentSetRows ++;
          lastRecordSetRow ++;
        }
        else
        {
          endOfRecords = true;
          break;
        }
      }
      // After a full page, one extra next() checks whether any row follows; a page that ends
      // exactly at the last row still sets endOfRecords, and the result set is closed after this,
      // so the row read here is not lost.
      if (!endOfRecords && !resultSet.next())
      {
        endOfRecords = true;
      }
      try
      {
        // A null event makes the JTable rebuild its columns and clear its selection, which is why
        // callers reapply widths, renderers and selection.
        fireTableChanged(null);
      }
      catch (Exception e) {}

      // For example "Records 201 to 350 [of 350]"; the last figure is the total from the count
      // query.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Empties the page and its edits but leaves the paging counters as they are; executeQuery
     * resets those before the next load.
     */
    public void clear()
    {
      rows = new java.util.Vector<java.util.Vector<Object>>();
      keys = new java.util.Vector<java.util.Vector<Object>>();
      modifiedRows = new java.util.Vector<Integer>();
      try
      {
        fireTableChanged(null);
      }
      catch (Exception e) {}
    }

    public void addRow(int rowId)
    {
    }

    public void deleteRow(int rowId) throws Exception
    {
    }

    /**
     * Writes each edited row's case and bottle counts and frozen flag back to tblStockItem, then
     * forgets the edits.
     */
    public void save() throws Exception
    {
      String saveStatement = "";
      int rowId = 0;
      long ID = 0;
      String frozen;
      LightNumberField wholeCasesField = new LightNumberField();
      LightNumberField looseBottlesField = new LightNumberField();
      LightNumberField totalBottlesField = new LightNumberField();
      boolean frozenVal = false;

      for(int row = 0; row< modifiedRows.size(); row ++)
      {
        // Indexes refer to the current page, which is why edits must be saved before any reload
        // replaces it.
        rowId = modifiedRows.elementAt(row).intValue();

        try
        {
          // The cells hold formatted text, so each is parsed back to a number before going into
          // the update.
          wholeCasesField.setNumber((String) getValueAt(rowId, 2));
        }
        catch(Exception e) {}
        try
        {
          looseBottlesField.setNumber((String) getValueAt(rowId, 3));
        }
        catch(Exception e) {}
        try
        {
          totalBottlesField.setNumber((String) getValueAt(rowId, 4));
        }
        catch(Exception e) {}

        frozenVal = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        // Stored as a quoted one-letter literal, matching the 'T' and 'F' values the list query
        // filters on.
        frozen = "'F'";
        if (frozenVal)
          frozen = "'T'";

        try
        {
          // Only rows whose ID still exists in tblStockItem are updated; others are passed over
          // without error.
          if (checkDBRow(rowId)) // Row already exists
          {
            ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
            saveStatement = " update tblStockItem set" +
            "\t WholeCases = " + wholeCasesField.getNumber() + "," +
            "        LooseBottles = " + looseBottlesField.getNumber() + "," +
            "        TotalBottles = " + totalBottlesField.getNumber() + "," +
            "        Frozen = " + frozen +
            " where\t ID = " + ID;

            try
            {
              Params.db_statement.executeUpdate(saveStatement);
            }
            catch(SQLException ex)
            {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
          }
        }
        catch(Exception e)
        {
          throw e;
        }
      }

      // Cleared only after every update has run; if one throws, the list keeps all the rows, so a
      // later save repeats them.
      modifiedRows = new java.util.Vector<Integer>();
    }

    /**
     * Returns true when the row's key ID matches a tblStockItem row, and false for a null key or
     * no match.
     */
    private boolean checkDBRow(int rowId) throws Exception
    {
      boolean DBrecord = false;

      if (getKeyValueAt(rowId, 0) != null)
      {
        long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        try
        {
          String query = " select 0 from   tblStockItem where  ID = " + ID;
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next())
            DBrecord = true;
          resultSet.close();
        }
        catch(SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

      return(DBrecord);
    }

    public int getFirstRecordSetRow()
    {
      return(firstRecordSetRow);
    }

    public int getLastRecordSetRow()
    {
      return(lastRecordSetRow);
    }

    public int getNumCurrentSetRows()
    {
      return(numCurrentSetRows);
    }

    /**
     * Returns the total row count from the count query, not the page size.
     */
    public int getNumRecordSetRows()
    {
      return(numRecords);
    }

    public boolean getEndOfRecords()
    {
      return(endOfRecords);
    }


    public int getColumnCount()
    {
      return columnNames.length;
    }

    public int getRowCount()
    {
      return rows.size();
    }

    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
        return columnNames[column];
      else
        return "";
    }

    public Class getColumnClass(int column)
    {
      if (column == 0) // Rotation Number
        return String.class;
      if (column == 1) // Purchase Order
        return String.class;
      if (column == 2) // Whole Cases
        return String.class;
      if (column == 3) // Loose Bottles
        return String.class;
      if (column == 4) // Total Bottles
        return String.class;
      if (column == 5) // RH&D Cost
        return String.class;
      if (column == 6) // Storage Cost
        return String.class;
      if (column == 7) // Frozen
        return Boolean.class;
      else
        return Object.class;
    }

    /**
     * Only the Frozen column accepts edits from the table.
     */
    public boolean isCellEditable(int row, int column)
    {
      if (column == 7) // Frozen
        return true;
      return false;
    }

    public Object getValueAt(int aRow, int aColumn)
    {
      java.util.Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Object getKeyValueAt(int aRow, int aColumn)
    {
      java.util.Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    /**
     * Stores an edited value, remembers the row as modified, and for the Frozen column lets the
     * parent recompute its frozen totals.
     */
    public void setValueAt(Object value, int row, int column)
    {
      // Integer equality makes indexOf find an earlier entry, so each row is listed once however
      // often it is edited.
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));

      // Number columns are reformatted through a number field; since only column 7 is editable in
      // the table, this path is reached only by direct calls.
      if (column == 2 || column == 3 || column ==4) // Number fields
      {
        LightNumberField num = new LightNumberField();
        try
        {
          num.setNumber((String)value);
          value = num.getText();
        }
        catch(Exception ex)
        {
          editCell(row, column);
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      java.util.Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);

      // Runs after the cell is stored, so the parent sees the new flag when it asks for totals.
      if (column == 7) // Frozen
      {
        try
        {
          updateFrozenStock();
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    public void setKeyValueAt(Object value, int row, int column)
    {
      java.util.Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    /**
     * True when any row on the current page was set since the last save or reload.
     */
    public boolean modified()
    {
      if (modifiedRows.isEmpty())
        return false;
      else
        return true;
    }

    /**
     * Sums whole cases of unfrozen rows on the current page: a 10-case unfrozen row and a 4-case
     * frozen row give 10 here and 4 from getWholeCasesFrozen.
     */
    public int getWholeCases()
    {
      int wholeCasesTotal = 0;
      LightNumberField wholeCases = new LightNumberField();
      int rowId = 0;
      boolean frozen;

      for(rowId = 0; rowId < rows.size(); rowId++)
      {
        try
        {
          wholeCases.setNumber((String) getValueAt(rowId, 2));
        }
        catch(Exception ex) {}

        frozen = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        if (!frozen) // Unfrozen stock
          wholeCasesTotal += wholeCases.getNumber();
      }
      return(wholeCasesTotal);
    }

    /**
     * Same pattern for loose bottles, column 3, over unfrozen rows only.
     */
    public int getLooseBottles()
    {
      int looseBottlesTotal = 0;
      LightNumberField looseBottles = new LightNumberField();
      int rowId = 0;
      boolean frozen;

      for(rowId = 0; rowId < rows.size(); rowId++)
      {
        try
        {
          looseBottles.setNumber((String) getValueAt(rowId, 3));
        }
        catch(Exception ex) {}

        frozen = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        if (!frozen) // Unfrozen stock
          looseBottlesTotal += looseBottles.getNumber();
      }
      return(looseBottlesTotal);
    }

    /**
     * Same pattern for total bottles, column 4, over unfrozen rows only.
     */
    public int getTotalBottles()
    {
      int totalBottlesTotal = 0;
      LightNumberField totalBottles = new LightNumberField();
      int rowId = 0;
      boolean frozen;

      for(rowId = 0; rowId < rows.size(); rowId++)
      {
        try
        {
          totalBottles.setNumber((String) getValueAt(rowId, 4));
        }
        catch(Exception ex) {}

        frozen = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        if (!frozen) // Unfrozen stock
          totalBottlesTotal += totalBottles.getNumber();
      }
      return(totalBottlesTotal);
    }

    /**
     * Mirror of getWholeCases, counting only rows whose Frozen cell is ticked.
     */
    public int getWholeCasesFrozen()
    {
      int wholeCasesFrozen = 0;
      LightNumberField wholeCases = new LightNumberField();
      int rowId = 0;
      boolean frozen;

      for(rowId = 0; rowId < rows.size(); rowId++)
      {
        try
        {
          wholeCases.setNumber((String) getValueAt(rowId, 2));
        }
        catch(Exception ex) {}

        frozen = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        if (frozen) // Frozen stock
          wholeCasesFrozen += wholeCases.getNumber();
      }
      return(wholeCasesFrozen);
    }

    /**
     * Loose bottles, column 3, summed over frozen rows of the current page.
     */
    public int getLooseBottlesFrozen()
    {
      int looseBottlesFrozen = 0;
      LightNumberField looseBottles = new LightNumberField();
      int rowId = 0;
      boolean frozen;

      for(rowId = 0; rowId < rows.size(); rowId++)
      {
        try
        {
          looseBottles.setNumber((String) getValueAt(rowId, 3));
        }
        catch(Exception ex) {}

        frozen = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        if (frozen) // Frozen stock
          looseBottlesFrozen += looseBottles.getNumber();
      }
      return(looseBottlesFrozen);
    }

    /**
     * Total bottles, column 4, summed over frozen rows of the current page.
     */
    public int getTotalBottlesFrozen()
    {
      int totalBottlesFrozen = 0;
      LightNumberField totalBottles = new LightNumberField();
      int rowId = 0;
      boolean frozen;

      for(rowId = 0; rowId < rows.size(); rowId++)
      {
        try
        {
          totalBottles.setNumber((String) getValueAt(rowId, 4));
        }
        catch(Exception ex) {}

        frozen = ((Boolean) getValueAt(rowId, 7)).booleanValue();
        if (frozen) // frozen stock
          totalBottlesFrozen += totalBottles.getNumber();
      }
      return(totalBottlesFrozen);
    }
  }

  /**
   * Calls the parent's public no-argument updateFrozenStock by reflection, since the parent is
   * held only as Object.
   */
  private void updateFrozenStock() throws Exception
  {
    try
    {
      java.lang.Class[] parameterTypes = null;
      java.lang.Object[] arguments = null;

      java.lang.reflect.Method updateFrozenStockMethod = parent.getClass().getMethod("updateFrozenStock", parameterTypes);
      updateFrozenStockMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e)
    {
      throw(e);
    }
    catch(IllegalAccessException e)
    {
      throw(e);
    }
    catch(java.lang.reflect.InvocationTargetException e)
    {
      // Unwraps the exception thrown inside the parent's method so the caller's error dialog shows
      // its own message.
      throw((Exception) e.getCause());
    }
  }


  public void init()
  {
  }

  /**
   * Empties the table and hides the navigation controls until the next find.
   */
  public void clear()
  {
    stockID = 0;
    stockItemsModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * Remembers the stock record and loads its first page.
   */
  public void find(long stockID)
  {
    this.stockID = stockID;
    find();
  }

  /**
   * Runs the query, reapplies column settings and shows or hides the navigation controls depending
   * on whether any row came back.
   */
  private void find()
  {
    try
    {
      stockItemsModel.executeQuery();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
    }

    setColumnSizes();
    setColumnCells();

    // No rows: the table stays empty and the paging controls are hidden.
    if (stockItemsModel.getRowCount() < 1)
    {
      stockItemsModel.clear();
      stockItemsModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    }
    else
    {
      // The first row is selected so the dialog buttons have a target; back starts disabled
      // because this is always the first page.
      stockItemsTable.addRowSelectionInterval(0, 0);
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);
      if (!stockItemsModel.getEndOfRecords())
        navigateForward.setEnabled(true);
    }
  }

  // Asks whether to save unsaved frozen flags before a page, sort or filter change reloads the rows.
  // Yes saves the stock through the parent, No discards them; Cancel or a failed save returns false.
  private boolean saveChangesBeforeReload()
  {
    // With no edited rows there is nothing to ask.
    if (!modified())
      return true;
    int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    try
    {
      if (option == JOptionPane.YES_OPTION)
        ((StockItem) parent).save();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return option == JOptionPane.YES_OPTION || option == JOptionPane.NO_OPTION;
  }

  public void add()
  {
  }

  public void save(long stockID) throws Exception
  {
    this.stockID = stockID;
    save();
  }

  /**
   * Stops an open cell edit first, so a click still in the editor reaches setValueAt and the
   * modified list before the model saves.
   */
  private void save() throws Exception
  {
    if (stockItemsTable.isEditing())
      ((DefaultCellEditor)stockItemsTable.getCellEditor()).stopCellEditing();

    try
    {
      stockItemsModel.save();
    }
    catch (Exception e)
    {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
  }

  public void delete() throws Exception
  {
  }

  /**
   * Lets the parent tell whether this panel holds unsaved frozen flags.
   */
  public boolean modified()
  {
    return stockItemsModel.modified();
  }

  public int getRowCount()
  {
    return stockItemsModel.getRowCount();
  }

  /**
   * These totals read the model's current page only, not every row the count query reports.
   */
  public int getWholeCases()
  {
    return stockItemsModel.getWholeCases();
  }

  public int getLooseBottles()
  {
    return stockItemsModel.getLooseBottles();
  }

  public int getTotalBottles()
  {
    return stockItemsModel.getTotalBottles();
  }

  public int getWholeCasesFrozen()
  {
    return stockItemsModel.getWholeCasesFrozen();
  }

  public int getLooseBottlesFrozen()
  {
    return stockItemsModel.getLooseBottlesFrozen();
  }

  public int getTotalBottlesFrozen()
  {
    return stockItemsModel.getTotalBottlesFrozen();
  }
}
