/*
 * Drives the window for adding or viewing one warehouse stock transfer, wrapping a TransferOrder
 * panel with Ok and Cancel buttons. add() builds a fresh frame in add mode, while find() builds
 * the frame only on first use and loads the given transfer in view mode. Saving goes through the
 * panel's save, then a database commit, then a reflective call to the parent: transferOrderAdded
 * in add mode and transferOrderSaved in view mode. The close box and Cancel share one rule through
 * checkModified: if the panel reports changes the user is asked to save, a No rolls the database
 * back, and the parent's dialogClosed runs after disposal. Record navigation is also forwarded to
 * the parent by reflection with the current row id.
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

public class TransferOrderDetails
{
   /********
    * Data *
    ********/
   private static final byte mode_ADD = 0;    // Add mode
   /**
    * The mode set by add() or find() decides which parent callback follows a save.
    */
   private static final byte mode_VIEW = 1;   // View mode

   private Object parent;                     // Parent object
   private JFrame dialog;                     // Transfer order details dialog
   private JButton okay = new JButton("Ok");  // Okay button
   private JButton cancel = new JButton("Cancel"); // Cancel button
   private TransferOrder transferOrderDetails; // Transfer order details object
   /**
    * Stays 0 for a new transfer until save() stores the key returned by the panel.
    */
   private long transferOrderID = 0;               // Stock transfer number of this item (Primary key)
   /**
    * Row id exchanged with the parent; it is 0 for a new transfer until transferOrderAdded returns
    * one in actionSave.
    */
   private int rowID = 0;                     // Row ID
   private byte mode;                         // View or Add mode?
   /**
    * True while closing should still check for changes. Each close path sets it false just before
    * disposing, so the windowClosed event raised by dispose() does not prompt again or call
    * dialogClosed a second time.
    */
   private boolean checkModified = true;

   /*************
    * Construct *
    *************/
   public TransferOrderDetails(Object parent)
   {
      this.parent = parent;
   }

   /*********************************************
    * Add new item - add a new transfer order *
    *********************************************/
   public void add()
   {
      // Resetting both ids makes add() start a new record even on an instance previously used by
      // find().
      rowID = 0;
      transferOrderID = 0;
      mode = mode_ADD;
      // A new frame is built on every add, unlike find(), which reuses an existing one.
      createDialog();
      // The panel is cleared before it is put into add mode, so no values from an earlier transfer
      // remain.
      transferOrderDetails.clear();
      transferOrderDetails.add();
      dialog.setVisible(true);
   }

   /*****************************************
    * Find - find an existing transfer order *
    *****************************************/
   public void find(int rowID, long transferOrderID, boolean enablePrevious, boolean enableNext) throws Exception
   {
      this.rowID = rowID;
      this.transferOrderID = transferOrderID;
      this.mode = mode_VIEW;

      // If not already loaded
      if (dialog == null) { createDialog(); }

      // When the frame already exists, a repeated find() on this instance only reloads the panel
      // for the new key and flags.
      transferOrderDetails.find(this.transferOrderID, enablePrevious, enableNext);
      dialog.setVisible(true);
   }

   /*******************************************
    * Create dialog - create the warehouse tfrs dialog *
    *******************************************/
   private void createDialog()
   {
      // Create and define dialog
      dialog = new JFrame("Warehouse Stock Transfer Details");
      dialog.setIconImage(Images.iconImage);
      // With DO_NOTHING_ON_CLOSE the close box only raises windowClosing, so the frame stays until
      // the handler below chooses to dispose it.
      dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      // The panel is created here, so init() must come after it; a panel left from an earlier
      // add() is replaced.
      transferOrderDetails = new TransferOrder(this, dialog, true);
      init();
      dialog.addWindowListener(new WindowAdapter()
      {
         public void windowOpened(WindowEvent e) {transferOrderDetails.requestFocus();}
         public void windowClosing (WindowEvent e)
         {
            // Once a close path has finished, checkModified is false and further closing events do
            // nothing.
            if (checkModified)
            {
               if (modified())
               {
                  int option = JOptionPane.showConfirmDialog(dialog,
                     "Do you want to save the changes made", "Save Changes",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                  // Yes runs the normal Ok path, which disposes the frame only if the save and the
                  // parent notification succeed; otherwise the error is shown and the frame stays
                  // open.
                  if (option == JOptionPane.YES_OPTION) { okayAction(); }
                  else
                  {
                     // No discards uncommitted database work from the panel; a rollback failure is
                     // ignored so the window still closes.
                     try { Params.db.rollback(); } catch (SQLException ex) { }
                     checkModified = false;
                     dialog.dispose();
                     // The parent's dialogClosed is called only after the frame has been disposed.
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
         public void windowClosed (WindowEvent e)
         {
            // Runs when dispose() comes from outside these handlers while checkModified is still
            // true, for example after okayAction, and applies the same prompt rule.
            if (checkModified)
            {
               if (modified())
               {
                  // Check for changes and ask whether to save them
                  int option = JOptionPane.showConfirmDialog(dialog,
                     "Do you want to save the changes made", "Save Changes",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                  if (option == JOptionPane.YES_OPTION) { okayAction(); }
                  else
                  {
                     try { Params.db.rollback(); } catch (SQLException ex) { }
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

      // Define okay button
      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80, 25));
      okay.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {okayAction();}
      });

      // Define cancel button
      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Cancel follows the same rule as the close box and prompts only when the panel
            // reports changes.
            if (checkModified)
            {
               if (modified())
               {
                  int option = JOptionPane.showConfirmDialog(dialog,
                     "Do you want to save the changes made", "Save Changes",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                  if (option == JOptionPane.YES_OPTION) { okayAction(); }
                  else
                  {
                     try { Params.db.rollback(); } catch (SQLException ex) { }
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

      // Okay button panel
      JPanel okayPanel = new JPanel();
      okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      okayPanel.add(okay);

      // Cancel button panel
      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      cancelPanel.add(cancel);

      // Add spacing around buttons
      Box buttonBox = Box.createVerticalBox();
      buttonBox.add(okayPanel);
      buttonBox.add(Box.createVerticalStrut(2));
      buttonBox.add(cancelPanel);

      // Button panel
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonBox, "North");

      // Control panel
      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5, 5));
      controlPanel.add(buttonPanel, "North");
      controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      // Add panels to dialog and size it
      dialog.getContentPane().add(transferOrderDetails, "Center");
      dialog.getContentPane().add(controlPanel, "East");
      // pack must run before centring so the frame's own size is known.
      dialog.pack();

      // Position dialog centrally
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // Half the width and height difference shifts the main frame's origin: a 1000x700 main frame
      // and a 600x400 dialog give a shift of (200,150).
      int translateX = (frameWidth / 2) - (dialogWidth / 2);
      int translateY = (frameHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
   }

   /****************************
    * Initialise this instance *
    ****************************/
   private void init()
   {
      // Called from createDialog once the panel exists and before the listeners, buttons and
      // layout are set up.
      transferOrderDetails.init();
   }

   /**
    * Modified - check for changes
    */
   private boolean modified()
   {
      boolean modifiedFlag = false;

      // True only when the panel reports unsaved changes.
      if( transferOrderDetails.modified() )
      {
         modifiedFlag = true;
      }

      return modifiedFlag;
   }

   /**************************
    * Ok action - save and dispose *
    **************************/
   private void okayAction()
   {
      try
      {
         // save() commits before any parent callback, so if the callback fails the transfer is
         // already stored while the frame stays open showing the error.
         save();
         if (mode == mode_VIEW) // View
         {
            // Inform parent that the item has been updated
            transferOrderSaved();
         }
         // The row id returned by transferOrderAdded is discarded here, unlike in actionSave,
         // because the frame is disposed next.
         if (mode == mode_ADD) // Add
         {
            // Inform parent that a new item has been added
            transferOrderAdded();
         }
         // Reached only when the save and the callback both succeeded. checkModified is still
         // true, so the resulting windowClosed event checks the panel for changes once more.
         dialog.dispose();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Save
    */
   public void actionSave() throws Exception
   {
      // Saves and notifies the parent like okayAction but keeps the frame open and leaves error
      // handling to the caller.
      try
      {
         save();
         if( mode == mode_VIEW ) // View
         {
            // Inform parent that the item has been updated
            transferOrderSaved();
         }
         if( mode == mode_ADD ) // Add
         {
            // Inform parent that a new item has been added
            rowID = transferOrderAdded();
            // Switching to view mode after the first save makes later saves update the record
            // through transferOrderSaved with the row id just received, instead of adding it
            // again.
            mode = mode_VIEW;
         }
      }
      catch (Exception ex)
      {
         throw ex;
      }
   }

   /**
    * Save
    */
   private void save() throws Exception
   {
      try
      {
         // The panel writes the transfer and returns its key; committing only after it returns
         // keeps all of its writes in one transaction.
         transferOrderID = transferOrderDetails.save();
         Params.db.commit();
      }
      catch (SQLException ex)
      {
         try{ Params.db.rollback(); }catch( SQLException sex ){ }

         // The SQL error becomes one message carrying its SQL state and vendor error code; for
         // example, message "m", state "S1" and code 5 give "m [S1] Database error code:5".
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +ex.getErrorCode());
      }
      catch (Exception ex)
      {
         // Other failures also undo the uncommitted work and are then rethrown unchanged.
         try { Params.db.rollback(); } catch (SQLException sex) {}
         throw ex;
      }
   }

   /**
    * Transfer order saved
    */
   public void transferOrderSaved() throws Exception
   {
      // The current panel values are read after save() has run, so the parent gets the state that
      // was just committed.
      String transferOrderNumber = transferOrderDetails.getTransferOrderNumber();
      String orderPlacedDate = transferOrderDetails.getOrderPlacedDate();
      String oldWarehouse = transferOrderDetails.getOldWarehouse();
      String newWarehouse = transferOrderDetails.getNewWarehouse();
      boolean transmittedToLCB = transferOrderDetails.getTransmittedToLCB();
      String landedAtWarehouseDate = transferOrderDetails.getLandedAtWarehouseDate();

      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;
         // getMethod matches parameter types exactly, so the parent's transferOrderSaved must
         // declare these wrapper types in this order: Integer and Boolean, not int and boolean.
         parameterTypes = new Class[] { Integer.class, Long.class, String.class, String.class, String.class, String.class, Boolean.class, String.class };
         // Unlike transferOrderAdded, the argument list begins with the row id.
         arguments = new Object[] { new Integer(rowID), new Long(transferOrderID), transferOrderNumber, orderPlacedDate, oldWarehouse, newWarehouse, new Boolean(transmittedToLCB), landedAtWarehouseDate };

         // Invoke method in calling object
         Method transferOrderSavedMethod = parent.getClass().getMethod("transferOrderSaved", parameterTypes);
         // An exception thrown inside the parent's method is unwrapped below and rethrown as is;
         // lookup and access failures become messages naming the method.
         transferOrderSavedMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) { throw new Exception("No transferOrderSaved method found"); }
      catch (IllegalAccessException e) { throw new Exception("The transferOrderSaved method could not be accessed"); }
      catch (InvocationTargetException e) { throw (Exception)e.getCause(); }
   }

   /**
    * Transfer order added
    */
   public int transferOrderAdded() throws Exception
   {
      String transferOrderNumber = transferOrderDetails.getTransferOrderNumber();
      String orderPlacedDate = transferOrderDetails.getOrderPlacedDate();
      String oldWarehouse = transferOrderDetails.getOldWarehouse();
      String newWarehouse = transferOrderDetails.getNewWarehouse();
      boolean transmittedToLCB = transferOrderDetails.getTransmittedToLCB();
      String landedAtWarehouseDate = transferOrderDetails.getLandedAtWarehouseDate();

      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;
         parameterTypes = new Class[] { Long.class, String.class, String.class, String.class, String.class, Boolean.class, String.class };
         arguments = new Object[] { new Long(transferOrderID), transferOrderNumber, orderPlacedDate, oldWarehouse, newWarehouse, new Boolean(transmittedToLCB), landedAtWarehouseDate };

         // Invoke method in calling object
         Method transferOrderAddedMethod = parent.getClass().getMethod("transferOrderAdded", parameterTypes);
         // The parent's transferOrderAdded must return an Integer (a primitive int result is boxed
         // by invoke); its value becomes the row id kept by actionSave.
         Integer rowId = (Integer)transferOrderAddedMethod.invoke(parent, arguments);

         return rowId.intValue( );
      }
      catch (NoSuchMethodException e) { throw new Exception("No transferOrderAdded method found"); }
      catch (IllegalAccessException e) { throw new Exception("The transferOrderAdded method could not be accessed"); }
      catch (InvocationTargetException e) { throw (Exception)e.getCause(); }
   }

   /**
    * Dialog closed
    */
   private void dialogClosed()
   {
      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;

         // getMethod treats a null parameter type array as an empty one, so this looks up a public
         // no-argument dialogClosed, and a null argument array suits a no-argument invoke.
         parameterTypes = null;
         arguments = null;

         // Reflection failures here are only printed, so closing goes on even when the parent has
         // no dialogClosed method.
         Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
         dialogClosedMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) { e.printStackTrace(); }
      catch (IllegalAccessException e) { e.printStackTrace(); }
      catch (InvocationTargetException e) { e.printStackTrace(); }
   }

   /**
    * Previous record - move to the previous record
    */
   public void previousRecord() throws Exception
   {
      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;
         // The parent receives this object and the current row id, and its previousRecord must
         // declare TransferOrderDetails and Integer parameters exactly.
         parameterTypes = new Class[] { TransferOrderDetails.class, Integer.class };
         arguments = new Object[] { this, new Integer(rowID) };

         // Invoke method in calling object
         Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
         // Unlike the save callbacks, lookup and access failures are rethrown unchanged rather
         // than replaced by a message.
         previousRecordMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) { throw e; }
      catch (IllegalAccessException e) { throw e; }
      catch (InvocationTargetException e) { throw (Exception)e.getCause(); }
   }

   /**
    * Next record - move to the next record
    */
   public void nextRecord() throws Exception
   {
      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;
         parameterTypes = new Class[] { TransferOrderDetails.class, Integer.class };
         // Same contract as previousRecord, with nextRecord as the parent method name.
         arguments = new Object[] { this, new Integer(rowID) };

         // Invoke method in calling object
         Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
         nextRecordMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) { throw e; }
      catch (IllegalAccessException e) { throw e; }
      catch (InvocationTargetException e) { throw (Exception)e.getCause(); }
   }
}
