/*
 * Shows POS kits from the database as a paged, sortable, read-only table with Back/Forward
 * buttons, and passes opening, adding, saving and deleting of kits between the table and a
 * POSKitDetails dialog. The inner POSKitsModel builds a joined select from the current where
 * clause and sort column, counts the matching rows, and loads them 200 at a time by re-running the
 * query and skipping rows already passed. Every reload fires a null table event, which makes
 * JTable rebuild its columns and drop the selection, so callers re-apply widths and renderers and
 * reselect a row afterwards. Row indexes handed to the details dialog are positions in the current
 * page only.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CheckBoxRenderer;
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
 * Implements KeyListener so that keyTyped can map Enter to the navigation find action; the table
 * itself has a separate Enter handler that opens the selected kit.
 */
class POSKits extends JPanel  implements KeyListener 
{
  private POSKitsModel posKitsModel = new POSKitsModel();            
  private JTable posKitsTable = new JTable(posKitsModel);        
  private JScrollPane posKitsTableScrollPane = new JScrollPane(posKitsTable);
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();
  private POSKitSearchDetails posKitSearchDetails;
  /**
   * Filter text appended verbatim to both the data query and the count query; null means every kit
   * is listed.
   */
  private String whereClause = null;
  /**
   * Model column index whose field orders the query; header clicks set it and toggle sortDirection
   * between asc and desc.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";
  private KeyEvent lastKeyEvent;
  /**
   * selectedRow is the lowest selected index after the latest selection event and is -1 when the
   * selection was just cleared; previousSelectedRow keeps the value from before that event.
   */
  private int selectedRow = 0;
  private int previousSelectedRow = 0;

  POSKits()
  {
    resultsTable();
    JPanel navigationPanel = setupNavigationPanel();
	
    this.setLayout(new BorderLayout(0, 10));
    this.add(posKitsTableScrollPane, BorderLayout.CENTER);
    this.add(navigationPanel, BorderLayout.SOUTH);
    this.setBorder(new EmptyBorder(10,50, 5, 50));
  }

  /**
   * Sizes the table and wires header sorting, selection tracking, and double-click or Enter to
   * open the details dialog.
   */
  private void resultsTable()
  {
    posKitsTable.setPreferredScrollableViewportSize(new Dimension(700, 480));          
    posKitsTableScrollPane.setPreferredSize(new Dimension(710, 500));          

    setColumnSizes();
    setColumnCells();
    posKitsTable.setShowHorizontalLines(false);

    // mouse listener for header clicks
    JTableHeader th = posKitsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = posKitsTable.getColumnModel();
        // The click position is converted to a model column, so sorting follows the data even if
        // the columns have been dragged into another order.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = posKitsTable.convertColumnIndexToModel(viewColumn);
        if(e.getClickCount() == 1 && column != -1) 
        {
          // Clicking the column already sorted flips its direction, e.g. Name asc becomes desc;
          // clicking any other column starts it ascending.
          if(column == sortColumn)
          {
            if(sortDirection.equals("asc")) sortDirection = "desc";
			else sortDirection = "asc";
		  }
		  else sortDirection = "asc";
          sortColumn = column;		
          // Re-runs the query from the first page with the new order.
          posKitSearch();
        }
      }
    });

    // listen for row selections
    posKitsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e) 
      {
	    // Shift before updating, so previousSelectedRow still names the row that was selected
	    // before this change.
	    previousSelectedRow = selectedRow;
        selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
      }					  
    });

    // listen for double click on a row
    posKitsTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if(e.getClickCount() == 2)
        {
          try 
          {
            posKitsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The first click of the pair has already selected the row, so selectedRow is the row
			// under the pointer.
			posKitDetails(selectedRow);
            posKitsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // listen for enter key
    posKitsTable.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        if(ke.getKeyChar() == '\n')
        {
          try 
          {
            posKitsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// JTable's default Enter binding moves the selection down one row before keyTyped
			// arrives, so previousSelectedRow is the row that was highlighted when Enter was
			// pressed.
			posKitDetails(previousSelectedRow);
            posKitsTable.setCursor(Cursor.getDefaultCursor());
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
  }

  /**
   * Builds the footer with the record-range label at left and the paging buttons at right.
   */
  private JPanel setupNavigationPanel()
  {
    // create a panel with navigation components
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled; posKitSearch and the paging handlers enable them according to
    // the page position.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);

    navigateBack.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent ae) 
      {
        try
        {
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          posKitsModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          // The reload cleared the selection, so row 0 is reselected for keyboard use.
          posKitsTable.addRowSelectionInterval(0,0);
          posKitsTable.requestFocus();
          // Back is off on the first page, where firstRecordSetRow is 1, and Forward is off once
          // the last matching row has been loaded.
          if(posKitsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
          else navigateBack.setEnabled(true);
          if(posKitsModel.getEndOfRecords()) navigateForward.setEnabled(false);
          else navigateForward.setEnabled(true);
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
          posKitsModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          posKitsTable.addRowSelectionInterval(0,0);
          posKitsTable.requestFocus();
          if(posKitsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
          else navigateBack.setEnabled(true);
          if(posKitsModel.getEndOfRecords()) navigateForward.setEnabled(false);
          else navigateForward.setEnabled(true);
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
    // Two equal cells: label panel left, button panel right.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0)); 			
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
		
    return navPanel;
  }

  /**
   * Widths for the six model columns; these must be re-applied after every null table event
   * because JTable then recreates its columns with default widths.
   */
  private void setColumnSizes()
  {
    TableColumn column = null;
    column = posKitsTable.getColumnModel().getColumn(0); column.setPreferredWidth(120);
    column = posKitsTable.getColumnModel().getColumn(1); column.setPreferredWidth(350);
    column = posKitsTable.getColumnModel().getColumn(2); column.setPreferredWidth(100);
    column = posKitsTable.getColumnModel().getColumn(3); column.setPreferredWidth(100);
    column = posKitsTable.getColumnModel().getColumn(4); column.setPreferredWidth(80);
    column = posKitsTable.getColumnModel().getColumn(5); column.setPreferredWidth(50);
  }

  /**
   * Centres header text and gives each column a renderer with alignment and tooltip; like the
   * widths, these are lost whenever the columns are rebuilt.
   */
  private void setColumnCells()
  {
    TableCellRenderer headerRenderer = posKitsTable.getTableHeader().getDefaultRenderer();	
    if(headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("POS Kits");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
	}

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Brand");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    posKitsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Kit name");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    posKitsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Kit code");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    posKitsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Sales rep");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    posKitsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Total price");
    renderer.setHorizontalAlignment(JLabel.RIGHT);
    posKitsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

    // The Active column holds Boolean values and is drawn as a check box.
    CheckBoxRenderer checBoxRenderer = new CheckBoxRenderer();
	checBoxRenderer.setToolTipText("Active");
    posKitsTable.getColumnModel().getColumn(5).setCellRenderer(checBoxRenderer);
  }

  // scroll the specified row to the visible sector
  private void scrollRowToVisible(int row)
  {
    // Places the row's top-left corner at the top of the visible area.
    JViewport viewport = posKitsTableScrollPane.getViewport();
    Rectangle rect = posKitsTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  /**
   * Boxed overload that unwraps to the int version.
   */
  public void posKitDetails(Integer rowID) throws Exception
  {
    posKitDetails(rowID.intValue());
  }

  public void posKitDetails(int rowID) throws Exception
  {
    // A cleared selection leaves -1, which is treated as the first row.
    if(rowID < 0) rowID = 0;
    long posKitID = ((Long)posKitsModel.getKeyValueAt(rowID, 0)).longValue();
    boolean enablePrevious = true;
    boolean enableNext = true;
    // Previous is off on row 0 and Next on the last row of the current page, not of the whole
    // result.
    if(rowID == 0) enablePrevious = false;
    if(rowID == (posKitsModel.getRowCount()-1)) enableNext = false;
    try
    {
      POSKitDetails posKitDetails = new POSKitDetails(this);
      posKitDetails.find(rowID, posKitID, enablePrevious, enableNext);
    }
    catch (Exception e)
    {
      throw e;
    }
  }
  
  /**
   * Inserts the new kit just below the selected row, or at the top when nothing is selected, fills
   * its key and cells, selects and scrolls to it, and returns the row index that posKitSaved,
   * previousRecord and nextRecord take as rowId. Example: with row 3 selected the kit goes in at
   * row 4.
   */
  public Integer posKitAdded(Long posKitID, String brand, String name, String code, 
		 String salesRep, String totalPrice, Boolean active) throws Exception
  {
    int rowId = 0;
    if(posKitsTable.getSelectedRowCount() > 0)
    {
      rowId = posKitsTable.getSelectedRow();
      rowId++;
    }
			
    // addRow fires a null table event, so column setup is re-applied before the cells are filled.
    posKitsModel.addRow(rowId);
    setColumnSizes();
    setColumnCells();

    // The key is what checkDBRow, deleteRow and posKitDetails read to find this kit's ID.
    posKitsModel.setKeyValueAt(posKitID, rowId, 0);
    posKitsModel.setValueAt(brand, rowId, 0);
    posKitsModel.setValueAt(name, rowId, 1);
    posKitsModel.setValueAt(code, rowId, 2);
    posKitsModel.setValueAt(salesRep, rowId, 3);
    posKitsModel.setValueAt(totalPrice, rowId, 4);
    posKitsModel.setValueAt(active, rowId, 5);

    posKitsTable.addRowSelectionInterval(rowId,rowId);
    scrollRowToVisible(rowId);

    save();

    return (new Integer(rowId)); 
  }

  /**
   * Refreshes the displayed cells of an existing row; the key vector is left as it is, so posKitID
   * is not written.
   */
  public void posKitSaved(Integer rowId, Long posKitID, String brand, String name, String code, 
						  String salesRep, String totalPrice, Boolean active) throws Exception
  {
    posKitsModel.setValueAt(brand, rowId.intValue(), 0);
    posKitsModel.setValueAt(name, rowId.intValue(), 1);
    posKitsModel.setValueAt(code, rowId.intValue(), 2);
    posKitsModel.setValueAt(salesRep, rowId.intValue(), 3);
    posKitsModel.setValueAt(totalPrice, rowId.intValue(), 4);
    posKitsModel.setValueAt(active, rowId.intValue(), 5);

    save();
  }

  /**
   * Steps the details dialog one row up within the current page; Next is always enabled because
   * the row it came from lies below. rowIdParam must be at least 1, since the row above row 0 has
   * no key.
   */
  public void previousRecord(POSKitDetails details, Integer rowIdParam) throws Exception
  {
    int rowId = rowIdParam.intValue()-1;
    posKitsTable.clearSelection();
    posKitsTable.addRowSelectionInterval(rowId, rowId);
    long posKitID = ((Long)posKitsModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enablePrevious = true;
    if(rowId == 0) enablePrevious = false;
    details.find(rowId, posKitID, enablePrevious, true);
  }

  /**
   * Steps the details dialog one row down within the current page; Previous is always enabled.
   * rowIdParam must be below the page's last row.
   */
  public void nextRecord(POSKitDetails details, Integer rowIdParam) throws Exception
  {
    int rowId = rowIdParam.intValue()+1;
    posKitsTable.clearSelection();
    posKitsTable.addRowSelectionInterval(rowId, rowId);
    long posKitID = ((Long)posKitsModel.getKeyValueAt(rowId, 0)).longValue();
    boolean enableNext = true;
    if(rowId == (posKitsModel.getRowCount()-1)) enableNext = false;
    details.find(rowId, posKitID, true, enableNext);
  }

  // implement KeyListener interface
  public void keyPressed(KeyEvent ke) { };
  public void keyReleased(KeyEvent ke) { };
  public void keyTyped(KeyEvent ke) 
  {
    // Enter typed while the panel has focus starts a new find.
    if(ke.getKeyChar() == '\n') Params.navigation.actionFind();
  };

  public void init()
  {
    posKitSearch();
  }

  public void clearFilter()
  {
  }

  /**
   * Drops the filter, empties the table and hides the paging controls until the next search.
   */
  public void clear()
  {
    whereClause = null;
	posKitsModel.clear();
    setColumnSizes();
    setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
  }

  public void find()
  {
    // The search dialog is created on first use and the same instance is shown on later finds.
    if(posKitSearchDetails == null) posKitSearchDetails = new POSKitSearchDetails(this);
    posKitSearchDetails.show();
  }

  /**
   * The clause is concatenated straight after the joins, so it must bring its own leading space
   * and where keyword.
   */
  public void posKitSearch(String whereClause)
  {
    this.whereClause = whereClause;
    posKitSearch();
  }

  public void posKitSearch()
  {
    // run DB query with filtering and sorting
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    posKitsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // Errors are shown but the method goes on, so the table then reflects whatever the model
      // holds.
      posKitsModel.executeQuery();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();
    // No rows: hide the paging controls and report it in the status bar.
    if(posKitsModel.getRowCount() < 1)
    {
	  posKitsModel.clear();
	  posKitsModel.clear();
      setColumnSizes();
      setColumnCells();
	  navigateBack.setVisible(false);
	  navigateForward.setVisible(false);
	  navigateLabel.setVisible(false);
	  Params.navigation.setStatus("No matching entries found");
	}
    else
    {
      // Page one is showing, so Back is off and Forward depends on whether more rows exist.
      posKitsTable.addRowSelectionInterval(0, 0);
      posKitsTable.requestFocus();
	  navigateBack.setVisible(true);
	  navigateForward.setVisible(true);
	  navigateLabel.setVisible(true);
	  navigateBack.setEnabled(false);
      navigateForward.setEnabled(!posKitsModel.getEndOfRecords());
	}
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    posKitsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    return;
  }

  public void add()
  {
    // Any open edit is ended before the add dialog opens.
    if (posKitsTable.isEditing()) 
    {
      ((DefaultCellEditor)posKitsTable.getCellEditor()).stopCellEditing();
    }

	POSKitDetails posKitDetails = new POSKitDetails(this); 
	posKitDetails.add();

    return;
  }

  /**
   * Deferred with invokeLater so the selection and editor start after the current event has
   * finished; focus then moves into the editor's component.
   */
  private void editCell(final int row, final int column) 
  {
    EventQueue.invokeLater(new Runnable() 
    {
      public void run() 
      {
        posKitsTable.clearSelection();
        posKitsTable.addRowSelectionInterval(row,row);
        posKitsTable.editCellAt(row, column);
        posKitsTable.requestFocus();
        ((DefaultCellEditor)posKitsTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }

  public void save() throws Exception
  {					  	  	  
    return;  
  }

  /**
   * Deletes every selected row, removing its database record when one exists; throws when nothing
   * is selected.
   */
  public void delete() throws Exception
  {					  	  	  
    if(posKitsTable.isEditing()) 
    {
      ((DefaultCellEditor)posKitsTable.getCellEditor()).stopCellEditing();
    }

    int rowId = 0;
    if(posKitsTable.getSelectedRowCount() > 0)
    {
      rowId = posKitsTable.getSelectedRow();
      int[] selectRows = posKitsTable.getSelectedRows();
      // Reverse order keeps the remaining indexes valid: with rows 2 and 5 selected, deleting 5
      // first leaves row 2 where it was.
      for(int i=posKitsTable.getSelectedRowCount()-1; i>=0; i--) // remove in reverse order
      {
        rowId = selectRows[i];
        try 
        {
          posKitsModel.deleteRow(rowId);    
        } 
        catch (Exception e) 
        {
          // A failed deletion stops the loop; rows removed before it stay removed.
          throw e; // cancel multiple deletion
        }
        // After each removal the row above the deleted one is selected, or row 0 when the first
        // row went.
        if(posKitsModel.getRowCount() > 0)
        {
          posKitsTable.clearSelection();
          if(rowId == 0) posKitsTable.addRowSelectionInterval(0, 0);
          else posKitsTable.addRowSelectionInterval(rowId-1, rowId-1);
        }
      }
    }
    else
    {
      throw new Exception("No Row Selected");
    }

    return;  
  }

  public boolean modified()
  {
    return false; 
  }


  /**
   * Takes focus back to the panel once a dialog closes.
   */
  public void dialogClosed()
  {
    requestFocus();
  }

  public void refreshRows() throws Exception
  {
    return;  
  }

      
/**
 * Inner class, so it reads the enclosing panel's whereClause, sortColumn, sortDirection and
 * navigateLabel directly. rows holds the six display values per row and keys a parallel
 * one-element vector with the kit ID; both must stay the same length and order.
 */
class POSKitsModel extends AbstractTableModel
{
  String query;
  String countQuery;
  ResultSet resultSet;
  String [] columnNames = {"Brand", "Name", "Code", "Sales Rep", "Total Price", "Active"};
  Vector<Vector<Object> > rows = new Vector<Vector<Object> >();
  Vector<Vector<Object> > keys = new Vector<Vector<Object> >();
  boolean endOfRecords = false;
  /**
   * firstRecordSetRow is the 1-based position of the page's first row and lastRecordSetRow that of
   * its last; numRecords is the count-query total, numCurrentSetRows the rows on this page and
   * numRecordSetRows the page size.
   */
  int firstRecordSetRow = 1;
  int lastRecordSetRow = 0;
  int numRecords = 0;
  int numCurrentSetRows = 0;
  int numRecordSetRows = 200;

  public POSKitsModel()
  {
  }

  public void executeQuery() throws Exception
  {
    // Result column 1 is the kit ID for the keys; columns 2 to 7 map to the six table columns.
    // Left joins keep kits with no brand or sales rep, which then give null names.
    query = " select tblPOSKit.ID, " +
                   "       tblBrand.Name, " +
                   "       tblPOSKit.Name, " +
				   "       tblPOSKit.KitCode, " +
				   "       tblUser.UserName, " +
				   "       tblPOSKit.TotalPrice, " +
				   "       tblPOSKit.Active " +
            "from   (tblPOSKit left join tblBrand on " +
            "    tblBrand.ID = tblPOSKit.BrandID) left join tblUser on " +
            "    tblUser.UserID = tblPOSKit.SalesRep";
    countQuery = " select count(*) " +
            "from   (tblPOSKit left join tblBrand on " +
            "    tblBrand.ID = tblPOSKit.BrandID) left join tblUser on " +
            "    tblUser.UserID = tblPOSKit.SalesRep";

    // The same filter goes on both queries so the total matches the rows paged through.
    if(whereClause != null) 
    {
      query += whereClause;
      countQuery += whereClause;
    }
	// sorting
	if(sortColumn == 0) query += " order by tblBrand.Name "+sortDirection;
	// At most one of these matches, appending an order by on the field behind sortColumn after any
	// where clause.
	if(sortColumn == 1) query += " order by tblPOSKit.Name "+sortDirection;
	if(sortColumn == 2) query += " order by tblPOSKit.KitCode "+sortDirection;
	if(sortColumn == 3) query += " order by tblUser.UserName "+sortDirection;
	if(sortColumn == 4) query += " order by tblPOSKit.TotalPrice "+sortDirection;
	if(sortColumn == 5) query += " order by tblPOSKit.Active "+sortDirection;

    try
    {
      // A failed count is shown but the page still loads; numRecords then keeps its previous
      // value.
      getNumRecords();
    }
	catch (Exception ex) 
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    // Reset paging so the first load starts at row 1.
    firstRecordSetRow = 1;
	lastRecordSetRow = 0;
    endOfRecords = false;
    try
    {
      nextRecordSet(); // loads 1st record set 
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
      if(resultSet.next())
      {
        numRecords = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
       throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
  }

  public void nextRecordSet() throws Exception
  {
    // Forward does nothing once the last row has been loaded, and nothing if saveModifications
    // reports false.
    if(endOfRecords) return;
    // check for unsaved modifications
    if(!Params.navigation.saveModifications()) return; 

    // Fresh vectors for the new page.
    rows = new Vector<Vector<Object> >();
    keys = new Vector<Vector<Object> >();
    try
    {
      resultSet = Params.db_statement.executeQuery(query);
    }
    catch(SQLException ex)
    {
       throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    // The query is re-run from the start and rows already shown are skipped; the loop leaves
    // firstRecordSetRow one past them. Example: after page one lastRecordSetRow is 200, so 200
    // rows are skipped, firstRecordSetRow becomes 201 and rows 201 to 400 are loaded.
    if(lastRecordSetRow > 0) // skip previous records
    {
      for(firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow; firstRecordSetRow++)
      {
        resultSet.next();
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

  public void previousRecordSet() throws Exception
  {
    // Back does nothing on the first page, and nothing if saveModifications reports false.
    if(firstRecordSetRow == 1) return;
    // check for unsaved modifications
    if(!Params.navigation.saveModifications()) return; 

    rows = new Vector<Vector<Object> >();
    keys = new Vector<Vector<Object> >();
    try
    {
      resultSet = Params.db_statement.executeQuery(query);
    }
    catch(SQLException ex)
    {
       throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    if(firstRecordSetRow > 1) // skip records
    {
      endOfRecords = false;
      // Skips to the page before the current one: with rows 201 to 400 showing, 400 minus
      // (200+200) is 0, so nothing is skipped, firstRecordSetRow ends at 1 and lastRecordSetRow
      // becomes 0 before rows 1 to 200 reload. A short last page works too: rows 201 to 250 give
      // 250-(50+200)=0.
      for(firstRecordSetRow = 1; firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows); firstRecordSetRow++)
      {
        resultSet.next();
      }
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

  /**
   * Reads up to numRecordSetRows rows from the open resultSet, advancing lastRecordSetRow for
   * each, and stops early with endOfRecords set when the rows run out.
   */
  private void loadRecordSet() throws Exception
  {
    long ID;
    String brand, name, kitCode, salesRep, activeStr;
    boolean active;
    // One amount field formats every price with the application's amount format; only its text is
    // stored in the row.
    LightAmountField totalPrice = new LightAmountField();
    totalPrice.setAmountFormat(Params.amountFormat);
    numCurrentSetRows = 0;
    for(int row=0; row<numRecordSetRows; row++)
    {
      if(resultSet.next())
      {
        ID = resultSet.getLong(1);
        brand = resultSet.getString(2);
        name = resultSet.getString(3);
        kitCode = resultSet.getString(4);
        salesRep = resultSet.getString(5);
        totalPrice.setAmount(resultSet.getFloat(6));
        activeStr = resultSet.getString(7);

	    if(brand != null) brand = brand.trim();
	    if(name != null) name = name.trim();
	    if(kitCode != null) kitCode = kitCode.trim();
	    if(salesRep != null) salesRep = salesRep.trim();

	    active = false;
	    // Only the exact string T counts as active; null or any other value is false.
	    if(activeStr != null && activeStr.equals("T")) active = true;

        Vector<Object> newRow = new Vector<Object>();	
        newRow.addElement(brand);
        newRow.addElement(name);
        newRow.addElement(kitCode);
        newRow.addElement(salesRep);
        newRow.addElement(totalPrice.getText());
        newRow.addElement(new Boolean(active));
        rows.addElement(newRow);

        Vector<Object> newKey = new Vector<Object>();	
        newKey.addElement(new Long(ID));
        keys.addElement(newKey);

        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      else
      {
        endOfRecords = true;
        break;
      }
    }
    // Probe one extra row: with exactly 200 rows left the loop ends without reaching the end, and
    // this read sets endOfRecords so Forward is disabled.
    if(!endOfRecords && !resultSet.next())
    {
      endOfRecords = true;
    }
    try
	{
      // A null event makes JTable treat the whole structure as changed, recreating its columns and
      // clearing the selection.
      fireTableChanged(null);
	}
	catch (Exception e) {}
    // For the second page of 250 matches this reads Records 201 to 250 [of 250];
    // getNumRecordSetRows returns the count-query total.
    navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
  }

  public void clear()
  {
    rows = new Vector<Vector<Object> >();
	keys = new Vector<Vector<Object> >();
    try
	{
      fireTableChanged(null);
	}
	catch (Exception e) {}
  }

  /**
   * Inserts a blank row whose key is null, which checkDBRow reads as not yet in the database.
   */
  public void addRow(int rowId)
  {

    Vector<Object> newRow = new Vector<Object>();	
    newRow.addElement(null);
    newRow.addElement(null);
    newRow.addElement(null);
    newRow.addElement(null);
    newRow.addElement(null);
    newRow.addElement(new Boolean(false));
    rows.insertElementAt(newRow, rowId);

    Vector<Object> newKey = new Vector<Object>();	
    newKey.addElement(null);
    keys.insertElementAt(newKey, rowId);

    try
	{
      fireTableChanged(null);
	}
	catch (Exception e) {}
  }

  /**
   * Deletes the database record only when checkDBRow finds it, then lowers the page and total
   * counters; the row leaves both vectors in either case. Any exception leaves the row in place.
   */
  public void deleteRow(int rowId) throws Exception
  {
    long posKitID;
    try
    {
      if(checkDBRow(rowId)) // attempt to delete DB record
      {
        posKitID = ((Long)getKeyValueAt(rowId, 0)).longValue();      
 		try {
		   POSKit.deletePOSKit(posKitID);
		} catch (Exception ex) {
		  throw ex;
		}
        lastRecordSetRow--;
        numCurrentSetRows--;
        numRecords--;
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    rows.removeElementAt(rowId);
    keys.removeElementAt(rowId);
    fireTableRowsDeleted(rowId, rowId);
  }

  /**
   * Existence check by kit ID through the shared statement; a null key returns false without
   * querying.
   */
  private boolean checkDBRow(int rowId) throws Exception
  {
    boolean DBrecord = false;

    if(getKeyValueAt(rowId, 0) != null)
    {
      long posKitID = ((Long)getKeyValueAt(rowId, 0)).longValue();
      try
      {
        String query  = " select 0 "+
                        "from   tblPOSKit "+
                        "where  ID = "+posKitID;
        resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          DBrecord = true;
        }
        resultSet.close();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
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
    if (columnNames[column] != null) 
	{
      return columnNames[column];
    }
	else return "";
  }
			
  /**
   * Column 5 reports Boolean so JTable treats it as a check-box column; all others are String,
   * prices included, since they are stored already formatted.
   */
  public Class getColumnClass(int column)
  {
    if(column == 0) return String.class;
    if(column == 1) return String.class;
    if(column == 2) return String.class;
    if(column == 3) return String.class;
    if(column == 4) return String.class;
    if(column == 5) return Boolean.class;

	return Object.class;
  }

  /**
   * All cells are read-only in the table; values change only through setValueAt, as in posKitAdded
   * and posKitSaved.
   */
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  /**
   * Each key row has one element, the kit ID, so column is 0 in every call here.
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

  /**
   * No event is fired because keys are not displayed.
   */
  public void setKeyValueAt(Object value, int row, int column) 
  {
    Vector<Object> keyRow = keys.elementAt(row);
    keyRow.setElementAt(value, column); 
  }

  /**
   * Fires a cell update so the table repaints just that cell.
   */
  public void setValueAt(Object value, int row, int column) 
  {
    Vector<Object> dataRow = rows.elementAt(row);
    dataRow.setElementAt(value, column); 
    fireTableCellUpdated(row, column); 
  }
}

}
