/*
 * Shows the rows of tblCurrency in an editable three-column grid of code, name and symbol, read
 * 200 rows a page, and writes new rows, edits and deletions back through Params.db_statement. The
 * inner CurrencyModel holds the current page in parallel vectors of values and ID keys, plus a
 * list of row indices waiting to be saved. The outer panel owns the JTable, the header sorting and
 * the back and forward buttons. Every page load rebuilds the table's columns, so the panel
 * re-applies widths, renderers, editors and selection after each one. Callers load with init or
 * find, then use add, save, delete and modified; the model reads the sort column and direction
 * from the panel when it builds its query.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * State shared with CurrencyModel: the model reads sortColumn and sortDirection when it builds its
 * query, and rewrites navigateLabel after each page load.
 */
class Currency extends JPanel {
	
  private CurrencyModel             currencyModel            = new CurrencyModel ();
  private JTable                    currencyTable            = new JTable (currencyModel);
  private JScrollPane               currencyTableScrollPane  = new JScrollPane (currencyTable);
  private JButton                   navigateBack;
  private JButton                   navigateForward;
  private JLabel                    navigateLabel            = new JLabel ();
  /**
   * Model column index of the sort key: 0 for Code, 1 for Name, 2 for Symbol. executeQuery maps
   * each one to an order by clause.
   */
  private int                       sortColumn               = 0;
  /**
   * Either "asc" or "desc", appended as is to the order by clause.
   */
  private String                    sortDirection            = "asc"; 
  /**
   * Holds the key event that a cell editor's Tab listener is handling, and is reset to null once a
   * Tab has moved editing.
   */
  private KeyEvent                  lastKeyEvent;

  /**
   * Stacks the table above the navigation row, with a 30-pixel gap at the top and 5 pixels between
   * them. No rows load until init or find runs.
   */
  Currency () {
    resultsTable ();
    JPanel navigationPanel = setupNavigationPanel ();
    Box workBox = Box.createVerticalBox ();
        
    Box detailBox = Box.createHorizontalBox ();
    Box navigationBox = Box.createHorizontalBox ();
	        
    detailBox.add (currencyTableScrollPane);
    navigationBox.add (navigationPanel);
	        
	workBox.add (Box.createVerticalStrut (30));      
    workBox.add (detailBox);
    workBox.add (Box.createVerticalStrut (5));      
    workBox.add (navigationBox);
	        	        
	add (workBox);
  }
  
  /**
   * Sizes the table's viewport, applies the column settings and installs the header click handler
   * that drives sorting.
   */
  private void resultsTable () {
	currencyTable.setPreferredScrollableViewportSize (new Dimension (300, 370));
    setColumnSizes ();
    setColumnCells ();
    currencyTable.setShowHorizontalLines (false);
    JTableHeader th = currencyTable.getTableHeader ();
    th.addMouseListener (new MouseAdapter () {
 	  public void mouseClicked (MouseEvent e) {
 		TableColumnModel columnModel = currencyTable.getColumnModel ();
 	    // Maps the click's x position to a view column and then to a model column, so sorting
 	    // follows the right field even after the user drags columns into another order. A value of
 	    // -1 means the click hit no column.
 	    int viewColumn = columnModel.getColumnIndexAtX (e.getX ());
 	    int column = currencyTable.convertColumnIndexToModel (viewColumn);
 	    if (e.getClickCount () == 1 && column != -1) {
 	      // Clicking the current sort column flips its direction, and clicking another column
 	      // starts that column ascending. For example, with Code ascending, a click on Code gives
 	      // Code descending, and a following click on Name gives Name ascending.
 	      if (column == sortColumn) {
 	    	if (sortDirection.equals ("asc"))
 	          sortDirection = "desc";
 	        else
 	          sortDirection = "asc";
 	      } else
 	        sortDirection = "asc";
 	      sortColumn = column;
 	      // find reruns the query in the new order and returns to the first page.
 	      find ();
 	    }
 	  }
 	});
  }
  
  /**
   * Builds the row that holds the label and the two buttons. Both buttons start disabled, and find
   * enables forward when more rows exist.
   */
  private JPanel setupNavigationPanel () {
    navigateBack = new JButton (Images.backIcon);
    navigateForward = new JButton (Images.forwardIcon);

    navigateBack.setToolTipText ("Previous group of records");
    navigateForward.setToolTipText ("Next group of records");
    navigateBack.setPreferredSize (new Dimension (22, 22));
    navigateForward.setPreferredSize (new Dimension (22, 22));
    
    navigateBack.setEnabled (false);
    navigateForward.setEnabled (false);
    
    navigateLabel.setFont (navigateLabel.getFont ().deriveFont (Font.PLAIN));
    navigateLabel.setForeground (Color.black);
    
    // After the earlier page loads, the handler re-applies the column settings, because the
    // model's full change event rebuilds the table's columns and clears the selection. It then
    // selects the first row.
    navigateBack.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent ae) {
        try {
     	  navigateBack.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
          currencyModel.previousRecordSet ();
          navigateBack.setCursor (Cursor.getDefaultCursor ());
          setColumnSizes ();
          setColumnCells ();
          currencyTable.addRowSelectionInterval (0, 0);
          currencyTable.requestFocus ();
	         	        		  
          // Back stays usable only while the page starts after row 1, and forward only while
          // endOfRecords is false.
          if (currencyModel.getFirstRecordSetRow () == 1)
            navigateBack.setEnabled (false);
          else
	        navigateBack.setEnabled (true);
	      	         	        		  
	      if (currencyModel.getEndOfRecords ())
            navigateForward.setEnabled (false);
    	  else
    	  	navigateForward.setEnabled (true);
        } catch (Exception e) {
          // Any failure from the page load, wrapped database errors included, is shown in a
          // dialog, and the table keeps whatever the model then holds.
          JOptionPane.showMessageDialog (Params.frame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    
    // Same sequence as the back button, but it moves to the page after the current one.
    navigateForward.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent ae) {
        try {
     	    navigateForward.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
          currencyModel.nextRecordSet ();
          navigateForward.setCursor (Cursor.getDefaultCursor ());
          setColumnSizes ();
          setColumnCells ();
          currencyTable.addRowSelectionInterval (0, 0);
          currencyTable.requestFocus ();
	         
	      if (currencyModel.getFirstRecordSetRow () == 1)
            navigateBack.setEnabled (false);
          else
    	    navigateBack.setEnabled (true);
	      	      	         	        		  
	      if (currencyModel.getEndOfRecords ())
    	     navigateForward.setEnabled (false);
          else
    	     navigateForward.setEnabled (true);
    	} catch (Exception e) {
          JOptionPane.showMessageDialog (Params.frame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel navLabelPanel = new JPanel ();
    navLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
    navLabelPanel.add (navigateLabel);
    
    JPanel navButtonPanel = new JPanel ();
    navButtonPanel.setLayout (new FlowLayout (FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add (navigateBack);
    navButtonPanel.add (navigateForward);

    JPanel navPanel = new JPanel ();
    // A GridLayout with two columns gives the label and the button group equal halves, left and
    // right.
    navPanel.setLayout (new GridLayout (0, 2, 0, 0));
    navPanel.add (navLabelPanel);
    navPanel.add (navButtonPanel);
    
    return navPanel;
  }
  	
  /**
   * The widths are preferred sizes only. They must be set again after every
   * fireTableChanged(null), because JTable treats a null event as a structure change and recreates
   * its columns from the model.
   */
  private void setColumnSizes () {
    TableColumn column = null;
    column = currencyTable.getColumnModel ().getColumn (0);
    column.setPreferredWidth (50);
    column = currencyTable.getColumnModel ().getColumn (1);
    column.setPreferredWidth (200);
    column = currencyTable.getColumnModel ().getColumn (2);
    column.setPreferredWidth (50);
  }
  	
  private void setColumnCells () {
    // The header tooltip and centering apply only if the default header renderer is a
    // DefaultTableCellRenderer.
    TableCellRenderer headerRenderer = currencyTable.getTableHeader ().getDefaultRenderer ();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText ("Currencies");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment (JLabel.CENTER);
    }
	// Each column gets its own renderer and a CellEditor that wraps a TextField and starts editing
	// on a single click.
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer ();
	renderer.setToolTipText ("Currency code");
    renderer.setHorizontalAlignment (JLabel.CENTER);
    currencyTable.getColumnModel ().getColumn (0).setCellRenderer (renderer);
    TextField currencyCode = new TextField ();
    CellEditor editor = new CellEditor (currencyCode);
    editor.setClickCountToStart (1);
    // Tab in the Code editor moves editing to Name, and Shift+Tab wraps back to Symbol. The event
    // is consumed so the table does not also move focus. Together the three listeners make Tab
    // cycle through columns 0, 1, 2, 0, and Shift+Tab go the other way, always on the selected
    // row.
    editor.addKeyListener (new KeyAdapter () {
      public void keyPressed (KeyEvent ke) {
        lastKeyEvent = ke;
  	    if (ke != null && ke.getKeyChar () == '\t') {
  	      ke.consume ();
  	      if (lastKeyEvent.isShiftDown ())
  	        editCell (currencyTable.getSelectedRow (), 2);
  	      else
  	        editCell (currencyTable.getSelectedRow (), 1);
  	      lastKeyEvent = null;
  	    }
      }
    });
    currencyTable.getColumnModel ().getColumn (0).setCellEditor (editor);
    renderer = new MyDefaultCellRenderer ();
	renderer.setToolTipText ("Currency name");
    renderer.setHorizontalAlignment (JLabel.LEFT);
    currencyTable.getColumnModel ().getColumn (1).setCellRenderer (renderer);
    TextField currencyName = new TextField ();
    editor = new CellEditor (currencyName);
    editor.setClickCountToStart (1);
    // Tab from Name goes to Symbol, and Shift+Tab goes to Code.
    editor.addKeyListener (new KeyAdapter () {
      public void keyPressed (KeyEvent ke) {
  	    lastKeyEvent = ke;
  	    if (ke != null && ke.getKeyChar () == '\t') {
  	      ke.consume ();
  	      if (lastKeyEvent.isShiftDown ())
  	        editCell (currencyTable.getSelectedRow (), 0);
  	      else
  	        editCell (currencyTable.getSelectedRow (), 2);
  	      lastKeyEvent = null;
  	    }
  	  }
  	});
    currencyTable.getColumnModel ().getColumn (1).setCellEditor (editor);
    renderer = new MyDefaultCellRenderer ();
	renderer.setToolTipText ("Currency symbol");
    renderer.setHorizontalAlignment (JLabel.CENTER);
    currencyTable.getColumnModel ().getColumn (2).setCellRenderer (renderer);
    TextField currencySymbol = new TextField ();
    editor = new CellEditor (currencySymbol);
    editor.setClickCountToStart (1);
    // Tab from Symbol wraps to Code, and Shift+Tab goes back to Name.
    editor.addKeyListener (new KeyAdapter () {
      public void keyPressed (KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar () == '\t') {
          ke.consume ();
          if (lastKeyEvent.isShiftDown ())
            editCell (currencyTable.getSelectedRow (), 1);
          else
        	editCell (currencyTable.getSelectedRow (), 0);
          lastKeyEvent = null;
        }
      }
    });
    currencyTable.getColumnModel ().getColumn (2).setCellEditor (editor);
  }

  /**
   * Moves the viewport so the top left corner of the row's first cell sits at the viewport's
   * origin. This puts the row at the top of the view rather than scrolling the least distance.
   */
  private void scrollRowToVisible (int row) {
    JViewport viewport = currencyTableScrollPane.getViewport ();
    Rectangle rect = currencyTable.getCellRect (row, 0, true);
    viewport.setViewPosition (rect.getLocation ());
    Params.frame.repaint ();
  }

  /**
   * Defers the edit with invokeLater so it starts only after the current key or action event has
   * been fully handled. The editor's component then gets focus, which depends on the column's
   * editor being a DefaultCellEditor, as the cast requires.
   */
  private void editCell (final int row, final int column) {
    EventQueue.invokeLater (new Runnable () {
      public void run () {
    	currencyTable.editCellAt (row, column);
    	currencyTable.requestFocus ();
    	((DefaultCellEditor)currencyTable.getCellEditor (row, column)).getComponent ().requestFocus ();
      }
    });
  }
  
  /**
   * Loads the first page in the current sort order.
   */
  public void init () {
    find ();
  }
  
  /**
   * Empties the model and hides the paging controls, without touching the database.
   */
  public void clear () {
    currencyModel.clear ();
    setColumnSizes ();
    setColumnCells ();
    navigateBack.setVisible (false);
    navigateForward.setVisible (false);
    navigateLabel.setVisible (false);
  }
  
  /**
   * Shows a wait cursor on the frame, the panel and the header while the count and the first page
   * are read. The cursors are restored at the end even if the query fails, because its exception
   * is caught here.
   */
  public void find () {
	Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    currencyTable.getTableHeader ().setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      currencyModel.executeQuery ();
    } catch (Exception e) {
      JOptionPane.showMessageDialog (Params.frame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes ();
    setColumnCells ();
    // When no rows come back, the table is emptied, the paging controls are hidden and a status
    // message is set.
    if (currencyModel.getRowCount () < 1) {
      currencyModel.clear ();
      currencyModel.clear ();
      setColumnSizes ();
      setColumnCells ();
      navigateBack.setVisible (false);
      navigateForward.setVisible (false);
      navigateLabel.setVisible (false);
      Params.navigation.setStatus ("No matching entries found");
    } else {
      currencyTable.addRowSelectionInterval (0, 0);
      currencyTable.requestFocus ();
      navigateBack.setVisible (true);
      navigateForward.setVisible (true);
      navigateLabel.setVisible (true);
      // A fresh query always starts on the first page, so back is disabled. Forward is enabled
      // only if rows remain after this page.
      navigateBack.setEnabled (false);
      if (!currencyModel.getEndOfRecords ())
    	navigateForward.setEnabled (true);
    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
    setCursor (Cursor.getDefaultCursor ());
    currencyTable.getTableHeader ().setCursor (Cursor.getDefaultCursor ());
  }
  
  /**
   * Inserts a blank row just below the selected row, or at the top when nothing is selected. With
   * row 4 selected, the new row becomes row 5 and opens for editing in its Code cell.
   */
  public void add () {
    // An active edit is stopped first, which commits its value to the model before the insert
    // shifts the row indices.
    if (currencyTable.isEditing ())
      ((DefaultCellEditor)currencyTable.getCellEditor ()).stopCellEditing ();
    int rowId = 0;
    if (currencyTable.getSelectedRowCount () > 0) {
      rowId = currencyTable.getSelectedRow ();
      rowId++;
    }
    currencyModel.addRow (rowId);
	setColumnSizes ();
    setColumnCells ();
    currencyTable.addRowSelectionInterval (rowId, rowId);
    scrollRowToVisible (rowId);
    editCell (rowId, 0);
  }
    
  /**
   * Commits any open edit, then writes every pending row. Errors pass to the caller, and the
   * column settings are re-applied afterwards.
   */
  public void save () throws Exception {
    if (currencyTable.isEditing ())
      ((DefaultCellEditor)currencyTable.getCellEditor ()).stopCellEditing ();
    try {
      currencyModel.save ();
    } catch (Exception e) {
      throw e;
    }
    setColumnSizes ();
    setColumnCells ();
  }
  
  /**
   * Deletes every selected row, or throws No Row Selected when none is selected.
   */
  public void delete () throws Exception {
    if (currencyTable.isEditing ())
      ((DefaultCellEditor)currencyTable.getCellEditor ()).stopCellEditing ();
    int rowId = 0;
    if (currencyTable.getSelectedRowCount () > 0) {
      rowId = currencyTable.getSelectedRow ();
      int[] selectRows  = currencyTable.getSelectedRows ();
      // Walks the selection from the highest index down, so removing a row never shifts an index
      // still waiting to be deleted. With rows 1 and 3 selected, row 3 goes first, then row 1. A
      // failure, such as a currency still in use elsewhere, stops the loop, and the earlier
      // deletions stay done.
      for (int i = currencyTable.getSelectedRowCount () - 1; i >= 0; i--) {
      	rowId = selectRows[i];
        try {
          currencyModel.deleteRow (rowId);
        } catch (Exception e) {
          throw e;
        }
        // After each removal, if any rows remain, the row above the deleted one is selected, or
        // row 0 when the first row was removed.
        if (currencyModel.getRowCount () > 0) {
          currencyTable.clearSelection ();
          if (rowId == 0)
            currencyTable.addRowSelectionInterval (0, 0);
          else
            currencyTable.addRowSelectionInterval (rowId - 1, rowId - 1);
        }
      }
    } else
      throw new Exception ("No Row Selected");
  }
  
  /**
   * True while any added or edited row has not been saved.
   */
  public boolean modified () {
    return currencyModel.modified ();
  }

  /**
   * Holds one page at a time. rows and keys are parallel by index: each entry of rows has code,
   * name and symbol, and each entry of keys is a one-element vector with the database ID, or null
   * for a row not yet inserted. modifiedRows lists the indices that save must write, with no
   * duplicates.
   */
  class CurrencyModel extends AbstractTableModel {
  	/**
  	 * Both queries are rebuilt by executeQuery and reused by every page move, so paging keeps the
  	 * sort order that was in force when find last ran.
  	 */
  	String            query;
  	String            countQuery;
    ResultSet         resultSet;
    String [ ]        columnNames              = {"Code", "Name", "Symbol"};
    Vector<Vector<Object>>     rows;
    Vector<Vector<Object>>     keys;
    Vector<Integer>    modifiedRows;
    /**
     * Paging state. firstRecordSetRow and lastRecordSetRow are 1-based positions, in the full
     * ordered result, of the first and last rows shown. numCurrentSetRows counts the rows on the
     * page, numRecordSetRows is the page size, and numRecords is the total from countQuery.
     */
    boolean           endOfRecords             = false;
    int               firstRecordSetRow        = 1;
    int               lastRecordSetRow         = 0;
    int               numRecords               = 0;
    int               numCurrentSetRows        = 0;
    int               numRecordSetRows         = 200;

    public CurrencyModel () {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
    }
  
    /**
     * Builds the select and count statements for the current sort, reads the total, resets paging
     * to before the first row and loads page one.
     */
    public void executeQuery () throws Exception {
      query = " select ID,"
              + "        Code,"
              + "        Name,"
              + "        Symbol"
              + " from   tblCurrency"; 
      countQuery = " select count(*)"
              + " from   tblCurrency"; 

      if (sortColumn == 0)
        query = query + " order by Code " + sortDirection;

      if (sortColumn == 1)
        query = query + " order by Name " + sortDirection;

      if (sortColumn == 2)
        query = query + " order by Symbol " + sortDirection;
    
      // A failed count is only reported. The page still loads, and numRecords keeps its old value.
      try {
    	getNumRecords ();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      }
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      // endOfRecords must be cleared here, because nextRecordSet returns at once while it is true.
      endOfRecords = false;
      try {
        nextRecordSet ();
      } catch (Exception e) {
        throw e;
      }
    }
  
    /**
     * Stores the first column of the count query's row. If no row comes back, numRecords is left
     * unchanged.
     */
    public void getNumRecords () throws Exception {
      try {
        resultSet = Params.db_statement.executeQuery (countQuery);
        if (resultSet.next ())
          numRecords = resultSet.getInt (1);
        resultSet.close ();
      } catch (SQLException ex) {
        throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
      }
    }      
  
    /**
     * Loads the page after the current one by running the full query again and skipping the rows
     * already passed, since no result set is kept between pages. It does nothing at the end of
     * records, or when Params.navigation.saveModifications() returns false, and then leaves the
     * page as it is.
     */
    public void nextRecordSet () throws Exception {
      if (endOfRecords)
        return;
      if (!Params.navigation.saveModifications ())
        return;
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        resultSet = Params.db_statement.executeQuery (query);
      } catch (SQLException ex) {
        throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
      }
      // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. After a first page
      // with lastRecordSetRow at 200, rows 1 to 200 are skipped and the new page starts at 201.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next ();
          firstRecordSetRow++;
        }
      }
      try {
        loadRecordSet ();
      } catch (Exception e) {
        throw e;
      }
      resultSet.close ();
    }
  
    /**
     * Loads the page before the current one, again by running the query and skipping from the
     * start. It returns at once on the first page, or when pending changes are not saved.
     */
    public void previousRecordSet () throws Exception {
      if (firstRecordSetRow == 1)
        return;
      if (!Params.navigation.saveModifications ())
        return;
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        resultSet = Params.db_statement.executeQuery (query);
      } catch (SQLException ex) {
        throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
      }
      if (firstRecordSetRow > 1) {
        endOfRecords = false;
        firstRecordSetRow = 1;
        // The skip count is lastRecordSetRow minus the current page's rows and one full page,
        // which is the position just before the previous page. For example, while showing 401 to
        // 450, with lastRecordSetRow at 450 and 50 current rows, it skips 450 - 250 = 200 rows and
        // sets lastRecordSetRow to 200. Loading then shows 201 to 400.
        while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
          resultSet.next ();
          firstRecordSetRow++;
        }
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      try {
        loadRecordSet ();
      } catch (Exception e) {
        throw e;
      }
      resultSet.close ();
    }
    
    /**
     * Appends rows from resultSet's current position into rows and keys, raising lastRecordSetRow
     * by one per row, then refreshes the table and the navigation label.
     */
    private void loadRecordSet () throws Exception {
      numCurrentSetRows = 0;
      // Reads at most numRecordSetRows rows. A short page, even one of exactly zero rows, sets
      // endOfRecords; a full page sets it when no further row remains.
      for (int row = 0; row < numRecordSetRows; row++) {
    	if (!resultSet.next ()) {
          endOfRecords = true;
          break;
        }
        int ID = resultSet.getInt (1);
        String code = resultSet.getString (2);
        String name = resultSet.getString (3);
        String symbol = resultSet.getString (4);
        // Text columns are trimmed when present, and nulls stay null.
        if (code != null)
          code = code.trim ();
        if (name != null)
          name = name.trim ();
        if (symbol != null)
          symbol = symbol.trim ();
        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement (code);
        newRow.addElement (name);
        newRow.addElement (symbol);
        rows.addElement (newRow);
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement (new Integer (ID));
        keys.addElement (newKey);
        numCurrentSetRows++;
        lastRecordSetRow++;
      }
      // The look-ahead consumes one extra row. That does no harm, because each page move runs the
      // query again from the start.
      if (!endOfRecords && !resultSet.next ())
        endOfRecords = true;
      try {
        // A null event makes JTable drop its selection and rebuild its columns, which is why
        // callers re-apply widths, renderers and selection afterwards.
        fireTableChanged (null);
      } catch (Exception e) {
      }
      // The label reads, for example, Records 201 to 400 [of 450], where the last figure is the
      // total from the count query.
      navigateLabel.setText ("Records " + getFirstRecordSetRow () + 
    		                 " to " + getLastRecordSetRow () + " [of " +
      	                     getNumRecordSetRows () + "]");
    }

    /**
     * Drops the page and any pending changes without saving them.
     */
    public void clear () {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
      try {
        fireTableChanged (null);
      } catch (Exception e) {
      }
    }
      	  
    /**
     * Inserts a blank row with a null key at rowId. Pending indices at or after rowId first move
     * down by one, so they still point at the same rows. With modifiedRows at [2, 5] and an insert
     * at 3, the list becomes [2, 6, 3].
     */
    public void addRow (int rowId) {
      for (int i = 0; i < modifiedRows.size (); i++) {
        int row = modifiedRows.elementAt (i).intValue ();
        if (row >= rowId)
          modifiedRows.setElementAt (new Integer (row + 1), i);
      }
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement (null);
      newRow.addElement (null);
      newRow.addElement (null);
      rows.insertElementAt (newRow, rowId);
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement (null);
      keys.insertElementAt (newKey, rowId);
      if (modifiedRows.indexOf (new Integer (rowId)) < 0)
        modifiedRows.addElement (new Integer (rowId));
      try {
        fireTableChanged (null);
      } catch (Exception e) {
      }
    }
      
    /**
     * Removes a row from the page. If the row exists in tblCurrency, it is deleted there first,
     * but only after checks that no row in tblExchangeRate or tblSupplier uses its ID; either
     * check throws with a message if one does. A row that was never saved is just dropped from the
     * page.
     */
    public void deleteRow (int rowId) throws Exception {
      try {
        if (checkDBRow (rowId)) {
          int ID = ((Integer)getKeyValueAt (rowId, 0)).intValue ();
          String code = (String)getValueAt (rowId, 1);
          if (code != null)
            code = code.trim ();
          boolean assigned = false;
          String query = " select 0"
            	           + " from   tblExchangeRate"
       	                 + " where  CurrencyID = " + ID;
          try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            if (resultSet.next ())
              assigned = true;
            resultSet.close ();
          } catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
          }
          if (assigned)
            throw new Exception ("Currency '" + code + "' has been assigned to one or more exchange rate(s)");
          assigned = false;
          query = " select 0"
        	        + " from   tblSupplier"
        	        + " where  CurrencyID = " + ID;
          try {
            ResultSet resultSet = Params.db_statement.executeQuery (query);
            if (resultSet.next ())
              assigned = true;
            resultSet.close ();
          } catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
          }
          if (assigned)
            throw new Exception ("Currency '" + code + "' has been assigned to one or more supplier");
          String delete = " delete from tblCurrency"
                  + " where  ID = " + ID;
          try {
            Params.db_statement.executeUpdate (delete);
            // The page and total counters shrink only when a database row was actually deleted.
            lastRecordSetRow--;
            numCurrentSetRows--;
            numRecords--;
          } catch (SQLException ex) {
            throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
          }
        }
      }	catch (Exception e) {
        throw e;
      }
      // Drops rowId from the pending rows and shifts later indices up by one, the reverse of
      // addRow. For example, [2, 6, 3] with row 3 deleted becomes [2, 5].
      if (modifiedRows.indexOf (new Integer (rowId)) >= 0)
        modifiedRows.remove (new Integer (rowId));
      for (int i = 0; i < modifiedRows.size (); i++) {
        int row = modifiedRows.elementAt (i).intValue ();
        if (row > rowId)
          modifiedRows.setElementAt (new Integer (row - 1), i);
      }
      rows.removeElementAt (rowId);
      keys.removeElementAt (rowId);
      // A rows-deleted event, unlike fireTableChanged(null), leaves the table's columns in place.
      fireTableRowsDeleted (rowId, rowId);
    }
  
    /**
     * Writes each pending row in list order, and a row whose Code is null or empty stops the save
     * with an error. Rows found in tblCurrency are updated by ID. Other rows get a new ID from
     * IDGenerator, which is stored in keys before the insert. The pending list is cleared only
     * when every row succeeds; after a failure, rows already written stay listed and, now that
     * they have keys, are updated on the next save.
     */
    public void save () throws Exception {
      String saveStatement = "";
      for (int row = 0; row < modifiedRows.size (); row++) {
        int rowId = modifiedRows.elementAt (row).intValue ();
        if (getValueAt (rowId, 0) == null || 
        	((String)getValueAt (rowId, 0)).equals (""))
          throw new Exception ("Please enter a currency code");
        String code = (String)getValueAt (rowId, 0);
        String name = (String)getValueAt (rowId, 1);     
        String symbol = (String)getValueAt (rowId, 2);     
        if (code != null)
          code = code.trim ();
        if (name != null)
          name = name.trim ();
        if (symbol != null)
          symbol = symbol.trim ();
        int ID = 0;
        try {
          if (checkDBRow (rowId)) {
            ID = ((Integer)getKeyValueAt (rowId, 0)).intValue ();
            saveStatement = " update tblCurrency"
                     	    + " set    Code = ?,"
                  	        + "        Name = ?,"
                      	    + "        Symbol = ?"
                  	        + " where	 ID = ?";
            try {
              PreparedStatement ps = Params.db_statement.getConnection ().prepareStatement (saveStatement);
              try {
                ps.setString (1, code);
                ps.setString (2, name);
                ps.setString (3, symbol);
                ps.setInt (4, ID);
                ps.executeUpdate ();
              } finally {
                ps.close ();
              }
            } catch (SQLException ex) {
              throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
            }
          } else {
            try {
              ID = (int)IDGenerator.getID ("tblCurrency", "ID");
              setKeyValueAt (new Integer (ID), rowId, 0);
            } catch (Exception e) {
              throw e;
            }
            saveStatement = " insert into tblCurrency" 
             	   		    + "   (ID," 
               	  	        + "    Code," 
           	    			+ "    Name,"  
               	  	        + "    Symbol)"
       	    				+ " values (?,?,?,?)";
            try {
              PreparedStatement ps = Params.db_statement.getConnection ().prepareStatement (saveStatement);
              try {
                ps.setInt (1, ID);
                ps.setString (2, code);
                ps.setString (3, name);
                ps.setString (4, symbol);
                ps.executeUpdate ();
              } finally {
                ps.close ();
              }
            } catch (SQLException ex) {
              throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
            }
          }
        } catch (Exception e) {
          throw e;
        }
      }
      modifiedRows = new Vector<Integer>();
    }
  
    /**
     * True only when the row has a key and a tblCurrency row with that ID exists. A null key marks
     * a row not yet inserted.
     */
    private boolean checkDBRow (int rowId) throws Exception {
      boolean DBrecord = false;
      if (getKeyValueAt (rowId, 0) != null) {
        int ID = ((Integer)getKeyValueAt (rowId, 0)).intValue ();
        try {
          String query = " select 0"
          			   + " from   tblCurrency"
          	  		   + " where  ID = " + ID;
          resultSet = Params.db_statement.executeQuery (query);
          if (resultSet.next ())
        	DBrecord = true;
          resultSet.close ();
        } catch (SQLException ex) {
          throw new Exception (ex.getMessage () + " [" + ex.getSQLState () + "] Database error code:" + ex.getErrorCode ());
        }
      }
      return DBrecord;
    }

    public int getFirstRecordSetRow () {
      return firstRecordSetRow;
    }

    public int getLastRecordSetRow () {
      return lastRecordSetRow;
    }

    public int getNumCurrentSetRows () {
      return numCurrentSetRows;
    }

    /**
     * Returns numRecords, the total from the count query.
     */
    public int getNumRecordSetRows () {
      return numRecords;
    }

    public boolean getEndOfRecords () {
      return endOfRecords;
    }

  
    public int getColumnCount () {
      return columnNames.length;
    }
  
    public int getRowCount () {
      return rows.size ();
    }
  
    public String getColumnName (int column) {
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }
  
    /**
     * All three columns hold strings, and any other index reports Object.
     */
    public Class<?> getColumnClass (int column) {
      if (column == 0) {
        return String.class;
      } else if (column == 1) {
        return String.class;
      } else if (column == 2) {
        return String.class;
      } else
        return Object.class;
    }

    /**
     * Every cell is editable, including Code on rows already in the database.
     */
    public boolean isCellEditable (int row, int col) {
      return true;
    }
  
    public Object getValueAt (int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt (aRow);
      return row.elementAt (aColumn);
    }
      
    public Object getKeyValueAt (int aRow, int aColumn) {
      Vector<Object> key = keys.elementAt (aRow);
      return key.elementAt (aColumn);
    }
      
    /**
     * Marks the row pending and stores Code values in upper case, so typing usd saves as USD. The
     * cast expects a String in column 0.
     */
    public void setValueAt (Object value, int row, int column) {
      if (modifiedRows.indexOf (new Integer (row)) < 0)
        modifiedRows.addElement (new Integer (row));
      if (column == 0)
        value = ((String)value).toUpperCase ();
      Vector<Object> dataRow = rows.elementAt (row);
      dataRow.setElementAt (value, column);
      fireTableCellUpdated (row, column);    
    }
  
    /**
     * Changes a key without marking the row pending. save uses this to record a newly assigned ID.
     */
    public void setKeyValueAt (Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt (row);
      keyRow.setElementAt (value, column);
    }

    public boolean modified () {
      if (modifiedRows.isEmpty ())
        return false;
      else
        return true;    
    }

  }
  
}
