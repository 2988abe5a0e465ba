/*
 * Runs a purchase-order edit frame for adding or viewing one order, wrapping a PurchaseOrder panel
 * with Ok and Cancel buttons and reporting results to a parent object by reflection. add and find
 * set the mode, row and order ID, build the frame through createDialog when needed, then load the
 * panel. Saving goes through save, which commits or rolls back Params.db, and then calls the
 * parent's purchaseOrderAdded or purchaseOrderSaved depending on mode. Closing paths test
 * checkModified and clear it before disposing, so the windowClosed event that follows skips the
 * prompt. The parent is reached only through public methods with the exact boxed parameter types
 * built here.
 */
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

public class PurchaseOrderDetails
 {
   /**
    * Mode decides which parent callback a save reports to: mode_ADD for a record not yet stored,
    * mode_VIEW for one loaded by find or already added through actionSave.
    */
   private static final byte mode_ADD = 0;
   private static final byte mode_VIEW = 1;

   /**
    * Kept as Object because every callback goes through reflection; each call fails unless its
    * class declares a public method of the matching name and parameter types.
    */
   private Object parent;
   private JFrame dialog;
   private JButton okay= new JButton("Ok");
   private JButton cancel= new JButton("Cancel");
   private PurchaseOrder purchaseOrderDetails;
   /**
    * Database key of the order, 0 until save stores the value returned by the panel's save.
    */
   private long purchaseOrderID = 0;
   /**
    * Row of the order in the parent's list, passed on save and navigation; 0 in add mode until
    * purchaseOrderAdded returns a row.
    */
   private int rowID = 0;
   private byte mode;
   /**
    * True while a close should still ask about unsaved changes; the close paths set it false
    * before disposing so the windowClosed event fired by dispose does not prompt again.
    */
   private boolean checkModified = true;

   public PurchaseOrderDetails(Object parent)
    {
      this.parent = parent;
    }

   public void add()
    {
      if (dialog != null && dialog.isDisplayable())
       {
         dialog.toFront();
         return;
       }

      // Zero row and order IDs mark the record as new, and checkModified is set again because an
      // earlier close may have cleared it.
      rowID = 0;
      purchaseOrderID = 0;
      mode = mode_ADD;
      checkModified = true;

      // A new frame is built on every add, unless the frame of an earlier add is still open, saved
      // or not, which is brought to the front above; find reuses an existing frame.
      createDialog();

      purchaseOrderDetails.clear();
      purchaseOrderDetails.add();
      dialog.setVisible(true);
    }

   /**
    * The frame from an earlier call is reused even after dispose, since setVisible makes it
    * displayable again, and checkModified keeps whatever value the last close left. enablePrevious
    * and enableNext go with the order ID to the panel's find.
    */
   public void find(int rowID, long purchaseOrderID, boolean enablePrevious, boolean enableNext) throws Exception
    {
      this.rowID = rowID;
      this.purchaseOrderID = purchaseOrderID;
      mode = mode_VIEW;

      if (dialog == null)
       {
         createDialog();
       }

      purchaseOrderDetails.find(this.purchaseOrderID, enablePrevious, enableNext);
      dialog.setVisible(true);
    }

   /**
    * Builds the frame, panel, button column and listeners; it must run before any use of dialog or
    * purchaseOrderDetails, which add and find ensure.
    */
   private void createDialog()
    {
      dialog = new JFrame("Purchase Order Details");
      dialog.setIconImage(Images.iconImage);
      // Closing is left to the windowClosing listener, so a failed save keeps the frame open with
      // its edits.
      dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      purchaseOrderDetails = new PurchaseOrder(this, dialog, true);
      init();

      dialog.addWindowListener(new WindowAdapter()
       {
         public void windowOpened(WindowEvent e)
          {
            purchaseOrderDetails.requestFocus();
          }
            
         public void windowClosing(WindowEvent e)
          {
            // Answering No rolls back uncommitted work on the shared connection; answering Yes
            // goes to okayAction, which disposes only when the save succeeds and leaves
            // checkModified true.
            if (checkModified)
             {
               if (modified())
                {
                  int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                  if (option == JOptionPane.YES_OPTION)
                   {
                     okayAction();
                   }
                  else
                   {
                     try {Params.db.rollback();} catch (SQLException ex) {}
                     checkModified = false;
                     dialog.dispose();
                     dialogClosed();
                   }
                }
               else
                {
                  checkModified = false;
                  dialog.dispose();
                  dialogClosed();
                }
             }
          }
            
         public void windowClosed(WindowEvent e)
          {
            // Reached after every dispose, including the one in okayAction; checkModified is still
            // true then, so modified is tested again and, if the panel no longer reports changes
            // after the save, the frame is disposed and the parent's dialogClosed is called.
            if (checkModified)
             {
               if (modified())
                {
                  int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                  if (option == JOptionPane.YES_OPTION)
                   {
                     okayAction();
                   }
                  else
                   {
                     try {Params.db.rollback();} catch (SQLException ex) {}
                     checkModified = false;
                     dialog.dispose();
                     dialogClosed();
                   }
                }
               else
                {
                  checkModified = false;
                  dialog.dispose();
                  dialogClosed();
                }
             }
          }
       });

            
      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80, 25));
      okay.addActionListener(new ActionListener()
       {
         public void actionPerformed(ActionEvent ae)
          {
            okayAction();
          }
       });

            
      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.addActionListener(new ActionListener()
       {
         public void actionPerformed(ActionEvent ae)
          {
            // Same decision as closing the window: prompt only if the panel reports changes,
            // otherwise dispose and notify the parent.
            if (checkModified)
             {
               if (modified())
                {
                  int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                  if (option == JOptionPane.YES_OPTION)
                   {
                     okayAction();
                   }
                  else
                   {
                     try {Params.db.rollback();} catch (SQLException ex) {}
                     checkModified = false;
                     dialog.dispose();
                     dialogClosed();
                   }
                }
               else
                {
                  checkModified = false;
                  dialog.dispose();
                  dialogClosed();
                }
             }
          }
       });
            
      // Each button sits in its own centered FlowLayout so it keeps its 80 by 25 preferred size
      // inside the vertical Box; the Box goes NORTH in a BorderLayout so the buttons stay at the
      // top of the right-hand column.
      JPanel okayPanel = new JPanel();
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
            
      dialog.getContentPane().add(purchaseOrderDetails, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
      dialog.pack();
            
      // Centers the frame over Params.frame, which needs the sizes from pack: for a main frame at
      // (100, 50) sized 800 by 600 and a packed frame of 400 by 300, the offsets are 200 and 150,
      // giving (300, 200).
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      int translateX = (frameWidth / 2) - (dialogWidth / 2);
      int translateY = (frameHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
    }

   private void init()
    {
      purchaseOrderDetails.init();
    }

   private boolean modified()
    {
      boolean modifiedFlag = false;

      if (purchaseOrderDetails.modified())
       {
         modifiedFlag = true;
       }

      return(modifiedFlag);
    }

   /**
    * Used by Ok and by the Yes answers to the save prompt; on success it reports by mode and
    * disposes, and on any failure shows the message and leaves the frame open. In add mode the row
    * returned by purchaseOrderAdded is dropped because the frame closes.
    */
   private void okayAction()
    {
      try
       {
         save();

         if (mode == mode_VIEW)
          {
            purchaseOrderSaved();
          }

         if (mode == mode_ADD)
          {
            purchaseOrderAdded();
          }

         dialog.dispose();
       }
      catch (Exception ex)
       {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       }
    }

   /**
    * Saves without closing: in add mode it keeps the row the parent returns and switches to view
    * mode, so a second call reports through purchaseOrderSaved instead of adding the order again.
    * Errors reach the caller unchanged.
    */
   public void actionSave() throws Exception
    {
      try
       {
         save();

         if (mode == mode_VIEW)
          {
            purchaseOrderSaved();
          }

         if (mode == mode_ADD)
          {
            rowID = purchaseOrderAdded();
            mode = mode_VIEW;
          }
       }
      catch (Exception ex)
       {
         throw ex;
       }
    }

   /**
    * The panel's save returns the order ID and the shared connection then commits; any failure
    * rolls back, ignoring a rollback error, and rethrows. A SQLException is rewrapped as its
    * message followed by the SQL state in brackets and the vendor error code.
    */
   private void save() throws Exception
    {
      try
       {
         purchaseOrderID = purchaseOrderDetails.save();
         Params.db.commit();
       }
      catch (SQLException ex)
       {
         try {Params.db.rollback();} catch (SQLException e) {}
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
       }
      catch (Exception ex)
       {
         try {Params.db.rollback();} catch (SQLException e) {}
         throw ex;
       }
    }

   /**
    * Collects the panel's fields and calls the parent's purchaseOrderSaved(Integer, Long, five
    * Strings, Boolean); getMethod matches only a public method with exactly these boxed types, so
    * one declared with int or long is not found. An exception thrown inside the parent is
    * unwrapped and rethrown.
    */
   public void purchaseOrderSaved() throws Exception
    {
      String purchaseOrderNumber = purchaseOrderDetails.getPurchaseOrderNumber();
      String placedWithSupplierDate = purchaseOrderDetails.getPlacedWithSupplierDate();
      String supplier = purchaseOrderDetails.getSupplier();
      String warehouse = purchaseOrderDetails.getWarehouse();
      String shippingCompany = purchaseOrderDetails.getShippingCompany();
      boolean delivered = purchaseOrderDetails.getDelivered();

      try
       {
         Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, Boolean.class};
         Object[] arguments = {new Integer(rowID), new Long(purchaseOrderID), purchaseOrderNumber, placedWithSupplierDate, supplier, warehouse, shippingCompany, new Boolean(delivered)};

         Method purchaseOrderSavedMethod = parent.getClass().getMethod("purchaseOrderSaved", parameterTypes);
         purchaseOrderSavedMethod.invoke(parent, arguments);
       }
      catch (NoSuchMethodException ex)
       {
         throw new Exception("No purchaseOrderSaved method found");
       }
      catch (IllegalAccessException ex)
       {
         throw new Exception("The purchaseOrderSaved method could not be accessed");
       }
      catch (InvocationTargetException ex)
       {
         throw (Exception)ex.getCause();
       }
    }

   /**
    * Same as purchaseOrderSaved without the row argument; the parent's method must return an
    * Integer, the row it assigned, which is unboxed here for actionSave.
    */
   public int purchaseOrderAdded() throws Exception
    {
      String purchaseOrderNumber = purchaseOrderDetails.getPurchaseOrderNumber();
      String placedWithSupplierDate = purchaseOrderDetails.getPlacedWithSupplierDate();
      String supplier = purchaseOrderDetails.getSupplier();
      String warehouse = purchaseOrderDetails.getWarehouse();
      String shippingCompany = purchaseOrderDetails.getShippingCompany();
      boolean delivered = purchaseOrderDetails.getDelivered();

      try
       {
         Class[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class, String.class, Boolean.class};
         Object[] arguments = {new Long(purchaseOrderID), purchaseOrderNumber, placedWithSupplierDate, supplier, warehouse, shippingCompany, new Boolean(delivered)};

         Method purchaseOrderAddedMethod = parent.getClass().getMethod("purchaseOrderAdded", parameterTypes);
         Integer rowId = (Integer)purchaseOrderAddedMethod.invoke(parent, arguments);
         return(rowId.intValue());
       }
      catch (NoSuchMethodException ex)
       {
         throw new Exception("No purchaseOrderAdded method found");
       }
      catch (IllegalAccessException ex)
       {
         throw new Exception("The purchaseOrderAdded method could not be accessed");
       }
      catch (InvocationTargetException ex)
       {
         throw (Exception)ex.getCause();
       }
    }

   /**
    * A null parameter-type array selects the parent's public no-argument dialogClosed; failures
    * are only printed, so closing goes ahead even when the callback cannot be called.
    */
   private void dialogClosed()
    {
      try
       {
         Class[] parameterTypes = null;
         Object[] arguments = null;

         Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
         dialogClosedMethod.invoke(parent, arguments);
       }
      catch (NoSuchMethodException ex)
       {
         ex.printStackTrace();
       }
      catch (IllegalAccessException ex)
       {
         ex.printStackTrace();
       }
      catch (InvocationTargetException ex)
       {
         ex.printStackTrace();
       }
    }

   /**
    * Passes this object and the current row to the parent's previousRecord; reflection errors are
    * rethrown as they are, and errors thrown by the parent are unwrapped.
    */
   public void previousRecord() throws Exception
    {
      try
       {
         Class[] parameterTypes = {PurchaseOrderDetails.class, Integer.class};
         Object[] arguments = {this, new Integer(rowID)};

         Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
         previousRecordMethod.invoke(parent, arguments);
       }
      catch (NoSuchMethodException ex)
       {
         throw ex;
       }
      catch (IllegalAccessException ex)
       {
         throw ex;
       }
      catch (InvocationTargetException ex)
       {
         throw (Exception)ex.getCause();
       }
    }

   /**
    * Mirrors previousRecord with the parent's nextRecord.
    */
   public void nextRecord() throws Exception
    {
      try
       {
         Class[] parameterTypes = {PurchaseOrderDetails.class, Integer.class};
         Object[] arguments = {this, new Integer(rowID)};

         Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
         nextRecordMethod.invoke(parent, arguments);
       }
      catch (NoSuchMethodException ex)
       {
         throw ex;
       }
      catch (IllegalAccessException ex)
       {
         throw ex;
       }
      catch (InvocationTargetException ex)
       {
         throw (Exception)ex.getCause();
       }
    }
 }
