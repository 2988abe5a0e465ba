/*
 * Lists the open logons in tblUserActivity, those whose Logout is null, with the user's name from
 * tblUser. They appear in a read-only table that can be filtered to one user ID and sorted by any
 * column. find runs the model's query, which rebuilds the rows and fires a full table change. The
 * column widths and renderers are then set again, because JTable recreates its columns on that
 * event. Clicking a header changes sortColumn and sortDirection and calls find.
 */
package com.welrira.hsl;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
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
	This screen displays the users logged on now: the logons that Logon recorded in
	tblUserActivity and that have no logout yet.
*/

class LoggedOnUsers extends JPanel {

  private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
  private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);

  private int sortColumn = 2; // logon date into the system
  private String sortDirection = "desc"; // descending

// filter
  private FormattedTextField userID = new FormattedTextField(10);

  /**
   * The filter row sits above the results, both centred by the FlowLayout, with 20 pixels above
   * the filter and 10 below it.
   */
  LoggedOnUsers() {

    JPanel filterPanel = setupFilterPanel();
    JScrollPane resultsPane = resultsTable();

    Box workBox = Box.createVerticalBox();
    Box filterBox = Box.createHorizontalBox();
    Box resultsBox = Box.createHorizontalBox();

    filterBox.add(filterPanel);
    resultsBox.add(resultsPane);

    workBox.add(Box.createVerticalStrut(20));
    workBox.add(filterBox);
    workBox.add(Box.createVerticalStrut(10));
    workBox.add(resultsBox);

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

  /**
   * The header listener shares sortColumn and sortDirection with the model's executeQuery, which
   * reads them when it builds its order by clause.
   */
  private JScrollPane resultsTable() {

    JScrollPane scrollpane = new JScrollPane(loggedOnUsersTable);
    loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(400, 450));
    setColumnSizes();
    setColumnCells();
    loggedOnUsersTable.setShowHorizontalLines(false);

    JTableHeader th = loggedOnUsersTable.getTableHeader();
    th.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          TableColumnModel columnModel = loggedOnUsersTable.getColumnModel();
          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
          int column = loggedOnUsersTable.convertColumnIndexToModel(viewColumn);

          // Clicking the sorted column again reverses its direction; a new column starts
          // ascending.
          if (e.getClickCount() == 1 && column != -1) {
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

// sets the column sizes
// return:    none

  private void setColumnSizes() {
    TableColumn column = null;
    column = loggedOnUsersTable.getColumnModel().getColumn(0); // user ID
    column.setPreferredWidth(80);
    column = loggedOnUsersTable.getColumnModel().getColumn(1); // user name
    column.setPreferredWidth(200);
    column = loggedOnUsersTable.getColumnModel().getColumn(2); // logged on
    column.setPreferredWidth(120);
  }

  /**
   * Renderers are reattached after each query for the same reason; the logon column is centred and
   * the others are left-aligned.
   */
  private void setColumnCells() {
    TableCellRenderer headerRenderer = loggedOnUsersTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Logged On Users");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

//Column 0 - id

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User ID");
    renderer.setHorizontalAlignment(JLabel.LEFT);

    loggedOnUsersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

//Column 1 - name

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User name");
    renderer.setHorizontalAlignment(JLabel.LEFT);

    loggedOnUsersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

//Column 2 - logged on

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date-time of logon");
    renderer.setHorizontalAlignment(JLabel.CENTER);

    loggedOnUsersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
  }

  /**
   * The filter field's format style is set before the first query runs.
   */
  public void init() {
    userID.setFormatStyle((byte) 0);
    find();
  }

  public void clearFilter() {
    userID.setText("");
  }

// clears all rows and filter data

  public void clear() {
    clearFilter();
    loggedOnUsersModel.clear();
    setColumnSizes();
    setColumnCells();
  }

// retrieves the users logged on now which adhere to the filter

  public void find() {
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    loggedOnUsersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      loggedOnUsersModel.executeQuery();
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    setColumnSizes();
    setColumnCells();

    if (loggedOnUsersModel.getRowCount() < 1) {
      Params.navigation.setStatus("No matching entries found");
    }
    else {
      loggedOnUsersTable.addRowSelectionInterval(0,0);
      loggedOnUsersTable.requestFocus();
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    loggedOnUsersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

// logged on users table model inner class

  class LoggedOnUsersModel extends AbstractTableModel {

    String[] columnNames = {"User ID", "User Name", "Logged On"};

    Vector<Vector> rows = new Vector<Vector> ();

    public LoggedOnUsersModel() {
    }

    /**
     * A logon with no logout is a user who is logged on now; Logon.logoutUser fills Logout in when
     * the user leaves.
     */
    public void executeQuery() throws Exception {
      // The left join keeps logons whose UserID has no tblUser row; their name comes back null.
      String query = " select tblUserActivity.UserID," +
                     "        tblUser.UserName," +
                     "\t tblUserActivity.Logon" +
                     " from   tblUserActivity left join tblUser on" +
                     "\t tblUser.UserID = tblUserActivity.UserID" +
                     " where  tblUserActivity.Logout is null";

      String filterID = null;
      // A non-empty user ID adds a bound parameter for an exact match on UserID; an empty field
      // lists every open logon.
      if (!userID.getText().equals("")) {
        filterID = userID.getText();
        query += " and tblUserActivity.UserID = ?";
      }

      // Exactly one order by is added for columns 0 to 2, after the where clause; sortDirection
      // only ever holds "asc" or "desc".
      if (sortColumn == 0) {
        query += " order by tblUserActivity.UserID " + sortDirection;
      }
      if (sortColumn == 1) {
        query += " order by tblUser.UserName " + sortDirection;
      }
      if (sortColumn == 2) {
        query += " order by tblUserActivity.Logon " + sortDirection;
      }

      // One date-time field formats every logon timestamp into display text with the configured
      // formats; getText is read right after each setDateTime.
      LightDateTimeField logon = new LightDateTimeField();
      logon.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
                             Params.dateTimeDBFormat);

      // Rows are replaced before the query, so if it fails the finally block fires a change on an
      // empty table.
      rows = new Vector<Vector> ();
      try {
        PreparedStatement statement = Params.db.prepareStatement(query);
        if (filterID != null)
          statement.setString(1, filterID);
        ResultSet resultSet = statement.executeQuery();
        while (resultSet.next()) {
          String userID = resultSet.getString(1);
          String userName = resultSet.getString(2);
          logon.setDateTime(resultSet.getTimestamp(3));
          if (userID != null)
            userID = userID.trim();
          if (userName != null)
            userName = userName.trim();

          Vector<Object> newRow = new Vector<Object> ();
          newRow.addElement(userID);
          newRow.addElement(userName);
          newRow.addElement(logon.getText());
          rows.addElement(newRow);
        }
        resultSet.close();
        statement.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
      }
      finally {
        fireTableChanged(null);
      }
    }

    public void clear() {
      rows = new Vector<Vector> ();
      fireTableChanged(null);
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
     * Every column is text, including the formatted logon time.
     */
    public Class getColumnClass(int column) {
      return String.class;
    }

// cells are not editable

    public boolean isCellEditable(int row, int column) {
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }
  }
}
