/*
 * Hosts a complaint editor in its own window, either adding a new complaint or showing an existing
 * one, and reports results back to an untyped parent by calling public methods looked up on it
 * through reflection. add() or find() builds or reuses the frame, fills the embedded Complaint
 * panel and shows it. Ok saves through the panel, commits on the shared Params.db connection, then
 * calls the parent's complaintAdded or complaintSaved according to the mode. Closing or cancelling
 * asks whether to save when the panel reports changes; otherwise it rolls back, disposes the
 * window and notifies the parent through dialogClosed.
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

public class ComplaintDetails
{
    /**
     * The mode decides which parent callback follows a save: ADD reports through complaintAdded
     * and VIEW through complaintSaved.
     */
    private final static byte mode_ADD = 0;
    private final static byte mode_VIEW = 1;

    /**
     * Receiver of every reflective callback; its class must declare matching public methods, which
     * are found by exact name and wrapper parameter types.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private Complaint complaintDetails;
    /**
     * Key returned by the panel's save; it stays 0 for a new complaint until the first save
     * succeeds.
     */
    private long complaintID = 0;
    /**
     * Row supplied by the caller of find, or returned by the parent's complaintAdded; it is passed
     * back in complaintSaved and in record navigation.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * While true, closing or cancelling checks for unsaved changes; the discard paths clear it
     * just before dispose, so the windowClosed event that dispose raises skips the prompt.
     */
    private boolean checkModified = true;

    public ComplaintDetails(Object parent)
    {
        this.parent = parent;
    }

    /**
     * Resets the key, row and mode, then always builds a new frame and panel, so each add starts
     * from a fresh window.
     */
    public void add()
    {
        rowID = 0;
        complaintID = 0;
        mode = mode_ADD;
        checkModified = true;

        createDialog();
        complaintDetails.clear();
        complaintDetails.add();
        dialog.setVisible(true);
    }

    /**
     * Unlike add, this reuses an existing frame, so repeated calls load another record into the
     * same window; the enable flags are passed to the panel along with the key.
     */
    public void find(int rowID, long complaintID,
                     boolean enablePrevious, boolean enableNext)
        throws Exception
    {
        this.rowID = rowID;
        this.complaintID = complaintID;
        mode = mode_VIEW;

        if(dialog == null)
            createDialog();
        complaintDetails.find(this.complaintID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }

    /**
     * Builds the frame, its Complaint panel and the Ok/Cancel column, wires the close handling and
     * centres the window over Params.frame.
     */
    private void createDialog()
    {
       dialog = new JFrame("Complaint Details");
       dialog.setIconImage(Images.iconImage);
       // Closing does nothing by itself, so the window listener alone decides whether the window
       // goes away.
       dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
       complaintDetails = new Complaint(this,dialog,true);
       init();

       // windowClosing and windowClosed run the same logic: unsaved changes raise a Yes/No save
       // question, where Yes saves through okayAction and No rolls back the shared connection and
       // disposes; with no changes the window is disposed and the parent is told.
       dialog.addWindowListener(new WindowAdapter()
       {
           public void windowOpened(WindowEvent e)
           {
               complaintDetails.requestFocus();
           }

           public void windowClosing(WindowEvent e)
           {
               if(checkModified)
               {
                    if(modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made",
                                                                   "Save Changes",JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try
                            {
                                // A failing rollback is ignored so that the window still closes.
                                Params.db.rollback();
                            }
                           catch(SQLException ex)
                           {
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

           public void windowClosed(WindowEvent e)
           {
               // After a save through okayAction the flag is still true, so this handler checks
               // modified() again once the window has been disposed.
               if(checkModified)
               {
                    if(modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made",
                                                                   "Save Changes",JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try
                            {
                                Params.db.rollback();
                            }
                           catch(SQLException ex)
                           {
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

     // Alt+O triggers Ok; both buttons share an 80x25 preferred size so they line up in the
     // column.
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
            // Cancel follows the same save-or-discard decision as closing the window.
            if(checkModified)
            {
                 if(modified())
                 {
                      int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made",
                                                                 "Save Changes",JOptionPane.YES_NO_OPTION,
                                                                 JOptionPane.QUESTION_MESSAGE);
                     if (option == JOptionPane.YES_OPTION)
                         okayAction();
                     else
                     {
                         try
                         {
                             Params.db.rollback();
                         }
                        catch(SQLException ex)
                        {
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

    // Each button sits in its own centred FlowLayout panel; they are stacked with a 2 pixel gap
    // and pinned to the top of the east-side control panel so they do not stretch.
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    okayPanel.add(okay);
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    cancelPanel.add(cancel);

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
    dialog.getContentPane().add(complaintDetails,BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
    // pack must run before the size is read, because the centring below uses the packed width and
    // height.
    dialog.pack();
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Offsets that centre the dialog over the main frame: an 800x600 frame at (100,50) with a
    // 400x300 dialog gives offsets 200 and 150, placing the dialog at (300,200); a dialog larger
    // than the frame gets negative offsets.
    int translateX = (frameWidth/2) - (dialogWidth/2);
    int translateY = (frameHeight/2) - (dialogHeight/2);
    point.translate(translateX,translateY);
    dialog.setLocation(point);
  }

   private void init()
   {
       complaintDetails.init();
   }

   /**
    * Reports only the panel's own change state.
    */
   private boolean modified()
   {
       boolean modifiedFlag = false;

       if(complaintDetails.modified())
            modifiedFlag = true;

       return modifiedFlag;
   }

   /**
    * Saves, notifies the parent according to the mode, then disposes; any failure from the save or
    * the callback is shown in an error box and the window stays open, with the commit already done
    * if only the callback failed.
    */
   private void okayAction()
   {
       try
       {
           save();
           if(mode == mode_VIEW)
                complaintSaved();
           if(mode == mode_ADD)
                complaintAdded();
           dialog.dispose();
       }
       catch(Exception ex)
       {
            JOptionPane.showMessageDialog(dialog,ex.getMessage(),
                                          "Error",JOptionPane.ERROR_MESSAGE);
       }
    }

   /**
    * Saves without closing. In ADD mode the row returned by the parent is kept and the mode
    * switches to VIEW, so a later save reports through complaintSaved instead of adding the
    * complaint again. Errors reach the caller unchanged.
    */
   public void actionSave() throws Exception
   {
       try
       {
           save();
           if(mode == mode_VIEW)
                complaintSaved();
           if(mode == mode_ADD)
           {
                rowID = complaintAdded();
                mode = mode_VIEW;
           }
       }
       catch(Exception ex)
       {
            throw ex;
       }
   }

    /**
     * Commits the shared Params.db connection only after the panel's save returns the complaint
     * key; on any failure it rolls back, ignoring a rollback error so that the original failure is
     * what surfaces.
     */
    private void save() throws Exception
    {
        try
        {
            complaintID = complaintDetails.save();
            Params.db.commit();
        }
        catch(SQLException ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch(SQLException e)
            {
            }
            // SQL errors are rewrapped with their SQL state and vendor error code appended to the
            // message.
            throw new Exception(ex.getMessage()+ " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch(SQLException e)
            {
            }
            throw ex;
        }
   }

    /**
     * Reads the current field values from the panel and passes them, with the row and key, to the
     * parent's public complaintSaved(Integer, Long, String, String, String, Boolean, Boolean,
     * Boolean); getMethod needs these exact wrapper types, so a parent method declared with int,
     * long or boolean parameters is not found.
     */
    public void complaintSaved() throws Exception
    {
        String complaintNumber = complaintDetails.getComplaintNumber();
        String complaintDate = complaintDetails.getComplaintDate();
        String customer = complaintDetails.getCustomer();
        boolean operations = complaintDetails.getOperations();
        boolean accounts = complaintDetails.getAccounts();
        boolean closed = complaintDetails.getClosed();

        try
        {
            Class[] parameterTypes = new Class[8];
            parameterTypes[0] = Integer.class;
            parameterTypes[1] = Long.class;
            parameterTypes[2] = String.class;
            parameterTypes[3] = String.class;
            parameterTypes[4] = String.class;
            parameterTypes[5] = Boolean.class;
            parameterTypes[6] = Boolean.class;
            parameterTypes[7] = Boolean.class;
            Object[] arguments = { new Integer(rowID),new Long(complaintID),complaintNumber,complaintDate,
                                   customer,new Boolean(operations),new Boolean(accounts),new Boolean(closed)};
            Method complaintSavedMethod = parent.getClass().getMethod("complaintSaved", parameterTypes);
            complaintSavedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException ex)
        {
            throw new Exception("No complaintSaved method found");
        }
        catch(IllegalAccessException ex)
        {
            throw new Exception("The complaintSaved method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            // Exceptions thrown inside the parent's method are unwrapped and rethrown as
            // themselves.
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Works like complaintSaved but sends no row, because a new complaint has none yet; the
     * parent's method must return an Integer, which is taken as the new row.
     */
    public int complaintAdded() throws Exception
    {
        String complaintNumber = complaintDetails.getComplaintNumber();
        String complaintDate = complaintDetails.getComplaintDate();
        String customer = complaintDetails.getCustomer();
        boolean operations = complaintDetails.getOperations();
        boolean accounts = complaintDetails.getAccounts();
        boolean closed = complaintDetails.getClosed();

        try
        {
            Class[] parameterTypes = new Class[7];
            parameterTypes[0] = Long.class;
            parameterTypes[1] = String.class;
            parameterTypes[2] = String.class;
            parameterTypes[3] = String.class;
            parameterTypes[4] = Boolean.class;
            parameterTypes[5] = Boolean.class;
            parameterTypes[6] = Boolean.class;
            Object[] arguments = { new Long(complaintID),complaintNumber,complaintDate,customer,
                                   new Boolean(operations),new Boolean(accounts),new Boolean(closed)};
            Method complaintAddedMethod = parent.getClass().getMethod("complaintAdded", parameterTypes);
            Integer rowId = (Integer)complaintAddedMethod.invoke(parent, arguments);
            return rowId;
        }
        catch(NoSuchMethodException ex)
        {
            throw new Exception("No complaintAdded method found");
        }
        catch(IllegalAccessException ex)
        {
            throw new Exception("The complaintAdded method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Calls the parent's public no-argument dialogClosed; getMethod treats the null parameter-type
     * array as an empty one. Lookup and invocation failures are only printed, so closing never
     * fails on them.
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
        catch(NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        catch(IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the parent to move to the previous record, handing it this instance and the current
     * row; the parent's method must accept (ComplaintDetails, Integer). Lookup errors propagate as
     * they are, while exceptions from the parent are unwrapped.
     */
    public void previousRecord() throws Exception
    {
        try
        {
            Class[] parameterTypes = new Class[2];
            parameterTypes[0] = ComplaintDetails.class;
            parameterTypes[1] = Integer.class;
            Object[] arguments = { this,new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException ex)
        {
            throw ex;
        }
        catch(IllegalAccessException ex)
        {
            throw ex;
        }
        catch(InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Mirror of previousRecord that calls the parent's nextRecord with the same two arguments.
     */
    public void nextRecord() throws Exception
    {
        try
        {
            Class[] parameterTypes = new Class[2];
            parameterTypes[0] = ComplaintDetails.class;
            parameterTypes[1] = Integer.class;
            Object[] arguments = { this,new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException ex)
        {
            throw ex;
        }
        catch(IllegalAccessException ex)
        {
            throw ex;
        }
        catch(InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }
}
