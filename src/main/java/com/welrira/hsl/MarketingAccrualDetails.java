/*
 * Runs a window for adding or viewing one marketing accrual, with a MarketingAccrual data panel in
 * the centre and Ok and Cancel buttons on the east side. It saves through the panel and commits or
 * rolls back the shared Params.db connection. It then reports to the parent object by calling the
 * parent's public methods by name through reflection. The mode set by add or find decides whether
 * a save is reported as added or saved. Closing by button or window asks whether to save unsaved
 * changes, and a checkModified flag stops that check from running twice.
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

public class MarketingAccrualDetails {
  
  /**
   * Selects which parent callback follows a save: marketingAccrualAdded in add mode,
   * marketingAccrualSaved in view mode.
   */
  private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;
  
  /**
   * The parent is reached only through reflection, so its callbacks must be public and must
   * declare exactly the parameter classes used below.
   */
  private Object parent;

  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  
  private MarketingAccrual marketingAccrualDetails;
  
  private long marketingAccrualID = 0;
  private int rowID = 0;
  private byte mode;
  
  /**
   * Cleared just before dispose on the close paths. The windowClosed event that dispose raises
   * then skips the prompt and does not call dialogClosed a second time.
   */
  private boolean checkModified = true;
  
  public MarketingAccrualDetails(Object parent) {
    this.parent = parent;
  }
  
  public void add() {
    // Both ids are reset to 0 so that values from an earlier find are not passed on. add always
    // builds a new frame, whereas find reuses an existing one.
    rowID = 0;
    marketingAccrualID = 0;
    mode = mode_ADD;
    createDialog();
    marketingAccrualDetails.clear();
    marketingAccrualDetails.add();
    dialog.setVisible(true);
  }
  
  
  public void find(int rowID, long marketingAccrualID, boolean enablePrevious, boolean enableNext) throws Exception {
    this.rowID = rowID;
    this.marketingAccrualID = marketingAccrualID;
    this.mode = mode_VIEW;
    // A repeated find on the same instance keeps the frame and only refills the panel with the new
    // record.
    if (dialog == null) {
      createDialog();
    }
    marketingAccrualDetails.find(this.marketingAccrualID, enablePrevious, enableNext);
    dialog.setVisible(true);
  }
  
  
  /**
   * createDialog - creates the frame displayed to the user holding the
   * marketing accrual details panel and the Ok / Cancel buttons
   */
  private void createDialog() {
    dialog = new JFrame("Marketing Accrual Details");

    dialog.setIconImage(Images.iconImage);
    // The close button then only raises windowClosing, and the handler below decides whether to
    // save, roll back or leave the frame open.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    marketingAccrualDetails = new MarketingAccrual(this, dialog, true);  // the data panel
    init();
    
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        marketingAccrualDetails.requestFocus();
      }
      
      public void windowClosing(WindowEvent e) {
        // Answering Yes runs okayAction, which leaves the frame open with an error message if the
        // save fails. Answering No rolls back uncommitted work on Params.db before closing.
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog,
                                                       "Do you want to save the changes made",
                                                       "Save Changes",
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              try {
                Params.db.rollback();
              }
              catch (SQLException e1) {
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

      // dispose raises windowClosed, so this repeats the closing checks for any path that disposed
      // the frame while checkModified was still true, such as okayAction.
      public void windowClosed(WindowEvent e) {
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog,
                                                       "Do you want to save the changes made",
                                                       "Save Changes",
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              try {
                Params.db.rollback();
              }
              catch (SQLException e1) {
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
        // These are the same steps as windowClosing, so Cancel and the title-bar close button
        // behave alike.
        if (checkModified) {
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog,
                                                       "Do you want to save the changes made",
                                                       "Save Changes",
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              try {
                Params.db.rollback();
              }
              catch (SQLException e) {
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
    
    // Stacks Ok over Cancel with a 2-pixel gap. Placing the box at NORTH keeps both buttons at
    // their preferred size at the top.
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
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    dialog.getContentPane().add(marketingAccrualDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();
    
    // centre the frame over the main application frame
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();

    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Example: a main frame of 800x600 at (100, 50) and a window of 400x300 give offsets of (200,
    // 150) and a location of (300, 200). getLocation returns a new Point, so translating it leaves
    // the main frame where it is.
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }
  
  
  private void init() {
    marketingAccrualDetails.init();
  }  
  
  
  private boolean modified() {
    boolean modifiedFlag = false;
    
    if (marketingAccrualDetails.modified()) {
      modifiedFlag = true;
    }
    
    return modifiedFlag;
  }
  
  
  /**
   * okayAction - saves the marketing accrual details, passes them back
   * to the parent and closes the frame.
   */
  private void okayAction() {
    // save runs first, so the parent is told only after the commit succeeds. Any failure, from the
    // save or from the parent callback, is shown in a message and the frame stays open.
    try {
      save();
      if (mode == mode_VIEW) {
        marketingAccrualSaved();
      }
      if (mode == mode_ADD) {
        marketingAccrualAdded();
      }
      dialog.dispose();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }  
  
  
  /**
   * Saves without closing the frame and rethrows any failure to the caller. After a first save in
   * add mode it keeps the row index the parent returns and switches to view mode, so later saves
   * report an update to that row.
   */
  public void actionSave() throws Exception {
    try {
      save();
      if (mode == mode_VIEW) {
        marketingAccrualSaved();
      }
      if (mode == mode_ADD) {
        rowID = marketingAccrualAdded();
        mode = mode_VIEW;
      }
    }
    catch (Exception ex) {
      throw ex;
    }
  }
  
  
  private void save() throws Exception {
    try {
      // The id returned by the panel replaces marketingAccrualID, so a new record has its id
      // before the parent is told.
      marketingAccrualID = marketingAccrualDetails.save();
      Params.db.commit();
    }
    catch (SQLException ex) {
      try {
        Params.db.rollback();
      }
      catch (SQLException e1) {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +"] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      try {
        Params.db.rollback();
      }
      catch (SQLException e1) {
      }
      throw ex;
    }
  }
  
  
  public void marketingAccrualSaved() throws Exception {
    
    String brand = marketingAccrualDetails.getBrand();
    String supplier = marketingAccrualDetails.getSupplier();
    String title = marketingAccrualDetails.getTitle();
    String startDate = marketingAccrualDetails.getStartDate();
    String endDate = marketingAccrualDetails.getEndDate();

    try {
      // getMethod matches only public methods whose declared parameters are exactly these classes.
      // A parent method taking primitive int or long would not be found.
      Class[] parameterTypes = new Class[]{Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class};
      Object[] arguments = new Object[]{new Integer(rowID), new Long(marketingAccrualID), brand, supplier, title, startDate, endDate};
      Method marketingAccrualSavedMethod = parent.getClass().getMethod("marketingAccrualSaved", parameterTypes);
      marketingAccrualSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No marketingAccrualSaved method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The marketingAccrualSaved method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // The parent's own exception is unwrapped so that its message reaches the caller instead of
      // the reflection wrapper.
      throw (Exception)e.getCause();
    }
  }
  
  public int marketingAccrualAdded() throws Exception {

    String brand = marketingAccrualDetails.getBrand();
    String supplier = marketingAccrualDetails.getSupplier();
    String title = marketingAccrualDetails.getTitle();
    String startDate = marketingAccrualDetails.getStartDate();
    String endDate = marketingAccrualDetails.getEndDate();

    try {
      Class[] parameterTypes = new Class[]{Long.class, String.class, String.class, String.class, String.class, String.class};
      Object[] arguments = new Object[]{new Long(marketingAccrualID), brand, supplier, title, startDate, endDate};
      Method marketingAccrualAddedMethod = parent.getClass().getMethod("marketingAccrualAdded", parameterTypes);
      // The parent must return an Integer row index, which is unboxed for the caller.
      Integer rowId = (Integer) marketingAccrualAddedMethod.invoke(parent, arguments);
      return rowId.intValue();
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No marketingAccrualAdded method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The marketingAccrualAdded method could not be accessed");
    }
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }
  
  
  private void dialogClosed() {
    try {
      // Null parameter types and null arguments select and call a method that takes no arguments.
      // Failures here are only printed, so closing still completes if the parent lacks
      // dialogClosed.
      Class[] parameterTypes = null;
      Object[] arguments = null;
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
  
  
  public void previousRecord() throws Exception {
    try {
      // Gives the parent this instance and the current row index. Unlike the other callbacks,
      // reflection failures here are rethrown as they are rather than wrapped.
      Class[] parameterTypes = new Class[]{MarketingAccrualDetails.class, Integer.class};
      Object[] arguments = new Object[]{this, new Integer(rowID)};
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
  
  
  public void nextRecord() throws Exception {
    try {
      // Same call pattern as previousRecord, but it targets the parent's nextRecord method.
      Class[] parameterTypes = new Class[]{MarketingAccrualDetails.class, Integer.class};
      Object[] arguments = new Object[]{this, new Integer(rowID)};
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
