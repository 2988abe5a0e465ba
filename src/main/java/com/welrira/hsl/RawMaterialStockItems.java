/*
 * Shows the stock items of one raw material stock record in a paged table of up to 200 rows, with
 * filters for finished and frozen items, sorting by header click, and a history dialog for each
 * item. A caller passes the stock id to find(long); the inner model then rebuilds its SQL from the
 * filters and sort state, counts the matching rows and loads the first page. The back and forward
 * buttons get neighbouring pages by running the query again and skipping rows. In the table only
 * the Frozen column can be edited: each edit is queued as a modified row, passed to the parent's
 * updateFrozenStock method, and written to the database by save(long). Filter, sort and page
 * changes first give the user a chance to save these edits through the parent.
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * Panel owned by a parent editor, which it reaches in two ways: by reflection for the
 * refreshAllocatedStock and updateFrozenStock hooks, and by a cast to RawMaterialStockItem when
 * unsaved changes are saved.
 */
class RawMaterialStockItems extends JPanel
{
  //  parent component
  private Object parent;

  /**
   * Owner of every dialog here, and the frame the history dialog is centred on.
   */
  private JFrame parentFrame;

  // raw material details
  private long rawMaterialStockID;

  /**
   * Model for the raw material stock items table
   */
  // table model
  private RawMaterialStockItemsModel rawMaterialRawMaterialStockItemsModel = new  RawMaterialStockItemsModel();

  /**
   * Results table
   */
  // table components
  private JTable rawMaterialStockItemsTable = new JTable(rawMaterialRawMaterialStockItemsModel);

  /**
   * Kept as a field because scrollRowToVisible moves its viewport directly.
   */
  private JScrollPane rawMaterialStockItemsTableScrollPane = new JScrollPane(rawMaterialStockItemsTable);

  /**
   * Navigation panel
   */
  private JButton navigateBack;
  private JButton navigateForward;

  /**
   * The model sets this text after each page load, in the form Records first to last [of total].
   */
  private JLabel navigateLabel = new JLabel();
  /**
   * Model column index that picks the order by clause; the table starts on column 0 descending.
   * sortDirection only ever holds asc or desc, because it is pasted straight into the SQL.
   */
  private int sortColumn = 0;
  private String sortDirection = "desc";

  /**
   * Row of the current page whose history the History button opens; the selection listener in
   * resultsTable keeps it up to date.
   */
  private int selectedRow = 0;

  private KeyEvent lastKeyEvent;

  // control panel
  private JCheckBox showFinishedItems = new JCheckBox(" Show finished rotations", false);
  private JCheckBox showFrozenItems = new JCheckBox(" Show frozen rotations", false);
  private JButton showHistory = new JButton("History");

  // raw material stock item history
  private RawMaterialStockItemHistory rawMaterialStockItemHistory;

  /**
   * Constructor and initialization methods
   */
  // constructor
  RawMaterialStockItems(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // One history panel is created here and reused by every history dialog; each dialog refills it
    // through find before it is shown.
    rawMaterialStockItemHistory = new RawMaterialStockItemHistory(this.parent, this.parentFrame);

    // results table
    resultsTable();

    // setup navigation panel
    JPanel navigationPanel = setupNavigationPanel();

    // setup panel
    setLayout(new BorderLayout(0,5));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(rawMaterialStockItemsTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);

    setBorder(new EmptyBorder(5,5,5,5));
  }

  // setup control panel
  private JPanel setupControlPanel()
  {
    // show finished items checkbox
    showFinishedItems.setMnemonic('F');
    // Ticking or clearing the box changes the SQL filter, so the page is reloaded. If the user
    // cancels the save question or the save fails, the change is refused and the tick is put back.
    showFinishedItems.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Cancel on the save question puts the box back
          if(!saveChangesBeforeReload()) {showFinishedItems.setSelected(!showFinishedItems.isSelected()); return;}
          // The wait cursor is set only on the checkbox and covers the query that find runs before
          // returning.
          showFinishedItems.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          find();
          showFinishedItems.setCursor(Cursor.getDefaultCursor());
        }
    });

    // show frozen items checkbox
    showFrozenItems.setMnemonic('Z');
    // Same flow as the finished box, applied to the frozen filter.
    showFrozenItems.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if(!saveChangesBeforeReload()) {showFrozenItems.setSelected(!showFrozenItems.isSelected()); return;}
          showFrozenItems.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          find();
          showFrozenItems.setCursor(Cursor.getDefaultCursor());
        }
    });

    // history button
    showHistory.setFont(showHistory.getFont().deriveFont((float) 11));
    showHistory.setPreferredSize(new Dimension(70, 20));
    showHistory.setMnemonic('H');
    showHistory.setToolTipText("Show the rotation history");
    showHistory.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          showHistory();
        }
    });

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    controlPanel.add(showFinishedItems);
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showFrozenItems);
    controlPanel.add(new JLabel("     "));
    controlPanel.add(showHistory);

    return controlPanel;
  }

  /**
   * Sizes the table, installs its renderers and wires two listeners: header clicks change the sort
   * and reload the rows, and selection changes track the row that showHistory uses.
   */
  private void resultsTable()
  {
    // set rows visible
    rawMaterialStockItemsTable.setPreferredScrollableViewportSize(new Dimension(480, 250));

    // set column sizes
    setColumnSizes();

    // set column cell renderers/editors
    setColumnCells();

    // set table properties
    rawMaterialStockItemsTable.setShowHorizontalLines(false);

    // table header
    JTableHeader th = rawMaterialStockItemsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = rawMaterialStockItemsTable.getColumnModel();
        // The click position is mapped to a view column and then to a model column, so sortColumn
        // stays a model index even if columns are dragged; -1 means the click missed every column.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = rawMaterialStockItemsTable.convertColumnIndexToModel(viewColumn);
        if(e.getClickCount() == 1 && column != -1) {
          if(!saveChangesBeforeReload()) {return;}
          // Clicking the current sort column flips its direction, and clicking another column
          // starts it ascending. For example, with column 0 descending, a click on column 0 gives
          // ascending, and a following click on column 2 gives column 2 ascending.
          if(column == sortColumn)
          {
            // keep track of sort order
            if(sortDirection.equals("asc")) {sortDirection = "desc";}
            else {sortDirection = "asc";}
          }
          else
          {
            // keep track of sort order
            sortDirection = "asc";
          }
          sortColumn = column;
          // find starts again from the first page, because executeQuery resets the page counters.
          find();
        }
      }
    });

    // row choice
    rawMaterialStockItemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // With nothing selected this becomes -1, and showHistory then does nothing.
        selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
      }
    });
  }

  /**
   * Builds the footer: the record range label on the left and the page buttons on the right, both
   * hidden until find loads rows. Both buttons start disabled; after each load they are enabled
   * according to the model's page counters.
   */
  private JPanel setupNavigationPanel()
  {
    // buttons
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

    navigateBack.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          try
          {
            // Leaving the page drops its unsaved edits, so the user is asked first; cancel keeps
            // the current page.
            if(!saveChangesBeforeReload()) {return;}
            navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // previousRecordSet does nothing when the page already starts at row 1; otherwise it
            // runs the query again and loads the page before the current one.
            rawMaterialRawMaterialStockItemsModel.previousRecordSet();
            navigateBack.setCursor(Cursor.getDefaultCursor());

            // column sizes and cell editors/renderers
            setColumnSizes();
            setColumnCells();

            // select first row
            rawMaterialStockItemsTable.addRowSelectionInterval(0,0);

            // buttons
            if(rawMaterialRawMaterialStockItemsModel.getFirstRecordSetRow() == 1) {navigateBack.setEnabled(false);}
            else {navigateBack.setEnabled(true);}

            if(rawMaterialRawMaterialStockItemsModel.getEndOfRecords()) {navigateForward.setEnabled(false);}
            else {navigateForward.setEnabled(true);}
          }
          catch(Exception e)
          {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
    });
    navigateForward.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          try
          {
            if(!saveChangesBeforeReload()) {return;}
            navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // nextRecordSet reads again all the rows already shown in order to skip them, and it
            // returns at once when endOfRecords is set.
            rawMaterialRawMaterialStockItemsModel.nextRecordSet();
            navigateForward.setCursor(Cursor.getDefaultCursor());

            // column sizes and cell editors/renderers
            setColumnSizes();
            setColumnCells();

            // select first row
            rawMaterialStockItemsTable.addRowSelectionInterval(0,0);

            if(rawMaterialRawMaterialStockItemsModel.getFirstRecordSetRow() == 1) {navigateBack.setEnabled(false);}
            else {navigateBack.setEnabled(true);}

            if(rawMaterialRawMaterialStockItemsModel.getEndOfRecords()) {navigateForward.setEnabled(false);}
            else {navigateForward.setEnabled(true);}
          }
          catch(Exception e)
          {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
    });

    // panel
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();

    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navPanel = new JPanel();

    // Two equal grid cells split the footer width between the label and the buttons.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Preferred widths follow model column order: rotation number, purchase order, quantity, RH&D
   * cost, rent and frozen. This runs after every load because each load rebuilds the table's
   * columns.
   */
  private void setColumnSizes()
  {
    // column sizes
    TableColumn column = null;
    column = rawMaterialStockItemsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(110);

    column = rawMaterialStockItemsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);

    column = rawMaterialStockItemsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(80);

    column = rawMaterialStockItemsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(80);

    column = rawMaterialStockItemsTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(80);

    column = rawMaterialStockItemsTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(50);
  }

  /**
   * Reinstalls the header renderer settings and one renderer per column. Text columns that hold
   * numbers are right aligned, and the frozen column gets a checkbox renderer and editor.
   */
  private void setColumnCells()
  {
    // header renderer
    TableCellRenderer headerRenderer = rawMaterialStockItemsTable.getTableHeader().getDefaultRenderer();
    // Only a DefaultTableCellRenderer header renderer can take the tooltip and centring; any other
    // header renderer is left as it is.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
        ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Raw Material Stock Items");
        ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    }

    // column cells
    MyDefaultCellRenderer renderer;

    // rotation number
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Rotation number");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    rawMaterialStockItemsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    // purchase order number
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Purchase order number");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    rawMaterialStockItemsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    // quantity
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Quantity in stock");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    rawMaterialStockItemsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

    // RH&D cost
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("RH&D cost");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    rawMaterialStockItemsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

    // rent
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Storage cost");
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    rawMaterialStockItemsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

    // frozen
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Frozen");
    rawMaterialStockItemsTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);

    // editable checkbox column
    JCheckBox frozen = new JCheckBox();
    frozen.setHorizontalAlignment(JCheckBox.CENTER);
    CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(frozen);
    // One click starts the edit, so a single click toggles the frozen flag instead of needing a
    // double click.
    checkBoxEditor.setClickCountToStart(1);
    // Committing an edit in this column calls the model's setValueAt, which queues the row for
    // saving and triggers the parent's frozen stock update.
    rawMaterialStockItemsTable.getColumnModel().getColumn(5).setCellEditor(checkBoxEditor);
  }

  /**
   * Scrolls until the given row's first cell is at the top left of the viewport, then repaints the
   * application frame.
   */
  private void scrollRowToVisible(int row)
  {
    JViewport viewport = rawMaterialStockItemsTableScrollPane.getViewport();
    Rectangle rect = rawMaterialStockItemsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Reopens the editor on a cell after a rejected value. invokeLater makes it run after the
   * current event has been handled, and the editor component gets focus so that typing goes
   * straight into it.
   */
  private void editCell(final int row, final int column)
  {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        rawMaterialStockItemsTable.clearSelection();
        rawMaterialStockItemsTable.addRowSelectionInterval(row,row);
        rawMaterialStockItemsTable.editCellAt(row, column);
        rawMaterialStockItemsTable.requestFocus();
        ((DefaultCellEditor) rawMaterialStockItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  /**
   * Opens a non-modal dialog for the stock item of the selected row: its landed quantity sits
   * above the shared history panel, and the Ok button saves the history and refreshes the
   * quantities.
   */
  private void showHistory()
  {
    // Nothing opens when no row is selected (-1) or the index lies beyond the current page.
    if(selectedRow < 0 || selectedRow >= rawMaterialRawMaterialStockItemsModel.getRowCount()) {return;}
    // Key column 0 holds the item's database ID, which is loaded with each row.
    final long rawMaterialStockItemID = ((Long)rawMaterialRawMaterialStockItemsModel.getKeyValueAt(selectedRow, 0)).longValue();

    final EscapeDialog dialog = new EscapeDialog(parentFrame,  "Raw Material Stock Item History", false);

    // quantity landed
    NumberField quantityLanded = new NumberField(6);
    quantityLanded.setEditable(false);

    // The landed quantity is read straight from the database, because the table does not load it.
    String query = " select QuantityLanded" +
                   " from   tblRawMaterialStockItem" +
                   " where  ID = " + rawMaterialStockItemID;
    // A failed read is ignored, and the field stays as the NumberField was created.
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next()) {quantityLanded.setNumber(resultSet.getInt(1));}
      resultSet.close();
    }
    catch(SQLException e1)
    {
    }

    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      }
      public void windowClosing(WindowEvent e) {
      }
      public void windowClosed(WindowEvent e) {
      }
    });

    // buttons
    JButton okay = new JButton("Ok");
    okay.setPreferredSize(new Dimension(75, 25));

    // action listeners
    okay.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          try
          {
            // Saving the history and then reloading this item's quantity, when its row is on the
            // loaded page, keeps the table in step with the database before the dialog closes.
            rawMaterialStockItemHistory.save(rawMaterialStockItemID);
            int historyRow = -1;
            // The loop scans only the loaded page. An item that is no longer on it falls through
            // to the parent's stock refresh alone; this can happen because the dialog is non-modal
            // and the page can change while it is open.
            for(int row=0; row<rawMaterialRawMaterialStockItemsModel.getRowCount(); row++)
            {
              if(((Long)rawMaterialRawMaterialStockItemsModel.getKeyValueAt(row, 0)).longValue() == rawMaterialStockItemID) {historyRow = row;}
            }
            // refreshQuantity also calls refreshAllocatedStock, so both branches end with the
            // parent's refresh.
            if(historyRow >= 0) {rawMaterialRawMaterialStockItemsModel.refreshQuantity(historyRow);}
            else {refreshAllocatedStock();}
            // The dialog is disposed only on success; on an error it stays open and the message is
            // shown.
            dialog.dispose();
          }
          catch(Exception e)
          {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonPanel.add(okay);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    topPanel.add(new JLabel("Quantity landed:"));
    topPanel.add(quantityLanded);

    // panel
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));
    panel.add(topPanel, BorderLayout.NORTH);
    panel.add(rawMaterialStockItemHistory, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.EAST);
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // find raw material history
    rawMaterialStockItemHistory.find(rawMaterialStockItemID);

    dialog.getContentPane().add(panel, BorderLayout.CENTER);

    // show dialog in center of parent frame
    dialog.pack();
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Half the size difference centres the dialog on the frame. For example, for a 900 by 600
    // frame at (100, 50) and a 400 by 300 dialog, the offsets are 250 and 150, which puts the
    // dialog at (350, 200).
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);

    // The dialog is non-modal, so this call returns at once and the panel stays usable.
    dialog.setVisible(true);
  }

  /**
   * Calls the parent's public no-argument refreshAllocatedStock by reflection, so the parent can
   * be any class that declares that method. A missing or inaccessible method is rethrown as it is.
   * An exception thrown inside the method is unwrapped from InvocationTargetException, so callers
   * see its own message.
   */
  private void refreshAllocatedStock() throws Exception
  {
    Class[] parameterTypes = null;
    Object[] arguments = null;
    try
    {
      // A null parameter type array is treated as an empty one, so only the no-argument overload
      // matches.
      Method refreshAllocatedStockMethod = parent.getClass().getMethod("refreshAllocatedStock", parameterTypes);
      refreshAllocatedStockMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e)
    {
      throw e;
    }
    catch(IllegalAccessException e)
    {
      throw e;
    }
    catch(InvocationTargetException e)
    {
      throw (Exception)e.getCause();
    }
  }

  /**
   * Same reflective call pattern for the parent's updateFrozenStock, which runs after each frozen
   * flag edit.
   */
  private void updateFrozenStock() throws Exception
  {
    Class[] parameterTypes = null;
    Object[] arguments = null;
    try
    {
      Method updateFrozenStockMethod = parent.getClass().getMethod("updateFrozenStock", parameterTypes);
      updateFrozenStockMethod.invoke(parent, arguments);
    }
    catch(NoSuchMethodException e)
    {
      throw e;
    }
    catch(IllegalAccessException e)
    {
      throw e;
    }
    catch(InvocationTargetException e)
    {
      throw (Exception)e.getCause();
    }
  }

  /**
   * Public methods
   */
  // initialize component
  public void init()
  {
  }

  /**
   * Empties the table and hides the footer. The stored stock id is reset to 0, so find(long) must
   * be given an id again.
   */
  public void clear()
  {
    // reset and clear table results
    rawMaterialStockID = 0;
    rawMaterialRawMaterialStockItemsModel.clear();

    // column sizes and cell editors/renderers
    setColumnSizes();
    setColumnCells();

    // buttons
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  // find
  public void find(long rawMaterialStockID)
  {
    // raw material
    this.rawMaterialStockID = rawMaterialStockID;

    // find raw material stock items
    find();
  }

  // find
  private void find()
  {
    // fill results table
    try
    {
      // Query errors are shown rather than thrown, and the rest of find still runs on whatever
      // rows the model holds after the failure.
      rawMaterialRawMaterialStockItemsModel.executeQuery();
    }
    catch(Exception e)
    {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // column sizes and cell editors/renderers
    setColumnSizes();
    setColumnCells();

    // mimimum one item found
    if(rawMaterialRawMaterialStockItemsModel.getRowCount() < 1)
    {
      // clear table results
      rawMaterialRawMaterialStockItemsModel.clear();

      // clear table results
      rawMaterialRawMaterialStockItemsModel.clear();

      // column sizes and cell editors/renderers
      setColumnSizes();
      setColumnCells();

      // buttons
      navigateBack.setVisible(false);
      // With no matching rows the footer is hidden, so the page buttons cannot be pressed on an
      // empty table.
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    }
    else
    {
      // select first row
      rawMaterialStockItemsTable.addRowSelectionInterval(0,0);

      // buttons
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // A fresh search always starts on the first page, so back is disabled; forward is enabled
      // only when more rows matched than fit on one page.
      navigateBack.setEnabled(false);
      if(!rawMaterialRawMaterialStockItemsModel.getEndOfRecords()) {navigateForward.setEnabled(true);}
    }
  }

  // ask whether to save unsaved frozen flags before a page, sort or filter change reloads the rows:
  // yes saves the stock through the parent, no discards them; cancel or a failed save returns false
  private boolean saveChangesBeforeReload()
  {
    // With no queued edits nothing is asked and the reload goes ahead.
    if(!modified()) {return true;}
    // Closing the dialog returns CLOSED_OPTION, which is neither yes nor no, so it counts as
    // cancel.
    int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    try
    {
      // Saving goes through the parent, which must be a RawMaterialStockItem. Any exception here,
      // including a failed cast, is shown and cancels the reload.
      if(option == JOptionPane.YES_OPTION) {((RawMaterialStockItem) parent).save();}
    }
    catch(Exception e)
    {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return option == JOptionPane.YES_OPTION || option == JOptionPane.NO_OPTION;
  }

  // add
  public void add()
  {
  }

  // save
  public void save(long rawMaterialStockID) throws Exception
  {
    // raw material
    this.rawMaterialStockID = rawMaterialStockID;

    // save raw material stock items
    save();
  }

  // save
  private void save() throws Exception
  {
    // stop editing cells
    if(rawMaterialStockItemsTable.isEditing())
    {
      ((DefaultCellEditor) rawMaterialStockItemsTable.getCellEditor()).stopCellEditing();
    }

    // An open editor is stopped first, so a frozen flag that was just clicked reaches the model
    // before the modified rows are written.
    try
    {
      rawMaterialRawMaterialStockItemsModel.save();
    }
    catch(Exception e)
    {
      throw e;
    }

    // column sizes and cell editors/renderers
    setColumnSizes();
    // Widths and renderers are reapplied after the save.
    setColumnCells();
  }

  // delete
  public void delete() throws Exception
  {
  }

  // modified
  public boolean modified()
  {
    // True while any row of the current page has been edited since the last load or save.
    return rawMaterialRawMaterialStockItemsModel.modified();
  }

  // get row count
  public int getRowCount()
  {
    // Counts the rows of the loaded page only, not the total matched by the query.
    return rawMaterialRawMaterialStockItemsModel.getRowCount();
  }

  // get total quantity
  public int getTotalQuantity()
  {
    // Sums the loaded page only, through the model's method.
    return rawMaterialRawMaterialStockItemsModel.getTotalQuantity();
  }

  // get total quantity frozen
  public int getTotalQuantityFrozen()
  {
    return rawMaterialRawMaterialStockItemsModel.getTotalQuantityFrozen();
  }

  /**
   * TableModel class for the raw material stock items table
   */

  class RawMaterialStockItemsModel extends AbstractTableModel
  {
    // query variables
    String query;
    /**
     * Same joins and filters as query but with no order by; its result becomes numRecords, the
     * total in the footer label.
     */
    String countQuery;
    /**
     * Reused by getNumRecords, both page loads and checkDBRow.
     */
    ResultSet resultSet;

    // model column names
    String[] columnNames = { "<html><div align=center><small>Rotation Number</small></div></html>",
                             "<html><div align=center><small>Purchase Order</small></div></html>",
                             "<html><div align=center><small>Quantity</small></div></html>",
                             "<html><div align=center><small>RH&D</small></div></html>",
                             "<html><div align=center><small>Rent</small></div></html>",
                             "<html><div align=center><small>Frozen</small></div></html>" };

    // model data
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();    // data vector
    /**
     * keys runs parallel to rows: entry n holds a one-element vector with the database ID of row
     * n, which the table does not display.
     */
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();    // record ids

    // modified rows
    Vector<Integer> modifiedRows = new Vector<Integer>();

    // table fields
    boolean endOfRecords = false;
    /**
     * firstRecordSetRow is the 1-based query position of the page's first row, and
     * lastRecordSetRow that of its last row, or 0 before any load. numCurrentSetRows counts the
     * rows on the page, and numRecords is the total from countQuery.
     */
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    /**
     * Page size: at most 200 rows are loaded at a time.
     */
    int numRecordSetRows = 200;

    /**
     * Model constructor
     */

    // Model constructor
    public RawMaterialStockItemsModel()
    {
    }

    /**
     * Database methods
     */

    // execute query
    public void executeQuery() throws Exception
    {
      // query
      query = " select tblRawMaterialStockItem.ID," +
              "        tblRawMaterialStockItem.RotationNumber," +
              "\t tblRawMaterialPO.PurchaseOrderNumber," +
              "\t tblRawMaterialStockItem.Quantity," +
              "\t tblRawMaterialStockItem.RHAndDCost," +
              "        tblRawMaterialStockItem.Frozen" +
              " from   (tblRawMaterialStockItem left join tblRawMaterialPOItem on" +
                      "\t tblRawMaterialPOItem.RawMaterialPOID = tblRawMaterialStockItem.RawMaterialPurchaseOrderID and" +
                      "\t tblRawMaterialPOItem.ItemID = tblRawMaterialStockItem.RawMaterialPurchaseOrderItemID) left join tblRawMaterialPO on" +
              "\t tblRawMaterialPO.ID = tblRawMaterialPOItem.RawMaterialPOID"+
              " where\t tblRawMaterialStockItem.RawMaterialStockID = " + rawMaterialStockID;

      // count query
      countQuery = " select count(*)" +
                   " from   (tblRawMaterialStockItem left join tblRawMaterialPOItem on" +
                           "     tblRawMaterialPOItem.RawMaterialPOID = tblRawMaterialStockItem.RawMaterialPurchaseOrderID and" +
                           "    tblRawMaterialPOItem.ItemID = tblRawMaterialStockItem.RawMaterialPurchaseOrderItemID) left join tblRawMaterialPO on" +
                           "     tblRawMaterialPO.ID = tblRawMaterialPOItem.RawMaterialPOID" +
                   " where  tblRawMaterialStockItem.RawMaterialStockID = " + rawMaterialStockID;

      // show finished items
      if(!showFinishedItems.isSelected())
      {
        // Unless finished rotations are shown, rows whose quantity is 0 or less are left out. Both
        // queries get the same filter, so the total matches the rows that can be paged.
        query += " and    tblRawMaterialStockItem.Quantity > 0";
        countQuery += " and    tblRawMaterialStockItem.Quantity > 0";
      }

      // show frozen items
      if(!showFrozenItems.isSelected())
      {
        // Unless frozen rotations are shown, only rows with Frozen null or 'F' are kept. This
        // matches loadRecordSet, which reads only T as frozen.
        query += " and    (tblRawMaterialStockItem.Frozen is null or tblRawMaterialStockItem.Frozen = 'F')";
        countQuery += " and    (tblRawMaterialStockItem.Frozen is null or tblRawMaterialStockItem.Frozen = 'F')";
      }

      // sort order
      if(sortColumn == 0) {query += " order by tblRawMaterialStockItem.RotationNumber " + sortDirection;}
      if(sortColumn == 1) {query += " order by tblRawMaterialPO.PurchaseOrderNumber " + sortDirection;}
      if(sortColumn == 2) {query += " order by tblRawMaterialStockItem.Quantity " + sortDirection;}
      if(sortColumn == 3) {query += " order by tblRawMaterialStockItem.RHAndDCost " + sortDirection;}
      // Column 4, rent, has no clause because it is not read from the database; with sortColumn 4
      // the query has no order by at all.
      if(sortColumn == 5) {query += " order by tblRawMaterialStockItem.Frozen " + sortDirection;}

      try
      {
        // get number of records
        getNumRecords();
      }
      catch(Exception ex)
      {
        // A failed count is reported but does not stop the page load, and numRecords keeps its
        // previous value in the label.
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // get next record set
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

    // get the number of records in queryResults
    public void getNumRecords() throws Exception
    {
      try
      {
        resultSet = Params.db_statement.executeQuery(countQuery);
        // count(*) gives one row; if none came back, numRecords would keep its last value.
        if(resultSet.next()) {numRecords = resultSet.getInt(1);}
        resultSet.close();
      }
      catch(SQLException ex)
      {
        // SQL errors are rewrapped with their SQL state and vendor error code appended to the
        // message the user sees.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    // get next set of records from queryResults
    public void nextRecordSet() throws Exception
    {
      // check for end of recordset
      if(endOfRecords) {return;}

      // refresh table
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows  = new Vector<Integer>();

      try
      {
        // re-execute query
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // reposition to last row of previous record set
      if(lastRecordSetRow > 0)
      {
        firstRecordSetRow = 1;
        // Skips the rows already shown, leaving firstRecordSetRow one past lastRecordSetRow. For
        // example, after a first page of 200 rows it skips 200, and the next page starts at row
        // 201.
        while(firstRecordSetRow <= lastRecordSetRow)
        {
          resultSet.next();
          firstRecordSetRow += 1;
        }
      }

      // load table record set into vectors
      try
      {
        // loadRecordSet adds one to lastRecordSetRow for each row it reads, so it ends at the last
        // row of the new page.
        loadRecordSet();
      }
      catch(Exception e)
      {
        throw e;
      }

      // close resultset
      resultSet.close();
    }

    // get previous set of records from queryResults
    public void previousRecordSet() throws Exception
    {
      // check for start of recordset
      if(firstRecordSetRow == 1) {return;}

      // refresh table
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows  = new Vector<Integer>();

      try
      {
        // re-execute query
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // reposition to last row of previous record set
      if(firstRecordSetRow > 1)
      {
        // Going back always leaves rows after the new page, so forward becomes possible again.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // The target page ends where the page before the current one ended: the current last row
        // minus this page's rows minus one full page. For example, with 450 rows the third page
        // covers 401 to 450, so the loop skips 450 - (50 + 200) = 200 rows, firstRecordSetRow
        // becomes 201, and the reload shows rows 201 to 400.
        while(firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows + numRecordSetRows))
        {
          resultSet.next();
          firstRecordSetRow += 1;
        }
        // lastRecordSetRow is set to the row just before the new page, 200 in that example, and
        // loadRecordSet counts it back up to 400.
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
      }

      // load table record set into vectors
      try
      {
        loadRecordSet();
      }
      catch(Exception e)
      {
        throw e;
      }

      // close resultset
      resultSet.close();
    }

    // load result set into vectors
    private void loadRecordSet() throws Exception
    {
      // field variables
      LightNumberField quantity = new LightNumberField();
      // The formatting fields are created once per load and reused for each row; the quantity and
      // the amounts are stored in the table as their formatted text.
      LightAmountField RHAndDCost = new LightAmountField();
      LightAmountField storageCost = new LightAmountField();

      RHAndDCost.setAmountFormat(Params.amountFormat);
      storageCost.setAmountFormat(Params.amountFormat);

      // Reads at most numRecordSetRows rows; running out of rows sets endOfRecords.
      numCurrentSetRows = 0;
      for(int row=0; row<numRecordSetRows; row++)
      {
        // get each record
        if(resultSet.next())
        {
          // load each field into vector
          long ID = resultSet.getLong(1);
          String rotationNumber = resultSet.getString(2);
          String purchaseOrderNumber = resultSet.getString(3);
          quantity.setNumber(resultSet.getInt(4));
          RHAndDCost.setAmount(resultSet.getDouble(5));
          String frozenStr = resultSet.getString(6);

          // Text columns are trimmed when present; a null value stays null.
          if(rotationNumber != null) {rotationNumber = rotationNumber.trim();}
          if(purchaseOrderNumber != null) {purchaseOrderNumber = purchaseOrderNumber.trim();}

          // storage cost is not calculated
          float storage = (float) (0.0000);
          // Rent is always shown as a zero amount, since no storage cost is read from the
          // database.
          storageCost.setAmount(storage);

          boolean frozen = false;
          // Only the exact text T counts as frozen; null, F or anything else loads as unfrozen.
          if(frozenStr != null && frozenStr.equals("T")) {frozen = true;}

          // create vector of field values
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(rotationNumber);
          newRow.addElement(purchaseOrderNumber);
          newRow.addElement(quantity.getText());
          newRow.addElement(RHAndDCost.getText());
          newRow.addElement(storageCost.getText());
          newRow.addElement(new Boolean(frozen));

          // add vector of field values to vector of records
          rows.addElement(newRow);

          // create vector of fields keys
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(ID));

          // add vector of field keys to vector of records
          keys.addElement(newKey);

          // increment current record set counter
          numCurrentSetRows += 1;

          // increment last record set record number
          lastRecordSetRow += 1;
        }
        else
        {
          endOfRecords = true;
          break;
        }
      }
      // After a full page, one extra row is read to find out whether more exist. With exactly 200
      // matching rows this marks the end, so forward stays disabled.
      if(!endOfRecords && !resultSet.next())
      {
        endOfRecords = true;
      }

      // refresh table view
      try
      {
        // A null event tells JTable to rebuild its columns from the model, which is why callers
        // reapply widths and renderers; exceptions thrown by the listeners are ignored.
        fireTableChanged(null);
      }
      catch(Exception e)
      {
      }

      // navigate label
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Editing methods
     */

    // clear (and refresh) table
    public void clear()
    {
      // Empties the page and its pending edits without touching the page counters.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows  = new Vector<Integer>();
      try
      {
        fireTableChanged(null);
      }
      catch(Exception e)
      {
      }
    }

    // add row
    public void addRow(int rowId)
    {
    }

    // delete row
    public void deleteRow(int rowId) throws Exception
    {
    }

    // refresh quantity
    public void refreshQuantity(int rowId) throws Exception
    {
      // Reaches this same model through the outer panel to read the row's database ID.
      long rawMaterialStockItemID = ((Long)RawMaterialStockItems.this.rawMaterialRawMaterialStockItemsModel.getKeyValueAt(rowId, 0)).longValue();
      LightNumberField quantity = new LightNumberField();

      // create query to find row
      String query = " select Quantity" +
                     " from   tblRawMaterialStockItem" +
                     " where  ID = " + rawMaterialStockItemID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next()) {quantity.setNumber(resultSet.getInt(1));}
        resultSet.close();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      // Writing through setValueAt formats the number and also queues the row as modified.
      // modified() then reports true, and the next save writes this quantity back together with
      // the frozen flag.
      setValueAt(quantity.getText(), rowId, 2);

      // The parent then recomputes its allocated stock.
      RawMaterialStockItems.this.refreshAllocatedStock();
    }

    // save
    public void save() throws Exception
    {
      String saveStatement = "";
      // One number field turns each row's formatted quantity text back into a number for the
      // update.
      LightNumberField quantity = new LightNumberField();

      // save modified rows
      for(int row=0; row<modifiedRows.size(); row++)
      {
        // modifiedRows holds each edited row index once, in the order the rows were first edited.
        int rowId = modifiedRows.elementAt(row).intValue();

        try
        {
          quantity.setNumber((String)getValueAt(rowId, 2));
        }
        catch(Exception e)
        {
        }

        boolean frozenVal = ((Boolean)getValueAt(rowId, 5)).booleanValue();
        // The flag is stored as 'T' or 'F', the values that the load and the frozen filter read.
        String frozen = "'F'";
        if(frozenVal) {frozen = "'T'";}

        long ID = 0;

        try
        {
          // Only rows whose record still exists are updated; a row with a null key or a deleted
          // record is skipped without error.
          if(checkDBRow(rowId))
          {
            ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

            // update statement
            saveStatement =  " update tblRawMaterialStockItem set" +
                             "\t Quantity = " + quantity.getNumber() + "," +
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
          // A failed update stops the loop before modifiedRows is reset, so every queued row stays
          // pending for the next save.
          throw e;
        }
      }

      // clear modified rows
      modifiedRows  = new Vector<Integer>();
    }

    // check that row exists in database
    private boolean checkDBRow(int rowId) throws Exception
    {
      // Looks up the row's ID and reports whether a record with that ID exists; a null key returns
      // false without running a query.
      boolean DBrecord = false;
      if(getKeyValueAt(rowId, 0) != null)
      {
        long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

        // create query to find row
        try
        {
          String query = " select 0" +
                         " from   tblRawMaterialStockItem" +
                         " where  ID = " + ID;
          resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next()) {DBrecord = true;}
          resultSet.close();
        }
        catch(SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }
      return DBrecord;
    }

    /**
     * Table model methods
     */

    // get first record in recordset
    public int getFirstRecordSetRow()
    {
      return firstRecordSetRow;
    }

    // get last record in recordset
    public int getLastRecordSetRow()
    {
      return lastRecordSetRow;
    }

    // get number of records fetched in current record set
    public int getNumCurrentSetRows()
    {
      return numCurrentSetRows;
    }

    // get number of records in table
    public int getNumRecordSetRows()
    {
      // Returns numRecords, the total from countQuery, which the footer label shows as the "of"
      // figure.
      return numRecords;
    }

    // get end of records flag
    public boolean getEndOfRecords()
    {
      return endOfRecords;
    }

    // get number of columns
    public int getColumnCount()
    {
      // Six columns, in the order executeQuery fills each row vector.
      return columnNames.length;
    }

    // get number of rows
    public int getRowCount()
    {
        return rows.size();
    }

    // get column name
    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
      {
        return columnNames[column];
      }
      else
      {
        return "";
      }
    }

    // get class of each column
    public Class getColumnClass(int column)
    {
        // Column 5 is declared Boolean to match the Boolean stored for the frozen flag; every
        // other column holds text, including the formatted numbers.
        if(column==0) {return String.class;}
        else if(column==1) {return String.class;}
        else if(column==2) {return String.class;}
        else if(column==3) {return String.class;}
        else if(column==4) {return String.class;}
        else if(column==5) {return Boolean.class;}
        else {return Object.class;}
    }

    // get whether cell is editable
    public boolean isCellEditable(int row, int column)
    {
      // Only the frozen flag can be edited in the table; quantities change only through
      // refreshQuantity.
      if(column==5) {return true;}
      else {return false;}
    }

    // get value in cell
    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    // get key value in cell
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    // set value in cell
    public void setValueAt(Object value, int row, int column)
    {
      // add row to modified rows vector
      if(modifiedRows.indexOf(new Integer(row)) < 0)
      {
        // A row index is recorded once, however many times the row is edited; the indexes refer to
        // the current page and are discarded with it.
        modifiedRows.addElement(new Integer(row));
      }

      // Quantity values are checked and reformatted through LightNumberField. A value it rejects
      // is not stored: the cell is reopened for editing and the error is shown, but the row stays
      // in modifiedRows.
      if(column==2)
      {
        // check data
        LightNumberField num = new LightNumberField();
        try
        {
          num.setNumber((String)value);
          value = num.getText();
        }
        catch(Exception ex)
        {
          RawMaterialStockItems.this.editCell(row, column);
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);

      // update frozen stock
      if(column==5)
      {
        try
        {
          // Each frozen flag change asks the parent to run updateFrozenStock; if that fails, the
          // error is shown but the new flag stays in the row.
          RawMaterialStockItems.this.updateFrozenStock();
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    // set key value in cell
    public void setKeyValueAt(Object value, int row, int column)
    {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    // has the table been modified
    public boolean modified()
    {
      if(modifiedRows.isEmpty())
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    // get total quantity in stock that is not frozen
    public int getTotalQuantity()
    {
      // Adds up the quantities of the unfrozen rows on the loaded page. For example, for rows of
      // 10 unfrozen, 5 frozen and 3 unfrozen it returns 13, and getTotalQuantityFrozen returns 5.
      int totalQuantity = 0;
      LightNumberField quantity = new LightNumberField();

      for(int rowId=0; rowId<rows.size(); rowId++)
      {
        try
        {
          quantity.setNumber((String)getValueAt(rowId, 2));
        }
        catch(Exception e)
        {
        }

        boolean frozen = ((Boolean)getValueAt(rowId, 5)).booleanValue();
        if(!frozen)
        {
          totalQuantity += quantity.getNumber();
        }
      }

      return totalQuantity;
    }

    // get total quantity frozen
    public int getTotalQuantityFrozen()
    {
      // Counterpart of getTotalQuantity that sums only the frozen rows of the loaded page.
      int totalQuantityFrozen = 0;
      LightNumberField quantity = new LightNumberField();

      for(int rowId=0; rowId<rows.size(); rowId++)
      {
        try
        {
          quantity.setNumber((String)getValueAt(rowId, 2));
        }
        catch(Exception e)
        {
        }

        boolean frozen = ((Boolean)getValueAt(rowId, 5)).booleanValue();
        if(frozen)
        {
          totalQuantityFrozen += quantity.getNumber();
        }
      }

      return totalQuantityFrozen;
    }
  }
}
