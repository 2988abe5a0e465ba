/*
 * Shows point-of-sale orders from the database in a Swing table that can be sorted and paged 200
 * rows at a time. A search runs through posOrderSearch, which has the inner model build its SQL
 * from the shared whereClause, sortColumn and sortDirection fields, count the matches and load the
 * first page. The back and forward buttons reload neighbouring pages. A double-click or Enter
 * opens POSOrderDetails, which calls back into previousRecord, nextRecord, posOrderAdded and
 * posOrderSaved. Each time the model fires a full table change, JTable rebuilds its columns, so
 * widths and renderers are applied again after every reload.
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

/**
 * Panel with the order grid in the centre and a navigation strip below it; it also serves as the
 * callback target for the order detail and search dialogs.
 */
class POSOrders extends JPanel implements KeyListener {
  /**
   * The table model is created first because the table and its scroll pane are built from it in
   * the next two field initialisers.
   */
  private POSOrdersModel         posOrdersModel            = new POSOrdersModel();
  private JTable                 posOrdersTable            = new JTable(posOrdersModel);
  private JScrollPane            posOrdersTableScrollPane  = new JScrollPane(posOrdersTable);
  private JButton                navigateBack, navigateForward;
  private JLabel                 navigateLabel             = new JLabel();
  private POSOrderSearchDetails  posOrderSearchDetails;
  /**
   * SQL text appended verbatim to both the row query and the count query; null means no filter.
   */
  private String                 whereClause               = null;
  /**
   * Model column index the row query is ordered by; 1 starts the list ordered by placed date,
   * newest first with the default direction.
   */
  private int                    sortColumn                = 1;
  /**
   * Appended straight into the order-by clause, so it only ever holds "asc" or "desc".
   */
  private String                 sortDirection             = "desc";
  private KeyEvent               lastKeyEvent;
  /**
   * Lowest selected row index, updated by the selection listener; it is -1 once the selection is
   * empty.
   */
  private int                    selectedRow               = 0;
  /**
   * Value selectedRow held before the latest selection change, which the Enter handlers use to
   * open the row that was current before JTable moved the selection.
   */
  private int                    previousSelectedRow       = 0;

  /**
   * The table must be set up before the navigation panel, because the button handlers built there
   * reuse the table's column setup methods.
   */
  POSOrders ( ) {
    resultsTable ();
    JPanel navigationPanel = setupNavigationPanel ();
    setLayout ( new BorderLayout ( 0, 10 ) );
    add ( posOrdersTableScrollPane, BorderLayout.CENTER );
    add ( navigationPanel, BorderLayout.SOUTH );
    setBorder ( new EmptyBorder ( 10, 5, 5, 5 ) );
  }

  /**
   * Sizes the table, applies column widths and renderers, and wires header clicks to sorting and
   * row clicks or Enter to opening the order.
   */
  private void resultsTable ( ) { // Setup the results table
    posOrdersTable.setPreferredScrollableViewportSize ( new Dimension ( 730, 165 ) );
    posOrdersTableScrollPane.setPreferredSize ( new Dimension ( 740, 220 ) );
    setColumnSizes ();
    setColumnCells ();
    posOrdersTable.setShowHorizontalLines ( false );
    // Double height leaves room for the two-line warehouse and customer cells drawn by the
    // multi-line renderer.
    posOrdersTable.setRowHeight ( posOrdersTable.getRowHeight () * 2 );
    JTableHeader th = posOrdersTable.getTableHeader ();
    // Clicking a header re-runs the whole database query with a new order-by instead of sorting
    // only the rows on screen, so the order spans every page.
    th.addMouseListener ( new MouseAdapter () {
      @Override
      public void mouseClicked ( MouseEvent e ) {
        TableColumnModel columnModel = posOrdersTable.getColumnModel ();
        // getColumnIndexAtX gives -1 when the click lies right of the last column, and the model
        // conversion passes that -1 through, so the check below ignores such clicks.
        int viewColumn = columnModel.getColumnIndexAtX ( e.getX () );
        int column = posOrdersTable.convertColumnIndexToModel ( viewColumn );
        if ( e.getClickCount () == 1 && column != -1 ) {
          // The same column flips the direction; a new column always starts ascending. For
          // example, with the default column 1 "desc", clicking Placed gives "asc", and clicking
          // Warehouse then gives column 2 "asc".
          if ( column == sortColumn ) {
            if ( sortDirection.equals ( "asc" ) ) {
              sortDirection = "desc";
            } else {
              sortDirection = "asc";
            }
          } else {
            sortDirection = "asc";
          }
          sortColumn = column;
          posOrderSearch ();
        }
      }
    } );
    // Keeps the current and previous selected rows so the open handlers know which row the user
    // meant.
    posOrdersTable.getSelectionModel ().addListSelectionListener ( new ListSelectionListener () {
      @Override
      public void valueChanged ( ListSelectionEvent e ) {
        previousSelectedRow = selectedRow;
        selectedRow = ( ( ListSelectionModel ) e.getSource () ).getMinSelectionIndex ();
      }
    } );
    // A double-click opens the detail dialog for the row selected by the first click of the pair.
    posOrdersTable.addMouseListener ( new MouseAdapter () {
      @Override
      public void mouseClicked ( MouseEvent e ) {
        if ( e.getClickCount () == 2 ) {
          try {
            posOrdersTable.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            // The wait cursor is only put back on success; on an exception the message dialog is
            // shown instead.
            posOrderDetails ( selectedRow );
            posOrdersTable.setCursor ( Cursor.getDefaultCursor () );
          } catch ( Exception ex ) {
            JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } );
    // By default JTable's Enter binding moves the selection down one row before keyTyped arrives,
    // so the row current at the key press is previousSelectedRow.
    posOrdersTable.addKeyListener ( new KeyAdapter () {
      @Override
      public void keyTyped ( KeyEvent ke ) {
        if ( ke.getKeyChar () == '\n' ) {
          try {
            posOrdersTable.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            posOrderDetails ( previousSelectedRow );
            posOrdersTable.setCursor ( Cursor.getDefaultCursor () );
          } catch ( Exception ex ) {
            JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } );
  }

  /**
   * Builds the bottom strip: a record-range label on the left and back and forward page buttons on
   * the right, both disabled until a search loads rows.
   */
  private JPanel setupNavigationPanel ( ) { // Setup the navigation panel
    navigateBack = new JButton ( Images.backIcon );
    navigateForward = new JButton ( Images.forwardIcon );
    navigateBack.setToolTipText ( "Previous group of records" );
    navigateForward.setToolTipText ( "Next group of records" );
    navigateBack.setPreferredSize ( new Dimension ( 22, 22 ) );
    navigateForward.setPreferredSize ( new Dimension ( 22, 22 ) );
    navigateBack.setEnabled ( false );
    navigateForward.setEnabled ( false );
    navigateLabel.setFont ( navigateLabel.getFont ().deriveFont ( Font.PLAIN ) );
    navigateLabel.setForeground ( Color.black );
    // Loads the page before the current one, then restores the table layout and button states.
    navigateBack.addActionListener ( new ActionListener () {
      @Override
      public void actionPerformed ( ActionEvent ae ) {
        try {
          navigateBack.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
          posOrdersModel.previousRecordSet ();
          navigateBack.setCursor ( Cursor.getDefaultCursor () );
          // previousRecordSet fires a full table change that makes JTable recreate its columns, so
          // widths and renderers are applied again here.
          setColumnSizes ();
          setColumnCells ();
          // The reload clears the selection, so the first row of the new page is selected again
          // for keyboard use.
          posOrdersTable.addRowSelectionInterval ( 0, 0 );
          posOrdersTable.requestFocus ();
          // firstRecordSetRow is the 1-based position of the page's first row; it is 1 only on the
          // first page. After going forward from rows 1 to 200, it is 201 and Back becomes
          // enabled.
          if ( posOrdersModel.getFirstRecordSetRow () == 1 ) {
            navigateBack.setEnabled ( false );
          } else {
            navigateBack.setEnabled ( true );
          }
          if ( posOrdersModel.getEndOfRecords () ) {
            navigateForward.setEnabled ( false );
          } else {
            navigateForward.setEnabled ( true );
          }
        } catch ( Exception e ) {
          JOptionPane.showMessageDialog ( Params.frame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
        }
      }
    } );
    // Mirror of the back handler, loading the following page instead.
    navigateForward.addActionListener ( new ActionListener () {
      @Override
      public void actionPerformed ( ActionEvent ae ) {
        try {
          navigateForward.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
          posOrdersModel.nextRecordSet ();
          navigateForward.setCursor ( Cursor.getDefaultCursor () );
          setColumnSizes ();
          setColumnCells ();
          posOrdersTable.addRowSelectionInterval ( 0, 0 );
          posOrdersTable.requestFocus ();
          if ( posOrdersModel.getFirstRecordSetRow () == 1 ) {
            navigateBack.setEnabled ( false );
          } else {
            navigateBack.setEnabled ( true );
          }
          if ( posOrdersModel.getEndOfRecords () ) {
            navigateForward.setEnabled ( false );
          } else {
            navigateForward.setEnabled ( true );
          }
        } catch ( Exception e ) {
          JOptionPane.showMessageDialog ( Params.frame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
        }
      }
    } );
    JPanel navLabelPanel = new JPanel ();
    navLabelPanel.setLayout ( new FlowLayout ( FlowLayout.LEFT, 0, 0 ) );
    navLabelPanel.add ( navigateLabel );
    JPanel navButtonPanel = new JPanel ();
    navButtonPanel.setLayout ( new FlowLayout ( FlowLayout.RIGHT, 0, 0 ) );
    navButtonPanel.add ( navigateBack );
    navButtonPanel.add ( navigateForward );
    JPanel navPanel = new JPanel ();
    // A grid with two columns splits the strip into equal halves for the label and the buttons.
    navPanel.setLayout ( new GridLayout ( 0, 2, 0, 0 ) );
    navPanel.add ( navLabelPanel );
    navPanel.add ( navButtonPanel );
    return navPanel;
  }

  /**
   * Must run after every full model change, because JTable rebuilds its column objects and drops
   * these widths.
   */
  private void setColumnSizes ( ) {
    // Set initial column preferred widths
    TableColumn column = null;
    column = posOrdersTable.getColumnModel ().getColumn ( 0 ); // Number
    column.setPreferredWidth ( 50 );
    column = posOrdersTable.getColumnModel ().getColumn ( 1 ); // Placed
    column.setPreferredWidth ( 60 );
    column = posOrdersTable.getColumnModel ().getColumn ( 2 ); // Warehouse
    column.setPreferredWidth ( 200 );
    column = posOrdersTable.getColumnModel ().getColumn ( 3 ); // Customer
    column.setPreferredWidth ( 300 );
    column = posOrdersTable.getColumnModel ().getColumn ( 4 ); // On hold
    column.setPreferredWidth ( 40 );
    column = posOrdersTable.getColumnModel ().getColumn ( 5 ); // Picked
    column.setPreferredWidth ( 40 );
    column = posOrdersTable.getColumnModel ().getColumn ( 6 ); // Dispatched
    column.setPreferredWidth ( 40 );
    // Set column label height
    JTableHeader header = posOrdersTable.getTableHeader ();
    // A taller header fits the HTML column titles from the model.
    header.setPreferredSize ( new Dimension ( header.getWidth (), 32 ) );
  }

  /**
   * Installs a renderer on all seven columns and multi-line editors on warehouse and customer, the
   * only editable columns; like the widths, this is repeated after every model reload.
   */
  private void setColumnCells ( ) { // Set column renderers
    TableCellRenderer headerRenderer = null;
    headerRenderer = posOrdersTable.getTableHeader ().getDefaultRenderer ();
    // The tooltip and centring are applied only when the header's default renderer is a
    // DefaultTableCellRenderer; other look-and-feel renderers are left alone.
    if ( headerRenderer instanceof DefaultTableCellRenderer ) {
      ( ( DefaultTableCellRenderer ) headerRenderer ).setToolTipText ( "POS Orders" );
      ( ( DefaultTableCellRenderer ) headerRenderer ).setHorizontalAlignment ( DefaultTableCellRenderer.CENTER );
    }
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer ();
    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer ();
    MultiLineCellEditor editor = null;
    renderer = new MyDefaultCellRenderer (); // POS order number
    renderer.setToolTipText ( "POS order number" );
    renderer.setHorizontalAlignment ( DefaultTableCellRenderer.CENTER );
    posOrdersTable.getColumnModel ().getColumn ( 0 ).setCellRenderer ( renderer );
    renderer = new MyDefaultCellRenderer (); // Order placed date
    renderer.setToolTipText ( "Order placed date" );
    renderer.setHorizontalAlignment ( DefaultTableCellRenderer.CENTER );
    posOrdersTable.getColumnModel ().getColumn ( 1 ).setCellRenderer ( renderer );
    // Warehouse names may span two lines, which the doubled row height leaves room for.
    multiLineRenderer = new MultiLineCellRenderer ( false, false ); // Warehouse
    multiLineRenderer.setToolTipText ( "Warehouse" );
    posOrdersTable.getColumnModel ().getColumn ( 2 ).setCellRenderer ( multiLineRenderer );
    // The editor takes the frame as its owner; while it is active it would receive clicks and
    // keys, so it has its own listeners that open the order detail like the table's.
    editor = new MultiLineCellEditor ( Params.frame, "Warehouse Name", false, false );
    editor.addMouseListener ( new MouseAdapter () {
      @Override
      public void mouseClicked ( MouseEvent e ) {
        if ( e.getClickCount () == 2 ) {
          try {
            posOrdersTable.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            posOrderDetails ( selectedRow );
            posOrdersTable.setCursor ( Cursor.getDefaultCursor () );
          } catch ( Exception ex ) {
            JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } );
    // Same Enter rule as the table listener: the selection has already moved, so the previous row
    // is opened.
    editor.addKeyListener ( new KeyAdapter () {
      @Override
      public void keyTyped ( KeyEvent ke ) {
        if ( ke.getKeyChar () == '\n' ) {
          try {
            posOrdersTable.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            posOrderDetails ( previousSelectedRow );
            posOrdersTable.setCursor ( Cursor.getDefaultCursor () );
          } catch ( Exception ex ) {
            JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } );
    posOrdersTable.getColumnModel ().getColumn ( 2 ).setCellEditor ( editor );
    multiLineRenderer = new MultiLineCellRenderer ( false, false ); // Customer
    multiLineRenderer.setToolTipText ( "Customer" );
    posOrdersTable.getColumnModel ().getColumn ( 3 ).setCellRenderer ( multiLineRenderer );
    editor = new MultiLineCellEditor ( Params.frame, "Customer Name", false, false );
    editor.addMouseListener ( new MouseAdapter () {
      @Override
      public void mouseClicked ( MouseEvent e ) {
        if ( e.getClickCount () == 2 ) {
          try {
            posOrdersTable.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            posOrderDetails ( selectedRow );
            posOrdersTable.setCursor ( Cursor.getDefaultCursor () );
          } catch ( Exception ex ) {
            JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } );
    editor.addKeyListener ( new KeyAdapter () {
      @Override
      public void keyTyped ( KeyEvent ke ) {
        if ( ke.getKeyChar () == '\n' ) {
          try {
            posOrdersTable.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            posOrderDetails ( previousSelectedRow );
            posOrdersTable.setCursor ( Cursor.getDefaultCursor () );
          } catch ( Exception ex ) {
            JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } );
    posOrdersTable.getColumnModel ().getColumn ( 3 ).setCellEditor ( editor );
    // Each flag column gets its own CheckBoxRenderer instance so each can carry its own tooltip.
    CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer (); // On hold
    checBoxRenderer.setToolTipText ( "On hold" );
    posOrdersTable.getColumnModel ().getColumn ( 4 ).setCellRenderer ( checBoxRenderer );
    checBoxRenderer = new CheckBoxRenderer (); // Picked
    checBoxRenderer.setToolTipText ( "Picked" );
    posOrdersTable.getColumnModel ().getColumn ( 5 ).setCellRenderer ( checBoxRenderer );
    checBoxRenderer = new CheckBoxRenderer (); // Dispatched
    checBoxRenderer.setToolTipText ( "Dispatched" );
    posOrdersTable.getColumnModel ().getColumn ( 6 ).setCellRenderer ( checBoxRenderer );
  }

  /**
   * Moves the viewport so the row's top edge is at the top of the visible area, rather than
   * scrolling only as far as needed.
   */
  private void scrollRowToVisible ( int row ) { // Scroll row to visible
    JViewport viewport = posOrdersTableScrollPane.getViewport ();
    Rectangle rect = posOrdersTable.getCellRect ( row, 0, true );
    viewport.setViewPosition ( rect.getLocation () );
    Params.frame.repaint ();
  }

  /**
   * Selects one row and starts editing a cell in it, then focuses the editor's component.
   */
  private void editCell ( final int row, final int column ) { // Edit table cell
    // Deferred to the event queue so it runs after pending events, such as a model change that
    // could otherwise clear the selection or end the edit.
    EventQueue.invokeLater ( new Runnable () {
      @Override
      public void run ( ) {
        posOrdersTable.clearSelection ();
        posOrdersTable.addRowSelectionInterval ( row, row );
        posOrdersTable.editCellAt ( row, column );
        // The cast on the next line requires the cell's editor to be a DefaultCellEditor, or it
        // throws ClassCastException.
        posOrdersTable.requestFocus ();
        ( ( DefaultCellEditor ) posOrdersTable.getCellEditor ( row, column ) ).getComponent ().requestFocus ();
      }
    } );
  }

  /**
   * Opens a new detail dialog on the order at the given row, telling it whether a neighbouring row
   * exists in the loaded page in each direction.
   */
  private void posOrderDetails ( int rowID ) throws Exception { // Display a specific POS order
    // An empty selection gives -1, which is treated as the first row. With no rows loaded at all,
    // the key lookup below throws.
    if ( rowID < 0 ) {
      rowID = 0;
    }
    // The order's database ID comes from the hidden key vector; the visible order number is not
    // used to look it up.
    long posOrderID = ( ( Long ) posOrdersModel.getKeyValueAt ( rowID, 0 ) ).longValue ();
    boolean enablePrevious = true;
    boolean enableNext = true;
    // Previous and next refer only to rows of the current page: on a 200-row page, row 0 disables
    // previous and row 199 disables next.
    if ( rowID == 0 ) {
      enablePrevious = false;
    }
    if ( rowID == posOrdersModel.getRowCount () - 1 ) {
      enableNext = false;
    }
    try {
      POSOrderDetails posOrderDetails = new POSOrderDetails ( this );
      posOrderDetails.find ( rowID, posOrderID, enablePrevious, enableNext );
    } catch ( Exception e ) {
      throw e;
    }
  }

  /**
   * Inserts an empty row below the current selection, or at the top when nothing is selected,
   * fills it from the new order's values and returns the row index so the caller can pass it to
   * posOrderSaved later.
   */
  public Integer posOrderAdded ( Long posOrderID, String posOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean onHold, Boolean picked, Boolean dispatched )
      throws Exception { // Called when POS order added
    int rowId = 0;
    // The selected row is read before addRow, because the model's full change event clears the
    // selection.
    if ( posOrdersTable.getSelectedRowCount () > 0 ) { // Set added order row after the selected row
      rowId = posOrdersTable.getSelectedRow ();
      rowId++;
    }
    // The new row starts with null text, false flags and a null key; the key is set just below.
    posOrdersModel.addRow ( rowId );
    // Columns are rebuilt by the insert's full change event, so widths and renderers are restored
    // before the cells are filled.
    setColumnSizes ();
    setColumnCells ();
    // Setting the key does not fire an event, since keys are not displayed; only the setValueAt
    // calls that follow repaint cells.
    posOrdersModel.setKeyValueAt ( posOrderID, rowId, 0 );
    posOrdersModel.setValueAt ( posOrderNumber, rowId, 0 );
    posOrdersModel.setValueAt ( orderPlacedDate, rowId, 1 );
    posOrdersModel.setValueAt ( warehouse, rowId, 2 );
    posOrdersModel.setValueAt ( customer, rowId, 3 );
    posOrdersModel.setValueAt ( onHold, rowId, 4 );
    posOrdersModel.setValueAt ( picked, rowId, 5 );
    posOrdersModel.setValueAt ( dispatched, rowId, 6 );
    // The selection was cleared by addRow, so the new row is selected afresh and scrolled to the
    // top of the view.
    posOrdersTable.addRowSelectionInterval ( rowId, rowId );
    scrollRowToVisible ( rowId );
    save ();
    // The returned index is only valid while no rows are inserted or removed above it.
    return new Integer ( rowId );
  }

  /**
   * Updates the visible cells of a row already in the grid after the detail dialog saves it; the
   * stored key is left as it is.
   */
  public void posOrderSaved ( Integer rowId, Long posOrderID, String posOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean onHold, Boolean picked, Boolean dispatched )
      throws Exception { // Called when POS order saved
    posOrdersModel.setValueAt ( posOrderNumber, rowId.intValue (), 0 );
    posOrdersModel.setValueAt ( orderPlacedDate, rowId.intValue (), 1 );
    posOrdersModel.setValueAt ( warehouse, rowId.intValue (), 2 );
    posOrdersModel.setValueAt ( customer, rowId.intValue (), 3 );
    posOrdersModel.setValueAt ( onHold, rowId.intValue (), 4 );
    posOrdersModel.setValueAt ( picked, rowId.intValue (), 5 );
    posOrdersModel.setValueAt ( dispatched, rowId.intValue (), 6 );
    save ();
  }

  /**
   * Called by the detail dialog to step up one row. The caller must only do this when previous was
   * enabled, because row -1 would make addRowSelectionInterval throw.
   */
  public void previousRecord ( POSOrderDetails details, Integer rowIdParam ) throws Exception { // Show the previous POS order
    // Example: from row 5 the dialog is moved to row 4, which is also selected in the grid so the
    // grid follows the dialog.
    int rowId = rowIdParam.intValue () - 1;
    posOrdersTable.clearSelection ();
    posOrdersTable.addRowSelectionInterval ( rowId, rowId );
    long posOrderID = ( ( Long ) posOrdersModel.getKeyValueAt ( rowId, 0 ) ).longValue ();
    boolean enablePrevious = true;
    // Next is always enabled here, since the row just left lies below.
    if ( rowId == 0 ) {
      enablePrevious = false;
    }
    details.find ( rowId, posOrderID, enablePrevious, true );
  }

  /**
   * Steps down one row; only valid when the dialog's next was enabled, or the row index passes the
   * end of the page.
   */
  public void nextRecord ( POSOrderDetails details, Integer rowIdParam ) throws Exception { // Show the next POS order
    int rowId = rowIdParam.intValue () + 1;
    posOrdersTable.clearSelection ();
    posOrdersTable.addRowSelectionInterval ( rowId, rowId );
    long posOrderID = ( ( Long ) posOrdersModel.getKeyValueAt ( rowId, 0 ) ).longValue ();
    boolean enableNext = true;
    // Example on a full page: moving from row 198 to 199 makes 199 the last of 200 rows, so next
    // is disabled.
    if ( rowId == posOrdersModel.getRowCount () - 1 ) {
      enableNext = false;
    }
    details.find ( rowId, posOrderID, true, enableNext );
  }

  public void keyPressed ( KeyEvent ke ) {}

  public void keyReleased ( KeyEvent ke ) {}

  /**
   * Enter typed while the panel has focus starts the application's find action.
   */
  public void keyTyped ( KeyEvent ke ) {
    if ( ke.getKeyChar () == '\n' ) {
      Params.navigation.actionFind ();
    }
  }

  /**
   * Loads the first page with the current filter and sort when the module starts.
   */
  public void init ( ) { // Initialisation on starting module
    posOrderSearch ();
  }

  public void clearFilter ( ) { // Clear search filter
  }

  /**
   * Drops the filter, empties the grid and hides the page controls until the next search.
   */
  public void clear ( ) {
    whereClause = null;
    posOrdersModel.clear ();
    setColumnSizes ();
    setColumnCells ();
    navigateBack.setVisible ( false );
    navigateForward.setVisible ( false );
    navigateLabel.setVisible ( false );
  }

  /**
   * The search dialog is created on first use and then reused, so it keeps its state between
   * searches.
   */
  public void find ( ) {
    // Lazy creation keeps the dialog's construction out of the panel's start-up.
    if ( posOrderSearchDetails == null ) {
      posOrderSearchDetails = new POSOrderSearchDetails ( this );
    }
    posOrderSearchDetails.show ();
  }

  /**
   * Stores the filter for later page moves and header sorts, which re-run the query with it, then
   * searches.
   */
  public void posOrderSearch ( String whereClause ) { // Search for a specific set of POS orders
    this.whereClause = whereClause;
    posOrderSearch ();
  }

  /**
   * Runs the query with the stored filter and sort, then shows either the first page or a "No
   * matching entries found" status.
   */
  public void posOrderSearch ( ) { // Actually do the POS order search
    Params.frame.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
    setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
    posOrdersTable.getTableHeader ().setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
    try {
      // A query failure is reported in a dialog and the layout steps below still run on whatever
      // the model holds.
      posOrdersModel.executeQuery ();
    } catch ( Exception e ) {
      JOptionPane.showMessageDialog ( Params.frame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
    }
    // The query's full change event rebuilt the columns, so widths and renderers are applied
    // again.
    setColumnSizes ();
    setColumnCells ();
    // With no rows, the page controls are hidden and the navigation status line reports that
    // nothing matched.
    if ( posOrdersModel.getRowCount () < 1 ) {
      posOrdersModel.clear ();
      posOrdersModel.clear ();
      setColumnSizes ();
      setColumnCells ();
      navigateBack.setVisible ( false );
      navigateForward.setVisible ( false );
      navigateLabel.setVisible ( false );
      Params.navigation.setStatus ( "No matching entries found" );
    } else {
      // The first row is selected so Enter or the arrow keys work at once.
      posOrdersTable.addRowSelectionInterval ( 0, 0 );
      posOrdersTable.requestFocus ();
      navigateBack.setVisible ( true );
      navigateForward.setVisible ( true );
      navigateLabel.setVisible ( true );
      // A new search always starts on the first page, so Back starts disabled.
      navigateBack.setEnabled ( false );
      if ( posOrdersModel.getEndOfRecords () == false ) {
        navigateForward.setEnabled ( true );
      }
    }
    Params.frame.setCursor ( Cursor.getDefaultCursor () );
    setCursor ( Cursor.getDefaultCursor () );
    posOrdersTable.getTableHeader ().setCursor ( Cursor.getDefaultCursor () );
  }

  /**
   * Any edit in progress is ended before the detail dialog opens in add mode.
   */
  public void add ( ) { // Add a POS order
    // Both editor types are checked so the cell edit ends whichever kind is active.
    if ( posOrdersTable.isEditing () ) {
      if ( posOrdersTable.getCellEditor () instanceof DefaultCellEditor ) {
        ( ( DefaultCellEditor ) posOrdersTable.getCellEditor () ).stopCellEditing ();
      }
      if ( ( posOrdersTable.getCellEditor () instanceof MultiLineCellEditor ) ) {
        ( ( MultiLineCellEditor ) posOrdersTable.getCellEditor () ).stopCellEditing ();
      }
    }
    POSOrderDetails posOrderDetails = new POSOrderDetails ( this );
    posOrderDetails.add ();
  }

  public void save ( ) throws Exception {}

  /**
   * Removes every selected row from the grid and deletes from the database those that exist there;
   * it throws when nothing is selected.
   */
  public void delete ( ) throws Exception { // Delete selected POS order(s)
    if ( posOrdersTable.isEditing () ) {
      if ( posOrdersTable.getCellEditor () instanceof DefaultCellEditor ) {
        ( ( DefaultCellEditor ) posOrdersTable.getCellEditor () ).stopCellEditing ();
      }
      if ( ( posOrdersTable.getCellEditor () instanceof MultiLineCellEditor ) ) {
        ( ( MultiLineCellEditor ) posOrdersTable.getCellEditor () ).stopCellEditing ();
      }
    }
    int rowId = 0;
    // Row indices are captured before deleting, since each delete changes the selection.
    if ( posOrdersTable.getSelectedRowCount () > 0 ) {
      rowId = posOrdersTable.getSelectedRow ();
      int[] selectRows = posOrdersTable.getSelectedRows ();
      // Working from the highest index down keeps the lower stored indices valid: with rows 2 and
      // 5 selected, row 5 goes first so row 2 has not moved.
      for ( int i = posOrdersTable.getSelectedRowCount () - 1; i >= 0; i-- ) {
        rowId = selectRows[i];
        try {
          posOrdersModel.deleteRow ( rowId );
        } catch ( Exception e ) {
          throw e;
        }
        // After each removal the row above the deleted one is selected, or row 0 when the top row
        // went, so a selection remains while rows are left.
        if ( posOrdersModel.getRowCount () > 0 ) {
          posOrdersTable.clearSelection ();
          if ( rowId == 0 ) {
            posOrdersTable.addRowSelectionInterval ( 0, 0 );
          } else {
            posOrdersTable.addRowSelectionInterval ( rowId - 1, rowId - 1 );
          }
        }
      }
    } else {
      // The message reaches the caller, which decides how to show it.
      throw new Exception ( "No Row Selected" );
    }
  }

  /**
   * The grid never reports unsaved changes.
   */
  public boolean modified ( ) { // Has the POS order grid been modified
    return false;
  }

  /**
   * Returns keyboard focus to the panel after a dialog closes.
   */
  public void dialogClosed ( ) { // Set focus
    requestFocus ();
  }

  public void refreshRows ( ) throws Exception {}

  /**
   * Table model that keeps one page of orders as two index-aligned vectors: rows holds the seven
   * displayed values and keys holds a one-element vector with the order's database ID. It also
   * tracks the page's position within the full result.
   */
  class POSOrdersModel extends AbstractTableModel {
    String                query;
    String                countQuery;
    ResultSet             resultSet;
    public String[] columnNames = {
      "<html><div align=center><small>Number</small></div></html>",
      "<html><div align=center><small>Placed</small></div></html>",
      "<html><div align=center><small>Warehouse</small></div></html>",
      "<html><div align=center><small>Customer</small></div></html>",
      "<html><div align=center><small>On Hold</small></div></html>",
      "<html><div align=center><small>Picked</small></div></html>",
      "<html><div align=center><small>Dispatched</small></div></html>"
    };
    Vector<Vector<Object>>        rows                      = new Vector<> ();
    Vector<Vector<Object>>        keys                      = new Vector<> ();
    boolean               endOfRecords              = false;
    int                   firstRecordSetRow         = 1;
    int                   lastRecordSetRow          = 0;
    int                   numRecords                = 0;
    int                   numCurrentSetRows         = 0;
    int                   numRecordSetRows          = 200;

    public POSOrdersModel ( ) {}

    /**
     * Builds the row and count queries, fetches the total and loads the first page. It reads the
     * outer class's whereClause and sort fields.
     */
    public void executeQuery ( ) throws Exception {
      // The select list fixes the column positions loadRecordSet reads: 1 ID, 2 order number, 3
      // placed date, 4 warehouse, 5 trading name, 6 to 12 address parts, 13 on hold, 14 picked, 15
      // dispatched date.
      query = " select tblPOSOrder.ID," + "\t tblPOSOrder.POSOrderNumber," + "\t tblPOSOrder.OrderPlacedDate," + "\t tblWarehouse.Name," + "\t tblCustomer.TradingName, " + "       tblAddress.Line1, "
          + "       tblAddress.Line2, " + "       tblAddress.Line3, " + "       tblAddress.Town, " + "       tblAddress.County, " + "       tblAddress.Postcode, " + "       tblAddress.Country,"
          + "\t tblPOSOrder.OnHold," + "\t tblPOSOrder.Picked," + "\t tblPOSOrder.OrderDispatchedDate " + "from   ((tblPOSOrder left join tblWarehouse on" + "\t tblWarehouse.ID = tblPOSOrder.WarehouseID) "
          + "left join tblCustomer on" + "\t tblCustomer.ID = tblPOSOrder.CustomerID) " + "left join tblAddress on " + "    tblAddress.ID = tblCustomer.AddressID";
      countQuery = " select count(*) " + "from   ((tblPOSOrder left join tblWarehouse on " + "    tblWarehouse.ID = tblPOSOrder.WarehouseID) " + "left join tblCustomer on " + "    tblCustomer.ID = tblPOSOrder.CustomerID) "
          + "left join tblAddress on " + "    tblAddress.ID = tblCustomer.AddressID";
      // The filter is joined straight after the last join condition, so it must start with its own
      // leading space and keyword.
      if ( whereClause != null ) {
        query += whereClause;
        countQuery += whereClause;
      }
      // Each model column maps to one database column for ordering; any other sortColumn value
      // leaves the query unordered. The count query is never ordered.
      if ( sortColumn == 0 ) {
        query += " order by tblPOSOrder.POSOrderNumber " + sortDirection;
      }
      if ( sortColumn == 1 ) {
        query += " order by tblPOSOrder.OrderPlacedDate " + sortDirection;
      }
      if ( sortColumn == 2 ) {
        query += " order by tblWarehouse.Name " + sortDirection;
      }
      if ( sortColumn == 3 ) {
        query += " order by tblCustomer.TradingName " + sortDirection;
      }
      if ( sortColumn == 4 ) {
        query += " order by tblPOSOrder.OnHold " + sortDirection;
      }
      if ( sortColumn == 5 ) {
        query += " order by tblPOSOrder.Picked " + sortDirection;
      }
      if ( sortColumn == 6 ) {
        query += " order by tblPOSOrder.OrderDispatchedDate " + sortDirection;
      }
      // A failed count is shown and loading still goes ahead, so the total in the label may be
      // stale.
      try {
        getNumRecords ();
      } catch ( Exception ex ) {
        JOptionPane.showMessageDialog ( Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE );
      }
      // Resetting to before the first row makes nextRecordSet skip nothing and load rows 1 to 200.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        nextRecordSet ();
      } catch ( Exception e ) {
        throw e;
      }
    }

    /**
     * Stores the total number of matching orders; when the count query returns no row, numRecords
     * keeps its previous value.
     */
    public void getNumRecords ( ) throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery ( countQuery );
        if ( resultSet.next () ) {
          numRecords = resultSet.getInt ( 1 );
        }
        resultSet.close ();
      } catch ( SQLException ex ) {
        throw new Exception ( ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode () );
      }
    }

    /**
     * Re-runs the query and skips the rows already seen up to lastRecordSetRow, then loads the
     * next page.
     */
    public void nextRecordSet ( ) throws Exception {
      if ( endOfRecords ) {
        return;
      }
      // If the application declines to save pending changes, the current page stays as it is.
      if ( Params.navigation.saveModifications () == false ) {
        return;
      }
      // New vectors are made before the query runs, so a query failure leaves the grid empty.
      rows = new Vector<> ();
      keys = new Vector<> ();
      try {
        resultSet = Params.db_statement.executeQuery ( query );
      } catch ( SQLException ex ) {
        throw new Exception ( ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode () );
      }
      // Skipping lastRecordSetRow rows leaves firstRecordSetRow one past them; after rows 1 to
      // 200, it skips 200 rows and becomes 201.
      if ( lastRecordSetRow > 0 ) {
        firstRecordSetRow = 1;
        while ( firstRecordSetRow <= lastRecordSetRow ) {
          resultSet.next ();
          firstRecordSetRow++;
        }
      }
      try {
        loadRecordSet ();
      } catch ( Exception e ) {
        throw e;
      }
      resultSet.close ();
    }

    /**
     * Moves back one page by re-running the query from the start and skipping everything before
     * the earlier page.
     */
    public void previousRecordSet ( ) throws Exception {
      if ( firstRecordSetRow == 1 ) {
        return;
      }
      if ( Params.navigation.saveModifications () == false ) {
        return;
      }
      rows = new Vector<> ();
      keys = new Vector<> ();
      try {
        resultSet = Params.db_statement.executeQuery ( query );
      } catch ( SQLException ex ) {
        throw new Exception ( ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode () );
      }
      // The skip target is lastRecordSetRow minus this page's rows and one full page. Example:
      // showing rows 401 to 450 (50 rows) gives 450 - (50 + 200) = 200 rows skipped, so first
      // becomes 201 and last 200 before loading rows 201 to 400.
      if ( firstRecordSetRow > 1 ) {
        endOfRecords = false;
        firstRecordSetRow = 1;
        // From the second page (rows 201 to 400) the target is 400 - 400 = 0, so nothing is
        // skipped and rows 1 to 200 reload.
        while ( firstRecordSetRow <= lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows ) ) {
          resultSet.next ();
          firstRecordSetRow++;
        }
        // lastRecordSetRow is set to the position of the last skipped row, and loadRecordSet
        // counts it up again as rows are read.
        lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
      }
      try {
        loadRecordSet ();
      } catch ( Exception e ) {
        throw e;
      }
      resultSet.close ();
    }

    /**
     * Reads up to one page from the open result set into rows and keys, and updates the counters,
     * the end flag and the range label.
     */
    private void loadRecordSet ( ) throws Exception {
      LightDateField placedDate = new LightDateField ();
      placedDate.setDisplayFormat ( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
      LightDateField orderDispatchedDate = new LightDateField ();
      orderDispatchedDate.setDisplayFormat ( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
      String posOrderNumber, warehouseName, customerName, onHoldStr, pickedStr, addressLine1, addressTown, addressPostcode;
      // numCurrentSetRows counts only this page, while lastRecordSetRow keeps counting from the
      // rows skipped before it.
      numCurrentSetRows = 0;
      for ( int row = 0; row < numRecordSetRows; row++ ) {
        // Running out of rows part way through the page marks the end, which disables the forward
        // button.
        if ( resultSet.next () == false ) {
          endOfRecords = true;
          break;
        }
        // Get the values
        long ID = resultSet.getLong ( 1 );
        posOrderNumber = resultSet.getString ( 2 );
        placedDate.setDate ( resultSet.getDate ( 3 ) );
        warehouseName = resultSet.getString ( 4 );
        customerName = resultSet.getString ( 5 );
        addressLine1 = resultSet.getString ( 6 );
        resultSet.getString ( 7 ); // Address line 2 (unused)
        resultSet.getString ( 8 ); // Address line 3 (unused)
        addressTown = resultSet.getString ( 9 );
        resultSet.getString ( 10 ); // County (unused)
        addressPostcode = resultSet.getString ( 11 );
        resultSet.getString ( 12 ); // Country (unused)
        onHoldStr = resultSet.getString ( 13 );
        pickedStr = resultSet.getString ( 14 );
        orderDispatchedDate.setDate ( resultSet.getDate ( 15 ) );
        // Trimming copes with fixed-width text columns; null values stay null and render as empty
        // cells.
        if ( posOrderNumber != null ) {
          posOrderNumber = posOrderNumber.trim ();
        }
        if ( warehouseName != null ) {
          warehouseName = warehouseName.trim ();
        }
        if ( customerName != null ) {
          // The displayed customer text combines the trading name with the first address line,
          // town and postcode.
          customerName = Params.getCustomerName ( customerName.trim (), addressLine1, addressTown, addressPostcode );
        }
        boolean onHold = false;
        // The flag columns hold "T" for true; null or any other value counts as false.
        if ( onHoldStr != null && onHoldStr.equals ( "T" ) ) {
          onHold = true;
        }
        boolean picked = false;
        if ( pickedStr != null && pickedStr.equals ( "T" ) ) {
          picked = true;
        }
        boolean orderDispatched = false;
        // Dispatched is derived: an order counts as dispatched when it has a dispatch date that
        // formats to non-empty text.
        if ( orderDispatchedDate.getText ().equals ( "" ) == false ) {
          orderDispatched = true;
        }
        // Element order must match the model's column indices 0 to 6 used by getValueAt and the
        // renderers.
        Vector<Object> newRow = new Vector<> ();
        newRow.addElement ( posOrderNumber );
        newRow.addElement ( placedDate.getText () );
        newRow.addElement ( warehouseName );
        newRow.addElement ( customerName );
        newRow.addElement ( new Boolean ( onHold ) );
        newRow.addElement ( new Boolean ( picked ) );
        newRow.addElement ( new Boolean ( orderDispatched ) );
        rows.addElement ( newRow );
        // The ID goes in the parallel keys vector at the same index as its display row.
        Vector<Object> newKey = new Vector<> ();
        newKey.addElement ( new Long ( ID ) );
        keys.addElement ( newKey );
        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // After a full page, one extra row is read to tell whether more exist; a result of exactly
      // 200 rows is thus marked as ended without an empty next page.
      if ( !endOfRecords && !resultSet.next () ) {
        endOfRecords = true;
      }
      try {
        // A null event makes JTable treat this as a full structure change, which clears the
        // selection and recreates the columns.
        fireTableChanged ( null );
      } catch ( Exception e ) {}
      // Example: the second full page of 450 matches reads "Records 201 to 400 [of 450]".
      navigateLabel.setText ( "Records " + getFirstRecordSetRow () + " to " + getLastRecordSetRow () + " [of " + getNumRecordSetRows () + "]" );
    }

    /**
     * Empties both vectors together so rows and keys stay aligned; the page counters are left
     * unchanged.
     */
    public void clear ( ) {
      rows = new Vector<> ();
      keys = new Vector<> ();
      try {
        fireTableChanged ( null );
      } catch ( Exception e ) {}
    }

    /**
     * Inserts a blank row and a null key at the same index, shifting the later rows down by one.
     */
    public void addRow ( int rowId ) {
      Vector<Object> newRow = new Vector<> ();
      newRow.addElement ( null );
      newRow.addElement ( null );
      newRow.addElement ( null );
      newRow.addElement ( null );
      newRow.addElement ( new Boolean ( false ) );
      newRow.addElement ( new Boolean ( false ) );
      newRow.addElement ( new Boolean ( false ) );
      // rowId may equal the row count to append; a larger value makes insertElementAt throw.
      rows.insertElementAt ( newRow, rowId );
      Vector<Object> newKey = new Vector<> ();
      newKey.addElement ( null );
      keys.insertElementAt ( newKey, rowId );
      try {
        fireTableChanged ( null );
      } catch ( Exception e ) {}
    }

    /**
     * Deletes the order from the database when its key exists there, then removes the row from the
     * grid in both vectors.
     */
    public void deleteRow ( int rowId ) throws Exception {
      try {
        // A row with a null key, or one whose ID is no longer in the table, is removed from the
        // grid only and the counters stay as they are.
        if ( checkDBRow ( rowId ) ) {
          long posOrderID = ( ( Long ) getKeyValueAt ( rowId, 0 ) ).longValue ();
          try {
            POSOrder.deletePOSOrder ( posOrderID );
          } catch ( Exception ex ) {
            throw ex;
          }
          // The page and total counters drop by one so the range label and the paging arithmetic
          // match the shorter result.
          lastRecordSetRow--;
          numCurrentSetRows--;
          numRecords--;
        }
      } catch ( Exception e ) {
        throw e;
      }
      // Both vectors lose the same index to keep them aligned; this runs only if no exception was
      // thrown above.
      rows.removeElementAt ( rowId );
      keys.removeElementAt ( rowId );
      fireTableRowsDeleted ( rowId, rowId );
    }

    /**
     * Returns true only when the row has a key and that ID is still present in the orders table.
     */
    private boolean checkDBRow ( int rowId ) throws Exception {
      boolean DBrecord = false;
      if ( getKeyValueAt ( rowId, 0 ) != null ) {
        long posOrderID = ( ( Long ) getKeyValueAt ( rowId, 0 ) ).longValue ();
        try {
          // The query only checks that a row exists, so it selects a constant instead of columns.
          String query = " select 0 " + "from   tblPOSOrder " + "where  ID = " + posOrderID;
          resultSet = Params.db_statement.executeQuery ( query );
          if ( resultSet.next () ) {
            DBrecord = true;
          }
          resultSet.close ();
        } catch ( SQLException ex ) {
          throw new Exception ( ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode () );
        }
      }
      return DBrecord;
    }

    public int getFirstRecordSetRow ( ) {
      return firstRecordSetRow;
    }

    public int getLastRecordSetRow ( ) {
      return lastRecordSetRow;
    }

    public int getNumCurrentSetRows ( ) {
      return numCurrentSetRows;
    }

    /**
     * Returns the total from the count query, not the page size.
     */
    public int getNumRecordSetRows ( ) {
      return numRecords;
    }

    public boolean getEndOfRecords ( ) {
      return endOfRecords;
    }

    @Override
    public int getColumnCount ( ) {
      return columnNames.length;
    }

    @Override
    public int getRowCount ( ) {
      return rows.size ();
    }

    @Override
    public String getColumnName ( int column ) {
      if ( columnNames[column] != null ) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    /**
     * JTable uses these classes to pick default renderers and editors only for columns without
     * explicit ones; setColumnCells gives every column an explicit renderer.
     */
    @Override
    public Class getColumnClass ( int column ) {
      if ( column == 0 ) {
        return String.class;
      }
      if ( column == 1 ) {
        return String.class;
      }
      if ( column == 2 ) {
        return String.class;
      }
      if ( column == 3 ) {
        return String.class;
      }
      if ( column == 4 ) {
        return String.class;
      }
      if ( column == 5 ) {
        return Boolean.class;
      }
      if ( column == 6 ) {
        return Boolean.class;
      }
      if ( column == 7 ) {
        return Boolean.class;
      }
      return Object.class;
    }

    /**
     * Only warehouse and customer open their multi-line editors; the other columns are read-only.
     */
    @Override
    public boolean isCellEditable ( int row, int column ) { // Is cell editable
      if ( column == 2 || column == 3 ) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Column 0 of a key row is the order's database ID as a Long, or null for a row added but not
     * yet given one. Out-of-range indices throw from elementAt.
     */
    public Object getKeyValueAt ( int aRow, int aColumn ) {
      Vector<Object> key = keys.elementAt ( aRow );
      return key.elementAt ( aColumn );
    }

    @Override
    public Object getValueAt ( int aRow, int aColumn ) {
      Vector<Object> row = rows.elementAt ( aRow );
      return row.elementAt ( aColumn );
    }

    /**
     * Changes the stored value without firing an event, since keys are never displayed.
     */
    public void setKeyValueAt ( Object value, int row, int column ) {
      Vector<Object> keyRow = keys.elementAt ( row );
      keyRow.setElementAt ( value, column );
    }

    /**
     * Fires a single-cell update rather than a full change, so the columns and the selection
     * survive.
     */
    @Override
    public void setValueAt ( Object value, int row, int column ) {
      Vector<Object> dataRow = rows.elementAt ( row );
      dataRow.setElementAt ( value, column );
      fireTableCellUpdated ( row, column );
    }
  }
}
