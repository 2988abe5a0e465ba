/*
 * Runs a frame that shows one RawMaterialStockItem panel, either to add a stock record or to view
 * and edit an existing one, and reports results to the parent object through reflection. add and
 * find set the row, stock id and mode, build or reuse the frame and pass the work to the panel. Ok
 * saves through the panel, commits on Params.db, then calls the parent's stockAdded or stockSaved
 * so it can update its list. Cancel and the close box ask whether to keep unsaved changes; on No
 * they roll back, dispose the frame and call the parent's dialogClosed. The checkModified flag is
 * cleared once the frame closes without saving, so the windowClosed event that dispose fires does
 * not prompt a second time.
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

public class RawMaterialStockDetails 
{
    /**
     * Mode decides which parent callback follows a save: ADD calls stockAdded, VIEW calls
     * stockSaved.
     */
    private static final byte mode_ADD       = 0;
    private static final byte mode_VIEW      = 1;
    
    private Object parent;

    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    
    private RawMaterialStockItem stockDetails;
    /**
     * Database id of the shown record; it is 0 in add mode until save returns the id of the new
     * record.
     */
    private long stockID = 0;
    /**
     * Position of the record in the parent's list, passed back in stockSaved and in navigation; it
     * stays 0 in add mode until actionSave stores the value returned by stockAdded.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * While true, closing the frame checks for unsaved changes; it is cleared just before a close
     * that discards or has no changes.
     */
    private boolean checkModified = true;

    public RawMaterialStockDetails(Object parent)
    {
        this.parent = parent;
    }

    public void add()
    {
        this.rowID  = 0;
        this.stockID = 0;
        this.mode   = mode_ADD;
        // add always builds a new frame and panel, while find reuses an existing frame.
        createDialog();
        
        // The panel is cleared and then put into add state before the frame is shown.
        this.stockDetails.clear();
        this.stockDetails.add();
        this.dialog.setVisible(true);
    }
    
    public void find(int rowID, long stockID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        this.rowID    = rowID;
        this.stockID   = stockID;
        this.mode     = mode_VIEW;
        
        // Reusing the frame lets previous and next navigation load another record into the same
        // window.
        if (this.dialog == null)
        {
            createDialog();
        }
        
        this.stockDetails.find(this.stockID, enablePrevious, enableNext);
        this.dialog.setVisible(true);
    }
    
    private void createDialog()
    {
        this.dialog = new JFrame("Raw Material Stock Details");
        this.dialog.setIconImage(Images.iconImage);
        // With DO_NOTHING_ON_CLOSE the close box only fires windowClosing, so the frame stays open
        // until that handler disposes of it.
        this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);        
        
        this.stockDetails = new RawMaterialStockItem(this, this.dialog, true);
        init();

        this.dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                stockDetails.requestFocus();
            }
            
            public void windowClosing(WindowEvent e)
            {
                // The close box follows the same save, discard or close steps as the Cancel
                // button.
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,
                                                                   "Do you want to save the changes made",
                                                                   "Save Changes",
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE);
        
                        if (option == JOptionPane.YES_OPTION)
                        {
                            // On Yes, okayAction saves and disposes; if the save fails, an error
                            // is shown, the frame stays open and checkModified stays true.
                            okayAction();
                        }
                        else
                        {
                            try
                            {
                                // Rolling back drops uncommitted changes on the shared connection;
                                // a failed rollback is ignored so the frame still closes.
                                Params.db.rollback();
                            }
                            catch (SQLException e1)
                            {
                            }
                            
                            // The flag is cleared before dispose, because dispose fires
                            // windowClosed, which would otherwise check for changes again.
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
                // This runs after any dispose; after okayAction the flag is still true, so
                // modified() is checked again and, if nothing is reported as changed, dialogClosed
                // is called here.
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,
                                                                   "Do you want to save the changes made",
                                                                   "Save Changes",
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE);
        
                        if (option == JOptionPane.YES_OPTION)
                        {
                            okayAction();
                        }
                        else
                        {
                            try
                            {
                                Params.db.rollback();
                            }
                            catch (SQLException e1)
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
        
        this.okay.setMnemonic('O');
        this.okay.setPreferredSize(new Dimension(80, 25));
        this.okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });
    
        this.cancel.setMnemonic('C');
        this.cancel.setPreferredSize(new Dimension(80, 25));
        this.cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel checks for changes like the close box: save on Yes, otherwise roll back,
                // close and tell the parent.
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog,
                                                                   "Do you want to save the changes made",
                                                                   "Save Changes",
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE);
        
                        if (option == JOptionPane.YES_OPTION)
                        {
                            okayAction();
                        }
                        else
                        {
                            try
                            {
                                Params.db.rollback();
                            }
                            catch (SQLException e1)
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

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(this.okay);

        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(this.cancel);
        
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
        
        this.dialog.getContentPane().add(this.stockDetails, BorderLayout.CENTER);
        this.dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
        this.dialog.pack();

        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        
        int dialogHeight = this.dialog.getHeight();
        int dialogWidth = this.dialog.getWidth();
        
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        
        point.translate(translateX, translateY);
        this.dialog.setLocation(point);
    }
    
    private void init()
    {
        this.stockDetails.init();
    }

    /**
     * Reports only the panel's own modified state.
     */
    private boolean modified()
    {
        boolean modifiedFlag = false;
        
        if (this.stockDetails.modified())
        {
            modifiedFlag = true;
        }
        
        return modifiedFlag;
    }
    
    /**
     * The frame is disposed only after both the save and the parent callback succeed; otherwise
     * the error is shown and the frame stays open with its data. The row returned by stockAdded is
     * not used here because the frame closes.
     */
    private void okayAction()
    {
        try
        {
            save();
            
            // The mode is checked in two separate ifs, and neither branch changes it, so only one
            // callback runs.
            if(this.mode == mode_VIEW)
            {
                stockSaved();
            }

            if(this.mode == mode_ADD)
            {
                stockAdded();
            }

            this.dialog.dispose();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(this.dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Saves without closing the frame. In add mode it keeps the row from stockAdded and switches
     * to view mode, so a second save calls stockSaved for the same record. Errors go to the
     * caller.
     */
    public void actionSave() throws Exception
    {
        try
        {
            save();

            if(this.mode == mode_VIEW)
            {
                stockSaved();
            }

            // Without the switch to VIEW, a second save would report the same record to the parent
            // as newly added.
            if(this.mode == mode_ADD)
            {
                this.rowID = stockAdded();
                this.mode = mode_VIEW;
            }
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Saves through the panel and commits on the shared Params.db connection; any failure rolls
     * back first so no partial change stays pending.
     */
    private void save() throws Exception
    {
        try
        {
            // The panel's save returns the record's id, which replaces 0 after an add and is
            // passed to the parent callbacks.
            this.stockID = this.stockDetails.save();
            Params.db.commit();
        }
        catch (SQLException ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException e1)
            {
            }
            
            // SQL errors are rewrapped with state and code, for example message "dup", state "X",
            // code 5 gives "dup [X] Database error code:5".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException e1)
            {
            }
            
            throw ex;
        }
    }

    public void stockSaved() throws Exception
    {
        String product       = this.stockDetails.getProduct();
        String warehouse     = this.stockDetails.getWarehouse();
        String totalQuantity = this.stockDetails.getTotalQuantity();
        
        try
        {
            // The types must match the parent's declaration exactly, so stockSaved must take
            // Integer, Long and three Strings, not int or long.
            Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class };
            Object[] arguments = {new Integer(this.rowID), new Long(this.stockID), product, warehouse, totalQuantity};
            // The parent's public stockSaved is looked up by reflection on each call.
            Method stockSavedMethod = this.parent.getClass().getMethod("stockSaved", parameterTypes);
            stockSavedMethod.invoke(this.parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No stockSaved method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The stockSaved method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            // The parent's own exception is unwrapped so callers see its message.
            throw (Exception) e.getCause();
        }
    }

    public int stockAdded() throws Exception
    {
        String product       = this.stockDetails.getProduct();
        String warehouse     = this.stockDetails.getWarehouse();
        String totalQuantity = this.stockDetails.getTotalQuantity();
        
        try
        {
            // The parent's stockAdded must take a boxed Long and three Strings and return an
            // Integer row, which is unboxed here.
            Class[] parameterTypes = {Long.class, String.class, String.class, String.class};
            Object[] arguments = {new Long(this.stockID), product, warehouse, totalQuantity};
            Method stockAddedMethod = this.parent.getClass().getMethod("stockAdded", parameterTypes);
            // The return value is cast to Integer, so the parent's method must return one for this
            // to succeed.
            Integer rowId = (Integer) stockAddedMethod.invoke(this.parent, arguments);
            return rowId.intValue();
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No stockAdded method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The stockAdded method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
    }    
    
    private void dialogClosed()
    {
        try
        {
            // Null arrays stand for no parameters and no arguments, so this matches a public
            // no-argument dialogClosed.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod = this.parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(this.parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            // Failures here are only printed, so closing the frame never raises an error.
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
    
    public void previousRecord() throws Exception
    {
        try
        {
            // The parent receives this object and the current row so it can work out which record
            // to show next.
            Class[] parameterTypes = {RawMaterialStockDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(this.rowID)};
            Method previousRecordMethod = this.parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(this.parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            // Reflection failures are rethrown as they are, unlike stockSaved and stockAdded,
            // which replace them with a message.
            throw e;
        }
        catch(IllegalAccessException e)
        {
            throw e;
        }
        catch(InvocationTargetException e)
        {
            // As in the other callbacks, the parent's exception is unwrapped before it is
            // rethrown.
            throw (Exception) e.getCause();
        }
    }
    
    public void nextRecord() throws Exception
    {
        try
        {
            // Same call as previousRecord, but aimed at the parent's nextRecord with this object
            // and the current row.
            Class[] parameterTypes = {RawMaterialStockDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(this.rowID)};
            Method methodNextRecord = this.parent.getClass().getMethod("nextRecord", parameterTypes);
            methodNextRecord.invoke(this.parent, arguments);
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
            // The exception thrown by the parent's nextRecord is unwrapped so the caller sees its
            // own message.
            throw (Exception) e.getCause();
        }
    }    
}
