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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Allows individual details for a credit note to be added or modified.
 */

public class CreditNoteDetails {
  /**
   * Mode decides which parent callback runs after a save: creditNoteSaved for a viewed record,
   * creditNoteAdded for a new one.
   */
  private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;

  private Object parent;
  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private CreditNote creditNoteDetails;
  private long creditNoteID = 0;
  private int rowID = 0;
  private byte mode;
  /**
   * Cleared just before the dialog is disposed, so the close handlers that fire during disposal
   * skip the save prompt and do not call dialogClosed twice.
   */
  private boolean checkModified = true;

  /**
   * Constructor.
   *
   * @param parent the class that created this object
   */
  public CreditNoteDetails(Object parent) {
    this.parent = parent;
  }

  /**
   * Adds a new credit note.
   */
  public void add() {
    // Both ids are reset so that an earlier find() cannot leak its row into the new record or into
    // the parent callbacks.
    rowID = 0;
    creditNoteID = 0;
    mode = mode_ADD;
    // A fresh frame is built on every add, unlike find(), which reuses the existing frame when one
    // has already been built.
    createDialog();
    creditNoteDetails.clear();
    creditNoteDetails.add();
    dialog.setVisible(true);
  }

  /**
   * Adds a new credit note.
   *
   * @param customerID the customer id
   * @param warehouseID the warehouse id
   * @param creditNoteNumber the credit note number
   * @param itemsToCredit the vector of items to credit
   */
  public void add(
    long customerID,
    long warehouseID,
    String creditNoteNumber,
    Vector<Vector<Object>> itemsToCredit) {
    rowID = 0;
    creditNoteID = 0;
    mode = mode_ADD;
    createDialog();
    creditNoteDetails.clear();
    creditNoteDetails.add(customerID, warehouseID, creditNoteNumber, itemsToCredit);
    dialog.setVisible(true);
  }

  /**
   * Finds the specified credit note.
   *
   * @param rowID the row id
   * @param creditNoteID the credit note id
   * @param enablePrevious previous button enabled flag
   * @param enableNext next button enabled flag
   * @exception Exception thrown by various methods
   */
  public void find(int rowID, long creditNoteID, boolean enablePrevious, boolean enableNext) throws Exception {
    this.rowID = rowID;
    this.creditNoteID = creditNoteID;
    mode = mode_VIEW;
    checkModified = true;
    // The dialog is reused while paging through records, so previous and next only reload the
    // panel contents.
    if (dialog == null) {
      createDialog();
    }
    creditNoteDetails.find(this.creditNoteID, enablePrevious, enableNext);
    dialog.setVisible(true);
  }

  /**
   * Creates the dialog.
   */
  private void createDialog() {
    // Create details dialog
    // =====================
    checkModified = true;
    dialog = new JFrame("Credit Note Details");
    dialog.setIconImage(Images.iconImage);
    // Closing is handled by the window listener instead, so unsaved changes can be offered for
    // saving or rolled back first.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    creditNoteDetails = new CreditNote(this, dialog, true);
    init();
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        creditNoteDetails.requestFocus();
      }

      // The same prompt runs on closing, on closed and on Cancel; whichever runs first clears
      // checkModified, so the others do nothing.
      public void windowClosing(WindowEvent e) {
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              // When the save fails, okayAction shows the error and keeps the dialog open, and
              // checkModified stays true.
              okayAction();
            }
            else {
              // User has selected no or closed the prompt
              try {
                // Discarding means rolling back the shared connection, so any uncommitted work on
                // Params.db is lost, not only this form's work.
                Params.db.rollback();
              }
              catch (SQLException ex) {
              }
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

      // This repeats the prompt in case the frame is disposed without windowClosing having run
      // first.
      public void windowClosed(WindowEvent e) {
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              // User has selected no or closed the prompt
              try {
                Params.db.rollback();
              }
              catch (SQLException ex) {
              }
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
    okay = new JButton("Ok");
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okayAction();
      }
    });
    cancel = new JButton("Cancel");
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
              // User has selected no or closed the prompt
              try {
                Params.db.rollback();
              }
              catch (SQLException ex) {
              }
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
    dialog.getContentPane().add(creditNoteDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    // The dialog is packed before centring, because its size is only known after packing.
    dialog.pack();
    // Center dialog over parent frame
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Example: a 1000x800 frame and a 400x300 dialog give an offset of (300, 250) from the frame's
    // top-left corner.
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  /**
   * Initialises the panels.
   */
  private void init() {
    creditNoteDetails.init();
  }

  /**
   * Checks if any data has been modified.
   *
   * @return true if modified, else false
   */
  private boolean modified() {
    boolean modifiedFlag = false;
    if (creditNoteDetails.modified()) {
      modifiedFlag = true;
    }
    return modifiedFlag;
  }

  /**
   * Save changes and close dialog.
   */
  private void okayAction() {
    // The dialog is disposed only after the save and the parent callback both succeed; on any
    // failure it stays open showing the error.
    try {
      save();
      if (mode == mode_VIEW) {
        creditNoteSaved();
      }
      if (mode == mode_ADD) {
        creditNoteAdded();
      }
      dialog.dispose();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Saves changes without closing dialog.
   *
   * @exception Exception thrown by various methods
   */
  public void actionSave() throws Exception {
    // Unlike okayAction, this keeps the dialog open and passes failures on to the caller.
    try {
      save();
      if (mode == mode_VIEW) {
        creditNoteSaved();
      }
      if (mode == mode_ADD) {
        // After the first save the record exists, so it switches to view mode; later saves then
        // call creditNoteSaved with the row id the parent returned.
        rowID = creditNoteAdded();
        mode = mode_VIEW;
      }
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Saves the details to the database.
   *
   * @exception Exception thrown by various methods
   */
  private void save() throws Exception {
    // The save is committed as one unit; any failure rolls back before the exception is passed on.
    try {
      // Save credit note record to the database
      // =======================================
      creditNoteID = creditNoteDetails.save();
      Params.db.commit();
    }
    catch (SQLException e) {
      try {
        Params.db.rollback();
      }
      catch (SQLException rbe) {
      }
      // The SQL exception is rethrown as a general exception
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }
    catch (Exception e) {
      try {
        Params.db.rollback();
      }
      catch (SQLException ex) {
      }
      throw e;
    }
  }

  /**
   * Notifies the parent that the credit note has been saved.
   *
   * @exception Exception thrown by various methods
   */
  public void creditNoteSaved() throws Exception {
    String creditNoteNumber = creditNoteDetails.getCreditNoteNumber();
    String raisedDate = creditNoteDetails.getRaisedDate();
    String warehouse = creditNoteDetails.getWarehouse();
    String customer = creditNoteDetails.getCustomer();
    try {
      // The parent must declare a public method with exactly these boxed types; primitive int or
      // long parameters would not be found by getMethod.
      Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class};
      Object[] arguments = {new Integer(rowID), new Long(creditNoteID), creditNoteNumber, raisedDate, warehouse, customer};
      Method creditNoteSavedMethod = parent.getClass().getMethod("creditNoteSaved", parameterTypes);
      creditNoteSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No creditNoteSaved method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The creditNoteSaved method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // The parent's own exception is unwrapped so callers see the real cause; an Error cause
      // would fail this cast.
      throw (Exception)e.getCause();
    }
  }

  /**
   * Notifies the parent that the credit note has been added.
   *
   * @return the row id
   * @exception Exception thrown by various methods
   */
  public int creditNoteAdded() throws Exception {
    String creditNoteNumber = creditNoteDetails.getCreditNoteNumber();
    String raisedDate = creditNoteDetails.getRaisedDate();
    String warehouse = creditNoteDetails.getWarehouse();
    String customer = creditNoteDetails.getCustomer();
    try {
      Class[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
      Object[] arguments = {new Long(creditNoteID), creditNoteNumber, raisedDate, warehouse, customer};
      Method creditNoteAddedMethod = parent.getClass().getMethod("creditNoteAdded", parameterTypes);
      // The parent's creditNoteAdded must return an Integer row id; a null return would fail here.
      Integer rowId = (Integer)creditNoteAddedMethod.invoke(parent, arguments);
      return rowId.intValue();
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No creditNoteAdded method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The creditNoteAdded method could not be accessed");
    }
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }

  /**
   * Perform actions when dialog closed.
   */
  private void dialogClosed() {
    // Call actions method
    // ===================
    try {
      // Null parameter types and null arguments select and invoke the no-argument dialogClosed
      // method.
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
      dialogClosedMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      // A failure here is only printed, so closing the dialog never fails because of the parent.
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Finds and displays the previous credit note in the list.
   *
   * @exception NoSuchMethodException thrown if method not found
   * @exception IllegalAccessException thrown if field or method can't be accessed
   * @exception Exception thrown by various methods
   */
  public void previousRecord() throws Exception {
    try {
      // The parent receives this object so it can call find() again with the neighbouring row.
      Class[] parameterTypes = {CreditNoteDetails.class, Integer.class};
      Object[] arguments = {this, new Integer(rowID)};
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
      throw (Exception)e.getCause();
    }
  }

  /**
   * Finds and displays the next credit note in the list.
   *
   * @exception NoSuchMethodException thrown if method not found
   * @exception IllegalAccessException thrown if field or method can't be accessed
   * @exception Exception thrown by various methods
   */
  public void nextRecord() throws Exception {
    try {
      Class[] parameterTypes = {CreditNoteDetails.class, Integer.class};
      Object[] arguments = {this, new Integer(rowID)};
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
      throw (Exception)e.getCause();
    }
  }

}
