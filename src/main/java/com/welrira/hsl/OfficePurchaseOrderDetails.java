/*
 * Shows one office purchase order in its own window, either blank for a new order or loaded for
 * viewing, and reports the outcome to the parent object by looking up public methods on it by name
 * through reflection. Ok, Cancel and the window close box all pass through the same
 * unsaved-changes check in modified(). Saving goes through save(), which commits or rolls back on
 * the shared Params.db connection, and then through officePurchaseOrderSaved or
 * officePurchaseOrderAdded depending on mode. The mode, rowID and officePurchaseOrderID fields
 * carry state between the window's creation, its saves and the parent callbacks, and checkModified
 * keeps the close handling from running twice.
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

/**
 * A class to take care of displaying details of a single office purchase order record in a
 * dialog box and saving them, reporting changes back to the parent.
 */

public class OfficePurchaseOrderDetails
{
  private final static byte mode_ADD=0; 
  private final static byte mode_VIEW=1; 
  private Object parent;  
  private JFrame dialog;  
  private JButton okay=new JButton("Ok");
  private JButton cancel=new JButton("Cancel");
  private OfficePurchaseOrder officePurchaseOrderDetails;
  /**
   * Key returned by the embedded panel's save(); it stays 0 for a new order until its first
   * successful save.
   */
  private long officePurchaseOrderID=0;
  /**
   * Position of the record in the parent's list, passed back in the saved, previous and next
   * callbacks; it is 0 for a new order until actionSave stores the row number the parent's
   * officePurchaseOrderAdded returns.
   */
  private int rowID=0;
  /**
   * Chooses which parent callback a save triggers: mode_ADD calls officePurchaseOrderAdded and
   * mode_VIEW calls officePurchaseOrderSaved.
   */
  private byte mode;
  /**
   * Cleared just before the window is disposed by Cancel, by answering No, or by closing with no
   * changes, so the windowClosed handler that dispose triggers skips its repeat of the save prompt
   * and does not call dialogClosed a second time.
   */
  private boolean checkModified=true;
    
  public OfficePurchaseOrderDetails(Object parent)
  {
    this.parent=parent;   
  }

  /**
   * Builds a fresh window, so a new order starts with no state left over from an earlier view,
   * unless the window of an earlier add is still open, saved or not, which is brought to the front.
   */
  public void add()
  {
    if(dialog!=null && dialog.isDisplayable())
    {
      dialog.toFront();
      return;
    }
    rowID=0;
    officePurchaseOrderID=0;
    mode=mode_ADD;
    checkModified=true;
    createDialog();
    officePurchaseOrderDetails.clear();
    officePurchaseOrderDetails.add();     
    dialog.setVisible(true);
  }

  /**
   * Reuses the existing window if there is one, so moving to another record keeps the same window;
   * the embedded panel loads the record by its key and receives the two enable flags as given.
   */
  public void find(int rowID,long officePurchaseOrderID,boolean enablePrevious,boolean enableNext) throws Exception
  {
    this.rowID=rowID;
    this.officePurchaseOrderID=officePurchaseOrderID;
    mode=mode_VIEW;
    
    if(dialog==null)
      createDialog(); 
    
    officePurchaseOrderDetails.find(this.officePurchaseOrderID,enablePrevious,enableNext);
    
    dialog.setVisible(true);
  }  

  private void createDialog()
  {
    dialog=new JFrame("Office Purchase Order Details");
    dialog.setIconImage(Images.iconImage);
    // The close box does nothing by itself; the windowClosing handler below decides whether to
    // save, discard or close.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // The order panel receives this object and the window, and is rebuilt with every new window,
    // so the add path starts from a fresh panel.
    officePurchaseOrderDetails=new OfficePurchaseOrder(this,dialog,true);
    init();
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        officePurchaseOrderDetails.requestFocus();
      }
      
      // Yes hands over to okayAction, which disposes the window only if the save and the parent
      // callback succeed; on failure the error is shown and the window stays open. No rolls back
      // any uncommitted work on the shared connection, ignoring a failed rollback, before closing.
      public void windowClosing(WindowEvent e)
      {
        if(checkModified)
        {
          if(modified())
          {
            int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            if(option==JOptionPane.YES_OPTION)
            {
              okayAction();
            }  
            else
            {  
              try
              {
                Params.db.rollback();
              }
              catch(SQLException se)
              {
              }  
              checkModified=false;
              dialog.dispose();
              dialogClosed();    
            }
          }
          else
          {
            checkModified=false;
            dialog.dispose();
            dialogClosed();    
          }
        }  
      }  

      // Runs after any dispose, including the one in okayAction, which leaves checkModified true;
      // in that case the same check repeats here, and when modified() reports no changes this is
      // where dialogClosed is sent to the parent.
      public void windowClosed(WindowEvent e)
      {
        if(checkModified)
        {
          if(modified())
          {
            int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            if(option==JOptionPane.YES_OPTION)
            {
              okayAction();
            }  
            else
            {  
              try
              {
                Params.db.rollback();
              }
              catch(SQLException se)
              {
              }  
              checkModified=false;
              dialog.dispose();
              dialogClosed();    
            }
          }
          else
          {
            checkModified=false;  
            dialog.dispose();
            dialogClosed();    
          }  
        }  
      }  
    }
    );  

    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80,25));
    okay.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          okayAction();
        }  
      }
    );  

    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80,25));
    cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Cancel follows the same save, discard or close rules as the close box.
          if(checkModified)
          {
            if(modified())
            {
              int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
              if(option==JOptionPane.YES_OPTION)
              {
                okayAction();
              }  
              else
              {  
                try
                {
                  Params.db.rollback();
                }
                catch(SQLException se)
                {
                }  
                checkModified=false;
                dialog.dispose();
                dialogClosed();    
              }
            }
            else
            {
              checkModified=false;
              dialog.dispose();
              dialogClosed();    
            }
          }  
        }  
      }
    );  

    JPanel okayPanel=new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    okayPanel.add(okay);

    JPanel cancelPanel=new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    cancelPanel.add(cancel);

    Box buttonBox=Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);

    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox,BorderLayout.NORTH);

    JPanel controlPanel=new JPanel();
    controlPanel.setLayout(new BorderLayout(5,5));
    controlPanel.add(buttonPanel,BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));

    dialog.getContentPane().add(officePurchaseOrderDetails,BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
    dialog.pack();

    // Centres the window over the main frame: with the frame at (100,50) sized 800x600 and the
    // window 400x300, the offsets are 400-200=200 and 300-150=150, placing it at (300,200); odd
    // sizes lose half a pixel to integer division.
    Point point=Params.frame.getLocation();
    int frameHeight=Params.frame.getHeight();
    int frameWidth=Params.frame.getWidth();
    int dialogHeight=dialog.getHeight();
    int dialogWidth=dialog.getWidth();
    int translateX=(frameWidth/2)-(dialogWidth/2);
    int translateY=(frameHeight/2)-(dialogHeight/2);
    
    point.translate(translateX,translateY);
    dialog.setLocation(point);
  }  

  private void init()
  {
    officePurchaseOrderDetails.init();
  }  
  
  /**
   * Changes are tracked only by the embedded order panel.
   */
  private boolean modified()
  {
    boolean modifiedFlag=false;

    if(officePurchaseOrderDetails.modified())
      modifiedFlag=true;
 
    return modifiedFlag; 
  } 
    
  /**
   * Disposes only after saving and notifying the parent both succeed; any failure, including one
   * thrown by the parent's callback after the commit, is shown in a message and leaves the window
   * open.
   */
  private void okayAction()
  {
    try
    {
      save();
         
      if(mode==mode_VIEW)
        officePurchaseOrderSaved();
    
      if(mode==mode_ADD)
        officePurchaseOrderAdded(); 
    
      dialog.dispose();
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }  
  }  

  /**
   * Saves without closing the window. After the first save of a new order it keeps the row number
   * the parent returns and switches to view mode, so later saves from the same window call
   * officePurchaseOrderSaved instead of adding the order again. Errors go to the caller rather
   * than to a message box.
   */
  public void actionSave() throws Exception
  {
    try
    {
      save();
         
      if(mode==mode_VIEW)
        officePurchaseOrderSaved();
    
      if(mode==mode_ADD)
      {
        rowID=officePurchaseOrderAdded(); 
        mode=mode_VIEW;
      }
    }
    catch(Exception ex)
    {
      throw ex;
    }  
  }
  
  /**
   * The panel's save must return the order's key before the commit, and officePurchaseOrderID is
   * replaced only if it does; if either step fails the shared connection is rolled back, ignoring
   * a failed rollback. SQL errors are rethrown with the SQL state and vendor error code appended
   * to the message.
   */
  private void save() throws Exception
  {
    try
    {
      officePurchaseOrderID=officePurchaseOrderDetails.save();
      Params.db.commit();
    }
    catch(SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch(SQLException se)
      {
      }  
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }
    catch(Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch(SQLException se)
      {
      }  
      throw ex;
    }
  }
  
  /**
   * Sends the row number, the key and six displayed values to the parent's
   * officePurchaseOrderSaved. getMethod matches only a public method whose parameters are exactly
   * these wrapper types, so a parent method declared with int, long or boolean is not found and
   * the caller gets the "No officePurchaseOrderSaved method found" error.
   */
  public void officePurchaseOrderSaved() throws Exception
  {
    String officePurchaseOrderNumber=officePurchaseOrderDetails.getPurchaseOrderNumber();
    String placedDate=officePurchaseOrderDetails.getPlacedDate();
    String supplier=officePurchaseOrderDetails.getSupplier();
    String deliveryLocation=officePurchaseOrderDetails.getDeliveryLocation();
    String department=officePurchaseOrderDetails.getDepartment();
    boolean invoiced=officePurchaseOrderDetails.getInvoiced();
    
    try  
    {
      Class[] parameterTypes={Integer.class,Long.class,String.class,String.class,String.class,String.class,String.class,Boolean.class};
      Object[] arguments={new Integer(rowID),new Long(officePurchaseOrderID),officePurchaseOrderNumber,placedDate,supplier,deliveryLocation,department,new Boolean(invoiced)};
      Method officePurchaseOrderSavedMethod=parent.getClass().getMethod("officePurchaseOrderSaved",parameterTypes);
      officePurchaseOrderSavedMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException nsme)
    {
      throw new Exception("No officePurchaseOrderSaved method found");      
    }
    catch(IllegalAccessException iae)
    {
      throw new Exception("The officePurchaseOrderSaved method could not be accessed");
    }  
    catch(InvocationTargetException ite)
    {
      // An exception thrown inside the parent's method reaches the caller as itself rather than
      // wrapped.
      throw (Exception)ite.getCause();
    }  
  }
  
  /**
   * Uses the same lookup as officePurchaseOrderSaved but without the row number; the parent's
   * method must return an Integer, which becomes the new order's row number.
   */
  public int officePurchaseOrderAdded() throws Exception
  {
    String officePurchaseOrderNumber=officePurchaseOrderDetails.getPurchaseOrderNumber();
    String placedDate=officePurchaseOrderDetails.getPlacedDate();
    String supplier=officePurchaseOrderDetails.getSupplier();
    String deliveryLocation=officePurchaseOrderDetails.getDeliveryLocation();
    String department=officePurchaseOrderDetails.getDepartment();
    boolean invoiced=officePurchaseOrderDetails.getInvoiced();
    
    try
    {
      Class[] parameterTypes={Long.class,String.class,String.class,String.class,String.class,String.class,Boolean.class};
      Object[] arguments={new Long(officePurchaseOrderID),officePurchaseOrderNumber,placedDate,supplier,deliveryLocation,department,new Boolean(invoiced)};
      Method officePurchaseOrderAddedMethod=parent.getClass().getMethod("officePurchaseOrderAdded",parameterTypes);
      Integer rowId=(Integer)officePurchaseOrderAddedMethod.invoke(parent,arguments);
      return(rowId.intValue());
    }
    catch(NoSuchMethodException nsme)
    {
      throw new Exception("No officePurchaseOrderAdded method found");      
    }
    catch(IllegalAccessException iae)
    {
      throw new Exception("The officePurchaseOrderAdded method could not be accessed");
    }
    catch(InvocationTargetException ite)
    {
      throw (Exception)ite.getCause();
    }  
  }

  /**
   * Null types and arguments look up and call a public no-argument dialogClosed; lookup or call
   * failures are only printed and do not propagate to the close handlers.
   */
  private void dialogClosed()
  {
    try
    {
      Class[] parameterTypes=null;
      Object[] arguments=null;
      Method dialogClosedMethod=parent.getClass().getMethod("dialogClosed",parameterTypes);
      dialogClosedMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException nsme)
    {
      nsme.printStackTrace();
    }
    catch(IllegalAccessException iae)
    {
      iae.printStackTrace();
    }
    catch(InvocationTargetException ite)
    {
      ite.printStackTrace();
    }
  }  
  
  /**
   * Passes this object and the current rowID to the parent's previousRecord; reflection failures
   * propagate unchanged, and an exception inside the parent's method is rethrown as its cause.
   */
  public void previousRecord() throws Exception
  {
    try
    {
      Class[] parameterTypes={OfficePurchaseOrderDetails.class,Integer.class};
      Object[] arguments={this,new Integer(rowID)};
      Method previousRecordMethod=parent.getClass().getMethod("previousRecord",parameterTypes);
      previousRecordMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException nsme)
    {
      throw nsme;
    }
    catch(IllegalAccessException iae)
    {
      throw iae;
    }
    catch(InvocationTargetException ite)
    {
      throw (Exception)ite.getCause();
    }
  }  

  /**
   * Same as previousRecord, but calls the parent's nextRecord.
   */
  public void nextRecord() throws Exception
  {
    try
    {
      Class[] parameterTypes={OfficePurchaseOrderDetails.class,Integer.class};
      Object[] arguments={this,new Integer(rowID)};
      Method nextRecordMethod=parent.getClass().getMethod("nextRecord",parameterTypes);
      nextRecordMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException nsme)
    {
      throw nsme;
    }
    catch(IllegalAccessException iae)
    {
      throw iae;
    }
    catch(InvocationTargetException ite)
    {
      throw (Exception)ite.getCause();
    }
  }  
}
