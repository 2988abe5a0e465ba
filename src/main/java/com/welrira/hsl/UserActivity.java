/*
 * Shows a pageable, sortable table of logon and logout times joined to user names from the
 * database, with an optional user ID filter and deletion of selected entries. find() asks the
 * inner model to rebuild its SQL from the filter field and the shared sortColumn and sortDirection
 * fields, count the matching rows and load the first page of up to 200 rows. The back and forward
 * buttons call previousRecordSet and nextRecordSet, which rerun the full query and skip rows to
 * reach the wanted page. Every reload fires a whole-table change, so the panel reapplies column
 * widths and renderers and reselects the first row afterwards. Beside the displayed rows the model
 * keeps a parallel vector of logon times, which delete() uses to find the database rows to remove.
 */
package com.welrira.hsl;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*
	This screen displays when users logged in and out.
*/

class UserActivity extends JPanel {

  /**
   * The model is a non-static inner class that reads this panel's userID field, sort state and
   * navigateLabel, so it only works as this panel's own instance.
   */
  private UserActivityModel userActivityModel = new UserActivityModel();
  private JTable userActivityTable = new JTable(userActivityModel);
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Model column index that picks the order by clause in executeQuery; starting on the logon
   * column with the desc default shows the newest logons first.
   */
  private int sortColumn = 2; // logon date into the system
  /**
   * Only ever "asc" or "desc", and it is appended straight into the SQL order by clause.
   */
  private String sortDirection = "desc"; // descending
  
// filter
  private FormattedTextField userID = new FormattedTextField(10);
  
  /**
   * Stacks filter, table and navigation vertically with fixed gaps; the centred FlowLayout keeps
   * the box at its preferred size instead of stretching it to fill the panel.
   */
  UserActivity() {  
  
    JPanel filterPanel = setupFilterPanel();
    JScrollPane resultsPane = resultsTable();
    JPanel navigationPanel = setupNavigationPanel();
     
    Box workBox = Box.createVerticalBox();
    Box filterBox = Box.createHorizontalBox();
	Box resultsBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();

    filterBox.add(filterPanel);
	resultsBox.add(resultsPane);
    navigationBox.add(navigationPanel);
      
    workBox.add(Box.createVerticalStrut(20));
    workBox.add(filterBox);
	workBox.add(Box.createVerticalStrut(10));
	workBox.add(resultsBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);
    
    setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    add(workBox);

  }

  private JPanel setupFilterPanel() {  
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    filterPanel.add(new JLabel("User ID: "));
    filterPanel.add(userID);
    
	return filterPanel;
  }

  private JScrollPane resultsTable() {
       
	JScrollPane scrollpane = new JScrollPane(userActivityTable);   
    // The viewport is 520 wide, which equals the column widths 80 + 200 + 120 + 120 set below, so
    // the four columns fill it exactly.
    userActivityTable.setPreferredScrollableViewportSize(new Dimension(520, 450));
    setColumnSizes();
    setColumnCells();
    userActivityTable.setShowHorizontalLines(false);
      
    JTableHeader th = userActivityTable.getTableHeader();
    th.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
      	  TableColumnModel columnModel = userActivityTable.getColumnModel();
      	  // The X position gives a view column, which is converted to a model index because
      	  // columns may have been dragged into another order; -1 means the click was outside any
      	  // column.
      	  int viewColumn = columnModel.getColumnIndexAtX(e.getX());
      	  int column = userActivityTable.convertColumnIndexToModel(viewColumn);
      		  
      	  if (e.getClickCount() == 1 && column != -1) {
      		// Clicking the sorted column again flips its direction, while any other column starts
      		// ascending; e.g. from logon desc, a click on column 1 sorts by UserName asc and a
      		// second click gives desc.
      		if (column == sortColumn) {
      		  sortDirection = sortDirection.equals("asc") ? "desc" : "asc";
      		}
      		else sortDirection = "asc";
      		sortColumn = column;
      		      			
      		find();
      	  }
        }
      });  
      return scrollpane;
  }
  
  private JPanel setupNavigationPanel() {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records"); 	  
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // Both buttons start disabled; find() enables forward only when more records remain after the
    // first page.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
      
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
    	try {
    	  navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  		  // On failure the exception skips the remaining steps, so the cursor and button states
  		  // stay as they were.
  		  userActivityModel.previousRecordSet();
  		  navigateBack.setCursor(Cursor.getDefaultCursor());
  		  // Loading a page fires a whole-table change, which makes JTable rebuild its columns and
  		  // clear the selection, so widths, renderers and the first-row selection must be applied
  		  // again.
  		  setColumnSizes(); 
    	  setColumnCells(); 
  		  userActivityTable.addRowSelectionInterval(0,0);
  		  userActivityTable.requestFocus();
          	
  		  // Back is useful only when the page does not start at record 1, forward only while
  		  // endOfRecords is false.
  		  if (userActivityModel.getFirstRecordSetRow() == 1)
  			navigateBack.setEnabled(false);
  		  else
                navigateBack.setEnabled(true);
          if (userActivityModel.getEndOfRecords())
            navigateForward.setEnabled(false);
          else
            navigateForward.setEnabled(true);
    	}
    	catch(Exception e) {
    	  JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);      	        	        	   		
    	}
      }
    });
  
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
      	 try {
      	   navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  		   // Skips past every row already shown and loads the next page of up to 200.
  		   userActivityModel.nextRecordSet();
  		   navigateForward.setCursor(Cursor.getDefaultCursor());
  		   setColumnSizes();
  		   setColumnCells(); 
  		   userActivityTable.addRowSelectionInterval(0,0);
  		   userActivityTable.requestFocus();
  		   if (userActivityModel.getFirstRecordSetRow() == 1)
  			  navigateBack.setEnabled(false);
  		   else
                 navigateBack.setEnabled(true);
           if (userActivityModel.getEndOfRecords())
             navigateForward.setEnabled(false);
           else
             navigateForward.setEnabled(true);
         }
         catch(Exception e) {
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
    // Two equal grid cells put the record count label at the left and the paging buttons at the
    // right.
    navPanel.setLayout(new GridLayout(0,2,0,0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);
    
    return navPanel;
  }

// sets the column sizes
// return:    none

  private void setColumnSizes() {
    // Needed after every reload because the rebuilt columns come back at default widths.
    TableColumn column = null;
    column = userActivityTable.getColumnModel().getColumn(0); // user ID
    column.setPreferredWidth(80);
    column = userActivityTable.getColumnModel().getColumn(1); // user name
    column.setPreferredWidth(200);
    column = userActivityTable.getColumnModel().getColumn(2); // logged on
    column.setPreferredWidth(120);
    column = userActivityTable.getColumnModel().getColumn(3); // logged out
    column.setPreferredWidth(120);
  }      
    
  private void setColumnCells() {  
    // The header renderer is shared by all header cells; the instanceof check is needed because a
    // look and feel may supply another renderer type.
    TableCellRenderer headerRenderer = userActivityTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("User Activity");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

//Column 0 - id
    
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User ID");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    
    userActivityTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

//Column 1 - name

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User name");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    
    userActivityTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

//Column 2 - logged on

    renderer = new MyDefaultCellRenderer();
    // Date-time columns are centred and the text columns left aligned.
    renderer.setToolTipText("Date-time of logon");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    
    userActivityTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    
//Column 3 - logged out

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date-time of logout");
    renderer.setHorizontalAlignment(JLabel.CENTER);
    
    userActivityTable.getColumnModel().getColumn(3).setCellRenderer(renderer);  
  }

  public void init() {  
    userID.setFormatStyle((byte) 0);  
    // Loads the first page using the current filter and sort.
    find();
  }

  public void clearFilter() {
    // Only empties the field; the table keeps its rows until find() or clear() runs.
    userID.setText("");
  }
	
  
// clears all rows and filter data

  public void clear() {
    clearFilter();
    // Paging counters are left as they are; the next find() resets them through executeQuery.
    userActivityModel.clear();
    setColumnSizes();
    setColumnCells(); 
    navigateBack.setVisible(false); 
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);	  
  }

// retrieves rows which adhere to the selected filter criteria	

  public void find() {
    // The header has its own cursor, so all three get the wait cursor; query errors are caught
    // below, so the cursors are always restored at the end.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    userActivityTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	  
    try {
      userActivityModel.executeQuery();
      setColumnSizes();
      setColumnCells(); 
     }
     catch(Exception e) {
    	JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);      	
     }

    // Reached on an empty result and also when a page query fails, since nextRecordSet empties the
    // rows before running it.
    if (userActivityModel.getRowCount() < 1) {       
      userActivityModel.clear();	
      userActivityModel.clear();	
      setColumnSizes();
      setColumnCells(); 
      navigateBack.setVisible(false) ;
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
    }
    else {
      userActivityTable.addRowSelectionInterval(0,0);
      userActivityTable.requestFocus();             
      navigateBack.setVisible(true) ;
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // A fresh query always starts at record 1, so there is no earlier page.
      navigateBack.setEnabled(false);
      if (!userActivityModel.getEndOfRecords())
    	navigateForward.setEnabled(true);
	}
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    userActivityTable.getTableHeader().setCursor(Cursor.getDefaultCursor());	  
  }
  
// deletes highlighted row(s)

  public void delete() throws Exception {
    // Walks the selected indices from highest to lowest so removing a row never shifts those still
    // to be deleted; e.g. with rows 2 and 5 selected, row 5 goes first and row 2 is still at index
    // 2.
    int rowId = 0; 	  
    if (userActivityTable.getSelectedRowCount() > 0) {
      rowId = userActivityTable.getSelectedRow();
      int [] selectRows = userActivityTable.getSelectedRows();
      for (int i=userActivityTable.getSelectedRowCount()-1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          // Deletion stops at the first failure; rows already deleted stay deleted.
          userActivityModel.deleteRow(rowId);
		}
		catch (Exception e) {
	      throw e;
		}	  
        if (userActivityModel.getRowCount() > 0) {
          userActivityTable.clearSelection();
          // After each deletion the selection moves to the row above the removed one, or to row 0
          // when the first row was removed.
          if (rowId == 0)
            userActivityTable.addRowSelectionInterval(0,0);
          else
      	    userActivityTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      }
	}
  	else {
      // The caller must handle this when nothing is selected.
      throw new Exception("No Row Selected");
	}
  }
  
// user activity table model inner class

  class UserActivityModel extends AbstractTableModel {
  
    /**
     * query and countQuery are rebuilt on each executeQuery and reused unchanged by paging, so
     * every page reads the same filtered, sorted result.
     */
    String query;
	String countQuery;
	/**
	 * null means no where clause and no parameter to bind.
	 */
	String filterID;
	ResultSet resultSet;
    String[] columnNames = {"User ID", "User Name", "Logged On", "Logged Out"};

    /**
     * One Vector of four display strings per row of the current page; keys holds that row's logon
     * Calendar at the same index.
     */
    Vector<Vector> rows = new Vector<Vector> ();
    Vector<Object> keys = new Vector<Object> ();
  		
    boolean endOfRecords = false;
    /**
     * firstRecordSetRow to lastRecordSetRow is the 1-based span of the current page;
     * lastRecordSetRow is 0 before any load.
     */
    int firstRecordSetRow = 1;
    int lastRecordSetRow = 0;
    /**
     * Total from countQuery, shown as the "of" figure and used to detect the last row.
     */
    int numRecords = 0;	  
    int numCurrentSetRows = 0;
    int numRecordSetRows = 200; // number of records in a page
  
    public UserActivityModel() {  
    }
  
    public void executeQuery() throws Exception {
      query = " select tblUser.UserID," +
        	  "        tblUser.UserName," +
      	      "\t tblUserActivity.Logon," +
			  "\t tblUserActivity.Logout" +	  
        	  " from   tblUserActivity left join tblUser on" +
        	  "\t tblUser.UserID = tblUserActivity.UserID";
      countQuery  = " select count(*) from" +
        		    "   tblUserActivity left join tblUser on" +
      	      	    "\t tblUser.UserID = tblUserActivity.UserID";
		        
      String whereClause = null;	  
      filterID = null;
      // An empty field means no filter; otherwise the text is bound as the single query parameter.
      if (!userID.getText().equals("")) {
        // the filter text is passed as a query parameter
        filterID = userID.getText();
        if (whereClause == null)
          whereClause = " where tblUser.UserID = ?";
        else
          whereClause = whereClause + " and tblUser.UserID = ?";		  
	  }
	  // The same where clause goes on both queries so the count matches the rows being paged
	  // through.
	  if (whereClause != null) {
        query += whereClause;
        countQuery += whereClause;
	  }
        
      // At most one of these matches; an index outside 0 to 3 leaves the query unordered.
      if (sortColumn == 0) {
        query += " order by tblUser.UserID " + sortDirection;
	  }
      if (sortColumn == 1) {
        query += " order by tblUser.UserName " + sortDirection;
	  }
      if (sortColumn == 2) {
        // Equal logon times are ordered by logout in the same direction.
        query += " order by tblUserActivity.Logon " + sortDirection + ", tblUserActivity.Logout " + sortDirection;
	  }
      if (sortColumn == 3) {
        query += " order by tblUserActivity.Logout " + sortDirection;
	  }
     
      try {
        // The count must be known before loading so loadRecordSet can flag the last record.
        getNumRecords();
      } catch (SQLException ex) {
    	  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);  
      }
      // Resetting to before the first record makes nextRecordSet load page one.
      firstRecordSetRow = 1;
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        nextRecordSet();
	  }
      catch (Exception e) {
        throw e;
	  }
    }
  
    private ResultSet runQuery(String sql) throws SQLException {
      // When a filter is set, filterID is bound to the one placeholder both queries then contain;
      // closeOnCompletion closes the statement once its result set is closed.
      PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(sql);
      if (filterID != null)
        statement.setString(1, filterID);
      statement.closeOnCompletion();
      return statement.executeQuery();
    }

    public void getNumRecords() throws Exception
    {
      try {
          resultSet = runQuery(countQuery);
          // The count query returns one row; if none comes back, numRecords keeps its old value.
          if (resultSet.next())
            numRecords = resultSet.getInt(1);
          resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
      }
    }
  
    public void nextRecordSet() throws Exception {
      // A no-op after the last record, so forward has nothing to load.
      if (endOfRecords) return;
      rows = new Vector<Vector> ();
      keys = new Vector<Object> ();    		
      try {
        resultSet = runQuery(query);
	  }
	  catch (SQLException ex) {
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
      }
      // With 200 rows already shown, the loop calls next 200 times, leaving firstRecordSetRow at
      // 201 and the cursor just before record 201.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          ++firstRecordSetRow;
        }
      }
      try {
        loadRecordSet();
	  }
	  catch (Exception e) {
	    throw e;
	  }
	  resultSet.close();
    }
  
    public void previousRecordSet() throws Exception {
      // Nothing lies before page one.
      if (firstRecordSetRow == 1) return;
      rows = new Vector<Vector> ();
      keys = new Vector<Object> ();
      try {
        resultSet = runQuery(query);
	  }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
      }      
      if (firstRecordSetRow > 1) {
        // Going back always leaves later records, so the end flag is cleared.
        endOfRecords = false;
        firstRecordSetRow = 1;
        // Skips to the start of the previous page; e.g. showing 401 to 450 of 450, the target is
        // 450 - (50 + 200) = 200, so firstRecordSetRow becomes 201, lastRecordSetRow drops to 200
        // and loading yields 201 to 400.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          ++firstRecordSetRow;
        }
        lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
      }
      try {
        loadRecordSet();
	  }
	  catch (Exception e) {
	    throw e;
	  }
	  resultSet.close();
    }
  
    private void loadRecordSet() throws Exception {
      // Two fields reused for every row turn the timestamps into display text in the formats held
      // by Params.
      LightDateTimeField logon = new LightDateTimeField(); 
	  LightDateTimeField logout = new LightDateTimeField(); 
      logon.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
	                         Params.dateTimeDBFormat); 
      logout.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
                              Params.dateTimeDBFormat); 

      String userID;
      String userName;
      numCurrentSetRows = 0;
      for (int row = 0; row < numRecordSetRows; row++) {
        if (resultSet.next()) {
          userID = resultSet.getString(1);
          userName = resultSet.getString(2);
		  logon.setDateTime(resultSet.getTimestamp(3));
		  logout.setDateTime(resultSet.getTimestamp(4));
          // Cloned because the logon field is reused for every row; the copy keeps this row's
          // logon for deleteRow.
          Calendar copyCalendar = (Calendar) logon.getDateTime().clone();
          if (userID != null)
            userID = userID.trim();
          if (userName != null)
            userName = userName.trim();

          Vector<Object> newRow = new Vector<Object> ();
          newRow.addElement(userID);
      	  newRow.addElement(userName);
      	  newRow.addElement(logon.getText());
  		  newRow.addElement(logout.getText());
          rows.addElement(newRow);
          keys.addElement(copyCalendar);
		  ++numCurrentSetRows;
		  ++lastRecordSetRow;
          // The flag is set as soon as the count is reached, so an exactly full last page still
          // disables forward; e.g. 400 records set it at row 400 of the second page.
          if (lastRecordSetRow == numRecords) endOfRecords = true;
		}
        else {
	      // The result set running out before a full page also marks the end.
	      endOfRecords = true;
	      break;
		}
      }
      try {
        // A null event tells JTable that the whole table structure changed.
        fireTableChanged(null);
	  }
	  catch (Exception e) {
	  }
	  // e.g. "Records 201 to 400 [of 450]"; the last figure is the total count, not the page size.
	  navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()+ " [of " + getNumRecordSetRows() + "]");
	}

     public void clear() {
       // Only the rows are emptied; paging counters keep their values.
       rows = new Vector();
       keys = new Vector();
       try {
         fireTableChanged(null);
	   }
       catch (Exception e) {
	   }
     }

     public void deleteRow(int rowId) throws Exception {
       LightDateTimeField logon = new LightDateTimeField(); 
       logon.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
                              Params.dateTimeDBFormat); 
       // A row is identified by its user ID plus the exact logon time from keys; the logon is
       // written into the SQL as text from getDBQueryDateTime, while the user ID is bound.
       String userID = (String) getValueAt(rowId, 0);
	   logon.setDateTime((Calendar)getKeyValueAt(rowId));
       if (userID != null)
         userID = userID.trim();
       String delete =
        " delete from tblUserActivity" +
        " where  UserID = ? and" +
        "    Logon = " + logon.getDBQueryDateTime();
       // try-with-resources closes the statement whether or not the update succeeds.
       try (PreparedStatement deleteStatement = Params.db_statement.getConnection().prepareStatement(delete)) {
         deleteStatement.setString(1, userID);
         deleteStatement.executeUpdate();
	   }
	   catch (SQLException ex) {
	     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
       }
       // Counters shrink so later paging and end checks stay consistent; e.g. deleting one row
       // from page 1 to 200 of 450 leaves 199 and 449, though the label shows the old figures
       // until the next load.
       lastRecordSetRow--;
       numCurrentSetRows--;
       numRecords--;
       rows.removeElementAt(rowId);
       keys.removeElementAt(rowId);
       // Only a row-deletion event is fired, so columns keep their widths and renderers, unlike a
       // full reload.
       fireTableRowsDeleted(rowId, rowId);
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
      
     public int getNumRecordSetRows() {
       // Returns the total of matching records, not the page size held in numRecordSetRows.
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
       if (columnNames[column] != null)
         return columnNames[column];
       else return "";
     }
     
     /**
      * All four columns are text because the dates are already formatted in loadRecordSet.
      */
     public Class getColumnClass(int column) {
       if (column == 0) return String.class; // userID
       if (column == 1) return String.class; // userName
       if (column == 2) return String.class; // logged on
       if (column == 3) return String.class; // logged out
       return Object.class;
     }

// cells are not editable

     public boolean isCellEditable(int row, int column) {
       // The table is read-only; rows change only through reloads and deleteRow.
       return false;
     }

     public Object getKeyValueAt(int aRow) {
       // The index matches rows, so a key belongs to the displayed row at the same position.
       return keys.elementAt(aRow);
     }

     public Object getValueAt(int aRow, int aColumn) {
       Vector row = rows.elementAt(aRow);
       return row.elementAt(aColumn);
     }

     /**
      * Changes only the in-memory row; nothing is written to the database.
      */
     public void setValueAt(Object value, int row, int column) {
       Vector dataRow = rows.elementAt(row);
       dataRow.setElementAt(value, column);
     }
  }
}
