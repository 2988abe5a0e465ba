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

public class StockDetails
{
  private static final byte mode_ADD = 0;
  private static final byte mode_VIEW = 1;
  private Object            parent;
  private JFrame dialog;
  private JButton           okay   = new JButton ("Ok");
  private JButton           cancel = new JButton ("Cancel");
  private StockItem         stockDetails;
  private long              stockID = 0;
  private int               rowID = 0;
  private byte              mode;
  private boolean           checkModified = true;


  /**  The class constructor.
   *  
   *  @param parent  A reference to the window/object which called the form.
   */
  public StockDetails (Object parent)
  {
    this.parent = parent;
  }
  
  
  /**  Displays a form in 'Add' mode.
   * 
   */
  public void add ()
  {
    this.rowID   = 0;
    // An ID of 0 marks an item not yet in the database.
    this.stockID = 0;      //  stockID - 0 for an add.
    this.mode    = mode_ADD;      //  mode - add = 0, view = 1.
    // add always builds a new frame, which also registers a new set of listeners on the shared
    // okay and cancel buttons.
    createDialog ();
    stockDetails.clear ();
    stockDetails.add ();
    dialog.setVisible (true);
  }


  /**  Displays a form showing an existing stock item.
   * 
   *  @param rowID  The table row to be shown.
   *  @param stockID  The stockID to be shown.
   *  @throws Exception  Any error detected while loading the stock item.
   */
  public void find (int rowID, long stockID, boolean enablePrevious, boolean enableNext) throws Exception
  {
    this.rowID    = rowID;
    this.stockID  = stockID;  //  stockID.
    this.mode     = mode_VIEW;      //  mode - add = 0, view = 1.
    // The frame is built once and then reused, so moving between records keeps the same window and
    // listeners.
    if (dialog == null) createDialog ();
    stockDetails.find (this.stockID, enablePrevious, enableNext);
    dialog.setVisible (true);
  }


  /**  Creates the dialog to enter the stock details.
   * 
   *
   */
  private void createDialog ()
  {
    dialog = new JFrame ("Stock Details");
    dialog.setIconImage (Images.iconImage);
    // Closing from the title bar does nothing by default, so windowClosing alone decides between
    // saving, discarding and closing.
    dialog.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
    stockDetails = new StockItem (this, dialog, true);
    init ();
    dialog.addWindowListener (new WindowAdapter ()
    {
      public void windowOpened (WindowEvent e)
      {
        // Gives the form focus when the window first opens, so typing starts in the form rather
        // than on a button.
        stockDetails.requestFocus ();
      }
      
      public void windowClosing (WindowEvent e)
      {
        if (checkModified)
        {
          if (modified ())
          {
            int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
            {
              okayAction ();
            }
            else //  No action so discard unwritten changes.
            {
              try
              {
                // Discarding rolls back the shared connection, so any other uncommitted work on
                // Params.db is lost too.
                Params.db.rollback ();
              }
              catch (SQLException ex) {}  //  Ignore any rollback errors.
              // checkModified is cleared before dispose so that windowClosed, which dispose
              // triggers, skips the save prompt and dialogClosed is not called a second time.
              checkModified = false;
              dialog.dispose ();
              dialogClosed ();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose ();
            dialogClosed ();
          }
        }
      }

      // Also runs when the frame is disposed elsewhere; with checkModified already false it does
      // nothing.
      public void windowClosed (WindowEvent e)
      {
        if (checkModified)
        {
          if (modified ())
          {
            int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
            {
              okayAction ();
            }
            else //  No action so discard unwritten changes.
            {
              try
              {
                Params.db.rollback ();
              }
              catch (SQLException ex) {}
              checkModified = false;
              dialog.dispose ();
              dialogClosed ();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose ();
            dialogClosed ();
          }
        }
      }
    });
    okay.setMnemonic ('O');
    okay.setPreferredSize (new Dimension (80, 25));
    okay.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent ae)
      {
        okayAction ();
      }
    });
    cancel.setMnemonic ('C');
    cancel.setPreferredSize (new Dimension (80, 25));
    cancel.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent ae)
      {
        // This flag is only false once the form has been closed through this path.
        if (checkModified)
        {
          if (modified ())
          {
            int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
            {
              okayAction ();
            }
            else //  No action so discard unwritten changes.
            {
              try
              {
                Params.db.rollback ();
              }
              catch (SQLException ex) {}
              checkModified = false;
              dialog.dispose ();
              dialogClosed ();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose ();
            dialogClosed ();
          }
        }
      }
    });
    JPanel okayPanel = new JPanel ();
    okayPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
    okayPanel.add (okay);
    JPanel cancelPanel = new JPanel ();
    cancelPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
    cancelPanel.add (cancel);
    Box buttonBox = Box.createVerticalBox ();
    buttonBox.add (okayPanel);
    buttonBox.add (Box.createVerticalStrut (2));
    buttonBox.add (cancelPanel);
    JPanel buttonPanel = new JPanel ();
    buttonPanel.setLayout (new BorderLayout ());
    buttonPanel.add (buttonBox, BorderLayout.NORTH);
    JPanel controlPanel = new JPanel ();
    controlPanel.setLayout (new BorderLayout (5, 5));
    controlPanel.add (buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder (new EmptyBorder (5, 5, 5, 5));
    dialog.getContentPane ().add (stockDetails, BorderLayout.CENTER);
    dialog.getContentPane ().add (controlPanel, BorderLayout.EAST);
    // pack must run before the size is read, or the dialog's width and height are still zero.
    dialog.pack ();
    //  Centre the dialog in the main window.
    Point point = Params.frame.getLocation ();
    int frameHeight = Params.frame.getHeight ();
    int frameWidth  = Params.frame.getWidth ();
    int dialogHeight = dialog.getHeight ();
    int dialogWidth  = dialog.getWidth ();
    // Offsets the frame's top-left corner by half the size difference; e.g. an 800x600 frame at
    // (100,50) with a 400x300 dialog gives offsets (200,150) and places the dialog at (300,200).
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate (translateX, translateY);
    dialog.setLocation (point);
  }


  /**  Initialises the stock details form.
   * 
   */
  private void init ()
  {
    stockDetails.init ();
  }


  /**  Checks for unsaved changes.
   * 
   *  @return  A flag indicating unsaved changes.
   */
  private boolean modified ()
  {
    boolean modifiedFlag = false;
    // Only the stock form holds editable fields, so its flag is the whole answer.
    if (stockDetails.modified ()) modifiedFlag = true;
    return modifiedFlag;
  }


  /**  Saves the current stock details into the database.
   * 
   */
  private void okayAction ()
  {
    // On an error the form stays open and shows the message, so the user can correct the entry and
    // retry.
    try
    {
      save ();
      // The mode picks which parent callback runs: an update for an existing item, an insert for a
      // new one.
      if (mode == mode_VIEW) stockSaved ();
      if (mode == mode_ADD)  stockAdded ();
      dialog.dispose ();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog (dialog, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }


  /**  Saves the current stock details into the database.
   * 
   *  @throws Exception  Throws an exception to allow the calling method to
   *                     recover from the error.
   */
  public void actionSave () throws Exception
  {
    // Unlike okayAction, this keeps the form open and passes errors to the caller.
    try
    {
      save ();
      if (mode == mode_VIEW) stockSaved ();
      if (mode == mode_ADD)
      {
        // After the first save of a new item the form switches to view mode, so later saves update
        // the same record and report it through stockSaved using the row number the parent
        // returned here.
        this.rowID = stockAdded ();
        mode = mode_VIEW;
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }
  
  
  /**  Saves the stock item and commits, rolling back on any error.
   *
   *  @throws Exception  Any error raised while saving.
   */
  private void save () throws Exception
  {
    // Any failure rolls back the shared connection, so a half-written item is never left pending
    // for a later commit.
    try
    {
      // stockID is replaced by the ID the form returns, so a new item (ID 0) carries its real ID
      // into the following stockAdded call.
      stockID = stockDetails.save ();
      Params.db.commit ();
    }
    catch (SQLException ex)
    {
      try
      {
        Params.db.rollback ();
      }
      catch (SQLException rb) {}  //  Ignore any rollback errors.
      // SQL errors are rethrown with the SQL state and vendor error code appended to the message,
      // for display in the error dialog.
      throw new Exception (ex.getMessage () + " [" + ex.getSQLState () +
                           "] Database error code:" + ex.getErrorCode ());
    }
    catch (Exception ex)
    {
      try
      {
        Params.db.rollback ();
      }
      catch (SQLException rb) {}  //  Ignore any rollback errors.
      throw ex;
    }
  }


  /**  Notifies the parent object that a stock item has been saved or updated.
   * 
   *  @throws Exception  Throws any error detected by the parent's 
   *                     'stockSaved' method.
   */
  public void stockSaved () throws Exception
  {
    String product       = stockDetails.getProduct ();
    String warehouse     = stockDetails.getWarehouse ();
    String wholeCases    = stockDetails.getWholeCases ();
    String looseBottles  = stockDetails.getLooseBottles ();
    String totalBottles  = stockDetails.getTotalBottles ();
    String wholeCasesTotal   = stockDetails.getWholeCasesTotal ();
    String looseBottlesTotal = stockDetails.getLooseBottlesTotal ();
    String totalBottlesTotal = stockDetails.getTotalBottlesTotal ();
    try
    {
      Class[]  parameterTypes = {Integer.class, Long.class, String.class,
          String.class, String.class, String.class, String.class,
          String.class, String.class, String.class};
      Object[] arguments = {new Integer (rowID), new Long (stockID),
          product, warehouse, wholeCases, looseBottles, totalBottles,
          wholeCasesTotal, looseBottlesTotal, totalBottlesTotal};
      // getMethod matches parameter classes exactly, so the parent must declare a public
      // stockSaved taking (Integer, Long, String x8) with boxed types; a version taking int or
      // long is not found and raises "No stockSaved method found".
      Method stockSavedMethod = parent.getClass ().getMethod ("stockSaved",
                                                          parameterTypes);
      stockSavedMethod.invoke (parent, arguments);
    }
    catch (NoSuchMethodException ex)
    {
      throw new Exception ("No stockSaved method found");
    }
    catch (IllegalAccessException ex)
    {
      throw new Exception ("The stockSaved method could not be accessed");
    }
    catch (InvocationTargetException ex)
    {
      // The parent's own exception is rethrown unwrapped, so callers see its message rather than a
      // reflection wrapper; the cast assumes the cause is an Exception and not an Error.
      throw (Exception) ex.getCause ();
    }
  }


  /**  Notifies the parent object that a stock item has been added.
   * 
   *  @return  The table row returned by the parent.
   *  @throws Exception  Throws any error detected by the parent's 
   *                     'stockAdded' method.
   */
  public int stockAdded () throws Exception
  {
    String product       = stockDetails.getProduct ();
    String warehouse     = stockDetails.getWarehouse ();
    String wholeCases    = stockDetails.getWholeCases ();
    String looseBottles  = stockDetails.getLooseBottles ();
    String totalBottles  = stockDetails.getTotalBottles ();
    String wholeCasesTotal   = stockDetails.getWholeCasesTotal ();
    String looseBottlesTotal = stockDetails.getLooseBottlesTotal ();
    String totalBottlesTotal = stockDetails.getTotalBottlesTotal ();
    try
    {
      Class[]  parameterTypes = {Long.class, String.class, String.class,
                                 String.class, String.class, String.class,
                                 String.class, String.class, String.class};
      Object[] arguments = {new Long (stockID), product, warehouse,
          wholeCases, looseBottles, totalBottles, wholeCasesTotal,
          looseBottlesTotal, totalBottlesTotal};
      // The parent's public stockAdded must take (Long, String x8) and return an Integer row
      // number, since the result is cast to Integer and unboxed.
      Method stockAddedMethod = parent.getClass ().getMethod ("stockAdded",
                                                          parameterTypes);
      // A null return from the parent would fail on unboxing, and any other return type fails the
      // cast.
      Integer rowId = (Integer) stockAddedMethod.invoke (parent, arguments);
      return rowId.intValue ();
    }
    catch (NoSuchMethodException ex)
    {
      throw new Exception ("No stockAdded method found");
    }
    catch (IllegalAccessException ex)
    {
      throw new Exception ("The stockAdded method could not be accessed");
    }
    catch (InvocationTargetException ex)
    {
      throw (Exception) ex.getCause ();
    }
  }
  
  
  /**  Notifies the parent that the Stock Details form is closing. 
   * 
   */
  private void dialogClosed ()
  {
    try
    {
      // getMethod and invoke treat null arrays as no arguments, so the parent needs a public
      // no-argument dialogClosed.
      Class[]  parameterTypes = null;
      Object[] arguments = null;
      Method dialogClosedMethod = parent.getClass ().getMethod ("dialogClosed",
                                                          parameterTypes);
      dialogClosedMethod.invoke (parent, arguments);
    }
    catch (NoSuchMethodException ex)
    {
      // Failures here are only printed, so the form still closes if the parent has no
      // dialogClosed.
      ex.printStackTrace ();
    }
    catch (IllegalAccessException ex)
    {
      ex.printStackTrace ();
    }
    catch (InvocationTargetException ex)
    {
      ex.printStackTrace ();
    }
  }
  
  
  /**  Requests the previous stock record from the parent.
   * 
   *  @throws Exception  Indicates an error, typically because there is no 
   *                     parent previousRecord method.
   */
  public void previousRecord () throws Exception
  {
    try
    {
      // The form passes itself, so the parent can call find on this same instance to show the
      // neighbouring record.
      Class[]  parameterTypes = {StockDetails.class, Integer.class};
      // rowID is the table row of the record currently shown, and the parent counts from it.
      Object[] arguments = {this, new Integer (rowID)};
      Method previousRecordMethod = parent.getClass ().getMethod ("previousRecord",
                                                          parameterTypes);
      previousRecordMethod.invoke (parent, arguments);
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
      throw (Exception) ex.getCause ();
    }
  }
  
  
  /**  Requests the next stock record from the parent.
   * 
   *  @throws Exception  Indicates an error, typically because there is no 
   *                     parent nextRecord method.
   */
  public void nextRecord () throws Exception
  {
    try
    {
      Class[]  parameterTypes = {StockDetails.class, Integer.class};
      Object[] arguments = {this, new Integer (rowID)};
      Method nextRecordMethod = parent.getClass ().getMethod ("nextRecord",
                                                          parameterTypes);
      nextRecordMethod.invoke (parent, arguments);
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
      throw (Exception) ex.getCause ();
    }
  }
}
