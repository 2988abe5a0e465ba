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

public class POSKitDetails
{
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    
    // The parent object.
    private Object parent;
    
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    
    private POSKit posKitDetails;
    
    // The POS kit ID.
    private long posKitID = 0;
    
    // The same row ID.
    private int rowID = 0;
    
    // Whether adding or viewing.
    private byte mode;
    
    /**
     * Guards the close paths: once cleared, the close and cancel handlers do nothing, so a dispose
     * that fires windowClosed after a handled close does not ask again.
     */
    private boolean checkModified = true;

    /**
     * The constructor.
     * 
     * @param parent the parent object.
     */
    public POSKitDetails(Object parent)
    {
        // Store the type of parent.
        this.parent = parent;
    }

    /**
     * Open the dialog to add a new POS kit
     */
    public void add()
    {
        // Not valid.
        rowID = 0;
        // Zero marks a kit with no stored row yet; save fills posKitID with the ID the save
        // returns.
        posKitID = 0;
        
        // Set the mode.
        mode = mode_ADD;
        
        // Display the dialog.
        createDialog();

        // createDialog is called on every add, building a new frame and POSKit each time, while
        // find reuses an existing frame.
        posKitDetails.clear();
        posKitDetails.add();
        dialog.setVisible(true);
    }
    
    /**
     * Come here if viewing an existing POS kit.
     * 
     * @param rowID the row ID of the POS kit to open.
     * @param posKitID the ID of the POS kit to open.
     * @param enablePrevious whether to enable the previous button.
     * @param enableNext whether to enable the next button.
     */
    public void find(int rowID, long posKitID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        // Set the row and POS kit ID.
        this.rowID = rowID;
        this.posKitID = posKitID;

        // Set the mode.
        mode = mode_VIEW;
        
        if (dialog == null)
            createDialog();

        posKitDetails.find(this.posKitID, enablePrevious, enableNext);
        
        // Display the dialog.
        dialog.setVisible(true);
    }

    /**
     * Create the dialog.
     */
    private void createDialog()
    {
        dialog = new JFrame("POS Kit Details");
        dialog.setIconImage(Images.iconImage);

        // Closing is left to windowClosing so unsaved changes can be offered for saving or rolled
        // back first.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        posKitDetails = new POSKit(this, dialog, true);
        init();
        
        dialog.addWindowListener(new WindowAdapter() 
        {
            public void windowOpened(WindowEvent e)
            {
                posKitDetails.requestFocus();
            }

            public void windowClosing(WindowEvent e)
            {
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(
                                        dialog,
                                        "Do you want to save the changes made",
                                        "Save Changes",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                                        
                        // The user wishes to save the entered data before closing.
                        if (option == JOptionPane.YES_OPTION)
                        {
                            // Go save out the data.
                            okayAction();
                        }   
                            
                        // The user doesn't wish to save the entered data before closing.
                        else   
                        {
                            try 
                            {
                                // Choosing not to save rolls back any uncommitted database work
                                // before the window is disposed.
                                Params.db.rollback();
                            } 
                            catch(SQLException ex) 
                            {
                                // A failed rollback is ignored.
                            }
                            
                            checkModified = false;
                            dialog.dispose();
                            dialogClosed();
                        }
                    }
                    else
                    {
                        // Nothing has changed, so just close.
                        checkModified = false;
                        dialog.dispose();
                        dialogClosed();
                    }
                }
            }

            // Reached after dispose; with checkModified already cleared by the paths above, this
            // repeats the prompt only when the frame was disposed some other way, such as by
            // okayAction.
            public void windowClosed(WindowEvent e)
            {
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(
                                        dialog,
                                        "Do you want to save the changes made",
                                        "Save Changes",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                                        
                        // The user wishes to save the entered data before closing.
                        if (option == JOptionPane.YES_OPTION)
                        {
                            // Go save out the data.
                            okayAction();
                        }   
                            
                        // The user doesn't wish to save the entered data before closing.
                        else   
                        {
                            try 
                            {
                                Params.db.rollback();
                            } 
                            catch(SQLException ex) 
                            {
                                // A failed rollback is ignored.
                            }
                            
                            checkModified = false;
                            dialog.dispose();
                            dialogClosed();
                        }
                    }
                    else
                    {
                        // Nothing has changed, so just close.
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
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(
                                dialog,
                                "Do you want to save the changes made",
                                "Save Changes",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                                
                        // The user wishes to save the entered data before closing.
                        if (option == JOptionPane.YES_OPTION)
                        {
                            // Go save out the data.
                            okayAction();
                        }   
                            
                        // The user doesn't wish to save the entered data before closing.
                        else   
                        {
                            try 
                            {
                                Params.db.rollback();
                            } 
                            catch(SQLException ex2) 
                            {
                                // A failed rollback is ignored.
                            }
                            
                            checkModified = false;
                            dialog.dispose();
                            dialogClosed();
                        }
                    }
                    else
                    {
                        // Nothing has changed, so just close.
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
        
        dialog.getContentPane().add(posKitDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centre the dialog over the main frame.
        Point point = Params.frame.getLocation();

        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        
        int translateX = (frameWidth/2 - dialogWidth/2); 
        int translateY = (frameHeight/2 - dialogHeight/2); 
        
        point.translate(translateX, translateY);
        
        dialog.setLocation(point);    
    }

    /**
     * Pass initialisation messages on.
     */
    private void init()
    {
        posKitDetails.init();
    }
    
    /**
     * To return whether the dialog's data has been modified.
     */
    private boolean modified()
    {
        boolean modifiedFlag = false;
        
        // Check the details.
        if (posKitDetails.modified())
            modifiedFlag = true;
            
        return modifiedFlag;
    }
    
    /**
     * The okay button has been pressed. Save the details and dispose the dialog. 
     */
    private void okayAction()
    {
        try
        {
            save();

            // The mode is checked before the parent call. Only actionSave switches mode after an
            // add, so a second OK here after an add would call posKitAdded again.
            if (mode == mode_VIEW)
                posKitSaved();

            if (mode == mode_ADD)
                posKitAdded();

            dialog.dispose();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Perform a save without quitting the dialog.
     */
    public void actionSave() throws Exception
    {
        try
        {
            save();

            // Pass the data to the calling application.
            if (mode == mode_VIEW)
                posKitSaved();

            if (mode == mode_ADD)
            {
                // The parent's returned row ID is kept, and mode switches to view, so a later save
                // updates this kit instead of adding another.
                rowID = posKitAdded();

                // The POS kit now exists, so switch to viewing it.
                mode = mode_VIEW;
            }
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Save the changes a user has made to the POS kit.
     */
    private void save() throws Exception
    {
        // The kit save and commit form one unit: any failure rolls back, so a partial save is not
        // left pending on the shared connection.
        try
        {
            // Do the save.
            posKitID = posKitDetails.save();
        
            // Commit the save.
            Params.db.commit();
        }
        catch(SQLException ex)
        {
            try 
            {
                Params.db.rollback();
            } 
            catch(SQLException ex2) 
            {
                // A failed rollback is ignored.
            }

            // SQL errors are rewrapped with the SQL state and vendor code in the message shown to
            // the user.
            throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try 
            {
                Params.db.rollback();
            } 
            catch(SQLException ex2) 
            {
                // A failed rollback is ignored.
            }

            throw ex;
        }
    }

    /**
     * Pass a saved existing POS kit back to the calling application.
     */
    public void posKitSaved() throws Exception
    {
        // The details to pass back.
        String brand = posKitDetails.getBrand();
        String name = posKitDetails.getName();
        String kitCode = posKitDetails.getKitCode();
        String salesRep = posKitDetails.getSalesRep();
        String totalPrice = posKitDetails.getTotalPrice();
        boolean active = posKitDetails.getActive();
        
        try
        {
            // The parent must declare a public posKitSaved with exactly these boxed types in this
            // order, or getMethod fails.
            Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, Boolean.class};
            Object[] arguments = {new Integer(rowID), new Long(posKitID), brand, name, kitCode, salesRep, totalPrice, new Boolean(active)};
            Method posKitSavedMethod = parent.getClass().getMethod("posKitSaved", parameterTypes);
            posKitSavedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No posKitSaved method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The posKitSaved method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Pass a new POS kit the user has added back to the calling application.
     */
    public int posKitAdded() throws Exception
    {
        int rowId;
        
        // The details to pass back.
        String brand = posKitDetails.getBrand();
        String name = posKitDetails.getName();
        String kitCode = posKitDetails.getKitCode();
        String salesRep = posKitDetails.getSalesRep();
        String totalPrice = posKitDetails.getTotalPrice();
        boolean active = posKitDetails.getActive();
        
        try
        {
            Class[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class, String.class, Boolean.class};
            Object[] arguments = {new Long(posKitID), brand, name, kitCode, salesRep, totalPrice, new Boolean(active)};
            Method posKitAddedMethod = parent.getClass().getMethod("posKitAdded", parameterTypes);
            // The parent's posKitAdded must return an Integer row ID; a null return would throw on
            // unboxing.
            rowId = ((Integer)posKitAddedMethod.invoke(parent, arguments)).intValue();
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No posKitAdded method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The posKitAdded method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
        
        return rowId;
    }


    /**
     * Pass a dialog closed message back to the calling application.
     */
    private void dialogClosed()
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // A null parameter type list finds the public no-argument dialogClosed. Failures are
            // only printed, so closing goes ahead even when the parent has no such method.
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The previous button has been pushed. Let the parent pick it up.
     */
    public void previousRecord() throws Exception
    {
        try
        {
            // The parent receives this object and the current row ID, so it can load the
            // neighbouring kit back into this dialog through find.
            Class[] parameterTypes = {POSKitDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            // Reflection failures are rethrown as they are, unlike the save callbacks, which
            // replace them with a message.
            throw e;
        }
        catch(IllegalAccessException e)
        {
            throw e;
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * The next button has been pushed. Let the parent pick it up.
     */
    public void nextRecord() throws Exception
    {
        try
        {
            Class[] parameterTypes = {POSKitDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw e;
        }
        catch(IllegalAccessException e)
        {
            throw e;
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }
}
