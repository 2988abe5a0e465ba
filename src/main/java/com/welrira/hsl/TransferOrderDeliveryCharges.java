/*
 * Lists transfer orders in a paged Swing table where the transport invoice columns can be edited
 * and then written back to tblTransferOrder. find rebuilds SQL from the filter bar and the
 * header-chosen sort, and the inner model runs it through Params.db_statement. The model skips to
 * the wanted page of up to 200 rows, fills parallel row and key vectors, and the panel then
 * reapplies column widths, renderers and editors. Edits pass through setValueAt, which records row
 * indexes that save turns into UPDATE statements. Double-click or Enter opens a
 * TransferOrderDetails dialog, which calls back transferOrderSaved, previousRecord and nextRecord
 * to refresh rows and step through the current page.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel and its inner model share state: the filter widgets, sortColumn and sortDirection are
 * read by the model when it builds its query, and the model writes navigateLabel after each page
 * load. A row index is the common link between table, model, key vector and the details dialog, so
 * it is only meaningful within the page currently loaded.
 */
class TransferOrderDeliveryCharges
  extends JPanel
  {
  /**
   * Choices for the invoiced and approved filters. Index 0, the blank entry, adds no condition,
   * and booleanValue_YES and booleanValue_NO equal the indexes of "Yes" and "No", so executeQuery
   * compares getSelectedIndex against them directly.
   */
  public static final String booleanValues[] =
    {
    "",
    "Yes",
    "No"
    };
  public static final int booleanValue_YES = 1;
  public static final int booleanValue_NO = 2;
  public static final String booleanValue_YES_VAL = "Yes";
  public static final String booleanValue_NO_VAL = "No";

// UI items.
  private TransferOrderDeliveryChargesModel transferOrderDeliveryChargesModel = new TransferOrderDeliveryChargesModel();
  /**
   * The table reads everything from the inner model, so each model data change that fires a null
   * table event makes the table rebuild its columns.
   */
  private JTable transferOrderDeliveryChargesTable = new JTable(transferOrderDeliveryChargesModel);
  private JScrollPane transferOrderDeliveryChargesTableScrollPane = new JScrollPane(transferOrderDeliveryChargesTable);
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  /**
   * Model column index of the active sort, matched against the order by branches in executeQuery;
   * the first load sorts by transfer order number ascending.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";
  /**
   * selectedRow tracks the lowest selected index from the selection listener, and
   * previousSelectedRow keeps the value selectedRow held before the latest change; the Enter
   * handler depends on the second one.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;
  /**
   * Set by every editor key listener so the Tab handling can test whether Shift was held, and
   * reset to null once the Tab has been handled.
   */
  private KeyEvent lastKeyEvent;
  /**
   * Created in setColumnCells and kept in a field so editCell can hand focus straight to it when
   * column 7 starts editing.
   */
  private JDatePicker transportInvoicedDatePicker;

// Filter items.
  private JComboBox invoicedFilter = new JComboBox(booleanValues);
  private JComboBox approvedFilter = new JComboBox(booleanValues);
  private FormattedTextField transferOrderNumberFilter = new FormattedTextField(6);
  /**
   * Filled from warehouseNames by getWarehouses; index 0 is the blank entry meaning "any
   * warehouse".
   */
  private AutoCompleteComboBox warehouseNameFilter = new AutoCompleteComboBox(new Vector());
  /**
   * warehouseIDs and warehouseNames are parallel lists: the ID at index i belongs to the name at
   * index i, with index 0 holding ID 0 and an empty name.
   */
  private Vector warehouseIDs = new Vector();
  private Vector warehouseNames = new Vector();

  /**
   * Builds the filter bar, table and navigation bar but loads no data; init must be called
   * afterwards to fill the warehouse list and run the first find.
   */
  TransferOrderDeliveryCharges()
    {
    JPanel mainPanel;
    JPanel filterPanel;
    JPanel navigationPanel;

    filterPanel = setupFilterPanel();
    resultsTable();
    navigationPanel = setupNavigationPanel();
    mainPanel = this;
    mainPanel.setLayout(new BorderLayout(0, 5));
    mainPanel.add(filterPanel, BorderLayout.NORTH);
    mainPanel.add(transferOrderDeliveryChargesTableScrollPane, BorderLayout.CENTER);
    mainPanel.add(navigationPanel, BorderLayout.SOUTH);
    // Five-pixel empty margin around the whole panel; the BorderLayout gap of 5 separates the
    // three regions vertically.
    mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

  /**
   * The two Yes/No combo boxes call find as soon as their selection changes. The number field and
   * warehouse box have no listener here, so their values only take effect the next time find runs
   * for some other reason.
   */
  private JPanel setupFilterPanel()
    {
// Setup components.
    invoicedFilter.setPreferredSize(new Dimension(50, 20));
    invoicedFilter.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent ae)
        {
        find();
        }
      }
    );
    approvedFilter.setPreferredSize(new Dimension(50, 20));
    approvedFilter.addActionListener(
      new ActionListener()
      {
      public void actionPerformed(ActionEvent ae)
        {
        find();
        }
      }
    );
    // The warehouse box is editable so a name can be typed; its list is only filled later by
    // getWarehouses.
    warehouseNameFilter.setEditable(true);
    warehouseNameFilter.setBackground(Color.white);
    warehouseNameFilter.setStrict(true);

// Setup panel.
    JPanel filterPanel = new JPanel();
    // Left-aligned flow with five-pixel gaps; the leading spaces in the labels add extra
    // separation between filter groups.
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filterPanel.add(new JLabel("Invoiced:"));
    filterPanel.add(invoicedFilter);
    filterPanel.add(new JLabel("     Approved:"));
    filterPanel.add(approvedFilter);
    filterPanel.add(new JLabel("     Number:"));
    filterPanel.add(transferOrderNumberFilter);
    filterPanel.add(new JLabel("     Warehouse:"));
    filterPanel.add(warehouseNameFilter);
    return filterPanel;
    }

  /**
   * Configures the results table: initial viewport size, column widths and cell handling, plus
   * header-click sorting, selection tracking, and opening the details dialog by double-click or
   * Enter.
   */
  private void resultsTable()
    {
    transferOrderDeliveryChargesTable.setPreferredScrollableViewportSize(new Dimension(910, 370));
    setColumnSizes();
    setColumnCells();

    transferOrderDeliveryChargesTable.setShowHorizontalLines(false);
    // Table text is drawn at 11 points; the text editors in setColumnCells use the same size so
    // edited cells match.
    transferOrderDeliveryChargesTable.setFont(transferOrderDeliveryChargesTable.getFont().deriveFont(11.0f));

// Setup table header.
    JTableHeader th = transferOrderDeliveryChargesTable.getTableHeader();
    // Clicking a header sorts by that column. Clicking the current sort column flips between asc
    // and desc, and a different column always starts at asc. The new sort is applied by rerunning
    // find, which reloads from the first page.
    th.addMouseListener(new MouseAdapter()
       {
       public void mouseClicked(MouseEvent e)
          {
          TableColumnModel columnModel = transferOrderDeliveryChargesTable.getColumnModel();
          // The click position is turned into a view column and then into a model column, so
          // sorting still targets the right field if the user has dragged columns into another
          // order.
          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
          int column = transferOrderDeliveryChargesTable.convertColumnIndexToModel(viewColumn);

          // Outside any column getColumnIndexAtX gives -1, which the model conversion keeps as -1,
          // so clicks past the last column are ignored.
          if(e.getClickCount() == 1 && column != -1)
            {
            if(column == sortColumn)
              {
              if(sortDirection.equals("asc"))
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
       });

// Setup selection listener.
    transferOrderDeliveryChargesTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
        {
        // previousSelectedRow is copied before selectedRow is overwritten. An empty selection
        // makes getMinSelectionIndex return -1, which transferOrderDetails later treats as row 0.
        public void valueChanged(ListSelectionEvent e)
          {
          previousSelectedRow = selectedRow;
          selectedRow =((ListSelectionModel)e.getSource()).getMinSelectionIndex();
          }
        });

// Carry out mouse actions.
    transferOrderDeliveryChargesTable.addMouseListener(new MouseAdapter()
       {
       public void mouseClicked(MouseEvent e)
          {
          // A double-click opens the details dialog for the row the selection listener recorded.
          if(e.getClickCount() == 2)
            {
            try
              {
              transferOrderDeliveryChargesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              transferOrderDetails(selectedRow);
              transferOrderDeliveryChargesTable.setCursor(Cursor.getDefaultCursor());
              }
            catch(Exception ex)
              {
              // Any failure opening the dialog is reported in a message box; the wait cursor set
              // above is not restored on this path.
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
              }
            }
          }
       });

// Carry out key actions on table.
    transferOrderDeliveryChargesTable.addKeyListener(
      new KeyAdapter()
         {
         public void keyTyped(KeyEvent ke)
            {
            // JTable's default Enter binding moves the selection down a row on key press, before
            // keyTyped arrives, so previousSelectedRow is the row the user was on when Enter was
            // hit.
            if(ke.getKeyChar() == KeyEvent.VK_ENTER)
              {
              try
                {
                transferOrderDeliveryChargesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                transferOrderDetails(previousSelectedRow);
                transferOrderDeliveryChargesTable.setCursor(Cursor.getDefaultCursor());
                }
              catch(Exception ex)
                {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
              }
           }
        });
    }

  /**
   * Builds the bottom bar: a record-range label on the left and back and forward page buttons on
   * the right. Both buttons start disabled, and find enables forward when more rows remain.
   */
  private JPanel setupNavigationPanel()
    {
// Setup components.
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
    // Loads the previous page of up to 200 rows, then reapplies column setup because the model's
    // null change event makes the table rebuild its columns and lose widths, renderers and
    // editors.
    navigateBack.addActionListener(
      new ActionListener()
        {
        public void actionPerformed(ActionEvent ae)
          {
          try
            {
            navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            transferOrderDeliveryChargesModel.previousRecordSet();
            navigateBack.setCursor(Cursor.getDefaultCursor());
            setColumnSizes();
            setColumnCells();
            // The rebuilt table has no selection, so the first row of the new page is selected and
            // focused.
            transferOrderDeliveryChargesTable.addRowSelectionInterval(0,0);
            transferOrderDeliveryChargesTable.requestFocus();

            // Back is enabled unless the page starts at record 1, and forward is enabled unless
            // the last load reached the end of the results.
            if(transferOrderDeliveryChargesModel.getFirstRecordSetRow() == 1)
              navigateBack.setEnabled(false);
            else
              navigateBack.setEnabled(true);
            if(transferOrderDeliveryChargesModel.getEndOfRecords() == true)
              navigateForward.setEnabled(false);
            else
              navigateForward.setEnabled(true);
            }
          catch(Exception e)
            {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        });
    // Mirrors the back button for the next page, with the same column reapplication and button
    // state rules.
    navigateForward.addActionListener(
      new ActionListener()
        {
        public void actionPerformed(ActionEvent ae)
          {
          try
            {
            navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            transferOrderDeliveryChargesModel.nextRecordSet();
            navigateForward.setCursor(Cursor.getDefaultCursor());
            setColumnSizes();
            setColumnCells();
            transferOrderDeliveryChargesTable.addRowSelectionInterval(0,0);
            transferOrderDeliveryChargesTable.requestFocus();

            if(transferOrderDeliveryChargesModel.getFirstRecordSetRow() == 1)
              navigateBack.setEnabled(false);
            else
              navigateBack.setEnabled(true);
            if(transferOrderDeliveryChargesModel.getEndOfRecords() == true)
              navigateForward.setEnabled(false);
            else
              navigateForward.setEnabled(true);
            }
          catch(Exception e)
            {
            JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
          }
        });

// Setup panels.
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);

    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);

    JPanel navPanel = new JPanel();
    // GridLayout with 0 rows and 2 columns gives the label and the button group one half of the
    // bar each.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    return navPanel;
    }

// Setup column widths and header height.
  private void setColumnSizes()
    {
    TableColumn column = null;
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(60);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(80);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(190);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(60);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(60);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(60);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(7);
    column.setPreferredWidth(80);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(8);
    column.setPreferredWidth(80);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(9);
    column.setPreferredWidth(60);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(10);
    column.setPreferredWidth(80);
    column = transferOrderDeliveryChargesTable.getColumnModel().getColumn(11);
    column.setPreferredWidth(50);
    JTableHeader header = transferOrderDeliveryChargesTable.getTableHeader();
    header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

// Setup column renderers and editors.
  private void setColumnCells()
    {
    TableCellRenderer headerRenderer = transferOrderDeliveryChargesTable.getTableHeader().getDefaultRenderer();
    // The header renderer is shared by all header cells, so it gets one tooltip and centred text;
    // the instanceof check skips this when the look and feel supplies another renderer type.
    if(headerRenderer instanceof DefaultTableCellRenderer)
      {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Transfer Orders");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
      }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Transfer order number");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Order placed date");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Delivery date");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Warehouse name");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Warehouse postcode");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Total cases");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Distribution charge");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

// Transport invoiced date.
    DateRenderer dateRenderer = new DateRenderer();
    dateRenderer.setToolTipText("Transport invoice date");
    dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(7).setCellRenderer(dateRenderer);
    // The date picker fills in a missing month or year from Params.getCurrentDate before
    // committing. For example, typing only a day is completed with the current month and year.
    transportInvoicedDatePicker = new JDatePicker()
      {
      public void commitEdit()
        {
      // Fill unset date fields from the current date.
        if(!dateModel.isSet(Calendar.MONTH))
          {
          try
            {
            // A failure reading the current date is swallowed, so the part stays unset and the
            // outcome is left to the picker's own commitEdit.
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
            }
          catch(Exception e)
            {}
          }
        if(!dateModel.isSet(Calendar.YEAR))
          {
          try
            {
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
            }
          catch(Exception e)
            {}
          }
        super.commitEdit();
        }
      };
    // setEditable(true) allows the date to be typed as well as picked.
    transportInvoicedDatePicker.setDateFormat(3);
    transportInvoicedDatePicker.setEditable(true);
    transportInvoicedDatePicker.addKeyListener(
      new KeyAdapter()
        {
        public void keyPressed(KeyEvent ke)
          {
          lastKeyEvent = ke;
          // The Tab is consumed so focus does not leave the table; Shift+Tab goes back to column
          // 11 and Tab moves on to column 8 in the same row.
          if(ke != null && ke.getKeyChar() == '\t')
            {
            ke.consume();
            if(lastKeyEvent.isShiftDown())
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 11);
            else
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 8);
            lastKeyEvent = null;
            }
          }
        });
    // The picker is wrapped as the editor for column 7; editCell focuses this same picker instance
    // when that column is edited.
    TableCellEditor dateEditor = JDatePicker.createTableCellEditor(transportInvoicedDatePicker);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(7).setCellEditor(dateEditor);

// Transport invoice reference.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Transport invoice ref");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(8).setCellRenderer(renderer);
    TextField transportInvoiceReference = new TextField();
    transportInvoiceReference.setFont(transportInvoiceReference.getFont().deriveFont(11.0f));
    // clickCountToStart of 1 makes a single click start editing the reference, unlike the
    // double-click default for text editors.
    CellEditor editor = new CellEditor(transportInvoiceReference);
    editor.setClickCountToStart(1);
    editor.addKeyListener(
      new KeyAdapter()
        {
        public void keyPressed(KeyEvent ke)
          {
          lastKeyEvent = ke;
          // Tab moves from the invoice reference to the amount in column 9, and Shift+Tab moves
          // back to the date in column 7.
          if(ke != null && ke.getKeyChar() == '\t')
            {
            ke.consume();
            if(lastKeyEvent.isShiftDown())
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 7);
            else
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 9);
            lastKeyEvent = null;
            }
          }
        });
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(8).setCellEditor(editor);

// Transport invoice amount.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Transport invoice amount");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
    // The amount editor uses Params.amountFormat, the same format setValueAt and loadRecordSet use
    // for column 9 text.
    AmountField transportInvoiceAmount = new AmountField();
    transportInvoiceAmount.setAmountFormat(Params.amountFormat);
    transportInvoiceAmount.setFont(transportInvoiceAmount.getFont().deriveFont(11.0f));
    editor = new CellEditor(transportInvoiceAmount);
    editor.setClickCountToStart(1);
    editor.addKeyListener(
      new KeyAdapter()
        {
        public void keyPressed(KeyEvent ke)
          {
          lastKeyEvent = ke;
          // Tab moves from the amount to the credit reference in column 10, and Shift+Tab moves
          // back to the invoice reference in column 8.
          if(ke != null && ke.getKeyChar() == '\t')
            {
            ke.consume();
            if(lastKeyEvent.isShiftDown())
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 8);
            else
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 10);
            lastKeyEvent = null;
            }
          }
        });
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(9).setCellEditor(editor);

// Transport credit reference.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Transport credit ref");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(10).setCellRenderer(renderer);
    TextField transportCreditReference = new TextField();
    transportCreditReference.setFont(transportCreditReference.getFont().deriveFont(11.0f));
    editor = new CellEditor(transportCreditReference);
    editor.setClickCountToStart(1);
    editor.addKeyListener(
      new KeyAdapter()
        {
        public void keyPressed(KeyEvent ke)
          {
          lastKeyEvent = ke;
          // Tab moves from the credit reference to the approved box in column 11, and Shift+Tab
          // moves back to the amount in column 9.
          if(ke != null && ke.getKeyChar() == '\t')
            {
            ke.consume();
            if(lastKeyEvent.isShiftDown())
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 9);
            else
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 11);
            lastKeyEvent = null;
            }
          }
        });
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(10).setCellEditor(editor);

// Transport invoice approved.
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    checkBoxRenderer.setToolTipText("Transport invoice approved");
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(11).setCellRenderer(checkBoxRenderer);
    JCheckBox transportInvoiceApproved = new JCheckBox();
    transportInvoiceApproved.setHorizontalAlignment(SwingConstants.CENTER);
    CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(transportInvoiceApproved);
    checkBoxEditor.setClickCountToStart(1);
    checkBoxEditor.addKeyListener(
      new KeyAdapter()
        {
        public void keyPressed(KeyEvent ke)
          {
          lastKeyEvent = ke;
          // Tab wraps from the last editable column back to the date in column 7, closing the
          // loop, and Shift+Tab moves to column 10.
          if(ke != null && ke.getKeyChar() == '\t')
            {
            ke.consume();
            if(lastKeyEvent.isShiftDown())
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 10);
            else
              editCell(transferOrderDeliveryChargesTable.getSelectedRow(), 7);
            lastKeyEvent = null;
            }
          }
        });
    transferOrderDeliveryChargesTable.getColumnModel().getColumn(11).setCellEditor(checkBoxEditor);
    }

  // Table details.
  class TransferOrderDeliveryChargesModel
    extends AbstractTableModel
    {
    /**
     * Built by executeQuery and reused by every page load, so paging keeps the filter and sort in
     * force when find last ran, even if the filter widgets have changed since.
     */
    String query;
    String countQuery;
    ResultSet resultSet;
    /**
     * Two-line centred HTML header texts. Their order fixes the column indexes used by the row
     * vectors, renderers, editors and sort branches.
     */
    String[] columnNames =
      {
      "<html><div align=center><small>Transfer Order<br>Number</small></div></html>",
      "<html><div align=center><small>Placed</small></div></html>",
      "<html><div align=center><small>Delivery</small></div></html>",
      "<html><div align=center><small>Warehouse</small></div></html>",
      "<html><div align=center><small>Postcode</small></div></html>",
      "<html><div align=center><small>Total Cases</small></div></html>",
      "<html><div align=center><small>Distribution<br>Charge</small></div></html>",
      "<html><div align=center><small>Transport<br>Invoiced</small></div></html>",
      "<html><div align=center><small>Invoice Ref</small></div></html>",
      "<html><div align=center><small>Invoice<br>Amount</small></div></html>",
      "<html><div align=center><small>Credit Ref</small></div></html>",
      "<html><div align=center><small>Approved</small></div></html>" };
    /**
     * rows holds one 12-element Vector per displayed row. keys holds a one-element Vector with the
     * order's Long ID at the same index. modifiedRows holds Integer indexes of edited rows within
     * the current page.
     */
    Vector rows = new Vector();
    Vector keys = new Vector();
    Vector modifiedRows = new Vector();
    /**
     * Paging state: firstRecordSetRow is the 1-based number of the first shown record,
     * lastRecordSetRow the number of the last record loaded, numCurrentSetRows the size of the
     * current page, numRecordSetRows the page size, and numRecords the total count from
     * countQuery.
     */
    boolean endOfRecords = false;
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    int numRecords = 0;
    int numCurrentSetRows = 0;
    int numRecordSetRows = 200;

// Create model.
    public TransferOrderDeliveryChargesModel()
      {
      }

// Carry out a query to find items.
    public void executeQuery()
      throws Exception
      {
      // The select list order matters: loadRecordSet reads it by position, with ID at 1 and the 11
      // displayed database values at 2 to 12. The total cases column is computed separately for
      // each row.
      query =
        " select tblTransferOrder.ID, " +
        "        tblTransferOrder.TransferOrderNumber, " +
        "        tblTransferOrder.OrderPlacedDate, " +
        "        tblTransferOrder.DeliveredToWarehouseDate, " +
        "        tblWarehouse.Name, " +
        "        tblAddress.Postcode, " +
        "        tblTransferOrder.TransportCost, " +
        "        tblTransferOrder.TransportInvoicedDate, " +
        "        tblTransferOrder.TransportInvoiceReference, " +
        "        tblTransferOrder.TransportInvoiceAmount, " +
        "        tblTransferOrder.TransportCreditReference, " +
        "        tblTransferOrder.TransportInvoiceApproved " +
        "from	 (tblTransferOrder " +
        "         left join tblWarehouse on " +
        "    	    tblWarehouse.ID = tblTransferOrder.WarehouseID) " +
        "        left join tblAddress on " +
        "    	    tblAddress.ID = tblWarehouse.AddressID";
      // The count uses the same joins and, below, the same where clause, so numRecords agrees with
      // the rows the main query can return.
      countQuery =
        " select count(*) " +
        "from   (tblTransferOrder " +
        "        left join tblWarehouse on " +
        "    	   tblWarehouse.ID = tblTransferOrder.WarehouseID) " +
        "        left join tblAddress on " +
        "    	   tblAddress.ID = tblWarehouse.AddressID";

// Setup search clauses.
      String whereClause = " where tblTransferOrder.OrderPlacedDate >= '2016-01-01'";
      // Invoiced "Yes" keeps orders with a transport invoiced date, "No" keeps those without one,
      // and the blank entry adds nothing.
      if(invoicedFilter.getSelectedIndex() != 0)
        {
        if(invoicedFilter.getSelectedIndex() == booleanValue_YES)
          {
          if(whereClause == null)
            whereClause = " where tblTransferOrder.TransportInvoicedDate is not null";
          else
            whereClause += " and tblTransferOrder.TransportInvoicedDate is not null";
          }
        else if(invoicedFilter.getSelectedIndex() == booleanValue_NO)
          {
          if(whereClause == null)
            whereClause = " where tblTransferOrder.TransportInvoicedDate is null";
          else
            whereClause += " and tblTransferOrder.TransportInvoicedDate is null";
          }
        }
      // Approval is stored as 'T' or 'F', so "Yes" and "No" become equality tests on those
      // letters.
      if(approvedFilter.getSelectedIndex() != 0)
        {
        if(approvedFilter.getSelectedIndex() == booleanValue_YES)
          {
          if(whereClause == null)
            whereClause =
              " where   tblTransferOrder.TransportInvoiceApproved" + " = 'T'";
          else
            whereClause +=
              " and    tblTransferOrder.TransportInvoiceApproved" + " = 'T'";
          }
        else if(approvedFilter.getSelectedIndex() == booleanValue_NO)
          {
          if(whereClause == null)
            whereClause =
              " where   tblTransferOrder.TransportInvoiceApproved" + " = 'F'";
          else
            whereClause +=
              " and    tblTransferOrder.TransportInvoiceApproved" + " = 'F'";
          }
        }
      // A non-empty number is matched exactly, after StringManager.SQLStringFormat and single
      // quotes are applied.
      if(transferOrderNumberFilter.getText().equals("") == false)
        {
        if(whereClause == null)
          whereClause = " where tblTransferOrder.TransferOrderNumber = '"  + StringManager.SQLStringFormat(transferOrderNumberFilter.getText()) + "'";
        else
          whereClause += " and tblTransferOrder.TransferOrderNumber = '"  + StringManager.SQLStringFormat(transferOrderNumberFilter.getText()) + "'";
        }
      // Index 0 is the blank "any warehouse" entry. Otherwise the displayed name is mapped back to
      // its ID, and a name not found in the list maps to 0.
      if(warehouseNameFilter.getSelectedIndex() != 0)
        {
        if(whereClause == null)
          whereClause = " where tblTransferOrder.WarehouseID = " + getWarehouseID((String)warehouseNameFilter.getSelectedItem());
        else
         whereClause += " and tblTransferOrder.WarehouseID = " + getWarehouseID((String)warehouseNameFilter.getSelectedItem());
        }
      // The identical clause goes on both queries, so the page contents and the total in the label
      // use the same filter.
      if(whereClause != null)
        {
        query += whereClause;
        countQuery += whereClause;
        }

// Setup sorting clause.
      if(sortColumn == 0)
        query += " order by tblTransferOrder.TransferOrderNumber " + sortDirection;
      if(sortColumn == 1)
        query += " order by tblTransferOrder.OrderPlacedDate " + sortDirection;
      if(sortColumn == 2)
        query += " order by tblTransferOrder.DeliveredToWarehouseDate " + sortDirection;
      if(sortColumn == 3)
        query += " order by tblWarehouse.Name " + sortDirection;
      if(sortColumn == 4)
        query += " order by tblAddress.Postcode " + sortDirection;
      // Total cases in column 5 is calculated in loadRecordSet rather than selected, and no branch
      // here matches 5, so choosing that column adds no order by clause.
      if(sortColumn == 6)
        query += " order by tblTransferOrder.TransportCost " + sortDirection;
      if(sortColumn == 7)
        query += " order by tblTransferOrder.TransportInvoicedDate " + sortDirection;
      if(sortColumn == 8)
        query += " order by tblTransferOrder.TransportInvoiceReference " + sortDirection;
      if(sortColumn == 9)
        query += " order by tblTransferOrder.TransportInvoiceAmount " + sortDirection;
      if(sortColumn == 10)
        query += " order by tblTransferOrder.TransportCreditReference " + sortDirection;
      if(sortColumn == 11)
        query += " order by tblTransferOrder.TransportInvoiceApproved " + sortDirection;

// Get total number of matching records.
      try
        {
        // A failed count is reported but does not stop the page load; numRecords then keeps its
        // previous value.
        getNumRecords();
        }
      catch (Exception ex)
        {
        JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

// Get first set of matching records.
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

// Get number of records.
    public void getNumRecords()
      throws Exception
      {
      try
        {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if(resultSet.next())
          numRecords = resultSet.getInt(1);
        resultSet.close();
        }
      catch (SQLException ex)
        {
        // SQL errors are rethrown as plain Exceptions whose message carries the SQL state and
        // vendor error code; the same wrapping is used throughout the model.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

// Get next block of records.
    public void nextRecordSet()
      throws Exception
      {
      // Nothing happens once the last load reached the end of the results.
      if(endOfRecords)
        return;
      // If the saveModifications call on Params.navigation returns false, the current page and its
      // pending edits stay as they are.
      if(Params.navigation.saveModifications() == false)
        return;

      // Fresh vectors are needed because row indexes in modifiedRows refer to the page being
      // replaced.
      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();

// Run query.
      try
        {
        // The query is rerun from the start for every page, and the rows before the wanted page
        // are skipped with next() below.
        resultSet = Params.db_statement.executeQuery(query);
        }
      catch (SQLException ex)
        {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

// Scroll to required next set.
      if(lastRecordSetRow > 0)
        {
        firstRecordSetRow = 1;
        while(firstRecordSetRow <= lastRecordSetRow)
          {
          resultSet.next();
          firstRecordSetRow++;
          }
        }

// Load the required records.
      try
        {
        loadRecordSet();
        }
      catch (Exception e)
        {
        throw e;
        }

// Clear up.
      resultSet.close();
      }

// Get previous block of records.
    public void previousRecordSet()
      throws Exception
      {
      // On the first page there is nothing earlier to show.
      if(firstRecordSetRow == 1)
        return;
      if(Params.navigation.saveModifications() == false)
        return;

      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();

// Run query.
      try
        {
        resultSet = Params.db_statement.executeQuery(query);
        }
      catch (SQLException ex)
        {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

// Scroll to required previous set.
      if(firstRecordSetRow > 1)
        {
        endOfRecords = false;
        firstRecordSetRow = 1;
        // The skip target is lastRecordSetRow minus the current page size and one full page.
        // Example with 450 records on page three (401 to 450, 50 rows): 450 minus 250 gives 200,
        // so 200 rows are skipped, firstRecordSetRow becomes 201, lastRecordSetRow becomes 200,
        // and loading brings it back to 400. From page two (201 to 400) the target is 0, so
        // nothing is skipped and the page restarts at 1.
        while(firstRecordSetRow <= (lastRecordSetRow -(numCurrentSetRows + numRecordSetRows)))
          {
          resultSet.next();
          firstRecordSetRow++;
          }
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
        }

// Load the required records.
      try
        {
        loadRecordSet();
        }
      catch (Exception e)
        {
        throw e;
        }

// Clear up.
      resultSet.close();
      }

// Load the current set of records.
    private void loadRecordSet()
      throws Exception
      {
      // The Light fields are reused for every row to turn database dates and floats into display
      // text in the configured date and amount formats.
      LightDateField orderPlacedDate = new LightDateField();
      LightDateField deliveryDate = new LightDateField();
      LightDateField transportInvoicedDate = new LightDateField();
      orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      deliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightAmountField numberOfCases = new LightAmountField();
      LightAmountField distributionCharge = new LightAmountField();
      LightAmountField transportInvoiceAmount = new LightAmountField();
      distributionCharge.setAmountFormat(Params.amountFormat);
      transportInvoiceAmount.setAmountFormat(Params.amountFormat);

      // Reads up to numRecordSetRows rows from the current result set position, which
      // nextRecordSet or previousRecordSet has already moved to the start of the page.
      numCurrentSetRows = 0;
      for(int row = 0; row < numRecordSetRows; row++)
        {
// Load the next row.
        if(resultSet.next() == false)
          {
          endOfRecords = true;
          break;
          }

// Unpack details.
        long transferOrderID = resultSet.getLong(1);
        String transferOrderNumber = resultSet.getString(2);
        orderPlacedDate.setDate(resultSet.getDate(3));
        deliveryDate.setDate(resultSet.getDate(4));
        String warehouseName = resultSet.getString(5);
        String postcode = resultSet.getString(6);
        distributionCharge.setAmount(resultSet.getFloat(7));
        transportInvoicedDate.setDate(resultSet.getDate(8));
        String transportInvoiceReference = resultSet.getString(9);
        transportInvoiceAmount.setAmount(resultSet.getFloat(10));
        String transportCreditReference = resultSet.getString(11);
        String transportInvoiceApprovedStr = resultSet.getString(12);

        // Non-null text values are trimmed; null values are stored as null and show as blank
        // cells.
        if(transferOrderNumber != null)
          transferOrderNumber = transferOrderNumber.trim();
        if(warehouseName != null)
          warehouseName = warehouseName.trim();
        if(postcode != null)
          postcode = postcode.trim();
        if(transportInvoiceReference != null)
          transportInvoiceReference = transportInvoiceReference.trim();
        if(transportCreditReference != null)
          transportCreditReference = transportCreditReference.trim();
        // Only the exact value "T" counts as approved; null or any other text gives false.
        boolean transportInvoiceApproved = false;
        if(transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T"))
          transportInvoiceApproved = true;

// Calculate the total number of cases contained in the transfer order.
        numberOfCases.setAmount(0.0);
        String query2 =
          " select tblProduct.BottlesPerCase, " +
          "        tblTransferOrderItem.CasesTransferred, " +
          "        tblTransferOrderItem.BottlesTransferred " +
          "from   tblTransferOrderItem " +
          "       left join tblProduct on " +
          "    	tblProduct.ID = tblTransferOrderItem.ProductID " +
          "where  tblTransferOrderItem.TransferOrderID = " + transferOrderID;
        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
        while(resultSet2.next())
          {
          int bottlesPerCase = resultSet2.getInt(1);
          int casesTransferred = resultSet2.getInt(2);
          int bottlesTransferred = resultSet2.getInt(3);
          int totalBottles = casesTransferred * bottlesPerCase + bottlesTransferred;
          // Each item adds its bottles converted to cases. Example: 3 cases and 6 loose bottles at
          // 12 bottles per case give 42 bottles, which adds 3.5 cases. The division is in float,
          // so a per-case count of 0 yields infinity or NaN rather than an exception.
          numberOfCases.setAmount(numberOfCases.getAmount() + (float)totalBottles / (float)bottlesPerCase);
          }
        resultSet2.close();

// Add a row to the table.
        Vector newRow = new Vector();
        newRow.addElement(transferOrderNumber);
        newRow.addElement(orderPlacedDate.getText());
        newRow.addElement(deliveryDate.getText());
        newRow.addElement(warehouseName);
        newRow.addElement(postcode);
        newRow.addElement(numberOfCases.getText());
        newRow.addElement(distributionCharge.getText());
        // Column 7 holds null when the date field shows no text, otherwise the value of getTime on
        // the field's date, which DateRenderer formats and save casts back to java.util.Date.
        if(transportInvoicedDate.getText().equals(""))
          newRow.addElement(null);
        else
          newRow.addElement(transportInvoicedDate.getDate().getTime());
        newRow.addElement(transportInvoiceReference);
        newRow.addElement(transportInvoiceAmount.getText());
        newRow.addElement(transportCreditReference);
        newRow.addElement(new Boolean(transportInvoiceApproved));
        rows.addElement(newRow);

// Add a key to the table.
        Vector newKey = new Vector();
        newKey.addElement(new Long(transferOrderID));
        keys.addElement(newKey);

// Increment row counts.
        numCurrentSetRows++;
        lastRecordSetRow++;
        }
      // A full page may still be the last one, so one more row is read to check. Example: with
      // exactly 400 records, page two loads 200 rows, this next() finds nothing, and forward is
      // disabled.
      if(!endOfRecords && !resultSet.next())
        {
        endOfRecords = true;
        }
      try
        {
        // A null event reaches JTable as a full structure change, so it clears the selection and
        // rebuilds its columns; callers reapply sizes and cells afterwards.
        fireTableChanged(null);
        }
      catch(Exception e)
        {}

// Display the record number details.
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
      }

// Clear model.
    public void clear()
      {
      // Empties the page and the pending edit list without touching the paging counters or running
      // any query.
      rows = new Vector();
      keys = new Vector();
      modifiedRows = new Vector();
      try
        {
        fireTableChanged(null);
        }
      catch(Exception e)
        {}
      }

// Add a blank row.
    public void addRow(int rowId)
      {
      }

// Delete a row.
    public void deleteRow(int rowId)
      throws Exception
      {
      }

// Save modifications.
    public void save()
      throws Exception
      {
      // Writes one UPDATE per index in modifiedRows, using the current values in columns 7 to 11.
      // The two helper fields convert the date and amount into their database forms.
      String saveStatement = "";
      LightDateField transportInvoicedDate = new LightDateField();
      transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightAmountField transportInvoiceAmount = new LightAmountField();
      transportInvoiceAmount.setAmountFormat(Params.amountFormat);

      for(int row = 0; row < modifiedRows.size(); row++)
        {
// Unpack details.
        int rowId =((Integer)modifiedRows.elementAt(row)).intValue();
        transportInvoicedDate.setDate(((java.util.Date)getValueAt(rowId, 7)));
        String transportInvoiceReference = ((String)getValueAt(rowId, 8));
        try
          {
          // A parse failure here is ignored, and the field keeps whatever amount it last held.
          transportInvoiceAmount.setAmount((String)getValueAt(rowId, 9));
          }
        catch(Exception e)
          {}
        String transportCreditReference = ((String)getValueAt(rowId, 10));
        Boolean transportInvoiceApprovedVal =((Boolean)getValueAt(rowId, 11));
        // Non-null references are trimmed, passed through StringManager.SQLStringFormat and
        // quoted. A null reference is concatenated as the word null, which the database reads as
        // SQL NULL.
        if(transportInvoiceReference != null)
          transportInvoiceReference = "'" + StringManager.SQLStringFormat(transportInvoiceReference.trim()) + "'";
        if(transportCreditReference != null)
          transportCreditReference = "'" + StringManager.SQLStringFormat(transportCreditReference.trim()) + "'";
        // The Boolean from column 11 is unboxed and written as 'T' or 'F', the same letters
        // executeQuery filters on.
        String transportInvoiceApproved = "'F'";
        if(transportInvoiceApprovedVal)
          transportInvoiceApproved = "'T'";

// Save it to the database.
        try
          {
          // The row's database ID from the key vector picks the record to update.
          long transferOrderID =((Long)getKeyValueAt(rowId, 0)).longValue();
          saveStatement =
            " update tblTransferOrder " +
            "set    TransportInvoicedDate = " + transportInvoicedDate.getDBDate() + ", " +
            "       TransportInvoiceReference = " + transportInvoiceReference + ", " +
            "       TransportInvoiceAmount = " + transportInvoiceAmount.getAmount() + ", " +
            "       TransportCreditReference = " + transportCreditReference + ", " +
            "       TransportInvoiceApproved = " + transportInvoiceApproved + " " +
            "where  ID = " + transferOrderID;
          Params.db_statement.executeUpdate(saveStatement);
          }
        catch(SQLException ex)
          {
          // If an update fails, the rows before it have already been written and modifiedRows is
          // not cleared, so the next save repeats all of them.
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
          }
        }
      // Reached only when every update succeeded; modified() then reports false.
      modifiedRows = new Vector();
      }

// Return details.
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
     * Returns numRecords, the total number of matching records, not the page size.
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
      if(columnNames[column] != null)
        return columnNames[column];
      else
        return "";
      }
    /**
     * Column 7 reports Date and column 11 Boolean, matching the objects loadRecordSet stores
     * there; every other column holds display text.
     */
    public Class getColumnClass(int column)
      {
      if(column == 0) return String.class;
      if(column == 1) return String.class;
      if(column == 2) return String.class;
      if(column == 3) return String.class;
      if(column == 4) return String.class;
      if(column == 5) return String.class;
      if(column == 6) return String.class;
      if(column == 7) return java.util.Date.class;
      if(column == 8) return String.class;
      if(column == 9) return String.class;
      if(column == 10) return String.class;
      if(column == 11) return Boolean.class;
      return Object.class;
      }
    /**
     * Only the five transport invoice columns accept edits; the other columns change only through
     * transferOrderSaved, which calls setValueAt directly.
     */
    public boolean isCellEditable(int row, int column)
      {
      if(column == 7
      || column == 8
      || column == 9
      || column == 10
      || column == 11)
        return true;
      else
        return false;
      }
    /**
     * Rows are read from the current page only; an index outside it makes the Vector throw.
     */
    public Object getValueAt(int aRow, int aColumn)
      {
      Vector row = (Vector)rows.elementAt(aRow);
      return row.elementAt(aColumn);
      }
    public Object getKeyValueAt(int aRow, int aColumn)
      {
      Vector key = (Vector)keys.elementAt(aRow);
      return key.elementAt(aColumn);
      }

// Set details.
    public void setValueAt(Object value, int row, int column)
      {
// Mark table as modified.
      if(modifiedRows.indexOf(new Integer(row)) < 0)
          modifiedRows.addElement(new Integer(row));

// Save new value.
      if(column == 9)
        {
        // Amount text is parsed with Params.amountFormat and replaced by its formatted text, so
        // column 9 always holds display form. On a parse error the message is shown and nothing is
        // stored, though the row index has already been recorded above.
        LightAmountField amount = new LightAmountField();
        amount.setAmountFormat(Params.amountFormat);

        try
          {
          amount.setAmount((String)value);
          value = amount.getText();
          }
        catch(Exception ex)
          {
          JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
          return;
          }
        }
      // Every call, including those from transferOrderSaved, has already recorded the row index,
      // so modified() stays true until save. fireTableCellUpdated repaints just this cell without
      // rebuilding the columns.
      Vector dataRow =(Vector)rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
      }
    /**
     * Replaces the key value stored for a row; column 0 is the only key column loadRecordSet
     * fills.
     */
    public void setKeyValueAt(Object value, int row, int column)
      {
// Save new value.
      Vector keyRow =(Vector)keys.elementAt(row);
      keyRow.setElementAt(value, column);
      }
    /**
     * True while any row index is waiting to be saved.
     */
    public boolean modified()
      {
      if(modifiedRows.isEmpty())
        return false;
      else
        return true;
      }
    }

  /**
   * Renders column 7 dates with DateFormat.getDateInstance, the default-locale date style, created
   * on first use. A null value shows as blank. Text is aligned to the top of the cell.
   */
  class DateRenderer
    extends DefaultTableCellRenderer
    {
    DateFormat formatter;
    public DateRenderer()
      {
      this.setVerticalAlignment(SwingConstants.TOP);
      }

    public void setValue(Object value)
      {
      if(formatter == null)
        {
        formatter = DateFormat.getDateInstance();
        }
      setText((value == null) ? "" : formatter.format(value));
      }
    }

  /**
   * Moves the scroll pane's viewport so the given row's top-left corner sits at the top of the
   * visible area, then repaints the frame.
   */
  private void scrollRowToVisible(int row)
    {
// Get the viewport.
    JViewport viewport = transferOrderDeliveryChargesTableScrollPane.getViewport();

// Move the viewport.
    Rectangle rect = transferOrderDeliveryChargesTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
    }

  /**
   * Starts editing a cell later on the event queue, so the current key event and the previous
   * editor finish before the new edit begins. Focus goes to the table first and then to the editor
   * component. The cast in the final branch relies on the column 8 to 10 editors being
   * DefaultCellEditor instances.
   */
  private void editCell(final int row, final int column)
    {
    EventQueue.invokeLater(new Runnable()
      {
      public void run()
        {
      // Load the cell.
        transferOrderDeliveryChargesTable.editCellAt(row, column);
      // Move focus to the cell's editor component.
        transferOrderDeliveryChargesTable.requestFocus();
        if(column == 7)
          transportInvoicedDatePicker.requestFocus();
        else if(column == 11)
          ((CheckBoxCellEditor)transferOrderDeliveryChargesTable.getCellEditor(row, column)).getComponent().requestFocus();
        else
          ((DefaultCellEditor)transferOrderDeliveryChargesTable.getCellEditor(row, column)).getComponent().requestFocus();
        }
      });
    }

  /**
   * Looks the ID up in warehouseIDs and returns the name at the same index, or null when the ID is
   * not listed.
   */
  private String getWarehouseName(int warehouseID)
    {
    String warehouseName = null;
    int i;

    i = warehouseIDs.indexOf(new Integer(warehouseID));
    if(i >= 0)
      warehouseName =(String)warehouseNames.elementAt(i);
    return warehouseName;
    }

  /**
   * Looks the name up in warehouseNames and returns the ID at the same index. An unknown name
   * gives 0, the same ID as the blank entry.
   */
  private int getWarehouseID(String warehouseName)
    {
    Integer warehouseID = new Integer(0);
    int i;

    i = warehouseNames.indexOf(warehouseName);
    if(i >= 0)
      warehouseID =(Integer)warehouseIDs.elementAt(i);
    return warehouseID.intValue();
    }

  /**
   * Reloads the warehouse lists from the database in name order. Index 0 is reset to ID 0 with an
   * empty name, matching the filter's "any" entry. Address columns are read but not kept.
   */
  private void getWarehouses()
    throws Exception
    {
// Clear existing warehouse details.
    warehouseIDs.removeAllElements();
    warehouseNames.removeAllElements();
    warehouseIDs.addElement(new Integer(0));
    warehouseNames.addElement("");

    String query =
      " select tblWarehouse.ID, " +
      "        tblWarehouse.Name, " +
      "        tblAddress.Line1, " +
      "        tblAddress.Line2, " +
      "        tblAddress.Line3, " +
      "        tblAddress.Town, " +
      "        tblAddress.County, " +
      "        tblAddress.Postcode, " +
      "        tblAddress.Country " +
      "from   tblWarehouse " +
      "       left join tblAddress on " +
      "    	tblAddress.ID = tblWarehouse.AddressID " +
      "order by tblWarehouse.Name";
    try
      {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while(resultSet.next())
        {
        int warehouseID = resultSet.getInt(1);
        String warehouseName = resultSet.getString(2);
        resultSet.getString(3);
        resultSet.getString(4);
        resultSet.getString(5);
        resultSet.getString(6);
        resultSet.getString(7);
        resultSet.getString(8);
        resultSet.getString(9);

        // Warehouses with a null name are skipped as a pair, so the two lists stay aligned index
        // for index.
        if(warehouseName != null)
          {
          warehouseIDs.addElement(new Integer(warehouseID));
          warehouseNames.addElement(warehouseName.trim());
          }
        }
      resultSet.close();
      }
    catch (SQLException ex)
      {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

// Set warehouse filter list.
    String currValue = (String)warehouseNameFilter.getSelectedItem();
    warehouseNameFilter.setDataList(warehouseNames);
    if(currValue != null)
      warehouseNameFilter.setSelectedItem(currValue);
    warehouseNameFilter.setPreferredSize(new Dimension(350, 20));
    }

  /**
   * Opens the details dialog for a row of the current page. A row of -1 from an empty selection is
   * treated as row 0. Previous and next are disabled at the page's first and last row, because the
   * dialog can only step within the loaded page.
   */
  private void transferOrderDetails(int rowID)
    throws Exception
    {
    if(rowID < 0)
      rowID = 0;
    long transferOrderID =((Long)transferOrderDeliveryChargesModel.getKeyValueAt(rowID, 0)).longValue();
    boolean enablePrevious = true;
    boolean enableNext = true;
    if(rowID == 0)
      enablePrevious = false;
    if(rowID ==(transferOrderDeliveryChargesModel.getRowCount() - 1))
      enableNext = false;

// Display transfer order dialog.
    try
      {
      TransferOrderDetails transferOrderDetails = new TransferOrderDetails(this);
      transferOrderDetails.find(rowID, transferOrderID, enablePrevious, enableNext);
      }
    catch(Exception e)
      {
      throw e;
      }
    }

// Called back by the transfer order details when the details have been saved.
  public void transferOrderSaved(Integer rowId, Long transferOrderID, String transferOrderNumber, String orderPlacedDate, String oldWarehouse, String newWarehouse, Boolean transmittedToLCB, String landedAtWarehouseDate) throws Exception
    {
    // Called after the details dialog saves. It reloads the row's other columns by ID, using the
    // same case calculation as loadRecordSet, while the number and placed date come from the
    // arguments. If the ID no longer matches any record, the table row is left unchanged.
    LightDateField deliveryDate = new LightDateField();
    LightDateField transportInvoicedDate = new LightDateField();
    deliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    LightAmountField numberOfCases = new LightAmountField();
    LightAmountField distributionCharge = new LightAmountField();
    LightAmountField transportInvoiceAmount = new LightAmountField();
    distributionCharge.setAmountFormat(Params.amountFormat);
    transportInvoiceAmount.setAmountFormat(Params.amountFormat);

// Reload details from the database.
    String query =
      " select tblTransferOrder.DeliveredToWarehouseDate, " +
      "        tblWarehouse.Name, " +
      "        tblAddress.Postcode, " +
      "        tblTransferOrder.TransportCost, " +
      "        tblTransferOrder.TransportInvoicedDate, " +
      "        tblTransferOrder.TransportInvoiceReference, " +
      "        tblTransferOrder.TransportInvoiceAmount, " +
      "        tblTransferOrder.TransportCreditReference, " +
      "        tblTransferOrder.TransportInvoiceApproved " +
      "from	 (tblTransferOrder " +
      "         left join tblWarehouse on " +
      "    	    tblWarehouse.ID = tblTransferOrder.WarehouseID) " +
      "        left join tblAddress on " +
      "    	    tblAddress.ID = tblWarehouse.AddressID " +
      "where  tblTransferOrder.ID = " + transferOrderID;
    try
      {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
        {
// Unpack details.
        deliveryDate.setDate(resultSet.getDate(1));
        String warehouseName = resultSet.getString(2);
        String postcode = resultSet.getString(3);
        distributionCharge.setAmount(resultSet.getFloat(4));
        transportInvoicedDate.setDate(resultSet.getDate(5));
        String transportInvoiceReference = resultSet.getString(6);
        transportInvoiceAmount.setAmount(resultSet.getFloat(7));
        String transportCreditReference = resultSet.getString(8);
        String transportInvoiceApprovedStr = resultSet.getString(9);

        if(warehouseName != null)
          warehouseName = warehouseName.trim();
        if(postcode != null)
          postcode = postcode.trim();
        if(transportInvoiceReference != null)
          transportInvoiceReference = transportInvoiceReference.trim();
        if(transportCreditReference != null)
          transportCreditReference = transportCreditReference.trim();
        boolean transportInvoiceApproved = false;
        if(transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T"))
          transportInvoiceApproved = true;

// Calculate the total number of cases contained in the transfer order.
        numberOfCases.setAmount(0.0);
        String query2 =
          " select tblProduct.BottlesPerCase, " +
          "        tblTransferOrderItem.CasesTransferred, " +
          "        tblTransferOrderItem.BottlesTransferred " +
          "from   tblTransferOrderItem " +
          "       left join tblProduct on " +
          "    	tblProduct.ID = tblTransferOrderItem.ProductID " +
          "where  tblTransferOrderItem.TransferOrderID = " + transferOrderID;
        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
        while(resultSet2.next())
          {
          int bottlesPerCase = resultSet2.getInt(1);
          int casesTransferred = resultSet2.getInt(2);
          int bottlesTransferred = resultSet2.getInt(3);
          int totalBottles = casesTransferred * bottlesPerCase + bottlesTransferred;
          numberOfCases.setAmount(numberOfCases.getAmount() + (float)totalBottles / (float)bottlesPerCase);
          }
        resultSet2.close();

// Save the details to the table.
        transferOrderDeliveryChargesModel.setValueAt(transferOrderNumber, rowId.intValue(), 0);
        transferOrderDeliveryChargesModel.setValueAt(orderPlacedDate, rowId.intValue(), 1);
        transferOrderDeliveryChargesModel.setValueAt(deliveryDate.getText(), rowId.intValue(), 2);
        transferOrderDeliveryChargesModel.setValueAt(warehouseName, rowId.intValue(), 3);
        transferOrderDeliveryChargesModel.setValueAt(postcode, rowId.intValue(), 4);
        transferOrderDeliveryChargesModel.setValueAt(numberOfCases.getText(), rowId.intValue(), 5);
        transferOrderDeliveryChargesModel.setValueAt(distributionCharge.getText(), rowId.intValue(), 6);
        if(transportInvoicedDate.getText().equals(""))
          transferOrderDeliveryChargesModel.setValueAt(null, rowId.intValue(), 7);
        else
          transferOrderDeliveryChargesModel.setValueAt(transportInvoicedDate.getDate().getTime(), rowId.intValue(), 7);
        transferOrderDeliveryChargesModel.setValueAt(transportInvoiceReference, rowId.intValue(), 8);
        transferOrderDeliveryChargesModel.setValueAt(transportInvoiceAmount.getText(), rowId.intValue(), 9);
        transferOrderDeliveryChargesModel.setValueAt(transportCreditReference, rowId.intValue(), 10);
        transferOrderDeliveryChargesModel.setValueAt(new Boolean(transportInvoiceApproved), rowId.intValue(), 11);
        }
      resultSet.close();
      }
    catch (SQLException ex)
      {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

  /**
   * Steps the dialog back one row within the current page and moves the table selection with it.
   * It relies on the dialog's previous control being disabled at row 0 (the flag passed to find),
   * since a row of -1 would make addRowSelectionInterval throw.
   */
  public void previousRecord(TransferOrderDetails details, Integer rowIdParam)
    throws Exception
    {
// Move to the previous record.
    int rowId = rowIdParam.intValue() - 1;
    transferOrderDeliveryChargesTable.clearSelection();
    transferOrderDeliveryChargesTable.addRowSelectionInterval(rowId, rowId);
    long transferOrderID =((Long)transferOrderDeliveryChargesModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enablePrevious = true;
    if(rowId == 0)
      enablePrevious = false;

// Tell the dialog about the new details.
    details.find(rowId, transferOrderID, enablePrevious, true);
    }

  /**
   * Steps the dialog forward one row within the current page. It depends on next being disabled on
   * the last row, and passes that flag on when the new row is the last one.
   */
  public void nextRecord(TransferOrderDetails details, Integer rowIdParam)
    throws Exception
    {
// Move to the next record.
    int rowId = rowIdParam.intValue() + 1;
    transferOrderDeliveryChargesTable.clearSelection();
    transferOrderDeliveryChargesTable.addRowSelectionInterval(rowId, rowId);
    long transferOrderID =((Long)transferOrderDeliveryChargesModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enableNext = true;
    if(rowId ==(transferOrderDeliveryChargesModel.getRowCount() - 1))
      enableNext = false;

// Tell the dialog about the next record.
    details.find(rowId, transferOrderID, true, enableNext);
    }

  /**
   * Needed once before use: fills the warehouse list and runs the first find. A failed warehouse
   * load is reported, but the table is still loaded.
   */
  public void init()
    {
// Setup the table.
    transferOrderNumberFilter.setFormatStyle((byte)0);

// Setup warehouses.
    try
      {
      getWarehouses();
      }
    catch(Exception ex)
      {
      JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }

// Load the table for the first time.
    find();
    }

  /**
   * Resets every filter to its empty or "any" state without running a query.
   */
  public void clearFilter()
    {
    invoicedFilter.setSelectedIndex(0);
    approvedFilter.setSelectedIndex(0);
    transferOrderNumberFilter.setText("");
    warehouseNameFilter.setSelectedIndex(0);
    }

  /**
   * Empties the filters and the table, reapplies column setup after the model's structure change,
   * and hides the navigation controls.
   */
  public void clear()
    {
    clearFilter();
    transferOrderDeliveryChargesModel.clear();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
    }

  /**
   * Reruns the query with the current filters and sort, showing wait cursors on the frame, panel
   * and header meanwhile. Query errors are reported, and the column setup is then reapplied
   * whatever the outcome.
   */
  public void find()
    {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    transferOrderDeliveryChargesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
      {
      transferOrderDeliveryChargesModel.executeQuery();
      }
    catch(Exception e)
      {
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }
    setColumnSizes();
    setColumnCells();

// Setup selection of first item.
    if(transferOrderDeliveryChargesModel.getRowCount() < 1)
      {
      transferOrderDeliveryChargesModel.clear();
      transferOrderDeliveryChargesModel.clear();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      Params.navigation.setStatus("No matching entries found");
      }
    else
      {
      // On a fresh search the first row is selected and focused and back is disabled, since the
      // page starts at record 1. Forward is enabled only when more records remain.
      transferOrderDeliveryChargesTable.addRowSelectionInterval(0, 0);
      transferOrderDeliveryChargesTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateBack.setEnabled(false);
      if(!transferOrderDeliveryChargesModel.getEndOfRecords())
        navigateForward.setEnabled(true);
      }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    this.setCursor(Cursor.getDefaultCursor());
    transferOrderDeliveryChargesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

  public void add()
    {
// Do nothing.
    }

  /**
   * Any edit in progress is committed first so its value reaches the model before modifiedRows is
   * read. The check box editor is stopped through its own class, and any other editor still active
   * is stopped through the table.
   */
  public void save()
    throws Exception
    {
// If a cell is being edited then enter it into the table model.
    if(transferOrderDeliveryChargesTable.isEditing())
      {
      if(transferOrderDeliveryChargesTable.getCellEditor() instanceof CheckBoxCellEditor)
        ((CheckBoxCellEditor)transferOrderDeliveryChargesTable.getCellEditor()).stopCellEditing();
      if(transferOrderDeliveryChargesTable.isEditing())
        transferOrderDeliveryChargesTable.getCellEditor().stopCellEditing();
      }

// Save the details.
    try
      {
      transferOrderDeliveryChargesModel.save();
      }
    catch(Exception e)
      {
      throw e;
      }
    // Column setup is reapplied once the model save has completed.
    setColumnSizes();
    setColumnCells();
    }

  public void delete()
    throws Exception
    {
// Do nothing.
    }

  /**
   * True while the table has rows with unsaved edits.
   */
  public boolean modified()
    {
    return transferOrderDeliveryChargesModel.modified();
    }

  /**
   * Returns keyboard focus to this panel once the details dialog closes.
   */
  public void dialogClosed()
    {
    this.requestFocus();
    }
  }
