/*
 * Shows a POSProduct form in its own frame with Ok and Cancel buttons, either to add a new product
 * (add) or to view and edit an existing one (find). Every save goes through save, which calls the
 * form's save and then commits on Params.db, rolling back on any failure. The outcome is then
 * reported to the owning object by calling its productSaved or productAdded method through
 * reflection. Leaving without saving calls its dialogClosed, and previousRecord and nextRecord are
 * forwarded the same way. The mode, rowID and productID fields, set by add, find and actionSave,
 * decide which callback runs.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

public class POSProductDetails {

   /**
    * Values of mode: in ADD a successful save is reported through productAdded, in VIEW through
    * productSaved.
    */
   private static final byte mode_ADD  = 0;
   private static final byte mode_VIEW = 1;

   /**
    * Owner whose public methods are looked up by name and argument types at call time, so any
    * object is accepted here and a mismatch only shows up when a callback runs.
    */
   private Object           parent;
   private JFrame      dialog;
   private JButton          okay   = new JButton("Ok");
   private JButton          cancel = new JButton("Cancel");
   private POSProduct productDetails;

   private long             productID = 0;
   private int              rowID = 0;
   private byte             mode;

   /**
    * Cleared just before the close and cancel paths dispose the frame, so the windowClosed handler
    * that dispose triggers skips its save prompt instead of asking again.
    */
   private boolean          checkModified = true;

   public POSProductDetails(Object frame) {
      this.parent = frame;
   }


   /**
    * A new frame and form are built on every call, so each add starts from an empty form; the ids
    * are zeroed because productAdded supplies the row id after saving.
    */
   public void add() {
      rowID = 0;
      productID = 0;
      mode = mode_ADD;
      createDialog();
      productDetails.clear();
      productDetails.add();
      dialog.setVisible(true);
   }


   /**
    * The frame is built only on the first call and reused afterwards, so repeated calls reload the
    * same form instead of opening another window; the two flags are handed to the form.
    */
   public void find(int rowID, long productID, boolean enablePrevious, boolean enableNext) throws Exception {
      this.rowID = rowID;
      this.productID = productID;
      mode = mode_VIEW;
      if (dialog == null) {
         createDialog();
      }
      productDetails.find(this.productID, enablePrevious, enableNext);
      dialog.setVisible(true);
   }


   private void createDialog() {
      // create the dialog
      dialog = new JFrame("POS Product Details");
      dialog.setIconImage(Images.iconImage);
      // The title-bar close does nothing by itself; windowClosing below decides whether to save,
      // roll back or dispose.
      dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

      // create the form
      productDetails = new POSProduct(this, dialog, true);

      // Must follow the form's construction because it only delegates to productDetails.
      init();

      dialog.addWindowListener(new WindowAdapter() {
         @Override
		public void windowOpened(WindowEvent e) {
            productDetails.requestFocus();
         }
         @Override
		public void windowClosing(WindowEvent e) {
            // Yes saves through okayAction, which disposes only on success and otherwise leaves
            // the frame open with an error. No rolls back pending work on Params.db, then disposes
            // and notifies the parent.
            if (checkModified) {
               if (modified()) {
                  int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.YES_OPTION) {
                     okayAction();
                  }
                  else {
                     try {
                        Params.db.rollback();
                     }
                     catch (SQLException ex) {}
                     // Set before dispose so the windowClosed event it triggers does not prompt a
                     // second time.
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
         @Override
		public void windowClosed(WindowEvent e) {
            // Runs after dispose. Every path except okayAction clears checkModified first, so
            // after a successful Ok this handler still repeats the modified check.
            if (checkModified) {
               if (modified()) {
                  int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.YES_OPTION) {
                     okayAction();
                  }
                  else {
                     try {
                        Params.db.rollback();
                     }
                     catch (SQLException ex) {}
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

      okay.setMnemonic(KeyEvent.VK_O);
      okay.setPreferredSize(new Dimension(80,25));
      okay.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent ae) {
            okayAction();
         }
      });

      cancel.setMnemonic(KeyEvent.VK_C);
      cancel.setPreferredSize(new Dimension(80,25));
      cancel.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent ae) {
            // Same decision as closing the window: save on Yes, otherwise roll back, dispose and
            // notify the parent.
            if (checkModified) {
               if (modified()) {
                  int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.YES_OPTION) {
                     okayAction();
                  }
                  else {
                     try {
                        Params.db.rollback();
                     }
                     catch (SQLException ex) {}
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

      // okay and cancel buttons
      JPanel okayPanel = new JPanel();
      okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      okayPanel.add(okay);
      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      cancelPanel.add(cancel);

      // Stacks the buttons vertically with a 2-pixel gap; putting the box at NORTH keeps them at
      // the top of the right-hand column.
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

      // add controls to the dialog
      dialog.getContentPane().add(productDetails, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

      // Packing first gives the frame its real size, which the centring below needs.
      dialog.pack();

      // centre the dialog on the parent frame
      Point point = Params.frame.getLocation();
      int fh = Params.frame.getHeight();
      int fw = Params.frame.getWidth();
      int dh = dialog.getHeight();
      int dw = dialog.getWidth();

      // For example, a 800x600 parent at (100,50) and a 400x300 frame give x=200 and y=150, so the
      // frame is placed at (300,200).
      int x = (fw / 2) - (dw / 2);
      int y = (fh / 2) - (dh / 2);

      point.translate(x, y);
      dialog.setLocation(point);
   }


   private void init() {
      productDetails.init();
   }


   /**
    * Changes are judged only by the form's own modified check.
    */
   private boolean modified() {
      boolean modifiedFlag = false;

      if (productDetails.modified()) {
         modifiedFlag = true;
      }
      return modifiedFlag;
   }


   /**
    * On failure the message is shown and the frame stays open for correction; save has already
    * rolled back by then.
    */
   private void okayAction() {
      try {
         save();
         if (mode == mode_VIEW) {
            productSaved();
         }
         if (mode == mode_ADD) {
            productAdded();
         }
         dialog.dispose();
      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }


   /**
    * Saves without closing the frame. After the first save of a new product, the row id returned
    * by the parent is kept and mode switches to VIEW, so later saves call productSaved instead of
    * adding the product again.
    */
   public void actionSave() throws Exception {
      try {
         save();
         if (mode == mode_VIEW) {
            productSaved();
         }
         if (mode == mode_ADD) {
            rowID = productAdded();
            mode = mode_VIEW;
         }
      } catch (Exception ex) {
         throw ex;
      }
   }


   /**
    * The id returned by the form is stored before commit so the callbacks receive it. An
    * SQLException is rethrown as a message of the form "text [state] Database error code:n"; other
    * failures are rethrown unchanged.
    */
   private void save() throws Exception {
      try {
         productID = productDetails.save();
         Params.db.commit();
      }
      catch (SQLException ex) {
         try {
            Params.db.rollback();
         }
         catch (SQLException ex1) {}

         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex) {
         try {
            Params.db.rollback();
         }
         catch (SQLException ex1) {}
         throw ex;
      }
   }


   /**
    * The parent must declare productSaved(Integer, Long, String, String, String) with exactly
    * these wrapper types, since getMethod does not match primitive parameters. An exception thrown
    * inside the parent is unwrapped and rethrown as is.
    */
   public void productSaved() throws Exception {
      String productCode = productDetails.getProductCode();
      String description = productDetails.getDescription();
      String supplierName = productDetails.getSupplierName();

      try {
         Class[] parameterTypes = { java.lang.Integer.class, java.lang.Long.class, java.lang.String.class, java.lang.String.class, java.lang.String.class };
         Object[] arguments = new Object[] {new Integer(rowID), new Long(productID), productCode, description, supplierName};

         Method productSavedMethod = parent.getClass().getMethod("productSaved", parameterTypes);
         productSavedMethod.invoke(parent, arguments);
      } catch (NoSuchMethodException ex) {
        throw new Exception("No productSaved method found");
      } catch (IllegalAccessException ex) {
        throw new Exception("The productSaved method could not be accessed");
      } catch (InvocationTargetException ex) {
        throw (Exception)ex.getCause();
      }
   }


   /**
    * The parent's productAdded(Long, String, String, String) must return an Integer, which becomes
    * the row id of the new product.
    */
   public int productAdded() throws Exception {
      String productCode = productDetails.getProductCode();
      String description = productDetails.getDescription();
      String supplierName = productDetails.getSupplierName();

      try {
         Class[] parameterTypes = { java.lang.Long.class, java.lang.String.class, java.lang.String.class, java.lang.String.class };
         Object[] arguments = new Object[] {new Long(productID), productCode, description, supplierName};

         Method productAddedMethod = parent.getClass().getMethod("productAdded", parameterTypes);
         Integer rowId = (Integer)productAddedMethod.invoke(parent, arguments);

         return rowId.intValue();
      } catch (NoSuchMethodException ex) {
        throw new Exception("No productAdded method found");
      } catch (IllegalAccessException ex) {
        throw new Exception("The productAdded method could not be accessed");
      } catch (InvocationTargetException ex) {
        throw (Exception)ex.getCause();
      }
   }


   /**
    * Null parameter types make getMethod look up a no-argument dialogClosed. Lookup and call
    * failures are only printed, so closing still completes.
    */
   private void dialogClosed() {
      try {
         Class[] parameterTypes = null;
         Object[] arguments = null;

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
    * Passes this instance and the current rowID so the parent can load the neighbouring record.
    * Unlike productSaved, lookup failures are rethrown unchanged rather than reworded.
    */
   public void previousRecord() throws Exception {
      try {
         Class[] parameterTypes = { POSProductDetails.class, java.lang.Integer.class };
         Object[] arguments = new Object[] {this, new Integer(rowID)};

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
    * Mirror of previousRecord using the parent's nextRecord(POSProductDetails, Integer).
    */
   public void nextRecord() throws Exception {
      try {
         Class[] parameterTypes = { POSProductDetails.class, java.lang.Integer.class };
         Object[] arguments = new Object[] {this, new Integer(rowID)};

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
