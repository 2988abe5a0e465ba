/*
 * Hosts a PriceList editing panel in its own frame, either to add a new price list or to view and
 * edit an existing one, as chosen by the mode field. Saving goes through save, which commits or
 * rolls back the shared Params.db connection. The parent object is then told through reflection:
 * priceListAdded for a new record, priceListSaved for an existing one, and dialogClosed when the
 * frame is dismissed. Closing the window or pressing Cancel first asks about unsaved changes, and
 * previousRecord and nextRecord pass this instance and its row to the parent.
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

public class PriceListDetails {
  /**
   * mode selects which parent callback follows a save: mode_ADD leads to priceListAdded and
   * mode_VIEW to priceListSaved.
   */
  private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;
  private Object parent;
  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private PriceList priceListDetails;
  /**
   * Record identifier: set by find, replaced by the value save returns, and 0 while adding.
   */
  private int priceListID = 0;
  /**
   * Row position in the parent, given to find or returned by priceListAdded, and sent back with
   * priceListSaved, previousRecord and nextRecord.
   */
  private int rowID = 0;
  private byte mode;
  /**
   * While true, closing through the window or Cancel first checks for unsaved changes. It is set
   * false just before a deliberate dispose, so the windowClosed handler that the dispose triggers
   * does not prompt a second time.
   */
  private boolean checkModified = true;

  public PriceListDetails(Object parent) {
    this.parent = parent;
  }

  // add priceList
  public void add() {
    // Builds a new frame and panel on each call, with both identifiers reset to 0 before the panel
    // is cleared and put into add state.
    rowID = 0;
    priceListID = 0;
    mode = mode_ADD;
    createDialog();
    priceListDetails.clear();
    priceListDetails.add();
    dialog.setVisible(true);
  }

  // view priceList
  public void find(int rowID, int priceListID, boolean enablePrevious, boolean enableNext) throws Exception {
    this.rowID = rowID;
    this.priceListID = priceListID;
    mode = mode_VIEW;
    // Reuses an existing frame, so moving between records through find keeps one window;
    // enablePrevious and enableNext go to the panel together with the record id.
    if (dialog == null) {
      createDialog();
    }
    priceListDetails.find(this.priceListID, enablePrevious, enableNext);
    dialog.setVisible(true);
  }

  private void createDialog() {
    dialog = new JFrame("Price List Details");
    dialog.setIconImage(Images.iconImage);
    // Closing the window does nothing by itself; the windowClosing handler below decides whether
    // to save, roll back or stay open.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    priceListDetails = new PriceList(this, dialog, true);
    init();
    dialog.addWindowListener(new WindowAdapter() {
        public void windowOpened(WindowEvent e) {
          priceListDetails.requestFocus();
        }

        public void windowClosing(WindowEvent e) {
          if (checkModified) {
            if (modified()) {
              int option = JOptionPane.showConfirmDialog(dialog,
                "Do you want to save the changes made",
                "Save Changes", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
              // Yes saves through okayAction, which disposes the frame only if the save succeeds.
              // No rolls back uncommitted work on Params.db, ignoring any rollback failure, then
              // disposes the frame and tells the parent.
              if (option == JOptionPane.YES_OPTION) {
                okayAction();
              }
              else {
                try { Params.db.rollback(); } catch (SQLException ex) {}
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

        // Runs after dispose. When the paths above have already set checkModified false it does
        // nothing; otherwise it repeats the same checks.
        public void windowClosed(WindowEvent e) {
          if (checkModified) {
            if (modified()) {
              int option = JOptionPane.showConfirmDialog(dialog,
                "Do you want to save the changes made",
                "Save Changes", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
              if (option == JOptionPane.YES_OPTION) {
                okayAction();
              }
              else {
                try { Params.db.rollback(); } catch (SQLException ex) {}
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
            // Cancel follows the same unsaved-changes path as closing the window.
            if (checkModified) {
              if (modified()) {
                int option = JOptionPane.showConfirmDialog(dialog,
                  "Do you want to save the changes made",
                  "Save Changes", JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                  okayAction();
                }
                else {
                  try { Params.db.rollback(); } catch (SQLException ex) {}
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
        // Ok panel
        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);
        // Cancel panel
        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);
        // button box
        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);
        // button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, BorderLayout.NORTH);
        // control panel
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // create dialog
        dialog.getContentPane().add(priceListDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
        // location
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

      private void init() {
        priceListDetails.init();
      }

      // modified
      private boolean modified() {
        boolean modifiedFlag = false;
        if (priceListDetails.modified()) {
          modifiedFlag = true;
        }
        return modifiedFlag;
      }

      // ok button
      private void okayAction() {
        try {
          save();
          // Only one callback runs, chosen by mode. The row id returned by priceListAdded is not
          // stored here because the frame closes right after.
          if (mode == mode_VIEW) {
            priceListSaved();
          }
          if (mode == mode_ADD) {
            priceListAdded();
          }
          dialog.dispose();
        }
        catch (Exception ex) {
          // Errors from saving or from the parent are shown in an error box and leave the frame
          // open.
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
  // save without closing the dialog
      public void actionSave() throws Exception {
        try {
          save();
          if (mode == mode_VIEW) {
            priceListSaved();
          }
          if (mode == mode_ADD) {
            rowID = priceListAdded();
            mode = mode_VIEW;
          }
        }
        catch (Exception ex) {
          throw ex;
        }
      }

      private void save() throws Exception {
        try {
          // The panel's save returns the record id, which replaces priceListID before the commit,
          // so every callback after a save sends the stored id.
          priceListID = priceListDetails.save();
          Params.db.commit();
        }
        catch (SQLException ex) {
          // Rolls back, then rethrows with the SQL state and code in the text: message "dup",
          // state "23000" and code 1 become "dup [23000] Database error code:1".
          try { Params.db.rollback(); } catch (SQLException ex1) {}
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                              "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
          try { Params.db.rollback(); } catch (SQLException ex1) {}
          throw ex;
        }
      }
      // notify the parent of the saved price list
      public void priceListSaved() throws Exception {
        String priceListCode = priceListDetails.getCode();
        String currency = priceListDetails.getCurrency();
        String restrictionType = priceListDetails.getRestrictionType();
        try {
          // getMethod matches these boxed types exactly, so the parent's priceListSaved must take
          // Integer, Integer, String, String, String rather than int parameters.
          Class[] parameterTypes = new Class[] { Integer.class, Integer.class, String.class,
            String.class, String.class};
          Object[] arguments = new Object[] { new Integer(rowID), new Integer(priceListID),
            priceListCode, currency, restrictionType};
          Method priceListSavedMethod = parent.getClass().getMethod(
            "priceListSaved", parameterTypes);
          priceListSavedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
          throw new Exception("No priceListSaved method found");
        }
        catch (IllegalAccessException e) {
          throw new Exception("The priceListSaved method could not be accessed");
        }
        catch (InvocationTargetException e) {
          throw (Exception) e.getCause();
        }
      }

      public int priceListAdded() throws Exception {
        String priceListCode = priceListDetails.getCode();
        String currency = priceListDetails.getCurrency();
        String restrictionType = priceListDetails.getRestrictionType();
        try {
          Class[] parameterTypes = new Class[] {Integer.class, String.class, String.class, String.class};
          Object[] arguments = new Object[] {new Integer(priceListID), priceListCode, currency, restrictionType};
          Method priceListAddedMethod = parent.getClass().getMethod(
            "priceListAdded", parameterTypes);
          // The parent's priceListAdded must return an Integer, which becomes the row id handed
          // back to the caller.
          Integer rowId =  (Integer)priceListAddedMethod.invoke(parent, arguments);
          return rowId.intValue();
        }
        catch (NoSuchMethodException e) {
          throw new Exception("No priceListAdded method found");
        }
        catch (IllegalAccessException e) {
          throw new Exception("The priceListAdded method could not be accessed");
        }
        catch (InvocationTargetException e) {
          throw (Exception) e.getCause();
        }
      }

      private void dialogClosed() {
        try {
          // Null parameter types and null arguments select and call a no-argument dialogClosed.
          // Lookup or call failures are only printed, so closing never fails because of a missing
          // callback.
          Class[] parameterTypes = null;
          Object[] arguments = null;
          Method dialogClosedMethod = parent.getClass().getMethod(
            "dialogClosed", parameterTypes);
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
       * Passes this instance and the current row to the parent's public
       * previousRecord(PriceListDetails, Integer). Reflection exceptions propagate unchanged,
       * while the parent's own exception is unwrapped.
       */
      public void previousRecord() throws Exception {
        try {
          Class[] parameterTypes = new Class[] { PriceListDetails.class, Integer.class
          };
          Object[] arguments = new Object[] {this, new Integer(rowID)};
          Method previousRecordMethod = parent.getClass().getMethod(
            "previousRecord", parameterTypes);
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

      /**
       * Mirrors previousRecord, calling the parent's nextRecord with the same arguments.
       */
      public void nextRecord() throws Exception {
        try {
          Class[] parameterTypes = new Class[] { PriceListDetails.class, Integer.class
          };
          Object[] arguments = new Object[] {this, new Integer(rowID)};
          Method nextRecordMethod = parent.getClass().getMethod("nextRecord",
            parameterTypes);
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
