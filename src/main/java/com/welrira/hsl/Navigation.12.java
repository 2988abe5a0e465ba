package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.SaveOutput;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class Navigation
{
  private JPanel navigationPanel = new JPanel();

	private JMenuBar menuBar = null;
	private JToolBar toolBar = null;
  private JToolBar statusBar = null;
  private CardLayout navigationLayout = new CardLayout();
  private Object currentScreen;
  private ApplicationScreen currentApplicationScreen;
  private String thisScreen;
  private Vector<String> screenStack = new Vector<String>();

  private Hashtable<String, ApplicationScreen> applicationScreens = new Hashtable<String, ApplicationScreen>();

	public AbstractAction closeAction;
  public AbstractAction clearAction;
  public AbstractAction clearFilterAction;
  public AbstractAction findAction;
  public AbstractAction saveAction;
  public AbstractAction printAction;
  public AbstractAction printPreviewAction;
  public AbstractAction addAction;
  public AbstractAction deleteAction;
  public AbstractAction helpContentsAction;
  public AbstractAction screenHelpAction;
  public AbstractAction exportToExcelAction;
  public AbstractAction chartAction;
  public AbstractAction emailAction;

  public TextField statusMessage = new TextField();

  private PurchaseOrderDetails      purchaseOrderDetails;
  private OfficePurchaseOrderDetails  officePurchaseOrderDetails;
  private POSPurchaseOrderDetails   posPurchaseOrderDetails;
  private RawMaterialPurchaseOrderDetails rawMaterialPurchaseOrderDetails;
  private SalesOrderDetails         salesOrderDetails;
  private POSOrderDetails           posOrderDetails;

  /**
   * Returns false only when the delete, rollback handling or commit failed; no current screen, a
   * declined prompt or a missing delete method all return true.
   */
  public boolean actionDelete()
  {
    if (currentScreen == null) return true;

    // Option type 0 is YES_NO and message type 3 is QUESTION; only a Yes answer (0) goes on to
    // delete. No or closing the dialog returns true with nothing changed.
    int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", 0, 3);

    if (option == 0)
    {
      // Cursor type 3 is the wait cursor; every exit path below resets it to the default before
      // returning or showing a message.
      Params.frame.setCursor(Cursor.getPredefinedCursor(3));
      try
      {
        Class[] argTypes = null;
        Object[] args = null;
        // The method is looked up by name with no parameters, so a screen takes part in Delete
        // only by declaring a public no-argument delete method.
        Method method = currentScreen.getClass().getMethod("delete", argTypes);
        method.invoke(currentScreen, args);
      }
      catch (NoSuchMethodException nsme)
      {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException iae)
      {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the delete method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);
        return false;
      }
      catch (InvocationTargetException ite)
      {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        // A target exception whose message is exactly "DELETE ABORTED" is taken as a deliberate
        // stop by the screen, so no error dialog is shown, but the rollback below still runs.
        if (!"DELETE ABORTED".equals(ite.getTargetException().getMessage()))
          JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);
        // Any failure inside the screen's delete rolls back the shared transaction, so a partly
        // applied delete is not left pending for a later commit.
        try
        {
          Params.db.rollback(); } catch (Exception re) {
          JOptionPane.showMessageDialog(Params.frame, "Could not rollback the transaction\n" + re.getMessage(), "Error", 0);
        }

        return false;

      }

      // The commit runs only after delete returned normally; every failure path above returns
      // before reaching it.
      try
      {
        Params.db.commit(); } catch (Exception ce) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n" + ce.getMessage(), "Error", 0);
        return false;
      }

      Params.frame.setCursor(Cursor.getDefaultCursor());
      setStatus("Details deleted");
    }
    return true;
  }

  /**
   * Calls the current screen's public no-argument add method by reflection; screens without one
   * are skipped silently, and errors from add are shown as an error dialog.
   */
  public void actionAdd()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("add", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the add method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      return;
    }
    catch (InvocationTargetException ite)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void actionPrint()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("print", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the print method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      return;
    }
    catch (InvocationTargetException ite)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void actionPrintPreview()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("printPreview", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, "Could not access the printPreview method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      return;
    }
    catch (InvocationTargetException ite)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Unlike print or add, this call leaves the cursor unchanged, so a long export shows no wait
   * cursor.
   */
  public void actionExportToExcel()
  {
    if (currentScreen == null) return;

    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("exportToExcel", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme) {
      return;
    }
    catch (IllegalAccessException iae) {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the exportToExcel method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      return;
    }
    catch (InvocationTargetException ite) {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      return;
    }
  }

  /**
   * In the error branches here the dialog is shown before the cursor is reset, so the wait cursor
   * stays up while the message is open.
   */
  public void actionChart()
  {
    if (currentScreen == null) return;

    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("chart", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (IllegalAccessException iae)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the chart method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }
    catch (InvocationTargetException ite)
    {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      Params.frame.setCursor(Cursor.getDefaultCursor());
      return;
    }

    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Same reflective call as the other actions, for a public no-argument email method; no wait
   * cursor is set.
   */
  public void actionEmail()
  {
    if (currentScreen == null) return;

    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("email", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme) {
      return;
    }
    catch (IllegalAccessException iae) {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the email method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      return;
    }
    catch (InvocationTargetException ite) {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      return;
    }
  }

  /**
   * Same reflective call for a public no-argument goTo method; a screen without one is ignored.
   */
  public void actionGoTo()
  {
    if (currentScreen == null) return;

    try
    {
      Class[] argTypes = null;
      Object[] args = null;
      Method method = currentScreen.getClass().getMethod("goTo", argTypes);
      method.invoke(currentScreen, args);
    }
    catch (NoSuchMethodException nsme)
    {
      return;
    }
    catch (IllegalAccessException iae)
    {
      JOptionPane.showMessageDialog(Params.frame, "Could not access the goTo method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);

      return;
    }
    catch (InvocationTargetException ite)
    {
      JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);

      return;
    }
  }

  /**
   * The details object is created on first use and then kept, so later calls reuse the same
   * instance.
   */
  public void actionRaisePurchaseOrder()
  {
    if (purchaseOrderDetails == null) purchaseOrderDetails = new PurchaseOrderDetails(this);

    purchaseOrderDetails.add();
  }

  public void actionRaisePOSPurchaseOrder() {
	    if (posPurchaseOrderDetails == null) posPurchaseOrderDetails = new POSPurchaseOrderDetails(this);
	    posPurchaseOrderDetails.add();
	  }

  public void actionRaiseRawMaterialPurchaseOrder()
  {
    if (rawMaterialPurchaseOrderDetails == null) rawMaterialPurchaseOrderDetails = new RawMaterialPurchaseOrderDetails(this);

    rawMaterialPurchaseOrderDetails.add();
  }
  
  public void actionRaiseOfficePurchaseOrder()
  {
    if (officePurchaseOrderDetails == null) officePurchaseOrderDetails = new OfficePurchaseOrderDetails(this);

    officePurchaseOrderDetails.add();
  }

  /**
   * Normal and breaker sales orders share one SalesOrderDetails instance; the boolean passed to
   * add picks the variant.
   */
  public void actionRaiseSalesOrder()
  {
    if (salesOrderDetails == null) salesOrderDetails = new SalesOrderDetails(this);

    salesOrderDetails.add(false);
  }

  public void actionRaiseBreakerSalesOrder()
  {
    if (salesOrderDetails == null) salesOrderDetails = new SalesOrderDetails(this);

    salesOrderDetails.add(true);
  }

  public void actionRaisePOSOrder()
  {
    if (posOrderDetails == null) posOrderDetails = new POSOrderDetails(this);

    posOrderDetails.add();
  }

  public void dialogClosed()
  {
  }

  /**
   * These callbacks return 0 and do nothing here; they exist so that details screens created with
   * this object as owner can report added or saved orders.
   */
  public Integer purchaseOrderAdded(Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, Boolean delivered)
    throws Exception
  {
    return new Integer(0);
  }

  public void purchaseOrderSaved(Integer rowId, Long purchaseOrderID, String purchaseOrderNumber, String placedWithSupplierDate, String supplier, String warehouse, String shippingCompany, Boolean delivered)
    throws Exception
  {
  }
  
  public Integer officePurchaseOrderAdded(Long officePurchaseOrderID,String purchaseOrderNumber,String raisedDate,  String placedDate,  String supplier,  String category, String deliveryLocation, Boolean approved, Boolean invoiced) 
    throws Exception
  {
    return new Integer(0);
  }

  public void officePurchaseOrderSaved(Integer rowId, Long officePurchaseOrderID, String purchaseOrderNumber, String raisedDate, String placedDate, String supplier,String category,String deliveryLocation, Boolean approved, Boolean invoiced) 
    throws Exception
  {
  }
  
  public Integer salesOrderAdded(Long salesOrderID, String salesOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean transportInvoiced, Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline, Boolean confirmedByPrimeline)
    throws Exception
  {
    return new Integer(0);
  }

  public void salesOrderSaved(Integer rowId, Long salesOrderID, String salesOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean transportInvoiced, Boolean customerToCollect, Boolean transmittedToLCB, Boolean receivedByLCB, Boolean sentToPrimeline, Boolean confirmedByPrimeline)
    throws Exception
  {
  }

  public Integer posOrderAdded(Long posOrderID, String posOrderNumber, String orderPlacedDate, String warehouse, String customer, Boolean onHold, Boolean picked, Boolean dispatched)
    throws Exception
  {
    return new Integer(0);
  }

  /**
   * For any screen other than "Contents" the screen must be registered in applicationScreens, or
   * getHelpURL is called on null.
   */
  public void actionHelp(String screen)
  {
    String helpURL = null;

    // For "Contents" helpURL stays null and that null is what gets passed to Help.
    if (!screen.equals("Contents"))
    {
      ApplicationScreen appScreen = applicationScreens.get(screen);
      helpURL = appScreen.getHelpURL();

      try
      {
        Class[] argTypes = { String.class };
        Object[] args = { helpURL };
        // A screen may supply its own help(String) method; only when it has none is the generic
        // Help window opened with the registered URL.
        Method method = currentScreen.getClass().getMethod("help", argTypes);
        method.invoke(currentScreen, args);
      }
      catch (NoSuchMethodException nsme)
      {
        new Help(Params.frame, helpURL);
      }
      catch (IllegalAccessException iae)
      {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the help method of " + currentScreen.getClass().getName() + "\n" + iae.getMessage(), "Error", 0);
      }
      catch (InvocationTargetException ite)
      {
        JOptionPane.showMessageDialog(Params.frame, ite.getTargetException().getMessage(), "Error", 0);
      }

    }
    else
    {
      new Help(Params.frame, helpURL);
    }
  }

  public void showHelpPage(EscapeDialog dialog, String helpURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    new Help(dialog, helpURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * The help window is opened at helpURL and then moved on to linkURL, so the link page is what
   * ends up shown.
   */
  public void showHelpPageLink(EscapeDialog dialog, String helpURL, String linkURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    Help help = new Help(dialog, helpURL);
    help.setHelpURL(linkURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void showHelpPage(JFrame frame, String helpURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    new Help(frame, helpURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void showHelpPageLink(JFrame frame, String helpURL, String linkURL) {
    Params.frame.setCursor(Cursor.getPredefinedCursor(3));
    Help help = new Help(frame, helpURL);
    help.setHelpURL(linkURL);
    Params.frame.setCursor(Cursor.getDefaultCursor());
  }

  public void refreshEnabledActions()
  {
    setEnabledActions(thisScreen);
  }

  /**
   * All actions are disabled first and then only those the screen lists are enabled again, so
   * nothing from the previous screen stays active. Help Contents is the only action always left
   * enabled.
   */
  private void setEnabledActions(String screen) {
    closeAction.setEnabled(false);
    clearAction.setEnabled(false);
    clearFilterAction.setEnabled(false);
    findAction.setEnabled(false);
    saveAction.setEnabled(false);
    addAction.setEnabled(false);
    deleteAction.setEnabled(false);
    printAction.setEnabled(false);
    printPreviewAction.setEnabled(false);
    helpContentsAction.setEnabled(true);
    screenHelpAction.setEnabled(false);
    exportToExcelAction.setEnabled(false);
    emailAction.setEnabled(false);
    chartAction.setEnabled(false);

    // The screen name must be registered; an unknown name leaves appScreen null and fails on the
    // next line.
    ApplicationScreen appScreen = applicationScreens.get(screen);
    AbstractAction[] enabledActions = appScreen.getEnabledActions();

    // If the permission check throws, the error is shown and delete stays disabled, since
    // deleteRecords keeps its false default.
    boolean deleteRecords = false;
    try
    {
      deleteRecords = Params.deleteRecordsEnabled();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
    }

    for (int i = 0; i < enabledActions.length; i++)
    {
      // Delete is enabled only when the screen lists it and Params reports record deletion as
      // allowed; every other listed action is enabled unconditionally.
      if ((!enabledActions[i].equals(deleteAction)) || (deleteRecords))
      {
        enabledActions[i].setEnabled(true);
      }
    }
  }

  private String getScreenHelpURL(String screen)
  {
    String helpURL = null;

    ApplicationScreen appScreen = applicationScreens.get(screen);
    helpURL = appScreen.getHelpURL();

    return helpURL;
  }

  private void navigateTo(String screen, boolean addToStack)
  {
    navigateTo(screen, addToStack, true);
  }

  /**
   * If actionClear returns false, for example when pending changes could not be handled,
   * navigation stops and the current screen stays.
   */
  private void navigateTo(String screen, boolean addToStack, boolean saveModifications)
  {
    if (!actionClear(saveModifications)) return;

    showScreen(screen, addToStack);

    // Navigating with addToStack resets the history so that it holds only "Title", whatever
    // showScreen pushed just before.
    if (addToStack)
    {
      this.screenStack.removeAllElements();
      this.screenStack.addElement("Title");
    }

    actionInit();
  }

  /**
   * The window title, the current screen objects, the stack and the visible card are all taken
   * from the registered ApplicationScreen for this name; the name must also be a card name in
   * navigationPanel.
   */
  public void showScreen(String screen, boolean addToStack)
  {
    setEnabledActions(screen);

    ApplicationScreen appScreen = applicationScreens.get(screen);

    if (screen.equals("Title"))
      Params.frame.setTitle(Params.licensedApplicationTitle);
    else
      Params.frame.setTitle(Params.licensedApplicationTitle + " - " + appScreen.getScreenTitle());

    this.currentApplicationScreen = appScreen;
    this.currentScreen = appScreen.getScreenObject();

    // The screen being left is pushed before thisScreen is overwritten; on the first call
    // thisScreen is still null, so null is pushed.
    if (addToStack) {
      this.screenStack.addElement(this.thisScreen);
    }
    this.thisScreen = screen;

    this.navigationLayout.show(this.navigationPanel, screen);
  }

  public JPanel getNavigationPanel()
  {
    return navigationPanel; }

  public JMenuBar getMenuBar() { return menuBar; }

  public JToolBar getToolBar() {
    return toolBar;
  }

  public JToolBar getStatusBar() { return this.statusBar; }

  public ApplicationScreen getCurrentApplicationScreen()
  {
    return currentApplicationScreen; }

  /**
   * A leading space is added so the text does not touch the status bar edge.
   */
  public void setStatus(String statusMessage) {
    this.statusMessage.setText(" " + statusMessage);
  }

  public void changePassword()
  {
    Params.userLogon.changePassword(Params.userID);
  }

  /**
   * Logout failures are ignored so that shutdown always goes on to close connections, stop logging
   * and delete temp files.
   */
  public void AppExit()
  {
    try
    {
      Params.userLogon.logoutUser(Params.userID);
    } catch (Exception e) {
    }
    Params.CloseDBConnections();
    if (Params.logFile) SaveOutput.stop();

    for (int file = 0; file < Params.tempFiles.size(); file++) {
      File tempFile = Params.tempFiles.elementAt(file);
      // The result of delete is not checked; a file that cannot be removed is left behind without
      // notice.
      tempFile.delete();
    }

    System.exit(0);
  }

  /**
   * Returns to the title screen without adding it to the history, after the usual clear step that
   * may save modifications.
   */
  public void closeAll()
  {
    navigateTo("Title", false);
  }
}
