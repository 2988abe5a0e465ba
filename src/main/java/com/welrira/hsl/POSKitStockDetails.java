/*
 * A Swing window that wraps a POSKitStockItem editing panel with Ok and Cancel buttons, used
 * either to add a new POS kit stock record or to view and edit an existing one. Saving goes
 * through the panel and is then committed on Params.db. Discarding changes rolls the database
 * back. The window reports back to its parent object only through reflection, by looking up public
 * methods by name on the parent's runtime class: posKitStockSaved, posKitStockAdded, dialogClosed,
 * previousRecord and nextRecord. The fields rowID, posKitStockID, mode and checkModified are
 * shared by every path and decide which callback runs and whether a close prompts.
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

public class POSKitStockDetails
{
    /**
     * Add mode: a save reports to the parent through posKitStockAdded.
     */
    private final static byte mode_ADD = 0;
    /**
     * View mode: a save reports to the parent through posKitStockSaved.
     */
    private final static byte mode_VIEW = 1;

    /**
     * Any object. It receives callbacks only by reflection, so it needs public methods with the
     * exact names and boxed parameter types used below.
     */
    private Object parent;

    private JFrame dialog;

    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");

    /**
     * Editing panel that holds the fields, tracks modification and performs the database save.
     */
    private POSKitStockItem posKitStockDetails;
    /**
     * Database key of the record. It is 0 in add mode until save() replaces it with the value
     * returned by the panel's save.
     */
    private long posKitStockID = 0;
    /**
     * Row index in the parent's view, passed to the callbacks. In add mode it is 0 until
     * actionSave stores the index returned by posKitStockAdded.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * Guards the close paths so the save prompt runs once. It is cleared before dispose so the
     * windowClosed event that dispose fires skips the prompt.
     */
    private boolean checkModified = true;
    
    public POSKitStockDetails(Object parent)
    {
        this.parent = parent;
    }

    /**
     * Always builds a new window, resets both ids, then clears the panel and puts it into its add
     * state before showing it.
     */
    public void add()
    {
        this.rowID = 0;
        this.posKitStockID = 0;
        this.mode = mode_ADD;
                    
        createDialog();
        
        posKitStockDetails.clear();
        posKitStockDetails.add();

        dialog.setVisible(true);
    }

    /**
     * Reuses the window if one exists, then has the panel load the record by id and passes on the
     * two enable flags. Any exception from the panel's find propagates before the window is shown.
     */
    public void find(int rowID, long posKitStockID, boolean enablePrevious,
        boolean enableNext) throws Exception
    {
        this.rowID = rowID;
        this.posKitStockID = posKitStockID;
        this.mode = mode_VIEW;
        
        if (dialog == null)
            createDialog();
            
        posKitStockDetails.find(this.posKitStockID, enablePrevious, enableNext);
        
        dialog.setVisible(true);
    }
    
    private void createDialog()
    {
        dialog = new JFrame("POS Kit Stock Details");
        dialog.setIconImage(Images.iconImage);
        
        // Closing is left to the windowClosing handler, so it can prompt, save or discard instead
        // of Swing simply hiding the frame.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        // The panel receives this controller and the frame.
        posKitStockDetails = new POSKitStockItem(this, dialog, true);
        init();
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                posKitStockDetails.requestFocus();
            }
            
            public void windowClosing(WindowEvent e)
            {
                // If the panel has changes, the user is asked whether to save. Yes goes through
                // okayAction, which disposes the window only if the save succeeds. No rolls back,
                // disposes and notifies the parent.
                if (checkModified)
                {   
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,
                            "Do you want to save the changes made", "Save Changes",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try
                            {
                                // A failed rollback is ignored so the window still closes.
                                Params.db.rollback();
                            }
                            catch (SQLException ex){}
                            
                            // Cleared before dispose so the windowClosed handler, triggered by
                            // dispose, does nothing.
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

            // Same logic as windowClosing. It runs when the window closes while checkModified is
            // still true, as after okayAction disposes it.
            public void windowClosed(WindowEvent e)
            {
                if (checkModified)
                {   
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,
                            "Do you want to save the changes made", "Save Changes",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try
                            {
                                Params.db.rollback();
                            }
                            catch (SQLException ex){}
                            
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
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener()
        {
            // Ok saves straight away with no prompt.
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });
        
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel follows the same prompt, rollback and notify sequence as closing the
                // window.
                if (checkModified)
                {   
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,
                            "Do you want to save the changes made", "Save Changes",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try
                            {
                                Params.db.rollback();
                            }
                            catch (SQLException ex){}
                            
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
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);

        // Stacks Ok above Cancel with a 2 pixel gap. The box sits at the top of the east-side
        // control panel.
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

        dialog.getContentPane().add(posKitStockDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        // Packs first so the size read below is the final laid-out size used for centering.
        dialog.pack();
        
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Offsets that center the window over the main frame. For example, with an 800x600 frame
        // and a 400x300 window, the shift is (200, 150) from the frame's top-left corner.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init()
    {
       posKitStockDetails.init();
    }

    /**
     * Reports the panel's own modification state.
     */
    private boolean modified()
    {
        boolean modifiedFlag = false;
        if (posKitStockDetails.modified())
            modifiedFlag = true;
        
        return modifiedFlag;
    }
    
    /**
     * Commits, then notifies the parent according to the mode, and closes only on success. On any
     * failure, save has already rolled back; the error text is shown and the window stays open
     * with its entries.
     */
    private void okayAction()
    {
        try
        {
            save();
            
            if (mode == mode_VIEW)
                posKitStockSaved();

            if (mode == mode_ADD)
                posKitStockAdded();

            dialog.dispose();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Saves like okayAction but keeps the window open and lets exceptions reach the caller. After
     * a first save in add mode, it keeps the row index returned by the parent and switches to view
     * mode, so later saves call posKitStockSaved instead of adding again.
     */
    public void actionSave() throws Exception
    {
        try
        {
            save();
            
            if (mode == mode_VIEW)
                posKitStockSaved();

            if (mode == mode_ADD)
            {                
                rowID = posKitStockAdded();
                mode = mode_VIEW;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
   }
    /**
     * The panel's save returns the record key, which becomes posKitStockID; the commit follows.
     * Either kind of failure rolls back first, ignoring rollback errors so the original error is
     * the one reported.
     */
    private void save() throws Exception
    {
        try
        {
            posKitStockID = posKitStockDetails.save();
            Params.db.commit();
        }
        catch (SQLException ex)
        {
            try {Params.db.rollback();} catch (SQLException e){}
            // Flattens the SQL failure into one message. For example, message "bad value", state
            // "22001" and code 5 give "bad value [22001] Database error code:5".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException se) {}
            throw ex;
        }
    }

    /**
     * Reads the current panel values and calls the parent's public posKitStockSaved(Integer, Long,
     * String, String, String). getMethod matches the exact boxed types, so a parent method
     * declared with int or long parameters is not found. An exception thrown inside the parent is
     * unwrapped and rethrown as itself.
     */
    public void posKitStockSaved() throws Exception
    {
        String posKit = posKitStockDetails.getPOSKit();
        String warehouse = posKitStockDetails.getWarehouse();
        String totalQuantity = 
            posKitStockDetails.getTotalQuantity();
        
        try
        {       
            Class[] parameterTypes = {Integer.class, Long.class, String.class,
                String.class, String.class};
            Object[] arguments = {new Integer(rowID), new Long(posKitStockID), 
                posKit, warehouse, totalQuantity};
            Method posKitStockSavedMethod =
                parent.getClass().getMethod("posKitStockSaved", parameterTypes);
            posKitStockSavedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("No posKitStockSaved method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception("The posKitStockSaved method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Calls the parent's public posKitStockAdded(Long, String, String, String) with the new key
     * and panel values. The parent's Integer result is returned as the new row index.
     */
    public int posKitStockAdded() throws Exception
    {
        String posKit = posKitStockDetails.getPOSKit();
        String warehouse = posKitStockDetails.getWarehouse();
        String totalQuantity = 
            posKitStockDetails.getTotalQuantity();
        
        try
         {
            Class[] parameterTypes = {Long.class, String.class,
                String.class, String.class};
            Object[] arguments = {new Long(posKitStockID), posKit, warehouse,
                totalQuantity};
            Method posKitStockAddedMethod =
                parent.getClass().getMethod("posKitStockAdded",
                parameterTypes);
            Integer rowId = (Integer)posKitStockAddedMethod.invoke(parent, arguments);
            return rowId.intValue();
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("No posKitStockAdded method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception("The posKitStockAdded method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Looks up a public no-argument dialogClosed on the parent; null parameter types and arguments
     * mean no parameters. Lookup or invocation failures are only printed, so closing always
     * completes.
     */
    private void dialogClosed()
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod =
                parent.getClass().getMethod("dialogClosed",
                parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Calls the parent's public previousRecord(POSKitStockDetails, Integer) with this window and
     * the current row index. Lookup errors are rethrown unchanged, and an exception from the
     * parent is unwrapped.
     */
    public void previousRecord() throws Exception
    {        
        try
        {       
            Class[] parameterTypes = {POSKitStockDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};
            Method previousRecordMethod =
                parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }
    
    /**
     * Counterpart of previousRecord that calls the parent's nextRecord with the same two arguments
     * and the same error handling.
     */
    public void nextRecord() throws Exception
    {
        try
        {       
            Class[] parameterTypes = {POSKitStockDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};
            Method nextRecordMethod =
                parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }
}
