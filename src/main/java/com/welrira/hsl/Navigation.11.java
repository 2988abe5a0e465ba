package com.welrira.hsl;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class Navigation
{
  private JToolBar toolBar = null;

  private JToolBar statusBar = null;

  /**
   * Screen hooks are called on this object by reflection. Null means no screen, and each action
   * then returns as if it succeeded.
   */
  private Object currentScreen;

  /**
   * Holds the names of screens to return to, with the most recent last. actionClose pops from the
   * end.
   */
  private Vector<String> screenStack = new Vector<String>();

  public AbstractAction closeAction;

  public AbstractAction clearAction;

  public AbstractAction clearFilterAction;

  public AbstractAction findAction;

  public AbstractAction saveAction;

  public AbstractAction printAction;

  public AbstractAction printPreviewAction;

  public AbstractAction addAction;

  public AbstractAction deleteAction;

  public AbstractAction screenHelpAction;

  public AbstractAction raisePurchaseOrderAction;

  public AbstractAction raisePOSPurchaseOrderAction;

  public AbstractAction raiseRawMaterialPurchaseOrderAction;

  public AbstractAction raiseOfficePurchaseOrderAction;

  public AbstractAction raiseSalesOrderAction;

  public AbstractAction raiseBreakerSalesOrderAction;

  public AbstractAction raisePOSOrderAction;

  public TextField statusMessage = new TextField();

  public TextField userId = new TextField();

  public TextField userType = new TextField();

  public TextField location = new TextField();

  public TextField environment = new TextField();

  public Vector<Object> configurableAcceleratorMenuItems = null;

  public Vector<Vector> configurableAccessMenuItems = null;

  public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;

  /**
   * The actions must be created before this runs, since each toolBar.add builds its button from
   * the action. A null action would fail at that point.
   */
  private void createToolBar()
  {
    JButton button = null;

    toolBar = new JToolBar();

    toolBar.addSeparator(new Dimension(5, 0));

    // Clear.

    button = toolBar.add(clearAction);
    button.setText("Clear");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Clear");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Find.

    button = toolBar.add(findAction);
    button.setText("Find");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Find");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Close.

    button = toolBar.add(closeAction);
    button.setText("Close");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Close");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(10, 0));

    // Save.

    button = toolBar.add(saveAction);
    button.setText("Save");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Save");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Print.

    button = toolBar.add(printAction);
    button.setText("Print");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Print");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Print preview.

    button = toolBar.add(printPreviewAction);
    button.setText("Preview");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Print preview");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(10, 0));

    // Add record.

    button = toolBar.add(addAction);
    button.setText("Add");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Add record");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Delete record.

    button = toolBar.add(deleteAction);
    button.setText("Delete");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Delete record");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(10, 0));

    // Clear filter.

    button = toolBar.add(clearFilterAction);
    button.setText("Clear Filter");
    button.setPreferredSize(new Dimension(65, 42));
    button.setToolTipText("Clear filter");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(20, 0));

    // Help.

    button = toolBar.add(screenHelpAction);
    button.setText("Help");
    button.setPreferredSize(new Dimension(50, 42));
    button.setToolTipText("Help using this screen");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(20, 0));

    // Raise purchase order.

    button = toolBar.add(raisePurchaseOrderAction);
    button.setText("Product P.O.");
    // Order buttons are 45 pixels tall while the editing buttons are 42, so the two groups differ
    // slightly in height.
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise a product purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise POS purchase order.

    button = toolBar.add(raisePOSPurchaseOrderAction);
    button.setText("POS P.O.");
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise a POS purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise raw material purchase order.

    button = toolBar.add(raiseRawMaterialPurchaseOrderAction);
    button.setText("Material P.O.");
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise a raw material purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise office purchase order.

    button = toolBar.add(raiseOfficePurchaseOrderAction);
    button.setText("Office P.O.");
    button.setPreferredSize(new Dimension(70, 45));
    button.setToolTipText("Raise an office purchase order");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(20, 0));

    // Raise sales order.

    button = toolBar.add(raiseSalesOrderAction);
    button.setText("S.O.");
    button.setPreferredSize(new Dimension(50, 45));
    button.setToolTipText("Raise a sales order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise breaker sales order.

    button = toolBar.add(raiseBreakerSalesOrderAction);
    button.setText("Breaker");
    button.setPreferredSize(new Dimension(50, 45));
    button.setToolTipText("Raise a breaker sales order");
    button.setFont(button.getFont().deriveFont(11.0F));

    // Raise POS order.

    button = toolBar.add(raisePOSOrderAction);
    button.setText("POS");
    button.setPreferredSize(new Dimension(50, 45));
    button.setToolTipText("Raise a POS order");
    button.setFont(button.getFont().deriveFont(11.0F));

    toolBar.addSeparator(new Dimension(50, 0));

    JPanel logoPanel = new JPanel();
    logoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 3));

    toolBar.add(logoPanel);

    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolBar.setFloatable(false);
  }

  /**
   * Every field is read-only; the program writes to them, the user does not. The status message
   * takes the centre of a BorderLayout so it stretches, and the user details stay packed to the
   * east.
   */
  private void createStatusBar()
  {
    JPanel statusMessagePanel = null;
    JPanel statusBarPanel2 = null;

    // Message.

    statusMessage.setFont(new Font("CourierNew", Font.PLAIN, 11));
    userId.setFont(new Font("CourierNew", Font.PLAIN, 11));
    userType.setFont(new Font("CourierNew", Font.PLAIN, 11));
    location.setFont(new Font("CourierNew", Font.PLAIN, 11));
    environment.setFont(new Font("CourierNew", Font.PLAIN, 11));
    // Environment is shown in red so it stands out from the other fields.
    environment.setForeground(Color.red);

    statusMessage.setPreferredSize(new Dimension(80, 20));
    userId.setPreferredSize(new Dimension(80, 20));
    userType.setPreferredSize(new Dimension(75, 20));
    location.setPreferredSize(new Dimension(80, 20));
    environment.setPreferredSize(new Dimension(90, 20));

    statusMessage.setEditable(false);
    userId.setEditable(false);
    userType.setEditable(false);
    location.setEditable(false);
    environment.setEditable(false);

    statusMessage.setBorder(new BevelBorder(BevelBorder.LOWERED));
    userId.setBorder(new BevelBorder(BevelBorder.LOWERED));
    userType.setBorder(new BevelBorder(BevelBorder.LOWERED));
    location.setBorder(new BevelBorder(BevelBorder.LOWERED));
    environment.setBorder(new BevelBorder(BevelBorder.LOWERED));

    statusMessage.setToolTipText("Status message");
    userId.setToolTipText("User ID");
    userType.setToolTipText("User type");
    location.setToolTipText("Location");
    environment.setToolTipText("Environment");

    statusBarPanel2 = new JPanel();
    statusBarPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    statusBarPanel2.add(userId);
    statusBarPanel2.add(userType);
    statusBarPanel2.add(location);
    statusBarPanel2.add(environment);

    statusMessagePanel = new JPanel();
    statusMessagePanel.setLayout(new BorderLayout());
    statusMessagePanel.add(statusMessage, BorderLayout.CENTER);
    statusMessagePanel.add(statusBarPanel2, BorderLayout.EAST);

    statusBar = new JToolBar();

    statusBar.addSeparator(new Dimension(5, 0));
    statusBar.add(statusMessagePanel);

    statusBar.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
    statusBar.setFloatable(false);
  }

  /**
   * The first matching accelerator wins, and later duplicates are ignored. The item is recorded as
   * configurable even when no accelerator matched, so configurableAcceleratorMenuItems must be
   * non-null before this runs.
   */
  private void setMenuItemAccelerator(
      JMenuItem menuItem,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    Vector<Object> configurableAcceleratorMenuItem = null;
    MenuItemAccelerator menuItemAccelerator = null;
    String menuItemPath = null;

    int i;

    for (i = 0; i < Params.menuItemAccelerators.size(); i++)
    {
      menuItemAccelerator = Params.menuItemAccelerators.elementAt(i);

      if (menuItemAccelerator.getMenuName().equals(menuName)
          && menuItemAccelerator.getMenuItemName().equals(menuItemName))
      {
        menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());
        break;
      }
    }

    menuItemPath = "";

    if (parentMenuName != null)
    {
      menuItemPath += parentMenuName + "|";
    }

    menuItemPath += menuName + "|" + menuItemName;

    configurableAcceleratorMenuItem = new Vector<Object>();
    configurableAcceleratorMenuItem.addElement(menuItemPath);
    configurableAcceleratorMenuItem.addElement(menuName);
    configurableAcceleratorMenuItem.addElement(menuItemName);

    configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);
  }

  /**
   * Only the "SYSTEM" user bypasses the permission list. Every other user starts disabled and is
   * enabled only by an exact, case-sensitive match on both menu name and item name. The item is
   * recorded in configurableAccessMenuItems either way, so that list must already be created
   * before this call.
   */
  private void setMenuItemAccess(
      JMenuItem menuItem,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    Vector<Object> configurableAccessMenuItem = null;
    MenuItemAccess menuItemAccess = null;
    String menuItemPath = null;

    int i;

    if (!Params.userID.equals("SYSTEM"))
    {
      menuItem.setEnabled(false);

      for (i = 0; i < Params.menuItemAccess.size(); i++)
      {
        menuItemAccess = Params.menuItemAccess.elementAt(i);

        if (menuItemAccess.getMenuName().equals(menuName)
            && menuItemAccess.getMenuItemName().equals(menuItemName))
        {
          menuItem.setEnabled(true);
          break;
        }
      }
    }
    else
    // SYSTEM user gets all access.
    {
      menuItem.setEnabled(true);
    }

    menuItemPath = "";

    if (parentMenuName != null)
    {
      menuItemPath += parentMenuName + "|";
    }

    // The path is "parent|menu|item" or "menu|item" when there is no parent. For example, parent
    // "File", menu "Orders" and item "New" give "File|Orders|New".
    menuItemPath += menuName + "|" + menuItemName;

    // Each entry is a three-element vector of [path, menuName, menuItemName] in that fixed order.
    configurableAccessMenuItem = new Vector<Object>();
    configurableAccessMenuItem.addElement(menuItemPath);
    configurableAccessMenuItem.addElement(menuName);
    configurableAccessMenuItem.addElement(menuItemName);

    configurableAccessMenuItems.addElement(configurableAccessMenuItem);
  }

  /**
   * Applies the same rule as setMenuItemAccess but to the action, so every button and menu item
   * sharing it follows suit. It records nothing in the configurable lists, and menuItem and
   * parentMenuName are not read.
   */
  private void setActionAccess(
      AbstractAction action,
      JMenuItem menuItem,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    MenuItemAccess menuItemAccess = null;

    int i;

    if (!Params.userID.equals("SYSTEM"))
    {
      action.setEnabled(false);

      for (i = 0; i < Params.menuItemAccess.size(); i++)
      {
        menuItemAccess = Params.menuItemAccess.elementAt(i);

        if (menuItemAccess.getMenuName().equals(menuName)
            && menuItemAccess.getMenuItemName().equals(menuItemName))
        {
          action.setEnabled(true);
          break;
        }
      }
    }
    else
    // SYSTEM user gets all access.
    {
      action.setEnabled(true);
    }
  }

  /**
   * The help topic stores the same "parent|menu|item" path used by the access and accelerator
   * lists, so entries for one item can be matched across them. menuItemHelpTopics must be created
   * first.
   */
  private void setMenuItemHelp(
      String helpURL,
      String menuName,
      String menuItemName,
      String parentMenuName)
  {
    MenuItemHelpTopic menuItemHelpTopic = null;
    String menuItemPath = null;

    menuItemPath = "";

    if (parentMenuName != null)
    {
      menuItemPath += parentMenuName + "|";
    }

    menuItemPath += menuName + "|" + menuItemName;

    menuItemHelpTopic = new MenuItemHelpTopic(helpURL, menuName, menuItemName, menuItemPath);

    menuItemHelpTopics.addElement(menuItemHelpTopic);
  }

  /**
   * Asks whether to save. Cancel keeps the user on the screen (false). Yes returns the outcome of
   * actionSave, so a failed save also blocks navigation. No discards the changes (true). Closing
   * the dialog gives CLOSED_OPTION, which falls through to true like No.
   */
  private boolean checkModifications()
  {
    int option = JOptionPane.showConfirmDialog(
        Params.frame,
        "Do you want to save the changes made",
        "Save Changes",
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);

    if (option == JOptionPane.CANCEL_OPTION)
      return false;

    if (option == JOptionPane.YES_OPTION)
    {
      return actionSave();
    }

    return true;
  }

  /**
   * Returns true when it is fine to leave or replace the current screen. Screens opt in by
   * exposing a public no-argument modified() method returning Boolean. Without one, the screen
   * always counts as unmodified. A reflection or screen error shows a dialog and returns false, so
   * the caller stays put.
   */
  public boolean saveModifications()
  {
    if (currentScreen == null)
      return true;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method modifiedMethod = currentScreen.getClass().getMethod("modified", parameterTypes);

      // The cast unboxes the result, so a modified() that returns null throws
      // NullPointerException. That exception is not caught here.
      boolean returnValue = (Boolean) modifiedMethod.invoke(currentScreen, arguments);

      if (!returnValue)
        return true;

      return checkModifications();
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a modified method so is considered to be unmodified!

      return true;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the modified method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  public void actionClose()
  {
    // Closes the current screen by popping the top entry of screenStack and navigating to that
    // name without pushing it again. Nothing is popped if the user cancels the save prompt or the
    // save fails. The stack must not be empty here, or elementAt(-1) throws.
    String lastScreenName = null;
    int lastScreenId = 0;

    // Check if the details have been modified and should be saved.

    if (!saveModifications())
      return;

    // The last element is the screen to return to, so with a stack of ["Main", "Orders"] this
    // returns to "Orders" and leaves ["Main"].
    lastScreenId = screenStack.size() - 1;
    lastScreenName = screenStack.elementAt(lastScreenId);

    screenStack.removeElementAt(lastScreenId);

    navigateTo(lastScreenName, false, false);
  }

  /**
   * Each reflective hook below looks up a public no-argument method by name. getMethod only finds
   * public methods, so a private or protected init() is treated as absent rather than as an access
   * error.
   */
  public void actionInit()
  {
    setStatus("");

    if (currentScreen == null)
      return;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method initMethod = currentScreen.getClass().getMethod("init", parameterTypes);

      initMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have an init method so do nothing!

      return;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the init method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  public void actionMenuInit()
  {
    setStatus("");

    if (currentScreen == null)
      return;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method menuInitMethod = currentScreen.getClass().getMethod("menuInit", parameterTypes);

      menuInitMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a menuInit method so do nothing!

      return;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the menuInit method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  /**
   * With saveMods false, clear() runs without asking, and unsaved changes are discarded silently.
   * Returns false only when the save prompt is cancelled or clear() fails.
   */
  public boolean actionClear(boolean saveMods)
  {
    setStatus("");

    if (currentScreen == null)
      return true;

    // Check if the details have been modified and should be saved.

    if (saveMods && !saveModifications())
      return false;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method clearMethod = currentScreen.getClass().getMethod("clear", parameterTypes);

      clearMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a clear method so do nothing!

      return true;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the clear method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  public void actionClearFilter()
  {
    if (currentScreen == null)
      return;

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method clearFilterMethod = currentScreen.getClass().getMethod("clearFilter", parameterTypes);

      clearFilterMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a clear filter method so do nothing!

      return;
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the clearFilter method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    catch (InvocationTargetException e)
    {
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
  }

  /**
   * Prompts to save pending changes before searching, since find() may replace what the screen
   * shows. The wait cursor is restored on every exit path.
   */
  public boolean actionFind()
  {
    setStatus("");

    if (currentScreen == null)
      return true;

    // Check if the details have been modified and should be saved.

    if (!saveModifications())
      return false;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a find method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  }

  /**
   * This variant differs from the others: a failure inside the screen's find(String) is rethrown
   * as InvocationTargetException instead of shown in a dialog, so the caller must handle it. It
   * also skips the unsaved-changes check and does not clear the status.
   */
  public boolean actionFind(String paramValue) throws Exception
  {
    if (currentScreen == null)
      return true;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes =
      {
        String.class
      };
      Object[] arguments =
      {
        paramValue
      };

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a find method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      // The cursor is reset before rethrowing, so the frame is not left showing the wait cursor.
      Params.frame.setCursor(Cursor.getDefaultCursor());
      throw e;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  }

  /**
   * Looks up find(String, String) by exact parameter types, so a screen with only find() or
   * find(String) counts as having no method and the call returns true.
   */
  public boolean actionFind(String param1, String param2)
  {
    if (currentScreen == null)
      return true;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes =
      {
          String.class, String.class
      };
      Object[] arguments =
      {
          param1, param2
      };

      Method findMethod = currentScreen.getClass().getMethod("find", parameterTypes);

      findMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a find method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
    return true;
  }

  /**
   * Calls the screen's public no-argument save() and commits the shared database transaction only
   * if save() returns normally. If save() throws, the transaction is rolled back, so partial
   * writes from the screen are undone. A screen with no save method commits nothing and still
   * reports success.
   */
  public boolean actionSave()
  {
    if (currentScreen == null)
      return true;

    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method saveMethod = currentScreen.getClass().getMethod("save", parameterTypes);

      saveMethod.invoke(currentScreen, arguments);
    }
    catch (NoSuchMethodException e)
    {
      // This screen doesn't have a save method so do nothing!

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    catch (IllegalAccessException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the save method of "
          + currentScreen.getClass().getName() + "\n" + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvocationTargetException e)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());

      JOptionPane.showMessageDialog(Params.frame,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);

      // A rollback failure is shown but not rethrown, so the caller still just sees false.
      try
      {
        Params.db.rollback();
      }
      catch (Exception re)
      {
        JOptionPane.showMessageDialog(Params.frame,
            "Could not rollback the transaction\n" + re.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
      }

      return false;
    }

    // Commit runs after the reflective call so one commit covers every statement save() issued. A
    // commit failure returns false without a rollback and without the "Details saved" status.
    try
    {
      Params.db.commit();
    }
    catch (Exception ce)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame,
          "Could not commit the transaction\n" + ce.getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());

    setStatus("Details saved");
    return true;
  }

}
