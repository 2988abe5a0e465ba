package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Wraps a POSPurchaseOrder panel in its own frame and reports saves, adds, closes and record
 * navigation back to the parent by reflection, so the parent needs only public methods with the
 * exact names and boxed parameter types used below.
 */
public class POSPurchaseOrderDetails {
  private   static final byte mode_ADD  = 0;
  private   static final byte mode_VIEW = 1;

  private Object               parent;
  private JFrame                   dialog;
  private JButton              okay;
  private JButton              cancel;

  private POSPurchaseOrder  purchaseOrderDetails;

  private long               purchaseOrderID;

  /**
   * Row of the parent's list that this order occupies; 0 while adding, and set from the parent's
   * purchaseOrderAdded return value once a new order is saved through actionSave.
   */
  private int                rowID;
  private byte               mode;
  /**
   * While true, closing or cancelling first asks whether to save unsaved changes; it is cleared
   * just before dispose so the windowClosed that dispose fires does not ask a second time.
   */
  private boolean            checkModified;

  public POSPurchaseOrderDetails(Object parent) {
    this.okay            = new JButton("Ok");
    this.cancel          = new JButton("Cancel");
    this.purchaseOrderID = 0;
    this.rowID           = 0;
    this.checkModified   = true;
    this.parent          = parent;
  }

  /**
   * A fresh frame is built on every add, so fields left over from an earlier order never carry
   * into the new one, unless the frame of an earlier add is still open, saved or not, which is
   * brought to the front instead.
   */
  public void add() {
    if (dialog != null && dialog.isDisplayable()) {
      dialog.toFront();
      return;
    }

    rowID           = 0;
    purchaseOrderID = 0;
    mode            = mode_ADD;
    checkModified   = true;

    createDialog();
    purchaseOrderDetails.clear();
    purchaseOrderDetails.add();
    dialog.setVisible(true);
  }

  /**
   * Unlike add, this reuses an existing frame, so stepping between records keeps one window open
   * and only reloads its contents.
   */
  public void find(int rowID, long purchaseOrderID, boolean enablePrevious, boolean enableNext)
         throws Exception {
    this.rowID           = rowID;
    this.purchaseOrderID = purchaseOrderID;
    mode                 = mode_VIEW;

    if (dialog == null) {
      createDialog();
    }
    purchaseOrderDetails.find(this.purchaseOrderID, enablePrevious, enableNext);
    dialog.setVisible(true);
  }

  private void createDialog() {
    dialog = new JFrame("POS Purchase Order Details");
    dialog.setIconImage(Images.iconImage);
    // Closing is handled by windowClosing below, so the frame stays open if the user picks Yes and
    // the save then fails.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    purchaseOrderDetails = new POSPurchaseOrder(this, dialog, true);
    init();

    dialog.addWindowListener(new WindowAdapter() {
                              public void windowOpened(WindowEvent e) {
                                purchaseOrderDetails.requestFocus();
                              }

                              // Answering No rolls back the shared connection before closing, so
                              // any uncommitted statements made by the panel are thrown away
                              // rather than committed later by some other save.
                              public void windowClosing(WindowEvent e) {
                                if (checkModified) {
                                  if (modified()) {
                                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                    if (option == JOptionPane.YES_OPTION) {
                                      okayAction();
                                    }
                                    else {
                                      // Rollback any changes
                                      try {
                                        Params.db.rollback();
                                      }
                                      catch (SQLException exc) {}
                                      checkModified = false;
                                      dialog.dispose();
                                      dialogClosed();
                                    }
                                  }
                                  else {
                                    checkModified = false;
                                    dialog.dispose();
                                    dialogClosed();
                                  }
                                }
                              }

                              // Reached after dispose; because every path that disposes without
                              // saving clears checkModified first, this branch only prompts when
                              // the frame was disposed by okayAction, where the flag is still
                              // true.
                              public void windowClosed(WindowEvent e) {
                                if (checkModified) {
                                  if (modified()) {
                                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                    if (option == JOptionPane.YES_OPTION) {
                                      okayAction();
                                    }
                                    else {
                                      // Rollback any changes
                                      try {
                                        Params.db.rollback();
                                      }
                                      catch (SQLException exc) {}
                                      checkModified = false;
                                      dialog.dispose();
                                      dialogClosed();
                                    }
                                  }
                                  else {
                                    checkModified = false;
                                    dialog.dispose();
                                    dialogClosed();
                                  }
                                }
                              }
                            });

    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
                             public void actionPerformed(ActionEvent ae) {
                               okayAction();
                             }
                           });

    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent ae) {
                                 if (checkModified) {
                                   if (modified()) {
                                     int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                     if (option == JOptionPane.YES_OPTION) {
                                       okayAction();
                                     }
                                     else {
                                       // Rollback any changes
                                       try {
                                         Params.db.rollback();
                                       }
                                       catch (SQLException exc) {}
                                       checkModified = false;
                                       dialog.dispose();
                                       dialogClosed();
                                     }
                                   }
                                   else {
                                     checkModified = false;
                                     dialog.dispose();
                                     dialogClosed();
                                   }
                                 }
                               }
                            });

    JPanel okayPanel   = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);

    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // pack must follow both adds, because the centring below reads the packed size.
    dialog.getContentPane().add(purchaseOrderDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();

    Point point = Params.frame.getLocation();
    int frameHeight  = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth  = dialog.getWidth();
    // Centres the frame on the main frame; for example a 800x600 main frame and a 400x300 frame
    // give an offset of (200, 150) from the main frame's top-left corner.
    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  private void init() {
    // Initialise POSPurchaseOrder class
    purchaseOrderDetails.init();
  }

  private boolean modified() {
    boolean modifiedFlag = false;

    // Check if POSPurchaseOrder information has been modified
    if (purchaseOrderDetails.modified()) {
      modifiedFlag = true;
    }
    return modifiedFlag;
  }

  /**
   * Any failure in saving or in the parent callback leaves the frame open with an error message,
   * so the user can correct the data and try again.
   */
  private void okayAction() {
    // Save record
    try {
      // Save POS Purchase Order details
      save();
      // If we are in edit mode, notify the parent window to update the purchase order data
      // on the row which was edited
      if (mode == mode_VIEW) {
        // Notify parent window that the purchase order details have been saved
        purchaseOrderSaved();
      }
      // If we are in add mode, notify the parent window to add a row for the new purchase order
      if (mode == mode_ADD) {
        // Notify parent window that the purchase order details have been saved and added
        purchaseOrderAdded();
      }
      // Dispose of the purchase order details dialog
      dialog.dispose();
    }
    // Catch any errors from the parent window, or database errors which occurred
    // when saving the purchase order details
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Saves without closing; after the first save of a new order the mode changes to view, so a
   * later save updates that row instead of adding a second one.
   */
  public void actionSave()
         throws Exception {
    // Save record
    try {
      // Save POS Purchase Order details
      save();
      // If we are in edit mode, notify the parent window to update the purchase order data
      // on the row which was edited
      if (mode == mode_VIEW) {
        // Notify parent window that the purchase order details have been saved
        purchaseOrderSaved();
      }
      // If we are in add mode, notify the parent window to add a row for the new purchase order
      if (mode == mode_ADD) {
        // Notify parent window that the purchase order details have been saved and added
        rowID = purchaseOrderAdded();
        // Without this change, every following save would call purchaseOrderAdded again and the
        // parent would add duplicate rows.
        mode  = mode_VIEW;
      }
    }
    // Propogate any errors from the parent window, or database errors which occurred
    // when saving the purchase order details
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Commits only after the panel's save succeeds; any failure rolls back so a partly written order
   * is never committed, and a rollback failure is ignored so the original error is the one
   * reported.
   */
  private void save()
          throws Exception {
    // Attempt to save POS Purchase Order details. If any errors occur then rollback any changes
    try {
      // Save POS Purchase Order details
      purchaseOrderID = purchaseOrderDetails.save();

      // Commit any changes
      Params.db.commit();
    }
    catch (SQLException ex) {
      // Rollback any changes made
      try {
        Params.db.rollback();
      }
      catch (SQLException exc) {}
      // SQL state and vendor error code are added to the message because only getMessage reaches
      // the error dialog.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      // Rollback any changes made
      try {
        Params.db.rollback();
      }
      catch (SQLException exc) {}
      throw ex;
    }
  }

  /**
   * Field values are read after the save so that the parent receives exactly what was stored,
   * together with the row being edited.
   */
  public void purchaseOrderSaved()
         throws Exception {

    String  purchaseOrderNumber    = purchaseOrderDetails.getPurchaseOrderNumber();
    String  placedWithSupplierDate = purchaseOrderDetails.getPlacedWithSupplierDate();
    String  supplier               = purchaseOrderDetails.getSupplier();
    String  warehouse              = purchaseOrderDetails.getWarehouse();
    String  shippingCompany        = purchaseOrderDetails.getShippingCompany();
    String  expectedDeliveryDate   = purchaseOrderDetails.getExpectedDeliveryDate();
    boolean delivered              = purchaseOrderDetails.getDelivered();

    // After saving any changed to the POS Purchase Order details, invoke the
    // purchase order saved method to inform the calling class that the POS Purchase Order
    // details have been saved
    try {
      // getMethod matches these exact types, so the parent must declare Integer, Long and Boolean
      // wrapper parameters; a method taking int, long or boolean would cause
      // NoSuchMethodException.
      Class[] parameterTypes = new Class[] {Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, String.class, Boolean.class};
      Object[] arguments     = new Object[] {new Integer(rowID), new Long(purchaseOrderID), purchaseOrderNumber, placedWithSupplierDate, supplier, warehouse, shippingCompany, expectedDeliveryDate, new Boolean(delivered)};
      Method purchaseOrderSavedMethod = parent.getClass().getMethod("purchaseOrderSaved", parameterTypes);
      purchaseOrderSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No purchaseOrderSaved method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The purchaseOrderSaved method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // Unwraps the parent's own exception so its message reaches the user; an Error thrown by the
      // parent would make this cast fail.
      throw (Exception) e.getCause();
    }
  }

  /**
   * The parent must return an Integer row id for the new order; a null return fails at intValue.
   */
  public int purchaseOrderAdded()
          throws Exception {

    String  purchaseOrderNumber    = purchaseOrderDetails.getPurchaseOrderNumber();
    String  placedWithSupplierDate = purchaseOrderDetails.getPlacedWithSupplierDate();
    String  supplier               = purchaseOrderDetails.getSupplier();
    String  warehouse              = purchaseOrderDetails.getWarehouse();
    String  shippingCompany        = purchaseOrderDetails.getShippingCompany();
    String  expectedDeliveryDate   = purchaseOrderDetails.getExpectedDeliveryDate();
    boolean delivered              = purchaseOrderDetails.getDelivered();

    // After saving a new POS Purchase Order, invoke the purchase order added method
    // to inform the calling class that the POS Purchase Order has been added
    try {
      Class[] parameterTypes = new Class[] {Long.class, String.class, String.class, String.class, String.class, String.class, String.class, Boolean.class};
      Object[] arguments     = new Object[] {new Long(purchaseOrderID), purchaseOrderNumber, placedWithSupplierDate, supplier, warehouse, shippingCompany, expectedDeliveryDate, new Boolean(delivered)};
      Method   purchaseOrderAddedMethod = parent.getClass().getMethod("purchaseOrderAdded", parameterTypes);
      Integer  rowId          = (Integer) purchaseOrderAddedMethod.invoke(parent, arguments);
      return rowId.intValue();
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No purchaseOrderAdded method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The purchaseOrderAdded method could not be accessed");
    }
    catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  private void dialogClosed() {
    try {
      // Null parameter types and arguments select and call the parent's no-argument dialogClosed;
      // failures only print a stack trace, since the frame has already been disposed.
      Class[] parameterTypes = null;
      Object[] arguments     = null;
      Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
      dialogClosedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * The parent receives this object together with the current row, so it can load the neighbouring
   * order into the same frame through find.
   */
  public void previousRecord()
         throws Exception {

    // Invoke the previous record method to ask the calling class to show the
    // POS Purchase Order before the current row
    try {
      Class[] parameterTypes = new Class[] {POSPurchaseOrderDetails.class, Integer.class};
      Object[] arguments     = new Object[] {this, new Integer(rowID)};
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw e;
    }
    catch (IllegalAccessException e) {
      throw e;
    }
    catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  public void nextRecord()
         throws Exception {

    // Invoke the next record method to ask the calling class to show the
    // POS Purchase Order after the current row
    try {
      Class[] parameterTypes = new Class[] {POSPurchaseOrderDetails.class, Integer.class};
      Object[] arguments     = new Object[] {this, new Integer(rowID)};
      Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw e;
    }
    catch (IllegalAccessException e) {
      throw e;
    }
    catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }
}
