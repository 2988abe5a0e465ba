/*
 * Shows sales orders in a paged, sortable table and lets the user open, add, delete, print and
 * email them. A search string and the sort choice build a SQL query in the inner model. The model
 * reads one page of up to 200 rows into parallel row and key vectors and tells the table to
 * rebuild, so column widths and renderers are set again after every reload. Detail dialogs call
 * back into the public methods to add or refresh a row, or to step through rows. Flag columns 6
 * and 7 change meaning, header text, editability and database column with Params.location (0 or
 * 1).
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class SalesOrders extends JPanel implements KeyListener
{
  /**
   * Holds both the displayed cells and, in a parallel vector, each row's database ID. It reads the
   * where clause and sort fields of this panel when it builds its query.
   */
  private SalesOrdersModel salesOrdersModel       = new SalesOrdersModel();
  private JTable           salesOrdersTable       = new JTable(salesOrdersModel);
  private JScrollPane      salesOrdersTableScrollPane     = new JScrollPane(salesOrdersTable);

  private JButton                       navigateBack = null;
  private JButton                       navigateForward = null;
  private JLabel                       navigateLabel = new JLabel();

  /**
   * Created on first find() and then reused, so the search dialog keeps its state between
   * searches.
   */
  private SalesOrderSearchDetails    salesOrderSearchDetails;

  /**
   * Appended verbatim after the joins in both the page query and the count query, so it must bring
   * its own leading space and keyword; null means no filter.
   */
  private String whereClause = null;
  /**
   * Model column index used to pick the order-by column; the default of 1 with "desc" lists orders
   * by placed date, latest first.
   */
  private int sortColumn = 1;
  private String sortDirection = "desc";

  private KeyEvent lastKeyEvent;
  /**
   * Kept up to date by the selection listener; -1 when nothing is selected, which
   * salesOrderDetails turns into row 0.
   */
  private int selectedRow = 0;
  /**
   * The selection before the latest change. The Enter handlers use it because the table's own
   * Enter binding moves the selection down on key press, before keyTyped arrives.
   */
  private int previousSelectedRow = 0;


  private JButton       printSalesOrders = new JButton(Images.printIcon);
  private JButton       emailSalesOrders = new JButton(Images.emailIcon);


  /**
   * The table must exist with its renderers before the navigation panel is built, and all three
   * panels before they are placed in the border layout.
   */
  SalesOrders()
  {
    JPanel filterPanel = setupFilterPanel();
    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();

    setLayout(new BorderLayout(0,10));
    add(filterPanel, BorderLayout.NORTH);
    add(salesOrdersTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);
    setBorder(new EmptyBorder(10, 5, 5, 5));
  }


  /**
   * Builds the toolbar row with the print and email buttons; both act on every selected row and
   * show any exception's message in an error dialog.
   */
  private JPanel setupFilterPanel()
  {
    printSalesOrders.setPreferredSize(new Dimension(21,21));
    printSalesOrders.setToolTipText("Print the selected sales order(s)");
    printSalesOrders.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try { print(); }
        catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      }
    });

    emailSalesOrders.setPreferredSize(new Dimension(21,21));
    emailSalesOrders.setToolTipText("Email the selected sales order(s) to the supplier");
    emailSalesOrders.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try { email(); }
        catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      }
    });


    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filterPanel.add(printSalesOrders);
    filterPanel.add(emailSalesOrders);


    return filterPanel;
  }


  /**
   * Sizes the table and wires the header sort click, selection tracking, and double-click or Enter
   * to open the order's details.
   */
  private void resultsTable()
  {
    salesOrdersTable.setPreferredScrollableViewportSize(new Dimension(770, 165));
    salesOrdersTableScrollPane.setPreferredSize(new Dimension(780, 220));

    setColumnSizes();
    setColumnCells();

    salesOrdersTable.setShowHorizontalLines(false);
    // Doubled row height leaves room for the two-line warehouse and customer cells drawn by the
    // multi-line renderers.
    salesOrdersTable.setRowHeight(salesOrdersTable.getRowHeight()*2);

    JTableHeader th = salesOrdersTable.getTableHeader();
    // A single click on a header re-runs the search with a new order. Clicking the current sort
    // column flips asc/desc; clicking another column starts at asc. For example, with the default
    // sort on column 1 desc, clicking "Placed" gives asc, and clicking "Customer" gives column 3
    // asc.
    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = salesOrdersTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        // The click position gives a view column, which is turned into a model column since the
        // order-by choice is keyed by model index; -1 means the click missed every column.
        int column = salesOrdersTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1)
        {
          if (column == sortColumn)
          {
            if (sortDirection.equals("asc")) sortDirection = "desc";
            else sortDirection = "asc";
          }
          else sortDirection = "asc";

          sortColumn = column;
          // Re-running the search keeps the current where clause and returns to the first page.
          salesOrderSearch();
        }
      }
    });

    // previousSelectedRow is shifted before selectedRow is overwritten, so the pair always holds
    // the last two values the listener saw.
    salesOrdersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        previousSelectedRow = selectedRow;
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

    // Double-click opens the detail dialog for the row the click selected; the wait cursor stays
    // set if an exception is thrown before it is reset.
    salesOrdersTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          try
          {
            salesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            salesOrderDetails(selectedRow);
            salesOrdersTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });

    salesOrdersTable.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        // Uses previousSelectedRow because by the time keyTyped fires, the table's Enter binding
        // has already moved the selection to the next row.
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
        {
          try
          {
            salesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            salesOrderDetails(previousSelectedRow);
            salesOrdersTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });

  }


  /**
   * Builds the bottom bar: the record-range label on the left and back/forward page buttons on the
   * right. Both buttons start disabled until a search sets them.
   */
  private JPanel setupNavigationPanel()
  {


    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);

    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");

    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);


    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);


    // Loads the previous page of 200. The model rebuilds its columns, so widths and renderers are
    // applied again and row 0 is selected. Back is enabled only when the page does not start at
    // record 1, and forward only when more records follow.
    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          salesOrdersModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());

          setColumnSizes();
          setColumnCells();
          // The rebuild clears the selection, so the first row is selected again to give keyboard
          // focus a current row.
          salesOrdersTable.addRowSelectionInterval(0, 0);
          salesOrdersTable.requestFocus();

          if (salesOrdersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
          else navigateBack.setEnabled(true);
          if (salesOrdersModel.getEndOfRecords()) navigateForward.setEnabled(false);
          else navigateForward.setEnabled(true);
        }
        catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
      }
    });

    // Loads the next page, then restores columns and selection and sets the two buttons the same
    // way as the back button.
    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          salesOrdersModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());

          setColumnSizes();
          setColumnCells();
          salesOrdersTable.addRowSelectionInterval(0, 0);
          salesOrdersTable.requestFocus();

          if (salesOrdersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
          else navigateBack.setEnabled(true);
          if (salesOrdersModel.getEndOfRecords()) navigateForward.setEnabled(false);
          else navigateForward.setEnabled(true);
        }
        catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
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
    // Two equal grid cells, so the label and the buttons each take half the bar's width.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);


    return navPanel;
  }

  /**
   * Applied after every model reload, because a full table-changed event makes the JTable recreate
   * its columns from the model with default widths.
   */
  private void setColumnSizes()
  {
    TableColumn column = null;
    column = salesOrdersTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(50); //sales order number
    column = salesOrdersTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(60); //order placed date
    column = salesOrdersTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(200); //warehouse name
    column = salesOrdersTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(300); //customer name
    column = salesOrdersTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(40); //transport invoiced
    column = salesOrdersTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(40); //customer to collect
    column = salesOrdersTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(40); //transmitted to LCB / sent to Primeline
    column = salesOrdersTable.getColumnModel().getColumn(7);
    column.setPreferredWidth(40); //received by LCB / confirmed by Primeline


    JTableHeader header = salesOrdersTable.getTableHeader();
    // A 32-pixel header fits the two-line HTML column titles.
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
  }



  /**
   * Puts the tooltips, alignment, renderers and editors back on each column after the table has
   * recreated its columns. Columns 2 and 3 get a multi-line renderer and editor; the flag columns
   * get check-box renderers whose tooltips follow Params.location.
   */
  private void setColumnCells()
  {
    TableCellRenderer headerRenderer = salesOrdersTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Sales Orders");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Sales order number");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    salesOrdersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Order placed date");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    salesOrdersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Warehouse");
    salesOrdersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
    // Warehouse and customer cells are editable through this editor. Its double-click and Enter
    // listeners open the order's details the same way the table's own listeners do, so the gesture
    // still works while a cell editor holds focus.
    editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);
    editor.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          try
          {
            salesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            salesOrderDetails(selectedRow);
            salesOrdersTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });

    editor.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
        {
          try
          {
            salesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            salesOrderDetails(previousSelectedRow);
            salesOrdersTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });
    salesOrdersTable.getColumnModel().getColumn(2).setCellEditor(editor);

    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Customer");
    salesOrdersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
    editor = new MultiLineCellEditor(Params.frame, "Customer Name", false, false);
    editor.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          try
          {
            salesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            salesOrderDetails(selectedRow);
            salesOrdersTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });

    editor.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
        {
          try
          {
            salesOrdersTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            salesOrderDetails(previousSelectedRow);
            salesOrdersTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });
    salesOrdersTable.getColumnModel().getColumn(3).setCellEditor(editor);

    // The check-box renderers draw the Boolean values that the model puts in columns 4 to 7.
    CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Transport invoiced");
    salesOrdersTable.getColumnModel().getColumn(4).setCellRenderer(checBoxRenderer);

    checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Customer to collect");
    salesOrdersTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);

    // Columns 6 and 7 hold a different pair of flags for location 0 and location 1; for any other
    // location they keep the default Boolean renderer.
    if (Params.location == 0)
    {
      checBoxRenderer = new CheckBoxRenderer();
      checBoxRenderer.setToolTipText("Transmitted to LCB");
      salesOrdersTable.getColumnModel().getColumn(6).setCellRenderer(checBoxRenderer);

      checBoxRenderer = new CheckBoxRenderer();
      checBoxRenderer.setToolTipText("Received by LCB");
      salesOrdersTable.getColumnModel().getColumn(7).setCellRenderer(checBoxRenderer);
    }
    else if (Params.location == 1)
    {
      checBoxRenderer = new CheckBoxRenderer();
      checBoxRenderer.setToolTipText("Sent to Primeline");
      salesOrdersTable.getColumnModel().getColumn(6).setCellRenderer(checBoxRenderer);

      checBoxRenderer = new CheckBoxRenderer();
      checBoxRenderer.setToolTipText("Confirmed by Primeline");
      salesOrdersTable.getColumnModel().getColumn(7).setCellRenderer(checBoxRenderer);
    }
  }


  /**
   * Scrolls the viewport so the top-left corner of the row's first cell sits at the top of the
   * view, then repaints the whole frame.
   */
  private void scrollRowToVisible(int row)
  {
    JViewport viewport = salesOrdersTableScrollPane.getViewport();
    Rectangle rect = salesOrdersTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }




  /**
   * Opens a new detail dialog for one row of the current page. The previous/next flags look only
   * at the page's bounds: row 0 disables previous and the last loaded row disables next, even if
   * more pages exist.
   */
  private void salesOrderDetails(int rowID) throws Exception
  {
    // A -1 from an empty selection is clamped to row 0.
    if (rowID < 0) rowID = 0;

    // The key vector holds the database ID as a Long in column 0; a row added but not yet keyed
    // would have null here.
    long salesOrderID = ((Long)salesOrdersModel.getKeyValueAt(rowID,0)).longValue();

    boolean enablePrevious = true;
    boolean enableNext     = true;
    if (rowID == 0) enablePrevious = false;
    if (rowID == salesOrdersModel.getRowCount()-1) enableNext = false;

    try
    {
      SalesOrderDetails salesOrderDetails = new SalesOrderDetails(this);
      salesOrderDetails.find(rowID, salesOrderID, enablePrevious, enableNext);
    }
    catch (Exception e){ throw e; }
  }





  /**
   * Called by the detail dialog after a new order is stored. The row is inserted just below the
   * selected row, or at the top when nothing is selected; for example, with row 3 selected the new
   * row becomes row 4. The returned index is what the dialog later passes back to salesOrderSaved
   * and to the previous/next calls.
   */
  public Integer salesOrderAdded(Long salesOrderID, String salesOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean transportInvoiced, Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline, Boolean confirmedByPrimeline) throws Exception
  {
    int rowID = 0;

    if (salesOrdersTable.getSelectedRowCount() > 0)
    {
      rowID = salesOrdersTable.getSelectedRow();
      rowID++;
    }

    // Inserting fires a full table change, which recreates the columns, so sizes and renderers are
    // reapplied right away.
    salesOrdersModel.addRow(rowID);
    setColumnSizes();
    setColumnCells();

    // The key must be set before the cells: setValueAt writes the editable flag columns to the
    // database and reads this ID to do so.
    salesOrdersModel.setKeyValueAt(salesOrderID, rowID, 0);
    salesOrdersModel.setValueAt(salesOrderNumber, rowID, 0);
    salesOrdersModel.setValueAt(orderPlacedDate, rowID, 1);
    salesOrdersModel.setValueAt(warehouse, rowID, 2);
    salesOrdersModel.setValueAt(customer, rowID, 3);
    salesOrdersModel.setValueAt(transportInvoiced, rowID, 4);
    salesOrdersModel.setValueAt(customerToCollect, rowID, 5);
    // Only the pair of flags that matches the location goes into columns 6 and 7; the other pair
    // is ignored.
    if (Params.location == 0)
    {
      salesOrdersModel.setValueAt(transmittedToLCB, rowID, 6);
      salesOrdersModel.setValueAt(receivedByLCB, rowID, 7);
    }
    else if (Params.location == 1)
    {
      salesOrdersModel.setValueAt(sentToPrimeline, rowID, 6);
      salesOrdersModel.setValueAt(confirmedByPrimeline, rowID, 7);
    }

    // The table change cleared the selection, so the new row is selected and scrolled into view.
    salesOrdersTable.addRowSelectionInterval(rowID, rowID);
    scrollRowToVisible(rowID);

    save();

    return new Integer(rowID);
  }


  /**
   * Refreshes an existing row after the detail dialog saves it. The ID is not touched, and the
   * flag columns go through setValueAt, which writes the editable flags back to the database.
   */
  public void salesOrderSaved(Integer rowID, Long salesOrderID, String salesOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean transportInvoiced, Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline, Boolean confirmedByPrimeline) throws Exception
  {
    salesOrdersModel.setValueAt(salesOrderNumber, rowID, 0);
    salesOrdersModel.setValueAt(orderPlacedDate, rowID, 1);
    salesOrdersModel.setValueAt(warehouse, rowID, 2);
    salesOrdersModel.setValueAt(customer, rowID, 3);
    salesOrdersModel.setValueAt(transportInvoiced, rowID, 4);
    salesOrdersModel.setValueAt(customerToCollect, rowID, 5);
    if (Params.location == 0)
    {
      salesOrdersModel.setValueAt(transmittedToLCB, rowID, 6);
      salesOrdersModel.setValueAt(receivedByLCB, rowID, 7);
    }
    else if (Params.location == 1)
    {
      salesOrdersModel.setValueAt(sentToPrimeline, rowID, 6);
      salesOrdersModel.setValueAt(confirmedByPrimeline, rowID, 7);
    }

    save();
  }


  /**
   * Steps the detail dialog to the row above within the current page and moves the table selection
   * with it. The caller must not pass row 0, since row -1 has no key.
   */
  public void previousRecord(SalesOrderDetails details, Integer rowIDParam) throws Exception
  {
    final int rowID = rowIDParam.intValue()-1;

    // Clearing first makes this row the only selected one, so a multi-row selection does not
    // survive the step.
    salesOrdersTable.clearSelection();
    salesOrdersTable.addRowSelectionInterval(rowID, rowID);

    long salesOrderID = ((Long)salesOrdersModel.getKeyValueAt(rowID,0)).longValue();

    boolean enablePrevious = true;
    if (rowID == 0) enablePrevious = false;

    details.find(rowID, salesOrderID, enablePrevious, true);
  }


  /**
   * Steps the detail dialog to the row below within the current page. It disables next on the last
   * loaded row and always enables previous.
   */
  public void nextRecord(SalesOrderDetails details, Integer rowIDParam) throws Exception
  {
    final int rowID = rowIDParam.intValue()+1;

    salesOrdersTable.clearSelection();
    salesOrdersTable.addRowSelectionInterval(rowID, rowID);

    long salesOrderID = ((Long)salesOrdersModel.getKeyValueAt(rowID,0)).longValue();

    boolean enableNext = true;
    if (rowID == salesOrdersModel.getRowCount()-1) enableNext = false;

    details.find(rowID, salesOrderID, true, enableNext);
  }


  public void keyPressed(KeyEvent ke) { }
  public void keyReleased(KeyEvent ke) { }
  /**
   * Enter typed while the panel has focus starts the application's shared find action.
   */
  public void keyTyped(KeyEvent ke)
  {
    if (ke.getKeyChar() == KeyEvent.VK_ENTER)
    {
      Params.navigation.actionFind();
    }
  }


  /**
   * First load of the panel: runs the search with whatever where clause and sort are set, none and
   * placed date descending at start.
   */
  public void init()
  {
   salesOrderSearch();
  }


  public void clearFilter(){ }


  /**
   * Drops the filter and all rows and hides the paging controls until the next search.
   */
  public void clear()
  {
    whereClause = null;
    salesOrdersModel.clear();
    setColumnSizes();
    setColumnCells();

    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }


  /**
   * Shows the search dialog, which is expected to call salesOrderSearch(String) with the where
   * clause it builds.
   */
  public void find()
  {
    if (salesOrderSearchDetails == null ) salesOrderSearchDetails = new SalesOrderSearchDetails(this);
    salesOrderSearchDetails.show();
  }


  /**
   * Stores the new filter first, because the no-argument search and later header sorts and page
   * moves all read this field.
   */
  public void salesOrderSearch(String whereClause)
  {
    this.whereClause = whereClause;
    salesOrderSearch();
  }


  /**
   * Reloads page one for the current filter and sort. A query error is shown in a dialog and the
   * method carries on with whatever the model holds. An empty result hides the paging controls and
   * sets a status message. Otherwise row 0 is selected and forward is enabled only if more records
   * follow.
   */
  public void salesOrderSearch()
  {
    // The wait cursor is set on the frame, the panel and the header, and all three are reset at
    // the end, so a slow query shows busy wherever the pointer is.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    salesOrdersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try { salesOrdersModel.executeQuery(); }
    catch (Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

    setColumnSizes();
    setColumnCells();

    if (salesOrdersModel.getRowCount() < 1)
    {
      salesOrdersModel.clear();

      salesOrdersModel.clear();
      setColumnSizes();
      setColumnCells();

      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);

      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      // The reload cleared the selection; selecting row 0 gives the Enter and print actions a row
      // to use.
      salesOrdersTable.addRowSelectionInterval(0, 0);
      salesOrdersTable.requestFocus();

      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);
      navigateForward.setEnabled(!salesOrdersModel.getEndOfRecords());
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    salesOrdersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }


  /**
   * Ends any cell edit first so an open editor does not stay on a row that shifts when the new row
   * is inserted, then opens a blank detail dialog that reports back through salesOrderAdded.
   */
  public void add()
  {
    if (salesOrdersTable.isEditing())
    {
      // After the first stopCellEditing the table has no editor, so at most one of these two lines
      // acts.
      if (salesOrdersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)salesOrdersTable.getCellEditor()).stopCellEditing();
      if (salesOrdersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor)salesOrdersTable.getCellEditor()).stopCellEditing();
    }

    final SalesOrderDetails salesOrderDetails = new SalesOrderDetails(this);
    salesOrderDetails.add();
  }


  /**
   * Deferred with invokeLater so the selection, edit start and focus requests run after the
   * current event has been handled. It assumes the cell's editor is a DefaultCellEditor.
   */
  private void editCell(final int row, final int column)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        salesOrdersTable.clearSelection();
        salesOrdersTable.addRowSelectionInterval(row, row);
        salesOrdersTable.editCellAt(row, column);
        salesOrdersTable.requestFocus();
        ((DefaultCellEditor)salesOrdersTable.getCellEditor(row,column)).getComponent().requestFocus();
      }
    });
  }



  public void save() throws Exception
  {
  }


  /**
   * Deletes every selected row, working from the highest index down so that removing a row does
   * not shift the indices still to be removed; for example, rows 2 and 5 are deleted as 5 then 2.
   * Throws when nothing is selected.
   */
  public void delete() throws Exception
  {
    if (salesOrdersTable.isEditing())
    {
      if (salesOrdersTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)salesOrdersTable.getCellEditor()).stopCellEditing();
      if (salesOrdersTable.getCellEditor() instanceof MultiLineCellEditor) ((MultiLineCellEditor)salesOrdersTable.getCellEditor()).stopCellEditing();
    }

    int rowID = 0;

    if (salesOrdersTable.getSelectedRowCount() > 0)
    {
      rowID = salesOrdersTable.getSelectedRow();

      // The indices are copied before the loop because each delete clears and resets the
      // selection.
      int[] selectRows = salesOrdersTable.getSelectedRows();

      for (int i=salesOrdersTable.getSelectedRowCount()-1; i>=0; i--)
      {
        rowID = selectRows[i];

        try { salesOrdersModel.deleteRow(rowID); }
        catch (Exception e) { throw e; }

        // After each delete, the row above the removed one is selected, or row 0 if row 0 was
        // removed; nothing is selected once the page is empty.
        if (salesOrdersModel.getRowCount() > 0)
        {
          salesOrdersTable.clearSelection();
          if (rowID == 0) salesOrdersTable.addRowSelectionInterval(0, 0);
          else salesOrdersTable.addRowSelectionInterval(rowID-1, rowID-1);
        }
      }
    }
    else throw new Exception("No Row Selected");
  }


  public boolean modified()
  {
    return false;
  }


  /**
   * Gives focus back to the panel when a dialog closes, so its Enter handler works again.
   */
  public void dialogClosed()
  {
    requestFocus();
  }


  public void refreshRows() throws Exception
  {
  }




  /**
   * Collects the IDs of the selected rows in selection order, asks whether prices should be
   * included, and hands both to the print class. With no row selected the list is empty.
   */
  private void print() throws Exception
  {
    Vector<Long> selectedSalesOrderIDs = new Vector<Long>();

    for (int i=0; i<salesOrdersTable.getSelectedRowCount(); i++)
    {
      int row = salesOrdersTable.getSelectedRows()[i];
      long salesOrderID = (Long)salesOrdersModel.getKeyValueAt(row,0);
      selectedSalesOrderIDs.addElement(salesOrderID);
    }

    boolean showPrices = false;
    String showPricesValue = "prices";

    int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to include product " + showPricesValue + "?", "Print", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option == JOptionPane.YES_OPTION) showPrices = true;

    new PrintSelectedSalesOrders(selectedSalesOrderIDs, showPrices);
  }


  /**
   * Builds the ID list and asks about prices just as print() does, then passes them to the email
   * class.
   */
  private void email() throws Exception
  {
    Vector<Long> selectedSalesOrderIDs = new Vector<Long>();

    for (int i=0; i<salesOrdersTable.getSelectedRowCount(); i++)
    {
      int row = salesOrdersTable.getSelectedRows()[i];
      long salesOrderID = (Long)salesOrdersModel.getKeyValueAt(row,0);
      selectedSalesOrderIDs.addElement(salesOrderID);
    }

    boolean showPrices = false;
    String showPricesValue = "prices";

    int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to include product " + showPricesValue + "?", "Print", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option == JOptionPane.YES_OPTION) showPrices = true;

    new EmailSelectedSalesOrders(selectedSalesOrderIDs, showPrices);
  }








  /**
   * Keeps one page of sales orders. rows holds the eight display values per row and keys holds a
   * one-element vector with the database ID at the same index; every insert and delete changes
   * both, so the indices match. Paging re-runs the full query and skips rows already passed
   * instead of using a server-side offset.
   */
  class SalesOrdersModel extends AbstractTableModel
  {
    String query, countQuery;
    ResultSet resultSet;

    /**
     * Columns 6 and 7 are overwritten in the constructor for location 1. The HTML lets titles
     * centre and wrap over two lines.
     */
    public String[] columnNames = {  "<html><div align=center><small>Number</small></div></html>",
                                     "<html><div align=center><small>Placed</small></div></html>",
                                     "<html><div align=center><small>Warehouse</small></div></html>",
                                     "<html><div align=center><small>Customer</small></div></html>",
                                     "<html><div align=center><small>Transport<br>Invoiced</small></div></html>",
                                     "<html><div align=center><small>Customer<br>To Collect</small></div></html>",
                                     "<html><div align=center><small>Transmitted<br>To LCB</small></div></html>",
                                     "<html><div align=center><small>Received<br>By LCB</small></div></html>"
                                  };

    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

    /**
     * Paging state: firstRecordSetRow and lastRecordSetRow are the 1-based record numbers shown,
     * numCurrentSetRows is the size of the loaded page, numRecords is the total from the count
     * query, and numRecordSetRows is the page size of 200.
     */
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 200;


    public SalesOrdersModel()
    {
      if (Params.location == 0)
      {
        columnNames[6] = "<html><div align=center><small>Transmitted<br>To LCB</small></div></html>";
        columnNames[7] = "<html><div align=center><small>Received<br>By LCB</small></div></html>";
      }
      else if (Params.location == 1)
      {
        columnNames[6] = "<html><div align=center><small>Sent To<br>Primeline</small></div></html>";
        columnNames[7] = "<html><div align=center><small>Confirmed<br>By Primeline</small></div></html>";
      }
    }


    /**
     * Builds the page query and the count query from the where clause and sort fields, counts the
     * matching records, and loads page one. A count failure is only shown; a page-load failure is
     * rethrown.
     */
    public void executeQuery() throws Exception
    {
      query = " select tblSalesOrder.ID," +
                     "\t tblSalesOrder.SalesOrderNumber," +
                     "\t tblSalesOrder.OrderPlacedDate," +
                     "\t tblWarehouse.Name," +
                     "\t tblCustomer.TradingName, " +
                  "       tblAddress.Line1, " +
                  "       tblAddress.Line2, " +
                  "       tblAddress.Line3, " +
                  "       tblAddress.Town, " +
                  "       tblAddress.County, " +
                  "       tblAddress.Postcode, " +
                  "       tblAddress.Country," +
                     "\t tblSalesOrder.TransportInvoicedDate," +
                     "\t tblSalesOrder.CustomerToCollect," +
                     "\t tblSalesOrder.TransmittedToLCBFileID," +
                     "\t tblSalesOrder.ReceivedByLCB," +
                     "\t tblSalesOrder.SentToPrimeline," +
                     "\t tblSalesOrder.ConfirmedByPrimeline" +
              " from   ((tblSalesOrder left join tblWarehouse on" +
              "\t tblWarehouse.ID = tblSalesOrder.WarehouseID) left join tblCustomer on" +
              "\t tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on" +
              "     tblAddress.ID = tblCustomer.AddressID";


      // Uses the same joins as the page query so the where clause, which may name any joined
      // table, works in both.
      countQuery = " select count(*)" +
                   " from   ((tblSalesOrder left join tblWarehouse on" +
                   "     tblWarehouse.ID = tblSalesOrder.WarehouseID) left join tblCustomer on" +
                   "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on" +
                   "     tblAddress.ID = tblCustomer.AddressID";


      if (whereClause != null)
      {
        query += whereClause;
        countQuery += whereClause;
      }


      // At most one order-by is appended because sortColumn has one value. Columns 6 and 7 map to
      // different database columns by location; any other sortColumn leaves the query unsorted.
      if (sortColumn == 0) query += " order by tblSalesOrder.SalesOrderNumber " + sortDirection;
      if (sortColumn == 1) query += " order by tblSalesOrder.OrderPlacedDate " + sortDirection;
      if (sortColumn == 2) query += " order by tblWarehouse.Name " + sortDirection;
      if (sortColumn == 3) query += " order by tblCustomer.TradingName " + sortDirection;
      if (sortColumn == 4) query += " order by tblSalesOrder.TransportInvoicedDate " + sortDirection;
      if (sortColumn == 5) query += " order by tblSalesOrder.CustomerToCollect " + sortDirection;

      if (Params.location == 0)
      {
        if (sortColumn == 6) query += " order by tblSalesOrder.TransmittedToLCBFileID " + sortDirection;
        if (sortColumn == 7) query += " order by tblSalesOrder.ReceivedByLCB " + sortDirection;
      }
      else if (Params.location == 1)
      {
        if (sortColumn == 6) query += " order by tblSalesOrder.SentToPrimeline " + sortDirection;
        if (sortColumn == 7) query += " order by tblSalesOrder.ConfirmedByPrimeline " + sortDirection;
      }

      try { getNumRecords(); }
      catch (Exception ex){ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

      // Resetting lastRecordSetRow to 0 makes nextRecordSet skip nothing, and clearing
      // endOfRecords lets it run, so the load always starts at record 1.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try { nextRecordSet(); }
      catch (Exception e) { throw e; }
    }


    /**
     * Stores the count in numRecords, which the label shows as the total. If the count query
     * returns no row, the old value stays.
     */
    public void getNumRecords() throws Exception
    {
      try
      {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next())
        {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }


    /**
     * Loads the page after the current one. Nothing happens if the last page is already shown or
     * if the shared navigation declines to save pending changes. The query is re-run and
     * lastRecordSetRow rows are skipped, leaving firstRecordSetRow at lastRecordSetRow+1. For
     * example, after records 1 to 200 the loop calls next() 200 times, first becomes 201, and the
     * load adds 200 more to reach 400.
     */
    public void nextRecordSet() throws Exception
    {
      if (endOfRecords) return;
      if (!Params.navigation.saveModifications()) return;

      // New vectors are made before querying, so a query failure leaves the model with no rows.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }


      if (lastRecordSetRow > 0)
      {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow)
        {
          resultSet.next();
          firstRecordSetRow++;
        }
      }

      try { loadRecordSet(); }
      catch (Exception e) { throw e; }

      resultSet.close();
    }


    /**
     * Loads the page before the current one by re-running the query and skipping to just before
     * it. The target is lastRecordSetRow minus the current page size minus 200. For example,
     * showing 401 to 450 (50 rows) skips 450-250=200 rows, first becomes 201, last becomes 200,
     * and the load brings last back to 400; showing 201 to 400 skips none and restarts at 1.
     */
    public void previousRecordSet() throws Exception
    {
      if (firstRecordSetRow == 1) return;
      if (!Params.navigation.saveModifications()) return;

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (firstRecordSetRow > 1)
      {
        // Moving back always leaves records after the page, so the forward button can come back
        // on.
        endOfRecords = false;

        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))
        {
          resultSet.next();
          firstRecordSetRow++;
        }

        lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
      }

      try { loadRecordSet(); }
      catch (Exception e) { throw e; }

      resultSet.close();
    }


    /**
     * Reads up to 200 rows from the open result set into display and key rows. It adds each one to
     * lastRecordSetRow, sets endOfRecords when the set runs out, then fires a full table change
     * and updates the range label.
     */
    private void loadRecordSet() throws Exception
    {
      // Two date fields convert the database dates into display text in the configured format.
      LightDateField placedDate = new LightDateField();
      placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightDateField transportInvoicedDate = new LightDateField();
      transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      // Reset here so that previousRecordSet can use the size of the page that is about to be
      // replaced.
      numCurrentSetRows = 0;

      for (int row=0; row < numRecordSetRows; row++)
      {
        if (resultSet.next() == false)
        {
          endOfRecords = true;
          break;
        }

        long ID = resultSet.getLong(1);
        String salesOrderNumber = resultSet.getString(2);
        placedDate.setDate(resultSet.getDate(3));
        String warehouseName = resultSet.getString(4);
        String customerName = resultSet.getString(5);
        String addressLine1 = resultSet.getString(6);
        String addressLine2 = resultSet.getString(7);
        String addressLine3 = resultSet.getString(8);
        String addressTown = resultSet.getString(9);
        String addressCounty = resultSet.getString(10);
        String addressPostcode = resultSet.getString(11);
        String addressCountry = resultSet.getString(12);
        transportInvoicedDate.setDate(resultSet.getDate(13));
        String customerToCollectStr = resultSet.getString(14);
        // getLong gives 0 for a SQL NULL, so a missing file ID reads as not transmitted.
        long transmittedToLCBFileID = resultSet.getLong(15);
        String receivedByLCBStr = resultSet.getString(16);
        String sentToPrimelineStr = resultSet.getString(17);
        String confirmedByPrimelineStr = resultSet.getString(18);

        if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();
        if (warehouseName != null) warehouseName = warehouseName.trim();
        // The customer cell shows a name made from the trading name and parts of the address; with
        // no trading name it stays null.
        if (customerName != null) customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);


        boolean transportInvoiced = false;
        // Transport counts as invoiced when the date field's text is non-empty after the invoiced
        // date is set on it.
        if (!transportInvoicedDate.getText().equals("")) transportInvoiced = true;

        boolean customerToCollect = false;
        // The flag columns hold text, and only an exact "T" counts as true; null or anything else
        // is false.
        if ((customerToCollectStr != null) && (customerToCollectStr.equals("T"))) customerToCollect = true;

        boolean transmittedToLCB = false;
        if (transmittedToLCBFileID != 0) transmittedToLCB = true;

        boolean receivedByLCB = false;
        if ((receivedByLCBStr != null) && (receivedByLCBStr.equals("T"))) receivedByLCB = true;

        boolean sentToPrimeline = false;
        if ((sentToPrimelineStr != null) && (sentToPrimelineStr.equals("T"))) sentToPrimeline = true;

        boolean confirmedByPrimeline = false;
        if ((confirmedByPrimelineStr != null) && (confirmedByPrimelineStr.equals("T"))) confirmedByPrimeline = true;


        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(salesOrderNumber);
        newRow.addElement(placedDate.getText());
        newRow.addElement(warehouseName);
        newRow.addElement(customerName);
        newRow.addElement(new Boolean(transportInvoiced));
        newRow.addElement(new Boolean(customerToCollect));
        // Only the flag pair for the current location goes into columns 6 and 7, in the order the
        // renderers and column names expect.
        if (Params.location == 0)
        {
          newRow.addElement(new Boolean(transmittedToLCB));
          newRow.addElement(new Boolean(receivedByLCB));
        }
        else if (Params.location == 1)
        {
          newRow.addElement(new Boolean(sentToPrimeline));
          newRow.addElement(new Boolean(confirmedByPrimeline));
        }
        rows.addElement(newRow);


        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);


        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // A page that fills all 200 rows has not seen the end yet, so one more row is read. If none
      // is there, forward is disabled now rather than after a click that finds an empty page; for
      // example, with exactly 200 records this sets endOfRecords on the first load.
      if (!endOfRecords && !resultSet.next())
      {
        endOfRecords = true;
      }

      // A null event is taken by the JTable as a structure change: it clears the selection and
      // rebuilds its columns, which is why callers reapply sizes, renderers and selection.
      try { fireTableChanged(null); }
      catch (Exception e) { }

      // The bracketed number is the total from the count query, not the size of the page.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }


    /**
     * Empties both vectors and rebuilds the table; the paging counters are left as they were.
     */
    public void clear()
    {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try { fireTableChanged(null); }
      catch (Exception e) { }
    }



    /**
     * Inserts a blank row with false flags and a null key at the given index; callers must fill
     * the key before setting the flag columns, since setValueAt looks it up to write them.
     */
    public void addRow(int rowID)
    {
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(new Boolean(false));
      newRow.addElement(new Boolean(false));
      newRow.addElement(new Boolean(false));
      newRow.addElement(new Boolean(false));
      rows.insertElementAt(newRow, rowID);

      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowID);

      try { fireTableChanged(null); }
      catch (Exception e) { }
    }


    /**
     * Removes a row from the page. If its key matches a row in the database, the order is deleted
     * there first and the page and total counters go down by one. A database failure is rethrown
     * before anything is removed, so the row stays on screen.
     */
    public void deleteRow(int rowID) throws Exception
    {
      try
      {
        if (checkDBRow(rowID))
        {
          long salesOrderID = ((Long)getKeyValueAt(rowID,0)).longValue();

          try { SalesOrder.deleteSalesOrder(salesOrderID); }
          catch (Exception ex) { throw ex; }
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;
        }
      }
      catch (Exception e) { throw e; }

      // The row, its key and the table all drop the same index, which keeps the two vectors
      // matched.
      rows.removeElementAt(rowID);
      keys.removeElementAt(rowID);
      fireTableRowsDeleted(rowID,rowID);
    }


    /**
     * True only when the row has a key and a row with that ID exists in the database; an unsaved
     * row with a null key gives false without a query.
     */
    private boolean checkDBRow(int rowID) throws Exception
    {
      boolean DBrecord = false;

      if (getKeyValueAt(rowID,0) != null)
      {
        long salesOrderID = ((Long)getKeyValueAt(rowID,0)).longValue();

        try
        {
          String query = " select 0" +
                         " from   tblSalesOrder" +
                         " where  ID = " + salesOrderID;
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next()) DBrecord = true;
          resultSet.close();
        }
        catch (SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

      return DBrecord;
    }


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
     * Returns the total number of matching records from the count query, not the page size.
     */
    public int getNumRecordSetRows()
    {
      return numRecords;
    }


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


    public String getColumnName(int column)
    {
      if (columnNames[column] != null) return columnNames[column];
      return "";
    }


    /**
     * Columns 4 to 7 report Boolean to match the values loadRecordSet and addRow store there.
     */
    public Class getColumnClass(int column)
    {
      if (column == 0) return String.class;
      if (column == 1) return String.class;
      if (column == 2) return String.class;
      if (column == 3) return String.class;
      if (column == 4) return Boolean.class;
      if (column == 5) return Boolean.class;
      if (column == 6) return Boolean.class;
      if (column == 7) return Boolean.class;

      return Object.class;
    }


    /**
     * Warehouse and customer are editable in both locations. For location 0 only column 7 of the
     * flag pair can be toggled; for location 1 both 6 and 7 can. Every other cell is read-only.
     */
    public boolean isCellEditable(int row, int column)
    {
      if (Params.location == 0)
      {
        if (column == 2) return true;
        if (column == 3) return true;
        if (column == 7) return true;
      }
      else if (Params.location == 1)
      {
        if (column == 2) return true;
        if (column == 3) return true;
        if (column == 6) return true;
        if (column == 7) return true;
      }

      return false;
    }


    /**
     * Key vectors have one element, so column 0 is the only valid column here.
     */
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }


    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }


    public void setKeyValueAt(Object value, int row, int column)
    {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }


    /**
     * Toggling an editable flag writes it to the database and commits before the cell changes. On
     * a SQL error it rolls back, shows the error and returns without storing the value, so the
     * check box keeps its old state. Calls from salesOrderAdded and salesOrderSaved run the same
     * update.
     */
    public void setValueAt(Object value, int row, int column)
    {
      if (Params.location == 0)
      {
        if (column == 7)
        {
          boolean recvd = ((Boolean)value).booleanValue();
          // The flag is stored as the quoted text 'T' or 'F', the same values loadRecordSet reads
          // back.
          String receivedByLCB = "'F'";
          if (recvd) receivedByLCB = "'T'";

          // The update targets the row's database ID, so this column must not be set on a row
          // whose key is still null.
          long salesOrderID = ((Long)getKeyValueAt(row,0)).longValue();

          String saveStatement =  " update tblSalesOrder" +
                                 " set    ReceivedByLCB = " + receivedByLCB +
                                 " where  ID = " + salesOrderID;
          try
          {
            Params.db_statement.executeUpdate(saveStatement);
            Params.db.commit();
          }
          catch (SQLException ex)
          {
            try { Params.db.rollback(); }
            catch (SQLException e) { }
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      }
      else if (Params.location == 1)
      {
        if (column == 6)
        {
          boolean sent = ((Boolean)value).booleanValue();
          String sentToPrimeline = "'F'";
          if (sent) sentToPrimeline = "'T'";

          long salesOrderID = ((Long)getKeyValueAt(row,0)).longValue();

          String saveStatement =  " update tblSalesOrder" +
                                 " set    SentToPrimeline = " + sentToPrimeline +
                                 " where  ID = " + salesOrderID;
          try
          {
            Params.db_statement.executeUpdate(saveStatement);
            Params.db.commit();
          }
          catch (SQLException ex)
          {
            try { Params.db.rollback(); }
            catch (SQLException e) { }
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }

        if (column == 7)
        {
          boolean confirmed = ((Boolean)value).booleanValue();
          String confirmedByPrimeline = "'F'";
          if (confirmed) confirmedByPrimeline = "'T'";

          long salesOrderID = ((Long)getKeyValueAt(row,0)).longValue();

          String saveStatement =  " update tblSalesOrder" +
                                 " set    ConfirmedByPrimeline = " + confirmedByPrimeline +
                                 " where  ID = " + salesOrderID;
          try
          {
            Params.db_statement.executeUpdate(saveStatement);
            Params.db.commit();
          }
          catch (SQLException ex)
          {
            try { Params.db.rollback(); }
            catch (SQLException e) { }
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      }

      // Reached for every column not rejected above, including warehouse and customer, which
      // change only in the table.
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);

      fireTableCellUpdated(row, column);
    }


  }








}
