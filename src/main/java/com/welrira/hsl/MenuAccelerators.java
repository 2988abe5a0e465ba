package com.welrira.hsl;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Lists the menu items that can take a shortcut key (those Navigation registered through
 * setMenuItemAccelerator) with the logged-on user's shortcut for each (tblMenuAccelerator).
 * Pressing a key combination on the list opens MenuAcceleratorAssignment, which sets that key on
 * a chosen menu item or removes it; save stores the user's shortcuts and puts them on the menus.
 */
class MenuAccelerators extends JPanel
{
  private MenuAcceleratorsModel menuAcceleratorsModel = new MenuAcceleratorsModel();
  private JTable                menuAcceleratorsTable = new JTable(menuAcceleratorsModel);

  // THE OPEN ASSIGNMENT DIALOG AND THE KEY IT WAS OPENED FOR.
  private MenuAcceleratorAssignment  assignment;
  /**
   * The key is kept here because the dialog only gets its text.
   */
  private KeyStroke                  assignKeyStroke;

  private boolean                    modified = false;



  MenuAccelerators()
  {
    /**************************************************************************************************************
    '* Constructor.
    '**************************************************************************************************************/
    JLabel  instructionLabel = new JLabel("Press the key combination to assign (Ctrl, Alt or F2 to F12) while the list has the focus");

    JPanel  instructionPanel = new JPanel();
    instructionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    instructionPanel.add(instructionLabel);

    menuAcceleratorsTable.setPreferredScrollableViewportSize(new Dimension(550, 420));
    menuAcceleratorsTable.setShowHorizontalLines(false);
    // The two columns never change, so sizes and renderers can be set before any data is loaded.
    setColumnSizes();
    setColumnCells();

    menuAcceleratorsTable.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        // Plain keys keep moving around the list, and F1 stays the help key.
        int  keyCode = ke.getKeyCode();

        // Pressing a modifier on its own already reports it as down. Without this return, pressing
        // Ctrl would open the dialog before the key itself is pressed.
        if (keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT
            || keyCode == KeyEvent.VK_META || keyCode == KeyEvent.VK_ALT_GRAPH || keyCode == KeyEvent.VK_F1)
          return;

        // Shift alone is not enough, so Shift with a letter keeps its usual role; F2 to F12 need
        // no modifier.
        if (ke.isControlDown() || ke.isAltDown() || ke.isMetaDown()
            || (keyCode >= KeyEvent.VK_F2 && keyCode <= KeyEvent.VK_F12))
        {
          // Consuming stops the table and the menus from also acting on the key, such as F2
          // starting an edit or the menu item that has the key running.
          ke.consume();
          assignKey(KeyStroke.getKeyStrokeForEvent(ke));
        }
      }
    });

    Box  workBox = Box.createVerticalBox();
    Box  instructionBox = Box.createHorizontalBox();
    Box  detailBox = Box.createHorizontalBox();

    instructionBox.add(instructionPanel);
    detailBox.add(new JScrollPane(menuAcceleratorsTable));

    workBox.add(Box.createVerticalStrut(20));
    workBox.add(instructionBox);
    workBox.add(Box.createVerticalStrut(10));
    workBox.add(detailBox);

    add(workBox);
  }



  private void setColumnSizes()
  {
    TableColumn column = null;

    column = menuAcceleratorsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(400);

    column = menuAcceleratorsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(150);
  }



  private void setColumnCells()
  {
    TableCellRenderer headerRenderer = menuAcceleratorsTable.getTableHeader().getDefaultRenderer();

    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu Accelerators");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    // Column 0 - menu item.
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Menu item");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    menuAcceleratorsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    // Column 1 - shortcut key.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Shortcut key");
    renderer.setHorizontalAlignment(JLabel.LEFT);
    menuAcceleratorsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
  }



  /**
   * The key as the menus show it, e.g. "Ctrl+Shift+F5".
   */
  private static String getKeyText(KeyStroke keyStroke)
  {
    if (keyStroke == null)
      return "";

    // getModifiersExText joins the modifiers with "+" and gives an empty text when there are none,
    // so F5 alone shows as "F5".
    String  modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());

    if (modifiers.equals(""))
      return KeyEvent.getKeyText(keyStroke.getKeyCode());

    return modifiers + "+" + KeyEvent.getKeyText(keyStroke.getKeyCode());
  }



  /**
   * Opens the assignment dialog for the key pressed; a dialog still open for an earlier key is
   * closed first.
   */
  private void assignKey(KeyStroke keyStroke)
  {
    if (assignment != null)
      assignment.close();

    String  assignKeyText = getKeyText(keyStroke);
    // The dialog also shows the item that holds the key now.
    int     row = menuAcceleratorsModel.getKeyRow(keyStroke);

    if (row >= 0)
      assignKeyText += "  [" + menuAcceleratorsModel.getValueAt(row, 0) + "]";

    assignKeyStroke = keyStroke;
    assignment = new MenuAcceleratorAssignment(this, assignKeyText);
  }



  /**
   * Called by MenuAcceleratorAssignment when its Ok button is pressed. Removing takes the key off
   * the item that has it; setting gives it to the chosen item, in place of the item's own key and
   * of any other item holding it.
   */
  public void keyAssigned()
  {
    // Nothing is done once the dialog was cleared or its result already taken.
    if (assignment == null || assignKeyStroke == null)
      return;

    int  assignmentType = assignment.getAssignmentType();

    // Type 1 removes the key and type 2 gives it to the chosen item; any other type changes
    // nothing.
    if (assignmentType == 1)
    {
      menuAcceleratorsModel.setKey(null, null, assignKeyStroke);
      modified = true;
    }

    // Setting needs both names; without them nothing changes.
    if (assignmentType == 2 && assignment.getMenuName() != null && assignment.getMenuItemName() != null)
    {
      menuAcceleratorsModel.setKey(assignment.getMenuName(), assignment.getMenuItemName(), assignKeyStroke);
      modified = true;
    }

    // These are cleared in every case, so a second call does nothing until a new key is pressed.
    assignment = null;
    assignKeyStroke = null;
  }



  public void init()
  {
    try
    {
      menuAcceleratorsModel.load();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Loading rebuilds the columns, so widths and renderers are set again.
    setColumnSizes();
    setColumnCells();

    if (menuAcceleratorsModel.getRowCount() > 0)
      menuAcceleratorsTable.addRowSelectionInterval(0, 0);

    // The key listener only hears keys while the list has the focus.
    menuAcceleratorsTable.requestFocus();
  }



  public void clear()
  {
    // Closing the dialog and forgetting it means a late Ok changes nothing on the emptied list.
    if (assignment != null)
      assignment.close();

    assignment = null;
    assignKeyStroke = null;
    modified = false;

    menuAcceleratorsModel.clear();

    setColumnSizes();
    setColumnCells();
  }



  /**
   * Replaces the user's stored shortcuts with those on the list, then puts them on the menus.
   */
  public void save() throws Exception
  {
    menuAcceleratorsModel.save();

    // This is reached only when the store succeeds; an error leaves the list marked modified and
    // the menus unchanged.
    modified = false;

    applyAccelerators();
  }



  public boolean modified()
  {
    return modified;
  }



  /**
   * Reloads Params.menuItemAccelerators (read through the same connection, so the rows just
   * written are seen) and sets each configurable menu item's accelerator as
   * Navigation.setMenuItemAccelerator does; an item left without a key loses its old one.
   */
  private void applyAccelerators()
  {
    Params.setupMenuItemAccelerators();

    JMenuBar  menuBar = Params.navigation.getMenuBar();

    for (int i = 0; i < menuBar.getMenuCount(); i++)
    {
      // getMenu gives null for a bar entry that is not a JMenu.
      if (menuBar.getMenu(i) != null)
        applyAccelerators(menuBar.getMenu(i));
    }
  }



  private void applyAccelerators(JMenu menu)
  {
    for (int i = 0; i < menu.getItemCount(); i++)
    {
      // SEPARATORS GIVE NULL.
      JMenuItem  menuItem = menu.getItem(i);

      // Items of a submenu are matched under the submenu's own text as menu name.
      if (menuItem instanceof JMenu)
        applyAccelerators((JMenu)menuItem);
      else if (menuItem != null && menuAcceleratorsModel.getItemRow(menu.getText(), menuItem.getText()) >= 0)
      {
        // This starts as null so an item with no stored key loses its old one.
        KeyStroke  keyStroke = null;

        for (int j = 0; j < Params.menuItemAccelerators.size(); j++)
        {
          MenuItemAccelerator  menuItemAccelerator = Params.menuItemAccelerators.elementAt(j);

          if (menuItemAccelerator.getMenuName().equals(menu.getText())
              && menuItemAccelerator.getMenuItemName().equals(menuItem.getText()))
          {
            keyStroke = menuItemAccelerator.getKeyStroke();
            // The first stored entry for the item wins, as in load.
            break;
          }
        }

        menuItem.setAccelerator(keyStroke);
      }
    }
  }




  class MenuAcceleratorsModel extends AbstractTableModel
  {
    String[]           columnNames = { "Menu Item", "Shortcut Key" };

    // ONE ENTRY PER MENU ITEM: ITS PATH, MENU NAME, ITEM NAME AND KEY (NULL FOR NONE).
    Vector<String>     menuItemPaths = new Vector<String>();
    Vector<String>     menuNames = new Vector<String>();
    Vector<String>     menuItemNames = new Vector<String>();
    Vector<KeyStroke>  keyStrokes = new Vector<KeyStroke>();



    public MenuAcceleratorsModel(){}



    /**
     * Lists every menu item recorded while the menu bar was built, then gives each the user's
     * stored key. As on the menus, the first stored key of an item wins.
     */
    public void load() throws Exception
    {
      menuItemPaths = new Vector<String>();
      menuNames = new Vector<String>();
      menuItemNames = new Vector<String>();
      keyStrokes = new Vector<KeyStroke>();

      for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++)
      {
        Vector configurableAcceleratorMenuItem = (Vector) Params.navigation.configurableAcceleratorMenuItems.elementAt(i);

        // The path's "|" separators are shown as " > ".
        menuItemPaths.addElement(((String) configurableAcceleratorMenuItem.elementAt(0)).replace("|", " > "));
        menuNames.addElement((String) configurableAcceleratorMenuItem.elementAt(1));
        menuItemNames.addElement((String) configurableAcceleratorMenuItem.elementAt(2));
        keyStrokes.addElement(null);
      }

      String  query = " select MenuName, " +
                      "        MenuItemName, " +
                      "        Accelerator " +
                      "from   tblMenuAccelerator " +
                      "where  UserID = ?";

      try
      {
        PreparedStatement  statement = Params.db.prepareStatement(query);
        statement.setString(1, Params.userID);
        ResultSet  resultSet = statement.executeQuery();

        while (resultSet.next())
        {
          String  menuName     = resultSet.getString(1);
          String  menuItemName = resultSet.getString(2);
          String  accelerator  = resultSet.getString(3);

          // Incomplete rows are skipped.
          if (menuName == null || menuItemName == null || accelerator == null)
            continue;

          KeyStroke  keyStroke = KeyStroke.getKeyStroke(accelerator.trim());

          // KeyStroke.getKeyStroke gives null for a text it cannot parse, so such a key is
          // ignored.
          if (keyStroke == null)
            continue;

          for (int row = 0; row < getRowCount(); row++)
          {
            // Stored names are compared trimmed. Only a row still without a key takes it, and
            // every row of the same item gets it.
            if (menuNames.elementAt(row).equals(menuName.trim()) && menuItemNames.elementAt(row).equals(menuItemName.trim())
                && keyStrokes.elementAt(row) == null)
              keyStrokes.setElementAt(keyStroke, row);
          }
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
        // A null event makes the table treat everything as changed and rebuild its columns, which
        // is why callers set widths and renderers again. It runs even when loading fails, so the
        // table shows the rows listed before the error.
        try { fireTableChanged(null); } catch(Exception e){}
      }
    }



    public void clear()
    {
      menuItemPaths = new Vector<String>();
      menuNames = new Vector<String>();
      menuItemNames = new Vector<String>();
      keyStrokes = new Vector<KeyStroke>();

      try { fireTableChanged(null); } catch(Exception e){}
    }



    /**
     * The first row holding the key, or -1.
     */
    public int getKeyRow(KeyStroke keyStroke)
    {
      // Matching uses equals.
      return keyStrokes.indexOf(keyStroke);
    }



    /**
     * The first row of the menu item, or -1.
     */
    public int getItemRow(String menuName, String menuItemName)
    {
      for (int row = 0; row < getRowCount(); row++)
      {
        if (menuNames.elementAt(row).equals(menuName) && menuItemNames.elementAt(row).equals(menuItemName))
          return row;
      }

      return -1;
    }



    /**
     * Takes the key off every row holding it and, when a menu item is given, puts it on that item.
     * The menus match an item by menu name and item name, so every row of that item gets the key.
     */
    public void setKey(String menuName, String menuItemName, KeyStroke keyStroke)
    {
      for (int row = 0; row < getRowCount(); row++)
      {
        // The key must not be null. Taking it off every row first keeps it on one menu item at
        // most.
        if (keyStroke.equals(keyStrokes.elementAt(row)))
          keyStrokes.setElementAt(null, row);

        // A null menu name only removes the key.
        if (menuName != null && menuNames.elementAt(row).equals(menuName) && menuItemNames.elementAt(row).equals(menuItemName))
          keyStrokes.setElementAt(keyStroke, row);
      }

      fireTableRowsUpdated(0, getRowCount() - 1);
    }



    /**
     * Deletes the user's stored shortcuts and writes one row per menu item with a key. The key is
     * written in the form KeyStroke.getKeyStroke(String) reads back, e.g. "ctrl pressed F5".
     */
    public void save() throws Exception
    {
      try
      {
        // All the user's stored shortcuts go, including those for items no longer listed; only the
        // listed ones are written back.
        PreparedStatement  delete = Params.db.prepareStatement(" delete from tblMenuAccelerator " +
                                                               "where  UserID = ?");
        delete.setString(1, Params.userID);
        delete.executeUpdate();
        delete.close();

        PreparedStatement  insert = Params.db.prepareStatement(" insert into tblMenuAccelerator " +
                                                               "  (UserID, " +
                                                               "   MenuName, " +
                                                               "   MenuItemName, " +
                                                               "   Accelerator) values (?, ?, ?, ?)");

        for (int row = 0; row < getRowCount(); row++)
        {
          // ONE ROW PER MENU ITEM, FROM ITS FIRST ROW.
          if (keyStrokes.elementAt(row) == null || getItemRow(menuNames.elementAt(row), menuItemNames.elementAt(row)) != row)
            continue;

          insert.setString(1, Params.userID);
          insert.setString(2, menuNames.elementAt(row));
          insert.setString(3, menuItemNames.elementAt(row));
          insert.setString(4, keyStrokes.elementAt(row).toString());
          insert.executeUpdate();
        }

        insert.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }



    // MUST IMPLEMENT METHODS.
    public int getColumnCount()
    {
      return columnNames.length;
    }



    public int getRowCount()
    {
      return menuItemPaths.size();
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
      return false;
    }



    public Object getValueAt(int aRow, int aColumn)
    {
      if (aColumn == 0)
        return menuItemPaths.elementAt(aRow);

      // A row without a key shows an empty text.
      return getKeyText(keyStrokes.elementAt(aRow));
    }

  } // ENDS INNER CLASS MENUACCELERATORSMODEL.

}  // ENDS MAIN CLASS.
