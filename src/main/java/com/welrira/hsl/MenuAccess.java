package com.welrira.hsl;

import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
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
 * Maintains the menu access rules (tblMenuAccess): each row gives one user type the use of one
 * menu item. Navigation.setMenuItemAccess enables, for every user other than SYSTEM, only the
 * items that the rules of the user's type name; the rules are read at logon
 * (Params.setupMenuItemAccess). The menu items offered are those Navigation registered through
 * setMenuItemAccess (configurableAccessMenuItems).
 */
class MenuAccess extends JPanel
{
  private MenuAccessModel menuAccessModel = new MenuAccessModel();
  private JTable          menuAccessTable = new JTable(menuAccessModel);
  private JScrollPane     menuAccessTableScrollPane = new JScrollPane(menuAccessTable);

  /**
   * This is a model column index, 0 or 1; any other value leaves the query without an order by
   * clause.
   */
  private int             sortColumn = 0;
  private String          sortDirection = "asc";

  // FILTER.
  private JComboBox       userTypeFilter = new JComboBox();

  // USER TYPES (tblUserType) AND THE MENU ITEMS ACCESS CAN BE GIVEN TO.
  private Vector<Long>    userTypeIDs = new Vector<Long>();
  private Vector<String>  userTypes = new Vector<String>();
  private Vector<String>  menuItemPaths = new Vector<String>();
  private Vector<String>  menuNames = new Vector<String>();
  private Vector<String>  menuItemNames = new Vector<String>();



  MenuAccess()
  {
    /**************************************************************************************************************
    '* Constructor.
    '**************************************************************************************************************/

    // DISPLAY COMPONENTS.
    JPanel  filterPanel = setupFilterPanel();

    resultsTable();

    // WORK AREA BOXES.
    Box  workBox   = Box.createVerticalBox();
    Box  filterBox = Box.createHorizontalBox();
    Box  detailBox = Box.createHorizontalBox();

    filterBox.add(filterPanel);
    detailBox.add(menuAccessTableScrollPane);

    // COMPOSE WORKBOX FROM WORKING BOXES AND FILLERS.
    workBox.add(Box.createVerticalStrut(20));
    workBox.add(filterBox);
    workBox.add(Box.createVerticalStrut(10));
    workBox.add(detailBox);

    // TRANSFER MAIN COMPONENTS TO THIS PAGE.
    add(workBox);
  }



  private JPanel setupFilterPanel()
  {
    /**************************************************************************************************************
    '* Filter on a user type; the blank entry shows the rules of every user type.
    '**************************************************************************************************************/
    userTypeFilter.setPreferredSize(new Dimension(200, 20));

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    filterPanel.add(new JLabel("User type: "));
    filterPanel.add(userTypeFilter);

    return filterPanel;
  }



  private void resultsTable()
  {
    /**************************************************************************************************************
    '* Setup menu access table.
    '**************************************************************************************************************/
    menuAccessTable.setPreferredScrollableViewportSize(new Dimension(550, 420));

    setColumnSizes();
    setColumnCells();

    // NO HORIZONTAL GRID LINES.
    menuAccessTable.setShowHorizontalLines(false);

    // HANDLE CLICKS ON A TABLE HEADER.
    JTableHeader th = menuAccessTable.getTableHeader();

    th.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel  columnModel = menuAccessTable.getColumnModel();
        int  viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int  column = menuAccessTable.convertColumnIndexToModel(viewColumn);

        // getColumnIndexAtX returns -1 for a point beyond the last column, and
        // convertColumnIndexToModel passes -1 through, so such clicks are ignored.
        if (e.getClickCount() == 1 && column != -1)
        {
          // RESORTING RELOADS THE RULES, SO GIVE THE NAVIGATOR A CHANCE TO SAVE MODIFICATIONS.
          if (! Params.navigation.saveModifications())
            return;

          // CLICKED ON SAME COLUMN AS LAST SORT, CHANGE SORT DIRECTION.
          if (column == sortColumn)
          {
            // Clicking the sorted column again reverses the direction; a different column always
            // starts ascending. A refused save has already returned, leaving the sort state as it
            // was.
            if (sortDirection.equals("asc"))
              sortDirection = "desc";
            else
              sortDirection = "asc";
          }
          else
            sortDirection = "asc";

          sortColumn = column;

          // RESORT THE DATA.
          find();
        }
      }
    });
  }



  private void setColumnSizes()
  {
    TableColumn column = null;

    column = menuAccessTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(150);

    column = menuAccessTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(400);
  }



  /**
   * Renderers and editors belong to the column objects, which a full table change replaces, so
   * this is reapplied after every reload, add and save. The drop down lists are built from the
   * user types and menu items loaded by init.
   */
  private void setColumnCells()
  {
    TableCellRenderer headerRenderer = menuAccessTable.getTableHeader().getDefaultRenderer();

    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu Access");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    // Column 0 - user type.
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User type");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    menuAccessTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    JComboBox userType = new JComboBox(userTypes);
    userType.setFont(userType.getFont().deriveFont(11f));
    ComboBoxCellEditor userTypeEditor = new ComboBoxCellEditor(userType);
    userTypeEditor.setClickCountToStart(1);
    menuAccessTable.getColumnModel().getColumn(0).setCellEditor(userTypeEditor);

    // Column 1 - menu item.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Menu item the user type may use");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    menuAccessTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    JComboBox menuItem = new JComboBox(menuItemPaths);
    menuItem.setFont(menuItem.getFont().deriveFont(11f));
    menuItem.setMaximumRowCount(20);
    ComboBoxCellEditor menuItemEditor = new ComboBoxCellEditor(menuItem);
    menuItemEditor.setClickCountToStart(1);
    menuAccessTable.getColumnModel().getColumn(1).setCellEditor(menuItemEditor);
  }



  private void scrollRowToVisible(final int row)
  {
    JViewport viewport = menuAccessTableScrollPane.getViewport();

    Rectangle rect = menuAccessTable.getCellRect(row, 0, true);
    // The row's top edge is moved to the top of the viewport, rather than the row just being
    // scrolled into view.
    viewport.setViewPosition(rect.getLocation());

    Params.frame.repaint();
  }



  private void editCell(final int row, final int column)
  {
    /**************************************************************************************************************
    '* Edit the row & column specified and give it focus, later on the event queue.
    '**************************************************************************************************************/
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        menuAccessTable.editCellAt(row, column);
        menuAccessTable.requestFocus();
        ((DefaultCellEditor)menuAccessTable.getCellEditor(row, column)).getComponent().requestFocus();
      }
    });
  }



  /**
   * New vectors replace the old ones, so the drop down editors see them only after setColumnCells
   * builds them again.
   */
  private void getUserTypes() throws Exception
  {
    // userTypeIDs and userTypes are parallel: the same index gives the ID and the name of one user
    // type. A query that fails partway leaves both holding the rows read so far.
    userTypeIDs = new Vector<Long>();
    userTypes = new Vector<String>();

    String query = " select ID, " +
                   "        Name " +
                   "from   tblUserType " +
                   "order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        long    ID   = resultSet.getLong(1);
        String  name = resultSet.getString(2);

        // Names are trimmed here and in executeQuery, because getUserTypeID matches on the exact
        // text.
        if (name != null)
          name = name.trim();

        userTypeIDs.addElement(new Long(ID));
        userTypes.addElement(name);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }



  /**
   * The menu items are the ones Navigation recorded while building the menu bar, each as
   * [path, menu name, item name]. Access is matched on menu name and item name only, so an item
   * is listed once even where two menus hold an item of the same name.
   */
  private void getMenuItems()
  {
    menuItemPaths = new Vector<String>();
    menuNames = new Vector<String>();
    menuItemNames = new Vector<String>();

    for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++)
    {
      Vector configurableAccessMenuItem = Params.navigation.configurableAccessMenuItems.elementAt(i);

      String  menuItemPath = (String) configurableAccessMenuItem.elementAt(0);
      String  menuName     = (String) configurableAccessMenuItem.elementAt(1);
      String  menuItemName = (String) configurableAccessMenuItem.elementAt(2);

      // When two entries share a menu name and item name, the first one's path is the one listed.
      if (getMenuItemIndex(menuName, menuItemName) < 0)
      {
        // A path "File|Open" is listed as "File > Open".
        menuItemPaths.addElement(menuItemPath.replace("|", " > "));
        menuNames.addElement(menuName);
        menuItemNames.addElement(menuItemName);
      }
    }
  }



  private int getMenuItemIndex(String menuName, String menuItemName)
  {
    for (int i = 0; i < menuNames.size(); i++)
    {
      if (menuNames.elementAt(i).equals(menuName) && menuItemNames.elementAt(i).equals(menuItemName))
        return i;
    }

    return -1;
  }



  /**
   * An item that is no longer on the menus is shown by its menu and item name.
   */
  private String getMenuItemPath(String menuName, String menuItemName)
  {
    int  index = getMenuItemIndex(menuName, menuItemName);

    if (index >= 0)
      return menuItemPaths.elementAt(index);

    // This uses the same " > " separator as the listed paths, so save() can recognize the text by
    // rebuilding it from the row's key.
    return menuName + " > " + menuItemName;
  }



  /**
   * Returns -1 when the name matches no loaded user type.
   */
  private long getUserTypeID(String userTypeName)
  {
    // Names match on exact text, and with two equal names the first, in name order, wins.
    int  index = userTypes.indexOf(userTypeName);

    if (index < 0)
      return -1;

    return userTypeIDs.elementAt(index).longValue();
  }



  public void init()
  {
    /**************************************************************************************************************
    '* Load the user types and menu items, then the rules.
    '**************************************************************************************************************/
    try
    {
      // On failure the message is shown and loading goes on with whatever user types were read.
      getUserTypes();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    getMenuItems();

    // The filter gets a copy, so the blank entry never enters userTypes. Its indices must stay
    // aligned with userTypeIDs, and it also feeds the user type drop down.
    Vector<String> filterTypes = new Vector<String>(userTypes);
    filterTypes.insertElementAt("", 0);
    userTypeFilter.setModel(new DefaultComboBoxModel(filterTypes));

    find();
  }



  public void clearFilter()
  {
    // On an empty combo box, setSelectedIndex(0) throws IllegalArgumentException, and the filter
    // is empty until init sets its model.
    if (userTypeFilter.getItemCount() > 0)
      userTypeFilter.setSelectedIndex(0);
  }



  public void clear()
  {
    clearFilter();

    menuAccessModel.clear();

    setColumnSizes();
    setColumnCells();
  }



  public void find()
  {
    /**************************************************************************************************************
    '* Execute the query.
    '**************************************************************************************************************/
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    menuAccessTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      menuAccessModel.executeQuery();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // The query fired a full table change, which rebuilt the columns, so their sizes and cells are
    // set again even after a failed query.
    setColumnSizes();
    setColumnCells();

    // An empty result only sets the status message, since there is no row to select.
    if (menuAccessModel.getRowCount() < 1)
      Params.navigation.setStatus("No matching entries found");
    else
    {
      // SELECT THE FIRST ROW AND GIVE IT FOCUS.
      menuAccessTable.addRowSelectionInterval(0, 0);
      menuAccessTable.requestFocus();
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    menuAccessTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }



  /**
   * The new row goes just below the selected row, or at the top when nothing is selected. It takes
   * the user type chosen in the filter, and is opened for editing in the Menu Item column.
   */
  public void add()
  {
    // IF EDITING A CELL, STOP THE EDIT.
    if (menuAccessTable.isEditing())
      ((DefaultCellEditor)menuAccessTable.getCellEditor()).stopCellEditing();

    // getSelectedRow gives the lowest selected index, so with several rows selected the new row
    // goes below the first of them. Table row indices are passed straight to the model, which
    // holds while the table has no row sorter.
    int rowId = 0;

    if (menuAccessTable.getSelectedRowCount() > 0)
    {
      rowId = menuAccessTable.getSelectedRow();
      rowId++;
    }

    String  userType = (String)userTypeFilter.getSelectedItem();

    // The blank filter entry stands for no user type, so the row starts without one and editing
    // opens in the User Type column.
    if (userType != null && userType.equals(""))
      userType = null;

    menuAccessModel.addRow(rowId, userType);

    // addRow fired a full table change, which rebuilt the columns, so sizes, renderers and editors
    // are set again.
    setColumnSizes();
    setColumnCells();

    // SELECT THE NEW ROW AND SCROLL TO IT.
    menuAccessTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);

    // editCell waits for the event queue, so the editor opens after the selection and scroll have
    // been handled.
    if (userType == null)
      editCell(rowId, 0);
    else
      editCell(rowId, 1);
  }



  public void save() throws Exception
  {
    // IF EDITING A CELL, STOP THE EDIT.
    if (menuAccessTable.isEditing())
      ((DefaultCellEditor)menuAccessTable.getCellEditor()).stopCellEditing();

    // The edit was stopped first so that a value still in the editor reaches the model and is
    // saved.
    menuAccessModel.save();

    setColumnSizes();
    setColumnCells();
  }



  /**
   * Deletes all selected rows, from the highest index down, so the lower indices stay valid while
   * rows are removed. Throws when nothing is selected.
   */
  public void delete() throws Exception
  {
    // IF EDITING A CELL, STOP THE EDIT.
    if (menuAccessTable.isEditing())
      ((DefaultCellEditor)menuAccessTable.getCellEditor()).stopCellEditing();

    int rowId = 0;

    if (menuAccessTable.getSelectedRowCount() > 0)
    {
      int  selectRows[] = menuAccessTable.getSelectedRows();

      for (int i = selectRows.length - 1; i >= 0; i--)
      {
        rowId = selectRows[i];

        menuAccessModel.deleteRow(rowId);

        // IF ROWS REMAIN, SELECT THE ROW ABOVE THE DELETED ONE.
        if (menuAccessModel.getRowCount() > 0)
        {
          // After each deletion the row above becomes the only selection. Later passes still use
          // the indices read before the loop, and the descending order keeps them valid. If one
          // deletion throws, the rows already deleted stay deleted.
          menuAccessTable.clearSelection();

          if (rowId == 0)
            menuAccessTable.addRowSelectionInterval(0, 0);
          else
            menuAccessTable.addRowSelectionInterval(rowId-1, rowId-1);
        }
      }
    }
    else
      throw new Exception("No Row Selected");
  }



  public boolean modified()
  {
    return menuAccessModel.modified();
  }




  class MenuAccessModel extends AbstractTableModel
  {
    /**************************************************************************************************************
    '* Data structures for display of menu access rules.
    '**************************************************************************************************************/
    String[]                columnNames = { "User Type", "Menu Item" };

    /**
     * rows and keys are parallel, so index i of each is the same table row. modifiedRows holds
     * indices into both and has to be shifted whenever rows are inserted or removed.
     */
    Vector<Vector<Object>>  rows = new Vector<Vector<Object>>();

    // KEYS OF THE DATABASE RECORDS: USER TYPE ID, MENU NAME, MENU ITEM NAME (NULL FOR NEW ROWS).
    Vector<Vector<Object>>  keys = new Vector<Vector<Object>>();

    // ROWS WITH MODIFICATIONS.
    Vector<Integer>         modifiedRows = new Vector<Integer>();



    public MenuAccessModel(){}



    public void executeQuery() throws Exception
    {
      /**************************************************************************************************************
      '* Retrieve the rules of the filtered user type in the selected sort order.
      '**************************************************************************************************************/
      String  query = " select tblMenuAccess.UserType, " +
                      "        tblUserType.Name, " +
                      "        tblMenuAccess.MenuName, " +
                      "        tblMenuAccess.MenuItemName " +
                      "from   tblMenuAccess left join tblUserType " +
                      "on     tblUserType.ID = tblMenuAccess.UserType";

      long  filterTypeID = -1;
      String  filterType = (String)userTypeFilter.getSelectedItem();

      // A blank or null selection leaves out the where clause. The test before binding the
      // parameter must match this one, or the parameter count and the query disagree. A name that
      // is not loaded binds -1.
      if (filterType != null && !filterType.equals(""))
      {
        filterTypeID = getUserTypeID(filterType);
        query = query + " where tblMenuAccess.UserType = ?";
      }

      // sortDirection is only ever "asc" or "desc" and goes into the SQL text as it is. Column 0
      // breaks ties by menu and item ascending. Column 1 applies the direction to menu and item
      // and breaks ties by user type.
      if (sortColumn == 0)
        query = query + " order by tblUserType.Name " + sortDirection + ", tblMenuAccess.MenuName, tblMenuAccess.MenuItemName";

      if (sortColumn == 1)
        query = query + " order by tblMenuAccess.MenuName " + sortDirection + ", tblMenuAccess.MenuItemName " + sortDirection + ", tblUserType.Name";

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try
      {
        PreparedStatement  statement = Params.db.prepareStatement(query);

        if (filterType != null && !filterType.equals(""))
          statement.setLong(1, filterTypeID);

        ResultSet  resultSet = statement.executeQuery();

        while (resultSet.next())
        {
          // getLong gives 0 for SQL NULL. The left join keeps rules whose user type no longer
          // exists; their name comes back null.
          long    userTypeID   = resultSet.getLong(1);
          String  userType     = resultSet.getString(2);
          String  menuName     = resultSet.getString(3);
          String  menuItemName = resultSet.getString(4);

          if (userType != null)
            userType = userType.trim();
          if (menuName != null)
            menuName = menuName.trim();
          if (menuItemName != null)
            menuItemName = menuItemName.trim();

          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(userType);
          newRow.addElement(getMenuItemPath(menuName, menuItemName));
          rows.addElement(newRow);

          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Long(userTypeID));
          newKey.addElement(menuName);
          newKey.addElement(menuItemName);
          keys.addElement(newKey);
        }

        resultSet.close();
        statement.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      finally
      {
        // This fires in finally, so the table shows the emptied vectors even when the query fails.
        // JTable takes a null event as a structure change and rebuilds its columns. Exceptions
        // from listeners are swallowed.
        try { fireTableChanged(null); } catch(Exception e){}
      }
    }



    public void clear()
    {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try { fireTableChanged(null); } catch(Exception e){}
    }



    /**
     * Modified indices at or after rowId move up by one, keeping them pointed at the same data.
     * The new row has a null key, so save() inserts it.
     */
    public void addRow(int rowId, String userType)
    {
      // Example: modified rows [2, 5] with a row inserted at 3 become [2, 6], and then 3 is added
      // for the new row.
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue();

        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row + 1), i);
      }

      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(userType);
      newRow.addElement((String)null);
      rows.insertElementAt(newRow, rowId);

      keys.insertElementAt(null, rowId);

      modifiedRows.addElement(new Integer(rowId));

      try { fireTableChanged(null); } catch(Exception e){}
    }



    /**
     * A row saved to the database is deleted there by its key; a row that exists only on the
     * screen is just dropped.
     */
    public void deleteRow(int rowId) throws Exception
    {
      Vector key = (Vector)keys.elementAt(rowId);

      // A null key means the row was never saved. The database delete runs before the in-memory
      // removal, so a failing delete throws and leaves the row on screen.
      if (key != null)
      {
        String  delete = " delete from tblMenuAccess " +
                         "where  UserType = ? " +
                         "and    MenuName = ? " +
                         "and    MenuItemName = ?";

        try
        {
          PreparedStatement statement = Params.db.prepareStatement(delete);
          statement.setLong(1, ((Long)key.elementAt(0)).longValue());
          statement.setString(2, (String)key.elementAt(1));
          statement.setString(3, (String)key.elementAt(2));
          statement.executeUpdate();
          statement.close();
        }
        catch (SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
      }

      // The Integer argument makes this Vector.remove(Object), which drops the entry holding this
      // row index. A plain int would call remove(int) and drop whatever entry sits at that
      // position instead.
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.remove(new Integer(rowId));

      // Indices above the deleted row move down by one so they keep pointing at the same data.
      // Example: modified rows [2, 5, 7] with row 5 deleted become [2, 6].
      for (int i = 0; i < modifiedRows.size(); i++)
      {
        int row = modifiedRows.elementAt(i).intValue();

        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1), i);
      }

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // This is only a rows-deleted event, not a full change, so the columns keep their renderers
      // and editors and delete() need not call setColumnCells.
      fireTableRowsDeleted(rowId, rowId);
    }



    /**
     * Inserts new rules and rewrites changed ones. A rule the user type already has is refused,
     * as is a row without a user type or menu item; rows written before it stay written.
     */
    public void save() throws Exception
    {
      // A row that throws stops the loop and leaves modifiedRows as it was. Rows saved before it
      // already carry their new keys, so the next save finds them unchanged and just rewrites the
      // same values.
      for (int row = 0; row < modifiedRows.size(); row++)
      {
        int rowId = modifiedRows.elementAt(row).intValue();

        String  userType     = (String)getValueAt(rowId, 0);
        String  menuItemPath = (String)getValueAt(rowId, 1);

        if (userType == null || userType.equals("") || getUserTypeID(userType) < 0)
          throw new Exception("Select a user type");

        // The drop down holds display paths, so the chosen path is mapped back to menu name and
        // item name through the parallel vectors built by getMenuItems.
        int  menuItem = menuItemPaths.indexOf(menuItemPath);
        Vector key = (Vector)keys.elementAt(rowId);
        long  userTypeID = getUserTypeID(userType);
        String  menuName;
        String  menuItemName;

        if (menuItem >= 0)
        {
          menuName = menuNames.elementAt(menuItem);
          menuItemName = menuItemNames.elementAt(menuItem);
        }
        else if (key != null && menuItemPath != null && menuItemPath.equals(getMenuItemPath((String)key.elementAt(1), (String)key.elementAt(2))))
        {
          // AN ITEM NO LONGER ON THE MENUS KEEPS ITS STORED NAMES.
          menuName = (String)key.elementAt(1);
          menuItemName = (String)key.elementAt(2);
        }
        else
          throw new Exception("Select a menu item");

        try
        {
          // CHECK WHETHER THE USER TYPE ALREADY HAS THIS RULE.
          boolean  unchanged = key != null
                               && ((Long)key.elementAt(0)).longValue() == userTypeID
                               && menuName.equals(key.elementAt(1))
                               && menuItemName.equals(key.elementAt(2));

          if (! unchanged)
          {
            PreparedStatement statement = Params.db.prepareStatement(" select 0 " +
                                                                     "from   tblMenuAccess " +
                                                                     "where  UserType = ? " +
                                                                     "and    MenuName = ? " +
                                                                     "and    MenuItemName = ?");
            statement.setLong(1, userTypeID);
            statement.setString(2, menuName);
            statement.setString(3, menuItemName);
            ResultSet resultSet = statement.executeQuery();
            boolean  exists = resultSet.next();
            resultSet.close();
            statement.close();

            if (exists)
              throw new Exception("User type '" + userType + "' already has access to " + menuItemPath);
          }

          int  updated = 0;

          if (key != null)
          {
            PreparedStatement update = Params.db.prepareStatement(" update tblMenuAccess " +
                                                                  "set    UserType = ?, " +
                                                                  "       MenuName = ?, " +
                                                                  "       MenuItemName = ? " +
                                                                  "where  UserType = ? " +
                                                                  "and    MenuName = ? " +
                                                                  "and    MenuItemName = ?");
            update.setLong(1, userTypeID);
            update.setString(2, menuName);
            update.setString(3, menuItemName);
            update.setLong(4, ((Long)key.elementAt(0)).longValue());
            update.setString(5, (String)key.elementAt(1));
            update.setString(6, (String)key.elementAt(2));
            updated = update.executeUpdate();
            update.close();
          }

          // The update also gives zero when no record is left under the old key, and the rule is
          // then inserted afresh.
          if (updated == 0)
          {
            PreparedStatement insert = Params.db.prepareStatement(" insert into tblMenuAccess " +
                                                                  "  (UserType, " +
                                                                  "   MenuName, " +
                                                                  "   MenuItemName) values (?, ?, ?)");
            insert.setLong(1, userTypeID);
            insert.setString(2, menuName);
            insert.setString(3, menuItemName);
            insert.executeUpdate();
            insert.close();
          }
        }
        catch (SQLException ex)
        {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // THE ROW NOW STANDS FOR THE SAVED RECORD.
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(new Long(userTypeID));
        newKey.addElement(menuName);
        newKey.addElement(menuItemName);
        keys.setElementAt(newKey, rowId);
      }

      // CLEAR THE MODIFICATIONS VECTOR.
      modifiedRows = new Vector<Integer>();
    }



    // MUST IMPLEMENT METHODS.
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
      return String.class;
    }



    public boolean isCellEditable(int row, int column)
    {
      return true;
    }



    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }



    /**
     * Any edit marks the row as modified.
     */
    public void setValueAt(Object value, int row, int column)
    {
      // The index is recorded once however often the row is edited. Setting a cell to the value it
      // already holds still counts as a modification.
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);

      fireTableCellUpdated(row, column);
    }



    public boolean modified()
    {
      return ! modifiedRows.isEmpty();
    }

  } // ENDS INNER CLASS MENUACCESSMODEL.

}  // ENDS MAIN CLASS.
