/*
 * Shows the ParentCustomer editing panel in its own frame with Ok and Cancel buttons, and reports
 * each outcome back to an owner object through reflection. add() opens a new, blank frame in add
 * mode, and find() loads an existing record in view mode, reusing the frame once it has been
 * built. Every save goes through save(), which lets the panel persist its data and then commits
 * the shared Params.db connection, or rolls it back on failure. After a save, the mode decides
 * whether the owner's parentCustomerSaved or parentCustomerAdded is called. Cancel and both close
 * events ask whether to save when the panel reports changes; declining rolls back, disposes the
 * frame and calls the owner's dialogClosed.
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

public class ParentCustomerDetails 
{
   /**
    * The mode chooses which owner callback runs after a save: add mode reports a new record, and
    * view mode reports an update.
    */
   private static final byte mode_ADD  = 0;
   private static final byte mode_VIEW = 1;
   
   /**
    * The owner is reached only by reflection, and getMethod finds public methods only. It must
    * declare parentCustomerSaved(Integer, Long, String, String, String), parentCustomerAdded(Long,
    * String, String, String) returning Integer, dialogClosed(), and previousRecord and nextRecord
    * taking (ParentCustomerDetails, Integer).
    */
   private Object parent = null;

   private JFrame dialog = null;
   private JButton okay = new JButton("Ok");
   private JButton cancel = new JButton("Cancel");
   private ParentCustomer parentCustomerDetails = null;
   
   /**
    * Database key of the record on screen. It is 0 in add mode until save() stores the key that
    * the panel's save returns.
    */
   private long parentCustomerID = 0;
   
   /**
    * The owner's row index, passed back in callbacks. It is 0 for a new record until the owner's
    * parentCustomerAdded returns one.
    */
   private int rowID = 0;
     
   private byte mode;
   /**
    * Cleared by the cancel and close paths before they dispose the frame, so the windowClosed
    * event that dispose fires skips the save prompt.
    */
   private boolean checkModified = true;

   public ParentCustomerDetails(Object parent) {
      this.parent = parent;
   }
   
   /**
    * Builds a fresh frame on every call, so a new panel starts without values left from an earlier
    * record.
    */
   public void add() {
      rowID = 0;
      parentCustomerID = 0;
      this.mode = ParentCustomerDetails.mode_ADD;
      createDialog();
      // The panel is cleared before it is switched to adding; createDialog has already run init on
      // it.
      parentCustomerDetails.clear();
      parentCustomerDetails.add();
      dialog.setVisible(true);
   }
   
   /**
    * Loads an existing record and shows it. The two enable flags are handed to the panel
    * unchanged.
    */
   public void find(int rowID, long parentCustomerID, boolean enablePrevious, boolean enableNext) throws Exception {
   
      this.rowID = rowID;
      this.parentCustomerID = parentCustomerID;
      this.mode = ParentCustomerDetails.mode_VIEW;
      
      // The frame is built only on the first call; later calls load the new key into the same
      // panel.
      if (dialog == null)
         createDialog();
      
      parentCustomerDetails.find(this.parentCustomerID, enablePrevious, enableNext);
      dialog.setVisible(true);
   }
   
   private void createDialog() {
      dialog = new JFrame("Parent Customer Details");
      dialog.setIconImage(Images.iconImage);
      // With the default close turned off, the frame stays open until windowClosing has decided
      // whether to save, roll back or dispose.
      dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      // The panel receives this object and the frame; init() then runs on it before the listeners
      // and the layout are set up.
      parentCustomerDetails = new ParentCustomer(this, dialog, true);
      init();
      dialog.addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
            parentCustomerDetails.requestFocus();
         }
         // Runs when the user closes the window. It works the same way as Cancel: it prompts only
         // if the panel reports changes.
         public void windowClosing(WindowEvent e) {
            if (checkModified) {
               if (modified()) {
                  int option = JOptionPane.showConfirmDialog(
                     dialog, "Do you want to save the changes made", "Save Changes",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  // JOptionPane.OK_OPTION has the same value as YES_OPTION, so choosing Yes takes
                  // the save path.
                  if (option == JOptionPane.OK_OPTION)
                     okayAction();
                  else {
                     // Throws away uncommitted work on the shared connection; a failure here is
                     // ignored so that the frame still closes.
                     try {Params.db.rollback();} catch (SQLException ex) {}
                     checkModified = false;
                     dialog.dispose();
                     dialogClosed();
                  }
               } else {
                  checkModified = false;
                  dialog.dispose();
                  dialogClosed();
               }
            }
         }
         // dispose() fires this event; on paths that already cleared checkModified, it does
         // nothing.
         public void windowClosed(WindowEvent e) {
            if (checkModified) {
               if (modified()) {
                  int option = JOptionPane.showConfirmDialog(
                     dialog, "Do you want to save the changes made", "Save Changes",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.OK_OPTION)
                     okayAction();
                  else {
                     try {Params.db.rollback();} catch (SQLException ex) {}
                     checkModified = false;
                     dialog.dispose();
                     dialogClosed();
                  }
               } else {
                  checkModified = false;
                  dialog.dispose();
                  dialogClosed();
               }
            }
         }
      });
      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80,25));
      okay.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            okayAction();
         }
      });
      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80,25));
      cancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            // Cancel never discards unsaved changes without asking, and a Yes answer saves and
            // closes through okayAction.
            if (checkModified) {
               if (modified()) {
                  int option = JOptionPane.showConfirmDialog(
                     dialog, "Do you want to save the changes made", "Save Changes",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.OK_OPTION)
                     okayAction();
                  else {
                     try {Params.db.rollback();} catch (SQLException ex) {}
                     checkModified = false;
                     dialog.dispose();
                     dialogClosed();
                  }
               } else {
                  checkModified = false;
                  dialog.dispose();
                  dialogClosed();
               }
            }
         }
      });
      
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
      controlPanel.setLayout(new BorderLayout(5,5));
      controlPanel.add(buttonPanel, BorderLayout.NORTH);
      controlPanel.setBorder(new EmptyBorder(5,5,5,5));
      
      dialog.getContentPane().add(parentCustomerDetails, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
      
      dialog.pack();
   
      // Centres the frame over Params.frame. For example, with the main frame at (100,50) and
      // 800x600, and this frame 400x300, the shift is (200,150), which gives (300,200).
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      int translateX = (frameWidth/2) - (dialogWidth/2);
      int translateY = (frameHeight/2) - (dialogHeight/2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
   }
   
   private void init() {
      parentCustomerDetails.init();
   }
   
   /**
    * Only the panel's own modified() decides whether there are unsaved changes.
    */
   private boolean modified() {
      boolean modifiedFlag = false;
      if (parentCustomerDetails.modified()) modifiedFlag = true;
      return modifiedFlag;
   }
   
   /**
    * On success the frame is disposed and the rowID returned in add mode is not kept. On any
    * failure the message is shown and the frame stays open for correction.
    */
   private void okayAction() {
      try {
         save();
         if (mode == ParentCustomerDetails.mode_VIEW)
            parentCustomerSaved();
         if (mode == ParentCustomerDetails.mode_ADD)
            parentCustomerAdded();
         dialog.dispose();
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(
            dialog,
            ex.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Saves but keeps the frame open. After a first save in add mode it stores the new rowID and
    * switches to view mode, so later saves report updates through parentCustomerSaved.
    */
   public void actionSave() throws Exception {
      try {
         save();
         if (mode == ParentCustomerDetails.mode_VIEW)
            parentCustomerSaved();
         if (mode == ParentCustomerDetails.mode_ADD) {
            rowID = parentCustomerAdded();
            mode = ParentCustomerDetails.mode_VIEW;
         }
      } catch (Exception ex) {
         throw ex;
      }
   }
   
   /**
    * The commit follows the panel's save, so its database work becomes permanent only when the
    * whole save succeeds. Any failure rolls back, and an SQLException is rethrown with its SQL
    * state and vendor error code added to the message.
    */
   private void save() throws Exception {
      try {
         parentCustomerID = parentCustomerDetails.save();
         Params.db.commit();
      } catch (SQLException ex) {
         try {Params.db.rollback();} catch (SQLException ex1) {}
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      } catch (Exception ex) {
         try {Params.db.rollback();} catch (SQLException ex1) {}
         throw ex;
      }
   }
      
   /**
    * Sends the saved values to the owner. The parameter types are the wrapper classes, so the
    * owner's method must declare Integer and Long rather than int and long to be found. An
    * exception thrown inside the owner is unwrapped from InvocationTargetException and rethrown as
    * it is.
    */
   public void parentCustomerSaved() throws Exception {
      
      String parentCustomerName = parentCustomerDetails.getParentCustomerName();
      String accountManager = parentCustomerDetails.getAccountManager();
      String customerChannel = parentCustomerDetails.getCustomerChannel();
      
      Object[] arguments;
      Class[] parameterTypes;

      try {
         parameterTypes = new Class[] {Integer.class,Long.class,String.class,String.class,String.class};
         arguments = new Object[] {new Integer(rowID),new Long(parentCustomerID),parentCustomerName,accountManager,customerChannel};
         Method parentCustomerSavedMethod = parent.getClass().getMethod("parentCustomerSaved", parameterTypes);
         parentCustomerSavedMethod.invoke(parent, arguments);
      } catch (NoSuchMethodException ex) {
         throw new Exception("No parentCustomerSaved method found");
      } catch (IllegalAccessException ex) {
         throw new Exception("The parentCustomerSaved method could not be accessed");
      } catch (InvocationTargetException ex) {
         throw (Exception)ex.getCause();
      }
      
   }
   
   /**
    * Tells the owner about a new record and returns the row index that the owner's method gives
    * back as an Integer. It passes no rowID because none exists yet.
    */
   public int parentCustomerAdded() throws Exception {
      
      int rowID = 0;
      
      String parentCustomerName = parentCustomerDetails.getParentCustomerName();
      String accountManager = parentCustomerDetails.getAccountManager();
      String customerChannel = parentCustomerDetails.getCustomerChannel();
      
      Object[] arguments;
      Class[] parameterTypes;

      try {
         parameterTypes = new Class[] {Long.class,String.class,String.class,String.class};
         arguments = new Object[] {new Long(parentCustomerID),parentCustomerName,accountManager,customerChannel};
         Method parentCustomerAddedMethod = parent.getClass().getMethod("parentCustomerAdded", parameterTypes);
         Integer ID = (Integer)parentCustomerAddedMethod.invoke(parent, arguments);
         rowID = ID.intValue();
      } catch (NoSuchMethodException ex) {
         throw new Exception("No parentCustomerAdded method found");
      } catch (IllegalAccessException ex) {
         throw new Exception("The parentCustomerAdded method could not be accessed");
      } catch (InvocationTargetException ex) {
         throw (Exception)ex.getCause();
      }
      
      return rowID;
   }

   /**
    * Calls the owner's no-argument dialogClosed. Reflection failures are only printed, so closing
    * still completes when the owner lacks the method.
    */
   private void dialogClosed() {
      
      Object[] arguments;
      Class[] parameterTypes;

      try {
         // getMethod and invoke treat null arrays as empty ones, which selects and calls the
         // no-argument overload.
         parameterTypes = null; arguments = null;
         Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
         dialogClosedMethod.invoke(parent, arguments);
      } catch (NoSuchMethodException ex) {
         ex.printStackTrace();
      } catch (IllegalAccessException ex) {
         ex.printStackTrace();
      } catch (InvocationTargetException ex) {
         ex.printStackTrace();
      }
      
   }
   
   /**
    * Asks the owner to move to the previous record, passing this instance and the current rowID.
    * Reflection failures propagate unchanged, and exceptions from the owner are unwrapped.
    */
   public void previousRecord() throws Exception {
      
      Object[] arguments;
      Class[] parameterTypes;

      try {
         parameterTypes = new Class[] {ParentCustomerDetails.class,Integer.class};
         arguments = new Object[] {this,new Integer(rowID)};
         Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
         previousRecordMethod.invoke(parent, arguments);
      } catch (NoSuchMethodException ex) {
         throw ex;
      } catch (IllegalAccessException ex) {
         throw ex;
      } catch (InvocationTargetException ex) {
         throw (Exception)ex.getCause();
      }
      
   }
   
   /**
    * Same as previousRecord, but it calls the owner's nextRecord.
    */
   public void nextRecord() throws Exception {
      
      Object[] arguments;
      Class[] parameterTypes;

      try {
         parameterTypes = new Class[] {ParentCustomerDetails.class,Integer.class};
         arguments = new Object[] {this,new Integer(rowID)};
         Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
         nextRecordMethod.invoke(parent, arguments);
      } catch (NoSuchMethodException ex) {
         throw ex;
      } catch (IllegalAccessException ex) {
         throw ex;
      } catch (InvocationTargetException ex) {
         throw (Exception)ex.getCause();
      }
      
   }
}
