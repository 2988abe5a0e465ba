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

//====================================================================
// Class   : ProductReturns
//
// Purpose : Lists a group of Product Returns
//====================================================================

class ProductReturns extends JPanel implements KeyListener
{
  private ProductReturnsModel productReturnsModel = new ProductReturnsModel();      // results table data model

  // components
  private JTable productReturnsTable = new JTable(productReturnsModel);                // results table
  private JScrollPane productReturnsTableScrollPane = new JScrollPane(productReturnsTable);  // scroll pane containing results table
  private JButton navigateBack, navigateForward;                            // navigation buttons
  private JLabel navigateLabel = new JLabel();                              // label displaying current navigated record set

  private ProductReturnSearchDetails productReturnSearchDetails;            // dialogue for searching for Product Return details

  // search state
  private String whereClause = null;                              // where clause for searching
  /**
   * This is the model column index used for ORDER BY. It starts on Placed, newest first.
   */
  private int sortColumn = 1;                                   // sort column and direction
  private String sortDirection = "desc";                        //

  private KeyEvent lastKeyEvent;                                // last key event
  /**
   * Minimum selected row index, or -1 when the selection is empty.
   */
  private int selectedRow = 0;                                  // currently selected row
  private int previousSelectedRow = 0;                          // previous selected row

  //==================================================================
  // Method : constructor
  //==================================================================

  ProductReturns()
  {
    resultsTable();

    // setup navigation panel
    JPanel navigationPanel = setupNavigationPanel();

    // define panel layout
    setLayout(new BorderLayout(0, 10));
    add(productReturnsTableScrollPane, BorderLayout.CENTER);
    add(navigationPanel, BorderLayout.SOUTH);

    // set border
    setBorder(new EmptyBorder(10, 5, 5, 5));
  }

  //==================================================================
  // Method : resultsTable
  //
  // Purpose : Initialises the results table
  //==================================================================

  private void resultsTable()
  {
    productReturnsTable.setPreferredScrollableViewportSize(new Dimension(750, 165));
    productReturnsTableScrollPane.setPreferredSize(new Dimension(760, 220));

    // set column widths
    setColumnSizes();

    // set column renderers and editors
    setColumnCells();
    productReturnsTable.setShowHorizontalLines(false);

    // set row height
    productReturnsTable.setRowHeight(productReturnsTable.getRowHeight()*2);

    // setup table header
    JTableHeader th = productReturnsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = productReturnsTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        // getColumnIndexAtX gives -1 outside any column, and the conversion leaves -1 unchanged.
        // Converting to the model index keeps sorting tied to the data column if columns have been
        // moved.
        int column = productReturnsTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1)
        {
          // Clicking the sorted column again toggles the direction. A different column always
          // starts ascending.
          if (column == sortColumn)
          {
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          }
          else
            sortDirection = "asc";
          sortColumn = column;
          // The search is re-run with the stored where clause and returns to the first record set.
          productReturnSearch();
        }
      }
    });

    productReturnsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // The row selected before the latest change is kept for the Enter key. The table's own
        // Enter binding moves the selection down on key press, before keyTyped runs.
        previousSelectedRow = selectedRow;
        // getMinSelectionIndex is -1 when the selection is empty. productReturnDetails treats a
        // negative row as row 0.
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }
    });

    productReturnsTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          try
          {
            productReturnsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            productReturnDetails(selectedRow);
            productReturnsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    productReturnsTable.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == '\n')
        {
          try
          {
            productReturnsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // This uses the row that was selected before Enter moved the selection down.
            productReturnDetails(previousSelectedRow);
            productReturnsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  }

  //==================================================================
  // Method : setupNavigationPanel
  //
  // Purpose : Initialises the navigation panel
  //==================================================================

  private JPanel setupNavigationPanel()
  {
    // create navigation buttons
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

    // add button listeners
    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          productReturnsModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());

          // set column widths
          setColumnSizes();

          // set column renderers and editors
          setColumnCells();
          // The reload rebuilt the columns, which are re-applied above. Back is enabled only when
          // the set does not start at row 1, and Forward only while rows remain after it.
          productReturnsTable.addRowSelectionInterval(0, 0);
          productReturnsTable.requestFocus();

          // set navigation button state
          if (productReturnsModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (productReturnsModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          productReturnsModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());

          // set column widths
          setColumnSizes();

          // set column renderers and editors
          setColumnCells();
          productReturnsTable.addRowSelectionInterval(0, 0);
          productReturnsTable.requestFocus();

          // set navigation button state
          if (productReturnsModel.getFirstRecordSetRow() == 1)
            navigateBack.setEnabled(false);
          else
            navigateBack.setEnabled(true);
          if (productReturnsModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  //==================================================================
  // Method : setColumnSizes
  //
  // Purpose : Sets column widths and the table header height
  //==================================================================

  private void setColumnSizes()
  {
    TableColumn column = null;
    column = productReturnsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(50);
    column = productReturnsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(60);
    column = productReturnsTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(250);
    column = productReturnsTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(250);
    column = productReturnsTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(60);
    column = productReturnsTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(40);
    column = productReturnsTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(40);

    // set table header size
    JTableHeader header = productReturnsTable.getTableHeader();
    // The header height is fixed at 32 pixels, and the width follows the current header width.
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
  }

  //==================================================================
  // Method : setColumnCells
  //
  // Purpose : Sets column cell renderers and editors
  //==================================================================

  private void setColumnCells()
  {
    // set default renderer for the header
    TableCellRenderer headerRenderer = productReturnsTable.getTableHeader().getDefaultRenderer();
    // The header's default renderer is shared by every column, so this tooltip and centring apply
    // to all headers.
    if(headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Product Returns");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;

    // Number column
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Return number");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    productReturnsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    // Placed column
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Placed date");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    productReturnsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    // Warehouse column
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Warehouse");
    productReturnsTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

    // warehouse editor
    editor = new MultiLineCellEditor(Params.frame, "Warehouse Name", false, false);
    // Warehouse and Customer cells are editable. Their editors get the same double-click and Enter
    // handling as the table, so the details screen still opens from them.
    editor.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          try
          {
            productReturnsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            productReturnDetails(selectedRow);
            productReturnsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    editor.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == '\n')
        {
          try
          {
            productReturnsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Enter inside the editor also uses previousSelectedRow.
            productReturnDetails(previousSelectedRow);
            productReturnsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    productReturnsTable.getColumnModel().getColumn(2).setCellEditor(editor);

    // Customer column
    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Customer");
    productReturnsTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);

    // customer editor
    editor = new MultiLineCellEditor(Params.frame, "Customer Name", false, false);
    editor.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          try
          {
            productReturnsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            productReturnDetails(selectedRow);
            productReturnsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    editor.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if (ke.getKeyChar() == '\n')
        {
          try
          {
            productReturnsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            productReturnDetails(previousSelectedRow);
            productReturnsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    productReturnsTable.getColumnModel().getColumn(3).setCellEditor(editor);

    // Collection column
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Collection date");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    productReturnsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

    // Received column
    CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Received by warehouse");
    productReturnsTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);

    // Credited column
    checBoxRenderer = new CheckBoxRenderer();
    checBoxRenderer.setToolTipText("Credited");
    productReturnsTable.getColumnModel().getColumn(6).setCellRenderer(checBoxRenderer);
  }

  //==================================================================
  // Method : scrollRowToVisible
  //
  // Purpose : Scrolls the table to ensure the passed row is visible
  //==================================================================

  private void scrollRowToVisible(int row)
  {
    JViewport viewport = productReturnsTableScrollPane.getViewport();
    Rectangle rect = productReturnsTable.getCellRect(row, 0, true);
    // The row's top edge is placed at the top of the viewport.
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  //==================================================================
  // Method : productReturnDetails
  //
  // Purpose : Display entry details screen for the passed row
  //==================================================================

  private void productReturnDetails(int rowID) throws Exception
  {
    // A row of -1 comes from an empty selection, and row 0 is used instead. On an empty table the
    // key lookup throws, and callers show the message in an error dialogue.
    if (rowID < 0)
      rowID = 0;

    // assign current product return ID
    long productReturnID = ((Long)productReturnsModel.getKeyValueAt(rowID, 0)).longValue();

    // These flags enable the details screen's previous and next buttons. They are limited to rows
    // of the currently loaded set.
    boolean enablePrevious = false;
    boolean enableNext = true;
    if (rowID != 0)
      enablePrevious = true;
    if (rowID != productReturnsModel.getRowCount()-1)
      enableNext = true;
    else
      enableNext = false;

    try
    {
      // create product return details screen
      ProductReturnDetails productReturnDetails = new ProductReturnDetails(this);
      productReturnDetails.find(rowID, productReturnID, enablePrevious, enableNext);
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  //==================================================================
  // Method : productReturnAdded
  //
  // Purpose : Called by the ProductReturnDetails method when a new
  //           Product Return has been added
  //
  // Returns : Integer	Row number where the new Product Return has been inserted
  //==================================================================

  public Integer productReturnAdded(Long productReturnID, String productReturnNumber, String placedDate,
                                    String warehouse, String customer, String collectionDate,
                                    Boolean  receivedByWarehouse, Boolean  credited) throws Exception
  {
    // add a new row to the results set at the selected row
    int rowId = 0;
    // The new row goes just after the selected row, or at the top when nothing is selected.
    if (productReturnsTable.getSelectedRowCount() > 0)
    {
      rowId = productReturnsTable.getSelectedRow();
      ++rowId;
    }
    // addRow signals a structure change, which rebuilds the columns. Sizes and renderers are
    // therefore re-applied before the cells are filled.
    productReturnsModel.addRow(rowId);

    // set column widths
    setColumnSizes();

    // set column renderers and editors
    setColumnCells();

    // populate the new row
    productReturnsModel.setKeyValueAt(productReturnID, rowId, 0);
    productReturnsModel.setValueAt(productReturnNumber, rowId, 0);
    productReturnsModel.setValueAt(placedDate, rowId, 1);
    productReturnsModel.setValueAt(warehouse, rowId, 2);
    productReturnsModel.setValueAt(customer, rowId, 3);
    productReturnsModel.setValueAt(collectionDate, rowId, 4);
    productReturnsModel.setValueAt(receivedByWarehouse, rowId, 5);
    productReturnsModel.setValueAt(credited, rowId, 6);

    // ensure new row is visible and refresh
    productReturnsTable.addRowSelectionInterval(rowId, rowId);
    // This scrolls so the new row sits at the top of the view.
    scrollRowToVisible(rowId);
    save();

    return new Integer(rowId);
  }

  //==================================================================
  // Method : productReturnSaved
  //
  // Purpose : Called by the ProductReturnDetails method when an
  //           existing Product Return has been saved
  //==================================================================

  public void productReturnSaved(Integer rowId, Long productReturnID, String productReturnNumber, String placedDate,
                                 String warehouse, String customer, String collectionDate,
                                 Boolean  receivedByWarehouse, Boolean  credited) throws Exception
  {
    // rowId must still refer to the same row. The hidden key is not changed here.
    productReturnsModel.setValueAt(productReturnNumber, rowId, 0);
    productReturnsModel.setValueAt(placedDate, rowId, 1);
    productReturnsModel.setValueAt(warehouse, rowId, 2);
    productReturnsModel.setValueAt(customer, rowId, 3);
    productReturnsModel.setValueAt(collectionDate, rowId, 4);
    productReturnsModel.setValueAt(receivedByWarehouse, rowId, 5);
    productReturnsModel.setValueAt(credited, rowId, 6);

    // refresh
    save();
  }

  //==================================================================
  // Method : previousRecord
  //
  // Purpose : Called by ProductReturnDetails to load a previous record
  //==================================================================

  public void previousRecord(ProductReturnDetails details, Integer rowIdParam) throws Exception
  {
    // This steps back one row within the loaded set. rowIdParam must be above 0, or the selection
    // call throws.
    int rowId = rowIdParam.intValue() - 1;
    productReturnsTable.clearSelection();
    productReturnsTable.addRowSelectionInterval(rowId, rowId);

    // get previous row key
    long productReturnID = ((Long)productReturnsModel.getKeyValueAt(rowId, 0)).longValue();

    // enable appropriate details navigational buttons
    boolean enablePrevious = true;
    // Previous is disabled on the first row. Next stays enabled, since the row that was just left
    // follows.
    if (rowId == 0)
      enablePrevious = false;

    // load details screen with previous record
    details.find(rowId, productReturnID, enablePrevious, true);
  }

  //==================================================================
  // Method : nextRecord
  //
  // Purpose : Called by ProductReturnDetails to load the next record
  //==================================================================

  public void nextRecord(ProductReturnDetails details, Integer rowIdParam) throws Exception
  {
    // This steps forward one row. rowIdParam must be below the last row of the loaded set, or the
    // selection call throws.
    int rowId = rowIdParam.intValue() + 1;
    productReturnsTable.clearSelection();
    productReturnsTable.addRowSelectionInterval(rowId, rowId);

    // get next row key
    long productReturnID = ((Long)productReturnsModel.getKeyValueAt(rowId, 0)).longValue();

    // enable appropriate details navigational buttons
    boolean enableNext = true;
    if (rowId == productReturnsModel.getRowCount()-1)
      enableNext = false;
    // load details screen with next record
    details.find(rowId, productReturnID, true, enableNext);
  }

  //==================================================================
  // Method : keyPressed keyReleased keyTyped
  //
  // Purpose : Required for KeyListener interface implemented by this class
  //==================================================================

  public void keyPressed(KeyEvent ke)
  {
  }

  public void keyReleased(KeyEvent ke)
  {
  }

  public void keyTyped(KeyEvent ke)
  {
    // Enter typed on this panel starts a find through the navigation panel.
    if (ke.getKeyChar() == '\n')
      Params.navigation.actionFind();
  }

  //==================================================================
  // Method : init
  //
  // Purpose : Called if this form is activated.
  //==================================================================

  public void init()
  {
    productReturnSearch();
  }

  //==================================================================
  // Method : clearFilter
  //
  // Purpose : Called by the navigation panel; this screen keeps no
  //           filter to clear
  //==================================================================

  public void clearFilter()
  {
  }

  //==================================================================
  // Method : clear
  //
  // Purpose : Called by the navigation panel to clear screen details
  //==================================================================

  public void clear()
  {
    // Dropping the where clause means the next search or sort lists all returns.
    whereClause = null;
    productReturnsModel.clear();

    // set column widths
    setColumnSizes();

    // set column renderers and editors
    setColumnCells();

    // hide navigation buttons
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  //==================================================================
  // Method : find
  //
  // Purpose : Called by the navigation panel to find records
  //==================================================================

  public void find()
  {
    // The search dialogue is created once and reused, so its fields keep their entries between
    // searches.
    if(productReturnSearchDetails == null)
      productReturnSearchDetails = new ProductReturnSearchDetails(this);
    productReturnSearchDetails.show();
  }

  //==================================================================
  // Method : productReturnSearch
  //
  // Purpose : Called by ProductReturnSearchDetails to perform a search
  //           for data.
  //==================================================================

  public void productReturnSearch(String whereClause)
  {
    // Search for data
    this.whereClause = whereClause;
    // The clause is stored so that later header-click re-sorts apply the same filter.
    productReturnSearch();
  }

  //==================================================================
  // Method : productReturnSearch
  //
  // Purpose : Performs a search for data
  //==================================================================

  public void productReturnSearch()
  {
    // set cursors and execute query
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The wait cursor is set on the frame, the panel and the header so it shows wherever the
    // pointer is during the query.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    productReturnsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      // A failed query is reported, and the screen carries on with whatever rows the model now
      // holds.
      productReturnsModel.executeQuery();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // set column widths and renderers and editors
    setColumnSizes();
    setColumnCells();

    // if no data was found clear the table
    if (productReturnsModel.getRowCount() < 1)
    {
      productReturnsModel.clear();

      // clear again and reset column widths, renderers and editors
      productReturnsModel.clear();
      setColumnSizes();
      setColumnCells();

      // hide navigation buttons
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);

      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      productReturnsTable.addRowSelectionInterval(0, 0);
      productReturnsTable.requestFocus();

      // show navigation buttons
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // A new search always starts at the first set, so Back starts disabled.
      navigateBack.setEnabled(false);
      if (productReturnsModel.getEndOfRecords() == false)
        navigateForward.setEnabled(true);
      else
        navigateForward.setEnabled(false);
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    productReturnsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  //==================================================================
  // Method : add
  //
  // Purpose : Called by the navigation panel to add a new entry
  //==================================================================

  public void add()
  {
    // Any cell edit in progress is ended first. Once the first check has ended editing,
    // getCellEditor returns null and the second check is false.
    if (productReturnsTable.isEditing())
    {
      if (productReturnsTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)productReturnsTable.getCellEditor()).stopCellEditing();
      if (productReturnsTable.getCellEditor() instanceof MultiLineCellEditor)
        ((MultiLineCellEditor)productReturnsTable.getCellEditor()).stopCellEditing();
    }

      // open the details screen for a new product return
      ProductReturnDetails productReturnDetails = new ProductReturnDetails(this);
      productReturnDetails.add();
  }

  //==================================================================
  // Method : editCell
  //
  // Purpose : Sets the specified table cell for editing
  //==================================================================

  private void editCell(final int row, final int column)
  {
    // This is deferred to the event queue, so selection, edit start and focus happen after the
    // current event has been handled.
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        productReturnsTable.clearSelection();
        productReturnsTable.addRowSelectionInterval(row, row);
        productReturnsTable.editCellAt(row, column);
        productReturnsTable.requestFocus();
        ((DefaultCellEditor)productReturnsTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  //==================================================================
  // Method : save
  //
  // Purpose : Called by the navigation panel; nothing is saved from
  //           this list
  //==================================================================

  public void save() throws Exception
  {
  }

  //==================================================================
  // Method : delete
  //
  // Purpose : Called by the navigation panel to delete an entry
  //==================================================================

  public void delete() throws Exception
  {
    String message;

    if (productReturnsTable.isEditing())
    {
      if (productReturnsTable.getCellEditor() instanceof DefaultCellEditor)
        ((DefaultCellEditor)productReturnsTable.getCellEditor()).stopCellEditing();
      if (productReturnsTable.getCellEditor() instanceof MultiLineCellEditor)
        ((MultiLineCellEditor)productReturnsTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;
    if (productReturnsTable.getSelectedRowCount() > 0)
    {
      rowId = productReturnsTable.getSelectedRow();

      // get selected rows
      int[] selectRows = productReturnsTable.getSelectedRows();
      // Rows are deleted from the highest index down, so indices still waiting to be deleted stay
      // valid. The indices were captured before the selection changes below, so reselecting does
      // not affect the loop.
      for (int i=productReturnsTable.getSelectedRowCount()-1; i>=0; --i)
      {
        rowId = selectRows[i];
        try
        {
          productReturnsModel.deleteRow(rowId);
        }
        catch (Exception e)
        {
          throw e;
        }
        // select the row that 'replaces' the one deleted
        if (productReturnsModel.getRowCount() > 0)
        {
          productReturnsTable.clearSelection();
          // After each deletion the row above is selected, or row 0 when the first row was
          // removed.
          if (rowId == 0)
            productReturnsTable.addRowSelectionInterval(0, 0);
          else
            productReturnsTable.addRowSelectionInterval(rowId-1, rowId-1);
        }
      }
    }
    else
    {
      // With nothing selected, no row is deleted and the caller receives this exception.
      message = "No Row Selected";
      throw new Exception(message);
    }
  }

  //==================================================================
  // Method : modified
  //
  // Purpose : Reports whether any rows have been modified (always false)
  //==================================================================

  public boolean modified()
  {
    return false;
  }

  //==================================================================
  // Method : dialogClosed
  //
  // Purpose : Called by dialogues when they close
  //==================================================================

  public void dialogClosed()
  {
    // Return focus to this screen
    this.requestFocus();
  }

  //==================================================================
  // Method : refreshRows
  //
  // Purpose : Called by the navigation panel; no action for this screen
  //==================================================================

  public void refreshRows() throws Exception
  {
  }

  //==================================================================
  // Class : ProductReturnsModel
  //
  // Purpose : Data model for results table.
  //==================================================================

  class ProductReturnsModel extends AbstractTableModel
  {
    String query;                                                // query
    String countQuery;                                           // query for counting matching records
    ResultSet resultSet;                                         // result set

    /**
     * Header text uses HTML to centre the name in a smaller font.
     */
    public String columnNames[] =                                // column names
    {
      // Number column
      "<html><div align=center><small>Number</small></div></html>",
      // Placed column
      "<html><div align=center><small>Placed</small></div></html>",
      // Warehouse column
      "<html><div align=center><small>Warehouse</small></div></html>",
      // Customer column
      "<html><div align=center><small>Customer</small></div></html>",
      // Collected column
      "<html><div align=center><small>Collection</small></div></html>",
      // Received column
      "<html><div align=center><small>Received</small></div></html>",
      // Credited column
      "<html><div align=center><small>Credited</small></div></html>"
    };

    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();  // row vector of result set row vectors
    /**
     * One vector per row, index-aligned with rows, holding the hidden return ID at element 0.
     */
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();  // hidden key values

    boolean endOfRecords = false;
    /**
     * This is the 1-based position, in the full ordered result, of the first row of the loaded
     * set.
     */
    int firstRecordSetRow = 1;                                   // first group record set row
    /**
     * This is the 1-based position of the last loaded row; it is 0 before anything is loaded.
     */
    int lastRecordSetRow = 0;                                    // last group record set row
    int numRecords = 0;                                          // number of records matching the search
    /**
     * Rows in the loaded set, at most numRecordSetRows.
     */
    int numCurrentSetRows = 0;                                   // number of rows in the current record set
    /**
     * This is the maximum number of rows per set. The arithmetic in previousRecordSet relies on
     * every set before the current one holding exactly this many rows, since only the last set can
     * be short.
     */
    int numRecordSetRows = 200;                                  // maximum number of rows in a record set

    //================================================================
    // Constructor : ProductReturnsModel
    //================================================================

    public ProductReturnsModel()
    {
    }

    //================================================================
    // Method : executeQuery()
    //
    // Purpose : Gets the number of matching records and
    //           loads the first record set.
    //================================================================

    public void executeQuery() throws Exception
    {
      // setup query strings
      query = " select tblReturn.ID, " +
                     "tblReturn.ReturnNumber, " +
                     "tblReturn.PlacedDate, " +
                     "tblWarehouse.Name, "+
                     "tblCustomer.TradingName, " +
                     "tblAddress.Line1, " +
                     "tblAddress.Line2, " +
                     "tblAddress.Line3, " +
                     "tblAddress.Town, " +
                     "tblAddress.County, " +
                     "tblAddress.Postcode, " +
                     "tblAddress.Country, " +
                     "tblReturn.CollectionDate, " +
                     "tblReturn.ReceivedByWarehouse, " +
                     "tblReturn.CustomerCreditNo " +
         "from   ((tblReturn left join tblWarehouse on " +
                             "tblWarehouse.ID = tblReturn.WarehouseID) left join tblCustomer on " +
                             "tblCustomer.ID = tblReturn.CustomerID) left join tblAddress on " +
                             "tblAddress.ID = tblCustomer.AddressID";
      countQuery = " select count(*) " +
         "from   ((tblReturn left join tblWarehouse on " +
                             "tblWarehouse.ID = tblReturn.WarehouseID) left join tblCustomer on " +
                             "tblCustomer.ID = tblReturn.CustomerID) left join tblAddress on " +
                             "tblAddress.ID = tblCustomer.AddressID";
      // The where clause is appended unchanged to both queries. It must start with a space and be
      // the same filter for both, so the count matches the listed rows.
      if (whereClause != null)
      {
        query += whereClause;
        countQuery += whereClause;
      }

      // sort by selected column
      if (sortColumn == 0)
        query += " order by tblReturn.ReturnNumber " + sortDirection;
      // Each sortColumn value maps a model column to the database column behind it. Credited (6)
      // sorts on the credit number itself rather than on a flag.
      if (sortColumn == 1)
        query += " order by tblReturn.PlacedDate " + sortDirection;
      if (sortColumn == 2)
        query += " order by tblWarehouse.Name " + sortDirection;
      if (sortColumn == 3)
        query += " order by tblCustomer.TradingName " + sortDirection;
      if (sortColumn == 4)
        query += " order by tblReturn.CollectionDate " + sortDirection;
      if (sortColumn == 5)
        query += " order by tblReturn.ReceivedByWarehouse " + sortDirection;
      if (sortColumn == 6)
        query += " order by tblReturn.CustomerCreditNo " + sortDirection;

      // get the total number of records
      try
      {
        // A failed count is reported, but the first set is still loaded.
        getNumRecords();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // load the first record set
      firstRecordSetRow = 1;
      // Resetting the position and endOfRecords makes nextRecordSet start from the first row.
      // Without clearing endOfRecords, a search made after reaching the end would return at once
      // and load nothing.
      lastRecordSetRow = 0;
      endOfRecords = false;
      try
      {
        nextRecordSet();
      }
      catch(Exception e)
      {
        throw e;
      }
    }

    //================================================================
    // Method : getNumRecords()
    //
    // Purpose : Reads the number of records matching the current search
    //================================================================

    public void getNumRecords() throws Exception
    {
      try
      {
        // get the number of records for the current search
        resultSet = Params.db_statement.executeQuery(countQuery);
        // If the count query returns no row, numRecords keeps its previous value.
        if (resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
      }
      catch(SQLException ex)
      {
        // The SQL state and vendor error code are appended to the message shown in error
        // dialogues.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    //================================================================
    // Method : nextRecordSet
    //
    // Purpose : Retrieves the next set of records
    //================================================================

    public void nextRecordSet() throws Exception
    {
      // Once the end has been reached, this returns and the current set stays shown.
      if(endOfRecords)
        return;

      // If the navigation panel does not allow pending modifications to be saved, the current set
      // stays loaded.
      if(!Params.navigation.saveModifications())
        return;

      // discard all current results
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        // get a full set of records
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // advance and retrieve the result set records starting from the 'first' record
      if (lastRecordSetRow > 0)
      {
        firstRecordSetRow = 1;
        // The full query is re-run from the start, and rows are skipped one at a time up to
        // lastRecordSetRow. This leaves firstRecordSetRow one past it. With 1 to 200 shown (last
        // 200), 200 rows are skipped and the next set starts at row 201.
        while (firstRecordSetRow <= lastRecordSetRow)
        {
          resultSet.next();
          ++firstRecordSetRow;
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

    //================================================================
    // Method : previousRecordSet
    //
    // Purpose : Retrieves the previous set of records
    //================================================================

    public void previousRecordSet() throws Exception
    {
      // Already on the first set, so there is nothing to go back to.
      if(firstRecordSetRow == 1)
        return;

      if(!Params.navigation.saveModifications())
        return;

      // discard all current results
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        // get a full set of records
        resultSet = Params.db_statement.executeQuery(query);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // advance and retrieve the result set records starting from the 'first' record
      if (firstRecordSetRow > 1)
      {
        // Going back always leaves rows after the set, so forward navigation is possible again.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // This skips to the start of the set before the one shown by taking the current set and
        // one full set off lastRecordSetRow. Showing 401 to 450 (last 450, current 50) skips
        // 450-(50+200) = 200 rows, so the set starts at 201. Showing 201 to 400 skips none and
        // restarts at 1.
        while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))
        {
          resultSet.next();
          ++firstRecordSetRow;
        }
        // lastRecordSetRow moves back to the row before the new set, and loadRecordSet adds the
        // loaded count on again. In the first example above it ends at 400.
        lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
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

    //================================================================
    // Method : loadRecordSet
    //
    // Purpose : Loads the current record set from the ResultSet.
    //================================================================

    private void loadRecordSet() throws Exception
    {
      // create date fields
      LightDateField placedDate = new LightDateField();
      LightDateField collectionDate = new LightDateField();
      // Both date fields are reused for every row. Each row's text is taken from them before the
      // next setDate.
      placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      collectionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      // add records to the current set
      numCurrentSetRows = 0;
      for (int row=0; row<numRecordSetRows; ++row)
      {
        if (resultSet.next() == false)
        {
          endOfRecords = true;
          break;
        }

        // load the current row
        long ID = resultSet.getLong(1);
        String returnNumber = resultSet.getString(2);
        placedDate.setDate(resultSet.getDate(3));
        String warehouseName = resultSet.getString(4);
        String customerName = resultSet.getString(5);
        String addressLine1 = resultSet.getString(6);
        // Columns 7, 8, 10 and 12 are read but not used.
        resultSet.getString(7);
        resultSet.getString(8);
        String addressTown = resultSet.getString(9);
        resultSet.getString(10);
        String addressPostcode = resultSet.getString(11);
        resultSet.getString(12);
        collectionDate.setDate(resultSet.getDate(13));
        String receivedByWarehouseStr = resultSet.getString(14);
        String customerCreditNo = resultSet.getString(15);

        // remove any leading/trailing spaces
        if (returnNumber != null)
          returnNumber = returnNumber.trim();
        if (warehouseName != null)
          warehouseName = warehouseName.trim();
        if (customerName != null)
          customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
        if (customerCreditNo != null)
          customerCreditNo = customerCreditNo.trim();

        boolean receivedByWarehouse = false;
        // Received is stored as a text flag. Only exactly "T" counts as received; null or any
        // other value shows unticked.
        if (receivedByWarehouseStr != null && receivedByWarehouseStr.equals("T"))
          receivedByWarehouse = true;
        boolean credited = false;
        // Credited is derived from the credit number, which was trimmed above. A null, empty or
        // all-space number shows as not credited.
        if (customerCreditNo != null && customerCreditNo.equals("") == false)
          credited = true;

        // create row vector
        Vector<Object> newRow = new Vector<Object>();
        // The element order must match columnNames and getColumnClass: number, placed, warehouse,
        // customer, collection, received, credited.
        newRow.addElement(returnNumber);
        newRow.addElement(placedDate.getText());
        newRow.addElement(warehouseName);
        newRow.addElement(customerName);
        newRow.addElement(collectionDate.getText());
        newRow.addElement(new Boolean(receivedByWarehouse));
        newRow.addElement(new Boolean(credited));

        // add row vector to result set table
        rows.addElement(newRow);

        // add key values
        Vector<Object> newKey = new Vector<Object>();
        // The return ID goes into keys at the same index as its row. rows and keys must always be
        // inserted and removed together to stay aligned.
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);

        // increment row count
        ++numCurrentSetRows;
        // lastRecordSetRow counts every row loaded so far, so it ends as the 1-based position of
        // the last row in the set.
        ++lastRecordSetRow;
      }
      // When a full set was read, one more row is peeked to tell whether any rows remain. With
      // exactly 200 matches this sets endOfRecords straight away. The peeked row is not lost,
      // because every set re-runs the query.
      if (!endOfRecords && !resultSet.next())
      {
        endOfRecords = true;
      }

      // A null event makes the JTable treat the model as structurally changed and rebuild its
      // columns, which drops widths, renderers and editors. Callers re-apply them with
      // setColumnSizes and setColumnCells after any load, clear or addRow.
      try
      {
        // re-draw the results table
        fireTableChanged(null);
      }
      catch (Exception e)
      {
      }

      // update navigation record label
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    //================================================================
    // Method : clear
    //
    // Purpose : Clears the data model table
    //================================================================

    public void clear()
    {
      // discard all current results
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        // re-draw the results table
        fireTableChanged(null);
      }
      catch (Exception e)
      {
      }
    }

    //================================================================
    // Method : addRow
    //
    // Purpose : Adds a new row to the results set at rowId
    //================================================================

    public void addRow(int rowId)
    {
      // create row vector
      Vector<Object> newRow = new Vector<Object>();
      // A new row has empty text cells and unticked flags. Its key is null until setKeyValueAt is
      // called.
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(null);
      newRow.addElement(new Boolean(false));
      newRow.addElement(new Boolean(false));

      // add row vector to result set table
      rows.insertElementAt(newRow, rowId);

      // add key values
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      try
      {
        // re-draw the results table
        fireTableChanged(null);
      }
      catch (Exception e)
      {
      }
    }

    //================================================================
    // Method : deleteRow
    //
    // Purpose : Deletes the specified row from the results set
    //================================================================

    public void deleteRow(int rowId) throws Exception
    {
      // Only a row whose ID still exists in tblReturn is deleted from the database and taken off
      // the counters. A row with a null key, or whose record is gone, is only removed from the
      // table. If the database delete throws, the row stays.
      try
      {
        // delete the ProductReturn record
        if (checkDBRow(rowId) == true)
        {
          // delete the current product return from the database
          long productReturnID = ((Long)getKeyValueAt(rowId, 0)).longValue();
          try
          {
            ProductReturn.deleteProductReturn(productReturnID);
          }
          catch (Exception ex)
          {
            throw ex;
          }
          // Counters change only for rows that were in the database, since only those were counted
          // when loaded.
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;
        }

        // remove the row
        rows.removeElementAt(rowId);
        keys.removeElementAt(rowId);
        fireTableRowsDeleted(rowId, rowId);
      }
      catch (Exception e) {throw e;}
    }

    //================================================================
    // Method : checkDBRow
    //
    // Purpose : Determines if the specified row is in the database
    //================================================================

    private boolean checkDBRow(int rowId) throws Exception
    {
      boolean DBrecord = false;

      // A row added on this screen has a null key until setKeyValueAt is called, so it counts as
      // not in the database.
      if(getKeyValueAt(rowId, 0) != null)
      {
        // find the current product return
        long productReturnID = ((Long)getKeyValueAt(rowId, 0)).longValue();
        try
        {
          String query = " select 0 " +
                        "from   tblReturn " +
                        "where  ID = " + productReturnID;
          // This shares Params.db_statement and the resultSet field with the paging queries. Under
          // JDBC, running a query on a statement closes its previous result set, so this must not
          // run while a record set is being read.
          resultSet = Params.db_statement.executeQuery(query);
          if (resultSet.next())
            DBrecord = true;
          resultSet.close();
        }
        catch (SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

      return DBrecord;
    }

    //================================================================
    // Access methods
    //================================================================
    public int getFirstRecordSetRow() {return firstRecordSetRow;}
    public int getLastRecordSetRow() {return lastRecordSetRow;}
    public int getNumCurrentSetRows() {return numCurrentSetRows;}
    /**
     * This returns the total number of matching records, not the set size.
     */
    public int getNumRecordSetRows() {return numRecords;}
    public boolean getEndOfRecords() {return endOfRecords;}

    //=============================================================
    // Table model implementation methods
    //=============================================================

    public int getColumnCount() {return columnNames.length;}
    public int getRowCount() {return rows.size();}
    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
        return columnNames[column];
      return "";
    }

    public Class getColumnClass(int column)
    {
      // Number column
      if (column == 0)
        return String.class;
      // Placed column
      if (column == 1)
        return String.class;
      // Warehouse column
      if (column == 2)
        return String.class;
      // Customer column
      if (column == 3)
        return String.class;
      // Collected column
      if (column == 4)
        return String.class;
      // Received column
      if (column == 5)
        return Boolean.class;
      // Credited column
      if (column == 6)
        return Boolean.class;

      return Object.class;
    }

    /**
     * The empty if and else-if bodies fall through to return true. Only Warehouse (2) and Customer
     * (3) are editable; every other column returns false.
     */
    public boolean isCellEditable(int row, int column)
    {
      // Warehouse column
      if (column == 2);
      // Customer column
      else if (column == 3);
      else
        return false;

      return true;
    }

    public Object getKeyValueAt(int aRow, int aColumn)
    {
      // Out-of-range rows throw ArrayIndexOutOfBoundsException from elementAt.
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
      // Keys are not displayed, so no table event is fired.
      keyRow.setElementAt(value, column);
    }

    public void setValueAt(Object value, int row, int column)
    {
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  }
}

//====================================================================
// End of : ProductReturns
//====================================================================
