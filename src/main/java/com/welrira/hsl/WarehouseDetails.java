/*
 * Runs a frame around a Warehouse editing panel, either to enter a new warehouse (add) or to show
 * and edit an existing one (find), and saves it through Params.db with an explicit commit or
 * rollback. After a save it reports the result to the caller-supplied parent by looking up public
 * methods by name on the parent's runtime class (warehouseSaved, warehouseAdded, dialogClosed,
 * previousRecord, nextRecord), so the parent needs no shared interface but must declare those
 * exact signatures. The mode field, set by add or find, decides which callback a save triggers.
 * Closing, Cancel and Ok share the modified check, the save path and the checkModified flag.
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class WarehouseDetails
{
   /**
    * The two values mode takes; add sets mode_ADD, find sets mode_VIEW, and actionSave switches
    * ADD to VIEW once warehouseAdded has returned a row.
    */
   private static final byte mode_ADD  = 0;
   private static final byte mode_VIEW = 1;

   /**
    * Typed as Object because it is only reached through reflection; a public method it lacks shows
    * up as NoSuchMethodException when the callback runs.
    */
   private Object parent;

   private JFrame dialog;
   private JButton okay = new JButton("Ok");
   private JButton cancel = new JButton("Cancel");

   private Warehouse warehouseDetails;

   /**
    * Key of the record being edited, 0 for a new one until save stores the value returned by
    * Warehouse.save.
    */
   private long warehouseID = 0;
   /**
    * Row of the record in the parent, handed back in warehouseSaved, previousRecord and
    * nextRecord; 0 for a new record until warehouseAdded returns the row the parent assigned.
    */
   private int rowID = 0;
   private byte mode;
   /**
    * While true, the close and Cancel handlers ask about unsaved changes; their No and unchanged
    * paths set it false before dispose, so the windowClosed event that dispose raises does not ask
    * again.
    */
   private boolean checkModified = true;

   /**
    * Only stores the parent; the frame is built on the first add or find.
    */
   public WarehouseDetails(Object parent)
   {
      this.parent = parent;
   }

   public void add()
   {
      // Resets the ids so the next save is reported through warehouseAdded rather than
      // warehouseSaved.
      rowID = 0;
      warehouseID = 0;
      mode = mode_ADD;

      // Unlike find, this always builds a new frame and Warehouse panel before clearing the panel
      // for entry.
      createDialog();
      warehouseDetails.clear();
      warehouseDetails.add();
      dialog.setVisible(true);
   }

   public void find(int rowID,long warehouseID,boolean enablePrevious,boolean enableNext)
      throws Exception
   {
      this.rowID = rowID;
      this.warehouseID = warehouseID;
      mode = mode_VIEW;

      // Reuses an existing frame and panel, loading the new record into them; the frame is built
      // only on the first call.
      if (dialog == null)
      {
         createDialog();
      }
      // Loads the record by key and forwards the two flags to the panel; if this throws, find
      // rethrows before setVisible is reached.
      warehouseDetails.find(this.warehouseID, enablePrevious, enableNext);
      dialog.setVisible(true);
   }

   private void createDialog()
   {
      dialog = new JFrame("Warehouse Details");
      dialog.setIconImage(Images.iconImage);
      // The close button does nothing by itself; windowClosing decides whether to save, discard or
      // just close.
      dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

      warehouseDetails = new Warehouse(this,dialog,true);
      init();

      dialog.addWindowListener(new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {
            warehouseDetails.requestFocus();
         }

         public void windowClosing(WindowEvent e)
         {
            // Three outcomes: unchanged closes at once; changed and Yes goes through okayAction,
            // which disposes only if the save and the parent callback succeed; changed and No
            // rolls back the open transaction and closes. A failed rollback is ignored so the
            // frame still closes.
            if (checkModified == true)
            {
               if (modified() == true)
               {
                  int option = JOptionPane.showConfirmDialog(dialog,
                                                             "Do you want to save the changes made",
                                                             "Save Changes",
                                                             JOptionPane.YES_NO_OPTION,
                                                             JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.YES_OPTION)
                  {
                     okayAction();
                  }
                  else
                  {
                     try
                     {
                        Params.db.rollback();
                     }
                     catch (SQLException ex)
                     {
                        // Do nothing
                     }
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

         // Repeats the windowClosing logic for a frame closed by dispose; once checkModified is
         // false it does nothing.
         public void windowClosed(WindowEvent e)
         {
            if (checkModified == true)
            {
               if (modified() == true)
               {
                  int option = JOptionPane.showConfirmDialog(dialog,
                                                             "Do you want to save the changes made",
                                                             "Save Changes",
                                                             JOptionPane.YES_NO_OPTION,
                                                             JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.YES_OPTION)
                  {
                     okayAction();
                  }
                  else
                  {
                     try
                     {
                        Params.db.rollback();
                     }
                     catch (SQLException ex)
                     {
                        // Do nothing
                     }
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
      okay.setPreferredSize(new Dimension(80,25));
      okay.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            okayAction();
         }
      });

      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80,25));
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Cancel follows the same three-way choice as closing the window, so Cancel on a
            // changed record still offers to save.
            if (checkModified == true)
            {
               if (modified() == true)
               {
                  int option = JOptionPane.showConfirmDialog(dialog,
                                                             "Do you want to save the changes made",
                                                             "Save Changes",
                                                             JOptionPane.YES_NO_OPTION,
                                                             JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.YES_OPTION)
                  {
                     okayAction();
                  }
                  else
                  {
                     try
                     {
                        Params.db.rollback();
                     }
                     catch (SQLException ex)
                     {
                        // Do nothing
                     }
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

      JPanel okayPanel = new JPanel();
      okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      okayPanel.add(okay);

      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      cancelPanel.add(cancel);

      // The buttons are stacked in a vertical box placed NORTH, so they keep their 80x25 size at
      // the top of the east panel instead of stretching with the frame.
      Box buttonBox = Box.createVerticalBox();
      buttonBox.add(okayPanel);
      buttonBox.add(Box.createVerticalStrut(2));
      buttonBox.add(cancelPanel);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonBox,BorderLayout.NORTH);

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5,5));
      controlPanel.add(buttonPanel,BorderLayout.NORTH);
      controlPanel.setBorder(new EmptyBorder(5,5,5,5));

      dialog.getContentPane().add(warehouseDetails,BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel,BorderLayout.EAST);

      dialog.pack();

      // Set the location of the dialog
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      int translateX = frameWidth / 2 - dialogWidth / 2;
      int translateY = frameHeight / 2 - dialogHeight / 2;
      point.translate(translateX,translateY);

      dialog.setLocation(point);
   }

   private void init()
   {
      warehouseDetails.init();
   }

   /**
    * True exactly when the Warehouse panel reports a change.
    */
   private boolean modified()
   {
      boolean modifiedFlag = false;

      if (warehouseDetails.modified())
      {
         modifiedFlag = true;
      }

      return modifiedFlag;
   }

   /**
    * Used by the Ok button and the Yes answer of the save prompts; the parent is told only after
    * the commit, so an exception from its callback is shown while the data is already committed,
    * and the frame stays open.
    */
   private void okayAction()
   {
      try
      {
         save();
         if (mode == mode_VIEW)
         {
            warehouseSaved();
         }
         if (mode == mode_ADD)
         {
            warehouseAdded();
         }
         dialog.dispose();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(dialog,ex.getMessage(),
                                       "Error",JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Saves without closing the frame and lets exceptions reach the caller. After the first save of
    * a new record the row returned by the parent is kept and the mode becomes VIEW, so later saves
    * are reported through warehouseSaved with that row.
    */
   public void actionSave()
      throws Exception
   {
      try
      {
         save();
         if (mode == mode_VIEW)
         {
            warehouseSaved();
         }
         if (mode == mode_ADD)
         {
            rowID = warehouseAdded();
            mode = mode_VIEW;
         }
      }
      catch (Exception ex)
      {
         throw ex;
      }
   }

   /**
    * Warehouse.save returns the record key, kept for the callbacks; the commit runs only if it
    * succeeds. Any failure rolls back, ignoring a failing rollback so the first error is the one
    * reported.
    */
   private void save()
      throws Exception
   {
      try
      {
         warehouseID = warehouseDetails.save();
         Params.db.commit();
      }
      catch (SQLException ex)
      {
         try
         {
            Params.db.rollback();
         }
         catch (SQLException ex1)
         {
            // Do nothing
         }
         // SQL errors are rethrown as a plain Exception whose message carries the SQL state in
         // brackets and the vendor error code, for display in the error box.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
         try
         {
            Params.db.rollback();
         }
         catch (SQLException ex1)
         {
            // Do nothing
         }
         throw ex;
      }
   }

   public void warehouseSaved()
      throws Exception
   {
      String warehouseName = warehouseDetails.getWarehouseName();
      String address = Params.formatAddress(warehouseDetails.getAddress().getLine1(),
                                            warehouseDetails.getAddress().getLine2(),
                                            warehouseDetails.getAddress().getLine3(),
                                            warehouseDetails.getAddress().getTown(),
                                            warehouseDetails.getAddress().getCounty(),
                                            warehouseDetails.getAddress().getPostcode(),
                                            warehouseDetails.getAddress().getCountry());
      String phoneNumber = warehouseDetails.getPhoneNumber();
      String faxNumber = warehouseDetails.getFaxNumber();
      String emailAddress = warehouseDetails.getEmailAddress();

      // Joins the non-empty contact fields with newlines, skipping null or empty ones: phone
      // "123", no fax and email "a@b" give "Phone: 123\nEmail:   a@b"; with none set the result is
      // "".
      String contactDetails = "";
      if (phoneNumber != null
                              && phoneNumber.equals("") == false)
      {
         if (contactDetails.equals("") == false)
         {
            contactDetails += "\n";
         }
         contactDetails += "Phone: " + phoneNumber;
      }
      if (faxNumber != null
                              && faxNumber.equals("") == false)
      {
         if (contactDetails.equals("") == false)
         {
            contactDetails += "\n";
         }
         contactDetails += "Fax: " + faxNumber;
      }
      if (emailAddress != null
                              && emailAddress.equals("") == false)
      {
         if (contactDetails.equals("") == false)
         {
            contactDetails += "\n";
         }
         contactDetails += "Email:   " + emailAddress;
      }

      try
      {
         // getMethod matches parameter types exactly and finds only public methods, so the parent
         // must declare warehouseSaved(Integer, Long, String, String, String) with boxed Integer
         // and Long, not int and long.
         Class[] parameterTypes = {Integer.class,
                                   Long.class,
                                   String.class,
                                   String.class,
                                   String.class};
         Object[] arguments = {new Integer(rowID),
                               new Long(warehouseID),
                               warehouseName,
                               address,
                               contactDetails};

         Method warehouseSavedMethod = parent.getClass().getMethod("warehouseSaved",parameterTypes);
         warehouseSavedMethod.invoke(parent,arguments);
      }
      catch (NoSuchMethodException ex)
      {
         throw new Exception("No warehouseSaved method found");
      }
      catch (IllegalAccessException ex)
      {
         throw new Exception("The warehouseSaved method could not be accessed");
      }
      catch (InvocationTargetException ex)
      {
         // Unwraps the exception thrown inside the parent's method so its own message reaches the
         // user.
         throw (Exception) ex.getCause();
      }
   }

   public int warehouseAdded()
      throws Exception
   {

      String warehouseName = warehouseDetails.getWarehouseName();
      String address = Params.formatAddress(warehouseDetails.getAddress().getLine1(),
                                            warehouseDetails.getAddress().getLine2(),
                                            warehouseDetails.getAddress().getLine3(),
                                            warehouseDetails.getAddress().getTown(),
                                            warehouseDetails.getAddress().getCounty(),
                                            warehouseDetails.getAddress().getPostcode(),
                                            warehouseDetails.getAddress().getCountry());
      String phoneNumber = warehouseDetails.getPhoneNumber();
      String faxNumber = warehouseDetails.getFaxNumber();
      String emailAddress = warehouseDetails.getEmailAddress();

      String contactDetails = "";
      if (phoneNumber != null
                              && phoneNumber.equals("") == false)
      {
         if (contactDetails.equals("") == false)
         {
            contactDetails += "\n";
         }
         contactDetails += "Phone: " + phoneNumber;
      }
      if (faxNumber != null
                              && faxNumber.equals("") == false)
      {
         if (contactDetails.equals("") == false)
         {
            contactDetails += "\n";
         }
         contactDetails += "Fax: " + faxNumber;
      }
      if (emailAddress != null
                              && emailAddress.equals("") == false)
      {
         if (contactDetails.equals("") == false)
         {
            contactDetails += "\n";
         }
         contactDetails += "Email:   " + emailAddress;
      }

      try
      {
         // The parent must declare a public warehouseAdded(Long, String, String, String) returning
         // an Integer row number, which actionSave stores in rowID.
         Class[] parameterTypes = {Long.class,
                                   String.class,
                                   String.class,
                                   String.class};
         Object[] arguments = {new Long(warehouseID),
                               warehouseName,
                               address,
                               contactDetails};

         Method warehouseAddedMethod = parent.getClass().getMethod("warehouseAdded",parameterTypes);
         Integer rowId = (Integer) warehouseAddedMethod.invoke(parent,arguments);
         return rowId.intValue();
      }
      catch (NoSuchMethodException ex)
      {
         throw new Exception("No warehouseAdded method found");
      }
      catch (IllegalAccessException ex)
      {
         throw new Exception("The warehouseAdded method could not be accessed");
      }
      catch (InvocationTargetException ex)
      {
         throw (Exception) ex.getCause();
      }
   }

   private void dialogClosed()
   {
      try
      {
         // Null parameter types and arguments select and call the no-argument dialogClosed.
         Class[] parameterTypes = null;
         Object[] arguments = null;

         Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
         dialogClosedMethod.invoke(parent,arguments);
      }
      catch (NoSuchMethodException ex)
      {
         // Failures are only printed, so closing the frame never stops on a missing or failing
         // dialogClosed.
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
    * Calls the parent's public previousRecord(WarehouseDetails, Integer) with this instance and
    * the current rowID; unlike the save callbacks, a missing method is rethrown as the original
    * reflection exception.
    */
   public void previousRecord()
      throws Exception
   {
      try
      {
         Class[] parameterTypes = {WarehouseDetails.class,Integer.class};
         Object[] arguments = {this,
                               new Integer(rowID)};
         Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
         previousRecordMethod.invoke(parent,arguments);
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
         throw (Exception) ex.getCause();
      }
   }

   /**
    * Same as previousRecord but calls the parent's public nextRecord(WarehouseDetails, Integer).
    */
   public void nextRecord()
      throws Exception
   {
      try
      {
         Class[] parameterTypes = {WarehouseDetails.class,Integer.class};
         Object[] arguments = {this,
                               new Integer(rowID)};
         Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
         nextRecordMethod.invoke(parent,arguments);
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
         throw (Exception) ex.getCause();
      }
   }
}
